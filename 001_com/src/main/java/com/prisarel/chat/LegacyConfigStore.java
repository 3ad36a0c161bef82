package com.prisarel.chat;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * Generic access layer for configuration objects, abstracting the underlying
 * storage / config library.
 */
public interface LegacyConfigStore {

    /**
     * Converts a raw object into this store's own configuration type.
     */
    Object asConfig(Object config);

    Set<String> getKeys(Object node, String path);

    File getDataFolder();

    /**
     * Returns the converted configuration object cast to the given type.
     */
    default <T> T castTo(Object config, Class<T> clazz) {
        // Needs this store to be a ConfigAdapter, otherwise a ClassCastException is thrown;
        // clazz.cast also throws when the result is not of that type.
        return clazz.cast(((ConfigAdapter) this).asConfig(config));
    }

    List<?> writeList(Object config, String path, List<?> list);

    /**
     * Stores that cannot delete entries keep this default and throw on every call.
     */
    default void remove(Object config, String path) {
        throw new UnsupportedOperationException();
    }

    boolean contains(Object config, String path);

    Object loadFile(File file);

    Object getValue(Object node, String path);

    List<String> getStringListOr(Object config, String path, List<String> def);

    void importFile(Object config, File in);
}
