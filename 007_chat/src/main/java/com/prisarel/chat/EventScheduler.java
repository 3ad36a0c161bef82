/*
 * Records named timing intervals into a fixed-size array and renders them as text. A caller
 * brackets work with start and stop, or uses lap or the timeRun and timeCall wrappers. A non-null
 * startTime marks an open interval, and each stop stores a TimingEntry at nextIndex. toString
 * walks the filled front of the array, substitutes each entry into the config template, and can
 * append a group summary. All literal text the class emits comes from the stringSite methods,
 * which lazily link a MutableCallSite to a(int, long); that method DES-decrypts an entry of
 * encodedStrings and caches the result in decodedStrings.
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
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EventScheduler {

    /**
     * Length is fixed by the constructor's capacity and never changes, not even on reset. stop
     * fills slots from the front, and toString treats the first null slot as the end.
     */
    private final TimingEntry[] entries;
    private final ConfigBuilder config;
    /**
     * Slot that the next stop writes. It advances by entryStep on each stop and goes back to
     * initialIndex on reset.
     */
    private int nextIndex;
    /**
     * Boxed so that null can mean no interval is open; start requires null and stop requires
     * non-null.
     */
    private Long startTime;
    /**
     * Anchor for the start and end offsets and the elapsed value in toString. It comes from
     * System.nanoTime, so it can only be compared with other nanoTime readings.
     */
    private long createdAt;

    public EventScheduler(int capacity, long createdAt) {
        // Falls back to ConfigBuilder.DEFAULT for the output template and units.
        this(capacity, createdAt, ConfigBuilder.DEFAULT);
    }

    public EventScheduler(int capacity) {
        // Uses the same clock as the entries, so the offsets printed by toString are meaningful.
        this(capacity, System.nanoTime());
    }

    public EventScheduler(int capacity, long createdAt, ConfigBuilder config) {
        this.createdAt = createdAt;
        this.entries = new TimingEntry[capacity];
        this.config = config;
    }

    public void timeRun(String stage, Runnable runnable) {
        // start sits outside the try, so if an interval is already open it throws before the
        // runnable runs and stop is never reached.
        start();
        try {
            runnable.run();
        } finally {
            // The finally records the entry and clears startTime even when the runnable throws, so
            // the next start does not fail.
            stop(stage);
        }
    }

    public <T> T timeCall(String stage, Callable<T> callable) {
        start();
        try {
            try {
                return callable.call();
            } catch (Exception exception) {
                // Every Exception is wrapped, including unchecked ones, so callers must use
                // getCause to see the original. Errors are not caught and pass through as they
                // are.
                throw new RuntimeException(exception);
            }
        } finally {
            stop(stage);
        }
    }

    public void start() {
        // Rejecting a second start stops an open interval's start time from being overwritten. The
        // message text comes from string site 0.
        if (startTime != null) throw new IllegalArgumentException(stringSite0(errorCode, startKey ^ durationKeyLow));
        startTime = System.nanoTime();
    }

    public void lap(String stage) {
        stop(stage);
        // The new start time is read after stop has taken its own end time, so the short gap
        // between the two readings is counted in neither entry.
        startTime = System.nanoTime();
    }

    public void stop(String stage) {
        if (startTime == null) throw new IllegalArgumentException(stringSite9(valueSeed, startKeyLow ^ stopKey));
        int index = nextIndex;
        // The index is advanced before the store. If the store throws because index is past the
        // array's end, nextIndex stays advanced and startTime is still set, because the clearing
        // step comes later.
        nextIndex = index + entryStep;
        // The end time is read here, after the index bookkeeping, so that bookkeeping falls inside
        // the recorded interval.
        entries[index] = new TimingEntry(stage, startTime, System.nanoTime());
        // Clearing startTime last is what allows the next start to pass its guard.
        startTime = null;
    }

    public void reset() {
        this.createdAt = System.nanoTime();
        this.nextIndex = initialIndex;
        // Nulling every slot makes toString stop at the first slot until stop writes again.
        Arrays.fill(this.entries, null);
        this.startTime = null;
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String toString() {
        // A zero-capacity scheduler returns fixed text from site 1 without building a formatter.
        if (entries.length == 0) return stringSite1(emptyStringSeed, timestampKeyLow ^ timestampKeyHigh);
        StringBuilder sb = new StringBuilder();
        // One formatter anchored at createdAt serves both the start and end columns. For example,
        // with createdAt 1000, start 1500 and end 4000, the offsets are 500 and 3000 ns before
        // DurationFormatter converts them to config.unit.
        DurationFormatter msFormatter = DurationFormatter.of(createdAt);
        for (int index = firstEntryIndex; index < entries.length; index++) {
            TimingEntry e = entries[index];
            // Entries are filled contiguously from the front, so everything after the first null
            // is unused.
            if (e == null) break;
            // A separator goes before each entry except when the builder is still empty. An entry
            // that formats to empty text therefore also suppresses the next separator.
            if (sb.length() > 0) sb.append(stringSite2(separatorMask & separatorValue, separatorKey));
            // Each replace swaps every literal occurrence of one placeholder in config.name. The
            // values are the index, the stage, the start offset, the end offset and the duration,
            // which is measured from e.start (500 to 3000 gives 2500 ns in the example above). The
            // replacements run in order, so a stage name that contains a later placeholder is
            // rewritten as well.
            String formatted = config.name
                    .replace(stringSite7(placeholderMask, placeholderSeed ^ placeholderKey), Integer.toString(index))
                    .replace(stringSite6(nameMask, nameKey ^ nameKeyTail), e.stage)
                    .replace(stringSite5(valueMask & stopMask, formatKey), msFormatter.format(config.unit, e.start, config.retries))
                    .replace(stringSite4(indentMask, sectionKey ^ sectionKeyLow), msFormatter.format(config.unit, e.end, config.retries))
                    .replace(stringSite3(joinKey, joinKeyLow ^ nameKeyHigh), DurationFormatter.of(e.start).format(config.unit, e.end, config.retries));
            sb.append(formatted);
        }
        // The group summary is added only when config.group is non-null. It is treated as a
        // String.format pattern.
        if (config.group != null) {
            sb.append(stringSite8(indentKey & indentValue, suffixKey));
            String group = config.group;
            // The array has formatArgCount slots and only formatArgIndex is filled. Any other slot
            // the pattern refers to prints as null.
            Object[] formatArgs = new Object[formatArgCount];
            formatArgs[formatArgIndex] = msFormatter.formatElapsed(config.unit, config.retries);
            sb.append(String.format(group, formatArgs));
        }
        return sb.toString();
    }

    public TimingEntry[] getEntries() {
        // Returns the internal array itself, not a copy. Changes a caller makes to it show up in
        // toString and are lost on reset.
        return entries;
    }

    /**
     * Field initializers run in textual order before the static block that follows.
     */
    private static int initialIndex = 0 >>> 134 | 0 << -134;
    private static int errorCode = Integer.reverse(0);
    private static int entryStep;
    private static int firstEntryIndex;
    private static int formatArgCount;
    private static int formatArgIndex;
    private static int decodedCount;
    private static int encodedCount;

    private static int valueSeed;
    private static int emptyStringSeed;
    private static int separatorMask;
    private static int separatorValue;
    private static int placeholderMask;
    private static int nameMask;
    private static int valueMask;
    private static int stopMask;
    private static int indentMask;
    private static int joinKey;
    private static int indentKey;
    private static int indentValue;

    private static long seedKey;
    private static long startKey;
    private static long durationKeyLow;
    private static long startKeyLow;
    private static long stopKey;
    private static long timestampKeyLow;
    private static long timestampKeyHigh;
    private static long separatorKey;
    private static long placeholderSeed;
    private static long placeholderKey;
    private static long nameKey;
    private static long nameKeyTail;
    private static long formatKey;
    private static long sectionKey;
    private static long sectionKeyLow;
    private static long joinKeyLow;
    private static long nameKeyHigh;
    private static long suffixKey;

    /**
     * A cache parallel to encodedStrings by id. A null slot means that string has not been decoded
     * yet.
     */
    private static String[] decodedStrings;
    private static String[] encodedStrings;

    static {
        // The static block sets every key and count first, then allocates both arrays sized by
        // decodedCount and encodedCount, and calls loadEncodedStrings last, because loading writes
        // into encodedStrings.
        startKey = Long.reverse(-4830289032241130170L);
        durationKeyLow = Long.reverse(8646911284551352320L);
        valueSeed = (4194304 >>> 22 | 4194304 << ~22 + 1) & ~0;
        startKeyLow = Long.reverse(-4830289032241130170L);
        stopKey = Long.reverse(8646911284551352320L);
        entryStep = Integer.reverse(Integer.MIN_VALUE);
        emptyStringSeed = (4096 >>> 171 | 4096 << -171) & ~0;
        timestampKeyLow = Long.reverse(-4830289032241130170L);
        timestampKeyHigh = Long.reverse(8646911284551352320L);
        firstEntryIndex = Integer.reverse(0);
        separatorMask = 6 >>> 161 | 6 << ~161 + 1;
        separatorValue = -1 >>> 117 | -1 << -117;
        separatorKey = Long.reverse(-4253828279937706682L);
        placeholderMask = Integer.reverse(536870912);
        placeholderSeed = Long.reverse(-4830289032241130170L);
        placeholderKey = Long.reverse(8646911284551352320L);
        nameMask = Integer.reverse(-1610612736);
        nameKey = Long.reverse(-4830289032241130170L);
        nameKeyTail = Long.reverse(8646911284551352320L);
        valueMask = -1073741824 >>> 189 | -1073741824 << -189;
        stopMask = (-1 >>> 148 | -1 << ~148 + 1) & ~0;
        formatKey = Long.reverse(-4253828279937706682L);
        indentMask = 7 >>> 160 | 7 << ~160 + 1;
        sectionKey = Long.reverse(-4830289032241130170L);
        sectionKeyLow = Long.reverse(8646911284551352320L);
        joinKey = Integer.reverse(268435456);
        joinKeyLow = Long.reverse(-4830289032241130170L);
        nameKeyHigh = Long.reverse(8646911284551352320L);
        indentKey = (536870913 >>> 253 | 536870913 << -253) & ~0;
        indentValue = (-1 >>> 100 | -1 << -100) & ~0;
        suffixKey = Long.reverse(-4253828279937706682L);
        formatArgCount = Integer.reverse(Integer.MIN_VALUE);
        formatArgIndex = (0 >>> 136 | 0 << ~136 + 1) & ~0;
        decodedCount = 671088640 >>> 58 | 671088640 << -58;
        encodedCount = Integer.reverse(1342177280);
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        // If this throws, class initialization fails and EventScheduler cannot be used.
        loadEncodedStrings();
    }

    // Fills the table of encrypted strings that a(int, long) decrypts on demand.
    private static void loadEncodedStrings() {
        try {
            seedKey = 7109692229299138365L;
            // The 64-bit cipher key is seedKey XORed with a fixed mask.
            long key = seedKey ^ 0x7fde0514abf9ca3bL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // The key bytes are written big-endian. Byte i is (key << 8i) >>> 56, so key
            // 0x0102030405060708 gives the bytes 01 through 08.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << (8 * i) >>> 56);
            }
            // DESKeySpec reads the first eight bytes of keyBytes, which is exactly this array.
            SecretKey desKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
            // A zero IV is used here and also in a, so both paths configure the cipher the same
            // way.
            cipher.init(Cipher.DECRYPT_MODE, desKey, new IvParameterSpec(new byte[8]));

            int count = 1;
            // count limits which case blocks run; each block writes its slots of encodedStrings.
            for (int i = 0; i < count; ++i) {
                switch (i) {
                    case 0: {
                        // Each slot receives whatever text the named helper returns for these
                        // arguments.
                        encodedStrings[0] = StringDecoder26.unmask("", (byte) 21, 69);
                        encodedStrings[1] = ClickStringDecryptor.decrypt("", (byte) 21, 66);
                        encodedStrings[2] = StringDecoderQ.unmask("", (byte) 21, 69);
                        encodedStrings[3] = ErrorTextDecoder.unmask("", (byte) 21, 69);
                        encodedStrings[4] = ErrorTextDecoder.unscramble("", (byte) 21, 67);
                        encodedStrings[5] = MethodTypeDecoder.decrypt("", (byte) 21, 66);
                        encodedStrings[6] = CipherInitErrors.decode("", (byte) 21, 65);
                        encodedStrings[7] = StringDecoder23.unmask("", (byte) 21, 69);
                        encodedStrings[8] = StringDecoder14.decrypt("", (byte) 21, 66);
                        encodedStrings[9] = StringDecodeException.decode("", (byte) 21, 65);
                        break;
                    }
                    case 1: {
                        encodedStrings[0] = StringDecoder07.unscramble("", (byte) 21, 67);
                        encodedStrings[1] = StringDecoderQ.decrypt("", (byte) 21, 66);
                        encodedStrings[2] = CommandStringDecryptor.reveal("", (byte) 21, 68);
                        encodedStrings[3] = FormatStringDecryptor.unmask("", (byte) 21, 69);
                        encodedStrings[4] = StringDecoder23.decode("", (byte) 21, 65);
                        encodedStrings[5] = ClickStringDecryptor.unmask("", (byte) 21, 69);
                        encodedStrings[6] = StringDecoderQ.decode("", (byte) 21, 65);
                        encodedStrings[7] = StringDecoder28.decrypt("", (byte) 21, 66);
                        encodedStrings[8] = CipherInitErrors.unmask("", (byte) 21, 69);
                        encodedStrings[9] = StringDecoder.decode("", (byte) 21, 65);
                        break;
                    }
                    case 2: {
                        encodedStrings[0] = LabelStringDecryptor.reveal("", (byte) 21, 68);
                        break;
                    }
                    case 4: {
                        encodedStrings[0] = MessageDecryptor.decode("", (byte) 21, 65);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            // rethrow lets any throwable leave unwrapped; from the static block, a non-Error
            // becomes an ExceptionInInitializerError.
            throw rethrow(undeclared);
        }
    }

    // Decrypts and caches the string at the given index; linked by name from the call sites.
    private static String a(int id, long token) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The DES key is derived from the caller's token on each call. Once an id is cached, later
        // tokens for that id have no effect on the result.
        long key = token ^ 0x1eL ^ 0x7fde0514abf9ca3bL;
        // The cache check is not synchronized, so two threads may both decode the same id; each
        // writes the same result for the same input.
        if (decodedStrings[id] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // A missing cipher or key factory becomes a RuntimeException, and the original
                // exception is not attached as its cause.
                throw new RuntimeException(StringDecoderQ.reveal("", (byte) 91, 68));
            }
            byte[] tokenBytes = new byte[8];
            tokenBytes[0] = (byte) ((key) >>> 56);
            for (int k = 1; k < 8; ++k) {
                tokenBytes[k] = (byte) ((key) << (8 * k) >>> 56);
            }
            SecretKey desKey = keyFactory.generateSecret(new DESKeySpec(tokenBytes));
            cipher.init(Cipher.DECRYPT_MODE, desKey, new IvParameterSpec(new byte[8]));
            // The text is Base64-decoded, decrypted with doFinal, and read as UTF-8 before it is
            // cached.
            decodedStrings[id] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[id])), StandardCharsets.UTF_8);
        }
        return decodedStrings[id];
    }

    // Bootstrap that binds each string call site to a(int, long).
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Looks up the static decoder by name and descriptor, then uses asType to adapt it to
            // the site's requested type. The MutableCallSite starts with that adapted target.
            return new MutableCallSite(lookup.findStatic(EventScheduler.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorDecoder.reveal("", (byte) 14, 68),
                            EventScheduler.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // The error message includes the requested name and type, to help trace which site
            // failed to link.
            throw new RuntimeException(StringDecoder14.reveal("", (byte) 14, 68) + name
                    + LinkErrorText.restore("", (byte) 14, 70) + type.toString(), e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The generic cast is erased, so the throwable propagates unchanged even if it is checked.
        // The RuntimeException return type lets callers write throw rethrow(x).
        throw (T) thrown;
    }

    private static String stringSite0(int seed, long key) {
        // Each site owns one Linkage cell. Cell 0 belongs to this site, cell 1 holds the bootstrap
        // handle, and sites 1 to 9 use cells 2 to 10.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The lookup, name and siteType are passed as the bootstrap arguments;
                // Linkage.site then checks that the target's type equals siteType.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                // The LinkageError is cached, so every later call rethrows the same error instead
                // of retrying the link.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact shape (int, long)String. The parameter types and the
            // String cast supply it; any other shape throws WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable thrown) {
            // Any checked exception that the decoder declares comes out unchanged.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Shared by all ten string sites, so the reflective lookup runs at most until one result
        // is stored in cell 1.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(EventScheduler.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are converted to LinkageError so they fit the cell's error
                // slot and are rethrown the same way.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get throws the cached error, if there is one, instead of returning null.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        // Must match the bootstrap method's parameters, or findStatic fails with
        // NoSuchMethodException.
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        // Must equal the decoder's adapted type, because Linkage.site compares the two.
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as stringSite0 but uses cell 2; it supplies the empty-array text in toString.
     */
    private static String stringSite1(int seed, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 3; it supplies the separator placed between entries.
     */
    private static String stringSite2(int seed, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 4; it supplies the duration placeholder.
     */
    private static String stringSite3(int seed, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 5; it supplies the end-offset placeholder.
     */
    private static String stringSite4(int seed, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 6; it supplies the start-offset placeholder.
     */
    private static String stringSite5(int seed, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 7; it supplies the stage placeholder.
     */
    private static String stringSite6(int seed, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 8; it supplies the index placeholder.
     */
    private static String stringSite7(int seed, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 9; it supplies the text written before the group summary.
     */
    private static String stringSite8(int seed, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 10; it supplies the message thrown by stop when no interval is open.
     */
    private static String stringSite9(int seed, long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and method handles, one cell per site.
    private static final class Linkage {
        /**
         * There are eleven cells: cell 0 and cells 2 to 10 for the string sites, and cell 1 for
         * the bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first writer store its result. Racing callers may each
            // build a link, but all of them return the stored Linkage, so every later call sees
            // one outcome.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is rethrown on every access, so a link that failed once keeps failing.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // The bootstrap's result must be a CallSite whose target type equals arguments[2],
                // the requested MethodType. Either mismatch is turned into a BootstrapMethodError
                // by the catch below.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors, including LinkageErrors, pass through unwrapped so that callers can
                // cache them; any other throwable is wrapped in BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap must take at least two parameters, with a Lookup first. Its result
                // is passed through identity on the class in arguments[2], which casts it to that
                // type.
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
            // A LinkageError cause is reused directly. Otherwise the exception type picks the
            // error, and each later match replaces the earlier default.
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
            // The cause chain points at the original cause when there is one, and otherwise at the
            // reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Works like rethrow: the erased cast lets a checked throwable escape without being
            // declared.
            throw (T) thrown;
        }
    }
}
