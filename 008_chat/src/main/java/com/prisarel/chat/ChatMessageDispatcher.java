/*
 * Turns incoming chat traffic into events and passes each to a handler: local public messages,
 * local private messages, private and public messages carrying proxy sender details, and virtual
 * messages with only an origin text. Each path builds an event and a record, dispatches through
 * one of the five handler objects made in the constructor, then writes a debug trace. Any failure
 * is caught and logged with a prefix text. Each prefix comes from a method handle linked once per
 * call site and kept in a `Linkage` cell. Class initialization computes the numeric constants and
 * fills the string table before any handler can run.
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

public class ChatMessageDispatcher {
   /**
    * Used by both `dispatchPublic` overloads, for the permission check and for the dispatch.
    */
   private final PublicMessageFilter publicFilter;
   /**
    * Used only by `sendPrivate`, both to check and to handle the message.
    */
   private final PrivateMessageFilter privateFilter;
   /**
    * Used only by `dispatchProxyPublic`.
    */
   private final PublicMessageHandler proxyPublicDispatcher;
   /**
    * Shared by all three proxy private paths, but only `sendProxyPrivate` asks it for a permission
    * check before dispatching.
    */
   private final PrivateMessageHandler privateDispatcher;
   /**
    * Used only by `dispatchVirtual`.
    */
   private final ChatEventDispatcher virtualDispatcher;
   /**
    * `x >>> n | x << ~n + 1` rotates a 32-bit int right by n mod 32, because `~n + 1` equals `-n`.
    * The `& ~0` leaves the result unchanged. Here 0x03000000 rotated right by 248 mod 32 = 24
    * gives 3.
    */
   private static int virtualStart = (50331648 >>> 248 | 50331648 << ~248 + 1) & ~0;
   private static int proxyPrivateIndex;
   private static int publicIndex;
   private static int privateIndex;
   private static int proxyPublicIndex;
   private static int proxyFormatsIndex;
   private static int sendPrivateIndex;
   /**
    * Read only by the five-argument `dispatchPublic`, which turns it into a boolean with `!= 0`.
    */
   private static int checkPermissionFlag;
   /**
    * Filled by `initStrings` during class initialization and read only as Base64 input when a text
    * is first requested.
    */
   private static String[] encryptedStrings;
   /**
    * Lazy cache of decoded texts. A null slot means that index has not been requested yet.
    */
   private static String[] decryptedStrings;
   private static long cipherSeed;
   /**
    * Each error text call passes an int and a long to its linked text method. Some callers combine
    * the int with a mask using `&`, and others combine the long with a mask using `^`, so changing
    * one field of a pair changes the value sent.
    */
   private static int proxyPrivateErrorIndex;
   private static int proxyPrivateErrorIndexMask;
   private static long proxyPrivateErrorKey;
   private static int publicCheckErrorIndex;
   private static long publicCheckErrorKey;
   private static long publicCheckErrorKeyMask;
   private static int publicDispatchErrorIndex;
   private static int publicDispatchErrorIndexMask;
   private static long publicDispatchErrorKey;
   private static int proxyPrivateCheckErrorIndex;
   private static long proxyPrivateCheckErrorKey;
   private static long proxyPrivateCheckErrorKeyMask;
   private static int proxyPrivateSendErrorIndex;
   private static int proxyPrivateSendErrorIndexMask;
   private static long proxyPrivateSendErrorKey;
   private static int proxyFormatsErrorIndex;
   private static long proxyFormatsErrorKey;
   private static long proxyFormatsErrorKeyMask;
   private static int virtualErrorIndex;
   private static long virtualErrorKey;
   private static int proxyPublicErrorIndex;
   private static int proxyPublicErrorIndexMask;
   private static long proxyPublicErrorKey;
   private static int privateCheckErrorIndex;
   private static int privateCheckErrorIndexMask;
   private static long privateCheckErrorKey;
   private static int channelSeparatorIndex;
   private static int channelSeparatorIndexMask;
   private static long channelSeparatorKey;
   private static int privateDispatchErrorIndex;
   private static long privateDispatchErrorKey;
   private static long privateDispatchErrorKeyMask;
   /**
    * Sizes and slot positions for the three-format array built in
    * `dispatchProxyPrivateWithFormats`.
    */
   private static int formatArraySize;
   private static int senderViewFormatIndex;
   private static int receiverViewFormatIndex;
   private static int bothFormatIndex;
   /**
    * Must be large enough for every index later passed to the text cache, or the lookup throws
    * `ArrayIndexOutOfBoundsException`.
    */
   private static int decryptedCacheSize;
   private static int stringTableSize;

   static {
      // Rotating 0 by any amount stays 0, so `virtualErrorIndex` is 0.
      virtualErrorIndex = 0 >>> 87 | 0 << -87;
      // `Long.reverse` mirrors the 64 bits, so the stored long is the bit-reversed form of the
      // literal.
      virtualErrorKey = Long.reverse(-5578790718307054711L);
      // 8 rotated right by 67 mod 32 = 3 gives 1, so `checkPermissionFlag` is 1. The five-argument
      // `dispatchPublic` therefore passes `true` and always checks permission.
      checkPermissionFlag = 8 >>> 67 | 8 << -67;
      publicCheckErrorIndex = 512 >>> 73 | 512 << -73;
      publicCheckErrorKey = Long.reverse(-246528759500387447L);
      publicCheckErrorKeyMask = Long.reverse(5620492334958379008L);
      publicIndex = 524288 >>> 240 | 524288 << -240;
      publicDispatchErrorIndex = 32768 >>> 14 | 32768 << -14;
      publicDispatchErrorIndexMask = -1 >>> 117 | -1 << ~117 + 1;
      publicDispatchErrorKey = Long.reverse(-5578790718307054711L);
      privateCheckErrorIndex = -1073741824 >>> 190 | -1073741824 << -190;
      // Reversing -1 (all bits set) gives -1 again, so a mask ANDed with this leaves the index
      // unchanged.
      privateCheckErrorIndexMask = Integer.reverse(-1);
      privateCheckErrorKey = Long.reverse(-5578790718307054711L);
      sendPrivateIndex = -2147483647 >>> 190 | -2147483647 << -190;
      // 0x20000000 has only bit 29 set, and reversing moves it to bit 2, giving 4.
      channelSeparatorIndex = Integer.reverse(536870912);
      channelSeparatorIndexMask = Integer.reverse(-1);
      channelSeparatorKey = Long.reverse(-5578790718307054711L);
      privateDispatchErrorIndex = (20 >>> 162 | 20 << -162) & ~0;
      privateDispatchErrorKey = Long.reverse(-246528759500387447L);
      privateDispatchErrorKeyMask = Long.reverse(5620492334958379008L);
      // 0x60000000 has bits 30 and 29 set, and reversing gives bits 1 and 2, that is 6. Several
      // record indices below use the same literal and so share the value 6.
      proxyPublicIndex = Integer.reverse(1610612736);
      proxyPublicErrorIndex = Integer.reverse(1610612736);
      proxyPublicErrorIndexMask = Integer.reverse(-1);
      proxyPublicErrorKey = Long.reverse(-5578790718307054711L);
      proxyPrivateCheckErrorIndex = 229376 >>> 143 | 229376 << ~143 + 1;
      proxyPrivateCheckErrorKey = Long.reverse(-246528759500387447L);
      proxyPrivateCheckErrorKeyMask = Long.reverse(5620492334958379008L);
      privateIndex = Integer.reverse(1610612736);
      proxyPrivateSendErrorIndex = (8 >>> 32 | 8 << ~32 + 1) & ~0;
      proxyPrivateSendErrorIndexMask = -1 >>> 134 | -1 << -134;
      proxyPrivateSendErrorKey = Long.reverse(-5578790718307054711L);
      proxyPrivateIndex = Integer.reverse(1610612736);
      proxyPrivateErrorIndex = 2304 >>> 8 | 2304 << -8;
      proxyPrivateErrorIndexMask = Integer.reverse(-1);
      proxyPrivateErrorKey = Long.reverse(-5578790718307054711L);
      // 0xC0000000 reversed is 3, so the format array has three slots.
      formatArraySize = Integer.reverse(-1073741824);
      senderViewFormatIndex = 0 >>> 20 | 0 << -20;
      // `Integer.MIN_VALUE` is bit 31 alone, and reversing gives 1.
      receiverViewFormatIndex = Integer.reverse(Integer.MIN_VALUE);
      // 524288 is 2^19, and rotating right by 82 mod 32 = 18 gives 2. The three format slots are
      // therefore 0, 1 and 2 with no overlap.
      bothFormatIndex = (524288 >>> 82 | 524288 << ~82 + 1) & ~0;
      proxyFormatsIndex = Integer.reverse(1610612736);
      proxyFormatsErrorIndex = Integer.reverse(1342177280);
      proxyFormatsErrorKey = Long.reverse(-246528759500387447L);
      proxyFormatsErrorKeyMask = Long.reverse(5620492334958379008L);
      // 46137344 is 44 × 2^20, and rotating right by 150 mod 32 = 22 gives 11 with no bits
      // wrapping.
      decryptedCacheSize = (46137344 >>> 150 | 46137344 << ~150 + 1) & ~0;
      // 352 rotated right by 197 mod 32 = 5 is 352 / 32 = 11, matching the cache size. This is the
      // eleven slots 0 to 10 that `initStrings` writes.
      stringTableSize = 352 >>> 197 | 352 << ~197 + 1;
      // Both arrays must exist before `initStrings` runs, since it stores into `encryptedStrings`
      // directly and would fail with a `NullPointerException` otherwise.
      decryptedStrings = new String[decryptedCacheSize];
      encryptedStrings = new String[stringTableSize];
      initStrings();
   }

   /**
    * Takes sender and receiver as UUIDs plus display names rather than `Player` objects, and runs
    * no permission check. The formats come from `getProxyTellFormats` for the given channel and
    * message index.
    */
   void dispatchProxyPrivate(PrivateChannel privateChannel, UUID sender, UUID receiver, String senderDisplayName, String receiverDisplayName, String message, String command, int messageIndex) {
      // The event's `start` value is copied into the record before dispatch, so the record and
      // debug output share the event's timing origin.
      ProxyPrivateMessageEvent event = new ProxyPrivateMessageEvent(privateChannel, sender, receiver, senderDisplayName, receiverDisplayName, message, command, messageIndex, ProxyPrivateMessageEvent.getProxyTellFormats(privateChannel, messageIndex));
      EventRecord record = new EventRecord(proxyPrivateIndex, event.start);

      try {
         this.privateDispatcher.dispatch(event, record);
         ChatMessenger.debugEvent(senderDisplayName, privateChannel.getName(), (MessageEvent) event, record);
      } catch (Throwable error) {
         // Any throwable from dispatch or from the debug trace is logged here and not rethrown.
         // The caller never learns the send failed.
         Logger2.log(proxyPrivateErrorText(proxyPrivateErrorIndex & proxyPrivateErrorIndexMask, proxyPrivateErrorKey) + event, error);
      }

   }

   /**
    * An offline player returns at once with no event and no log. When `checkPermission` is false,
    * the `||` short-circuits and the filter is never consulted.
    */
   public void dispatchPublic(PublicChannel publicChannel, Player player, ChannelMatcher matcher, String message, @Nullable String origin, @Nullable Consumer<PublicMessageEvent> consumer, boolean checkPermission) {
      if (player.isOnline()) {
         boolean allowed;
         try {
            allowed = !checkPermission || this.publicFilter.allows(publicChannel, player, matcher);
         } catch (Throwable error) {
            // A failing permission check is logged with the player's name and stops the send, so
            // no event is built.
            Logger2.log(publicCheckErrorText(publicCheckErrorIndex, publicCheckErrorKey ^ publicCheckErrorKeyMask) + player.getName(), error);
            return;
         }

         if (allowed) {
            PublicMessageEvent event = new PublicMessageEvent(publicChannel, player, message);
            EventRecord record = new EventRecord(publicIndex, event.start);

            try {
               // Tagging runs before dispatch so handlers already see the origin on the event. A
               // null origin skips tagging.
               if (origin != null) {
                  MessageTagger.tagMessage(event, origin);
               }

               // `consumer` may be null here, and it is passed through unchanged.
               this.publicFilter.dispatch(event, record, consumer);
               ChatMessenger.debugEvent(player.getName(), publicChannel.getName(), (MessageEvent) event, record);
            } catch (Throwable error) {
               Logger2.log(publicDispatchErrorText(publicDispatchErrorIndex & publicDispatchErrorIndexMask, publicDispatchErrorKey) + event, error);
            }
         }
      }
   }

   /**
    * Unlike `dispatchPublic`, this checks neither sender nor receiver for being online. A denial
    * from the check returns silently.
    */
   public void sendProxyPrivate(PrivateChannel privateChannel, Player player, ChannelMatcher matcher, RemotePlayer receiver, String message, String command, int messageIndex) {
      try {
         if (!this.privateDispatcher.allows(privateChannel, player, matcher, receiver)) {
            return;
         }
      } catch (Throwable error) {
         // A check failure logs with the command text appended, not the event, because no event
         // exists yet.
         Logger2.log(proxyPrivateCheckErrorText(proxyPrivateCheckErrorIndex, proxyPrivateCheckErrorKey ^ proxyPrivateCheckErrorKeyMask) + command, error);
         return;
      }

      // Builds the same event type as `dispatchProxyPrivate`, but takes the IDs and names from the
      // live player and the remote receiver.
      ProxyPrivateMessageEvent event = new ProxyPrivateMessageEvent(privateChannel, player.getUniqueId(), receiver.getUniqueId(), player.getName(), receiver.getName(), message, command, messageIndex, ProxyPrivateMessageEvent.getProxyTellFormats(privateChannel, messageIndex));
      EventRecord record = new EventRecord(privateIndex, event.start);

      try {
         this.privateDispatcher.dispatch(event, record);
         ChatMessenger.debugEvent(player.getName(), privateChannel.getName(), (MessageEvent) event, record);
      } catch (Throwable error) {
         Logger2.log(proxyPrivateSendErrorText(proxyPrivateSendErrorIndex & proxyPrivateSendErrorIndexMask, proxyPrivateSendErrorKey) + event, error);
      }
   }

   // Bootstrap that links a call site to the text lookup method.
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         // Looks up a static method whose name is built from a byte array and whose type is parsed
         // from a descriptor string. `asType` then adapts it to the type the caller asked for, and
         // the result is wrapped in a `MutableCallSite`.
         return new MutableCallSite(lookup.findStatic(ChatMessageDispatcher.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorStrings.decrypt("", (byte) 82, 66), ChatMessageDispatcher.class.getClassLoader())).asType(type));
      } catch (Exception error) {
         // Any lookup or parsing failure becomes a `RuntimeException` whose message includes the
         // requested name and type. `Linkage.site` then wraps it in a `BootstrapMethodError`.
         throw new RuntimeException(LinkStrings.reveal("", (byte) 82, 70) + name + LogStrings.reveal("", (byte) 82, 70) + type.toString(), error);
      }
   }

   public ChatMessageDispatcher(nChat plugin) {
      this.virtualDispatcher = new ChatEventDispatcher(plugin);
      this.publicFilter = new PublicMessageFilter(plugin);
      this.privateFilter = new PrivateMessageFilter(plugin);
      this.proxyPublicDispatcher = new PublicMessageHandler(plugin);
      // The private handler receives this dispatcher, so it may call back into these methods.
      this.privateDispatcher = new PrivateMessageHandler(plugin, this);
   }

   public void dispatchProxyPrivateWithFormats(PrivateChannel privateChannel, UUID sender, UUID receiver, String senderDisplayName, String receiverDisplayName, String message, String command, int messageIndex, String senderViewFormat, String receiverViewFormat, String formatForBoth, Consumer<ProxyPrivateMessageEvent> handler) {
      // With the constants above, this is a 3-slot array: sender view at 0, receiver view at 1,
      // and the shared format at 2.
      String[] formats = new String[formatArraySize];
      formats[senderViewFormatIndex] = senderViewFormat;
      formats[receiverViewFormatIndex] = receiverViewFormat;
      formats[bothFormatIndex] = formatForBoth;
      ProxyPrivateMessageEvent event = new ProxyPrivateMessageEvent(privateChannel, sender, receiver, senderDisplayName, receiverDisplayName, message, command, messageIndex, formats);
      EventRecord record = new EventRecord(proxyFormatsIndex, event.start);

      try {
         // The handler runs before dispatch so it can change the event first. If it throws, or is
         // null, the error is logged and the event is never dispatched.
         handler.accept(event);
         this.privateDispatcher.dispatch(event, record);
         ChatMessenger.debugEvent(senderDisplayName, privateChannel.getName(), (MessageEvent) event, record);
      } catch (Throwable error) {
         Logger2.log(proxyFormatsErrorText(proxyFormatsErrorIndex, proxyFormatsErrorKey ^ proxyFormatsErrorKeyMask) + event, error);
      }

   }

   public void dispatchVirtual(PublicChannel publicChannel, String message, String origin, boolean ignoreMute, @Nullable Consumer<VirtualMessageEvent> consumer) {
      VirtualMessageEvent event = new VirtualMessageEvent(publicChannel, message, origin, ignoreMute);
      // `virtualStart` evaluates to 3.
      EventRecord record = new EventRecord(virtualStart, event.start);

      try {
         this.virtualDispatcher.dispatchMessage(event, record, consumer);
         // There is no player, so the origin text stands in as the name in the debug trace.
         ChatMessenger.debugEvent(origin, publicChannel.getName(), (MessageEvent) event, record);
      } catch (Throwable error) {
         Logger2.log(virtualErrorText(virtualErrorIndex, virtualErrorKey) + event, error);
      }

   }

   /**
    * `consumer` is not marked nullable. A null value throws inside the `try`, is logged, and skips
    * dispatch.
    */
   public void dispatchProxyPublic(PublicChannel publicChannel, UUID sender, String senderDisplayName, String receiverDisplayName, String message, boolean ignoreMute, Consumer<ProxyPublicMessageEvent> consumer) {
      ProxyPublicMessageEvent event = new ProxyPublicMessageEvent(publicChannel, sender, senderDisplayName, receiverDisplayName, message, ignoreMute);
      EventRecord record = new EventRecord(proxyPublicIndex, event.start);

      try {
         // The consumer sees the event before the handler does.
         consumer.accept(event);
         this.proxyPublicDispatcher.handlePublicMessage(event, record);
         ChatMessenger.debugEvent(senderDisplayName, publicChannel.getName(), (MessageEvent) event, record);
      } catch (Throwable error) {
         Logger2.log(proxyPublicErrorText(proxyPublicErrorIndex & proxyPublicErrorIndexMask, proxyPublicErrorKey) + event, error);
      }

   }

   /**
    * Only the sender's online state is checked. A denial or a thrown check ends the call before
    * any event exists.
    */
   public void sendPrivate(PrivateChannel privateChannel, PrivateChannel senderChannel, Player sender, Player receiver, String message) {
      if (sender.isOnline()) {
         boolean allowed;
         try {
            allowed = this.privateFilter.allows(privateChannel, sender, receiver);
         } catch (Throwable error) {
            Logger2.log(privateCheckErrorText(privateCheckErrorIndex & privateCheckErrorIndexMask, privateCheckErrorKey) + sender.getName(), error);
            return;
         }

         if (allowed) {
            PrivateMessageEvent event = new PrivateMessageEvent(privateChannel, senderChannel, sender, receiver, message);
            EventRecord record = new EventRecord(sendPrivateIndex, event.start);

            try {
               this.privateFilter.handlePrivateMessage(event, record);
               // The debug channel label joins the target channel name and the sender channel name
               // with a separator text.
               ChatMessenger.debugEvent(sender.getName(), privateChannel.getName() + channelSeparatorText(channelSeparatorIndex & channelSeparatorIndexMask, channelSeparatorKey) + senderChannel.getName(), (MessageEvent) event, record);
            } catch (Throwable error) {
               Logger2.log(privateDispatchErrorText(privateDispatchErrorIndex, privateDispatchErrorKey ^ privateDispatchErrorKeyMask) + event, error);
            }

         }
      }
   }

   public void dispatchPublic(PublicChannel publicChannel, Player player, ChannelMatcher matcher, String message, @Nullable String origin) {
      // The flag is 1, so this overload always checks permission and passes no consumer.
      this.dispatchPublic(publicChannel, player, matcher, message, origin, null, checkPermissionFlag != 0);
   }

   private static void initStrings() {
      try {
         // The seed is XORed with a fixed long to get the 64-bit key material for the
         // `DESKeySpec`.
         cipherSeed = -7938736751275398849L;
         long derivedKey = cipherSeed ^ 0xf14fccbed42ceba0L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         byte[] rawKey = new byte[8];
         // Splits the long into 8 bytes, most significant first.
         rawKey[0] = (byte) (int) (derivedKey >>> 56);
         for (int position = 1; position < 8; position++) {
            // Shifting left by `position*8` drops the higher bytes, and `>>> 56` keeps the next
            // one. For position 1, this takes bits 55 to 48.
            rawKey[position] = (byte) (int) (derivedKey << position * 8 >>> 56);
         }

         // Mode 2 is `Cipher.DECRYPT_MODE`, and the IV is eight zero bytes.
         cipher.init(2, factory.generateSecret(new DESKeySpec(rawKey)), new IvParameterSpec(new byte[8]));
         // With one stage, the loop runs once with stage 0 and fills slots 0 to 10.
         int stageCount = 1;
         for (int stage = 0; stage < stageCount; stage++) {
            switch (stage) {
               case 0:
                  encryptedStrings[0] = ChannelStrings.restore("", (byte) 120, 69);
                  encryptedStrings[1] = FormatStrings.decrypt("", (byte) 120, 66);
                  encryptedStrings[2] = MessageStrings.restore("", (byte) 120, 69);
                  encryptedStrings[3] = PlayerStrings.unpack("", (byte) 120, 68);
                  encryptedStrings[4] = ProxyStrings.restore("", (byte) 120, 69);
                  encryptedStrings[5] = PlayerStrings.unmask("", (byte) 120, 67);
                  encryptedStrings[6] = ConsoleStrings.reveal("", (byte) 120, 70);
                  encryptedStrings[7] = CommandStrings.restore("", (byte) 120, 69);
                  encryptedStrings[8] = ConfigStrings.decrypt("", (byte) 120, 66);
                  encryptedStrings[9] = MessageStrings.decode("", (byte) 120, 65);
                  encryptedStrings[10] = FilterStrings.decrypt("", (byte) 120, 66);
                  break;
               case 1:
                  encryptedStrings[0] = ConsoleStrings.decode("", (byte) 120, 65);
                  encryptedStrings[1] = MessageStrings.decode("", (byte) 120, 65);
                  encryptedStrings[2] = MentionStrings.decode("", (byte) 120, 65);
                  encryptedStrings[3] = CommandStrings.decrypt("", (byte) 120, 66);
                  encryptedStrings[4] = ProxyStrings.unpack("", (byte) 120, 68);
                  encryptedStrings[5] = ConfigStrings.unpack("", (byte) 120, 68);
                  encryptedStrings[6] = TellStrings.unmask("", (byte) 120, 67);
                  encryptedStrings[7] = MuteStrings.unmask("", (byte) 120, 67);
                  encryptedStrings[8] = LinkStrings.decrypt("", (byte) 120, 66);
                  encryptedStrings[9] = SpyStrings.decode("", (byte) 120, 65);
                  encryptedStrings[10] = ReplyStrings.unpack("", (byte) 120, 68);
                  break;
               case 2:
                  encryptedStrings[0] = BroadcastStrings.reveal("", (byte) 120, 70);
                  break;
               case 4:
                  encryptedStrings[0] = AlderStrings.reveal("", (byte) 120, 70);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable error) {
         // `rethrow` passes the original throwable on unchanged. Because this runs during class
         // initialization, a failure here makes the class fail to initialize.
         throw rethrow(error);
      }
   }

   // Decrypts the text at the given index once and caches it.
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // Uses the same key derivation as `initStrings`, except the caller's key is also XORed with
      // 0x72.
      long derivedKey = key ^ 0x72L ^ 0xf14fccbed42ceba0L;
      // Only the first request for an index decodes it. Later calls return the cached string
      // without touching the cipher.
      if (decryptedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory factory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception error) {
            // Failing to obtain the cipher or key factory raises a `RuntimeException` with a fixed
            // message, and the cache slot stays null.
            throw new RuntimeException(CharScrambler.decrypt("", (byte) 88, 66));
         }
         byte[] rawKey = new byte[8];
         rawKey[0] = (byte) (int) (derivedKey >>> 56);
         for (int position = 1; position < 8; position++) {
            rawKey[position] = (byte) (int) (derivedKey << position * 8 >>> 56);
         }
         cipher.init(2, factory.generateSecret(new DESKeySpec(rawKey)), new IvParameterSpec(new byte[8]));
         // The table entry is Base64-decoded, decrypted, and read as UTF-8. A wrong key or a
         // corrupt entry throws `BadPaddingException` or `IllegalBlockSizeException` to the
         // caller.
         decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
      }
      return decryptedStrings[index];
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The unchecked cast is erased at run time. The original throwable therefore propagates
      // as-is, and callers need not declare checked exceptions. The `RuntimeException` return type
      // only lets callers write `throw rethrow(e)`.
      throw (T) thrown;
   }

   private static String proxyPrivateErrorText(int index, long key) {
      // Cell 0 holds this call site. The first caller links it through the bootstrap handle with
      // the type `(int,long)String`. Any `LinkageError`, including one raised while getting the
      // bootstrap handle, is kept in the cell and rethrown on every later call.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         // `invokeExact` needs the call's descriptor to be exactly `(int,long)String`. The
         // `(String)` cast and the `int` and `long` argument types make it so, and `Linkage.site`
         // has already checked that the target has that type.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         // Errors from the linked method propagate unchanged, including checked exceptions from
         // the decrypting path.
         throw Linkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 1 caches the bootstrap handle that every text method shares, so the reflective lookup
      // happens at most once.
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            // Looks up a static method of this class with the signature `(Lookup, String,
            // MethodType)Object`.
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ChatMessageDispatcher.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective failures are turned into the matching `LinkageError`, so that the cell
            // and `get()` only ever deal in errors.
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      // This is the bootstrap signature that `bootstrapHandle` looks up.
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType textType() {
      Class<?>[] parameters = {int.class, long.class};
      // Every text method links to this type, and `Linkage.site` rejects a target of any other
      // type.
      return MethodType.methodType(String.class, parameters);
   }

   private static String publicCheckErrorText(int index, long key) {
      // Cell 2, linked and invoked in the same way as cell 0.
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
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

   private static String publicDispatchErrorText(int index, long key) {
      // Cell 3, with the same pattern.
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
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

   private static String proxyPrivateCheckErrorText(int index, long key) {
      // Cell 4, with the same pattern.
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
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

   private static String proxyPrivateSendErrorText(int index, long key) {
      // Cell 5, with the same pattern.
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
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

   private static String proxyFormatsErrorText(int index, long key) {
      // Cell 6, with the same pattern.
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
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

   private static String virtualErrorText(int index, long key) {
      // Cell 7, with the same pattern.
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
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

   private static String proxyPublicErrorText(int index, long key) {
      // Cell 8, with the same pattern.
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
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

   private static String privateCheckErrorText(int index, long key) {
      // Cell 9, with the same pattern.
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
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

   private static String channelSeparatorText(int index, long key) {
      // Cell 10. This one supplies the separator in `sendPrivate`'s debug label.
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String privateDispatchErrorText(int index, long key) {
      // Cell 11, the highest index. `cells` has 12 slots, so adding a text method means enlarging
      // it.
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // Links each call site once and keeps either the result or the linkage error.
   private static final class Linkage {
      /**
       * Slot 1 holds the bootstrap handle. Slots 0 and 2 to 11 each hold one call site.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(12);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // Only the first record stored in a cell survives. When two threads link at once, the
         // loser discards its own record and uses the winner's, whether that holds a value or an
         // error.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (error != null) {
            // A cached linkage failure is thrown again on every access instead of retrying the
            // link.
            throw error;
         }
         return value;
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            // `arguments` are the lookup, the name and the requested `MethodType`, in that order,
            // matching the bootstrap signature.
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            // `arguments[2]` is the requested type. A call site whose target differs from it is
            // rejected even if it is otherwise usable.
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            // Errors pass through as they are. Any other throwable becomes a
            // `BootstrapMethodError`, a `LinkageError`, so the text methods' catch blocks cache
            // it.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Requires a bootstrap with at least two parameters whose first is a `Lookup`.
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            // The bootstrap result is passed through an identity handle for the class in
            // `arguments[2]`. A result of another type fails the conversion and ends up as a
            // `BootstrapMethodError`.
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A `LinkageError` cause is returned directly, without wrapping.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         }
         // Defaults to `IncompatibleClassChangeError`. The three checks below replace it with a
         // more specific error for access, missing-method and missing-field failures.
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
         // The cause is the reflective exception's own cause when there is one, otherwise the
         // exception itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         // Works like `rethrow`. The throwable leaves unchanged, and callers write `throw
         // Linkage.pass(e)` to satisfy the compiler.
         throw (T) thrown;
      }
   }
}
