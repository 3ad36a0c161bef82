package com.prisarel.chat;

public final class StringShiftDecoder {

    /**
     * Each char is reduced by 127 plus its position, so a char with code 200 at position 2 becomes
     * 71. key and hash are not read.
     */
    public static String decodeShiftMinus127(String encoded, byte key, int hash) {
        char[] chars = new char[encoded.length()];
        // Starts at -1 because it is incremented before use, which makes the first position 0.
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

    /**
     * Returns null unless the calling method's name hashes to hash, so the result depends on where
     * it is called from.
     */
    public static String decodeStackBound(String encoded, byte key, int hash) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        StackTraceElement src = trace[" ".length()];
        if (src.getMethodName().hashCode() != hash) return null;

        // Two frames up, that class name (its length plus its hashCode) is added to key, then the
        // sign is removed; a String hashCode can be negative.
        StackTraceElement target = trace["  ".length()];
        long finalKey = key;
        finalKey += (target.getClassName().length() + (target.getClassName() != null ? target.getClassName() : "").hashCode());
        char[] chars = new char[encoded.length()];
        int i = -" ".length();
        finalKey = (finalKey < 0) ? -finalKey : finalKey;
        char[] arrayOfChar;
        int j = (arrayOfChar = encoded.toCharArray()).length;
        for (int n = 0; n < j; ) {
            char c = arrayOfChar[n];
            i++;
            // The long subtraction is cut down to a char, so results wrap modulo 65536.
            long X = c - (i + finalKey);
            chars[i] = (char) (int) X;
            n++;
        }
        return new String(chars);
    }

    /**
     * The arithmetic is the same as decodeShiftMinus1212; key and hash are ignored.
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
}
