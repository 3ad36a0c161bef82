/*
 * Validates a chat send and hands the message and bytes to one ChatPlayer: either the player
 * given, or else the first online player in the loader's registry. The exception texts for
 * rejected input come from call sites. Each call site is linked once through a looked-up bootstrap
 * method, and the result or the failure is kept in CallSiteCell. a() decrypts Base64, DES-keyed
 * strings from encryptedStrings, which the static initializer fills, and caches the results in
 * decryptedStrings by index.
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
import javax.crypto.IllegalBlockSizeException;

public abstract class AbstractChatHandler<V extends CacheValue<?>> implements ChannelBridge {

    protected final V chatHandler;

    public AbstractChatHandler(V chatHandler) {
        this.chatHandler = chatHandler;
    }

    /**
     * Rejects a null message, an empty String message or null bytes with IllegalArgumentException
     * before any delivery. Returns true once one player has processed the message, and false when
     * no player was given and no registry player is online.
     */
    @Override
    public boolean sendWith(ChatPlayer player, ChatContext context, Object message, byte[] bytes) {

        if (message == null) {
            // The int and long arguments go unchanged to the linked call site as its (int, long)
            // inputs.
            throw new IllegalArgumentException(nullMessageText(0 >>> 91 | 0 << ~91 + 1, Long.reverse(-4206424754841735789L) ^ Long.reverse(-4179340454199820288L)));
        }

        if (message instanceof String && ((String) message).isEmpty()) {
            throw new IllegalArgumentException(emptyMessageText(Integer.reverse(Integer.MIN_VALUE) & (-1 >>> 91 | -1 << -91), Long.reverse(261146075509796243L)));
        }

        if (bytes == null) {
            throw new IllegalArgumentException(bytesMessageText(32 >>> 196 | 32 << ~196 + 1, Long.reverse(-4206424754841735789L) ^ Long.reverse(-4179340454199820288L)));
        }

        // A given player is used even if it is offline; isOnline is only checked for registry
        // players.
        if (player != null) {
            player.processWith(chatHandler, context, message, bytes);
            // MIN_VALUE >>> 31 is 1 and MIN_VALUE << 31 is 0, so this is 1 != 0, which is true.
            return (-2147483648 >>> 31 | -2147483648 << 31) != 0;
        }

        // Only the first online player in iteration order receives the message. An empty registry,
        // or one with no online player, falls through to false.
        for (ChatPlayer target : chatHandler.getLoader().getRegistry()) {
            if (target.isOnline()) {
                target.processWith(chatHandler, context, message, bytes);
                // MIN_VALUE << 1 is 0 and MIN_VALUE >>> 31 is 1, so this also yields true.
                return (-2147483648 << 1 | -2147483648 >>> 31) != 0;
            }
        }
        return 0 != 0;
    }

    private static final class CallSiteCell {
        /**
         * Slots 0, 2 and 3 hold the call sites of the three text methods, and slot 1 holds the
         * bootstrap handle; a null slot means it is not linked yet.
         */
        private static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(4);

        private final Object value;
        private final LinkageError failure;

        private CallSiteCell(Object value, LinkageError failure) {
            this.value = value;
            this.failure = failure;
        }

        /**
         * compareAndSet only stores into an empty slot, so when threads race the first stored cell
         * wins and every caller gets that cell back, not necessarily the one it built.
         */
        private static CallSiteCell keep(int slot, Object value, LinkageError failure) {
            cells.compareAndSet(slot, null, new CallSiteCell(value, failure));
            return cells.get(slot);
        }

        /**
         * A cell built from a failure rethrows that same LinkageError on every call, so a broken
         * link is never retried.
         */
        Object get() {
            if (failure != null) {
                throw failure;
            }
            return value;
        }

        /**
         * Checks that the bootstrap returned a CallSite whose target type equals args[2], the
         * requested MethodType; this is what lets the later invokeExact with (int, long) -> String
         * match. Errors pass through, and any other throwable becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first. Its result is
         * passed through an identity handle of the class in args[2], so a wrong result type fails
         * with ClassCastException, which is then wrapped as BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError. The cause is returned as is when it
         * already is one; otherwise the exception type picks IllegalAccessError, NoSuchMethodError
         * or NoSuchFieldError, with IncompatibleClassChangeError as the fallback.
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
            // Chains the underlying cause when there is one, else the reflective exception itself,
            // so the original trace survives.
            result.initCause(exception.getCause() == null ? exception : exception.getCause());
            return result;
        }

        /**
         * The unchecked cast to T lets any checked throwable leave without a throws clause. It
         * never returns; the RuntimeException return type lets callers write throw pass(...).
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Plain-text cache indexed like encryptedStrings; an entry stays null until a() first decrypts
     * it.
     */
    private static final String[] decryptedStrings = new String[3];
    /**
     * Base64 ciphertexts, filled once by initEncryptedStrings during class initialization.
     */
    private static final java.lang.String[] encryptedStrings = new String[3];
    /**
     * XORed with the constant also used in a() to give the 64-bit value whose bytes form the DES
     * key.
     */
    private static long decryptKeyLong = -3911942958124631645L;

    static {
        // Must run before any text lookup, because a() Base64-decodes encryptedStrings[index] and
        // would throw on a null entry.
        initEncryptedStrings();
    }

    /**
     * Receives the lookup, name and requested type, and finds a static method of this class with
     * the decoded descriptor. It adapts that method with asType to t, so the MutableCallSite has
     * exactly the caller's type. Any failure is wrapped with n and t in the message.
     */
    private static java.lang.Object createCallSite(java.lang.invoke.MethodHandles.Lookup l, java.lang.String n, java.lang.invoke.MethodType t) {
        try {
            MethodType tt = java.lang.invoke.MethodType.fromMethodDescriptorString(ErrorTextDecoder.decodeDescriptor("", (byte) 31, 67), AbstractChatHandler.class.getClassLoader());
            java.lang.invoke.MethodHandle mh = l.findStatic(AbstractChatHandler.class, new String(new byte[]{97}, StandardCharsets.UTF_8), tt);
            java.lang.invoke.MethodHandle adapted = mh.asType(t);
            return new MutableCallSite(adapted);
        } catch (Exception e) {
            throw new RuntimeException(ClickStringDecryptor.decode("", (byte) 31, 70) + n + StringDecoderM.decode("", (byte) 31, 66) + t.toString(), e);
        }
    }

    /**
     * Prepares a DES decryption cipher from decryptKeyLong, then stores the encoded strings. A
     * failure is rethrown unchanged, so it surfaces during class initialization.
     */
    private static void initEncryptedStrings() {
        try {
            long actualKey = decryptKeyLong ^ 0xaa9222989d8c392fL;
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            javax.crypto.SecretKeyFactory keyFactory = javax.crypto.SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Splits the key big-endian: for example, 0x0102030405060708L gives the bytes 01
            // through 08.
            keyBytes[0] = (byte)(actualKey >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by 8i drops the higher bytes, and >>> 56 then keeps the next one;
                // byte 0 needs no left shift, so the loop starts at 1.
                keyBytes[i] = (byte)(actualKey << (i * 8) >>> 56);
            }
            java.security.spec.KeySpec ks = new javax.crypto.spec.DESKeySpec(keyBytes);
            javax.crypto.SecretKey key = keyFactory.generateSecret(ks);
            javax.crypto.spec.IvParameterSpec iv = new javax.crypto.spec.IvParameterSpec(new byte[8]);
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, iv);
            int layers = 1;
            for (int i = 0; i < layers; i++) {
                switch(i) {
                    case 0:
                        encryptedStrings[0] = DefaultKeys.decode("", (byte) 84, 68);
                        encryptedStrings[1] = StringDecoderQ.decode("", (byte) 84, 68);
                        encryptedStrings[2] = MethodTypeDecoder.decode("", (byte) 84, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoder06.decode("", (byte) 84, 65);
                        encryptedStrings[1] = CipherInitErrors.decode("", (byte) 84, 68);
                        encryptedStrings[2] = DescriptorDecoder.decode("", (byte) 84, 70);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecodeException.decode("", (byte) 84, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = ErrorTextDecoder.decode("", (byte) 84, 68);
                        break;
                }
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Decrypts and caches the string at the given index; createCallSite binds this method by the name "a".
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        byte salt3 = (byte) (0x63L >> 0);
        // The key matches the one in initEncryptedStrings only when seed XOR this fixed byte
        // equals decryptKeyLong.
        long runtimeKey = seed ^ salt3;
        long actualKey = runtimeKey ^ 0xaa9222989d8c392fL;
        // Decryption runs only on a cache miss, so later calls with the same index return the
        // stored string whatever seed they pass.
        if (decryptedStrings[index] == null) {
            javax.crypto.Cipher cipher = null;
            javax.crypto.SecretKeyFactory keyFactory = null;
            try {
                cipher = javax.crypto.Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = javax.crypto.SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failure to get the cipher or key factory becomes a RuntimeException that does
                // not carry the original cause.
                throw new RuntimeException(StringDecoderF2.decode("", (byte) 15, 66));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(actualKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(actualKey << (i * 8) >>> 56);
            }
            java.security.spec.KeySpec ks = new javax.crypto.spec.DESKeySpec(keyBytes);
            javax.crypto.SecretKey key = keyFactory.generateSecret(ks);
            javax.crypto.spec.IvParameterSpec iv = new javax.crypto.spec.IvParameterSpec(new byte[8]);
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, iv);
            // Base64-decodes the stored ciphertext, decrypts it and reads the result as UTF-8;
            // doFinal failures propagate as the declared checked exceptions.
            byte[] enc = Base64.getDecoder().decode(encryptedStrings[index]);
            byte[] dec = cipher.doFinal(enc);
            decryptedStrings[index] = new String(dec, StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * The same unchecked-cast rethrow as CallSiteCell.pass, used by the static initializer.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    // Resolves the text through a call site linked once and cached in CallSiteCell.
    private static java.lang.String nullMessageText(int i, long k) {
        String cs = "";
        // Slot 0 is read without locking; if two threads link at once, keep makes both use the
        // first stored cell.
        CallSiteCell linked = CallSiteCell.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), cs, stringCallType()), null);
            } catch (LinkageError error) {
                // A link failure is stored too, so every later call rethrows it instead of
                // relinking.
                linked = CallSiteCell.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types (int, long) -> String exactly, which site already
            // checked against stringCallType. Any throwable is rethrown unchanged through pass.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, k);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    /**
     * Looks up the bootstrap once into slot 1 with bootstrapType, the same (Lookup, String,
     * MethodType) -> Object shape as createCallSite. Reflective failures become LinkageErrors and
     * are cached like link failures.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCell linked = CallSiteCell.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(AbstractChatHandler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                linked = CallSiteCell.keep(1, null, CallSiteCell.failure(exception));
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType bootstrapType() {
        java.lang.Class<?>[] par = {java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class};
        return java.lang.invoke.MethodType.methodType(java.lang.Object.class, par);
    }

    /**
     * The type requested for each text site, and the type site compares the bootstrap result
     * against.
     */
    private static MethodType stringCallType() {
        java.lang.Class<?>[] par = {int.class, long.class};
        return java.lang.invoke.MethodType.methodType(java.lang.String.class, par);
    }

    private static java.lang.String emptyMessageText(int i, long k) {
        String cs = "";
        // Same scheme as nullMessageText, using slot 2.
        CallSiteCell linked = CallSiteCell.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), cs, stringCallType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, k);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String bytesMessageText(int i, long k) {
        String cs = "";
        // Same scheme, using slot 3.
        CallSiteCell linked = CallSiteCell.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), cs, stringCallType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, k);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }
}
