/*
 * Handles Bukkit async chat events for the plugin. At monitor priority it checks each message,
 * routes it to a private conversation or a public channel, and hands delivery to the plugin's
 * message service. When processMessage reports true, the original event is cancelled so the server
 * does not broadcast it a second time. Many literal strings are held as Base64 ciphertext and
 * decrypted on first use by method a, reached through lazily linked call sites whose links are
 * kept in CallSiteCache. Two one-minute Caffeine caches keyed by the event carry per-event marks
 * between handlers: ignoreEvent and onChat add entries, and processMessage consumes them.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PreMessageEvent;
import com.prisarel.chat.channel.PrivateChannel;
import com.prisarel.chat.channel.PublicChannel;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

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
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatMessageListener implements com.prisarel.chat.PluginRegistrar {

   /**
    * Decrypted from table slot 12 during class initialization, so a failure there stops the class
    * from loading.
    */
   private static final String channelPrefix;
   /**
    * Holds events registered by ignoreEvent, with the event's hash code as the value;
    * processMessage removes the entry and cancels the event, while isIgnored only reads it.
    * Entries expire one minute after being written, so marks on events that never reach
    * processMessage are dropped.
    */
   private static final Cache<AsyncPlayerChatEvent, Integer> eventCache;
   /**
    * Holds events whose message matched the message filter in onChat; processMessage removes the
    * entry and leaves the event uncancelled. It has the same one-minute expiry as eventCache.
    */
   private static final Cache<AsyncPlayerChatEvent, Integer> skipCache;
   /**
    * Plaintext for each slot, filled lazily; a null slot has not been decrypted yet. It is sized
    * by decodedCount, which equals encodedCount, so any index that a accepts is valid in both
    * arrays.
    */
   private static String[] decodedStrings;
   /**
    * Base64 ciphertext for each slot, filled once by initKeys; a decodes from here.
    */
   private static String[] encodedStrings;
   private static int decodedCount;
   private static int encodedCount;
   /**
    * Set in initKeys and XORed with a fixed mask to form that method's key.
    */
   private static long keySeed;

   // Indices into the encrypted string table and the keys that unlock them
   private static int defaultFormatIndex;
   private static long defaultFormatKeyA;
   private static long defaultFormatKeyB;
   private static int formatIndex;
   private static long formatKeyA;
   private static long formatKeyB;
   private static int overflowIndex;
   private static long overflowKey;
   private static int hintIndex;
   private static long hintKey;
   private static int suffixIndexA;
   private static int suffixIndexB;
   private static long suffixKey;
   private static int prefixIndex;
   private static long prefixKey;
   private static int splitIndex;
   private static long splitKeyA;
   private static long splitKeyB;
   private static int trimIndex;
   private static long trimKeyA;
   private static long trimKeyB;
   private static int prefixLenIndex;
   private static long prefixLenKey;
   private static int joinSepIndexA;
   private static int joinSepIndexB;
   private static long joinKey;
   private static int commandIndex;
   private static long commandKeyA;
   private static long commandKeyB;
   private static int permissionSuffixIndex;
   private static long permissionSuffixKey;
   private static int channelPrefixIndex;
   private static long channelPrefixKeyA;
   private static long channelPrefixKeyB;

   /**
    * Sizes of, and positions in, the argument arrays passed to String.format and
    * MessageKey.format, plus the length bounds used by processMessage: 8192 raw characters, and
    * 4096 for the TextFormatter.strip result.
    */
   private static int formatArgCount;
   private static int nameArgIndex;
   private static int messageArgIndex;
   private static int emptyArgCount;
   private static int noPermArgCount;
   private static int usedArgCount;
   private static int targetArgCount;
   private static int targetArgIndex;
   private static int bypassArgCount;
   private static int blockedArgCount;
   private static int minSplitLength;
   private static int commandArgIndex;
   private static int channelArgIndex;
   private static int copyStartIndex;
   private static int maxRawLength;
   private static int maxMessageLength;

   /**
    * Integers are read as booleans through != 0. cancelEvents is 1, so onChatMonitor cancels
    * whenever processMessage returns true. Each *Result field sets what one exit of processMessage
    * returns: skipResult 0 lets a filtered message through uncancelled, while notCachedResult 1
    * cancels it.
    */
   private static int passFlag;
   private static int cancelEvents;
   private static int createChannelFlag;
   private static int createChannelFlag2;
   private static int privateAsyncFlag;
   private static int publicAsyncFlag;
   private static int formatMismatchResult;
   private static int notCachedResult;
   private static int emptyMessageResult;
   private static int overflowResult;
   private static int ignoredResult;
   private static int skipResult;
   private static int nullChannelResult;
   private static int cancelledPrivateResult;
   private static int noPermissionResult;
   private static int offlineResult;
   private static int targetMissingResult;
   private static int cancelledPublicResult;
   private static int blockedResult;
   private static int mutedResult;
   private static int finalResult;
   /**
    * isIgnored returns bit 0 of skipMask (1, true) when the event is absent from eventCache, and
    * bit 0 of passMask (0, false) when it is present.
    */
   private static int skipMask = 1;
   private static int passMask = 0;

   static {
      // Order matters here. The two string arrays are allocated before initKeys fills
      // encodedStrings, and initKeys runs before the first decryption, for channelPrefix. The
      // caches are built last because nothing earlier uses them.
      passFlag = 0;
      cancelEvents = 1;
      defaultFormatIndex = 0;
      // Each key is stored bit-reversed and used either alone or as keyA ^ keyB, as the calls in
      // processMessage show; a then mixes it further before use.
      defaultFormatKeyA = Long.reverse(9160936366847440534L);
      defaultFormatKeyB = Long.reverse(5908722711110090752L);
      formatIndex = 1;
      formatKeyA = Long.reverse(9160936366847440534L);
      formatKeyB = Long.reverse(5908722711110090752L);
      formatArgCount = 2;
      nameArgIndex = 0;
      messageArgIndex = 1;
      formatMismatchResult = 0;
      notCachedResult = 1;
      emptyArgCount = 0;
      emptyMessageResult = 1;
      maxRawLength = 8192;
      maxMessageLength = 4096;
      overflowIndex = 2;
      overflowKey = Long.reverse(3252213655737349782L);
      hintIndex = 3;
      hintKey = Long.reverse(3252213655737349782L);
      suffixIndexA = 4;
      // suffixIndexB is -1, with all bits set, so suffixIndexA & suffixIndexB is 4, the same as
      // suffixIndexA. joinSepIndexA & joinSepIndexB below likewise yields 9.
      suffixIndexB = -1;
      suffixKey = Long.reverse(3252213655737349782L);
      overflowResult = 1;
      ignoredResult = 1;
      skipResult = 0;
      nullChannelResult = 1;
      createChannelFlag = 0;
      cancelledPrivateResult = 1;
      noPermArgCount = 0;
      noPermissionResult = 1;
      usedArgCount = 0;
      offlineResult = 1;
      targetArgCount = 1;
      targetArgIndex = 0;
      targetMissingResult = 1;
      createChannelFlag2 = 0;
      privateAsyncFlag = 0;
      prefixIndex = 5;
      prefixKey = Long.reverse(3252213655737349782L);
      splitIndex = 6;
      splitKeyA = Long.reverse(9160936366847440534L);
      splitKeyB = Long.reverse(5908722711110090752L);
      minSplitLength = 2;
      commandArgIndex = 0;
      trimIndex = 7;
      trimKeyA = Long.reverse(9160936366847440534L);
      trimKeyB = Long.reverse(5908722711110090752L);
      channelArgIndex = 0;
      prefixLenIndex = 8;
      prefixLenKey = Long.reverse(3252213655737349782L);
      joinSepIndexA = 9;
      joinSepIndexB = -1;
      joinKey = Long.reverse(3252213655737349782L);
      copyStartIndex = 1;
      commandIndex = 10;
      commandKeyA = Long.reverse(9160936366847440534L);
      commandKeyB = Long.reverse(5908722711110090752L);
      cancelledPublicResult = 0;
      permissionSuffixIndex = 11;
      permissionSuffixKey = Long.reverse(3252213655737349782L);
      bypassArgCount = 0;
      blockedResult = 1;
      blockedArgCount = 0;
      mutedResult = 1;
      publicAsyncFlag = 1;
      finalResult = 1;
      // Both counts are 13, covering indices 0 through 12; channelPrefixIndex 12 is the last slot.
      decodedCount = 13;
      encodedCount = 13;
      channelPrefixIndex = 12;
      channelPrefixKeyA = Long.reverse(9160936366847440534L);
      channelPrefixKeyB = Long.reverse(5908722711110090752L);
      decodedStrings = new String[decodedCount];
      encodedStrings = new String[encodedCount];
      initKeys();
      channelPrefix = decryptSite0(channelPrefixIndex, channelPrefixKeyA ^ channelPrefixKeyB);
      eventCache = Caffeine.newBuilder().expireAfterWrite(1L, TimeUnit.MINUTES).build();
      skipCache = Caffeine.newBuilder().expireAfterWrite(1L, TimeUnit.MINUTES).build();
   }

   /**
    * Owning plugin; it supplies the user cache, user and channel managers, message service, task
    * runner, filter manager and server.
    */
   private final nChat plugin;

   /**
    * Runs at LOW priority, before onChatMonitor at MONITOR, so the skip mark is already present
    * when processMessage checks skipCache. It only marks the event and neither cancels nor changes
    * it. Because of ignoreCancelled, events cancelled by earlier handlers are never marked.
    */
   @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
   public void onChat(AsyncPlayerChatEvent e) {
      MessageFilter messageFilter = plugin.getFilterManager().getMessageFilter();
      // A null filter means no filtering, and the event stays unmarked.
      if (messageFilter != null && messageFilter.matches(e.getPlayer(), e.getMessage())) {
         skipCache.put(e, passFlag);
      }
   }

   // Bootstrap for the string call sites; found by name and links them to the decrypting method "a"
   private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         return new MutableCallSite(lookup.findStatic(ChatMessageListener.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(SignatureDecoder.unscramble("\u04f7\u0519\u051b\u04fb\u051f\u053e\u0536\u054c\u0538\u0507\u0545\u053b\u0549\u0543\u050c\u0531\u0553\u0552\u054a\u0550\u054a\u051f", (byte) 94, 67), ChatMessageListener.class.getClassLoader())).asType(type));
      } catch (Exception ex) {
         throw new RuntimeException(CipherTextSource.unshift("\u019e\u01ab\u01aa\u016d\u01ad\u01a9\u01a4\u01ad\u01b8\u01a7\u0174\u01a9\u01af\u01a9\u01bd\u0179\u04f4\u0500\u0515\u0516\u050a\u050f\u0515\u051b\u04fb\u04f7\u0515\u0512\u050d\u0501\u04f9\u0194", (byte) 94, 66) + name + CharDecoder.unfold("\u0554", (byte) 94, 70) + type.toString(), ex);
      }
   }

   /**
    * Fills encodedStrings with the ciphertext for all 13 slots. It also derives an 8-byte key from
    * keySeed and sets up a cipher in decrypt mode with a zero IV, the same way a does. Any
    * Throwable is rethrown unchanged through rethrow, and since this runs during class
    * initialization, it stops the class from loading.
    */
   private static void initKeys() {
      try {
         keySeed = 7596560760444306686L;
         long key = keySeed ^ 0xc532f52857f163d1L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (9 + 59), (byte) (60 + 9), (byte) (45 + 38), (byte) (39 + 8), (byte) (39 + 28), (byte) (48 + 18), (byte) (49 + 18), (byte) (23 + 24), 80, (byte) (73 + 2), (byte) (48 + 19), (byte) (73 + 10), 53, (byte) (12 + 68), (byte) (21 + 76), (byte) (96 + 4), (byte) (48 + 52), (byte) (72 + 33), (byte) (10 + 100), (byte) (82 + 21)}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (59 + 10), 83}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) ((int) (key >>> 56));

         // Splits the 64-bit key into bytes, most significant first: shifting left by i*8 and then
         // right by 56 leaves byte i. For key 0x0102030405060708, keyBytes becomes 01, 02 and so
         // on up to 08.
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) ((int) (key << i * 8 >>> 56));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // rounds is 1, so the loop runs once and the table is filled from case 0.
         int rounds = 1;

         for (int round = 0; round < rounds; round++) {
            switch (round) {
               case 0:
                  encodedStrings[0] = CharlieStrings.unpack("\u0516\u052e\u0531\u0543\u0518\u0524\u050f\u0552\u051a\u051c\u0557\u0563\u054f\u0544\u0537\u0551\u0567\u055a\u051b\u0561\u055f\u0534\u0531\u0532", (byte) 34, 69);
                  encodedStrings[1] = CipherParts.unfold("\u0516\u052e\u0531\u0543\u0518\u0524\u050f\u0552\u051a\u051c\u0557\u0563\u054f\u0544\u0537\u0551\u0567\u055a\u051b\u0561\u055f\u0534\u0531\u0532", (byte) 34, 70);
                  encodedStrings[2] = LiteralDecoder.unmask("\u0126\u00f6\u0129\u0137\u012a\u013d\u010d\u010e\u00fa\u0112\u0100\u010f\u00fe\u0121\u0144\u0123\u0136\u011c\u014f\u012c\u011c\u0132\u013a\u0134\u010c\u014e\u014a\u0133\u0117\u0135\u012c\u0114\u0152\u0159\u015c\u0157\u011b\u011c\u0118\u0162\u0151\u0138\u0154\u0150\u0131\u013b\u0137\u0165\u0137\u0128\u0166\u013a\u015a\u013b\u016c\u0162\u0132\u0162\u014d\u016c\u0135\u014e\u0176\u014e\u015d\u013c\u014d\u016f\u0154\u0138\u013b\u0173\u016e\u0166\u0161\u017f\u0173\u0162\u0141\u018a\u017e\u018c\u014b\u0149\u0187\u0166\u015e\u015e\u0191\u0180\u0185\u0178\u0194\u0173\u018f\u0190\u016f\u016c\u0195\u0197\u019e\u015a\u0196\u019d\u01a0\u018d\u019b\u0199\u017c\u0172\u019f\u0187\u017f\u01a6\u01ab\u017c\u0162\u01b1\u016e\u0183\u01a7\u0172\u0190\u01a9\u0187\u0181\u018c\u01bb", (byte) 34, 65);
                  encodedStrings[3] = ConstantDecoder.unpack("\u0534\u052b\u0523\u0546\u051a\u054b\u0528\u054d\u0540\u053f\u0537\u0562\u052b\u0523\u0550\u0536\u0548\u0524\u0568\u0534\u0569\u055f\u0568\u0568\u0566\u0567\u056e\u052d\u0547\u0561\u052c\u0547", (byte) 34, 69);
                  encodedStrings[4] = BackupLabelStrings.unmask("\u00f3\u0137\u0116\u00f6\u010b\u0122\u013a\u00f9\u00fd\u0133\u0134\u010b", (byte) 34, 65);
                  encodedStrings[5] = BlockSource.unscramble("\u0471\u045f\u046a\u0487\u0478\u046a\u0475\u0453\u046c\u049e\u0490\u0463", (byte) 34, 67);
                  encodedStrings[6] = CharlieStrings.unpack("\u0529\u0559\u055a\u0534\u0556\u0529\u0516\u0552\u0532\u0540\u051c\u0526", (byte) 34, 69);
                  encodedStrings[7] = SymbolDecoder.unwrap("\u0471\u045f\u046a\u0487\u0478\u046a\u0475\u0453\u046c\u049e\u0490\u0463", (byte) 34, 68);
                  encodedStrings[8] = CipherParts.unfold("\u0534\u0522\u052d\u054a\u053b\u052d\u0538\u0516\u052f\u0561\u0553\u0526", (byte) 34, 70);
                  encodedStrings[9] = LabelDecoder.unpack("\u0529\u0559\u055a\u0534\u0556\u0529\u0516\u0552\u0532\u0540\u051c\u0526", (byte) 34, 69);
                  encodedStrings[10] = PhraseDecoder.unfold("\u0526\u0531\u052c\u0513\u0551\u0555\u0549\u0527\u0560\u0556\u052d\u0526", (byte) 34, 70);
                  encodedStrings[11] = WordDecoder.unpack("\u052a\u0542\u0538\u055a\u052c\u0518\u0554\u0534\u055e\u053b\u052b\u0514\u0531\u0545\u0564\u051d\u055d\u0523\u0536\u0562\u0522\u0544\u0531\u0532", (byte) 34, 69);
                  encodedStrings[12] = TokenDecoder.unshift("\u00fb\u0113\u0116\u0128\u00fd\u0109\u00f4\u0137\u00ff\u0101\u013c\u0148\u0134\u0129\u011c\u0136\u014c\u013f\u0100\u0146\u0144\u0119\u0116\u0117", (byte) 34, 66);
                  break;
               case 1:
                  encodedStrings[0] = EntryDecoder.unscramble("\u0453\u046b\u046e\u0480\u0455\u0461\u044c\u048f\u0457\u0459\u0494\u0495\u049a\u045c\u047f\u0494\u046f\u045d\u047b\u0497\u0468\u0497\u046e\u046f", (byte) 34, 67);
                  encodedStrings[1] = KeyDecoder.unpack("\u0516\u052e\u0531\u0543\u0518\u0524\u050f\u0552\u051a\u051c\u055a\u055d\u0557\u0516\u054d\u0545\u0556\u0521\u0547\u0543\u056b\u0544\u0531\u0532", (byte) 34, 69);
                  encodedStrings[2] = ConstantDecoder.unscramble("\u047e\u044e\u0481\u048f\u0482\u0495\u0465\u0466\u0452\u046a\u0458\u0467\u0456\u0479\u049c\u047b\u048e\u0474\u04a7\u0484\u0474\u048a\u0492\u048c\u0464\u04a6\u04a2\u048b\u046f\u048d\u0484\u046c\u04aa\u04b1\u04b4\u04af\u0473\u0474\u0470\u04ba\u04a9\u0490\u04ac\u04a8\u0489\u0493\u048f\u04bd\u048f\u0480\u04be\u0492\u04b2\u0493\u04c4\u04ba\u048a\u04ba\u04a5\u04c4\u048d\u04a6\u04ce\u04a6\u04b5\u0494\u04a5\u04c7\u04ac\u0490\u0493\u04cb\u04c6\u04be\u04b9\u04d7\u04cb\u04ba\u0499\u04e2\u04d6\u04e4\u04a3\u04a1\u04df\u04be\u04b6\u04b6\u04e9\u04d8\u04dd\u04d0\u04ec\u04cb\u04e7\u04e8\u04c7\u04c4\u04ed\u04ef\u04f6\u04b2\u04ee\u04f5\u04f8\u04e5\u04f3\u04f1\u04d4\u04ca\u04f7\u04df\u04d7\u04fe\u0503\u04d4\u04ba\u04c5\u04dc\u04fb\u04dc\u04e4\u0500\u04ec\u04cf\u0508\u0512\u04e4\u04e8\u050e\u0513\u04f0\u04e9\u0509\u0509\u04f5\u0506\u050b\u04d5\u04e3", (byte) 34, 67);
                  encodedStrings[3] = WordDecoder.unmask("\u0119\u0110\u0108\u012b\u00ff\u0130\u010d\u0132\u0125\u0124\u011c\u0147\u0110\u0108\u0135\u011b\u012d\u0109\u014d\u0119\u014e\u013f\u010b\u013e\u0149\u0129\u010d\u0144\u014b\u012a\u0147\u012a", (byte) 34, 65);
                  encodedStrings[4] = NameDecoder.unpack("\u0555\u0539\u052b\u0535\u0544\u0533\u0539\u0557\u054a\u0559\u0520\u0526", (byte) 34, 69);
                  encodedStrings[5] = LiteralDecoder.unmask("\u012d\u0106\u0108\u00ff\u012d\u013b\u00f4\u00fd\u011c\u012e\u0134\u0146\u0107\u0147\u0132\u0122\u011e\u013e\u014b\u012f\u0121\u0129\u0116\u0117", (byte) 34, 65);
                  encodedStrings[6] = CodeDecoder.unmask("\u00f9\u0139\u011b\u011e\u00f9\u00ff\u0110\u010f\u0104\u013c\u013c\u010b", (byte) 34, 65);
                  encodedStrings[7] = FieldDecoder.unscramble("\u0483\u0454\u0493\u047f\u048a\u0478\u044c\u0471\u0489\u0492\u048e\u047a\u0478\u045e\u049b\u045a\u0492\u0461\u04a2\u0491\u045f\u0497\u046e\u046f", (byte) 34, 67);
                  encodedStrings[8] = PathDecoder.unwrap("\u044a\u0486\u0489\u0498\u0486\u0464\u0473\u0499\u048f\u045d\u047e\u048c\u0491\u0476\u0472\u0481\u046d\u048e\u0461\u0462\u045a\u0481\u046e\u046f", (byte) 34, 68);
                  encodedStrings[9] = TagDecoder.unmask("\u00fb\u011e\u0130\u00fa\u0116\u0117\u0135\u00fc\u0138\u013d\u0130\u010b", (byte) 34, 65);
                  encodedStrings[10] = LineDecoder.unmask("\u010a\u011e\u0138\u0130\u0133\u012d\u013a\u0115\u00fc\u0111\u013c\u010b", (byte) 34, 65);
                  encodedStrings[11] = CharDecoder.unscramble("\u0467\u047f\u0475\u0497\u0469\u0455\u0491\u0471\u049b\u0478\u0466\u045a\u04a0\u046f\u047e\u048c\u0499\u0494\u049b\u0498\u049d\u04a4\u0460\u046a\u04a3\u04a5\u04ac\u047d\u04a3\u048e\u047b\u0486", (byte) 34, 67);
                  encodedStrings[12] = BlockDecoder.unmask("\u00fb\u0113\u0116\u0128\u00fd\u0109\u00f4\u0137\u00ff\u0101\u013e\u0131\u0132\u0143\u0123\u0126\u0140\u0127\u011c\u013e\u0126\u013f\u0116\u0117", (byte) 34, 65);
                  break;
               case 2:
                  encodedStrings[0] = ChunkDecoder.unshift("\u0134\u010b\u0112\u011c\u011f\u0130\u013a\u0114\u0145\u012d\u0113\u013d\u0128\u0132\u013c\u012b\u0128\u0128\u0145\u012e\u0151\u013f\u0116\u0117", (byte) 34, 66);
                  break;
               case 4:
                  encodedStrings[0] = SegmentDecoder.unscramble("\u0452\u044f\u0493\u048d\u0475\u0485\u0466\u0488\u046f\u046e\u049c\u0497\u0493\u046d\u048e\u045a\u0473\u0472\u0463\u0465\u0484\u0497\u0489\u04ab\u0468\u0465\u046b\u047f\u04ac\u04a3\u0490\u048a", (byte) 34, 67);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable t) {
         // rethrow never returns normally; the throw here only lets the catch block end in a
         // throw, as the language requires.
         throw rethrow(t);
      }
   }

   /**
    * Marks the event so that processMessage cancels it without delivering it, and so that
    * isIgnored returns false for it. It must be called before the MONITOR handler runs for that
    * event, and the mark expires after one minute.
    */
   public static void ignoreEvent(AsyncPlayerChatEvent e) {
      eventCache.put(e, e.hashCode());
   }

   public ChatMessageListener(nChat plugin) {
      this.plugin = plugin;
   }

   /**
    * Runs at the last priority and is skipped for events that are already cancelled. It cancels
    * the event only when processMessage returns true, which happens after this plugin has
    * delivered the message itself or refused it.
    */
   @EventHandler(
      priority = EventPriority.MONITOR,
      ignoreCancelled = true
   )
   public void onChatMonitor(AsyncPlayerChatEvent e) {
      if (this.processMessage(e)) {
         e.setCancelled(cancelEvents != 0);
      }
   }

   // Decrypts and caches an entry of the string table; linked by name from the bootstrap
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      long realKey = key ^ 0x4aL ^ 0xc532f52857f163d1L;
      // Decryption happens once per slot; afterwards the stored string is returned directly.
      if (decodedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{(byte) (15 + 53), (byte) (55 + 14), (byte) (17 + 66), 47, (byte) (19 + 48), (byte) (43 + 23), (byte) (28 + 39), (byte) (16 + 31), (byte) (9 + 71), (byte) (67 + 8), (byte) (59 + 8), (byte) (9 + 74), (byte) (48 + 5), (byte) (30 + 50), (byte) (30 + 67), 100, (byte) (71 + 29), (byte) (54 + 51), (byte) (107 + 3), (byte) (65 + 38)}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (10 + 59), (byte) (65 + 18)}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            // Failure to obtain the cipher or the key factory surfaces as an unchecked
            // RuntimeException.
            throw new RuntimeException(CipherTextSource.unshift("\u00ec\u00f9\u00f8\u00bb\u00fb\u00f7\u00f2\u00fb\u0106\u00f5\u00c2\u00f7\u00fd\u00f7\u010b\u00c7\u0442\u044e\u0463\u0464\u0458\u045d\u0463\u0469\u0449\u0445\u0463\u0460\u045b\u044f\u0447", (byte) 5, 66));
         }

         byte[] keyBytes = new byte[8];
         // Same byte split as in initKeys: byte i of realKey, most significant first.
         keyBytes[0] = (byte) ((int) (realKey >>> 56));

         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) ((int) (realKey << i * 8 >>> 56));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The decoded Base64 bytes are decrypted, and the result is read as UTF-8 text.
         decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
      }

      return decodedStrings[index];
   }

   /**
    * Returns true when onChatMonitor should cancel the event: on most refusals, on an ignoreEvent
    * mark, and after handing the message to the plugin's own delivery. Returns false to leave the
    * event to the server: on a format matching neither template, on a skipCache mark, and when a
    * public PreMessageEvent is cancelled. The checks run in a fixed order, so an empty or overlong
    * message is refused even if onChat marked the event.
    */
   private boolean processMessage(AsyncPlayerChatEvent e) {
      Player player = e.getPlayer();
      // Runs only when the format check is enabled. A format equal to the slot-0 template passes.
      // Otherwise the slot-1 pattern is filled with the player's name and message, and if that
      // still differs, the method returns false without touching the event.
      if (AdventureDetector.formatCheck.isEnabled()) {
         String currentFormat = e.getFormat();
         if (!decryptSite1(defaultFormatIndex, defaultFormatKeyA ^ defaultFormatKeyB).equals(currentFormat)) {
            String pattern = decryptSite2(formatIndex, formatKeyA ^ formatKeyB);
            Object[] args = new Object[formatArgCount];
            args[nameArgIndex] = player.getName();
            args[messageArgIndex] = e.getMessage();
            if (!String.format(pattern, args).equals(currentFormat)) {
               return formatMismatchResult != 0;
            }
         }
      }

      // Chat from players missing from the user cache is cancelled without any reply.
      if (!this.plugin.getUserCache().contains(player.getName())) {
         return notCachedResult != 0;
      } else {
         ChatUser sender = this.plugin.getUserManager().getUser(player);
         String message = e.getMessage();
         if (message.isEmpty()) {
            sender.sendMessage(MessageKey.EMPTY_MESSAGE.format(new Object[emptyArgCount]));
            return emptyMessageResult != 0;
         } else if (message.length() > maxRawLength || TextFormatter.strip(message).length() > maxMessageLength) {
            sender.sendMessage(decryptSite10(overflowIndex, overflowKey));
            sender.sendMessage(decryptSite11(hintIndex, hintKey) + message + decryptSite12(suffixIndexA & suffixIndexB, suffixKey));
            return overflowResult != 0;
         } else if (eventCache.getIfPresent(e) != null) {
            eventCache.invalidate(e);
            return ignoredResult != 0;
         } else if (skipCache.getIfPresent(e) != null) {
            skipCache.invalidate(e);
            return skipResult != 0;
         } else {
            PublicChannel channel = AdventureDetector.getChannel(this.plugin, player);
            if (channel == null) {
               // A null channel from AdventureDetector cancels the chat silently.
               return nullChannelResult != 0;
            } else {
               UserChatState userState = UserChatState.of(sender);
               PlayerReference privateTarget = userState.getSession().getPrivateTarget();
               // A stored private target sends the message privately instead of to a channel.
               if (privateTarget != null) {
                  PrivateChannel channelA = this.plugin.getChannelManager().getPrivateChannel(sender, createChannelFlag != 0);
                  // PreMessageEvent fires before the private-enabled and target checks, so
                  // listeners also see messages that are then refused.
                  PreMessageEvent event = new PreMessageEvent(e, channelA);
                  this.plugin.server().getPluginManager().callEvent(event);
                  if (event.isCancelled()) {
                     return cancelledPrivateResult != 0;
                  } else if (!userState.getSession().isPrivateEnabled()) {
                     sender.sendMessage(MessageKey.PRIVATE_DISABLED.format(new Object[noPermArgCount]));
                     return noPermissionResult != 0;
                  } else {
                     ChatUser targetSender = this.plugin.getUserManager().getUser(privateTarget.getUniqueId());
                     // Messaging oneself clears the stored target, so later chat goes to public
                     // channels again.
                     if (sender == targetSender) {
                        userState.getSession().setPrivateTarget(null);
                        sender.sendMessage(MessageKey.PRIVATE_SELF.format(new Object[usedArgCount]));
                        return offlineResult != 0;
                     } else if (targetSender == null) {
                        userState.getSession().setPrivateTarget(null);
                        Object[] argsx = new Object[targetArgCount];
                        argsx[targetArgIndex] = privateTarget.getName();
                        sender.sendMessage(MessageKey.PLAYER_OFFLINE.format(argsx));
                        return targetMissingResult != 0;
                     } else {
                        PrivateChannel channelB = this.plugin.getChannelManager().getPrivateChannel(targetSender, createChannelFlag2 != 0);
                        // message is reassigned on the public path, so an effectively final copy
                        // is needed for the lambda to capture.
                        String rawMessage = message;
                        Runnable runnable = () -> this.plugin.getMessageService().sendPrivate(channelA, channelB, player, (Player) targetSender.getHandle(), rawMessage);
                        // On an async event the send runs on the current thread. On a sync event
                        // it goes through the task runner with false (privateAsyncFlag 0), whereas
                        // the public path passes true.
                        if (e.isAsynchronous()) {
                           runnable.run();
                        } else {
                           this.plugin.getTaskRunner().run(privateAsyncFlag != 0, runnable);
                        }

                        // The plugin has sent the message itself, so the original event is
                        // cancelled.
                        return finalResult != 0;
                     }
                  }
               } else {
                  // Starts from the session's resolved channel; a prefixed message may replace it
                  // below.
                  PublicChannel processedChannel = userState.getSession().resolveChannel(channel);
                  // For a message with the slot-5 prefix, it splits on the slot-6 separator. Given
                  // at least two parts and a first part longer than the slot-7 string, the first
                  // part minus as many leading characters as the slot-8 string has names a
                  // command. For example, a split into three parts keeps parts 1 and 2, rejoined
                  // with the slot-9 separator, as the new message. If no channel matches the
                  // command, the resolved channel is kept.
                  if (message.startsWith(decryptSite3(prefixIndex, prefixKey))) {
                     String[] split = message.split(decryptSite4(splitIndex, splitKeyA ^ splitKeyB));
                     if (split.length >= minSplitLength && split[commandArgIndex].length() > decryptSite5(trimIndex, trimKeyA ^ trimKeyB).length()) {
                        String prefixCommand = split[channelArgIndex].substring(decryptSite6(prefixLenIndex, prefixLenKey).length());
                        message = String.join(decryptSite7(joinSepIndexA & joinSepIndexB, joinKey), Arrays.copyOfRange(split, copyStartIndex, split.length));
                        processedChannel = (PublicChannel) this.plugin.getChannelManager().getChannelByCommand(decryptSite8(commandIndex, commandKeyA ^ commandKeyB) + prefixCommand).orElse(processedChannel);
                     }
                  }

                  PreMessageEvent event = new PreMessageEvent(e, processedChannel);
                  this.plugin.server().getPluginManager().callEvent(event);
                  // Unlike the private path, a cancelled PreMessageEvent here returns false and
                  // leaves the original event uncancelled.
                  if (event.isCancelled()) {
                     return cancelledPublicResult != 0;
                  } else if (!sender.hasPermission(processedChannel.getPermission() + decryptSite9(permissionSuffixIndex, permissionSuffixKey))) {
                     if (userState.hasChannelDisabled(processedChannel)) {
                        sender.sendMessage(MessageKey.CHANNEL_DISABLED.format(new Object[bypassArgCount]));
                        return blockedResult != 0;
                     }

                     // While ChatCleaner reports the channel as cleaning, players without that
                     // permission cannot post in it.
                     if (ChatCleaner.instance.isCleaning(processedChannel)) {
                        sender.sendMessage(MessageKey.CHANNEL_CLEANING.format(new Object[blockedArgCount]));
                        return mutedResult != 0;
                     }
                  }

                  // Effectively final copies for the lambda; the format is read from the event
                  // when the task runs, not now.
                  PublicChannel targetChannel = processedChannel;
                  String finalMessage = message;
                  Runnable runnablex = () -> this.plugin.getMessageService().sendPublic(targetChannel, player, userState, finalMessage, e.getFormat());
                  if (e.isAsynchronous()) {
                     runnablex.run();
                  } else {
                     // Sync events are handed to the task runner with true (publicAsyncFlag 1).
                     this.plugin.getTaskRunner().run(publicAsyncFlag != 0, runnablex);
                  }

                  // The plugin delivers the message itself, so the original event is cancelled.
                  return finalResult != 0;
               }
            }
         }
      }
   }

   // True while the event has not been registered through ignoreEvent
   public static boolean isIgnored(AsyncPlayerChatEvent e) {
      // Only reads the cache: unlike processMessage, it leaves the mark in eventCache.
      return eventCache.getIfPresent(e) == null ? (skipMask & 1) != 0 : (passMask & 1) != 0;
   }

   /**
    * Throws any Throwable, checked or not, without wrapping, by casting to an inferred type
    * parameter. The declared RuntimeException return type lets callers write throw rethrow(t).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T) t;
   }

   /**
    * Each decryptSiteN links its own call site on first use and keeps it in a fixed CallSiteCache
    * slot. Site 0 uses slot 0, slot 1 holds the bootstrap handle, and sites 1 to 12 use slots 2 to
    * 13. A LinkageError raised during linking is stored as well, so every later call rethrows it
    * instead of retrying.
    */
   private static String decryptSite0(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(0);
      if (linked == null) {
         try {
            // The name argument goes to the bootstrap c, which uses it only in its error message.
            linked = CallSiteCache.keep(0, CallSiteCache.site(getBootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the call's static type to match the site's type String(int, long)
         // exactly; that is why the result is cast to String and the arguments stay int and long.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         // Throwables from the target, including the checked exceptions declared by a, propagate
         // unwrapped.
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Resolves c once and keeps the handle in slot 1. A ReflectiveOperationException is converted
    * by failure into the matching LinkageError and stored like any other link failure.
    */
   private static MethodHandle getBootstrapHandle() {
      CallSiteCache c = CallSiteCache.cells.get(1);
      if (c == null) {
         try {
            c = CallSiteCache.keep(
               1, MethodHandles.lookup().findStatic(ChatMessageListener.class, "c", bootstrapType()), null
            );
         } catch (ReflectiveOperationException error) {
            c = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            c = CallSiteCache.keep(1, null, error);
         }
      }

      return (MethodHandle) c.get();
   }

   /**
    * Must match c's parameters and Object return type exactly, or findStatic fails.
    */
   private static MethodType bootstrapType() {
      Class<?>[] args = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, args);
   }

   /**
    * The type every string site is linked with, matching a's signature String(int, long).
    */
   private static MethodType decryptType() {
      Class<?>[] args = new Class<?>[]{int.class, long.class};
      return MethodType.methodType(String.class, args);
   }

   /**
    * Same pattern as decryptSite0, using slot 2; it yields the default format template that
    * processMessage compares against.
    */
   private static String decryptSite1(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(2, CallSiteCache.site(getBootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(2, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Slot 3; yields the format pattern filled with the player's name and message.
    */
   private static String decryptSite2(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(3, CallSiteCache.site(getBootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(3, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Slot 4; yields the prefix that marks a channel-command message.
    */
   private static String decryptSite3(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(4, CallSiteCache.site(getBootstrapHandle(), MethodHandles.lookup(), "\u3e8f", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(4, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Slot 5; yields the separator the prefixed message is split on.
    */
   private static String decryptSite4(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(5, CallSiteCache.site(getBootstrapHandle(), MethodHandles.lookup(), "\u3e92", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(5, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Slot 6; only the length of its string is used, as the minimum length of the first part.
    */
   private static String decryptSite5(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(6, CallSiteCache.site(getBootstrapHandle(), MethodHandles.lookup(), "\u3e95", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(6, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Slot 7; the length of its string is how many leading characters are cut from the first part.
    */
   private static String decryptSite6(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(7, CallSiteCache.site(getBootstrapHandle(), MethodHandles.lookup(), "\u3e98", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(7, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Slot 8; yields the separator used to rejoin the remaining parts.
    */
   private static String decryptSite7(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(8, CallSiteCache.site(getBootstrapHandle(), MethodHandles.lookup(), "\u3e9b", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(8, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Slot 9; its string is prepended to the command part before the channel lookup.
    */
   private static String decryptSite8(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(9, CallSiteCache.site(getBootstrapHandle(), MethodHandles.lookup(), "\u3e9e", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(9, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Slot 10; yields the suffix added to a channel's permission for the bypass check.
    */
   private static String decryptSite9(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(10, CallSiteCache.site(getBootstrapHandle(), MethodHandles.lookup(), "\u3ea1", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(10, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Slot 11; yields the first notice sent for an overlong message.
    */
   private static String decryptSite10(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(11, CallSiteCache.site(getBootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(11, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Slot 12; yields the text placed before the echoed overlong message.
    */
   private static String decryptSite11(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(12);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(12, CallSiteCache.site(getBootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(12, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Slot 13; yields the text placed after the echoed overlong message.
    */
   private static String decryptSite12(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(13);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(13, CallSiteCache.site(getBootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(13, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * A write-once cell per link slot, holding either a linked value or the LinkageError that
    * linking raised.
    */
   private static final class CallSiteCache {

      /**
       * 14 slots: 13 string sites plus the bootstrap handle in slot 1.
       */
      static final AtomicReferenceArray<ChatMessageListener.CallSiteCache> cells = new AtomicReferenceArray<>(14);
      final Object value;
      final LinkageError error;

      CallSiteCache(Object v, LinkageError e) {
         this.value = v;
         this.error = e;
      }

      static ChatMessageListener.CallSiteCache keep(int idx, Object v, LinkageError e) {
         // compareAndSet installs the cell only if the slot is still empty. When threads race, the
         // first result wins, and every caller gets the stored cell back, not necessarily its own.
         cells.compareAndSet(idx, null, new ChatMessageListener.CallSiteCache(v, e));
         return cells.get(idx);
      }

      /**
       * Rethrows a stored linking error on every call.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * args is (lookup, name, type). The result must be a CallSite whose target type equals
       * args[2], or the call fails. Errors pass through unchanged; any other Throwable is wrapped
       * in BootstrapMethodError.
       */
      static Object site(MethodHandle boot, Object... args) {
         try {
            Object cs = boot.invokeWithArguments(args);
            if (!(cs instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite) cs).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return cs;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a bootstrap with at least two parameters and a Lookup first, calls it, and passes
       * the result through an identity handle of type args[2], which casts it to that class.
       */
      static Object constant(MethodHandle boot, Object... args) {
         try {
            if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class<?>) args[2]).invoke(boot.invokeWithArguments(args));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Returns a LinkageError cause as it is; otherwise it maps the exception's type to the
       * matching error, and later checks overwrite earlier ones. The new error's cause is the
       * original cause when there is one, else the exception itself.
       */
      static LinkageError failure(ReflectiveOperationException e) {
         if (e.getCause() instanceof LinkageError) {
            return (LinkageError) e.getCause();
         } else {
            LinkageError err = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
               err = new IllegalAccessError(e.getMessage());
            }

            if (e instanceof NoSuchMethodException) {
               err = new NoSuchMethodError(e.getMessage());
            }

            if (e instanceof NoSuchFieldException) {
               err = new NoSuchFieldError(e.getMessage());
            }

            err.initCause(e.getCause() == null ? e : e.getCause());
            return err;
         }
      }

      /**
       * The same unchecked rethrow as the outer class's rethrow, used to pass failures from linked
       * sites up without wrapping.
       */
      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
         throw (T) t;
      }
   }
}
