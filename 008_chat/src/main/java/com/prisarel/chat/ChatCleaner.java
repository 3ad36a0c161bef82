/*
 * Keeps per-user sets of names that pick out extra chat messages a user also receives, plus a
 * singleton holding one name set per ListType that decides whether a channel counts as blocked.
 * The static initializer fills many int and long constants, sizes two string arrays and loads the
 * Base64 texts before INSTANCE exists, so every decryptN call finds its inputs ready. Each
 * decryptN reads or builds a CallSiteLinkage cell whose call site targets a(), which DES-decrypts
 * entry index once and caches it in formats. sendToMatching, matches and the toggle methods share
 * the static encodedStrings map, and clearUser drops a user from it.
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

public class ChatCleaner {

  /**
   * One set per ListType, indexed by ordinal; the constructor fills every slot, so lookups never
   * see null as long as ListType gains no constants after class load.
   */
  @SuppressWarnings("unchecked")
  private final Set<String>[] defaultFormat = new Set[ListType.values().length];
  /**
   * Maps each opted-in user to the names they follow; a user with no key is treated as having no
   * entries, and code removes the key whenever the set becomes empty or invalid.
   */
  private static final Map<ChatUser, Set<String>> encodedStrings = new ConcurrentHashMap<>();

  /**
   * Decoded-string cache, filled lazily by a() at the same index as encodedValues; a null slot
   * means not yet decoded.
   */
  private static String[] formats;
  /**
   * Base64 ciphertexts loaded once by initEncoded; a() reads slot index from here on first use.
   */
  private static String[] encodedValues;
  private static int decodedCount;
  private static int encodedCount;
  /**
   * Set inside initEncoded and mixed with a fixed long there to build that method's DES key.
   */
  private static long stringSeed;
  /**
   * Evaluates to 0, the cache slot read by isBlocked through decrypt10.
   */
  private static int globalChannelIndex = (0 >>> 192 | 0 << ~192 + 1) & ~0;
  private static long globalChannelKey;
  private static int blockedBit;
  private static int unblockedBit;
  private static int addedResult;
  private static int removedResult;
  private static int removedPrefixIndex;
  private static int removedPrefixMask;
  private static long removedPrefixKey;
  private static int removedSuffixIndex;
  private static long removedSuffixKey;
  private static long removedSuffixSalt;
  private static int addedPrefixIndex;
  private static long addedPrefixKey;
  private static long addedPrefixSalt;
  private static int addedSuffixIndex;
  private static long addedSuffixKey;
  private static long addedSuffixSalt;
  private static int toggleCheckIndex;
  private static int toggleCheckMask;
  private static long toggleCheckKey;
  private static int toggleOffIndex;
  private static long toggleOffKey;
  private static int toggleEntryIndex;
  private static long toggleEntryKey;
  private static long toggleEntrySalt;
  private static int toggleOnIndex;
  private static int toggleOnMask;
  private static long toggleOnKey;
  private static int noEntriesResult;
  private static int disconnectedResult;
  private static int unauthenticatedResult;
  private static int firstTokenIndex;
  private static long firstTokenKey;
  private static int pairReceiverCount;
  private static int pairTokenIndex;
  private static int pairTokenMask;
  private static long pairTokenKey;
  private static int groupTokenIndex;
  private static long groupTokenKey;
  private static long groupTokenSalt;
  private static int bypassTokenIndex;
  private static long bypassTokenKey;
  private static long bypassTokenSalt;
  private static int permissionSuffixIndex;
  private static int permissionSuffixMask;
  private static long permissionSuffixKey;
  private static int componentsFlag;
  private static int defaultEntryIndex;
  private static long defaultEntryKey;

  static {
    // Long.reverse only reorders bits; keys and salts set this way are passed to decryptN, with
    // paired key and salt fields XORed together at the call site first.
    globalChannelKey = Long.reverse(1063289717848703577L);
    // The rotation form x >>> n | x << -n uses shift counts masked to five bits: 71 becomes 7 and
    // -71 becomes 25, so 128 >>> 7 is 1 and 128 << 25 overflows to 0, giving 1.
    blockedBit = (128 >>> 71 | 128 << ~71 + 1) & ~0;
    // Rotating 0 stays 0, so isBlocked returns false on its first branch.
    unblockedBit = 0 >>> 77 | 0 << ~77 + 1;
    // 196 masks to 4 and -196 to 28, so 16 >>> 4 is 1 and 16 << 28 overflows to 0; addedResult is
    // 1 and checkAndAdd returns true after a fresh add.
    addedResult = (16 >>> 196 | 16 << ~196 + 1) & ~0;
    // Reversing 0 gives 0, so checkAndAdd returns false after a removal.
    removedResult = Integer.reverse(0);
    removedPrefixIndex = 536870912 >>> 157 | 536870912 << -157;
    // Rotating -1 by any count stays -1, so ANDing an index with this mask leaves it unchanged;
    // the same holds for every mask built from -1 below.
    removedPrefixMask = -1 >>> 224 | -1 << -224;
    removedPrefixKey = Long.reverse(1063289717848703577L);
    removedSuffixIndex = (536870912 >>> 252 | 536870912 << ~252 + 1) & ~0;
    removedSuffixKey = Long.reverse(-233746974833999271L);
    removedSuffixSalt = Long.reverse(-1008806316530991104L);
    addedPrefixIndex = Integer.reverse(-1073741824);
    addedPrefixKey = Long.reverse(-233746974833999271L);
    addedPrefixSalt = Long.reverse(-1008806316530991104L);
    addedSuffixIndex = Integer.reverse(536870912);
    addedSuffixKey = Long.reverse(-233746974833999271L);
    addedSuffixSalt = Long.reverse(-1008806316530991104L);
    toggleCheckIndex = Integer.reverse(-1610612736);
    toggleCheckMask = Integer.reverse(-1);
    toggleCheckKey = Long.reverse(1063289717848703577L);
    toggleOffIndex = Integer.reverse(1610612736);
    toggleOffKey = Long.reverse(1063289717848703577L);
    toggleEntryIndex = (917504 >>> 49 | 917504 << ~49 + 1) & ~0;
    toggleEntryKey = Long.reverse(-233746974833999271L);
    toggleEntrySalt = Long.reverse(-1008806316530991104L);
    toggleOnIndex = Integer.reverse(268435456);
    toggleOnMask = (-1 >>> 195 | -1 << -195) & ~0;
    toggleOnKey = Long.reverse(1063289717848703577L);
    // These three reverse or rotate 0 and stay 0, so matches returns false for a missing,
    // disconnected or unauthenticated user.
    noEntriesResult = Integer.reverse(0);
    disconnectedResult = Integer.reverse(0);
    unauthenticatedResult = (0 >>> 246 | 0 << -246) & ~0;
    // 207 masks to 15 and 294912 is 9 times 2^15, so the right shift gives 9 and the left shift by
    // 17 overflows to 0; the first lookup in sendToMatching uses slot 9.
    firstTokenIndex = (294912 >>> 207 | 294912 << -207) & ~0;
    firstTokenKey = Long.reverse(1063289717848703577L);
    // 147 masks to 19, so 2^20 >>> 19 is 2 while 2^20 << 13 overflows to 0; sendToMatching picks
    // the pair token only when there are exactly 2 receivers.
    pairReceiverCount = (1048576 >>> 147 | 1048576 << -147) & ~0;
    pairTokenIndex = Integer.reverse(1342177280);
    pairTokenMask = Integer.reverse(-1);
    pairTokenKey = Long.reverse(1063289717848703577L);
    groupTokenIndex = Integer.reverse(-805306368);
    groupTokenKey = Long.reverse(-233746974833999271L);
    groupTokenSalt = Long.reverse(-1008806316530991104L);
    bypassTokenIndex = (6 >>> 127 | 6 << ~127 + 1) & ~0;
    bypassTokenKey = Long.reverse(-233746974833999271L);
    bypassTokenSalt = Long.reverse(-1008806316530991104L);
    permissionSuffixIndex = Integer.reverse(-1342177280);
    permissionSuffixMask = Integer.reverse(-1);
    permissionSuffixKey = Long.reverse(1063289717848703577L);
    // Zero, so sendComponents is always called with false.
    componentsFlag = Integer.reverse(0);
    defaultEntryIndex = 917504 >>> 176 | 917504 << -176;
    defaultEntryKey = Long.reverse(1063289717848703577L);
    // -2 masks to 30 and the low two bits of 60 are zero, so the left part is 0 and 60 >>> 2 gives
    // 15 slots.
    decodedCount = 60 >>> 2 | 60 << -2;
    // 125829120 is 15 times 2^23, so shifting right by 23 gives 15 and the left shift by 9
    // overflows to 0; both arrays hold 15 entries.
    encodedCount = 125829120 >>> 183 | 125829120 << ~183 + 1;
    formats = new String[decodedCount];
    encodedValues = new String[encodedCount];
    // Must run after both arrays are allocated and before any decryptN call, because a() reads
    // encodedValues without a null check.
    initEncoded();
    // Built last so the singleton exists only after the string tables are in place.
    INSTANCE = new ChatCleaner();
  }

  /**
   * Fills encodedValues; any Throwable, checked or not, is rethrown unchanged through rethrow and
   * so fails class initialization.
   */
  private static void initEncoded() {
    try {
        stringSeed = -7331493339901361345L;
        final long seed = stringSeed ^ 0x784dacc3a3a7f464L;
        Cipher decoder = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        byte[] seedBytes = new byte[8];
        seedBytes[0] = (byte) (seed >>> 56);
        // Writes seed big-endian: byte 0 takes bits 63 to 56, and byte i takes the top byte of
        // seed shifted left by 8*i.
        for (int i = 1; i < 8; i++) seedBytes[i] = (byte) (seed << (i * 8) >>> 56);
        decoder.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(seedBytes)), new IvParameterSpec(new byte[8]));
        // l is 1, so the loop body runs once with i equal to 0 and only the case 0 branch assigns
        // slots.
        for (int i = 0, l = 1; i < l; i++) {
            switch (i) {
                case 0:
                    // Case 0 writes slots 0 through 14, covering all fifteen entries that a() may
                    // decode.
                    encodedValues[ 0] = StringDecoder14.C("", (byte) 17 ,67 );
                    encodedValues[ 1] = StringCipherD.D("", (byte) 17 ,68 );
                    encodedValues[ 2] = StringDecoder12.E("", (byte) 17 ,69 );
                    encodedValues[ 3] = StringCipherG.F("", (byte) 17 ,70 );
                    encodedValues[ 4] = StringDecryptorM.D("", (byte) 17 ,68 );
                    encodedValues[ 5] = StringPoolH.E("", (byte) 17 ,69 );
                    encodedValues[ 6] = StringCipherG.C("", (byte) 17 ,67 );
                    encodedValues[ 7] = FormatStringDecoderA.A("", (byte) 17 ,65 );
                    encodedValues[ 8] = StringCipherD.D("", (byte) 17 ,68 );
                    encodedValues[ 9] = MethodDescriptorDecoder.A("", (byte) 17 ,65 );
                    encodedValues[10] = StringTableDecoder.B("", (byte) 17 ,66 );
                    encodedValues[11] = MethodDescriptorDecoder.B("", (byte) 17 ,66 );
                    encodedValues[12] = StringDecoder14.B("", (byte) 17 ,66 );
                    encodedValues[13] = FormatStringDecoderA.E("", (byte) 17 ,69 );
                    encodedValues[14] = FormatStringDecoderB.D("", (byte) 17 ,68 );
                    break;
                case 1:
                    encodedValues[ 0] = MethodDescriptorDecoder.E("", (byte) 17 ,69 );
                    encodedValues[ 1] = StringDecoder2.A("", (byte) 17 ,65 );
                    encodedValues[ 2] = StringDecoder.D("", (byte) 17 ,68 );
                    encodedValues[ 3] = FormatStringDecoderF.D("", (byte) 17 ,68 );
                    encodedValues[ 4] = StringDecryptorM.B("", (byte) 17 ,66 );
                    encodedValues[ 5] = FormatStringDecoderG.C("", (byte) 17 ,67 );
                    encodedValues[ 6] = StringDecryptorI.F("", (byte) 17 ,70 );
                    encodedValues[ 7] = FormatStringDecoderB.C("", (byte) 17 ,67 );
                    encodedValues[ 8] = StringDecryptorB.F("", (byte) 17 ,70 );
                    encodedValues[ 9] = StringPoolD.E("", (byte) 17 ,69 );
                    encodedValues[10] = StringCipherG.F("", (byte) 17 ,70 );
                    encodedValues[11] = StringDecoder15.D("", (byte) 17 ,68 );
                    encodedValues[12] = StringDecoder14.D("", (byte) 17 ,68 );
                    encodedValues[13] = StringDecryptorI.E("", (byte) 17 ,69 );
                    encodedValues[14] = StringCipherC.D("", (byte) 17 ,68 );
                    break;
                case 2:
                    encodedValues[0] = StringCipherF.A("", (byte) 17 ,65 );
                    break;
                case 4: encodedValues[ 0] = StringDecryptorI.E("", (byte) 17 ,69 ); break;
                default: break;
            }
        }

    } catch (Throwable thrown) {        throw rethrow(thrown);
      }
  }

  /**
   * Sole instance; the private constructor keeps other code from creating a second set of ListType
   * lists.
   */
  public static final ChatCleaner INSTANCE;

  /**
   * Creates a concurrent key set per ListType so add, remove and contains can be called from
   * several threads.
   */
  private ChatCleaner() {
    for (ListType type : ListType.values()) {
      defaultFormat[type.ordinal()] = ConcurrentHashMap.newKeySet();
    }
  }

  /**
   * Delivers a message to every tracked user who is not already a receiver and whose entries
   * match, pruning stale users and names along the way; pieces are converted at most once per
   * call.
   */
  public static void sendToMatching(nChat plugin, String sender, String channelName, Set<ChatUser> receivers, MessagePiece[] pieces) {
    // No tracked users means nothing to deliver, so this returns before fetching the auth checker.
    if (encodedStrings.isEmpty()) {
      return;
    }
    LoginAuthChecker loginAuthChecker = plugin.getServices().getAuthChecker();
    // Stays null until the first delivery, so a call that matches no one never converts pieces.
    Object[] components = null;
    for (Map.Entry<ChatUser, Set<String>> entry : encodedStrings.entrySet()) {
      ChatUser cc = entry.getKey();
      // Users already in receivers get the message through the normal path, so sending here would
      // duplicate it.
      if (receivers.contains(cc)) {
        continue;
      }
      Set<String> entries = entry.getValue();
      // A null set or a disconnected user is removed from the map so later calls skip it cheaply.
      if (entries == null) {
        clearUser(cc);
        continue;
      }
      if (!cc.isConnected()) {
        clearUser(cc);
        continue;
      }
      // With no auth checker every user counts as authenticated; unauthenticated users are skipped
      // but kept in the map.
      if (loginAuthChecker != null && !loginAuthChecker.isAuthenticated2(cc.getName())) {
        continue;
      }
      // Tries three names in order: the token from slot 9, then a token chosen by receiver count,
      // then the sender name in lower case; the first one found is kept in nameToMatch.
      String nameToMatch = decrypt5(firstTokenIndex, firstTokenKey);
      if (!entries.contains(nameToMatch)) {
        // With exactly 2 receivers the pair token is checked, otherwise the group token; both
        // decode with the key XOR salt or masked index as given.
        nameToMatch = receivers.size() == pairReceiverCount ? decrypt6(pairTokenIndex & pairTokenMask, pairTokenKey) : decrypt7(groupTokenIndex, groupTokenKey ^ groupTokenSalt);
        if (!entries.contains(nameToMatch)) {
          // Lower-cased, so only lower-case names stored in entries can match a sender.
          nameToMatch = sender.toLowerCase();
          if (!entries.contains(nameToMatch)) {
            continue;
          }
        }
      }
      // A match on the bypass token needs no permission; any other match needs a permission named
      // channelName followed by the decoded suffix.
      if (!nameToMatch.equals(decrypt8(bypassTokenIndex, bypassTokenKey ^ bypassTokenSalt)) && !cc.hasPermission(channelName + decrypt9(permissionSuffixIndex & permissionSuffixMask, permissionSuffixKey))) {
        // A name the user may no longer use is dropped, and the whole user is cleared when that
        // empties the set, so the check is not repeated on later messages.
        entries.remove(nameToMatch);
        if (entries.isEmpty()) {
          clearUser(cc);
        }
        continue;
      }
      if (components == null) {
        components = ChatMessagePiece.toNativeComponents(pieces);
      }
      // The handle is cast to Player, so every tracked user must wrap a Player or this throws
      // ClassCastException.
      ComponentFactory.sendComponents((Player) cc.getHandle(), components, componentsFlag != 0);
    }
  }

  /**
   * Answers whether user follows channel, applying the same missing, connected and authenticated
   * checks as sendToMatching before the set lookup.
   */
  public static boolean matches(nChat plugin, ChatUser user, String channel) {
    Set<String> entries = encodedStrings.get(user);
    if (entries == null) {
      return noEntriesResult != 0;
    }
    if (!user.isConnected()) {
      return disconnectedResult != 0;
    }
    LoginAuthChecker loginAuthChecker = plugin.getServices().getAuthChecker();
    if (loginAuthChecker != null && !loginAuthChecker.isAuthenticated2(user.getName())) {
      return unauthenticatedResult != 0;
    }
    // Exact, case-sensitive lookup of channel as given; no lower-casing is done here.
    return entries.contains(channel);
  }

  /**
   * Returns true only when name was not yet in the list for type; duplicates leave the set
   * unchanged and return false.
   */
  public boolean addEntry(ListType type, String name) {
    return defaultFormat[type.ordinal()].add(name);
  }

  public boolean removeEntry(ListType type, String name) {
    return defaultFormat[type.ordinal()].remove(name);
  }

  public boolean containsEntry(ListType type, String name) {
    return defaultFormat[type.ordinal()].contains(name);
  }

  /**
   * Toggles name in the list for type: a fresh add returns addedResult, which is 1, so true;
   * otherwise name is removed and removedResult, which is 0, gives false.
   */
  public boolean checkAndAdd(ListType type, String name) {
    if (addEntry(type, name)) {
      return addedResult != 0;
    }
    removeEntry(type, name);
    return removedResult != 0;
  }

  /**
   * Returns true when the CHANNEL list holds either the token from slot 0 or the channel's
   * lower-cased name; with unblockedBit 0 and blockedBit 1 the ternary maps the no-match case to
   * false and any match to true.
   */
  public boolean isBlocked(Channel channel) {
    return !containsEntry(ListType.CHANNEL, decrypt10(globalChannelIndex, globalChannelKey))
        && !containsEntry(ListType.CHANNEL, channel.getName().toLowerCase())
        ? (unblockedBit & 1) != 0 : (blockedBit & 1) != 0;
  }

  /**
   * Removing an absent user is a no-op on the concurrent map.
   */
  public static void clearUser(ChatUser user) {
    encodedStrings.remove(user);
  }

  /**
   * Switches user between following only the toggle entry and following nothing, sending a message
   * for each direction.
   */
  public static void toggleEntryMessage(ChatUser user) {
    Set<String> entry = encodedStrings.get(user);
    // Turning on happens when user has no set or the set lacks the toggle-check token; a set
    // holding that token means the mode is on and gets turned off.
    if (entry == null || !entry.contains(decrypt11(toggleCheckIndex & toggleCheckMask, toggleCheckKey))) {
      if (entry == null) {
        entry = new HashSet<>();
        encodedStrings.put(user, entry);
      } else if (!entry.isEmpty()) {
        entry.clear();
      }
      // The added entry uses slot 14 via decrypt13, which may differ from the slot 12 token tested
      // above; the on-or-off decision depends only on that tested token.
      entry.add(decrypt13(toggleEntryIndex, toggleEntryKey ^ toggleEntrySalt));
      user.sendMessage(decrypt14(toggleOnIndex & toggleOnMask, toggleOnKey));
    } else {
      // Turning off removes the whole user rather than one name, dropping every entry they had.
      encodedStrings.remove(user);
      user.sendMessage(decrypt12(toggleOffIndex, toggleOffKey));
    }
  }

  /**
   * Adds name to user's set if absent or removes it if present, then tells the user which happened
   * with name placed between a decoded prefix and suffix.
   */
  public static void toggleEntry(ChatUser user, String name) {
    // computeIfAbsent may create an empty set, but the add branch runs then, so the map never
    // keeps an empty set from this call.
    Set<String> entry = encodedStrings.computeIfAbsent(user, key -> new HashSet<>());
    if (entry.remove(name)) {
      // The user is removed once their last name goes, keeping the rule that map values are never
      // empty.
      if (entry.isEmpty()) {
        encodedStrings.remove(user);
      }
      user.sendMessage(decrypt0(removedPrefixIndex & removedPrefixMask, removedPrefixKey) + name + decrypt1(removedSuffixIndex, removedSuffixKey ^ removedSuffixSalt));
    } else {
      entry.add(name);
      user.sendMessage(decrypt2(addedPrefixIndex, addedPrefixKey ^ addedPrefixSalt) + name + decrypt3(addedSuffixIndex, addedSuffixKey ^ addedSuffixSalt));
    }
  }

  /**
   * Seeds a user with the default entry only when AdventureDetector reports availability and the
   * user has no set yet, so existing entries are never overwritten.
   */
  public static void initUser(ChatUser user) {
    if (AdventureDetector.instance.isAvailable() && !encodedStrings.containsKey(user)) {
      Set<String> entries = new HashSet<>();
      entries.add(decrypt4(defaultEntryIndex, defaultEntryKey));
      encodedStrings.put(user, entries);
    }
  }

  // Looked up by name from the bootstrap method; decrypts and caches entry {@code index}.
  private static String a(final int index, final long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // The per-call seed is XORed with 0x4f and a fixed long to form the DES key; each decryptN
    // caller passes key, or key XOR salt, as seed.
    final long key = seed ^ 0x4f ^ 0x784dacc3a3a7f464L;
    // Decoding happens once per index; later calls return the cached string even if called with a
    // different seed.
    if (formats[index] == null) {
      final Cipher decoder;
      final SecretKeyFactory skf;
      try {
        decoder = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      } catch (final Exception e) { throw new RuntimeException(StringPoolH.D("", (byte)24,68)); }
      final byte[] seedBytes = new byte[8];
      seedBytes[0] = (byte)(key >>> 56);
      // Same big-endian byte split as in initEncoded, giving the eight key bytes DESKeySpec needs.
      for (int j = 1; j < 8; ++j) seedBytes[j] = (byte)(key << j * 8 >>> 56);
      // Mode 2 is Cipher.DECRYPT_MODE.
      decoder.init(2, skf.generateSecret(new DESKeySpec(seedBytes)), new IvParameterSpec(new byte[8])); 
      // Base64-decodes the slot, decrypts it, and reads the plaintext as UTF-8 before caching it.
      formats[index] = new String(decoder.doFinal(Base64.getDecoder().decode(encodedValues[index])), StandardCharsets.UTF_8);
    }
    return formats[index];
  }

  /**
   * Bootstrap for every decryptN call site: finds this class's static decoding method by name and
   * a decoded descriptor, adapts it to the requested type and wraps it in a MutableCallSite.
   */
  private static Object bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
    try {
      return new MutableCallSite(lookup.findStatic(ChatCleaner.class, new String(new byte[]{97},StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(CipherStringDecoder.A("", (byte)56,65),ChatCleaner.class.getClassLoader())).asType(type));
    } catch (final Exception e) {
      // Any lookup or adaptation failure is reported with the requested name and type appended to
      // a decoded prefix, keeping the original as cause.
      throw new RuntimeException(FormatStringDecoderG.E("", (byte)56,69) + name + StringDecoder19.E("", (byte)56,69) + type.toString(), e);
    }
  }

  /**
   * Caches one link result per slot, holding either the linked value or the LinkageError raised
   * while linking, so a failed link fails the same way on every later use.
   */
  private static final class CallSiteLinkage {

    /**
     * Sixteen slots: slot 1 holds the bootstrap handle, and slots 0 and 2 through 15 hold the call
     * sites for decrypt0 through decrypt14.
     */
    static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(16);
    final Object value;
    final LinkageError error;

    CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet lets only the first writer fill a slot; losing threads get the stored winner
     * back, so all callers share one result.
     */
    static CallSiteLinkage keep(int index, Object value, LinkageError error) {
      cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
      return cells.get(index);
    }

    /**
     * Throws the stored error instead of returning when linking failed.
     */
    Object get() {
      if (error != null) throw error;
      return value;
    }

    /**
     * Maps a reflection failure to the matching LinkageError: access to IllegalAccessError,
     * missing method or field to NoSuchMethodError or NoSuchFieldError, anything else to
     * IncompatibleClassChangeError; a cause that is already a LinkageError is returned as is.
     */
    static LinkageError failure(ReflectiveOperationException error) {
      if (error.getCause() instanceof LinkageError) return (LinkageError) error.getCause();

      LinkageError converted = new IncompatibleClassChangeError(error.getMessage());
      if (error instanceof IllegalAccessException) converted = new IllegalAccessError(error.getMessage());
      if (error instanceof NoSuchMethodException) converted = new NoSuchMethodError(error.getMessage());
      if (error instanceof NoSuchFieldException) converted = new NoSuchFieldError(error.getMessage());
      // The original cause is kept when present, otherwise the reflection exception itself, so the
      // stack trace is not lost.
      converted.initCause(error.getCause() == null ? error : error.getCause());
      return converted;
    }

    /**
     * Invokes the bootstrap with args of lookup, name and type, and accepts only a CallSite whose
     * target type equals args[2]; Errors pass through and other throwables are wrapped in
     * BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        Object linked = bootstrap.invokeWithArguments(args);
        if (!(linked instanceof CallSite)) throw new ClassCastException();
        if (!((CallSite) linked).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
        return linked;
      } catch (Error error) {
        throw error;
      } catch (Throwable error) {
        throw new BootstrapMethodError(error);
      }
    }

    /**
     * Constant-style linking: requires a bootstrap taking a Lookup first and at least two
     * parameters, then returns its result passed through identity for the Class given in args[2].
     */
    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
          throw new BootstrapMethodError();
        return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error error) {
        throw error;
      } catch (Throwable error) {
        throw new BootstrapMethodError(error);
      }
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
      throw (T) error;
    }
  }

  private static MethodType bootstrapType() {
    return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
  }

  /**
   * Resolves the bootstrap method handle once and caches it in slot 1; a reflection failure is
   * turned into a LinkageError and cached too, so every later call rethrows it.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteLinkage cached = CallSiteLinkage.cells.get(1);  
    if (cached == null) {
      try {
        cached = CallSiteLinkage.keep(1,
            MethodHandles.lookup().findStatic(ChatCleaner.class, "", ChatCleaner.bootstrapType()),
            null
        );
      } catch (ReflectiveOperationException ex) {
        cached = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ex));
      } catch (LinkageError ex) {
        cached = CallSiteLinkage.keep(1, null, ex);
      }
    }
    return (MethodHandle) cached.get();
  }

  /**
   * The (int, long) to String type that both the bootstrap result and each invokeExact call must
   * match exactly.
   */
  private static MethodType stringType() {
    return MethodType.methodType(String.class, int.class, long.class);
  }
  /**
   * Same unchecked rethrow as CallSiteLinkage.pass, used by initEncoded.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T)t; }

 /**
  * Returns the decoded string for index by linking slot 0 on first use and invoking its call site
  * target, which is a(index, key); decrypt1 to decrypt14 follow the same steps with their own
  * slots.
  */
 private static String decrypt0(int index, long key) {
  // Each decryptN owns a distinct cell, so its call site is linked at most once and then reused.
  int binding_0_14 = 0;
  CallSiteLinkage target = CallSiteLinkage.cells.get(binding_0_14);
            if (target == null) {
                try {
                    Object site = CallSiteLinkage.site(
                        ChatCleaner.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        ChatCleaner.stringType()
                    );
                    // Stores the linked site, or below the linking error, so concurrent first
                    // calls agree on one outcome.
                    target = CallSiteLinkage.keep(binding_0_14, site, null);
                } catch (LinkageError ex) {
                    target = CallSiteLinkage.keep(binding_0_14, null, ex);
                }
            }
            try {
    // invokeExact needs the static types int, long and String to match stringType exactly, which
    // the cast and argument types supply.
    return (String) ((CallSite) target.get()).getTarget().invokeExact(index, key);
            } catch (Throwable t) {
                // Exceptions from a(), including checked crypto ones, propagate unchanged.
                throw CallSiteLinkage.pass(t);
            }}
 /**
  * Links and uses slot 2 and is called for the removal-message suffix in toggleEntry.
  */
 private static String decrypt1(int index, long key) {
  int binding_0_14 = 2;
  CallSiteLinkage target = CallSiteLinkage.cells.get(binding_0_14);
            if (target == null) {
                try {
                    Object site = CallSiteLinkage.site(
                        ChatCleaner.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        ChatCleaner.stringType()
                    );
                    target = CallSiteLinkage.keep(binding_0_14, site, null);
                } catch (LinkageError ex) {
                    target = CallSiteLinkage.keep(binding_0_14, null, ex);
                }
            }
            try {
    return (String) ((CallSite) target.get()).getTarget().invokeExact(index, key);
            } catch (Throwable t) {
                throw CallSiteLinkage.pass(t);
            }}
 /**
  * Links and uses slot 3, producing the prefix for the added-name message.
  */
 private static String decrypt2(int index, long key) {
  int binding_0_14 = 3;
  CallSiteLinkage target = CallSiteLinkage.cells.get(binding_0_14);
            if (target == null) {
                try {
                    Object site = CallSiteLinkage.site(
                        ChatCleaner.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        ChatCleaner.stringType()
                    );
                    target = CallSiteLinkage.keep(binding_0_14, site, null);
                } catch (LinkageError ex) {
                    target = CallSiteLinkage.keep(binding_0_14, null, ex);
                }
            }
            try {
    return (String) ((CallSite) target.get()).getTarget().invokeExact(index, key);
            } catch (Throwable t) {
                throw CallSiteLinkage.pass(t);
            }}
 /**
  * Links and uses slot 4, producing the suffix for the added-name message.
  */
 private static String decrypt3(int index, long key) {
  int binding_0_14 = 4;
  CallSiteLinkage target = CallSiteLinkage.cells.get(binding_0_14);
            if (target == null) {
                try {
                    Object site = CallSiteLinkage.site(
                        ChatCleaner.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        ChatCleaner.stringType()
                    );
                    target = CallSiteLinkage.keep(binding_0_14, site, null);
                } catch (LinkageError ex) {
                    target = CallSiteLinkage.keep(binding_0_14, null, ex);
                }
            }
            try {
    return (String) ((CallSite) target.get()).getTarget().invokeExact(index, key);
            } catch (Throwable t) {
                throw CallSiteLinkage.pass(t);
            }}
 /**
  * Links and uses slot 5, producing the default entry added by initUser.
  */
 private static String decrypt4(int index, long key) {
  int binding_0_14 = 5;
  CallSiteLinkage target = CallSiteLinkage.cells.get(binding_0_14);
            if (target == null) {
                try {
                    Object site = CallSiteLinkage.site(
                        ChatCleaner.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        ChatCleaner.stringType()
                    );
                    target = CallSiteLinkage.keep(binding_0_14, site, null);
                } catch (LinkageError ex) {
                    target = CallSiteLinkage.keep(binding_0_14, null, ex);
                }
            }
            try {
    return (String) ((CallSite) target.get()).getTarget().invokeExact(index, key);
            } catch (Throwable t) {
                throw CallSiteLinkage.pass(t);
            }}
 /**
  * Links and uses slot 6, producing the first token sendToMatching tests.
  */
 private static String decrypt5(int index, long key) {
  int binding_0_14 = 6;
  CallSiteLinkage target = CallSiteLinkage.cells.get(binding_0_14);
            if (target == null) {
                try {
                    Object site = CallSiteLinkage.site(
                        ChatCleaner.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        ChatCleaner.stringType()
                    );
                    target = CallSiteLinkage.keep(binding_0_14, site, null);
                } catch (LinkageError ex) {
                    target = CallSiteLinkage.keep(binding_0_14, null, ex);
                }
            }
            try {
    return (String) ((CallSite) target.get()).getTarget().invokeExact(index, key);
            } catch (Throwable t) {
                throw CallSiteLinkage.pass(t);
            }}
 /**
  * Links and uses slot 7, producing the token tested when there are exactly 2 receivers.
  */
 private static String decrypt6(int index, long key) {
  int binding_0_14 = 7;
  CallSiteLinkage target = CallSiteLinkage.cells.get(binding_0_14);
            if (target == null) {
                try {
                    Object site = CallSiteLinkage.site(
                        ChatCleaner.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        ChatCleaner.stringType()
                    );
                    target = CallSiteLinkage.keep(binding_0_14, site, null);
                } catch (LinkageError ex) {
                    target = CallSiteLinkage.keep(binding_0_14, null, ex);
                }
            }
            try {
    return (String) ((CallSite) target.get()).getTarget().invokeExact(index, key);
            } catch (Throwable t) {
                throw CallSiteLinkage.pass(t);
            }}
 /**
  * Links and uses slot 8, producing the token tested for any other receiver count.
  */
 private static String decrypt7(int index, long key) {
  int binding_0_14 = 8;
  CallSiteLinkage target = CallSiteLinkage.cells.get(binding_0_14);
            if (target == null) {
                try {
                    Object site = CallSiteLinkage.site(
                        ChatCleaner.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        ChatCleaner.stringType()
                    );
                    target = CallSiteLinkage.keep(binding_0_14, site, null);
                } catch (LinkageError ex) {
                    target = CallSiteLinkage.keep(binding_0_14, null, ex);
                }
            }
            try {
    return (String) ((CallSite) target.get()).getTarget().invokeExact(index, key);
            } catch (Throwable t) {
                throw CallSiteLinkage.pass(t);
            }}
 /**
  * Links and uses slot 9, producing the token that skips the permission check.
  */
 private static String decrypt8(int index, long key) {
  int binding_0_14 = 9;
  CallSiteLinkage target = CallSiteLinkage.cells.get(binding_0_14);
            if (target == null) {
                try {
                    Object site = CallSiteLinkage.site(
                        ChatCleaner.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        ChatCleaner.stringType()
                    );
                    target = CallSiteLinkage.keep(binding_0_14, site, null);
                } catch (LinkageError ex) {
                    target = CallSiteLinkage.keep(binding_0_14, null, ex);
                }
            }
            try {
    return (String) ((CallSite) target.get()).getTarget().invokeExact(index, key);
            } catch (Throwable t) {
                throw CallSiteLinkage.pass(t);
            }}
 /**
  * Links and uses slot 10, producing the suffix appended to the channel name to form the
  * permission.
  */
 private static String decrypt9(int index, long key) {
  int binding_0_14 = 10;
  CallSiteLinkage target = CallSiteLinkage.cells.get(binding_0_14);
            if (target == null) {
                try {
                    Object site = CallSiteLinkage.site(
                        ChatCleaner.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        ChatCleaner.stringType()
                    );
                    target = CallSiteLinkage.keep(binding_0_14, site, null);
                } catch (LinkageError ex) {
                    target = CallSiteLinkage.keep(binding_0_14, null, ex);
                }
            }
            try {
    return (String) ((CallSite) target.get()).getTarget().invokeExact(index, key);
            } catch (Throwable t) {
                throw CallSiteLinkage.pass(t);
            }}
 /**
  * Links and uses slot 11, producing the CHANNEL entry that isBlocked checks first.
  */
 private static String decrypt10(int index, long key) {
  int binding_0_14 = 11;
  CallSiteLinkage target = CallSiteLinkage.cells.get(binding_0_14);
            if (target == null) {
                try {
                    Object site = CallSiteLinkage.site(
                        ChatCleaner.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        ChatCleaner.stringType()
                    );
                    target = CallSiteLinkage.keep(binding_0_14, site, null);
                } catch (LinkageError ex) {
                    target = CallSiteLinkage.keep(binding_0_14, null, ex);
                }
            }
            try {
    return (String) ((CallSite) target.get()).getTarget().invokeExact(index, key);
            } catch (Throwable t) {
                throw CallSiteLinkage.pass(t);
            }}
 /**
  * Links and uses slot 12, producing the token whose presence marks the toggle mode as on.
  */
 private static String decrypt11(int index, long key) {
  int binding_0_14 = 12;
  CallSiteLinkage target = CallSiteLinkage.cells.get(binding_0_14);
            if (target == null) {
                try {
                    Object site = CallSiteLinkage.site(
                        ChatCleaner.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        ChatCleaner.stringType()
                    );
                    target = CallSiteLinkage.keep(binding_0_14, site, null);
                } catch (LinkageError ex) {
                    target = CallSiteLinkage.keep(binding_0_14, null, ex);
                }
            }
            try {
    return (String) ((CallSite) target.get()).getTarget().invokeExact(index, key);
            } catch (Throwable t) {
                throw CallSiteLinkage.pass(t);
            }}
 /**
  * Links and uses slot 13, producing the message sent when the toggle mode is turned off.
  */
 private static String decrypt12(int index, long key) {
  int binding_0_14 = 13;
  CallSiteLinkage target = CallSiteLinkage.cells.get(binding_0_14);
            if (target == null) {
                try {
                    Object site = CallSiteLinkage.site(
                        ChatCleaner.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        ChatCleaner.stringType()
                    );
                    target = CallSiteLinkage.keep(binding_0_14, site, null);
                } catch (LinkageError ex) {
                    target = CallSiteLinkage.keep(binding_0_14, null, ex);
                }
            }
            try {
    return (String) ((CallSite) target.get()).getTarget().invokeExact(index, key);
            } catch (Throwable t) {
                throw CallSiteLinkage.pass(t);
            }}
 /**
  * Links and uses slot 14, producing the entry stored when the toggle mode is turned on.
  */
 private static String decrypt13(int index, long key) {
  int binding_0_14 = 14;
  CallSiteLinkage target = CallSiteLinkage.cells.get(binding_0_14);
            if (target == null) {
                try {
                    Object site = CallSiteLinkage.site(
                        ChatCleaner.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        ChatCleaner.stringType()
                    );
                    target = CallSiteLinkage.keep(binding_0_14, site, null);
                } catch (LinkageError ex) {
                    target = CallSiteLinkage.keep(binding_0_14, null, ex);
                }
            }
            try {
    return (String) ((CallSite) target.get()).getTarget().invokeExact(index, key);
            } catch (Throwable t) {
                throw CallSiteLinkage.pass(t);
            }}
 /**
  * Links and uses slot 15, the last cell, producing the message sent when the toggle mode is
  * turned on.
  */
 private static String decrypt14(int index, long key) {
  int binding_0_14 = 15;
  CallSiteLinkage target = CallSiteLinkage.cells.get(binding_0_14);
            if (target == null) {
                try {
                    Object site = CallSiteLinkage.site(
                        ChatCleaner.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        ChatCleaner.stringType()
                    );
                    target = CallSiteLinkage.keep(binding_0_14, site, null);
                } catch (LinkageError ex) {
                    target = CallSiteLinkage.keep(binding_0_14, null, ex);
                }
            }
            try {
    return (String) ((CallSite) target.get()).getTarget().invokeExact(index, key);
            } catch (Throwable t) {
                throw CallSiteLinkage.pass(t);
            }}

}
