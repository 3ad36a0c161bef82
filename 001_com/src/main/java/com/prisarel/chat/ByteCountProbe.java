package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class ByteCountProbe {

    private ByteCountProbe() {
    }

    public static String convert(String text, byte key, int hash) {
        return text;
    }

    public static String countBytes(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decode127(String text, byte key, int hash) {
        return text;
    }

    public static String decodeCount(String text, byte key, int hash) {
        return text;
    }

    public static String decodeCount949(String text, byte key, int hash) {
        return text;
    }

    public static String decodeCountA(String text, byte key, int hash) {
        return text;
    }

    public static String decodeCountG(String text, byte key, int hash) {
        return text;
    }

    public static String decodeD(String text, byte key, int hash) {
        return text;
    }

    public static String decodeData(String text, byte key, int hash) {
        return text;
    }

    public static String decodeDelimiter(String text, byte key, int hash) {
        return text;
    }

    public static String decodeEntry(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFifth(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFirst(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFourth(String text, byte key, int hash) {
        return text;
    }

    public static String decodeG(String text, byte key, int hash) {
        return text;
    }

    public static String decodeHigh(String text, byte key, int hash) {
        return text;
    }

    public static String decodeHighAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeKeyed(String text, byte key, int hash) {
        return text;
    }

    public static String decodeLowAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMid(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMidAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeProbe(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSeparator(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSequence(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift127(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift127Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift949(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift949Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShifted(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSixth(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSlotD(String text, byte key, int hash) {
        return text;
    }

    public static String decodeStartMarker(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSymbol(String text, byte key, int hash) {
        return text;
    }

    public static String decodeText(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt(String text, byte key, int hash) {
        return text;
    }

    public static String epsilon(String text, byte key, int hash) {
        return text;
    }

    public static String expand(String text, byte key, int hash) {
        return text;
    }

    public static String extend(String text, byte key, int hash) {
        return text;
    }

    public static String fill(String text, byte key, int hash) {
        return text;
    }

    public static String probeAscii(String text, byte key, int hash) {
        return text;
    }

    public static String probeBytes(String text, byte key, int hash) {
        return text;
    }

    public static String probeChars(String text, byte key, int hash) {
        return text;
    }

    public static String probeHigh(String text, byte key, int hash) {
        return text;
    }

    public static String probeHighAlt(String text, byte key, int hash) {
        return text;
    }

    public static String probeLength(String text, byte key, int hash) {
        return text;
    }

    public static String probeMid(String text, byte key, int hash) {
        return text;
    }

    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    public static String rotate(String text, byte key, int hash) {
        return text;
    }

    public static String stretch(String text, byte key, int hash) {
        return text;
    }

    public static String unpack(String text, byte key, int hash) {
        return text;
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }

    public static String D(String text, byte key, int hash) {
        return text;
    }

    public static String E(String text, byte key, int hash) {
        return text;
    }
}
