/*
 * Offers random helpers: bounded integers and indices from a shared Random, and strings of
 * characters picked with a SecureRandom. Argument errors in randomInRange carry messages fetched
 * through linkedMessage0 to linkedMessage2, each of which links a call site once, caches it in
 * CallSiteCache.cells and invokes it with an int and a long. The bootstrap method wraps the static
 * method a, which decrypts a Base64 entry of encodedTable with DES, using a key derived from its
 * long argument, and memoizes the text in decodedCache. The static initializer must size both
 * arrays and fill encodedTable before any message lookup.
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
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CommandUtils {

    private static long seedA;

    private static int indexB;

    private static int indexA;

    /**
     * Holds Base64 ciphertext. Entries are indexed the same way as decodedCache.
     */
    private static String[] encodedTable;

    /**
     * Lazily filled by a with the decrypted text for each index, so each entry is decrypted at
     * most once per successful call path.
     */
    private static String[] decodedCache;

    private static long seedB;

    private static int startIndex;

    /**
     * Non-secure generator behind randomIndex and getRandom, so its state is shared by every
     * caller.
     */
    private static final Random random;

    private static int indexC;

    private static int indexD;

    private static int indexE;

    private static int zeroValue;

    private static int tableSize;

    private static long seedC;

    private static int indexF;

    private static long keyBits;

    private static int cacheSize;

    /**
     * Used only by randomChars.
     */
    private static final SecureRandom secureRandom;

    /**
     * Bounds are checked before the swap, so both must be valid as given. Example:
     * randomInRange(7, 3) swaps to a=3, b=7 and returns 3 + nextInt(4), a value from 3 to 6. The
     * upper bound is exclusive.
     */
    public static int randomInRange(int a, int b) {
        if (a == b) {
            throw new IllegalArgumentException(linkedMessage0(indexB & indexA, seedA));
        } else if (a < 0) {
            throw new IllegalArgumentException(linkedMessage1(indexD & indexC, seedB));
        } else if (b <= 0) {
            throw new IllegalArgumentException(linkedMessage2(indexF & indexE, seedC));
        } else {
            if (a > b) {
                int temp = b;
                b = a;
                a = temp;
            }
            return a + randomIndex(b - a);
        }
    }

    public static int randomIndex(int size) {
        // Zero returns zeroValue instead of calling nextInt, which throws on a non-positive bound.
        // A negative size still reaches nextInt and throws.
        return size == 0 ? zeroValue : random.nextInt(size);
    }

    public static String randomFrom(String string, int length) {
        // A null string fails in toCharArray before any character is picked.
        return randomChars(string.toCharArray(), length);
    }

    public static String randomChars(char[] chars, int length) {
        StringBuilder sb = new StringBuilder();
        // The loop runs from startIndex, so the result has length minus startIndex characters, and
        // none when length is at or below it. Repeated characters in chars are proportionally more
        // likely to be picked, and an empty array makes nextInt throw.
        for (int index = startIndex; index < length; index++) {
            sb.append(chars[secureRandom.nextInt(chars.length)]);
        }
        return sb.toString();
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        try {
            // asType adapts the looked-up method to the requested type, which is what
            // CallSiteCache.site later checks against. A lookup failure becomes a RuntimeException
            // naming the requested name and type.
            return new MutableCallSite(lookup
                    .findStatic(CommandUtils.class, new String(new byte[] {97}, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(StringDecoderThree.decode("", (byte) 14, 70),
                                    CommandUtils.class.getClassLoader()))
                    .asType(methodType));
        } catch (Exception error) {
            throw new RuntimeException(LabelCodec.decode("", (byte) 14, 66) + name
                    + StringDecoder16.decode("", (byte) 14, 67) + methodType.toString(), error);
        }
    }

    private static void initEncodedTable() {
        try {
            keyBits = -5335967722814323619L;
            // The long is split big-endian into eight key bytes: byte 0 is the top 8 bits and byte
            // k is (key << 8k) >>> 56. Example: 0x0102030405060708 gives bytes 01 02 03 04 05 06
            // 07 08.
            long key = keyBits ^ 0x16adb60ced86ece3L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (key << (index * 8) >>> 56);
            }
            SecretKey secretKey = factory.generateSecret(new DESKeySpec(keyBytes));
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            int count = 1;
            // With count at 1, only pass 0 runs, filling the first three slots.
            for (int pass = 0; pass < count; pass++) {
                switch (pass) {
                    case 0:
                        encodedTable[0] = StringDecoderM.decodePrimary("", (byte) 66, 67);
                        encodedTable[1] = StringDecoderM.decodeSecondary("", (byte) 66, 69);
                        encodedTable[2] = StringDecoderB.decode("", (byte) 66, 69);
                        break;
                    case 1:
                        encodedTable[0] = MessageFormatter.decode("", (byte) 66, 67);
                        encodedTable[1] = StringDecoder13.decode("", (byte) 66, 65);
                        encodedTable[2] = StringDecoderM.decodeTertiary("", (byte) 66, 70);
                        break;
                    case 2:
                        encodedTable[0] = StringDecoder5.decode("", (byte) 66, 68);
                        break;
                    case 4:
                        encodedTable[0] = StringDecoder17.decode("", (byte) 66, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // Rethrown unchecked. Because this runs in the static initializer, a non-Error
            // throwable surfaces as ExceptionInInitializerError and the class becomes unusable.
            throw sneakyThrow(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 of the shared cache holds the bootstrap handle. A reflective failure is converted
        // to a LinkageError and stored, so every later call rethrows the same error instead of
        // retrying.
        AtomicReferenceArray<CallSiteCache> cells = CallSiteCache.cells;
        CallSiteCache callSiteCache = cells.get(1);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(1,
                        MethodHandles.lookup().findStatic(CommandUtils.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                callSiteCache = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                callSiteCache = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) callSiteCache.get();
    }

    private static MethodType bootstrapType() {
        // The shape of an invokedynamic bootstrap: (Lookup, String, MethodType) returning Object.
        return MethodType.methodType(Object.class,
                new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType messageType() {
        // Must match the invokeExact calls in linkedMessage0 to linkedMessage2 exactly: (int,
        // long) returning String.
        return MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
    }

    private static String linkedMessage0(int variant, long fallback) {
        AtomicReferenceArray<CallSiteCache> cells = CallSiteCache.cells;
        // Slot 0 is linked on first use. The compareAndSet inside keep means concurrent first
        // callers all end up sharing whichever entry was stored first.
        CallSiteCache callSiteCache = cells.get(0);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", messageType()),
                        null);
            } catch (LinkageError error) {
                callSiteCache = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the static argument types and the String cast to match
            // messageType exactly; otherwise it throws WrongMethodTypeException. Any throwable is
            // rethrown unchecked through pass.
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(variant, fallback);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same linking and call as linkedMessage0, but cached in slot 2.
     */
    private static String linkedMessage1(int variant, long fallback) {
        AtomicReferenceArray<CallSiteCache> cells = CallSiteCache.cells;
        CallSiteCache callSiteCache = cells.get(2);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", messageType()),
                        null);
            } catch (LinkageError error) {
                callSiteCache = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(variant, fallback);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same linking and call as linkedMessage0, but cached in slot 3.
     */
    private static String linkedMessage2(int variant, long fallback) {
        AtomicReferenceArray<CallSiteCache> cells = CallSiteCache.cells;
        CallSiteCache callSiteCache = cells.get(3);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", messageType()),
                        null);
            } catch (LinkageError error) {
                callSiteCache = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(variant, fallback);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    public static Random getRandom() {
        // Returns the same instance that randomIndex draws from.
        return random;
    }

    public static String decryptFromHolder(ChatSettings holder, int index) {
        // Builds a random string whose length is index (counted from startIndex), drawn from the
        // characters of the holder's decryptedStrings.
        return randomFrom(holder.decryptedStrings, index);
    }

    /**
     * The unchecked cast lets any Throwable escape without a throws clause. The RuntimeException
     * return type only lets callers write throw, and the method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable error) throws T {
        throw (T) error;
    }

    // Resolved by name ("a") through the call-site bootstrap, so the name must stay.
    private static String a(int index, long fallback)
            throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException {
        long key = fallback ^ 0x53L ^ 0x16adb60ced86ece3L;
        Cipher cipher;
        SecretKeyFactory factory;
        // The cache is checked first, so a stored entry is returned without creating a cipher. A
        // missing cipher or factory is reported as a RuntimeException.
        if (decodedCache[index] == null) {
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception error) {
                throw new RuntimeException(ErrorCodec.decode("", (byte) 9, 69));
            }
        } else {
            return decodedCache[index];
        }
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) (key >>> 56);
        for (int k = 1; k < 8; k++) {
            keyBytes[k] = (byte) (key << (k * 8) >>> 56);
        }
        SecretKey secretKey = factory.generateSecret(new DESKeySpec(keyBytes));
        IvParameterSpec iv = new IvParameterSpec(new byte[8]);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
        // Decrypts the Base64-decoded table entry as UTF-8 and stores it before returning, so
        // later calls with the same index take the cached branch.
        return decodedCache[index] =
                new String(cipher.doFinal(Base64.getDecoder().decode(encodedTable[index])), StandardCharsets.UTF_8);
    }

    static {
        // The index and seed fields below are read by randomInRange as message arguments.
        zeroValue = (0 >>> 125) | (0 << -125);
        // Arguments handed to the linked message call sites.
        indexB = Integer.reverse(0);
        indexA = (-1 >>> 197 | -1 << -197) & ~0;
        seedA = Long.reverse(8080527732505268141L);
        indexD = (8388608 >>> 87 | 8388608 << ~87 + 1) & ~0;
        indexC = Integer.reverse(-1);
        seedB = Long.reverse(8080527732505268141L);
        indexF = Integer.reverse(1073741824);
        indexE = (-1 >>> 58 | -1 << ~58 + 1) & ~0;
        seedC = Long.reverse(8080527732505268141L);
        startIndex = Integer.reverse(0);
        cacheSize = Integer.reverse(-1073741824);
        tableSize = ((25165824 >>> 215) | (25165824 << (~215 + 1))) & ~0;
        // Both arrays must exist before initEncodedTable writes into encodedTable. random and
        // secureRandom are created after it, so nothing during table setup may use them.
        decodedCache = new String[cacheSize];
        encodedTable = new String[tableSize];
        initEncodedTable();
        random = new Random();
        secureRandom = new SecureRandom();
    }

    /**
     * Holds either a linked value or the LinkageError from linking it, one slot per link point in
     * cells.
     */
    private static final class CallSiteCache {

        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(4);

        final Object value;

        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int token, Object value, LinkageError error) {
            // Only the first stored entry for a slot survives. The return reads the slot back, so
            // a caller that lost the race uses the winner's entry.
            cells.compareAndSet(token, null, new CallSiteCache(value, error));
            return cells.get(token);
        }

        Object get() {
            if (error != null) {
                // A failed link is replayed by throwing the stored error on every access.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The third argument is the requested MethodType. A call site whose target type
                // differs is rejected before it can be invoked.
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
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
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException cause) {
            // An existing LinkageError cause is returned as is. Otherwise the exception maps to
            // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, falling back to
            // IncompatibleClassChangeError, with the original cause kept.
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * Rethrows any throwable unchecked, like sneakyThrow, so linked calls keep their original
         * exception type.
         */
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }
}
