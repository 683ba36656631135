// Stand-in for Brigadier's CommandDispatcher: a literal reads one word, an argument the rest of the input, and a
// node that its source may not use is not there for it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", true, source -> true, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.children().add(node);
        return node;
    }

    public ParseResults<S> parse(String command, S source) {
        CommandContext<S> context = new CommandContext<>(source, command);
        CommandNode<S> parent = root;
        CommandNode<S> node = root;
        int parentStart = 0;
        int start = 0;
        while (true) {
            String rest = command.substring(start);
            String word = rest.split(" ", 2)[0];
            CommandNode<S> next = null;
            for (CommandNode<S> child : node.children()) {
                // Unlike Brigadier, which parses an argument with its type and keeps the best
                // parse among the relevant children, this stub takes the first usable child and
                // lets any argument take all non-empty remaining input.
                if (child.canUse(source) && (child.literal() ? word.equals(child.name()) : !rest.isEmpty())) {
                    next = child;
                    break;
                }
            }
            if (next == null) {
                return new ParseResults<>(context, node, false, node, start);
            }
            int end = next.literal() ? start + word.length() : command.length();
            if (!next.literal()) {
                context.withArgument(next.name(), rest);
            }
            parent = node;
            parentStart = start;
            node = next;
            if (end == command.length()) {
                return new ParseResults<>(context, node, true, parent, parentStart);
            }
            start = end + 1;
        }
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        ParseResults<S> parse = parse(input, source);
        if (!parse.consumed() || parse.node().command() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return parse.node().command().run(parse.context());
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        CommandContext<S> context = parse.context();
        List<Suggestion> suggestions = new ArrayList<>();
        for (CommandNode<S> child : parse.suggestFrom().children()) {
            SuggestionsBuilder builder = new SuggestionsBuilder(context.getInput(), parse.suggestStart());
            try {
                if (!child.canUse(context.getSource())) {
                    continue;
                } else if (child.literal() && child.name().startsWith(builder.getRemaining())) {
                    suggestions.addAll(builder.suggest(child.name()).build().getList());
                } else if (child.suggestions() != null) {
                    suggestions.addAll(child.suggestions().getSuggestions(context, builder).join().getList());
                }
            } catch (CommandSyntaxException e) {
                // A provider that fails to read the input offers nothing.
            }
        }
        // Brigadier drops duplicate suggestions and sorts them ignoring case; this stub keeps them
        // in the order given.
        return CompletableFuture.completedFuture(new Suggestions(suggestions));
    }
}
