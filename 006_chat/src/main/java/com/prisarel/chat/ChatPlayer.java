/*
 * Wraps a Bukkit Player behind the plugin's ChatUser interface, sending chat, titles, action bars,
 * commands, kicks and plugin messages to the server API or to methods found by reflection. The
 * static initializer fills the string table first, then uses text lookups to resolve optional
 * handle fields and optional messaging methods; any of these may stay null, and the instance
 * methods check those nulls to choose a fallback. Callers get instances through of, which accepts
 * a player name or a Player, and each instance builds its session and packet sender on first use.
 * Each text lookup decrypts its entry once and keeps the result in decryptedStrings.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.types.PlayerSession;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class ChatPlayer implements ChatUser {

    // keys passed to the string table lookup
    private static final long STRING_KEY = Long.reverse(6048143256458498220L) ^ Long.reverse(-1729382256910270464L);
    /**
     * The two keys are passed per call site alongside an index, and a() folds the chosen key into
     * the cipher key, so each index has to be read with the key its call sites use.
     */
    private static final long ALT_STRING_KEY = Long.reverse(-4904611037306548052L);

    /**
     * Read by fromCache; a hit returns the stored wrapper instead of building a new one.
     */
    static final Map<Player, ChatPlayer> playerCache;
    /**
     * Stays null when the handle class is unknown or no field matches the looked-up name, in which
     * case getPing returns 0.
     */
    private static final Field pingField;
    /**
     * Stays null under the same conditions, in which case getLocale returns its first fallback
     * string.
     */
    private static final Field localeField;
    private static final Class<?> spigotClass;
    private static final Class<?> componentClass;
    /**
     * All three methods stay null when their classes or methods cannot be found; sendMessage tests
     * them to pick a delivery path.
     */
    private static Method spigotMethod;
    private static Method spigotSendMessage;
    private static Method sendComponentMethod;
    /**
     * Parallel 24-slot arrays indexed by the text lookup index; a null slot in decryptedStrings
     * means that entry has not been decrypted yet.
     */
    private static String[] decryptedStrings;
    private static String[] encryptedStrings;
    /**
     * Set by loadStrings and combined with the same constant that a() mixes into per-call keys.
     */
    private static long seed;

    /**
     * Random per instance, so two wrappers around the same Player are unequal under equals and
     * hashCode.
     */
    private final UUID id = UUID.randomUUID();
    final Player player;
    private final Server server;
    private PlayerSession session;
    private PacketSender2 packetSender;

    static {
        // Both arrays must exist before loadStrings fills them and before the first text call
        // below reads them.
        decryptedStrings = new String[24];
        encryptedStrings = new String[24];
        loadStrings();
        Field field;
        // The field search runs only when NmsSoundSender already knows the handle class; otherwise
        // there is nothing to search.
        if (NmsSoundSender.handleClass != null) {
            Class<?> handleClass = NmsSoundSender.handleClass;
            String[] names = new String[1];
            names[0] = text(15, STRING_KEY);
            field = ReflectionHelper.findFieldByNames(handleClass, names);
        } else {
            field = null;
        }
        pingField = field;
        Field field1;
        if (NmsSoundSender.handleClass != null) {
            Class<?> handleClass = NmsSoundSender.handleClass;
            String[] names = new String[1];
            names[0] = text(16, STRING_KEY);
            field1 = ReflectionHelper.findFieldByNames(handleClass, names);
        } else {
            field1 = null;
        }
        localeField = field1;
        // The spigot method lookups further down depend on this class being present.
        spigotClass = ClassLoaderHelper.classForName(text(17, ALT_STRING_KEY), new String[0]);
        if (spigotClass != null) {
            // A no-argument method on Player; sendMessage invokes it and passes its result as the
            // receiver of spigotSendMessage.
            spigotMethod = ReflectionHelper.findMethodOrNull(Player.class, text(18, ALT_STRING_KEY), new Class[0]);
            Class<?> baseComponentClass = ClassLoaderHelper.classForName(text(19, ALT_STRING_KEY), new String[0]);
            if (baseComponentClass != null) {
                Class<?>[] parameters = new Class[1];
                parameters[0] = baseComponentClass;
                // Looked up with the base component class as its single parameter, so it only
                // matches the overload taking that type.
                spigotSendMessage = ReflectionHelper.findMethodOrNull(spigotClass, text(20, STRING_KEY), parameters);
            }
        }
        componentClass = ClassLoaderHelper.classForName(text(21, STRING_KEY), new String[0]);
        Class<?> audienceClass = ClassLoaderHelper.classForName(text(22, STRING_KEY), new String[0]);
        // The isAssignableFrom check ensures the method found on audienceClass can later be
        // invoked with a Player as its receiver.
        if (componentClass != null && audienceClass != null && audienceClass.isAssignableFrom(Player.class)) {
            Class<?>[] parameters = new Class[1];
            parameters[0] = componentClass;
            sendComponentMethod = ReflectionHelper.findMethodOrNull(audienceClass, text(23, ALT_STRING_KEY), parameters);
        }
        // Assigned last, after all reflective lookups have finished.
        playerCache = new ConcurrentHashMap<>();
    }

    private ChatPlayer(Player player, Server server) {
        this.player = player;
        this.server = server;
    }

    /**
     * Returns null when a name matches no online player, and throws for any other argument type,
     * including null, whose message then uses table entry 14 in place of a class name.
     */
    public static ChatPlayer of(Server server, Object player) {
        if (player instanceof String) {
            Player playerExact = server.getPlayerExact(((String) player).toLowerCase(Locale.ENGLISH));
            if (playerExact == null) {
                return null;
            }
            return fromCache(server, playerExact);
        }
        if (player instanceof Player) {
            return fromCache(server, (Player) player);
        }
        throw new IllegalArgumentException(text(12, ALT_STRING_KEY) + player + text(13, STRING_KEY)
                + (player != null ? player.getClass().getCanonicalName() : text(14, STRING_KEY)));
    }

    /**
     * Synchronized so that concurrent callers run the cache check and creation one at a time.
     */
    private static synchronized ChatPlayer fromCache(Server server, Player player) {
        ChatPlayer cached = playerCache.get(player);
        return cached != null ? cached : create(server, player);
    }

    static ChatPlayer create(Server server, Player player) {
        return new ChatPlayer(player, server);
    }

    /**
     * True only when the initializer found a component-accepting send method; sendMessage then
     * prefers that path for strings.
     */
    public static boolean isAdventureSupported() {
        return sendComponentMethod != null;
    }

    @Override
    public int getPing() {
        // Every failure path returns 0: no field, no handle, or a read that throws, including a
        // ClassCastException if the field does not hold an Integer.
        if (pingField == null) {
            return 0;
        }
        Object handle = NmsSoundSender.getPlayerHandle(player);
        if (handle == null) {
            return 0;
        }
        try {
            return (Integer) pingField.get(handle);
        } catch (Exception e) {
            DebugLog.warn(text(7, STRING_KEY) + this + text(8, ALT_STRING_KEY), e);
            return 0;
        }
    }

    @Override
    public boolean isConnected() {
        // Compares the current online player with this name against the wrapped object, so a
        // player who rejoined and got a new Player object reports false here.
        Player playerExact = server.getPlayerExact(player.getName());
        return playerExact != null && playerExact.equals(player);
    }

    @Override
    public String getName() {
        return player.getName();
    }

    @Override
    public UUID getUniqueId() {
        return player.getUniqueId();
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // Both title and subtitle go through hex code translation; the three timing values are
        // passed on unchanged.
        MessengerProvider.getInstance()
                .sendFormatted(player, ChatTextFormatter.translateHexCodes(title, true),
                ChatTextFormatter.translateHexCodes(subtitle, true), fadeIn, stay, fadeOut);
    }

    @Override
    public boolean hasPermission(String permission) {
        return player.hasPermission(permission);
    }

    @Override
    public void sendPluginMessage(PluginFacade<?> plugin, ChatMode target, Object channel, byte[] data) {
        // Only String channels are accepted; the owner of the plugin facade is cast to Plugin,
        // which throws if it is not one.
        if (!(channel instanceof String)) {
            throw new IllegalArgumentException(text(9, ALT_STRING_KEY));
        }
        player.sendPluginMessage((Plugin) plugin.getOwner(), (String) channel, data);
    }

    @Override
    @Nullable
    public InetSocketAddress getAddress() {
        return player.getAddress();
    }

    @Override
    public void setDisplayName(String displayName) {
        player.setDisplayName(displayName);
    }

    @Override
    public void performCommand(String command) {
        // The slash is stripped only when at least one character follows: "/help" becomes "help",
        // while a lone "/" is dispatched as is.
        if (command.length() >= 2 && command.charAt(0) == '/') {
            command = command.substring(1);
        }
        server.dispatchCommand(player, command);
    }

    @Override
    public void chat(String message) {
        player.chat(message);
    }

    /**
     * Strings use the component method when present, else legacy text with translated hex codes;
     * Components need the component method; anything else must be a BaseComponent with all spigot
     * reflection resolved, or an IllegalArgumentException is thrown.
     */
    @Override
    public void sendMessage(Object message) {
        if (message instanceof String) {
            if (sendComponentMethod != null) {
                Object[] arguments = new Object[1];
                arguments[0] = ComponentFormatter.deserialize((String) message, true);
                ReflectionHelper.invokeSafe(sendComponentMethod, player, arguments);
            } else {
                player.sendMessage(ChatTextFormatter.translateHexCodes((String) message, true));
            }
        } else if (sendComponentMethod != null && message instanceof Component) {
            Object[] arguments = new Object[1];
            arguments[0] = message;
            ReflectionHelper.invokeSafe(sendComponentMethod, player, arguments);
        } else {
            if (spigotClass == null || spigotMethod == null || spigotSendMessage == null
                    || !(message instanceof BaseComponent)) {
                throw new IllegalArgumentException(text(5, STRING_KEY) + message + text(6, ALT_STRING_KEY)
                        + message.getClass().getCanonicalName());
            }
            try {
                // Gets the per-player object from the no-argument method, then calls the send
                // method on it; reflection failures are wrapped with the player's name.
                Object spigot = spigotMethod.invoke(player, new Object[0]);
                Object[] arguments = new Object[1];
                arguments[0] = message;
                spigotSendMessage.invoke(spigot, arguments);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(text(4, STRING_KEY) + getName(), e);
            }
        }
    }

    @Override
    public void resetTitle() {
        MessengerProvider.getInstance().sendNotice(player);
    }

    @Override
    public PacketSender2 getPacketSender() {
        // Created on first use, then reused (as the proxy players do).
        if (packetSender == null) {
            packetSender = new ChatPacketSender(this);
        }
        return packetSender;
    }

    /**
     * MoneyCharge.requireInstance is only called on the first access; later calls return the
     * stored session.
     */
    public PlayerSession getSession() {
        if (session == null) {
            session = new PlayerSessionImpl(player, MoneyCharge.requireInstance(this));
        }
        return session;
    }

    @Override
    public void sendActionBar(String message) {
        MessageSender.getInstance()
                .send(player, ChatTextFormatter.translateHexCodes(message, true));
    }

    @Override
    public String getLocale() {
        text(0, ALT_STRING_KEY);
        if (localeField == null) {
            // Each failure step returns its own table string: no field here, no handle next, and a
            // failed read in the catch below.
            return text(1, STRING_KEY);
        }
        Object handle = NmsSoundSender.getPlayerHandle(player);
        if (handle == null) {
            return text(2, STRING_KEY);
        }
        try {
            return (String) localeField.get(handle);
        } catch (Exception e) {
            return text(3, ALT_STRING_KEY);
        }
    }

    @Override
    public String getDisplayName() {
        return player.getDisplayName();
    }

    /**
     * Unchecked cast of the wrapped Player; asking for an unrelated type fails with a
     * ClassCastException at the caller's assignment.
     */
    @Override
    public <T> T provide() {
        return (T) player;
    }

    @Override
    public CompletableFuture<Void> disconnect(String reason) {
        // The reason gets the same hex code translation as messages before the kick is handed to
        // ServerBridge.
        return ServerBridge.kickPlayer(player,
                ChatTextFormatter.translateHexCodes(reason, true));
    }

    @Override
    public boolean equals(Object o) {
        // getClass equality means a subclass instance never equals a ChatPlayer; both the random
        // id and the wrapped player must match.
        if (o != null && getClass() == o.getClass()) {
            ChatPlayer other = (ChatPlayer) o;
            return Objects.equals(id, other.id) && Objects.equals(player, other.player);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, keeping the two consistent.
        Object[] values = new Object[2];
        values[0] = id;
        values[1] = player;
        return Objects.hash(values);
    }

    @Override
    public String toString() {
        return text(10, STRING_KEY) + id + text(11, STRING_KEY) + player + '}';
    }

    // looks up an entry of the encrypted string table, passing on any failure unchecked
    private static String text(int index, long key) {
        try {
            return a(index, key);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Same constant as in loadStrings, plus a fixed XOR with 0x17, so the per-call key differs
        // from the raw key argument.
        long mixedKey = key ^ 0x17L ^ 0x290a1c106491e17eL;
        // Decryption runs only on the first lookup of an index; later lookups return the stored
        // plaintext.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(TextLibrary.unpack("",
                        (byte) 37, 70));
            }
            // Splits mixedKey into eight bytes, most significant first: for 0x0102030405060708,
            // byte 0 is 0x01, and for i = 1 the shift left by 8 gives 0x0203040506070800, whose
            // top byte 0x02 becomes byte 1.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (mixedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (mixedKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; DESKeySpec reads the first eight bytes of keyBytes as
            // the key.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64 text; its decoded bytes are decrypted and read as UTF-8.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * Runs once from the static initializer and fills encryptedStrings before any lookup; its key
     * is derived from seed the same way a() derives its own.
     */
    private static void loadStrings() {
        try {
            seed = 3821383392764295114L;
            long key = seed ^ 0x290a1c106491e17eL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int parts = 1;
            // With parts set to 1, only case 0 executes, filling entries 0 through 23.
            for (int part = 0; part < parts; part++) {
                switch (part) {
                    case 0:
                        encryptedStrings[0] = TextVault.decode("",
                                (byte) 12, 68);
                        encryptedStrings[1] = TextStore.unscramble("",
                                (byte) 12, 67);
                        encryptedStrings[2] = TextBank.unpack("",
                                (byte) 12, 70);
                        encryptedStrings[3] = TextPool.unshift("",
                                (byte) 12, 69);
                        encryptedStrings[4] = TextTable.unmask("",
                                (byte) 12, 65);
                        encryptedStrings[5] = TextChest.unshift("",
                                (byte) 12, 69);
                        encryptedStrings[6] = TextDepot.decode("",
                                (byte) 12, 68);
                        encryptedStrings[7] = TextShelf.unpack("",
                                (byte) 12, 70);
                        encryptedStrings[8] = TextLedger.unmask("",
                                (byte) 12, 65);
                        encryptedStrings[9] = TextArchive.unwrap("",
                                (byte) 12, 66);
                        encryptedStrings[10] = TextShelf.decode("",
                                (byte) 12, 68);
                        encryptedStrings[11] = TextRegistry.unmask("",
                                (byte) 12, 65);
                        encryptedStrings[12] = TextStore.unshift("",
                                (byte) 12, 69);
                        encryptedStrings[13] = TextHoard.decode("",
                                (byte) 12, 68);
                        encryptedStrings[14] = TextLedger.unscramble("",
                                (byte) 12, 67);
                        encryptedStrings[15] = TextLedger.decode("",
                                (byte) 12, 68);
                        encryptedStrings[16] = TextShelf.decode("",
                                (byte) 12, 68);
                        encryptedStrings[17] = TextReserve.unshift("",
                                (byte) 12, 69);
                        encryptedStrings[18] = TextStock.unmask("",
                                (byte) 12, 65);
                        encryptedStrings[19] = TextLedger.unshift("",
                                (byte) 12, 69);
                        encryptedStrings[20] = TextSupply.unpack("",
                                (byte) 12, 70);
                        encryptedStrings[21] = TextHoard.unpack("",
                                (byte) 12, 70);
                        encryptedStrings[22] = TextCrate.unshift("",
                                (byte) 12, 69);
                        encryptedStrings[23] = TextStock.unscramble("",
                                (byte) 12, 67);
                        break;
                    case 1:
                        encryptedStrings[0] = TextHoard.unwrap("",
                                (byte) 12, 66);
                        encryptedStrings[1] = TextChest.unmask("",
                                (byte) 12, 65);
                        encryptedStrings[2] = TextTable.unmask("",
                                (byte) 12, 65);
                        encryptedStrings[3] = TextBin.unscramble("",
                                (byte) 12, 67);
                        encryptedStrings[4] = TextArchive.unpack("",
                                (byte) 12, 70);
                        encryptedStrings[5] = TextSafe.unwrap("",
                                (byte) 12, 66);
                        encryptedStrings[6] = TextLocker.unshift("",
                                (byte) 12, 69);
                        encryptedStrings[7] = TextArchive.unpack("",
                                (byte) 12, 70);
                        encryptedStrings[8] = TextCellar.unpack("",
                                (byte) 12, 70);
                        encryptedStrings[9] = TextTable.decode("",
                                (byte) 12, 68);
                        encryptedStrings[10] = TextDepot.unscramble("",
                                (byte) 12, 67);
                        encryptedStrings[11] = TextDepot.unmask("",
                                (byte) 12, 65);
                        encryptedStrings[12] = TextPool.unshift("",
                                (byte) 12, 69);
                        encryptedStrings[13] = TextShelf.unscramble("",
                                (byte) 12, 67);
                        encryptedStrings[14] = TextStock.unmask("",
                                (byte) 12, 65);
                        encryptedStrings[15] = TextSafe.unwrap("",
                                (byte) 12, 66);
                        encryptedStrings[16] = TextAtlas.unscramble("",
                                (byte) 12, 67);
                        encryptedStrings[17] = TextChest.decode("",
                                (byte) 12, 68);
                        encryptedStrings[18] = TextLocker.decode("",
                                (byte) 12, 68);
                        encryptedStrings[19] = TextArchive.unshift("",
                                (byte) 12, 69);
                        encryptedStrings[20] = TextChest.unpack("",
                                (byte) 12, 70);
                        encryptedStrings[21] = TextTable.unmask("",
                                (byte) 12, 65);
                        encryptedStrings[22] = TextArchive.unscramble("",
                                (byte) 12, 67);
                        encryptedStrings[23] = TextCrate.decode("",
                                (byte) 12, 68);
                        break;
                    case 2:
                        encryptedStrings[0] = TextIndex.unwrap("",
                                (byte) 12, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = TextRegistry.unscramble("",
                                (byte) 12, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * T is inferred as an unchecked type at each call site, so checked throwables pass through
     * without being declared; the RuntimeException return type lets callers write throw
     * rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
