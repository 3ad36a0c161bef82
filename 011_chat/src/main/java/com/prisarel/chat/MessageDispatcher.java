/*
 * Routes chat traffic of several kinds (local private, local public, virtual, proxied private in
 * three variants, proxied public) to per-kind handler objects, each time building an event,
 * wrapping it in a ChatTimeline, calling the handler and then ChatMessages.logEvent. Failures are
 * caught and passed to ErrorLogger with a prefix text, and failed permission checks on local
 * messages also send the sender a text. Those texts come from a thirteen-slot encrypted string
 * table that the static initializer fills and that a() decrypts lazily, reached through
 * MethodHandle call sites whose linkage is cached in LinkageCell slots. The static initializer
 * must finish before any dispatch method runs, because every index, key and array it sets is read
 * by those methods.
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
 * One instance owns one handler of each kind; all string-table state is static and shared by every
 * instance.
 */
public class MessageDispatcher {

    /**
     * Rotating 50331648 (3 << 24) right by 88 mod 32 = 24 gives 3, and & ~0 keeps it, so virtual
     * messages get timeline id 3.
     */
    private static int virtualTimelineId = (50331648 >>> 88 | 50331648 << -88) & ~0;
    /**
     * Each error-text site has an index into the string table, an optional mask ANDed with it, a
     * key passed as the second argument, and the length of the empty argument array given to
     * ErrorLogger; the static block below sets all of them.
     */
    private static int virtualErrorIndex;
    private static int virtualErrorMask;
    private static long virtualErrorKey;
    private static int virtualErrorArgCount;
    /**
     * Nonzero means publicMessageDefault turns filtering on; the static block sets it to 1.
     */
    private static int publicFilterFlag;
    private static int publicDeniedIndex;
    private static long publicDeniedKey;
    private static long publicDeniedKeyMask;
    private static int publicCheckErrorIndex;
    private static long publicCheckErrorKey;
    private static long publicCheckErrorKeyMask;
    private static int publicCheckErrorArgCount;
    private static int publicTimelineId;
    private static int publicErrorIndex;
    private static long publicErrorKey;
    private static long publicErrorKeyMask;
    private static int publicErrorArgCount;
    private static int privateDeniedIndex;
    private static long privateDeniedKey;
    private static int privateCheckErrorIndex;
    private static int privateCheckErrorMask;
    private static long privateCheckErrorKey;
    private static int privateCheckErrorArgCount;
    private static int privateTimelineId;
    private static int channelSeparatorIndex;
    private static int channelSeparatorMask;
    private static long channelSeparatorKey;
    private static int privateErrorIndex;
    private static long privateErrorKey;
    private static long privateErrorKeyMask;
    private static int privateErrorArgCount;
    private static int proxyPublicTimelineId;
    private static int proxyPublicErrorIndex;
    private static long proxyPublicErrorKey;
    private static int proxyPublicErrorArgCount;
    private static int proxyCheckErrorIndex;
    private static int proxyCheckErrorMask;
    private static long proxyCheckErrorKey;
    private static int proxyCheckErrorArgCount;
    private static int proxyTimelineId;
    private static int proxyErrorIndex;
    private static long proxyErrorKey;
    private static long proxyErrorKeyMask;
    private static int proxyErrorArgCount;
    private static int proxyByIdTimelineId;
    private static int proxyByIdErrorIndex;
    private static long proxyByIdErrorKey;
    private static int proxyByIdErrorArgCount;
    /**
     * Length of the formats array built in proxyPrivateMessageWithFormats and the three slot
     * positions inside it; set to 3, 0, 1 and 2, so every slot is in range.
     */
    private static int formatCount;
    private static int toFormatSlot;
    private static int fromFormatSlot;
    private static int spyFormatSlot;
    private static int proxyFormatsTimelineId;
    private static int proxyFormatsErrorIndex;
    private static long proxyFormatsErrorKey;
    private static long proxyFormatsErrorKeyMask;
    private static int proxyFormatsErrorArgCount;
    /**
     * Both arrays are sized 13 by the static block; a() reads slot n of each, so any index passed
     * to a text helper must stay in 0..12.
     */
    private static int decryptedCacheSize;
    private static int encryptedCount;
    /**
     * Holds the seed that initStringTable XORs with a constant to build its key.
     */
    private static long tableSeed;
    /**
     * Base64 text per slot, filled once by initStringTable and read by a().
     */
    private static String[] encryptedStrings;
    /**
     * Decrypted text per slot, null until a() first decodes that slot, then reused for every later
     * call.
     */
    private static String[] decryptedCache;


    /**
     * Created once in the constructor and never replaced; each dispatch method uses exactly one of
     * them.
     */
    private final ChatEventHandler virtualHandler;
    private final PrivateMessageListener privateHandler;
    private final PublicMessageHandler publicHandler;
    private final PrivateMessageHandler proxyHandler;
    private final ProxyPublicMessageHandler proxyPublicHandler;

    /**
     * The proxy handler receives this dispatcher, so it is constructed last, after the other
     * handlers exist.
     */
    public MessageDispatcher(nChat plugin) {
        virtualHandler = new ChatEventHandler(plugin);
        publicHandler = new PublicMessageHandler(plugin);
        privateHandler = new PrivateMessageListener(plugin);
        proxyPublicHandler = new ProxyPublicMessageHandler(plugin);
        proxyHandler = new PrivateMessageHandler(plugin, this);
    }

    /**
     * Sends a private message between two local players over a pair of channels; nothing happens
     * when the sender is offline or the permission check rejects it.
     */
    public void privateMessage(
            PrivateChannel localChannel,
            PrivateChannel remoteChannel,
            Player sender,
            Player target,
            String message) {
        // An offline sender is dropped before any check, event or log entry is made.
        if (!sender.isOnline()) return;

        try {
            // A false result returns silently; only a thrown check is reported to the sender
            // below.
            if (!privateHandler.canSendPrivateMessage(localChannel, sender, target)) {
                return;
            }
        } catch (Throwable t) {
            // With privateDeniedIndex 4 the sender is sent table text 4, then the failure is
            // logged with table text 5 followed by the sender's name, and the method returns
            // without building an event.
            sender.sendMessage(privateDeniedText(privateDeniedIndex, privateDeniedKey));
            ErrorLogger.log(privateCheckErrorText(privateCheckErrorIndex & privateCheckErrorMask, privateCheckErrorKey) + sender.getName(), t,
                    new Object[privateCheckErrorArgCount]);
            return;
        }
        // The event is built only after the check passes, and its start value seeds the timeline,
        // so the timeline begins when the event exists.
        PrivateMessageEvent event = new PrivateMessageEvent(localChannel, remoteChannel, sender, target, message);
        // privateTimelineId is 6, the same id the proxy dispatch paths use.
        ChatTimeline timeline = new ChatTimeline(privateTimelineId, event.start);
        try {
            privateHandler.onPrivateMessage(event, timeline);
            // Logging runs only if the handler returns normally; a handler exception skips it and
            // lands in the catch below.
            ChatMessages.logEvent(
                    sender.getName(),
                    localChannel.getName() + channelSeparatorText(channelSeparatorIndex & channelSeparatorMask, channelSeparatorKey) + remoteChannel.getName(),
                    (MessageEvent) event,
                    timeline);
        } catch (Throwable t) {
            // The key is XORed with its mask before the call; with index 7 the log line is that
            // text followed by the event's string form.
            ErrorLogger.log(privateErrorText(privateErrorIndex, privateErrorKey ^ privateErrorKeyMask) + event, t,
                    new Object[privateErrorArgCount]);
        }
    }

