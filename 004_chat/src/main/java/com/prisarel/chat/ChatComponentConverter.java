/*
 * Converts Adventure and BungeeCord chat components into ChatComponentBuilder2 builders, copying
 * their text, click events, hover events and child components. convert(Object) and
 * convert(Component, Class) choose the source API from the runtime type and create a builder from
 * the component's text. They then hand it to applyAdventure or applyBungee, which turn each
 * event's action name into a small integer index and call the matching builder editor. The action
 * names and log prefixes those methods compare or print come from lazily linked call sites whose
 * bootstrap binds a(int, long), which decrypts and caches entries of encryptedStrings. The static
 * initializer must finish first: it sets every numeric field, sizes both string arrays and fills
 * encryptedStrings.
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
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.ItemTag;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Entity;
import net.md_5.bungee.api.chat.hover.content.Item;

/**
 * Every member is static. A call to convert, adapt, applyBungee or applyAdventure may, the first
 * time a given action name or message is needed, link a call site and decrypt one string, and both
 * results are kept for later calls.
 */
public class ChatComponentConverter {

  /**
   * The static fields below are all assigned in the static block from Integer.reverse,
   * Long.reverse or shift expressions. They are read as string-slot keys, seeds, switch indexes or
   * log argument counts, and their names do not reliably describe that use: cacheKeyBase and
   * cacheTimeoutNanos, for example, are XORed together into a seed.
   */
  private static int adventureRunCommandIndex;
  private static long cacheKeyBase;
  private static int adventureShowTextKey;
  private static int bungeeCopyKey;
  private static int adventureFirstUnhandledClickIndex;
  private static int bungeeUnhandledHoverKey;
  private static long maxStateValue;
  private static int adventureShowEntityIndex;
  private static int adventureHoverDefault;
  private static int adventureOpenUrlKey;
  private static int bungeeUnhandledHoverKeyMask;
  private static int bungeeCopyIndex;
  private static int adventureClickWarningArgCount;
  private static long initialState;
  private static int adventureUnhandledHoverMessageKey;
  private static long bungeeHoverWarningSeed;
  private static int cleanupEnabledFlag;
  private static int bungeeShowItemKey;
  private static int bungeeClickWarningKeyMask;
  private static int cacheSize;
  private static int bungeeShowItemIndex;
  private static long bungeeRunCommandSeed;
  private static long bungeeShowTextSeed;
  private static int fullStateMask;
  private static long bungeeShowEntitySeed;
  private static int componentErrorKeyMask;
  private static long bungeeUnhandledHoverMessageSeedMask;
  private static long cleanupPeriod;
  private static long cooldownFactor;
  private static int bungeeUnhandledHoverIndex;
  private static long cacheTimeoutNanos;
  private static int bungeeHoverWarningArgCount;
  private static int bungeeOpenUrlKey;
  private static int bungeeClickWarningArgCount;
  private static long adventureUnhandledHoverSeedMask;
  private static long bungeeSuggestSeed;
  private static int componentErrorKey;
  private static long componentErrorSeed;
  private static int bungeeOpenUrlIndex;
  private static long bungeeOpenFileSeed;
  private static long bungeeUnhandledHoverSeed;
  private static int bungeeChangePageIndex;
  private static int adventureOpenUrlKeyMask;
  private static int bungeeClickDefault;
  private static int defaultMarker;
  private static int bungeeRunCommandIndex;
  private static long adventureUnhandledHoverMessageSeedMask;
  private static int emptyMarker;
  private static long bungeeShowItemSeed;
  private static long bungeeOpenFileSeedMask;
  private static long bungeeChangePageSeed;
  private static int entityValueIndex;
  private static int bungeeSuggestIndex;
  private static long bungeeClickWarningSeed;
  private static long adventureHoverWarningSeed;
  private static int adventureFirstUnhandledClickKey;
  private static int bungeeClickWarningKey;
  private static long adventureUnhandledHoverSeed;
  private static long bungeeCopySeed;
  private static int bungeeUnhandledHoverArgCount;
  private static int bungeeSuggestKeyMask;
  private static int adventureClickDefault;
  private static long ownerExpiryBase;
  private static long bungeeCopySeedMask;
  private static int decodedCacheSize;
  private static int adventureHoverWarningArgCount;
  private static int adventureUnhandledHoverArgCount;
  private static int objectErrorKeyMask;
  private static long adventureShowItemSeed;
  private static long finishedFlag;
  private static int adventureHoverWarningKey;
  private static int adventureUnhandledHoverIndex;
  private static long adventureOpenUrlSeed;
  private static long cipherKey;
  private static int minStateMarker;
  private static int encodedCount;
  private static int bungeeUnhandledHoverMessageKey;
  private static int version;
  private static int adventureOpenFileIndex;
  private static int bungeeOpenFileKey;
  private static int bungeeShowTextIndex;
  private static long adventureSecondUnhandledClickSeed;
  private static int expiryBase;
  private static long bungeeShowTextSeedMask;
  private static int adventureUnhandledHoverKey;
  private static long expiryOffset;
  private static int adventureChangePageIndex;
  private static long idleMarker;
  private static int adventureSecondUnhandledClickKey;
  private static int bungeeShowTextKey;
  private static long adventureOpenFileSeed;
  private static long adventureHoverWarningSeedMask;
  private static int adventureUnhandledClickMessageKey;
  private static int bungeeShowEntityKeyMask;
  private static long adventureClickWarningSeed;
  private static int bungeeChangePageKey;
  private static long sentinelState;
  private static int bungeeHoverWarningKey;
  private static int minStateValue;
  private static int bungeeRunCommandKeyMask;
  private static int adventureUnhandledClickArgCount;
  private static long bungeeOpenUrlSeed;
  private static int bungeeHoverDefault;
  private static int bungeeHoverWarningKeyMask;
  private static int itemValueIndex;
  private static long cooldownBase;
  private static int bungeeShowEntityKey;
  private static int adventureOpenUrlIndex;
  private static int bungeeShowEntityIndex;
  private static long adventureFirstUnhandledClickSeed;
  private static int adventureSuggestIndex;
  private static int encryptedStringCount;
  private static int bungeeSuggestKey;
  private static long adventureUnhandledHoverMessageSeed;
  private static int bungeeOpenFileIndex;
  private static int adventureShowTextIndex;
  /**
   * This declaration initializer runs before the static block because static initializers run in
   * textual order. Integer.reverse(0) is 0, so with objectErrorKeyMask (-1) convert(Object) asks
   * for string key 0 & -1 = 0.
   */
  private static int objectErrorKey = Integer.reverse(0);
  private static long bungeeUnhandledHoverMessageSeed;
  private static int adventureRunCommandKey;
  private static long keyBase;
  private static int adventureCopyIndex;
  /**
   * Holds the decrypted text for each slot once a(int, long) has produced it; a null entry means
   * that slot has not been decrypted yet.
   */
  private static String[] decodedCache;
  /**
   * Holds the source text for each slot, which a(int, long) Base64-decodes and decrypts; filled by
   * initEncryptedStrings.
   */
  private static String[] encryptedStrings;
  private static long bungeeOpenUrlSeedMask;

