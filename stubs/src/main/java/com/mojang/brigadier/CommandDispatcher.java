// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses and runs commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.*;
import com.mojang.brigadier.tree.CommandNode;
import java.util.*;

public class CommandDispatcher<S> {
    public static final SimpleCommandExceptionType UNKNOWN =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true);

    /** A literal already registered is merged with the new one. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Words are separated by single spaces; a node's literals are tried before its arguments. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) reader.skip(); // the space the last node stopped at
            int start = reader.getCursor();
            CommandNode<S> next = null;
            CommandSyntaxException failure = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                reader.setCursor(start);
                try {
                    if (child.parse(reader, args)) { next = child; break; }
                } catch (CommandSyntaxException e) {
                    if (failure == null) failure = e;
                }
            }
            if (next == null) throw failure != null ? failure : UNKNOWN.create();
            node = next;
        }
        if (node.getCommand() == null) throw UNKNOWN.create();
        return node.getCommand().run(new CommandContext<>(source, args));
    }
}
