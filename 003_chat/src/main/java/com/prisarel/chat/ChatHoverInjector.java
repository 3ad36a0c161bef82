/*
 * Attaches a show-item hover event to a chat message when a JSON item holds a certain key, and
 * uses the string stored under a second key as the hover text. Both key strings are produced at
 * run time. Each of two call sites is linked once through the bootstrap method into a
 * MutableCallSite whose target takes an int index and a long seed, and the linked result is cached
 * in the Linkage cell array. Stored strings are kept Base64-encoded in encryptedStrings, which the
 * static initializer fills. Method a, which has the same int-and-long shape, DES-decrypts them on
 * first use and caches the text in decryptedStrings under the same index.
 */
package com.prisarel.chat;

import org.json.JSONObject;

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

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

public class ChatHoverInjector {

    private static long valueSeed;

    private static long keySeed;

    private static int keyIndex = Integer.reverse(0);

    private static int componentCount;

    /**
     * Cache of decrypted text, indexed in step with encryptedStrings; a null entry means that
     * index has not been decrypted yet.
     */
    private static String[] decryptedStrings;

    private static long cipherSeed;

    /**
     * Base64 ciphertexts written by loadEncryptedStrings, so this array must exist before that
     * method runs.
     */
    private static String[] encryptedStrings;

    private static long keyMask;

    private static int componentIndex;

    private static int valueIndex;

    private static int decryptedCount;

    private static int encryptedCount;

