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

public class CryptoUtils {

    /**
     * Checks if the specified method exists in the given class.
     *
     * @return true if the method exists or false otherwise.
     */
    public static boolean hasDeclaredMethod(Class<?> clazz, String name) {
        try {
            clazz.getDeclaredMethod(name);
            return constants[0] != 0;
        } catch (NoSuchMethodException ignored) {
            return constants[1] != 0;
        }
    }

    /**
     * Checks if the specified method exists in the given class.
     *
     * @param parameterTypes is used in case of the method is overloaded.
     * @return true if the method exists or false otherwise.
     */
    public static boolean hasDeclaredMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        try {
            clazz.getDeclaredMethod(name, parameterTypes);
            return constants[0] != 0;
        } catch (NoSuchMethodException ignored) {
            return constants[1] != 0;
        }
    }

    /**
     * This method search classes by their names.
     * @param className The main name of the class.
     * @param classNames The alternative names of the class.
     * @return Returns the founded class or null
     */
    @Nullable
    public static Class<?> findClass(@NonNull String className, @NonNull String... classNames) {
        if (className == null) throw new NullPointerException(errorMessages[constants[1]]);
        if (classNames == null) throw new NullPointerException(errorMessages[constants[0]]);

        // First try with className
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException exception) {
            // If the className not found, try another class with another name.
            for (String classN : classNames) {

                try {
                    return Class.forName(classN);
                }
                catch (ClassNotFoundException e) {
                    // try the next name
                }
            }
        }

        // If the class has been not found, return null.
        return null;
    }

    /**
     * Checks if the specified class is present.
     *
     * @param className is the main name of the class
     * @param classNames is the other possible names of the class
     * @return true if at least one of the classes is found.
     */
    public static boolean isClassPresent(String className, String... classNames) {
        return findClass(className, classNames) != null ? constants[0] != 0 : constants[1] != 0;
    }

    static String[] errorMessages;
    static int[] constants;
    static String[] fileNameParts;

    static {
        initConstants();
        initFileParts();
        initErrorMessages();
    }

    static void initFileParts() {
        StackTraceElement[] stack = new Exception().getStackTrace();
        StackTraceElement caller = stack[constants[1]];
        String fileName = caller.getFileName();
        fileName = fileName.substring(fileName.indexOf(StringDecoder82.decodeMidAlt("", (byte) 116, 68)) + constants[0], fileName.lastIndexOf(StringDecoderB.decodeB949Alt("", (byte) 116, 69)));
        fileNameParts = fileName.split(OldStringDecoder.decodeOffset1212B("", (byte) 116, 70));
    }

    static void initErrorMessages() {
        errorMessages = new String[constants[2]];
        errorMessages[constants[1]] = decryptResource(fileNameParts[constants[1]], fileNameParts[constants[0]], -5012317970394689046L);
        errorMessages[constants[0]] = decryptConfig(fileNameParts[constants[2]], fileNameParts[constants[3]], 3343161312917183646L);
        fileNameParts = null;
    }

    // Indices, array sizes and character codes used by the methods of this class.
    static void initConstants() {
        constants = new int[] { 1, (0 ^ 0x55) & ~(0x27 ^ 0x72), 2, 3, 0x64 ^ 0x50 ^ (0x1e ^ 0x2f), -1, 0xd0 ^ 0x94, 3 ^ 0x3d ^ (0x7d ^ 0x76), 0xa ^ 0x47, 0x1d ^ 0x4e, 3 ^ (8 ^ 0x4e), 0x64 ^ 0x6c, 0xab ^ 0xc2, 0x29 ^ 0x5e, 0xa9 ^ 0x9e ^ (0x46 ^ 0x75), 0x11 ^ 0x7a ^ (0xad ^ 0xa0), 0x75 ^ 0x35 ^ (0x2f ^ 0x69), 0xc4 ^ 0xb2 ^ (0x8f ^ 0x8a), 0 + 5 - -71 + 75 ^ 13 + 93 - 72 + 110, 0x20 ^ 0x48, 0x5d ^ 0x31, 0xe ^ 0x4c, 223 + 186 - 407 + 237 ^ 13 + 70 - 32 + 77, 0x51 ^ 0x78 ^ (0x1e ^ 5), 0xd ^ 0x34, 0x50 ^ 0x2a ^ (0x59 ^ 0x14), 251 + 147 - 276 + 131 ^ 32 + 144 - 86 + 103, 29 + 23 - -83 + 30 ^ 69 + 133 - 171 + 144, 0x95 ^ 0x81 ^ (0x33 ^ 0x2e) };
    }

    public static String decryptResource(String encrypted, String algName, long keySalt) {
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            StackTraceElement caller = stack[constants[2]];
            String className = caller.getClassName();
            long seed = keySalt;
            keySalt ^= (encrypted.length() % constants[4] + (className != null ? className : "").hashCode());
            // Undo the per-character XOR before the Base64 payload is decrypted.
            char[] xorChars = new char[encrypted.length()];
            int idx = constants[5];
            {
                char[] chars = encrypted.toCharArray();
                int ptr = chars.length;
                for (int i = constants[1]; i < ptr; i++) {
                    char c = chars[i];
                    ++idx;
                    xorChars[idx] = ((char) (((int) c) ^ idx ^ keySalt));
                }
            }

            Charset utf8 = StandardCharsets.UTF_8;
            String encStr = new String(xorChars);
            byte[] hashAlgBytes = new byte[constants[3]];
            hashAlgBytes[constants[0]] = (byte) constants[6];
            hashAlgBytes[constants[2]] = (byte) constants[7];
            hashAlgBytes[constants[1]] = (byte) constants[8];
            String hashAlg = new String(hashAlgBytes, utf8);
            byte[] cipherBytes = new byte[constants[3]];
            cipherBytes[constants[2]] = (byte) constants[9];
            cipherBytes[constants[1]] = (byte) constants[6];
            cipherBytes[constants[0]] = (byte) constants[10];
            String cipherTrans = new String(cipherBytes, utf8);

            String secretText = seed + algName;
            MessageDigest md = MessageDigest.getInstance(hashAlg);
            byte[] secretBytes = secretText.getBytes(utf8);
            byte[] keyHash = md.digest(secretBytes);
            byte[] aesKey = Arrays.copyOf(keyHash, constants[11]);
            SecretKeySpec keySpec = new SecretKeySpec(aesKey, cipherTrans);
            Cipher cipher = Cipher.getInstance(cipherTrans);
            cipher.init(constants[2], keySpec);

            byte[] decoded = Base64.getDecoder().decode(encStr.getBytes(utf8));
            byte[] plain = cipher.doFinal(decoded);
            return new String(plain, utf8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static String decryptConfig(String encrypted, String algName, long keySalt) {
        try {
            byte[] cipherBytes = new byte[constants[11]];
            Charset utf8 = StandardCharsets.UTF_8;
            cipherBytes[constants[4]] = (byte) constants[12];
            cipherBytes[constants[3]] = (byte) constants[13];
            cipherBytes[constants[14]] = (byte) constants[15];
            cipherBytes[constants[16]] = (byte) constants[17];
            cipherBytes[constants[18]] = (byte) constants[19];
            cipherBytes[constants[0]] = (byte) constants[20];
            cipherBytes[constants[1]] = (byte) constants[21];
            cipherBytes[constants[2]] = (byte) constants[22];
            byte[] hashAlgBytes = new byte[constants[3]];
            hashAlgBytes[constants[0]] = (byte) constants[6];
            hashAlgBytes[constants[2]] = (byte) constants[7];
            hashAlgBytes[constants[1]] = (byte) constants[8];
            String hashAlg = new String(hashAlgBytes, utf8);
            String cipherTrans = new String(cipherBytes, utf8);

            String secretText = keySalt + algName;
            MessageDigest md = MessageDigest.getInstance(hashAlg);
            byte[] secretBytes = secretText.getBytes(utf8);
            byte[] keyHash = md.digest(secretBytes);
            SecretKeySpec keySpec = new SecretKeySpec(keyHash, cipherTrans);
            Cipher cipher = Cipher.getInstance(cipherTrans);
            cipher.init(constants[2], keySpec);

            // The first character selects how many trailing digits hold the payload start offset.
            int txtLen = encrypted.length();
            String chk = new String(new char[]{(char)constants[23], (char)constants[24]});
            int offset = constants[25];
            boolean isKeyInc = (encrypted.charAt(txtLen + txtLen * constants[5]) == (char) (constants[26] / (Integer.parseInt(chk) + constants[0]) * constants[27] + constants[28]) + offset);

            int skipLen = (isKeyInc ? constants[2] : constants[2] - constants[0]);
            String sub = encrypted.substring(encrypted.length() - skipLen);
            int encStart = Integer.parseInt(sub);
            encrypted = encrypted.substring(encStart);

            int minI = constants[0];
            int maxI = encrypted.length();
            int skip2 = (isKeyInc ? constants[2] : constants[2] - constants[0]);
            String encPart = encrypted.substring(minI, maxI - skip2);
            byte[] encrBytes = encPart.getBytes(utf8);
            byte[] decoded = Base64.getDecoder().decode(encrBytes);
            byte[] plain = cipher.doFinal(decoded);
            return new String(plain, utf8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
