/*
 * Handles a private message command from one player to another on a Bukkit server. It checks the
 * sender and can clear or set a sticky conversation target stored in the sender's ChannelSessions.
 * It then delivers the text either to a player found on this server or, when the configured mode
 * matches channelModeB, to a player known only from cached PlayerData on another server. Before
 * delivery it fires an AsyncPlayerChatEvent so listeners can change the text, and it then hands
 * the resulting message to the handler's commands. Tab completion merges proxy-known and locally
 * online names. Literals such as the command name, alias, usage, permission nodes and join
 * separator come from the adaptedN helpers, which link cached call sites through bootstrap and
 * CallSiteLinkage and decrypt entries of encodedStrings on first use.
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
import java.util.UUID;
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

public class MessageCommand extends AbstractChatCommand<nChat> {

    /**
     * Java finishes the static block before any instance is built, so encodedStrings is already
     * filled when adapted0, adapted1 and adapted2 supply the command name, alias and usage here.
     */
    public MessageCommand() {
        super(adapted0(commandNameKey, commandNameMask));

        setAsync();
        setCooldown(1.0D);
        // The long argument is the stored key XOR its mask, and a(int, long) folds it into the DES
        // key, so changing either field changes the text that is decrypted.
        addAliases(new String[]{adapted1(aliasKeyInt, aliasKeyLong ^ aliasKeyMask)});
        setUsage(adapted2(usageKeyInt, usageKeyLong ^ usageKeyMask));
    }

    /**
     * Tab completion for private messages.
     * <p>
     * Suggests the players known on the proxy servers of the sender's private channel (when that mode is active)
     * and the players online on this server, leaving out the sender and hidden players that the sender may not see.
     */
    @Override
    protected List<String> tabComplete(MessageTarget sender0, String commandLabel, String[] args) {
        // Senders that are not players get no suggestions at all, so callers of tabComplete must
        // accept a null list.
        if (!(sender0 instanceof ChatPlayer)) {
            return null;
        }
        ChatPlayer sender = (ChatPlayer) sender0;

        // A set, so a name that appears both in the proxy data and in the online list is suggested
        // only once.
        final Set<String> list = new HashSet<>();
        Player cp = (Player) sender0.getValue();

        // channelModeA works out to 9 (Integer.reverse moves bits 31 and 28 of 0x90000000 to bits
        // 0 and 3), which is the same value as channelModeB used in fetchPlayerAndSendMessage.
        if (ChannelRules.isEnabled() && handler.getConfig().getMode() == channelModeA) {
            // privateFlagA is 1, so true is passed. The same argument is passed when sending
            // through the proxy.
            PrivateChannel pc = handler.getChannelManager().getPrivateChannel(sender, privateFlagA != 0);
            // serverFlagB is 1 and serverFlagA is 0, so the filter below keeps entries whose
            // server is in this set, and keeps every entry when the set is empty.
            HashSet<String> pcServers = new HashSet<>(Arrays.asList(pc.getProxyServers()));

            // players known on the proxy servers of the sender's private channel
            list.addAll(handler.getListener().getUsersById().values().stream()
                    .filter(playerData -> !pcServers.isEmpty() && !pcServers.contains(playerData.getServerName()) ? (serverFlagA & 1) != 0 : (serverFlagB & 1) != 0)
                    .map(PlayerData::getName)
                    .filter(name -> {
                        // A null result means the named player is not on this server. Visibility
                        // can't be checked then, so that name is kept.
                        Player player = ((BukkitPluginHost) handler).getServer().getPlayerExact(name);
                        // A name is kept when the sender can see the player, when the player lacks
                        // the first permission, or when the sender holds the second. Otherwise it
                        // is dropped through blockedFlag, which is 0.
                        if (player == null || cp.canSee(player) || !player.hasPermission(adapted3(permissionSiteIntA & permissionSiteIntB, permissionSiteLong)) || cp.hasPermission(adapted4(bypassKeyInt, bypassKeyLong))) {
                            // nameFlagA is 1 (16 >>> 4 is 1, and 16 << 28 overflows to 0) and
                            // nameFlagB is 0, so only the sender's own name is removed, compared
                            // with case.
                            return !sender.getName().equals(name) ? (nameFlagA & 1) != 0 : (nameFlagB & 1) != 0;
                        }
                        return blockedFlag != 0;
                    })
                    .collect(Collectors.toSet()));
        }

        // players online on this server
        list.addAll(ChatEventFactory.getOnlinePlayers().stream()
                .filter(p -> !cp.canSee(p) && p.hasPermission(adapted5(offlineKeyA & offlineKeyB, offlineKeyC)) && !cp.hasPermission(adapted6(hasPermKeyInt, hasPermKeyLong ^ hasPermKeyMask)) ? (offlineFlagA & 1) != 0 : (offlineFlagB & 1) != 0)
                .map(OfflinePlayer::getName)
                .filter(n -> !sender.getName().equals(n) ? (excludeFlagA & 1) != 0 : (excludeFlagB & 1) != 0)
                .collect(Collectors.toSet()));

        // Both flag pairs in the online stream reduce to the same rules as above: offlineFlagB is
        // 1 and offlineFlagA is 0, and excludeFlagA is 1 and excludeFlagB is 0. So an online
        // player is dropped only when hidden from a sender who lacks the bypass permission, or
        // when it is the sender. The merged set is copied to a list and filtered against args.
        return CompletionFilter.filterByPrefix(new ArrayList<>(list), args);
    }

    /**
     * Java masks int shift distances to five bits, so this is 24576 >>> 11, which is 12, OR 24576
     * << 21, which overflows to 0. The result is 12.
     */
    private static int decodedCount = 24576 >>> 171 | 24576 << -171;

    /**
     * 805306368 is 0x30000000 (bits 28 and 29), and reversing moves those bits to 3 and 2, giving
     * 12. That matches decodedCount and the slots 0 to 11 that are filled.
     */
    private static int encodedCount = Integer.reverse(805306368);

    /**
     * Cache of decrypted text, one slot per string id. A null slot means a(int, long) has not yet
     * decrypted that id.
     */
    private static final String[] decodedStrings;
    /**
     * Base64 ciphertexts, written once by initEncodedStrings and then only read by a(int, long).
     */
    private static final String[] encodedStrings;

    static {
        // Static initialisers run in textual order. This block runs before the int and long key
        // fields further down get their values, which works only because those fields are first
        // read later, by the constructor and the commands.
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        initEncodedStrings();
    }

    /**
     * Decrypts the string at the given index once and caches it.
     */
    private static String a(int stringId, long randomLong) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // An int shift by 32 is a shift by 0 in Java, so this is just the string's int hash
        // widened to long.
        long clientKey = "\u0014".hashCode() << 32;
        // The DES key changes with the caller's long, so each string id only decrypts correctly
        // with the long that its call site passes.
        long key = randomLong ^ clientKey ^ 0xf5624b14c30c33b9L;

        // The check and the store are not synchronized. Two threads can both decrypt the same id,
        // and each writes the result into the same slot.
        if (decodedStrings[stringId] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                // Any failure to obtain the cipher or key factory becomes an unchecked exception.
                // Only init and doFinal raise the declared crypto exceptions.
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory =  SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CipherErrorDecoder.A("", (byte) 13, 65));
            }
            byte[] desKeyData = new byte[8];

            // The eight key bytes are taken big-endian from the long: byte i is bits 63-8i down to
            // 56-8i. For example, 0x0102030405060708L yields {1,2,3,4,5,6,7,8}.
            desKeyData[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; i++) {
                desKeyData[i] = (byte)(key << i * 8 >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE, and DESKeySpec uses the eight bytes built above.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(desKeyData)), new IvParameterSpec(new byte[8]));
            // Base64-decode, decrypt, read the result as UTF-8, and keep it in the cache, so later
            // calls with the same id skip the cipher entirely.
            decodedStrings[stringId] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[stringId])), StandardCharsets.UTF_8);
        }

        return decodedStrings[stringId];
    }

    /**
     * Assigned inside initEncodedStrings, with no initializer here, so the static field defaults
     * do not overwrite the value later.
     */
    private static long encodedKeySeed;

    /**
     * Long.reverse mirrors all 64 bits. These longs are the key inputs passed to a(int, long), and
     * some of them are XOR'ed with a matching mask at the call site.
     */
    private static long joinKeyLong2 = Long.reverse(-6458036582650962539L);

    private static long permissionKeyLong = Long.reverse(-6458036582650962539L);

    private static long sendKeyLong = Long.reverse(-8187418839561233003L);

    private static long usageKeyLong = Long.reverse(-6458036582650962539L);

    private static long privateSetKeyLong = Long.reverse(-8187418839561233003L);

    private static long joinKeyLong = Long.reverse(-8187418839561233003L);

    private static long permissionSiteLong = Long.reverse(-8187418839561233003L);

    private static long usageKeyMask = Long.reverse(2882303761517117440L);

    private static long joinKeyMask2 = Long.reverse(2882303761517117440L);

    private static long bypassKeyLong = Long.reverse(-8187418839561233003L);

    private static long permissionKeyMask = Long.reverse(2882303761517117440L);

    private static long aliasKeyMask = Long.reverse(2882303761517117440L);

    private static long aliasKeyLong = Long.reverse(-6458036582650962539L);

    private static long offlineKeyC = Long.reverse(-8187418839561233003L);

    private static long commandNameMask = Long.reverse(-8187418839561233003L);

    private static long hasPermKeyLong = Long.reverse(-6458036582650962539L);

    private static long hasPermKeyMask = Long.reverse(2882303761517117440L);

    /**
     * Fills encodedStrings during class initialisation. Any throwable is passed through rethrow
     * unchanged, so an Error escapes as itself and anything else becomes
     * ExceptionInInitializerError.
     */
    @SuppressWarnings("DataFlowIssue")
    private static final void initEncodedStrings() {
        try {
            encodedKeySeed = -6216875011482974619L;
            // The same constant is XOR'ed into the key in a(int, long).
            long key = encodedKeySeed ^ 0xf5624b14c30c33b9L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] desKeyData = new byte[8];
            desKeyData[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; i++) {
                desKeyData[i] = (byte)(key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(desKeyData)), new IvParameterSpec(new byte[8]));

            // stringId only takes the value 0 here, so case 0 is the branch that fills slots 0 to
            // 11.
            for (int stringId = 0; stringId < 1; stringId++) {
                switch (stringId) {
                    case 0: {
                        encodedStrings[0] = StringDecoder07.C("", (byte) 82, 67);
                        encodedStrings[1] = StringDecoder07.D("", (byte) 82, 68);
                        encodedStrings[2] = ErrorTextDecoder.D("", (byte) 82, 68);
                        encodedStrings[3] = FormatStringDecryptor.F("", (byte) 82, 70);
                        encodedStrings[4] = StringDecoderM.B("", (byte) 82, 66);
                        encodedStrings[5] = CommandStringDecryptor.F("", (byte) 82, 70);
                        encodedStrings[6] = DescriptorDecoder.D("", (byte) 82, 68);
                        encodedStrings[7] = ClickStringDecryptor.D("", (byte) 82, 68);
                        encodedStrings[8] = StringDecoderG.D("", (byte) 82, 68);
                        encodedStrings[9] = StringDecoderD.D("", (byte) 82, 68);
                        encodedStrings[10] = StringDecoder19.E("", (byte) 82, 69);
                        encodedStrings[11] = StringDecoder.E("", (byte) 82, 69);
                        break;
                    }
                    case 1: {
                        encodedStrings[0] = StringDecoder19.C("", (byte) 82, 67);
                        encodedStrings[1] = ErrorTextDecoder.F("", (byte) 82, 70);
                        encodedStrings[2] = ErrorTextDecoder.F("", (byte) 82, 70);
                        encodedStrings[3] = StringDecoderQ.E("", (byte) 82, 69);
                        encodedStrings[4] = StringDecoder12.D("", (byte) 82, 68);
                        encodedStrings[5] = LabelStringDecryptor.C("", (byte) 82, 67);
                        encodedStrings[6] = StringDecoderA.E("", (byte) 82, 69);
                        encodedStrings[7] = LabelStringDecryptor.C("", (byte) 82, 67);
                        encodedStrings[8] = StringDecoderM.B("", (byte) 82, 66);
                        encodedStrings[9] = CipherInitErrors.C("", (byte) 82, 67);
                        encodedStrings[10] = KeyDecoder.D("", (byte) 82, 68);
                        encodedStrings[11] = StringDecoder19.F("", (byte) 82, 70);
                        break;
                    }
                    case 2: {
                        encodedStrings[0] = FormatStringDecryptor.D("", (byte) 82, 68);
                        break;
                    }
                    case 4: {
                        encodedStrings[0] = StringDecoder26.B("", (byte) 82, 66);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Throwable t) {
            // rethrow throws the original throwable without wrapping it. Declaring a
            // RuntimeException return type lets this line compile as a throw statement.
            throw rethrow(t);
        }
    }

    /**
     * Runs the checks in order: player-only, base permission, clearing an active target, usage,
     * then session and self-target checks. Each failed check sends one message and stops.
     */
    @Override
    public void execute(MessageTarget sender0, String commandLabel, String[] args) {
        if (!(sender0 instanceof ChatPlayer)) {
            // commandLabelSlot is 0, so the message is formatted with an empty argument array.
            sender0.sendMessage(ChatMessage.PLAYERS_ONLY.format(new Object[commandLabelSlot]));
        }
        else if (!sender0.hasPermission(adapted7(permissionIndex, permissionKeyLong ^ permissionKeyMask))) {
            // The permission key is XOR'ed with its mask before lookup, and the NO_PERMISSION text
            // gets one decrypted argument.
            sender0.sendMessage(ChatMessage.NO_PERMISSION.format(new Object[]{adapted8(sendKeyInt & sendMaskInt, sendKeyLong)}));
        } else {
            ChatPlayer sender = (ChatPlayer) sender0;

            // The same session object is passed on to delivery, so the sticky target and message
            // hash are stored per sender.
            ChannelSessions channelSession = ChannelSessions.getSession(sender);
            // maxArgs is 2, so with an active channel both zero and one argument end the current
            // conversation first.
            if (channelSession.getChannel() != null && args.length < maxArgs) {
                String name1 = channelSession.getName();
                channelSession.setUuid((UUID) null);
                channelSession.setName(null);

                sender.sendMessage(ChatMessage.LEFT_CHANNEL.format(new Object[]{name1}));

                // Example: with target "alpha" set, args ["alpha"] only leaves the conversation,
                // while args ["beta"] leaves and then goes on to target beta. The comparison is
                // case-sensitive.
                if (args.length == 0 || args[argIndexZero].equals(name1)) {
                    return;
                }
            }

            // This line is reached with no arguments only when no channel was active.
            if (args.length == 0) {
                sender.sendMessage(ChatMessage.USAGE.format(new Object[]{commandLabel.toLowerCase()}));
                return;
            }

            String targetName;
            if (channelSession.isEmpty()) {
                // emptyArgsSize is 0, so the message takes no arguments.
                sender.sendMessage(ChatMessage.NOT_IN_CHANNEL.format(new Object[emptyArgsSize]));
            }
            else if (sender.getName().equalsIgnoreCase(targetName = args[targetArgIndex])) {
                // targetName is args[0] (targetArgIndex is 0), assigned inside the condition
                // above. The match ignores case, so "Alpha" and "alpha" both count as the sender.
                sender.sendMessage(ChatMessage.SELF_TARGET.format(new Object[selfSlots]));
            } else {
                fetchPlayerAndSendMessage(sender, channelSession, targetName, args, commandLabel);
            }
        }
    }

    /**
     * Resolves the target on this server first and falls back to proxy data. It then sets a sticky
     * target when only a name is given, or sends the text taken from args[1] onward.
     */
    private void fetchPlayerAndSendMessage(ChatPlayer sender, ChannelSessions channelSession, String targetName, String[] args, String commandLabel) {
        ChatPlayer targetSender = handler.getPlayers().find(targetName);
        if (targetSender == null) {
            // The proxy fallback applies only when the config mode equals channelModeB, which is
            // 9.
            if (handler.getConfig().getMode() == channelModeB) {
                ChannelCache storage = handler.getListener();
                if (storage != null) {
                    // The map is read with a lowercased name, so names must be stored there in
                    // lowercase to be found.
                    PlayerData playerData = (PlayerData) storage.getUsersByName().get(targetName.toLowerCase());
                    if (playerData != null) {
                        // proxyFlag is 1, so true is passed, matching the call made in
                        // tabComplete.
                        PrivateChannel privateChannel = handler.getChannelManager().getPrivateChannel(sender, proxyFlag != 0);
                        String[] servers = privateChannel.getProxyServers();
                        // An empty server list allows any server. Otherwise the target's server
                        // name must equal one of the listed names exactly.
                        if (servers.length <= 0) {
                            sendChannelMessage(sender, channelSession, playerData, args, commandLabel, privateChannel);
                            return;
                        } else {
                            for (String proxyServer : servers) {
                                if (proxyServer.equals(playerData.getServerName())) {
                                    sendChannelMessage(sender, channelSession, playerData, args, commandLabel, privateChannel);
                                    return;
                                }
                            }
                        }
                    }
                }
            }

            // When the missing target is the stored session name, compared without case, that
            // sticky target is cleared so later messages do not keep aiming at it.
            if (targetName.equalsIgnoreCase(channelSession.getSessionName())) {
                channelSession.resetUuid((UUID) null);
                channelSession.resetName(null);
            }

            sender.sendMessage(ChatMessage.NOT_FOUND.format(new Object[]{targetName}));
            return;
        }

        // singleArgCount is 1, so this branch means only a name was given with no text.
        if (args.length == singleArgCount) {
            if (!sender.hasPermission(adapted9(privateSetKeyInt, privateSetKeyLong))) {
                sender.sendMessage(ChatMessage.USAGE.format(new Object[]{commandLabel.toLowerCase()}));
            } else {
                sender.sendMessage(ChatMessage.PRIVATE_SET.format(new Object[]{commandLabel.toLowerCase(), targetSender.getName()}));
                // The target is stored by UUID and name. This is the sticky target that execute
                // clears when a channel is active.
                channelSession.setUuid(targetSender.getUniqueId());
                channelSession.setName(targetSender.getName());
            }
            return;
        }

        // messageArgStart is 1, so args[0], the target name, is skipped and the rest is joined
        // with the decrypted separator.
        String message = String.join(adapted10(joinKeyInt, joinKeyLong), Arrays.copyOfRange(args, messageArgStart, args.length));
        // Guards against a join that yields an empty string, so no event is fired for empty text.
        if (message.isEmpty()) {
            sender.sendMessage(ChatMessage.EMPTY_MESSAGE.format(new Object[emptyMessageSlots]));
            return;
        }

        // Read once and captured, so the runnable uses the same flag for the event that decides
        // where it runs.
        final boolean async = ChannelRules.settings.isAsync();
        final ChatPlayer chatPlayerFinal = sender;
        final ChatPlayer chatTargetFinal = targetSender;
        final String messageFinal = message;
        Runnable runnable = () -> {
            Player sender1 = (Player) chatPlayerFinal.getValue();
            if (!chatPlayerFinal.isOnline()) {
                return;
            }

            // Bukkit's callEvent rejects an event whose async flag does not match the calling
            // thread. The flag read above therefore has to agree with where this runnable actually
            // runs.
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(async, sender1, messageFinal, ChatEventFactory.getOnlinePlayers());
            // The mark is set before the event fires and is read back through shouldProcess after
            // the listeners have run.
            ChatEventGuard.markEvent(event);

            // The hash of the text is stored on the session before the event fires, and only when
            // player storage has a cache.
            if (((nChat) handler).getPlayerStorage().getCache() != null) {
                channelSession.setHash(messageFinal.hashCode());
            }

            ((BukkitPluginHost) handler).getServer().getPluginManager().callEvent(event);
            // Listeners may change the text, so the event's current message is what gets
            // delivered, and an empty result sends nothing.
            String eventMessage = event.getMessage();
            if (ChatEventGuard.shouldProcess(event) && !eventMessage.isEmpty()) {
                // channel1Flag and channel2Flag are both 0, so false is passed for the sender's
                // channel and for the target's.
                PrivateChannel sc = ((nChat) handler).getChannelManager().getPrivateChannel(chatPlayerFinal, channel1Flag != 0);
                PrivateChannel tc = ((nChat) handler).getChannelManager().getPrivateChannel(chatTargetFinal, channel2Flag != 0);

                ((nChat) handler).getCommands().sendPrivateMessage(sc, tc, sender1, (Player) chatTargetFinal.getValue(), eventMessage);
            }
        };

        // When async is true the work runs on the calling thread. Otherwise it goes to the
        // handler's scheduler with schedulerFlagA, which is 0.
        if (async) {
            runnable.run();
        }
        else {
            handler.getScheduler().run(schedulerFlagA != 0, runnable);
        }
    }

    /**
     * Sends to a player who is known only from PlayerData on another server. There is no
     * sticky-target option here, because there is no local player to store.
     */
    private void sendChannelMessage(ChatPlayer sender, ChannelSessions channelSession, PlayerData data, String[] args, String commandLabel, PrivateChannel privateChannel) {
        // noArgCount is 1 (Integer.MIN_VALUE >>> 31 is 1, and Integer.MIN_VALUE << 1 is 0), so a
        // name with no text only shows usage.
        if (args.length == noArgCount) {
            sender.sendMessage(ChatMessage.USAGE.format(new Object[]{commandLabel.toLowerCase()}));
            return;
        }

        // messageArgStart2 is 1, so this joins the same words as the local path does, using its
        // own decrypted separator.
        String message = String.join(adapted11(joinKeyInt2, joinKeyLong2 ^ joinKeyMask2), Arrays.copyOfRange(args, messageArgStart2, args.length));
        if (message.isEmpty()) {
            sender.sendMessage(ChatMessage.EMPTY_MESSAGE.format(new Object[emptyMessageSlots2]));
            return;
        }

        final boolean async = ChannelRules.settings.isAsync();
        final ChatPlayer stSenderFinal = sender;
        final String messageFinal = message;
        final PrivateChannel pcFinal = privateChannel;
        final PlayerData playerDataFinal = data;
        Runnable runnable = () -> {
            // Here the online check comes before the Player is read from the wrapper.
            if (!stSenderFinal.isOnline()) {
                return;
            }

            Player sender1 = (Player) stSenderFinal.getValue();
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(async, sender1, messageFinal, ChatEventFactory.getOnlinePlayers());
            ChatEventGuard.markEvent(event);

            if (((nChat) handler).getPlayerStorage().getCache() != null) {
                channelSession.setHash(messageFinal.hashCode());
            }

            ((BukkitPluginHost) handler).getServer().getPluginManager().callEvent(event);
            String eventMessage = event.getMessage();
            // noticeFlag is 0, and null is passed as the fifth argument.
            if (ChatEventGuard.shouldProcess(event) && !eventMessage.isEmpty()) {
                ((nChat) handler).getCommands().sendProxyMessage(pcFinal, sender1, playerDataFinal, eventMessage, null, noticeFlag);
            }
        };

        // Same placement rule as for local delivery, using schedulerFlagB, which is 0.
        if (async) {
            runnable.run();
        }
        else {
            handler.getScheduler().run(schedulerFlagB != 0, runnable);
        }
    }

    // links each call site to a(int, long)
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The found handle is adapted with asType to the call-site type. Any lookup failure
        // becomes a RuntimeException whose message includes the call-site name and type.
        try {
            return new MutableCallSite(lookup.findStatic(MessageCommand.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(BootstrapTypeDecoder.E("", (byte) 21, 69),
                            MessageCommand.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoder07.E("", (byte) 21, 69) + name
                    + BootstrapErrorDecoder.D("", (byte) 21, 68) + type.toString(), e);
        }
    }

    /**
     * Generic sneaky throw: T is inferred as an unchecked type, so checked throwables leave
     * without wrapping or a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds either a linked value or the LinkageError from linking it, one per slot in cells, so
     * each slot is linked at most once and a failure is raised again on every later use.
     */
    private static final class CallSiteLinkage {
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Thirteen slots: slot 1 holds the bootstrap handle, and slots 0 and 2 to 12 hold the call
         * sites for adapted0 to adapted11.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(13);

        static CallSiteLinkage keep(int index, Object target, LinkageError error) {
            // compareAndSet from null means the first store wins. A thread that loses the race
            // returns the value already stored, so all callers share one linkage.
            cells.compareAndSet(index, null, new CallSiteLinkage(target, error));
            return cells.get(index);
        }

        Object get() {
            // A stored failure is thrown on every call, not just the first.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals args[2], the requested type.
         */
        static Object site(MethodHandle boot, Object... args) {
            try {
                Object result = boot.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            }
            catch (Error e) {
                // Errors pass through unchanged, and every other throwable is wrapped as
                // BootstrapMethodError.
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle boot, Object... args) {
            try {
                if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(boot.invokeWithArguments(args));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError. A LinkageError cause is returned
         * as it is, and otherwise the most specific subtype is chosen.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(e.getMessage());
            // The checks run in order and later matches replace earlier ones, so
            // IncompatibleClassChangeError remains only for other exception types.
            if (e instanceof IllegalAccessException) {
                result = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(e.getMessage());
            }
            // The cause is the original exception's cause when it has one, otherwise the exception
            // itself.
            result.initCause(e.getCause() == null ? e : e.getCause());
            return result;
        }

        /**
         * Same unchecked rethrow as rethrow, used to pass call-site failures out unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Looks up the bootstrap handle once and caches it, or the failure, in slot 1, so repeated
     * calls do not repeat the reflective lookup.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(1);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(MessageCommand.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException variable) {
                link = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(variable));
            }
            catch (LinkageError variable) {
                link = CallSiteLinkage.keep(1, null, variable);
            }
        }
        return (MethodHandle) link.get();
    }

    /**
     * (Lookup, String, MethodType) returning Object, the shape bootstrap declares.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (int, long) returning String, the shape of a(int, long). The adaptedN helpers invoke their
     * targets with exactly this shape.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Links slot 0 on first use and then calls its target. Each adaptedN differs only in slot: 1→2
     * alias, 2→3 usage, 3→4 to 6→7 tab-completion permissions, 7→8 and 8→9 base permission, 9→10
     * private-set permission, 10→11 and 11→12 join separators.
     */
    private static final String adapted0(int arg0, long arg1) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(0);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError variable) {
                link = CallSiteLinkage.keep(0, null, variable);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String shape. Both the String cast and the
            // argument types must stay as written, or a WrongMethodTypeException is thrown.
            return (String)((CallSite)link.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable variable) {
            throw CallSiteLinkage.pass(variable);
        }
    }

    /**
     * Slot 2, used for the command alias.
     */
    private static final String adapted1(int arg0, long arg1) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(2);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError variable) {
                link = CallSiteLinkage.keep(2, null, variable);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable variable) {
            throw CallSiteLinkage.pass(variable);
        }
    }

    /**
     * Slot 3, used for the usage text.
     */
    private static final String adapted2(int arg0, long arg1) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(3);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError variable) {
                link = CallSiteLinkage.keep(3, null, variable);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable variable) {
            throw CallSiteLinkage.pass(variable);
        }
    }

    /**
     * Slot 4, the permission a hidden proxy-known player must hold to be left out of tab
     * completion.
     */
    private static final String adapted3(int arg0, long arg1) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(4);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError variable) {
                link = CallSiteLinkage.keep(4, null, variable);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable variable) {
            throw CallSiteLinkage.pass(variable);
        }
    }

    /**
     * Slot 5, the sender permission that keeps hidden proxy-known players in tab completion.
     */
    private static final String adapted4(int arg0, long arg1) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(5);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError variable) {
                link = CallSiteLinkage.keep(5, null, variable);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable variable) {
            throw CallSiteLinkage.pass(variable);
        }
    }

    /**
     * Slot 6, the permission checked on hidden online players during tab completion.
     */
    private static final String adapted5(int arg0, long arg1) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(6);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError variable) {
                link = CallSiteLinkage.keep(6, null, variable);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable variable) {
            throw CallSiteLinkage.pass(variable);
        }
    }

    /**
     * Slot 7, the sender permission that keeps hidden online players in tab completion.
     */
    private static final String adapted6(int arg0, long arg1) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(7);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError variable) {
                link = CallSiteLinkage.keep(7, null, variable);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable variable) {
            throw CallSiteLinkage.pass(variable);
        }
    }

    /**
     * Slot 8, the base permission checked in execute.
     */
    private static final String adapted7(int arg0, long arg1) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(8);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError variable) {
                link = CallSiteLinkage.keep(8, null, variable);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable variable) {
            throw CallSiteLinkage.pass(variable);
        }
    }

    /**
     * Slot 9, the argument formatted into the NO_PERMISSION message.
     */
    private static final String adapted8(int arg0, long arg1) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(9);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError variable) {
                link = CallSiteLinkage.keep(9, null, variable);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable variable) {
            throw CallSiteLinkage.pass(variable);
        }
    }

    /**
     * Slot 10, the permission required to set a sticky target.
     */
    private static final String adapted9(int arg0, long arg1) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(10);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError variable) {
                link = CallSiteLinkage.keep(10, null, variable);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable variable) {
            throw CallSiteLinkage.pass(variable);
        }
    }

    /**
     * Slot 11, the separator used to join words in local delivery.
     */
    private static final String adapted10(int arg0, long arg1) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(11);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError variable) {
                link = CallSiteLinkage.keep(11, null, variable);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable variable) {
            throw CallSiteLinkage.pass(variable);
        }
    }

    /**
     * Slot 12, the separator used to join words in proxy delivery.
     */
    private static final String adapted11(int arg0, long arg1) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(12);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            }
            catch (LinkageError variable) {
                link = CallSiteLinkage.keep(12, null, variable);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable variable) {
            throw CallSiteLinkage.pass(variable);
        }
    }

    /**
     * Integer.reverse of bit 31 gives bit 0, so the value is 1.
     */
    private static int singleArgCount = Integer.reverse(Integer.MIN_VALUE);

    private static int messageArgStart = Integer.reverse(Integer.MIN_VALUE);

    /**
     * Passed as the int argument to adapted7 in the base permission check.
     */
    private static int permissionIndex = Integer.reverse(-1073741824);

    /**
     * Shifting 0 in either direction leaves 0, so this indexes args[0].
     */
    private static int argIndexZero = 0 >>> 160 | 0 << -160;

    private static int sendKeyInt = 4194304 >>> 180 | 4194304 << -180;

    private static int permissionSiteIntB = Integer.reverse(-1);

    private static int privateSetKeyInt = (20 >>> 194 | 20 << -194) & ~0;

    private static int channel1Flag = Integer.reverse(0);

    private static int excludeFlagA = (16 >>> 196 | 16 << -196) & ~0;

    private static int nameFlagA = 16 >>> 4 | 16 << -4;

    private static int noticeFlag = 0 >>> 153 | 0 << -153;

    /**
     * 36 >>> 2 is 9, and 36 << 30 loses both set bits, so the value is 9.
     */
    private static int channelModeB = (36 >>> 226 | 36 << -226) & ~0;

    private static int schedulerFlagA = Integer.reverse(0);

    /**
     * Evaluates to 1. It is compared against args.length in sendChannelMessage.
     */
    private static int noArgCount = Integer.MIN_VALUE >>> 191 | Integer.MIN_VALUE << -191;

    private static int emptyArgsSize = Integer.reverse(0);

    private static int emptyMessageSlots2 = (0 >>> 175 | 0 << -175) & ~0;

    private static int privateFlagA = Integer.reverse(Integer.MIN_VALUE);

    /**
     * Integer.reverse of bit 30 gives bit 1, so the value is 2.
     */
    private static int maxArgs = Integer.reverse(1073741824);

    private static int commandNameKey = Integer.reverse(0);

    private static int messageArgStart2 = Integer.reverse(Integer.MIN_VALUE);

    private static int commandLabelSlot = (0 >>> 232 | 0 << -232) & ~0;

    private static int nameFlagB = Integer.reverse(0);

    private static int aliasKeyInt = (16384 >>> 46 | 16384 << -46) & ~0;

    private static int proxyFlag = Integer.reverse(Integer.MIN_VALUE);

    private static int emptyMessageSlots = Integer.reverse(0);

    private static int excludeFlagB = (0 >>> 36 | 0 << -36) & ~0;

    /**
     * Integer.reverse(0) is 0, the index of the target name.
     */
    private static int targetArgIndex = Integer.reverse(0);

    private static int serverFlagA = Integer.reverse(0);

    private static int serverFlagB = Integer.reverse(Integer.MIN_VALUE);

    private static int joinKeyInt = 3145728 >>> 19 | 3145728 << -19;

    /**
     * Reversing 0x90000000 gives 9.
     */
    private static int channelModeA = Integer.reverse(-1879048192);

    private static int usageKeyInt = 2048 >>> 74 | 2048 << -74;

    private static int joinKeyInt2 = (939524096 >>> 59 | 939524096 << -59) & ~0;

    private static int selfSlots = (0 >>> 115 | 0 << -115) & ~0;

    private static int channel2Flag = (0 >>> 182 | 0 << -182) & ~0;

    private static int schedulerFlagB = Integer.reverse(0);

    private static int permissionSiteIntA = Integer.reverse(1342177280);

    private static int offlineKeyA = (8388608 >>> 244 | 8388608 << -244) & ~0;

    private static int offlineKeyB = Integer.reverse(-1);

    private static int offlineFlagA = Integer.reverse(0);

    /**
     * 32768 >>> 15 is 1, and 32768 << 17 overflows to 0, giving 1.
     */
    private static int offlineFlagB = (32768 >>> 47 | 32768 << -47) & ~0;

    private static int sendMaskInt = Integer.reverse(-1);

    private static int hasPermKeyInt = Integer.reverse(-1879048192);

    /**
     * Evaluates to 0, so the blocked branch in tabComplete always rejects.
     */
    private static int blockedFlag = (0 >>> 70 | 0 << -70) & ~0;

    /**
     * Passed as the int argument to adapted4 for the bypass permission in tabComplete.
     */
    private static int bypassKeyInt = Integer.reverse(-805306368);
}
