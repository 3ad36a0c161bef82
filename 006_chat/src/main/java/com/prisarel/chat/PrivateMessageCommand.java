/*
 * Implements the private-message command for chat users: execute validates the sender, ends or
 * starts a stored conversation, finds the target among players on this server or, in proxy mode,
 * among players known to the message listener, and then fires a chat event before delivering the
 * text. Proxy targets go through deliverMessage, and resolveTargets builds tab-completion names
 * using the same visibility rules. Permission nodes, separators, the command name and the alias
 * all come from the decodeSite methods, which each lazily link one call site in
 * CallSiteLinker.cells and cache either the link or its failure. Every count, index and flag is a
 * static set in the static initialiser, which ends by calling getMessages to fill encodedStrings
 * for the decryption in a.
 */
package com.prisarel.chat;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * A command bound to the nChat plugin type; scheduler, inherited from ChatBaseHelper, is cast to
 * nChat or BukkitChatBootstrap wherever plugin services are needed.
 */
public class PrivateMessageCommand extends ChatBaseHelper<nChat> {
    private static int localHiddenFlag;
    /**
     * Base64 ciphertexts filled by getMessages; a decodes entry index and caches the plain text in
     * decodedStrings at the same index, so both arrays must have the same length.
     */
    private static String[] encodedStrings;
    private static int localOtherFlag;
    private static int permissionId;
    private static int startedAliasIndex;
    private static int proxySyncFlag;
    private static int vanishMask;
    private static long aliasKey;
    private static int proxyMessageFlag;
    private static long seeHiddenPermissionKey;
    private static int localHiddenPermissionId;
    /**
     * First argument that belongs to the message text, after the target name. It evaluates to 1:
     * 32 >>> (101 & 31 = 5) is 1, and 32 << 27 overflows to 0.
     */
    private static int messageStartIndex;
    private static long noPermissionNodeKey;
    private static int singleArgLength;
    private static int startedArgCount;
    private static int localVisibleFlag;
    private static int separatorId;
    private static int noPermissionArgCount;
    private static int hiddenArgIndex;
    private static int proxyUsageArgIndex;
    private static long conversationPermKey;
    private static int playersOnlyArgCount;
    private static int localHiddenPermissionMask;
    private static long aliasMask;
    private static int proxyEmptyArgCount;
    private static int notFoundArgCount;
    private static int aliasIndex;
    private static int singleUsageArgIndex;
    private static int conversationPermId;
    private static int proxyUsageArgCount;
    private static long hiddenPermissionKey;
    private static long nameMask;
    private static int usageArgIndex;
    private static int seeHiddenPermissionId;
    private static long localHiddenPermissionKey;
    /**
     * execute compares args.length against this limit (2) to decide whether a bare call ends the
     * open conversation, so only zero or one argument can end one.
     */
    private static int conversationArgLimit;
    private static int proxyArgLength;
    private static int emptyArgCount;
    private static int selfArgCount;
    private static long seeHiddenPermissionMask;
    private static int localSeeHiddenPermissionMask;
    private static int serverIncludedFlag;
    private static long separatorMask;
    private static int proxyHiddenFlag;
    private static int serverExcludedFlag;
    private static int firstArgIndex;
    private static long nameKey;
    private static int senderChannelFlag;
    private static int proxySeparatorId;
    private static long vanishKey;
    private static int hiddenArgCount;
    private static int completeChannelFlag;
    private static long stringKeySeed;
    private static int completeProxyType;
    private static int prefixMask;
    private static int endedArgIndex;
    private static int decodedCount;
    private static int localSeeHiddenPermissionId;
    private static int syncFlag;
    private static int targetChannelFlag;
    private static long prefixKey;
    private static int targetArgIndex;
    private static long permissionKey;
    private static int prefixId;
    private static int localSelfFlag;
    private static int noPermissionArgIndex;
    /**
     * Integer.reverse(0) is 0, so the constructor passes 0 as the id for the command name.
     */
    private static int zeroInt = Integer.reverse(0);
    private static int vanishId;
    private static int serverLoopStart;
    private static long localSeeHiddenPermissionKey;
    private static int noPermissionNodeId;
    private static long proxySeparatorMask;
    private static int usageArgCount;
    private static int proxyOtherFlag;
    private static int notFoundArgIndex;
    private static long permissionMask;
    private static int singleUsageArgCount;
    /**
     * Lazily filled cache of decrypted texts, one per encodedStrings slot; a null entry means that
     * slot has not been decrypted yet.
     */
    private static String[] decodedStrings;
    private static int encodedCount;
    private static long proxySeparatorKey;
    private static int endedArgCount;
    private static long separatorKey;
    private static int aliasCount;
    /**
     * Compared with the chat refresher's mode in execute; the expression evaluates to the same
     * value as completeProxyType, so sending and completion treat the same mode as proxy mode.
     */
    private static int proxyType;
    private static int channelCreateFlag;
    private static int proxyMessageStart;
    private static int startedNameIndex;
    private static int hiddenPermissionId;
    private static int disabledArgCount;
    private static int proxySelfFlag;
    private static int aliasStringId;

