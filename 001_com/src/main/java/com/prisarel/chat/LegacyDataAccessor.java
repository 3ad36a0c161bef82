package com.prisarel.chat;

import java.util.List;
import java.util.Set;

public interface LegacyDataAccessor {

    Object asConfig(Object object);

    boolean contains(Object config, String key);

    Set<String> keys(Object data, String key);

    default <T> T readAs(Object object, Class<T> type) {
        return type.cast(((ConfigAdapter) this).asConfig(object));
    }

    List<?> readList(Object config, String key, List<?> defaultValue);

}
