/*
 * Delivers a public chat message from the proxy to players on the local server. handle narrows the
 * event's recipients with an authentication, ignore-list and permission predicate, and stops if
 * nobody is left. Otherwise it formats the message and fires the event through the server's plugin
 * manager. Unless the event was cancelled, it then sends the rendered components with optional
 * mention alerts, followed by the spy copy and a log entry. Each profiler section name comes from
 * a private accessor that links on first use, through CallSiteLinkage, to a(int, long). That
 * method decrypts entries of the table the static initializer fills, so the initializer must run
 * before any accessor.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.ProxyPublicMessageEvent;
import com.prisarel.chat.api.events.internal.MessageEvent;
import com.prisarel.chat.api.util.MessagePiece;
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
import java.util.Base64;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Only the plugin reference belongs to an instance; all other fields are static and shared by
 * every instance.
 */
public class ChatMessageHandler {

  /**
   * Source of the player storage, user cache, formatter and server instance that handle reaches
   * while running.
   */
  private final nChat plugin;
  private static long siteSeed4Hi;
  private static int mentionChannelIndex;
  private static long siteSeed2Hi;
  /**
   * Length of the mention argument array; the initializer makes it 2, since 1 shifted right by 31
   * is 0 and 1 shifted left by 1 is 2.
   */
  private static int mentionArgCount;
  private static int encryptedCount;
  /**
   * Base64 text per index, filled by loadEncryptedStrings and read by a(int, long); its length of
   * 8 bounds every index the accessors pass.
   */
  private static String[] encrypted;
  private static int siteKey1;
  private static int allowResult;
  private static int siteKey3;
  private static int siteMask5;
  private static int decryptedCount;
  /**
   * Index argument for the filter section name; reversing the bits of 0 leaves 0, so it selects
   * table entry 0.
   */
  private static int spoofKeyInt = Integer.reverse(0);
  /**
   * Cache parallel to encrypted; a null slot means that entry has not been decrypted yet.
   */
  private static String[] decrypted;
  private static int ownerResult;
  private static int siteKey4;
  private static long siteSeed7Hi;
  private static long siteSeed6;
  private static int denyResult;
  private static int siteMask6;
  private static int ignoreResult;
  private static long spoofKeyLong = Long.reverse(3178986560121938816L);
  /**
   * Volume passed to playSound for mention alerts; the pitch there is fixed at 1.0f.
   */
  private static float mentionVolume;
  private static long siteSeed7Lo;
  private static long siteSeed3;
  private static int siteKey5;
  private static int mentionSenderIndex;
  private static int spoofResult;
  private static long siteSeed5;
  private static long keySeed;
  private static int siteKey7;
  private static int siteMask3;
  private static long siteSeed2Lo;
  private static long siteSeed4Lo;
  private static int siteMask1;
  private static int siteKey2;
  private static int siteKey6;
  private static long siteSeed1;

