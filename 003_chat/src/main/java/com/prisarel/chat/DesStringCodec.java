/*
 * Converts text to and from Base64 using UTF-8, and builds its own error messages by
 * DES-decrypting Base64 entries of encodedStrings with keys derived from paired int and long
 * static fields. The static initializer sets those fields, sizes the two string arrays, and then
 * calls initDecoders to fill encodedStrings. Each stringSite method lazily builds a CallSite,
 * caches it in CallSiteCache, and calls its target with an int and a long. a() decrypts the entry
 * at a given index once and keeps the plaintext in decodedCache.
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

public final class DesStringCodec {

    private static int nullMessageKey;
    private static long errorSeed;
    private static long keySeedB;
    private static long desKeyBits;
    /**
     * Plaintext for each index after a() first decrypts it. A null slot means that index has not
     * been decrypted yet. It has the same length as encodedStrings, because both lengths come from
     * the same expression.
     */
    private static String[] decodedCache;
    private static int errorCode;
    private static long keyMaterial;
    private static int nullArgKey;
    private static int cacheSize;
    private static long keySeedA;
    private static long decodeErrorSeed;
    private static int decodeErrorKey;
    /**
     * Base64 ciphertext for each index, written by initDecoders and read by a().
     */
    private static String[] encodedStrings;
    private static int encodedSize;

    static {
        nullMessageKey = (0 >>> 85 | 0 << -85) & ~0;
        decodeErrorSeed = Long.reverse(-130146061799318619L);
        decodeErrorKey = Integer.reverse(Integer.MIN_VALUE);
        keyMaterial = Long.reverse(-130146061799318619L);
        nullArgKey = (1073741824 >>> 253 | 1073741824 << ~253 + 1) & ~0;
        keySeedA = Long.reverse(2896272887793654693L);
        keySeedB = Long.reverse(-3026418949592973312L);
        errorCode = 393216 >>> 241 | 393216 << ~241 + 1;
        errorSeed = Long.reverse(-130146061799318619L);
        cacheSize = Integer.reverse(536870912);
        encodedSize = Integer.reverse(536870912);
        // Both arrays must exist before initDecoders runs, because it writes into encodedStrings.
        decodedCache = new String[cacheSize];
        encodedStrings = new String[encodedSize];
        initDecoders();
    }

    public static String decodeBase64(String base64) {
        if (base64 == null) {
            throw new IllegalArgumentException(stringSite0(nullMessageKey, decodeErrorSeed));
        }
        // Example: "aGk=" decodes to the bytes of "hi". Malformed input surfaces as the
        // RuntimeException thrown by base64Decode.
        byte[] decoded = base64Decode(base64.getBytes(StandardCharsets.UTF_8));
        return new String(decoded, StandardCharsets.UTF_8);
    }

    public static byte[] base64Decode(byte[] input) {
        try {
            return Base64.getDecoder().decode(input);
        } catch (Exception e) {
            // The decoder throws IllegalArgumentException for characters outside the Base64
            // alphabet or for bad padding. That exception is kept as the cause.
            throw new RuntimeException(stringSite1(decodeErrorKey, keyMaterial), e);
        }
    }

    public static String encodeText(String input) {
        if (input == null) {
            // The long argument here is the XOR of two seed fields, not a single field.
            throw new IllegalArgumentException(stringSite2(nullArgKey, keySeedA ^ keySeedB));
        }
        // Example: "hi" encodes to "aGk=".
        return base64Encode(input.getBytes(StandardCharsets.UTF_8));
    }

    private static void initDecoders() {
        try {
            desKeyBits = -6496282392892437484L;
            long keySource = desKeyBits;
            // The key is the stored bits XORed with a fixed mask. a() applies the same mask after
            // its own XOR with 107.
            long keyBits = keySource ^ 0xea43802f8af6c900L;
            Cipher cipher =
                    Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory =
                    SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            // Spread the 64 key bits over eight bytes, most significant first
            byte[] keyBytes = new byte[8];
            int firstIndex = 0;
            long shifted = keyBits;
            keyBytes[firstIndex] = (byte) (shifted >>> 56);
            // Each pass shifts the wanted byte to the top and takes bits 63..56. So keyBits
            // 0x0102030405060708 gives the bytes 01, 02, and so on up to 08.
            for (int byteIndex = 1; byteIndex < 8; byteIndex++) {
                shifted = keyBits << byteIndex * 8;
                keyBytes[byteIndex] = (byte) (shifted >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(2, secretKey, iv);
            byte remaining = 1;
            byte step = 0;
            // remaining starts at 1 and step stays 0, so the body runs once and takes case 0. The
            // decrement then ends the loop.
            while (step < remaining) {
                byte current = step;
                switch (current) {
                    case 1:
                        encodedStrings[0] = StringDecoder06.unscramble("", (byte) 84, 68);
                        encodedStrings[1] = StringDecoder12Helper3.unmask("", (byte) 84, 65);
                        encodedStrings[2] = StringDecoder14.decipher("", (byte) 84, 69);
                        encodedStrings[3] = MessageDecoderHelper3.reveal("", (byte) 84, 67);
                        break;
                    case 0:
                        encodedStrings[0] = StringDecoder25.decode("", (byte) 84, 66);
                        encodedStrings[1] = ErrorMessageDecoder.decode("", (byte) 84, 66);
                        encodedStrings[2] = StringDecoder27.decipher("", (byte) 84, 69);
                        encodedStrings[3] = ObfuscatedStringsHelper.decipher("", (byte) 84, 69);
                        break;
                    case 2:
                        encodedStrings[0] = ErrorMessageDecoder.restore("", (byte) 84, 70);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoder24.unscramble("", (byte) 84, 68);
                        break;
                }
                remaining--;
            }
        } catch (Throwable thrown) {
            // rethrow lets any Throwable, checked ones included, leave unwrapped. When this runs
            // from the static initializer, a non-Error reaches callers as
            // ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    // Bootstrap for the string call sites: links them to a(int, long)
    private static Object linkCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Looks up the static target by name and a decoded descriptor, adapts it to the requested
        // type with asType, and wraps it in a MutableCallSite.
        try {
            return new MutableCallSite(lookup.findStatic(DesStringCodec.class,
                    new String(new byte[] {97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorStrings.decode("",
                            (byte) 119, 66), DesStringCodec.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // The message joins two decoded fragments around the call site name, followed by the
            // requested type. The original exception is kept as the cause.
            throw new RuntimeException(LinkErrorStrings.decipher("",
                    (byte) 119, 69) + name + LinkErrorSeparatorStrings.reveal("", (byte) 119, 67)
                    + type.toString(), e);
        }
    }

    // Looked up by name through linkCallSite; decrypts and caches an entry of encodedStrings
    private static String a(int index, long seed)
            throws InvalidAlgorithmParameterException,
                    InvalidKeyException,
                    InvalidKeySpecException,
                    BadPaddingException,
                    IllegalBlockSizeException {
        long seedBits = seed;
        long mixed = seedBits ^ 107L;
        // The key is seed ^ 107 ^ mask. The same big-endian byte spread as in initDecoders then
        // turns it into the eight DES key bytes.
        long keyBits = mixed ^ 0xea43802f8af6c900L;
        Cipher cipher;
        SecretKeyFactory keyFactory;
        // Only the first call for an index does any crypto work; later calls return the cached
        // string. Nothing guards against concurrent calls, so two threads may both decrypt the
        // same index.
        if (decodedCache[index] == null) {
            try {
                cipher =
                        Cipher.getInstance(
                                new String(new byte[] {}, StandardCharsets.UTF_8));
                keyFactory =
                        SecretKeyFactory.getInstance(
                                new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failures to look up the cipher or the key factory keep only the decoded message
                // here, not the original exception.
                throw new RuntimeException(StringDecoder09.decipher("", (byte) 81, 69));
            }
            byte[] keyBytes = new byte[8];
            int firstIndex = 0;
            long shifted = keyBits;
            keyBytes[firstIndex] = (byte) (shifted >>> 56);
            for (int byteIndex = 1; byteIndex < 8; byteIndex++) {
                shifted = keyBits << byteIndex * 8;
                keyBytes[byteIndex] = (byte) (shifted >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, secretKey, iv);
            // Base64-decodes the entry, DES-decrypts it, and reads the result as UTF-8. Bad
            // ciphertext or padding throws before the assignment, so nothing is cached and a later
            // call tries again.
            decodedCache[index] =
                    new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])),
                            StandardCharsets.UTF_8);
        }
        return decodedCache[index];
    }

    public static String base64Encode(byte[] input) {
        if (input == null) {
            throw new IllegalArgumentException(stringSite3(errorCode, errorSeed));
        }
        // Base64 output is pure ASCII, so decoding it with the platform charset gives the same
        // characters.
        return new String(Base64.getEncoder().encode(input));
    }

    /**
     * T is inferred as an unchecked type, so checked exceptions pass through undeclared. The
     * return type only lets callers write throw rethrow(x) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

    /**
     * Slot 0 of CallSiteCache.cells holds this site's CallSite or its LinkageError. The first
     * completed link wins and every later call reuses it. Both arguments go to the target
     * unchanged, and anything it throws propagates as-is through pass.
     */
    private static String stringSite0(int cipherKey, long keyTail) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        0,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(cipherKey, keyTail);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Caches in slot 1 the handle of a static method of this class with bootstrapType. Reflective
     * failures are turned into the matching LinkageError by failure, so every later call rethrows
     * that same error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(DesStringCodec.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(1, null, e);
            }
        }
        return (MethodHandle) cache.get();
    }

    /**
     * (Lookup, String, MethodType) -> Object, the same shape as linkCallSite.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * (int, long) -> String. site checks the linked target against this type exactly, which
     * invokeExact also requires.
     */
    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
    }

    /**
     * Same as stringSite0, but uses slot 2.
     */
    private static String stringSite1(int cipherKey, long keyTail) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        2,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(cipherKey, keyTail);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Same as stringSite0, but uses slot 3.
     */
    private static String stringSite2(int cipherKey, long keyTail) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        3,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(cipherKey, keyTail);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Same as stringSite0, but uses slot 4.
     */
    private static String stringSite3(int cipherKey, long keyTail) {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        4,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()),
                        null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(cipherKey, keyTail);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * One immutable entry per slot of cells, holding either the looked-up value or the
     * LinkageError from trying to get it.
     */
    private static final class CallSiteCache {
        /**
         * Five slots: 0, 2, 3 and 4 for the stringSite methods, and 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(5);

        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            // compareAndSet only fills an empty slot. If threads race, each one returns whichever
            // entry got in first, and the other entries are discarded.
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                // A stored failure is thrown again on every get, so a site that failed to link
                // never retries.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, MethodHandles.Lookup caller, String name, MethodType type) {
            try {
                // The bootstrap's result must be a CallSite whose target type matches the
                // requested type exactly.
                Object made = bootstrap.invokeWithArguments(caller, name, type);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(type)) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, MethodHandles.Lookup caller, String name, Class<?> type) {
            try {
                // Rejects a bootstrap with fewer than two parameters or whose first parameter is
                // not Lookup.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // identity(type).invoke casts the bootstrap's result to type. A result of the
                // wrong class therefore fails with ClassCastException, which is then wrapped.
                return MethodHandles.identity(type).invoke(bootstrap.invokeWithArguments(caller, name, type));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // If the reflective exception already has a LinkageError as its cause, that cause is
            // returned as-is.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            // The default is IncompatibleClassChangeError. The three exception types below are
            // distinct classes, so at most one check replaces it; for example,
            // NoSuchMethodException becomes NoSuchMethodError with the same message.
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
            // The cause is the exception's own cause when it has one, otherwise the exception
            // itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Uses the same unchecked-throw trick as rethrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
