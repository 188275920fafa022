// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with what permission; records feedback.
package net.minecraft.commands;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final CommandSource source;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permission;
    private final MinecraftServer server;
    private final Entity entity;
    /** Every failure / success message sent to this stack (also forwarded to the source when it accepts them). */
    public final List<Component> failures = new CopyOnWriteArrayList<>(), successes = new CopyOnWriteArrayList<>();

    public CommandSourceStack(CommandSource source, Vec3 position, Vec2 rotation, ServerLevel level, int permission,
            String textName, Component displayName, MinecraftServer server, Entity entity) {
        this.source = source; this.position = position; this.level = level; this.permission = permission;
        this.server = server; this.entity = entity;
    }

    /** hasPermission */
    public boolean m_6761_(int level) { return permission >= level; }
    /** getEntity (null for the server) */
    public Entity m_81373_() { return entity; }
    /** getPosition */
    public Vec3 m_81371_() { return position; }
    /** getLevel */
    public ServerLevel m_81372_() { return level; }
    /** getServer */
    public MinecraftServer m_81377_() { return server; }

    /** sendFailure */
    public void m_81352_(Component message) {
        failures.add(message);
        if (source.m_7028_()) source.m_213846_(message);
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        Component c = message.get();
        successes.add(c);
        if (source.m_6999_()) source.m_213846_(c);
    }
}
