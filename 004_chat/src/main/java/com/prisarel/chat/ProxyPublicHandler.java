/*
 * Filters who may receive a public chat message arriving through the proxy, logs it and fires it
 * as a Bukkit event, then delivers pre-rendered components to each remaining player, with mention
 * alerts, spy copies and a final log entry. Each stage runs inside a TimingLog call whose label
 * comes from a string table that is decrypted lazily. Every label lookup goes through its own
 * cached call site, kept in a shared atomic array together with the bootstrap handle. The static
 * initializer must set the numeric fields, size both string arrays and fill the ciphertext table
 * before any handler call.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.ProxyPublicMessageEvent;
import com.prisarel.chat.api.util.map.MessagePieceMap;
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.RequiredArgsConstructor;

import org.bukkit.entity.Player;

/**
 * Lombok generates a constructor that takes the single final field.
 */
@RequiredArgsConstructor
public class ProxyPublicHandler {

    /**
     * Source of integrations, user records, the chat logger and the server used throughout the
     * handler.
     */
    private final nChat chat;

    /**
     * The order of the stages matters. Recipients are filtered first, and an empty result stops
     * before logging or the event. Recipients and sender pieces are read only after callEvent
     * returns, so delivery uses whatever the event holds at that point.
     */
    public void handlePublicMessage(ProxyPublicMessageEvent event, TimingLog timingLog) {
        PublicChannel channel = event.getChannel();

        // The predicate decides each player by the first check that matches. Each outcome is a
        // static int flag compared with zero, so the result depends on values set in the static
        // initializer rather than on literals.
        timingLog.timeRun(decryptSite0(zeroIndex, filterKey), () -> ChatMessenger.setFilteredRecipients(event, player -> {
            // For a spoofed send, every player except the named sender gets the spoofFlag outcome
            // and skips the auth, ignore and permission checks.
            if (event.isSpoofSend() && !player.getName().equals(event.getSender())) {
                return spoofFlag != 0;
            }

            // If no auth checker is configured (null), this check is skipped for everyone.
            AuthChecker authChecker = chat.getIntegrations().getAuthChecker();
            if (authChecker != null && !authChecker.isAuthenticated(player)) {
                return filteredFlag != 0;
            }

            ChatCooldown cooldown = ChatCooldown.from(chat.getUserManager().get(player));
            // The ignore list is consulted only while IGNORE_ENABLED is on, and it is keyed by the
            // sender's id.
            if (ChatConfig.IGNORE_ENABLED.asBoolean() && cooldown.getSettings().getIgnoredPlayers().containsKey(event.getSenderId())) {
                return ignoredFlag != 0;
            }

            // A null channel permission would be concatenated as the text "null" before the
            // suffixes are appended.
            String permission = channel.getPermission();
            // The conditional operator binds looser than &&, so the whole "not hidden and holds
            // either suffixed permission" expression is the condition. Only the lowest bit of
            // allowedFlag or deniedFlag decides the result.
            return !cooldown.isChannelHidden(channel) && (player.hasPermission(permission + decryptSite1(permissionSuffixIndex, permissionSuffixKey ^ permissionSuffixKeyMask)) || player.hasPermission(permission + decryptSite2(altPermissionSuffixIndex, altPermissionSuffixKey ^ altPermissionSuffixKeyMask))) ? (allowedFlag & 1) != 0 : (deniedFlag & 1) != 0;
        }));

        // With no recipients left, nothing is logged, no event is fired and nothing is delivered.
        if (event.getRecipients().isEmpty()) return;
        timingLog.timeRun(decryptSite3(relayIndex & relayIndexMask, relayKey), () -> chat.getChatLogger().log(event));
        timingLog.timeRun(decryptSite4(eventIndex, eventKey), () -> chat.server().getPluginManager().callEvent(event));
        // A cancelled event skips delivery, spy copies and logPublicMessage, but the chat logger
        // has already recorded it.
        if (event.isCancelled()) return;

        Set<Player> recipients = event.getRecipients();
        MessagePieceMap senderPieces = event.getSenderPieces();
        // Lowercased once with a fixed locale, so that each recipient's mention test only has to
        // lowercase the player name.
        String lowerMessage = event.getMessage().toLowerCase(Locale.ENGLISH);
        // Components are built once from the sender pieces and the same array is sent to every
        // recipient.
        Object[] components = timingLog.timeCall(decryptSite5(componentsIndex, componentsKey ^ componentsKeyMask), () -> {
    return TextPiece.toNativeComponents(senderPieces);
});
        timingLog.timeRun(decryptSite6(deliveryIndex, deliveryKey ^ deliveryKeyMask), () -> recipients.forEach(player -> {
            // A mention is a plain substring match. For example, a player named "Al" is matched by
            // "hello alex". When the player has no cooldown record, the empty Optional falls back
            // to mentionFallbackFlag.
            if (channel.isMentionable() && lowerMessage.contains(player.getName().toLowerCase())
                    && ChatCooldown.find(chat.getUserManager().get(player)).map(cooldown -> cooldown.isMentionable(event.getSenderId(), channel)).orElse(mentionFallbackFlag != 0)) {
                // The sender and channel name go at the two index fields, so both must be below
                // formatArgCount or the assignment throws ArrayIndexOutOfBoundsException.
                Object[] formatArgs = new Object[formatArgCount];
                formatArgs[senderArgIndex] = event.getSender();
                formatArgs[channelArgIndex] = channel.getName();
                PlayerMessenger.getInstance().send(player, MessageFormats.MENTIONED.format(formatArgs));
                // The sound plays only if MENTION resolves to a sound. It plays at the player's
                // own location with alertVolume and pitch 1.
                SoundPlayer.MENTION.ifPresent(sound -> player.playSound(player.getLocation(), sound, alertVolume, 1));
            }
            // Every recipient gets the message, whether or not they were mentioned.
            MessageSender.sendComponents(player, components, event.isHighlight());
        }));

        timingLog.timeRun(decryptSite7(spyIndex, spyKey ^ spyKeyMask), () -> {
            // Spy copies go out only when a spy format is set. The channel log entry below is
            // written in either case.
            if (!event.getSpyFormat().isEmpty()) {
                ChatMessenger.sendPublicChannelMessage(chat, channel, recipients, event.getSpyPieces());
            }
            ChatMessenger.logPublicMessage(channel, senderPieces);
        });
    }
    /**
     * The static fields below hold values computed in the static initializer. Int indexes select
     * entries of the string table. Long keys, XORed with their mask where one exists, are passed
     * with the index to the decryptor. Int flags supply the outcomes of the recipient and mention
     * predicates.
     */
    private static int ignoredFlag;
    private static long componentsKeyMask;
    private static int senderArgIndex;
    private static long filterKey;
    /**
     * Base64 ciphertexts written by initStrings. decryptedStrings is a parallel cache with the
     * same indexes.
     */
    private static String[] encryptedStrings;
    private static long deliveryKey;
    private static long permissionSuffixKey;
    private static int channelArgIndex;
    private static int mentionFallbackFlag;
    private static int formatArgCount;
    private static long deliveryKeyMask;
    private static int spyIndex;
    /**
     * Set inside initStrings, which uses it to derive a cipher key.
     */
    private static long cipherKey;
    private static long relayKey;
    private static long altPermissionSuffixKeyMask;
    private static int deliveryIndex;
    private static int componentsIndex;
    private static int relayIndexMask;
    private static int altPermissionSuffixIndex;
    private static int filteredFlag;
    private static int encryptedCount;
    private static int zeroIndex;
    private static long spyKeyMask;
    private static int spoofFlag;
    private static float alertVolume;
    private static long spyKey;
    private static long eventKey;
    private static long altPermissionSuffixKey;
    private static long componentsKey;
    private static int deniedFlag;
    private static int relayIndex;
    private static String[] decryptedStrings;
    private static int allowedFlag;
    private static int decryptedCount;
    private static int eventIndex;
    private static int permissionSuffixIndex;
    private static long permissionSuffixKeyMask;

