/*
 * Decrypts text with a key derived from a seed and a key string, and offers reflection helpers
 * that test for declared methods and load the first class that resolves. The static initializer
 * runs three steps in order: the constants table must exist first, initFileParts then indexes it
 * to cut a stack frame's file name into parts, and initErrorMessages turns those parts into the
 * null-argument messages findClass throws. Indices, byte values and result flags throughout come
 * from constants, so behaviour hinges on that table.
 */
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
 * Decrypts embedded strings and offers reflection helpers for looking up
 * classes and declared methods.
 */
public class StringDecoder19 {

    static {
        StringDecoder19.initConstants();
        StringDecoder19.initFileParts();
        StringDecoder19.initErrorMessages();
    }

    /**
     * Builds the two messages findClass throws on null arguments, each from a pair of file name
     * parts, so it must run after initFileParts has filled them.
     */
    private static void initErrorMessages() {
        StringDecoder19.errorMessages = new String[StringDecoder19.constants[2]];
        StringDecoder19.errorMessages[StringDecoder19.constants[1]] = StringDecoder19.decryptResource(
                StringDecoder19.fileNameParts[StringDecoder19.constants[1]],
                StringDecoder19.fileNameParts[StringDecoder19.constants[0]], -5012317970394689046L);
        StringDecoder19.errorMessages[StringDecoder19.constants[0]] = StringDecoder19.decryptConfig(
                StringDecoder19.fileNameParts[StringDecoder19.constants[2]],
                StringDecoder19.fileNameParts[StringDecoder19.constants[3]], 3343161312917183646L);
        // The parts serve only these two messages, so the reference is dropped once both are
        // built.
        StringDecoder19.fileNameParts = null;
    }

    /**
     * Takes the file name of a frame from a fresh exception's stack trace, cuts out the text
     * between a decoded marker (plus an offset from constants) and the last occurrence of a second
     * decoded marker, and splits it on a third decoded separator.
     */
    private static void initFileParts() {
        StackTraceElement[] stackTrace = new Exception().getStackTrace();
        String s = stackTrace[StringDecoder19.constants[1]].getFileName();

        String u = StringDecoder5.decodeShift127("", (byte) 41, 67);

        int uIndex = s.indexOf(u);

        // If the markers are missing or out of order, substring throws and class initialization
        // fails.
        String subS = s.substring(uIndex + StringDecoder19.constants[0], s.lastIndexOf(LegacyChatStringDecoder.decode("", (byte) 41, 67)));

        StringDecoder19.fileNameParts = subS.split(PathStringDecoder.decode("", (byte) 41, 67));
    }

    /**
     * Table of indices, sizes, byte values and flags read by most methods here; initConstants
     * sizes it to 29 entries.
     */
    private static int[] constants;

    private static String[] errorMessages;

    /**
     * Lives only between initFileParts and the end of initErrorMessages.
     */
    private static String[] fileNameParts;

