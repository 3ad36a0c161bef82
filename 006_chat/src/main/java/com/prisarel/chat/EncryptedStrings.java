/*
 * Decrypts six stored ciphertexts into the public string constants while the class initializes.
 * The static block sets index and key fields, allocates both caches, fills encodedCache through
 * initEncodedStrings, then calls one bind method per constant. Each bind method links a
 * MutableCallSite once, built by bootstrap with the decrypting method a as its target, and invokes
 * it with an index and a 64-bit key. CallSiteLinkage keeps the linked object or its linking error
 * per cell in a shared atomic array. The order matters: caches and ciphertexts must exist before
 * any bind call reaches a.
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
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncryptedStrings {

    /**
     * The six constants are each assigned once, at the end of the static block, and only after
     * every cache is ready.
     */
    public static final String decodedFirst;
    public static final String decodedSecond;
    public static final String decodedThird;
    public static final String decodedFourth;
    public static final String decodedFifth;
    public static final String decodedSixth;

    /**
     * Plaintext per index, null until a decrypts that slot; it is indexed with the same values as
     * encodedCache.
     */
    private static String[] decryptCache;
    /**
     * Ciphertext per index, read by a; its length must be at least six because initEncodedStrings
     * writes indices 0 through 5.
     */
    private static String[] encodedCache;
    private static long cipherKey;
    private static int encodedSize;

    /**
     * Index fields select a cache slot. The first and third keys are passed as they are, while
     * each other key is its part XORed with its mask just before the call.
     */
    private static int firstIndex;
    private static long firstKey;
    private static int secondIndex;
    private static long secondKeyPart;
    private static long secondKeyMask;
    private static int thirdIndexBits;
    private static int thirdIndexMask;
    private static long thirdKey;
    private static int fourthIndex;
    private static long fourthKeyPart;
    private static long fourthKeyMask;
    private static int fifthIndex;
    private static long fifthKeyPart;
    private static long fifthKeyMask;
    private static int sixthIndex;
    private static long sixthKeyPart;
    private static long sixthKeyMask;
    /**
     * Static field initializers and static blocks run in textual order, so cacheSize is set before
     * the static block reads it to size decryptCache.
     */
    private static int cacheSize = Integer.reverse(1610612736);

    static {
        // Computed the same way as cacheSize, so both caches have equal length and share one index
        // space.
        encodedSize = Integer.reverse(1610612736);
        firstIndex = Integer.reverse(0);
        firstKey = Long.reverse(5388817351826570776L);
        secondIndex = Integer.reverse(Integer.MIN_VALUE);
        secondKeyPart = Long.reverse(-8446240703455592936L);
        secondKeyMask = Long.reverse(-4611686018427387904L);
        // Shift distances on int use only their low five bits: 150 & 31 is 22 and -150 & 31 is 10,
        // so this is a right rotation by 22, and & ~0 keeps every bit.
        thirdIndexBits = (8388608 >>> 150 | 8388608 << -150) & ~0;
        thirdIndexMask = Integer.reverse(-1);
        thirdKey = Long.reverse(5388817351826570776L);
        fourthIndex = Integer.reverse(-1073741824);
        fourthKeyPart = Long.reverse(-8446240703455592936L);
        fourthKeyMask = Long.reverse(-4611686018427387904L);
        fifthIndex = Integer.reverse(536870912);
        fifthKeyPart = Long.reverse(-8446240703455592936L);
        fifthKeyMask = Long.reverse(-4611686018427387904L);
        // Same rotation form: 171 & 31 is 11 and -171 & 31 is 21, a right rotation by 11.
        sixthIndex = (10240 >>> 171 | 10240 << -171) & ~0;
        sixthKeyPart = Long.reverse(-8446240703455592936L);
        sixthKeyMask = Long.reverse(-4611686018427387904L);
        // Both arrays must exist before initEncodedStrings writes to them and before a reads them
        // through the bind calls.
        decryptCache = new String[cacheSize];
        encodedCache = new String[encodedSize];
        // Must run before the bind calls, since a decodes whatever string encodedCache holds at
        // its index.
        initEncodedStrings();
        // Each bind method uses its own cell in CallSiteLinkage.cells (0, then 2 to 6); cell 1
        // holds the shared bootstrap handle.
        decodedFirst = bindFirst(firstIndex, firstKey);
        decodedSecond = bindSecond(secondIndex, secondKeyPart ^ secondKeyMask);
        decodedThird = bindThird(thirdIndexBits & thirdIndexMask, thirdKey);
        decodedFourth = bindFourth(fourthIndex, fourthKeyPart ^ fourthKeyMask);
        decodedFifth = bindFifth(fifthIndex, fifthKeyPart ^ fifthKeyMask);
        decodedSixth = bindSixth(sixthIndex, sixthKeyPart ^ sixthKeyMask);
    }

    // Looked up by name from bootstrap(); decrypts and caches the entry at the given index.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with 3 and a fixed constant; initEncodedStrings XORs its key
        // with the same constant but without the 3.
        long keyBits = key ^ 3L ^ 0xc562a878450574daL;
        // Decryption is lazy and per slot; a later call with the same index returns the cached
        // text even if it passes a different key.
        if (decryptCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                // A fresh Cipher and SecretKeyFactory are obtained on each cache miss; nothing
                // here shares them between calls.
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // The lookup failure is replaced by a RuntimeException whose message comes from a
                // helper; the caught exception is not attached as its cause.
                throw new RuntimeException(CipherStringsHelper6.cipherFailure("", (byte) 0x1A, 69));
            }
            // Spread the 64-bit key into 8 bytes, most significant first.
            byte[] keyBytes = new byte[8];
            // Bytes are taken most significant first: for position 1, shifting left by 8 drops the
            // top byte and >>> 56 leaves bits 55 to 48.
            keyBytes[0] = (byte) (keyBits >>> 56);
            for (int position = 1; position < 8; position++) {
                keyBytes[position] = (byte) (keyBits << 8 * position >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE; every entry uses the same eight-byte zero IV, so only
            // the key differs between slots.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64 text is decoded, decrypted and read as UTF-8; padding or block-size failures
            // escape as the declared checked exceptions.
            decryptCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedCache[index])), StandardCharsets.UTF_8);
        }

        return decryptCache[index];
    }

    /**
     * Finds a static method of this class by a name built from a byte array and a descriptor
     * returned by a helper, adapts it with asType to the requested type, and wraps it in a
     * MutableCallSite.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(EncryptedStrings.class, new String(new byte[] {97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(CipherStringsHelper6.decryptDescriptor("", (byte) 44, 70), EncryptedStrings.class.getClassLoader())).asType(type));
        } catch (Exception exception) {
            // The message carries the requested name and type, and the original exception is kept
            // as the cause.
            throw new RuntimeException(BootstrapStrings.failurePrefix("", (byte) 44, 69) + name + TypeStrings.typeSeparator("", (byte) 44, 68) + type.toString(), exception);
        }
    }

    /**
     * Derives a key from cipherKey in the same way as a, then loads the ciphertexts into
     * encodedCache.
     */
    private static void initEncodedStrings() {
        try {
            cipherKey = 1765033857741427537L;
            long keyBits = cipherKey ^ 0xc562a878450574daL;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyBits >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (keyBits << 8 * i >>> 56);
            }

            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With size fixed at 1, only i equal to 0 occurs, so case 0 supplies all six entries.
            int size = 1;
            for (int i = 0; i < size; i++) {
                switch (i) {
                    case 0:
                        encodedCache[0] = FirstEntrySource.entry("", (byte) 38, 67);
                        encodedCache[1] = SecondEntrySource.entry("", (byte) 38, 67);
                        encodedCache[2] = ThirdEntrySource.entry("", (byte) 38, 68);
                        encodedCache[3] = SharedEntrySource.fourthEntry("", (byte) 38, 66);
                        encodedCache[4] = FifthEntrySource.entry("", (byte) 38, 69);
                        encodedCache[5] = SharedEntrySource.sixthEntry("", (byte) 38, 67);
                        break;

                    case 1:
                        encodedCache[0] = SpareSharedEntrySource.firstEntry("", (byte) 38, 66);
                        encodedCache[1] = SpareSecondEntrySource.entry("", (byte) 38, 65);
                        encodedCache[2] = SpareSharedEntrySource.thirdEntry("", (byte) 38, 65);
                        encodedCache[3] = SpareFourthEntrySource.entry("", (byte) 38, 68);
                        encodedCache[4] = SpareFifthEntrySource.entry("", (byte) 38, 65);
                        encodedCache[5] = SpareSixthEntrySource.entry("", (byte) 38, 70);
                        break;

                    case 2:
                        encodedCache[0] = ThirdPassEntrySource.entry("", (byte) 38, 69);
                        break;

                    case 4:
                        encodedCache[0] = FifthPassEntrySource.entry("", (byte) 38, 65);
                        break;

                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any throwable, checked crypto exceptions included, is rethrown unchanged; raised
            // during static initialization, a non-Error surfaces as ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original object is thrown as is; the
        // return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    /**
     * Links cell 0 on first use: bootstrap runs through CallSiteLinkage.site with a lookup, an
     * empty name and the (int, long)String type, and either the site or the LinkageError is
     * stored.
     */
    private static String bindFirst(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), new Object[] {MethodHandles.lookup(), "", stringType()}), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the call shape to match the target exactly: an int and a long in,
            // with the String cast as the result type.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Caches in cell 1 a handle to a static method of this class with the bootstrap signature;
     * reflective failures become LinkageErrors via failure and are rethrown on every later get.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(EncryptedStrings.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * Matches the signature of bootstrap: (Lookup, String, MethodType) returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Matches a's signature, (int, long) returning String, and is the type that site compares the
     * linked target against.
     */
    private static MethodType stringType() {
        Class<?>[] parameters = new Class<?>[] {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking steps as bindFirst, using cell 2.
     */
    private static String bindSecond(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), new Object[] {MethodHandles.lookup(), "", stringType()}), null);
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

    /**
     * Same linking steps as bindFirst, using cell 3; the caller passes the rotated index masked by
     * thirdIndexMask.
     */
    private static String bindThird(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), new Object[] {MethodHandles.lookup(), "", stringType()}), null);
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

    /**
     * Same linking steps as bindFirst, using cell 4.
     */
    private static String bindFourth(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), new Object[] {MethodHandles.lookup(), "", stringType()}), null);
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

    /**
     * Same linking steps as bindFirst, using cell 5.
     */
    private static String bindFifth(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), new Object[] {MethodHandles.lookup(), "", stringType()}), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same linking steps as bindFirst, using cell 6.
     */
    private static String bindSixth(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), new Object[] {MethodHandles.lookup(), "", stringType()}), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    // Holds a linked value or the error raised while linking it, one cell per call site.
    private static final class CallSiteLinkage {

        /**
         * Seven cells: one for each of the six bind methods plus cell 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(7);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // Only an empty cell is filled, so when threads race the first stored result wins and
            // every caller gets that same object back, whether it holds a value or an error.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored linking error is thrown again on every call, so a failed link is not retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }

            return this.value;
        }

        /**
         * Invokes the bootstrap handle, then requires a CallSite whose target type equals the
         * requested type in arguments[2]; Errors pass through and anything else is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object[] arguments) {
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

        /**
         * Requires a bootstrap taking at least two parameters with a Lookup first, and passes its
         * result through an identity handle of the class in arguments[2], which checks the cast.
         */
        static Object constant(MethodHandle bootstrap, Object[] arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
         * A LinkageError cause is returned as it is; otherwise the exception type is mapped, with
         * later checks overriding the default IncompatibleClassChangeError, and the cause is set
         * to the original cause or to the exception itself.
         */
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

        /**
         * Same unchecked rethrow as rethrow in the outer class, so bind methods can throw whatever
         * the call site raised.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
