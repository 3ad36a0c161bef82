/*
 * Keeps two kinds of shared string sets: a small array of index-addressed sets, read and edited
 * under a lock on each set, and a concurrent map from each chat player to the phrases or markers
 * that player has subscribed to. The static initializer resolves numeric constants, fills the
 * table of encoded strings, and only then creates both collections, so every method depends on
 * class initialization having finished. Marker and message text comes from accessors that link a
 * call site once, cache the outcome in an atomic cell, and invoke its target with an index and a
 * key. sendFiltered walks the map and delivers prebuilt components to each subscribed, online,
 * authenticated recipient who is not in the sending set.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.MessagePiece;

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
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

public class ChatFilterManager {
    private static long sizeMatchMarkerKey;
    private static long removeRangePrefixKey;
    private static int removeRangePrefixIndex;
    private static int reservedMarkerIndex;
    private static long containsRangeSuffixKey;
    private static int removedMessageSuffixIndex;
    private static long pairSeparatorKey;
    private static long toggleRangePrefixKey;
    private static long addedMessageSuffixKeyMask;
    private static long removeRangePrefixKeyMask;
    private static long permissionSuffixKey;
    private static int encodedStringCount;
    private static long removeRangeSuffixKey;
    /**
     * This initializer runs before the static block because it comes first in the text. Both
     * shifts of zero yield 0, so containsPair always queries the set at index 0.
     */
    private static int pairSetIndex = 0 >>> 253 | 0 << ~253 + 1;
    private static int defaultMarkerMask;
    private static long defaultMarkerKey;
    private static int allowFlag;
    private static long reservedMarkerKeyMask;
    private static int removeRangeSuffixMask;
    private static long exemptMarkerKeyMask;
    private static long defaultAddedMessageKey;
    /**
     * Also 0. It is passed to pairSeparator as the table index, together with pairSeparatorKey.
     */
    private static int pairSeparatorIndex = (0 >>> 137 | 0 << -137) & ~0;
    private static long setRangePrefixKey;
    private static int broadcastFlag;
    private static long addedMessageSuffixKey;
    private static long setRangeSuffixKeyMask;
    private static long initialMarkerKey;
    private static int plainFlagValue;
    private static int wordSetCount;
    /**
     * Maps each player to their subscribed phrases. It is a ConcurrentHashMap, so sendFiltered can
     * remove entries while iterating it. The values are HashSets created by toggleSetting,
     * toggleDefault or ensureDefault.
     */
    private static final Map<ChatPlayer, Set<String>> playerWordSets;
    private static long sizeMismatchMarkerKey;
    private static long setRangePrefixKeyMask;
    /**
     * Assigned inside initStrings, where it is XOR-ed with a fixed mask to form the eight key
     * bytes.
     */
    private static long keyCipherSeed;
    /**
     * Computed as Integer.reverse(1 << 30), which mirrors bit 30 to bit 1 and gives 2.
     * sendFiltered compares it with the size of the sending set.
     */
    private static int setSizeLimit;
    private static long toggleRangeSuffixKey;
    private static long containsRangeSuffixKeyMask;
    private static int setRangePrefixIndex;
    private static int removedMessagePrefixIndex;
    /**
     * Indexed like encodedStrings. A null slot means the entry has not been decrypted yet, and a
     * fills it on first use.
     */
    private static String[] decodedStrings;
    private static int toggleRangePrefixIndex;
    private static int addedMessageSuffixIndex;
    private static int addedMessagePrefixIndex;
    private static int toggleRangeSuffixIndex;
    private static int defaultRemovedMessageIndex;
    private static int addedMessagePrefixMask;
    private static int containsRangeSuffixIndex;
    private static int decodedStringCount;
    private static int noDefaultFlag;
    private static int setRangeSuffixIndex;
    /**
     * Holds Base64 text per slot, filled by initStrings. Both arrays get 24 slots:
     * Integer.reverse(0x18000000) moves bits 27 and 28 to bits 4 and 3, which is 24, and 96
     * rotated right by 2 places is also 24.
     */
    private static String[] encodedStrings;
    private static long defaultMarkerCheckKeyMask;
    private static int containsRangePrefixIndex;
    /**
     * Ends up as 1, because 1 << 28 rotated right by 60 mod 32 = 28 places is 1.
     */
    public static final int PLAIN_FLAG;
    private static int allowResultFlag;
    private static long containsRangePrefixKey;
    private static long defaultRemovedMessageKeyMask;
    private static int initialMarkerIndex;
    private static long setRangeSuffixKey;
    private static int filterDenyFlag;
    /**
     * Ends up as 0, because every shift of 0 is 0.
     */
    public static final int SET_MODE;
    private static int defaultMarkerIndex;
    private static int sizeMatchMarkerIndex;
    private static long removedMessageSuffixKeyMask;
    private static int containsRangePrefixMask;
    private static int setModeValue;
    private static int missingSetFlag;
    private static long addedMessagePrefixKey;
    private static long sizeMatchMarkerKeyMask;
    private static long removedMessagePrefixKey;
    private static int defaultMarkerCheckIndex;
    private static int exemptMarkerIndex;
    private static int sizeMismatchMarkerMask;
    private static int removeRangeSuffixIndex;
    private static int permissionSuffixIndex;
    private static long defaultRemovedMessageKey;
    private static long defaultMarkerCheckKey;
    /**
     * The index-addressed sets. wordSetCount is Integer.reverse(1 << 30) = 2 and is passed to
     * ChannelNameSet.createArray. Every index method checks its argument against wordSets.length.
     */
    private static final ChannelNameSet[] wordSets;
    private static int reservedFlag;
    private static long broadcastMarkerKey;
    private static int defaultAddedMessageIndex;
    private static long reservedMarkerKey;
    private static int toggleRangeSuffixMask;
    private static int reservedMessageSetIndex;
    private static long exemptMarkerKey;
    private static int addAllowedFlag;
    private static int broadcastMarkerIndex;
    private static int reservedMarkerSetIndex;
    private static int sizeMismatchMarkerIndex;
    private static long removedMessageSuffixKey;

    // Constants are kept in encoded form and resolved at class load.
    static {
        pairSeparatorKey = Long.reverse(6608758042154649480L);
        // Integer.reverse moves bit 31 to bit 0, so this index is 1. reservedMessageSetIndex is
        // also 1, so both lookups in isReserved hit the same set.
        reservedMarkerSetIndex = Integer.reverse(Integer.MIN_VALUE);
        // Java masks an int shift count to its low five bits, so x >>> n | x << -n rotates x right
        // by n mod 32. Here MIN_VALUE rotated right by 127 mod 32 = 31 places gives 1.
        reservedMarkerIndex = (Integer.MIN_VALUE >>> 127 | Integer.MIN_VALUE << -127) & ~0;
        reservedMarkerKey = Long.reverse(5599951725623658376L);
        reservedMarkerKeyMask = Long.reverse(1585267068834414592L);
        reservedMessageSetIndex = Integer.reverse(Integer.MIN_VALUE);
        // 1 << 22 rotated right by 86 mod 32 = 22 places is 1, while allowFlag on the next line is
        // 0. So isReserved yields true on a hit and false otherwise.
        reservedFlag = (4194304 >>> 86 | 4194304 << ~86 + 1) & ~0;
        allowFlag = Integer.reverse(0);
        containsRangePrefixIndex = 2 >>> 224 | 2 << -224;
        containsRangePrefixMask = -1 >>> 176 | -1 << ~176 + 1;
        containsRangePrefixKey = Long.reverse(6608758042154649480L);
        containsRangeSuffixIndex = 6144 >>> 43 | 6144 << ~43 + 1;
        containsRangeSuffixKey = Long.reverse(5599951725623658376L);
        containsRangeSuffixKeyMask = Long.reverse(1585267068834414592L);
        toggleRangePrefixIndex = Integer.reverse(536870912);
        toggleRangePrefixKey = Long.reverse(6608758042154649480L);
        toggleRangeSuffixIndex = 1342177280 >>> 124 | 1342177280 << ~124 + 1;
        toggleRangeSuffixMask = Integer.reverse(-1);
        toggleRangeSuffixKey = Long.reverse(6608758042154649480L);
        allowResultFlag = Integer.reverse(0);
        // 1 << 28 rotated right by 28 places is 1, while allowResultFlag is 0. So toggleEntry
        // reports true after adding and false after removing.
        addAllowedFlag = (268435456 >>> 92 | 268435456 << -92) & ~0;
        setRangePrefixIndex = (805306368 >>> 187 | 805306368 << -187) & ~0;
        setRangePrefixKey = Long.reverse(5599951725623658376L);
        setRangePrefixKeyMask = Long.reverse(1585267068834414592L);
        setRangeSuffixIndex = Integer.reverse(-536870912);
        setRangeSuffixKey = Long.reverse(5599951725623658376L);
        setRangeSuffixKeyMask = Long.reverse(1585267068834414592L);
        removeRangePrefixIndex = 512 >>> 230 | 512 << -230;
        removeRangePrefixKey = Long.reverse(5599951725623658376L);
        removeRangePrefixKeyMask = Long.reverse(1585267068834414592L);
        removeRangeSuffixIndex = 18432 >>> 171 | 18432 << ~171 + 1;
        removeRangeSuffixMask = (-1 >>> 214 | -1 << ~214 + 1) & ~0;
        removeRangeSuffixKey = Long.reverse(6608758042154649480L);
        removedMessagePrefixIndex = Integer.reverse(1342177280);
        removedMessagePrefixKey = Long.reverse(6608758042154649480L);
        removedMessageSuffixIndex = (46137344 >>> 182 | 46137344 << -182) & ~0;
        removedMessageSuffixKey = Long.reverse(5599951725623658376L);
        removedMessageSuffixKeyMask = Long.reverse(1585267068834414592L);
        addedMessagePrefixIndex = Integer.reverse(805306368);
        addedMessagePrefixMask = (-1 >>> 51 | -1 << -51) & ~0;
        addedMessagePrefixKey = Long.reverse(6608758042154649480L);
        addedMessageSuffixIndex = (54525952 >>> 150 | 54525952 << -150) & ~0;
        addedMessageSuffixKey = Long.reverse(5599951725623658376L);
        addedMessageSuffixKeyMask = Long.reverse(1585267068834414592L);
        defaultMarkerCheckIndex = (458752 >>> 47 | 458752 << -47) & ~0;
        defaultMarkerCheckKey = Long.reverse(5599951725623658376L);
        defaultMarkerCheckKeyMask = Long.reverse(1585267068834414592L);
        defaultRemovedMessageIndex = (31457280 >>> 213 | 31457280 << ~213 + 1) & ~0;
        defaultRemovedMessageKey = Long.reverse(5599951725623658376L);
        defaultRemovedMessageKeyMask = Long.reverse(1585267068834414592L);
        defaultMarkerIndex = Integer.reverse(134217728);
        defaultMarkerMask = -1 >>> 81 | -1 << ~81 + 1;
        defaultMarkerKey = Long.reverse(6608758042154649480L);
        defaultAddedMessageIndex = Integer.reverse(-2013265920);
        defaultAddedMessageKey = Long.reverse(6608758042154649480L);
        // This flag and the next two are all 0, so each early exit in isListed returns false.
        missingSetFlag = Integer.reverse(0);
        noDefaultFlag = Integer.reverse(0);
        filterDenyFlag = 0 >>> 126 | 0 << ~126 + 1;
        broadcastMarkerIndex = Integer.reverse(1207959552);
        broadcastMarkerKey = Long.reverse(6608758042154649480L);
        // Gives 2, the sending-set size that selects the size-match marker in sendFiltered.
        setSizeLimit = Integer.reverse(1073741824);
        sizeMatchMarkerIndex = (76 >>> 162 | 76 << -162) & ~0;
        sizeMatchMarkerKey = Long.reverse(5599951725623658376L);
        sizeMatchMarkerKeyMask = Long.reverse(1585267068834414592L);
        sizeMismatchMarkerIndex = Integer.reverse(671088640);
        sizeMismatchMarkerMask = (-1 >>> 23 | -1 << -23) & ~0;
        sizeMismatchMarkerKey = Long.reverse(6608758042154649480L);
        exemptMarkerIndex = 84 >>> 226 | 84 << -226;
        exemptMarkerKey = Long.reverse(5599951725623658376L);
        exemptMarkerKeyMask = Long.reverse(1585267068834414592L);
        permissionSuffixIndex = (45056 >>> 139 | 45056 << -139) & ~0;
        permissionSuffixKey = Long.reverse(6608758042154649480L);
        // Gives 0, so sendFiltered always passes false to ComponentFactory.sendComponents.
        broadcastFlag = Integer.reverse(0);
        initialMarkerIndex = 23 >>> 128 | 23 << ~128 + 1;
        initialMarkerKey = Long.reverse(6608758042154649480L);
        decodedStringCount = Integer.reverse(402653184);
        encodedStringCount = (96 >>> 130 | 96 << -130) & ~0;
        setModeValue = 0 >>> 51 | 0 << -51;
        plainFlagValue = (268435456 >>> 60 | 268435456 << ~60 + 1) & ~0;
        wordSetCount = Integer.reverse(1073741824);
        // Both arrays must exist before initStrings writes into encodedStrings. decodedStrings
        // starts with every slot null.
        decodedStrings = new String[decodedStringCount];
        encodedStrings = new String[encodedStringCount];
        // Any throwable from initStrings propagates out of this block. Class initialization then
        // fails, and later uses of the class raise NoClassDefFoundError.
        initStrings();
        SET_MODE = setModeValue;
        PLAIN_FLAG = plainFlagValue;
        // wordSets and playerWordSets are created only after the string table is ready. Code that
        // runs during initStrings must not touch them.
        wordSets = ChannelNameSet.createArray(wordSetCount);
        playerWordSets = new ConcurrentHashMap<>();
    }

    /**
     * Builds a key from the lowercased first argument, a separator string and the lowercased
     * second argument, then looks it up in set 0. Argument order matters: ("A","b") and ("b","A")
     * give different keys unless both were stored. A null argument throws NullPointerException
     * from toLowerCase.
     */
    public static boolean containsPair(String first, String second) {
        return containsEntry(pairSetIndex, first.toLowerCase() + pairSeparator(pairSeparatorIndex, pairSeparatorKey)
                + second.toLowerCase());
    }

    /**
     * Flips whether phrase is in one set and reports the new state: true after adding, false after
     * removing. Only the upper bound is checked, so a negative index reaches the array access and
     * throws ArrayIndexOutOfBoundsException.
     */
    public static boolean toggleEntry(int index, String phrase) {
        if (wordSets.length <= index) {
            // The message is a prefix string, the index, a suffix string and the array length, in
            // that order.
            throw new IllegalArgumentException(toggleRangePrefix(toggleRangePrefixIndex, toggleRangePrefixKey) + index
                    + toggleRangeSuffix(toggleRangeSuffixIndex & toggleRangeSuffixMask, toggleRangeSuffixKey)
                    + wordSets.length);
        }

        ChannelNameSet entries = wordSets[index];
        // Locking the set object serializes every edit and lookup on that index, while different
        // indices do not block each other. contains and the following add or remove must stay
        // inside one lock so the toggle is atomic.
        synchronized (entries) {
            if (entries.contains(phrase)) {
                entries.remove(phrase);
                return allowResultFlag != 0;
            }
            entries.add(phrase);
            return addAllowedFlag != 0;
        }
    }

    // Decrypts the encoded string at the given index once and caches it; looked up by name as "a".
    private static String a(int index, long key)
            throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The supplied key is XOR-ed with two fixed masks before use, so callers pass a
        // transformed value rather than the key bytes themselves.
        long actual = key ^ 0x68L ^ 0x832793339203d7a0L;
        // The first caller for an index decrypts the entry, and later calls return the cached
        // string.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(TextPool.epsilon("", (byte) 122, 69));
            }

            // keyBytes[i] is the i-th most significant byte of actual. Shifting left by 8*i drops
            // the higher bytes and >>> 56 keeps the top one, so 0x0102030405060708 yields bytes 01
            // through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (actual >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (actual << i * 8 >>> 56);
            }

            // DESKeySpec reads the first eight bytes of keyBytes as the key material.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded, decrypted and read as UTF-8. A padding or block-size
            // failure propagates as the declared checked exception and leaves the slot null, so
            // the next call tries again.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }

        return decodedStrings[index];
    }

    /**
     * Drops every subscription of the player at once. Removing a player who has no entry does
     * nothing.
     */
    public static void clearPlayer(ChatPlayer recipient) {
        playerWordSets.remove(recipient);
    }

    /**
     * Adds or removes phrase depending on enabled, and returns enabled itself rather than whether
     * the set changed. Adding a phrase that is already present still returns true.
     */
    public static boolean setEntry(int index, String phrase, boolean enabled) {
        if (wordSets.length <= index) {
            throw new IllegalArgumentException(setRangePrefix(setRangePrefixIndex, setRangePrefixKey ^ setRangePrefixKeyMask)
                    + index + setRangeSuffix(setRangeSuffixIndex, setRangeSuffixKey ^ setRangeSuffixKeyMask)
                    + wordSets.length);
        }

        ChannelNameSet entries = wordSets[index];
        synchronized (entries) {
            if (enabled) {
                entries.add(phrase);
            } else {
                entries.remove(phrase);
            }
        }
        return enabled;
    }

    /**
     * Resolves a static method of this class from a fixed name and a descriptor read from
     * TextBank. It adapts the method to the requested call-site type with asType and wraps it in a
     * MutableCallSite. Any failure, including a type mismatch in asType, becomes a
     * RuntimeException whose message includes the requested name and type.
     */
    private static Object bootstrapMethod(MethodHandles.Lookup lookup, String name, MethodType callSiteType) {
        try {
            MethodHandle mh = lookup.findStatic(ChatFilterManager.class, new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(TextBank.delta("", (byte) 116, 68), ChatFilterManager.class.getClassLoader()));
            return new MutableCallSite(mh.asType(callSiteType));
        } catch (Exception e) {
            throw new RuntimeException(TextStore.gamma("", (byte) 116, 67) + name + TextTable.gamma("", (byte) 116, 67)
                    + callSiteType.toString(), e);
        }
    }

    /**
     * Answers whether the recipient's set contains message exactly, with no lowercasing, unlike
     * sendFiltered, which compares the lowercased message. It returns false for a player with no
     * set, an offline player, or one the storage reports as unauthenticated. An offline player's
     * entry is left in the map here.
     */
    public static boolean isListed(nChat instance, ChatPlayer recipient, String message) {
        Set<String> words = playerWordSets.get(recipient);
        if (words == null) {
            return missingSetFlag != 0;
        }
        if (!recipient.isOnline()) {
            return noDefaultFlag != 0;
        }
        // A null status object means no authentication check applies, and the lookup falls through
        // to the set.
        IgnoreList authStatus = instance.getPlayerStorage().getAuthStatus();
        if (authStatus != null && !authStatus.isAuthenticated2(recipient.getName())) {
            return filterDenyFlag != 0;
        }
        return words.contains(message);
    }

    /**
     * True when set 1 contains the reservedMarker string or the lowercased message. If set 1 holds
     * the marker, every message counts as reserved. If it holds "spam", then isReserved("SPAM") is
     * true through the second check.
     */
    public static boolean isReserved(String message) {
        return !containsEntry(reservedMarkerSetIndex, reservedMarker(reservedMarkerIndex, reservedMarkerKey ^ reservedMarkerKeyMask))
                && !containsEntry(reservedMessageSetIndex, message.toLowerCase())
                ? (allowFlag & 1) != 0
                : (reservedFlag & 1) != 0;
    }

    /**
     * Returns the result of ChannelNameSet.remove. The result is read inside the lock and returned
     * after the lock is released.
     */
    public static boolean removeEntry(int index, String phrase) {
        if (wordSets.length <= index) {
            throw new IllegalArgumentException(removeRangePrefix(removeRangePrefixIndex, removeRangePrefixKey ^ removeRangePrefixKeyMask)
                    + index + removeRangeSuffix(removeRangeSuffixIndex & removeRangeSuffixMask, removeRangeSuffixKey)
                    + wordSets.length);
        }

        ChannelNameSet entries = wordSets[index];
        boolean removed;
        synchronized (entries) {
            removed = entries.remove(phrase);
        }
        return removed;
    }

    /**
     * A read-only lookup that still takes the set's lock, so it never sees a set in the middle of
     * an edit by toggleEntry, setEntry or removeEntry. containsPair and isReserved call it too, so
     * their fixed indices must stay below wordSets.length.
     */
    public static boolean containsEntry(int index, String phrase) {
        if (wordSets.length <= index) {
            throw new IllegalArgumentException(containsRangePrefix(containsRangePrefixIndex & containsRangePrefixMask, containsRangePrefixKey)
                    + index + containsRangeSuffix(containsRangeSuffixIndex, containsRangeSuffixKey ^ containsRangeSuffixKeyMask)
                    + wordSets.length);
        }

        ChannelNameSet entries = wordSets[index];
        boolean contains;
        synchronized (entries) {
            contains = entries.contains(phrase);
        }
        return contains;
    }

    /**
     * computeIfAbsent creates an empty set for a new player. If phrase was present it is removed,
     * and the player's entry is dropped once the set is empty. Otherwise phrase is added. Either
     * way the player gets a notice built from two strings around phrase.
     */
    public static void toggleSetting(ChatPlayer recipient, String phrase) {
        Set<String> words = playerWordSets.computeIfAbsent(recipient, k -> new HashSet<>());
        if (words.remove(phrase)) {
            // Dropping empty entries keeps the early return on playerWordSets.isEmpty() in
            // sendFiltered meaningful.
            if (words.isEmpty()) {
                playerWordSets.remove(recipient);
            }

            recipient.sendMessage(removedMessagePrefix(removedMessagePrefixIndex, removedMessagePrefixKey) + phrase
                    + removedMessageSuffix(removedMessageSuffixIndex, removedMessageSuffixKey ^ removedMessageSuffixKeyMask));
        } else {
            words.add(phrase);
            recipient.sendMessage(addedMessagePrefix(addedMessagePrefixIndex & addedMessagePrefixMask, addedMessagePrefixKey) + phrase
                    + addedMessageSuffix(addedMessageSuffixIndex, addedMessageSuffixKey ^ addedMessageSuffixKeyMask));
        }
    }

    /**
     * If the player's set holds the defaultMarkerCheck string, the whole entry is removed,
     * discarding any other phrases as well. Otherwise the new or existing set is cleared and left
     * holding only the defaultMarker string, so enabling the default replaces any individual
     * phrases.
     */
    public static void toggleDefault(ChatPlayer recipient) {
        Set<String> words = playerWordSets.get(recipient);
        if (words != null && words.contains(defaultMarkerCheck(defaultMarkerCheckIndex, defaultMarkerCheckKey ^ defaultMarkerCheckKeyMask))) {
            playerWordSets.remove(recipient);
            recipient.sendMessage(defaultRemovedMessage(defaultRemovedMessageIndex, defaultRemovedMessageKey ^ defaultRemovedMessageKeyMask));
        } else {
            if (words == null) {
                words = new HashSet<>();
                playerWordSets.put(recipient, words);
            } else if (!words.isEmpty()) {
                words.clear();
            }

            words.add(defaultMarker(defaultMarkerIndex & defaultMarkerMask, defaultMarkerKey));
            recipient.sendMessage(defaultAddedMessage(defaultAddedMessageIndex, defaultAddedMessageKey));
        }
    }

    /**
     * Runs only when the configuration enables this by default and the player has no entry yet, so
     * an existing set is never overwritten. The new set holds just the initialMarker string.
     */
    public static void ensureDefault(ChatPlayer player) {
        if (ChannelRules.config.isEnabledByDefault() && !playerWordSets.containsKey(player)) {
            HashSet<String> list = new HashSet<>();
            list.add(initialMarker(initialMarkerIndex, initialMarkerKey));
            playerWordSets.put(player, list);
        }
    }

    /**
     * Delivers pieces to every subscriber outside source whose set matches one of up to three
     * markers and who passes the permission rule. Recipients who are offline, or whose set is
     * found to be null, are purged along the way.
     */
    public static void sendFiltered(nChat instance, String message, String permission, Set<ChatPlayer> source,
            MessagePiece[] pieces) {
        // With no subscribers there is nothing to do, and the components are never built.
        if (playerWordSets.isEmpty()) {
            return;
        }
        IgnoreList authStatus = instance.getPlayerStorage().getAuthStatus();
        // Built at most once, when the first recipient qualifies, and reused for every later
        // recipient.
        Object[] components = null;
        // ConcurrentHashMap iterators are weakly consistent, so calls to clearPlayer inside this
        // loop do not throw ConcurrentModificationException.
        for (Map.Entry<ChatPlayer, Set<String>> entry : playerWordSets.entrySet()) {
            ChatPlayer recipient = entry.getKey();
            if (source.contains(recipient)) {
                continue;
            }
            Set<String> words = entry.getValue();
            if (words == null) {
                clearPlayer(recipient);
                continue;
            }
            // Offline recipients are removed from the map here, unlike in isListed.
            if (!recipient.isOnline()) {
                clearPlayer(recipient);
                continue;
            }
            // Unauthenticated recipients are skipped but keep their subscriptions.
            if (authStatus != null && !authStatus.isAuthenticated2(recipient.getName())) {
                continue;
            }
            // Find the first marker the recipient subscribed to, falling back to the message itself.
            String marker = broadcastMarker(broadcastMarkerIndex, broadcastMarkerKey);
            if (!words.contains(marker)) {
                // With a source of exactly 2 players (setSizeLimit), the size-match marker is
                // tried. With 1 or 3 players, the size-mismatch marker is tried. The raw message
                // is the last fallback.
                marker = source.size() == setSizeLimit
                        ? sizeMatchMarker(sizeMatchMarkerIndex, sizeMatchMarkerKey ^ sizeMatchMarkerKeyMask)
                        : sizeMismatchMarker(sizeMismatchMarkerIndex & sizeMismatchMarkerMask, sizeMismatchMarkerKey);
                if (!words.contains(marker)) {
                    // The message is lowercased here, so a phrase stored with uppercase letters
                    // never matches on this path.
                    marker = message.toLowerCase();
                    if (!words.contains(marker)) {
                        continue;
                    }
                }
            }
            // Any matched marker except the exempt one requires the permission formed by appending
            // a suffix to permission. Without that permission, only that marker is removed from
            // the recipient's set, and the entry is dropped if the set empties. The subscription
            // is revoked, not just skipped once.
            if (!marker.equals(exemptMarker(exemptMarkerIndex, exemptMarkerKey ^ exemptMarkerKeyMask))
                    && !recipient.hasPermission(permission + permissionSuffix(permissionSuffixIndex, permissionSuffixKey))) {
                words.remove(marker);
                if (words.isEmpty()) {
                    clearPlayer(recipient);
                }
                continue;
            }
            if (components == null) {
                components = EditableMessagePiece.toNativeComponents(pieces);
            }
            // recipient.getValue() is cast to the Bukkit Player, and the cast fails if it holds
            // anything else.
            ComponentFactory.sendComponents((Player) recipient.getValue(), components, broadcastFlag != 0);
        }
    }

    // Fills the encoded string table; only the first branch runs.
    private static void initStrings() {
        // Any throwable, checked or not, is rethrown unchanged through sneakyThrow, so a failure
        // here surfaces from the static block with its original type.
        try {
            keyCipherSeed = 1288667954113736114L;
            // The key bytes are derived the same way as in a: the most significant byte of key
            // comes first.
            long key = keyCipherSeed ^ 0x832793339203d7a0L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int branch = 0; branch < count; branch++) {
                switch (branch) {
                    case 0:
                        encodedStrings[0] = TextSource.alpha("", (byte) 96, 65);
                        encodedStrings[1] = TextSupplier.delta("", (byte) 96, 68);
                        encodedStrings[2] = TextRegistry.epsilon("", (byte) 96, 69);
                        encodedStrings[3] = TextCatalog.gamma("", (byte) 96, 67);
                        encodedStrings[4] = TextArchive.alpha("", (byte) 96, 65);
                        encodedStrings[5] = TextArchive.delta("", (byte) 96, 68);
                        encodedStrings[6] = TextLibrary.zeta("", (byte) 96, 70);
                        encodedStrings[7] = TextSupplier.epsilon("", (byte) 96, 69);
                        encodedStrings[8] = TextDepot.beta("", (byte) 96, 66);
                        encodedStrings[9] = TextPool.beta("", (byte) 96, 66);
                        encodedStrings[10] = TextVault.beta("", (byte) 96, 66);
                        encodedStrings[11] = TextIndex.epsilon("", (byte) 96, 69);
                        encodedStrings[12] = TextTable.beta("", (byte) 96, 66);
                        encodedStrings[13] = TextLedger.zeta("", (byte) 96, 70);
                        encodedStrings[14] = TextVault.epsilon("", (byte) 96, 69);
                        encodedStrings[15] = TextDepot.zeta("", (byte) 96, 70);
                        encodedStrings[16] = TextRepository.gamma("", (byte) 96, 67);
                        encodedStrings[17] = TextReservoir.gamma("", (byte) 96, 67);
                        encodedStrings[18] = TextStore.epsilon("", (byte) 96, 69);
                        encodedStrings[19] = TextDepot.beta("", (byte) 96, 66);
                        encodedStrings[20] = TextReservoir.epsilon("", (byte) 96, 69);
                        encodedStrings[21] = TextArchive.gamma("", (byte) 96, 67);
                        encodedStrings[22] = TextCache.beta("", (byte) 96, 66);
                        encodedStrings[23] = TextRecords.epsilon("", (byte) 96, 69);
                        break;
                    case 1:
                        encodedStrings[0] = TextSupplier.epsilon("", (byte) 96, 69);
                        encodedStrings[1] = TextSource.zeta("", (byte) 96, 70);
                        encodedStrings[2] = TextBank.alpha("", (byte) 96, 65);
                        encodedStrings[3] = TextHolder.zeta("", (byte) 96, 70);
                        encodedStrings[4] = TextContainer.delta("", (byte) 96, 68);
                        encodedStrings[5] = TextRecords.beta("", (byte) 96, 66);
                        encodedStrings[6] = TextStock.gamma("", (byte) 96, 67);
                        encodedStrings[7] = TextVault.zeta("", (byte) 96, 70);
                        encodedStrings[8] = TextLedger.delta("", (byte) 96, 68);
                        encodedStrings[9] = TextReserve.epsilon("", (byte) 96, 69);
                        encodedStrings[10] = TextSupply.delta("", (byte) 96, 68);
                        encodedStrings[11] = TextPool.zeta("", (byte) 96, 70);
                        encodedStrings[12] = TextCollection.beta("", (byte) 96, 66);
                        encodedStrings[13] = TextHolder.beta("", (byte) 96, 66);
                        encodedStrings[14] = TextProvider.zeta("", (byte) 96, 70);
                        encodedStrings[15] = TextResources.gamma("", (byte) 96, 67);
                        encodedStrings[16] = TextResources.zeta("", (byte) 96, 70);
                        encodedStrings[17] = TextReservoir.zeta("", (byte) 96, 70);
                        encodedStrings[18] = TextHolder.zeta("", (byte) 96, 70);
                        encodedStrings[19] = TextSupplier.gamma("", (byte) 96, 67);
                        encodedStrings[20] = TextStock.alpha("", (byte) 96, 65);
                        encodedStrings[21] = TextAssets.epsilon("", (byte) 96, 69);
                        encodedStrings[22] = TextRegistry.zeta("", (byte) 96, 70);
                        encodedStrings[23] = TextBank.epsilon("", (byte) 96, 69);
                        break;
                    case 2:
                        encodedStrings[0] = TextProvider.alpha("", (byte) 96, 65);
                        break;
                    case 4:
                        encodedStrings[0] = TextSource.gamma("", (byte) 96, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * In a throw statement T is inferred as RuntimeException, so a checked Throwable escapes
     * without a throws clause. The method never returns normally; the return type only lets
     * callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    // Each accessor below resolves one encoded string through its own lazily linked call site.
    private static String pairSeparator(int index, long key) {
        // Cell 0 is read first. On a miss the call site is built and stored with keep, so
        // concurrent first callers agree on one stored outcome. A LinkageError during linking is
        // cached too, and every later call rethrows that same error from get() without retrying.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String shape, which Linkage.site has
            // already checked against siteType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Any throwable from the target is rethrown as is, without wrapping.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cached in cell 1 and shared by all 24 accessors. Reflective failures are turned into a
     * LinkageError by failure, so they are cached and rethrown just like linkage errors.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ChatFilterManager.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Builds the shape (Lookup, String, MethodType) to Object, the same parameter list that
     * bootstrapMethod declares.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Every accessor's call site must have this (int, long) to String type. Linkage.site rejects
     * any call site whose target type differs.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses cell 2. toggleEntry calls it with toggleRangePrefixIndex and an unmasked key.
     */
    private static String toggleRangePrefix(int index, long key) {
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

    private static String toggleRangeSuffix(int index, long key) {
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
     * Uses cell 4. setEntry passes setRangePrefixKey XOR-ed with its mask, unlike
     * toggleRangePrefix.
     */
    private static String setRangePrefix(int index, long key) {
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

    private static String setRangeSuffix(int index, long key) {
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
     * Uses cell 6. isReserved calls it, and the resulting string is itself looked up in set 1.
     */
    private static String reservedMarker(int index, long key) {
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

    private static String removeRangePrefix(int index, long key) {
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

    private static String removeRangeSuffix(int index, long key) {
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

    private static String containsRangePrefix(int index, long key) {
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

    private static String containsRangeSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 11. It supplies the text that toggleSetting puts before the phrase when the phrase
     * is removed.
     */
    private static String removedMessagePrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String removedMessageSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String addedMessagePrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String addedMessageSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 15. toggleDefault calls it only to test membership, separately from defaultMarker
     * in cell 17.
     */
    private static String defaultMarkerCheck(int index, long key) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String defaultRemovedMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String defaultMarker(int index, long key) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String defaultAddedMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String initialMarker(int index, long key) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 20. sendFiltered calls it for the first marker it tries for each recipient.
     */
    private static String broadcastMarker(int index, long key) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 21. sendFiltered calls it only when the sending set has exactly 2 players.
     */
    private static String sizeMatchMarker(int index, long key) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String sizeMismatchMarker(int index, long key) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 23. A recipient matched on this marker skips the permission check in sendFiltered.
     */
    private static String exemptMarker(int index, long key) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 24, the last cell. sendFiltered appends its result to the caller's permission
     * string.
     */
    private static String permissionSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Holds the outcome of linking a call site, either the linked value or the error raised while linking.
    private static final class Linkage {
        /**
         * 25 cells: cell 0 and cells 2 through 24 serve the 24 string accessors, and cell 1 holds
         * the bootstrap handle. Each cell is written at most once.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(25);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet succeeds only on an empty cell. A thread that loses the race discards its
         * own result and returns the one already stored, so callers must use the returned value,
         * not the one they passed.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is rethrown on every call, as the same instance each time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with the given arguments and checks that the result is a CallSite
         * whose target type equals arguments[2], the requested site type. Errors pass through
         * unchanged; other throwables become a BootstrapMethodError.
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
         * Requires a bootstrap with at least two parameters whose first parameter is a Lookup. Its
         * result passes through MethodHandles.identity for the class in arguments[2], which casts
         * it. A mismatch throws ClassCastException, which is wrapped as BootstrapMethodError.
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
         * Maps reflective exceptions to the matching linkage error. A LinkageError cause is
         * returned as is. IllegalAccessException, NoSuchMethodException and NoSuchFieldException
         * map to IllegalAccessError, NoSuchMethodError and NoSuchFieldError, and anything else
         * becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            // The three checks test unrelated exception classes, so at most one of them replaces
            // the default error.
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the original exception's cause, or the exception itself when it has
            // none.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Performs the same unchecked rethrow as sneakyThrow, so the accessors can rethrow
         * whatever their call-site target throws.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
