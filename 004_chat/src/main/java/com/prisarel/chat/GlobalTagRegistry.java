/*
 * Keeps a concurrent, case-insensitive map of GlobalTag handlers and serves it to the chat
 * translator as a WordSource. setGlobalTag adds or removes entries and registers or unregisters
 * each name with the translator, translate resolves a tag for a player, and getGlobalTag looks one
 * up. The registry's error messages and its name are read from a static table of Base64
 * ciphertexts that is filled during class initialization. Method a turns a slot into text on first
 * use and caches the result. Each text helper reaches a through its own lazily linked call site,
 * made by bootstrap and stored in a Linkage cell, so only the first call pays for the lookup.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.translator.GlobalTag;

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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.RequiredArgsConstructor;

import org.bukkit.entity.Player;

/**
 * Lombok generates a constructor that takes only chat, because tags is the other final field and
 * already has an initializer; the static fields are set by the static block, not by the
 * constructor.
 */
@RequiredArgsConstructor
public class GlobalTagRegistry implements WordSource {

    /**
     * The index and key fields below are set in the static block. Each index picks a slot in
     * encryptedStrings, and each key, sometimes XORed with its matching mask, is what a needs to
     * turn that slot into text.
     */
    private static long nameKeyMask;
    private static int errorTagIndexMask;
    private static long errorOwnerKey;
    private static long nameKey;
    private static final String preloadedString;
    private static long preloadKeyMask;
    private static int cacheSize;
    private static int encryptedCount;
    private static int unsupportedIndex;
    private static int nullSetIndex;
    /**
     * Holds the Base64 ciphertexts, one per slot, written by initStrings and sized by
     * encryptedCount, which works out to 9.
     */
    private static String[] encryptedStrings;
    /**
     * Owns the translator that setGlobalTag registers and unregisters names with.
     */
    private final nChat chat;
    private static long errorPrefixKeyMask;
    /**
     * Rotating zero by any distance still gives 0, so the null-lookup message uses slot 0.
     */
    private static int nullLookupIndex = 0 >>> 167 | 0 << -167;
    private static int nameIndex;
    private static long errorTagKey;
    private static long nullLookupKey = Long.reverse(5071162274733653990L);
    private static int preloadIndex;
    private static long errorOwnerKeyMask;
    private static long keySeed;
    private static long errorClassKey;
    private static int logArgCount;
    private static int nullSetIndexMask;
    private static int errorPrefixIndex;
    private static long nullLookupKeyMask = Long.reverse(-8502796096475496448L);
    private static int errorTagIndex;
    /**
     * Plain-text cache that runs parallel to encryptedStrings; a null entry means the slot has not
     * been decoded yet, which a checks before doing any work.
     */
    private static String[] decryptedStrings;
    private static int errorOwnerIndex;
    /**
     * Keys are lower-cased before every put, get, containsKey and remove, so lookups ignore case;
     * the concurrent map lets translate run while tags are being set.
     */
    private final Map<String, GlobalTag> tags = new ConcurrentHashMap<>();
    private static int errorClassIndex;
    private static long nullSetKey;
    private static long errorPrefixKey;
    private static long preloadKey;
    private static long unsupportedKey;

