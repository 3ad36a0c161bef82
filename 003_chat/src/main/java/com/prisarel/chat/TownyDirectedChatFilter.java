/*
 * Answers whether a Bukkit player is currently in TownyChat's directed chat map, and turns that
 * check off after its first failure. Text for the failure log is held Base64-encoded and
 * DES-encrypted, then decrypted on first use by a(int, long) and cached per index. The static
 * initializer fills the encoded slots before any instance exists. Log text is fetched through
 * decodeSite and decodeMessage. These link a call site once through a bootstrap method handle and
 * keep either the result or the linking error in the shared CallSiteLinkage cache.
 */
package com.prisarel.chat;

import com.palmergames.bukkit.TownyChat.Chat;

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

import org.bukkit.entity.Player;

public class TownyDirectedChatFilter {

    private static String[] encodedStrings;
    private static String[] decodedStrings;
    private static long cipherKey;
    /**
     * Instance field initializers run after the static ones, so initialFlag is already 1 and each
     * new filter starts out ready.
     */
    private boolean townyChatReady = initialFlag != 0;
    private static int encodedCount;
    private static int cacheSize;
    /**
     * Integer.reverse of MIN_VALUE moves bit 31 to bit 0, giving 1, so a player found in the
     * directed map yields true, while any other case yields false from defaultAllowed.
     */
    private static int directedAllowed = Integer.reverse(Integer.MIN_VALUE);
    private static int defaultAllowed = 0;
    private static int initialFlag = 1;
    private static int fallbackFlag = 0;
    private static int fallbackResult = 0;
    /**
     * siteIndex 0 combined by & with nameIndex -1 (all bits reversed stay set) gives index 0, and
     * messageIndex 1 selects the second cached string.
     */
    private static int siteIndex = Integer.reverse(0);
    private static int nameIndex = Integer.reverse(-1);
    private static long siteKey = Long.reverse(501471467590791359L);
    private static int messageIndex = 1;
    private static long messageKey = Long.reverse(501471467590791359L);

    static {
        // Reversing bit 30 gives 2, so both the decoded cache and the encoded array hold two
        // strings, and a(int, long) accepts only indices 0 and 1.
        cacheSize = Integer.reverse(1073741824);
        encodedCount = 2;
        decodedStrings = new String[cacheSize];
        encodedStrings = new String[encodedCount];

        // Runs after both arrays exist; a failure here escapes the static initializer and leaves
        // the class unusable.
        initStrings();
    }

    // Bootstrap for the string call sites: links them to the static decoder a(int, long).
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The found static method is adapted with asType to the exact type the call site asks for
        // and wrapped in a MutableCallSite. Any lookup or adaptation failure becomes a
        // RuntimeException that carries the requested name and type.
        try {
            return new MutableCallSite(lookup.findStatic(TownyDirectedChatFilter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("", (byte) 85, 67),
                            TownyDirectedChatFilter.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(BootstrapMessageDecoder.decode("", (byte) 85, 67) + name
                    + AdventureDecoderF.decode("", (byte) 85, 70) + type.toString(), e);
        }
    }

    // Decrypts and caches the string stored at the given index; looked up by name from bootstrap.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with two fixed constants, and the result supplies the eight
        // DES key bytes.
        key = key ^ 0x2aL ^ 0xd60178fe21958743L;
        // Decryption happens once per index and later calls return the cached string; an index of
        // 2 or more throws ArrayIndexOutOfBoundsException.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderC.decode("", (byte) 68, 68));
            }
            // Splits the long into bytes from the most significant down, with byte i being (key <<
            // 8i) >>> 56; for 0x0102030405060708 this gives 01 through 08.
            byte[] desKeyBytes = new byte[8];
            desKeyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                desKeyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // Uses a zero IV, and the Base64 text in encodedStrings[index] must already have been
            // set by initStrings.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(desKeyBytes)), new IvParameterSpec(new byte[8]));
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    public boolean isDirectedChat(Player player, String message) {
        try {
            // The ternary tests the whole && expression, so TownyChat's map is consulted only
            // while townyChatReady is true.
            return townyChatReady && Chat.getTownyChat().getTownyPlayerListener().directedChat.containsKey(player)
                    ? (directedAllowed & 1) != 0
                    : (defaultAllowed & 1) != 0;
        } catch (Throwable e) {
            // Any throwable, including a missing TownyChat class, is logged along with the message
            // and player name, wrapped by cached strings 0 and 1.
            DebugLog.error(decodeSite(siteIndex & nameIndex, siteKey) + message
                    + decodeMessage(messageIndex, messageKey) + player.getName(), e);
            // fallbackFlag is 0, so after one failure every later call on this instance skips
            // TownyChat and returns false.
            townyChatReady = fallbackFlag != 0;
            return fallbackResult != 0;
        }
    }

