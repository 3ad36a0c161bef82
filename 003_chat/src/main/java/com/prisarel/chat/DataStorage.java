/*
 * Declares a storage backend that works on an opaque data object: load2 reads a file into it,
 * values are addressed by String path, and save2 writes it back.
 */
package com.prisarel.chat;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

public interface DataStorage {

    File getDataFolder();

    boolean contains(Object data, String path);

    Object load2(File file) throws IOException;

    Set<String> getKeys2(Object data, String path);

    Object get2(Object data, String path);

    Object getRoot(Object data);

    void set2(Object data, String path, Object value);

    List<?> setList(Object data, String path, List<?> set);

    List<String> getOrDefaultList(Object data, String path, List<String> def);

    /**
     * By default this does nothing, so a backend that does not override it keeps the entry.
     */
    default void remove(Object data, String path) {
    }

    void save2(Object data, File file) throws IOException;

}
