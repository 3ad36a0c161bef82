/*
 * Holds a byte array, an int mode and an optional failure as an immutable value, and builds its
 * toString text from four label strings that are decrypted on demand. Class initialization sizes
 * two four-slot string arrays and fills the encoded one. Each of the four segment helpers lazily
 * links a MutableCallSite through a bootstrap method found by reflection, caches it in Linkage,
 * and invokes its target with an index and a key. The bootstrap binds sites to a static method of
 * this class, and a decrypts the Base64 entry at that index and caches the plaintext in
 * decodedStrings. Linkage caches linking errors too, so a failed link rethrows the same error on
 * every later call.
 */
package com.prisarel.chat;

import static java.nio.charset.StandardCharsets.UTF_8;
import static javax.crypto.Cipher.DECRYPT_MODE;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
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

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Lombok generates getters for the three instance fields only, plus the three-argument constructor
 * that the two-argument one delegates to; static fields get no getters.
 */
@Getter
@AllArgsConstructor
public class EncryptedString {

    private static int decodedCount;
    private static int encodedCount;
    private static long cipherSeed;
    private static int defaultFlags;
    private static int firstIndex;
    private static long firstKeyBits;
    private static long firstKeyMask;
    private static int secondIndexBits;
    private static int secondIndexMask;
    private static long secondKey;
    private static int thirdIndex;
    private static long thirdKeyBits;
    private static long thirdKeyMask;
    private static int fourthIndex;
    private static long fourthKey;
    /**
     * Cache of plaintext labels filled by a, indexed like encodedStrings; a null slot means not
     * yet decrypted.
     */
    private static String[] decodedStrings;
    /**
     * Base64 ciphertexts read by a, filled once during class initialization.
     */
    private static String[] encodedStrings;
    /**
     * Int shifts use the distance masked to 5 bits, so 57 acts as 25 and -57 as 7; 0x02000000 >>>
     * 25 is 1 and 0x02000000 << 7 overflows to 0, leaving flags at 1.
     */
    private static int flags = 0x02000000 >>> 57 | 0x02000000 << ~57 + 1;

    static {
        // Zero shifted either way stays zero, so defaultFlags is 0.
        defaultFlags = (0 >>> 81 | 0 << -81) & ~0;
        firstIndex = Integer.reverse(0);
        firstKeyBits = Long.reverse(1556536247757106026L);
        firstKeyMask = Long.reverse(-4467570830351532032L);
        secondIndexBits = Integer.reverse(Integer.MIN_VALUE);
        secondIndexMask = Integer.reverse(-1);
        secondKey = Long.reverse(-2911034582594426006L);
        // The left shift uses -18 & 31 = 14, so 2^19 << 14 overflows to 0 and the result is 2^19
        // >>> 18 = 2.
        thirdIndex = 524288 >>> 18 | 524288 << ~18 + 1;
        thirdKeyBits = Long.reverse(1556536247757106026L);
        thirdKeyMask = Long.reverse(-4467570830351532032L);
        fourthIndex = Integer.reverse(-1073741824);
        fourthKey = Long.reverse(-2911034582594426006L);
        decodedCount = Integer.reverse(536870912);
        encodedCount = (2 >>> 63 | 2 << ~63 + 1) & ~0;
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        // Must run after both arrays exist, since it writes into encodedStrings.
        initEncodedStrings();
    }

    /**
     * The string bytes.
     */
    private final byte[] data;

    /**
     * A nonzero mode makes isEnabled read flags instead of defaultFlags.
     */
    private final int mode;

    /**
     * The failure, if one occurred.
     */
    private final Throwable failure;

    /**
     * Leaves failure null.
     */
    public EncryptedString(byte[] data, int mode) {
        this(data, mode, null);
    }

    public boolean isEnabled() {
        // Tests bit 0 of the chosen word; with flags 1 and defaultFlags 0 as initialized, the
        // result equals mode != 0.
        return mode != 0 ? (flags & 0x01 << 0) != 0 : (defaultFlags & 1) != 0;
    }

    @Override
    public String toString() {
        // Label indices are 0, 1 (1 & -1), 2 and 3 (reversing 0xC0000000), matching the four array
        // slots. The first and third calls get equal keys because their bits and masks are equal,
        // and the second and fourth share secondKey.
        return firstSegment(firstIndex, firstKeyBits ^ firstKeyMask) + Arrays.toString(getData())
                + secondSegment(secondIndexBits & secondIndexMask, secondKey) + getMode()
                + thirdSegment(thirdIndex, thirdKeyBits ^ thirdKeyMask) + getFailure()
                + fourthSegment(fourthIndex, fourthKey);
    }

    public String toText() {
        // A null array yields null rather than an empty string; invalid UTF-8 sequences become
        // replacement characters.
        return data == null ? null : new String(data, UTF_8);
    }

