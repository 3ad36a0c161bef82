/*
 * Wraps a proxy-side ProxiedPlayer as a ChatUser. Most methods forward to the player or the
 * ProxyServer, and legacy text is passed through ChatTextFormatter.translateHexCodes and
 * TextComponent.fromLegacyText before it is sent. Callers get instances through of(), which looks
 * in the static instances map before building a wrapper. The text for error messages and toString
 * is stored as nine Base64 ciphertexts, which the static initializer fills. It is decrypted on
 * first use by a and cached in decodedStrings, reached through call sites that are linked lazily
 * and held in Linkage cells. Class loading must finish initCipherTexts before any text helper
 * runs.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;

/**
 * Each instance pairs one player with the server and a random id fixed at construction, and equals
 * and hashCode both use that id and the player.
 */
public class ProxiedPlayerSender implements ChatUser {
   private static int equalsDifferFlag;
   private static int invalidMessageIndex;
   private static long unsupportedModeKey;
   /**
    * Built on the first getPacketSender call and reused after that.
    */
   private PacketSender2 packetSender;
   private static int toStringEnd;
   private static int invalidSenderIndex;
   private static long invalidSenderMask;
   private static long keySeed;
   private static long toStringStartKey;
   private static int commandPrefixChar;
   private static int commandMinLength;
   private static int nullClassIndex;
   private static int messageClassIndex;
   private static int disconnectFlag;
   private static int invalidChannelIndex;
   private static int hashPlayerIndex;
   private static long invalidChannelMask;
   private static int invalidMessageMask;
   private static int actionBarFlag;
   private static long toStringStartMask;
   private static int senderClassIndex;
   private static long invalidChannelKey;
   private static long invalidSenderKey;
   private static int subTitleFlag;
   private static int commandOffset;
   private static long messageClassKey;
   private static int equalsMatchFlag;
   /**
    * Nine Base64 strings filled by initCipherTexts; each text helper reads one slot through the
    * index it passes.
    */
   private static String[] cipherTexts;
   private static int decodedCount;
   private static int toStringStartIndex;
   private static long messageClassMask;
   private static int unsupportedModeIndex;
   private static int hashIdIndex;
   private static int titleFlag;
   final ProxiedPlayer player;
   private static long senderClassKey;
   /**
    * The id is random for each instance, so two wrappers built separately for the same player do
    * not compare equal.
    */
   private final UUID id = UUID.randomUUID();
   private static int toStringMiddleIndex;
   /**
    * Cache that runs parallel to cipherTexts; a slot stays null until a decrypts it.
    */
   private static String[] decodedStrings;
   private static int cipherTextCount;
   private static int unsupportedModeMask;
   private static int equalsMismatchFlag;
   private static long nullClassKey;
   private static int commandPrefixIndex;
   private static int nullClassMask;
   private static long toStringMiddleKey;
   private static long invalidMessageKey;
   /**
    * Package-visible and keyed by player; getOrCreate only reads it, so reuse depends on entries
    * already present.
    */
   static final Map<ProxiedPlayer, ProxiedPlayerSender> instances;
   /**
    * Integer.reverse(Integer.MIN_VALUE) moves the sign bit to bit 0, so this is 1 and sendMessage
    * passes true.
    */
   private static int messageFlag = Integer.reverse(Integer.MIN_VALUE);
   private static long toStringMiddleMask;
   private static int hashFieldCount;
   private final ProxyServer server;

