/*
 * Turns encoded strings back into text by subtracting from each char a base value plus the char's
 * index. Only decodeWithCaller reads its extra parameters: it checks a method-name hash against
 * the current stack, then takes its shift from the seed and the calling class name, so the same
 * input decodes differently for different callers. The remaining passthrough methods return their
 * input unchanged.
 */
package com.prisarel.chat;

public final class CharLengthHelper {

    /**
     * Each char at index i loses 1212 + i, computed in int and cast back, so values below zero
     * wrap modulo 65536; for example char 1300 at index 2 becomes 1300 - 1214 = 86. The seed and
     * methodHash parameters are not read.
     */
    public static String unshiftChars1212(final String text, byte seed, int methodHash) {
        final char[] array = new char[text.length()];
        int index = -1;
        for (char c : text.toCharArray()) {
            index++;
            array[index] = (char) (c - (1212 + index));
        }
        return new String(array);
    }

    // Decodes only when called from the method whose name hash matches; the shift depends on the calling class.
    public static String decodeWithCaller(final String text, final byte seed, final int methodHash) {
        // Frame 1 is expected to be this method and frame 2 the class that called it.
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Only a methodHash equal to the String hashCode of this method's own name passes; any
        // other value gives null.
        if (stackTrace[1].getMethodName().hashCode() != methodHash) {
            return null;
        }
        final StackTraceElement element = stackTrace[2];
        long shift = seed;
        // For example, seed 3 with a caller class name of length 10 and hash 5 gives a shift of
        // 18.
        shift += (long) (element.getClassName().length() + ((element.getClassName() != null) ? element.getClassName() : "").hashCode());
        final char[] array = new char[text.length()];
        int index = -1;
        long absShift = shift < 0L ? -shift : shift;
        for (char c : text.toCharArray()) {
            index++;
            long calc = c - (index + absShift);
            // The long result keeps only its low 16 bits when cast to char.
            array[index] = (char) (int) calc;
        }
        return new String(array);
    }

    /**
     * Gives the same result as unshiftChars1212 for every input.
     */
    public static String unshiftCharsAlt1212(final String text, byte seed, int methodHash) {
        final char[] array = new char[text.length()];
        int index = -1;
        for (char c : text.toCharArray()) {
            index++;
            array[index] = (char) (c - (1212 + index));
        }
        return new String(array);
    }

    /**
     * Uses base 949, so char 1000 at index 1 becomes 1000 - 950 = 50.
     */
    public static String unshiftChars949(final String text, byte seed, int methodHash) {
        final char[] array = new char[text.length()];
        int index = -1;
        for (char c : text.toCharArray()) {
            index++;
            array[index] = (char) (c - (949 + index));
        }
        return new String(array);
    }

    /**
     * Gives the same result as unshiftChars949.
     */
    public static String unshiftCharsAlt949(final String text, byte seed, int methodHash) {
        final char[] array = new char[text.length()];
        int index = -1;
        for (char c : text.toCharArray()) {
            index++;
            array[index] = (char) (c - (949 + index));
        }
        return new String(array);
    }

    /**
     * Uses base 127, so char 200 at index 0 becomes 73.
     */
    public static String unshiftChars127(final String text, byte seed, int methodHash) {
        final char[] array = new char[text.length()];
        int index = -1;
        for (char c : text.toCharArray()) {
            index++;
            array[index] = (char) (c - (127 + index));
        }
        return new String(array);
    }

    /**
     * Gives the same result as unshiftChars127.
     */
    public static String unshiftCharsAlt127(final String text, byte seed, int methodHash) {
        final char[] array = new char[text.length()];
        int index = -1;
        for (char c : text.toCharArray()) {
            index++;
            array[index] = (char) (c - (127 + index));
        }
        return new String(array);
    }

    /**
     * Returns its input unchanged, as does every method from here to the end of the class.
     */
    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBase(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFrom(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMid(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift949(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShiftHigh(String text, byte key, int hash) {
        return text;
    }

    public static String decodeUnshiftCharsAlt1212(String text, byte key, int hash) {
        return text;
    }

    public static String decodeUnshiftCharsAlt127(String text, byte key, int hash) {
        return text;
    }

    public static String encode(String text, byte key, int hash) {
        return text;
    }

    public static String pad(String text, byte key, int hash) {
        return text;
    }

    public static String unshiftCharsShort(String text, byte key, int hash) {
        return text;
    }

    public static String widen(String text, byte key, int hash) {
        return text;
    }
}
