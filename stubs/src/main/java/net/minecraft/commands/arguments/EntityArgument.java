// Stand-in for Minecraft's EntityArgument: one entity by selector (@s, @p), player name or UUID, resolved against the source.
package net.minecraft.commands.arguments;

import java.util.UUID;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {}

    /** entity: a single-entity argument. */
    public static EntityArgument m_91449_() { return new EntityArgument(); }

    /** Reads the selector text; only @s and @p are known selectors. */
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String s = reader.readUnquotedString();
        // Only @s and @p are accepted; vanilla also takes @a, @e and @r.
        if (s.isEmpty() || (s.startsWith("@") && !s.equals("@s") && !s.equals("@p"))) {
            reader.setCursor(start);
            throw new CommandSyntaxException(s.isEmpty() ? "Invalid name or UUID" : "Unknown selector type '" + s + "'");
        }
        return s;
    }

    /** getEntity: resolves the parsed selector; throws when nothing matches. */
    public static Entity m_91452_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        String selector = ctx.getArgument(name, String.class);
        CommandSourceStack source = ctx.getSource();
        Entity found = resolve(source, selector);
        if (found == null) throw new CommandSyntaxException(selector.equals("@p") ? "No player was found" : "No entity was found");
        return found;
    }

    private static Entity resolve(CommandSourceStack source, String selector) {
        if (selector.equals("@s")) return source.m_81373_();
        MinecraftServer server = source.m_81377_();
        if (server == null) return null;
        if (selector.equals("@p")) {
            // nearest player in the source's level to the source's position
            Vec3 pos = source.m_81371_();
            ServerPlayer best = null;
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                if (source.m_81372_() != null && p.m_9236_() != source.m_81372_()) continue;
                if (best == null || p.m_20238_(pos) < best.m_20238_(pos)) best = p;
            }
            return best;
        }
        ServerPlayer byName = server.m_6846_().m_11255_(selector);
        if (byName != null) return byName;
        UUID uuid;
        try { uuid = UUID.fromString(selector); } catch (IllegalArgumentException e) { return null; }
        ServerPlayer player = server.m_6846_().m_11259_(uuid);
        if (player != null) return player;
        // A UUID is sought only in the source's level and the overworld; vanilla searches every
        // level.
        for (ServerLevel level : new ServerLevel[] {source.m_81372_(), server.m_129783_()}) {
            Entity e = level == null ? null : level.m_8791_(uuid);
            if (e != null) return e;
        }
        return null;
    }
}
