/*
 * Holds a cache's name, key, time unit and size, and hands out clones of one shared prototype
 * built when the class loads. The static initializer first fills the encoded string table, then
 * gets the prototype's name and key through lazily linked call sites whose target decrypts and
 * memoizes entries of that table. CallSiteCache keeps each link result, including a linkage
 * failure, in a slot, so later calls reuse the first stored result instead of linking again. The
 * order matters: initEncodedStrings must run before either resolve call, because decoding reads
 * encodedStrings.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.AllArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Lombok generates one setter per field, and chain accessors make each setter return this so calls
 * can be chained on a copy; the all-args constructor takes name, key, timeUnit and size in
 * declaration order.
 */
@Setter
@Accessors(chain = true)
@AllArgsConstructor
public class CacheConfig implements Cloneable {

    String name;
    String key;
    TimeUnit timeUnit;
    int size;

    /**
     * Shared template for copy(); any change made to it through its setters shows up in every copy
     * taken afterwards.
     */
    static CacheConfig prototype;

    private static long cipherKey;

    private static int nameIndex;
    private static long nameSeed;
    private static long nameMask;
    private static int keyIndex;
    private static long keySeed;
    private static int defaultSize;

    /**
     * Int shifts use only the low five bits of the count, so 126 acts as 30 and ~126+1, which is
     * -126, acts as 2; MIN_VALUE>>>30 is 2 and MIN_VALUE<<2 is 0, so the result is 2.
     */
    private static int decodedLength = Integer.MIN_VALUE >>> 126 | Integer.MIN_VALUE << ~126 + 1;
    /**
     * Here 37 acts as 5 and -37 as 27: 64>>>5 is 2 and 64<<27 overflows to 0, so the result is 2,
     * one slot for each entry set in initEncodedStrings.
     */
    private static int encodedLength = (64 >>> 37 | 64 << -37) & ~0;

    private static String[] encodedStrings;
    private static String[] decodedStrings;

    static {
        nameIndex = Integer.reverse(0);
        nameSeed = Long.reverse(-2669859175799366011L);
        nameMask = Long.reverse(3891110078048108544L);
        // 16384 is 2^14, so >>>14 gives 1 and <<18 pushes the bit out to 0, which makes keyIndex
        // 1; nameIndex is 0, since reversing 0 gives 0.
        keyIndex = (16384 >>> 110 | 16384 << ~110 + 1) & ~0;
        keySeed = Long.reverse(-1372822483116663163L);
        // 24>>>3 is 3 and 24<<29 overflows to 0, so defaultSize is 3.
        defaultSize = (24 >>> 131 | 24 << ~131 + 1) & ~0;
        decodedStrings = new String[decodedLength];
        encodedStrings = new String[encodedLength];
        // Must come before the two resolve calls, because the decoder Base64-decodes
        // encodedStrings[num] and would otherwise find an empty slot.
        initEncodedStrings();
        // name and key are decoded through dynamically linked call sites
        prototype = new CacheConfig(resolveName(nameIndex, nameSeed ^ nameMask), resolveKey(keyIndex, keySeed),
                TimeUnit.MILLISECONDS, defaultSize);
    }

