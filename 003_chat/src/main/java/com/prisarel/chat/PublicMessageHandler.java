/*
 * Routes a public channel message from a proxy event to its recipients. A per-player predicate
 * narrows the recipient set, then the event goes to the player manager and is fired on the plugin
 * manager, and unless it is cancelled each remaining player gets the prebuilt components, plus a
 * mention notice and sound when their name appears in the text. Every timing label and permission
 * suffix is an encrypted string fetched through a decryptSiteN method. That method lazily links a
 * MutableCallSite to the static decrypter a and caches it per slot in CallSiteCache. The static
 * initializer must fill the index, key and flag fields and the encrypted table before any message
 * is handled.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.ProxyPublicMessageEvent;
import com.prisarel.chat.api.events.internal.MessageEvent;
import com.prisarel.chat.api.util.MessagePiece;
import com.prisarel.chat.channel.PublicChannel;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

/**
 * Each instance keeps only the plugin reference; all decryption tables, keys and flags are static
 * and shared by every instance.
 */
public class PublicMessageHandler {

    private static float soundVolume;
    private static int altPermissionSuffixIndexMask;
    /**
     * Set in initEncryptedStrings and XORed with the fixed 64-bit constant to form the table-wide
     * key.
     */
    private static long stringKey;
    private static int permissionSuffixIndex;
    private static long processLabelKey;
    /**
     * Each label index and key, sometimes combined with its Mask partner by AND (indices) or XOR
     * (keys), forms the two arguments passed to a decryptSite method; the index selects the table
     * slot.
     */
    private static int filterLabelIndex = Integer.reverse(0);
    private static long permissionSuffixKeyMask;
    /**
     * Sizes the mention argument array, so senderArgIndex and channelArgIndex must both be below
     * it.
     */
    private static int mentionArgCount;
    private static long callEventLabelKey;
    /**
     * The reject flags are only compared against zero; a nonzero value makes the recipient
     * predicate return true for that case.
     */
    private static int rejectIgnored;
    private static int spyLabelIndex;
    private static long componentsLabelKeyMask;
    private static int encryptedCount;
    private static int decryptedCount;
    private static int filterLabelIndexMask = -1 >>> 204 | -1 << -204;
    private static long sendLabelKey;
    private static int denyFlag;
    private static long filterLabelKey = Long.reverse(3180562085896311108L);
    private static int senderArgIndex;
    private static long spyLabelKey;
    private static long sendLabelKeyMask;
    private static long permissionSuffixKey;
    private static int channelArgIndex;
    private static int callEventLabelIndex;
    private static long altPermissionSuffixKey;
    private static int altPermissionSuffixIndex;
    private static int rejectSpoof;
    private static int sendLabelIndex;
    private static int componentsLabelIndex;
    private static long processLabelKeyMask;
    private static int processLabelIndex = Integer.reverse(Integer.MIN_VALUE);
    /**
     * Lazily filled cache of plaintexts, indexed like encrypted and allocated with the same
     * length.
     */
    private static String[] decrypted;
    private static long spyLabelKeyMask;
    /**
     * Only the lowest bit is read, at the end of the recipient predicate; denyFlag is read the
     * same way.
     */
    private static int allowFlag;
    /**
     * Supplies the managers; onPublicMessage casts it to BukkitChatBootstrap, so the instance
     * passed in must be one.
     */
    private final nChat plugin;
    private static int rejectFiltered;
    private static String[] encrypted;
    private static long componentsLabelKey;

