package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

/**
 * Holds a table of integers, two decrypted messages and reflection helpers. The static block must
 * call the three init methods in this order, because each one reads arrays that the one before it
 * fills.
 */
public class StringCipher7 {
    /**
     * Integer table used throughout as array sizes, indices, byte values and boolean results.
     * initConstants fills it once, and no shown code writes to it afterwards.
     */
    static int[] constants;
    /**
     * Two messages decrypted while the class loads; findClass uses them as NullPointerException
     * texts.
     */
    static String[] errorMessages;
    /**
     * Pieces split from the class's source file name. Only initStrings reads them, and it then
     * sets the array to null.
     */
    static String[] fileNameParts;


    private static String[] sourceTokens;
    private static String[] strings;

    static {
        StringCipher7.initConstants();
        StringCipher7.initSourceTokens();
        StringCipher7.initStrings();
    }

    /**
     * Slots filled from a decoder's string length depend on those helpers at runtime; the rest are
     * integer expressions. In the mixed lines, + and - bind tighter than ^, so each side is summed
     * first and the two sums are then XORed.
     */
    private static void initConstants() {
        StringCipher7.constants = new int[29];
        StringCipher7.constants[0] = BaseConstantCodec.decodeValue("", (byte) 71, 70).length();
        StringCipher7.constants[1] = (0 ^ 0x55) & ~(0x27 ^ 0x72);
        StringCipher7.constants[2] = SizeConstantCodec.decodeValue("", (byte) 71, 71).length();
        StringCipher7.constants[3] = SizeConstantCodec.decodeSize("", (byte) 71, 68).length();
        StringCipher7.constants[4] = 0x64 ^ 0x50 ^ (0x1e ^ 0x2f);
        StringCipher7.constants[5] = -OffsetConstantCodec.decodeValue("", (byte) 71, 68).length();
        StringCipher7.constants[6] = 0xd0 ^ 0x94;
        StringCipher7.constants[7] = 3 ^ 0x3d ^ (0x7d ^ 0x76);
        StringCipher7.constants[8] = 0xa ^ 0x47;
        StringCipher7.constants[9] = 0x1d ^ 0x4e;
        StringCipher7.constants[10] = MaskConstantCodec.decodeValue("", (byte) 71, 70).length() ^ (8 ^ 0x4e);
        StringCipher7.constants[11] = 0x64 ^ 0x6c;
        StringCipher7.constants[12] = 0xab ^ 0xc2;
        StringCipher7.constants[13] = 0x29 ^ 0x5e;
        StringCipher7.constants[14] = 0xa9 ^ 0x9e ^ (0x46 ^ 0x75);
        StringCipher7.constants[15] = 0x11 ^ 0x7a ^ (0xad ^ 0xa0);
        StringCipher7.constants[16] = 0x75 ^ 0x35 ^ (0x2f ^ 0x69);
        StringCipher7.constants[17] = 0xc4 ^ 0xb2 ^ (0x8f ^ 0x8a);
        StringCipher7.constants[18] = 0 + 5 - -71 + 75 ^ 13 + 93 - 72 + 110;
        StringCipher7.constants[19] = 0x20 ^ 0x48;
        StringCipher7.constants[20] = 0x5d ^ 0x31;
        StringCipher7.constants[21] = 0xe ^ 0x4c;
        StringCipher7.constants[22] = 223 + 186 - 407 + 237 ^ 13 + 70 - 32 + 77;
        StringCipher7.constants[23] = 0x51 ^ 0x78 ^ (0x1e ^ 5);
        StringCipher7.constants[24] = 0xd ^ 0x34;
        StringCipher7.constants[25] = 0x50 ^ 0x2a ^ (0x59 ^ 0x14);
        StringCipher7.constants[26] = 251 + 147 - 276 + 131 ^ 32 + 144 - 86 + 103;
        StringCipher7.constants[27] = 29 + 23 - -83 + 30 ^ 69 + 133 - 171 + 144;
        StringCipher7.constants[28] = 0x95 ^ 0x81 ^ (0x33 ^ 0x2e);
    }

