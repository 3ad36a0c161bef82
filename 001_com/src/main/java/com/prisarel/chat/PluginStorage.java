package com.prisarel.chat;

import java.io.File;
import java.util.List;
import java.util.Set;

public interface PluginStorage {

    Object load(File file);

    void save(Object config, File file);

    void set(Object config, String path, Object data);

    Object get(Object config, String key);

    default <T> T getAs(Object config, Class<T> type) {
        return type.cast(((ConfigAdapter) this).asConfig(config));
    }

    Set<String> getKeys(Object config, String key);

    boolean contains(Object config, String key);

    List<?> getList(Object config, String key, List<?> defaultValue);

    List<String> getStrings(Object config, String key, List<String> defaultValue);

    File getDataFolder();

    default void remove(Object config, String s) {
        throw new UnsupportedOperationException();
    }
}
