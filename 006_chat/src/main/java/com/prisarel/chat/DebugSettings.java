/*
 * Keeps a process-wide registry of chat setting values in a jagged static array, with one row per
 * MessageEntry and one slot per ChatValueReader. loadFrom and setAll pull values from a
 * LineReader2, pick the first one whose type fits the reader's fallback, optionally translate
 * ampersand codes in strings, and hand the result to store. get reads a slot back, and toJson
 * rebuilds all stored values as nested JSONObjects grouped by the parent's content. Exception
 * texts and lookup keys come from a lazily decrypted string pool that is reached through cached
 * method-handle call sites.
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
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Getter;

/**
 * Holds only static state and static methods; being abstract, it cannot be instantiated directly.
 */
public abstract class DebugSettings {

    /**
     * Lombok generates static isDebugEnabled() and isTraceEnabled() readers for these two flags.
     */
    @Getter
    private static boolean debugEnabled;
    @Getter
    private static boolean traceEnabled;

    /**
     * Sets both flags together; setAll may later overwrite debugEnabled alone but never touches
     * traceEnabled.
     */
    public static void setFlags(boolean debugEnabled, boolean traceEnabled) {
        DebugSettings.debugEnabled = debugEnabled;
        DebugSettings.traceEnabled = traceEnabled;
    }

    /**
     * Evaluates to true: 536870912 is 2^29, the right shift by 93 uses 93 & 31 = 29 and gives 1,
     * the left shift by -93 uses 3 and pushes bit 29 to bit 32, giving 0, and 1 | 0 is non-zero.
     */
    private static final boolean defaultNormalize = (536870912 >>> 93 | 536870912 << -93) != 0;
    /**
     * Rotating the all-ones pattern -1 by any distance gives -1 again, and & ~0 changes nothing,
     * so this is -1; store compares parent.index with it to decide whether to reserve a row.
     */
    private static final int indexStep = (-1 >>> 241 | -1 << ~241 + 1) & ~0;
    /**
     * Also -1, for the same reason as indexStep; get treats a parent whose index equals it as
     * having no row yet and returns null.
     */
    private static final int create = (-1 >>> 117 | -1 << -117) & ~0;

    // key material handed to the string decryption call sites
    private static final long siteKey = Long.reverse(975346310035132715L);
    /**
     * XOR of two bit-reversed longs; the decrypt call sites pass either this key or siteKey, and
     * a() mixes whichever one it gets into its DES key.
     */
    private static final long mixedSiteKey = Long.reverse(1407691874262700331L) ^ Long.reverse(2161727821137838080L);

    /**
     * Row number comes from MessageEntry.index and slot number from ChatValueReader.getCount().
     * Null until the first reservation, and replaced by a longer copy on each later one rather
     * than grown in place.
     */
    static ChatEntry[][] initialIndex;

    @Nullable
    public static Object get(ChatValueReader source, MessageEntry parent) {
        // Checked before initialIndex is touched, so reading a parent that was never stored
        // returns null even while initialIndex is still null.
        int targetEntryIndex = parent.index;
        if (targetEntryIndex != create) {
            ChatEntry[] entries = initialIndex[targetEntryIndex];
            int id = source.getCount();
            // Example: a row of length 3 serves counts 0 to 2; a count of 3 skips this branch and
            // throws, with the reader, the count and the row length in the message.
            if (id < entries.length) {
                ChatEntry chatEntry = entries[id];
                // An empty slot and a slot whose ChatEntry holds a null value both come back as
                // null.
                return chatEntry != null ? chatEntry.value : null;
            }
            throw new ArrayIndexOutOfBoundsException(decryptSite5(0, siteKey) + source + decryptSite6(1, mixedSiteKey) + id + decryptSite7(2, siteKey) + entries.length);
        }
        return null;
    }

