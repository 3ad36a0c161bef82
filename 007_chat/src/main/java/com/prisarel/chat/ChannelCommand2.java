/*
 * Implements the chat command bound to one public channel. With no arguments it shows a clickable
 * usage message when channel switching is off, and otherwise makes the channel the player's active
 * one if they hold the needed permissions. With arguments it joins them into a message, fires a
 * Bukkit AsyncPlayerChatEvent, and dispatches the event's message into the channel if the listener
 * allows it and the text is not empty. register builds at most one command per lowercased name and
 * stores its bound handler in a shared map that both it and clearCache lock. Permission suffixes,
 * usage text and the word separator come from the linkedString helpers, which link call sites
 * through bootstrapHandle and LinkCell to the DES decryptor a.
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

public class ChannelCommand2
extends AbstractChatCommand<nChat> {
    /**
     * The channel whose name, permission and proxy settings every check in this command reads, and
     * into which execute dispatches messages.
     */
    private final PublicChannel channel;
    /**
     * The static int and long fields from here through decodedCount are set in the static
     * initializer (reverseZero at its declaration) and not reassigned in the shown code. The ints
     * serve as index arguments, array sizes and indexes, thresholds, or flags whose low bit or
     * non-zero value picks a branch. The longs are passed only as key arguments to the
     * linkedString helpers.
     */
    private static int maskN;
    private static int reverseZero = Integer.reverse(0);
    private static int reverseMaskB;
    private static int reverseMinInt;
    private static long linkKeyS;
    private static int arraySizeAq;
    private static int argCountR;
    private static int maskS;
    private static int maskY;
    private static int argCountU;
    private static int argCountV;
    private static int paramArrayLength;
    private static int maskAa;
    private static int maskAd;
    private static int maskAi;
    private static long linkKeyK;
    private static int maskAk;
    private static long linkKeyD;
    private static int maskAn;
    private static long linkKeyT;
    private static long linkKeyC;
    private static int maskAr;
    private static int maskAs;
    private static int arraySizeAw;
    private static int maskAx;
    private static int maskAy;
    private static long linkKeyG;
    private static int singleArgCount;
    private static int minArgCount;
    private static int maskBc;
    private static int maskBd;
    private static int maskBe;
    private static int asyncFlagBg;
    private static int argsStartOffset;
    private static int allowFlagBk;
    private static int allowFlagBl;
    private static int maskBm;
    private static int maskBn;
    private static int maskAu;
    private static int maskBp;
    private static int maskBr;
    private static int denyFlagBs;
    private static int maskBt;
    private static int maskBu;
    private static int maskBw;
    private static int filterFlagBz;
    private static int maskCa;
    private static int cachedStringCount;
    private static int hideFlagCc;
    private static int hideFlagCd;
    private static int requiredWorldId;
    private static int allowFlagCb;
    private static long linkKeyJ;
    private static long linkKeyU;
    private static long linkKeyB;
    private static long linkKeyR;
    private static long linkKeyH;
    private static long linkKeyN;
    private static long linkKeyM;
    private static long linkKeyP;
    private static long linkKeyF;
    private static long linkKeyE;
    private static long linkKeyA;
    private static long linkKeyI;
    private static long linkKeyQ;
    private static long linkKeyO;
    private static long linkKeyL;
    private static int decodedCount;
    /**
     * Base64 text for each string slot, filled by initEncryptedStrings and read by a at the index
     * it is given; its length is decodedCount.
     */
    private static String[] encodedStrings;
    /**
     * Plaintext cache with cachedStringCount slots; an entry stays null until a first decrypts
     * that index.
     */
    private static String[] decodedStrings;
    /**
     * Maps a lowercased channel command name to its bound handler; register and clearCache both
     * synchronize on this map, so lookups, puts and clears never interleave.
     */
    private static final HashMap<String, ChatCommandHandler> commandCache;
    /**
     * Assigned inside initEncryptedStrings and XORed there with a constant to build the 8 DES key
     * bytes.
     */
    private static long cipherKey;

    // Links each call site to the static string decryptor "a" of this class.
    private static Object bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        // The found method handle is adapted with asType to the type the caller asked for, and
        // LinkCell.site then checks that the call site's target type matches that request exactly.
        try {
            return new MutableCallSite(lookup.findStatic(ChannelCommand2.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ChannelTextsE.decipher("", (byte)93, 66), ChannelCommand2.class.getClassLoader())).asType(methodType));
        }
        catch (Exception exception) {
            // Any lookup or descriptor failure is reported as a RuntimeException whose message
            // includes the requested name and type, with the original exception as its cause.
            throw new RuntimeException(StringDecoder29.decipher("", (byte)93, 66) + string + StringDecoder29.decode("", (byte)93, 65) + methodType.toString(), exception);
        }
    }

    @Override
    protected List<String> tabComplete(MessageTarget messageTarget, String string, String[] stringArray) {
        // Only players get suggestions; the console and other targets get null rather than an
        // empty list.
        if (!(messageTarget instanceof ChatPlayer)) {
            return null;
        }
        // Names go into a set, so a player who is both a proxy profile and a local online player
        // is suggested once.
        HashSet<String> hashSet = new HashSet<String>();
        ChatPlayer chatPlayer = (ChatPlayer)messageTarget;
        Player player = (Player)messageTarget.value();
        // Proxy profile names are added only when the channel is a proxy channel, proxying is
        // enabled globally, and the proxy mode equals requiredWorldId.
        if (this.channel.isProxyChannel() && ChannelManager.isProxyEnabled() && this.handler.getProxy().getMode() == requiredWorldId) {
            Set<?> hashSet2 = new HashSet<>(Arrays.asList(this.channel.getProxyServers()));
            // When the channel lists proxy servers and a profile's UUID is not among them, the low
            // bit of hideFlagCd decides whether it passes; otherwise the low bit of hideFlagCc
            // decides.
            hashSet.addAll(this.handler.getListener().getProfiles().values().stream().filter(playerProfile -> !hashSet2.isEmpty() && !hashSet2.contains(playerProfile.getUuid()) ? (hideFlagCd & 1) != 0 : (hideFlagCc & 1) != 0).map(PlayerProfile::getName).filter(string2 -> {
                // The profile name is resolved to a player on this server, which is null if that
                // player is not connected here.
                Player player2 = ((BukkitPluginHost)((nChat)this.handler)).getHandler().getPlayerExact(string2);
                // A local player the viewer cannot see, who holds one permission while the viewer
                // lacks another, is kept or dropped by whether filterFlagBz is non-zero.
                if (player2 != null && !player.canSee(player2) && player2.hasPermission(linkedString0(maskBt & maskBu, linkKeyP)) && !player.hasPermission(linkedString1(maskBw, linkKeyU ^ linkKeyN))) {
                    return filterFlagBz != 0;
                }
                // Otherwise the viewer's own name and other names are kept according to the low
                // bits of allowFlagCb and maskCa respectively.
                return !chatPlayer.getName().equals(string2) ? (maskCa & 1) != 0 : (allowFlagCb & 1) != 0;
            }).collect(Collectors.toSet()));
        }
        // Local online players go through the same visibility and permission test and the same
        // own-name test, using their own flag fields and permission strings.
        hashSet.addAll(OnlinePlayers.create().stream().filter(player2 -> !player.canSee(player2) && player2.hasPermission(linkedString2(maskBm & maskBn, linkKeyJ)) && !player.hasPermission(linkedString3(maskBp, linkKeyQ)) ? (denyFlagBs & 1) != 0 : (maskBr & 1) != 0).map(OfflinePlayer::getName).filter(string2 -> !chatPlayer.getName().equals(string2) ? (allowFlagBk & 1) != 0 : (allowFlagBl & 1) != 0).collect(Collectors.toSet()));
        // Only the collected names that match the typed arguments' prefix are returned; the set
        // gives no fixed order.
        return CompletionFilter.filterByPrefix(new ArrayList<String>(hashSet), stringArray);
    }

    /**
     * Creates and binds the command for a channel once per lowercased name; a later channel with
     * the same name, in any letter case, is ignored until clearCache runs.
     */
    public static void register(nChat nChat2, PublicChannel publicChannel) {
        String string = publicChannel.getCommand();
        // A channel without a command name gets no command.
        if (string == null) {
            return;
        }
        HashMap<String, ChatCommandHandler> commandCache2 = commandCache;
        synchronized (commandCache2) {
            String[] stringArray;
            String string2 = string.toLowerCase();
            // The containsKey check and the put below sit inside the same lock, so two threads
            // registering the same name cannot both create a command.
            if (commandCache.containsKey(string2)) return;
            String[] stringArray2 = publicChannel.getCommands();
            // The channel's command list becomes aliases from index argsStartOffset onward, and
            // only when it is longer than minArgCount; otherwise no aliases are set.
            if (stringArray2.length > minArgCount) {
                stringArray = Arrays.copyOfRange(stringArray2, argsStartOffset, stringArray2.length);
            } else {
                stringArray = null;
            }
            ChannelCommand2 channelCommand = new ChannelCommand2(publicChannel, string);
            if (stringArray != null) {
                channelCommand.setAliases(stringArray);
            }
            // Binding to the plugin produces the handler that is cached, and that clearCache later
            // refreshes.
            ChatCommandHandler chatCommandHandler = (ChatCommandHandler)channelCommand.bind(nChat2);
            commandCache.put(string2, chatCommandHandler);
        }
    }

    /**
     * Private, so instances are made only through register; the label passed to super is the
     * channel command name as given, not lowercased.
     */
    private ChannelCommand2(PublicChannel publicChannel, String string) {
        super(string);
        this.channel = publicChannel;
        // Marks the command async; execute's decision to run the chat runnable inline relies on
        // this.
        this.setAsync();
        // The usage text is the channel name wrapped between two linked strings.
        this.setUsage(linkedString4(reverseZero & reverseMaskB, linkKeyS) + publicChannel.getName() + linkedString5(reverseMinInt & maskN, linkKeyB));
    }

    /**
     * Called from the static initializer after both string arrays exist; a throw here aborts class
     * initialization.
     */
    private static void initEncryptedStrings() {
        long l;
        try {
            cipherKey = 6762835623170365004L;
            l = cipherKey ^ 0xBD13EC1D50480DBAL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // The long is split big-endian into 8 bytes: byte 0 is its top 8 bits, and byte n is
            // taken by shifting left n*8 and keeping the top 8 bits. For example,
            // 0x0102030405060708 gives {1,2,3,4,5,6,7,8}.
            byte[] byArray = new byte[8];
            byArray[0] = (byte)(l >>> 56);
            int n = 1;
            while (n < 8) {
                byArray[n] = (byte)(l << n * 8 >>> 56);
                ++n;
            }
            // Mode 2 is Cipher.DECRYPT_MODE, with an 8-byte IV.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
            int n2 = 1;
            int n3 = 0;
            // Only the case equal to n3 runs on each pass; with n2 set to 1 there is a single
            // pass, with n3 of 0, which fills slots 0 to 15.
            while (n3 < n2) {
                switch (n3) {
                    case 0: {
                        encodedStrings[0] = CommandStringDecryptor.resolve("", (byte)98, 69);
                        encodedStrings[1] = ChannelTextsC.unmask("", (byte)98, 68);
                        encodedStrings[2] = StringDecoderA.resolve("", (byte)98, 69);
                        encodedStrings[3] = KeyDecoder.unmask("", (byte)98, 68);
                        encodedStrings[4] = StringDecoder.resolve("", (byte)98, 69);
                        encodedStrings[5] = ChannelTextsE.resolve("", (byte)98, 69);
                        encodedStrings[6] = LabelStringDecryptor.resolve("", (byte)98, 69);
                        encodedStrings[7] = FormatStringDecryptor.resolve("", (byte)98, 69);
                        encodedStrings[8] = ClickStringDecryptor.unscramble("", (byte)98, 67);
                        encodedStrings[9] = DescriptorDecoder.resolve("", (byte)98, 69);
                        encodedStrings[10] = StringDecoder07.decode("", (byte)98, 65);
                        encodedStrings[11] = KeyDecoder.unscramble("", (byte)98, 67);
                        encodedStrings[12] = DescriptorDecoder.expand("", (byte)98, 70);
                        encodedStrings[13] = StringDecoder28.decode("", (byte)98, 65);
                        encodedStrings[14] = StringDecoderG.expand("", (byte)98, 70);
                        encodedStrings[15] = StringDecoder06.decode("", (byte)98, 65);
                        break;
                    }
                    case 1: {
                        encodedStrings[0] = ChannelTextsC.decode("", (byte)98, 65);
                        encodedStrings[1] = StringDecoderA.decipher("", (byte)98, 66);
                        encodedStrings[2] = StringDecoderG.unscramble("", (byte)98, 67);
                        encodedStrings[3] = StringDecodeException.decipher("", (byte)98, 66);
                        encodedStrings[4] = StringDecoderM.resolve("", (byte)98, 69);
                        encodedStrings[5] = HoverStringDecryptor.resolve("", (byte)98, 69);
                        encodedStrings[6] = DefaultKeys.resolve("", (byte)98, 69);
                        encodedStrings[7] = FormatStringDecryptor.decode("", (byte)98, 65);
                        encodedStrings[8] = StringDecoder07.unmask("", (byte)98, 68);
                        encodedStrings[9] = StringDecoder26.decipher("", (byte)98, 66);
                        encodedStrings[10] = StringDecoderQ.unmask("", (byte)98, 68);
                        encodedStrings[11] = StringDecoderM.decipher("", (byte)98, 66);
                        encodedStrings[12] = StringDecoder12.unscramble("", (byte)98, 67);
                        encodedStrings[13] = StringDecodeException.unmask("", (byte)98, 68);
                        encodedStrings[14] = StringDecoder28.expand("", (byte)98, 70);
                        encodedStrings[15] = DefaultKeys.unmask("", (byte)98, 68);
                        break;
                    }
                    case 2: {
                        encodedStrings[0] = LabelStringDecryptor.resolve("", (byte)98, 69);
                        break;
                    }
                    case 4: {
                        encodedStrings[0] = StringDecoderD.expand("", (byte)98, 70);
                    }
                }
                ++n3;
            }
            return;
        }
        catch (Throwable throwable) {
            // rethrow lets checked cipher and key exceptions leave this method unchecked, so they
            // end static initialization.
            throw rethrow(throwable);
        }
    }

    @Override
    protected void execute(MessageTarget messageTarget, String string, String[] stringArray) {
        // Sending to a channel needs a player; other senders get the PLAYERS_ONLY message
        // formatted with an argument array of size argCountR.
        if (!(messageTarget instanceof ChatPlayer)) {
            messageTarget.sendMessage(ChatMessage.PLAYERS_ONLY.format(new Object[argCountR]));
            return;
        }
        ChatPlayer chatPlayer = (ChatPlayer)messageTarget;
        // Holders of the channel permission plus a suffix skip both block checks; everyone else is
        // checked for a player block first, then for a channel block.
        if (!chatPlayer.hasPermission(this.channel.getPermission() + linkedString6(maskS, linkKeyA))) {
            String string2 = this.channel.getName();
            if (ChatFilterManager.isPlayerBlocked(chatPlayer.getName(), string2)) {
                chatPlayer.sendMessage(ChatMessage.PLAYER_BLOCKED.format(new Object[argCountU]));
                return;
            }
            if (ChatFilterManager.isChannelBlocked(string2)) {
                chatPlayer.sendMessage(ChatMessage.CHANNEL_BLOCKED.format(new Object[argCountV]));
                return;
            }
        }
        // With no arguments the command is a channel-selection request, not a message.
        if (stringArray.length == 0) {
            // While channel switching is disabled, the player gets a clickable component: the
            // usage message, a hover text, and a click command made of a linked prefix plus the
            // channel name.
            if (!ChannelManager.channelSwitch.isEnabled()) {
                ChatMessage chatMessage = ChatMessage.CHANNEL_USAGE;
                Object[] objectArray = new Object[paramArrayLength];
                // The usage argument placed at index maskY is a linked prefix followed by the
                // lowercased label the player actually typed.
                objectArray[maskY] = linkedString7(maskAa, linkKeyH) + string.toLowerCase();
                chatPlayer.sendComponent(ComponentFactory.fromString(chatMessage.format(objectArray)).editHover(linkedString9(maskAd, linkKeyM ^ linkKeyC)).editCommand(linkedString8(maskAi, linkKeyL) + this.channel.getName()).component());
                return;
            }
            String permission = this.channel.getPermission();
            // Switching needs either of two permission suffixes before the third, selecting
            // permission is even checked; failing the first test reports the suffix from
            // linkedString12.
            if (chatPlayer.hasPermission(permission + linkedString10(maskAk, linkKeyI ^ linkKeyD)) || chatPlayer.hasPermission(permission + linkedString11(maskAn, linkKeyR ^ linkKeyT))) {
                // Only with the third suffix is the player's session channel changed and
                // CHANNEL_SELECTED sent with the channel name.
                if (chatPlayer.hasPermission(permission + linkedString13(maskAu, linkKeyE))) {
                    ChannelSessions.get(chatPlayer).setChannel(this.channel);
                    ChatMessage chatMessage = ChatMessage.CHANNEL_SELECTED;
                    Object[] objectArray = new Object[singleArgCount];
                    objectArray[maskBc] = this.channel.getName();
                    chatPlayer.sendMessage(chatMessage.format(objectArray));
                    return;
                }
                // Holding an entry permission but lacking the selecting one reports the permission
                // built with linkedString14.
                ChatMessage chatMessage = ChatMessage.NO_PERMISSION;
                Object[] objectArray = new Object[arraySizeAw];
                objectArray[maskAx] = permission + linkedString14(maskAy, linkKeyK ^ linkKeyG);
                chatPlayer.sendMessage(chatMessage.format(objectArray));
                return;
            }
            ChatMessage chatMessage = ChatMessage.NO_PERMISSION;
            Object[] objectArray = new Object[arraySizeAq];
            objectArray[maskAr] = permission + linkedString12(maskAs, linkKeyO);
            chatPlayer.sendMessage(chatMessage.format(objectArray));
            return;
        }
        // The arguments are joined with a linked separator into one message text.
        String text = String.join(linkedString15(maskBd & maskBe, linkKeyF), stringArray);
        // Read once, outside the runnable, so the event's async flag and the choice to run inline
        // come from the same setting even if it changes before the runnable runs.
        boolean bl = ChannelManager.asyncChat.isEnabled();
        // The runnable rechecks that the player is online, because under dispatch it may run after
        // the player has left.
        Runnable runnable = () -> {
            Player player = (Player)chatPlayer.value();
            if (!chatPlayer.isOnline()) {
                return;
            }
            AsyncPlayerChatEvent asyncPlayerChatEvent = new AsyncPlayerChatEvent(bl, player, text, OnlinePlayers.create());
            ChatMessageListener.prepare(asyncPlayerChatEvent);
            ((BukkitPluginHost)((nChat)this.handler)).getHandler().getPluginManager().callEvent(asyncPlayerChatEvent);
            // The message is read back after the event fires, so listeners can rewrite or empty
            // it; an empty result is not sent.
            String message = asyncPlayerChatEvent.getMessage();
            // isAllowed decides whether the event outcome permits sending, and the event's format
            // string is passed through to the channel dispatch.
            if (ChatMessageListener.isAllowed(asyncPlayerChatEvent) && !message.isEmpty()) {
                ((nChat)this.handler).getCommands().dispatchMessage(this.channel, player, message, asyncPlayerChatEvent.getFormat());
            }
        };
        // With async chat enabled the event is built async and run on the current thread;
        // otherwise the chat component's dispatch runs it, with a flag taken from asyncFlagBg.
        if (bl) {
            runnable.run();
        } else {
            this.handler.getChat().dispatch(asyncFlagBg != 0, runnable);
        }
    }

    /**
     * Refreshes every cached handler and then empties the map under its lock, so the next register
     * for each channel builds a new command.
     */
    public static void clearCache() {
        HashMap<String, ChatCommandHandler> hashMap = commandCache;
        synchronized (hashMap) {
            for (ChatCommandHandler chatCommandHandler : commandCache.values()) {
                chatCommandHandler.refresh();
            }
            commandCache.clear();
        }
    }

    // Decrypts and caches the string at the given index; looked up by name from the bootstrap.
    private static String a(int n, long l) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher;
        SecretKeyFactory secretKeyFactory;
        // The DES key for this call is derived from the caller's long by XOR with two constants,
        // then split into bytes the same way initEncryptedStrings does.
        long l2 = l ^ 0x7AL ^ 0xBD13EC1D50480DBAL;
        // Decryption happens only on the first request for an index; later calls return the cached
        // plaintext without touching the cipher.
        if (decodedStrings[n] == null) {
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            }
            catch (Exception exception) {
                // Failing to obtain the cipher or key factory becomes an unchecked
                // RuntimeException.
                throw new RuntimeException(DefaultKeys.expand("", (byte)36, 70));
            }
            byte[] byArray = new byte[8];
            byArray[0] = (byte)(l2 >>> 56);
            int n2 = 1;
            while (n2 < 8) {
                byArray[n2] = (byte)(l2 << n2 * 8 >>> 56);
                ++n2;
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
            // The stored Base64 is decoded, DES-decrypted and read as UTF-8; an index outside
            // either array's range throws ArrayIndexOutOfBoundsException.
            decodedStrings[n] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[n])), StandardCharsets.UTF_8);
        }
        return decodedStrings[n];
    }

    /**
     * The cast to the type variable T is erased, so any throwable, checked or not, leaves
     * unchanged; returning RuntimeException lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Uses cell slot 0; the first call links a call site through the bootstrap handle and keeps
     * it, and later calls reuse that cell.
     */
    private static String linkedString0(int n, long l) {
        LinkCell linkCell = LinkCell.cells.get(0);
        if (linkCell == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                // The arguments after the handle are the lookup, an empty name and the
                // (int,long)String type; site checks the call site's target against that type.
                linkCell = LinkCell.keep(0, LinkCell.site(ChannelCommand2.bootstrapHandle(), lookup, "", ChannelCommand2.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                // A link failure is also kept in the cell, so every later call rethrows the same
                // error instead of retrying.
                linkCell = LinkCell.keep(0, null, linkageError);
            }
        }
        Object object = linkCell.get();
        try {
            // invokeExact needs the target to be exactly (int,long)String, which site already
            // verified.
            return (String)((CallSite)object).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            // pass rethrows whatever the target throws without wrapping it.
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Cell slot 1 holds the bootstrap handle shared by all linkedString helpers, so the reflective
     * lookup happens at most once per class load.
     */
    private static MethodHandle bootstrapHandle() {
        LinkCell linkCell = LinkCell.cells.get(1);
        if (linkCell == null) {
            try {
                linkCell = LinkCell.keep(1, MethodHandles.lookup().findStatic(ChannelCommand2.class, "", ChannelCommand2.bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                // A reflective lookup failure is converted into a matching LinkageError before
                // being kept.
                linkCell = LinkCell.keep(1, null, LinkCell.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(1, null, linkageError);
            }
        }
        Object object = linkCell.get();
        return (MethodHandle)object;
    }

    /**
     * Matches the parameters of bootstrap: a lookup, a name and a requested type, returning
     * Object.
     */
    private static MethodType bootstrapType() {
        Class[] classArray = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * The (int,long)String shape shared by a, the call sites and every invokeExact in the
     * linkedString helpers.
     */
    private static MethodType decodeType() {
        Class[] classArray = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, classArray);
    }

    /**
     * Same as linkedString0 but uses cell slot 2; each helper needs its own slot so that the
     * cached call sites are not mixed up.
     */
    private static String linkedString1(int n, long l) {
        LinkCell linkCell = LinkCell.cells.get(2);
        if (linkCell == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linkCell = LinkCell.keep(2, LinkCell.site(ChannelCommand2.bootstrapHandle(), lookup, "", ChannelCommand2.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(2, null, linkageError);
            }
        }
        Object object = linkCell.get();
        try {
            return (String)((CallSite)object).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Same as linkedString0, using cell slot 3.
     */
    private static String linkedString2(int n, long l) {
        LinkCell linkCell = LinkCell.cells.get(3);
        if (linkCell == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linkCell = LinkCell.keep(3, LinkCell.site(ChannelCommand2.bootstrapHandle(), lookup, "", ChannelCommand2.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(3, null, linkageError);
            }
        }
        Object object = linkCell.get();
        try {
            return (String)((CallSite)object).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Same as linkedString0, using cell slot 4.
     */
    private static String linkedString3(int n, long l) {
        LinkCell linkCell = LinkCell.cells.get(4);
        if (linkCell == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linkCell = LinkCell.keep(4, LinkCell.site(ChannelCommand2.bootstrapHandle(), lookup, "", ChannelCommand2.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(4, null, linkageError);
            }
        }
        Object object = linkCell.get();
        try {
            return (String)((CallSite)object).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Same as linkedString0, using cell slot 5.
     */
    private static String linkedString4(int n, long l) {
        LinkCell linkCell = LinkCell.cells.get(5);
        if (linkCell == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linkCell = LinkCell.keep(5, LinkCell.site(ChannelCommand2.bootstrapHandle(), lookup, "", ChannelCommand2.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(5, null, linkageError);
            }
        }
        Object object = linkCell.get();
        try {
            return (String)((CallSite)object).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Same as linkedString0, using cell slot 6.
     */
    private static String linkedString5(int n, long l) {
        LinkCell linkCell = LinkCell.cells.get(6);
        if (linkCell == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linkCell = LinkCell.keep(6, LinkCell.site(ChannelCommand2.bootstrapHandle(), lookup, "", ChannelCommand2.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(6, null, linkageError);
            }
        }
        Object object = linkCell.get();
        try {
            return (String)((CallSite)object).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Same as linkedString0, using cell slot 7.
     */
    private static String linkedString6(int n, long l) {
        LinkCell linkCell = LinkCell.cells.get(7);
        if (linkCell == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linkCell = LinkCell.keep(7, LinkCell.site(ChannelCommand2.bootstrapHandle(), lookup, "", ChannelCommand2.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(7, null, linkageError);
            }
        }
        Object object = linkCell.get();
        try {
            return (String)((CallSite)object).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Same as linkedString0, using cell slot 8.
     */
    private static String linkedString7(int n, long l) {
        LinkCell linkCell = LinkCell.cells.get(8);
        if (linkCell == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linkCell = LinkCell.keep(8, LinkCell.site(ChannelCommand2.bootstrapHandle(), lookup, "", ChannelCommand2.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(8, null, linkageError);
            }
        }
        Object object = linkCell.get();
        try {
            return (String)((CallSite)object).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Same as linkedString0, using cell slot 9.
     */
    private static String linkedString8(int n, long l) {
        LinkCell linkCell = LinkCell.cells.get(9);
        if (linkCell == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linkCell = LinkCell.keep(9, LinkCell.site(ChannelCommand2.bootstrapHandle(), lookup, "", ChannelCommand2.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(9, null, linkageError);
            }
        }
        Object object = linkCell.get();
        try {
            return (String)((CallSite)object).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Same as linkedString0, using cell slot 10.
     */
    private static String linkedString9(int n, long l) {
        LinkCell linkCell = LinkCell.cells.get(10);
        if (linkCell == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linkCell = LinkCell.keep(10, LinkCell.site(ChannelCommand2.bootstrapHandle(), lookup, "", ChannelCommand2.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(10, null, linkageError);
            }
        }
        Object object = linkCell.get();
        try {
            return (String)((CallSite)object).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Same as linkedString0, using cell slot 11.
     */
    private static String linkedString10(int n, long l) {
        LinkCell linkCell = LinkCell.cells.get(11);
        if (linkCell == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linkCell = LinkCell.keep(11, LinkCell.site(ChannelCommand2.bootstrapHandle(), lookup, "", ChannelCommand2.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(11, null, linkageError);
            }
        }
        Object object = linkCell.get();
        try {
            return (String)((CallSite)object).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Same as linkedString0, using cell slot 12.
     */
    private static String linkedString11(int n, long l) {
        LinkCell linkCell = LinkCell.cells.get(12);
        if (linkCell == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linkCell = LinkCell.keep(12, LinkCell.site(ChannelCommand2.bootstrapHandle(), lookup, "", ChannelCommand2.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(12, null, linkageError);
            }
        }
        Object object = linkCell.get();
        try {
            return (String)((CallSite)object).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Same as linkedString0, using cell slot 13.
     */
    private static String linkedString12(int n, long l) {
        LinkCell linkCell = LinkCell.cells.get(13);
        if (linkCell == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linkCell = LinkCell.keep(13, LinkCell.site(ChannelCommand2.bootstrapHandle(), lookup, "", ChannelCommand2.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(13, null, linkageError);
            }
        }
        Object object = linkCell.get();
        try {
            return (String)((CallSite)object).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Same as linkedString0, using cell slot 14.
     */
    private static String linkedString13(int n, long l) {
        LinkCell linkCell = LinkCell.cells.get(14);
        if (linkCell == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linkCell = LinkCell.keep(14, LinkCell.site(ChannelCommand2.bootstrapHandle(), lookup, "", ChannelCommand2.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(14, null, linkageError);
            }
        }
        Object object = linkCell.get();
        try {
            return (String)((CallSite)object).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Same as linkedString0, using cell slot 15.
     */
    private static String linkedString14(int n, long l) {
        LinkCell linkCell = LinkCell.cells.get(15);
        if (linkCell == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linkCell = LinkCell.keep(15, LinkCell.site(ChannelCommand2.bootstrapHandle(), lookup, "", ChannelCommand2.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(15, null, linkageError);
            }
        }
        Object object = linkCell.get();
        try {
            return (String)((CallSite)object).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    /**
     * Same as linkedString0, using cell slot 16, the last index the 17-slot cell array allows.
     */
    private static String linkedString15(int n, long l) {
        LinkCell linkCell = LinkCell.cells.get(16);
        if (linkCell == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linkCell = LinkCell.keep(16, LinkCell.site(ChannelCommand2.bootstrapHandle(), lookup, "", ChannelCommand2.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                linkCell = LinkCell.keep(16, null, linkageError);
            }
        }
        Object object = linkCell.get();
        try {
            return (String)((CallSite)object).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw LinkCell.pass(throwable);
        }
    }

    static {
        // The values here use Integer.reverse or Long.reverse, which mirror the bit order, or
        // rotations. An expression x >>> k | x << -k rotates x right by k mod 32, since int shifts
        // use only the low 5 bits; ~k + 1 equals -k, and & ~0 changes nothing. For example, 8 >>>
        // 35 | 8 << -35 rotates 8 right by 3, giving 1.
        reverseMaskB = Integer.reverse(-1);
        linkKeyS = Long.reverse(7812257202430172090L);
        reverseMinInt = Integer.reverse(Integer.MIN_VALUE);
        maskN = -1 >>> 243 | -1 << ~243 + 1;
        linkKeyB = Long.reverse(7812257202430172090L);
        argCountR = 0 >>> 94 | 0 << -94;
        maskS = 256 >>> 39 | 256 << ~39 + 1;
        linkKeyA = Long.reverse(7812257202430172090L);
        argCountU = Integer.reverse(0);
        argCountV = (0 >>> 163 | 0 << ~163 + 1) & ~0;
        paramArrayLength = (4194304 >>> 54 | 4194304 << -54) & ~0;
        maskY = (0 >>> 135 | 0 << -135) & ~0;
        maskAa = 201326592 >>> 218 | 201326592 << ~218 + 1;
        linkKeyH = Long.reverse(7812257202430172090L);
        maskAd = (1048576 >>> 242 | 1048576 << -242) & ~0;
        linkKeyM = Long.reverse(3632916748230351802L);
        linkKeyC = Long.reverse(6773413839565225984L);
        maskAi = (160 >>> 101 | 160 << ~101 + 1) & ~0;
        linkKeyL = Long.reverse(7812257202430172090L);
        maskAk = Integer.reverse(1610612736);
        linkKeyI = Long.reverse(3632916748230351802L);
        linkKeyD = Long.reverse(6773413839565225984L);
        maskAn = (56 >>> 195 | 56 << ~195 + 1) & ~0;
        linkKeyR = Long.reverse(3632916748230351802L);
        linkKeyT = Long.reverse(6773413839565225984L);
        arraySizeAq = Integer.reverse(Integer.MIN_VALUE);
        maskAr = Integer.reverse(0);
        maskAs = Integer.reverse(268435456);
        linkKeyO = Long.reverse(7812257202430172090L);
        maskAu = Integer.reverse(-1879048192);
        linkKeyE = Long.reverse(7812257202430172090L);
        arraySizeAw = Integer.reverse(Integer.MIN_VALUE);
        maskAx = (0 >>> 105 | 0 << ~105 + 1) & ~0;
        maskAy = (1342177280 >>> 251 | 1342177280 << -251) & ~0;
        linkKeyK = Long.reverse(3632916748230351802L);
        linkKeyG = Long.reverse(6773413839565225984L);
        singleArgCount = 32768 >>> 111 | 32768 << -111;
        maskBc = Integer.reverse(0);
        maskBd = 360448 >>> 207 | 360448 << -207;
        maskBe = -1 >>> 34 | -1 << -34;
        linkKeyF = Long.reverse(7812257202430172090L);
        asyncFlagBg = Integer.reverse(0);
        requiredWorldId = (36864 >>> 76 | 36864 << ~76 + 1) & ~0;
        minArgCount = (512 >>> 201 | 512 << -201) & ~0;
        argsStartOffset = (65536 >>> 240 | 65536 << ~240 + 1) & ~0;
        allowFlagBk = 8388608 >>> 55 | 8388608 << ~55 + 1;
        allowFlagBl = Integer.reverse(0);
        maskBm = Integer.reverse(805306368);
        maskBn = -1 >>> 37 | -1 << ~37 + 1;
        linkKeyJ = Long.reverse(7812257202430172090L);
        maskBp = Integer.reverse(-1342177280);
        linkKeyQ = Long.reverse(7812257202430172090L);
        maskBr = Integer.reverse(Integer.MIN_VALUE);
        denyFlagBs = Integer.reverse(0);
        maskBt = (58720256 >>> 182 | 58720256 << ~182 + 1) & ~0;
        maskBu = Integer.reverse(-1);
        linkKeyP = Long.reverse(7812257202430172090L);
        maskBw = 15 >>> 128 | 15 << -128;
        linkKeyU = Long.reverse(3632916748230351802L);
        linkKeyN = Long.reverse(6773413839565225984L);
        filterFlagBz = Integer.reverse(0);
        maskCa = (32768 >>> 143 | 32768 << -143) & ~0;
        allowFlagCb = Integer.reverse(0);
        hideFlagCc = Integer.reverse(Integer.MIN_VALUE);
        hideFlagCd = Integer.reverse(0);
        cachedStringCount = (512 >>> 101 | 512 << -101) & ~0;
        decodedCount = (64 >>> 226 | 64 << ~226 + 1) & ~0;
        // Both arrays must exist before initEncryptedStrings writes encodedStrings, so this order
        // cannot change.
        decodedStrings = new String[cachedStringCount];
        encodedStrings = new String[decodedCount];
        // Runs before commandCache is assigned; the JVM finishes the whole initializer before
        // register or clearCache can run.
        ChannelCommand2.initEncryptedStrings();
        commandCache = new HashMap<>();
    }

    private static final class LinkCell {
        /**
         * Seventeen slots: 0 and 2 to 16 for the linkedString helpers, and 1 for the bootstrap
         * handle.
         */
        static final AtomicReferenceArray<LinkCell> cells = new AtomicReferenceArray(17);
        /**
         * A successful cell holds its value with a null error, and a failed one holds a null value
         * with the error.
         */
        final Object value;
        final LinkageError error;

        LinkCell(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * compareAndSet lets only the first thread install a cell; the re-read returns that
         * winner, so racing threads end up sharing one result.
         */
        static LinkCell keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new LinkCell(object, linkageError));
            return cells.get(n);
        }

        /**
         * A failed cell throws its stored error on every read.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap handle with the lookup, name and type. objectArray[2] is the
         * requested type, and the returned call site's target must match it exactly.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (object instanceof CallSite) {
                    if (!((CallSite)object).getTarget().type().equals(objectArray[2])) {
                        throw new WrongMethodTypeException();
                    }
                    return object;
                }
                // A result that is not a CallSite is rejected; like the type mismatch above, it is
                // wrapped into a BootstrapMethodError by the catch below.
                throw new ClassCastException();
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a handle with at least two parameters and a Lookup first. The result passes
         * through identity of the class in objectArray[2], which casts it to that type.
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise illegal access, a
         * missing method or a missing field map to their matching errors, and anything else to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            LinkageError linkageError;
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The new error's cause is the original cause, or the exception itself when it has
            // none.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * The same unchecked-rethrow trick as rethrow, used for throwables from call site targets.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
