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
import java.util.Base64;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatColorFormatter {
    public static final String prefixMarker;
    public static final String suffixMarker;
    public static final char colorChar;
    public static final char hexChar;
    public static final char altColorChar;
    private static final Pattern tagPatternUpper;
    private static final Pattern tagPatternLower;
    private static final Pattern tagPatternAlt;
    private static final Pattern tagPatternBold;
    // Base64 encoded, encrypted table entries
    private static String[] encodedTable;
    // Decrypted table entries, filled lazily
    private static String[] decodedCache;
    private static long cipherKeyBits;

    private static int decodeDefaultFlag;
    private static int stripTagsFlag = Integer.reverse(0);
    private static int tagReplacementIndex;
    private static long tagReplacementKey;
    private static int lowerTagReplacementIndex = (0 >>> 162 | 0 << -162) & ~0;
    private static long lowerTagReplacementKey;
    private static long lowerTagReplacementKeyMask;

    private static int symbolsAFrom;
    private static int symbolsATo;
    private static int symbolsAUppercase;
    private static int symbolsAStrict;
    private static int symbolsBFrom;
    private static int symbolsBTo;
    private static int symbolsBUppercase;
    private static int symbolsBStrict;
    private static int symbolsCFrom;
    private static int symbolsCTo;
    private static int symbolsCUppercase;
    private static int symbolsCStrict;
    private static int symbolsDFrom;
    private static int symbolsDTo;
    private static int symbolsDUppercase;
    private static int symbolsDStrict;

    private static int lengthHint;
    private static int groupIndex;
    private static int entityPrefixIndex;
    private static int entityPrefixMask;
    private static long entityPrefixKey;
    private static int firstDigit;
    private static int firstSeparator;
    private static int secondDigit;
    private static int secondSeparator;
    private static int thirdDigit;
    private static int thirdSeparator;
    private static int fourthDigit;
    private static int fourthSeparator;
    private static int fifthDigit;
    private static int fifthSeparator;
    private static int sixthDigit;

    private static int codeScanStart;
    private static int codeScanEndOffset;
    private static int nextCharOffset;
    private static int hexMarker;
    private static int hexCodeLength;
    private static int hexDigitsStart;
    private static int hexDigitsEnd;
    private static int hexDigitsIndex;
    private static int hexDigitsMask;
    private static long hexDigitsKey;
    private static int hexDigitNotFound;
    private static int codeCharsIndex;
    private static long codeCharsKey;
    private static long codeCharsKeyMask;
    private static int codeCharNotFound;

    private static int capitalizeStart;
    private static int codeMinLength;
    private static int codeCharOffset;
    private static int codeHexMarker;
    private static int skipCodesIndex;
    private static long skipCodesKey;
    private static int skipCodeNotFound;
    private static int capitalizeOffset;
    private static int hexCodeSpan;
    private static int hexLengthMargin;
    private static int hexScanStart;
    private static int hexScanIndex;
    private static long hexScanKey;
    private static long hexScanKeyMask;
    private static int hexScanNotFound;

    private static int decodedCacheSize;
    private static int encodedTableSize;
    private static int colorCharCode;
    private static int hexCharCode;
    private static int altColorCharCode;
    private static int prefixMarkerIndex;
    private static long prefixMarkerKey;
    private static int suffixMarkerIndex;
    private static int suffixMarkerMask;
    private static long suffixMarkerKey;
    private static int boldPatternIndex;
    private static long boldPatternKey;
    private static long boldPatternKeyMask;
    private static int lowerPatternIndex;
    private static long lowerPatternKey;
    private static long lowerPatternKeyMask;
    private static int altPatternIndex;
    private static long altPatternKey;
    private static long altPatternKeyMask;
    private static int upperPatternIndex;
    private static long upperPatternKey;
    private static long upperPatternKeyMask;

    static {
        lowerTagReplacementKey = Long.reverse(3915543611289799922L);
        lowerTagReplacementKeyMask = Long.reverse(-6341068275337658368L);
        decodeDefaultFlag = Integer.reverse(0);
        tagReplacementIndex = (128 >>> 135 | 128 << ~135 + 1) & ~0;
        tagReplacementKey = Long.reverse(-7037210682475246350L);
        symbolsBFrom = Integer.reverse(-452984832);
        symbolsBTo = Integer.reverse(1677721600);
        symbolsBUppercase = 536870912 >>> 221 | 536870912 << ~221 + 1;
        symbolsBStrict = (4096 >>> 12 | 4096 << -12) & ~0;
        symbolsCFrom = (-1744830464 >>> 250 | -1744830464 << ~250 + 1) & ~0;
        symbolsCTo = Integer.reverse(-452984832);
        symbolsCUppercase = Integer.reverse(Integer.MIN_VALUE);
        symbolsCStrict = (32 >>> 229 | 32 << ~229 + 1) & ~0;
        symbolsAFrom = (155648 >>> 140 | 155648 << -140) & ~0;
        symbolsATo = (1308622849 >>> 89 | 1308622849 << -89) & ~0;
        symbolsAUppercase = Integer.reverse(Integer.MIN_VALUE);
        symbolsAStrict = Integer.reverse(0);
        symbolsDFrom = (19922944 >>> 51 | 19922944 << ~51 + 1) & ~0;
        symbolsDTo = 939524101 >>> 187 | 939524101 << ~187 + 1;
        symbolsDUppercase = (0 >>> 216 | 0 << ~216 + 1) & ~0;
        symbolsDStrict = (1073741824 >>> 126 | 1073741824 << ~126 + 1) & ~0;
        lengthHint = Integer.reverse(67108864);
        groupIndex = (262144 >>> 210 | 262144 << ~210 + 1) & ~0;
        entityPrefixIndex = Integer.reverse(1073741824);
        entityPrefixMask = -1 >>> 163 | -1 << -163;
        entityPrefixKey = Long.reverse(-7037210682475246350L);
        firstDigit = (0 >>> 253 | 0 << -253) & ~0;
        firstSeparator = -1677721598 >>> 58 | -1677721598 << -58;
        secondDigit = 32 >>> 165 | 32 << ~165 + 1;
        secondSeparator = Integer.reverse(-452984832);
        thirdDigit = (512 >>> 104 | 512 << -104) & ~0;
        thirdSeparator = Integer.reverse(-452984832);
        fourthDigit = (3145728 >>> 84 | 3145728 << ~84 + 1) & ~0;
        fourthSeparator = Integer.reverse(-452984832);
        fifthDigit = (1 >>> 126 | 1 << ~126 + 1) & ~0;
        fifthSeparator = Integer.reverse(-452984832);
        sixthDigit = Integer.reverse(-1610612736);
        codeScanStart = (0 >>> 36 | 0 << -36) & ~0;
        codeScanEndOffset = 33554432 >>> 121 | 33554432 << -121;
        nextCharOffset = (1073741824 >>> 94 | 1073741824 << ~94 + 1) & ~0;
        hexMarker = (280 >>> 3 | 280 << ~3 + 1) & ~0;
        hexCodeLength = Integer.reverse(-536870912);
        hexDigitsStart = Integer.reverse(1073741824);
        hexDigitsEnd = Integer.reverse(-536870912);
        hexDigitsIndex = Integer.reverse(-1073741824);
        hexDigitsMask = Integer.reverse(-1);
        hexDigitsKey = Long.reverse(-7037210682475246350L);
        hexDigitNotFound = -1 >>> 52 | -1 << -52;
        codeCharsIndex = Integer.reverse(536870912);
        codeCharsKey = Long.reverse(3915543611289799922L);
        codeCharsKeyMask = Long.reverse(-6341068275337658368L);
        codeCharNotFound = Integer.reverse(-1);
        capitalizeStart = Integer.reverse(0);
        codeMinLength = Integer.reverse(1073741824);
        codeCharOffset = Integer.reverse(Integer.MIN_VALUE);
        codeHexMarker = Integer.reverse(-1006632960);
        skipCodesIndex = Integer.reverse(-1610612736);
        skipCodesKey = Long.reverse(-7037210682475246350L);
        skipCodeNotFound = Integer.reverse(-1);
        capitalizeOffset = (512 >>> 201 | 512 << -201) & ~0;
        hexCodeSpan = (29360128 >>> 246 | 29360128 << ~246 + 1) & ~0;
        hexLengthMargin = 2 >>> 33 | 2 << -33;
        hexScanStart = 128 >>> 167 | 128 << ~167 + 1;
        hexScanIndex = (48 >>> 99 | 48 << ~99 + 1) & ~0;
        hexScanKey = Long.reverse(3915543611289799922L);
        hexScanKeyMask = Long.reverse(-6341068275337658368L);
        hexScanNotFound = Integer.reverse(-1);
        decodedCacheSize = (-805306368 >>> 220 | -805306368 << ~220 + 1) & ~0;
        encodedTableSize = 54525952 >>> 22 | 54525952 << -22;
        colorCharCode = Integer.reverse(-452984832);
        hexCharCode = (146800640 >>> 54 | 146800640 << -54) & ~0;
        altColorCharCode = Integer.reverse(1677721600);
        prefixMarkerIndex = -1073741823 >>> 158 | -1073741823 << ~158 + 1;
        prefixMarkerKey = Long.reverse(-7037210682475246350L);
        suffixMarkerIndex = (1 >>> 93 | 1 << -93) & ~0;
        suffixMarkerMask = Integer.reverse(-1);
        suffixMarkerKey = Long.reverse(-7037210682475246350L);
        boldPatternIndex = Integer.reverse(-1879048192);
        boldPatternKey = Long.reverse(3915543611289799922L);
        boldPatternKeyMask = Long.reverse(-6341068275337658368L);
        lowerPatternIndex = Integer.reverse(1342177280);
        lowerPatternKey = Long.reverse(3915543611289799922L);
        lowerPatternKeyMask = Long.reverse(-6341068275337658368L);
        altPatternIndex = (180224 >>> 14 | 180224 << ~14 + 1) & ~0;
        altPatternKey = Long.reverse(3915543611289799922L);
        altPatternKeyMask = Long.reverse(-6341068275337658368L);
        upperPatternIndex = Integer.reverse(805306368);
        upperPatternKey = Long.reverse(3915543611289799922L);
        upperPatternKeyMask = Long.reverse(-6341068275337658368L);
        decodedCache = new String[decodedCacheSize];
        encodedTable = new String[encodedTableSize];
        loadEncodedTable();
        colorChar = (char) colorCharCode;
        hexChar = (char) hexCharCode;
        altColorChar = (char) altColorCharCode;
        prefixMarker = resolvePrefixMarker(prefixMarkerIndex, prefixMarkerKey);
        suffixMarker = resolveSuffixMarker(suffixMarkerIndex & suffixMarkerMask, suffixMarkerKey);
        tagPatternBold = Pattern.compile(resolveBoldPattern(boldPatternIndex, boldPatternKey ^ boldPatternKeyMask));
        tagPatternLower = Pattern.compile(resolveLowerPattern(lowerPatternIndex, lowerPatternKey ^ lowerPatternKeyMask));
        tagPatternAlt = Pattern.compile(resolveAltPattern(altPatternIndex, altPatternKey ^ altPatternKeyMask));
        tagPatternUpper = Pattern.compile(resolveUpperPattern(upperPatternIndex, upperPatternKey ^ upperPatternKeyMask));
    }

    public static String decodeDefault(String text) {
        return replaceTags(text, decodeDefaultFlag != 0);
    }

    public static String stripColorCodes(String text) {
        return decodeDefault(stripTags(text));
    }

    private static String replaceCodes(String input, char from, char to, boolean uppercase, boolean strict) {
        if (input == null || input.isEmpty()) {
            return input;
        }
        char[] chars = input.toCharArray();
        outer:
        for (int i = codeScanStart; i < chars.length - codeScanEndOffset; i++) {
            if (chars[i] == from) {
                char next = chars[i + nextCharOffset];
                if (strict && next == hexMarker && chars.length > i + hexCodeLength) {
                    for (int j = i + hexDigitsStart; j <= i + hexDigitsEnd; j++) {
                        char c = chars[j];
                        if (resolveHexCodeChars(hexDigitsIndex & hexDigitsMask, hexDigitsKey).indexOf(c) == hexDigitNotFound) {
                            continue outer;
                        }
                    }
                    chars[i] = to;
                    i += 7;
                } else if (uppercase && resolveCodeChars(codeCharsIndex, codeCharsKey ^ codeCharsKeyMask).indexOf(next) > codeCharNotFound) {
                    chars[i] = to;
                    chars[i + 1] = Character.toLowerCase(chars[i + 1]);
                    i++;
                }
            }
        }
        return new String(chars);
    }

    private static void loadEncodedTable() {
        try {
            cipherKeyBits = 5706446256297175660L;
            long keyBits = cipherKeyBits ^ 0x7086908a318db835L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (keyBits >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (keyBits << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        encodedTable[0] = StringDecoderA.reveal("", (byte) 33, 70);
                        encodedTable[1] = StringDecoderB2.unscramble("", (byte) 33, 69);
                        encodedTable[2] = ErrorMessageDecoder.decode("", (byte) 33, 65);
                        encodedTable[3] = StringDecoderD2.unpack("", (byte) 33, 66);
                        encodedTable[4] = StringDecoderB2.reveal("", (byte) 33, 70);
                        encodedTable[5] = StringDecoderI.decode("", (byte) 33, 65);
                        encodedTable[6] = MessageTextDecoder.unpack("", (byte) 33, 66);
                        encodedTable[7] = MessageTextDecoder.unmask("", (byte) 33, 68);
                        encodedTable[8] = StringDecoderC2.reveal("", (byte) 33, 70);
                        encodedTable[9] = StringDecoder14.unmask("", (byte) 33, 68);
                        encodedTable[10] = ErrorMessageDecoder.reveal("", (byte) 33, 70);
                        encodedTable[11] = StringDecoder3Helper.unpack("", (byte) 33, 66);
                        encodedTable[12] = StringDecoderD2.unmask("", (byte) 33, 68);
                        break;
                    case 1:
                        encodedTable[0] = ConstantDecoder.unmask("", (byte) 33, 68);
                        encodedTable[1] = ErrorTextDecoder.unscramble("", (byte) 33, 69);
                        encodedTable[2] = StringDecoderD2.reveal("", (byte) 33, 70);
                        encodedTable[3] = LiteralDecoder.unmask("", (byte) 33, 68);
                        encodedTable[4] = StringDecoderA.reveal("", (byte) 33, 70);
                        encodedTable[5] = ConstantDecoder.unscramble("", (byte) 33, 69);
                        encodedTable[6] = StringDecoderD2.unmask("", (byte) 33, 68);
                        encodedTable[7] = SymbolDecoder.unmask("", (byte) 33, 68);
                        encodedTable[8] = TableDecoder.reveal("", (byte) 33, 70);
                        encodedTable[9] = ResourceDecoder.unwrap("", (byte) 33, 67);
                        encodedTable[10] = EntryDecoder.unwrap("", (byte) 33, 67);
                        encodedTable[11] = StringDecoderA.decode("", (byte) 33, 65);
                        encodedTable[12] = ErrorTextDecoder.unmask("", (byte) 33, 68);
                        break;
                    case 2:
                        encodedTable[0] = ResourceDecoder.unscramble("", (byte) 33, 69);
                        break;
                    case 4:
                        encodedTable[0] = FallbackDecoder.decode("", (byte) 33, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static String replaceSymbolsA(String text) {
        return replaceCodes(text, (char) symbolsAFrom, (char) symbolsATo, symbolsAUppercase != 0, symbolsAStrict != 0);
    }

    // Bootstrap for the string call sites, linking them to a(int, long)
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatColorFormatter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoderD2.unscramble("", (byte) 111, 69),
                            ChatColorFormatter.class.getClassLoader())).asType(type));
        } catch (Exception exception) {
            throw new RuntimeException(ErrorTextDecoder.unpack("", (byte) 111, 66) + name
                    + StringDecoderC2.reveal("", (byte) 111, 70)
                    + type.toString(), exception);
        }
    }

    // Decrypts the table entry at the given index once and caches it
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long keyBits = key ^ 0x15L ^ 0x7086908a318db835L;
        if (decodedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(CipherErrorDecoder.unscramble("", (byte) 45, 69));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (keyBits >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (keyBits << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedTable[index])),
                    StandardCharsets.UTF_8);
        }
        return decodedCache[index];
    }

    public static String replaceTags(String input, boolean strict) {
        if (input == null || input.isEmpty()) return input;
        Pattern pattern = strict ? tagPatternUpper : tagPatternAlt;
        return pattern.matcher(input).replaceAll(resolveTagReplacement(tagReplacementIndex, tagReplacementKey));
    }

    public static String replaceTagsLower(String input, boolean strict) {
        if (input == null || input.isEmpty()) return input;
        Pattern pattern = strict ? tagPatternLower : tagPatternBold;
        return pattern.matcher(input).replaceAll(resolveLowerTagReplacement(lowerTagReplacementIndex,
                lowerTagReplacementKey ^ lowerTagReplacementKeyMask));
    }

    public static String stripTags(String input) {
        return replaceTagsLower(input, stripTagsFlag != 0);
    }

    public static String replaceSymbolsB(String text) {
        return replaceCodes(text, (char) symbolsBFrom, (char) symbolsBTo, symbolsBUppercase != 0, symbolsBStrict != 0);
    }

    public static String normalizeTags(String input, boolean strict) {
        String output = replaceTagsLower(input, strict);
        output = replaceTags(output, strict);
        return output;
    }

    public static String lowerTagsToEntities(String text, boolean uppercase) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        Pattern pattern = uppercase ? tagPatternUpper : tagPatternAlt;
        Matcher matcher = pattern.matcher(text);
        StringBuffer sb = new StringBuffer(text.length() + lengthHint);
        while (matcher.find()) {
            String code = matcher.group(groupIndex).toLowerCase(Locale.ROOT);
            matcher.appendReplacement(sb, resolveEntityPrefix(entityPrefixIndex & entityPrefixMask, entityPrefixKey)
                    + code.charAt(firstDigit) + (char) firstSeparator + code.charAt(secondDigit)
                    + (char) secondSeparator + code.charAt(thirdDigit) + (char) thirdSeparator
                    + code.charAt(fourthDigit) + (char) fourthSeparator + code.charAt(fifthDigit)
                    + (char) fifthSeparator + code.charAt(sixthDigit));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public static String replaceSymbolsC(String input) {
        return replaceCodes(input, (char) symbolsCFrom, (char) symbolsCTo, symbolsCUppercase != 0, symbolsCStrict != 0);
    }

    public static String replaceSymbolsD(String input) {
        return replaceCodes(input, (char) symbolsDFrom, (char) symbolsDTo, symbolsDUppercase != 0, symbolsDStrict != 0);
    }

    public static String capitalizeFirst(String input) {
        if (input == null || input.isEmpty()) return input;
        char[] chars = input.toCharArray();
        outer:
        for (int i = capitalizeStart; i < chars.length; i++) {
            switch (chars[i]) {
                case ' ':
                    break;
                case '#': {
                    int end = i + hexCodeSpan;
                    if (chars.length < end) {
                        break;
                    }
                    for (int j = i + hexScanStart; j < end; j++) {
                        char c = chars[j];
                        if (resolveHexScanChars(hexScanIndex, hexScanKey ^ hexScanKeyMask).indexOf(c) == hexScanNotFound) {
                            chars[j] = Character.toUpperCase(chars[j]);
                            break outer;
                        }
                    }
                    i += 6;
                    break;
                }
                case '&':
                case '§': {
                    if (chars.length < i + codeMinLength) {
                        break;
                    }
                    char code = chars[i + codeCharOffset];
                    if (code == codeHexMarker) {
                        break;
                    }
                    if (resolveSkipCodeChars(skipCodesIndex, skipCodesKey).indexOf(code) > skipCodeNotFound) {
                        i++;
                        break;
                    }
                    chars[i + capitalizeOffset] = Character.toUpperCase(code);
                    break outer;
                }
                default:
                    chars[i] = Character.toUpperCase(chars[i]);
                    break outer;
            }
        }
        return new String(chars);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String resolvePrefixMarker(int index, long key) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.createSite(linkedHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle linkedHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ChatColorFormatter.class, "", handleType()), null);
            } catch (ReflectiveOperationException exception) {
                linkage = Linkage.keep(1, null, Linkage.failure(exception));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType handleType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class,
                MethodType.class);
    }

    private static MethodType callSiteType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    private static String resolveSuffixMarker(int index, long key) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.createSite(linkedHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveBoldPattern(int index, long key) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.createSite(linkedHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveLowerPattern(int index, long key) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.createSite(linkedHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveAltPattern(int index, long key) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.createSite(linkedHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveUpperPattern(int index, long key) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.createSite(linkedHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveHexCodeChars(int index, long key) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.createSite(linkedHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveCodeChars(int index, long key) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.createSite(linkedHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveTagReplacement(int index, long key) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.createSite(linkedHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveLowerTagReplacement(int index, long key) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.createSite(linkedHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveEntityPrefix(int index, long key) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.createSite(linkedHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveHexScanChars(int index, long key) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.createSite(linkedHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveSkipCodeChars(int index, long key) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.createSite(linkedHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return cells.get(slot);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object createSite(MethodHandle handle, Object... arguments) {
            try {
                Object callSite = handle.invokeWithArguments(arguments);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) callSite).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object createConstant(MethodHandle handle, Object... arguments) {
            try {
                if (handle.type().parameterCount() < 2
                        || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(handle.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable)
                throws T {
            throw (T) throwable;
        }
    }
}
