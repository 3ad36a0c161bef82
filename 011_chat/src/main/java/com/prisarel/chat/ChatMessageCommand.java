/*
 * Implements a private-message chat command: the sender names a target and some text, and the
 * command either locks the conversation onto that target or wraps the text in an
 * AsyncPlayerChatEvent, fires it, and passes the text left by listeners to the owner's config for
 * delivery. A target that is not connected to this server can still be reached through the
 * linked-player registry when the permissions type is 9, limited by the sender's private-channel
 * proxy server list. suggest builds tab completions from local players and, on the network, from
 * linked players, and drops hidden players for senders without a matching permission. The command
 * name, alias, usage, permission nodes and separators are built at runtime by DES-decrypting
 * Base64 entries held in static arrays, and each is reached through its own cached
 * MutableCallSite. The static initializer must fill encodedStrings before any lookup method runs.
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

public class ChatMessageCommand
extends AbstractChatCommand<nChat> {
    /**
     * Base64 ciphertexts, indexed like decodedStrings; filled once by loadEncodedStrings from the
     * static initializer.
     */
    private static String[] encodedStrings;
    /**
     * Lazy plaintext cache used by a(); a null slot means that index has not been decrypted yet.
     */
    private static String[] decodedStrings;
    /**
     * Seed that loadEncodedStrings XORs with a fixed constant to form its DES key bytes.
     */
    private static long stringSeed;
    /**
     * keyPart ^ keyMask is the combined key most lookup calls pass; both are set once in the
     * static block.
     */
    private static long keyPart;
    private static long keyMask;
    /**
     * Passed unchanged, instead of the combined key, to the lookups for string indices 4, 7, 11
     * and 12.
     */
    private static long directKey;

    static {
        // Long.reverse mirrors all 64 bits, so each stored field differs from the literal beside
        // it.
        keyPart = Long.reverse(-7580640978837100904L);
        keyMask = Long.reverse(7061644215716937728L);
        directKey = Long.reverse(-807227139271874920L);
        // Thirteen slots match the string indices 0 through 12 that the lookup calls use.
        decodedStrings = new String[13];
        encodedStrings = new String[13];
        // Must run after both arrays are allocated, because it writes into encodedStrings.
        loadEncodedStrings();
    }

    public ChatMessageCommand() {
        // The command name is string index 0; it must be computed inline because super must be the
        // first statement.
        super(ChatMessageCommand.lookupCommandName(0, keyPart ^ keyMask));
        this.enableAsync();
        // The base class defines what unit the 1.0 cooldown is in.
        this.setCooldown(1.0);
        String[] stringArray = new String[1];
        // One alias, string index 1; the usage text that follows is string index 2.
        stringArray[0] = ChatMessageCommand.lookupAlias(1, keyPart ^ keyMask);
        this.addAliases(stringArray);
        this.setUsage(ChatMessageCommand.lookupUsage(2, keyPart ^ keyMask));
    }

    // Links every lookup call site to the string decryptor "a".
    private static Object bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        try {
            // findStatic resolves a static method of this class from a name and a descriptor built
            // at runtime, and asType adapts it to the type the caller asked for; Linkage.site
            // later checks that the target type equals that requested type.
            return new MutableCallSite(lookup.findStatic(ChatMessageCommand.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringVault.unmask("", (byte)123, 65), ChatMessageCommand.class.getClassLoader())).asType(methodType));
        }
        catch (Exception exception) {
            // Any resolution failure becomes a RuntimeException whose message includes the
            // requested name and MethodType, with the original failure as its cause.
            throw new RuntimeException(StringStore.unfold("", (byte)123, 70) + string + StringDepot.unpack("", (byte)123, 69) + methodType.toString(), exception);
        }
    }

    // Decrypts the DES-encoded string at the given index once and caches it.
    private static String a(int n, long l) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with two fixed constants to get the 64-bit DES key material;
        // the second constant is the same one loadEncodedStrings uses.
        long key = l ^ 0x46L ^ 0x7926ce6d17b870acL;
        // Check-then-decrypt: only the first call for an index sets up a cipher, and a cache hit
        // ignores l entirely.
        if (decodedStrings[n] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            }
            catch (Exception exception) {
                // A failure to obtain the cipher or key factory is turned into a RuntimeException,
                // and the original exception is not attached.
                throw new RuntimeException(StringArchive.unwrap("", (byte)77, 68));
            }
            // The key bytes are the long in big-endian order; for example, 0x0102030405060708
            // gives bytes 01 through 08.
            byte[] byArray = new byte[8];
            byArray[0] = (byte)(key >>> 56);
            for (int n2 = 1; n2 < 8; n2++) {
                // For n2 = 1, key << 8 >>> 56 isolates bits 55..48; for n2 = 7, it isolates the
                // lowest byte.
                byArray[n2] = (byte)(key << n2 * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; DESKeySpec takes the first eight bytes of the array
            // as the key.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it and reads the plaintext as UTF-8; the
            // result stays in the cache for all later calls with this index.
            decodedStrings[n] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[n])), StandardCharsets.UTF_8);
        }
        return decodedStrings[n];
    }

    @Override
    protected List<String> suggest(CommandSender commandSender, String string, String[] stringArray) {
        // Only RemoteChatPeer senders get completions; any other sender gets null.
        if (!(commandSender instanceof RemoteChatPeer)) {
            return null;
        }
        // A set merges the network and local names, so a player found both ways is offered once.
        Set<String> hashSet = new HashSet<>();
        RemoteChatPeer remoteChatPeer = (RemoteChatPeer)commandSender;
        Player player = (Player)commandSender.getHandle();
        // Linked network players are added only when the network is enabled and the permissions
        // type is 9; otherwise only local players are suggested.
        if (ChatSettings.isNetworkEnabled() && ((PluginFacade)this.owner).getPermissions().getType() == 9) {
            PrivateChannel privateChannel = this.owner.getChannelManager().getChannel(remoteChatPeer, true);
            // An empty proxy list means no restriction; otherwise a linked player is kept only
            // when their nickname is among the sender's proxy servers.
            Set<String> hashSet2 = new HashSet<>(Arrays.asList(privateChannel.getProxyServers()));
            hashSet.addAll(this.owner.getLinkedStrings().getPlayers().values().stream().filter(playerInfo ->
                    hashSet2.isEmpty() || hashSet2.contains(playerInfo.getNickname())
            ).map(PlayerInfo::getName).filter(string2 -> {
                // A linked player is dropped only when they are online here, cannot be seen by the
                // sender, hold the string-index-11 node, and the sender lacks the index-12 node;
                // players not found here (null) are kept.
                Player player2 = ((BukkitPluginBootstrap)this.owner).getBukkitServer().getPlayerExact(string2);
                if (player2 != null && !player.canSee(player2) && player2.hasPermission(ChatMessageCommand.lookupRemoteHiddenPermission(11, directKey)) && !player.hasPermission(ChatMessageCommand.lookupRemoteSeeHiddenPermission(12, directKey))) {
                    return false;
                }
                // The sender's own name is excluded with a case-sensitive comparison.
                return !remoteChatPeer.getName().equals(string2);
            }).collect(Collectors.toSet()));
        }
        hashSet.addAll(ChatRecipients.getOnlinePlayers().stream().filter(player3 -> {
            // The local rule matches the network one: a player is hidden only when the sender
            // cannot see them, they hold node index 9, and the sender lacks node index 10.
            if (!player.canSee(player3) && player3.hasPermission(ChatMessageCommand.lookupLocalHiddenPermission(9, keyPart ^ keyMask)) && !player.hasPermission(ChatMessageCommand.lookupLocalSeeHiddenPermission(10, keyPart ^ keyMask))) {
                return false;
            }
            return true;
        }).map(OfflinePlayer::getName).filter(string2 -> !remoteChatPeer.getName().equals(string2)).collect(Collectors.toSet()));
        // The merged set comes from a HashSet, so its order is unspecified before filterByPrefix
        // narrows it against the typed arguments.
        return PrefixFilter.filterByPrefix(new ArrayList<>(hashSet), stringArray);
    }

    private static void loadEncodedStrings() {
        try {
            stringSeed = 1829769221373178729L;
            // Builds the key bytes the same big-endian way a() does, from this seed XORed with the
            // shared constant.
            long l = stringSeed ^ 0x7926ce6d17b870acL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] byArray = new byte[8];
            byArray[0] = (byte)(l >>> 56);
            for (int n = 1; n < 8; n++) {
                byArray[n] = (byte)(l << n * 8 >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int n = 0; n < count; n++) {
                switch (n) {
                    case 0:
                        // Slots 0 to 12 receive the Base64 ciphertexts that a() later decrypts by
                        // index.
                        encodedStrings[0] = StringRegistry.unshift("", (byte)14, 67);
                        encodedStrings[1] = StringLedger.unshift("", (byte)14, 67);
                        encodedStrings[2] = StringCatalog.unpack("", (byte)14, 69);
                        encodedStrings[3] = StringRegistry.unshift("", (byte)14, 67);
                        encodedStrings[4] = StringBundleHelper.unscramble("", (byte)14, 66);
                        encodedStrings[5] = StringCatalog.unmask("", (byte)14, 65);
                        encodedStrings[6] = StringReserve.unshift("", (byte)14, 67);
                        encodedStrings[7] = StringSourceHelper.unscramble("", (byte)14, 66);
                        encodedStrings[8] = StringSupply.unshift("", (byte)14, 67);
                        encodedStrings[9] = StringArchive.unfold("", (byte)14, 70);
                        encodedStrings[10] = StringLedger.unscramble("", (byte)14, 66);
                        encodedStrings[11] = StringTableHelper.unpack("", (byte)14, 69);
                        encodedStrings[12] = StringRepository.unwrap("", (byte)14, 68);
                        break;
                    case 1:
                        encodedStrings[0] = StringCollection.unwrap("", (byte)14, 68);
                        encodedStrings[1] = StringStock.unshift("", (byte)14, 67);
                        encodedStrings[2] = StringReserve.unmask("", (byte)14, 65);
                        encodedStrings[3] = StringLibrary.unwrap("", (byte)14, 68);
                        encodedStrings[4] = StringIndex.unmask("", (byte)14, 65);
                        encodedStrings[5] = StringRegistry.unpack("", (byte)14, 69);
                        encodedStrings[6] = StringVault.unshift("", (byte)14, 67);
                        encodedStrings[7] = StringShelf.unwrap("", (byte)14, 68);
                        encodedStrings[8] = StringBank.unscramble("", (byte)14, 66);
                        encodedStrings[9] = StringShelf.unmask("", (byte)14, 65);
                        encodedStrings[10] = StringRepository.unmask("", (byte)14, 65);
                        encodedStrings[11] = StringVault.unfold("", (byte)14, 70);
                        encodedStrings[12] = StringStore.unfold("", (byte)14, 70);
                        break;
                    case 2:
                        encodedStrings[0] = StringArchive.unmask("", (byte)14, 65);
                        break;
                    case 4:
                        encodedStrings[0] = StringCache.unfold("", (byte)14, 70);
                        break;
                    default:
                        break;
                }
            }
        }
        catch (Throwable throwable) {
            // rethrow throws the original throwable unchanged; escaping the static initializer, it
            // aborts class initialization.
            throw ChatMessageCommand.rethrow(throwable);
        }
    }

    @Override
    public void execute(CommandSender commandSender, String string, String[] stringArray) {
        // Senders that are not RemoteChatPeer get the players-only message and nothing else
        // happens.
        if (!(commandSender instanceof RemoteChatPeer)) {
            commandSender.sendMessage(Messages.PLAYERS_ONLY.format(new Object[0]));
            return;
        }
        // The use permission is string index 3; the denial message shows string index 4, which is
        // decrypted with directKey.
        if (!commandSender.hasPermission(ChatMessageCommand.lookupUsePermission(3, keyPart ^ keyMask))) {
            commandSender.sendMessage(Messages.NO_PERMISSION.format(new Object[]{ChatMessageCommand.lookupMissingPermission(4, directKey)}));
            return;
        }
        RemoteChatPeer remoteChatPeer = (RemoteChatPeer)commandSender;
        ChannelManager channelManager = ChannelManager.of(remoteChatPeer);
        // The per-peer conversation holds the locked target, the reply target and the
        // messages-enabled flag that the steps below read and change.
        StoredChatter chatUser = channelManager.getConversation().getLockedTarget();
        // With a lock and fewer than two arguments, the lock is cleared first. Example, locked on
        // A: with no arguments, or with just "A", the command stops here; with just "B", it goes
        // on and may lock onto B.
        if (chatUser != null && stringArray.length < 2) {
            String string2 = chatUser.getName();
            channelManager.getConversation().setLockedTarget(null);
            remoteChatPeer.sendMessage(Messages.LOCK_REMOVED.format(new Object[]{string2}));
            // This comparison is case-sensitive, so "a" against a stored "A" does not stop here
            // and goes on to the lookup below.
            if (stringArray.length == 0 || stringArray[0].equals(string2)) {
                return;
            }
        }
        if (stringArray.length == 0) {
            // The usage message receives the command label in lower case.
            remoteChatPeer.sendMessage(Messages.USAGE.format(new Object[]{string.toLowerCase()}));
            return;
        }
        // A sender whose own messages are disabled cannot start a message.
        if (!channelManager.getConversation().isMessagesEnabled()) {
            remoteChatPeer.sendMessage(Messages.MESSAGES_DISABLED.format(new Object[0]));
            return;
        }
        String string3 = stringArray[0];
        // Self-messaging is checked without regard to case, unlike the lock comparison above.
        if (remoteChatPeer.getName().equalsIgnoreCase(string3)) {
            remoteChatPeer.sendMessage(Messages.CANNOT_MESSAGE_SELF.format(new Object[0]));
            return;
        }
        // A null peer means the target is not on this server, so the network fallback below is
        // tried.
        RemoteChatPeer remoteChatPeer2 = this.owner.getPeerManager().getPeer(string3);
        if (remoteChatPeer2 == null) {
            // The fallback needs permissions type 9 and a linked registry, and looks the player up
            // by the lowercased name.
            if (((PluginFacade)this.owner).getPermissions().getType() == 9) {
                ChatLinkedStrings chatLinkedStrings = this.owner.getLinkedStrings();
                if (chatLinkedStrings != null) {
                    PlayerInfo playerInfo = (PlayerInfo)chatLinkedStrings.getPlayersByName().get(string3.toLowerCase());
                    if (playerInfo != null) {
                        PrivateChannel privateChannel = this.owner.getChannelManager().getChannel(remoteChatPeer, true);
                        String[] stringArray2 = privateChannel.getProxyServers();
                        // With no proxy servers, any linked player can be messaged; otherwise the
                        // player's nickname must equal one of the listed servers.
                        if (stringArray2.length <= 0) {
                            this.dispatchChannelMessage(remoteChatPeer, channelManager, playerInfo, stringArray, string, privateChannel);
                            return;
                        }
                        for (String proxyServer : stringArray2) {
                            if (proxyServer.equals(playerInfo.getNickname())) {
                                this.dispatchChannelMessage(remoteChatPeer, channelManager, playerInfo, stringArray, string, privateChannel);
                                return;
                            }
                        }
                    }
                }
            }
            // When the target is found nowhere, a reply target that names them is cleared, so a
            // later reply does not aim at them.
            if (string3.equalsIgnoreCase(channelManager.getConversation().getReplyTargetName())) {
                channelManager.getConversation().setReplyTarget((StoredChatter)null);
            }
            remoteChatPeer.sendMessage(Messages.PLAYER_NOT_FOUND.format(new Object[]{string3}));
            return;
        }
        Player player = (Player)remoteChatPeer.getHandle();
        // A target holding node index 5 whom the sender cannot see gets the same not-found reply
        // as an absent player, including the reply-target reset.
        if (remoteChatPeer2.hasPermission(ChatMessageCommand.lookupTargetHiddenPermission(5, keyPart ^ keyMask)) && !player.canSee((Player)remoteChatPeer2.getHandle())) {
            if (string3.equalsIgnoreCase(channelManager.getConversation().getReplyTargetName())) {
                channelManager.getConversation().setReplyTarget((StoredChatter)null);
            }
            remoteChatPeer.sendMessage(Messages.PLAYER_NOT_FOUND.format(new Object[]{string3}));
            return;
        }
        // A single argument means lock rather than send: a sender with node index 6 gets a lock
        // that stores the target's UUID and name; others get usage.
        if (stringArray.length == 1) {
            if (remoteChatPeer.hasPermission(ChatMessageCommand.lookupLockPermission(6, keyPart ^ keyMask))) {
                remoteChatPeer.sendMessage(Messages.CONVERSATION_LOCKED.format(new Object[]{string.toLowerCase(), remoteChatPeer2.getName()}));
                channelManager.getConversation().setLockedTarget(new StoredChatter(remoteChatPeer2.getUniqueId(), remoteChatPeer2.getName()));
            } else {
                remoteChatPeer.sendMessage(Messages.USAGE.format(new Object[]{string.toLowerCase()}));
            }
            return;
        }
        // Joins every argument after the target with separator index 7; for example, arguments A,
        // hi, there give "hi", the separator, then "there".
        String string4 = String.join(ChatMessageCommand.lookupMessageSeparator(7, directKey), Arrays.copyOfRange(stringArray, 1, stringArray.length));
        // An empty result only comes from arguments after the target that are all empty strings.
        if (string4.isEmpty()) {
            remoteChatPeer.sendMessage(Messages.EMPTY_MESSAGE.format(new Object[0]));
            return;
        }
        // Read once and captured: it sets the event's async flag and decides whether the task runs
        // inline or through the scheduler.
        boolean bl = ChatSettings.ASYNC_CHAT.asBoolean();
        Runnable runnable = () -> {
            // The sender may have left before a scheduled run, so the task checks again and sends
            // nothing if they are gone.
            if (!remoteChatPeer.isOnline()) {
                return;
            }
            AsyncPlayerChatEvent asyncPlayerChatEvent = new AsyncPlayerChatEvent(bl, player, string4, ChatRecipients.getOnlinePlayers());
            // The event is marked through ChatListener before it fires and checked with
            // wasCancelled afterwards; delivery happens only when that check passes and the text
            // is not empty.
            ChatListener.markCancelled(asyncPlayerChatEvent);
            if (this.owner.getExecutor().getCurrent() != null) {
                // When the executor has a current value, the text's hash is recorded on the
                // sender's channel manager before the event fires.
                channelManager.markSentMessage(Integer.valueOf(string4.hashCode()));
            }
            ((BukkitPluginBootstrap)this.owner).getBukkitServer().getPluginManager().callEvent(asyncPlayerChatEvent);
            // Listeners may rewrite the text, and the rewritten text is what gets delivered.
            String string5 = asyncPlayerChatEvent.getMessage();
            if (ChatListener.wasCancelled(asyncPlayerChatEvent) && !string5.isEmpty()) {
                PrivateChannel privateChannel = this.owner.getChannelManager().getChannel(remoteChatPeer, false);
                PrivateChannel privateChannel2 = this.owner.getChannelManager().getChannel(remoteChatPeer2, false);
                this.owner.getConfig().sendPrivateMessage(privateChannel, privateChannel2, player, (Player)remoteChatPeer2.getHandle(), string5);
            }
        };
        // Runs inline when the async chat setting is true; otherwise it is handed to the owner's
        // scheduler.
        if (bl) {
            runnable.run();
        } else {
            this.owner.getScheduler(false).execute(runnable);
        }
    }

    /**
     * Does the network version of execute's sending step for a target known only from the linked
     * registry: it validates and fires the same event, then delivers through
     * sendRemotePrivateMessage with the PlayerInfo.
     */
    private void dispatchChannelMessage(RemoteChatPeer remoteChatPeer, ChannelManager channelManager, PlayerInfo playerInfo, String[] stringArray, String string, PrivateChannel privateChannel) {
        // Remote targets cannot be locked onto, so a single argument only gets the usage message.
        if (stringArray.length == 1) {
            remoteChatPeer.sendMessage(Messages.USAGE.format(new Object[]{string.toLowerCase()}));
            return;
        }
        // Uses separator index 8 and the combined key; the empty check follows the same rule as in
        // execute.
        String string2 = String.join(ChatMessageCommand.lookupChannelMessageSeparator(8, keyPart ^ keyMask), Arrays.copyOfRange(stringArray, 1, stringArray.length));
        if (string2.isEmpty()) {
            remoteChatPeer.sendMessage(Messages.EMPTY_MESSAGE.format(new Object[0]));
            return;
        }
        boolean bl = ChatSettings.ASYNC_CHAT.asBoolean();
        Runnable runnable = () -> {
            if (!remoteChatPeer.isOnline()) {
                return;
            }
            // The Player handle is taken inside the task, after the online check has passed.
            Player player = (Player)remoteChatPeer.getHandle();
            AsyncPlayerChatEvent asyncPlayerChatEvent = new AsyncPlayerChatEvent(bl, player, string2, ChatRecipients.getOnlinePlayers());
            ChatListener.markCancelled(asyncPlayerChatEvent);
            if (this.owner.getExecutor().getCurrent() != null) {
                channelManager.markSentMessage(Integer.valueOf(string2.hashCode()));
            }
            ((BukkitPluginBootstrap)this.owner).getBukkitServer().getPluginManager().callEvent(asyncPlayerChatEvent);
            String string3 = asyncPlayerChatEvent.getMessage();
            // Delivery follows the same wasCancelled and non-empty test as the local path.
            if (ChatListener.wasCancelled(asyncPlayerChatEvent) && !string3.isEmpty()) {
                this.owner.getConfig().sendRemotePrivateMessage(privateChannel, player, channelManager, playerInfo, string3, null, 0);
            }
        };
        if (bl) {
            runnable.run();
        } else {
            this.owner.getScheduler(false).execute(runnable);
        }
    }

    /**
     * The caller's throw fixes T as RuntimeException, so checked throwables can leave without a
     * throws clause; the method never returns, and the return type only lets callers write "throw
     * rethrow(t)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Owns Linkage cell 0: the first call builds the call site through bootstrapHandle and stores
     * it, and later calls reuse it. A link failure is stored instead and thrown again on every
     * call.
     */
    private static String lookupCommandName(int n, long l) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact type (int, long)String; the String cast supplies the
            // return part, and Linkage.site has already checked the target's type.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable thrown) {
            // Rethrows whatever the target threw, checked or not, unchanged.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle to the bootstrap method; a reflective failure is turned by
     * Linkage.failure into the matching LinkageError before it is stored.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ChatMessageCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Throws the stored error on every call if resolution failed.
        return (MethodHandle) linked.get();
    }

    /**
     * The type (Lookup, String, MethodType)Object matches the bootstrap method's signature.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The type (int, long)String matches a(), and Linkage.site requires it exactly.
     */
    private static MethodType lookupType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2; called with string index 1 from the constructor.
     */
    private static String lookupAlias(int n, long l) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3; called with string index 2 from the constructor.
     */
    private static String lookupUsage(int n, long l) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4; called with string index 11 in suggest's network filter.
     */
    private static String lookupRemoteHiddenPermission(int n, long l) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5; called with string index 12 in suggest's network filter.
     */
    private static String lookupRemoteSeeHiddenPermission(int n, long l) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6; called with string index 9 in suggest's local filter.
     */
    private static String lookupLocalHiddenPermission(int n, long l) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7; called with string index 10 in suggest's local filter.
     */
    private static String lookupLocalSeeHiddenPermission(int n, long l) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8; called with string index 3 for execute's use check.
     */
    private static String lookupUsePermission(int n, long l) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9; called with string index 4 for the denial message.
     */
    private static String lookupMissingPermission(int n, long l) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10; called with string index 5 for the hidden-target check.
     */
    private static String lookupTargetHiddenPermission(int n, long l) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11; called with string index 6 for the lock permission.
     */
    private static String lookupLockPermission(int n, long l) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12; called with string index 7, the join separator for local sends.
     */
    private static String lookupMessageSeparator(int n, long l) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13; called with string index 8, the join separator for network sends.
     */
    private static String lookupChannelMessageSeparator(int n, long l) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, l);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each call site (or its linkage failure) once per slot.
    private static final class Linkage {
        /**
         * Fourteen cells: cell 1 holds the bootstrap handle, and cells 0 and 2 to 13 hold the
         * lookup methods' call sites.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);
        final Object value;
        final LinkageError error;

        /**
         * Only one of value and error is set; the other is null.
         */
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet only fills an empty cell, and the re-read returns whichever Linkage
            // won, so threads racing on the same cell all use the same result.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored failure is never retried; every get throws the same error again.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are lookup, name and type, spread into the bootstrap call by
                // invokeWithArguments.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType; a target of any other type is
                // rejected, and the rejection is wrapped as a BootstrapMethodError.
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
         * A LinkageError cause is returned as-is; otherwise the exception type is mapped, with
         * IncompatibleClassChangeError as the default.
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
            // The cause becomes the inner cause when there is one, and otherwise the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow: the throwable leaves unchanged and nothing
         * is returned.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
