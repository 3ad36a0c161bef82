/*
 * Implements a private-message command for a Bukkit chat plugin. execute checks the sender,
 * permission, reply state and target, then delivers to a local player through the chat manager or,
 * in platform mode 9, forwards to a player known only through the message listener. Both delivery
 * paths build an AsyncPlayerChatEvent, mark it ignored and fire it, then dispatch the possibly
 * rewritten text only if the mark is still there. tabComplete merges proxy-listed names with local
 * players. Permission nodes, names, usage and separators come from an encrypted table that the
 * static initializer fills and that is decrypted per index on first use through cached call sites.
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
 * Bound to the nChat plugin type, so every use of plugin below goes through that type; several
 * calls cast plugin to PlatformProvider or BukkitChatBootstrap and assume it implements both.
 */
public class PrivateMessageCommand extends ChatCommandBase<nChat> {

    @Override
    protected List<String> tabComplete(ChatSender sender, String alias, String[] args) {
        // Only player connections get suggestions; any other sender gets null instead of a list.
        if (!(sender instanceof ChatConnection)) return null;

        // A set, so a name reported both by the proxy listener and by the local server is
        // suggested once.
        Set<String> tabComplete = new HashSet<>();
        ChatConnection chatConnection = (ChatConnection) sender;
        // unwrap is cast to Player, so a ChatConnection is assumed to wrap a Bukkit player.
        Player senderPlayer = (Player) sender.unwrap();

        // Proxy names are added only when the proxy is enabled in config and the platform reports
        // mode 9, the same mode test execute uses for its proxy fallback.
        if (ChatConfig.proxyEnabled() && ((PlatformProvider) plugin).getPlatform().mode() == 9) {
            PrivateChannel privateChannel = plugin.getChannelManager().channelFor(chatConnection, true);
            // An empty server list means no restriction. With servers {"lobby"}, a proxy player
            // whose description is "lobby" passes and one on "survival" is dropped.
            HashSet<String> proxyServers = new HashSet<>(Arrays.asList(privateChannel.getProxyServers()));
            tabComplete.addAll(plugin.getMessageListener().getPlayers().values().stream()
                    .filter(channelPlayer -> proxyServers.isEmpty() || proxyServers.contains(channelPlayer.getDescription()))
                    .map(ChannelWrapper::getName)
                    .filter(proxyReceiverName -> {
                        // getPlayerExact returns null for a player who is on another server, and
                        // then the visibility test below is skipped and the name is kept.
                        Player proxyReceiverPlayer = ((BukkitChatBootstrap) plugin).getServer().getPlayerExact(proxyReceiverName);
                        // A name is hidden only when all three hold: the sender cannot see that
                        // player, the player has permission 11 and the sender lacks permission 12.
                        if (proxyReceiverPlayer != null && !senderPlayer.canSee(proxyReceiverPlayer)
                                && proxyReceiverPlayer.hasPermission(decodeString0(11, STRING_KEY))
                                && !senderPlayer.hasPermission(decodeString1(12, STRING_KEY))) {
                            return false;
                        }
                        // Drops the sender's own name; this comparison is case-sensitive, unlike
                        // the self check in execute.
                        return !chatConnection.getName().equals(proxyReceiverName);
                    })
                    .collect(Collectors.toSet()));
        }

        // Local players pass through the same three-part hiding rule, written as its negation and
        // using table entries 9 and 10.
        tabComplete.addAll(PlayerSet.create().stream()
                .filter(receiverPlayer -> !(!senderPlayer.canSee(receiverPlayer)
                        && receiverPlayer.hasPermission(decodeString2(9, STRING_KEY))
                        && !senderPlayer.hasPermission(decodeString3(10, STRING_KEY)))
                )
                .map(OfflinePlayer::getName)
                .filter(receiverPlayerName -> !chatConnection.getName().equals(receiverPlayerName))
                .collect(Collectors.toSet()));

        // Copies the set into a list before prefix filtering; since it comes from a HashSet, the
        // order of suggestions is not defined.
        return CompletionFilter.filterByPrefix(new ArrayList<>(tabComplete), args);
    }