    // Looked up by name from the call site bootstrap
    private static String a(int num, long buff) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The seed is mixed with two constants, and the resulting 64-bit value becomes the eight
        // DES key bytes, most significant byte first.
        long key = buff ^ 0x6cL ^ 0x489dab099c4e0788L;
        // Memoizes per index: only the first request for a slot decrypts, and later calls return
        // the cached string.
        if (decodedStrings[num] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failure to obtain the cipher or the key factory is rethrown unchecked, and the
                // original exception is not kept as the cause.
                throw new RuntimeException(StringDecoderC.decode("", (byte) 105, 66));
            }
            byte[] keyBytes = new byte[8]; //Convert the buff to key Bytes
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by i*8 and then unsigned right by 56 isolates byte i counted from
                // the top; for i=1 that is bits 55 to 48.
                keyBytes[i] = (byte) (key << (i * 8) >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = factory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // Each entry is Base64 text; the decoded bytes are decrypted and the plaintext is read
            // as UTF-8.
            byte[] base64DecodedByte = Base64.getDecoder().decode(encodedStrings[num]);
            decodedStrings[num] = new String(cipher.doFinal(base64DecodedByte), StandardCharsets.UTF_8);
        }
        return decodedStrings[num];
    }

    private static void initEncodedStrings() {
        try {
            cipherKey = -6810968459744948389L;
            long key = cipherKey ^ 0x489dab099c4e0788L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << (i * 8) >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = factory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            int count = 1;
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        // Case 0 fills both slots, indices 0 and 1, which nameIndex and keyIndex
                        // select.
                        encodedStrings[0] = StringDecoder18.decode("", (byte) 104, 68);
                        encodedStrings[1] = StringDecoder2.decode("", (byte) 104, 68);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoder16.decode("", (byte) 104, 66);
                        encodedStrings[1] = ErrorCodec.decode("", (byte) 104, 70);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoderM.decode("", (byte) 104, 69);
                        break;
                    case 4:
                        encodedStrings[0] = DescriptorCodec.decode("", (byte) 104, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // rethrow lets any throwable, checked ones included, leave unwrapped; thrown from the
            // static initializer, a non-Error surfaces as ExceptionInInitializerError.
            throw rethrow(throwable);
        }
    }

    // Bootstrap that links a call site to the string decoder
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Finds a static method of this class by a name built from bytes and a descriptor produced
        // by SignatureDecoder, adapts it with asType to the requested type, and wraps it in a
        // MutableCallSite whose target the resolve methods invoke.
        try {
            return new MutableCallSite(lookup.findStatic(CacheConfig.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(SignatureDecoder.decode("", (byte) 1, 69),
                            CacheConfig.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // The failure message carries the requested name and type, and the original exception
            // is kept as the cause.
            throw new RuntimeException(MessageDecoder.decode("", (byte) 1, 65) + name
                    + StringDecoder16.decode("", (byte) 1, 66) + type.toString(), e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        // The cast is unchecked and erased, so a checked throwable leaves without being declared;
        // the return type lets callers write throw rethrow(x).
        throw (T) x;
    }

    /**
     * Cell 0 holds the call site for the name. The first call bootstraps it through
     * bootstrapHandle with decodeType; if linking fails, the LinkageError is stored instead, so
     * every later call rethrows that same error from get().
     */
    private static String resolveName(int index, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.store(0,
                        CallSiteCache.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String type, which bootstrapSite already
            // checked against decodeType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.sneakyThrow(thrown);
        }
    }

    /**
     * Cell 1 holds the bootstrap MethodHandle that both resolve methods share; reflective failures
     * are turned into LinkageErrors so they can be cached like any other linkage failure.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.store(1,
                        MethodHandles.lookup().findStatic(CacheConfig.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.store(1, null, CallSiteCache.toLinkageError(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.store(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decodeType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Mirrors resolveName but uses cell 2, so the name and the key each link their own call site.
     */
    private static String resolveKey(int index, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.store(2,
                        CallSiteCache.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.sneakyThrow(thrown);
        }
    }

    /**
     * Object.clone copies fields shallowly; since the fields are strings, an enum and an int,
     * setters called on a copy leave the prototype unchanged.
     */
    public static CacheConfig copy() {
        try {
            return (CacheConfig) prototype.clone();
        } catch (final CloneNotSupportedException e) {
            // CacheConfig implements Cloneable, so this wrap exists only to satisfy the checked
            // signature of clone.
            throw new RuntimeException(e);
        }
    }

    private static final class CallSiteCache {

        /**
         * Three slots: 0 for the name call site, 1 for the bootstrap handle and 2 for the key call
         * site; a null slot has not been linked yet.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteCache> cells;

        static {
            cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(3);
        }

        final LinkageError error;

        final Object value;

        CallSiteCache(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Object bootstrapConstant(final java.lang.invoke.MethodHandle mh, final Object... args) {
            try {
                if ((mh.type().parameterCount() < 2) || (mh.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                final java.lang.invoke.MethodHandle constantMH = java.lang.invoke.MethodHandles.identity((Class<?>) args[2]);
                return (Object) (constantMH.invoke(mh.invokeWithArguments(args)));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Runs the bootstrap handle with args, then requires the result to be a CallSite whose
         * target type equals args[2], the requested type; Errors pass through unchanged and any
         * other throwable is wrapped in a BootstrapMethodError.
         */
        static Object bootstrapSite(final java.lang.invoke.MethodHandle mh, final Object... args) {
            try {
                final Object obj = (Object) (mh.invokeWithArguments(args));
                if (!(obj instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                if (!((java.lang.invoke.CallSite) obj).getTarget().type().equals(args[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return (Object) obj;
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static CallSiteCache store(final int index, final Object value, final LinkageError error) {
            // compareAndSet keeps the first entry stored, and a thread that loses the race reads
            // the winner's entry back, so all callers see one result per slot.
            CallSiteCache.cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return CallSiteCache.cells.get(index);
        }

        static <T extends java.lang.Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
            throw (T) t;
        }

        static LinkageError toLinkageError(final ReflectiveOperationException e) {
            // A cause that is already a LinkageError is returned as is; otherwise the matching
            // subtype is chosen, IncompatibleClassChangeError by default, with the original cause,
            // or the exception itself, attached as the cause.
            if (e.getCause() instanceof LinkageError)
                return (LinkageError) e.getCause();
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            error.initCause((e.getCause() == null) ? e : e.getCause());
            return error;
        }

        /**
         * A cached linkage failure is rethrown on every call, so a failed link keeps failing and
         * is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

    }

}
