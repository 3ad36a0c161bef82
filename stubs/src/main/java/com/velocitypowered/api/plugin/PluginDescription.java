// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.plugin;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

/** What a plug-in says about itself (velocity-plugin.json). */
public interface PluginDescription {
    String getId();

    Optional<String> getName();

    Optional<String> getVersion();

    Optional<String> getDescription();

    Optional<String> getUrl();

    List<String> getAuthors();

    Optional<Path> getSource();
}
