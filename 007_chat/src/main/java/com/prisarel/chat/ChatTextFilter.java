/*
 * Provides static helpers that change inline formatting in chat text. They strip regex matches,
 * replace a marker char before a recognized follower with another char, capitalize the first
 * visible letter, and rewrite hex-style color matches into a spaced-out form. The four regexes,
 * the replacement strings and the char sets the loops test against are all held as Base64
 * ciphertext. The static initializer loads that ciphertext, then decodes each string through a
 * method-handle call site linked on first use and kept in Linkage's cells. Because of this, the
 * initializer must fill the string arrays before any site is called, and a failure during decoding
 * makes the class fail to initialize.
 */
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

/**
 * All members are static and the class holds no instance state. Every public method returns its
 * input unchanged when it is null or empty.
 */
public class ChatTextFilter {
    private static int translateStart;
    private static int codesToSectionHexFlag;
    private static int toAmpersandTo;
    private static int cacheSize;
    private static int capitalizeHexIndex;
    private static int hexToSectionHexFlag;
    private static int codesToSectionCodeFlag;
    private static int hexPatternIndex;
    private static int hexToSectionCodeFlag;
    private static int hexPrefixMask;
    private static long altCodePatternKeyB;
    private static int colorCodesIndex;
    private static int hexSeparator4;
    private static long hexReplacementKeyB;
    private static int hexBlockStart;
    private static int toAmpersandCodeFlag;
    private static int hexDigitsFrom;
    /**
     * Decoded once during class initialization from slot primaryTextIndex, so an exception in
     * decoding stops the class from loading.
     */
    public static final String PRIMARY_TEXT;
    private static int ampersandCharCode;
    private static int capitalizeHexMarker;
    private static int colorCodesMask;
    private static int toSectionTo;
    private static int hexDigitIndex3;
    /**
     * Rotating 0 by any distance gives 0, so this flag is false and stripDefaultColorCodes picks
     * CODE_PATTERN.
     */
    private static int defaultCodeStripFlag = (0 >>> 46 | 0 << ~46 + 1) & ~0;
    private static int hexDigitIndex2;
    private static long hexDigitsKeyB;
    private static int hexPrefixIndex;
    private static int hexReplacementIndex;
    private static int toAmpersandHexFlag;
    private static long hexPatternKeyB;
    private static int hexBlockLength;
    /**
     * Cache of decoded strings, indexed in the same way as encryptedStrings. A null slot means
     * that slot has not been decoded yet, or its last decoding attempt threw.
     */
    private static String[] decryptedStrings;
    private static final Pattern ALT_HEX_PATTERN;
    private static int defaultHexStripFlag;
    private static long codePatternKeyB;
    private static long hexDigitsKeyA;
    private static int colorCodeMissing;
    private static int encryptedSize;
    private static long codeReplacementKeyB;
    /**
     * Base64 ciphertext per slot, written by loadEncryptedStrings and read by a(index, key) for
     * the same index.
     */
    private static String[] encryptedStrings;
    private static int hexToSectionTo;
    private static final Pattern ALT_CODE_PATTERN;
    private static int codesToSectionTo;
    public static final char AMPERSAND_CHAR;
    private static long hexReplacementKeyA;
    private static int formatCodeMissing;
    private static int hexSeparator5;
    private static int capitalizeHexMissing;
    private static int hexSeparator2;
    private static int hexDigitIndex5;
    private static int hexCharCode;
    private static long altHexPatternKey;
    private static int codeCharIndex;
    private static long secondaryTextKeyB;
    private static long altCodePatternKeyA;
    private static int capitalizeStart;
    private static int codePatternIndex;
    private static int codeLength;
    private static int capitalizeHexMask;
    private static int sectionCharCode;
    private static long hexPatternKeyA;
    private static int nextCharOffset;
    private static long hexPrefixKey;
    private static int toAmpersandFrom;
    private static long stringKeySeed;
    private static final Pattern HEX_PATTERN;
    private static int altCodePatternIndex;
    private static int altHexPatternMask;
    private static int toSectionCodeFlag;
    private static long codePatternKeyA;
    private static int hexSeparator1;
    public static final char HEX_CHAR;
    private static long codeReplacementKeyA;
    private static int toSectionFrom;
    private static int hexBlockMargin;
    private static int hexDigitsTo;
    private static int hexGroupIndex;
    private static long colorCodesKey;
    public static final char SECTION_CHAR;
    private static int codeCharOffset;
    private static int hexDigitIndex1;
    private static long capitalizeHexKey;
    private static int translateEndMargin;
    private static int toSectionHexFlag;
    private static final Pattern CODE_PATTERN;
    private static int hexDigitIndex4;
    private static long primaryTextKey;
    private static int formatCodesIndex;
    private static int codesToSectionFrom;
    private static long secondaryTextKeyA;
    private static int hexDigitMissing;
    private static int hexToSectionFrom;
    private static int hexMarker;
    private static int hexSeparator3;
    public static final String SECONDARY_TEXT;
    private static int hexBufferPadding;
    /**
     * Integer.reverse(0) is 0, so the replacement string used by stripColorCodes comes from slot
     * 0.
     */
    private static int codeReplacementIndex = Integer.reverse(0);
    private static int hexDigitsIndex;
    private static int hexDigitIndex0;
    private static int primaryTextIndex;
    private static int hexCodeLength;
    private static long formatCodesKey;
    private static int altHexPatternIndex;
    private static int secondaryTextIndex;

