/*
 * Sends a private message from a player to a named target, either one on this server or one listed
 * by the proxy listener, and supplies tab completion of target names. perform checks the sender,
 * permissions and any open conversation, resolves the target, joins the message arguments, then
 * builds a runnable that fires an AsyncPlayerChatEvent and passes the possibly edited text to the
 * proxy messenger. sendToChannel runs the same event path for proxy-only targets. Permission
 * nodes, the command name, alias, description and separators come from linkedString, which links a
 * call site through bootstrap c to the decryptor a and caches each link in Linkage.cells. The
 * static initializer must finish first, because it sets the key fields and fills encodedStrings,
 * which a reads by index.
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

public class ChatCommand5 extends ChatService<nChat> {

    /**
     * Each early return below sends the sender one message and leaves settings untouched, except
     * where the conversation lock or reply target is cleared.
     */
    @Override
    public void perform(ChatTarget sender, String label, String[] args) {
        // Only ChatUser senders can go on, since the rest of the method casts to ChatUser and
        // needs a Bukkit player behind it.
        if (!(sender instanceof ChatUser)) {
            sender.sendMessage(Messages.PLAYERS_ONLY.format());
            return;
        }
        // The node checked here is resolved from string cell 0, while the denial message shows the
        // text from cell 2, so the two strings can differ.
        if (!sender.hasPermission(linkedString(0, "\u3e80", usePermissionKey, usePermissionSeedA ^ usePermissionSeedB))) {
            sender.sendMessage(Messages.NO_PERMISSION.format(
                    linkedString(2, "\u3e83", shownPermissionKey & shownPermissionMask, shownPermissionSeed)));
            return;
        }
        ChatUser chatPlayer = (ChatUser) sender;
        ChannelManager playerService = ChannelManager.get(chatPlayer);
        ChatLogEntry lastChat = playerService.getSettings().getLast();
        // An open conversation lock is closed whenever fewer than unlockArgLimit arguments arrive.
        // With no arguments, or when the first argument names the locked partner, the command
        // stops after closing, so repeating the lock command toggles it off. Any other target
        // falls through and is handled as a fresh command.
        if (lastChat != null && args.length < unlockArgLimit) {
            String last = lastChat.getName();
            playerService.getSettings().setLast(null);
            chatPlayer.sendMessage(Messages.CONVERSATION_CLOSED.format(last));
            if (args.length == 0 || args[firstArgIndex].equals(last)) {
                return;
            }
        }
        // Reached with no arguments only when no lock was open, because the lock branch above
        // already returned for that case.
        if (args.length == 0) {
            chatPlayer.sendMessage(Messages.USAGE.format(label.toLowerCase()));
            return;
        }
        // The sender's own setting blocks outgoing messages before any target lookup is done.
        if (!playerService.getSettings().isEnabled()) {
            chatPlayer.sendMessage(Messages.MESSAGES_DISABLED.format());
            return;
        }
        String target = args[targetArgIndex];
        // Compared case-insensitively, so typing one's own name in any case is refused.
        if (chatPlayer.getName().equalsIgnoreCase(target)) {
            chatPlayer.sendMessage(Messages.CANNOT_MESSAGE_SELF.format());
            return;
        }
        // A null result means no local player has that name; the proxy is only consulted when its
        // version equals proxyModeId and a proxy listener exists.
        ChatUser targetUser = plugin.getPlayers().getChatPlayer(target);
        if (targetUser == null) {
            if (plugin.getProxy().getVersion() == proxyModeId) {
                ProxyMessageListener proxyListener = plugin.getProxyListener();
                if (proxyListener != null) {
                    // The proxy map is queried with the lowercased target, so the lookup ignores
                    // case as long as the map's keys are lowercase.
                    ProxyChatEntry proxyChatEntry = proxyListener.getPlayersByUuid().get(target.toLowerCase());
                    if (proxyChatEntry != null) {
                        PrivateChannel channel = plugin.getChannelFactory().getChannel(chatPlayer, (proxyChannelFlag != 0));
                        String[] proxyServers = channel.getProxyServers();
                        // An empty server list on the sender's channel accepts a target on any
                        // server. Otherwise the target's server must appear in the list, and a
                        // target on an unlisted server falls through to the not-found reply.
                        if (proxyServers.length <= 0) {
                            sendToChannel(chatPlayer, playerService, proxyChatEntry, args, label, channel);
                            return;
                        } else {
                            for (String server : proxyServers) {
                                if (server.equals(proxyChatEntry.getServer())) {
                                    sendToChannel(chatPlayer, playerService, proxyChatEntry, args, label, channel);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            // Clearing a reply target that names the missing player stops later replies from
            // aiming at someone who cannot be reached.
            if (target.equalsIgnoreCase(playerService.getSettings().getReplyName())) {
                playerService.getSettings().setReplyTarget((ChatLogEntry) null);
            }
            chatPlayer.sendMessage(Messages.PLAYER_NOT_FOUND.format(target));
            return;
        }
        Player player = (Player) chatPlayer.getBukkitPlayer();
        // A target holding the hidden permission whom the sender cannot see gets exactly the same
        // not-found reply and reply-target clearing as an absent player.
        if (targetUser.hasPermission(linkedString(3, "\u3e86", hiddenPermissionKey & hiddenPermissionMask, hiddenPermissionSeed))
                && !player.canSee((Player) targetUser.getBukkitPlayer())) {
            if (target.equalsIgnoreCase(playerService.getSettings().getReplyName())) {
                playerService.getSettings().setReplyTarget((ChatLogEntry) null);
            }
            chatPlayer.sendMessage(Messages.PLAYER_NOT_FOUND.format(target));
            return;
        }
        // With exactly lockArgLength arguments there is no text to send, so the command opens a
        // conversation instead. It stores the target as the last partner, which the lock branch at
        // the top of the method later closes. Without the lock permission the sender only sees the
        // usage line.
        if (args.length == lockArgLength) {
            if (chatPlayer.hasPermission(linkedString(4, "\u3e89", lockPermissionKey & lockPermissionMask, lockPermissionSeed))) {
                chatPlayer.sendMessage(Messages.CONVERSATION_OPENED.format(label.toLowerCase(), targetUser.getName()));
                playerService.getSettings().setLast(new ChatLogEntry(targetUser.getUuid(), targetUser.getName()));
            } else {
                chatPlayer.sendMessage(Messages.USAGE.format(label.toLowerCase()));
            }
            return;
        }
        // For args {Bob, hi, there}, with messageStartIndex pointing past the target, the result
        // is hi and there joined by the separator from cell 5. copyOfRange requires
        // messageStartIndex to be no greater than args.length.
        String messageSend = String.join(linkedString(5, "\u3e8c", separatorKey & separatorMask, separatorSeed),
                Arrays.copyOfRange(args, messageStartIndex, args.length));
        // The text is empty when no arguments follow the start index, since copyOfRange then
        // returns an empty array and join gives "".
        if (messageSend.isEmpty()) {
            chatPlayer.sendMessage(Messages.EMPTY_MESSAGE.format());
            return;
        }
        // Read once here, so the event's async flag matches how the runnable is actually run
        // below.
        boolean async = ChatConfig.instance.isAsyncChat();
        Runnable runnable = () -> {
            // When the runnable goes through the scheduler the sender may have left in the
            // meantime, so nothing is sent for an inactive player.
            if (!chatPlayer.isActive()) {
                return;
            }
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(async, player, messageSend,
                    SynchronizedPlayerSet.create());
            // The filter sees the event before listeners do. The hash is stored from the text as
            // typed, before callEvent can change it.
            ChatEventFilter.filter(event);
            if (plugin.getConfigs().get() != null) {
                playerService.setHash(messageSend.hashCode());
            }
            // Listeners can rewrite the message, so messageRaw is read only after callEvent, and
            // the sent text reflects their edits.
            plugin.getServer().getPluginManager().callEvent(event);
            String messageRaw = event.getMessage();
            // The message goes out only when ChatEventFilter.isIgnored reports true for the event
            // and the final text is not empty. Each side's channel is looked up with its own flag.
            if (ChatEventFilter.isIgnored(event) && !messageRaw.isEmpty()) {
                PrivateChannel sourceChannel = plugin.getChannelFactory().getChannel(chatPlayer, (senderChannelFlag != 0));
                PrivateChannel channel = plugin.getChannelFactory().getChannel(targetUser, (targetChannelFlag != 0));
                plugin.getProxyMessenger()
                        .sendPrivateMessage(sourceChannel, channel, player, (Player) targetUser.getBukkitPlayer(),
                                messageRaw);
            }
        };
        // In async mode the runnable runs on the calling thread, which the enableAsync call in the
        // constructor allows. Otherwise it is handed to the scheduler selected by schedulerFlag.
        if (async) {
            runnable.run();
        } else {
            plugin.getScheduler((schedulerFlag != 0)).run(runnable);
        }
    }

    /**
     * Needs the static initializer to have completed, since the name, alias and description are
     * all decrypted through linkedString. Cooldown, alias and description are set after super
     * receives the name.
     */
    public ChatCommand5() {
        super(linkedString(6, "\u3e80", nameKey & nameMask, nameSeed));
        enableAsync();
        setCooldown(1.0);
        addAliases(new String[]{linkedString(7, "\u3e83", aliasKey & aliasMask, aliasSeed)});
        setDescription(linkedString(8, "\u3e86", descriptionKey, descriptionSeedA ^ descriptionSeedB));
    }

    // Bootstrap for the string call sites: binds them to the static decryptor a(int, long).
    private static Object c(MethodHandles.Lookup lookup, String siteName, MethodType type) {
        // asType adapts the looked-up handle to the type the site asked for. Any lookup or
        // adaptation failure becomes a RuntimeException whose message carries the site name and
        // type.
        try {
            return new MutableCallSite(lookup.findStatic(ChatCommand5.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorDecoder.E("\u0512\u0534\u0536\u0516\u053a\u0559\u0551\u0567\u0553\u0522\u0560\u0556\u0564\u055e\u0527\u054c\u056e\u056d\u0565\u056b\u0565\u053a",
                    (byte) 46, 69), ChatCommand5.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoder9.A("\u013e\u014b\u014a\u010d\u014d\u0149\u0144\u014d\u0158\u0147\u0114\u0149\u014f\u0149\u015d\u0119\u04b1\u04a7\u04b3\u04b3\u0483\u04ae\u04a9\u04a5\u012d",
                    (byte) 46, 65) + siteName + StringDecoder2.D("\u0479", (byte) 46, 68) + type.toString(),
                    e);
        }
    }

    /**
     * Returns a prefix-filtered list of names from two sources, proxy players and online local
     * players; a Set removes names that appear in both.
     */
    @Override
    protected List<String> complete(ChatTarget sender, String label, String[] args) {
        // Non-player senders get null instead of an empty list.
        if (!(sender instanceof ChatUser)) {
            return null;
        }
        Set<String> completions = new HashSet<>();
        ChatUser chatUser = (ChatUser) sender;
        Player player = (Player) sender.getBukkitPlayer();
        // Proxy names are offered only when the proxy is enabled in config and its version equals
        // tabProxyModeId.
        if (ChatConfig.isProxyEnabled() && plugin.getProxy().getVersion() == tabProxyModeId) {
            PrivateChannel channel = plugin.getChannelFactory().getChannel(chatUser,
                    (tabChannelFlag != 0));
            Set<String> channelProxyServers = new HashSet<String>(Arrays.asList(channel.getProxyServers()));
            completions.addAll(plugin.getProxyListener().getPlayers().values().stream()
                    .filter(entry -> {
                        // Uses the same server rule as perform: an empty server list on the
                        // channel lets every entry through, and otherwise serverRejected or
                        // serverAllowed decides by its low bit.
                        if (!channelProxyServers.isEmpty() && !channelProxyServers.contains(entry.getServer())) {
                            return ((serverRejected & 1) != 0);
                        }
                        return ((serverAllowed & 1) != 0);
                    }).map(ProxyChatEntry::getName).filter(name -> {
                        // Proxy names with no exact local player are judged only by whether they
                        // equal the sender's name.
                        Player target = plugin.getServer().getPlayerExact(name);
                        if (target == null) {
                            return !chatUser.getName().equals(name) ? ((otherNameAllowed & 1) != 0)
                                    : ((ownNameAllowed & 1) != 0);
                        }
                        // A proxy name that is also online locally is withheld by
                        // hiddenNameAllowed when the sender cannot see that player, the player
                        // holds the hidden permission and the sender lacks the bypass permission.
                        if (!player.canSee(target)
                                && target.hasPermission(linkedString(9, "\u3e80", tabHiddenPermissionKey & tabHiddenPermissionMask, tabHiddenPermissionSeed))
                                && !player.hasPermission(linkedString(10, "\u3e83", tabBypassPermissionKey & tabBypassPermissionMask, tabBypassPermissionSeed))) {
                            // Read as != 0 rather than by its low bit like the other flags here.
                            return (hiddenNameAllowed != 0);
                        }
                        return !chatUser.getName().equals(name) ? (otherNameAllowed & 1) != 0
                                : (ownNameAllowed & 1) != 0;
                    }).collect(Collectors.toSet()));
        }
        // Local players go through the same three-part hidden test, using their own permission
        // cells 11 and 12 and their own flags.
        completions.addAll(
                SynchronizedPlayerSet.create().stream().filter(online -> {
                    if (!player.canSee(online)
                            && online.hasPermission(linkedString(11, "\u3e80", localHiddenPermissionKey & localHiddenPermissionMask, localHiddenPermissionSeed))
                            && !player.hasPermission(linkedString(12, "\u3e83", localBypassPermissionKey, localBypassPermissionSeedA ^ localBypassPermissionSeedB))) {
                        return (hiddenPlayerAllowed & 1) != 0;
                    }
                    return (visiblePlayerAllowed & 1) != 0;
                }).map(OfflinePlayer::getName).filter(name -> {
                    return !chatUser.getName().equals(name) ? (otherLocalNameAllowed & 1) != 0
                            : (ownLocalNameAllowed & 1) != 0;
                }).collect(Collectors.toSet()));
        // The unordered set is copied to a list so CompletionFilter can match it against the typed
        // arguments.
        return CompletionFilter.filterByPrefix(new ArrayList<>(completions), args);
    }

    /**
     * Reached only from perform's proxy branch, after the target was found in the proxy listener
     * and accepted by the channel's server rule.
     */
    private void sendToChannel(ChatUser chatPlayer, ChannelManager playerService, ProxyChatEntry proxyChatEntry,
                               String[] args, String label, PrivateChannel channel) {
        // Proxy targets cannot have a conversation opened, so the bare-target argument count only
        // shows usage here.
        if (args.length == proxyLockArgLength) {
            chatPlayer.sendMessage(Messages.USAGE.format(label.toLowerCase()));
            return;
        }
        // Same joining as the local path, but with the separator from cell 13 and
        // proxyMessageStartIndex.
        String messageSend = String.join(linkedString(13, "\u3e80", proxySeparatorKey, proxySeparatorSeedA ^ proxySeparatorSeedB),
                Arrays.copyOfRange(args, proxyMessageStartIndex, args.length));
        if (messageSend.isEmpty()) {
            chatPlayer.sendMessage(Messages.EMPTY_MESSAGE.format());
            return;
        }
        boolean async = ChatConfig.instance.isAsyncChat();
        Runnable runnable = () -> {
            if (!chatPlayer.isActive()) {
                return;
            }
            // The Bukkit player is read inside the runnable, after the isActive check, rather than
            // when the runnable is built.
            Player player = (Player) chatPlayer.getBukkitPlayer();
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(async, player, messageSend,
                    SynchronizedPlayerSet.create());
            ChatEventFilter.filter(event);
            if (plugin.getConfigs().get() != null) {
                playerService.setHash(messageSend.hashCode());
            }
            plugin.getServer().getPluginManager().callEvent(event);
            String messageRaw = event.getMessage();
            // Uses the same gate as the local path. sendPublicMessage receives the proxy entry and
            // proxyMessageMode rather than a target channel.
            if (ChatEventFilter.isIgnored(event) && !messageRaw.isEmpty()) {
                // Sends the listener-edited messageRaw.
                plugin.getProxyMessenger().sendPublicMessage(channel, player, playerService,
                        proxyChatEntry, messageRaw, null, proxyMessageMode);
            }
        };
        if (async) {
            runnable.run();
        } else {
            // proxySchedulerFlag picks the scheduler for this path independently of schedulerFlag.
            plugin.getScheduler((proxySchedulerFlag != 0)).run(runnable);
        }
    }

    // Resolves an encrypted string through a lazily linked call site; each cell caches its link or its failure.
    private static String linkedString(int cell, String siteName, int key, long seed) {
        // Cell 1 is reserved for the bootstrap handle, so string sites use cells 0 and 2 to 13;
        // cell is a cache slot and is separate from the table index passed in key.
        Linkage linked = Linkage.cells.get(cell);
        if (linked == null) {
            try {
                // A LinkageError from linking is kept in the cell too, so every later call to that
                // cell rethrows the same error without trying to link again.
                linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), siteName, stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(cell, null, error);
            }
        }
        try {
            // invokeExact needs the target type to be exactly (int, long)String. Linkage.site
            // checked that, and key must stay an int and seed a long here. The int reaches a as
            // its table index.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            // Checked exceptions thrown by a, such as BadPaddingException, are rethrown unwrapped
            // even though this method declares none.
            throw Linkage.pass(thrown);
        }
    }

    // Keys, masks, indices and flags are stored in obfuscated form and computed at class load.
    static {
        // Only names are fixed here, not how the fields are used. The block runs in textual order,
        // and initStrings goes last because it needs both arrays allocated.
        nameSeed = Long.reverse(7742155898440460282L);
        aliasKey = Integer.reverse(Integer.MIN_VALUE);
        aliasMask = Integer.reverse(-1);
        aliasSeed = Long.reverse(7742155898440460282L);
        descriptionKey = (65536 >>> 239 | 65536 << ~239 + 1) & ~0;
        descriptionSeedA = Long.reverse(-1625331326490171398L);
        descriptionSeedB = Long.reverse(-9079256848778919936L);
        usePermissionKey = Integer.reverse(-1073741824);
        usePermissionSeedA = Long.reverse(-1625331326490171398L);
        usePermissionSeedB = Long.reverse(-9079256848778919936L);
        shownPermissionKey = Integer.MIN_VALUE >>> 93 | Integer.MIN_VALUE << -93;
        shownPermissionMask = Integer.reverse(-1);
        shownPermissionSeed = Long.reverse(7742155898440460282L);
        unlockArgLimit = Integer.reverse(1073741824);
        firstArgIndex = (0 >>> 148 | 0 << -148) & ~0;
        targetArgIndex = 0 >>> 168 | 0 << -168;
        proxyModeId = 147456 >>> 206 | 147456 << -206;
        proxyChannelFlag = Integer.reverse(Integer.MIN_VALUE);
        hiddenPermissionKey = Integer.reverse(-1610612736);
        hiddenPermissionMask = Integer.reverse(-1);
        hiddenPermissionSeed = Long.reverse(7742155898440460282L);
        lockArgLength = Integer.reverse(Integer.MIN_VALUE);
        lockPermissionKey = 50331648 >>> 23 | 50331648 << ~23 + 1;
        lockPermissionMask = -1 >>> 116 | -1 << -116;
        lockPermissionSeed = Long.reverse(7742155898440460282L);
        separatorKey = Integer.reverse(-536870912);
        separatorMask = Integer.reverse(-1);
        separatorSeed = Long.reverse(7742155898440460282L);
        messageStartIndex = Integer.reverse(Integer.MIN_VALUE);
        schedulerFlag = (0 >>> 43 | 0 << ~43 + 1) & ~0;
        proxyLockArgLength = (67108864 >>> 90 | 67108864 << ~90 + 1) & ~0;
        proxySeparatorKey = Integer.reverse(268435456);
        proxySeparatorSeedA = Long.reverse(-1625331326490171398L);
        proxySeparatorSeedB = Long.reverse(-9079256848778919936L);
        proxyMessageStartIndex = (134217728 >>> 155 | 134217728 << ~155 + 1) & ~0;
        proxySchedulerFlag = Integer.reverse(0);
        tabProxyModeId = (589824 >>> 48 | 589824 << -48) & ~0;
        tabChannelFlag = Integer.reverse(Integer.MIN_VALUE);
        otherLocalNameAllowed = Integer.reverse(Integer.MIN_VALUE);
        ownLocalNameAllowed = Integer.reverse(0);
        localHiddenPermissionKey = 75497472 >>> 119 | 75497472 << -119;
        localHiddenPermissionMask = -1 >>> 223 | -1 << ~223 + 1;
        localHiddenPermissionSeed = Long.reverse(7742155898440460282L);
        localBypassPermissionKey = (41943040 >>> 118 | 41943040 << ~118 + 1) & ~0;
        localBypassPermissionSeedA = Long.reverse(-1625331326490171398L);
        localBypassPermissionSeedB = Long.reverse(-9079256848778919936L);
        visiblePlayerAllowed = Integer.reverse(Integer.MIN_VALUE);
        hiddenPlayerAllowed = (0 >>> 83 | 0 << ~83 + 1) & ~0;
        tabHiddenPermissionKey = 88 >>> 195 | 88 << -195;
        tabHiddenPermissionMask = (-1 >>> 60 | -1 << ~60 + 1) & ~0;
        tabHiddenPermissionSeed = Long.reverse(7742155898440460282L);
        tabBypassPermissionKey = Integer.reverse(805306368);
        tabBypassPermissionMask = Integer.reverse(-1);
        tabBypassPermissionSeed = Long.reverse(7742155898440460282L);
        hiddenNameAllowed = Integer.reverse(0);
        otherNameAllowed = Integer.reverse(Integer.MIN_VALUE);
        ownNameAllowed = Integer.reverse(0);
        serverAllowed = (512 >>> 9 | 512 << ~9 + 1) & ~0;
        serverRejected = (0 >>> 211 | 0 << ~211 + 1) & ~0;
        proxyMessageMode = 0 >>> 230 | 0 << -230;
        senderChannelFlag = Integer.reverse(0);
        targetChannelFlag = Integer.reverse(0);
        decodedCount = Integer.reverse(-1342177280);
        encodedCount = Integer.reverse(-1342177280);
        // decodedStrings starts as all nulls, which a treats as not yet decrypted.
        decodedStrings = new String[ChatCommand5.decodedCount];
        encodedStrings = new String[ChatCommand5.encodedCount];
        // An exception from initStrings makes the class fail to initialise. Errors pass through
        // unchanged; any other exception is wrapped in ExceptionInInitializerError.
        initStrings();
    }

    /**
     * This initializer is written after the static block, so it runs after it. The block does not
     * read nameKey or nameMask, and the constructor runs only once initialisation is complete.
     */
    private static int nameKey = 0 >>> 142 | 0 << ~142 + 1;

    private static int nameMask = (-1 >>> 229 | -1 << -229) & ~0;

    private static long nameSeed;

    private static int aliasKey;

    private static int aliasMask;

    private static long aliasSeed;

    private static int descriptionKey;

    private static long descriptionSeedA;

    private static long descriptionSeedB;

    private static int usePermissionKey;

    private static long usePermissionSeedA;

    private static long usePermissionSeedB;

    private static int shownPermissionKey;

    private static int shownPermissionMask;

    private static long shownPermissionSeed;

    /**
     * perform closes an open conversation only when the argument count is below this value.
     */
    private static int unlockArgLimit;

    private static int firstArgIndex;

    private static int targetArgIndex;

    private static int proxyModeId;

    private static int proxyChannelFlag;

    private static int hiddenPermissionKey;

    private static int hiddenPermissionMask;

    private static long hiddenPermissionSeed;

    /**
     * The exact argument count that opens a conversation instead of sending text.
     */
    private static int lockArgLength;

    private static int lockPermissionKey;

    private static int lockPermissionMask;

    private static long lockPermissionSeed;

    private static int separatorKey;

    private static int separatorMask;

    private static long separatorSeed;

    private static int messageStartIndex;

    private static int schedulerFlag;

    private static int proxyLockArgLength;

    private static int proxySeparatorKey;

    private static long proxySeparatorSeedA;

    private static long proxySeparatorSeedB;

    private static int proxyMessageStartIndex;

    private static int proxySchedulerFlag;

    private static int tabProxyModeId;

    private static int tabChannelFlag;

    private static int otherLocalNameAllowed;

    private static int ownLocalNameAllowed;

    private static int localHiddenPermissionKey;

    private static int localHiddenPermissionMask;

    private static long localHiddenPermissionSeed;

    private static int localBypassPermissionKey;

    private static long localBypassPermissionSeedA;

    private static long localBypassPermissionSeedB;

    private static int visiblePlayerAllowed;

    private static int hiddenPlayerAllowed;

    private static int tabHiddenPermissionKey;

    private static int tabHiddenPermissionMask;

    private static long tabHiddenPermissionSeed;

    private static int tabBypassPermissionKey;

    private static int tabBypassPermissionMask;

    private static long tabBypassPermissionSeed;

    private static int hiddenNameAllowed;

    private static int otherNameAllowed;

    private static int ownNameAllowed;

    /**
     * serverAllowed and serverRejected are tested by their lowest bit only, to decide whether a
     * proxy entry is kept.
     */
    private static int serverAllowed;

    private static int serverRejected;

    private static int proxyMessageMode;

    private static int senderChannelFlag;

    private static int targetChannelFlag;

    private static int decodedCount;

    private static int encodedCount;

    /**
     * Indexed in parallel with encodedStrings: a fills slot i the first time index i is requested.
     */
    private static String[] decodedStrings;

    private static String[] encodedStrings;

    /**
     * Set inside initStrings rather than by an initializer, so it has no value until that method
     * runs.
     */
    private static long keySeed;

    /**
     * Fills encodedStrings from the decoder helpers. It also builds a DES cipher from keySeed, but
     * the table entries come straight from the helpers.
     */
    private static void initStrings() {
        try {
            keySeed = 6909854817180814999L;
            long key = keySeed ^ 0x24886ffa595413d1L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (43 + 25), (byte) (62 + 7),
                    (byte) (19 + 64), (byte) (6 + 41), (byte) (51 + 16), (byte) (49 + 17), (byte) (43 + 24),
                    (byte) (39 + 8), (byte) (57 + 23), (byte) (31 + 44), (byte) (22 + 45), (byte) (22 + 61),
                    (byte) (44 + 9), (byte) (63 + 17), (byte) (11 + 86), 100, (byte) (7 + 93), (byte) (57 + 48),
                    (byte) (37 + 73), 103}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (37 + 31),
                    (byte) (27 + 42), 83}, StandardCharsets.UTF_8)); // DES
            final byte[] keyBytes = new byte[8];
            // The eight key bytes are taken most significant first. For key 0x0102030405060708L,
            // byte 0 is 0x01, and for i = 1, key << 8 is 0x0203040506070800, so >>> 56 gives 0x02.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((key << (i * 8)) >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and DESKeySpec reads the first eight bytes of
            // keyBytes.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            // count is 1, so only the i == 0 branch runs; that branch sets entries 0 through 12.
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0:
                        encodedStrings[0] = StringDecoder9.E("\u057b\u0561\u057e\u0564\u055d\u0581\u0581\u0572\u058d\u058c\u058d\u055c", (byte) 88, 69);
                        encodedStrings[1] = StringDecoder8.B("\u0196\u0163\u015c\u01a1\u016a\u0164\u019f\u019b\u019e\u016e\u016d\u0177", (byte) 88, 66);
                        encodedStrings[2] = StringDecoderE.D("\u0513\u0532\u0514\u052b\u0514\u0512\u04fc\u0508\u0529\u04fa\u052a\u04f9\u051b\u0512\u0523\u04ff\u0515\u04ff\u0543\u0531\u0545\u053f\u0539\u0543\u054a\u0519\u0548\u051d\u0531\u0526\u0512\u0545\u0513\u0520\u052a\u052f\u0522\u054e\u0545\u050f\u0557\u0548\u054f\u053e\u0522\u0557\u055d\u0542\u0524\u0539\u055b\u0534\u0540\u0533\u0530\u0531", (byte) 88, 68);
                        encodedStrings[3] = StringDecoder12.B("\u017f\u01a6\u0195\u019a\u019a\u019e\u0181\u0168\u018f\u016c\u018e\u0170\u01b4\u0175\u0174\u01b3\u0196\u01a6\u018e\u019b\u01a5\u01ab\u0182\u0183", (byte) 88, 66);
                        encodedStrings[4] = StringDecoder17.D("\u050d\u0534\u0523\u0528\u0528\u052c\u050f\u04f6\u051d\u04fa\u051c\u04fe\u0542\u0503\u0502\u0541\u0524\u0534\u051c\u0529\u0533\u0539\u0510\u0511", (byte) 88, 68);
                        encodedStrings[5] = StringDecoderF.D("\u04f4\u050d\u052f\u0504\u0531\u0523\u0512\u0514\u04fd\u050c\u0532\u04fd\u0517\u04fd\u053d\u0544\u0538\u0518\u0506\u0528\u054b\u0546\u054b\u0538\u0541\u0522\u050b\u052e\u053c\u0548\u054c\u050e", (byte) 88, 68);
                        encodedStrings[6] = ErrorCodec.F("\u0564\u058b\u057a\u057f\u057f\u0583\u0566\u054d\u0574\u0551\u0576\u0568\u0594\u056a\u0564\u0554\u0570\u056d\u0568\u057a\u055a\u0590\u0567\u0568", (byte) 88, 70);
                        encodedStrings[7] = StringDecoderC.B("\u0190\u017b\u0193\u01a7\u0181\u018b\u01ab\u017d\u018b\u019d\u01a8\u0177", (byte) 88, 66);
                        encodedStrings[8] = StringDecoder4.C("\u051e\u0509\u0521\u0535\u050f\u0519\u0539\u050b\u0519\u052b\u0536\u0505", (byte) 88, 67);
                        encodedStrings[9] = MessageFormatter.E("\u054b\u0564\u0586\u055b\u0588\u057a\u0569\u056b\u0554\u0563\u0589\u0554\u056e\u0554\u0594\u059b\u058f\u056f\u055d\u057f\u05a2\u059d\u05a2\u058f\u0598\u0579\u0562\u0585\u0593\u059f\u05a3\u0565", (byte) 88, 69);
                        encodedStrings[10] = StringDecoderD.B("\u0166\u017f\u01a1\u0176\u01a3\u0195\u0184\u0186\u016f\u017e\u01a4\u016f\u0189\u016f\u01af\u01b6\u01aa\u018a\u0178\u019a\u01bd\u01b8\u01bd\u01aa\u01b3\u0194\u017d\u01a0\u01ae\u01ba\u01be\u0180", (byte) 88, 66);
                        encodedStrings[11] = StringDecoder1.D("\u04f4\u050d\u052f\u0504\u0531\u0523\u0512\u0514\u04fd\u050c\u0532\u04fd\u0517\u04fd\u053d\u0544\u0538\u0518\u0506\u0528\u054b\u0546\u054b\u0538\u0541\u0522\u050b\u052e\u053c\u0548\u054c\u050e", (byte) 88, 68);
                        encodedStrings[12] = StringDecoder2.D("\u04f4\u050d\u052f\u0504\u0531\u0523\u0512\u0514\u04fd\u050c\u0532\u04fd\u0517\u04fd\u053d\u0544\u0538\u0518\u0506\u0528\u054b\u0546\u054b\u0538\u0541\u0522\u050b\u052e\u053c\u0548\u054c\u050e", (byte) 88, 68);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoderThree.C("\u0500\u04f6\u0527\u0506\u0527\u0534\u051d\u0533\u0536\u053d\u04fb\u0505", (byte) 88, 67);
                        encodedStrings[1] = TextUnscrambler.C("\u0536\u04ed\u0524\u04f3\u0538\u0511\u04f7\u0534\u04fc\u050f\u0532\u0505", (byte) 88, 67);
                        encodedStrings[2] = StringDecoder12.A("\u0185\u01a4\u0186\u019d\u0186\u0184\u016e\u017a\u019b\u016c\u019c\u016b\u018d\u0184\u0195\u0171\u0187\u0171\u01b5\u01a3\u01b7\u01b1\u01ab\u01b5\u01bc\u018b\u01ba\u018f\u01a3\u0198\u0184\u01b7\u0185\u0192\u019c\u01a1\u0194\u01c0\u01b7\u0181\u01c9\u01ba\u01c3\u01c8\u01a7\u01d2\u01cc\u01d5\u01c0\u01b9\u01b1\u01c9\u01b3\u01cb\u01b1\u01bb\u01a9\u01d2\u01b0\u0199\u01d4\u01dd\u01b1\u01b3", (byte) 88, 65);
                        encodedStrings[3] = StringDecoderD.B("\u017f\u01a6\u0195\u019a\u019a\u019e\u0181\u0168\u018f\u016c\u0190\u0188\u017d\u017d\u0168\u0171\u01a1\u0187\u0195\u0198\u016e\u01ab\u0182\u0183", (byte) 88, 66);
                        encodedStrings[4] = StringDecoder4.E("\u0564\u058b\u057a\u057f\u057f\u0583\u0566\u054d\u0574\u0551\u0575\u0575\u0599\u0567\u056a\u0594\u0554\u057f\u058e\u055d\u0559\u05a0\u0567\u0568", (byte) 88, 69);
                        encodedStrings[5] = StringTableI.F("\u054b\u0564\u0586\u055b\u0588\u057a\u0569\u056b\u0554\u0563\u0589\u0554\u056e\u0554\u0594\u059b\u058f\u056f\u055d\u057f\u05a2\u059f\u059c\u05a3\u0579\u0558\u0583\u05a2\u057f\u059d\u0584\u05a1", (byte) 88, 70);
                        encodedStrings[6] = StringDecoder10.F("\u0564\u058b\u057a\u057f\u057f\u0583\u0566\u054d\u0574\u0551\u0576\u056d\u0578\u057b\u056d\u055c\u0585\u055b\u057d\u058e\u0560\u0581\u0591\u0556\u0593\u05a3\u0594\u0575\u0577\u0578\u055d\u05a2", (byte) 88, 70);
                        encodedStrings[7] = StringDecoder18.B("\u0199\u0166\u017b\u01ac\u01a6\u0198\u0197\u0179\u018a\u017c\u0186\u0177", (byte) 88, 66);
                        encodedStrings[8] = StringDecoderThree.A("\u0197\u019d\u01a2\u019d\u0198\u015f\u019d\u0161\u0189\u0192\u0169\u0177", (byte) 88, 65);
                        encodedStrings[9] = TextDecipher.E("\u054b\u0564\u0586\u055b\u0588\u057a\u0569\u056b\u0554\u0563\u0589\u0554\u056e\u0554\u0594\u059b\u058f\u056f\u055d\u057f\u05a2\u0590\u0580\u05a3\u05a2\u059c\u0583\u057e\u0580\u0578\u0594\u0579", (byte) 88, 69);
                        encodedStrings[10] = StringDecoder12.B("\u0166\u017f\u01a1\u0176\u01a3\u0195\u0184\u0186\u016f\u017e\u01a4\u016f\u0189\u016f\u01af\u01b6\u01aa\u018a\u0178\u019a\u01bd\u01b9\u01b1\u0178\u019d\u019a\u01c1\u0192\u01ac\u0191\u019e\u01bc", (byte) 88, 66);
                        encodedStrings[11] = StringDecoderD.E("\u054b\u0564\u0586\u055b\u0588\u057a\u0569\u056b\u0554\u0563\u0589\u0554\u056e\u0554\u0594\u059b\u058f\u056f\u055d\u057f\u05a2\u0592\u0577\u0562\u0585\u055d\u0594\u05a8\u0584\u0565\u059b\u057f", (byte) 88, 69);
                        encodedStrings[12] = StringDecoderO.D("\u04f4\u050d\u052f\u0504\u0531\u0523\u0512\u0514\u04fd\u050c\u0532\u04fd\u0517\u04fd\u053d\u0544\u0538\u0518\u0506\u0528\u054b\u0540\u0537\u0504\u054f\u050d\u0529\u0523\u052b\u053c\u052c\u0542", (byte) 88, 68);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoder10.C("\u04fe\u052d\u0509\u0504\u04f1\u052d\u050a\u052f\u04f0\u04f7\u0537\u051e\u0543\u0535\u053a\u0516\u0524\u04f9\u0514\u0540\u051c\u0513\u0510\u0511", (byte) 88, 67);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoder12.F("\u055b\u055d\u0585\u054c\u057b\u055b\u057d\u0570\u056c\u0584\u0556\u055c", (byte) 88, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            // sneakyThrow rethrows the original throwable unwrapped, so a checked exception such
            // as NoSuchAlgorithmException escapes the static initialisation.
            throw sneakyThrow(undeclared);
        }
    }

    // Decrypts and caches the string at the given index; the name is looked up reflectively by the bootstrap.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The DES key mixes the caller's seed with two fixed constants, so each call site's seed
        // picks the key for its entry. index must name an entry that initStrings filled, or Base64
        // decoding gets null.
        long key = seed ^ 0x41L ^ 0x24886ffa595413d1L;
        // Decrypted text is cached per index, so only the first request for an index builds a
        // cipher and decrypts.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (51 + 17), (byte) (50 + 19),
                        (byte) (62 + 21), (byte) (39 + 8), (byte) (14 + 53), (byte) (26 + 40), (byte) (33 + 34),
                        (byte) (43 + 4), (byte) (35 + 45), (byte) (38 + 37), (byte) (55 + 12), (byte) (52 + 31), 53,
                        (byte) (37 + 43), (byte) (3 + 94), (byte) (42 + 58), 100, (byte) (2 + 103), (byte) (25 + 85),
                        (byte) (96 + 7)}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (55 + 28)},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failing to obtain the cipher or key factory is reported as a RuntimeException
                // without the original exception as cause.
                throw new RuntimeException(ResourceStringDecoder.D("\u04cf\u04dc\u04db\u049e\u04de\u04da\u04d5\u04de\u04e9\u04d8\u04a5\u04da\u04e0\u04da\u04ee\u04aa\u0842\u0838\u0844\u0844\u0814\u083f\u083a\u0836",
                        (byte) 61, 68));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((key << (i * 8)) >>> 56);
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded first, then decrypted, then read as UTF-8. Key or
            // padding failures leave the slot null, so the next call tries again.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * T is inferred as RuntimeException at the call site, and erasure makes the cast a no-op, so a
     * checked throwable escapes undeclared. The return type lets callers write throw
     * sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Caches the handle for c in cell 1, which is shared by every string site. A reflective
     * failure is turned into the matching LinkageError so it can be stored and rethrown by get.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ChatCommand5.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Rethrows the stored LinkageError on every call if the lookup failed.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches c's parameters (Lookup, String, MethodType) and its Object return, which
        // findStatic needs in order to find the method.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType stringSiteType() {
        // The type every string site must have; Linkage.site compares the linked target against
        // it.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Holds either a linked value or the error from linking it, never both, so a cell records one
     * outcome for good.
     */
    private static final class Linkage {
        /**
         * 14 slots: slot 1 holds the bootstrap handle and the rest hold string call sites.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only installs into an empty slot, so when two threads link the same cell
         * the first stored result wins. Both then return that stored one, not their own.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Failures are replayed instead of retried, so a broken link fails the same way on every
         * use.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // Arguments are passed as lookup, site name and site type, so arguments[2] is the
                // MethodType the target must equal.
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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError already present as the cause is reused as it stands.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // Falls back to IncompatibleClassChangeError, then swaps in the closer Error type for
            // access, method and field failures, keeping the original cause when there is one.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Uses the same erasure trick as sneakyThrow, so failures from the invoked site reach
         * linkedString's caller unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
