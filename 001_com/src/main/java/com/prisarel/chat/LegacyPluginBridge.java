package com.prisarel.chat;

import java.io.File;
import java.util.List;
import java.util.Set;

public interface LegacyPluginBridge {

    default <T> T cast(Object obj, Class<T> clazz) {
        return clazz.cast(((LegacyDataStorage)this).asConfig(obj));
    }
    Object unwrap(Object parentObject);
    void setValue(Object obj, String key, Object value);
    default void resetValue(Object obj, String key) {
        throw new UnsupportedOperationException();
    }
    Set<String> getKeys(Object obj, String key);
    boolean hasKey(Object obj, String key);
    File getDataFolder();
    void loadFromFile(Object obj, File file);
    List<String> filterList(Object obj, String key, List<String> defaultValue);
    Object readFile(File file);
}
