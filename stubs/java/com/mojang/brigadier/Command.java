package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

/** Stand-in for Brigadier's Command: runs with its context and returns a result count. */
public interface Command<S> {
    int run(CommandContext<S> context);
}