    private static void initStrings() {
        try {
            // Derives eight key bytes the same way as a(int, long) and initializes a decrypt
            // cipher; any failure is rethrown unchanged through rethrow.
            cipherKey = -212657329275293878L;
            long chatKey = cipherKey ^ 0xd60178fe21958743L;
            Cipher chatCipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory chatKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] chatKeyBytes = new byte[8];
            chatKeyBytes[0] = (byte) (chatKey >>> 56);
            for (int i = 1; i < 8; i++) {
                chatKeyBytes[i] = (byte) (chatKey << i * 8 >>> 56);
            }
            chatCipher.init(Cipher.DECRYPT_MODE, chatKeyFactory.generateSecret(new DESKeySpec(chatKeyBytes)), new IvParameterSpec(new byte[8]));
            // With stateEnd at 1 the loop body runs once, for state 0, which fills both encoded
            // slots.
            int stateEnd = 1;
            for (int state = 0; state < stateEnd; state++) {
                switch (state) {
                    case 0:
                        encodedStrings[0] = StringDecoderG.decode("", (byte) 18, 66);
                        encodedStrings[1] = StringDecoderH.decode("", (byte) 18, 69);
                        break;
                    case 1:
                        encodedStrings[0] = ChatStringDecoderB.decode("", (byte) 18, 67);
                        encodedStrings[1] = StringTableJ.decode("", (byte) 18, 70);
                        break;
                    case 2:
                        encodedStrings[0] = ChatStringDecoderH.decode("", (byte) 18, 67);
                        break;
                    case 4:
                        encodedStrings[0] = AdventureDecoderF.decode("", (byte) 18, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Casting to an unchecked type parameter lets a checked throwable leave without a throws
     * clause. The RuntimeException return type only lets callers write throw, because the method
     * never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String decodeSite(int index, long key) {
        // Slot 0 holds this call site. On first use it is linked through the slot 1 bootstrap
        // handle with the String(int, long) type, and a LinkageError is stored so that later calls
        // rethrow it instead of relinking.
        CallSiteLinkage linked = CallSiteLinkage.cache.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the int and long arguments and the String result to match the
            // site type exactly.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle getBootstrap() {
        // Slot 1 caches the bootstrap handle itself, which decodeSite and decodeMessage share;
        // reflective lookup failures are converted to a LinkageError and cached as well.
        CallSiteLinkage linked = CallSiteLinkage.cache.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(TownyDirectedChatFilter.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decodeMessage(int index, long key) {
        // Same scheme as decodeSite but in slot 2, so each site is linked separately while sharing
        // the slot 1 bootstrap.
        CallSiteLinkage linked = CallSiteLinkage.cache.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(getBootstrap(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    // Caches one linked call site or method handle per slot, or the error raised while linking it.
    private static final class CallSiteLinkage {
        /**
         * Three slots: 0 for decodeSite, 1 for the bootstrap handle and 2 for decodeMessage.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cache = new AtomicReferenceArray<>(3);
        final Object callSite;
        final LinkageError error;

        CallSiteLinkage(Object callSite, LinkageError error) {
            this.callSite = callSite;
            this.error = error;
        }

        static CallSiteLinkage keep(int slot, Object callSite, LinkageError error) {
            // compareAndSet only fills an empty slot, so when threads race, the first stored
            // result wins and every caller gets that one back.
            cache.compareAndSet(slot, null, new CallSiteLinkage(callSite, error));
            return cache.get(slot);
        }

        Object get() {
            // A cached linking error is thrown again on every call, so a failed link is never
            // retried.
            if (error != null) {
                throw error;
            }
            return callSite;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are lookup, name and type, and the result must be a CallSite whose
                // target type equals the requested type in arguments[2].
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

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Rejects a bootstrap that takes fewer than two parameters or does not start with
                // a Lookup. It then casts the bootstrap's result to the class given in
                // arguments[2] through an identity handle.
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
            // A LinkageError cause is returned as is. Otherwise the exception type picks the
            // error: IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
            // NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else
            // gives IncompatibleClassChangeError.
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
            // The new error's cause is the original cause when there is one, else the exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
