package com.prisarel.chat;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class DataStorageAdapter implements DataStorage {

    final VelocityChatPlugin proxy;

    @Override
    public DataNode read(Object data) {
        return (DataNode) data;
    }

    DataStorageAdapter(VelocityChatPlugin proxy) {
        this.proxy = proxy;
    }

    @Override
    public void putValue(Object data, String name, Object value) {
        read(data).put(name, value);
    }

    @Override
    public void save2(Object data, File filename) throws IOException {
        DataFormat.getInstance(DataConfig.class).saveFile(read(data), filename);
    }

    @Override
    public File getDataFolder() {
        return proxy.proxy.getServerArray();
    }

    @Override
    public Object load2(File file) throws IOException {
        return DataFormat.getInstance(DataConfig.class).loadFileOnly(file);
    }

    @Override
    public boolean hasKey(Object data, String key) {
	    return read(data).get(key, null) != null;
    }

    @Override
    public List<?> updateList(Object data, String key, List<?> def) {
	    return read(data).updateList(key, def);
    }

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
        return read(data).value(name);
    }

    @Override
    public Set<String> getKeys2(Object data, String section) {
        Collection<String> keys = !section.isEmpty() ? read(data).section(section).keys() : read(data).keys();
        keys.removeIf(String::isEmpty);
        return new HashSet<>(keys);
    }
}
