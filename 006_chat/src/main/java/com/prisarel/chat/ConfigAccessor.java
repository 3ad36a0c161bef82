/*
 * Typed reads over a key-value store whose implementer supplies only hasValue and readRaw. Every
 * getter goes through getValue, which rejects a null key and returns null when hasValue is false;
 * the OrDefault variants pass through getRawOrDefault, which substitutes a non-null default.
 * Numeric and boolean getters take the exact boxed type directly and otherwise parse the value's
 * toString, so stored text such as "42" reads as 42.
 */
package com.prisarel.chat;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface ConfigAccessor<K> {

    /**
     * Parsing yields true only for "true" in any letter case, so a stored "yes" returns false
     * rather than def.
     */
    default boolean getBooleanOrDefault(K key, boolean def) {
        Object value = this.getRawOrDefault(key, def);
        if (!(value instanceof Boolean)) {
            return Boolean.parseBoolean(value.toString());
        } else {
            return (Boolean)value;
        }
    }

    @Nonnull
    default String getStringOrDefault(K key, String def) {
        Object value = this.getRawOrDefault(key, def);
        return value.toString();
    }

    @Nonnull
    default List<?> getListOrDefault(K key, List<?> def) {
        return this.getOrDefault(key, def);
    }

    @Nonnull
    default List<String> getStringListOrDefault(K key, List<String> def) {
        return this.getOrDefault(key, def);
    }

    @Nullable
    default List<?> getList(K key) {
        return this.getObject(key);
    }

    @Nonnull
    default List<Integer> getIntegerListOrDefault(K key, List<Integer> def) {
        return this.getOrDefault(key, def);
    }

    @Nullable
    default List<Integer> getIntegerList(K key) {
        return this.getObject(key);
    }

    @Nullable
    default List<String> getStringList(K key) {
        return this.getObject(key);
    }

    /**
     * Returns null, not an empty string, when the key is absent.
     */
    default String getString(K key) {
        Object value = this.getValue(key);
        return value != null ? value.toString() : null;
    }

    /**
     * Absent keys and unparsable text both give false; this never throws for a non-null key.
     */
    default boolean getBooleanSafe(K key) {
        Object value = this.getValue(key);
        if (value instanceof Boolean) {
            return (Boolean)value;
        } else {
            return value != null && Boolean.parseBoolean(value.toString());
        }
    }

    default double getDoubleOrDefault(K key, double def) {
        Object value = this.getRawOrDefault(key, def);
        if (!(value instanceof Double)) {
            return Double.parseDouble(value.toString());
        } else {
            return (Double)value;
        }
    }

    /**
     * An absent key gives 0.0; present text that is not a number throws NumberFormatException.
     */
    default double getDouble(K key) {
        Object value = this.getValue(key);
        if (value instanceof Double) {
            return (Double)value;
        } else {
            return value != null ? Double.parseDouble(value.toString()) : 0.0D;
        }
    }

    /**
     * A stored value of another numeric type is parsed from its text: Long 5 gives 5, but Double
     * 1.5 becomes "1.5" and throws NumberFormatException, as do values outside int range.
     */
    default int getIntOrDefault(K key, int def) {
        Object value = this.getRawOrDefault(key, def);
        if (!(value instanceof Integer)) {
            return Integer.parseInt(value.toString());
        } else {
            return (Integer)value;
        }
    }

    default int getInt(K key) {
        Object value = this.getValue(key);
        if (value instanceof Integer) {
            return (Integer)value;
        } else {
            return value != null ? Integer.parseInt(value.toString()) : 0;
        }
    }

    default long getLongOrDefault(K key, long def) {
        Object value = this.getRawOrDefault(key, def);
        if (!(value instanceof Long)) {
            return Long.parseLong(value.toString());
        } else {
            return (Long)value;
        }
    }

    default long getLong(K key) {
        Object value = this.getValue(key);
        if (value instanceof Long) {
            return (Long)value;
        } else {
            return value != null ? Long.parseLong(value.toString()) : 0L;
        }
    }

    default short getShortOrDefault(K key, short def) {
        Object value = this.getRawOrDefault(key, def);
        if (!(value instanceof Short)) {
            return Short.parseShort(value.toString());
        } else {
            return (Short)value;
        }
    }

    default short getShort(K key) {
        Object value = this.getValue(key);
        if (value instanceof Short) {
            return (Short)value;
        } else {
            return value != null ? Short.parseShort(value.toString()) : 0;
        }
    }

    /**
     * Unchecked cast: a mismatched T fails only where the caller uses the result, and list element
     * types are never verified, so the list getters can hand back lists of any element type.
     */
    @Nullable
    default <T> T getObject(K key) {
        return (T) this.getValue(key);
    }

    @Nullable
    default Object getValue(K key) {
        // Checked before hasValue so implementations never see a null key.
        if (key == null) {
            throw new IllegalArgumentException(NullKeyStrings.decode("", (byte)28, 67));
        } else {
            return this.hasValue(key) ? this.readRaw(key) : null;
        }
    }

    @Nullable
    Object readRaw(K key);

    /**
     * Throws IllegalStateException with the key in the message when absent, so callers never
     * receive null.
     */
    @Nonnull
    default <T> T getRequired(K key) {
        Object value = this.getValue(key);
        if (value == null) {
            throw new IllegalStateException(RequiredValueStrings.decode("", (byte)48, 69) + key + RequiredSuffixStrings.decode("", (byte)48, 65));
        } else {
            return (T) value;
        }
    }

    @Nonnull
    default Object getRawOrDefault(K key, Object def) {
        // A null default is refused up front, which keeps the OrDefault getters from dereferencing
        // null when the key is absent.
        if (def == null) {
            throw new IllegalArgumentException(NullDefaultStrings.decode("", (byte)31, 65));
        } else {
            Object value = this.getValue(key);
            return value != null ? value : def;
        }
    }

    @Nonnull
    default <T> T getOrDefault(K key, T def) {
        return (T) this.getRawOrDefault(key, def);
    }

    boolean hasValue(K key);
}
