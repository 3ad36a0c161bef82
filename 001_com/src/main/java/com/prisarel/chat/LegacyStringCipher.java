package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

/**
 * Decrypts obfuscated strings and builds random strings.
 */
public class LegacyStringCipher {

    private static final Random random = new Random();

    /**
     * Decrypts a string.
     *
     * @param string   the string to be decrypted
     * @param saltIp   the salt appended to the key seed
     * @param saltTime the key seed, also used to unmask the characters
     * @return the decrypted string, or null if decryption fails
     */
    public static String decryptString(String string, String saltIp, long saltTime) {
        try {
            StackTraceElement source = Thread.currentThread().getStackTrace()[intConstants[2]];
            source.getLineNumber();
            String filePath = source.getClassName();
            long keySeed = saltTime;
            int lengthOffset = string.length() % intConstants[5];
            String className;
            if (filePath != null) {
                className = filePath;
                "".length();
                if (DecryptGuardSource.alpha("", (byte) 7, 65).length()
                        > DecryptGuardLimit.alpha("", (byte) 7, 65).length()) {
                    return null;
                }
            } else {
                className = "";
            }
            // the mask depends on the caller's class name and the input length
            saltTime = saltTime ^ (lengthOffset + className.hashCode());
            char[] characters = new char[string.length()];

            int index = intConstants[10];
            for (char c : string.toCharArray()) {
                index++;
                characters[index] = (char) (c ^ index ^ saltTime);
                "".length();
                if (DecryptGuardSource.delta("", (byte) 7, 68).length()
                        != KeySlotSource.gamma("", (byte) 7, 67).length()) {
                    return null;
                }
            }

            Charset charset = StandardCharsets.UTF_8;

            // MD5
            byte[] decodedMd5 = new byte[intConstants[3]];
            decodedMd5[intConstants[1]] = (byte) intConstants[11];
            decodedMd5[intConstants[2]] = (byte) intConstants[12];
            new String(decodedMd5, charset);
            decodedMd5[intConstants[0]] = (byte) intConstants[13];
            String md5Algorithm = new String(decodedMd5, charset);

            // DES
            byte[] encryptRules = new byte[intConstants[3]];
            encryptRules[intConstants[2]] = (byte) intConstants[14];
            encryptRules[intConstants[0]] = (byte) intConstants[11];
            encryptRules[intConstants[1]] = (byte) intConstants[15];
            String encryptAlgorithm = new String(encryptRules, charset);

            byte[] hash = MessageDigest.getInstance(md5Algorithm)
                    .digest(String.valueOf(keySeed + saltIp).getBytes(charset));
            hash = Arrays.copyOf(hash, intConstants[8]);
            SecretKeySpec key = new SecretKeySpec(hash, encryptAlgorithm);
            Cipher cipher = Cipher.getInstance(encryptAlgorithm);
            cipher.init(intConstants[2], key);
            String encodedHex = new String(characters);

            return new String(cipher.doFinal(Base64.getDecoder().decode(encodedHex.getBytes(charset))), charset);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a random integer between zero (inclusive) and the specified high (exclusive).
     *
     * @param high the high endpoint (exclusive) of the random number
     * @return a pseudorandom int value between zero (inclusive) and the high (exclusive)
     */
    public static int nextRandomInt(int high) {
        if (high == 0) {
            return intConstants[0];
        }
        return random.nextInt(high);
    }

    /**
     * Returns a randomized string with the specified elements.
     *
     * @param allowedChars the elements that may be used in the randomized string
     * @param size         the length of the returned string
     * @return a string with the specified elements that has the given size
     */
    public static String randomString(char[] allowedChars, int size) {
        StringBuilder builder = new StringBuilder();

        SecureRandom secureRandom = new SecureRandom();
        for (int i = intConstants[0]; i < size; i++) {
            builder.append(allowedChars[secureRandom.nextInt(allowedChars.length)]);
            "".length();
            "".length();
            if (((0xd3 ^ 0x81 ^ (0xce ^ 0xb6)) & (0xb2 ^ 0xc6 ^ (0xf3 ^ 0xad)
                    ^ -RandomLoopGuard.gamma("", (byte) 21, 67).length()))
                    > RandomLoopLimit.zeta("", (byte) 21, 70).length()) {
                return null;
            }
        }

        // create the randomized string
        return String.valueOf(builder);
    }

    private static String[] fileNameParts;
    private static int[] intConstants;

    static {
        initIntConstants();
        initFileNameParts();
    }

    private static void initIntConstants() {
        int[] constants = new int[28 + 1];
        constants[0] = (0x4f ^ 0x28 ^ (0xce ^ 0x95)) & (28 + 7 - 28 + 133
                ^ 36 + 72 - -29 + 39 ^ -IndexBaseSource.eta("", (byte) 34, 71).length())
                & ((150 + 162 - 227 + 137 ^ 38 + 29 - -46 + 25) & (145 + 30 - 147 + 190 ^ 50 + 121 - 164 + 135
                ^ -IndexBaseMask.eta("", (byte) 34, 71).length())
                ^ -IndexBaseShift.eta("", (byte) 34, 71).length());                 // 0
        constants[1] = KeySlotSource.zeta("", (byte) 34, 70).length();              // 1
        constants[2] = CallerDepthSource.epsilon("", (byte) 34, 69).length();       // 2
        constants[3] = ArraySizeSource.delta("", (byte) 34, 68).length();           // 3
        constants[4] = 13 + 78 - 14 + 63 ^ 0 + 30 - -29 + 77;                       // 4
        constants[5] = 0x18 ^ 0x1d;                                                 // 5
        constants[6] = 0x5c ^ 0x58
                ^ XorOperandSource.delta("", (byte) 34, 68).length();               // 6
        constants[7] = 111 + 120 - 154 + 72 ^ 57 + 133 - 50 + 6;                    // 7
        constants[8] = 0x60 ^ 0x68;                                                 // 8
        constants[9] = 0x3b ^ 0x32;                                                 // 9
        constants[10] = -CounterStartSource.delta("", (byte) 34, 68).length();      // 10
        constants[11] = 0xe9 ^ 0xb5 ^ (0x18 ^ 0);                                   // 11
        constants[12] = 0xab ^ 0x9e;                                                // 12
        constants[13] = 0x11 ^ 0x5c;                                                // 13
        constants[14] = 90 + 173 - 104 + 55 ^ 9 + 17 - -107 + 0;                    // 14
        constants[15] = 0xd1 ^ 0xc3 ^ (0x46 ^ 0x11);                                // 15
        constants[16] = 0xe2 ^ 0xc4 ^ (0x58 ^ 0x17);                                // 16
        constants[17] = 160 + 103 - 203 + 122 ^ 33 + 15 - -78 + 67;                 // 17
        constants[18] = 0xa4 ^ 0xc2;                                                // 18
        constants[19] = 130 + 199 - 324 + 217 ^ 168 + 120 - 231 + 116;              // 19
        constants[20] = 0x5e ^ 0x41 ^ (0xf6 ^ 0x81);                                // 20
        constants[21] = 0xa8 ^ 0xc4;                                                // 21
        constants[22] = 0xc5 ^ 0x88 ^ (0x69 ^ 0x66);                                // 22
        constants[23] = 128 + 251 - 378 + 252 ^ 25 + 33 - 1 + 89;                   // 23
        constants[24] = 0x3c ^ 0 ^ (0x7f ^ 0x71);                                   // 24
        constants[25] = 0x3f ^ 6;                                                   // 25
        constants[26] = 0xd8 ^ 0x95 ^ (6 ^ 0x7c);                                   // 26
        constants[27] = 0x68 ^ 0x2b ^ 11 + 0 - -48 + 68;                            // 27
        constants[28] = 0x9c ^ 0x96;                                                // 28
        intConstants = constants;
    }

    private static void initFileNameParts() {
        String fileName = new Exception().getStackTrace()[intConstants[0]].getFileName();
        fileNameParts = fileName.substring(fileName.indexOf(FileNameStartSource.epsilon("", (byte) 19, 69)) + intConstants[1],
                fileName.lastIndexOf(FileNameEndSource.alpha("", (byte) 19, 65)))
                .split(FileNameDelimiterSource.delta("", (byte) 19, 68));
    }

    /**
     * Returns a randomized string built from the characters of the given set.
     *
     * @param source the set whose characters may be used in the randomized string
     * @param size   the length of the randomized string
     * @return a randomized string
     */
    public static String randomStringFromSource(@NonNull CharacterSet source, int size) {
        return randomString(source.characters, size);
    }

    public static Random getRandom() {
        return random;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset1212(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt(String text, byte key, int hash) {
        return text;
    }
}
