/*
 * Records named timing intervals as ConfigHolder entries, each holding a name, a start and an end
 * value from System.nanoTime(), in a fixed-size array filled in call order. begin() opens an
 * interval, end() closes and stores it, lap() closes one and opens the next, and timeRun/timeCall
 * wrap a block between the two. toString() walks the stored entries and renders each through the
 * template in CacheConfig, putting in the index, name, cumulative start and end times and the
 * delta, then optionally appends a total. The message and placeholder texts come from static
 * tables that are decrypted on first use through call sites linked lazily and cached in
 * CallSiteCache.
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

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Getter;

public class EventScheduler {

    /**
     * Filled in order by end(); the first null slot marks the end of the recorded data, and the
     * capacity is fixed at construction, so at most entries.length intervals can be stored before
     * reset().
     */
    @Getter
    private final ConfigHolder[] entries;
    /**
     * Supplies the row template (name), the time unit and size passed to each formatting call, and
     * an optional format pattern for the total (key).
     */
    private final CacheConfig settings;
    /**
     * Next free slot in entries, which is also the number of intervals recorded since construction
     * or the last reset().
     */
    private int index;
    /**
     * Origin for the cumulative start and end times that toString() shows; set by a constructor or
     * by reset().
     */
    private long startTime;
    /**
     * Boxed so that null can mean no interval is open; begin() and end() check this to keep
     * intervals from nesting or being closed twice.
     */
    private Long lapStart;

    /**
     * Takes the current time as the origin, so cumulative times count from construction.
     */
    public EventScheduler(int size) {
        this(size, System.nanoTime());
    }

    public EventScheduler(int size, long startTime) {
        // Uses the shared CacheConfig.prototype settings.
        this(size, startTime, CacheConfig.prototype);
    }

    /**
     * All slots start null, index 0 and lapStart null; a negative size throws
     * NegativeArraySizeException, and with size 0 every end() fails on the array store.
     */
    public EventScheduler(int size, long startTime, CacheConfig settings) {
        this.startTime = startTime;
        this.entries = new ConfigHolder[size];
        this.settings = settings;
    }

    /**
     * The slots must be cleared as well as the index reset, because toString() stops only at the
     * first null and would otherwise print entries left over from before the reset.
     */
    public void reset() {
        this.startTime = System.nanoTime();
        this.index = 0;
        Arrays.fill(this.entries, null);
        this.lapStart = null;
    }

    /**
     * Throws if an interval is already open, so a second begin() without an end() in between is
     * rejected and the open start is kept.
     */
    public void begin() {
        if (lapStart != null) {
            throw new IllegalArgumentException(linkedString0(exceptionKey, errorKeyC));
        }
        lapStart = System.nanoTime();
    }

    /**
     * Calls end() before reading a fresh nanoTime, so the new interval starts slightly after the
     * old one ended; with no interval open it throws before anything is recorded.
     */
    public void lap(String name) {
        end(name);
        lapStart = System.nanoTime();
    }

    /**
     * Requires an open interval. For example, begin() at 100 and end("x") at 250 store ("x", 100,
     * 250) in slot index, then advance index by one and mark the scheduler idle again.
     */
    public void end(String name) {
        if (lapStart == null) {
            throw new IllegalArgumentException(linkedString1(errorKeyA, errorKeyB));
        }
        entries[index++] = new ConfigHolder(name, lapStart, System.nanoTime());
        lapStart = null;
    }

    /**
     * begin() sits outside the try, so when an interval is already open the block never runs and
     * end() is not called; once begun, the finally closes the interval even if the block throws,
     * so the next begin() still works.
     */
    public void timeRun(String name, Runnable block) {
        begin();
        try {
            block.run();
        } finally {
            end(name);
        }
    }

    /**
     * Every Exception from the block, checked or unchecked, is wrapped in a RuntimeException,
     * while Errors pass through; in either case the finally still records the interval.
     */
    public <T> T timeCall(String name, Callable<T> block) {
        T result;
        begin();
        try {
            try {
                result = block.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } finally {
            end(name);
        }
        return result;
    }

    @Override
    public String toString() {
        // A zero-capacity scheduler returns a fixed table text instead of an empty string.
        if (entries.length == 0) {
            return linkedString2(emptyKey, emptyKeyB ^ emptyKeyC);
        }
        StringBuilder sb = new StringBuilder();
        // One stopwatch anchored at startTime gives the cumulative times of every row and the
        // total.
        Stopwatch accumulated = Stopwatch.startingAt(startTime);
        for (int i = 0; i < entries.length; i++) {
            ConfigHolder entry = entries[i];
            // Entries are stored without gaps, so the first null ends the recorded data.
            if (entry == null) {
                break;
            }
            // The separator goes only between rows, never before the first one.
            if (sb.length() > 0) {
                sb.append(linkedString3(separatorKeyA, separatorKeyB));
            }
            // The start and end of the entry are measured from startTime, while strDelta measures
            // the end from the entry's own start, giving the interval's length.
            String strTime1 = accumulated.formatElapsedAt(settings.timeUnit, entry.rangeStart, settings.size);
            String strTime2 = accumulated.formatElapsedAt(settings.timeUnit, entry.rangeEnd, settings.size);
            String strDelta = Stopwatch.startingAt(entry.rangeStart).formatElapsedAt(settings.timeUnit, entry.rangeEnd, settings.size);
            // The placeholders are replaced one after another in this order, so any text put in by
            // an earlier replacement, such as an entry name, is searched again by the later ones.
            String result = settings.name
                    .replace(linkedString8(indexKeyA, indexKeyB ^ indexKeyC), Integer.toString(i))
                    .replace(linkedString7(nameKeyA, nameKeyB ^ nameKeyC), entry.name)
                    .replace(linkedString6(replaceKeyA, replaceKeyB ^ replaceKeyC), strTime1)
                    .replace(linkedString5(maskHigh & mask, replaceKeyD), strTime2)
                    .replace(linkedString4(replaceKeyE, replaceKeyF), strDelta);
            sb.append(result);
        }
        // The total line appears only when settings.key is set; key is used as a String.format
        // pattern with one argument, the elapsed time formatted by the cumulative stopwatch.
        if (settings.key != null) {
            sb.append(linkedString9(suffixKeyA, suffixKeyB ^ suffixKeyC));
            sb.append(String.format(settings.key, accumulated.formatElapsed(settings.timeUnit, settings.size)));
        }
        return sb.toString();
    }

    /**
     * Each group of static fields below feeds one linkedStringN call in the methods above; they
     * are computed once at class initialization, and the int together with the long, or the XOR of
     * two longs, is passed unchanged to the linked call site target.
     */
    private static int exceptionKey = 0 >>> 49 | 0 << ~49 + 1;
    private static long errorKeyC = Long.reverse(2847762612054348238L);

    private static int errorKeyA = Integer.reverse(Integer.MIN_VALUE);
    private static long errorKeyB = Long.reverse(2847762612054348238L);

    private static int emptyKey = Integer.reverse(1073741824);
    private static long emptyKeyB = Long.reverse(-1187462654069616178L);
    private static long emptyKeyC = Long.reverse(-4035225266123964416L);

    private static int separatorKeyA = 196608 >>> 48 | 196608 << ~48 + 1;
    private static long separatorKeyB = Long.reverse(2847762612054348238L);

    private static int indexKeyA = 32768 >>> 45 | 32768 << ~45 + 1;
    private static long indexKeyB = Long.reverse(-1187462654069616178L);
    private static long indexKeyC = Long.reverse(-4035225266123964416L);

    private static int nameKeyA = Integer.reverse(-1610612736);
    private static long nameKeyB = Long.reverse(-1187462654069616178L);
    private static long nameKeyC = Long.reverse(-4035225266123964416L);

    private static int replaceKeyA = (-2147483647 >>> 222 | -2147483647 << -222) & ~0;
    private static long replaceKeyB = Long.reverse(-1187462654069616178L);
    private static long replaceKeyC = Long.reverse(-4035225266123964416L);
    private static int maskHigh = Integer.reverse(-536870912);
    private static int mask = Integer.reverse(-1);
    private static long replaceKeyD = Long.reverse(2847762612054348238L);
    private static int replaceKeyE = Integer.reverse(268435456);
    private static long replaceKeyF = Long.reverse(2847762612054348238L);

    private static int suffixKeyA = Integer.reverse(-1879048192);
    private static long suffixKeyB = Long.reverse(-1187462654069616178L);
    private static long suffixKeyC = Long.reverse(-4035225266123964416L);

    /**
     * Sizes of the two string tables, computed at class initialization.
     */
    private static int decryptedPoolSize = 167772160 >>> 184 | 167772160 << -184;
    private static int encryptedPoolSize = -2147483646 >>> 30 | -2147483646 << ~30 + 1;
    /**
     * Plaintext cache per slot; null means the slot has not yet been decrypted.
     */
    private static String[] decryptedStrings = new String[decryptedPoolSize];
    /**
     * Holds the Base64 text that a() decodes and decrypts slot by slot.
     */
    private static String[] encryptedStrings = new String[encryptedPoolSize];

    static {
        // Runs before any instance or static method can read the tables, so the ciphertext is
        // present on first lookup.
        initStrings();
    }

    // Fills the encrypted string table.
    private static void initStrings() {
        // Any failure here, including one from the crypto providers, is rethrown unchanged by
        // sneakyThrow, which during class initialization surfaces as an
        // ExceptionInInitializerError for non-Error throwables.
        try {
            long seed = 8325682432008430071L;
            long keyBits = seed ^ 0x80c5056ebf9255e6L;

            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            // Splits the 64-bit value into eight bytes with the most significant byte first; for
            // example 0x0102030405060708 gives the bytes 1 through 8, the length DESKeySpec
            // expects.
            byte[] key = new byte[8];
            key[0] = (byte) (keyBits >>> 56);
            for (int i = 1; i < 8; i++) {
                key[i] = (byte) ((keyBits << i * 8) >>> 56);
            }
            SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(key));
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);

            for (int len = 1, i = 0; i < len; i += 1) {
                switch(i) {
                    case 0:
                        // Each slot receives a string built by a decoder class from the given byte
                        // and int arguments.
                        encryptedStrings[0] = TextDecoder25.decode("", (byte) 87, 67);
                        encryptedStrings[1] = StringDecoderF.restore("", (byte) 87, 69);
                        encryptedStrings[2] = StringDecoderE.unpack("", (byte) 87, 66);
                        encryptedStrings[3] = StringDecoderG.decode("", (byte) 87, 67);
                        encryptedStrings[4] = StringDecoder7.decode("", (byte) 87, 67);
                        encryptedStrings[5] = StringDecoderD2.unpack("", (byte) 87, 66);
                        encryptedStrings[6] = StringDecoderB.decode("", (byte) 87, 67);
                        encryptedStrings[7] = StringDecoderB.expand("", (byte) 87, 68);
                        encryptedStrings[8] = TextDecoder16.unpack("", (byte) 87, 66);
                        encryptedStrings[9] = StringDecoderB2.resolve("", (byte) 87, 70);
                        break;

                    case 1:
                        encryptedStrings[0] = StringDecoderB2.resolve("", (byte) 87, 70);
                        encryptedStrings[1] = StringDecoder.decode("", (byte) 87, 67);
                        encryptedStrings[2] = TextDecoder25.decode("", (byte) 87, 67);
                        encryptedStrings[3] = StringDecoderB2.resolve("", (byte) 87, 70);
                        encryptedStrings[4] = StringDecoderF.decode("", (byte) 87, 67);
                        encryptedStrings[5] = StringDecoderB2.unpack("", (byte) 87, 66);
                        encryptedStrings[6] = StringDecoder.decode("", (byte) 87, 67);
                        encryptedStrings[7] = DescriptorDecoder.restore("", (byte) 87, 69);
                        encryptedStrings[8] = StringDecoderD2.decode("", (byte) 87, 67);
                        encryptedStrings[9] = StringDecoderD.expand("", (byte) 87, 68);
                        break;

                    case 2:
                        encryptedStrings[0] = StringDecoderH2.unpack("", (byte) 87, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = StringTableI.restore("", (byte) 87, 69);
                        break;
                }
            }
        } catch(Throwable t) {
            // sneakyThrow never returns; the throw keyword here only satisfies the compiler.
            throw sneakyThrow(t);
        }
    }

    // Decrypts and caches a table entry; the bootstrap resolves this method by its name.
    private static String a(int stringId, long timeXor) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Derives the 64-bit key material from the caller's long and two constants; the same value
        // always yields the same key.
        long keyBits = timeXor ^ 0x13L ^ 0x80c5056ebf9255e6L;

        // Decryption happens only on the first request for a slot; later calls return the cached
        // plaintext without touching the cipher.
        if (decryptedStrings[stringId] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e1) {
                // A failure to obtain the cipher or the key factory is reported with a message
                // taken from a decoder class, not with the original cause.
                throw new RuntimeException(CipherErrorDecoder.restore("", (byte) 3, 69));
            }

            // Same most-significant-byte-first split as in initStrings, giving an eight-byte DES
            // key.
            byte[] key = new byte[8];
            key[0] = (byte) (keyBits >>> 56);
            for (int i = 1; i < 8; i++) {
                key[i] = (byte) ((keyBits << (i * 8)) >>> 56);
            }
            SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(key));
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);

            // Base64 decoding fails with IllegalArgumentException on malformed table text;
            // decrypted bytes are read as UTF-8.
            byte[] bytes = Base64.getDecoder().decode(encryptedStrings[stringId]);
            decryptedStrings[stringId] = new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        }
        return decryptedStrings[stringId];
    }

    // Bootstrap for the linked string sites; found reflectively by bootstrapHandle().
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Looks up a static method of this class by a name and descriptor built from bytes, adapts
        // it with asType to the type requested by the caller, and wraps it in a MutableCallSite; a
        // lookup or adaptation failure becomes a RuntimeException whose message includes the
        // requested name and type.
        try {
            return new MutableCallSite(lookup.findStatic(EventScheduler.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(SignatureDecoder.unpack("", (byte) 67, 66),
                            EventScheduler.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(LinkErrorDecoder.restore("", (byte) 67, 69) + name
                    + LinkSeparatorDecoder.unpack("", (byte) 67, 66)
                    + type.toString(), e);
        }
    }

    /**
     * The cast to T is erased at runtime, so any Throwable, checked ones included, is thrown as is
     * without being declared; the RuntimeException return type only lets callers write throw
     * sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }

    /**
     * Uses cell 0. The first call links the site through bootstrapHandle() and stores either the
     * site or the LinkageError; later calls reuse that result, so a failed link keeps failing.
     * invokeExact needs exactly the (int, long) to String type that stringType() supplies, and
     * anything the target throws is rethrown unchanged through pass.
     */
    private static String linkedString0(int intKey, long longKey) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intKey, longKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 1 of the same cells array that the linkedString methods use, so cell numbers must
     * stay distinct: 0 for linkedString0, 1 here, and 2 to 10 for linkedString1 to linkedString9.
     * Reflective failures are turned into matching LinkageErrors by failure(), and a cached error
     * is rethrown on every later call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1, MethodHandles.lookup()
                        .findStatic(EventScheduler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match the declared parameters and Object return of bootstrap, or findStatic fails to
     * find it.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The exact type every linkedString method passes to invokeExact.
     */
    private static MethodType stringType() {
        Class<?>[] parameters = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same link-once pattern as linkedString0, using cell 2.
     */
    private static String linkedString1(int intKey, long longKey) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intKey, longKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same link-once pattern, using cell 3.
     */
    private static String linkedString2(int intKey, long longKey) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intKey, longKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same link-once pattern, using cell 4.
     */
    private static String linkedString3(int intKey, long longKey) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intKey, longKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same link-once pattern, using cell 5.
     */
    private static String linkedString4(int intKey, long longKey) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intKey, longKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same link-once pattern, using cell 6.
     */
    private static String linkedString5(int intKey, long longKey) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intKey, longKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same link-once pattern, using cell 7.
     */
    private static String linkedString6(int intKey, long longKey) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intKey, longKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same link-once pattern, using cell 8.
     */
    private static String linkedString7(int intKey, long longKey) {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intKey, longKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same link-once pattern, using cell 9.
     */
    private static String linkedString8(int intKey, long longKey) {
        CallSiteCache linked = CallSiteCache.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intKey, longKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same link-once pattern, using cell 10, the last of the 11 cells.
     */
    private static String linkedString9(int intKey, long longKey) {
        CallSiteCache linked = CallSiteCache.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(intKey, longKey);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Holds either a linked value or the LinkageError that linking raised, one per cell; cells has
     * 11 slots, one for each index used above.
     */
    private static final class CallSiteCache {
        static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteCache> cells = new java.util.concurrent.atomic.AtomicReferenceArray<CallSiteCache>(11);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null keeps only the first result stored for a cell; re-reading the
         * cell afterwards means a thread that lost the race returns the winner's result, so all
         * callers share one outcome.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is rethrown on every call, so a failed link fails permanently for that
         * cell.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type), then requires that the result is a
         * CallSite whose target type equals the requested type, arguments[2]; Errors pass through
         * unchanged and any other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Returns a LinkageError cause directly; otherwise picks the error subtype matching the
         * reflective exception, with IncompatibleClassChangeError as the default, and chains the
         * original cause, or the exception itself when it has none.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same erased-cast rethrow as sneakyThrow, letting linkedString methods pass on the
         * target's throwables unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
