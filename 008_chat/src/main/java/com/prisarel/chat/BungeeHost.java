package com.prisarel.chat;

import com.prisarel.chat.loader.LoaderBootstrap;
import com.prisarel.chat.loader.platform.BungeeLoader;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;

public class BungeeHost implements LoaderBootstrap, SelectableDelegate,
		PluginBridge2<BungeeLoader> {
	
	// Keys handed to the string decryptor together with the string index
	private static final long STRING_KEY_XOR = Long.reverse(8870036847546736733L)
			^ Long.reverse(4755801206503243776L);
	private static final long STRING_KEY_PLAIN = Long.reverse(4114235641043492957L);
	private static Method getServersMethod;
	private final BungeeLoader bungeeLoader;
	private final ProxyPluginBridge commandRegistry;
	final ChatComponent core;
	private final PluginLogger logger;
	private boolean enabled = true;
	private static long cipherMask;
	private static String[] decryptedStrings;
	private static String[] encryptedStrings;

	public ChannelRegistrar2 getConfig() {
		return (ChannelRegistrar2) core.getConfig();
	}

	@Nullable
	public Map<String, ServerInfo> getServers() {
		return (Map) ReflectionHelper.invoke(getServersMethod, getPluginDescription(), new Object[0]);
	}

	@Override
	public ChatConsole getConfigManager() {
		return commandRegistry;
	}

	protected void onShutdown() {
		if (core.isLocked()) {
			core.getPart().onShutdown();
		}
	}

	@Override
	public String toString() {
		return core.toString();
	}

	public ProxyServer getPluginDescription() {
		return bungeeLoader.getProxy();
	}

	@Override
	public File getPluginFile() {
		return bungeeLoader.getDataFolder();
	}

	@Override
	public PluginLogger getPluginSettings() {
		return logger;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	public BungeeHost(BungeeLoader loader, String name,
			ChatOptions2 options) {
		bungeeLoader = loader;
		commandRegistry = new ProxyPluginBridge(this);
		core = new ChatComponent(name,
				bungeeLoader.getVersion(), options, this);
		logger = new JulLoggerAdapter(
				bungeeLoader.getLogger());
	}

	@Override
	public TaskScheduler getPluginLogger() {
		return getSettingsImpl();
	}

	@Override
	public String getVersion() {
		return core.className;
	}

	public void disable() {
		core.shutdown();
		enabled = false;
	}

	protected void onLoad() {
		if (core.isLocked()) {
			core.getPart().onLoad();
		}
	}

	@Override
	public ChatComponent target() {
		return core;
	}

	// Call-site bootstrap: links a call site to the static string decryptor named "a"
	private static Object bootstrap(
			MethodHandles.Lookup lookup, String name,
			MethodType type) {
		try {
			return new MutableCallSite(lookup
					.findStatic(BungeeHost.class,
							new String(new byte[] {
						97
					}, StandardCharsets.UTF_8), MethodType
							.fromMethodDescriptorString(StringDecoderB3.unmask("",
									(byte) 60, 67),
									BungeeHost.class.getClassLoader()))
					.asType(type));
		} catch (Exception e) {
			throw new RuntimeException(StringDecoderF2.reveal("",
					(byte) 60, 69) + name
					+ StringDecoderE2.decrypt("", (byte) 60, 66) + type.toString(), e);
		}
	}

	@Override
	public BungeeLoader getPlugin() {
		return bungeeLoader;
	}

	@Override
	public String getIdentifier() {
		return core.prefix;
	}

	public BungeeTaskScheduler getSettingsImpl() {
		return (BungeeTaskScheduler) core.getState2();
	}

	// Decrypts and caches the string at the given index
	private static String a(int index, long keyOffset) throws InvalidAlgorithmParameterException,
			InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
		long mix = keyOffset ^ 0x42L ^ 0xf190d0bc5eb5c748L;
		if (decryptedStrings[index] == null) {
			Cipher cipherInstance;
			SecretKeyFactory secretKeyFactoryInstance;
			try {
				cipherInstance = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
				secretKeyFactoryInstance = SecretKeyFactory
						.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new RuntimeException(StringCipherC.restore("",
						(byte) 111, 70));
			}
			byte[] bytes = new byte[8];
			bytes[0] = (byte) (int) (mix >>> 56);
			for (int i = 1; i < 8; i++) {
				bytes[i] = (byte) (int) (mix << i * 8 >>> 56);
			}
			cipherInstance.init(2, secretKeyFactoryInstance.generateSecret(new DESKeySpec(bytes)),
					new IvParameterSpec(new byte[8]));
			decryptedStrings[index] = new String(
					cipherInstance.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
					StandardCharsets.UTF_8);
		}
		return decryptedStrings[index];
	}

	// Calls the decryptor, passing its checked exceptions on unchecked
	private static String decryptString(int index, long key) {
		try {
			return a(index, key);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	public void reload() {
		enabled = false;
		MessageDecoder.reload(bungeeLoader);
	}

	public void load() {
		enabled = true;
		core.start2();
	}

	@Override
	public MessageCodec getVersionInfo() {
		return getConfig();
	}

	protected void onConfigReload() {
		if (core.isLocked()) {
			core.getPart().onConfigReload();
		}
	}

	private static void initEncryptedStrings() {
		try {
			cipherMask = -5042794296499169058L;
			long mix = cipherMask ^ 0xf190d0bc5eb5c748L;
			Cipher cipherInstance = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
			SecretKeyFactory secretKeyFactoryInstance = SecretKeyFactory
					.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
			byte[] bytes = new byte[8];
			bytes[0] = (byte) (int) (mix >>> 56);
			for (int i = 1; i < 8; i++) {
				bytes[i] = (byte) (int) (mix << i * 8 >>> 56);
			}
			cipherInstance.init(2, secretKeyFactoryInstance.generateSecret(new DESKeySpec(bytes)),
					new IvParameterSpec(new byte[8]));
			for (int i = 0, cases = 1; i < cases; i++) {
				switch (i) {
					case 0:
						encryptedStrings[0] = StringDecoder14.decode("",
								(byte) 23, 65);
						encryptedStrings[1] = StringDecoderA2.decode("",
								(byte) 23, 65);
						encryptedStrings[2] = StringDecoderG2.decode("",
								(byte) 23, 65);
						encryptedStrings[3] = StringDecoderB2.decrypt("",
								(byte) 23, 66);
						encryptedStrings[4] = StringDecoderF.unmask("",
								(byte) 23, 67);
						encryptedStrings[5] = StringDecoderH.reveal("",
								(byte) 23, 69);
						encryptedStrings[6] = StringDecoderD3.unscramble("",
								(byte) 23, 68);
						encryptedStrings[7] = StringDecoder14.reveal("",
								(byte) 23, 69);
						encryptedStrings[8] = StringDecoder14.decode("",
								(byte) 23, 65);
						encryptedStrings[9] = FormatStringDecoderA.decode("",
								(byte) 23, 65);
						encryptedStrings[10] = StringDecoderC3.decrypt("",
								(byte) 23, 66);
						encryptedStrings[11] = StringDecoder14.decode("",
								(byte) 23, 65);
						encryptedStrings[12] = StringDecoderD3.unscramble("",
								(byte) 23, 68);
						encryptedStrings[13] = StringDecoderA2.reveal("",
								(byte) 23, 69);
						encryptedStrings[14] = StringDecoderB.unmask("",
								(byte) 23, 67);
						encryptedStrings[15] = StringDecoderG2.reveal("",
								(byte) 23, 69);
						break;
					case 1:
						encryptedStrings[0] = FormatStringDecoderA.unmask("",
								(byte) 23, 67);
						encryptedStrings[1] = StringDecoderH.decrypt("",
								(byte) 23, 66);
						encryptedStrings[2] = StringDecoderB3.reveal("",
								(byte) 23, 69);
						encryptedStrings[3] = StringDecoderB.decode("",
								(byte) 23, 65);
						encryptedStrings[4] = AltEncodedFirstEntry.decode("",
								(byte) 23, 65);
						encryptedStrings[5] = StringDecoder02.restore("",
								(byte) 23, 70);
						encryptedStrings[6] = StringDecoderA2.decode("",
								(byte) 23, 65);
						encryptedStrings[7] = StringDecoderC3.restore("",
								(byte) 23, 70);
						encryptedStrings[8] = StringDecoderG3.unmask("",
								(byte) 23, 67);
						encryptedStrings[9] = StringDecoderB3.decrypt("",
								(byte) 23, 66);
						encryptedStrings[10] = ChannelStrings.unscramble("",
								(byte) 23, 68);
						encryptedStrings[11] = StringDecoderB.unmask("",
								(byte) 23, 67);
						encryptedStrings[12] = StringDecoder02.unmask("",
								(byte) 23, 67);
						encryptedStrings[13] = AltEncodedFirstEntry.decode("",
								(byte) 23, 65);
						encryptedStrings[14] = StringDecoderD.unmask("",
								(byte) 23, 67);
						encryptedStrings[15] = StringDecoderF2.reveal("",
								(byte) 23, 69);
						break;
					case 2:
						encryptedStrings[0] = StringDecoderF.decrypt("",
								(byte) 23, 66);
						break;
					case 4:
						encryptedStrings[0] = StringDecoderA2.decode("",
								(byte) 23, 65);
						break;
				}
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	@Override
	public Object getSetting(int type) {
		int i = type;
		switch (i) {
			case 0: {
				Map<String, InetSocketAddress> socks = new HashMap<String, InetSocketAddress>();
				try {
					Accessor accessor = new Accessor(
							new File(getPluginFile().getParentFile().getParentFile(),
									decryptString(0, STRING_KEY_XOR)));
					for (String str : accessor.getKeys(decryptString(1, STRING_KEY_XOR))) {
						String prop = accessor.getString(decryptString(2, STRING_KEY_XOR)
								+ str + decryptString(3, STRING_KEY_XOR));
						if (prop == null || prop.isEmpty())
							continue;
						String[] args = prop.split(decryptString(4, STRING_KEY_PLAIN));
						String host = args[0];
						int port = args.length > 1
								? NumberParser.parseIntegerOr(args[1],
										Integer.valueOf(0)).intValue()
								: 0;
						socks.put(str, new InetSocketAddress(host, port));
					}
				} catch (Throwable e) {
					return decryptString(5, STRING_KEY_XOR);
				}
				StringBuilder result = new StringBuilder();
				for (InetSocketAddress socket : socks.values()) {
					// Local, wildcard and matched ranges, and hosts that fail to resolve, are masked
					boolean masked;
					String host;
					if (!socket.isUnresolved()) {
						InetAddress address = socket.getAddress();
						masked = address.isLoopbackAddress()
								|| address.isAnyLocalAddress()
								|| CidrMatcher.ZERO_ADDRESS.matches(address)
								|| CidrMatcher.ANY_ADDRESS.matches(address)
								|| CidrMatcher.LOCAL_ADDRESS.matches(address);
						host = address.getHostAddress();
					} else {
						masked = false;
						host = socket.getHostName();
						if (host == null) {
							masked = true;
						} else {
							try {
								host = InetAddress.getByName(host).getHostAddress();
							} catch (UnknownHostException e) {
								masked = true;
							}
						}
					}
					if (result.length() > 0) {
						result.append(decryptString(6, STRING_KEY_XOR));
					}
					if (masked) {
						result.append(decryptString(7, STRING_KEY_PLAIN));
					} else {
						result.append(host);
					}
					result.append(decryptString(8, STRING_KEY_PLAIN));
					result.append(socket.getPort());
				}
				return result.toString();
			}
			case 1:
				try {
					Accessor accessor = new Accessor(
							new File(getPluginFile().getParentFile().getParentFile(),
									decryptString(9, STRING_KEY_PLAIN)));
					Collection<Map<String, String>> items = (Collection<Map<String, String>>) accessor
							.getMaps(decryptString(10, STRING_KEY_XOR));
					if (items == null || items.isEmpty()) {
						return 0;
					}
					String extracted = items.iterator().next()
							.get(decryptString(11, STRING_KEY_XOR));
					if (extracted == null || extracted.isEmpty()) {
						return 0;
					}
					String[] args = extracted.split(decryptString(12, STRING_KEY_PLAIN));
					return args.length > 1 ? NumberParser
							.parseIntegerOr(args[1], Integer.valueOf(0)).intValue() : 0;
				} catch (Throwable e) {
					return 0;
				}
			default:
				return null;
		}
	}

	protected void onUpdate() {
		if (core.isLocked()) {
			core.getPart().onUpdate();
		}
	}

	protected PluginInfo3[] createHandlers() {
		return new ChatInfo[0];
	}

	public void enable() {
		core.load();
	}

	private static <T extends Throwable> RuntimeException rethrow(
			Throwable x) throws T {
		throw (T) x;
	}

	static {
		decryptedStrings = new String[16];
		encryptedStrings = new String[16];
		initEncryptedStrings();
		getServersMethod = ReflectionHelper.findMethod(ProxyServer.class,
				decryptString(13, STRING_KEY_PLAIN),
				new Class[0]);
		if (getServersMethod == null) {
			getServersMethod = ReflectionHelper.findMethod(ProxyServer.class,
					decryptString(14, STRING_KEY_PLAIN),
					new Class[0]);
		}
		if (getServersMethod == null) {
			throw new IllegalArgumentException(
					decryptString(15, STRING_KEY_XOR));
		}
	}
}
