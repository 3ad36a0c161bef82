/*
 * Converts chat components from the Adventure and BungeeCord libraries, or from this package's own
 * wrappers, into the ChatComponent class chosen by ComponentType, copying text, click events,
 * hover events and children. fromObject and convertComponent pick the source library by runtime
 * type and build the target from its text. They then hand off to applyAdventureEvents or
 * applyBungeeEvents, which recurse into children through fromObject. Action names and log messages
 * come from an encrypted string table that the static initializer prepares and that siteString0 to
 * siteString30 read through call sites linked at first use. Linked sites and decrypted entries are
 * cached in static arrays, so the first call does the work and later calls reuse it.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.Component;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.kyori.adventure.nbt.api.BinaryTagHolder;
import net.kyori.adventure.text.event.DataComponentValue;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.ItemTag;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Entity;
import net.md_5.bungee.api.chat.hover.content.Item;

/**
 * Has only static members, so the string table, its cache and the call-site cells are shared by
 * every caller of this class. The only guarded shared update is the compare-and-set in
 * CallSiteLinkage.keep.
 */
public class ChatComponentConverter {

  // "Index" fields select an entry of the encrypted string table, "Key"/"Mask" fields
  // form the decryption key, "Action" fields are the dispatch ids of the action switches.
  private static long bungeeOtherHoverMask;
  private static int bungeeOtherHoverAction;
  private static int adventureHoverDefault;
  private static long adventureChangePageMask;
  private static int adventureRunCommandIndexMask;
  private static int adventureOpenFileAction;
  private static int adventureSuggestIndex;
  private static int adventureChangePageIndex;
  private static int adventureCopyAction;
  private static int bungeeShowItemAction;
  private static int adventureSkippedClickAction;
  private static long bungeeOpenFileMask;
  private static int adventureShowEntityIndexMask;
  private static int adventureOpenUrlAction;
  private static long bungeeShowItemKey;
  private static int adventureShowItemAction;
  private static long adventureShowItemKey;
  private static int adventureUnknownClickLogArgs;
  private static int bungeeItemValueIndex;
  private static long unsupportedComponentKey;
  private static int adventureShowEntityAction;
  private static int bungeeShowEntityAction;
  private static int bungeeCopyIndex;
  /**
   * Cache of plain strings that a fills lazily; a null slot means that index has not been
   * decrypted yet, so the array must be large enough for every index passed to a.
   */
  private static String[] decryptedStrings;
  private static int bungeeChangePageAction;
  private static long unsupportedComponentMask;
  private static int bungeeOpenFileAction;
  private static long adventureUnknownClickLogMask;
  private static int adventureOpenFileIndex;
  /**
   * Assigned by loadEncryptedStrings just before it derives its key, which is this value XORed
   * with a fixed 64-bit constant.
   */
  private static long seed;
  private static int adventureSuggestAction;
  private static long bungeeShowTextKey;
  private static int bungeeRunCommandAction;
  private static int adventureUnknownHoverLogIndex;
  private static int bungeeOpenUrlIndex;
  private static int adventureIgnoredClickAction;
  private static long adventureRunCommandKey;
  private static int bungeeShowTextAction;
  private static int adventureUnknownClickLogIndex;
  private static int bungeeShowEntityIndex;
  private static long bungeeShowEntityKey;
  private static int adventureShowTextIndex;
  private static int bungeeHoverDefault;
  private static long adventureOpenUrlKey;
  private static long bungeeOpenUrlKey;
  private static int adventureUnknownHoverLogArgs;
  private static int bungeeOpenUrlAction;
  private static int unsupportedComponentIndex;
  private static long adventureCopyKey;
  private static long bungeeChangePageKey;
  private static long bungeeSuggestKey;
  private static int bungeeUnknownHoverLogIndexMask;
  private static int bungeeRunCommandIndex;
  private static int bungeeOtherHoverLogIndex;
  private static long bungeeOpenUrlMask;
  private static int adventureShowItemIndex;
  private static long bungeeOpenFileKey;
  private static long bungeeRunCommandKey;
  private static int adventureOtherHoverAction;
  private static int adventureChangePageAction;
  private static long unsupportedObjectKey;
  private static long adventureChangePageKey;
  private static long bungeeUnknownClickLogKey;
  private static int bungeeShowTextIndexMask;
  private static long adventureIgnoredClickKey;
  /**
   * Base64 source entries written by loadEncryptedStrings and read by a, which caches the result
   * at the same index in decryptedStrings, so both arrays share one index space.
   */
  private static String[] encryptedStrings;
  private static long adventureOtherHoverKey;
  private static int bungeeChangePageIndex;
  private static long bungeeUnknownClickLogMask;
  /**
   * Length of decryptedStrings; it is assigned in the static block before the array is created,
   * and creating the array first would give it length zero and make every call to a fail with
   * ArrayIndexOutOfBoundsException.
   */
  private static int decryptedCount;
  private static int adventureSkippedClickIndex;
  private static long unsupportedObjectMask;
  private static long adventureShowTextKey;
  private static int adventureOtherHoverLogIndex;
  private static int adventureShowTextIndexMask;
  private static int bungeeShowTextIndex;
  private static int adventureCopyIndex;
  private static long adventureIgnoredClickMask;
  private static int bungeeEntityValueIndex;
  private static int bungeeSuggestIndex;
  private static int bungeeOpenFileIndex;
  private static int bungeeCopyAction;
  private static long adventureSuggestKey;
  private static int adventureUnhandledClickLogIndex;
  private static int adventureOtherHoverLogArgs;
  private static long bungeeSuggestMask;
  private static long bungeeCopyKey;
  private static int bungeeShowItemIndexMask;
  private static long adventureUnknownClickLogKey;
  private static long bungeeOtherHoverKey;
  /**
   * Set by its own initializer, which runs before the static block below because static
   * initializers execute in textual order; reversing the bits of zero gives zero.
   */
  private static int unsupportedObjectIndex = Integer.reverse(0);
  private static long adventureSkippedClickMask;
  private static long adventureShowEntityKey;
  private static long adventureOtherHoverLogKey;
  private static long adventureUnknownHoverLogKey;
  private static int bungeeUnknownHoverLogArgs;
  private static long adventureUnhandledClickLogMask;
  private static long adventureSkippedClickKey;
  private static int adventureOpenUrlIndex;
  private static int adventureUnhandledClickLogArgs;
  private static long adventureShowItemMask;
  private static int bungeeUnknownHoverLogIndex;
  private static int adventureClickDefault;
  /**
   * Length of encryptedStrings; loadEncryptedStrings writes slots up to index 30, so this count
   * must exceed 30 or class initialization fails.
   */
  private static int encryptedCount;
  private static int adventureRunCommandAction;
  private static long bungeeOtherHoverLogKey;
  private static long adventureUnhandledClickLogKey;
  private static long bungeeRunCommandMask;
  private static int bungeeClickDefault;
  private static int bungeeShowItemIndex;
  private static long adventureOpenFileKey;
  private static int adventureShowEntityIndex;
  private static long adventureOtherHoverLogMask;
  private static int adventureShowTextAction;
  private static int adventureIgnoredClickIndex;
  private static int adventureOtherHoverIndex;
  private static int bungeeUnknownClickLogArgs;
  private static long bungeeUnknownHoverLogKey;
  private static int bungeeUnknownClickLogIndex;
  private static int bungeeOtherHoverIndex;
  private static int adventureRunCommandIndex;
  private static int bungeeOtherHoverLogArgs;
  private static int bungeeSuggestAction;

