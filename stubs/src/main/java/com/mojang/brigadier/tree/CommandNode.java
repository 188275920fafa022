// Stand-in for brigadier's CommandNode: a literal or argument node of the command tree (root = literal "").
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type; // null for a literal
    private final Predicate<S> requirement;
    private Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command) {
        this.name = name; this.type = type; this.requirement = requirement; this.command = command;
    }

    public String getName() { return name; }
    public ArgumentType<?> getType() { return type; }
    public boolean isLiteral() { return type == null; }
    public Command<S> getCommand() { return command; }
    public boolean canUse(S source) { return requirement.test(source); }
    public CommandNode<S> getChild(String name) { return children.get(name); }

    /** Literals first, then arguments, each in registration order. */
    public synchronized Collection<CommandNode<S>> getChildren() {
        LinkedHashMap<String, CommandNode<S>> ordered = new LinkedHashMap<>();
        children.forEach((k, v) -> { if (v.isLiteral()) ordered.put(k, v); });
        children.forEach((k, v) -> { if (!v.isLiteral()) ordered.put(k, v); });
        return ordered.values();
    }

    /** Adds a child; a child of the same name is merged (command replaced if given, grandchildren merged). */
    public synchronized void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) { children.put(node.name, node); return; }
        if (node.command != null) existing.command = node.command;
        for (CommandNode<S> grandchild : node.children.values()) existing.addChild(grandchild);
    }
}
