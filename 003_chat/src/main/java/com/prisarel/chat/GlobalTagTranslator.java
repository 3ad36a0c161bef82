/*
 * Keeps a case-insensitive registry of GlobalTag handlers and acts as a PlaceholderProvider that
 * sends each tag lookup to the handler registered under that tag. setGlobalTag adds, replaces or
 * removes a handler and mirrors the change into the player manager reached through the nChat
 * instance. replaceTags calls the handler and turns a null, empty or thrown result into null. The
 * name and every message text come from a static table: each *Site helper links a call site once,
 * through bootstrapHandle and the Linkage cache, and that call site decodes and memoizes one table
 * entry. The static initializer must size the arrays, fill the encrypted table and only then
 * resolve constantText.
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

import org.bukkit.entity.Player;

public class GlobalTagTranslator implements PlaceholderProvider {

    /**
     * Each *Index, *Key and *Mask group feeds one *Site helper. The index picks a table entry, and
     * key ^ mask forms the long argument that reaches a.
     */
    private static long setTagKey;
    private static long keySeed;
    private static long tagListMask;
    private static long errorClassMask;
    private static int tagListIndex;
    /**
     * Source table filled by initEncryptedStrings and read by a. Each slot holds Base64 text that
     * a decodes at most once.
     */
    private static String[] encrypted;
    private static long errorTagKey;
    private static int errorTagIndex;
    private static long constantKey;
    private static long errorPrefixKey;
    private static int setTagIndex;
    private static long errorOwnerKey;
    private static final String constantText;
    private static long nameKey;
    private static long setTagMask;
    private static long nameMask;
    /**
     * Keys are always lower-cased before they reach this map. ConcurrentHashMap rejects null keys
     * and values, so setGlobalTag rejects a null name and treats a null handler as a removal
     * rather than storing it.
     */
    private final Map<String, GlobalTag> globalTags = new ConcurrentHashMap<>();
    private static int errorClassIndex;
    private static long errorClassKey;
    private static long tagListKey;
    /**
     * Memo table parallel to encrypted: a slot stays null until a first decodes the entry with the
     * same index.
     */
    private static String[] decrypted;
    private static long getTagMask;
    private static long errorOwnerMask;
    private static long errorTagMask;
    /**
     * Integer.reverse mirrors the bit order. Reversing 0 gives 0, so getTag messages use slot 0.
     * In the same way, setTagIndex is 1, errorPrefixIndex 2, errorOwnerIndex 5, tagListIndex 6 and
     * decryptedCount 9.
     */
    private static int getTagIndex = Integer.reverse(0);
    private static int encryptedCount;
    private static int decryptedCount;
    private static long getTagKey = Long.reverse(8671611001085470294L);
    private final nChat chatApi;
    private static int nameIndex;
    private static int errorOwnerIndex;
    private static int constantIndex;
    private static int errorPrefixIndex;
    private static long errorPrefixMask;

    static {
        getTagMask = Long.reverse(6917529027641081856L);
        setTagIndex = Integer.reverse(Integer.MIN_VALUE);
        setTagKey = Long.reverse(8671611001085470294L);
        setTagMask = Long.reverse(6917529027641081856L);
        errorPrefixIndex = Integer.reverse(1073741824);
        errorPrefixKey = Long.reverse(8671611001085470294L);
        errorPrefixMask = Long.reverse(6917529027641081856L);
        // (x >>> n | x << -n) rotates right, and int shift distances are taken mod 32. Here 12 >>>
        // 2 gives 3 and 12 << 30 drops every set bit, so errorTagIndex is 3. The & ~0 changes
        // nothing.
        errorTagIndex = (12 >>> 162 | 12 << ~162 + 1) & ~0;
        errorTagKey = Long.reverse(8671611001085470294L);
        errorTagMask = Long.reverse(6917529027641081856L);
        // 8192 >>> (107 mod 32 = 11) gives 4 and the left part shifts out, so errorClassIndex is
        // 4.
        errorClassIndex = (8192 >>> 107 | 8192 << -107) & ~0;
        errorClassKey = Long.reverse(8671611001085470294L);
        errorClassMask = Long.reverse(6917529027641081856L);
        errorOwnerIndex = Integer.reverse(-1610612736);
        errorOwnerKey = Long.reverse(8671611001085470294L);
        errorOwnerMask = Long.reverse(6917529027641081856L);
        tagListIndex = Integer.reverse(1610612736);
        tagListKey = Long.reverse(8671611001085470294L);
        tagListMask = Long.reverse(6917529027641081856L);
        // 917504 >>> 17 gives 7 and the left part is 0, so nameIndex is 7.
        nameIndex = (917504 >>> 241 | 917504 << ~241 + 1) & ~0;
        nameKey = Long.reverse(8671611001085470294L);
        nameMask = Long.reverse(6917529027641081856L);
        decryptedCount = Integer.reverse(-1879048192);
        // 1179648 >>> 17 gives 9, which equals decryptedCount. Together the nine indices 0 to 8
        // each land on a distinct slot.
        encryptedCount = 1179648 >>> 17 | 1179648 << ~17 + 1;
        // 16384 >>> 11 gives 8, the last free slot, and it is used for constantText.
        constantIndex = 16384 >>> 203 | 16384 << -203;
        constantKey = Long.reverse(1754081973444388438L);
        // Both arrays must exist before initEncryptedStrings writes into encrypted and before any
        // site call reaches a, which indexes both arrays.
        decrypted = new String[decryptedCount];
        encrypted = new String[encryptedCount];
        initEncryptedStrings();
        // Runs last because it goes through a, which reads the encrypted entries written just
        // above.
        constantText = constantSite(constantIndex, constantKey);
    }

    /**
     * Returns whether a handler was registered under the lower-cased name before this call. A null
     * tagProvider removes the entry, and override decides whether an existing handler is replaced.
     */
    public boolean setGlobalTag(@Nonnull String globalTag, GlobalTag tagProvider, boolean override) {
        // @Nonnull is only an annotation, so null still has to be checked at run time. The message
        // text is table entry 1.
        if (globalTag == null) {
            throw new IllegalArgumentException(setTagSite(setTagIndex, setTagKey ^ setTagMask));
        }

        // Lower-casing makes "Rank" and "rank" share one entry, matching getGlobalTag and
        // replaceTags.
        globalTag = globalTag.toLowerCase();

        // Read before any change, so the return value describes the earlier state, even when the
        // call then removes the entry.
        boolean exists = globalTags.containsKey(globalTag);
        if (tagProvider == null) {
            // Unregisters and removes even when nothing was stored, and still returns false in
            // that case.
            chatApi.getPlayerManager().unregister(globalTag);
            globalTags.remove(globalTag);
        } else {
            // Example: exists is true and override is false, so the map and the registration stay
            // as they were and true is returned.
            if (!exists || override) {
                globalTags.put(globalTag, tagProvider);
                // The put runs first, so the map already holds the handler by the time this
                // translator is registered for the tag.
                chatApi.getPlayerManager().register(globalTag, this);
            }
        }
        return exists;
    }

    /**
     * Returns null when no handler is registered under the lower-cased name. A null name throws
     * instead, with table entry 0 as the message.
     */
    @Nullable
    public GlobalTag getGlobalTag(String globalTag) {
        if (globalTag == null) {
            throw new IllegalArgumentException(getTagSite(getTagIndex, getTagKey ^ getTagMask));
        }
        return globalTags.get(globalTag.toLowerCase());
    }

    @Override
    public String getName() {
        return nameSite(nameIndex, nameKey ^ nameMask);
    }

    @Override
    public String replaceTags(Player player, String tag) {
        GlobalTag tagProvider = globalTags.get(tag.toLowerCase());
        if (tagProvider == null) {
            return null;
        }

        try {
            // The handler receives the tag with its original casing, even though the lookup used
            // the lower-cased form.
            String result = tagProvider.replaceTag(player, tag);
            return result == null || result.isEmpty() ? null : result;
        } catch (Throwable ex) {
            DebugLog.error(errorPrefixSite(errorPrefixIndex, errorPrefixKey ^ errorPrefixMask) +
                    tag +
                    errorTagSite(errorTagIndex, errorTagKey ^ errorTagMask) +
                    tagProvider.getClass().getCanonicalName() +
                    errorClassSite(errorClassIndex, errorClassKey ^ errorClassMask) +
                    tagProvider.getOwner() +
                    errorOwnerSite(errorOwnerIndex, errorOwnerKey ^ errorOwnerMask), ex);
        }
        return null;
    }

    @Override
    public String[] getTagList() {
        // Always throws. The message is table entry 6.
        throw new UnsupportedOperationException(tagListSite(tagListIndex, tagListKey ^ tagListMask));
    }

    // Links a string call site to the static decryption method "a".
    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        // A failing lookup or type adaptation is wrapped in a RuntimeException whose message
        // includes the call site name and type.
        try {
            return new MutableCallSite(caller.findStatic(GlobalTagTranslator.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(TextTable.decode("", (byte) 93, 69),
                            GlobalTagTranslator.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(TextPool.decode("", (byte) 93, 69) + name
                    + TextBank.expand("", (byte) 93, 65) + type.toString(), e);
        }
    }

    public GlobalTagTranslator(nChat chatApi) {
        this.chatApi = chatApi;
    }

    /**
     * The long argument is turned into a DES key by XOR with two constants. The first call for an
     * index decodes encrypted[index] and stores the result, and later calls return the stored
     * string. Each *Site helper passes key ^ mask as that argument.
     */
    private static String a(int index, long string) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long decryptKey = string ^ 6L ^ 0xeb7548a7046236ccL;
        if (decrypted[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;

            try {
                // A failure to obtain either engine is turned into a RuntimeException, so callers
                // never see NoSuchAlgorithmException.
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(TextStore.unpack("", (byte) 85, 66));
            }

            // Splits the 64-bit key big-endian into 8 bytes. For i = 1, shifting left by 8 and
            // then unsigned right by 56 leaves bits 55 to 48, which is the second-highest byte.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (decryptKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (decryptKey << i * 8 >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE. DESKeySpec takes the 8 key bytes built above.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decrypted[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted[index])), StandardCharsets.UTF_8);
        }
        return decrypted[index];
    }

    /**
     * Fills the nine slots of encrypted. It runs once from the static initializer, before any call
     * to a.
     */
    private static void initEncryptedStrings() {
        try {
            keySeed = 7666683917738699294L;
            // Uses the same XOR constant as a, so the key bytes below are built the same way a
            // builds its keys.
            long seed = keySeed ^ 0xeb7548a7046236ccL;

            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            }

            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            for (int idx : new int[]{0}) {
                switch (idx) {
                    // Case 0 writes slots 0 to 8, exactly encryptedCount entries.
                    case 0:
                        encrypted[0] = TextVault.expand("", (byte) 50, 65);
                        encrypted[1] = TextCache.unscramble("", (byte) 50, 68);
                        encrypted[2] = TextSource.unmask("", (byte) 50, 67);
                        encrypted[3] = TextStore.unmask("", (byte) 50, 67);
                        encrypted[4] = TextPool.unpack("", (byte) 50, 66);
                        encrypted[5] = TextSupply.unpack("", (byte) 50, 66);
                        encrypted[6] = TextPool.decode("", (byte) 50, 69);
                        encrypted[7] = TextRegistry.decipher("", (byte) 50, 70);
                        encrypted[8] = TextArchive.unpack("", (byte) 50, 66);
                        break;

                    case 1:
                        encrypted[0] = TextRegistry.decipher("", (byte) 50, 70);
                        encrypted[1] = TextRegistry.decipher("", (byte) 50, 70);
                        encrypted[2] = TextBank.decode("", (byte) 50, 69);
                        encrypted[3] = TextLedger.unpack("", (byte) 50, 66);
                        encrypted[4] = TextBank.decipher("", (byte) 50, 70);
                        encrypted[5] = TextCatalog.unpack("", (byte) 50, 66);
                        encrypted[6] = TextIndex.unmask("", (byte) 50, 67);
                        encrypted[7] = TextList.expand("", (byte) 50, 65);
                        encrypted[8] = TextBundle.expand("", (byte) 50, 65);
                        break;

                    case 2:
                        encrypted[0] = TextSupply.unpack("", (byte) 50, 66);
                        break;

                    case 4:
                        encrypted[0] = TextArray.unpack("", (byte) 50, 66);
                        break;

                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // Any failure, checked or not, leaves the static initializer, and the JVM reports it
            // as a failed class initialization.
            throw rethrow(throwable);
        }
    }

    /**
     * Throws the given Throwable unchanged. T is inferred as an unchecked type, so checked
     * exceptions need no declaration, and the RuntimeException return type lets callers write
     * throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Linkage cell 0. The first call links a call site through bootstrapHandle and caches it, or
     * caches the LinkageError raised while linking. Later calls reuse the cached result, and a
     * cached error is rethrown on every call.
     */
    private static String constantSite(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to be exactly (int, long)String, so both
            // the String cast and the primitive argument types are required.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle that all site cells share. A ReflectiveOperationException
     * is mapped to a LinkageError by failure so that it can be cached like any other linkage
     * error.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(GlobalTagTranslator.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the (Lookup, String, MethodType) Object signature of bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] plist = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, plist);
    }

    /**
     * Matches the (int, long) String parameters of a. Linkage.site compares the linked target
     * against this type.
     */
    private static MethodType siteType() {
        Class<?>[] plist = {int.class, long.class};
        return MethodType.methodType(String.class, plist);
    }

    /**
     * Same pattern as constantSite, using cell 2.
     */
    private static String setTagSite(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Same pattern, using cell 3.
     */
    private static String getTagSite(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Same pattern, using cell 4.
     */
    private static String nameSite(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Same pattern, using cell 5.
     */
    private static String errorPrefixSite(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Same pattern, using cell 6.
     */
    private static String errorTagSite(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Same pattern, using cell 7.
     */
    private static String errorClassSite(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Same pattern, using cell 8.
     */
    private static String errorOwnerSite(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Same pattern, using cell 9, the last of the ten cells.
     */
    private static String tagListSite(int index, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    // Remembers, per cell, the first linked value or the linkage error raised while linking it.
    private static final class Linkage {
        /**
         * Cells 0 and 2 to 9 hold call sites, and cell 1 holds the bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer win. Returning the stored entry means racing
         * threads all use the same value or error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Exactly one of value and error is meaningful. A stored error is thrown again on each
         * access.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are Lookup, name and type, so arguments[2] is the requested MethodType.
         * Errors pass through unchanged, and any other Throwable becomes a BootstrapMethodError.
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
         * Requires at least two bootstrap parameters with Lookup first. The result then passes
         * through an identity handle of the class in arguments[2], which casts or rejects it.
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
         * The more specific checks run later and overwrite the default. For example, a
         * NoSuchMethodException becomes a NoSuchMethodError whose cause is the original
         * exception's cause, or the exception itself when it has no cause.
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

        /**
         * Throws the given Throwable unchanged without declaring it, the same way rethrow does.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
