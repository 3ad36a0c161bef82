/*
 * Registers one chat command per public channel. Running it with text fires a chat event for the
 * player and hands the result to the chat manager for that channel. Running it without text either
 * shows a clickable hint or, after permission checks, sets the channel as the player's focused
 * channel. Tab completion gathers player names from the proxy and from the local server, filtered
 * by visibility and permission. A static cache keyed by the lower-cased command name holds each
 * registration. Text pieces come from decryptStringN helpers, which link lazily through
 * CallSiteCache and bootstrap to method a; the static initializer must finish before any of them
 * runs.
 */
package com.prisarel.chat;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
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
 * Each instance is tied to the one channel it was built for. Instances are created only inside
 * register, so every live command also has an entry in commandCache.
 */
@SuppressWarnings("ConstantValue")
public class ChannelCommand2 extends ChatCommandBase<nChat> {

    /**
     * Maps a lower-cased primary command name to the registrar returned when that command was
     * registered. register and clearCache synchronize on this map itself because a HashMap is not
     * thread-safe. It is assigned last in the static initializer.
     */
    private static final HashMap<String, CommandRegistrar> commandCache;
    private final PublicChannel channel;

    /**
     * Private so that register is the only way in, which keeps the cache and the registered
     * commands in step.
     */
    private ChannelCommand2(PublicChannel channel, String name) {
        super(name);
        this.channel = channel;
        enableAsync();
        // The usage text is two decrypted pieces around the channel name. They are fetched through
        // cells 0 and 2 of CallSiteCache, because cell 1 is used by bootstrapHandle.
        setUsage(decryptString0(usagePrefixIndex, usagePrefixSalt) + channel.getName() + decryptString1(usageSuffixIndex, usageSuffixSalt));
    }

    @Override
    protected List<String> tabComplete(ChatSender cs, @SuppressWarnings("unused") String label, String[] args) {
        // Only a ChatConnection can get suggestions; any other sender gets null.
        if (!(cs instanceof ChatConnection)) {
            return null;
        }
        // A HashSet means a name that appears both on the proxy and locally is suggested once. The
        // order is lost before prefix filtering.
        Set<String> suggestions = new HashSet<>();
        ChatConnection connection = (ChatConnection) cs;
        // The cast assumes a ChatConnection always unwraps to a Bukkit Player; the lambdas below
        // use it for canSee and permission checks.
        Player player = (Player) cs.unwrap();
        // Proxy names are added only when all three hold: the channel is a proxy channel, the
        // proxy is enabled in config, and the proxy manager's state equals expectedProxyState.
        // Otherwise only local players are offered.
        if (channel.isProxyChannel() && ChatConfig.isProxyEnabled() && ((ProxyHolder) plugin).getProxyManager().getState() == expectedProxyState) {
            // An empty server list means the channel names no servers, so the mismatch branch
            // below never applies.
            Set<String> channelServers = new HashSet<>(Arrays.asList(channel.getProxyServers()));
            // Each proxy player is judged by the low bit of one of two flags. serverMismatchFlag
            // applies when the channel lists servers and the player's server is not among them;
            // serverMatchFlag applies otherwise. Only bit 0 matters because of the & 1.
            suggestions.addAll(plugin.getProxy().getPlayers().values().stream().filter(wrapper -> !channelServers.isEmpty() && !channelServers.contains(wrapper.getServerName()) ? (serverMismatchFlag & 1) != 0 : (serverMatchFlag & 1) != 0).map(ChannelWrapper::getName).filter(name -> {
                // getPlayerExact returns null for a player who is not on this server. In that case
                // the hidden-player test is skipped and only the name test decides.
                Player playerExact = ((PluginHost) plugin).getServer().getPlayerExact(name);
                // The hidden-player case needs three things: the target is on this server, the
                // completing player cannot see them, and the target holds one permission while the
                // completer lacks a second. The result then comes from hiddenProxyPlayerFlag being
                // nonzero, not from its low bit.
                if (playerExact != null && !player.canSee(playerExact) && playerExact.hasPermission(decryptString2(proxyHiddenPermIndex, proxyHiddenPermSalt ^ proxyHiddenPermMask)) && !player.hasPermission(decryptString3(proxyBypassPermIndex, proxyBypassPermSalt ^ proxyBypassPermMask))) {
                    return hiddenProxyPlayerFlag != 0;
                }

                // The completer's own name is judged by selfProxyNameFlag, and every other name by
                // otherProxyNameFlag. The comparison is case-sensitive.
                return !connection.getName().equals(name) ? (otherProxyNameFlag & 1) != 0 : (selfProxyNameFlag & 1) != 0;
            }).collect(Collectors.toSet()));
        }

        // Local online players go through the same visibility and permission test, using the local
        // pair of permission strings (cells 5 and 6) and flags. They then go through the own-name
        // test against the connection's name.
        suggestions.addAll(OnlinePlayers.get().stream().filter(target -> !player.canSee(target) && target.hasPermission(decryptString4(localHiddenPermIndex, localHiddenPermSalt)) && !player.hasPermission(decryptString5(localBypassPermIndex, localBypassPermSalt)) ? (hiddenPlayerFlag & 1) != 0 : (visiblePlayerFlag & 1) != 0).map(OfflinePlayer::getName).filter(name -> !connection.getName().equals(name) ? (otherNameFlag & 1) != 0 : (selfNameFlag & 1) != 0).collect(Collectors.toSet()));
        List<String> result = new ArrayList<>(suggestions);
        // Suggestions are narrowed to those matching what the player has typed in args.
        return CompletionFilter.filterByPrefix(result, args);
    }

