/*
 * Gives typed reads of values keyed by ConfigEntry. Each getter funnels into resolveValue, which
 * asks StringCipher.lookup, falls back to getDefault, and casts to whatever type the caller
 * expects. The no-argument variants read the implementor's own getKey. String and string-list
 * variants run values through TextFormatter.formatTemplate with replacement arguments, and copy
 * variants wrap the result in a new ArrayList.
 */
package com.prisarel.chat;

import java.util.List;

public interface TypedValues {
    Object getDefault();

    /**
     * The default ignores source and returns value unchanged.
     */
    default Object adapt(TypedValues source, Object value) {
        return value;
    }

    /**
     * The cast is unchecked, so a wrong stored type fails at the caller's use, not here.
     */
    default <T> T resolveValue(ConfigEntry key) {
        Object value = StringCipher.lookup(this, key);
        if (value == null) {
            // fall back to the default value; without one the key cannot be resolved
            value = getDefault();
            // getDefault takes no key, so one fallback value serves every key; only when both it
            // and the lookup are null is the key rejected.
            if (value == null) throw new IllegalArgumentException(StringDecoder16.decrypt("\u045c\u047e\u0480\u047c\u0491\u0489\u0492\u043f\u0496\u0482\u048e\u0498\u0489\u0445\u0489\u0488\u0496\u0497\u0499\u049f\u044c\u048f\u0493\u044f\u049e\u04a6\u049e\u049f\u0455", (byte) 33, 67));
        }
        return (T) value;
    }

    default String formatString(ConfigEntry key, Object... replacements) {
        return TextFormatter.formatTemplate((String) resolveValue(key), replacements);
    }

    default List<?> getList(ConfigEntry key) {
        return resolveValue(key);
    }

    default List<?> getValueList() {
        return getList(getKey());
    }

    default List<String> formatList(ConfigEntry key, Object... replacements) {
        // If any element is not a String, toArray into String[] throws ArrayStoreException once
        // replacements are given.
        List<String> values = (List<String>) resolveValue(key);
        // Null or empty replacements return the resolved list itself.
        if (replacements != null && replacements.length > 0) {
            String[] array = values.toArray(new String[0]);
            boolean changed = false;

            for (int i = 0; i < array.length; i++) {
                String value = array[i];
                String formattedValue = TextFormatter.formatTemplate(value, replacements);
                // changed ends true if any element's formatted text differs; when none differ, the
                // original list is returned instead of a new one.
                if (!changed && !value.equals(formattedValue)) {
                    changed = true;
                }
                array[i] = formattedValue;
            }

            if (changed) {
                return Lists.of(array);
            }
        }

        return values;
    }

    default List<?> copyList(ConfigEntry key) {
        // The ArrayList copy lets callers add or remove entries without altering the resolved
        // list.
        return new java.util.ArrayList<>(getList(key));
    }

    default List<?> getListCopy() {
        return copyList(getKey());
    }

    default List<String> getFormattedKeyList(Object... replacements) {
        return formatList(getKey(), replacements);
    }

    default List<String> formatListCopy(ConfigEntry key, Object... replacements) {
        return new java.util.ArrayList<>(formatList(key, replacements));
    }

    /**
     * The result unboxes as Double, so a stored Integer throws ClassCastException rather than
     * widening.
     */
    default double getDoubleValue(ConfigEntry key) {
        return resolveValue(key);
    }

    default Object getObjectValue(ConfigEntry key) {
        return resolveValue(key);
    }

    default double getDouble() {
        return getDoubleValue(getKey());
    }

    default Object getObject() {
        return getObjectValue(getKey());
    }

    /**
     * Null cannot reach unboxing here, because resolveValue throws first.
     */
    default boolean getBoolean(ConfigEntry key) {
        return resolveValue(key);
    }

    default long getLong() {
        return getLongValue(getKey());
    }

    default short getShort() {
        return getShortValue(getKey());
    }

    default long getLongValue(ConfigEntry key) {
        return resolveValue(key);
    }

    default int getInt(ConfigEntry key) {
        return resolveValue(key);
    }

    default int getIntValue() {
        return getInt(getKey());
    }

    default short getShortValue(ConfigEntry key) {
        return resolveValue(key);
    }

    default <T> T getValue() {
        return resolveValue(getKey());
    }

    default String getFormattedValue(Object... replacements) {
        return formatString(getKey(), replacements);
    }

    ConfigEntry getKey();

    default boolean isEnabled() {
        return getBoolean(getKey());
    }

    /**
     * The element type is not checked; a non-Integer element fails only when it is read as an
     * Integer.
     */
    default List<Integer> getIntListValue(ConfigEntry key) {
        return resolveValue(key);
    }

    default List<Integer> getIntList() {
        return getIntListValue(getKey());
    }

    EncryptedStrings getSection();

    int getSize();

    default List<Integer> copyIntList(ConfigEntry key) {
        return new java.util.ArrayList<>(getIntListValue(key));
    }

    default List<Integer> getIntListCopy() {
        return copyIntList(getKey());
    }

    default List<String> getFormattedListCopy(Object... replacements) {
        return formatListCopy(getKey(), replacements);
    }
}
