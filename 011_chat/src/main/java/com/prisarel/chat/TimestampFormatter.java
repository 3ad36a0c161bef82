/*
 * Builds display strings for one instant and for the gap between two instants. A
 * TimestampFormatter holds one epoch-millisecond timestamp and a locale; the first getter call
 * fetches eight date patterns, formats the timestamp with each, and caches the results in instance
 * fields. The static duration methods walk the DurationUnit values to join non-zero parts, or
 * return a fractional value plus a label when none are non-zero. Every pattern, separator and
 * label string comes from a private helper that lazily links a CallSite, stores it in a shared
 * Linkage slot, and invokes its target with an index and a key. That target reads entries of a
 * static string table, which the static initializer fills at class load.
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

public class TimestampFormatter {
    /**
     * Locale handed to each SimpleDateFormat; a null locale is accepted here but makes the first
     * getter throw, since SimpleDateFormat rejects a null locale.
     */
    private final Locale locale;
    /**
     * Instant to format, in milliseconds since the epoch, as the Date constructor in formatPattern
     * expects.
     */
    private final long timestamp;

    /**
     * Formatted results, each null until ensureInitialized runs and then fixed for the life of the
     * object.
     */
    private String defaultFormat;
    private String dateFormat;
    private String timeFormat;
    private String timeShortFormat;
    private String dateTimeFormat;
    private String monthFormat;
    private String weekdayFormat;
    private String yearFormat;

    public TimestampFormatter() {
        // Formats the current time, because the chain reaches the (Locale) constructor, which
        // reads System.currentTimeMillis().
        this(Locale.getDefault());
    }

    public TimestampFormatter(long timestamp) {
        this(timestamp, Locale.getDefault());
    }

    public TimestampFormatter(Locale locale) {
        this(System.currentTimeMillis(), locale);
    }

    public TimestampFormatter(long timestamp, Locale locale) {
        this.timestamp = timestamp;
        this.locale = locale;
    }

    public String getDefaultFormat() {
        // Each getter calls ensureInitialized first, so whichever getter runs first fills all
        // eight fields at once.
        ensureInitialized();
        return defaultFormat;
    }

    public String getDateFormat() {
        ensureInitialized();
        return dateFormat;
    }

    public String getTimeFormat() {
        ensureInitialized();
        return timeFormat;
    }

    public String getTimeShortFormat() {
        ensureInitialized();
        return timeShortFormat;
    }

    public String getDateTimeFormat() {
        ensureInitialized();
        return dateTimeFormat;
    }

    public String getMonthFormat() {
        ensureInitialized();
        return monthFormat;
    }

    public String getWeekdayFormat() {
        ensureInitialized();
        return weekdayFormat;
    }

    public String getYearFormat() {
        ensureInitialized();
        return yearFormat;
    }

    /**
     * Lazily fills every cached format field on the first getter call; a non-null defaultFormat is
     * the sign that this has already run. The method is synchronized, so the fields are computed
     * once and every thread sees them all filled.
     */
    private synchronized void ensureInitialized() {
        if (defaultFormat != null) {
            return;
        }
        // Each line fetches a pattern string through its own call-site helper and formats the
        // stored timestamp with it; the pattern helpers get a key XORed with its mask, except time
        // and month, which pass the key unchanged.
        defaultFormat = formatPattern(defaultPattern(defaultPatternIndex, defaultPatternKey ^ defaultPatternMask));
        dateFormat = formatPattern(datePattern(datePatternIndex, datePatternKey ^ datePatternMask));
        timeFormat = formatPattern(timePattern(timePatternIndex, timePatternKey));
        timeShortFormat = formatPattern(timeShortPattern(timeShortPatternIndex, timeShortPatternKey ^ timeShortPatternMask));
        // dateTime and year AND their index with a mask before the lookup, while the others pass
        // the index unchanged.
        dateTimeFormat = formatPattern(dateTimePattern(dateTimePatternIndex & dateTimePatternIndexMask, dateTimePatternKey));
        monthFormat = formatPattern(monthPattern(monthPatternIndex, monthPatternKey));
        weekdayFormat = formatPattern(weekdayPattern(weekdayPatternIndex, weekdayPatternKey ^ weekdayPatternMask));
        yearFormat = formatPattern(yearPattern(yearPatternIndex & yearPatternIndexMask, yearPatternKey));
    }

    private String formatPattern(String pattern) {
        // A new SimpleDateFormat is built on every call, so no formatter instance is shared
        // between threads; the Date is rendered in the JVM's default time zone.
        return new SimpleDateFormat(pattern, locale).format(new Date(timestamp));
    }

    /**
     * Length at or above which formatDurationParts skips DAY when removeHorus is true.
     */
    private static long dayUnitThreshold;
    /**
     * fractionModulus and fractionDivisor turn the leftover difference into the fractional value
     * returned when no unit yields a positive count.
     */
    private static double fractionDivisor;
    private static long fractionModulus;

    public static String formatAgo(long timestamp) {
        // Because formatDurationParts takes the absolute difference, a timestamp in the future
        // gives the same text as one equally far in the past.
        return formatDuration(timestamp, System.currentTimeMillis());
    }

    public static String formatDuration(long from, long to) {
        // Whether DAY may be skipped comes from the static compactByDefault flag, which is set
        // once in the static initializer.
        return formatDurationParts(from, to, compactByDefault != 0);
    }

    public static String formatDurationParts(long from, long to, boolean removeHorus) {
        // Absolute difference, so argument order does not matter: from 5000 and to 2000 give diff
        // 3000, as does the reverse. If the two values lie more than Long.MAX_VALUE apart, the
        // subtraction wraps to a negative diff.
        long diff = Math.max(from, to) - Math.min(from, to);
        StringBuilder sb = new StringBuilder();

        // Units are visited in DurationUnit declaration order, so the parts appear in that order
        // in the result.
        for (DurationUnit unit : DurationUnit.values()) {
            // In compact mode, DAY is dropped only once diff reaches dayUnitThreshold; below that
            // threshold it is still converted like any other unit.
            if (removeHorus && unit == DurationUnit.DAY && diff >= dayUnitThreshold) continue;
            long value = unit.converter.apply(diff);
            // Units whose converted count is zero or negative add nothing, not even a separator.
            if (value <= 0) continue;
            if (sb.length() > 0) {
                // A separator goes only between parts, never before the first one, since the
                // builder is empty until a part is added.
                sb.append(separator(separatorIndex, separatorKey ^ separatorMask));
            }
            sb.append(value).append(unit.suffix);
        }

        if (sb.length() == 0) {
            // Reached when no unit gave a positive count; for diff 0 this is 0 / fractionDivisor,
            // which prints as 0.0 before the label when the modulus and divisor are non-zero.
            double delta = (diff % fractionModulus) / fractionDivisor;
            return delta + zeroLabel(fallbackSuffixIndex, fallbackSuffixKey ^ fallbackSuffixMask);
        }

        return sb.toString();
    }

    /**
     * Length of decodedStrings, the per-index cache that method a fills.
     */
    private static int decodedCount;

    /**
     * Length of encodedStrings; it must be at least 10, because case 0 of initStrings writes slots
     * 0 to 9.
     */
    private static int encodedCount;
    private static String[] encodedStrings;
    private static String[] decodedStrings;

    private static int defaultPatternIndex = (0 >>> 50 | 0 << -50) & ~0;
    /**
     * Field initializers like this run in textual order before the static block.
     */
    private static long defaultPatternKey = Long.reverse(-173635446973163423L);

    /**
     * Assigned in initStrings, then XORed with a constant to form that method's key bytes.
     */
    private static long stringKeySeed;

    private static long defaultPatternMask = Long.reverse(-720575940379279360L);

    private static int datePatternIndex;
    private static long datePatternKey;

    private static long datePatternMask;

    private static int timePatternIndex;

    private static long timePatternKey;

    private static int timeShortPatternIndex;

    private static long timeShortPatternKey;

    private static long timeShortPatternMask;

    private static int dateTimePatternIndex;

    private static int dateTimePatternIndexMask;

    private static long dateTimePatternKey;

    private static int monthPatternIndex;

    private static long monthPatternKey;

    private static int weekdayPatternIndex;

    private static long weekdayPatternKey;

    private static long weekdayPatternMask;

    private static int yearPatternIndex;

    private static int yearPatternIndexMask;

    private static long yearPatternKey;

    private static int compactByDefault;

    private static int separatorIndex;

    private static long separatorKey;

    private static long separatorMask;

    private static int fallbackSuffixIndex;

    private static long fallbackSuffixKey;

    private static long fallbackSuffixMask;

    static {
        // The pattern keys use two shared literals: default, date, timeShort and weekday each pair
        // one literal with the same mask literal, while time, dateTime, month and year use the
        // other literal with no mask.
        datePatternIndex = (Integer.MIN_VALUE >>> 63 | Integer.MIN_VALUE << -63) & ~0;
        datePatternKey = Long.reverse(-173635446973163423L);
        datePatternMask = Long.reverse(-720575940379279360L);
        timePatternIndex = Integer.reverse(1073741824);
        timePatternKey = Long.reverse(835170869557827681L);
        timeShortPatternIndex = Integer.reverse(-1073741824);
        timeShortPatternKey = Long.reverse(-173635446973163423L);
        timeShortPatternMask = Long.reverse(-720575940379279360L);
        dateTimePatternIndex = Integer.reverse(536870912);
        // Applied with & to dateTimePatternIndex in ensureInitialized before the index reaches the
        // call site.
        dateTimePatternIndexMask = -1 >>> 121 | -1 << -121;
        dateTimePatternKey = Long.reverse(835170869557827681L);
        monthPatternIndex = 2621440 >>> 51 | 2621440 << -51;
        monthPatternKey = Long.reverse(835170869557827681L);
        weekdayPatternIndex = Integer.reverse(1610612736);
        weekdayPatternKey = Long.reverse(-173635446973163423L);
        weekdayPatternMask = Long.reverse(-720575940379279360L);
        yearPatternIndex = Integer.reverse(-536870912);
        yearPatternIndexMask = Integer.reverse(-1);
        yearPatternKey = Long.reverse(835170869557827681L);
        // Read by formatDuration as a boolean, non-zero meaning compact mode.
        compactByDefault = (0 >>> 253 | 0 << ~253 + 1) & ~0;
        dayUnitThreshold = Long.reverse(456833887201394688L);
        separatorIndex = Integer.reverse(268435456);
        // The separator and fallback-suffix keys reuse the same key and mask literals as the
        // masked pattern keys.
        separatorKey = Long.reverse(-173635446973163423L);
        separatorMask = Long.reverse(-720575940379279360L);
        fractionModulus = Long.reverse(1711367858400788480L);
        // The divisor is rebuilt from a raw bit pattern through Double.longBitsToDouble rather
        // than from a decimal literal.
        fractionDivisor = Double.longBitsToDouble(Long.reverse(192770L));
        fallbackSuffixIndex = Integer.reverse(-1879048192);
        fallbackSuffixKey = Long.reverse(-173635446973163423L);
        fallbackSuffixMask = Long.reverse(-720575940379279360L);
        decodedCount = (1342177280 >>> 155 | 1342177280 << -155) & ~0;
        encodedCount = Integer.reverse(1342177280);

        // Both arrays are allocated before initStrings runs, because it writes into encodedStrings
        // and method a indexes both arrays.
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        initStrings();
    }

    private static void initStrings() {
        try {
            stringKeySeed = -8783710902630684225L;
            // The 64-bit seed XORed with a constant becomes the eight key bytes below.
            long hexStrOne = stringKeySeed ^ 0x7a19c4a94ab1bf6bL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (45 + 23), (byte) (47 + 22),
                    (byte) (14 + 69), (byte) (12 + 35), 67, (byte) (60 + 6), (byte) (19 + 48), (byte) (20 + 27), 80,
                    (byte) (30 + 45), (byte) (42 + 25), (byte) (12 + 71), (byte) (7 + 46), (byte) (34 + 46),
                    (byte) (58 + 39), (byte) (4 + 96), (byte) (17 + 83), (byte) (66 + 39), (byte) (84 + 26),
                    (byte) (60 + 43)}, StandardCharsets.UTF_8));

            // Any failure here or in cipher setup, including an unknown algorithm name, reaches
            // the catch at the end and is rethrown unchanged.
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (23 + 46), 83},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Splits the long into bytes, most significant first: for 0x0102030405060708, index 0
            // takes 0x01, and index 1 shifts left by 8, then right by 56 to get 0x02.
            keyBytes[0] = (byte) (hexStrOne >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (hexStrOne << 8 * i >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; DESKeySpec reads the first eight bytes of keyBytes,
            // and the IV is eight bytes long.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            int l = 1;
            int m = 0;
            // The switch is driven by m, starting at 0 and counting up while m is below l.
            while (m < l) {
                switch (m) {
                    case 0: {
                        // Each slot receives the result of a helper call that takes a literal and
                        // two small arguments; method a later Base64-decodes and decrypts the slot
                        // it is asked for.
                        encodedStrings[0] = ExceptionMessages.decrypt("\u019a\u01da\u019c\u01af\u019d\u01a9\u01a1\u01c1\u01ce\u01db\u019d\u01ab", (byte) 114, 66);
                        encodedStrings[1] = PlayerStrings.decode("\u019c\u01b9\u01ba\u01ae\u01d2\u01ce\u01b6\u01b7\u01dc\u01e1\u01ae\u01ab", (byte) 114, 65);
                        encodedStrings[2] = CommandStrings.unshift("\u057c\u0566\u0569\u057d\u0593\u0589\u0569\u0582\u0561\u0584\u059b\u0576", (byte) 114, 69);
                        encodedStrings[3] = CommandStrings.decode("\u0197\u01b4\u01ca\u01bd\u01d9\u01cc\u01ae\u01ab\u01e3\u01af\u01be\u01ab", (byte) 114, 65);
                        encodedStrings[4] = StringDecoderM.unmask("\u057b\u0565\u0587\u053f\u0574\u0540\u0558\u0574\u0582\u0584\u0566\u0553", (byte) 114, 68);
                        encodedStrings[5] = ExceptionMessages2.decode("\u01b3\u01a7\u01a8\u01af\u01b2\u019f\u01d9\u01dc\u01b1\u01db\u01be\u01ab", (byte) 114, 65);
                        encodedStrings[6] = ExceptionMessages2.unscramble("\u053b\u0559\u057e\u053d\u0570\u057e\u0573\u057e\u0576\u0583\u0566\u0553", (byte) 114, 67);
                        encodedStrings[7] = StringDecoder16Helper.reveal("\u058f\u0581\u0593\u05a1\u0586\u0588\u05a6\u059e\u05b0\u0598\u056c\u0576", (byte) 114, 70);
                        encodedStrings[8] = ErrorMessageDecoder.reveal("\u0572\u0587\u0571\u0583\u057a\u05a6\u058a\u059a\u05a7\u059b\u057d\u0576", (byte) 114, 70);
                        encodedStrings[9] = DescriptorDecoder2.decode("\u01c4\u01cd\u01be\u01cf\u01d4\u01ce\u01b2\u01c2\u01da\u01a4\u01e4\u01ab", (byte) 114, 65);
                        break;
                    }
                    case 1: {
                        encodedStrings[0] = ChannelStrings.decode("\u01a9\u01c6\u01c6\u01d8\u01a0\u01b8\u01e2\u01cb\u01ae\u01ae\u01a1\u01ab", (byte) 114, 65);
                        encodedStrings[1] = StringCipherHelper.decrypt("\u01d1\u019b\u01a9\u01ae\u01cf\u01b0\u01d5\u01b0\u01dc\u019c\u01c2\u01ab", (byte) 114, 66);
                        encodedStrings[2] = ChatStringsHelper.unshift("\u0575\u057d\u0567\u0593\u0598\u0582\u05ad\u057c\u059c\u0589\u058d\u0576", (byte) 114, 69);
                        encodedStrings[3] = DescriptorDecoder.reveal("\u05a5\u05a1\u05aa\u059a\u059a\u0598\u0568\u05ab\u057e\u05a3\u05a3\u0576", (byte) 114, 70);
                        encodedStrings[4] = DescriptorDecoder.reveal("\u05a7\u05a8\u05a8\u05a0\u056b\u058d\u058a\u05a3\u0583\u05a2\u057d\u0576", (byte) 114, 70);
                        encodedStrings[5] = FriendStrings.decode("\u01a6\u01d6\u01ac\u01a8\u01a8\u01cb\u019b\u01cd\u01d5\u01d4\u01a0\u019e\u01d1\u01df\u01dc\u01ca\u01cc\u01e5\u01ba\u01e0\u01b0\u01ef\u01b6\u01b7", (byte) 114, 65);
                        encodedStrings[6] = ExceptionMessages.decrypt("\u01d7\u01a9\u01bd\u0198\u0199\u01d8\u01ca\u01e0\u01b7\u01b6\u01d8\u01ab", (byte) 114, 66);
                        encodedStrings[7] = HelpStrings.unscramble("\u0580\u0541\u0581\u0567\u053e\u057b\u0552\u0557\u058d\u0561\u0587\u0561\u058a\u0563\u0573\u057b\u0564\u0560\u0583\u0550\u0584\u0587\u055e\u055f", (byte) 114, 67);
                        encodedStrings[8] = ActionStrings.reveal("\u0566\u059b\u0573\u059e\u055d\u0585\u0581\u0598\u05a1\u0590\u058d\u0576", (byte) 114, 70);
                        encodedStrings[9] = HelpStrings.decrypt("\u01bd\u01d2\u01da\u01b1\u0196\u01c2\u01af\u01b6\u01b8\u01ad\u01a5\u01ab", (byte) 114, 66);
                        break;
                    }
                    case 2: {
                        encodedStrings[0] = ChannelStrings.unmask("\u0575\u0561\u0560\u053e\u053e\u055d\u055b\u056c\u058b\u055f\u057c\u0568\u054b\u0566\u0562\u0572\u0570\u0583\u0576\u0582\u0557\u056f\u0568\u0574\u0570\u0589\u057a\u056a\u058e\u0589\u0597\u055a", (byte) 114, 68);
                        break;
                    }
                    case 4: {
                        encodedStrings[0] = ConfigStrings.unshift("\u0573\u057e\u0594\u0567\u0582\u05ac\u0575\u059d\u0577\u0590\u057c\u05a0\u0588\u05b1\u0570\u05b6\u05b7\u0594\u058e\u05a8\u05ad\u0594\u0581\u0582", (byte) 114, 69);
                        break;
                    }
                    default:
                        break;
                }
                ++m;
            }
        } catch (Throwable t) {
            // Rethrown as is, so a checked exception escapes the static initializer without
            // wrapping and surfaces as a class initialization error.
            throw rethrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The unchecked cast to T lets a checked exception leave without being declared; returning
        // RuntimeException lets callers write throw rethrow(t).
        throw (T) t;
    }

    // Bootstrap for the string call sites; looked up by name from bootstrapHandle().
    private static Object c(MethodHandles.Lookup caller, String invokedName, MethodType invokedType) {
        try {
            // The found handle is adapted with asType to the caller's requested type and wrapped
            // in a MutableCallSite, whose target createCallSite then compares against that type.
            return new MutableCallSite(caller.findStatic(TimestampFormatter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringCipherHelper.decode("\u00d3\u00f5\u00f7\u00d7\u00fb\u011a\u0112\u0128\u0114\u00e3\u0121\u0117\u0125\u011f\u00e8\u010d\u012f\u012e\u0126\u012c\u0126\u00fb", (byte) 22, 65), TimestampFormatter.class.getClassLoader()))
                    .asType(invokedType));
        } catch (Exception ex) {
            // invokedName appears only in this message; the method lookup itself ignores it, so
            // every call site is linked to the same target method.
            throw new RuntimeException(ConfigStrings.decrypt("\u010e\u011b\u011a\u00dd\u011d\u0119\u0114\u011d\u0128\u0117\u00e4\u0119\u011f\u0119\u012d\u00e9\u047e\u045f\u045d\u0471\u0476\u0474\u0484\u047c\u0474\u0477\u047b\u0483\u0486\u048a\u0103", (byte) 22, 66) + invokedName + FriendStrings.unscramble("\u0431", (byte) 22, 67) + invokedType.toString(), ex);
        }

    }

    // Decrypts the string at the given index once and caches it; bound by name from c(...).
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher;
        SecretKeyFactory secretKeyFactory;
        // The per-call key is folded with two constants, and the result is split into bytes the
        // same way initStrings does.
        long hexStrOne = key ^ 0x6fL ^ 0x7a19c4a94ab1bf6bL;
        // Decryption runs only while the slot is still null, so repeated calls with one index
        // return the stored string. An index outside either array throws
        // ArrayIndexOutOfBoundsException.
        if (decodedStrings[index] == null) {
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (15 + 53), (byte) (16 + 53),
                        (byte) (72 + 11), (byte) (21 + 26), (byte) (30 + 37), (byte) (36 + 30), (byte) (48 + 19),
                        (byte) (32 + 15), 80, (byte) (66 + 9), (byte) (57 + 10), (byte) (41 + 42), (byte) (34 + 19),
                        (byte) (31 + 49), (byte) (11 + 86), (byte) (92 + 8), (byte) (20 + 80), (byte) (101 + 4), 110,
                        (byte) (16 + 87)}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (17 + 51), 69, 83},
                        StandardCharsets.UTF_8));
            } catch (Exception ex) {
                // Cipher or key-factory lookup failures become an unchecked RuntimeException, so
                // callers do not see those checked types.
                throw new RuntimeException(PlayerStrings.decrypt("\u0196\u01a3\u01a2\u0165\u01a5\u01a1\u019c\u01a5\u01b0\u019f\u016c\u01a1\u01a7\u01a1\u01b5\u0171\u0506\u04e7\u04e5\u04f9\u04fe\u04fc\u050c\u0504\u04fc\u04ff\u0503\u050b\u050e\u0512", (byte) 90, 66));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (hexStrOne >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (hexStrOne << 8 * i >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The table entry is Base64-decoded, decrypted in full, and read as UTF-8 before it is
            // cached.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    private static MethodType bootstrapType() {
        // Must match the parameter and return types of c exactly, or findStatic in bootstrapHandle
        // fails with NoSuchMethodException.
        Class[] method = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, method);
    }

    private static MethodType callSiteType() {
        // (int, long) returning String, the type every helper's invokeExact(index, key) call must
        // match exactly.
        Class[] method = {Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, method);
    }

    private static MethodHandle bootstrapHandle() {
        Linkage value;
        // Slot 1 holds either the handle to c or the error from looking it up, so a failed lookup
        // is not retried; value.get() rethrows the stored error on every call.
        if ((value = Linkage.cells.get(1)) == null)
            try {
                value = Linkage.keep(1, MethodHandles.lookup().findStatic(TimestampFormatter.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                // failure turns the reflective exception into a LinkageError so that it can be
                // stored in the same kind of cell.
                value = Linkage.keep(1, null, Linkage.failure(exception));
            } catch (LinkageError error) {
                value = Linkage.keep(1, null, error);
            }
        return (MethodHandle) value.get();
    }

    private static final class Linkage {

        /**
         * Eleven slots: 0 separator, 1 bootstrap handle, 2 zeroLabel, 3 default, 4 date, 5 time, 6
         * timeShort, 7 dateTime, 8 month, 9 weekday, 10 year.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(11);
        final LinkageError error;
        final Object value;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            // Only the first writer's Linkage is kept; a thread that loses the compareAndSet
            // returns the winner's entry, so every caller uses one shared result per slot.
            while (!cells.compareAndSet(index, null, new Linkage(value, error))) {
                Linkage value0;
                if ((value0 = cells.get(index)) != null)
                    return value0;
            }
            return cells.get(index);
        }

        Object get() {
            // A slot that holds an error throws that same error object on each access instead of
            // returning a value.
            if (error != null)
                throw error;
            else
                return value;
        }

        static Object createCallSite(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments is expected to be (Lookup, name, MethodType); index 2 is the requested
                // type that the target must equal.
                Object callSite = bootstrap.invokeWithArguments(arguments);
                if (!(callSite instanceof CallSite))
                    throw new ClassCastException();
                else if (!((CallSite) callSite).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                else
                    return callSite;
            } catch (Error e) {
                // Errors pass through unchanged, while any other throwable, such as the
                // RuntimeException from c, is wrapped in BootstrapMethodError, itself a
                // LinkageError.
                throw e;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Rejects a bootstrap with fewer than two parameters or a non-Lookup first
                // parameter, then passes the result through an identity handle of type
                // arguments[2], which casts it to that class.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                else
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException cause) {
            // Returns a LinkageError cause directly; otherwise it maps IllegalAccessException,
            // NoSuchMethodException and NoSuchFieldException to matching errors and uses
            // IncompatibleClassChangeError for any other kind.
            if (cause.getCause() instanceof LinkageError)
                return (LinkageError) cause.getCause();
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException)
                error = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException)
                error = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException)
                error = new NoSuchFieldError(cause.getMessage());
            // The new error's cause is the underlying cause when there is one, otherwise the
            // reflective exception itself.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // Same unchecked rethrow as the outer rethrow, used so a target's checked exception
            // reaches the helper's caller unwrapped.
            throw (T) throwable;
        }
    }

    private static String separator(int index, long key) {
        Linkage value;
        if ((value = Linkage.cells.get(0)) == null)
            try {
                // Slot 0 is linked once; a LinkageError, including a BootstrapMethodError from
                // createCallSite, is stored so later calls rethrow it.
                value = Linkage.keep(0, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", callSiteType()), null);
            } catch (LinkageError error) {
                value = Linkage.keep(0, null, error);
            }
        try {
            // invokeExact needs the (String) cast and the int and long argument types to match
            // callSiteType exactly; any mismatch throws WrongMethodTypeException.
            return (String) ((CallSite) value.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String zeroLabel(int index, long key) {
        Linkage value;
        if ((value = Linkage.cells.get(2)) == null)
            try {
                // Same linking as separator, but in slot 2 for the fallback label after the
                // fractional value.
                value = Linkage.keep(2, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", callSiteType()), null);
            } catch (LinkageError error) {
                value = Linkage.keep(2, null, error);
            }
        try {
            return (String) ((CallSite) value.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String defaultPattern(int index, long key) {
        Linkage value;
        if ((value = Linkage.cells.get(3)) == null)
            try {
                // Slot 3 serves defaultPattern, the first pattern ensureInitialized fetches.
                value = Linkage.keep(3, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", callSiteType()), null);
            } catch (LinkageError error) {
                value = Linkage.keep(3, null, error);
            }
        try {
            return (String) ((CallSite) value.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String datePattern(int index, long key) {
        Linkage value;
        if ((value = Linkage.cells.get(4)) == null)
            try {
                // Slot 4 serves datePattern.
                value = Linkage.keep(4, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", callSiteType()), null);
            } catch (LinkageError error) {
                value = Linkage.keep(4, null, error);
            }
        try {
            return (String) ((CallSite) value.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String timePattern(int index, long key) {
        Linkage value;
        if ((value = Linkage.cells.get(5)) == null)
            try {
                // Slot 5 serves timePattern; its key arrives without a mask applied.
                value = Linkage.keep(5, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", callSiteType()), null);
            } catch (LinkageError error) {
                value = Linkage.keep(5, null, error);
            }
        try {
            return (String) ((CallSite) value.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String timeShortPattern(int index, long key) {
        Linkage value;
        if ((value = Linkage.cells.get(6)) == null)
            try {
                // Slot 6 serves timeShortPattern.
                value = Linkage.keep(6, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", callSiteType()), null);
            } catch (LinkageError error) {
                value = Linkage.keep(6, null, error);
            }
        try {
            return (String) ((CallSite) value.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String dateTimePattern(int index, long key) {
        Linkage value;
        if ((value = Linkage.cells.get(7)) == null)
            try {
                // Slot 7 serves dateTimePattern; its index has already been ANDed with
                // dateTimePatternIndexMask.
                value = Linkage.keep(7, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", callSiteType()), null);
            } catch (LinkageError error) {
                value = Linkage.keep(7, null, error);
            }
        try {
            return (String) ((CallSite) value.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String monthPattern(int index, long key) {
        Linkage value;
        if ((value = Linkage.cells.get(8)) == null)
            try {
                // Slot 8 serves monthPattern, with an unmasked key.
                value = Linkage.keep(8, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", callSiteType()), null);
            } catch (LinkageError error) {
                value = Linkage.keep(8, null, error);
            }
        try {
            return (String) ((CallSite) value.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String weekdayPattern(int index, long key) {
        Linkage value;
        if ((value = Linkage.cells.get(9)) == null)
            try {
                // Slot 9 serves weekdayPattern.
                value = Linkage.keep(9, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", callSiteType()), null);
            } catch (LinkageError error) {
                value = Linkage.keep(9, null, error);
            }
        try {
            return (String) ((CallSite) value.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String yearPattern(int index, long key) {
        Linkage value;
        if ((value = Linkage.cells.get(10)) == null)
            try {
                // Slot 10, the last cell of the array, serves yearPattern, whose index has been
                // ANDed with yearPatternIndexMask.
                value = Linkage.keep(10, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", callSiteType()), null);
            } catch (LinkageError error) {
                value = Linkage.keep(10, null, error);
            }
        try {
            return (String) ((CallSite) value.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
}