    @Override
    protected void execute(ChatSender cs, String label, String[] args) {
        // Only a ChatConnection can run the command. Other senders get the player-only message,
        // formatted with an array of consoleArgCount null arguments.
        if (!(cs instanceof ChatConnection)) {
            cs.sendMessage(ChatMessages.PLAYER_ONLY.format(new Object[consoleArgCount]));
            return;
        }

        ChatConnection connection = (ChatConnection) cs;
        ChatSession session = ChatSession.of(connection);
        // Players who hold the channel permission plus this suffix skip both the ignore check and
        // the hidden check. For everyone else the ignore check runs first, so a channel that is
        // both ignored and hidden reports as ignored.
        if (!connection.hasPermission(channel.getPermission() + decryptString6(accessSuffixIndex & accessSuffixMask, accessSuffixSalt))) {
            if (session.isIgnoring(channel)) {
                connection.sendMessage(ChatMessages.CHANNEL_IGNORED.format(new Object[ignoredArgCount]));
                return;
            }

            if (ChannelSender.instance.isChannelHidden(channel)) {
                connection.sendMessage(ChatMessages.CHANNEL_HIDDEN.format(new Object[hiddenArgCount]));
                return;
            }
        }

        // No arguments means the player is asking to focus the channel rather than send a message.
        if (args.length == 0) {
            // When channel focus is turned off in config, the player gets a clickable hint instead
            // and nothing is changed.
            if (!ChatConfig.channelFocus.isEnabled()) {
                Object[] messageArgs = new Object[hintArgCount];
                // The hint shows a decrypted prefix followed by the label in lower case, so it
                // reflects the alias the player actually typed.
                messageArgs[hintArgIndex] = decryptString7(hintPrefixIndex, hintPrefixSalt ^ hintPrefixMask) + label.toLowerCase();
                // The hint is built as a text component whose hover text and click command are set
                // separately. The click command is a decrypted prefix plus the channel name. It
                // goes out through deliver rather than sendMessage because it is a component
                // object, not a plain string.
                Object component = ComponentSender.textComponent(ChatMessages.FOCUS_HINT.format(messageArgs))
                        .editHover(decryptString9(hoverTextIndex, hoverTextSalt ^ hoverTextMask))
                        .editCommand(decryptString8(clickCommandIndex, clickCommandSalt ^ clickCommandMask) + channel.getName())
                        .component();
                connection.deliver(component);
                return;
            }

            String permission = channel.getPermission();
            // The focus check passes if the player holds either of two suffixed permissions. On
            // failure, the message names a third suffixed permission (cell 13).
            if (!connection.hasPermission(permission + decryptString10(focusSuffixIndex, focusSuffixSalt)) && !connection.hasPermission(permission + decryptString11(altFocusSuffixIndex & altFocusSuffixMask, altFocusSuffixSalt))) {
                Object[] messageArgs = new Object[focusDeniedArgCount];
                messageArgs[focusDeniedArgIndex] = permission + decryptString12(missingFocusSuffixIndex & missingFocusSuffixMask, missingFocusSuffixSalt);
                connection.sendMessage(ChatMessages.NO_PERMISSION.format(messageArgs));
                return;
            }

            // A second, separate permission must also be held. Both checks must pass before the
            // focus is changed, and each failure returns before setFocusedChannel.
            if (!connection.hasPermission(permission + decryptString13(requiredSuffixIndex, requiredSuffixSalt ^ requiredSuffixMask))) {
                Object[] messageArgs = new Object[requiredDeniedArgCount];
                messageArgs[requiredDeniedArgIndex] = permission + decryptString14(missingRequiredSuffixIndex, missingRequiredSuffixSalt ^ missingRequiredSuffixMask);
                connection.sendMessage(ChatMessages.NO_PERMISSION.format(messageArgs));
                return;
            }

            // The channel becomes the session's focused channel, and the player is told its name.
            session.getPreferences().setFocusedChannel(channel);
            Object[] messageArgs = new Object[focusedArgCount];
            messageArgs[focusedArgIndex] = channel.getName();
            connection.sendMessage(ChatMessages.CHANNEL_FOCUSED.format(messageArgs));
            return;
        }

        // The arguments are joined with a decrypted separator to rebuild the message text. With no
        // arguments this branch is never reached.
        String joined = String.join(decryptString15(separatorIndex, separatorSalt ^ separatorMask), args);
        // The async setting is read once and captured by the lambda. That way the event's async
        // flag and the choice of thread below come from the same value, even if the config changes
        // in between.
        boolean async = ChatConfig.asyncChat.isEnabled();
        Runnable runnable = () -> {
            // The player is unwrapped before the online check. The online check is needed because
            // a scheduled run can happen after the player has left.
            Player player = (Player) connection.unwrap();
            if (!connection.isOnline()) {
                return;
            }

            // The event lists every online player as a recipient. ChatListener.prepare is called
            // on it before callEvent hands it to the other listeners.
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(async, player, joined, OnlinePlayers.get());
            ChatListener.prepare(event);
            ((PluginHost) plugin).getServer().getPluginManager().callEvent(event);
            // The message is read back after callEvent, so edits made by listeners are what gets
            // sent. An empty message is dropped even when shouldSend allows it.
            String message = event.getMessage();
            if (ChatListener.shouldSend(event) && !message.isEmpty()) {
                plugin.getChatManager().handle(channel, player, session, message, event.getFormat());
            }
        };

        // Bukkit refuses an AsyncPlayerChatEvent whose async flag does not match the calling
        // thread. So when async is on, the runnable runs right here on the command's thread;
        // otherwise it goes to the plugin scheduler with scheduleFlag != 0 as its first argument.
        if (async) {
            runnable.run();
        } else {
            plugin.getScheduler().run(scheduleFlag != 0, runnable);
        }
    }

