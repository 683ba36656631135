// Stand-in for Brigadier's ArgumentType; the stand-in dispatcher reads every argument as a greedy string.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
}
