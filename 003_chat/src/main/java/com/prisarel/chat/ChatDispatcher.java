/*
 * Routes chat traffic to message handlers. Each dispatch method wraps its inputs in an event,
 * starts a TimingSession with a per-path static slot, hands the event to one of five listeners
 * built in the constructor, and then logs it through ChatMessageHelper. Player paths first call
 * the listener's canSend and stop quietly on false. Any Throwable from handling is caught and sent
 * to DebugLog with a text prefix from a decodeSite method; that method lazily links a
 * MutableCallSite through bootstrap c to a(int, long), which decrypts an encodedCache entry into
 * decodedCache. The static block must run in order: the numeric fields first, then both cache
 * arrays, then initEncodedCache.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPublicMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.api.events.VirtualMessageEvent;
import com.prisarel.chat.api.events.internal.MessageEvent;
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
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

/**
 * Holds one final listener per message kind as instance state. Every other field is static, shared
 * by all instances and set once during class initialization.
 */
public class ChatDispatcher {
  private static long proxyPublicKey;
  private static long virtualKey;
  private static int proxyPublicIndex;
  private static long privateProxyKey;
  private static long separatorKey;
  private static int privateIndex;
  /**
   * Decrypted texts, filled lazily by a at the same index as encodedCache. A null entry means that
   * index has not been decrypted yet.
   */
  private static String[] decodedCache;
  private static int publicIndex;
  private static int encodedCacheSize;
  private static int privateSlot;
  private static int virtualIndex;
  private static int proxyPrivateIndex;
  /**
   * Nonzero makes dispatchPublicFromPlayer run the canSend check; zero skips it for every caller
   * of that method.
   */
  private static int requireFilter;
  private static int proxyPublicSlot;
  private static long privateErrorKey;
  private static int senderFormatIndex;
  private static int publicErrorIndex;
  private static int publicProxyIndex;
  /**
   * Used only by dispatchProxyPublic. It is a separate handler object from publicListener, though
   * both are built from the same plugin.
   */
  private final PublicMessageHandler proxyPublicListener;
  private static long privateChannelKey;
  private static long publicProxyMask;
  private static int separatorIndex;
  private static int decodedCacheSize;
  private static int proxyErrorIndex;
  private static int receiverFormatIndex;
  private static int publicSlot;
  private final PublicListener publicListener;
  /**
   * Base64 text per index, written by initEncodedCache during class initialization and read by a
   * when an entry is first decrypted.
   */
  private static String[] encodedCache;
  private static int proxyErrorMask;
  private static int nameFormatIndex;
  private static long proxyPrivateKey;
  private static long publicProxyKey;
  private static int proxyPrivateSlot;
  private static int privateProxyIndex;
  private static long publicErrorKey;
  private static long proxyErrorKey;
  private static long cipherKey;
  private static int proxyPrivateMask;
  private static long virtualMask;
  private static int consumerSlot;
  /**
   * Length of the formats array built in dispatchProxyPrivateWithFormats. The three format index
   * fields must each be below it, or that method throws ArrayIndexOutOfBoundsException before its
   * try block.
   */
  private static int formatCount;
  private static long privateSendKey;
  private final ProxyPrivateListener proxyPrivateListener;
  private static long privateErrorMask;
  private final PrivateMessageHandler privateListener;
  private static long publicKey;
  private static int playerPrivateSlot;
  private static int privateSendIndex;
  /**
   * Set in its declaration, so it is assigned before the static block runs. The & ~0 leaves the
   * rotated value unchanged.
   */
  private static int virtualSlot = (196608 >>> 80 | 196608 << ~80 + 1) & ~0;
  private final VirtualMessageHandler virtualListener;
  private static long publicErrorMask;

  static {
    // Each int here uses x >>> n | x << -n (~n + 1 equals -n), which is Integer.rotateRight(x, n)
    // with n taken mod 32. Each long uses Long.reverse. Every index must stay paired with the key
    // and mask that match its encodedCache entry.
    ChatDispatcher.virtualIndex = 0 >>> 110 | 0 << ~110 + 1;
    ChatDispatcher.virtualMask = Long.reverse(3455014928657762379L);
    ChatDispatcher.virtualKey = Long.reverse(4611686018427387904L);
    ChatDispatcher.requireFilter = (64 >>> 102 | 64 << -102) & ~0;
    ChatDispatcher.publicErrorIndex = Integer.reverse(Integer.MIN_VALUE);
    ChatDispatcher.publicErrorKey = Long.reverse(3455014928657762379L);
    ChatDispatcher.publicErrorMask = Long.reverse(4611686018427387904L);
    ChatDispatcher.publicSlot = 536870912 >>> 90 | 536870912 << ~90 + 1;
    ChatDispatcher.publicIndex = Integer.reverse(1073741824);
    ChatDispatcher.publicKey = Long.reverse(8066700947085150283L);
    ChatDispatcher.privateIndex = -2147483647 >>> 255 | -2147483647 << -255;
    ChatDispatcher.privateErrorKey = Long.reverse(3455014928657762379L);
    ChatDispatcher.privateErrorMask = Long.reverse(4611686018427387904L);
    ChatDispatcher.privateSlot = 3145728 >>> 243 | 3145728 << -243;
    ChatDispatcher.separatorIndex = (32 >>> 99 | 32 << -99) & ~0;
    ChatDispatcher.privateChannelKey = Long.reverse(3455014928657762379L);
    ChatDispatcher.separatorKey = Long.reverse(4611686018427387904L);
    ChatDispatcher.privateSendIndex = 335544320 >>> 58 | 335544320 << -58;
    ChatDispatcher.privateSendKey = Long.reverse(8066700947085150283L);
    ChatDispatcher.proxyPublicSlot = Integer.reverse(1610612736);
    ChatDispatcher.publicProxyIndex = Integer.reverse(1610612736);
    ChatDispatcher.publicProxyKey = Long.reverse(3455014928657762379L);
    ChatDispatcher.publicProxyMask = Long.reverse(4611686018427387904L);
    ChatDispatcher.privateProxyIndex = Integer.reverse(-536870912);
    ChatDispatcher.privateProxyKey = Long.reverse(8066700947085150283L);
    ChatDispatcher.playerPrivateSlot = (-2147483647 >>> 254 | -2147483647 << -254) & ~0;
    ChatDispatcher.proxyPrivateIndex = Integer.reverse(268435456);
    ChatDispatcher.proxyPrivateMask = Integer.reverse(-1);
    ChatDispatcher.proxyPrivateKey = Long.reverse(8066700947085150283L);
    ChatDispatcher.proxyPrivateSlot = (12582912 >>> 21 | 12582912 << ~21 + 1) & ~0;
    ChatDispatcher.proxyErrorIndex = 18874368 >>> 117 | 18874368 << ~117 + 1;
    ChatDispatcher.proxyErrorMask = (-1 >>> 229 | -1 << ~229 + 1) & ~0;
    ChatDispatcher.proxyErrorKey = Long.reverse(8066700947085150283L);
    ChatDispatcher.formatCount = (12582912 >>> 22 | 12582912 << -22) & ~0;
    ChatDispatcher.senderFormatIndex = Integer.reverse(0);
    ChatDispatcher.receiverFormatIndex = (524288 >>> 115 | 524288 << -115) & ~0;
    ChatDispatcher.nameFormatIndex = 16384 >>> 45 | 16384 << -45;
    ChatDispatcher.consumerSlot = Integer.reverse(1610612736);
    ChatDispatcher.proxyPublicIndex = (655360 >>> 176 | 655360 << ~176 + 1) & ~0;
    ChatDispatcher.proxyPublicKey = Long.reverse(8066700947085150283L);
    ChatDispatcher.decodedCacheSize = (738197504 >>> 90 | 738197504 << -90) & ~0;
    ChatDispatcher.encodedCacheSize = 90112 >>> 77 | 90112 << ~77 + 1;
    // Both arrays must exist before initEncodedCache runs, because it writes into encodedCache.
    // Calling it earlier would throw NullPointerException and fail class initialization with
    // ExceptionInInitializerError.
    ChatDispatcher.decodedCache = new String[ChatDispatcher.decodedCacheSize];
    ChatDispatcher.encodedCache = new String[ChatDispatcher.encodedCacheSize];
    ChatDispatcher.initEncodedCache();
  }

