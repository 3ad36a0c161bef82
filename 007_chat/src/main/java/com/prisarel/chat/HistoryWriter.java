/*
 * Routes chat messages into per-kind handlers: local public, virtual, proxy public, local private,
 * proxy private, plus a preformatted proxy-private variant and a proxy tell. Each fire method
 * builds an event, starts a Timings object, hands the event to its handler, records it through
 * ChatDispatcher.logEvent, and catches any Throwable from that work so it is logged through
 * ChatLogger instead of reaching the caller. The log prefixes come from decryptSiteN methods,
 * which link a CallSite on first use, keep it in the shared CallSiteLinkage cell array, and invoke
 * its (int, long) -> String target. a(int, long) turns a Base64 DES entry of encryptedStrings into
 * text and caches it in decryptedStrings. The static initializer sets every numeric field,
 * allocates both string arrays and only then calls initStrings, which fills encryptedStrings.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPublicMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.api.events.VirtualMessageEvent;
import com.prisarel.chat.api.events.internal.MessageEvent;
import com.prisarel.chat.channel.PrivateChannel;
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
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

/**
 * Holds one handler per message kind as instance state. The static int and long fields are passed
 * in pairs, as index and seed, to the decryptSiteN methods that build log prefixes, or are used as
 * Timings ids and as format array positions.
 */
public class HistoryWriter {
    private static int tellTimingId;
    /**
     * Handler for virtual messages (ones with no sending player), used only by fireVirtualMessage.
     */
    private final ChatMessageHandler2 virtualMessages;
    private static int decryptedStringCount;
    /**
     * Handler that both checks and dispatches local public messages in firePublicMessage.
     */
    private final PublicMessageHandler publicMessages;
    /**
     * XORed with virtualErrorSeed before the pair reaches decryptSite10; the other fields whose
     * names end in SeedMask are combined with their seeds in the same way.
     */
    private static long virtualErrorSeedMask;
    private static long formattedErrorSeed;
    private static int formattedErrorKey;
    private static int virtualErrorKey;
    private static int proxyPublicErrorKey;
    private static long proxyPublicErrorSeedMask;
    private static int proxyPrivateTimingId;
    private static long stringKeySeed;
    private static int formatCount;
    private static long publicCheckErrorSeed;
    private static long proxyPublicErrorSeed;
    private static long virtualErrorSeed;
    /**
     * Checks and dispatches local private messages for firePrivateMessage.
     */
    private final PrivateMessageHandler privateMessages;
    /**
     * Handles events built by fireProxyPublicMessage.
     */
    private final ChatMessageHandler proxyPublicMessages;
    /**
     * Cache of decoded text, parallel to encryptedStrings; a null slot means that index has not
     * been decoded yet.
     */
    private static String[] decryptedStrings;
    private static long privateCheckErrorSeed;
    private static int channelSeparatorKey;
    private static long publicErrorSeed;
    private static int proxyPrivateErrorKey;
    private static int tellCheckErrorKey;
    private static int tellCheckErrorMask;
    private static long privateErrorSeed;
    private static int tellErrorKey;
    private static long channelSeparatorSeed;
    private static int formattedProxyPrivateTimingId;
    private static long tellErrorSeedMask;
    private static int publicCheckErrorKey;
    private static int thirdFormatIndex;
    /**
     * Shared by all three proxy-private paths; it checks permission for tells and handles each
     * ProxyPrivateMessageEvent.
     */
    private final PrivateMessageListener proxyPrivateMessages;
    private static int firstFormatIndex;
    private static int privateCheckErrorMask;
    private static int secondFormatIndex;
    private static int proxyPublicTimingId;
    private static int privateCheckErrorKey;
    private static long tellCheckErrorSeed;
    private static int privateErrorKey;
    private static int privateTimingId;
    private static int defaultCheckFlag;
    /**
     * Built from a shift pair; Java masks an int shift distance to its low five bits, and "& ~0"
     * leaves the value unchanged, so only the two shifts decide the result.
     */
    private static int virtualTimingId = (3 >>> 96 | 3 << -96) & ~0;
    private static int encryptedStringCount;
    private static long proxyPrivateErrorSeedMask;
    private static long proxyPrivateErrorSeed;
    private static int publicErrorKey;
    private static int formattedErrorMask;
    private static int publicTimingId;
    /**
     * Base64 ciphertexts filled by initStrings; each index is read by a() and decoded at most
     * once, while its decryptedStrings slot is still null.
     */
    private static String[] encryptedStrings;
    private static long tellErrorSeed;

