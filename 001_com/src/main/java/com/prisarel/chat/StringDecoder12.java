package com.prisarel.chat;

/**
 * Every method shifts each char down by a base value plus its index. Only decodeFromCallerStack
 * reads sourceId and decoderId.
 */
public final class StringDecoder12 {

    public static String decodeByOffset949(String data, byte sourceId, int decoderId) {
        char[] array = new char[data.length()];
        int i = -1;
        for (char ch : data.toCharArray()) {
            // The index is incremented before use, so the first char is lowered by 949 and the
            // second by 950. Subtraction wraps within the 16-bit char range.
            array[++i] = (char) (ch - (949 + i));
        }
        return new String(array);
    }

    public static String decodeByOffset127(String data, byte sourceId, int decoderId) {
        char[] array = new char[data.length()];
        int i = -1;
        for (char ch : data.toCharArray()) {
            array[++i] = (char) (ch - (127 + i));
        }
        return new String(array);
    }

    public static String decodeByOffset1212(String data, byte sourceId, int decoderId) {
        char[] array = new char[data.length()];
        int i = -1;
        for (char ch : data.toCharArray()) {
            array[++i] = (char) (ch - (1212 + i));
        }
        return new String(array);
    }

    public static String decodeByOffset1212Alt(String data, byte sourceId, int decoderId) {
        char[] array = new char[data.length()];
        int i = -1;
        for (char ch : data.toCharArray()) {
            array[++i] = (char) (ch - (1212 + i));
        }
        return new String(array);
    }

    public static String decodeByOffset127Alt(String data, byte sourceId, int decoderId) {
        char[] array = new char[data.length()];
        int i = -1;
        for (char ch : data.toCharArray()) {
            array[++i] = (char) (ch - (127 + i));
        }
        return new String(array);
    }

    /**
     * The output depends on the calling class's name, so moving a call site to another class
     * changes the result.
     */
    public static String decodeFromCallerStack(String data, byte sourceId, int decoderId) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // Returns null when the method name found at stack[1] does not hash to decoderId.
        if (stack[1].getMethodName().hashCode() != decoderId) {
            return null;
        }

        StackTraceElement caller = stack[2];

        long extra = sourceId;
        // The offset is sourceId plus the caller class name's length and hashCode. It is made
        // non-negative just below.
        extra += caller.getClassName().length() + (caller.getClassName() != null ? caller.getClassName() : "").hashCode();

        char[] array = new char[data.length()];
        int i = -1;
        if (extra < 0) {
            extra = -extra;
        }
        for (char ch : data.toCharArray()) {
            // Only the low 16 bits of the difference survive the cast to char.
            long calculation = ch - (++i + extra);
            array[i] = (char) calculation;
        }
        return new String(array);
    }

    public static String decodeByOffset949Alt(String data, byte sourceId, int decoderId) {
        char[] array = new char[data.length()];
        int i = -1;
        for (char ch : data.toCharArray()) {
            array[++i] = (char) (ch - (949 + i));
        }
        return new String(array);
    }

    public static String A(String text, byte key, int hash) {
        return text;
    }

    public static String D(String text, byte key, int hash) {
        return text;
    }

    public static String E(String text, byte key, int hash) {
        return text;
    }

    public static String G(String text, byte key, int hash) {
        return text;
    }

    public static String decipher(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeByOffset(String text, byte key, int hash) {
        return text;
    }

    public static String decodeLayered(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShifted(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSigma(String text, byte key, int hash) {
        return text;
    }

    public static String decodeTop(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt(String text, byte key, int hash) {
        return text;
    }

    public static String pad(String text, byte key, int hash) {
        return text;
    }

    public static String stretch(String text, byte key, int hash) {
        return text;
    }

    public static String token(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }

    public static String widen(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String B(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String C(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String F(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeAlternate(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeE(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeMessage(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeString(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeText(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeValue(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String deobfuscate(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String restore(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String revealString(String text, byte key, int hash) {
        return text;
    }
}
