// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.plugin;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Optional;

/** The proxy's loaded plug-ins. */
public interface PluginManager {
    Optional<PluginContainer> fromInstance(Object instance);

    Optional<PluginContainer> getPlugin(String id);

    Collection<PluginContainer> getPlugins();

    boolean isLoaded(String id);

    void addToClasspath(Object plugin, Path path);
}