  static {
    // Integer.reverse(-1) is still -1, so every key ANDed with a mask built this way keeps its
    // value unchanged.
    objectErrorKeyMask = Integer.reverse(-1);

    cooldownFactor = Long.reverse(7824759352774735761L);

    // Integer.reverse(Integer.MIN_VALUE) moves the sign bit down to bit 0, giving 1. Masked with
    // -1, convert(Component, Class) therefore requests string key 1.
    componentErrorKey = Integer.reverse(Integer.MIN_VALUE);

    componentErrorKeyMask = Integer.reverse(-1);

    componentErrorSeed = Long.reverse(7824759352774735761L);

    // Reversing -1 gives -1, so a click action name that matches none of the hash cases in
    // applyAdventure keeps -1 and reaches the default warning branch.
    adventureClickDefault = Integer.reverse(-1);

    adventureOpenUrlKey = Integer.reverse(1073741824);

    // A right shift by 5 ORed with a left shift by -5 (which Java treats as 27) is a 32-bit
    // rotation. Rotating all one bits gives -1 again, so this mask also leaves its key unchanged.
    adventureOpenUrlKeyMask = -1 >>> 5 | -1 << -5;

    adventureOpenUrlSeed = Long.reverse(7824759352774735761L);

    // Java uses only the low five bits of an int shift count, so >>> 108 and << -108 rotate by 12.
    // Zero rotates to zero, and & ~0 is an AND with -1, which changes nothing, so this index is 0,
    // the open-URL branch.
    adventureOpenUrlIndex = (0 >>> 108 | 0 << -108) & ~0;

    encodedCount = Integer.reverse(-1073741824);

    adventureOpenFileSeed = Long.reverse(-6154413890583283823L);

    cooldownBase = Long.reverse(-4179340454199820288L);

    // In `67108864 << ~218 + 1`, the expression ~218 + 1 is -218, so the pair forms the same
    // rotation as the explicit -n form used elsewhere.
    adventureOpenFileIndex = (67108864 >>> 218 | 67108864 << ~218 + 1) & ~0;

    adventureRunCommandKey = Integer.reverse(536870912);

    cacheKeyBase = Long.reverse(-6154413890583283823L);

    cacheTimeoutNanos = Long.reverse(-4179340454199820288L);

    adventureRunCommandIndex = Integer.reverse(1073741824);

    fullStateMask = Integer.reverse(-1610612736);

    keyBase = Long.reverse(7824759352774735761L);

    adventureSuggestIndex = (3 >>> 160 | 3 << -160) & ~0;

    expiryBase = Integer.reverse(1610612736);

    expiryOffset = Long.reverse(7824759352774735761L);

    adventureChangePageIndex = 4194304 >>> 212 | 4194304 << ~212 + 1;

    cleanupEnabledFlag = (1835008 >>> 242 | 1835008 << -242) & ~0;

    cleanupPeriod = Long.reverse(-6154413890583283823L);

    initialState = Long.reverse(-4179340454199820288L);

    // Worked rotation: 40 >>> 3 is 5, and 40 << -3 (a left shift by 29) pushes both set bits of 40
    // past bit 31, giving 0. The index is therefore 5, the copy-to-clipboard branch of
    // applyAdventure.
    adventureCopyIndex = (40 >>> 3 | 40 << -3) & ~0;

    adventureFirstUnhandledClickKey = 16777216 >>> 213 | 16777216 << ~213 + 1;

    adventureFirstUnhandledClickSeed = Long.reverse(7824759352774735761L);

    adventureFirstUnhandledClickIndex = 100663296 >>> 152 | 100663296 << ~152 + 1;

    adventureSecondUnhandledClickKey = 589824 >>> 112 | 589824 << -112;

    adventureSecondUnhandledClickSeed = Long.reverse(7824759352774735761L);

    // ~2 + 1 is -2, a left shift by 30. 28 >>> 2 is 7, and 28 << 30 drops every set bit, so a
    // match on this click name selects index 7, one of the two info-level cases.
    defaultMarker = 28 >>> 2 | 28 << ~2 + 1;

    adventureUnhandledClickMessageKey = (81920 >>> 173 | 81920 << ~173 + 1) & ~0;

    idleMarker = Long.reverse(-6154413890583283823L);

    ownerExpiryBase = Long.reverse(-4179340454199820288L);

    // Zero rotated by any amount is zero, so the Object[] passed to Logger2.logInfo for unhandled
    // clicks has no elements.
    adventureUnhandledClickArgCount = 0 >>> 44 | 0 << ~44 + 1;

    emptyMarker = 180224 >>> 238 | 180224 << ~238 + 1;

    adventureClickWarningSeed = Long.reverse(7824759352774735761L);

    adventureClickWarningArgCount = 0 >>> 38 | 0 << -38;

    adventureHoverDefault = Integer.reverse(-1);

    adventureShowTextKey = Integer.reverse(805306368);

    finishedFlag = Long.reverse(7824759352774735761L);

    adventureShowTextIndex = (0 >>> 154 | 0 << -154) & ~0;

    cacheSize = (436207616 >>> 57 | 436207616 << ~57 + 1) & ~0;

    adventureShowItemSeed = Long.reverse(-6154413890583283823L);

    maxStateValue = Long.reverse(-4179340454199820288L);

    // 129 mod 32 is 1, so this rotates 2 right by one bit, giving 1. That is the show-item branch
    // of applyAdventure's hover switch.
    minStateMarker = (2 >>> 129 | 2 << -129) & ~0;

    minStateValue = (114688 >>> 45 | 114688 << -45) & ~0;

    sentinelState = Long.reverse(7824759352774735761L);

    adventureShowEntityIndex = (131072 >>> 208 | 131072 << -208) & ~0;

    adventureUnhandledHoverKey = 7864320 >>> 115 | 7864320 << ~115 + 1;

    adventureUnhandledHoverSeed = Long.reverse(-6154413890583283823L);

    adventureUnhandledHoverSeedMask = Long.reverse(-4179340454199820288L);

    adventureUnhandledHoverIndex = 393216 >>> 49 | 393216 << ~49 + 1;

    adventureUnhandledHoverMessageKey = Integer.reverse(134217728);

    adventureUnhandledHoverMessageSeed = Long.reverse(-6154413890583283823L);

    adventureUnhandledHoverMessageSeedMask = Long.reverse(-4179340454199820288L);

    adventureUnhandledHoverArgCount = Integer.reverse(0);

    adventureHoverWarningKey = Integer.reverse(-2013265920);

    adventureHoverWarningSeed = Long.reverse(-6154413890583283823L);

    adventureHoverWarningSeedMask = Long.reverse(-4179340454199820288L);

    adventureHoverWarningArgCount = Integer.reverse(0);

    // The shift count ~127 + 1 is -127. Rotating -1 by any amount leaves -1, so an unmatched
    // Bungee click name keeps this value and reaches the default warning.
    bungeeClickDefault = -1 >>> 127 | -1 << ~127 + 1;

    bungeeOpenUrlKey = (1207959552 >>> 58 | 1207959552 << -58) & ~0;

    bungeeOpenUrlSeed = Long.reverse(-6154413890583283823L);

    bungeeOpenUrlSeedMask = Long.reverse(-4179340454199820288L);

    bungeeOpenUrlIndex = Integer.reverse(0);

    bungeeOpenFileKey = (155648 >>> 173 | 155648 << ~173 + 1) & ~0;

    bungeeOpenFileSeed = Long.reverse(-6154413890583283823L);

    bungeeOpenFileSeedMask = Long.reverse(-4179340454199820288L);

    bungeeOpenFileIndex = Integer.reverse(Integer.MIN_VALUE);

    version = (2621440 >>> 113 | 2621440 << -113) & ~0;

    bungeeRunCommandKeyMask = Integer.reverse(-1);

    bungeeRunCommandSeed = Long.reverse(7824759352774735761L);

    bungeeRunCommandIndex = 64 >>> 101 | 64 << ~101 + 1;

    bungeeSuggestKey = Integer.reverse(-1476395008);

    bungeeSuggestKeyMask = (-1 >>> 51 | -1 << ~51 + 1) & ~0;

    bungeeSuggestSeed = Long.reverse(7824759352774735761L);

    bungeeSuggestIndex = (12288 >>> 12 | 12288 << -12) & ~0;

    bungeeChangePageKey = Integer.reverse(1744830464);

    bungeeChangePageSeed = Long.reverse(7824759352774735761L);

    bungeeChangePageIndex = Integer.reverse(536870912);

    bungeeCopyKey = Integer.reverse(-402653184);

    bungeeCopySeed = Long.reverse(-6154413890583283823L);

    bungeeCopySeedMask = Long.reverse(-4179340454199820288L);

    bungeeCopyIndex = 671088640 >>> 91 | 671088640 << -91;

    bungeeClickWarningKey = Integer.reverse(402653184);

    bungeeClickWarningKeyMask = Integer.reverse(-1);

    bungeeClickWarningSeed = Long.reverse(7824759352774735761L);

    bungeeClickWarningArgCount = 0 >>> 131 | 0 << ~131 + 1;

    bungeeHoverDefault = Integer.reverse(-1);

    bungeeShowTextKey = 12800 >>> 137 | 12800 << -137;

    bungeeShowTextSeed = Long.reverse(-6154413890583283823L);

    bungeeShowTextSeedMask = Long.reverse(-4179340454199820288L);

    bungeeShowTextIndex = 0 >>> 38 | 0 << ~38 + 1;

    bungeeShowItemKey = Integer.reverse(1476395008);

    bungeeShowItemSeed = Long.reverse(7824759352774735761L);

    bungeeShowItemIndex = 8192 >>> 45 | 8192 << ~45 + 1;

    bungeeShowEntityKey = Integer.reverse(-671088640);

    bungeeShowEntityKeyMask = Integer.reverse(-1);

    bungeeShowEntitySeed = Long.reverse(7824759352774735761L);

    bungeeShowEntityIndex = 67108864 >>> 185 | 67108864 << ~185 + 1;

    bungeeUnhandledHoverKey = Integer.reverse(939524096);

    bungeeUnhandledHoverKeyMask = Integer.reverse(-1);

    bungeeUnhandledHoverSeed = Long.reverse(7824759352774735761L);

    bungeeUnhandledHoverIndex = Integer.reverse(-1073741824);

    // Integer.reverse(0) is 0, so the legacy show-item path reads the first element of the hover
    // value array.
    itemValueIndex = Integer.reverse(0);

    // Zero rotated is zero, so the legacy show-entity path also reads the first hover value
    // element.
    entityValueIndex = 0 >>> 54 | 0 << ~54 + 1;

    bungeeUnhandledHoverMessageKey = 121634816 >>> 150 | 121634816 << ~150 + 1;

    bungeeUnhandledHoverMessageSeed = Long.reverse(-6154413890583283823L);

    bungeeUnhandledHoverMessageSeedMask = Long.reverse(-4179340454199820288L);

    bungeeUnhandledHoverArgCount = 0 >>> 69 | 0 << -69;

    bungeeHoverWarningKey = Integer.reverse(2013265920);

    bungeeHoverWarningKeyMask = Integer.reverse(-1);

    bungeeHoverWarningSeed = Long.reverse(7824759352774735761L);

    bungeeHoverWarningArgCount = (0 >>> 88 | 0 << -88) & ~0;

    // 65011712 is 31 × 2^21. >>> 213 shifts right by 21 (213 mod 32), giving 31. << -213 shifts
    // left by 11 and overflows to 0. decodedCache therefore has 31 slots.
    decodedCacheSize = 65011712 >>> 213 | 65011712 << -213;

    // 507904 is 31 × 2^14. >>> 238 shifts right by 14, giving 31, and the left shift by 18 drops
    // every bit, so encryptedStrings also has 31 slots.
    encryptedStringCount = 507904 >>> 238 | 507904 << ~238 + 1;

    // Both arrays must exist before initEncryptedStrings writes to them and before any a(int,
    // long) call reads them. a accepts only indexes 0 through 30; any other index throws
    // ArrayIndexOutOfBoundsException.
    decodedCache = new String[decodedCacheSize];

    encryptedStrings = new String[encryptedStringCount];

    // Runs last because it writes into the array allocated just above. Any failure inside it
    // propagates out of class initialization, so the class never becomes usable.
    initEncryptedStrings();

  }

