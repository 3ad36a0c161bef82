/*
 * Adapts PluginDataStore calls to ChatMessage2 stores: each method taking an Object store casts it
 * and forwards the call. YAML files are loaded and saved through ConfigProvider, and the data
 * folder comes from the proxy bridge's host session.
 */
package com.prisarel.chat;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class PluginBridge implements PluginDataStore {

    final ProxyStatusBridge proxy;

    PluginBridge(ProxyStatusBridge proxy) {
        this.proxy = proxy;
    }

    @Override
    public boolean contains(Object store, String key) {
        // A key counts as present only when getStringList with a null default gives a non-null
        // result.
        return ((ChatMessage2)store).getStringList(key, null) != null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getStringList2(Object store, String key, List<String> def) {
        try {
            Object value = ((ChatMessage2)store).getStringList(key, def);
            // Gives def when the value is not a List or the store throws ClassCastException; the
            // list's elements are not type-checked.
            return value instanceof List ? (List<String>) value : def;
        } catch (ClassCastException e) {
            return def;
        }
    }

    @Override
    public void set2(Object store, String key, Object value) {
        ((ChatMessage2)store).set(key, value);
    }

    @Override
    public Object get2(Object store, String key) {
        return ((ChatMessage2)store).get(key);
    }

    @Override
    public Set<String> getKeys2(Object store, String root) {
        // An empty root lists the store's top-level keys; otherwise the keys of the named section
        // are used.
        Collection<String> keys = root.isEmpty() ? ((ChatMessage2)store).keys() : ((ChatMessage2)store).section(root).keys();
        keys.removeIf(String::isEmpty);
        // Copying into a new HashSet collapses duplicates and drops any ordering.
        return new HashSet<>(keys);
    }

    @Override
    public File getDataFolder() {
        return proxy.host.getSession();
    }

    @Override
    public Object load2(File target) throws IOException {
        return ConfigProvider.of(YamlConfigProvider.class).load(target);
    }

    @Override
    public void save2(Object store, File target) throws IOException {
        ConfigProvider.of(YamlConfigProvider.class).save(convert(store), target);
    }

    @Override
    public List<?> setList(Object store, String key, List<?> def) {
        return convert(store).setList(key, def);
    }

    @Override
    public ChatMessage2 convert(Object store) {
        // Every store-taking method depends on this cast; a store of another type throws
        // ClassCastException.
        return (ChatMessage2)store;
    }
}
