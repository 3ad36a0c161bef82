/*
 * Gathers static helpers that a chat plugin uses around message events: it filters online players
 * into recipient sets, broadcasts public and private channel messages through ChannelSender,
 * writes channel log lines and debug lines, and gates a send on an economy balance or a per-key
 * cooldown. Literal text such as log prefixes, permission suffixes and replacement pairs is not
 * held in constants. Each use goes through a callSiteN wrapper, which links a MutableCallSite to
 * a(int, long) on first use; that method decrypts one encodedTable slot and caches the result in
 * decodedCache. The static initializer must finish first, because every index, key and table those
 * wrappers read is set there. The check methods build their boolean results by comparing int
 * fields with zero.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.internal.MessageEvent;
import com.prisarel.chat.api.util.MessagePiece;
import com.prisarel.chat.api.util.map.MessagePieceMap;
import com.prisarel.chat.channel.PrivateChannel;
import com.prisarel.chat.channel.PublicChannel;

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
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

public class ChatMessageHelper {

  /**
   * A key field that has a matching KeyMask field is passed as key ^ mask to its call site. A key
   * without a mask is passed as it is. Either way the value becomes the seed that a(int, long)
   * turns into a DES key.
   */
  private static long callSite12Key;
  private static long callSite6Key;
  private static long callSite13Key;
  /**
   * Gives the array length sendPrivateMessage builds when both targets are present.
   * firstRecipientIndex and secondRecipientIndex pick the two slots in that array.
   */
  private static int recipientCount;
  private static int insufficientBalanceArgCount;
  private static int encodedTableSize;
  private static long callSite7KeyMask;
  private static long callSite2KeyMask;
  /**
   * Assigned inside loadEncryptedStrings, not here. It is XORed with a fixed constant to form the
   * key used while the table is filled.
   */
  private static long keySeed;
  /**
   * An index field that has a matching IndexMask field is ANDed with that mask at the call. The
   * resulting int selects the slot that a(int, long) reads in both encodedTable and decodedCache.
   */
  private static int callSite4Index;
  /**
   * Each result field becomes a boolean through a != 0 test. The value set in the static block
   * therefore decides what each exit of checkPriceLimit and checkCooldown returns.
   */
  private static int noCooldownResult;
  private static int cooldownReadyResult;
  private static long callSite3Key;
  private static long callSite9KeyMask;
  private static long callSite15Key;
  private static int cooldownArgIndex;
  private static int firstRecipientIndex;
  private static long callSite0Key;
  private static long callSite14Key;
  private static int callSite11Index;
  private static int callSite14IndexMask;
  private static long callSite8KeyMask;
  private static int insufficientFundsResult;
  private static int callSite6Index;
  private static long callSite16KeyMask;
  private static long callSite5KeyMask;
  private static long callSite11KeyMask;
  private static long callSite12KeyMask;
  private static int callSite3Index;
  private static int insufficientFundsArgIndex;
  private static int callSite15Index;
  private static int callSite8Index;
  private static int callSite3IndexMask;
  /**
   * Holds plaintext per index, filled lazily by a(int, long). A null slot means that entry has not
   * been decrypted yet.
   */
  private static String[] decodedCache;
  private static int insufficientBalanceArgIndex;
  private static long callSite16Key;
  private static int callSite12Index;
  private static long callSite13KeyMask;
  private static long callSite4Key;
  private static long callSite1Key;
  private static int callSite7Index;
  /**
   * Holds Base64 ciphertext per index, written by loadEncryptedStrings. Only a(int, long) reads
   * it.
   */
  private static String[] encodedTable;
  private static int secondRecipientIndex;
  private static int insufficientFundsArgCount;
  /**
   * Passed to KdrFormatter.formatDecimals when the remaining cooldown is shown to the player.
   */
  private static int cooldownDecimals;
  private static long callSite6KeyMask;
  private static int callSite13Index;
  private static int cooldownBypassedResult;
  /**
   * This is the only field initialized at its declaration. Textual order runs it before the static
   * block below.
   */
  private static int callSite0Index = Integer.reverse(0);
  private static int callSite4IndexMask;
  private static int callSite5Index;
  private static long callSite9Key;
  private static long callSite2Key;
  private static long callSite11Key;
  private static long callSite8Key;
  private static int callSite1Index;
  private static long callSite10Key;
  private static int priceCheckPassedResult;
  private static int cooldownActiveResult;
  private static int insufficientBalanceResult;
  private static long callSite5Key;
  private static long callSite15KeyMask;
  private static long callSite7Key;
  private static int cooldownArgCount;
  private static int callSite14Index;
  private static int callSite16Index;
  private static int callSite1IndexMask;
  private static int callSite9Index;
  private static int decodedCacheSize;
  private static int callSite2Index;
  private static int callSite10Index;

  static {
    // Each int here comes from Integer.reverse or from x >>> n | x << -n, which rotates x right by
    // n mod 32. Since ~n + 1 equals -n, both spellings are the same rotation, and & ~0 changes
    // nothing. Each long is a Long.reverse of a literal, so every field ends up holding one fixed
    // value.
    callSite0Key = Long.reverse(-7650526382275605458L);
    callSite1Index = (16777216 >>> 152 | 16777216 << -152) & ~0;
    callSite1IndexMask = (-1 >>> 3 | -1 << -3) & ~0;
    callSite1Key = Long.reverse(-7650526382275605458L);
    callSite2Index = Integer.reverse(1073741824);
    callSite2Key = Long.reverse(5031610168399711278L);
    callSite2KeyMask = Long.reverse(-3458764513820540928L);
    callSite3Index = (3 >>> 64 | 3 << -64) & ~0;
    callSite3IndexMask = (-1 >>> 244 | -1 << ~244 + 1) & ~0;
    callSite3Key = Long.reverse(-7650526382275605458L);
    callSite9Index = (512 >>> 199 | 512 << ~199 + 1) & ~0;
    callSite9Key = Long.reverse(5031610168399711278L);
    callSite9KeyMask = Long.reverse(-3458764513820540928L);
    insufficientFundsArgCount = (134217728 >>> 59 | 134217728 << ~59 + 1) & ~0;
    insufficientFundsArgIndex = Integer.reverse(0);
    insufficientFundsResult = (0 >>> 13 | 0 << ~13 + 1) & ~0;
    insufficientBalanceArgCount = Integer.reverse(Integer.MIN_VALUE);
    insufficientBalanceArgIndex = Integer.reverse(0);
    insufficientBalanceResult = Integer.reverse(0);
    priceCheckPassedResult = Integer.reverse(Integer.MIN_VALUE);
    noCooldownResult = (2097152 >>> 53 | 2097152 << -53) & ~0;
    callSite15Index = Integer.reverse(-1610612736);
    callSite15Key = Long.reverse(5031610168399711278L);
    callSite15KeyMask = Long.reverse(-3458764513820540928L);
    callSite16Index = Integer.reverse(1610612736);
    callSite16Key = Long.reverse(5031610168399711278L);
    callSite16KeyMask = Long.reverse(-3458764513820540928L);
    cooldownBypassedResult = 524288 >>> 211 | 524288 << -211;
    cooldownReadyResult = Integer.reverse(Integer.MIN_VALUE);
    cooldownDecimals = Integer.reverse(Integer.MIN_VALUE);
    cooldownArgCount = 67108864 >>> 154 | 67108864 << -154;
    cooldownArgIndex = Integer.reverse(0);
    cooldownActiveResult = 0 >>> 35 | 0 << ~35 + 1;
    callSite10Index = 3670016 >>> 211 | 3670016 << -211;
    callSite10Key = Long.reverse(-7650526382275605458L);
    callSite11Index = Integer.reverse(268435456);
    callSite11Key = Long.reverse(5031610168399711278L);
    callSite11KeyMask = Long.reverse(-3458764513820540928L);
    callSite12Index = 9216 >>> 202 | 9216 << -202;
    callSite12Key = Long.reverse(5031610168399711278L);
    callSite12KeyMask = Long.reverse(-3458764513820540928L);
    callSite13Index = Integer.reverse(1342177280);
    callSite13Key = Long.reverse(5031610168399711278L);
    callSite13KeyMask = Long.reverse(-3458764513820540928L);
    callSite14Index = (92274688 >>> 55 | 92274688 << ~55 + 1) & ~0;
    callSite14IndexMask = Integer.reverse(-1);
    callSite14Key = Long.reverse(-7650526382275605458L);
    callSite4Index = 12288 >>> 106 | 12288 << ~106 + 1;
    callSite4IndexMask = (-1 >>> 61 | -1 << ~61 + 1) & ~0;
    callSite4Key = Long.reverse(-7650526382275605458L);
    callSite5Index = Integer.reverse(-1342177280);
    callSite5Key = Long.reverse(5031610168399711278L);
    callSite5KeyMask = Long.reverse(-3458764513820540928L);
    callSite6Index = Integer.reverse(1879048192);
    callSite6Key = Long.reverse(5031610168399711278L);
    callSite6KeyMask = Long.reverse(-3458764513820540928L);
    callSite7Index = (491520 >>> 47 | 491520 << ~47 + 1) & ~0;
    callSite7Key = Long.reverse(5031610168399711278L);
    callSite7KeyMask = Long.reverse(-3458764513820540928L);
    callSite8Index = Integer.reverse(134217728);
    callSite8Key = Long.reverse(5031610168399711278L);
    callSite8KeyMask = Long.reverse(-3458764513820540928L);
    recipientCount = Integer.reverse(1073741824);
    firstRecipientIndex = (0 >>> 234 | 0 << ~234 + 1) & ~0;
    secondRecipientIndex = 65536 >>> 144 | 65536 << ~144 + 1;
    // Both sizes must be assigned before the arrays are allocated below. Allocation in turn must
    // come before loadEncryptedStrings writes into encodedTable.
    decodedCacheSize = Integer.reverse(-2013265920);
    encodedTableSize = -2013265920 >>> 219 | -2013265920 << ~219 + 1;
    decodedCache = new String[decodedCacheSize];
    encodedTable = new String[encodedTableSize];
    // Runs last because it depends on every assignment above. Anything it throws escapes class
    // initialization, and the class then fails to load.
    loadEncryptedStrings();
  }

  /**
   * Builds one debug line that interleaves four decrypted fragments with context, source, the
   * event's simple class name and suffix. Concatenation turns a null suffix into "null", but a
   * null event fails on getClass while debug is on.
   */
  public static void logMessageEvent(final String context,
      final String source,
      final MessageEvent<?> event,
      final SuffixText suffix) {
    // Checked first so that no call site is linked or decrypted while debug output is off.
    if (PluginLogger.isDebugEnabled()) {
      PluginLogger.debug(callSite0(callSite0Index, callSite0Key) + context
          + callSite1(callSite1Index & callSite1IndexMask, callSite1Key) + source
          + callSite2(callSite2Index, callSite2Key ^ callSite2KeyMask) + event.getClass().getSimpleName()
          + callSite3(callSite3Index & callSite3IndexMask, callSite3Key) + suffix);
    }
  }

  /**
   * Streams a fresh OnlinePlayers snapshot through the predicate into a new unordered set, which
   * is empty when no one matches. Later changes to the online list do not show in the returned
   * set.
   */
  public static Set<Player> filterPlayers(final Predicate<Player> predicate) {
    return OnlinePlayers.create().stream().filter(predicate).collect(Collectors.toSet());
  }

  // Fills the encrypted string table; only the first pass is ever run.
  private static void loadEncryptedStrings() {
    try {
      keySeed = 8372945939299290018L;
      // Derives the load key from keySeed and a constant. The per-entry keys in a(int, long) use a
      // different constant chain.
      long key = keySeed ^ 0xce09cd5c5b683553L;
      Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
          StandardCharsets.UTF_8));
      // Splits the 64-bit key into eight bytes, most significant first. For byte i, shifting left
      // by 8*i and then right by 56 keeps exactly that byte. For example, key 0x0102030405060708
      // gives bytes 01, 02 and so on up to 08.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (key >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) (key << i * 8 >>> 56);
      }
      // The cipher is put into decrypt mode with a DES key built from those eight bytes and an
      // 8-byte IV.
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
          new IvParameterSpec(new byte[8]));
      int passes = 1;
      for (int pass = 0; pass < passes; pass++) {
        switch (pass) {
          case 0:
            encodedTable[0] = EntryDecoder.decrypt("", (byte) 8, 69);
            encodedTable[1] = ValueDecoderHelper.decrypt("", (byte) 8, 69);
            encodedTable[2] = NoteDecoder.decode("", (byte) 8, 68);
            encodedTable[3] = LineDecoder.decrypt("", (byte) 8, 69);
            encodedTable[4] = FragmentDecoder.unwrap("", (byte) 8, 70);
            encodedTable[5] = SegmentDecoder.decrypt("", (byte) 8, 69);
            encodedTable[6] = PartDecoder.decipher("", (byte) 8, 67);
            encodedTable[7] = PartDecoder.unwrap("", (byte) 8, 70);
            encodedTable[8] = WordDecoder.unscramble("", (byte) 8, 65);
            encodedTable[9] = MessageDecoderHelper3.decipher("", (byte) 8, 67);
            encodedTable[10] = ValueDecoderHelper.decipher("", (byte) 8, 67);
            encodedTable[11] = ChunkDecoder.decode("", (byte) 8, 68);
            encodedTable[12] = MessageDecoderHelper3.decipher("", (byte) 8, 67);
            encodedTable[13] = ElementDecoder.unwrap("", (byte) 8, 70);
            encodedTable[14] = EntryDecoder.decode("", (byte) 8, 68);
            encodedTable[15] = TextDecoderHelper3.decrypt("", (byte) 8, 69);
            encodedTable[16] = NoteDecoder.unwrap("", (byte) 8, 70);
            break;
          case 1:
            encodedTable[0] = ChatStringDecoderHelper.unmask("", (byte) 8, 66);
            encodedTable[1] = PhraseDecoder.decode("", (byte) 8, 68);
            encodedTable[2] = TextDecoderHelper3.unscramble("", (byte) 8, 65);
            encodedTable[3] = WordDecoder.decipher("", (byte) 8, 67);
            encodedTable[4] = MethodTypeCodec.unwrap("", (byte) 8, 70);
            encodedTable[5] = LabelDecoder.unscramble("", (byte) 8, 65);
            encodedTable[6] = LabelDecoder.unscramble("", (byte) 8, 65);
            encodedTable[7] = TokenDecoder.decode("", (byte) 8, 68);
            encodedTable[8] = ErrorMessageDecoder.unmask("", (byte) 8, 66);
            encodedTable[9] = MethodTypeCodec.unscramble("", (byte) 8, 65);
            encodedTable[10] = SymbolDecoder.unscramble("", (byte) 8, 65);
            encodedTable[11] = TokenDecoder.decode("", (byte) 8, 68);
            encodedTable[12] = ConfigStringDecoder.decipher("", (byte) 8, 67);
            encodedTable[13] = LabelDecoder.unwrap("", (byte) 8, 70);
            encodedTable[14] = WordDecoder.decipher("", (byte) 8, 67);
            encodedTable[15] = MessageDecoderHelper3.unmask("", (byte) 8, 66);
            encodedTable[16] = MessageDecoderHelper3.decode("", (byte) 8, 68);
            break;
          case 2:
            encodedTable[0] = ErrorMessageDecoder.decode("", (byte) 8, 68);
            break;
          case 4:
            encodedTable[0] = PhraseDecoder.unwrap("", (byte) 8, 70);
            break;
          default:
            break;
        }
      }
    } catch (Throwable thrown) {
      // Rethrows the original throwable unchanged, checked or not, so the caller sees the real
      // crypto or lookup failure instead of a wrapper.
      throw sneakyThrow(thrown);
    }
  }

  // Target of the linked call sites; looked up by the name "a".
  private static String a(int i, long l) throws InvalidAlgorithmParameterException, InvalidKeyException,
      InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // The caller's seed is XORed with two constants. Sites that pass different seeds therefore get
    // different DES keys for their entries.
    long key = l ^ 0xbL ^ 0xce09cd5c5b683553L;
    // Decryption happens only the first time index i is requested, and later calls return the
    // cached string. An i outside the table bounds throws ArrayIndexOutOfBoundsException before
    // any crypto work starts.
    if (decodedCache[i] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        // Only a failure to obtain the cipher or key factory becomes a RuntimeException. Key, IV
        // or padding failures propagate as the checked exceptions this method declares.
        throw new RuntimeException(LabelDecoder.unscramble("", (byte) 81, 65));
      }
      // Uses the same most-significant-first byte split as loadEncryptedStrings, applied to this
      // call's key.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (key >>> 56);
      for (int j = 1; j < 8; j++) {
        keyBytes[j] = (byte) (key << j * 8 >>> 56);
      }
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
          new IvParameterSpec(new byte[8]));
      // Base64-decodes the stored entry, decrypts it and reads the bytes as UTF-8. The result is
      // stored so this path runs at most once per index while it succeeds.
      decodedCache[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedTable[i])),
          StandardCharsets.UTF_8);
    }
    return decodedCache[i];
  }

  /**
   * Maps each viewer to its ChatTarget through nChat.getTargets(), collecting into a set so that
   * viewers mapping to the same target collapse into one. The channel's name, permission and the
   * pieces from data.toArray() are passed to ChannelSender.broadcast.
   */
  public static void sendPublicMessage(final nChat nChat,
      final PublicChannel channel,
      final Set<Player> viewers,
      final MessagePieceMap data) {
    ChannelSender.broadcast(nChat, channel.getName(), channel.getPermission(),
        viewers.stream().map(player -> nChat.getTargets().getTarget(player)).collect(Collectors.toSet()),
        data.toArray());
  }

  /**
   * Writes nothing unless the channel is loggable. Otherwise it logs one info line made of a
   * decrypted prefix, the capitalized channel name, a decrypted separator, the joined piece texts
   * and a decrypted tail.
   */
  public static void logPublicChannel(final PublicChannel channel,
      final MessagePiece[] pieces) {
    if (channel.isLoggable()) {
      String prefix = callSite4(callSite4Index & callSite4IndexMask, callSite4Key)
          + KdrFormatter.capitalize(channel.getName())
          + callSite5(callSite5Index, callSite5Key ^ callSite5KeyMask);
      // Every piece is cast to MessageComponentView, so any other MessagePiece type throws
      // ClassCastException here. Texts are joined with no separator, and an empty array leaves
      // only the prefix. The replace covers the prefix as well as the message text.
      String line = (prefix + Arrays.stream(pieces)
          .map(piece -> ((MessageComponentView) piece).component().text())
          .collect(Collectors.joining()))
          .replace(callSite6(callSite6Index, callSite6Key ^ callSite6KeyMask),
              callSite7(callSite7Index, callSite7Key ^ callSite7KeyMask));
      // The tail is appended after the replace, so it is never altered by it.
      PluginLogger.info(line + callSite8(callSite8Index, callSite8Key ^ callSite8KeyMask));
    }
  }

  /**
   * Returns priceCheckPassedResult when no limit applies: both bounds are zero or less, the rule
   * or its economy is missing, or the player holds permission plus a decrypted suffix. Otherwise
   * min is tested before max. With min 10 and max 50, a balance of 5 sends INSUFFICIENT_FUNDS with
   * 10, a balance of 20 sends INSUFFICIENT_BALANCE with 50, and a balance of 60 passes.
   */
  public static boolean checkPriceLimit(final Player player, final PriceRule rule,
      final String permission,
      final double min, final double max) {
    if ((max > 0.0D || min > 0.0D) && rule != null
        && rule.getEconomy() != null
        && !player.hasPermission(permission + callSite9(callSite9Index, callSite9Key ^ callSite9KeyMask))) {
      double money = rule.getBalance(player);
      // The comparison is strict, so a balance exactly equal to min moves on to the max test.
      if (money < min) {
        ChatMessages message = ChatMessages.INSUFFICIENT_FUNDS;
        // The argument array's length and the slot holding the bound both come from static fields
        // set in the initializer.
        Object[] args = new Object[insufficientFundsArgCount];
        args[insufficientFundsArgIndex] = min;
        player.sendMessage(message.format(args));
        return insufficientFundsResult != 0;
      }
      if (money < max) {
        ChatMessages message = ChatMessages.INSUFFICIENT_BALANCE;
        Object[] args = new Object[insufficientBalanceArgCount];
        args[insufficientBalanceArgIndex] = max;
        player.sendMessage(message.format(args));
        return insufficientBalanceResult != 0;
      }
    }
    return priceCheckPassedResult != 0;
  }

  // Bootstrap for the string call sites: binds them to a(int, long).
  private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    try {
      // Looks up the static decrypt target with a type descriptor read through
      // ConfigStringDecoder. asType adapts the handle to the requested type, so the
      // MutableCallSite matches what the caller asked for.
      return new MutableCallSite(lookup.findStatic(ChatMessageHelper.class,
          new String(new byte[]{97}, StandardCharsets.UTF_8),
          MethodType.fromMethodDescriptorString(ConfigStringDecoder.unmask("", (byte) 9, 66),
              ChatMessageHelper.class.getClassLoader()))
          .asType(type));
    } catch (Exception e) {
      // Any lookup or adaptation failure is rethrown with the requested name and type in the
      // message and the original exception as its cause.
      throw new RuntimeException(NoteDecoder.unwrap("", (byte) 9, 70) + name
          + NoteDecoder.decode("", (byte) 9, 68) + type.toString(), e);
    }
  }

  /**
   * Replaces the event's recipients with a freshly built set of matching online players, so
   * recipients set earlier on the event are dropped.
   */
  public static void setEventRecipients(final MessageEvent<?> event,
      final Predicate<Player> filter) {
    event.setRecipients(ChatMessageHelper.filterPlayers(filter));
  }

  /**
   * Mirrors logPublicChannel with its own call sites. Here the prefix key is passed without a mask
   * and the tail index is masked.
   */
  public static void logPrivateChannel(final PrivateChannel channel,
      final MessagePiece[] pieces) {
    if (channel.isLoggable()) {
      String prefix = callSite10(callSite10Index, callSite10Key)
          + KdrFormatter.capitalize(channel.getName())
          + callSite11(callSite11Index, callSite11Key ^ callSite11KeyMask);
      String line = (prefix + Arrays.stream(pieces)
          .map(piece -> ((MessageComponentView) piece).component().text())
          .collect(Collectors.joining()))
          .replace(callSite12(callSite12Index, callSite12Key ^ callSite12KeyMask),
              callSite13(callSite13Index, callSite13Key ^ callSite13KeyMask));
      PluginLogger.info(line + callSite14(callSite14Index & callSite14IndexMask, callSite14Key));
    }
  }

  /**
   * A delay of zero or less returns noCooldownResult before any permission check or use of rule,
   * so rule is not read on that path. Holding either the fixed decrypted permission or permission
   * plus a suffix skips the cooldown entirely.
   */
  public static boolean checkCooldown(final Player player,
      final CooldownRule rule, final String key,
      final String permission,
      final double delay) {
    if (delay <= 0.0D) {
      return noCooldownResult != 0;
    }
    if (!player.hasPermission(callSite15(callSite15Index, callSite15Key ^ callSite15KeyMask))
        && !player.hasPermission(permission + callSite16(callSite16Index, callSite16Key ^ callSite16KeyMask))) {
      // When tryUse reports that key is usable for this delay, the ready result is returned and no
      // message is sent.
      if (rule.tryUse(key, delay)) {
        return cooldownReadyResult != 0;
      }
      // Otherwise the remaining time for key is formatted with cooldownDecimals, sent as the
      // COOLDOWN message, and cooldownActiveResult is returned.
      String remaining = KdrFormatter.formatDecimals(rule.getRemaining(key), cooldownDecimals);
      ChatMessages message = ChatMessages.COOLDOWN;
      Object[] args = new Object[cooldownArgCount];
      args[cooldownArgIndex] = remaining;
      player.sendMessage(message.format(args));
      return cooldownActiveResult != 0;
    }
    return cooldownBypassedResult != 0;
  }

  /**
   * Builds the recipient set from whichever targets are non-null. Both present gives a set of two
   * from DelegatingSet.of, one present gives a singleton, and none gives an empty set.
   * ChannelSender.broadcast is still called even when the set is empty.
   */
  public static void sendPrivateMessage(final nChat nChat,
      @Nullable final ChatTarget first,
      @Nullable final ChatTarget second, final PrivateChannel channel,
      final MessagePiece[] data) {
    Set recipients;
    if (first != null && second != null) {
      ChatTarget[] targets = new ChatTarget[recipientCount];
      targets[firstRecipientIndex] = first;
      targets[secondRecipientIndex] = second;
      recipients = DelegatingSet.of(targets);
    } else if (first != null) {
      recipients = Collections.singleton(first);
    } else if (second != null) {
      recipients = Collections.singleton(second);
    } else {
      recipients = Collections.emptySet();
    }
    ChannelSender.broadcast(nChat, channel.getName(), channel.getPermission(), recipients, data);
  }

  /**
   * Because of erasure, the cast to T is unchecked and the throw rethrows any throwable without
   * declaring it. The RuntimeException return type lets callers write throw sneakyThrow(x) so the
   * compiler treats the path as ending.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  // callsites
  private static String callSite0(final int index, final long seed) {
    // Cell 0 belongs to callSite0, cell 1 holds the bootstrap handle, and callSiteN for N of 1 to
    // 16 uses cell N + 1, filling all 18 cells.
    CallSiteCache cache = CallSiteCache.cells.get(0);
    if (cache == null) {
      try {
        // Linking invokes the bootstrap with a lookup, a name and the (int, long)String type. A
        // LinkageError, including the BootstrapMethodError raised by site, is cached, so later
        // calls rethrow it instead of linking again.
        cache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cache = CallSiteCache.keep(0, null, error);
      }
    }
    try {
      // invokeExact needs the call's symbolic type to be exactly (int, long)String. site has
      // already checked the target's type, and the (String) cast supplies the return type.
      return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      // Passes any throwable from the target through unchanged, including the checked crypto
      // exceptions of a(int, long).
      throw CallSiteCache.pass(thrown);
    }
  }

  private static MethodHandle bootstrapHandle() {
    // All wrappers share this one handle, so a failed lookup here makes every call site fail with
    // the same cached error.
    CallSiteCache cache = CallSiteCache.cells.get(1);
    if (cache == null) {
      try {
        cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChatMessageHelper.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        // A reflective failure is turned into the matching LinkageError before being cached, so
        // that get() can rethrow it.
        cache = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
      } catch (LinkageError error) {
        cache = CallSiteCache.keep(1, null, error);
      }
    }
    return (MethodHandle) cache.get();
  }

  /**
   * Describes a (Lookup, String, MethodType) method returning Object, which is the signature of
   * bootstrap above.
   */
  private static MethodType bootstrapType() {
    Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * Describes (int, long)String, the signature of a(int, long). site compares the linked target
   * against this type.
   */
  private static MethodType decodeType() {
    Class<?>[] parameters = new Class<?>[]{int.class, long.class};
    return MethodType.methodType(String.class, parameters);
  }

  private static String callSite1(final int index, final long seed) {
    // Works the same way as callSite0 but uses cell 2. A stored error in cell 1 still reaches it
    // through bootstrapHandle.
    CallSiteCache cache = CallSiteCache.cells.get(2);
    if (cache == null) {
      try {
        cache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cache = CallSiteCache.keep(2, null, error);
      }
    }
    try {
      return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String callSite2(final int index, final long seed) {
    // Uses cell 3, and logMessageEvent calls it with a masked key.
    CallSiteCache cache = CallSiteCache.cells.get(3);
    if (cache == null) {
      try {
        cache = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cache = CallSiteCache.keep(3, null, error);
      }
    }
    try {
      return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String callSite3(final int index, final long seed) {
    // Uses cell 4 and supplies the last fragment of the debug line, just before the suffix.
    CallSiteCache cache = CallSiteCache.cells.get(4);
    if (cache == null) {
      try {
        cache = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cache = CallSiteCache.keep(4, null, error);
      }
    }
    try {
      return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String callSite4(final int index, final long seed) {
    // Uses cell 5 and supplies the start of the public log prefix.
    CallSiteCache cache = CallSiteCache.cells.get(5);
    if (cache == null) {
      try {
        cache = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cache = CallSiteCache.keep(5, null, error);
      }
    }
    try {
      return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String callSite5(final int index, final long seed) {
    // Uses cell 6 and supplies the text that follows the channel name in the public log prefix.
    CallSiteCache cache = CallSiteCache.cells.get(6);
    if (cache == null) {
      try {
        cache = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cache = CallSiteCache.keep(6, null, error);
      }
    }
    try {
      return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String callSite6(final int index, final long seed) {
    // Uses cell 7 and supplies the text that the public log line searches for.
    CallSiteCache cache = CallSiteCache.cells.get(7);
    if (cache == null) {
      try {
        cache = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cache = CallSiteCache.keep(7, null, error);
      }
    }
    try {
      return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String callSite7(final int index, final long seed) {
    // Uses cell 8 and supplies the text put in place of each match from callSite6.
    CallSiteCache cache = CallSiteCache.cells.get(8);
    if (cache == null) {
      try {
        cache = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cache = CallSiteCache.keep(8, null, error);
      }
    }
    try {
      return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String callSite8(final int index, final long seed) {
    // Uses cell 9 and supplies the tail appended to the public log line after the replace.
    CallSiteCache cache = CallSiteCache.cells.get(9);
    if (cache == null) {
      try {
        cache = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cache = CallSiteCache.keep(9, null, error);
      }
    }
    try {
      return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String callSite9(final int index, final long seed) {
    // Uses cell 10 and supplies the permission suffix that lets a player skip price limits.
    CallSiteCache cache = CallSiteCache.cells.get(10);
    if (cache == null) {
      try {
        cache = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cache = CallSiteCache.keep(10, null, error);
      }
    }
    try {
      return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String callSite10(final int index, final long seed) {
    // Uses cell 11 and supplies the start of the private log prefix.
    CallSiteCache cache = CallSiteCache.cells.get(11);
    if (cache == null) {
      try {
        cache = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cache = CallSiteCache.keep(11, null, error);
      }
    }
    try {
      return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String callSite11(final int index, final long seed) {
    // Uses cell 12 and supplies the separator after the channel name in private logs.
    CallSiteCache cache = CallSiteCache.cells.get(12);
    if (cache == null) {
      try {
        cache = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cache = CallSiteCache.keep(12, null, error);
      }
    }
    try {
      return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String callSite12(final int index, final long seed) {
    // Uses cell 13 and supplies the search text for private log lines.
    CallSiteCache cache = CallSiteCache.cells.get(13);
    if (cache == null) {
      try {
        cache = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cache = CallSiteCache.keep(13, null, error);
      }
    }
    try {
      return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String callSite13(final int index, final long seed) {
    // Uses cell 14 and supplies the replacement text for private log lines.
    CallSiteCache cache = CallSiteCache.cells.get(14);
    if (cache == null) {
      try {
        cache = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cache = CallSiteCache.keep(14, null, error);
      }
    }
    try {
      return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String callSite14(final int index, final long seed) {
    // Uses cell 15 and supplies the tail appended to private log lines.
    CallSiteCache cache = CallSiteCache.cells.get(15);
    if (cache == null) {
      try {
        cache = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cache = CallSiteCache.keep(15, null, error);
      }
    }
    try {
      return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String callSite15(final int index, final long seed) {
    // Uses cell 16 and supplies the fixed permission that bypasses every cooldown.
    CallSiteCache cache = CallSiteCache.cells.get(16);
    if (cache == null) {
      try {
        cache = CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cache = CallSiteCache.keep(16, null, error);
      }
    }
    try {
      return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String callSite16(final int index, final long seed) {
    // Uses cell 17, the last cell, and supplies the suffix added to the per-check cooldown
    // permission.
    CallSiteCache cache = CallSiteCache.cells.get(17);
    if (cache == null) {
      try {
        cache = CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cache = CallSiteCache.keep(17, null, error);
      }
    }
    try {
      return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  /**
   * Holds either a linked value or the LinkageError from trying to link it, never replaced once
   * stored in its cell.
   */
  private static final class CallSiteCache {
    static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(18);

    final Object value;
    final LinkageError error;

    CallSiteCache(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteCache keep(int cell, Object value, LinkageError error) {
      // Only the first writer to an empty cell wins, and every caller returns whatever the cell
      // then holds. A thread that loses the race throws away its own site and uses the winner's,
      // so all threads share one call site or one error.
      cells.compareAndSet(cell, null, new CallSiteCache(value, error));
      return cells.get(cell);
    }

    Object get() {
      // A stored error is thrown again on every access rather than only the first time.
      if (error != null) {
        throw error;
      }
      return value;
    }

    static Object site(MethodHandle bootstrap, Object... parameters) {
      try {
        Object linked = bootstrap.invokeWithArguments(parameters);
        // Rejects a bootstrap result that is not a CallSite, and one whose target type differs
        // from the requested MethodType in parameters[2]. That check is what makes the wrappers'
        // invokeExact match.
        if (!(linked instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) linked).getTarget().type().equals(parameters[2])) {
          throw new WrongMethodTypeException();
        }
        return linked;
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... parameters) {
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) parameters[2])
            .invoke(bootstrap.invokeWithArguments(parameters));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static LinkageError failure(ReflectiveOperationException thrown) {
      // A cause that is already a LinkageError is returned directly. Otherwise an
      // IncompatibleClassChangeError is created and replaced by the more specific error for an
      // access, method or field failure.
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
      // The cause is the original exception's own cause when there is one, and the exception
      // itself otherwise.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    /**
     * Works like sneakyThrow: it rethrows the argument unchanged while letting callers write throw
     * pass(x).
     */
    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
      throw (T) throwable;
    }
  }
}
