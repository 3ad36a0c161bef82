/*
 * Holds a chat's name, version, tags and optional path, and builds its text form by joining those
 * values with label strings produced at run time. Each label comes from one of five decrypt
 * methods, and each of them links a call site once through a bootstrap method handle. It caches
 * that call site in its own slot of a shared atomic array, then calls the target, a, with an index
 * and a key. Method a turns the key into an eight-byte DES key, decrypts the Base64 table entry at
 * that index and keeps the result. Both static initializers must run before toString, since they
 * fill the indexes, the keys and the encrypted table.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.SneakyThrows;

/**
 * Immutable value: Lombok generates getters and a constructor that sets all four final fields
 * once.
 */
@Getter
@AllArgsConstructor
public class ChatInfo {

    private final String name, version;
    private final List<String> tags;
    /**
     * May be null; string concatenation in toString then writes the text null in its place.
     */
    @Nullable private final Path path;

    @Override
    public String toString() {
        // The four field values alternate with five labels, and each decrypt method uses its own
        // cache slot. The first index is maskA AND maskB, and the fourth and fifth keys are each
        // the XOR of two stored halves.
        return decrypt0(maskA & maskB, firstKey) + getName() + decrypt1(secondIndex, secondKey) + getVersion() + decrypt2(thirdIndex, thirdKey) + getTags()
                + decrypt3(fourthIndex, fourthKeyA ^ fourthKeyB) + getPath() + decrypt4(fifthIndex, fifthKeyA ^ fifthKeyB);
    }