    static {
        // Every constant is assigned before the arrays are sized, because decryptedStringCount and
        // encryptedStringCount give those sizes.
        virtualErrorKey = 0 >>> 209 | 0 << ~209 + 1;
        virtualErrorSeed = Long.reverse(6262104147732371645L);
        virtualErrorSeedMask = Long.reverse(8646911284551352320L);
        // Read only by the four-argument firePublicMessage, which turns it into a boolean with "!=
        // 0".
        defaultCheckFlag = Integer.reverse(Integer.MIN_VALUE);
        publicCheckErrorKey = 512 >>> 201 | 512 << ~201 + 1;
        publicCheckErrorSeed = Long.reverse(3379800386215254205L);
        publicTimingId = Integer.reverse(268435456);
        publicErrorKey = (4194304 >>> 21 | 4194304 << ~21 + 1) & ~0;
        publicErrorSeed = Long.reverse(3379800386215254205L);
        privateCheckErrorKey = Integer.reverse(-1073741824);
        privateCheckErrorMask = Integer.reverse(-1);
        privateCheckErrorSeed = Long.reverse(3379800386215254205L);
        privateTimingId = Integer.reverse(1610612736);
        channelSeparatorKey = (1048576 >>> 50 | 1048576 << -50) & ~0;
        channelSeparatorSeed = Long.reverse(3379800386215254205L);
        privateErrorKey = Integer.reverse(-1610612736);
        privateErrorSeed = Long.reverse(3379800386215254205L);
        proxyPublicTimingId = -1073741824 >>> 189 | -1073741824 << ~189 + 1;
        proxyPublicErrorKey = Integer.reverse(1610612736);
        proxyPublicErrorSeed = Long.reverse(6262104147732371645L);
        proxyPublicErrorSeedMask = Long.reverse(8646911284551352320L);
        tellCheckErrorKey = Integer.reverse(-536870912);
        tellCheckErrorMask = -1 >>> 132 | -1 << ~132 + 1;
        tellCheckErrorSeed = Long.reverse(3379800386215254205L);
        tellTimingId = 3145728 >>> 243 | 3145728 << -243;
        tellErrorKey = (1048576 >>> 17 | 1048576 << ~17 + 1) & ~0;
        tellErrorSeed = Long.reverse(6262104147732371645L);
        tellErrorSeedMask = Long.reverse(8646911284551352320L);
        proxyPrivateTimingId = Integer.reverse(1610612736);
        proxyPrivateErrorKey = -1879048192 >>> 220 | -1879048192 << -220;
        proxyPrivateErrorSeed = Long.reverse(6262104147732371645L);
        proxyPrivateErrorSeedMask = Long.reverse(8646911284551352320L);
        // Sets the length of the formats array in fireFormattedProxyPrivateMessage; the three
        // index fields below must be distinct and smaller than this value, or that method fails
        // before its try block.
        formatCount = (805306368 >>> 252 | 805306368 << ~252 + 1) & ~0;
        firstFormatIndex = Integer.reverse(0);
        secondFormatIndex = Integer.reverse(Integer.MIN_VALUE);
        thirdFormatIndex = Integer.reverse(1073741824);
        formattedProxyPrivateTimingId = Integer.reverse(1610612736);
        formattedErrorKey = 10240 >>> 202 | 10240 << -202;
        formattedErrorMask = -1 >>> 195 | -1 << -195;
        formattedErrorSeed = Long.reverse(3379800386215254205L);
        decryptedStringCount = Integer.reverse(-805306368);
        encryptedStringCount = Integer.reverse(-805306368);
        // Both arrays get the same count, so every index into encryptedStrings has a matching
        // cache slot in decryptedStrings.
        decryptedStrings = new String[decryptedStringCount];
        encryptedStrings = new String[encryptedStringCount];
        // Must run last: initStrings writes into encryptedStrings, which would be null before the
        // allocation above.
        initStrings();
    }