    private static void initStrings() {
        StringCipher7.errorMessages = new String[StringCipher7.constants[2]];
        // Both messages use pieces of the source file name as cipher text and as salt suffix, so
        // renaming the source file changes what they decrypt to.
        StringCipher7.errorMessages[StringCipher7.constants[1]] = StringCipher7.decryptWithCallerKey(StringCipher7.fileNameParts[StringCipher7.constants[1]], StringCipher7.fileNameParts[StringCipher7.constants[0]], -5012317970394689046L);
        StringCipher7.errorMessages[StringCipher7.constants[0]] = StringCipher7.decryptAes(StringCipher7.fileNameParts[StringCipher7.constants[2]], StringCipher7.fileNameParts[StringCipher7.constants[3]], 3343161312917183646L);
        // Drops the pieces once both messages exist. Nothing else fills this array again, so no
        // later decryption can use them.
        StringCipher7.fileNameParts = null;
    }

    private static void initSourceTokens() {
        // A fresh exception's stack trace gives the source file name stored for this class. If
        // none is stored, getFileName returns null and the substring call throws, which fails
        // class initialization.
        String sourceName = new java.lang.Exception().getStackTrace()[StringCipher7.constants[1]].getFileName();
        // Cuts the name between a decoded start marker (skipping a table-sized offset) and the
        // last decoded end marker, then splits that middle part on a decoded separator.
        StringCipher7.fileNameParts = sourceName.substring(sourceName.indexOf(DelimiterProbeB.decodeHighAlt("", (byte) 1, 71)) + StringCipher7.constants[0], sourceName.lastIndexOf(MarkerCodec.decodeShift127Alt("", (byte) 1, 65))).split(DelimiterProbe.decodeSeparator("", (byte) 1, 71));
    }

    /**
     * Looks up a declared method using a parameter-type array whose length comes from the table.
     * The result is one table slot's truth when the method is found, and another's when
     * NoSuchMethodException is thrown. Inherited methods are not seen, and SecurityException is
     * not caught.
     */
    public static boolean hasDeclaredMethodNoArgs(Class<?> targetClass, String methodName) {
        try {
            targetClass.getDeclaredMethod(methodName, new Class[StringCipher7.constants[1]]);
            return StringCipher7.constants[0] != 0;
        } catch (NoSuchMethodException ignored) {
            return StringCipher7.constants[1] != 0;
        }
    }

    /**
     * Same lookup with caller-given parameter types. A null or empty varargs array is handled by
     * getDeclaredMethod itself.
     */
    public static boolean hasDeclaredMethod(Class<?> targetClass, String methodName, Class<?>... parameterTypes) {
        try {
            targetClass.getDeclaredMethod(methodName, parameterTypes);
            return StringCipher7.constants[0] != 0;
        } catch (NoSuchMethodException ignored) {
            return StringCipher7.constants[1] != 0;
        }
    }

    /**
     * Delegates the lookup to findClass. In the found branch, a condition built from decoded
     * string lengths can return early. Otherwise the low bit of the chosen table slot gives the
     * result.
     */
    public static boolean isClassPresent(String primaryName, String... candidateNames) {
        int present;
        if (StringCipher7.findClass(primaryName, candidateNames) != null) {
            present = StringCipher7.constants[0];
            if (((170 + 26 - 23 + 9 ^ 104 + 30 - 78 + 84) & (0x4c ^ 1 ^ (0x72 ^ 5)
                    ^ -PresenceGuardCodec.decodeMask("", (byte) 3, 67).length()))
                    >= PresenceBoundCodec.decodeBound("", (byte) 3, 71).length()) {
                return ((0x7f ^ 0x3d ^ (0xe6 ^ 0x87)) & (11 + 140 - 54 + 72 ^ 22 + 87 - 87 + 116
                        ^ -DelimiterProbe.decodeMask("", (byte) 3, 67).length()) & 1) != 0;
            }
        } else {
            present = StringCipher7.constants[1];
        }
        return (present & 1) != 0;
    }

