/*
 * Builds typed configuration reads on two primitives, contains and lookup, which implementations
 * supply. Every getter goes through get3, which rejects a null key and returns null for an absent
 * key. The overloads that take a default go through valueOr, which substitutes that default. A
 * value already of the requested wrapper type is returned as is, and any other value is converted
 * by parsing its toString form, so a stored String "42" reads as int 42.
 */
package com.prisarel.chat;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface DataReader<K> {

    @Nonnull
    default List<?> getList(K key, List<?> defaultValue) {
        return getOrDefault(key, defaultValue);
    }

    @Nonnull
    default String getString(K key, String defaultValue) {
        return valueOr(key, defaultValue).toString();
    }

    boolean contains(K key);

    @Nullable
    Object lookup(K key);

    @Nonnull
    default Object valueOr(K key, Object defaultValue) {
        // A null default is rejected up front, which lets the @Nonnull getters built on this
        // always return a non-null value.
        if (defaultValue == null) {
            throw new IllegalArgumentException(StringDecoderHelper3.decode("\u0429\u044b\u044d\u0449\u045e\u0456\u045f\u040c\u0463\u044f\u045b\u0465\u0456\u0412\u0456\u0455\u0463\u0464\u0466\u046c\u0419\u045c\u0460\u041c\u046b\u0473\u046b\u046c\u0422",
                    (byte) 16, 67));
        }
        Object fallback = get3(key);
        return fallback != null ? fallback : defaultValue;
    }

    @Nullable
    default List<?> getList(K key) {
        // The cast is unchecked: a stored value that is not a List throws ClassCastException here,
        // and an absent key returns null.
        return (List<?>) getValue(key);
    }

    default short getShort(K key) {
        Object value = get3(key);
        if (value instanceof Short) {
            return (Short) value;
        } else return value != null ? Short.parseShort(value.toString()) : 0;
    }

    default boolean getBoolean(K key) {
        Object value = get3(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else return value != null && Boolean.parseBoolean(value.toString());
    }

    default short getShort(K key, short defaultValue) {
        // The short default is boxed to Short, so for an absent key the first branch returns it
        // unchanged.
        Object value = valueOr(key, defaultValue);
        if (value instanceof Short) {
            return (short) value;
        } else return Short.parseShort(value.toString());
    }

    default int getInt(K key, int defaultValue) {
        Object value = valueOr(key, defaultValue);
        if (value instanceof Integer) {
            return (Integer) value;
        } else return Integer.parseInt(value.toString());
    }

    @Nullable
    default Object get3(K key) {
        if (key == null) {
            throw new IllegalArgumentException(TextDecoderHelper3.decode("\u0514\u052f\u0544\u04ec\u0530\u052f\u053d\u053e\u0540\u0546\u04f3\u0536\u053a\u04f6\u0545\u054d\u0545\u0546\u04fc",
                    (byte) 13, 70));
        }
        // contains is checked first, so lookup is only called for keys that are present.
        return contains(key) ? lookup(key) : null;
    }

    @Nullable
    default List<Integer> getIntegerList(K key) {
        return (List<Integer>) getValue(key);
    }

    @Nonnull
    default <T> T getOrDefault(K key, T defaultValue) {
        return (T) valueOr(key, (Object) defaultValue);
    }

    @Nonnull
    default List<Integer> getIntegerList(K key, List<Integer> defaultValue) {
        return getOrDefault(key, defaultValue);
    }

    @Nullable
    default List<String> getStringList(K key) {
        return (List<String>) getValue(key);
    }

    default String getString(K key) {
        Object value = get3(key);
        return value != null ? value.toString() : null;
    }

    @Nonnull
    default <T> T getRequired(K key) {
        Object value = get3(key);
        if (value == null) {
            // A key that is absent or maps to null fails hard here, and the key's string form goes
            // into the message.
            throw new IllegalStateException(MessageDecoderHelper3.decode("\u0512\u052d\u0542\u04ea", (byte) 11, 69) + key
                    + LabelDecoder.decode("\u04e7\u0536\u0538\u053e\u04eb\u0532\u053c\u0543\u053d\u0534\u04f2", (byte) 11, 70));
        }
        return (T) value;
    }

    default double getDouble(K key, double defaultValue) {
        Object value = valueOr(key, defaultValue);
        // Conversion through toString lets a stored Integer 3 read as 3.0.
        if (value instanceof Double) {
            return (Double) value;
        } else return Double.parseDouble(value.toString());
    }

    default double getDouble(K key) {
        Object value = get3(key);
        if (value instanceof Double) {
            return (Double) value;
        } else return value != null ? Double.parseDouble(value.toString()) : 0;
    }

    default int getInt(K key) {
        Object value = get3(key);
        if (value instanceof Integer) {
            return (Integer) value;
        } else return value != null ? Integer.parseInt(value.toString()) : 0;
    }

    default long getLong(K key) {
        Object value = get3(key);
        if (value instanceof Long) {
            return (Long) value;
        } else return value != null ? Long.parseLong(value.toString()) : 0;
    }

    default boolean getBoolean(K key, boolean defaultValue) {
        Object value = valueOr(key, defaultValue);
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else return Boolean.parseBoolean(value.toString());
    }

    @Nullable
    default <T> T getValue(K key) {
        return (T) get3(key);
    }

    @Nonnull
    default List<String> getStringList(K key, List<String> defaultValue) {
        return getOrDefault(key, defaultValue);
    }

    default long getLong(K key, long defaultValue) {
        Object value = valueOr(key, defaultValue);
        if (value instanceof Long) {
            return (Long) value;
        } else return Long.parseLong(value.toString());
    }

}
