// Stand-in for Forge's SimpleChannel: indexed messages encoded to a buffer and delivered to the receiving players.
package net.minecraftforge.network.simple;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final boolean accepted;
    private final Map<Integer, Message<?>> byIndex = new ConcurrentHashMap<>();
    private final Map<Class<?>, Message<?>> byType = new ConcurrentHashMap<>();

    public SimpleChannel(ResourceLocation name, String version, boolean accepted) { this.name = name; this.accepted = accepted; }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        Message<M> msg = new Message<>(index, type, encoder, decoder, handler);
        if (byIndex.putIfAbsent(index, msg) != null) throw new IllegalArgumentException("Duplicate message index " + index + " on " + name);
        byType.put(type, msg);
    }

    /** Host: the message type registered under this index (null when none). */
    public Class<?> messageType(int index) { Message<?> m = byIndex.get(index); return m == null ? null : m.type(); }

    /** Encodes and decodes the message once per receiver, records it on the receiver's connection, and runs the handler for the local player's copy. */
    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<M> msg = (Message<M>) byType.get(message.getClass());
        if (msg == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        // A channel whose version either side rejects drops every message silently in this stub;
        // in Forge, a version mismatch instead stops the client from connecting.
        if (!accepted) return;
        Player local = Minecraft.m_91087_().f_91074_;
        for (ServerPlayer receiver : target.getReceivers()) {
            FriendlyByteBuf buf = new FriendlyByteBuf();
            buf.m_130130_(msg.index());
            msg.encoder().accept(message, buf);
            Message<Object> in = (Message<Object>) byIndex.get(buf.m_130242_());
            Object decoded = in.decoder().apply(buf);
            receiver.f_8906_.messages.add(decoded);
            // Only the local player's copy reaches the handler, and it runs at once on the sending
            // thread; Forge sends the message over each receiver's connection and calls the
            // handler on that client's network thread.
            if (local != null && local.m_20148_().equals(receiver.m_20148_())) {
                NetworkEvent.Context ctx = new NetworkEvent.Context();
                in.handler().accept(decoded, () -> ctx);
            }
        }
    }
}