  /**
   * Builds a decrypting Cipher from a key derived from cipherKey, then fills encryptedStrings from
   * helper decoders. Any Throwable, including the checked crypto exceptions, is rethrown unchanged
   * through rethrow rather than wrapped.
   */
  private static void initEncryptedStrings() {
    try {
      cipherKey = -8507949708457219755L;
      // XORs with the same 64-bit constant that a(int, long) applies to its seed, so both methods
      // derive their keys the same way.
      long key = cipherKey ^ 0x57d800d9ba954d80L;
      Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      // The 64-bit key is split big-endian: byte 0 is bits 63 to 56. For i from 1 to 7, the left
      // shift by 8 × i brings byte i to the top, and >>> 56 isolates it. DESKeySpec reads these
      // eight bytes.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) ((int) (key >>> 56));
      for (int i = 1; i < 8; ++i) {
        keyBytes[i] = (byte) ((int) ((key << (8 * i)) >>> 56));
      }
      // Initializes for decryption with an eight-byte IV. If the key spec or parameters are
      // rejected, the exception lands in the catch below.
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      int passes = 1;
      for (int pass = 0; pass < passes; ++pass) {
        switch (pass) {
          case 0:
            // Slots 0 through 30 are filled in index order, one value for each of the 31 slots
            // allocated in the static block.
            encryptedStrings[0] = StringDecoderD2.unmask("", (byte) 113, 70);
            encryptedStrings[1] = StringDecoderB.decode("", (byte) 113, 68);
            encryptedStrings[2] = StringDecoderC.unscramble("", (byte) 113, 69);
            encryptedStrings[3] = StringDecoderH.unpack("", (byte) 113, 66);
            encryptedStrings[4] = StringDecoder9.unpack("", (byte) 113, 66);
            encryptedStrings[5] = StringDecoderB2.unmask("", (byte) 113, 70);
            encryptedStrings[6] = StringDecoderG.resolve("", (byte) 113, 65);
            encryptedStrings[7] = DescriptorDecoder.decode("", (byte) 113, 68);
            encryptedStrings[8] = StringDecoderD2.unpack("", (byte) 113, 66);
            encryptedStrings[9] = StringDecoderE.unmask("", (byte) 113, 70);
            encryptedStrings[10] = TextDecoder27.resolve("", (byte) 113, 65);
            encryptedStrings[11] = StringDecoderD.decode("", (byte) 113, 68);
            encryptedStrings[12] = StringDecoder7.decipher("", (byte) 113, 67);
            encryptedStrings[13] = StringTableI.decode("", (byte) 113, 68);
            encryptedStrings[14] = StringDecoderO.unpack("", (byte) 113, 66);
            encryptedStrings[15] = StringDecoderD.unscramble("", (byte) 113, 69);
            encryptedStrings[16] = TextDecoder4.decode("", (byte) 113, 68);
            encryptedStrings[17] = StringDecoderA.unpack("", (byte) 113, 66);
            encryptedStrings[18] = TextDecoder23.unscramble("", (byte) 113, 69);
            encryptedStrings[19] = TextDecoder19.decode("", (byte) 113, 68);
            encryptedStrings[20] = StringDecoder.decode("", (byte) 113, 68);
            encryptedStrings[21] = StringDecoderB2.unmask("", (byte) 113, 70);
            encryptedStrings[22] = StringDecoder9.unscramble("", (byte) 113, 69);
            encryptedStrings[23] = StringDecoderM.decode("", (byte) 113, 68);
            encryptedStrings[24] = DescriptorDecoder.unmask("", (byte) 113, 70);
            encryptedStrings[25] = StringDecoder7.resolve("", (byte) 113, 65);
            encryptedStrings[26] = StringDecoder7.decipher("", (byte) 113, 67);
            encryptedStrings[27] = StringDecoderF.decode("", (byte) 113, 68);
            encryptedStrings[28] = StringDecoder9.unmask("", (byte) 113, 70);
            encryptedStrings[29] = StringDecoderB.decipher("", (byte) 113, 67);
            encryptedStrings[30] = StringDecoder.unpack("", (byte) 113, 66);
            break;
          case 1:
            encryptedStrings[0] = TextDecoder4.resolve("", (byte) 113, 65);
            encryptedStrings[1] = StringDecoderO.decode("", (byte) 113, 68);
            encryptedStrings[2] = TextDecoder23.unmask("", (byte) 113, 70);
            encryptedStrings[3] = StringDecoderC.unpack("", (byte) 113, 66);
            encryptedStrings[4] = TextDecoder19.unmask("", (byte) 113, 70);
            encryptedStrings[5] = StringDecoderG.unscramble("", (byte) 113, 69);
            encryptedStrings[6] = TextDecoder25.unmask("", (byte) 113, 70);
            encryptedStrings[7] = StringDecoderF.decipher("", (byte) 113, 67);
            encryptedStrings[8] = StringDecoderNine.unmask("", (byte) 113, 70);
            encryptedStrings[9] = TextDecoder25.unscramble("", (byte) 113, 69);
            encryptedStrings[10] = TextDecoder25.resolve("", (byte) 113, 65);
            encryptedStrings[11] = TextDecoder23.unmask("", (byte) 113, 70);
            encryptedStrings[12] = DescriptorDecoder.decipher("", (byte) 113, 67);
            encryptedStrings[13] = TextDecoder23.decipher("", (byte) 113, 67);
            encryptedStrings[14] = TextDecoder7.resolve("", (byte) 113, 65);
            encryptedStrings[15] = StringTableJ.resolve("", (byte) 113, 65);
            encryptedStrings[16] = StringDecoder7.decipher("", (byte) 113, 67);
            encryptedStrings[17] = StringDecoderB2.unscramble("", (byte) 113, 69);
            encryptedStrings[18] = TextDecoder4.unpack("", (byte) 113, 66);
            encryptedStrings[19] = StringTableJ.unscramble("", (byte) 113, 69);
            encryptedStrings[20] = TextDecoder7.unscramble("", (byte) 113, 69);
            encryptedStrings[21] = StringDecoderNine.unmask("", (byte) 113, 70);
            encryptedStrings[22] = StringTableJ.unscramble("", (byte) 113, 69);
            encryptedStrings[23] = StringDecoder.unpack("", (byte) 113, 66);
            encryptedStrings[24] = DescriptorDecoder.decipher("", (byte) 113, 67);
            encryptedStrings[25] = TextDecoder17.unscramble("", (byte) 113, 69);
            encryptedStrings[26] = TextDecoder25.decipher("", (byte) 113, 67);
            encryptedStrings[27] = StringDecoderH2.unmask("", (byte) 113, 70);
            encryptedStrings[28] = StringDecoderO.decipher("", (byte) 113, 67);
            encryptedStrings[29] = StringDecoderA2.decipher("", (byte) 113, 67);
            encryptedStrings[30] = TextDecoder19.unpack("", (byte) 113, 66);
            break;
          case 2:
            encryptedStrings[0] = StringDecoderG.decode("", (byte) 113, 68);
            break;
          case 4:
            encryptedStrings[0] = StringDecoderM.resolve("", (byte) 113, 65);
            break;
        }
      }
    } catch (Throwable thrown) {
      // Because rethrow's declared return type is RuntimeException, this can be written as a throw
      // statement, which tells the compiler the block ends here. What actually propagates is the
      // original Throwable.
      throw rethrow(thrown);
    }
  }

