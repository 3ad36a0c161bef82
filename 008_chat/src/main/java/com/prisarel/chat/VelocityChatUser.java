/*
 * Wraps one Velocity player, together with its proxy, as a RemoteConnection. It forwards name,
 * address, permission, chat, action bar, title, disconnect, plugin-message and command calls to
 * the Velocity API. The static from(...) factories resolve a player by name or by Player object,
 * and check the shared cache before making a new wrapper. Error and format texts come from the
 * decodeSiteN helpers. Each helper links, on its first use, a call site through bootstrap to
 * a(int, long), which decrypts an entry of the string table filled by the static initializer and
 * caches the result. Because that table is filled during class initialization, it is ready before
 * any decodeSiteN call can run.
 */
package com.prisarel.chat;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.LegacyChannelIdentifier;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.InvalidKeySpecException;
import java.time.Duration;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

/**
 * Lombok generates a private constructor that takes only the final fields with no initializer, in
 * declaration order: (player, server). Instances are therefore made only through create,
 * fromPlayer and from.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class VelocityChatUser implements RemoteConnection {

    /**
     * Shared map from Player to wrapper, read by fromPlayer. The shown code never adds to it, so
     * whether a wrapper is reused depends on whoever fills it.
     */
    static final Map<Player, VelocityChatUser> cache = new ConcurrentHashMap<>();

    /**
     * Random per instance, so two wrappers built for the same Player differ in sessionId. Such
     * wrappers are not equal and normally hash differently.
     */
    private final UUID sessionId = UUID.randomUUID();
    private final Player player;
    private final ProxyServer server;

    /**
     * Filled lazily by getSession; it stays null until the first call.
     */
    private PacketSender session;

    /**
     * Hashes the same two fields that equals compares, which keeps hashCode consistent with
     * equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(sessionId, player);
    }

    /**
     * The int constants turn the comparison into a boolean. notEqualResult and mismatchResult are
     * 0, so those branches give false. matchResult rotates to 1, so (1 & 1) != 0 gives true. The
     * net rule is: true only for the same class with the same sessionId and the same Player.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return notEqualResult != 0;
        if (getClass() != obj.getClass()) return notEqualResult != 0;
        VelocityChatUser that = (VelocityChatUser) obj;
        return Objects.equals(sessionId, that.sessionId) && Objects.equals(player, that.player) ? (matchResult & 1) != 0 : (mismatchResult & 1) != 0;
    }

    /**
     * Joins two decoded fragments with the player, the session id and one trailing character taken
     * from toStringChar cast to char.
     */
    @Override
    public String toString() {
        return decodeSite11(toStringMask, toStringKey) + player + decodeSite12(toStringMaskA & toStringMaskB, toStringKeyB) + sessionId + (char) toStringChar;
    }

    @Override
    public String getName() {
        return player.getUsername();
    }

    @Override
    @Nullable
    public InetSocketAddress getAddress2() {
        return player.getRemoteAddress();
    }

    /**
     * Returns the player's ping as reported by Velocity, narrowed from long to int by the cast.
     */
    @Override
    public int getPort() {
        return (int) player.getPing();
    }

    /**
     * Builds the result from the locale in the player's client settings, as a BCP 47 language tag.
     * It is not a protocol or client version.
     */
    @Override
    public String getVersion() {
        return player.getPlayerSettings().getLocale().toLanguageTag();
    }

    @Override
    public boolean isConnected() {
        return player.isActive();
    }

    /**
     * The first call installs a sender that throws UnsupportedOperationException for any target
     * and arguments. Later calls return that same instance.
     */
    @Override
    public PacketSender getSession() {
        if (session == null) {
            session = (target, args) -> {
                throw new UnsupportedOperationException(decodeSite3(sessionMaskA & sessionMaskB, sessionKey));
            };
        }
        return session;
    }

    /**
     * A String is parsed by ComponentFormatter.deserialize2 with the messageLegacy flag. A
     * Component is sent unchanged. Any other type throws IllegalArgumentException, and null
     * reaches object.getClass() in the message and throws NullPointerException instead.
     */
    @Override
    public void sendObject(Object object) {
        if (object instanceof String) {
            player.sendMessage(ComponentFormatter.deserialize2((String) object, messageLegacy != 0));
        } else if (object instanceof Component) {
            player.sendMessage((Component) object);
        } else {
            throw new IllegalArgumentException(decodeSite8(objectMaskA, objectKeyA ^ objectKeyB) + object + decodeSite9(objectMaskB & objectMaskC, objectKeyC) + object.getClass().getCanonicalName());
        }
    }

    /**
     * Shows the text on the player's action bar, parsed with the actionBarLegacy flag.
     */
    @Override
    public void sendAsync(String message) {
        player.sendActionBar(ComponentFormatter.deserialize2(message, actionBarLegacy != 0));
    }

    /**
     * Disconnects the player with the parsed text, then returns a future that is already
     * completed. Callers waiting on it never block, and it does not track when the connection
     * actually closes.
     */
    @Override
    public CompletableFuture<Void> sendAsync2(String message) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        player.disconnect(ComponentFormatter.deserialize2(message, disconnectLegacy != 0));
        future.complete(null);
        return future;
    }

    /**
     * First turns channel into a ChannelIdentifier, then routes the bytes according to mode. Only
     * THIS_SERVER and CURRENT_SERVER are handled; every other mode throws
     * IllegalArgumentException.
     */
    @Override
    public void sendPacket(PluginBridge2<?> plugin, ChatMode mode, Object channel, byte[] bytes) {
        ChannelIdentifier channelId;
        if (channel instanceof String) {
            String channelName = (String) channel;
            // partCount rotates to 2, namespaceIndex to 0 and pathIndex to 1. A name that splits
            // into exactly two pieces becomes a namespaced identifier from piece 0 and piece 1.
            // Any other count, such as one piece or three, falls back to a legacy identifier built
            // from the whole string.
            String[] parts = channelName.split(decodeSite4(splitMask, splitKey));
            if (parts.length == partCount) {
                channelId = MinecraftChannelIdentifier.create(parts[namespaceIndex], parts[pathIndex]);
            } else {
                channelId = new LegacyChannelIdentifier(channelName);
            }
        } else if (channel instanceof ChannelIdentifier) {
            channelId = (ChannelIdentifier) channel;
        } else {
            // A null channel reaches channel.getClass() here and throws NullPointerException
            // rather than the IllegalArgumentException.
            throw new IllegalArgumentException(decodeSite5(channelMaskA & channelMaskB, channelKey) + channel + decodeSite6(channelMaskC & channelMaskD, channelKeyB) + channel.getClass().getCanonicalName());
        }

        switch (mode) {
            case THIS_SERVER:
                // Sends the message over the player's own client connection.
                player.sendPluginMessage(channelId, bytes);
                break;
            case CURRENT_SERVER:
                // Sends only while the player is on a backend server. With no current server,
                // nothing is sent and no error is raised.
                player.getCurrentServer().ifPresent(serverConnection -> {
                    // Skips sending when the backend server's player list is empty. The message is
                    // dropped silently in that case.
                    if (!serverConnection.getServer().getPlayersConnected().isEmpty()) {
                        serverConnection.sendPluginMessage(channelId, bytes);
                    }
                });
                break;
            default:
                throw new IllegalArgumentException(decodeSite7(modeMask, modeKeyA ^ modeKeyB) + mode);
        }
    }

    /**
     * Unchecked cast of the Velocity Player. A caller that asks for any other type gets a
     * ClassCastException at its own assignment, not here.
     */
    @Override
    public <T> T getHandle() {
        return (T) player;
    }

    @Override
    public String getName2() {
        return player.getUsername();
    }

    /**
     * Makes the player send value as if it were typed chat input. The proxy then processes it like
     * any other chat message.
     */
    @Override
    public void setServerName(String value) {
        player.spoofChatInput(value);
    }

    /**
     * Strips one leading prefix character before running the command as the player. prefixLength
     * is 2, prefixIndex is 0 and prefixSkip is 1. So a command of two or more characters whose
     * first character equals prefixChar loses that character. A one-character command is passed
     * through unchanged even when it is the prefix.
     */
    @Override
    public void setLabel(String command) {
        if (command.length() >= prefixLength && command.charAt(prefixIndex) == prefixChar) {
            command = command.substring(prefixSkip);
        }
        // Runs asynchronously, and the returned future is ignored. Failures and the
        // handled/unhandled result are not reported to the caller.
        server.getCommandManager().executeImmediatelyAsync(player, command);
    }

    @Override
    public boolean hasPermission(String permission) {
        return player.hasPermission(permission);
    }

    @Override
    public UUID getUniqueId() {
        return player.getUniqueId();
    }

    /**
     * Always throws UnsupportedOperationException; message is never used.
     */
    @Override
    public void disconnect(String message) {
        throw new UnsupportedOperationException(decodeSite10(unsupportedMaskA, unsupportedKeyA ^ unsupportedKeyB));
    }

    /**
     * Shows a title and subtitle, each parsed with its own legacy flag. Each count is multiplied
     * by a long constant, so the product is computed in long and cannot overflow int. All three
     * multipliers come from the same reversed long, 50, so fadeIn = 20 becomes
     * Duration.ofMillis(1000).
     */
    @Override
    public void connect(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        player.showTitle(Title.title(ComponentFormatter.deserialize2(title, titleLegacy != 0),
                ComponentFormatter.deserialize2(subtitle, subtitleLegacy != 0),
                Title.Times.of(Duration.ofMillis(fadeIn * fadeInMillis), Duration.ofMillis(stay * stayMillis), Duration.ofMillis(fadeOut * fadeOutMillis))));
    }

    /**
     * Clears any title currently shown to the player.
     */
    @Override
    public void flush() {
        player.resetTitle();
    }

    /**
     * Always makes a new wrapper with a new sessionId, without consulting the cache.
     */
    static VelocityChatUser create(ProxyServer server, Player player) {
        return new VelocityChatUser(player, server);
    }

    /**
     * Synchronized on the class, so lookups are serialized. It returns the cached wrapper when one
     * is present and otherwise a fresh, uncached one.
     */
    private static synchronized VelocityChatUser fromPlayer(ProxyServer server, Player player) {
        VelocityChatUser user = cache.get(player);
        return user != null ? user : VelocityChatUser.create(server, player);
    }

    /**
     * Accepts either a player name or a Player. Any other argument, including null, throws
     * IllegalArgumentException.
     */
    public static VelocityChatUser from(ProxyServer server, Object player) {
        if (player instanceof String) {
            // The name is lower-cased with Locale.ENGLISH before the proxy lookup. If no player is
            // online under that name, the method returns null rather than throwing.
            return server.getPlayer(((String) player).toLowerCase(Locale.ENGLISH)).map(p -> VelocityChatUser.fromPlayer(server, p)).orElse(null);
        } else if (player instanceof Player) {
            return VelocityChatUser.fromPlayer(server, (Player) player);
        }
        // For a null argument, a decoded fixed text replaces the class name, since null has no
        // class to report.
        throw new IllegalArgumentException(decodeSite0(argPrefixMask, argPrefixKeyA ^ argPrefixKeyB) + player + decodeSite1(argSuffixMask, argSuffixKey) + (player != null ? player.getClass().getCanonicalName() : decodeSite2(nullClassMask, nullClassKeyA ^ nullClassKeyB)));
    }

    /**
     * Constants used by the methods above. All except unsupportedMaskA and unsupportedKeyA are
     * assigned in the static block below. Values ending in Legacy are read as flags through != 0.
     * Mask and key pairs are passed to the decodeSiteN helpers, and some keys are XORed together
     * at the call site first.
     */
    private static final int prefixLength;
    private static final int prefixIndex;
    private static final int prefixChar;
    private static final int prefixSkip;
    private static final int argPrefixMask;
    private static final int argSuffixMask;
    private static final int nullClassMask;
    private static final long argPrefixKeyA;
    private static final long argPrefixKeyB;

    private static final int messageLegacy;
    private static final int splitMask;
    private static final int unsupportedMaskA = Integer.reverse(0);
    private static final long nullClassKeyA;
    private static final long argSuffixKey;
    private static final long nullClassKeyB;
    private static final long splitKey;
    private static final long unsupportedKeyA = Long.reverse(4070429906552074107L);
    private static final long unsupportedKeyB;
    private static final int sessionMaskA;
    private static final int sessionMaskB;
    private static final long sessionKey;
    private static final int objectMaskA;
    private static final int objectMaskB;
    private static final int objectMaskC;
    private static final long objectKeyA;
    private static final long objectKeyB;
    private static final long objectKeyC;

    private static final int partCount;
    private static final int namespaceIndex;
    private static final int pathIndex;
    private static final long channelKey;
    private static final long modeKeyA;
    private static final long modeKeyB;
    private static final int channelMaskA;
    private static final int channelMaskB;
    private static final int channelMaskC;
    private static final int channelMaskD;
    private static final long channelKeyB;
    private static final int modeMask;

    private static final int titleLegacy;
    private static final int subtitleLegacy;
    private static final int actionBarLegacy;
    private static final int disconnectLegacy;

    private static final long fadeInMillis;
    private static final long stayMillis;
    private static final long fadeOutMillis;

    private static final int notEqualResult;
    private static final int matchResult;
    private static final int mismatchResult;

    private static final int toStringMask;
    private static final long toStringKey;
    private static final int toStringMaskA;
    private static final int toStringMaskB;
    private static final long toStringKeyB;
    private static final int toStringChar;

    /**
     * String-table state. initKey is set during table initialization. decryptedCache holds plain
     * text per index, filled on demand by a. encodedStrings holds the Base64 input that a
     * decrypts.
     */
    private static long initKey;
    private static final int decryptedCount;
    private static final int encodedCount;
    private static final String[] decryptedCache;
    private static final String[] encodedStrings;

    static {
        unsupportedKeyB = Long.reverse(-432345564227567616L);
        // x >>> n | x << -n is a right rotation by n mod 32. Here 4096 rotated right by 12 gives
        // 1, since the left shift by 20 overflows to 0; & ~0 leaves the value unchanged.
        // Integer.reverse and Long.reverse reverse the bit order.
        messageLegacy = (4096 >>> 12 | 4096 << -12) & ~0;
        objectMaskA = Integer.reverse(Integer.MIN_VALUE);
        objectKeyA = Long.reverse(4070429906552074107L);
        objectKeyB = Long.reverse(-432345564227567616L);
        objectMaskB = 64 >>> 165 | 64 << ~165 + 1;
        objectMaskC = (-1 >>> 28 | -1 << -28) & ~0;
        objectKeyC = Long.reverse(-4432366189923422341L);
        actionBarLegacy = (64 >>> 230 | 64 << ~230 + 1) & ~0;
        titleLegacy = Integer.reverse(Integer.MIN_VALUE);
        subtitleLegacy = Integer.reverse(Integer.MIN_VALUE);
        fadeInMillis = Long.reverse(5476377146882523136L);
        stayMillis = Long.reverse(5476377146882523136L);
        fadeOutMillis = Long.reverse(5476377146882523136L);
        disconnectLegacy = (2 >>> 129 | 2 << ~129 + 1) & ~0;
        splitMask = 96 >>> 197 | 96 << -197;
        splitKey = Long.reverse(-4432366189923422341L);
        partCount = (32768 >>> 46 | 32768 << ~46 + 1) & ~0;
        namespaceIndex = (0 >>> 226 | 0 << -226) & ~0;
        pathIndex = (524288 >>> 83 | 524288 << -83) & ~0;
        channelMaskA = 16384 >>> 140 | 16384 << ~140 + 1;
        channelMaskB = Integer.reverse(-1);
        channelKey = Long.reverse(-4432366189923422341L);
        channelMaskC = Integer.reverse(-1610612736);
        channelMaskD = Integer.reverse(-1);
        channelKeyB = Long.reverse(-4432366189923422341L);
        modeMask = Integer.reverse(1610612736);
        modeKeyA = Long.reverse(4070429906552074107L);
        modeKeyB = Long.reverse(-432345564227567616L);
        prefixLength = Integer.reverse(1073741824);
        prefixIndex = 0 >>> 121 | 0 << -121;
        prefixChar = Integer.reverse(-201326592);
        prefixSkip = 256 >>> 72 | 256 << ~72 + 1;
        notEqualResult = (0 >>> 178 | 0 << -178) & ~0;
        matchResult = 512 >>> 201 | 512 << -201;
        mismatchResult = Integer.reverse(0);
        toStringMask = 28672 >>> 236 | 28672 << -236;
        toStringKey = Long.reverse(-4432366189923422341L);
        toStringMaskA = 134217728 >>> 24 | 134217728 << -24;
        toStringMaskB = -1 >>> 161 | -1 << -161;
        toStringKeyB = Long.reverse(-4432366189923422341L);
        toStringChar = -805306361 >>> 220 | -805306361 << ~220 + 1;
        argPrefixMask = 1152 >>> 199 | 1152 << ~199 + 1;
        argPrefixKeyA = Long.reverse(4070429906552074107L);
        argPrefixKeyB = Long.reverse(-432345564227567616L);
        argSuffixMask = (163840 >>> 110 | 163840 << ~110 + 1) & ~0;
        argSuffixKey = Long.reverse(-4432366189923422341L);
        nullClassMask = Integer.reverse(-805306368);
        nullClassKeyA = Long.reverse(4070429906552074107L);
        nullClassKeyB = Long.reverse(-432345564227567616L);
        sessionMaskA = (3145728 >>> 146 | 3145728 << ~146 + 1) & ~0;
        sessionMaskB = Integer.reverse(-1);
        sessionKey = Long.reverse(-4432366189923422341L);
        // Both arrays are sized before initEncodedStrings runs, because that method writes into
        // encodedStrings. The two counts come from separate constants.
        decryptedCount = Integer.reverse(-1342177280);
        encodedCount = (106496 >>> 173 | 106496 << -173) & ~0;
        decryptedCache = new String[decryptedCount];
        encodedStrings = new String[encodedCount];
        initEncodedStrings();
    }

    // Fills the table of encrypted strings that a(int, long) decrypts on demand.
    private static void initEncodedStrings() {
        try {
            // Sets initKey and derives the key the same way a derives its key, by XOR with the
            // same constant.
            initKey = -2380833099710153188L;
            long key = initKey ^ 0x5fee227dd09d5b5cL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Splits the long into eight bytes, most significant first. Shifting left by 8*i and
            // then right by 56 isolates byte i. For i = 1, the second-highest byte ends up in
            // arr[1].
            byte[] arr = new byte[8];
            arr[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; i++) {
                arr[i] = (byte)(key << (8 * i) >>> 56);
            }
            DESKeySpec spec = new DESKeySpec(arr);
            Key secretKey;
            secretKey = secretKeyFactory.generateSecret(spec);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            // size is 1, so the loop runs once with i = 0 and fills entries 0 through 12.
            int size = 1;
            for (int i = 0; i < size; i++) {
                switch (i) {
                    case 0:
                        encodedStrings[0] = StringDecoderD.decodeF("", (byte) 49, 70);
                        encodedStrings[1] = StringDecoderC4.decodeF("", (byte) 49, 70);
                        encodedStrings[2] = DescriptorStrings.decodeB("", (byte) 49, 66);
                        encodedStrings[3] = StringDecoderD3.decodeF("", (byte) 49, 70);
                        encodedStrings[4] = StringDecoderC3.decodeB("", (byte) 49, 66);
                        encodedStrings[5] = StringDecoderH.decodeF("", (byte) 49, 70);
                        encodedStrings[6] = DescriptorStrings.decodeD("", (byte) 49, 68);
                        encodedStrings[7] = StringDecoderD3.decodeC("", (byte) 49, 67);
                        encodedStrings[8] = StringDecoder14.decodeF("", (byte) 49, 70);
                        encodedStrings[9] = StringDecoder14.decodeB("", (byte) 49, 66);
                        encodedStrings[10] = StringDecoderE3.decodeD("", (byte) 49, 68);
                        encodedStrings[11] = DescriptorStringDecoder.decodeA("", (byte) 49, 65);
                        encodedStrings[12] = StringDecoderD3.decodeD("", (byte) 49, 68);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoderB3.decodeE("", (byte) 49, 69);
                        encodedStrings[1] = StringDecoderG2.decodeF("", (byte) 49, 70);
                        encodedStrings[2] = StringDecoderA2.decodeA("", (byte) 49, 65);
                        encodedStrings[3] = StringDecoderF2.decodeB("", (byte) 49, 66);
                        encodedStrings[4] = StringDecoderC2.decodeF("", (byte) 49, 70);
                        encodedStrings[5] = StringDecoderA2.decodeC("", (byte) 49, 67);
                        encodedStrings[6] = StringDecoderF2.decodeF("", (byte) 49, 70);
                        encodedStrings[7] = StringDecoderD2.decodeF("", (byte) 49, 70);
                        encodedStrings[8] = FormatStringDecoderA.decodeE("", (byte) 49, 69);
                        encodedStrings[9] = StringDecoderC4.decodeD("", (byte) 49, 68);
                        encodedStrings[10] = DescriptorStrings.decodeB("", (byte) 49, 66);
                        encodedStrings[11] = StringDecoderD3.decodeE("", (byte) 49, 69);
                        encodedStrings[12] = StringDecoderE2.decodeB("", (byte) 49, 66);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoderF2.decodeA("", (byte) 49, 65);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoderE3.decodeF("", (byte) 49, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked ones included, leaves the static initializer unchecked through
            // rethrow. The class then fails to initialize.
            throw rethrow(thrown);
        }
    }

    // Looked up by name from bootstrap; decrypts the string at index i once and caches it.
    private static String a(int i, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is mixed with two constants before use. Results are cached per index,
        // so the cipher work runs only on the first request for each i.
        key = key ^ 0x5fL ^ 0x5fee227dd09d5b5cL;
        if (decryptedCache[i] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderD3.decodeC("", (byte) 107, 67));
            }
            byte[] arr = new byte[8];
            arr[0] = (byte)(key >>> 56);
            for (int i1 = 1; i1 < 8; i1++) {
                arr[i1] = (byte)(key << (8 * i1) >>> 56);
            }
            DESKeySpec spec = new DESKeySpec(arr);
            Key secretKey;
            secretKey = secretKeyFactory.generateSecret(spec);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it and reads the bytes as UTF-8. A missing
            // table entry or a bad padding/block size makes this call throw, and nothing is
            // cached.
            decryptedCache[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[i])), StandardCharsets.UTF_8);
        }
        return decryptedCache[i];
    }

    // Bootstrap for the decryption call sites: binds them to a(int, long).
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // asType adapts the found handle to the call-site type requested, (int, long) -> String. A
        // handle that cannot be adapted throws, and the catch wraps that error with the name and
        // type.
        try {
            return new MutableCallSite(lookup.findStatic(VelocityChatUser.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoderC4.decodeE("", (byte) 114, 69),
                            VelocityChatUser.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderA2.decodeE("", (byte) 114, 69) + name
                    + StringDecoderC4.decodeB("", (byte) 114, 66) + type.toString(), e);
        }
    }

    /**
     * Erasure makes the cast a no-op, so any Throwable, checked or not, is thrown without a throws
     * clause. The RuntimeException return type lets callers write throw rethrow(x), so the
     * compiler treats that path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each decodeSiteN owns one Linkage cell. This one owns cell 0, the others cells 2 to 13, and
     * cell 1 holds the bootstrap handle.
     */
    private static String decodeSite0(int op, long key) {
        Linkage linked = Linkage.cells.get(0);
        // On the first call, the site is linked through bootstrapHandle and Linkage.site, and the
        // result is stored. A LinkageError is stored too, so later calls rethrow the same error
        // instead of retrying.
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact type (int, long) -> String. The (String) cast and the
            // unboxed int and long arguments produce that type. Any exception from the target
            // passes through unchanged via Linkage.pass.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(op, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves the bootstrap method handle once into cell 1. A reflective lookup failure is
     * converted into the matching LinkageError by Linkage.failure and kept in the cell.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(VelocityChatUser.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType) -> Object, the shape that bootstrap takes and returns.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (int, long) -> String. Linkage.site compares the linked target's type against this value.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decodeSite1(int op, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(op, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite2(int op, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(op, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite3(int op, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(op, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite4(int op, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(op, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite5(int op, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(op, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite6(int op, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(op, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite7(int op, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(op, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite8(int op, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(op, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite9(int op, long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(op, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite10(int op, long key) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(op, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite11(int op, long key) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(op, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite12(int op, long key) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(op, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and method handles, one cell each; a failed link is kept and rethrown.
    private static final class Linkage {
        /**
         * Fourteen cells: 0 and 2 to 13 for the call sites, 1 for the bootstrap handle. A Linkage
         * holds either a value or an error, and get returns the value or throws the error.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);
        final Object value;
        final LinkageError error;

        /**
         * One of the two is normally null. keep is always called with either a value or an error.
         */
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first Linkage stored in a cell stay. Racing callers all read
         * back and use that winner, whether it holds a value or an error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is rethrown on every call, so a failed link keeps failing the same way.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type). It checks that the result is a CallSite
         * whose target type equals the requested type, arguments[2]. Errors pass through
         * unchanged; other throwables are wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // A target with a different type would later make invokeExact throw. This check
                // reports the mismatch at link time instead.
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
         * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters. It calls the bootstrap with the arguments and passes the result through an
         * identity handle of the class in arguments[2], which casts the result to that type.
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
         * Maps a reflective exception to the matching LinkageError. NoSuchMethodException becomes
         * NoSuchMethodError, IllegalAccessException becomes IllegalAccessError,
         * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
         * IncompatibleClassChangeError. If the cause is already a LinkageError, that cause is
         * returned directly.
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
            // The new error's cause is the original exception's cause when it has one, otherwise
            // the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrow in the outer class, so call-site failures reach
         * callers as the original throwable.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
