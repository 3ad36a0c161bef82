package com.prisarel.chat;

/**
 * String helper of the obfuscated classes (their calls name it StringDecoder6, which is another class here).
 * Nothing here decodes: each method hands its text back unchanged.
 */
public final class StringDecoder6Helper {

    private StringDecoder6Helper() {
    }

    public static String C(String text, byte key, int hash) {
        return text;
    }

    public static String D(String text, byte key, int hash) {
        return text;
    }

    public static String F(String text, byte key, int hash) {
        return text;
    }

    public static String G(String text, byte key, int hash) {
        return text;
    }

    public static String decipher(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBase(String text, byte key, int hash) {
        return text;
    }

    public static String decodeCjk101(String text, byte key, int hash) {
        return text;
    }

    public static String decodeEntry(String text, byte key, int hash) {
        return text;
    }

    public static String decodeExtended(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFifth(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFourth(String text, byte key, int hash) {
        return text;
    }

    public static String decodeGamma(String text, byte key, int hash) {
        return text;
    }

    public static String decodeLayered(String text, byte key, int hash) {
        return text;
    }

    public static String decodeLiteral(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset1212B(String text, byte key, int hash) {
        return text;
    }

    public static String decodeRound(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift1212(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift1212B(String text, byte key, int hash) {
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

    public static String decodeShiftAscii127(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShiftCjk1212(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShiftCjk949(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShiftE(String text, byte key, int hash) {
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

    public static String decrypt(String text, byte key, int hash) {
        return text;
    }

    public static String derive(String text, byte key, int hash) {
        return text;
    }

    public static String encode(String text, byte key, int hash) {
        return text;
    }

    public static String expand(String text, byte key, int hash) {
        return text;
    }

    public static String fill(String text, byte key, int hash) {
        return text;
    }

    public static String pad(String text, byte key, int hash) {
        return text;
    }

    public static String unfold(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }

    public static String widen(String text, byte key, int hash) {
        return text;
    }
}
