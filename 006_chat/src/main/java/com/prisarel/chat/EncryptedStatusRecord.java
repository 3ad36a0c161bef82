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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

public class EncryptedStatusRecord {
    private static String[] encryptedStrings;
    private final int status;
    private final long time;
    private static int headerIndex = 0 >>> 36 | 0 << -36;
    private final Throwable error;
    private static int encryptedCount;
    private static long statusLabelMask;
    private static int timeLabelIndex;
    private static long footerKey;
    private static long headerMask;
    private static long timeLabelKey;
    private final boolean enabled;
    private static int errorLabelIndex;
    private static long errorLabelKey;
    private static long headerKey = Long.reverse(5271165576274789169L);
    private static int statusLabelIndex;
    private static int footerIndex;
    private static long statusLabelKey;
    private static String[] decryptedStrings;
    private static long timeLabelMask;
    private static int decryptedCount;
    private static long initSeed;

    static {
        headerMask = Long.reverse(-5188146770730811392L);
        statusLabelIndex = Integer.reverse(Integer.MIN_VALUE);
        statusLabelKey = Long.reverse(5271165576274789169L);
        statusLabelMask = Long.reverse(-5188146770730811392L);
        timeLabelIndex = Integer.reverse(1073741824);
        timeLabelKey = Long.reverse(5271165576274789169L);
        timeLabelMask = Long.reverse(-5188146770730811392L);
        errorLabelIndex = Integer.reverse(-1073741824);
        errorLabelKey = Long.reverse(-1069902699062869199L);
        footerIndex = (4096 >>> 138 | 4096 << ~138 + 1) & ~0;
        footerKey = Long.reverse(-1069902699062869199L);
        decryptedCount = Integer.reverse(-1610612736);
        encryptedCount = 671088640 >>> 251 | 671088640 << -251;
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        loadEncryptedStrings();
    }

    @Generated
    public EncryptedStatusRecord(boolean enabled, int status, long time, Throwable error) {
        this.enabled = enabled;
        this.status = status;
        this.time = time;
        this.error = error;
    }

    // Bootstrap that links call sites to the string decryption method "a"
    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            MethodHandle target = caller.findStatic(EncryptedStatusRecord.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("", (byte) 114, 66), EncryptedStatusRecord.class.getClassLoader()));
            target = target.asType(type);
            return new MutableCallSite(target);
        } catch (Exception e) {
            throw new RuntimeException(MessageDecoderHelper6.decode("", (byte) 114, 66) + name + ChatTextDecoderOne.decipher("", (byte) 114, 67) + type.toString(), e);
        }
    }

    public EncryptedStatusRecord(boolean enabled, int status, long time) {
        this(enabled, status, time, null);
    }

    @Generated
    public int getStatus() {
        return status;
    }

    @Generated
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    @Generated
    public String toString() {
        return headerText(headerIndex, headerKey ^ headerMask) + isEnabled() + statusLabelText(statusLabelIndex, statusLabelKey ^ statusLabelMask) + getStatus() + timeLabelText(timeLabelIndex, timeLabelKey ^ timeLabelMask) + getTime() + errorLabelText(errorLabelIndex, errorLabelKey) + getError()
                + footerText(footerIndex, footerKey);
    }

    @Generated
    public Throwable getError() {
        return error;
    }

    // Decrypts the string at the given index once and caches it
    private static String a(int id, long t) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = t ^ 0x1dL;
        key ^= 0x5f5ea2a901bfeb44L;
        if (decryptedStrings[id] == null) {
            Cipher des;
            SecretKeyFactory factory;
            try {
                des = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CipherTextDecoder.decode("", (byte) 35, 66));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((key << (8 * i)) >>> 56);
            }
            des.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings[id] = new String(des.doFinal(Base64.getDecoder().decode(encryptedStrings[id])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[id];
    }

    private static void loadEncryptedStrings() {
        try {
            initSeed = -8304069851277728622L;
            long key = initSeed ^ 0x5f5ea2a901bfeb44L;
            Cipher des = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[]{(byte) (key >>> 56), (byte) ((key << 8) >>> 56), (byte) ((key << 16) >>> 56), (byte) ((key << 24) >>> 56), (byte) ((key << 32) >>> 56), (byte) ((key << 40) >>> 56), (byte) ((key << 48) >>> 56), (byte) ((key << 56) >>> 56)};
            des.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int index = 0; index < count; ++index) {
                switch (index) {
                    case 0: {
                        encryptedStrings[0] = CipherTextDecoder.reveal("", (byte) 1, 70);
                        encryptedStrings[1] = PayloadDecoder.decrypt("", (byte) 1, 65);
                        encryptedStrings[2] = TokenDecoder.decode("", (byte) 1, 66);
                        encryptedStrings[3] = SymbolDecoder.reveal("", (byte) 1, 70);
                        encryptedStrings[4] = GlyphDecoder.decipher("", (byte) 1, 67);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = LiteralDecoder.unmask("", (byte) 1, 69);
                        encryptedStrings[1] = GlyphDecoder.unscramble("", (byte) 1, 68);
                        encryptedStrings[2] = FragmentDecoder.unmask("", (byte) 1, 69);
                        encryptedStrings[3] = MessageDecoderHelper6.decipher("", (byte) 1, 67);
                        encryptedStrings[4] = SymbolDecoder.unscramble("", (byte) 1, 68);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = TokenDecoder.unmask("", (byte) 1, 69);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = SegmentDecoder.unscramble("", (byte) 1, 68);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Throwable cause) {
            throw sneakyThrow(cause);
        }
    }

    @Generated
    public long getTime() {
        return time;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static String headerText(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(EncryptedStatusRecord.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String statusLabelText(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    private static String timeLabelText(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    private static String errorLabelText(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    private static String footerText(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    // Lazily linked call sites and handles, one cell per site
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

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
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
