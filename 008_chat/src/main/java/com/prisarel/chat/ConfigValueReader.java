/*
 * Gives typed read access over a keyed configuration source. Implementors supply only hasValue and
 * readValue, and every getter goes through getValue, which rejects a null key and maps an absent
 * key to null. Plain getters turn an absent value into null, 0 or false. The ...Or getters go
 * through getOrDefault, which returns the given non-null default instead. Numeric and boolean
 * getters accept the boxed type or any value whose toString parses, so a stored string "42" yields
 * 42 from getInt. List getters only cast and never check the element types.
 */
package com.prisarel.chat;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface ConfigValueReader<K> {

    @Nullable
    default <T> T getAs(K path) {
        // The cast is unchecked, so a wrong T fails with ClassCastException where the caller
        // assigns the result, not here.
        return (T) getValue(path);
    }

    default String getString(K path) {
        Object value = getValue(path);
        return value != null ? value.toString() : null;
    }

    @Nonnull
    default String getStringOr(K path, String defaultValue) {
        // getOrDefault never returns null for a non-null default, so toString cannot fail on an
        // absent key; a null default throws IllegalArgumentException.
        return getOrDefault(path, defaultValue).toString();
    }

    @SuppressWarnings("unchecked")
    @Nullable
    default List<String> getStringList(K path) {
        return getAs(path);
    }

    @SuppressWarnings("unchecked")
    @Nonnull
    default List<String> getStringListOr(K path, List<String> defaultValue) {
        return getOrDefaultAs(path, defaultValue);
    }

    default short getShort(K path) {
        Object value = getValue(path);
        if (value instanceof Short) {
            return (short) value;
        } else if (value != null) {
            // Any other non-null value is parsed from its text, so an Integer 5 gives 5, but
            // "40000" is out of range and throws NumberFormatException.
            return Short.parseShort(value.toString());
        } else {
            // An absent key gives 0, which looks the same as a stored zero; hasValue tells the two
            // apart.
            return 0;
        }
    }

    default int getInt(K path) {
        Object value = getValue(path);
        if (value instanceof Integer) {
            return (int) value;
        } else if (value != null) {
            // For example, a Long 7 becomes "7" and then 7, while a Double 1.5 becomes "1.5" and
            // throws NumberFormatException.
            return Integer.parseInt(value.toString());
        } else {
            return 0;
        }
    }

    @Nonnull
    default <T> T getRequired(K path) {
        Object value = getValue(path);

        // A missing value counts as an error here; the message carries the path.
        if (value == null) {
            throw new IllegalStateException(LiteralDecoder.decode("\u049c\u04b7\u04cc\u0474", (byte) 52, 68) + path
                    + SymbolDecoder.decode("\u0107\u0156\u0158\u015e\u010b\u0152\u015c\u0163\u015d\u0154\u0112", (byte) 52, 65));
        }

        return (T) value;
    }

    default long getLong(K path) {
        Object value = getValue(path);
        if (value instanceof Long) {
            return (long) value;
        } else if (value != null) {
            return Long.parseLong(value.toString());
        } else {
            return 0;
        }
    }

    default double getDouble(K path) {
        Object value = getValue(path);
        if (value instanceof Double) {
            return (double) value;
        } else if (value != null) {
            // An Integer 3 becomes "3" and parses to 3.0.
            return Double.parseDouble(value.toString());
        } else {
            return 0;
        }
    }

    default boolean getBoolean(K path) {
        Object value = getValue(path);
        if (value instanceof Boolean) {
            return (boolean) value;
        } else {
            // Only text equal to "true", ignoring case, gives true, so "yes" or 1 gives false.
            return value != null && Boolean.parseBoolean(value.toString());
        }
    }

    @Nullable
    default List<?> getList(K path) {
        return getAs(path);
    }

    @Nullable
    default List<Integer> getIntegerList(K path) {
        return getAs(path);
    }

    @Nonnull
    default <T> T getOrDefaultAs(K path, T defaultValue) {
        return (T) getOrDefault(path, defaultValue);
    }

    @Nonnull
    default Object getOrDefault(K path, Object defaultValue) {
        // The default is rejected when null so that the @Nonnull return holds on every path.
        if (defaultValue == null) {
            throw new IllegalArgumentException(AltEncodedFirstEntry.decode("\u04fb\u051d\u051f\u051b\u0530\u0528\u0531\u04de\u0535\u0521\u052d\u0537\u0528\u04e4\u0528\u0527\u0535\u0536\u0538\u053e\u04eb\u052e\u0532\u04ee\u053d\u0545\u053d\u053e\u04f4",
                    (byte) 86, 68));
        } else {
            Object value = getValue(path);
            return value != null ? value : defaultValue;
        }
    }

    default short getShortOr(K path, short defaultValue) {
        // defaultValue is boxed to a Short, so when the key is absent the first branch returns it
        // unchanged.
        Object value = getOrDefault(path, defaultValue);
        if (value instanceof Short) {
            return (short) value;
        } else {
            // Stored text such as "12" parses to 12; text that is not a number throws
            // NumberFormatException and does not fall back to the default.
            return Short.parseShort(value.toString());
        }
    }

    default int getIntOr(K path, int defaultValue) {
        Object value = getOrDefault(path, defaultValue);
        if (value instanceof Integer) {
            return (int) value;
        } else {
            return Integer.parseInt(value.toString());
        }
    }

    default long getLongOr(K path, long defaultValue) {
        Object value = getOrDefault(path, defaultValue);
        if (value instanceof Long) {
            return (long) value;
        } else {
            return Long.parseLong(value.toString());
        }
    }

    default double getDoubleOr(K path, double defaultValue) {
        Object value = getOrDefault(path, defaultValue);
        if (value instanceof Double) {
            return (double) value;
        } else {
            return Double.parseDouble(value.toString());
        }
    }

    default boolean getBooleanOr(K path, boolean defaultValue) {
        Object value = getOrDefault(path, defaultValue);
        if (value instanceof Boolean) {
            return (boolean) value;
        } else {
            // Text such as "1" or "yes" gives false, not the default.
            return Boolean.parseBoolean(value.toString());
        }
    }

    @Nonnull
    default List<?> getListOr(K path, List<?> defaultValue) {
        return getOrDefaultAs(path, defaultValue);
    }

    @Nonnull
    default List<Integer> getIntegerListOr(K path, List<Integer> defaultValue) {
        return getOrDefaultAs(path, defaultValue);
    }

    /**
     * Together with readValue, this is the only method an implementor must supply.
     */
    boolean hasValue(K path);

    @Nullable
    Object readValue(K path);

    @Nullable
    default Object getValue(K path) {
        if (path == null) {
            throw new IllegalArgumentException(AltEncodedFirstEntry.decode("\u0550\u056b\u0580\u0528\u056c\u056b\u0579\u057a\u057c\u0582\u052f\u0572\u0576\u0532\u0581\u0589\u0581\u0582\u0538",
                    (byte) 73, 69));
        } else {
            // readValue is only called once hasValue has confirmed the key.
            return hasValue(path) ? readValue(path) : null;
        }
    }

}
