// Stand-in for Brigadier's command nodes: a literal or an argument, with its command, requirement and children.
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

public class CommandNode<S> {
    private final String name;
    @Nullable private final ArgumentType<?> type;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    @Nullable private Command<S> command;
    private final Predicate<S> requirement;
    @Nullable private final SuggestionProvider<S> suggestions;

    // type == null makes a literal node named name.
    public CommandNode(String name, @Nullable ArgumentType<?> type, @Nullable Command<S> command, Predicate<S> requirement,
            @Nullable SuggestionProvider<S> suggestions) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
        this.suggestions = suggestions;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public ArgumentType<?> getType() {
        return type;
    }

    @Nullable
    public Command<S> getCommand() {
        return command;
    }

    @Nullable
    public SuggestionProvider<S> getCustomSuggestions() {
        return suggestions;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    @Nullable
    public CommandNode<S> getChild(String childName) {
        return children.get(childName);
    }

    // A second node with the same name is merged into the first: its command wins, its children are added.
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) {
            existing.command = node.command;
        }
        node.getChildren().forEach(existing::addChild);
    }
}
