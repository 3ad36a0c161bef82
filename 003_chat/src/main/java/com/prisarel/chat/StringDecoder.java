/*
 * Supplies random helpers (bounded ints, ranges, strings drawn from a character alphabet) and a
 * small table of encrypted strings that are decrypted only when first needed. The range checks
 * take their error messages from that table. Each of three linked-decode methods builds, once, a
 * call site whose target is a, which DES-decrypts one Base64 table slot and caches the text.
 * Linkage keeps the call sites and the bootstrap handle in a shared atomic array, and any linkage
 * failure is stored and rethrown on later calls. The static block must size both tables before
 * initEncodedStrings fills the encoded slots that a later reads.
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
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringDecoder {

    /**
     * Index and key pairs for the three range-check messages. The first and second pairs hold
     * identical key values, so both calls pass the same long.
     */
    private static int firstIndex;
    private static long firstKey;
    private static long firstKeyMask;
    private static int secondIndex;
    private static long secondKey;
    private static long secondKeyMask;
    private static int thirdIndex;
    private static long thirdKey;
    private static int startIndex;
    private static int decodedCount;
    private static int encodedCount;
    /**
     * Set by initEncodedStrings, whose key derivation XORs it with the same constant that a uses.
     */
    private static long cipherKey;

    /**
     * Per-slot cache of decrypted text, indexed in step with encodedStrings. A null slot means the
     * slot has not been decrypted yet.
     */
    private static String[] decodedStrings;
    private static String[] encodedStrings;
    static {
        // Each int expression is a right rotation by the shift count mod 32, and the trailing & ~0
        // changes nothing. Rotating 0 gives 0, so firstIndex is 0. 2^30 rotated by 158 mod 32 = 30
        // gives secondIndex 1, and 2^23 rotated by 182 mod 32 = 22 gives thirdIndex 2.
        firstIndex = (0 >>> 153 | 0 << ~153 + 1) & ~0;
        firstKey = Long.reverse(281764347392103719L);
        firstKeyMask = Long.reverse(-5188146770730811392L);
        secondIndex = 1073741824 >>> 158 | 1073741824 << -158;
        secondKey = Long.reverse(281764347392103719L);
        secondKeyMask = Long.reverse(-5188146770730811392L);
        thirdIndex = (8388608 >>> 182 | 8388608 << ~182 + 1) & ~0;
        thirdKey = Long.reverse(-4906382423338707673L);
        startIndex = (0 >>> 4 | 0 << ~4 + 1) & ~0;
        // Rotating 3 by 32 is a no-op, giving 3, and reversing the bits of 0xC0000000 also gives
        // 3. Both tables therefore hold three slots, matching the slots 0 to 2 that
        // initEncodedStrings fills.
        decodedCount = (3 >>> 32 | 3 << ~32 + 1) & ~0;
        encodedCount = Integer.reverse(-1073741824);
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        // Must follow the array allocations above, because it writes into encodedStrings.
        initEncodedStrings();
    }
    private static final Random random = new Random();
    private static final SecureRandom secureRandom = new SecureRandom();

    public static int randomInt(int bound) {
            // Random.nextInt rejects a zero bound, so zero returns zeroResult (0) instead. A
            // negative bound still throws from nextInt.
            if(bound == 0) {
                return zeroResult;
            }

            return random.nextInt(bound);
    }


    public static String randomString(String authme_login, int size) {
        return randomStringFromChars(authme_login.toCharArray(), size);
    }

    /**
     * Returns a value in [min, max), swapping the bounds if they arrive reversed. For example, min
     * 5 and max 2 pass all checks, swap to 2 and 5, and yield 2 + nextInt(3), so 2, 3 or 4.
     */
    public static int randomInRange(int min, int max) {
        if (min == max) {
            throw new IllegalArgumentException((firstLinkedDecode(firstIndex, firstKey ^ firstKeyMask)));
        } if (min < 0) {
            throw new IllegalArgumentException((secondLinkedDecode(secondIndex, secondKey ^ secondKeyMask)));
        } if (max <= 0) {
            throw new IllegalArgumentException((thirdLinkedDecode(thirdIndex, thirdKey)));
        } if (min > max) {
            int tmp = min;
            min = max;
            max = tmp;
        }

        return min + randomInt(max - min);
    }

    /**
     * Decrypts and caches the string table entry at the given index.
     * The bootstrap method looks this method up by its name.
     */
    private static String a(int idx, long qq) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Recovers the key long from the passed value and must mirror the derivation in
        // initEncodedStrings. The cipher is built only on a cache miss, so each slot is decrypted
        // at most once per value stored.
        long tmp = qq ^ 0x1DL ^ 0x4B939AF7DF07A564L;
        if (decodedStrings[idx] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException((CipherErrorText.decodeMessage("", (byte) 97, 68)));
            }

            byte[] key = new byte[8];
            // Splits tmp big-endian into eight key bytes. For example, 0x0102030405060708 gives
            // the bytes 1, 2, 3 through 8.
            key[0] = (byte) (tmp >>> 56);
            for (int i = 1; i < 8; i++) {
                int shift = i * 8;
                key[i] = (byte) (tmp << shift >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            // The slot is Base64-decoded, decrypted with an all-zero eight-byte IV, and read as
            // UTF-8. Decryption failures propagate as the declared checked exceptions.
            decodedStrings[idx] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[idx])), StandardCharsets.UTF_8);
        }

        return decodedStrings[idx];
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The descriptor parsed here must match a's (int, long) to String signature for
            // findStatic to succeed. asType then adapts the handle to the type the caller asked
            // for.
            return new MutableCallSite(lookup.findStatic(StringDecoder.class, "a", MethodType.fromMethodDescriptorString(DescriptorText.decodeEntry("", (byte) 43, 69), StringDecoder.class.getClassLoader())).asType(type));
        } catch (final Exception e) {
            // Wraps any lookup failure and appends the requested name and type to the message.
            throw new RuntimeException((BootstrapErrorText.decodeMessage("", (byte) 43, 68)) + name + (BootstrapDetailText.decodeText("", (byte) 43, 67)) + type.toString(), e);
        }
    }

    private static final int zeroResult = 0xFFFFFFFF & ((0 >>> 143) | (0 << (-143)));

    /**
     * A failure here escapes unchecked through rethrow and aborts class initialization.
     */
    private static void initEncodedStrings() {
        try {
            cipherKey = -1970125574300985408L;
            long tmp = cipherKey ^ 0x4B939AF7DF07A564L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            byte[] key = new byte[8];
            key[0] = (byte) (tmp >>> 56);
            for (int i = 1; i < 8; i++) {
                int shift = i * 8;
                key[i] = (byte) (tmp << shift >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(key)),
                    new IvParameterSpec(new byte[8]));

            // Only the first case runs; the encrypted entries are decoded lazily by a(int, long)
            int count = 1;
            for (int idx = 0; idx < count; idx++) {
                switch (idx) {
                case 0: {
                    // These three slots are the ones that a later decrypts by index.
                    encodedStrings[0] = FirstSlotText.decodeLiteral("", (byte) 24, 66);
                    encodedStrings[1] = SecondSlotText.decodeEntry("", (byte) 24, 69);
                    encodedStrings[2] = DescriptorText.decodeText("", (byte) 24, 67);
                    break;
                }
                 case 1: {
                    encodedStrings[0] = AlternateFirstSlotText.decodeText("", (byte) 24, 67);
                    encodedStrings[1] = AlternateSecondSlotText.decodeLiteral("", (byte) 24, 66);
                    encodedStrings[2] = AlternateSlotText.decodeText("", (byte) 24, 67);
                    break;
                }
                 case 2: {
                    encodedStrings[0] = AlternateSlotText.decodeValue("", (byte) 24, 70);
                    break;
                }
                 case 4: {
                    encodedStrings[0] = FallbackSlotText.decodeLiteral("", (byte) 24, 66);
                    break;
                }
                 default: {
                    break;
                }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Picks size characters uniformly, with repeats allowed, using the secure generator. A size of
     * zero or less yields an empty string, while an empty alphabet with a positive size makes
     * nextInt(0) throw.
     */
    public static String randomStringFromChars(char[] chars, int size) {
        StringBuilder random_string = new StringBuilder();
        for(int i = startIndex; i < size; i++)
        {
            random_string.append(chars[secureRandom.nextInt(chars.length)]);
        }

        return random_string.toString();
    }

    /**
     * Uses the holder's connectionState characters as the alphabet.
     */
    public static String randomStringFromWrapper(ConnectionHolder wrapper, int size) {
        return randomStringFromChars(wrapper.connectionState, size);
    }

    /**
     * Exposes the shared non-secure generator, so callers advance the same sequence that randomInt
     * uses.
     */
    public static Random getRandom() {
        return random;
    }

    /**
     * The compiler infers T as unchecked, which lets checked throwables escape without a throws
     * clause. The RuntimeException return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links cell 0 on first use through the bootstrap handle, passing the lookup, a name and the
     * (int, long) to String type. It then invokes the target exactly with those argument types.
     */
    private static String firstLinkedDecode(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                // The error is stored, so every later call rethrows the same LinkageError rather
                // than retrying the link.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves, once, a static method of this class with the (Lookup, String, MethodType) to
     * Object shape and caches it in cell 1. Reflective failures are converted to the matching
     * LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(StringDecoder.class, "", bootstrapType()),
                        null);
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

    private static MethodType decodeType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same scheme as firstLinkedDecode, but using cell 2.
     */
    private static String secondLinkedDecode(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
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

    /**
     * Same scheme again, using cell 3.
     */
    private static String thirdLinkedDecode(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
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

    /**
     * Holds each resolved call site or bootstrap handle, or the linkage error raised while resolving it.
     */
    private static final class Linkage {
        /**
         * Cells 0, 2 and 3 hold the call sites of the three decode methods, and cell 1 holds the
         * bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first writer store its result, and the re-read returns
            // that winner. Threads racing to link the same cell therefore all use one entry.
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
                // arguments[2] is the requested MethodType, so a call site whose target has any
                // other type is rejected. That keeps the invokeExact calls type-correct.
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
         * Requires a bootstrap whose first parameter is a Lookup. The identity handle on the class
         * in arguments[2] converts the bootstrap's result to that type.
         */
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
            // A LinkageError cause is reused as is. Otherwise the exception type selects
            // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
            // IncompatibleClassChangeError as the default.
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
            // The cause is kept, so the original reflective failure still appears in the stack
            // trace.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Works like rethrow: any throwable, including the target's checked exceptions, is
         * rethrown unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