    static {
        // The values below are computed from bit reversals and rotations. For example,
        // Integer.reverse(Integer.MIN_VALUE) moves bit 31 to bit 0 and yields 1, which sizes every
        // one-slot message argument array, and Integer.reverse(0) yields 0 for the slot index.
        // Changing a message's argument layout means changing these expressions together.
        nameKey = Long.reverse(7520536300341478930L);
        nameMask = Long.reverse(4755801206503243776L);
        // Evaluates to 1: 143 & 31 is 15, so 32768 >>> 15 gives 1, while 32768 << 17 overflows to
        // 0. The constructor therefore registers exactly one alias.
        aliasCount = (32768 >>> 143 | 32768 << ~143 + 1) & ~0;
        aliasIndex = Integer.reverse(0);
        aliasStringId = Integer.reverse(Integer.MIN_VALUE);
        aliasKey = Long.reverse(7520536300341478930L);
        aliasMask = Long.reverse(4755801206503243776L);
        prefixId = Integer.reverse(1073741824);
        prefixMask = (-1 >>> 201 | -1 << -201) & ~0;
        prefixKey = Long.reverse(3052965469989946898L);
        playersOnlyArgCount = 0 >>> 83 | 0 << -83;
        permissionId = Integer.reverse(-1073741824);
        permissionKey = Long.reverse(7520536300341478930L);
        permissionMask = Long.reverse(4755801206503243776L);
        noPermissionArgCount = Integer.reverse(Integer.MIN_VALUE);
        noPermissionArgIndex = Integer.reverse(0);
        noPermissionNodeId = Integer.reverse(536870912);
        noPermissionNodeKey = Long.reverse(3052965469989946898L);
        conversationArgLimit = Integer.reverse(1073741824);
        endedArgCount = Integer.reverse(Integer.MIN_VALUE);
        endedArgIndex = Integer.reverse(0);
        firstArgIndex = (0 >>> 35 | 0 << ~35 + 1) & ~0;
        usageArgCount = Integer.reverse(Integer.MIN_VALUE);
        usageArgIndex = Integer.reverse(0);
        disabledArgCount = (0 >>> 125 | 0 << -125) & ~0;
        targetArgIndex = 0 >>> 181 | 0 << -181;
        selfArgCount = Integer.reverse(0);
        proxyType = Integer.reverse(-1879048192);
        // Evaluates to 1, so execute asks the channel registry for the sender's channel with a
        // true flag in the proxy branch.
        channelCreateFlag = Integer.reverse(Integer.MIN_VALUE);
        serverLoopStart = (0 >>> 156 | 0 << ~156 + 1) & ~0;
        notFoundArgCount = (64 >>> 230 | 64 << ~230 + 1) & ~0;
        notFoundArgIndex = Integer.reverse(0);
        vanishId = Integer.reverse(-1610612736);
        vanishMask = Integer.reverse(-1);
        vanishKey = Long.reverse(3052965469989946898L);
        hiddenArgCount = Integer.reverse(Integer.MIN_VALUE);
        hiddenArgIndex = Integer.reverse(0);
        singleArgLength = Integer.reverse(Integer.MIN_VALUE);
        conversationPermId = Integer.reverse(1610612736);
        conversationPermKey = Long.reverse(3052965469989946898L);
        // Two arguments for CONVERSATION_STARTED: startedAliasIndex is 0 and startedNameIndex
        // evaluates to 1, because 4194304 is 2 to the 22nd and shifting it right by 22 gives 1.
        startedArgCount = Integer.reverse(1073741824);
        startedAliasIndex = (0 >>> 207 | 0 << -207) & ~0;
        startedNameIndex = 4194304 >>> 22 | 4194304 << ~22 + 1;
        singleUsageArgCount = (2048 >>> 171 | 2048 << -171) & ~0;
        singleUsageArgIndex = Integer.reverse(0);
        separatorId = (3584 >>> 41 | 3584 << -41) & ~0;
        separatorKey = Long.reverse(7520536300341478930L);
        separatorMask = Long.reverse(4755801206503243776L);
        messageStartIndex = (32 >>> 101 | 32 << -101) & ~0;
        emptyArgCount = Integer.reverse(0);
        // Both scheduling flags are 0, so the runnable is always scheduled with false when async
        // chat is disabled.
        syncFlag = (0 >>> 86 | 0 << -86) & ~0;
        proxyArgLength = Integer.reverse(Integer.MIN_VALUE);
        proxyUsageArgCount = 131072 >>> 17 | 131072 << ~17 + 1;
        proxyUsageArgIndex = Integer.reverse(0);
        proxySeparatorId = Integer.reverse(268435456);
        proxySeparatorKey = Long.reverse(7520536300341478930L);
        proxySeparatorMask = Long.reverse(4755801206503243776L);
        proxyMessageStart = 1024 >>> 42 | 1024 << -42;
        proxyEmptyArgCount = Integer.reverse(0);
        proxySyncFlag = Integer.reverse(0);
        completeProxyType = (288 >>> 101 | 288 << ~101 + 1) & ~0;
        completeChannelFlag = 262144 >>> 210 | 262144 << ~210 + 1;
        localOtherFlag = Integer.reverse(Integer.MIN_VALUE);
        localSelfFlag = Integer.reverse(0);
        localHiddenPermissionId = Integer.reverse(-1879048192);
        localHiddenPermissionMask = -1 >>> 188 | -1 << ~188 + 1;
        localHiddenPermissionKey = Long.reverse(3052965469989946898L);
        localSeeHiddenPermissionId = 20480 >>> 11 | 20480 << ~11 + 1;
        localSeeHiddenPermissionMask = Integer.reverse(-1);
        localSeeHiddenPermissionKey = Long.reverse(3052965469989946898L);
        localVisibleFlag = 524288 >>> 211 | 524288 << -211;
        localHiddenFlag = Integer.reverse(0);
        hiddenPermissionId = Integer.reverse(-805306368);
        hiddenPermissionKey = Long.reverse(3052965469989946898L);
        seeHiddenPermissionId = Integer.reverse(805306368);
        seeHiddenPermissionKey = Long.reverse(7520536300341478930L);
        seeHiddenPermissionMask = Long.reverse(4755801206503243776L);
        // The completion filters keep a name when the chosen flag's low bit is 1. Hidden,
        // excluded-server and self entries all map to 0 and are dropped, while included and
        // other-player entries map to 1 and are kept.
        proxyHiddenFlag = Integer.reverse(0);
        proxyOtherFlag = Integer.reverse(Integer.MIN_VALUE);
        proxySelfFlag = (0 >>> 194 | 0 << -194) & ~0;
        serverIncludedFlag = Integer.reverse(Integer.MIN_VALUE);
        serverExcludedFlag = Integer.reverse(0);
        proxyMessageFlag = Integer.reverse(0);
        senderChannelFlag = 0 >>> 182 | 0 << -182;
        targetChannelFlag = Integer.reverse(0);
        // 1664 is 13 times 128, so shifting it right by 7 gives 13, and the left shift by 25
        // overflows to 0. encodedCount likewise evaluates to 13, so the arrays match the 13 slots
        // that getMessages fills.
        decodedCount = 1664 >>> 231 | 1664 << -231;
        encodedCount = (218103808 >>> 56 | 218103808 << ~56 + 1) & ~0;
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        // Must run last: it writes into encodedStrings, which has to be allocated above first, or
        // the initialiser fails with a NullPointerException.
        getMessages();
    }

