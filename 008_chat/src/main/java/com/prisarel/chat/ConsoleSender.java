/*
 * Wraps a Velocity console command source so the chat code can treat the console as a ChatLogger:
 * it sends legacy-formatted text to the console, checks permissions, and runs logged messages as
 * console commands. getName does not hold a plain string; it goes through a lazily linked call
 * site whose target decrypts and caches an entry of cipherTexts. The static initializer has to run
 * first, because it sets the index and key fields, allocates both arrays and fills cipherTexts
 * before any name lookup can read them. Linkage keeps the one-time results of linking in two
 * atomic cells, so later calls reuse them or rethrow the same failure.
 */
package com.prisarel.chat;

import com.velocitypowered.api.proxy.ConsoleCommandSource;
import com.velocitypowered.api.proxy.ProxyServer;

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

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Lombok builds a private constructor over the two final fields in declaration order, so create is
 * the only way in from outside.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ConsoleSender implements ChatLogger {

    /**
     * Parses section-sign colour codes plus hex colours into components, and is built once for all
     * instances.
     */
    private static final LegacyComponentSerializer serializer;

    private static int prefixIndex;
    private static int prefixChar;
    private static int cutIndex;
    /**
     * The shift pair rotates 32 right by four bits: 32 >>> 4 is 2 and 32 << 28 overflows to 0, so
     * minLength is 2.
     */
    private static int minLength = (32 >>> 100 | 32 << ~100 + 1) & ~0;
    private static int nameIndex;
    private static long nameKey;
    private static long keySeed;
    private static int cacheSize;
    private static int cipherTextCount;
    private static String[] cache;
    private static String[] cipherTexts;

    private final ProxyServer proxy;
    private final ConsoleCommandSource source;

    static {
        // Integer.reverse mirrors the bits: reverse(0) is 0, so prefixIndex and nameIndex are 0,
        // and reverse(MIN_VALUE) is 1, so cutIndex is 1.
        prefixIndex = Integer.reverse(0);
        prefixChar = Integer.reverse(-201326592);
        cutIndex = Integer.reverse(Integer.MIN_VALUE);
        nameIndex = Integer.reverse(0);
        nameKey = Long.reverse(8473919649190902359L);
        // Both expressions are rotations that leave the single bit at position 0, so cacheSize and
        // cipherTextCount are each 1.
        cacheSize = (1073741824 >>> 126 | 1073741824 << -126) & ~0;
        cipherTextCount = 268435456 >>> 156 | 268435456 << -156;
        cache = new String[cacheSize];
        cipherTexts = new String[cipherTextCount];
        // This must follow the array allocations above, since it writes cipherTexts[0].
        loadCipherTexts();
        serializer = LegacyComponentSerializer
                .legacySection()
                .toBuilder()
                .hexColors()
                .build();
    }

    @Override
    public void sendMessage(String message) {
        // Decodes colour codes in the raw string before it reaches the console.
        source.sendMessage(serializer.deserialize(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return source.hasPermission(permission);
    }

    @Override
    public void logMessage(String message) {
        // drop the leading command prefix before dispatching
        if (message.length() >= minLength && message.charAt(prefixIndex) == prefixChar) {
            // Only the first character is removed (cutIndex 1), and only when the message has at
            // least two characters and starts with prefixChar; shorter messages pass through as
            // they are.
            message = message.substring(cutIndex);
        }

        // Velocity runs the command on its own thread and this call does not wait, so logMessage
        // returns before the command finishes.
        proxy.getCommandManager().executeImmediatelyAsync(source, message);
    }

    @Override
    public String getName() {
        // Each call uses slot 0 and nameKey; the decrypted text is cached after the first call.
        return callNameSite(nameIndex, nameKey);
    }

    @Override
    public <T> T getSource() {
        // The cast is unchecked, so picking the wrong T fails with ClassCastException at the
        // caller's use, not here.
        return (T) source;
    }

    public static ConsoleSender create(ProxyServer proxy, ConsoleCommandSource source) {
        return new ConsoleSender(proxy, source);
    }

    private static void loadCipherTexts() {
        try {
            keySeed = -1558354819317065311L;
            // Mixing with the constant gives the 64-bit value that is split into the eight key
            // bytes below.
            long key = keySeed ^ 0x1526e58e663e7be3L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] bytes = new byte[8];
            bytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by i bytes and then right by 56 keeps byte i counted from the top,
                // so 0x0102030405060708 becomes bytes 01 through 08, most significant first.
                bytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));

            // With count 1 the body runs once, at i = 0, filling the one slot of cipherTexts.
            int count = 1;
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0:
                        cipherTexts[0] = CipherTextDecoder.decode("", (byte) 22, 68);
                        break;
                    case 1:
                        cipherTexts[0] = SharedTextDecoder.decodeCipherText("", (byte) 22, 65);
                        break;
                    case 2:
                        cipherTexts[0] = FallbackTextDecoder.decode("", (byte) 22, 70);
                        break;
                    case 4:
                        cipherTexts[0] = AlternateTextDecoder.decode("", (byte) 22, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // The checked throwable leaves the initializer unwrapped, so class loading fails with
            // the original cause.
            throw rethrow(thrown);
        }
    }

    // bootstrap for the getName call site; links to the decrypting method a(int, long)
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // asType adapts the found handle to the type requested by the caller, and Linkage.site
            // later checks that exact match.
            return new MutableCallSite(lookup.findStatic(ConsoleSender.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("", (byte) 9, 65),
                            ConsoleSender.class.getClassLoader()))
                    .asType(type));
        } catch (Exception ex) {
            // Any lookup failure becomes a RuntimeException whose message carries the requested
            // name and type.
            throw new RuntimeException(ErrorTextDecoder.decode("", (byte) 9, 69) + name
                    + SharedTextDecoder.decodeMessage("", (byte) 9, 70) + type.toString(), ex);
        }
    }

    // looked up by name from the bootstrap
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key passed in is mixed with two constants, so the same nameKey always yields the
        // same DES key.
        long derivedKey = key ^ 0xfL ^ 0x1526e58e663e7be3L;

        // A slot is decrypted at most once; later calls with that index return the cached string
        // without touching the cipher.
        if (cache[index] == null) {
            final Cipher cipher;
            final SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(CipherErrorDecoder.decode("", (byte) 8, 67));
            }

            byte[] bytes = new byte[8];
            bytes[0] = (byte) (derivedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                bytes[i] = (byte) (derivedKey << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64 first, then DES ciphertext with an all-zero IV, and the
            // plaintext is read as UTF-8.
            cache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(cipherTexts[index])), StandardCharsets.UTF_8);
        }
        return cache[index];
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String callNameSite(int index, long key) {
        // Cell 0 holds the linked call site; on first use it is built from the bootstrap handle,
        // and a LinkageError is kept so every later call throws it again.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String shape, which decryptType supplies
            // and Linkage.site checks.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap handle; reflective failures are turned into the matching
        // LinkageError before they are stored.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ConsoleSender.class, "", bootstrapType()), null);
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

    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static final class Linkage {
        /**
         * Slot 0 holds the call site and slot 1 the bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first stored result win, and racing threads all read
            // back that same entry.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // A stored failure is thrown on each access instead of a value.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // The bootstrap result must be a CallSite whose target type equals arguments[2],
                // the requested MethodType; any other non-Error throwable is wrapped in
                // BootstrapMethodError.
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
            // A LinkageError cause is returned as it is; otherwise IllegalAccess, NoSuchMethod and
            // NoSuchField map to their Error twins, and anything else becomes
            // IncompatibleClassChangeError with the original cause attached.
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

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Erasure removes the cast, so any throwable escapes unwrapped, and the return type
            // lets callers write throw pass(...).
            throw (T) thrown;
        }
    }

}