    /**
     * Bootstrap with the standard (Lookup, String, MethodType) shape: it finds a static method of
     * this class, adapts it with asType to the requested type, and wraps it in a MutableCallSite,
     * so the linked target has exactly the type the decryptSiteN callers asked for.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String str, MethodType methodType) {
        try {
            return new MutableCallSite(lookup.findStatic(HistoryWriter.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder20.decode("", (byte) 67, 67), HistoryWriter.class.getClassLoader())).asType(methodType));
        } catch (Exception e) {
            // Any lookup or adaptation failure becomes a RuntimeException whose message carries
            // the requested name and type, with the original exception as its cause.
            throw new RuntimeException(DefaultKeys.decode("", (byte) 67, 68) + str + ChannelTextsE.decode("", (byte) 67, 67) + methodType.toString(), e);
        }
    }

    // Decrypts and caches the string at the given index.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The seed is folded with two constants; initStrings folds stringKeySeed with the same
        // 64-bit constant, so a seed s here yields the key that initStrings would derive from s ^
        // 0x1e.
        long key = seed ^ 0x1eL ^ 0xdb2b1c5b618f5742L;
        // The DES work happens only on the first request for an index; later calls return the
        // cached string directly.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                // Any failure to obtain the cipher or key factory is turned into an unchecked
                // RuntimeException, so only the key and cipher exceptions in the throws clause
                // remain checked.
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderA2.decode("", (byte) 28, 69));
            }
            // Splits the 64-bit key into eight bytes, most significant first: a key of
            // 0x0102030405060708 gives bytes 01, 02, ... 08, because shifting left by i*8 and then
            // unsigned right by 56 isolates byte i from the top.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((key << (i * 8)) >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the DES key comes from the eight bytes above, and the
            // IV is a fixed eight-byte array.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it, reads the plaintext as UTF-8 and
            // stores it in the cache before returning.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * Builds one handler per message kind, all sharing the same nChat instance;
     * PrivateMessageListener also receives this writer.
     */
    public HistoryWriter(nChat nchat) {
        this.virtualMessages = new ChatMessageHandler2(nchat);
        this.publicMessages = new PublicMessageHandler(nchat);
        this.privateMessages = new PrivateMessageHandler(nchat);
        this.proxyPublicMessages = new ChatMessageHandler(nchat);
        this.proxyPrivateMessages = new PrivateMessageListener(nchat, this);
    }

    /**
     * Fires a local public message. An offline sender is dropped silently, and the checkPublic
     * gate applies only when allowCustomName is true. A failed check, or one that throws, stops
     * the message before any event or Timings object exists; a throwing check is logged with the
     * sender's name.
     */
    public void firePublicMessage(PublicChannel channel, Player sender, String rawChannelName, @Nullable String extraData, @Nullable Consumer<PublicMessageEvent> consumer, boolean allowCustomName) {
        if (!sender.isOnline()) {
            return;
        }
        try {
            if (allowCustomName && !this.publicMessages.checkPublic(channel, sender)) {
                return;
            }
        } catch (Throwable e) {
            ChatLogger.log(decryptSite8(publicCheckErrorKey, publicCheckErrorSeed) + sender.getName(), e);
            return;
        }
        // The Timings object starts from the event's own start value, so its measurement covers
        // tagging, dispatch and logging.
        PublicMessageEvent event = new PublicMessageEvent(channel, sender, rawChannelName);
        Timings timings = new Timings(publicTimingId, event.start);
        try {
            // Tagging is optional; with null extraData the event is dispatched untouched.
            if (extraData != null) {
                MessageTagger.tagMessage(event, extraData);
            }
            // The consumer may be null on this path (the four-argument overload passes null), so
            // null handling is left to dispatch.
            this.publicMessages.dispatch(event, timings, consumer);
            ChatDispatcher.logEvent(sender.getName(), channel.getName(), (MessageEvent) event, timings);
        } catch (Throwable e) {
            // A failure during tagging, dispatch or logging is logged with the event appended and
            // is not passed on to the caller.
            ChatLogger.log(decryptSite9(publicErrorKey, publicErrorSeed) + event, e);
        }
    }

