/*
 * Caches configuration values per chat channel in a two-level array and exports them as nested
 * JSON. apply and applyAll resolve each accessor's value by trying its path names against a
 * ChatStore in order, falling back to the accessor's default. setValue then adapts the value,
 * optionally filters its text, and stores it in the row picked by channel.mode at the slot picked
 * by accessor.size(). A channel gets its row lazily through the synchronized prepareCache on its
 * first setValue, and lookup answers null while channel.mode is still -1. Exception texts and the
 * store keys read by applyAll come from encrypted constants, decrypted on first use through lazily
 * linked method-handle call sites and then cached.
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

public abstract class StatusUpdater {

    /**
     * One row per channel, indexed by ChatChannel.mode. Each row has channel.index slots, and each
     * slot holds the CacheEntry of the accessor whose size() equals that slot number. prepareCache
     * adds rows and nothing here removes them.
     */
    static CacheEntry[][] channels;
    /**
     * Written by setFlags, or by applyAll when the store holds the enabled key; read by isEnabled.
     */
    private static boolean enabled;
    private static boolean verbose;

    /**
     * Plain texts produced by a(), one per index, each null until first requested.
     */
    private static String[] decodedStrings;
    /**
     * Base64 ciphertexts filled by initStrings; a() decrypts slot idx of this array.
     */
    private static String[] encodedStrings;

    /**
     * Assigned in initStrings, then XORed with the same mask that a() applies to its keys.
     */
    private static long keySeed;

    /**
     * The shift-or expressions here are rotations and the reverse calls are bit reversals, so
     * every such field folds to a fixed value. Rotating -1 gives -1, so noCacheMode is -1, the
     * mode that lookup treats as having no row.
     */
    private static int noCacheMode = (-1 >>> 175 | -1 << -175) & ~0;

    private static int lookupRangeIndex = Integer.reverse(0);

    /**
     * Index and key pairs like this one go to the string accessors below, which forward them to
     * a(). A key that has a matching Mask field is XORed with that mask at the call.
     */
    private static long lookupRangeKey = Long.reverse(8337323428002156409L);

    private static long lookupRangeKeyMask = Long.reverse(-4467570830351532032L);

    private static int lookupSlotIndex = Integer.reverse(Integer.MIN_VALUE);

    private static long lookupSlotKey = Long.reverse(-5641849815355863175L);

    private static int lookupLengthIndex = (134217728 >>> 58 | 134217728 << ~58 + 1) & ~0;

    private static int lookupLengthIndexMask = (-1 >>> 12 | -1 << -12) & ~0;

    private static long lookupLengthKey = Long.reverse(-5641849815355863175L);

    /**
     * Integer.reverse(-1) is -1, the same value as noCacheMode, so a channel without a row is both
     * skipped by lookup and prepared by setValue.
     */
    private static int unsetMode = Integer.reverse(-1);

    private static int nullValueIndex = Integer.reverse(-1073741824);

    private static int nullValueIndexMask = -1 >>> 100 | -1 << ~100 + 1;

    private static long nullValueKey = Long.reverse(-5641849815355863175L);

    private static int invalidValueIndex = 256 >>> 166 | 256 << ~166 + 1;

    private static long invalidValueKey = Long.reverse(8337323428002156409L);

    private static long invalidValueKeyMask = Long.reverse(-4467570830351532032L);

    private static int storeRangeIndex = 1073741825 >>> 158 | 1073741825 << ~158 + 1;

    private static int storeRangeIndexMask = -1 >>> 117 | -1 << -117;

    private static long storeRangeKey = Long.reverse(-5641849815355863175L);

    private static int storeSlotIndex = 6291456 >>> 148 | 6291456 << -148;

    private static long storeSlotKey = Long.reverse(-5641849815355863175L);

    private static int storeLengthIndex = Integer.reverse(-536870912);

    private static long storeLengthKey = Long.reverse(8337323428002156409L);

    private static long storeLengthKeyMask = Long.reverse(-4467570830351532032L);

    /**
     * Integer.reverse(Integer.MIN_VALUE) is 1, so the three-argument setValue filters text.
     */
    private static int channelFilterFlag = Integer.reverse(Integer.MIN_VALUE);

    /**
     * 262144 is 2^18. Rotating it right by 18 gives 1, so setValue(accessor, value) also filters
     * text.
     */
    private static int accessorFilterFlag = (262144 >>> 18 | 262144 << -18) & ~0;

    private static int nullPathIndex = Integer.reverse(268435456);

    private static long nullPathKey = Long.reverse(8337323428002156409L);

    private static long nullPathKeyMask = Long.reverse(-4467570830351532032L);

    private static int emptyPathIndex = Integer.reverse(-1879048192);

    private static int emptyPathIndexMask = -1 >>> 152 | -1 << -152;

    private static long emptyPathKey = Long.reverse(-5641849815355863175L);

    private static int missingDefaultIndex = (20971520 >>> 181 | 20971520 << ~181 + 1) & ~0;

    private static int missingDefaultIndexMask = Integer.reverse(-1);

    private static long missingDefaultKey = Long.reverse(-5641849815355863175L);

    /**
     * 0 in any rotation, so resolve starts at the first path name.
     */
    private static int resolveStart = 0 >>> 248 | 0 << ~248 + 1;

    private static int enabledCheckIndex = Integer.reverse(-805306368);

    private static long enabledCheckKey = Long.reverse(8337323428002156409L);

    private static long enabledCheckKeyMask = Long.reverse(-4467570830351532032L);

    private static int enabledValueIndex = Integer.reverse(805306368);

    private static long enabledValueKey = Long.reverse(8337323428002156409L);

    private static long enabledValueKeyMask = Long.reverse(-4467570830351532032L);

    /**
     * Evaluates to 1, so applyAll passes true to apply for every accessor.
     */
    private static int applyFilterFlag = Integer.reverse(Integer.MIN_VALUE);

    /**
     * Integer.MIN_VALUE rotated right by 159 (159 mod 32 = 31) is 1, so prepareCache adds exactly
     * one row per call.
     */
    private static int growBy = (Integer.MIN_VALUE >>> 159 | Integer.MIN_VALUE << ~159 + 1) & ~0;

    private static int copySrcPos = Integer.reverse(0);

    private static int copyDstPos = (0 >>> 68 | 0 << ~68 + 1) & ~0;

    /**
     * 2^25 rotated right by 57 (57 mod 32 = 25) is 1, so the new row sits at the last index of the
     * grown array.
     */
    private static int newRowOffset = 33554432 >>> 57 | 33554432 << ~57 + 1;

    /**
     * 0: the first channel prepared gets mode 0.
     */
    private static int initialMode = Integer.reverse(0);

    /**
     * 1: the first allocation holds just the first channel's row.
     */
    private static int initialLength = Integer.reverse(Integer.MIN_VALUE);

    private static int initialRow = Integer.reverse(0);

    private static int firstRow = (0 >>> 37 | 0 << -37) & ~0;

    private static int firstColumn = Integer.reverse(0);

    /**
     * 0: toJson builds its key path from the first short name only.
     */
    private static int pathIndex = (0 >>> 130 | 0 << -130) & ~0;

    private static int separatorIndex = (13631488 >>> 20 | 13631488 << ~20 + 1) & ~0;

    private static long separatorKey = Long.reverse(-5641849815355863175L);

    private static int firstSegment = 0 >>> 172 | 0 << -172;

    /**
     * 1: the segment loop in toJson stops before the last segment, which holds the value.
     */
    private static int parentSegmentOffset = Integer.reverse(Integer.MIN_VALUE);

    private static int lastSegmentOffset = Integer.reverse(Integer.MIN_VALUE);

    /**
     * 0x70000000 reversed is 14, the number of ciphertext slots initStrings fills.
     */
    private static int decodedLength = Integer.reverse(1879048192);

    /**
     * 0x38000 rotated right by 14 (78 mod 32) is also 14, so both string arrays have matching
     * lengths.
     */
    private static int encodedLength = 229376 >>> 78 | 229376 << ~78 + 1;

    static {
        // Both arrays must exist before initStrings writes into them, so they are allocated first.
        decodedStrings = new String[decodedLength];
        encodedStrings = new String[encodedLength];
        // Runs during class initialization, so encodedStrings is filled before any call to a().
        initStrings();
    }

    /**
     * Resolves one accessor's value from the store and caches it for the channel. The path and
     * default checks run before any store access, so a bad accessor fails without touching the
     * cache.
     */
    public static void apply(ConfigAccessor configAccessor, ChatChannel channel, ChatStore chatStore, boolean filter) {
        // Candidate store keys in priority order; path[0] is tried first.
        String[] path = configAccessor.getOwner().getShort();
        if (path == null) {
            throw new IllegalArgumentException(nullPathMessage(nullPathIndex, nullPathKey ^ nullPathKeyMask));
        }
        if (path.length == 0) {
            throw new IllegalArgumentException(emptyPathMessage(emptyPathIndex & emptyPathIndexMask, emptyPathKey));
        }
        // The default doubles as the type template in resolve, so it must be non-null.
        Object defValue = configAccessor.getDefault();
        if (defValue == null) {
            throw new IllegalArgumentException(missingDefaultMessage(missingDefaultIndex & missingDefaultIndexMask, missingDefaultKey) + configAccessor);
        }
        // Yields either a stored value that fits the default's type or the default itself, never
        // null.
        Object value = resolve(path, defValue, chatStore, resolveStart);
        setValue(configAccessor, channel, value, filter);
    }

    /**
     * Refreshes the enabled flag only when the store has the enabled key, so a missing key keeps
     * the current value. Each accessor is then applied in array order with filtering on.
     */
    public static void applyAll(ConfigAccessor[] configAccessors, ChatChannel channel, ChatStore chatStore) {
        if (chatStore.contains(enabledCheckName(enabledCheckIndex, enabledCheckKey ^ enabledCheckKeyMask))) {
            enabled = chatStore.getBoolean(enabledValueName(enabledValueIndex, enabledValueKey ^ enabledValueKeyMask));
        }
        for (ConfigAccessor configAccessor : configAccessors) {
            apply(configAccessor, channel, chatStore, applyFilterFlag != 0);
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Overwrites both flags; a later applyAll may replace enabled again from the store.
     */
    public static void setFlags(boolean enabled0, boolean verbose0) {
        enabled = enabled0;
        verbose = verbose0;
    }

    public static boolean isVerbose() {
        return verbose;
    }

    /**
     * Uses configAccessor.getPath() as the channel and filters text, because accessorFilterFlag is
     * 1.
     */
    public static void setValue(ConfigAccessor configAccessor, Object value) {
        setValue(configAccessor, configAccessor.getPath(), value, accessorFilterFlag != 0);
    }

    /**
     * Walks path from index by recursion, one store lookup per name, and returns the first hit
     * that fits defValue. If all names miss, it returns defValue. Example: path {"a", "b"},
     * default Integer 5, store a = "x", b = 7. "x" is rejected because Integer is not assignable
     * from String, so the result is 7.
     */
    private static Object resolve(String[] path, Object defValue, ChatStore chatStore, int index) {
        if (index < path.length) {
            Object resolved = chatStore.find(path[index++]);
            // A hit is skipped when it is null, or when defValue is neither null nor an Iterable
            // and its class cannot hold the hit's class. An Iterable default therefore accepts any
            // non-null stored value.
            if (resolved == null || !(defValue == null || defValue instanceof Iterable) && !defValue.getClass().isAssignableFrom(resolved.getClass())) {
                return resolve(path, defValue, chatStore, index);
            }
            return resolved;
        } else {
            return defValue;
        }
    }

    /**
     * Returns the value cached for this accessor on this channel, or null when the channel has no
     * row or the slot is empty. An accessor whose size() is beyond the row length raises
     * ArrayIndexOutOfBoundsException, and the message names the accessor, the slot and the row
     * length.
     */
    @Nullable
    public static Object lookup(ConfigAccessor configAccessor, ChatChannel channel) {
        int mode = channel.mode;
        // A mode of -1 means prepareCache has not run for this channel, so the array is not
        // indexed.
        if (mode != noCacheMode) {
            CacheEntry[] cacheEntries = channels[mode];
            int size = configAccessor.size();
            if (size < cacheEntries.length) {
                CacheEntry cacheEntry = cacheEntries[size];
                return cacheEntry != null ? cacheEntry.value : null;
            } else {
                throw new ArrayIndexOutOfBoundsException(lookupRangeMessage(lookupRangeIndex, lookupRangeKey ^ lookupRangeKeyMask) + configAccessor + lookupSlotLabel(lookupSlotIndex, lookupSlotKey) + size + lookupLengthLabel(lookupLengthIndex & lookupLengthIndexMask, lookupLengthKey) + cacheEntries.length);
            }
        }
        return null;
    }

    /**
     * Flattens the cache into JSON. Each channel name is a top-level object, inside it the first
     * short name is split into segments that become nested objects, and the last segment holds the
     * value. With skipInternal, InternalConfigAccessor entries are left out. If no row was ever
     * prepared, the result is an empty object.
     */
    public static JSONObject toJson(boolean skipInternal) {
        JSONObject object = new JSONObject();
        if (channels != null) {
            // Groups and nested sections created so far, keyed by channel name or by depth plus section name
            Map<String, JSONObject> sections = new HashMap<>();
            CacheEntry[][] rows = channels;
            int length = rows.length;
            for (int row = firstRow; row < length; row++) {
                CacheEntry[] cacheEntries = rows[row];
                int rowLength = cacheEntries.length;
                for (int column = firstColumn; column < rowLength; column++) {
                    CacheEntry cacheEntry = cacheEntries[column];
                    if (cacheEntry != null) {
                        ConfigAccessor configAccessor = cacheEntry.accessor;
                        if (skipInternal && configAccessor instanceof InternalConfigAccessor) {
                            continue;
                        }
                        String name = cacheEntry.channel.name;
                        // computeIfAbsent attaches a channel's group to the result only at its
                        // first use, so later entries of the same channel reuse it.
                        JSONObject group = sections.computeIfAbsent(name, key -> {
                            JSONObject child = new JSONObject();
                            object.put(name, child);
                            return child;
                        });
                        // Only the first short name of the owner shapes the JSON path; the
                        // separator text comes from an encrypted constant.
                        String[] path = configAccessor.getOwner().getShort()[pathIndex].split(pathSeparator(separatorIndex, separatorKey));
                        JSONObject current = group;
                        // Creates or reuses one object per segment except the last. For segments
                        // [s0, s1, s2], the loop descends group -> s0 -> s1.
                        for (int segment = firstSegment; segment < path.length - parentSegmentOffset; segment++) {
                            final JSONObject parent = current;
                            final int segmentIndex = segment;
                            // The map key prefixes the segment depth, so equal names at different
                            // depths get different objects.
                            current = sections.computeIfAbsent(segment + path[segment], key -> {
                                JSONObject child = new JSONObject();
                                parent.put(path[segmentIndex], child);
                                return child;
                            });
                        }
                        // The last segment becomes the field; a null cached value is written as
                        // JSONObject.NULL so the key still appears.
                        current.put(path[path.length - lastSegmentOffset],
                                cacheEntry.value != null ? (Object) cacheEntry.value : JSONObject.NULL);
                    }
                }
            }
        }
        return object;
    }

    /**
     * Gives a channel its own row. It grows channels by one row and assigns the new index to
     * channel.mode, or creates a one-row array for the first channel. Example: with 2 existing
     * rows, the new array has 3 and the channel gets mode 2. Being synchronized keeps two channels
     * from being handed the same row.
     */
    private static synchronized void prepareCache(ChatChannel channel) {
        if (channels != null) {
            CacheEntry[][] ex = channels;
            CacheEntry[][] grown = new CacheEntry[ex.length + growBy][];
            // Copies only row references, so existing rows and their entries carry over unchanged.
            System.arraycopy(ex, copySrcPos, grown, copyDstPos, ex.length);
            int mode = grown.length - newRowOffset;
            channel.mode = mode;
            // The row size comes from channel.index, which bounds the accessor sizes this channel
            // can store.
            grown[mode] = new CacheEntry[channel.index];
            channels = grown;
        } else {
            channel.mode = initialMode;
            CacheEntry[][] created = new CacheEntry[initialLength][];
            created[initialRow] = new CacheEntry[channel.index];
            channels = created;
        }
    }

    /**
     * Filters text, because channelFilterFlag is 1.
     */
    public static void setValue(ConfigAccessor configAccessor, ChatChannel channel, Object value) {
        setValue(configAccessor, channel, value, channelFilterFlag != 0);
    }

    /**
     * Adapts value through the accessor, optionally normalizes its text, and stores a new
     * CacheEntry in the channel's row at slot configAccessor.size(). The row is prepared before
     * the null check, so even a rejected call leaves the channel with a row. An existing entry in
     * the slot is overwritten.
     */
    public static void setValue(ConfigAccessor configAccessor, ChatChannel channel, Object value, boolean replace) {
        if (channel.mode == unsetMode) {
            prepareCache(channel);
        }
        if (value == null) {
            throw new IllegalArgumentException(nullValueMessage(nullValueIndex & nullValueIndexMask, nullValueKey));
        }
        // A null result means the accessor rejected the value, and an IllegalArgumentException
        // follows.
        Object adapted = configAccessor.adapt(configAccessor, value);
        if (adapted == null) {
            throw new IllegalArgumentException(invalidValueMessage(invalidValueIndex, invalidValueKey ^ invalidValueKeyMask));
        }
        // When replace is set, a String is passed through ChatTextFilter.convertNormal. A List has
        // each String element converted, and other element types are left unchanged.
        if (replace) {
            if (adapted instanceof String) {
                adapted = ChatTextFilter.convertNormal((String) adapted);
            } else if (adapted instanceof List) {
                // Works on a copy, so the list returned by adapt is not modified.
                List<Object> list = new ArrayList<>((List<Object>) adapted);
                if (!list.isEmpty()) {
                    list.replaceAll(obj -> obj instanceof String ? ChatTextFilter.convertNormal((String) obj) : obj);
                }
                // The cached list is built from the converted copy through
                // ImmutableListFactory.copyOf.
                adapted = ImmutableListFactory.copyOf(list);
            }
        }
        // channel.mode is valid here because prepareCache ran above for an unprepared channel.
        CacheEntry[] cacheEntries = channels[channel.mode];
        int size = configAccessor.size();
        if (size < cacheEntries.length) {
            cacheEntries[size] = new CacheEntry(configAccessor, channel, adapted);
        } else {
            throw new ArrayIndexOutOfBoundsException(storeRangeMessage(storeRangeIndex & storeRangeIndexMask, storeRangeKey) + configAccessor + storeSlotLabel(storeSlotIndex, storeSlotKey) + size + storeLengthLabel(storeLengthIndex, storeLengthKey ^ storeLengthKeyMask) + cacheEntries.length);
        }
    }

    // Decrypts the constant string at the given index once and caches it; looked up by name from bootstrap
    private static String a(int idx, long key1) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Unmasks the key with two constants before use. The result is cached per index, so each
        // string is decrypted only once.
        long key = key1 ^ 0x43L ^ 0x31f5768db61fc6f0L;
        if (decodedStrings[idx] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ChatTextDecoder.unwrap("", (byte) 59, 70));
            }
            // Splits the long into eight big-endian bytes for the DES key: 0x0102030405060708
            // gives {1, 2, 3, 4, 5, 6, 7, 8}.
            byte[] rk = new byte[8];
            rk[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                rk[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(rk)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored ciphertext, decrypts it and reads the bytes as UTF-8.
            decodedStrings[idx] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[idx])), StandardCharsets.UTF_8);
        }
        return decodedStrings[idx];
    }

    // Links each string call site to the decrypting method
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Finds the static string method of this class and adapts its handle to the call
            // site's type, so a mismatch fails here.
            MethodHandle target = lookup.findStatic(StatusUpdater.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ChatStringDecoder.decode("", (byte) 115, 67), StatusUpdater.class.getClassLoader()));
            // A MutableCallSite lets the linked target be read through getTarget by the string
            // accessors.
            return new MutableCallSite(target.asType(type));
        } catch (Exception e) {
            // Wraps any lookup failure with the requested name and type in the message.
            throw new RuntimeException(StringDecoder.unwrap("", (byte) 115, 70) + name + ErrorMessages.decrypt("", (byte) 115, 69) + type.toString(), e);
        }
    }

    private static void initStrings() {
        try {
            keySeed = -6993463601701311026L;
            // Derives key bytes the same way a() does, by XOR with the shared mask and then
            // big-endian splitting.
            long ks = keySeed ^ 0x31f5768db61fc6f0L;
            Cipher c = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory fw = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] rk = new byte[8];
            rk[0] = (byte) (ks >>> 56);
            for (int i = 1; i < 8; i++) {
                rk[i] = (byte) (ks << i * 8 >>> 56);
            }
            c.init(Cipher.DECRYPT_MODE, fw.generateSecret(new DESKeySpec(rk)), new IvParameterSpec(new byte[8]));
            for (int i = 0, il = 1; i < il; i++) {
                switch (i) {
                    case 0: {
                        // Fills the fourteen ciphertext slots, 0 to 13, that a() reads by index.
                        encodedStrings[0] = MessageDecryptor.decode("", (byte) 31, 67);
                        encodedStrings[1] = SecretTextDecoder.decipher("", (byte) 31, 68);
                        encodedStrings[2] = ObfuscatedTextReader.decode("", (byte) 31, 67);
                        encodedStrings[3] = CipherTextDecoder.unmask("", (byte) 31, 65);
                        encodedStrings[4] = MaskedStringDecoder.decrypt("", (byte) 31, 69);
                        encodedStrings[5] = EncodedTextSource.decrypt("", (byte) 31, 69);
                        encodedStrings[6] = ChannelTexts.decrypt("", (byte) 31, 69);
                        encodedStrings[7] = ScrambledTextDecoder.unwrap("", (byte) 31, 70);
                        encodedStrings[8] = HiddenTextDecoder.decrypt("", (byte) 31, 69);
                        encodedStrings[9] = CipherTextDecoder.decipher("", (byte) 31, 68);
                        encodedStrings[10] = CipherTextDecoder.decrypt("", (byte) 31, 69);
                        encodedStrings[11] = ObfuscatedTextReader.unwrap("", (byte) 31, 70);
                        encodedStrings[12] = DescriptorDecoder.unmask("", (byte) 31, 65);
                        encodedStrings[13] = MessageDecryptor.decode("", (byte) 31, 67);
                    }
                    break;

                    case 1: {
                        encodedStrings[0] = ErrorMessages.decode("", (byte) 31, 67);
                        encodedStrings[1] = BootstrapMessages.unwrap("", (byte) 31, 70);
                        encodedStrings[2] = AliasStrings.decipher("", (byte) 31, 68);
                        encodedStrings[3] = MessageDecryptor.decode("", (byte) 31, 67);
                        encodedStrings[4] = StringDecoder.unmask("", (byte) 31, 65);
                        encodedStrings[5] = ChatStringDecoder.decipher("", (byte) 31, 68);
                        encodedStrings[6] = PackedTextDecoder.unscramble("", (byte) 31, 66);
                        encodedStrings[7] = ChannelTexts.unwrap("", (byte) 31, 70);
                        encodedStrings[8] = BootstrapErrorStrings.decipher("", (byte) 31, 68);
                        encodedStrings[9] = EncryptedLabels.unwrap("", (byte) 31, 70);
                        encodedStrings[10] = ConfigTextDecoder.unscramble("", (byte) 31, 66);
                        encodedStrings[11] = EncodedTextSource.decrypt("", (byte) 31, 69);
                        encodedStrings[12] = SecretTextDecoder.decipher("", (byte) 31, 68);
                        encodedStrings[13] = EncodedTextSource.unscramble("", (byte) 31, 66);
                    }
                    break;

                    case 2: {
                        encodedStrings[0] = AsciiStrings.unmask("", (byte) 31, 65);
                    }
                    break;

                    case 4: {
                        encodedStrings[0] = BootstrapMessages.unwrap("", (byte) 31, 70);
                    }
                    break;

                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original failure without wrapping; during static initialization, this
            // makes StatusUpdater fail to initialize.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Casts to an erased type parameter, so a checked exception leaves without a throws clause. It
     * never returns; the RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Each of the following resolves one encrypted string through a lazily linked call site
    private static String nullPathMessage(int index, long key) {
        // All fourteen string accessors below share this pattern, each on its own cell; this one
        // uses cell 0. The first call links a call site and stores it, or stores the LinkageError,
        // and every later call reuses what the cell holds.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // Bootstrap arguments are a lookup for this class, an empty name and the (int,
                // long) String site type.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                // The error is cached, so later calls rethrow it from get() instead of linking
                // again.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String shape, which the cast and argument
            // types match.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Rethrows the target's exception unchanged, checked or not.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the handle of the static bootstrap method of type bootstrapType, found once and
     * then reused.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(StatusUpdater.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are converted to the matching LinkageError so the cell can
                // store them.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType) Object, the signature of bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (int, long) String, the signature of a() and of every invokeExact in the accessors.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linkage as nullPathMessage, on cell 2.
     */
    private static String emptyPathMessage(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    /**
     * Same linkage, on cell 3; apply appends the accessor to this text.
     */
    private static String missingDefaultMessage(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 4; names the key whose presence makes applyAll read the enabled flag.
     */
    private static String enabledCheckName(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 5; names the boolean key that applyAll reads into enabled.
     */
    private static String enabledValueName(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 6; first part of the lookup range message.
     */
    private static String lookupRangeMessage(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 7; label placed before the slot number in the lookup message.
     */
    private static String lookupSlotLabel(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 8; label placed before the row length in the lookup message.
     */
    private static String lookupLengthLabel(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 9; the text passed to String.split in toJson, used as a regular expression.
     */
    private static String pathSeparator(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 10; message for a null value in setValue.
     */
    private static String nullValueMessage(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 11; message for a value that adapt rejects.
     */
    private static String invalidValueMessage(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 12; first part of the store range message.
     */
    private static String storeRangeMessage(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 13; label placed before the slot number in the store message.
     */
    private static String storeSlotLabel(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 14; label placed before the row length in the store message.
     */
    private static String storeLengthLabel(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Holds one linked result, either a value or the LinkageError that linking raised. The static
     * cells array shares these results across all threads.
     */
    private static final class CallSiteLinkage {

        final Object value;
        final LinkageError error;
        /**
         * Fifteen cells: cell 1 holds the bootstrap handle, and cells 0 and 2 to 14 hold the call
         * sites of the string accessors.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(15);

        CallSiteLinkage(Object value, LinkageError error){
            super();
            this.value = value; this.error = error;
        }

        /**
         * compareAndSet keeps whichever result was stored first, and cells.get then returns that
         * winner. Threads racing on the first call therefore all use one result.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown on every call, so a failed link never yields a value.
         */
        Object get() { if (error != null) { throw error; } return value; }

        static Object site(MethodHandle bootstrap, Object... parameters) {
            // Calls the bootstrap with (lookup, name, type) and insists on a CallSite whose target
            // type equals the requested type, parameters[2]. An Error passes through, and any
            // other throwable becomes BootstrapMethodError.
            try { Object made = bootstrap.invokeWithArguments(parameters);	if (!(made instanceof CallSite)) { throw new ClassCastException(); }	if (!((CallSite) made).getTarget().type().equals(parameters[2])) { throw new WrongMethodTypeException(); }	return made; }	catch (Error thrown) { throw thrown; }	catch (Throwable thrown) { throw new BootstrapMethodError(thrown); }
        }

        static Object constant(MethodHandle bootstrap, Object... parameters) {
            try {
                // Requires a bootstrap that takes at least two parameters and has a Lookup first.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)	{ throw new BootstrapMethodError(); }
                // Passing the result through an identity handle of the class in parameters[2]
                // casts it to that type.
                return MethodHandles.identity((Class<?>)  parameters[2]).invoke(bootstrap.invokeWithArguments(parameters));
            }
            catch (Error thrown) { throw thrown; }
            catch (Throwable thrown) { throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. A LinkageError cause is returned as it
         * is; otherwise the error type follows the exception type, with
         * IncompatibleClassChangeError as the fallback, and the cause is attached.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) { return (LinkageError) cause.getCause(); }
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException)				{ error = new IllegalAccessError(cause.getMessage()); }
            if (cause instanceof NoSuchMethodException)				{ error = new NoSuchMethodError(cause.getMessage()); }
            if (cause instanceof NoSuchFieldException)				{ error = new NoSuchFieldError(cause.getMessage()); }
            error.initCause(cause.getCause() == null ? cause : cause.getCause()); return error;
        }
        /**
         * Same erased-cast rethrow as sneakyThrow, so call-site exceptions leave unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
