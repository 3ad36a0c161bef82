package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class CharStringDecoder {

    private CharStringDecoder() {
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decode67(String text, byte key, int hash) {
        return text;
    }

    public static String decode71(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAlternate(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAscii(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAsciiAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeChar(String text, byte key, int hash) {
        return text;
    }

    public static String decodeCharAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeCharE(String text, byte key, int hash) {
        return text;
    }

    public static String decodeChars(String text, byte key, int hash) {
        return text;
    }

    public static String decodeChars1212(String text, byte key, int hash) {
        return text;
    }

    public static String decodeChars1212Second(String text, byte key, int hash) {
        return text;
    }

    public static String decodeChars949(String text, byte key, int hash) {
        return text;
    }

    public static String decodeChars949Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeCharsD(String text, byte key, int hash) {
        return text;
    }

    public static String decodeCharsF(String text, byte key, int hash) {
        return text;
    }

    public static String decodeEndMarker(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFirst(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFourth(String text, byte key, int hash) {
        return text;
    }

    public static String decodeHigh(String text, byte key, int hash) {
        return text;
    }

    public static String decodeHighAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeLow(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMid(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMidAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeNarrow(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset1212(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset949(String text, byte key, int hash) {
        return text;
    }

    public static String decodeRun(String text, byte key, int hash) {
        return text;
    }

    public static String decodeRunWide(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSequence(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift1212(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift1212Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift127(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift949(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift949Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShiftBack(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSixth(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSlotE(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSpan(String text, byte key, int hash) {
        return text;
    }

    public static String decodeText(String text, byte key, int hash) {
        return text;
    }

    public static String decodeThird(String text, byte key, int hash) {
        return text;
    }

    public static String decodeValue(String text, byte key, int hash) {
        return text;
    }

    public static String decodeWide(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt(String text, byte key, int hash) {
        return text;
    }

    public static String expand(String text, byte key, int hash) {
        return text;
    }

    public static String fill(String text, byte key, int hash) {
        return text;
    }

    public static String scramble(String text, byte key, int hash) {
        return text;
    }

    public static String transform(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }

    public static String unpack(String text, byte key, int hash) {
        return text;
    }

    public static String widen(String text, byte key, int hash) {
        return text;
    }

    public static String A(String text, byte key, int hash) {
        return text;
    }

    public static String E(String text, byte key, int hash) {
        return text;
    }

    public static String F(String text, byte key, int hash) {
        return text;
    }

    public static String decodeA(String text, byte key, int hash) {
        return text;
    }
}
