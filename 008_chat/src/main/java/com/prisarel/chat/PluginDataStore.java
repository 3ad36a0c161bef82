/*
 * Abstracts a configuration backend over untyped configuration objects. A caller takes the data
 * folder, loads an object from a file, reads and writes keyed values on it, then saves it back.
 * remove does nothing by default, so a backend must override it to support removal.
 */
package com.prisarel.chat;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

public interface PluginDataStore {

    File getDataFolder();

    void save2(Object configuration, File file) throws IOException;

    Object load2(File file) throws IOException;

    void set2(Object configuration, String key, Object value);

    // no-op unless an implementation overrides it
    default void remove(Object configuration, String key) {
    }

    boolean contains(Object configuration, String key);

    Set<String> getKeys2(Object configuration, String key);

    List<String> getStringList2(Object configuration, String key, List<String> empty);

    Object get2(Object configuration, String key);

    List<?> setList(Object configuration, String key, List<?> values);

    Object convert(Object entry);

}