    /**
     * Shortcut with no message tags and no consumer; publicFilterFlag is 1, so the permission
     * filter is always applied here.
     */
    public void publicMessageDefault(
            PublicChannel channel,
            Player sender,
            ChannelManager channelManager,
            String format,
            @Nullable String message) {
        publicMessage(channel, sender, channelManager, format, message, null, publicFilterFlag != 0);
    }

    /**
     * Sends a public message to a channel; useFilter false skips the permission check, and a null
     * message skips tag parsing.
     */
    public void publicMessage(
            PublicChannel channel,
            Player sender,
            ChannelManager channelManager,
            String format,
            @Nullable String message,
            @Nullable Consumer<PublicMessageEvent> consumer,
            boolean useFilter) {
        // Offline senders are dropped before filtering, as in privateMessage.
        if (!sender.isOnline()) return;
        try {
            // Short-circuit: when useFilter is false canSend is never called, so it cannot throw
            // either.
            if (useFilter && !publicHandler.canSend(channel, sender, channelManager)) {
                return;
            }
        } catch (Throwable t) {
            // A throwing check sends the sender table text 1 and logs table text 2 plus the
            // sender's name; both keys are unmasked by XOR first.
            sender.sendMessage(publicDeniedText(publicDeniedIndex, publicDeniedKey ^ publicDeniedKeyMask));
            ErrorLogger.log(publicCheckErrorText(publicCheckErrorIndex, publicCheckErrorKey ^ publicCheckErrorKeyMask) + sender.getName(), t,
                    new Object[publicCheckErrorArgCount]);
            return;
        }
        // The event carries the format only; the message body is added by applyTags when present.
        PublicMessageEvent event = new PublicMessageEvent(channel, sender, format);
        ChatTimeline timeline = new ChatTimeline(publicTimelineId, event.start);
        try {
            if (message != null) {
                // Tags are applied before dispatch so the handler and consumer see the parsed
                // event.
                ChatTagParser.applyTags(event, message);
            }
            // The consumer, possibly null, is handed to the handler, which decides when to call
            // it.
            publicHandler.dispatch(event, timeline, consumer);
            ChatMessages.logEvent(sender.getName(), channel.getName(), (MessageEvent) event, timeline);
        } catch (Throwable t) {
            // Any failure in tags, dispatch or logging is logged with table text 3 and the event;
            // the sender is not told.
            ErrorLogger.log(publicErrorText(publicErrorIndex, publicErrorKey ^ publicErrorKeyMask) + event, t,
                    new Object[publicErrorArgCount]);
        }
    }

    /**
     * Sends a message with a sender name but no Player, so there is no online check and no
     * permission check.
     */
    public void virtualMessage(
            PublicChannel channel,
            String format,
            String senderName,
            boolean cancelSender,
            @Nullable Consumer<VirtualMessageEvent> consumer) {
        VirtualMessageEvent event = new VirtualMessageEvent(channel, format, senderName, cancelSender);
        // virtualTimelineId is 3, the only dispatch path that does not use 6 or 8.
        ChatTimeline timeline = new ChatTimeline(virtualTimelineId, event.start);
        try {
            virtualHandler.dispatchMessage(event, timeline, consumer);
            ChatMessages.logEvent(
                    senderName,
                    channel.getName(),
                    (MessageEvent) event,
                    timeline);
        } catch (Throwable t) {
            // Index is 0 & -1 = 0, so failures are logged with table text 0.
            ErrorLogger.log(virtualErrorText(virtualErrorIndex & virtualErrorMask, virtualErrorKey) + event, t,
                    new Object[virtualErrorArgCount]);
        }
    }

    /**
     * Delivers a private message that arrived through the proxy to a local player; the format set
     * is looked up by marker and messageId.
     */
    public void proxyPrivateMessage(
            PrivateChannel marker,
            Player player,
            ChannelManager channelManager,
            PlayerInfo targetInfo,
            String sender,
            String message,
            int messageId) {
        // No online check runs here; canSendMessage alone gates delivery.
        try {
            if (!proxyHandler.canSendMessage(marker, player, channelManager, targetInfo)) {
                return;
            }
        } catch (Throwable t) {
            // A throwing check is logged with table text 9 followed by the message body; unlike
            // local messages, no text is sent to the player.
            ErrorLogger.log(proxyCheckErrorText(proxyCheckErrorIndex & proxyCheckErrorMask, proxyCheckErrorKey) + message, t,
                    new Object[proxyCheckErrorArgCount]);
            return;
        }
        // Both ends are described by UUID and name: the local player supplies one side, targetInfo
        // the other.
        ProxyPrivateMessageEvent event = new ProxyPrivateMessageEvent(marker,
                player.getUniqueId(),
                targetInfo.getUuid(),
                player.getName(),
                targetInfo.getName(),
                sender,
                message,
                messageId,
                ProxyPrivateMessageEvent.getProxyTellFormats(marker, messageId));
        // proxyTimelineId is 6.
        ChatTimeline timeline = new ChatTimeline(proxyTimelineId, event.start);
        try {
            proxyHandler.handlePrivateMessage(event, timeline);
            ChatMessages.logEvent(player.getName(), marker.getName(), (MessageEvent) event, timeline);
        } catch (Throwable t) {
            // Handler or logging failures are logged with table text 10 and the event.
            ErrorLogger.log(proxyErrorText(proxyErrorIndex, proxyErrorKey ^ proxyErrorKeyMask) + event, t,
                    new Object[proxyErrorArgCount]);
        }
    }

