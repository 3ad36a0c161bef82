// Stand-in for a Velocity proxy: part of the minimal host that runs the plug-in jar.
package com.velocitypowered.proxy;

import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.plugin.PluginDescription;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/** The plug-in read from velocity-plugin.json, and its instance once Guice made it. */
final class HostPluginContainer implements PluginContainer {
    private final PluginDescription description;
    volatile Object instance;

    HostPluginContainer(String id, String name, String version, String text, String url, List<String> authors, Path source) {
        List<String> authorList = authors == null ? Collections.emptyList() : authors;
        this.description = new PluginDescription() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public Optional<String> getName() {
                return Optional.ofNullable(name);
            }

            @Override
            public Optional<String> getVersion() {
                return Optional.ofNullable(version);
            }

            @Override
            public Optional<String> getDescription() {
                return Optional.ofNullable(text);
            }

            @Override
            public Optional<String> getUrl() {
                return Optional.ofNullable(url);
            }

            @Override
            public List<String> getAuthors() {
                return authorList;
            }

            @Override
            public Optional<Path> getSource() {
                return Optional.ofNullable(source);
            }
        };
    }

    @Override
    public PluginDescription getDescription() {
        return description;
    }

    @Override
    public Optional<?> getInstance() {
        return Optional.ofNullable(instance);
    }
}
