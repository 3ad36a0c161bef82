/*
 * Gives typed access to one raw config value. Each getX casts rawValue() to the expected wrapper
 * or List and passes it to the matching decodeX. That decoder hands an entry of stringTable(),
 * plus the value, to ChatConverters.converter. Implementers supply only stringTable() and
 * rawValue(). A rawValue of the wrong type makes the getter throw ClassCastException, and a null
 * rawValue breaks the primitive getters when the value is unboxed.
 */
package com.prisarel.chat;

import java.util.List;

public interface ConfigValueAccessor {

    default public boolean getBoolean() {
        return this.decodeBoolean((Boolean) this.rawValue());
    }

    default public double getDouble() {
        return this.decodeDouble((Double) this.rawValue());
    }

    default public int getInt() {
        return this.decodeInt((Integer) this.rawValue());
    }

    default public long getLong() {
        return this.decodeLong((Long) this.rawValue());
    }

    default public short getShort() {
        // shortValue() is called explicitly, so a null value fails here with NullPointerException
        // before decodeShort runs.
        return this.decodeShort(((Short) this.rawValue()).shortValue());
    }

    default public String getString() {
        return this.decodeString((String) this.rawValue());
    }

    default public List<?> getList() {
        return this.decodeList((List)this.rawValue());
    }

    default public List<Integer> getIntList() {
        return this.decodeIntList((List)this.rawValue());
    }

    default public List<String> getStringList() {
        return this.decodeStringList((List)this.rawValue());
    }

    default public boolean decodeBoolean(final boolean value) {
        // The table index is not fixed: it depends on the length of a decoded string, so
        // stringTable() must be long enough to hold it.
        return ChatConverters.converter.toBoolean(this.stringTable()[(0xe2 ^ 0x9a ^ (0xf4 ^ 0xc7)) & (170
                + 134 - 272 + 180 ^ 57 + 28 - -55 + 19
                ^ -LengthProbeG.decodeByOffset127("\u009f", (byte) 113, 65).length())], value);
    }

    default public double decodeDouble(final double value) {
        // The left operand is 166 ^ 181 = 19, but the right operand includes a decoded string's
        // length, so the final index is only known at run time.
        return ChatConverters.converter.toDouble(this.stringTable()[(83 + 41 - 106 + 148
                ^ 34 + 25 - -88 + 34) & (0x20 ^ 0x40 ^ (0xe1 ^ 0x92)
                ^ -CharOffsetDecoder.decodeOffset949("\u03d5", (byte) 94, 69).length())], value);
    }

    default public int decodeInt(final int value) {
        // (0x60 ^ 0x41) is 0x21 and (0x4a ^ 0x6b) is 0x21, so 0x21 & ~0x21 = 0 and this reads
        // entry 0.
        return ChatConverters.converter.toInt(this.stringTable()[(0x60 ^ 0x41) & ~(0x4a ^ 0x6b)], value);
    }

    default public long decodeLong(final long n) {
        // 0xa3 ^ 0xb2 and 0x15 ^ 4 both give 0x11, so the index is 0x11 & ~0x11 = 0.
        return ChatConverters.converter.toLong(this.stringTable()[(0xa3 ^ 0xb2) & ~(0x15 ^ 4)], n);
    }

    default public short decodeShort(final short n) {
        // 0x67 ^ 0x3a and 0xc8 ^ 0x95 both give 0x5d, so the index is 0.
        return ChatConverters.converter.toShort(this.stringTable()[(0x67 ^ 0x3a) & ~(0xc8 ^ 0x95)], n);
    }

    default public String decodeString(final String value) {
        // 0xb5 ^ 0xa2 and 0x96 ^ 0x81 both give 0x17, so the index is 0.
        return ChatConverters.converter.toStr(this.stringTable()[(0xb5 ^ 0xa2) & ~(0x96 ^ 0x81)], value);
    }

    default public List<?> decodeList(final List<?> value) {
        // 0x3d ^ 0x25 and 0x12 ^ 0xa both give 0x18, so the first mask already yields 0, and the
        // extra & ~(...) keeps it 0.
        return ChatConverters.converter.toList(this.stringTable()[(0x3d ^ 0x25) & ~(0x12 ^ 0xa)
                & ~((0x5d ^ 0x10) & ~(0x37 ^ 0x7a))], value);
    }

    default public List<Integer> decodeIntList(final List<Integer> value) {
        // 0x32 ^ 0x6a and 0x3c ^ 0x64 both give 0x58, so the index is 0.
        return ChatConverters.converter.toIntList(this.stringTable()[(0x32 ^ 0x6a) & ~(0x3c ^ 0x64)], value);
    }

    default public List<String> decodeStringList(final List<String> value) {
        return ChatConverters.converter.toStringList(this.stringTable()[(0x21 ^ 0x6a
                ^ CharOffsetDecoder.decodeByOffset127("\u009f\u00a0", (byte) 9, 65).length()) & (0xe ^ 0xa
                ^ (0x26 ^ 0x6b) ^ -ShiftedTextDecoder.decodeOffset1212("\u04dc", (byte) 9, 70).length())],
                value);
    }

    /**
     * Returns its argument unchanged; unlike the other decoders, it never consults the converter
     * or stringTable().
     */
    default public Object decodeObject(final Object o) {
        return o;
    }

    /**
     * Entries are passed as the first converter argument. The constant-index decoders read entry
     * 0, so the table must not be empty.
     */
    String[] stringTable();

    /**
     * The getters cast this value, so its runtime type must match the getter being called.
     */
    Object rawValue();
}
