// Stand-in for brigadier's CommandNode: a literal with its requirement, command, redirect and children.
package com.mojang.brigadier.tree;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;

public class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private final Command<S> command;
    private final CommandNode<S> redirect;

    public CommandNode(Predicate<S> requirement, Command<S> command, CommandNode<S> redirect) {
        this.requirement = requirement;
        this.command = command;
        this.redirect = redirect;
    }

    public void addChild(String literal, CommandNode<S> child) {
        children.put(literal, child);
    }

    /** The child that the source may use, or null. A redirect takes the target's children. */
    public CommandNode<S> child(String literal, S source) {
        CommandNode<S> child = (redirect == null ? this : redirect).children.get(literal);
        return child != null && child.requirement.test(source) ? child : null;
    }

    public Command<S> getCommand() {
        return command;
    }
}
