// Stand-in for Forge's PacketDistributor: picks the players a message goes to.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);

    /** Every player in the entity's level (all of them track it here), plus the entity itself when it is a player. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(entity -> {
        Set<ServerPlayer> out = new LinkedHashSet<>();
        MinecraftServer server = entity.m_20194_();
        if (server != null)
            for (ServerPlayer p : server.m_6846_().m_11314_()) if (p.m_9236_() == entity.m_9236_()) out.add(p);
        if (entity instanceof ServerPlayer self) out.add(self);
        return new ArrayList<>(out);
    });

    private final Function<T, List<ServerPlayer>> receivers;

    private PacketDistributor(Function<T, List<ServerPlayer>> receivers) { this.receivers = receivers; }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(() -> receivers.apply(input.get())); }

    public static final class PacketTarget {
        private final Supplier<List<ServerPlayer>> receivers;

        PacketTarget(Supplier<List<ServerPlayer>> receivers) { this.receivers = receivers; }

        public List<ServerPlayer> getReceivers() { return receivers.get(); }
    }
}
