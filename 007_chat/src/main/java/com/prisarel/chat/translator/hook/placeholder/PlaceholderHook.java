/*
 * Rewrites chat message formats and resolves player placeholders through PlaceholderAPI. Every
 * literal it needs, such as the delimiters, the prefix, the regex and the hook name, is kept as
 * Base64 ciphertext and decrypted on first use. The event handlers pass each format through
 * translate, which rewrites every delimited id that the class pattern finds. format checks for a
 * prefix, wraps the rest in delimiters and resolves it via replacePlaceholders. Each literal comes
 * from a decodeSite method, which lazily links a MutableCallSite through bootstrap c to the
 * decrypting method a and caches that linkage, or its failure, in one slot of
 * CallSiteLinkage.cells.
 */
package com.prisarel.chat.translator.hook.placeholder;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.nChat;
import com.prisarel.chat.ChannelTextsE;
import com.prisarel.chat.ChatTextCodec;
import com.prisarel.chat.LogStrings;
import com.prisarel.chat.PlayerMessageFormatter;
import com.prisarel.chat.ChatStringDecoder4;
import com.prisarel.chat.AliasStrings;
import com.prisarel.chat.ChatStringDecoder16;
import com.prisarel.chat.ChatStringDecoder19;
import com.prisarel.chat.ChatStringDecoder21;
import com.prisarel.chat.StringDecoderE;
import com.prisarel.chat.AsciiStrings;
import com.prisarel.chat.StringDecoderC;
import com.prisarel.chat.StringDecoderF2;
import com.prisarel.chat.StringDecoderC2;
import com.prisarel.chat.ChatStringDecoder7;
import com.prisarel.chat.ChannelTextsJ;
import com.prisarel.chat.StringDecoder;
import com.prisarel.chat.ErrorMessages;
import com.prisarel.chat.ChatHook;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public class PlaceholderHook implements PlayerMessageFormatter, ChatHook {
  /**
   * Set by initEncodedStrings, where it is XORed with a fixed mask to form the 64-bit value the
   * key bytes come from.
   */
  private static long stringKeySeed;
  private static int placeholderOpenSiteB;
  /**
   * Several keys are stored as A/B pairs and combined with XOR where they are used, and several
   * site indices are pairs combined with AND; only the combined value reaches a.
   */
  private static long placeholderCloseKeyA;
  private static int placeholderOpenSiteA;
  private static long placeholderCloseKeyB;
  /**
   * Compiled in the static block from a decrypted string; translate relies on it having a capture
   * group numbered groupIndex.
   */
  public static final Pattern pattern;
  private static int patternSite;
  /**
   * Plaintext cache with the same indexing as encodedStrings; a null slot means that entry has not
   * been decrypted yet.
   */
  private static String[] decodedStrings;
  private static final String preloadedText;
  private static int openSiteA;
  /**
   * Capture group number that translate reads from each pattern match.
   */
  private static int groupIndex;
  /**
   * format only acts on inputs strictly longer than this value.
   */
  private static int minLength = (1342177280 >>> 28 | 1342177280 << ~28 + 1) & ~0;
  private static long replaceCloseKeyA;
  private static long openKey;
  private static int nameSiteB;
  private static int encodedCount;
  private static int replaceOpenSite;
  /**
   * Number of leading characters format drops from a prefixed input before wrapping the rest.
   */
  private static int prefixLength;
  private static int prefixSite = (0 >>> 165 | 0 << -165) & ~0;
  /**
   * Base64 ciphertext per index, filled by initEncodedStrings; a decrypts slot index with a key
   * derived from the long it receives.
   */
  private static String[] encodedStrings;
  private static int decodedCount;
  private static long replaceOpenKey;
  private static int tagSite;
  private static int replaceCloseSite;
  private static int nameSiteA;
  private static int openSiteB;
  private static long tagKeyA;
  private static long closeKey;
  private static int closeSite;
  private static long patternKeyA;
  private static long patternKeyB;
  private static long tagKeyB;
  private static int placeholderCloseSite;
  private static long prefixKey = Long.reverse(-5087634193571983699L);
  private static long replaceCloseKeyB;
  private static long nameKey;
  private static long placeholderOpenKey;

  static {
    // The counts must be assigned before the arrays are sized below, and every key and site value
    // must be set before the decode calls at the end, because each decodeSite call reaches a with
    // these values.
    prefixLength = Integer.reverse(-1610612736);
    placeholderOpenSiteA = (1073741824 >>> 222 | 1073741824 << -222) & ~0;
    placeholderOpenSiteB = -1 >>> 232 | -1 << -232;
    placeholderOpenKey = Long.reverse(-5087634193571983699L);
    placeholderCloseSite = (64 >>> 133 | 64 << -133) & ~0;
    placeholderCloseKeyA = Long.reverse(3559277090979368621L);
    placeholderCloseKeyB = Long.reverse(-8646911284551352320L);
    groupIndex = 2097152 >>> 181 | 2097152 << -181;
    openSiteA = Integer.reverse(-1073741824);
    openSiteB = Integer.reverse(-1);
    openKey = Long.reverse(-5087634193571983699L);
    closeSite = Integer.reverse(536870912);
    closeKey = Long.reverse(-5087634193571983699L);
    replaceOpenSite = Integer.reverse(-1610612736);
    replaceOpenKey = Long.reverse(-5087634193571983699L);
    replaceCloseSite = 384 >>> 166 | 384 << ~166 + 1;
    replaceCloseKeyA = Long.reverse(3559277090979368621L);
    replaceCloseKeyB = Long.reverse(-8646911284551352320L);
    nameSiteA = (458752 >>> 176 | 458752 << ~176 + 1) & ~0;
    nameSiteB = Integer.reverse(-1);
    nameKey = Long.reverse(-5087634193571983699L);
    decodedCount = Integer.reverse(1342177280);
    encodedCount = Integer.reverse(1342177280);
    tagSite = (134217728 >>> 56 | 134217728 << -56) & ~0;
    tagKeyA = Long.reverse(3559277090979368621L);
    tagKeyB = Long.reverse(-8646911284551352320L);
    patternSite = (72 >>> 3 | 72 << ~3 + 1) & ~0;
    patternKeyA = Long.reverse(3559277090979368621L);
    patternKeyB = Long.reverse(-8646911284551352320L);
    // Both arrays must exist, and encodedStrings must be filled, before either decode call below,
    // because a dereferences both arrays; reordering these lines fails class initialization.
    decodedStrings = new String[decodedCount];
    encodedStrings = new String[encodedCount];
    initEncodedStrings();
    // These final values are computed once here; an exception thrown by either decode fails class
    // initialization.
    preloadedText = decodeSite0(tagSite, tagKeyA ^ tagKeyB);
    pattern = Pattern.compile(decodeSite1(patternSite, patternKeyA ^ patternKeyB));
  }

  // Decrypts and caches the string table entry at the given index; looked up by name from c().
  private static String a(int index, long rawSeed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // Mixes the incoming value with two fixed masks to give the 64-bit key material; the same
    // large mask appears in initEncodedStrings.
    long key = rawSeed ^ 0x11L ^ 0x52624d7d7b9e8a99L;
    if (decodedStrings[index] == null) {
      Cipher cipher;
      SecretKeyFactory factory;
      try {
        // The cipher objects are built anew on each cache miss from names held as byte arrays; a
        // lookup failure becomes a RuntimeException with a decoded message.
        cipher = Cipher.getInstance(new String(new byte[] { 68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103 }, StandardCharsets.UTF_8));
        factory = SecretKeyFactory.getInstance(new String(new byte[] { 68, 69, 83 }, StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new RuntimeException(StringDecoderE.decode("\u011a\u0127\u0126\u00e9\u0129\u0125\u0120\u0129\u0134\u0123\u00f0\u0125\u012b\u0125\u0139\u00f5\u013b\u013a\u012a\u0138\u013e\u0138\u012e\u0142\u013e\u0142\u0100\u013a\u0142\u0143\u0140\u0105\u0147\u0144\u013a\u013d\u0140\u0144\u014c\u014a\u0143\u0145\u0153\u0111\u049a\u04ad\u049f\u04ad\u04a1\u04ac\u0484\u049c\u0491\u04a9\u04b4\u04ab\u04b1\u04b0\u04b7", (byte) 28, 66));
      }
      // Splits the key into eight bytes, most significant first: shifting left by 8*i and then
      // right by 56 isolates byte i, so 0x0102030405060708 yields 01 through 08.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte)(int)(key >>> 56);
      for (int i = 1; i < 8; ++i) {
        keyBytes[i] = (byte)(int)(key << (i * 8) >>> 56);
      }
      // Mode 2 is Cipher.DECRYPT_MODE, the IV is eight zero bytes, and DESKeySpec reads the first
      // eight bytes of keyBytes.
      cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      // A slot that initEncodedStrings never filled is null, and decoding it throws; a
      // non-matching key can surface as BadPaddingException. Failures are not cached, so the next
      // call tries again.
      decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
    }
    return decodedStrings[index];
  }

  @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat chat) {
    // The sender and target formats are rewritten independently through translate; the chat
    // argument is not consulted.
    event.setFormat(this.translate(event.getSenderFormat()), PrivateMessageEvent.Type.SENDER);
    event.setFormat(this.translate(event.getTargetFormat()), PrivateMessageEvent.Type.TARGET);
  }

  @Override
    public void onPublicMessage(PublicMessageEvent event, nChat chat) {
    // The spy format is translated too, so both formats carried by the event get the same
    // rewriting.
    event.setFormat(this.translate(event.getFormat()));
    event.setSpyFormat(this.translate(event.getSpyFormat()));
  }

  // Bootstrap for the string call sites; links them to a(int, long). Looked up by name.
  private static Object c(MethodHandles.Lookup lookup, String name, MethodType stringType) {
    // Uses name only in its error message: it resolves a static method of this class from a
    // descriptor string, then wraps that handle, adapted to the requested type, in a
    // MutableCallSite.
    try {
      String descriptor = ChatStringDecoder4.decode("\u00eb\u010d\u010f\u00ef\u0113\u0132\u012a\u0140\u012c\u00fb\u0139\u012f\u013d\u0137\u0100\u0125\u0147\u0146\u013e\u0144\u013e\u0113", (byte) 34, 66);
      // The target method is private, so the lookup must come from this class; the decode sites
      // pass MethodHandles.lookup() from here.
      MethodHandle handle = lookup.findStatic(PlaceholderHook.class, new String(new byte[]{97}, StandardCharsets.UTF_8),
                         MethodType.fromMethodDescriptorString(descriptor, PlaceholderHook.class.getClassLoader()));
      // asType adapts the handle to the (int, long) String type that CallSiteLinkage.site later
      // checks exactly.
      return new MutableCallSite(handle.asType(stringType));
    } catch (Exception e) {
      // Any failure is rethrown unchecked with the site name and type, including a descriptor that
      // matches no method; CallSiteLinkage.site then wraps it in a BootstrapMethodError.
      throw new RuntimeException(ChannelTextsE.decipher("\u047e\u048b\u048a\u044d\u048d\u0489\u0484\u048d\u0498\u0487\u0454\u0489\u048f\u0489\u049d\u0459\u049f\u049e\u048e\u049c\u04a2\u049c\u0492\u04a6\u04a2\u04a6\u0464\u049e\u04a6\u04a7\u04a4\u0469\u04ab\u04a8\u049e\u04a1\u04a4\u04a8\u04b0\u04ae\u04a7\u04a9\u04b7\u0475\u07fe\u0811\u0803\u0811\u0805\u0810\u07e8\u0800\u07f5\u080d\u0818\u080f\u0815\u0814\u081b\u0490", (byte) 34, 67) + name + StringDecoderC2.restore("\u0518", (byte) 34, 70) + stringType.toString(), e);
    }
  }

  public String translate(String input) {
    // The matcher scans the original text, and reassigning input below does not affect it, so
    // every id found in the original is handled even after replacements change the string.
    Matcher matcher = pattern.matcher(input);
    while (matcher.find()) {
            String id = matcher.group(groupIndex);
      // An empty capture is skipped; a group that did not take part in the match returns null, and
      // isEmpty would throw.
      if (id.isEmpty()) continue;
            // String.replace swaps every occurrence of the id in one pair of delimiters for the
            // same id in the other pair. A repeated id is rewritten at its first match, and later
            // matches find nothing left to replace unless both pairs decode to the same text.
            input = input.replace(decodeSite2(openSiteA & openSiteB, openKey) + id + decodeSite3(closeSite, closeKey), decodeSite4(replaceOpenSite, replaceOpenKey) + id + decodeSite5(replaceCloseSite, replaceCloseKeyA ^ replaceCloseKeyB));
    }
    // Input with no matches is returned unchanged; a null input throws from pattern.matcher.
    return input;
  }

  @Override
    public String replacePlaceholders(Player player, String input) {
    // Keeps the original to detect whether PlaceholderAPI changed anything; only changed text goes
    // to ChatTextCodec.decodeAndTransform, so unresolved input comes back exactly as given.
    String original = input;
        input = PlaceholderAPI.setPlaceholders(player, input);
        if (!original.equals(input)){
            input = ChatTextCodec.decodeAndTransform(input);
    }
    return input;
  }

  @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat chat) {
    // Stage 0 rewrites only the target format and stage 2 only the sender format; any other stage
    // leaves the event untouched.
    switch (event.getStage()) {
      case 0:
                event.setFormat(this.translate(event.getTargetFormat()), ProxyPrivateMessageEvent.Type.TARGET);
        break;
      case 2:
                event.setFormat(this.translate(event.getSenderFormat()), ProxyPrivateMessageEvent.Type.SENDER);
        break;
    }
  }

  /**
   * Fills encodedStrings and builds a cipher from a key derived like the one in a; any Throwable,
   * checked or not, leaves through rethrow without being wrapped.
   */
  private static void initEncodedStrings() {
    try {
      stringKeySeed = -5371878942935832948L;
      long key = stringKeySeed ^ 0x52624d7d7b9e8a99L;
      Cipher cipher = Cipher.getInstance(new String(new byte[] { 68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103 }, StandardCharsets.UTF_8));
      SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] { 68, 69, 83 }, StandardCharsets.UTF_8));
      byte[] keyBytes = new byte[8];
      // Same big-endian byte split as in a.
      keyBytes[0] = (byte)(int)(key >>> 56);
      for (int i = 1; i < 8; ++i) {
        keyBytes[i] = (byte)(int)(key << (i * 8) >>> 56);
      }
      cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      // The loop runs once, with phase 0, so only the case 0 assignments execute; they write
      // indices 0 to 9, which requires encodedCount to be at least 10.
      for (int phase = 0; phase < 1; ++phase) {
        switch (phase) {
          case 0 -> {
            // Each entry comes from a helper given its own encoded literal plus a byte and an int;
            // a later Base64-decodes and decrypts the result.
            encodedStrings[0] = AsciiStrings.decipher("\u04a6\u04e5\u04ae\u04aa\u04bb\u04f4\u04f5\u04ee\u04cf\u04f7\u04e2\u04bd", (byte) 64, 67);
            encodedStrings[1] = StringDecoderC.unmask("\u0564\u0553\u0565\u052e\u0537\u0553\u0555\u053a\u0579\u0546\u054f\u0544", (byte) 64, 69);
            encodedStrings[2] = ErrorMessages.restore("\u0564\u0553\u0565\u052e\u0537\u0553\u0555\u053a\u0579\u0546\u054f\u0544", (byte) 64, 70);
            encodedStrings[3] = ChatStringDecoder16.unscramble("\u04dd\u04cc\u04de\u04a7\u04b0\u04cc\u04ce\u04b3\u04f2\u04bf\u04c8\u04bd", (byte) 64, 68);
            encodedStrings[4] = ChatStringDecoder21.decipher("\u04dd\u04cc\u04de\u04a7\u04b0\u04cc\u04ce\u04b3\u04f2\u04bf\u04c8\u04bd", (byte) 64, 67);
            encodedStrings[5] = StringDecoderF2.decipher("\u04de\u04c5\u04e4\u04cd\u04c8\u04c6\u04bc\u04ca\u04d2\u04eb\u04d8\u04bd", (byte) 64, 67);
            encodedStrings[6] = ChatStringDecoder4.restore("\u0572\u0534\u0557\u054c\u0557\u0559\u055a\u0567\u054e\u0569\u0547\u0544", (byte) 64, 70);
            encodedStrings[7] = StringDecoder.reveal("\u0130\u0142\u016a\u014e\u0147\u016a\u0176\u016f\u013b\u014d\u014f\u014d\u0177\u0158\u0167\u0170\u0153\u0153\u0145\u0160\u0169\u0155\u0152\u0153", (byte) 64, 65);
            encodedStrings[8] = AsciiStrings.decipher("\u04a6\u04b8\u04e0\u04c4\u04bd\u04e0\u04ec\u04e5\u04b1\u04c3\u04c5\u04c3\u04ed\u04ce\u04dd\u04e6\u04c9\u04c9\u04bb\u04d6\u04df\u04cb\u04c8\u04c9", (byte) 64, 67);
            encodedStrings[9] = StringDecoderF2.unscramble("\u04ed\u04e8\u04e7\u04e2\u04c7\u04e0\u04be\u04b4\u04b5\u04e5\u04ee\u04d5\u04b2\u04b5\u04d6\u04f1\u04f4\u04d4\u04ee\u04dc\u04ba\u04cb\u04c8\u04c9", (byte) 64, 68);
          }
          case 1 -> {
            encodedStrings[0] = StringDecoder.restore("\u0567\u0534\u056e\u0541\u056f\u056d\u0536\u0553\u0555\u057c\u053a\u0544", (byte) 64, 70);
            encodedStrings[1] = AsciiStrings.unmask("\u055f\u0549\u0531\u0541\u0532\u0557\u0548\u056e\u054d\u0559\u056d\u0544", (byte) 64, 69);
            encodedStrings[2] = ChannelTextsE.reveal("\u016b\u0166\u0157\u013a\u0146\u0146\u015b\u013b\u0170\u0174\u013d\u0147", (byte) 64, 65);
            encodedStrings[3] = AliasStrings.unmask("\u0555\u0568\u052e\u0554\u0547\u0555\u0570\u0546\u055d\u056d\u054f\u0544", (byte) 64, 69);
            encodedStrings[4] = ChatStringDecoder21.unscramble("\u04ab\u04d9\u04b9\u04c0\u04d3\u04d4\u04b0\u04b1\u04e4\u04e6\u04b3\u04bd", (byte) 64, 68);
            encodedStrings[5] = ChatStringDecoder16.unscramble("\u04a6\u04a8\u04a8\u04bc\u04cc\u04de\u04ae\u04e2\u04ee\u04e8\u04c2\u04cf\u04eb\u04ba\u04d9\u04f5\u04bc\u04c8\u04d9\u04ff\u04b8\u04f1\u04c8\u04c9", (byte) 64, 68);
            encodedStrings[6] = ChannelTextsJ.unscramble("\u04c9\u04dd\u04db\u04e2\u04df\u04b0\u04ab\u04c5\u04d5\u04ce\u04ee\u04bd", (byte) 64, 68);
            encodedStrings[7] = AliasStrings.decipher("\u04a6\u04b8\u04e0\u04c4\u04bd\u04e0\u04ec\u04e5\u04b1\u04c3\u04c7\u04f7\u04ec\u04e9\u04ca\u04dc\u04bb\u04d3\u04fb\u04dc\u04d8\u04cc\u04dd\u04bd\u0501\u04be\u04fe\u04e2\u04f3\u04dd\u04f8\u04c3", (byte) 64, 67);
            encodedStrings[8] = LogStrings.decode("\u0130\u0142\u016a\u014e\u0147\u016a\u0176\u016f\u013b\u014d\u014f\u016d\u0178\u013d\u0154\u0174\u0171\u0155\u017e\u017c\u017f\u0167\u015c\u016d\u0181\u0149\u0191\u016c\u014c\u0188\u014d\u0153", (byte) 64, 66);
            encodedStrings[9] = StringDecoder.reveal("\u0177\u0172\u0171\u016c\u0151\u016a\u0148\u013e\u013f\u016f\u0178\u0175\u0161\u015a\u017d\u0141\u0183\u0180\u017c\u0169\u0184\u0149\u016c\u0170\u018f\u018a\u0161\u017d\u014f\u018c\u0166\u016a", (byte) 64, 65);
          }
          case 2 -> {
            encodedStrings[0] = ChatStringDecoder7.unscramble("\u04cd\u04a6\u04af\u04da\u04c7\u04ef\u04c7\u04e1\u04cb\u04eb\u04b0\u04ee\u04b4\u04d9\u04fc\u04f8\u04ec\u04ed\u04ea\u04f1\u04e3\u0501\u04c8\u04c9", (byte) 64, 68);
          }
          case 4 -> {
            encodedStrings[0] = ChatStringDecoder19.unscramble("\u04e3\u04eb\u04ca\u04c9\u04d0\u04e9\u04ec\u04ec\u04cf\u04e0\u04f9\u04c7\u04cc\u04d9\u04dd\u04b8\u04cf\u04ec\u04eb\u0500\u04ec\u04cb\u04c8\u04c9", (byte) 64, 68);
          }
          default -> {
          }
        }
      }
    } catch (Throwable t) {
      // rethrow lets checked exceptions from cipher setup escape a method that declares none.
      throw rethrow(t);
    }
  }

  @Override
    public String format(Player player, String input) {
    // Only input longer than minLength that starts with the decoded prefix is handled; anything
    // else falls through to return null.
    if (input.length() > minLength && input.startsWith(decodeSite6(prefixSite, prefixKey)))
      {
            // The minLength check is the only guard against substring throwing when the input is
            // shorter than prefixLength.
            String tag = input.substring(prefixLength);
            // Wraps the remaining tag in the texts from sites 7 and 8 before resolving it.
            String placeholder = decodeSite7(placeholderOpenSiteA & placeholderOpenSiteB, placeholderOpenKey) + tag + decodeSite8(placeholderCloseSite, placeholderCloseKeyA ^ placeholderCloseKeyB);
            String output = this.replacePlaceholders(player, placeholder);
                // A null result, or one equal to the bare or delimited tag, counts as unresolved
                // and yields null.
                if (output != null && !tag.equals(output) && !placeholder.equals(output)){

              }else {
                output = null;
            }
            return output;
    }
    return null;
  }

  @Override
    public String getName() {

        // Goes through the linked site on every call, but a caches the plaintext after the first.
        return decodeSite9(nameSiteA & nameSiteB, nameKey);
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T)t;
  }

  /**
   * Links its call site once, caching either the site or the LinkageError in slot 0, then invokes
   * the target; the other decode sites follow the same pattern, and slot 1 holds the bootstrap
   * handle.
   */
  private static String decodeSite0(int sid, long key) {
    CallSiteLinkage result;
    try {
      result = (CallSiteLinkage.cells.get(0) != null)
                   ? CallSiteLinkage.cells.get(0)
                   : CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringSiteType()), null);
    } catch (LinkageError e) {
      // A failed link is stored too, so later calls rethrow the same error instead of linking
      // again.
      result = CallSiteLinkage.keep(0, null, e);
    }
    try {
            // The String cast and the int and long arguments form the exact call type that
            // invokeExact requires; any mismatch with stringSiteType throws
            // WrongMethodTypeException.
            return (String) ((CallSite) result.get()).getTarget().invokeExact(sid, key);
    } catch (Throwable e) {
      // Exceptions from a, such as cipher failures, are not cached; they are rethrown unchanged on
      // each call.
      throw CallSiteLinkage.pass(e);
    }
  }

  /**
   * Resolves the private bootstrap c once and caches it in slot 1; every decodeSite goes through
   * here on its first link.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteLinkage result;
    try {
      result = (CallSiteLinkage.cells.get(1) != null)
                   ? CallSiteLinkage.cells.get(1)
                   : CallSiteLinkage.keep(1, MethodHandles.lookup()
              .findStatic(PlaceholderHook.class, "c", bootstrapType()), null);
    } catch (ReflectiveOperationException e) {
      // Converts reflective failures to the matching LinkageError, so they are cached and rethrown
      // like linkage failures.
      result = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
    } catch (LinkageError e) {
      result = CallSiteLinkage.keep(1, null, e);
    }
    // get throws any cached error, so a failed lookup fails every later call the same way.
    return (MethodHandle) result.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] parameterTypes = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
    // Matches c's signature; findStatic needs the parameter and return types to agree exactly.
    return MethodType.methodType(Object.class, parameterTypes);
  }

  private static MethodType stringSiteType() {
    Class<?>[] parameterTypes = new Class<?>[]{int.class, long.class};
    // The call type that every decode site is linked to and invoked with.
    return MethodType.methodType(String.class, parameterTypes);
  }

  /**
   * Slot 2; its result is compiled into the class pattern.
   */
  private static String decodeSite1(int sid, long key) {
    CallSiteLinkage result;
    try {
      result = (CallSiteLinkage.cells.get(2) != null)
                   ? CallSiteLinkage.cells.get(2)
                   : CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringSiteType()), null);
    } catch (LinkageError e) {
      result = CallSiteLinkage.keep(2, null, e);
    }
    try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(sid, key);
    } catch (Throwable e) {
      throw CallSiteLinkage.pass(e);
    }
  }

  /**
   * Slot 3; gives the opening text that translate searches for.
   */
  private static String decodeSite2(int sid, long key) {
    CallSiteLinkage result;
    try {
      result = (CallSiteLinkage.cells.get(3) != null)
                   ? CallSiteLinkage.cells.get(3)
                   : CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringSiteType()), null);
    } catch (LinkageError e) {
      result = CallSiteLinkage.keep(3, null, e);
    }
    try {
      return (String) ((CallSite) result.get()).getTarget().invokeExact(sid, key);
    } catch (Throwable e) {
      throw CallSiteLinkage.pass(e);
    }
  }

  /**
   * Slot 4; gives the closing text that translate searches for.
   */
  private static String decodeSite3(int sid, long key) {
    CallSiteLinkage result;
    try {
      result = (CallSiteLinkage.cells.get(4) != null)
                   ? CallSiteLinkage.cells.get(4)
                   : CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringSiteType()), null);
    } catch (LinkageError e) {
      result = CallSiteLinkage.keep(4, null, e);
    }
    try {
      return (String) ((CallSite) result.get()).getTarget().invokeExact(sid, key);
    } catch (Throwable e) {
      throw CallSiteLinkage.pass(e);
    }
  }

  /**
   * Slot 5; gives the opening text that translate writes in place of the searched one.
   */
  private static String decodeSite4(int sid, long key) {
    CallSiteLinkage result;
    try {
      result = (CallSiteLinkage.cells.get(5) != null)
                   ? CallSiteLinkage.cells.get(5)
                   : CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", stringSiteType()), null);
    } catch (LinkageError e) {
      result = CallSiteLinkage.keep(5, null, e);
    }
    try {
      return (String) ((CallSite) result.get()).getTarget().invokeExact(sid, key);
    } catch (Throwable e) {
      throw CallSiteLinkage.pass(e);
    }
  }

  /**
   * Slot 6; gives the closing text that translate writes.
   */
  private static String decodeSite5(int sid, long key) {
    CallSiteLinkage result;
    try {
      result = (CallSiteLinkage.cells.get(6) != null)
                   ? CallSiteLinkage.cells.get(6)
                   : CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", stringSiteType()), null);
    } catch (LinkageError e) {
      result = CallSiteLinkage.keep(6, null, e);
    }
    try {
      return (String) ((CallSite) result.get()).getTarget().invokeExact(sid, key);
    } catch (Throwable e) {
      throw CallSiteLinkage.pass(e);
    }
  }

  /**
   * Slot 7; gives the prefix that format checks.
   */
  private static String decodeSite6(int sid, long key) {
    CallSiteLinkage result;
    try {
      result = (CallSiteLinkage.cells.get(7) != null)
                   ? CallSiteLinkage.cells.get(7)
                   : CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringSiteType()), null);
    } catch (LinkageError e) {
      result = CallSiteLinkage.keep(7, null, e);
    }
    try {
      return (String) ((CallSite) result.get()).getTarget().invokeExact(sid, key);
    } catch (Throwable e) {
      throw CallSiteLinkage.pass(e);
    }
  }

  /**
   * Slot 8; gives the opening text that format wraps around the tag.
   */
  private static String decodeSite7(int sid, long key) {
    CallSiteLinkage result;
    try {
      result = (CallSiteLinkage.cells.get(8) != null)
                   ? CallSiteLinkage.cells.get(8)
                   : CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringSiteType()), null);
    } catch (LinkageError e) {
      result = CallSiteLinkage.keep(8, null, e);
    }
    try {
      return (String) ((CallSite) result.get()).getTarget().invokeExact(sid, key);
    } catch (Throwable e) {
      throw CallSiteLinkage.pass(e);
    }
  }

  /**
   * Slot 9; gives the closing text that format wraps around the tag.
   */
  private static String decodeSite8(int sid, long key) {
    CallSiteLinkage result;
    try {
      result = (CallSiteLinkage.cells.get(9) != null)
                   ? CallSiteLinkage.cells.get(9)
                   : CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", stringSiteType()), null);
    } catch (LinkageError e) {
      result = CallSiteLinkage.keep(9, null, e);
    }
    try {
      return (String) ((CallSite) result.get()).getTarget().invokeExact(sid, key);
    } catch (Throwable e) {
      throw CallSiteLinkage.pass(e);
    }
  }

  /**
   * Slot 10, the last of the eleven cells.
   */
  private static String decodeSite9(int sid, long key) {
    CallSiteLinkage result;
    try {
      result = (CallSiteLinkage.cells.get(10) != null)
                   ? CallSiteLinkage.cells.get(10)
                   : CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringSiteType()), null);
    } catch (LinkageError e) {
      result = CallSiteLinkage.keep(10, null, e);
    }
    try {
      return (String) ((CallSite) result.get()).getTarget().invokeExact(sid, key);
    } catch (Throwable e) {
      throw CallSiteLinkage.pass(e);
    }
  }

  /**
   * Holds either a linked value or the LinkageError raised while linking it; cells has one slot
   * per decode site plus slot 1 for the bootstrap handle.
   */
  private static final class CallSiteLinkage {
    static final AtomicReferenceArray < CallSiteLinkage > cells = new AtomicReferenceArray<>(11);
    final Object value;
    final LinkageError error;

    CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
    static CallSiteLinkage keep(int id, Object value, LinkageError error) {
      // compareAndSet stores only into an empty slot, so when threads race the first record wins;
      // every caller gets that record back from cells.get, and the others are discarded.
      cells.compareAndSet(id, null, new CallSiteLinkage(value, error));
      return cells.get(id);
    }
    Object get() {
      // A cached failure is thrown again on every get.
      if (error != null) {
        throw error;
      }
      return value;
    }
    /**
     * args are the lookup, name and MethodType passed to c, so args[2] is the requested type.
     */
    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        Object site = bootstrap.invokeWithArguments(args);
        if (!(site instanceof CallSite callSite)) {
          throw new ClassCastException();
        }
        // The target must match the requested type exactly, because callers use invokeExact.
        if (!callSite.getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return site;
      } catch (Error e) {
        throw e;
      } catch (Throwable e) {
        throw new BootstrapMethodError(e);
      }
    }
    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        // Requires a bootstrap with at least two parameters and a Lookup first. It passes the
        // bootstrap's result through an identity handle for the class in args[2], which casts it
        // to that class.
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class < ? > ) args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable e) {
        throw new BootstrapMethodError(e);
      }
    }
    static LinkageError failure(ReflectiveOperationException e) {
      // A LinkageError cause is returned as is. Otherwise the error type follows the reflective
      // exception (access, missing method or missing field), with IncompatibleClassChangeError for
      // anything else.
      if (e.getCause() instanceof LinkageError linkage) {
        return linkage;
      }
      LinkageError linkage = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException) {
        linkage = new IllegalAccessError(e.getMessage());
      }
      if (e instanceof NoSuchMethodException) {
        linkage = new NoSuchMethodError(e.getMessage());
      }
      if (e instanceof NoSuchFieldException) {
        linkage = new NoSuchFieldError(e.getMessage());
      }
      // Uses the underlying cause if there is one, else the reflective exception itself.
      linkage.initCause(e.getCause() == null ? e : e.getCause());
      return linkage;
    }
    @SuppressWarnings("unchecked")
    static < T extends Throwable > RuntimeException pass(Throwable throwable) throws T {
      throw (T) throwable;
    }
  }
}