  static {
    // Each siteKey is a table index built as a rotation whose left part overflows to 0. Here 2048
    // shifted right by 11 gives 1, and siteMask3, reverse(-1), is -1, so siteKey3 & siteMask3
    // stays 1.
    siteKey3 = (2048 >>> 11 | 2048 << -11) & ~0;
    siteMask3 = Integer.reverse(-1);
    siteSeed3 = Long.reverse(3178986560121938816L);
    // 16384 is 2^14 and the shift 141 reduces to 13 bits, so siteKey4 is 2, the index for the
    // event-call section.
    siteKey4 = 16384 >>> 141 | 16384 << ~141 + 1;
    siteSeed4Hi = Long.reverse(8452422453109632L);
    siteSeed4Lo = Long.reverse(3170534137668829184L);
    // Reversing 0xC0000000 moves its two top bits to the bottom, giving 3 for the components
    // section.
    siteKey5 = Integer.reverse(-1073741824);
    siteMask5 = Integer.reverse(-1);
    siteSeed5 = Long.reverse(3178986560121938816L);
    // 2^25 shifted right by 23 gives 4 for the delivery section; siteMask6 is -1 rotated, still
    // -1, so the mask changes nothing.
    siteKey6 = (33554432 >>> 23 | 33554432 << ~23 + 1) & ~0;
    siteMask6 = (-1 >>> 103 | -1 << ~103 + 1) & ~0;
    siteSeed6 = Long.reverse(3178986560121938816L);
    // 640 shifted right by 7 (199 mod 32) gives 5 for the spy section, while 640 shifted left by
    // 25 overflows to 0.
    siteKey7 = (640 >>> 199 | 640 << -199) & ~0;
    siteSeed7Hi = Long.reverse(8452422453109632L);
    siteSeed7Lo = Long.reverse(3170534137668829184L);
    mentionArgCount = (1 >>> 255 | 1 << ~255 + 1) & ~0;
    mentionSenderIndex = Integer.reverse(0);
    // 32768 is 2^15 and 207 reduces to 15, so the channel index is 1; with the sender index 0,
    // both slots of the two-element array are filled.
    mentionChannelIndex = 32768 >>> 207 | 32768 << -207;
    // The bits rotate right by one to 0x41700000, the float 15.0, which becomes the mention sound
    // volume.
    mentionVolume = Float.intBitsToFloat(-2099249152 >>> 1 | -2099249152 << ~1 + 1);
    // spoofResult, ignoreResult and ownerResult all end up 0, so every predicate branch returning
    // one of them excludes the player.
    spoofResult = Integer.reverse(0);
    ignoreResult = (0 >>> 36 | 0 << ~36 + 1) & ~0;
    ownerResult = Integer.reverse(0);
    // 192 shifted right by 5 gives 6, and siteKey2 below gives 7; these are the indices of the two
    // permission suffixes checked in handle.
    siteKey1 = (192 >>> 197 | 192 << -197) & ~0;
    siteMask1 = Integer.reverse(-1);
    siteSeed1 = Long.reverse(3178986560121938816L);
    siteKey2 = (58720256 >>> 119 | 58720256 << -119) & ~0;
    siteSeed2Hi = Long.reverse(8452422453109632L);
    siteSeed2Lo = Long.reverse(3170534137668829184L);
    // Reversing Integer.MIN_VALUE moves its only set bit to bit 0, giving 1, so (allowResult & 1)
    // != 0 is true, while denyResult, 0, yields false.
    allowResult = Integer.reverse(Integer.MIN_VALUE);
    denyResult = 0 >>> 62 | 0 << ~62 + 1;
    // 16 shifted right by 1 (65 mod 32) is 8, and 4096 shifted right by 9 (201 mod 32) is also 8,
    // so both tables cover indices 0 to 7.
    decryptedCount = 16 >>> 65 | 16 << -65;
    encryptedCount = 4096 >>> 201 | 4096 << ~201 + 1;
    decrypted = new String[decryptedCount];
    encrypted = new String[encryptedCount];
    // Must follow the allocations above, because it writes into encrypted.
    loadEncryptedStrings();
  }

