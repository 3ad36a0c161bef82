/*
 * Implements a reply command that sends a private message to the sender's last messaging partner.
 * Command texts such as the name, alias, usage, permission and join separators are stored as
 * Base64 ciphertexts: the static block fills them through loadStrings, and the accessor methods
 * decrypt them lazily through method-handle call sites cached in Linkage cells. execute checks the
 * sender, permission, arguments and stored reply target. A target on this server gets the text as
 * a private message after a chat event. Otherwise, under a matching environment type,
 * sendToChannel forwards it to a remote player's server; failing both, the target is reported
 * offline and forgotten.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Every command text is read through the static accessors below, so class initialization must
 * finish loadStrings before the constructor or execute can run.
 */
public class ChatCommand2 extends ChatCommandBase<nChat> {

    private static long usageKeyMask;
    private static int aliasCount;
    private static long nameKey;
    private static int channelMode;
    private static long channelSeparatorKey;
    private static int aliasSlot;
    private static int playerOnlyArgCount;
    private static int permissionNameIndex;
    private static long permissionNameKey;
    private static long channelSeparatorKeyMask;
    private static int aliasIndex;
    private static int usageLabelSlot;
    private static int noPermissionArgCount;
    private static int channelSeparatorIndex;
    /**
     * Base64 ciphertexts written by loadStrings; a decrypts entry i into decodedStrings[i] using
     * the same index.
     */
    private static String[] encodedStrings;
    private static int serverStart;
    private static int encodedCount;
    private static int disabledArgCount;
    private static int channelScheduleFlag;
    private static int requiredType;
    private static int permissionIndex;
    private static int separatorIndex;
    private static long separatorKey;
    private static int stringCount;
    private static int noTargetArgCount;
    private static int emptyArgCount;
    private static int nameIndex = Integer.reverse(0);
    private static long separatorKeyMask;
    private static int privateChannelFlag;
    private static int indexMask = -1 >>> 175 | -1 << ~175 + 1;
    private static int channelEmptyArgCount;
    private static int senderChannelFlag;
    private static long permissionKey;
    private static int offlineNameSlot;
    private static int messageStart;
    private static long aliasKeyMask;
    /**
     * Per-index cache of decrypted texts; a null slot means the text has not been decrypted yet.
     */
    private static String[] decodedStrings;
    private static long aliasKey;
    private static int targetChannelFlag;
    private static int offlineArgCount;
    private static long stringKey;
    private static int usageIndex;
    private static int scheduleFlag;
    private static long usageKey;
    private static int noPermissionSlot;
    private static int usageArgCount;

    static {
        // The index fields and key fields are computed here with bit operations. Each accessor
        // call later passes one index and either one key or the XOR of a key field with its mask
        // field, as the constructor and execute show.
        nameKey = Long.reverse(9128681239132604193L);
        aliasCount = (524288 >>> 19 | 524288 << -19) & ~0;
        aliasSlot = Integer.reverse(0);
        aliasIndex = 32 >>> 229 | 32 << -229;
        aliasKey = Long.reverse(3652304092250081057L);
        aliasKeyMask = Long.reverse(5476377146882523136L);
        usageIndex = 131072 >>> 80 | 131072 << -80;
        usageKey = Long.reverse(3652304092250081057L);
        usageKeyMask = Long.reverse(5476377146882523136L);
        playerOnlyArgCount = Integer.reverse(0);
        permissionIndex = 402653184 >>> 187 | 402653184 << ~187 + 1;
        permissionKey = Long.reverse(9128681239132604193L);
        noPermissionArgCount = (2097152 >>> 117 | 2097152 << ~117 + 1) & ~0;
        noPermissionSlot = Integer.reverse(0);
        permissionNameIndex = Integer.reverse(536870912);
        permissionNameKey = Long.reverse(9128681239132604193L);
        usageArgCount = Integer.reverse(Integer.MIN_VALUE);
        usageLabelSlot = 0 >>> 252 | 0 << -252;
        noTargetArgCount = 0 >>> 126 | 0 << ~126 + 1;
        disabledArgCount = (0 >>> 255 | 0 << ~255 + 1) & ~0;
        requiredType = Integer.reverse(-1879048192);
        privateChannelFlag = Integer.reverse(Integer.MIN_VALUE);
        serverStart = (0 >>> 52 | 0 << -52) & ~0;
        offlineArgCount = Integer.MIN_VALUE >>> 191 | Integer.MIN_VALUE << ~191 + 1;
        offlineNameSlot = (0 >>> 93 | 0 << -93) & ~0;
        separatorIndex = Integer.reverse(-1610612736);
        separatorKey = Long.reverse(3652304092250081057L);
        separatorKeyMask = Long.reverse(5476377146882523136L);
        messageStart = Integer.reverse(0);
        emptyArgCount = Integer.reverse(0);
        scheduleFlag = Integer.reverse(0);
        channelSeparatorIndex = Integer.reverse(1610612736);
        channelSeparatorKey = Long.reverse(3652304092250081057L);
        channelSeparatorKeyMask = Long.reverse(5476377146882523136L);
        channelEmptyArgCount = Integer.reverse(0);
        channelScheduleFlag = (0 >>> 133 | 0 << -133) & ~0;
        channelMode = Integer.reverse(0);
        senderChannelFlag = Integer.reverse(0);
        targetChannelFlag = Integer.reverse(0);
        stringCount = Integer.reverse(-536870912);
        encodedCount = 3584 >>> 169 | 3584 << ~169 + 1;
        // Both arrays must exist before loadStrings writes into encodedStrings and before any
        // accessor caches into decodedStrings, so these two lines have to stay above the call.
        decodedStrings = new String[stringCount];
        encodedStrings = new String[encodedCount];
        loadStrings();
    }

