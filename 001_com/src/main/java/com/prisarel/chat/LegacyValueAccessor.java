package com.prisarel.chat;

import java.util.List;

/**
 * Every default method casts this to ConfigValueAccessor, so implementations must also be that
 * type or each call throws ClassCastException.
 */
public interface LegacyValueAccessor {
    Object rawValue();

    /**
     * rawValue() must hold a Boolean; null fails on unboxing with NullPointerException, and any
     * other type throws ClassCastException.
     */
    default boolean getBoolean() {
        return ((ConfigValueAccessor) this).decodeBoolean(((Boolean) ((ConfigValueAccessor) this).rawValue()).booleanValue());
    }

    /**
     * Needs a Short exactly; an Integer raw value throws ClassCastException even when it is small
     * enough.
     */
    default short getShort() {
        return ((ConfigValueAccessor) this).decodeShort(((Short) ((ConfigValueAccessor) this).rawValue()).shortValue());
    }

    /**
     * The raw list is passed unchecked, so its element types are not verified here.
     */
    default List<?> getList() {
        return ((ConfigValueAccessor) this).decodeList((List) ((ConfigValueAccessor) this).rawValue());
    }

    default List<String> getStringList() {
        return ((ConfigValueAccessor) this).decodeStringList((List) ((ConfigValueAccessor) this).rawValue());
    }

    /**
     * The decode methods index into this table, so it must be long enough for each index they use.
     */
    String[] stringTable();

    default double getDouble() {
        return ((ConfigValueAccessor) this).decodeDouble(((Double) ((ConfigValueAccessor) this).rawValue()).doubleValue());
    }

    default List<Integer> getIntegerList() {
        return ((ConfigValueAccessor) this).decodeIntList((List) ((ConfigValueAccessor) this).rawValue());
    }

    /**
     * Needs a Long exactly; an Integer raw value is not widened and throws ClassCastException.
     */
    default long getLong() {
        return ((ConfigValueAccessor) this).decodeLong(((Long) ((ConfigValueAccessor) this).rawValue()).longValue());
    }

    /**
     * The converter receives a stringTable entry together with the value; a short table throws
     * ArrayIndexOutOfBoundsException.
     */
    default boolean decodeBoolean(boolean bo) {
        return ChatConverters.converter.decodeBoolean(((ConfigValueAccessor) this).stringTable()[(0xe2 ^ 0x9a ^ (0xf4 ^ 0xc7)) & (170 + 134 - 272 + 180 ^ 57 + 28 - -55 + 19
                ^ -LegacyStringCipher.decode("\u03d5", (byte) 20, 69).length())], bo);
    }

    default double decodeDouble(double num) {
        return ChatConverters.converter.decodeDouble(((ConfigValueAccessor) this).stringTable()[(83 + 41 - 106 + 148 ^ 34 + 25 - -88 + 34) & (0x20 ^ 0x40 ^ (0xe1 ^ 0x92)
                ^ -StringUnmasker.decode("\u03d5", (byte) 110, 69).length())], num);
    }

    /**
     * Returns the argument unchanged; no converter or table entry is involved.
     */
    default Object decodeObject(Object story) {
        return story;
    }

    default List<String> decodeStringList(List<String> str) {
        return ChatConverters.converter.decodeStringList(((ConfigValueAccessor) this).stringTable()[(0x21 ^ 0x6a
                ^ StringScrambler.decode("\u009f\u00a0", (byte) 20, 67).length()) & (0xe
                ^ 0xa ^ (0x26 ^ 0x6b)
                ^ -StringObfuscator.decode("\u03d5", (byte) 20, 69).length())], str);
    }

    default int decodeInt(int it) {
        return ChatConverters.converter.decodeInt(((ConfigValueAccessor) this).stringTable()[(0x60 ^ 0x41) & ~(0x4a ^ 0x6b)], it);
    }

    default long decodeLong(long yon) {
        return ChatConverters.converter.decodeLong(((ConfigValueAccessor) this).stringTable()[(0xa3 ^ 0xb2) & ~(0x15 ^ 4)], yon);
    }

    default List<Integer> decodeIntList(List<Integer> ist) {
        return ChatConverters.converter.decodeIntList(((ConfigValueAccessor) this).stringTable()[(0x32 ^ 0x6a) & ~(0x3c ^ 0x64)], ist);
    }

    default List<?> decodeList(List<?> list) {
        return ChatConverters.converter.decodeList(((ConfigValueAccessor) this).stringTable()[(0x3d ^ 0x25) & ~(0x12 ^ 0xa) & ~((0x5d ^ 0x10) & ~(0x37 ^ 0x7a))], list);
    }

    default short decodeShort(short ort) {
        return ChatConverters.converter.decodeShort(((ConfigValueAccessor) this).stringTable()[(0x67 ^ 0x3a) & ~(0xc8 ^ 0x95)], ort);
    }

    default String formatString(String tring) {
        return ChatConverters.converter.decodeString(((ConfigValueAccessor) this).stringTable()[(0xb5 ^ 0xa2) & ~(0x96 ^ 0x81)], tring);
    }
}
