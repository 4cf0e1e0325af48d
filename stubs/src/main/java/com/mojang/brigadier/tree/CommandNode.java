// Stand-in for Brigadier's command tree node: a literal word or a typed argument, with children.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.*;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.*;
import java.util.*;
import java.util.function.Predicate;

public class CommandNode<S> {
    private static final SimpleCommandExceptionType TRAILING = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final String name;
    private final ArgumentType<?> type; // null for a literal
    private final Predicate<S> requirement;
    private Command<S> command;

    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement) {
        this.name = name; this.type = type; this.command = command; this.requirement = requirement;
    }

    public String getName() { return name; }
    public boolean isLiteral() { return type == null; }
    public Command<S> getCommand() { return command; }
    public boolean canUse(S source) { return requirement.test(source); }
    /** Literals first, then arguments, each in the order added. */
    public List<CommandNode<S>> getChildren() {
        return children.values().stream().sorted(Comparator.comparing(c -> !c.isLiteral())).toList();
    }
    public CommandNode<S> getChild(String name) { return children.get(name); }

    /** A child of the same name is merged: a new command replaces the old, grandchildren merge. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> old = children.putIfAbsent(node.name, node);
        if (old == null) return;
        if (node.command != null) old.command = node.command;
        node.getChildren().forEach(old::addChild);
    }

    /** Reads this node's word at the cursor, putting an argument's value in args; false if a literal does not match. */
    public boolean parse(StringReader reader, Map<String, Object> args) throws CommandSyntaxException {
        if (type == null) {
            String rest = reader.getRemaining();
            if (!rest.startsWith(name) || rest.length() > name.length() && rest.charAt(name.length()) != ' ') return false;
            reader.setCursor(reader.getCursor() + name.length());
            return true;
        }
        Object value = type.parse(reader);
        if (reader.canRead() && reader.peek() != ' ') throw TRAILING.create();
        args.put(name, value);
        return true;
    }
}
