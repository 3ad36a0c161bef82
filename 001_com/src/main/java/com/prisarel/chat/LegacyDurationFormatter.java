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

public final class LegacyDurationFormatter {

    static {
        initIntConstants();
        loadEncodedStrings();
        initStringTable();
    }

    static int[] intConstants;
    static String[] strings;
    static String[] encodedStrings;

    static void initIntConstants() {
        intConstants = new int[59];
        intConstants[0] = 0x21 ^ 0x32 ^ 0x61 ^ 0x72;
        intConstants[1] = PackedStringDecoder.C("", (byte) 50, 67).length();
        intConstants[2] = StringShiftDecoder.C("", (byte) 50, 67).length();
        intConstants[3] = StringDecoder82.C("", (byte) 50, 67).length();
        intConstants[4] = 0xc ^ 0x3b ^ (0x65 ^ 0x56);
        intConstants[5] = (38 + 12 - -36 + 84 ^ 172 + 100 - 240 + 143);
        intConstants[6] = (85 + 67 - 7 + 0 ^ 100 + 60 - 122 + 113);
        intConstants[7] = 0x8d ^ 0x8a;
        intConstants[8] = 0x16 ^ 0x1e;
        intConstants[9] = (110 + 153 - 190 + 135 ^ 76 + 137 - 18 + 1);
        intConstants[10] = 0xb9 ^ 0xb0;
        intConstants[11] = 0x24 ^ 0x34 ^ (0x2c ^ 0x36);
        intConstants[12] = 6 + 73 - -49 + 76 ^ 182 + 118 - 236 + 135;
        intConstants[13] = 59 + 69 - 106 + 126 ^ 72 + 62 - 42 + 60;
        intConstants[14] = 0x9d ^ 0x90;
        intConstants[15] = 0x9f ^ 0xb7;
        intConstants[16] = 0x7c ^ 0x72;
        intConstants[17] = 0xc ^ 0x1e ^ (0x21 ^ 0xf);
        intConstants[18] = 0xa8 ^ 0xa7;
        intConstants[19] = 0x27 ^ 0x46 ^ (0x34 ^ 5);
        intConstants[20] = 0xb7 ^ 0xa7;
        intConstants[21] = 0x60 ^ 0x71;
        intConstants[22] = 0x5d ^ 0x4f;
        intConstants[23] = 0xf ^ 0x79 ^ (0xc8 ^ 0xad);
        intConstants[24] = 42 + 130 - 31 + 25 ^ 170 + 0 - 162 + 171;
        intConstants[25] = 0x78 ^ 0x6e;
        intConstants[26] = 0x4d ^ 0x5a;
        intConstants[27] = 0x7e ^ 0x66;
        intConstants[28] = 0xa9 ^ 0xb0;
        intConstants[29] = 0x76 ^ 0x6c;
        intConstants[30] = 0x24 ^ 0x78 ^ (0x7a ^ 0x3d);
        intConstants[31] = 0xc ^ 0x77 ^ (0xf3 ^ 0x94);
        intConstants[32] = 0xe7 ^ 0xa5 ^ (0xf5 ^ 0xaa);
        intConstants[33] = 0x25 ^ 0x3b;
        intConstants[34] = 0x53 ^ 0x4c;
        intConstants[35] = 0xb5 ^ 0x95;
        intConstants[36] = 0x87 ^ 0xa6;
        intConstants[37] = 35 + 54 - 3 + 82 ^ 17 + 48 - 26 + 99;
        intConstants[38] = 0xde ^ 0xbe ^ (8 ^ 0x4b);
        intConstants[39] = 0x45 ^ 0x61;
        intConstants[40] = 0x11 ^ 0x34;
        intConstants[41] = 0xbd ^ 0x9b;
        intConstants[42] = -StringDecoder15.D("", (byte) 50, 68).length();
        intConstants[43] = 0xcc ^ 0x88;
        intConstants[44] = 0xa4 ^ 0x91;
        intConstants[45] = 26 + 39 - -12 + 150 ^ 146 + 74 - 197 + 151;
        intConstants[46] = 0xfe ^ 0x88 ^ (0xa ^ 0x2f);
        intConstants[47] = 0x20 ^ 0x65;
        intConstants[48] = 0xa9 ^ 0xc0;
        intConstants[49] = 0xe0 ^ 0x97;
        intConstants[50] = 0x10 ^ 0x76;
        intConstants[51] = 0x33 ^ 9 ^ (0xf4 ^ 0xbd);
        intConstants[52] = 140 + 160 - 249 + 123 ^ 66 + 34 - 49 + 147;
        intConstants[53] = 0x7b ^ 0x17;
        intConstants[54] = 7 ^ 0x45;
        intConstants[55] = 0xe4 ^ 0x8b;
        intConstants[56] = 0xb7 ^ 0x85;
        intConstants[57] = 103 + 17 - 22 + 65 ^ 130 + 109 - 89 + 4;
        intConstants[58] = 0x99 ^ 0xae;
    }

