package com.prisarel.chat;

import com.prisarel.chat.api.v2.translator.GlobalTag;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;

public class LegacyGlobalTagManager implements TagReplacer7 {

    static String[] strings;
    static String[] encodedStrings;
    static int[] constants;
    static final String CONSTANT_TEXT;

    final LegacyChat chat;
    final Map<String, GlobalTag> tags = new ConcurrentHashMap<>();

    static void initStrings() {
        strings = new String[constants[7]];
        strings[constants[0]] = decryptByCaller(encodedStrings[constants[0]], encodedStrings[constants[1]], -1189298954274134889L);
        strings[constants[1]] = decryptByCaller(encodedStrings[constants[2]], encodedStrings[constants[3]], -8348567119878731156L);
        strings[constants[2]] = decryptString(encodedStrings[constants[4]], encodedStrings[constants[5]], 7854562665732480361L);
        strings[constants[3]] = decryptByCaller(encodedStrings[constants[6]], encodedStrings[constants[7]], -1778860085352605236L);
        strings[constants[4]] = decryptString(encodedStrings[constants[8]], encodedStrings[constants[9]], -6893007510871636976L);
        strings[constants[5]] = decryptString(encodedStrings[constants[10]], encodedStrings[constants[11]], 2605791797135163934L);
        strings[constants[6]] = decryptByCaller(encodedStrings[constants[12]], encodedStrings[constants[13]], -8203660847043767292L);
        encodedStrings = null;
    }

    static {
        initConstants();
        readEncodedStrings();
        initStrings();
        CONSTANT_TEXT = strings[constants[6]];
    }

    public LegacyGlobalTagManager(LegacyChat chat) {
        this.chat = chat;
    }

    @Override
    public String[] getTags() {
        throw new UnsupportedOperationException(strings[constants[4]]);
    }

    static void initConstants() {
        constants = new int[32];
        constants[0] = (0xa7 ^ 0xa0 ^ (0x10 ^ 0x4d)) & (64 + 209 - 135 + 86 ^ 182 + 164 - 194 + 34 ^ -LegacyStringDecoder6.decodeShiftAscii127("", (byte) 93, 65).length());
        constants[1] = StringDecoderA.decodeKeyedLong("", (byte) 93, 69).length();
        constants[2] = StringDecoder11.decodeShift1212("", (byte) 93, 70).length();
        constants[3] = StringShiftDecoder2.decodeOffset1212("", (byte) 93, 71).length();
        constants[4] = 119 + 31 - 149 + 146 ^ 136 + 31 - 33 + 17;
        constants[5] = (0x73 ^ 0x76);
        constants[6] = (0x25 ^ 0x23);
        constants[7] = (0x82 ^ 0x85);
        constants[8] = (0x93 ^ 0x9B);
        constants[9] = (0x61 ^ 0x68);
        constants[10] = (0x11 ^ 0x1b);
        constants[11] = 0x14 ^ 0x42 ^ (0x65 ^ 0x38);
        constants[12] = 0x90 ^ 0x98 ^ (0xb8 ^ 0xbc);
        constants[13] = (0x23 ^ 0x2e);
        constants[14] = -LengthProbeG2.decodeOffset1212Alt("", (byte) 93, 70).length();
        constants[15] = (0xed ^ 0xa9);
        constants[16] = 0x4b ^ 0x6e ^ (0x90 ^ 0x80);
        constants[17] = (0x6d ^ 0x20);
        constants[18] = (0x59 ^ 0xa);
        constants[19] = (0xe6 ^ 0xa3);
        constants[20] = (0xa9 ^ 0xc0);
        constants[21] = 0x90 ^ 0x89 ^ (0xd2 ^ 0xbc);
        constants[22] = (0x38 ^ 0x5e);
        constants[23] = (0x20 ^ 0x53);
        constants[24] = (0xd8 ^ 0xb0);
        constants[25] = (0xe5 ^ 0x89);
        constants[26] = (0x4f ^ 0xd);
        constants[27] = (0xa8 ^ 0xc7);
        constants[28] = 137 + 170 - 186 + 68 ^ 58 + 116 - 55 + 24;
        constants[29] = (0x8a ^ 0xb3);
        constants[30] = (0xf0 ^ 0xc7);
        constants[31] = (0x1a ^ 0x26);
    }

    // The encoded strings are carried in this class's source file name.
    static void readEncodedStrings() {
        final Exception exception = new Exception();
        final StackTraceElement[] stackTrace = exception.getStackTrace();
        final String fileName = stackTrace[constants[0]].getFileName();
        final String fileNameSplit = fileName.substring(fileName.indexOf(StringDecoder13.decodeShift949("", (byte) 118, 68)) + constants[1], fileName.lastIndexOf(TextDecoder.shiftBackAlt949("", (byte) 118, 68)));
        encodedStrings = fileNameSplit.split(StringDecoderA.decodeKeyedAlt("", (byte) 118, 67));
    }