    /**
     * Tries primaryName first, then each candidate in array order, and returns the first class
     * that loads, or null if none does. Class.forName also initializes what it loads. Errors other
     * than ClassNotFoundException, such as linkage errors, propagate.
     */
    @Nullable
    public static Class<?> findClass(@NonNull String primaryName, @NonNull String... candidateNames) {
        // The explicit null checks give each argument its own decrypted message as exception text.
        if (primaryName == null)
            throw new NullPointerException(StringCipher7.errorMessages[StringCipher7.constants[1]]);
        if (candidateNames == null)
            throw new NullPointerException(StringCipher7.errorMessages[StringCipher7.constants[0]]);
        try {
            return Class.forName(primaryName);
        } catch (ClassNotFoundException ignored) {
            for (String candidateName : candidateNames) {
                try {
                    return Class.forName(candidateName);
                } catch (ClassNotFoundException ex) {
                    // пробуем следующий кандидат
                }
            }
        }
        return null;
    }

    /**
     * Works in two stages. First, each char is XORed with its position and with a salt mixed from
     * the given salt, the encoded length and the caller's class-name hash. The result is then
     * treated as Base64 and decrypted with a key derived from salt and saltSuffix. Since the
     * caller's stack frame feeds the mask, the same input gives different text when called from
     * another class.
     */
    public static String decryptWithCallerKey(String encoded, String saltSuffix, long salt) {
        try {
            StackTraceElement[] trace = java.lang.Thread.currentThread().getStackTrace();
            StackTraceElement frame = trace[StringCipher7.constants[2]];
            // The line number is read and thrown away; only the class name is used.
            frame.getLineNumber();
            String callerClass = frame.getClassName();
            // the character mask depends on the calling class
            long combinedSalt = salt ^ ((encoded.length() % StringCipher7.constants[4]) + (callerClass != null ? callerClass.hashCode() : "".hashCode()));
            char[] decodedChars = new char[encoded.length()];
            // idx is incremented before each write, so the array fills from index zero only if
            // this start value is one below zero.
            int idx = StringCipher7.constants[5];
            for (char c : encoded.toCharArray()) {
                idx++;
                decodedChars[idx] = (char) (c ^ idx ^ (int) combinedSalt);
                // When the first decoded length is not greater than the second, the method returns
                // null before any decryption.
                if (LoopGuardCodec.decodeCheck("", (byte) 104, 68).length()
                        <= LoopBoundCodec.decodeBound("", (byte) 104, 67).length()) {
                    return null;
                }
            }
            Charset utf8 = StandardCharsets.UTF_8;
            byte[] digestNameBytes = new byte[StringCipher7.constants[3]];
            // The digest and cipher names are assembled byte by byte from table slots. Only the
            // index each byte lands at matters, not the order of the assignments.
            digestNameBytes[StringCipher7.constants[0]] = (byte) StringCipher7.constants[6];
            digestNameBytes[StringCipher7.constants[2]] = (byte) StringCipher7.constants[7];
            String cipherText = new String(decodedChars);
            digestNameBytes[StringCipher7.constants[1]] = (byte) StringCipher7.constants[8];
            String alg = new String(digestNameBytes, utf8);
            byte[] keyAlgBytes = new byte[StringCipher7.constants[3]];
            keyAlgBytes[StringCipher7.constants[2]] = (byte) StringCipher7.constants[9];
            keyAlgBytes[StringCipher7.constants[1]] = (byte) StringCipher7.constants[6];
            keyAlgBytes[StringCipher7.constants[0]] = (byte) StringCipher7.constants[10];
            String keyAlg = new String(keyAlgBytes, utf8);
            // The key is a digest of the decimal salt followed by saltSuffix; for example, salt -5
            // and suffix "ab" hash the text "-5ab". copyOf then cuts or zero-pads the digest to a
            // table-given length.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(alg).digest(String.valueOf(salt + saltSuffix).getBytes(utf8)), StringCipher7.constants[11]), keyAlg);
            Cipher cipher = Cipher.getInstance(keyAlg);
            // The cipher mode number comes from a table slot; decryptAes passes the same slot.
            cipher.init(StringCipher7.constants[2], keySpec);
            byte[] cipherBytes = cipherText.getBytes(utf8);
            byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(cipherBytes));
            return new String(decrypted, utf8);
        } catch (Exception ex) {
            // Bad Base64, a wrong key or a padding failure is printed, and null is returned
            // instead of an exception.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Derives the key the same way as decryptWithCallerKey but uses the whole digest. The encoded
     * text carries trailing decimal digits that give where the Base64 payload starts, and those
     * digits are cut off again before decoding. Failures are printed and give null.
     */
    public static String decryptAes(String encoded, String saltSuffix, long salt) {
        try {
            byte[] transformationBytes = new byte[StringCipher7.constants[11]];
            Charset utf8 = StandardCharsets.UTF_8;
            transformationBytes[StringCipher7.constants[4]] = (byte) StringCipher7.constants[12];
            transformationBytes[StringCipher7.constants[3]] = (byte) StringCipher7.constants[13];
            byte[] digestNameBytes = new byte[StringCipher7.constants[3]];
            transformationBytes[StringCipher7.constants[14]] = (byte) StringCipher7.constants[15];
            digestNameBytes[StringCipher7.constants[0]] = (byte) StringCipher7.constants[6];
            digestNameBytes[StringCipher7.constants[2]] = (byte) StringCipher7.constants[7];
            transformationBytes[StringCipher7.constants[16]] = (byte) StringCipher7.constants[17];
            transformationBytes[StringCipher7.constants[18]] = (byte) StringCipher7.constants[19];
            digestNameBytes[StringCipher7.constants[1]] = (byte) StringCipher7.constants[8];
            String alg = new String(digestNameBytes, utf8);
            transformationBytes[StringCipher7.constants[0]] = (byte) StringCipher7.constants[20];
            transformationBytes[StringCipher7.constants[1]] = (byte) StringCipher7.constants[21];
            transformationBytes[StringCipher7.constants[2]] = (byte) StringCipher7.constants[22];
            String transformation = new String(transformationBytes, utf8);
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance(alg).digest(String.valueOf(salt + saltSuffix).getBytes(utf8)), transformation);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(StringCipher7.constants[2], keySpec);
            String remaining = encoded;
            int encodedLength = encoded.length();
            char[] digitChars = new char[StringCipher7.constants[2]];
            digitChars[StringCipher7.constants[1]] = (char) StringCipher7.constants[23];
            digitChars[StringCipher7.constants[0]] = (char) StringCipher7.constants[24];
            String digitText = new String(digitChars);
            int charOffset = StringCipher7.constants[25];
            // the marker character decides how wide the trailing offset field is
            int wideSuffix;
            // The checked index and the expected character are both computed from table slots. A
            // match selects the wider suffix.
            if (remaining.charAt(encodedLength + encodedLength * StringCipher7.constants[5])
                    == (char) (StringCipher7.constants[26] / (Integer.parseInt(digitText) + StringCipher7.constants[0])
                    * StringCipher7.constants[27] + StringCipher7.constants[28]) + charOffset) {
                wideSuffix = StringCipher7.constants[0];
            } else {
                wideSuffix = StringCipher7.constants[1];
            }
            int wideWidth = StringCipher7.constants[2];
            int narrowWidth = wideWidth - StringCipher7.constants[0];
            // The two possible suffix widths differ by the value of one table slot.
            int suffixWidth = wideSuffix != 0 ? wideWidth : narrowWidth;
            // the trailing digits give the start of the payload
            String startText = remaining.substring(remaining.length() - suffixWidth);
            int start = Integer.parseInt(startText);
            // A start past the string's length throws StringIndexOutOfBoundsException, which the
            // catch also turns into null.
            remaining = remaining.substring(start);
            int payloadStart = StringCipher7.constants[0];
            int remainingLength = remaining.length();
            int trimWidth;
            if (wideSuffix != 0) {
                trimWidth = wideWidth;
                // In the wide case, a comparison of decoded lengths can return null before
                // decryption.
                if (SuffixGuardCodec.decodeCheck("", (byte) 89, 69).length() == ((27 + 124
                        - 55 + 54 ^ 115 + 139 - 187 + 103) & (0xda ^ 0x9c ^ (0xda ^ 0xa0)
                        ^ -SuffixGuardCodec.decodeMask("", (byte) 89, 65).length()))) {
                    return null;
                }
            } else {
                trimWidth = narrowWidth;
            }
            // Removes the same suffix width from the end, so the start digits never reach the
            // Base64 decoder.
            byte[] cipherBytes = remaining.substring(payloadStart, remainingLength - trimWidth).getBytes(utf8);
            byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(cipherBytes));
            return new String(decrypted, utf8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