    /**
     * Builds a MutableCallSite whose target is a static method of this class, found by a name and
     * descriptor built at run time, then adapted with asType to the requested type. Any lookup or
     * adaptation failure becomes a RuntimeException whose message includes the requested name and
     * type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(
                    lookup.findStatic(ChatHoverInjector.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(
                            StringDecoder14.decode("", (byte) 'e', 70), ChatHoverInjector.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(
                    StringDecoderK.decode("", (byte) 'e', 68) + name + ConfigStringDecoder.decode("", (byte) 'e', 67) + type.toString(), e);
        }
    }

    // Decrypts the encrypted string at the given index once (DES, key derived from the seed) and caches it
    private static java.lang.String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Folds the seed with two constants into the 64-bit DES key material, so the same seed
        // always yields the same key.
        long key = seed ^ 75L ^ 0x8499df82565a0f9eL;
        // Decrypts only on the first request for an index; later calls return the cached string.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(
                        StringDecoderG.decode("", (byte) 'j', 66));
            }

            byte[] keyBytes = new byte[8];
            // Splits the 64-bit key into eight bytes, most significant first.
            keyBytes[0] = (byte) (int) (key >>> 56L);

            for (int byteIndex = 1; byteIndex < 8; ++byteIndex)
                keyBytes[byteIndex] = (byte) (int) (key << byteIndex * 8 >>> 56L);

            // DESKeySpec reads the first eight bytes of the array, which is exactly the key built
            // above.
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            // Mode 2 is Cipher.DECRYPT_MODE, and the eight-byte IV matches the DES block size.
            cipher.init(2, secretKey, new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it, and reads the plaintext as UTF-8.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    private static void loadEncryptedStrings() {
        try {
            cipherSeed = -5257909851280761295L;
            // Same byte-splitting derivation as in a, but the seed is XORed with only one constant
            // here.
            long key = cipherSeed ^ 0x8499df82565a0f9eL;
            byte[] keyBytes = new byte[8];
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyBytes[0] = (byte) (int) (key >>> 56L);

            for (int byteIndex = 1; byteIndex < 8; ++byteIndex)
                keyBytes[byteIndex] = (byte) (int) (key << byteIndex * 8 >>> 56L);

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            cipher.init(2, secretKey, new IvParameterSpec(new byte[8]));
            boolean singlePass = true;

            // singlePass is true, so the loop runs once with step 0 and the first case stores
            // entries 0 and 1.
            for (int step = 0; step < (singlePass ? 1 : 0); ++step) {
                switch (step) {
                    case 0:

                        encryptedStrings[0] = StringDecoderK.decode("", (byte) '>', 68);
                        encryptedStrings[1] = StringDecoder22.decode("", (byte) '>', 67);
                        break;
                    case 1:

                        encryptedStrings[0] = StringDecoder05.decode("", (byte) '>', 70);
                        encryptedStrings[1] = StringDecoder02.decode("", (byte) '>', 65);
                        break;
                    case 2:

                        encryptedStrings[0] = MuteStringDecoder.decode("", (byte) '>', 70);
                    case 3:
                    default:
                        break;
                    case 4:

                        encryptedStrings[0] = ErrorMessageDecoder.decode("", (byte) '>', 66);
                }
            }

        } catch (Throwable thrown) {
            // Propagates any failure unchanged, checked exceptions included, so class
            // initialization fails with the original throwable.
            throw rethrow(thrown);
        }
    }

    static {
        keySeed = Long.reverse(-8324826186859147027L);
        keyMask = Long.reverse(-3314649325744685056L);
        componentCount = 2097152 >>> 213 | 2097152 << -213;
        componentIndex = Integer.reverse(0);
        valueIndex = Integer.reverse(Integer.MIN_VALUE);
        valueSeed = Long.reverse(6807268561105719533L);
        decryptedCount = Integer.reverse(1073741824);
        encryptedCount = Integer.reverse(1073741824);
        // Both arrays are allocated before loadEncryptedStrings runs, because that method writes
        // into encryptedStrings and a null array would make initialization fail.
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        loadEncryptedStrings();
    }


    public static void applyHoverEvent(JSONObject item, ChatMessage message) {
        // The key is resolved through the first call site; keySeed and keyMask are XORed on every
        // call to form its seed.
        if (item.has(keyStringSite(keyIndex, keySeed ^ keyMask))) {
            HoverEvent.Action action = HoverEvent.Action.SHOW_ITEM;
            // The array length comes from componentCount and the text goes at componentIndex, so
            // componentIndex must fall inside that length.
            BaseComponent[] components = new BaseComponent[componentCount];
            components[componentIndex] = new TextComponent(item.getString(valueStringSite(valueIndex, valueSeed)));
            // Runs only when the item has the key; otherwise the message's hover event is left as
            // it was.
            message.editHoverEvent(action, components);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Lazily linked call site resolving the key string
    private static String keyStringSite(int index, long seed) {
        // Cell 0 holds this site's link result, so linking happens at most once per successful
        // store.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Calls the bootstrap with a lookup, an empty name and the (int, long) to String
                // type; Linkage.site rejects any result that is not a CallSite of exactly that
                // type.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                // A linkage failure is cached too, so every later call rethrows the same error
                // instead of trying to link again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's symbolic type to be exactly (int, long) String, which
            // the String cast and the type check in site guarantee.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap handle, which both call sites share.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ChatHoverInjector.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup exceptions are turned into the matching LinkageError before
                // caching.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches the parameter list of the bootstrap method above, with an Object return type.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        // The shape every linked string target must have: an int index and a long seed, returning
        // a String.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    // Lazily linked call site resolving the value string
    private static String valueStringSite(int index, long seed) {
        // Cell 2 belongs to the value string and is linked separately from the key string in cell
        // 0.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    // Holds either a linked value or the error that occurred while linking it
    private static final class Linkage {
        /**
         * Cell 0 holds the key call site, cell 1 the bootstrap handle and cell 2 the value call
         * site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only the first store for a cell succeeds; re-reading the cell makes racing threads
            // all use that same winning Linkage.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is thrown again on every access rather than returning null.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // A bootstrap that returns something other than a CallSite is reported as a
                // ClassCastException, which is then wrapped below.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType, and the target's type must equal it
                // exactly for invokeExact to succeed later.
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
                // Requires at least two bootstrap parameters with a Lookup first, then converts
                // the bootstrap result to the class given in arguments[2] through an identity
                // handle.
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
            // A LinkageError cause is returned as is; otherwise the exception type picks the
            // matching error, with IncompatibleClassChangeError as the fallback.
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
            // The new error's cause is the original cause when there is one, otherwise the
            // reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
