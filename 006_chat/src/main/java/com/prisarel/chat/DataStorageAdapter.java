/*
 * Adapts the untyped DataStorage interface to a BungeeCord YAML Configuration. Every data argument
 * is an opaque handle that read casts to Configuration before each get, set, list or key call.
 * load2 makes such handles from a file and save2 writes one back. A handle of any other type makes
 * read throw ClassCastException.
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

class DataStorageAdapter implements DataStorage {

    final VelocityChatPlugin proxy;

    /**
     * Unchecked cast; every other method here goes through it, so a wrong handle type fails at the
     * first access.
     */
    @Override
    public Configuration read(Object data) {
        return (Configuration) data;
    }

    DataStorageAdapter(VelocityChatPlugin proxy) {
        this.proxy = proxy;
    }

    @Override
    public void putValue(Object data, String name, Object value) {
        read(data).set(name, value);
    }

    @Override
    public void save2(Object data, File filename) throws IOException {
        ConfigurationProvider.getProvider(YamlConfiguration.class).save(read(data), filename);
    }

    @Override
    public File getDataFolder() {
        return proxy.proxy.getPluginFile();
    }

    @Override
    public Object load2(File file) throws IOException {
        return ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
    }

    /**
     * Because the default is null, a key that is present but holds null counts as missing.
     */
    @Override
    public boolean hasKey(Object data, String key) {
	    return read(data).get(key, null) != null;
    }

    /**
     * Only reads, using def when the key has no list; nothing is written back.
     */
    @Override
    public List<?> updateList(Object data, String key, List<?> def) {
	    return read(data).getList(key, def);
    }

    /**
     * Keeps the stored value only if it is a List; its elements are not checked, so non-String
     * entries reach the caller; any other value, or a ClassCastException, yields def.
     */
    @Override
    public List<String> resolveList(Object data, String name, List<String> def) {
        try {
            Object defRaw = read(data).get(name, def);
            return defRaw instanceof List ? (List<String>) defRaw : def;
        } catch (ClassCastException ex) {
            // ignore
            return def;
        }
    }

    @Override
    public Object getValue(Object data, String name) {
        return read(data).get(name);
    }

    /**
     * An empty section name means the root keys; otherwise the named section's keys are used and
     * empty-string keys are dropped.
     */
    @Override
    public Set<String> getKeys2(Object data, String section) {
        Collection<String> keys = !section.isEmpty() ? read(data).getSection(section).getKeys() : read(data).getKeys();
        keys.removeIf(String::isEmpty);
        return new HashSet<>(keys);
    }
}
