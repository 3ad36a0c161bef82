/*
 * Static string transforms that all take the same input, byte key and int hash arguments. The
 * shifting decoders subtract a fixed base plus the character's index from each character, and
 * decodeStackKeyed instead derives its shift from the calling class. All remaining methods ignore
 * key and hash and return the input unchanged, so an empty input always gives an empty output.
 */
package com.prisarel.chat;

public final class StringDecoder13 {

    public static String decodeShift1212(String input, byte k, int h) {
        char[] out = new char[input.length()]; int i=-1;
        // For example, the character at index 0 is lowered by 1212 and the one at index 1 by 1213;
        // the result is cast to char, so it wraps modulo 65536.
        for (char c : input.toCharArray()) out[++i] = (char)((int)c - (1212 + i));
        return new String(out);
    }

    public static String decodeShift127(String input, byte k, int h) {
        char[] out = new char[input.length()]; int i=-1;
        for (char c : input.toCharArray()) out[++i] = (char)((int)c - (127 + i));
        return new String(out);
    }

    public static String decodeShift949(String input, byte k, int h) {
        char[] out = new char[input.length()]; int i=-1;
        for (char c : input.toCharArray()) out[++i] = (char)((int)c - (949 + i));
        return new String(out);
    }

    /**
     * Performs the same transform as decodeShift1212; decodeShiftMid likewise matches
     * decodeShift949, and decodeShiftLow matches decodeShift127.
     */
    public static String decodeShiftHigh(String input, byte k, int h) {
        char[] out = new char[input.length()]; int i=-1;
        for (char c : input.toCharArray()) out[++i] = (char)((int)c - (1212 + i));
        return new String(out);
    }

    // Only decodes when h matches the hash of this method's own name; the shift is keyed by the caller's class name.
    public static String decodeStackKeyed(String input, byte k, int h) {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        // A mismatched h returns null rather than throwing, so callers must check the result
        // before using it.
        if (st[1].getMethodName().hashCode() != h) return null;
        StackTraceElement caller = st[2];
        long kk = (long) k + (caller.getClassName().length() + (caller.getClassName()!=null?caller.getClassName():"").hashCode());
        char[] out = new char[input.length()]; int i=-1;
        // Uses the magnitude of kk, so a negative class name hash still gives a positive shift; kk
        // equal to Long.MIN_VALUE would stay negative.
        long absKk = (kk < 0) ? -kk : kk;
        for (char c : input.toCharArray()) out[++i] = (char)((long)c - (i + absKk));
        return new String(out);
    }

    public static String decodeShiftMid(String input, byte k, int h) {
        char[] out = new char[input.length()]; int i=-1;
        for (char c : input.toCharArray()) out[++i] = (char)((int)c - (949 + i));
        return new String(out);
    }

    public static String decodeShiftLow(String input, byte k, int h) {
        char[] out = new char[input.length()]; int i=-1;
        for (char c : input.toCharArray()) out[++i] = (char)((int)c - (127 + i));
        return new String(out);
    }

    /**
     * Like every method from here to the end, this ignores key and hash and returns the text as
     * given.
     */
    public static String A(String text, byte key, int hash) {
        return text;
    }

    public static String C(String text, byte key, int hash) {
        return text;
    }

    public static String G(String text, byte key, int hash) {
        return text;
    }

    public static String convert(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeHigh(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMidf(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift1212Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift949Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShiftHighAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeText(String text, byte key, int hash) {
        return text;
    }

    public static String decodeTop(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt(String text, byte key, int hash) {
        return text;
    }

    public static String expand(String text, byte key, int hash) {
        return text;
    }

    public static String part(String text, byte key, int hash) {
        return text;
    }

    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    public static String token(String text, byte key, int hash) {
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

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeConstant(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeLiteral(String text, byte key, int hash) {
        return text;
    }
}
