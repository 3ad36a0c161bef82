/*
 * Implements a private-message chat command with name, alias, cooldown and description set in the
 * constructor. tabComplete collects recipient names from local players and, in proxy mode, from
 * proxy player profiles, dropping vanished players and the sender. execute checks the sender,
 * manages a locked conversation and the reply target, and delivers the message locally or hands a
 * proxy profile to sendProxyMessage. Each message first passes through a synthetic
 * AsyncPlayerChatEvent, and the send runs inline or through the task scheduler. Names, permission
 * nodes and separators come at run time from the decodeSite/decryptSite helpers, which read fields
 * and string arrays set up by the static initializer.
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

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * The plugin reference used throughout is not declared in this class, so it is inherited through
 * ChatCommandBase and supplies settings, channel and user managers, the messenger and the
 * scheduler.
 */
public class PrivateMessageCommand extends ChatCommandBase<nChat> {

    /**
     * The name, alias and description are each fetched through a different helper and call-site
     * cell (11, 12 and 13), so the first construction is what creates those call sites.
     */
    public PrivateMessageCommand() {
        // The name lookup uses commandNameKey XOR commandNameMask; these three fields have
        // initializers that run in textual order with the static block, so they are set before any
        // constructor call.
        super(decodeSite10(commandNameIndex, commandNameKey ^ commandNameMask));
        setup();
        setCooldown(1.0);
        // aliasCount is a 32-bit rotation: 536870912 is 2^29, the shift distances reduce mod 32 to
        // >>>29 and <<3, giving 1 OR 0 (2^32 overflows), so the array holds exactly one alias at
        // index Integer.reverse(0), which is 0.
        String[] aliases = new String[aliasCount];
        aliases[aliasIndex] = decodeSite11(aliasKeyIndex, aliasKey ^ aliasMask);
        setAliases(aliases);
        // Unlike the name and alias, the description key is passed without XORing a mask.
        setDescription(decodeSite12(descriptionIndex, descriptionKey));
    }

    /**
     * Suggestions go into a HashSet so a name found both among proxy profiles and local players
     * appears once; non-RemoteConnection senders get null instead of a list.
     */
    @Override
    protected List<String> tabComplete(CommandSender2 commandSender, String s, String[] args) {
        if (!(commandSender instanceof RemoteConnection)) return null;

        Set<String> suggestions = new HashSet<>();
        RemoteConnection remoteConnection = (RemoteConnection) commandSender;

        // Assumes the handle of every RemoteConnection is a Bukkit Player, both here and in
        // execute.
        Player player = (Player) commandSender.getHandle();

        // Proxy names are added only when AdventureDetector reports a proxy and the configured
        // mode equals suggestionProxyMode, which evaluates to the same value as proxyMode used by
        // execute (9*2^25 rotated right by 25 gives 9).
        if (AdventureDetector.isProxyEnabled() && plugin.getSettings().getProxyMode() == suggestionProxyMode) {
            // suggestionChannelFlag is Integer.reverse(Integer.MIN_VALUE), i.e. 1, so the boolean
            // passed to getPrivateChannel is true.
            PrivateChannel channel = plugin.getChannelManager().getPrivateChannel(remoteConnection, suggestionChannelFlag != 0);
            // An empty server list means no restriction: the filter below only tests membership
            // when the set is non-empty.
            Set<String> serverPlayers = new HashSet<>(Arrays.asList(channel.getProxyServers()));
            suggestions.addAll(plugin.getChannelMessageListener().getProfiles().values().stream().filter(v -> {
                // excludedServerFlag is 0 and includedServerFlag is 1, so profiles on servers
                // outside a non-empty list are dropped and all others kept.
                if (!serverPlayers.isEmpty() && !serverPlayers.contains(v.getServer())) {
                    return (excludedServerFlag & 1) != 0;
                }
                return (includedServerFlag & 1) != 0;
            }).map(PlayerProfile::getName).filter(name -> {
                // A profile is hidden only if the player is online on this server, the sender
                // cannot see them, they hold the vanish permission and the sender lacks the
                // see-vanished permission; hiddenProfileFlag is 0, so such names are dropped.
                Player target = plugin.getBukkitServer().getPlayerExact(name);
                if (target != null && !player.canSee(target) && target.hasPermission(decodeSite6(vanishPermissionIndex, vanishPermissionKey)) && !player.hasPermission(decodeSite7(seeVanishedPermissionIndex & seeVanishedPermissionIndexMask, seeVanishedPermissionKey))) {
                    return hiddenProfileFlag != 0;
                }
                // otherProfileFlag is 1 and selfProfileFlag is 0, so only the sender's own name is
                // removed; this comparison is case-sensitive.
                if (!remoteConnection.getName().equals(name)) {
                    return (otherProfileFlag & 1) != 0;
                }
                return (selfProfileFlag & 1) != 0;
            }).collect(Collectors.toSet()));
        }
        // Local players follow the same vanish rule with their own permission strings:
        // hiddenPlayerFlag evaluates to 0 (any rotation of 0 is 0) and visiblePlayerFlag to 1.
        suggestions.addAll(SynchronizedPlayerSet.getPlayers().stream().filter(pl -> {
            if (!player.canSee(pl) && pl.hasPermission(decodeSite8(localVanishPermissionIndex, localVanishPermissionKey ^ localVanishPermissionMask))
                    && !player.hasPermission(decodeSite9(localSeeVanishedPermissionIndex, localSeeVanishedPermissionKey))) {
                return (hiddenPlayerFlag & 1) != 0;
            }
            return (visiblePlayerFlag & 1) != 0;
        })
        .map(OfflinePlayer::getName)
        .filter(name -> {
            // otherPlayerFlag is 1 and selfPlayerFlag is 0, so the sender is excluded from local
            // suggestions as well.
            if (!remoteConnection.getName().equals(name)) {
                return (otherPlayerFlag & 1) != 0;
            }
            return (selfPlayerFlag & 1) != 0;
        }).collect(Collectors.toSet()));
        // The set is copied into a list before filtering against the typed arguments, so order
        // beforehand follows HashSet iteration.
        return SuggestionFilter.filter(new ArrayList<>(suggestions), args);
    }

