/*
 * Restores readable strings through static methods that all take the same text, byte and int
 * arguments. Six of them subtract a fixed base plus each character's index. B first checks a hash
 * of its own method name, then subtracts a key built from the byte argument and the calling
 * class's name. The rest hand the text back as given. No state is shared, so the methods can be
 * called independently and in any order.
 */
package com.prisarel.chat;

public final class StringDecoder16 {

    /**
     * Decodifica strings subtraindo 949 + posição de cada caractere
     */
    public static String decodeShift949(String input, byte key, int expectedHash) {
        // The key and expectedHash arguments are ignored here. The index starts at -1 so the first
        // increment makes it 0; for example, the char at index 2 is lowered by 951. The char cast
        // wraps modulo 65536, so a char smaller than its shift becomes a high code unit instead of
        // failing.
        char[] result = new char[input.length()];
        int i = -1;

        for (char c : input.toCharArray()) {
            i++;
            result[i] = (char) (c - (949 + i));
        }

        return new String(result);
    }

    /**
     * Decodifica strings subtraindo 1212 + posição de cada caractere
     */
    public static String decodeShift1212(String input, byte key, int expectedHash) {
        char[] result = new char[input.length()];
        int i = -1;

        for (char c : input.toCharArray()) {
            i++;
            // The shift grows by one per position: 1212 at index 0, 1215 at index 3.
            result[i] = (char) (c - (1212 + i));
        }

        return new String(result);
    }

    /**
     * Decodifica strings subtraindo 949 + posição de cada caractere (alternativo)
     */
    public static String decodeShift949Alt(String input, byte key, int expectedHash) {
        char[] result = new char[input.length()];
        int i = -1;

        for (char c : input.toCharArray()) {
            i++;
            // Gives the same output as decodeShift949 for any input.
            result[i] = (char) (c - (949 + i));
        }

        return new String(result);
    }

    /**
     * Decodifica strings subtraindo 1212 + posição de cada caractere (alternativo)
     */
    public static String decodeShift1212Alt(String input, byte key, int expectedHash) {
        char[] result = new char[input.length()];
        int i = -1;

        for (char c : input.toCharArray()) {
            i++;
            // Gives the same output as decodeShift1212 for any input.
            result[i] = (char) (c - (1212 + i));
        }

        return new String(result);
    }

    /**
     * Decodifica strings subtraindo 127 + posição de cada caractere
     */
    public static String decodeShift127(String input, byte key, int expectedHash) {
        char[] result = new char[input.length()];
        int i = -1;

        for (char c : input.toCharArray()) {
            i++;
            // Index 0 is lowered by 127 and index 4 by 131; key and expectedHash are unused.
            result[i] = (char) (c - (127 + i));
        }

        return new String(result);
    }

    /**
     * Decodifica strings usando chave derivada do chamador
     * Valida o próprio nome do método através do hashCode (por isso o nome "B" é mantido)
     * Usa a classe chamadora como fonte adicional da chave
     */
    public static String B(String input, byte key, int expectedHash) {
        // Element 1 is read as this method's own frame and element 2 as its caller, so this call
        // must stay directly inside B.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();

        // Callers must pass the hash of the method name itself; renaming B or wrapping this code
        // in another method makes every call return null.
        if (stack[1].getMethodName().hashCode() != expectedHash) {
            return null;
        }

        StackTraceElement caller = stack[2];
        long combinedKey = key;

        // Usa o tamanho e o hashCode do nome da classe chamadora na chave
        combinedKey += (long) (caller.getClassName().length() + (caller.getClassName() != null ? caller.getClassName() : "").hashCode());

        char[] result = new char[input.length()];
        int idx = -1;
        // The sum of the byte key, the name length and the name hash can be negative, so its
        // magnitude is used. For example, a combined key of -20 becomes 20, and index 1 is then
        // lowered by 21.
        long positiveKey = combinedKey < 0L ? -combinedKey : combinedKey;

        for (char c : input.toCharArray()) {
            idx++;
            // The difference is worked out in long, then narrowed to int and to char, so only its
            // low 16 bits reach the result.
            long value = c - (idx + positiveKey);
            result[idx] = (char) (int) value;
        }

        return new String(result);
    }

    /**
     * Decodifica strings subtraindo 127 + posição de cada caractere (alternativo)
     */
    public static String decodeShift127Alt(String input, byte key, int expectedHash) {
        // Gives the same output as decodeShift127 for any input.
        char[] result = new char[input.length()];
        int i = -1;

        for (char c : input.toCharArray()) {
            i++;
            result[i] = (char) (c - (127 + i));
        }

        return new String(result);
    }

    /**
     * This and the following methods up to decodeEntry return the text reference unchanged,
     * ignoring key and hash.
     */
    public static String D(String text, byte key, int hash) {
        return text;
    }

    public static String chunk(String text, byte key, int hash) {
        return text;
    }

    public static String decodeChars1212Second(String text, byte key, int hash) {
        return text;
    }

    public static String decodeData(String text, byte key, int hash) {
        return text;
    }

    public static String decodeLow(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMasked(String text, byte key, int hash) {
        return text;
    }

    public static String decodeReversed(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSixth(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSlotE(String text, byte key, int hash) {
        return text;
    }

    public static String decodeString(String text, byte key, int hash) {
        return text;
    }

    public static String decodeThird(String text, byte key, int hash) {
        return text;
    }

    public static String decodeXored(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt(String text, byte key, int hash) {
        return text;
    }

    public static String encode(String text, byte key, int hash) {
        return text;
    }

    public static String expand(String text, byte key, int hash) {
        return text;
    }

    public static String fill(String text, byte key, int hash) {
        return text;
    }

    public static String fragment(String text, byte key, int hash) {
        return text;
    }

    public static String mask(String text, byte key, int hash) {
        return text;
    }

    public static String part(String text, byte key, int hash) {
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
    public static String decodeEntry(String text, byte key, int hash) {
        return text;
    }
}
