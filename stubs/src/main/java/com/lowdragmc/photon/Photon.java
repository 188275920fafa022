// Stand-in for the Photon mod: its @Mod entry and the server command /photon fx <id> entity|block ... that starts effects on the client.
package com.lowdragmc.photon;

import com.lowdragmc.photon.client.fx.BlockEffect;
import com.lowdragmc.photon.client.fx.EntityEffect;
import com.lowdragmc.photon.client.fx.FX;
import com.lowdragmc.photon.client.fx.FXEffect;
import com.lowdragmc.photon.client.fx.FXHelper;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.joml.Quaternionf;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Command shapes (rotation in degrees, X then Y then Z; the two flags are forcedDeath, allowMulti):
 * /photon fx &lt;id&gt; entity &lt;target&gt; ox oy oz rx ry rz sx sy sz delay forcedDeath allowMulti
 * /photon fx &lt;id&gt; block x y z ox oy oz rx ry rz sx sy sz delay forcedDeath allowMulti
 * A block effect sits at the block containing (x, y, z), offset from its centre so that it lands on (x, y, z) + offset.
 * The server records each request in REQUESTS; the client starts it at its next tick (nothing when the FX or entity is unknown there).
 */
@Mod("photon")
public class Photon {
    public record Request(ResourceLocation fx, Entity entity, double x, double y, double z, double[] offset, double[] rotation,
                          double[] scale, int delay, boolean forcedDeath, boolean allowMulti) {
    }

    public static final List<Request> REQUESTS = new CopyOnWriteArrayList<>();
    private static final String[] TAIL = {"ox", "oy", "oz", "rx", "ry", "rz", "sx", "sy", "sz", "delay", "forcedDeath", "allowMulti"};

    public Photon() {
    }

    @Mod.EventBusSubscriber(modid = "photon")
    public static final class Events {
        private Events() {
        }

        @SubscribeEvent
        public static void onRegisterCommands(RegisterCommandsEvent event) {
            event.getDispatcher().register(Commands.m_82127_("photon").requires(s -> s.m_6761_(2))
                    .then(Commands.m_82127_("fx").then(Commands.m_82129_("id", StringArgumentType.word())
                            .then(Commands.m_82127_("entity").then(chain(true, ctx -> run(ctx, true))))
                            .then(Commands.m_82127_("block").then(chain(false, ctx -> run(ctx, false)))))));
        }
    }

    /** The argument chain after "entity"/"block", built innermost first. */
    private static ArgumentBuilder<CommandSourceStack, ?> chain(boolean entity, Command<CommandSourceStack> command) {
        ArgumentBuilder<CommandSourceStack, ?> b = Commands.m_82129_("allowMulti", BoolArgumentType.bool()).executes(command);
        b = Commands.m_82129_("forcedDeath", BoolArgumentType.bool()).then(b);
        b = Commands.m_82129_("delay", IntegerArgumentType.integer()).then(b);
        for (int i = 8; i >= 0; i--) b = Commands.m_82129_(TAIL[i], DoubleArgumentType.doubleArg()).then(b);
        if (entity) return Commands.m_82129_("target", EntityArgument.m_91449_()).then(b);
        for (String axis : new String[] {"z", "y", "x"}) b = Commands.m_82129_(axis, DoubleArgumentType.doubleArg()).then(b);
        return b;
    }

    private static int run(CommandContext<CommandSourceStack> ctx, boolean entityMode) throws CommandSyntaxException {
        String id = StringArgumentType.getString(ctx, "id");
        ResourceLocation fx = ResourceLocation.m_135820_(id);
        if (fx == null) throw new CommandSyntaxException("Invalid fx id: " + id);
        Entity target = entityMode ? EntityArgument.m_91452_(ctx, "target") : null;
        double[] v = new double[9];
        for (int i = 0; i < 9; i++) v[i] = DoubleArgumentType.getDouble(ctx, TAIL[i]);
        Request r = new Request(fx, target,
                entityMode ? 0 : DoubleArgumentType.getDouble(ctx, "x"), entityMode ? 0 : DoubleArgumentType.getDouble(ctx, "y"),
                entityMode ? 0 : DoubleArgumentType.getDouble(ctx, "z"),
                new double[] {v[0], v[1], v[2]}, new double[] {v[3], v[4], v[5]}, new double[] {v[6], v[7], v[8]},
                IntegerArgumentType.getInteger(ctx, "delay"), BoolArgumentType.getBool(ctx, "forcedDeath"), BoolArgumentType.getBool(ctx, "allowMulti"));
        REQUESTS.add(r);
        Minecraft.m_91087_().pendingWork.add(() -> startOnClient(r));
        return 1;
    }

    /** Starts the requested effect in the client's level: on the client's entity with the same id, or at the block. */
    public static void startOnClient(Request r) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        FX fx = level == null ? null : FXHelper.getFX(r.fx());
        if (fx == null) return;
        FXEffect effect;
        double ox = r.offset()[0], oy = r.offset()[1], oz = r.offset()[2];
        if (r.entity() != null) {
            Entity entity = level.m_6815_(r.entity().m_19879_());
            if (entity == null) return;
            effect = new EntityEffect(fx, level, entity);
        } else {
            BlockPos pos = BlockPos.m_274561_(r.x(), r.y(), r.z());
            effect = new BlockEffect(fx, level, pos);
            ox += r.x() - pos.m_123341_() - 0.5D;
            oy += r.y() - pos.m_123342_() - 0.5D;
            oz += r.z() - pos.m_123343_() - 0.5D;
        }
        effect.setOffset(ox, oy, oz);
        effect.setRotation(new Quaternionf().rotationXYZ((float) Math.toRadians(r.rotation()[0]),
                (float) Math.toRadians(r.rotation()[1]), (float) Math.toRadians(r.rotation()[2])));
        effect.setScale(r.scale()[0], r.scale()[1], r.scale()[2]);
        effect.setDelay(r.delay());
        effect.setForcedDeath(r.forcedDeath());
        effect.setAllowMulti(r.allowMulti());
        effect.start();
    }
}
