/*
 * Supplies random-number and random-string helpers, together with text decrypted on first use. The
 * static block sizes two string arrays and lets init() fill encodedStrings with Base64
 * ciphertexts. Only after that does it create a Random and a SecureRandom. randomInRange,
 * randomIndex and randomString draw from those generators, and randomInRange gets its error
 * messages from message0, message1 and message2. Each of these links once, through bootstrapHandle
 * and bootstrap, to a call site of type (int, long) to String, and keeps the linked site or its
 * failure in a CallSiteLinkage slot. a turns an index and a long code into a key, decrypts the
 * matching entry and caches the plaintext in zeroIndex.
 */
package com.prisarel.chat;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ObfuscatedStrings {

    /**
     * random serves random() and randomIndex, while randomString draws from secureRandom; both are
     * assigned only after init() has returned.
     */
    private static final Random random;
    private static final SecureRandom secureRandom;
    private static final int cacheSize;
    private static final int encodedSize;
    /**
     * Decrypted texts are filled in lazily by a(), one slot per index; a null slot means the entry
     * has not been decrypted yet.
     */
    private static final String[] zeroIndex;
    /**
     * Holds the Base64 ciphertexts that a() decrypts by the same index; init() writes indices 0 to
     * 2, so the array needs at least three slots.
     */
    private static final String[] encodedStrings;

    static {
        // Rotates 12 right by two bits, and the & ~0 leaves the result unchanged; this sets the
        // length of zeroIndex, which must exceed every index passed to a().
        cacheSize = (12 >>> 2 | 12 << -2) & ~0;
        encodedSize = Integer.reverse(-1073741824);
        zeroIndex = new String[cacheSize];
        encodedStrings = new String[encodedSize];
        // init() runs before random and secureRandom are assigned and before the field
        // initializers declared further down, so it must not read any of them.
        init();
        random = new Random();
        secureRandom = new SecureRandom();
    }

    private static void init() {
        try {
            // keySeed has no initializer at its declaration, so this value survives the field
            // initializers that run after the static block.
            keySeed = -1916431394909942303L;
            long key = keySeed ^ 0xddb8ccbe54a98fa0L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Splits the 64-bit key into eight bytes, most significant first: key << i*8 >>> 56
            // keeps byte i, so 0x0102030405060708 gives 01, 02, ... 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);

            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }

            // The IV is eight zero bytes.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;

            // With count at 1 the body runs once, for i = 0, and that case fills entries 0 to 2.
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0:
                        encodedStrings[0] = AltEncodedFirstEntry.decode("", (byte) 89, 65);
                        encodedStrings[1] = AltEncodedFirstEntry.decode("", (byte) 89, 65);
                        encodedStrings[2] = AltEncodedFirstEntry.decode("", (byte) 89, 66);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecryptorM.decode("", (byte) 89, 69);
                        break;
                    case 1:
                        encodedStrings[0] = MethodDescriptorDecoder.decode("", (byte) 89, 67);
                        encodedStrings[1] = FormatStringDecoderB.decode("", (byte) 89, 67);
                        encodedStrings[2] = AltEncodedFirstEntry.decode("", (byte) 89, 65);
                        break;
                    case 4:
                        encodedStrings[0] = FormatStringDecoderF.decode("", (byte) 89, 66);
                        break;
                    default:
                        break;
                }

            }
        } catch (Throwable t) {
            // Any failure, checked or not, leaves init() unwrapped through rethrow, which makes
            // the class initializer fail.
            throw rethrow(t);
        }
    }

    // Resolved by name from the bootstrap method, so the name must stay as it is.
    private static String a(int index, long code) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = code ^ 0x46L ^ 0xddb8ccbe54a98fa0L;
        if (zeroIndex[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(AltEncodedFirstEntry.decode("", (byte) 38, 69));
            }
            // The key bytes come from code XOR 0x46 XOR the same constant init() uses, most
            // significant byte first.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The ciphertext is Base64-decoded, decrypted in one doFinal call and read as UTF-8;
            // the result is cached, so later calls with this index skip the cipher.
            zeroIndex[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return zeroIndex[index];
    }

    /**
     * Builds a random string of n characters drawn from the table's zeroIndex through
     * randomString.
     */
    public static String decode(EncodedTable table, int n) {
        return randomString(table.zeroIndex, n);
    }

    public static Random random() {
        return random;
    }

    /**
     * Returns a value in [min, max), swapping reversed bounds first: min 5 and max 2 become 2 and
     * 5 and give 2 + nextInt(3), so 2, 3 or 4. Equal bounds, a negative min or a non-positive max
     * throw IllegalArgumentException, with a message from message0, message2 or message1
     * respectively.
     */
    public static int randomInRange(int min, int max) {
        if (min == max) {
            throw new IllegalArgumentException(message0(codeA, codeB ^ codeC));
        } else if (min >= 0) {
            if (max <= 0) {
                throw new IllegalArgumentException(message2(width & mask, seed));
            } else {
                if (min > max) {
                    int tmp = min;
                    min = max;
                    max = tmp;
                }

                // After the checks and the swap, max - min is positive, so randomIndex always
                // reaches nextInt here.
                return min + randomIndex(max - min);
            }
        } else {
            throw new IllegalArgumentException(message1(codeD, codeE ^ codeF));
        }
    }

    /**
     * For max 0 this returns defaultFormat, which is 0, instead of calling nextInt(0), which would
     * throw; a negative max still throws from nextInt.
     */
    public static int randomIndex(int max) {
        return max == 0 ? defaultFormat : random.nextInt(max);
    }

    public static String randomString(String characters, int length) {
        return randomString(characters.toCharArray(), length);
    }

    /**
     * Picks each character independently and uniformly with secureRandom, so repeats are possible.
     * A length of 0 or less yields an empty string, and an empty array throws from nextInt(0) once
     * length is positive.
     */
    public static String randomString(char[] characters, int length) {
        StringBuilder builder = new StringBuilder();

        // offset is 0, so exactly length characters are appended.
        for (int i = offset; i < length; i++) {
            builder.append(characters[secureRandom.nextInt(characters.length)]);
        }

        return builder.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Records the outcome of one lazy link, either a value or the LinkageError it failed with, in
     * one of four shared slots. Slots 0, 2 and 3 belong to message0, message1 and message2, and
     * slot 1 to the bootstrap handle.
     */
    private static final class CallSiteLinkage {

        static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinkage> cells =
                new java.util.concurrent.atomic.AtomicReferenceArray<>(4);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first outcome stored in a slot, and the slot is read back,
         * so callers that race all use the same value or error.
         */
        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        /**
         * A stored error is thrown on every call, so a failed link fails the same way each time
         * instead of being retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and checks that it returned a CallSite
         * whose target type equals args[2]. Errors pass through, and any other throwable is
         * wrapped in BootstrapMethodError.
         */
        static Object site(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(args[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters with a Lookup first, then casts its
         * result to the class in args[2] through an identity handle; failures are reported as in
         * site.
         */
        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity(
                        (Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps IllegalAccessException to IllegalAccessError, NoSuchMethodException to
         * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else to
         * IncompatibleClassChangeError. A LinkageError cause is returned as it is; otherwise the
         * cause, or the exception itself, is attached.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                result = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(exception.getMessage());
            }
            result.initCause(exception.getCause() == null ? exception : exception.getCause());
            return result;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * These initializers run after the static block, in textual order; the message arguments built
     * from them are evaluated only when randomInRange rejects its input.
     */
    private static int width = (262144 >>> 81 | 262144 << -81) & ~0;
    private static int codeA = Integer.reverse(0);
    private static long codeB = Long.reverse(-8669077768808503641L);
    private static long codeC = Long.reverse(7061644215716937728L);
    private static int mask = -1 >>> 252 | -1 << -252;
    private static long seed = Long.reverse(-1895663929243277657L);
    /**
     * Integer.reverse(0) is 0, so randomIndex(0) returns 0.
     */
    private static int defaultFormat = Integer.reverse(0);
    private static int codeD = Integer.reverse(Integer.MIN_VALUE);
    private static long codeE = Long.reverse(-8669077768808503641L);
    private static long codeF = Long.reverse(7061644215716937728L);
    private static long keySeed;
    /**
     * Both shifts of 0 give 0, so randomString starts counting at zero.
     */
    private static int offset = 0 >>> 45 | 0 << ~45 + 1;

    // Bootstrap method linking the message call sites to the decoding method.
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ObfuscatedStrings.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(FormatStringDecoderB.decodeDescriptor("", (byte) 50, 70),
                            ObfuscatedStrings.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(AltEncodedFirstEntry.decode("", (byte) 50, 65) + name
                    + AltEncodedFirstEntry.decode("", (byte) 50, 65) + type.toString(), e);
        }
    }

    /**
     * Looks up the bootstrap handle once and caches it, or its failure, in slot 1; failure
     * converts a ReflectiveOperationException, so every later call rethrows the same LinkageError.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        CallSiteLinkage cache = CallSiteLinkage.cells.get(1);
        if (cache == null) {
            CallSiteLinkage result;
            try {
                result = CallSiteLinkage.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(ObfuscatedStrings.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException se) {
                result = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(se));
            } catch (LinkageError se) {
                result = CallSiteLinkage.keep(1, null, se);
            }
            cache = result;
        }
        return (java.lang.invoke.MethodHandle) cache.get();
    }

    /**
     * Matches bootstrap's signature: (Lookup, String, MethodType) returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class};
        return java.lang.invoke.MethodType.methodType(Object.class, parameters);
    }

    /**
     * Describes (int, long) to String, the shape of a(); invokeExact in the message methods relies
     * on this type matching exactly.
     */
    private static MethodType messageType() {
        Class<?>[] parameters = {int.class, long.class};
        return java.lang.invoke.MethodType.methodType(String.class, parameters);
    }

    /**
     * Links slot 0 on the first call and then invokes the site's current target with index and
     * seed; a linkage failure is cached and rethrown on every call.
     */
    private static String message0(int index, long seed) {
        CallSiteLinkage cache = CallSiteLinkage.cells.get(0);
        if (cache == null) {
            try {
                java.lang.invoke.MethodHandle bootstrap = bootstrapHandle();
                cache = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrap, java.lang.invoke.MethodHandles.lookup(), "", messageType()), null);
            } catch (LinkageError se) {
                cache = CallSiteLinkage.keep(0, null, se);
            }
        }
        try {
            // invokeExact needs the String cast and the (int, long) arguments to match messageType
            // exactly, or it throws WrongMethodTypeException.
            return (String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Works like message0 but uses slot 2, so its link succeeds or fails apart from the others.
     */
    private static String message1(int index, long seed) {
        CallSiteLinkage cache = CallSiteLinkage.cells.get(2);
        if (cache == null) {
            try {
                java.lang.invoke.MethodHandle bootstrap = bootstrapHandle();
                cache = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrap, java.lang.invoke.MethodHandles.lookup(), "", messageType()), null);
            } catch (LinkageError se) {
                cache = CallSiteLinkage.keep(2, null, se);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Works the same way with slot 3; randomInRange calls it with width & mask and seed when max
     * is not positive.
     */
    private static String message2(int index, long seed) {
        CallSiteLinkage cache = CallSiteLinkage.cells.get(3);
        if (cache == null) {
            try {
                java.lang.invoke.MethodHandle bootstrap = bootstrapHandle();
                cache = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrap, java.lang.invoke.MethodHandles.lookup(), "", messageType()), null);
            } catch (LinkageError se) {
                cache = CallSiteLinkage.keep(3, null, se);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }
}
