/*
 * Routes each asynchronous chat message either to a private conversation or to a public channel,
 * after a series of checks that can each end handling early. A LOW-priority handler marks events
 * that the chat filter flags, and markCancelled marks events in a second cache; both caches drop
 * entries one minute after they are written. The MONITOR-priority handler runs handleChat, which
 * consumes these marks, fires PreMessageEvent and sends or schedules the message, and its boolean
 * result decides whether the Bukkit event is cancelled. Strings compared with or joined into
 * messages come from the decryptSiteN methods, each of which lazily links a call site through
 * Linkage and invokes its (int, long) -> String target. Class initialization must allocate the two
 * string arrays, fill encodedStrings, resolve prefix and then build the caches, in that order.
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

import lombok.RequiredArgsConstructor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.AsyncPlayerChatEvent;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Lombok generates a constructor taking only the final instance field chat; the static finals are
 * assigned in the static block instead.
 */
@RequiredArgsConstructor
public class ChatListener2 implements ListenerRegistrar2 {
    /**
     * The static ints and longs below are computed at class load. (x >>> n) | (x << -n) rotates x
     * right by n mod 32, and ~n + 1 equals -n; for example 0x10 rotated by 36 moves right 4 places
     * to 0x1. Integer.reverse and Long.reverse mirror the bit order, and the trailing & 0xFFFFFFFF
     * or & ~0 leaves an int unchanged. Each boolean in handleChat is 0 != one of these ints, so
     * changing a value flips that branch's outcome.
     */
    private static int cancelledDefaultMask = ((0x2000000 >>> 121) | (0x2000000 << -121)) & 0xFFFFFFFF;
    private static int cancelledMaskFlag = ((0x0 >>> 252) | (0x0 << -252)) & 0xFFFFFFFF;
    private static String[] decodedStrings;
    private static int decodedArraySize = Integer.reverse(-1342177280);
    /**
     * Holds events passed to markCancelled. handleChat removes an entry the first time it sees it;
     * otherwise the entry expires one minute after it was written.
     */
    private static final Cache<AsyncPlayerChatEvent, Integer> cancelledEvents;
    private static int cacheValue = Integer.reverse(0);
    private static int cancelValue = ((0x800000 >>> 55) | (0x800000 << -55)) & 0xFFFFFFFF;
    private static int formatSiteOffset = ((0x0 >>> 5) | (0x0 << -5)) & 0xFFFFFFFF;
    private static int formatMaskB = (-1 >>> 91 | -1 << ~91 + 1) & ~0;
    private static long formatKeyLongA = Long.reverse(-6210550165462701424L);
    private static long formatKeyLongB = Long.reverse(3458764513820540928L);
    private static long mainSiteKeyLong = Long.reverse(-6210550165462701424L);
    private static long messageKeyLong = Long.reverse(3458764513820540928L);
    private static int fallbackResultFlag = Integer.reverse(Integer.MIN_VALUE);
    private static long encodedKeyLong;
    private static int privateChannelArg = Integer.reverse(0);
    private static String[] encodedStrings;
    private static int xMessageArgCount = 0 >>> 192 | 0 << -192;
    /**
     * Plugin object supplying the filter, player cache, peers, channel manager, config and
     * schedulers. handleChat also casts it to BukkitPluginBootstrap to reach the server's plugin
     * manager.
     */
    private final nChat chat;
    private static int formatSiteMask = ((0x100 >>> 136) | (0x100 << -136)) & 0xFFFFFFFF;
    private static long formatSiteKeyLong = Long.reverse(3458764513820540928L);
    private static long sendSiteKeyLong = Long.reverse(-7363471670069548400L);
    private static long formatKeyLong = Long.reverse(-7363471670069548400L);
    private static int nameArgCount = Integer.reverse(Integer.MIN_VALUE);
    private static long joinKeyLong = Long.reverse(3458764513820540928L);
    private static int privateFlag = ((0x1000 >>> 236) | (0x1000 << -236)) & 0xFFFFFFFF;
    private static int sMessageArgCount = Integer.reverse(0);
    private static int startsWithOffset = 160 >>> 37 | 160 << ~37 + 1;
    private static int splitSiteOffset = Integer.reverse(1610612736);
    private static long splitSiteKeyLong = Long.reverse(-7363471670069548400L);
    private static long startsWithKeyLong = Long.reverse(-6210550165462701424L);
    private static long prefixKeyLong = Long.reverse(3458764513820540928L);
    private static final String prefix;
    private static int minSplitLength = Integer.reverse(1073741824);
    private static int commandPrefixOffset = Integer.reverse(-536870912);
    private static long commandSiteKeyLongB = Long.reverse(-7363471670069548400L);
    private static int commandIndex = Integer.reverse(0);
    private static int joinSiteOffset = Integer.reverse(-1879048192);
    private static long joinSiteKeyLong = Long.reverse(-7363471670069548400L);
    private static int channelCommandOffset = (20971520 >>> 149 | 20971520 << ~149 + 1) & ~0;
    private static long channelCommandKeyLong = Long.reverse(-7363471670069548400L);
    private static int permissionKeyOffset = (11534336 >>> 180 | 11534336 << -180) & ~0;
    private static long permissionSiteKeyLong = Long.reverse(-6210550165462701424L);
    private static long permissionKeyLong = Long.reverse(3458764513820540928L);
    private static int emptyArgCount2 = Integer.reverse(0);
    private static int cachedFlagB = Integer.reverse(0);
    private static int cancelFlagC = 0 >>> 213 | 0 << ~213 + 1;
    private static int finalReturnFlag = Integer.reverse(Integer.MIN_VALUE);
    private static int joinStartIndex = 1048576 >>> 20 | 1048576 << ~20 + 1;
    private static int ssIndexZero = 0 >>> 166 | 0 << ~166 + 1;
    private static int mainSiteOffset = Integer.reverse(805306368);
    private static int formatArgCount = Integer.reverse(1073741824);
    private static int playerArgIndex = (0 >>> 116 | 0 << ~116 + 1) & ~0;
    private static int messageArgIndex = Integer.reverse(Integer.MIN_VALUE);
    private static int formatMismatchFlag = Integer.reverse(0);
    private static int emptyMsgArgCount = Integer.reverse(0);
    private static int emptyMsgReturnFlag = Integer.reverse(Integer.MIN_VALUE);
    private static int longMessageLimit = Integer.reverse(262144);
    private static int maxMessageBytes = 262144 >>> 6 | 262144 << ~6 + 1;
    private static int tooLongKeyOffset = 16777216 >>> 87 | 16777216 << -87;
    private static int sendPrefixOffset = Integer.reverse(-1073741824);
    private static int sendSiteOffset = 268435456 >>> 26 | 268435456 << -26;
    private static long formatSiteKeyLongC = Long.reverse(-6210550165462701424L);
    private static int cachedCancelFlag = (2048 >>> 43 | 2048 << ~43 + 1) & ~0;
    private static int nullChannelFlagB = 131072 >>> 49 | 131072 << -49;
    private static int eventCancelledFlag = Integer.reverse(0);
    private static int nameArgIndex = ((0x0 >>> 163) | (0x0 << -163)) & 0xFFFFFFFF;
    private static int nullChannelFlag = Integer.reverse(Integer.MIN_VALUE);
    private static int privateChannelFlag = Integer.reverse(0);
    private static int asyncFlag = Integer.reverse(Integer.MIN_VALUE);
    private static int commandSiteOffset = (67108864 >>> 87 | 67108864 << -87) & ~0;
    private static long commandSiteKeyLong = Long.reverse(-6210550165462701424L);
    private static long commandSiteKeyLongC = Long.reverse(3458764513820540928L);
    private static int asyncFlagB = 524288 >>> 211 | 524288 << -211;
    private static int permissionFlagB = 8192 >>> 109 | 8192 << -109;
    private static int formatMismatchFlagB = Integer.reverse(Integer.MIN_VALUE);
    private static int qMessageArgCount = (0 >>> 82 | 0 << ~82 + 1) & ~0;
    private static int quietReturnFlag = Integer.reverse(Integer.MIN_VALUE);
    private static int xReturnFlag = Integer.reverse(Integer.MIN_VALUE);
    private static long messageSiteKeyLong = Long.reverse(-6210550165462701424L);
    private static int decodedTableSize = 212992 >>> 206 | 212992 << -206;
    /**
     * Holds events that the chat filter flagged in onChat. handleChat consumes the mark so the
     * event stops there, and unconsumed marks expire a minute after being written.
     */
    private final static Cache<AsyncPlayerChatEvent, Integer> recentlyHandledEvents;

