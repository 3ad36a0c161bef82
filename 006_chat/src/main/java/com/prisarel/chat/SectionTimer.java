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
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

public class SectionTimer {

    private static int beginIndex, endIndex, indexStep, emptyIndex, emptyIndexMask, firstEntry, separatorIndex, separatorIndexMask, numberIndex, nameIndex, startTimeIndex, endTimeIndex, durationIndex, durationIndexMask, suffixIndex, formatArgCount, formatArgIndex, cacheSize, tableSize;
    private static int initialIndex = Integer.reverse(0);
    private static long beginSeed, beginMask, endSeed, endMask, emptySeed, separatorSeed, numberSeed, numberMask, nameSeed, nameMask, startTimeSeed, endTimeSeed, durationSeed, suffixSeed, suffixMask, masterSeed;
    private static String[] decoded, encoded;
    private final ChatSettings format;
    private final KeyParams[] entries;
    private Long create;
    private int index;
    private long baseTime;

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    // Decrypts and caches a string of the table; bootstrapCallSite looks this method up by its name
    private static String a(int slot, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = seed ^ 0x48L ^ 0x809ab0c06f147d79L;
        if (decoded[slot] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderF.A("", (byte) 75, 65));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (key >>> 56));

            for (int b = 1; b < 8; ++b) {
                keyBytes[b] = (byte) ((int) (key << b * 8 >>> 56));
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decoded[slot] = new String(cipher.doFinal(Base64.getDecoder().decode(encoded[slot])), StandardCharsets.UTF_8);
        }

