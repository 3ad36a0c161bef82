/*
 * Implements DataStorage on top of BungeeCord YAML Configuration objects. Every config parameter
 * typed as Object is expected to be a Configuration such as the one load2 returns, because read
 * casts it. Getters and putValue work on that object in memory, and save2 writes it back to a
 * file.
 */
package com.prisarel.chat;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

class YamlConfigAdapter implements DataStorage {

    // Lowest bit is set: evaluates to true
    private static int trueBits = Integer.reverse(Integer.MIN_VALUE);

    // Lowest bit is clear: evaluates to false
    private static int falseBits = Integer.reverse(0);

    final BungeePluginBridge plugin;

    @Override
    public Configuration read(Object object) {
        return (Configuration) object;
    }

    @Override
    public List<String> resolveList(Object config, String key, List<String> forceEmptyPolicy) {
        try {
            Object object = read(config).get(key, forceEmptyPolicy);
            return object instanceof List ? (List<String>) object : forceEmptyPolicy;
        } catch (ClassCastException e) {
            return forceEmptyPolicy;
        }
    }

    @Override
    public Set<String> getKeys2(Object config, String key) {
        Collection<String> keys = key.isEmpty() ? read(config).getKeys() : read(config).getSection(key).getKeys();
        keys.removeIf(String::isEmpty);
        return new HashSet<>(keys);
    }

    @Override
    public boolean hasKey(Object config, String key) {
        // Passing null as the default means a missing key reads as null, so it counts as absent.
        return read(config).get(key, null) != null ? (trueBits & 1) != 0 : (falseBits & 1) != 0;
    }

    @Override
    public Object load2(File file) throws IOException {
        return ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
    }

    YamlConfigAdapter(BungeePluginBridge plugin) {
        this.plugin = plugin;
    }

    @Override
    public Object getValue(Object config, String key) {
        return read(config).get(key);
    }

    @Override
    public List<?> updateList(Object config, String key, List<?> value) {
        // The passed list is only the default returned when the key holds no list; the
        // configuration is not modified.
        return read(config).getList(key, value);
    }

    @Override
    public void save2(Object config, File saveAs) throws IOException {
        ConfigurationProvider.getProvider(YamlConfiguration.class).save(read(config), saveAs);
    }

    @Override
    public void putValue(Object config, String key, Object value) {
        read(config).set(key, value);
    }

    @Override
    public File getDataFolder() {
        return plugin.plugin.getPluginFile();
    }
}
