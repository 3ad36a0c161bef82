/*
 * Listens to asynchronous player chat and, for each message, decides whether to cancel it and
 * relay it through a public or private channel. A low-priority handler marks events that an
 * external filter hook rejects. A monitor handler then runs a fixed sequence of checks: event
 * format, cooldown, length, one-shot event marks, and channel and permission lookups. It hands
 * delivery to the plugin's command layer, inline when the event is asynchronous and through the
 * scheduler otherwise. Two one-minute Caffeine caches keyed by the event carry marks between
 * handlers and from outside callers, and text used in checks and notices is decrypted lazily
 * through method-handle call sites that each link once.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PreMessageEvent;
import com.prisarel.chat.channel.PrivateChannel;
import com.prisarel.chat.channel.PublicChannel;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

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
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Instances hold only the plugin; every cache, constant and decoded string is static and shared by
 * all instances.
 */
public class ChatEventBus implements CommandFilterListener2 {

    private static long formatKey;
    private static int suffixOffset;
    private static int noPermissionArgCount;
    private static int permissionMask;
    private static int permissionOffset;
    /**
     * Base64 ciphertexts filled by initEncryptedStrings; slot i feeds slot i of decryptedStrings
     * through a(), so both arrays must exist before either is used.
     */
    private static String[] encryptedStrings;
    private static int channelArgCount;
    private static int cachedResult;
    private static long decryptKey2;
    private static long suffixKeyB;
    private static int runSyncFlag;
    private static int tooLongResult;
    private static int noChannelArgCount;
    /**
     * Events marked by markEvent; only key presence is ever checked, and entries expire one minute
     * after they are written.
     */
    private static final Cache<AsyncPlayerChatEvent, Integer> passedEvents;
    private static int invalidatedResult;
    private static int decryptOffset;
    private static int blockedResult;
    private static int privateChannelFlag;
    private static long suffixKeyA;
    private static int channelFlag;
    private static int cancelFlag;
    private static int noChannelResult;
    private static int asyncCacheResult;
    private static int decryptedCacheSize;
    private static long formatKey2;
    private static int suffixPrefixOffset;
    private static int maxLengthMask;
    private static int messageIndex;
    private static int noPermissionResult;
    /**
     * Events that the filter hook rejected in onChatLow; processMessage consumes an entry once,
     * and unconsumed entries drop out after one minute.
     */
    private static final Cache<AsyncPlayerChatEvent, Integer> asyncMessageCache;
    private static int formatArgCount;
    private static int formatOffset;
    private static int cancelledResult;
    private static int asyncSyncFlag;
    private static int emptyResult;
    private static int formatMismatchResult;
    private static long formatKey3;
    private static int cacheValue;
    private static int messageArgCountB;
    /**
     * Set by its declaration, which runs before the static block because it appears earlier in the
     * class text.
     */
    private static int cachedFlag = Integer.reverse(Integer.MIN_VALUE);
    private static int messageArgIndex;
    private static int emptyChannelResult;
    private static long channelKey;
    private static long suffixKeyC;
    private static long suffixKeyD;
    private static int noPermissionResultB;
    private static int maxMessageLength;
    private static int messageArgCount;
    private static int encryptedCount;
    private static long decryptKey1;
    private static int maxLengthOffset;
    private static int formatOffsetB;
    /**
     * Memo of decrypted text, indexed like encryptedStrings; a null slot means that index has not
     * been decrypted yet.
     */
    private static String[] decryptedStrings;
    private static long keyConstant;
    private static int formatValueFlag;
    private static long decryptKey5;
    private static int noSuchChannelResult;
    private static double permissionThreshold;
    private static int defaultResult;
    private static long permissionKey;
    private static int playerArgIndex;
    private static final String decryptedFormat;
    private static int emptyMessageResult;
    private static int noChannelArgCountB;
    private static int cancelledPreResult;
    /**
     * Source of the player registry, channel manager, command layer, scheduler and player storage
     * used while handling chat.
     */
    private final nChat plugin;

