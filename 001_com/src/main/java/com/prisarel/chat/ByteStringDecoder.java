package com.prisarel.chat;

/**
 * String helper of the obfuscated classes. Nothing here decodes: each method hands its text back
 * unchanged.
 */
public final class ByteStringDecoder {

    private ByteStringDecoder() {
    }

    public static String decipher(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAlpha(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAlternate(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAscii(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAsciiAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBytes127(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBytesD(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBytesE(String text, byte key, int hash) {
        return text;
    }

    public static String decodeC(String text, byte key, int hash) {
        return text;
    }

    public static String decodeChunk(String text, byte key, int hash) {
        return text;
    }

    public static String decodeConstant(String text, byte key, int hash) {
        return text;
    }

    public static String decodeD(String text, byte key, int hash) {
        return text;
    }

    public static String decodeData(String text, byte key, int hash) {
        return text;
    }

    public static String decodeE(String text, byte key, int hash) {
        return text;
    }

    public static String decodeEntry(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFifth(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFirst(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFourth(String text, byte key, int hash) {
        return text;
    }

    public static String decodeHead(String text, byte key, int hash) {
        return text;
    }

    public static String decodeHigh(String text, byte key, int hash) {
        return text;
    }

    public static String decodeHighAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMid(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMidAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeName(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset1212(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset127(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset127Copy(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset949(String text, byte key, int hash) {
        return text;
    }

    public static String decodeRange(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSecond(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSegment(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSeparator(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSeventh(String text, byte key, int hash) {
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

    public static String decodeShift127Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift949(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift949Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSlotE(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSlotF(String text, byte key, int hash) {
        return text;
    }

    public static String decodeStd(String text, byte key, int hash) {
        return text;
    }

    public static String decodeString(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSymbol(String text, byte key, int hash) {
        return text;
    }

    public static String decodeTail(String text, byte key, int hash) {
        return text;
    }

    public static String decodeText(String text, byte key, int hash) {
        return text;
    }

    public static String decodeThird(String text, byte key, int hash) {
        return text;
    }

    public static String decodeValue(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt(String text, byte key, int hash) {
        return text;
    }

    public static String decryptA(String text, byte key, int hash) {
        return text;
    }

    public static String decryptB(String text, byte key, int hash) {
        return text;
    }

    public static String decryptC(String text, byte key, int hash) {
        return text;
    }

    public static String decryptE(String text, byte key, int hash) {
        return text;
    }

    public static String extend(String text, byte key, int hash) {
        return text;
    }

    public static String fill(String text, byte key, int hash) {
        return text;
    }

    public static String pad(String text, byte key, int hash) {
        return text;
    }

    public static String resolve(String text, byte key, int hash) {
        return text;
    }

    public static String restore(String text, byte key, int hash) {
        return text;
    }

    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    public static String stretch(String text, byte key, int hash) {
        return text;
    }

    public static String transform(String text, byte key, int hash) {
        return text;
    }

    public static String unfold(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }

    public static String unpack(String text, byte key, int hash) {
        return text;
    }

    public static String unrotate(String text, byte key, int hash) {
        return text;
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }

    public static String unshift(String text, byte key, int hash) {
        return text;
    }

    public static String unwind(String text, byte key, int hash) {
        return text;
    }

    public static String widen(String text, byte key, int hash) {
        return text;
    }

    public static String A(String text, byte key, int hash) {
        return text;
    }

    public static String B(String text, byte key, int hash) {
        return text;
    }

    public static String C(String text, byte key, int hash) {
        return text;
    }

    public static String D(String text, byte key, int hash) {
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
}
