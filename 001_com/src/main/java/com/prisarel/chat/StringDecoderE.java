package com.prisarel.chat;

public final class StringDecoderE {
    public static String unshiftBy127(String input, byte salt, int methodHash) {
        char[] out = new char[input.length()];
        int i = -1;
        for (char ch : input.toCharArray()) {
            out[++i] = (char) (ch - (127 + i));
        }
        return new String(out);
    }

    public static String unshiftBy949(String input, byte salt, int methodHash) {
        char[] out = new char[input.length()];
        int i = -1;
        for (char ch : input.toCharArray()) {
            out[++i] = (char) (ch - (949 + i));
        }
        return new String(out);
    }

    public static String unshiftBy949Alt(String input, byte salt, int methodHash) {
        char[] out = new char[input.length()];
        int i = -1;
        for (char ch : input.toCharArray()) {
            out[++i] = (char) (ch - (949 + i));
        }
        return new String(out);
    }

    public static String unshiftBy1212(String input, byte salt, int methodHash) {
        char[] out = new char[input.length()];
        int i = -1;
        for (char ch : input.toCharArray()) {
            out[++i] = (char) (ch - (1212 + i));
        }
        return new String(out);
    }

    public static String unshiftBy127Alt(String input, byte salt, int methodHash) {
        char[] out = new char[input.length()];
        int i = -1;
        for (char ch : input.toCharArray()) {
            out[++i] = (char) (ch - (127 + i));
        }
        return new String(out);
    }

    public static String unshiftBy1212Alt(String input, byte salt, int methodHash) {
        char[] out = new char[input.length()];
        int i = -1;
        for (char ch : input.toCharArray()) {
            out[++i] = (char) (ch - (1212 + i));
        }
        return new String(out);
    }

    public static String unshiftWithCallerKey(String encoded, byte keyBase, int methodHash) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // Only decodes when the name of this method hashes to the expected value
        if (stack[1].getMethodName().hashCode() != methodHash) {
            return null;
        }
        StackTraceElement caller = stack[2];
        long key = keyBase;
        key += caller.getClassName().length() + (caller.getClassName() != null ? caller.getClassName() : "").hashCode();
        char[] out = new char[encoded.length()];
        int i = -1;
        long absKey = key < 0 ? -key : key;
        for (char ch : encoded.toCharArray()) {
            out[++i] = (char) (ch - (i + absKey));
        }
        return new String(out);
    }
}
