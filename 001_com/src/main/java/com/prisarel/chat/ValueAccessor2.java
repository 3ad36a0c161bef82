/*
 * Reads a raw value through getValue and turns it into a typed result via a per-type converter,
 * which asks ValueCodec to decode it with one entry of the owner's key table. Every default method
 * casts this to KeyedValue, so an implementer must also be a KeyedValue or each call throws
 * ClassCastException. Getters reach converters through that KeyedValue reference, so KeyedValue's
 * resolution of each converter is what runs.
 */
package com.prisarel.chat;

import java.util.List;

public interface ValueAccessor2 {

    /**
     * A stored value of another type throws ClassCastException here, while null passes through to
     * the converter.
     */
    default String getString() {
        return ((KeyedValue) this).convertString((String) ((KeyedValue) this).getValue());
    }

    /**
     * Casting to int unboxes, so a null value throws NullPointerException and a non-Integer throws
     * ClassCastException; the other primitive getters behave the same way.
     */
    default int getInt() {
        return ((KeyedValue) this).convertInt((int) ((KeyedValue) this).getValue());
    }

    default boolean getBoolean() {
        return ((KeyedValue) this).convertBoolean((boolean) ((KeyedValue) this).getValue());
    }

    default List<?> getObjectList() {
        return ((KeyedValue) this).convertList((List<?>) ((KeyedValue) this).getValue());
    }

    /**
     * The list cast is unchecked, so a wrong element type only surfaces when an element is read.
     */
    default List<Integer> getIntegerList() {
        return ((KeyedValue) this).convertIntegers((List<Integer>) ((KeyedValue) this).getValue());
    }

    default List<String> getStringList() {
        return ((KeyedValue) this).convertStrings((List<String>) ((KeyedValue) this).getValue());
    }

    default short getShort() {
        return ((KeyedValue) this).convertShort((short) ((KeyedValue) this).getValue());
    }

    default double getDouble() {
        return ((KeyedValue) this).convertDouble((double) ((KeyedValue) this).getValue());
    }

    default long getLong() {
        return ((KeyedValue) this).convertLong((long) ((KeyedValue) this).getValue());
    }

    // every conversion decodes the value with its own entry of the key table
    default String convertString(String str) {
        // The key index comes from a constant expression, and a key array shorter than that index
        // makes the lookup throw ArrayIndexOutOfBoundsException.
        return ValueCodec.INSTANCE.decodeString(((KeyedValue) this)
                .getKeys()[(0xb5 ^ 0xa2) & ~(0x96 ^ 0x81)], str);
    }

    default long convertLong(long l) {
        return ValueCodec.INSTANCE.decodeLong(((KeyedValue) this)
                .getKeys()[(0xa3 ^ 0xb2) & ~(0x15 ^ 4)], l);
    }

    default short convertShort(short s) {
        return ValueCodec.INSTANCE.decodeShort(((KeyedValue) this)
                .getKeys()[(0x67 ^ 0x3a) & ~(0xc8 ^ 0x95)], s);
    }

    default double convertDouble(double d) {
        // Part of this index depends on the length of a string decoded at run time, so the slot is
        // not fixed by the literals alone.
        return ValueCodec.INSTANCE.decodeDouble(((KeyedValue) this)
                .getKeys()[(83 + 41 - 106 + 148 ^ 34 + 25 - -88 + 34) & (0x20 ^ 0x40 ^ (0xe1 ^ 0x92)
                ^ -GlyphCipher.decode("\u04dc", (byte) 118, 71).length())], d);
    }

    default boolean convertBoolean(boolean bool) {
        return ValueCodec.INSTANCE.decodeBoolean(((KeyedValue) this)
                .getKeys()[(0xe2 ^ 0x9a ^ (0xf4 ^ 0xc7)) & (170 + 134 - 272 + 180 ^ 57 + 28 - -55 + 19
                ^ -TokenCipher.decode("\u009f", (byte) 20, 67).length())], bool);
    }

    default List<?> convertList(List<?> list) {
        return ValueCodec.INSTANCE.decodeList(((KeyedValue) this)
                .getKeys()[(0x3d ^ 0x25) & ~(0x12 ^ 0xa) & ~((0x5d ^ 0x10) & ~(0x37 ^ 0x7a))], list);
    }

    default List<String> convertStrings(List<String> stringList) {
        return ValueCodec.INSTANCE.decodeStringList(((KeyedValue) this)
                .getKeys()[(0x21 ^ 0x6a
                ^ WordCipher.decode("\u04dc\u04dd", (byte) 113, 71).length()) & (0xe ^ 0xa
                ^ (0x26 ^ 0x6b)
                ^ -PhraseCipher.decode("\u03d5", (byte) 113, 69).length())], stringList);
    }

    default List<Integer> convertIntegers(List<Integer> integerList) {
        return ValueCodec.INSTANCE.decodeIntegerList(((KeyedValue) this)
                .getKeys()[(0x32 ^ 0x6a) & ~(0x3c ^ 0x64)], integerList);
    }

    /**
     * Returns the object untouched, without reading the key table or calling ValueCodec.
     */
    default Object convertObject(Object o) {
        return o;
    }

    /**
     * The raw stored value that every getter casts and then decodes.
     */
    Object getValue();

}