    static {
        // Each rotate expression is a plain rotation. For example, 134217728 is 2^27: >>> 59
        // shifts by 59 mod 32 = 27 and gives 1, while << -59 shifts by 5 and overflows to 0, so
        // nullSetIndex is 1. The mask rotated from -1 stays -1, so ANDing with it leaves the index
        // unchanged.
        nullSetIndex = 134217728 >>> 59 | 134217728 << -59;
        nullSetIndexMask = -1 >>> 32 | -1 << -32;
        nullSetKey = Long.reverse(-3719864197893554202L);
        // Integer.reverse mirrors the bits: 1073741824 is 2^30, which reverses to 2^1, so
        // errorPrefixIndex is 2. The same way, errorOwnerIndex becomes 5 and cacheSize becomes 9.
        errorPrefixIndex = Integer.reverse(1073741824);
        errorPrefixKey = Long.reverse(5071162274733653990L);
        errorPrefixKeyMask = Long.reverse(-8502796096475496448L);
        // 48 >>> 228 shifts by 4 and gives 3, while ~228 + 1 is -228, a shift of 28 that pushes 48
        // out entirely, so errorTagIndex is 3; errorClassIndex works out to 4 the same way.
        errorTagIndex = (48 >>> 228 | 48 << ~228 + 1) & ~0;
        errorTagIndexMask = -1 >>> 176 | -1 << -176;
        errorTagKey = Long.reverse(-3719864197893554202L);
        errorClassIndex = (2 >>> 63 | 2 << -63) & ~0;
        errorClassKey = Long.reverse(-3719864197893554202L);
        errorOwnerIndex = Integer.reverse(-1610612736);
        errorOwnerKey = Long.reverse(5071162274733653990L);
        errorOwnerKeyMask = Long.reverse(-8502796096475496448L);
        logArgCount = (0 >>> 16 | 0 << -16) & ~0;
        // By the same rotation, unsupportedIndex is 6 and nameIndex is 7, so the nine text slots 0
        // to 8 each get a distinct index.
        unsupportedIndex = 1610612736 >>> 188 | 1610612736 << ~188 + 1;
        unsupportedKey = Long.reverse(-3719864197893554202L);
        nameIndex = (7 >>> 0 | 7 << ~0 + 1) & ~0;
        nameKey = Long.reverse(5071162274733653990L);
        nameKeyMask = Long.reverse(-8502796096475496448L);
        cacheSize = Integer.reverse(-1879048192);
        encryptedCount = 9 >>> 96 | 9 << ~96 + 1;
        // 8388608 is 2^23; shifting it right by 20 gives 8, so the preloaded text comes from the
        // last slot.
        preloadIndex = (8388608 >>> 20 | 8388608 << -20) & ~0;
        preloadKey = Long.reverse(5071162274733653990L);
        preloadKeyMask = Long.reverse(-8502796096475496448L);
        // Both arrays must exist before initStrings writes the ciphertexts and before
        // preloadedText reads one, so this order matters; a failure anywhere here aborts class
        // initialization.
        decryptedStrings = new String[cacheSize];
        encryptedStrings = new String[encryptedCount];
        initStrings();
        // Decoding slot 8 here runs the whole link-and-decode path once during class
        // initialization and keeps the result in a final field.
        preloadedString = preloadedText(preloadIndex, preloadKey ^ preloadKeyMask);
    }

    @Override
    public String translate(Player player, String tag) {
        // Lower-casing the incoming tag matches the lower-cased keys that setGlobalTag stores; a
        // null tag throws NullPointerException here.
        GlobalTag globalTag = tags.get(tag.toLowerCase());
        if (globalTag == null) {
            return null;
        }
        try {
            String replaced = globalTag.replaceTag(player, tag);
            // An empty or null replacement is reported as null, the same answer as an unknown tag,
            // so callers need only one check.
            return replaced != null && !replaced.isEmpty() ? replaced : null;
        } catch (Throwable t) {
            StringDecoderM.error(errorPrefixText(errorPrefixIndex, errorPrefixKey ^ errorPrefixKeyMask) + tag
                    + errorTagText(errorTagIndex & errorTagIndexMask, errorTagKey)
                    + globalTag.getClass().getCanonicalName() + errorClassText(errorClassIndex, errorClassKey)
                    + globalTag.getOwner() + errorOwnerText(errorOwnerIndex, errorOwnerKey ^ errorOwnerKeyMask), t,
                    new Object[logArgCount]);
            return null;
        }
    }

    @Override
    public String[] getWords() {
        // Always throws: this source offers no fixed word list, and names are instead registered
        // one by one with the translator in setGlobalTag.
        throw new UnsupportedOperationException(unsupportedText(unsupportedIndex, unsupportedKey));
    }

    @Nullable
    public GlobalTag getGlobalTag(String name) {
        // Null is rejected here rather than left to fail in toLowerCase, so callers get an
        // IllegalArgumentException carrying the slot 0 message.
        if (name == null) {
            throw new IllegalArgumentException(nullLookupText(nullLookupIndex, nullLookupKey ^ nullLookupKeyMask));
        }
        // Returns null when no tag is registered under this name in any casing.
        return tags.get(name.toLowerCase());
    }

