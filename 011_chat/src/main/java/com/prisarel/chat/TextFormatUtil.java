package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Base64;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TextFormatUtil {
    private static int hexPrefixIndex = 0 >>> 14 | 0 << -14;
    private static int hexMask = (-1 >>> 229 | -1 << -229) & ~0;

    private static long templateKeyHigh;

    private static int hexMaskTwo;

    private static long templateKey;

    private static int templateDivisor;
    private static int templateShift;
    private static long templateKeyLow;
    private static int splitIndexOffset;
    private static int escapeMask;
    private static int hexPrefixOffset;
    private static long templateKeyTwo;
    private static int escapeStart;
    private static int escapeEndOffset;
    private static int escapeCloseChar;
    private static int escapeMinLength;
    private static int escapeOffset;
    private static int tierOneBound;
    private static long templateMask;
    private static int templateKey2;
    private static int barMask;
    private static long templateKeyThree;

    private static long splitKeyLow;
    private static long splitKeyHigh;
    private static int formatBase;

    private static long groupKeyLow;

    private static int formatOffset;
    private static int barOffset;
    private static long barKeyFour;
    private static int barWidth;

    private static int formatMaskOne;

    private static long formatKeyLow;
    private static int splitStart;
    private static int spacerIndex;

    private static long splitKeyTwo;

    private static int barFillMask;
    private static long formatKeyHigh;
    private static long cipherKeyLow;
    private static int decodedCacheSize;
    private static int stringCacheKey;
    private static String[] decodedStrings;
    private static String[] encodedStrings;
    private static int capitalizeStart;
    private static int capitalizeIndex;

    private static double ratioScale;
    private static int tierOneLimit;
    private static int tierBaseChar;
    private static int tierTwoBound;
    private static int tierThreeChar;
    private static int tierTwoLimit;
    private static int tierFiveChar;
    private static int tierThreeBound;
    private static int tierThreeLimit;
    private static int tierFourChar;

    private static int barAndMask;
    private static int barShiftMask;
    private static long barKeyHigh;
    private static long barKeyTwo;
    private static int barOrMask;
    private static long endKeyHigh;
    private static int padMask;
    private static int barEndMask;
    private static long suffixKeyHigh;
    private static long suffixMask1;
    private static int spacerMask;
    private static int spacerShift;
    private static long spacerKeyHigh;
    private static int formatCount;

    private static int formatMaskTwo;

    private static long suffixKeyLow;
    private static long suffixKeyTwo;
    private static int indexStart;
    private static int searchStart;
    private static int notFoundIndex;
    private static int joinStart;

    private static long patternKeyLow;
    private static int shiftMask;
    private static int capitalizeMask;
    private static int startIndex;
    private static int emptyIndex;
    private static long initKey;

    private static final DecimalFormat[] formats;
    private static final DecimalFormat numberFormat;

    static {
        patternKeyLow = Long.reverse(7744083043113392865L);
        formatMaskOne = (16777216 >>> 216 | 16777216 << ~216 + 1) & ~0;
        splitKeyTwo = Long.reverse(-38137112982824223L);
        splitKeyHigh = Long.reverse(-7782220156096217088L);
        emptyIndex = Integer.reverse(0);
        formatBase = Integer.reverse(Integer.MIN_VALUE);
        capitalizeStart = 0 >>> 185 | 0 << -185;
        capitalizeIndex = 0 >>> 92 | 0 << -92;
        shiftMask = 67108864 >>> 153 | 67108864 << ~153 + 1;
        capitalizeMask = -1 >>> 8 | -1 << ~8 + 1;
        formatKeyLow = Long.reverse(7744083043113392865L);
        splitStart = Integer.reverse(0);
        spacerIndex = (3 >>> 32 | 3 << ~32 + 1) & ~0;
        groupKeyLow = Long.reverse(-38137112982824223L);
        splitKeyLow = Long.reverse(-7782220156096217088L);
        startIndex = Integer.reverse(0);
        escapeStart = Integer.reverse(-570425344);
        escapeEndOffset = (131072 >>> 145 | 131072 << ~145 + 1) & ~0;
        escapeCloseChar = Integer.reverse(-1107296256);
        escapeMinLength = (32 >>> 36 | 32 << ~36 + 1) & ~0;
        escapeOffset = (1024 >>> 10 | 1024 << ~10 + 1) & ~0;
        tierOneBound = (65536 >>> 110 | 65536 << -110) & ~0;
        templateMask = Long.reverse(7744083043113392865L);
        templateKey2 = (327680 >>> 80 | 327680 << ~80 + 1) & ~0;
        barMask = -1 >>> 131 | -1 << -131;
        templateKeyThree = Long.reverse(7744083043113392865L);
        splitIndexOffset = 6291456 >>> 84 | 6291456 << -84;
        escapeMask = Integer.reverse(-1);
        barKeyTwo = Long.reverse(7744083043113392865L);
        hexPrefixOffset = (56 >>> 131 | 56 << -131) & ~0;
        suffixMask1 = Long.reverse(-38137112982824223L);
        templateKeyHigh = Long.reverse(-7782220156096217088L);
        hexMaskTwo = Integer.reverse(268435456);
        suffixKeyTwo = Long.reverse(-38137112982824223L);
        suffixKeyLow = Long.reverse(-7782220156096217088L);
        indexStart = 0 >>> 135 | 0 << -135;
        searchStart = 0 >>> 114 | 0 << -114;
        notFoundIndex = -1 >>> 159 | -1 << -159;
        joinStart = 0 >>> 160 | 0 << ~160 + 1;
        templateDivisor = 4194304 >>> 86 | 4194304 << -86;
        templateShift = 75497472 >>> 183 | 75497472 << ~183 + 1;
        templateKeyLow = Long.reverse(-38137112982824223L);
        templateKey = Long.reverse(-7782220156096217088L);
        formatOffset = Integer.reverse(Integer.MIN_VALUE);
        barWidth = Integer.reverse(671088640);
        barOffset = Integer.reverse(1342177280);
        barKeyFour = Long.reverse(-38137112982824223L);
        templateKeyTwo = Long.reverse(-7782220156096217088L);
        barAndMask = Integer.reverse(-805306368);
        barFillMask = Integer.reverse(-1);
        barKeyHigh = Long.reverse(7744083043113392865L);
        barShiftMask = Integer.reverse(805306368);
        barOrMask = Integer.reverse(-1);
        endKeyHigh = Long.reverse(7744083043113392865L);
        ratioScale = Double.longBitsToDouble(Long.reverse(39426L));
        tierOneLimit = Integer.reverse(671088640);
        tierBaseChar = (24832 >>> 72 | 24832 << ~72 + 1) & ~0;
        tierTwoBound = Integer.reverse(335544320);
        tierThreeChar = Integer.reverse(1275068416);
        tierTwoLimit = Integer.reverse(1006632960);
        tierFiveChar = Integer.reverse(1811939328);
        tierThreeBound = (81920 >>> 202 | 81920 << -202) & ~0;
        tierThreeLimit = 50688 >>> 73 | 50688 << -73;
        tierFourChar = Integer.reverse(738197504);
        spacerShift = 436207616 >>> 185 | 436207616 << ~185 + 1;
        spacerMask = -1 >>> 37 | -1 << ~37 + 1;
        spacerKeyHigh = Long.reverse(7744083043113392865L);
        padMask = 1835008 >>> 81 | 1835008 << ~81 + 1;
        barEndMask = (-1 >>> 204 | -1 << -204) & ~0;
        suffixKeyHigh = Long.reverse(7744083043113392865L);
        decodedCacheSize = 4096 >>> 200 | 4096 << ~200 + 1;
        stringCacheKey = Integer.reverse(134217728);
        formatCount = (5 >>> 32 | 5 << ~32 + 1) & ~0;
        formatMaskTwo = Integer.reverse(-268435456);
        formatKeyHigh = Long.reverse(-38137112982824223L);
        cipherKeyLow = Long.reverse(-7782220156096217088L);
        decodedStrings = new String[decodedCacheSize];
        encodedStrings = new String[stringCacheKey];
        initStrings();
        formats = createFormats(formatCount);
        numberFormat = new DecimalFormat(decodeCall0(formatMaskTwo, formatKeyHigh ^ cipherKeyLow));
    }

    // Decrypts the string at the given index once and caches it; linked by name from the call site bootstrap.
    private static String a(int i, long j) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        j ^= 0x29L;
        j ^= 0xb887ed6b0270e606L;
        if (decodedStrings[i] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{},
                        java.nio.charset.StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ActionStrings.decode("",
                        (byte) 7, 65));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (j >>> 56);
            for (int index = 1; index < 8; ++index) {
                keyBytes[index] = (byte) (j << index * 8 >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decodedStrings[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[i])), java.nio.charset.StandardCharsets.UTF_8);
        }
        return decodedStrings[i];
    }

    private static DecimalFormat[] createFormats(int maxCount) {
        DecimalFormat[] arr = new DecimalFormat[maxCount];
        for (int i = emptyIndex; i < maxCount; i++) {
            arr[i] = createFormat(i + formatBase);
        }
        return arr;
    }

    public static String formatFixed(double value, int decimals) {
        return (formats.length <= decimals || decimals < formatOffset ? createFormat(decimals) : formats[decimals - formatOffset]).format(value);
    }

    public static String toHexLabel(int value) {
        return decodeCall1(hexPrefixOffset, suffixMask1 ^ templateKeyHigh) + Integer.toHexString(value).toUpperCase(Locale.ENGLISH);
    }

    public static String repeat(String s, int repeat) {
        if (repeat <= 0) {
            return decodeCall2(hexMaskTwo, suffixKeyTwo ^ suffixKeyLow);
        }
        int slen = s.length();
        char[] input = new char[slen * repeat];
        char[] substr = s.toCharArray();
        for (int i = indexStart; i < input.length; ++i) {
            input[i] = substr[i % slen];
        }
        return new String(input);
    }

    public static String progressBar(double value, double max, int width, String fillBar) {
        int fill = (int) ((value * width) / max);
        return decodeCall3(barAndMask & barFillMask, barKeyHigh) + repeat(fillBar, fill) + decodeCall4(barShiftMask & barOrMask, endKeyHigh) + repeat(fillBar, width - fill);
    }

    public static String progressBarDefault(double value, double max) {
        return progressBar(value, max, barWidth, decodeCall5(barOffset, barKeyFour ^ templateKeyTwo));
    }

    public static String formatDecimal(double value) {
        return numberFormat.format(value);
    }

    private static void initStrings() {
        initKey = -8693521820160024833L;
        long key = initKey;
        key ^= 0xb887ed6b0270e606L;
        try {
            Cipher cipher = Cipher.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int index = 1; index < 8; ++index) {
                keyBytes[index] = (byte) (key << index * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            for (int index = 0, count = 1; index < count; ++index) {
                switch (index) {
                    default:
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoderEHelper.restore("",
                                (byte) 103, 70);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoderHelper.decode("",
                                (byte) 103, 65);
                        break;
                    case 1:
                        encodedStrings[0] = Base64Util.unscramble("",
                                (byte) 103, 68);
                        encodedStrings[1] = HelpStrings.unpack("",
                                (byte) 103, 69);
                        encodedStrings[2] = ErrorStrings.unpack("",
                                (byte) 103, 69);
                        encodedStrings[3] = StringDecoderEHelper.restore("",
                                (byte) 103, 70);
                        encodedStrings[4] = SoundStrings.decrypt("",
                                (byte) 103, 66);
                        encodedStrings[5] = DescriptorDecoder2.unmask("",
                                (byte) 103, 67);
                        encodedStrings[6] = NoticeStrings.unscramble("",
                                (byte) 103, 68);
                        encodedStrings[7] = StringDecoderEHelper.unpack("",
                                (byte) 103, 69);
                        encodedStrings[8] = StringDecoderHelper.unscramble("",
                                (byte) 103, 68);
                        encodedStrings[9] = ServerStrings.decrypt("",
                                (byte) 103, 66);
                        encodedStrings[10] = ExceptionMessages2.unpack("",
                                (byte) 103, 69);
                        encodedStrings[11] = StringDecoderHelper.unscramble("",
                                (byte) 103, 68);
                        encodedStrings[12] = ChatStringsHelper.decrypt("",
                                (byte) 103, 66);
                        encodedStrings[13] = ActionStrings.decode("",
                                (byte) 103, 65);
                        encodedStrings[14] = HelpStrings.unpack("",
                                (byte) 103, 69);
                        encodedStrings[15] = Base64Util.restore("",
                                (byte) 103, 70);
                        break;
                    case 0:
                        encodedStrings[0] = PermissionStrings.unmask("",
                                (byte) 103, 67);
                        encodedStrings[1] = StringDecoderEHelper.unmask("",
                                (byte) 103, 67);
                        encodedStrings[2] = CommandStrings.unpack("",
                                (byte) 103, 69);
                        encodedStrings[3] = ExceptionMessages.restore("",
                                (byte) 103, 70);
                        encodedStrings[4] = PermissionStrings.decrypt("",
                                (byte) 103, 66);
                        encodedStrings[5] = HelpStrings.unpack("",
                                (byte) 103, 69);
                        encodedStrings[6] = Base64Util.unmask("",
                                (byte) 103, 67);
                        encodedStrings[7] = ServerStrings.decrypt("",
                                (byte) 103, 66);
                        encodedStrings[8] = DescriptorDecoder.unscramble("",
                                (byte) 103, 68);
                        encodedStrings[9] = DescriptorDecoder2.decrypt("",
                                (byte) 103, 66);
                        encodedStrings[10] = ActionStrings.unscramble("",
                                (byte) 103, 68);
                        encodedStrings[11] = MessageDecoderHelper.decrypt("",
                                (byte) 103, 66);
                        encodedStrings[12] = ErrorStrings.restore("",
                                (byte) 103, 70);
                        encodedStrings[13] = DescriptorDecoder.restore("",
                                (byte) 103, 70);
                        encodedStrings[14] = ServerStrings.unmask("",
                                (byte) 103, 67);
                        encodedStrings[15] = ErrorStrings.decode("",
                                (byte) 103, 65);
                        break;
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        int index = joinStart;
        while (true) {
            if (index < parts.length) {
                builder.append(parts[index]);
                if (index != parts.length - templateDivisor) {
                    builder.append(decodeCall6(templateShift, templateKeyLow ^ templateKey));
                }
                ++index;
                continue;
            }
            return builder.toString();
        }
    }

    private static DecimalFormat createFormat(int decimals) {
        return new DecimalFormat(decodeCall7(hexPrefixIndex & hexMask, patternKeyLow) + repeat(decodeCall8(formatMaskOne, splitKeyTwo ^ splitKeyHigh), decimals), DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    }

    public static String formatLong(long value) {
        return numberFormat.format(value);
    }

    // Replaces indexed placeholders in the template with the matching arguments.
    public static String formatTemplate(String template, Object... args) {
        if (args == null || args.length <= 0) {
            return template;
        }
        int len = template.length();
        StringBuilder result = new StringBuilder(len);

        scan:
        for (int i = startIndex; i < len; i++) {
            char c = template.charAt(i);
            literal:
            {
                if (c == escapeStart) {
                    for (int j = i + escapeEndOffset; j < len; ++j) {
                        char end = template.charAt(j);
                        if (end == escapeCloseChar) {
                            if (j - i >= escapeMinLength) {
                                String indexStr = template.substring(i + escapeOffset, j);
                                Integer index = DigitCharChecker.parseInteger(indexStr);
                                if (index == null) {
                                    throw new IllegalArgumentException(decodeCall9(tierOneBound, templateMask) + indexStr + decodeCall10(templateKey2 & barMask, templateKeyThree) + template + decodeCall11(splitIndexOffset & escapeMask, barKeyTwo) + i);
                                }

                                if (index < args.length) {
                                    result.append(args[index]);
                                    i += j - i;
                                    continue scan;
                                }
                            }
                            break literal;
                        }

                        if (!DigitCharChecker.isAllowedChar(end)) {
                            break literal;
                        }
                    }

                    // Unterminated placeholder: copy the rest as it is.
                    result.append(template.substring(i));
                    break;
                }
            }

            result.append(c);
        }
        return result.toString();
    }

    public static String toTitleCase(String text) {
        if (text.isEmpty()) {
            return text;
        } else {
            String[] words = text.split(decodeCall12(shiftMask & capitalizeMask, formatKeyLow));
            if (words.length == 0) {
                return text;
            }

            for (int i = splitStart; i < words.length; ++i) {
                words[i] = capitalizeWord(words[i]);
            }

            return String.join(decodeCall13(spacerIndex, groupKeyLow ^ splitKeyLow), words);
        }
    }

    public static String capitalizeWord(String word) {
        if (word.isEmpty()) {
            return word;
        } else {
            char[] chars = word.toCharArray();
            chars[capitalizeStart] = Character.toUpperCase(chars[capitalizeIndex]);
            return new String(chars);
        }
    }

    public static String coloredBar(double value, double max, int width, String fillBar) {
        int ratio = (int) ((value * ratioScale) / max);
        int charCode;
        if (ratio <= tierOneLimit) {
            charCode = tierBaseChar;
        } else if (ratio <= tierTwoBound) {
            charCode = tierThreeChar;
        } else if (ratio <= tierTwoLimit) {
            charCode = tierFiveChar;
        } else if (ratio <= tierThreeBound) {
            charCode = tierThreeLimit;
        } else {
            charCode = tierFourChar;
        }

        int fill = (int) ((value * width) / max);
        return decodeCall14(spacerShift & spacerMask, spacerKeyHigh) + (char) charCode + repeat(fillBar, fill) + decodeCall15(padMask & barEndMask, suffixKeyHigh) + repeat(fillBar, width - fill);
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(TextFormatUtil.class, new String(new byte[]{97}, java.nio.charset.StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringCipherHelper.unpack("", (byte) 14, 69), TextFormatUtil.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(LinkageStrings.restore("", (byte) 14, 70) + name + ActionStrings.unpack("", (byte) 14, 69) + type.toString(), e);
        }
    }

    public static String replaceIgnoreCase(String original, String targetOriginal, String replacementOriginal) {
        String output = original;
        String target = original.toLowerCase();
        String targetToSearch = targetOriginal.toLowerCase();
        if (targetToSearch.isEmpty()) return original;
        int indexOfTarget = searchStart;
        // Replacements shift later positions in the builder relative to the searched text.
        int shift = 0;
        StringBuilder outputBuilder = new StringBuilder(output);
        for (; (indexOfTarget = target.indexOf(targetToSearch, indexOfTarget)) != notFoundIndex; indexOfTarget += targetToSearch.length()) {
            outputBuilder.replace(indexOfTarget + shift, indexOfTarget + shift + targetToSearch.length(), replacementOriginal);
            shift += replacementOriginal.length() - targetToSearch.length();
            output = outputBuilder.toString();
        }
        return output;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable _t) throws T {
        throw (T) _t;
    }

    private static String decodeCall0(int value, long seed) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.callsite(bootstrapMH(), MethodHandles.lookup(), "", decodeCallType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapMH() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(TextFormatUtil.class, "", bootstrapCallType()), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapCallType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType decodeCallType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    private static String decodeCall1(int value, long seed) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.callsite(bootstrapMH(), MethodHandles.lookup(), "", decodeCallType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decodeCall2(int value, long seed) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.callsite(bootstrapMH(), MethodHandles.lookup(), "", decodeCallType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decodeCall3(int value, long seed) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.callsite(bootstrapMH(), MethodHandles.lookup(), "", decodeCallType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decodeCall4(int value, long seed) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.callsite(bootstrapMH(), MethodHandles.lookup(), "", decodeCallType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decodeCall5(int value, long seed) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.callsite(bootstrapMH(), MethodHandles.lookup(), "", decodeCallType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decodeCall6(int value, long seed) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.callsite(bootstrapMH(), MethodHandles.lookup(), "", decodeCallType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decodeCall7(int value, long seed) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.callsite(bootstrapMH(), MethodHandles.lookup(), "", decodeCallType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decodeCall8(int value, long seed) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.callsite(bootstrapMH(), MethodHandles.lookup(), "", decodeCallType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decodeCall9(int value, long seed) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.callsite(bootstrapMH(), MethodHandles.lookup(), "", decodeCallType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decodeCall10(int value, long seed) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.callsite(bootstrapMH(), MethodHandles.lookup(), "", decodeCallType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decodeCall11(int value, long seed) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.callsite(bootstrapMH(), MethodHandles.lookup(), "", decodeCallType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decodeCall12(int value, long seed) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.callsite(bootstrapMH(), MethodHandles.lookup(), "", decodeCallType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decodeCall13(int value, long seed) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.callsite(bootstrapMH(), MethodHandles.lookup(), "", decodeCallType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decodeCall14(int value, long seed) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.callsite(bootstrapMH(), MethodHandles.lookup(), "", decodeCallType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String decodeCall15(int value, long seed) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.callsite(bootstrapMH(), MethodHandles.lookup(), "", decodeCallType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    // Lazily links call sites and method handles, keeping the first result (or linkage error) per cell.
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(17);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object callsite(MethodHandle bootstrap, Object... params) {
            try {
                Object result = bootstrap.invokeWithArguments(params);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(params[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error t) {
                throw t;
            } catch (Throwable th) {
                throw new BootstrapMethodError(th);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... params) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) params[2]).invoke(bootstrap.invokeWithArguments(params));
            } catch (Error t) {
                throw t;
            } catch (Throwable th) {
                throw new BootstrapMethodError(th);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
