/*
 * Builds two strings when the class loads. The static block fills an int table, splits
 * encodedParts out of a stack frame's source file name, and passes two text/password pairs through
 * two decryptors. Each decryptor hashes a salt joined with a password into a key, then runs a
 * javax.crypto Cipher over Base64 text. The call order matters because loadEncodedParts indexes
 * numbers, and initDecryptedStrings reads and then nulls encodedParts. decrypt passes the first
 * result and a key to the inherited digestFormatted.
 */
package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StringCipher6 extends AesStringCipher {
    private static String[] stringPool;
    private static final String CACHED_STRING;
    private static String[] partPool;
    // this class's tables (filled below; they came with the piece StringTable2.2.java, a part of this class)
    static int[] numbers;
    static String[] encodedParts;
    static String[] decryptedStrings;

    public static String decryptAes(String text, String password, long salt) {
        try {
            // The algorithm name is assembled byte by byte in this array and the mode name in
            // bytes, both decoded as UTF-8.
            byte[] digest = new byte[numbers[11]];
            Charset utf8 = StandardCharsets.UTF_8;
            digest[numbers[4]] = (byte) numbers[12];
            digest[numbers[3]] = (byte) numbers[13];
            byte[] bytes = new byte[numbers[3]];
            digest[numbers[14]] = (byte) numbers[15];
            bytes[numbers[1]] = (byte) numbers[6];
            bytes[numbers[2]] = (byte) numbers[7];
            digest[numbers[16]] = (byte) numbers[17];
            digest[numbers[18]] = (byte) numbers[19];
            new String(bytes, utf8);
            bytes[numbers[0]] = (byte) numbers[8];
            String mode = new String(bytes, utf8);
            digest[numbers[1]] = (byte) numbers[20];
            digest[numbers[0]] = (byte) numbers[21];
            digest[numbers[2]] = (byte) numbers[22];
            String algorithm = new String(digest, utf8);

            MessageDigest messageDigest = MessageDigest.getInstance(mode);
            // The long plus String is string concatenation, so salt 42 and password "ab" hash the
            // text "42ab".
            digest = messageDigest.digest(String.valueOf(salt + password).getBytes(StandardCharsets.UTF_8));

            // The key bytes are the whole digest, with no truncation.
            SecretKeySpec secretKey = new SecretKeySpec(digest, algorithm);

            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(numbers[2], secretKey);

            String encrypted = text;
            int textLength = text.length();
            char[] digitChars = new char[numbers[2]];
            digitChars[numbers[0]] = (char) numbers[23];
            digitChars[numbers[1]] = (char) numbers[24];
            String digits = new String(digitChars);
            int offset = numbers[25];
            int hasMarker;
            // This character test picks the width of the numeric start field at the end of the
            // text, either suffixLength or one less.
            if (encrypted.charAt(textLength + textLength * numbers[5])
                    == (char) (numbers[26] / (Integer.parseInt(digits) + numbers[1]) * numbers[27] + numbers[28]) + offset) {
                hasMarker = numbers[1];
                "".length();
                if (GuardStringDecoder.decode("", (byte) 18, 65).length()
                        != CheckStringDecoder.decode("", (byte) 18, 68).length()) {
                    return null;
                }
            } else {
                hasMarker = numbers[0];
            }
            int marker = hasMarker;
            int suffixLength = numbers[2];
            int shortSuffixLength = suffixLength - numbers[1];
            String source = encrypted;
            int sourceLength = encrypted.length();
            int startCut;
            if (marker != 0) {
                startCut = suffixLength;
                "".length();
                if (-BranchStringDecoder.decode("", (byte) 18, 65).length()
                        >= ConstantStringDecoder.decode("", (byte) 18, 65).length()) {
                    return null;
                }
            } else {
                startCut = shortSuffixLength;
            }
            // The trailing startCut characters are parsed as a decimal index, and a non-digit
            // there throws and ends in null.
            String startText = source.substring(sourceLength - startCut);
            int start = Integer.parseInt(startText);
            double filler = 25.6737373474;
            // The text is first cut from that index on.
            encrypted = encrypted.substring(start);
            text.length();
            String trimmed = encrypted;
            int begin = numbers[1];
            int trimmedLength = encrypted.length();
            int endCut;
            if (marker != 0) {
                endCut = suffixLength;
                "".length();
                if (-PredicateStringDecoder.decode("", (byte) 18, 69).length()
                        != -ConditionStringDecoder.decode("", (byte) 18, 68).length()) {
                    return null;
                }
            } else {
                endCut = shortSuffixLength;
            }
            // The payload starts at index numbers[1] of the cut text and stops before the trailing
            // endCut characters, dropping the numeric field again.
            byte[] payload = trimmed.substring(begin, trimmedLength - endCut).getBytes(utf8);
            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), utf8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static String decryptWithCaller(String input, String password, long salt) {
        try {
            // The frame at index numbers[2] supplies a class name that feeds the hash, so the
            // result depends on which class is on that frame.
            StackTraceElement ste = Thread.currentThread().getStackTrace()[numbers[2]];
            ste.getLineNumber();
            String className = ste.getClassName();
            long keySalt = salt;
            long base = salt;
            // numbers[4] is 5, so an input of 12 characters gives 2.
            int remainder = input.length() % numbers[4];
            String owner;
            if (className != null) {
                owner = className;
                "".length();
                if (AltStringDecoder.decode("", (byte) 42, 71).length() < ((108 + 41 - 9
                        + 20 ^ 72 + 38 - 16 + 36) & (0xca ^ 0xbf ^ (0xc0 ^ 0x97)
                        ^ -OpaqueStringDecoder.decode("", (byte) 42, 65).length()))) {
                    return null;
                }
            } else {
                owner = "";
            }

            // The + binds tighter than ^, so with base 10, remainder 2 and a hashCode of 3 this is
            // 10 ^ 5 = 15.
            long hash = base ^ remainder + owner.hashCode();

            char[] chars = input.toCharArray();

            int position = numbers[5];
            char[] decrypted = new char[input.length()];
            int length = chars.length;
            for (int i = numbers[0]; i < length; i++) {
                char b = chars[i];
                // The index is pre-incremented from numbers[5], and each char is XORed with that
                // index and the hash, then cut to 16 bits by the cast.
                decrypted[++position] = (char) (b ^ position ^ hash);
                "".length();
                if (null != null) {
                    return null;
                }
            }

            Charset utf8 = StandardCharsets.UTF_8;
            byte[] bytes = new byte[numbers[3]];
            bytes[numbers[1]] = (byte) numbers[6];
            bytes[numbers[2]] = (byte) numbers[7];
            new String(bytes, utf8);
            // The XOR output is treated as Base64 text and decoded below before the cipher runs.
            String algorithm = new String(decrypted);
            bytes[numbers[0]] = (byte) numbers[8];
            String algorithm2 = new String(bytes, utf8);
            bytes = new byte[numbers[3]];
            bytes[numbers[2]] = (byte) numbers[9];
            bytes[numbers[0]] = (byte) numbers[6];
            bytes[numbers[1]] = (byte) numbers[10];
            String mode = new String(bytes, utf8);

            MessageDigest messageDigest = MessageDigest.getInstance(algorithm2);
            // The key input is again the decimal salt followed by the password.
            byte[] digest = messageDigest.digest(String.valueOf(keySalt + password).getBytes(StandardCharsets.UTF_8));

            // Arrays.copyOf cuts the digest to 8 bytes or pads it with zeros.
            digest = Arrays.copyOf(digest, numbers[11]);
            SecretKeySpec secretKey = new SecretKeySpec(digest, mode);

            Cipher cipher = Cipher.getInstance(mode);
            // The cipher mode value comes from the table, not from a named Cipher constant.
            cipher.init(numbers[2], secretKey);
            byte[] result = algorithm.getBytes(StandardCharsets.UTF_8);
            result = Base64.getDecoder().decode(result);
            return new String(cipher.doFinal(result), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static {
        initConstants();
        loadEncodedParts();
        initDecryptedStrings();
        // CACHED_STRING takes the second decrypted entry, which exists only after
        // initDecryptedStrings has run.
        CACHED_STRING = decryptedStrings[numbers[1]];
    }

    /**
     * The file name comes from a freshly made Exception's frame numbers[0]. The method keeps the
     * text after the first start marker, offset by numbers[1], up to the last end marker, and
     * splits it on a decoded separator.
     */
    private static void loadEncodedParts() {
        Exception e = new Exception();
        StackTraceElement[] stackTrace = e.getStackTrace();
        String fileName = stackTrace[numbers[0]].getFileName();
        encodedParts = fileName.substring(fileName.indexOf(LegacyChatStringDecoder.decodeShift1212("", (byte) 1, 71)) + numbers[1],
                fileName.lastIndexOf(AltStringDecoder.decodeAscii("", (byte) 1, 67)))
                .split(LegacyStringDecoder6.decodeShift949("", (byte) 1, 68));
    }

    /**
     * Several slots are lengths of decoded strings, so their values depend on those decoders,
     * while the others are literals. Slots 0 to 3 serve as indexes into byte arrays, encodedParts
     * and decryptedStrings.
     */
    static void initConstants() {
        numbers = new int[29];
        numbers[0] = 19 & (19 ^ -LengthProbeA.unscramble("", (byte) 104, 68).length());
        numbers[1] = MaskTable.unshift("", (byte) 104, 69).length();
        numbers[2] = LengthProbeA.unmask("", (byte) 104, 67).length();
        numbers[3] = DummyStrings.unwrap("", (byte) 104, 70).length();
        numbers[4] = 5;
        numbers[5] = -CheckStrings.unmask("", (byte) 104, 67).length();
        numbers[6] = 68;
        numbers[7] = 53;
        numbers[8] = 77;
        numbers[9] = 83;
        numbers[10] = 69;
        numbers[11] = 8;
        numbers[12] = 105;
        numbers[13] = PaddingStrings.unscramble("", (byte) 104, 68).length() ^ 117;
        numbers[14] = 4;
        numbers[15] = 102;
        numbers[16] = 6;
        numbers[17] = 115;
        numbers[18] = 7;
        numbers[19] = 104;
        numbers[20] = 108;
        numbers[21] = 66;
        numbers[22] = 111;
        numbers[23] = 50;
        numbers[24] = 57;
        numbers[25] = 55;
        numbers[26] = 60;
        numbers[27] = 10;
        numbers[28] = 9;
    }

    static void initDecryptedStrings() {
        // The array has numbers[2] slots, and only slots numbers[0] and numbers[1] are filled.
        decryptedStrings = new String[numbers[2]];
        // Parts at 0 and 1 are the text and password for decryptAes, and parts at 2 and 3 serve
        // decryptWithCaller, each with its own fixed salt.
        decryptedStrings[numbers[0]] = decryptAes(encodedParts[numbers[0]], encodedParts[numbers[1]], 7107547401641981384L);
        decryptedStrings[numbers[1]] = decryptWithCaller(encodedParts[numbers[2]], encodedParts[numbers[3]], 1447524471169919534L);
        // After this, encodedParts reads null, so the split parts are used only once, during class
        // setup.
        encodedParts = null;
    }

    public static String decrypt(String key) {
        // A null first entry, left when decryptAes failed, is passed on as is to digestFormatted.
        return digestFormatted(decryptedStrings[numbers[0]], key);
    }
}
