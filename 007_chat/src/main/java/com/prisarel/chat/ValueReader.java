/*
 * Gives typed reads over a key-value source: implementers supply hasValue and getRaw, and the
 * default methods go through find, which rejects a null key and returns null for a missing one.
 * Number and boolean getters accept the boxed type or else parse the value's toString; without a
 * default they return 0 or false when the key is absent, while the forms with a default use
 * getOrDefault, which rejects a null default. List and generic getters cast without checking, so a
 * wrong element type only shows up later, in the caller.
 */
package com.prisarel.chat;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface ValueReader<K> {

    /**
     * find calls getRaw only when this returns true, so a key mapped to null and a missing key
     * both read as null.
     */
    boolean hasValue(K key);

    @Nullable
    default Object find(K key) {
        if (key == null) throw new IllegalArgumentException(ArgumentDecoder.unmask("", (byte)55, 68));
        return hasValue(key) ? getRaw(key) : null;
    }


    @Nonnull
    default String getString(K key, String defaultValue) {
        return getOrDefault(key, defaultValue).toString();
    }


    default boolean getBoolean(K key) {
        Object object = find(key);
        if (object instanceof Boolean) return (Boolean) object;
        // Strings parse without regard to case, so "TRUE" gives true, any other text gives false,
        // and an absent key gives false.
        return object != null && Boolean.parseBoolean(object.toString());
    }


    default int getInt(K key) {
        Object object = find(key);
        if (object instanceof Integer) return (Integer) object;
        // A value whose text is not an integer throws NumberFormatException: a Long 3 gives "3"
        // and parses, but a Double 5.0 gives "5.0" and throws.
        if (object != null) return Integer.parseInt(object.toString());
        return 0;
    }

    default boolean getBoolean(K key, boolean defaultValue) {
        // The default is boxed to Boolean, so an absent key returns it through the instanceof
        // branch without parsing.
        Object object = getOrDefault(key, defaultValue);
        if (object instanceof Boolean) return (Boolean) object;
        return Boolean.parseBoolean(object.toString());
    }

    default int getInt(K key, int defaultValue) {
        Object object = getOrDefault(key, defaultValue);
        if (object instanceof Integer) return (Integer) object;
        // A stored Long 10000000000 is out of int range and throws NumberFormatException.
        return Integer.parseInt(object.toString());
    }

    default short getShort(K key, short defaultValue) {
        Object object = getOrDefault(key, defaultValue);
        if (object instanceof Short) return (Short) object;
        // Values outside −32768 to 32767, such as an Integer 70000, throw NumberFormatException.
        return Short.parseShort(object.toString());
    }

    default long getLong(K key, long defaultValue) {
        Object object = getOrDefault(key, defaultValue);
        if (object instanceof Long) return (Long) object;
        return Long.parseLong(object.toString());
    }

    default long getLong(K key) {
        Object object = find(key);
        if (object instanceof Long) return (Long) object;
        if (object != null) return Long.parseLong(object.toString());
        return 0;
    }

    default short getShort(K key) {
        Object object = find(key);
        if (object instanceof Short) return (Short) object;
        if (object != null) return Short.parseShort(object.toString());
        return 0;
    }

    default double getDouble(K key, double defaultValue) {
        Object object = getOrDefault(key, defaultValue);
        if (object instanceof Double) return (Double) object;
        return Double.parseDouble(object.toString());
    }

    default double getDouble(K key) {
        Object object = find(key);
        if (object instanceof Double) return (Double) object;
        if (object != null) return Double.parseDouble(object.toString());
        return 0d;
    }


    @Nullable
    default List<String> getStringList(K key) {
        // The cast is unchecked, so list elements are not checked for being Strings.
        return getTyped(key);
    }


    @Nullable
    default List<Integer> getIntegerList(K key) {
        return getTyped(key);
    }


    @Nullable
    default List<?> getList(K key) {
        return getTyped(key);
    }

    @Nonnull
    default <T> T getRequired(K key) {
        Object value = find(key);
        // The message puts the key between two fixed pieces of text.
        if (value == null) throw new IllegalStateException(PhraseDecoder.restore("", (byte)79, 70) + key + SuffixDecoder.unscramble("", (byte)79, 67));
        return (T) value;
    }

    @Nullable
    Object getRaw(K key);

    @Nullable
    default <T> T getTyped(K key) {
        return (T) find(key);
    }


    @Nonnull
    default <T> T getTypedOrDefault(K key, T defaultValue) {
        // The cast to Object binds this call to the Object overload of getOrDefault, so the List
        // overload, which delegates here, cannot recurse.
        return (T) getOrDefault(key, (Object) defaultValue);
    }


    @Nonnull
    default Object getOrDefault(K key, Object defaultValue) {
        // A null default is rejected even when the key is present.
        if (defaultValue == null) {
            throw new IllegalArgumentException(ErrorDecoder.reveal("", (byte)123, 69));
        }

        Object object = find(key);
        return object != null ? object : defaultValue;
    }


    default String getStringOrNull(K key) {
        Object object = find(key);
        return object != null ? object.toString() : null;
    }


    @Nonnull
    default List<?> getOrDefault(K key, List<?> defaultValue) {
        // Delegates to getTypedOrDefault, so a null default throws IllegalArgumentException here
        // too.
        return getTypedOrDefault(key, defaultValue);
    }


    @Nonnull
    default List<String> getStringList(K key, List<String> defaultValue) {
        return getTypedOrDefault(key, defaultValue);
    }

    @Nonnull
    default List<Integer> getIntegerList(K key, List<Integer> defaultValue) {
        return getTypedOrDefault(key, defaultValue);
    }
}