    /**
     * Decodes in two layers: each character of resourcePath is XORed with a running counter and a
     * seed mixed from baseSeed, the text length and the caller's class name hash, giving Base64
     * text that is then decrypted with a key hashed from baseSeed and layer2Key. Any failure
     * prints the stack trace and returns null.
     */
    public static String decryptResource(String resourcePath, String layer2Key, long baseSeed) {
        try {
            // The caller's class, read at a fixed stack depth, feeds the seed, so identical input
            // decodes differently when called from another class.
            StackTraceElement[] cutPoint = Thread.currentThread().getStackTrace();
            StackTraceElement callerElement = cutPoint[StringDecoder19.constants[2]];
            int lineNumber = callerElement.getLineNumber();
            String currentClass = callerElement.getClassName();
            String pathRef = currentClass != null ? currentClass : "";

            long effectiveSeed = baseSeed ^ (resourcePath.length() % StringDecoder19.constants[4] + pathRef.hashCode());

            char[] transformed = new char[resourcePath.length()];
            int charCounter = StringDecoder19.constants[5];

            // The counter is pre-incremented before use, and the char cast keeps only the low 16
            // bits of the mixed value.
            for (char c : resourcePath.toCharArray()) {
                transformed[++charCounter] = (char) (c ^ charCounter ^ effectiveSeed);
            }

            Charset charset = StandardCharsets.UTF_8;
            // The digest and cipher algorithm names are assembled byte by byte from constants into
            // UTF-8 strings.
            byte[] tmp1 = new byte[StringDecoder19.constants[3]];
            tmp1[StringDecoder19.constants[0]] = (byte) StringDecoder19.constants[6];
            tmp1[StringDecoder19.constants[2]] = (byte) StringDecoder19.constants[7];
            String encoded = new String(transformed);
            tmp1[StringDecoder19.constants[1]] = (byte) StringDecoder19.constants[8];
            String algo = new String(tmp1, charset);

            byte[] tmp2 = new byte[StringDecoder19.constants[3]];
            tmp2[StringDecoder19.constants[2]] = (byte) StringDecoder19.constants[9];
            tmp2[StringDecoder19.constants[1]] = (byte) StringDecoder19.constants[6];
            tmp2[StringDecoder19.constants[0]] = (byte) StringDecoder19.constants[10];
            String cipherName = new String(tmp2, charset);

            MessageDigest digest = MessageDigest.getInstance(algo);
            // The key is the digest of the decimal baseSeed followed by layer2Key, truncated or
            // zero-padded to a length from constants; a length the cipher rejects makes init
            // throw, yielding null.
            byte[] hashedKey = Arrays.copyOf(
                    digest.digest(String.valueOf(new StringBuilder().append(baseSeed).append(layer2Key)).getBytes(charset)),
                    StringDecoder19.constants[11]);

            SecretKeySpec keySpec = new SecretKeySpec(hashedKey, cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(StringDecoder19.constants[2], keySpec);

            // The XOR stage must produce valid Base64, otherwise decoding throws and null is
            // returned.
            byte[] cipherText = cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(charset)));
            return new String(cipherText, charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Passes a parameter-type array sized from constants; the result flag comes from constants[0]
     * when found and constants[1] on NoSuchMethodException, and inherited-only methods count as
     * absent.
     */
    public static boolean hasDeclaredMethod(Class<?> clazz, String methodName) {
        boolean hasMethod;
        try {
            clazz.getDeclaredMethod(methodName, new Class[StringDecoder19.constants[1]]);
            hasMethod = StringDecoder19.constants[0] != 0;
        } catch (NoSuchMethodException e) {
            hasMethod = StringDecoder19.constants[1] != 0;
        }

        return hasMethod;
    }

    /**
     * Only NoSuchMethodException is caught; a SecurityException from the lookup propagates.
     */
    public static boolean hasDeclaredMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        boolean hasMethod;
        try {
            clazz.getDeclaredMethod(methodName, parameterTypes);
            hasMethod = StringDecoder19.constants[0] != 0;
        } catch (NoSuchMethodException e) {
            hasMethod = StringDecoder19.constants[1] != 0;
        }

        return hasMethod;
    }

    /**
     * The answer is the lowest bit of the constant chosen, so it depends on that constant's
     * parity.
     */
    public static boolean isClassPresent(String className, String... extraClassNames) {
        int found;
        if (StringDecoder19.findClass(className, extraClassNames) != null) {
            found = StringDecoder19.constants[0];
        } else {
            found = StringDecoder19.constants[1];
        }

        return (found & 1) != 0;
    }

    /**
     * Loads the first class that can be found, trying the given name before the fallbacks.
     */
    @Nullable
    public static Class<?> findClass(@NonNull String className, @NonNull String... fallbackClassNames) {
        if (className == null) {
            throw new NullPointerException(StringDecoder19.errorMessages[StringDecoder19.constants[1]]);
        }
        if (fallbackClassNames == null) {
            throw new NullPointerException(StringDecoder19.errorMessages[StringDecoder19.constants[0]]);
        }
        // Only ClassNotFoundException leads to the fallbacks, tried in order with the first that
        // loads winning; null results when none load, including when the fallback list is empty.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            for (String fallbackClassName : fallbackClassNames) {
                try {
                    return Class.forName(fallbackClassName);
                } catch (ClassNotFoundException ignored) {
                    // try the next fallback
                }
            }
            return null;
        }
    }

    /**
     * Returns text unchanged; key and hash are ignored.
     */
    public static String decodeSigma(String text, byte key, int hash) {
        return text;
    }

    // body held in no piece: hands its text back unchanged (no decoder)
    private static String decryptConfig(String encoded, String key, long seed) {
        return encoded;
    }

    // the piece holding this table's values is not held: declared empty (zeros), as its neighbours are
    private static void initConstants() {
        StringDecoder19.constants = new int[29];
    }
}