    public static String decryptString(String input, String key, long salt) {
        try {
            final byte[] keyChars = new byte[constants[8]];
            final Charset CHARSET_UTF_8 = StandardCharsets.UTF_8;

            keyChars[constants[5]] = (byte) constants[20];
            keyChars[constants[3]] = (byte) constants[21];
            final byte[] algoChars = new byte[constants[3]];

            keyChars[constants[4]] = (byte) constants[22];
            algoChars[constants[1]] = (byte) constants[15];
            algoChars[constants[2]] = (byte) constants[16];
            keyChars[constants[6]] = (byte) constants[23];
            keyChars[constants[7]] = (byte) constants[24];
            new String(algoChars, CHARSET_UTF_8);
            algoChars[constants[0]] = (byte) constants[17];
            final String type = new String(algoChars, CHARSET_UTF_8);

            keyChars[constants[1]] = (byte) constants[25];
            keyChars[constants[0]] = (byte) constants[26];
            keyChars[constants[2]] = (byte) constants[27];

            String algo = new String(keyChars, CHARSET_UTF_8);

            SecretKeySpec k = new SecretKeySpec(MessageDigest.getInstance(type).digest(String.valueOf(salt + key).getBytes(CHARSET_UTF_8)), algo);

            Cipher c = Cipher.getInstance(algo);
            c.init(constants[2], k);

            final String inputS = input;

            final int signLength;
            final char[] integerAsChar = new char[constants[2]];

            integerAsChar[constants[0]] = (char) constants[28];
            integerAsChar[constants[1]] = (char) constants[29];
            final String integerAsString = new String(integerAsChar);
            final int integerAsInt = Integer.parseInt(integerAsString);
            final char character = (char) ((constants[31] / (integerAsInt + constants[1]) * constants[10]) + constants[9]);
            // The first character tells how many digits the trailing length suffix has.
            if (inputS.charAt(input.length() + input.length() * constants[14]) == constants[30] + character) {
                signLength = constants[1];
            } else {
                signLength = constants[0];
            }

            final int lengthCastValue = constants[2] - constants[1];
            final int sizeValue = input.length() - (signLength != 0 ? constants[2] : lengthCastValue);
            final String asStringNew = input.substring(sizeValue);
            final int lengthCastNew = Integer.parseInt(asStringNew);
            final String fixedInput = input.substring(lengthCastNew);
            final int trimStart = constants[1];
            final int trimEnd = fixedInput.length() - (signLength != 0 ? constants[2] : lengthCastValue);
            final byte[] fixedInputBytes = fixedInput.substring(trimStart, trimEnd).getBytes(CHARSET_UTF_8);
            return new String(c.doFinal(Base64.getDecoder().decode(fixedInputBytes)), CHARSET_UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public String getName() {
        return strings[constants[5]];
    }

    @Override
    public String replaceTag(Player player, String tagName) {
        GlobalTag globalTag = tags.get(tagName.toLowerCase());
        if (globalTag == null) {
            return null;
        }
        try {
            String replacement = globalTag.replaceTag(player, tagName);
            return replacement != null && !replacement.isEmpty() ? replacement : null;
        } catch (Throwable ex) {
            LegacyChatMessenger.logException(new StringBuilder().append(strings[constants[0]]).append(tagName).append(strings[constants[1]]).append(globalTag.getClass().getCanonicalName()).append(strings[constants[2]]).append(globalTag.getOwner()).append(strings[constants[3]]).toString(), ex);
            return null;
        }
    }

    // The XOR mask depends on the calling class's name.
    public static String decryptByCaller(String input, String key, long salt) {
        try {
            final StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[constants[2]];

            stackTraceElement.getLineNumber();
            final String className = stackTraceElement.getClassName();
            final long finalSalt = salt;
            long tempSalt = salt;

            final int inputLength = input.length() % constants[5];
            final int classNameHash = className != null ? className.hashCode() : 0;
            tempSalt ^= (inputLength + classNameHash);
            salt = tempSalt;
            final char[] inputChar = new char[input.length()];
            int inc = constants[14];

            final char[] chars = input.toCharArray();
            for (final char c : chars) {
                inputChar[++inc] = (char) (c ^ inc ^ salt);
            }

            final Charset CHARSET_UTF_8 = StandardCharsets.UTF_8;

            final byte[] algoChars = new byte[constants[3]];
            algoChars[constants[1]] = (byte) constants[15];
            algoChars[constants[2]] = (byte) constants[16];
            new String(algoChars, CHARSET_UTF_8);
            String type = new String(inputChar);
            algoChars[constants[0]] = (byte) constants[17];
            final String AES_CIPHER_ALGORITHM = new String(algoChars, CHARSET_UTF_8);

            final byte[] cipherChars = new byte[constants[3]];
            cipherChars[constants[2]] = (byte) constants[18];
            cipherChars[constants[0]] = (byte) constants[15];
            cipherChars[constants[1]] = (byte) constants[19];
            String algo = new String(cipherChars, CHARSET_UTF_8);

            final SecretKeySpec k = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(AES_CIPHER_ALGORITHM).digest(String.valueOf(finalSalt + key).getBytes(CHARSET_UTF_8)), constants[8]), algo);

            final Cipher c = Cipher.getInstance(algo);
            c.init(constants[2], k);
            return new String(c.doFinal(Base64.getDecoder().decode(type.getBytes(CHARSET_UTF_8))), CHARSET_UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Sets a global tag.
     *
     * @param tagName the tag name.
     * @param globalTag the global tag instance. If null, the tag is removed.
     * @param overwrite true to overwrite
     * @see GlobalTag
     * @return true if the tag was already defined, false otherwise.
     */
    public boolean setGlobalTag(final String tagName, final GlobalTag globalTag, boolean overwrite) {
        final String key = tagName.toLowerCase();
        boolean contains = tags.containsKey(key);
        if (globalTag != null) {
            final boolean b = !contains || overwrite;
            if (b) {
                tags.put(key, globalTag);
                chat.getTranslatorManager().addHandler(key, this);
            }
        } else {
            chat.getTranslatorManager().removeHandler(key);
            tags.remove(key);
        }
        return contains;
    }

    /**
     * Returns the global tag that corresponds to provided tag name.
     *
     * @param tagName the tag name.
     * @return the global tag or null if not found.
     */
    public @Nullable
    GlobalTag getGlobalTag(String tagName) {
        return tags.get(tagName.toLowerCase());
    }
}