    public ChatCommand2() {
        // The superclass receives the command name, so it is decrypted here, during construction,
        // through call-site cell 0.
        super(commandName(nameIndex & indexMask, nameKey));
        enableAsync();
        setCooldown(1D);
        // The alias array is sized by aliasCount, and the single decrypted alias is placed at
        // aliasSlot before the whole array is registered.
        String[] aliases = new String[aliasCount];
        aliases[aliasSlot] = aliasName(aliasIndex, aliasKey ^ aliasKeyMask);
        addAliases(aliases);
        setUsage(usageText(usageIndex, usageKey ^ usageKeyMask));
    }

    // Decrypts and caches the string at the given index; the call sites resolve this method by its name
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is folded with two constants, so the same index always yields the same
        // 64-bit DES key material for a given key argument.
        long mixedKey = key ^ 0x32L ^ 0x55a0eff8f0a2bee8L;
        // Decryption runs only on a cache miss; after the first call for an index the stored
        // string is returned directly.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // A failure to obtain the cipher or key factory is turned into an unchecked
                // exception, so the caller sees no checked error for it.
                throw new RuntimeException(TextStore.reveal("",
                        (byte) 16, 70));
            }
            // The 64-bit key is split big-endian into eight bytes: for key 0x1122334455667788,
            // byte 0 is 0x11 from the top shift, and for i = 3, shifting left by 24 and then right
            // by 56 isolates 0x44.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (mixedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (mixedKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The DES key comes from the eight bytes above, and the
            // IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The Base64 text for this index is decoded, decrypted, read as UTF-8 and cached in
            // one step, so a failure leaves the slot null and the next call retries.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    @Override
    public void execute(ChatSender sender, String label, String[] args) {
        // Only ChatConnection senders can reply, because later steps unwrap the connection to a
        // Player and look up its session.
        if (!(sender instanceof ChatConnection)) {
            sender.sendMessage(ChatMessages.PLAYERS_ONLY.format(new Object[playerOnlyArgCount]));
        } else if (!sender.hasPermission(permissionNode(permissionIndex, permissionKey))) {
            Object[] messageArgs = new Object[noPermissionArgCount];
            messageArgs[noPermissionSlot] = permissionName(permissionNameIndex, permissionNameKey);
            sender.sendMessage(ChatMessages.NO_PERMISSION.format(messageArgs));
        } else {
            ChatConnection connection = (ChatConnection) sender;
            if (args.length == 0) {
                Object[] messageArgs = new Object[usageArgCount];
                // The label is lowercased with Locale.ENGLISH, so the usage line reads the same
                // whatever the server's default locale is, for example under Turkish case rules.
                messageArgs[usageLabelSlot] = label.toLowerCase(Locale.ENGLISH);
                connection.sendMessage(ChatMessages.USAGE.format(messageArgs));
            } else {
                ChatSession session = ChatSession.of(connection);
                // The reply target is stored in the session's message state; it is null until
                // someone has been messaged, or after the offline branch below clears it.
                ChatProfile lastTarget = session.getMessageState().getLastTarget();
                if (lastTarget == null) {
                    connection.sendMessage(ChatMessages.NO_REPLY_TARGET.format(new Object[noTargetArgCount]));
                } else if (!session.getMessageState().isEnabled()) {
                    connection.sendMessage(ChatMessages.PRIVATE_MESSAGES_DISABLED.format(new Object[disabledArgCount]));
                } else {
                    // The lookup is by UUID among connections on this server; null means the
                    // target is not here and the remote branch below is tried.
                    ChatConnection target = plugin.getConnections().find(lastTarget.getUniqueId());
                    if (target != null) {
                        // The arguments from messageStart to the end are joined with the decrypted
                        // separator; with an empty range, or with pieces and separator that all
                        // join to nothing, the result is empty and rejected below.
                        String text = String.join(argumentSeparator(separatorIndex, separatorKey ^ separatorKeyMask),
                                (CharSequence[]) Arrays.copyOfRange(args, messageStart, args.length));
                        if (text.isEmpty()) {
                            connection.sendMessage(ChatMessages.EMPTY_MESSAGE.format(new Object[emptyArgCount]));
                        } else {
                            // The async flag is read once and shared by the event constructor and
                            // the run-or-schedule choice. The event's asynchronous flag has to
                            // agree with the thread that fires it.
                            boolean async = ChatConfig.ASYNC_CHAT.isEnabled();
                            Runnable runnable = () -> {
                                // The player is unwrapped before the online check, but it is only
                                // used once connection.isOnline() holds.
                                Player player = (Player) connection.unwrap();
                                if (connection.isOnline()) {
                                    AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(async, player, text, PlayerSet.create());
                                    // The event is marked before it is fired; the private send
                                    // below happens only if ChatListener.isIgnored still reports
                                    // true after every listener has run.
                                    ChatListener.markIgnored(event);
                                    if (((nChat) plugin).getBungeeManager().getMessenger() != null) {
                                        // The hash of the original text is stored only when a
                                        // proxy messenger exists, and it is stored before
                                        // listeners can change the message.
                                        session.setLastMessageHash(Integer.valueOf(text.hashCode()));
                                    }

                                    ((BukkitChatBootstrap) (nChat) plugin).getServer().getPluginManager().callEvent(event);
                                    // Listeners may rewrite the message, so emptiness is tested on
                                    // the event's value rather than on text.
                                    String message = event.getMessage();
                                    if (ChatListener.isIgnored(event) && !message.isEmpty()) {
                                        // Sender and target each get their own private channel
                                        // from the channel manager, with a boolean taken from the
                                        // two flag fields, and sendPrivate receives both channels.
                                        PrivateChannel channel1 = ((nChat) plugin).getChannelManager()
                                                .getPrivateChannel(connection, senderChannelFlag != 0);
                                        PrivateChannel channel2 = ((nChat) plugin).getChannelManager()
                                                .getPrivateChannel(target, targetChannelFlag != 0);
                                        ((nChat) plugin).getChatManager().sendPrivate(channel1, channel2, player,
                                                (Player) target.unwrap(), event.getMessage());
                                    }

                                }
                            };
                            // With async chat, the runnable runs at once on the thread running
                            // execute; otherwise it is handed to the plugin scheduler with
                            // scheduleFlag as its boolean option.
                            if (async) {
                                runnable.run();
                            } else {
                                plugin.getScheduler().runTask(scheduleFlag != 0, runnable);
                            }
                        }
                    } else {
                        // Remote delivery is only tried when the wrapper's environment type equals
                        // requiredType; any other type goes straight to the offline message.
                        if (((PluginWrapper) plugin).getEnvironment().getType() == requiredType) {
                            ChatMessageListener messageListener = plugin.getMessageListener();
                            if (messageListener != null) {
                                // The message listener maps UUIDs to remote player entries; a
                                // missing listener or a missing entry also falls through to the
                                // offline message.
                                ChannelWrapper remote = (ChannelWrapper) messageListener.getPlayersByUuid()
                                        .get(lastTarget.getUniqueId());
                                if (remote != null) {
                                    PrivateChannel channel = plugin.getChannelManager()
                                            .getPrivateChannel(connection, privateChannelFlag != 0);
                                    // An empty proxy server list allows delivery to the remote
                                    // entry as it is. A non-empty list allows it only when one
                                    // entry equals the remote's description.
                                    String[] proxyServers = channel.getProxyServers();
                                    if (proxyServers.length <= 0) {
                                        this.sendToChannel(connection, session, remote, args, label, channel);
                                        // The return after sendToChannel keeps the offline message
                                        // and the clearing of the reply target below from also
                                        // running.
                                        return;
                                    }

                                    String[] servers = proxyServers;
                                    int length = servers.length;

                                    for (int index = serverStart; index < length; ++index) {
                                        String server = servers[index];
                                        if (server.equals(remote.getDescription())) {
                                            this.sendToChannel(connection, session, remote, args, label, channel);
                                            return;
                                        }
                                    }
                                }
                            }
                        }

                        // Reached whenever neither local nor remote delivery happened. The
                        // target's stored name is shown, and the reply target is cleared, so the
                        // next attempt reports NO_REPLY_TARGET.
                        Object[] messageArgs = new Object[offlineArgCount];
                        messageArgs[offlineNameSlot] = lastTarget.getName();
                        connection.sendMessage(ChatMessages.PLAYER_OFFLINE.format(messageArgs));
                        session.getMessageState().setLastTarget((ChatProfile) null);
                    }
                }
            }
        }
    }

    private static void loadStrings() {
        try {
            // The master key is set here and folded with the same constant that a uses, before
            // being split into eight DES key bytes.
            stringKey = -8871631149883329204L;
            long key = stringKey ^ 0x55a0eff8f0a2bee8L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With stages set to 1, the loop makes a single pass with stage 0, and that pass
            // writes encodedStrings 0 to 6.
            int stages = 1;
            for (int stage = 0; stage < stages; stage++) {
                switch (stage) {
                    case 0:
                        encodedStrings[0] = TextPool.decode("",
                                (byte) 77, 66);
                        encodedStrings[1] = TextTable.unmask("",
                                (byte) 77, 69);
                        encodedStrings[2] = TextBank.decode("",
                                (byte) 77, 66);
                        encodedStrings[3] = TextCache.unmask("",
                                (byte) 77, 69);
                        encodedStrings[4] = TextIndex.decode("",
                                (byte) 77, 66);
                        encodedStrings[5] = TextArchive.unscramble("",
                                (byte) 77, 67);
                        encodedStrings[6] = TextLedger.decipher("",
                                (byte) 77, 68);
                        break;
                    case 1:
                        encodedStrings[0] = TextRegistry.unpack("",
                                (byte) 77, 65);
                        encodedStrings[1] = TextCatalog.decode("",
                                (byte) 77, 66);
                        encodedStrings[2] = TextArchive.decipher("",
                                (byte) 77, 68);
                        encodedStrings[3] = TextBank.unpack("",
                                (byte) 77, 65);
                        encodedStrings[4] = TextLibrary.decode("",
                                (byte) 77, 66);
                        encodedStrings[5] = TextStore.decipher("",
                                (byte) 77, 68);
                        encodedStrings[6] = TextIndex.unscramble("",
                                (byte) 77, 67);
                        break;
                    case 2:
                        encodedStrings[0] = TextRecord.decode("",
                                (byte) 77, 66);
                        break;
                    case 4:
                        encodedStrings[0] = TextBundle.decipher("",
                                (byte) 77, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, is rethrown unchanged through rethrow, so it escapes
            // the static initializer as the original throwable.
            throw rethrow(thrown);
        }
    }

    // Bootstrap for the string call sites: binds them to the static method named "a"
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The call site starts out targeting the lookup of a static method whose descriptor comes
        // from a decoded string, and asType adapts it to the type the caller asked for.
        try {
            return new MutableCallSite(lookup.findStatic(ChatCommand2.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(TextRegistry.unmask("",
                    (byte) 19, 69), ChatCommand2.class.getClassLoader())).asType(type));
        } catch (Exception exception) {
            // The error message includes the requested name and type, which are the only details
            // the caller supplied.
            throw new RuntimeException(TextShelf.decipher("",
                    (byte) 19, 68) + name + TextVault.reveal("", (byte) 19, 70)
                    + type.toString(), exception);
        }
    }

    private void sendToChannel(ChatConnection connection, ChatSession session, ChannelWrapper remote, String[] args,
            String label, PrivateChannel channel) {
        // Unlike execute, all arguments are joined here, starting at index 0, with the channel
        // separator text.
        String text = String.join(channelSeparator(channelSeparatorIndex, channelSeparatorKey ^ channelSeparatorKeyMask),
                (CharSequence[]) args);
        // An empty join result is rejected with the same EMPTY_MESSAGE as local delivery, using
        // its own argument-count field.
        if (text.isEmpty()) {
            connection.sendMessage(ChatMessages.EMPTY_MESSAGE.format(new Object[channelEmptyArgCount]));
        } else {
            boolean async = ChatConfig.ASYNC_CHAT.isEnabled();
            Runnable runnable = () -> {
                // Here the online check comes before unwrapping the player, so an offline
                // connection is never unwrapped.
                if (connection.isOnline()) {
                    Player player = (Player) connection.unwrap();
                    AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(async, player, text, PlayerSet.create());
                    // The same mark, fire and recheck sequence as local delivery decides whether
                    // sendToServer runs; the possibly rewritten event message is what gets
                    // forwarded.
                    ChatListener.markIgnored(event);
                    if (((nChat) plugin).getBungeeManager().getMessenger() != null) {
                        session.setLastMessageHash(Integer.valueOf(text.hashCode()));
                    }

                    ((BukkitChatBootstrap) (nChat) plugin).getServer().getPluginManager().callEvent(event);
                    String message = event.getMessage();
                    if (ChatListener.isIgnored(event) && !message.isEmpty()) {
                        ((nChat) plugin).getChatManager().sendToServer(channel, player, session, remote, message, null,
                                channelMode);
                    }

                }
            };
            if (async) {
                runnable.run();
            } else {
                // The scheduled path uses channelScheduleFlag, which is kept separate from the
                // flag used for local delivery.
                plugin.getScheduler().runTask(channelScheduleFlag != 0, runnable);
            }
        }
    }

    /**
     * Generic erasure lets a checked throwable pass through a method that declares none; the
     * declared RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String commandName(int index, long key) {
        // Cell 0 caches the call site for the command name; the first caller builds it, and later
        // callers reuse whatever Linkage.keep stored.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                // A LinkageError is cached as well, so every later call rethrows that same error
                // from get() instead of trying to link again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target's type to be exactly (int, long)String; Linkage.site
            // has already checked this against stringType().
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Linkage.pass rethrows decryption or invocation failures unwrapped, including checked
            // exceptions thrown by a.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap method handle that the call-site cells share.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ChatCommand2.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup exceptions are converted into the matching LinkageError before
                // caching, so get() can throw them unchecked.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches the bootstrap signature: a lookup, a name and a requested type, returning
        // Object.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType stringType() {
        // Every string accessor call site must have this shape: index and key in, decrypted text
        // out.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String aliasName(int index, long key) {
        // Cell 2 caches the alias call site; its linking and failure handling work like
        // commandName's.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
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

    private static String usageText(int index, long key) {
        // Cell 3 caches the usage-text call site, and the constructor passes it usageKey XORed
        // with usageKeyMask.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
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

    private static String permissionNode(int index, long key) {
        // Cell 4 caches the permission-node call site, which execute checks before anything else
        // involving arguments.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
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

    private static String permissionName(int index, long key) {
        // Cell 5 caches the call site for the permission name shown in the no-permission message.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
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

    private static String argumentSeparator(int index, long key) {
        // Cell 6 caches the call site for the separator used to join arguments for local delivery.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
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

    private static String channelSeparator(int index, long key) {
        // Cell 7 caches the call site for the separator used by sendToChannel.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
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

    // Lazily linked call sites and method handles, one cell each
    private static final class Linkage {
        /**
         * Eight cells: 0 and 2 to 7 hold call sites for string accessors, and 1 holds the
         * bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
        /**
         * Exactly one of value and error is meant to be used: get() throws error when it is
         * present and otherwise returns value.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first stored result for a cell when threads race, and
            // reading the cell back makes every caller use that same winner.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are passed in the order lookup, name, type, so arguments[2] is the
                // requested MethodType used in the check below.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // A call site whose target type differs from the requested type is rejected here,
                // before invokeExact could fail later.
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

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap must take at least two parameters with a Lookup first; otherwise
                // it is rejected before it is invoked.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passing the result through an identity handle for the requested class
                // (arguments[2]) casts it to that type.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError that is already the cause is returned as it is; otherwise the
            // exception type picks the error, with IncompatibleClassChangeError as the fallback.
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
            // The new error's cause is the original cause when one exists, and otherwise the
            // reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, and it is used by every string accessor to
         * pass failures through without wrapping.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
