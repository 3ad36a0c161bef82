/*
 * Contract for a command registry that requires arguments, adds subcommands, clears commands and
 * looks up a command by name.
 */
package com.prisarel.chat;

import javax.annotation.CheckReturnValue;

import lombok.NonNull;

public interface CommandNode {

    SqlDatabase2 requireArgs(@NonNull String table, @NonNull String... columns);

    /**
     * Does nothing unless an implementation overrides it.
     */
    default void reload() {
    }

    SqlDatabase2 addSubcommand(@NonNull String name, @NonNull String ... values);

    void clearCommands();

    @CheckReturnValue
    DatabaseTable getCommand(@NonNull String name);
}