  // Fills the table of encrypted strings; only the first case of the loop runs
  private static void loadEncryptedStrings() {
    try {
      keySeed = 127494624412465152L;
      // The key material is keySeed XORed with the same fixed mask that a(int, long) applies to
      // its own argument.
      long l = keySeed ^ 0xED2775B798AFE885L;
      Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (59 + 9), (byte) (52 + 17), (byte) (2 + 81), (byte) (23 + 24), (byte) (55 + 12), (byte) (63 + 3), 67, (byte) (9 + 38), (byte) (50 + 30), (byte) (27 + 48), (byte) (46 + 21), (byte) (27 + 56), (byte) (33 + 20), (byte) (10 + 70), (byte) (31 + 66), (byte) (23 + 77), 100, (byte) (35 + 70), (byte) (9 + 101), (byte) (72 + 31)}, StandardCharsets.UTF_8));
      SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (48 + 20), (byte) (11 + 58), 83}, StandardCharsets.UTF_8));
      byte[] byArray = new byte[8];
      // The long is split into eight bytes, most significant first: shifting left by 8·n brings
      // byte n to the top before the unsigned shift down by 56.
      byArray[0] = (byte)(l >>> 56);
      for (int n = 1; n < 8; n++) {
        byArray[n] = (byte)(l << n * 8 >>> 56);
      }
      // Mode 2 is Cipher.DECRYPT_MODE; DESKeySpec takes the first eight bytes of the array as the
      // key.
      cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
      int caseCount = 1;
      for (int step = 0; step < caseCount; step++) {
        switch (step) {
          case 0:
            // Each entry comes from a static helper given the escaped text, the byte 80 and a
            // small selector. Entries 0 to 7 must all be set here, because a(int, long)
            // Base64-decodes encrypted[n] without a null check.
            ChatMessageHandler.encrypted[0] = TextVault.decode("\u050a\u04fa\u04eb\u04fd\u0523\u0521\u04e0\u04dc\u051a\u04fb\u0506\u052a\u0501\u0506\u04de\u052c\u04ea\u04fc\u0528\u04ef\u0508\u050b\u04f8\u04f9", (byte) 80, 68);
            ChatMessageHandler.encrypted[1] = TextStore.unmask("\u0174\u0162\u018b\u0191\u0185\u017b\u0150\u0176\u015e\u0173\u019d\u019d\u016c\u0178\u0181\u015f\u017e\u0187\u018b\u018c\u0162\u019b\u0172\u0173", (byte) 80, 66);
            ChatMessageHandler.encrypted[2] = TextTable.reveal("\u057b\u053c\u0570\u0555\u0556\u0584\u0577\u057c\u0577\u058b\u058b\u0591\u0581\u0567\u055b\u054d\u0588\u0595\u0581\u0595\u0592\u0562\u055f\u0560", (byte) 80, 70);
            ChatMessageHandler.encrypted[3] = TextRegistry.decode("\u04fa\u050f\u04dd\u04ee\u0523\u04db\u04dd\u04ef\u0511\u0505\u051e\u04ed", (byte) 80, 68);
            ChatMessageHandler.encrypted[4] = TextArchive.unmask("\u014f\u0179\u0199\u0172\u0198\u0192\u0173\u017a\u019c\u019e\u015d\u0167", (byte) 80, 66);
            ChatMessageHandler.encrypted[5] = TextBundle.decode("\u051d\u04d5\u051e\u051c\u04df\u04d9\u04e1\u0520\u04f1\u04fe\u051c\u04fb\u04f6\u04eb\u0501\u0522\u04fa\u04fc\u0528\u04e7\u04ec\u04fb\u04f8\u04f9", (byte) 80, 68);
            ChatMessageHandler.encrypted[6] = TextCache.decode("\u04f4\u0513\u04ff\u051c\u0520\u04fb\u051b\u0523\u0510\u04f0\u04e3\u04ed", (byte) 80, 68);
            ChatMessageHandler.encrypted[7] = TextCache.unmask("\u0188\u0190\u0189\u0193\u0158\u019d\u017a\u0189\u0174\u0198\u017a\u0167", (byte) 80, 66);
            break;
          case 1:
            ChatMessageHandler.encrypted[0] = TextStore.unscramble("\u0184\u0174\u0165\u0177\u019d\u019b\u015a\u0156\u0194\u0175\u0180\u018c\u0191\u0171\u017f\u0164\u017e\u01a1\u019e\u0188\u0181\u0185\u0172\u0173", (byte) 80, 65);
            ChatMessageHandler.encrypted[1] = TextRegistry.restore("\u0561\u054f\u0578\u057e\u0572\u0568\u053d\u0563\u054b\u0560\u058c\u0570\u0586\u054f\u057e\u0564\u0567\u0596\u058e\u0573\u0591\u0588\u055f\u0560", (byte) 80, 69);
            ChatMessageHandler.encrypted[2] = TextCatalog.reveal("\u057b\u053c\u0570\u0555\u0556\u0584\u0577\u057c\u0577\u058b\u058c\u0589\u0587\u0552\u058a\u0573\u058a\u0562\u0560\u0596\u0563\u056a\u0590\u058d\u0573\u0566\u0580\u05a0\u056a\u0561\u0595\u0585", (byte) 80, 70);
            ChatMessageHandler.encrypted[3] = TextIndex.decode("\u0519\u04ec\u0513\u04ea\u04e1\u04ef\u04f2\u04dc\u04fe\u04fc\u0516\u04e7\u0508\u04fd\u04de\u0524\u050a\u0506\u04fe\u04e9\u04fa\u0531\u04f8\u04f9", (byte) 80, 68);
            ChatMessageHandler.encrypted[4] = TextLedger.decode("\u0516\u0511\u04fb\u04de\u04fe\u04da\u0510\u04e4\u050e\u051f\u04f8\u04ed", (byte) 80, 68);
            ChatMessageHandler.encrypted[5] = TextLibrary.reveal("\u0584\u053c\u0585\u0583\u0546\u0540\u0548\u0587\u0558\u0565\u0582\u055e\u0551\u056e\u057c\u0575\u058a\u0587\u0564\u0558\u0569\u055a\u0589\u056c\u0591\u0554\u055f\u056d\u055a\u0575\u05a0\u05a5", (byte) 80, 70);
            ChatMessageHandler.encrypted[6] = TextDepot.reveal("\u057a\u0540\u0540\u0555\u0571\u057a\u057e\u0560\u0580\u0583\u0586\u0584\u0584\u0571\u0570\u0562\u0585\u0576\u056f\u0552\u0585\u0562\u055f\u0560", (byte) 80, 70);
            ChatMessageHandler.encrypted[7] = TextIndex.decode("\u0507\u0518\u04ef\u04d8\u04ea\u04f0\u04f3\u0506\u04f0\u04fb\u04df\u04ed", (byte) 80, 68);
            break;
          case 2:
            ChatMessageHandler.encrypted[0] = TextCatalog.restore("\u0584\u0545\u0570\u057d\u0579\u058a\u057d\u0561\u0548\u0561\u0558\u054b\u0582\u0580\u0586\u0593\u054e\u0582\u0592\u0573\u056a\u0588\u055f\u0560", (byte) 80, 69);
            break;
          case 4:
            ChatMessageHandler.encrypted[0] = TextReserve.reveal("\u0551\u054f\u055a\u0547\u0561\u0568\u0588\u0581\u057f\u0568\u055e\u056e\u0561\u0560\u056f\u054f\u0585\u057f\u0593\u054f\u058c\u0562\u055f\u0560", (byte) 80, 70);
            break;
          default:
            break;
        }
      }
    }
    catch (Throwable throwable) {
      // rethrow lets any failure, checked cipher exceptions included, leave the static initializer
      // unwrapped, so the class then fails to initialize.
      throw rethrow(throwable);
    }
  }

  // Decrypts and caches the string at the given index; linked by name from c
  private static String a(int n, long n2) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // The argument is XORed with 0x34 and the shared mask to form the key, so each accessor must
    // pass the seed that matches its index.
    long l = n2 ^ 0x34L ^ 0xED2775B798AFE885L;
    // Decryption happens only on the first request for an index, and later calls return the cached
    // string; an index outside 0 to 7 throws ArrayIndexOutOfBoundsException here.
    if (ChatMessageHandler.decrypted[n] == null) {
      Cipher cipher;
      SecretKeyFactory secretKeyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[]{(byte) (63 + 5), (byte) (68 + 1), (byte) (48 + 35), (byte) (45 + 2), (byte) (26 + 41), (byte) (17 + 49), 67, (byte) (31 + 16), (byte) (58 + 22), (byte) (45 + 30), (byte) (9 + 58), (byte) (55 + 28), 53, (byte) (71 + 9), (byte) (85 + 12), (byte) (28 + 72), (byte) (71 + 29), (byte) (102 + 3), (byte) (82 + 28), (byte) (60 + 43)}, StandardCharsets.UTF_8));
        secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (53 + 15), 69, 83}, StandardCharsets.UTF_8));
      }
      catch (Exception exception) {
        // A missing cipher or key factory becomes an unchecked exception, while key and padding
        // failures further down propagate as the declared checked exceptions.
        throw new RuntimeException(ErrorText.unscramble("\u018c\u0199\u0198\u015b\u019b\u0197\u0192\u019b\u01a6\u0195\u0162\u0197\u019d\u0197\u01ab\u0167\u04eb\u04f0\u04f0\u04fd\u04f4\u04e1\u04fe\u04fb\u0504\u04f3\u04ff", (byte) 85, 65));
      }
      byte[] byArray = new byte[8];
      byArray[0] = (byte)(l >>> 56);
      int n3 = 1;
      while (n3 < 8) {
        byArray[n3] = (byte)(l << 8 * n3 >>> 56);
        ++n3;
      }
      // The key is rebuilt from l on each first-time decryption, so indices reached with different
      // seeds use different keys; the IV is a fixed eight-byte array.
      cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
      // The stored text is Base64-decoded, decrypted and read as UTF-8, and only the resulting
      // string is cached.
      ChatMessageHandler.decrypted[n] = new String(cipher.doFinal(Base64.getDecoder().decode(ChatMessageHandler.encrypted[n])), StandardCharsets.UTF_8);
    }
    return ChatMessageHandler.decrypted[n];
  }

  // Bootstrap that links each call site to the decryption method a(int, long)
  private static Object c(MethodHandles.Lookup lookup, String string, MethodType methodType) {
    try {
      // The handle found by lookup is adapted with asType to the type the accessor requested; the
      // name argument appears only in the error text.
      return new MutableCallSite(lookup.findStatic(ChatMessageHandler.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorText.decode("\u041f\u0441\u0443\u0423\u0447\u0466\u045e\u0474\u0460\u042f\u046d\u0463\u0471\u046b\u0434\u0459\u047b\u047a\u0472\u0478\u0472\u0447", (byte) 22, 68), ChatMessageHandler.class.getClassLoader())).asType(methodType));
    }
    catch (Exception exception) {
      // The requested name and type are appended to the failure message, and the original
      // exception is kept as its cause.
      throw new RuntimeException(ErrorText.decode("\u045a\u0467\u0466\u0429\u0469\u0465\u0460\u0469\u0474\u0463\u0430\u0465\u046b\u0465\u0479\u0435\u07b9\u07be\u07be\u07cb\u07c2\u07af\u07cc\u07c9\u07d2\u07c1\u07cd\u044c", (byte) 22, 68) + string + LinkErrorText.restore("\u050c", (byte) 22, 69) + methodType.toString(), exception);
    }
  }

  /**
   * The isEmpty check and the delivery both read getRecipients, so they rely on
   * setFilteredRecipients having applied the predicate below to the event.
   */
  public void handle(ProxyPublicMessageEvent proxyPublicMessageEvent, Profiler profiler) {
    PublicChannel publicChannel = proxyPublicMessageEvent.getChannel();
    // The predicate runs per player, in this order: a spoofed send excludes everyone whose name
    // differs from the sender; unauthenticated players are excluded; with the ignore-list setting
    // on, players ignoring the sender are excluded; the rest need the channel permission plus
    // either suffix and must not be paired with this channel in ChatFilterManager.
    profiler.run(ChatMessageHandler.filterSectionName(spoofKeyInt, spoofKeyLong), () -> ChatDispatcher.setFilteredRecipients((MessageEvent) proxyPublicMessageEvent, player -> {
      if (proxyPublicMessageEvent.isSpoofSend() && !player.getName().equals(proxyPublicMessageEvent.getSender())) {
        return spoofResult != 0;
      }
      // A null auth status counts every player as authenticated.
      AuthStatus authStatus = this.plugin.getPlayerStorage().getAuthStatus();
      if (authStatus == null || authStatus.isAuthenticated(player)) {
        if (Settings.IGNORE_LIST.asBoolean() && ChannelSessions.of(this.plugin.getUserCache().getUser(player)).getIgnored().contains(proxyPublicMessageEvent.getSenderId())) {
          return ownerResult != 0;
        }
        String string = publicChannel.getPermission();
        // For example, with channel permission "x", a player passes by holding "x" plus entry 6 or
        // "x" plus entry 7, unless ChatFilterManager lists the player's name with this channel.
        return !ChatFilterManager.containsPair(player.getName(), publicChannel.getName()) && (player.hasPermission(string + ChatMessageHandler.permissionSuffix(siteKey1 & siteMask1, siteSeed1)) || player.hasPermission(string + ChatMessageHandler.alternatePermissionSuffix(siteKey2, siteSeed2Hi ^ siteSeed2Lo))) ? (allowResult & 1) != 0 : (denyResult & 1) != 0;
      }
      // Reached only by players the auth status reports as not authenticated.
      return ignoreResult != 0;
    }));
    // With no recipients left, formatting, the event call and delivery are all skipped.
    if (proxyPublicMessageEvent.getRecipients().isEmpty()) {
      return;
    }
    // Formatting runs before callEvent, so listeners receive the event after the formatter has
    // processed it.
    profiler.run(ChatMessageHandler.formatSectionName(siteKey3 & siteMask3, siteSeed3), () -> this.plugin.getFormatter().format(proxyPublicMessageEvent));
    // Listeners may cancel the event here; isCancelled is checked only after this call returns.
    profiler.run(ChatMessageHandler.callEventSectionName(siteKey4, siteSeed4Hi ^ siteSeed4Lo), () -> ((PluginHost)this.plugin).getServerInstance().getPluginManager().callEvent(proxyPublicMessageEvent));
    if (!proxyPublicMessageEvent.isCancelled()) {
      // Recipients, sender pieces and message are read after the listeners ran, so delivery uses
      // whatever state the event holds at that point.
      Set<Player> set = proxyPublicMessageEvent.getRecipients();
      MessagePiece[] messagePieceArray = proxyPublicMessageEvent.getSenderPieces().toArray();
      // Locale.ENGLISH keeps the lowercasing independent of the server's default locale, so the
      // name match behaves the same everywhere.
      String string = proxyPublicMessageEvent.getMessage().toLowerCase(Locale.ENGLISH);
      // Components are built once, and the same array is sent to every recipient.
      Object[] objectArray = profiler.supply(ChatMessageHandler.componentsSectionName(siteKey5 & siteMask5, siteSeed5), () -> EditableMessagePiece.toNativeComponents(messagePieceArray));
      profiler.run(ChatMessageHandler.deliverySectionName(siteKey6 & siteMask6, siteSeed6), () -> set.forEach(player -> {
        // A mention is a plain substring match, so a player named "al" is alerted by any message
        // containing "also". The channel must also be mentionable, and the recipient's session
        // must accept mentions from this sender in this channel.
        if (publicChannel.isMentionable() && string.contains(player.getName().toLowerCase(Locale.ENGLISH)) && ChannelSessions.of(this.plugin.getUserCache().getUser(player)).isMentionable(proxyPublicMessageEvent.getSenderId(), publicChannel)) {
          MessageSender messageSender = MessageSender.getInstance();
          Object[] mentionArgs = new Object[mentionArgCount];
          mentionArgs[mentionSenderIndex] = proxyPublicMessageEvent.getSender();
          mentionArgs[mentionChannelIndex] = publicChannel.getName();
          // The mention notice goes out before the chat line itself, and the sound plays only when
          // a mention sound is present.
          messageSender.send(player, Messages.MENTIONED.format(mentionArgs));
          MentionSounds.MENTION.ifPresent(sound -> player.playSound(player.getLocation(), (Sound)sound, mentionVolume, 1.0f));
        }
        // Every recipient receives the components, mentioned or not, with the event's highlight
        // flag.
        ComponentUtil.sendComponents(player, objectArray, proxyPublicMessageEvent.isHighlight());
      }));
      profiler.run(ChatMessageHandler.spySectionName(siteKey7, siteSeed7Hi ^ siteSeed7Lo), () -> {
        // The spy copy is sent only when a spy format is set, and it is passed the same recipient
        // set used for delivery.
        if (!proxyPublicMessageEvent.getSpyFormat().isEmpty()) {
          ChatDispatcher.sendPublicMessage(this.plugin, publicChannel, set, proxyPublicMessageEvent.getSpyPieces());
        }
        // Logging runs for every uncancelled message that reached recipients, whatever the spy
        // format.
        ChatDispatcher.logPublicMessage(publicChannel, messagePieceArray);
      });
    }
  }

  /**
   * The constructor only stores the plugin; the static tables are built when the class loads.
   */
  public ChatMessageHandler(nChat nChat2) {
    this.plugin = nChat2;
  }

  /**
   * Rethrows any throwable unwrapped. The inferred unchecked type lets checked exceptions through,
   * and the RuntimeException return type lets callers write throw rethrow(...).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    throw (T)throwable;
  }

  /**
   * Returns the table entry for siteKey through a call site linked on first use and stored in cell
   * 0. A link failure is stored too, so every later call rethrows the same LinkageError.
   */
  private static String filterSectionName(final int siteKey, final long siteSeed) {
    CallSiteLinkage cache = CallSiteLinkage.cells.get(0);
    if (cache == null) {
      try {
        cache = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptSiteType()), null);
      }
      catch (LinkageError linkageError) {
        cache = CallSiteLinkage.keep(0, null, linkageError);
      }
    }
    try {
      // invokeExact needs the static types int, long and String to match the call-site type
      // exactly, which decryptSiteType supplies; the String cast is part of that match.
      return (String) ((CallSite)cache.get()).getTarget().invokeExact(siteKey, siteSeed);
    }
    catch (Throwable throwable) {
      // pass rethrows the decryption exceptions unchanged, even though this method declares none.
      throw CallSiteLinkage.pass(throwable);
    }
  }

  /**
   * Looks up c once and stores the handle in cell 1, which all eight accessors share; failure
   * turns reflective exceptions into the matching LinkageError.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteLinkage cache = CallSiteLinkage.cells.get(1);
    if (cache == null) {
      try {
        cache = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatMessageHandler.class, "c", bootstrapType()), null);
      }
      catch (ReflectiveOperationException reflectiveOperationException) {
        cache = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectiveOperationException));
      }
      catch (LinkageError linkageError) {
        cache = CallSiteLinkage.keep(1, null, linkageError);
      }
    }
    return (MethodHandle)cache.get();
  }

  /**
   * Parameters lookup, name and type with an Object result, matching the three arguments site
   * passes to invokeWithArguments.
   */
  private static MethodType bootstrapType() {
    final Class<?>[] parameterTypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(Object.class, parameterTypes);
  }

  /**
   * The (int, long) to String type of a, used both to request each call site and to check the
   * linked target in site.
   */
  private static MethodType decryptSiteType() {
    final Class<?>[] parameterTypes = {Integer.TYPE, Long.TYPE};
    return MethodType.methodType(String.class, parameterTypes);
  }

  /**
   * Same linking scheme as filterSectionName, using cell 2; handle passes index 6 and appends the
   * result to the channel permission.
   */
  private static String permissionSuffix(final int siteKey, final long siteSeed) {
    CallSiteLinkage cache = CallSiteLinkage.cells.get(2);
    if (cache == null) {
      try {
        cache = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptSiteType()), null);
      }
      catch (LinkageError linkageError) {
        cache = CallSiteLinkage.keep(2, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite)cache.get()).getTarget().invokeExact(siteKey, siteSeed);
    }
    catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    }
  }

  /**
   * Uses cell 3; handle passes index 7 for the second accepted permission suffix.
   */
  private static String alternatePermissionSuffix(final int siteKey, final long siteSeed) {
    CallSiteLinkage cache = CallSiteLinkage.cells.get(3);
    if (cache == null) {
      try {
        cache = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptSiteType()), null);
      }
      catch (LinkageError linkageError) {
        cache = CallSiteLinkage.keep(3, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite)cache.get()).getTarget().invokeExact(siteKey, siteSeed);
    }
    catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    }
  }

  /**
   * Uses cell 4 and gives the formatting section name from index 1.
   */
  private static String formatSectionName(final int siteKey, final long siteSeed) {
    CallSiteLinkage cache = CallSiteLinkage.cells.get(4);
    if (cache == null) {
      try {
        cache = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptSiteType()), null);
      }
      catch (LinkageError linkageError) {
        cache = CallSiteLinkage.keep(4, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite)cache.get()).getTarget().invokeExact(siteKey, siteSeed);
    }
    catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    }
  }

  /**
   * Uses cell 5 and gives the event-call section name from index 2.
   */
  private static String callEventSectionName(final int siteKey, final long siteSeed) {
    CallSiteLinkage cache = CallSiteLinkage.cells.get(5);
    if (cache == null) {
      try {
        cache = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptSiteType()), null);
      }
      catch (LinkageError linkageError) {
        cache = CallSiteLinkage.keep(5, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite)cache.get()).getTarget().invokeExact(siteKey, siteSeed);
    }
    catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    }
  }

  /**
   * Uses cell 6 and gives the component-building section name from index 3, used with
   * profiler.supply because that step returns a value.
   */
  private static String componentsSectionName(final int siteKey, final long siteSeed) {
    CallSiteLinkage cache = CallSiteLinkage.cells.get(6);
    if (cache == null) {
      try {
        cache = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptSiteType()), null);
      }
      catch (LinkageError linkageError) {
        cache = CallSiteLinkage.keep(6, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite)cache.get()).getTarget().invokeExact(siteKey, siteSeed);
    }
    catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    }
  }

  /**
   * Uses cell 7 and gives the per-player delivery section name from index 4.
   */
  private static String deliverySectionName(final int siteKey, final long siteSeed) {
    CallSiteLinkage cache = CallSiteLinkage.cells.get(7);
    if (cache == null) {
      try {
        cache = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decryptSiteType()), null);
      }
      catch (LinkageError linkageError) {
        cache = CallSiteLinkage.keep(7, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite)cache.get()).getTarget().invokeExact(siteKey, siteSeed);
    }
    catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    }
  }

  /**
   * Uses cell 8, the last of the nine cells, and gives the spy and log section name from index 5.
   */
  private static String spySectionName(final int siteKey, final long siteSeed) {
    CallSiteLinkage cache = CallSiteLinkage.cells.get(8);
    if (cache == null) {
      try {
        cache = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", decryptSiteType()), null);
      }
      catch (LinkageError linkageError) {
        cache = CallSiteLinkage.keep(8, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite)cache.get()).getTarget().invokeExact(siteKey, siteSeed);
    }
    catch (Throwable throwable) {
      throw CallSiteLinkage.pass(throwable);
    }
  }

  /**
   * Write-once cell that holds either a linked value or the LinkageError raised while linking it.
   */
  private static final class CallSiteLinkage {
    final Object value;
    final LinkageError error;
    static final AtomicReferenceArray<CallSiteLinkage> cells;

    CallSiteLinkage(final Object value, final LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteLinkage keep(final int index, final Object value, final LinkageError error) {
      // compareAndSet stores only into an empty slot, so when threads race, the first stored
      // result wins and every caller returns that one.
      CallSiteLinkage.cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
      return CallSiteLinkage.cells.get(index);
    }

    Object get() {
      if (this.error != null) {
        // A failed link stays failed: the same error object is thrown on each later access, with
        // no retry.
        throw this.error;
      }
      return this.value;
    }

    static Object site(final MethodHandle bootstrapHandle, final Object... arguments) {
      try {
        // The arguments are (lookup, name, type); the result must be a CallSite whose target type
        // equals the type at index 2, or linking fails.
        final Object result = bootstrapHandle.invokeWithArguments(arguments);
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite)result).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return result;
      }
      catch (Error error) {
        // Errors pass through unchanged, and any other throwable is wrapped in
        // BootstrapMethodError, a LinkageError that the accessors store.
        throw error;
      }
      catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    static Object constant(final MethodHandle bootstrapHandle, final Object... arguments) {
      try {
        if (bootstrapHandle.type().parameterCount() < 2 || bootstrapHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrapHandle.invokeWithArguments(arguments));
      }
      catch (Error error) {
        throw error;
      }
      catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    static LinkageError failure(final ReflectiveOperationException exception) {
      // A LinkageError cause is returned as is. Otherwise the exception's type picks the error,
      // defaulting to IncompatibleClassChangeError, and the error's cause is the exception's own
      // cause or, if it has none, the exception.
      if (exception.getCause() instanceof LinkageError) {
        return (LinkageError)exception.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
      if (exception instanceof IllegalAccessException) {
        error = new IllegalAccessError(exception.getMessage());
      }
      if (exception instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(exception.getMessage());
      }
      if (exception instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(exception.getMessage());
      }
      error.initCause((exception.getCause() == null) ? exception : exception.getCause());
      return error;
    }

    /**
     * The same unchecked rethrow as the outer rethrow, used by the accessors to pass on call
     * failures.
     */
    static <T extends Throwable> RuntimeException pass(final Throwable throwable) throws T {
      throw (T)throwable;
    }

    static {
      // Nine slots: cell 1 holds the bootstrap handle, and cells 0 and 2 to 8 hold the eight
      // accessors' call sites.
      cells = new AtomicReferenceArray<CallSiteLinkage>(9);
    }
  }
}
