package com.prisarel.chat;

public final class LegacyStringDecoder3 {

    // The key is taken from the calling class name; the call is rejected unless key8 matches this method's name hash
    public static String decodeCallerKeyed(String str, byte key5, int key8) {
        // Index 0 of the trace is getStackTrace itself, 1 is this method and 2 is whoever called
        // it, so moving this code into a helper shifts every index.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // A key8 other than the hash of this method's own name yields null, not a decoded string,
        // so callers must handle null.
        if (stackTrace[1].getMethodName().hashCode() != key8) {
            return null;
        }
        StackTraceElement caller = stackTrace[2];
        // The sum is widened to long, so a large class-name hash plus key5 cannot overflow int
        // here.
        long key = key5 + (long) (caller.getClassName().length() + (caller.getClassName() != null ? caller.getClassName() : "").hashCode());

        char[] charArray = str.toCharArray();
        char[] buffer = new char[charArray.length];
        int bufferPos = -1;
        // The key is made non-negative before the loop so that the shift is always subtracted.
        key = key < 0 ? -key : key;
        // Each char is shifted down by its index plus the key, and the cast to char wraps modulo
        // 65536. Example: key 10, char 100 at index 3 gives 87.
        for (char c : charArray) buffer[++bufferPos] = (char) ((c - (bufferPos + key)));
        return new String(buffer);
    }

    /**
     * Shifts each char down by its index plus 949. Example: char 1000 at index 2 gives 49. key5
     * and key8 are ignored, and an empty input gives an empty string.
     */
    public static String decodeShift949(String str, byte key5, int key8) {
        char[] buffer = new char[str.length()];
        int bufferPos = -1;
        for (char c : str.toCharArray()) buffer[++bufferPos] = (char) ((c - (bufferPos + 949)));
        return new String(buffer);
    }

    /**
     * Same as decodeShift949, but with an offset of 127. Example: char 200 at index 1 gives 72.
     */
    public static String decodeShift127(String str, byte key5, int key8) {
        char[] buffer = new char[str.length()];
        int bufferPos = -1;
        for (char c : str.toCharArray()) buffer[++bufferPos] = (char) ((c - (bufferPos + 127)));
        return new String(buffer);
    }

    /**
     * Same result as decodeShift127, with the index increment on its own line.
     */
    public static String decodeShift127Alt(String str, byte key5, int key8) {
        char[] buffer = new char[str.length()];
        int bufferPos = -1;
        for (char c : str.toCharArray()) {
            bufferPos++;
            buffer[bufferPos] = (char) ((c - (bufferPos + 127)));
        }
        return new String(buffer);
    }

    /**
     * Offset 1212. Example: char 1300 at index 0 gives 88. Results below zero wrap around as char.
     */
    public static String decodeShift1212(String str, byte key5, int key8) {
        char[] buffer = new char[str.length()];
        int bufferPos = -1;
        for (char c : str.toCharArray()) buffer[++bufferPos] = (char) ((c - (bufferPos + 1212)));
        return new String(buffer);
    }

    /**
     * Same result as decodeShift949.
     */
    public static String decodeShift949Alt(String str, byte key5, int key8) {
        char[] buffer = new char[str.length()];
        int bufferPos = -1;
        for (char c : str.toCharArray()) {
            bufferPos++;
            buffer[bufferPos] = (char) ((c - (bufferPos + 949)));
        }
        return new String(buffer);
    }

    /**
     * Same result as decodeShift1212.
     */
    public static String decodeShift1212Alt(String str, byte key5, int key8) {
        char[] buffer = new char[str.length()];
        int bufferPos = -1;
        for (char c : str.toCharArray()) {
            bufferPos++;
            buffer[bufferPos] = (char) ((c - (bufferPos + 1212)));
        }
        return new String(buffer);
    }

    public static String E(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBytes(String text, byte key, int hash) {
        return text;
    }

    public static String decodeChars(String text, byte key, int hash) {
        return text;
    }

    public static String decodeName(String text, byte key, int hash) {
        return text;
    }

    public static String decodeRange101(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift1212Pair(String text, byte key, int hash) {
        return text;
    }

    public static String deobfuscate(String text, byte key, int hash) {
        return text;
    }

    public static String pad(String text, byte key, int hash) {
        return text;
    }

    public static String piece(String text, byte key, int hash) {
        return text;
    }

    public static String stretch(String text, byte key, int hash) {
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

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }

    public static String unwrapKey(String text, byte key, int hash) {
        return text;
    }
}
