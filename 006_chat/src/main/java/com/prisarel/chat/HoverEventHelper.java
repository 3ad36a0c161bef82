/*
 * Copies hover data from a JSON object onto a ChatMessage, either as a serialized Adventure
 * component whose hover event is reused or as an item key plus amount that become a show-item
 * hover. The JSON field names are not literals: each comes from a static accessor that lazily
 * links a MutableCallSite through a bootstrap method and invokes its target with an int index and
 * a long mask. Method a decrypts Base64 text with a DES key derived from a mask and caches the
 * result per index. CallSiteLinkage keeps each linked site or handle, or the linkage error it
 * raised, in shared atomic cells so each is built at most once.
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
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.event.HoverEventSource;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;

/**
 * Has only static members, so all state is class-level and is prepared by the static initializer
 * before applyHoverEvent can run.
 */
public class HoverEventHelper {
    /**
     * Integer.reverse(0) is 0, so the first key lookup in applyHoverEvent gets index 0.
     */
    private static int zeroIntKey = Integer.reverse(0);
    /**
     * XORed with hoverSiteSeedD to form the mask for the first key lookup.
     */
    private static long cipherKeyLong = Long.reverse(-3991655716678271445L);
    private static long decryptionSeed;
    /**
     * The seed fields below are paired into (index, mask) arguments in applyHoverEvent: the ints
     * supply indices and the longs, alone or XORed in pairs, supply masks.
     */
    private static long hoverSiteSeedD;
    private static int hoverSiteSeedE;
    private static long hoverSiteSeedF;
    private static int hoverSiteSeedG;
    private static long hoverSiteSeedH;
    private static long hoverSiteSeedI;
    private static int hoverSiteSeedJ;
    private static long hoverSiteSeedK;
    private static long hoverSiteSeedL;
    private static int hoverSiteSeedM;
    private static long hoverSiteSeedN;
    private static int hoverSiteSeedO;
    private static int hoverSiteMaskP;
    private static long hoverSiteSeedQ;
    /**
     * Length of the decryptedStrings cache.
     */
    private static int encryptedStringTotal;
    private static int encryptedStringCount;
    /**
     * Per-index cache filled by a; a null slot means that index has not been decrypted yet.
     */
    private static String[] decryptedStrings;
    /**
     * Base64 ciphertext per index, read by a when its cache slot is empty.
     */
    private static String[] encryptedStrings;

    static {
        // Order matters: the arrays must be allocated before loadEncryptedStrings writes into
        // encryptedStrings, or it would throw NullPointerException.
        hoverSiteSeedQ = Long.reverse(-5000462033209262549L);
        hoverSiteMaskP = Integer.reverse(-1);
        hoverSiteSeedO = Integer.reverse(-1610612736);
        hoverSiteSeedN = Long.reverse(-5000462033209262549L);
        // x >>> n | x << ~n + 1 rotates right by n, since ~n + 1 is -n and int shifts use n mod
        // 32: 1 << 23 rotated right by 21 gives 4.
        hoverSiteSeedM = 8388608 >>> 53 | 8388608 << ~53 + 1;
        hoverSiteSeedL = Long.reverse(8214565720323784704L);
        hoverSiteSeedK = Long.reverse(-3991655716678271445L);
        hoverSiteSeedJ = Integer.reverse(-1073741824);
        hoverSiteSeedI = Long.reverse(8214565720323784704L);
        hoverSiteSeedH = Long.reverse(-3991655716678271445L);
        // Same rotation: 1 << 22 rotated right by 21 (181 mod 32) gives 2, and & ~0 leaves it
        // unchanged.
        hoverSiteSeedG = (4194304 >>> 181 | 4194304 << ~181 + 1) & ~0;
        hoverSiteSeedF = Long.reverse(-5000462033209262549L);
        hoverSiteSeedE = Integer.reverse(Integer.MIN_VALUE);
        hoverSiteSeedD = Long.reverse(8214565720323784704L);
        // Rotation again: 3 << 24 rotated right by 23 gives 6.
        encryptedStringTotal = 50331648 >>> 183 | 50331648 << -183;
        // Bits 30 and 29 reversed land on bits 1 and 2, giving 6, so both arrays have six slots,
        // indices 0 to 5.
        encryptedStringCount = Integer.reverse(1610612736);
        decryptedStrings = new String[encryptedStringTotal];
        encryptedStrings = new String[encryptedStringCount];
        loadEncryptedStrings();
    }

