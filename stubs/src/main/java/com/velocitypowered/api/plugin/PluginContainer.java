// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.plugin;

import java.util.Optional;

/** A loaded plug-in: its description and, once created, its instance. */
public interface PluginContainer {
    PluginDescription getDescription();

    Optional<?> getInstance();
}