    static {
        // Several values use the idiom x >>> n | x << -n, which rotates x right by n. Java keeps
        // only the low five bits of an int shift count, so a count of 97 acts as 1. The form ~n +
        // 1 equals -n in two's complement, and & ~0 leaves a value unchanged.
        zeroIndex = Integer.reverse(0);
        filterKey = Long.reverse(-1728304163349982255L);
        relayIndex = 2 >>> 97 | 2 << -97;
        relayIndexMask = Integer.reverse(-1);
        relayKey = Long.reverse(-1728304163349982255L);
        eventIndex = 268435456 >>> 155 | 268435456 << -155;
        eventKey = Long.reverse(-1728304163349982255L);
        componentsIndex = Integer.reverse(-1073741824);
        componentsKey = Long.reverse(-4034147172563676207L);
        componentsKeyMask = Long.reverse(2305843009213693952L);
        deliveryIndex = Integer.reverse(536870912);
        deliveryKey = Long.reverse(-4034147172563676207L);
        deliveryKeyMask = Long.reverse(2305843009213693952L);
        spyIndex = Integer.reverse(-1610612736);
        spyKey = Long.reverse(-4034147172563676207L);
        spyKeyMask = Long.reverse(2305843009213693952L);
        mentionFallbackFlag = (512 >>> 105 | 512 << -105) & ~0;
        formatArgCount = Integer.reverse(1073741824);
        senderArgIndex = (0 >>> 152 | 0 << -152) & ~0;
        channelArgIndex = Integer.reverse(Integer.MIN_VALUE);
        alertVolume = Float.intBitsToFloat(Integer.reverse(3714));
        spoofFlag = 0 >>> 231 | 0 << -231;
        filteredFlag = 0 >>> 206 | 0 << ~206 + 1;
        ignoredFlag = (0 >>> 52 | 0 << ~52 + 1) & ~0;
        permissionSuffixIndex = 24576 >>> 76 | 24576 << ~76 + 1;
        permissionSuffixKey = Long.reverse(-4034147172563676207L);
        permissionSuffixKeyMask = Long.reverse(2305843009213693952L);
        altPermissionSuffixIndex = Integer.reverse(-536870912);
        altPermissionSuffixKey = Long.reverse(-4034147172563676207L);
        altPermissionSuffixKeyMask = Long.reverse(2305843009213693952L);
        allowedFlag = 8192 >>> 77 | 8192 << -77;
        deniedFlag = (0 >>> 191 | 0 << ~191 + 1) & ~0;
        // Both counts must be set before the arrays are allocated, and the arrays must exist
        // before initStrings writes into them. That method writes indexes 0 to 7, so
        // encryptedCount must be at least 8.
        decryptedCount = Integer.reverse(268435456);
        encryptedCount = 268435456 >>> 57 | 268435456 << ~57 + 1;
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        initStrings();
    }

