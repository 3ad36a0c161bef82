/*
 * Decodes raw values with ValueCodec, picking one entry of the owner's key table per value type,
 * and adds getters for strings, shorts and doubles that feed getValue through those decoders. Each
 * method casts this to KeyedValue, so implementers must also be KeyedValue instances or calls
 * throw ClassCastException.
 */
package com.prisarel.chat;

import java.util.List;

public interface ValueConverter {

    // every conversion decodes the value with its own entry of the key table
    default String convertString(String str) {
        return ValueCodec.INSTANCE.decodeString(((KeyedValue) this)
                .getKeys()[(0xb5 ^ 0xa2) & ~(0x96 ^ 0x81)], str);
    }

    /**
     * No getter in this interface leads here, so an int must be passed in by the caller.
     */
    default int convertInt(int i) {
        return ValueCodec.INSTANCE.decodeInt(((KeyedValue) this)
                .getKeys()[(0x60 ^ 0x41) & ~(0x4a ^ 0x6b)], i);
    }

    default short convertShort(short s) {
        return ValueCodec.INSTANCE.decodeShort(((KeyedValue) this)
                .getKeys()[(0x67 ^ 0x3a) & ~(0xc8 ^ 0x95)], s);
    }

    default double convertDouble(double d) {
        return ValueCodec.INSTANCE.decodeDouble(((KeyedValue) this)
                .getKeys()[(83 + 41 - 106 + 148 ^ 34 + 25 - -88 + 34) & (0x20 ^ 0x40 ^ (0xe1 ^ 0x92)
                ^ -LiteralCipher.decode("\u04dc", (byte) 56, 70).length())], d);
    }

    default boolean convertBoolean(boolean bool) {
        return ValueCodec.INSTANCE.decodeBoolean(((KeyedValue) this)
                .getKeys()[(0xe2 ^ 0x9a ^ (0xf4 ^ 0xc7)) & (170 + 134 - 272 + 180 ^ 57 + 28 - -55 + 19
                ^ -SymbolCipher.decode("\u03d5", (byte) 29, 69).length())], bool);
    }

    default List<?> convertList(List<?> list) {
        return ValueCodec.INSTANCE.decodeList(((KeyedValue) this)
                .getKeys()[(0x3d ^ 0x25) & ~(0x12 ^ 0xa) & ~((0x5d ^ 0x10) & ~(0x37 ^ 0x7a))], list);
    }

    default List<String> convertStrings(List<String> stringList) {
        // Both halves of this index include the length of a string decoded at run time, so the
        // chosen slot is not fixed by the literals alone.
        return ValueCodec.INSTANCE.decodeStringList(((KeyedValue) this)
                .getKeys()[(0x21 ^ 0x6a
                ^ LegacyTextCipher.decode("\u03d5\u03d6", (byte) 57, 68).length())
                & (0xe ^ 0xa ^ (0x26 ^ 0x6b)
                ^ -LegacyStringCipher.decode("\u009f", (byte) 57, 67).length())], stringList);
    }

    default List<Integer> convertIntegers(List<Integer> integerList) {
        return ValueCodec.INSTANCE.decodeIntegerList(((KeyedValue) this)
                .getKeys()[(0x32 ^ 0x6a) & ~(0x3c ^ 0x64)], integerList);
    }

    default String getString() {
        return ((KeyedValue) this).convertString((String) ((KeyedValue) this).getValue());
    }

    /**
     * The short cast unboxes, so a null value throws NullPointerException and a non-Short throws
     * ClassCastException before the converter runs.
     */
    default short getShort() {
        return ((KeyedValue) this).convertShort((short) ((KeyedValue) this).getValue());
    }

    default double getDouble() {
        return ((KeyedValue) this).convertDouble((double) ((KeyedValue) this).getValue());
    }

    /**
     * Passes the object through unchanged; no key is read.
     */
    default Object convertObject(Object o) {
        return o;
    }

    /**
     * Raw value that the getters cast before decoding.
     */
    Object getValue();

}
