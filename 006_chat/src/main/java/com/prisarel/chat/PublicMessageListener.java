/*
 * Builds the audience for a public chat message that arrives from the proxy, then carries it
 * through this server's hooks and delivery. dispatch filters online players through hears (login,
 * ignore list, channel permission) and stops if no one is left. Otherwise it runs the player
 * listener hook and fires the Bukkit event, and if the event is not cancelled it sends components
 * and mention notices through deliver, a spy copy, and a log entry. The strings used as step
 * labels and permission suffixes come from the siteCall methods. Each of those links a call site
 * once to a(), which DES-decrypts Base64 strings that the static initializer prepares and caches
 * the results.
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
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

public class PublicMessageListener {
    private final nChat plugin;

    public PublicMessageListener(nChat plugin) {
        this.plugin = plugin;
    }

    public void dispatch(ProxyPublicMessageEvent event, SectionTimer eventTrace) {
        PublicChannel channel = event.getChannel();
        // Narrows the event's recipients with a per-player predicate; a player is kept when the
        // predicate returns true.
        eventTrace.create(siteCall0(permissionSeed, permissionSeedKey), () -> {
            MessageEvent e = event;
            ChatNotifier.setEventRecipients(e, recipient -> {
                // When the event is a spoof send, every player other than the named sender gets
                // the spoofDenyFlag result without any further checks. The sender still goes
                // through the full hears rule.
                if (event.isSpoofSend() && !recipient.getName().equals(event.getSender())) {
                    return spoofDenyFlag != 0;
                }
                return hears(channel, event.getSenderId(), recipient);
            });
        });
        // With nobody left to hear, the hook, the Bukkit event, delivery and logging are all
        // skipped, so other plugins never see a message without an audience.
        if (event.getRecipients().isEmpty()) {
            return;
        }
        // The player listener hook runs before the Bukkit event, so it sees the event before other
        // plugins can change or cancel it.
        eventTrace.create(siteCall3(spoofCode, spoofKey), () -> plugin.getPlayerListener().onProxyPublicMessage(event));
        eventTrace.create(siteCall4(callEventIndex, callEventKey ^ callEventMask), () -> ((BukkitChatBootstrap) plugin).getScheduler().getPluginManager().callEvent(event));
        // Everything below depends on the event's final state once listeners have run, including
        // any change they made to the recipients or the formats.
        if (!event.isCancelled()) {
            Set<Player> recipients = event.getRecipients();
            MessagePiece[] pieces = event.getSenderPieces().toMessagePiece();
            // Lower-cased once with the English locale so that deliver can search it for each
            // recipient's name without regard to case.
            String message = event.getMessage().toLowerCase(Locale.ENGLISH);

            // The pieces are converted to native components once and the same array is sent to
            // every recipient.
            Object[] tellrawComponent = eventTrace.create(siteCall5(componentsIndex & componentsMask, componentsKey), () -> MessageTag.toNativeComponents(pieces));
            eventTrace.create(siteCall6(deliverIndex, deliverKey), () -> deliver(channel, event.getSender(), event.getSenderId(), message, recipients, tellrawComponent, event.isHighlight()));
            // The spy broadcast is skipped when the spy format is empty, but the message is logged
            // in either case.
            eventTrace.create(siteCall7(spyIndex, spyKey ^ spyMask), () -> {
                if (!event.getSpyFormat().isEmpty()) {
                    ChatNotifier.broadcastChannelMessage(plugin, channel, recipients, event.getSpyPieces());
                }
                ChatNotifier.logPublicMessage(channel, pieces);
            });
        }
    }

    /**
     * Whether a player of this server hears a public message (the spoof-send check aside): logged
     * in, not ignoring the sender, in the channel and holding one of its two permissions. The
     * public-message handler of this server's own chat uses the same rule.
     */
    boolean hears(PublicChannel channel, UUID senderId, Player recipient) {
        // A null checker means no login plugin is present, so the authentication test is skipped
        // altogether.
        LoginStatusChecker loginChecker = plugin.getMessageManager().getLoginStatusChecker();
        if (loginChecker != null && !loginChecker.isPlayerAuthenticated(recipient)) {
            return allowFlag != 0;
        }
        // Takes the recipient's session from the event bus; the ignore and channel checks below
        // both read from it.
        MoneyCharge session = MoneyCharge.requireInstance(plugin.getEventBus().getPlayerByObject(recipient));
        // The ignore list is consulted only while the IGNORE option is enabled, and it is looked
        // up by sender UUID, not by name.
        if (ChannelRegistry.IGNORE.isEnabled() && session.getSettings().getIgnoredPlayers().containsKey(senderId)) {
            return mentionDenyFlag != 0;
        }
        String permission = channel.getPermission();
        // Because && binds tighter than ?:, the test is !hasChannel(channel) && (either
        // permission). Each permission is the channel permission followed by a decrypted suffix.
        // If hasChannel is true, no permission is checked. The result is the low bit of
        // mentionFlag when the test passes and the low bit of noMentionFlag when it fails.
        return !session.hasChannel(channel) && (recipient.hasPermission(permission + siteCall1(permissionSuffixIndex, permissionSuffixKey ^ permissionSuffixMask))
                || recipient.hasPermission(permission + siteCall2(soundIndex, secondPermissionKey))) ? (mentionFlag & 1) != 0 : (noMentionFlag & 1) != 0;
    }

    /**
     * Sends the message to each recipient, after a mention notice (message and sound) to those the
     * lower-cased message names, in a mentionable channel, who take mentions from the sender.
     */
    void deliver(PublicChannel channel, String senderName, UUID senderId, String message, Set<Player> recipients, Object[] tellrawComponent, boolean highlight) {
        // Each recipient is handled on its own; a mention notice never stops the normal message
        // from being sent.
        recipients.forEach(recipient -> {
            // All three parts must hold. The first is a mentionable channel. The second is the
            // recipient's lower-cased name found in the message, so a name that appears inside a
            // longer word also counts. The third is the session's mention setting, and with no
            // session the result falls back to emptyMessageFlag.
            if (channel.isMentionable() && message.contains(recipient.getName().toLowerCase())
                    && MoneyCharge.findOptional(plugin.getEventBus().getPlayerByObject(recipient))
                            .map(session -> session.isMentionable(senderId, channel)).orElse(emptyMessageFlag != 0)) {
                MessageSender sender = MessageSender.getInstance();
                Messages template = Messages.MENTIONED;
                // The template arguments are placed by index: the sender name goes at
                // firstArgIndex and the channel name at senderIndex, inside an array of arraySize
                // elements.
                Object[] arguments = new Object[arraySize];
                arguments[firstArgIndex] = senderName;
                arguments[senderIndex] = channel.getName();
                sender.send(recipient, template.format(arguments));
                // The sound plays at the recipient's own location with soundVolume and pitch 1,
                // and only when a mention sound is configured.
                SoundHelper.MENTION_SOUND.ifPresent(sound -> recipient.playSound(recipient.getLocation(), sound, soundVolume, 1));
            }
            // Sent to every recipient, whether or not they were mentioned, with the event's
            // highlight setting.
            VersionSupport.sendComponents(recipient, tellrawComponent, highlight);
        });
    }
    /**
     * The static block sets all of these fields. The int and long pairs become the index and key
     * arguments of the siteCall methods, the int counts size the arrays, and the flags become
     * boolean results through a nonzero test or a low-bit test.
     */
    private static int permissionSuffixIndex;
    private static int componentsIndex;
    private static int stringCount;
    private static int soundIndex;
    /**
     * Cache of plaintext strings filled lazily by a(); every index passed to a() must be below its
     * length, stringCount.
     */
    private static String[] decryptedStrings;
    private static int firstArgIndex;
    private static int permissionSeed;
    private static long permissionSuffixKey;
    private static int stringLength;
    private static int senderIndex;
    private static long deliverKey;
    private static int mentionFlag;
    private static long secondPermissionKey;
    private static int spoofCode;
    private static int arraySize;
    /**
     * Base64 ciphertexts filled by initEncryptedStrings; its length, stringLength, must be at
     * least 8 because stage 0 writes indices 0 to 7.
     */
    private static String[] encryptedStrings;
    private static long permissionSuffixMask;
    private static int noMentionFlag;
    private static float soundVolume;
    private static int mentionDenyFlag;
    private static long spyKey;
    private static long spyMask;
    private static int spyIndex;
    private static int deliverIndex;
    private static int callEventIndex;
    private static long spoofKey;
    private static long callEventKey;
    private static int emptyMessageFlag;
    private static long permissionSeedKey;
    private static int componentsMask;
    private static int allowFlag;
    private static int spoofDenyFlag;
    private static long callEventMask;
    /**
     * Combined by XOR with a fixed mask in initEncryptedStrings to give the 64-bit value whose
     * bytes form the DES key.
     */
    private static long cipherSeed;
    private static long componentsKey;

    /**
     * Fills encryptedStrings in stages selected by a switch. It also sets up a DES decrypt cipher
     * in the same way a() does.
     */
    private static void initEncryptedStrings() {
        try {
            cipherSeed = -1731723146700781821L;
            long uniqueId = cipherSeed ^ 0x7e384bc790ef4e2bL;
            Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[] keyData = new byte[8];
            // Splits the long into 8 bytes, most significant first. For example,
            // 0x0102030405060708 gives bytes 01, 02 and so on up to 08, because shifting left by
            // 8·i and then right by 56 leaves byte i counted from the top.
            keyData[0] = (byte) (uniqueId >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyData[i] = (byte) (uniqueId << i * 8 >>> 56);
            }
            SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(keyData));
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // With stageCount at 1 the loop runs only for i = 0, so only case 0 ever fills the
            // array.
            int stageCount = 1;
            for (int i = 0; i < stageCount; ++i) {
                switch (i) {
                    case 0: {
                        encryptedStrings[0] = StringCipherN.reveal("", (byte) 9, 70);
                        encryptedStrings[1] = StringCipherM.unscramble("", (byte) 9, 68);
                        encryptedStrings[2] = DesStringDecoder.unmask("", (byte) 9, 67);
                        encryptedStrings[3] = ErrorMessageDecoderOne.unmask("", (byte) 9, 67);
                        encryptedStrings[4] = DesStringDecoder.reveal("", (byte) 9, 70);
                        encryptedStrings[5] = StringCipherL.unscramble("", (byte) 9, 68);
                        encryptedStrings[6] = StringDecoderG.decrypt("", (byte) 9, 66);
                        encryptedStrings[7] = ByteStringDecoder.unmask("", (byte) 9, 67);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = StringDecoderSeven.reveal("", (byte) 9, 70);
                        encryptedStrings[1] = StringCipherB.decrypt("", (byte) 9, 66);
                        encryptedStrings[2] = StringCipherM.unmask("", (byte) 9, 67);
                        encryptedStrings[3] = MethodDescriptorDecoder.unscramble("", (byte) 9, 68);
                        encryptedStrings[4] = StringDecoderHelper6.decode("", (byte) 9, 65);
                        encryptedStrings[5] = StringCipherB.unmask("", (byte) 9, 67);
                        encryptedStrings[6] = StringDecoderC.restore("", (byte) 9, 69);
                        encryptedStrings[7] = HexStringDecoder.reveal("", (byte) 9, 70);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = ByteStringDecoder.reveal("", (byte) 9, 70);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = MethodDescriptorDecoder.decode("", (byte) 9, 65);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
        catch (Throwable uniqueId) {
            // Passes any failure on unchanged; a checked exception thrown out of the static
            // initializer reaches the JVM, which wraps it in ExceptionInInitializerError.
            throw PublicMessageListener.rethrow(uniqueId);
        }
    }

    // Resolved by name from bootstrapCallSite; decrypts and caches the string at the given index
    private static String a(int number, long uniqueId) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Derives this string's key from the caller's key, so each call site supplies its own key.
        long l = uniqueId ^ 8L ^ 0x7e384bc790ef4e2bL;
		// Only the first request for an index decrypts; later calls return the cached string.
		if (decryptedStrings[number] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            }
            catch (Exception exception) {
                throw new RuntimeException(StringCipherI.reveal("", (byte) 87, 70));
            }
            byte[] keyData = new byte[8];
            keyData[0] = (byte) (l >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyData[i] = (byte) (l << i * 8 >>> 56);
            }
            SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(keyData));
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // Base64-decodes the stored ciphertext, decrypts it with the derived DES key, and
            // reads the plaintext as UTF-8.
            decryptedStrings[number] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[number])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[number];
    }

    static {
        // Integer.reverse and Long.reverse mirror the bit order, and ~0 is all ones, so masking
        // with it changes nothing.
        spoofCode = Integer.reverse(Integer.MIN_VALUE);
        spoofKey = Long.reverse(-3395667971233419289L);
        callEventIndex = Integer.reverse(1073741824);
        callEventKey = Long.reverse(-4548589475840266265L);
        callEventMask = Long.reverse(1152921504606846976L);
        // x >>> n | x << -n is a rotate right by n mod 32, since Java uses only the low five bits
        // of an int shift distance, and ~n + 1 is just -n. For example, 2 >>> 1 | 2 << -1 gives 1.
        componentsIndex = 1536 >>> 73 | 1536 << ~73 + 1;
        componentsMask = -1 >>> 155 | -1 << -155;
        componentsKey = Long.reverse(-3395667971233419289L);
        deliverIndex = (2048 >>> 169 | 2048 << ~169 + 1) & ~0;
        deliverKey = Long.reverse(-3395667971233419289L);
        spyIndex = (671088640 >>> 27 | 671088640 << -27) & ~0;
        spyKey = Long.reverse(-4548589475840266265L);
        spyMask = Long.reverse(1152921504606846976L);
        emptyMessageFlag = (1073741824 >>> 158 | 1073741824 << -158) & ~0;
        arraySize = Integer.reverse(1073741824);
        firstArgIndex = 0 >>> 94 | 0 << -94;
        senderIndex = Integer.reverse(Integer.MIN_VALUE);
        soundVolume = Float.intBitsToFloat(137232384 >>> 221 | 137232384 << ~221 + 1);
        spoofDenyFlag = (0 >>> 247 | 0 << -247) & ~0;
        allowFlag = Integer.reverse(0);
        mentionDenyFlag = 0 >>> 10 | 0 << -10;
        permissionSuffixIndex = (98304 >>> 110 | 98304 << ~110 + 1) & ~0;
        permissionSuffixKey = Long.reverse(-4548589475840266265L);
        permissionSuffixMask = Long.reverse(1152921504606846976L);
        soundIndex = 7340032 >>> 244 | 7340032 << ~244 + 1;
        secondPermissionKey = Long.reverse(-3395667971233419289L);
        mentionFlag = 2048 >>> 43 | 2048 << -43;
        noMentionFlag = Integer.reverse(0);
        stringCount = 32 >>> 34 | 32 << ~34 + 1;
        stringLength = Integer.reverse(268435456);
        permissionSeed = 0 >>> 105 | 0 << -105;
        permissionSeedKey = Long.reverse(-3395667971233419289L);
        // The arrays must exist before initEncryptedStrings runs, because it writes into
        // encryptedStrings and a() reads both arrays.
        decryptedStrings = new String[stringCount];
        encryptedStrings = new String[stringLength];
        // Runs last in the static block, so the first use of the class completes only after the
        // ciphertexts are loaded.
        PublicMessageListener.initEncryptedStrings();
    }

    /**
     * Looks up a static method of this class, by a name built from bytes and a type parsed from a
     * decrypted descriptor. It adapts that handle to the requested type and wraps it in a
     * MutableCallSite. Any failure becomes a RuntimeException that includes the requested name and
     * type.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            return new MutableCallSite(caller.findStatic(PublicMessageListener.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringCipherN.unmask("", (byte) 98, 67), PublicMessageListener.class.getClassLoader())).asType(type));
        }
        catch (Exception e) {
            throw new RuntimeException(BootstrapMessages.decrypt("", (byte) 98, 66) + name + BroadcastLiterals.decrypt("", (byte) 98, 66) + type.toString(), e);
        }
    }

    /**
     * Casts to an inferred type variable so that any Throwable, checked or not, is thrown as is
     * without being declared or wrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
        throw (T) exception;
    }

    /**
     * Links its call site on first use and then calls it with the index and key. It uses cell 0 of
     * CallSiteCache, and every later call reuses that cell.
     */
    private static String siteCall0(int arg0, long arg1) {
        CallSite site;
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                // Calls the bootstrap with this class's lookup, a name argument and decryptType.
                // linkSite rejects any result that is not a CallSite whose target has exactly that
                // type.
                linked = CallSiteCache.store(0, CallSiteCache.linkSite(PublicMessageListener.bootstrapHandle(), lookup, "", PublicMessageListener.decryptType()), null);
            }
            catch (LinkageError error) {
                // A linkage failure is stored as well, so every later call rethrows the same error
                // instead of trying to link again.
                linked = CallSiteCache.store(0, null, error);
            }
        }
        try {
            site = (CallSite) linked.get();
            // invokeExact needs the target type to be exactly (int, long) String, which linkSite
            // has already checked against decryptType.
            return (String) site.getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteCache.passThrough(thrown);
        }
    }

    /**
     * Resolves and caches, in cell 1, a handle to a static method of this class with
     * bootstrapType's signature; the siteCall methods share this handle as their bootstrap.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(PublicMessageListener.class, "", PublicMessageListener.bootstrapType());
                linked = CallSiteCache.store(1, handle, null);
            }
            catch (ReflectiveOperationException error) {
                // A reflective failure is turned into the matching LinkageError before it is
                // stored, so it can be rethrown from get() without being declared.
                linked = CallSiteCache.store(1, null, CallSiteCache.toLinkageError(error));
            }
            catch (LinkageError error) {
                linked = CallSiteCache.store(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType) returning Object, the signature of bootstrapCallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (int, long) returning String, the signature of a() and of every siteCall target.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = new Class<?>[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as siteCall0, but for cell 2.
     */
    private static String siteCall1(int arg0, long arg1) {
        CallSite site;
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = CallSiteCache.store(2, CallSiteCache.linkSite(PublicMessageListener.bootstrapHandle(), lookup, "", PublicMessageListener.decryptType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCache.store(2, null, error);
            }
        }
        try {
            site = (CallSite) linked.get();
            return (String) site.getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteCache.passThrough(thrown);
        }
    }

    /**
     * Same as siteCall0, but for cell 3.
     */
    private static String siteCall2(int arg0, long arg1) {
        CallSite site;
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = CallSiteCache.store(3, CallSiteCache.linkSite(PublicMessageListener.bootstrapHandle(), lookup, "", PublicMessageListener.decryptType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCache.store(3, null, error);
            }
        }
        try {
            site = (CallSite) linked.get();
            return (String) site.getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteCache.passThrough(thrown);
        }
    }

    /**
     * Same as siteCall0, but for cell 4.
     */
    private static String siteCall3(int arg0, long arg1) {
        CallSite site;
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = CallSiteCache.store(4, CallSiteCache.linkSite(PublicMessageListener.bootstrapHandle(), lookup, "", PublicMessageListener.decryptType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCache.store(4, null, error);
            }
        }
        try {
            site = (CallSite) linked.get();
            return (String) site.getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteCache.passThrough(thrown);
        }
    }

    /**
     * Same as siteCall0, but for cell 5.
     */
    private static String siteCall4(int arg0, long arg1) {
        CallSite site;
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = CallSiteCache.store(5, CallSiteCache.linkSite(PublicMessageListener.bootstrapHandle(), lookup, "", PublicMessageListener.decryptType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCache.store(5, null, error);
            }
        }
        try {
            site = (CallSite) linked.get();
            return (String) site.getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteCache.passThrough(thrown);
        }
    }

    /**
     * Same as siteCall0, but for cell 6.
     */
    private static String siteCall5(int arg0, long arg1) {
        CallSite site;
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = CallSiteCache.store(6, CallSiteCache.linkSite(PublicMessageListener.bootstrapHandle(), lookup, "", PublicMessageListener.decryptType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCache.store(6, null, error);
            }
        }
        try {
            site = (CallSite) linked.get();
            return (String) site.getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteCache.passThrough(thrown);
        }
    }

    /**
     * Same as siteCall0, but for cell 7.
     */
    private static String siteCall6(int arg0, long arg1) {
        CallSite site;
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = CallSiteCache.store(7, CallSiteCache.linkSite(PublicMessageListener.bootstrapHandle(), lookup, "", PublicMessageListener.decryptType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCache.store(7, null, error);
            }
        }
        try {
            site = (CallSite) linked.get();
            return (String) site.getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteCache.passThrough(thrown);
        }
    }

    /**
     * Same as siteCall0, but for cell 8.
     */
    private static String siteCall7(int arg0, long arg1) {
        CallSite site;
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = CallSiteCache.store(8, CallSiteCache.linkSite(PublicMessageListener.bootstrapHandle(), lookup, "", PublicMessageListener.decryptType()), null);
            }
            catch (LinkageError error) {
                linked = CallSiteCache.store(8, null, error);
            }
        }
        try {
            site = (CallSite) linked.get();
            return (String) site.getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteCache.passThrough(thrown);
        }
    }

    /**
     * Holds one result of a linking step: either a value or the LinkageError that stopped it,
     * never used to hold both at once.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells;
        final Object value;
        final LinkageError error;

        static {
            // Nine cells, one for bootstrapHandle (cell 1) and one for each of the eight siteCall
            // methods (cells 0 and 2 to 8).
            cells = new AtomicReferenceArray<>(9);
        }

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache store(int cell, Object value, LinkageError error) {
            CallSiteCache created = new CallSiteCache(value, error);
            // Only the first store for a cell wins. A thread that loses the race gets the stored
            // winner back, so every caller uses the same call site.
            cells.compareAndSet(cell, null, created);
            return cells.get(cell);
        }

        /**
         * Throws the stored error on every call, so a failed link stays failed.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with the given arguments and checks the result. A result that is not
         * a CallSite, or whose target type differs from arguments[2], is rejected. Errors pass
         * through unchanged and other throwables are wrapped in BootstrapMethodError.
         */
        static Object linkSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters, the first being Lookup. It returns
         * the bootstrap's result passed through an identity handle for the class in arguments[2],
         * which converts the result to that type.
         */
        static Object linkConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Returns the cause directly when it is already a LinkageError. Otherwise it builds the
         * error that matches the exception, defaulting to IncompatibleClassChangeError. For
         * example, a NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause
         * is that exception.
         */
        static LinkageError toLinkageError(ReflectiveOperationException thrown) {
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Like rethrow, throws any Throwable unchanged so that the siteCall methods need no throws
         * clause.
         */
        static <T extends Throwable> RuntimeException passThrough(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
