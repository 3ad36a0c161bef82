// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.command;

import java.util.Collection;

/** The aliases a command is registered under. */
public interface CommandMeta {
    Collection<String> getAliases();

    Object getPlugin();

    /** Builds a CommandMeta. */
    interface Builder {
        Builder aliases(String... aliases);

        Builder plugin(Object plugin);

        CommandMeta build();
    }
}