    // The encoded string table is packed into the source file name reported by the stack trace.
    static void loadEncodedStrings() {
        StackTraceElement currentStack = new Exception().getStackTrace()[intConstants[0]];
        String rawString = currentStack.getFileName();
        String preparedString = rawString.substring(rawString.indexOf(StringDecoder7.D("", (byte) 40, 68)) + intConstants[1], rawString.lastIndexOf(ByteStringDecoder.G("", (byte) 40, 71)));
        encodedStrings = preparedString.split(StringDecoderA.G("", (byte) 40, 71));
    }

    static void initStringTable() {
        strings = new String[intConstants[35]];
        strings[intConstants[0]] = decryptWithCallerKey(encodedStrings[intConstants[0]], encodedStrings[intConstants[1]], 2499499607980714583L);
        strings[intConstants[1]] = decryptWithCallerKey(encodedStrings[intConstants[2]], encodedStrings[intConstants[3]], -6449326645242745880L);
        strings[intConstants[2]] = decryptWithCallerKey(encodedStrings[intConstants[4]], encodedStrings[intConstants[5]], 7854525211546512788L);
        strings[intConstants[3]] = decryptWithCallerKey(encodedStrings[intConstants[6]], encodedStrings[intConstants[7]], -1838887153962975675L);
        strings[intConstants[4]] = decryptWithCallerKey(encodedStrings[intConstants[8]], encodedStrings[intConstants[10]], -7110255446275383267L);
        strings[intConstants[5]] = decrypt(encodedStrings[intConstants[11]], encodedStrings[intConstants[12]], 8525162904099174908L);
        strings[intConstants[6]] = decryptWithCallerKey(encodedStrings[intConstants[13]], encodedStrings[intConstants[14]], 1004060286090334924L);
        strings[intConstants[7]] = decrypt(encodedStrings[intConstants[16]], encodedStrings[intConstants[18]], 4928961520938642867L);
        strings[intConstants[8]] = decrypt(encodedStrings[intConstants[20]], encodedStrings[intConstants[21]], 745419673059280006L);
        strings[intConstants[10]] = decryptWithCallerKey(encodedStrings[intConstants[22]], encodedStrings[intConstants[23]], 5511282281770726824L);
        strings[intConstants[11]] = decrypt(encodedStrings[intConstants[9]], encodedStrings[intConstants[24]], 7667746959873257038L);
        strings[intConstants[12]] = decrypt(encodedStrings[intConstants[25]], encodedStrings[intConstants[26]], -1989831575751328673L);
        strings[intConstants[13]] = decryptWithCallerKey(encodedStrings[intConstants[27]], encodedStrings[intConstants[28]], 1601611223349539848L);
        strings[intConstants[14]] = decryptWithCallerKey(encodedStrings[intConstants[29]], encodedStrings[intConstants[30]], -8293138298220655338L);
        strings[intConstants[16]] = decryptWithCallerKey(encodedStrings[intConstants[31]], encodedStrings[intConstants[32]], -3940955257601281934L);
        strings[intConstants[18]] = decryptWithCallerKey(encodedStrings[intConstants[33]], encodedStrings[intConstants[34]], -6400010131651685553L);
        strings[intConstants[20]] = decrypt(encodedStrings[intConstants[35]], encodedStrings[intConstants[36]], 6905742304733255692L);
        strings[intConstants[21]] = decrypt(encodedStrings[intConstants[37]], encodedStrings[intConstants[38]], -88904821066846184L);
        strings[intConstants[22]] = decryptWithCallerKey(encodedStrings[intConstants[39]], encodedStrings[intConstants[40]], -1113475879051925536L);
        strings[intConstants[23]] = decryptWithCallerKey(encodedStrings[intConstants[41]], PackedStringDecoder.A("", (byte) 113, 65), -7808167674362783652L);
        strings[intConstants[9]] = decryptWithCallerKey(StringDecoder12.D("", (byte) 113, 68), StringShiftDecoder2.F("", (byte) 113, 70), 5195645984889903650L);
        strings[intConstants[24]] = decrypt(StringDecoder18.A("", (byte) 113, 65), StringDecoderE.E("", (byte) 113, 69), 2146335301175356695L);
        strings[intConstants[25]] = decryptWithCallerKey(StringDecoder11.A("", (byte) 113, 65), StringDecoder12.A("", (byte) 113, 65), 2770611703288325974L);
        strings[intConstants[26]] = decrypt(ByteStringDecoder.E("", (byte) 113, 69), StringDecoder14.G("", (byte) 113, 71), -2188428427490569281L);
        strings[intConstants[27]] = decryptWithCallerKey(ByteStringDecoder.F("", (byte) 113, 70), AltLowShiftDecoder.C("", (byte) 113, 67), 2106111753958524633L);
        strings[intConstants[28]] = decryptWithCallerKey(StringDecoderB.F("", (byte) 113, 70), StringDecoder13.G("", (byte) 113, 71), -6070903492682657256L);
        strings[intConstants[29]] = decrypt(StringDecoder82.E("", (byte) 113, 69), StringDecoder17.A("", (byte) 113, 65), -1876017498519884082L);
        strings[intConstants[30]] = decrypt(StringDecoder18.A("", (byte) 113, 65), OldStringDecoder.A("", (byte) 113, 65), 2379973616450523742L);
        strings[intConstants[31]] = decrypt(StringDecoder16.D("", (byte) 113, 68), StringDecoder20.C("", (byte) 113, 67), 2649132182848385524L);
        strings[intConstants[32]] = decryptWithCallerKey(CharStringDecoder.F("", (byte) 113, 70), LegacyStringDecoder6.C("", (byte) 113, 67), -2178912091439756255L);
        strings[intConstants[33]] = decryptWithCallerKey(StringDecoderE.D("", (byte) 113, 68), AltStringDecoder.C("", (byte) 113, 67), -72691438790755441L);
        strings[intConstants[34]] = decrypt(LegacyStringDecoder.F("", (byte) 113, 70), StringDecoder20.D("", (byte) 113, 68), 1558098848183578089L);
        encodedStrings = null;
    }