  /**
   * Entry point for raw Adventure or Bungee objects. Because && short-circuits, each instanceof is
   * evaluated only after MessageSender reports that API available. The builder is created from the
   * component's legacy-text form, then events and children are copied onto it. Any other object,
   * including one whose API is reported unavailable, gets an IllegalArgumentException ending in
   * its canonical class name. A null argument fails with NullPointerException at getClass().
   */
  public static ChatComponentBuilder2 convert(Object component) {
    if (MessageSender.isAdventureSupported() && component instanceof net.kyori.adventure.text.Component) {
      net.kyori.adventure.text.Component adventure = (net.kyori.adventure.text.Component) component;
      // Adventure is tested first. Its legacy serialization becomes the builder's text, so colours
      // and formatting carried in legacy codes survive, while events are copied separately by
      // applyAdventure.
      return applyAdventure(adventure, MessageSender.createComponent(LegacyTextUtil.serialize(adventure)));
    }
    if (MessageSender.isBungeeSupported() && component instanceof BaseComponent) {
      BaseComponent bungee = (BaseComponent) component;
      // The Bungee path mirrors the Adventure one, using ChatTextUtil's legacy text for the
      // builder.
      return applyBungee(bungee, MessageSender.createComponent(ChatTextUtil.toLegacyText(bungee)));
    }
    // The message prefix comes from string key 0 (see objectErrorKey).
    throw new IllegalArgumentException(stringSite1(objectErrorKey & objectErrorKeyMask, cooldownFactor) + component.getClass().getCanonicalName());
  }