    @Override
    public void execute(ChatSender sender, String alias, String[] args) {
        // Console and other non-connection senders are refused before any cast to ChatConnection.
        if (!(sender instanceof ChatConnection)) {
            sender.sendMessage(ChatMessages.playerOnly.format());
            return;
        }

        // The permission node comes from table entry 3, while the no-permission message is
        // formatted with entry 4.
        String neededPermission = decodeString5(3, STRING_KEY);
        if (!sender.hasPermission(neededPermission)) {
            sender.sendMessage(ChatMessages.noPermission.format(decodeString6(4, STRING_KEY)));
            return;
        }
        ChatConnection chatConnection = (ChatConnection) sender;

        // The session holds the reply state: a current conversation target, a last partner and an
        // enabled flag, all read and changed below.
        ChatSession channelHolder = ChatSession.of(chatConnection);
        ChatProfile chatProfile = channelHolder.holder().current();
        // With a current target and fewer than two arguments, the conversation is always ended
        // first. Example: current target Bob, "/msg Bob" clears it and stops; "/msg Alice" clears
        // it and goes on, so Alice becomes the new target below.
        if (chatProfile != null && args.length < 2) {
            String username = chatProfile.getName();
            channelHolder.holder().setCurrent(null);
            chatConnection.sendMessage(ChatMessages.replyExpired.format(username));
            if (args.length == 0 || args[0].equals(username)) return;
        }

        // Reached with no arguments only when no conversation was active, so the sender gets the
        // usage text.
        if (args.length == 0) {
            chatConnection.sendMessage(ChatMessages.usageMessage.format(alias.toLowerCase()));
            return;
        }

        // A sender who has turned messaging off can't send either, even to an online player.
        if (!channelHolder.holder().isEnabled()) {
            chatConnection.sendMessage(ChatMessages.messagesDisabled.format());
            return;
        }

        String username = args[0];
        // Case-insensitive, so "/msg STEVE" by Steve is refused here rather than looked up.
        if (chatConnection.getName().equalsIgnoreCase(username)) {
            chatConnection.sendMessage(ChatMessages.selfMessage.format());
            return;
        }

        // A local connection is tried first; the proxy listener is consulted only when this
        // returns null.
        ChatConnection receiverChatConnection = plugin.getConnectionManager().findByName(username);
        if (receiverChatConnection == null) {
            // Fallback for players on other servers: the listener's map is keyed by lower-case
            // name, hence toLowerCase on the lookup.
            if (((PlatformProvider) plugin).getPlatform().mode() == 9) {
                ChatMessageListener messageListener = plugin.getMessageListener();
                if (messageListener != null) {
                    ChannelWrapper receiverChannelWrapper = messageListener.getPlayersByName().get(username.toLowerCase());
                    if (receiverChannelWrapper != null) {
                        PrivateChannel channel = plugin.getChannelManager().channelFor(chatConnection, true);
                        String[] proxyServers = channel.getProxyServers();
                        // No configured servers means any proxy player may be messaged; otherwise
                        // the player's description must equal one listed server, and if none
                        // matches control falls through to the offline reply.
                        if (proxyServers.length <= 0) {
                            this.dispatchChatMessage(chatConnection, channelHolder, receiverChannelWrapper, args, alias, channel);
                            return;
                        }

                        for (String proxyServer : proxyServers)
                            if (proxyServer.equals(receiverChannelWrapper.getDescription())) {
                                this.dispatchChatMessage(chatConnection, channelHolder, receiverChannelWrapper, args, alias, channel);
                                return;
                            }
                    }
                }
            }

            // Clears the last partner when it is the missing name, so a later reply does not
            // target a player who is gone.
            String lastName = channelHolder.holder().lastName();
            if (username.equalsIgnoreCase(lastName)) channelHolder.holder().setLast((ChatProfile) null);

            chatConnection.sendMessage(ChatMessages.offline.format(username));
            return;
        }

        Player senderPlayer = (Player) chatConnection.unwrap();

        // A receiver holding permission 5 whom the sender cannot see gets the same offline reply
        // as an absent player, so the response does not show that they are online.
        String receiverPermission = decodeString7(5, STRING_KEY);
        if (receiverChatConnection.hasPermission(receiverPermission)
                && !senderPlayer.canSee((Player) receiverChatConnection.unwrap())) {
            String lastName = channelHolder.holder().lastName();
            if (username.equalsIgnoreCase(lastName)) channelHolder.holder().setLast((ChatProfile) null);

            chatConnection.sendMessage(ChatMessages.offline.format(username));
            return;
        }

        // A name with no text opens a sticky conversation only for senders with permission 6,
        // storing the receiver's id and name as the current target; others get the usage text.
        if (args.length == 1) {
            if (chatConnection.hasPermission(decodeString8(6, STRING_KEY))) {
                chatConnection.sendMessage(ChatMessages.sentMessage.format(alias.toLowerCase(), receiverChatConnection.getName()));
                channelHolder.holder().setCurrent(new ChatProfile(receiverChatConnection.getUniqueId(), receiverChatConnection.getName()));
            } else {
                chatConnection.sendMessage(ChatMessages.usageMessage.format(alias.toLowerCase()));
            }
            return;
        }

        // Words after the name are rejoined with the separator from entry 7; the result is empty
        // only when the remaining arguments join to nothing.
        String message = String.join(decodeString9(7, STRING_KEY),
                Arrays.copyOfRange(args, 1, args.length));
        if (message.isEmpty()) {
            chatConnection.sendMessage(ChatMessages.emptyMessage.format());
            return;
        }

        // Read once and captured, so the event's async flag and the choice of thread below always
        // agree even if config changes meanwhile.
        boolean asyncMode = ChatConfig.asyncMode.isEnabled();
        Runnable runnable = () -> {
            // The sender may disconnect between scheduling and running, in which case nothing is
            // sent.
            if (!chatConnection.isConnected()) return;

            // The recipient set comes from PlayerSet.create(); actual delivery happens through the
            // chat manager, not through this set.
            AsyncPlayerChatEvent chatEvent = new AsyncPlayerChatEvent(asyncMode, senderPlayer, message, PlayerSet.create());
            // Marked before firing and tested after, so a listener that clears the mark stops
            // delivery.
            ChatListener.markIgnored(chatEvent);

            // When a proxy connection exists, the message hash is recorded on the session before
            // the event fires.
            if (plugin.getBungeeManager().proxy() != null) channelHolder.recordHash(message.hashCode());

            ((BukkitChatBootstrap) plugin).getServer().getPluginManager().callEvent(chatEvent);
            // Uses the text after listeners ran, so their edits reach the receiver, and a message
            // they emptied is not sent.
            String finalChatMessage = chatEvent.getMessage();

            if (ChatListener.isIgnored(chatEvent) && !finalChatMessage.isEmpty()) {
                // Both channels are fetched with false, unlike the true used on the proxy path.
                PrivateChannel priorityChannelSender = plugin.getChannelManager().channelFor(chatConnection, false);
                PrivateChannel priorityChannelReceiver = plugin.getChannelManager().channelFor(receiverChatConnection, false);

                plugin.getChatManager().dispatch(
                        priorityChannelSender,
                        priorityChannelReceiver,
                        senderPlayer,
                        (Player) receiverChatConnection.unwrap(),
                        finalChatMessage
                );
            }
        };

        // In async mode the work runs at once on the calling thread; otherwise it goes to the
        // plugin's scheduler with false.
        if (asyncMode) {
            runnable.run();
        } else {
            plugin.getSettings().schedule(false, runnable);
        }
    }

