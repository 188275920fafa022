// Stand-in for Minecraft's Commands: the server's dispatcher (with vanilla /title ... actionbar and /gamerule) and command running.
package net.minecraft.commands;

import org.slf4j.Logger;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;

/**
 * Builds a Brigadier dispatcher that holds only /title <target> actionbar and one /gamerule
 * literal for each boolean rule, unlike Minecraft, which registers every vanilla command.
 * m_230957_ runs a command line against this dispatcher and reports any failure to the source
 * instead of throwing. The actionbar text is JSON flattened to plain text and is added to the
 * player's actionBar list rather than sent to the client.
 */
public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // vanilla: /title <targets> actionbar <json component>
        dispatcher.register(m_82127_("title").requires(s -> s.m_6761_(2))
                .then(m_82129_("targets", EntityArgument.m_91449_())
                        .then(m_82127_("actionbar").then(m_82129_("title", StringArgumentType.greedyString()).executes(ctx -> {
                            // Resolves a single entity, whereas vanilla /title accepts any number
                            // of players.
                            Entity target = EntityArgument.m_91452_(ctx, "targets");
                            if (!(target instanceof ServerPlayer player)) throw new CommandSyntaxException("No player was found");
                            String text = componentText(StringArgumentType.getString(ctx, "title"));
                            player.actionBar.add(text);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Showing new actionbar title for " + player.m_6302_()), true);
                            return 1;
                        })))));
        // vanilla: /gamerule <rule> [true|false], for every registered boolean rule (the server's rule set)
        LiteralArgumentBuilder<CommandSourceStack> gamerule = m_82127_("gamerule").requires(s -> s.m_6761_(2));
        GameRules.booleanRules().forEach((name, key) -> gamerule.then(m_82127_(name).executes(ctx -> {
            boolean value = ctx.getSource().m_81377_().m_129900_().m_46207_(key);
            ctx.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + name + " is currently set to: " + value), false);
            return value ? 1 : 0;
        }).then(m_82129_("value", BoolArgumentType.bool()).executes(ctx -> {
            boolean value = BoolArgumentType.getBool(ctx, "value");
            ctx.getSource().m_81377_().m_129900_().m_46170_(key).m_46246_(value, ctx.getSource().m_81377_());
            ctx.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + name + " is now set to: " + value), true);
            return value ? 1 : 0;
        }))));
        dispatcher.register(gamerule);
    }

    /** The plain text of a JSON text component: "text" plus any "extra" parts (arrays concatenate). */
    private static String componentText(String json) throws CommandSyntaxException {
        try {
            return text(JsonParser.parseString(json));
        } catch (RuntimeException e) {
            throw new CommandSyntaxException("Invalid chat component: " + e.getMessage());
        }
    }

    private static String text(JsonElement e) {
        if (e.isJsonPrimitive()) return e.getAsString();
        StringBuilder sb = new StringBuilder();
        if (e.isJsonArray()) { e.getAsJsonArray().forEach(x -> sb.append(text(x))); return sb.toString(); }
        if (!e.isJsonObject() || !e.getAsJsonObject().has("text")) throw new IllegalArgumentException("Don't know how to turn " + e + " into a Component");
        sb.append(e.getAsJsonObject().get("text").getAsString());
        if (e.getAsJsonObject().has("extra")) sb.append(text(e.getAsJsonObject().get("extra")));
        return sb.toString();
    }

    /** getDispatcher */
    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; }

    /** performPrefixedCommand: strips a leading '/', runs; failures go to the source (never thrown), 0 returned. */
    public int m_230957_(CommandSourceStack source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", input, e);
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
        }
        return 0;
    }

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }

    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }
}