    // Filters the recipients, fires the event and delivers the message to everyone left.
    public void onPublicMessage(ProxyPublicMessageEvent event, TimingSession timings) {
        PublicChannel channel = event.getChannel();
        // The lambda yields one boolean per candidate player, and its checks run in order, with
        // the first decisive one returning; measure times the whole filtering pass under the
        // decrypted label.
        timings.measure(decryptSite0(filterLabelIndex & filterLabelIndexMask, filterLabelKey), () -> ChatMessageHelper.setEventRecipients((MessageEvent) event, player -> {
            // For a spoofed send, every player except the named sender gets the rejectSpoof
            // result; e.g. with sender "Alex", player "Sam" stops here while "Alex" goes on. The
            // name match is case-sensitive.
            if (event.isSpoofSend() && !player.getName().equals(event.getSender())) {
                return rejectSpoof != 0;
            }
            RecipientFilter channelFilters = plugin.getBungeeManager().getFilter();
            // A null filter from the bungee manager skips this check entirely.
            if (channelFilters != null && !channelFilters.canReceive(player)) return rejectFiltered != 0;
            ChatSession session = ChatSession.from(plugin.getUserManager().getUser(player));
            // Ignore lists are consulted only when the IGNORE option is on, and are keyed by the
            // sender's id rather than name.
            if (ChatConfig.IGNORE.asBoolean() && session.getData().getIgnoredPlayers().containsKey(event.getSenderId())) {
                return rejectIgnored != 0;
            }
            String channelPermission = channel.getPermission();
            // The ternary binds loosest, so the whole "not channel-ignored and (permission or alt
            // permission)" is its condition. Either suffix appended to the channel permission is
            // enough, while a recipient who ignores the channel always gets the denyFlag bit.
            return !session.isChannelIgnored(channel) && (player.hasPermission(channelPermission + decryptSite1(permissionSuffixIndex, permissionSuffixKey ^ permissionSuffixKeyMask)) || player.hasPermission(channelPermission + decryptSite2(altPermissionSuffixIndex & altPermissionSuffixIndexMask, altPermissionSuffixKey))) ? (allowFlag & 1) != 0 : (denyFlag & 1) != 0;
        }));
        // With nobody left, nothing else runs: no handling, no event call, no delivery and no
        // logging.
        if (event.getRecipients().isEmpty()) return;
        timings.measure(decryptSite3(processLabelIndex, processLabelKey ^ processLabelKeyMask), () -> plugin.getPlayerManager().handle(event));
        // Fired after the player manager has handled the event, so listeners see its changes.
        timings.measure(decryptSite4(callEventLabelIndex, callEventLabelKey), () -> ((BukkitChatBootstrap) plugin).enableAsync().getPluginManager().callEvent(event));
        if (event.isCancelled()) return;
        // Read only after listeners ran, so any recipient changes they made take effect here.
        Set<Player> recipients = event.getRecipients();
        // The pieces are converted to components once, and the same array is sent to every
        // recipient; measure returns the supplier's value.
        MessagePiece[] messagePieces = event.getSenderPieces().toArray();
        // Lowercased once so the per-recipient mention test below only lowercases names.
        String lowercaseMessage = event.getMessage().toLowerCase(Locale.ENGLISH);
        Object[] components = timings.measure(decryptSite5(componentsLabelIndex, componentsLabelKey ^ componentsLabelKeyMask), () -> ChatMessagePiece.toNativeComponents(messagePieces));
        timings.measure(decryptSite6(sendLabelIndex, sendLabelKey ^ sendLabelKeyMask), () -> recipients.forEach(player -> {
            // A plain substring test: "hey steve!" contains "steve" for player Steve, but a short
            // name like "al" also matches inside "also". Whether a notice is sent is then up to
            // the recipient's session.
            if (channel.isMentionable() && lowercaseMessage.contains(player.getName().toLowerCase())) {
                ChatSession recipientSession = ChatSession.from(plugin.getUserManager().getUser(player));
                if (recipientSession.isMentionable(event.getSenderId(), channel)) {
                    PlayerMessenger messenger = PlayerMessenger.getInstance();
                    ChatMessages mentionMessage = ChatMessages.MENTION;
                    // Slots other than the sender and channel positions stay null.
                    Object[] mentionArgs = new Object[mentionArgCount];
                    mentionArgs[senderArgIndex] = event.getSender();
                    mentionArgs[channelArgIndex] = channel.getName();
                    messenger.send(player, mentionMessage.format(mentionArgs));
                    // The sound plays only when MENTION holds one, at the player's location with
                    // the static volume and pitch 1.0.
                    SoundHolder.MENTION.ifPresent(sound -> player.playSound(player.getLocation(), sound, soundVolume, 1.0f));
                }
            }
            // Every recipient gets the message, mentioned or not, and any mention notice arrives
            // before it.
            ComponentSender.sendComponents(player, components, event.isHighlight());
        }));
        timings.measure(decryptSite7(spyLabelIndex, spyLabelKey ^ spyLabelKeyMask), () -> {
            String spyFormat = event.getSpyFormat();
            // The spy copy goes out only when the spy format is non-empty, and it is given the
            // same recipient set; the channel log is written in either case.
            if (!spyFormat.isEmpty()) ChatMessageHelper.sendPublicMessage(plugin, channel, recipients, event.getSpyPieces());
            ChatMessageHelper.logPublicChannel(channel, messagePieces);
        });
    }

