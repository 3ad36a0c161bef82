/*
 * Formats one timestamp into date and time texts for a locale, and renders the gap between two
 * millisecond times as a sequence of unit amounts. The format patterns, the duration separator and
 * the seconds suffix are not literals. Each comes from a lookup method that links a call site once
 * to the static method a, which decrypts a Base64 entry of encodedStrings and caches the result in
 * decodedStrings. The static initializer must fill encodedStrings before any lookup runs. The
 * instance getters share one synchronized lazy step that formats all eight fields together on
 * first use and then return the cached texts.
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

/**
 * Holds one fixed timestamp and locale per instance. The static formatting helpers need no
 * instance.
 */
@SuppressWarnings({"unused", "deprecation"})
public class ChatStats  {
    // Cache of decrypted texts, one slot per encodedStrings index. A null slot means not yet
    // decrypted, so a fills each slot at most once per successful decode.
    private static String[] decodedStrings;
    // Base64 ciphertexts read by a. Slots 0 to 7 feed the eight date patterns, slot 8 feeds the
    // duration separator and slot 9 feeds the seconds suffix.
    private static String[] encodedStrings;
    // Seed for the key. loadEncodedStrings sets it and XORs it with a fixed constant.
    private static long keySeed;

    static {
        // Both arrays have ten slots to match indices 0 to 9 passed by the lookup methods, and
        // they must exist before loadEncodedStrings writes into them.
        decodedStrings = new String[10];
        encodedStrings = new String[10];
        loadEncodedStrings();
    }

    // Locale used by every SimpleDateFormat built in formatPattern.
    private final Locale locale;
    // Epoch milliseconds fixed at construction. All derived fields describe this instant, not the
    // time a getter is called.
    private final long timestamp;
    // This field and the seven after it stay null until computeFields runs. computeFields treats a
    // null date as "not yet computed".
    private String date;
    private String time;
    private String dateTime;
    private String day;
    private String month;
    private String year;
    private String weekday;
    private String hour;

    // Uses the current time and the JVM default locale.
    public ChatStats() {
        this(Locale.getDefault());
    }

    public ChatStats(Locale locale) {
        this(System.currentTimeMillis(), locale);
    }

    // Formats a given epoch-millisecond instant with the default locale.
    public ChatStats(long timestamp) {
        this(timestamp, Locale.getDefault());
    }

    public ChatStats(long timestamp, Locale locale) {
        this.timestamp = timestamp;
        this.locale = locale;
    }

    // Measures from the given instant to now. Because formatBetween takes the absolute gap, a
    // future instant also gives a positive duration.
    public static String formatSince(long from) {
        return formatBetween(from, System.currentTimeMillis());
    }

    public static String formatBetween(long from, long to) {
        return formatDuration(from, to, false);
    }

    // Builds the text unit by unit in TimeUnit2 declaration order. Each unit's extractor maps the
    // millisecond duration to an amount, and only positive amounts are appended, with the
    // looked-up separator before every part but the first.
    public static String formatDuration(long from, long to, boolean compact) {
        // Takes the absolute gap, so argument order does not matter: from 5000 and to 2000 both
        // give 3000.
        long duration = Math.max(from, to) - Math.min(from, to);
        StringBuilder builder = new StringBuilder();
        for (TimeUnit2 unit : TimeUnit2.values()) {
            // compact output leaves out the seconds once the duration reaches a minute
            if (compact)
                if ((unit == TimeUnit2.SECONDS) && (duration >= 60000L)) {
                    continue;
                }
            // The extractor works on boxed Long values, so the result is unboxed here.
            long amount = ((Long)unit.extractor.apply(Long.valueOf(duration))).longValue();
            if (amount > 0L) {
                if (builder.length() > 0)
                    builder.append(lookupSeparator(8, Long.reverse(-1448986447500746349L) ^ Long.reverse(8358680908399640576L)));
                builder.append(amount).append(unit.suffix);
            }
        }
        // An empty builder means no unit produced a positive amount.
        if (builder.length() == 0) {
            // Falls back to the sub-second remainder as a fraction. For example, a duration of 250
            // gives 250 % 1000 / 1000.0 = 0.25, followed by the suffix from slot 9.
            double seconds = duration % 1000L / 1000.0;
            return seconds + lookupSecondsSuffix(9, Long.reverse(-6925363594383269485L));
        }
        return builder.toString();
    }

