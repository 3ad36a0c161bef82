/*
 * Contract for a storage backend. load2 reads a data object from a file and save2 writes it back,
 * and the other methods read or change values inside that object by a string path.
 */
package com.prisarel.chat;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

public interface DataStorage {
    File getDataFolder();

    Object load2(File dataFile) throws IOException;

    void save2(Object data, File dataFile) throws IOException;

    List<String> resolveList(Object data, String path, List<String> fallback);

    List<?> updateList(Object data, String path, List<?> temp);

    boolean hasKey(Object data, String path);

    void putValue(Object data, String path, Object value);

    /**
     * Does nothing unless an implementation overrides it, so a backend may leave clearing
     * unsupported.
     */
    default void clearValue(Object data, String path) {
    }

    Object getValue(Object data, String path);

    Object read(Object data);

    Set<String> getKeys2(Object data, String path);
}
