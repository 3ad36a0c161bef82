/*
 * Static text helpers that take a string, a byte and an int. Each unshiftBy method lowers every
 * character by a base plus its position. unshiftWithCallerKey decodes only when its own method
 * name hashes to methodHash, and takes its shift from the calling class name. Each remaining
 * one-line method returns the text exactly as given.
 */
package com.prisarel.chat;

public final class StringDecoderE {
    public static String unshiftBy127(String input, byte salt, int methodHash) {
        // Worked case: for base 127, the character at index 0 is lowered by 127 and the one at
        // index 1 by 128; results below zero wrap modulo 65536 through the char cast.
        char[] out = new char[input.length()];
        // Starting at -1 makes ++i yield 0 for the first character, so output positions match
        // input positions.
        int i = -1;
        for (char ch : input.toCharArray()) {
            out[++i] = (char) (ch - (127 + i));
        }
        return new String(out);
    }

    /**
     * Same scheme with base 949: a character of code 1000 at index 0 becomes code 51.
     */
    public static String unshiftBy949(String input, byte salt, int methodHash) {
        char[] out = new char[input.length()];
        int i = -1;
        for (char ch : input.toCharArray()) {
            out[++i] = (char) (ch - (949 + i));
        }
        return new String(out);
    }

    /**
     * Same body as unshiftBy949, so both give equal results for equal input.
     */
    public static String unshiftBy949Alt(String input, byte salt, int methodHash) {
        char[] out = new char[input.length()];
        int i = -1;
        for (char ch : input.toCharArray()) {
            out[++i] = (char) (ch - (949 + i));
        }
        return new String(out);
    }

    /**
     * Same scheme with base 1212: the character at index 3 is lowered by 1215.
     */
    public static String unshiftBy1212(String input, byte salt, int methodHash) {
        char[] out = new char[input.length()];
        int i = -1;
        for (char ch : input.toCharArray()) {
            out[++i] = (char) (ch - (1212 + i));
        }
        return new String(out);
    }

    /**
     * Same body as unshiftBy127.
     */
    public static String unshiftBy127Alt(String input, byte salt, int methodHash) {
        char[] out = new char[input.length()];
        int i = -1;
        for (char ch : input.toCharArray()) {
            out[++i] = (char) (ch - (127 + i));
        }
        return new String(out);
    }

    /**
     * Same body as unshiftBy1212.
     */
    public static String unshiftBy1212Alt(String input, byte salt, int methodHash) {
        char[] out = new char[input.length()];
        int i = -1;
        for (char ch : input.toCharArray()) {
            out[++i] = (char) (ch - (1212 + i));
        }
        return new String(out);
    }

    public static String unshiftWithCallerKey(String encoded, byte keyBase, int methodHash) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // Only decodes when the name of this method hashes to the expected value
        if (stack[1].getMethodName().hashCode() != methodHash) {
            return null;
        }
        StackTraceElement caller = stack[2];
        long key = keyBase;
        // The shift adds the caller's class-name length and hash to keyBase, so moving the call
        // into another class changes the decoded text.
        key += caller.getClassName().length() + (caller.getClassName() != null ? caller.getClassName() : "").hashCode();
        char[] out = new char[encoded.length()];
        int i = -1;
        // The absolute value keeps the shift from adding a negative key to characters.
        long absKey = key < 0 ? -key : key;
        for (char ch : encoded.toCharArray()) {
            // The subtraction happens in long, and the char cast keeps only the low 16 bits.
            out[++i] = (char) (ch - (i + absKey));
        }
        return new String(out);
    }

    /**
     * Returns text unchanged and ignores key and hash; every one-line method from here to the end
     * of the class behaves the same way.
     */
    public static String C(String text, byte key, int hash) {
        return text;
    }

    public static String D(String text, byte key, int hash) {
        return text;
    }

    public static String E(String text, byte key, int hash) {
        return text;
    }

    public static String G(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decode1212(String text, byte key, int hash) {
        return text;
    }

    public static String decodeA(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAscii(String text, byte key, int hash) {
        return text;
    }

    public static String decodeByOffset127(String text, byte key, int hash) {
        return text;
    }

    public static String decodeChunk(String text, byte key, int hash) {
        return text;
    }

    public static String decodeD(String text, byte key, int hash) {
        return text;
    }

    public static String decodeE(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFifth(String text, byte key, int hash) {
        return text;
    }

    public static String decodeHigh(String text, byte key, int hash) {
        return text;
    }

    public static String decodeLowShift(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMid(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMidAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeName(String text, byte key, int hash) {
        return text;
    }

    public static String decodeNarrow(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset127(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift1212(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift127Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift949(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShiftOffset1212(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShort(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSlotA(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSlotE(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSpaced(String text, byte key, int hash) {
        return text;
    }

    public static String decodeString(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt(String text, byte key, int hash) {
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

    public static String stretch(String text, byte key, int hash) {
        return text;
    }

    public static String transform(String text, byte key, int hash) {
        return text;
    }

    public static String unfold(String text, byte key, int hash) {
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

    public static String widen(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String B(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String F(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decipher(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeFormat(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeFourth(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeSecond(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String restore(String text, byte key, int hash) {
        return text;
    }

    /**
     * Returns text unchanged, like the other one-line methods.
     */
    public static String A(String text, byte key, int hash) {
        return text;
    }
}