    /**
     * Builds a proxied private message from explicit formats instead of looking them up, and lets
     * the caller adjust the event before it is handled.
     */
    public void proxyPrivateMessageWithFormats(
            PrivateChannel marker,
            UUID sender,
            UUID receiver,
            String senderName,
            String receiverName,
            String message,
            String targetMessage,
            int messageId,
            String senderMessageFormatTo,
            String senderMessageFormatFrom,
            String spyMessageFormat,
            Consumer<ProxyPrivateMessageEvent> consumer) {
        // formatCount is 3 and the slots are 0, 1 and 2, so the array holds the to, from and spy
        // formats in that order.
        String[] formats = new String[formatCount];
        formats[toFormatSlot] = senderMessageFormatTo;
        formats[fromFormatSlot] = senderMessageFormatFrom;
        formats[spyFormatSlot] = spyMessageFormat;
        ProxyPrivateMessageEvent event = new ProxyPrivateMessageEvent(marker,
                sender,
                receiver,
                senderName,
                receiverName,
                message,
                targetMessage,
                messageId,
                formats);
        // proxyFormatsTimelineId is 6.
        ChatTimeline timeline = new ChatTimeline(proxyFormatsTimelineId, event.start);

        try {
            // The consumer runs before the handler so its changes are visible to it; a null
            // consumer throws NullPointerException here, which the catch logs and the handler is
            // never called.
            consumer.accept(event);
            proxyHandler.handlePrivateMessage(event, timeline);
            ChatMessages.logEvent(senderName, marker.getName(), (MessageEvent) event, timeline);
        } catch (Throwable t) {
            // Logged with table text 12 and the event.
            ErrorLogger.log(proxyFormatsErrorText(proxyFormatsErrorIndex, proxyFormatsErrorKey ^ proxyFormatsErrorKeyMask) + event, t,
                    new Object[proxyFormatsErrorArgCount]);
        }
    }

    /**
     * Package-private variant used without a permission check or consumer; formats come from
     * getProxyTellFormats as in proxyPrivateMessage.
     */
    void proxyPrivateMessageById(
            PrivateChannel marker,
            UUID sender,
            UUID receiver,
            String senderName,
            String receiverName,
            String message,
            String targetMessage,
            int messageId) {
        ProxyPrivateMessageEvent event = new ProxyPrivateMessageEvent(marker,
                sender,
                receiver,
                senderName,
                receiverName,
                message,
                targetMessage,
                messageId,
                ProxyPrivateMessageEvent.getProxyTellFormats(marker, messageId));
        // proxyByIdTimelineId is 6.
        ChatTimeline timeline = new ChatTimeline(proxyByIdTimelineId, event.start);
        try {
            proxyHandler.handlePrivateMessage(event, timeline);
            ChatMessages.logEvent(senderName, marker.getName(), (MessageEvent) event, timeline);
        } catch (Throwable t) {
            // Index 11 is used as is, with no mask and no XOR on the key.
            ErrorLogger.log(proxyByIdErrorText(proxyByIdErrorIndex, proxyByIdErrorKey) + event, t,
                    new Object[proxyByIdErrorArgCount]);
        }
    }

    /**
     * Delivers a public message that arrived through the proxy; the consumer sees the event before
     * the handler does.
     */
    public void proxyPublicMessage(
            PublicChannel channel,
            UUID uuid,
            String playerName,
            String channelName,
            String message,
            boolean spy,
            Consumer<ProxyPublicMessageEvent> consumer) {
        ProxyPublicMessageEvent event = new ProxyPublicMessageEvent(channel, uuid, playerName, channelName, message, spy);
        ChatTimeline timeline = new ChatTimeline(proxyPublicTimelineId, event.start);
        try {
            // Consumer failures, including a null consumer, are caught below and skip both
            // handling and logging.
            consumer.accept(event);
            proxyPublicHandler.handle(event, timeline);
            ChatMessages.logEvent(playerName, channel.getName(), (MessageEvent) event, timeline);
        } catch (Throwable t) {
            // Logged with table text 8 and the event.
            ErrorLogger.log(proxyPublicErrorText(proxyPublicErrorIndex, proxyPublicErrorKey) + event, t,
                    new Object[proxyPublicErrorArgCount]);
        }
    }