    // Opaque constants; each value is built by bit rotation or bit reversal.
    static {
        cachedResult = 0 >>> 197 | 0 << ~197 + 1;
        cacheValue = Integer.reverse(0);
        cancelFlag = Integer.reverse(Integer.MIN_VALUE);
        formatOffset = (0 >>> 71 | 0 << ~71 + 1) & ~0;
        formatKey2 = Long.reverse(5052840659734362724L);
        formatKey3 = Long.reverse(5764607523034234880L);
        formatOffsetB = 256 >>> 232 | 256 << ~232 + 1;
        formatKey = Long.reverse(1594076145913821796L);
        formatArgCount = Integer.reverse(1073741824);
        playerArgIndex = (0 >>> 178 | 0 << -178) & ~0;
        messageArgIndex = Integer.reverse(Integer.MIN_VALUE);
        formatMismatchResult = Integer.reverse(0);
        formatValueFlag = Integer.reverse(1073741824);
        decryptKey2 = Long.reverse(5052840659734362724L);
        decryptKey1 = Long.reverse(5764607523034234880L);
        permissionThreshold = Double.longBitsToDouble(Long.reverse(3068L));
        blockedResult = Integer.reverse(Integer.MIN_VALUE);
        messageArgCountB = 0 >>> 128 | 0 << -128;
        emptyMessageResult = (128 >>> 7 | 128 << ~7 + 1) & ~0;
        maxMessageLength = Integer.reverse(4194304);
        maxLengthOffset = (12582912 >>> 182 | 12582912 << -182) & ~0;
        maxLengthMask = Integer.reverse(-1);
        channelKey = Long.reverse(1594076145913821796L);
        suffixPrefixOffset = (128 >>> 101 | 128 << ~101 + 1) & ~0;
        suffixKeyA = Long.reverse(5052840659734362724L);
        suffixKeyB = Long.reverse(5764607523034234880L);
        suffixOffset = (1310720 >>> 210 | 1310720 << -210) & ~0;
        suffixKeyC = Long.reverse(5052840659734362724L);
        suffixKeyD = Long.reverse(5764607523034234880L);
        tooLongResult = (16384 >>> 46 | 16384 << -46) & ~0;
        invalidatedResult = Integer.reverse(Integer.MIN_VALUE);
        asyncCacheResult = (0 >>> 166 | 0 << -166) & ~0;
        noChannelResult = 268435456 >>> 60 | 268435456 << ~60 + 1;
        privateChannelFlag = Integer.reverse(0);
        cancelledPreResult = 0 >>> 89 | 0 << ~89 + 1;
        messageArgCount = Integer.reverse(0);
        emptyChannelResult = (524288 >>> 179 | 524288 << -179) & ~0;
        noChannelArgCountB = Integer.reverse(0);
        noSuchChannelResult = Integer.reverse(Integer.MIN_VALUE);
        channelArgCount = (32768 >>> 207 | 32768 << -207) & ~0;
        messageIndex = (0 >>> 175 | 0 << -175) & ~0;
        noPermissionResult = Integer.reverse(Integer.MIN_VALUE);
        channelFlag = (0 >>> 70 | 0 << -70) & ~0;
        asyncSyncFlag = Integer.reverse(Integer.MIN_VALUE);
        cancelledResult = 0 >>> 249 | 0 << ~249 + 1;
        permissionOffset = 805306368 >>> 27 | 805306368 << -27;
        permissionMask = (-1 >>> 200 | -1 << -200) & ~0;
        permissionKey = Long.reverse(1594076145913821796L);
        noChannelArgCount = 0 >>> 228 | 0 << -228;
        emptyResult = Integer.reverse(Integer.MIN_VALUE);
        noPermissionArgCount = 0 >>> 95 | 0 << ~95 + 1;
        noPermissionResultB = Integer.reverse(Integer.MIN_VALUE);
        runSyncFlag = Integer.reverse(Integer.MIN_VALUE);
        defaultResult = Integer.reverse(Integer.MIN_VALUE);
        decryptedCacheSize = Integer.reverse(268435456);
        encryptedCount = (16777216 >>> 53 | 16777216 << ~53 + 1) & ~0;
        decryptOffset = 28 >>> 66 | 28 << ~66 + 1;
        decryptKey5 = Long.reverse(1594076145913821796L);
        // Order matters here: both string arrays are sized before initEncryptedStrings writes into
        // them, and decryptedFormat is decoded only after the ciphertexts exist. An exception in
        // either step fails class initialization, so the listener class cannot load.
        decryptedStrings = new String[decryptedCacheSize];
        encryptedStrings = new String[encryptedCount];
        initEncryptedStrings();
        decryptedFormat = decodeText(decryptOffset, decryptKey5);
        // Both caches use expireAfterWrite, so a mark disappears a minute after it was placed even
        // when no handler reads it, and events that never reach the monitor handler do not pile
        // up.
        passedEvents = Caffeine.newBuilder().expireAfterWrite(1L, TimeUnit.MINUTES).build();
        asyncMessageCache = Caffeine.newBuilder().expireAfterWrite(1L, TimeUnit.MINUTES).build();
    }

