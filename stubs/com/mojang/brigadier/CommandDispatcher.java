// Stand-in for brigadier's CommandDispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        // Splitting on runs of spaces collapses repeated spaces inside a greedy message, which
        // brigadier keeps as typed.
        Command<S> command = find(roots, List.of(input.trim().split(" +")), source, arguments);
        if (command == null) {
            // Brigadier throws CommandSyntaxException here, not IllegalArgumentException.
            throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    /** Matches the words node by node; a greedy string takes the rest of the line. */
    private Command<S> find(List<ArgumentBuilder<S, ?>> nodes, List<String> words, S source, Map<String, Object> arguments) {
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.getRequirement().test(source)
                    || node instanceof LiteralArgumentBuilder<?> literal && !literal.getLiteral().equals(words.get(0))) {
                continue;
            }
            int used = 1;
            if (node instanceof RequiredArgumentBuilder<?, ?> argument) {
                boolean greedy = ((StringArgumentType) argument.getType()).getType() == StringArgumentType.StringType.GREEDY_PHRASE;
                used = greedy ? words.size() : 1;
                arguments.put(argument.getName(), String.join(" ", words.subList(0, used)));
            }
            // Stops at the first matching sibling, whereas brigadier tries every branch.
            return used == words.size() ? node.getCommand() : find(node.getArguments(), words.subList(used, words.size()), source, arguments);
        }
        return null;
    }
}