    /**
     * Checks run in a fixed order: player only, permission, active conversation, usage, sender's
     * messaging enabled, self target, target lookup (local, then proxy), visibility, lock request,
     * and finally the actual send.
     */
    @Override
    public void execute(CommandSender2 commandSender, String s, String[] args) {
        if (!(commandSender instanceof RemoteConnection)) {
            // onlyPlayersArgCount is Integer.reverse(0), so the message is formatted with an empty
            // argument array.
            commandSender.sendMessage(ChatMessages.ONLY_PLAYERS.format(new Object[onlyPlayersArgCount]));
            return;
        }

        // The permission node is fetched on every call; the string and the call site are each
        // cached after first use, so repeats are cheap.
        if (!commandSender.hasPermission(decodeSite1(usePermissionIndex, usePermissionKey ^ usePermissionMask))) {
            // noPermissionArgCount reverses Integer.MIN_VALUE to 1 and noPermissionArgIndex is 0,
            // giving a one-slot array for the permission name shown to the sender.
            Object[] permissionArgs = new Object[noPermissionArgCount];
            permissionArgs[noPermissionArgIndex] = decryptSite2(permissionNameIndex, permissionNameKey ^ permissionNameMask);
            commandSender.sendMessage(ChatMessages.NO_PERMISSION.format(permissionArgs));
            return;
        }

        RemoteConnection remoteConnection = (RemoteConnection) commandSender;
        // All conversation, reply and enabled state is read and written through this
        // per-connection UserChatState.
        UserChatState matcher = UserChatState.of(remoteConnection);

        ChannelMember channelMember = matcher.getPrivateMessages().getConversation();
        // conversationArgLimit is Integer.reverse(2^30) = 2, so a locked conversation is ended by
        // a bare command or one argument. Example: locked on Alex, "/msg Alex" ends it and stops;
        // "/msg Sam" ends it and falls through to lock onto Sam.
        if (channelMember != null && args.length < conversationArgLimit) {
            String targetName = channelMember.getName();
            // The conversation is cleared before the notice is sent, so it is ended even if the
            // name check below continues to a new target.
            matcher.getPrivateMessages().setConversation(null);

            Object[] endedArgs = new Object[conversationEndedArgCount];
            endedArgs[conversationEndedArgIndex] = targetName;
            remoteConnection.sendMessage(ChatMessages.CONVERSATION_ENDED.format(endedArgs));
            // conversationTargetArgIndex is 0; args.length == 0 is tested first so args[0] is only
            // read when present, and equals here is case-sensitive.
            if (args.length == 0 || args[conversationTargetArgIndex].equals(targetName)) {
                return;
            }
        }

        if (args.length == 0) {
            Object[] usageArgs = new Object[usageArgCount];
            // The label is lowercased so the usage hint shows the alias or name the player
            // actually typed.
            usageArgs[usageArgIndex] = s.toLowerCase();
            remoteConnection.sendMessage(ChatMessages.USAGE.format(usageArgs));
            return;
        }

        // This tests the sender's own setting, so a player who disabled private messages cannot
        // send them either.
        if (!matcher.getPrivateMessages().isEnabled()) {
            remoteConnection.sendMessage(ChatMessages.MESSAGES_DISABLED.format(new Object[disabledArgCount]));
            return;
        }

        String targetName = args[targetArgIndex];
        // The self check ignores case, so a differently capitalised own name is also refused.
        if (remoteConnection.getName().equalsIgnoreCase(targetName)) {
            remoteConnection.sendMessage(ChatMessages.CANNOT_MESSAGE_SELF.format(new Object[selfArgCount]));
            return;
        }

        // A null result means the name is not a local user; only then is the proxy path tried.
        RemoteConnection target = plugin.getUserManager().getUser(targetName);
        if (target == null) {
            // The proxy path needs the configured mode to match and a non-null listener; unlike
            // tabComplete it does not consult AdventureDetector.isProxyEnabled.
            if (plugin.getSettings().getProxyMode() == proxyMode) {
                ChannelMessageListener channelMessageListener = plugin.getChannelMessageListener();
                if (channelMessageListener != null) {
                    // The typed name is lowercased before the lookup in the name-keyed profile
                    // map.
                    PlayerProfile pp = channelMessageListener.getProfilesByName().get(targetName.toLowerCase());
                    if (pp != null) {
                        // createChannelFlag rotates 2^27 right by 27 (123 mod 32), giving 1, so
                        // the channel is requested with true.
                        PrivateChannel channel = plugin.getChannelManager().getPrivateChannel(remoteConnection, createChannelFlag != 0);
                        String[] targetServers = channel.getProxyServers();
                        // With no server list the proxy message is sent to a profile on any
                        // server; otherwise only if the profile's server is listed, and a profile
                        // on an unlisted server falls through to "not found".
                        if (targetServers.length <= 0) {
                            sendProxyMessage(remoteConnection, matcher, pp, args, s, channel);
                            return;
                        }
                        for (String serverName : targetServers) {
                            if (serverName.equals(pp.getServer())) {
                                sendProxyMessage(remoteConnection, matcher, pp, args, s, channel);
                                return;
                            }
                        }
                    }
                }
            }

            // When the unreachable name is the current reply target (compared without case), the
            // reply target is cleared so a later reply does not aim at a player who is gone.
            if (targetName.equalsIgnoreCase(matcher.getPrivateMessages().getReplyName())) {
                matcher.getPrivateMessages().setReplyTarget((ChannelMember) null);
            }
            Object[] notFoundArgs = new Object[notFoundArgCount];
            notFoundArgs[notFoundArgIndex] = targetName;
            remoteConnection.sendMessage(ChatMessages.PLAYER_NOT_FOUND.format(notFoundArgs));
            return;
        }

        Player player = (Player) remoteConnection.getHandle();
        // A target who holds this permission and is invisible to the sender gets the same "not
        // found" reply and the same reply-target reset as an absent player, so the response does
        // not differ.
        if (target.hasPermission(decodeSite3(hiddenPermissionIndex & hiddenPermissionIndexMask, hiddenPermissionKey)) && !player.canSee((Player) target.getHandle())) {
            if (targetName.equalsIgnoreCase(matcher.getPrivateMessages().getReplyName())) {
                matcher.getPrivateMessages().setReplyTarget((ChannelMember) null);
            }
            Object[] notFoundArgs = new Object[hiddenNotFoundArgCount];
            notFoundArgs[hiddenNotFoundArgIndex] = targetName;
            remoteConnection.sendMessage(ChatMessages.PLAYER_NOT_FOUND.format(notFoundArgs));
            return;
        }

        // targetOnlyArgLength rotates 256 right by 8 (232 mod 32) to 1: a lone target name starts
        // a locked conversation if the sender holds the lock permission, otherwise the usage hint
        // is shown.
        if (args.length == targetOnlyArgLength) {
            if (remoteConnection.hasPermission(decodeSite4(lockPermissionIndex, lockPermissionKey ^ lockPermissionMask))) {
                Object[] startedArgs = new Object[conversationStartedArgCount];
                // conversationStartedArgCount is 2, with the lowercased label at index 0 and the
                // target name at index 1 (1024 rotated right by 10, since 106 mod 32 is 10).
                startedArgs[conversationStartedLabelIndex] = s.toLowerCase();
                startedArgs[conversationStartedNameIndex] = target.getName();
                remoteConnection.sendMessage(ChatMessages.CONVERSATION_STARTED.format(startedArgs));
                // The conversation stores the target's UUID and name as a ChannelMember; a later
                // call with zero or one argument ends it.
                matcher.getPrivateMessages().setConversation(new ChannelMember(target.getUniqueId(), target.getName()));
            } else {
                Object[] usageArgs = new Object[lockUsageArgCount];
                usageArgs[lockUsageArgIndex] = s.toLowerCase();
                remoteConnection.sendMessage(ChatMessages.USAGE.format(usageArgs));
            }
            return;
        }

        // messageStartIndex is 1, so every argument after the target name is joined with the
        // fetched separator. Example: args ["Sam","hi","there"] joins "hi" and "there".
        String message = String.join(decodeSite5(separatorIndex & separatorIndexMask, separatorKey), Arrays.copyOfRange(args, messageStartIndex, args.length));
        // This path has at least two arguments, so the message is empty only when the joined
        // pieces and separator add no characters.
        if (message.isEmpty()) {
            remoteConnection.sendMessage(ChatMessages.EMPTY_MESSAGE.format(new Object[emptyMessageArgCount]));
            return;
        }

        // The same flag sets the event's asynchronous marker and chooses inline execution over the
        // scheduler, so the event's flag matches how it is actually run.
        boolean isAdvancedScheduler = AdventureDetector.current.isAsyncChat();
        Runnable runnable = () -> {
            // A scheduled task can run after the sender left, so delivery is skipped when they are
            // no longer online.
            if (!remoteConnection.isOnline()) {
                return;
            }

            // The event's recipients are all players from SynchronizedPlayerSet, the same set used
            // for suggestions.
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(isAdvancedScheduler, player, message, SynchronizedPlayerSet.getPlayers());
            // The event is marked before dispatch so ChatMessageListener can recognise it as a
            // private message and not public chat.
            ChatMessageListener.ignoreEvent(event);
            if (plugin.getChatFilter().getFilter() != null) {
                // The hash of the original text is recorded before listeners can change it, and
                // only when a chat filter is configured.
                matcher.rememberMessage(message.hashCode());
            }
            plugin.getBukkitServer().getPluginManager().callEvent(event);
            String rawMessage = event.getMessage();
            // Delivery continues only if isIgnored still reports the event after dispatch and the
            // possibly rewritten text is non-empty; the cancelled state itself is not checked
            // here.
            if (!ChatMessageListener.isIgnored(event) || rawMessage.isEmpty()) {
                return;
            }

            // senderChannelFlag and targetChannelFlag both evaluate to 0, so both channels are
            // requested with false; the text sent is the event's message, not the original join.
            PrivateChannel channel1 = plugin.getChannelManager().getPrivateChannel(remoteConnection, senderChannelFlag != 0);
            PrivateChannel channel2 = plugin.getChannelManager().getPrivateChannel(target, targetChannelFlag != 0);
            plugin.getPrivateMessenger().send(channel1, channel2, player, (Player) target.getHandle(), rawMessage);
        };

        if (isAdvancedScheduler) {
            runnable.run();
        } else {
            // asyncTaskFlag is Integer.reverse(0), so the boolean passed to the scheduler is
            // false.
            plugin.getTaskScheduler().run(asyncTaskFlag != 0, runnable);
        }
    }


