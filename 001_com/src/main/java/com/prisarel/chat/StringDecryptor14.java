package com.prisarel.chat;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;
import lombok.SneakyThrows;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class StringDecryptor14 {

    private static String[] keyList;
    private static int[] intTable;
    private static String[] stringTable;
    private static Yaml yaml;

    static {
        StringConstants2.initConstants();
        StringConstants2.initEncodedParts();
        StringConstants2.initStrings();
        StringConstants2.yaml = new Yaml(new SafeConstructor(new LoaderOptions()));
    }

    public static String decryptWithCallerClass(String encoded, String salt, long key) {
        try {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[StringConstants2.constants[2]];
            String callerClass = caller.getClassName();
            long originalKey = key;
            int lengthMod = encoded.length() % StringConstants2.constants[5];
            String classPart;
            if (callerClass != null) {
                classPart = callerClass;
                if ((StringDecoder6.decodeShiftE("", (byte) 37, 69).length()
                        & ~StringShiftDecoder.decodeShiftMinus127Alt("", (byte) 37, 67).length())
                        < -CharStringDecoder.decodeCharsF("", (byte) 37, 70).length()) {
                    return null;
                }
            } else {
                classPart = "";
            }
            // the key is bound to the calling class name
            long computedKey = originalKey ^ (lengthMod + classPart.hashCode());
            char[] chars = new char[encoded.length()];
            int counter = StringConstants2.constants[32];
            for (char c : encoded.toCharArray()) {
                counter++;
                chars[counter] = (char) (c ^ counter ^ computedKey);
                if (StringDecoderB.decodeShiftE("", (byte) 37, 69).length() > 4) {
                    return null;
                }
            }
            byte[] hashName = new byte[StringConstants2.constants[3]];
            hashName[StringConstants2.constants[1]] = (byte) StringConstants2.constants[21];
            hashName[StringConstants2.constants[2]] = (byte) StringConstants2.constants[22];
            String decoded = new String(chars);
            hashName[StringConstants2.constants[0]] = (byte) StringConstants2.constants[25];
            String hashAlgorithm = new String(hashName, StandardCharsets.UTF_8);
            byte[] cipherName = new byte[StringConstants2.constants[3]];
            cipherName[StringConstants2.constants[2]] = (byte) StringConstants2.constants[34];
            cipherName[StringConstants2.constants[0]] = (byte) StringConstants2.constants[21];
            cipherName[StringConstants2.constants[1]] = (byte) StringConstants2.constants[35];
            String cipherType = new String(cipherName, StandardCharsets.UTF_8);
            int keyLength = StringConstants2.constants[8];
            byte[] keyHash = MessageDigest.getInstance(hashAlgorithm).digest(String.valueOf(originalKey + salt).getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(keyHash, keyLength), cipherType);
            Cipher cipher = Cipher.getInstance(cipherType);
            cipher.init(StringConstants2.constants[2], secretKey);
            byte[] raw = Base64.getDecoder().decode(decoded.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(raw), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decryptWithKey(String encoded, String salt, long key) {
        try {
            byte[] cipherName = new byte[StringConstants2.constants[8]];
            cipherName[StringConstants2.constants[5]] = (byte) StringConstants2.constants[18];
            cipherName[StringConstants2.constants[3]] = (byte) StringConstants2.constants[19];
            byte[] hashName = new byte[StringConstants2.constants[3]];
            cipherName[StringConstants2.constants[4]] = (byte) StringConstants2.constants[20];
            hashName[StringConstants2.constants[1]] = (byte) StringConstants2.constants[21];
            hashName[StringConstants2.constants[2]] = (byte) StringConstants2.constants[22];
            cipherName[StringConstants2.constants[6]] = (byte) StringConstants2.constants[23];
            cipherName[StringConstants2.constants[7]] = (byte) StringConstants2.constants[24];
            hashName[StringConstants2.constants[0]] = (byte) StringConstants2.constants[25];
            String hashAlgorithm = new String(hashName, StandardCharsets.UTF_8);
            cipherName[StringConstants2.constants[1]] = (byte) StringConstants2.constants[26];
            cipherName[StringConstants2.constants[0]] = (byte) StringConstants2.constants[27];
            cipherName[StringConstants2.constants[2]] = (byte) StringConstants2.constants[28];
            String cipherType = new String(cipherName, StandardCharsets.UTF_8);
            byte[] keyHash = MessageDigest.getInstance(hashAlgorithm).digest(String.valueOf(key + salt).getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(keyHash, cipherType);
            Cipher cipher = Cipher.getInstance(cipherType);
            cipher.init(StringConstants2.constants[2], secretKey);
            String tempEncoded = encoded;
            int originalLength = encoded.length();
            char[] digits = new char[StringConstants2.constants[2]];
            digits[StringConstants2.constants[0]] = (char) StringConstants2.constants[29];
            digits[StringConstants2.constants[1]] = (char) StringConstants2.constants[30];
            int markerOffset = StringConstants2.constants[31];
            // the last character tells how many trailing digits hold the payload offset
            int marker;
            if (tempEncoded.charAt(originalLength + originalLength * StringConstants2.constants[32])
                    == (char) (StringConstants2.constants[33]
                    / (Integer.parseInt(new String(digits)) + StringConstants2.constants[1])
                    * StringConstants2.constants[10]
                    + StringConstants2.constants[9]) + markerOffset) {
                marker = StringConstants2.constants[1];
                if (IndexedShiftDecoder.decodeShiftIndexed1212("", (byte) 10, 71).length() == 0) {
                    return null;
                }
            } else {
                marker = StringConstants2.constants[0];
            }
            int padding = StringConstants2.constants[2];
            int shortPadding = padding - StringConstants2.constants[1];
            int suffixLength;
            if (marker != 0) {
                suffixLength = padding;
                if (StringDecoder20.decodeOffset1212Alt("", (byte) 10, 70).length() <= 0) {
                    return null;
                }
            } else {
                suffixLength = shortPadding;
            }
            String trimmed = tempEncoded.substring(tempEncoded.length() - suffixLength);
            int realLength = Integer.parseInt(trimmed);
            tempEncoded = tempEncoded.substring(realLength);
            int dataStart = StringConstants2.constants[1];
            int dataEnd = tempEncoded.length() - (marker != 0 ? padding : shortPadding);
            String base64Payload = tempEncoded.substring(dataStart, dataEnd);
            byte[] decodedBytes = Base64.getDecoder().decode(base64Payload.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decodedBytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initIntTable() {
        StringConstants2.constants = new int[36];
        StringConstants2.constants[0] = (0x50 ^ 0x4B ^ (0x93 ^ 0x9E)) & (0x7E ^ 0xB ^ (0xC9 ^ 0xAA) ^ -CharStringDecoder.decodeCharsD("", (byte) 39, 68).length());
        StringConstants2.constants[1] = StringCipher9.decodeOffset1212("", (byte) 39, 71).length();
        StringConstants2.constants[2] = StringDecoder11.decodeShiftIndexed127("", (byte) 39, 67).length();
        StringConstants2.constants[3] = StringDecoder15.decodeMidAlt("", (byte) 39, 68).length();
        StringConstants2.constants[4] = 134 + 135 - 223 + 150 ^ 81 + 115 - 119 + 115;
        StringConstants2.constants[5] = 0xBA ^ 0xBF;
        StringConstants2.constants[6] = 101 + 81 - 47 + 12 ^ 87 + 66 - 78 + 74;
        StringConstants2.constants[7] = 0x57 ^ 0x50;
        StringConstants2.constants[8] = 0x19 ^ 0x11;
        StringConstants2.constants[9] = 0x21 ^ 0x28;
        StringConstants2.constants[10] = 0x35 ^ 0x47 ^ (0x2D ^ 0x55);
        StringConstants2.constants[11] = 0xD ^ 6;
        StringConstants2.constants[12] = 145 + 72 - 64 + 36 ^ 129 + 156 - 279 + 171;
        StringConstants2.constants[13] = 0x89 ^ 0x84;
        StringConstants2.constants[14] = AltLowShiftDecoder.decodeShiftLow("", (byte) 39, 67).length() ^ (0xAA ^ 0xA6);
        StringConstants2.constants[15] = 0x2A ^ 0x25;
        StringConstants2.constants[16] = 0x78 ^ 0x68;
        StringConstants2.constants[17] = 0x1E ^ 0xF;
        StringConstants2.constants[18] = 0xE2 ^ 0x8B;
        StringConstants2.constants[19] = 0xB4 ^ 0xC3;
        StringConstants2.constants[20] = 0x7F ^ 0xF ^ (0x5C ^ 0x4A);
        StringConstants2.constants[21] = 0x64 ^ 0x4F ^ (0x26 ^ 0x49);
        StringConstants2.constants[22] = 84 + 86 - 72 + 68 ^ 94 + 82 - 46 + 17;
        StringConstants2.constants[23] = 0xD9 ^ 0xBB ^ (0x64 ^ 0x75);
        StringConstants2.constants[24] = 166 + 208 - 359 + 230 ^ 12 + 139 - 51 + 57;
        StringConstants2.constants[25] = 0x7A ^ 0x37;
        StringConstants2.constants[26] = 0x41 ^ 0x2D;
        StringConstants2.constants[27] = 70 + 219 - 269 + 205 ^ 137 + 144 - 198 + 80;
        StringConstants2.constants[28] = 0x35 ^ 0x1C ^ (0x5E ^ 0x18);
        StringConstants2.constants[29] = 0x36 ^ 0x16 ^ (0x78 ^ 0x6A);
        StringConstants2.constants[30] = 0x86 ^ 0xBF;
        StringConstants2.constants[31] = 0xA7 ^ 0x90;
        StringConstants2.constants[32] = -StringDecoder18.unshiftCharsAlt1212("", (byte) 39, 71).length();
        StringConstants2.constants[33] = 0x5D ^ 0x61;
        StringConstants2.constants[34] = 0x75 ^ 0x26;
        StringConstants2.constants[35] = 0xA9 ^ 0xA7 ^ (1 ^ 0x4A);
    }

    @Nullable
    @SneakyThrows
    public static Map<String, Object> loadYamlFromJar(@NonNull Software software, @NonNull File jarFile) {
        if (software == null) {
            throw new NullPointerException(StringConstants2.stringTable[StringConstants2.constants[0]]);
        }
        if (jarFile == null) {
            throw new NullPointerException(StringConstants2.stringTable[StringConstants2.constants[1]]);
        }
        try (JarFile file = new JarFile(jarFile)) {
            String target = software == Software.JAR ? StringConstants2.stringTable[StringConstants2.constants[2]]
                    : StringConstants2.stringTable[StringConstants2.constants[3]];
            JarEntry entry = file.getJarEntry(target);
            if (entry == null) return null;
            try (InputStream in = file.getInputStream(entry)) {
                return StringConstants2.yaml.load(in);
            }
        }
    }

    private static void initStringTable() {
        StringConstants2.stringTable = new String[StringConstants2.constants[12]];
        StringConstants2.stringTable[StringConstants2.constants[0]] = StringConstants2.decryptWithKey(StringConstants2.encodedParts[StringConstants2.constants[0]], StringConstants2.encodedParts[StringConstants2.constants[1]],
                4805635749590698104L);
        StringConstants2.stringTable[StringConstants2.constants[1]] = StringConstants2.decryptWithCaller(StringConstants2.encodedParts[StringConstants2.constants[2]], StringConstants2.encodedParts[StringConstants2.constants[3]],
                4520652494104547421L);
        StringConstants2.stringTable[StringConstants2.constants[2]] = StringConstants2.decryptWithCaller(StringConstants2.encodedParts[StringConstants2.constants[4]], StringConstants2.encodedParts[StringConstants2.constants[5]],
                8198883686757338870L);
        StringConstants2.stringTable[StringConstants2.constants[3]] = StringConstants2.decryptWithCaller(StringConstants2.encodedParts[StringConstants2.constants[6]], StringConstants2.encodedParts[StringConstants2.constants[7]],
                -3807307004161678189L);
        StringConstants2.stringTable[StringConstants2.constants[4]] = StringConstants2.decryptWithKey(StringConstants2.encodedParts[StringConstants2.constants[8]], StringConstants2.encodedParts[StringConstants2.constants[9]],
                -3611563821031486421L);
        StringConstants2.stringTable[StringConstants2.constants[5]] = StringConstants2.decryptWithCaller(StringConstants2.encodedParts[StringConstants2.constants[10]], StringConstants2.encodedParts[StringConstants2.constants[11]],
                -7322804881426016656L);
        StringConstants2.stringTable[StringConstants2.constants[6]] = StringConstants2.decryptWithCaller(StringConstants2.encodedParts[StringConstants2.constants[12]], StringConstants2.encodedParts[StringConstants2.constants[13]],
                -9171371323957246011L);
        StringConstants2.stringTable[StringConstants2.constants[7]] = StringConstants2.decryptWithKey(StringConstants2.encodedParts[StringConstants2.constants[14]], StringConstants2.encodedParts[StringConstants2.constants[15]],
                -3665531050798521057L);
        StringConstants2.stringTable[StringConstants2.constants[8]] = StringConstants2.decryptWithKey(StringConstants2.encodedParts[StringConstants2.constants[16]], StringConstants2.encodedParts[StringConstants2.constants[17]],
                -7678775159757481061L);
        StringConstants2.stringTable[StringConstants2.constants[9]] = StringConstants2.decryptWithCaller(
                StringDecoderB.decodeShiftA("", (byte) 78, 65),
                StringShiftDecoder.decodeShiftMinus127Alt("", (byte) 78, 67),
                4371957286535419843L);
        StringConstants2.stringTable[StringConstants2.constants[10]] = StringConstants2.decryptWithCaller(
                LegacyStringDecoder.decodeMid("", (byte) 78, 69),
                StringDecoderB.decodeShiftC("", (byte) 78, 67),
                5305605184883080961L);
        StringConstants2.stringTable[StringConstants2.constants[11]] = StringConstants2.decryptWithKey(
                StringCipher9.decodeOffset1212("", (byte) 78, 71),
                CharStringDecoder.decodeCharsF("", (byte) 78, 70),
                -3811611701392624940L);
        StringConstants2.encodedParts = null;
    }
}
