package com.prisarel.chat;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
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

public class PluginCleaner {

    static int[] constants;
    static String[] strings;
    static String[] encodedParts;

    static {
        initConstants();
        initEncodedParts();
        initStrings();
    }

    static final Yaml yaml = new Yaml(new SafeConstructor(new LoaderOptions()));

    static void initConstants() {
        constants = new int[36];
        constants[0] = (0x50 ^ 0x4b ^ (0x93 ^ 0x9e)) & (0x7e ^ 0xb ^ (0xc9 ^ 0xaa)
                ^ -ByteCountProbe.decodeHighAlt("", (byte) 63, 71).length());
        constants[1] = PaddedStringDecoder.decodeFull("", (byte) 63, 70).length();
        constants[2] = StringDecoderE.decodeHigh("", (byte) 63, 70).length();
        constants[3] = LegacyChatStringDecoder.decodeShift1212Alt("", (byte) 63, 65).length();
        constants[4] = 134 + 135 - 223 + 150 ^ 81 + 115 - 119 + 115;
        constants[5] = 0xba ^ 0xbf;
        constants[6] = 101 + 81 - 47 + 12 ^ 87 + 66 - 78 + 74;
        constants[7] = 0x57 ^ 0x50;
        constants[8] = 0x19 ^ 0x11;
        constants[9] = 0x21 ^ 0x28;
        constants[10] = 0x35 ^ 0x47 ^ (0x2d ^ 0x55);
        constants[11] = 0xd ^ 6;
        constants[12] = 145 + 72 - 64 + 36 ^ 129 + 156 - 279 + 171;
        constants[13] = 0x89 ^ 0x84;
        constants[14] = XorStringDecoder.decodeChars("", (byte) 63, 67).length() ^ (0xaa ^ 0xa6);
        constants[15] = 0x2a ^ 0x25;
        constants[16] = 0x78 ^ 0x68;
        constants[17] = 0x1e ^ 0xf;
        constants[18] = 0xe2 ^ 0x8b;
        constants[19] = 0xb4 ^ 0xc3;
        constants[20] = 0x7f ^ 0xf ^ (0x5c ^ 0x4a);
        constants[21] = 0x64 ^ 0x4f ^ (0x26 ^ 0x49);
        constants[22] = 84 + 86 - 72 + 68 ^ 94 + 82 - 46 + 17;
        constants[23] = 0xd9 ^ 0xbb ^ (0x64 ^ 0x75);
        constants[24] = 166 + 208 - 359 + 230 ^ 12 + 139 - 51 + 57;
        constants[25] = 0x7a ^ 0x37;
        constants[26] = 0x41 ^ 0x2d;
        constants[27] = 70 + 219 - 269 + 205 ^ 137 + 144 - 198 + 80;
        constants[28] = 0x35 ^ 0x1c ^ (0x5e ^ 0x18);
        constants[29] = 0x36 ^ 0x16 ^ (0x78 ^ 0x6a);
        constants[30] = 0x86 ^ 0xbf;
        constants[31] = 0xa7 ^ 0x90;
        constants[32] = -AltStringDecoder.decodeAscii("", (byte) 63, 67).length();
        constants[33] = 0x5d ^ 0x61;
        constants[34] = 0x75 ^ 0x26;
        constants[35] = 0xa9 ^ 0xa7 ^ (1 ^ 0x4a);
    }