    // Target of the call sites below, looked up by its name; decrypts and caches the string at the index.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with two constants before being split into the eight key
        // bytes.
        long keyBits = key ^ 4L ^ 0xcac790efd572365L;
        // The first call for an index decrypts the entry and stores it, and later calls return the
        // cached string without touching the cipher.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                // A new cipher and key factory are obtained on every cache miss. If either lookup
                // fails, the failure is reported as a RuntimeException.
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(TextDecoder23.reveal("", (byte) 110, 69));
            }
            // The key bytes are laid out big-endian. Byte p keeps bits by shifting left p*8 and
            // then unsigned right 56. For example, keyBits 0x0102030405060708 gives bytes 01
            // through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (keyBits >>> 56);
            for (int position = 1; position < 8; position++) {
                keyBytes[position] = (byte) (int) (keyBits << position * 8 >>> 56);
            }

            // The IV is eight zero bytes here and in initStrings, so both derive their cipher
            // setup the same way.
            SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

            // Base64 decoding and cipher errors propagate as the declared checked exceptions. The
            // call-site wrappers rethrow them unchanged.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * Builds the same kind of cipher setup as the lookup method, from cipherKey XORed with the
     * same constant, and then fills the ciphertext table.
     */
    private static void initStrings() {
        cipherKey = -8374357828383817709L;
        try {
            long key = cipherKey ^ 0xcac790efd572365L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int position = 1; position < 8; position++) keyBytes[position] = (byte) (int) (key << position * 8 >>> 56);

            SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // Because rounds is 1, the loop body runs once with round 0, which writes entries 0
            // through 7.
            int rounds = 1;

            for (int round = 0; round < rounds; ++round) {
                switch (round) {
                    case 0:
                        encryptedStrings[0] = StringDecoderB.unpack("", (byte) 125, 66);
                        encryptedStrings[1] = TextDecoder23.restore("", (byte) 125, 68);
                        encryptedStrings[2] = StringDecoderH2.decode("", (byte) 125, 65);
                        encryptedStrings[3] = TextDecoder5.reveal("", (byte) 125, 69);
                        encryptedStrings[4] = TextDecoder27.unpack("", (byte) 125, 66);
                        encryptedStrings[5] = StringTableJ.unpack("", (byte) 125, 66);
                        encryptedStrings[6] = StringDecoder7.decode("", (byte) 125, 65);
                        encryptedStrings[7] = StringDecoderA.unpack("", (byte) 125, 66);
                        break;
                    case 1:
                        encryptedStrings[0] = DescriptorDecoder.reveal("", (byte) 125, 69);
                        encryptedStrings[1] = TextDecoder4.restore("", (byte) 125, 68);
                        encryptedStrings[2] = StringTableJ.unmask("", (byte) 125, 67);
                        encryptedStrings[3] = TextDecoder27.decode("", (byte) 125, 65);
                        encryptedStrings[4] = TextDecoder7.unpack("", (byte) 125, 66);
                        encryptedStrings[5] = StringDecoderE.unwrap("", (byte) 125, 70);
                        encryptedStrings[6] = StringDecoderB.reveal("", (byte) 125, 69);
                        encryptedStrings[7] = TextDecoder19.reveal("", (byte) 125, 69);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoder9.unmask("", (byte) 125, 67);
                        break;
                    case 4:
                        encryptedStrings[0] = StringTableI.unwrap("", (byte) 125, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // Any failure is rethrown unwrapped by pass. When this runs from the static
            // initializer, the JVM reports it as an ExceptionInInitializerError and the class
            // fails to initialize.
            throw Linkage.pass(throwable);
        }
    }

    // Bootstrap for the string call sites: binds them to the static method named "a".
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The handle is found by name and descriptor and adapted with asType to the type the site
        // asks for. That adaptation lets the wrappers' invokeExact match (int, long)String. Lookup
        // failures are wrapped with the site name and type in the message.
        try {
            return new MutableCallSite(lookup.findStatic(ProxyPublicHandler.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(LinkageText.unwrap("", (byte) 39, 70),
                            ProxyPublicHandler.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(LinkageText.decode("", (byte) 39, 65) + name
                    + TextDecoder7.unpack("", (byte) 39, 66) + type.toString(), e);
        }
    }

    /**
     * Cell 1 caches the bootstrap handle, or the error from finding it. Later calls rethrow the
     * same error instead of retrying the lookup. Reflective exceptions are converted first so that
     * only LinkageErrors are stored.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ProxyPublicHandler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException failure) {
                linked = Linkage.keep(1, null, Linkage.failure(failure));
            } catch (LinkageError failure) {
                linked = Linkage.keep(1, null, failure);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the bootstrap method's signature: (Lookup, String, MethodType) returning Object.
     */
    private static MethodType bootstrapType() {
        Class[] parameters;
        parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The (int, long)String type requested for every call site. Linkage.site rejects a site whose
     * target has any other type.
     */
    private static MethodType decryptType() {
        Class[] parameters;
        parameters = new Class[]{int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses cell 0. The other wrappers use cells 2 to 8 because cell 1 holds the bootstrap handle.
     * A site is linked on first use, and later calls reuse the stored site.
     */
    private static String decryptSite0(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(0, null, failure);
            }
        }
        try {
            // invokeExact needs the exact static type, hence the int and long arguments and the
            // String cast. Any throwable, including the checked ones from decryption, is rethrown
            // as is.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern as decryptSite0, using cell 2. It resolves the first permission suffix.
     */
    private static String decryptSite1(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(2, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3 supplies the alternative permission suffix.
     */
    private static String decryptSite2(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(3, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4, used for the chat-logger stage label.
     */
    private static String decryptSite3(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(4, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5, used for the event-dispatch stage label.
     */
    private static String decryptSite4(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(5, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6, used for the component-building stage label.
     */
    private static String decryptSite5(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(6, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7, used for the delivery stage label.
     */
    private static String decryptSite6(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(7, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8, used for the spy and logging stage label.
     */
    private static String decryptSite7(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(8, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Each instance holds either a linked value or the LinkageError from linking it, and never
     * changes after creation. The nine cells are shared by every wrapper in the class.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet fills only an empty cell. Returning the cell's current content makes
         * racing threads use whichever result was stored first.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored failure is thrown again on every access, so a site that failed to link
            // keeps failing the same way.
            if (error != null) throw error;
            return value;
        }

        /**
         * The arguments are lookup, name and type, so arguments[2] is the requested MethodType.
         * Errors pass through, and any other throwable becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        /**
         * Maps each reflective exception kind to its matching LinkageError subclass, falling back
         * to IncompatibleClassChangeError. An inner cause that is already a LinkageError is reused
         * as is.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) return (LinkageError) cause.getCause();
            LinkageError linkage = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) linkage = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException) linkage = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException) linkage = new NoSuchFieldError(cause.getMessage());
            linkage.initCause(cause.getCause() == null ? cause : cause.getCause());
            return linkage;
        }

        /**
         * The unchecked cast to T lets a checked throwable escape without being declared. The
         * RuntimeException return type lets callers write "throw pass(x)", but the method never
         * returns normally.
         */
        static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
            throw (T) failure;
        }
    }
}
