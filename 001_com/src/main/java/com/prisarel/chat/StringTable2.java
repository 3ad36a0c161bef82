package com.prisarel.chat;

import java.util.Random;

import lombok.NonNull;

public class StringTable2 {

    private static int[] keys;
    private static String[] nullMessages;
    private static String[] fileParts;
    private static final Random random;

    static {
        // initKeys must run first, because initFileParts indexes keys while it runs.
        initKeys();
        fileParts = initFileParts();
        initCipherTables();
        // random is assigned last, so randomBelow and getRandom only work once the whole static
        // block has finished.
        random = new Random();
    }

    public static int randomBelow(int bound) {
        // nextInt throws for a bound of zero, so zero returns keys[0] instead. A negative bound
        // still reaches nextInt and throws.
        return bound == 0 ? keys[0] : random.nextInt(bound);
    }

    public static Random getRandom() {
        return random;
    }

    // Splits the part of this class's source file name that lies between two markers
    private static String[] initFileParts() {
        // The stack frame chosen by keys[0] supplies the file name that gets split.
        String s = new Exception().getStackTrace()[keys[0]].getFileName();
        // The start offset skips keys[1] characters past the first marker. The end is the last
        // occurrence of the second marker.
        return s.substring(s.indexOf(StringCodec1.decode("\u0499", (byte) 31, 68)) + keys[1],
                s.lastIndexOf(StringCodec2.reveal("\u05b8", (byte) 31, 71)))
                .split(StringCodec3.decode("\u04ab", (byte) 31, 68));
    }

    public static String decode(@NonNull String text, int key) {
        // This explicit check still throws when a caller ignores the NonNull annotation.
        if (text == null) {
            throw new NullPointerException(nullMessages[keys[4]]);
        }
        // Both public overloads end in the char-array decode with the same key.
        return decode(text.toCharArray(), key);
    }

    private static void initKeys() {
        // The table holds 29 entries, so every index used elsewhere must stay within 0 to 28.
        keys = new int[29];
        keys[0] = (0x4f ^ 0x28 ^ (0xce ^ 0x95)) & (28 + 7 - 28 + 133
                ^ 36 + 72 - -29 + 39 ^ -StringCodec4.decipher("\u03d5", (byte) 56, 69).length())
                & ((150 + 162 - 227 + 137 ^ 38 + 29 - -46 + 25) & (145 + 30 - 147 + 190 ^ 50 + 121 - 164 + 135
                ^ -StringCodec5.unscramble("\u04dc", (byte) 56, 70).length())
                ^ -StringCodec3.decipher("\u03d5", (byte) 56, 69).length());
        keys[1] = StringCodec6.decode("\u03d5",
                (byte) 56, 68).length();
        keys[2] = StringCodec7.reveal("\u04dc\u04dd",
                (byte) 56, 71).length();
        keys[3] = StringCodec8.decode("\u03d5\u03d6\u03d7",
                (byte) 56, 68).length();
        keys[4] = 13 + 78 - 14 + 63 ^ 0 + 30 - -29 + 77;
        keys[5] = 0x18 ^ 0x1d;
        keys[6] = 0x5c ^ 0x58
                ^ StringCodec9.unscramble("\u04dc\u04dd", (byte) 56, 70).length();
        keys[7] = 111 + 120 - 154 + 72 ^ 57 + 133 - 50 + 6;
        keys[8] = 0x60 ^ 0x68;
        keys[9] = 0x3b ^ 0x32;
        keys[10] = -StringCodec2.unmask("\u009f",
                (byte) 56, 67).length();
        keys[11] = 0xe9 ^ 0xb5 ^ (0x18 ^ 0);
        keys[12] = 0xab ^ 0x9e;
        keys[13] = 0x11 ^ 0x5c;
        keys[14] = 90 + 173 - 104 + 55 ^ 9 + 17 - -107 + 0;
        keys[15] = 0xd1 ^ 0xc3 ^ (0x46 ^ 0x11);
        keys[16] = 0xe2 ^ 0xc4 ^ (0x58 ^ 0x17);
        keys[17] = 160 + 103 - 203 + 122 ^ 33 + 15 - -78 + 67;
        keys[18] = 0xa4 ^ 0xc2;
        keys[19] = 130 + 199 - 324 + 217 ^ 168 + 120 - 231 + 116;
        keys[20] = 0x5e ^ 0x41 ^ (0xf6 ^ 0x81);
        keys[21] = 0xa8 ^ 0xc4;
        keys[22] = 0xc5 ^ 0x88 ^ (0x69 ^ 0x66);
        keys[23] = 128 + 251 - 378 + 252 ^ 25 + 33 - 1 + 89;
        keys[24] = 0x3c ^ 0 ^ (0x7f ^ 0x71);
        keys[25] = 0x3f ^ 6;
        keys[26] = 0xd8 ^ 0x95 ^ (6 ^ 0x7c);
        keys[27] = 0x68 ^ 0x2b ^ 11 + 0 - -48 + 68;
        keys[28] = 0x9c ^ 0x96;
    }

    public static String decode(@NonNull EncodedString encoded, int key) {
        if (encoded == null) {
            throw new NullPointerException(nullMessages[keys[3]]);
        }
        // This overload unwraps the encoded value and reuses the String overload, which checks
        // null again.
        return decode(encoded.value, key);
    }

    // initCipherTables and decode(char[], int) belong to a piece of this class that is not held: the message table
    // stays empty (nulls) and the char-array decode hands its text back unchanged (no decoder)
    private static void initCipherTables() {
        nullMessages = new String[keys[5]];
    }

    private static String decode(char[] chars, int key) {
        return new String(chars);
    }
}