    /**
     * Runs after the other priorities and only for events that are not already cancelled.
     * handleChat does all the routing, and its boolean decides whether the event is cancelled
     * here.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMonitorChat(AsyncPlayerChatEvent event) {
        if (handleChat(event)) {
            // setCancelled receives 0 != cancelValue; a cancelled AsyncPlayerChatEvent is not
            // broadcast by the server's default chat handling.
            event.setCancelled(0 != cancelValue);
        }
    }

    /**
     * Builds a MutableCallSite whose target is a static method of this class, found from the name
     * in the one-byte array and a descriptor returned by StringDecoder14. asType adapts it to the
     * requested type, so the target-type check in Linkage.site passes. Any lookup or adaptation
     * failure is wrapped in a RuntimeException whose text includes desc and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String desc, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatListener2.class, new String(new byte[] {
                0x61
            }, UTF_8), MethodType.fromMethodDescriptorString(StringDecoder14.A("", (byte) 1, 65), ChatListener2.class.getClassLoader())).asType(type));
        } catch (Exception t) {
            throw new RuntimeException(StringDecoderC.C("", (byte) 1, 67) + desc + StringDecoder22.E("", (byte) 1, 69) + type.toString(), t);
        }
    }

    /**
     * When the event has no entry in cancelledEvents, the result comes from the low bit of
     * cancelledDefaultMask; when it has one, from the low bit of cancelledMaskFlag. Unlike
     * handleChat, this lookup leaves the entry in place.
     */
    public static boolean wasCancelled(AsyncPlayerChatEvent event) {
        return cancelledEvents.getIfPresent(event) == null ? 0 != (cancelledDefaultMask & 1) : 0 != (cancelledMaskFlag & 1);
    }

