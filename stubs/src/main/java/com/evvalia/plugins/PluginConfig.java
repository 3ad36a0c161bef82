// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins;

import com.evvalia.plugins.resources.org.simpleyaml.configuration.file.YamlConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** One YAML config file of a plug-in. */
public class PluginConfig {
    private final PluginLoader loader;
    private final File file;
    private final YamlConfiguration yaml;

    public PluginConfig(PluginLoader loader, File file, YamlConfiguration yaml) {
        this.loader = loader;
        this.file = file;
        this.yaml = yaml == null ? new YamlConfiguration() : yaml;
    }

    public String getString(String key) {
        return yaml.getString(key);
    }

    public boolean getBoolean(String key) {
        return yaml.getBoolean(key);
    }

    public int getInt(String key) {
        return yaml.getInt(key);
    }

    public List<String> getStringList(String key) {
        return yaml.getStringList(key);
    }

    public boolean contains(String path) {
        return yaml.contains(path);
    }

    /** Sets the value and writes the file. */
    public boolean set(String path, Object value) {
        yaml.set(path, value);
        return save();
    }

    public boolean save() {
        try {
            yaml.save(file);
            return true;
        } catch (IOException e) {
            loader.getLoggingProvider().severe("Could not save " + file + ": " + e);
            return false;
        }
    }

    public File getFile() {
        return file;
    }
}
