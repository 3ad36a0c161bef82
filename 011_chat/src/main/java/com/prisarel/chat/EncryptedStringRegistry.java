/*
 * Keeps a process-wide table of configuration values, with one row per ChatEntry and one slot per
 * DataAccessor, and exports it as nested JSON. Values come in through insertChecked or insertAll,
 * which pick the first config key whose loaded value fits the accessor's default. They then pass
 * to insert, which converts the value, may translate color symbols and stores it in a
 * ContextHolder at the accessor's slot; getValue reads that slot back and toJson walks every row.
 * Exception messages come from a DES-decrypted string table, reached through method handles that
 * are linked lazily and cached per call site in CallSiteCache. The static initializer must finish
 * before any method runs, because it sets the numeric constants, sizes both string arrays and
 * loads the encrypted strings.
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
import java.util.function.Function;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Getter;

public abstract class EncryptedStringRegistry {

    private static int nullIndex = Integer.reverse(-1);
    private static int hashMaskB = (0 >>> 81 | 0 << ~81 + 1) & ~0;
    /**
     * Like the fields around it, this is assigned once in the static initializer and then only
     * read; the methods below use these values as table indexes, flags, masks and seeds for the
     * decryptSite calls.
     */
    private static int cipherKeyBits;
    private static long hashSeedB;
    private static int activeIndex;
    private static int errorCodeB;
    private static long errorSeedB;
    private static int errorMaskB;
    private static int errorMaskA;
    private static long formatSeedB;
    private static int formatMask;
    private static long formatSeedA;
    private static long formatSeedC;
    private static int defaultKeyFlag;
    private static int defaultFlagA;
    private static int errorCodeA;
    private static long errorSeedA;
    private static long messageSeedB;
    private static int lengthMaskB;
    private static int lengthMask;
    private static long lengthSeed;
    private static int messageMask;
    private static long messageSeedA;
    private static long messageSeedD;
    private static int firstSegment;
    private static int strictFlag;
    private static int growth;
    private static int copySourceOffset;
    private static int copyOffset;
    private static int lastIndexOffset;
    private static int initialIndex;
    private static int tableSize;
    private static int firstRow;
    private static int segmentIndex;
    private static int splitMask;
    private static int splitMaskB;
    private static long splitSeed;
    private static int startSegment;
    private static int tailSkip;
    private static int tailIndex;
    private static int decryptedCount;
    private static int stringCount;

    private static long cipherKey;

    /**
     * Lombok generates a static getter for this flag; setEnabled is the only method shown that
     * writes it.
     */
    @Getter
    private static boolean enabled;

    /**
     * The value table: the row index is ChatEntry.state and the column index is
     * DataAccessor.getSize(). It stays null until createTable first runs, and toJson and getValue
     * treat a null table or a missing holder as "no value".
     */
    static ContextHolder[][] entries;

    /**
     * Cache of plain texts, filled lazily by a() at the same index as the ciphertext in
     * encryptedStrings.
     */
    private static String[] decryptedStrings;
    private static String[] encryptedStrings;

    static {
        // Constants are stored in obfuscated form and evaluated at class load
        cipherKeyBits = Integer.reverse(-1);
        hashSeedB = Long.reverse(-2790470230665758558L);
        activeIndex = Integer.reverse(-1);
        errorCodeB = (1073741824 >>> 254 | 1073741824 << -254) & ~0;
        errorSeedB = Long.reverse(-2790470230665758558L);
        errorMaskB = Integer.reverse(1073741824);
        errorMaskA = Integer.reverse(-1);
        formatSeedB = Long.reverse(-2790470230665758558L);
        formatMask = Integer.reverse(-1073741824);
        formatSeedA = Long.reverse(-628742409527920478L);
        formatSeedC = Long.reverse(3314649325744685056L);
        defaultKeyFlag = Integer.reverse(Integer.MIN_VALUE);
        defaultFlagA = (33554432 >>> 121 | 33554432 << ~121 + 1) & ~0;
        errorCodeA = Integer.reverse(536870912);
        errorSeedA = Long.reverse(-628742409527920478L);
        messageSeedB = Long.reverse(3314649325744685056L);
        lengthMaskB = (5242880 >>> 212 | 5242880 << -212) & ~0;
        lengthMask = Integer.reverse(-1);
        lengthSeed = Long.reverse(-2790470230665758558L);
        messageMask = Integer.reverse(1610612736);
        messageSeedA = Long.reverse(-628742409527920478L);
        messageSeedD = Long.reverse(3314649325744685056L);
        firstSegment = (0 >>> 52 | 0 << ~52 + 1) & ~0;
        strictFlag = (4194304 >>> 182 | 4194304 << -182) & ~0;
        growth = Integer.reverse(Integer.MIN_VALUE);
        copySourceOffset = 0 >>> 17 | 0 << ~17 + 1;
        copyOffset = Integer.reverse(0);
        lastIndexOffset = 1073741824 >>> 126 | 1073741824 << ~126 + 1;
        initialIndex = 0 >>> 60 | 0 << ~60 + 1;
        tableSize = Integer.reverse(Integer.MIN_VALUE);
        firstRow = (0 >>> 104 | 0 << -104) & ~0;
        segmentIndex = (0 >>> 132 | 0 << ~132 + 1) & ~0;
        splitMask = Integer.reverse(-536870912);
        splitMaskB = Integer.reverse(-1);
        splitSeed = Long.reverse(-2790470230665758558L);
        startSegment = Integer.reverse(0);
        tailSkip = Integer.reverse(Integer.MIN_VALUE);
        tailIndex = Integer.reverse(Integer.MIN_VALUE);
        decryptedCount = Integer.reverse(268435456);
        stringCount = (134217728 >>> 248 | 134217728 << -248) & ~0;
        // Both arrays are sized from counts set just above, so these lines must follow those
        // assignments. initStrings then fills encryptedStrings, so it has to run after the array
        // exists.
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[stringCount];
        initStrings();
    }

    /**
     * Synchronized so that two entries created at the same moment cannot both copy the old table
     * and lose one another's row. Each call replaces the whole array instead of growing it in
     * place, so a reader holding the old reference keeps a consistent but older view.
     */
    private static synchronized void createTable(ChatEntry chatEntry) {

        // On the first call there is no table yet. The method allocates the outer array and a
        // single row whose length is the entry's priority, which caps how many accessor slots that
        // entry can hold.
        if (entries == null) {
            chatEntry.state = initialIndex;
            ContextHolder[][] holders = new ContextHolder[tableSize][];
            holders[firstRow] = new ContextHolder[chatEntry.priority];
            entries = holders;
            return;
        }

        // Grow the table by one row and assign it to the entry
        ContextHolder[][] old_holders = entries;
        // For later calls it copies the existing rows into a longer array, appends a fresh row and
        // stores that row's index in chatEntry.state so that insert and getValue can find it.
        ContextHolder[][] holders = new ContextHolder[old_holders.length + growth][];
        {
            System.arraycopy(old_holders, copySourceOffset, holders, copyOffset, old_holders.length);
        }
        int state = holders.length - lastIndexOffset;
        chatEntry.state = state;
        holders[state] = new ContextHolder[chatEntry.priority];
        entries = holders;
    }

    /**
     * Checks the accessor before storing anything: it needs a non-null, non-empty key list and a
     * non-null raw default. The first usable configured value then replaces the default before
     * insert runs. Each failed check throws IllegalArgumentException with a decrypted message.
     */
    public static void insertChecked(DataAccessor accessor, ChatEntry chatEntry, YamlConfigLoader loader, boolean color) {
        String[] keys2 = accessor.getRawType().getKeys();
        if (keys2 == null) {
            throw new IllegalArgumentException(decryptSite0(errorCodeA, errorSeedA ^ messageSeedB));
        }
        if (keys2.length == 0)
            throw new IllegalArgumentException(decryptSite1(lengthMaskB & lengthMask, lengthSeed));
        Object raw = accessor.getRaw();
        if (raw == null)
            throw new IllegalArgumentException(decryptSite2(messageMask, messageSeedA ^ messageSeedD) + accessor);
        {
            // The search starts at firstSegment. If no key gives a compatible value,
            // resolveSegment hands back the default itself, so insert always receives a non-null
            // value here.
            raw = resolveSegment(keys2, raw, loader, firstSegment);
            insert(accessor, chatEntry, raw, color);
        }
    }

    /**
     * Accessors are processed in array order with no catch, so the first failure stops the loop
     * and leaves the earlier accessors already inserted.
     */
    public static void insertAll(DataAccessor[] accessors, ChatEntry chatEntry, YamlConfigLoader loader) {
        for (DataAccessor accessor : accessors) {
            insertChecked(accessor, chatEntry, loader, strictFlag != 0);
        }
    }

    /**
     * Stores one converted value for an accessor under the given entry. The entry's row is created
     * on first use, which happens before the null check, so a call that rejects a null raw value
     * can still allocate a row.
     */
    public static void insert(DataAccessor accessor, ChatEntry chatEntry, Object raw, boolean color) {
        if (chatEntry.state == activeIndex)
            createTable(chatEntry);
        if (raw == null)
            throw new IllegalArgumentException(decryptSite3(errorCodeB, errorSeedB));
        // Conversion is delegated to the accessor itself, and a null result is rejected so the
        // table never holds a holder whose payload came from a failed conversion.
        Object data = accessor.convert(accessor, raw);
        if (data == null)
            throw new IllegalArgumentException(decryptSite4(errorMaskB & errorMaskA, formatSeedB));
        if (color) {
            if (data instanceof String) {
                data = ColorTranslator.replaceSymbolsC((String) data);
            } else if (data instanceof List) {
                // The list is copied first so the caller's list is never changed. Only String
                // elements are translated and other elements keep their place, so the list keeps
                // its length and order.
                List<Object> objectList = new ArrayList<>((List<?>) data);
                if (!objectList.isEmpty()) {
                    objectList.replaceAll(element -> {
                        if (element instanceof String) {
                            element = ColorTranslator.replaceSymbolsC((String) element);
                        }
                        return element;
                    });
                }
                // After translation the copy is passed through CollectionUtils.wrapList, and the
                // stored payload is whatever that returns.
                data = CollectionUtils.wrapList(objectList);
            }
        }
        ContextHolder[] holderArr = entries[chatEntry.state];
        // The slot is chosen by the accessor's size value, not by call order. A second insert for
        // the same accessor and entry replaces the earlier holder.
        int index = accessor.getSize();
        if (index < holderArr.length) {
            ContextHolder holder = new ContextHolder(accessor, chatEntry, data);
            {
                holderArr[index] = holder;
            }
        } else {
            // An index at or beyond the row length, which is the entry's priority, throws. The
            // message gets the accessor, the index and the row length as format arguments.
            throw new ArrayIndexOutOfBoundsException(String.format(decryptSite5(formatMask, formatSeedA ^ formatSeedC), accessor, index, holderArr.length));
        }
    }

    public static void setEnabled(boolean enabled) {
        {
            // FeatureToggle is updated before the local flag, so if that call throws, isEnabled
            // keeps its previous value.
            FeatureToggle.setEnabled(enabled);
        }
        EncryptedStringRegistry.enabled = enabled;
    }

    /**
     * Decrypts and caches string number index. The key is the seed XORed with two fixed constants,
     * and the 8 key bytes are taken from most to least significant. For example, a key of
     * 0x0102030405060708 gives bytes 01, 02, …, 08. The ciphertext is Base64-decoded, decrypted in
     * mode 2 (Cipher.DECRYPT_MODE) and read as UTF-8.
     */
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = seed ^ 0x74L ^ 0xe0fa78b8483b3d35L;
        // Decrypted strings are cached after the first lookup
        if (decryptedStrings[index] == null) {
            // A new Cipher and SecretKeyFactory are built only on a cache miss, so each index pays
            // the setup cost once per class load.
            Cipher cypher;
            SecretKeyFactory factory;
            try {
                cypher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ErrorTexts.unmask("", (byte) 120, 67));
            }
            byte[] keyB = new byte[8];
            keyB[0] = (byte) (int) (key >>> 56);
            for (int idx = 1; idx < 8; idx++) {
                keyB[idx] = (byte) (int) (key << idx * 8 >>> 56);
            }
            cypher.init(2, factory.generateSecret(new DESKeySpec(keyB)), new IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new String(cypher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * Runs from the static initializer and fills encryptedStrings through the switch below. With
     * length set to 1, the loop makes one pass and writes slots 0 to 7.
     */
    private static void initStrings() {
        try {
            cipherKey = 4980623950615831279L;
            long cipher = cipherKey ^ 0xE0FA78B8483B3D35L;
            Cipher cypher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyB = new byte[8];
            for (int idx = 0; idx < 8; idx++) keyB[idx] = (byte) (cipher << 8 * idx >>> 56);
            cypher.init(2, factory.generateSecret(new DESKeySpec(keyB)), new IvParameterSpec(new byte[8]));
            int length = 1;
            for (int index = 0; index < length; index++) {
                switch (index) {
                    case 0:
                        encryptedStrings[0] = CipherNames.translate("", (byte) 46, 70);
                        encryptedStrings[1] = KeyNames.translate("", (byte) 46, 70);
                        encryptedStrings[2] = PathNames.decode("", (byte) 46, 65);
                        encryptedStrings[3] = MessageNames.unmask("", (byte) 46, 67);
                        encryptedStrings[4] = FieldNames.restore("", (byte) 46, 69);
                        encryptedStrings[5] = ValueNames.unmask("", (byte) 46, 67);
                        encryptedStrings[6] = TypeNames.reveal("", (byte) 46, 68);
                        encryptedStrings[7] = LabelNames.translate("", (byte) 46, 70);
                        break;
                    case 1:
                        encryptedStrings[0] = EntryNames.unmask("", (byte) 46, 67);
                        encryptedStrings[1] = SectionNames.decode("", (byte) 46, 65);
                        encryptedStrings[2] = PathNames.decode("", (byte) 46, 65);
                        encryptedStrings[3] = OptionNames.translate("", (byte) 46, 70);
                        encryptedStrings[4] = FormatNames.translate("", (byte) 46, 70);
                        encryptedStrings[5] = PathNames.restore("", (byte) 46, 69);
                        encryptedStrings[6] = EntryNames.unmask("", (byte) 46, 67);
                        encryptedStrings[7] = TokenNames.translate("", (byte) 46, 70);
                        break;
                    case 2:
                        encryptedStrings[0] = MessageNames.decode("", (byte) 46, 65);
                        break;
                    case 4:
                        encryptedStrings[0] = FieldNames.reveal("", (byte) 46, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            // Any failure, checked ones included, is rethrown unchanged through sneakyThrow. When
            // this happens during static initialization, it stops the class from loading.
            throw sneakyThrow(t);
        }
    }

    /**
     * Same as insert, with the color flag taken from defaultKeyFlag instead of from the caller.
     */
    public static void insertWithDefault(DataAccessor accessor, ChatEntry chatEntry, Object raw) {
        insert(accessor, chatEntry, raw, defaultKeyFlag != 0);
    }

    public static void addValue(DataAccessor accessor, Object raw) {
        // The entry comes from the accessor's own key, so the value is filed under the ChatEntry
        // that the accessor reports. defaultFlagA supplies the color flag.
        insert(accessor, accessor.getKey(), raw, defaultFlagA != 0);
    }

    /**
     * Walks keys from index onward and returns the first loaded value that is non-null and
     * compatible with raw. Compatible means raw is null, raw is Iterable, or raw's class is
     * assignable from the value's class. For example, with keys ["a","b"] and raw = Integer 5: if
     * "a" loads a String, it is rejected and the walk recurses to index 1; if "b" loads an Integer
     * 7, then 7 is returned. If neither fits, 5 is returned.
     */
    private static Object resolveSegment(String[] keys, Object raw, YamlConfigLoader loader, int index) {
        if (index >= keys.length)
            return raw;
        // Try each key in turn until one yields a value compatible with the raw default
        Object value = loader.get(keys[index++]);
        // An Iterable default accepts any non-null value, so list-typed settings are not
        // type-checked here. Recursion depth equals the number of keys left to try.
        return (value == null || (raw != null && !(raw instanceof Iterable) && !raw.getClass().isAssignableFrom(value.getClass())))
                ?
                resolveSegment(keys, raw, loader, index)
                :
                value;
    }

    /**
     * Builds a fresh JSONObject on each call. Top-level members are section names taken from each
     * holder's owner text, and values sit under nested objects built from the accessor's key path.
     * With no table yet, it returns an empty object.
     */
    public static JSONObject toJson(boolean skipSection) {
        JSONObject jsonObject = new JSONObject();
        if (entries == null) {
            return jsonObject;
        }
        // Nested objects are cached by section name and by "<depth><segment>"
        Map<String, JSONObject> sections = new HashMap<>();
        {
            for (ContextHolder[] holders : entries) {
                {
                    for (ContextHolder holder : holders) {
                        {
                            if (holder == null)
                                continue;
                            DataAccessor dataAccessor = holder.target;
                            // When skipSection is true, holders whose accessor is a SectionPath
                            // are left out of the output.
                            if (skipSection && dataAccessor instanceof SectionPath)
                                continue;
                            String section = holder.owner.text;
                            // The lambda puts the new section object into the root as it creates
                            // it, so each section name is attached to the root only once however
                            // many holders share it.
                            JSONObject jsonSection = sections.computeIfAbsent(section, (Function<String, JSONObject>) s -> {
                                JSONObject j = new JSONObject();
                                jsonObject.put(section, j);
                                return j;
                            });
                            String[] keys = dataAccessor.getRawType().getKeys();
                            // Only the key at segmentIndex is used for the JSON path, and it is
                            // split on a decrypted separator. The other keys used for loading play
                            // no part here.
                            String key = keys[segmentIndex];
                            String[] parts = key.split(decryptSite6(splitMask & splitMaskB, splitSeed));
                            JSONObject currentObject = jsonSection;
                            {
                                for (int i = startSegment; i < parts.length - tailSkip; i++) {
                                    // The loop variable and the current object are copied into
                                    // final locals because the lambda below may only capture
                                    // effectively final values.
                                    final int aw1 = i;
                                    final JSONObject parent = currentObject;
                                    // Each intermediate part makes or reuses a nested object that
                                    // is attached to the object one level up. The startSegment and
                                    // tailSkip bounds decide which parts become nesting levels.
                                    currentObject = sections.computeIfAbsent(i + parts[i], (Function<String, JSONObject>) p -> {
                                        JSONObject nested = new JSONObject();
                                        parent.put(parts[aw1], nested);
                                        return nested;
                                    });
                                }
                                int index = parts.length - tailIndex;
                                // The remaining part picked by tailIndex becomes the field name. A
                                // null payload is written as JSONObject.NULL, so the key still
                                // appears in the output with an explicit null.
                                currentObject.put(parts[index], holder.payload != null ? (Object) holder.payload : JSONObject.NULL);
                            }
                        }
                    }
                }
            }
            return jsonObject;
        }
    }

    /**
     * Reads back the payload stored by insert. It gives null when the entry's state equals
     * nullIndex or when no holder is in the slot, and throws when the accessor's index is past the
     * end of the row.
     */
    @Nullable
    public static Object getValue(DataAccessor accessor, ChatEntry chatEntry) {
        int state = chatEntry.state;
        // This check comes before the table is read, so an entry in that state never touches
        // entries, which may still be null.
        if (state == nullIndex)
            return null;
        ContextHolder[] holderArr = entries[state];
        int index = accessor.getSize();
        if (index < holderArr.length) {
            ContextHolder holder = holderArr[index];
            return holder != null
                    ?
                    holder.payload
                    :
                    null;
        } else {
            // The out-of-range message is formatted with the accessor, the index and the row
            // length, just as in insert.
            throw new ArrayIndexOutOfBoundsException(String.format(decryptSite7(hashMaskB & cipherKeyBits, hashSeedB), accessor, index, holderArr.length));
        }
    }

    // Links the string call sites to the static method named "a"
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Finds the target by its name and a method descriptor decoded at run time, then
            // adapts it with asType to the type requested for this site. Wrapping it in a
            // MutableCallSite lets CallSiteCache.site check the target type against the request.
            return new MutableCallSite(lookup.findStatic(EncryptedStringRegistry.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorTexts.reveal("", (byte) 77, 68), EncryptedStringRegistry.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // Any lookup or adaptation failure becomes a RuntimeException whose message holds the
            // site name and the requested type.
            throw new RuntimeException(LinkTexts.unpack("", (byte) 77, 66) + name + OptionNames.unmask("", (byte) 77, 67) + type.toString(), e);
        }
    }

    /**
     * The unchecked cast to T is erased, so any Throwable, checked ones included, is thrown
     * without being declared. The RuntimeException return type only lets callers write "throw
     * sneakyThrow(t)".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links its call site on first use and keeps it in cell 0. It then calls the site's target
     * with exactly (int, long) returning String, as invokeExact requires. A link failure is cached
     * as well, so every later call rethrows the same LinkageError.
     */
    private static String decryptSite0(int index, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // The cast to String and the argument types must match decryptType exactly, or
            // invokeExact throws WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Resolves the bootstrap method handle once and keeps it in cell 1, which all the decryptSite
     * methods share. A reflective failure is turned into the matching LinkageError and cached, so
     * it is not retried.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1,
                        MethodHandles.lookup()
                        .findStatic(EncryptedStringRegistry.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The shape a bootstrap method must have: (Lookup, String, MethodType) returning Object. The
     * static bootstrap method above matches it.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The type every decryptSite call site is linked to, (int, long) returning String, which
     * matches a().
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern as decryptSite0, with this site cached in cell 2. Each decryptSite method owns
     * one cell from 0 and 2 to 8, and cell 1 holds the bootstrap handle, so cells has nine slots.
     */
    private static String decryptSite1(int index, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite2(int index, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite3(int index, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite4(int index, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite5(int index, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite6(int index, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite7(int index, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * One write-once cell per lazily linked handle. Each cell holds either the linked value or the
     * LinkageError raised while linking it.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<CallSiteCache>(9);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first writer win. When threads race, every thread reads
            // back that same stored instance, so all callers share one link result.
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return (CallSiteCache) cells.get(cell);
        }

        /**
         * A cached failure is rethrown on each call instead of linking again.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals the requested type in args[2]. Errors pass through unchanged, and any other
         * throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Checks that the bootstrap takes at least two parameters and starts with a Lookup. It
         * then passes the bootstrap result through an identity handle of the class in args[2],
         * which casts the result to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to the LinkageError of the same kind: IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError, falling back to IncompatibleClassChangeError. A
         * cause that is already a LinkageError is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            LinkageError linkageError;
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            linkageError = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(error.getMessage());
            }
            // The new error's cause is the original cause, or the reflective exception itself when
            // it has none.
            linkageError.initCause(error.getCause() == null ? error : error.getCause());
            return linkageError;
        }

        /**
         * Rethrows any Throwable unchecked, in the same way as sneakyThrow, so linked targets can
         * raise checked exceptions through invokeExact.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

}