    /**
     * Fills encryptedStrings during class initialization; a reads those slots later.
     */
    private static void loadEncryptedStrings() {
        try {
            // decryptionSeed is assigned here, not in its declaration, and is immediately XORed
            // into the key below.
            decryptionSeed = -3134543014453356269L;
            long key = decryptionSeed ^ 0xe568155c0b492be1L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] decodedKey = new byte[8];
            // Unpacks the long into eight bytes, most significant first, as the DES key material.
            decodedKey[0] = (byte) (int) (key >>> 56);

            for (int i = 1; i < 8; i++) {
                // Shifting left by i * 8 drops the i higher bytes, and >>> 56 keeps the next one:
                // for i = 1 this isolates the second-highest byte.
                decodedKey[i] = (byte) (int) (key << i * 8 >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(decodedKey)), new IvParameterSpec(new byte[8]));
            int max = 1;

            // With max set to 1 the loop runs once, with index 0, filling slots 0 through 5.
            for (int index = 0; index < max; index++) {
                switch (index) {
                    case 0:
                        encryptedStrings[0] = StringCipherE.decode("", (byte) 122, 66);
                        encryptedStrings[1] = SuffixDecoder.decode("", (byte) 122, 67);
                        encryptedStrings[2] = StringCipherC.decode("", (byte) 122, 65);
                        encryptedStrings[3] = BootstrapErrorText.decode("", (byte) 122, 70);
                        encryptedStrings[4] = StringDecoderHelper6.decode("", (byte) 122, 67);
                        encryptedStrings[5] = StringCipherC.decrypt("", (byte) 122, 67);
                        break;
                    case 1:
                        encryptedStrings[0] = StringCipherI.decode("", (byte) 122, 66);
                        encryptedStrings[1] = BootstrapErrorText.decode("", (byte) 122, 70);
                        encryptedStrings[2] = MethodDescriptorDecoder.decode("", (byte) 122, 70);
                        encryptedStrings[3] = PackedStringDecoder.decode("", (byte) 122, 67);
                        encryptedStrings[4] = StringDecoderC.decode("", (byte) 122, 66);
                        encryptedStrings[5] = StringDecoderG.decode("", (byte) 122, 69);
                        break;
                    case 2:
                        encryptedStrings[0] = PackedStringDecoder.decrypt("", (byte) 122, 68);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecryptorZ.decode("", (byte) 122, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow lets checked crypto exceptions leave without wrapping here; thrown from the
            // static initializer, a non-Error still surfaces as ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    // Bootstrap method: links a mutable call site to a static method of this class.
    private static Object c(MethodHandles.Lookup caller, String name, MethodType type) {
        // Looks up a static method of this class whose name comes from the byte array and whose
        // descriptor is decoded text resolved with this class's loader, then adapts it with asType
        // to the type the call site asked for.
        try {
            return new MutableCallSite(caller.findStatic(
                    HoverEventHelper.class, new String(new byte[]{
                            97
                    }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(
                            StringCipherN.decode("", (byte) 55, 70), HoverEventHelper.class.getClassLoader()
                    )
            ).asType(type));
        } catch (Exception e) {
            // The failure message carries the requested name and MethodType, and the original
            // exception is kept as the cause.
            throw new RuntimeException(ChunkStringDecoder.decode("", (byte) 55, 65) + name
                    + StringCipherN.decrypt("", (byte) 55, 69) + type.toString(), e);
        }
    }

    /**
     * Returns the decrypted text for keyIndex, decrypting at most once per slot as long as the
     * cached value stays in place.
     */
    private static String a(int keyIndex, long secretMask) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The mask is XORed with two constants, so each distinct mask yields a distinct DES key.
        long key = secretMask ^ 0x4eL ^ 0xe568155c0b492be1L;
        // A cached slot skips all cipher work; only the first call per index pays for decryption.
        if (decryptedStrings[keyIndex] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Only a fixed decoded message is thrown; the original lookup exception is not
                // attached.
                throw new RuntimeException(StringCipherE.decrypt("", (byte) 41, 69));
            }
            byte[] decodedKey = new byte[8];
            decodedKey[0] = (byte) (int) (key >>> 56);

            for (int i = 1; i < 8; i++) {
                decodedKey[i] = (byte) (int) (key << i * 8 >>> 56);
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(decodedKey)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored ciphertext, decrypts it and reads the bytes as UTF-8; a
            // wrong key usually shows up as BadPaddingException.
            decryptedStrings[keyIndex] = new String(
                    cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[keyIndex])), StandardCharsets.UTF_8
            );
        }

        return decryptedStrings[keyIndex];
    }

    /**
     * The component branch wins when both shapes are present; when neither key is found the sink
     * is left untouched.
     */
    public static void applyHoverEvent(JSONObject data, ChatMessage sink) {
        if (data.has(componentCheckKey(zeroIntKey, cipherKeyLong ^ hoverSiteSeedD))) {
            // getString throws JSONException if the value is not a string, and deserialize parses
            // it as Adventure's Gson JSON form.
            Component component = GsonComponentSerializer.gson().deserialize(data.getString(componentKey(hoverSiteSeedE, hoverSiteSeedF)));
            sink.setHoverSource((HoverEventSource<?>) component.hoverEvent());
        } else if (data.has(itemCheckKey(hoverSiteSeedG, hoverSiteSeedH ^ hoverSiteSeedI)) && data.has(amountCheckKey(hoverSiteSeedJ, hoverSiteSeedK ^ hoverSiteSeedL))) {
            // hoverSiteMaskP is Integer.reverse(-1), which is -1, so the AND leaves hoverSiteSeedO
            // (5) unchanged; Key.key rejects malformed key text, and getInt throws JSONException
            // on a non-numeric value.
            HoverEvent.ShowItem item = HoverEvent.ShowItem.showItem(Key.key(data.getString(itemKey(hoverSiteSeedM, hoverSiteSeedN))), data.getInt(amountKey(hoverSiteSeedO & hoverSiteMaskP, hoverSiteSeedQ)));
            sink.setHoverEvent(HoverEvent.Action.SHOW_ITEM, item);
        }
    }

    /**
     * Throws any Throwable without declaring it, because the cast to T is erased; the
     * RuntimeException return type only lets callers write throw rethrow(...), and the method
     * never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 caches this accessor's call site; the first caller builds it and later calls reuse
     * it.
     */
    private static String componentCheckKey(int index, long mask) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap handle comes from cell 1 and is asked for a site of decryptType,
                // (int, long) to String.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                // A linkage failure is cached, so later calls rethrow the same error rather than
                // retrying.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact demands the exact (int, long) to String shape, so the String cast and
            // primitive argument types must match decryptType or a WrongMethodTypeException
            // results.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            // Rethrows whatever the target threw, unchanged and unwrapped.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Resolves the bootstrap method once and shares it through cell 1 with all six accessors.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(HoverEventHelper.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are turned into the matching LinkageError before
                // being cached.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        // Throws the cached error instead when resolution failed.
        return (MethodHandle) linked.get();
    }

    /**
     * Signature of an invokedynamic bootstrap method: (Lookup, String, MethodType) returning
     * Object.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[]{
                MethodHandles.Lookup.class, String.class, MethodType.class
        });
    }

    /**
     * Shape every linked target must have: (int, long) returning String.
     */
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class[]{
                int.class, long.class
        });
    }

    /**
     * Same linking pattern as componentCheckKey, cached in cell 2.
     */
    private static String componentKey(int index, long mask) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same linking pattern, cached in cell 3.
     */
    private static String itemCheckKey(int index, long mask) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same linking pattern, cached in cell 4.
     */
    private static String amountCheckKey(int index, long mask) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same linking pattern, cached in cell 5.
     */
    private static String itemKey(int index, long mask) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same linking pattern, cached in cell 6.
     */
    private static String amountKey(int index, long mask) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    // Caches each lazily linked call site or method handle, or the linkage error it raised.
    private static final class CallSiteLinkage {
        /**
         * Seven cells: 1 holds the bootstrap handle and 0, 2 to 6 hold one call site per key
         * accessor.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only installs into an empty cell, so when threads race the first entry
         * wins and every caller gets that same entry back.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Replays a cached linkage error on every access instead of returning a value.
         */
        Object get() {
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }

        /**
         * Mirrors invokedynamic linking: args are (lookup, name, type), and the bootstrap result
         * must be a CallSite.
         */
        static Object site(MethodHandle handle, Object... args) {
            try {
                Object made = handle.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType, which the site's target type must equal
                // exactly.
                if (!((CallSite) made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                // Errors pass through as they are; any other Throwable is wrapped in
                // BootstrapMethodError.
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || !handle.type().parameterType(0).equals(MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Reuses a LinkageError cause when there is one; otherwise it maps the exception type to
         * the matching error, falling back to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException x) {
            LinkageError linkageError;
            if (x.getCause() instanceof LinkageError) {
                linkageError = (LinkageError) x.getCause();
            } else {
                linkageError = new IncompatibleClassChangeError(x.getMessage());
                if (x instanceof IllegalAccessException) {
                    linkageError = new IllegalAccessError(x.getMessage());
                }

                if (x instanceof NoSuchMethodException) {
                    linkageError = new NoSuchMethodError(x.getMessage());
                }

                if (x instanceof NoSuchFieldException) {
                    linkageError = new NoSuchFieldError(x.getMessage());
                }

                // The cause becomes the exception's own cause when it has one, else the exception
                // itself.
                linkageError.initCause(x.getCause() == null ? x : x.getCause());
            }

            return linkageError;
        }

        /**
         * Same unchecked rethrow as rethrow, used by the accessors to pass target exceptions
         * through unchanged.
         */
        static <X extends Throwable> RuntimeException pass(Throwable error) throws X {
            throw (X) error;
        }
    }
}