    public void firePublicMessage(PublicChannel channel, Player sender, String channelName, @Nullable String extraData) {
        // Convenience overload with no consumer; whether the public check runs depends on
        // defaultCheckFlag being nonzero.
        firePublicMessage(channel, sender, channelName, extraData, null, defaultCheckFlag != 0);
    }

    /**
     * Fires a message with no sending player, so there is no online check and no permission check
     * before dispatch.
     */
    public void fireVirtualMessage(PublicChannel channel, String channelName, String dataString, boolean ignoreFilter, @Nullable Consumer<VirtualMessageEvent> consumer) {
        VirtualMessageEvent virtualMessageEvent = new VirtualMessageEvent(channel, channelName, dataString, ignoreFilter);
        Timings timings = new Timings(virtualTimingId, virtualMessageEvent.start);
        try {
            this.virtualMessages.dispatch(virtualMessageEvent, timings, consumer);
            // dataString is passed to logEvent where the other paths pass a player name.
            ChatDispatcher.logEvent(dataString, channel.getName(), (MessageEvent) virtualMessageEvent, timings);
        } catch (Throwable e) {
            // Unlike the other fire methods, this one and the other proxy paths mask their seed
            // with XOR before decoding the prefix.
            ChatLogger.log(decryptSite10(virtualErrorKey, virtualErrorSeed ^ virtualErrorSeedMask) + virtualMessageEvent, e);
        }
    }

    /**
     * Fires a public message that arrived through the proxy. The consumer runs first, so it can
     * adjust the event before the handler sees it.
     */
    public void fireProxyPublicMessage(PublicChannel channel, UUID playerId, String playerName, String publicMessage, String privateMessage, boolean isAllowAntiSpam, Consumer<ProxyPublicMessageEvent> consumer) {
        ProxyPublicMessageEvent proxyPublicMessageEvent = new ProxyPublicMessageEvent(channel, playerId, playerName, publicMessage, privateMessage, isAllowAntiSpam);
        Timings timings = new Timings(proxyPublicTimingId, proxyPublicMessageEvent.start);
        try {
            // The consumer is not marked Nullable; a null here throws inside the try, so it is
            // logged and no handling or logging of the event happens.
            consumer.accept(proxyPublicMessageEvent);
            this.proxyPublicMessages.handlePublicMessage(proxyPublicMessageEvent, timings);
            ChatDispatcher.logEvent(playerName, channel.getName(), (MessageEvent) proxyPublicMessageEvent, timings);
        } catch (Throwable e) {
            ChatLogger.log(decryptSite7(proxyPublicErrorKey, proxyPublicErrorSeed ^ proxyPublicErrorSeedMask) + proxyPublicMessageEvent, e);
        }
    }

    /**
     * Fires a proxy private message with three caller-supplied formats instead of the ones derived
     * from the channel and flags.
     */
    public void fireFormattedProxyPrivateMessage(PrivateChannel channel, UUID playerId, UUID playerId2, String playerName, String playerName2, String publicMessage, String privateMessage, int flags, String firstFormat, String secondFormat, String thirdFormat, Consumer<ProxyPrivateMessageEvent> consumer) {
        // The array is built outside the try block, so a bad index or size from the static fields
        // throws straight to the caller instead of being logged.
        String[] formats = new String[formatCount];
        formats[firstFormatIndex] = firstFormat;
        formats[secondFormatIndex] = secondFormat;
        formats[thirdFormatIndex] = thirdFormat;
        ProxyPrivateMessageEvent proxyPrivateMessageEvent = new ProxyPrivateMessageEvent(channel, playerId, playerId2, playerName, playerName2, publicMessage, privateMessage, flags, formats);
        Timings timings = new Timings(formattedProxyPrivateTimingId, proxyPrivateMessageEvent.start);
        try {
            // As in the proxy public path, the consumer sees the event before handleMessage.
            consumer.accept(proxyPrivateMessageEvent);
            this.proxyPrivateMessages.handleMessage(proxyPrivateMessageEvent, timings);
            ChatDispatcher.logEvent(playerName, channel.getName(), (MessageEvent) proxyPrivateMessageEvent, timings);
        } catch (Throwable e) {
            // The index is ANDed with a mask before lookup; the tell-check and private-check paths
            // do the same.
            ChatLogger.log(decryptSite0(formattedErrorKey & formattedErrorMask, formattedErrorSeed) + proxyPrivateMessageEvent, e);
        }
    }

