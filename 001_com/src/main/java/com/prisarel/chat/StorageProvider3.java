/*
 * Storage and configuration contract: a data folder, permission checks, and reading, loading,
 * sectioning, setting and importing config objects passed as plain Object.
 */
package com.prisarel.chat;

import java.io.File;
import java.util.List;

public interface StorageProvider3 {

    File getDataFolder();

    boolean hasPermission(Object player, String permission);

    List<String> getStringList(Object config, String key, List<String> default_);

    /**
     * The default always throws UnsupportedOperationException and ignores both arguments, so
     * implementations that support it must override it.
     */
    default void unsupported(Object file, String filePath) {
        throw new UnsupportedOperationException();
    }

    Object loadFile(File file);

    Object getSection(Object config, String key);

    void set2(Object config, String key, Object value);

    void importFile(Object file, File to);

    /**
     * Only valid when the implementation is also a LegacyDataStorage; otherwise the cast throws
     * ClassCastException.
     */
    default <T> T castTo(Object config, Class<T> targetClass) {
        return targetClass.cast(((LegacyDataStorage) this).asConfig(config));
    }
}