    /**
     * proxyUsageArgLength is 1, so naming only a remote target shows usage; there is no
     * conversation lock for proxy targets. Otherwise this mirrors the local send, ending in
     * sendToProxy with the sender's channel, state and the target profile.
     */
    private void sendProxyMessage(RemoteConnection connection, UserChatState matcher, PlayerProfile profile, String[] args, String s, PrivateChannel channel) {
        // handle proxy command
        if (args.length == proxyUsageArgLength) {
            // proxyUsageArgCount is 1 and proxyUsageArgIndex is 0, holding the lowercased label.
            Object[] usageArgs = new Object[proxyUsageArgCount];
            usageArgs[proxyUsageArgIndex] = s.toLowerCase();
            connection.sendMessage(ChatMessages.USAGE.format(usageArgs));
            return;
        }

        // proxyMessageStartIndex rotates 512 right by 9 to 1, so the text again starts after the
        // target name; the separator comes from decryptSite0 with its own index and masked key.
        String message = String.join(decryptSite0(proxySeparatorIndex, proxySeparatorKey ^ proxySeparatorMask), Arrays.copyOfRange(args, proxyMessageStartIndex, args.length));
        if (message.isEmpty()) {
            connection.sendMessage(ChatMessages.EMPTY_MESSAGE.format(new Object[proxyEmptyMessageArgCount]));
            return;
        }

        boolean isAdvancedScheduler = AdventureDetector.current.isAsyncChat();
        Runnable runnable = () -> {
            if (!connection.isOnline()) {
                return;
            }

            // The player handle is taken inside the task, after the online check, and not captured
            // from execute.
            Player player = (Player) connection.getHandle();
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(isAdvancedScheduler, player, message, SynchronizedPlayerSet.getPlayers());
            ChatMessageListener.ignoreEvent(event);
            if (plugin.getChatFilter().getFilter() != null) {
                matcher.rememberMessage(message.hashCode());
            }
            plugin.getBukkitServer().getPluginManager().callEvent(event);
            String rawMessage = event.getMessage();
            // Same gate as the local path: the event must still count as ignored and the resulting
            // text must be non-empty.
            if (!ChatMessageListener.isIgnored(event) || rawMessage.isEmpty()) {
                return;
            }

            // proxyDeliveryFlag evaluates to 0 and the sixth argument is null; both are passed
            // straight through to sendToProxy.
            plugin.getPrivateMessenger().sendToProxy(channel, player, matcher, profile, rawMessage, null, proxyDeliveryFlag);
        };

        if (isAdvancedScheduler) {
            runnable.run();
        } else {
            // proxyAsyncTaskFlag is Integer.reverse(0), so this scheduler call also receives
            // false.
            plugin.getTaskScheduler().run(proxyAsyncTaskFlag != 0, runnable);
        }
    }