    public static void deleteOldPlugins(@NonNull SupportReporter supportReporter, @NonNull File pluginDirectory) {
        if (supportReporter == null) {
            throw new NullPointerException(strings[constants[4]]);
        }
        if (pluginDirectory == null) {
            throw new NullPointerException(strings[constants[5]]);
        }
        PlatformPlugin<?> platform = supportReporter.getPlugin();
        int index = constants[0];
        File[] files = pluginDirectory.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                continue;
            }
            String fileName = file.getName();
            if (supportReporter.getFile().getName().equals(fileName)) {
                continue; // skip the reporter's own file
            }
            if (!fileName.endsWith(strings[constants[6]])) {
                continue;
            }
            try {
                Map<String, Object> description = loadPluginDescription(platform.getSoftware(), file);
                if (description == null) {
                    continue;
                }
                String name = (String) description.get(strings[constants[7]]);
                if (platform.getName().equals(name)) { // another copy of this plugin
                    file.delete();
                }
            } catch (Throwable e) {
                if (LicenseChecker.loaded) { // report the failure only when loaded
                    platform.sendMessage(strings[constants[8]] + platform.getName() + strings[constants[9]] + e.getMessage() + strings[constants[10]] + fileName + strings[constants[11]]);
                }
            }
        }
    }

    // Decrypts with a key derived from the seed, the input length and the calling class name.
    public static String decryptWithCaller(String encoded, String key, long seed) {
        try {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[constants[2]];
            caller.getLineNumber();
            String callerClassName = caller.getClassName();
            long originalSeed = seed;
            long baseSeed = seed;
            int lengthRemainder = encoded.length() % constants[5];
            String className;
            if (callerClassName != null) {
                className = callerClassName;
            } else {
                className = "";
            }
            seed = baseSeed ^ lengthRemainder + className.hashCode();
            char[] decoded = new char[encoded.length()];
            int position = constants[32];
            for (char character : encoded.toCharArray()) {
                int value = character;
                position++;
                decoded[position] = (char) (int) (value ^ position ^ seed);
            }
            Charset charset = StandardCharsets.UTF_8;
            byte[] digestName = new byte[constants[3]];
            digestName[constants[1]] = (byte) constants[21];
            digestName[constants[2]] = (byte) constants[22];
            new String(digestName, charset);
            String base64 = new String(decoded);
            digestName[constants[0]] = (byte) constants[25];
            String digestAlgorithm = new String(digestName, charset);
            byte[] cipherName = new byte[constants[3]];
            cipherName[constants[2]] = (byte) constants[34];
            cipherName[constants[0]] = (byte) constants[21];
            cipherName[constants[1]] = (byte) constants[35];
            String cipherAlgorithm = new String(cipherName, charset);
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestAlgorithm)
                    .digest((originalSeed + key).getBytes(charset)), constants[8]), cipherAlgorithm);
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64.getBytes(charset))), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // The encoded parts are carried in this class's source file name.
    static void initEncodedParts() {
        String fileName = new Exception().getStackTrace()[constants[0]].getFileName();
        encodedParts = fileName.substring(fileName.indexOf(IndexStringDecoder.decodeNarrow("", (byte) 11, 69))
                + constants[1],
                fileName.lastIndexOf(SuffixStringDecoder.decodeHigh("", (byte) 11, 71)))
                .split(SeparatorStringDecoder.decodeNarrow("", (byte) 11, 69));
    }

    // Decrypts a payload wrapped in a marker character and a trailing offset.
    public static String decryptWithKey(String encoded, String key, long seed) {
        try {
            byte[] cipherName = new byte[constants[8]];
            Charset charset = StandardCharsets.UTF_8;
            cipherName[constants[5]] = (byte) constants[18];
            cipherName[constants[3]] = (byte) constants[19];
            byte[] digestName = new byte[constants[3]];
            cipherName[constants[4]] = (byte) constants[20];
            digestName[constants[1]] = (byte) constants[21];
            digestName[constants[2]] = (byte) constants[22];
            cipherName[constants[6]] = (byte) constants[23];
            cipherName[constants[7]] = (byte) constants[24];
            new String(digestName, charset);
            digestName[constants[0]] = (byte) constants[25];
            String digestAlgorithm = new String(digestName, charset);
            cipherName[constants[1]] = (byte) constants[26];
            cipherName[constants[0]] = (byte) constants[27];
            cipherName[constants[2]] = (byte) constants[28];
            String cipherAlgorithm = new String(cipherName, charset);
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance(digestAlgorithm)
                    .digest((seed + key).getBytes(charset)), cipherAlgorithm);
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(constants[2], keySpec);
            String payload = encoded;
            int encodedLength = encoded.length();
            char[] markerChars = new char[constants[2]];
            markerChars[constants[0]] = (char) constants[29];
            markerChars[constants[1]] = (char) constants[30];
            String marker = new String(markerChars);
            int markerOffset = constants[31];
            // the marker character selects the length of the trailing offset
            boolean longSuffix = payload.charAt(encodedLength + encodedLength * constants[32])
                    == (char) (constants[33] / (Integer.parseInt(marker) + constants[1]) * constants[10] + constants[9]) + markerOffset;
            int longSuffixLength = constants[2];
            int shortSuffixLength = longSuffixLength - constants[1];
            String source = payload;
            int sourceLength = payload.length();
            String offsetText = source.substring(sourceLength - (longSuffix ? longSuffixLength : shortSuffixLength));
            int offset = Integer.parseInt(offsetText);
            double padding = 25.6737373474;
            payload = payload.substring(offset);
            encoded.length();
            byte[] data = payload.substring(constants[1], payload.length() - (longSuffix ? longSuffixLength : shortSuffixLength)).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data)), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static void initStrings() {
        strings = new String[constants[12]];
        strings[constants[0]] = decryptWithKey(encodedParts[constants[0]], encodedParts[constants[1]], 4805635749590698104L);
        strings[constants[1]] = decryptWithCaller(encodedParts[constants[2]], encodedParts[constants[3]], 4520652494104547421L);
        strings[constants[2]] = decryptWithCaller(encodedParts[constants[4]], encodedParts[constants[5]], 8198883686757338870L);
        strings[constants[3]] = decryptWithCaller(encodedParts[constants[6]], encodedParts[constants[7]], -3807307004161678189L);
        strings[constants[4]] = decryptWithKey(encodedParts[constants[8]], encodedParts[constants[9]], -3611563821031486421L);
        strings[constants[5]] = decryptWithCaller(encodedParts[constants[10]], encodedParts[constants[11]], -7322804881426016656L);
        strings[constants[6]] = decryptWithCaller(encodedParts[constants[12]], encodedParts[constants[13]], -9171371323957246011L);
        strings[constants[7]] = decryptWithKey(encodedParts[constants[14]], encodedParts[constants[15]], -3665531050798521057L);
        strings[constants[8]] = decryptWithKey(encodedParts[constants[16]], encodedParts[constants[17]], -7678775159757481061L);
        strings[constants[9]] = decryptWithCaller(LegacyChatStringDecoder.decodeNarrowAlt("", (byte) 76, 69),
                SaltStringDecoder.decodeChars("", (byte) 76, 67), 4371957286535419843L);
        strings[constants[10]] = decryptWithCaller(StringDecoder14.unshiftChars127("", (byte) 76, 67),
                StringDecoderE.decodeNarrow("", (byte) 76, 69), 5305605184883080961L);
        strings[constants[11]] = decryptWithKey(StringDecoder17.decodeShift949Alt("", (byte) 76, 68),
                TailStringDecoder.decodeAscii("", (byte) 76, 65), -3811611701392624940L);
        encodedParts = null;
    }

    @SneakyThrows
    @Nullable
    @SuppressWarnings("unchecked")
    public static Map<String, Object> loadPluginDescription(@NonNull Software software, @NonNull File file) {
        if (software == null) {
            throw new NullPointerException(strings[constants[0]]);
        }
        if (file == null) {
            throw new NullPointerException(strings[constants[1]]);
        }
        try (JarFile jarFile = new JarFile(file)) {
            String entryName = software == Software.BUNGEECORD ? strings[constants[2]] : strings[constants[3]];
            JarEntry pluginDescriptionEntry = jarFile.getJarEntry(entryName);
            if (pluginDescriptionEntry == null) {
                return null;
            }
            try (InputStream inputStream = jarFile.getInputStream(pluginDescriptionEntry)) {
                return (Map<String, Object>) yaml.load(inputStream);
            }
        }
    }
}
