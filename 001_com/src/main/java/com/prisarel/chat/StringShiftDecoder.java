/*
 * Turns encoded strings back into text by shifting each character down by a fixed offset plus its
 * position. Six variants use offsets of 127, 1212 or 949, and each offset appears in two methods
 * with identical bodies. One variant instead builds its offset from its key and the calling class,
 * after checking a method name against its hash argument. The remaining methods return their input
 * unchanged, and no method keeps state.
 */
package com.prisarel.chat;

public final class StringShiftDecoder {

    /**
     * Each output char is the input char minus 127 minus its index; key and hash are ignored. The
     * index starts at -1 and is raised before use, so chars 200 and 201 give 73 and 73. Null input
     * throws NullPointerException, and empty input gives an empty string.
     */
    public static String decodeShiftMinus127(String encoded, byte key, int hash) {
        char[] chars = new char[encoded.length()];
        int i = -" ".length();
        char[] arrayOfChar;
        int j = (arrayOfChar = encoded.toCharArray()).length;
        for (int n = 0; n < j; ) {
            char c = arrayOfChar[n];
            i++;
            // The cast wraps values below zero, so a char 5 at index 0 gives 65414.
            chars[i] = (char) (c - 127 - i);
            n++;
        }
        return new String(chars);
    }

    /**
     * Same scheme with an offset of 1212: a char 1300 at index 0 yields 88.
     */
    public static String decodeShiftMinus1212(String encoded, byte key, int hash) {
        char[] chars = new char[encoded.length()];
        int i = -" ".length();
        char[] arrayOfChar;
        int j = (arrayOfChar = encoded.toCharArray()).length;
        for (int n = 0; n < j; ) {
            char c = arrayOfChar[n];
            i++;
            chars[i] = (char) (c - 1212 - i);
            n++;
        }
        return new String(chars);
    }

    /**
     * Offset 949: a char 1000 at index 1 yields 50.
     */
    public static String decodeShiftMinus949(String encoded, byte key, int hash) {
        char[] chars = new char[encoded.length()];
        int i = -" ".length();
        char[] arrayOfChar;
        int j = (arrayOfChar = encoded.toCharArray()).length;
        for (int n = 0; n < j; ) {
            char c = arrayOfChar[n];
            i++;
            chars[i] = (char) (c - 949 - i);
            n++;
        }
        return new String(chars);
    }

    public static String decodeStackBound(String encoded, byte key, int hash) {
        // Element 1 of the trace is read as this method and element 2 as its caller; a VM that
        // drops frames would shift both.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        StackTraceElement src = trace[" ".length()];
        // Returns null unless the hash of the method name at element 1 equals the hash argument.
        if (src.getMethodName().hashCode() != hash) return null;

        StackTraceElement target = trace["  ".length()];
        long finalKey = key;
        // Mixes the byte key with the caller's class name length and String hashCode, so the same
        // input decodes differently from different classes. With key 5 and a caller class named A,
        // the offset is 5 + 1 + 65 = 71.
        finalKey += (target.getClassName().length() + (target.getClassName() != null ? target.getClassName() : "").hashCode());
        char[] chars = new char[encoded.length()];
        int i = -" ".length();
        // The sum is a long, so taking the absolute value cannot overflow and leaves a
        // non-negative offset.
        finalKey = (finalKey < 0) ? -finalKey : finalKey;
        char[] arrayOfChar;
        int j = (arrayOfChar = encoded.toCharArray()).length;
        for (int n = 0; n < j; ) {
            char c = arrayOfChar[n];
            i++;
            // Only the low 16 bits survive the casts: with offset 71, a char 171 at index 0 gives
            // 100.
            long X = c - (i + finalKey);
            chars[i] = (char) (int) X;
            n++;
        }
        return new String(chars);
    }

    /**
     * Same body as decodeShiftMinus1212.
     */
    public static String decodeShiftMinus1212Alt(String encoded, byte key, int hash) {
        char[] chars = new char[encoded.length()];
        int i = -" ".length();
        char[] arrayOfChar;
        int j = (arrayOfChar = encoded.toCharArray()).length;
        for (int n = 0; n < j; ) {
            char c = arrayOfChar[n];
            i++;
            chars[i] = (char) (c - 1212 - i);
            n++;
        }
        return new String(chars);
    }

    /**
     * Same body as decodeShiftMinus949.
     */
    public static String decodeShiftMinus949Alt(String encoded, byte key, int hash) {
        char[] chars = new char[encoded.length()];
        int i = -" ".length();
        char[] arrayOfChar;
        int j = (arrayOfChar = encoded.toCharArray()).length;
        for (int n = 0; n < j; ) {
            char c = arrayOfChar[n];
            i++;
            chars[i] = (char) (c - 949 - i);
            n++;
        }
        return new String(chars);
    }

    /**
     * Same body as decodeShiftMinus127.
     */
    public static String decodeShiftMinus127Alt(String encoded, byte key, int hash) {
        char[] chars = new char[encoded.length()];
        int i = -" ".length();
        char[] arrayOfChar;
        int j = (arrayOfChar = encoded.toCharArray()).length;
        for (int n = 0; n < j; ) {
            char c = arrayOfChar[n];
            i++;
            chars[i] = (char) (c - 127 - i);
            n++;
        }
        return new String(chars);
    }

    /**
     * Returns the text unchanged and ignores key and hash, so null comes back as null; every
     * method from here to the end of the class does the same.
     */
    public static String C(String text, byte key, int hash) {
        return text;
    }

    public static String F(String text, byte key, int hash) {
        return text;
    }

    public static String G(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeChars1212First(String text, byte key, int hash) {
        return text;
    }

    public static String decodeChars949Second(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFifth(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFirst(String text, byte key, int hash) {
        return text;
    }

    public static String decodeHigh(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset1212Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset949(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift127(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift949(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShiftBack(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShiftBasic(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShiftCompact(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShiftPlain(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShiftPlus(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShifted(String text, byte key, int hash) {
        return text;
    }

    public static String decodeThird(String text, byte key, int hash) {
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

    public static String pad(String text, byte key, int hash) {
        return text;
    }

    public static String piece(String text, byte key, int hash) {
        return text;
    }

    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    public static String scramble(String text, byte key, int hash) {
        return text;
    }

    public static String shift(String text, byte key, int hash) {
        return text;
    }

    public static String stretch(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }

    public static String widen(String text, byte key, int hash) {
        return text;
    }
}
