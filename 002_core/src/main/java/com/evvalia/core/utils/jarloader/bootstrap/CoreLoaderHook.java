package com.evvalia.core.utils.jarloader.bootstrap;

import com.evvalia.core.utils.jarloader.LoadedPluginRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The core's hook into the jar loader: it records each plug-in jar the core installs. */
public class CoreLoaderHook {

    private final List<LoadedPluginRegistry> installed = new ArrayList<>();

    public void onInstall(LoadedPluginRegistry registry) {
        installed.add(registry);
    }

    public List<LoadedPluginRegistry> getInstalled() {
        return Collections.unmodifiableList(installed);
    }
}
