/*
 * Turns an input string into another of the same length, one char at a time, in three ways. The
 * fixed-offset methods subtract a constant plus the char's position. B subtracts the position plus
 * a key built from its seed and the calling class, and only does so when a hash matches. The rest
 * return the text they are given. Every method is static and keeps no state, so calls need no
 * order and can run on any thread.
 */
package com.prisarel.chat;

public final class StringDecoder18 {

    /**
     * Subtracts 1212 plus the char's zero-based index from each char, so index 0 loses 1212 and
     * index 3 loses 1215. Results below zero wrap modulo 65536 in the char cast, so a char of 1000
     * at index 0 becomes 65324. Empty input yields an empty string, and null input throws
     * NullPointerException at value.length().
     */
    public static String decodeHigh(final String value, final byte seed, final int hash) {
        final char[] decoded = new char[value.length()];
        // index starts at -1 and is raised before use, so the first char lands at position 0 and
        // decoded fills in step with the loop.
        int index = -1;
        for (char ch : value.toCharArray()) {
            index++;
            decoded[index] = (char) (ch - (1212 + index));
        }
        final String result = new String(decoded);
        return result;
    }

    /**
     * Uses the same scheme as decodeHigh with base 949, so index 2 loses 951.
     */
    public static String decodeMid(final String value, final byte seed, final int hash) {
        final char[] decoded = new char[value.length()];
        int index = -1;
        for (char ch : value.toCharArray()) {
            index++;
            decoded[index] = (char) (ch - (949 + index));
        }
        final String result = new String(decoded);
        return result;
    }

    /**
     * Uses the same scheme with base 127, so index 0 loses 127 and index 4 loses 131.
     */
    public static String decodeLow(final String value, final byte seed, final int hash) {
        final char[] decoded = new char[value.length()];
        int index = -1;
        for (char ch : value.toCharArray()) {
            index++;
            decoded[index] = (char) (ch - (127 + index));
        }
        final String result = new String(decoded);
        return result;
    }

    /**
     * Gives the same output as decodeLow for every input.
     */
    public static String decodeLowAlt(final String value, final byte seed, final int hash) {
        final char[] decoded = new char[value.length()];
        int index = -1;
        for (char ch : value.toCharArray()) {
            index++;
            decoded[index] = (char) (ch - (127 + index));
        }
        final String result = new String(decoded);
        return result;
    }

    /**
     * Gives the same output as decodeHigh for every input.
     */
    public static String decodeHighAlt(final String value, final byte seed, final int hash) {
        final char[] decoded = new char[value.length()];
        int index = -1;
        for (char ch : value.toCharArray()) {
            index++;
            decoded[index] = (char) (ch - (1212 + index));
        }
        final String result = new String(decoded);
        return result;
    }

    /**
     * Gives the same output as decodeMid for every input.
     */
    public static String decodeMidAlt(final String value, final byte seed, final int hash) {
        final char[] decoded = new char[value.length()];
        int index = -1;
        for (char ch : value.toCharArray()) {
            index++;
            decoded[index] = (char) (ch - (949 + index));
        }
        final String result = new String(decoded);
        return result;
    }

    // Returns null unless the method's own name hashes to the given value; the key depends on the calling class.
    public static String B(final String value, final byte seed, final int hash) {
        // On a JVM that keeps all frames, element 0 is getStackTrace itself, index 1 is the
        // running method and index 2 is the frame that called it.
        final StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // hash must equal the String hashCode of that method name. For the name B this is 66, so
        // any other hash gives null before any work on value.
        if (trace[1].getMethodName().hashCode() != hash)
            return null;
        // Only the class name of the calling frame is read here, not its method or line.
        final StackTraceElement caller = trace[2];
        long key = seed;
        // key is seed plus the class name's length plus its hashCode. The last two are added as
        // ints, so the sum may wrap before it is widened to long. For example, seed 3, length 10
        // and hashCode 50 give key 63.
        key += (long) (caller.getClassName().length() + (caller.getClassName() == null ? "" : caller.getClassName()).hashCode());
        final char[] decoded = new char[value.length()];
        int index = -1;
        // Negating cannot overflow here, because key stays within roughly the int range plus a
        // byte and never reaches Long.MIN_VALUE.
        key = key < 0L ? -key : key;
        for (char ch : value.toCharArray()) {
            index++;
            // Subtracts the position plus key, so with key 5 a char of 104 at index 2 gives 97.
            long shifted = ch - (index + key);
            // The cast keeps only the low 16 bits of the long, so large keys or negative results
            // wrap modulo 65536.
            decoded[index] = (char) shifted;
        }
        final String result = new String(decoded);
        return result;
    }

    /**
     * Returns text itself, the same reference, for any key and hash, and null text comes back as
     * null. Every method from here to the end of the class behaves the same way.
     */
    public static String A(String text, byte key, int hash) {
        return text;
    }

    public static String C(String text, byte key, int hash) {
        return text;
    }

    public static String E(String text, byte key, int hash) {
        return text;
    }

    public static String F(String text, byte key, int hash) {
        return text;
    }

    public static String chunk(String text, byte key, int hash) {
        return text;
    }

    public static String decipher(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeChars(String text, byte key, int hash) {
        return text;
    }

    public static String decodeD(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFifth(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFirst(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset949A(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift127(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShiftAlt1212(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShiftHigh(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShifted(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSigma(String text, byte key, int hash) {
        return text;
    }

    public static String decodeString(String text, byte key, int hash) {
        return text;
    }

    public static String decodeText(String text, byte key, int hash) {
        return text;
    }

    public static String decodeTop(String text, byte key, int hash) {
        return text;
    }

    public static String decodeUnshiftChars127(String text, byte key, int hash) {
        return text;
    }

    public static String decodeUnshiftChars949(String text, byte key, int hash) {
        return text;
    }

    public static String decodeUnshiftCharsAlt1212(String text, byte key, int hash) {
        return text;
    }

    public static String decodeUnshiftCharsAlt127(String text, byte key, int hash) {
        return text;
    }

    public static String decodeUnshiftCharsAlt949(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt(String text, byte key, int hash) {
        return text;
    }

    public static String extend(String text, byte key, int hash) {
        return text;
    }

    public static String fill(String text, byte key, int hash) {
        return text;
    }

    public static String fragment(String text, byte key, int hash) {
        return text;
    }

    public static String pad(String text, byte key, int hash) {
        return text;
    }

    public static String piece(String text, byte key, int hash) {
        return text;
    }

    public static String scramble(String text, byte key, int hash) {
        return text;
    }

    public static String segment(String text, byte key, int hash) {
        return text;
    }

    public static String unfold(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }

    public static String unshiftChars1212(String text, byte key, int hash) {
        return text;
    }

    public static String unshiftChars127(String text, byte key, int hash) {
        return text;
    }

    public static String unshiftChars949(String text, byte key, int hash) {
        return text;
    }

    public static String unshiftCharsAlt1212(String text, byte key, int hash) {
        return text;
    }

    public static String unshiftCharsAlt127(String text, byte key, int hash) {
        return text;
    }

    public static String unshiftCharsAlt949(String text, byte key, int hash) {
        return text;
    }

    public static String widen(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeConstant(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeEntry(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeMessage(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeValue(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String restore(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String restoreString(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String unscramble(String text, byte key, int hash) {
        return text;
    }
}
