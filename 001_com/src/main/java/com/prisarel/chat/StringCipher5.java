/*
 * Recovers plain text from encrypted strings, taking every index, length and character it needs
 * from AesStringCipher.constantTable. decryptString strips a leading padding run whose length is
 * written in trailing digits, base64-decodes what remains and decrypts it with a key hashed from
 * the secret and salt. decryptWithCallerSalt first undoes a per-character XOR keyed by position,
 * the secret, the content length and the calling class's name, then base64-decodes and decrypts
 * with a digest key cut to a fixed length. digestAndFormat hashes a string and renders the digest
 * as a number through a format pattern assembled from decoded table strings.
 */
package com.prisarel.chat;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

public class StringCipher5 {
    private static int[] intTable;
    private static String[] stringTable;

    static {
        // Order matters here: the constants must exist before the string table is loaded and
        // decoded, because both steps index through constantTable.
        AesStringCipher.initConstants();
        AesStringCipher.loadStringTable();
        AesStringCipher.initStrings();
    }

    /**
     * Any failure along the way, such as an unknown algorithm, malformed digits, bad base64, a
     * wrong key or content shorter than the parsed prefix, is caught below, printed and turned
     * into a null result rather than thrown.
     */
    public static String decryptString(String content, String salt, long secret) {
        try {
            // the algorithm names are assembled byte by byte from the constant table
            byte[] bytes = new byte[AesStringCipher.constantTable[14]];
            Charset charset = StandardCharsets.UTF_8;
            bytes[AesStringCipher.constantTable[5]] = (byte) AesStringCipher.constantTable[15];
            bytes[AesStringCipher.constantTable[3]] = (byte) AesStringCipher.constantTable[16];
            byte[] digestBytes = new byte[AesStringCipher.constantTable[3]];
            bytes[AesStringCipher.constantTable[4]] = (byte) AesStringCipher.constantTable[17];
            digestBytes[AesStringCipher.constantTable[1]] = (byte) AesStringCipher.constantTable[9];
            digestBytes[AesStringCipher.constantTable[2]] = (byte) AesStringCipher.constantTable[10];
            bytes[AesStringCipher.constantTable[6]] = (byte) AesStringCipher.constantTable[18];
            bytes[AesStringCipher.constantTable[7]] = (byte) AesStringCipher.constantTable[19];
            new String(digestBytes, charset);
            digestBytes[AesStringCipher.constantTable[0]] = (byte) AesStringCipher.constantTable[11];
            String digestAlg = new String(digestBytes, charset);
            bytes[AesStringCipher.constantTable[1]] = (byte) AesStringCipher.constantTable[20];
            bytes[AesStringCipher.constantTable[0]] = (byte) AesStringCipher.constantTable[21];
            bytes[AesStringCipher.constantTable[2]] = (byte) AesStringCipher.constantTable[22];
            String cipherAlg = new String(bytes, charset);
            // the key is the digest of the secret followed by the salt
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance(digestAlg).digest(String.valueOf(new StringBuilder().append(secret).append(salt)).getBytes(charset)), cipherAlg);
            Cipher cipher = Cipher.getInstance(cipherAlg);
            // The cipher mode comes from the table, so it must stay in step with whatever mode
            // produced the stored strings.
            cipher.init(AesStringCipher.constantTable[2], key);
            String str = content;
            int offsetSize = content.length();
            char[] offsetChars = new char[AesStringCipher.constantTable[2]];
            offsetChars[AesStringCipher.constantTable[0]] = (char) AesStringCipher.constantTable[23];
            offsetChars[AesStringCipher.constantTable[1]] = (char) AesStringCipher.constantTable[24];
            String offsetText = new String(offsetChars);
            int offset;
            int suffix = AesStringCipher.constantTable[25];
            // Chooses how wide the trailing count field is by testing the character at a position
            // computed from the content length against a derived character; the result is kept in
            // offset and reused twice below.
            if (str.charAt(offsetSize + offsetSize * AesStringCipher.constantTable[8]) == (char) (AesStringCipher.constantTable[26] / (Integer.parseInt(offsetText) + AesStringCipher.constantTable[1]) * AesStringCipher.constantTable[27] + AesStringCipher.constantTable[28]) + suffix) {
                offset = AesStringCipher.constantTable[1];
                "".length();
                if (-(0x16 ^ 0x4f ^ (0x76 ^ 0x2a)) >= 0) {
                    return null;
                }
            } else {
                offset = AesStringCipher.constantTable[0];
            }
            int offsetIsOne = offset;
            int offsetBytes = AesStringCipher.constantTable[2];
            int offsetBytesAlt = offsetBytes - AesStringCipher.constantTable[1];
            String str2 = str;
            int length = content.length();
            int offset2;
            // A nonzero flag selects the wider field width, otherwise one character less.
            if (offsetIsOne != 0) {
                offset2 = offsetBytes;
                "".length();
                if (-(0xc1 ^ 0xc4 ^ (0x33 ^ 0x72) & ~(0xc6 ^ 0x87)) >= 0) {
                    return null;
                }
            } else {
                offset2 = offsetBytesAlt;
            }
            // the trailing digits give the length of the leading padding
            String offsetPart = str2.substring(length - offset2);
            // A non-numeric tail throws NumberFormatException, which the catch below turns into
            // null.
            int length2 = Integer.parseInt(offsetPart);
            double d2 = 25.6737373474;
            // Drops the leading padding, whose length the count field gave; the later slicing
            // works on what is left.
            str = str.substring(length2);
            content.length();
            String str3 = str;
            int num = AesStringCipher.constantTable[1];
            int length3 = str.length();
            int offset3;
            // Same width choice as above, now measured against the shortened string.
            if (offsetIsOne != 0) {
                offset3 = offsetBytes;
                "".length();
                if (-ShiftStringDecoder.decode("", (byte) 125, 70).length() >= 0) {
                    return null;
                }
            } else {
                offset3 = offsetBytesAlt;
            }
            // The base64 body skips the first num characters and the trailing count field; for a
            // 20-character remainder with a field of width w, it is the characters from num up to
            // 20 - w.
            byte[] base64Bytes = str3.substring(num, length3 - offset3).getBytes(charset);
            byte[] decoded = Base64.getDecoder().decode(base64Bytes);
            // A wrong key usually shows up here as a padding failure from doFinal, which ends in a
            // null result.
            return new String(cipher.doFinal(decoded), charset);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fills all 29 slots; every index used elsewhere in this class lies between 0 and 28, so
     * growing the table means extending this array size too.
     */
    private static void initIntTable() {
        AesStringCipher.constantTable = new int[29];
        AesStringCipher.constantTable[0] = (0x48 ^ 0x4e) & ~(0x66 ^ 0x60);
        AesStringCipher.constantTable[1] = StringDecoder82.decodeMid("", (byte) 72, 69).length();
        AesStringCipher.constantTable[2] = StringDecoder82.decodeMid("", (byte) 72, 69).length();
        AesStringCipher.constantTable[3] = TextDecoder.shiftBackSmall("", (byte) 72, 65).length();
        AesStringCipher.constantTable[4] = 0x6c ^ 0x37 ^ (0x4a ^ 0x15);
        AesStringCipher.constantTable[5] = 0xf2 ^ 0x92 ^ (0x45 ^ 0x20);
        AesStringCipher.constantTable[6] = StringDecoder7.decodeWide("", (byte) 72, 71).length() ^ (0x15 ^ 0x10);
        AesStringCipher.constantTable[7] = 0xa6 ^ 0xa1;
        AesStringCipher.constantTable[8] = -ByteCountProbe.countBytes("", (byte) 72, 71).length();
        AesStringCipher.constantTable[9] = 0x27 ^ 0x63;
        AesStringCipher.constantTable[10] = 7 + 6 - -82 + 56 ^ 139 + 151 - 259 + 131;
        AesStringCipher.constantTable[11] = 0xd4 ^ 0x99;
        AesStringCipher.constantTable[12] = 0x4a ^ 0x63 ^ (0x54 ^ 0x2e);
        AesStringCipher.constantTable[13] = 0xcf ^ 0x83 ^ (0xac ^ 0xa5);
        AesStringCipher.constantTable[14] = 0x61 ^ 0x5f ^ (0x86 ^ 0xb0);
        AesStringCipher.constantTable[15] = 7 ^ 0x6e;
        AesStringCipher.constantTable[16] = 0xf9 ^ 0x8e;
        AesStringCipher.constantTable[17] = 0x14 ^ 0x72;
        AesStringCipher.constantTable[18] = 0x34 ^ 0x47;
        AesStringCipher.constantTable[19] = 0xd1 ^ 0x85 ^ (0x26 ^ 0x1a);
        AesStringCipher.constantTable[20] = 0xd ^ 0x61;
        AesStringCipher.constantTable[21] = 0x23 ^ 0x61;
        AesStringCipher.constantTable[22] = 0x70 ^ 0x18 ^ (0xba ^ 0xbd);
        AesStringCipher.constantTable[23] = 4 ^ 0x12 ^ (0x38 ^ 0x1c);
        AesStringCipher.constantTable[24] = 0x52 ^ 0x73 ^ (0x33 ^ 0x2b);
        AesStringCipher.constantTable[25] = 116 + 123 - 129 + 80 ^ 78 + 30 - 83 + 112;
        AesStringCipher.constantTable[26] = 0x6a ^ 0x56;
        AesStringCipher.constantTable[27] = 0x32 ^ 5 ^ (0x28 ^ 0x15);
        AesStringCipher.constantTable[28] = 0xa7 ^ 0xad ^ StringDecoder17.decodeShift949("", (byte) 72, 69).length();
    }

    /**
     * The decoded table is sized by constantTable[4], and each entry is decrypted from a
     * consecutive pair of encrypted entries used as content and salt; the last entry goes through
     * the caller-dependent routine, so its result depends on which class runs this code. The
     * encrypted table is nulled afterwards, so this can succeed only once.
     */
    private static void initStringTable() {
        AesStringCipher.decodedStrings = new String[AesStringCipher.constantTable[4]];
        AesStringCipher.decodedStrings[AesStringCipher.constantTable[0]] = AesStringCipher.decryptText(AesStringCipher.encryptedStrings[AesStringCipher.constantTable[0]], AesStringCipher.encryptedStrings[AesStringCipher.constantTable[1]], -8794375217908491728L);
        AesStringCipher.decodedStrings[AesStringCipher.constantTable[1]] = AesStringCipher.decryptText(AesStringCipher.encryptedStrings[AesStringCipher.constantTable[2]], AesStringCipher.encryptedStrings[AesStringCipher.constantTable[3]], -6605282773735346054L);
        AesStringCipher.decodedStrings[AesStringCipher.constantTable[2]] = AesStringCipher.decryptText(AesStringCipher.encryptedStrings[AesStringCipher.constantTable[4]], AesStringCipher.encryptedStrings[AesStringCipher.constantTable[5]], -3498609418257283818L);
        AesStringCipher.decodedStrings[AesStringCipher.constantTable[3]] = AesStringCipher.decryptWithCaller(AesStringCipher.encryptedStrings[AesStringCipher.constantTable[6]], AesStringCipher.encryptedStrings[AesStringCipher.constantTable[7]], 5989095179339326277L);
        AesStringCipher.encryptedStrings = null;
    }

    /**
     * Fails soft like decryptString: any exception is printed and null is returned.
     */
    public static String decryptWithCallerSalt(String content, String salt, long secret) {
        try {
            // the caller's class name is mixed into the character key
            StackTraceElement element = Thread.currentThread().getStackTrace()[AesStringCipher.constantTable[2]];
            element.getLineNumber();
            String clsName = element.getClassName();
            long gSecret = secret;
            long secret2 = secret;
            int contentSize = content.length();
            // The content length modulo constantTable[5] is folded into the character key together
            // with the class name hash.
            int len = contentSize % AesStringCipher.constantTable[5];
            String str5;
            if (clsName != null) {
                str5 = clsName;
                "".length();
                if (((0x5b ^ 0x18 ^ 56 + 85 - 124 + 110) & (0x56 ^ 0x7f ^ (6 ^ 0x13)
                        ^ -StringDecoder7.decodeCompact("", (byte) 86, 68).length())) != ((62
                        + 7 - -62 + 1 ^ 113 + 41 - 32 + 41) & (107 + 28 - 63 + 117 ^ 42 + 144 - 37 + 5
                        ^ -ByteStringDecoder.decode("", (byte) 86, 67).length()))) {
                    return null;
                }
            } else {
                str5 = "";
            }
            // Only the character pass uses this mixed value; with secret 16, len 3 and a class
            // hash of 5, the characters are XORed with 16 ^ 8 = 24. gSecret keeps the unmixed
            // secret for the cipher key.
            secret = secret2 ^ (len + str5.hashCode());
            char[] decoded = new char[content.length()];
            // idx is pre-incremented before each write, so the first character lands at slot
            // constantTable[8] + 1 and each character is XORed with its own slot index.
            int idx = AesStringCipher.constantTable[8];
            char[] arr$ = content.toCharArray();
            int len$ = arr$.length;
            int i = AesStringCipher.constantTable[0];
            while (i < len$) {
                char c = arr$[i];
                // The cast keeps only the low 16 bits of the XOR, so only those bits of the mixed
                // secret affect the result.
                decoded[++idx] = (char) (c ^ idx ^ secret);
                ++i;
                "".length();
                if (StringShiftDecoder2.decodeOffset127("", (byte) 86, 65).length() <= 0) {
                    return null;
                }
            }
            Charset charset = StandardCharsets.UTF_8;
            byte[] digestAlgBytes = new byte[AesStringCipher.constantTable[3]];
            digestAlgBytes[AesStringCipher.constantTable[1]] = (byte) AesStringCipher.constantTable[9];
            digestAlgBytes[AesStringCipher.constantTable[2]] = (byte) AesStringCipher.constantTable[10];
            new String(digestAlgBytes, charset);
            String base64Value = new String(decoded);
            digestAlgBytes[AesStringCipher.constantTable[0]] = (byte) AesStringCipher.constantTable[11];
            String digestAlg = new String(digestAlgBytes, charset);
            byte[] cipherAlgBytes = new byte[AesStringCipher.constantTable[3]];
            cipherAlgBytes[AesStringCipher.constantTable[2]] = (byte) AesStringCipher.constantTable[12];
            cipherAlgBytes[AesStringCipher.constantTable[0]] = (byte) AesStringCipher.constantTable[9];
            cipherAlgBytes[AesStringCipher.constantTable[1]] = (byte) AesStringCipher.constantTable[13];
            String cipherAlg = new String(cipherAlgBytes, charset);
            // Arrays.copyOf cuts the digest to constantTable[14] bytes, or pads it with zeros if
            // the digest is shorter, giving a key of fixed length independent of the digest
            // algorithm.
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestAlg).digest(String.valueOf(new StringBuilder().append(gSecret).append(salt)).getBytes(charset)), AesStringCipher.constantTable[14]), cipherAlg);
            Cipher cipher = Cipher.getInstance(cipherAlg);
            cipher.init(AesStringCipher.constantTable[2], key);
            // The XOR pass must yield valid base64 text; a wrong caller or secret usually fails
            // here or in doFinal and returns null.
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64Value.getBytes(charset))), charset);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Besides the Lombok annotations, explicit checks throw NullPointerException with messages
     * taken from the decoded table, so the table must be filled before a null can be reported
     * properly.
     */
    protected static String digestAndFormat(@NonNull String algorithm, @NonNull String input) {
        if (algorithm == null) {
            throw new NullPointerException(AesStringCipher.decodedStrings[AesStringCipher.constantTable[0]]);
        }
        if (input == null) {
            throw new NullPointerException(AesStringCipher.decodedStrings[AesStringCipher.constantTable[1]]);
        }
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.reset();
            // getBytes() without a charset uses the platform default, so non-ASCII input can hash
            // differently on different systems.
            digest.update(input.getBytes());
            byte[] raw = digest.digest();
            // The pattern is decoded text, then the digest length shifted left by
            // constantTable[1], then more decoded text; the shifted length serves as the width
            // inside the pattern.
            String format = String.valueOf(new StringBuilder().append(AesStringCipher.decodedStrings[AesStringCipher.constantTable[2]]).append((raw.length << AesStringCipher.constantTable[1])).append(AesStringCipher.decodedStrings[AesStringCipher.constantTable[3]]));
            Object[] arr$2 = new Object[AesStringCipher.constantTable[1]];
            // The first BigInteger argument is a signum, so the table value must be -1, 0 or 1, or
            // the constructor throws; the digest bytes are read as a big-endian magnitude.
            arr$2[AesStringCipher.constantTable[0]] = new BigInteger(AesStringCipher.constantTable[1], raw);
            return String.format(format, arr$2);
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name reaches callers as an unchecked RuntimeException wrapping
            // the original cause, unlike the decrypt methods, which return null.
            throw new RuntimeException(e);
        }
    }
}
