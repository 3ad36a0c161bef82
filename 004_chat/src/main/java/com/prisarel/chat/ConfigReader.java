/*
 * Builds typed accessors on two primitives, contains and getValue, with every read going through
 * getRaw. getRaw rejects a null key and consults getValue only after contains succeeds. Plain
 * getters return 0, false or null for a missing key. The OrDefault getters go through
 * getValueOrDefault, which substitutes the default and refuses a null one. A stored value of
 * another type is converted through toString and parsed, so the String "42" reads as int 42, while
 * unparsable text throws NumberFormatException.
 */
package com.prisarel.chat;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface ConfigReader<K> {

    /**
     * Called only from getRaw, after contains has returned true for the key.
     */
    @Nullable Object getValue(K key);

    boolean contains(K key);

    /**
     * Boolean.parseBoolean ignores case, so "TRUE" gives true and any other text gives false.
     */
    default boolean getBoolean(K key) {
        Object value = getRaw(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(value.toString());
    }

    /**
     * The boxed default is never null, so getValueOrDefault cannot throw here and the result is
     * always defined.
     */
    default boolean getBooleanOrDefault(K key, boolean def) {
        Object booleanObject = getValueOrDefault(key, def);
        if (booleanObject instanceof Boolean) {
            return (Boolean) booleanObject;
        }
        return Boolean.parseBoolean(booleanObject.toString());
    }

    /**
     * A stored Integer 5 is not a Short, so it becomes "5" and parses to 5; Integer 70000 exceeds
     * the short range and throws NumberFormatException.
     */
    default short getShort(K key) {
        Object value = getRaw(key);
        if (value instanceof Short) {
            return (Short) value;
        }
        return value != null ? Short.parseShort(value.toString()) : 0;
    }

    default short getShortOrDefault(K key, short def) {
        Object shortObject = getValueOrDefault(key, def);
        if (shortObject instanceof Short) {
            return (Short) shortObject;
        }
        return Short.parseShort(shortObject.toString());
    }

    /**
     * A stored Long 3 parses to 3, but Double 2.5 becomes "2.5", which parseInt rejects with
     * NumberFormatException.
     */
    default int getInt(K key) {
        Object value = getRaw(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        return value != null ? Integer.parseInt(value.toString()) : 0;
    }

    default int getIntOrDefault(K key, int def) {
        Object integerObject = getValueOrDefault(key, def);
        if (integerObject instanceof Integer) {
            return (Integer) integerObject;
        }
        return Integer.parseInt(integerObject.toString());
    }

    /**
     * A stored Integer 2 becomes "2" and parses to 2.0.
     */
    default double getDouble(K key) {
        Object value = getRaw(key);
        if (value instanceof Double) {
            return (double) value;
        }
        return value != null ? Double.parseDouble(value.toString()) : 0D;
    }

    default double getDoubleOrDefault(K key, double def) {
        Object doubleObject = getValueOrDefault(key, def);
        if (doubleObject instanceof Double) {
            return (double) doubleObject;
        }
        return Double.parseDouble(doubleObject.toString());
    }

    default long getLong(K key) {
        Object value = getRaw(key);
        if (value instanceof Long) {
            return (long) value;
        }
        return value != null ? Long.parseLong(value.toString()) : 0L;
    }

    default long getLongOrDefault(K key, long def) {
        Object longObject = getValueOrDefault(key, def);
        if (longObject instanceof Long) {
            return (long) longObject;
        }
        return Long.parseLong(longObject.toString());
    }

    /**
     * Any stored type is rendered through toString, so Integer 7 returns "7".
     */
    default @Nullable String getStringOrNull(K key) {
        Object stringObject = getRaw(key);
        return stringObject != null ? stringObject.toString() : null;
    }

    default @Nonnull String getStringOrDefault(K key, String def) {
        return getValueOrDefault(key, def).toString();
    }

    /**
     * The cast is unchecked, so a type mismatch shows up as ClassCastException at the caller's
     * assignment, not here.
     */
    default @Nullable <T> T get(K key) {
        return (T) getRaw(key);
    }

    default @Nonnull <T> T getOrDefault(K key, T def) {
        return (T) getValueOrDefault(key, def);
    }

    /**
     * A key that is absent or maps to null throws IllegalStateException with the key in its
     * message.
     */
    default @Nonnull <T> T getRequired(K key) {
        Object value = getRaw(key);
        if (value == null) {
            throw new IllegalStateException(StringDecoder2.decode("\u0463\u047e\u0493\u043b", (byte) 33, 68) + key + StringDecoder9.unscramble("\u00e1\u0130\u0132\u0138\u00e5\u012c\u0136\u013d\u0137\u012e\u00ec", (byte) 33, 65));
        }
        return (T) value;
    }

    /**
     * These list getters check neither the value's type nor its elements; a wrong element type
     * fails only when an element is used.
     */
    default @Nullable List<?> getList(K key) {
        return get(key);
    }

    default @Nullable List<String> getStringList(K key) {
        return get(key);
    }

    default @Nullable List<Integer> getIntegerList(K key) {
        return get(key);
    }

    default @Nonnull List<?> getListOrDefault(K key, List<?> list) {
        return getOrDefault(key, list);
    }

    default @Nonnull List<String> getStringListOrDefault(K key, List<String> list) {
        return getOrDefault(key, list);
    }

    default @Nonnull List<Integer> getIntegerListOrDefault(K key, List<Integer> list) {
        return getOrDefault(key, list);
    }

    /**
     * When contains returns false, the result is null and getValue is never called.
     */
    default @Nullable Object getRaw(K key) {
        if (key != null) {
            return contains(key) ? getValue(key) : null;
        } else {
            throw new IllegalArgumentException(PhraseCodec.decode("\u0520\u053b\u0550\u04f8\u053c\u053b\u0549\u054a\u054c\u0552\u04ff\u0542\u0546\u0502\u0551\u0559\u0551\u0552\u0508", (byte) 96, 68));
        }
    }

    /**
     * A null default throws even when the key holds a value; otherwise a missing or null value
     * yields def.
     */
    default @Nonnull Object getValueOrDefault(K key, Object def) {
        if (def == null) {
            throw new IllegalArgumentException(ErrorCodec.deobfuscate("\u0531\u0553\u0555\u0551\u0566\u055e\u0567\u0514\u056b\u0557\u0563\u056d\u055e\u051a\u055e\u055d\u056b\u056c\u056e\u0574\u0521\u0564\u0568\u0524\u0573\u057b\u0573\u0574\u052a", (byte) 104, 67));
        }
        Object value = getRaw(key);
        return value != null ? value : def;
    }
}
