/*
 * Adapts a Velocity proxy player to the ChatPlayer interface, so chat code can name, message,
 * query and act on that player without touching the proxy API. Instances come from wrap for a
 * fresh adapter or from lookup, which accepts a username or a Player and goes through cached and
 * the shared playerCache. Error texts are not kept as plain literals; each is read through its own
 * decodeXxx helper. The helper links a MutableCallSite once, through bootstrap c, to the static
 * decrypt method a, which decrypts a Base64 entry of encryptedStrings and memoizes it in
 * decryptedCache. The static initializer must fill encryptedStrings before any of those messages
 * is built.
 */
package com.prisarel.chat;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.ServerConnection;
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

/**
 * Equality and hashing depend only on the wrapped Player, so two wrappers of the same player
 * compare equal and map to the same key.
 */
public class ProxyPlayerSender implements ChatPlayer {
    private final Player player;
    private final ProxyServer proxy;
    /**
     * Created lazily by getPendingConnection and then reused for every later call on this
     * instance.
     */
    private ConnectionHandle handler;
    /**
     * Package-private and shared by all instances, so other code in the package can register
     * wrappers; cached only reads it and never stores into it.
     */
    static final Map<Player, ProxyPlayerSender> playerCache = new ConcurrentHashMap<>();

    /**
     * Assigned in initStrings before the key is derived from it.
     */
    private static long keySeed;
    /**
     * Plain texts by index, filled on first use by a; a null slot means the entry has not been
     * decrypted yet.
     */
    private static String[] decryptedCache;
    /**
     * Base64 ciphertexts by index; slot i is what a(i, seed) decrypts, so callers may only pass
     * indices 0 to 10.
     */
    private static String[] encryptedStrings;

    /** Seed handed to the string decoder for most messages of this class. */
    private static final long MESSAGE_SEED = Long.reverse(-2327836849044157043L) ^ Long.reverse(-288230376151711744L);
    /** Seed handed to the string decoder for the argument messages of this class. */
    private static final long ARGUMENT_SEED = Long.reverse(2572079545534942605L);

    static {
        // Both arrays hold 11 slots, matching the largest index 10, which getPendingConnection
        // passes.
        decryptedCache = new String[11];
        encryptedStrings = new String[11];
        // Must run after both arrays exist, because it writes into encryptedStrings; any failure
        // inside it is rethrown and stops class initialization.
        initStrings();
    }

    /**
     * Wraps a {@link Player} instance in a {@link ProxyPlayerSender}.
     *
     * @param proxy  the {@link ProxyServer} instance
     * @param player the {@link Player} instance
     * @return the {@link ProxyPlayerSender} instance
     */
    static ProxyPlayerSender wrap(ProxyServer proxy, Player player) {
        // Builds a new wrapper on every call and registers nothing; use lookup when a shared
        // instance from playerCache is wanted.
        return new ProxyPlayerSender(player, proxy);
    }

    private ProxyPlayerSender(Player player, ProxyServer proxy) {
        this.player = player;
        this.proxy = proxy;
    }

    @Override
    public String getName() {
        // Reads the username straight from the proxy player on each call, so the value is never
        // stale.
        return player.getUsername();
    }

    @Override
    public UUID getUniqueId() {
        return player.getUniqueId();
    }

    @Override
    public boolean isOnline() {
        // Reports whether the proxy still considers the connection active, not whether the wrapper
        // was ever registered.
        return player.isActive();
    }

    @Override
    public ConnectionHandle getPendingConnection() {
        // The handle is built once and kept in the field, so repeated calls return the same
        // object.
        if (handler == null) {
            handler = (abstractPlayer, bytes) -> {
                // The message text comes from table entry 10 through its own call site, and every
                // invocation of the handle throws.
                throw new UnsupportedOperationException(decodeHandleMessage(10, MESSAGE_SEED));
            };
        }
        return handler;
    }

    @Override
    @Nullable
    public InetSocketAddress getSocketAddress() {
        // May return null, as the annotation on this method declares.
        return player.getRemoteAddress();
    }

    @Override
    public <T> T getValue() {
        // Unchecked cast: the caller picks T, and a mismatch surfaces only as a ClassCastException
        // at the caller's use site.
        return (T) player;
    }

