/*
 * Reads typed values from a keyed store that implementers expose through just containsKey and
 * getRawValue. Every default getter goes through getValue, which rejects null keys and returns
 * null for missing keys. The OrDefault variants add getOrDefault, which swaps in the caller's
 * fallback whenever that lookup yields null. Numeric and boolean getters return a stored value of
 * the matching boxed type directly and otherwise parse its toString form, while object and list
 * getters only cast.
 */
package com.prisarel.chat;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface KeyValueReader<K> {
    boolean containsKey(K key);

    @Nullable
    Object getRawValue(K key);

    default @Nullable
    Object getValue(K key) {
        // A null key is rejected here before containsKey or getRawValue can see it, so
        // implementations never receive one through the default getters.
        if (key == null) {
            throw new IllegalArgumentException(ErrorMessageDecoder.decode("\u00ea\u0105\u011a\u00c2\u0106\u0105\u0113\u0114\u0116\u011c\u00c9\u010c\u0110\u00cc\u011b\u0123\u011b\u011c\u00d2",
                    (byte) 16, 66));
        } else {
            // Checking containsKey first means a missing key yields null without calling
            // getRawValue; a key present with a null value also yields null, so callers cannot
            // tell the two apart.
            return this.containsKey(key) ? this.getRawValue(key) : null;
        }
    }

    default @Nonnull Object getOrDefault(K key, Object defaultValue) {
        // A null fallback is refused, which is what lets this method and every OrDefault getter
        // promise a non-null result.
        if (defaultValue == null) {
            throw new IllegalArgumentException(ChatStringsHelper.decode("\u00f7\u0119\u011b\u0117\u012c\u0124\u012d\u00da\u0131\u011d\u0129\u0133\u0124\u00e0\u0124\u0123\u0131\u0132\u0134\u013a\u00e7\u012a\u012e\u00ea\u0139\u0141\u0139\u013a\u00f0",
                    (byte) 26, 66));
        } else {
            Object value = this.getValue(key);
            return value != null ? value : defaultValue;
        }
    }

    default @Nullable <T> T getObject(K key) {
        // The cast is unchecked, so a value of the wrong type only fails with ClassCastException
        // where the caller assigns the result.
        return (T) this.getValue(key);
    }

    default @Nonnull <T> T getObjectOrDefault(K key, T defaultValue) {
        return (T) this.getOrDefault(key, defaultValue);
    }

    default @Nonnull <T> T getRequired(K key) {
        Object value = this.getValue(key);
        if (value == null) {
            // A missing key and a stored null both end here, and the message includes the key's
            // toString.
            throw new IllegalStateException(SoundStrings.decode("\u04cc\u04e7\u04fc\u04a4", (byte) 68, 68) + key
                    + PlayerStrings.decode("\u04a1\u04f0\u04f2\u04f8\u04a5\u04ec\u04f6\u04fd\u04f7\u04ee\u04ac",
                    (byte) 68, 68));
        } else {
            return (T) value;
        }
    }

    default int getInt(K key) {
        Object value = this.getValue(key);
        // A boxed Integer is returned as is; anything else is parsed from its text, so a stored
        // "42" gives 42, a stored Long 5 gives 5, and a stored Double 1.5 throws
        // NumberFormatException.
        if (value instanceof Integer) {
            return (Integer) value;
        } else {
            // A missing key gives 0 rather than an exception.
            return value != null ? Integer.parseInt(value.toString()) : 0;
        }
    }

    default int getIntOrDefault(K key, int defaultValue) {
        // The int fallback is boxed to Integer, so when the key is missing the fast path returns
        // it without parsing.
        Object value = this.getOrDefault(key, defaultValue);
        if (value instanceof Integer) {
            return (Integer) value;
        } else {
            return Integer.parseInt(value.toString());
        }
    }

    default String getString(K key) {
        Object value = this.getValue(key);
        return value != null ? value.toString() : null;
    }

    default @Nonnull String getStringOrDefault(K key, String defaultValue) {
        return this.getOrDefault(key, defaultValue).toString();
    }

    default short getShort(K key) {
        Object value = this.getValue(key);
        if (value instanceof Short) {
            return (Short) value;
        } else {
            return value != null ? Short.parseShort(value.toString()) : 0;
        }
    }

    default short getShortOrDefault(K key, short defaultValue) {
        Object value = this.getOrDefault(key, defaultValue);
        if (value instanceof Short) {
            return (Short) value;
        } else {
            return Short.parseShort(value.toString());
        }
    }

    default long getLong(K key) {
        Object value = this.getValue(key);
        if (value instanceof Long) {
            return (Long) value;
        } else {
            return value != null ? Long.parseLong(value.toString()) : 0L;
        }
    }

    default long getLongOrDefault(K key, long defaultValue) {
        Object value = this.getOrDefault(key, defaultValue);
        if (value instanceof Long) {
            return (Long) value;
        } else {
            return Long.parseLong(value.toString());
        }
    }

    default boolean getBoolean(K key) {
        Object value = this.getValue(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else {
            // Non-Boolean values count as true only when their text equals "true" ignoring case,
            // so 1 or "yes" give false.
            return value != null && Boolean.parseBoolean(value.toString());
        }
    }

    default boolean getBooleanOrDefault(K key, boolean defaultValue) {
        Object value = this.getOrDefault(key, defaultValue);
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else {
            return Boolean.parseBoolean(value.toString());
        }
    }

    default @Nullable List<Integer> getIntegerList(K key) {
        // Element types are not checked; a list holding other types is returned as is and fails
        // only when an element is read as Integer.
        return this.getObject(key);
    }

    default @Nonnull List<Integer> getIntegerListOrDefault(K key, List<Integer> defaultValue) {
        return this.getObjectOrDefault(key, defaultValue);
    }

    default @Nullable List<String> getStringList(K key) {
        return this.getObject(key);
    }

    default @Nonnull List<String> getStringListOrDefault(K key, List<String> defaultValue) {
        return this.getObjectOrDefault(key, defaultValue);
    }

    default @Nullable List<?> getList(K key) {
        return this.getObject(key);
    }

    default @Nonnull List<?> getListOrDefault(K key, List<?> defaultValue) {
        return this.getObjectOrDefault(key, defaultValue);
    }

    default double getDouble(K key) {
        Object value = this.getValue(key);
        if (value instanceof Double) {
            return (Double) value;
        } else {
            return value != null ? Double.parseDouble(value.toString()) : 0.0D;
        }
    }

    default double getDoubleOrDefault(K key, double defaultValue) {
        Object value = this.getOrDefault(key, defaultValue);
        if (value instanceof Double) {
            return (Double) value;
        } else {
            return Double.parseDouble(value.toString());
        }
    }
}