   static {
      // Each form (x >>> n | x << ~n + 1) rotates x right by n mod 32; for example -1 rotated
      // stays -1, so invalidMessageMask is -1, and 0 rotated gives invalidMessageIndex 0.
      invalidMessageIndex = (0 >>> 147 | 0 << ~147 + 1) & ~0;
      invalidMessageMask = -1 >>> 98 | -1 << -98;
      invalidMessageKey = Long.reverse(-2574111987146213111L);
      messageClassIndex = Integer.reverse(Integer.MIN_VALUE);
      messageClassKey = Long.reverse(2181689219357030665L);
      messageClassMask = Long.reverse(-4467570830351532032L);
      actionBarFlag = Integer.reverse(Integer.MIN_VALUE);
      disconnectFlag = (65536 >>> 112 | 65536 << ~112 + 1) & ~0;
      // Integer.reverse(1073741824) moves bit 30 to bit 1, giving 2.
      invalidChannelIndex = Integer.reverse(1073741824);
      invalidChannelKey = Long.reverse(2181689219357030665L);
      invalidChannelMask = Long.reverse(-4467570830351532032L);
      // 0x80000001 rotated right by 31 is 3, and masking with Integer.reverse(-1), which is -1,
      // keeps it 3.
      unsupportedModeIndex = (-2147483647 >>> 63 | -2147483647 << ~63 + 1) & ~0;
      unsupportedModeMask = Integer.reverse(-1);
      unsupportedModeKey = Long.reverse(-2574111987146213111L);
      // 32768 >>> 14 is 2 while 32768 << 18 overflows to 0, so the minimum command length is 2.
      commandMinLength = 32768 >>> 14 | 32768 << ~14 + 1;
      commandPrefixIndex = (0 >>> 144 | 0 << ~144 + 1) & ~0;
      commandPrefixChar = Integer.reverse(-201326592);
      commandOffset = Integer.reverse(Integer.MIN_VALUE);
      // 65536 rotated right by 80 mod 32, which is 16, is 1, so titles are formatted with true;
      // disconnectFlag works out the same way.
      titleFlag = 65536 >>> 80 | 65536 << ~80 + 1;
      subTitleFlag = Integer.reverse(Integer.MIN_VALUE);
      equalsMismatchFlag = Integer.reverse(0);
      equalsMatchFlag = Integer.reverse(Integer.MIN_VALUE);
      equalsDifferFlag = Integer.reverse(0);
      // This gives 2, with hashIdIndex 0 and hashPlayerIndex 1, so hashCode hashes [id, player].
      hashFieldCount = Integer.reverse(1073741824);
      hashIdIndex = Integer.reverse(0);
      hashPlayerIndex = Integer.reverse(Integer.MIN_VALUE);
      toStringStartIndex = 1024 >>> 136 | 1024 << -136;
      toStringStartKey = Long.reverse(2181689219357030665L);
      toStringStartMask = Long.reverse(-4467570830351532032L);
      toStringMiddleIndex = 5242880 >>> 244 | 5242880 << ~244 + 1;
      toStringMiddleKey = Long.reverse(2181689219357030665L);
      toStringMiddleMask = Long.reverse(-4467570830351532032L);
      toStringEnd = (-100663296 >>> 185 | -100663296 << ~185 + 1) & ~0;
      invalidSenderIndex = (1536 >>> 40 | 1536 << -40) & ~0;
      invalidSenderKey = Long.reverse(2181689219357030665L);
      invalidSenderMask = Long.reverse(-4467570830351532032L);
      senderClassIndex = (14 >>> 225 | 14 << ~225 + 1) & ~0;
      senderClassKey = Long.reverse(-2574111987146213111L);
      nullClassIndex = 2097152 >>> 242 | 2097152 << ~242 + 1;
      nullClassMask = Integer.reverse(-1);
      nullClassKey = Long.reverse(-2574111987146213111L);
      // 144 rotated right by 4 is 9, and 294912 rotated right by 15 is also 9, which matches slots
      // 0 to 8 written by initCipherTexts.
      decodedCount = 144 >>> 100 | 144 << -100;
      cipherTextCount = (294912 >>> 111 | 294912 << -111) & ~0;
      // Both arrays must exist before initCipherTexts writes into cipherTexts and a reads
      // decodedStrings.
      decodedStrings = new String[decodedCount];
      cipherTexts = new String[cipherTextCount];
      initCipherTexts();
      instances = new ConcurrentHashMap<>();
   }