    private static void initEncodedStrings() {
        try {
            cipherSeed = 6257516344308636072L;
            long keyLong = cipherSeed ^ 0x84923985192b6cacL;
            Cipher cipher = Cipher.getInstance(new String(new byte[0], UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[0], UTF_8));
            byte[] keyBytes = new byte[8];
            // Splits keyLong into eight bytes, most significant first: shifting left by 8i then
            // unsigned right by 56 isolates byte i.
            keyBytes[0] = (byte) (keyLong >>> 56);
            for (int i = 1; i < 8; i++)
                keyBytes[i] = (byte) (keyLong << i * 8 >>> 56);

            cipher.init(DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // With count fixed at 1 the loop runs once, for case 0, which fills all four slots.
            int count = 1;
            for (int index = 0; index < count; index++)
                switch (index) {
                    case 0:
                        encodedStrings[0] = StringCodec.decode("", (byte) 20, 0x43);
                        encodedStrings[1] = TextCodec.restore("", (byte) 20, 0x45);
                        encodedStrings[2] = LiteralCodec.decode("", (byte) 20, 0x43);
                        encodedStrings[3] = TokenCodec.unscramble("", (byte) 20, 0x42);
                        break;
                    case 1:
                        encodedStrings[0] = SymbolCodec.unmask("", (byte) 20, 0x41);
                        encodedStrings[1] = PhraseCodec.decrypt("", (byte) 20, 0x44);
                        encodedStrings[2] = WordCodec.unmask("", (byte) 20, 0x41);
                        encodedStrings[3] = LiteralCodec.unscramble("", (byte) 20, 0x42);
                        break;
                    case 2:
                        encodedStrings[0] = WordCodec.unmask("", (byte) 20, 0x41);
                        break;
                    case 4:
                        encodedStrings[0] = LiteralCodec.decrypt("", (byte) 20, 0x44);
                        break;
                    default:
                        break;
                }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unwrapped; a non-Error failure during class
            // initialization surfaces as ExceptionInInitializerError, and the class is then
            // unusable.
            throw rethrow(thrown);
        }
    }

    /**
     * Bootstrap for the call sites of toString; binds them to {@link #a(int, long)}.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The found handle is adapted with asType to the type the caller asked for, so
            // Linkage.site's later type check compares against that same type.
            return new MutableCallSite(lookup.findStatic(EncryptedString.class,
                    new String(new byte[]{97}, UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorCodec.decrypt("", (byte) 119, 68),
                            EncryptedString.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // Any lookup or descriptor failure becomes an unchecked exception whose message
            // carries the requested name and type.
            throw new RuntimeException(LinkErrorCodec.reveal("", (byte) 119, 70) + name
                    + SeparatorCodec.decrypt("", (byte) 119, 68) + type.toString(), e);
        }
    }

    // Looked up by name from the call-site bootstrap; decrypts and caches the string at the given index.
    private static String a(final int index, final long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The cached-value key is 67 XOR the caller's key XOR the constant, then split into eight
        // DES key bytes below.
        long keyLong = 67L;
        keyLong ^= key;
        keyLong ^= 0x84923985192b6cacL;

        // Decrypts only on the first request per index; later calls return the cached string
        // without touching the cipher.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[0], UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[0], UTF_8));
            } catch (Exception e) {
                // Only failures to obtain the cipher or key factory are converted here; key and
                // padding failures propagate as the declared checked exceptions.
                throw new RuntimeException(CipherErrorCodec.decrypt("", (byte) 17, 68));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyLong >>> 56);
            for (int i = 1; i < 8; i++)
                keyBytes[i] = (byte) (keyLong << i * 8 >>> 56);

            cipher.init(DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded, decrypted with a zero IV, and read as UTF-8.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), UTF_8);
        }

        return decodedStrings[index];
    }

    /**
     * Throws the given throwable unchanged, checked or not, through an unchecked cast; the
     * RuntimeException return type lets callers write throw rethrow(...) so the compiler sees the
     * path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String firstSegment(int index, long key) {
        // Cell 0 holds the call site for the first label; the other segment helpers use cells 2 to
        // 4, and cell 1 holds the shared bootstrap handle.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Invokes the bootstrap with this class's lookup, a name and segmentType, so the
                // resulting target must take (int, long) and return String.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", segmentType()), null);
            } catch (LinkageError error) {
                // Caches the failure so every later call rethrows the same error instead of
                // retrying the link.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact static types int, long and String, so the cast and the
            // argument types must stay as written.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Passes any failure through unchanged, including the cached LinkageError thrown by
            // get.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // One bootstrap handle serves all four segment helpers.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(EncryptedString.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are converted to the matching LinkageError and cached
                // like any other linking failure.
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

    private static MethodType segmentType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same steps as firstSegment, cached in cell 2.
     */
    private static String secondSegment(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", segmentType()), null);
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
     * Same steps as firstSegment, cached in cell 3.
     */
    private static String thirdSegment(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", segmentType()), null);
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
     * Same steps as firstSegment, cached in cell 4.
     */
    private static String fourthSegment(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", segmentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Lazily links and caches the call sites and handles used above, or the error raised while linking them.
     */
    private static final class Linkage {
        /**
         * Five cells: 0 and 2 to 4 hold call sites for the four segments, 1 holds the bootstrap
         * handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only the first writer wins; a thread that loses the race returns the winner's entry,
            // so all callers share one site or one error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached error is rethrown on every access, so a failed link never yields a value.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments[2] is the expected MethodType; the result must be a CallSite whose
                // target has exactly that type.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors pass through as they are; any other throwable is wrapped in
                // BootstrapMethodError.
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
            // A LinkageError cause is returned directly; otherwise the exception type picks the
            // subclass, defaulting to IncompatibleClassChangeError.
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
            // Chains the original cause if there is one, else the reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as EncryptedString.rethrow, for use inside this nested class.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