    /**
     * Builds and registers the command for a channel, at most once per lower-cased command name. A
     * channel with a null command is skipped.
     */
    public static void register(nChat plugin, PublicChannel channel) {
        String command = channel.getCommand();
        if (command == null) {
            return;
        }

        synchronized (commandCache) {
            // Lower-casing the key means two channels whose commands differ only in case share one
            // entry. The first one registered wins and the later one is skipped without notice.
            String key = command.toLowerCase();
            if (!commandCache.containsKey(key)) {
                String[] commands = channel.getCommands();
                // Aliases are taken only when the command list is longer than minCommandCount,
                // copying from aliasOffset to the end. Both fields are
                // Integer.reverse(Integer.MIN_VALUE), which is 1 because bit 31 moves to bit 0. So
                // {"g", "global", "gl"} yields aliases {"global", "gl"}, and a one-entry list
                // yields none. Because the length must exceed minCommandCount first, copyOfRange
                // never gets a start past the end.
                String[] aliases = commands.length <= minCommandCount ? null : Arrays.copyOfRange(commands, aliasOffset, commands.length);
                ChannelCommand2 chatCommand = new ChannelCommand2(channel, command);
                if (aliases != null) {
                    chatCommand.addAliases(aliases);
                }

                // The cache entry is written only after registerCommand returns. An exception from
                // registration therefore leaves no entry, and a later call retries.
                CommandRegistrar registrar = (CommandRegistrar) chatCommand.registerCommand(plugin);
                commandCache.put(key, registrar);
            }
        }
    }

    /**
     * Unregisters every cached command and then empties the cache, both under the same lock, so
     * register can add the commands again afterwards.
     */
    public static void clearCache() {
        synchronized (commandCache) {
            for (CommandRegistrar registrar : commandCache.values()) {
                registrar.unregister();
            }

            commandCache.clear();
        }
    }

    /**
     * The static fields below feed the decrypt helpers and the command logic. Index fields pick
     * the string slot. Salt and Mask values are XORed, or an Index is ANDed with a Mask, to form
     * the arguments to a. Flag fields drive the tab filters. ArgCount and ArgIndex size and fill
     * message argument arrays. All of them except the three with initializers are assigned in the
     * static block.
     */
    private static long cipherSeed;
    private static int accessSuffixIndex;
    private static long missingFocusSuffixSalt;
    private static int hintPrefixIndex;
    private static long accessSuffixSalt;
    private static long localBypassPermSalt;
    private static long separatorMask;
    /**
     * Base64 texts that a decrypts by id. They are filled by initStrings, and the array must be
     * allocated before that runs.
     */
    private static String[] encryptedStrings;
    private static long clickCommandSalt;
    private static int aliasOffset;
    private static int accessSuffixMask;
    private static long localHiddenPermSalt;
    private static int missingRequiredSuffixIndex;
    private static int focusSuffixIndex;
    private static int expectedProxyState;
    /**
     * Length used to allocate decodedStrings in the static block.
     */
    private static int decodedStringCount;
    private static long requiredSuffixSalt;
    private static int consoleArgCount;
    private static int otherProxyNameFlag;
    private static int selfProxyNameFlag;
    private static int serverMatchFlag;
    private static long proxyBypassPermMask;
    private static long usageSuffixSalt;
    private static int proxyBypassPermIndex;
    private static int localHiddenPermIndex;
    private static int serverMismatchFlag;
    private static long proxyBypassPermSalt;
    /**
     * Static initializers run in textual order, so this field and the ones at the other two
     * initialized declarations are set before the static block calls initStrings. Shifting zero by
     * any distance gives zero, and & ~0 keeps every bit, so this value is 0.
     */
    private static int usagePrefixIndex = (0 >>> 213 | 0 << -213) & ~0;
    private static int separatorIndex;
    private static int ignoredArgCount;
    private static long separatorSalt;
    private static long missingRequiredSuffixMask;
    private static int hoverTextIndex;
    private static int hintArgIndex;
    private static long usagePrefixSalt = Long.reverse(184358732075396450L);
    private static long proxyHiddenPermMask;
    private static int selfNameFlag;
    private static int hintArgCount;
    /**
     * Memo of decrypted strings by id. A null entry means that id has not been decrypted yet.
     */
    private static String[] decodedStrings;
    private static int hiddenPlayerFlag;
    private static int scheduleFlag;
    private static int focusDeniedArgIndex;
    private static long hintPrefixSalt;
    /**
     * Integer.reverse(Integer.MIN_VALUE) moves the only set bit from position 31 to position 0,
     * giving 1.
     */
    private static int usageSuffixIndex = Integer.reverse(Integer.MIN_VALUE);
    private static int altFocusSuffixMask;
    private static int encryptedStringCount;
    private static long proxyHiddenPermSalt;
    private static long focusSuffixSalt;
    private static int hiddenArgCount;
    private static long requiredSuffixMask;
    private static long missingRequiredSuffixSalt;
    private static int clickCommandIndex;
    private static int hiddenProxyPlayerFlag;
    private static int otherNameFlag;
    private static int altFocusSuffixIndex;
    private static int requiredDeniedArgIndex;
    private static int focusedArgIndex;
    private static long hoverTextSalt;
    private static int requiredDeniedArgCount;
    private static long clickCommandMask;
    private static int missingFocusSuffixMask;
    private static int visiblePlayerFlag;
    private static int requiredSuffixIndex;
    private static long hintPrefixMask;
    private static int localBypassPermIndex;
    private static long hoverTextMask;
    private static int focusDeniedArgCount;
    private static int focusedArgCount;
    private static int minCommandCount;
    private static int proxyHiddenPermIndex;
    private static long altFocusSuffixSalt;
    private static int missingFocusSuffixIndex;

