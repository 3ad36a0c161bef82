package com.prisarel.chat;

/**
 * Index-shift string decoders. Every method returns a string the same length as its input, so only
 * lengths are relied on by the switch tables.
 */
public final class LegacyChatStringDecoder {
    /**
     * Subtracts index plus 127 from each char. Example: char 130 at index 2 gives 1. key5 and key8
     * are unused.
     */
    public static String decodeShift127Alt(final String str, final byte key5, final int key8) {
        final char[] buffer = new char[str.length()];
        int bufferPos = -1;
        char[] array;
        for (int length = (array = str.toCharArray()).length, j = 0; j < length; ++j) {
            final char c = array[j];
            ++bufferPos;
            buffer[bufferPos] = (char)(c - (bufferPos + 127));
        }
        return new String(buffer);
    }

    /**
     * Subtracts index plus 1212 from each char, wrapping as char when the result falls below zero.
     */
    public static String decodeShift1212Alt(final String str, final byte key5, final int key8) {
        final char[] buffer = new char[str.length()];
        int bufferPos = -1;
        char[] array;
        for (int length = (array = str.toCharArray()).length, j = 0; j < length; ++j) {
            final char c = array[j];
            ++bufferPos;
            buffer[bufferPos] = (char)(c - (bufferPos + 1212));
        }
        return new String(buffer);
    }

    // The key is taken from the calling class name; the call is rejected unless key8 matches this method's name hash
    public static String decodeCallerKeyed(final String str, final byte key5, final int key8) {
        // The trace indices assume this method is called directly: 1 is this frame and 2 is the
        // caller.
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Returns null when key8 does not equal the hash of this method's name.
        if (stackTrace[1].getMethodName().hashCode() != key8) {
            return null;
        }
        final StackTraceElement stackTraceElement = stackTrace[2];
        // The key depends on the calling class name, so the same input decodes differently from
        // different classes.
        long key = key5 + (long)(stackTraceElement.getClassName().length() + ((stackTraceElement.getClassName() != null) ? stackTraceElement.getClassName() : "").hashCode());
        final char[] charArray = str.toCharArray();
        final char[] buffer = new char[charArray.length];
        int bufferPos = -1;
        // Negating makes the key non-negative before it is used as a shift.
        if (key < 0L) {
            key = -key;
        }
        char[] array;
        for (int length = (array = charArray).length, j = 0; j < length; ++j) {
            final char c = array[j];
            ++bufferPos;
            // Example: key 5, char 50 at index 4 gives 41.
            buffer[bufferPos] = (char)(c - (bufferPos + key));
        }
        return new String(buffer);
    }

    /**
     * Offset 949 per char plus the index. An empty input returns an empty string.
     */
    public static String decodeShift949Alt(final String str, final byte key5, final int key8) {
        final char[] buffer = new char[str.length()];
        int bufferPos = -1;
        char[] array;
        for (int length = (array = str.toCharArray()).length, j = 0; j < length; ++j) {
            final char c = array[j];
            ++bufferPos;
            buffer[bufferPos] = (char)(c - (bufferPos + 949));
        }
        return new String(buffer);
    }

    /**
     * Same arithmetic as decodeShift127Alt.
     */
    public static String decodeShift127(final String str, final byte key5, final int key8) {
        final char[] buffer = new char[str.length()];
        int bufferPos = -1;
        char[] array;
        for (int length = (array = str.toCharArray()).length, j = 0; j < length; ++j) {
            final char c = array[j];
            ++bufferPos;
            buffer[bufferPos] = (char)(c - (bufferPos + 127));
        }
        return new String(buffer);
    }

    /**
     * Same arithmetic as decodeShift1212Alt.
     */
    public static String decodeShift1212(final String str, final byte key5, final int key8) {
        final char[] buffer = new char[str.length()];
        int bufferPos = -1;
        char[] array;
        for (int length = (array = str.toCharArray()).length, j = 0; j < length; ++j) {
            final char c = array[j];
            ++bufferPos;
            buffer[bufferPos] = (char)(c - (bufferPos + 1212));
        }
        return new String(buffer);
    }

    /**
     * Same arithmetic as decodeShift949Alt.
     */
    public static String decodeShift949(final String str, final byte key5, final int key8) {
        final char[] buffer = new char[str.length()];
        int bufferPos = -1;
        char[] array;
        for (int length = (array = str.toCharArray()).length, j = 0; j < length; ++j) {
            final char c = array[j];
            ++bufferPos;
            buffer[bufferPos] = (char)(c - (bufferPos + 949));
        }
        return new String(buffer);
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

    public static String G(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAscii(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBoundary(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMasked(String text, byte key, int hash) {
        return text;
    }

    public static String decodeNarrowAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset(String text, byte key, int hash) {
        return text;
    }

    public static String decodePart(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift949Extra(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShiftBack(String text, byte key, int hash) {
        return text;
    }

    public static String decodeWide(String text, byte key, int hash) {
        return text;
    }

    public static String decodeXored(String text, byte key, int hash) {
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

    public static String unshift(String text, byte key, int hash) {
        return text;
    }

    public static String widen(String text, byte key, int hash) {
        return text;
    }
}
