/*
 * Wraps a BungeeCord ProxiedPlayer as a LegacyChatPlayer by storing its name and looking the live
 * player up again on each call, with fallbacks to stored values when the player is offline.
 * Wrappers are shared through a static cache keyed by name: getOrCreate makes or reuses one, and
 * updateCache refreshes the stored fields whenever the looked-up player's hashCode differs from
 * the one last seen. The static initializer must run its three steps in order, because each step
 * reads the arrays filled by the step before it: first the constants table, then the encoded
 * parts, then the decoded strings.
 */
package com.prisarel.chat;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Optional;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class BungeePlayer implements LegacyChatPlayer {

    /**
     * No size or expiry limit is configured, so an entry stays until it is removed elsewhere.
     */
    static final Cache<String, BungeePlayer> playerCache = CacheBuilder.newBuilder().build();

    /**
     * Built once from a decoded prefix plus the name at construction; updateCache changes name but
     * does not rebuild this key.
     */
    final ExpiringCache cacheKey;
    final MessageSender3 context = new LegacyPacketSender(this);

    /**
     * Filled only by cacheUniqueId, so it stays null until getUniqueId has run while the player
     * was online.
     */
    UUID uniqueId;
    String name;
    String address;
    /**
     * hashCode of the ProxiedPlayer this wrapper last saw; a different value is treated as a new
     * connection object.
     */
    int playerHash;

    BungeePlayer(ProxiedPlayer player) {
        this.name = player.getName();
        this.address = getHostAddress2(player);
        this.playerHash = player.hashCode();
        // If decryption failed, decodedStrings holds null here and string concatenation gives the
        // text "null" followed by the name.
        this.cacheKey = new ExpiringCache(decodedStrings[constants[0]] + name);
    }

    static BungeePlayer create(ProxiedPlayer player) {
        return new BungeePlayer(player);
    }

    /**
     * A name lookup on every call means an offline player gives an empty Optional, and a
     * reconnected player's new object triggers a refresh through updateCache.
     */
    public Optional<ProxiedPlayer> findPlayer() {
        ProxiedPlayer player = ProxyServer.getInstance().getPlayer(name);
        updateCache(player, this);
        return Optional.ofNullable(player);
    }

    @Override
    public String getDisplayName() {
        return findPlayer().map(ProxiedPlayer::getDisplayName).orElse(null);
    }

    /**
     * Lets the checked exception from Cache.get escape without being declared.
     */
    @SneakyThrows
    public static BungeePlayer getOrCreate(Object player) {
        if (!(player instanceof ProxiedPlayer)) {
            return null;
        }
        ProxiedPlayer cachedPlayer = (ProxiedPlayer) player;
        // The loader runs only the first time a name is seen; later calls reuse that wrapper even
        // for a new connection, which updateCache then refreshes.
        BungeePlayer cachedResult = playerCache.get(cachedPlayer.getName(), () -> create(cachedPlayer));
        updateCache(cachedPlayer, cachedResult);
        return cachedResult;
    }

    private static void updateCache(ProxiedPlayer player, BungeePlayer cachedResult) {
        // A null player (offline lookup) or an unchanged hash leaves everything as it is; for
        // example, after a reconnect the new object's hash differs, so name, address and hash are
        // overwritten.
        if (player == null || cachedResult.playerHash == player.hashCode()) {
            return;
        }
        cachedResult.name = player.getName();
        cachedResult.address = player.getAddress().getAddress().getHostAddress();
        cachedResult.playerHash = player.hashCode();
        // Purges the profile backend entries that isEnabledFor selects.
        cachedResult.cacheKey.getBackend().asMap().values().removeIf(BungeePlayer::isEnabledFor);
    }

    @Override
    public <T> void sendObject(T obj) {
        // Null is dropped here, and sendComponent drops anything that is not a TextComponent.
        if (obj == null) {
            return;
        }
        findPlayer().ifPresent(player -> sendComponent(obj, player));
    }

    @Override
    public void sendPluginData(PlatformPlugin plugin, String channelName, byte[] data) {
        findPlayer().ifPresent(player -> {
            // getServer can be null while the player has no backend connection yet, and the data
            // is then skipped.
            if (player.getServer() != null) {
                player.getServer().sendData(channelName, data);
            }
        });
    }

    @Override
    public boolean isActive() {
        if (!findPlayer().isPresent()) {
            return false;
        }
        // Active only while the cache still maps this name to a wrapper whose hash equals this
        // one's.
        BungeePlayer cachedPlayer = playerCache.getIfPresent(name);
        return cachedPlayer != null && cachedPlayer.playerHash == playerHash;
    }

    @Override
    public boolean hasPermission(String permission) {
        // When the player is offline, the result comes from the constants table instead of a
        // permission check.
        return findPlayer().map(player -> checkPermission(permission, player)).orElse(constants[0] != 0);
    }

    @Override
    public void sendTitle(String title, String subTitle, int fadeIn, int stay, int fadeOut) {
        // sendTitleTo takes fadeOut before stay, and the arguments are passed in that order so
        // each value reaches the matching setter.
        findPlayer().ifPresent(player -> sendTitleTo(title,subTitle,fadeIn,fadeOut,stay,player));
    }

    @Override
    public void sendMessage(ChatMode2 mode, String msg) {
        // Modes other than CHAT and ACTION_BAR send nothing.
        switch (mode) {
            case CHAT: findPlayer().ifPresent(player -> sendLegacyMessage(msg, player));
            break;
            case ACTION_BAR: findPlayer().ifPresent(player -> sendActionBar(msg, player));
            break;
        }
    }

    @Override
    public void chat(String msg) {
        findPlayer().ifPresent(player -> chatAs(msg, player));
    }

    public void kick(String kickMessage) {
        findPlayer().ifPresent(player -> disconnect(kickMessage, player));
    }

    @Override
    public void setDisplayName(String name) {
        findPlayer().ifPresent(player -> setDisplayNameOf(name, player));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAddress2() {
        // When offline, falls back to the address captured at construction or at the last refresh.
        return findPlayer().map(BungeePlayer::getHostAddress2).orElse(address);
    }

    @Override
    public UUID getUniqueId() {
        // An online lookup also stores the UUID, so it can still be returned after the player
        // leaves.
        return findPlayer().map(this::cacheUniqueId).orElse(uniqueId);
    }

    public String getLocale() {
        return findPlayer().map(BungeePlayer::getLocaleTag).orElse(decodedStrings[constants[1]]);
    }

    @Override
    public int getPing() {
        return findPlayer().map(ProxiedPlayer::getPing).orElse(constants[0]);
    }

    @Override
    public <T> T original() {
        // Unchecked cast: a caller expecting any type other than ProxiedPlayer gets a
        // ClassCastException where the value is used.
        return (T) findPlayer().orElse(null);
    }

    @Override
    public ExpiringCache getProfile() {
        return cacheKey;
    }

    @Override
    public MessageSender3 getContext() {
        return context;
    }

    private static String getHostAddress2(ProxiedPlayer player) {
        return player.getAddress().getAddress().getHostAddress();
    }

    final UUID cacheUniqueId(ProxiedPlayer player) {
        uniqueId = player.getUniqueId();
        return uniqueId;
    }

    private static String getLocaleTag(ProxiedPlayer player) {
        // A player with no locale yields null instead of a tag.
        return player.getLocale() != null ? player.getLocale().toLanguageTag() : null;
    }

    private static Boolean checkPermission(String p, ProxiedPlayer player) {
        return player.hasPermission(p);
    }

    private static void sendComponent(Object obj, ProxiedPlayer player) {
        if (obj instanceof TextComponent) {
            player.sendMessage((TextComponent) obj);
        }
    }

    private static void sendLegacyMessage(String msg, ProxiedPlayer player) {
        // fromLegacyText parses legacy colour codes, while sendActionBar wraps the raw text
        // unparsed.
        player.sendMessage(TextComponent.fromLegacyText(msg));
    }

    static void sendActionBar(String msg, ProxiedPlayer player) {
        player.sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(msg));
    }

    static void chatAs(String msg, ProxiedPlayer player) {
        player.chat(msg);
    }

    private static void disconnect(String kickMessage, ProxiedPlayer player) {
        player.disconnect(TextComponent.fromLegacyText(kickMessage));
    }

    static void setDisplayNameOf(String name, ProxiedPlayer player) {
        player.setDisplayName(name);
    }

    static void sendTitleTo(String title, String subTitle, int fadeIn, int fadeOut, int stay, ProxiedPlayer player) {
        Title bungeeTitle = ProxyServer.getInstance().createTitle();
        bungeeTitle.title(new TextComponent(title)).subTitle(new TextComponent(subTitle)).fadeIn(fadeIn).fadeOut(fadeOut).stay(stay);
        player.sendTitle(bungeeTitle);
    }

    /**
     * Reverses a per-character XOR mixed with the caller's class name, Base64-decodes the result
     * and decrypts it with a key derived from the seed and keySuffix. The output therefore depends
     * on which class calls it. Any failure prints the stack trace and returns null.
     */
    public static String decrypt(String encoded, String keySuffix, long seed) {
        try {
            StackTraceElement element = Thread.currentThread().getStackTrace()[constants[2]];
            element.getLineNumber();
            String className = element.getClassName();
            long originalSeed = seed;
            long previousSeed = seed;
            int lengthMod = encoded.length() % constants[4];
            String owner;
            if (className != null) {
                owner = className;
            } else {
                owner = "";
            }
            // Addition binds tighter than XOR, so this computes previousSeed ^ (lengthMod +
            // owner.hashCode()).
            seed = previousSeed ^ lengthMod + owner.hashCode();
            char[] decrypted = new char[encoded.length()];
            int index = constants[5];
            for (char ch : encoded.toCharArray()) {
                index++;
                // The cast keeps only the low 16 bits of the long XOR result.
                decrypted[index] = (char) (int) (ch ^ index ^ seed);
            }
            Charset chars = StandardCharsets.UTF_8;
            byte[] bytes1 = new byte[constants[3]];
            bytes1[constants[1]] = (byte) constants[6];
            bytes1[constants[2]] = (byte) constants[7];
            new String(bytes1, chars);
            String text = new String(decrypted);
            bytes1[constants[0]] = (byte) constants[8];
            String digestAlgorithm = new String(bytes1, chars);
            byte[] bytes2 = new byte[constants[3]];
            bytes2[constants[2]] = (byte) constants[9];
            bytes2[constants[0]] = (byte) constants[6];
            bytes2[constants[1]] = (byte) constants[10];
            String cipherAlgorithm = new String(bytes2, chars);
            // The key is the digest of the original seed's decimal text followed by keySuffix, cut
            // or zero-padded by Arrays.copyOf to constants[11] bytes.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestAlgorithm).digest((originalSeed + keySuffix).getBytes(chars)), constants[11]), cipherAlgorithm);
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(constants[2], secretKey);
            byte[] value = Base64.getDecoder().decode(text.getBytes(chars));
            byte[] plainText = cipher.doFinal(value);
            return new String(plainText, chars);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static int[] constants;

    static String[] encodedParts;

    static String[] decodedStrings;

    static void initConstants() {
        constants = new int[12];
        constants[0] = (0x8d ^ 0x93 ^ (0xfd ^ 0xa6)) & (0x2d ^ 0x64 ^ (0x2a ^ 0x26) ^ -StringDecoder11.decodeShift949("", (byte) 20, 68).length());
        constants[1] = LegacyChatStringDecoder.decodeShift949("", (byte) 20, 68).length();
        constants[2] = StringCipher9.decodeOffset127("", (byte) 20, 67).length();
        constants[3] = StringDecoder13.decodeShift949("", (byte) 20, 68).length();
        constants[4] = 0x35 ^ 0x30;
        constants[5] = -ByteStringDecoder.decodeShift1212("", (byte) 20, 71).length();
        constants[6] = 0x5a ^ 0x47 ^ (0x11 ^ 0x48);
        constants[7] = 0x3e ^ 0xb;
        constants[8] = 0x7f ^ 0x32;
        constants[9] = 0xd6 ^ 0x85;
        constants[10] = 0x38 ^ 0x7d;
        constants[11] = 0x94 ^ 0xa6 ^ (0x77 ^ 0x4d);
    }

    /**
     * Takes the file name of a stack frame, keeps the text between two decoded markers and splits
     * it into encodedParts.
     */
    static void initEncodedStrings() {
        StackTraceElement[] stackElements = new Exception().getStackTrace();
        String name = stackElements[constants[0]].getFileName();
        Integer constantOffset = name.indexOf(StringDecoder17.decodeShift127("", (byte) 74, 67)) + constants[1];
        Integer left = name.lastIndexOf(StringDecoder20.decodeOffset949("", (byte) 74, 68));
        encodedParts = name.substring(constantOffset, left).split(CharStringDecoder.decodeShift1212("", (byte) 74, 71));
    }

    /**
     * Each decrypt call pairs two consecutive encoded parts as ciphertext and key suffix; entry 0
     * later prefixes the profile key and entry 1 is the locale fallback.
     */
    static void initDecodedStrings() {
        decodedStrings = new String[constants[2]];
        decodedStrings[constants[0]] = decrypt(encodedParts[constants[0]], encodedParts[constants[1]], -1823802815591453122L);
        decodedStrings[constants[1]] = decrypt(encodedParts[constants[2]], encodedParts[constants[3]], -4863521540202789780L);
        // The parts are needed only once, so they are released after decoding.
        encodedParts = null;
    }

    static {
        initConstants();
        initEncodedStrings();
        initDecodedStrings();
    }

    /**
     * Session-kind entries test the lowest bit of constants[1], and all other entries test the
     * lowest bit of constants[0].
     */
    private static boolean isEnabledFor(Object key) {
        int result;
        if (((LegacyCacheEntry) key).getKind() == CacheKind.SESSION.id) {
            result = constants[1];
        } else result = constants[0];
        return (result & 1) != 0;
    }

}