    // Resolved by name from the bootstrap method; decrypts one entry of the string table.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with two constants, so the same long passed in yields the same
        // eight key bytes on every call. index must be valid in both decodedStrings and
        // encodedStrings.
        key ^= 0xCL;
        key ^= 0xBEA30302B8F21146L;
        // Decryption runs only the first time a slot is requested; later calls return the string
        // stored in decodedStrings.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderA.E("", (byte) 51, 69));
            }
            // Splits the long into eight big-endian bytes. Byte 0 is the top 8 bits; for i from 1,
            // shifting left by 8*i drops the higher bytes, so >>> 56 isolates byte i. For
            // 0x0102030405060708 this gives 1, 2, 3, 4, 5, 6, 7, 8.
            byte[] rawKey = new byte[8];
            rawKey[0] = (byte) (key >>> 56);

            for (int i = 1; i < 8; ++i) {
                rawKey[i] = (byte) (key << i * 8 >>> 56);
            }

            // DESKeySpec reads the first eight bytes of rawKey, and the IvParameterSpec wraps a
            // fresh eight-byte array.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(rawKey)), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64 text; it is decoded to bytes, decrypted and read as UTF-8
            // before caching. A malformed entry throws, and nothing is cached for that slot.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), UTF_8);
        }

        return decodedStrings[index];
    }

    /**
     * Fills encodedStrings, so it must run after the static block allocates that array. Any
     * failure is rethrown as is through rethrow, which makes class initialization fail.
     */
    private static void initStrings() {
        try {
            encodedKeyLong = 672263270094992277L;
            // The stored long is XORed with the same constant that a() applies, then split into
            // eight bytes as in a().
            long key = encodedKeyLong ^ 0xBEA30302B8F21146L;
            Cipher cipher = Cipher.getInstance (new String (new byte[] {}, UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance (new String (new byte[] {}, UTF_8));
            byte[] rawKey = new byte[8];

            rawKey[0] = (byte) (key >>> 56);

            for (int i = 1; i < 8; i++)
                rawKey[i] = (byte) (key << (i * 8) >>> 56);

            cipher.init (Cipher.DECRYPT_MODE, keyFactory.generateSecret (new DESKeySpec (rawKey)), new IvParameterSpec (new byte[8]));
            // count is 1, so the switch runs once with i equal to 0, and only the case 0
            // assignments take effect, writing slots 0 to 12.
            for (int i = 0, count = 1; i < count; i++) {
                switch (i) {
                case 0:
                    encodedStrings[0] = StringDecoder4Helper.C("", (byte) 24, 67);
                    encodedStrings[1] = MessageTextDecoder.A("", (byte) 24, 65);
                    encodedStrings[2] = StringDecoder18Helper.D("", (byte) 24, 68);
                    encodedStrings[3] = StringDecoderEHelper.D("", (byte) 24, 68);
                    encodedStrings[4] = StringDecoder20.B("", (byte) 24, 66);
                    encodedStrings[5] = StringDecoder20.B("", (byte) 24, 66);
                    encodedStrings[6] = StringDecoderB.C("", (byte) 24, 67);
                    encodedStrings[7] = ErrorMessageDecoder.F("", (byte) 24, 70);
                    encodedStrings[8] = StringDecoder22.C("", (byte) 24, 67);
                    encodedStrings[9] = ErrorMessageDecoder.D("", (byte) 24, 68);
                    encodedStrings[10] = StringDecoder06.D("", (byte) 24, 68);
                    encodedStrings[11] = DescriptorDecoder.C("", (byte) 24, 67);
                    encodedStrings[12] = StringDecoderEHelper.D("", (byte) 24, 68);
                    break;
                case 1:
                    encodedStrings[0] = ErrorMessageDecoder.B("", (byte) 24, 66);
                    encodedStrings[1] = ErrorMessageDecoder.C("", (byte) 24, 67);
                    encodedStrings[2] = StringDecoder3Helper.C("", (byte) 24, 67);
                    encodedStrings[3] = ItemStrings.D("", (byte) 24, 68);
                    encodedStrings[4] = StringDecoder18Helper.A("", (byte) 24, 65);
                    encodedStrings[5] = StringDecoder16Helper.B("", (byte) 24, 66);
                    encodedStrings[6] = StringDecoder15.A("", (byte) 24, 65);
                    encodedStrings[7] = StringDecoderC.D("", (byte) 24, 68);
                    encodedStrings[8] = StringDecoder3Helper.E("", (byte) 24, 69);
                    encodedStrings[9] = StringDecoder22.F("", (byte) 24, 70);
                    encodedStrings[10] = DescriptorDecoder.C("", (byte) 24, 67);
                    encodedStrings[11] = AddressText.A("", (byte) 24, 65);
                    encodedStrings[12] = StringDecoder3Helper.D("", (byte) 24, 68);
                    break;
                case 2:
                    encodedStrings[0] = ErrorMessageDecoder.A("", (byte) 24, 65);
                    break;
                case 4:
                    encodedStrings[0] = StringDecoder7Helper.A("", (byte) 24, 65);
                    break;
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Runs at LOW priority, before the MONITOR handler, and skips cancelled events. When a filter
     * exists and its check returns true, the event is remembered so that handleChat returns early
     * for it.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        TownyChatFilter filter = chat.getExecutor().getChatFilter();
        if (filter != null && filter.check(event.getPlayer(), event.getMessage())) {
            // Later code reads only the key's presence; cacheValue is just the stored payload.
            recentlyHandledEvents.put(event, cacheValue);
        }
    }

    /**
     * Applies checks in a fixed order, each able to return early: format, cached player name,
     * empty message, length, the two event caches, then the default channel. The cache checks come
     * after the length check, so an over-long message gets its warnings without consuming its
     * cache marks, which then expire after a minute.
     */
    private boolean handleChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // When FORMAT_CHECK is on, the event format is accepted if it equals the decryptSite1
        // string, or else if it equals the decryptSite2 pattern filled by String.format. In every
        // other case formatMismatchFlag decides the result.
        if (ChatSettings.FORMAT_CHECK.isEnabled()) {
            String format = event.getFormat();
            if (!decryptSite1(formatSiteOffset, formatKeyLongA ^ formatKeyLongB)
                    .equals(format)) {
                String siteValue = decryptSite2(formatSiteMask & formatMaskB, formatKeyLong);
                // formatArgs must be longer than both playerArgIndex and messageArgIndex, or the
                // stores below throw ArrayIndexOutOfBoundsException; any other slots stay null.
                Object[] formatArgs = new Object[formatArgCount];
                formatArgs[playerArgIndex] = player.getName();
                formatArgs[messageArgIndex] = event.getMessage();
                if (!String.format(siteValue, formatArgs)
                        .equals(format)) {
                    return 0 != formatMismatchFlag;
                }
            }
        }
        // A player whose name is missing from the chat cache stops here, before any peer lookup.
        if (!chat.getCache().contains(player.getName())) {
            return 0 != formatMismatchFlagB;
        }
        // The sender's peer receives all replies, and later it is compared by reference with the
        // recipient's peer.
        RemoteChatPeer channelManager = chat.getPeers().getPeer(player);
        String message = event.getMessage();
        // An empty message gets the EMPTY_MESSAGE reply, formatted with an array of
        // emptyMsgArgCount null entries.
        if (message.isEmpty()) {
            channelManager.sendMessage(Messages.EMPTY_MESSAGE.format(new Object[emptyMsgArgCount]));
            return 0 != emptyMsgReturnFlag;
        }
        // Either limit trips the check. A message whose raw length exceeds longMessageLimit fails
        // even when its ColorUtils.strip result is short. maxMessageBytes is compared with the
        // stripped length in chars.
        if (message.length() > longMessageLimit
                || ColorUtils.strip(message)
                        .length() > maxMessageBytes) {
            channelManager.sendMessage(decryptSite10(tooLongKeyOffset, mainSiteKeyLong ^ formatSiteKeyLong));
            // The sender receives two lines: the decryptSite10 notice, then the original message
            // placed between the decryptSite11 and decryptSite12 strings.
            channelManager.sendMessage(decryptSite11(sendPrefixOffset, sendSiteKeyLong) + message + decryptSite12(sendSiteOffset, formatSiteKeyLongC ^ joinKeyLong));
            return 0 != fallbackResultFlag;
        }
        // A mark from markCancelled is consumed here, so it affects only the first pass of that
        // event through this method.
        if (cancelledEvents.getIfPresent(event) != null) {
            cancelledEvents.invalidate(event);
            return 0 != cachedCancelFlag;
        }
        // A filter mark from onChat is consumed the same way.
        if (recentlyHandledEvents.getIfPresent(event) != null) {
            recentlyHandledEvents.invalidate(event);
            return 0 != cachedFlagB;
        }
        // ChatSettings picks the sender's default public channel; without one, nothing is sent.
        PublicChannel distance = ChatSettings.getChannel(chat, player);
        if (distance == null) {
            return 0 != nullChannelFlagB;
        }
        ChannelManager channelManagerCopy = ChannelManager.of(channelManager);
        // A stored private target sends the message down the private path; otherwise it goes to a
        // public channel.
        StoredChatter currentRecipient = channelManagerCopy.getData().getPrivateTarget();
        if (currentRecipient != null) {
            // The sender's private channel is built and PreMessageEvent is fired before the
            // enabled, self and offline checks. Listeners therefore see the event even when those
            // checks then stop the message.
            PrivateChannel channelManager2 = chat.getChannelManager().getPrivateChannel(channelManager, 0 != privateChannelArg);
            PreMessageEvent preMessageEvent = new PreMessageEvent(event, channelManager2);
            ((BukkitPluginBootstrap) chat).getBukkitServer().getPluginManager()
                    .callEvent(preMessageEvent);
            // callEvent runs the listeners on this thread before it returns, so a listener that
            // cancels PreMessageEvent stops the message here.
            if (preMessageEvent.isCancelled()) {
                return 0 != eventCancelledFlag;
            }
            if (!channelManagerCopy.getData().isPrivateEnabled()) {
                channelManager.sendMessage(Messages.PRIVATE_DISABLED.format(new Object[sMessageArgCount]));
                return 0 != privateFlag;
            }
            RemoteChatPeer target = chat.getPeers().getPeerById(currentRecipient.getId());
            // Reference equality means the stored target resolves to the sender's own peer. The
            // target is cleared, so the sender's next message takes the public path.
            if (channelManager == target) {
                channelManagerCopy.getData().setPrivateTarget(null);
                channelManager.sendMessage(Messages.PRIVATE_SELF.format(new Object[xMessageArgCount]));
                return 0 != xReturnFlag;
            }
            // An offline recipient also clears the target. Because no peer exists, the reply names
            // the recipient from the stored data.
            if (target == null) {
                channelManagerCopy.getData().setPrivateTarget(null);
                Object[] nameArgs = new Object[nameArgCount];
                nameArgs[nameArgIndex] = currentRecipient.getName();
                channelManager.sendMessage(Messages.PLAYER_OFFLINE.format(nameArgs));
                return 0 != nullChannelFlag;
            }
            // message is reassigned in the public branch, so it is not effectively final; this
            // copy lets the lambda capture it.
            String pMessage = message;
            PrivateChannel pChannel = chat.getChannelManager().getPrivateChannel(target, 0 != privateChannelFlag);
            Runnable pSendMessage = () -> chat.getConfig().sendPrivate(channelManager2, pChannel, player, (Player) target.getHandle(), pMessage);
            // An asynchronous event is already off the main thread, so the send runs inline.
            // Otherwise it is passed to the scheduler that chat.getScheduler returns for the
            // asyncFlag value.
            if (event.isAsynchronous()) {
                pSendMessage.run();
            } else {
                chat.getScheduler(0 != asyncFlag).execute(pSendMessage);
            }
        } else {
            // Starts from the sender's stored channel for the default channel; a matching command
            // prefix below may replace it.
            PublicChannel channel = channelManagerCopy.getData().getChannel(distance);
            // If the message starts with the decryptSite3 string, it is split with String.split,
            // which treats the decryptSite4 string as a regular expression.
            if (message.startsWith(decryptSite3(startsWithOffset, startsWithKeyLong ^ prefixKeyLong))) {
                String[] split = message.split(decryptSite4(splitSiteOffset, splitSiteKeyLong));
                // The redirect needs at least minSplitLength parts and a first part longer than
                // the decryptSite5 string. For example, with a one-character decryptSite6 string
                // and a 7-character part at commandIndex, substring leaves a 6-character command
                // name.
                if (split.length >= minSplitLength
                        && split[ssIndexZero].length() > decryptSite5(commandPrefixOffset, commandSiteKeyLongB)
                                .length()) {
                    String requestedCommand = split[commandIndex].substring(decryptSite6(commandSiteOffset, commandSiteKeyLong ^ commandSiteKeyLongC)
                            .length());
                    // The parts from joinStartIndex to the end are rejoined with the decryptSite7
                    // string into the new message body. This reassignment happens even when no
                    // channel matches below.
                    message = String.join(decryptSite7(joinSiteOffset, joinSiteKeyLong), Arrays.copyOfRange(split, joinStartIndex, split.length));
                    // If no channel is registered under the decryptSite8 string plus the command
                    // name, Optional.orElse keeps the channel chosen above.
                    channel = (PublicChannel) chat.getChannelManager().getChannelByCommand(decryptSite8(channelCommandOffset, channelCommandKeyLong) + requestedCommand)
                            .orElse(channel);
                }
            }
            // Listeners see the final channel, after any redirect.
            PreMessageEvent preMessageEvent = new PreMessageEvent(event, channel);
            ((BukkitPluginBootstrap) chat).getBukkitServer().getPluginManager()
                    .callEvent(preMessageEvent);
            if (preMessageEvent.isCancelled()) {
                return 0 != cancelFlagC;
            }
            // The permission checked is the channel's base permission with the decryptSite9 string
            // appended; a null base permission becomes the text null in the concatenation.
            String permission = channel.getPermission() + decryptSite9(permissionKeyOffset, permissionSiteKeyLong ^ permissionKeyLong);
            // Lacking the permission stops the message only when the sender spies on the channel
            // or ChatToggles blocks it. In any other case execution falls through and the message
            // is sent.
            if (!channelManager.hasPermission(permission)) {
                boolean isSpy = channelManagerCopy.isSpying(channel);
                if (isSpy) {
                    channelManager.sendMessage(Messages.CHANNEL_SPYING.format(new Object[emptyArgCount2]));
                    return 0 != permissionFlagB;
                }
                if (ChatToggles.instance.isBlocked(channel)) {
                    channelManager.sendMessage(Messages.CHANNEL_BLOCKED.format(new Object[qMessageArgCount]));
                    return 0 != quietReturnFlag;
                }
            }
            // These are effectively final copies for the lambda, since channel and message may
            // have been reassigned above.
            final PublicChannel targetChannel = channel;
            final String finalMessage = message;
            // event.getFormat() is read inside the lambda, so a scheduled send uses the format as
            // it stands when the task runs.
            Runnable sendMessage = () -> chat.getConfig().sendPublic(targetChannel, player, channelManagerCopy, finalMessage, event.getFormat());

            if (event.isAsynchronous()) {
                sendMessage.run();
            } else {
                chat.getScheduler(0 != asyncFlagB).execute(sendMessage);
            }
        }
        // Reached after either send path has run or been scheduled. finalReturnFlag sets the
        // result, and with it whether onMonitorChat cancels the event.
        return 0 != finalReturnFlag;
    }

    /**
     * Marks an event so that the next handleChat for it returns early. handleChat and wasCancelled
     * check only the key's presence, and the mark expires one minute after this call.
     */
    public static void markCancelled(AsyncPlayerChatEvent event) {
        cancelledEvents.put(event, event.hashCode());
    }

    /**
     * Throws t unchanged. The cast to T is erased, so checked exceptions pass without a throws
     * clause, and the RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Each decryptSite method follows this pattern with its own cell. On first use it links a call
     * site through the handle from bootstrapHandle, passing this class's lookup, the name argument
     * and decryptType, and stores either the site or the LinkageError in Linkage.cells. Cell 0
     * belongs to decryptSite0, cell 1 to bootstrapHandle, and decryptSite1 through decryptSite12
     * use cells 2 through 13.
     */
    private static String decryptSite0(int id, long seed) {
        Linkage linked = Linkage.cells.get(0x0);
        if (linked == null) {
            try {
                linked = Linkage.keep (0x0, Linkage.site (bootstrapHandle (), MethodHandles.lookup (), "", decryptType ()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep (0x0, null, err);
            }
        }
        try {
            // invokeExact needs the call's static type to match the site type exactly, (int, long)
            // returning String; dropping the String cast or changing an argument type throws
            // WrongMethodTypeException. Linkage.pass rethrows any failure unchanged.
            return (String) ((CallSite) linked.get ()).getTarget ().invokeExact (id, seed);
        } catch (Throwable ex) {
            throw Linkage.pass (ex);
        }
    }

    /**
     * Looks up, once, a static method of this class whose signature matches bootstrapType. A
     * reflective failure is turned into a LinkageError by Linkage.failure and cached, so every
     * later call throws it again without retrying.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(0x1);
        if (linked == null) {
            try {
                linked = Linkage.keep (0x1, MethodHandles.lookup().findStatic(ChatListener2.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException derr) {
                linked = Linkage.keep (0x1, null, Linkage.failure (derr));
            } catch (LinkageError err) {
                linked = Linkage.keep (0x1, null, err);
            }
        }
        return (MethodHandle) linked.get ();
    }

    /**
     * Describes the bootstrap signature: Lookup, String and MethodType in, Object out.
     * Linkage.site passes its arguments in this order.
     */
    private static MethodType bootstrapType() {
        Class<?>[] params = new Class[] {
            MethodHandles.Lookup.class, String.class, MethodType.class
        };
        return MethodType.methodType (Object.class, params);
    }

    /**
     * Every decryptSite call site must have this type; Linkage.site compares the site's target
     * type against it.
     */
    private static MethodType decryptType() {
        Class<?>[] params = new Class[] {
            int.class, long.class
        };
        return MethodType.methodType (String.class, params);
    }

    /**
     * Uses cell 2; handleChat compares its result with the event format.
     */
    private static String decryptSite1(int id, long seed) {
        Linkage linked = Linkage.cells.get(0x2);
        if (linked == null) {
            try {
                linked = Linkage.keep (0x2, Linkage.site (bootstrapHandle (), MethodHandles.lookup (), "", decryptType ()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep (0x2, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get ()).getTarget ().invokeExact (id, seed);
        } catch (Throwable ex) {
            throw Linkage.pass (ex);
        }
    }

    private static String decryptSite2(int id, long seed) {
        Linkage linked = Linkage.cells.get(0x3);
        if (linked == null) {
            try {
                linked = Linkage.keep (0x3, Linkage.site (bootstrapHandle (), MethodHandles.lookup (), "", decryptType ()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep (0x3, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get ()).getTarget ().invokeExact (id, seed);
        } catch (Throwable ex) {
            throw Linkage.pass (ex);
        }
    }

    private static String decryptSite3(int id, long seed) {
        Linkage linked = Linkage.cells.get(0x4);
        if (linked == null) {
            try {
                linked = Linkage.keep (0x4, Linkage.site (bootstrapHandle (), MethodHandles.lookup (), "", decryptType ()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep (0x4, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get ()).getTarget ().invokeExact (id, seed);
        } catch (Throwable ex) {
            throw Linkage.pass (ex);
        }
    }

    private static String decryptSite4(int id, long seed) {
        Linkage linked = Linkage.cells.get(0x5);
        if (linked == null) {
            try {
                linked = Linkage.keep (0x5, Linkage.site (bootstrapHandle (), MethodHandles.lookup (), "", decryptType ()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep (0x5, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get ()).getTarget ().invokeExact (id, seed);
        } catch (Throwable ex) {
            throw Linkage.pass (ex);
        }
    }

    private static String decryptSite5(int id, long seed) {
        Linkage linked = Linkage.cells.get(0x6);
        if (linked == null) {
            try {
                linked = Linkage.keep (0x6, Linkage.site (bootstrapHandle (), MethodHandles.lookup (), "", decryptType ()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep (0x6, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get ()).getTarget ().invokeExact (id, seed);
        } catch (Throwable ex) {
            throw Linkage.pass (ex);
        }
    }

    private static String decryptSite6(int id, long seed) {
        Linkage linked = Linkage.cells.get(0x7);
        if (linked == null) {
            try {
                linked = Linkage.keep (0x7, Linkage.site (bootstrapHandle (), MethodHandles.lookup (), "", decryptType ()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep (0x7, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get ()).getTarget ().invokeExact (id, seed);
        } catch (Throwable ex) {
            throw Linkage.pass (ex);
        }
    }

    private static String decryptSite7(int id, long seed) {
        Linkage linked = Linkage.cells.get(0x8);
        if (linked == null) {
            try {
                linked = Linkage.keep (0x8, Linkage.site (bootstrapHandle (), MethodHandles.lookup (), "", decryptType ()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep (0x8, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get ()).getTarget ().invokeExact (id, seed);
        } catch (Throwable ex) {
            throw Linkage.pass (ex);
        }
    }

    private static String decryptSite8(int id, long seed) {
        Linkage linked = Linkage.cells.get(0x9);
        if (linked == null) {
            try {
                linked = Linkage.keep (0x9, Linkage.site (bootstrapHandle (), MethodHandles.lookup (), "", decryptType ()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep (0x9, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get ()).getTarget ().invokeExact (id, seed);
        } catch (Throwable ex) {
            throw Linkage.pass (ex);
        }
    }

    private static String decryptSite9(int id, long seed) {
        Linkage linked = Linkage.cells.get(0xA);
        if (linked == null) {
            try {
                linked = Linkage.keep (0xA, Linkage.site (bootstrapHandle (), MethodHandles.lookup (), "", decryptType ()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep (0xA, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get ()).getTarget ().invokeExact (id, seed);
        } catch (Throwable ex) {
            throw Linkage.pass (ex);
        }
    }

    private static String decryptSite10(int id, long seed) {
        Linkage linked = Linkage.cells.get(0xB);
        if (linked == null) {
            try {
                linked = Linkage.keep (0xB, Linkage.site (bootstrapHandle (), MethodHandles.lookup (), "", decryptType ()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep (0xB, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get ()).getTarget ().invokeExact (id, seed);
        } catch (Throwable ex) {
            throw Linkage.pass (ex);
        }
    }

    private static String decryptSite11(int id, long seed) {
        Linkage linked = Linkage.cells.get(0xC);
        if (linked == null) {
            try {
                linked = Linkage.keep (0xC, Linkage.site (bootstrapHandle (), MethodHandles.lookup (), "", decryptType ()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep (0xC, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get ()).getTarget ().invokeExact (id, seed);
        } catch (Throwable ex) {
            throw Linkage.pass (ex);
        }
    }

    private static String decryptSite12(int id, long seed) {
        Linkage linked = Linkage.cells.get(0xD);
        if (linked == null) {
            try {
                linked = Linkage.keep (0xD, Linkage.site (bootstrapHandle (), MethodHandles.lookup (), "", decryptType ()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep (0xD, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get ()).getTarget ().invokeExact (id, seed);
        } catch (Throwable ex) {
            throw Linkage.pass (ex);
        }
    }

    static {
        // Order matters: initStrings writes into encodedStrings, so both arrays are allocated
        // first. prefix is then resolved through decryptSite0, which links cell 0 during class
        // initialization.
        decodedStrings = new String[decodedArraySize];
        encodedStrings = new String[decodedTableSize];
        initStrings();
        prefix = decryptSite0(mainSiteOffset, messageSiteKeyLong ^ messageKeyLong);
        // Entries in both caches expire one minute after they are written. This bounds how long an
        // event that never reaches handleChat stays referenced.
        cancelledEvents = Caffeine.newBuilder()
                .expireAfterWrite(1, TimeUnit.MINUTES)
                .build();
        recentlyHandledEvents = Caffeine.newBuilder()
                .expireAfterWrite(1, TimeUnit.MINUTES)
                .build();
    }

    /**
     * Holds one linking result per cell: either a value (a CallSite or a MethodHandle) or the
     * LinkageError raised while producing it. Each index is written at most once, so racing
     * threads agree on the same result and a failure is never retried.
     */
    private static final class Linkage {
        /**
         * Fourteen slots, indices 0 to 13: one for each decryptSite method and one for
         * bootstrapHandle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(0xE);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the new entry only while the slot is still empty. The re-read
         * returns whichever entry won, so a thread that lost the race uses the other thread's
         * result.
         */
        static Linkage keep(int id, Object value, LinkageError error) {
            cells.compareAndSet (id, null, new Linkage (value, error));
            return cells.get (id);
        }

        /**
         * A cell holding an error rethrows it on each call instead of returning a value.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Invokes the bootstrap handle with args (lookup, name, type) and checks that the result
         * is a CallSite whose target type equals args[2]. Errors are rethrown as is, and any other
         * throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            Object site;
            try {
                site = bootstrap.invokeWithArguments (args);
                if (!(site instanceof CallSite)) throw new ClassCastException ();
                if (!((CallSite) site).getTarget ().type ().equals (args[2])) throw new WrongMethodTypeException ();
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError (t);
            }
            return site;
        }

        /**
         * Requires a handle with at least two parameters and Lookup first. The bootstrap's result
         * passes through MethodHandles.identity for the Class in args[2], so a value of the wrong
         * type fails the conversion and is wrapped in BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type ().parameterCount () < 2
                    || bootstrap.type ().parameterType (0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError ();
                return MethodHandles.identity ((Class<?>) args[2])
                    .invoke (bootstrap.invokeWithArguments (args));
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError (t);
            }
        }

        /**
         * A LinkageError cause is returned directly. Otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException map to IllegalAccessError,
         * NoSuchMethodError and NoSuchFieldError, and anything else maps to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException derr) {
            if (derr.getCause () instanceof LinkageError) {
                return (LinkageError) derr.getCause ();
            }
            LinkageError le = new IncompatibleClassChangeError (derr.getMessage ());
            if (derr instanceof IllegalAccessException) le = new IllegalAccessError (derr.getMessage ());
            if (derr instanceof NoSuchMethodException) le = new NoSuchMethodError (derr.getMessage ());
            if (derr instanceof NoSuchFieldException) le = new NoSuchFieldError (derr.getMessage ());
            // The new error's cause is the reflective exception's own cause when one exists, else
            // the exception itself.
            le.initCause (derr.getCause () == null ? derr : derr.getCause ());
            return le;
        }

        /**
         * Works like the outer rethrow, so linking and invocation failures leave the decryptSite
         * methods unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
