// Stand-in for brigadier's CommandDispatcher: a command tree that parses space-separated input and runs the reached node.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    /** Adds the literal's tree under the root, merging with a same-named literal already there. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        // Returns the merged child under the root, whereas brigadier's register returns the
        // freshly built node.
        return root.getChild(command.getLiteral());
    }

    /** Parses the input and runs the deepest node reached; throws when nothing runnable matches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = new Parse<>(input, source, root);
        Map<String, Object> args = parse.walk(root, 0, new LinkedHashMap<>());
        if (args == null) throw new CommandSyntaxException(parse.error + " at position " + parse.errorPos + ": " + input);
        return parse.command.run(new CommandContext<>(source, args));
    }

    private static final class Parse<S> {
        final String input;
        final S source;
        final CommandNode<S> root;
        Command<S> command;
        String error = "Unknown command";
        int errorPos = -1;

        Parse(String input, S source, CommandNode<S> root) { this.input = input; this.source = source; this.root = root; }

        void fail(int pos, String message) { if (pos >= errorPos) { errorPos = pos; error = message; } }

        /** Returns the parsed arguments on success (and sets command), else null. */
        Map<String, Object> walk(CommandNode<S> node, int pos, Map<String, Object> args) {
            if (pos >= input.length()) {
                if (node.getCommand() != null) { command = node.getCommand(); return args; }
                fail(pos, "Unknown or incomplete command");
                return null;
            }
            if (node != root) {
                if (input.charAt(pos) != ' ') { fail(pos, "Expected whitespace to end one argument, but found trailing data"); return null; }
                pos++;
            }
            boolean any = false;
            // An argument child is still tried here after a matching literal fails deeper down.
            // Brigadier tries only that literal once one matches.
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                if (child.isLiteral()) {
                    int end = input.indexOf(' ', pos);
                    if (end < 0) end = input.length();
                    if (!input.substring(pos, end).equals(child.getName())) continue;
                    any = true;
                    Map<String, Object> r = walk(child, end, args);
                    if (r != null) return r;
                } else {
                    any = true;
                    StringReader reader = new StringReader(input);
                    reader.setCursor(pos);
                    try {
                        Object value = child.getType().parse(reader);
                        Map<String, Object> next = new LinkedHashMap<>(args);
                        next.put(child.getName(), value);
                        Map<String, Object> r = walk(child, reader.getCursor(), next);
                        if (r != null) return r;
                    } catch (CommandSyntaxException e) {
                        fail(pos, e.getMessage());
                    }
                }
            }
            if (!any) fail(pos, node == root ? "Unknown command" : "Incorrect argument for command");
            return null;
        }
    }
}
