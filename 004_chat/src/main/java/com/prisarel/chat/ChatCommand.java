/*
 * Backs a player-only reply command: it finds the sender's last conversation partner and delivers
 * the joined arguments as a private message, either to a local player or, in proxy mode, to a
 * player on another server. The command's name, alias, description, permission and join separator
 * come from an encrypted string table that is filled once by the static initializer. Each text is
 * reached through a decodeSite method, which links a call site lazily through CallSiteCache and a
 * bootstrap method. That site targets the method `a`, which decrypts and caches the entry. Message
 * delivery runs as a task that fires a chat event first and sends only when
 * ChatEventFilter.isIgnored reports true afterwards.
 */
package com.prisarel.chat;

import com.prisarel.chat.channel.PrivateChannel;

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

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatCommand extends ChatService<nChat> {

    public ChatCommand() {
        // The index expression 0 & -1 evaluates to 0, so the command name is table entry 0; the
        // static table is already filled because class initialization finishes before this
        // constructor runs.
        super(decodeSite0(zeroFlag & reverseInt, reverseLong));
        enableAsync();
        setCooldown(1.0);
        String[] aliases = new String[aliasCount];
        // aliasSite & -1 keeps 1, so the single alias is table entry 1.
        aliases[indexZero] = decodeSite1(aliasSite & reverseIntAlias, reverseLongAlias);
        addAliases(aliases);
        // descriptionSite & descriptionMask is 2 & -1 = 2, so the description is table entry 2.
        setDescription(decodeSite2(descriptionSite & descriptionMask, reverseLongDescription));
    }

    @Override
    public void perform(ChatTarget user, String command, String[] args) {
        if (!(user instanceof ChatUser)) {
            user.sendMessage(Messages.PLAYER_ONLY.format());
            return;
        }
        // The permission text is entry 3; sendLongMask equals 1, so this XOR flips only the lowest
        // key bit, and `a` flips it back with its own XOR by 1L.
        if (!user.hasPermission(decodeSite3(sendIntKey, sendLongKey ^ sendLongMask))) {
            user.sendMessage(Messages.NO_PERMISSION.format(decodeSite4(decryptIntKey, decryptLongKey ^ decryptLongMask)));
            return;
        }
        ChatUser player = (ChatUser) user;
        // With no arguments the usage text gets the command label lowercased under the English
        // locale, which keeps the result independent of the server's default locale.
        if (args.length == 0) {
            player.sendMessage(Messages.USAGE.format(command.toLowerCase(Locale.ENGLISH)));
            return;
        }
        ChannelManager channelManager = ChannelManager.of(player);
        // A reply needs a stored last partner; without one the sender is told there is no target
        // and nothing else happens.
        ChatLogEntry entry = channelManager.getConversation().getLastPartner();
        if (entry == null) {
            player.sendMessage(Messages.NO_REPLY_TARGET.format());
            return;
        }
        if (!channelManager.getConversation().isEnabled()) {
            player.sendMessage(Messages.REPLY_DISABLED.format());
            return;
        }
        // A null result means the partner is not a local user, and only then is the proxy path
        // tried.
        ChatUser target = plugin.getUserManager().getUser(entry.getId());
        if (target == null) {
            // The proxy path needs every one of these: server mode equal to proxyMode, a listener,
            // and a proxy entry for the partner's id; if any is missing, control falls through to
            // the offline message.
            if (plugin.getSettings().getServerMode() == proxyMode) {
                ProxyMessageListener proxyMessageListener = plugin.getProxyMessageListener();
                if (proxyMessageListener != null) {
                    ProxyChatEntry proxyEntry = proxyMessageListener.getEntries().get(entry.getId());
                    if (proxyEntry != null) {
                        PrivateChannel channel = plugin.getPrivateChannels().getChannel(player, proxyFlag != 0);
                        String[] proxyServers = channel.getProxyServers();
                        // An empty server list puts no restriction on delivery; otherwise the
                        // partner's server name must equal one entry exactly, case included.
                        if (proxyServers.length <= 0) {
                            sendToProxy(player, channelManager, proxyEntry, args, command, channel);
                            return;
                        }
                        for (String server : proxyServers) {
                            if (server.equals(proxyEntry.getServerName())) {
                                sendToProxy(player, channelManager, proxyEntry, args, command, channel);
                                return;
                            }
                        }
                    }
                }
            }
            // Clearing the last partner after the offline notice means the next reply attempt gets
            // the no-target message instead of this one.
            player.sendMessage(Messages.PLAYER_OFFLINE.format(entry.getName()));
            channelManager.getConversation().setLastPartner(null);
            return;
        }
        // copyStartIndex is 0, so every argument is joined with the separator from entry 5; for
        // args {"hi","there"} the copy is the whole array.
        String message = String.join(decodeSite5(channelIntKey, channelLongKey), Arrays.copyOfRange(args, copyStartIndex, args.length));
        // An empty result is still possible when the arguments themselves are empty strings.
        if (message.isEmpty()) {
            player.sendMessage(Messages.EMPTY_MESSAGE.format());
            return;
        }
        // The flag is read once, and the same value sets the event's asynchronous flag and decides
        // below whether the task runs inline or is handed to a scheduler.
        boolean async = Platform.current.isAsync();
        Runnable task = () -> {
            Player player1 = (Player) player.getHandle();
            // The task may run later, so the sender's online state is checked again inside it.
            if (!player.isOnline()) {
                return;
            }
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(async, player1, message, SynchronizedPlayerSet.create());
            ChatEventFilter.prepare(event);
            // The hash comes from the message before listeners run, so edits made by listeners do
            // not change the recorded value; nothing is recorded while the tracker has no storage.
            if (plugin.getMessageTracker().getStorage() != null) {
                channelManager.addMessageHash(message.hashCode());
            }
            plugin.getServer().getPluginManager().callEvent(event);
            String eventMessage = event.getMessage();
            // Delivery uses the message after listeners ran, and it is skipped when
            // ChatEventFilter.isIgnored is false or a listener emptied the message.
            if (ChatEventFilter.isIgnored(event) && !eventMessage.isEmpty()) {
                PrivateChannel channel1 = plugin.getPrivateChannels().getChannel(player, channel1Flag != 0);
                PrivateChannel channel2 = plugin.getPrivateChannels().getChannel(target, channel2Flag != 0);
                plugin.getPrivateMessenger().send(channel1, channel2, player1, (Player) target.getHandle(), event.getMessage());
            }
        };
        if (async) {
            task.run();
        } else {
            // asyncFlag3 is 0, so the scheduler is requested with false.
            plugin.getScheduler(asyncFlag3 != 0).execute(task);
        }
    }

    /**
     * Does the same work as the local branch of perform, but hands the message to the private
     * messenger together with the proxy entry and the already chosen channel, with no local target
     * player.
     */
    private void sendToProxy(
            ChatUser player,
            ChannelManager session,
            ProxyChatEntry entry,
            String[] args,
            String command,
            PrivateChannel channel) {
        String message = String.join(decodeSite6(joinIntKey, joinLongKey ^ joinLongMask), args);
        if (message.isEmpty()) {
            player.sendMessage(Messages.EMPTY_MESSAGE.format());
            return;
        }
        boolean async = Platform.current.isAsync();
        Runnable task = () -> {
            // Here the online check comes before the handle is fetched, so a sender who left never
            // has their handle cast.
            if (!player.isOnline()) {
                return;
            }
            Player player1 = (Player) player.getHandle();
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(async, player1, message, SynchronizedPlayerSet.create());
            ChatEventFilter.prepare(event);
            if (plugin.getMessageTracker().getStorage() != null) {
                session.addMessageHash(message.hashCode());
            }
            plugin.getServer().getPluginManager().callEvent(event);
            String eventMessage = event.getMessage();
            if (ChatEventFilter.isIgnored(event) && !eventMessage.isEmpty()) {
                // The last two arguments are null and dispatchFlag, which is 0.
                plugin.getPrivateMessenger().send(channel, player1, session, entry, eventMessage, null, dispatchFlag);
            }
        };
        if (async) {
            task.run();
        } else {
            // asyncFlag2 is 0, so this also requests the scheduler with false.
            plugin.getScheduler(asyncFlag2 != 0).execute(task);
        }
    }

    private static final int zeroFlag = 0;
    /**
     * Integer.reverse(-1) is still -1 because all 32 bits are set, so masking an index with it
     * keeps the index unchanged.
     */
    private static final int reverseInt = Integer.reverse(-1);
    private static final long reverseLong = Long.reverse(13404767311805605L);
    private static final int aliasCount = 1;
    private static final int indexZero = 0;
    private static final int aliasSite = 1;
    private static final int reverseIntAlias = Integer.reverse(-1);
    private static final long reverseLongAlias = Long.reverse(13404767311805605L);
    private static final int descriptionSite = 2;
    private static final int descriptionMask = -1;
    private static final long reverseLongDescription = Long.reverse(13404767311805605L);
    private static final int sendIntKey = 3;
    private static final long sendLongKey = Long.reverse(-9209967269542970203L);
    /**
     * Reversing Long.MIN_VALUE moves its only set bit from position 63 to position 0, so this mask
     * equals 1.
     */
    private static final long sendLongMask = Long.reverse(Long.MIN_VALUE);
    private static final int decryptIntKey = 4;
    private static final long decryptLongKey = Long.reverse(-9209967269542970203L);
    private static final long decryptLongMask = Long.reverse(Long.MIN_VALUE);
    private static final int proxyMode = 9;
    private static final int proxyFlag = 1;
    private static final int channelIntKey = 5;
    private static final long channelLongKey = Long.reverse(13404767311805605L);
    private static final int copyStartIndex = 0;
    private static final int asyncFlag3 = 0;
    private static final int joinIntKey = 6;
    private static final long joinLongKey = Long.reverse(-9209967269542970203L);
    private static final long joinLongMask = Long.reverse(Long.MIN_VALUE);
    private static final int asyncFlag2 = 0;
    private static final int dispatchFlag = 0;
    private static final int channel1Flag = 0;
    private static final int channel2Flag = 0;
    /**
     * Both arrays have seven slots, one for each index 0 to 6 that the seven decodeSite callers
     * pass.
     */
    private static final int cacheSize = 7;
    private static final int encodedSize = 7;

    /**
     * Assigned by initStrings, which XORs it with the constant that `a` also uses to form the
     * 64-bit key value.
     */
    private static long keyLong;

    /**
     * Holds decrypted text by table index; a null slot means that entry has not been decrypted
     * yet.
     */
    private static String[] cache = new String[cacheSize];

    /**
     * Base64 ciphertext by index, written once during class initialization and read by `a` on
     * first use of each index.
     */
    private static String[] encodedStrings = new String[encodedSize];
    static {
        // Runs before any constructor or decodeSite call; if initStrings throws, class
        // initialization fails and the class cannot be used.
        initStrings();
    }

    // Fills the encrypted string table; the loop only ever takes the first branch.
    private static void initStrings() {
        long k;
        byte[] keyData;
        Cipher cipher;
        keyLong = -6539974769063103487L;
        k = keyLong ^ 0x3975ff0ac514fd76L;
        try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyData = new byte[8];
            // The key bytes are taken from the most significant byte down: for k =
            // 0x0102030405060708 the array becomes 01, 02, … 08.
            keyData[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; i++) {
                keyData[i] = (byte) ((k << (i * 8)) >>> 56);
            }
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int j = 0; j < count; j++) {
                switch (j) {
                case 0:
                    encodedStrings[0] = StringDecoder8.decode("", (byte) 121, 68);
                    encodedStrings[1] = StringDecoderM.decode("", (byte) 121, 68);
                    encodedStrings[2] = PhraseCodec.decrypt("", (byte) 121, 69);
                    encodedStrings[3] = StringDecoder9.unmask("", (byte) 121, 67);
                    encodedStrings[4] = DescriptorCodec.reveal("", (byte) 121, 65);
                    encodedStrings[5] = MessageStringDecrypter.unscramble("", (byte) 121, 70);
                    encodedStrings[6] = StringDecoderE.unmask("", (byte) 121, 67);
                    break;
                case 1:
                    encodedStrings[0] = MessageStringDecrypter.decode("", (byte) 121, 68);
                    encodedStrings[1] = StringDecoder5.unmask("", (byte) 121, 67);
                    encodedStrings[2] = MessageStringDecrypter.decrypt("", (byte) 121, 69);
                    encodedStrings[3] = StringDecoder16.decode("", (byte) 121, 68);
                    encodedStrings[4] = StringDecoder16.decode("", (byte) 121, 68);
                    encodedStrings[5] = ByteStringDecoder.unpack("", (byte) 121, 66);
                    encodedStrings[6] = ByteStringDecoder.unscramble("", (byte) 121, 70);
                    break;
                case 2:
                    encodedStrings[0] = StringDecoder5.unscramble("", (byte) 121, 70);
                    break;
                case 4:
                    encodedStrings[0] = DescriptorCodec.unmask("", (byte) 121, 67);
                    break;
                }
            }
        } catch (Throwable ex) {
            // Checked crypto exceptions leave through rethrowUnchecked unchanged instead of being
            // wrapped, so the initializer needs no throws clause.
            throw rethrowUnchecked(ex);
        }
    }

    // Decrypts and caches a table entry; found by name from the call-site bootstrap.
    private static String a(int index, long keyMaterial) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long k = keyMaterial ^ 1L ^ 0x3975ff0ac514fd76L;
        // A decryption runs only the first time an index is asked for; later calls return the
        // cached String.
        if (cache[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                // A failure to obtain the cipher or key factory becomes an unchecked exception
                // with a message from LabelCodec.
                throw new RuntimeException(LabelCodec.unpack("", (byte) 71, 66));
            }
            byte[] keyData = new byte[8];
            keyData[0] = (byte) (k >>> 56);
            // Same big-endian split as in initStrings, so the same 64-bit value always yields the
            // same eight key bytes.
            for (int i = 1; i < 8; i++) {
                keyData[i] = (byte) ((k << (i * 8)) >>> 56);
            }
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyData)),
                    new IvParameterSpec(new byte[8]));
            // The table entry is Base64-decoded, decrypted, and the plaintext bytes are read as
            // UTF-8.
            cache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return cache[index];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }

    private static String decodeSite0(int arg0, long arg1) {
        // Cell 0 is this site's slot; the call site is linked only on the first call, and a link
        // failure is stored so that later calls rethrow the same error.
        CallSiteCache cached = CallSiteCache.cells.get(0);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(0, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError linkageError) {
                cached = CallSiteCache.store(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs an exact (int, long) to String match, which link checked against
            // decodeType; the cast to String is part of that exact type.
            return (String) ((java.lang.invoke.CallSite) cached.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw CallSiteCache.throwUnchecked(throwable);
        }
    }

    /**
     * Looks up a static method by name and descriptor, adapts it with asType to the requested
     * type, and wraps it in a MutableCallSite; any lookup failure becomes a RuntimeException whose
     * message includes the requested name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatCommand.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(BootstrapTypeDecoder.decrypt("", (byte) 102, 69),
                            ChatCommand.class.getClassLoader())).asType(type));
        } catch (Exception ex) {
            throw new RuntimeException(BootstrapErrorDecoder.unscramble("", (byte) 102, 70) + name
                    + BootstrapDetailDecoder.unpack("", (byte) 102, 66) + type.toString(), ex);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap handle that all seven decodeSite methods share, so the
        // reflective lookup runs once.
        CallSiteCache cached = CallSiteCache.cells.get(1);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(1, MethodHandles.lookup().findStatic(ChatCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflective) {
                // Reflection failures are turned into the matching LinkageError so they can be
                // stored and rethrown like the failures in the decodeSite methods.
                cached = CallSiteCache.store(1, null, CallSiteCache.toLinkageError(reflective));
            } catch (LinkageError linkageError) {
                cached = CallSiteCache.store(1, null, linkageError);
            }
        }
        return (MethodHandle) cached.get();
    }

    /**
     * Matches the parameters that bootstrap declares: a lookup, a name and a method type,
     * returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] args = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, args);
    }

    /**
     * The (int, long) to String type shared by every decodeSite invocation and checked by link.
     */
    private static MethodType decodeType() {
        Class<?>[] args = { int.class, long.class };
        return MethodType.methodType(String.class, args);
    }

    private static String decodeSite1(int arg0, long arg1) {
        // Same pattern as decodeSite0, using cell 2; the following decodeSite methods use cells 3
        // to 7 in turn.
        CallSiteCache cached = CallSiteCache.cells.get(2);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(2, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError linkageError) {
                cached = CallSiteCache.store(2, null, linkageError);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cached.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw CallSiteCache.throwUnchecked(throwable);
        }
    }

    private static String decodeSite2(int arg0, long arg1) {
        CallSiteCache cached = CallSiteCache.cells.get(3);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(3, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError linkageError) {
                cached = CallSiteCache.store(3, null, linkageError);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cached.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw CallSiteCache.throwUnchecked(throwable);
        }
    }

    private static String decodeSite3(int arg0, long arg1) {
        CallSiteCache cached = CallSiteCache.cells.get(4);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(4, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError linkageError) {
                cached = CallSiteCache.store(4, null, linkageError);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cached.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw CallSiteCache.throwUnchecked(throwable);
        }
    }

    private static String decodeSite4(int arg0, long arg1) {
        CallSiteCache cached = CallSiteCache.cells.get(5);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(5, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError linkageError) {
                cached = CallSiteCache.store(5, null, linkageError);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cached.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw CallSiteCache.throwUnchecked(throwable);
        }
    }

    private static String decodeSite5(int arg0, long arg1) {
        CallSiteCache cached = CallSiteCache.cells.get(6);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(6, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError linkageError) {
                cached = CallSiteCache.store(6, null, linkageError);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cached.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw CallSiteCache.throwUnchecked(throwable);
        }
    }

    private static String decodeSite6(int arg0, long arg1) {
        CallSiteCache cached = CallSiteCache.cells.get(7);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(7, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError linkageError) {
                cached = CallSiteCache.store(7, null, linkageError);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cached.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw CallSiteCache.throwUnchecked(throwable);
        }
    }

    // Lazily linked call sites, one cell per site; a failed link is remembered and rethrown.
    private static final class CallSiteCache {
        /**
         * Eight cells: cell 1 holds the bootstrap handle, and cells 0 and 2 to 7 hold the call
         * sites for decodeSite0 to decodeSite6.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteCache> cells =
                new java.util.concurrent.atomic.AtomicReferenceArray<>(8);

        /**
         * Exactly one of value and error is meaningful; error wins in get.
         */
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache store(int index, Object value, LinkageError error) {
            // compareAndSet lets the first writer win; a thread that loses the race returns the
            // value already stored, so every caller of an index sees the same link result.
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                // A stored link failure is thrown again on every access instead of retrying the
                // link.
                throw error;
            }
            return value;
        }

        static Object link(MethodHandle bootstrap, Object... args) {
            try {
                // The arguments are lookup, name and type, in the order that bootstrap expects.
                Object linked = bootstrap.invokeWithArguments(args);
                if (!(linked instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType; a site whose target has a different type is
                // rejected before invokeExact can fail at the call.
                if (!((java.lang.invoke.CallSite) linked).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return linked;
            } catch (Error error) {
                throw error;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        static Object linkConstant(MethodHandle bootstrap, Object... args) {
            try {
                // The bootstrap must take at least two parameters with a Lookup first; the result
                // is passed through an identity handle of the class in args[2].
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        static LinkageError toLinkageError(ReflectiveOperationException ex) {
            // A LinkageError cause is reused as it is; otherwise each reflective exception type
            // maps to its linkage counterpart, such as NoSuchMethodException to NoSuchMethodError.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException)
                error = new IllegalAccessError(ex.getMessage());
            if (ex instanceof NoSuchMethodException)
                error = new NoSuchMethodError(ex.getMessage());
            if (ex instanceof NoSuchFieldException)
                error = new NoSuchFieldError(ex.getMessage());
            // The original cause is kept, or the reflective exception itself when it has no cause.
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException throwUnchecked(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