    /**
     * Fires a local private message between two online-checked players. Only the first channel
     * takes part in the permission check, while both channel names appear in the log entry.
     */
    public void firePrivateMessage(PrivateChannel first, PrivateChannel second, Player sender, Player receiver, String msg) {
        if (!sender.isOnline()) {
            return;
        }
        try {
            // A false result stops the message silently; a thrown error is logged with the
            // sender's name and also stops it.
            if (!this.privateMessages.checkPrivateMessage(first, sender, receiver)) {
                return;
            }
        } catch (Throwable e) {
            ChatLogger.log(decryptSite3(privateCheckErrorKey & privateCheckErrorMask, privateCheckErrorSeed) + sender.getName(), e);
            return;
        }
        PrivateMessageEvent event = new PrivateMessageEvent(first, second, sender, receiver, msg);
        Timings timings = new Timings(privateTimingId, event.start);
        try {
            this.privateMessages.onPrivateMessage(event, timings);
            // The logged channel name is first.getName() followed by a decoded separator and
            // second.getName().
            ChatDispatcher.logEvent(sender.getName(), first.getName() + decryptSite4(channelSeparatorKey, channelSeparatorSeed) + second.getName(), (MessageEvent) event, timings);
        } catch (Throwable e) {
            ChatLogger.log(decryptSite5(privateErrorKey, privateErrorSeed) + event, e);
        }
    }

    /**
     * Package-private entry for proxy private messages whose formats are derived from the channel
     * and flags by getProxyTellFormats, with no consumer and no permission check.
     */
    void fireProxyPrivateMessage(PrivateChannel channel, UUID playerId, UUID playerId2, String playerName, String playerName2, String publicMessage, String privateMessage, int flags) {
        ProxyPrivateMessageEvent proxyPrivateMessageEvent = new ProxyPrivateMessageEvent(channel, playerId, playerId2, playerName, playerName2, publicMessage, privateMessage, flags, ProxyPrivateMessageEvent.getProxyTellFormats(channel, flags));
        Timings timings = new Timings(proxyPrivateTimingId, proxyPrivateMessageEvent.start);
        try {
            this.proxyPrivateMessages.handleMessage(proxyPrivateMessageEvent, timings);
            ChatDispatcher.logEvent(playerName, channel.getName(), (MessageEvent) proxyPrivateMessageEvent, timings);
        } catch (Throwable e) {
            ChatLogger.log(decryptSite6(proxyPrivateErrorKey, proxyPrivateErrorSeed ^ proxyPrivateErrorSeedMask) + proxyPrivateMessageEvent, e);
        }
    }

    /**
     * Sends a tell to a player known only by profile. There is no online check here; canSend
     * decides, and a throwing check is logged with the message text rather than a name.
     */
    public void fireProxyPrivateTell(PrivateChannel channel, Player player, PlayerProfile player2, String displayName, String message, int flags) {
        try {
            if (!this.proxyPrivateMessages.canSend(channel, player, player2)) {
                return;
            }
        } catch (Throwable e) {
            ChatLogger.log(decryptSite1(tellCheckErrorKey & tellCheckErrorMask, tellCheckErrorSeed) + message, e);
            return;
        }
        // The display name goes into the constructor slot that the other proxy paths fill with
        // publicMessage, and the message into the privateMessage slot.
        ProxyPrivateMessageEvent proxyPrivateMessageEvent = new ProxyPrivateMessageEvent(channel, player.getUniqueId(), player2.getUuid(), player.getName(), player2.getName(), displayName, message, flags, ProxyPrivateMessageEvent.getProxyTellFormats(channel, flags));
        Timings timings = new Timings(tellTimingId, proxyPrivateMessageEvent.start);
        try {
            this.proxyPrivateMessages.handleMessage(proxyPrivateMessageEvent, timings);
            ChatDispatcher.logEvent(player.getName(), channel.getName(), (MessageEvent) proxyPrivateMessageEvent, timings);
        } catch (Throwable e) {
            ChatLogger.log(decryptSite2(tellErrorKey, tellErrorSeed ^ tellErrorSeedMask) + proxyPrivateMessageEvent, e);
        }
    }