    /**
     * Rotations of 0 are 0 and "& ~0" keeps every bit, so commandNameIndex is 0; the name's key
     * and mask are bit-reversed longs used XORed together.
     */
    private static int commandNameIndex = (0 >>> 103 | 0 << ~103 + 1) & ~0;
    private static long commandNameKey = Long.reverse(7137563870722492826L);
    private static long commandNameMask = Long.reverse(1152921504606846976L);
    private static int aliasCount = 536870912 >>> 125 | 536870912 << -125;
    private static int aliasIndex = Integer.reverse(0);
    /**
     * The fields from here on have no initializer; the static block assigns them before any
     * instance or helper uses them.
     */
    private static int aliasKeyIndex;
    private static long aliasKey;
    private static long aliasMask;
    private static int descriptionIndex;
    private static long descriptionKey;
    private static int onlyPlayersArgCount;
    private static int usePermissionIndex;
    private static long usePermissionKey;
    private static long usePermissionMask;
    private static int noPermissionArgCount;
    private static int noPermissionArgIndex;
    private static int permissionNameIndex;
    private static long permissionNameKey;
    private static long permissionNameMask;
    private static int conversationArgLimit;
    private static int conversationEndedArgCount;
    private static int conversationEndedArgIndex;
    private static int conversationTargetArgIndex;
    private static int usageArgCount;
    private static int usageArgIndex;
    private static int disabledArgCount;
    private static int targetArgIndex;
    private static int selfArgCount;
    /**
     * proxyMode evaluates to 9 (576 is 9*2^6, rotated right by 38 mod 32 = 6), the same as
     * suggestionProxyMode.
     */
    private static int proxyMode;
    private static int createChannelFlag;
    private static int notFoundArgCount;
    private static int notFoundArgIndex;
    private static int hiddenPermissionIndex;
    private static int hiddenPermissionIndexMask;
    private static long hiddenPermissionKey;
    private static int hiddenNotFoundArgCount;
    private static int hiddenNotFoundArgIndex;
    private static int targetOnlyArgLength;
    private static int lockPermissionIndex;
    private static long lockPermissionKey;
    private static long lockPermissionMask;
    private static int conversationStartedArgCount;
    private static int conversationStartedLabelIndex;
    private static int conversationStartedNameIndex;
    private static int lockUsageArgCount;
    private static int lockUsageArgIndex;
    private static int separatorIndex;
    private static int separatorIndexMask;
    private static long separatorKey;
    private static int messageStartIndex;
    private static int emptyMessageArgCount;
    private static int asyncTaskFlag;
    private static int proxyUsageArgLength;
    private static int proxyUsageArgCount;
    private static int proxyUsageArgIndex;
    private static int proxySeparatorIndex;
    private static long proxySeparatorKey;
    private static long proxySeparatorMask;
    private static int proxyMessageStartIndex;
    private static int proxyEmptyMessageArgCount;
    private static int proxyAsyncTaskFlag;
    private static int suggestionProxyMode;
    private static int suggestionChannelFlag;
    private static int otherPlayerFlag;
    private static int selfPlayerFlag;
    private static int localVanishPermissionIndex;
    private static long localVanishPermissionKey;
    private static long localVanishPermissionMask;
    private static int localSeeVanishedPermissionIndex;
    private static long localSeeVanishedPermissionKey;
    private static int visiblePlayerFlag;
    private static int hiddenPlayerFlag;
    private static int vanishPermissionIndex;
    private static long vanishPermissionKey;
    private static int seeVanishedPermissionIndex;
    private static int seeVanishedPermissionIndexMask;
    private static long seeVanishedPermissionKey;
    private static int hiddenProfileFlag;
    private static int otherProfileFlag;
    private static int selfProfileFlag;
    private static int includedServerFlag;
    private static int excludedServerFlag;
    private static int proxyDeliveryFlag;
    private static int senderChannelFlag;
    private static int targetChannelFlag;

    /**
     * decodedStrings caches plain results by index and is filled lazily by a; encodedStrings holds
     * the Base64 input by the same index and is filled by initEncodedStrings.
     */
    private static String[] decodedStrings;
    private static String[] encodedStrings;
    private static int decodedCount;
    private static int encodedCount;
    private static long decodeSeed;