  /**
   * Package-private proxy path that takes ids and names instead of Player objects. It skips
   * canSend and goes straight to building the event, with formats from getProxyTellFormats for
   * this channel and type.
   */
  void dispatchProxyPrivate(PrivateChannel channel, UUID sender, UUID receiver, String senderName, String receiverName, String clientName, String serverName, int type) {
    ProxyPrivateMessageEvent event = new ProxyPrivateMessageEvent(
        channel,
        sender,
        receiver,
        senderName,
        receiverName,
        clientName,
        serverName,
        type,
        ProxyPrivateMessageEvent.getProxyTellFormats(channel, type)
    );
    // Each dispatch path passes its own static slot to TimingSession, together with the event's
    // start value.
    TimingSession timings = new TimingSession(proxyPrivateSlot, event.start);
    try {
      proxyPrivateListener.handle(event, timings);
      // Logging runs only when handle returns normally; a throw from handle skips it and goes
      // straight to the catch.
      ChatMessageHelper.logMessageEvent(senderName, channel.getName(), (MessageEvent) event, timings);
    } catch (Throwable t) {
      // Catching Throwable keeps handler and logging failures from reaching the caller. The index
      // is masked with proxyErrorMask before the lookup, and the decoded prefix is joined with the
      // event's string form.
      DebugLog.error(decodeSite0(proxyErrorIndex & proxyErrorMask, proxyErrorKey) + event, t);
    }
  }

