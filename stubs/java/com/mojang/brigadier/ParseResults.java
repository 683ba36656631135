// Stand-in for Brigadier's ParseResults: the context and node reached, whether the whole input was read, and the
// node whose children complete the input from suggestStart.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.CommandNode;

public record ParseResults<S>(CommandContext<S> context, CommandNode<S> node, boolean consumed, CommandNode<S> suggestFrom, int suggestStart) {
}
