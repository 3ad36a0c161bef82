// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.loader.interfaces;

import com.evvalia.plugins.PluginInfo;

/** A plug-in built on the library: its platform loader creates it and forwards its life cycle to it. */
public interface LoaderBootstrap {
    PluginInfo pluginInfo();

    void load();

    void enable();

    void disable();

    void reload();

    String getName();

    Object getPlugin();
}
