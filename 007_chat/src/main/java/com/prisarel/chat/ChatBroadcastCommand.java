/*
 * Implements a chat command that sends a player's text to the target player stored in their
 * channel, whether that target is on this server or on another server behind a proxy. execute
 * checks the sender type, permission, arguments, channel target and lock state in that order. It
 * then either hands a proxied target to broadcastWithChannel or builds the message itself. Both
 * paths fire a Bukkit AsyncPlayerChatEvent and pass the event's final text to the dispatcher,
 * running inline on the main thread and through the scheduler otherwise. The command name, alias,
 * usage, permission and join delimiter are fetched at run time by the decrypt* helpers, each
 * linking a call site once in its own CallSiteLinkage cell. Method a decrypts a Base64 entry of
 * encryptedStrings and caches it in decryptedStrings, so the static initializer must fill
 * encryptedStrings before any lookup runs.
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
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatBroadcastCommand
extends AbstractChatCommand<nChat> {
    /**
     * Each ...KeyA/...KeyB pair is XORed together where it is used, and the result is passed with
     * the matching ...Offset to a decrypt helper; permissionKey is passed unchanged. All of these
     * are set only in the static initializer.
     */
    private static long nameKeyA;
    private static long nameKeyB;
    private static int aliasCount;
    private static int aliasIndex;
    private static int aliasOffset;
    private static long aliasKeyA;
    private static long aliasKeyB;
    private static int usageOffset;
    private static long usageKeyA;
    private static long usageKeyB;
    /**
     * The ...Count, ...Index and ...Flag fields, along with expectedMode and loopStart, serve as
     * array sizes, array positions, booleans (tested with != 0) and comparison values in execute
     * and broadcastWithChannel.
     */
    private static int noArgCount;
    private static int permissionOffset;
    private static long permissionKey;
    private static int oneArgCount;
    private static int zeroIndex;
    private static int noPermissionOffset;
    private static long noPermissionKeyA;
    private static long noPermissionKeyB;
    private static int singleArgCount;
    private static int singleArgIndex;
    private static int zeroArgCountC;
    private static int zeroArgCountD;
    private static int expectedMode;
    private static int privateFlag;
    private static int loopStart;
    private static int oneArgCountB;
    private static int zeroIndexB;
    private static int delimiterOffset;
    private static long delimiterKeyA;
    private static long delimiterKeyB;
    private static int copyFromIndex;
    private static int zeroArgCountE;
    private static int zeroArgCountB;
    private static int joinOffset;
    private static long joinKeyA;
    private static long joinKeyB;
    private static int dispatchFlag;
    private static int asyncFlagB;
    private static int channelFlagA;
    private static int channelFlagB;
    private static int asyncFlagA;
    /**
     * decryptedStrings[n] stays null until a(n, ...) fills it from encryptedStrings[n], so both
     * arrays are indexed by the same slot number.
     */
    private static int decryptedCount;
    private static int encryptedCount;
    private static String[] decryptedStrings;
    private static String[] encryptedStrings;
    /**
     * Read in initEncryptedStrings, where it is XORed with a fixed constant to form the cipher
     * key.
     */
    private static long seed;
    private static int nameOffset = Integer.reverse(0);

    /**
     * Each failed check sends one formatted ChatMessage and returns. The instanceof test must come
     * first, because the cast to ChatPlayer further down is valid only after it passes.
     */
    @Override
    public void execute(ChatSender sender, String label, String[] args) {
        if (!(sender instanceof ChatPlayer)) {
            sender.sendMessage(ChatMessage.ONLY_PLAYERS.format(new Object[noArgCount]));
            return;
        }
        if (!sender.hasPermission(ChatBroadcastCommand.decryptPermission(permissionOffset, permissionKey))) {
            // The no-permission message takes one format argument, placed at zeroIndex, which is
            // text from decryptPermissionName.
            Object[] permissionArgs = new Object[oneArgCount];
            permissionArgs[zeroIndex] = ChatBroadcastCommand.decryptPermissionName(noPermissionOffset, noPermissionKeyA ^ noPermissionKeyB);
            sender.sendMessage(ChatMessage.NO_PERMISSION.format(permissionArgs));
            return;
        }
        ChatPlayer chatPlayer = (ChatPlayer)sender;
        if (args.length == 0) {
            Object[] usageArgs = new Object[singleArgCount];
            // Locale.ENGLISH keeps the echoed label independent of the server's default locale;
            // under a Turkish default, for example, "I" would otherwise lower-case to a dotless i.
            usageArgs[singleArgIndex] = label.toLowerCase(Locale.ENGLISH);
            chatPlayer.sendMessage(ChatMessage.CHANNEL_USAGE.format(usageArgs));
            return;
        }
        // The ChannelMembers for this player carries the target's UUID and the channel name, and a
        // null UUID means no target is set.
        ChannelMembers channel = ChannelMembers.forRecipient(chatPlayer);
        if (channel.getUuid() == null) {
            chatPlayer.sendMessage(ChatMessage.NO_CHANNEL.format(new Object[zeroArgCountC]));
            return;
        }
        if (channel.isLocked()) {
            chatPlayer.sendMessage(ChatMessage.CHANNEL_LOCKED.format(new Object[zeroArgCountD]));
            return;
        }
        // The local player map is tried first, and a null result means the target is not on this
        // server.
        UUID channelPlayerId = channel.getUuid();
        ChatPlayer chatTarget = a.getPlayers().get(channelPlayerId);
        if (chatTarget == null) {
            ProxyData proxyHandler;
            CachedPlayer cachedPlayer;
            // The target may be online on another server behind the proxy
            if (a.getSettings().getMode() == expectedMode && (proxyHandler = a.getListener()) != null && (cachedPlayer = (CachedPlayer)proxyHandler.getUsersById().get(channelPlayerId)) != null) {
                // privateFlag != 0 turns the int field into the boolean that getChannel expects.
                PrivateChannel channelBeingAcessed = a.getChannelManager().getChannel(chatPlayer, privateFlag != 0);
                String[] proxiedServers = channelBeingAcessed.getProxyServers();
                // An empty list accepts a proxied target on any server. A non-empty list accepts
                // the target only if some entry equals cachedPlayer.getDisplayName(); with ["x",
                // "y"] and the name "y", for example, the second pass matches.
                if (proxiedServers.length <= 0) {
                    this.broadcastWithChannel(chatPlayer, channel, cachedPlayer, args, label, channelBeingAcessed);
                    return;
                }
                String[] serverList = proxiedServers;
                int n = serverList.length;
                for (int i = loopStart; i < n; ++i) {
                    if (!serverList[i].equals(cachedPlayer.getDisplayName())) continue;
                    this.broadcastWithChannel(chatPlayer, channel, cachedPlayer, args, label, channelBeingAcessed);
                    return;
                }
            }
            // This point is reached when the target is neither local nor accepted by the proxy
            // check. The channel name is read for the message before it is cleared.
            Object[] notInChannelArgs = new Object[oneArgCountB];
            notInChannelArgs[zeroIndexB] = channel.getName();
            chatPlayer.sendMessage(ChatMessage.NOT_IN_CHANNEL.format(notInChannelArgs));
            // Clearing the UUID makes the next call stop at the NO_CHANNEL branch instead of
            // repeating the lookup.
            channel.setUuid(null);
            channel.setChannelName(null);
            return;
        }
        // Arguments from copyFromIndex to the end are joined with the delimiter from
        // decryptDelimiter. A lone empty argument, as in [""], yields an empty message and the
        // EMPTY_MESSAGE reply.
        String message = String.join(ChatBroadcastCommand.decryptDelimiter(delimiterOffset, delimiterKeyA ^ delimiterKeyB), Arrays.copyOfRange(args, copyFromIndex, args.length));
        if (message.isEmpty()) {
            chatPlayer.sendMessage(ChatMessage.EMPTY_MESSAGE.format(new Object[zeroArgCountE]));
            return;
        }
        // isMainThread() is read once here, before the task exists, so both the event flag and the
        // choice between inline and scheduled execution reflect the calling thread rather than the
        // thread that later runs the task.
        boolean async = ChannelRules.threadCheck.isMainThread();
        // The task captures chatPlayer, chatTarget, channel and message, and it checks isOnline
        // because a scheduled run may happen after the sender has left.
        Runnable dispatchTask = () -> {
            Player player = (Player)chatPlayer.getValue();
            if (!chatPlayer.isOnline()) {
                return;
            }
            // markEvent runs before callEvent and shouldProcess runs after it. Listeners may
            // change the text, so the dispatched text is read back from the event.
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(async, player, message, ChatEventFactory.create());
            ChatEventBus.markEvent(event);
            // The hash is taken from the text as typed, before listeners can change it, and only
            // when the player storage has a cache.
            if (a.getPlayerStorage().getCache() != null) {
                channel.setHash(message.hashCode());
            }
            ((BukkitPluginHost)(Object)a).getServer().getPluginManager().callEvent(event);
            String eventMessage = event.getMessage();
            // Dispatch is dropped if shouldProcess rejects the event or if listeners emptied its
            // message.
            if (!ChatEventBus.shouldProcess(event) || eventMessage.isEmpty()) {
                return;
            }
            // Both ends' channels are fetched with booleans derived from the int fields
            // channelFlagA and channelFlagB.
            PrivateChannel sourceChannel = a.getChannelManager().getChannel(chatPlayer, channelFlagA != 0);
            PrivateChannel targetChannel = a.getChannelManager().getChannel(chatTarget, channelFlagB != 0);
            a.getCommands().dispatch(sourceChannel, targetChannel, player, (Player)chatTarget.getValue(), event.getMessage());
        };
        // On the main thread the task runs at once; otherwise it is handed to the scheduler with
        // asyncFlagA != 0 as its boolean.
        if (async) {
            dispatchTask.run();
        } else {
            a.getScheduler().run(asyncFlagA != 0, dispatchTask);
        }
    }

    /**
     * Fills encryptedStrings and is called last in the static initializer, after that array is
     * allocated. The key is seed XOR a constant, split into bytes as in a, and the cipher is
     * initialised in decrypt mode. Any failure is rethrown unchecked and stops class
     * initialisation.
     */
    private static void initEncryptedStrings() {
        try {
            long key;
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            seed = 2590575061116961774L;
            key = seed ^ 0xC7ADA4AEA54D78FEL;
            cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // This is a big-endian split: byte 0 is the top eight bits, and for k from 1 to 7,
            // shifting left by 8k and then unsigned right by 56 isolates byte k. For example,
            // 0x0102030405060708 gives the bytes 01, 02, …, 08.
            keyBytes[0] = (byte)(key >>> 56);
            for (int k = 1; k < 8; ++k) {
                keyBytes[k] = (byte)(key << k * 8 >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, secretKeyFactory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));
            int count = 1;
            // count bounds the passes; j = 0 selects case 0, which writes slots 0 to 6, so
            // encryptedStrings needs at least seven slots.
            for (int j = 0; j < count; ++j) {
                switch (j) {
                    case 0: {
                        ChatBroadcastCommand.encryptedStrings[0] = StringDecoder28.decipher("", (byte)8, 67);
                        ChatBroadcastCommand.encryptedStrings[1] = CipherInitErrors.reveal("", (byte)8, 70);
                        ChatBroadcastCommand.encryptedStrings[2] = StringDecodeException.unscramble("", (byte)8, 68);
                        ChatBroadcastCommand.encryptedStrings[3] = StringDecoderM.reveal("", (byte)8, 70);
                        ChatBroadcastCommand.encryptedStrings[4] = DefaultKeys.decrypt("", (byte)8, 66);
                        ChatBroadcastCommand.encryptedStrings[5] = StringDecoderG.decode("", (byte)8, 65);
                        ChatBroadcastCommand.encryptedStrings[6] = StringDecoderQ.unscramble("", (byte)8, 68);
                        break;
                    }
                    case 1: {
                        ChatBroadcastCommand.encryptedStrings[0] = ClickStringDecryptor.reveal("", (byte)8, 70);
                        ChatBroadcastCommand.encryptedStrings[1] = StringDecoder23.decode("", (byte)8, 65);
                        ChatBroadcastCommand.encryptedStrings[2] = StringDecodeException.decrypt("", (byte)8, 66);
                        ChatBroadcastCommand.encryptedStrings[3] = CommandStringDecryptor.unmask("", (byte)8, 69);
                        ChatBroadcastCommand.encryptedStrings[4] = StringDecoderM.decode("", (byte)8, 65);
                        ChatBroadcastCommand.encryptedStrings[5] = FormatStringDecryptor.decode("", (byte)8, 65);
                        ChatBroadcastCommand.encryptedStrings[6] = MessageDecryptor.decipher("", (byte)8, 67);
                        break;
                    }
                    case 2: {
                        ChatBroadcastCommand.encryptedStrings[0] = StringDecoder23.decrypt("", (byte)8, 66);
                        break;
                    }
                    case 4: {
                        ChatBroadcastCommand.encryptedStrings[0] = ErrorTextDecoder.unscramble("", (byte)8, 68);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        catch (Throwable throwable) {
            // rethrow lets a checked exception escape without being wrapped.
            throw ChatBroadcastCommand.rethrow(throwable);
        }
    }

    /**
     * Bootstrap for the call sites. It looks up a static method of this class by name, using a
     * descriptor obtained at run time, adapts it with asType to the requested type and wraps it in
     * a MutableCallSite. If the lookup fails, a RuntimeException is thrown whose message carries
     * the requested name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String mutator, MethodType type) {
        try {
            MethodHandle method = lookup.findStatic(ChatBroadcastCommand.class, new String(new byte[]{(byte)97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderM.reveal("", (byte)101, 70), ChatBroadcastCommand.class.getClassLoader()));
            // asType gives the target exactly the requested type, which CallSiteLinkage.site
            // checks against arguments[2] before accepting the call site.
            MutableCallSite callSite = new MutableCallSite(method.asType(type));
            return callSite;
        }
        catch (Exception ex) {
            throw new RuntimeException(StringDecoder28.unmask("", (byte)101, 69) + mutator + StringDecoder19.decode("", (byte)101, 65) + type.toString(), ex);
        }
    }

    /**
     * Handles a target reached through the proxy. It joins all arguments with the delimiter from
     * decryptDelimiterB, then dispatches with the recipient channel, the sender's Player, the
     * CachedPlayer, the event text, null and dispatchFlag. It follows the same thread rule as
     * execute, using asyncFlagB.
     */
    private void broadcastWithChannel(ChatPlayer sender, ChannelMembers channel, CachedPlayer proxyTarget, String[] args, String label, PrivateChannel recipientChannel) {
        String message = String.join(ChatBroadcastCommand.decryptDelimiterB(joinOffset, joinKeyA ^ joinKeyB), args);
        if (message.isEmpty()) {
            sender.sendMessage(ChatMessage.EMPTY_MESSAGE.format(new Object[zeroArgCountB]));
            return;
        }
        boolean async = ChannelRules.threadCheck.isMainThread();
        Runnable broadcast = () -> {
            // Here the online check comes before getValue, so a departed sender's Player is never
            // cast.
            if (!sender.isOnline()) {
                return;
            }
            Player player = (Player)sender.getValue();
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(async, player, message, ChatEventFactory.create());
            ChatEventBus.markEvent(event);
            // As in execute, the hash is of the text as typed, before listeners run.
            if (a.getPlayerStorage().getCache() != null) {
                channel.setHash(message.hashCode());
            }
            ((BukkitPluginHost)(Object)a).getServer().getPluginManager().callEvent(event);
            String eventMessage = event.getMessage();
            if (!ChatEventBus.shouldProcess(event) || eventMessage.isEmpty()) {
                return;
            }
            // eventMessage, read back after callEvent, is what gets dispatched.
            a.getCommands().dispatch(recipientChannel, player, proxyTarget, eventMessage, null, dispatchFlag);
        };
        if (async) {
            broadcast.run();
        } else {
            a.getScheduler().run(asyncFlagB != 0, broadcast);
        }
    }

    // Resolved by name from the bootstrap method
    private static String a(int n, long l) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Returns the cached plain text for slot n, building it on first use. The key is l XOR two
        // fixed constants, split into eight bytes for a DESKeySpec, and the Base64-decoded
        // encryptedStrings[n] is decrypted and read as UTF-8. An n outside either array throws
        // ArrayIndexOutOfBoundsException. The null check and store are unsynchronised, so two
        // threads may both decrypt the same slot.
        long key = l ^ 0x22L ^ 0xc7ada4aea54d78feL;
        if (decryptedStrings[n] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            }
            catch (Exception ex) {
                // A failure to get the cipher or key factory becomes an unchecked
                // RuntimeException.
                throw new RuntimeException(StringDecoder29.decode("", (byte)23, 65));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            cipher.init(2, secretKeyFactory.generateSecret(desKeySpec), new IvParameterSpec(new byte[8]));
            // The result is cached, so later calls for the same n skip Base64 decoding and
            // decryption.
            ChatBroadcastCommand.decryptedStrings[n] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[n])), StandardCharsets.UTF_8);
        }
        return ChatBroadcastCommand.decryptedStrings[n];
    }

    /**
     * Registers the command name, one alias and the usage text, each fetched through a decrypt
     * helper. aliasCount is Integer.reverse(Integer.MIN_VALUE), which is 1, so the alias array has
     * one slot. The command is also marked async and given a cooldown of 1.0.
     */
    public ChatBroadcastCommand() {
        super(ChatBroadcastCommand.decryptCommandName(nameOffset, nameKeyA ^ nameKeyB));
        this.setAsync();
        this.setCooldown(1.0);
        String[] aliases = new String[aliasCount];
        aliases[aliasIndex] = ChatBroadcastCommand.decryptAlias(aliasOffset, aliasKeyA ^ aliasKeyB);
        this.addAliases(aliases);
        this.setUsage(ChatBroadcastCommand.decryptUsage(usageOffset, usageKeyA ^ usageKeyB));
    }

    /**
     * The unchecked generic cast lets any Throwable, checked or not, leave a method that declares
     * none. The method never returns; its RuntimeException return type only allows callers to
     * write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Each decrypt* helper owns one cell of CallSiteLinkage.cells (0 here, 2 to 7 for the others).
     * On its first call it runs the bootstrap handle with a fresh lookup and decryptType() and
     * stores the call site. If linking throws a LinkageError, that error is stored instead, and
     * every later call rethrows it.
     */
    private static String decryptPermission(int offset, long key) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(0);
        // If two first calls race, keep's compareAndSet decides the winner, and both threads use
        // the stored link.
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(0, CallSiteLinkage.site(ChatBroadcastCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatBroadcastCommand.decryptType()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the argument types (int, long) and the String cast to match
            // decryptType() exactly; any mismatch throws WrongMethodTypeException.
            return (String)((CallSite)link.get()).getTarget().invokeExact(offset, key);
        }
        catch (Throwable throwable) {
            // pass rethrows whatever the target threw, without wrapping it.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Caches in cell 1 a handle to a static method of this class with the type (Lookup, String,
     * MethodType) -> Object. A ReflectiveOperationException is turned into the matching
     * LinkageError by failure, and that error is stored and rethrown by link.get() on every call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(1);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatBroadcastCommand.class, "", ChatBroadcastCommand.bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                link = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            }
            catch (LinkageError error) {
                link = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle)link.get();
    }

    /**
     * This is the bootstrap signature the lookup in bootstrapHandle searches for.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * This is the (int, long) -> String type shared by every decrypt* call site, and
     * CallSiteLinkage.site checks it against each linked target.
     */
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
    }

    /**
     * Uses the same linking scheme as decryptPermission, in cell 2, and supplies the argument for
     * the no-permission message.
     */
    private static String decryptPermissionName(int offset, long key) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(2);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(2, CallSiteLinkage.site(ChatBroadcastCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatBroadcastCommand.decryptType()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(offset, key);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Uses the same scheme in cell 3 and returns the delimiter that execute joins arguments with.
     */
    private static String decryptDelimiter(int offset, long key) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(3);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(3, CallSiteLinkage.site(ChatBroadcastCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatBroadcastCommand.decryptType()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(offset, key);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Uses the same scheme in cell 4 and returns the delimiter used by broadcastWithChannel.
     */
    private static String decryptDelimiterB(int offset, long key) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(4);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(4, CallSiteLinkage.site(ChatBroadcastCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatBroadcastCommand.decryptType()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(offset, key);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Uses the same scheme in cell 5 and is called from the constructor for the command name.
     */
    private static String decryptCommandName(int offset, long key) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(5);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(5, CallSiteLinkage.site(ChatBroadcastCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatBroadcastCommand.decryptType()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(offset, key);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Uses the same scheme in cell 6 and returns the single alias.
     */
    private static String decryptAlias(int offset, long key) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(6);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(6, CallSiteLinkage.site(ChatBroadcastCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatBroadcastCommand.decryptType()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(offset, key);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Uses the same scheme in cell 7 and returns the usage text given to setUsage.
     */
    private static String decryptUsage(int offset, long key) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(7);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(7, CallSiteLinkage.site(ChatBroadcastCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChatBroadcastCommand.decryptType()), null);
            }
            catch (LinkageError error) {
                link = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String)((CallSite)link.get()).getTarget().invokeExact(offset, key);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    static {
        // The values come from bit operations. Integer.reverse(Integer.MIN_VALUE) is 1 and
        // Integer.reverse(0) is 0. For an int x, x >>> n | x << -n (or << ~n + 1, which equals -n)
        // rotates right by n mod 32, because Java uses only the low five bits of an int shift
        // count. For example, 524288 (2^19) rotated by 147 mod 32 = 19 gives 1. & ~0 leaves a
        // value unchanged.
        nameKeyA = Long.reverse(8629806832078671812L);
        nameKeyB = Long.reverse(4899916394579099648L);
        aliasCount = Integer.reverse(Integer.MIN_VALUE);
        aliasIndex = 0 >>> 97 | 0 << ~97 + 1;
        aliasOffset = 524288 >>> 147 | 524288 << ~147 + 1;
        aliasKeyA = Long.reverse(8629806832078671812L);
        aliasKeyB = Long.reverse(4899916394579099648L);
        usageOffset = (1048576 >>> 19 | 1048576 << ~19 + 1) & ~0;
        usageKeyA = Long.reverse(8629806832078671812L);
        usageKeyB = Long.reverse(4899916394579099648L);
        noArgCount = 0 >>> 218 | 0 << -218;
        permissionOffset = 12 >>> 162 | 12 << ~162 + 1;
        permissionKey = Long.reverse(3729890437499572164L);
        oneArgCount = Integer.reverse(Integer.MIN_VALUE);
        zeroIndex = (0 >>> 221 | 0 << ~221 + 1) & ~0;
        noPermissionOffset = 2 >>> 191 | 2 << -191;
        noPermissionKeyA = Long.reverse(8629806832078671812L);
        noPermissionKeyB = Long.reverse(4899916394579099648L);
        singleArgCount = Integer.reverse(Integer.MIN_VALUE);
        singleArgIndex = (0 >>> 59 | 0 << ~59 + 1) & ~0;
        zeroArgCountC = Integer.reverse(0);
        zeroArgCountD = (0 >>> 74 | 0 << -74) & ~0;
        expectedMode = Integer.reverse(-1879048192);
        privateFlag = Integer.reverse(Integer.MIN_VALUE);
        loopStart = (0 >>> 103 | 0 << -103) & ~0;
        oneArgCountB = Integer.reverse(Integer.MIN_VALUE);
        zeroIndexB = Integer.reverse(0);
        delimiterOffset = 20480 >>> 172 | 20480 << -172;
        delimiterKeyA = Long.reverse(8629806832078671812L);
        delimiterKeyB = Long.reverse(4899916394579099648L);
        copyFromIndex = 0 >>> 167 | 0 << -167;
        zeroArgCountE = Integer.reverse(0);
        asyncFlagA = Integer.reverse(0);
        joinOffset = (-2147483647 >>> 126 | -2147483647 << -126) & ~0;
        joinKeyA = Long.reverse(8629806832078671812L);
        joinKeyB = Long.reverse(4899916394579099648L);
        zeroArgCountB = Integer.reverse(0);
        asyncFlagB = Integer.reverse(0);
        dispatchFlag = (0 >>> 254 | 0 << -254) & ~0;
        channelFlagA = (0 >>> 68 | 0 << ~68 + 1) & ~0;
        channelFlagB = Integer.reverse(0);
        decryptedCount = Integer.reverse(-536870912);
        encryptedCount = (114688 >>> 206 | 114688 << ~206 + 1) & ~0;
        // Both arrays are allocated before initEncryptedStrings writes into encryptedStrings, and
        // decryptedStrings starts all null, which a treats as not yet decrypted.
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        ChatBroadcastCommand.initEncryptedStrings();
    }

    /**
     * Stores, per cell, either a linked value or the LinkageError from linking it. Each of the
     * eight cells is written once via compareAndSet, so the first stored outcome, success or
     * failure, is what later callers see.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * If the cell is already set, the new object is dropped and the earlier one returned; two
         * threads linking cell 3 at once, for example, both get whichever compareAndSet won.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A failure is kept: a stored error is rethrown on each call, and linking is not retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and accepts the result only if it is a
         * CallSite whose target type equals arguments[2]. Errors pass through unchanged, and any
         * other Throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object ... arguments) {
            try {
                Object site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)site).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap whose first of at least two parameters is a Lookup. It runs the
         * bootstrap, then passes the result through an identity handle for the Class in
         * arguments[2], which converts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective failure to a LinkageError. A LinkageError cause is returned as is.
         * Otherwise IllegalAccessException becomes IllegalAccessError, NoSuchMethodException
         * becomes NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError and anything
         * else becomes IncompatibleClassChangeError, keeping the message when one exists.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError)exception.getCause();
            }
            LinkageError error = exception.getMessage() == null ? new IncompatibleClassChangeError() : new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = exception.getMessage() == null ? new IllegalAccessError() : new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = exception.getMessage() == null ? new NoSuchMethodError() : new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = exception.getMessage() == null ? new NoSuchFieldError() : new NoSuchFieldError(exception.getMessage());
            }
            // The new error's cause is the exception's own cause when it has one, and otherwise
            // the exception itself.
            Throwable cause = exception.getCause() == null ? exception : exception.getCause();
            error.initCause(cause);
            return error;
        }

        /**
         * Uses the same unchecked-cast technique as rethrow, so a call-site target's checked
         * exceptions reach the caller unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
