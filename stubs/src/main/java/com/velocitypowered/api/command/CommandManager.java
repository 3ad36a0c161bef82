// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.command;

import java.util.concurrent.CompletableFuture;

/** The proxy's commands by alias. */
public interface CommandManager {
    CommandMeta.Builder metaBuilder(String alias);

    void register(String alias, Command command, String... otherAliases);

    void register(CommandMeta meta, Command command);

    void unregister(String alias);

    void unregister(CommandMeta meta);

    CommandMeta getCommandMeta(String alias);

    /** Runs the command line (without '/'); completes with false when no command has that alias. */
    CompletableFuture<Boolean> executeAsync(CommandSource source, String cmdLine);

    boolean hasCommand(String alias);

    /** Like executeAsync, but the command runs on the calling thread. */
    CompletableFuture<Boolean> executeImmediatelyAsync(CommandSource source, String cmdLine);
}