    /**
     * Must run after both arrays are allocated, since it stores straight into encodedStrings.
     */
    private static void initEncodedStrings() {
        try {
            decodeSeed = 6454159799572345030L;
            // The eight key bytes are the long's bytes from most to least significant: byte i is
            // (desKey << 8i) >>> 56. Example: 0x0102030405060708L gives bytes 01, 02, ..., 08.
            long desKey = decodeSeed ^ 0x21D6625AF19AD8C5L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = ((byte)(desKey >>> 56));
            int index = 1;
            while(index < 8) {
                keyBytes[index] = ((byte)(desKey << index * 8 >>> 56));
                ++index;
            }
            // Mode 2 is Cipher.DECRYPT_MODE, with an all-zero eight-byte IV.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With rounds set to 1 the loop body runs only for round 0, so only the first case
            // fills the array, writing slots 0 to 12 of the 13 allocated.
            int rounds = 1;
            int round = 0;
            while(round < rounds) {
                switch(round) {
                    case 0:
                        PrivateMessageCommand.encodedStrings[0] = StringVault.decode("", ((byte)49), 67);
                        PrivateMessageCommand.encodedStrings[1] = StringCipherC.lookup("", ((byte)49), 66);
                        PrivateMessageCommand.encodedStrings[2] = StringDecoder15.expand("", ((byte)49), 69);
                        PrivateMessageCommand.encodedStrings[3] = ChannelStrings.expand("", ((byte)49), 69);
                        PrivateMessageCommand.encodedStrings[4] = TextPool.expand("", ((byte)49), 69);
                        PrivateMessageCommand.encodedStrings[5] = TextPool.decode("", ((byte)49), 67);
                        PrivateMessageCommand.encodedStrings[6] = StringDecoderF.unpack("", ((byte)49), 68);
                        PrivateMessageCommand.encodedStrings[7] = LiteralTable.unpack("", ((byte)49), 68);
                        PrivateMessageCommand.encodedStrings[8] = ConstantPool.restore("", ((byte)49), 70);
                        PrivateMessageCommand.encodedStrings[9] = StringStore.expand("", ((byte)49), 69);
                        PrivateMessageCommand.encodedStrings[10] = EncodedText.restore("", ((byte)49), 70);
                        PrivateMessageCommand.encodedStrings[11] = FormatStringDecoderF.unpack("", ((byte)49), 68);
                        PrivateMessageCommand.encodedStrings[12] = StringDecoder18.restore("", ((byte)49), 70);
                        break;
                    case 1:
                        PrivateMessageCommand.encodedStrings[0] = StringDecoderB2.decode("", ((byte)49), 67);
                        PrivateMessageCommand.encodedStrings[1] = StringDecoder18.decode("", ((byte)49), 67);
                        PrivateMessageCommand.encodedStrings[2] = StringCipherC.lookup("", ((byte)49), 66);
                        PrivateMessageCommand.encodedStrings[3] = StringDecoderC3.decode("", ((byte)49), 67);
                        PrivateMessageCommand.encodedStrings[4] = StringDecoderA.restore("", ((byte)49), 70);
                        PrivateMessageCommand.encodedStrings[5] = StringDecoder15.unpack("", ((byte)49), 68);
                        PrivateMessageCommand.encodedStrings[6] = FormatStringDecoderA.decode("", ((byte)49), 67);
                        PrivateMessageCommand.encodedStrings[7] = FormatStringDecoderF.decode("", ((byte)49), 67);
                        PrivateMessageCommand.encodedStrings[8] = StringDecoderB3.lookup("", ((byte)49), 66);
                        PrivateMessageCommand.encodedStrings[9] = StringDecoderE2.expand("", ((byte)49), 69);
                        PrivateMessageCommand.encodedStrings[10] = StringDecoderC2.decode("", ((byte)49), 67);
                        PrivateMessageCommand.encodedStrings[11] = StringDecoderC2.expand("", ((byte)49), 69);
                        PrivateMessageCommand.encodedStrings[12] = StringDecoderF.decode("", ((byte)49), 67);
                        break;
                    case 2:
                        PrivateMessageCommand.encodedStrings[0] = StringDecoder14.decode("", ((byte)49), 67);
                        break;
                    case 4:
                        PrivateMessageCommand.encodedStrings[0] = StringDecoder14.expand("", ((byte)49), 69);
                        break;
                    default:
                        break;
                }

                ++round;
            }
        }
        catch(Throwable thrown) {
            // A checked exception escapes without a throws clause; thrown from the static
            // initializer it reaches callers as ExceptionInInitializerError unless it is already
            // an Error.
            throw rethrow(thrown);
        }
    }

