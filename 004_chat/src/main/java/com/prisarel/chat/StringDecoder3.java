/*
 * Holds one Base64 text that is decrypted on demand and exposes the result as label, reaching the
 * decrypting method through a runtime-linked call site. Class initialization sizes the arrays,
 * fills encodedStrings through initStrings, and then calls resolveLabel. resolveLabel gets a
 * linker from bootstrapHandle, builds a call site whose target is a(int, long), and invokes it.
 * CallSiteCache stores each linked object or linkage failure in a two-slot atomic array, and only
 * the first value stored in each slot is kept. Decrypted strings are cached per index in
 * decodedCache.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringDecoder3 {

    private static long cipherKey;

    private static String[] encodedStrings;
    public static final String label;
    /**
     * keyHigh and keyLow are combined by XOR in the static block to form the key argument that
     * reaches a.
     */
    private static long keyHigh = Long.reverse(-6240324760139000083L);
    private static long keyLow = Long.reverse(-7493989779944505344L);
    public static final long startTime;

    public static final int lengthConstant;

    private static String[] decodedCache;
    private static int cacheSize;
    /**
     * Shift distances are taken modulo 32, so this is 3072 >>> 9 | 3072 << 23. The left-shifted
     * bits fall out of the int, which leaves 6.
     */
    private static int lengthSeed = 3072 >>> 233 | 3072 << -233;
    public static final int offsetConstant;
    private static int offsetSeed;

    private static int stringCount;

    private static int siteIndex;

    static {
        // Integer.reverse mirrors the bits: bit 30 moves to bit 1, giving 2. Integer.MIN_VALUE,
        // which is bit 31, becomes 1, so both arrays hold one slot.
        offsetSeed = Integer.reverse(1073741824);
        cacheSize = Integer.reverse(Integer.MIN_VALUE);
        // Every shift of zero stays zero, so siteIndex is 0.
        siteIndex = (0 >>> 62 | 0 << -62) & ~0;
        stringCount = Integer.reverse(Integer.MIN_VALUE);
        // The sizes must be set before these allocations. initStrings must also run before
        // resolveLabel, because a reads encodedStrings and decodedCache.
        decodedCache = new String[cacheSize];
        encodedStrings = new String[stringCount];
        initStrings();
        lengthConstant = lengthSeed;
        offsetConstant = offsetSeed;
        label = resolveLabel(siteIndex, keyHigh ^ keyLow);
        startTime = System.currentTimeMillis();
    }

    // Looked up by its name "a" from the bootstrap method, so the name must stay.
    private static String a(int index, long key)
        throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException {
        // The caller's key is mixed with two fixed constants, and only the result of this XOR
        // feeds the key bytes.
        long effectiveKey = key ^ 0x19L ^ 0x314cdd8d3bb800d6L;
        // Each index is decrypted once; a null slot means not yet decoded, and later calls return
        // the cached string.
        if (decodedCache[index] == null) {
            Cipher cipher = null;
            SecretKeyFactory factory = null;
            try {
                // Algorithm names come from byte arrays. If either lookup fails, the failure
                // becomes a RuntimeException whose message comes from StringDecoder16.E.
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoder16.E("", (byte) 103, 69));
            }
            // Spreads the 64-bit key big-endian over 8 bytes: shifting left by 8j and then
            // unsigned right by 56 isolates byte j counted from the top. For example,
            // 0x0102030405060708 yields bytes 1 through 8.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (effectiveKey >>> 56);
            for (int j = 1; j < 8; ++j) {
                keyBytes[j] = (byte) (effectiveKey << j * 8 >>> 56);
            }
            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = factory.generateSecret(desKeySpec);
            // The IV is 8 zero bytes, so the output depends only on the key and the stored text.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded, decrypted in one doFinal call and read as UTF-8.
            // Padding or block-size errors propagate as the declared checked exceptions.
            decodedCache[index] = new String(
                cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedCache[index];
    }

    /**
     * Takes the bootstrap shape (Lookup, String, MethodType). It finds a static method of this
     * class whose name is built from a byte array and whose descriptor comes from
     * MessageStringDecrypter.A, adapts it to the requested type, and wraps it in a
     * MutableCallSite. Any failure, including an incompatible asType, becomes a RuntimeException
     * that names the requested method and type.
     */
    private static Object bootstrap(final MethodHandles.Lookup caller, final String dynamicMethodName, final MethodType type) {
        try {
            return new MutableCallSite(caller.findStatic(
                StringDecoder3.class,
                new String(new byte[] { 97 }, StandardCharsets.UTF_8),
                MethodType.fromMethodDescriptorString(MessageStringDecrypter.A("", (byte) 125, 65), StringDecoder3.class.getClassLoader())
            ).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoder4.E("", (byte) 125, 69) + dynamicMethodName + StringDecoderB.E("", (byte) 125, 69) + type.toString(), e);
        }
    }

    /**
     * Builds and initializes a cipher from the fixed cipherKey the same way a does, then stores
     * the encoded text.
     */
    private static void initStrings() {
        cipherKey = -5230672313294805355L;
        long effectiveKey = cipherKey ^ 0x314cdd8d3bb800d6L;
        Cipher cipher = null;
        SecretKeyFactory factory = null;
        try {
            cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // rethrow never returns; the throw keyword only tells the compiler that this path
            // ends.
            throw rethrow(e);
        }
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte)(effectiveKey >>> 56);
        for (int i = 1; i < 8; i++)
            keyBytes[i] = (byte)(effectiveKey << i * 8 >>> 56);
        DESKeySpec desKeySpec = null;
        try {
            desKeySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = factory.generateSecret(desKeySpec);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
        } catch (Exception exception) {
            throw rethrow(exception);
        }
        // The loop runs once with index 0, so only case 0 executes and fills the single slot.
        for (int index = 0; index < 1; index++) {
            switch (index) {
                case 0:
                    encodedStrings[0] = TextDecoder4.E("", (byte) 83, 69);
                    break;
                case 1:
                    encodedStrings[0] = MessageFormatter.A("", (byte) 83, 65);
                    break;
                case 2:
                    encodedStrings[0] = DescriptorDecoder.D("", (byte) 83, 68);
                    break;
                case 4:
                    encodedStrings[0] = StringDecoderC.B("", (byte) 83, 66);
                    break;
            }
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is to an erased type variable, so nothing is checked at runtime and the
        // original throwable propagates unchanged.
        throw (T) thrown;
    }

    /**
     * Holds either a linked object or the LinkageError raised while linking it.
     */
    private static final class CallSiteCache {

        /**
         * Slot 0 holds the call site whose target is a; slot 1 holds the bootstrap method handle.
         */
        static final AtomicReferenceArray<CallSiteCache> SITES = new AtomicReferenceArray<>(2);
        final Object site;
        final LinkageError error;

        CallSiteCache(Object site, LinkageError error) {
            this.site = site;
            this.error = error;
        }

        static CallSiteCache keep(int siteIndex, Object site, LinkageError error) {
            // compareAndSet keeps only the first value stored. A thread that loses a race receives
            // the winner's entry from the get that follows.
            SITES.compareAndSet(siteIndex, null, new CallSiteCache(site, error));
            return SITES.get(siteIndex);
        }

        Object get() {
            if (error != null) {
                // A cached failure is thrown again on every use, and the link is not retried.
                throw error;
            }
            return site;
        }

        /**
         * Invokes the linker with (lookup, name, type) and requires a CallSite whose target type
         * equals the type in args[2]. Errors pass through unchanged, and other throwables are
         * wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle linker, Object... args) {
            try {
                Object site = linker.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error t) {
                throw t;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle linker, Object... args) {
            try {
                // Requires at least two linker parameters with a Lookup first. The result is then
                // passed through an identity handle for the class in args[2], which casts it to
                // that class.
                if (linker.type().parameterCount() < 2 || linker.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Class<?> type = (Class<?>) args[2];
                return MethodHandles.identity(type).invoke(linker.invokeWithArguments(args));
            } catch (Error t) {
                throw t;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to a LinkageError. An existing LinkageError cause is returned
         * as it is. Otherwise IllegalAccessException, NoSuchMethodException and
         * NoSuchFieldException each get their matching Error type, and anything else becomes
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reflective) {
            if (reflective.getCause() instanceof LinkageError) {
                return (LinkageError) reflective.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(reflective.getMessage());
            if (reflective instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflective.getMessage());
            }
            if (reflective instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflective.getMessage());
            }
            if (reflective instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflective.getMessage());
            }
            // The cause is the original cause when one is present, and otherwise the reflective
            // exception itself.
            error.initCause(reflective.getCause() != null ? reflective.getCause() : reflective);
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable ex) throws T {
            // Same unchecked rethrow as rethrow; resolveLabel uses it to surface whatever the
            // call-site target throws.
            throw (T) ex;
        }
    }

    /**
     * Links slot 0 on first use, then invokes its target with (n, n2). invokeExact needs exactly
     * (int, long) returning String, which decryptType supplies.
     */
    private static String resolveLabel(final int n, final long n2) {
        CallSiteCache linked = CallSiteCache.SITES.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                // The linking error is cached, so every later call fails the same way.
                linked = CallSiteCache.keep(0, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * On first use, looks up a static method of this class with bootstrapType and caches either
     * the handle or the error in slot 1.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.SITES.get(1);
        if (linked == null) {
            try {
        	    MethodHandles.Lookup lookup_1 = MethodHandles.lookup();
        	    linked = CallSiteCache.keep(1, lookup_1.findStatic(StringDecoder3.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                // Reflective failures are stored as the LinkageError that failure maps them to.
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(ex));
            } catch (LinkageError linkageError) {
                linked = CallSiteCache.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Builds (Lookup, String, MethodType) returning Object, which matches bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes = new Class<?>[3];
        parameterTypes[0] = MethodHandles.Lookup.class;
        parameterTypes[1] = String.class;
        parameterTypes[2] = MethodType.class;
        return MethodType.methodType(Object.class, parameterTypes);
    }

    /**
     * Builds (int, long) returning String, which matches a and the invokeExact call in
     * resolveLabel.
     */
    private static MethodType decryptType() {
        Class<?>[] parameterTypes = new Class<?>[2];
        parameterTypes[0] = Integer.TYPE;
        parameterTypes[1] = Long.TYPE;
        return MethodType.methodType(String.class, parameterTypes);
    }
}