  /**
   * Returns the same builder when its runtime class is exactly MessageSender's component class.
   * Because == compares classes, a subclass counts as a mismatch. In that case the builder is
   * rebuilt as the expected class by convert(Component, Class), which accepts it as a Component.
   */
  public static ChatComponentBuilder2 adapt(ChatComponentBuilder2 builder) {
    Class expected = MessageSender.getComponentClass();
    return builder.getClass() == expected ? builder : convert(builder, expected);
  }

  /**
   * Creates a builder of the requested class from component.text() before looking at the wrapper
   * type, so even the plain-text case returns a new object of that class. Wrapper types are tested
   * in order and the first match wins. Adventure wrappers and CallSiteStrings re-apply the events
   * and children of the component they wrap, while TextComponent2 carries text only. Any other
   * Component type raises IllegalArgumentException naming its class.
   */
  public static ChatComponentBuilder2 convert(Component component, Class<? extends ChatComponentBuilder2> expected) {
    ChatComponentBuilder2 adapter = MessageSender.createComponent(component.text(), expected);
    if (component instanceof AdventureComponentWrapper) {
      AdventureComponentWrapper mb = (AdventureComponentWrapper) component;
      return applyAdventure(mb.getComponent(), adapter);
    }
    if (component instanceof CallSiteStrings) {
      CallSiteStrings cb = (CallSiteStrings) component;
      return applyBungee(cb.component(), adapter);
    }
    if (component instanceof TextComponent2) {
      return adapter;
    }
    // The prefix comes from string key 1: Integer.reverse(Integer.MIN_VALUE) is 1, and the mask is
    // -1.
    throw new IllegalArgumentException(stringSite0(componentErrorKey & componentErrorKeyMask, componentErrorSeed) + component.getClass().getCanonicalName());
  }

