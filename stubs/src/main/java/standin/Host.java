// Stand-in for the game launcher: one integrated server and client in this process, with the mods loaded as Forge loads them.
package standin;

import java.util.concurrent.Callable;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.ModLoader;

public final class Host {
    private static Host instance;

    public final MinecraftServer server;
    public final Minecraft client;

    private Host() {
        ModLoader.loadMods();
        client = Minecraft.m_91087_();
        client.addRenderLayers(); // EntityRenderersEvent.AddLayers, last of the mod-bus start-up events
        server = new MinecraftServer();
        server.afterTick = client::clientTick;
        server.m_6846_().onJoin = player -> {
            if (client.f_91074_ == null) {
                client.connect(player, player.m_9236_() instanceof net.minecraft.server.level.ServerLevel level ? level : server.m_129783_());
            }
        };
        server.m_6846_().onLeave = player -> {
            if (client.f_91074_ != null && client.f_91074_.source() == player) client.disconnect(); // the next player to join becomes local
        };
        run(() -> MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_())));
    }

    /** Starts the game once per process; later calls return the running one. */
    public static synchronized Host start() {
        if (instance == null) {
            instance = new Host();
        }
        return instance;
    }

    public <T> T run(Callable<T> work) {
        return server.submit(work);
    }

    public void run(Runnable work) {
        server.submit(() -> {
            work.run();
            return null;
        });
    }

    public ServerPlayer login(String name) {
        return server.m_6846_().login(name);
    }

    /** The client leaves its world and joins again as this player (it becomes the local player). */
    public void connect(ServerPlayer player) {
        run(() -> {
            client.disconnect();
            client.connect(player, (net.minecraft.server.level.ServerLevel) player.m_9236_());
        });
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    /** Runs a command as a player would type it (the source is the entity, permission 4 for operators). */
    public int command(Entity entity, int permission, String command) {
        return run(() -> server.m_129892_().m_230957_(sourceOf(entity, permission), command));
    }

    public CommandSourceStack sourceOf(Entity entity, int permission) {
        return new CommandSourceStack(server, entity.m_20182_(), entity.m_20155_(), server.m_129783_(), permission,
                entity.m_6302_(), entity.m_5446_(), server, entity);
    }

    /** A non-marker armor stand standing at x, y, z in the overworld: a valid target. */
    public ArmorStand armorStand(double x, double y, double z) {
        return run(() -> {
            ArmorStand stand = new ArmorStand(server.m_129783_(), x, y, z);
            server.m_129783_().m_7967_(stand);
            return stand;
        });
    }

    public void frame() {
        run(() -> client.renderFrame());
    }

    /** A player uses the item in that hand, as the server handles it: RightClickItem, then (unless canceled) the item's own use. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        return run(() -> {
            PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
            if (MinecraftForge.EVENT_BUS.post(event))
                return event.getCancellationResult() != null ? event.getCancellationResult() : InteractionResult.PASS;
            ItemStack stack = player.m_21120_(hand);
            if (!stack.m_41614_()) return InteractionResult.PASS;
            stack.m_41764_(stack.m_41613_() - 1); // food is eaten
            return InteractionResult.CONSUME;
        });
    }

    /** A player attacks an entity: AttackEntityEvent, then (unless canceled) a hit for the player's attack damage. */
    public boolean attack(Player player, Entity target) {
        return run(() -> {
            if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target))) return false;
            player.m_6674_(InteractionHand.MAIN_HAND);
            DamageSource source = new DamageSource(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("player_attack")), player);
            return target instanceof LivingEntity living && living.m_6469_(source, (float) player.m_21133_(Attributes.f_22281_));
        });
    }

    /** A player hits a block: LeftClickBlock, then (unless canceled) the block is broken. */
    public boolean leftClickBlock(Player player, BlockPos pos) {
        return run(() -> {
            if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, Direction.UP))) return false;
            return player.m_9236_().m_46597_(pos, Blocks.f_50016_.m_49966_());
        });
    }

}
