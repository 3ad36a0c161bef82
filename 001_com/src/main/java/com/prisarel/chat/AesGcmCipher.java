package com.prisarel.chat;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesGcmCipher {
    static int[] constants;
    static String[] strings;

    static String[] nameParts;

    static void initConstants() {
        constants = new int[34];
        constants[0] = 3 ^ 0x13;
        constants[1] = 0xf ^ 3;
        constants[2] = (0x80 ^ 0xa8) & ~(0xac ^ 0x84);
        constants[3] = RawByteDecoder2.decodeRot800("", (byte) 21, 67).length();
        constants[4] = 4 + 105 - 44 + 63;
        constants[5] = ConstantDecoder.decode("", (byte) 21, 71).length();
        constants[6] = ~0x4458 & 0x14458;
        constants[7] = ~0x6a08 & 0x6b08;
        constants[8] = ShiftCharsDecoder.decode("", (byte) 21, 65).length();
        constants[9] = 28 + 41 - -41 + 70 ^ 65 + 79 - 74 + 106;
        constants[10] = 0xaa ^ 0xaf;
        constants[11] = 0xf ^ 9;
        constants[12] = 76 + 126 - 168 + 115 ^ 105 + 131 - 134 + 44;
        constants[13] = 0x1c ^ 0x72 ^ (0xe ^ 0x68);
        constants[14] = 94 + 26 - 82 + 96 ^ 18 + 55 - 11 + 81;
        constants[15] = 162 + 207 - 223 + 68 ^ 115 + 74 - 104 + 106;
        constants[16] = 0xdb ^ 0xac;
        constants[17] = 0x16 ^ 0x34 ^ (4 ^ 0x40);
        constants[18] = 165 + 172 - 272 + 133 ^ 102 + 69 - 105 + 64;
        constants[19] = 0x58 ^ 0x45 ^ (0x11 ^ 0x39);
        constants[20] = 0x2b ^ 0x58;
        constants[21] = 0x75 ^ 0x1d;
        constants[22] = 0x6d ^ 0x3b ^ (0x80 ^ 0x9b);
        constants[23] = 0xaa ^ 0xc6;
        constants[24] = 0x34 ^ 0x76;
        constants[25] = 0x40 ^ 0x78 ^ (0x26 ^ 0x71);
        constants[26] = 0x16 ^ 0x7a ^ (0x30 ^ 0x6e);
        constants[27] = 0x58 ^ 0x61;
        constants[28] = 0xbb ^ 0xb3 ^ (0x55 ^ 0x6a);
        constants[29] = -StringShiftDecoder.decodeShiftMinus949("", (byte) 21, 68).length();
        constants[30] = 0x68 ^ 0x54;
        constants[31] = 0x65 ^ 0x5f ^ (0x6f ^ 0x5f);
        constants[32] = 0xdf ^ 0xad ^ (0x7f ^ 0x5e);
        constants[33] = 0xf9 ^ 0xbc;
    }

    // Decrypts the packed string constants taken from the source file name
    static void initStrings() {
        strings = new String[constants[10]];
        strings[constants[2]] = decryptLookupA(nameParts[constants[2]], nameParts[constants[3]], -1958839937848667495L);
        strings[constants[3]] = decryptLookupB(nameParts[constants[5]], nameParts[constants[8]], -8118048494224101018L);
        strings[constants[5]] = decryptLookupB(nameParts[constants[9]], nameParts[constants[10]], 1983174886389830215L);
        strings[constants[8]] = decryptLookupA(nameParts[constants[11]], nameParts[constants[12]], -784651117874029580L);
        strings[constants[9]] = decryptLookupB(nameParts[constants[13]], nameParts[constants[14]], -8628083771155855606L);
        nameParts = null;
    }

    // Splits the packed data stored in this class's source file name
    static void loadNameParts() {
        String fileName = new Exception().getStackTrace()[constants[2]].getFileName();
        nameParts = fileName.substring(fileName.indexOf(ShiftCharsDecoder.decodeShiftChars127("", (byte) 61, 67)) + constants[3], fileName
                .lastIndexOf(RawByteDecoder11.decodeRot1212("", (byte) 61, 71)))
                .split(ByteCountProbe.decodeSeparator("", (byte) 61, 71));
    }

    static {
        initConstants();
        loadNameParts();
        initStrings();
    }

    private static SecretKey deriveKey(
        char[] password,
        byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory pbkfactory = SecretKeyFactory.getInstance(strings[constants[5]]);
        PBEKeySpec spec = new PBEKeySpec(password, salt, constants[6], constants[7]);
        return new SecretKeySpec(pbkfactory.generateSecret(spec).getEncoded(), strings[constants[8]]);
    }

    public static byte[] encrypt(byte[] plaintext, String password) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] salt = randomBytes(constants[0]), iv = randomBytes(constants[1]);

        SecretKey secret = deriveKey(password.toCharArray(), salt);

        // Encrypt
        Cipher cipher = Cipher.getInstance(strings[constants[2]]);
        GCMParameterSpec spec = new GCMParameterSpec(constants[4], iv);
        cipher.init(constants[3], secret, spec);

        byte[] ciphertext = cipher.doFinal(plaintext);

        // Encode iv + salt + ciphertext
        ByteBuffer b = ByteBuffer.allocate(iv.length + salt.length + ciphertext.length);
        b.put(iv).put(salt).put(ciphertext);
        return b.array();
    }

    public static byte[] decrypt(byte[] data, String password) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        ByteBuffer b = ByteBuffer.wrap(data);

        byte[] iv = new byte[constants[1]];
        b.get(iv);

        byte[] salt = new byte[constants[0]];
        b.get(salt);

        byte[] ciphertext = new byte[b.remaining()];
        b.get(ciphertext);

        SecretKey secret = deriveKey(password.toCharArray(), salt);

        Cipher cipher = Cipher.getInstance(strings[constants[3]]);
        GCMParameterSpec spec = new GCMParameterSpec(constants[4], iv);
        cipher.init(constants[5], secret, spec);

        return cipher.doFinal(ciphertext);
    }

    public static String encryptString(String plaintext, String password) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] encrypted = encrypt(plaintext.getBytes(StandardCharsets.UTF_8), password);
        return Base64.getEncoder().encodeToString(encrypted);
    }

    public static String decryptString(String encrypted, String password) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] encryptedBytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
        return new String(decrypt(encryptedBytes, password), StandardCharsets.UTF_8);
    }

    static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    static final String label = strings[constants[9]];

    static final int saltLength = constants[0];
    static final int ivLength = constants[1];
    final static int tagLength = constants[4];

    // Decrypts a packed string whose key is derived from the given seed and key part
    public static String decryptLookupA(String aesPart, String randomPart, long sysTime) {
        try {
            byte[] keyBytes = new byte[constants[13]];
            Charset utf8 = StandardCharsets.UTF_8;
            keyBytes[constants[10]] = (byte) constants[15];
            keyBytes[constants[8]] = (byte) constants[16];

            byte[] algoBytes = new byte[constants[8]];
            keyBytes[constants[9]] = (byte) constants[17];

            algoBytes[constants[3]] = (byte) constants[18];
            algoBytes[constants[5]] = (byte) constants[19];

            keyBytes[constants[11]] = (byte) constants[20];
            keyBytes[constants[12]] = (byte) constants[21];

            new String(algoBytes, utf8);

            algoBytes[constants[2]] = (byte) constants[22];
            String hashAlgo = new String(algoBytes, utf8);

            keyBytes[constants[3]] = (byte) constants[23];
            keyBytes[constants[2]] = (byte) constants[24];
            keyBytes[constants[5]] = (byte) constants[25];

            String aesAlgo = new String(keyBytes, utf8);

            MessageDigest md = MessageDigest.getInstance(hashAlgo);
            String seed = sysTime + randomPart;
            byte[] keyBytes2 = md.digest(seed.getBytes(utf8));

            SecretKeySpec skeySpec = new SecretKeySpec(keyBytes2, aesAlgo);
            Cipher cipher = Cipher.getInstance(aesAlgo);
            cipher.init(constants[5], skeySpec);

            String payloadData = aesPart;
            int payloadLength = aesPart.length();
            char[] prefix = new char[constants[5]];
            prefix[constants[2]] = (char) constants[26];
            prefix[constants[3]] = (char) constants[27];
            String paddingString = new String(prefix);
            int charOffset = constants[28];

            // Checks the marker character that selects the suffix length
            int marked;
            if (payloadData.charAt(payloadLength + payloadLength * constants[29])
                    == (char) (constants[30] / (Integer.parseInt(paddingString) + constants[3]) * constants[31] + constants[14]) + charOffset) {
                marked = constants[3];
                "".length();
                if (GuardDecoder.decode("", (byte) 92, 67).length()
                        <= LengthGuardDecoder.decode("", (byte) 92, 71).length()) {
                    return null;
                }
            } else {
                marked = constants[2];
            }
            int hasMarker = marked;
            int longTrim = constants[5];
            int shortTrim = longTrim - constants[3];
            String source = payloadData;
            int sourceLength = payloadData.length();
            int suffixLength;
            if (hasMarker != 0) {
                suffixLength = longTrim;
                "".length();
                if (BranchGuardDecoder.decode("", (byte) 92, 70).length()
                        != LoopGuardDecoder.decodeBranch("", (byte) 92, 68).length()) {
                    return null;
                }
            } else {
                suffixLength = shortTrim;
            }

            // The trailing digits give the offset where the payload starts
            String offsetText = source.substring(sourceLength - suffixLength);
            int paddingLen = Integer.parseInt(offsetText);
            double scale = 25.6737373474;
            payloadData = payloadData.substring(paddingLen);
            aesPart.length();
            String jsonData = payloadData;
            int start = constants[3];
            int jsonLength = payloadData.length();
            int endTrim;
            if (hasMarker != 0) {
                endTrim = longTrim;
                "".length();
                if ((0x8a ^ 0x8e) < 0) {
                    return null;
                }
            } else {
                endTrim = shortTrim;
            }
            byte[] jsonBytes = jsonData.substring(start, jsonLength - endTrim).getBytes(utf8);

            byte[] original = cipher.doFinal(Base64.getDecoder().decode(jsonBytes));
            String decryptedData = new String(original, utf8);
            return decryptedData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decrypts a packed string after undoing the XOR scrambling keyed on the calling class
    public static String decryptLookupB(String packedA, String packedB, long sysTime) {
        try {
            StackTraceElement element = Thread.currentThread().getStackTrace()[constants[5]];
            element.getLineNumber();

            String className = element.getClassName();
            long seedTime = sysTime;
            long originalTime = sysTime;
            int lengthMod = packedA.length() % constants[10];
            String classKey;
            if (className != null) {
                classKey = className;
                "".length();
                if (-StringShiftDecoder2.decodeOffset127Alt("", (byte) 97, 65).length()
                        >= ((0xb1 ^ 0xae) & ~(0x66 ^ 0x79))) {
                    return null;
                }
            } else {
                classKey = "";
            }
            sysTime = originalTime ^ lengthMod + classKey.hashCode();

            char[] obfChars = new char[packedA.length()];

            int idx = constants[29];
            char[] chars = packedA.toCharArray();
            int length = chars.length;
            int pos = constants[2];
            while (pos < length) {
                char c = chars[pos];
                idx++;
                obfChars[idx] = (char) (int) (c ^ idx ^ sysTime);
                pos++;
                "".length();
                if (LoopGuardDecoder.decodeLoop("", (byte) 97, 70).length()
                        == (0x39 ^ 0x75 ^ (0x8d ^ 0xc5))) {
                    return null;
                }
            }

            Charset utf8 = StandardCharsets.UTF_8;
            byte[] algoBytes = new byte[constants[8]];
            algoBytes[constants[3]] = (byte) constants[18];
            algoBytes[constants[5]] = (byte) constants[19];

            new String(algoBytes, utf8);

            String aesPartStr = new String(obfChars);
            algoBytes[constants[2]] = (byte) constants[22];

            String hashAlgo = new String(algoBytes, utf8);

            byte[] keyBytes = new byte[constants[8]];
            keyBytes[constants[5]] = (byte) constants[32];
            keyBytes[constants[2]] = (byte) constants[18];
            keyBytes[constants[3]] = (byte) constants[33];

            String aesAlgo = new String(keyBytes, utf8);

            MessageDigest md = MessageDigest.getInstance(hashAlgo);
            String seed = seedTime + packedB;
            byte[] keyBytes2 = md.digest(seed.getBytes(utf8));

            SecretKeySpec skeySpec = new SecretKeySpec(Arrays.copyOf(keyBytes2, constants[13]), aesAlgo);
            Cipher cipher = Cipher.getInstance(aesAlgo);
            cipher.init(constants[5], skeySpec);

            byte[] jsonBytes = aesPartStr.getBytes(utf8);
            byte[] original = cipher.doFinal(Base64.getDecoder().decode(jsonBytes));
            String decryptedData = new String(original, utf8);
            return decryptedData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
