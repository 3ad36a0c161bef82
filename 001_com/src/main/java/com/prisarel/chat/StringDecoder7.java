package com.prisarel.chat;

/**
 * Decodes strings by shifting each character back by an offset that grows with its position.
 */
public final class StringDecoder7 {

    public static String decodeWide(String encoded, byte mode, int callerId) {
        char[] buffer = new char[encoded.length()];
        int index = -1;
        for (char c : encoded.toCharArray()) {
            index++;
            buffer[index] = (char) (c - (1212 + index));
        }
        return new String(buffer);
    }

    public static String decodeNarrow(String encoded, byte mode, int callerId) {
        char[] buffer = new char[encoded.length()];
        int index = -1;
        for (char c : encoded.toCharArray()) {
            index++;
            buffer[index] = (char) (c - (949 + index));
        }
        return new String(buffer);
    }

    public static String decodeNarrowAlt(String encoded, byte mode, int callerId) {
        char[] buffer = new char[encoded.length()];
        int index = -1;
        for (char c : encoded.toCharArray()) {
            index++;
            buffer[index] = (char) (c - (949 + index));
        }
        return new String(buffer);
    }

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
                long delta = c - (index + shift);
                buffer[index] = (char) delta;
            }
            result = new String(buffer);
        }
        return result;
    }

    public static String decodeWideAlt(String encoded, byte mode, int callerId) {
        char[] buffer = new char[encoded.length()];
        int index = -1;
        for (char c : encoded.toCharArray()) {
            index++;
            buffer[index] = (char) (c - (1212 + index));
        }
        return new String(buffer);
    }

    public static String decodeLow(String encoded, byte mode, int callerId) {
        char[] buffer = new char[encoded.length()];
        int index = -1;
        for (char c : encoded.toCharArray()) {
            index++;
            buffer[index] = (char) (c - (127 + index));
        }
        return new String(buffer);
    }

    public static String decodeLowAlt(String encoded, byte mode, int callerId) {
        char[] buffer = new char[encoded.length()];
        int index = -1;
        for (char c : encoded.toCharArray()) {
            index++;
            buffer[index] = (char) (c - (127 + index));
        }
        return new String(buffer);
    }
}
