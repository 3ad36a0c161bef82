/*
 * Typed read access for a config value: each getter takes the raw value from the implementing
 * ConfigValue, casts it to the wanted type and passes it through a decode method. That decode
 * method hands the value to the shared ChatConverters.converter together with one entry of the
 * value's string table. Every default method casts this to ConfigValue, so an implementor that is
 * not also a ConfigValue gets a ClassCastException.
 */
package com.prisarel.chat;

import java.util.List;

public interface ConfigValueAccessor2 {

    default long getLong() {
        // The cast unboxes the raw Object, so it throws ClassCastException unless the value is a
        // Long, and NullPointerException when the value is null.
        return decodeLong((long) ((ConfigValue) this).rawValue());
    }

    default long decodeLong(long o) {
        return ChatConverters.converter.convertLong(((ConfigValue) this).stringTable()[(0xa3 ^ 0xb2) & ~(0x15 ^ 4)], o);
    }

    default List<Integer> getIntList() {
        return decodeIntList((List) ((ConfigValue) this).rawValue());
    }

    default List<String> getStringList() {
        // Unlike the other getters, string list decoding is delegated to ConfigValue itself rather
        // than to a method of this interface.
        return ((ConfigValue) this).decodeStringList((List) ((ConfigValue) this).rawValue());
    }

    default short getShort() {
        return decodeShort((short) ((ConfigValue) this).rawValue());
    }

    default short decodeShort(short o) {
        return ChatConverters.converter.convertShort(((ConfigValue) this).stringTable()[(0xd ^ 0x21) & ~(0xc9 ^ 0xf6 ^ (0x7 ^ 0x16))], o);
    }

    default double decodeDouble(double o) {
        return ChatConverters.converter.convertDouble(((ConfigValue) this).stringTable()[(83 + 41 - 106 + 148 ^ 34 + 25 - -88 + 34) & (0x20 ^ 0x40 ^ (0xe1 ^ 0x92) ^ -PackedStringDecoder.decodeHigh("", (byte) 10, 70).length())], o);
    }

    default String decodeString(String o) {
        return ChatConverters.converter.convertString(((ConfigValue) this).stringTable()[(0xb5 ^ 0xa2) & ~(0x96 ^ 0x81)], o);
    }

    default boolean decodeBoolean(boolean o) {
        return ChatConverters.converter.convertBoolean(((ConfigValue) this).stringTable()[(0xe2 ^ 0x9a ^ (0xf4 ^ 0xc7)) & (170 + 134 - 272 + 180 ^ 57 + 28 - -55 + 19 ^ -LegacyChatStringDecoder.decodeShift1212Alt("", (byte) 96, 70).length())], o);
    }

    default List<?> decodeList(List<?> o) {
        return ChatConverters.converter.convertList(((ConfigValue) this).stringTable()[(0x3d ^ 0x25) & ~(0x12 ^ 0xa) & ~((0x5d ^ 0x10) & ~(0x37 ^ 0x7a))], o);
    }

    default List<Integer> decodeIntList(List<Integer> o) {
        return ChatConverters.converter.convertIntList(((ConfigValue) this).stringTable()[(0x4c & (0x6f ^ 0x6d) ^ ~0xe3 & (0x7e ^ 0x3c)) & (0x5d ^ 0x32 ^ (0x10 ^ 0x15))], o);
    }

    default Object decodeObject(Object o) {
        // Objects bypass the converter and come back unchanged.
        return o;
    }

    default String getString() {
        return decodeString((String) ((ConfigValue) this).rawValue());
    }

    default int decodeInt(int o) {
        return ChatConverters.converter.convertInt(((ConfigValue) this).stringTable()[(0x60 ^ 0x41) & ~(0x4a ^ 0x6b)], o);
    }
}
