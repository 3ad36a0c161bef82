/*
 * Reads one configured value, looked up through StatusUpdater.lookup with this accessor and
 * getPath(), and falls back to getDefault() when the lookup gives null. Each no-argument accessor
 * delegates to its path-taking overload, and those overloads all pass through getValue(path). The
 * list accessors differ in ownership. getRawList and getIntList return the stored object itself,
 * while getList, getIntListCopy and getStringList hand back a new ArrayList. String values and
 * string-list entries are filled in by StringCipher.formatPlaceholders.
 */
package com.prisarel.chat;

import java.util.ArrayList;
import java.util.List;

public interface ConfigAccessor {

    FlaggedStringList getOwner();

    ChatChannel2 getPath();

    Object getDefault();

    /**
     * The default does no conversion and returns the value unchanged.
     */
    default Object adapt(ConfigAccessor accessor, Object value) {
        return value;
    }

    default <T> T getValue() {
        return getValue(getPath());
    }

    default List<?> getList() {
        return getList(getPath());
    }

    default List<?> getRawList() {
        return getRawList(getPath());
    }

    default boolean getBoolean() {
        return getBoolean(getPath());
    }

    default int getInt() {
        return getInt(getPath());
    }

    default List<Integer> getIntList() {
        return getIntList(getPath());
    }

    default List<Integer> getIntListCopy() {
        return copyIntList(getPath());
    }

    default long getLong() {
        return getLong(getPath());
    }

    default double getDouble() {
        return getDouble(getPath());
    }

    default short getShort() {
        return getShort(getPath());
    }

    default List<String> getStringList(Object... args) {
        return formatList(getPath(), args);
    }

    default List<String> formatKeyList(Object... args) {
        return formatStringList(getPath(), args);
    }

    default String format(Object... args) {
        return formatWith(getPath(), args);
    }

    default Object getObject() {
        return getObject(getPath());
    }

    // Uses the stored value, falling back to the default; fails if neither is present.
    default <T> T getValue(ChatChannel2 path) {
        Object result = StatusUpdater.lookup(this, path);
        if (result == null) {
            result = getDefault();
            if (result == null) {
                throw new IllegalArgumentException(StringDecoderA.decode("\u0526\u0548\u054a\u0546\u055b\u0553\u055c\u0509\u0560\u054c\u0558\u0562\u0553\u050f\u0553\u0552\u0560\u0561\u0563\u0569\u0516\u0559\u055d\u0519\u0568\u0570\u0568\u0569\u051f",
                        (byte) 38, 69));
            }
        }
        // The cast is unchecked, so a stored value of the wrong type fails with ClassCastException
        // in the calling accessor, for example at unboxing in getInt, not here.
        return (T) result;
    }

    default List<?> getList(ChatChannel2 path) {
        // This is a shallow copy, so callers can add or remove entries without changing the list
        // returned by getRawList.
        return new ArrayList<>(getRawList(path));
    }

    default List<?> getRawList(ChatChannel2 path) {
        return getValue(path);
    }

    default boolean getBoolean(ChatChannel2 path) {
        return getValue(path);
    }

    default int getInt(ChatChannel2 path) {
        return getValue(path);
    }

    default List<Integer> getIntList(ChatChannel2 path) {
        return getValue(path);
    }

    default List<Integer> copyIntList(ChatChannel2 path) {
        return new ArrayList<>(getIntList(path));
    }

    default long getLong(ChatChannel2 path) {
        return getValue(path);
    }

    default double getDouble(ChatChannel2 path) {
        return getValue(path);
    }

    default short getShort(ChatChannel2 path) {
        return getValue(path);
    }

    default List<String> formatList(ChatChannel2 path, Object... args) {
        // The copy gives the caller a separate ArrayList on both paths, whether formatStringList
        // returned the stored list or a newly built one.
        return new ArrayList<>(formatStringList(path, args));
    }

    // Returns the stored list itself unless a placeholder actually changed an entry.
    default List<String> formatStringList(ChatChannel2 path, Object... args) {
        List<String> list = getValue(path);
        // With null or zero arguments no formatting happens, and the stored list is returned as
        // is.
        if (args != null && args.length > 0) {
            // Entries are replaced in this array rather than in the stored list, which keeps the
            // configured value unchanged.
            String[] array = list.toArray(new String[0]);
            boolean replaced = false;
            for (int i = 0; i < array.length; i++) {
                String entry = array[i];
                String format = StringCipher.formatPlaceholders(entry, args);
                // Once any entry differs from its formatted form the flag stays true, and later
                // entries are still formatted so every entry is substituted.
                if (!replaced && !entry.equals(format)) {
                    replaced = true;
                }
                array[i] = format;
            }
            if (replaced) {
                return ImmutableListFactory.of(array);
            }
        }
        return list;
    }

    default String formatWith(ChatChannel2 path, Object... args) {
        String value = getValue(path);
        // The stored value must be a String, and args are passed on unchanged, including null.
        return StringCipher.formatPlaceholders(value, args);
    }

    default Object getObject(ChatChannel2 path) {
        return getValue(path);
    }

    int size();

}