    /**
     * Finds a static method of this class by a fixed name and a descriptor string, adapts it to
     * the requested type with asType, and wraps it in a MutableCallSite; any lookup failure
     * becomes a RuntimeException whose message includes the requested name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(PrivateMessageCommand.class, new String(new byte[]{(byte)97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderE2.expand("", (byte)13, 69), PrivateMessageCommand.class.getClassLoader())).asType(type));
        }
        catch(Exception e) {
            throw new RuntimeException(ChannelStrings.expand("", (byte)13, 69) + name + StringDecoderB3.resolve("", (byte)13, 65) + type.toString(), e);
        }
    }

    static {
        // Shift distances in Java are taken mod 32: 1024 (2^10) >>> 202 is >>>10, giving 1, and <<
        // -202 is <<22, giving 2^32, which overflows to 0, so aliasKeyIndex is 1.
        aliasKeyIndex = (1024 >>> 202 | 1024 << -202) & ~0;
        aliasKey = Long.reverse(7137563870722492826L);
        aliasMask = Long.reverse(1152921504606846976L);
        // 226 mod 32 is 2 and ~226+1 is -226, which reduces to 30: 8>>>2 is 2 and 8<<30 overflows
        // to 0, so descriptionIndex is 2.
        descriptionIndex = (8 >>> 226 | 8 << ~226 + 1) & ~0;
        descriptionKey = Long.reverse(8290485375329339802L);
        onlyPlayersArgCount = Integer.reverse(0);
        usePermissionIndex = (805306368 >>> 60 | 805306368 << -60) & ~0;
        usePermissionKey = Long.reverse(7137563870722492826L);
        usePermissionMask = Long.reverse(1152921504606846976L);
        // Integer.reverse moves bit 31 to bit 0, so reversing Integer.MIN_VALUE yields 1; this
        // pattern sets most counts and flags of 1 below, and reversing 0 yields 0.
        noPermissionArgCount = Integer.reverse(Integer.MIN_VALUE);
        noPermissionArgIndex = Integer.reverse(0);
        permissionNameIndex = Integer.reverse(536870912);
        permissionNameKey = Long.reverse(7137563870722492826L);
        permissionNameMask = Long.reverse(1152921504606846976L);
        // Reversing 2^30 moves bit 30 to bit 1, so conversationArgLimit is 2.
        conversationArgLimit = Integer.reverse(1073741824);
        conversationEndedArgCount = Integer.reverse(Integer.MIN_VALUE);
        conversationEndedArgIndex = Integer.reverse(0);
        conversationTargetArgIndex = (0 >>> 34 | 0 << -34) & ~0;
        usageArgCount = Integer.MIN_VALUE >>> 31 | Integer.MIN_VALUE << -31;
        usageArgIndex = Integer.reverse(0);
        disabledArgCount = 0 >>> 56 | 0 << ~56 + 1;
        targetArgIndex = (0 >>> 221 | 0 << ~221 + 1) & ~0;
        selfArgCount = (0 >>> 177 | 0 << ~177 + 1) & ~0;
        proxyMode = (576 >>> 38 | 576 << ~38 + 1) & ~0;
        createChannelFlag = (134217728 >>> 123 | 134217728 << -123) & ~0;
        notFoundArgCount = Integer.reverse(Integer.MIN_VALUE);
        notFoundArgIndex = 0 >>> 63 | 0 << -63;
        hiddenPermissionIndex = (320 >>> 70 | 320 << -70) & ~0;
        hiddenPermissionIndexMask = Integer.reverse(-1);
        hiddenPermissionKey = Long.reverse(8290485375329339802L);
        hiddenNotFoundArgCount = Integer.reverse(Integer.MIN_VALUE);
        hiddenNotFoundArgIndex = Integer.reverse(0);
        targetOnlyArgLength = 256 >>> 232 | 256 << -232;
        lockPermissionIndex = (96 >>> 196 | 96 << ~196 + 1) & ~0;
        lockPermissionKey = Long.reverse(7137563870722492826L);
        lockPermissionMask = Long.reverse(1152921504606846976L);
        conversationStartedArgCount = Integer.reverse(1073741824);
        conversationStartedLabelIndex = (0 >>> 198 | 0 << -198) & ~0;
        conversationStartedNameIndex = 1024 >>> 106 | 1024 << -106;
        lockUsageArgCount = (1048576 >>> 212 | 1048576 << ~212 + 1) & ~0;
        lockUsageArgIndex = Integer.reverse(0);
        separatorIndex = Integer.reverse(-536870912);
        separatorIndexMask = Integer.reverse(-1);
        separatorKey = Long.reverse(8290485375329339802L);
        messageStartIndex = Integer.reverse(Integer.MIN_VALUE);
        emptyMessageArgCount = Integer.reverse(0);
        asyncTaskFlag = Integer.reverse(0);
        proxyUsageArgLength = Integer.reverse(Integer.MIN_VALUE);
        proxyUsageArgCount = Integer.reverse(Integer.MIN_VALUE);
        proxyUsageArgIndex = (0 >>> 85 | 0 << ~85 + 1) & ~0;
        proxySeparatorIndex = Integer.reverse(268435456);
        proxySeparatorKey = Long.reverse(7137563870722492826L);
        proxySeparatorMask = Long.reverse(1152921504606846976L);
        proxyMessageStartIndex = 512 >>> 9 | 512 << -9;
        proxyEmptyMessageArgCount = 0 >>> 230 | 0 << ~230 + 1;
        proxyAsyncTaskFlag = Integer.reverse(0);
        suggestionProxyMode = (301989888 >>> 25 | 301989888 << -25) & ~0;
        suggestionChannelFlag = Integer.reverse(Integer.MIN_VALUE);
        otherPlayerFlag = Integer.reverse(Integer.MIN_VALUE);
        selfPlayerFlag = 0 >>> 7 | 0 << ~7 + 1;
        localVanishPermissionIndex = Integer.reverse(-1879048192);
        localVanishPermissionKey = Long.reverse(7137563870722492826L);
        localVanishPermissionMask = Long.reverse(1152921504606846976L);
        localSeeVanishedPermissionIndex = (80 >>> 195 | 80 << ~195 + 1) & ~0;
        localSeeVanishedPermissionKey = Long.reverse(8290485375329339802L);
        visiblePlayerFlag = Integer.reverse(Integer.MIN_VALUE);
        hiddenPlayerFlag = 0 >>> 221 | 0 << -221;
        vanishPermissionIndex = Integer.reverse(-805306368);
        vanishPermissionKey = Long.reverse(8290485375329339802L);
        seeVanishedPermissionIndex = Integer.reverse(805306368);
        seeVanishedPermissionIndexMask = Integer.reverse(-1);
        seeVanishedPermissionKey = Long.reverse(8290485375329339802L);
        hiddenProfileFlag = (0 >>> 204 | 0 << ~204 + 1) & ~0;
        otherProfileFlag = Integer.reverse(Integer.MIN_VALUE);
        selfProfileFlag = Integer.reverse(0);
        includedServerFlag = Integer.reverse(Integer.MIN_VALUE);
        excludedServerFlag = Integer.reverse(0);
        proxyDeliveryFlag = 0 >>> 122 | 0 << -122;
        senderChannelFlag = (0 >>> 142 | 0 << ~142 + 1) & ~0;
        targetChannelFlag = 0 >>> 100 | 0 << -100;

        // 126 mod 32 is 30 and -126 reduces to 2: (2^30+3)>>>30 is 1 and (2^30+3)<<2 wraps to 12,
        // so decodedCount is 1|12 = 13.
        decodedCount = 1073741827 >>> 126 | 1073741827 << ~126 + 1;
        // 167 mod 32 is 7 and -167 reduces to 25: 1664>>>7 is 13 and 1664<<25 is 13*2^32, which
        // wraps to 0, so encodedCount is 13, matching slots 0 to 12.
        encodedCount = (1664 >>> 167 | 1664 << -167) & ~0;
        PrivateMessageCommand.decodedStrings = new String[PrivateMessageCommand.decodedCount];
        PrivateMessageCommand.encodedStrings = new String[PrivateMessageCommand.encodedCount];
        // Called last so both arrays exist and every count and index field is already assigned.
        initEncodedStrings();
    }

/**
 * The unchecked cast lets T be inferred as an unchecked type, so any Throwable, checked or not, is
 * thrown as is; returning RuntimeException lets callers write "throw rethrow(t)" so the compiler
 * sees that path end.
 */
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
}

// Decrypts the encoded string at the given index once and caches the result.
private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // The caller's key is XORed with 8 and then with the same constant as in initEncodedStrings
    // before it becomes the cipher key.
    long mixedKey = key ^ 8L;
    long desKey = mixedKey ^ 0x21D6625AF19AD8C5L;
    // Decryption runs only while the slot is still null; later calls return the cached string.
    if(PrivateMessageCommand.decodedStrings[index] == null) {
        byte[] keyBytes;
        Cipher cipher;
        SecretKeyFactory keyFactory;
        try {
            cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
        }
        catch(Exception e) {
            // Failure to obtain the cipher or key factory is rethrown as a RuntimeException with a
            // fetched message; the original exception is not attached.
            throw new RuntimeException(StringDecoderD4.lookup("", ((byte)112), 66));
        }

        // Same big-endian byte split of the long as in initEncodedStrings.
        keyBytes = new byte[8];
        keyBytes[0] = ((byte)(desKey >>> 56));
        int i = 1;
        while(i < 8) {
            keyBytes[i] = ((byte)(desKey << i * 8 >>> 56));
            ++i;
        }

        // Mode 2 is Cipher.DECRYPT_MODE with a zero IV; a wrong key surfaces as
        // BadPaddingException from doFinal, which this method declares.
        cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
        // The stored text is Base64-decoded, decrypted and read as UTF-8; a null entry in
        // encodedStrings makes the Base64 decode throw NullPointerException.
        PrivateMessageCommand.decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(PrivateMessageCommand.encodedStrings[index])), StandardCharsets.UTF_8);
    }

    return PrivateMessageCommand.decodedStrings[index];
}

/**
 * Used for the proxy separator in sendProxyMessage and bound to cell 0. The call site is built
 * once and cached; if building it throws a LinkageError, that error is cached and rethrown on
 * every later call, not retried.
 */