    /**
     * Proxy-path counterpart of the tail of execute for a receiver known only by its
     * ChannelWrapper. A lone name gets the usage text here, since no sticky conversation is opened
     * with a remote player. The text is joined with the separator from entry 8 and forwarded
     * through dispatchProxy.
     */
    private void dispatchChatMessage(ChatConnection sender,
                                     ChatSession channelHolder,
                                     ChannelWrapper receiverChannelWrapper,
                                     String[] args,
                                     String alias,
                                     PrivateChannel privateChannel) {
        if (args.length == 1) {
            sender.sendMessage(ChatMessages.usageMessage.format(alias.toLowerCase()));
            return;
        }

        String message = String.join(decodeString4(8, STRING_KEY),
                Arrays.copyOfRange(args, 1, args.length));
        if (message.isEmpty()) {
            sender.sendMessage(ChatMessages.emptyMessage.format());
            return;
        }

        boolean asyncMode = ChatConfig.asyncMode.isEnabled();
        Runnable runnable = () -> {
            // Checked inside the task for the same reason as in execute: the sender may leave
            // before a scheduled run.
            if (!sender.isConnected()) return;

            // Unwrapped inside the task, so it reflects the connection at run time.
            Player senderPlayer = (Player) sender.unwrap();
            AsyncPlayerChatEvent chatEvent = new AsyncPlayerChatEvent(asyncMode, senderPlayer, message, PlayerSet.create());
            ChatListener.markIgnored(chatEvent);

            // Same hash recording as the local path, done before the event can change the text.
            if (plugin.getBungeeManager().proxy() != null) channelHolder.recordHash(message.hashCode());

            ((BukkitChatBootstrap) plugin).getServer().getPluginManager().callEvent(chatEvent);
            String finalChatMessage = chatEvent.getMessage();

            // Delivery needs both the surviving ignore mark and non-empty text, matching the local
            // path.
            if (ChatListener.isIgnored(chatEvent) && !finalChatMessage.isEmpty()) {
                // Passes the session and the receiver wrapper instead of two Players; the trailing
                // null and 0 are passed as they stand.
                plugin.getChatManager().dispatchProxy(privateChannel, senderPlayer,
                        channelHolder, receiverChannelWrapper, finalChatMessage, null, 0);
            }
        };

        if (asyncMode) {
            runnable.run();
        } else {
            plugin.getSettings().schedule(false, runnable);
        }
    }

