package com.prisarel.chat;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;
import lombok.SneakyThrows;

import org.yaml.snakeyaml.Yaml;

public class ResourceLoader2 {

    private static int[] scratchInts;
    private static String[] scratchStrings;
    private static String[] tokenStrings;

    // The shared tables must be filled before any string lookup happens.
    static {
        StringConstants2.initIntTable();
        StringConstants2.initFileParts();
        StringConstants2.initStringTable();
        StringConstants2.yaml = new Yaml();
    }

    public static String decrypt(String encrypted, String mark, long key) {
        try {
            byte[] keyData = new byte[StringConstants2.constants[8]];
            Charset charset = StandardCharsets.UTF_8;
            keyData[StringConstants2.constants[5]] = (byte) StringConstants2.constants[18];
            keyData[StringConstants2.constants[3]] = (byte) StringConstants2.constants[19];
            byte[] algTemp = new byte[StringConstants2.constants[3]];
            keyData[StringConstants2.constants[4]] = (byte) StringConstants2.constants[20];
            algTemp[StringConstants2.constants[1]] = (byte) StringConstants2.constants[21];
            algTemp[StringConstants2.constants[2]] = (byte) StringConstants2.constants[22];
            keyData[StringConstants2.constants[6]] = (byte) StringConstants2.constants[23];
            keyData[StringConstants2.constants[7]] = (byte) StringConstants2.constants[24];
            new String(algTemp, charset);
            algTemp[StringConstants2.constants[0]] = (byte) StringConstants2.constants[25];
            String algHead = new String(algTemp, charset);
            keyData[StringConstants2.constants[1]] = (byte) StringConstants2.constants[26];
            keyData[StringConstants2.constants[0]] = (byte) StringConstants2.constants[27];
            keyData[StringConstants2.constants[2]] = (byte) StringConstants2.constants[28];
            String algTail = new String(keyData, charset);
            SecretKeySpec s =
                    new SecretKeySpec(
                            MessageDigest.getInstance(algHead)
                                    .digest(String.valueOf(key + mark).getBytes(charset)),
                            algTail);
            Cipher c = Cipher.getInstance(algTail);
            c.init(StringConstants2.constants[2], s);
            String t = encrypted;
            int tLen = encrypted.length();
            char[] altChar = new char[StringConstants2.constants[2]];
            altChar[StringConstants2.constants[0]] = (char) StringConstants2.constants[29];
            altChar[StringConstants2.constants[1]] = (char) StringConstants2.constants[30];
            String altType = new String(altChar);
            int i;
            if (t.charAt(tLen + tLen * StringConstants2.constants[32])
                    == (char) (StringConstants2.constants[33]
                            / (Integer.parseInt(altType) + StringConstants2.constants[1])
                            * StringConstants2.constants[10]
                            + StringConstants2.constants[9])
                            + StringConstants2.constants[31]) {
                i = StringConstants2.constants[1];
                "".length();
                if (PaddingHelperF.decodeShiftIndexed949("", (byte) 27, 69).length() == 0) {
                    return null;
                }
            } else {
                i = StringConstants2.constants[0];
            }
            int i2 = i;
            int w = StringConstants2.constants[2];
            int w2 = w - StringConstants2.constants[1];
            String f = encrypted;
            int fLen = encrypted.length();
            int tailLen;
            if (i2 != 0) {
                tailLen = w;
                "".length();
                if (LengthProbeE.decodeByOffset1212Alt("", (byte) 27, 70).length() <= 0) {
                    return null;
                }
            } else {
                tailLen = w2;
            }
            int b = Integer.parseInt(f.substring(fLen - tailLen));
            double d = 25.6737373474;
            t = t.substring(b);
            encrypted.length();
            String h = t;
            int hLen = StringConstants2.constants[1];
            int hLen2 = t.length();
            int trimLen;
            if (i2 != 0) {
                trimLen = w;
                "".length();
                if (null != null) {
                    return null;
                }
            } else {
                trimLen = w2;
            }
            byte[] a = h.substring(hLen, hLen2 - trimLen).getBytes(charset);
            return new String(c.doFinal(Base64.getDecoder().decode(a)), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initIntTable() {
        StringConstants2.constants = new int[36];
        StringConstants2.constants[0] =
                (0x50 ^ 0x4b ^ (0x93 ^ 0x9e))
                        & (0x7e ^ 0xb ^ (0xc9 ^ 0xaa) ^ -LengthProbeC.decodeOffset127Alt("", (byte) 118, 65).length());
        StringConstants2.constants[1] = DelimiterProbeB.decodeAscii("", (byte) 118, 67).length();
        StringConstants2.constants[2] = CharLengthHelper.unshiftChars127("", (byte) 118, 67).length();
        StringConstants2.constants[3] = LengthProbeF.decodeAltLow1212("", (byte) 118, 70).length();
        StringConstants2.constants[4] = 134 + 135 - 223 + 150 ^ 81 + 115 - 119 + 115;
        StringConstants2.constants[5] = 0xba ^ 0xbf;
        StringConstants2.constants[6] = 101 + 81 - 47 + 12 ^ 87 + 66 - 78 + 74;
        StringConstants2.constants[7] = 0x57 ^ 0x50;
        StringConstants2.constants[8] = 0x19 ^ 0x11;
        StringConstants2.constants[9] = 0x21 ^ 0x28;
        StringConstants2.constants[10] = 0x35 ^ 0x47 ^ (0x2d ^ 0x55);
        StringConstants2.constants[11] = 0xd ^ 6;
        StringConstants2.constants[12] = 145 + 72 - 64 + 36 ^ 129 + 156 - 279 + 171;
        StringConstants2.constants[13] = 0x89 ^ 0x84;
        StringConstants2.constants[14] = LengthProbeF.decodeAltLow949("", (byte) 118, 68).length() ^ (0xaa ^ 0xa6);
        StringConstants2.constants[15] = 0x2a ^ 0x25;
        StringConstants2.constants[16] = 0x78 ^ 0x68;
        StringConstants2.constants[17] = 0x1e ^ 0xf;
        StringConstants2.constants[18] = 0xe2 ^ 0x8b;
        StringConstants2.constants[19] = 0xb4 ^ 0xc3;
        StringConstants2.constants[20] = 0x7f ^ 0xf ^ (0x5c ^ 0x4a);
        StringConstants2.constants[21] = 0x64 ^ 0x4f ^ (0x26 ^ 0x49);
        StringConstants2.constants[22] = 84 + 86 - 72 + 68 ^ 94 + 82 - 46 + 17;
        StringConstants2.constants[23] = 0xd9 ^ 0xbb ^ (0x64 ^ 0x75);
        StringConstants2.constants[24] = 166 + 208 - 359 + 230 ^ 12 + 139 - 51 + 57;
        StringConstants2.constants[25] = 0x7a ^ 0x37;
        StringConstants2.constants[26] = 0x41 ^ 0x2d;
        StringConstants2.constants[27] = 70 + 219 - 269 + 205 ^ 137 + 144 - 198 + 80;
        StringConstants2.constants[28] = 0x35 ^ 0x1c ^ (0x5e ^ 0x18);
        StringConstants2.constants[29] = 0x36 ^ 0x16 ^ (0x78 ^ 0x6a);
        StringConstants2.constants[30] = 0x86 ^ 0xbf;
        StringConstants2.constants[31] = 0xa7 ^ 0x90;
        StringConstants2.constants[32] = -LengthProbeJ.decodeJ1212("", (byte) 118, 71).length();
        StringConstants2.constants[33] = 0x5d ^ 0x61;
        StringConstants2.constants[34] = 0x75 ^ 0x26;
        StringConstants2.constants[35] = 0xa9 ^ 0xa7 ^ (1 ^ 0x4a);
    }

    private static void initStringTable() {
        StringConstants2.strings = new String[StringConstants2.constants[12]];
        StringConstants2.strings[StringConstants2.constants[0]] =
                StringConstants2.decryptWithKey(
                        StringConstants2.encodedParts[StringConstants2.constants[0]],
                        StringConstants2.encodedParts[StringConstants2.constants[1]],
                        4805635749590698104L);
        StringConstants2.strings[StringConstants2.constants[1]] =
                StringConstants2.decryptWithCaller(
                        StringConstants2.encodedParts[StringConstants2.constants[2]],
                        StringConstants2.encodedParts[StringConstants2.constants[3]],
                        4520652494104547421L);
        StringConstants2.strings[StringConstants2.constants[2]] =
                StringConstants2.decryptWithCaller(
                        StringConstants2.encodedParts[StringConstants2.constants[4]],
                        StringConstants2.encodedParts[StringConstants2.constants[5]],
                        8198883686757338870L);
        StringConstants2.strings[StringConstants2.constants[3]] =
                StringConstants2.decryptWithCaller(
                        StringConstants2.encodedParts[StringConstants2.constants[6]],
                        StringConstants2.encodedParts[StringConstants2.constants[7]],
                        -3807307004161678189L);
        StringConstants2.strings[StringConstants2.constants[4]] =
                StringConstants2.decryptWithKey(
                        StringConstants2.encodedParts[StringConstants2.constants[8]],
                        StringConstants2.encodedParts[StringConstants2.constants[9]],
                        -3611563821031486421L);
        StringConstants2.strings[StringConstants2.constants[5]] =
                StringConstants2.decryptWithCaller(
                        StringConstants2.encodedParts[StringConstants2.constants[10]],
                        StringConstants2.encodedParts[StringConstants2.constants[11]],
                        -7322804881426016656L);
        StringConstants2.strings[StringConstants2.constants[6]] =
                StringConstants2.decryptWithCaller(
                        StringConstants2.encodedParts[StringConstants2.constants[12]],
                        StringConstants2.encodedParts[StringConstants2.constants[13]],
                        -9171371323957246011L);
        StringConstants2.strings[StringConstants2.constants[7]] =
                StringConstants2.decryptWithKey(
                        StringConstants2.encodedParts[StringConstants2.constants[14]],
                        StringConstants2.encodedParts[StringConstants2.constants[15]],
                        -3665531050798521057L);
        StringConstants2.strings[StringConstants2.constants[8]] =
                StringConstants2.decryptWithKey(
                        StringConstants2.encodedParts[StringConstants2.constants[16]],
                        StringConstants2.encodedParts[StringConstants2.constants[17]],
                        -7678775159757481061L);
        StringConstants2.strings[StringConstants2.constants[9]] =
                StringConstants2.decryptWithCaller(
                        PaddingHelperA.decodeShift127("", (byte) 51, 67),
                        CharLengthHelper.unshiftChars127("", (byte) 51, 67),
                        4371957286535419843L);
        StringConstants2.strings[StringConstants2.constants[10]] =
                StringConstants2.decryptWithCaller(
                        PaddingHelperC.decodeChar127("", (byte) 51, 67),
                        LengthProbeA.decodeShift1212("", (byte) 51, 71),
                        5305605184883080961L);
        StringConstants2.strings[StringConstants2.constants[11]] =
                StringConstants2.decryptWithKey(
                        LengthProbeJ.decodeJ949("", (byte) 51, 69),
                        LengthProbeA2.decodeOffset1212Alt("", (byte) 51, 71),
                        -3811611701392624940L);
        StringConstants2.encodedParts = null;
    }

    private static void initFileParts() {
        String fileName =
                new Exception().getStackTrace()[StringConstants2.constants[0]].getFileName();
        StringConstants2.encodedParts =
                fileName
                        .substring(
                                fileName.indexOf(LengthProbeA2.decodeOffset949("", (byte) 67, 69))
                                        + StringConstants2.constants[1],
                                fileName.lastIndexOf(
                                        LengthProbeA2.decodeOffset1212("", (byte) 67, 70)))
                        .split(PaddingHelperF.decodeShift127("", (byte) 67, 65));
    }

    // Reads the YAML descriptor from the jar, or returns null when the entry is absent.
    @Nullable
    @SneakyThrows
    public static Map<String, Object> loadYaml(
            final @NonNull Software loadMode, final @NonNull File file) {
        try (JarFile jar = new JarFile(file)) {
            final String entryPath =
                    loadMode == Software.PRIMARY
                            ? StringConstants2.strings[StringConstants2.constants[2]]
                            : StringConstants2.strings[StringConstants2.constants[3]];
            final JarEntry entry = jar.getJarEntry(entryPath);
            if (entry == null) return null;
            try (InputStream inputStream = jar.getInputStream(entry)) {
                return (Map<String, Object>) StringConstants2.yaml.load(inputStream);
            }
        }
    }
}