    /**
     * Derives a DES key from stringKeySeed in the same byte order as a(), initializes a decrypting
     * cipher, then stores the Base64 entries into encryptedStrings by block.
     */
    private static void initStrings() {
        try {
            stringKeySeed = -4820707461731260566L;
            long key = stringKeySeed ^ 0xdb2b1c5b618f5742L;
            Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((key << (i * 8)) >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Only the first block of encrypted strings is loaded.
            int blockCount = 1;
            // With blockCount at 1 only case 0 runs, which fills indices 0 to 10; the later cases
            // overwrite those same low indices.
            for (int block = 0; block < blockCount; block++) {
                switch (block) {
                    case 0:
                        encryptedStrings[0] = StringSource.decode("", (byte) 57, 68);
                        encryptedStrings[1] = EncodedText.decode("", (byte) 57, 65);
                        encryptedStrings[2] = StringVault.decode("", (byte) 57, 66);
                        encryptedStrings[3] = CipherStrings.decode("", (byte) 57, 68);
                        encryptedStrings[4] = TextCipher.decode("", (byte) 57, 65);
                        encryptedStrings[5] = DefaultKeys.decrypt("", (byte) 57, 65);
                        encryptedStrings[6] = StringUnmasker.decode("", (byte) 57, 65);
                        encryptedStrings[7] = ObscuredText.decrypt("", (byte) 57, 66);
                        encryptedStrings[8] = StringCodec.decode("", (byte) 57, 68);
                        encryptedStrings[9] = ScrambledText.decode("", (byte) 57, 68);
                        encryptedStrings[10] = HiddenStrings.decode("", (byte) 57, 67);
                        break;
                    case 1:
                        encryptedStrings[0] = SealedText.decode("", (byte) 57, 65);
                        encryptedStrings[1] = StringCrypt.decode("", (byte) 57, 70);
                        encryptedStrings[2] = MaskedStrings.decode("", (byte) 57, 65);
                        encryptedStrings[3] = MaskedStrings.decrypt("", (byte) 57, 66);
                        encryptedStrings[4] = StringSource.decode("", (byte) 57, 68);
                        encryptedStrings[5] = StringUnmasker.decrypt("", (byte) 57, 66);
                        encryptedStrings[6] = CodedText.decode("", (byte) 57, 70);
                        encryptedStrings[7] = ObscuredText.decode("", (byte) 57, 65);
                        encryptedStrings[8] = TextScrambler.decode("", (byte) 57, 70);
                        encryptedStrings[9] = StringKeys.decode("", (byte) 57, 66);
                        encryptedStrings[10] = TextVault.decode("", (byte) 57, 67);
                        break;
                    case 2:
                        encryptedStrings[0] = PackedStrings.decode("", (byte) 57, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoderA2.decrypt("", (byte) 57, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any Throwable, checked or not, leaves through the static initializer unchanged; the
            // JVM then reports a non-Error one as ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked cast to T lets a checked throwable be thrown without declaring it; the
     * RuntimeException return type only lets callers write "throw rethrow(t)" so the compiler sees
     * the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each decryptSiteN follows the same pattern with its own cell: on first use it links a
     * CallSite through bootstrapHandle and stores the result, or the LinkageError, in a
     * CallSiteLinkage cell. Later calls reuse that cell, so a link that failed once fails the same
     * way every time.
     */
    private static String decryptSite0(int index, long arg2) {
        CallSiteLinkage existing = CallSiteLinkage.cells.get(0);
        if (existing == null) {
            try {
                existing = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                existing = CallSiteLinkage.keep(0, null, e);
            }
        }
        // get() throws the stored LinkageError when linking failed; otherwise the stored object is
        // a CallSite whose target type was checked to equal decryptType().
        CallSite site = (CallSite) existing.get();
        MethodHandle target = site.getTarget();
        try {
            // invokeExact needs the exact (int, long) -> String shape; the String cast and the int
            // and long arguments supply it.
            return (String) target.invokeExact(index, arg2);
        } catch (Throwable ex) {
            // Errors from the target leave unchanged and unwrapped, including checked exceptions.
            throw CallSiteLinkage.pass(ex);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle shared by every decryptSiteN, found as a static method of
     * this class with the signature from bootstrapType(). A reflective failure is turned into the
     * matching LinkageError by failure() and stored, so it is thrown again on each later call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage cached;
        cached = CallSiteLinkage.cells.get(1);
        if (cached == null) {
            LinkageError recorded;
            try {
                cached = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(HistoryWriter.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                recorded = CallSiteLinkage.failure(ex);
                cached = CallSiteLinkage.keep(1, null, recorded);
            } catch (LinkageError le) {
                cached = CallSiteLinkage.keep(1, null, le);
            }
        }
        return (MethodHandle) cached.get();
    }

    /**
     * Matches the bootstrap signature: (Lookup, String, MethodType) returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] classSet = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, classSet);
    }

    /**
     * The type each call site must have and each decryptSiteN invokes: (int, long) returning
     * String, the same parameter shape as a().
     */
    private static MethodType decryptType() {
        Class<?>[] classSet = new Class<?>[2];
        classSet[0] = int.class;
        classSet[1] = long.class;
        return MethodType.methodType(String.class, classSet);
    }

    /**
     * Same pattern as decryptSite0, using cell 2; decryptSiteN uses cell N+1 for N from 1 to 10,
     * leaving cell 1 to the bootstrap handle.
     */
    private static String decryptSite1(int index, long arg) {
        CallSiteLinkage cached;
        cached = CallSiteLinkage.cells.get(2);
        if (cached == null) {
            try {
                cached = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cached = CallSiteLinkage.keep(2, null, e);
            }
        }
        CallSite callSite = (CallSite) cached.get();
        MethodHandle handle = callSite.getTarget();
        try {
            return (String) handle.invokeExact(index, arg);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 3; used for the tell failure message.
     */
    private static String decryptSite2(int index, long arg) {
        String result;
        CallSiteLinkage cachedSite = CallSiteLinkage.cells.get(3);
        if (cachedSite == null) {
            try {
                cachedSite = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cachedSite = CallSiteLinkage.keep(3, null, e);
            }
        }
        CallSite mcs = (CallSite) cachedSite.get();
        MethodHandle target = mcs.getTarget();
        try {
            result = (String) target.invokeExact(index, arg);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return result;
    }

    /**
     * Cell 4; used when the private-message check throws.
     */
    private static String decryptSite3(int index, long arg) {
        CallSiteLinkage linkage;
        linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(4, null, e);
            }
        }
        CallSite callSite = (CallSite) linkage.get();
        MethodHandle target = callSite.getTarget();
        try {
            return (String) target.invokeExact(index, arg);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 5; yields the separator placed between the two private channel names in the log.
     */
    private static String decryptSite4(int index, long arg) {
        CallSiteLinkage cachedSite = CallSiteLinkage.cells.get(5);
        if (cachedSite == null) {
            try {
                cachedSite = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cachedSite = CallSiteLinkage.keep(5, null, e);
            }
        }
        CallSite callSite = (CallSite) cachedSite.get();
        MethodHandle target = callSite.getTarget();
        try {
            return (String) target.invokeExact(index, arg);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 6; used when handling a local private message fails.
     */
    private static String decryptSite5(int index, long arg) {
        CallSiteLinkage cachedLinkage = CallSiteLinkage.cells.get(6);
        if (cachedLinkage == null) {
            try {
                cachedLinkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cachedLinkage = CallSiteLinkage.keep(6, null, e);
            }
        }
        CallSite callSite = (CallSite) cachedLinkage.get();
        MethodHandle target = callSite.getTarget();
        try {
            return (String) target.invokeExact(index, arg);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 7; used for failures in the package-private proxy private path.
     */
    private static String decryptSite6(int index, long arg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinkage.keep(7, null, e);
            }
        }
        CallSite site = (CallSite) linked.get();
        MethodHandle handle = site.getTarget();
        try {
            return (String) handle.invokeExact(index, arg);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 8; used for failures in the proxy public path.
     */
    private static String decryptSite7(int index, long arg) {
        CallSiteLinkage cached = CallSiteLinkage.cells.get(8);
        if (cached == null) {
            try {
                cached = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cached = CallSiteLinkage.keep(8, null, e);
            }
        }
        CallSite site = (CallSite) cached.get();
        MethodHandle target = site.getTarget();
        try {
            String result = (String) target.invokeExact(index, arg);
            return result;
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 9; used when the public-message check throws.
     */
    private static String decryptSite8(int index, long arg) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinkage.keep(9, null, e);
            }
        }
        CallSite callSite = (CallSite) linked.get();
        MethodHandle target = callSite.getTarget();
        try {
            return (String) target.invokeExact(index, arg);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 10; used for failures while dispatching a public message.
     */
    private static String decryptSite9(int encryptedIndex, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinkage.keep(10, null, e);
            }
        }
        CallSite cs = (CallSite) linked.get();
        MethodHandle target = cs.getTarget();
        try {
            return (String) target.invokeExact(encryptedIndex, seed);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 11, the last of the twelve cells; used for failures in the virtual message path.
     */
    private static String decryptSite10(int index, long arg) {
        String decrypted;
        CallSiteLinkage cached = CallSiteLinkage.cells.get(11);
        if (cached == null) {
            try {
                cached = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cached = CallSiteLinkage.keep(11, null, e);
            }
        }
        CallSite callSite = (CallSite) cached.get();
        MethodHandle target = callSite.getTarget();
        try {
            decrypted = (String) target.invokeExact(index, arg);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return decrypted;
    }

    /**
     * Write-once record of a linking outcome, holding either a value or the LinkageError that
     * prevented it; the static array holds one cell for the bootstrap handle and one for each of
     * the eleven decrypt sites.
     */
    private static final class CallSiteLinkage {
        /**
         * Twelve slots: 0 for decryptSite0, 1 for the bootstrap handle, 2 to 11 for decryptSite1
         * to decryptSite10.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(12);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * compareAndSet installs a record only into an empty cell, and the method returns whatever
         * the cell then holds, so threads racing to link the same site all get the first stored
         * outcome and later results are dropped.
         */
        static CallSiteLinkage keep(int n, Object object, LinkageError linkageError) {
            CallSiteLinkage.cells.compareAndSet(n, null, new CallSiteLinkage(object, linkageError));
            return cells.get(n);
        }

        /**
         * Throwing the stored error on every call makes a failed link behave like a permanently
         * failed linkage rather than trying again.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap handle with (lookup, name, type) and insists on a CallSite whose
         * target type equals the requested type, objectArray[2]. Errors pass through; any other
         * Throwable, including the ClassCastException and WrongMethodTypeException raised here, is
         * wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)object).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Checks that the handle takes at least two parameters with a Lookup first, then runs it
         * and passes the result through an identity handle for the class in objectArray[2], which
         * casts the result to that class. A mismatch surfaces as a BootstrapMethodError.
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective failure to the LinkageError the JVM would raise: a LinkageError cause
         * is returned as it is; otherwise IllegalAccessException maps to IllegalAccessError,
         * NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to NoSuchFieldError,
         * and anything else to IncompatibleClassChangeError. Each keeps the message.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The new error's cause is the original cause when there is one, else the reflective
            // exception itself; a NoSuchMethodException without a cause becomes the cause of its
            // NoSuchMethodError.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * Same unchecked-throw trick as rethrow, used by the decrypt sites so errors from the
         * invoked target reach callers unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
