// Stand-in for Brigadier's CommandDispatcher: holds the command trees and runs typed commands.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Follows the words down the tree and runs the command of the node the last word reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        List<LiteralArgumentBuilder<S>> nodes = roots;
        LiteralArgumentBuilder<S> node = null;
        for (String word : input.trim().split("\\s+")) {
            node = nodes.stream().filter(n -> n.literal.equals(word)).findFirst()
                .orElseThrow(() -> new CommandSyntaxException("Unknown or incomplete command"));
            nodes = node.children;
        }
        if (node.command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return node.command.run(new CommandContext<>(source));
    }
}