    // Decrypts the string at the given index once and caches it.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with 0x70 and the fixed constant; it is only used when the
        // slot has not been decrypted yet.
        long mixedKey = key ^ 0x70L ^ 0x64285e29bbf65354L;
        // Only the first call for an index decrypts. Later calls return the cached string whatever
        // key they pass, and there is no locking around the check.
        if (decrypted[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Any failure to obtain the cipher or key factory surfaces as an unchecked
                // RuntimeException.
                throw new RuntimeException(ErrorMessageDecoder.decode("", (byte)113, 65));
            }

            byte[] keyBytes = new byte[8];
            // The key is split big-endian: for 0x0102030405060708, position 3 shifts left 24 to
            // 0x0405060708000000, and >>>56 leaves 0x04, giving bytes 01 through 08.
            keyBytes[0] = (byte)(mixedKey >>> 56);

            for(int position = 1; position < 8; ++position) {
                keyBytes[position] = (byte)(mixedKey << position * 8 >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE with an IV of eight zero bytes; the Base64-decoded
            // table entry is decrypted and read as UTF-8.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decrypted[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted[index])), StandardCharsets.UTF_8);
        }

        return decrypted[index];
    }

    // Links each call site to the string decryption method.
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Finds a static method of this class by name and descriptor, adapts it with asType to
            // the type the caller requested ((int,long)String from the decryptSite methods), and
            // wraps it in a MutableCallSite.
            return new MutableCallSite(lookup.findStatic(PublicMessageHandler.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DecoderSeven.unmask("", (byte)123, 69), PublicMessageHandler.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or adaptation failure becomes a RuntimeException whose message includes
            // the requested name and type.
            throw new RuntimeException(StringDecoder10Helper3.resolve("", (byte)123, 70) + name + StringDecoder05.resolve("", (byte)123, 70) + type.toString(), e);
        }
    }

    // Loads the encrypted string table.
    private static void initEncryptedStrings() {
        try {
            stringKey = 2489144541421356100L;
            // Same key derivation as in a, but with the fixed stringKey and without the extra
            // 0x70.
            long key = stringKey ^ 0x64285e29bbf65354L;
            Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);

            for(int position = 1; position < 8; ++position) {
                keyBytes[position] = (byte)(key << position * 8 >>> 56);
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The loop runs once, for group 0, which fills slots 0 through 7 of the encrypted
            // table from the helper decoders.
            int groups = 1;
            for (int group = 0; group < groups; group++) {
                switch (group) {
                    case 0:
                        encrypted[0] = StringDecoder17Helper3.unscramble("", (byte)84, 67);
                        encrypted[1] = ChatStringDecoderHelper.decode("", (byte)84, 65);
                        encrypted[2] = StringDecoder13Helper.decrypt("", (byte)84, 66);
                        encrypted[3] = StringDecoder14.decrypt("", (byte)84, 66);
                        encrypted[4] = AliasStringDecoder.decipher("", (byte)84, 68);
                        encrypted[5] = StringDecoder17Helper3.decode("", (byte)84, 65);
                        encrypted[6] = StringDecoder07.decrypt("", (byte)84, 66);
                        encrypted[7] = ChatStringDecoderHelper.unmask("", (byte)84, 69);
                        break;
                    case 1:
                        encrypted[0] = ErrorMessageDecoder.decode("", (byte)84, 65);
                        encrypted[1] = MessageDecoderHelper3.decode("", (byte)84, 65);
                        encrypted[2] = StringDecoder02.decode("", (byte)84, 65);
                        encrypted[3] = ErrorMessageDecoder.decrypt("", (byte)84, 66);
                        encrypted[4] = DecoderSeven.unscramble("", (byte)84, 67);
                        encrypted[5] = StringDecoder26.resolve("", (byte)84, 70);
                        encrypted[6] = CommandStringDecoder.resolve("", (byte)84, 70);
                        encrypted[7] = StringDecoder13Helper.decrypt("", (byte)84, 66);
                        break;
                    case 2:
                        encrypted[0] = ConfigStringDecoder.decrypt("", (byte)84, 66);
                        break;
                    case 4:
                        encrypted[0] = DecoderSeven.unscramble("", (byte)84, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any throwable, checked or not, is rethrown unchanged; escaping the static
            // initializer, it leaves the class uninitialized.
            throw sneakyThrow(thrown);
        }
    }

    public PublicMessageHandler(nChat plugin) {
        this.plugin = plugin;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as-is. Because T
        // is inferred as RuntimeException at the call site, no throws clause is needed, and the
        // return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

    /**
     * Uses cache slot 0; on first use it links a call site through bootstrapHandle and stores it,
     * or stores the LinkageError, which get() then rethrows on every later call.
     */
    private static String decryptSite0(int i, long l) {
        CallSiteCache ref;
        ref = CallSiteCache.cells.get(0);
        if (ref == null) {
            try {
                ref = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError t) {
                ref = CallSiteCache.keep(0, null, t);
            }
        }
        try {
            // invokeExact needs the target to be exactly (int,long)String, which
            // CallSiteCache.site checks when linking.
            return (String) ((CallSite) ref.get()).getTarget().invokeExact(i, l);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 1 holds the one bootstrap handle shared by all eight decryptSite methods, and
     * reflective failures are converted by failure so they can be cached as LinkageErrors.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache ref;
        ref = CallSiteCache.cells.get(1);
        if (ref == null) {
            try {
                ref = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(PublicMessageHandler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                ref = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError t) {
                ref = CallSiteCache.keep(1, null, t);
            }
        }
        return (MethodHandle) ref.get();
    }

    /**
     * Matches bootstrap's (Lookup, String, MethodType) -> Object signature, which findStatic
     * requires exactly.
     */
    private static MethodType bootstrapType() {
        Class<?>[] classes = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, classes);
    }

    /**
     * Matches the decrypter a's signature; site compares the linked target against this type.
     */
    private static MethodType decryptType() {
        Class<?>[] classes = new Class[]{int.class, long.class};
        return MethodType.methodType(String.class, classes);
    }

    /**
     * Same as decryptSite0, using cache slot 2.
     */
    private static String decryptSite1(int i, long l) {
        CallSiteCache ref;
        ref = CallSiteCache.cells.get(2);
        if (ref == null) {
            try {
                ref = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError t) {
                ref = CallSiteCache.keep(2, null, t);
            }
        }
        try {
            return (String) ((CallSite) ref.get()).getTarget().invokeExact(i, l);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same as decryptSite0, using cache slot 3.
     */
    private static String decryptSite2(int i, long l) {
        CallSiteCache ref;
        ref = CallSiteCache.cells.get(3);
        if (ref == null) {
            try {
                ref = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError t) {
                ref = CallSiteCache.keep(3, null, t);
            }
        }
        try {
            return (String) ((CallSite) ref.get()).getTarget().invokeExact(i, l);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same as decryptSite0, using cache slot 4.
     */
    private static String decryptSite3(int i, long l) {
        CallSiteCache ref;
        ref = CallSiteCache.cells.get(4);
        if (ref == null) {
            try {
                ref = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError t) {
                ref = CallSiteCache.keep(4, null, t);
            }
        }
        try {
            return (String) ((CallSite) ref.get()).getTarget().invokeExact(i, l);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same as decryptSite0, using cache slot 5.
     */
    private static String decryptSite4(int i, long l) {
        CallSiteCache ref;
        ref = CallSiteCache.cells.get(5);
        if (ref == null) {
            try {
                ref = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError t) {
                ref = CallSiteCache.keep(5, null, t);
            }
        }
        try {
            return (String) ((CallSite) ref.get()).getTarget().invokeExact(i, l);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same as decryptSite0, using cache slot 6.
     */
    private static String decryptSite5(int i, long l) {
        CallSiteCache ref;
        ref = CallSiteCache.cells.get(6);
        if (ref == null) {
            try {
                ref = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError t) {
                ref = CallSiteCache.keep(6, null, t);
            }
        }
        try {
            return (String) ((CallSite) ref.get()).getTarget().invokeExact(i, l);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same as decryptSite0, using cache slot 7.
     */
    private static String decryptSite6(int i, long l) {
        CallSiteCache ref;
        ref = CallSiteCache.cells.get(7);
        if (ref == null) {
            try {
                ref = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError t) {
                ref = CallSiteCache.keep(7, null, t);
            }
        }
        try {
            return (String) ((CallSite) ref.get()).getTarget().invokeExact(i, l);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same as decryptSite0, using cache slot 8.
     */
    private static String decryptSite7(int i, long l) {
        CallSiteCache ref;
        ref = CallSiteCache.cells.get(8);
        if (ref == null) {
            try {
                ref = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError t) {
                ref = CallSiteCache.keep(8, null, t);
            }
        }
        try {
            return (String) ((CallSite) ref.get()).getTarget().invokeExact(i, l);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    static {
        // Every index, key and flag is assigned before the tables are allocated and filled, so
        // initEncryptedStrings and later decryptions see final values.
        processLabelKey = Long.reverse(2459986145517031748L);
        processLabelKeyMask = Long.reverse(1008806316530991104L);
        callEventLabelIndex = Integer.reverse(1073741824);
        callEventLabelKey = Long.reverse(3180562085896311108L);
        componentsLabelIndex = (100663296 >>> 25 | 100663296 << ~25 + 1) & ~0;
        componentsLabelKey = Long.reverse(2459986145517031748L);
        componentsLabelKeyMask = Long.reverse(1008806316530991104L);
        sendLabelIndex = Integer.reverse(536870912);
        sendLabelKey = Long.reverse(2459986145517031748L);
        sendLabelKeyMask = Long.reverse(1008806316530991104L);
        spyLabelIndex = 335544320 >>> 186 | 335544320 << ~186 + 1;
        spyLabelKey = Long.reverse(2459986145517031748L);
        spyLabelKeyMask = Long.reverse(1008806316530991104L);
        mentionArgCount = (8 >>> 130 | 8 << -130) & ~0;
        senderArgIndex = (0 >>> 83 | 0 << ~83 + 1) & ~0;
        channelArgIndex = (4096 >>> 204 | 4096 << ~204 + 1) & ~0;
        soundVolume = Float.intBitsToFloat(Integer.reverse(3714));
        rejectSpoof = (0 >>> 194 | 0 << -194) & ~0;
        rejectFiltered = Integer.reverse(0);
        rejectIgnored = 0 >>> 197 | 0 << -197;
        permissionSuffixIndex = (192 >>> 229 | 192 << ~229 + 1) & ~0;
        permissionSuffixKey = Long.reverse(2459986145517031748L);
        permissionSuffixKeyMask = Long.reverse(1008806316530991104L);
        altPermissionSuffixIndex = Integer.reverse(-536870912);
        altPermissionSuffixIndexMask = Integer.reverse(-1);
        altPermissionSuffixKey = Long.reverse(3180562085896311108L);
        allowFlag = Integer.reverse(Integer.MIN_VALUE);
        denyFlag = Integer.reverse(0);
        decryptedCount = Integer.reverse(268435456);
        encryptedCount = Integer.reverse(268435456);
        // Both lengths come from the same expression, so any index valid in encrypted is also
        // valid in decrypted.
        decrypted = new String[decryptedCount];
        encrypted = new String[encryptedCount];
        initEncryptedStrings();
    }

    // Caches the linked call site or the linkage error for each slot.
    private static final class CallSiteCache {
        /**
         * Nine slots: slot 1 holds the bootstrap handle, and slots 0 and 2 to 8 belong to
         * decryptSite0 through decryptSite7.
         */
        static final AtomicReferenceArray<PublicMessageHandler.CallSiteCache> cells;
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static PublicMessageHandler.CallSiteCache keep(int slot, Object value, LinkageError error) {
            // compareAndSet keeps the first entry stored, so a thread that loses a linking race
            // gets the winner's entry and all threads share one call site or error.
            cells.compareAndSet(slot, null, new PublicMessageHandler.CallSiteCache(value, error));
            return cells.get(slot);
        }

        Object get() {
            // A cached linkage failure is rethrown on each access rather than retried.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                java.lang.invoke.CallSite site = (java.lang.invoke.CallSite) result;
                // arguments[2] is the requested MethodType; requiring the target to match it keeps
                // the callers' invokeExact valid.
                if (!site.getTarget().type().equals(arguments[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap must take at least two parameters with a Lookup first; the
                // identity handle for the class in arguments[2] then casts the bootstrap's result
                // to that type.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError cause is returned directly; otherwise IllegalAccessException,
            // NoSuchMethodException and NoSuchFieldException map to the matching Error, and
            // anything else to IncompatibleClassChangeError.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // The new error's cause is the exception's own cause when it has one, else the
            // exception itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // Same unchecked rethrow as sneakyThrow, used by the decryptSite methods so that
            // invokeExact's Throwable needs no declaration.
            throw (T) throwable;
        }

        static {
            cells = new AtomicReferenceArray<>(9);
        }
    }
}
