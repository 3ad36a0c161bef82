package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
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
import java.util.Optional;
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

import lombok.Generated;

import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class PlayerDataManager implements RemoteChatPeer {

    // Key passed to every encrypted string lookup
    private static final long STRING_KEY = Long.reverse(-1202912735425916301L);

    private static String[] encryptedStrings;
    private static String[] decryptedStrings;
    private static long cipherSeed;

    private final UUID uuid = UUID.randomUUID();
    private final Player player;
    private final Server server;
    private final PlatformScheduler handler;
    private ChatSettings2 messageSender;

    private static final Class<?> spigotClass;
    private static Method spigotMethod;
    private static Method componentSendMethod;

    private static final Class<?> componentClass;
    private static Method sendMethod;

    private static final Field pingField;
    private static final Field localeField;

    static final Map<Player, PlayerDataManager> playerCache;

    static {
	decryptedStrings = new String[26];
	encryptedStrings = new String[26];
	initEncryptedStrings();

	Field pingField0;
	if (NmsClassHelper.entityClass != null) {
	    pingField0 = ReflectionHelper.findFieldByNames(NmsClassHelper.entityClass,
		new String[] {lookupString(0, 17)});
	} else {
	    pingField0 = null;
	}
	pingField = pingField0;

	Field localeField0;
	if (NmsClassHelper.entityClass != null) {
	    localeField0 = ReflectionHelper.findFieldByNames(NmsClassHelper.entityClass,
		new String[] {lookupString(2, 18)});
	} else {
	    localeField0 = null;
	}
	localeField = localeField0;

	Class<?> spigotClass0 = ClassResolver.loadFirstClass(lookupString(3, 19), new String[0]);
	spigotClass = spigotClass0;

	if (spigotClass0 != null) {
	    spigotMethod = ReflectionHelper.findMethodOrNull(Player.class, lookupString(4, 20), new Class[0]);
	    Class<?> componentClass0 = ClassResolver.loadFirstClass(lookupString(5, 21), new String[0]);
	    if (componentClass0 != null) {
		Method componentSendMethod0 = ReflectionHelper.findMethodOrNull(spigotClass0,
		    lookupString(6, 22), new Class[] {componentClass0});
		componentSendMethod = componentSendMethod0;
	    }
	}

	Class<?> componentClass1 = ClassResolver.loadFirstClass(lookupString(7, 23), new String[0]);
	componentClass = componentClass1;

	Class<?> playerHandleClass0 = ClassResolver.loadFirstClass(lookupString(8, 24), new String[0]);
	if (componentClass1 != null && playerHandleClass0 != null && playerHandleClass0.isAssignableFrom(Player.class)) {
	    Method sendMethod0 = ReflectionHelper.findMethodOrNull(playerHandleClass0,
		lookupString(9, 25), new Class[] {componentClass1});
	    sendMethod = sendMethod0;
	}

	playerCache = new ConcurrentHashMap<>();
    }

    private static void initEncryptedStrings() {
	try {
	    cipherSeed = -3582432420292037997L;
	    long key = cipherSeed ^ 0x88eed913f787fa3bL;
	    Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
	    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
	    byte[] keyBytes = new byte[8];
	    keyBytes[0] = (byte) ((int) (key >>> 56));
	    for (int index = 1; index < 8; index++) {
		keyBytes[index] = (byte) ((int) (key << index * 8 >>> 56));
	    }
	    cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

	    int c = 1;

	    for (int i = 0; i < c; ++i) {
		switch (i) {
		    case 0:
			encryptedStrings[0] = StringDecoder04.decode("", (byte) 87, 65);
			encryptedStrings[1] = StringDecoder02.resolve("", (byte) 87, 70);
			encryptedStrings[2] = StringDecoder05.restore("", (byte) 87, 69);
			encryptedStrings[3] = StringDecoder06.unscramble("", (byte) 87, 67);
			encryptedStrings[4] = StringDecoder08.unscramble("", (byte) 87, 67);
			encryptedStrings[5] = StringDecoder09.restore("", (byte) 87, 69);
			encryptedStrings[6] = StringDecoder10Helper.decode("", (byte) 87, 65);
			encryptedStrings[7] = StringDecoder11.unscramble("", (byte) 87, 67);
			encryptedStrings[8] = StringDecoder12Helper.restore("", (byte) 87, 69);
			encryptedStrings[9] = StringDecoder01.resolve("", (byte) 87, 70);
			encryptedStrings[10] = StringDecoder13Helper.unmask("", (byte) 87, 68);
			encryptedStrings[11] = StringDecoder05.resolve("", (byte) 87, 70);
			encryptedStrings[12] = StringDecoder04.unscramble("", (byte) 87, 67);
			encryptedStrings[13] = StringDecoder14.resolve("", (byte) 87, 70);
			encryptedStrings[14] = StringDecoder10Helper.unpack("", (byte) 87, 66);
			encryptedStrings[15] = StringDecoder15.decode("", (byte) 87, 65);
			encryptedStrings[16] = StringDecoder16Helper.unscramble("", (byte) 87, 67);
			encryptedStrings[17] = StringDecoder04.decode("", (byte) 87, 65);
			encryptedStrings[18] = StringDecoder10Helper.decode("", (byte) 87, 65);
			encryptedStrings[19] = StringDecoder17Helper.resolve("", (byte) 87, 70);
			encryptedStrings[20] = StringDecoder10Helper.unmask("", (byte) 87, 68);
			encryptedStrings[21] = StringDecoder10Helper.unscramble("", (byte) 87, 67);
			encryptedStrings[22] = StringDecoder16Helper.decode("", (byte) 87, 65);
			encryptedStrings[23] = StringDecoder03.unpack("", (byte) 87, 66);
			encryptedStrings[24] = StringDecoder17Helper.restore("", (byte) 87, 69);
			encryptedStrings[25] = StringDecoder10Helper.unscramble("", (byte) 87, 67);
			break;
		    case 1:
			encryptedStrings[0] = StringDecoder18Helper.unpack("", (byte) 87, 66);
			encryptedStrings[1] = StringDecoder19Helper.unscramble("", (byte) 87, 67);
			encryptedStrings[2] = StringDecoder16Helper.unscramble("", (byte) 87, 67);
			encryptedStrings[3] = StringDecoder15.restore("", (byte) 87, 69);
			encryptedStrings[4] = StringDecoder20.resolve("", (byte) 87, 70);
			encryptedStrings[5] = StringDecoder21Helper.decode("", (byte) 87, 65);
			encryptedStrings[6] = StringDecoder02.resolve("", (byte) 87, 70);
			encryptedStrings[7] = StringDecoder03.unpack("", (byte) 87, 66);
			encryptedStrings[8] = StringDecoder04.unmask("", (byte) 87, 68);
			encryptedStrings[9] = StringDecoder07.unscramble("", (byte) 87, 67);
			encryptedStrings[10] = StringDecoder08.resolve("", (byte) 87, 70);
			encryptedStrings[11] = StringDecoder12Helper.unpack("", (byte) 87, 66);
			encryptedStrings[12] = StringDecoder22.unmask("", (byte) 87, 68);
			encryptedStrings[13] = StringDecoder23.decode("", (byte) 87, 65);
			encryptedStrings[14] = StringDecoder11.decode("", (byte) 87, 65);
			encryptedStrings[15] = StringDecoder02.unpack("", (byte) 87, 66);
			encryptedStrings[16] = StringDecoder24.resolve("", (byte) 87, 70);
			encryptedStrings[17] = StringDecoder12Helper.unscramble("", (byte) 87, 67);
			encryptedStrings[18] = StringDecoder04.resolve("", (byte) 87, 70);
			encryptedStrings[19] = StringDecoder03.unpack("", (byte) 87, 66);
			encryptedStrings[20] = StringDecoder12Helper.resolve("", (byte) 87, 70);
			encryptedStrings[21] = StringDecoder18Helper.restore("", (byte) 87, 69);
			encryptedStrings[22] = StringDecoder21Helper.unpack("", (byte) 87, 66);
			encryptedStrings[23] = StringDecoder25.unmask("", (byte) 87, 68);
			encryptedStrings[24] = StringDecoder13Helper.decode("", (byte) 87, 65);
			encryptedStrings[25] = StringDecoder02.resolve("", (byte) 87, 70);
			break;
		    case 2:
			encryptedStrings[0] = StringDecoder25.resolve("", (byte) 87, 70);
			break;
		    case 4:
			encryptedStrings[0] = StringDecoder12Helper.resolve("", (byte) 87, 70);
			break;
		    default:
			break;
		}
	    }
	} catch (Throwable thrown) {
	    throw rethrow(thrown);
	}
    }

    static PlayerDataManager create(BukkitPluginBootstrap plugin, Server server, Player player) {
	PlatformScheduler handler = ChatUtils.hasNewApi() ? new PlayerScheduler(plugin.getPlugin(), player)
	    : plugin.setDebugMode(false);
	return new PlayerDataManager(player, server, handler);
    }

    public static PlayerDataManager of(BukkitPluginBootstrap plugin, Server server, Object object) {
	if (object instanceof String) {
	    Player player = server.getPlayerExact(((String) object).toLowerCase(Locale.ENGLISH));
	    if (player == null) {
		return null;
	    }
	    return getOrCreate(plugin, server, player);
	}

	if (object instanceof Player) {
	    return getOrCreate(plugin, server, (Player) object);
	}

	throw new IllegalArgumentException(lookupString(10, 11) + object + lookupString(11, 12)
	    + (object != null ? object.getClass().getCanonicalName() : lookupString(12, 13)));
    }

    @Generated
    private PlayerDataManager(Player player, Server server, PlatformScheduler handler) {
	this.player = player;
	this.server = server;
	this.handler = handler;
    }

    @Override
    public boolean hasPermission(String permission) {
	return player.hasPermission(permission);
    }

    @Override
    public void sendPluginMessage(PluginFacade<?> plugin, ChatMode tag, Object channel, byte[] data) {
	if (channel instanceof String) {
	    player.sendPluginMessage((Plugin) plugin.getPlugin(), (String) channel, data);
	} else {
	    throw new IllegalArgumentException(lookupString(13, 8));
	}
    }

    @Override
    public <T> T getPlayer() {
	return (T) player;
    }

    @Override
    @Nullable
    public InetSocketAddress findAddress() {
	try {
	    return player.getAddress();
	} catch (NullPointerException e) {
	    return null;
	}
    }

    @Override
    public void connect(String previous, String result, int caps, int emojis, int keywords) {
	ChatHandler.getInstance().sendTitle(player,
	    ChatColorFormatter.lowerTagsToEntities(previous, true),
	    ChatColorFormatter.lowerTagsToEntities(result, true),
	    caps, emojis, keywords);
    }

    @Override
    public void setTheme(String cmd) {
	player.chat(cmd);
    }

    @Override
    public int hashCode() {
	return Objects.hash(new Object[] {uuid, player});
    }

    @Override
    public String toString() {
	return lookupString(14, 9) + uuid + lookupString(15, 10) + player + '}';
    }

    @Override
    public void sendRaw(String nick) {
	player.setDisplayName(nick);
    }

    // Looks up and invokes the bootstrapped call site that decrypts a string of this class
    private static String lookupString(int cell, int index) {
	Linkage linked = Linkage.cells.get(cell);
	if (linked == null) {
	    try {
		linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
		    MethodType.methodType(String.class, int.class, long.class)), null);
	    } catch (LinkageError error) {
		linked = Linkage.keep(cell, null, error);
	    }
	}
	try {
	    return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, STRING_KEY);
	} catch (Throwable thrown) {
	    throw rethrow(thrown);
	}
    }

    private static MethodHandle bootstrapHandle() {
	Linkage linked = Linkage.cells.get(1);
	if (linked == null) {
	    try {
		linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PlayerDataManager.class, "",
		    MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class)), null);
	    } catch (ReflectiveOperationException error) {
		linked = Linkage.keep(1, null, Linkage.failure(error));
	    } catch (LinkageError error) {
		linked = Linkage.keep(1, null, error);
	    }
	}
	return (MethodHandle) linked.get();
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
	try {
	    return new MutableCallSite(lookup.findStatic(PlayerDataManager.class,
		new String(new byte[] {97}, StandardCharsets.UTF_8),
		MethodType.fromMethodDescriptorString(StringDecoder01.unscramble("", (byte) 61, 67),
		    PlayerDataManager.class.getClassLoader())).asType(type));
	} catch (Exception e) {
	    throw new RuntimeException(StringDecoder02.decode("", (byte) 61, 65) + name
		+ StringDecoder03.unpack("", (byte) 61, 66) + type.toString(), e);
	}
    }

    @Override
    public void sendObject(Object object) {
	if (object instanceof String) {
	    if (sendMethod != null) {
		ReflectionHelper.invokeSafe(sendMethod, player,
		    new Object[] {LegacyTextUtil.deserializeOptionalUrls((String) object, true)});
	    } else {
		player.sendMessage(ChatColorFormatter.lowerTagsToEntities((String) object, true));
	    }

	} else if (sendMethod != null && object instanceof Component) {
	    ReflectionHelper.invokeSafe(sendMethod, player, new Object[] {object});

	} else {
	    if (spigotClass == null || spigotMethod == null
		|| componentSendMethod == null || !(object instanceof BaseComponent)) {
		throw new IllegalArgumentException(lookupString(16, 4) + object + lookupString(17, 5)
		    + object.getClass().getCanonicalName());
	    }
	    try {
		Object spigot = spigotMethod.invoke(player, new Object[0]);
		componentSendMethod.invoke(spigot, new Object[] {object});
	    } catch (ReflectiveOperationException e) {
		throw new RuntimeException(lookupString(18, 3) + getName(), e);
	    }
	}
    }

    @Override
    public boolean isOnline() {
	Player player = this.server.getPlayerExact(this.player.getName());
	if (player != null && player.equals(this.player)) {
	    return true;
	}
	return false;
    }

    private static PlayerDataManager getOrCreate(BukkitPluginBootstrap plugin,
	Server server, Player player) {
	PlayerDataManager manager = playerCache.get(player);
	if (manager != null) {
	    return manager;
	}
	if (ErrorLogger.isDebugEnabled()) {
	    StackTraceElement[] stacks = new Exception().getStackTrace();
	    String stack = stacks.length > 0 ? stacks[Math.min(3, stacks.length - 1)].toString()
		: lookupString(19, 14);
	    ErrorLogger.logDebug(lookupString(20, 15), new Object[] {player.getName(), stack});
	}
	return create(plugin, server, player);
    }

    @Override
    public Optional<String> getOptionalTag() {
	try {
	    return Optional.of(player.getLocale());
	} catch (NoSuchMethodError e) {
	    if (localeField == null) {
		return Optional.empty();
	    }

	    Object handle = NmsClassHelper.getPlayerHandle(player);
	    if (handle == null) {
		return Optional.empty();
	    }

	    try {
		return Optional.ofNullable((String) localeField.get(handle));
	    } catch (Exception e2) {
		return Optional.empty();
	    }
	}
    }

    @Override
    public void sendText(String text) {
	MessageSender.getInstance().send(player, ChatColorFormatter.lowerTagsToEntities(text, true));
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
    public String getDisplayName() {
	return player.getDisplayName();
    }

    @Override
    public ChatSettings2 getSettings() {
	if (messageSender == null) {
	    messageSender = (msg, tags) -> {
		if (!player.isOnline()) {
		    return;
		}
		try {
		    NmsClassHelper.invokeOnPlayer(player, msg);
		    for (Object tag : tags) {
			NmsClassHelper.invokeOnPlayer(player, tag);
		    }
		} catch (ReflectiveOperationException e) {
		    throw new RuntimeException(lookupString(21, 16) + getName(), e);
		}
	    };
	}
	return messageSender;
    }

    @Override
    public void disconnect() {
	ChatHandler.getInstance().handlePlayer(player);
    }

    @Override
    public CompletableFuture<Void> sendAsync(String text) {
	return ChatUtils.kickPlayer(player, ChatColorFormatter.lowerTagsToEntities(text, true));
    }

    @Override
    public boolean isConnected() {
	return player.hasMetadata(lookupString(22, 0))
	    || player.hasMetadata(lookupString(23, 1))
	    || player.hasMetadata(lookupString(24, 2));
    }

    @Override
    public boolean equals(Object object) {
	if (object == null || getClass() != object.getClass()) {
	    return false;
	}
	PlayerDataManager other = (PlayerDataManager) object;
	return Objects.equals(uuid, other.uuid)
	    && Objects.equals(player, other.player);
    }

    @Override
    public PlatformScheduler getServerInfo() {
	return handler;
    }

    public static boolean supportsComponents() {
	return sendMethod != null;
    }

    @Override
    public int getPort() {
	if (pingField == null) {
	    return 0;
	}

	Object handle = NmsClassHelper.getPlayerHandle(player);
	if (handle == null) {
	    return 0;
	}

	try {
	    return (Integer) pingField.get(handle);
	} catch (Exception e) {
	    ErrorLogger.logWarning(lookupString(25, 6) + this + lookupString(26, 7), e, new Object[0]);
	    return 0;
	}
    }

    @Override
    public void setNickname(String nick) {
	String command = nick;
	if (command.length() >= 2 && command.charAt(0) == '/') {
	    command = command.substring(1);
	}

	server.dispatchCommand(player, command);
    }

    // Resolved by the name "a" from the string call site bootstrap
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
	long cipherKey = key ^ 0x64L ^ 0x88eed913f787fa3bL;
	if (decryptedStrings[index] == null) {
	    Cipher cipher;
	    SecretKeyFactory keyFactory;
	    try {
		cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
		keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
	    } catch (Exception e) {
		throw new RuntimeException(StringDecoder07.decode("", (byte) 110, 65));
	    }

	    byte[] keyBytes = new byte[8];
	    keyBytes[0] = (byte) ((int) (cipherKey >>> 56));
	    for (int i = 1; i < 8; i++) {
		keyBytes[i] = (byte) ((int) (cipherKey << i * 8 >>> 56));
	    }

	    cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
	    decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
	}

	return decryptedStrings[index];
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	throw (T) thrown;
    }

    private static final class Linkage {
	static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(27);
	final Object value;
	final LinkageError error;

	Linkage(Object value, LinkageError error) {
	    this.value = value;
	    this.error = error;
	}

	static Linkage keep(int cell, Object value, LinkageError error) {
	    cells.compareAndSet(cell, null, new Linkage(value, error));
	    return cells.get(cell);
	}

	Object get() {
	    if (error != null) {
		throw error;
	    }
	    return value;
	}

	static Object site(MethodHandle bootstrap, Object... arguments) {
	    try {
		Object made = bootstrap.invokeWithArguments(arguments);
		if (!(made instanceof CallSite)) {
		    throw new ClassCastException();
		}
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
	    error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
	    return error;
	}
    }
}