        return decoded[slot];
    }

    public SectionTimer(int entryCount) {
        this(entryCount, System.nanoTime());
    }

    public SectionTimer(int entryCount, long baseTime) {
        this(entryCount, baseTime, ChatSettings.DEFAULT);
    }

    public SectionTimer(int entryCount, long baseTime, ChatSettings format) {
        this.baseTime = baseTime;
        this.entries = new KeyParams[entryCount];
        this.format = format;
    }

    public void begin() {
        if (this.create != null) {
            throw new IllegalArgumentException(callSite8(beginIndex, beginSeed ^ beginMask));
        } else {
            this.create = System.nanoTime();
        }
    }

    public void split(String secret) {
        this.end(secret);
        this.create = System.nanoTime();
    }

    public void end(String secret) {
        if (this.create == null) {
            throw new IllegalArgumentException(callSite9(endIndex, endSeed ^ endMask));
        } else {
            KeyParams[] entries = this.entries;
            int slot = this.index;
            this.index = slot + indexStep;
            entries[slot] = new KeyParams(secret, this.create, System.nanoTime());
            this.create = null;
        }
    }

    public void create(String secret, Runnable runnable) {
        this.begin();
        try {
            runnable.run();
        } finally {
            this.end(secret);
        }

    }

    public <T> T create(String secret, Callable<T> callable) {
        this.begin();
        try {
            Object object;
            try {
                object = callable.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            return (T)object;
        } finally {
            this.end(secret);
        }
    }

    public void reset() {
        this.baseTime = System.nanoTime();
        this.index = initialIndex;
        Arrays.fill(this.entries, null);
        this.create = null;
    }

    // Renders every recorded section through the label template, then the optional suffix
    @Override
    public String toString() {
        if (this.entries.length == 0) {
            return callSite0(emptyIndex & emptyIndexMask, emptySeed);
        }
        StringBuilder builder = new StringBuilder();
        NanoTimer timer = NanoTimer.startAt(this.baseTime);
        for (int n = firstEntry; n < this.entries.length; n++) {
            KeyParams entry = this.entries[n];
            if (entry == null) {
                break;
            }

            if (builder.length() > 0) {
                builder.append(callSite1(separatorIndex & separatorIndexMask, separatorSeed));
            }

            builder.append(this.format.label.replace(callSite6(numberIndex, numberSeed ^ numberMask),
                    Integer.toString(n))
                .replace(callSite5(nameIndex, nameSeed ^ nameMask), entry.secret)
                .replace(callSite4(startTimeIndex, startTimeSeed),
                        timer.format(this.format.timeUnit, entry.seedLow, this.format.retries))
                .replace(callSite3(endTimeIndex, endTimeSeed),
                        timer.format(this.format.timeUnit, entry.seedHigh, this.format.retries))
                .replace(callSite2(durationIndex & durationIndexMask, durationSeed),
                        NanoTimer.startAt(entry.seedLow).format(this.format.timeUnit, entry.seedHigh, this.format.retries)));
        }

        if (this.format.suffix != null) {
            builder.append(callSite7(suffixIndex, suffixSeed ^ suffixMask));
            String suffix = this.format.suffix;
            Object[] arguments = new Object[formatArgCount];
            arguments[formatArgIndex] = timer.format(this.format.timeUnit, this.format.retries);
            builder.append(String.format(suffix, arguments));
        }
        return builder.toString();
    }

    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(SectionTimer.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(ByteStringCodecSeven.E("", (byte) 21, 69),
                            SectionTimer.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(BootstrapTextCodec.F("", (byte) 21, 70) + name
                    + ByteStringCodecNine.D("", (byte) 21, 68)
                    + type.toString(), e);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1,
                        MethodHandles.lookup().findStatic(SectionTimer.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    @Generated
    public KeyParams[] entries() {
        return this.entries;
    }

    private static String callSite0(final int kind, final long token) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(kind, token);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String callSite1(final int kind, final long token) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(kind, token);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String callSite2(final int kind, final long token) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(kind, token);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String callSite3(final int kind, final long token) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(kind, token);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String callSite4(final int kind, final long token) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(kind, token);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String callSite5(final int kind, final long token) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(kind, token);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String callSite6(final int kind, final long token) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(kind, token);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String callSite7(final int kind, final long token) {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(kind, token);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String callSite8(final int kind, final long token) {
        CallSiteCache linked = CallSiteCache.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(9, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(kind, token);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String callSite9(final int kind, final long token) {
        CallSiteCache linked = CallSiteCache.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(10, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(kind, token);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType siteType() {
        return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);
    }

    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(11);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            CallSiteCache candidate = new CallSiteCache(value, error);
            cells.compareAndSet(index, null, candidate);
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
                throw new BootstrapMethodError();
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            LinkageError error;
            if (thrown.getCause() instanceof LinkageError) {
                error = (LinkageError)thrown.getCause();
            } else {
                error = new IncompatibleClassChangeError(thrown.getMessage());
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
            }

            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    // Fills the table of encrypted strings that the call sites decrypt on demand
    private static void initStrings() {
        try {
            masterSeed = -3608846720132837970L;
            long key = masterSeed ^ 0x809ab0c06f147d79L;
            Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (key >>> 56));

            for (int b = 1; b < 8; ++b) {
                keyBytes[b] = (byte) ((int) (key << b * 8 >>> 56));
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int step = 0; step < count; step++) {
                switch (step) {
                    case 0:
                        encoded[0] = StringDecoderI.F("", (byte) 55, 70);
                        encoded[1] = StringTableCodec.E("", (byte) 55, 69);
                        encoded[2] = StringDecoderA2.A("", (byte) 55, 65);
                        encoded[3] = ByteStringCodecTwelve.A("", (byte) 55, 65);
                        encoded[4] = ByteStringCodecTwelve.B("", (byte) 55, 66);
                        encoded[5] = ChatTextDecoderOne.C("", (byte) 55, 67);
                        encoded[6] = ByteStringCodecTwelve.C("", (byte) 55, 67);
                        encoded[7] = StringDecoder19Helper6.D("", (byte) 55, 68);
                        encoded[8] = StringDecoderH2.C("", (byte) 55, 67);
                        encoded[9] = CipherErrorTextCodec.E("", (byte) 55, 69);
                        break;
                    case 1:
                        encoded[0] = StringDecoderB.A("", (byte) 55, 65);
                        encoded[1] = StringDecoderH2.B("", (byte) 55, 66);
                        encoded[2] = StringDecoderA.E("", (byte) 55, 69);
                        encoded[3] = StringDecoderA2.A("", (byte) 55, 65);
                        encoded[4] = ByteStringCodecNine.F("", (byte) 55, 70);
                        encoded[5] = ByteStringCodecSix.B("", (byte) 55, 66);
                        encoded[6] = CipherErrorTextCodec.A("", (byte) 55, 65);
                        encoded[7] = StringDecoder19Helper6.C("", (byte) 55, 67);
                        encoded[8] = ChannelTextDecoder.F("", (byte) 55, 70);
                        encoded[9] = ByteStringCodecSix.D("", (byte) 55, 68);
                        break;
                    case 2:
                        encoded[0] = StringDecoderH2.E("", (byte) 55, 69);
                        break;
                    case 4:
                        encoded[0] = ChatTextDecoderTen.F("", (byte) 55, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    static {
        beginIndex = Integer.reverse(0);
        beginSeed = Long.reverse(8480389917287077811L);
        beginMask = Long.reverse(1297036692682702848L);
        endIndex = Integer.reverse(Integer.MIN_VALUE);
        endSeed = Long.reverse(8480389917287077811L);
        endMask = Long.reverse(1297036692682702848L);
        indexStep = (8192 >>> 141 | 8192 << -141) & ~0;
        emptyIndex = Integer.reverse(1073741824);
        emptyIndexMask = Integer.reverse(-1);
        emptySeed = Long.reverse(7471583600756086707L);
        firstEntry = Integer.reverse(0);
        separatorIndex = -2147483647 >>> 223 | -2147483647 << ~223 + 1;
        separatorIndexMask = Integer.reverse(-1);
        separatorSeed = Long.reverse(7471583600756086707L);
        numberIndex = Integer.reverse(536870912);
        numberSeed = Long.reverse(8480389917287077811L);
        numberMask = Long.reverse(1297036692682702848L);
        nameIndex = 1310720 >>> 114 | 1310720 << -114;
        nameSeed = Long.reverse(8480389917287077811L);
        nameMask = Long.reverse(1297036692682702848L);
        startTimeIndex = 201326592 >>> 153 | 201326592 << ~153 + 1;
        startTimeSeed = Long.reverse(7471583600756086707L);
        endTimeIndex = Integer.reverse(-536870912);
        endTimeSeed = Long.reverse(7471583600756086707L);
        durationIndex = Integer.reverse(268435456);
        durationIndexMask = Integer.reverse(-1);
        durationSeed = Long.reverse(7471583600756086707L);
        suffixIndex = Integer.reverse(-1879048192);
        suffixSeed = Long.reverse(8480389917287077811L);
        suffixMask = Long.reverse(1297036692682702848L);
        formatArgCount = Integer.reverse(Integer.MIN_VALUE);
        formatArgIndex = 0 >>> 242 | 0 << -242;
        cacheSize = Integer.reverse(1342177280);
        tableSize = 81920 >>> 45 | 81920 << -45;
        decoded = new String[cacheSize];
        encoded = new String[tableSize];
        initStrings();
    }
}