    // Looked up by its name from the bootstrap method; decrypts one entry of the string table and caches it.
    private static String a(int id, long k) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key actually used is k XORed with two fixed constants, so each caller's key maps to
        // exactly one DES key.
        long key = k ^ 0x7L ^ 0x7732c3878851f0e0L;
        // Only the first request for an index decrypts; later requests return the cached string.
        if (decryptedStrings[id] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception error) {
                // Failing to get the cipher or key factory becomes an unchecked exception, so the
                // declared checked exceptions cover only the init and decrypt steps.
                throw new RuntimeException(CipherMessages.format("", (byte) 122, 70));
            }
            // Splits the 64-bit key into eight bytes, most significant first: shifting left by i*8
            // and then unsigned right by 56 isolates byte i. For example, 0x0102030405060708 gives
            // 01, 02, up to 08.
            byte[] desKeyData = new byte[8];
            desKeyData[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; i++) {
                desKeyData[i] = (byte)(key << (i * 8) >>> 56);
            }
            // The IV is fixed, so the output depends only on the key and the table entry.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(desKeyData)), new IvParameterSpec(new byte[8]));
            // Table entries are Base64 text; the decoded bytes are decrypted and read as UTF-8.
            decryptedStrings[id] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[id])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[id];
    }

    /**
     * Both sizes come from the same expression: reversing the bits of 0xA0000000 gives 5. The
     * cache and the encrypted table therefore have equal length, and indexes 0 to 4 are valid in
     * both.
     */
    private static final int cellCount = Integer.reverse(-1610612736);
    private static final int stringCount = Integer.reverse(-1610612736);
    /**
     * The two masks are combined with AND in toString to form the first label's index.
     */
    private static int maskA, maskB;
    private static long firstKey;
    private static int secondIndex;
    private static long secondKey;
    private static int thirdIndex;
    private static long thirdKey;
    private static int fourthIndex;
    /**
     * The fourth and fifth keys are each formed as A XOR B when toString calls their decrypt
     * method.
     */
    private static long fourthKeyA, fourthKeyB;
    private static int fifthIndex;
    private static long fifthKeyA, fifthKeyB;

    static {
// Values are stored bit-reversed and restored at class load. reverse(0) is 0, and reverse(-1) is
// still all ones, so maskA AND maskB is 0.
maskA = Integer.reverse(0);
maskB = Integer.reverse(-1);
        firstKey = Long.reverse(3747243082431657608L);
        // Reversing Integer.MIN_VALUE moves its single top bit to bit 0, so secondIndex is 1.
        secondIndex = Integer.reverse(Integer.MIN_VALUE);
        secondKey = Long.reverse(3747243082431657608L);
        // This is a rotate right by 7. Java masks the shift count to five bits, so << -7 shifts by
        // 25: 256 >>> 7 is 2 and 256 << 25 overflows to 0, so the index is 2.
        thirdIndex = (256 >>> 7 | 256 << -7) & ~0;
        thirdKey = Long.reverse(3747243082431657608L);
        // 0xC0000000 reversed is 3, so fourthIndex is 3.
        fourthIndex = Integer.reverse(-1073741824);
        fourthKeyA = Long.reverse(-3170285945209424248L);
        fourthKeyB = Long.reverse(-2305843009213693952L);
        // 156 & 31 is 28, so 1073741824 >>> 28 is 4. ~156 + 1 is -156, which masks to 4, and
        // 1073741824 << 4 overflows to 0, so fifthIndex is 4.
        fifthIndex = (1073741824 >>> 156 | 1073741824 << ~156 + 1) & ~0;
        fifthKeyA = Long.reverse(-3170285945209424248L);
        fifthKeyB = Long.reverse(-2305843009213693952L);
    }

    private static String decrypt0(int id, long key) {
        // Slot 0 holds the linked call site, or the LinkageError from linking; a stored failure is
        // rethrown on every later call, not retried.
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                // keep uses compareAndSet, so when two threads link at once only the first result
                // is kept and both use it.
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target type to be exactly (int, long)String; site checks this
            // before the call site is cached.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable error) {
            // pass rethrows any Throwable unwrapped, including checked decryption exceptions.
            throw CallSiteCache.pass(error);
        }
    }

    /**
     * A write-once cell holding a value or a linkage error. Slot 1 holds the bootstrap handle;
     * slots 0 and 2 to 5 hold the decrypt call sites.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;
        CallSiteCache(Object value, LinkageError error) { this.value = value; this.error = error; }
        static CallSiteCache keep(int slot, Object value, LinkageError error) { cells.compareAndSet(slot, null, new CallSiteCache(value, error)); return cells.get(slot); }
        /**
         * Rethrows a stored linking failure so every caller sees the same error.
         */
        Object get() { if (error != null) { throw error; } return value; }
        /**
         * Rejects a result that is not a CallSite, or whose target type differs from args[2].
         * Errors pass through; other throwables are wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object built = bootstrap.invokeWithArguments(args);
                if (!(built instanceof CallSite)) { throw new ClassCastException(); }
                if (!((CallSite) built).getTarget().type().equals(args[2])) { throw new WrongMethodTypeException(); }
                return built;
            } catch (Error error) { throw error; } catch (Throwable error) { throw new BootstrapMethodError(error); }
        }
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // The bootstrap must take a Lookup first and have at least two parameters. Its
                // result is then cast to the class in args[2] through an identity handle.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) { throw new BootstrapMethodError(); }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) { throw error; } catch (Throwable error) { throw new BootstrapMethodError(error); }
        }
        /**
         * A LinkageError cause is returned as it is. Otherwise the reflective exception becomes
         * the matching Error, with IncompatibleClassChangeError as the default, and keeps the
         * original cause.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) { return (LinkageError) error.getCause(); }
            LinkageError linkage = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) { linkage = new IllegalAccessError(error.getMessage()); }
            if (error instanceof NoSuchMethodException) { linkage = new NoSuchMethodError(error.getMessage()); }
            if (error instanceof NoSuchFieldException) { linkage = new NoSuchFieldError(error.getMessage()); }
            linkage.initCause(error.getCause() == null ? error : error.getCause());
            return linkage;
        }
        /**
         * T is inferred as RuntimeException, so callers need no handler, and the return type lets
         * them write throw pass(e).
         */
        @SuppressWarnings("unchecked") static <T extends Throwable> RuntimeException pass(Throwable error) throws T { throw (T) error; }
    }

    // Links a call site to the string table decryptor.
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The found method is adapted with asType to the requested type before it is wrapped
            // in the call site.
            return new MutableCallSite(lookup.findStatic(ChatInfo.class, new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorStrings.resolve("", (byte) 52, 67), ChatInfo.class.getClassLoader())).asType(type));
        } catch (Exception error) {
            // Lookup failures report the requested name and type after a fetched message.
            throw new RuntimeException(ErrorStrings.format("", (byte) 52, 70) + name + ExceptionMessages2.format("", (byte) 52, 70)
                    + type.toString(), error);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the bootstrap handle, so the reflective lookup runs once. Reflective
        // exceptions are converted by failure, so callers only ever see a LinkageError.
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(ChatInfo.class, "", bootstrapType());
                linked = CallSiteCache.keep(1, handle, null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Must match bootstrap's signature exactly, or findStatic fails.
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType decryptType() {
        // invokeExact in each decrypt method relies on this exact type.
        return MethodType.methodType(String.class, int.class, long.class);
    }

    /**
     * Indexed like encryptedStrings; a null entry means that index has not been decrypted yet.
     */
    private static final String[] decryptedStrings = new String[cellCount];

    private static long desKeySeed;

    /**
     * Filled once by the static initializer; a reads its Base64 entries.
     */
    private static final String[] encryptedStrings = new String[stringCount];

    /**
     * Checked exceptions escape with no throws clause; thrown from the static initializer, they
     * surface as ExceptionInInitializerError.
     */
    @SneakyThrows
    private static void initEncryptedStrings() {
        desKeySeed = 1256230463375605803L;
        // Folded with the same constant as in a, then split into eight bytes in the same way.
        long key = desKeySeed ^ 0x7732c3878851f0e0L;
        Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        byte[] desKeyData = new byte[8];
        desKeyData[0] = (byte)(key >>> 56);
        for (int i = 1; i < 8; i++) {
            desKeyData[i] = (byte)(key << (i * 8) >>> 56);
        }
        cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(desKeyData)), new IvParameterSpec(new byte[8]));

    for (int i = 0; i < 1; i++) {
        switch (i) {
            case 0:
                encryptedStrings[0] = SoundStrings.read("", (byte) 69, 69);
                encryptedStrings[1] = StringDecoderB2.decode("", (byte) 69, 66);
                encryptedStrings[2] = MessageFormatterHelper.decode("", (byte) 69, 66);
                encryptedStrings[3] = ItemStrings.decode("", (byte) 69, 66);
                encryptedStrings[4] = FriendStrings.decode("", (byte) 69, 66);
                break;
            case 1:
                encryptedStrings[0] = ExceptionMessages2.decode("", (byte) 69, 66);
                encryptedStrings[1] = FriendStrings.resolve("", (byte) 69, 67);
                encryptedStrings[2] = FriendStrings.format("", (byte) 69, 70);
                encryptedStrings[3] = ExceptionMessages2.load("", (byte) 69, 68);
                encryptedStrings[4] = MessageFormatterHelper.decode("", (byte) 69, 66);
                break;
            case 2:
                encryptedStrings[0] = Base64Util.read("", (byte) 69, 69);
                break;
            case 4:
                encryptedStrings[0] = MessageFormatterHelper.fetch("", (byte) 69, 65);
                break;
            default:
                break;
        }
        
    }
}

    static {
        // Static blocks run in textual order, so encryptedStrings already exists when this fills
        // it.
        initEncryptedStrings();
    }

    private static String decrypt1(int id, long key) {
        // Same linking scheme as decrypt0, cached in slot 2.
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decrypt2(int id, long key) {
        // Same linking scheme as decrypt0, cached in slot 3.
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decrypt3(int id, long key) {
        // Same linking scheme as decrypt0, cached in slot 4.
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decrypt4(int id, long key) {
        // Same linking scheme as decrypt0, cached in slot 5, the last slot of the six-entry array.
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }
}