    /**
     * Fills encryptedStrings from the static initializer; any failure is rethrown unchecked and
     * aborts class initialization.
     */
    private static void initStringTable() {
        try {
            tableSeed = -1684394289545165471L;
            // The working key is the seed XORed with a fixed constant.
            long key = tableSeed ^ 0x5e77dbfb45d16424L;
            // The cipher and key-factory names are assembled from byte arrays at run time rather
            // than written as literals.
            Cipher cipher = Cipher.getInstance(new String(new byte[] { (byte) (59 + 9), (byte) (53 + 16), (byte) (25 + 58), (byte) (2 + 45), (byte) (50 + 17), (byte) (8 + 58), (byte) (64 + 3), (byte) (10 + 37), 80, (byte) (62 + 13), (byte) (20 + 47), (byte) (68 + 15), (byte) (49 + 4), (byte) (28 + 52), (byte) (55 + 42), (byte) (44 + 56), 100, (byte) (96 + 9), (byte) (102 + 8), (byte) (19 + 84) }, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] { 68, (byte) (35 + 34), 83 }, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // The eight key bytes are taken big-endian: index 0 gets the top byte and index i gets
            // bits (7-i)*8 up to (7-i)*8+7, so index 7 holds the lowest byte.
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) keyBytes[i] = (byte)(key >>> ((7 - i) * 8));
            // Mode 2 is Cipher.DECRYPT_MODE; the key goes through DESKeySpec, so only its first
            // eight bytes are used.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // len is 1, so the loop runs once with i = 0 and the first branch fills all thirteen
            // slots, 0 through 12.
            for (int i = 0, len = 1; i < len; i++) {
                switch (i) {
                    case 0 -> {
                        // Each slot receives the result of a helper call on a literal and two
                        // numbers; a() later Base64-decodes that result, so every slot must hold
                        // valid Base64 text.
                        encryptedStrings[0] = MessageStrings.decode("\u0532\u0556\u0573\u0568\u054c\u055e\u0554\u054c\u055c\u055d\u0538\u0555\u0563\u056e\u0571\u0559\u0554\u0569\u056a\u0577\u0565\u057a\u0548\u0569\u055f\u0550\u057a\u057f\u0560\u0560\u0580\u0551", (byte) 110, 68);
                        encryptedStrings[1] = StringDecoderHelper.decode("\u0565\u0541\u0538\u0568\u0571\u0558\u0547\u0551\u0581\u0575\u056f\u0558\u0542\u0574\u0552\u056f\u057a\u0587\u0560\u0588\u0574\u0587\u055b\u058d\u0549\u0589\u054f\u056c\u0568\u0568\u0561\u0570\u0598\u0584\u0568\u0567\u0575\u0594\u0590\u058b\u058a\u0592\u059f\u056f\u057b\u0580\u0579\u05a2\u0563\u0582\u0580\u0598\u055e\u05ac\u059f\u0581\u05af\u057a\u0571\u05aa\u0566\u057f\u05aa\u05b6", (byte) 110, 68);
                        encryptedStrings[2] = StringDecoderHelper.unscramble("\u018e\u01b2\u01cf\u01c4\u01a8\u01ba\u01b0\u01a8\u01b8\u01b9\u0190\u01be\u01d9\u01e1\u01d6\u01b1\u01e4\u019c\u01b3\u01e8\u01be\u01c2\u01e4\u01b3\u01d7\u01a7\u01d9\u01be\u01e9\u01af\u01b2\u01e4\u01b4\u01eb\u01ad\u01c7\u01e3\u01d6\u01b4\u01c8\u01bb\u01ec\u01c8\u01ca\u01d2\u01d7\u01cc\u0204\u01f6\u01f0\u01f9\u01f9\u01e0\u01f7\u01ce\u01cf", (byte) 110, 66);
                        encryptedStrings[3] = ActionStrings.reveal("\u055d\u0581\u059e\u0593\u0577\u0589\u057f\u0577\u0587\u0588\u0563\u0580\u058e\u0599\u059c\u0584\u057f\u0594\u0595\u05a2\u0590\u05a5\u0573\u0594\u058a\u057b\u05a5\u05aa\u058b\u058b\u05ab\u057c", (byte) 110, 69);
                        encryptedStrings[4] = DescriptorStrings.decipher("\u0565\u0541\u0538\u0568\u0571\u0558\u0547\u0551\u0581\u0575\u056f\u0558\u0542\u0574\u0552\u056f\u057a\u0587\u0560\u0588\u0574\u0587\u055b\u058d\u0549\u0589\u054f\u056c\u0568\u0568\u0561\u0570\u0598\u0584\u0568\u0567\u0575\u0594\u0590\u058b\u058a\u0592\u059f\u056f\u057b\u0580\u0579\u05a2\u0563\u0582\u0580\u0598\u055e\u05ac\u059f\u0581\u05af\u057a\u0571\u05aa\u0566\u057f\u05aa\u05b6", (byte) 110, 67);
                        encryptedStrings[5] = DescriptorStrings.reveal("\u055d\u0581\u059e\u0593\u0577\u0589\u057f\u0577\u0587\u0588\u0563\u05a2\u058e\u0599\u0563\u0570\u05a8\u058d\u0585\u05b5\u059f\u05a6\u0594\u058b\u05a5\u05b6\u058e\u05aa\u0599\u057e\u05c0\u058f\u05b4\u05a0\u05c2\u0593\u05c7\u0597\u05b3\u05c7\u05b8\u0585\u0585\u058c\u05d0\u05ce\u05c0\u05bf\u05ca\u05a6\u0587\u05a7\u05d1\u05b0\u059d\u059e", (byte) 110, 69);
                        encryptedStrings[6] = FriendStrings.restore("\u0573\u0593\u057b\u0573\u0573\u057e\u0589\u0574\u0561\u059b\u0589\u0572", (byte) 110, 70);
                        encryptedStrings[7] = ChatStringsHelper.restore("\u055d\u0581\u059e\u0593\u0577\u0589\u057f\u0577\u0587\u0588\u0563\u0580\u058e\u0599\u059c\u0584\u057f\u0594\u0595\u05a2\u0590\u05a5\u0573\u0594\u058a\u057b\u05a5\u05aa\u058b\u058b\u05ab\u057c", (byte) 110, 70);
                        encryptedStrings[8] = ErrorStrings.unmask("\u018e\u01b2\u01cf\u01c4\u01a8\u01ba\u01b0\u01a8\u01b8\u01b9\u0194\u01b1\u01bf\u01ca\u01cd\u01b5\u01b0\u01c5\u01c6\u01d3\u01c1\u01d6\u01a4\u01c5\u01bb\u01ac\u01d6\u01db\u01bc\u01bc\u01dc\u01ad", (byte) 110, 65);
                        encryptedStrings[9] = LabelStrings.decode("\u0532\u0556\u0573\u0568\u054c\u055e\u0554\u054c\u055c\u055d\u0538\u0577\u0563\u056e\u0538\u0545\u057d\u0562\u055a\u058a\u0574\u058a\u0584\u0570\u058a\u0567\u058c\u054f\u0583\u0592\u058e\u058f\u0550\u056f\u0558\u0590\u057a\u055b\u058f\u0596\u0571\u0589\u0574\u0573\u0597\u0573\u05a1\u05a4\u059a\u0581\u059c\u057b\u05a5\u0598\u058a\u057b\u059b\u0581\u056f\u056e\u05a5\u0590\u05a1\u0576", (byte) 110, 68);
                        encryptedStrings[10] = MessageDecoderHelper.decipher("\u0532\u0556\u0573\u0568\u054c\u055e\u0554\u054c\u055c\u055d\u0538\u0555\u0563\u056e\u0571\u0559\u0554\u0569\u056a\u0577\u0565\u057a\u0548\u0569\u055f\u0550\u057a\u057f\u0560\u0560\u0580\u0551", (byte) 110, 67);
                        encryptedStrings[11] = PlayerStrings.decode("\u0532\u0556\u0573\u0568\u054c\u055e\u0554\u054c\u055c\u055d\u0538\u0555\u0563\u056e\u0571\u0559\u0554\u0569\u056a\u0577\u0565\u057a\u0548\u0569\u055f\u0550\u057a\u057f\u0560\u0560\u0580\u0551", (byte) 110, 68);
                        encryptedStrings[12] = ChatStringsHelper.unmask("\u018e\u01b2\u01cf\u01c4\u01a8\u01ba\u01b0\u01a8\u01b8\u01b9\u0194\u01b1\u01bf\u01ca\u01cd\u01b5\u01b0\u01c5\u01c6\u01d3\u01c1\u01d6\u01a4\u01c5\u01bb\u01ac\u01d6\u01db\u01bc\u01bc\u01dc\u01ad", (byte) 110, 65);
                    }
                    case 1 -> {
                        encryptedStrings[0] = TextDecoderHelper.unscramble("\u018e\u01b2\u01cf\u01c4\u01a8\u01ba\u01b0\u01a8\u01b8\u01b9\u0194\u01b1\u01bf\u01ca\u01cd\u01b5\u01b0\u01c5\u01c6\u01d3\u01c1\u01d6\u01a2\u01bf\u01de\u01e2\u01c0\u01c6\u01c0\u01f1\u01cb\u01e1\u01f5\u01dd\u01c1\u01ec\u01ed\u01f2\u01f9\u01b1\u01f6\u01f4\u01f8\u01c3", (byte) 110, 66);
                        encryptedStrings[1] = MessageDecoderHelper.decode("\u0565\u0541\u0538\u0568\u0571\u0558\u0547\u0551\u0581\u0575\u056f\u0558\u0542\u0574\u0552\u056f\u057a\u0587\u0560\u0588\u0574\u0587\u055b\u058d\u0549\u0589\u054f\u056c\u0568\u0568\u0561\u0570\u0598\u0584\u0568\u0567\u0575\u0594\u0590\u058b\u058a\u0592\u059f\u056f\u057b\u0580\u0579\u05a2\u0563\u0582\u0580\u0598\u055e\u056c\u0581\u05a5\u05b0\u05a8\u0590\u05a1\u05ad\u05a0\u0595\u0598\u05ab\u0587\u0578\u058e\u0576\u0579\u05bd\u05a9\u05c0\u05a9\u059a\u0587", (byte) 110, 68);
                        encryptedStrings[2] = StringTableHelper.decode("\u0532\u0556\u0573\u0568\u054c\u055e\u0554\u054c\u055c\u055d\u0534\u0562\u057d\u0585\u057a\u0555\u0588\u0540\u0557\u058c\u0562\u0566\u0588\u0557\u057b\u054b\u057d\u0562\u058d\u0553\u0556\u0588\u0558\u058f\u0551\u056b\u0587\u057a\u0558\u056c\u055f\u0590\u056c\u057e\u0560\u0565\u057d\u0594\u0562\u05a1\u05a0\u058c\u0576\u058d\u058f\u05af\u057e\u05b1\u05a3\u0571\u0588\u05a3\u05ad\u058c", (byte) 110, 68);
                        encryptedStrings[3] = StringDecoderHelper.decode("\u0532\u0556\u0573\u0568\u054c\u055e\u0554\u054c\u055c\u055d\u0538\u0555\u0563\u056e\u0571\u0559\u0554\u0569\u056a\u0577\u0565\u0578\u0559\u058f\u0564\u058a\u055e\u058d\u0564\u056b\u0576\u0597\u0565\u0593\u0565\u0597\u056d\u056f\u0554\u058f\u0573\u057d\u0590\u0567", (byte) 110, 68);
                        encryptedStrings[4] = ChatChannelStrings.decipher("\u0565\u0541\u0538\u0568\u0571\u0558\u0547\u0551\u0581\u0575\u056f\u0558\u0542\u0574\u0552\u056f\u057a\u0587\u0560\u0588\u0574\u0587\u055b\u058d\u0549\u0589\u054f\u056c\u0568\u0568\u0561\u0570\u0598\u0584\u0568\u0567\u0575\u0594\u0590\u058b\u058a\u0592\u059f\u056f\u057b\u0580\u0579\u05a2\u0563\u0582\u0580\u0598\u055e\u05ab\u05a8\u057a\u0584\u0580\u056e\u0565\u0589\u0572\u058c\u0574\u05a2\u05b9\u0585\u05b7\u058d\u059a\u05b1\u05ae\u05ae\u05be\u05b0\u0587", (byte) 110, 67);
                        encryptedStrings[5] = FriendStrings.restore("\u055d\u0581\u059e\u0593\u0577\u0589\u057f\u0577\u0587\u0588\u0563\u05a2\u058e\u0599\u0563\u0570\u05a8\u058d\u0585\u05b5\u059f\u05a6\u0594\u058b\u05a5\u05b6\u058e\u05aa\u0599\u057e\u05c0\u058f\u05b4\u05a0\u05c2\u0593\u05c7\u0597\u05b3\u05c7\u05b8\u0585\u0585\u058c\u0597\u05bf\u058a\u05bf\u05be\u05a5\u05c8\u059f\u05c2\u05ac\u05c9\u05db\u05a4\u058e\u05cb\u05db\u05bd\u05d9\u05ca\u05ab", (byte) 110, 70);
                        encryptedStrings[6] = ChatStringsHelper.decipher("\u0572\u0557\u0549\u053b\u0547\u0533\u057c\u0578\u0569\u0541\u055a\u0547", (byte) 110, 67);
                        encryptedStrings[7] = NoticeStrings.decipher("\u0532\u0556\u0573\u0568\u054c\u055e\u0554\u054c\u055c\u055d\u0538\u0555\u0563\u056e\u0571\u0559\u0554\u0569\u056a\u0577\u0565\u056b\u0565\u0566\u058a\u0549\u054e\u055e\u058b\u0565\u058e\u0597", (byte) 110, 67);
                        encryptedStrings[8] = ConfigStrings.unscramble("\u018e\u01b2\u01cf\u01c4\u01a8\u01ba\u01b0\u01a8\u01b8\u01b9\u0194\u01b1\u01bf\u01ca\u01cd\u01b5\u01b0\u01c5\u01c6\u01d3\u01c1\u01ca\u01e7\u01a9\u01a6\u01a7\u01bc\u01ae\u01e1\u01a3\u01a8\u01bd", (byte) 110, 66);
                        encryptedStrings[9] = DescriptorStrings.unscramble("\u018e\u01b2\u01cf\u01c4\u01a8\u01ba\u01b0\u01a8\u01b8\u01b9\u0194\u01d3\u01bf\u01ca\u0194\u01a1\u01d9\u01be\u01b6\u01e6\u01d0\u01e6\u01e0\u01cc\u01e6\u01c3\u01e8\u01ab\u01df\u01ee\u01ea\u01eb\u01ac\u01cb\u01b4\u01ec\u01d6\u01b7\u01eb\u01f2\u01cd\u01e5\u01d0\u01cf\u01f3\u01cf\u01fd\u0200\u01f6\u01dd\u01f8\u01d7\u0201\u01f2\u01f8\u01e0\u01fe\u01c6\u01fb\u01e1\u01e1\u0204\u020d\u01d2", (byte) 110, 66);
                        encryptedStrings[10] = PlayerStrings.unscramble("\u018e\u01b2\u01cf\u01c4\u01a8\u01ba\u01b0\u01a8\u01b8\u01b9\u0194\u01b1\u01bf\u01ca\u01cd\u01b5\u01b0\u01c5\u01c6\u01d3\u01c1\u01d5\u01e0\u01a5\u01b5\u01ce\u01df\u01c5\u01d9\u01ea\u01ab\u01f1", (byte) 110, 66);
                        encryptedStrings[11] = ChannelStrings.unmask("\u018e\u01b2\u01cf\u01c4\u01a8\u01ba\u01b0\u01a8\u01b8\u01b9\u0194\u01b1\u01bf\u01ca\u01cd\u01b5\u01b0\u01c5\u01c6\u01d3\u01c1\u01c7\u01d5\u01a3\u01bf\u01c6\u01b8\u01aa\u01a6\u01dc\u01ad\u01f1\u01e2\u01ef\u01cb\u01cc\u01c4\u01eb\u01ce\u01f9\u01fd\u01ee\u01b5\u01c3", (byte) 110, 65);
                        encryptedStrings[12] = LinkStrings.reveal("\u055d\u0581\u059e\u0593\u0577\u0589\u057f\u0577\u0587\u0588\u0563\u0580\u058e\u0599\u059c\u0584\u057f\u0594\u0595\u05a2\u0590\u0596\u059a\u05ad\u0579\u0589\u05a7\u05b7\u0599\u05aa\u058b\u059c", (byte) 110, 69);
                    }
                    case 2 -> encryptedStrings[0] = DescriptorDecoder.unscramble("\u01ca\u01bf\u01cc\u01af\u018a\u01d6\u01d4\u0191\u01da\u01b1\u01d2\u01b8\u0199\u01d9\u01d3\u01a0\u01dc\u01c1\u01a0\u01a1\u01b6\u01b1\u01ae\u01af", (byte) 110, 66);
                    case 4 -> encryptedStrings[0] = ChatStringsHelper.restore("\u0575\u0580\u058d\u0586\u0571\u059b\u057a\u059e\u0580\u0584\u05ab\u0572", (byte) 110, 70);
                }
            }
        } catch (Throwable t) {
            // rethrow lets a checked exception leave a method that declares none; thrown from the
            // static initializer it becomes ExceptionInInitializerError.
            throw rethrow(t);
        }
    }

