/*
 * Typed getters for a config entry. Each getX method reads the entry's rawValue as the default and
 * hands it to the matching convert method. That method asks ConfigHolder.instance for the value
 * stored under one of the entry's keys and passes the default along. Every default method casts
 * this to ConfigEntry, so only ConfigEntry implementations can call them without a
 * ClassCastException.
 */
package com.prisarel.chat;

import java.util.List;

public interface ArgumentConverter {

    default List<?> getList() {
        // rawValue must be a List or null here, because any other type throws ClassCastException
        // in this cast.
        return ((ConfigEntry) this)
                .convertList((List) ((ConfigEntry) this).rawValue());
    }

    Object rawValue();

    default List<Integer> convertIntegers(List<Integer> list) {
        // The key index is a constant expression, and keys() must be long enough to reach it or an
        // ArrayIndexOutOfBoundsException follows.
        return ConfigHolder.instance.getIntegerList(((ConfigEntry) this)
                .keys()[(0x32 ^ 0x6a) & ~(0x3c ^ 0x64)], list);
    }

    default List<String> getStringList() {
        return ((ConfigEntry) this)
                .convertStrings((List) ((ConfigEntry) this).rawValue());
    }

    default String getString() {
        return ((ConfigEntry) this)
                .convertString((String) ((ConfigEntry) this).rawValue());
    }

    default double convert(double value) {
        return ConfigHolder.instance.getDouble(((ConfigEntry) this)
                .keys()[(83 + 41 - 106 + 148 ^ 34 + 25 - -88 + 34) & (0x20 ^ 0x40 ^ (0xe1 ^ 0x92)
                ^ -IndexStringDecoder.decodeLatin("\u009f", (byte) 9, 65).length())], value);
    }

    default List<String> convertStrings(List<String> list) {
        return ConfigHolder.instance.getStringList(((ConfigEntry) this)
                .keys()[(0x21 ^ 0x6a
                ^ OldStringDecoder.decodeLatin("\u009f\u00a0", (byte) 21, 65).length()) & (0xe
                ^ 0xa ^ (0x26 ^ 0x6b)
                ^ -OldStringDecoder.decodeOffset949A("\u03d5", (byte) 21, 68).length())], list);
    }

    String[] keys();

    default List<Integer> getIntegerList() {
        return ((ConfigEntry) this)
                .convertIntegers((List) ((ConfigEntry) this).rawValue());
    }

    default List<?> convertList(List<?> list) {
        return ConfigHolder.instance.getList(((ConfigEntry) this)
                .keys()[(0x3d ^ 0x25) & ~(0x12 ^ 0xa) & ~((0x5d ^ 0x10) & ~(0x37 ^ 0x7a))], list);
    }

    default short convert(short value) {
        return ConfigHolder.instance.getShort(((ConfigEntry) this)
                .keys()[(0x67 ^ 0x3a) & ~(0xc8 ^ 0x95)], value);
    }

    default boolean getBoolean() {
        // Unboxing throws NullPointerException if rawValue is null and ClassCastException if it is
        // not a Boolean; the other scalar getters behave the same way.
        return ((ConfigEntry) this)
                .convert(((Boolean) ((ConfigEntry) this).rawValue()).booleanValue());
    }

    default short getShort() {
        return ((ConfigEntry) this)
                .convert(((Short) ((ConfigEntry) this).rawValue()).shortValue());
    }

    default long getLong() {
        return ((ConfigEntry) this)
                .convert(((Long) ((ConfigEntry) this).rawValue()).longValue());
    }

    default boolean convert(boolean value) {
        return ConfigHolder.instance.getBoolean(((ConfigEntry) this)
                .keys()[(0xe2 ^ 0x9a ^ (0xf4 ^ 0xc7)) & (170 + 134 - 272 + 180 ^ 57 + 28 - -55 + 19
                ^ -MaskedStringDecoder.decodeExtended("\u04dc", (byte) 94, 71).length())], value);
    }

    default double getDouble() {
        return ((ConfigEntry) this)
                .convert(((Double) ((ConfigEntry) this).rawValue()).doubleValue());
    }

}
