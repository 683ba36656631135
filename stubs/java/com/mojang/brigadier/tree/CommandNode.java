// Stand-in for Brigadier's command nodes: a literal, or an argument with its suggestions.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * A literal flag replaces Brigadier's separate literal and argument node classes.
 */
public record CommandNode<S>(String name, boolean literal, Predicate<S> requirement, Command<S> command, SuggestionProvider<S> suggestions,
                             List<CommandNode<S>> children) {
    public CommandNode(String name, boolean literal, Predicate<S> requirement, Command<S> command, SuggestionProvider<S> suggestions) {
        this(name, literal, requirement, command, suggestions, new ArrayList<>());
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }
}
