/*
 * Parses decimal strings into boxed numbers, falling back to a caller-supplied default. It also
 * scales and formats longs in a compact unit form, and tests characters against a fixed set. The
 * strings that the formatting and the character test need are produced at run time. The static
 * initializer fills labelCache with Base64 ciphertext. Each linkedStringN call then links a
 * MutableCallSite on first use through the bootstrap c, whose target a decrypts one entry and
 * memoizes it in decryptCache. CallSiteLinker keeps every linked site, or its linkage failure, in
 * one shared array, so each later call reuses it without linking again.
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
import java.text.DecimalFormat;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class NumberFormats {

    /**
     * Null or unparsable input yields null; the annotation tells callers to check before unboxing.
     */
    @Nullable
    public static Long parseLong(String number) {
        return parseLongOr(number, null);
    }

    @Nullable
    public static Integer parseInteger(String number) {
        return parseIntegerOr(number, null);
    }

    /**
     * Null is caught before parsing because Integer.valueOf(null) throws NumberFormatException
     * rather than returning. Both null and bad input therefore end at def, which may itself be
     * null.
     */
    public static Integer parseIntegerOr(String number, Integer def) {
        if (number == null) {
            return def;
        }
        try {
            // Accepts an optional sign and decimal digits only; surrounding whitespace, a decimal
            // point or a value outside int range all fall to the catch.
            return Integer.valueOf(number);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Same contract as parseIntegerOr, but values outside the short range, such as "40000", return
     * def instead of wrapping.
     */
    public static Short parseShortOr(String number, Short def) {
        if (number == null) {
            return def;
        }
        try {
            return Short.valueOf(number);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @Nullable
    public static Double parseDouble(String number) {
        return parseDoubleOr(number, null);
    }

    /**
     * Same contract as parseIntegerOr for long; "9223372036854775808" overflows and returns def.
     */
    public static Long parseLongOr(String number, Long def) {
        if (number == null) {
            return def;
        }
        try {
            return Long.valueOf(number);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Unlike the integer parsers, Double.valueOf trims whitespace and accepts forms such as "1e3",
     * "NaN" and "Infinity".
     */
    public static Double parseDoubleOr(String number, Double def) {
        if (number == null) {
            return def;
        }
        try {
            return Double.valueOf(number);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * current is promoted to double before the multiply, so large longs cannot overflow as
     * integers. A total of zero gives Infinity or NaN here instead of throwing
     * ArithmeticException.
     */
    public static double scale(long current, long total) {
        return current * scaleFactor / total;
    }

    public static String formatCompact(long value) {
        // Zero and negative values skip the logarithm entirely, since Math.log10 of zero is
        // negative infinity and of a negative value is NaN.
        if (value <= 0L) {
            return linkedString8(zeroKey & zeroKeyMask, zeroSeed);
        }
        // The division truncates toward zero, so post is the largest index whose power is at or
        // below the value, capped at the last label. It must stay below unitLabels.length, or the
        // array lookups below throw ArrayIndexOutOfBoundsException.
        int post = Math.min((int) (Math.log10(value) / logBase), unitLabels.length - 1);
        // Divides by the chosen power to get the mantissa. For example, if value is 3 times
        // unitPowers[2], post is 2 and compactRf is 3.0 before the formatter rounds it.
        double compactRf = value / unitPowers[post];
        // DecimalFormat is not thread-safe, so this shared instance is used under its own lock.
        String result;
        synchronized (formatter) {
            result = formatter.format(compactRf);
        }
        // The result is the formatted mantissa, then the decrypted separator string, then the
        // label chosen by the same post index.
        return result + linkedString9(separatorKey, separatorSeed ^ separatorMask) + unitLabels[post];
    }

    @Nullable
    public static Short parseShort(String number) {
        return parseShortOr(number, null);
    }

    public static boolean isSymbolChar(char ch) {
        // indexOf gives -1 for an absent character, so the character's position is compared
        // against symbolBound. The low bit of matchFlag or defaultFlag then picks the boolean.
        return linkedString10(symbolKey, symbolSeed ^ symbolMask).indexOf(ch) > symbolBound ? (matchFlag & 1) != 0 : (defaultFlag & 1) != 0;
    }

    /**
     * These static fields are set in the static block before any string is resolved. The ones
     * passed to linkedStringN supply its int index and long seed, and the seeds are often combined
     * with a mask by XOR first.
     */
    private static long secondUnitSeed;
    private static final String secondaryText;
    private static int separatorKey;
    private static int defaultFlag;
    private static int fourthUnitKey;
    private static long symbolMask;
    private static int matchFlag;
    private static int secondUnitIndex;
    /**
     * Indexed by the post value computed in formatCompact. Its length equals unitCount and fixes
     * how many powers unitPowers holds.
     */
    private static final String[] unitLabels;
    private static int thirdUnitIndex;
    private static int secondUnitKey;
    private static long zeroSeed;
    private static long thirdUnitMask;
    private static double powerBase;
    private static final String primaryText;
    private static long secondarySeed;
    private static int zeroKeyMask;
    private static long thirdUnitSeed;
    private static int firstUnitIndex;
    private static long fourthUnitMask;
    private static int primaryKey;
    private static int zeroKey;
    private static long primarySeed;
    /**
     * Field initializers run in textual order before the static block, so symbolKey and symbolSeed
     * are ready before any linked call.
     */
    private static int symbolKey = 0 >>> 73 | 0 << -73;
    private static long keySeed;
    private static int labelCacheSize;
    private static int patternKey;
    private static int decryptCacheSize;
    private static long fifthUnitSeed;
    private static long primaryMask;
    private static double scaleFactor;
    /**
     * unitPowers[i] holds powerBase raised to i, so each entry lines up with unitLabels[i].
     */
    private static final double[] unitPowers;
    private static int fifthUnitIndex;
    private static long patternSeed;
    private static int fifthUnitKeyMask;
    private static int fifthUnitKey;
    private static long separatorSeed;
    private static int firstUnitKey;
    private static long firstUnitSeed;
    private static int secondaryKey;
    private static final double logBase;
    private static long separatorMask;
    private static int startIndex;
    private static int fourthUnitIndex;
    /**
     * Shared by every formatCompact call; the pattern comes from a decrypted string, so it only
     * exists once the static block has finished.
     */
    private static final DecimalFormat formatter;
    /**
     * decryptCache holds plaintext per index and is filled lazily by a. labelCache holds the
     * ciphertext. Both must be allocated before the first linked call.
     */
    private static String[] decryptCache;
    private static String[] labelCache;
    private static long fourthUnitSeed;
    private static long symbolSeed = Long.reverse(-8442567762237252298L);
    private static int unitCount;
    private static int symbolBound;
    private static double logBaseValue;
    private static int thirdUnitKey;

    static {
        // Java masks int shift distances to five bits, so an expression such as x >>> 62 | x <<
        // -62 shifts right by 30 and left by 2, which rotates the bits. Integer.reverse and
        // Long.reverse reverse the bit order.
        symbolMask = Long.reverse(8502796096475496448L);
        symbolBound = Integer.reverse(-1);
        matchFlag = (1073741824 >>> 62 | 1073741824 << -62) & ~0;
        defaultFlag = Integer.reverse(0);
        scaleFactor = Double.longBitsToDouble(Long.reverse(39426L));
        zeroKey = Integer.reverse(Integer.MIN_VALUE);
        zeroKeyMask = Integer.reverse(-1);
        zeroSeed = Long.reverse(-228002041913467594L);
        separatorKey = 1048576 >>> 243 | 1048576 << -243;
        separatorSeed = Long.reverse(-8442567762237252298L);
        separatorMask = Long.reverse(8502796096475496448L);
        decryptCacheSize = 1610612737 >>> 253 | 1610612737 << -253;
        labelCacheSize = Integer.reverse(-805306368);
        primaryKey = (24 >>> 3 | 24 << ~3 + 1) & ~0;
        primarySeed = Long.reverse(-8442567762237252298L);
        primaryMask = Long.reverse(8502796096475496448L);
        secondaryKey = Integer.reverse(536870912);
        secondarySeed = Long.reverse(-228002041913467594L);
        patternKey = 1073741825 >>> 222 | 1073741825 << -222;
        patternSeed = Long.reverse(-228002041913467594L);
        unitCount = (10485760 >>> 149 | 10485760 << -149) & ~0;
        firstUnitIndex = Integer.reverse(0);
        firstUnitKey = Integer.reverse(1610612736);
        firstUnitSeed = Long.reverse(-228002041913467594L);
        secondUnitIndex = 16 >>> 196 | 16 << -196;
        secondUnitKey = (917504 >>> 81 | 917504 << ~81 + 1) & ~0;
        secondUnitSeed = Long.reverse(-228002041913467594L);
        thirdUnitIndex = Integer.reverse(1073741824);
        thirdUnitKey = 256 >>> 165 | 256 << -165;
        thirdUnitSeed = Long.reverse(-8442567762237252298L);
        thirdUnitMask = Long.reverse(8502796096475496448L);
        fourthUnitIndex = Integer.reverse(-1073741824);
        fourthUnitKey = Integer.reverse(-1879048192);
        fourthUnitSeed = Long.reverse(-8442567762237252298L);
        fourthUnitMask = Long.reverse(8502796096475496448L);
        fifthUnitIndex = 1 >>> 158 | 1 << -158;
        fifthUnitKey = (5120 >>> 105 | 5120 << -105) & ~0;
        fifthUnitKeyMask = Integer.reverse(-1);
        fifthUnitSeed = Long.reverse(-228002041913467594L);
        logBaseValue = Double.longBitsToDouble(Long.reverse(2306L));
        startIndex = 0 >>> 253 | 0 << ~253 + 1;
        powerBase = Double.longBitsToDouble(Long.reverse(2306L));
        // Allocation must come before loadLabelCache and before any linkedStringN call, because a
        // reads labelCache[index] and writes decryptCache[index]. A null array here would fail the
        // whole class initialization.
        decryptCache = new String[decryptCacheSize];
        labelCache = new String[labelCacheSize];
        loadLabelCache();
        // The first linked call also triggers bootstrapHandle and c, so the call-site machinery is
        // set up lazily from inside this static block.
        primaryText = linkedString0(primaryKey, primarySeed ^ primaryMask);
        secondaryText = linkedString1(secondaryKey, secondarySeed);
        formatter = new DecimalFormat(linkedString2(patternKey, patternSeed));
        // Each of the linked calls below fills one slot. The index fields must be distinct and
        // below unitCount, or an entry stays null or the store throws.
        String[] result = new String[unitCount];
        result[firstUnitIndex] = linkedString3(firstUnitKey, firstUnitSeed);
        result[secondUnitIndex] = linkedString4(secondUnitKey, secondUnitSeed);
        result[thirdUnitIndex] = linkedString5(thirdUnitKey, thirdUnitSeed ^ thirdUnitMask);
        result[fourthUnitIndex] = linkedString6(fourthUnitKey, fourthUnitSeed ^ fourthUnitMask);
        result[fifthUnitIndex] = linkedString7(fifthUnitKey & fifthUnitKeyMask, fifthUnitSeed);
        unitLabels = result;
        // logBaseValue and powerBase come from the same expression, so the logarithm in
        // formatCompact uses the same base that unitPowers is built from.
        logBase = Math.log10(logBaseValue);
        unitPowers = new double[unitLabels.length];
        // Starting from startIndex, each entry is powerBase to the power i, computed in double.
        for (int i = startIndex; i < unitPowers.length; i++) {
            unitPowers[i] = Math.pow(powerBase, i);
        }
    }

    // Fills labelCache with the encrypted entries that a(int, long) decrypts on demand.
    private static void loadLabelCache() {
        // Any failure here escapes the static initializer. A checked exception then surfaces to
        // the first user of the class as ExceptionInInitializerError.
        try {
            keySeed = 7834281806632299345L;
            // The XOR of the stored seed and a fixed constant gives the 64-bit value whose bytes
            // form the key.
            long cacheKey = keySeed ^ 0x1e7d055f24aa774cL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (3 + 65), (byte) (23 + 46),
                    (byte) (6 + 77), (byte) (5 + 42), (byte) (18 + 49), (byte) (12 + 54), (byte) (57 + 10),
                    (byte) (3 + 44), (byte) (29 + 51), (byte) (25 + 50), (byte) (39 + 28), (byte) (8 + 75),
                    (byte) (47 + 6), (byte) (71 + 9), (byte) (7 + 90), (byte) (96 + 4), 100, 105, (byte) (54 + 56),
                    (byte) (2 + 101)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (24 + 45),
                    (byte) (77 + 6)}, StandardCharsets.UTF_8));
            // The key bytes are the long in big-endian order. For 0x0102030405060708 the bytes are
            // 01 through 08; shifting left by i*8 and then right by 56 isolates byte i.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (cacheKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (cacheKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, used with an all-zero eight-byte IV. The cipher built
            // here is not kept after this method returns.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            // Each case writes labelCache entries by passing a literal and two numeric parameters
            // to a helper method. Index 0 through 10 is written in a case, so labelCacheSize must
            // be at least 11.
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        labelCache[0] = StringMask.unmask("\u0125\u0132\u012a\u012d\u013c\u012f\u0117\u010b\u011c\u0130\u0110\u012d\u0114\u0119\u0103\u0147\u0129\u011f\u013f\u010d\u0100\u0117\u0114\u0115",
                                (byte) 33, 65);
                        labelCache[1] = StringShield.restore("\u052c\u0533\u0554\u0519\u052b\u0550\u051b\u052d\u0557\u0552\u054a\u0525",
                                (byte) 33, 70);
                        labelCache[2] = TextShield.decipher("\u047c\u0489\u044e\u0488\u0472\u045e\u0487\u048c\u0492\u048d\u0467\u0460",
                                (byte) 33, 68);
                        labelCache[3] = TextShield.decode("\u047c\u0489\u0481\u0484\u0493\u0486\u046e\u0462\u0473\u0487\u0467\u0484\u046b\u0470\u045a\u049e\u0480\u0476\u0496\u0464\u0457\u046e\u046b\u046c",
                                (byte) 33, 67);
                        labelCache[4] = StringGuard.restore("\u052c\u0533\u0554\u0519\u052b\u0550\u051b\u052d\u0557\u0552\u054a\u0525",
                                (byte) 33, 70);
                        labelCache[5] = StringVault.unmask("\u00f0\u0123\u013d\u0129\u010d\u0115\u011b\u0115\u011c\u00f9\u0142\u0109",
                                (byte) 33, 65);
                        labelCache[6] = TextGuard.unmask("\u0137\u0118\u0138\u0135\u0119\u0108\u012f\u0110\u012e\u0140\u0114\u0109",
                                (byte) 33, 65);
                        labelCache[7] = StringLock.unshift("\u0554\u0511\u0530\u052a\u0555\u054e\u0515\u053e\u054b\u0532\u0528\u0525",
                                (byte) 33, 69);
                        labelCache[8] = TextLock.unshift("\u0547\u0555\u050a\u0536\u0525\u053a\u0545\u0517\u0519\u0548\u055e\u0525",
                                (byte) 33, 69);
                        labelCache[9] = StringSeal.unshift("\u054b\u0513\u0531\u0536\u0546\u0545\u052b\u0530\u0529\u0539\u0556\u0525",
                                (byte) 33, 69);
                        labelCache[10] = TextSeal.unshift("\u0546\u0515\u0554\u0551\u0548\u053a\u0555\u0537\u0515\u0518\u0552\u0525",
                                (byte) 33, 69);
                        break;
                    case 1:
                        labelCache[0] = StringCloak.decode("\u047c\u0489\u0481\u0484\u0493\u0486\u046e\u0462\u0473\u0487\u0468\u045b\u048e\u0496\u0451\u046a\u0495\u0476\u04a2\u0460\u047e\u046e\u046b\u046c",
                                (byte) 33, 67);
                        labelCache[1] = TextMask.unmask("\u010a\u012c\u0115\u0131\u010a\u013c\u013b\u0113\u010e\u010c\u0124\u0109",
                                (byte) 33, 65);
                        labelCache[2] = TextVault.decode("\u0448\u045f\u0450\u047e\u0474\u0493\u046c\u0471\u0476\u0459\u0485\u0460",
                                (byte) 33, 67);
                        labelCache[3] = StringVault.restore("\u0541\u054e\u0546\u0549\u0558\u054b\u0533\u0527\u0538\u054c\u052c\u0532\u0522\u0538\u0543\u055b\u055c\u0556\u053d\u0522\u0559\u0559\u0530\u0531",
                                (byte) 33, 70);
                        labelCache[4] = TextCloak.decipher("\u044b\u0462\u0452\u044c\u0463\u0484\u0495\u046b\u048e\u0485\u0491\u0460",
                                (byte) 33, 68);
                        labelCache[5] = StringVeil.unmask("\u0109\u0139\u0124\u00ef\u0110\u011d\u0112\u0110\u012c\u0111\u0130\u00f7\u011d\u0113\u011e\u0137\u0132\u0143\u0147\u0118\u0146\u0117\u0114\u0115",
                                (byte) 33, 65);
                        labelCache[6] = StringMask.restore("\u0545\u0536\u0549\u0544\u052e\u0552\u050e\u054f\u0537\u0548\u0556\u0525",
                                (byte) 33, 70);
                        labelCache[7] = TextVeil.unmask("\u00f8\u0133\u0106\u011d\u00f9\u013f\u00fb\u0117\u011e\u0120\u0110\u0109",
                                (byte) 33, 65);
                        labelCache[8] = StringGuard.unscramble("\u0136\u010f\u00f5\u0106\u013f\u012d\u0117\u0130\u0138\u010f\u0142\u0109",
                                (byte) 33, 66);
                        labelCache[9] = StringLock.restore("\u053f\u054c\u0550\u0534\u0523\u0550\u0514\u0555\u0550\u051b\u052c\u0525",
                                (byte) 33, 70);
                        labelCache[10] = StringWrap.decode("\u044f\u0462\u0482\u045c\u0484\u048a\u0490\u048d\u047a\u0458\u048d\u0460",
                                (byte) 33, 67);
                        break;
                    case 2:
                        labelCache[0] = TextSeal.unscramble("\u010f\u0103\u0136\u00f9\u011a\u0107\u0114\u00f3\u0123\u0103\u0120\u0109",
                                (byte) 33, 66);
                        break;
                    case 4:
                        labelCache[0] = StringMask.restore("\u0529\u0523\u0554\u0523\u0556\u0514\u0553\u0553\u0519\u0547\u053d\u0551\u0519\u054b\u0560\u0554\u0558\u0526\u0522\u0541\u0545\u0543\u0530\u0531",
                                (byte) 33, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow is declared to return a value, which lets it be written as a throw
            // statement. It never returns, because it throws the original Throwable unwrapped.
            throw rethrow(thrown);
        }
    }

    // Looked up by name from the bootstrap method c; decrypts and caches the entry at the given index.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The per-call key is derived from the seed passed by the call site, so every linked call
        // supplies its own seed alongside the cache index.
        long value = seed ^ 0x6eL ^ 0x1e7d055f24aa774cL;
        // Entries are decrypted only once; later calls with the same index return the cached
        // string without touching the cipher.
        if (decryptCache[index] == null) {
            DESKeySpec spec;
            SecretKeyFactory factory;
            Cipher cipher;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (32 + 36), (byte) (24 + 45),
                        (byte) (16 + 67), (byte) (8 + 39), (byte) (25 + 42), (byte) (44 + 22), (byte) (59 + 8),
                        (byte) (18 + 29), (byte) (38 + 42), (byte) (35 + 40), (byte) (64 + 3), (byte) (55 + 28),
                        (byte) (5 + 48), (byte) (19 + 61), 97, (byte) (37 + 63), (byte) (72 + 28), (byte) (103 + 2),
                        110, (byte) (68 + 35)}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (17 + 66)},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failure to obtain the cipher or key factory becomes an unchecked exception, so
                // it reaches callers of the linkedStringN methods.
                throw new RuntimeException(StringVault.unscramble("\u014c\u0159\u0158\u011b\u015b\u0157\u0152\u015b\u0166\u0155\u0122\u0157\u015d\u0157\u016b\u0127\u04c2\u04c2\u048e\u04b3\u04b2\u04a7\u04b1\u04b8\u04b5\u04c2",
                        (byte) 53, 66));
            }
            // Same big-endian byte split as in loadLabelCache, applied to the derived value.
            byte[] keyData = new byte[8];
            keyData[0] = (byte) (value >>> 56);
            for (int i = 1; i < 8; i++) {
                keyData[i] = (byte) (value << i * 8 >>> 56);
            }
            spec = new DESKeySpec(keyData);
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
            cipher.init(2, factory.generateSecret(spec), ivSpec);
            // The entry is Base64-decoded, then decrypted. A wrong key or padding makes doFinal
            // throw BadPaddingException, which propagates out of the call site.
            byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(labelCache[index]));
            decryptCache[index] = new String(decrypted, StandardCharsets.UTF_8);
        }
        return decryptCache[index];
    }

    /**
     * Bootstrap for every linked string call: it resolves a static method of this class and adapts
     * it with asType to the requested type. The result is wrapped in a MutableCallSite. The name
     * argument is used only in the error message.
     */
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(NumberFormats.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(TextVault.decode("\u0476\u0498\u049a\u047a\u049e\u04bd\u04b5\u04cb\u04b7\u0486\u04c4\u04ba\u04c8\u04c2\u048b\u04b0\u04d2\u04d1\u04c9\u04cf\u04c9\u049e",
                    (byte) 51, 67), NumberFormats.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or type-conversion failure is reported with the requested name and type
            // appended, and the original exception is kept as the cause.
            throw new RuntimeException(StringMask.unscramble("\u0148\u0155\u0154\u0117\u0157\u0153\u014e\u0157\u0162\u0151\u011e\u0153\u0159\u0153\u0167\u0123\u04be\u04be\u048a\u04af\u04ae\u04a3\u04ad\u04b4\u04b1\u04be\u0139",
                    (byte) 51, 66) + name
                    + TextMask.unscramble("\u011f", (byte) 51, 66)
                    + type.toString(), e);
        }
    }

    /**
     * The unchecked cast to T is erased at run time, so a checked Throwable is thrown as-is
     * without being declared by callers.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Caches one linked result per slot in a fixed array of 12. Slot 1 holds the bootstrap handle;
     * slot 0 and slots 2 to 11 hold the call sites for linkedString0 through linkedString10.
     */
    private static final class CallSiteLinker {
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(12);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(int slot, Object value, LinkageError error) {
            // compareAndSet lets only the first writer fill a slot. Reading the slot back
            // afterwards makes every racing thread use the same winner, even if its own attempt
            // lost.
            cells.compareAndSet(slot, null, new CallSiteLinker(value, error));
            return cells.get(slot);
        }

        /**
         * A cached failure is rethrown on every use, so a slot that failed once is never linked
         * again.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with Lookup, name and MethodType. It then requires a CallSite
         * whose target type equals the requested type (arguments[2]).
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Returns a bootstrap result cast by an identity handle of the class in arguments[2]. The
         * bootstrap must take at least two parameters with a Lookup first.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A cause that is already a LinkageError is returned unchanged.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            // Starts from IncompatibleClassChangeError and is replaced by a more specific error
            // for access, missing-method and missing-field exceptions. The message of the original
            // exception is kept.
            LinkageError result = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                result = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(exception.getMessage());
            }
            // The cause is the underlying cause when there is one, otherwise the reflective
            // exception itself.
            result.initCause(exception.getCause() == null ? exception : exception.getCause());
            return result;
        }

        static <T extends Throwable> RuntimeException pass(Throwable exception) throws T {
            throw (T) exception;
        }
    }

    /**
     * Links slot 0 on first use and caches it. A LinkageError during linking is stored, so every
     * later call rethrows it.
     */
    private static String linkedString0(int index, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringCallType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinker.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String shape that stringCallType gives.
            // Changing the cast or the argument types would throw WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Looks up c once, caching it in slot 1. Reflective failures are converted by failure so that
     * the slot always holds a LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(NumberFormats.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
            } catch (LinkageError e) {
                linked = CallSiteLinker.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match c's parameter and return types exactly, or findStatic throws
     * NoSuchMethodException.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The call-site type shared by every linkedStringN method, and the type that site checks each
     * bootstrap result against.
     */
    private static MethodType stringCallType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern as linkedString0, cached in slot 2. The slot number, not the name string, keeps
     * each method's call site separate.
     */
    private static String linkedString1(int index, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringCallType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinker.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String linkedString2(int index, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", stringCallType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinker.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String linkedString3(int index, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", stringCallType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinker.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String linkedString4(int index, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", stringCallType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinker.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String linkedString5(int index, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", stringCallType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinker.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String linkedString6(int index, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", stringCallType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinker.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String linkedString7(int index, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", stringCallType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinker.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Cached in slot 9. It shares a name string with linkedString0 but not its slot, so it links
     * its own call site.
     */
    private static String linkedString8(int index, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringCallType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinker.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static String linkedString9(int index, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringCallType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinker.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Last call site, cached in slot 11, the final index of the 12-slot array; adding another
     * linked method would need a larger array.
     */
    private static String linkedString10(int index, long seed) {
        CallSiteLinker linked = CallSiteLinker.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringCallType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinker.keep(11, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }
}
