/*
 * Combines null-tolerant number parsers with a table of encrypted strings that are decrypted
 * lazily by index. Class initialization sizes the encoded and decoded arrays, fills the encoded
 * table and then decrypts one entry into probe. Because of that order, the arrays must exist
 * before initTables runs and before any decrypt call. Decryption runs through a MutableCallSite
 * built by bootstrap and cached in Linkage cells. Its target is the static method a, which derives
 * a DES key from a long and caches each plaintext.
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

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringCipher {
    private static double ratio;
    private static final String probe;
    private static long siteKey;
    /**
     * Plaintext cache indexed like encodedStrings; a null slot means that entry has not been
     * decrypted yet.
     */
    private static String[] decodedStrings;
    private static int tableIndex;
    private static int encodedSize;
    /**
     * Base64 ciphertexts, written by initTables and read by a.
     */
    private static String[] encodedStrings;
    private static long keyMaterial;
    private static int minIndex;
    private static int matchFlag;
    private static int mask;
    private static int noMatchFlag;
    private static int siteIndex;
    private static long cipherSeed;
    private static int cacheSize;

    @Nullable
    public static Integer parseInt(String value) {
        // Passes a null fallback, so both a null input and text such as "abc" give null instead of
        // an exception.
        return parseIntOrDefault(value, null);
    }

    public static Long parseLongOrDefault(String value, Long fallback) {
        // Any text Long.valueOf rejects, such as "1.5" or a value past Long.MAX_VALUE, also yields
        // the fallback.
        if (value == null) {
            return fallback;
        }

        try {
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static Short parseShortOrDefault(String value, Short fallback) {
        if (value == null) {
            return fallback;
        }

        try {
            // Out-of-range text such as "40000", above Short.MAX_VALUE 32767, gives the fallback.
            return Short.valueOf(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static Double parseDoubleOrDefault(String value, Double fallback) {
        if (value == null) {
            return fallback;
        }

        try {
            // Double.valueOf accepts forms such as "1e3" (1000.0) and "NaN", so those parse rather
            // than falling back.
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static Integer parseIntOrDefault(String value, Integer fallback) {
        if (value == null) {
            return fallback;
        }

        try {
            // For example, ("12", 5) gives 12, while ("x", 5) and (null, 5) give 5.
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static double scaleRatio(long numerator, long denominator) {
        // The numerator is widened to double before dividing, so a zero denominator yields
        // infinity or NaN instead of ArithmeticException.
        return numerator * ratio / denominator;
    }

    @Nullable
    public static Long parseLong(String value) {
        return parseLongOrDefault(value, null);
    }

    public static boolean containsSpecialChar(char ch) {
        // The static block sets tableIndex 0, minIndex -1, matchFlag 1 and noMatchFlag 0, so this
        // is true exactly when ch occurs in the decrypted entry at slot 0.
        return decryptCallAgain(tableIndex, keyMaterial).indexOf(ch) > minIndex
                ? (matchFlag & 1) != 0
                : (noMatchFlag & 1) != 0;
    }

    // Decrypts and caches the string at the given index; found by its name "a" in bootstrap
    private static String a(int index, long keyPart) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // keyPart is XORed with fixed constants, so a given keyPart always yields the same DES
        // key.
        long masterKey = keyPart ^ 0x752328acc8cca4d5L ^ 48;
        // Only the first request for a slot decrypts; later calls return the cached string.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failure to obtain the cipher or key factory surfaces as an unchecked
                // exception.
                throw new RuntimeException(ErrorMessages.decode("", (byte) 116, 65));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (masterKey >>> 56);

            // The key bytes are the long in big-endian order: shifting left by i*8 drops the i
            // higher bytes and >>> 56 keeps the next one.
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (masterKey << i * 8 >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // index must be below both array lengths, or an ArrayIndexOutOfBoundsException
            // follows.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }

        return decodedStrings[index];
    }

    @Nullable
    public static Short parseShort(String value) {
        return parseShortOrDefault(value, null);
    }

    // Links a call site to the static decrypt method of this class
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // asType adapts the found static handle to the call site's requested type, and a mutable
        // site lets its target be replaced later.
        try {
            return new MutableCallSite(lookup.findStatic(StringCipher.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DecoderSeven.decode("", (byte) '3', 69), StringCipher.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // The requested name and type are appended to the message, and the original exception
            // is kept as the cause.
            throw new RuntimeException(DecoderSeven.decodeMessage("", (byte) '3', 70) + name + ByteStringDecoder.decode("", (byte) '3', 65) + type.toString(), e);
        }
    }

    static {
        // Each x >>> n | x << ~n + 1 rotates x right by n mod 32 bits. For example, cacheSize is
        // 256 rotated right by 7, giving 2, and encodedSize is 8192 rotated right by 12, also
        // giving 2.
        tableIndex = (0 >>> 172 | 0 << ~172 + 1) & ~0;
        keyMaterial = Long.reverse(-1185975467230179288L);
        siteKey = Long.reverse(-1185975467230179288L);
        minIndex = Integer.reverse(-1);
        matchFlag = Integer.reverse(Integer.MIN_VALUE);
        noMatchFlag = Integer.reverse(0);
        ratio = Double.longBitsToDouble(Long.reverse(39426L));
        cacheSize = (256 >>> 71 | 256 << ~71 + 1) & ~0;
        encodedSize = 8192 >>> 172 | 8192 << ~172 + 1;
        // 32768 rotated right by 15 gives 1, and mask is -1, so probe reads slot 1.
        siteIndex = (32768 >>> 15 | 32768 << -15) & ~0;
        mask = (-1 >>> 73 | -1 << ~73 + 1) & ~0;
        // The arrays are allocated before initTables writes to them and before decryptCall reaches
        // a.
        decodedStrings = new String[cacheSize];
        encodedStrings = new String[encodedSize];
        initTables();
        // Decrypting here means any linking or decryption failure makes the class fail to
        // initialize.
        probe = decryptCall(siteIndex & mask, siteKey);
    }

    private static void initTables() {
        cipherSeed = 1444343595938697671L;
        long decryptionKey = cipherSeed ^ 0x752328acc8cca4d5L;

        try {
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];

            keyBytes[0] = (byte) (decryptionKey >>> 56);
            for (int j = 1; j < 8; ++j) {
                keyBytes[j] = (byte) (decryptionKey << j * 8 >>> 56);
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // With iters at 1, only iteration 0 runs, so case 0 fills slots 0 and 1, the ones
            // probe and containsSpecialChar read.
            int iters = 1;
            for (int iter = 0; iter < iters; iter++) {
                switch (iter) {
                    case 0:
                        encodedStrings[0] = StringDecoderE2.decode("", (byte) 'h', 70);
                        encodedStrings[1] = StringDecoder10Helper3.decode("", (byte) 'h', 65);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoderH.decode("", (byte) 'h', 67);
                        encodedStrings[1] = StringDecoderC.decode("", (byte) 'h', 69);
                        break;
                    case 2:
                        encodedStrings[0] = ChatStringsC.decode("", (byte) 'h', 69);
                        break;
                    case 4:
                        encodedStrings[0] = StringTableJ.decode("", (byte) 'h', 70);
                        break;
                }
            }
        } catch (Throwable t) {
            // rethrow throws t itself, even when it is checked, without wrapping it.
            throw rethrow(t);
        }

    }

    @Nullable
    public static Double parseDouble(String value) {
        return parseDoubleOrDefault(value, null);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable table) throws T {
        // The cast to T is erased, so a checked Throwable passes without a throws clause. The
        // declared return type lets callers write throw rethrow(t).
        throw (T) table;
    }

    private static String decryptCall(int index, long keyPart) {
        // Cell 0 caches this method's call site, so bootstrapping happens once per cell.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(
                        bootstrapHandle(), MethodHandles.lookup(),
                        "", decryptType()
                ), null);
            } catch (LinkageError e) {
                // A link failure is cached as well, so every later call rethrows the same error
                // instead of retrying.
                linkage = Linkage.keep(0, null, e);
            }
        }

        try {
            // invokeExact requires the target type to be exactly (int, long)String, which
            // Linkage.site has already checked.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, keyPart);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap handle that both decrypt paths share.
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(StringCipher.class,
                                "", bootstrapType()
                        ), null);
            } catch (ReflectiveOperationException e) {
                // Reflective failures are turned into the matching LinkageError before being
                // cached.
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(1, null, e);
            }
        }

        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // This must match bootstrap's parameters (Lookup, String, MethodType) and its Object
        // return type.
        Class<?>[] parameterArray = {MethodHandles.Lookup.class, String.class, MethodType.class};
        Class<?> returnType = Object.class;
        return MethodType.methodType(returnType, parameterArray);
    }

    private static MethodType decryptType() {
        // This must match a(int, long) returning String, or the type check in Linkage.site fails.
        Class<?>[] parameterArray = {int.class, long.class};
        Class<?> returnType = String.class;
        return MethodType.methodType(returnType, parameterArray);
    }

    private static String decryptCallAgain(int index, long keyPart) {
        // Same as decryptCall, but it uses cell 2, so it gets its own call site while sharing the
        // bootstrap handle.
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(
                        bootstrapHandle(), MethodHandles.lookup(),
                        "", decryptType()
                ), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, keyPart);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Holds either a linked value or the error raised while linking. Each of the three cells
     * stores one: 0 is decryptCall's site, 1 is the bootstrap handle and 2 is decryptCallAgain's
     * site.
     */
    private static final class Linkage {
        final LinkageError error;
        final Object value;
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);

        Linkage(Object v, LinkageError e) {
            this.value = v;
            this.error = e;
        }

        static Linkage keep(int cell, Object v, LinkageError e) {
            // compareAndSet stores only into an empty cell, and the re-read returns whatever won,
            // so racing threads share one entry.
            cells.compareAndSet(cell, null, new Linkage(v, e));
            return cells.get(cell);
        }

        Object get() {
            // A stored error takes precedence and is thrown on every access.
            if (error != null) throw error;
            return value;
        }

        static Object site(MethodHandle h, Object... args) {
            try {
                // args are (lookup, name, type). The result must be a CallSite whose target type
                // equals the requested type in args[2].
                Object r = h.invokeWithArguments(args);
                if (!(r instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) r).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return r;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle h, Object... args) {
            try {
                // This requires a handle with at least two parameters whose first is Lookup. Its
                // result passes through an identity handle for the class in args[2], which casts
                // it to that type.
                if (h.type().parameterCount() < 2 || h.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(h.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A cause that is already a LinkageError is returned as is. Otherwise IllegalAccess,
            // NoSuchMethod and NoSuchField exceptions map to their Error counterparts, defaulting
            // to IncompatibleClassChangeError.
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError r = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) r = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) r = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) r = new NoSuchFieldError(e.getMessage());
            // The new error's cause is the underlying cause when there is one, otherwise e itself.
            r.initCause(e.getCause() == null ? e : e.getCause());
            return r;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // This throws any Throwable unchecked in the same way as rethrow.
            throw (T) t;
        }
    }
}
