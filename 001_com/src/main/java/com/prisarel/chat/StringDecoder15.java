package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class StringDecoder15 {

    private StringDecoder15() {
    }

    public static String beta(String text, byte key, int hash) {
        return text;
    }

    public static String decipher(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeA(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAscii(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAsciiAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBasic(String text, byte key, int hash) {
        return text;
    }

    public static String decodeConstant(String text, byte key, int hash) {
        return text;
    }

    public static String decodeD(String text, byte key, int hash) {
        return text;
    }

    public static String decodeData(String text, byte key, int hash) {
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

    public static String decodeHigh(String text, byte key, int hash) {
        return text;
    }

    public static String decodeHighAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMid(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMidAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSecondary(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift1212(String text, byte key, int hash) {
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

    public static String epsilon(String text, byte key, int hash) {
        return text;
    }

    public static String expand(String text, byte key, int hash) {
        return text;
    }

    public static String fetch(String text, byte key, int hash) {
        return text;
    }

    public static String obtain(String text, byte key, int hash) {
        return text;
    }

    public static String resolve(String text, byte key, int hash) {
        return text;
    }

    public static String restore(String text, byte key, int hash) {
        return text;
    }

    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    public static String stretch(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }

    public static String unpack(String text, byte key, int hash) {
        return text;
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }

    public static String unshift(String text, byte key, int hash) {
        return text;
    }

    public static String unshuffle(String text, byte key, int hash) {
        return text;
    }

    public static String widen(String text, byte key, int hash) {
        return text;
    }

    public static String zeta(String text, byte key, int hash) {
        return text;
    }

    public static String A(String text, byte key, int hash) {
        return text;
    }

    public static String B(String text, byte key, int hash) {
        return text;
    }

    public static String C(String text, byte key, int hash) {
        return text;
    }

    public static String D(String text, byte key, int hash) {
        return text;
    }

    public static String E(String text, byte key, int hash) {
        return text;
    }

    public static String F(String text, byte key, int hash) {
        return text;
    }
}
