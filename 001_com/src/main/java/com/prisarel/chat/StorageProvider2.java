package com.prisarel.chat;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * Storage backend whose operations take the loaded storage object as their context.
 */
public interface StorageProvider2 {
    List<String> listValues(Object context, String key, List<String> buffer);

    void writeFile(Object context, File destination);

    /**
     * Removal is optional; implementations that do not override this throw
     * UnsupportedOperationException.
     */
    default void removeValue(Object context, String key) {
        throw new UnsupportedOperationException();
    }

    void setValue(Object context, String key, Object value);

    Object getValue(Object context, String key);

    /**
     * Works only when the implementer is also a LegacyDataStorage, and throws ClassCastException if the
     * config is not a T.
     */
    default <T> T getValueAs(Object context, Class<T> cls) {
        return cls.cast(((LegacyDataStorage) this).asConfig(context));
    }

    Object loadFile(File file);

    List<?> setList(Object storage, String key, List<?> values);

    boolean hasValue(Object storage, String key);

    File getDataFolder();

    Set<String> keysOf(Object context, String key);
}