  // Decrypts the entry at the given index on first use and caches it; looked up by name from c()
  private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // The stored key is XORed with 2 and a fixed constant here. Callers therefore pass the stored
    // value, not the cipher key; initEncodedCache derives its key with the same constant but
    // without the 2.
    long adjusted = key ^ 2L ^ 0x5AE44C1C2DADE171L;
    // Only the first call for an index decrypts, and later calls return the cached string. Two
    // threads on a first use can each decrypt, and the last write stands.
    if (decodedCache[index] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[]{
          (byte) (45 + 23), (byte) (48 + 21), (byte) (63 + 20), (byte) (22 + 25), (byte) (55 + 12), 66, (byte) (5 + 62), (byte) (41 + 6), 80, (byte) (22 + 53), (byte) (51 + 16), (byte) (80 + 3), (byte) (42 + 11), (byte) (2 + 78), (byte) (18 + 79), (byte) (86 + 14), (byte) (59 + 41), (byte) (83 + 22), (byte) (29 + 81), (byte) (59 + 44)
        }, StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{
          68, (byte) (52 + 17), 83
        }, StandardCharsets.UTF_8));
      } catch (Exception e) {
        // Failure to obtain the cipher or key factory becomes an unchecked exception. The checked
        // exceptions in the throws clause therefore come only from key spec creation, init and
        // doFinal.
        throw new RuntimeException(StringDecoder12Helper3.decode("\u0108\u0115\u0114\u00d7\u0117\u0113\u010e\u0117\u0122\u0111\u00de\u0113\u0119\u0113\u0127\u00e3\u0455\u046f\u047a\u0473\u046f\u047b\u047e\u045f\u0477\u0471\u0476\u0471\u047a\u0481\u047e", (byte) 19, 65));
      }
      // Splits the 64-bit key into eight bytes, most significant first. If the top byte of
      // adjusted is 0x12 and the next is 0x34, keyBytes[0] is 0x12 and keyBytes[1] is (adjusted <<
      // 8) >>> 56, which is 0x34.
      final byte[] keyBytes = new byte[Long.BYTES];
      keyBytes[0] = (byte) (adjusted >>> 56);
      for (int i = 1; i < Long.BYTES; ++i) {
        keyBytes[i] = (byte) (adjusted << i * Byte.SIZE >>> 56);
      }
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      // encodedCache[index] must hold Base64 text. Malformed text makes the decoder throw
      // IllegalArgumentException, and nothing is cached when decryption throws, so the next call
      // tries again.
      decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedCache[index])), StandardCharsets.UTF_8);
    }
    return decodedCache[index];
  }

  /**
   * Proxy private message started by a local player. canSend sees the sender, cooldown rule and
   * receiver wrapper, and a false result returns without logging anything. A throw from canSend is
   * logged together with encodedChat and also ends the call, so no event is built.
   */
  public void dispatchPrivateProxyFromPlayer(PrivateChannel channel, Player sender, CooldownRule cooldownRule, ChannelWrapper receiver, String rawMessage, String encodedChat, int bungeePort) {
    boolean valid;
    try {
      valid = proxyPrivateListener.canSend(channel, sender, cooldownRule, receiver);
      if (!valid) {
        return;
      }
    } catch (Throwable t) {
      DebugLog.error(decodeSite1(privateProxyIndex, privateProxyKey) + encodedChat, t);
      return;
    }
    // Ids and names come from the Player and the ChannelWrapper. bungeePort fills both the int
    // type slot of the event and the format lookup.
    ProxyPrivateMessageEvent event = new ProxyPrivateMessageEvent(
        channel,
        sender.getUniqueId(),
        receiver.getUniqueId(),
        sender.getName(),
        receiver.getName(),
        rawMessage,
        encodedChat,
        bungeePort,
        ProxyPrivateMessageEvent.getProxyTellFormats(channel, bungeePort)
    );
    TimingSession timings = new TimingSession(playerPrivateSlot, event.start);
    try {
      proxyPrivateListener.handle(event, timings);
      ChatMessageHelper.logMessageEvent(sender.getName(), channel.getName(), (MessageEvent) event, timings);
    } catch (Throwable t) {
      // The index is masked by proxyPrivateMask before the lookup, the same pattern
      // dispatchProxyPrivate uses with proxyErrorMask.
      DebugLog.error(decodeSite2(proxyPrivateIndex & proxyPrivateMask, proxyPrivateKey) + event, t);
    }
  }

  /**
   * Fills encodedCache during class initialization. Any Throwable, checked or not, is passed on
   * unchanged through rethrow, so a failure here aborts class initialization.
   */
  private static void initEncodedCache() {
    try {
      cipherKey = -3309430813179424780L;
      // The key derivation and the byte split below mirror those in a, apart from the extra XOR
      // with 2 that a applies.
      long adjusted = cipherKey ^ 0x5AE44C1C2DADE171L;
      Cipher cipher = Cipher.getInstance(new String(new byte[]{
        (byte) (59 + 9), 69, (byte) (66 + 17), (byte) (18 + 29), (byte) (7 + 60), (byte) (2 + 64), (byte) (51 + 16), (byte) (43 + 4), (byte) (61 + 19), (byte) (44 + 31), (byte) (11 + 56), 83, (byte) (34 + 19), (byte) (52 + 28), (byte) (6 + 91), (byte) (29 + 71), (byte) (90 + 10), (byte) (35 + 70), (byte) (105 + 5), (byte) (2 + 101)
      }, StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{
        (byte) (38 + 30), 69, 83
      }, StandardCharsets.UTF_8));
      final byte[] keyBytes = new byte[Long.BYTES];
      keyBytes[0] = (byte) (adjusted >>> 56);
      for (int i = 1; i < Long.BYTES; ++i) {
        keyBytes[i] = (byte) (adjusted << i * Byte.SIZE >>> 56);
      }
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      // With passes at 1, the loop body runs once with pass 0, so the case 0 block writes indices
      // 0 to 10. encodedCacheSize must therefore be at least 11, or those writes throw.
      int passes = 1;
      for (int pass = 0; pass < passes; pass++) {
        switch (pass) {
          case 0: {
            // Each entry is produced by a static helper given an encoded text, a byte and an int.
            // a later Base64-decodes and decrypts the result, so an entry's index must match the
            // index field that reads it.
            ChatDispatcher.encodedCache[0] = StringDecoder26.unshift("\u0521\u0518\u04df\u04e5\u0508\u0506\u04dc\u0515\u04fe\u04f5\u052f\u04f8\u0511\u0522\u051f\u051c\u051c\u0504\u051f\u0521\u0506\u04f3\u04f6\u04f8\u050e\u051a\u052e\u04f8\u0534\u04f9\u04f8\u0530", (byte) 82, 68);
            ChatDispatcher.encodedCache[1] = StringDecoder13Helper.decode("\u0199\u0190\u0157\u015d\u0180\u017e\u0154\u018d\u0176\u016d\u01a7\u017c\u017b\u0196\u0182\u0199\u01a5\u019c\u018e\u018c\u0199\u018d\u01a0\u01ae\u0191\u01a4\u016f\u0192\u0178\u01b0\u0182\u01bc\u01a5\u018b\u019f\u0195\u0199\u01bb\u01bb\u0182\u0184\u0183\u01bf\u01b6\u01be\u01c8\u01b5\u01a8\u019e\u01b5\u0199\u01c9\u0187\u01a9\u0196\u0197", (byte) 82, 65);
            ChatDispatcher.encodedCache[2] = CommandStringDecoder.unscramble("\u0199\u0190\u0157\u015d\u0180\u017e\u0154\u018d\u0176\u016d\u01a7\u0170\u0189\u019a\u0197\u0194\u0194\u017c\u0197\u0199\u017e\u016b\u016e\u0170\u0186\u0192\u01a6\u0170\u01ac\u0171\u0170\u01a8", (byte) 82, 66);
            ChatDispatcher.encodedCache[3] = StringDecoder16Helper.restore("\u0584\u057b\u0542\u0548\u056b\u0569\u053f\u0578\u0561\u0558\u0590\u0563\u0594\u058d\u0568\u0560\u0596\u0557\u0552\u058a\u0552\u0567\u058b\u0554\u055d\u055d\u055d\u056b\u0582\u055a\u0571\u057c\u0560\u0581\u059d\u0599\u0595\u059e\u0567\u056e\u05a6\u0588\u05af\u057c\u0593\u05b3\u05b2\u05b6\u058d\u05b6\u0589\u0597\u05b1\u0584\u0581\u0582", (byte) 82, 69);
            ChatDispatcher.encodedCache[4] = StringDecoder20.reveal("\u0542\u0556\u0561\u055f\u0545\u0582\u058a\u056a\u057c\u056f\u0571\u0556", (byte) 82, 70);
            ChatDispatcher.encodedCache[5] = MuteStringDecoder.restore("\u0584\u057b\u0542\u0548\u056b\u0569\u053f\u0578\u0561\u0558\u0592\u055b\u0574\u0585\u0582\u057f\u057f\u0567\u0582\u0584\u0569\u0556\u0559\u055b\u0571\u057d\u0591\u055b\u0597\u055c\u055b\u0593", (byte) 82, 69);
            ChatDispatcher.encodedCache[6] = StringDecoder03.decode("\u0199\u0190\u0157\u015d\u0180\u017e\u0154\u018d\u0176\u016d\u01a7\u0170\u0189\u019a\u0197\u0194\u0194\u017c\u0197\u0199\u017e\u016b\u016e\u0170\u0186\u0192\u01a6\u0170\u01ac\u0171\u0170\u01a8", (byte) 82, 65);
            ChatDispatcher.encodedCache[7] = StringDecoder10Helper3.restore("\u0584\u057b\u0542\u0548\u056b\u0569\u053f\u0578\u0561\u0558\u0590\u0563\u0594\u058d\u0568\u0560\u0596\u0557\u0552\u058a\u0552\u0568\u056d\u0598\u058a\u056b\u0576\u0595\u0591\u057c\u0577\u05a4\u05a2\u05a9\u0562\u0581\u0563\u0586\u05a8\u05a9\u05aa\u058c\u0581\u05a4\u0586\u0587\u056e\u0590\u0572\u05ae\u0598\u05a7\u0579\u05ba\u05b6\u05b3\u058a\u05bd\u059c\u05b7\u0592\u05c4\u0596\u05c6", (byte) 82, 69);
            ChatDispatcher.encodedCache[8] = StringDecoder28.unshift("\u0521\u0518\u04df\u04e5\u0508\u0506\u04dc\u0515\u04fe\u04f5\u052f\u04f8\u0511\u0522\u051f\u051c\u051c\u0504\u051f\u0521\u0506\u04f3\u04f6\u04f8\u050e\u051a\u052e\u04f8\u0534\u04f9\u04f8\u0530", (byte) 82, 68);
            ChatDispatcher.encodedCache[9] = CommandStringDecoder.unmask("\u0521\u0518\u04df\u04e5\u0508\u0506\u04dc\u0515\u04fe\u04f5\u052f\u04f8\u0511\u0522\u051f\u051c\u051c\u0504\u051f\u0521\u0506\u04f3\u04f6\u04f8\u050e\u051a\u052e\u04f8\u0534\u04f9\u04f8\u0530", (byte) 82, 67);
            ChatDispatcher.encodedCache[10] = StringDecoder24.decode("\u0199\u0190\u0157\u015d\u0180\u017e\u0154\u018d\u0176\u016d\u01a7\u0170\u0189\u019a\u0197\u0194\u0194\u017c\u0197\u0199\u017e\u016b\u016e\u0170\u0186\u0192\u01a6\u0170\u01ac\u0171\u0170\u01a8", (byte) 82, 65);
            break;
          }
          case 1: {
            ChatDispatcher.encodedCache[0] = ErrorMessageDecoder.restore("\u0584\u057b\u0542\u0548\u056b\u0569\u053f\u0578\u0561\u0558\u0592\u055b\u0574\u0585\u0582\u057f\u057f\u0567\u0582\u0584\u0569\u0555\u0568\u057b\u0575\u0579\u057e\u0579\u059d\u0592\u0581\u058f\u0591\u057a\u05a7\u05aa\u05a2\u0582\u05a7\u05a2\u0588\u0599\u058d\u0576", (byte) 82, 69);
            ChatDispatcher.encodedCache[1] = AliasStringDecoder.unmask("\u0521\u0518\u04df\u04e5\u0508\u0506\u04dc\u0515\u04fe\u04f5\u052f\u0504\u0503\u051e\u050a\u0521\u052d\u0524\u0516\u0514\u0521\u0515\u0528\u0536\u0519\u052c\u04f7\u051a\u0500\u0538\u050a\u0544\u052d\u0513\u0527\u051d\u0521\u0543\u0543\u050a\u050c\u050b\u0545\u0529\u0518\u0549\u0548\u051b\u054b\u0553\u0556\u0520\u0557\u0522\u0557\u0543\u0528\u0537\u0532\u0534\u0528\u0557\u054f\u0533", (byte) 82, 67);
            ChatDispatcher.encodedCache[2] = StringDecoder15.restore("\u0584\u057b\u0542\u0548\u056b\u0569\u053f\u0578\u0561\u0558\u0592\u055b\u0574\u0585\u0582\u057f\u057f\u0567\u0582\u0584\u0569\u059b\u057d\u057f\u059e\u0590\u0594\u0558\u058b\u05a3\u05a6\u0564\u057c\u0591\u05a6\u0577\u0563\u056a\u056b\u056a\u0561\u056d\u058d\u0576", (byte) 82, 69);
            ChatDispatcher.encodedCache[3] = StringDecoder10Helper3.restore("\u0584\u057b\u0542\u0548\u056b\u0569\u053f\u0578\u0561\u0558\u0590\u0563\u0594\u058d\u0568\u0560\u0596\u0557\u0552\u058a\u0552\u0567\u058b\u0554\u055d\u055d\u055d\u056b\u0582\u055a\u0571\u057c\u0560\u0581\u059d\u0599\u0595\u059e\u0567\u056e\u05a6\u0588\u05b1\u0564\u0593\u05ac\u05a7\u05a6\u05a9\u058a\u0576\u056c\u05a7\u05a6\u05aa\u05b2\u05a9\u059f\u05c0\u057f\u0597\u0597\u05c5\u057c", (byte) 82, 69);
            ChatDispatcher.encodedCache[4] = StringDecoder16Helper.reveal("\u0545\u0577\u0552\u0583\u0577\u057c\u056d\u058f\u054c\u0585\u0568\u057c\u0573\u057d\u057e\u0548\u0551\u0556\u0578\u0596\u0579\u0574\u0561\u0562", (byte) 82, 70);
            ChatDispatcher.encodedCache[5] = StringDecoder03.unshift("\u0521\u0518\u04df\u04e5\u0508\u0506\u04dc\u0515\u04fe\u04f5\u052f\u04f8\u0511\u0522\u051f\u051c\u051c\u0504\u051f\u0521\u0506\u053a\u0508\u0503\u04f7\u04f3\u0530\u0509\u052d\u050a\u0534\u052d\u0522\u050d\u0506\u0544\u053d\u0503\u053e\u053c\u0540\u053c\u0538\u0513", (byte) 82, 68);
            ChatDispatcher.encodedCache[6] = StringDecoder15.decode("\u0199\u0190\u0157\u015d\u0180\u017e\u0154\u018d\u0176\u016d\u01a7\u0170\u0189\u019a\u0197\u0194\u0194\u017c\u0197\u0199\u017e\u016b\u017d\u01a9\u01a3\u0187\u01b1\u0184\u018f\u016f\u01b0\u0197", (byte) 82, 65);
            ChatDispatcher.encodedCache[7] = StringDecoder10Helper3.unshift("\u0521\u0518\u04df\u04e5\u0508\u0506\u04dc\u0515\u04fe\u04f5\u052d\u0500\u0531\u052a\u0505\u04fd\u0533\u04f4\u04ef\u0527\u04ef\u0505\u050a\u0535\u0527\u0508\u0513\u0532\u052e\u0519\u0514\u0541\u053f\u0546\u04ff\u051e\u0500\u0523\u0545\u0546\u0547\u0529\u051e\u0541\u0523\u0524\u050b\u052d\u050f\u054b\u0535\u0544\u0516\u0516\u0554\u0538\u051b\u053d\u0516\u0559\u0554\u0552\u053d\u0537", (byte) 82, 68);
            ChatDispatcher.encodedCache[8] = StringDecoder09.unscramble("\u0199\u0190\u0157\u015d\u0180\u017e\u0154\u018d\u0176\u016d\u01a7\u0170\u0189\u019a\u0197\u0194\u0194\u017c\u0197\u0199\u017e\u0171\u017e\u0182\u01ac\u0183\u01a1\u016e\u01aa\u0186\u0174\u0172\u0199\u019b\u017c\u01a9\u017f\u019d\u017f\u0196\u0197\u018d\u019e\u018b", (byte) 82, 66);
            ChatDispatcher.encodedCache[9] = StringDecoderK.reveal("\u0584\u057b\u0542\u0548\u056b\u0569\u053f\u0578\u0561\u0558\u0592\u055b\u0574\u0585\u0582\u057f\u057f\u0567\u0582\u0584\u0569\u059a\u056f\u058c\u0599\u058d\u0557\u05a2\u05a4\u059e\u0577\u0596", (byte) 82, 70);
            ChatDispatcher.encodedCache[10] = StringDecoder15.restore("\u0584\u057b\u0542\u0548\u056b\u0569\u053f\u0578\u0561\u0558\u0592\u055b\u0574\u0585\u0582\u057f\u057f\u0567\u0582\u0584\u0569\u059c\u056b\u056e\u0576\u057b\u058b\u056e\u059e\u058e\u0557\u0560\u0585\u0571\u0598\u0598\u055d\u059b\u059c\u0565\u0598\u05ae\u05a7\u0576", (byte) 82, 69);
            break;
          }
          case 2: {
            ChatDispatcher.encodedCache[0] = StringDecoder06.restore("\u0556\u0545\u056a\u0579\u055e\u057f\u055c\u054b\u0568\u055d\u056c\u055e\u055f\u057d\u0590\u0553\u0589\u0581\u0554\u0573\u0565\u059a\u0561\u0562", (byte) 82, 69);
            break;
          }
          case 4: {
            ChatDispatcher.encodedCache[0] = MuteStringDecoder.restore("\u0576\u0573\u0549\u0568\u054b\u0569\u054b\u0586\u058b\u0583\u058b\u0556", (byte) 82, 69);
            break;
          }
          default: {
            break;
          }
        }
      }
    } catch (Throwable t) {
      // rethrow's RuntimeException return type exists only so this line can be written as a throw
      // statement; the original Throwable is what actually escapes.
      throw rethrow(t);
    }
  }

  /**
   * Virtual message for a player name on a named server, flagged by join. No online or canSend
   * check applies, and postEventCallback, which may be null, goes to the handler unchanged.
   */
  public void dispatchVirtualMessage(PublicChannel channel, String serverName, String player, boolean join, @Nullable Consumer<VirtualMessageEvent> postEventCallback) {
    VirtualMessageEvent event = new VirtualMessageEvent(channel, serverName, player, join);
    TimingSession timings = new TimingSession(virtualSlot, event.start);
    try {
      virtualListener.handle(event, timings, postEventCallback);
      ChatMessageHelper.logMessageEvent(player, channel.getName(), (MessageEvent) event, timings);
    } catch (Throwable t) {
      // The key is computed at each call as virtualMask XOR virtualKey, and a applies its own XOR
      // on top of that.
      DebugLog.error(decodeSite3(virtualIndex, virtualMask ^ ChatDispatcher.virtualKey) + event, t);
    }
  }

  /**
   * Passes no callback. Whether canSend runs depends on requireFilter, set in the static block,
   * not on the caller.
   */
  public void dispatchPublicFromPlayer(PublicChannel channel, Player player, CooldownRule cooldownRule, String message, @Nullable String encodedChat) {
    dispatchPublicMessage(channel, player, cooldownRule, message, encodedChat, null, requireFilter != 0);
  }

  // Bootstrap that links each string call site to a(int, long); looked up by name from bootstrapHandle()
  private static Object c(final MethodHandles.Lookup caller, final String name, final MethodType type) {
    try {
      // The target name and descriptor are built at run time. asType adapts the found handle to
      // the requested type, which must be (int, long) String so the invokeExact calls in the
      // decode sites match.
      return new MutableCallSite(caller.findStatic(ChatDispatcher.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderK.unscramble("\u0133\u0155\u0157\u0137\u015b\u017a\u0172\u0188\u0174\u0143\u0181\u0177\u0185\u017f\u0148\u016d\u018f\u018e\u0186\u018c\u0186\u015b", (byte) 70, 66), ChatDispatcher.class.getClassLoader())).asType(type));
    }
    catch (Exception ex) {
      // Any lookup or adaptation failure becomes a RuntimeException whose message includes the
      // requested name and type. The name argument is used nowhere else in this method.
      throw new RuntimeException(StringDecoder03.unmask("\u04ea\u04f7\u04f6\u04b9\u04f9\u04f5\u04f0\u04f9\u0504\u04f3\u04c0\u04f5\u04fb\u04f5\u0509\u04c5\u0837\u0851\u085c\u0855\u0851\u085d\u0860\u0841\u0859\u0853\u0858\u0853\u085c\u0863\u0860\u04e0", (byte) 70, 67) + name + StringDecoder27.unshift("\u04c1", (byte) 70, 68) + type.toString(), ex);
    }
  }

  /**
   * Takes the three tell formats from the caller instead of from getProxyTellFormats.
   * postEventCallback runs before the handler, so a null callback throws inside the try, which
   * logs the error and skips both handle and logging.
   */
  public void dispatchProxyPrivateWithFormats(PrivateChannel channel, UUID sender, UUID receiver, String senderName, String receiverName, String clientName, String serverName, int type, String clientTellFormat, String serverTellFormat, String namePrefixFormat, Consumer<ProxyPrivateMessageEvent> postEventCallback) {
    final String[] formats = new String[ChatDispatcher.formatCount];
    formats[ChatDispatcher.senderFormatIndex] = clientTellFormat;
    formats[ChatDispatcher.receiverFormatIndex] = serverTellFormat;
    formats[ChatDispatcher.nameFormatIndex] = namePrefixFormat;
    final ProxyPrivateMessageEvent event = new ProxyPrivateMessageEvent(channel, sender, receiver, senderName, receiverName, clientName, serverName, type, formats);
    final TimingSession timings = new TimingSession(ChatDispatcher.consumerSlot, event.start);
    try {
      postEventCallback.accept(event);
      proxyPrivateListener.handle(event, timings);
      ChatMessageHelper.logMessageEvent(senderName, channel.getName(), (MessageEvent) event, timings);
    }
    catch (Throwable t) {
      DebugLog.error(decodeSite4(ChatDispatcher.proxyPublicIndex, ChatDispatcher.proxyPublicKey) + event, t);
    }
  }

  /**
   * Local private message. Only the sender's isOnline is checked here; targetPlayer is passed to
   * canSend as given.
   */
  public void dispatchPrivateMessage(PrivateChannel channel, PrivateChannel socialPrivateChannel, Player player, Player targetPlayer, String message) {
    if (!player.isOnline()) {
      return;
    }
    boolean valid;
    try {
      valid = privateListener.canSend(channel, player, targetPlayer);
      if (!valid) {
        return;
      }
    }
    catch (Throwable t) {
      // The error key is privateErrorKey XOR privateErrorMask. The log line names the sender
      // rather than an event, because no event exists yet at this point.
      DebugLog.error(decodeSite5(privateIndex, ChatDispatcher.privateErrorKey ^ ChatDispatcher.privateErrorMask) + player.getName(), t);
      return;
    }
    final PrivateMessageEvent event = new PrivateMessageEvent(channel, socialPrivateChannel, player, targetPlayer, message);
    final TimingSession timings = new TimingSession(ChatDispatcher.privateSlot, event.start);
    try {
      privateListener.handle(event, timings);
      // The logged channel name joins the channel and socialPrivateChannel names with a decoded
      // separator. A null socialPrivateChannel throws here after handle has already run, and the
      // catch logs that error.
      ChatMessageHelper.logMessageEvent(player.getName(), channel.getName() + decodeSite6(ChatDispatcher.separatorIndex, ChatDispatcher.privateChannelKey ^ ChatDispatcher.separatorKey) + socialPrivateChannel.getName(), (MessageEvent) event, timings);
    }
    catch (Throwable t) {
      DebugLog.error(decodeSite7(ChatDispatcher.privateSendIndex, ChatDispatcher.privateSendKey) + event, t);
    }
  }

  /**
   * Each listener receives the plugin. ProxyPrivateListener is created last and also receives this
   * dispatcher; at that moment every other listener field is set, but proxyPrivateListener itself
   * is still null.
   */
  public ChatDispatcher(final nChat plugin) {
    this.virtualListener = new VirtualMessageHandler(plugin);
    this.publicListener = new PublicListener(plugin);
    this.privateListener = new PrivateMessageHandler(plugin);
    this.proxyPublicListener = new PublicMessageHandler(plugin);
    this.proxyPrivateListener = new ProxyPrivateListener(plugin, this);
  }

  /**
   * Proxy public message with no online or canSend check. The callback runs before the handler,
   * and a null callback throws into the catch, skipping both handle and logging.
   */
  public void dispatchProxyPublic(PublicChannel channel, UUID uuid, String playerName, String displayName, String formatNoPrefix, boolean allowFormatting, Consumer<ProxyPublicMessageEvent> postEventCallback) {
    final ProxyPublicMessageEvent event = new ProxyPublicMessageEvent(channel, uuid, playerName, displayName, formatNoPrefix, allowFormatting);
    final TimingSession timings = new TimingSession(ChatDispatcher.proxyPublicSlot, event.start);
    try {
      postEventCallback.accept(event);
      proxyPublicListener.handle(event, timings);
      ChatMessageHelper.logMessageEvent(playerName, channel.getName(), (MessageEvent) event, timings);
    }
    catch (Throwable t) {
      DebugLog.error(decodeSite8(ChatDispatcher.publicProxyIndex, ChatDispatcher.publicProxyKey ^ ChatDispatcher.publicProxyMask) + event, t);
    }
  }

  /**
   * Main public path. An offline player returns at once, and shouldCheckRules gates canSend, where
   * either false or a throw ends the call before any event exists.
   */
  public void dispatchPublicMessage(PublicChannel channel, Player player, CooldownRule cooldownRule, String message, @Nullable String encodedChat, @Nullable Consumer<PublicMessageEvent> postEventCallback, boolean shouldCheckRules) {
    if (!player.isOnline()) {
      return;
    }
    if (shouldCheckRules) {
      boolean valid;
      try {
        valid = publicListener.canSend(channel, player, cooldownRule);
        if (!valid) {
          return;
        }
      }
      catch (Throwable t) {
        DebugLog.error(decodeSite9(ChatDispatcher.publicErrorIndex, ChatDispatcher.publicErrorKey ^ ChatDispatcher.publicErrorMask) + player.getName(), t);
        return;
      }
    }
    final PublicMessageEvent event = new PublicMessageEvent(channel, player, message);
    final TimingSession timings = new TimingSession(ChatDispatcher.publicSlot, event.start);
    try {
      // ChatTagDecoder.apply runs on the event before the handler only when encodedChat is
      // present. A failure inside it is logged and skips handle.
      if (encodedChat != null) {
        ChatTagDecoder.apply(event, encodedChat);
      }
      publicListener.handle(event, timings, postEventCallback);
      ChatMessageHelper.logMessageEvent(player.getName(), channel.getName(), (MessageEvent) event, timings);
    }
    catch (Throwable t) {
      DebugLog.error(decodeSite10(ChatDispatcher.publicIndex, ChatDispatcher.publicKey) + event, t);
    }
  }

  /**
   * The cast to type parameter T is unchecked and erased, so any Throwable, including a checked
   * one, is thrown as is without being declared.
   */
  private static <T extends Throwable> RuntimeException rethrow(final Throwable x) throws T {
    throw (T)x;
  }

  /**
   * Uses cell 0. On first use it builds the call site through bootstrapHandle and c and stores it;
   * if linking fails, it stores the LinkageError so the same error is thrown on every later call.
   */
  private static String decodeSite0(int i, long j) {
    CallSiteCache siteCache;
    if ((siteCache = CallSiteCache.cells.get(0)) == null) {
      try {
        siteCache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
      }
      catch (LinkageError linkageError) {
        siteCache = CallSiteCache.keep(0, null, linkageError);
      }
    }
    try {
      // invokeExact needs exact static types, (int, long) arguments and a String-cast result,
      // matching decodeType. The call ends in a(i, j).
      return (String)((CallSite)siteCache.get()).getTarget().invokeExact(i, j);
    }
    catch (Throwable e) {
      // pass rethrows any failure unchanged, including the checked exceptions declared by a.
      throw CallSiteCache.pass(e);
    }
  }

  /**
   * Cell 1 holds the handle for c. failure turns reflective exceptions into the matching
   * LinkageError, so the get call below throws a LinkageError subtype rather than a reflective
   * exception.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteCache siteCache;
    if ((siteCache = CallSiteCache.cells.get(1)) == null) {
      try {
        siteCache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChatDispatcher.class, "c", bootstrapType()), null);
      }
      catch (ReflectiveOperationException failure) {
        siteCache = CallSiteCache.keep(1, null, CallSiteCache.failure(failure));
      }
      catch (LinkageError linkageError) {
        siteCache = CallSiteCache.keep(1, null, linkageError);
      }
    }
    return (MethodHandle)siteCache.get();
  }

  /**
   * Type (Lookup, String, MethodType) Object, which must match c's signature, or findStatic
   * throws.
   */
  private static MethodType bootstrapType() {
    final Class<?>[] args = new Class[3];
    args[0] = MethodHandles.Lookup.class;
    args[1] = String.class;
    args[2] = MethodType.class;
    return MethodType.methodType(Object.class, args);
  }

  /**
   * (int, long) String, the type each decode site requests and the type c adapts the found handle
   * to.
   */
  private static MethodType decodeType() {
    final Class<?>[] args = new Class[2];
    args[0] = Integer.TYPE;
    args[1] = Long.TYPE;
    return MethodType.methodType(String.class, args);
  }

  /**
   * Same scheme as decodeSite0. decodeSite1 to decodeSite10 each use the cell one above their own
   * number, because cell 1 belongs to bootstrapHandle.
   */
  private static String decodeSite1(int i, long j) {
    CallSiteCache siteCache;
    if ((siteCache = CallSiteCache.cells.get(2)) == null) {
      try {
        siteCache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
      }
      catch (LinkageError linkageError) {
        siteCache = CallSiteCache.keep(2, null, linkageError);
      }
    }
    try {
      return (String)((CallSite)siteCache.get()).getTarget().invokeExact(i, j);
    }
    catch (Throwable e) {
      throw CallSiteCache.pass(e);
    }
  }

  private static String decodeSite2(int i, long j) {
    CallSiteCache siteCache;
    if ((siteCache = CallSiteCache.cells.get(3)) == null) {
      try {
        // This site passes a different name string from most others. c uses the name only in error
        // text, so every decode site links to the same target.
        siteCache = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeType()), null);
      }
      catch (LinkageError linkageError) {
        siteCache = CallSiteCache.keep(3, null, linkageError);
      }
    }
    try {
      return (String)((CallSite)siteCache.get()).getTarget().invokeExact(i, j);
    }
    catch (Throwable e) {
      throw CallSiteCache.pass(e);
    }
  }

  private static String decodeSite3(int i, long j) {
    CallSiteCache siteCache;
    // Cell 4 is private to this site; sharing a cell between two sites would make the second reuse
    // the first site's call site.
    if ((siteCache = CallSiteCache.cells.get(4)) == null) {
      try {
        siteCache = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
      }
      catch (LinkageError linkageError) {
        siteCache = CallSiteCache.keep(4, null, linkageError);
      }
    }
    try {
      return (String)((CallSite)siteCache.get()).getTarget().invokeExact(i, j);
    }
    catch (Throwable e) {
      throw CallSiteCache.pass(e);
    }
  }

  private static String decodeSite4(int i, long j) {
    CallSiteCache siteCache;
    if ((siteCache = CallSiteCache.cells.get(5)) == null) {
      try {
        siteCache = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
      }
      catch (LinkageError linkageError) {
        siteCache = CallSiteCache.keep(5, null, linkageError);
      }
    }
    try {
      return (String)((CallSite)siteCache.get()).getTarget().invokeExact(i, j);
    }
    catch (Throwable e) {
      throw CallSiteCache.pass(e);
    }
  }

  private static String decodeSite5(int i, long j) {
    CallSiteCache siteCache;
    if ((siteCache = CallSiteCache.cells.get(6)) == null) {
      try {
        siteCache = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
      }
      catch (LinkageError linkageError) {
        siteCache = CallSiteCache.keep(6, null, linkageError);
      }
    }
    try {
      return (String)((CallSite)siteCache.get()).getTarget().invokeExact(i, j);
    }
    catch (Throwable e) {
      throw CallSiteCache.pass(e);
    }
  }

  /**
   * Used only for the channel separator in dispatchPrivateMessage's log line, not for an error
   * prefix.
   */
  private static String decodeSite6(int i, long j) {
    CallSiteCache siteCache;
    if ((siteCache = CallSiteCache.cells.get(7)) == null) {
      try {
        siteCache = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeType()), null);
      }
      catch (LinkageError linkageError) {
        siteCache = CallSiteCache.keep(7, null, linkageError);
      }
    }
    try {
      return (String)((CallSite)siteCache.get()).getTarget().invokeExact(i, j);
    }
    catch (Throwable e) {
      throw CallSiteCache.pass(e);
    }
  }

  private static String decodeSite7(int i, long j) {
    CallSiteCache siteCache;
    if ((siteCache = CallSiteCache.cells.get(8)) == null) {
      try {
        siteCache = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decodeType()), null);
      }
      catch (LinkageError linkageError) {
        siteCache = CallSiteCache.keep(8, null, linkageError);
      }
    }
    try {
      return (String)((CallSite)siteCache.get()).getTarget().invokeExact(i, j);
    }
    catch (Throwable e) {
      throw CallSiteCache.pass(e);
    }
  }

  private static String decodeSite8(int i, long j) {
    CallSiteCache siteCache;
    if ((siteCache = CallSiteCache.cells.get(9)) == null) {
      try {
        siteCache = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
      }
      catch (LinkageError linkageError) {
        siteCache = CallSiteCache.keep(9, null, linkageError);
      }
    }
    try {
      return (String)((CallSite)siteCache.get()).getTarget().invokeExact(i, j);
    }
    catch (Throwable e) {
      throw CallSiteCache.pass(e);
    }
  }

  private static String decodeSite9(int i, long j) {
    CallSiteCache siteCache;
    if ((siteCache = CallSiteCache.cells.get(10)) == null) {
      try {
        siteCache = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
      }
      catch (LinkageError linkageError) {
        siteCache = CallSiteCache.keep(10, null, linkageError);
      }
    }
    try {
      return (String)((CallSite)siteCache.get()).getTarget().invokeExact(i, j);
    }
    catch (Throwable e) {
      throw CallSiteCache.pass(e);
    }
  }

  private static String decodeSite10(int i, long j) {
    CallSiteCache siteCache;
    if ((siteCache = CallSiteCache.cells.get(11)) == null) {
      try {
        siteCache = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeType()), null);
      }
      catch (LinkageError linkageError) {
        siteCache = CallSiteCache.keep(11, null, linkageError);
      }
    }
    try {
      return (String)((CallSite)siteCache.get()).getTarget().invokeExact(i, j);
    }
    catch (Throwable e) {
      throw CallSiteCache.pass(e);
    }
  }

  /**
   * Write-once holder for either a linked value or the LinkageError from linking it. The shared
   * cells array gives bootstrapHandle and the eleven decode sites one slot each.
   */
  private static final class CallSiteCache
  {
    static final AtomicReferenceArray<CallSiteCache> cells;
    final Object value;
    final LinkageError error;

    static {
      // Size 12 covers indices 0 through 11; a site index outside that range would throw
      // IndexOutOfBoundsException.
      cells = new AtomicReferenceArray<>(12);
    }

    CallSiteCache(final Object value, final LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteCache keep(final int i, final Object value, final LinkageError error) {
      // compareAndSet keeps the first cell stored. When two threads race, both return the winner's
      // cell, and the losing value or error is dropped.
      CallSiteCache.cells.compareAndSet(i, null, new CallSiteCache(value, error));
      return CallSiteCache.cells.get(i);
    }

    Object get() {
      // A stored error is thrown on every get, so a failed link is never retried.
      if (this.error != null) {
        throw this.error;
      }
      return this.value;
    }

    static Object site(final MethodHandle bootstrap, final Object... args) {
      try {
        final Object result = bootstrap.invokeWithArguments(args);
        // Requires the bootstrap result to be a CallSite whose target type equals args[2], the
        // requested MethodType. Errors pass through unchanged, and any other Throwable is wrapped
        // in BootstrapMethodError.
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite)result).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return result;
      }
      catch (Error e) {
        throw e;
      }
      catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static Object constant(final MethodHandle bootstrap, final Object... args) {
      try {
        // Requires a bootstrap with at least two parameters and a Lookup first. Its result is
        // passed through an identity handle for the class in args[2], which converts or rejects
        // the value.
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
      }
      catch (Error e) {
        throw e;
      }
      catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static LinkageError failure(final ReflectiveOperationException readable) {
      // A LinkageError cause is returned as is. Otherwise IncompatibleClassChangeError is the
      // default, narrowed for IllegalAccessException, NoSuchMethodException or
      // NoSuchFieldException, and its cause is the original's cause when present, else the
      // original itself.
      if (readable.getCause() instanceof LinkageError) {
        return (LinkageError)readable.getCause();
      }
      LinkageError failure = new IncompatibleClassChangeError(readable.getMessage());
      if (readable instanceof IllegalAccessException) {
        failure = new IllegalAccessError(readable.getMessage());
      }
      if (readable instanceof NoSuchMethodException) {
        failure = new NoSuchMethodError(readable.getMessage());
      }
      if (readable instanceof NoSuchFieldException) {
        failure = new NoSuchFieldError(readable.getMessage());
      }
      failure.initCause((readable.getCause() == null) ? readable : readable.getCause());
      return failure;
    }

    /**
     * The same unchecked rethrow as the outer rethrow, used by the decode sites to pass failures
     * on unchanged.
     */
    static <T extends Throwable> RuntimeException pass(final Throwable x) throws T {
      throw (T)x;
    }
  }
}