    // Synchronized so that concurrent first calls do not format the fields twice or observe a
    // half-filled set. All getters route through here.
    private synchronized void computeFields() {
        // A non-null date marks the work as done, because all eight fields are assigned in the
        // same pass.
        if (this.date != null);
        else {
            // Each line fetches a pattern from its own slot (0 through 7) and formats the stored
            // timestamp with it.
            this.date = formatPattern(lookupDatePattern(0, Long.reverse(-6925363594383269485L)));
            this.time = formatPattern(lookupTimePattern(1, Long.reverse(-6925363594383269485L)));
            this.dateTime = formatPattern(lookupDateTimePattern(2, Long.reverse(-6925363594383269485L)));
            this.day = formatPattern(lookupDayPattern(3, Long.reverse(-1448986447500746349L) ^ Long.reverse(8358680908399640576L)));
            this.month = formatPattern(lookupMonthPattern(4, Long.reverse(-6925363594383269485L)));
            this.year = formatPattern(lookupYearPattern(5, Long.reverse(-6925363594383269485L)));
            this.weekday = formatPattern(lookupWeekdayPattern(6, Long.reverse(-1448986447500746349L) ^ Long.reverse(8358680908399640576L)));
            this.hour = formatPattern(lookupHourPattern(7, Long.reverse(-1448986447500746349L) ^ Long.reverse(8358680908399640576L)));
        }
    }

    // Builds a fresh SimpleDateFormat per call rather than sharing one, since SimpleDateFormat
    // instances keep mutable state while formatting.
    private String formatPattern(String pattern) {
        return new SimpleDateFormat(pattern, this.locale).format(new Date(this.timestamp));
    }

    // Every getter first calls computeFields, so the first getter called pays for formatting all
    // eight fields.
    public String getDate() {
        computeFields();
        return this.date;
    }

    public String getTime() {
        computeFields();
        return this.time;
    }

    public String getDay() {
        computeFields();
        return this.day;
    }

    public String getMonth() {
        computeFields();
        return this.month;
    }

    public String getYear() {
        computeFields();
        return this.year;
    }

    public String getWeekday() {
        computeFields();
        return this.weekday;
    }

    public String getHour() {
        computeFields();
        return this.hour;
    }

    public String getDateTime() {
        computeFields();
        return this.dateTime;
    }

