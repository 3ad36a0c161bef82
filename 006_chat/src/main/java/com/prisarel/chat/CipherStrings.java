/*
 * Supplies the chat code with random numbers and random strings, and keeps a small table of
 * messages stored as Base64 DES ciphertext that are decrypted on first use. The static block sizes
 * both message arrays and fills the encrypted one through loadStrings, and only then creates the
 * two random generators. randomBetween rejects bad bounds with messages fetched through three
 * helper methods. Each helper builds a MutableCallSite through bootstrap once, caches it (or the
 * LinkageError it raised) in a Linkage cell, and invokes its target with an index and a key.
 * randomInt and getRandom share one Random, while randomStringFrom draws from a separate
 * SecureRandom.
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

public class CipherStrings {

    private static int encryptedCount;
    private static long nonPositiveMaxKey;
    private static long masterKey;
    private static long sameBoundsMask;
    private static int emptyBoundResult = (0 >>> 56 | 0 << ~56 + 1) & ~0;
    private static final SecureRandom secureRandom;
    private static final Random random;
    private static int negativeMinIndex;
    private static int nonPositiveMaxIndex;
    /**
     * Base64 ciphertexts, one per message index, filled by loadStrings and read by the decrypting
     * method, which expects the slot to be non-null.
     */
    private static String[] encrypted;
    private static int sameBoundsIndex = (0 >>> 148 | 0 << -148) & ~0;
    private static long sameBoundsKey = Long.reverse(-4845627244358382002L);
    private static int firstIndex;
    private static long negativeMinMask;
    /**
     * Decrypted cache parallel to encrypted: a null slot means not yet decrypted, and a filled
     * slot is returned without decrypting again.
     */
    private static String[] decrypted;
    private static long negativeMinKey;
    private static int decryptedCount;

    static {
        sameBoundsMask = Long.reverse(1585267068834414592L);
        // Integer.reverse moves the sign bit to bit 0, giving index 1. The reversed 1073741824
        // below gives 2, and sameBoundsIndex is 0, so the three randomBetween messages use slots
        // 0, 1 and 2.
        negativeMinIndex = Integer.reverse(Integer.MIN_VALUE);
        negativeMinKey = Long.reverse(-4845627244358382002L);
        negativeMinMask = Long.reverse(1585267068834414592L);
        nonPositiveMaxIndex = Integer.reverse(1073741824);
        nonPositiveMaxKey = Long.reverse(-6142663937041084850L);
        firstIndex = (0 >>> 128 | 0 << -128) & ~0;
        // x >>> n | x << -n rotates right, with shift counts taken mod 32. Here 191 gives >>> 31
        // and << 1, so 0x80000001 becomes 1 | 2 = 3. The next line gives 192 >>> 6 = 3, with 192
        // << 26 overflowing to 0, so both arrays hold three entries.
        decryptedCount = -2147483647 >>> 191 | -2147483647 << ~191 + 1;
        encryptedCount = 192 >>> 134 | 192 << ~134 + 1;
        decrypted = new String[decryptedCount];
        encrypted = new String[encryptedCount];
        // Must run after both arrays exist, because loadStrings writes into encrypted; a failure
        // in it fails class initialization.
        loadStrings();
        random = new Random();
        secureRandom = new SecureRandom();
    }

    // Descriptografa (DES) e guarda em cache o texto do indice dado.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with two constants, and the eight bytes of the result become
        // the DES key.
        long key2 = key ^ 0x68L ^ 0xcd237c80a7286b2eL;
        if (decrypted[index] == null) {
            Cipher cipher;
            SecretKeyFactory skf;
            try {
                // Failure to obtain the cipher or key factory becomes an unchecked
                // RuntimeException, so the declared checked exceptions come only from key setup or
                // decryption.
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ChatTextDecoderOne.decode("", (byte) 17, 70));
            }
            // chave de 8 bytes tirada do long
            byte[] bytes = new byte[8];
            // Bytes are taken big-endian: shifting left by 8*i drops the i higher bytes and >>> 56
            // keeps the next one, so i = 1 yields bits 55 to 48.
            bytes[0] = (byte) (key2 >>> 56);
            for (int i = 1; i < 8; i++) {
                bytes[i] = (byte) (key2 << i * 8 >>> 56);
            }
            // DES works on 8-byte blocks, so the IV is 8 bytes, built as a fresh array on each
            // call.
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
            // The Base64 text is decoded, decrypted and read as UTF-8. A padding or block error
            // propagates as a declared checked exception and leaves the slot null, so a later call
            // tries again.
            decrypted[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted[index])), StandardCharsets.UTF_8);
        }
        return decrypted[index];
    }

    /**
     * Invoked through bootstrapHandle with a lookup, a name and a requested type. It finds a
     * static method of this class by a fixed name and a descriptor string, adapts it to mt with
     * asType, and wraps it in a MutableCallSite. Any failure is rethrown with the name and type in
     * the message.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType mt) {
        try {
            return new MutableCallSite(lookup.findStatic(CipherStrings.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(ByteStringCodecTwelve.decode("", (byte) 84, 68),
                            CipherStrings.class.getClassLoader())).asType(mt));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderA.decode("", (byte) 84, 66) + name
                    + StringDecoder19Helper6.decode("", (byte) 84, 65) + mt.toString(), e);
        }
    }

    /**
     * Returns the same generator randomInt uses, so draws made through it advance the same
     * sequence.
     */
    public static Random getRandom() {
        return random;
    }

    /**
     * Bounds are checked in order: equal, negative min, then non-positive max, each failure
     * throwing with a decrypted message. A reversed pair is then swapped, and the result lies in
     * [min, max): randomBetween(7, 3) becomes min 3, max 7 and returns 3 + nextInt(4), so 3 to 6.
     * With (0, 0) the equality check fires first.
     */
    public static int randomBetween(int min, int max) {
        if (min == max) {
            throw new IllegalArgumentException(sameBoundsMessage(sameBoundsIndex, sameBoundsKey ^ sameBoundsMask));
        }
        if (min < 0) {
            throw new IllegalArgumentException(negativeMinMessage(negativeMinIndex, negativeMinKey ^ negativeMinMask));
        }
        if (max <= 0) {
            throw new IllegalArgumentException(nonPositiveMaxMessage(nonPositiveMaxIndex, nonPositiveMaxKey));
        }
        if (min > max) {
            int tmp = max;
            max = min;
            min = tmp;
        }
        // min is non-negative and max is positive, so max - min cannot overflow, and it is at
        // least 1 because equal bounds were rejected.
        return min + randomInt(max - min);
    }

    /**
     * Sets the master key, derives the DES key bytes the same way as the decrypting method, and
     * fills the encrypted slots from the decode helpers.
     */
    private static void loadStrings() {
        try {
            masterKey = 8246663022626145085L;
            long key = masterKey ^ 0xcd237c80a7286b2eL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] bytes = new byte[8];
            bytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                bytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        encrypted[0] = CipherTextSource.decode("", (byte) 99, 67);
                        encrypted[1] = CipherTextStore.decode("", (byte) 99, 67);
                        encrypted[2] = CipherTextPool.decode("", (byte) 99, 68);
                        break;
                    case 1:
                        encrypted[0] = CipherTextVault.decode("", (byte) 99, 70);
                        encrypted[1] = CipherTextBank.decode("", (byte) 99, 66);
                        encrypted[2] = CipherTextHolder.decode("", (byte) 99, 69);
                        break;
                    case 2:
                        encrypted[0] = CipherTextCache.decode("", (byte) 99, 66);
                        break;
                    case 4:
                        encrypted[0] = CipherTextArchive.decode("", (byte) 99, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow throws the original throwable itself, so a checked exception leaves this
            // method without being wrapped here.
            throw rethrow(thrown);
        }
    }

    public static String randomStringFrom(String chars, int len) {
        return randomStringFrom(chars.toCharArray(), len);
    }

    public static String randomStringFrom(CharSource cSource, int len) {
        return randomStringFrom(cSource.random, len);
    }

    /**
     * A len of zero or less yields an empty string. An empty chars array with a positive len makes
     * SecureRandom.nextInt(0) throw IllegalArgumentException. Each character is drawn
     * independently, so repeats can occur.
     */
    public static String randomStringFrom(char[] chars, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = firstIndex; i < len; i++) {
            sb.append(chars[secureRandom.nextInt(chars.length)]);
        }
        return sb.toString();
    }

    /**
     * A zero bound returns emptyBoundResult, which its initializer computes as 0. A negative bound
     * reaches Random.nextInt and throws IllegalArgumentException.
     */
    public static int randomInt(int bound) {
        return bound == 0 ? emptyBoundResult : random.nextInt(bound);
    }

    /**
     * Throws its argument as is, and T is inferred as an unchecked type at the call, so checked
     * exceptions pass without being declared. The RuntimeException return type lets callers write
     * throw rethrow(...) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 holds this message's call site. On first use it runs the bootstrap with a lookup, a
     * name and the (int, long) -> String type. A LinkageError is stored instead of a site, so
     * every later call rethrows that same error rather than retrying.
     */
    private static String sameBoundsMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call to match the target type exactly, which Linkage.site has
            // already checked against siteType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle to the bootstrap method, shared by all three message helpers.
     * Reflective failures are turned into the matching LinkageError before being stored.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(CipherStrings.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the parameters and return type of bootstrap, since findStatic needs the exact type.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same scheme as sameBoundsMessage, using cell 2.
     */
    private static String negativeMinMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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
     * Same scheme as sameBoundsMessage, using cell 3.
     */
    private static String nonPositiveMaxMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    // Guarda, uma vez so, o resultado (ou erro) de cada ligacao dinamica.
    private static final class Linkage {
        /**
         * One slot per cached link: 0, 2 and 3 for the message call sites, 1 for the bootstrap
         * handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty cell, so when threads race the first stored
         * result wins, and every caller gets that one back from the read that follows.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the stored error on each call, so a failed link keeps failing the same way.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are lookup, name and requested type, so arguments[2] is the type the
         * target must have. Errors pass through unchanged. Any other throwable, including the
         * ClassCastException and WrongMethodTypeException from the checks, becomes a
         * BootstrapMethodError.
         */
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

        /**
         * Requires a bootstrap that takes at least two parameters, the first a Lookup. Its result
         * passes through an identity handle for the class in arguments[2], which casts it to that
         * type.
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

        /**
         * A LinkageError cause is returned as is. Otherwise the exception type picks the error,
         * with IncompatibleClassChangeError for any other reflective failure, and the new error's
         * cause is the original cause or the exception itself.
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
         * Same undeclared rethrow as the outer rethrow, letting anything thrown by invokeExact
         * leave the message helpers unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