  // Looked up by name from the call-site bootstrap.
  private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // Decrypts slot index of encryptedStrings at most once and caches the text in decodedCache, so
    // later calls with the same index return the cached String without touching the cipher. The
    // key is the seed XOR 0x63 XOR the constant used in initEncryptedStrings, so the seed a call
    // site passes determines the key.
    long key = seed ^ 0x63L ^ 0x57d800d9ba954d80L;
    if (decodedCache[index] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        // If the cipher or key factory cannot be obtained, a RuntimeException is thrown. Crypto
        // failures after this point propagate as the checked exceptions declared on the method.
        cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new RuntimeException(StringDecoderC.unmask("", (byte) 95, 70));
      }
      // Same big-endian split of the 64-bit key into eight bytes as in initEncryptedStrings.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) ((int) (key >>> 56));
      for (int i = 1; i < 8; ++i) {
        keyBytes[i] = (byte) ((int) ((key << (8 * i)) >>> 56));
      }
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      // The stored entry is Base64 text. It is decoded to bytes, decrypted with doFinal, and the
      // resulting bytes are read as UTF-8.
      decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
    }
    return decodedCache[index];
  }

  /**
   * Copies a Bungee component's click event, hover event and extra children onto adapter and
   * returns that same adapter. Each action's enum name is first switched on by String.hashCode to
   * pick a candidate, then confirmed with equals against a call-site string, so a different name
   * that shares a hash keeps the default index. The resulting index chooses the builder editor
   * that receives the event's value.
   */
  public static <T extends ChatComponentBuilder2> T applyBungee(net.md_5.bungee.api.chat.BaseComponent component, T adapter) {
    ClickEvent click = component.getClickEvent();
    if (click != null) {
      ClickEvent.Action action = click.getAction();
      String actionName = action.name();
      // Map the action name to a handler index.
      int index = bungeeClickDefault;
      switch (actionName.hashCode()) {
        case -360794793:
          // The call site is invoked only when the hash matches, so each name's string slot is
          // decrypted on the first click of that kind, not when the class loads.
          if (actionName.equals(stringSite2(version & bungeeRunCommandKeyMask, bungeeRunCommandSeed))) {
            index = bungeeRunCommandIndex;
          }
          break;
        case 67102289:
          if (actionName.equals(stringSite3(bungeeOpenFileKey, bungeeOpenFileSeed ^ bungeeOpenFileSeedMask))) {
            index = bungeeOpenFileIndex;
          }
          break;
        case 279273946:
          if (actionName.equals(stringSite4(bungeeOpenUrlKey, bungeeOpenUrlSeed ^ bungeeOpenUrlSeedMask))) {
            index = bungeeOpenUrlIndex;
          }
          break;
        case 527915454:
          if (actionName.equals(stringSite5(bungeeChangePageKey, bungeeChangePageSeed))) {
            index = bungeeChangePageIndex;
          }
          break;
        case 1016503612:
          if (actionName.equals(stringSite6(bungeeCopyKey, bungeeCopySeed ^ bungeeCopySeedMask))) {
            index = bungeeCopyIndex;
          }
          break;
        case 1431071056:
          if (actionName.equals(stringSite7(bungeeSuggestKey & bungeeSuggestKeyMask, bungeeSuggestSeed))) {
            index = bungeeSuggestIndex;
          }
          break;
        default:
          break;
      }
      // Click values are strings. Case 4 parses the value with Integer.parseInt, so a non-numeric
      // or null value throws NumberFormatException out of applyBungee.
      switch (index) {
        case 0:
          adapter.editOpenUrl(click.getValue());
          break;
        case 1:
          adapter.editOpenFile(click.getValue());
          break;
        case 2:
          adapter.editRunCommand(click.getValue());
          break;
        case 3:
          adapter.editSuggestCommand(click.getValue());
          break;
        case 4:
          adapter.editChangePage(Integer.parseInt(click.getValue()));
          break;
        case 5:
          adapter.editCopyToClipboard(click.getValue());
          break;
        default:
          // Logs the warning prefix followed by the action. The argument array has no elements
          // because bungeeClickWarningArgCount is 0 rotated, which is still 0.
          Logger2.logWarning(stringSite8(bungeeClickWarningKey & bungeeClickWarningKeyMask, bungeeClickWarningSeed) + action, new Object[bungeeClickWarningArgCount]);
          break;
      }
    }
    net.md_5.bungee.api.chat.HoverEvent hover = component.getHoverEvent();
    if (hover != null) {
      HoverEvent.Action action = hover.getAction();
      String actionName = action.name();
      // Map the action name to a handler index.
      int index = bungeeHoverDefault;
      switch (actionName.hashCode()) {
        case -312229683:
          if (actionName.equals(stringSite9(bungeeUnhandledHoverKey & bungeeUnhandledHoverKeyMask, bungeeUnhandledHoverSeed))) {
            index = bungeeUnhandledHoverIndex;
          }
          break;
        case 622009189:
          if (actionName.equals(stringSite10(bungeeShowEntityKey & bungeeShowEntityKeyMask, bungeeShowEntitySeed))) {
            index = bungeeShowEntityIndex;
          }
          break;
        case 912502549:
          if (actionName.equals(stringSite11(bungeeShowItemKey, bungeeShowItemSeed))) {
            index = bungeeShowItemIndex;
          }
          break;
        case 912816431:
          if (actionName.equals(stringSite12(bungeeShowTextKey, bungeeShowTextSeed ^ bungeeShowTextSeedMask))) {
            index = bungeeShowTextIndex;
          }
          break;
        default:
          break;
      }
      // Case 0 wraps the hover's BaseComponent[] in a new Bungee TextComponent and flattens it to
      // plain text for editShowText.
      switch (index) {
        case 0:
          adapter.editShowText(ChatTextUtil.toPlainText(new net.md_5.bungee.api.chat.TextComponent(hover.getValue())));
          break;
        case 1: {
          // In legacy hover mode the item comes from the first value element's plain text, parsed
          // by ChatTextUtil.parseMention. An empty array or a null parse result leaves the item
          // unset. The break statements inside the braces leave the whole switch.
          if (ChatTextUtil.legacyHoverEvents) {
            BaseComponent[] value = hover.getValue();
            BaseComponent valueComp = value.length > 0 ? value[itemValueIndex] : null;
            if (valueComp == null) {
              break;
            }
            LangEntry entry = ChatTextUtil.parseMention(valueComp.toPlainText());
            if (entry == null) {
              break;
            }
            adapter.showItem(entry.name, entry.priority, entry.description);
            break;
          }
          // Only the first content entry is used, because the loop breaks after one iteration.
          // assertAction checks it against the hover's action, the cast throws ClassCastException
          // for non-item content, and a missing tag becomes null NBT.
          for (Content content : hover.getContents()) {
            content.assertAction(action);
            Item item = (Item) content;
            ItemTag tag = item.getTag();
            adapter.showItem(item.getId(), item.getCount(), tag != null ? tag.getNbt() : null);
            break;
          }
          break;
        }
        case 2: {
          // In legacy mode the entity comes from ChatTextUtil.parseTag on the first value element.
          // Its name, uuid and displayName fill editShowEntity, and a null result leaves the
          // entity unset.
          if (ChatTextUtil.legacyHoverEvents) {
            BaseComponent[] value = hover.getValue();
            BaseComponent valueComp = value.length > 0 ? value[entityValueIndex] : null;
            if (valueComp == null) {
              break;
            }
            ChatSender sender = ChatTextUtil.parseTag(valueComp.toPlainText());
            if (sender == null) {
              break;
            }
            adapter.editShowEntity(sender.name, sender.uuid, sender.displayName);
            break;
          }
          // Only the first content entry is used. UUID.fromString throws IllegalArgumentException
          // if the entity id is not in UUID form, and a missing name is passed as null rather than
          // legacy text.
          for (Content content : hover.getContents()) {
            content.assertAction(action);
            Entity entity = (Entity) content;
            UUID uuid = UUID.fromString(entity.getId());
            BaseComponent entityName = entity.getName();
            adapter.editShowEntity(entity.getType(), uuid, entityName != null ? entityName.toLegacyText() : null);
            break;
          }
          break;
        }
        // Index 3 and the default both log warnings, but through different call sites, so the two
        // cases carry different message prefixes.
        case 3:
          Logger2.logWarning(stringSite13(bungeeUnhandledHoverMessageKey, bungeeUnhandledHoverMessageSeed ^ bungeeUnhandledHoverMessageSeedMask) + action, new Object[bungeeUnhandledHoverArgCount]);
          break;
        default:
          Logger2.logWarning(stringSite14(bungeeHoverWarningKey & bungeeHoverWarningKeyMask, bungeeHoverWarningSeed) + action, new Object[bungeeHoverWarningArgCount]);
          break;
      }
    }
    // Each child goes through convert(Object), so it gets its own builder from the one-argument
    // createComponent and recurses through applyBungee or applyAdventure. A null or empty extra
    // list adds nothing.
    List<BaseComponent> extra = component.getExtra();
    if (extra != null && !extra.isEmpty()) {
      adapter.editChildren(extra.stream().map(ChatComponentConverter::convert).collect(Collectors.toList()));
    }
    return adapter;
  }

  /**
   * Follows the same flow as applyBungee for Adventure components. The click value is read from
   * the payload when legacy chat is enabled. Two extra click names, which select indexes 6 and 7,
   * are logged at info level. Hover index 3 is logged at info level rather than as a warning.
   */
  public static <T extends ChatComponentBuilder2> T applyAdventure(net.kyori.adventure.text.Component component, T adapter) {
    net.kyori.adventure.text.event.ClickEvent click = component.clickEvent();
    if (click != null) {
      net.kyori.adventure.text.event.ClickEvent.Action action = click.action();
      String v;
      // With legacy chat enabled the value comes from the payload: a text payload gives its
      // string, an integer payload its decimal form (12 becomes "12"), and any other payload gives
      // null, which is passed to the editors unchanged.
      if (MessageSender.isLegacyChatEnabled()) {
        net.kyori.adventure.text.event.ClickEvent.Payload payload = click.payload();
        if (payload instanceof net.kyori.adventure.text.event.ClickEvent.Payload.Text) {
          v = ((net.kyori.adventure.text.event.ClickEvent.Payload.Text) payload).value();
        } else if (payload instanceof net.kyori.adventure.text.event.ClickEvent.Payload.Int) {
          v = Integer.toString(((net.kyori.adventure.text.event.ClickEvent.Payload.Int) payload).integer());
        } else {
          v = null;
        }
      } else {
        v = click.value();
      }
      // Upper-casing with Locale.ROOT keeps the result independent of the default locale, so the
      // hash cases below match regardless of where the server runs.
      String actionName = action.toString().toUpperCase(Locale.ROOT);
      // Map the action name to a handler index.
      int index = adventureClickDefault;
      switch (actionName.hashCode()) {
        case -360794793:
          if (actionName.equals(stringSite15(adventureRunCommandKey, cacheKeyBase ^ cacheTimeoutNanos))) {
            index = adventureRunCommandIndex;
          }
          break;
        case 67102289:
          if (actionName.equals(stringSite16(encodedCount, adventureOpenFileSeed ^ cooldownBase))) {
            index = adventureOpenFileIndex;
          }
          break;
        case 279273946:
          if (actionName.equals(stringSite17(adventureOpenUrlKey & adventureOpenUrlKeyMask, adventureOpenUrlSeed))) {
            index = adventureOpenUrlIndex;
          }
          break;
        case 527915454:
          if (actionName.equals(stringSite18(expiryBase, expiryOffset))) {
            index = adventureChangePageIndex;
          }
          break;
        case 588199114:
          if (actionName.equals(stringSite19(adventureFirstUnhandledClickKey, adventureFirstUnhandledClickSeed))) {
            index = adventureFirstUnhandledClickIndex;
          }
          break;
        case 1016503612:
          if (actionName.equals(stringSite20(cleanupEnabledFlag, cleanupPeriod ^ initialState))) {
            index = adventureCopyIndex;
          }
          break;
        case 1431071056:
          if (actionName.equals(stringSite21(fullStateMask, keyBase))) {
            index = adventureSuggestIndex;
          }
          break;
        case 1999208305:
          if (actionName.equals(stringSite22(adventureSecondUnhandledClickKey, adventureSecondUnhandledClickSeed))) {
            // defaultMarker is 7 (see its initializer), one of the two info-level click cases.
            index = defaultMarker;
          }
          break;
        default:
          break;
      }
      // Unlike applyBungee, case 4 checks for null before parsing, but a non-numeric value still
      // throws NumberFormatException. The other editors may receive a null value.
      switch (index) {
        case 0:
          adapter.editOpenUrl(v);
          break;
        case 1:
          adapter.editOpenFile(v);
          break;
        case 2:
          adapter.editRunCommand(v);
          break;
        case 3:
          adapter.editSuggestCommand(v);
          break;
        case 4:
          if (v != null) {
            adapter.editChangePage(Integer.parseInt(v));
          }
          break;
        case 5:
          adapter.editCopyToClipboard(v);
          break;
        case 6:
        case 7:
          // Indexes 6 and 7 share one info-level message with no extra arguments.
          Logger2.logInfo(stringSite23(adventureUnhandledClickMessageKey, idleMarker ^ ownerExpiryBase) + action, new Object[adventureUnhandledClickArgCount]);
          break;
        default:
          // Any other index is logged as a warning with the action appended.
          Logger2.logWarning(stringSite24(emptyMarker, adventureClickWarningSeed) + action, new Object[adventureClickWarningArgCount]);
          break;
      }
    }
    net.kyori.adventure.text.event.HoverEvent<?> hover = component.hoverEvent();
    if (hover != null) {
      net.kyori.adventure.text.event.HoverEvent.Action<?> action = hover.action();
      String actionName = action.toString().toUpperCase(Locale.ROOT);
      // Map the action name to a handler index.
      int index = adventureHoverDefault;
      switch (actionName.hashCode()) {
        case -312229683:
          if (actionName.equals(stringSite25(adventureUnhandledHoverKey, adventureUnhandledHoverSeed ^ adventureUnhandledHoverSeedMask))) {
            index = adventureUnhandledHoverIndex;
          }
          break;
        case 622009189:
          if (actionName.equals(stringSite26(minStateValue, sentinelState))) {
            index = adventureShowEntityIndex;
          }
          break;
        case 912502549:
          if (actionName.equals(stringSite27(cacheSize, adventureShowItemSeed ^ maxStateValue))) {
            // The show-item name selects index 1 through minStateMarker, whose rotation is worked
            // out in the static block.
            index = minStateMarker;
          }
          break;
        case 912816431:
          if (actionName.equals(stringSite28(adventureShowTextKey, finishedFlag))) {
            index = adventureShowTextIndex;
          }
          break;
        default:
          break;
      }
      // Each case casts hover.value() to the type that its action carries, so a value of another
      // type throws ClassCastException.
      switch (index) {
        case 0:
          adapter.editShowText(LegacyTextUtil.serialize((net.kyori.adventure.text.Component) hover.value()));
          break;
        case 1: {
          net.kyori.adventure.text.event.HoverEvent.ShowItem showItem = (net.kyori.adventure.text.event.HoverEvent.ShowItem) hover.value();
          // The item's NBT holder may be null. In that case editShowItem receives null rather than
          // a string.
          BinaryTagHolder binaryData = showItem.nbt();
          Map<String, String> map = new LinkedHashMap<>();
          // Data components are read only when MessageSender reports the component API present;
          // otherwise the map stays empty. Only TagSerializable values are kept, keyed by the
          // key's string form, and the LinkedHashMap preserves the order in which dataComponents()
          // yields them.
          if (MessageSender.isComponentApiPresent()) {
            showItem.dataComponents().forEach((key, value) -> {
              if (!(value instanceof net.kyori.adventure.text.event.DataComponentValue.TagSerializable)) {
                return;
              }
              net.kyori.adventure.text.event.DataComponentValue.TagSerializable tagSerializable = (net.kyori.adventure.text.event.DataComponentValue.TagSerializable) value;
              map.put(key.asString(), tagSerializable.asBinaryTag().string());
            });
          }
          adapter.editShowItem(showItem.item().asString(), showItem.count(), binaryData != null ? binaryData.string() : null, map);
          break;
        }
        case 2: {
          net.kyori.adventure.text.event.HoverEvent.ShowEntity showEntity = (net.kyori.adventure.text.event.HoverEvent.ShowEntity) hover.value();
          net.kyori.adventure.text.Component name = showEntity.name();
          // The entity type and custom name go through asString and legacy serialization, and a
          // missing name is passed as null.
          adapter.editShowEntity(showEntity.type().asString(), showEntity.id(), name != null ? LegacyTextUtil.serialize(name) : null);
          break;
        }
        case 3:
          // Index 3 is logged at info level with no extra arguments, unlike the warning used for
          // the same index in applyBungee.
          Logger2.logInfo(stringSite29(adventureUnhandledHoverMessageKey, adventureUnhandledHoverMessageSeed ^ adventureUnhandledHoverMessageSeedMask) + action, new Object[adventureUnhandledHoverArgCount]);
          break;
        default:
          Logger2.logWarning(stringSite30(adventureHoverWarningKey, adventureHoverWarningSeed ^ adventureHoverWarningSeedMask) + action, new Object[adventureHoverWarningArgCount]);
          break;
      }
    }
    // Adventure children are converted through convert(Object), like Bungee extras. children() is
    // called twice: once to test for emptiness and once to stream.
    if (!component.children().isEmpty()) {
      adapter.editChildren(component.children().stream().map(ChatComponentConverter::convert).collect(Collectors.toList()));
    }
    return adapter;
  }

  /**
   * Bootstrap for the string call sites. It finds a static method of this class by name and
   * descriptor, adapts it with asType to the type the call site requests, and wraps it in a
   * MutableCallSite. If the lookup or adaptation fails, a RuntimeException is thrown whose message
   * includes the requested name and type, with the original exception as its cause.
   */
  private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
    try {
      return new MutableCallSite(caller.findStatic(ChatComponentConverter.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder.unmask("", (byte) 2, 70), ChatComponentConverter.class.getClassLoader())).asType(type));
    } catch (Exception e) {
      throw new RuntimeException(StringDecoder7.unmask("", (byte) 2, 70) + name + TextDecoder19.decipher("", (byte) 2, 67) + type.toString(), e);
    }
  }

  /**
   * Throws any Throwable without wrapping it. The cast to the type variable is erased, so checked
   * exceptions pass the compiler's checks. The method never returns; its RuntimeException return
   * type only lets callers write throw rethrow(x).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Returns the string for key through call-site cell 0; it supplies the message prefix for
   * convert(Component, Class). The first call links the site through bootstrapHandle and stores it
   * with keep. If linking throws a LinkageError, that error is stored instead, so every later call
   * rethrows it from get() rather than trying to link again.
   */
  private static String stringSite0(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(0, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(0, null, error);
      }
    }
    try {
      // invokeExact requires the call's symbolic type to equal the target's type, here (int,
      // long)String. That is why the result is cast to String and key and seed keep their
      // primitive types. Any Throwable from the target is passed on unwrapped.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Caches the bootstrap MethodHandle in cell 1, which every stringSite method shares. failure
   * turns a ReflectiveOperationException into the matching LinkageError, so every kind of lookup
   * failure is stored and rethrown the same way.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatComponentConverter.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * (Lookup, String, MethodType)Object, the shape of bootstrap and of the three arguments that
   * CallSiteLinkage.link passes to it.
   */
  private static MethodType bootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * (int, long)String. link checks each bootstrapped target against this type, and every
   * stringSite method invokes its target with exactly this type.
   */
  private static MethodType stringSiteType() {
    Class<?>[] parameters = {Integer.TYPE, Long.TYPE};
    return MethodType.methodType(String.class, parameters);
  }

  /**
   * Same linking pattern as stringSite0, using cell 2; supplies the prefix of convert(Object)'s
   * IllegalArgumentException message.
   */
  private static String stringSite1(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(2, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(2, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 3: confirms applyBungee's click name for hash -360794793 before the run-command index is
   * chosen.
   */
  private static String stringSite2(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(3, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(3, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 4: confirms applyBungee's click name for hash 67102289 before the open-file index is
   * chosen.
   */
  private static String stringSite3(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(4, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(4, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 5: confirms applyBungee's click name for hash 279273946 before the open-URL index is
   * chosen.
   */
  private static String stringSite4(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(5, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(5, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 6: confirms applyBungee's click name for hash 527915454 before the change-page index is
   * chosen.
   */
  private static String stringSite5(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(6, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(6, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 7: confirms applyBungee's click name for hash 1016503612 before the copy index is chosen.
   */
  private static String stringSite6(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(7, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(7, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 8: confirms applyBungee's click name for hash 1431071056 before the suggest index is
   * chosen.
   */
  private static String stringSite7(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(8, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(8, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 9: supplies the warning prefix that applyBungee logs for an unmatched click action.
   */
  private static String stringSite8(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(9, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(9, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 10: confirms applyBungee's hover name for hash -312229683, the one routed to the index-3
   * warning.
   */
  private static String stringSite9(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(10, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(10, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 11: confirms applyBungee's hover name for hash 622009189 before the show-entity index is
   * chosen.
   */
  private static String stringSite10(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(11, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(11, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 12: confirms applyBungee's hover name for hash 912502549 before the show-item index is
   * chosen.
   */
  private static String stringSite11(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(12, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(12, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 13: confirms applyBungee's hover name for hash 912816431 before the show-text index is
   * chosen.
   */
  private static String stringSite12(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(13, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(13, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 14: supplies the warning prefix for applyBungee's index-3 hover case.
   */
  private static String stringSite13(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(14, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(14, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 15: supplies the warning prefix for applyBungee's unmatched hover actions.
   */
  private static String stringSite14(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(15, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(15, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 16: confirms applyAdventure's click name for hash -360794793.
   */
  private static String stringSite15(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(16, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(16, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 17: confirms applyAdventure's click name for hash 67102289.
   */
  private static String stringSite16(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(17, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(17, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 18: confirms applyAdventure's click name for hash 279273946.
   */
  private static String stringSite17(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(18, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(18, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 19: confirms applyAdventure's click name for hash 527915454.
   */
  private static String stringSite18(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(19, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(19, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 20: confirms applyAdventure's click name for hash 588199114, which leads to an info-level
   * log.
   */
  private static String stringSite19(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(20, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(20, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 21: confirms applyAdventure's click name for hash 1016503612, which selects index 5.
   */
  private static String stringSite20(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(21, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(21, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 22: confirms applyAdventure's click name for hash 1431071056.
   */
  private static String stringSite21(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(22, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(22, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 23: confirms applyAdventure's click name for hash 1999208305, which selects index 7.
   */
  private static String stringSite22(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(23, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(23, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 24: supplies the info-level prefix for applyAdventure's click indexes 6 and 7.
   */
  private static String stringSite23(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(24, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(24, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 25: supplies the warning prefix for applyAdventure's unmatched click actions.
   */
  private static String stringSite24(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(25, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(25, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 26: confirms applyAdventure's hover name for hash -312229683.
   */
  private static String stringSite25(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(26, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(26, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 27: confirms applyAdventure's hover name for hash 622009189.
   */
  private static String stringSite26(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(27, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(27, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 28: confirms applyAdventure's hover name for hash 912502549, which selects index 1.
   */
  private static String stringSite27(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(28, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(28, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 29: confirms applyAdventure's hover name for hash 912816431.
   */
  private static String stringSite28(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(29, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(29, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 30: supplies the info-level prefix for applyAdventure's index-3 hover case.
   */
  private static String stringSite29(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(30, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(30, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Cell 31, the last slot of cells: supplies the warning prefix for applyAdventure's unmatched
   * hover actions.
   */
  private static String stringSite30(int key, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(31);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(31, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(31, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Holds either a linked value or the LinkageError raised while linking it, one holder per slot
   * of cells. Slot 1 holds the bootstrap handle, and slots 0 and 2 to 31 hold the call sites for
   * stringSite0 to stringSite30. A slot is written at most once and never cleared.
   */
  private static final class CallSiteLinkage {
    /**
     * 32 slots: the bootstrap handle plus 31 string call sites. A cell index outside 0 to 31 would
     * make get throw IndexOutOfBoundsException.
     */
    static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(32);
    final Object value;
    final LinkageError error;

    CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * Stores a result only while the slot is still empty, then returns whatever the slot holds.
     * When threads race on first use, they all continue with the first stored outcome, whether
     * that is a success or a failure.
     */
    static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
      CallSiteLinkage linkage = new CallSiteLinkage(value, error);
      cells.compareAndSet(cell, null, linkage);
      return cells.get(cell);
    }

    /**
     * Rethrows the stored linkage error on every call, so callers reach value only when linking
     * succeeded.
     */
    Object get() {
      if (this.error != null) {
        throw this.error;
      }
      return this.value;
    }

    /**
     * Runs a bootstrap with (lookup, name, type) and requires a CallSite whose target type equals
     * arguments[2], the requested MethodType. The ClassCastException and WrongMethodTypeException
     * thrown here are not Errors. Like any other non-Error, they leave wrapped in
     * BootstrapMethodError, a LinkageError that the stringSite methods catch and store.
     */
    static Object link(MethodHandle bootstrap, Object... arguments) {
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

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
     * Converts a reflective failure into a LinkageError. A LinkageError cause is returned
     * unchanged. Otherwise IllegalAccessException becomes IllegalAccessError,
     * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
     * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError, each keeping the
     * original message.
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
      // The cause becomes the exception's own cause when there is one, otherwise the exception
      // itself, so the reflective detail stays in the chain.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    /**
     * Same unchecked rethrow as rethrow. Every stringSite method uses it, so exceptions from a
     * call-site target reach the caller unwrapped.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