    static {
        // Most values here are 32-bit rotations written as (x >>> n | x << -n) or (x >>> n | x <<
        // ~n + 1), since ~n + 1 equals -n and Java uses only the low five bits of an int shift
        // distance; the rest are Integer.reverse or Long.reverse of a literal, and a trailing & ~0
        // changes nothing.
        codeReplacementKeyA = Long.reverse(-5557524677754408152L);
        codeReplacementKeyB = Long.reverse(7493989779944505344L);
        defaultHexStripFlag = 0 >>> 255 | 0 << ~255 + 1;
        hexReplacementIndex = 8192 >>> 141 | 8192 << ~141 + 1;
        hexReplacementKeyA = Long.reverse(-5557524677754408152L);
        hexReplacementKeyB = Long.reverse(7493989779944505344L);
        toAmpersandFrom = (21376 >>> 7 | 21376 << -7) & ~0;
        toAmpersandTo = Integer.reverse(1677721600);
        toAmpersandCodeFlag = 32768 >>> 79 | 32768 << ~79 + 1;
        toAmpersandHexFlag = (2048 >>> 139 | 2048 << ~139 + 1) & ~0;
        toSectionFrom = (19922944 >>> 51 | 19922944 << ~51 + 1) & ~0;
        toSectionTo = (21376 >>> 7 | 21376 << ~7 + 1) & ~0;
        toSectionCodeFlag = Integer.reverse(Integer.MIN_VALUE);
        toSectionHexFlag = Integer.reverse(Integer.MIN_VALUE);
        codesToSectionFrom = (38912 >>> 138 | 38912 << ~138 + 1) & ~0;
        codesToSectionTo = Integer.reverse(-452984832);
        codesToSectionCodeFlag = (268435456 >>> 92 | 268435456 << -92) & ~0;
        codesToSectionHexFlag = (0 >>> 21 | 0 << -21) & ~0;
        hexToSectionFrom = (19922944 >>> 115 | 19922944 << -115) & ~0;
        hexToSectionTo = (1308622849 >>> 89 | 1308622849 << -89) & ~0;
        hexToSectionCodeFlag = 0 >>> 41 | 0 << -41;
        hexToSectionHexFlag = Integer.reverse(Integer.MIN_VALUE);
        hexBufferPadding = Integer.reverse(67108864);
        hexGroupIndex = Integer.reverse(Integer.MIN_VALUE);
        hexPrefixIndex = Integer.reverse(1073741824);
        hexPrefixMask = (-1 >>> 184 | -1 << -184) & ~0;
        hexPrefixKey = Long.reverse(-2675220916237290712L);
        hexDigitIndex0 = (0 >>> 42 | 0 << -42) & ~0;
        hexSeparator1 = 5344 >>> 229 | 5344 << -229;
        hexDigitIndex1 = 1 >>> 160 | 1 << -160;
        hexSeparator2 = 342016 >>> 107 | 342016 << -107;
        hexDigitIndex2 = 268435456 >>> 155 | 268435456 << -155;
        hexSeparator3 = Integer.reverse(-452984832);
        hexDigitIndex3 = Integer.reverse(-1073741824);
        hexSeparator4 = (342016 >>> 171 | 342016 << ~171 + 1) & ~0;
        hexDigitIndex4 = Integer.reverse(536870912);
        hexSeparator5 = Integer.reverse(-452984832);
        hexDigitIndex5 = Integer.reverse(-1610612736);
        translateStart = 0 >>> 144 | 0 << ~144 + 1;
        translateEndMargin = 65536 >>> 176 | 65536 << -176;
        nextCharOffset = Integer.reverse(Integer.MIN_VALUE);
        hexMarker = Integer.reverse(-1006632960);
        hexCodeLength = Integer.reverse(-536870912);
        hexDigitsFrom = (134217728 >>> 250 | 134217728 << ~250 + 1) & ~0;
        hexDigitsTo = 469762048 >>> 90 | 469762048 << -90;
        hexDigitsIndex = Integer.reverse(-1073741824);
        hexDigitsKeyA = Long.reverse(-5557524677754408152L);
        hexDigitsKeyB = Long.reverse(7493989779944505344L);
        hexDigitMissing = -1 >>> 162 | -1 << -162;
        colorCodesIndex = (32 >>> 195 | 32 << -195) & ~0;
        colorCodesMask = -1 >>> 73 | -1 << ~73 + 1;
        colorCodesKey = Long.reverse(-2675220916237290712L);
        colorCodeMissing = Integer.reverse(-1);
        capitalizeStart = Integer.reverse(0);
        codeLength = Integer.reverse(1073741824);
        codeCharOffset = Integer.MIN_VALUE >>> 255 | Integer.MIN_VALUE << ~255 + 1;
        capitalizeHexMarker = (-2147483631 >>> 191 | -2147483631 << -191) & ~0;
        formatCodesIndex = Integer.reverse(-1610612736);
        formatCodesKey = Long.reverse(-2675220916237290712L);
        formatCodeMissing = -1 >>> 174 | -1 << ~174 + 1;
        codeCharIndex = (16384 >>> 142 | 16384 << -142) & ~0;
        hexBlockLength = (229376 >>> 239 | 229376 << ~239 + 1) & ~0;
        hexBlockMargin = Integer.reverse(Integer.MIN_VALUE);
        hexBlockStart = Integer.reverse(Integer.MIN_VALUE);
        capitalizeHexIndex = (6144 >>> 10 | 6144 << -10) & ~0;
        capitalizeHexMask = -1 >>> 142 | -1 << ~142 + 1;
        capitalizeHexKey = Long.reverse(-2675220916237290712L);
        capitalizeHexMissing = (-1 >>> 76 | -1 << ~76 + 1) & ~0;
        cacheSize = (1073741827 >>> 222 | 1073741827 << ~222 + 1) & ~0;
        encryptedSize = -2147483642 >>> 191 | -2147483642 << ~191 + 1;
        primaryTextIndex = Integer.reverse(-536870912);
        primaryTextKey = Long.reverse(-2675220916237290712L);
        sectionCharCode = Integer.reverse(-452984832);
        secondaryTextIndex = Integer.reverse(268435456);
        // Keys stored as an A/B pair are XORed together at the call, so only the XOR of each pair
        // reaches the decoder.
        secondaryTextKeyA = Long.reverse(-5557524677754408152L);
        secondaryTextKeyB = Long.reverse(7493989779944505344L);
        hexCharCode = Integer.reverse(-1006632960);
        ampersandCharCode = Integer.reverse(1677721600);
        codePatternIndex = (9437184 >>> 52 | 9437184 << -52) & ~0;
        codePatternKeyA = Long.reverse(-5557524677754408152L);
        codePatternKeyB = Long.reverse(7493989779944505344L);
        altCodePatternIndex = Integer.reverse(1342177280);
        altCodePatternKeyA = Long.reverse(-5557524677754408152L);
        altCodePatternKeyB = Long.reverse(7493989779944505344L);
        hexPatternIndex = 2816 >>> 232 | 2816 << ~232 + 1;
        hexPatternKeyA = Long.reverse(-5557524677754408152L);
        hexPatternKeyB = Long.reverse(7493989779944505344L);
        altHexPatternIndex = Integer.reverse(805306368);
        altHexPatternMask = Integer.reverse(-1);
        altHexPatternKey = Long.reverse(-2675220916237290712L);
        // Both arrays must be allocated and loadEncryptedStrings must have run before the first
        // site call below, because decoding reads encryptedStrings[index] and writes
        // decryptedStrings[index]. Each index passed below must also be smaller than both
        // cacheSize and encryptedSize.
        decryptedStrings = new String[cacheSize];
        encryptedStrings = new String[encryptedSize];
        loadEncryptedStrings();
        PRIMARY_TEXT = primaryTextSite(primaryTextIndex, primaryTextKey);
        // The narrowing casts keep the low 16 bits of each int code as the char value.
        SECTION_CHAR = (char) sectionCharCode;
        SECONDARY_TEXT = secondaryTextSite(secondaryTextIndex, secondaryTextKeyA ^ secondaryTextKeyB);
        HEX_CHAR = (char) hexCharCode;
        AMPERSAND_CHAR = (char) ampersandCharCode;
        // Pattern.compile throws PatternSyntaxException if a decoded string is not a valid regex.
        // Thrown here, it aborts class initialization.
        CODE_PATTERN = Pattern.compile(codePatternSite(codePatternIndex, codePatternKeyA ^ codePatternKeyB));
        ALT_CODE_PATTERN = Pattern.compile(altCodePatternSite(altCodePatternIndex,
                altCodePatternKeyA ^ altCodePatternKeyB));
        HEX_PATTERN = Pattern.compile(hexPatternSite(hexPatternIndex, hexPatternKeyA ^ hexPatternKeyB));
        // The index is masked with altHexPatternMask before use, unlike the other pattern indexes,
        // which are passed directly.
        ALT_HEX_PATTERN = Pattern.compile(altHexPatternSite(altHexPatternIndex & altHexPatternMask,
                altHexPatternKey));
    }

