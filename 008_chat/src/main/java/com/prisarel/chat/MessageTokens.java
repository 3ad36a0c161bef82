/*
 * Formats one stored instant through eight date patterns, and formats the span between two
 * instants as a list of unit amounts. Each instance getter calls initPatterns, which on first use
 * fills all eight pattern fields by running SimpleDateFormat over the stored timestamp in the
 * stored locale. The pattern text comes from resolver methods, as do the separator and fallback
 * suffix that formatDifference uses. Each resolver links a call site once through the bootstrap
 * method c, caches it in a CallSiteCache cell, and invokes its target with an int and a long.
 * Method a Base64-decodes and decrypts an entry of encodedStrings with a DES-keyed cipher and
 * keeps the text in decryptCache. The static initializer sizes both arrays and fills
 * encodedStrings before any of this can run.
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
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class MessageTokens {

    /**
     * Plain text per slot, filled by a on first request for that index; a null slot means the
     * entry has not been decrypted yet.
     */
    private static String[] decryptCache;
    private static int decryptCacheSize;
    /**
     * Base64 ciphertext per slot, written once by initEncodedStrings and read by a; both arrays
     * are indexed by the same slot number.
     */
    private static String[] encodedStrings;
    private static int encodedSize;
    /**
     * Assigned in initEncodedStrings and combined there with a fixed mask to form that method's
     * cipher key.
     */
    private static long keySeed;

    static {
        // Int shift counts use only their low five bits, so 146 acts as 18 and -146 as 14. Since
        // 2621440 is 10 × 2^18, the right shift gives 10 and the left shift gives 10 × 2^32, which
        // wraps to 0, so the size is 10; the & ~0 changes nothing.
        decryptCacheSize = (2621440 >>> 146 | 2621440 << -146) & ~0;
        // Likewise 139 acts as 11 and -139 as 21, and 20480 is 10 × 2^11, so this size is also 10,
        // one slot for each entry written in case 0 below.
        encodedSize = 20480 >>> 139 | 20480 << -139;
        decryptCache = new String[decryptCacheSize];
        encodedStrings = new String[encodedSize];
        // Must come after both arrays are allocated, since initEncodedStrings writes into
        // encodedStrings directly.
        initEncodedStrings();
    }

    private final long timestamp;
    private final Locale locale;
    /**
     * The eight pattern fields stay null until initPatterns runs; patternOne doubles as the
     * "already filled" flag.
     */
    private String patternOne;
    private String patternTwo;
    private String patternThree;
    private String patternFour;
    private String patternFive;
    private String patternSix;
    private String patternSeven;
    private String patternEight;

    /**
     * Uses the JVM default locale at construction time; later changes to the default do not affect
     * this instance.
     */
    public MessageTokens(long timestamp) {
        this(timestamp, Locale.getDefault());
    }

    /**
     * Captures the current time once, so every pattern getter formats the same instant no matter
     * when it is called.
     */
    public MessageTokens(Locale locale) {
        this(System.currentTimeMillis(), locale);
    }

    public MessageTokens() {
        this(Locale.getDefault());
    }

    /**
     * The locale is passed to SimpleDateFormat on each format call, which throws
     * NullPointerException for a null locale, so a null here only fails later, on the first
     * getter.
     */
    public MessageTokens(long timestamp, Locale locale) {
        this.timestamp = timestamp;
        this.locale = locale;
    }

    /**
     * The order of the arguments does not matter, because formatDifference uses the absolute gap;
     * a since value in the future gives the same text as one the same distance in the past.
     */
    public static String formatSince(long since) {
        return formatBetween(since, System.currentTimeMillis());
    }

    /**
     * Always produces the full form, because it passes false for abbreviated.
     */
    public static String formatBetween(long one, long two) {
        boolean abbreviated = false;
        return formatDifference(one, two, abbreviated);
    }

    /**
     * Walks DurationUnit in declaration order and appends each unit whose amount is positive,
     * joined by the resolved separator. With no positive amount, it returns a fractional fallback
     * instead.
     */
    public static String formatDifference(long one, long two, boolean abbreviated) {
        // Subtracting the smaller from the larger makes the result the same for (one, two) and
        // (two, one).
        long delta = Math.max(one, two) - Math.min(one, two);

        StringBuilder b = new StringBuilder();
        for (DurationUnit unit : DurationUnit.values()) {
            // In the abbreviated form, the BASE unit is dropped once delta reaches the threshold,
            // so only coarser units remain for large spans.
            if (abbreviated && unit == DurationUnit.BASE && delta >= Long.reverse(456833887201394688L)) continue;
            // Each unit's zeroIndex function turns the whole delta into that unit's amount; the
            // result is unboxed from Long, so the function must return a Long.
            long amount = (Long) unit.zeroIndex.apply(delta);
            // Zero amounts are skipped entirely, so there is never an empty entry such as a zero
            // followed by a suffix.
            if (amount > 0) {
                // The separator goes only between parts, never before the first or after the last.
                if (b.length() > 0) {
                    b.append(resolveSeparator(8, Long.reverse(1946916417447167322L)));
                }
                b.append(amount).append(unit.suffix);
            }
        }

        // Reached only when every unit amount was zero, so without this branch the method would
        // return an empty string.
        if (b.length() == 0) {
            // Builds a double from delta's remainder by one constant divided by another, and adds
            // the fallback suffix; the remainder is a long, so the division is done in floating
            // point.
            double remainder = delta % Long.reverse(1711367858400788480L) / Double.longBitsToDouble(Long.reverse(192770L));
            return remainder + resolveFallbackSuffix(9, Long.reverse(1946916417447167322L));
        }
        return b.toString();
    }

    /**
     * Every getter first forces lazy initialization, so the first call on any getter fills all
     * eight fields at once.
     */
    public String getPatternOne() {
        initPatterns();
        return patternOne;
    }

    public String getPatternTwo() {
        initPatterns();
        return patternTwo;
    }

    public String getPatternThree() {
        initPatterns();
        return patternThree;
    }

    public String getPatternFour() {
        initPatterns();
        return patternFour;
    }

    public String getPatternFive() {
        initPatterns();
        return patternFive;
    }

    public String getPatternSix() {
        initPatterns();
        return patternSix;
    }

    public String getPatternSeven() {
        initPatterns();
        return patternSeven;
    }

    public String getPatternEight() {
        initPatterns();
        return patternEight;
    }

    /**
     * Synchronized so that two threads making their first call do not both run the eight resolver
     * and format steps on the same instance.
     */
    private synchronized void initPatterns() {
        if (patternOne == null) {
            // Indexes 0 to 7 are passed in order, one per pattern; each resolver result is used as
            // a SimpleDateFormat pattern against this instance's timestamp and locale.
            patternOne = formatDate(resolvePatternOne(0, Long.reverse(1946916417447167322L)));
            patternTwo = formatDate(resolvePatternTwo(1, Long.reverse(1946916417447167322L)));
            patternThree = formatDate(resolvePatternThree(2, Long.reverse(1946916417447167322L)));
            // The key argument for patterns four, six and seven is the XOR of two reversed
            // constants rather than the single reversed constant used for the others.
            patternFour = formatDate(resolvePatternFour(3, Long.reverse(-3241230353283644070L) ^ Long.reverse(-4035225266123964416L)));
            patternFive = formatDate(resolvePatternFive(4, Long.reverse(1946916417447167322L)));
            patternSix = formatDate(resolvePatternSix(5, Long.reverse(-3241230353283644070L) ^ Long.reverse(-4035225266123964416L)));
            patternSeven = formatDate(resolvePatternSeven(6, Long.reverse(-3241230353283644070L) ^ Long.reverse(-4035225266123964416L)));
            patternEight = formatDate(resolvePatternEight(7, Long.reverse(1946916417447167322L)));
        }
    }

    /**
     * Builds a new SimpleDateFormat on every call, so no formatter instance is shared between
     * threads or calls; a malformed pattern throws IllegalArgumentException here.
     */
    private String formatDate(String pattern) {
        return new SimpleDateFormat(pattern, locale).format(new Date(timestamp));
    }

    /**
     * Fills encodedStrings during class initialization; any failure escapes through rethrow and
     * leaves the class unusable.
     */
    private static void initEncodedStrings() {
        try {
            keySeed = 6530512725765464267L;
            // The XOR with a fixed mask yields the 64-bit value that is split into the eight DES
            // key bytes below.
            long cipherKeyLong = keySeed ^ 0x2bb938c4be0d8271L;

            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (55 + 13), (byte) (38 + 31), 83,
                    (byte) (16 + 31), (byte) (52 + 15), (byte) (33 + 33), (byte) (64 + 3), (byte) (39 + 8),
                    (byte) (79 + 1), (byte) (53 + 22), (byte) (55 + 12), (byte) (3 + 80), (byte) (11 + 42),
                    (byte) (46 + 34), (byte) (30 + 67), (byte) (69 + 31), 100, (byte) (95 + 10), (byte) (44 + 66),
                    (byte) (80 + 23)}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (43 + 26), 83},
                    StandardCharsets.UTF_8));
            {
                {
                    // Splits the long into big-endian bytes: byte i takes the value shifted left
                    // by 8·i, keeping the top eight bits, so 0x0102030405060708L gives the bytes
                    // 01 through 08.
                    byte[] keyBytes = new byte[8];
                    keyBytes[0] = (byte) ((int) (cipherKeyLong >>> 56));
                    for (int i = 1; i < 8; ++i) {
                        keyBytes[i] = (byte) ((int) (cipherKeyLong << i * 8 >>> 56));
                    }
                    // Mode 2 is Cipher.DECRYPT_MODE; the key passes through DESKeySpec, which
                    // reads the first eight bytes of the array.
                    cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
                }
            }
            // Only the first case runs; the loop ends after one pass.
            for (int i = 0, len = 1; i < len; i++) {
                switch (i) {
                    case 0:
                        // Case 0 writes slots 0 to 9 from the helper decoders; whatever they
                        // return must be Base64 text, or a fails when it decodes that slot.
                        encodedStrings[0] = AltEncodedFirstEntry.decode("\u0444\u045c\u045d\u045a\u0458\u0478\u046f\u043b\u045a\u043c\u043d\u044b",
                                (byte) 26, 68);
                        encodedStrings[1] = ScrambledText.decipher("\u051a\u0521\u053d\u0543\u054c\u050e\u0543\u0540\u054b\u0511\u0543\u051e",
                                (byte) 26, 70);
                        encodedStrings[2] = HiddenText.decipher("\u052b\u0527\u050b\u0549\u0526\u050b\u0530\u0555\u0548\u0522\u0525\u051e",
                                (byte) 26, 70);
                        encodedStrings[3] = MaskedText.unscramble("\u050b\u051b\u0542\u050a\u0529\u053f\u0551\u050f\u0521\u052d\u0514\u051e",
                                (byte) 26, 69);
                        encodedStrings[4] = PackedText.unscramble("\u051d\u051f\u0528\u051f\u050d\u0529\u0544\u0545\u054f\u0544\u0510\u051e",
                                (byte) 26, 69);
                        encodedStrings[5] = ShuffledText.unshuffle("\u0119\u012e\u00f6\u0124\u012e\u00fd\u010e\u0102\u00fc\u0103\u010a\u00fb",
                                (byte) 26, 66);
                        encodedStrings[6] = CodedText.decode("\u0437\u046b\u0470\u047d\u0459\u0469\u0454\u047b\u0456\u046d\u0478\u044b",
                                (byte) 26, 68);
                        encodedStrings[7] = ShuffledText.decipher("\u053c\u0529\u050f\u050e\u051f\u0511\u0541\u054c\u0529\u0510\u0529\u051e",
                                (byte) 26, 70);
                        encodedStrings[8] = VeiledText.unmask("\u0467\u0458\u0438\u047e\u0475\u0460\u0473\u0483\u045d\u0477\u0462\u044b",
                                (byte) 26, 67);
                        encodedStrings[9] = LockedText.restore("\u00e8\u0116\u0119\u0107\u00e9\u00e7\u011b\u0128\u0130\u00f3\u012c\u00fb",
                                (byte) 26, 65);

                        // Continue moves on to i = 1, which equals len, so the loop ends right
                        // after this case.
                        continue;
                    case 1:
                        encodedStrings[0] = ShuffledText.decode("\u0471\u0446\u0434\u0436\u045b\u046d\u0470\u0471\u0458\u0454\u0445\u044b",
                                (byte) 26, 68);
                        encodedStrings[1] = WrappedText.unshuffle("\u012b\u010b\u0127\u012a\u0129\u0120\u0108\u0124\u010c\u012e\u0128\u00fb",
                                (byte) 26, 66);
                        encodedStrings[2] = GuardedText.decode("\u0453\u0446\u0430\u0477\u043c\u0441\u0455\u0452\u0479\u0453\u047c\u044b",
                                (byte) 26, 68);
                        encodedStrings[3] = ObscuredText.decode("\u044f\u047c\u047e\u0469\u0455\u046d\u047a\u047d\u0441\u044d\u0484\u044b",
                                (byte) 26, 68);
                        encodedStrings[4] = LockedText.unmask("\u0466\u0433\u0452\u0448\u0461\u043f\u045b\u0460\u045c\u0478\u0456\u044b",
                                (byte) 26, 67);
                        encodedStrings[5] = VeiledText.decode("\u0466\u0435\u0473\u0460\u0432\u0455\u0481\u0441\u044e\u0485\u0477\u0481\u045a\u047a\u047d\u0484\u047f\u048d\u0466\u048c\u046a\u048f\u0456\u0457",
                                (byte) 26, 68);
                        encodedStrings[6] = CryptText.restore("\u0120\u0123\u0107\u00fa\u0124\u00e3\u00f1\u0124\u012e\u011d\u0127\u011f\u0114\u0130\u00f9\u011c\u0133\u0130\u0137\u0130\u011c\u0109\u0106\u0107",
                                (byte) 26, 65);
                        encodedStrings[7] = WrappedText.unshuffle("\u0106\u00e3\u012c\u011f\u010e\u00fa\u00eb\u012d\u011d\u00ee\u0121\u012c\u00f3\u00f2\u0128\u0115\u012f\u010b\u00f7\u013f\u012d\u0119\u0106\u0107",
                                (byte) 26, 66);
                        encodedStrings[8] = SealedText.restore("\u011e\u011a\u0129\u011d\u00ec\u011e\u0105\u011b\u0107\u0110\u0124\u00fb",
                                (byte) 26, 65);
                        encodedStrings[9] = ObscuredText.decipher("\u052f\u050b\u050c\u052d\u050c\u0541\u0528\u0512\u053f\u054f\u052d\u051e",
                                (byte) 26, 70);

                        continue;
                    case 2:
                        encodedStrings[0] = ShuffledText.unscramble("\u0538\u054c\u051b\u052a\u054e\u0555\u052d\u051f\u053f\u0539\u0543\u051e",
                                (byte) 26, 69);

                        continue;
                    case 4:
                        encodedStrings[0] = SealedText.restore("\u010b\u00df\u0118\u0121\u011c\u0108\u011d\u0104\u0110\u010c\u0113\u00ed\u00f6\u0104\u013b\u0103\u011a\u0116\u0118\u0127\u012e\u0118\u011a\u00fc\u00ff\u010d\u013c\u010f\u0107\u0137\u0120\u0105",
                                (byte) 26, 65);

                        continue;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unwrapped, checked or not; from a static
            // initializer, a non-Error exception then surfaces as ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    // Decrypts the encoded string at the given index once and caches the result.
    private static String a(int idx, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is masked twice before use, so the value passed in is never the raw DES
        // key.
        key = key ^ 0x13L ^ 0x2bb938c4be0d8271L;
        // Decryption happens only on the first request for a slot; later calls return the cached
        // string without touching the cipher.
        if (decryptCache[idx] == null) {
            Cipher cipher;

            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (44 + 24), 69, (byte) (31 + 52),
                        (byte) (34 + 13), (byte) (8 + 59), 66, (byte) (38 + 29), (byte) (25 + 22), (byte) (30 + 50),
                        (byte) (22 + 53), (byte) (11 + 56), (byte) (82 + 1), (byte) (19 + 34), (byte) (41 + 39),
                        (byte) (7 + 90), (byte) (35 + 65), (byte) (71 + 29), (byte) (35 + 70), (byte) (51 + 59),
                        (byte) (35 + 68)}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (40 + 43)},
                        StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // Fails with an unchecked exception when the cipher or key factory cannot be
                // obtained; the original exception is not attached as a cause.
                throw new RuntimeException(SealedText.decipher("\u0569\u0576\u0575\u0538\u0578\u0574\u056f\u0578\u0583\u0572\u053f\u0574\u057a\u0574\u0588\u0544\u08df\u08b2\u08b3\u08dd\u08cf\u08d2\u08b7\u08c0\u08e0\u08d9\u08d3\u08bc\u08ca\u08c9",
                        (byte) 74, 70));
            }
            {
                {
                    // Same big-endian split as in initEncodedStrings, applied to the masked key.
                    byte[] keyBytes = new byte[8];
                    keyBytes[0] = (byte) ((int) (key >>> 56));
                    for (int i = 1; i < 8; ++i) {
                        keyBytes[i] = (byte) ((int) (key << i * 8 >>> 56));
                    }
                    cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
                }
            }

            // Base64-decodes the slot, decrypts it in one doFinal call and reads the bytes as
            // UTF-8; a null slot or a wrong key throws here, and nothing is cached.
            decryptCache[idx] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[idx])), StandardCharsets.UTF_8);
        }
        return decryptCache[idx];
    }

    // Bootstrap for the call sites below; looked up by its name "c".
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Looks up a static method of this class by a fixed name and a descriptor parsed with
            // this class's loader, then adapts it with asType to the call site's type. The name
            // argument takes no part in the lookup, so every call site linked here gets the same
            // target.
            return new MutableCallSite(lookup.findStatic(MessageTokens.class
                    , new String(new byte[]{97}, StandardCharsets.UTF_8)
                    , MethodType.fromMethodDescriptorString(CryptText.decode("\u04c4\u04e6\u04e8\u04c8\u04ec\u050b\u0503\u0519\u0505\u04d4\u0512\u0508\u0516\u0510\u04d9\u04fe\u0520\u051f\u0517\u051d\u0517\u04ec",
                            (byte) 77, 68)
                            , (MessageTokens.class.getClassLoader()))).asType(type));
        } catch (Exception ex) {
            // On failure, the call-site name and type are added to the message, and the original
            // exception is kept as the cause.
            throw new RuntimeException(ShadowText.decode("\u04ff\u050c\u050b\u04ce\u050e\u050a\u0505\u050e\u0519\u0508\u04d5\u050a\u0510\u050a\u051e\u04da\u0875\u0848\u0849\u0873\u0865\u0868\u084d\u0856\u0876\u086f\u0869\u0852\u0860\u085f\u04f4",
                    (byte) 77, 68)
                    + name + BlindText.unmask("\u04d6", (byte) 77, 67)
                    + type.toString(), ex);
        }
    }

    /**
     * Uses an unchecked cast to an erased type variable so that a checked throwable is thrown
     * without being declared. The RuntimeException return type lets callers write throw
     * rethrow(x), although the method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Memoizes one linkage outcome per cell: either a value or the LinkageError raised while
     * making it. Cell 1 holds the bootstrap handle; cells 0 and 2 to 10 hold one call site per
     * resolver method.
     */
    private static final class CallSiteCache {
        /**
         * Eleven cells cover indices 0 to 10, one for the bootstrap handle and one for each of the
         * ten resolvers.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(11);

        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            // Installs an entry only into an empty cell, then returns whatever the cell holds.
            // When threads race, the first stored outcome wins and every thread uses that same
            // entry.
            cells.compareAndSet(cell, null , new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the cached error on every call, so a failed link keeps failing the same way
         * instead of being retried.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // The arguments are the lookup, the call-site name and the method type, matching
                // the (Lookup, String, MethodType) signature that bootstrapHandle looks up.
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) throw new ClassCastException();

                // The target type must equal the requested type exactly, because the resolvers
                // later call invokeExact, which accepts no adaptation.
                if (!((CallSite) made).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();

                return made;
            } catch (Error e) {
                // Errors such as a cached LinkageError pass through unchanged; only non-Error
                // throwables are wrapped.
                throw e;
            } catch (Throwable e) {
                // Wrapping in BootstrapMethodError makes any non-Error failure a LinkageError,
                // which the resolvers catch and cache.
                throw new BootstrapMethodError(e);
            }
        }

        @SuppressWarnings("unused")
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                MethodHandle filter = MethodHandles.identity((Class<?>) args[2]);
                return filter.invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Turns a reflective failure into the matching LinkageError so that it can be stored in a
         * cell.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError cause is returned as it is, without a new wrapper.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }

            // IncompatibleClassChangeError is the default; the three checks below cover disjoint
            // exception types, so at most one of them replaces it.
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());

            // The cause is the underlying cause when there is one, otherwise the reflective
            // exception itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Finds bootstrap method c once and caches the handle or the failure in cell 1; every resolver
     * links through this handle.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cached = CallSiteCache.cells.get(1);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(1, MethodHandles.lookup()
                        .findStatic(MessageTokens.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // A lookup failure is cached as a LinkageError, so later calls throw it again
                // without another lookup.
                cached = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(1, null, e);
            }
        }
        // Returns the handle, or throws the cached error.
        return (MethodHandle)(cached.get());
    }

    /**
     * Type (Lookup, String, MethodType)Object, which must match c's declaration for findStatic to
     * succeed.
     */
    private static java.lang.invoke.MethodType bootstrapType() {
        Class<?>[] components = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class,components);
    }

    /**
     * Type (int, long)String; it matches the resolvers' own parameters and return value, which
     * invokeExact requires.
     */
    private static java.lang.invoke.MethodType callSiteType() {
        Class<?>[] components = {int.class, long.class};
        return MethodType.methodType(String.class,components);
    }

    /**
     * Links its call site on first use into cell 0, then invokes the site's current target with
     * both arguments. A link failure is cached, and any later call on this resolver throws that
     * same error.
     */
    private static String resolvePatternOne(int seed0, long seed1) {
        CallSiteCache cached = CallSiteCache.cells.get(0);
        if (cached == null) {
            try {
                // The name string is used only in c's error message.
                cached = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u3e80", callSiteType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            // The (String) cast and the int and long argument types make the call's type (int,
            // long)String, the exact type that site checked.
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(seed0, seed1);
        } catch (Throwable t) {
            // Whatever the target throws, checked or not, escapes unchanged.
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same steps as resolvePatternOne, using cell 2.
     */
    private static String resolvePatternTwo(int seed0, long seed1) {
        CallSiteCache cached = CallSiteCache.cells.get(2);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u3e83", callSiteType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(seed0, seed1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same steps as resolvePatternOne, using cell 3.
     */
    private static String resolvePatternThree(int seed0, long seed1) {
        CallSiteCache cached = CallSiteCache.cells.get(3);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u3e86", callSiteType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(seed0, seed1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same steps as resolvePatternOne, using cell 4.
     */
    private static String resolvePatternFour(int seed0, long seed1) {
        CallSiteCache cached = CallSiteCache.cells.get(4);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u3e89", callSiteType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(seed0, seed1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same steps as resolvePatternOne, using cell 5.
     */
    private static String resolvePatternFive(int seed0, long seed1) {
        CallSiteCache cached = CallSiteCache.cells.get(5);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u3e8c", callSiteType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(seed0, seed1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same steps as resolvePatternOne, using cell 6.
     */
    private static String resolvePatternSix(int seed0, long seed1) {
        CallSiteCache cached = CallSiteCache.cells.get(6);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u3e8f", callSiteType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(seed0, seed1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same steps as resolvePatternOne, using cell 7.
     */
    private static String resolvePatternSeven(int seed0, long seed1) {
        CallSiteCache cached = CallSiteCache.cells.get(7);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u3e92", callSiteType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(seed0, seed1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same steps as resolvePatternOne, using cell 8.
     */
    private static String resolvePatternEight(int seed0, long seed1) {
        CallSiteCache cached = CallSiteCache.cells.get(8);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u3e95", callSiteType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(seed0, seed1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Shares its call-site name with resolvePatternOne but has its own cell, 9, so it is linked
     * separately; formatDifference calls it with index 8.
     */
    private static String resolveSeparator(int seed0, long seed1) {
        CallSiteCache cached = CallSiteCache.cells.get(9);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u3e80", callSiteType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(seed0, seed1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Uses cell 10 and is called with index 9; like the others, it links once and replays a cached
     * link failure.
     */
    private static String resolveFallbackSuffix(int seed0, long seed1) {
        CallSiteCache cached = CallSiteCache.cells.get(10);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                        "\u3e83", callSiteType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(seed0, seed1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
}