    // Resolved by name ("a") from the bootstrap method, so the name must not change.
    private static String a(int id, long salt) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key used for decryption is the caller's long argument XORed with two constants.
        // Different call sites can therefore reach the same id with different salts.
        long key = salt ^ 0x4AL ^ 0xde7620d73c4da1c4L;
        // Decryption runs only on the first request for an id; later calls return the stored
        // string.
        if (decodedStrings[id] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            // Any failure to obtain the cipher or key factory is turned into an unchecked
            // RuntimeException with a decoded message.
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(StringDecoder11.load("", (byte) 118, 66));
            }

            // Splits the 64-bit key into eight big-endian bytes. Shifting left by i*8 and then
            // unsigned-right by 56 isolates byte i from the top. Example: key 0x0102030405060708
            // gives bytes 01, 02, … 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((key << (i * 8)) >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The IV is eight zero bytes, and DESKeySpec takes its
            // key from the eight bytes built above.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded, decrypted, and read as UTF-8. It is cached before
            // returning, so each id pays for decryption once.
            decodedStrings[id] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[id])), StandardCharsets.UTF_8);
        }
        return decodedStrings[id];
    }

    /**
     * Looks up a static method of this class by a name built from a one-byte array. Its type is
     * parsed from a descriptor string with this class's loader. It is adapted to mt with asType
     * and wrapped in a MutableCallSite. A failure throws a RuntimeException whose message includes
     * the requested name and type and whose cause is the original exception.
     */
    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType mt) {
        try {
            return new MutableCallSite(caller.findStatic(ChannelCommand2.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder09.decode("", (byte) 25, 68), ChannelCommand2.class.getClassLoader())).asType(mt));
        } catch (Exception exception) {
            throw new RuntimeException(StringDecoder11.resolve("", (byte) 25, 69) + name + MethodTypeCodec.read("", (byte) 25, 65) + mt.toString(), exception);
        }
    }

    /**
     * Caches the handle to bootstrap in cell 1. A reflective failure is converted to a
     * LinkageError and stored instead, so every later call throws that same error through get
     * rather than trying the lookup again.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache bootstrapCache = CallSiteCache.cells.get(1);
        if (bootstrapCache == null) {
            try {
                bootstrapCache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChannelCommand2.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException linkageFailure) {
                bootstrapCache = CallSiteCache.keep(1, null, CallSiteCache.toLinkageError(linkageFailure));
            } catch (LinkageError error) {
                bootstrapCache = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) bootstrapCache.get();
    }

    /**
     * Must match bootstrap's signature, (Lookup, String, MethodType) returning Object, or
     * findStatic fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameter = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameter);
    }

    /**
     * The (int, long) to String type shared by method a and every decryptString helper. createSite
     * compares the linked target's type against it.
     */
    private static MethodType decryptType() {
        Class<?>[] parameter = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, parameter);
    }

    /**
     * Builds a cipher from cipherSeed the same way a builds its key, then fills encryptedStrings.
     * With count set to 1, only case 0 runs, filling slots 0 through 15. encryptedStrings must
     * have at least 16 slots or these stores throw.
     */
    private static void initStrings() {
        try {
            cipherSeed = 5095287526183104778L;
            long key = cipherSeed ^ 0xde7620d73c4da1c4L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((key << (i * 8)) >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0:
                        encryptedStrings[0] = StringDecoder20.decode("", (byte) 35, 68);
                        encryptedStrings[1] = StringDecoder16Helper.resolve("", (byte) 35, 69);
                        encryptedStrings[2] = StringDecoder03.read("", (byte) 35, 65);
                        encryptedStrings[3] = StringDecoder8.fetch("", (byte) 35, 67);
                        encryptedStrings[4] = StringDecoder07.read("", (byte) 35, 65);
                        encryptedStrings[5] = StringDecoder11.load("", (byte) 35, 66);
                        encryptedStrings[6] = StringDecoder26.read("", (byte) 35, 65);
                        encryptedStrings[7] = StringDecoder20.resolve("", (byte) 35, 69);
                        encryptedStrings[8] = MethodTypeCodec.read("", (byte) 35, 65);
                        encryptedStrings[9] = MessageDecoderHelper3.decode("", (byte) 35, 68);
                        encryptedStrings[10] = StringDecoder07.decode("", (byte) 35, 68);
                        encryptedStrings[11] = StringDecoder17Helper3.resolve("", (byte) 35, 69);
                        encryptedStrings[12] = StringDecoder11.decode("", (byte) 35, 68);
                        encryptedStrings[13] = StringDecoder06.resolve("", (byte) 35, 69);
                        encryptedStrings[14] = StringDecoder07.load("", (byte) 35, 66);
                        encryptedStrings[15] = ConfigStringDecoder.read("", (byte) 35, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoder27.extract("", (byte) 35, 70);
                        encryptedStrings[1] = ConfigStringDecoder.fetch("", (byte) 35, 67);
                        encryptedStrings[2] = StringDecoder27.read("", (byte) 35, 65);
                        encryptedStrings[3] = MuteStringDecoder.load("", (byte) 35, 66);
                        encryptedStrings[4] = StringDecoder13Helper.read("", (byte) 35, 65);
                        encryptedStrings[5] = StringDecoder27.resolve("", (byte) 35, 69);
                        encryptedStrings[6] = StringDecoder8.resolve("", (byte) 35, 69);
                        encryptedStrings[7] = StringDecoder25.decode("", (byte) 35, 68);
                        encryptedStrings[8] = ConfigStringDecoder.read("", (byte) 35, 65);
                        encryptedStrings[9] = StringDecoder06.read("", (byte) 35, 65);
                        encryptedStrings[10] = StringDecoder11.load("", (byte) 35, 66);
                        encryptedStrings[11] = StringDecoder09.fetch("", (byte) 35, 67);
                        encryptedStrings[12] = StringDecoder13Helper.resolve("", (byte) 35, 69);
                        encryptedStrings[13] = EncodedTextSource.extract("", (byte) 35, 70);
                        encryptedStrings[14] = StringDecoder13Helper.extract("", (byte) 35, 70);
                        encryptedStrings[15] = MethodTypeCodec.read("", (byte) 35, 65);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoder17Helper3.read("", (byte) 35, 65);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoder11.load("", (byte) 35, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // Any failure, including checked exceptions, is rethrown unchanged. Because this runs
            // from the static initializer, the class then fails to initialize.
            throw rethrow(throwable);
        }
    }

    /**
     * The unchecked generic cast is erased, so the compiler treats the throwable as unchecked and
     * callers need no throws clause. The RuntimeException return type lets callers write throw
     * rethrow(...) so flow analysis sees the method end, although it never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Lazily links cell 0 through bootstrapHandle and createSite, then calls the site's target.
     * keep uses compareAndSet, so when two threads race both end up using the first site stored.
     * invokeExact needs the call type to be exactly (int, long) returning String: changing a
     * parameter type or dropping the String cast would raise WrongMethodTypeException.
     */
    private static String decryptString0(int keyMask, long mask) {
        CallSiteCache setterCache = CallSiteCache.cells.get(0);
        if (setterCache == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                setterCache = CallSiteCache.keep(0, CallSiteCache.createSite(bootstrapHandle(), caller, "", decryptType()), null);
            } catch (LinkageError error) {
                setterCache = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) setterCache.get()).getTarget().invokeExact(keyMask, mask);
        } catch (Throwable throwable) {
            throw CallSiteCache.propagate(throwable);
        }
    }

    /**
     * Same pattern on cell 2, giving the usage suffix; cell 1 is skipped because bootstrapHandle
     * owns it.
     */
    private static String decryptString1(int keyMask, long mask) {
        CallSiteCache setterCache = CallSiteCache.cells.get(2);
        if (setterCache == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                setterCache = CallSiteCache.keep(2, CallSiteCache.createSite(bootstrapHandle(), caller, "", decryptType()), null);
            } catch (LinkageError error) {
                setterCache = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) setterCache.get()).getTarget().invokeExact(keyMask, mask);
        } catch (Throwable throwable) {
            throw CallSiteCache.propagate(throwable);
        }
    }

    /**
     * Same pattern on cell 3. It supplies the permission that a hidden proxy player must hold in
     * tabComplete.
     */
    private static String decryptString2(int keyMask, long mask) {
        CallSiteCache setterCache = CallSiteCache.cells.get(3);
        if (setterCache == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                setterCache = CallSiteCache.keep(3, CallSiteCache.createSite(bootstrapHandle(), caller, "", decryptType()), null);
            } catch (LinkageError error) {
                setterCache = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) setterCache.get()).getTarget().invokeExact(keyMask, mask);
        } catch (Throwable throwable) {
            throw CallSiteCache.propagate(throwable);
        }
    }

    /**
     * Cell 4 supplies the permission whose absence lets the completer's hidden-player filter apply
     * to proxy names.
     */
    private static String decryptString3(int keyMask, long mask) {
        CallSiteCache setterCache = CallSiteCache.cells.get(4);
        if (setterCache == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                setterCache = CallSiteCache.keep(4, CallSiteCache.createSite(bootstrapHandle(), caller, "", decryptType()), null);
            } catch (LinkageError error) {
                setterCache = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) setterCache.get()).getTarget().invokeExact(keyMask, mask);
        } catch (Throwable throwable) {
            throw CallSiteCache.propagate(throwable);
        }
    }

    /**
     * Cell 5 supplies the permission checked on hidden local players during tab completion.
     */
    private static String decryptString4(int keyMask, long mask) {
        CallSiteCache setterCache = CallSiteCache.cells.get(5);
        if (setterCache == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                setterCache = CallSiteCache.keep(5, CallSiteCache.createSite(bootstrapHandle(), caller, "", decryptType()), null);
            } catch (LinkageError error) {
                setterCache = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) setterCache.get()).getTarget().invokeExact(keyMask, mask);
        } catch (Throwable throwable) {
            throw CallSiteCache.propagate(throwable);
        }
    }

    /**
     * Cell 6 supplies the permission that exempts the completer from the local hidden-player
     * filter.
     */
    private static String decryptString5(int keyMask, long mask) {
        CallSiteCache setterCache = CallSiteCache.cells.get(6);
        if (setterCache == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                setterCache = CallSiteCache.keep(6, CallSiteCache.createSite(bootstrapHandle(), caller, "", decryptType()), null);
            } catch (LinkageError error) {
                setterCache = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) setterCache.get()).getTarget().invokeExact(keyMask, mask);
        } catch (Throwable throwable) {
            throw CallSiteCache.propagate(throwable);
        }
    }

    /**
     * Cell 7 supplies the suffix that lets a player skip the ignored and hidden channel checks in
     * execute.
     */
    private static String decryptString6(int keyMask, long mask) {
        CallSiteCache setterCache = CallSiteCache.cells.get(7);
        if (setterCache == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                setterCache = CallSiteCache.keep(7, CallSiteCache.createSite(bootstrapHandle(), caller, "", decryptType()), null);
            } catch (LinkageError error) {
                setterCache = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) setterCache.get()).getTarget().invokeExact(keyMask, mask);
        } catch (Throwable throwable) {
            throw CallSiteCache.propagate(throwable);
        }
    }

    /**
     * Cell 8 supplies the prefix placed before the lower-cased label in the focus hint.
     */
    private static String decryptString7(int keyMask, long mask) {
        CallSiteCache setterCache = CallSiteCache.cells.get(8);
        if (setterCache == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                setterCache = CallSiteCache.keep(8, CallSiteCache.createSite(bootstrapHandle(), caller, "", decryptType()), null);
            } catch (LinkageError error) {
                setterCache = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) setterCache.get()).getTarget().invokeExact(keyMask, mask);
        } catch (Throwable throwable) {
            throw CallSiteCache.propagate(throwable);
        }
    }

    /**
     * Cell 9 supplies the prefix of the click command. Cells are independent, so it does not
     * matter that execute calls decryptString9 before this one.
     */
    private static String decryptString8(int keyMask, long mask) {
        CallSiteCache setterCache = CallSiteCache.cells.get(9);
        if (setterCache == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                setterCache = CallSiteCache.keep(9, CallSiteCache.createSite(bootstrapHandle(), caller, "", decryptType()), null);
            } catch (LinkageError error) {
                setterCache = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) setterCache.get()).getTarget().invokeExact(keyMask, mask);
        } catch (Throwable throwable) {
            throw CallSiteCache.propagate(throwable);
        }
    }

    /**
     * Cell 10 supplies the hover text of the focus hint.
     */
    private static String decryptString9(int keyMask, long mask) {
        CallSiteCache setterCache = CallSiteCache.cells.get(10);
        if (setterCache == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                setterCache = CallSiteCache.keep(10, CallSiteCache.createSite(bootstrapHandle(), caller, "", decryptType()), null);
            } catch (LinkageError error) {
                setterCache = CallSiteCache.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) setterCache.get()).getTarget().invokeExact(keyMask, mask);
        } catch (Throwable throwable) {
            throw CallSiteCache.propagate(throwable);
        }
    }

    /**
     * Cell 11 supplies the first of the two suffixes, either of which allows focusing.
     */
    private static String decryptString10(int keyMask, long mask) {
        CallSiteCache setterCache = CallSiteCache.cells.get(11);
        if (setterCache == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                setterCache = CallSiteCache.keep(11, CallSiteCache.createSite(bootstrapHandle(), caller, "", decryptType()), null);
            } catch (LinkageError error) {
                setterCache = CallSiteCache.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) setterCache.get()).getTarget().invokeExact(keyMask, mask);
        } catch (Throwable throwable) {
            throw CallSiteCache.propagate(throwable);
        }
    }

    /**
     * Cell 12 supplies the second of those alternative suffixes.
     */
    private static String decryptString11(int keyMask, long mask) {
        CallSiteCache setterCache = CallSiteCache.cells.get(12);
        if (setterCache == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                setterCache = CallSiteCache.keep(12, CallSiteCache.createSite(bootstrapHandle(), caller, "", decryptType()), null);
            } catch (LinkageError error) {
                setterCache = CallSiteCache.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) setterCache.get()).getTarget().invokeExact(keyMask, mask);
        } catch (Throwable throwable) {
            throw CallSiteCache.propagate(throwable);
        }
    }

    /**
     * Cell 13 supplies the suffix named in the no-permission message when neither focus suffix is
     * held.
     */
    private static String decryptString12(int keyMask, long mask) {
        CallSiteCache setterCache = CallSiteCache.cells.get(13);
        if (setterCache == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                setterCache = CallSiteCache.keep(13, CallSiteCache.createSite(bootstrapHandle(), caller, "", decryptType()), null);
            } catch (LinkageError error) {
                setterCache = CallSiteCache.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) setterCache.get()).getTarget().invokeExact(keyMask, mask);
        } catch (Throwable throwable) {
            throw CallSiteCache.propagate(throwable);
        }
    }

    /**
     * Cell 14 supplies the suffix of the second, required permission for focusing.
     */
    private static String decryptString13(int keyMask, long mask) {
        CallSiteCache setterCache = CallSiteCache.cells.get(14);
        if (setterCache == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                setterCache = CallSiteCache.keep(14, CallSiteCache.createSite(bootstrapHandle(), caller, "", decryptType()), null);
            } catch (LinkageError error) {
                setterCache = CallSiteCache.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) setterCache.get()).getTarget().invokeExact(keyMask, mask);
        } catch (Throwable throwable) {
            throw CallSiteCache.propagate(throwable);
        }
    }

    /**
     * Cell 15 supplies the suffix named when that required permission is missing.
     */
    private static String decryptString14(int keyMask, long mask) {
        CallSiteCache setterCache = CallSiteCache.cells.get(15);
        if (setterCache == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                setterCache = CallSiteCache.keep(15, CallSiteCache.createSite(bootstrapHandle(), caller, "", decryptType()), null);
            } catch (LinkageError error) {
                setterCache = CallSiteCache.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) setterCache.get()).getTarget().invokeExact(keyMask, mask);
        } catch (Throwable throwable) {
            throw CallSiteCache.propagate(throwable);
        }
    }

    /**
     * Cell 16 supplies the separator for joining arguments. It is the highest cell in use, which
     * is why cells holds 17 entries.
     */
    private static String decryptString15(int keyMask, long mask) {
        CallSiteCache setterCache = CallSiteCache.cells.get(16);
        if (setterCache == null) {
            try {
                MethodHandles.Lookup caller = MethodHandles.lookup();
                setterCache = CallSiteCache.keep(16, CallSiteCache.createSite(bootstrapHandle(), caller, "", decryptType()), null);
            } catch (LinkageError error) {
                setterCache = CallSiteCache.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) setterCache.get()).getTarget().invokeExact(keyMask, mask);
        } catch (Throwable throwable) {
            throw CallSiteCache.propagate(throwable);
        }
    }

    /**
     * An immutable holder for either a linked value or the LinkageError that linking produced. One
     * instance per slot lives in cells, indexed 0 through 16.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(17);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the holder only when the slot is still empty, and the method then
         * returns whatever the slot holds. The first writer wins, and later results, including
         * errors, are discarded.
         */
        static CallSiteCache keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        /**
         * A stored error is thrown on every access, so a slot that failed to link stays failed for
         * the life of the class.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * args are passed as (lookup, name, type), so args[2] is the expected MethodType. The
         * result must be a CallSite whose target has exactly that type. Errors pass through
         * unchanged, and anything else is wrapped in BootstrapMethodError.
         */
        static Object createSite(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first. It runs the
         * bootstrap and passes the result through an identity handle for the class in args[2],
         * which casts it to that class.
         */
        static Object createConstant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * If the cause already wraps a LinkageError, that error is returned as-is. Otherwise the
         * exception is mapped to the matching error (IllegalAccessError, NoSuchMethodError,
         * NoSuchFieldError) or to IncompatibleClassChangeError, with the inner cause, or the
         * exception itself, attached as the cause.
         */
        static LinkageError toLinkageError(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException propagate(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    static {
        // The numeric fields are computed with bit reversal and with rotations written as x >>> n
        // | x << -n. Integer.reverse(0) is 0, and a negative shift distance is masked to its low
        // five bits.
        usageSuffixSalt = Long.reverse(184358732075396450L);
        consoleArgCount = Integer.reverse(0);
        accessSuffixIndex = Integer.reverse(1073741824);
        accessSuffixMask = Integer.reverse(-1);
        accessSuffixSalt = Long.reverse(184358732075396450L);
        ignoredArgCount = Integer.reverse(0);
        // ~96 + 1 equals -96 in two's complement, and a zero operand gives zero for any shift, so
        // this is 0.
        hiddenArgCount = 0 >>> 96 | 0 << ~96 + 1;
        hintArgCount = Integer.reverse(Integer.MIN_VALUE);
        hintArgIndex = 0 >>> 21 | 0 << -21;
        hintPrefixIndex = Integer.reverse(-1073741824);
        hintPrefixSalt = Long.reverse(5804851067033775458L);
        hintPrefixMask = Long.reverse(5908722711110090752L);
        hoverTextIndex = Integer.reverse(536870912);
        hoverTextSalt = Long.reverse(5804851067033775458L);
        hoverTextMask = Long.reverse(5908722711110090752L);
        clickCommandIndex = Integer.reverse(-1610612736);
        clickCommandSalt = Long.reverse(5804851067033775458L);
        clickCommandMask = Long.reverse(5908722711110090752L);
        // The rotation is by 229 & 31 = 5 to the right. 192 >>> 5 gives 6, while 192 << 27 pushes
        // both set bits past bit 31, giving 0. The result is 6.
        focusSuffixIndex = 192 >>> 229 | 192 << ~229 + 1;
        focusSuffixSalt = Long.reverse(184358732075396450L);
        altFocusSuffixIndex = (448 >>> 38 | 448 << ~38 + 1) & ~0;
        altFocusSuffixMask = (-1 >>> 27 | -1 << -27) & ~0;
        altFocusSuffixSalt = Long.reverse(184358732075396450L);
        focusDeniedArgCount = (2097152 >>> 181 | 2097152 << -181) & ~0;
        focusDeniedArgIndex = 0 >>> 170 | 0 << -170;
        missingFocusSuffixIndex = Integer.reverse(268435456);
        missingFocusSuffixMask = Integer.reverse(-1);
        missingFocusSuffixSalt = Long.reverse(184358732075396450L);
        requiredSuffixIndex = Integer.reverse(-1879048192);
        requiredSuffixSalt = Long.reverse(5804851067033775458L);
        requiredSuffixMask = Long.reverse(5908722711110090752L);
        requiredDeniedArgCount = (2 >>> 193 | 2 << -193) & ~0;
        requiredDeniedArgIndex = 0 >>> 199 | 0 << -199;
        missingRequiredSuffixIndex = Integer.reverse(1342177280);
        missingRequiredSuffixSalt = Long.reverse(5804851067033775458L);
        missingRequiredSuffixMask = Long.reverse(5908722711110090752L);
        focusedArgCount = Integer.reverse(Integer.MIN_VALUE);
        focusedArgIndex = Integer.reverse(0);
        separatorIndex = (23068672 >>> 53 | 23068672 << -53) & ~0;
        separatorSalt = Long.reverse(5804851067033775458L);
        separatorMask = Long.reverse(5908722711110090752L);
        scheduleFlag = (0 >>> 221 | 0 << -221) & ~0;
        expectedProxyState = 1179648 >>> 241 | 1179648 << -241;
        minCommandCount = Integer.reverse(Integer.MIN_VALUE);
        aliasOffset = Integer.reverse(Integer.MIN_VALUE);
        otherNameFlag = 512 >>> 233 | 512 << ~233 + 1;
        selfNameFlag = Integer.reverse(0);
        localHiddenPermIndex = 384 >>> 197 | 384 << -197;
        localHiddenPermSalt = Long.reverse(184358732075396450L);
        localBypassPermIndex = Integer.reverse(-1342177280);
        localBypassPermSalt = Long.reverse(184358732075396450L);
        visiblePlayerFlag = Integer.reverse(Integer.MIN_VALUE);
        hiddenPlayerFlag = Integer.reverse(0);
        proxyHiddenPermIndex = Integer.reverse(1879048192);
        proxyHiddenPermSalt = Long.reverse(5804851067033775458L);
        proxyHiddenPermMask = Long.reverse(5908722711110090752L);
        proxyBypassPermIndex = (60 >>> 34 | 60 << -34) & ~0;
        proxyBypassPermSalt = Long.reverse(5804851067033775458L);
        proxyBypassPermMask = Long.reverse(5908722711110090752L);
        hiddenProxyPlayerFlag = (0 >>> 13 | 0 << ~13 + 1) & ~0;
        otherProxyNameFlag = Integer.reverse(Integer.MIN_VALUE);
        selfProxyNameFlag = Integer.reverse(0);
        serverMatchFlag = 2 >>> 129 | 2 << -129;
        serverMismatchFlag = (0 >>> 85 | 0 << ~85 + 1) & ~0;
        // 134217728 is 2^27, and reversing moves that bit to position 4, giving 16.
        decodedStringCount = Integer.reverse(134217728);
        // 91 & 31 is 27, so Integer.MIN_VALUE >>> 27 is 16. The left shift by 5 drops bit 31,
        // giving 0. The result is 16, enough for the sixteen slots initStrings writes.
        encryptedStringCount = Integer.MIN_VALUE >>> 91 | Integer.MIN_VALUE << ~91 + 1;
        // Both arrays must exist before initStrings stores into encryptedStrings. decodedStrings
        // starts with every entry null, so each id is decrypted on first use.
        decodedStrings = new String[decodedStringCount];
        encryptedStrings = new String[encryptedStringCount];
        initStrings();
        // Created last; register and clearCache rely on it being non-null because they lock on it.
        commandCache = new HashMap<>();
    }
}
