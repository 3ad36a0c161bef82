/*
 * Decides whether one player may privately message another and, when allowed, delivers the
 * message; the user-facing strings and timer labels come from an encrypted table at run time.
 * canMessage runs a fixed chain of checks and tells the sender why a refusal happened: metadata
 * bypass, permission and visibility, disabled messages, ignore list, login state, then cost and
 * per-channel charge limits. onPrivateMessage sets the recipients, runs the plugin listener and
 * the plugin manager event inside named timer sections, then sends sender, target and spy output.
 * Each decodeCallN lazily links a MutableCallSite through the bootstrap c and keeps it in its own
 * Linkage cell, and a decrypts one encodedStrings entry once and caches it in decodedStrings. The
 * static initializer must finish first, because it sizes both tables and fills encodedStrings
 * through initStrings.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.util.MessagePiece;
import com.prisarel.chat.channel.PrivateChannel;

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
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

public class PrivateMessageHandler2 {

   private static int notLoggedInResult;
   private static int timerName2Index;
   /**
    * Length of the recipients array built in onPrivateMessage. Integer.reverse moves bit 30 of
    * 1073741824 to bit 1, giving 2: one slot for the sender and one for the target.
    */
   private static int recipientCount = Integer.reverse(1073741824);
   private static long targetPermissionMask;
   private static int timerName3Index;
   /**
    * Sender's slot in the recipients array; reversing 0 gives 0.
    */
   private static int senderSlot = Integer.reverse(0);
   private static int disabledResult;
   private static int timerName1Index;
   private static int allowedFlag;
   private static int ignoredArgCount;
   private static int metadataResult;
   private static int metadataIndex;
   /**
    * Base64 ciphertexts, one per string index. initStrings fills them and a reads them, decrypting
    * entry i the first time it is asked for.
    */
   private static String[] encodedStrings;
   private static long timerName3Key;
   private static int ignoredArgIndex;
   private static long metadataKey;
   private static int disabledArgIndex;
   private static long timerName5Key;
   private static int senderPermissionIndex;
   /**
    * Set inside initStrings and XORed there with a fixed constant to form the key that initStrings
    * gives its cipher.
    */
   private static long keySeed;
   /**
    * Plaintext cache parallel to encodedStrings. A null slot means that index has not been
    * decrypted yet; a fills it on first request and returns it from then on.
    */
   private static String[] decodedStrings;
   /**
    * Owning plugin. It provides the player listener, the scheduler, the ChatUser lookup by player
    * object and the message manager used by both entry points.
    */
   private final nChat pluginz;
   private static int encodedStringCount;
   private static long timerName1Key;
   private static int senderComponentsFlag;
   private static int disabledArgCount;
   /**
    * Target output is built only when the recipient set has more than this many members; the
    * static initializer gives it the value 1.
    */
   private static int recipientThreshold;
   private static int timerName0Index;
   private static int delayPrefixIndex;
   private static int unavailableArgCount;
   private static int timerName4Index;
   /**
    * Volume passed to playSound for the private-message sound; the pitch is fixed at 1.0 at the
    * call.
    */
   private static float mentionVolume;
   private static int notLoggedInArgCount;
   private static int decodedStringCount;
   private static int unavailableArgIndex;
   private static long targetPermissionKey;
   private static int ignoredResult;
   private static int deniedFlag;
   private static long timerName2Key;
   private static int timerName5Mask;
   private static int notLoggedInArgIndex;
   private static long timerName0Key;
   private static long timerName3Mask;
   private static int timerName5Index;
   private static int unavailableResult;
   private static int targetPermissionIndex;
   private static long timerName2Mask;
   /**
    * Int shift distances are taken modulo 32, so 1 >>> 128 and 1 << -128 both shift by 0. The OR
    * of 1 and 1 gives slot 1, next to the sender at slot 0.
    */
   private static int targetSlot = 1 >>> 128 | 1 << ~128 + 1;
   private static long senderPermissionKey;
   private static long delayPrefixKey;
   private static long timerName4Key;
   private static int targetComponentsFlag;
   private static long delayPrefixMask;
   private static long timerName1Mask;

   static {
      // Each index field here is computed with shift distances modulo 32 and overflowed bits
      // dropped. The results are timer labels 0 to 5, metadata 6, target permission 7, sender
      // permission 8 and delay prefix 9, matching the ten table slots sized below. For
      // timerName2Index, 196 mod 32 is 4, so 32 >>> 4 is 2; -196 mod 32 is 28, and 32 << 28
      // overflows to 0, leaving 2.
      timerName0Index = 0 >>> 33 | 0 << ~33 + 1;
      timerName0Key = Long.reverse(-6209859234649699339L);
      timerName1Index = Integer.reverse(Integer.MIN_VALUE);
      timerName1Key = Long.reverse(4022319118736067573L);
      // Some entries keep their key as a key and mask pair. Callers XOR the two before calling, so
      // a receives key ^ mask.
      timerName1Mask = Long.reverse(-7061644215716937728L);
      timerName2Index = 32 >>> 196 | 32 << -196;
      timerName2Key = Long.reverse(4022319118736067573L);
      timerName2Mask = Long.reverse(-7061644215716937728L);
      // Integer.MIN_VALUE >>> 31 is 1 and Integer.MIN_VALUE << 1 overflows to 0.
      // recipientThreshold is therefore 1, and target output needs at least two recipients.
      recipientThreshold = Integer.MIN_VALUE >>> 191 | Integer.MIN_VALUE << ~191 + 1;
      timerName3Index = Integer.reverse(-1073741824);
      timerName3Key = Long.reverse(4022319118736067573L);
      timerName3Mask = Long.reverse(-7061644215716937728L);
      timerName4Index = 131072 >>> 47 | 131072 << -47;
      timerName4Key = Long.reverse(-6209859234649699339L);
      timerName5Index = 640 >>> 103 | 640 << ~103 + 1;
      // Rotating -1 by any amount still gives all ones, and & ~0 keeps it. This mask leaves
      // timerName5Index at 5, since 640 >>> 7 is 5 and 640 << 25 overflows to 0.
      timerName5Mask = (-1 >>> 4 | -1 << ~4 + 1) & ~0;
      timerName5Key = Long.reverse(-6209859234649699339L);
      metadataIndex = Integer.reverse(1610612736);
      metadataKey = Long.reverse(-6209859234649699339L);
      // Reversing Integer.MIN_VALUE moves bit 31 to bit 0. metadataResult is 1, so the metadata
      // branch of canMessage returns true.
      metadataResult = Integer.reverse(Integer.MIN_VALUE);
      targetPermissionIndex = 28 >>> 66 | 28 << -66;
      targetPermissionKey = Long.reverse(4022319118736067573L);
      targetPermissionMask = Long.reverse(-7061644215716937728L);
      senderPermissionIndex = 32 >>> 2 | 32 << ~2 + 1;
      senderPermissionKey = Long.reverse(-6209859234649699339L);
      // Each refusal message takes one argument at index 0: reversing Integer.MIN_VALUE gives an
      // argument count of 1, and the index fields evaluate to 0.
      unavailableArgCount = Integer.reverse(Integer.MIN_VALUE);
      unavailableArgIndex = (0 >>> 56 | 0 << ~56 + 1) & ~0;
      // These result fields are 0, so each refusal branch of canMessage returns false.
      unavailableResult = Integer.reverse(0);
      disabledArgCount = Integer.reverse(Integer.MIN_VALUE);
      disabledArgIndex = Integer.reverse(0);
      disabledResult = Integer.reverse(0);
      ignoredArgCount = Integer.reverse(Integer.MIN_VALUE);
      ignoredArgIndex = Integer.reverse(0);
      ignoredResult = Integer.reverse(0);
      // 201 mod 32 is 9, so 512 >>> 9 is 1, while 512 << 23 overflows to 0. The not-logged-in
      // message therefore also gets a one-element argument array.
      notLoggedInArgCount = (512 >>> 201 | 512 << -201) & ~0;
      notLoggedInArgIndex = (0 >>> 109 | 0 << -109) & ~0;
      notLoggedInResult = Integer.reverse(0);
      delayPrefixIndex = 2304 >>> 168 | 2304 << -168;
      delayPrefixKey = Long.reverse(4022319118736067573L);
      delayPrefixMask = Long.reverse(-7061644215716937728L);
      // 268435456 is 2 to the 28th. Shifting right by 252 mod 32 = 28 gives 1, and shifting left
      // by 4 overflows, so allowedFlag & 1 is 1. deniedFlag below is 0, so the last check in
      // canMessage returns true on success and false otherwise.
      allowedFlag = 268435456 >>> 252 | 268435456 << -252;
      deniedFlag = 0 >>> 180 | 0 << ~180 + 1;
      // Both component flags are 0, so sendComponents receives false for the sender and for the
      // target.
      senderComponentsFlag = Integer.reverse(0);
      targetComponentsFlag = (0 >>> 51 | 0 << ~51 + 1) & ~0;
      mentionVolume = Float.intBitsToFloat(96468993 >>> 98 | 96468993 << ~98 + 1);
      // 1342177280 has bits 30 and 28 set; reversed they become bits 1 and 3. Both tables
      // therefore hold 10 entries, indices 0 to 9.
      decodedStringCount = Integer.reverse(1342177280);
      encodedStringCount = Integer.reverse(1342177280);
      decodedStrings = new String[decodedStringCount];
      encodedStrings = new String[encodedStringCount];
      // Must run after both arrays exist, because it stores into encodedStrings. A failure here
      // propagates out of class initialization.
      initStrings();
   }

   // Fills the encoded string table; only the first pass runs.
   private static void initStrings() {
      try {
         keySeed = -5777729478266172436L;
         // The cipher key is keySeed XOR a fixed constant, the same constant that a mixes into its
         // own key.
         long key = keySeed ^ 0x32988c2966bfd1deL;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (66 + 2), (byte) (54 + 15),
               (byte) (72 + 11), (byte) (24 + 23), 67, (byte) (7 + 59), (byte) (58 + 9), (byte) (14 + 33), 80,
               (byte) (66 + 9), (byte) (59 + 8), (byte) (20 + 63), (byte) (32 + 21), (byte) (78 + 2),
               (byte) (51 + 46), (byte) (46 + 54), (byte) (49 + 51), (byte) (3 + 102), (byte) (101 + 9),
               (byte) (67 + 36)}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (25 + 43), 69, 83},
               StandardCharsets.UTF_8));
         // Splits the long big-endian into the eight bytes DESKeySpec reads. Byte 0 is the top
         // byte, and byte i is the key shifted left by 8i and then right by 56, so
         // 0x0102030405060708 yields 01, 02, up to 08.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(key >>> 56);

         for(int i = 1; i < 8; i++) {
            keyBytes[i] = (byte)(key << i * 8 >>> 56);
         }

         // Mode 2 is Cipher.DECRYPT_MODE, used with an eight-byte IV.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int passes = 1;

         for(int pass = 0; pass < passes; pass++) {
            switch(pass) {
               // Case 0 fills slots 0 to 9, each through its own helper call taking a string, a
               // byte and a small number. Method a later treats each result as Base64 ciphertext.
               case 0:
                  encodedStrings[0] = TextDecoderHelper6.unmask("\u043a\u0417\u0438\u041b\u043c\u0417\u0446\u0437\u0420\u0412\u041a\u042b\u041b\u0421\u0416\u042c\u0448\u0445\u044b\u040f\u042f\u0453\u041a\u041b",
                        (byte) 6, 67);
                  encodedStrings[1] = CharDecoder.decode("\u00e0\u00fe\u00f2\u00e5\u00fe\u010a\u0106\u010a\u00c3\u00c9\u010d\u0109\u00e0\u0102\u010f\u010d\u00f1\u00fe\u0117\u010d\u00d3\u0107\u00de\u00df",
                        (byte) 6, 66);
                  encodedStrings[2] = ByteStringCodecSix.unscramble("\u00f0\u00f2\u00d7\u0105\u00c8\u00c6\u00e9\u0108\u0103\u00e1\u010c\u00dd\u00dc\u0110\u00fa\u010c\u010a\u00e8\u00f3\u0109\u00f5\u0117\u00de\u00df",
                        (byte) 6, 65);
                  encodedStrings[3] = EntryDecoder.reveal("\u043b\u0400\u040a\u040c\u0434\u0416\u0424\u043f\u0425\u0413\u0449\u0449\u0437\u0422\u0426\u0419\u0440\u042e\u0420\u0423\u041c\u0443\u041a\u041b",
                        (byte) 6, 68);
                  encodedStrings[4] = TokenDecoder.restore("\u053b\u0514\u0537\u051c\u04f5\u053f\u0529\u053b\u050e\u052d\u0515\u050a",
                        (byte) 6, 69);
                  encodedStrings[5] = MaskDecoder.unpack("\u0506\u0533\u0533\u051e\u0531\u053f\u04fd\u052e\u053a\u0522\u0537\u051b\u04f9\u0524\u0508\u0501\u04fd\u053c\u050b\u0517\u054d\u0528\u0515\u0516",
                        (byte) 6, 70);
                  encodedStrings[6] = ShiftDecoder.reveal("\u040f\u0413\u0436\u0421\u0420\u041a\u03fe\u0406\u0425\u043f\u0440\u040f",
                        (byte) 6, 68);
                  encodedStrings[7] = MaskDecoder.restore("\u04fa\u04f7\u0526\u052a\u0508\u051b\u0512\u050b\u053e\u04fd\u0535\u0525\u0505\u0512\u053f\u053c\u0503\u0509\u0519\u0505\u054a\u0521\u0529\u051a\u0513\u0546\u0534\u0524\u050f\u0521\u0546\u0549",
                        (byte) 6, 69);
                  encodedStrings[8] = GlyphDecoder.decode("\u00c3\u00c0\u00ef\u00f3\u00d1\u00e4\u00db\u00d4\u0107\u00c6\u00fe\u00ee\u00ce\u00db\u0108\u0105\u00cc\u00d2\u00e2\u00ce\u0113\u00ea\u00f2\u00e3\u00dc\u010f\u00fd\u00ed\u00d8\u00ea\u010f\u0112",
                        (byte) 6, 66);
                  encodedStrings[9] = SymbolDecoder.unmask("\u0418\u0421\u0430\u0418\u03fc\u0430\u042f\u041d\u0415\u0418\u041a\u0420\u0419\u042a\u0447\u040d\u0409\u044a\u040a\u0411\u0448\u0455\u0434\u0454\u0421\u0452\u042b\u040d\u0452\u045d\u041b\u0454",
                        (byte) 6, 67);
                  break;
               case 1:
                  encodedStrings[0] = LetterDecoder.unmask("\u043a\u0417\u0438\u041b\u043c\u0417\u0446\u0437\u0420\u0412\u041a\u041d\u0447\u0409\u043b\u0450\u0431\u0442\u041f\u0443\u042e\u042d\u041a\u041b",
                        (byte) 6, 67);
                  encodedStrings[1] = WordDecoder.reveal("\u041c\u043a\u042e\u0421\u043a\u0446\u0442\u0446\u03ff\u0405\u044b\u0415\u0447\u0426\u0442\u0441\u0402\u0432\u0410\u0434\u0453\u0410\u042a\u0447\u0456\u0447\u0419\u044e\u0444\u0415\u042d\u045f",
                        (byte) 6, 68);
                  encodedStrings[2] = CharDecoder.unpack("\u0527\u0529\u050e\u053c\u04ff\u04fd\u0520\u053f\u053a\u0518\u0545\u0520\u0535\u04ff\u0511\u0517\u0521\u0516\u054d\u053d\u053f\u053e\u0515\u0516",
                        (byte) 6, 70);
                  encodedStrings[3] = PhraseDecoder.unpack("\u0536\u04fb\u0505\u0507\u052f\u0511\u051f\u053a\u0520\u050e\u0545\u0540\u0507\u0515\u0538\u0503\u0529\u04fe\u0539\u050e\u0519\u053e\u0515\u0516",
                        (byte) 6, 70);
                  encodedStrings[4] = ShiftDecoder.reveal("\u042f\u0442\u03ff\u0413\u041e\u043f\u0438\u0445\u0414\u041e\u0438\u0449\u043c\u0439\u040e\u0444\u0425\u0445\u0449\u0454\u0442\u0443\u041a\u041b",
                        (byte) 6, 68);
                  encodedStrings[5] = CodeDecoder.decode("\u00cf\u00fc\u00fc\u00e7\u00fa\u0108\u00c6\u00f7\u0103\u00eb\u0101\u010a\u00fa\u00e6\u00fb\u0107\u00d3\u00f3\u0106\u00d1\u0111\u00e1\u00de\u00df",
                        (byte) 6, 66);
                  encodedStrings[6] = SequenceDecoder.reveal("\u0417\u041d\u03f9\u0420\u043c\u0422\u03fc\u0405\u0405\u0404\u0448\u040f",
                        (byte) 6, 68);
                  encodedStrings[7] = TableDecoder.decode("\u00c3\u00c0\u00ef\u00f3\u00d1\u00e4\u00db\u00d4\u0107\u00c6\u00fe\u00ee\u00ce\u00db\u0108\u0105\u00cc\u00d2\u00e2\u00ce\u0113\u00e6\u00f1\u00ee\u00d7\u0113\u00f0\u010e\u0121\u00d3\u00fc\u0102",
                        (byte) 6, 66);
                  encodedStrings[8] = SlotDecoder.unmask("\u03ff\u03fc\u042b\u042f\u040d\u0420\u0417\u0410\u0443\u0402\u043a\u042a\u040a\u0417\u0444\u0441\u0408\u040e\u041e\u040a\u044f\u0425\u042d\u042d\u0454\u0447\u0450\u0437\u0426\u0419\u0416\u0439",
                        (byte) 6, 67);
                  encodedStrings[9] = ChunkDecoder.restore("\u0513\u051c\u052b\u0513\u04f7\u052b\u052a\u0518\u0510\u0513\u0515\u051b\u0514\u0525\u0542\u0508\u0504\u0545\u0505\u050c\u0543\u054e\u0522\u051d\u0554\u054b\u0510\u0549\u050d\u0543\u0558\u052f\u0551\u055b\u0516\u054b\u0548\u053b\u0539\u052c\u055f\u0530\u0531\u052a",
                        (byte) 6, 69);
                  break;
               case 2:
                  encodedStrings[0] = SlotDecoder.decode("\u00de\u0102\u00f6\u00d2\u00c1\u00c1\u0103\u00fd\u0107\u0104\u0104\u00d3",
                        (byte) 6, 66);
                  break;
               case 4:
                  encodedStrings[0] = LetterDecoder.reveal("\u03fe\u042d\u041c\u0418\u0412\u043b\u043f\u0417\u043d\u03fb\u042b\u0405\u0407\u044e\u0427\u044d\u0445\u0409\u0426\u0431\u0445\u0443\u041a\u041b",
                        (byte) 6, 68);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable thrown) {
         // rethrow passes on any failure, checked ones included, without wrapping it in a new
         // exception here.
         throw rethrow(thrown);
      }
   }

   // Bootstrap that links the string call sites to a(int, long).
   private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         // Finds a static method of this class by a one-letter name and a descriptor string, then
         // adapts it with asType to the caller's requested type. Because of that adaptation,
         // Linkage.site finds the MutableCallSite target's type equal to the type it asked for.
         return new MutableCallSite(lookup.findStatic(PrivateMessageHandler2.class,
               new String(new byte[]{97}, StandardCharsets.UTF_8),
               MethodType.fromMethodDescriptorString(StringDecoderB.unpack("\u052c\u054e\u0550\u0530\u0554\u0573\u056b\u0581\u056d\u053c\u057a\u0570\u057e\u0578\u0541\u0566\u0588\u0587\u057f\u0585\u057f\u0554",
               (byte) 72, 70), PrivateMessageHandler2.class.getClassLoader()))
               .asType(type));
      } catch (Exception e) {
         // A lookup or adaptation failure becomes a RuntimeException whose message carries the
         // requested name and type. The name is used nowhere else, so call sites that share a name
         // still get independent targets.
         throw new RuntimeException(StringDecoder12Helper6.restore("\u0567\u0574\u0573\u0536\u0576\u0572\u056d\u0576\u0581\u0570\u053d\u0572\u0578\u0572\u0586\u0542\u08cf\u08a8\u08d1\u08de\u08c1\u08ca\u08d9\u08c3\u08e5\u08d5\u08e2\u08de\u08e2\u08b4\u055c",
               (byte) 72, 69) + name + StringDecoder12Helper6.restore("\u053e", (byte) 72, 69)
               + type.toString(), e);
      }
   }

   /**
    * Keeps only the plugin reference per instance; every other field is static and shared.
    */
   public PrivateMessageHandler2(nChat pluginz) {
      this.pluginz = pluginz;
   }

   /**
    * Does no permission or ignore checks of its own; those are in canMessage.
    */
   public void onPrivateMessage(final PrivateMessageEvent event, SectionTimer timer) {
      PrivateChannel senderChannel = event.getSenderChannel();
      PrivateChannel targetChannel = event.getTargetChannel();
      final Player sender = event.getSender();
      final Player target = event.getTarget();
      // Starts the recipient set as exactly the sender and the target, slots 0 and 1 of a
      // two-element array. The set is in place before the listener and the event run, and both see
      // it.
      Player[] recipients = new Player[recipientCount];
      recipients[senderSlot] = sender;
      recipients[targetSlot] = target;
      event.setRecipients(SetView.of(recipients));
      // Each timer.create call wraps one stage under a label decrypted from table indices 0 to 5.
      // The plugin's own listener handles the event first and the plugin manager dispatches it
      // second, so other handlers see what the listener changed.
      timer.create(decodeCall0(timerName0Index, timerName0Key), () -> {
         this.pluginz.getPlayerListener().onPrivateMessage(event);
      });
      timer.create(decodeCall1(timerName1Index, timerName1Key ^ timerName1Mask), () -> {
         ((BukkitChatBootstrap)this.pluginz).getScheduler().getPluginManager().callEvent(event);
      });
      // A cancellation set by either stage stops all delivery, spy output included.
      if(!event.isCancelled()) {
         // Sender components are always built. If the recipient set has shrunk to one member or
         // none, targetComponents stays null and the target receives nothing.
         Object[] senderComponents = timer.create(decodeCall2(timerName2Index, timerName2Key ^ timerName2Mask), () -> {
            return MessageTag.toNativeComponents(event.getPieces(PrivateMessageEvent.Type.SENDER));
         });
         Object[] targetComponents = event.getRecipients().size() > recipientThreshold?timer.create(decodeCall3(timerName3Index, timerName3Key ^ timerName3Mask), () -> {
            return MessageTag.toNativeComponents(event.getPieces(PrivateMessageEvent.Type.TARGET));
         }):null;
         // Delivery stage: the sender receives their copy and their reply target becomes the
         // target, taken from the user returned by the lookup and passed through requireInstance.
         timer.create(decodeCall4(timerName4Index, timerName4Key), () -> {
            VersionSupport.sendComponents(sender, senderComponents, senderComponentsFlag != 0);
            MoneyCharge.requireInstance(this.pluginz.getEventBus().getPlayerByObject(sender)).getSettings()
                  .setLastPrivateChatter(new PlayerIdentity(target.getUniqueId(), target.getName()));
            // Only when target components exist does the target get the message and have its reply
            // target set to the sender. The sound plays only if the target's session allows
            // mentions from this sender on targetChannel and SoundHelper.PRIVATE_MESSAGE holds a
            // value.
            if(targetComponents != null) {
               MoneyCharge targetSession = MoneyCharge.requireInstance(this.pluginz.getEventBus().getPlayerByObject(target));
               targetSession.getSettings().setLastPrivateChatter(new PlayerIdentity(sender.getUniqueId(), sender.getName()));
               VersionSupport.sendComponents(target, targetComponents, targetComponentsFlag != 0);
               if(targetSession.isMentionable(sender.getUniqueId(), targetChannel)) {
                  SoundHelper.PRIVATE_MESSAGE.ifPresent((sound) -> {
                     target.playSound(target.getLocation(), sound, mentionVolume, 1.0F);
                  });
               }
            }

         });
         // The spy stage runs only when the spy format is non-empty. The same pieces go to
         // ChatNotifier for sending and for logging against the sender's channel.
         timer.create(decodeCall5(timerName5Index & timerName5Mask, timerName5Key), () -> {
            if(!event.getSpyFormat().isEmpty()) {
               MessagePiece[] pieces = event.getPieces(PrivateMessageEvent.Type.SPY).toMessagePiece();
               ChatNotifier.sendPrivateMessage(this.pluginz, this.pluginz.getEventBus().getPlayerByObject(sender), this.pluginz.getEventBus().getPlayerByObject(target), senderChannel, pieces);
               ChatNotifier.logPrivateMessage(senderChannel, pieces);
            }

         });
      }
   }

   // Looked up by name from the bootstrap; decrypts and caches one string table entry.
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // Mixes the caller's key with two fixed constants. Callers that keep a key and mask pair
      // have already XORed them before calling.
      long derivedKey = key ^ 0x79L ^ 0x32988c2966bfd1deL;
      // Decrypts a slot only while it is still null. Later calls with the same index return the
      // cached plaintext and ignore the key argument.
      if(decodedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{(byte) (35 + 33), (byte) (4 + 65), (byte) (31 + 52),
                  (byte) (31 + 16), (byte) (46 + 21), (byte) (9 + 57), (byte) (46 + 21), (byte) (40 + 7),
                  (byte) (3 + 77), (byte) (3 + 72), (byte) (17 + 50), (byte) (75 + 8), 53, (byte) (12 + 68),
                  (byte) (38 + 59), (byte) (16 + 84), 100, (byte) (13 + 92), (byte) (14 + 96), (byte) (80 + 23)},
                  StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (20 + 49), 83},
                  StandardCharsets.UTF_8));
         } catch (Exception e) {
            // Failure to obtain the cipher or the key factory becomes a RuntimeException with a
            // fixed message.
            throw new RuntimeException(ByteStringCodecSix.unpack("\u056b\u0578\u0577\u053a\u057a\u0576\u0571\u057a\u0585\u0574\u0541\u0576\u057c\u0576\u058a\u0546\u08d3\u08ac\u08d5\u08e2\u08c5\u08ce\u08dd\u08c7\u08e9\u08d9\u08e6\u08e2\u08e6\u08b8",
                  (byte) 76, 70));
         }

         // Same big-endian split of the long into eight key bytes as in initStrings.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(derivedKey >>> 56);

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)(derivedKey << i * 8 >>> 56);
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The entry is Base64-decoded, decrypted and read as UTF-8. A wrong key or a damaged
         // entry throws BadPaddingException or a related checked exception, which leaves through
         // the call site unchanged.
         decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
      }

      return decodedStrings[index];
   }

   /**
    * Checks run in a fixed order, and the first failing one decides both the answer and the
    * message the sender sees. Only the first three refusals also clear the sender's reply target
    * when it points at this target.
    */
   public boolean canMessage(PrivateChannel channel, Player sender, Player target) {
      // A sender carrying the metadata key held in entry 6 skips every other check and gets true,
      // because metadataResult is 1.
      if(sender.hasMetadata(decodeCall6(metadataIndex, metadataKey))) {
         return metadataResult != 0;
      }
      ChatUser senderPlayer = this.pluginz.getEventBus().getPlayerByObject(sender);
      ChatUser targetPlayer = this.pluginz.getEventBus().getPlayerByObject(target);
      MoneyCharge senderSession = MoneyCharge.requireInstance(senderPlayer);
      MoneyCharge targetSession = MoneyCharge.requireInstance(targetPlayer);
      // Applies when the target holds the permission in entry 7 and the sender lacks the one in
      // entry 8. Disabled messages and a target hidden from the sender then both produce the
      // unavailable message. Example: the target has the permission, the sender does not, and
      // sender.canSee(target) is false, so this returns false even though the target's messages
      // are enabled.
      if(target.hasPermission(decodeCall7(targetPermissionIndex, targetPermissionKey ^ targetPermissionMask)) && !sender.hasPermission(decodeCall8(senderPermissionIndex, senderPermissionKey))
            && (!targetSession.getSettings().isPrivateMessagesEnabled() || !sender.canSee(target))) {
         Messages message = Messages.TARGET_UNAVAILABLE;
         Object[] args = new Object[unavailableArgCount];
         args[unavailableArgIndex] = target.getName();
         sender.sendMessage(message.format(args));
         this.clearReplyTarget(senderSession, target.getUniqueId());
         return unavailableResult != 0;
      }
      // Outside the permission pairing above, disabled messages are reported with their own
      // message.
      if(!targetSession.getSettings().isPrivateMessagesEnabled()) {
         Messages message = Messages.TARGET_MESSAGES_DISABLED;
         Object[] args = new Object[disabledArgCount];
         args[disabledArgIndex] = target.getName();
         sender.sendMessage(message.format(args));
         this.clearReplyTarget(senderSession, target.getUniqueId());
         return disabledResult != 0;
      }
      // A null ignore map counts as ignoring nobody; the map is looked up by the sender's UUID.
      Map ignoredPlayers = targetSession.getSettings().getIgnoredPlayers();
      if(ignoredPlayers != null && ignoredPlayers.containsKey(sender.getUniqueId())) {
         Messages message = Messages.TARGET_IGNORING;
         Object[] args = new Object[ignoredArgCount];
         args[ignoredArgIndex] = target.getName();
         sender.sendMessage(message.format(args));
         this.clearReplyTarget(senderSession, target.getUniqueId());
         return ignoredResult != 0;
      }
      // The login check is skipped when no checker is configured. A refusal here leaves the
      // sender's reply target in place.
      LoginStatusChecker loginStatusChecker = this.pluginz.getMessageManager().getLoginStatusChecker();
      if(loginStatusChecker != null && !loginStatusChecker.isNameAuthenticated(target.getName())) {
         Messages message = Messages.TARGET_NOT_LOGGED_IN;
         Object[] args = new Object[notLoggedInArgCount];
         args[notLoggedInArgIndex] = target.getName();
         sender.sendMessage(message.format(args));
         return notLoggedInResult != 0;
      }
      // The cost limit is checked first, and because of && the charge limit is checked only if it
      // passes. The charge key is entry 9 followed by the channel name, so the limit is tracked
      // per channel. With allowedFlag 1 and deniedFlag 0, the result is simply whether both limits
      // pass.
      return ChatNotifier.checkCostLimit(sender, this.pluginz.getMessageManager().getUpdateTask(), channel.getPermission(), channel.getMinBalance(), channel.getMessageCost())
            && ChatNotifier.checkChargeLimit(sender, senderSession, decodeCall9(delayPrefixIndex, delayPrefixKey ^ delayPrefixMask) + channel.getName(), channel.getPermission(), channel.getDelayMessage())?(allowedFlag & 1) != 0:(deniedFlag & 1) != 0;
   }

   private void clearReplyTarget(MoneyCharge senderSession, UUID target) {
      // Clears only when the reply target is this player. A null last-chatter id or a different
      // player leaves it untouched, since UUID.equals(null) is false.
      if(target.equals(senderSession.getSettings().getLastPrivateChatterId())) {
         senderSession.getSettings().setLastPrivateChatter((PlayerIdentity)null);
      }

   }

   /**
    * Throws the given Throwable as if unchecked by casting it to an inferred type parameter. The
    * RuntimeException return type only lets callers write throw rethrow(x); nothing is ever
    * returned.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Links cell 0 on first use, then invokes the stored call site as (int, long) returning String,
    * the shape decoderType describes. invokeExact requires the cast and argument types to match
    * that shape exactly.
    */
   private static String decodeCall0(int index, long key) {
      Linkage linked = Linkage.cells.get(0);
      if(linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decoderType()), null);
         } catch (LinkageError error) {
            // A LinkageError is stored in the cell. Every later call rethrows that same error
            // through Linkage.get instead of linking again.
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         // Reads the call site target on every call. Any exception from the target, checked cipher
         // exceptions included, is rethrown unchanged by Linkage.pass.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Caches a handle to the bootstrap c in cell 1, shared by every decodeCall method.
    * Linkage.failure turns a reflective failure into the matching LinkageError, which is then
    * stored like any other linkage error.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if(linked == null) {
         try {
            linked = Linkage.keep(1,
                  MethodHandles.lookup().findStatic(PrivateMessageHandler2.class, "c", bootstrapType()),
                  null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle)linked.get();
   }

   /**
    * Signature of c, (Lookup, String, MethodType) returning Object, which findStatic needs to
    * resolve it.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Signature (int, long) returning String that every call site must have; Linkage.site rejects a
    * site whose target type differs.
    */
   private static MethodType decoderType() {
      Class<?>[] parameters = new Class<?>[]{int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same pattern as decodeCall0, in cell 2. decodeCall2 through decodeCall9 use cells 3 to 10,
    * and cell 1 belongs to the bootstrap handle.
    */
   private static String decodeCall1(int index, long key) {
      Linkage linked = Linkage.cells.get(2);
      if(linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String decodeCall2(int index, long key) {
      Linkage linked = Linkage.cells.get(3);
      if(linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String decodeCall3(int index, long key) {
      Linkage linked = Linkage.cells.get(4);
      if(linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String decodeCall4(int index, long key) {
      Linkage linked = Linkage.cells.get(5);
      if(linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String decodeCall5(int index, long key) {
      Linkage linked = Linkage.cells.get(6);
      if(linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Passes the same name as decodeCall0. c uses the name only in its error message, so this cell
    * still links its own call site.
    */
   private static String decodeCall6(int index, long key) {
      Linkage linked = Linkage.cells.get(7);
      if(linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String decodeCall7(int index, long key) {
      Linkage linked = Linkage.cells.get(8);
      if(linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String decodeCall8(int index, long key) {
      Linkage linked = Linkage.cells.get(9);
      if(linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Uses cell 10, the last of the eleven cells.
    */
   private static String decodeCall9(int index, long key) {
      Linkage linked = Linkage.cells.get(10);
      if(linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // Lazily linked call sites and handles, one cell each.
   private static final class Linkage {

      /**
       * Eleven cells: 0 and 2 to 10 for the decodeCall sites and 1 for the bootstrap handle. A
       * null cell means that entry is not linked yet.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);
      final Object value;
      final LinkageError error;

      /**
       * Holds either a linked value or the LinkageError that stopped linking.
       */
      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // Publishes a result only while the cell is empty, then returns whatever the cell holds.
         // When two threads link at once, both carry on with the first stored result.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if(error != null) {
            // Rethrows the stored error on every read, so a failed link fails the same way each
            // time.
            throw error;
         }
         return value;
      }

      /**
       * Invokes the bootstrap with (lookup, name, type). The result is accepted only if it is a
       * CallSite whose target type equals arguments[2], the requested MethodType. Errors pass
       * through unchanged; any other Throwable is wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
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
            // Requires a bootstrap with at least two parameters and a Lookup first. It then passes
            // the bootstrap's result through an identity handle for the class in arguments[2],
            // which casts or unboxes it to that type.
            if(bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is returned as it is. Otherwise IllegalAccessException,
         // NoSuchMethodException and NoSuchFieldException become their Error counterparts, and
         // anything else becomes IncompatibleClassChangeError.
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }
         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if(thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }
         if(thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }
         if(thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }
         // The cause is the original cause, or the exception itself when it has none.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same unchecked rethrow as the outer rethrow, used after a call site invocation.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
