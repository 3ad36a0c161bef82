package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;

public final class LegacyStringCodec {

    public static String adText;
    private static int[] intConstants;
    public static String aeText;
    private static String[] keyParts;
    private static String[] decodedStrings;

    private static void initKeyParts() {
        // the encoded string parts are carried in this class's source file name
        String fileName = new Exception().getStackTrace()[intConstants[0]].getFileName();
        int start = fileName.indexOf(DelimiterStrings.take("", (byte) 30, 70)) + intConstants[1];
        int end = fileName.lastIndexOf(NameStrings.read("", (byte) 30, 69));
        keyParts = fileName.substring(start, end).split(SplitStrings.pick("", (byte) 30, 71));
    }

    private static void initDecodedStrings() {
        decodedStrings = new String[intConstants[35]];
        decodedStrings[intConstants[0]] = decryptWithCallerKey(keyParts[intConstants[0]], keyParts[intConstants[1]],
                2499499607980714583L);
        decodedStrings[intConstants[1]] = decryptWithCallerKey(keyParts[intConstants[2]], keyParts[intConstants[3]],
                -6449326645242745880L);
        decodedStrings[intConstants[2]] = decryptWithCallerKey(keyParts[intConstants[4]], keyParts[intConstants[5]],
                7854525211546512788L);
        decodedStrings[intConstants[3]] = decryptWithCallerKey(keyParts[intConstants[6]], keyParts[intConstants[7]],
                -1838887153962975675L);
        decodedStrings[intConstants[4]] = decryptWithCallerKey(keyParts[intConstants[8]], keyParts[intConstants[10]],
                -7110255446275383267L);
        decodedStrings[intConstants[5]] = decrypt(keyParts[intConstants[11]], keyParts[intConstants[12]],
                8525162904099174908L);
        decodedStrings[intConstants[6]] = decryptWithCallerKey(keyParts[intConstants[13]], keyParts[intConstants[14]],
                1004060286090334924L);
        decodedStrings[intConstants[7]] = decrypt(keyParts[intConstants[16]], keyParts[intConstants[18]],
                4928961520938642867L);
        decodedStrings[intConstants[8]] = decrypt(keyParts[intConstants[20]], keyParts[intConstants[21]],
                745419673059280006L);
        decodedStrings[intConstants[10]] = decryptWithCallerKey(keyParts[intConstants[22]], keyParts[intConstants[23]],
                5511282281770726824L);
        decodedStrings[intConstants[11]] = decrypt(keyParts[intConstants[9]], keyParts[intConstants[24]],
                7667746959873257038L);
        decodedStrings[intConstants[12]] = decrypt(keyParts[intConstants[25]], keyParts[intConstants[26]],
                -1989831575751328673L);
        decodedStrings[intConstants[13]] = decryptWithCallerKey(keyParts[intConstants[27]], keyParts[intConstants[28]],
                1601611223349539848L);
        decodedStrings[intConstants[14]] = decryptWithCallerKey(keyParts[intConstants[29]], keyParts[intConstants[30]],
                -8293138298220655338L);
        decodedStrings[intConstants[16]] = decryptWithCallerKey(keyParts[intConstants[31]], keyParts[intConstants[32]],
                -3940955257601281934L);
        decodedStrings[intConstants[18]] = decryptWithCallerKey(keyParts[intConstants[33]], keyParts[intConstants[34]],
                -6400010131651685553L);
        decodedStrings[intConstants[20]] = decrypt(keyParts[intConstants[35]], keyParts[intConstants[36]],
                6905742304733255692L);
        decodedStrings[intConstants[21]] = decrypt(keyParts[intConstants[37]], keyParts[intConstants[38]],
                -88904821066846184L);
        decodedStrings[intConstants[22]] = decryptWithCallerKey(keyParts[intConstants[39]], keyParts[intConstants[40]],
                -1113475879051925536L);
        decodedStrings[intConstants[23]] = decryptWithCallerKey(keyParts[intConstants[41]],
                SaltStrings.read("", (byte) 38, 69),
                -7808167674362783652L);
        decodedStrings[intConstants[9]] = decryptWithCallerKey(SharedStrings.lookup("", (byte) 38, 67),
                LegacyCipherStrings.read("", (byte) 38, 69),
                5195645984889903650L);
        decodedStrings[intConstants[24]] = decrypt(PayloadStrings.pick("", (byte) 38, 71),
                KeyStrings.fetch("", (byte) 38, 68),
                2146335301175356695L);
        decodedStrings[intConstants[25]] = decryptWithCallerKey(TagStrings.read("", (byte) 38, 69),
                LegacyCipherStrings.pick("", (byte) 38, 71),
                2770611703288325974L);
        decodedStrings[intConstants[26]] = decrypt(FormatStrings.fetch("", (byte) 38, 68),
                SuffixStrings.resolve("", (byte) 38, 65),
                -2188428427490569281L);
        decodedStrings[intConstants[27]] = decryptWithCallerKey(LabelStrings.lookup("", (byte) 38, 67),
                NameStrings.lookup("", (byte) 38, 67),
                2106111753958524633L);
        decodedStrings[intConstants[28]] = decryptWithCallerKey(LegacyColorStrings.pick("", (byte) 38, 71),
                TagStrings.take("", (byte) 38, 70),
                -6070903492682657256L);
        decodedStrings[intConstants[29]] = decrypt(LoopStrings.fetch("", (byte) 38, 68),
                SymbolStrings.lookup("", (byte) 38, 67),
                -1876017498519884082L);
        decodedStrings[intConstants[30]] = decrypt(PrefixStrings.pick("", (byte) 38, 71),
                FormatStrings.take("", (byte) 38, 70),
                2379973616450523742L);
        decodedStrings[intConstants[31]] = decrypt(LabelStrings.lookup("", (byte) 38, 67),
                LegacyColorStrings.read("", (byte) 38, 69),
                2649132182848385524L);
        decodedStrings[intConstants[32]] = decryptWithCallerKey(CommandStrings.take("", (byte) 38, 70),
                SharedStrings.read("", (byte) 38, 69),
                -2178912091439756255L);
        decodedStrings[intConstants[33]] = decryptWithCallerKey(NameStrings.pick("", (byte) 38, 71),
                LabelStrings.read("", (byte) 38, 69),
                -72691438790755441L);
        decodedStrings[intConstants[34]] = decrypt(WordStrings.read("", (byte) 38, 69),
                ToggleStrings.take("", (byte) 38, 70),
                1558098848183578089L);

        // clear
        keyParts = null;
    }

