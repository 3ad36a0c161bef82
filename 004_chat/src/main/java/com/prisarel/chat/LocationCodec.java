/*
 * Turns Bukkit Locations into Base64 text and back by writing or reading them through the shared
 * LocationCodec2 helper over in-memory byte streams. When that I/O fails, the exception message
 * comes from decodeMessage or encodeMessage, which link a MutableCallSite through bootstrap on
 * first use and keep the result in Linkage.cells. The method `a` behind those call sites turns a
 * 64-bit seed into an 8-byte DES key, decrypts a Base64 entry of stringCache and remembers the
 * text in decodedCache. The static initializer must finish first, since it sizes both arrays and
 * fills stringCache.
 */
package com.prisarel.chat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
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

import lombok.SneakyThrows;

import org.bukkit.Location;

public class LocationCodec {
    /**
     * Assigned only inside initStringCache, which derives its own key from it.
     */
    private static long keySeed;
    private static int stringCacheLength;
    /**
     * One slot per index used by `a`; a null slot means that entry has not been decrypted yet.
     */
    private static String[] decodedCache;
    /**
     * Base64 ciphertext read by `a`; a slot left null makes `a` fail when it reaches that index.
     */
    private static String[] stringCache;
    /**
     * Integer.reverse moves bit 30 to bit 1, so the size is 2. This field sits above the static
     * block, so it is already set when the block reads it.
     */
    private static int cacheSize = Integer.reverse(0x40000000);

    private static int encodeMessageIndex = Integer.reverse(0);
    private static long encodeMessageKey = Long.reverse(-6418511760440297154L);
    private static long encodeKeyMask = Long.reverse(-2017612633061982208L);
    /**
     * Reversing Integer.MIN_VALUE gives 1, and mask below is reverse(-1) = -1, so decodeLocation
     * asks for index 1 & -1 = 1.
     */
    private static int decodeMessageIndex = Integer.reverse(Integer.MIN_VALUE);
    private static int mask = Integer.reverse(-1);
    private static long decodeMessageKey = Long.reverse(4822472909476460862L);

    static {
        String[] indexes = new String[cacheSize];
        decodedCache = indexes;
        // Java uses only the low five bits of an int shift count, so 1 >>> 255 is 1 >>> 31 = 0 and
        // 1 << -255 is 1 << 1 = 2, giving length 2.
        String[] strings = new String[stringCacheLength = (1 >>> 255 | 1 << -255)];
        stringCache = strings;
        initStringCache();
    }

    /**
     * Static fields and blocks run in text order, so this is created after both caches are filled.
     */
    private static final LocationCodec2 streams = new LocationCodec2();

    // Decrypts the cached string at the given index once and keeps the result.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The seed is mixed with two constants before use, so callers pass a pre-mixed value, not
        // the key itself.
        long xorSeed = seed ^ 0x27L ^ 0x32ae5375bd9dc5dbL;
        if (decodedCache[index] == null) {
            Cipher ecipher;
            SecretKeyFactory keyFactory;
            try {
                ecipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory =
                        SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                // Any failure to obtain the cipher or key factory becomes an unchecked exception,
                // so callers need not handle the lookup errors.
                throw new RuntimeException(CipherMessages.decode("", (byte) 119, 65));
            }

            byte[] keyBytes = new byte[8];
            // Byte 0 is the top 8 bits of xorSeed. Each loop step shifts byte i into the top
            // position and keeps only it, so a seed of 0x0102030405060708 gives the key bytes 1 to
            // 8 in order.
            keyBytes[0] = (byte) (xorSeed >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((xorSeed << (8 * i)) >>> 56);
            }
            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);

            SecretKey key = keyFactory.generateSecret(desKeySpec);
            byte[] iv = new byte[8];
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            ecipher.init(Cipher.DECRYPT_MODE, key, ivSpec);