private static String decryptSite0(int index, long key) {
    CallSiteCache site = CallSiteCache.cells.get(0);
    if(site == null) {
        try {
            site = CallSiteCache.keep(0, CallSiteCache.site(PrivateMessageCommand.bootstrapHandle(), MethodHandles.lookup(), "", PrivateMessageCommand.decryptType()), null);
        }
        catch(LinkageError e1) {
            site = CallSiteCache.keep(0, null, e1);
        }
    }

    try {
        // invokeExact needs the call to match (int,long)String exactly; the String cast and the
        // int and long parameters give that shape, matching decryptType.
        return (String)((CallSite)site.get()).getTarget().invokeExact(index, key);
    }
    catch(Throwable t) {
        // Whatever the target throws, checked or not, propagates unchanged through pass.
        throw CallSiteCache.pass(t);
    }
}

/**
 * Cell 1 holds the handle of the static method with bootstrapType's shape; every decode helper
 * passes it to CallSiteCache.site.
 */
private static MethodHandle bootstrapHandle() {
    CallSiteCache site = CallSiteCache.cells.get(1);
    if(site == null) {
        try {
            site = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(PrivateMessageCommand.class, "", PrivateMessageCommand.bootstrapType()), null);
        }
        catch(ReflectiveOperationException e1) {
            // Reflective exceptions are turned into a LinkageError by failure so they can be
            // cached like other linkage errors.
            site = CallSiteCache.keep(1, null, CallSiteCache.failure(e1));
        }
        catch(LinkageError e2) {
            site = CallSiteCache.keep(1, null, e2);
        }
    }

    return (MethodHandle)site.get();
}

/**
 * Shape (Lookup, String, MethodType) returning Object, the same parameters as bootstrap.
 */
private static MethodType bootstrapType() {
    Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(Object.class, parameters);
}

/**
 * Shape (int, long) returning String; CallSiteCache.site rejects a call site whose target type is
 * not this exact type.
 */
private static MethodType decryptType() {
    Class<?>[] parameters = new Class<?>[]{int.class, long.class};
    return MethodType.methodType(String.class, parameters);
}

/**
 * Used for the permission checked at the start of execute; cell 2. Each decodeSiteN uses cell N+1,
 * because cell 1 is taken by bootstrapHandle.
 */
private static String decodeSite1(int index, long key) {
    CallSiteCache site = CallSiteCache.cells.get(2);
    if(site == null) {
        try {
            site = CallSiteCache.keep(2, CallSiteCache.site(PrivateMessageCommand.bootstrapHandle(), MethodHandles.lookup(), "", PrivateMessageCommand.decryptType()), null);
        }
        catch(LinkageError e1) {
            site = CallSiteCache.keep(2, null, e1);
        }
    }

    try {
        return (String)((CallSite)site.get()).getTarget().invokeExact(index, key);
    }
    catch(Throwable t) {
        throw CallSiteCache.pass(t);
    }
}

/**
 * Used for the permission name shown in the no-permission message; cell 3.
 */
private static String decryptSite2(int index, long key) {
    CallSiteCache site = CallSiteCache.cells.get(3);
    if(site == null) {
        try {
            site = CallSiteCache.keep(3, CallSiteCache.site(PrivateMessageCommand.bootstrapHandle(), MethodHandles.lookup(), "", PrivateMessageCommand.decryptType()), null);
        }
        catch(LinkageError e1) {
            site = CallSiteCache.keep(3, null, e1);
        }
    }

    try {
        return (String)((CallSite)site.get()).getTarget().invokeExact(index, key);
    }
    catch(Throwable t) {
        throw CallSiteCache.pass(t);
    }
}

/**
 * Used for the permission that hides a local target from senders who cannot see them; cell 4.
 */
private static String decodeSite3(int index, long key) {
    CallSiteCache site = CallSiteCache.cells.get(4);
    if(site == null) {
        try {
            site = CallSiteCache.keep(4, CallSiteCache.site(PrivateMessageCommand.bootstrapHandle(), MethodHandles.lookup(), "", PrivateMessageCommand.decryptType()), null);
        }
        catch(LinkageError e1) {
            site = CallSiteCache.keep(4, null, e1);
        }
    }

    try {
        return (String)((CallSite)site.get()).getTarget().invokeExact(index, key);
    }
    catch(Throwable t) {
        throw CallSiteCache.pass(t);
    }
}

/**
 * Used for the permission that allows a target-only call to lock a conversation; cell 5.
 */
private static String decodeSite4(int index, long key) {
    CallSiteCache site = CallSiteCache.cells.get(5);
    if(site == null) {
        try {
            site = CallSiteCache.keep(5, CallSiteCache.site(PrivateMessageCommand.bootstrapHandle(), MethodHandles.lookup(), "", PrivateMessageCommand.decryptType()), null);
        }
        catch(LinkageError e1) {
            site = CallSiteCache.keep(5, null, e1);
        }
    }

    try {
        return (String)((CallSite)site.get()).getTarget().invokeExact(index, key);
    }
    catch(Throwable t) {
        throw CallSiteCache.pass(t);
    }
}

/**
 * Used for the separator joining the local message words; cell 6.
 */
private static String decodeSite5(int index, long key) {
    CallSiteCache site = CallSiteCache.cells.get(6);
    if(site == null) {
        try {
            site = CallSiteCache.keep(6, CallSiteCache.site(PrivateMessageCommand.bootstrapHandle(), MethodHandles.lookup(), "", PrivateMessageCommand.decryptType()), null);
        }
        catch(LinkageError e1) {
            site = CallSiteCache.keep(6, null, e1);
        }
    }

    try {
        return (String)((CallSite)site.get()).getTarget().invokeExact(index, key);
    }
    catch(Throwable t) {
        throw CallSiteCache.pass(t);
    }
}

/**
 * Used for the vanish permission in proxy-profile suggestions; cell 7.
 */
private static String decodeSite6(int index, long key) {
    CallSiteCache site = CallSiteCache.cells.get(7);
    if(site == null) {
        try {
            site = CallSiteCache.keep(7, CallSiteCache.site(PrivateMessageCommand.bootstrapHandle(), MethodHandles.lookup(), "", PrivateMessageCommand.decryptType()), null);
        }
        catch(LinkageError e1) {
            site = CallSiteCache.keep(7, null, e1);
        }
    }

    try {
        return (String)((CallSite)site.get()).getTarget().invokeExact(index, key);
    }
    catch(Throwable t) {
        throw CallSiteCache.pass(t);
    }
}