    /**
     * Gets a {@link ProxyPlayerSender} instance based on a value.
     *
     * @param proxy the {@link ProxyServer} instance
     * @param value the {@link Player} or {@link String} username
     * @return the {@link ProxyPlayerSender} instance or null
     */
    public static ProxyPlayerSender lookup(ProxyServer proxy, Object value) {
        // A username is lower-cased with the English locale before the proxy lookup, so the result
        // does not depend on the server's default locale rules; for example "Steve" becomes
        // "steve".
        if (value instanceof String) {
            // An unknown name yields null instead of an exception; only a known player is passed
            // through cached.
            return proxy.getPlayer(((String) value).toLowerCase(Locale.ENGLISH))
                    .map(player -> cached(proxy, player))
                    .orElse(null);
        } else if (value instanceof Player) {
            return cached(proxy, (Player) value);
        }

        // Reached for null and for any type other than String or Player; the message names the
        // offending value and its class, or a separate null text when the value is null.
        throw new IllegalArgumentException(decodeLookupPrefix(7, MESSAGE_SEED) + value + decodeLookupInfix(8, MESSAGE_SEED) + (value != null ? value.getClass().getCanonicalName() : decodeLookupNull(9, MESSAGE_SEED)));
    }

    /**
     * Synchronized on the class; returns the wrapper stored for this player when one exists,
     * otherwise the one just built by wrap, which is created on every call either way.
     */
    private static synchronized ProxyPlayerSender cached(ProxyServer proxy, Player player) {
        return playerCache.getOrDefault(player, wrap(proxy, player));
    }