    /**
     * Validates the reader's key list and fallback, resolves a value, and stores it; each failure
     * throws IllegalArgumentException before anything is stored.
     */
    public static void loadFrom(ChatValueReader source, MessageEntry parent, LineReader2 lineReader, boolean normalize) {
        String[] keys = source.getSource().getValues();
        if (keys == null) {
            throw new IllegalArgumentException(decryptSite10(8, siteKey));
        }
        if (keys.length == 0) {
            throw new IllegalArgumentException(decryptSite11(9, siteKey));
        } else {
            // The fallback must be non-null because it is both the default result and the type
            // template resolve checks candidates against.
            Object fallback = source.resolveFallback();
            if (fallback == null) {
                throw new IllegalArgumentException(decryptSite12(10, mixedSiteKey) + source);
            } else {
                // Resolution starts at key 0, so keys earlier in the list take priority.
                DebugSettings.store(source, parent, DebugSettings.resolve(keys, fallback, lineReader, 0), normalize);
            }
        }
    }

    // returns the first configured value that fits the fallback's type, trying the keys in order
    private static Object resolve(String[] keys, Object fallback, LineReader2 lineReader, int id) {
        // Recurses once per key, so stack depth grows with the number of keys; an id past the end
        // ends the search.
        if (id < keys.length) {
            Object value = lineReader.get(keys[id++]);
            // An Iterable fallback accepts a value of any type; otherwise the value's class must
            // equal the fallback's class or extend it. Example: with fallback Integer 5 and keys a
            // and b, a mapping to a String is rejected, and b mapping to 7 returns 7.
            if (value != null && (fallback == null || fallback instanceof Iterable || fallback.getClass().isAssignableFrom(value.getClass()))) {
                return value;
            }
            return DebugSettings.resolve(keys, fallback, lineReader, id);
        }
        // No key gave a fitting value, so the fallback itself is returned; as a result, loadFrom
        // always hands store a non-null value.
        return fallback;
    }

    /**
     * Loads every reader in array order against the same parent and line reader; one failure stops
     * the loop and leaves earlier readers' values stored.
     */
    public static void setAll(ChatValueReader[] sources, MessageEntry parent, LineReader2 lineReader) {
        // The debug flag changes only when the line reader has the lookup key; otherwise the value
        // from setFlags stays.
        if (lineReader.containsKey(decryptSite8(11, mixedSiteKey))) {
            debugEnabled = lineReader.getBooleanSafe(decryptSite9(12, siteKey));
        }
        for (ChatValueReader chatValueReader : sources) {
            // The normalize argument evaluates to true: 2 >>> 161 shifts by 1 and gives 1, and 2
            // << -161 shifts by 31 and overflows to 0.
            DebugSettings.loadFrom(chatValueReader, parent, lineReader, ((2 >>> 161 | 2 << ~161 + 1) & ~0) != 0);
        }
    }

    /**
     * Writes one value into the parent's row at the reader's count, reserving the row first if the
     * parent has none.
     */
    public static void store(ChatValueReader source, MessageEntry parent, Object value, boolean normalize) {
        // Reservation runs before the value checks, so a call that then fails on a null value
        // still leaves the parent with a row.
        if (parent.index == indexStep) {
            DebugSettings.reserveIndex(parent);
        }
        if (value == null) {
            throw new IllegalArgumentException(decryptSite0(3, mixedSiteKey));
        }
        // adjust gets the reader twice, as receiver and argument; a null result is rejected, the
        // same as a null input value.
        Object object = source.adjust(source, value);
        if (object == null) {
            throw new IllegalArgumentException(decryptSite1(4, siteKey));
        }
        if (normalize) {
            if (object instanceof String) {
                // Only String values and String elements of a List are translated; other types
                // pass through unchanged.
                object = ChatTextFormatter.translateAmpersandPlainCodes((String)object);
            } else if (object instanceof List) {
                // The translation runs on a copy, so the caller's list is left as it was.
                ArrayList<Object> arrayList = new ArrayList<Object>((List)object);
                if (!arrayList.isEmpty()) {
                    arrayList.replaceAll(object2 -> object2 instanceof String ? ChatTextFormatter.translateAmpersandPlainCodes((String)object2) : object2);
                }
                // The wrapped copy, not the original List, is what ends up in the slot.
                object = ImmutableList.of(arrayList);
            }
        }
        // Storing again at the same parent and count replaces the earlier ChatEntry without a
        // warning.
        ChatEntry[] entries = initialIndex[parent.index];
        int id = source.getCount();
        if (id < entries.length) {
            entries[id] = new ChatEntry(source, parent, object);
        } else {
            throw new ArrayIndexOutOfBoundsException(decryptSite2(5, mixedSiteKey) + source + decryptSite3(6, siteKey) + id + decryptSite4(7, mixedSiteKey) + entries.length);
        }
    }