    /**
     * Sends a private message to a player known only through the proxy listener. It builds the
     * text from split exactly as execute does, fires the chat event, and hands the result to
     * sendProxyPrivate with the sender's private channel.
     */
    private void deliverMessage(final ChatUser user, final MoneyCharge userSession, final ChatChannel targetSender,
            final String[] split, final String alias, final PrivateChannel privateChannel) {
        // proxyArgLength is 1, so a call that gives only the remote target's name gets the usage
        // text; conversations cannot be started with proxy targets here.
        if (split.length == proxyArgLength) {
            Messages usage = Messages.USAGE;
            Object[] messageArgs = new Object[proxyUsageArgCount];
            messageArgs[proxyUsageArgIndex] = alias.toLowerCase();
            user.sendMessage(usage.format(messageArgs));
            return;
        }

        // Joins every argument after the target name (proxyMessageStart is 1) with the separator
        // from decodeSite0. For split {"Sam", "hi", "there"}, the text is "hi" and "there" joined
        // by that separator.
        final String text = String.join(decodeSite0(proxySeparatorId, proxySeparatorKey ^ proxySeparatorMask),
                Arrays.copyOfRange(split, proxyMessageStart, split.length));
        // An empty text is possible when the only message argument is an empty string, for example
        // split {"Sam", ""}.
        if (text.isEmpty()) {
            user.sendMessage(Messages.EMPTY_MESSAGE.format(new Object[proxyEmptyArgCount]));
            return;
        }

        // Read once, so the value given to the event constructor matches the choice between
        // running now and scheduling below.
        final boolean async = ChannelRegistry.asyncChat.isEnabled();
        final Runnable runnable = () -> {
            // The runnable may run later on a scheduler, by which time the sender may have left; a
            // disconnected sender's message is dropped silently.
            if (!user.isConnected()) {
                return;
            }

            // The Player is resolved inside the runnable, so it reflects the user at run time
            // rather than when the command was typed.
            final Player player = (Player) user.provide();
            final AsyncPlayerChatEvent chatEvent = new AsyncPlayerChatEvent(async, player, text, SynchronizedPlayerSet.create());
            // The event is handed to ChatListener before it is fired, so ChatListener can
            // recognise it when the plugin manager dispatches it.
            ChatListener.rememberEvent(chatEvent);

            // When a chat hook is installed, the session records the text's hash code through
            // setLevel before listeners see the event.
            if (((nChat) scheduler).getMessageManager().getChatHook() != null) {
                userSession.setLevel(Integer.valueOf(text.hashCode()));
            }

            ((BukkitChatBootstrap) scheduler).getScheduler().getPluginManager().callEvent(chatEvent);
            String message = chatEvent.getMessage();
            // Delivery continues only when ChatListener.shouldCancel returns true for the fired
            // event and the possibly rewritten message is non-empty; the text sent is the event's
            // message, not the original.
            if (!ChatListener.shouldCancel(chatEvent) || message.isEmpty()) {
                return;
            }
            ((nChat) scheduler).getChatListener()                    .sendProxyPrivate(privateChannel, player, userSession, targetSender, message, null, proxyMessageFlag);
        };

        // With async chat enabled, the runnable runs at once on the calling thread; otherwise it
        // is handed to the runtime scheduler with the flag derived from proxySyncFlag.
        if (async) {
            runnable.run();
        } else {
            scheduler.getRuntime().schedule(proxySyncFlag != 0, runnable);
        }
    }