    @Override
    public void showTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // Both lines are run through the styled formatter before being placed in an Adventure
        // title.
        player.showTitle(Title.title(
            ComponentFormatter.toComponentStyled(title, true),
            ComponentFormatter.toComponentStyled(subtitle, true),
            Title.Times.of(
                Duration.ofMillis(fadeIn * 50L),
                Duration.ofMillis(stay * 50L),
                Duration.ofMillis(fadeOut * 50L)
            )
        ));
    }

    @Override
    public boolean hasPermission(String permission) {
        // Delegates the check to the proxy permission system for this player.
        return player.hasPermission(permission);
    }

    @Override
    public String getServerName() {
        // Returns the client's locale as a BCP 47 tag taken from the player settings, for example
        // "en-US", not the name of any backend server.
        return player.getPlayerSettings().getLocale().toLanguageTag();
    }

    @Override
    public void setServerName(String s) {
        // Always fails; the message is table entry 0 read through call-site cell 0.
        throw new UnsupportedOperationException(decodeSite(0, MESSAGE_SEED));
    }

    @Override
    public void setLanguage(String s) {
        // Makes the player send s as chat input through the proxy, as if the player had typed it.
        player.spoofChatInput(s);
    }

    @Override
    public void setPermission(String toolTipMessage) {
        // Shows the styled text in the player's action bar.
        player.sendActionBar(ComponentFormatter.toComponentStyled(toolTipMessage, true));
    }

    @Override
    public void sendComponent(Object object) {
        // Strings are styled before sending, while Components are sent unchanged.
        if (object instanceof String) {
            player.sendMessage(ComponentFormatter.toComponentStyled((String) object, true));
        } else if (object instanceof Component) {
            player.sendMessage((Component) object);
        } else {
            // For any other type the message names the object and its class; a null argument fails
            // inside object.getClass() with a NullPointerException before this exception is made.
            throw new IllegalArgumentException(decodeComponentPrefix(1, ARGUMENT_SEED) + object + decodeComponentInfix(2, ARGUMENT_SEED) + object.getClass().getCanonicalName());
        }
    }

    @Override
    public void sendChannelMessage(ChatSource<?> c,
                                   ChatContext ctx,
                                   Object channel,
                                   byte[] bytes) {
        // Assigned on every branch that does not throw, so it is set before the switch below.
        ChannelIdentifier identifier;
        if (channel instanceof String) {
            String legacyId = (String) channel;
            // The separator text passed to split is treated as a regular expression; splitting
            // into exactly two parts selects a namespaced identifier built from those parts.
            String[] components = legacyId.split(decodeChannelSeparator(3, ARGUMENT_SEED));
            if (components.length == 2) {
                identifier = MinecraftChannelIdentifier.create(components[0], components[1]);
            } else {
                // Any other number of parts, including a string with no separator, falls back to a
                // legacy identifier holding the whole string.
                identifier = new LegacyChannelIdentifier(legacyId);
            }
        } else if (channel instanceof ChannelIdentifier) {
            identifier = (ChannelIdentifier) channel;
        } else {
            // Same failure pattern as sendComponent: a null channel throws NullPointerException
            // while the message is being built.
            throw new IllegalArgumentException(decodeChannelPrefix(4, ARGUMENT_SEED) + channel + decodeChannelInfix(5, ARGUMENT_SEED) + channel.getClass().getCanonicalName());
        }

        // Shifts the context ordinal by one, so ordinal 0 maps to case 1 and ordinal 1 to case 2;
        // any later constant ends in the default branch.
        switch (ctx.ordinal() + 1) {
            case 1:
                // Case 1 sends the payload to the player's own client connection.
                player.sendPluginMessage(identifier, bytes);
                break;
            case 2:
                // Case 2 sends to the backend server the player is on; nothing happens if the
                // player has no current server.
                player.getCurrentServer().ifPresent(c2 -> {
                    ServerConnection b = c2;
                    // The message is only forwarded when the proxy lists at least one player
                    // connected to that server.
                    if (!b.getServer().getPlayersConnected().isEmpty()) {
                        b.sendPluginMessage(identifier, bytes);
                    }
                });
                break;
            default:
                // Text is table entry 6 followed by the context value.
                throw new IllegalArgumentException(decodeContextMessage(6, MESSAGE_SEED) + ctx);
        }
    }

    @Override
    public void connectTo(String s) {
        // A leading slash is dropped only when something follows it, so "/spawn" runs "spawn"
        // while a lone "/" is passed on unchanged.
        if (s.length() >= 2 && s.charAt(0) == '/') {
            s = s.substring(1);
        }
        // Runs s as a proxy command with the player as the source; the call is asynchronous and
        // this method does not wait for the result.
        proxy.getCommandManager().executeImmediatelyAsync(player, s);
    }

    @Override
    public void disconnect() {
        // Clears any title shown to the player; the connection stays open.
        player.resetTitle();
    }

    @Override
    public CompletableFuture<Void> transferTo(String s) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        // Closes the player's connection with s, styled, as the disconnect reason.
        player.disconnect(ComponentFormatter.toComponentStyled(s, true));
        // The returned future is already complete when handed back; it does not track when the
        // disconnect finishes.
        future.complete(null);
        return future;
    }

    @Override
    public int getVersion() {
        // Returns the player's ping, narrowed from long to int.
        return (int) player.getPing();
    }

    @Override
    public String getName2() {
        // Returns the same value as getName.
        return player.getUsername();
    }

    @Override
    public int hashCode() {
        // Hash comes only from the wrapped player, consistent with equals below.
        return Objects.hash(player);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so a subclass instance never equals a ProxyPlayerSender.
        if (o == null || getClass() != o.getClass()) return false;
        ProxyPlayerSender that = (ProxyPlayerSender) o;
        return player.equals(that.player);
    }

    /**
     * Decrypts and caches the string stored at the given index.
     * The bootstrap {@link #c} looks this method up by its name.
     */
    private static String a(int factor, long offset) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's seed is XORed with two fixed constants to get the 64-bit key, so the seed
        // passed by each call site must stay unchanged or the entry will not decrypt.
        long key = offset ^ 0x3fL ^ 0xe5a6653b43d2518fL;
        // Decrypts only on the first request for an index; later calls for that index return the
        // memoized string.
        if (decryptedCache[factor] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                // Cipher and key-factory names are built from byte arrays at run time; a failure
                // to obtain either is wrapped in a RuntimeException.
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (8 + 60), (byte) (32 + 37), (byte) (41 + 42),
                        (byte) (40 + 7), (byte) (49 + 18), (byte) (25 + 41), (byte) (56 + 11), (byte) (5 + 42), 80,
                        (byte) (19 + 56), (byte) (3 + 64), (byte) (72 + 11), (byte) (51 + 2), (byte) (65 + 15),
                        (byte) (32 + 65), 100, (byte) (53 + 47), (byte) (89 + 16), (byte) (22 + 88), (byte) (70 + 33)},
                        StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (62 + 21)},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoder.decipher("\u0436\u0443\u0442\u0405\u0445\u0441\u043c\u0445\u0450\u043f\u040c\u0441\u0447\u0441\u0455\u0411\u0796\u0799\u07ab\u07a9\u079e\u079c\u07b1\u07a1\u07aa\u07af", (byte) 10, 67));
            }
            // The key is split into 8 bytes, most significant first.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by i*8 puts byte i at the top, and the unsigned shift right by 56
                // keeps just that byte; for key 0x0102030405060708 and i = 1 this gives 0x02.
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // The 8 bytes go through a DESKeySpec before the factory makes the secret key.
            SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(keyBytes));
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            // Decodes the Base64 entry, decrypts it and reads the result as UTF-8;
            // encryptedStrings[factor] must be set by then or the decoder fails on null.
            decryptedCache[factor] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[factor])), StandardCharsets.UTF_8);
        }
        return decryptedCache[factor];
    }

    private static void initStrings() {
        try {
            // The seed is stored in the static field before the key is derived from it.
            keySeed = -5642704977609912837L;
            long key = keySeed ^ 0xe5a6653b43d2518fL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (31 + 37), (byte) (33 + 36),
                    (byte) (75 + 8), (byte) (40 + 7), (byte) (28 + 39), (byte) (5 + 61), 67, (byte) (25 + 22), 80,
                    (byte) (11 + 64), (byte) (26 + 41), (byte) (58 + 25), (byte) (50 + 3), (byte) (68 + 12),
                    (byte) (70 + 27), (byte) (53 + 47), (byte) (55 + 45), (byte) (40 + 65), (byte) (4 + 106),
                    (byte) (21 + 82)}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (62 + 6),
                    (byte) (32 + 37), 83}, StandardCharsets.UTF_8));
            // Key bytes are derived the same way as in a, most significant byte first.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        // The first loop pass fills all 11 slots, each from a decoder call taking
                        // a masked string and two small arguments.
                        encryptedStrings[0] = TextDecoder.decode("\u015d\u017b\u0177\u0153\u017f\u0174\u017e\u013d\u0142\u0159\u0152\u015c\u015f\u017f\u0154\u015b\u0162\u014d\u0159\u0180\u0181\u0159\u0156\u0157",
                                (byte) 66, 65);
                        encryptedStrings[1] = TextDecoder.unmask("\u0573\u0565\u054d\u056a\u0538\u053b\u0571\u0547\u054c\u0571\u057f\u0571\u055f\u054c\u056d\u0541\u0546\u0545\u0555\u0560\u0561\u057b\u0567\u0546\u0586\u058d\u054e\u0571\u055b\u0581\u0567\u0574\u0570\u0553\u0559\u0579\u059c\u0589\u058e\u055e\u059e\u056a\u0597\u0566",
                                (byte) 66, 70);
                        encryptedStrings[2] = ValueDecoder.unmask("\u054c\u0543\u054c\u0552\u0535\u0554\u0556\u0569\u057b\u0537\u0549\u0546",
                                (byte) 66, 70);
                        encryptedStrings[3] = LabelDecoder.decipher("\u04cd\u04eb\u04cd\u04bf\u04f2\u04e9\u04ca\u04b6\u04d7\u04d1\u04f4\u04c3",
                                (byte) 66, 67);
                        encryptedStrings[4] = MessageDecoder.decode("\u0152\u0155\u0170\u0148\u0180\u013d\u0159\u014d\u017e\u0163\u0141\u015e\u017e\u0181\u0144\u017c\u0188\u014d\u017e\u015c\u0180\u014c\u0173\u0167\u014f\u0164\u018b\u0184\u018f\u0151\u016d\u0184\u0177\u0197\u0196\u0156\u015e\u018f\u018a\u0159\u01a4\u016f\u0186\u016b",
                                (byte) 66, 65);
                        encryptedStrings[5] = PhraseDecoder.unmask("\u054c\u0543\u054c\u0552\u0535\u0554\u0556\u0569\u057b\u0537\u0549\u0546",
                                (byte) 66, 70);
                        encryptedStrings[6] = TokenDecoder.unmask("\u0573\u0565\u054d\u056a\u0538\u053b\u0571\u0547\u054c\u0571\u0582\u0562\u0573\u0575\u053c\u0587\u0539\u057f\u0551\u0540\u0586\u0586\u0577\u055b\u0578\u057a\u056a\u056f\u0586\u057e\u0593\u0572",
                                (byte) 66, 70);
                        encryptedStrings[7] = TokenDecoder.unmask("\u0573\u0565\u054d\u056a\u0538\u053b\u0571\u0547\u054c\u0571\u0581\u0538\u055b\u0575\u0583\u055e\u056f\u0576\u055a\u055c\u0568\u0577\u0555\u0588\u058e\u0582\u0565\u055e\u0567\u0575\u0586\u057e\u0551\u0598\u0550\u0550\u0576\u055b\u0578\u057c\u0575\u0594\u0581\u0566",
                                (byte) 66, 70);
                        encryptedStrings[8] = ValueDecoder.decrypt("\u0151\u0148\u0151\u0157\u013a\u0159\u015b\u016e\u0180\u013c\u014e\u014b",
                                (byte) 66, 66);
                        encryptedStrings[9] = WordDecoder.restore("\u052f\u056d\u0531\u0572\u0531\u0548\u054f\u0566\u0547\u0558\u0573\u0546",
                                (byte) 66, 69);
                        encryptedStrings[10] = LiteralDecoder.unmask("\u0535\u0530\u0546\u0555\u0536\u054d\u0577\u0549\u0577\u057b\u0549\u056d\u055b\u057c\u053e\u0585\u0568\u057a\u056a\u0540\u0545\u0564\u0551\u0552",
                                (byte) 66, 70);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoder.restore("\u0558\u0576\u0572\u054e\u057a\u056f\u0579\u0538\u053d\u0554\u054f\u053b\u054e\u057e\u054d\u0571\u0546\u057c\u055d\u0577\u055f\u055e\u0567\u056e\u0561\u0580\u058a\u057b\u055d\u0561\u0596\u0586",
                                (byte) 66, 69);
                        encryptedStrings[1] = SymbolDecoder.decipher("\u04f0\u04e2\u04ca\u04e7\u04b5\u04b8\u04ee\u04c4\u04c9\u04ee\u04fc\u04ee\u04dc\u04c9\u04ea\u04be\u04c3\u04c2\u04d2\u04dd\u04de\u04f8\u04e4\u04c3\u0503\u050a\u04cb\u04ee\u04d8\u04fe\u04e4\u04f1\u04ea\u0512\u0503\u0500\u0516\u04f8\u0510\u04e3\u04f9\u0518\u0518\u04e3",
                                (byte) 66, 67);
                        encryptedStrings[2] = WordDecoder.reveal("\u04c1\u04a7\u04b2\u04d7\u04d4\u04f9\u04e4\u04f6\u04f4\u04cb\u04de\u04c3",
                                (byte) 66, 68);
                        encryptedStrings[3] = CipherTextDecoder.decipher("\u04e8\u04b1\u04ec\u04f7\u04e1\u04b7\u04c4\u04e8\u04f6\u04d5\u04c6\u04c3",
                                (byte) 66, 67);
                        encryptedStrings[4] = EntryDecoder.decode("\u0152\u0155\u0170\u0148\u0180\u013d\u0159\u014d\u017e\u0163\u0141\u015e\u017e\u0181\u0144\u017c\u0188\u014d\u017e\u015c\u0180\u014c\u0173\u0167\u014f\u0164\u018b\u0184\u018f\u0151\u016d\u0184\u0165\u0172\u0157\u016e\u0174\u0199\u0194\u0198\u0163\u0177\u0165\u0175\u0192\u019e\u0199\u01aa\u01a0\u019c\u01a8\u0187\u01ad\u0179\u0176\u0177",
                                (byte) 66, 65);
                        encryptedStrings[5] = LabelDecoder.unmask("\u0556\u0562\u0561\u0551\u0563\u054e\u0536\u0576\u054b\u056e\u054d\u0546",
                                (byte) 66, 70);
                        encryptedStrings[6] = CipherTextDecoder.decode("\u0178\u016a\u0152\u016f\u013d\u0140\u0176\u014c\u0151\u0176\u0187\u0167\u0178\u017a\u0141\u018c\u013e\u0184\u0156\u0145\u018b\u0184\u0161\u0181\u0191\u0155\u0176\u0152\u018a\u018f\u0157\u018c\u0165\u0192\u0170\u015e\u0177\u015e\u0195\u01a3\u01a1\u0164\u0165\u016b",
                                (byte) 66, 65);
                        encryptedStrings[7] = FragmentDecoder.unmask("\u0573\u0565\u054d\u056a\u0538\u053b\u0571\u0547\u054c\u0571\u0581\u0538\u055b\u0575\u0583\u055e\u056f\u0576\u055a\u055c\u0568\u0577\u0555\u0588\u058e\u0582\u0565\u055e\u0567\u0575\u0586\u057e\u056a\u0557\u0575\u0567\u0566\u0596\u0567\u0592\u0577\u058b\u059b\u0566",
                                (byte) 66, 70);
                        encryptedStrings[8] = PayloadDecoder.decode("\u0152\u0148\u0173\u0175\u014a\u013e\u015d\u0175\u0152\u0158\u0145\u014b",
                                (byte) 66, 65);
                        encryptedStrings[9] = SequenceDecoder.reveal("\u04ec\u04ef\u04c7\u04e5\u04f2\u04d5\u04f9\u04dc\u04d2\u04cc\u04da\u04c3",
                                (byte) 66, 68);
                        encryptedStrings[10] = CipherTextDecoder.decrypt("\u013a\u0135\u014b\u015a\u013b\u0152\u017c\u014e\u017c\u0180\u014e\u0152\u0178\u015d\u0158\u014a\u017a\u015b\u0176\u014e\u015d\u0169\u0156\u0157",
                                (byte) 66, 66);
                        break;
                    case 2:
                        encryptedStrings[0] = DescriptorDecoder.decode("\u016c\u0137\u014a\u0152\u0174\u017d\u0154\u013b\u014d\u0152\u0163\u0152\u0175\u0155\u0169\u014b\u0149\u015c\u0157\u0169\u018f\u0169\u0156\u0157",
                                (byte) 66, 65);
                        break;
                    case 4:
                        encryptedStrings[0] = ResourceDecoder.decrypt("\u0147\u0137\u0139\u0149\u015e\u0179\u0161\u0181\u016f\u0163\u0172\u0186\u0173\u0163\u0168\u0164\u0177\u016b\u0184\u014b\u0186\u0159\u0156\u0157",
                                (byte) 66, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any Throwable, checked ones included, leaves this method unchanged through the
            // generic trick in rethrow.
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type variable is erased, so a checked exception is thrown without being
        // declared; the return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }

    /**
     * Bootstrap that links each string site to {@link #a(int, long)}.
     * It is looked up by its name.
     */
    private static Object c(MethodHandles.Lookup lookup, String method, MethodType type) {
        // The name argument is used only in the failure message; the target method is always found
        // by the fixed name and descriptor built below.
        try {
            // A MutableCallSite wraps the static target after asType adapts it to the caller's
            // type, which here is (int, long) returning String.
            return new MutableCallSite(
                lookup.findStatic(
                    ProxyPlayerSender.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoderQ.reveal("\u03f5\u0417\u0419\u03f9\u041d\u043c\u0434\u044a\u0436\u0405\u0443\u0439\u0447\u0441\u040a\u042f\u0451\u0450\u0448\u044e\u0448\u041d", (byte) 8, 68), ProxyPlayerSender.class.getClassLoader())
                ).asType(type)
            );
        } catch (Exception e) {
            // Any lookup or adaptation failure becomes a RuntimeException naming the requested
            // method and type, with the original exception as its cause.
            throw new RuntimeException(DescriptorDecoder.decode("\u00f2\u00ff\u00fe\u00c1\u0101\u00fd\u00f8\u0101\u010c\u00fb\u00c8\u00fd\u0103\u00fd\u0111\u00cd\u0452\u0455\u0467\u0465\u045a\u0458\u046d\u045d\u0466\u046b\u00e3", (byte) 8, 65) + method + DescriptorDecoder.decode("\u00c9", (byte) 8, 65) + type.toString(), e);
        }
    }

    /**
     * Holds the outcome of one link attempt, either a value or a LinkageError, so each call site
     * is resolved at most once.
     */
    private static final class DecodeSiteCell {
        /**
         * Slot 0 and slots 2 to 11 hold one call site for each decodeXxx helper, and slot 1 holds
         * the bootstrap handle.
         */
        static final AtomicReferenceArray<DecodeSiteCell> cells = new AtomicReferenceArray<>(12);
        final Object value;
        final LinkageError error;

        DecodeSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static DecodeSiteCell keep(int index, Object value, LinkageError error) {
            // Only the first writer wins; a thread that loses the race drops its own cell and uses
            // the one already stored, so all threads see the same result.
            cells.compareAndSet(index, null, new DecodeSiteCell(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                // A failed link is replayed with the same error on every later call rather than
                // tried again.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle boot, Object... args) {
            try {
                // The args follow the bootstrap layout lookup, name and type, so args[2] is the
                // expected MethodType.
                Object raw = boot.invokeWithArguments(args);
                if (!(raw instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The linked target must have exactly the requested type, otherwise the
                // invokeExact in the callers would fail later.
                if (!(((CallSite) raw).getTarget().type().equals(args[2]))) {
                    throw new WrongMethodTypeException();
                }
                return raw;
            } catch (Error e) {
                // Errors pass through unchanged, while every other throwable is wrapped in
                // BootstrapMethodError.
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle boot, Object... args) {
            try {
                // Requires a bootstrap whose first parameter is a Lookup and which takes at least
                // two parameters.
                if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Runs the bootstrap result through an identity handle of the class in args[2],
                // which throws ClassCastException when the value is not of that class.
                return MethodHandles.identity((Class<?>) args[2]).invoke(boot.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError cause is returned as it is; otherwise the exception type picks the
            // error, with IncompatibleClassChangeError as the default.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                result = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(e.getMessage());
            }
            // The original cause, or the exception itself when it has none, is attached to the new
            // error.
            result.initCause(e.getCause() == null ? e : e.getCause());
            return result;
        }

        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            // Same unchecked rethrow as the outer rethrow, used from the helpers below.
            throw (T) e;
        }
    }

    private static String decodeSite(int value0, long value1) {
        // Each helper has its own cell index; this one uses 0, and it is the path used by
        // setServerName.
        DecodeSiteCell cell = DecodeSiteCell.cells.get(0);
        if (cell == null) {
            try {
                // Links once through the bootstrap; a LinkageError is stored so later calls fail
                // in the same way.
                cell = DecodeSiteCell.keep(0, DecodeSiteCell.site(decodeSiteBootstrap(), MethodHandles.lookup(), "\u3e80", decodeSiteType()), null);
            } catch (LinkageError e) {
                cell = DecodeSiteCell.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the exact static types (int, long) returning String, which matches
            // decodeSiteType and the check in site.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(value0, value1);
        } catch (Throwable e) {
            throw DecodeSiteCell.pass(e);
        }
    }

    private static MethodHandle decodeSiteBootstrap() {
        DecodeSiteCell cell = DecodeSiteCell.cells.get(1);
        if (cell == null) {
            try {
                // Resolves the bootstrap c by name with the (Lookup, String, MethodType) Object
                // signature; reflection failures are turned into matching LinkageErrors.
                cell = DecodeSiteCell.keep(1, MethodHandles.lookup().findStatic(ProxyPlayerSender.class, "c", decodeSiteBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                cell = DecodeSiteCell.keep(1, null, DecodeSiteCell.failure(e));
            } catch (LinkageError e) {
                cell = DecodeSiteCell.keep(1, null, e);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType decodeSiteBootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodType decodeSiteType() {
        // The call type (int, long) returning String, matching the parameters of a.
        return MethodType.methodType(String.class, new Class<?>[] { Integer.TYPE, Long.TYPE });
    }

    private static String decodeHandleMessage(int value0, long value1) {
        // Cell 2, used for the message of the pending-connection handle.
        DecodeSiteCell cell = DecodeSiteCell.cells.get(2);
        if (cell == null) {
            try {
                cell = DecodeSiteCell.keep(2, DecodeSiteCell.site(decodeSiteBootstrap(), MethodHandles.lookup(), "\u3e80", decodeSiteType()), null);
            } catch (LinkageError e) {
                cell = DecodeSiteCell.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(value0, value1);
        } catch (Throwable e) {
            throw DecodeSiteCell.pass(e);
        }
    }

    private static String decodeLookupPrefix(int value0, long value1) {
        // Cell 3 holds the first part of the lookup failure message.
        DecodeSiteCell cell = DecodeSiteCell.cells.get(3);
        if (cell == null) {
            try {
                cell = DecodeSiteCell.keep(3, DecodeSiteCell.site(decodeSiteBootstrap(), MethodHandles.lookup(), "\u3e80", decodeSiteType()), null);
            } catch (LinkageError e) {
                cell = DecodeSiteCell.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(value0, value1);
        } catch (Throwable e) {
            throw DecodeSiteCell.pass(e);
        }
    }

    private static String decodeLookupInfix(int value0, long value1) {
        // Cell 4 holds the text placed between the value and its class name.
        DecodeSiteCell cell = DecodeSiteCell.cells.get(4);
        if (cell == null) {
            try {
                cell = DecodeSiteCell.keep(4, DecodeSiteCell.site(decodeSiteBootstrap(), MethodHandles.lookup(), "\u3e83", decodeSiteType()), null);
            } catch (LinkageError e) {
                cell = DecodeSiteCell.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(value0, value1);
        } catch (Throwable e) {
            throw DecodeSiteCell.pass(e);
        }
    }

    private static String decodeLookupNull(int value0, long value1) {
        // Cell 5 holds the text used in place of a class name when the value is null.
        DecodeSiteCell cell = DecodeSiteCell.cells.get(5);
        if (cell == null) {
            try {
                cell = DecodeSiteCell.keep(5, DecodeSiteCell.site(decodeSiteBootstrap(), MethodHandles.lookup(), "\u3e86", decodeSiteType()), null);
            } catch (LinkageError e) {
                cell = DecodeSiteCell.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(value0, value1);
        } catch (Throwable e) {
            throw DecodeSiteCell.pass(e);
        }
    }

    private static String decodeComponentPrefix(int value0, long value1) {
        // Cell 6 holds the start of the sendComponent type error.
        DecodeSiteCell cell = DecodeSiteCell.cells.get(6);
        if (cell == null) {
            try {
                cell = DecodeSiteCell.keep(6, DecodeSiteCell.site(decodeSiteBootstrap(), MethodHandles.lookup(), "\u3e80", decodeSiteType()), null);
            } catch (LinkageError e) {
                cell = DecodeSiteCell.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(value0, value1);
        } catch (Throwable e) {
            throw DecodeSiteCell.pass(e);
        }
    }

    private static String decodeComponentInfix(int value0, long value1) {
        // Cell 7 holds the text placed before the class name in that error.
        DecodeSiteCell cell = DecodeSiteCell.cells.get(7);
        if (cell == null) {
            try {
                cell = DecodeSiteCell.keep(7, DecodeSiteCell.site(decodeSiteBootstrap(), MethodHandles.lookup(), "\u3e83", decodeSiteType()), null);
            } catch (LinkageError e) {
                cell = DecodeSiteCell.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(value0, value1);
        } catch (Throwable e) {
            throw DecodeSiteCell.pass(e);
        }
    }

    private static String decodeChannelSeparator(int value0, long value1) {
        // Cell 8 holds the separator that sendChannelMessage splits channel strings on.
        DecodeSiteCell cell = DecodeSiteCell.cells.get(8);
        if (cell == null) {
            try {
                cell = DecodeSiteCell.keep(8, DecodeSiteCell.site(decodeSiteBootstrap(), MethodHandles.lookup(), "\u3e80", decodeSiteType()), null);
            } catch (LinkageError e) {
                cell = DecodeSiteCell.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(value0, value1);
        } catch (Throwable e) {
            throw DecodeSiteCell.pass(e);
        }
    }

    private static String decodeChannelPrefix(int value0, long value1) {
        // Cell 9 holds the start of the channel type error.
        DecodeSiteCell cell = DecodeSiteCell.cells.get(9);
        if (cell == null) {
            try {
                cell = DecodeSiteCell.keep(9, DecodeSiteCell.site(decodeSiteBootstrap(), MethodHandles.lookup(), "\u3e83", decodeSiteType()), null);
            } catch (LinkageError e) {
                cell = DecodeSiteCell.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(value0, value1);
        } catch (Throwable e) {
            throw DecodeSiteCell.pass(e);
        }
    }

    private static String decodeChannelInfix(int value0, long value1) {
        // Cell 10 holds the text placed before the channel's class name.
        DecodeSiteCell cell = DecodeSiteCell.cells.get(10);
        if (cell == null) {
            try {
                cell = DecodeSiteCell.keep(10, DecodeSiteCell.site(decodeSiteBootstrap(), MethodHandles.lookup(), "\u3e86", decodeSiteType()), null);
            } catch (LinkageError e) {
                cell = DecodeSiteCell.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(value0, value1);
        } catch (Throwable e) {
            throw DecodeSiteCell.pass(e);
        }
    }

    private static String decodeContextMessage(int value0, long value1) {
        // Cell 11 holds the prefix for an unsupported context value.
        DecodeSiteCell cell = DecodeSiteCell.cells.get(11);
        if (cell == null) {
            try {
                cell = DecodeSiteCell.keep(11, DecodeSiteCell.site(decodeSiteBootstrap(), MethodHandles.lookup(), "\u3e89", decodeSiteType()), null);
            } catch (LinkageError e) {
                cell = DecodeSiteCell.keep(11, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(value0, value1);
        } catch (Throwable e) {
            throw DecodeSiteCell.pass(e);
        }
    }

}
