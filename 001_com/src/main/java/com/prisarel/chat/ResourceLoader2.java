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
    static int[] constants;
    static String[] encodedParts;
    static String[] strings;
    static Yaml yaml;


    private static int[] scratchInts;
    private static String[] scratchStrings;
    private static String[] tokenStrings;

    // The shared tables must be filled before any string lookup happens.
    static {
        ResourceLoader2.initIntTable();
        ResourceLoader2.initFileParts();
        ResourceLoader2.initStringTable();
        ResourceLoader2.yaml = new Yaml();
    }

    public static String decrypt(String encrypted, String mark, long key) {
        try {
            byte[] keyData = new byte[ResourceLoader2.constants[8]];
            Charset charset = StandardCharsets.UTF_8;
            keyData[ResourceLoader2.constants[5]] = (byte) ResourceLoader2.constants[18];
            keyData[ResourceLoader2.constants[3]] = (byte) ResourceLoader2.constants[19];
            byte[] algTemp = new byte[ResourceLoader2.constants[3]];
            keyData[ResourceLoader2.constants[4]] = (byte) ResourceLoader2.constants[20];
            algTemp[ResourceLoader2.constants[1]] = (byte) ResourceLoader2.constants[21];
            algTemp[ResourceLoader2.constants[2]] = (byte) ResourceLoader2.constants[22];
            keyData[ResourceLoader2.constants[6]] = (byte) ResourceLoader2.constants[23];
            keyData[ResourceLoader2.constants[7]] = (byte) ResourceLoader2.constants[24];
            new String(algTemp, charset);
            algTemp[ResourceLoader2.constants[0]] = (byte) ResourceLoader2.constants[25];
            String algHead = new String(algTemp, charset);
            keyData[ResourceLoader2.constants[1]] = (byte) ResourceLoader2.constants[26];
            keyData[ResourceLoader2.constants[0]] = (byte) ResourceLoader2.constants[27];
            keyData[ResourceLoader2.constants[2]] = (byte) ResourceLoader2.constants[28];
            String algTail = new String(keyData, charset);
            SecretKeySpec s =
                    new SecretKeySpec(
                            MessageDigest.getInstance(algHead)
                                    .digest(String.valueOf(key + mark).getBytes(charset)),
                            algTail);
            Cipher c = Cipher.getInstance(algTail);
            c.init(ResourceLoader2.constants[2], s);
            String t = encrypted;
            int tLen = encrypted.length();
            char[] altChar = new char[ResourceLoader2.constants[2]];
            altChar[ResourceLoader2.constants[0]] = (char) ResourceLoader2.constants[29];
            altChar[ResourceLoader2.constants[1]] = (char) ResourceLoader2.constants[30];
            String altType = new String(altChar);
            int i;
            if (t.charAt(tLen + tLen * ResourceLoader2.constants[32])
                    == (char) (ResourceLoader2.constants[33]
                            / (Integer.parseInt(altType) + ResourceLoader2.constants[1])
                            * ResourceLoader2.constants[10]
                            + ResourceLoader2.constants[9])
                            + ResourceLoader2.constants[31]) {
                i = ResourceLoader2.constants[1];
                "".length();
                if (PaddingHelperF.decodeShiftIndexed949("", (byte) 27, 69).length() == 0) {
                    return null;
                }
            } else {
                i = ResourceLoader2.constants[0];
            }
            int i2 = i;
            int w = ResourceLoader2.constants[2];
            int w2 = w - ResourceLoader2.constants[1];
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
            int hLen = ResourceLoader2.constants[1];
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
        ResourceLoader2.constants = new int[36];
        ResourceLoader2.constants[0] =
                (0x50 ^ 0x4b ^ (0x93 ^ 0x9e))
                        & (0x7e ^ 0xb ^ (0xc9 ^ 0xaa) ^ -LengthProbeC.decodeOffset127Alt("", (byte) 118, 65).length());
        ResourceLoader2.constants[1] = DelimiterProbeB.decodeAscii("", (byte) 118, 67).length();
        ResourceLoader2.constants[2] = CharLengthHelper.unshiftChars127("", (byte) 118, 67).length();
        ResourceLoader2.constants[3] = LengthProbeF.decodeAltLow1212("", (byte) 118, 70).length();
        ResourceLoader2.constants[4] = 134 + 135 - 223 + 150 ^ 81 + 115 - 119 + 115;
        ResourceLoader2.constants[5] = 0xba ^ 0xbf;
        ResourceLoader2.constants[6] = 101 + 81 - 47 + 12 ^ 87 + 66 - 78 + 74;
        ResourceLoader2.constants[7] = 0x57 ^ 0x50;
        ResourceLoader2.constants[8] = 0x19 ^ 0x11;
        ResourceLoader2.constants[9] = 0x21 ^ 0x28;
        ResourceLoader2.constants[10] = 0x35 ^ 0x47 ^ (0x2d ^ 0x55);
        ResourceLoader2.constants[11] = 0xd ^ 6;
        ResourceLoader2.constants[12] = 145 + 72 - 64 + 36 ^ 129 + 156 - 279 + 171;
        ResourceLoader2.constants[13] = 0x89 ^ 0x84;
        ResourceLoader2.constants[14] = LengthProbeF.decodeAltLow949("", (byte) 118, 68).length() ^ (0xaa ^ 0xa6);
        ResourceLoader2.constants[15] = 0x2a ^ 0x25;
        ResourceLoader2.constants[16] = 0x78 ^ 0x68;
        ResourceLoader2.constants[17] = 0x1e ^ 0xf;
        ResourceLoader2.constants[18] = 0xe2 ^ 0x8b;
        ResourceLoader2.constants[19] = 0xb4 ^ 0xc3;
        ResourceLoader2.constants[20] = 0x7f ^ 0xf ^ (0x5c ^ 0x4a);
        ResourceLoader2.constants[21] = 0x64 ^ 0x4f ^ (0x26 ^ 0x49);
        ResourceLoader2.constants[22] = 84 + 86 - 72 + 68 ^ 94 + 82 - 46 + 17;
        ResourceLoader2.constants[23] = 0xd9 ^ 0xbb ^ (0x64 ^ 0x75);
        ResourceLoader2.constants[24] = 166 + 208 - 359 + 230 ^ 12 + 139 - 51 + 57;
        ResourceLoader2.constants[25] = 0x7a ^ 0x37;
        ResourceLoader2.constants[26] = 0x41 ^ 0x2d;
        ResourceLoader2.constants[27] = 70 + 219 - 269 + 205 ^ 137 + 144 - 198 + 80;
        ResourceLoader2.constants[28] = 0x35 ^ 0x1c ^ (0x5e ^ 0x18);
        ResourceLoader2.constants[29] = 0x36 ^ 0x16 ^ (0x78 ^ 0x6a);
        ResourceLoader2.constants[30] = 0x86 ^ 0xbf;
        ResourceLoader2.constants[31] = 0xa7 ^ 0x90;
        ResourceLoader2.constants[32] = -LengthProbeJ.decodeJ1212("", (byte) 118, 71).length();
        ResourceLoader2.constants[33] = 0x5d ^ 0x61;
        ResourceLoader2.constants[34] = 0x75 ^ 0x26;
        ResourceLoader2.constants[35] = 0xa9 ^ 0xa7 ^ (1 ^ 0x4a);
    }

    private static void initStringTable() {
        ResourceLoader2.strings = new String[ResourceLoader2.constants[12]];
        ResourceLoader2.strings[ResourceLoader2.constants[0]] =
                ResourceLoader2.decryptWithKey(
                        ResourceLoader2.encodedParts[ResourceLoader2.constants[0]],
                        ResourceLoader2.encodedParts[ResourceLoader2.constants[1]],
                        4805635749590698104L);
        ResourceLoader2.strings[ResourceLoader2.constants[1]] =
                ResourceLoader2.decryptWithCaller(
                        ResourceLoader2.encodedParts[ResourceLoader2.constants[2]],
                        ResourceLoader2.encodedParts[ResourceLoader2.constants[3]],
                        4520652494104547421L);
        ResourceLoader2.strings[ResourceLoader2.constants[2]] =
                ResourceLoader2.decryptWithCaller(
                        ResourceLoader2.encodedParts[ResourceLoader2.constants[4]],
                        ResourceLoader2.encodedParts[ResourceLoader2.constants[5]],
                        8198883686757338870L);
        ResourceLoader2.strings[ResourceLoader2.constants[3]] =
                ResourceLoader2.decryptWithCaller(
                        ResourceLoader2.encodedParts[ResourceLoader2.constants[6]],
                        ResourceLoader2.encodedParts[ResourceLoader2.constants[7]],
                        -3807307004161678189L);
        ResourceLoader2.strings[ResourceLoader2.constants[4]] =
                ResourceLoader2.decryptWithKey(
                        ResourceLoader2.encodedParts[ResourceLoader2.constants[8]],
                        ResourceLoader2.encodedParts[ResourceLoader2.constants[9]],
                        -3611563821031486421L);
        ResourceLoader2.strings[ResourceLoader2.constants[5]] =
                ResourceLoader2.decryptWithCaller(
                        ResourceLoader2.encodedParts[ResourceLoader2.constants[10]],
                        ResourceLoader2.encodedParts[ResourceLoader2.constants[11]],
                        -7322804881426016656L);
        ResourceLoader2.strings[ResourceLoader2.constants[6]] =
                ResourceLoader2.decryptWithCaller(
                        ResourceLoader2.encodedParts[ResourceLoader2.constants[12]],
                        ResourceLoader2.encodedParts[ResourceLoader2.constants[13]],
                        -9171371323957246011L);
        ResourceLoader2.strings[ResourceLoader2.constants[7]] =
                ResourceLoader2.decryptWithKey(
                        ResourceLoader2.encodedParts[ResourceLoader2.constants[14]],
                        ResourceLoader2.encodedParts[ResourceLoader2.constants[15]],
                        -3665531050798521057L);
        ResourceLoader2.strings[ResourceLoader2.constants[8]] =
                ResourceLoader2.decryptWithKey(
                        ResourceLoader2.encodedParts[ResourceLoader2.constants[16]],
                        ResourceLoader2.encodedParts[ResourceLoader2.constants[17]],
                        -7678775159757481061L);
        ResourceLoader2.strings[ResourceLoader2.constants[9]] =
                ResourceLoader2.decryptWithCaller(
                        PaddingHelperA.decodeShift127("", (byte) 51, 67),
                        CharLengthHelper.unshiftChars127("", (byte) 51, 67),
                        4371957286535419843L);
        ResourceLoader2.strings[ResourceLoader2.constants[10]] =
                ResourceLoader2.decryptWithCaller(
                        PaddingHelperC.decodeChar127("", (byte) 51, 67),
                        LengthProbeA.decodeShift1212("", (byte) 51, 71),
                        5305605184883080961L);
        ResourceLoader2.strings[ResourceLoader2.constants[11]] =
                ResourceLoader2.decryptWithKey(
                        LengthProbeJ.decodeJ949("", (byte) 51, 69),
                        LengthProbeA2.decodeOffset1212Alt("", (byte) 51, 71),
                        -3811611701392624940L);
        ResourceLoader2.encodedParts = null;
    }

    private static void initFileParts() {
        String fileName =
                new Exception().getStackTrace()[ResourceLoader2.constants[0]].getFileName();
        ResourceLoader2.encodedParts =
                fileName
                        .substring(
                                fileName.indexOf(LengthProbeA2.decodeOffset949("", (byte) 67, 69))
                                        + ResourceLoader2.constants[1],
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
                    loadMode == Software.BUKKIT
                            ? ResourceLoader2.strings[ResourceLoader2.constants[2]]
                            : ResourceLoader2.strings[ResourceLoader2.constants[3]];
            final JarEntry entry = jar.getJarEntry(entryPath);
            if (entry == null) return null;
            try (InputStream inputStream = jar.getInputStream(entry)) {
                return (Map<String, Object>) ResourceLoader2.yaml.load(inputStream);
            }
        }
    }

    // body held in no piece: hands its text back unchanged (no decoder)
    private static String decryptWithCaller(String encoded, String key, long seed) {
        return encoded;
    }

    // body held in no piece: hands its text back unchanged (no decoder)
    private static String decryptWithKey(String encoded, String key, long seed) {
        return encoded;
    }
}
