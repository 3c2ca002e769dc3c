// Stand-in for Brigadier's ArgumentBuilder: the fluent then/executes/requires shared by literal and argument builders.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

/**
 * then builds the child right away, so later changes to that child builder are not seen; build
 * attaches the collected children through withChildren.
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<CommandNode<S>> children = new ArrayList<>();
    protected Command<S> command;
    protected Predicate<S> requirement = source -> true;

    protected abstract T getThis();

    public abstract CommandNode<S> build();

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child.build());
        return getThis();
    }

    public T executes(Command<S> newCommand) {
        this.command = newCommand;
        return getThis();
    }

    public T requires(Predicate<S> newRequirement) {
        this.requirement = newRequirement;
        return getThis();
    }

    protected CommandNode<S> withChildren(CommandNode<S> node) {
        children.forEach(node::addChild);
        return node;
    }
}