    public static String decryptWithCallerKey(String data, String key, long seed) {
        try {
            StackTraceElement element = Thread.currentThread().getStackTrace()[intConstants[2]];
            element.getLineNumber();
            String cls = element.getClassName();
            long originalSeed = seed;
            int lengthMod = data.length() % intConstants[5];
            if (cls != null) {
                if (-LegacyCipherStrings.resolve("", (byte) 114, 65).length() >= 0) {
                    return null;
                }
            } else {
                cls = "";
            }
            // the calling class name is mixed into the seed that unscrambles the characters
            long mixed = seed ^ lengthMod + cls.hashCode();
            char[] unscrambled = new char[data.length()];
            int index = intConstants[42];
            for (char c : data.toCharArray()) {
                index++;
                unscrambled[index] = (char) (c ^ index ^ mixed);
                if (LoopStrings.resolve("", (byte) 114, 65).length() == 0) {
                    return null;
                }
            }
            Charset charset = StandardCharsets.UTF_8;
            byte[] digestNameBytes = new byte[intConstants[3]];
            digestNameBytes[intConstants[1]] = (byte) intConstants[43];
            digestNameBytes[intConstants[2]] = (byte) intConstants[44];
            String encoded = new String(unscrambled);
            digestNameBytes[intConstants[0]] = (byte) intConstants[45];
            String digestName = new String(digestNameBytes, charset);
            byte[] cipherNameBytes = new byte[intConstants[3]];
            cipherNameBytes[intConstants[2]] = (byte) intConstants[46];
            cipherNameBytes[intConstants[0]] = (byte) intConstants[43];
            cipherNameBytes[intConstants[1]] = (byte) intConstants[47];
            String cipherName = new String(cipherNameBytes, charset);
            SecretKeySpec secretKey = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance(digestName).digest((originalSeed + key).getBytes(charset)), intConstants[8]),
                    cipherName
            );
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(intConstants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(charset))), charset);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String data, String key, long seed) {
        try {
            byte[] cipherNameBytes = new byte[intConstants[8]];
            Charset charset = StandardCharsets.UTF_8;
            cipherNameBytes[intConstants[5]] = (byte) intConstants[48];
            cipherNameBytes[intConstants[3]] = (byte) intConstants[49];
            byte[] digestNameBytes = new byte[intConstants[3]];
            cipherNameBytes[intConstants[4]] = (byte) intConstants[50];
            digestNameBytes[intConstants[1]] = (byte) intConstants[43];
            digestNameBytes[intConstants[2]] = (byte) intConstants[44];
            cipherNameBytes[intConstants[6]] = (byte) intConstants[51];
            cipherNameBytes[intConstants[7]] = (byte) intConstants[52];
            digestNameBytes[intConstants[0]] = (byte) intConstants[45];
            String digestName = new String(digestNameBytes, charset);
            cipherNameBytes[intConstants[1]] = (byte) intConstants[53];
            cipherNameBytes[intConstants[0]] = (byte) intConstants[54];
            cipherNameBytes[intConstants[2]] = (byte) intConstants[55];
            String cipherName = new String(cipherNameBytes, charset);
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    MessageDigest.getInstance(digestName).digest((seed + key).getBytes(charset)),
                    cipherName
            );
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(intConstants[2], secretKeySpec);

            String text = data;
            int length = data.length();
            char[] digitChars = new char[intConstants[2]];
            digitChars[intConstants[0]] = (char) intConstants[56];
            digitChars[intConstants[1]] = (char) intConstants[57];
            String digits = new String(digitChars);
            int markerOffset = intConstants[58];
            // a marker character selects how wide the trailing start index is
            boolean wideTail = text.charAt(length + length * intConstants[42])
                    == (char) (intConstants[17] / (Integer.parseInt(digits) + intConstants[1]) * intConstants[11]
                    + intConstants[10]) + markerOffset;
            int wideWidth = intConstants[2];
            int narrowWidth = wideWidth - intConstants[1];
            int tailWidth;
            if (wideTail) {
                tailWidth = wideWidth;
                if (MarkerStrings.resolve("", (byte) 97, 65).length() < FormatStrings.pick("", (byte) 97, 71).length()) {
                    return null;
                }
            } else {
                tailWidth = narrowWidth;
            }
            int start = Integer.parseInt(text.substring(length - tailWidth));
            text = text.substring(start);
            int endWidth;
            if (wideTail) {
                endWidth = wideWidth;
                if (WordStrings.resolve("", (byte) 97, 65).length() == 0) {
                    return null;
                }
            } else {
                endWidth = narrowWidth;
            }
            byte[] payload = text.substring(intConstants[1], text.length() - endWidth).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public static String hexTag(int value) {
        return decodedStrings[intConstants[0]] + Integer.toHexString(value).toUpperCase();
    }

    public static String decorate(boolean enabled) {
        return decorateWithFlags(enabled, intConstants[1] != 0);
    }

    public static String decorateWithFlags(boolean first, boolean second) {
        return pickAffix(first, second, decodedStrings[intConstants[29]], decodedStrings[intConstants[30]]);
    }

    public static String pickAffix(boolean preferFirst, boolean enabled, String first, String second) {
        String chosen;
        if (enabled) {
            if (preferFirst) {
                chosen = decodedStrings[intConstants[31]] + first;
            } else {
                chosen = decodedStrings[intConstants[32]] + second;
                if (ToggleStrings.take("", (byte) 29, 70).length()
                        >= (75 + 164 - 212 + 144 ^ 0 + 0 - -63 + 112)) {
                    return null;
                }
            }
        } else {
            chosen = preferFirst ? first : second;
        }
        return chosen;
    }

    public static double percentOf(int part, int total) {
        return part * 100.0 / total;
    }

    public static String formatScaled(double value, int scale) {
        return String.format(decodedStrings[intConstants[2]] + scale + decodedStrings[intConstants[3]], value);
    }

    public static String formatDecimal(double value) {
        String output = new DecimalFormat(decodedStrings[intConstants[6]]).format(value);
        return output.replace(decodedStrings[intConstants[7]], decodedStrings[intConstants[8]]);
    }

    public static String capitalizeFirst(String text) {
        return text.substring(intConstants[0], intConstants[1]).toUpperCase() + text.substring(intConstants[1]);
    }

    public static String repeatString(@NonNull String source, int times) {
        if (source == null) {
            throw new NullPointerException(decodedStrings[intConstants[1]]);
        }
        StringBuilder builder = new StringBuilder();
        for (int i = intConstants[0]; i < times; ++i) {
            builder.append(source);
            if (((97 + 70 - 95 + 107 ^ 32 + 123 - 37 + 43) & (0x76 ^ 0x7a ^ (0xd8 ^ 0xc6)
                    ^ -LegacyColorStrings.resolve("", (byte) 58, 65).length()))
                    >= SharedStrings.lookup("", (byte) 58, 67).length()) {
                return null;
            }
        }
        return builder.toString();
    }

    public static String progressBar(double current, double max, int length) {
        int filled = (int) (current * length / max);
        return decodedStrings[intConstants[10]] + StringUtils.repeat(decodedStrings[intConstants[11]], filled)
                + decodedStrings[intConstants[12]] + StringUtils.repeat(decodedStrings[intConstants[13]], length - filled);
    }

    public static String progressBarDefault(double current, double max) {
        return LegacyStringCodec.progressBar(current, max, intConstants[9]);
    }

    public static String progressBarWithLabel(double current, double max, int length, boolean withLabel) {
        int filled = (int) (current * length / max);
        int percent = (int) (current * 100.0 / max);
        String stateLabel;
        if (percent <= intConstants[9]) {
            stateLabel = decodedStrings[intConstants[14]];
            if (SplitStrings.resolve("", (byte) 103, 65).length() <= 0) {
                return null;
            }
        } else if (percent <= intConstants[15]) {
            stateLabel = decodedStrings[intConstants[16]];
            if (LabelStrings.read("", (byte) 103, 69).length()
                    < -CheckStrings.fetch("", (byte) 103, 68).length()) {
                return null;
            }
        } else if (percent <= intConstants[17]) {
            stateLabel = decodedStrings[intConstants[18]];
            if (-TagStrings.lookup("", (byte) 103, 67).length() > 0) {
                return null;
            }
        } else if (percent <= intConstants[19]) {
            stateLabel = decodedStrings[intConstants[20]];
        } else {
            stateLabel = decodedStrings[intConstants[21]];
        }
        String barState = stateLabel;
        return decodedStrings[intConstants[22]] + barState
                + StringUtils.repeat(decodedStrings[intConstants[23]], filled)
                + decodedStrings[intConstants[9]]
                + StringUtils.repeat(decodedStrings[intConstants[24]], length - filled);
    }

    public static String joinWithAffixes(Collection<String> collection, boolean includeAffixes, String emptyValue) {
        StringBuilder sb = new StringBuilder();
        int counter = collection.size();
        for (String uid : collection) {
            if (includeAffixes) {
                uid = decodedStrings[intConstants[25]] + uid + emptyValue;
                if (JoinStrings.lookup("", (byte) 11, 67).length() <= 0) {
                    return null;
                }
            }
            if (collection.size() != intConstants[1]) {
                counter--;
            }
            if (collection.size() == intConstants[1]) {
                if ((0x59 ^ 0x12 ^ (0x70 ^ 0x3f)) <= SharedStrings.pick("", (byte) 11, 71).length()) {
                    return null;
                }
            } else if (counter == 0) {
                uid = emptyValue + decodedStrings[intConstants[26]] + uid;
                if (((0xa8 ^ 0xad ^ (0x2d ^ 0x7a)) & (0x12 ^ 0xd ^ (0x60 ^ 0x2d)
                        ^ -CheckStrings.lookup("", (byte) 11, 67).length())) < 0) {
                    return null;
                }
            } else if (counter == intConstants[1]) {
                uid = uid + decodedStrings[intConstants[27]];
            } else {
                uid = emptyValue + uid + decodedStrings[intConstants[28]];
            }
            sb.append(uid);
        }
        return sb.toString();
    }

    public static String joinAll(Collection<String> collection, String emptyValue) {
        return joinWithAffixes(collection, intConstants[0] != 0, emptyValue);
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift1212(String text, byte key, int hash) {
        return text;
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }
}