  static {
    // Every field is assigned before the arrays are created and loadEncryptedStrings runs.
    // Integer.reverse and Long.reverse flip the bit order: Integer.reverse(2) is 0x40000000, and
    // Long.reverse(1) is Long.MIN_VALUE.
    unsupportedObjectKey = Long.reverse(739585511630190339L);
    unsupportedObjectMask = Long.reverse(-1008806316530991104L);
    unsupportedComponentIndex = Integer.reverse(Integer.MIN_VALUE);
    unsupportedComponentKey = Long.reverse(739585511630190339L);
    unsupportedComponentMask = Long.reverse(-1008806316530991104L);
    // Integer.reverse(-1) is -1 because every bit stays set, and -1 matches no label of the click
    // dispatch, so an unmatched action name reaches the warning branch.
    adventureClickDefault = Integer.reverse(-1);
    // x >>> n | x << ~n + 1 is a right rotation by n, because ~n + 1 equals -n and int shift
    // counts are taken modulo 32. For example 0x30 >>> 4 | 0x30 << -4 gives 0x3, the same as
    // Integer.rotateRight(0x30, 4).
    adventureOpenUrlIndex = 1073741824 >>> 253 | 1073741824 << ~253 + 1;
    adventureOpenUrlKey = Long.reverse(-557451181052512509L);
    adventureOpenUrlAction = Integer.reverse(0);
    adventureOpenFileIndex = 192 >>> 6 | 192 << ~6 + 1;
    adventureOpenFileKey = Long.reverse(-557451181052512509L);
    adventureOpenFileAction = Integer.reverse(Integer.MIN_VALUE);
    adventureRunCommandIndex = Integer.reverse(536870912);
    // Integer.reverse(-1) is -1, so ANDing the index with this mask at the call site leaves the
    // index unchanged.
    adventureRunCommandIndexMask = Integer.reverse(-1);
    adventureRunCommandKey = Long.reverse(-557451181052512509L);
    adventureRunCommandAction = Integer.reverse(1073741824);
    // The trailing & ~0 ANDs with all ones and changes nothing; the value is just the rotation.
    adventureSuggestIndex = (327680 >>> 240 | 327680 << ~240 + 1) & ~0;
    adventureSuggestKey = Long.reverse(-557451181052512509L);
    adventureSuggestAction = Integer.reverse(-1073741824);
    adventureChangePageIndex = -1073741824 >>> 93 | -1073741824 << ~93 + 1;
    adventureChangePageKey = Long.reverse(739585511630190339L);
    adventureChangePageMask = Long.reverse(-1008806316530991104L);
    adventureChangePageAction = (2048 >>> 201 | 2048 << ~201 + 1) & ~0;
    adventureCopyIndex = Integer.reverse(-536870912);
    adventureCopyKey = Long.reverse(-557451181052512509L);
    adventureCopyAction = Integer.reverse(-1610612736);
    adventureSkippedClickIndex = Integer.reverse(268435456);
    adventureSkippedClickKey = Long.reverse(739585511630190339L);
    adventureSkippedClickMask = Long.reverse(-1008806316530991104L);
    adventureSkippedClickAction = Integer.reverse(1610612736);
    adventureIgnoredClickIndex = (589824 >>> 176 | 589824 << ~176 + 1) & ~0;
    adventureIgnoredClickKey = Long.reverse(739585511630190339L);
    adventureIgnoredClickMask = Long.reverse(-1008806316530991104L);
    adventureIgnoredClickAction = 1879048192 >>> 252 | 1879048192 << ~252 + 1;
    adventureUnhandledClickLogIndex = 335544320 >>> 25 | 335544320 << ~25 + 1;
    adventureUnhandledClickLogKey = Long.reverse(739585511630190339L);
    adventureUnhandledClickLogMask = Long.reverse(-1008806316530991104L);
    // Integer.reverse(0) is 0, so the log call that uses this count passes an empty Object array
    // as its arguments.
    adventureUnhandledClickLogArgs = Integer.reverse(0);
    adventureUnknownClickLogIndex = (352 >>> 69 | 352 << ~69 + 1) & ~0;
    adventureUnknownClickLogKey = Long.reverse(739585511630190339L);
    adventureUnknownClickLogMask = Long.reverse(-1008806316530991104L);
    adventureUnknownClickLogArgs = Integer.reverse(0);
    adventureHoverDefault = Integer.reverse(-1);
    adventureShowTextIndex = 12 >>> 128 | 12 << ~128 + 1;
    // Rotating -1 by any distance keeps all 32 bits set, so this mask is -1 and the & at the
    // show-text call site keeps the index as it is.
    adventureShowTextIndexMask = (-1 >>> 1 | -1 << -1) & ~0;
    adventureShowTextKey = Long.reverse(-557451181052512509L);
    adventureShowTextAction = (0 >>> 253 | 0 << ~253 + 1) & ~0;
    adventureShowItemIndex = (1703936 >>> 17 | 1703936 << ~17 + 1) & ~0;
    adventureShowItemKey = Long.reverse(739585511630190339L);
    adventureShowItemMask = Long.reverse(-1008806316530991104L);
    adventureShowItemAction = Integer.reverse(Integer.MIN_VALUE);
    adventureShowEntityIndex = Integer.reverse(1879048192);
    adventureShowEntityIndexMask = (-1 >>> 127 | -1 << ~127 + 1) & ~0;
    adventureShowEntityKey = Long.reverse(-557451181052512509L);
    adventureShowEntityAction = Integer.reverse(1073741824);
    adventureOtherHoverIndex = Integer.reverse(-268435456);
    adventureOtherHoverKey = Long.reverse(-557451181052512509L);
    adventureOtherHoverAction = (25165824 >>> 215 | 25165824 << ~215 + 1) & ~0;
    adventureOtherHoverLogIndex = Integer.reverse(134217728);
    adventureOtherHoverLogKey = Long.reverse(739585511630190339L);
    adventureOtherHoverLogMask = Long.reverse(-1008806316530991104L);
    adventureOtherHoverLogArgs = Integer.reverse(0);
    // << -209 has the same effect as << ~209 + 1, since both shift by the same count modulo 32.
    // This is still a right rotation by 209, which is 209 mod 32 = 17 positions.
    adventureUnknownHoverLogIndex = 2228224 >>> 209 | 2228224 << -209;
    adventureUnknownHoverLogKey = Long.reverse(-557451181052512509L);
    adventureUnknownHoverLogArgs = Integer.reverse(0);
    bungeeClickDefault = Integer.reverse(-1);
    bungeeOpenUrlIndex = 4718592 >>> 18 | 4718592 << ~18 + 1;
    bungeeOpenUrlKey = Long.reverse(739585511630190339L);
    bungeeOpenUrlMask = Long.reverse(-1008806316530991104L);
    bungeeOpenUrlAction = Integer.reverse(0);
    bungeeOpenFileIndex = 4864 >>> 200 | 4864 << ~200 + 1;
    bungeeOpenFileKey = Long.reverse(739585511630190339L);
    bungeeOpenFileMask = Long.reverse(-1008806316530991104L);
    bungeeOpenFileAction = Integer.reverse(Integer.MIN_VALUE);
    bungeeRunCommandIndex = Integer.reverse(671088640);
    bungeeRunCommandKey = Long.reverse(739585511630190339L);
    bungeeRunCommandMask = Long.reverse(-1008806316530991104L);
    bungeeRunCommandAction = Integer.reverse(1073741824);
    bungeeSuggestIndex = Integer.reverse(-1476395008);
    bungeeSuggestKey = Long.reverse(739585511630190339L);
    bungeeSuggestMask = Long.reverse(-1008806316530991104L);
    bungeeSuggestAction = Integer.reverse(-1073741824);
    bungeeChangePageIndex = 46137344 >>> 213 | 46137344 << ~213 + 1;
    bungeeChangePageKey = Long.reverse(-557451181052512509L);
    bungeeChangePageAction = (1073741824 >>> 188 | 1073741824 << -188) & ~0;
    bungeeCopyIndex = Integer.reverse(-402653184);
    bungeeCopyKey = Long.reverse(-557451181052512509L);
    bungeeCopyAction = 80 >>> 100 | 80 << -100;
    bungeeUnknownClickLogIndex = (24576 >>> 106 | 24576 << -106) & ~0;
    bungeeUnknownClickLogKey = Long.reverse(739585511630190339L);
    bungeeUnknownClickLogMask = Long.reverse(-1008806316530991104L);
    bungeeUnknownClickLogArgs = Integer.reverse(0);
    // Rotating -1 again yields -1, so an unmatched hover name falls through to the warning branch
    // of the BungeeCord hover dispatch.
    bungeeHoverDefault = (-1 >>> 135 | -1 << ~135 + 1) & ~0;
    bungeeShowTextIndex = (-2147483636 >>> 255 | -2147483636 << ~255 + 1) & ~0;
    bungeeShowTextIndexMask = Integer.reverse(-1);
    bungeeShowTextKey = Long.reverse(-557451181052512509L);
    bungeeShowTextAction = (0 >>> 95 | 0 << -95) & ~0;
    bungeeShowItemIndex = Integer.reverse(1476395008);
    bungeeShowItemIndexMask = Integer.reverse(-1);
    bungeeShowItemKey = Long.reverse(-557451181052512509L);
    bungeeShowItemAction = (1073741824 >>> 254 | 1073741824 << -254) & ~0;
    bungeeShowEntityIndex = Integer.reverse(-671088640);
    bungeeShowEntityKey = Long.reverse(-557451181052512509L);
    bungeeShowEntityAction = 16777216 >>> 55 | 16777216 << -55;
    bungeeOtherHoverIndex = Integer.reverse(939524096);
    bungeeOtherHoverKey = Long.reverse(739585511630190339L);
    bungeeOtherHoverMask = Long.reverse(-1008806316530991104L);
    bungeeOtherHoverAction = Integer.reverse(-1073741824);
    bungeeItemValueIndex = Integer.reverse(0);
    bungeeEntityValueIndex = (0 >>> 222 | 0 << ~222 + 1) & ~0;
    bungeeOtherHoverLogIndex = (60817408 >>> 117 | 60817408 << ~117 + 1) & ~0;
    bungeeOtherHoverLogKey = Long.reverse(-557451181052512509L);
    bungeeOtherHoverLogArgs = Integer.reverse(0);
    bungeeUnknownHoverLogIndex = Integer.reverse(2013265920);
    bungeeUnknownHoverLogIndexMask = (-1 >>> 132 | -1 << ~132 + 1) & ~0;
    bungeeUnknownHoverLogKey = Long.reverse(-557451181052512509L);
    bungeeUnknownHoverLogArgs = Integer.reverse(0);
    decryptedCount = (15872 >>> 73 | 15872 << ~73 + 1) & ~0;
    encryptedCount = Integer.reverse(-134217728);
    // The arrays are created only after both counts are set, and before loadEncryptedStrings fills
    // encryptedStrings. Calling it above these lines would write into a null array and fail class
    // initialization.
    decryptedStrings = new String[decryptedCount];
    encryptedStrings = new String[encryptedCount];
    loadEncryptedStrings();
  }

