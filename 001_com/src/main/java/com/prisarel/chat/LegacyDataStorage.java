package com.prisarel.chat;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

public interface LegacyDataStorage {
    File getDataFolder();

    Object loadFile(File target) throws IOException;

    void importFile(Object dir, File target) throws IOException;

    List<String> getStringListOr(Object node, String path, List<String> defaultValue);

    Object asConfig(Object section);

    Set<String> getKeys2(Object section, String value);

    void set2(Object section, String entry, Object value);

    /**
     * This default always throws, so implementations that need it must override it.
     */
    default void contains(Object section, String entry) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws ClassCastException if asConfig returns something other than the requested type.
     */
    default <T> T castTo(Object section, Class<T> entry) {
        return entry.cast(asConfig(section));
    }

    Object get2(Object section, String entry);

    boolean hasKey(Object section, String value);

    List<?> writeList(Object manager, String path, List<?> newValue);
}