    /**
     * Synchronized on the class so two reservations cannot build from the same old array and lose
     * a row. Each call copies all existing rows into an array one longer and sets the new row's
     * length to parent.priority, which caps the reader counts that row can hold.
     */
    private static synchronized void reserveIndex(MessageEntry parent) {
        if (initialIndex != null) {
            ChatEntry[][] array = new ChatEntry[initialIndex.length + 1][];
            System.arraycopy(initialIndex, (0 >>> 27 | 0 << -27) & ~0, array, (0 >>> 73 | 0 << -73) & ~0, initialIndex.length);
            // The subtracted expression is 1 (a shift by 22 gives 1, a shift by 10 overflows to
            // 0), so the new row is last. Example: with 2 rows the new array has length 3 and the
            // parent gets index 2.
            int index = array.length - ((4194304 >>> 214 | 4194304 << -214) & ~0);
            parent.index = index;
            array[index] = new ChatEntry[parent.priority];
            initialIndex = array;
        } else {
            // The first reservation always gives index 0, since every term here is a rotation of
            // 0.
            parent.index = (0 >>> 54 | 0 << ~54 + 1) & ~0;
            ChatEntry[][] array = new ChatEntry[1][];
            array[(0 >>> 237 | 0 << ~237 + 1) & ~0] = new ChatEntry[parent.priority];
            // The new array is published only after its row is filled in, so readers of
            // initialIndex see either the old array or a complete new one.
            initialIndex = array;
        }
    }

    public static void set(ChatValueReader source, MessageEntry parent, Object value) {
        // defaultNormalize is true, so this overload always translates ampersand codes.
        DebugSettings.store(source, parent, value, defaultNormalize);
    }

    public static void set(ChatValueReader source, Object value) {
        // The normalize expression is 128 | 128, which is true; the parent is the reader's own key
        // entry, so callers need no MessageEntry.
        DebugSettings.store(source, source.getKey(), value, (1073741824 >>> 87 | 1073741824 << -87) != 0);
    }

    /**
     * Walks every stored slot and nests values by parent content and then by key path; with
     * skipFiltered set, readers that are FilterListener instances are left out. Returns an empty
     * object if nothing was ever stored.
     */
    public static JSONObject toJson(boolean skipFiltered) {
        JSONObject result = new JSONObject();
        if (initialIndex != null) {
            Map<String, JSONObject> tree = new HashMap<String, JSONObject>();
            for (ChatEntry[] array : initialIndex) {
                for (ChatEntry entry : array) {
                    if (entry == null) continue;
                    ChatValueReader source = entry.source;
                    if (skipFiltered && source instanceof FilterListener) continue;
                    String key1 = entry.parent.content;
                    // Creates the top-level node for a parent content only once and attaches it to
                    // result in the same step, so later entries of that parent reuse it.
                    JSONObject current = tree.computeIfAbsent(key1, s -> {
                        JSONObject obj = new JSONObject();
                        result.put(key1, obj);
                        return obj;
                    });
                    // Only the reader's first key determines the JSON path; any other keys it has
                    // play no part here.
                    String[] key = source.getSource().getValues();
                    String key0 = key[0];
                    String[] data = key0.split(decryptSite13(13, mixedSiteKey));
                    // Every segment but the last becomes a nested object, and the last becomes the
                    // leaf key.
                    for (int i = (0 >>> 22 | 0 << ~22 + 1) & ~0; i < data.length - 1; i++) {
                        final int ind = i;
                        final JSONObject parentNode = current;
                        // The map key puts the depth before the segment, so the same name at
                        // different depths gets separate nodes. Example: segments x, y, z create
                        // nodes under the keys 0x and 1y and put z as the leaf. ind and parentNode
                        // are copied into final locals for the lambda.
                        current = tree.computeIfAbsent(i + data[i], s -> {
                            JSONObject obj = new JSONObject();
                            parentNode.put(data[ind], obj);
                            return obj;
                        });
                    }
                    // A null value becomes JSONObject.NULL so the key still appears in the output.
                    current.put(data[data.length - 1], entry.value != null ? entry.value : JSONObject.NULL);
                }
            }
        }
        return result;
    }