    /**
     * Only stores the plugin; all work happens when Bukkit delivers chat events to the handlers.
     */
    public ChatEventBus(nChat plugin) {
        this.plugin = plugin;
    }

    /**
     * Reports on whether an event carries a mark from markEvent. The boolean for each case is the
     * low bit of a static int (cachedFlag when unmarked, cachedResult when marked), so the mapping
     * is fixed by the initializer rather than here.
     */
    public static boolean shouldProcess(AsyncPlayerChatEvent event) {
        return passedEvents.getIfPresent(event) == null ? (cachedFlag & 1) != 0 : (cachedResult & 1) != 0;
    }

    /**
     * Runs the checks in a fixed order and returns whether the monitor handler should cancel the
     * event. Every exit returns a static int compared with zero, so which exits cancel is decided
     * by initializer values. Delivery itself starts inside the branches through a Runnable, not
     * through the return value.
     */
    private boolean processMessage(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();

        // Validar formato del evento.
        if (ChannelManager.settings.isEnabled()) {
            String format = event.getFormat();

            // The expected format is decoded with two keys XORed together. When the event's format
            // differs, a second decoded pattern is filled with the player's name and message, and
            // the event is rejected only when neither form matches. A format equal to the expected
            // text skips the String.format step entirely.
            String formatEquals = decodeExpectedFormat(formatOffset, formatKey2 ^ formatKey3);

            if (!formatEquals.equals(format)) {
                String formatDecrypted = decodeFormatPattern(formatOffsetB, formatKey);
                // The array length and both slot indexes come from the initializer; either index
                // at or above formatArgCount would throw ArrayIndexOutOfBoundsException.
                Object[] formatArgs = new Object[formatArgCount];
                formatArgs[playerArgIndex] = player.getName();
                formatArgs[messageArgIndex] = event.getMessage();

                String rawMessage = String.format(formatDecrypted, formatArgs);

                if (!rawMessage.equals(format)) {
                    return formatMismatchResult != 0;
                }
            }
        }

        // Validar cooldown de chat.
        if (!CooldownCache.tryAcquire(player.getName(), decodeCooldownKey(formatValueFlag, decryptKey2 ^ decryptKey1), permissionThreshold)) {
            // Reached when CooldownCache refuses the player's name under the decoded key and
            // permissionThreshold; this check comes before the empty and length checks, so every
            // message meets it first.
            return blockedResult != 0;
        }

        // The sender's ChatPlayer is used below without a null check, so the registry is expected
        // to hold every player who chats.
        ChatPlayer chatPlayer = plugin.getPlayerRegistry().getPlayer(player);

        String message = event.getMessage();
        // Empty and oversized messages are answered to the sender only; ChatMessage templates are
        // formatted with argument arrays sized by initializer constants.
        if (message.isEmpty()) {
            chatPlayer.sendMessage(ChatMessage.emptyMessage.format(new Object[messageArgCountB]));
            return emptyMessageResult != 0;
        } else if (message.length() > maxMessageLength) {
            // The notice is followed by the rejected text itself, wrapped between a decoded prefix
            // and suffix, so the player gets their message back. A message one character longer
            // than maxMessageLength takes this branch; one exactly at the limit does not.
            chatPlayer.sendMessage(decodeTooLongNotice(maxLengthOffset & maxLengthMask, channelKey));
            chatPlayer.sendMessage(decodeTooLongPrefix(suffixPrefixOffset, suffixKeyA ^ suffixKeyB) + message + decodeTooLongSuffix(suffixOffset, suffixKeyC ^ suffixKeyD));
            return tooLongResult != 0;
        } else if (passedEvents.getIfPresent(event) != null) {
            passedEvents.invalidate(event);
            return invalidatedResult != 0;
        } else if (asyncMessageCache.getIfPresent(event) != null) {
            asyncMessageCache.invalidate(event);
            return asyncCacheResult != 0;
        }

        // A null public channel ends processing before any session state is loaded.
        PublicChannel publicChannel = ChannelManager.getChannel(plugin, player);
        if (publicChannel == null) {
            return noChannelResult != 0;
        }

        ChannelMembers session = ChannelMembers.forPlayer(chatPlayer);
        // A non-null channel UUID sends the message down the private path to that player; null
        // falls through to the public path.
        UUID channelUuid = session.getChannelUuid();

        if (channelUuid != null) {
            PrivateChannel privateChannel = plugin.getChannelManager().getPrivateChannel(chatPlayer, privateChannelFlag != 0);
            // The pre-message event is fired synchronously through the plugin manager, so other
            // listeners can cancel it before the mute and target checks run.
            PreMessageEvent preMessageEvent = new PreMessageEvent(event, privateChannel);
            ((BukkitPluginHost) plugin).getPlugin().getPluginManager().callEvent(preMessageEvent);
            if (preMessageEvent.isCancelled()) {
                return cancelledPreResult != 0;
            }

            // Muted sessions are refused only after other listeners have seen the pre-message
            // event.
            if (session.isMuted()) {
                chatPlayer.sendMessage(ChatMessage.mutedMessage.format(new Object[messageArgCount]));
                return emptyChannelResult != 0;
            }

            // If the stored UUID resolves to the sender, both session fields are cleared and the
            // sender is told the channel was removed.
            ChatPlayer targetChatPlayer = plugin.getPlayerRegistry().getPlayer(channelUuid);
            if (chatPlayer == targetChatPlayer) {
                session.setChannelUuid((UUID) null);
                session.setChannelName(null);
                chatPlayer.sendMessage(ChatMessage.channelRemovedMessage.format(new Object[noChannelArgCountB]));
                return noSuchChannelResult != 0;
            }

            // An unresolved target also clears the session. The channel name is read first because
            // setChannelName(null) would otherwise lose it before it goes into the left notice.
            if (targetChatPlayer == null) {
                String channel = session.getChannelName();

                session.setChannelUuid((UUID) null);
                session.setChannelName(null);

                ChatMessage leftMessage = ChatMessage.channelLeftMessage;
                Object[] leftArgs = new Object[channelArgCount];
                leftArgs[messageIndex] = channel;
                chatPlayer.sendMessage(leftMessage.format(leftArgs));

                return noPermissionResult != 0;
            }

            // The lambda captures both private channels, the sender and the message; the target's
            // value is cast to Player only when the task runs.
            PrivateChannel targetPrivLoc = plugin.getChannelManager().getPrivateChannel(targetChatPlayer, channelFlag != 0);
            Runnable expectedHost = () -> plugin.getCommands()
                    .sendPrivate(privateChannel, targetPrivLoc, player, (Player) targetChatPlayer.getValue(), message);

            // An asynchronous event sends inline; a synchronous one is handed to the scheduler
            // with an initializer-set flag.
            if (event.isAsynchronous()) {
                expectedHost.run();
            } else {
                plugin.getScheduler().run(asyncSyncFlag != 0, expectedHost);
            }
        } else {
            // The session may replace the default public channel; the resolved channel is what
            // listeners and the permission check see.
            PublicChannel chatChannel = session.resolveChannel(publicChannel);

            PreMessageEvent preMessageEvent = new PreMessageEvent(event, chatChannel);
            ((BukkitPluginHost) plugin).getPlugin().getPluginManager().callEvent(preMessageEvent);
            if (preMessageEvent.isCancelled()) {
                return cancelledResult != 0;
            }

            // The permission node is the channel's permission followed by a decoded suffix.
            // Lacking it does not by itself stop the message: only the two filter-manager checks
            // below return early, and otherwise the message is still relayed.
            if (!chatPlayer.hasPermission(chatChannel.getPermission() + decodePermissionSuffix(permissionOffset & permissionMask, permissionKey))) {
                String channelName = chatChannel.getName();

                // containsPair is tested before isReserved, so a name pair matching both gets the
                // already-member notice.
                if (ChatFilterManager.containsPair(chatPlayer.getName(), channelName)) {
                    chatPlayer.sendMessage(ChatMessage.alreadyMemberMessage.format(new Object[noChannelArgCount]));
                    return emptyResult != 0;
                }

                if (ChatFilterManager.isReserved(channelName)) {
                    chatPlayer.sendMessage(ChatMessage.reservedNameMessage.format(new Object[noPermissionArgCount]));
                    return noPermissionResultB != 0;
                }
            }

            // event.getFormat() is read when the task runs, not when it is built, so a scheduled
            // send sees the format as it stands at that moment.
            Runnable expectedHost = () -> plugin.getCommands().sendPublic(chatChannel, player, message, event.getFormat());

            if (event.isAsynchronous()) {
                expectedHost.run();
            } else {
                plugin.getScheduler().run(runSyncFlag != 0, expectedHost);
            }
        }

        // Reached after delivery has been started or scheduled on either path.
        return defaultResult != 0;
    }

