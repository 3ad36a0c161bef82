/*
 * Hides a configuration backend behind untyped sections and values, so each implementation picks
 * its own section type and callers address keys by string path.
 */
package com.prisarel.chat;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

public interface ConfigAdapter {

    Object load(File file) throws IOException;

    Object getSection(Object section);

    Object getValue(Object section, String path);

    void save(Object section, File file) throws IOException;

    void set(Object section, String path, Object value);

    List<?> setList(Object section, String path, List<?> values);

    /**
     * Does nothing by default, so an implementation that does not override it leaves the key in
     * place.
     */
    default void remove(Object section, String path) {
    }

    List<String> getStringList2(Object section, String path, List<String> defaultList);

    boolean hasKey(Object section, String path);

    Set<String> getStringSet(Object section, String path);

    File getDataFolder();
}
