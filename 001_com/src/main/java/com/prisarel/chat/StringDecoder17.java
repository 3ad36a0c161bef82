/*
 * Static string transforms that each take a text, a byte and an int. The shift methods lower each
 * character by a fixed base plus its index and ignore the byte and the int. decodeTimeSeeded
 * instead builds its offset from the byte and the calling class's name, and checks the int against
 * its own method name. Every method from A to the end returns its text unchanged.
 */
package com.prisarel.chat;

public final class StringDecoder17 {

    /**
     * Each char drops by 949 plus its index; the char cast wraps modulo 65536, so a char of 100 at
     * index 0 becomes 100 - 949 = -849, stored as 64687.
     */
    public static String decodeShift949(String s, byte seed, int idTag) {
        char[] chars = new char[s.length()];
        int checksum = -1;
        for (char c : s.toCharArray()) {
            checksum++;
            int newC = c - (949 + checksum);
            chars[checksum] = (char) newC;
        }
        return new String(chars);
    }

    /**
     * Same scheme with base 1212: a char of 1300 at index 1 becomes 1300 - 1213 = 87.
     */
    public static String decodeShift1212(String s, byte seed, int idTag) {
        char[] chars = new char[s.length()];
        int checksum = -1;
        for (char c : s.toCharArray()) {
            checksum++;
            int newC = c - (1212 + checksum);
            chars[checksum] = (char) newC;
        }
        return new String(chars);
    }

    public static String decodeTimeSeeded(String s, byte seed, int idTag) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Index 1 of the trace is normally this method itself, so the call returns null unless
        // idTag equals the hashCode of this method's name.
        if (stackTrace[1].getMethodName().hashCode() != idTag) {
            return null;
        }
        // Index 2 is whoever called this method, so the same input gives different output when
        // called from different classes.
        StackTraceElement caller = stackTrace[2];
        String className = caller.getClassName();
        // The length and hashCode are added as int and only then widened to long, so the sum can
        // wrap. For seed 5 and class name a.B: length 3, hashCode 94709, key 94717.
        long line = seed + (className.length() + (className != null ? className : "").hashCode());
        char[] chars = new char[s.length()];
        int checksum = -1;
        // Because the key comes from an int sum, its absolute value is never negative, so each
        // char is lowered by its index plus a non-negative amount.
        long positive = line < 0 ? -line : line;
        for (char c : s.toCharArray()) {
            checksum++;
            // The char cast keeps only the low 16 bits of this difference.
            long sum = c - (checksum + positive);
            chars[checksum] = (char) sum;
        }
        return new String(chars);
    }

    /**
     * Same arithmetic as decodeShift949.
     */
    public static String decodeShift949Alt(String s, byte seed, int idTag) {
        char[] chars = new char[s.length()];
        int checksum = -1;
        for (char c : s.toCharArray()) {
            checksum++;
            int newC = c - (949 + checksum);
            chars[checksum] = (char) newC;
        }
        return new String(chars);
    }

    /**
     * Base 127: a char of 200 at index 0 becomes 200 - 127 = 73.
     */
    public static String decodeShift127(String s, byte seed, int idTag) {
        char[] chars = new char[s.length()];
        int checksum = -1;
        for (char c : s.toCharArray()) {
            checksum++;
            int newC = c - (127 + checksum);
            chars[checksum] = (char) newC;
        }
        return new String(chars);
    }

    /**
     * Same arithmetic as decodeShift127.
     */
    public static String decodeShift127Alt(String s, byte seed, int idTag) {
        char[] chars = new char[s.length()];
        int checksum = -1;
        for (char c : s.toCharArray()) {
            checksum++;
            int newC = c - (127 + checksum);
            chars[checksum] = (char) newC;
        }
        return new String(chars);
    }

    /**
     * Same arithmetic as decodeShift1212.
     */
    public static String decodeShift1212Alt(String s, byte seed, int idTag) {
        char[] chars = new char[s.length()];
        int checksum = -1;
        for (char c : s.toCharArray()) {
            checksum++;
            int newC = c - (1212 + checksum);
            chars[checksum] = (char) newC;
        }
        return new String(chars);
    }

    /**
     * Returns text untouched and ignores key and hash, as does each method after it in this class.
     */
    public static String A(String text, byte key, int hash) {
        return text;
    }

    public static String C(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBytes(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFourth(String text, byte key, int hash) {
        return text;
    }

    public static String decodeString(String text, byte key, int hash) {
        return text;
    }

    public static String decodeText(String text, byte key, int hash) {
        return text;
    }

    public static String decodeWide(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt(String text, byte key, int hash) {
        return text;
    }

    public static String deobfuscate(String text, byte key, int hash) {
        return text;
    }

    public static String part(String text, byte key, int hash) {
        return text;
    }

    public static String segment(String text, byte key, int hash) {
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

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeEntry(String text, byte key, int hash) {
        return text;
    }

    public static String F(String text, byte key, int hash) {
        return text;
    }

    public static String B(String text, byte key, int hash) {
        return text;
    }
}