/**
 * Used for the see-vanished permission in proxy-profile suggestions, with its index ANDed by a
 * mask of Integer.reverse(-1), which is -1 and keeps every bit; cell 8.
 */
private static String decodeSite7(int index, long key) {
    CallSiteCache site = CallSiteCache.cells.get(8);
    if(site == null) {
        try {
            site = CallSiteCache.keep(8, CallSiteCache.site(PrivateMessageCommand.bootstrapHandle(), MethodHandles.lookup(), "", PrivateMessageCommand.decryptType()), null);
        }
        catch(LinkageError e1) {
            site = CallSiteCache.keep(8, null, e1);
        }
    }

    try {
        return (String)((CallSite)site.get()).getTarget().invokeExact(index, key);
    }
    catch(Throwable t) {
        throw CallSiteCache.pass(t);
    }
}

/**
 * Used for the vanish permission in local-player suggestions; cell 9.
 */
private static String decodeSite8(int index, long key) {
    CallSiteCache site = CallSiteCache.cells.get(9);
    if(site == null) {
        try {
            site = CallSiteCache.keep(9, CallSiteCache.site(PrivateMessageCommand.bootstrapHandle(), MethodHandles.lookup(), "", PrivateMessageCommand.decryptType()), null);
        }
        catch(LinkageError e1) {
            site = CallSiteCache.keep(9, null, e1);
        }
    }

    try {
        return (String)((CallSite)site.get()).getTarget().invokeExact(index, key);
    }
    catch(Throwable t) {
        throw CallSiteCache.pass(t);
    }
}

/**
 * Used for the see-vanished permission in local-player suggestions; cell 10.
 */
private static String decodeSite9(int index, long key) {
    CallSiteCache site = CallSiteCache.cells.get(10);
    if(site == null) {
        try {
            site = CallSiteCache.keep(10, CallSiteCache.site(PrivateMessageCommand.bootstrapHandle(), MethodHandles.lookup(), "", PrivateMessageCommand.decryptType()), null);
        }
        catch(LinkageError e1) {
            site = CallSiteCache.keep(10, null, e1);
        }
    }

    try {
        return (String)((CallSite)site.get()).getTarget().invokeExact(index, key);
    }
    catch(Throwable t) {
        throw CallSiteCache.pass(t);
    }
}

/**
 * Used for the command name passed to the superclass constructor; cell 11.
 */
private static String decodeSite10(int index, long key) {
    CallSiteCache site = CallSiteCache.cells.get(11);
    if(site == null) {
        try {
            site = CallSiteCache.keep(11, CallSiteCache.site(PrivateMessageCommand.bootstrapHandle(), MethodHandles.lookup(), "", PrivateMessageCommand.decryptType()), null);
        }
        catch(LinkageError e1) {
            site = CallSiteCache.keep(11, null, e1);
        }
    }

    try {
        return (String)((CallSite)site.get()).getTarget().invokeExact(index, key);
    }
    catch(Throwable t) {
        throw CallSiteCache.pass(t);
    }
}

/**
 * Used for the single alias; cell 12.
 */
private static String decodeSite11(int index, long key) {
    CallSiteCache site = CallSiteCache.cells.get(12);
    if(site == null) {
        try {
            site = CallSiteCache.keep(12, CallSiteCache.site(PrivateMessageCommand.bootstrapHandle(), MethodHandles.lookup(), "", PrivateMessageCommand.decryptType()), null);
        }
        catch(LinkageError e1) {
            site = CallSiteCache.keep(12, null, e1);
        }
    }

    try {
        return (String)((CallSite)site.get()).getTarget().invokeExact(index, key);
    }
    catch(Throwable t) {
        throw CallSiteCache.pass(t);
    }
}

/**
 * Used for the command description; cell 13.
 */
private static String decodeSite12(int index, long key) {
    CallSiteCache site = CallSiteCache.cells.get(13);
    if(site == null) {
        try {
            site = CallSiteCache.keep(13, CallSiteCache.site(PrivateMessageCommand.bootstrapHandle(), MethodHandles.lookup(), "", PrivateMessageCommand.decryptType()), null);
        }
        catch(LinkageError e1) {
            site = CallSiteCache.keep(13, null, e1);
        }
    }

    try {
        return (String)((CallSite)site.get()).getTarget().invokeExact(index, key);
    }
    catch(Throwable t) {
        throw CallSiteCache.pass(t);
    }
}

/**
 * Each cell holds either a value or a LinkageError, never replaced once set; get returns the value
 * or throws the stored error.
 */
private static final class CallSiteCache {
    /**
     * 14 cells: indexes 0 to 13, for the thirteen decode helpers plus the bootstrap handle in cell
     * 1.
     */
    static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(14);
    final Object value;
    final LinkageError error;

    CallSiteCache(Object value, LinkageError error) {
        this.value = value;
        this.error = error;
    }

    static CallSiteCache keep(int cell, Object value, LinkageError error) {
        // compareAndSet from null means the first writer wins; reading the cell back makes racing
        // threads agree on that one entry even if their own attempt lost.
        CallSiteCache.cells.compareAndSet(cell, null, new CallSiteCache(value, error));
        return CallSiteCache.cells.get(cell);
    }

    Object get() {
        if(this.error != null) {
            throw this.error;
        }

        return this.value;
    }

    /**
     * arguments[2] is the requested MethodType, so a call site whose target has any other type is
     * rejected; Errors pass through and other throwables are wrapped in BootstrapMethodError.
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
        }
        catch(Error e) {
            throw e;
        }
        catch(Throwable t1) {
            throw new BootstrapMethodError(t1);
        }
    }

    /**
     * Requires a bootstrap whose first of at least two parameters is a Lookup, then passes its
     * result through identity on the class in arguments[2], which casts it to that type.
     */
    static Object constant(MethodHandle bootstrap, Object... arguments) {
        try {
            if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                throw new BootstrapMethodError();
            }

            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
        }
        catch(Error e) {
            throw e;
        }
        catch(Throwable t0) {
            throw new BootstrapMethodError(t0);
        }
    }

    /**
     * A LinkageError cause is returned as is; otherwise the exception kind picks the error
     * (IllegalAccess, NoSuchMethod or NoSuchField, else IncompatibleClassChange), with the
     * original cause or the exception itself attached.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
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

        error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
        return error;
    }

    /**
     * Same trick as rethrow: the exception is thrown unchanged without being declared, and the
     * return type lets callers write "throw pass(t)".
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

}
