/*
 * Reads hover data from a JSON object into a HoverTarget, looking up each JSON key name from a
 * table of encrypted, Base64-encoded strings. The static initializer fills the slot and seed
 * fields and the encoded table. readHover calls six name accessors, and each one links a call site
 * once through the bootstrap method. The site's target, method a, decrypts the requested slot with
 * a key taken from the seed and caches the plain text in decoded. Linkage keeps each linked site,
 * or the LinkageError its linking raised, in a shared atomic array, so later calls reuse it or
 * rethrow the same error.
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
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.event.HoverEventSource;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;

public class ChatStringTable {
    // Table slots and seeds of the encrypted names read by each lookup
    private static long componentCheckSeed;
    private static long keySeed;
    private static int countCheckSlot;
    private static int componentValueSlot;
    private static int decodedSize;
    private static long itemValueSeed;
    private static long countValueMask;
    private static int itemCheckSlot;
    /**
     * Reversing the bits of 0 gives 0, so the component check name reads slot 0 of the table.
     */
    private static int componentCheckSlot = Integer.reverse(0);
    private static String[] encoded;
    private static long componentValueMask;
    private static int countValueSlot;
    private static int encodedSize;
    private static int itemValueSlot;
    private static long countValueSeed;
    private static int itemValueMask;
    private static long countCheckSeed;
    private static String[] decoded;
    /**
     * Rotating an all-ones int by any distance leaves it all ones, so this mask is -1 and masking
     * the slot with it leaves the slot unchanged.
     */
    private static int componentCheckMask = -1 >>> 149 | -1 << -149;
    private static long componentValueSeed;
    private static long itemCheckSeed;

    static {
        // Each seed is later XORed into a cipher key by method a, so a seed and any mask XORed
        // with it must stay paired with the slot they were chosen for.
        componentCheckSeed = Long.reverse(5046394098881688742L);
        componentValueSlot = (64 >>> 6 | 64 << ~6 + 1) & ~0;
        componentValueSeed = Long.reverse(-3456401997593807706L);
        componentValueMask = Long.reverse(-7638104968020361216L);
        itemCheckSlot = 67108864 >>> 89 | 67108864 << ~89 + 1;
        itemCheckSeed = Long.reverse(5046394098881688742L);
        countCheckSlot = Integer.reverse(-1073741824);
        countCheckSeed = Long.reverse(5046394098881688742L);
        itemValueSlot = Integer.reverse(536870912);
        itemValueMask = -1 >>> 48 | -1 << ~48 + 1;
        itemValueSeed = Long.reverse(5046394098881688742L);
        countValueSlot = Integer.reverse(-1610612736);
        countValueSeed = Long.reverse(-3456401997593807706L);
        countValueMask = Long.reverse(-7638104968020361216L);
        decodedSize = Integer.reverse(1610612736);
        encodedSize = Integer.reverse(1610612736);
        // decoded runs parallel to encoded: slot i of decoded caches the plain text of slot i of
        // encoded, so both arrays must be at least as long as the highest slot used.
        decoded = new String[decodedSize];
        encoded = new String[encodedSize];
        // This must follow the array allocation above, because loadEncoded writes into encoded by
        // index.
        loadEncoded();
    }

    // Fills the table of encrypted names
    private static void loadEncoded() {
        try {
            keySeed = 7290798056740884491L;
            // The key is the stored seed XORed with a fixed constant; method a builds its keys the
            // same way, with an extra XOR of 0x69.
            long key = keySeed ^ 0x4030a419c8d12cf5L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            // The 8 key bytes are the long split big-endian: byte 0 is the top 8 bits, and byte i
            // is taken by shifting left i*8 bits and then keeping the top 8, so
            // 0x0102030405060708L gives bytes 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (key << index * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and DESKeySpec takes its key from the first 8 bytes
            // of the array.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                // Each round writes table entries by index, and the round number picks which
                // helper decodes each entry.
                switch (round) {
                    case 0:
                        encoded[0] = StringVault.deobfuscate("",
                                (byte) 3, 70);
                        encoded[1] = TextCodec.decode("",
                                (byte) 3, 68);
                        encoded[2] = ScrambledText.unscramble("",
                                (byte) 3, 66);
                        encoded[3] = MaskedString.decrypt("",
                                (byte) 3, 69);
                        encoded[4] = EncodedTextHelper3.decode("",
                                (byte) 3, 68);
                        encoded[5] = HiddenText.decode("",
                                (byte) 3, 68);
                        break;
                    case 1:
                        encoded[0] = CipherLiterals.reveal("",
                                (byte) 3, 67);
                        encoded[1] = ObscuredText.decrypt("",
                                (byte) 3, 69);
                        encoded[2] = PackedStrings.decode("",
                                (byte) 3, 68);
                        encoded[3] = StringShuffle.deobfuscate("",
                                (byte) 3, 70);
                        encoded[4] = LiteralStore.unmask("",
                                (byte) 3, 65);
                        encoded[5] = TextMask.deobfuscate("",
                                (byte) 3, 70);
                        break;
                    case 2:
                        encoded[0] = TextMask.decrypt("",
                                (byte) 3, 69);
                        break;
                    case 4:
                        encoded[0] = LiteralStore.decrypt("",
                                (byte) 3, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions from the cipher setup are rethrown unchanged, so a failure here
            // makes class initialization itself fail.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * If the component key is present, its string is parsed as a Gson component and that
     * component's hover event is passed on, and the item branch is skipped. Otherwise both the
     * item and count keys must be present to build a show-item hover. With neither, the target is
     * left untouched.
     */
    public static void readHover(JSONObject object, HoverTarget target) {
        if (object.has(componentCheckName(componentCheckSlot & componentCheckMask, componentCheckSeed))) {
            target.applyHoverSource((HoverEventSource<?>) GsonComponentSerializer.gson()
                    .deserialize(object.getString(componentValueName(componentValueSlot,
                            componentValueSeed ^ componentValueMask))).hoverEvent());
        } else if (object.has(itemCheckName(itemCheckSlot, itemCheckSeed))
                && object.has(countCheckName(countCheckSlot, countCheckSeed))) {
            // The item id string is parsed as a Key, so a malformed id throws before the target
            // sees anything, and the count is read as an int.
            HoverEvent.ShowItem item = HoverEvent.ShowItem.showItem(
                    Key.key(object.getString(itemValueName(itemValueSlot & itemValueMask, itemValueSeed))),
                    object.getInt(countValueName(countValueSlot, countValueSeed ^ countValueMask)));
            target.applyHoverAction(HoverEvent.Action.SHOW_ITEM, item);
        }
    }

    // Decrypts and caches one table entry; found by name from the bootstrap method
    private static String a(int slot, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Decrypts a slot only on its first request and returns the cached string after that. The
        // seed chooses the key, so each accessor's seed has to match the one its slot was
        // encrypted with.
        long key = seed ^ 0x69L ^ 0x4030a419c8d12cf5L;
        if (decoded[slot] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                // Creating the cipher and key factory can throw checked exceptions; these are
                // turned into a RuntimeException so they do not widen the method's throws clause.
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringVault.decode("",
                        (byte) 83, 68));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (key << index * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64 text: it is decoded to bytes, decrypted, and read back as
            // UTF-8.
            decoded[slot] = new String(cipher.doFinal(Base64.getDecoder().decode(encoded[slot])), StandardCharsets.UTF_8);
        }
        return decoded[slot];
    }

    /**
     * Looks up a static method of this class by name and descriptor and adapts it with asType to
     * the type the call site asked for. It wraps the result in a MutableCallSite, so every
     * accessor that links through here ends up at the same method.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatStringTable.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(WrappedText.deobfuscate("",
                    (byte) 69, 70), ChatStringTable.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Lookup failures are rethrown with the site name and type in the message, keeping the
            // original exception as the cause.
            throw new RuntimeException(SealedText.reveal("",
                    (byte) 69, 67) + name + HiddenText.unmask("", (byte) 69, 65) + type.toString(),
                    e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Uses cell 0 of Linkage.cells. The first call links a site through bootstrapHandle; later
     * calls reuse the stored site, or rethrow the stored LinkageError if linking failed.
     */
    private static String componentCheckName(int slot, long seed) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the call to match the site's type exactly, with (int, long) in
            // and String out, which is why siteType declares those parameters and the result is
            // cast to String.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Caches the bootstrap method handle in cell 1, which is shared by every accessor. A
     * reflective failure is converted to the matching LinkageError and kept there, so later
     * callers get the same error.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(ChatStringTable.class, "", bootstrapType()), null);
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

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses cell 2 and links it the same way as the component check accessor.
     */
    private static String componentValueName(int slot, long seed) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 3 and links it the same way as the component check accessor.
     */
    private static String itemCheckName(int slot, long seed) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 4 and links it the same way as the component check accessor.
     */
    private static String countCheckName(int slot, long seed) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 5 and links it the same way as the component check accessor.
     */
    private static String itemValueName(int slot, long seed) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 6 and links it the same way as the component check accessor.
     */
    private static String countValueName(int slot, long seed) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Holds each linked call site or the error its linking raised
    private static final class Linkage {
        /**
         * Seven cells: 0 and 2 through 6 hold one call site per name accessor, and 1 holds the
         * bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet only stores into an empty cell, and the cell is then read back. If two
            // threads link at once, both end up using whichever Linkage was stored first.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // A cached linking failure is rethrown on every later use instead of linking
                // again.
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and insists on a CallSite whose target
         * type equals the requested type in arguments[2]. Errors pass through unchanged, and any
         * other throwable is wrapped in a BootstrapMethodError.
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
         * Requires a bootstrap taking at least two parameters with a Lookup first. Its result is
         * passed through an identity handle of the class in arguments[2], which casts the value to
         * that class.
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
         * Maps a reflective exception to the matching LinkageError; for example, a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError caused by that
         * exception. A cause that is already a LinkageError is returned as it is, and any other
         * exception type becomes an IncompatibleClassChangeError.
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

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