    // Runs once from the static initializer and fills encodedStrings. Any failure is rethrown
    // unchecked through sneakyThrow, so it surfaces during class initialization.
    private static void loadEncodedStrings() {
        try {
            keySeed = -3925104696929015849L;
            // Mixes the seed with a constant to get the 64-bit key value that is split into DES
            // key bytes below.
            long key = keySeed ^ 0x2ee8f7d2f72551feL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Splits the long into eight big-endian bytes: 0x0102030405060708 yields bytes 01
            // through 08.
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int index = 1; index < 8; index++) {
                // Shifting left by index*8 and then unsigned right by 56 isolates byte number
                // index, counted from the high end.
                keyBytes[index] = (byte) (int) (key << index * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With one pass, only the case 0 assignments run, filling all ten slots.
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        encodedStrings[0] = AlderStrings.reveal("",
                                (byte) 19, 67);
                        encodedStrings[1] = BirchStrings.restore("",
                                (byte) 19, 68);
                        encodedStrings[2] = BirchStrings.expand("",
                                (byte) 19, 70);
                        encodedStrings[3] = BirchStrings.unmask("",
                                (byte) 19, 66);
                        encodedStrings[4] = CedarStrings.decode("",
                                (byte) 19, 65);
                        encodedStrings[5] = ElmStrings.expand("",
                                (byte) 19, 70);
                        encodedStrings[6] = FirStrings.unscramble("",
                                (byte) 19, 69);
                        encodedStrings[7] = HazelStrings.unmask("",
                                (byte) 19, 66);
                        encodedStrings[8] = LarchStrings.decode("",
                                (byte) 19, 65);
                        encodedStrings[9] = MapleStrings.unmask("",
                                (byte) 19, 66);
                        break;
                    case 1:
                        encodedStrings[0] = OakStrings.decode("",
                                (byte) 19, 65);
                        encodedStrings[1] = MapleStrings.unmask("",
                                (byte) 19, 66);
                        encodedStrings[2] = LarchStrings.unmask("",
                                (byte) 19, 66);
                        encodedStrings[3] = PineStrings.decode("",
                                (byte) 19, 65);
                        encodedStrings[4] = RowanStrings.expand("",
                                (byte) 19, 70);
                        encodedStrings[5] = SpruceStrings.expand("",
                                (byte) 19, 70);
                        encodedStrings[6] = WillowStrings.unmask("",
                                (byte) 19, 66);
                        encodedStrings[7] = YewStrings.decode("",
                                (byte) 19, 65);
                        encodedStrings[8] = ElmStrings.decode("",
                                (byte) 19, 65);
                        encodedStrings[9] = AshStrings.unmask("",
                                (byte) 19, 66);
                        break;
                    case 2:
                        encodedStrings[0] = YewStrings.expand("",
                                (byte) 19, 70);
                        break;
                    case 4:
                        encodedStrings[0] = BeechStrings.reveal("",
                                (byte) 19, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow lets checked exceptions escape without wrapping, despite the method
            // declaring none.
            throw sneakyThrow(thrown);
        }
    }

    // Bootstrap for the string lookups: links each call site to the static method "a" below
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Wraps the found handle in a MutableCallSite after asType adapts it to the requested
        // type. Linkage.site then checks the resulting target type.
        try {
            return new MutableCallSite(lookup.findStatic(ChatStats.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(CypressStrings.unscramble("",
                    (byte) 126, 69), ChatStats.class.getClassLoader()))
                    .asType(type));
        } catch (Exception exception) {
            // The message combines fixed texts with the requested name and method type to identify
            // which link failed.
            throw new RuntimeException(JuniperStrings.expand("",
                    (byte) 126, 70) + name
                    + ElmStrings.unmask("", (byte) 126, 66)
                    + type.toString(), exception);
        }
    }

    // Decrypts and caches the encoded string at the given index; the name is looked up reflectively
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Derives the DES key from the caller's key, a small constant and the same constant used
        // in loadEncodedStrings. The caller must pass the matching key for the slot, or decryption
        // fails.
        long mixedKey = key ^ 0x2eL ^ 0x2ee8f7d2f72551feL;
        // Decrypts only on the first request for a slot, and later calls return the cached text.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // Cipher or key factory setup failures are reported as an unchecked exception with
                // a fixed message.
                throw new RuntimeException(PoplarStrings.reveal("",
                        (byte) 48, 67));
            }
            byte[] keyBytes = new byte[8];
            // Same big-endian byte split as in loadEncodedStrings.
            keyBytes[0] = (byte) (int) (mixedKey >>> 56);
            for (int position = 1; position < 8; position++) {
                keyBytes[position] = (byte) (int) (mixedKey << position * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the slot, decrypts it and reads the plaintext as UTF-8. A bad key or
            // corrupt data raises BadPaddingException or IllegalBlockSizeException to the caller.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    // Generic erasure makes the cast unchecked, so any throwable propagates as-is. The return type
    // only lets callers write "throw sneakyThrow(...)".
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Uses cell 0 of Linkage.cells. The first call builds the call site through the bootstrap
    // handle, and later calls reuse the stored Linkage, including a stored failure.
    private static String lookupSeparator(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                // A linkage failure is kept in the cell, so every later call rethrows the same
                // error instead of retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the exact (int, long)String shape, which is why the call casts
            // to String and site checks the target type.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Rethrows whatever the target threw, unchanged and unwrapped.
            throw Linkage.rethrow(thrown);
        }
    }

    // Caches the bootstrap method handle in cell 1, which the lookup methods share.
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(ChatStats.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are converted to a LinkageError so they can be stored
                // and rethrown like the other link failures.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    // Matches the signature of bootstrap: (Lookup, String, MethodType)Object.
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Matches the signature of a and of the invokeExact calls: (int, long)String.
    private static MethodType lookupType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    // Same scheme as lookupSeparator, using cell 2. Callers pass slot 9.
    private static String lookupSecondsSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    // Uses cell 3 for the date pattern. Cells 3 through 10 serve slots 0 through 7 in the same
    // order that computeFields requests them.
    private static String lookupDatePattern(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static String lookupTimePattern(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static String lookupDateTimePattern(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static String lookupDayPattern(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static String lookupMonthPattern(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static String lookupYearPattern(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static String lookupWeekdayPattern(int index, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static String lookupHourPattern(int index, long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    // Lazily linked call sites and handles, each kept once per cell together with any linkage failure
    private static final class Linkage {
        /**
         * Eleven cells: 0 and 2 to 10 for the lookup methods, and 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first entry stored for a cell. When threads race, the losers
            // discard their result and all callers read back the winning entry.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // Rethrows the stored failure on every use, so a cell that failed to link keeps
            // failing the same way.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are (lookup, name, type), so arguments[2] is the requested MethodType.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // The result must be a CallSite whose target type equals the requested type
                // exactly, or linking fails.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires at least two bootstrap parameters with a Lookup first. The bootstrap result
         * passes through an identity handle of the class in arguments[2], which checks that the
         * value fits that class.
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

        /**
         * Maps a reflective exception to the matching LinkageError. A cause that is already a
         * LinkageError is returned as-is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the default, replaced below for access, method and
            // field failures.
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
            // Records the underlying cause if there is one, and otherwise the reflective exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as sneakyThrow, used by the lookup methods to let target
         * exceptions escape unchanged.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
