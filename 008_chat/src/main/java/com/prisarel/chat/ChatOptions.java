/*
 * Resolves the value behind a ChatMessage key and hands it back cast, copied or formatted. Every
 * lookup goes through resolve, which asks EntryStore first and only then loadValue, throwing
 * IllegalArgumentException when both give null. The typed getters cast that result. Each
 * single-key variant passes getKey() to its keyed counterpart. formatListOf runs MessageFormatter
 * over each string of a resolved list.
 */
package com.prisarel.chat;

import java.util.ArrayList;
import java.util.List;

public interface ChatOptions {

    int getCount();

    WordList getSource();

    Object loadValue();

    // Looks up the value for the key, falling back to loadValue()
    default <T> T resolve(ChatMessage key) {
        // A non-null stored value always wins, so loadValue is reached only when EntryStore.lookup
        // returns null for this instance and key.
        Object value = EntryStore.lookup(this, key);
        if (value == null) {
            value = loadValue();
            if (value == null) {
                throw new IllegalArgumentException(StringDecryptorB.decrypt("\u011b\u013d\u013f\u013b\u0150\u0148\u0151\u00fe\u0155\u0141\u014d\u0157\u0148\u0104\u0148\u0147\u0155\u0156\u0158\u015e\u010b\u014e\u0152\u010e\u015d\u0165\u015d\u015e\u0114", (byte) 44, 66));
            }
        }
        // The cast is unchecked, so a type mismatch shows up as a ClassCastException at the
        // caller's assignment, not here.
        return (T) value;
    }

    default double getDouble(ChatMessage key) {
        // These casts unbox without converting, so a stored Integer 5 makes getDouble throw
        // ClassCastException rather than return 5.0.
        return (Double) resolve(key);
    }

    default long getLong(ChatMessage key) {
        return (Long) resolve(key);
    }

    default short getShort(ChatMessage key) {
        return (Short) resolve(key);
    }

    default int getInt(ChatMessage key) {
        return (Integer) resolve(key);
    }

    default boolean getBoolean(ChatMessage key) {
        return (Boolean) resolve(key);
    }

    default Object getRawObject(ChatMessage key) {
        return resolve(key);
    }

    default List<?> getRawList(ChatMessage key) {
        return (List) resolve(key);
    }

    default List<?> getListCopy(ChatMessage key) {
        // The copy lets callers change the list without touching the resolved one.
        return new ArrayList<>(getRawList(key));
    }

    default List<Integer> castIntList(ChatMessage key) {
        // Elements are not checked, so a non-Integer element fails only when it is read as an
        // Integer.
        return (List) resolve(key);
    }

    default List<Integer> copyIntList(ChatMessage key) {
        return new ArrayList<>(castIntList(key));
    }

    default List<String> getFormattedList(ChatMessage key, Object... args) {
        return new ArrayList<>(formatListOf(key, args));
    }

    default String format(ChatMessage key, Object... args) {
        return MessageFormatter.format(resolve(key), args);
    }

    // Value methods (for single-key instances)

    ChatMessage getKey();

    /**
     * Each single-key method delegates with getKey(), so that key must name a stored or loadable
     * value.
     */
    default <T> T resolveValue() {
        return resolve(getKey());
    }

    default double getDoubleValue() {
        return getDouble(getKey());
    }

    default long getLongValue() {
        return getLong(getKey());
    }

    default short getShortValue() {
        return getShort(getKey());
    }

    default int getIntValue() {
        return getInt(getKey());
    }

    default boolean isEnabled() {
        return getBoolean(getKey());
    }

    default Object getObject() {
        return getRawObject(getKey());
    }

    default List<?> getRawListValue() {
        return getRawList(getKey());
    }

    default List<?> getListCopyValue() {
        return getListCopy(getKey());
    }

    default List<Integer> getIntList() {
        return castIntList(getKey());
    }

    default List<Integer> getIntegerList() {
        return copyIntList(getKey());
    }

    default List<String> getFormattedListValue(Object... args) {
        return getFormattedList(getKey(), args);
    }

    default List<String> formatList(Object... args) {
        return formatListOf(getKey(), args);
    }

    default String formatValue(Object... args) {
        return format(getKey(), args);
    }

    // Returns the given value unchanged by default
    default Object passThrough(ChatOptions instance, Object elementsRef) {
        return elementsRef;
    }

    default List<String> formatListOf(ChatMessage key, Object... args) {
        List<?> list = (List) resolve(key);
        // With null or no args the resolved list comes back as is, unformatted.
        if (args != null && args.length > 0) {
            // The String[] array makes toArray throw ArrayStoreException if any element is not a
            // String.
            String[] parts = (String[]) list.toArray(new String[0]);
            boolean changed = false;

            for (int i = 0; i < parts.length; i++) {
                String part = parts[i];
                String formatted = MessageFormatter.format(part, args);

                if (!changed && !part.equals(formatted)) {
                    changed = true;
                }
                parts[i] = formatted;
            }

            // When no element changed, for example ["a","b"] with no placeholders, the resolved
            // list itself is returned instead of a new wrapper.
            if (changed) {
                return WrappedList.of(parts);
            }
        }
        return (List) list;
    }
}
