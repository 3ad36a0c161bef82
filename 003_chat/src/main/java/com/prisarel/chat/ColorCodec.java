/*
 * Rewrites chat text that carries formatting codes: two regex stages swap matched markup for
 * replacement templates, replaceChars turns a target character followed by a valid code into
 * another character, and capitalizeFirst upper-cases the first visible character. Every regex,
 * template and character set is a String returned by one of thirteen call sites, each cached in
 * CallSiteCache and invoked with an int code and a long seed. a() Base64-decodes and DES-decrypts
 * entries of encodedStrings into decodedCache on first request. All tuning values are static
 * fields set during class initialization, and the static block must keep its order: values first,
 * then the two tables, then loadStrings, then the constants and compiled patterns.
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

public class ColorCodec {
    /**
     * The static int and long fields here are assigned during class initialization, at declaration
     * or in the static block. The int fields are loop bounds, offsets, flags and character codes
     * read by the methods below. The long seeds are passed, alone or XORed in pairs, as the second
     * argument to the call sites.
     */
    private static int idx0;
    private static int idx4;
    private static int patternMask;
    private static long markupSeed;
    private static long capSeedA;
    private static long setSeed;
    private static int startIndex;
    private static int setMaskB;
    private static long patternSeedC;
    private static int accentClose;
    private static int prefixCode;
    private static int hashOffset;
    private static int capTarget;
    private static int replaceSeed;
    private static long capSeedB;
    private static int charCode;
    private static int idx3;
    /**
     * Base64 ciphertexts written by loadStrings; entry i is decrypted by a() into decodedCache[i]
     * the first time index i is requested, so both arrays share one index space.
     */
    private static String[] encodedStrings;
    /**
     * Compiled once in the static block from tokenSite; replaceTokens and expandTokens pick it
     * when their flag is false.
     */
    private static final Pattern tokenPattern;
    private static int symbolFlag1;
    private static int symbolFlag2;
    private static int capExcluded;
    private static int char1;
    private static int char4;
    private static int markerCode;
    private static long prefixSeedB;
    private static int groupIndex;
    private static int minLength;
    private static int patternFlags;
    private static int char3;
    private static long tokenSeedA;
    private static long patternSeedA;
    private static int cacheSize;
    private static int accentFlagB;
    private static int notFound;
    private static long prefixSeedA;
    private static int scanStart;
    private static int patternCode;
    private static int capStart;
    private static int emphasisClose;
    private static int idx5;
    private static long encodedSeedB;
    private static int markerClose;
    private static int suffixCode;
    private static int markerFlag2;
    private static long expandSeedLow;
    /**
     * Taken from suffixSite after loadStrings has run, so it is fixed for the life of the class.
     */
    public static final String suffixText;
    private static int lowerCode;
    private static long lowerSeedB;
    private static int hashNotFound;
    private static int trailingSkip;
    private static int capLimit;
    private static int idx2;
    private static long patternSeedB;
    public static final char accentChar;
    private static long hashSeedB;
    private static int symbolClose;
    private static int hashStart;
    private static int symbolOpen;
    private static int capCode;
    private static int accentOpen;
    private static int emphasisFlag2;
    private static int ignoreThreshold;
    public static final String prefixText;
    private static long encodedSeedA;
    private static int bufferPadding;
    private static int accentCode;
    private static int encodedSize;
    private static int char2;
    private static long expandSeedHigh;
    private static int markCode;
    private static long replaceSeedLong;
    private static int capLength;
    /**
     * Compiled from encodedTableAltSite; replacePatterns uses it when its flag is true.
     */
    private static final Pattern encodedTableAlt;
    public static final char markChar;
    /**
     * Integer.reverse(0) is 0, so replaceMarkup passes false and selects encodedTable as long as
     * this field keeps its initial value.
     */
    private static int replaceFlag = Integer.reverse(0);
    private static int normalizeFlag;
    private static int capOffsetB;
    private static int expandCode;
    private static int hashMinLength;
    private static int markerFlag1;
    private static long tokenSeedB;
    private static int hashCode;
    private static int emphasisOpen;
    private static long loadKeySeed;
    private static int markerOffset;
    private static long suffixSeed;
    private static int emphasisFlag1;
    /**
     * Chosen instead of tokenPattern whenever a caller passes true.
     */
    private static final Pattern tokenPatternFull;
    /**
     * Default table for replacePatterns, compiled from encodedTableSite.
     */
    private static final Pattern encodedTable;
    private static long hashSeedA;
    private static int idx1;
    private static int markerOpen;
    private static long lowerSeedA;
    private static int compactCode;

    /**
     * Holds each decrypted string once computed; allocated with cacheSize slots, so any index
     * passed to a() must be below that size or the array access throws.
     */
    private static String[] decodedCache;
    private static int char5;
    private static int tokenCode;
    private static int scanEnd;
    private static int accentFlagA;
    private static int patternIndex;
    /**
     * Any shift of 0 is 0, so replaceBase is 0 and the code replacePatterns passes to replaceSite,
     * replaceBase & replaceSeed, is 0 as well.
     */
    private static int replaceBase = 0 >>> 44 | 0 << -44;
    private static int setMaskA;

    public static final char symbolChar;

    // Decrypts and caches the string at the given index; resolved by name from the call site bootstrap.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Combines the seed passed by the call site with two fixed values by XOR to form the 64
        // bits that become the DES key.
        long decodeKey = 0x60 ^ key ^ 0x5b68_841a_611f_c9dbL;
        // Decryption runs only for the first request of an index; later calls return the cached
        // String, so one index must always map to one ciphertext.
        if (decodedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{
                        (byte) 'D', 'E', 'S', '/', 'C', 'B', 'C', '/', 'P', 'K', 'C', 'S', '5', 'P', 'a', 'd', 'd', 'i', 'n', 'g'
                }, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{
                        (byte) 'D', 'E', 'S'
                }, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failure to obtain the cipher or key factory is wrapped in an unchecked
                // exception, so callers see it as a RuntimeException.
                throw new RuntimeException(StringDecoder14.D("\u04a2\u04af\u04ae\u0471\u04b1\u04ad\u04a8\u04b1\u04bc\u04ab\u0478\u04ad\u04b3\u04ad\u04c1\u047d\u0817\u0809\u0816\u07f8\u081b\u0806\u07f0\u080e\u0820\u0813\u081d", (byte) 46, 68));
            }
            // The loop writes the long big-endian: byte 0 holds bits 63..56 and byte i holds the
            // i-th byte from the top. For 0x0102030405060708 the array is 01 02 03 04 05 06 07 08.
            byte[] keyBytes = new byte[8]; // DES 64 bits (8 bytes)
            keyBytes[0] = (byte) (decodeKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((decodeKey << (i * 8)) >>> 56);
            }
            // CBC mode with a zero IV, so the stored ciphertexts must have been made with this
            // same IV and key derivation, or doFinal fails on padding or yields wrong bytes.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8])); // IV 64 bits (8 bytes)
            // The entry is Base64-decoded before decryption, so a null or malformed entry fails
            // here; the plaintext bytes are read as UTF-8.
            decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedCache[index];
    }

    /**
     * Runs replaceMarkup first and restoreText on its result, so the token stage sees the output
     * of the markup stage; with both flags at 0, that means encodedTable, then tokenPattern.
     */
    public static String normalizeText(String text) {
        return restoreText(replaceMarkup(text));
    }

    /**
     * The flag is replaceFlag != 0, which is false with the initial value.
     */
    public static String replaceMarkup(String text) {
        return replacePatterns(text, replaceFlag != 0);
    }

    /**
     * Scans for target and rewrites it in one of two forms, returning a new String; null or empty
     * input is returned as is. As initialized, startIndex is 0 and trailingSkip and markerOffset
     * are 1, so the last char is never taken as a target and chars[i + 1] is always in range.
     */
    private static String replaceChars(String text, char target, char replacement, boolean lowerEnabled, boolean markerEnabled) {
        if (text == null || text.isEmpty()) return text;
        char[] chars = text.toCharArray();
        // The label lets the inner scan give up on the current target and resume the outer loop at
        // i + 1.
        outer: for (int i = startIndex; i < chars.length - trailingSkip; i++) {
            if (chars[i] == target) {
                char next = chars[i + markerOffset];
                // Long form: requires next == markerCode and more than i + minLength chars. With
                // minLength 7, a target at 0 needs a length of at least 8, which keeps every s up
                // to i + scanEnd inside the array.
                if (markerEnabled && next == markerCode && chars.length > i + minLength) {
                    // Each char from i + scanStart to i + scanEnd (i+2 to i+7 as initialized, six
                    // chars) must occur in the setSite string; one miss leaves chars[i] unchanged.
                    for (int s = i + scanStart; s <= i + scanEnd; s++) {
                        char mc = chars[s];
                        // setSite gets the code setMaskA & setMaskB, which is 3 & -1 = 3. notFound
                        // is Integer.reverse(-1) = -1, the value indexOf returns for a char
                        // outside the set.
                        if (setSite(setMaskA & setMaskB, setSeed).indexOf(mc) == notFound) {
                            continue outer;
                        }
                    }
                    chars[i] = replacement;
                    // Skips the seven chars after the target, and the loop increment adds one
                    // more, so a match at 0 resumes the scan at 8.
                    i += 7;
                } else if (lowerEnabled && lowerSite(lowerCode, lowerSeedA ^ lowerSeedB).indexOf(next) > ignoreThreshold) {
                    chars[i] = replacement;
                    // Moves onto the code char and lower-cases it in place; the loop increment
                    // then steps past it, so it is never read as a new target.
                    i++;
                    chars[i] = Character.toLowerCase(chars[i]);
                }
            }
        }
        return new String(chars);
    }

    /**
     * Null or empty input is returned unchanged; otherwise every match of the chosen pattern is
     * replaced. replaceAll reads $ and backslash in the replacement as group references and
     * escapes, so the string from tokenReplaceSite acts as a template, not literal text.
     */
    public static String replaceTokens(String text, boolean flag) {
        return text == null || text.isEmpty()
                ? text
                : (flag ? tokenPatternFull : tokenPattern)
                .matcher(text)
                .replaceAll(tokenReplaceSite(tokenCode, tokenSeedA ^ tokenSeedB));
    }

    /**
     * Same shape as replaceTokens, but with the encodedTable pair and the template from
     * replaceSite, called with code 0.
     */
    public static String replacePatterns(String text, boolean flag) {
        return text == null || text.isEmpty()
                ? text
                : (flag ? encodedTableAlt : encodedTable)
                .matcher(text)
                .replaceAll(replaceSite(replaceBase & replaceSeed, replaceSeedLong));
    }

    /**
     * symbolFlag1 rotates 0 and stays 0, while symbolFlag2 rotates 131072 (2^17) right by 177 mod
     * 32 = 17 to give 1, so only the long form runs.
     */
    public static String unmaskSymbols(String text) {
        return replaceChars(text, (char) symbolOpen, (char) symbolClose, symbolFlag1 != 0, symbolFlag2 != 0);
    }

    /**
     * Runs once from the static block, after encodedStrings is allocated with encodedSize slots.
     * Each helper result goes into a fixed slot, so slot numbers here must match the indexes a()
     * is later asked for.
     */
    private static void loadStrings() {
        try {
            loadKeySeed = 3072269883614237078L;
            // XORs the seed with the same constant that a() uses.
            long key = loadKeySeed ^ 0x5b68_841a_611f_c9dbL;

            Cipher cipher = Cipher.getInstance(new String(new byte[]{
                    (byte) 'D', 'E', 'S', '/', 'C', 'B', 'C', '/', 'P', 'K', 'C', 'S', '5', 'P', 'a', 'd', 'd', 'i', 'n', 'g'
            }, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{
                    (byte) 'D', 'E', 'S'
            }, StandardCharsets.UTF_8));

            byte[] keyBytes = new byte[8]; // DES 64 bits (8 bytes)
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((key << (i * 8)) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8])); // IV 64 bits (8 bytes)
            int count = 1;
            for (int stage = 0; stage < count; stage++) {
                switch (stage) {
                    case 0:
                        // Stage 0 fills slots 0 through 12, all thirteen slots that encodedSize
                        // allocates.
                        encodedStrings[0] = StringDecoder02.B("\u0106\u0114\u0136\u013a\u0111\u0125\u012a\u013b\u0120\u012d\u00fd\u0107", (byte) 32, 66);
                        encodedStrings[1] = StringDecoder09.D("\u045c\u046a\u048c\u0490\u0467\u047b\u0480\u0491\u0476\u0483\u0453\u045d", (byte) 32, 68);
                        encodedStrings[2] = MethodTypeCodec.F("\u0507\u0534\u0514\u052c\u0513\u052a\u0536\u0552\u0553\u0531\u0551\u0524", (byte) 32, 70);
                        encodedStrings[3] = StringDecoderK.E("\u050c\u0542\u0515\u052d\u0515\u0523\u054c\u054d\u0534\u0534\u055f\u0559\u0534\u052d\u053c\u0531\u0541\u0520\u053f\u0520\u0563\u0521\u0529\u054a\u054d\u055a\u052e\u056e\u054d\u052b\u0553\u054c", (byte) 32, 69);
                        encodedStrings[4] = StringDecoder13Helper.A("\u00ef\u0125\u00f8\u0110\u00f8\u0106\u012f\u0130\u0117\u0117\u0142\u013c\u0117\u0110\u011f\u0114\u0124\u0103\u0122\u0103\u0146\u0104\u0127\u010f\u011a\u010a\u0124\u0149\u0127\u014a\u0128\u0151\u0154\u0114\u0126\u0156\u0134\u0132\u0119\u0116\u0112\u011c\u014e\u0143\u0143\u014d\u015a\u0162\u0120\u0136\u0123\u0133\u014a\u015b\u0132\u0133", (byte) 32, 65);
                        encodedStrings[5] = StringDecoderK.D("\u0445\u047b\u044e\u0466\u044e\u045c\u0485\u0486\u046d\u046d\u0498\u0492\u046d\u0466\u0475\u046a\u047a\u0459\u0478\u0459\u049c\u045a\u047d\u0465\u0470\u0460\u047a\u049f\u047d\u04a0\u047e\u04a7\u04aa\u046a\u047c\u04ac\u048a\u0488\u046f\u046c\u0468\u0472\u04a4\u0499\u0499\u04a3\u04b0\u04b8\u0476\u048c\u0479\u0489\u04a0\u04b1\u0488\u0489", (byte) 32, 68);
                        encodedStrings[6] = ChatStringDecoderHelper.B("\u00ef\u0125\u00f8\u0110\u00f8\u0106\u012f\u0130\u0117\u0117\u0142\u013c\u0117\u0110\u011f\u0114\u0124\u0103\u0122\u0103\u0146\u0104\u010c\u012d\u0130\u013d\u0111\u0151\u0130\u010e\u0136\u012f", (byte) 32, 66);
                        encodedStrings[7] = StringDecoder03.C("\u0445\u047b\u044e\u0466\u044e\u045c\u0485\u0486\u046d\u046d\u0498\u0492\u046d\u0466\u0475\u046a\u047a\u0459\u0478\u0459\u049c\u045a\u047d\u0465\u0470\u0460\u047a\u049f\u047d\u04a0\u047e\u04a7\u04aa\u046a\u047c\u04ac\u048a\u0488\u046f\u046c\u0468\u0472\u04a4\u0499\u0499\u04a3\u04b0\u04b8\u0476\u048c\u0479\u0489\u04a0\u04b1\u0488\u0489", (byte) 32, 67);
                        encodedStrings[8] = AliasStringDecoder.D("\u0445\u047b\u044e\u0466\u044e\u045c\u0485\u0486\u046d\u046d\u0498\u0492\u046d\u0466\u0475\u046a\u047a\u0459\u0478\u0459\u049c\u045a\u0462\u0483\u0486\u0493\u0467\u04a7\u0486\u0464\u048c\u0485", (byte) 32, 68);
                        encodedStrings[9] = StringDecoder13Helper.D("\u047a\u0441\u047d\u0488\u044b\u0468\u046c\u046c\u0465\u044e\u0483\u0459\u0472\u0454\u0473\u049e\u049a\u0473\u0494\u0499\u046f\u046d\u0495\u045b\u0462\u0491\u047b\u0481\u049a\u0476\u04a3\u049e\u0469\u047d\u048e\u04aa\u04af\u04a4\u04ad\u048c\u0490\u04a5\u0494\u0489\u0492\u0484\u0479\u0494\u04a9\u0490\u049c\u04a0\u04b1\u049b\u0488\u0489", (byte) 32, 68);
                        encodedStrings[10] = StringDecoder27.A("\u0116\u010b\u012e\u00f7\u00fa\u012d\u0109\u0119\u0119\u0118\u0112\u012e\u0111\u013b\u0100\u0100\u013a\u014a\u0123\u014b\u011b\u011d\u010d\u0126\u013c\u011e\u0125\u014b\u013e\u014e\u0143\u0116\u0143\u0115\u0152\u0132\u011b\u0148\u014d\u0127\u012c\u014b\u0142\u0127", (byte) 32, 65);
                        encodedStrings[11] = StringDecoder27.D("\u0448\u0483\u0478\u0451\u045f\u0452\u0484\u0484\u0460\u0485\u0479\u0464\u0499\u049c\u0459\u048b\u045e\u0473\u0474\u0471\u047f\u049b\u0496\u0464\u047d\u049e\u047d\u0489\u049d\u049b\u0485\u046d", (byte) 32, 68);
                        encodedStrings[12] = StringDecoder10Helper3.B("\u0109\u0111\u00f7\u0109\u00f6\u0125\u013f\u011e\u0117\u00fb\u011d\u0119\u011c\u010f\u0141\u00f9\u0119\u013c\u0135\u0137\u013b\u013a\u014f\u010e\u0149\u013e\u011c\u014f\u010f\u0156\u012e\u0124", (byte) 32, 66);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoder26.A("\u012f\u011a\u00f7\u0109\u00fa\u013b\u012c\u0113\u00fb\u0140\u00f9\u0107", (byte) 32, 65);
                        encodedStrings[1] = StringDecoder15.C("\u0487\u048f\u047f\u0489\u0467\u0451\u044b\u046e\u047e\u0474\u0486\u045d", (byte) 32, 67);
                        encodedStrings[2] = StringDecoderK.A("\u010c\u00eb\u011a\u00fb\u0109\u00f8\u0137\u011c\u013d\u0109\u0132\u00fd\u0144\u0140\u0132\u011b\u0116\u0143\u0112\u0101\u0142\u014b\u0112\u0113", (byte) 32, 65);
                        encodedStrings[3] = StringDecoder20.B("\u00ef\u0125\u00f8\u0110\u00f8\u0106\u012f\u0130\u0117\u0117\u0142\u013c\u0117\u0110\u011f\u0114\u0124\u0103\u0122\u0103\u0146\u0109\u013f\u0127\u0138\u0130\u0126\u010f\u010c\u0125\u0115\u012a\u0126\u0131\u014b\u0146\u013a\u0119\u015e\u012a\u012f\u0134\u013e\u0127", (byte) 32, 66);
                        encodedStrings[4] = StringDecoder02.A("\u00ef\u0125\u00f8\u0110\u00f8\u0106\u012f\u0130\u0117\u0117\u0142\u013c\u0117\u0110\u011f\u0114\u0124\u0103\u0122\u0103\u0146\u0104\u0127\u010f\u011a\u010a\u0124\u0149\u0127\u014a\u0128\u0151\u0154\u0114\u0126\u0156\u0134\u0132\u0119\u0116\u0112\u011c\u014d\u0161\u015e\u0143\u0130\u014f\u0148\u015e\u013b\u0143\u013d\u016b\u0132\u0133", (byte) 32, 65);
                        encodedStrings[5] = StringDecoder20.F("\u050c\u0542\u0515\u052d\u0515\u0523\u054c\u054d\u0534\u0534\u055f\u0559\u0534\u052d\u053c\u0531\u0541\u0520\u053f\u0520\u0563\u0521\u0544\u052c\u0537\u0527\u0541\u0566\u0544\u0567\u0545\u056e\u0571\u0531\u0543\u0573\u0551\u054f\u0536\u0533\u052f\u0539\u056b\u0573\u0569\u0573\u0543\u0555\u0565\u0579\u0552\u0573\u053f\u0578\u054f\u0550", (byte) 32, 70);
                        encodedStrings[6] = StringDecoder10Helper3.E("\u050c\u0542\u0515\u052d\u0515\u0523\u054c\u054d\u0534\u0534\u055f\u0559\u0534\u052d\u053c\u0531\u0541\u0520\u053f\u0520\u0563\u0527\u054a\u0549\u054c\u0528\u0537\u0541\u052b\u0540\u0545\u053c\u0530\u054a\u054a\u052f\u0574\u0542\u0535\u0575\u057e\u0566\u055b\u0544", (byte) 32, 69);
                        encodedStrings[7] = MessageDecoderHelper3.C("\u0445\u047b\u044e\u0466\u044e\u045c\u0485\u0486\u046d\u046d\u0498\u0492\u046d\u0466\u0475\u046a\u047a\u0459\u0478\u0459\u049c\u045a\u047d\u0465\u0470\u0460\u047a\u049f\u047d\u04a0\u047e\u04a7\u04aa\u046a\u047c\u04ac\u048a\u0488\u046f\u046c\u0468\u0472\u04a5\u04b4\u04b8\u04ad\u0477\u0476\u0487\u049c\u048d\u047f\u04b9\u049b\u0488\u0489", (byte) 32, 67);
                        encodedStrings[8] = MessageDecoderHelper3.A("\u00ef\u0125\u00f8\u0110\u00f8\u0106\u012f\u0130\u0117\u0117\u0142\u013c\u0117\u0110\u011f\u0114\u0124\u0103\u0122\u0103\u0146\u010d\u0145\u014a\u012c\u0129\u0127\u0130\u0134\u0152\u014f\u013f\u0111\u012d\u014d\u0158\u0146\u012c\u011e\u012e\u014b\u015e\u015c\u0127", (byte) 32, 65);
                        encodedStrings[9] = StringDecoder20.C("\u047a\u0441\u047d\u0488\u044b\u0468\u046c\u046c\u0465\u044e\u0483\u0459\u0472\u0454\u0473\u049e\u049a\u0473\u0494\u0499\u046f\u046d\u0495\u045b\u0462\u0491\u047b\u0481\u049a\u0476\u04a3\u049e\u0469\u047d\u048e\u04aa\u04af\u04a4\u04ad\u048c\u0490\u04a5\u0496\u0485\u04a7\u048d\u04af\u04b8\u04b2\u0494\u04b9\u049e\u04b0\u04b1\u0488\u0489", (byte) 32, 67);
                        encodedStrings[10] = MessageDecoderHelper3.B("\u0116\u010b\u012e\u00f7\u00fa\u012d\u0109\u0119\u0119\u0118\u0112\u012e\u0111\u013b\u0100\u0100\u013a\u014a\u0123\u014b\u011b\u011d\u010d\u0126\u013c\u011e\u0125\u014b\u013e\u014e\u0143\u0116\u010a\u015a\u0113\u0143\u014a\u0155\u012c\u0127\u0128\u0130\u011d\u0144\u013c\u015c\u0118\u0137\u0148\u0139\u0153\u0142\u0161\u0135\u0132\u0133", (byte) 32, 66);
                        encodedStrings[11] = StringDecoder24.C("\u0448\u0483\u0478\u0451\u045f\u0452\u0484\u0484\u0460\u0485\u0479\u0464\u0499\u049c\u0459\u048b\u045e\u0473\u0474\u0471\u047f\u049e\u04a5\u0474\u0497\u0484\u047f\u0465\u0492\u0478\u047d\u048b\u046b\u047c\u04a9\u046c\u04a5\u047d\u046e\u046b\u0484\u0475\u04ae\u047d", (byte) 32, 67);
                        encodedStrings[12] = MessageDecoderHelper3.D("\u045f\u0467\u044d\u045f\u044c\u047b\u0495\u0474\u046d\u0451\u0473\u046f\u0472\u0465\u0497\u044f\u046f\u0492\u048b\u048d\u0491\u048f\u0473\u0492\u045f\u047d\u045e\u0477\u047d\u04a1\u047b\u049f\u04ae\u04a2\u04a1\u04a7\u0485\u048a\u046d\u04a8\u0481\u0469\u0494\u047d", (byte) 32, 68);
                        break;
                    case 2:
                        encodedStrings[0] = MethodTypeCodec.F("\u0526\u054f\u0516\u0544\u050f\u050c\u0530\u055d\u0525\u0536\u054e\u051b\u0551\u053d\u0515\u0563\u0546\u0554\u0558\u0565\u0533\u054a\u053e\u053e\u052d\u0536\u052c\u056f\u0571\u052b\u0572\u056d", (byte) 32, 70);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoder06.D("\u0461\u0463\u046e\u047c\u0482\u046a\u0471\u0469\u046b\u046c\u0467\u0486\u0477\u0494\u046b\u048b\u047a\u0479\u0479\u0472\u0482\u04a1\u0468\u0469", (byte) 32, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow throws the original Throwable unchanged. Because this runs inside the static
            // initializer, anything that is not an Error reaches callers as
            // ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    /**
     * markerFlag1 rotates 2048 (2^11) right by 75 mod 32 = 11 to give 1, and
     * Integer.reverse(Integer.MIN_VALUE) is 1, so both forms are active for markers.
     */
    public static String unmaskMarkers(String text) {
        return replaceChars(text, (char) markerOpen, (char) markerClose, markerFlag1 != 0, markerFlag2 != 0);
    }

    /**
     * Second stage of normalizeText; normalizeFlag rotates 0 and is 0, so tokenPattern is used.
     */
    public static String restoreText(String text) {
        return replaceTokens(text, normalizeFlag != 0);
    }

    /**
     * Upper-cases the first visible char, stepping over spaces and formatting codes, and returns a
     * new String; null or empty input is returned unchanged. Example: in "  hi" positions 0 and 1
     * are spaces, so chars[2] becomes 'H' and the scan stops, giving "  Hi".
     */
    public static String capitalizeFirst(String text) {
        if (text == null || text.isEmpty()) return text;
        char[] chars = text.toCharArray();
        outer: for (int i = capStart; i < chars.length; i++) {
            switch (chars[i]) {
                case ' ':
                    break;
                case '&':
                case '\u00a7':
                    // capLength is Integer.reverse(0x40000000) = 2, so a code char in the last
                    // position has no partner; break leaves the switch and the loop moves on.
                    if (chars.length < i + capLength) break;
                    char c = chars[i + capOffsetB];
                    // A partner equal to capExcluded is not consumed here; the next iteration
                    // reads it at i + 1 and handles it by its own case.
                    if (c == capExcluded) break;
                    // A partner found in the capSite set is skipped: i++ steps onto it, and the
                    // loop increment passes it, so a code at 0 resumes the scan at 2. capLimit is
                    // -1, so any hit counts.
                    if (capSite(capCode, capSeedA ^ capSeedB).indexOf(c) > capLimit) {
                        i++;
                        break;
                    }
                    // Otherwise the partner is taken as the first visible char. capTarget and
                    // capOffsetB are both 1, so the same char is read and written.
                    chars[i + capTarget] = Character.toUpperCase(c);
                    break outer;
                case '#':
                    // hashOffset is 7, so a '#' run needs the '#' plus six more chars, from i +
                    // hashStart (i+1) to i+6.
                    if (chars.length < i + hashOffset) break;
                    for (int j = i + hashStart; j < i + hashOffset; j++) {
                        char hex = chars[j];
                        // Chars found in the hashSite set are passed over (hashNotFound is -1);
                        // the first char outside the set is upper-cased and ends the whole scan.
                        if (hashSite(hashCode, hashSeedA ^ hashSeedB).indexOf(hex) != hashNotFound) {
                            continue;
                        }
                        chars[j] = Character.toUpperCase(chars[j]);
                        break outer;
                    }
                    // All six chars were in the set, so they are skipped, and with the loop
                    // increment the scan resumes at i+7.
                    i += 6;
                    break;
                default:
                    // Any other char ends the scan; toUpperCase returns a char without an
                    // upper-case form unchanged.
                    chars[i] = Character.toUpperCase(chars[i]);
                    break outer;
            }
        }
        return new String(chars);
    }

    /**
     * accentFlagA rotates 2^21 right by 21, and accentFlagB rotates 64 right by 134 mod 32 = 6;
     * both give 1, so both forms are active.
     */
    public static String unmaskAccents(String text) {
        return replaceChars(text, (char) accentOpen, (char) accentClose, accentFlagA != 0, accentFlagB != 0);
    }

    /**
     * Rewrites each match as the expandSite text followed by the first six chars of group
     * groupIndex (1), lower-cased with Locale.ROOT, with char1 through char5 placed between them.
     * Null or empty input is returned unchanged.
     */
    public static String expandTokens(String text, boolean flag) {
        if (text == null || text.isEmpty()) return text;
        Matcher matcher = (flag ? tokenPatternFull : tokenPattern).matcher(text);
        // appendReplacement and appendTail here take a StringBuffer; its initial capacity is the
        // input length plus bufferPadding, Integer.reverse(2^26) = 32.
        StringBuffer sb = new StringBuffer(text.length() + bufferPadding);

        while (matcher.find()) {
            // idx0 through idx5 are 0 through 5 (for example, idx5 = Integer.reverse(0xA0000000) =
            // 1 + 4 = 5), so a group shorter than six chars makes charAt throw
            // StringIndexOutOfBoundsException.
            String token = matcher.group(groupIndex).toLowerCase(Locale.ROOT);
            // appendReplacement parses $ and backslash in the built string as group references and
            // escapes, so the expanded text is interpreted, not copied verbatim.
            matcher.appendReplacement(sb, expandSite(expandCode, expandSeedHigh ^ expandSeedLow) +
                    token.charAt(idx0) + (char) char1 +
                    token.charAt(idx1) + (char) char2 +
                    token.charAt(idx2) + (char) char3 +
                    token.charAt(idx3) + (char) char4 +
                    token.charAt(idx4) + (char) char5 +
                    token.charAt(idx5));
        }

        // appendTail adds the text after the last match; with no match at all, the result equals
        // the input.
        return matcher.appendTail(sb).toString();
    }

    /**
     * emphasisFlag1 is 1 and emphasisFlag2 rotates 0 to 0, so only the short lower-case form runs.
     */
    public static String unmaskEmphasis(String text) {
        return replaceChars(text, (char) emphasisOpen, (char) emphasisClose, emphasisFlag1 != 0, emphasisFlag2 != 0);
    }

    /**
     * Throws any Throwable without wrapping or declaring it. T is inferred as an unchecked type at
     * the call, and the return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Each x >>> n | x << -n (or << ~n + 1, which is the same) rotates x right by n mod 32.
        // For example, 2048 >>> 171 | 2048 << -171 rotates 2^11 right by 11 and gives 1; rotating
        // -1 gives -1, and rotating 0 gives 0.
        replaceSeed = (-1 >>> 215 | -1 << -215) & ~0;
        // Long.reverse mirrors all 64 bits; several seed pairs below repeat, so different call
        // sites can receive the same seed.
        replaceSeedLong = Long.reverse(8036866355261556052L);
        normalizeFlag = (0 >>> 36 | 0 << ~36 + 1) & ~0;
        tokenCode = 1 >>> 96 | 1 << ~96 + 1;
        tokenSeedA = Long.reverse(7604520791033988436L);
        tokenSeedB = Long.reverse(432345564227567616L);
        markerOpen = Integer.reverse(-452984832);
        markerClose = Integer.reverse(1677721600);
        markerFlag1 = (2048 >>> 75 | 2048 << ~75 + 1) & ~0;
        markerFlag2 = Integer.reverse(Integer.MIN_VALUE);
        accentOpen = (1216 >>> 69 | 1216 << -69) & ~0;
        accentClose = 5344 >>> 165 | 5344 << -165;
        accentFlagA = 2097152 >>> 21 | 2097152 << ~21 + 1;
        accentFlagB = 64 >>> 134 | 64 << -134;
        emphasisOpen = 39845888 >>> 212 | 39845888 << -212;
        emphasisClose = Integer.reverse(-452984832);
        emphasisFlag1 = Integer.reverse(Integer.MIN_VALUE);
        emphasisFlag2 = (0 >>> 203 | 0 << -203) & ~0;
        symbolOpen = 1245184 >>> 175 | 1245184 << -175;
        symbolClose = Integer.reverse(-452984832);
        symbolFlag1 = 0 >>> 166 | 0 << -166;
        symbolFlag2 = (131072 >>> 177 | 131072 << ~177 + 1) & ~0;
        bufferPadding = Integer.reverse(67108864);
        groupIndex = Integer.reverse(Integer.MIN_VALUE);
        expandCode = Integer.reverse(1073741824);
        expandSeedHigh = Long.reverse(7604520791033988436L);
        expandSeedLow = Long.reverse(432345564227567616L);
        idx0 = Integer.reverse(0);
        char1 = Integer.reverse(-452984832);
        idx1 = Integer.reverse(Integer.MIN_VALUE);
        char2 = (2672 >>> 164 | 2672 << ~164 + 1) & ~0;
        idx2 = (32768 >>> 174 | 32768 << -174) & ~0;
        char3 = Integer.reverse(-452984832);
        idx3 = Integer.reverse(-1073741824);
        char4 = Integer.reverse(-452984832);
        idx4 = Integer.reverse(536870912);
        char5 = Integer.reverse(-452984832);
        idx5 = Integer.reverse(-1610612736);
        startIndex = 0 >>> 156 | 0 << -156;
        trailingSkip = 2048 >>> 171 | 2048 << -171;
        markerOffset = (4096 >>> 140 | 4096 << -140) & ~0;
        markerCode = 1174405120 >>> 121 | 1174405120 << ~121 + 1;
        // minLength and scanEnd are both Integer.reverse(0xE0000000), which sets bits 0 to 2 and
        // gives 7, the same span as the i += 7 skip in replaceChars.
        minLength = Integer.reverse(-536870912);
        scanStart = (2 >>> 192 | 2 << ~192 + 1) & ~0;
        scanEnd = Integer.reverse(-536870912);
        setMaskA = Integer.reverse(-1073741824);
        setMaskB = (-1 >>> 212 | -1 << ~212 + 1) & ~0;
        setSeed = Long.reverse(8036866355261556052L);
        notFound = Integer.reverse(-1);
        lowerCode = (16777216 >>> 118 | 16777216 << -118) & ~0;
        lowerSeedA = Long.reverse(7604520791033988436L);
        lowerSeedB = Long.reverse(432345564227567616L);
        ignoreThreshold = -1 >>> 46 | -1 << -46;
        capStart = 0 >>> 89 | 0 << ~89 + 1;
        capLength = Integer.reverse(1073741824);
        capOffsetB = Integer.reverse(Integer.MIN_VALUE);
        capExcluded = Integer.reverse(-1006632960);
        capCode = Integer.reverse(-1610612736);
        capSeedA = Long.reverse(7604520791033988436L);
        capSeedB = Long.reverse(432345564227567616L);
        capLimit = Integer.reverse(-1);
        capTarget = Integer.reverse(Integer.MIN_VALUE);
        hashOffset = Integer.reverse(-536870912);
        hashMinLength = Integer.reverse(Integer.MIN_VALUE);
        hashStart = (8 >>> 3 | 8 << ~3 + 1) & ~0;
        hashCode = Integer.reverse(1610612736);
        hashSeedA = Long.reverse(7604520791033988436L);
        hashSeedB = Long.reverse(432345564227567616L);
        hashNotFound = Integer.reverse(-1);
        // cacheSize and encodedSize are Integer.reverse(0xB0000000) = 1 + 4 + 8 = 13, the number
        // of slots loadStrings fills.
        cacheSize = Integer.reverse(-1342177280);
        encodedSize = Integer.reverse(-1342177280);
        markCode = (2293760 >>> 208 | 2293760 << ~208 + 1) & ~0;
        prefixCode = (29360128 >>> 246 | 29360128 << -246) & ~0;
        prefixSeedA = Long.reverse(7604520791033988436L);
        prefixSeedB = Long.reverse(432345564227567616L);
        accentCode = Integer.reverse(1677721600);
        charCode = Integer.reverse(-452984832);
        suffixCode = (64 >>> 67 | 64 << -67) & ~0;
        suffixSeed = Long.reverse(8036866355261556052L);
        patternCode = Integer.reverse(-1879048192);
        encodedSeedA = Long.reverse(7604520791033988436L);
        encodedSeedB = Long.reverse(432345564227567616L);
        compactCode = Integer.reverse(1342177280);
        markupSeed = Long.reverse(8036866355261556052L);
        patternIndex = 720896 >>> 48 | 720896 << ~48 + 1;
        patternSeedA = Long.reverse(7604520791033988436L);
        patternSeedB = Long.reverse(432345564227567616L);
        patternFlags = Integer.reverse(805306368);
        patternMask = Integer.reverse(-1);
        patternSeedC = Long.reverse(8036866355261556052L);

        // Both tables must exist before loadStrings writes encodedStrings and before any call site
        // below is first invoked.
        decodedCache = new String[cacheSize];
        encodedStrings = new String[encodedSize];
        loadStrings();

        // The constants and patterns come after loadStrings, so encodedStrings is already filled
        // when the sites are first called. Any failure here aborts class initialization, and later
        // uses of the class then throw NoClassDefFoundError.
        markChar = (char) markCode;
        prefixText = prefixSite(prefixCode, prefixSeedA ^ prefixSeedB);
        accentChar = (char) accentCode;
        symbolChar = (char) charCode;
        suffixText = suffixSite(suffixCode, suffixSeed);

        // Each regex source is compiled once; an invalid one throws PatternSyntaxException during
        // class initialization.
        encodedTable = Pattern.compile(encodedTableSite(patternCode, encodedSeedA ^ encodedSeedB));
        encodedTableAlt = Pattern.compile(encodedTableAltSite(compactCode, markupSeed));
        tokenPattern = Pattern.compile(tokenSite(patternIndex, patternSeedA ^ patternSeedB));
        tokenPatternFull = Pattern.compile(patternSite(patternFlags & patternMask, patternSeedC));
    }

    /**
     * Holds one linkage result, a value or an error, per slot in a fixed array of 14 cells shared
     * by all threads. Cell 1 holds the bootstrap MethodHandle, and the other thirteen hold the
     * CallSites of the *Site methods.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(14);

        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs only into an empty cell. When two threads race, the first
            // stored result wins, and both return it by re-reading the cell.
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error is rethrown on every later access, so a failed link is never retried.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle boot, Object... args) {
            try {
                // args are (lookup, name, type), so args[2] is the requested MethodType. The
                // target must have exactly that type, or invokeExact at the site would fail.
                Object result = boot.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error bootstrapError) {
                throw bootstrapError;
            } catch (Throwable bootstrapError) {
                throw new BootstrapMethodError(bootstrapError);
            }
        }

        /**
         * Checks that the handle takes a Lookup first and has at least two parameters, then casts
         * the bootstrap result to the class in args[2] by invoking an identity handle for it.
         */
        static Object constant(MethodHandle boot, Object... args) {
            try {
                if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) args[2]).invoke(boot.invokeWithArguments(args));
            } catch (Error bootstrapError) {
                throw bootstrapError;
            } catch (Throwable bootstrapError) {
                throw new BootstrapMethodError(bootstrapError);
            }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError, returning one already held as the
         * cause unchanged. The checks run in order, later matches replace earlier ones, and
         * IncompatibleClassChangeError is the default.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }

            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }

            // Uses the wrapped cause if there is one, otherwise the reflective exception itself,
            // so the stack trace reaches the underlying failure.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrow; the *Site methods use it to pass target failures on
         * unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }

    // Bootstrap for the string call sites; resolved by name in bootstrapHandle.
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Every site links to the static method looked up here, since name is read only in the
            // error message, so sites differ only in the code and seed they pass. asType adapts
            // the handle to the site's (int, long)String type.
            return new MutableCallSite(lookup.findStatic(
                    ColorCodec.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(
                            StringDecoder22.F("\u050c\u052e\u0530\u0510\u0534\u0553\u054b\u0561\u054d\u051c\u055a\u0550\u055e\u0558\u0521\u0546\u0568\u0567\u055f\u0565\u055f\u0534", (byte) 40, 70),
                            ColorCodec.class.getClassLoader()
                    )
            ).asType(type));
        } catch (Exception bootstrapError) {
            // A failed lookup becomes an unchecked exception whose message includes the site name
            // and type.
            throw new RuntimeException(
                    BootstrapTextDecoder.D("\u0490\u049d\u049c\u045f\u049f\u049b\u0496\u049f\u04aa\u0499\u0466\u049b\u04a1\u049b\u04af\u046b\u0805\u07f7\u0804\u07e6\u0809\u07f4\u07de\u07fc\u080e\u0801\u080b\u0482", (byte) 40, 68)
                            + name
                            + ChatStringDecoderHelper.D("\u0467", (byte) 40, 68)
                            + type.toString(),
                    bootstrapError
            );
        }
    }

    /**
     * One flag drives both stages, so the alternate table and the full token pattern are used
     * together or not at all.
     */
    public static String applyPatterns(String text, boolean flag) {
        return replaceTokens(replacePatterns(text, flag), flag);
    }

    /**
     * (Lookup, String, MethodType)Object matches c's declared signature; findStatic in
     * bootstrapHandle needs the exact type.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (int, long)String is the type every site requests, and CallSiteCache.site checks each target
     * against it.
     */
    private static MethodType stringIntLongType() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = int.class;
        parameters[1] = long.class;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Resolves c once into cell 1. A lookup failure is converted by failure, cached, and thrown
     * again on each later call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        1,
                        MethodHandles.lookup().findStatic(
                                ColorCodec.class,
                                "c",
                                bootstrapType()
                        ),
                        null
                );
            } catch (ReflectiveOperationException cause) {
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(cause));
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) cache.get();
    }

    /**
     * Each *Site method has this shape with its own cell: link on first call, cache the CallSite
     * or the error, then invokeExact the current target with (code, seed). The String cast and the
     * int and long arguments make the call type exactly (int, long)String.
     */
    private static String prefixSite(int code, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                // keep may lose a race, but it returns whatever the cell holds, so all threads use
                // one call site per cell.
                cache = CallSiteCache.keep(0,
                        CallSiteCache.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3e80",
                                stringIntLongType()
                        ),
                        null
                );
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // getTarget is read on every call, so a changed MutableCallSite target takes effect
            // here.
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable error) {
            // Any throwable from the target, checked or not, is rethrown unchanged.
            throw CallSiteCache.pass(error);
        }
    }

    /**
     * Cell 2; called once in the static block to set suffixText.
     */
    private static String suffixSite(int code, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        2,
                        CallSiteCache.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3e83",
                                stringIntLongType()
                        ),
                        null
                );
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    /**
     * Cell 3; supplies the regex source for encodedTable.
     */
    private static String encodedTableSite(int code, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        3,
                        CallSiteCache.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3e86",
                                stringIntLongType()
                        ),
                        null
                );
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    /**
     * Cell 4; supplies the regex source for encodedTableAlt.
     */
    private static String encodedTableAltSite(int code, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        4,
                        CallSiteCache.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3e89",
                                stringIntLongType()
                        ),
                        null
                );
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    /**
     * Cell 5; supplies the regex source for tokenPattern.
     */
    private static String tokenSite(int code, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        5,
                        CallSiteCache.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3e8c",
                                stringIntLongType()
                        ),
                        null
                );
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    /**
     * Cell 6; supplies the regex source for tokenPatternFull. Its code is patternFlags &
     * patternMask, and patternMask is -1, so patternFlags passes through unchanged.
     */
    private static String patternSite(int code, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(6);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        6,
                        CallSiteCache.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3e8f",
                                stringIntLongType()
                        ),
                        null
                );
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    /**
     * Cell 7; returns the set each long-form char in replaceChars is checked against, and is
     * called once per scanned char.
     */
    private static String setSite(int code, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(7);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(7,
                        CallSiteCache.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3e80",
                                stringIntLongType()
                        ),
                        null
                );
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    /**
     * Cell 8; returns the set of chars that may follow a target in the short form of replaceChars.
     */
    private static String lowerSite(int code, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(8);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(8,
                        CallSiteCache.site(
                                bootstrapHandle(), MethodHandles.lookup(),
                                "\u3e83",
                                stringIntLongType()
                        ),
                        null
                );
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    /**
     * Cell 9; returns the replacement template for replaceTokens and is fetched on every call.
     */
    private static String tokenReplaceSite(int code, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(9);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        9,
                        CallSiteCache.site(
                                bootstrapHandle(), MethodHandles.lookup(),
                                "\u3e80",
                                stringIntLongType()
                        ),
                        null
                );
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    /**
     * Cell 10; returns the replacement template for replacePatterns.
     */
    private static String replaceSite(int code, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(10);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(10,
                        CallSiteCache.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3e80",
                                stringIntLongType()
                        ),
                        null
                );
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    /**
     * Cell 11; returns the set of chars capitalizeFirst passes over after '#'.
     */
    private static String hashSite(int code, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(11);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringIntLongType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    /**
     * Cell 12; returns the set of code chars capitalizeFirst steps over.
     */
    private static String capSite(int code, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(12);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringIntLongType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    /**
     * Cell 13; returns the text placed before each expanded token in expandTokens.
     */
    private static String expandSite(int code, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(13);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringIntLongType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }
}