    public static String decryptWithCallerKey(String encoded, String password, long baseKey) {
        try {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[intConstants[2]];
            caller.getLineNumber();
            String clazz = caller.getClassName();
            long offset = baseKey;
            long key = baseKey;
            // The character key depends on the calling class name
            key ^= encoded.length() % intConstants[5] + (clazz != null ? clazz : "").hashCode();
            char[] ch = new char[encoded.length()];
            int i = intConstants[42];
            for (char c : encoded.toCharArray()) {
                ch[++i] = (char) (c ^ i ^ key);
            }
            Charset charset = StandardCharsets.UTF_8;
            String hashAlg = new String(new byte[]{
                    (byte) intConstants[45],
                    (byte) intConstants[43],
                    (byte) intConstants[44],
            }, charset);
            byte[] encode = Base64.getDecoder().decode(new String(ch).getBytes(charset));
            byte[] mdKey = MessageDigest.getInstance(hashAlg).digest(String.valueOf(offset + password).getBytes(charset));
            String symmetricAlg = new String(new byte[]{
                    (byte) intConstants[43],
                    (byte) intConstants[47],
                    (byte) intConstants[46],
            }, charset);

            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(mdKey, intConstants[8]), symmetricAlg);
            Cipher cipher = Cipher.getInstance(symmetricAlg);
            cipher.init(intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(encode), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String encoded, String password, long key) {
        try {
            Charset charset = StandardCharsets.UTF_8;
            String hashAlg = new String(new byte[]{
                    (byte) intConstants[45],
                    (byte) intConstants[43],
                    (byte) intConstants[44],
            }, charset);
            String symmetricAlg = new String(new byte[]{
                    (byte) intConstants[54],
                    (byte) intConstants[53],
                    (byte) intConstants[55],
                    (byte) intConstants[49],
                    (byte) intConstants[50],
                    (byte) intConstants[48],
                    (byte) intConstants[51],
                    (byte) intConstants[52],
            }, charset);

            byte[] mdKey = MessageDigest.getInstance(hashAlg).digest(String.valueOf(key + password).getBytes(charset));
            SecretKeySpec secretKeySpec = new SecretKeySpec(mdKey, symmetricAlg);
            Cipher cipher = Cipher.getInstance(symmetricAlg);
            cipher.init(intConstants[2], secretKeySpec);
            String s1 = encoded;
            int length = encoded.length();
            String digits = new String(new char[]{
                    (char) intConstants[56],
                    (char) intConstants[57],
            });
            int markerOffset = intConstants[58];
            int i;
            // A marker character selects whether the trailing offset has one or two digits
            if (s1.charAt(length + length * intConstants[42]) == (char) (intConstants[17] / (Integer.parseInt(digits) + intConstants[1]) * intConstants[11] + intConstants[10]) + markerOffset) {
                i = intConstants[1];
            } else {
                i = intConstants[0];
            }
            boolean longSuffix = i != 0;
            int shortSuffix = intConstants[2];
            shortSuffix -= intConstants[1];
            int suffixStart = encoded.length() - (longSuffix ? intConstants[2] : shortSuffix);
            int skip = Integer.parseInt(encoded.substring(suffixStart));
            encoded = encoded.substring(skip);
            int start = intConstants[1];
            int end = encoded.length() - (longSuffix ? intConstants[2] : shortSuffix);
            byte[] encode = Base64.getDecoder().decode(encoded.substring(start, end).getBytes(charset));
            return new String(cipher.doFinal(encode), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String chooseLabel(boolean showPrefix, boolean showSuffix) {
        return choose(showPrefix, showSuffix, strings[intConstants[29]], strings[intConstants[30]]);
    }

    public static String chooseDefaultLabel(boolean suffix) {
        return chooseLabel(suffix, intConstants[1] != 0);
    }

    public static String choose(boolean showPrefix, boolean showSuffix, String prefix, String suffix) {
        return showSuffix ? (showPrefix ? strings[intConstants[31]] + prefix : strings[intConstants[32]] + suffix) : showPrefix ? prefix : suffix;
    }

    public static String formatDecimal(double value) {
        return new DecimalFormat(strings[intConstants[6]]).format(value).replace(strings[intConstants[7]], strings[intConstants[8]]);
    }

    public static double percentage(int value, int target) {
        return value * 100.0 / target;
    }

    public static String percentBar(double value, double target) {
        return progressBar(value, target, intConstants[9]);
    }

    public static String progressBar(double value, double target, int parts) {
        int filled = (int) (value * parts / target);
        return strings[intConstants[10]] + StringUtils.repeat(strings[intConstants[11]], filled) + strings[intConstants[12]] + StringUtils.repeat(strings[intConstants[13]], parts - filled);
    }

    public static String formatNumber(double value, int decimals) {
        return String.format(strings[intConstants[2]] + decimals + strings[intConstants[3]], value);
    }

    public static String formatNumberOptional(double value, int decimals, boolean remove0) {
        return remove0 ? formatNumber(value, decimals).replace(strings[intConstants[4]], strings[intConstants[5]]) : formatNumber(value, decimals);
    }

    public static String levelBar(double value, double target, int parts, boolean showLevel) {
        int filled = (int) (value * parts / target);
        int percentage = (int) (value * 100.0 / target);
        String level;
        // The level prefix changes every 20 percent
        if (percentage <= intConstants[9]) {
            level = strings[intConstants[14]];
        } else if (percentage <= intConstants[15]) {
            level = strings[intConstants[16]];
        } else if (percentage <= intConstants[17]) {
            level = strings[intConstants[18]];
        } else if (percentage <= intConstants[19]) {
            level = strings[intConstants[20]];
        } else {
            level = strings[intConstants[21]];
        }
        return strings[intConstants[22]] + level + StringUtils.repeat(strings[intConstants[23]], filled) + strings[intConstants[9]] + StringUtils.repeat(strings[intConstants[24]], parts - filled);
    }

    public static String toHex(int num) {
        return strings[intConstants[0]] + Integer.toHexString(num).toUpperCase();
    }

    public static String capitalize(String text) {
        return text.substring(intConstants[0], intConstants[1]).toUpperCase() + text.substring(intConstants[1]);
    }

    public static String repeat(@NonNull String str, int count) {
        if (str == null) {
            throw new NullPointerException(strings[intConstants[1]]);
        }
        StringBuilder repeated = new StringBuilder();
        for (int i = intConstants[0]; i < count; i++) {
            repeated.append(str);
        }
        return repeated.toString();
    }

    public static String join(Collection<String> original, String separator) {
        return joinWith(original, intConstants[0] != 0, separator);
    }

    public static String joinWith(Collection<String> original, boolean reverse, String separator) {
        StringBuilder sb = new StringBuilder();
        int index = original.size();
        for (String part : original) {
            String s = reverse ? strings[intConstants[25]] + part + separator : part;
            index -= (original.size() != intConstants[1] ? 1 : 0);
            sb.append(original.size() == intConstants[1] ? s : index == 0 ? separator + strings[intConstants[26]] + s :
                    index == intConstants[1] ? s + strings[intConstants[27]] : (separator + s + strings[intConstants[28]]));
        }
        return sb.toString();
    }

    public static final String prefixText = strings[intConstants[33]];
    public static final String suffixText = strings[intConstants[34]];

}
