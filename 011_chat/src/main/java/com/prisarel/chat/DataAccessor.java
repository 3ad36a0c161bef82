package com.prisarel.chat;

import java.util.ArrayList;
import java.util.List;

public interface DataAccessor {

    /**
     * Gets the chat entry identifying this accessor's primary value.
     *
     * @return the ChatEntry associated with this accessor
     */
    ChatEntry getKey();

    /**
     * Gets the boolean value of this accessor's key
     */
    default boolean hasValue() {
        return getBoolean(getKey());
    }

    /**
     * Gets a copy of the integer list of this accessor's key
     */
    default List<Integer> getIntegerList() {
        return getIntegerListOf(getKey());
    }

    /**
     * Get the list of the backingEntry as {@link String} list. Formats messages if possible.
     *
     * @param backingEntry the source
     * @return a {@link List<String>}
     */
    default List<String> getStringList(ChatEntry backingEntry, Object... replacements) {
        return new ArrayList<>(formatList(backingEntry, replacements));
    }

    /**
     * Gets the raw value corresponding to this accessor's key.
     *
     * @param <T> the expected value type
     * @return the typed value
     * @throws IllegalArgumentException if no value exists
     */
    default <T> T getValue() {
        return getValueOf(getKey());
    }

    /**
     * Retrieves the raw underlying value.
     *
     * @return the internal value object
     */
    Object getRaw();

    /**
     * Get the boolean
     */
    default boolean getBoolean(ChatEntry backingEntry) {
        return (boolean) getValueOf(backingEntry);
    }

    /**
     * Get the list
     */
    default List<?> getList() {
        return getListOf(getKey());
    }

    default List<?> getListOf(ChatEntry backingEntry) {
        return (List<?>) getValueOf(backingEntry);
    }

    /**
     * Get the list of the backingEntry as {@link Integer} list
     *
     * @param backingEntry the source
     * @return a {@link List<Integer>}
     */
    default List<Integer> getIntegerListOf(ChatEntry backingEntry) {
        return new ArrayList<>(getIntegerListOfKey(backingEntry));
    }

    default String format(ChatEntry entry, Object... replacements) {
        return TextFormatUtil.formatTemplate(getValueOf(entry), replacements);
    }

    /**
     * Formats the value.
     */
    default String formatValue(Object... replacements) {
        return format(getKey(), replacements);
    }

    /**
     * Get the object
     */
    default Object getObject() {
        return getObjectOf(getKey());
    }

    /**
     * Get the int
     */
    default int getIntOf(ChatEntry backingEntry) {
        return (int) getValueOf(backingEntry);
    }

    /**
     * Get the list of the backingEntry as {@link String} list. Formats if possible. If no format is possible,
     * the string list itself gets returned.
     *
     * @param backingEntry the source
     * @return a {@link List<String>}
     */
    default List<String> formatList(ChatEntry backingEntry, Object... replacements) {
        List<String> origin = getValueOf(backingEntry);
        if (replacements != null && replacements.length > 0) {
            String[] list = origin.toArray(new String[0]);
            boolean formatted = false;
            for (int i = 0; i < list.length; i++) {
                String current = list[i];
                String result = TextFormatUtil.formatTemplate(current, replacements);
                if (!formatted && !current.equals(result)) {
                    formatted = true;
                }

                list[i] = result;
            }

            if (formatted) {
                return ListCopies.ofArray(list);
            }
        }
        return origin;
    }

    /**
     * Get the object
     */
    default Object getObjectOf(ChatEntry backingEntry) {
        return getValueOf(backingEntry);
    }

    /**
     * Get the short
     */
    default short getShortOf(ChatEntry backingEntry) {
        return (short) getValueOf(backingEntry);
    }

    /**
     * Get the int
     */
    default int getInt() {
        return getIntOf(getKey());
    }

    default long getLong() {
        return getLongOf(getKey());
    }

    /**
     * Get the double
     */
    default double getDoubleOf(ChatEntry backingEntry) {
        return (double) getValueOf(backingEntry);
    }

    default List<String> getStringList(Object... replacements) {
        return getStringList(getKey(), replacements);
    }

    default short getShort() {
        return getShortOf(getKey());
    }

    /**
     * Formats all the values from the backing entry
     */
    default List<String> formatAllList(Object... replacements) {
        return formatList(getKey(), replacements);
    }

    int getSize();

    default Object convert(DataAccessor backingEntry, Object value) {
        return value;
    }

    /**
     * Gets the value by property key
     *
     * @param key the property key
     * @return the object from key
     */
    default <T> T getValueOf(ChatEntry key) {
        Object data = EncryptedStringRegistry.getValue(this, key);
        if (data == null) {
            data = getRaw();
            if (data == null) {
                throw new IllegalArgumentException(MessageDecoderHelper.reveal("", (byte) 46, 70));
            }
        }
        return (T) data;
    }

    default double getDouble() {
        return getDoubleOf(getKey());
    }

    CommandArgs getRawType();

    default List<?> getNewListOf(ChatEntry backingEntry) {
        return new ArrayList<>(getListOf(backingEntry));
    }

    /**
     * Get the long
     */
    default long getLongOf(ChatEntry backingEntry) {
        return (long) getValueOf(backingEntry);
    }

    /**
     * Get a copy of the list of this accessor's key
     */
    default List<?> getListAll() {
        return getNewListOf(getKey());
    }

    default List<Integer> getIntegerListAll() {
        return getIntegerListOfKey(getKey());
    }

    default List<Integer> getIntegerListOfKey(ChatEntry backingEntry) {
        return (List<Integer>) getValueOf(backingEntry);
    }
}