    // Bootstrap for the string call sites; found by name from bootstrapHandle().
    private static Object c(MethodHandles.Lookup caller, String invokedName, MethodType invokedType) {
        // The MethodHandles.Lookup passed in is used for findStatic, so the lookup must be able to
        // see this class's private methods.
        try {
            // links to the static method named "a" below
            return new MutableCallSite(caller.findStatic(MessageDispatcher.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ChannelStrings.reveal("\u054d\u056f\u0571\u0551\u0575\u0594\u058c\u05a2\u058e\u055d\u059b\u0591\u059f\u0599\u0562\u0587\u05a9\u05a8\u05a0\u05a6\u05a0\u0575", (byte) 105, 69), MessageDispatcher.class.getClassLoader())).asType(invokedType));
        } catch (Exception e) {
            // invokedName is only used here, in the failure message, along with the requested
            // type.
            throw new RuntimeException(LinkStrings.unmask("\u01b4\u01c1\u01c0\u0183\u01c3\u01bf\u01ba\u01c3\u01ce\u01bd\u018a\u01bf\u01c5\u01bf\u01d3\u018f\u04f4\u0502\u0518\u052c\u0527\u0522\u051b\u052a\u050f\u052f\u052a\u052d\u0500\u052f\u052f\u01aa", (byte) 105, 65) + invokedName + FriendStrings.reveal("\u055f", (byte) 105, 69) + invokedType.toString(), e);
        }
    }

    /**
     * Generic cast trick: the unchecked cast to T is erased, so the original throwable propagates
     * unchanged; the RuntimeException return type only lets callers write throw rethrow(t). It
     * never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    // Decrypts and caches one entry of the string table; found by name from c().
    private static String a(int n, long instanceId) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The cache is indexed by n only, so the key from the first call for a slot decides its
        // text; later calls with another key get the cached value.
        long tmpKey = instanceId ^ 0x21L ^ 0x5e77dbfb45d16424L;
        // Decryption runs only on a cache miss; there is no lock, so concurrent first calls may
        // each decrypt and write the slot.
        if (decryptedCache[n] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] { (byte) (27 + 41), (byte) (27 + 42), (byte) (8 + 75), (byte) (26 + 21), (byte) (32 + 35), (byte) (6 + 60), (byte) (48 + 19), 47, (byte) (22 + 58), (byte) (16 + 59), (byte) (55 + 12), (byte) (53 + 30), (byte) (51 + 2), (byte) (19 + 61), (byte) (28 + 69), (byte) (41 + 59), 100, (byte) (47 + 58), (byte) (21 + 89), (byte) (32 + 71) }, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[] { 68, (byte) (4 + 65), 83 }, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failing to obtain the cipher or key factory becomes an unchecked exception with
                // its own table-free message.
                throw new RuntimeException(CipherStringsHelper.unmask("\u016a\u0177\u0176\u0139\u0179\u0175\u0170\u0179\u0184\u0173\u0140\u0175\u017b\u0175\u0189\u0145\u04aa\u04b8\u04ce\u04e2\u04dd\u04d8\u04d1\u04e0\u04c5\u04e5\u04e0\u04e3\u04b6\u04e5\u04e5", (byte) 68, 65));
            }
            byte[] keyBytes = new byte[8];
            // Same big-endian layout as initStringTable, computed differently: for i = 1, shifting
            // left by 8 then right by 56 leaves bits 48 to 55, the second-highest byte.
            keyBytes[0] = (byte)(tmpKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(tmpKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, with an eight-byte IV.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored slot, decrypts it and reads the bytes as UTF-8; a bad key
            // or padding throws out of a() and through the calling text helper.
            decryptedCache[n] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[n])), StandardCharsets.UTF_8);
        }
        return decryptedCache[n];
    }

    static {
        // Values are written as Integer.reverse or rotations of constants; Integer.reverse(0) is
        // 0, so virtual errors use index 0.
        virtualErrorIndex = Integer.reverse(0);
        // Integer.reverse(-1) is -1, so ANDing with this mask leaves the index unchanged.
        virtualErrorMask = Integer.reverse(-1);
        virtualErrorKey = Long.reverse(190118370353084695L);
        virtualErrorArgCount = Integer.reverse(0);
        // Integer.reverse(Integer.MIN_VALUE) moves bit 31 to bit 0, giving 1.
        publicFilterFlag = Integer.reverse(Integer.MIN_VALUE);
        // Also 1, so publicDeniedText reads table slot 1.
        publicDeniedIndex = Integer.reverse(Integer.MIN_VALUE);
        publicDeniedKey = Long.reverse(-8745023290349979369L);
        publicDeniedKeyMask = Long.reverse(-8935141660703064064L);
        // 1073741824 is 1 << 30; reversed it becomes 1 << 1 = 2.
        publicCheckErrorIndex = Integer.reverse(1073741824);
        publicCheckErrorKey = Long.reverse(-8745023290349979369L);
        publicCheckErrorKeyMask = Long.reverse(-8935141660703064064L);
        publicCheckErrorArgCount = Integer.reverse(0);
        // 268435456 is 1 << 28; reversed, 1 << 3 = 8.
        publicTimelineId = Integer.reverse(268435456);
        // -1073741824 has bits 31 and 30 set; reversed, bits 0 and 1, so 3.
        publicErrorIndex = Integer.reverse(-1073741824);
        publicErrorKey = Long.reverse(-8745023290349979369L);
        publicErrorKeyMask = Long.reverse(-8935141660703064064L);
        publicErrorArgCount = Integer.reverse(0);
        // 536870912 is 1 << 29; reversed, 1 << 2 = 4.
        privateDeniedIndex = Integer.reverse(536870912);
        privateDeniedKey = Long.reverse(190118370353084695L);
        // -1610612736 has bits 31 and 29 set; reversed, bits 0 and 2, so 5.
        privateCheckErrorIndex = Integer.reverse(-1610612736);
        privateCheckErrorMask = Integer.reverse(-1);
        privateCheckErrorKey = Long.reverse(190118370353084695L);
        // Rotating 0 by any distance stays 0, so ErrorLogger gets an empty array.
        privateCheckErrorArgCount = (0 >>> 26 | 0 << ~26 + 1) & ~0;
        // 1610612736 has bits 30 and 29 set; reversed, bits 1 and 2, so 6.
        privateTimelineId = Integer.reverse(1610612736);
        // 98304 is 3 << 15; the right shift by 174 mod 32 = 14 gives 6, and the left shift by 18
        // pushes both bits out, so the result is 6.
        channelSeparatorIndex = (98304 >>> 174 | 98304 << ~174 + 1) & ~0;
        channelSeparatorMask = Integer.reverse(-1);
        channelSeparatorKey = Long.reverse(190118370353084695L);
        // -536870912 has bits 31, 30 and 29 set; reversed, bits 0, 1 and 2, so 7.
        privateErrorIndex = Integer.reverse(-536870912);
        privateErrorKey = Long.reverse(-8745023290349979369L);
        privateErrorKeyMask = Long.reverse(-8935141660703064064L);
        privateErrorArgCount = (0 >>> 51 | 0 << ~51 + 1) & ~0;
        // 402653184 is 3 << 27; rotating right by 26 gives 3 << 1 = 6.
        proxyPublicTimelineId = (402653184 >>> 26 | 402653184 << -26) & ~0;
        // 8192 is 1 << 13; rotating right by 170 mod 32 = 10 gives 8.
        proxyPublicErrorIndex = 8192 >>> 170 | 8192 << -170;
        proxyPublicErrorKey = Long.reverse(190118370353084695L);
        proxyPublicErrorArgCount = (0 >>> 117 | 0 << -117) & ~0;
        // 536870913 is (1 << 29) + 1; rotating right by 29 moves bit 29 to bit 0 and bit 0 to bit
        // 3, giving 1 + 8 = 9.
        proxyCheckErrorIndex = 536870913 >>> 157 | 536870913 << -157;
        proxyCheckErrorMask = Integer.reverse(-1);
        proxyCheckErrorKey = Long.reverse(190118370353084695L);
        proxyCheckErrorArgCount = 0 >>> 89 | 0 << -89;
        proxyTimelineId = Integer.reverse(1610612736);
        // 1342177280 has bits 30 and 28 set; reversed, bits 1 and 3, so 10.
        proxyErrorIndex = Integer.reverse(1342177280);
        proxyErrorKey = Long.reverse(-8745023290349979369L);
        proxyErrorKeyMask = Long.reverse(-8935141660703064064L);
        proxyErrorArgCount = Integer.reverse(0);
        proxyByIdTimelineId = Integer.reverse(1610612736);
        // A rotation by 0 leaves 11.
        proxyByIdErrorIndex = (11 >>> 0 | 11 << -0) & ~0;
        proxyByIdErrorKey = Long.reverse(190118370353084695L);
        proxyByIdErrorArgCount = Integer.reverse(0);
        // 786432 is 3 << 18; rotating right by 178 mod 32 = 18 gives 3.
        formatCount = 786432 >>> 178 | 786432 << ~178 + 1;
        toFormatSlot = 0 >>> 165 | 0 << ~165 + 1;
        // 1, the middle slot of the three-entry formats array.
        fromFormatSlot = Integer.reverse(Integer.MIN_VALUE);
        // 2 rotated by 192 mod 32 = 0 stays 2.
        spyFormatSlot = 2 >>> 192 | 2 << ~192 + 1;
        proxyFormatsTimelineId = Integer.reverse(1610612736);
        // 805306368 has bits 29 and 28 set; reversed, bits 2 and 3, so 12.
        proxyFormatsErrorIndex = Integer.reverse(805306368);
        proxyFormatsErrorKey = Long.reverse(-8745023290349979369L);
        proxyFormatsErrorKeyMask = Long.reverse(-8935141660703064064L);
        proxyFormatsErrorArgCount = 0 >>> 152 | 0 << ~152 + 1;
        // 26624 is 13 << 11; rotating right by 139 mod 32 = 11 gives 13.
        decryptedCacheSize = 26624 >>> 139 | 26624 << -139;
        // 104 is 13 << 3; rotating right by 163 mod 32 = 3 gives 13, matching the cache size.
        encryptedCount = (104 >>> 163 | 104 << ~163 + 1) & ~0;
        // Both arrays must exist before initStringTable writes into encryptedStrings, or it would
        // fail on a null array.
        decryptedCache = new String[decryptedCacheSize];
        encryptedStrings = new String[encryptedCount];
        initStringTable();
    }

    // Each text below is resolved once through a call site bootstrapped by c() and kept in its cell.
    private static String privateErrorText(int index, long secondKey) {
        // Cell 13 identifies this call site; it is separate from the table index 7 that callers
        // pass.
        LinkageCell cell = LinkageCell.cells.get(13);
        if (cell == null) {
            try {
                // Links once through the bootstrap, with type (int, long) String; a LinkageError
                // is stored in the cell instead, so later calls rethrow it rather than retrying.
                cell = LinkageCell.keep(13, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(13, null, error);
            }
        }
        try {
            // invokeExact needs argument types int and long and a String cast exactly, or the call
            // fails with WrongMethodTypeException.
            return (String)((CallSite) cell.get()).getTarget().invokeExact(index, secondKey);
        } catch (Throwable t) {
            // Throwables from a() pass through unchanged, including checked cipher exceptions.
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Reads the channel-name separator; cell 12, with table index 6 from privateMessage.
     */
    private static String channelSeparatorText(int index, long secondKey) {
        LinkageCell cell = LinkageCell.cells.get(12);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(12, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(12, null, error);
            }
        }
        try {
            return (String)((CallSite) cell.get()).getTarget().invokeExact(index, secondKey);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 11; privateMessage passes table index 5.
     */
    private static String privateCheckErrorText(int index, long secondKey) {
        LinkageCell cell = LinkageCell.cells.get(11);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(11, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(11, null, error);
            }
        }
        try {
            return (String)((CallSite) cell.get()).getTarget().invokeExact(index, secondKey);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 10; privateMessage passes table index 4 for the text shown to the sender.
     */
    private static String privateDeniedText(int index, long secondKey) {
        LinkageCell cell = LinkageCell.cells.get(10);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(10, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(10, null, error);
            }
        }
        try {
            return (String)((CallSite) cell.get()).getTarget().invokeExact(index, secondKey);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 9; proxyPrivateMessageWithFormats passes table index 12.
     */
    private static String proxyFormatsErrorText(int index, long secondKey) {
        LinkageCell cell = LinkageCell.cells.get(9);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(9, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(9, null, error);
            }
        }
        try {
            return (String)((CallSite) cell.get()).getTarget().invokeExact(index, secondKey);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 8; publicMessage passes table index 3.
     */
    private static String publicErrorText(int index, long secondKey) {
        LinkageCell cell = LinkageCell.cells.get(8);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(8, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite) cell.get()).getTarget().invokeExact(index, secondKey);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 7; publicMessage passes table index 2.
     */
    private static String publicCheckErrorText(int index, long secondKey) {
        LinkageCell cell = LinkageCell.cells.get(7);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(7, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite) cell.get()).getTarget().invokeExact(index, secondKey);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 6; publicMessage passes table index 1 for the text shown to the sender.
     */
    private static String publicDeniedText(int index, long secondKey) {
        LinkageCell cell = LinkageCell.cells.get(6);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(6, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite) cell.get()).getTarget().invokeExact(index, secondKey);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 5; virtualMessage passes table index 0.
     */
    private static String virtualErrorText(int index, long secondKey) {
        LinkageCell cell = LinkageCell.cells.get(5);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite) cell.get()).getTarget().invokeExact(index, secondKey);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 4; proxyPrivateMessageById passes table index 11.
     */
    private static String proxyByIdErrorText(int index, long secondKey) {
        LinkageCell cell = LinkageCell.cells.get(4);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite) cell.get()).getTarget().invokeExact(index, secondKey);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 3; proxyPublicMessage passes table index 8.
     */
    private static String proxyPublicErrorText(int index, long secondKey) {
        LinkageCell cell = LinkageCell.cells.get(3);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite) cell.get()).getTarget().invokeExact(index, secondKey);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 2; proxyPrivateMessage passes table index 10.
     */
    private static String proxyErrorText(int index, long secondKey) {
        LinkageCell cell = LinkageCell.cells.get(2);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite) cell.get()).getTarget().invokeExact(index, secondKey);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Cell 0; proxyPrivateMessage passes table index 9 for a failed check.
     */
    private static String proxyCheckErrorText(int index, long secondKey) {
        LinkageCell cell = LinkageCell.cells.get(0);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(0, null, error);
            }
        }
        try {
            return (String)((CallSite) cell.get()).getTarget().invokeExact(index, secondKey);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Resolves c() once and keeps its handle in cell 1, which no text helper uses, so the handle
     * is shared by all of them.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell cell = LinkageCell.cells.get(1);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(MessageDispatcher.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException failure) {
                // A reflective failure is turned into the matching LinkageError so it can be
                // stored and rethrown like the other cell errors.
                cell = LinkageCell.keep(1, null, LinkageCell.failure(failure));
            } catch (LinkageError error) {
                cell = LinkageCell.keep(1, null, error);
            }
        }
        // A stored error is thrown here on every call, not just the first.
        return (MethodHandle) cell.get();
    }

    /**
     * Matches c()'s signature: lookup, name and type in, Object out.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Matches a()'s signature, so site() accepts the call site that c() builds.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Holds, per slot, either a linked value or the LinkageError from trying to link it.
     */
    private static final class LinkageCell {
        /**
         * Fourteen slots: 0 and 2 to 13 for the text helpers, 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<LinkageCell>(14);
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only the first cell; a thread that loses the race gets the
         * winner's cell from the read that follows, so all callers share one result.
         */
        static LinkageCell keep(int n, Object value, LinkageError error) {
            cells.compareAndSet(n, null, new LinkageCell(value, error));
            return cells.get(n);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * args must be lookup, name and MethodType in that order, since args[2] is compared with
         * the target's type.
         */
        static Object site(MethodHandle bootstrap, Object ... args) {
            try {
                // The bootstrap's result must be a CallSite whose target type equals the requested
                // type; c() ensures this with asType.
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires at least two parameters with a Lookup first, treats args[2] as a Class, and
         * passes the bootstrap's result through an identity handle of that class, which casts it.
         */
        static Object constant(MethodHandle bootstrap, Object ... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Class<?> type = (Class<?>)args[2];
                return MethodHandles.identity(type).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is; otherwise IllegalAccess,
         * NoSuchMethod and NoSuchField map to their Error forms, with IncompatibleClassChangeError
         * for anything else.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // The cause is the original exception's cause if present, else the exception itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Same erased-cast rethrow as the outer rethrow, used by the text helpers to let any
         * throwable escape.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
