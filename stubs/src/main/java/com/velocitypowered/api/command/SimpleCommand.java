// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.command;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** A command that gets its arguments split on spaces. */
public interface SimpleCommand extends Command {
    void execute(Invocation invocation);

    default List<String> suggest(Invocation invocation) {
        return Collections.emptyList();
    }

    default CompletableFuture<List<String>> suggestAsync(Invocation invocation) {
        return CompletableFuture.completedFuture(suggest(invocation));
    }

    default boolean hasPermission(Invocation invocation) {
        return true;
    }

    /** One run of the command. */
    interface Invocation {
        CommandSource source();

        String alias();

        String[] arguments();
    }
}
