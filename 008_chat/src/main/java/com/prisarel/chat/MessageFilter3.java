/*
 * Answers whether a player currently has an entry in the TownyChat player listener's directed-chat
 * map, with both answers derived from static int fields rather than literals. The static
 * initializer sizes two string tables and fills the encrypted one. On any failure the method logs
 * the message and player name, wrapped in two texts fetched through lazily linked call sites, and
 * then switches the instance off. Each call site resolves through a bootstrap handle to a cached
 * DES decryption of one table entry. CallSiteLinkage keeps each resolved object, or the error
 * raised while resolving it, in one of three atomic slots, so each is resolved at most once.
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

public class MessageFilter3 {

    private static String[] encodedStrings;
    private static String[] decodedStrings;
    private static long cipherKey;

    private static int fallbackResult;
    private static int prefixSiteFlags;
    private static int decodedCacheSize;
    private static int directedResult;
    private static int plainResult;
    private static int encodedCapacity;
    private static int suffixSiteFlags;
    private static int fallbackFlag;
    private static int prefixSiteSeed;
    private static long prefixSiteSeedLong;
    private static long suffixSiteSeedLong;

    /**
     * Static fields are initialized before any instance exists, so enabledMask already holds its
     * value here even though it is declared below.
     */
    private boolean enabled = enabledMask != 0;

    /**
     * Shift distances on int use only their low five bits: 8 >>> 67 shifts by 3 and gives 1, and 8
     * << -67 shifts by 29 and overflows to 0, so the mask is 1 and new instances start enabled.
     */
    private static int enabledMask = (8 >>> 67 | 8 << ~67 + 1) & ~0;

    static {
        // Each expression of this form is a rotation: Integer.MIN_VALUE >>> 31 gives 1 and
        // Integer.MIN_VALUE << 1 gives 0, so directedResult is 1 and plainResult is 0.
        directedResult = Integer.MIN_VALUE >>> 255 | Integer.MIN_VALUE << -255;
        plainResult = 0 >>> 196 | 0 << -196;
        prefixSiteSeed = Integer.reverse(0);
        prefixSiteFlags = -1 >>> 5 | -1 << -5;
        prefixSiteSeedLong = Long.reverse(268558175662256495L);
        // 4 >>> 2 gives 1 and 4 << 30 overflows to 0, so suffixSiteFlags is 1; prefixSiteFlags is
        // -1, so the prefix selector prefixSiteSeed & prefixSiteFlags is 0.
        suffixSiteFlags = (4 >>> 162 | 4 << -162) & ~0;
        suffixSiteSeedLong = Long.reverse(268558175662256495L);
        fallbackFlag = (0 >>> 209 | 0 << -209) & ~0;
        fallbackResult = Integer.reverse(0);
        // 32 >>> 4 gives 2 and 32 << 28 overflows to 0, so the decoded cache has 2 slots;
        // Integer.reverse of 2^30 is 2, so the encoded table has 2 slots as well.
        decodedCacheSize = 32 >>> 4 | 32 << -4;
        encodedCapacity = Integer.reverse(1073741824);
        decodedStrings = new String[decodedCacheSize];
        encodedStrings = new String[encodedCapacity];
        // Must run after both arrays exist, because it writes into encodedStrings.
        loadEncodedStrings();
    }

    // Sets the cipher key and fills the table of encrypted strings; only the first round runs.
    private static void loadEncodedStrings() {
        try {
            cipherKey = -681161028788527706L;
            long key = cipherKey ^ 0x186c0395baa21338L;

            Cipher params = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory key2 = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));

            // Splits the long into its eight bytes, most significant first: key 0x0102030405060708
            // gives kb = {1, 2, 3, 4, 5, 6, 7, 8}.
            byte[] kb = new byte[8];
            kb[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                kb[i] = (byte) (key << i * 8 >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            params.init(2, key2.generateSecret(new DESKeySpec(kb)), new IvParameterSpec(new byte[8]));

            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        encodedStrings[0] = StringDecoderE2.decode("",             (byte) 109, 70);
                        encodedStrings[1] = ChannelStrings.decode("",    (byte) 109, 68);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoder14.decode("",              (byte) 109, 65);
                        encodedStrings[1] = StringDecoderA2.decode("", (byte) 109, 66);
                        break;
                    case 2:
                        encodedStrings[0] = DescriptorStrings.decode("",        (byte) 109, 70);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoderD3.decode("",         (byte) 109, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, including checked ones, instead of
            // wrapping it.
            throw rethrow(thrown);
        }
    }

    // Decrypts the string at the given index once and caches it; looked up by name from testField.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // XORs the caller's seed with 0x66 and with the same constant that loadEncodedStrings
        // uses, then derives the DES key from the result.
        long key = seed ^ 0x66L ^ 0x186c0395baa21338L;

        // Checks the cache first, so each index is decrypted only once; later calls return the
        // stored string.
        if (decodedStrings[index] == null) {
            Cipher params;
            SecretKeyFactory key2;

            try {
                params = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                key2 = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(StringDecoderB3.decode("", (byte) 81, 66));
            }

            byte[] kb = new byte[8];
            kb[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                kb[i] = (byte) (key << i * 8 >>> 56);
            }

            params.init(2, key2.generateSecret(new DESKeySpec(kb)), new IvParameterSpec(new byte[8]));

            // The stored entry is Base64 text, which is decoded to bytes, decrypted, and read as
            // UTF-8.
            decodedStrings[index] = new String(params.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }

        return decodedStrings[index];
    }

    // Bootstrap method: links a call site to the static string lookup of this class.
    private static Object testField(MethodHandles.Lookup lookup, String field, MethodType methodType) {
        try {
            // Wraps the found static method in a MutableCallSite after asType adapts it to the
            // type the caller requested.
            return new MutableCallSite(lookup.findStatic(MessageFilter3.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderD.decode("", (byte) 3, 67), MessageFilter3.class.getClassLoader())).asType(methodType));
        } catch (Exception ex) {
            // Reports the requested name and method type together with the original exception.
            throw new RuntimeException(StringDecoderF.decode("", (byte) 3, 66) + field + StringDecoderC2.decode("", (byte) 3, 69) + methodType.toString(), ex);
        }
    }

    public boolean isDirectedChat(Player who, String message) {
        try {
            // While enabled, the listener's directedChat map decides the answer; once disabled,
            // the map is skipped and the plain result is returned.
            if (enabled && Chat.getTownyChat().getTownyPlayerListener().directedChat.containsKey(who)) {
                // Evaluates to true, because directedResult is 1; the other branch gives false,
                // because plainResult is 0.
                return (directedResult & 1) != 0;
            }

            return (plainResult & 1) != 0;
        } catch (Throwable ex) {
            // Selectors 0 and 1 pick the two table entries that bracket the logged message.
            ChatLog.logError(prefixSite(prefixSiteSeed & prefixSiteFlags, prefixSiteSeedLong) + message + suffixSite(suffixSiteFlags, suffixSiteSeedLong) + who.getName(), ex);
            // fallbackFlag is 0, so one failure disables this instance for all later calls, and
            // the method reports false.
            this.enabled = fallbackFlag != 0;
            return fallbackResult != 0;
        }
    }

    /**
     * Generic erasure turns the cast into a no-op, so a checked throwable escapes without being
     * declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String prefixSite(int selector, long seed) {
        // Slot 0 holds the prefix call site; it is built on first use, and a LinkageError is
        // stored there too, so every later call throws the same error.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact requires the exact (int, long) String shape, which is why the result is
            // cast to String.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(selector, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds a static method of this class with the (Lookup, String, MethodType) Object
        // shape, shared by both call sites.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(MessageFilter3.class, "", createCallSiteType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is turned into the matching LinkageError before it is
                // stored.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType createCallSiteType() {
        Class<?>[] parameterArray = new Class<?>[] {java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class};
        return MethodType.methodType(Object.class, parameterArray);
    }

    private static MethodType decryptStringType() {
        Class<?>[] parameterArray = new Class<?>[] {Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameterArray);
    }

    private static String suffixSite(int selector, long seed) {
        // Slot 2 mirrors slot 0 but holds the suffix call site.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(selector, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    // Holds a resolved call-site part, or the error raised while resolving it.
    private static final class CallSiteLinkage {

        /**
         * One slot for each linked object: index 0 is the prefix site, 1 is the bootstrap handle,
         * and 2 is the suffix site.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(3);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // compareAndSet stores only into an empty slot, so when threads race, the first stored
            // result wins and every thread returns that same result.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                // A failed resolution fails again on each use, with no retry.
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Calls the bootstrap with (lookup, name, type), and accepts the result only if it is a
         * CallSite whose target type equals the requested type in args[2].
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return result;
                }
            } catch (Error error) {
                // Errors pass through unchanged; any other throwable is wrapped in
                // BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException cause) {
            // If the reflective exception already wraps a LinkageError, that error is reused.
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            } else {
                // Starts from IncompatibleClassChangeError and replaces it with the Error that
                // matches the exception's class; these classes are disjoint, so at most one
                // replacement applies.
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

                // Uses the wrapped cause if there is one, and otherwise the exception itself.
                error.initCause(cause.getCause() == null ? cause : cause.getCause());
                return error;
            }
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

}
