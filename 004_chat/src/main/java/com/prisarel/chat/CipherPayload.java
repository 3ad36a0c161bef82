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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

/**
 * Holds a byte payload together with a mode and an optional failure.
 */
public class CipherPayload {

    private final byte[] payload;
    private final int mode;
    private final Throwable failure;

    private static int flagMask = 4096 >>> 12 | 4096 << -12;
    private static int flagSeed;

    // Indices and keys passed to the string lookup in toString()
    private static int siteIndex0;
    private static long siteKey0;
    private static long siteKey0Mask;
    private static int siteIndex1;
    private static long siteKey1;
    private static int siteIndex2;
    private static int siteIndex2Mask;
    private static long siteKey2;
    private static int siteIndex3;
    private static long siteKey3;
    private static long siteKey3Mask;

    private static int decryptedCacheSize;
    private static int encryptedStringsSize;
    private static String[] decryptedCache;
    private static String[] encryptedStrings;
    private static long stringKey;

    static {
        flagSeed = Integer.reverse(0);
        siteIndex0 = Integer.reverse(0);
        siteKey0 = Long.reverse(-6423104292069101916L);
        siteKey0Mask = Long.reverse(-1152921504606846976L);
        siteIndex1 = Integer.reverse(Integer.MIN_VALUE);
        siteKey1 = Long.reverse(6259032258606214820L);
        siteIndex2 = 128 >>> 102 | 128 << -102;
        siteIndex2Mask = Integer.reverse(-1);
        siteKey2 = Long.reverse(6259032258606214820L);
        siteIndex3 = 805306368 >>> 92 | 805306368 << ~92 + 1;
        siteKey3 = Long.reverse(-6423104292069101916L);
        siteKey3Mask = Long.reverse(-1152921504606846976L);
        decryptedCacheSize = Integer.reverse(536870912);
        encryptedStringsSize = Integer.reverse(536870912);
        decryptedCache = new String[decryptedCacheSize];
        encryptedStrings = new String[encryptedStringsSize];
        initEncryptedStrings();
    }

    @Generated
    public CipherPayload(byte[] payload, int mode, Throwable failure) {
        this.payload = payload;
        this.mode = mode;
        this.failure = failure;
    }

    public CipherPayload(byte[] payload, int mode) {
        this(payload, mode, null);
    }

    /**
     * Check the flag that belongs to this payload's mode.
     * @return {@code true} if the flag for this payload's mode is set.
     */
    public boolean isFlagged() {
        return mode != 0 ? (flagMask & 1) != 0 : (flagSeed & 1) != 0;
    }

    /**
     * Retrieve the UTF-8 string representation of this payload (if it exists).
     * @return UTF-8 string representation of this payload (if it exists) or null.
     */
    public String toUtf8String() {
        if (payload == null) {
            return null;
        }
        return new String(payload, StandardCharsets.UTF_8);
    }

    // Decrypts the string at the given index once and caches it
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long cipherKey = key ^ 0xfL ^ 0xce77de1971f03e94L;
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CipherMessageCodec.unmask("",
                        (byte) 102, 69));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (cipherKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (cipherKey << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decryptedCache[index];
    }

    private static void initEncryptedStrings() {
        try {
            stringKey = 2699054578236734309L;
            long key = stringKey ^ 0xce77de1971f03e94L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            int length = 1;
            for (int j = 0; j < length; j++) {
                switch (j) {
                    case 0:
                        encryptedStrings[0] = LabelCodec.decrypt("",
                            (byte) 9, 65);
                        encryptedStrings[1] = LabelCodec.unscramble("",
                            (byte) 9, 68);
                        encryptedStrings[2] = TextCodec.reveal("",
                            (byte) 9, 70);
                        encryptedStrings[3] = DescriptorDecoder.decrypt("",
                            (byte) 9, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = SymbolCodec.decrypt("",
                            (byte) 9, 65);
                        encryptedStrings[1] = MessageFormatter.unscramble("",
                            (byte) 9, 68);
                        encryptedStrings[2] = PhraseCodec.decipher("",
                            (byte) 9, 66);
                        encryptedStrings[3] = StringTable.decrypt("",
                            (byte) 9, 65);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoder.decipher("",
                            (byte) 9, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = ByteStringDecoder.decode("",
                            (byte) 9, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    // Bootstrap that links a string lookup call site to a(int, long)
    private static Object bootstrapScratch(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            MethodType targetType = MethodType.fromMethodDescriptorString(
                SignatureCodec.unscramble("", (byte) 24, 68),
                CipherPayload.class.getClassLoader());
            MethodHandle target = lookup.findStatic(CipherPayload.class,
                new String(new byte[]{97}, StandardCharsets.UTF_8),
                targetType);
            MethodHandle result = target.asType(type);
            return new MutableCallSite(result);
        } catch (Exception e) {
            throw new RuntimeException(LinkMessageCodec.reveal("", (byte) 24, 70) + name
                + LinkDetailCodec.reveal("", (byte) 24, 70) + type.toString(), e);
        }
    }

    @Generated
    public Throwable getFailure() {
        return failure;
    }

    @Generated
    public byte[] getPayload() {
        return payload;
    }

    /**
     * Retrieve the mode of this payload.
     * @return mode of this payload.
     */
    @Generated
    public int getMode() {
        return mode;
    }

    @Override
    @Generated
    public String toString() {
        return decryptSite0(siteIndex0, siteKey0 ^ siteKey0Mask) +
                Arrays.toString(getPayload()) +
                decryptSite1(siteIndex1, siteKey1) +
                getMode() +
                decryptSite2(siteIndex2 & siteIndex2Mask, siteKey2) +
                getFailure() +
                decryptSite3(siteIndex3, siteKey3 ^ siteKey3Mask);
    }

    private static String decryptSite0(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(CipherPayload.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decryptSite1(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite2(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite3(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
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