    {
        // Runs after the super constructor: async execution, a cooldown of 1.0, the alias from
        // entry 1 and the usage from entry 2.
        enableAsync();
        setCooldown(1.0D);
        addAliases(decodeString11(1, STRING_KEY));
        setUsage(decodeString12(2, STRING_KEY));
    }

    /**
     * The command name comes from entry 0 and is evaluated before super runs, which works because
     * the static initializer has already filled the table.
     */
    public PrivateMessageCommand() {
        super(decodeString10(0, STRING_KEY));
    }

    // Key passed with every lookup into the encrypted string table.
    private static final long STRING_KEY = 0x4079A91D3E786A51L;

    /**
     * Set only inside initStrings, where it feeds the key derivation.
     */
    private static long seedKey;
    /**
     * Per-index cache of decrypted text; an entry stays null until its first lookup through a.
     */
    private static String[] decryptedStrings;
    /**
     * Base64 ciphertext per index, filled by initStrings and read by a.
     */
    private static String[] encodedStrings;

    // Call-site bootstrap that links the string lookups to a(int, long).
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Resolves a static method of this class, adapts it with asType to the requested call-site
        // type and wraps it in a MutableCallSite.
        try {
            return new MutableCallSite(lookup.findStatic(PrivateMessageCommand.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(BootstrapStrings.decipher("",
                    (byte) 17, 68), PrivateMessageCommand.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or adaptation failure becomes an unchecked exception whose message
            // includes the requested name and type.
            throw new RuntimeException(LinkageMessages.unmask("",
                    (byte) 17, 67) + name + BootstrapStrings.unscramble("", (byte) 17, 66)
                    + type.toString(), e);
        }
    }

    // Looked up by its name "a" from the bootstrap; decrypts and caches one entry of the string table.
    private static String a(int string, long seedID) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The DES key seed is derived from the caller's key by XOR with two fixed constants.
        long seed = seedID ^ 0x2dL ^ 0xc5e7720fd28eb09aL;

        // Each index is decrypted at most once in the normal case; later calls return the cached
        // string.
        if (decryptedStrings[string] == null) {
            SecretKeyFactory secretKeyFactory;
            Cipher desCipher;

            try {
                desCipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            } catch (Exception ex) {
                throw new RuntimeException(CommandStringDecoder.decode("", (byte) 118, 65));
            }

            // Splits the seed into eight bytes, most significant first. Example: seed
            // 0x0102030405060708 gives 01 from >>> 56, then for i = 1, << 8 >>> 56 gives 02, and
            // so on up to 08.
            byte[] keyBytes;
            keyBytes = new byte[8];
            keyBytes[0] = (byte)
                    ((int)(seed >>> 56));
            for (int i = 1; i < 8; i++)
                keyBytes[i] = (byte)
                        ((int)(seed << (i * 8) >>> 56));
            // DESKeySpec reads the first eight bytes of the array as the key.
            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);

            // A fixed IV of eight zero bytes, so the same ciphertext and key always give the same
            // text.
            desCipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(desKeySpec), new IvParameterSpec(new byte[8]));

            // Base64-decodes the stored entry, decrypts it and reads the plaintext as UTF-8.
            decryptedStrings[string] = new String(desCipher.doFinal(Base64.getDecoder().decode(encodedStrings[string])), StandardCharsets.UTF_8);

        }

