/*
 * Decoders that take a string, a mode byte and a caller id and return a string. Three pairs
 * subtract a per-position offset starting from 1212, 949 or 127; the two methods of each pair are
 * identical and ignore mode and callerId. decodeWithCaller instead derives its offset from the
 * calling class and decodes only for a matching callerId, and the remaining methods return their
 * text unchanged.
 */
package com.prisarel.chat;

/**
 * Decodes strings by shifting each character back by an offset that grows with its position.
 */
public final class StringDecoder7 {

    /**
     * Subtracts 1212 plus the character's index from each character, wrapping modulo 65536 through
     * the char cast; for example 1300 at index 2 becomes 1300 - 1214 = 86. An empty string gives
     * an empty string, and null throws when its length is read.
     */
    public static String decodeWide(String encoded, byte mode, int callerId) {
        char[] buffer = new char[encoded.length()];
        int index = -1;
        for (char c : encoded.toCharArray()) {
            index++;
            buffer[index] = (char) (c - (1212 + index));
        }
        return new String(buffer);
    }

    /**
     * Same scheme with a base of 949: 1000 at index 0 becomes 51.
     */
    public static String decodeNarrow(String encoded, byte mode, int callerId) {
        char[] buffer = new char[encoded.length()];
        int index = -1;
        for (char c : encoded.toCharArray()) {
            index++;
            buffer[index] = (char) (c - (949 + index));
        }
        return new String(buffer);
    }

    /**
     * Identical to decodeNarrow.
     */
    public static String decodeNarrowAlt(String encoded, byte mode, int callerId) {
        char[] buffer = new char[encoded.length()];
        int index = -1;
        for (char c : encoded.toCharArray()) {
            index++;
            buffer[index] = (char) (c - (949 + index));
        }
        return new String(buffer);
    }

    /**
     * Decodes only when the hash of the method name in stack frame 1 equals callerId, otherwise
     * returns null. Each character's offset is its index plus the absolute value of mode plus the
     * length and hash code of the class name in frame 2, so the output depends on which class
     * calls it.
     */
    public static String decodeWithCaller(String encoded, byte mode, int callerId) {
        String result = null;

        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack[1].getMethodName().hashCode() == callerId) {
            StackTraceElement caller = stack[2];
            long key = mode;
            key += caller.getClassName().length() + (caller.getClassName() != null ? caller.getClassName() : "").hashCode();
            char[] buffer = new char[encoded.length()];
            int index = -1;
            long shift = key < 0 ? -key : key;
            for (char c : encoded.toCharArray()) {
                index++;
                // The long difference is narrowed to char, keeping only its low 16 bits.
                long delta = c - (index + shift);
                buffer[index] = (char) delta;
            }
            result = new String(buffer);
        }
        return result;
    }

    /**
     * Identical to decodeWide.
     */
    public static String decodeWideAlt(String encoded, byte mode, int callerId) {
        char[] buffer = new char[encoded.length()];
        int index = -1;
        for (char c : encoded.toCharArray()) {
            index++;
            buffer[index] = (char) (c - (1212 + index));
        }
        return new String(buffer);
    }

    /**
     * Base of 127: 200 at index 0 becomes 73, and 200 at index 1 becomes 72.
     */
    public static String decodeLow(String encoded, byte mode, int callerId) {
        char[] buffer = new char[encoded.length()];
        int index = -1;
        for (char c : encoded.toCharArray()) {
            index++;
            buffer[index] = (char) (c - (127 + index));
        }
        return new String(buffer);
    }

    /**
     * Identical to decodeLow.
     */
    public static String decodeLowAlt(String encoded, byte mode, int callerId) {
        char[] buffer = new char[encoded.length()];
        int index = -1;
        for (char c : encoded.toCharArray()) {
            index++;
            buffer[index] = (char) (c - (127 + index));
        }
        return new String(buffer);
    }

    /**
     * Returns text unchanged and ignores key and hash, as does every one-line method from here to
     * the end of the class.
     */
    public static String C(String text, byte key, int hash) {
        return text;
    }

    public static String D(String text, byte key, int hash) {
        return text;
    }

    public static String convert(String text, byte key, int hash) {
        return text;
    }

    public static String decipher(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBasic(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBlockOne(String text, byte key, int hash) {
        return text;
    }

    public static String decodeByOffset(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBytes(String text, byte key, int hash) {
        return text;
    }

    public static String decodeCompact(String text, byte key, int hash) {
        return text;
    }

    public static String decodeGrid(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMid(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset1212Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShifted(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSlotE(String text, byte key, int hash) {
        return text;
    }

    public static String decodeValue(String text, byte key, int hash) {
        return text;
    }

    public static String deobfuscate(String text, byte key, int hash) {
        return text;
    }

    public static String expand(String text, byte key, int hash) {
        return text;
    }

    public static String fill(String text, byte key, int hash) {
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

    public static String stretch(String text, byte key, int hash) {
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
    public static String decodeText(String text, byte key, int hash) {
        return text;
    }

    public static String E(String text, byte key, int hash) {
        return text;
    }

    public static String B(String text, byte key, int hash) {
        return text;
    }
}
