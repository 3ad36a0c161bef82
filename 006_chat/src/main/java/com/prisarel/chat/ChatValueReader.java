/*
 * Gives typed read access to values keyed by MessageEntry. Every read, formatted or copied value
 * goes through resolveValue, which takes the looked-up value or, when that is null,
 * resolveFallback(), and hands it back with an unchecked cast to whatever type the caller expects.
 * The no-argument getters repeat the keyed reads against getKey(). The copy variants wrap results
 * in a fresh ArrayList, and the format variants pass strings through TextFormatter.format2.
 */
package com.prisarel.chat;

import java.util.ArrayList;
import java.util.List;

public interface ChatValueReader {

    StringBundle getSource();

    Object resolveFallback();

    MessageEntry getKey();

    int getCount();

    // Looks the entry up first and falls back to resolveFallback(); fails if both are null.
    default <T> T resolveValue(MessageEntry entry) {
        Object value = DebugSettings.get(this, entry);
        if (value == null) {
            value = resolveFallback();
            if (value == null) {
                throw new IllegalArgumentException(StringDecoder19Helper6.decode("\u04ef\u0511\u0513\u050f\u0524\u051c\u0525\u04d2\u0529\u0515\u0521\u052b\u051c\u04d8\u051c\u051b\u0529\u052a\u052c\u0532\u04df\u0522\u0526\u04e2\u0531\u0539\u0531\u0532\u04e8", (byte) 82, 68));
            }
        }
        // The cast is unchecked, so a stored value of the wrong type fails with ClassCastException
        // at the caller's assignment or unboxing, not here.
        return (T) value;
    }

    default boolean isEnabled() {
        return readBoolean(getKey());
    }

    default <T> T getValueAs() {
        return resolveValue(getKey());
    }

    default String formatString(MessageEntry entry, Object... values) {
        // The resolved value must be a String, or the cast throws ClassCastException.
        return TextFormatter.format2((String) resolveValue(entry), values);
    }

    default String getDefaultFormattedString(Object... values) {
        return formatString(getKey(), values);
    }

    default List<?> getList() {
        return readList(getKey());
    }

    default List<Integer> getIntList() {
        return readIntList(getKey());
    }

    default int getIntValue() {
        return readInt(getKey());
    }

    default double getDoubleValue() {
        return readDouble(getKey());
    }

    /**
     * The default returns the value unchanged.
     */
    default Object adjust(ChatValueReader chatValueReader, Object value) {
        return value;
    }

    default Object getObject() {
        return readObject(getKey());
    }

    default long getLongValue() {
        return readLong(getKey());
    }

    default List<?> getListCopy() {
        return copyList(getKey());
    }

    default List<String> copyFormattedStrings(MessageEntry entry, Object... values) {
        // The resolved or formatted list is copied into a new ArrayList, so changing the result
        // never touches the stored list.
        return new ArrayList<>(formatStrings(entry, values));
    }

    default short getShortValue() {
        return readShort(getKey());
    }

    default List<Integer> getIntListCopy() {
        return copyIntList(getKey());
    }

    default List<String> getFormattedStringsCopy(Object... values) {
        return copyFormattedStrings(getKey(), values);
    }

    default List<String> getFormattedStrings(Object... values) {
        return formatStrings(getKey(), values);
    }

    default List<?> copyList(MessageEntry entry) {
        return new ArrayList<>(readList(entry));
    }

    default boolean readBoolean(MessageEntry entry) {
        // T is inferred as Boolean and unboxed; null cannot reach this point because resolveValue
        // throws instead.
        return resolveValue(entry);
    }

    default double readDouble(MessageEntry entry) {
        return resolveValue(entry);
    }

    default List<String> formatStrings(MessageEntry entry, Object... values) {
        List<String> strings = resolveValue(entry);
        // When values is null or empty, no formatting is done and the resolved list is returned as
        // it is.
        if (values != null && values.length > 0) {
            boolean changed = false;
            // Formatting works on an array copy, so the resolved list is never modified.
            String[] array = strings.toArray(new String[0]);
            for (int i = 0; i < array.length; i++) {
                String string = array[i];
                String formatted = TextFormatter.format2(string, values);
                if (!changed && !string.equals(formatted)) {
                    changed = true;
                }
                array[i] = formatted;
            }
            // A new list is built only if at least one string changed; if format2 returned every
            // string equal to its input, the original list object is returned.
            return changed ? ImmutableList.of(array) : strings;
        }
        return strings;
    }

    default List<?> readList(MessageEntry entry) {
        return resolveValue(entry);
    }

    default short readShort(MessageEntry entry) {
        // Unboxing needs the exact boxed type: a stored Integer read here as Short throws
        // ClassCastException.
        return resolveValue(entry);
    }

    default int readInt(MessageEntry entry) {
        return resolveValue(entry);
    }

    default long readLong(MessageEntry entry) {
        return resolveValue(entry);
    }

    default List<Integer> copyIntList(MessageEntry entry) {
        // The copy lets callers mutate the result without affecting the stored list.
        return new ArrayList<>(readIntList(entry));
    }

    default List<Integer> readIntList(MessageEntry entry) {
        return resolveValue(entry);
    }

    default Object readObject(MessageEntry entry) {
        return resolveValue(entry);
    }
}