        return decryptedStrings[string];
    }

    /**
     * Casting to an unchecked type parameter lets a checked throwable escape without a throws
     * clause; the declared return type lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Table lookup bound to cache slot 0. The first call links a call site through bootstrapHandle
     * and stores it; a LinkageError is stored instead, so every later call rethrows that same
     * error.
     */
    private static String decodeString0(int i, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the exact (int, long)String shape, which the cast to String and
            // the int and long arguments supply to match stringType.
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            // Any throwable from the target, including checked crypto exceptions from a, is
            // rethrown unchanged without wrapping.
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 1 caches the bootstrap method handle shared by every decodeString method, so the
     * reflective lookup happens once.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        1, MethodHandles.lookup().findStatic(
                                PrivateMessageCommand.class, "", bootstrapType()
                        ), null
                );
            } catch (ReflectiveOperationException error) {
                // A reflective failure is turned into the matching LinkageError before caching, so
                // get() can rethrow it as an Error.
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(1, null, error);
            }
        }

        return (MethodHandle) cache.get();
    }

    /**
     * Shape of bootstrap: (Lookup, String, MethodType) returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Shape of the call-site target and of a: (int, long) returning String.
     */
    private static MethodType stringType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as decodeString0 using slot 2; each decodeStringN uses slot N+1, as slot 1 holds the
     * bootstrap handle.
     */
    private static String decodeString1(int i, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same linking and caching as decodeString0, using slot 3.
     */
    private static String decodeString2(int i, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same linking and caching as decodeString0, using slot 4.
     */
    private static String decodeString3(int i, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern with slot 5; used only for the proxy-path separator.
     */
    private static String decodeString4(int i, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(5, null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern with slot 6; used for the permission check in execute.
     */
    private static String decodeString5(int i, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(6);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(6, null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern with slot 7.
     */
    private static String decodeString6(int i, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(7);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(7, null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern with slot 8.
     */
    private static String decodeString7(int i, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(8);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(8, null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern with slot 9.
     */
    private static String decodeString8(int i, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(9);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(9, null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern with slot 10.
     */
    private static String decodeString9(int i, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(10);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(10, null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern with slot 11; called from the constructor argument, so it runs before any
     * instance state exists.
     */
    private static String decodeString10(int i, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(11);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(11, null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern with slot 12.
     */
    private static String decodeString11(int i, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(12);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(12, null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern with slot 13, the last of the 14 cache slots.
     */
    private static String decodeString12(int i, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(13);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(13, null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // Fills the encrypted string table.
    private static void initStrings() {
        try {
            // The stored seed is XORed with the same constant used in a to form the key.
            seedKey = 4645930433676601980L;
            long key = seedKey ^ 0xc5e7720fd28eb09aL;
            Cipher desCipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            // Same most-significant-first byte split as in a.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)
                    ((int)(key >>> 56));
            for (int i = 1; i < 8; i++)
                keyBytes[i] = (byte)
                        ((int)(key << (i * 8) >>> 56));

            desCipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            int count = 1;

            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        // Case 0 writes all thirteen entries, indices 0 to 12, matching the array
                        // size.
                        encodedStrings[0] = SealedText.unscramble("", (byte) 85, 66);
                        encodedStrings[1] = MaskedText.reveal("", (byte) 85, 70);
                        encodedStrings[2] = BootstrapStrings.unmask("", (byte) 85, 67);
                        encodedStrings[3] = ScrambledText.decipher("", (byte) 85, 68);
                        encodedStrings[4] = HiddenText.decode("", (byte) 85, 65);
                        encodedStrings[5] = CommandStringDecoder.unscramble("", (byte) 85, 66);
                        encodedStrings[6] = PackedText.reveal("", (byte) 85, 70);
                        encodedStrings[7] = PackedText.unpack("", (byte) 85, 69);
                        encodedStrings[8] = ScrambledText.unmask("", (byte) 85, 67);
                        encodedStrings[9] = ShuffledText.reveal("", (byte) 85, 70);
                        encodedStrings[10] = KeyedText.decode("", (byte) 85, 65);
                        encodedStrings[11] = CommandStringDecoder.unpack("", (byte) 85, 69);
                        encodedStrings[12] = ObscuredText.decipher("", (byte) 85, 68);
                        break;
                    case 1:
                        encodedStrings[0] = WrappedText.reveal("", (byte) 85, 70);
                        encodedStrings[1] = LockedText.unmask("", (byte) 85, 67);
                        encodedStrings[2] = PackedText.unmask("", (byte) 85, 67);
                        encodedStrings[3] = ScrambledText.unpack("", (byte) 85, 69);
                        encodedStrings[4] = ObscuredText.unmask("", (byte) 85, 67);
                        encodedStrings[5] = CodedText.unpack("", (byte) 85, 69);
                        encodedStrings[6] = ShuffledText.unmask("", (byte) 85, 67);
                        encodedStrings[7] = GuardedText.decipher("", (byte) 85, 68);
                        encodedStrings[8] = MaskedText.decipher("", (byte) 85, 68);
                        encodedStrings[9] = VeiledText.unscramble("", (byte) 85, 66);
                        encodedStrings[10] = CipherText.unpack("", (byte) 85, 69);
                        encodedStrings[11] = PackedText.decode("", (byte) 85, 65);
                        encodedStrings[12] = HiddenText.reveal("", (byte) 85, 70);
                        break;
                    case 2:
                        encodedStrings[0] = EncodedTextHelper3.unmask("", (byte) 85, 67);
                        break;
                    case 4:
                        encodedStrings[0] = VeiledText.decode("", (byte) 85, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows unchanged; since this runs during class initialization, a failure here
            // surfaces as an initialization error and the class becomes unusable.
            throw sneakyThrow(thrown);
        }
    }

    static {
        // Both arrays must exist before initStrings writes into encodedStrings, so allocation
        // comes first.
        decryptedStrings = new String[13];
        encodedStrings = new String[13];

        initStrings();
    }

    /**
     * One immutable cell per slot holding either a linked value or the LinkageError from linking
     * it.
     */
    private static final class CallSiteCache {
        /**
         * Fourteen slots: 0 and 2 to 13 for the decodeString methods, 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(14);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer store a cell; returning the stored cell means
         * racing threads all use the same call site or error.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * A cached linkage failure is thrown again on every access, so a slot that failed once
         * keeps failing the same way.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and, as the JVM does for invokedynamic,
         * requires a CallSite whose target type equals the requested type; Errors pass through and
         * anything else becomes BootstrapMethodError.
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
         * Checks that the bootstrap takes at least two parameters starting with a Lookup, invokes
         * it and converts the result to the class in arguments[2] through an identity handle.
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

        /**
         * Maps a reflective exception to the matching LinkageError. Example: a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
         * exception; a cause that is already a LinkageError is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as sneakyThrow, so call sites can write throw pass(t) for any
         * throwable.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