   @Override
   public boolean equals(Object o) {
      // The exact class is compared rather than tested with instanceof, so a subclass instance
      // never equals this one.
      if (o != null && getClass() == o.getClass()) {
         ProxiedPlayerSender other = (ProxiedPlayerSender) o;
         // equalsMatchFlag is 1 and equalsDifferFlag is 0, so the result is true only when both id
         // and player match.
         return Objects.equals(id, other.id)
               && Objects.equals(player, other.player) ? (equalsMatchFlag & 1) != 0
               : (equalsDifferFlag & 1) != 0;
      }
      // equalsMismatchFlag is 0, so null or an object of another class gives false.
      return equalsMismatchFlag != 0;
   }

   @Override
   public PacketSender2 getPacketSender() {
      if (packetSender == null) {
         packetSender = new PacketSender(this);
      }
      return packetSender;
   }

   @Override
   public void performCommand(String command) {
      // a leading slash is stripped before dispatching
      if (command.length() >= commandMinLength && command.charAt(commandPrefixIndex) == commandPrefixChar) {
         command = command.substring(commandOffset);
      }
      server.getPluginManager().dispatchCommand(player, command);
   }

   @Override
   public String getLocale() {
      // The player's locale is used when present, otherwise the JVM default; Locale.US, for
      // example, yields "en-US".
      return (player.getLocale() != null ? player.getLocale() : Locale.getDefault()).toLanguageTag();
   }

   @Override
   public boolean hasPermission(String permission) {
      return player.hasPermission(permission);
   }