    // Links a call site to the string decrypting method.
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The found handle is adapted with asType to exactly the type the caller asked for, so
            // invokeExact on the site's target matches; the site is mutable, so its target can be
            // replaced later.
            return new MutableCallSite(lookup.findStatic(GlobalTagRegistry.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorFragments.decodeBlock("",
                    (byte) 53, 66), GlobalTagRegistry.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or type failure is rethrown with the requested name and type included in
            // the message.
            throw new RuntimeException(BootstrapErrorFragments.decodeFragment("",
                    (byte) 53, 70) + name
                    + BootstrapDetailFragments.decodePart("", (byte) 53, 69)
                    + type.toString(), e);
        }
    }

    @Override
    public String getName() {
        // The name is decoded from slot 7 on the first call and served from the cache after that.
        return nameText(nameIndex, nameKey ^ nameKeyMask);
    }

    // Decrypts the string at the given index once and caches it.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key is XORed with two fixed constants before use, so the stored key fields are never
        // used directly as the cipher key.
        long derivedKey = key ^ 0x51L ^ 0x4c28247fb83c80afL;
        // Each slot is decoded once; later calls only return the cached string.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // If either engine cannot be obtained, an unchecked exception is thrown without
                // the original cause.
                throw new RuntimeException(CipherErrorFragments.decodeChunk("",
                        (byte) 36, 67));
            }
            // Splits the 64-bit key into 8 bytes, most significant first: byte 0 is the top 8
            // bits, and for position 3 the shift left by 24 moves bits 39..32 to the top before
            // >>> 56 brings them down.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (derivedKey >>> 56);
            for (int position = 1; position < 8; position++) {
                keyBytes[position] = (byte) (int) (derivedKey << position * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the key bytes go through DESKeySpec, and the IV is
            // eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The slot's text is Base64-decoded, deciphered and read as UTF-8; bad padding or a
            // bad block size surfaces as a checked exception from this method.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    private static void initStrings() {
        try {
            // keySeed is set here and XORed with the same constant that a uses.
            keySeed = 7493492792581555810L;
            long key = keySeed ^ 0x4c28247fb83c80afL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int position = 1; position < 8; position++) {
                keyBytes[position] = (byte) (int) (key << position * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // passes is 1, so the loop runs once and takes case 0, which writes all nine slots.
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        encryptedStrings[0] = FirstSlotFragments.decode("",
                                (byte) 114, 65);
                        encryptedStrings[1] = SecondSlotFragments.decodeSegment("",
                                (byte) 114, 68);
                        encryptedStrings[2] = ThirdSlotFragments.decodeChunk("",
                                (byte) 114, 67);
                        encryptedStrings[3] = FourthSlotFragments.decode("",
                                (byte) 114, 65);
                        encryptedStrings[4] = FifthSlotFragments.decode("",
                                (byte) 114, 65);
                        encryptedStrings[5] = SixthSlotFragments.decodePart("",
                                (byte) 114, 69);
                        encryptedStrings[6] = SeventhSlotFragments.decodeSegment("",
                                (byte) 114, 68);
                        encryptedStrings[7] = DescriptorFragments.decodeFragment("",
                                (byte) 114, 70);
                        encryptedStrings[8] = NinthSlotFragments.decodeChunk("",
                                (byte) 114, 67);
                        break;
                    case 1:
                        encryptedStrings[0] = NinthSlotFragments.decodePart("",
                                (byte) 114, 69);
                        encryptedStrings[1] = FourthSlotFragments.decodePart("",
                                (byte) 114, 69);
                        encryptedStrings[2] = AlternateThirdFragments.decode("",
                                (byte) 114, 65);
                        encryptedStrings[3] = DescriptorFragments.decodeFragment("",
                                (byte) 114, 70);
                        encryptedStrings[4] = AlternateFifthFragments.decodeBlock("",
                                (byte) 114, 66);
                        encryptedStrings[5] = AlternateSixthFragments.decodeSegment("",
                                (byte) 114, 68);
                        encryptedStrings[6] = AlternateSeventhFragments.decodeChunk("",
                                (byte) 114, 67);
                        encryptedStrings[7] = FifthSlotFragments.decodeChunk("",
                                (byte) 114, 67);
                        encryptedStrings[8] = AlternateNinthFragments.decodeSegment("",
                                (byte) 114, 68);
                        break;
                    case 2:
                        encryptedStrings[0] = FirstSlotFragments.decodeSegment("",
                                (byte) 114, 68);
                        break;
                    case 4:
                        encryptedStrings[0] = SixthSlotFragments.decodeBlock("",
                                (byte) 114, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow lets any Throwable, checked or not, escape unchanged to the static
            // initializer.
            throw rethrow(thrown);
        }
    }

    /**
     * Returns whether the name was registered before the call, whatever this call then changed;
     * for example, setting "Foo" with overwrite false while "foo" exists returns true and keeps
     * the old tag.
     */
    public boolean setGlobalTag(@Nonnull String name, GlobalTag globalTag, boolean overwrite) {
        if (name == null) {
            // @Nonnull is not checked at run time, so null is rejected explicitly, with the
            // message from slot 1.
            throw new IllegalArgumentException(nullSetText(nullSetIndex & nullSetIndexMask, nullSetKey));
        }

        name = name.toLowerCase();
        boolean exists = tags.containsKey(name);

        // A null handler means removal: the word is unregistered from the translator and dropped
        // from the map, even if it was never present.
        if (globalTag == null) {
            chat.getTranslator().unregisterWord(name);
            tags.remove(name);
        } else if (!exists || overwrite) {
            tags.put(name, globalTag);
            chat.getTranslator().registerWord(name, this);
        }

        return exists;
    }

    /**
     * Erasure makes the cast to T a no-op, so the original throwable is thrown as it is while the
     * compiler sees only an unchecked return type; callers write throw rethrow(...) so the
     * compiler knows control ends there.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String preloadedText(int index, long key) {
        // Cell 0 holds this helper's call site; checking it first skips linking on later calls.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linking runs the bootstrap with a lookup, an empty name and the (int, long) to
                // String type. A LinkageError is stored in the cell, so every later call rethrows
                // the same error instead of retrying.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types to match decryptType exactly, which is why the
            // arguments are an int and a long and the result is cast to String.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // pass rethrows whatever the decode raised, checked exceptions included, without
            // changing it.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle to bootstrap itself, which all nine text helpers share.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(GlobalTagRegistry.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // A reflection failure is turned into the matching LinkageError before it is
                // stored, so get can throw it unchecked.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's signature: (Lookup, String, MethodType) returning Object.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        // The shape that a and every text helper share: an int index and a long key, returning a
        // String.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * The remaining helpers repeat preloadedText's pattern, each with its own cell from 2 to 9, so
     * each call site is linked once, independently of the others.
     */
    private static String errorPrefixText(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    private static String errorTagText(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    private static String errorClassText(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    private static String errorOwnerText(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String unsupportedText(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String nullLookupText(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String nameText(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String nullSetText(int index, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Holds each lazily linked call site, or the error that linking raised.
    private static final class Linkage {
        /**
         * Ten cells: 0 and 2 to 9 hold the text helpers' call sites, and 1 holds the bootstrap
         * handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;

        /**
         * A successful link stores a value and no error; a failed one stores a null value and the
         * error.
         */
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only the first writer wins; a thread that loses the race gets back the entry already
            // stored, so all callers share one linkage.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error is thrown on every access, so a failed link fails the same way each
            // time.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments[2] is the requested MethodType; linking fails unless the result is a
                // CallSite whose target has exactly that type.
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
                // Requires a bootstrap whose first parameter is a Lookup and that takes at least
                // two parameters. It then runs the bootstrap and converts the result through an
                // identity handle on the class given as arguments[2].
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
            // A LinkageError cause is returned directly. Otherwise the exception type picks the
            // error: IllegalAccessException becomes IllegalAccessError, NoSuchMethodException
            // becomes NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and
            // anything else becomes IncompatibleClassChangeError.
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
            // The new error's cause is the original cause if there was one, otherwise the
            // reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Uses the same erasure-based rethrow as the outer rethrow, so the text helpers can pass
         * on any throwable unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