    /**
     * Chooses ALT_CODE_PATTERN or CODE_PATTERN by the flag and replaces every match with the
     * decoded replacement string. Matcher.replaceAll treats '$' and '\' in that string as group
     * references and escapes.
     */
    public static String stripColorCodes(String text, boolean alternate) {
        return text != null && !text.isEmpty()
                ? (alternate ? ALT_CODE_PATTERN : CODE_PATTERN).matcher(text)
                .replaceAll(codeReplacementSite(codeReplacementIndex, codeReplacementKeyA ^ codeReplacementKeyB))
                : text;
    }

    // Decrypts the string at the given index once and caches it; resolved by name through the bootstrap below
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with two fixed constants. Callers therefore pass the XOR of
        // their key pair, and this step produces the actual key material.
        long derivedKey = key ^ 0x16L ^ 0x9cf8d196759d11a3L;
        // Decoding runs only on a cache miss; later calls with the same index return the stored
        // string, whatever key is passed.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Any failure to obtain the cipher or key factory is rethrown unchecked, with a
                // message built by AnsiDecoder.unscramble.
                throw new RuntimeException(AnsiDecoder.unscramble("",
                        (byte) 96, 68));
            }
            // Packs the long big-endian into eight bytes: shifting left by position * 8 and then
            // right by 56 isolates byte number position counted from the top. For example,
            // 0x0102030405060708 becomes 01 02 03 04 05 06 07 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (derivedKey >>> 56);
            for (int position = 1; position < 8; position++) {
                keyBytes[position] = (byte) (int) (derivedKey << position * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The key is built through DESKeySpec from the eight
            // packed bytes, with a fixed eight-byte IV.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64 is decoded first, then decrypted, and the plaintext is read as UTF-8. A
            // padding or block-size error leaves the slot null, so the next call tries again.
            decryptedStrings[index] = new String(
                    cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    public static String stripDefaultHexColors(String text) {
        // defaultHexStripFlag is a rotation of 0, so this selects HEX_PATTERN.
        return stripHexColors(text, defaultHexStripFlag != 0);
    }

    private static void loadEncryptedStrings() {
        try {
            stringKeySeed = 1498818946406415181L;
            // Derives a key from stringKeySeed and sets up a decrypting cipher with the same byte
            // packing and parameters as a().
            long key = stringKeySeed ^ 0x9cf8d196759d11a3L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int position = 1; position < 8; position++) {
                keyBytes[position] = (byte) (int) (key << position * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With passes set to 1, the loop runs once and the switch takes case 0.
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        // Case 0 writes slots 0 through 12, so encryptedStrings needs at least 13
                        // slots or this throws ArrayIndexOutOfBoundsException.
                        encryptedStrings[0] = StringDecoderE.restore("",
                                (byte) 81, 70);
                        encryptedStrings[1] = ChatStringDecoder16.unmask("",
                                (byte) 81, 67);
                        encryptedStrings[2] = ConfigStrings.restore("",
                                (byte) 81, 70);
                        encryptedStrings[3] = ChatStringDecoder2.reveal("",
                                (byte) 81, 69);
                        encryptedStrings[4] = StringDecoderD.unmask("",
                                (byte) 81, 67);
                        encryptedStrings[5] = AliasStrings.unscramble("",
                                (byte) 81, 68);
                        encryptedStrings[6] = ChannelTextsC.unmask("",
                                (byte) 81, 67);
                        encryptedStrings[7] = StringDecoderF.decrypt("",
                                (byte) 81, 66);
                        encryptedStrings[8] = AliasStrings.unscramble("",
                                (byte) 81, 68);
                        encryptedStrings[9] = BootstrapErrorStrings.restore("",
                                (byte) 81, 70);
                        encryptedStrings[10] = StringDecoderD.unscramble("",
                                (byte) 81, 68);
                        encryptedStrings[11] = StringDecoderF2.unmask("",
                                (byte) 81, 67);
                        encryptedStrings[12] = ChannelTextsJ.decrypt("",
                                (byte) 81, 66);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoderF2.decrypt("",
                                (byte) 81, 66);
                        encryptedStrings[1] = StringDecoderM.decode("",
                                (byte) 81, 65);
                        encryptedStrings[2] = StringDecoderE.unmask("",
                                (byte) 81, 67);
                        encryptedStrings[3] = ChatStringDecoder16.unmask("",
                                (byte) 81, 67);
                        encryptedStrings[4] = ChatStrings.reveal("",
                                (byte) 81, 69);
                        encryptedStrings[5] = StringDecoderD2.reveal("",
                                (byte) 81, 69);
                        encryptedStrings[6] = BootstrapMessages.decode("",
                                (byte) 81, 65);
                        encryptedStrings[7] = StringDecoderD2.reveal("",
                                (byte) 81, 69);
                        encryptedStrings[8] = AnsiDecoder.reveal("",
                                (byte) 81, 69);
                        encryptedStrings[9] = ConfigCipher.restore("",
                                (byte) 81, 70);
                        encryptedStrings[10] = StringDecoderD2.restore("",
                                (byte) 81, 70);
                        encryptedStrings[11] = ChannelTextsC.decode("",
                                (byte) 81, 65);
                        encryptedStrings[12] = StringDecoderD.restore("",
                                (byte) 81, 70);
                        break;
                    case 2:
                        encryptedStrings[0] = BootstrapMessages.unscramble("",
                                (byte) 81, 68);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoder20.restore("",
                                (byte) 81, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            // Every failure, checked ones included, is rethrown as it is through sneakyThrow.
            // During static initialization, an exception that is not an Error then surfaces as
            // ExceptionInInitializerError.
            throw sneakyThrow(undeclared);
        }
    }

    // Replaces the alternate color char with the target char before color codes and, if enabled, hex colors
    private static String translateAlternateColors(String text, char from, char to, boolean translateCodes,
            boolean translateHex) {
        // Works on a char array copy, so replacements happen in place and the input String is
        // never changed.
        if (text != null && !text.isEmpty()) {
            char[] chars = text.toCharArray();
            // The scan ends translateEndMargin chars before the end. That margin must be at least
            // nextCharOffset, or the look-ahead below reads past the array.
            outer: for (int index = translateStart; index < chars.length - translateEndMargin; index++) {
                if (chars[index] == from) {
                    char next = chars[index + nextCharOffset];
                    // The hex branch runs only when its flag is set, the following char equals
                    // hexMarker, and the text is longer than index + hexCodeLength. hexDigitsTo
                    // must not exceed hexCodeLength for the digit reads to stay in bounds.
                    if (translateHex && next == hexMarker && chars.length > index + hexCodeLength) {
                        for (int digit = index + hexDigitsFrom; digit <= index + hexDigitsTo; digit++) {
                            char current = chars[digit];
                            // A digit missing from the decoded digit set skips straight to the
                            // next index, so the color-code branch below is not tried for this
                            // char.
                            if (hexDigitsSite(hexDigitsIndex, hexDigitsKeyA ^ hexDigitsKeyB).indexOf(current)
                                    == hexDigitMissing) {
                                continue outer;
                            }
                        }
                        // Only the marker char is replaced. Adding 7 plus the loop's own increment
                        // moves the scan 8 chars past the marker, skipping the checked digits.
                        chars[index] = to;
                        index += 7;
                        continue;
                    }
                    // Also reached when the hex branch's conditions fail, for example when the
                    // text is too short, so a marker can still be translated as a plain code.
                    if (translateCodes && colorCodesSite(colorCodesIndex & colorCodesMask, colorCodesKey)
                            .indexOf(next) > colorCodeMissing) {
                        chars[index] = to;
                        index++;
                        // The code char after the replaced marker is lower-cased, and with the
                        // loop increment the scan resumes two chars after the marker.
                        chars[index] = Character.toLowerCase(chars[index]);
                    }
                }
            }
            return new String(chars);
        }
        return text;
    }

    public static String stripAllColors(String text, boolean alternate) {
        // Codes are stripped first, then hex colors are stripped from that result, both with the
        // same alternate flag. Null or empty input passes through both unchanged.
        return stripHexColors(stripColorCodes(text, alternate), alternate);
    }

    // Bootstrap that links each call site to the string decryptor
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Bootstrap method with the (Lookup, String, MethodType) shape that bootstrapType
        // describes. It looks up a static method of this class whose name comes from a one-byte
        // array and whose descriptor is decoded by ChatStringDecoder21.unmask.
        try {
            // asType adapts the found handle to the requested type, and Linkage.site later checks
            // that the target type equals decoderType exactly. The MutableCallSite target is set
            // once here and nothing shown changes it.
            return new MutableCallSite(lookup.findStatic(ChatTextFilter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(ChatStringDecoder21.unmask("",
                    (byte) 35, 67), ChatTextFilter.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or adaptation failure becomes a RuntimeException whose message includes
            // the requested name and type, with the original exception kept as its cause.
            throw new RuntimeException(ChatStringDecoder21.decode("",
                    (byte) 35, 65) + name + StringDecoderC2.reveal("", (byte) 35, 69)
                    + type.toString(), e);
        }
    }

    public static String toSectionColors(String text) {
        // The from and to chars and both branch flags come from fields set in the static block.
        return translateAlternateColors(text, (char) toSectionFrom, (char) toSectionTo, toSectionCodeFlag != 0,
                toSectionHexFlag != 0);
    }

    public static String stripDefaultColorCodes(String text) {
        // defaultCodeStripFlag is 0, so this uses CODE_PATTERN.
        return stripColorCodes(text, defaultCodeStripFlag != 0);
    }

    // Upper-cases the first visible character, skipping spaces and color codes
    public static String capitalizeFirstLetter(String text) {
        // For example, "  hello" becomes "  Hello": spaces are skipped, and the first other char
        // goes to the default branch. A tab is not skipped, so "\thello" stops at the tab and is
        // returned unchanged.
        if (text != null && !text.isEmpty()) {
            char[] chars = text.toCharArray();
            outer: for (int index = capitalizeStart; index < chars.length; index++) {
                switch (chars[index]) {
                    case ' ':
                        // Only the plain space char is skipped here; a break exits the switch and
                        // the loop moves to the next char.
                        break;
                    case '#':
                        {
                            // If fewer than hexBlockLength chars remain from the '#', the '#'
                            // itself is skipped and scanning goes on with the next char.
                            int end = index + hexBlockLength;
                            if (chars.length < end) {
                                break;
                            }
                            // Checks the block's chars. The first one missing from the decoded set
                            // is taken as visible text, upper-cased, and ends the scan.
                            for (int digit = index + hexBlockStart; digit < end; digit++) {
                                char current = chars[digit];
                                if (capitalizeHexSite(capitalizeHexIndex & capitalizeHexMask, capitalizeHexKey)
                                        .indexOf(current) == capitalizeHexMissing) {
                                    chars[digit] = Character.toUpperCase(chars[digit]);
                                    break outer;
                                }
                            }
                            // When every char of the block is in the set, adding 6 plus the loop
                            // increment moves past the block.
                            index += 6;
                            break;
                        }
                    case '&':
                    case '\u00a7':
                        {
                            // A marker too close to the end is skipped as a single char.
                            if (chars.length < index + codeLength) {
                                break;
                            }
                            char code = chars[index + codeCharOffset];
                            // When the code char equals capitalizeHexMarker, only the marker is
                            // skipped. The next iteration then examines that following char on its
                            // own, for example through the '#' case.
                            if (code == capitalizeHexMarker) {
                                break;
                            }
                            // A code in the decoded format set is skipped together with its
                            // marker, and scanning continues after it.
                            if (formatCodesSite(formatCodesIndex, formatCodesKey).indexOf(code) > formatCodeMissing) {
                                index++;
                                break;
                            }
                            // Any other code ends the scan. The upper-cased code char is written
                            // at index + codeCharIndex, which is not necessarily the offset it was
                            // read from.
                            chars[index + codeCharIndex] = Character.toUpperCase(code);
                            break outer;
                        }
                    default:
                        // The first char that is not a space, '#', '&' or '§' is upper-cased and
                        // ends the scan. Character.toUpperCase leaves chars with no upper-case
                        // form unchanged.
                        chars[index] = Character.toUpperCase(chars[index]);
                        break outer;
                }
            }
            return new String(chars);
        }
        return text;
    }

    public static String toAmpersandColors(String text) {
        // Uses its own from and to chars and flags from the static block, so it is independent of
        // toSectionColors.
        return translateAlternateColors(text, (char) toAmpersandFrom, (char) toAmpersandTo,
                toAmpersandCodeFlag != 0, toAmpersandHexFlag != 0);
    }

    public static String stripDefaultAllColors(String text) {
        // Same order as stripAllColors: codes first, then hex colors, both with the default flags.
        return stripDefaultHexColors(stripDefaultColorCodes(text));
    }

    public static String stripHexColors(String text, boolean alternate) {
        // Same null and empty handling and replaceAll escaping rules as stripColorCodes, using the
        // hex patterns and slot hexReplacementIndex.
        return text != null && !text.isEmpty()
                ? (alternate ? ALT_HEX_PATTERN : HEX_PATTERN).matcher(text)
                .replaceAll(hexReplacementSite(hexReplacementIndex, hexReplacementKeyA ^ hexReplacementKeyB))
                : text;
    }

    // Rewrites each matched hex color as a prefix followed by its six digits, each preceded by a separator char
    public static String expandHexColors(String text, boolean alternate) {
        if (text != null && !text.isEmpty()) {
            Matcher matcher = (alternate ? ALT_HEX_PATTERN : HEX_PATTERN).matcher(text);
            // The extra capacity is only a starting size; StringBuffer grows as needed.
            StringBuffer buffer = new StringBuffer(text.length() + hexBufferPadding);
            while (matcher.find()) {
                // The chosen group must exist and must be long enough for every hexDigitIndex
                // field, or charAt throws. Lower-casing uses Locale.ROOT, so the result does not
                // depend on the default locale. For example, a group "A1B2C3" becomes "a1b2c3".
                String hex = matcher.group(hexGroupIndex).toLowerCase(Locale.ROOT);
                // The replacement is the decoded prefix, then six chars of the group picked by the
                // hexDigitIndex fields with five separator chars between them. appendReplacement
                // also copies the text between matches and applies '$' and '\' processing to the
                // replacement.
                matcher.appendReplacement(buffer,
                        hexPrefixSite(hexPrefixIndex & hexPrefixMask, hexPrefixKey) + hex.charAt(hexDigitIndex0)
                        + (char) hexSeparator1 + hex.charAt(hexDigitIndex1) + (char) hexSeparator2
                        + hex.charAt(hexDigitIndex2) + (char) hexSeparator3 + hex.charAt(hexDigitIndex3)
                        + (char) hexSeparator4 + hex.charAt(hexDigitIndex4) + (char) hexSeparator5
                        + hex.charAt(hexDigitIndex5));
            }
            // appendTail adds the text after the last match. If there were no matches, the result
            // equals the input.
            return matcher.appendTail(buffer).toString();
        }
        return text;
    }

    public static String toSectionCodes(String text) {
        // Differs from the other wrappers only by its from and to chars; codesToSectionHexFlag is
        // a rotation of 0, so the hex branch is off.
        return translateAlternateColors(text, (char) codesToSectionFrom, (char) codesToSectionTo,
                codesToSectionCodeFlag != 0, codesToSectionHexFlag != 0);
    }

    public static String toSectionHex(String text) {
        // hexToSectionCodeFlag is 0, so the color-code branch is off for this wrapper.
        return translateAlternateColors(text, (char) hexToSectionFrom, (char) hexToSectionTo,
                hexToSectionCodeFlag != 0, hexToSectionHexFlag != 0);
    }

    /**
     * The type parameter is inferred as RuntimeException at the call, so a checked Throwable
     * leaves the method without being declared. The return type lets callers write throw
     * sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String primaryTextSite(int index, long key) {
        // Cell 0 holds this site. On first use the bootstrap method is run with this class's
        // lookup and the type (int, long) String, and the result is stored by Linkage.keep.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()),
                        null);
            } catch (LinkageError error) {
                // A LinkageError during linking is stored in the cell, so every later call
                // rethrows that same error instead of linking again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to be exactly (int, long) String, which the
            // parameter types and the String cast provide; changing either would throw
            // WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Any exception from the target, checked ones included, is rethrown unchanged through
            // Linkage.pass.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle that every site method shares, so it is looked up once.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(ChatTextFilter.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are converted to the matching LinkageError so they
                // can be cached like the errors caught below.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the bootstrap method's parameters: lookup, name and requested type, returning
     * Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The call-site type (int index, long key) returning String. Linkage.site compares the linked
     * target's type against it.
     */
    private static MethodType decoderType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String secondaryTextSite(int index, long key) {
        // Cell 2, used only for SECONDARY_TEXT, with the same link-once-then-invoke flow as
        // primaryTextSite.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String codePatternSite(int index, long key) {
        // Cell 3, used only while compiling CODE_PATTERN.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String altCodePatternSite(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String hexPatternSite(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String altHexPatternSite(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String codeReplacementSite(int index, long key) {
        // Cell 7, called on each non-empty stripColorCodes call to get the replacement string.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String hexDigitsSite(int index, long key) {
        // Cell 8. translateAlternateColors calls this once per checked digit, so the linked site
        // is reused each time rather than linked again.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String colorCodesSite(int index, long key) {
        // Cell 9, the char set that decides whether the char after a marker counts as a color
        // code.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String capitalizeHexSite(int index, long key) {
        // Cell 10, the char set capitalizeFirstLetter uses to tell block chars from visible text.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String formatCodesSite(int index, long key) {
        // Cell 11, the format-code set that capitalizeFirstLetter skips over.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String hexReplacementSite(int index, long key) {
        // Cell 12, the replacement string for the hex-stripping methods.
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String hexPrefixSite(int index, long key) {
        // Cell 13, the prefix placed at the start of each expanded hex color.
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, each kept in its own cell
    private static final class Linkage {
        /**
         * Fourteen cells: cell 1 holds the bootstrap handle, and cells 0 and 2 through 13 each
         * hold one call site. A null cell means not linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);
        final Object value;
        /**
         * Exactly one of value and error is meant to be used: get either throws the error or
         * returns the value.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only into an empty cell, so when threads race the first stored
         * Linkage wins. Reading the cell back gives every caller that same winner rather than its
         * own copy.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // Rethrows the same stored error object on every call, so a failed link never
                // retries.
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and accepts the result only if it is a
         * CallSite whose target type equals arguments[2]. Any other outcome throws.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors pass through unchanged, and everything else is wrapped in
                // BootstrapMethodError, matching how the JVM reports bootstrap failures.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters. Its result is passed through an identity handle of the class in
         * arguments[2], so a value of the wrong type fails and comes out as BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is. Otherwise the exception type picks the
            // error: IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
            // NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else
            // gives IncompatibleClassChangeError.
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
            // The new error's cause is the original cause when there is one, otherwise the
            // reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow trick as sneakyThrow, used by the site methods for whatever the
         * invoked target throws.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
