/*
 * Builds a hoverable chat component for an item, or logs a message and returns null when the
 * item's serialized bytes are longer than a fixed threshold. The log text is concatenated from
 * four pieces, each fetched through its own lazily linked call site whose target decrypts one
 * Base64 table entry with DES and caches the plaintext by index. The static initializer must
 * allocate both tables and fill the encoded one before any piece is requested. LinkageCell keeps
 * each linked handle, or the linkage error hit while linking, in a shared atomic array, so every
 * later call reuses the first stored result.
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

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.inventory.ItemStack;

public class LegacyItemFormatter
        implements ItemMessageFactory {

    /**
     * Set in initLookupTables and XORed with a constant there to form the 64-bit value split into
     * the DES key.
     */
    private static long desKeySeed;

    /**
     * Plaintext cache indexed like alphaEncodedStrings; a null slot means that index has not been
     * decrypted yet.
     */
    private static String[] alphaDecodedStrings;
    /**
     * Base64 ciphertext entries, written by initLookupTables and read by a on the first request
     * for each index.
     */
    private static String[] alphaEncodedStrings;
    /**
     * Table lengths are computed from these expressions at class initialization; any index passed
     * to a must be below both lengths or an ArrayIndexOutOfBoundsException follows.
     */
    private static int alphaDecodeStringCount = 134217728 >>> 153 | 134217728 << ~153 + 1;
    private static int sizePrefixIndex = Integer.reverse(0);
    private static int alphaEncodedStringCount = 8192 >>> 75 | 8192 << ~75 + 1;

    /**
     * Threshold compared in formatItem with a strict greater-than, so an item whose byte length
     * equals it is still accepted.
     */
    private static int alphaMaxSerializedItemStackSize = Integer.reverse(149159936);
    private static int itemSizeLimit = Integer.reverse(149159936);

    /**
     * Each index/key pair selects one piece of the oversize log message; the key and mask are
     * XORed at the call site, and a XORs the result again before deriving the DES key.
     */
    private static long sizePrefixKey = Long.reverse(4966518129247929569L);
    private static long sizePrefixKeyMask = Long.reverse(-5332261958806667264L);
    private static int limitPrefixIndex = Integer.reverse(Integer.MIN_VALUE);
    private static long limitPrefixKey = Long.reverse(-942204581862161183L);
    /**
     * Printed in the log message only; it is a separate field from the threshold, so changing one
     * does not change the other.
     */
    private static int loggedSizeLimit = 655360000 >>> 112 | 655360000 << -112;
    private static int typePrefixIndex = Integer.reverse(1073741824);
    private static long typePrefixKey = Long.reverse(4966518129247929569L);
    private static long typePrefixKeyMask = Long.reverse(-5332261958806667264L);
    /**
     * Masked with suffixIndexMask at the call site before it reaches siteDecode3.
     */
    private static int suffixIndex = (12288 >>> 204 | 12288 << -204) & ~0;
    private static int suffixIndexMask = Integer.reverse(-1);
    private static long suffixKey = Long.reverse(-942204581862161183L);

    static {
        // Both arrays must exist before initLookupTables runs, because it writes into
        // alphaEncodedStrings and a later reads alphaDecodedStrings.
        alphaDecodedStrings = new String[alphaDecodeStringCount];
        alphaEncodedStrings = new String[alphaEncodedStringCount];
        initLookupTables();
    }

    /**
     * Returns null for oversize items, so callers must handle a missing component; otherwise it
     * wraps itemTag in a ChatComponent whose hover event shows the stack.
     */
    @Override
    @Nullable
    public EditableComponent formatItem(String itemTag, ItemStack itemStack) {
        // Serialization happens on every call even though only the byte length is used to decide.
        byte[] itemSerialized = itemStack.serializeAsBytes();
        int sizeLimit = itemSizeLimit;
        // With a threshold of 1000, a 1000-byte stack passes and a 1001-byte stack is logged and
        // rejected.
        if (itemSerialized.length > alphaMaxSerializedItemStackSize) {
            // The message reads piece 0, actual length, piece 1, loggedSizeLimit, piece 2,
            // material type, piece 3; each siteDecodeN links its call site on first use.
            Logger.log(siteDecode0(sizePrefixIndex, sizePrefixKey ^ sizePrefixKeyMask) + itemSerialized.length
                    + siteDecode1(limitPrefixIndex, limitPrefixKey) + loggedSizeLimit
                    + siteDecode2(typePrefixIndex, typePrefixKey ^ typePrefixKeyMask) + itemStack.getType()
                    + siteDecode3(suffixIndex & suffixIndexMask, suffixKey));
            return null;
        }

        return new ChatComponent(itemTag).withHoverEvent(itemStack.asHoverEvent());
    }

    /**
     * Sets up a DES cipher in decrypt mode from a key derived from desKeySeed, then stores the
     * Base64 entries used by a.
     */
    private static void initLookupTables() {
        try {
            desKeySeed = -8709334943886919902L;
            long key = desKeySeed ^ 0xe0be940de4c01e7eL;
            Cipher cipher = Cipher.getInstance("");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("");
            byte[] desKey = new byte[8];
            // The key is split big-endian: for 0x0102030405060708, byte 0 is 0x01 from the top
            // eight bits, and byteIndex 3 shifts left 24 so 0x04 reaches the top before >>> 56
            // isolates it.
            desKey[0] = (byte) (int) (key >>> 56);
            for (int byteIndex = 1; byteIndex < 8; byteIndex++) {
                desKey[byteIndex] = (byte) (int) (key << byteIndex * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight bytes, matching the DES block size.
            cipher.init(2, factory.generateSecret(new DESKeySpec(desKey)), new IvParameterSpec(new byte[8]));
            int tableCount = 1;
            for (int i = 0; i < tableCount; i++) {
                switch (i) {
                    case 0:
                        // Case 0 fills indices 0 through 3, one entry per piece of the oversize
                        // message.
                        alphaEncodedStrings[0] = StringPool.unscramble("", (byte) 66, 67);
                        alphaEncodedStrings[1] = StringVault.decrypt("", (byte) 66, 66);
                        alphaEncodedStrings[2] = StringArchive.reveal("", (byte) 66, 70);
                        alphaEncodedStrings[3] = StringLedger.decode("", (byte) 66, 65);
                        break;
                    case 1:
                        alphaEncodedStrings[0] = StringCatalog.decode("", (byte) 66, 65);
                        alphaEncodedStrings[1] = StringCatalog.unscramble("", (byte) 66, 67);
                        alphaEncodedStrings[2] = StringPool.decrypt("", (byte) 66, 66);
                        alphaEncodedStrings[3] = StringRegistry.reveal("", (byte) 66, 70);
                        break;
                    case 2:
                        alphaEncodedStrings[0] = StringDepot.decipher("", (byte) 66, 68);
                        break;
                    case 4:
                        alphaEncodedStrings[0] = StringCache.unscramble("", (byte) 66, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Checked and unchecked failures leave the static initializer unchanged; the JVM then
            // reports non-Error throwables as ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    // Resolved by name from bootstrapCallSite; decrypts a table entry once and caches it.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException,
            InvalidKeyException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException {
        // The caller's key is XORed with two constants before being split, so the bytes passed by
        // siteDecode callers are not the DES key bytes themselves.
        long fullKey = key ^ 0x6dL ^ 0xe0be940de4c01e7eL;
        // Decryption runs only while the slot is null; later calls for the same index return the
        // cached string without touching the cipher.
        if (alphaDecodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance("");
                factory = SecretKeyFactory.getInstance("");
            } catch (Exception ex) {
                // Failure to obtain the cipher or key factory is reported as an unchecked
                // RuntimeException with a message from StringStore.
                throw new RuntimeException(StringStore.decrypt("", (byte) 91, 66));
            }

            byte[] desKey = new byte[8];
            desKey[0] = (byte) (int) (fullKey >>> 56);
            for (int i = 1; i < 8; i++) {
                desKey[i] = (byte) (int) ((fullKey << (i * 8)) >>> 56);
            }
            DESKeySpec spec = new DESKeySpec(desKey);
            cipher.init(2, factory.generateSecret(spec), new IvParameterSpec(new byte[8]));

            // Base64-decodes the entry, decrypts it with DES and reads the bytes as UTF-8.
            alphaDecodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(alphaEncodedStrings[index])), StandardCharsets.UTF_8);
        }
        return alphaDecodedStrings[index];
    }

    /**
     * T is inferred as an unchecked type at the call site and the cast is erased, so the original
     * throwable is thrown unchanged without a throws clause; the return type lets callers write
     * throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Slot 0 of LinkageCell.cells holds this site; the target is invoked with invokeExact, so the
     * arguments must be exactly int and long as siteType declares.
     */
    private static String siteDecode0(int index, long key) {
        LinkageCell linked = LinkageCell.cells.get(0);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(0, LinkageCell.linkSite(lookupHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                // Storing the error makes every later call fail the same way instead of retrying
                // the link.
                linked = LinkageCell.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            // linkPass rethrows whatever the target threw, including checked exceptions from a,
            // without wrapping.
            throw LinkageCell.linkPass(throwable);
        }
    }

    /**
     * Slot 1 caches the bootstrap handle found by findStatic with bootstrapType; reflective
     * failures become matching LinkageError subtypes via linkFailure.
     */
    private static MethodHandle lookupHandle() {
        LinkageCell linked = LinkageCell.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(1,
                        MethodHandles.lookup().findStatic(LegacyItemFormatter.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                linked = LinkageCell.keep(1, null, LinkageCell.linkFailure(exception));
            } catch (LinkageError error) {
                linked = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType) returning Object, the shape bootstrapCallSite has and linkSite
     * passes arguments for.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (int, long) returning String, matching a's parameters and the exact invocation in each
     * siteDecode method.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same flow as siteDecode0 but uses slot 2, since slot 1 holds the bootstrap handle.
     */
    private static String siteDecode1(int index, long key) {
        LinkageCell linked = LinkageCell.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(2, LinkageCell.linkSite(lookupHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw LinkageCell.linkPass(throwable);
        }
    }

    /**
     * Same flow as siteDecode0 using slot 3.
     */
    private static String siteDecode2(int index, long key) {
        LinkageCell linked = LinkageCell.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(3, LinkageCell.linkSite(lookupHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw LinkageCell.linkPass(throwable);
        }
    }

    /**
     * Same flow as siteDecode0 using slot 4, the last of the five cells.
     */
    private static String siteDecode3(int index, long key) {
        LinkageCell linked = LinkageCell.cells.get(4);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(4, LinkageCell.linkSite(lookupHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw LinkageCell.linkPass(throwable);
        }
    }

    /**
     * Finds a static method of this class by a name built from a byte array and a descriptor from
     * StringBank, adapts it with asType to the expected type and wraps it in a MutableCallSite;
     * any failure becomes a RuntimeException naming the caller string and expected type.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup callerFrame, String callerSyntax, MethodType expectedType) { try { return new MutableCallSite(callerFrame.findStatic(LegacyItemFormatter.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringBank.decipher("", (byte) 123, 68), LegacyItemFormatter.class.getClassLoader())).asType(expectedType)); } catch (Exception exception) { throw new RuntimeException(StringRepository.reveal("", (byte) 123, 70) + callerSyntax + BackupLabelStrings.unmask("", (byte) 123, 69) + expectedType.toString(), exception); }  }

    /**
     * Five slots: 0, 2, 3 and 4 hold call sites and 1 holds the bootstrap handle; each cell has
     * either a value or an error.
     */
    private static final class LinkageCell { static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(5); final Object value; final LinkageError error;
        LinkageCell(Object value, LinkageError error) { this.value = value; this.error = error; }
        /**
         * compareAndSet installs only into an empty slot and the slot is then reread, so threads
         * racing to link all use the first stored cell.
         */
        static LinkageCell keep(int index, Object value, LinkageError error) { cells.compareAndSet(index, null, new LinkageCell(value, error));  return cells.get(index); }
        Object get() { if (this.error != null) throw this.error;  return this.value; }

        /**
         * Calls the bootstrap with (lookup, name, type), then rejects a result that is not a
         * CallSite or whose target type differs from args[2]; Errors pass through and other
         * throwables become BootstrapMethodError.
         */
        static Object linkSite(MethodHandle lookup, Object... args) { try { Object site = lookup.invokeWithArguments(args); if (!(site instanceof CallSite)) throw new ClassCastException();  if (!((CallSite)site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();  return site; } catch (Error error) { throw error; } catch (Throwable throwable) { throw new BootstrapMethodError(throwable); }
                }
        /**
         * Requires a handle whose first of at least two parameters is Lookup, invokes it and
         * passes the result through identity of class args[2], which casts it to that type.
         */
        static Object linkConstant(MethodHandle lookup, Object... args) { try { if (lookup.type().parameterCount() < 2 || lookup.type().parameterType(0) != MethodHandles.Lookup.class)
                throw new BootstrapMethodError();  return MethodHandles.identity((Class<?>) args[2]).invoke(lookup.invokeWithArguments(args)); } catch (Error error) { throw error; } catch (Throwable throwable) { throw new BootstrapMethodError(throwable); }
                        }
        /**
         * A LinkageError cause is returned as is; otherwise IllegalAccess, NoSuchMethod and
         * NoSuchField exceptions map to their Error counterparts, anything else to
         * IncompatibleClassChangeError, with the original cause attached.
         */
        static LinkageError linkFailure(ReflectiveOperationException exception) { if (exception.getCause() instanceof LinkageError) return (LinkageError)exception.getCause();  LinkageError error = new IncompatibleClassChangeError(exception.getMessage()); if (exception instanceof IllegalAccessException) error = new IllegalAccessError(exception.getMessage());  if (exception instanceof NoSuchMethodException) error = new NoSuchMethodError(exception.getMessage());  if (exception instanceof NoSuchFieldException) error = new NoSuchFieldError(exception.getMessage());  error.initCause((exception.getCause() == null) ? exception : exception.getCause());  return error; }
                                                                                                                                /**
                                                                                                                                 * Same unchecked rethrow as rethrow, used for
                                                                                                                                 * failures from invoked call-site targets.
                                                                                                                                 */
                                                                                                                                static <Aplha1 extends Throwable> RuntimeException linkPass(Throwable throwable) throws Aplha1 {  throw (Aplha1)throwable; }
    }

}