    /**
     * Evaluates to 14: 114688 is 7·2^14, the right shift by 13 gives 14, and the left shift by 19
     * pushes every bit past bit 31. This matches encodedPoolSize, and the call sites use indices 0
     * to 13.
     */
    private static final int decodedPoolSize = (114688 >>> 13 | 114688 << ~13 + 1) & ~0;
    private static final int encodedPoolSize = 14;
    /**
     * Cache of decrypted texts, filled one slot at a time by a() on first use.
     */
    private static String[] decodedStrings = new String[decodedPoolSize];
    private static String[] encodedStrings = new String[encodedPoolSize];

    static {
        // Static initializers run in text order, so both pool arrays already exist when this fills
        // them; moving this block above their declarations would leave encodedStrings null.
        DebugSettings.initEncryptedStrings();
    }

    /**
     * Fills encodedStrings through the decoder helpers; the loop runs once, with i equal to 0,
     * which fills slots 0 to 13.
     */
    private static void initEncryptedStrings() {
        try {
            long key = -3131262448376180280L ^ 0x48ac1e245d2e79f3L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // The long is spread big-endian into 8 bytes: byte 0 is the top 8 bits, and byte i is
            // (key << 8i) >>> 56.
            byte[] key0 = new byte[8];
            key0[(0 >>> 200 | 0 << ~200 + 1) & ~0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; i++) {
                key0[i] = (byte)(key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the key bytes go through DESKeySpec and the secret
            // key factory.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(key0)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0: {
                        DebugSettings.encodedStrings[0] = LiteralDecoder.decrypt("", (byte)58, 66);
                        DebugSettings.encodedStrings[1] = MessageDecoderHelper6.decode("", (byte)58, 65);
                        DebugSettings.encodedStrings[2] = LiteralDecoder.reveal("", (byte)58, 70);
                        DebugSettings.encodedStrings[3] = SuffixDecoder.unmask("", (byte)58, 69);
                        DebugSettings.encodedStrings[4] = DescriptorDecoder.unmask("", (byte)58, 69);
                        DebugSettings.encodedStrings[5] = ByteStringDecoder.reveal("", (byte)58, 70);
                        DebugSettings.encodedStrings[6] = MethodDescriptorDecoder.unmask("", (byte)58, 69);
                        DebugSettings.encodedStrings[7] = ConstantDecoder.decrypt("", (byte)58, 66);
                        DebugSettings.encodedStrings[8] = LiteralDecoder.unmask("", (byte)58, 69);
                        DebugSettings.encodedStrings[9] = DesStringDecoder.unmask("", (byte)58, 69);
                        DebugSettings.encodedStrings[10] = TextBlockDecoder.decipher("", (byte)58, 67);
                        DebugSettings.encodedStrings[11] = NameDecoder.unscramble("", (byte)58, 68);
                        DebugSettings.encodedStrings[12] = LabelDecoder.decrypt("", (byte)58, 66);
                        DebugSettings.encodedStrings[13] = TokenDecoder.unmask("", (byte)58, 69);
                        break;
                    }
                    case 1: {
                        DebugSettings.encodedStrings[0] = TextBlockDecoder.decode("", (byte)58, 65);
                        DebugSettings.encodedStrings[1] = DescriptorDecoder.unmask("", (byte)58, 69);
                        DebugSettings.encodedStrings[2] = KeyDecoder.unscramble("", (byte)58, 68);
                        DebugSettings.encodedStrings[3] = TokenDecoder.unscramble("", (byte)58, 68);
                        DebugSettings.encodedStrings[4] = NameDecoder.unmask("", (byte)58, 69);
                        DebugSettings.encodedStrings[5] = BootstrapErrorText.unscramble("", (byte)58, 68);
                        DebugSettings.encodedStrings[6] = HexStringDecoder.decipher("", (byte)58, 67);
                        DebugSettings.encodedStrings[7] = FieldDecoder.decipher("", (byte)58, 67);
                        DebugSettings.encodedStrings[8] = ChunkStringDecoder.reveal("", (byte)58, 70);
                        DebugSettings.encodedStrings[9] = BootstrapErrorText.unscramble("", (byte)58, 68);
                        DebugSettings.encodedStrings[10] = TokenDecoder.decrypt("", (byte)58, 66);
                        DebugSettings.encodedStrings[11] = SuffixDecoder.reveal("", (byte)58, 70);
                        DebugSettings.encodedStrings[12] = ValueDecoderHelper6.reveal("", (byte)58, 70);
                        DebugSettings.encodedStrings[13] = ValueDecoderHelper6.decrypt("", (byte)58, 66);
                        break;
                    }
                    case 2: {
                        DebugSettings.encodedStrings[0] = ConstantDecoder.decode("", (byte)58, 65);
                        break;
                    }
                    case 4: {
                        DebugSettings.encodedStrings[0] = ConstantDecoder.decipher("", (byte)58, 67);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        catch (Throwable throwable) {
            // Any failure, checked or not, is rethrown unchanged, so class initialization fails
            // with it.
            throw DebugSettings.rethrow(throwable);
        }
    }

    // looked up by name from bootstrap(); decrypts and caches the pooled string at the given index
    private static String a(int n, long l) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with 0x78 and a fixed constant, so siteKey and mixedSiteKey
        // lead to different DES keys.
        long key = l ^ 0x78L ^ 0x48ac1e245d2e79f3L;
        // Only the first call for an index decrypts; later calls return the cached string.
        if (decodedStrings[n] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            }
            catch (Exception exception) {
                // A failure to obtain the cipher or the key factory becomes an unchecked
                // RuntimeException, so this path adds no checked exception.
                throw new RuntimeException(MessageDecoderHelper6.decrypt("", (byte)61, 66));
            }
            byte[] key0 = new byte[8];
            key0[(0 >>> 55 | 0 << ~55 + 1) & ~0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; i++) {
                key0[i] = (byte)(key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(key0)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the pooled slot, decrypts it and reads the bytes as UTF-8; an n
            // outside 0 to 13 fails on the array index.
            DebugSettings.decodedStrings[n] = new String(cipher.doFinal(Base64.getDecoder().decode(DebugSettings.encodedStrings[n])), StandardCharsets.UTF_8);
        }
        return DebugSettings.decodedStrings[n];
    }

    /**
     * Returns a MutableCallSite bound to a(), adapted with asType to the type the caller asked
     * for; a lookup failure becomes a RuntimeException whose message includes the requested name
     * and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        try {
            return new MutableCallSite(lookup.findStatic(DebugSettings.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(SignatureDecoder.unmask("", (byte)2, 69), DebugSettings.class.getClassLoader())).asType(methodType));
        }
        catch (Exception exception) {
            throw new RuntimeException(BootstrapErrorText.decrypt("", (byte)2, 66) + name + HexStringDecoder.decode("", (byte)2, 65) + methodType.toString(), exception);
        }
    }

    /**
     * Resolves the bootstrap method handle once and caches it, or the LinkageError from resolving
     * it, in cell 1; a cached failure is thrown again on every later call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(DebugSettings.class, "", DebugSettings.bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linked.get();
    }

    /**
     * Matches bootstrap's parameters (Lookup, String, MethodType) and its Object return type.
     */
    private static MethodType bootstrapType() {
        Class<?>[] clsArray = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, clsArray);
    }

    /**
     * The (int, long) to String type that every decrypt call site and a() share.
     */
    private static MethodType decryptType() {
        Class<?>[] clsArray = {int.class, long.class};
        return MethodType.methodType(String.class, clsArray);
    }

    /**
     * The type parameter is inferred as an unchecked type at the call, so a checked Throwable
     * escapes undeclared; the RuntimeException return type lets callers write throw in front.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

    /**
     * Links its call site once, keeps it or the link error in cell 13, then calls its target with
     * (n, l); every decryptSite method follows this pattern, each with its own cell.
     */
    private static String decryptSite12(int n, long l) {
        String string;
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                MethodHandle methodHandle = DebugSettings.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = DebugSettings.decryptType();
                Object site = CallSiteLinkage.site(methodHandle, lookup, "", methodType);
                // keep returns whatever is in the cell, so if two threads link at once, both use
                // the site that was stored first.
                linked = CallSiteLinkage.keep(13, site, null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(13, null, linkageError);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String type; site() has already checked
            // the target's type against decryptType, so a mismatch shows up while linking.
            string = (String)((CallSite)linked.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            // Errors from a() are rethrown unchanged, checked ones included.
            throw CallSiteLinkage.pass(throwable);
        }
        return string;
    }

    /**
     * Uses cell 14; toJson calls it with index 13 to get the separator for key paths.
     */
    private static String decryptSite13(int n, long l) {
        String string;
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                MethodHandle methodHandle = DebugSettings.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = DebugSettings.decryptType();
                Object site = CallSiteLinkage.site(methodHandle, lookup, "", methodType);
                linked = CallSiteLinkage.keep(14, site, null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(14, null, linkageError);
            }
        }
        try {
            string = (String)((CallSite)linked.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
        return string;
    }

    /**
     * Uses cell 12; loadFrom calls it with index 9 for the empty key-list message.
     */
    private static String decryptSite11(int n, long l) {
        String string;
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                MethodHandle methodHandle = DebugSettings.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = DebugSettings.decryptType();
                Object site = CallSiteLinkage.site(methodHandle, lookup, "", methodType);
                linked = CallSiteLinkage.keep(12, site, null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(12, null, linkageError);
            }
        }
        try {
            string = (String)((CallSite)linked.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
        return string;
    }

    /**
     * Uses cell 11; loadFrom calls it with index 8 for the null key-list message.
     */
    private static String decryptSite10(int n, long l) {
        String string;
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                MethodHandle methodHandle = DebugSettings.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = DebugSettings.decryptType();
                Object site = CallSiteLinkage.site(methodHandle, lookup, "", methodType);
                linked = CallSiteLinkage.keep(11, site, null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(11, null, linkageError);
            }
        }
        try {
            string = (String)((CallSite)linked.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
        return string;
    }

    /**
     * Uses cell 10; setAll calls it with index 12 for the key whose boolean value it reads.
     */
    private static String decryptSite9(int n, long l) {
        String string;
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                MethodHandle methodHandle = DebugSettings.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = DebugSettings.decryptType();
                Object site = CallSiteLinkage.site(methodHandle, lookup, "", methodType);
                linked = CallSiteLinkage.keep(10, site, null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(10, null, linkageError);
            }
        }
        try {
            string = (String)((CallSite)linked.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
        return string;
    }

    /**
     * Uses cell 9; setAll calls it with index 11 for the key whose presence it checks.
     */
    private static String decryptSite8(int n, long l) {
        String string;
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                MethodHandle methodHandle = DebugSettings.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = DebugSettings.decryptType();
                Object site = CallSiteLinkage.site(methodHandle, lookup, "", methodType);
                linked = CallSiteLinkage.keep(9, site, null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(9, null, linkageError);
            }
        }
        try {
            string = (String)((CallSite)linked.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
        return string;
    }

    /**
     * Uses cell 8; get calls it with index 2 for the last piece of its out-of-range message.
     */
    private static String decryptSite7(int n, long l) {
        String string;
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                MethodHandle methodHandle = DebugSettings.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = DebugSettings.decryptType();
                Object site = CallSiteLinkage.site(methodHandle, lookup, "", methodType);
                linked = CallSiteLinkage.keep(8, site, null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(8, null, linkageError);
            }
        }
        try {
            string = (String)((CallSite)linked.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
        return string;
    }

    /**
     * Uses cell 7; get calls it with index 1 for the middle piece of its out-of-range message.
     */
    private static String decryptSite6(int n, long l) {
        String string;
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                MethodHandle methodHandle = DebugSettings.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = DebugSettings.decryptType();
                Object site = CallSiteLinkage.site(methodHandle, lookup, "", methodType);
                linked = CallSiteLinkage.keep(7, site, null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(7, null, linkageError);
            }
        }
        try {
            string = (String)((CallSite)linked.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
        return string;
    }

    /**
     * Uses cell 6; get calls it with index 0 for the first piece of its out-of-range message.
     */
    private static String decryptSite5(int n, long l) {
        String string;
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                MethodHandle methodHandle = DebugSettings.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = DebugSettings.decryptType();
                Object site = CallSiteLinkage.site(methodHandle, lookup, "", methodType);
                linked = CallSiteLinkage.keep(6, site, null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(6, null, linkageError);
            }
        }
        try {
            string = (String)((CallSite)linked.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
        return string;
    }

    /**
     * Uses cell 5; store calls it with index 7 for the last piece of its out-of-range message.
     */
    private static String decryptSite4(int n, long l) {
        String string;
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                MethodHandle methodHandle = DebugSettings.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = DebugSettings.decryptType();
                Object site = CallSiteLinkage.site(methodHandle, lookup, "", methodType);
                linked = CallSiteLinkage.keep(5, site, null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(5, null, linkageError);
            }
        }
        try {
            string = (String)((CallSite)linked.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
        return string;
    }

    /**
     * Uses cell 4; store calls it with index 6 for the middle piece of its out-of-range message.
     */
    private static String decryptSite3(int n, long l) {
        String string;
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                MethodHandle methodHandle = DebugSettings.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = DebugSettings.decryptType();
                Object site = CallSiteLinkage.site(methodHandle, lookup, "", methodType);
                linked = CallSiteLinkage.keep(4, site, null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(4, null, linkageError);
            }
        }
        try {
            string = (String)((CallSite)linked.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
        return string;
    }

    /**
     * Uses cell 3; store calls it with index 5 for the first piece of its out-of-range message.
     */
    private static String decryptSite2(int n, long l) {
        String string;
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                MethodHandle methodHandle = DebugSettings.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = DebugSettings.decryptType();
                Object site = CallSiteLinkage.site(methodHandle, lookup, "", methodType);
                linked = CallSiteLinkage.keep(3, site, null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            string = (String)((CallSite)linked.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
        return string;
    }

    /**
     * Uses cell 2; store calls it with index 4 when adjust returns null.
     */
    private static String decryptSite1(int n, long l) {
        String string;
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                MethodHandle methodHandle = DebugSettings.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = DebugSettings.decryptType();
                Object site = CallSiteLinkage.site(methodHandle, lookup, "", methodType);
                linked = CallSiteLinkage.keep(2, site, null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        try {
            string = (String)((CallSite)linked.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
        return string;
    }

    /**
     * Uses cell 0, as cell 1 holds the bootstrap handle; store calls it with index 3 when the
     * value is null.
     */
    private static String decryptSite0(int n, long l) {
        String string;
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                MethodHandle methodHandle = DebugSettings.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = DebugSettings.decryptType();
                Object site = CallSiteLinkage.site(methodHandle, lookup, "", methodType);
                linked = CallSiteLinkage.keep(0, site, null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            string = (String)((CallSite)linked.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
        return string;
    }

    /**
     * Holds either a linked value or the LinkageError from linking it, so a failed link is
     * remembered and thrown again instead of being retried.
     */
    private static final class CallSiteLinkage {
        /**
         * Fifteen cells: 0 and 2 to 14 for the decrypt call sites, and 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(15);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * compareAndSet only writes an empty cell, so the first result stored wins and later ones
         * are dropped; the return value is read back from the cell.
         */
        static CallSiteLinkage keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new CallSiteLinkage(object, linkageError));
            return cells.get(n);
        }

        /**
         * Throws the stored error when there is one, so callers never see a null value from a
         * failed link.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Rejects handles with fewer than two parameters or with no Lookup first, invokes the
         * handle with the arguments, and passes the result through an identity handle of the class
         * at argument index 2; Errors pass unchanged and other throwables are wrapped in
         * BootstrapMethodError.
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)objectArray[2]).invoke(methodHandle.invokeWithArguments((Object[])objectArray));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Invokes a bootstrap handle and demands a CallSite whose target type equals argument 2. A
         * wrong result type throws ClassCastException and a wrong target type throws
         * WrongMethodTypeException, both wrapped in BootstrapMethodError, which callers cache as a
         * LinkageError.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object v = methodHandle.invokeWithArguments((Object[])objectArray);
                if (!(v instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)v).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return v;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Same undeclared rethrow as the outer rethrow, for use inside this class.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T)throwable;
        }

        /**
         * Turns a reflective exception into the matching LinkageError; a LinkageError cause is
         * returned as it is. Later checks override earlier ones, so IncompatibleClassChangeError
         * is only the default. Example: a NoSuchMethodException with no cause becomes a
         * NoSuchMethodError with the same message and that exception as its cause.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }
    }
}