   // bootstrap for the string call sites, links them to the static method "a"
   private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         // The name argument appears only in the error message; the method looked up is fixed, and
         // asType adapts its handle to the requested type, which Linkage.site then checks against
         // decryptType.
         return new MutableCallSite(lookup.findStatic(ProxiedPlayerSender.class,
               new String(new byte[]{97}, StandardCharsets.UTF_8),
               MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("\u0157\u0179\u017b\u015b\u017f\u019e\u0196\u01ac\u0198\u0167\u01a5\u019b\u01a9\u01a3\u016c\u0191\u01b3\u01b2\u01aa\u01b0\u01aa\u017f",
               (byte) 88, 66), ProxiedPlayerSender.class.getClassLoader())).asType(type));
      } catch (Exception e) {
         // Any lookup or descriptor failure becomes a RuntimeException whose message ends with the
         // call-site name and type.
         throw new RuntimeException(BootstrapErrorText.decode("\u0192\u019f\u019e\u0161\u01a1\u019d\u0198\u01a1\u01ac\u019b\u0168\u019d\u01a3\u019d\u01b1\u016d\u04ff\u04f1\u04f2\u04d6\u04e6\u0501\u04ed\u04f9\u0504\u0500\u050e\u0184",
               (byte) 88, 66) + name + ErrorText.unmask("\u0169", (byte) 88, 65) + type.toString(),
               e);
      }
   }

   @Override
   public int hashCode() {
      // Hashing the same two fields that equals compares keeps equal wrappers at equal hash codes.
      Object[] values = new Object[hashFieldCount];
      values[hashIdIndex] = id;
      values[hashPlayerIndex] = player;
      return Objects.hash(values);
   }

   @Override
   public void chat(String message) {
      player.chat(message);
   }

   @Override
   public void sendPluginMessage(PluginFacade<?> host, ChatMode mode, Object channel, byte[] data) {
      // The channel type is checked before the connection state, so a non-String channel throws
      // even for a disconnected player.
      if (!(channel instanceof String)) {
         throw new IllegalArgumentException(invalidChannelText(invalidChannelIndex, invalidChannelKey ^ invalidChannelMask));
      }
      // For a disconnected player the data is dropped silently.
      if (!player.isConnected()) {
         return;
      }
      // Routing depends on the declaration order of ChatMode: ordinal 0 goes to the player's
      // client, and ordinal 1 goes to the backend server the player is connected to. Reordering
      // the enum changes where data goes.
      switch (mode.ordinal()) {
         case 0:
            player.sendData((String) channel, data);
            break;
         case 1: {
            Server server = player.getServer();
            // If the player has no current server, nothing is sent and no error is raised.
            if (server != null) {
               server.sendData((String) channel, data);
            }
            break;
         }
         default:
            // Any other ordinal throws, with the mode appended to the text from index 3.
            throw new IllegalArgumentException(unsupportedModeText(unsupportedModeIndex & unsupportedModeMask, unsupportedModeKey)
                  + mode);
      }
   }

   @Override
   public void resetTitle() {
      // Sends a fresh title with reset() applied, which clears what the client shows.
      player.sendTitle(server.createTitle().reset());
   }

   @Override
   public String getDisplayName() {
      return player.getDisplayName();
   }

   @Override
   public boolean isConnected() {
      return player.isConnected();
   }

   /**
    * Builds a new wrapper without adding it to instances.
    */
   static ProxiedPlayerSender create(ProxyServer server, ProxiedPlayer player) {
      return new ProxiedPlayerSender(player, server);
   }

   private static void initCipherTexts() {
      try {
         // The stored seed XOR the fixed constant gives the 64-bit value whose bytes form the DES
         // key.
         keySeed = -8026320204666019208L;
         long key = keySeed ^ 0xd20028d5ad2b031bL;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (11 + 57), (byte) (35 + 34),
               (byte) (50 + 33), (byte) (14 + 33), (byte) (44 + 23), (byte) (39 + 27), (byte) (66 + 1),
               (byte) (4 + 43), 80, (byte) (35 + 40), (byte) (61 + 6), (byte) (62 + 21), (byte) (7 + 46),
               (byte) (15 + 65), 97, (byte) (31 + 69), (byte) (91 + 9), (byte) (26 + 79), (byte) (3 + 107),
               (byte) (12 + 91)}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (34 + 49)},
               StandardCharsets.UTF_8));
         // Each step shifts byte number position to the top and takes it with >>> 56, so the key
         // bytes come out most significant first; 0x0102030405060708 gives 01, 02, up to 08.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (key >>> 56);
         for (int position = 1; position < 8; position++) {
            keyBytes[position] = (byte) (int) (key << position * 8 >>> 56);
         }
         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int variants = 1;
         for (int variant = 0; variant < variants; variant++) {
            switch (variant) {
               case 0:
                  // Each slot receives one Base64 text, which a helper class decodes from its
                  // escaped literal; the arguments after the literal are passed through as they
                  // stand.
                  cipherTexts[0] = TextVault.decode("\u01b8\u018c\u0179\u0195\u0192\u01b0\u018d\u0175\u01b9\u017e\u01a5\u0193\u0186\u01a3\u01bf\u0198\u01cd\u01cc\u01ac\u01cc\u01be\u01c2\u01cb\u01c5\u01c4\u01af\u018c\u01c7\u01ab\u0196\u01ae\u01cf\u01c6\u01a7\u01ae\u01ac\u01cc\u019c\u01cf\u01d8\u01b6\u01ce\u01be\u01ab",
                        (byte) 98, 66);
                  cipherTexts[1] = TextStore.unscramble("\u0584\u0597\u0594\u0583\u0597\u055c\u0571\u0588\u0557\u0580\u0579\u0566",
                        (byte) 98, 69);
                  cipherTexts[2] = TextArchive.translate("\u0573\u056f\u0559\u0589\u0598\u0571\u0577\u0557\u0559\u057b\u0593\u0580\u057f\u0564\u0591\u055e\u0573\u057e\u05a0\u059c\u058a\u059b\u0581\u0585\u057e\u056f\u0567\u05ab\u05aa\u058a\u0593\u0568\u05a9\u056e\u05a1\u05a2\u05b8\u059a\u05a9\u058b\u059f\u057d\u0591\u0586",
                        (byte) 98, 70);
                  cipherTexts[3] = TextLedger.restore("\u0550\u0524\u0511\u052d\u052a\u0548\u0525\u050d\u0551\u0516\u053c\u053e\u055a\u055c\u0518\u0551\u0520\u0564\u055d\u0552\u053e\u0521\u0526\u055e\u0566\u053c\u0540\u052d\u0543\u056f\u0543\u0546",
                        (byte) 98, 68);
                  cipherTexts[4] = TextRegistry.decode("\u01a7\u01a5\u0197\u017a\u018d\u018b\u0192\u0197\u0190\u01c0\u019c\u01b1\u01a4\u01c9\u01cb\u01bf\u01ca\u01c2\u018e\u019d\u01a2\u01cb\u01c7\u01c7\u01bf\u01bd\u01be\u01aa\u01d9\u0194\u01ae\u01c6\u01b9\u01b2\u01b4\u01d0\u01ce\u01d5\u01ac\u01d4\u01b2\u01df\u01d0\u01ab",
                        (byte) 98, 66);
                  cipherTexts[5] = TextCatalog.decode("\u01b1\u01ae\u0170\u0191\u019f\u01ae\u01ac\u018e\u018e\u0199\u0183\u01bf\u01a9\u0186\u019a\u0198\u01b6\u01c6\u0199\u01a5\u018a\u01bf\u0196\u0197",
                        (byte) 98, 66);
                  cipherTexts[6] = TextDepot.reveal("\u0550\u0524\u0511\u052d\u052a\u0548\u0525\u050d\u0551\u0516\u053d\u0511\u054b\u0554\u0539\u052e\u0544\u0557\u053a\u0522\u053d\u0531\u0566\u0527\u056b\u056c\u0542\u052c\u053a\u0565\u0570\u0574\u0553\u0545\u055f\u0561\u0550\u0556\u0531\u057b\u056e\u052f\u053d\u0543",
                        (byte) 98, 67);
                  cipherTexts[7] = TextRegistry.restore("\u0541\u0554\u0551\u0540\u0554\u0519\u052e\u0545\u0514\u053d\u0536\u0523",
                        (byte) 98, 68);
                  cipherTexts[8] = TextPool.restore("\u0541\u050c\u0554\u052e\u0540\u054f\u0554\u0530\u0551\u0526\u0532\u0523",
                        (byte) 98, 68);
                  break;
               case 1:
                  cipherTexts[0] = TextBank.decode("\u01b8\u018c\u0179\u0195\u0192\u01b0\u018d\u0175\u01b9\u017e\u01a5\u0193\u0186\u01a3\u01bf\u0198\u01cd\u01cc\u01ac\u01cc\u01be\u01c2\u01cb\u01c5\u01c4\u01af\u018c\u01c7\u01ab\u0196\u01ae\u01cf\u01af\u01d1\u01cd\u01a9\u01b5\u01db\u01c3\u01da\u01e4\u01d8\u01b2\u01ab",
                        (byte) 98, 66);
                  cipherTexts[1] = TextCache.unscramble("\u0587\u0599\u058f\u0568\u0597\u0559\u059a\u056d\u0573\u0590\u0593\u0566",
                        (byte) 98, 69);
                  cipherTexts[2] = TextTable.translate("\u0573\u056f\u0559\u0589\u0598\u0571\u0577\u0557\u0559\u057b\u0593\u0580\u057f\u0564\u0591\u055e\u0573\u057e\u05a0\u059c\u058a\u059b\u0581\u0585\u057e\u056f\u0567\u05ab\u05aa\u058a\u0593\u0568\u05a7\u05a3\u05b5\u05a3\u0594\u0584\u05b8\u05b6\u05ae\u05bb\u05b3\u0586",
                        (byte) 98, 70);
                  cipherTexts[3] = TextIndex.unmask("\u01b8\u018c\u0179\u0195\u0192\u01b0\u018d\u0175\u01b9\u017e\u01a4\u01a6\u01c2\u01c4\u0180\u01b9\u0188\u01cc\u01c5\u01ba\u01a6\u018e\u01a8\u01a9\u0190\u01cb\u01ac\u01a2\u018a\u01c7\u018c\u01cb\u0197\u01cd\u01c6\u01a7\u01b0\u01b0\u01d2\u01cd\u01e3\u01df\u01a1\u01ab",
                        (byte) 98, 65);
                  cipherTexts[4] = TextRegistry.decode("\u01a7\u01a5\u0197\u017a\u018d\u018b\u0192\u0197\u0190\u01c0\u019c\u01b1\u01a4\u01c9\u01cb\u01bf\u01ca\u01c2\u018e\u019d\u01a2\u01cb\u01c7\u01c7\u01bf\u01bd\u01be\u01aa\u01d9\u0194\u01ae\u01c6\u01ae\u01bb\u01c9\u0199\u01df\u01b4\u01b8\u01bc\u01b7\u01b8\u01e4\u01ab",
                        (byte) 98, 66);
                  cipherTexts[5] = TextRecord.unscramble("\u058c\u0589\u054b\u056c\u057a\u0589\u0587\u0569\u0569\u0574\u055d\u0598\u059a\u05a2\u055c\u0573\u0573\u0576\u0575\u0597\u0587\u0584\u0571\u0572",
                        (byte) 98, 69);
                  cipherTexts[6] = TextSheet.reveal("\u0550\u0524\u0511\u052d\u052a\u0548\u0525\u050d\u0551\u0516\u053d\u0511\u054b\u0554\u0539\u052e\u0544\u0557\u053a\u0522\u053d\u0531\u0566\u0527\u056b\u056c\u0542\u052c\u053a\u0565\u0570\u0574\u053e\u0564\u054f\u0543\u0577\u0578\u0549\u056d\u0576\u057d\u0570\u0543",
                        (byte) 98, 67);
                  cipherTexts[7] = BootstrapErrorText.translate("\u0589\u0572\u0590\u0598\u0563\u0566\u059c\u0568\u056a\u0569\u0571\u0566",
                        (byte) 98, 70);
                  cipherTexts[8] = TextRegistry.decode("\u0184\u01ac\u017b\u01b1\u01b8\u01b3\u0182\u01a2\u017a\u01ba\u01c0\u018b",
                        (byte) 98, 66);
                  break;
               case 2:
                  cipherTexts[0] = TextArchive.reveal("\u0513\u050b\u053e\u053f\u0559\u0544\u0542\u0514\u0514\u0529\u0559\u0516\u051b\u054a\u0541\u0541\u051d\u0559\u0567\u0563\u0539\u0531\u052e\u052f",
                        (byte) 98, 67);
                  break;
               case 4:
                  cipherTexts[0] = TextStock.unscramble("\u0572\u058a\u054b\u058b\u0576\u056b\u0567\u0598\u0593\u0556\u0595\u058c\u0595\u055d\u0573\u0560\u0563\u05a0\u0576\u0574\u0597\u0574\u0571\u0572",
                        (byte) 98, 69);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable thrown) {
         // rethrow passes the original throwable on unwrapped; thrown from class initialization,
         // it surfaces as ExceptionInInitializerError or as the Error itself.
         throw rethrow(thrown);
      }
   }

   @Override
   public CompletableFuture<Void> disconnect(String reason) {
      CompletableFuture<Void> future = new CompletableFuture<>();
      // The future is completed right after player.disconnect is called, so completion does not
      // wait for the connection to close.
      player.disconnect(TextComponent.fromLegacyText(ChatTextFormatter.translateHexCodes(reason, disconnectFlag != 0)));
      future.complete(null);
      return future;
   }

   @Override
   public void sendTitle(String title, String subTitle, int fadeIn, int stay, int fadeOut) {
      // Title and subtitle are each formatted separately; the three timing values go to fadeIn,
      // fadeOut and stay by name, so their builder order does not matter.
      player.sendTitle(server.createTitle()
            .title(TextComponent.fromLegacyText(ChatTextFormatter.translateHexCodes(title, titleFlag != 0)))
            .subTitle(TextComponent.fromLegacyText(ChatTextFormatter.translateHexCodes(subTitle, subTitleFlag != 0)))
            .fadeIn(fadeIn).fadeOut(fadeOut).stay(stay));
   }

   // decrypts and caches the string stored at the given index
   private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
         InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // Each call derives its key from the seed passed by the call site, XORed with 0x43 and the
      // same constant used in initCipherTexts.
      long key = seed ^ 0x43L ^ 0xd20028d5ad2b031bL;
      // Decryption happens only while the slot is empty; later calls return the cached string
      // without touching the cipher.
      if (decodedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{(byte) (49 + 19), (byte) (43 + 26),
                  (byte) (69 + 14), (byte) (31 + 16), (byte) (37 + 30), (byte) (42 + 24), (byte) (14 + 53), 47,
                  (byte) (42 + 38), (byte) (67 + 8), (byte) (35 + 32), 83, (byte) (47 + 6), (byte) (56 + 24),
                  (byte) (19 + 78), (byte) (6 + 94), (byte) (37 + 63), (byte) (21 + 84), (byte) (90 + 20),
                  (byte) (101 + 2)}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (14 + 54), 69, (byte) (72 + 11)},
                  StandardCharsets.UTF_8));
         } catch (Exception e) {
            // A missing cipher or key factory stops the lookup with a RuntimeException and no
            // cause attached.
            throw new RuntimeException(ErrorText.reveal("\u049f\u04ac\u04ab\u046e\u04ae\u04aa\u04a5\u04ae\u04b9\u04a8\u0475\u04aa\u04b0\u04aa\u04be\u047a\u080c\u07fe\u07ff\u07e3\u07f3\u080e\u07fa\u0806\u0811\u080d\u081b",
                  (byte) 45, 67));
         }
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (key >>> 56);
         for (int position = 1; position < 8; position++) {
            keyBytes[position] = (byte) (int) (key << position * 8 >>> 56);
         }
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The text goes through three steps in order: Base64 decoding, decryption, then decoding
         // the result as UTF-8 into the cache slot.
         decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(cipherTexts[index])), StandardCharsets.UTF_8);
      }
      return decodedStrings[index];
   }

   @Override
   public UUID getUniqueId() {
      return player.getUniqueId();
   }

   /**
    * Accepts either a player name or a ProxiedPlayer and returns the wrapper from getOrCreate.
    */
   public static ProxiedPlayerSender of(ProxyServer server, Object target) {
      if (target instanceof String) {
         // The name is lowercased with Locale.ENGLISH before lookup, so the result does not depend
         // on the JVM locale; no online match gives null rather than an exception.
         ProxiedPlayer player = server.getPlayer(((String) target).toLowerCase(Locale.ENGLISH));
         if (player == null) {
            return null;
         }
         return getOrCreate(server, player);
      }
      if (target instanceof ProxiedPlayer) {
         return getOrCreate(server, (ProxiedPlayer) target);
      }
      // Any other target, null included, throws; the message joins the texts from indexes 6 and 7
      // with the target and then its class name, or the text from index 8 when target is null.
      throw new IllegalArgumentException(invalidSenderText(invalidSenderIndex, invalidSenderKey ^ invalidSenderMask) + target
            + senderClassText(senderClassIndex, senderClassKey)
            + (target != null ? target.getClass().getCanonicalName() : nullClassText(nullClassIndex & nullClassMask, nullClassKey)));
   }

   @Override
   public String toString() {
      // Joins the texts from indexes 4 and 5 with id and player, then appends a single character
      // taken from toStringEnd.
      return toStringStart(toStringStartIndex, toStringStartKey ^ toStringStartMask) + id
            + toStringMiddle(toStringMiddleIndex, toStringMiddleKey ^ toStringMiddleMask) + player + (char) toStringEnd;
   }

   @Override
   public InetSocketAddress getAddress() {
      try {
         // When the running proxy API lacks getSocketAddress, the NoSuchMethodError is caught and
         // getAddress is used instead.
         return (InetSocketAddress) player.getSocketAddress();
      } catch (NoSuchMethodError e) {
         return player.getAddress();
      }
   }

   @Override
   public void sendMessage(Object message) {
      // Strings are formatted as legacy text, TextComponent instances are sent as they are, and
      // any other type throws.
      if (message instanceof String) {
         player.sendMessage(TextComponent.fromLegacyText(ChatTextFormatter.translateHexCodes((String) message,
               messageFlag != 0)));
      } else {
         if (!(message instanceof TextComponent)) {
            // The exception message uses the texts from indexes 0 and 1 around the message and its
            // class name.
            throw new IllegalArgumentException(invalidMessageText(invalidMessageIndex & invalidMessageMask, invalidMessageKey)
                  + message + messageClassText(messageClassIndex, messageClassKey ^ messageClassMask)
                  + message.getClass().getCanonicalName());
         }
         player.sendMessage((TextComponent) message);
      }
   }

   @Override
   public int getPing() {
      return player.getPing();
   }

   @Override
   public void setDisplayName(String name) {
      player.setDisplayName(name);
   }

   @Override
   public void sendActionBar(String message) {
      // Action-bar text takes the same formatting path as chat messages, with actionBarFlag equal
      // to 1.
      player.sendMessage(ChatMessageType.ACTION_BAR,
            TextComponent.fromLegacyText(ChatTextFormatter.translateHexCodes(message, actionBarFlag != 0)));
   }

   @Override
   public String getName() {
      return player.getName();
   }

   private ProxiedPlayerSender(ProxiedPlayer player, ProxyServer server) {
      this.player = player;
      this.server = server;
   }

   @Override
   @SuppressWarnings("unchecked")
   public <T> T provide() {
      // The cast is unchecked, so asking for any type other than a supertype of ProxiedPlayer
      // fails with ClassCastException where the caller uses the result.
      return (T) player;
   }

   /**
    * Synchronized on the class, so lookups are serialized; a missing entry yields a new wrapper
    * through create.
    */
   private static synchronized ProxiedPlayerSender getOrCreate(ProxyServer server, ProxiedPlayer player) {
      ProxiedPlayerSender sender = instances.get(player);
      return sender != null ? sender : create(server, player);
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static String invalidChannelText(int index, long key) {
      // Cell 0 holds this call site once linked; the first call links it through bootstrapHandle
      // and stores either the site or the LinkageError, and every later call reuses the stored
      // result.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         // invokeExact needs the exact (int, long) String shape, which Linkage.site has already
         // checked; failures leave through Linkage.pass unchanged.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 1 caches the handle to c; lookup failures become LinkageErrors through Linkage.failure
    * and are stored, so they are rethrown on every call.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1,
                  MethodHandles.lookup()
                  .findStatic(ProxiedPlayerSender.class, "c", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * The type must match c's declared parameters exactly, or findStatic fails.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Every text call site must have this target type, (int, long) to String.
    */
   private static MethodType decryptType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cell 2; this helper is called with index 3 and unsupportedModeKey.
    */
   private static String unsupportedModeText(int index, long key) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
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

   /**
    * Cell 3; sendMessage's sibling check in of() calls it with index 6.
    */
   private static String invalidSenderText(int index, long key) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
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
    * Cell 4; called from of() with index 7.
    */
   private static String senderClassText(int index, long key) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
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

   /**
    * Cell 5; called with index 8 when the target is null.
    */
   private static String nullClassText(int index, long key) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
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
    * Cell 6; toString calls it with index 4.
    */
   private static String toStringStart(int index, long key) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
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

   /**
    * Cell 7; toString calls it with index 5.
    */
   private static String toStringMiddle(int index, long key) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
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

   /**
    * Cell 8; sendMessage calls it with index 0.
    */
   private static String invalidMessageText(int index, long key) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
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

   /**
    * Cell 9; sendMessage calls it with index 1.
    */
   private static String messageClassText(int index, long key) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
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

   // lazily linked call sites and handles, one cell each
   private static final class Linkage {
      /**
       * Ten cells, numbered 0 to 9: cell 1 holds the bootstrap handle and each other cell holds
       * one text call site; a null cell has not been linked yet.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet lets only the first Linkage stored in a cell win; a racing caller gets
         // that stored value back rather than its own.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         // A cached failure is rethrown on every access, so a site that failed to link never
         // retries.
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * arguments are the lookup, the name and the MethodType; the bootstrap result must be a
       * CallSite whose target type equals that MethodType.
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
       * Requires a bootstrap handle with at least two parameters, the first a Lookup, and passes
       * its result through identity for the class in arguments[2], which casts it to that class.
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

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is returned directly; otherwise the exception type picks the
         // matching Error, with IncompatibleClassChangeError as the default.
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
         // The new error keeps the underlying cause when there is one, and otherwise the
         // reflective exception itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