    /**
     * Call-site bootstrap with the standard Lookup, name and MethodType parameters. It finds a
     * static method of this class by a byte-array name and a descriptor from ConfigCipher, adapts
     * it with asType to the requested type, and wraps it in a MutableCallSite. Any failure becomes
     * a RuntimeException whose message carries the requested name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatEventBus.class, new String(new byte[] {97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(ConfigCipher.unpack("", (byte) 4, 68),
                            ChatEventBus.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(FormatStringDecryptor.decode("", (byte) 4, 65) + name
                    + MessageDecoder.unpack("", (byte) 4, 68) + type.toString(), e);
        }
    }

    /**
     * Runs before the monitor handler. With ignoreCancelled, already cancelled events are skipped,
     * and a missing filter hook leaves every event unmarked.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onChatLow(AsyncPlayerChatEvent event) {
        ChatFilterHook filterHook = plugin.getPlayerStorage().getFilterHook();
        if (filterHook != null && filterHook.filter(event.getPlayer(), event.getMessage())) {
            asyncMessageCache.put(event, cacheValue);
        }
    }

    /**
     * Fills encryptedStrings from helper decoders and prepares a cipher. The eight key bytes are
     * laid out most significant first: for a key of 0x0102030405060708, byte i is (key << 8i) >>>
     * 56, giving 01 through 08. Any failure is rethrown unchanged, which fails class
     * initialization.
     */
    private static void initEncryptedStrings() {
        try {
            keyConstant = 2765131457135573090L;
            long key = keyConstant ^ 0x9eb74c7f02fc9249L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << (i * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        // Slot indexes here must line up with the indexes later passed to a(),
                        // since a() decrypts whatever text sits in the matching slot.
                        encryptedStrings[0] = FormatStringDecryptor.restore("", (byte) 89, 70);
                        encryptedStrings[1] = KeyTextDecoder.unmask("", (byte) 89, 67);
                        encryptedStrings[2] = StringUnpacker.decrypt("", (byte) 89, 66);
                        encryptedStrings[3] = TextUnscrambler.decode("", (byte) 89, 65);
                        encryptedStrings[4] = StringEncryptService.unpack("", (byte) 89, 68);
                        encryptedStrings[5] = ResourceDecoder.restore("", (byte) 89, 70);
                        encryptedStrings[6] = StringEncryptService.unmask("", (byte) 89, 67);
                        encryptedStrings[7] = ConfigCipher.restore("", (byte) 89, 70);
                        break;
                    case 1:
                        encryptedStrings[0] = LiteralDecoder.restore("", (byte) 89, 70);
                        encryptedStrings[1] = LiteralDecoder.decrypt("", (byte) 89, 66);
                        encryptedStrings[2] = PayloadDecoder.restore("", (byte) 89, 70);
                        encryptedStrings[3] = DescriptorDecoder.decrypt("", (byte) 89, 66);
                        encryptedStrings[4] = StringEncryptService.unmask("", (byte) 89, 67);
                        encryptedStrings[5] = ByteTextDecoder.unpack("", (byte) 89, 68);
                        encryptedStrings[6] = LiteralDecoder.decode("", (byte) 89, 65);
                        encryptedStrings[7] = SymbolDecoder.decrypt("", (byte) 89, 66);
                        break;
                    case 2:
                        encryptedStrings[0] = StringEncryptService.decode("", (byte) 89, 65);
                        break;
                    case 4:
                        encryptedStrings[0] = DescriptorDecoder.decode("", (byte) 89, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow lets checked throwables leave a method that declares none, so the original
            // exception type reaches the static initializer.
            throw rethrow(thrown);
        }
    }

    // Looked up by its name "a" from the call-site bootstrap.
    private static String a(int index, long securityKey) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is mixed with two fixed values before use. Decryption happens once per
        // index, and later calls return the memo. The index must fall within both arrays and its
        // encryptedStrings slot must be filled, or decoding throws.
        long decryptKey = securityKey ^ 0xaL ^ 0x9eb74c7f02fc9249L;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failure to obtain the cipher or key factory becomes an unchecked exception, so
                // the call-site target need not declare it.
                throw new RuntimeException(ErrorTextDecoder.unmask("", (byte) 108, 67));
            }

            byte[] keyBytes = new byte[8];
            // Uses the same most-significant-first byte layout as initEncryptedStrings.
            keyBytes[0] = (byte) (decryptKey >>> 56);

            for (int j = 1; j < 8; j++) {
                keyBytes[j] = (byte) (decryptKey << (j * 8) >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // The text is Base64-decoded, decrypted and read as UTF-8, then cached before it is
            // returned.
            decryptedStrings[index] = new String(cipher.doFinal(
                    Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * MONITOR handlers run after all other priorities; ignoreCancelled skips events already
     * cancelled. The cancelled state is set from cancelFlag only when processMessage returns true.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChatMonitor(AsyncPlayerChatEvent event) {
        if (processMessage(event)) {
            event.setCancelled(cancelFlag != 0);
        }
    }

    /**
     * Marks an event, so that processMessage consumes the mark on its next pass and shouldProcess
     * reports it; the stored hash code is never read, only the key's presence matters.
     */
    public static void markEvent(AsyncPlayerChatEvent event) {
        passedEvents.put(event, ((Object) event).hashCode());
    }

    /**
     * The unchecked cast to T lets any Throwable, checked or not, escape without a throws clause;
     * the RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each decode helper owns one slot of CallSiteLinker.cells; this one uses slot 0, and slot 1
     * holds the bootstrap handle. The first call links a call site and stores either it or the
     * LinkageError. Every later call reuses that outcome, so a failed link fails the same way each
     * time. invokeExact needs a target typed exactly (int, long) to String, which link has
     * verified.
     */
    private static String decodeText(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(0, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Looks up a static bootstrap method with the Lookup, String and MethodType signature and
     * caches it in slot 1. Reflective failures are turned into matching LinkageErrors by failure,
     * so they can be stored and rethrown like linking errors.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(1,
                        MethodHandles.lookup().findStatic(ChatEventBus.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * Signature every bootstrap lookup must match: (Lookup, String, MethodType) returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Type every decode call site must have, (int, long) returning String, matching a().
     */
    private static MethodType decodeType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same lazy-link pattern as decodeText, kept in slot 2; supplies the expected chat format.
     */
    private static String decodeExpectedFormat(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same lazy-link pattern, kept in slot 3; supplies the pattern filled with player name and
     * message.
     */
    private static String decodeFormatPattern(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same lazy-link pattern, kept in slot 4; supplies the key passed to the cooldown check.
     */
    private static String decodeCooldownKey(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(4, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same lazy-link pattern, kept in slot 5; supplies the too-long notice.
     */
    private static String decodeTooLongNotice(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(5, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(5, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same lazy-link pattern, kept in slot 6; supplies the text placed before an echoed long
     * message.
     */
    private static String decodeTooLongPrefix(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(6, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(6, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same lazy-link pattern, kept in slot 7; supplies the text placed after an echoed long
     * message.
     */
    private static String decodeTooLongSuffix(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(7, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(7, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Same lazy-link pattern, kept in slot 8, the last of the nine slots; supplies the permission
     * suffix.
     */
    private static String decodePermissionSuffix(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(8, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(8, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Holds the outcome of one linking step, either a value or the LinkageError it raised, in a
     * nine-slot array shared by all helpers.
     */
    private static final class CallSiteLinker {
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(int cell, Object value, LinkageError error) {
            // compareAndSet writes only into an empty slot, so when two threads link at once the
            // first stored outcome wins and both return it.
            cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows a stored error instead of retrying, so every later use fails with the same
         * error.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Invokes the bootstrap with lookup, name and type, then checks that the result is a
         * CallSite whose target type equals arguments[2]. Errors pass through untouched; any other
         * throwable is wrapped in BootstrapMethodError.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Accepts only bootstraps with at least two parameters whose first is Lookup. The result
         * passes through an identity handle for the class in arguments[2], which casts it to that
         * class or throws ClassCastException.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Converts a reflective exception into a LinkageError. A LinkageError cause is returned as
         * is. Otherwise later type checks override the default IncompatibleClassChangeError, so
         * NoSuchMethodException becomes NoSuchMethodError. The new error's cause is the original
         * cause, or the exception itself when it has none.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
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
        }

        /**
         * The same unchecked-throw trick as rethrow, letting the decode helpers pass on whatever
         * the call-site target throws.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
