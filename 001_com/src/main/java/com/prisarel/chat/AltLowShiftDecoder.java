/*
 * Recovers text by shifting each char of an encoded string downward. The fixed offsets are 127,
 * 949 and 1212, and each offset has a First and a Second method with the same body.
 * decodeFromCaller takes its shift from the key and from the name of the class that called it, and
 * it checks a stack frame's method name against lambdaHash before it decodes anything. Every other
 * method hands its text back unchanged. No method shares state with another, so they can be called
 * in any order.
 */
package com.prisarel.chat;

/*
 * Character shift decoders. The plain decoders subtract a fixed offset plus the
 * character index; the key and hash arguments are ignored by them.
 */
public final class AltLowShiftDecoder {

    /**
     * Returns a new string with the same length as encoded, built char by char in one pass.
     */
    public static String decodeChars1212First(String encoded, byte key, int lambdaHash) {
        // Because the array is sized from encoded.length(), a null input throws
        // NullPointerException and an empty input returns an empty string.
        char[] output = new char[encoded.length()];
        int index = -1;

        for (char c : encoded.toCharArray()) {
            // Java evaluates the subscript ++index before the right-hand side, so index already
            // holds the current position there. For example, code 1300 at position 3 gives 1300 -
            // 1212 - 3 = 85. A negative result wraps modulo 65536 in the char cast: code 1000 at
            // position 0 gives 65324.
            output[++index] = (char) (c - 1212 - index);
        }

        return new String(output);
    }

    /**
     * This is the same loop with offset 949: code 1000 at position 0 gives 51.
     */
    public static String decodeChars949First(String encoded, byte key, int lambdaHash) {
        char[] output = new char[encoded.length()];
        int index = -1;

        for (char c : encoded.toCharArray()) {
            output[++index] = (char) (c - 949 - index);
        }

        return new String(output);
    }

    /**
     * The body is identical to decodeChars949First, so both return the same output for the same
     * input.
     */
    public static String decodeChars949Second(String encoded, byte key, int lambdaHash) {
        char[] output = new char[encoded.length()];
        int index = -1;

        for (char c : encoded.toCharArray()) {
            output[++index] = (char) (c - 949 - index);
        }

        return new String(output);
    }

    /**
     * With offset 127, code 200 at position 2 gives 200 - 127 - 2 = 71.
     */
    public static String decodeChars127First(String encoded, byte key, int lambdaHash) {
        char[] output = new char[encoded.length()];
        int index = -1;

        for (char c : encoded.toCharArray()) {
            output[++index] = (char) (c - 127 - index);
        }

        return new String(output);
    }

    /**
     * The body is identical to decodeChars127First.
     */
    public static String decodeChars127Second(String encoded, byte key, int lambdaHash) {
        char[] output = new char[encoded.length()];
        int index = -1;

        for (char c : encoded.toCharArray()) {
            output[++index] = (char) (c - 127 - index);
        }

        return new String(output);
    }

    /**
     * The body is identical to decodeChars1212First.
     */
    public static String decodeChars1212Second(String encoded, byte key, int lambdaHash) {
        char[] output = new char[encoded.length()];
        int index = -1;

        for (char c : encoded.toCharArray()) {
            output[++index] = (char) (c - 1212 - index);
        }

        return new String(output);
    }

    /*
     * Decodes using the immediate caller class name. Returns null if the current
     * method name hash does not match lambdaHash.
     */
    public static String decodeFromCaller(String encoded, byte key, int lambdaHash) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();

        // lambdaHash must equal the String.hashCode of the method name at stack index 1. Reading
        // index 2 below also needs at least three frames, or an ArrayIndexOutOfBoundsException is
        // thrown.
        if (stack[1].getMethodName().hashCode() != lambdaHash) {
            return null;
        }

        // The class in this frame sets the shift, so one encoded string decodes differently
        // depending on which class makes the call.
        StackTraceElement caller = stack[2];

        // key is a byte, so mix starts between -128 and 127 after sign extension, and the int sum
        // added next wraps on overflow before it is widened.
        long mix = key;
        // length and hash are summed as int before widening
        mix += (long) (caller.getClassName().length() + caller.getClassName().hashCode());

        char[] output = new char[encoded.length()];
        int index = -1;

        // Taking the absolute value makes the shift non-negative, and it cannot hit Long.MIN_VALUE
        // because mix is a byte plus an int. For example, key 5 with a class name of length 10 and
        // hash -40 gives 5 + (-30) = -25, so the shift is 25.
        mix = mix < 0 ? -mix : mix;

        for (char c : encoded.toCharArray()) {
            // The subtraction is done in long and narrowed to char, which keeps the low 16 bits:
            // with shift 25, code 100 at position 1 gives 100 - 1 - 25 = 74.
            output[++index] = (char) (c - index - mix);
        }

        return new String(output);
    }

    /**
     * From here on, every method returns text as given and ignores key and hash, so a null text
     * comes back as null.
     */
    public static String C(String text, byte key, int hash) {
        return text;
    }

    public static String E(String text, byte key, int hash) {
        return text;
    }

    public static String F(String text, byte key, int hash) {
        return text;
    }

    public static String alpha(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAltLow1212(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAscii(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAsciiAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBase(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBlock(String text, byte key, int hash) {
        return text;
    }

    public static String decodeD(String text, byte key, int hash) {
        return text;
    }

    public static String decodeDelimiter(String text, byte key, int hash) {
        return text;
    }

    public static String decodeF(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFirst(String text, byte key, int hash) {
        return text;
    }

    public static String decodeG(String text, byte key, int hash) {
        return text;
    }

    public static String decodeGuard(String text, byte key, int hash) {
        return text;
    }

    public static String decodeHighAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeLow(String text, byte key, int hash) {
        return text;
    }

    public static String decodeLow949(String text, byte key, int hash) {
        return text;
    }

    public static String decodeLowAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeLowShift(String text, byte key, int hash) {
        return text;
    }

    public static String decodeLowShift1212(String text, byte key, int hash) {
        return text;
    }

    public static String decodeLowShift127(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMidAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift1212(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift1212Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift127(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift949(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShiftAlt1212(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShiftLow(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSlotF(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSlotG(String text, byte key, int hash) {
        return text;
    }

    public static String decodeText(String text, byte key, int hash) {
        return text;
    }

    public static String decodeWithKey(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt(String text, byte key, int hash) {
        return text;
    }

    public static String expand(String text, byte key, int hash) {
        return text;
    }

    public static String gamma(String text, byte key, int hash) {
        return text;
    }

    public static String pad(String text, byte key, int hash) {
        return text;
    }

    public static String scramble(String text, byte key, int hash) {
        return text;
    }

    public static String transform(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }
}
