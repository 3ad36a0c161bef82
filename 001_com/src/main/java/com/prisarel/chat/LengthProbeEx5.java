package com.prisarel.chat;

/**
 * Reverses a per-position character shift: each decoder subtracts a base offset plus the char's
 * zero-based index from every char, and returns a new string of the same length. An empty input
 * therefore gives an empty string. Most decoders use a fixed base. decodeByCaller instead builds
 * the base from the seed and the calling class, and returns null unless a hash of its own method
 * name matches adlerHash. Only decodeByCaller reads the seed and hash arguments.
 */
public final class LengthProbeEx5 {

    public static String decodeOffset1212(String input, byte seed, int adlerHash) {
        char[] raw = input.toCharArray();
        char[] out = new char[raw.length];
        int index = 0;
        for (char ch : raw) {
            // index++ yields the current position before advancing, so the first char loses 1212
            // and the second 1213; a char of 1300 at index 2 becomes 1300 - 1214 = 86.
            out[index] = (char) (ch - (1212 + index++));
        }
        return new String(out);
    }

    public static String decodeOffset949(String input, byte seed, int expectedHash) {
        char[] out = new char[input.length()];
        int index = -1;
        for (char ch : input.toCharArray()) {
            // The array index ++index is evaluated before the right-hand side, so index already
            // holds the current position there and the first char loses 949 + 0.
            out[++index] = (char) (ch - (949 + index));
        }
        return new String(out);
    }

    public static String decodeOffset949Alt(String input, byte seed, int adlerHash) {
        char[] out = new char[input.length()];
        int index = -1;
        for (char ch : input.toCharArray()) {
            out[++index] = (char) (ch - (949 + index));
        }
        return new String(out);
    }

    /**
     * Returns null when the hash of this method's own name differs from adlerHash; otherwise shifts
     * each char back by its index plus an offset built from the seed and the calling class name.
     */
    public static String decodeByCaller(String input, byte seed, int adlerHash) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();

        // Frame 1 is expected to be this method, so the String hashCode of its name acts as the
        // gate against adlerHash.
        if (stack[1].getMethodName().hashCode() != adlerHash) {
            return null;
        }

        StackTraceElement caller = stack[2];
        String className = caller.getClassName();
        long offset = seed;
        // The offset is the seed plus the class name's length plus its hashCode, so the same input
        // decodes differently for each calling class.
        offset += (long) (className.length() + (className != null ? className : "").hashCode());

        char[] out = new char[input.length()];
        int idx = -1;
        // The absolute value keeps the shift positive. Narrowing delta to char keeps only the low
        // 16 bits, so with a base of 10 the char 'd' (100) at index 0 becomes 'Z' (90).
        long base = offset < 0L ? -offset : offset;
        for (char c : input.toCharArray()) {
            idx++;
            long delta = c - (idx + base);
            out[idx] = (char) (int) delta;
        }
        return new String(out);
    }

    public static String decodeOffset127(String input, byte seed, int adlerHash) {
        char[] out = new char[input.length()];
        int index = -1;
        for (char ch : input.toCharArray()) {
            // The first char loses 127, the next 128, and so on.
            out[++index] = (char) (ch - (127 + index));
        }
        return new String(out);
    }

    public static String decodeOffset127Alt(String input, byte seed, int adlerHash) {
        char[] out = new char[input.length()];
        int index = -1;
        for (char ch : input.toCharArray()) {
            out[++index] = (char) (ch - (127 + index));
        }
        return new String(out);
    }

    public static String decodeOffset1212Alt(String input, byte seed, int adlerHash) {
        char[] out = new char[input.length()];
        int index = -1;
        for (char ch : input.toCharArray()) {
            out[++index] = (char) (ch - (1212 + index));
        }
        return new String(out);
    }

}
