package com.prisarel.chat;

import java.io.File;
import java.util.List;
import java.util.Set;

public interface LegacyPluginDataStore {

    /**
     * Loads the file's contents into an opaque data object that the other methods take.
     */
    Object loadFile(File file);

    void saveFile(Object data, File file);

    /**
     * Returns def when the path yields no list.
     */
    List<?> loadList(Object data, String path, List<?> def);

    List<String> listValues(Object data, String path, List<String> def);

    File getDataFolder();

    /**
     * Key names directly under path in data.
     */
    Set<String> getKeys(Object data, final String path);

    Object getValue(Object data, final String path);

    void setValue(Object data, final String path, final Object value);

    Object getRaw(Object data);

    /**
     * Throws ClassCastException unless this instance is a ConfigAdapter and the result is a clazz.
     */
    default <T> T getAs(Object data, Class<T> clazz) {
        return clazz.cast(((ConfigAdapter) this).asConfig(data));
    }

}
