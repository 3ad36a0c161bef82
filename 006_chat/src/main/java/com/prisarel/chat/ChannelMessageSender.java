/*
 * Keeps two kinds of per-user chat state and uses the second to copy channel messages to watching
 * users. The first is the singleton's per-ListType name sets, used to toggle entries and test
 * whether a channel is blocked. The second is the static map from each ChatUser to the set of keys
 * that user watches; it is filled by trackSender, togglePending and toggleWord and read by
 * isWordEnabled and broadcast. Every fixed message or key string comes from a decodeStringN
 * helper. Each helper links a call site once, stores it in a shared CallSiteLinkage cell, and
 * invokes its (int, long) to String target, which decrypts a Base64 table entry on first use and
 * caches the plain text.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.MessagePiece;
import com.prisarel.chat.channel.Channel;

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

public class ChannelMessageSender {

    // Encrypted string table (Base64)
    private static String[] cacheKeyNames;
    // Decrypted strings, filled lazily
    private static String[] cacheValueNames;

    /**
     * The shift, OR and AND operands are all zero, so this always evaluates to 0.
     */
    private static int seedOffset = (0 >>> 107 | 0 << ~107 + 1) & ~0;

    static {
        // Both tables hold fifteen slots. initStrings fills the Base64 side here, while every
        // plain-text slot stays null until its first lookup.
        int stringCount = 15;
        int tableLength = 15;
        cacheValueNames = new String[stringCount];
        cacheKeyNames = new String[tableLength];
        // Static initializers run in text order, so the string table is ready before
        // pendingSenders and INSTANCE below are created and before any decode call can run.
        initStrings();
    }

    /**
     * Maps each watching user to the keys they follow. A user absent from this map watches
     * nothing, so broadcast can return at once when the map is empty.
     */
    private static final Map<ChatUser, Set<String>> pendingSenders = new ConcurrentHashMap<>();
    /**
     * Holds one set per ListType, indexed by ordinal. The constructor fills every slot, so lookups
     * by any enum constant never see a null set.
     */
    private final Set<String>[] entries = new Set[ListType.values().length];
    /**
     * INSTANCE is created after the static tables above, because its constructor depends only on
     * ListType and the entries field initializer.
     */
    public static final ChannelMessageSender INSTANCE = new ChannelMessageSender();

    public static void trackSender(ChatUser sender) {
        // Does nothing when the feature flag is off or the user already has a set, so an existing
        // watch list is never replaced.
        if (!ChannelRegistry.baseTime.isEnabled() || pendingSenders.containsKey(sender)) {
            return;
        }

        Set<String> defaultSet = new HashSet<>();
        // A newly tracked user starts with exactly one key taken from the string table.
        defaultSet.add(decodeString0(14, Long.reverse(2011721070650645428L)));
        pendingSenders.put(sender, defaultSet);
    }

    public static void togglePending(ChatUser sender) {
        Set<String> words = pendingSenders.get(sender);
        // If the user's set holds this one decoded key, the call switches the user off entirely:
        // the whole entry is removed, not just that key.
        if (words != null && words.contains(decodeString1(Integer.reverse(-1610612736), Long.reverse(-7788111718507553868L) ^ Long.reverse(-8646911284551352320L)))) {
            pendingSenders.remove(sender);
            sender.sendMessage(decodeString2(Integer.reverse(1610612736), Long.reverse(-7788111718507553868L) ^ Long.reverse(-8646911284551352320L)));
        } else {
            // Otherwise the set is created or emptied, so after this branch it holds exactly the
            // one decoded key added below, whatever it held before.
            if (words == null) {
                words = new HashSet<>();
                pendingSenders.put(sender, words);
            } else if (!words.isEmpty()) {
                words.clear();
            }

            words.add(decodeString3((7168 >>> 42 | 7168 << -42), Long.reverse(-7788111718507553868L) ^ Long.reverse(-8646911284551352320L)));
            sender.sendMessage(decodeString4(8, Long.reverse(2011721070650645428L)));
        }
    }

    // Bootstrap linking every decodeString call site to the static decrypt method "a"
    private static Object bootstrap(java.lang.invoke.MethodHandles.Lookup caller, String name, MethodType type) {
        // Builds a MutableCallSite around a static method of this class and adapts it with asType
        // to the requested type. Any lookup or descriptor failure becomes a RuntimeException whose
        // message includes the requested name and type.
        try {
            return new MutableCallSite(caller.findStatic(ChannelMessageSender.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringCipherL.decode("", (byte) 97, 67),
                            ChannelMessageSender.class.getClassLoader()))
                    .asType(type));
        } catch (Exception ex) {
            throw new RuntimeException(
                StringDecoderSix.decode("", (byte) 97, 68)
                    + name
                    + HexStringDecoder.decode("", (byte) 97, 66)
                    + type.toString(), ex);
        }
    }

    public boolean hasEntry(ListType listType, String name) {
        // A null listType throws NullPointerException when ordinal() is called. Otherwise the set
        // always exists, because the constructor creates one per constant.
        return entries[listType.ordinal()].contains(name);
    }

    public static void untrackSender(ChatUser sender) {
        pendingSenders.remove(sender);
    }

    // Adds the entry, or removes it if it was already present; true when it was added
    public boolean checkEntry(ListType listType, String name) {
        // Relies on Set.add returning false for a name already present. A first call with "spawn"
        // adds it and returns true; a second call finds it present, removes it and returns false.
        if (addEntry(listType, name)) {
            return true;
        }
        removeEntry(listType, name);
        return false;
    }

    public static boolean isWordEnabled(nChat plugin, ChatUser player, String word) {
        // The checks run in order: untracked, then disconnected, then not yet authenticated. Each
        // of them yields false before the key is tested.
        Set<String> words = pendingSenders.get(player);
        if (words == null) {
            return false;
        }

        if (!player.isConnected()) {
            return false;
        }

        LoginStatusChecker loginChecker = plugin.getMessageManager().getLoginStatusChecker();
        // When no login checker is configured, authentication is not required.
        if (loginChecker != null && !loginChecker.isNameAuthenticated(player.getName())) {
            return false;
        }

        return words.contains(word);
    }

    public static void toggleWord(ChatUser sender, String word) {
        // computeIfAbsent guarantees a set exists. For a new user, the remove below fails and the
        // word is added, so the user becomes tracked.
        Set<String> words = pendingSenders.computeIfAbsent(sender, s -> new HashSet<>());
        if (words.remove(word)) {
            // A user whose last word is removed is dropped from the map, which keeps the empty-map
            // early exit in broadcast effective.
            if (words.isEmpty()) {
                pendingSenders.remove(sender);
            }

            // The confirmation wraps the word between a decoded prefix and suffix; the add branch
            // below uses a different pair.
            sender.sendMessage(decodeString5(1, Long.reverse(2011721070650645428L)) + word + decodeString6(2, Long.reverse(2011721070650645428L)));
        } else {
            words.add(word);
            sender.sendMessage(decodeString7(3, Long.reverse(2011721070650645428L)) + word + decodeString8(4, Long.reverse(2011721070650645428L)));
        }
    }

    /**
     * Private, so INSTANCE is the only instance. ConcurrentHashMap.newKeySet gives each list a
     * concurrent set, letting add, remove and contains run from several threads.
     */
    private ChannelMessageSender() {
        for (ListType listType : ListType.values()) {
            this.entries[listType.ordinal()] = ConcurrentHashMap.newKeySet();
        }
    }

    // Decrypts the table entry at the given index once and caches it
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is combined with two constants by XOR. When a slot is already cached,
        // the key is ignored and the cached text is returned as it is.
        long mixedKey = key ^ 0x11L ^ 0x594a03d0dc3dbfadL;
        if (cacheValueNames[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                // If the cipher or key factory cannot be obtained, the checked exception is
                // replaced by a RuntimeException with a table-derived message.
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(EncodedWords.decrypt("", (byte) 68, 68));
            }
            // Unpacks mixedKey big-endian into eight bytes: byte i is bits 63-8i down to 56-8i.
            // For 0x0102030405060708 the array becomes 01,02,03,04,05,06,07,08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (mixedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (mixedKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The key spec takes the eight bytes above and the IV
            // is a fixed eight-byte array.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The table entry is Base64-decoded, decrypted and read as UTF-8. The result is
            // stored, so later calls for this index skip the cipher work.
            cacheValueNames[index] = new String(cipher.doFinal(Base64.getDecoder().decode(cacheKeyNames[index])),
                    StandardCharsets.UTF_8);
        }
        return cacheValueNames[index];
    }

    // Fills the encrypted string table
    private static void initStrings() {
        try {
            long seed = 3304290680226502601L;
            // Derives the initial key with the same XOR constant and byte unpacking that a() uses.
            long key = seed ^ 0x594a03d0dc3dbfadL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The loop runs once, for pass 0, which assigns all fifteen Base64 entries in index
            // order.
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        cacheKeyNames[0] = EncodedLabels.unpack("", (byte) 20, 65);
                        cacheKeyNames[1] = EncodedPrompts.unmask("", (byte) 20, 69);
                        cacheKeyNames[2] = EncodedNotices.unpack("", (byte) 20, 65);
                        cacheKeyNames[3] = EncodedPhrases.unpack("", (byte) 20, 65);
                        cacheKeyNames[4] = EncodedCaptions.unmask("", (byte) 20, 69);
                        cacheKeyNames[5] = EncodedSnippets.unmask("", (byte) 20, 69);
                        cacheKeyNames[6] = EncodedLines.decrypt("", (byte) 20, 68);
                        cacheKeyNames[7] = EncodedTokens.restore("", (byte) 20, 70);
                        cacheKeyNames[8] = EncodedTerms.decrypt("", (byte) 20, 68);
                        cacheKeyNames[9] = EncodedSnippets.decode("", (byte) 20, 67);
                        cacheKeyNames[10] = EncodedWords.decrypt("", (byte) 20, 68);
                        cacheKeyNames[11] = EncodedNames.decode("", (byte) 20, 67);
                        cacheKeyNames[12] = EncodedKeys.expand("", (byte) 20, 66);
                        cacheKeyNames[13] = EncodedFragments.unpack("", (byte) 20, 65);
                        cacheKeyNames[14] = EncodedEntries.unmask("", (byte) 20, 69);
                        break;
                    case 1:
                        cacheKeyNames[0] = EncodedRecords.expand("", (byte) 20, 66);
                        cacheKeyNames[1] = EncodedTerms.unmask("", (byte) 20, 69);
                        cacheKeyNames[2] = EncodedTerms.restore("", (byte) 20, 70);
                        cacheKeyNames[3] = EncodedTexts.unmask("", (byte) 20, 69);
                        cacheKeyNames[4] = EncodedValues.expand("", (byte) 20, 66);
                        cacheKeyNames[5] = EncodedParts.unpack("", (byte) 20, 65);
                        cacheKeyNames[6] = EncodedPieces.unmask("", (byte) 20, 69);
                        cacheKeyNames[7] = EncodedEntries.unpack("", (byte) 20, 65);
                        cacheKeyNames[8] = EncodedFragments.unmask("", (byte) 20, 69);
                        cacheKeyNames[9] = EncodedRecords.expand("", (byte) 20, 66);
                        cacheKeyNames[10] = EncodedPhrases.decode("", (byte) 20, 67);
                        cacheKeyNames[11] = EncodedEntries.unmask("", (byte) 20, 69);
                        cacheKeyNames[12] = EncodedChunks.unpack("", (byte) 20, 65);
                        cacheKeyNames[13] = EncodedCaptions.unmask("", (byte) 20, 69);
                        cacheKeyNames[14] = EncodedSnippets.restore("", (byte) 20, 70);
                        break;
                    case 2:
                        cacheKeyNames[0] = EncodedEntries.decrypt("", (byte) 20, 68);
                        break;
                    case 4:
                        cacheKeyNames[0] = EncodedEntries.unpack("", (byte) 20, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any throwable, checked or not, is rethrown as it is. In a static initializer, the
            // JVM then wraps a non-Error in ExceptionInInitializerError, so the class fails to
            // load.
            throw rethrow(thrown);
        }
    }

    public boolean isChannelBlocked(Channel channel) {
        // A channel counts as blocked if the CHANNEL list holds either a fixed decoded name or the
        // channel's name in lower case. For example, "Trade" is tested as "trade", so entries must
        // be stored in lower case to match.
        return hasEntry(ListType.CHANNEL, decodeString9(seedOffset, Long.reverse(-7788111718507553868L) ^ Long.reverse(-8646911284551352320L)))
            || hasEntry(ListType.CHANNEL, channel.getName().toLowerCase());
    }

    public boolean removeEntry(ListType listType, String name) {
        // Returns false when the name was not present, which lets checkEntry's toggle logic stay
        // consistent.
        return this.entries[listType.ordinal()].remove(name);
    }

    public boolean addEntry(ListType listType, String name) {
        // Returns false for a duplicate, and the set is unchanged.
        return this.entries[listType.ordinal()].add(name);
    }

    public static void broadcast(nChat plugin, String channelName, String group, Set<ChatUser> recipients, MessagePiece[] messagePieces) {
        // Returns early when no one watches, so neither the login checker nor message conversion
        // is touched.
        if (pendingSenders.isEmpty()) {
            return;
        }

        LoginStatusChecker loginChecker = plugin.getMessageManager().getLoginStatusChecker();
        // Converted at most once per call and shared by every watcher. It stays null, and no
        // conversion happens, when no watcher qualifies.
        Object[] nativeMessages = null;

        // ConcurrentHashMap iteration is weakly consistent, so untracking users inside this loop
        // does not throw ConcurrentModificationException.
        for (Map.Entry<ChatUser, Set<String>> entry : pendingSenders.entrySet()) {
            ChatUser proxiedPlayer = entry.getKey();
            // Users who already receive the message directly are skipped, so they do not get a
            // second copy.
            if (recipients.contains(proxiedPlayer)) {
                continue;
            }

            Set<String> pendingWords = entry.getValue();
            if (pendingWords == null) {
                untrackSender(proxiedPlayer);
                continue;
            }

            // Disconnected users are removed from tracking altogether, not just skipped for this
            // message.
            if (!proxiedPlayer.isConnected()) {
                untrackSender(proxiedPlayer);
                continue;
            }

            // Unauthenticated users are skipped but stay tracked, so they start receiving copies
            // once authenticated.
            if (loginChecker != null && !loginChecker.isNameAuthenticated(proxiedPlayer.getName())) {
                continue;
            }

            // Picks the first matching key in a fixed order: a general decoded key, then a decoded
            // key that depends on recipient count, then the lower-cased channel name. With three
            // recipients on channel "Staff", the second step uses the non-two-recipient key and
            // the last step tests "staff". If none match, the user is skipped.
            String word = decodeString10(9, Long.reverse(2011721070650645428L));
            if (!pendingWords.contains(word)) {
                // The choice between the two decoded keys depends only on whether exactly two
                // users receive the message.
                word = recipients.size() == 2 ? decodeString11(Integer.reverse(1342177280), Long.reverse(-7788111718507553868L) ^ Long.reverse(-8646911284551352320L)) : decodeString12(Integer.reverse(-805306368), Long.reverse(2011721070650645428L));
                if (!pendingWords.contains(word)) {
                    word = channelName.toLowerCase();
                    if (!pendingWords.contains(word)) {
                        continue;
                    }
                }
            }

            // Apart from one decoded key that needs no permission, the matched key requires the
            // permission formed by the group plus a decoded suffix. A user without it loses that
            // key, and loses tracking entirely if that empties the set.
            if (!word.equals(decodeString13(Integer.reverse(805306368) & (-1 >>> -97 | -1 << -97), Long.reverse(2011721070650645428L))) && !proxiedPlayer.hasPermission(group + decodeString14(13, Long.reverse(2011721070650645428L)))) {
                pendingWords.remove(word);
                if (pendingWords.isEmpty()) {
                    untrackSender(proxiedPlayer);
                }

                continue;
            }

            if (nativeMessages == null) {
                nativeMessages = MessageTag.toNativeComponents(messagePieces);
            }

            // The ChatUser's underlying object is cast to a Bukkit Player; the shared converted
            // components are sent to it.
            VersionSupport.sendComponents((Player) proxiedPlayer.provide(),
                nativeMessages,
                false);
        }
    }

    /**
     * Sneaky throw: T is inferred as an unchecked type at the call site, so checked throwables
     * escape without a throws clause. The RuntimeException return type lets callers write throw
     * rethrow(x), although the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String decodeString0(int arg0, long arg1) {
        // Cell 0 belongs to this helper. Cells 2 to 15 serve decodeString1 to decodeString14, and
        // cell 1 holds the shared bootstrap handle, which makes up the sixteen cells.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked
            == null) {
            try {
                // Links a call site by passing the bootstrap handle a lookup for this class, an
                // empty name and the (int, long) to String type. link checks that the result is a
                // CallSite of exactly that type.
                linked = CallSiteLinkage.keep(
                    0,
                    CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                    null);
            } catch (LinkageError ex) {
                // A linkage failure is stored rather than retried. Every later call then rethrows
                // the same error from get().
                linked = CallSiteLinkage.keep(0, null, ex);
            }
        }

        try {
            // invokeExact needs the exact (int, long) to String signature, which link has already
            // verified. Any throwable from the target, checked or not, is passed on unchanged.
            return (String)
                ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 is shared by all decode helpers, so the bootstrap lookup is done at most once
        // successfully, or fails once and stays failed.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked
            == null) {
            try {
                linked = CallSiteLinkage.keep(
                    1,
                    java.lang.invoke.MethodHandles.lookup().findStatic(ChannelMessageSender.class, "", bootstrapType()),
                    null);
            } catch (ReflectiveOperationException ex) {
                // Reflective lookup failures are turned into the matching LinkageError by
                // failure(), so they can be stored and replayed like any other linkage error.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ex));
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.keep(1, null, ex);
            }
        }

        // Returns the handle or rethrows the stored error.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's parameter list of Lookup, String and MethodType, returning Object,
        // so findStatic in bootstrapHandle can resolve it.
        return MethodType.methodType(
            java.lang.Object.class,
            new Class[] {MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType decryptType() {
        // The target type every decode call site must have. It matches both the decodeStringN
        // parameters and a(int, long).
        return MethodType.methodType(
            java.lang.String.class,
            new Class[] {int.class, long.class});
    }

    private static String decodeString1(int arg0, long arg1) {
        // Same pattern as decodeString0, using cell 2.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked
            == null) {
            try {
                linked = CallSiteLinkage.keep(
                    2,
                    CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                    null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.keep(2, null, ex);
            }
        }

        try {
            return (String)
                ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    private static String decodeString2(int arg0, long arg1) {
        // Same pattern, using cell 3. Each helper has its own cell, so the helpers link
        // independently of one another.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked
            == null) {
            try {
                linked = CallSiteLinkage.keep(
                    3,
                    CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                    null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.keep(3, null, ex);
            }
        }

        try {
            return (String)
                ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    private static String decodeString3(int arg0, long arg1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked
            == null) {
            try {
                linked = CallSiteLinkage.keep(
                    4,
                    CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                    null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.keep(4, null, ex);
            }
        }

        try {
            return (String)
                ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    private static String decodeString4(int arg0, long arg1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked
            == null) {
            try {
                linked = CallSiteLinkage.keep(
                    5,
                    CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                    null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.keep(5, null, ex);
            }
        }

        try {
            return (String)
                ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    private static String decodeString5(int arg0, long arg1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked
            == null) {
            try {
                linked = CallSiteLinkage.keep(
                    6,
                    CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                    null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.keep(6, null, ex);
            }
        }

        try {
            return (String)
                ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    private static String decodeString6(int arg0, long arg1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked
            == null) {
            try {
                linked = CallSiteLinkage.keep(
                    7,
                    CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                    null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.keep(7, null, ex);
            }
        }

        try {
            return (String)
                ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    private static String decodeString7(int arg0, long arg1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked
            == null) {
            try {
                linked = CallSiteLinkage.keep(
                    8,
                    CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                    null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.keep(8, null, ex);
            }
        }

        try {
            return (String)
                ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    private static String decodeString8(int arg0, long arg1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked
            == null) {
            try {
                linked = CallSiteLinkage.keep(
                    9,
                    CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                    null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.keep(9, null, ex);
            }
        }

        try {
            return (String)
                ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    private static String decodeString9(int arg0, long arg1) {
        // Same pattern, using cell 10. The caller passes seedOffset, which is zero, as the int
        // argument.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked
            == null) {
            try {
                linked = CallSiteLinkage.keep(
                    10,
                    CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                    null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.keep(10, null, ex);
            }
        }

        try {
            return (String)
                ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    private static String decodeString10(int arg0, long arg1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked
            == null) {
            try {
                linked = CallSiteLinkage.keep(
                    11,
                    CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                    null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.keep(11, null, ex);
            }
        }

        try {
            return (String)
                ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    private static String decodeString11(int arg0, long arg1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked
            == null) {
            try {
                linked = CallSiteLinkage.keep(
                    12,
                    CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                    null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.keep(12, null, ex);
            }
        }

        try {
            return (String)
                ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    private static String decodeString12(int arg0, long arg1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked
            == null) {
            try {
                linked = CallSiteLinkage.keep(
                    13,
                    CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                    null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.keep(13, null, ex);
            }
        }

        try {
            return (String)
                ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    private static String decodeString13(int arg0, long arg1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked
            == null) {
            try {
                linked = CallSiteLinkage.keep(
                    14,
                    CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                    null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.keep(14, null, ex);
            }
        }

        try {
            return (String)
                ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    private static String decodeString14(int arg0, long arg1) {
        // Same pattern, using cell 15, the last of the sixteen cells.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked
            == null) {
            try {
                linked = CallSiteLinkage.keep(
                    15,
                    CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                    null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.keep(15, null, ex);
            }
        }

        try {
            return (String)
                ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    /**
     * An immutable result holding either a linked value or the LinkageError raised while linking
     * it. Exactly one of the two is normally set.
     */
    private static final class CallSiteLinkage {
        /**
         * Each slot starts null, meaning not yet linked; once a cell is set, it is never replaced.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(16);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // The compareAndSet lets only the first writer win. The stored cell is returned, which
            // may come from another thread that raced ahead, so all callers agree on one result.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // Replays a stored failure on every access instead of retrying the link.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args are the lookup, the name and the expected MethodType, in that order, so args[2] is
         * the type the call site must match.
         */
        static Object link(MethodHandle bootstrap, Object... args) {
            try {
                Object linked = bootstrap.invokeWithArguments(args);
                if (!(linked instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // A call site whose target type differs from the requested one is rejected, which
                // protects the later invokeExact from a signature mismatch.
                if (!((CallSite) linked).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return linked;
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // The bootstrap handle must take at least two parameters, the first being Lookup.
                // Otherwise a BootstrapMethodError is raised.
                if (bootstrap.type().parameterCount() < 2
                    || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The bootstrap result is passed through an identity handle typed as the class in
                // args[2], which casts or converts it to that class.
                return java.lang.invoke.MethodHandles.identity((Class<?>) args[2])
                    .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        static LinkageError failure(ReflectiveOperationException ex) {
            // A LinkageError cause is returned as it is. Otherwise the exception type picks the
            // error: IllegalAccessException becomes IllegalAccessError, NoSuchMethodException
            // becomes NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and
            // anything else becomes IncompatibleClassChangeError.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError mapped = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                mapped = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                mapped = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                mapped = new NoSuchFieldError(ex.getMessage());
            }
            // The new error keeps the original's message. Its cause is the original exception's
            // own cause, or the original exception itself when there is none.
            mapped.initCause(ex.getCause() == null ? ex : ex.getCause());
            return mapped;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable)
            throws T {
            // Works like rethrow above: the throwable leaves unchanged, and the return type only
            // lets callers write throw pass(ex).
            throw (T) throwable;
        }
    }
}
