package com.prisarel.chat;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.prisarel.ncore.plugin.bukkit.reflection.Reflection;
import com.prisarel.ncore.plugin.bukkit.reflection.packets.ActionBarAPI;
import com.prisarel.ncore.plugin.bukkit.reflection.packets.TitleAPI;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Optional;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;
import lombok.SneakyThrows;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class LegacyPlayerChatSession implements LegacyChatPlayer {
    static final Cache<String, LegacyPlayerChatSession> sessionCache;
    final MessageSender3 messageSender;
    static Field nameField;
    static Field pingField;
    static Method receiveMethod;
    static Method playerHandleMethod;
    static Class<?> messageClass;
    String playerName;
    String host;
    int playerHash;
    UUID uuid;
    final ExpiringCache profile;
    static String[] parts;
    static int[] constants;
    static String[] decodedStrings;

    private static boolean checkProfile(Object entry) {
        return ((LegacyCacheEntry) entry).getKind() == CacheKind.SESSION.id;
    }

    @Override
    public MessageSender3 getContext() {
        return this.messageSender;
    }

    @Override
    public String getName() {
        return this.playerName;
    }

    @Override
    public UUID getUniqueId() {
        return this.findPlayer().map(this::captureUuid).orElse(this.uuid);
    }

    @Override
    public <T> T original() {
        return (T) this.findPlayer().orElse(null);
    }

    public ExpiringCache getProfile() {
        return this.profile;
    }

    @Override
    public int getPing() {
        return this.findPlayer().map(this::readPing).orElse(0);
    }

    @Override
    public boolean hasPermission(String permission) {
        return this.findPlayer().map(player -> player.hasPermission(permission)).orElse(false);
    }

    public String getHandleName() {
        return this.findPlayer().map(LegacyPlayerChatSession::readName).orElse(decodedStrings[constants[1]]);
    }

    @Override
    public String getDisplayName() {
        return this.findPlayer().map(Player::getDisplayName).orElse(null);
    }

    @Override
    public String getAddress2() {
        return this.findPlayer().map(LegacyPlayerChatSession::hostAddressOf).orElse(this.host);
    }

    @Override
    public boolean isActive() {
        LegacyPlayerChatSession cached;
        // only the session stored in the cache for this name and player instance counts as active
        return this.findPlayer().isPresent() && (cached = sessionCache.getIfPresent(this.playerName)) != null && cached.playerHash == this.playerHash;
    }

    @Override
    public <T> void sendObject(@NonNull T object) {
        if (object == null) {
            throw new NullPointerException(decodedStrings[constants[2]]);
        }
        this.findPlayer().ifPresent(player -> this.deliverMessage(object, player));
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        this.findPlayer().ifPresent(player -> LegacyPlayerChatSession.sendTitleTo(fadeIn, stay, fadeOut, title, subtitle, player));
    }

    @Override
    public void sendMessage(ChatMode2 mode, String message) {
        this.findPlayer().ifPresent(player -> {
            switch (mode) {
                case CHAT: {
                    player.sendMessage(message);
                    break;
                }
                case ACTION_BAR: {
                    ActionBarAPI.sendActionBar(player, message);
                    break;
                }
                default: {
                    throw new IllegalArgumentException(decodedStrings[5] + mode);
                }
            }
        });
    }

    @Override
    public void setDisplayName(String displayName) {
        this.findPlayer().ifPresent(player -> LegacyPlayerChatSession.applyDisplayName(displayName, player));
    }

    @Override
    public void sendPluginData(PlatformPlugin plugin, String channel, byte[] message) {
        this.findPlayer().ifPresent(player -> LegacyPlayerChatSession.sendPluginMessage((LegacyChatPlugin) plugin, channel, message, player));
    }

    @Override
    public void chat(String message) {
        this.findPlayer().ifPresent(player -> LegacyPlayerChatSession.sendRawChat(message, player));
    }

    public void updateOnline(String value) {
        this.findPlayer().ifPresent(player -> LegacyPlayerChatSession.updateOnlineFor(value, player));
    }

    final UUID captureUuid(Player player) {
        this.uuid = player.getUniqueId();
        return this.uuid;
    }

    static String hostAddressOf(Player player) {
        return player.getAddress().getAddress().getHostAddress();
    }

    private Integer readPing(Player player) {
        if (pingField != null) {
            try {
                return (Integer)pingField.get(Reflection.getHandleMethod.invoke(player, new Object[0]));
            } catch (Exception e) {
                LegacyChatMessenger.logException(decodedStrings[constants[3]] + this.playerName + decodedStrings[4], e);
            }
        }
        return 0;
    }

    private static String readName(Player player) {
        String name = null;
        if (nameField != null) {
            try {
                name = (String)nameField.get(Reflection.getHandleMethod.invoke(player, new Object[0]));
            } catch (NoSuchMethodError | IllegalAccessException e) {
                // falls back to the default name below
            }
        }
        return name == null ? decodedStrings[6] : name;
    }

    public Optional<Player> findPlayer() {
        Player player = Bukkit.getServer().getPlayer(this.playerName);
        LegacyPlayerChatSession.refresh(player, this);
        return Optional.ofNullable(player);
    }

    // re-binds the session when the online player instance has changed
    private static void refresh(Player player, LegacyPlayerChatSession session) {
        if (player != null && session.playerHash != player.hashCode()) {
            session.playerName = player.getName();
            session.host = player.getAddress().getAddress().getHostAddress();
            session.playerHash = player.hashCode();
            session.profile.getBackend().asMap().values().removeIf(LegacyPlayerChatSession::checkProfile);
        }
    }

    private static void updateOnlineFor(String value, Player player) {
        player.kickPlayer(value);
    }

    static void applyDisplayName(String displayName, Player player) {
        player.setDisplayName(displayName);
    }

    private static void sendPluginMessage(LegacyChatPlugin plugin, String channel, byte[] message, Player player) {
        player.sendPluginMessage((Plugin)plugin, channel, message);
    }

    static void sendTitleTo(int fadeIn, int stay, int fadeOut, String title, String subtitle, Player player) {
        TitleAPI.sendTitle(player, fadeIn, stay, fadeOut, title, subtitle);
    }

    @SneakyThrows
    public static LegacyPlayerChatSession get(Object object) {
        if (!(object instanceof Player)) {
            return null;
        }
        Player player = (Player)object;
        LegacyPlayerChatSession session = sessionCache.get(player.getName(), () -> create(player));
        LegacyPlayerChatSession.refresh(player, session);
        return session;
    }

    static LegacyPlayerChatSession create(Player player) {
        return new LegacyPlayerChatSession(player);
    }

    LegacyPlayerChatSession(Player player) {
        this.messageSender = new LegacyPacketSender2(this);
        this.playerName = player.getName();
        this.host = player.getAddress().getAddress().getHostAddress();
        this.playerHash = player.hashCode();
        this.profile = new ExpiringCache(decodedStrings[0] + this.playerName);
    }

    private static void sendRawChat(String message, Player player) {
        player.chat(message);
    }

    static void initConstants() {
        constants = new int[44];
        LegacyPlayerChatSession.constants[0] = (0x38 ^ 0x22) & ~(0x33 ^ 0x29);
        LegacyPlayerChatSession.constants[1] = LengthProbeG.decodeShift127Alt("", (byte)105, 65).length();
        LegacyPlayerChatSession.constants[2] = ByteStringDecoder.decodeShift949("", (byte)105, 69).length();
        LegacyPlayerChatSession.constants[3] = LengthProbeF.decodeShift949("", (byte)105, 69).length();
        LegacyPlayerChatSession.constants[4] = 0x45 ^ 0x41;
        LegacyPlayerChatSession.constants[5] = 8 ^ 0xd;
        LegacyPlayerChatSession.constants[6] = 0x93 ^ 0x95;
        LegacyPlayerChatSession.constants[7] = 0xf5 ^ 0xbe ^ (0x41 ^ 0xd);
        LegacyPlayerChatSession.constants[8] = 0xa7 ^ 0xaf;
        LegacyPlayerChatSession.constants[9] = 0x11 ^ 0x4f ^ (0x94 ^ 0xc3);
        LegacyPlayerChatSession.constants[10] = 0x5e ^ 9 ^ (0x55 ^ 8);
        LegacyPlayerChatSession.constants[11] = 0x74 ^ 0x7f;
        LegacyPlayerChatSession.constants[12] = 0x53 ^ 0x16 ^ (0x5a ^ 0x13);
        LegacyPlayerChatSession.constants[13] = 0x74 ^ 0x79;
        LegacyPlayerChatSession.constants[14] = 0xa4 ^ 0xaa;
        LegacyPlayerChatSession.constants[15] = 0x6f ^ 0x71 ^ (0x22 ^ 0x33);
        LegacyPlayerChatSession.constants[16] = 0x46 ^ 0x56;
        LegacyPlayerChatSession.constants[17] = 0x74 ^ 0x20 ^ (0x72 ^ 0x37);
        LegacyPlayerChatSession.constants[18] = 0xa5 ^ 0xc1 ^ (0x12 ^ 0x64);
        LegacyPlayerChatSession.constants[19] = 0x3e ^ 0x4c ^ (0xf0 ^ 0x91);
        LegacyPlayerChatSession.constants[20] = 0x98 ^ 0x8c;
        LegacyPlayerChatSession.constants[21] = 18 + 51 - 34 + 180 ^ 84 + 78 - 98 + 130;
        LegacyPlayerChatSession.constants[22] = 0xcc ^ 0xbe ^ (0x58 ^ 0x3c);
        LegacyPlayerChatSession.constants[23] = 0xe3 ^ 0xb6 ^ (0xca ^ 0x88);
        LegacyPlayerChatSession.constants[24] = 0x6c ^ 0x27 ^ (0xdd ^ 0x8e);
        LegacyPlayerChatSession.constants[25] = 13 + 19 - -72 + 23 ^ (0x63 ^ 5);
        LegacyPlayerChatSession.constants[26] = 0xfd ^ 0x94;
        LegacyPlayerChatSession.constants[27] = 0x39 ^ 0x4e;
        LegacyPlayerChatSession.constants[28] = 0xf6 ^ 0x90;
        LegacyPlayerChatSession.constants[29] = 0xf7 ^ 0xb3;
        LegacyPlayerChatSession.constants[30] = 4 ^ 0x31;
        LegacyPlayerChatSession.constants[31] = 4 ^ 0x4e ^ (0x15 ^ 0x2c);
        LegacyPlayerChatSession.constants[32] = 0x55 ^ 0x3d;
        LegacyPlayerChatSession.constants[33] = 0x6b ^ 0x2e ^ (0x22 ^ 0x2a);
        LegacyPlayerChatSession.constants[34] = 0x38 ^ 0x54;
        LegacyPlayerChatSession.constants[35] = 0x37 ^ 0x5d ^ (0x71 ^ 0x59);
        LegacyPlayerChatSession.constants[36] = 0xd9 ^ 0xb6;
        LegacyPlayerChatSession.constants[37] = 79 + 172 - 128 + 57 ^ 17 + 92 - 50 + 75;
        LegacyPlayerChatSession.constants[38] = 0x5e ^ 0x2a ^ (0x58 ^ 0x15);
        LegacyPlayerChatSession.constants[39] = 49 + 18 - 17 + 190 ^ 121 + 79 - 175 + 174;
        LegacyPlayerChatSession.constants[40] = -StringDecoder20.decodeShift127Alt("", (byte)105, 65).length();
        LegacyPlayerChatSession.constants[41] = 0x78 ^ 0x5e ^ (0x53 ^ 0x49);
        LegacyPlayerChatSession.constants[42] = 0xf1 ^ 0xa2;
        LegacyPlayerChatSession.constants[43] = 85 + 21 - 64 + 87 ^ 57 + 62 - 114 + 191;
    }

    private void deliverMessage(Object message, Player player) {
        try {
            if (message instanceof String) {
                this.sendMessage(ChatMode2.CHAT, (String)message);
            } else if (messageClass != null && playerHandleMethod != null && receiveMethod != null) {
                Object handle = playerHandleMethod.invoke(player, new Object[0]);
                receiveMethod.invoke(handle, message);
            }
        } catch (NoSuchMethodError | IllegalAccessException | InvocationTargetException e) {
            return;
        }
    }

    // the encoded string parts are carried in this source file's name
    static void loadParts() {
        String fileName = new Exception().getStackTrace()[LegacyPlayerChatSession.constants[0]].getFileName();
        parts = fileName.substring(fileName.indexOf(CharLengthHelper.decodeFrom("", (byte)61, 70)) + LegacyPlayerChatSession.constants[1], fileName.lastIndexOf(LengthProbeK.decodeLast("", (byte)61, 71))).split(MarkerCodec.decodeSplit("", (byte)61, 65));
    }

    static void decodeStrings() {
        decodedStrings = new String[LegacyPlayerChatSession.constants[13]];
        decodedStrings[LegacyPlayerChatSession.constants[0]] = LegacyPlayerChatSession.decryptTrimmed(parts[LegacyPlayerChatSession.constants[0]], parts[LegacyPlayerChatSession.constants[1]], 4518329185884619390L);
        decodedStrings[LegacyPlayerChatSession.constants[1]] = LegacyPlayerChatSession.decryptXored(parts[LegacyPlayerChatSession.constants[2]], parts[LegacyPlayerChatSession.constants[3]], 4574916422723329251L);
        decodedStrings[LegacyPlayerChatSession.constants[2]] = LegacyPlayerChatSession.decryptXored(parts[LegacyPlayerChatSession.constants[4]], parts[LegacyPlayerChatSession.constants[5]], 2227050841109681815L);
        decodedStrings[LegacyPlayerChatSession.constants[3]] = LegacyPlayerChatSession.decryptXored(parts[LegacyPlayerChatSession.constants[6]], parts[LegacyPlayerChatSession.constants[7]], -1046492365368828643L);
        decodedStrings[LegacyPlayerChatSession.constants[4]] = LegacyPlayerChatSession.decryptXored(parts[LegacyPlayerChatSession.constants[8]], parts[LegacyPlayerChatSession.constants[9]], -6118537626681031083L);
        decodedStrings[LegacyPlayerChatSession.constants[5]] = LegacyPlayerChatSession.decryptTrimmed(parts[LegacyPlayerChatSession.constants[10]], parts[LegacyPlayerChatSession.constants[11]], -6941721689166091308L);
        decodedStrings[LegacyPlayerChatSession.constants[6]] = LegacyPlayerChatSession.decryptTrimmed(parts[LegacyPlayerChatSession.constants[12]], parts[LegacyPlayerChatSession.constants[13]], 8343946416798364350L);
        decodedStrings[LegacyPlayerChatSession.constants[7]] = LegacyPlayerChatSession.decryptXored(parts[LegacyPlayerChatSession.constants[14]], parts[LegacyPlayerChatSession.constants[15]], -559235891003112899L);
        decodedStrings[LegacyPlayerChatSession.constants[8]] = LegacyPlayerChatSession.decryptXored(parts[LegacyPlayerChatSession.constants[16]], parts[LegacyPlayerChatSession.constants[17]], -8629540032998774494L);
        decodedStrings[LegacyPlayerChatSession.constants[9]] = LegacyPlayerChatSession.decryptXored(parts[LegacyPlayerChatSession.constants[18]], parts[LegacyPlayerChatSession.constants[19]], -1179121797242956102L);
        decodedStrings[LegacyPlayerChatSession.constants[10]] = LegacyPlayerChatSession.decryptXored(parts[LegacyPlayerChatSession.constants[20]], parts[LegacyPlayerChatSession.constants[21]], -837981746453837263L);
        decodedStrings[LegacyPlayerChatSession.constants[11]] = LegacyPlayerChatSession.decryptTrimmed(parts[LegacyPlayerChatSession.constants[22]], parts[LegacyPlayerChatSession.constants[23]], 2758241735331433837L);
        decodedStrings[LegacyPlayerChatSession.constants[12]] = LegacyPlayerChatSession.decryptXored(parts[LegacyPlayerChatSession.constants[24]], parts[LegacyPlayerChatSession.constants[25]], 959820957043773503L);
        parts = null;
    }

    // strips the marker characters around the payload, then decrypts it with a key derived from the seed
    public static String decryptTrimmed(String encoded, String keySuffix, long seed) {
        try {
            byte[] transformationBytes = new byte[constants[8]];
            Charset charset = StandardCharsets.UTF_8;
            transformationBytes[constants[5]] = (byte) constants[26];
            transformationBytes[constants[3]] = (byte) constants[27];
            byte[] digestBytes = new byte[constants[3]];
            transformationBytes[constants[4]] = (byte) constants[28];
            digestBytes[constants[1]] = (byte) constants[29];
            digestBytes[constants[2]] = (byte) constants[30];
            transformationBytes[constants[6]] = (byte) constants[31];
            transformationBytes[constants[7]] = (byte) constants[32];
            digestBytes[constants[0]] = (byte) constants[33];
            String digestName = new String(digestBytes, charset);
            transformationBytes[constants[1]] = (byte) constants[34];
            transformationBytes[constants[0]] = (byte) constants[35];
            transformationBytes[constants[2]] = (byte) constants[36];
            String transformation = new String(transformationBytes, charset);
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance(digestName).digest(String.valueOf(seed + keySuffix).getBytes(charset)), transformation);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(constants[2], key);
            String remaining = encoded;
            int length = encoded.length();
            char[] digits = new char[constants[2]];
            digits[constants[0]] = (char) constants[37];
            digits[constants[1]] = (char) constants[38];
            String digitText = new String(digits);
            int offset = constants[39];
            boolean marked = remaining.charAt(length + length * constants[40])
                    == (char) (constants[41] / (Integer.parseInt(digitText) + constants[1]) * constants[10] + constants[9]) + offset;
            int longTrim = constants[2];
            int shortTrim = longTrim - constants[1];
            int prefixLength = Integer.parseInt(remaining.substring(remaining.length() - (marked ? longTrim : shortTrim)));
            remaining = remaining.substring(prefixLength);
            byte[] payload = remaining.substring(constants[1], remaining.length() - (marked ? longTrim : shortTrim)).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // unmasks the payload with a seed mixed with the caller's class name, then decrypts it
    public static String decryptXored(String encoded, String keySuffix, long seed) {
        try {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[constants[2]];
            String callerClass = caller.getClassName();
            long keySeed = seed;
            int lengthMod = encoded.length() % constants[5];
            seed = keySeed ^ lengthMod + (callerClass != null ? callerClass : "").hashCode();
            char[] unmasked = new char[encoded.length()];
            int index = constants[40];
            for (char character : encoded.toCharArray()) {
                index++;
                unmasked[index] = (char) (int) (character ^ index ^ seed);
            }
            Charset charset = StandardCharsets.UTF_8;
            byte[] digestBytes = new byte[constants[3]];
            digestBytes[constants[1]] = (byte) constants[29];
            digestBytes[constants[2]] = (byte) constants[30];
            String text = new String(unmasked);
            digestBytes[constants[0]] = (byte) constants[33];
            String digestName = new String(digestBytes, charset);
            byte[] transformationBytes = new byte[constants[3]];
            transformationBytes[constants[2]] = (byte) constants[42];
            transformationBytes[constants[0]] = (byte) constants[29];
            transformationBytes[constants[1]] = (byte) constants[43];
            String transformation = new String(transformationBytes, charset);
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestName).digest(String.valueOf(keySeed + keySuffix).getBytes(charset)), constants[8]), transformation);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(constants[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(charset))), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static {
        LegacyPlayerChatSession.initConstants();
        LegacyPlayerChatSession.loadParts();
        LegacyPlayerChatSession.decodeStrings();
        try {
            pingField = Reflection.entityPlayerClass.getField(LegacyPlayerChatSession.decodedStrings[LegacyPlayerChatSession.constants[7]]);
            nameField = Reflection.entityPlayerClass.getField(LegacyPlayerChatSession.decodedStrings[LegacyPlayerChatSession.constants[8]]);
        } catch (Exception e) {
            // fields stay null when the server does not provide them
        }
        try {
            messageClass = Class.forName(LegacyPlayerChatSession.decodedStrings[LegacyPlayerChatSession.constants[9]]);
            playerHandleMethod = Player.class.getMethod(LegacyPlayerChatSession.decodedStrings[LegacyPlayerChatSession.constants[10]], new Class[LegacyPlayerChatSession.constants[0]]);
            Class<?> parameterClass = Class.forName(LegacyPlayerChatSession.decodedStrings[LegacyPlayerChatSession.constants[11]]);
            receiveMethod = messageClass.getMethod(LegacyPlayerChatSession.decodedStrings[LegacyPlayerChatSession.constants[12]], parameterClass);
        } catch (Exception e) {
            // non-string messages are skipped when these lookups fail
        }
        sessionCache = CacheBuilder.newBuilder().build();
    }
}
