// Stand-in for Brigadier's CommandDispatcher: registers command trees, parses a typed line and runs it.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        // On a duplicate name this returns the node already in the tree that the new one was
        // merged into, unlike Brigadier, which returns the node just built.
        return root.getChild(node.getName());
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    // Runs the command of the last node the line reaches; unknown words, bad arguments or a node without a command throw.
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = walk(new StringReader(input), source, arguments, false);
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    // Completions for the last word of the line: matching literals and the suggestions of argument nodes.
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node;
        try {
            node = walk(new StringReader(input.substring(0, start)), source, arguments, true);
        } catch (CommandSyntaxException exception) {
            return Suggestions.empty();
        }
        CommandContext<S> context = new CommandContext<>(source, input, arguments);
        String partial = input.substring(start).toLowerCase(Locale.ROOT);
        List<Suggestion> result = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child.getType() == null && child.getName().toLowerCase(Locale.ROOT).startsWith(partial)) {
                result.add(new Suggestion(child.getName()));
            } else if (child.getCustomSuggestions() != null) {
                try {
                    result.addAll(child.getCustomSuggestions().getSuggestions(context, new SuggestionsBuilder(input, start)).join().getList());
                } catch (CommandSyntaxException exception) {
                    // A provider that cannot answer adds nothing.
                }
            }
        }
        // Suggestions stay in child order with duplicates kept, unlike Brigadier, which sorts them
        // and drops duplicates.
        return CompletableFuture.completedFuture(new Suggestions(result));
    }

    /**
     * Commits to the first child that parses and never goes back to try a sibling when a later
     * word fails, unlike Brigadier, which parses each candidate and keeps the best result.
     */
    private CommandNode<S> walk(StringReader reader, S source, Map<String, Object> arguments, boolean trailingSpace)
            throws CommandSyntaxException {
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace at position " + reader.getCursor());
                }
                reader.skip();
                if (!reader.canRead() && trailingSpace) {
                    break;
                }
            }
            node = parseChild(node, reader, source, arguments);
        }
        return node;
    }

    // Literals are tried first, then arguments; a child matches only when a space or the end follows it.
    private CommandNode<S> parseChild(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        String remaining = reader.getRemaining();
        Predicate<Integer> endsWord = length -> length == remaining.length() || remaining.charAt(length) == ' ';
        for (CommandNode<S> child : node.getChildren()) {
            if (child.getType() == null && child.canUse(source) && remaining.startsWith(child.getName())
                    && endsWord.test(child.getName().length())) {
                reader.setCursor(start + child.getName().length());
                return child;
            }
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (child.getType() != null && child.canUse(source)) {
                try {
                    Object value = child.getType().parse(reader);
                    if (endsWord.test(reader.getCursor() - start)) {
                        arguments.put(child.getName(), value);
                        return child;
                    }
                } catch (CommandSyntaxException exception) {
                    // Tries the next argument node.
                }
                reader.setCursor(start);
            }
        }
        throw new CommandSyntaxException("Unknown or incorrect argument at position " + start + ": " + remaining);
    }
}