            // Base64 decoding must succeed and the result must fit the cipher's block rules, or
            // doFinal throws one of the checked exceptions this method declares.
            byte[] decodedValue = Base64.getDecoder().decode(stringCache[index]);
            byte[] decrypted = ecipher.doFinal(decodedValue);
            decodedCache[index] = new String(decrypted, StandardCharsets.UTF_8);
        }
        return decodedCache[index];
    }

    public static LocationCodec2 getStreams() {
        return streams;
    }

    @SneakyThrows
    private static void initStringCache() {
        // SneakyThrows lets checked exceptions escape undeclared; thrown during class setup they
        // surface as ExceptionInInitializerError.
        keySeed = 8980056856487212901L;
        long xorSeed = keySeed ^ 0x32ae5375bd9dc5dbL;
        Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        SecretKeyFactory keyFactory =
                SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) (xorSeed >>> 56);
        for (int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte) ((xorSeed << (8 * i)) >>> 56);
        }
        DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
        SecretKey key = keyFactory.generateSecret(desKeySpec);
        byte[] iv = new byte[8];
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
        // j stays 1, so the body runs once, for i = 0, and only case 0 fills the two cache
        // entries.
        for (int i = 0, j = 1; i < j; i++) {
            switch (i) {
                case 0:
                    stringCache[0] = SealedTexts.decode("", (byte) 9, 66);
                    stringCache[1] = PackedTexts.decode("", (byte) 9, 68);
                    break;
                case 1:
                    stringCache[0] = StoredTexts.decode("", (byte) 9, 70);
                    stringCache[1] = HiddenTexts.decode("", (byte) 9, 69);
                    break;
                case 2:
                    stringCache[0] = MaskedTexts.decode("", (byte) 9, 68);
                    break;
                case 4:
                    stringCache[0] = HiddenTexts.unpack("", (byte) 9, 65);
                    break;
                default:
                    break;
            }
        }
    }

    public static Location decodeLocation(String base64Location) {
        // A null input gives null back instead of an exception.
        if (base64Location == null) return null;
        try {
            // Malformed Base64 throws IllegalArgumentException, which the IOException handler
            // below does not catch.
            byte[] serializedLoc = Base64.getDecoder()
                    .decode(base64Location.getBytes(StandardCharsets.UTF_8));
            try (ByteArrayInputStream bais = new ByteArrayInputStream(serializedLoc)) {
                try (DataInputStream nin = new DataInputStream(bais)) {
                    return streams.readLocation(nin);
                }
            }
        } catch (IOException ex) {
            // The I/O error is kept as the cause, so the stack trace still shows where reading
            // stopped.
            throw new RuntimeException(decodeMessage(decodeMessageIndex & mask, decodeMessageKey), ex);
        }
    }

    public static String encodeLocation(Location location) {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            try (DataOutputStream nos = new DataOutputStream(baos)) {
                streams.writeLocation(location, nos);
                // DataOutputStream writes straight through to baos, so the bytes are complete
                // here, before either stream closes.
                byte[] serializedLoc = baos.toByteArray();
                return new String(
                        Base64.getEncoder().encode(serializedLoc),
                        StandardCharsets.UTF_8);
            }
        } catch (IOException ex) {
            // The seed is the XOR of two stored longs, so neither field alone gives the value
            // passed on.
            throw new RuntimeException(encodeMessage(encodeMessageIndex, encodeMessageKey ^ encodeKeyMask), ex);
        }
    }

    // Links the dynamic call sites to the string decryptor.
    private static Object bootstrap(MethodHandles.Lookup lookup, String invokedName,
                                    MethodType invokedType) {
        // asType adapts the found handle to the call site's type; if they cannot be matched the
        // exception is wrapped with the site's name and type for the message.
        try {
            return new MutableCallSite(lookup.findStatic(LocationCodec.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(
                            Descriptors.decode("", (byte) 41, 65),
                            LocationCodec.class.getClassLoader())
            ).asType(invokedType));
        } catch (Exception ex) {
            throw new RuntimeException(LinkMessages.decode("", (byte) 41, 70) + invokedName
                    + LinkSeparators.decode("", (byte) 41, 67) + invokedType.toString(), ex);
        }
    }

    private static String decodeMessage(int index, long seed) {
        // Cell 0 holds this method's call site, so linking happens once and later calls reuse it.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageType()), null);
            } catch (LinkageError error) {
                // A linking failure is cached too, so every later call rethrows the same error
                // instead of retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the handle type to be exactly (int, long) String, which is why
            // both the arguments and the String cast match messageType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            // Any throwable from the target is rethrown as is, checked or not, without wrapping.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap handle shared by both message methods.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(LocationCodec.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into matching linkage errors so the cell can
                // hold them like any other LinkageError.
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

    private static MethodType messageType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String encodeMessage(int index, long seed) {
        // Same lazy linking as decodeMessage, but in cell 2, so the two call sites never share a
        // target.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Holds either a linked value or the error from linking it; get returns one or throws the
     * other.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first thread store a result; racing callers get that
            // stored entry back, so all threads see one outcome.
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
                // The call site must have exactly the requested MethodType, passed as the third
                // argument, or it is rejected.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors pass through unchanged, while any other throwable becomes a
                // BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap must take at least two parameters with a Lookup first; the result
                // is then passed through an identity handle of the class in the third argument.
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
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // Starts from a general error and lets each later check replace it with a more exact
            // one; the original cause, or the exception itself if it has none, is attached.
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

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // At call sites T is inferred as RuntimeException, so the compiler accepts the throw
            // while any throwable escapes unchanged; the return type lets callers write throw
            // Linkage.pass(...).
            throw (T) thrown;
        }
    }
}
