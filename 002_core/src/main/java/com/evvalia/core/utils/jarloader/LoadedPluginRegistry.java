package com.evvalia.core.utils.jarloader;

import java.io.File;

/** A plug-in the licence server grants this server: its name and the jar it is installed from. */
public class LoadedPluginRegistry {

    private final String name;
    private final File file;

    public LoadedPluginRegistry(String name, File file) {
        this.name = name;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }
}
