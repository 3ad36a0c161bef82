/*
 * Turns each configured public chat channel into its own server command that either focuses the
 * sender on that channel or sends one message into it. register builds one ChannelCommand per
 * lower-cased command name and keeps the registrar it gets back in a shared static map guarded by
 * that map's monitor; clearAll calls start() on every stored registrar and empties the map.
 * execute and tabComplete check permissions, mutes and player visibility. They build permission
 * suffixes, usage text and separators from strings held as Base64 cipher text in a static table.
 * Sixteen decryptSite methods fetch those strings: each lazily links a call site through a
 * bootstrap handle and invokes its target with an (int, long) pair, and a(int, long) decrypts one
 * table entry and caches the plain text.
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

public class ChannelCommand
extends AbstractChatCommand<nChat> {
    /**
     * Base64 cipher text, one entry per string index; filled by initEncryptedStrings and read by
     * a, which decrypts an entry the first time its index is asked for.
     */
    private static String[] encryptedTable;
    /**
     * Plain-text cache parallel to encryptedTable: a null slot means the index has not been
     * decrypted yet, so a(index, ...) fills it once and later calls return the stored string.
     */
    private static String[] decryptedCache2;
    private static int encryptedTableSize;
    private static int decryptedCacheSize;
    /**
     * Set at the start of initEncryptedStrings and XORed there with a fixed mask to give the
     * 64-bit value whose eight bytes form the DES key.
     */
    private static long keySeed;
    /**
     * The keyIndex and keyLong fields are the operand pairs passed to the decryptSite methods.
     * Where a site has two of one kind, they are combined at the call with & for indexes or ^ for
     * longs, so only the combined value reaches the decrypting target.
     */
    private static int keyIndex0a;
    private static int keyIndex0b;
    private static long keyLong0;
    /**
     * argCount fields size the Object arrays handed to Messages.format, and argIndex fields pick
     * the slot that receives the substituted value. Each argIndex must stay below its paired
     * argCount, or the store throws ArrayIndexOutOfBoundsException.
     */
    private static int argIndexA;
    private static int keyIndex1;
    private static long keyLong1a;
    private static long keyLong1b;
    private static int argCountA;
    private static int argCountNone;
    private static int keyIndex2;
    private static long keyLong2;
    private static int keyIndex3;
    private static long keyLong3;
    private static int argCountB;
    private static int argIndexB;
    private static int argCountC;
    private static int argIndexC;
    private static int argCountD;
    private static int argIndexD;
    private static int keyIndex4;
    private static long keyLong4a;
    private static long keyLong4b;
    private static int keyIndex5;
    private static long keyLong5a;
    private static long keyLong5b;
    private static int keyIndex6;
    private static long keyLong6a;
    private static long keyLong6b;
    private static int keyIndex7;
    private static long keyLong7a;
    private static long keyLong7b;
    private static int keyIndex8;
    private static long keyLong8a;
    private static long keyLong8b;
    private static int keyIndex9;
    private static long keyLong9;
    private static int keyIndex10a;
    private static int keyIndex10b;
    private static long keyLong10;
    private static int keyIndex11;
    private static long keyLong11a;
    private static long keyLong11b;
    private static int keyIndex12;
    private static long keyLong12a;
    private static long keyLong12b;
    private static int keyIndex13a;
    private static int keyIndex13b;
    private static long keyLong13;
    private static int keyIndex14a;
    private static int keyIndex14b;
    private static long keyLong14;
    private static int keyIndex15;
    private static long keyLong15;
    /**
     * The channel this command instance serves; its permission, name and proxy server list drive
     * every check in execute and tabComplete.
     */
    private final PublicChannel channel;
    private static int argCountR;
    private static int argCountU;
    /**
     * Maps a lower-cased command name to the registrar returned by attachTo. All access is
     * synchronized on the map itself, so register and clearAll never interleave.
     */
    private static final HashMap<String, DynamicCommandRegistrar> channelCache;
    /**
     * Compared with the runtime state in tabComplete; proxy player names are gathered only when
     * the two are equal.
     */
    private static int proxyStateExpected;
    /**
     * register copies aliases only when getCommands() has more than minCommandArgs entries,
     * starting at firstArgIndex.
     */
    private static int minCommandArgs;
    private static int firstArgIndex;
    /**
     * Only the low bit of each of these ints matters: tabComplete's filters test (field & 1) != 0,
     * so each field fixes whether one branch keeps or drops a name.
     */
    private static int notSelfBitA;
    private static int notSelfBitB;
    private static int onlineHiddenBit;
    private static int onlineVisibleBit;
    private static int proxyVisibleFlag;
    private static int selfNameTrueBit;
    private static int selfNameFalseBit;
    private static int unlistedProxyBit;
    private static int listedProxyBit;

    /**
     * Rejects senders that are not players, then stops on a mute or a block unless the sender
     * holds the channel permission plus an extra suffix. With no arguments it either shows a
     * clickable usage line or, when ChatSettings.skipSender is enabled, checks two permission
     * gates and focuses the channel. With arguments it joins them into one message and hands it to
     * a Runnable that fires a chat event and dispatches the result.
     */
    @Override
    protected void execute(CommandSenderView chatSender, String string, String[] stringArray) {
        // Only RemoteChatPeer senders have a player and a channel manager. Anything else gets
        // PLAYERS_ONLY, formatted with an argCountNone-sized array, and the command ends.
        if (!(chatSender instanceof RemoteChatPeer)) {
            Messages messages = Messages.PLAYERS_ONLY;
            Object[] objectArray = new Object[argCountNone];
            chatSender.sendMessage(messages.format(objectArray));
            return;
        }
        RemoteChatPeer remoteChatPeer = (RemoteChatPeer)chatSender;
        ChannelManager channelManager = ChannelManager.of(remoteChatPeer);
        // The permission tested is the channel's permission with a decrypted suffix appended;
        // holding it skips both the mute check and the block check below.
        boolean bl2 = remoteChatPeer.hasPermission(this.channel.getPermission() + ChannelCommand.decryptSite0(keyIndex0a & keyIndex0b, keyLong0));
        if (!bl2) {
            // The mute is checked before the global block, so a channel that is both muted and
            // blocked reports CHANNEL_MUTED.
            if (channelManager.isChannelMuted(this.channel)) {
                Messages messages = Messages.CHANNEL_MUTED;
                Object[] objectArray = new Object[argCountR];
                remoteChatPeer.sendMessage(messages.format(objectArray));
                return;
            }
            if (ChatToggles.instance.isChannelBlocked(this.channel)) {
                Messages messages = Messages.CHANNEL_BLOCKED;
                Object[] objectArray = new Object[argCountU];
                remoteChatPeer.sendMessage(messages.format(objectArray));
                return;
            }
        }
        // An empty argument list means the sender wants either the usage line or a change of
        // focus, not to send text.
        if (stringArray.length == 0) {
            // With skipSender disabled, the usage message gets the lower-cased label inserted
            // after a decrypted prefix. The component sent carries hover text and a click command
            // that ends in the channel name.
            if (!ChatSettings.skipSender.isEnabled()) {
                Messages messages = Messages.CHANNEL_USAGE;
                Object[] objectArray = new Object[argCountA];
                objectArray[argIndexA] = ChannelCommand.decryptSite1(keyIndex1, keyLong1a ^ keyLong1b) + string.toLowerCase();
                remoteChatPeer.sendObject(ComponentType.createTextComponent(messages.format(objectArray)).editShowText(ChannelCommand.decryptSite3(keyIndex3, keyLong3)).editRunCommand(ChannelCommand.decryptSite2(keyIndex2, keyLong2) + this.channel.getName()).component());
                return;
            }
            String permission = this.channel.getPermission();
            // Holding either of two suffixed permissions passes this first gate. A failure reports
            // the permission built with a third suffix, not either of the ones tested.
            boolean bl3 = remoteChatPeer.hasPermission(permission + ChannelCommand.decryptSite4(keyIndex4, keyLong4a ^ keyLong4b)) || remoteChatPeer.hasPermission(permission + ChannelCommand.decryptSite5(keyIndex5, keyLong5a ^ keyLong5b));
            if (!bl3) {
                Messages messages = Messages.NO_PERMISSION;
                Object[] objectArray = new Object[argCountB];
                objectArray[argIndexB] = permission + ChannelCommand.decryptSite6(keyIndex6, keyLong6a ^ keyLong6b);
                remoteChatPeer.sendMessage(messages.format(objectArray));
                return;
            }
            // A second, separate suffixed permission must also be held before the focus changes,
            // so both gates must pass.
            boolean bl4 = remoteChatPeer.hasPermission(permission + ChannelCommand.decryptSite7(keyIndex7, keyLong7a ^ keyLong7b));
            if (!bl4) {
                Messages messages = Messages.NO_PERMISSION;
                Object[] objectArray = new Object[argCountC];
                objectArray[argIndexC] = permission + ChannelCommand.decryptSite8(keyIndex8, keyLong8a ^ keyLong8b);
                remoteChatPeer.sendMessage(messages.format(objectArray));
                return;
            }
            // Focus is set on the profile obtained from the channel manager, and CHANNEL_FOCUSED
            // reports the channel name in slot argIndexD.
            channelManager.getProfile().setFocusedChannel(this.channel);
            Messages messages = Messages.CHANNEL_FOCUSED;
            Object[] objectArray = new Object[argCountD];
            objectArray[argIndexD] = this.channel.getName();
            remoteChatPeer.sendMessage(messages.format(objectArray));
            return;
        }
        // The arguments are joined with a decrypted separator into a single message text; for
        // example, arguments {"a","b","c"} with separator s give "a" + s + "b" + s + "c".
        String string2 = String.join(ChannelCommand.decryptSite9(keyIndex9, keyLong9), stringArray);
        // skipOthers decides both the event's async flag and where the Runnable runs: inline on
        // the calling thread when enabled, otherwise through the owner's executor for that flag.
        boolean bl = ChatSettings.skipOthers.isEnabled();
        Runnable runnable = () -> {
            Player player = (Player)remoteChatPeer.getPlayer();
            // The player is fetched before the online check. If the peer is offline when the
            // Runnable runs, no event is fired and nothing is sent.
            if (!remoteChatPeer.isOnline()) {
                return;
            }
            // The recipients come from ChatRecipients.getRecipients() at the moment the Runnable
            // runs, not when the command was typed.
            AsyncPlayerChatEvent asyncPlayerChatEvent = new AsyncPlayerChatEvent(bl, player, string2, ChatRecipients.getRecipients());
            // markCancelled is applied before callEvent and wasCancelled is read afterwards.
            // dispatchPublic runs only if wasCancelled still reports true and the message is not
            // empty.
            ChatListener2.markCancelled(asyncPlayerChatEvent);
            ((BukkitPluginBootstrap)owner).getBukkitServer().getPluginManager().callEvent(asyncPlayerChatEvent);
            // Listeners may rewrite the message, so the text read back from the event, not
            // string2, is what gets dispatched, together with the event's format.
            String message = asyncPlayerChatEvent.getMessage();
            if (ChatListener2.wasCancelled(asyncPlayerChatEvent) && !message.isEmpty()) {
                ((nChat)owner).getConfig().dispatchPublic(this.channel, player, channelManager, message, asyncPlayerChatEvent.getFormat());
            }
        };
        if (bl) {
            runnable.run();
        } else {
            ((nChat)this.owner).getExecutor(bl).execute(runnable);
        }
    }

    /**
     * Collects candidate player names into a set, so a name found both among proxy players and
     * among online recipients appears once. PrefixFilter then narrows the set by the typed
     * arguments.
     */
    @Override
    protected List<String> tabComplete(CommandSenderView chatSender, String string, String[] stringArray) {
        if (!(chatSender instanceof RemoteChatPeer)) {
            // Senders that are not RemoteChatPeer get null, not an empty list.
            return null;
        }
        HashSet<String> hashSet = new HashSet<String>();
        RemoteChatPeer remoteChatPeer = (RemoteChatPeer)chatSender;
        Player player = (Player)chatSender.getPlayer();
        ChatLinkedStrings chatLinkedStrings = this.owner.getPermissions();
        // Proxy names are gathered only when all four conditions hold: the channel is a proxy
        // channel, proxy support is enabled, the permissions source is not null, and the runtime
        // state equals proxyStateExpected.
        if (this.channel.isProxyChannel() && ChatSettings.isProxyEnabled() && chatLinkedStrings != null && ((PluginFacade)this.owner).getRuntime().getState() == proxyStateExpected) {
            // The server list is copied into a set so the per-player contains test is a hash
            // lookup. An empty list sends every player down the listed branch, so the server
            // filter then keeps or drops all of them together.
            Set<String> proxyServers = new HashSet<>(Arrays.asList(this.channel.getProxyServers()));
            // A proxy player whose server is missing from a non-empty server list is kept or
            // dropped by the low bit of unlistedProxyBit; every other proxy player is decided by
            // listedProxyBit. The name filter then looks each name up as an exact player on this
            // server.
            hashSet.addAll(chatLinkedStrings.getPlayerMap().values().stream().filter(playerInfo -> !proxyServers.isEmpty() && !proxyServers.contains(playerInfo.getServerName()) ? (unlistedProxyBit & 1) != 0 : (listedProxyBit & 1) != 0).map(PlayerInfo::getName).filter(string2 -> {
                Player playerExact = ((BukkitPluginBootstrap)this.owner).getBukkitServer().getPlayerExact(string2);
                // A name that resolves to a local player the sender cannot see, who holds one
                // decrypted permission while the sender lacks another, is decided by
                // proxyVisibleFlag being non-zero. Every other name is decided by whether it
                // differs from the sender's own name.
                if (playerExact != null && !player.canSee(playerExact) && playerExact.hasPermission(ChannelCommand.decryptSite10(keyIndex10a & keyIndex10b, keyLong10)) && !player.hasPermission(ChannelCommand.decryptSite11(keyIndex11, keyLong11a ^ keyLong11b))) {
                    return proxyVisibleFlag != 0;
                }
                return !remoteChatPeer.getName().equals(string2) ? (selfNameTrueBit & 1) != 0 : (selfNameFalseBit & 1) != 0;
            }).collect(Collectors.toSet()));
        }
        // Online recipients go through the same kind of filter. Hidden players who hold the first
        // permission, seen by a sender without the second, use onlineHiddenBit and all others use
        // onlineVisibleBit. The sender's own name is then decided by notSelfBitB and every other
        // name by notSelfBitA.
        hashSet.addAll(ChatRecipients.getRecipients().stream().filter(player2 -> !player.canSee(player2) && player2.hasPermission(ChannelCommand.decryptSite12(keyIndex12, keyLong12a ^ keyLong12b)) && !player.hasPermission(ChannelCommand.decryptSite13(keyIndex13a & keyIndex13b, keyLong13)) ? (onlineHiddenBit & 1) != 0 : (onlineVisibleBit & 1) != 0).map(OfflinePlayer::getName).filter(string2 -> !remoteChatPeer.getName().equals(string2) ? (notSelfBitA & 1) != 0 : (notSelfBitB & 1) != 0).collect(Collectors.toSet()));
        // The merged set is copied into a list, whose order is not defined, and filterByPrefix
        // narrows it against the typed arguments.
        return PrefixFilter.filterByPrefix(new ArrayList<>(hashSet), stringArray);
    }

    // Looked up by its name "a" from the bootstrap method, so the name must stay.
    private static String a(int index, long l) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's long is unmasked with a fixed XOR before it is used as the key, and the
        // decrypted text depends on it, so each index and key must stay paired exactly as the call
        // sites pass them.
        l ^= 0x57L ^ 0x4CD15FF1CD7ED5D5L;
        // A cache hit returns without touching the cipher. There is no locking: two threads that
        // miss together both decrypt, and both store the same string.
        String string2 = decryptedCache2[index];
        if (string2 == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            }
            catch (Exception exception) {
                // A failure to obtain the cipher or the key factory becomes an unchecked
                // RuntimeException instead of one of the declared checked exceptions.
                throw new RuntimeException(CipherTextDecoder.decodeZeta("", (byte)121, 70));
            }
            // The long is split big-endian into the 8 key bytes. For l = 0x0102030405060708,
            // byArray[0] = l >>> 56 = 0x01; for i = 1, l << 8 >>> 56 = 0x02; and so on up to
            // byArray[7] = 0x08.
            byte[] byArray = new byte[8];
            byArray[0] = (byte)(l >>> 56);
            for (int i = 1; i < 8; ++i) {
                byArray[i] = (byte)(l << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The IV is eight zero bytes, so the same entry and key
            // always give the same plain text.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
            // The Base64 table entry is decoded, decrypted and read as UTF-8, and the chained
            // assignment stores the result in the cache and the local in one step.
            decryptedCache2[index] = string2 = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedTable[index])), StandardCharsets.UTF_8);
        }
        return string2;
    }

    /**
     * Creates and attaches one ChannelCommand for each channel whose getCommand() is not null.
     * Names are matched case-insensitively, so a later channel using the same name in any case is
     * ignored and the first registration stays.
     */
    public static void register(nChat nChat2, PublicChannel publicChannel) {
        String string = publicChannel.getCommand();
        if (string == null) {
            return;
        }
        // The check and the put both run under the map's monitor, so two concurrent registrations
        // of one name cannot both attach a command.
        synchronized (channelCache) {
            String string2 = string.toLowerCase();
            if (!channelCache.containsKey(string2)) {
                String[] stringArray = publicChannel.getCommands();
                // With more than minCommandArgs entries, the tail starting at firstArgIndex
                // becomes the aliases; a shorter array yields null and no aliases are added.
                String[] stringArray2 = stringArray.length > minCommandArgs ? Arrays.copyOfRange(stringArray, firstArgIndex, stringArray.length) : null;
                ChannelCommand channelCommand = new ChannelCommand(publicChannel, string);
                if (stringArray2 != null) {
                    channelCommand.addAliases(stringArray2);
                }
                // The result of attachTo is kept as the registrar that clearAll later calls
                // start() on.
                DynamicCommandRegistrar dynamicCommandRegistrar = (DynamicCommandRegistrar)channelCommand.attachTo(nChat2);
                channelCache.put(string2, dynamicCommandRegistrar);
            }
        }
    }

    /**
     * Private, so register is the only creator, and every instance is registered under its
     * lower-cased name.
     */
    private ChannelCommand(PublicChannel publicChannel, String string) {
        super(string);
        this.channel = publicChannel;
        this.enableAsync();
        // The usage string is the channel name placed between two decrypted pieces.
        this.setUsage(ChannelCommand.decryptSite14(keyIndex14a & keyIndex14b, keyLong14) + publicChannel.getName() + ChannelCommand.decryptSite15(keyIndex15, keyLong15));
    }

    /**
     * Under the same lock as register, calls start() on every stored registrar and then empties
     * the map, so a later register of the same name builds a fresh command.
     */
    public static void clearAll() {
        synchronized (channelCache) {
            for (DynamicCommandRegistrar dynamicCommandRegistrar : channelCache.values()) {
                dynamicCommandRegistrar.start();
            }
            channelCache.clear();
        }
    }

    /**
     * Prepares a decrypting cipher from keySeed and fills encryptedTable with the entries returned
     * by the decoder classes. encryptedTable must already be allocated or the stores throw
     * NullPointerException, and any Throwable escapes through rethrow.
     */
    private static void initEncryptedStrings() {
        try {
            keySeed = 2676787478301372742L;
            // The key bytes are split from this value the same way as in a(int, long).
            long l = keySeed ^ 0x4CD15FF1CD7ED5D5L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] byArray = new byte[8];
            byArray[0] = (byte)(l >>> 56);
            for (int i = 1; i < 8; ++i) {
                byArray[i] = (byte)(l << i * 8 >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
            int n = 1;
            // Case 0 writes indexes 0 through 15, so encryptedTable needs at least sixteen slots.
            for (int i = 0; i < n; ++i) {
                switch (i) {
                    case 0: {
                        ChannelCommand.encryptedTable[0] = LabelDecoder.decodeEpsilon("", (byte)58, 69);
                        ChannelCommand.encryptedTable[1] = TextDecoder.decodeDelta("", (byte)58, 68);
                        ChannelCommand.encryptedTable[2] = StringDecoder.decodeBeta("", (byte)58, 66);
                        ChannelCommand.encryptedTable[3] = TokenDecoder.decodeDelta("", (byte)58, 68);
                        ChannelCommand.encryptedTable[4] = SymbolDecoder.decodeBeta("", (byte)58, 66);
                        ChannelCommand.encryptedTable[5] = PhraseDecoder.decodeEpsilon("", (byte)58, 69);
                        ChannelCommand.encryptedTable[6] = StringDecoder.decodeBeta("", (byte)58, 66);
                        ChannelCommand.encryptedTable[7] = ConstantDecoder.decodeDelta("", (byte)58, 68);
                        ChannelCommand.encryptedTable[8] = StringDecoder.decodeGamma("", (byte)58, 67);
                        ChannelCommand.encryptedTable[9] = MessageTextDecoder.decodeAlpha("", (byte)58, 65);
                        ChannelCommand.encryptedTable[10] = LiteralDecoder.decodeDelta("", (byte)58, 68);
                        ChannelCommand.encryptedTable[11] = KeywordDecoder.decodeZeta("", (byte)58, 70);
                        ChannelCommand.encryptedTable[12] = ValueDecoder.decodeEpsilon("", (byte)58, 69);
                        ChannelCommand.encryptedTable[13] = FragmentDecoder.decodeEpsilon("", (byte)58, 69);
                        ChannelCommand.encryptedTable[14] = SignatureDecoder.decodeZeta("", (byte)58, 70);
                        ChannelCommand.encryptedTable[15] = NameDecoder.decodeBeta("", (byte)58, 66);
                        break;
                    }
                    case 1: {
                        ChannelCommand.encryptedTable[0] = TermDecoder.decodeEpsilon("", (byte)58, 69);
                        ChannelCommand.encryptedTable[1] = KeywordDecoder.decodeEpsilon("", (byte)58, 69);
                        ChannelCommand.encryptedTable[2] = MessageTextDecoder.decodeDelta("", (byte)58, 68);
                        ChannelCommand.encryptedTable[3] = EntryDecoder.decodeGamma("", (byte)58, 67);
                        ChannelCommand.encryptedTable[4] = PartDecoder.decodeGamma("", (byte)58, 67);
                        ChannelCommand.encryptedTable[5] = CharDecoder.decodeZeta("", (byte)58, 70);
                        ChannelCommand.encryptedTable[6] = TermDecoder.decodeDelta("", (byte)58, 68);
                        ChannelCommand.encryptedTable[7] = WordDecoder.decodeAlpha("", (byte)58, 65);
                        ChannelCommand.encryptedTable[8] = SymbolDecoder.decodeBeta("", (byte)58, 66);
                        ChannelCommand.encryptedTable[9] = EntryDecoder.decodeZeta("", (byte)58, 70);
                        ChannelCommand.encryptedTable[10] = ResourceDecoder.decodeEpsilon("", (byte)58, 69);
                        ChannelCommand.encryptedTable[11] = TextDecoder.decodeDelta("", (byte)58, 68);
                        ChannelCommand.encryptedTable[12] = ResourceDecoder.decodeAlpha("", (byte)58, 65);
                        ChannelCommand.encryptedTable[13] = SequenceDecoder.decodeZeta("", (byte)58, 70);
                        ChannelCommand.encryptedTable[14] = CipherTextDecoder.decodeDelta("", (byte)58, 68);
                        ChannelCommand.encryptedTable[15] = PhraseDecoder.decodeEpsilon("", (byte)58, 69);
                        break;
                    }
                    case 2: {
                        ChannelCommand.encryptedTable[0] = ChunkDecoder.decodeGamma("", (byte)58, 67);
                        break;
                    }
                    case 4: {
                        ChannelCommand.encryptedTable[0] = EntryDecoder.decodeGamma("", (byte)58, 67);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
        catch (Throwable throwable) {
            // rethrow lets a checked exception from the cipher setup leave as thrown. Because this
            // runs from the static block, the JVM wraps anything that is not an Error in
            // ExceptionInInitializerError.
            throw ChannelCommand.rethrow(throwable);
        }
    }

    /**
     * Has the bootstrap shape (Lookup, name, type). It finds a static method of this class by a
     * fixed name and a descriptor from SignatureDecoder, adapts it with asType to the requested
     * type and wraps it in a MutableCallSite. The requested name is used only in the failure
     * message.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        try {
            return new MutableCallSite(lookup.findStatic(ChannelCommand.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(SignatureDecoder.decodeGamma("", (byte)59, 67), ChannelCommand.class.getClassLoader())).asType(methodType));
        }
        catch (Exception exception) {
            // Any failure in the lookup or the adaptation becomes a RuntimeException that names
            // the requested name and type and keeps the original as its cause.
            throw new RuntimeException(DescriptorDecoder.decodeDelta("", (byte)59, 68) + string + PartDecoder.decodeGamma("", (byte)59, 67) + methodType.toString(), exception);
        }
    }

    /**
     * Generic rethrow: the cast to T is erased, so any Throwable, checked ones included, is thrown
     * unchanged without a throws clause. The RuntimeException return type only lets callers write
     * throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Cell 0 of CallLinkage caches the linked site. The first call builds it through the bootstrap
     * handle with decryptType, later calls reuse it, and a stored LinkageError is rethrown on
     * every call.
     */
    private static String decryptSite0(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(0);
        if (linked == null) {
            try {
                Object site = CallLinkage.site(ChannelCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChannelCommand.decryptType());
                linked = CallLinkage.keep(0, site, null);
            }
            catch (LinkageError in) {
                linked = CallLinkage.keep(0, null, in);
            }
        }
        try {
            CallSite site = (CallSite)linked.get();
            // invokeExact needs the target type to be exactly (int, long)String. CallLinkage.site
            // has checked this, and the argument types and the String cast here match it.
            return (String)site.getTarget().invokeExact(index, key);
        }
        catch (Throwable cause) {
            // pass rethrows whatever the target threw, checked or not, without wrapping it.
            throw CallLinkage.pass(cause);
        }
    }

    /**
     * Shared by all sixteen decrypt sites through cell 1, which is why those sites use cells 0 and
     * 2 to 16. A lookup failure is converted by failure and cached, so every later link attempt
     * rethrows the same error.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage linked = CallLinkage.cells.get(1);
        if (linked == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(ChannelCommand.class, "", ChannelCommand.bootstrapType());
                linked = CallLinkage.keep(1, handle, null);
            }
            catch (ReflectiveOperationException ex) {
                linked = CallLinkage.keep(1, null, CallLinkage.failure(ex));
            }
            catch (LinkageError err) {
                linked = CallLinkage.keep(1, null, err);
            }
        }
        return (MethodHandle)linked.get();
    }

    /**
     * (Lookup, String, MethodType)Object, the parameter shape that bootstrap has.
     */
    private static MethodType bootstrapType() {
        Class<?>[] params = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, params);
    }

    /**
     * (int, long)String, the type every decryptSite invokes with and the type that site() requires
     * the target to have.
     */
    private static MethodType decryptType() {
        Class<?>[] params = new Class<?>[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, params);
    }

    /**
     * The same linking as decryptSite0, but in cell 2. Each site owns exactly one cell, so links
     * never overwrite each other.
     */
    private static String decryptSite1(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(2);
        if (linked == null) {
            try {
                Object site = CallLinkage.site(ChannelCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChannelCommand.decryptType());
                linked = CallLinkage.keep(2, site, null);
            }
            catch (LinkageError in) {
                linked = CallLinkage.keep(2, null, in);
            }
        }
        try {
            CallSite site = (CallSite)linked.get();
            return (String)site.getTarget().invokeExact(index, key);
        }
        catch (Throwable cause) {
            throw CallLinkage.pass(cause);
        }
    }

    private static String decryptSite2(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(3);
        if (linked == null) {
            try {
                Object site = CallLinkage.site(ChannelCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChannelCommand.decryptType());
                linked = CallLinkage.keep(3, site, null);
            }
            catch (LinkageError in) {
                linked = CallLinkage.keep(3, null, in);
            }
        }
        try {
            CallSite site = (CallSite)linked.get();
            return (String)site.getTarget().invokeExact(index, key);
        }
        catch (Throwable cause) {
            throw CallLinkage.pass(cause);
        }
    }

    private static String decryptSite3(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(4);
        if (linked == null) {
            try {
                Object site = CallLinkage.site(ChannelCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChannelCommand.decryptType());
                linked = CallLinkage.keep(4, site, null);
            }
            catch (LinkageError in) {
                linked = CallLinkage.keep(4, null, in);
            }
        }
        try {
            CallSite site = (CallSite)linked.get();
            return (String)site.getTarget().invokeExact(index, key);
        }
        catch (Throwable cause) {
            throw CallLinkage.pass(cause);
        }
    }

    private static String decryptSite4(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(5);
        if (linked == null) {
            try {
                Object site = CallLinkage.site(ChannelCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChannelCommand.decryptType());
                linked = CallLinkage.keep(5, site, null);
            }
            catch (LinkageError in) {
                linked = CallLinkage.keep(5, null, in);
            }
        }
        try {
            CallSite site = (CallSite)linked.get();
            return (String)site.getTarget().invokeExact(index, key);
        }
        catch (Throwable cause) {
            throw CallLinkage.pass(cause);
        }
    }

    private static String decryptSite5(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(6);
        if (linked == null) {
            try {
                Object site = CallLinkage.site(ChannelCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChannelCommand.decryptType());
                linked = CallLinkage.keep(6, site, null);
            }
            catch (LinkageError in) {
                linked = CallLinkage.keep(6, null, in);
            }
        }
        try {
            CallSite site = (CallSite)linked.get();
            return (String)site.getTarget().invokeExact(index, key);
        }
        catch (Throwable cause) {
            throw CallLinkage.pass(cause);
        }
    }

    private static String decryptSite6(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(7);
        if (linked == null) {
            try {
                Object site = CallLinkage.site(ChannelCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChannelCommand.decryptType());
                linked = CallLinkage.keep(7, site, null);
            }
            catch (LinkageError in) {
                linked = CallLinkage.keep(7, null, in);
            }
        }
        try {
            CallSite site = (CallSite)linked.get();
            return (String)site.getTarget().invokeExact(index, key);
        }
        catch (Throwable cause) {
            throw CallLinkage.pass(cause);
        }
    }

    private static String decryptSite7(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(8);
        if (linked == null) {
            try {
                Object site = CallLinkage.site(ChannelCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChannelCommand.decryptType());
                linked = CallLinkage.keep(8, site, null);
            }
            catch (LinkageError in) {
                linked = CallLinkage.keep(8, null, in);
            }
        }
        try {
            CallSite site = (CallSite)linked.get();
            return (String)site.getTarget().invokeExact(index, key);
        }
        catch (Throwable cause) {
            throw CallLinkage.pass(cause);
        }
    }

    private static String decryptSite8(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(9);
        if (linked == null) {
            try {
                Object site = CallLinkage.site(ChannelCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChannelCommand.decryptType());
                linked = CallLinkage.keep(9, site, null);
            }
            catch (LinkageError in) {
                linked = CallLinkage.keep(9, null, in);
            }
        }
        try {
            CallSite site = (CallSite)linked.get();
            return (String)site.getTarget().invokeExact(index, key);
        }
        catch (Throwable cause) {
            throw CallLinkage.pass(cause);
        }
    }

    private static String decryptSite9(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(10);
        if (linked == null) {
            try {
                Object site = CallLinkage.site(ChannelCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChannelCommand.decryptType());
                linked = CallLinkage.keep(10, site, null);
            }
            catch (LinkageError in) {
                linked = CallLinkage.keep(10, null, in);
            }
        }
        try {
            CallSite site = (CallSite)linked.get();
            return (String)site.getTarget().invokeExact(index, key);
        }
        catch (Throwable cause) {
            throw CallLinkage.pass(cause);
        }
    }

    private static String decryptSite10(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(11);
        if (linked == null) {
            try {
                Object site = CallLinkage.site(ChannelCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChannelCommand.decryptType());
                linked = CallLinkage.keep(11, site, null);
            }
            catch (LinkageError in) {
                linked = CallLinkage.keep(11, null, in);
            }
        }
        try {
            CallSite site = (CallSite)linked.get();
            return (String)site.getTarget().invokeExact(index, key);
        }
        catch (Throwable cause) {
            throw CallLinkage.pass(cause);
        }
    }

    private static String decryptSite11(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(12);
        if (linked == null) {
            try {
                Object site = CallLinkage.site(ChannelCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChannelCommand.decryptType());
                linked = CallLinkage.keep(12, site, null);
            }
            catch (LinkageError in) {
                linked = CallLinkage.keep(12, null, in);
            }
        }
        try {
            CallSite site = (CallSite)linked.get();
            return (String)site.getTarget().invokeExact(index, key);
        }
        catch (Throwable cause) {
            throw CallLinkage.pass(cause);
        }
    }

    private static String decryptSite12(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(13);
        if (linked == null) {
            try {
                Object site = CallLinkage.site(ChannelCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChannelCommand.decryptType());
                linked = CallLinkage.keep(13, site, null);
            }
            catch (LinkageError in) {
                linked = CallLinkage.keep(13, null, in);
            }
        }
        try {
            CallSite site = (CallSite)linked.get();
            return (String)site.getTarget().invokeExact(index, key);
        }
        catch (Throwable cause) {
            throw CallLinkage.pass(cause);
        }
    }

    private static String decryptSite13(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(14);
        if (linked == null) {
            try {
                Object site = CallLinkage.site(ChannelCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChannelCommand.decryptType());
                linked = CallLinkage.keep(14, site, null);
            }
            catch (LinkageError in) {
                linked = CallLinkage.keep(14, null, in);
            }
        }
        try {
            CallSite site = (CallSite)linked.get();
            return (String)site.getTarget().invokeExact(index, key);
        }
        catch (Throwable cause) {
            throw CallLinkage.pass(cause);
        }
    }

    private static String decryptSite14(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(15);
        if (linked == null) {
            try {
                Object site = CallLinkage.site(ChannelCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChannelCommand.decryptType());
                linked = CallLinkage.keep(15, site, null);
            }
            catch (LinkageError in) {
                linked = CallLinkage.keep(15, null, in);
            }
        }
        try {
            CallSite site = (CallSite)linked.get();
            return (String)site.getTarget().invokeExact(index, key);
        }
        catch (Throwable cause) {
            throw CallLinkage.pass(cause);
        }
    }

    /**
     * The last decrypt site, in cell 16, the final slot of the 17-cell array.
     */
    private static String decryptSite15(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(16);
        if (linked == null) {
            try {
                Object site = CallLinkage.site(ChannelCommand.bootstrapHandle(), MethodHandles.lookup(), "", ChannelCommand.decryptType());
                linked = CallLinkage.keep(16, site, null);
            }
            catch (LinkageError in) {
                linked = CallLinkage.keep(16, null, in);
            }
        }
        try {
            CallSite site = (CallSite)linked.get();
            return (String)site.getTarget().invokeExact(index, key);
        }
        catch (Throwable cause) {
            throw CallLinkage.pass(cause);
        }
    }

    // Lazily resolved call sites, one cell per site; a failed link is stored and rethrown on each use.
    private static final class CallLinkage {
        /**
         * Seventeen cells: cell 1 holds the bootstrap handle, and cells 0 and 2 to 16 hold the
         * sixteen decrypt sites. Adding a site needs a larger array.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(17);
        final Object value;
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs an entry only while the cell is still null, and the cell is then
         * read again, so threads racing to link one cell all get the first stored entry, success
         * or failure.
         */
        static CallLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown on every access, so a failed link is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type). A result that is not a CallSite, or
         * whose target type differs from arguments[2], is rejected; Errors pass through and any
         * other Throwable becomes a BootstrapMethodError.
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
         * Requires a bootstrap with at least two parameters whose first is Lookup. It invokes the
         * bootstrap and passes the result through an identity handle for the class in
         * arguments[2], which casts or converts it to that type.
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
         * Maps a reflective exception to a LinkageError. A LinkageError cause is returned as is;
         * IllegalAccessException, NoSuchMethodException and NoSuchFieldException map to the
         * matching Error, and anything else becomes IncompatibleClassChangeError.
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
            // The cause is the exception's own cause when there is one, otherwise the exception
            // itself, so the stack trace still leads back to the lookup.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The same erased-cast rethrow as ChannelCommand.rethrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    static {
        // Most values use x >>> n | x << -n, or ~n + 1, which equals -n; this is a right rotation
        // by n mod 32, and & ~0 leaves the value unchanged. For example, rotating 8 right by 2
        // gives 8 >>> 2 = 2 and 8 << 30 = 0 as bit 3 overflows, so 2. Integer.reverse and
        // Long.reverse mirror the bit order.
        keyIndex14a = (0 >>> 21 | 0 << -21) & ~0;
        keyIndex14b = (-1 >>> 163 | -1 << ~163 + 1) & ~0;
        keyLong14 = Long.reverse(-8606454759035263836L);
        keyIndex15 = (8192 >>> 237 | 8192 << -237) & ~0;
        keyLong15 = Long.reverse(-8606454759035263836L);
        argCountNone = (0 >>> 54 | 0 << ~54 + 1) & ~0;
        keyIndex0a = 16 >>> 3 | 16 << ~3 + 1;
        keyIndex0b = Integer.reverse(-1);
        keyLong0 = Long.reverse(-8606454759035263836L);
        argCountR = 0 >>> 86 | 0 << -86;
        argCountU = Integer.reverse(0);
        argCountA = Integer.reverse(Integer.MIN_VALUE);
        argIndexA = (0 >>> 158 | 0 << -158) & ~0;
        keyIndex1 = (196608 >>> 208 | 196608 << ~208 + 1) & ~0;
        keyLong1a = Long.reverse(7102100741233026212L);
        keyLong1b = Long.reverse(-1585267068834414592L);
        keyIndex3 = (8192 >>> 11 | 8192 << ~11 + 1) & ~0;
        keyLong3 = Long.reverse(-8606454759035263836L);
        keyIndex2 = Integer.reverse(-1610612736);
        keyLong2 = Long.reverse(-8606454759035263836L);
        keyIndex4 = Integer.reverse(1610612736);
        keyLong4a = Long.reverse(7102100741233026212L);
        keyLong4b = Long.reverse(-1585267068834414592L);
        keyIndex5 = 58720256 >>> 119 | 58720256 << ~119 + 1;
        keyLong5a = Long.reverse(7102100741233026212L);
        keyLong5b = Long.reverse(-1585267068834414592L);
        argCountB = (2 >>> 193 | 2 << -193) & ~0;
        argIndexB = (0 >>> 150 | 0 << ~150 + 1) & ~0;
        keyIndex6 = Integer.reverse(268435456);
        keyLong6a = Long.reverse(7102100741233026212L);
        keyLong6b = Long.reverse(-1585267068834414592L);
        keyIndex7 = (-2147483644 >>> 31 | -2147483644 << ~31 + 1) & ~0;
        keyLong7a = Long.reverse(7102100741233026212L);
        keyLong7b = Long.reverse(-1585267068834414592L);
        argCountC = 8 >>> 3 | 8 << -3;
        argIndexC = Integer.reverse(0);
        keyIndex8 = Integer.reverse(1342177280);
        keyLong8a = Long.reverse(7102100741233026212L);
        keyLong8b = Long.reverse(-1585267068834414592L);
        argCountD = (16 >>> 68 | 16 << ~68 + 1) & ~0;
        argIndexD = Integer.reverse(0);
        keyIndex9 = 22528 >>> 75 | 22528 << ~75 + 1;
        keyLong9 = Long.reverse(-8606454759035263836L);
        proxyStateExpected = Integer.reverse(-1879048192);
        minCommandArgs = Integer.reverse(Integer.MIN_VALUE);
        firstArgIndex = Integer.reverse(Integer.MIN_VALUE);
        notSelfBitA = 2048 >>> 11 | 2048 << ~11 + 1;
        notSelfBitB = Integer.reverse(0);
        keyIndex12 = (196608 >>> 206 | 196608 << ~206 + 1) & ~0;
        keyLong12a = Long.reverse(7102100741233026212L);
        keyLong12b = Long.reverse(-1585267068834414592L);
        keyIndex13a = Integer.reverse(-1342177280);
        keyIndex13b = -1 >>> 195 | -1 << ~195 + 1;
        keyLong13 = Long.reverse(-8606454759035263836L);
        onlineVisibleBit = Integer.reverse(Integer.MIN_VALUE);
        onlineHiddenBit = (0 >>> 5 | 0 << ~5 + 1) & ~0;
        keyIndex10a = 112 >>> 67 | 112 << ~67 + 1;
        keyIndex10b = Integer.reverse(-1);
        keyLong10 = Long.reverse(-8606454759035263836L);
        keyIndex11 = (60 >>> 2 | 60 << ~2 + 1) & ~0;
        keyLong11a = Long.reverse(7102100741233026212L);
        keyLong11b = Long.reverse(-1585267068834414592L);
        proxyVisibleFlag = Integer.reverse(0);
        selfNameTrueBit = Integer.reverse(Integer.MIN_VALUE);
        selfNameFalseBit = 0 >>> 9 | 0 << ~9 + 1;
        listedProxyBit = 536870912 >>> 221 | 536870912 << ~221 + 1;
        unlistedProxyBit = 0 >>> 45 | 0 << -45;
        // Both arrays are sized before initEncryptedStrings, which writes entries straight into
        // encryptedTable.
        decryptedCacheSize = Integer.reverse(134217728);
        encryptedTableSize = Integer.reverse(134217728);
        ChannelCommand.decryptedCache2 = new String[decryptedCacheSize];
        ChannelCommand.encryptedTable = new String[encryptedTableSize];
        ChannelCommand.initEncryptedStrings();
        // channelCache is final and assigned last, after the string tables are ready.
        channelCache = new HashMap<>();
    }
}
