/*
 * Adapts the DataStorage interface onto ConfigSection objects and YAML files. Every method that
 * takes an Object value casts it to ConfigSection through getRoot and forwards the call, so
 * callers must pass sections such as those returned by load2, or the cast fails. load2 and save2
 * read and write through the YAML DataFormat, and getDataFolder is taken from the delegate's
 * plugin.
 */
package com.prisarel.chat;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class PluginDataBridge implements DataStorage {

    final VelocityChatPlugin delegate;

    PluginDataBridge(VelocityChatPlugin delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object get2(Object v, String s) {
        return getRoot(v).getValue(s);
    }

    @Override
    public ConfigSection getRoot(Object v) {
        return (ConfigSection) v;
    }

    @Override
    public void set2(Object v, String k, Object val) {
        getRoot(v).set(k, val);
    }

    @Override
    public Object load2(File f) throws IOException {
        return DataFormat.forClass(YamlConfig.class).readFile(f);
    }

    @Override
    public boolean contains(Object v, String k) {
        // A key counts as present only when its lookup, with null as the default, yields a
        // non-null value.
        return getRoot(v).get(k, null) != null;
    }

    @Override
    public void save2(Object v, File f) throws IOException {
        DataFormat.forClass(YamlConfig.class).writeFile(getRoot(v), f);
    }

    @Override
    public File getDataFolder() {
        return delegate.plugin.getDataFolder();
    }

    @Override
    public List<?> setList(Object v, String k, List<?> val) {
        // Only reads: returns the list stored at k, passing val to getList as the default; nothing
        // is written.
        return getRoot(v).getList(k, val);
    }

    @Override
    public Set<String> getKeys2(Object v, String k) {
        // An empty k lists the root's keys, any other k the keys of that subsection; empty key
        // names are removed before the result is copied into a new HashSet.
        Collection<String> keys = k.isEmpty() ? getRoot(v).getKeys() : getRoot(v).getSection(k).getKeys();
        keys.removeIf(String::isEmpty);
        return new HashSet<>(keys);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getOrDefaultList(Object v, String k, List<String> def) {
        try {
            Object result = getRoot(v).get(k, def);
            // Falls back to def when the stored value is not a List or the lookup throws
            // ClassCastException; the list's element types are not checked.
            return result instanceof List ? (List<String>) result : def;
        } catch (ClassCastException ex) {
            return def;
        }
    }
}
