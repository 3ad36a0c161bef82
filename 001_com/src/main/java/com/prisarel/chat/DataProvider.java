package com.prisarel.chat;

import java.io.File;
import java.util.List;
import java.util.Set;

public interface DataProvider {

    Set<String> listKeys(Object config, String key);

    boolean containsKey(Object config, String key);

    Object loadFrom(File file);

    /**
     * This works only when the implementation is also a LegacyDataStorage. Otherwise this cast, or
     * tClass.cast on a mismatched type, throws ClassCastException.
     */
    default <T> T getAs(Object config, Class<T> tClass) {
        return tClass.cast(((LegacyDataStorage) this).asConfig(config));
    }

    List<?> filterValues(Object config, String key, List<?> equals);

    /**
     * Unsupported by default; an implementation that allows deletion must override it.
     */
    default void deleteKey(Object config, String assignments) {
        throw new UnsupportedOperationException();
    }

    void saveTo(Object config, File file);
}