  /**
   * Sets seed and builds an 8-byte DESKeySpec key from it. It then initializes a Cipher in decrypt
   * mode and fills encryptedStrings. Any failure, checked or not, is rethrown unchanged through
   * rethrow. Because this runs from the static initializer, an exception that is not an Error
   * reaches the first user of the class as ExceptionInInitializerError.
   */
  private static void loadEncryptedStrings() {
    try {
      seed = -4545119740454911408L;
      // The key is seed XOR a fixed 64-bit constant; a XORs the same constant into its per-call
      // key.
      long desKey = seed ^ 0xe0b3672078d73b46L;
      Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {},
          StandardCharsets.UTF_8));
      // Splits the long into bytes, most significant first: byte i is (value << 8i) >>> 56, so
      // 0x0102030405060708L becomes 01 02 03 04 05 06 07 08. The cast to byte keeps the low 8
      // bits.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (desKey >>> 56);
      for (int index = 1; index < 8; index++) {
        keyBytes[index] = (byte) (desKey << index * 8 >>> 56);
      }
      // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes, the same setup that a uses
      // for each entry.
      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      int passes = 1;
      for (int pass = 0; pass < passes; pass++) {
        switch (pass) {
          case 0:
            encryptedStrings[0] = EncodedText.decrypt("", (byte) 31, 66);
            encryptedStrings[1] = EncodedLabels.decode("", (byte) 31, 65);
            encryptedStrings[2] = EncodedNames.unpack("", (byte) 31, 67);
            encryptedStrings[3] = EncodedValues.unmask("", (byte) 31, 68);
            encryptedStrings[4] = EncodedKeys.unmask("", (byte) 31, 68);
            encryptedStrings[5] = EncodedWords.reveal("", (byte) 31, 69);
            encryptedStrings[6] = EncodedLines.restore("", (byte) 31, 70);
            encryptedStrings[7] = EncodedTerms.restore("", (byte) 31, 70);
            encryptedStrings[8] = EncodedTokens.reveal("", (byte) 31, 69);
            encryptedStrings[9] = MessageStrings.restore("", (byte) 31, 70);
            encryptedStrings[10] = EncodedPhrases.unmask("", (byte) 31, 68);
            encryptedStrings[11] = EncodedPhrases.reveal("", (byte) 31, 69);
            encryptedStrings[12] = EncodedEntries.decrypt("", (byte) 31, 66);
            encryptedStrings[13] = EncodedValues.reveal("", (byte) 31, 69);
            encryptedStrings[14] = EncodedFields.decode("", (byte) 31, 65);
            encryptedStrings[15] = EncodedText.restore("", (byte) 31, 70);
            encryptedStrings[16] = EncodedTitles.decrypt("", (byte) 31, 66);
            encryptedStrings[17] = MessageDecoder.unmask("", (byte) 31, 68);
            encryptedStrings[18] = EncodedHints.decrypt("", (byte) 31, 66);
            encryptedStrings[19] = EncodedNotes.decrypt("", (byte) 31, 66);
            encryptedStrings[20] = EncodedPhrases.decrypt("", (byte) 31, 66);
            encryptedStrings[21] = EncodedTags.restore("", (byte) 31, 70);
            encryptedStrings[22] = MessageStrings.unmask("", (byte) 31, 68);
            encryptedStrings[23] = ErrorStrings.decode("", (byte) 31, 65);
            encryptedStrings[24] = ErrorStrings.decode("", (byte) 31, 65);
            encryptedStrings[25] = EncodedMessages.unmask("", (byte) 31, 68);
            encryptedStrings[26] = EncodedLabels.decode("", (byte) 31, 65);
            encryptedStrings[27] = MessageStrings.unpack("", (byte) 31, 67);
            encryptedStrings[28] = EncodedPatterns.reveal("", (byte) 31, 69);
            encryptedStrings[29] = MessageDecoder.decode("", (byte) 31, 65);
            encryptedStrings[30] = EncodedEntries.restore("", (byte) 31, 70);
            break;
          case 1:
            encryptedStrings[0] = EncodedSymbols.unmask("", (byte) 31, 68);
            encryptedStrings[1] = EncodedWords.unmask("", (byte) 31, 68);
            encryptedStrings[2] = EncodedEntries.restore("", (byte) 31, 70);
            encryptedStrings[3] = EncodedMessages.reveal("", (byte) 31, 69);
            encryptedStrings[4] = EncodedPhrases.unpack("", (byte) 31, 67);
            encryptedStrings[5] = EncodedWords.unmask("", (byte) 31, 68);
            encryptedStrings[6] = EncodedAliases.decrypt("", (byte) 31, 66);
            encryptedStrings[7] = EncodedValues.restore("", (byte) 31, 70);
            encryptedStrings[8] = EncodedChunks.decode("", (byte) 31, 65);
            encryptedStrings[9] = EncodedPatterns.reveal("", (byte) 31, 69);
            encryptedStrings[10] = EncodedNotes.decode("", (byte) 31, 65);
            encryptedStrings[11] = EncodedFields.decrypt("", (byte) 31, 66);
            encryptedStrings[12] = EncodedMessages.restore("", (byte) 31, 70);
            encryptedStrings[13] = ErrorStrings.unmask("", (byte) 31, 68);
            encryptedStrings[14] = EncodedTags.reveal("", (byte) 31, 69);
            encryptedStrings[15] = EncodedTerms.decode("", (byte) 31, 65);
            encryptedStrings[16] = EncodedPieces.restore("", (byte) 31, 70);
            encryptedStrings[17] = EncodedHints.unpack("", (byte) 31, 67);
            encryptedStrings[18] = EncodedTokens.unmask("", (byte) 31, 68);
            encryptedStrings[19] = EncodedValues.reveal("", (byte) 31, 69);
            encryptedStrings[20] = EncodedSymbols.unpack("", (byte) 31, 67);
            encryptedStrings[21] = EncodedPhrases.decode("", (byte) 31, 65);
            encryptedStrings[22] = EncodedMessages.restore("", (byte) 31, 70);
            encryptedStrings[23] = EncodedPhrases.unmask("", (byte) 31, 68);
            encryptedStrings[24] = MessageDecoder.unpack("", (byte) 31, 67);
            encryptedStrings[25] = EncodedMessages.unpack("", (byte) 31, 67);
            encryptedStrings[26] = EncodedSymbols.reveal("", (byte) 31, 69);
            encryptedStrings[27] = EncodedValues.unpack("", (byte) 31, 67);
            encryptedStrings[28] = EncodedText.decrypt("", (byte) 31, 66);
            encryptedStrings[29] = EncodedChunks.decode("", (byte) 31, 65);
            encryptedStrings[30] = EncodedEntries.decode("", (byte) 31, 65);
            break;
          case 2:
            encryptedStrings[0] = EncodedText.unpack("", (byte) 31, 67);
            break;
          case 4:
            encryptedStrings[0] = EncodedAliases.unpack("", (byte) 31, 67);
            break;
          default:
            break;
        }
      }
    } catch (Throwable thrown) {
      // rethrow throws the original Throwable itself; its RuntimeException return type only lets
      // this line be written as a throw.
      throw rethrow(thrown);
    }
  }

  /**
   * Returns the argument unchanged when its runtime class is exactly the configured target class.
   * Any other class, subclasses included, goes through convertComponent and yields a new instance.
   */
  public static ChatComponent toChatComponent(ChatComponent component) {
    Class<? extends ChatComponent> type = ComponentType.componentClass();
    return component.getClass() == type ? component : convertComponent(component, type);
  }

  /**
   * Builds a new target of the given class from the component's text, then copies events and
   * children from the library object that the wrapper holds. Three wrapper classes are accepted;
   * ChatText carries text alone, so nothing more is copied for it. Any other Component raises
   * IllegalArgumentException.
   */
  public static ChatComponent convertComponent(
      Component component, Class<? extends ChatComponent> type) {
    // The target is created before the type checks, so an unsupported input still calls
    // ComponentType.create once before the exception is thrown.
    ChatComponent out = ComponentType.create(component.text(), type);
    // The runtime type decides where events come from: one wrapper exposes an Adventure component,
    // the other a BungeeCord component.
    if (component instanceof CallSiteStrings) {
      return applyAdventureEvents(((CallSiteStrings) component).adventureComponent(), out);
    } else if (component instanceof ChatBuilderImpl) {
      return applyBungeeEvents(((ChatBuilderImpl) component).component(), out);
    } else if (component instanceof ChatText) {
      return out;
    }

    // The message is a decrypted prefix followed by the input's canonical class name. For an
    // anonymous or local class getCanonicalName returns null, and the message then ends in the
    // text null.
    throw new IllegalArgumentException(
        siteString0(unsupportedComponentIndex, unsupportedComponentKey ^ unsupportedComponentMask)
            + component.getClass().getCanonicalName());
  }

  /**
   * Entry point for raw library objects and for every child during recursion. The Adventure test
   * runs first, so an object matching both would be treated as Adventure. The target is made by
   * ComponentType.createDefault from the input's legacy text.
   */
  public static ChatComponent fromObject(Object component) {
    // Each availability test sits to the left of &&, so the instanceof against that library's type
    // is evaluated only when ComponentType reports the library present.
    if (ComponentType.adventureAvailable() && component instanceof net.kyori.adventure.text.Component) {
      net.kyori.adventure.text.Component kyoriComponent =
          (net.kyori.adventure.text.Component) component;
      ChatComponent out =
          ComponentType.createDefault(LegacyTextUtil.serialize(kyoriComponent));
      return applyAdventureEvents(kyoriComponent, out);
    } else if (ComponentType.bungeeAvailable() && component instanceof BaseComponent) {
      BaseComponent bungeeComponent = (BaseComponent) component;
      ChatComponent out =
          ComponentType.createDefault(ComponentUtils.toLegacyText(bungeeComponent));
      return applyBungeeEvents(bungeeComponent, out);
    }

    // Reached for anything else, including a library object whose library is reported unavailable.
    // A null argument passes both tests and fails here with NullPointerException from getClass.
    throw new IllegalArgumentException(
        siteString1(unsupportedObjectIndex, unsupportedObjectKey ^ unsupportedObjectMask)
            + component.getClass().getCanonicalName());
  }

  /**
   * Copies a BungeeCord component's click event, hover event and extra children onto out and
   * returns the same instance. Each event is mapped in two steps: the action's name becomes a
   * numeric id, and the id selects the edit method that receives the value. Unknown actions are
   * logged as warnings, not thrown.
   */
  public static <T extends ChatComponent> T applyBungeeEvents(BaseComponent component, T out) {
    ClickEvent bungeeClickEvent = component.getClickEvent();
    if (bungeeClickEvent != null) {
      ClickEvent.Action action = bungeeClickEvent.getAction();
      // name() is the enum constant name as declared; the hash cases and the decrypted names are
      // compared against it.
      String actionName = action.name();
      // action names are matched by hash first, then against the decrypted name
      int actionId = bungeeClickDefault;
      switch (actionName.hashCode()) {
        case -360794793:
          if (actionName.equals(siteString2(bungeeRunCommandIndex, bungeeRunCommandKey ^ bungeeRunCommandMask))) {
            actionId = bungeeRunCommandAction;
          }
          break;
        case 67102289:
          if (actionName.equals(siteString3(bungeeOpenFileIndex, bungeeOpenFileKey ^ bungeeOpenFileMask))) {
            actionId = bungeeOpenFileAction;
          }
          break;
        case 279273946:
          if (actionName.equals(siteString4(bungeeOpenUrlIndex, bungeeOpenUrlKey ^ bungeeOpenUrlMask))) {
            actionId = bungeeOpenUrlAction;
          }
          break;
        case 527915454:
          if (actionName.equals(siteString5(bungeeChangePageIndex, bungeeChangePageKey))) {
            actionId = bungeeChangePageAction;
          }
          break;
        case 1016503612:
          if (actionName.equals(siteString6(bungeeCopyIndex, bungeeCopyKey))) {
            actionId = bungeeCopyAction;
          }
          break;
        case 1431071056:
          if (actionName.equals(siteString7(bungeeSuggestIndex, bungeeSuggestKey ^ bungeeSuggestMask))) {
            actionId = bungeeSuggestAction;
          }
          break;
        default:
          break;
      }
      // Ids 0 to 5 go to the URL, file, run-command, suggest, page and clipboard edits. The click
      // value is passed on as given, except for id 4, which parses it.
      switch (actionId) {
        case 0:
          out.editOpenUrl(bungeeClickEvent.getValue());
          break;
        case 1:
          out.editOpenFile(bungeeClickEvent.getValue());
          break;
        case 2:
          out.editRunCommand(bungeeClickEvent.getValue());
          break;
        case 3:
          out.editSuggestCommand(bungeeClickEvent.getValue());
          break;
        case 4:
          // The page value must be a decimal int: "7" becomes 7, while "seven" or a null value
          // throws NumberFormatException out of this method. The Adventure path skips a null value
          // instead.
          out.editChangePage(Integer.parseInt(bungeeClickEvent.getValue()));
          break;
        case 5:
          out.editCopyToClipboard(bungeeClickEvent.getValue());
          break;
        default:
          // The action's toString is appended to a decrypted prefix, and the args field sets the
          // length of the Object array passed as log arguments.
          ErrorLoggerA.warn(
              siteString8(bungeeUnknownClickLogIndex, bungeeUnknownClickLogKey ^ bungeeUnknownClickLogMask) + action,
              new Object[bungeeUnknownClickLogArgs]);
          break;
      }
    }

    // Hover events use the same name-to-id matching as clicks, with their own default id and four
    // recognised names.
    HoverEvent bungeeHoverEvent = component.getHoverEvent();
    if (bungeeHoverEvent != null) {
      HoverEvent.Action action = bungeeHoverEvent.getAction();
      String actionName = action.name();
      int actionId = bungeeHoverDefault;
      switch (actionName.hashCode()) {
        case -312229683:
          if (actionName.equals(siteString9(bungeeOtherHoverIndex, bungeeOtherHoverKey ^ bungeeOtherHoverMask))) {
            actionId = bungeeOtherHoverAction;
          }
          break;
        case 622009189:
          if (actionName.equals(siteString10(bungeeShowEntityIndex, bungeeShowEntityKey))) {
            actionId = bungeeShowEntityAction;
          }
          break;
        case 912502549:
          if (actionName.equals(siteString11(bungeeShowItemIndex & bungeeShowItemIndexMask, bungeeShowItemKey))) {
            actionId = bungeeShowItemAction;
          }
          break;
        case 912816431:
          if (actionName.equals(siteString12(bungeeShowTextIndex & bungeeShowTextIndexMask, bungeeShowTextKey))) {
            actionId = bungeeShowTextAction;
          }
          break;
        default:
          break;
      }
      // Id 0 shows text, 1 an item and 2 an entity. Id 3 is a recognised action that is only
      // logged, and any other id is logged as unknown.
      switch (actionId) {
        case 0:
          // getValue gives the hover's component array, which is wrapped in one TextComponent so
          // that toShowText receives a single component.
          out.editShowText(
              ComponentUtils.toShowText(
                  new TextComponent(bungeeHoverEvent.getValue())));
          break;
        case 1:
          // ComponentUtils.legacyHover selects the older value-array form, whose item text is
          // parsed, over the newer Content list.
          if (ComponentUtils.legacyHover) {
            BaseComponent hoverItem = null;
            BaseComponent[] components = bungeeHoverEvent.getValue();
            if (components.length > 0) {
              // Only the element at bungeeItemValueIndex is read, and only when the array is
              // non-empty; an index past the end would throw ArrayIndexOutOfBoundsException.
              hoverItem = components[bungeeItemValueIndex];
            }
            if (hoverItem == null) {
              // This break leaves the whole switch, so an empty value array produces neither an
              // item edit nor a log.
              break;
            }
            TextEntry entry =
                ComponentUtils.parseItem(hoverItem.toPlainText());
            if (entry != null) {
              out.editShowItemNbt(entry.id, entry.count, entry.nbt);
            }
          } else {
            // The break at the end of the loop body means only the first Content is used; an empty
            // contents list leaves out unchanged.
            for (Content content : bungeeHoverEvent.getContents()) {
              // Each content is checked against the hover action before it is cast to Item.
              content.assertAction(action);
              Item contentItem = (Item) content;
              ItemTag tag = contentItem.getTag();
              out.editShowItemNbt(
                  contentItem.getId(),
                  contentItem.getCount(),
                  tag != null ? tag.getNbt() : null);
              break;
            }
          }
          break;
        case 2:
          if (ComponentUtils.legacyHover) {
            BaseComponent hoverEntity = null;
            BaseComponent[] components = bungeeHoverEvent.getValue();
            if (components.length > 0) {
              hoverEntity = components[bungeeEntityValueIndex];
            }
            if (hoverEntity == null) {
              break;
            }
            // Same shape as the item case: the chosen value element's plain text is parsed into
            // type, UUID and name. A failed parse leaves out unchanged.
            PlayerNameRecord entityIdentity =
                ComponentUtils.parseEntity(hoverEntity.toPlainText());
            if (entityIdentity != null) {
              out.editShowEntity(entityIdentity.type, entityIdentity.uuid, entityIdentity.name);
            }
          } else {
            for (Content content : bungeeHoverEvent.getContents()) {
              content.assertAction(action);
              Entity contentEntity = (Entity) content;
              // UUID.fromString throws IllegalArgumentException for an id that is not in UUID
              // form, and the exception propagates out of this method.
              UUID uuid = UUID.fromString(contentEntity.getId());
              BaseComponent name = contentEntity.getName();
              out.editShowEntity(
                  contentEntity.getType(),
                  uuid,
                  name != null ? name.toLegacyText() : null);
              break;
            }
          }
          break;
        case 3:
          // The recognised but unsupported hover action gets its own warning prefix, separate from
          // the unknown-action warning in the default branch.
          ErrorLoggerA
              .warn(siteString13(bungeeOtherHoverLogIndex, bungeeOtherHoverLogKey) + action,
                  new Object[bungeeOtherHoverLogArgs]);
          break;
        default:
          ErrorLoggerA.warn(
              siteString14(bungeeUnknownHoverLogIndex & bungeeUnknownHoverLogIndexMask, bungeeUnknownHoverLogKey)
                  + action,
              new Object[bungeeUnknownHoverLogArgs]);
          break;
      }
    }

    // getExtra may be null or empty, and then no children are set. Otherwise each child is
    // converted with fromObject, which recurses into the child's own events and children.
    List<BaseComponent> extraComponents = component.getExtra();
    if (extraComponents != null && !extraComponents.isEmpty()) {
      out.editChildren(
          extraComponents.stream()
              .map(ChatComponentConverter::fromObject)
              .collect(Collectors.toList()));
    }
    return out;
  }

  /**
   * Adventure counterpart of applyBungeeEvents: copies the click event, hover event and children
   * onto out and returns it. It differs in four ways. It reads the click value from the payload
   * API or the older value accessor, and it normalises action names through toString and upper
   * case. It recognises two extra click names that are only debug-logged, and it passes item data
   * components along.
   */
  public static <T extends ChatComponent> T applyAdventureEvents(
      net.kyori.adventure.text.Component component, T out) {
    net.kyori.adventure.text.event.ClickEvent kyoriClickEvent = component.clickEvent();
    if (kyoriClickEvent != null) {
      net.kyori.adventure.text.event.ClickEvent.Action action = kyoriClickEvent.action();
      String value;
      // When the payload API is present, a Text payload gives its string, an Int payload its
      // decimal form (42 becomes "42"), and any other payload gives null.
      if (ComponentType.clickPayloadAvailable()) {
        net.kyori.adventure.text.event.ClickEvent.Payload payload = kyoriClickEvent.payload();
        value =
            payload instanceof net.kyori.adventure.text.event.ClickEvent.Payload.Text
                ? ((net.kyori.adventure.text.event.ClickEvent.Payload.Text) payload).value()
                : payload instanceof net.kyori.adventure.text.event.ClickEvent.Payload.Int
                    ? Integer.toString(((net.kyori.adventure.text.event.ClickEvent.Payload.Int) payload).integer())
                    : null;
      } else {
        // Without the payload API, the event's plain value accessor supplies the value.
        value = kyoriClickEvent.value();
      }
      // toString output is upper-cased with Locale.ROOT so the hash and equals checks do not
      // depend on the default locale. Under a Turkish locale, a plain toUpperCase turns i into a
      // dotted capital I, and no name would match.
      String actionName = action.toString().toUpperCase(Locale.ROOT);
      int actionId = adventureClickDefault;
      switch (actionName.hashCode()) {
        case -360794793:
          if (actionName.equals(siteString15(adventureRunCommandIndex & adventureRunCommandIndexMask,
              adventureRunCommandKey))) {
            actionId = adventureRunCommandAction;
          }
          break;
        case 67102289:
          if (actionName.equals(siteString16(adventureOpenFileIndex, adventureOpenFileKey))) {
            actionId = adventureOpenFileAction;
          }
          break;
        case 279273946:
          if (actionName.equals(siteString17(adventureOpenUrlIndex, adventureOpenUrlKey))) {
            actionId = adventureOpenUrlAction;
          }
          break;
        case 527915454:
          if (actionName.equals(siteString18(adventureChangePageIndex,
              adventureChangePageKey ^ adventureChangePageMask))) {
            actionId = adventureChangePageAction;
          }
          break;
        case 588199114:
          if (actionName.equals(siteString19(adventureSkippedClickIndex,
              adventureSkippedClickKey ^ adventureSkippedClickMask))) {
            actionId = adventureSkippedClickAction;
          }
          break;
        case 1016503612:
          if (actionName.equals(siteString20(adventureCopyIndex, adventureCopyKey))) {
            actionId = adventureCopyAction;
          }
          break;
        case 1431071056:
          if (actionName.equals(siteString21(adventureSuggestIndex, adventureSuggestKey))) {
            actionId = adventureSuggestAction;
          }
          break;
        case 1999208305:
          if (actionName.equals(siteString22(adventureIgnoredClickIndex,
              adventureIgnoredClickKey ^ adventureIgnoredClickMask))) {
            actionId = adventureIgnoredClickAction;
          }
          break;
        default:
          break;
      }
      // Ids 0 to 5 mirror the BungeeCord dispatch, ids 6 and 7 are matched names that are only
      // debug-logged, and the default warns.
      switch (actionId) {
        case 0:
          out.editOpenUrl(value);
          break;
        case 1:
          out.editOpenFile(value);
          break;
        case 2:
          out.editRunCommand(value);
          break;
        case 3:
          out.editSuggestCommand(value);
          break;
        case 4:
          // A null value, as from a payload that is neither Text nor Int, skips the page edit. An
          // Int payload makes a round trip, for example 3 to "3" and back to 3.
          if (value != null) {
            out.editChangePage(Integer.parseInt(value));
          }
          break;
        case 5:
          out.editCopyToClipboard(value);
          break;
        // These two ids share one debug message, so such events are dropped without a warning.
        case 6:
        case 7:
          ErrorLoggerA
              .debug(
                  siteString23(adventureUnhandledClickLogIndex,
                      adventureUnhandledClickLogKey ^ adventureUnhandledClickLogMask) + action,
                  new Object[adventureUnhandledClickLogArgs]);
          break;
        default:
          ErrorLoggerA.warn(
              siteString24(adventureUnknownClickLogIndex,
                  adventureUnknownClickLogKey ^ adventureUnknownClickLogMask) + action,
              new Object[adventureUnknownClickLogArgs]);
          break;
      }
    }

    net.kyori.adventure.text.event.HoverEvent kyoriHoverEvent = component.hoverEvent();
    if (kyoriHoverEvent != null) {
      net.kyori.adventure.text.event.HoverEvent.Action action = kyoriHoverEvent.action();
      String actionName = action.toString().toUpperCase(Locale.ROOT);
      int actionId = adventureHoverDefault;
      switch (actionName.hashCode()) {
        case -312229683:
          if (actionName.equals(siteString25(adventureOtherHoverIndex, adventureOtherHoverKey))) {
            actionId = adventureOtherHoverAction;
          }
          break;
        case 622009189:
          if (actionName.equals(siteString26(adventureShowEntityIndex & adventureShowEntityIndexMask,
              adventureShowEntityKey))) {
            actionId = adventureShowEntityAction;
          }
          break;
        case 912502549:
          if (actionName.equals(siteString27(adventureShowItemIndex,
              adventureShowItemKey ^ adventureShowItemMask))) {
            actionId = adventureShowItemAction;
          }
          break;
        case 912816431:
          if (actionName.equals(siteString28(adventureShowTextIndex & adventureShowTextIndexMask,
              adventureShowTextKey))) {
            actionId = adventureShowTextAction;
          }
          break;
        default:
          break;
      }
      switch (actionId) {
        case 0:
          // The hover value is cast to an Adventure Component and flattened to legacy text; a
          // value of another type for this action would throw ClassCastException.
          out.editShowText(LegacyTextUtil.serialize((net.kyori.adventure.text.Component) kyoriHoverEvent.value()));
          break;
        case 1:
          net.kyori.adventure.text.event.HoverEvent.ShowItem kyoriItem =
              (net.kyori.adventure.text.event.HoverEvent.ShowItem) kyoriHoverEvent.value();
          // The item's NBT holder may be null, in which case null is passed as the NBT string.
          BinaryTagHolder nbt = kyoriItem.nbt();
          // LinkedHashMap keeps the components in the order the source map yields them, and the
          // map is passed on even when empty.
          Map<String, String> components = new LinkedHashMap<>();
          // Data components are read only when ComponentType reports that API present; otherwise
          // the map stays empty.
          if (ComponentType.dataComponentsAvailable()) {
            kyoriItem.dataComponents().forEach((key, value) -> {
              // Only values that can become a binary tag are kept, stored as key string to tag
              // string; any other value is dropped without a log.
              if (value instanceof DataComponentValue.TagSerializable) {
                components.put(key.asString(), ((DataComponentValue.TagSerializable) value).asBinaryTag().string());
              }
            });
          }
          out.editShowItem(
              kyoriItem.item().asString(),
              kyoriItem.count(),
              nbt != null ? nbt.string() : null,
              components);
          break;
        case 2:
          net.kyori.adventure.text.event.HoverEvent.ShowEntity kyoriEntity =
              (net.kyori.adventure.text.event.HoverEvent.ShowEntity) kyoriHoverEvent.value();
          // The entity name is optional: null stays null, and any other name is serialized to
          // legacy text like the main text.
          net.kyori.adventure.text.Component name = kyoriEntity.name();
          out.editShowEntity(
              kyoriEntity.type().asString(),
              kyoriEntity.id(),
              name != null ? LegacyTextUtil.serialize(name) : null);
          break;
        case 3:
          // Id 3 is a recognised hover action logged at debug level, whereas the BungeeCord path
          // logs its counterpart as a warning.
          ErrorLoggerA.debug(
              siteString29(adventureOtherHoverLogIndex, adventureOtherHoverLogKey ^ adventureOtherHoverLogMask)
                  + action,
              new Object[adventureOtherHoverLogArgs]);
          break;
        default:
          ErrorLoggerA.warn(siteString30(adventureUnknownHoverLogIndex, adventureUnknownHoverLogKey) + action,
              new Object[adventureUnknownHoverLogArgs]);
          break;
      }
    }

    // children() is used without a null check. An empty list leaves out without an editChildren
    // call; otherwise each child goes through fromObject.
    if (!component.children().isEmpty()) {
      out.editChildren(
          component.children().stream()
              .map(ChatComponentConverter::fromObject)
              .collect(Collectors.toList()));
    }
    return out;
  }

  /**
   * Bootstrap with parameters (Lookup, String, MethodType). It uses the given lookup to find a
   * static method of this class whose descriptor is decoded at runtime, adapts it to the requested
   * type with asType and wraps it in a MutableCallSite. Any failure is wrapped in a
   * RuntimeException whose message includes the requested name and type.
   */
  private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
    try {
      // asType converts the found handle to the caller's type. When no conversion exists it throws
      // WrongMethodTypeException, which the catch below handles like any lookup failure.
      return new MutableCallSite(
          lookup.findStatic(
                  ChatComponentConverter.class,
                  new String(new byte[] {97}, StandardCharsets.UTF_8),
                  MethodType.fromMethodDescriptorString(
                      MessageDecoder.reveal("", (byte) 46, 69),
                      ChatComponentConverter.class.getClassLoader()))
              .asType(type));
    } catch (Exception e) {
      throw new RuntimeException(
          MessageStrings.decode("", (byte) 46, 65) + name
              + ErrorStrings.restore("", (byte) 46, 70)
              + type.toString(),
          e);
    }
  }

  // Resolved by name from bootstrapCallSite; decrypts and caches an entry of the string table.
  private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
      InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // The per-call key is XORed with 0x4f and with the same 64-bit constant used in
    // loadEncryptedStrings, then split below into eight key bytes, most significant first.
    long desKey = key ^ 0x4fL ^ 0xe0b3672078d73b46L;
    // Decryption runs only for an empty slot, so each index is normally decrypted once. The check
    // and the store are not synchronized, so two threads arriving together each decrypt and each
    // store the same string.
    if (decryptedStrings[index] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[] {},
            StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {},
            StandardCharsets.UTF_8));
      } catch (Exception e) {
        // A failure to create the cipher or key factory becomes a RuntimeException with a
        // decrypted message and no cause attached.
        throw new RuntimeException(EncodedTitles.unmask("", (byte) 119, 68));
      }
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (desKey >>> 56);
      for (int position = 1; position < 8; position++) {
        keyBytes[position] = (byte) (desKey << position * 8 >>> 56);
      }
      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      // The slot's Base64 text is decoded, decrypted in one doFinal call and read as UTF-8.
      // Malformed Base64 throws IllegalArgumentException, and bad padding after decryption can
      // throw the declared BadPaddingException.
      decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
          StandardCharsets.UTF_8);
    }
    return decryptedStrings[index];
  }

  /**
   * The unchecked cast to T lets a checked Throwable leave a method that does not declare it. The
   * declared return type lets callers write throw rethrow(t).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Returns the string for an (index, key) pair through the call site kept in cell 0 of
   * CallSiteLinkage.cells. On first use the bootstrap handle creates the site. The site, or the
   * LinkageError from linking it, is stored with compare-and-set, so later calls and racing
   * threads all see the same outcome.
   */
  private static String siteString0(int arg0, long arg1) {
    CallSiteLinkage linkage0 = CallSiteLinkage.cells.get(0);
    if (linkage0 == null) {
      try {
        // site gets the lookup, a name and siteStringType, and checks that the new site's target
        // has exactly that type, as the invokeExact below requires.
        linkage0 = CallSiteLinkage.keep(0, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        // A failed link is cached too, so later calls rethrow the same error from get instead of
        // linking again.
        linkage0 = CallSiteLinkage.keep(0, null, e);
      }
    }
    try {
      // invokeExact needs the types at this call to match the target exactly, meaning int and long
      // arguments and a String result; the cast to String supplies the result type.
      return (String) ((CallSite) linkage0.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      // Throwables from the target, checked ones included, propagate unwrapped through pass.
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Looks up, once, a static method of this class with the type from siteBootstrapType and caches
   * the handle in cell 1. Reflective failures become LinkageErrors through failure, so callers
   * catching LinkageError see every linking problem.
   */
  private static MethodHandle siteBootstrapHandle() {
    CallSiteLinkage linkage1 = CallSiteLinkage.cells.get(1);
    if (linkage1 == null) {
      try {
        linkage1 = CallSiteLinkage.keep(
            1,
            MethodHandles.lookup().findStatic(ChatComponentConverter.class, "", siteBootstrapType()),
            null);
      } catch (ReflectiveOperationException e) {
        linkage1 = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
      } catch (LinkageError e) {
        linkage1 = CallSiteLinkage.keep(1, null, e);
      }
    }
    // get rethrows a cached error, so a failed lookup fails every later call the same way.
    return (MethodHandle) linkage1.get();
  }

  /**
   * Object result with parameters (Lookup, String, MethodType), the same parameter and return
   * types as bootstrapCallSite.
   */
  private static MethodType siteBootstrapType() {
    Class[] parameterTypes = {
      MethodHandles.Lookup.class, String.class, MethodType.class
    };
    return MethodType.methodType(Object.class, parameterTypes);
  }

  /**
   * String result with parameters (int, long); new call sites are checked against this type, and
   * the siteString methods invoke their targets with exactly these types.
   */
  private static MethodType siteStringType() {
    Class[] parameterTypes = {int.class, long.class};
    return MethodType.methodType(String.class, parameterTypes);
  }

  /**
   * Uses cell 2, and from here on siteString n uses cell n + 1, because cell 1 holds the bootstrap
   * handle. fromObject calls it for its error message.
   */
  private static String siteString1(int arg0, long arg1) {
    CallSiteLinkage linkage2 = CallSiteLinkage.cells.get(2);
    if (linkage2 == null) {
      try {
        linkage2 = CallSiteLinkage.keep(2, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage2 = CallSiteLinkage.keep(2, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage2.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 3; applyBungeeEvents uses it to confirm the first click hash case.
   */
  private static String siteString2(int arg0, long arg1) {
    CallSiteLinkage linkage3 = CallSiteLinkage.cells.get(3);
    if (linkage3 == null) {
      try {
        linkage3 = CallSiteLinkage.keep(3, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage3 = CallSiteLinkage.keep(3, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage3.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 4; confirms the second BungeeCord click hash case.
   */
  private static String siteString3(int arg0, long arg1) {
    CallSiteLinkage linkage4 = CallSiteLinkage.cells.get(4);
    if (linkage4 == null) {
      try {
        linkage4 = CallSiteLinkage.keep(4, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage4 = CallSiteLinkage.keep(4, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage4.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 5; confirms the third BungeeCord click hash case.
   */
  private static String siteString4(int arg0, long arg1) {
    CallSiteLinkage linkage5 = CallSiteLinkage.cells.get(5);
    if (linkage5 == null) {
      try {
        linkage5 = CallSiteLinkage.keep(5, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage5 = CallSiteLinkage.keep(5, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage5.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 6; confirms the fourth BungeeCord click hash case and receives an unmasked key.
   */
  private static String siteString5(int arg0, long arg1) {
    CallSiteLinkage linkage6 = CallSiteLinkage.cells.get(6);
    if (linkage6 == null) {
      try {
        linkage6 = CallSiteLinkage.keep(6, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage6 = CallSiteLinkage.keep(6, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage6.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 7; confirms the fifth BungeeCord click hash case.
   */
  private static String siteString6(int arg0, long arg1) {
    CallSiteLinkage linkage7 = CallSiteLinkage.cells.get(7);
    if (linkage7 == null) {
      try {
        linkage7 = CallSiteLinkage.keep(7, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage7 = CallSiteLinkage.keep(7, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage7.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 8; confirms the sixth and last BungeeCord click hash case.
   */
  private static String siteString7(int arg0, long arg1) {
    CallSiteLinkage linkage8 = CallSiteLinkage.cells.get(8);
    if (linkage8 == null) {
      try {
        linkage8 = CallSiteLinkage.keep(8, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage8 = CallSiteLinkage.keep(8, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage8.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 9; supplies the prefix of the BungeeCord unknown-click warning.
   */
  private static String siteString8(int arg0, long arg1) {
    CallSiteLinkage linkage9 = CallSiteLinkage.cells.get(9);
    if (linkage9 == null) {
      try {
        linkage9 = CallSiteLinkage.keep(9, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage9 = CallSiteLinkage.keep(9, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage9.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 10; confirms the first BungeeCord hover hash case.
   */
  private static String siteString9(int arg0, long arg1) {
    CallSiteLinkage linkage10 = CallSiteLinkage.cells.get(10);
    if (linkage10 == null) {
      try {
        linkage10 = CallSiteLinkage.keep(10, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage10 = CallSiteLinkage.keep(10, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage10.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 11; confirms the second BungeeCord hover hash case.
   */
  private static String siteString10(int arg0, long arg1) {
    CallSiteLinkage linkage11 = CallSiteLinkage.cells.get(11);
    if (linkage11 == null) {
      try {
        linkage11 = CallSiteLinkage.keep(11, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage11 = CallSiteLinkage.keep(11, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage11.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 12; confirms the third BungeeCord hover hash case, with a masked index.
   */
  private static String siteString11(int arg0, long arg1) {
    CallSiteLinkage linkage12 = CallSiteLinkage.cells.get(12);
    if (linkage12 == null) {
      try {
        linkage12 = CallSiteLinkage.keep(12, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage12 = CallSiteLinkage.keep(12, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage12.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 13; confirms the fourth BungeeCord hover hash case.
   */
  private static String siteString12(int arg0, long arg1) {
    CallSiteLinkage linkage13 = CallSiteLinkage.cells.get(13);
    if (linkage13 == null) {
      try {
        linkage13 = CallSiteLinkage.keep(13, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage13 = CallSiteLinkage.keep(13, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage13.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 14; prefix of the warning for the recognised but unsupported BungeeCord hover action.
   */
  private static String siteString13(int arg0, long arg1) {
    CallSiteLinkage linkage14 = CallSiteLinkage.cells.get(14);
    if (linkage14 == null) {
      try {
        linkage14 = CallSiteLinkage.keep(14, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage14 = CallSiteLinkage.keep(14, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage14.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 15; prefix of the BungeeCord unknown-hover warning.
   */
  private static String siteString14(int arg0, long arg1) {
    CallSiteLinkage linkage15 = CallSiteLinkage.cells.get(15);
    if (linkage15 == null) {
      try {
        linkage15 = CallSiteLinkage.keep(15, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage15 = CallSiteLinkage.keep(15, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage15.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 16; first Adventure click hash case. Cells 16 to 23 follow the order of that switch.
   */
  private static String siteString15(int arg0, long arg1) {
    CallSiteLinkage linkage16 = CallSiteLinkage.cells.get(16);
    if (linkage16 == null) {
      try {
        linkage16 = CallSiteLinkage.keep(16, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage16 = CallSiteLinkage.keep(16, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage16.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  private static String siteString16(int arg0, long arg1) {
    CallSiteLinkage linkage17 = CallSiteLinkage.cells.get(17);
    if (linkage17 == null) {
      try {
        linkage17 = CallSiteLinkage.keep(17, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage17 = CallSiteLinkage.keep(17, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage17.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  private static String siteString17(int arg0, long arg1) {
    CallSiteLinkage linkage18 = CallSiteLinkage.cells.get(18);
    if (linkage18 == null) {
      try {
        linkage18 = CallSiteLinkage.keep(18, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage18 = CallSiteLinkage.keep(18, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage18.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  private static String siteString18(int arg0, long arg1) {
    CallSiteLinkage linkage19 = CallSiteLinkage.cells.get(19);
    if (linkage19 == null) {
      try {
        linkage19 = CallSiteLinkage.keep(19, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage19 = CallSiteLinkage.keep(19, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage19.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 20; confirms the hash case that only the Adventure click switch has, leading to a debug
   * log.
   */
  private static String siteString19(int arg0, long arg1) {
    CallSiteLinkage linkage20 = CallSiteLinkage.cells.get(20);
    if (linkage20 == null) {
      try {
        linkage20 = CallSiteLinkage.keep(20, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage20 = CallSiteLinkage.keep(20, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage20.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  private static String siteString20(int arg0, long arg1) {
    CallSiteLinkage linkage21 = CallSiteLinkage.cells.get(21);
    if (linkage21 == null) {
      try {
        linkage21 = CallSiteLinkage.keep(21, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage21 = CallSiteLinkage.keep(21, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage21.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  private static String siteString21(int arg0, long arg1) {
    CallSiteLinkage linkage22 = CallSiteLinkage.cells.get(22);
    if (linkage22 == null) {
      try {
        linkage22 = CallSiteLinkage.keep(22, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage22 = CallSiteLinkage.keep(22, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage22.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 23; confirms the last Adventure click hash case, the second name that leads to a debug
   * log.
   */
  private static String siteString22(int arg0, long arg1) {
    CallSiteLinkage linkage23 = CallSiteLinkage.cells.get(23);
    if (linkage23 == null) {
      try {
        linkage23 = CallSiteLinkage.keep(23, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage23 = CallSiteLinkage.keep(23, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage23.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 24; prefix of the Adventure debug message for the two unhandled click actions.
   */
  private static String siteString23(int arg0, long arg1) {
    CallSiteLinkage linkage24 = CallSiteLinkage.cells.get(24);
    if (linkage24 == null) {
      try {
        linkage24 = CallSiteLinkage.keep(24, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage24 = CallSiteLinkage.keep(24, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage24.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 25; prefix of the Adventure unknown-click warning.
   */
  private static String siteString24(int arg0, long arg1) {
    CallSiteLinkage linkage25 = CallSiteLinkage.cells.get(25);
    if (linkage25 == null) {
      try {
        linkage25 = CallSiteLinkage.keep(25, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage25 = CallSiteLinkage.keep(25, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage25.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 26; first Adventure hover hash case. Cells 26 to 29 follow the order of that switch.
   */
  private static String siteString25(int arg0, long arg1) {
    CallSiteLinkage linkage26 = CallSiteLinkage.cells.get(26);
    if (linkage26 == null) {
      try {
        linkage26 = CallSiteLinkage.keep(26, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage26 = CallSiteLinkage.keep(26, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage26.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  private static String siteString26(int arg0, long arg1) {
    CallSiteLinkage linkage27 = CallSiteLinkage.cells.get(27);
    if (linkage27 == null) {
      try {
        linkage27 = CallSiteLinkage.keep(27, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage27 = CallSiteLinkage.keep(27, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage27.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  private static String siteString27(int arg0, long arg1) {
    CallSiteLinkage linkage28 = CallSiteLinkage.cells.get(28);
    if (linkage28 == null) {
      try {
        linkage28 = CallSiteLinkage.keep(28, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage28 = CallSiteLinkage.keep(28, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage28.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  private static String siteString28(int arg0, long arg1) {
    CallSiteLinkage linkage29 = CallSiteLinkage.cells.get(29);
    if (linkage29 == null) {
      try {
        linkage29 = CallSiteLinkage.keep(29, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage29 = CallSiteLinkage.keep(29, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage29.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 30; prefix of the Adventure debug message for the recognised but unsupported hover
   * action.
   */
  private static String siteString29(int arg0, long arg1) {
    CallSiteLinkage linkage30 = CallSiteLinkage.cells.get(30);
    if (linkage30 == null) {
      try {
        linkage30 = CallSiteLinkage.keep(30, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage30 = CallSiteLinkage.keep(30, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage30.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 31, the last cell; prefix of the Adventure unknown-hover warning.
   */
  private static String siteString30(int arg0, long arg1) {
    CallSiteLinkage linkage31 = CallSiteLinkage.cells.get(31);
    if (linkage31 == null) {
      try {
        linkage31 = CallSiteLinkage.keep(31, CallSiteLinkage.site(siteBootstrapHandle(), MethodHandles.lookup(), "", siteStringType()), null);
      } catch (LinkageError e) {
        linkage31 = CallSiteLinkage.keep(31, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage31.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Holds one linkage outcome, either the resolved object or the LinkageError raised while
   * resolving it, plus the shared cell table that the siteString methods and siteBootstrapHandle
   * fill on first use. Instances are never changed after construction.
   */
  private static final class CallSiteLinkage {

    /**
     * Thirty-two cells, indexed 0 to 31. Cell 1 holds the bootstrap handle and each of the other
     * 31 holds the call site of one siteString method; a null cell means not linked yet.
     */
    static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(32);

    /**
     * The callers in this class set exactly one of value and error and leave the other null.
     */
    final Object value;
    final LinkageError error;

    CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet installs the new entry only when the cell is still empty, and the cell is then
     * read back. When two threads link at once, both return the winner's entry and the other
     * result is discarded.
     */
    static CallSiteLinkage keep(int index, Object value, LinkageError error) {
      cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
      return cells.get(index);
    }

    /**
     * Rethrows the stored error on every call; because entries are kept forever, a linking failure
     * lasts as long as the class does.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Calls the bootstrap with args, taken as lookup, name and type, and accepts only a CallSite
     * whose target type equals args[2]. Errors from the bootstrap pass through unchanged. Anything
     * else, including the ClassCastException and WrongMethodTypeException raised by the checks
     * here, is wrapped in BootstrapMethodError, a LinkageError that the siteString callers cache.
     */
    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        Object result = bootstrap.invokeWithArguments(args);
        // A null result also fails this test, since instanceof is false for null.
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) result).getTarget().type().equals(args[2])) {
          throw new java.lang.invoke.WrongMethodTypeException();
        }
        return result;
      } catch (Error e) {
        throw e;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Variant for a bootstrap that yields a value rather than a call site. It requires at least
     * two parameters with Lookup first, calls the bootstrap, and passes the result through an
     * identity handle for the class in args[2] so that invoke converts it to that type. Failures
     * are wrapped as in site.
     */
    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return ((MethodHandle) MethodHandles.identity((Class<?>) args[2])).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Maps a reflective lookup exception to a LinkageError. A LinkageError already stored as the
     * cause is returned as is. Otherwise IllegalAccessException becomes IllegalAccessError,
     * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
     * NoSuchFieldError, and any other type becomes IncompatibleClassChangeError, each keeping the
     * original message.
     */
    static LinkageError failure(ReflectiveOperationException cause) {
      if (cause.getCause() instanceof LinkageError) {
        return (LinkageError) cause.getCause();
      }
      LinkageError mapped = new IncompatibleClassChangeError(cause.getMessage());
      if (cause instanceof IllegalAccessException) {
        mapped = new IllegalAccessError(cause.getMessage());
      }
      if (cause instanceof NoSuchMethodException) {
        mapped = new NoSuchMethodError(cause.getMessage());
      }
      if (cause instanceof NoSuchFieldException) {
        mapped = new NoSuchFieldError(cause.getMessage());
      }
      // The new error's cause is the exception's own cause when there is one, and otherwise the
      // exception itself, so the trace still shows where the lookup failed.
      mapped.initCause(cause.getCause() == null ? cause : cause.getCause());
      return mapped;
    }

    /**
     * Same unchecked rethrow as the outer rethrow; it lets the siteString methods pass on anything
     * from invokeExact without declaring Throwable.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