    // decrypts the string with the given index once and caches it
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is mixed with two constants before use, so the same index decrypted
        // with a different key produces different bytes or a padding failure.
        long mixedKey = key ^ 0x42L ^ 0xe2e259ce855c0c82L;
        // Only the first request for an index decrypts; later calls return the cached string. The
        // check is not synchronised, so concurrent first calls may each decrypt.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception failure) {
                // Any failure to obtain the cipher or key factory becomes an unchecked
                // RuntimeException whose message comes from another helper.
                throw new RuntimeException(StringDecoder10Helper6.unscramble("", (byte) 30, 69));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (mixedKey >>> 56);
            for (int position = 1; position < 8; position++) {
                keyBytes[position] = (byte) (int) (mixedKey << position * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The DES key is generated from the eight bytes above,
            // and an IV is supplied because the cipher is initialised with one.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64 decoding runs before decryption and UTF-8 decoding after it, so an entry that
            // is not valid Base64 throws IllegalArgumentException instead of being cached.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    @Override
    public void execute(final CommandSender2 sender, String alias, final String[] args) {
        // Non-player senders get PLAYERS_ONLY with an empty argument array (playersOnlyArgCount is
        // 0) and nothing else happens.
        if (!(sender instanceof ChatUser)) {
            sender.sendMessage(Messages.PLAYERS_ONLY.format(new Object[PrivateMessageCommand.playersOnlyArgCount]));
            return;
        }

        // The permission node comes from decodeSite1. On failure, NO_PERMISSION is formatted with
        // one argument produced by decodeSite2.
        if (!sender.hasPermission(decodeSite1(PrivateMessageCommand.permissionId, permissionKey ^ permissionMask))) {
            Messages noPermission = Messages.NO_PERMISSION;
            Object[] messageArgs = new Object[noPermissionArgCount];
            messageArgs[noPermissionArgIndex] = decodeSite2(noPermissionNodeId, noPermissionNodeKey);
            sender.sendMessage(noPermission.format(messageArgs));
            return;
        }

        final ChatUser user = (ChatUser) sender;
        // The session supplies the settings that hold the conversation target, the last private
        // chatter and the private-messages toggle used below.
        final MoneyCharge userSession = MoneyCharge.requireInstance(user);

        // calling the command without a message ends an open conversation
        final PlayerIdentity lastReply = userSession.getSettings().getPrivateTarget();
        // With an open conversation and fewer than two arguments, the conversation is cleared and
        // announced. It stops there if no argument was given or the argument equals the partner's
        // name exactly (case-sensitive). Otherwise the single argument goes on to be treated as a
        // new target, so /msg Sam while talking to Alex ends that conversation and may start one
        // with Sam.
        if (lastReply != null && args.length < conversationArgLimit) {
            final String name = lastReply.getName();
            userSession.getSettings().setPrivateTarget(null);
            Messages ended = Messages.CONVERSATION_ENDED;
            Object[] messageArgs = new Object[endedArgCount];
            messageArgs[endedArgIndex] = name;
            user.sendMessage(ended.format(messageArgs));
            if (args.length == 0 || args[firstArgIndex].equals(name)) {
                return;
            }
        }

        // Reached only without an open conversation, because the branch above returns on zero
        // arguments; the alias is lowercased for the usage text.
        if (args.length == 0) {
            Messages usage = Messages.USAGE;
            Object[] messageArgs = new Object[usageArgCount];
            messageArgs[usageArgIndex] = alias.toLowerCase();
            user.sendMessage(usage.format(messageArgs));
            return;
        }

        // The sender's own toggle is checked, not the target's; a sender who disabled private
        // messages cannot send them.
        if (!userSession.getSettings().isPrivateMessagesEnabled()) {
            user.sendMessage(Messages.MESSAGES_DISABLED.format(new Object[disabledArgCount]));
            return;
        }

        final String targetName = args[targetArgIndex];
        // The self check ignores case, so typing one's own name in any case is rejected.
        if (user.getName().equalsIgnoreCase(targetName)) {
            user.sendMessage(Messages.SELF_MESSAGE.format(new Object[selfArgCount]));
            return;
        }

        // A null result means the target is not on this server; proxy lookup is tried before
        // reporting the player as not found.
        final ChatUser target = scheduler.getEventBus().getPlayerByName(targetName);
        if (target == null) {
            // The listener map is keyed by lowercased names, so the target name is lowercased
            // before the lookup. The listener itself may be null, in which case the proxy path is
            // skipped.
            if (scheduler.getChatRefresher().getMode() == proxyType) {
                final ChatMessageListener listener = scheduler.getMessageListener();
                if (listener != null) {
                    final ChatChannel targetSender = listener.getPlayersByName().get(targetName.toLowerCase());
                    if (targetSender != null) {
                        final PrivateChannel channel = scheduler.getChannelRegistry().getChannel(user, channelCreateFlag != 0);
                        String[] proxyServers = channel.getProxyServers();
                        // An empty proxy-server list puts no restriction on delivery. Otherwise
                        // the remote player's token must equal one of the listed servers, and a
                        // target on any other server falls through to PLAYER_NOT_FOUND.
                        if (proxyServers.length <= 0) {
                            deliverMessage(user, userSession, targetSender, args, alias, channel);
                            return;
                        } else {
                            for (String key : proxyServers) {
                                if (key.equals(targetSender.getToken())) {
                                    deliverMessage(user, userSession, targetSender, args, alias, channel);
                                    return;
                                }
                            }
                        }
                    }
                }
            }

            // Clearing the last private chatter when that name cannot be found stops a later reply
            // from aiming at a player who is gone.
            if (targetName.equalsIgnoreCase(userSession.getSettings().getLastPrivateChatterName())) {
                userSession.getSettings().setLastPrivateChatter((PlayerIdentity) null);
            }

            Messages notFound = Messages.PLAYER_NOT_FOUND;
            Object[] messageArgs = new Object[notFoundArgCount];
            messageArgs[notFoundArgIndex] = targetName;
            user.sendMessage(notFound.format(messageArgs));
            return;
        }

        final Player player = (Player) user.provide();
        // A target with the permission from decodeSite3 whom the sender cannot see gets exactly
        // the same not-found handling and message as an absent player, so hidden players cannot be
        // detected this way.
        if (target.hasPermission(decodeSite3(vanishId & vanishMask, vanishKey))
                && !player.canSee((Player) target.provide())) {
            if (targetName.equalsIgnoreCase(userSession.getSettings().getLastPrivateChatterName())) {
                userSession.getSettings().setLastPrivateChatter((PlayerIdentity) null);
            }

            Messages notFound = Messages.PLAYER_NOT_FOUND;
            Object[] messageArgs = new Object[hiddenArgCount];
            messageArgs[hiddenArgIndex] = targetName;
            user.sendMessage(notFound.format(messageArgs));
            return;
        }

        // Only the target name was given (singleArgLength is 1). With the permission from
        // decodeSite4, the target's UUID and name are stored as the conversation partner; without
        // it, the sender gets the usage text.
        if (args.length == singleArgLength) {
            if (user.hasPermission(decodeSite4(conversationPermId, conversationPermKey))) {
                Messages started = Messages.CONVERSATION_STARTED;
                Object[] messageArgs = new Object[startedArgCount];
                messageArgs[startedAliasIndex] = alias.toLowerCase();
                messageArgs[startedNameIndex] = target.getName();
                user.sendMessage(started.format(messageArgs));
                userSession.getSettings().setPrivateTarget(new PlayerIdentity(target.getUniqueId(), target.getName()));
            } else {
                Messages usage = Messages.USAGE;
                Object[] messageArgs = new Object[singleUsageArgCount];
                messageArgs[singleUsageArgIndex] = alias.toLowerCase();
                user.sendMessage(usage.format(messageArgs));
            }
            return;
        }

        // Joins the arguments from index 1 on with the separator from decodeSite5; args {"Sam",
        // "hi"} yields "hi".
        final String text = String.join(decodeSite5(separatorId, separatorKey ^ separatorMask),
                Arrays.copyOfRange(args, messageStartIndex, args.length));
        if (text.isEmpty()) {
            user.sendMessage(Messages.EMPTY_MESSAGE.format(new Object[emptyArgCount]));
            return;
        }

        // Same run-now-or-schedule pattern as deliverMessage. The Player captured above is reused
        // inside the runnable, while the target's Player is resolved again when the message is
        // sent.
        final boolean async = ChannelRegistry.asyncChat.isEnabled();
        final Runnable runnable = () -> {
            // Skips delivery if the sender disconnected before a scheduled run.
            if (!user.isConnected()) {
                return;
            }

            // The recipients set is created fresh for each event, and the event is registered with
            // ChatListener before it is fired.
            final AsyncPlayerChatEvent chatEvent = new AsyncPlayerChatEvent(async, player, text, SynchronizedPlayerSet.create());
            ChatListener.rememberEvent(chatEvent);

            if (((nChat) scheduler).getMessageManager().getChatHook() != null) {
                userSession.setLevel(Integer.valueOf(text.hashCode()));
            }

            ((BukkitChatBootstrap) scheduler).getScheduler().getPluginManager().callEvent(chatEvent);
            // The message is read after dispatch so that listener edits are what gets delivered.
            String message = chatEvent.getMessage();
            if (!ChatListener.shouldCancel(chatEvent) || message.isEmpty()) {
                return;
            }

            // Both channels are requested with false flags (senderChannelFlag and
            // targetChannelFlag are 0), unlike the proxy branch, which passes true; both then go
            // to sendPrivateChat with the two Player objects.
            final PrivateChannel senderChannel = ((nChat) scheduler).getChannelRegistry().getChannel(user, senderChannelFlag != 0);
            final PrivateChannel targetChannel = ((nChat) scheduler).getChannelRegistry().getChannel(target, targetChannelFlag != 0);
            ((nChat) scheduler).getChatListener()                    .sendPrivateChat(senderChannel, targetChannel, player, (Player) target.provide(), message);
        };

        if (async) {
            runnable.run();
        } else {
            scheduler.getRuntime().schedule(syncFlag != 0, runnable);
        }
    }

    /**
     * Tab completion merges proxy names and local online names into a set, so a name present in
     * both appears once. The result is narrowed by PrefixFilter using the typed arguments.
     */
    @Override
    protected List<String> resolveTargets(final CommandSender2 sender, final String alias, final String[] args) {
        // Non-player senders get null rather than an empty list.
        if (!(sender instanceof ChatUser)) {
            return null;
        }

        final Set<String> set = new HashSet<>();
        final ChatUser user = (ChatUser) sender;
        final Player player = (Player) sender.provide();
        // completeProxyType evaluates to the same mode value as proxyType, so completion offers
        // proxy names under the same mode in which execute delivers to them, provided proxy
        // support is also enabled.
        if (ChannelRegistry.isProxyEnabled() && scheduler.getChatRefresher().getMode() == completeProxyType) {
            final PrivateChannel sendChannel = scheduler.getChannelRegistry().getChannel(user, completeChannelFlag != 0);
            final HashSet<String> proxyServers = new HashSet<>(Arrays.asList(sendChannel.getProxyServers()));
            set.addAll(scheduler.getMessageListener().getPlayersByUuid().values().stream().filter(proxySender -> {
                // When the sender's channel lists proxy servers, players whose token is not listed
                // are dropped (serverExcludedFlag is 0); with an empty list, every proxy player
                // passes (serverIncludedFlag is 1).
                if (!proxyServers.isEmpty() && !proxyServers.contains(proxySender.getToken())) {
                    return (serverExcludedFlag & 1) != 0;
                }
                return (serverIncludedFlag & 1) != 0;
            }).map(ChatChannel::getName).filter(name -> {
                // getPlayerExact finds only players also online on this server, so the
                // hidden-player rule applies to proxy names only when that player is local.
                final Player proxyPlayer = ((BukkitChatBootstrap) scheduler).getScheduler().getPlayerExact(name);
                if (proxyPlayer != null && !player.canSee(proxyPlayer)
                        && proxyPlayer.hasPermission(decodeSite6(hiddenPermissionId, hiddenPermissionKey))
                        && !player.hasPermission(decodeSite7(seeHiddenPermissionId, seeHiddenPermissionKey ^ seeHiddenPermissionMask))) {
                    // A name is hidden only when all four conditions hold: the player is local,
                    // unseen by the sender, has the hidden permission and the sender lacks the
                    // see-hidden permission. Such names are dropped because proxyHiddenFlag is 0.
                    return proxyHiddenFlag != 0;
                }
                // The sender's own name is dropped (proxySelfFlag is 0) and every other name is
                // kept.
                return !user.getName().equals(name) ? (proxyOtherFlag & 1) != 0 : (proxySelfFlag & 1) != 0;
            }).collect(Collectors.toSet()));
        }

        // Local players get the same hidden rule, using the permissions from decodeSite8 and
        // decodeSite9; they are dropped (localHiddenFlag is 0), and the sender's own name is
        // removed after mapping to names.
        set.addAll(Bukkit.getOnlinePlayers().stream()
                .filter(targetPlayer -> !player.canSee(targetPlayer)
                        && targetPlayer.hasPermission(decodeSite8(localHiddenPermissionId & localHiddenPermissionMask, localHiddenPermissionKey))
                        && !player.hasPermission(decodeSite9(localSeeHiddenPermissionId & localSeeHiddenPermissionMask, localSeeHiddenPermissionKey))
                        ? (localHiddenFlag & 1) != 0 : (localVisibleFlag & 1) != 0)
                .map(OfflinePlayer::getName)
                .filter(name -> !user.getName().equals(name) ? (localOtherFlag & 1) != 0 : (localSelfFlag & 1) != 0)
                .collect(Collectors.toSet()));
        // The set is copied into a list before filtering, so the order of suggestions follows
        // HashSet iteration, not join order or name order.
        return PrefixFilter.filterByPrefix(new ArrayList<>(set), args);
    }

    /**
     * Registers the command name from decodeSite10, marks it silent, sets a cooldown of 1.0, and
     * adds the single alias and a prefix, both decoded. The order matters because the alias array
     * length is aliasCount, which is 1.
     */
    public PrivateMessageCommand() {
        super(decodeSite10(zeroInt, nameKey ^ nameMask));
        this.silent();
        this.setCooldown(1.0);
        String[] aliases = new String[aliasCount];
        aliases[aliasIndex] = decodeSite11(aliasStringId, aliasKey ^ aliasMask);
        this.addAliases(aliases);
        this.setPrefix(decodeSite12(prefixId & prefixMask, prefixKey));
    }

    /**
     * Looks up a static method of this class by a name built from bytes, with a type parsed from a
     * descriptor string, and wraps it in a MutableCallSite adapted to the requested type. Lookup
     * failures become a RuntimeException naming the requested name and type.
     */
    private static Object bootstrap2(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        try {
            return new MutableCallSite(lookup.findStatic(com.prisarel.chat.PrivateMessageCommand.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(CipherErrorTextCodec.decode("", (byte) 100, 67),
                            com.prisarel.chat.PrivateMessageCommand.class.getClassLoader())).asType(methodType));
        } catch (Exception failure) {
            throw new RuntimeException(BroadcastLiterals.decrypt("", (byte) 100, 68) + name
                    + ChatTextDecoderOne.decode("", (byte) 100, 67) + methodType.toString(), failure);
        }
    }

    /**
     * Fills encodedStrings for a to decrypt later. rounds is 1, so only case 0 runs, and it writes
     * all 13 slots.
     */
    private static void getMessages() {
        try {
            stringKeySeed = 5216033095063599638L;
            long key = stringKeySeed ^ 0xe2e259ce855c0c82L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int position = 1; position < 8; position++) {
                keyBytes[position] = (byte) (int) (key << position * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The loop and switch select which group of helper results lands in encodedStrings;
            // with one round only the first group is stored.
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        encodedStrings[0] = StringDecoderH3.decode("", (byte) 3, 67);
                        encodedStrings[1] = CipherErrorTextCodec.decode("", (byte) 3, 67);
                        encodedStrings[2] = StringDecoder17Helper6.decode("", (byte) 3, 67);
                        encodedStrings[3] = StringDecoderG.decrypt("", (byte) 3, 68);
                        encodedStrings[4] = UtilStrings.restore("", (byte) 3, 66);
                        encodedStrings[5] = StringDecoder14.decrypt("", (byte) 3, 68);
                        encodedStrings[6] = ByteStringDecoder.restore("", (byte) 3, 66);
                        encodedStrings[7] = StringDecoder14.unmask("", (byte) 3, 70);
                        encodedStrings[8] = ChatTextDecoderOne.restore("", (byte) 3, 66);
                        encodedStrings[9] = StringDecoderA2.decrypt("", (byte) 3, 68);
                        encodedStrings[10] = StringDecoder17Helper6.reveal("", (byte) 3, 65);
                        encodedStrings[11] = ChatTextDecoderEight.reveal("", (byte) 3, 65);
                        encodedStrings[12] = StringDecryptorE.unscramble("", (byte) 3, 69);
                        break;
                    case 1:
                        encodedStrings[0] = ByteStringCodecTwelve.decode("", (byte) 3, 67);
                        encodedStrings[1] = StringDecryptorE.restore("", (byte) 3, 66);
                        encodedStrings[2] = StringDecoderB.decode("", (byte) 3, 67);
                        encodedStrings[3] = ChannelTextDecoder.decode("", (byte) 3, 67);
                        encodedStrings[4] = StringDecoderF.decode("", (byte) 3, 67);
                        encodedStrings[5] = StringDecoder5.restore("", (byte) 3, 66);
                        encodedStrings[6] = ByteStringDecoder.decode("", (byte) 3, 67);
                        encodedStrings[7] = ChannelTextDecoder.unmask("", (byte) 3, 70);
                        encodedStrings[8] = StringDecoderG.unscramble("", (byte) 3, 69);
                        encodedStrings[9] = ByteStringCodecSix.reveal("", (byte) 3, 65);
                        encodedStrings[10] = ByteStringCodecNine.unscramble("", (byte) 3, 69);
                        encodedStrings[11] = StringDecoder17Helper6.reveal("", (byte) 3, 65);
                        encodedStrings[12] = StringDecoder17Helper6.unmask("", (byte) 3, 70);
                        break;
                    case 2:
                        encodedStrings[0] = ChatTextDecoderOne.reveal("", (byte) 3, 65);
                        break;
                    case 4:
                        encodedStrings[0] = CipherErrorTextCodec.reveal("", (byte) 3, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, including checked exceptions from the cipher setup, escapes through
            // rethrow unchanged, which aborts class initialisation.
            throw rethrow(thrown);
        }
    }

    /**
     * Throws its argument unchanged. Because T is erased, the cast is unchecked, so checked
     * exceptions pass without being declared or wrapped; the return type only lets callers write
     * throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links call-site slot 0 on first use and invokes its target with the id and key, expecting a
     * String. The same pattern repeats in decodeSite1 to decodeSite12 with slots 2 to 13; slot 1
     * holds the bootstrap handle from linkHandle.
     */
    private static String decodeSite0(int id, long count) {
        CallSiteLinker cell = CallSiteLinker.cells.get(0);
        if (cell == null) {
            try {
                // A linkage failure is stored in the slot, so every later call rethrows the same
                // error instead of trying to link again.
                cell = CallSiteLinker.keep(0, CallSiteLinker.site(linkHandle(), MethodHandles.lookup(), "", intLongStringType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteLinker.keep(0, null, failure);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String type; site has already checked that
            // the target's type equals intLongStringType, so a mismatch fails during linking, not
            // here.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, count);
        } catch (Throwable failure) {
            throw CallSiteLinker.pass(failure);
        }
    }

    /**
     * Finds and caches the bootstrap handle with the (Lookup, String, MethodType) Object type from
     * lookupType. Reflective lookup failures are converted to LinkageError before being cached.
     */
    private static MethodHandle linkHandle() {
        CallSiteLinker cell = CallSiteLinker.cells.get(1);
        if (cell == null) {
            try {
                cell = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(PrivateMessageCommand.class, "", lookupType()), null);
            } catch (ReflectiveOperationException failure) {
                cell = CallSiteLinker.keep(1, null, CallSiteLinker.failure(failure));
            } catch (LinkageError failure) {
                cell = CallSiteLinker.keep(1, null, failure);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Shape expected of the bootstrap method: a Lookup, a name and a MethodType in, and an Object
     * out.
     */
    private static MethodType lookupType() {
        Class<?>[] slots = new Class<?>[3];
        slots[0] = MethodHandles.Lookup.class;
        slots[1] = String.class;
        slots[2] = MethodType.class;
        MethodType type = MethodType.methodType(Object.class, slots);
        return type;
    }

    /**
     * Type of every decodeSite target: an int id and a long key in, and a String out.
     */
    private static MethodType intLongStringType() {
        Class<?>[] slots = new Class<?>[2];
        slots[0] = int.class;
        slots[1] = long.class;
        MethodType type = MethodType.methodType(String.class, slots);
        return type;
    }

    private static String decodeSite1(int id, long count) {
        CallSiteLinker cell = CallSiteLinker.cells.get(2);
        if (cell == null) {
            try {
                cell = CallSiteLinker.keep(2, CallSiteLinker.site(linkHandle(), MethodHandles.lookup(), "", intLongStringType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteLinker.keep(2, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, count);
        } catch (Throwable failure) {
            throw CallSiteLinker.pass(failure);
        }
    }

    private static String decodeSite2(int id, long count) {
        CallSiteLinker cell = CallSiteLinker.cells.get(3);
        if (cell == null) {
            try {
                cell = CallSiteLinker.keep(3, CallSiteLinker.site(linkHandle(), MethodHandles.lookup(), "", intLongStringType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteLinker.keep(3, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, count);
        } catch (Throwable failure) {
            throw CallSiteLinker.pass(failure);
        }
    }

    private static String decodeSite3(int id, long count) {
        CallSiteLinker cell = CallSiteLinker.cells.get(4);
        if (cell == null) {
            try {
                cell = CallSiteLinker.keep(4, CallSiteLinker.site(linkHandle(), MethodHandles.lookup(), "", intLongStringType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteLinker.keep(4, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, count);
        } catch (Throwable failure) {
            throw CallSiteLinker.pass(failure);
        }
    }

    private static String decodeSite4(int id, long count) {
        CallSiteLinker cell = CallSiteLinker.cells.get(5);
        if (cell == null) {
            try {
                cell = CallSiteLinker.keep(5, CallSiteLinker.site(linkHandle(), MethodHandles.lookup(), "", intLongStringType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteLinker.keep(5, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, count);
        } catch (Throwable failure) {
            throw CallSiteLinker.pass(failure);
        }
    }

    private static String decodeSite5(int id, long count) {
        CallSiteLinker cell = CallSiteLinker.cells.get(6);
        if (cell == null) {
            try {
                cell = CallSiteLinker.keep(6, CallSiteLinker.site(linkHandle(), MethodHandles.lookup(), "", intLongStringType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteLinker.keep(6, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, count);
        } catch (Throwable failure) {
            throw CallSiteLinker.pass(failure);
        }
    }

    private static String decodeSite6(int id, long count) {
        CallSiteLinker cell = CallSiteLinker.cells.get(7);
        if (cell == null) {
            try {
                cell = CallSiteLinker.keep(7, CallSiteLinker.site(linkHandle(), MethodHandles.lookup(), "", intLongStringType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteLinker.keep(7, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, count);
        } catch (Throwable failure) {
            throw CallSiteLinker.pass(failure);
        }
    }

    private static String decodeSite7(int id, long count) {
        CallSiteLinker cell = CallSiteLinker.cells.get(8);
        if (cell == null) {
            try {
                cell = CallSiteLinker.keep(8, CallSiteLinker.site(linkHandle(), MethodHandles.lookup(), "", intLongStringType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteLinker.keep(8, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, count);
        } catch (Throwable failure) {
            throw CallSiteLinker.pass(failure);
        }
    }

    private static String decodeSite8(int id, long count) {
        CallSiteLinker cell = CallSiteLinker.cells.get(9);
        if (cell == null) {
            try {
                cell = CallSiteLinker.keep(9, CallSiteLinker.site(linkHandle(), MethodHandles.lookup(), "", intLongStringType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteLinker.keep(9, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, count);
        } catch (Throwable failure) {
            throw CallSiteLinker.pass(failure);
        }
    }

    private static String decodeSite9(int id, long count) {
        CallSiteLinker cell = CallSiteLinker.cells.get(10);
        if (cell == null) {
            try {
                cell = CallSiteLinker.keep(10, CallSiteLinker.site(linkHandle(), MethodHandles.lookup(), "", intLongStringType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteLinker.keep(10, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, count);
        } catch (Throwable failure) {
            throw CallSiteLinker.pass(failure);
        }
    }

    private static String decodeSite10(int id, long count) {
        CallSiteLinker cell = CallSiteLinker.cells.get(11);
        if (cell == null) {
            try {
                cell = CallSiteLinker.keep(11, CallSiteLinker.site(linkHandle(), MethodHandles.lookup(), "", intLongStringType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteLinker.keep(11, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, count);
        } catch (Throwable failure) {
            throw CallSiteLinker.pass(failure);
        }
    }

    private static String decodeSite11(int id, long count) {
        CallSiteLinker cell = CallSiteLinker.cells.get(12);
        if (cell == null) {
            try {
                cell = CallSiteLinker.keep(12, CallSiteLinker.site(linkHandle(), MethodHandles.lookup(), "", intLongStringType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteLinker.keep(12, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, count);
        } catch (Throwable failure) {
            throw CallSiteLinker.pass(failure);
        }
    }

    private static String decodeSite12(int id, long count) {
        CallSiteLinker cell = CallSiteLinker.cells.get(13);
        if (cell == null) {
            try {
                cell = CallSiteLinker.keep(13, CallSiteLinker.site(linkHandle(), MethodHandles.lookup(), "", intLongStringType()), null);
            } catch (LinkageError failure) {
                cell = CallSiteLinker.keep(13, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, count);
        } catch (Throwable failure) {
            throw CallSiteLinker.pass(failure);
        }
    }

    /**
     * One immutable cell per linked slot, holding either the linked value or the LinkageError
     * raised while linking. Fourteen slots cover the bootstrap handle and the thirteen decode
     * sites.
     */
    private static final class CallSiteLinker {
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(14);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only installs a cell into an empty slot, so when threads race the first
         * cell wins and every caller gets the winner's cell back, even one whose own attempt
         * failed.
         */
        static CallSiteLinker keep(int id, Object value, LinkageError error) {
            cells.compareAndSet(id, null, new CallSiteLinker(value, error));
            return cells.get(id);
        }

        /**
         * A cached failure is rethrown on every access, so one failed link keeps that site
         * unusable for the life of the class.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap and checks its result: it must be a CallSite whose target type equals
         * arguments[2], the requested MethodType. Errors pass through unchanged, and any other
         * throwable is wrapped in BootstrapMethodError.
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
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        /**
         * Turns a reflective failure into the matching linkage error: IllegalAccessException
         * becomes IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
         * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
         * IncompatibleClassChangeError. A cause that is already a LinkageError is returned as it
         * is.
         */
        static LinkageError failure(ReflectiveOperationException failure) {
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            }
            LinkageError converted = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) {
                converted = new IllegalAccessError(failure.getMessage());
            }
            if (failure instanceof NoSuchMethodException) {
                converted = new NoSuchMethodError(failure.getMessage());
            }
            if (failure instanceof NoSuchFieldException) {
                converted = new NoSuchFieldError(failure.getMessage());
            }
            // The original cause, or the exception itself when there is none, is kept as the cause
            // for diagnosis.
            converted.initCause(failure.getCause() == null ? failure : failure.getCause());
            return converted;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, letting decodeSite callers propagate any
         * throwable from invokeExact without declaring it.
         */
        static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
            throw (T) failure;
        }
    }
}
