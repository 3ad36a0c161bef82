/*
 * Adapts a ChatPlugin to the ChatConsole interface. Most overrides either wrap the plugin or its
 * Bukkit Server in a new adapter object or forward a lifecycle call such as preLoad, preEnable,
 * postEnable or preDisable. The remaining work checks the plugin description's name, authors and
 * website against expected values and assembles version text, and each of those strings comes from
 * a private static helper rather than a literal. Each helper links once, through its own slot in
 * the CallSiteLinkCell table, to a call site built by a bootstrap method handle, and then invokes
 * that site's (int, long) to String target. Method a is the decrypting end: it turns a Base64
 * entry of encryptedStrings into text with DES and memoises it in decryptedStrings. The static
 * initializer must size and fill both arrays before any helper runs.
 */
package com.prisarel.chat;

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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.RequiredArgsConstructor;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Lombok generates the only constructor, which takes the single final field plugin.
 */
@RequiredArgsConstructor
final class PluginIntegrityChecker implements ChatConsole {

	/**
	 * Lazily filled cache indexed like encryptedStrings. A null slot means that entry has not been
	 * decrypted yet.
	 */
	private static String[] decryptedStrings;
	/**
	 * Base64 ciphertexts written by initStrings. Method a reads slot i only while
	 * decryptedStrings[i] is still null.
	 */
	private static String[] encryptedStrings;
	private static long stringSeed;
	/**
	 * The shift-or expressions here and in the static block rotate their literal. Java masks an
	 * int shift distance to its low five bits, so a distance above 31 wraps modulo 32.
	 */
	private static int versionPrefixIndex = 0 >>> 245 | 0 << ~245 + 1;
	/**
	 * Fields named KeyA and KeyB are always XORed together at their call site, and each index with
	 * a Mask field is ANDed with it, so they are only consumed in those pairs.
	 */
	private static long stringKeyA = Long.reverse(-798312661662783684L);
	private static long stringKeyB = Long.reverse(-1873497444986126336L);
	private static int versionIndex;
	private static long versionKey;
	private static int reloadMsgIndex;
	private static long reloadMsgKeyA;
	private static long reloadMsgKeyB;
	/**
	 * The flag fields feed isAllowed, which tests only bit 0 of the last value assigned to its
	 * local flags.
	 */
	private static int defaultFlags;
	private static int nameMsgPrefixIndex;
	private static long nameMsgPrefixKeyA;
	private static long nameMsgPrefixKeyB;
	private static int nameMsgSuffixIndex;
	private static long nameMsgSuffixKey;
	private static int nameFlag;
	private static int authorIndex;
	private static int authorMask;
	private static long authorKey;
	private static int authorMsgIndex;
	private static long authorMsgKeyA;
	private static long authorMsgKeyB;
	private static int authorFlag;
	private static int websiteIndex;
	private static int websiteMask;
	private static long websiteKey;
	private static int websiteMsgPrefixIndex;
	private static long websiteMsgPrefixKeyA;
	private static long websiteMsgPrefixKeyB;
	private static int websiteMsgSuffixIndex;
	private static long websiteMsgSuffixKeyA;
	private static long websiteMsgSuffixKeyB;
	private static int websiteFlag;
	/**
	 * Lengths of decryptedStrings and encryptedStrings. The static block sets them and then
	 * allocates the arrays.
	 */
	private static int decryptedLength;
	private static int encryptedLength;

	/**
	 * Target of every forwarded lifecycle call, and the source of the Server and plugin
	 * description that the adapters and checks use.
	 */
	final ChatPlugin plugin;

	@Override
	public Argument getChannelName() {
		// Each call builds a fresh adapter and nothing is cached, so repeated calls return
		// distinct instances.
		return new PlayerCacheListener(plugin.getServer());
	}

	@Override
	public Argument getChannel() {
		ChatPlugin chatPlugin = plugin;
		return new PluginArgument(chatPlugin);
	}

	@Override
	public MessageCodec getSession() {
		return new PluginChannelHandler(plugin);
	}

	@Override
	public PluginInfo3[] getPlugins() {
		return this.plugin.createCommands();
	}

	@Override
	public ChatMessage3 getHistory() {
		Server server = plugin.getServer();
		// The fourth argument joins a helper-built prefix, the Bukkit version, a helper-built
		// separator and the server version again. The helpers run on every call, but a hands back
		// its cached text after the first decryption of each slot.
		return new ChatMessage3(server.getName(), 
				server.getVersion(),
				versionPrefix(versionPrefixIndex, stringKeyA ^ stringKeyB) +
				server.getBukkitVersion() + versionSeparator(versionIndex, versionKey) + 
				server.getVersion(),
				DatabaseKind.DEFAULT,
				ServerEnvironment.getInstance().describe());
	}

	@Override
	public void refresh() {
		// The lifecycle overrides forward to hooks with different names: refresh to postEnable,
		// flush to preDisable, save to preEnable and clearChat to preLoad.
		ChatPlugin chatPlugin = plugin;
		chatPlugin.postEnable();
	}

	@Override
	public void flush() { 
		ChatPlugin chatPlugin = this.plugin;
		chatPlugin.preDisable();
	}

	@Override
	public ChatScheduler getFilter() {
		// Wraps the object returned by plugin.getPlugin(), not the ChatPlugin itself.
		return new ChatPluginInstance(plugin.getPlugin());
	}

	@Override
	public PlayerRegistry getSettings() {
		Server server = plugin.getServer();
		// The console sender is adapted together with its server, so the platform object carries
		// both.
		return new BukkitPlatform(server, ConsoleSenderAdapter.create(server, server.getConsoleSender()));
	}

	@Override
	public void reload() {
		try {
			// The preload branch runs only on servers at or above PRELOAD_THRESHOLD. Below it,
			// only OnlinePlayers.init runs.
			if (ServerVersion.current().isAtLeast(ServerVersion.PRELOAD_THRESHOLD)) {
				// Touch these classes so they are loaded now
				ServerVersion.current();
				ChatSender.getInstance();
				MessageSender.getInstance();
				ServerEnvironment.getInstance();
				MessageType.values();
				Compatibility.load();
			}

			// Runs on every server version, after the optional preload.
			OnlinePlayers.init(plugin);
			return;
		} catch (Throwable e) {
			// Any Throwable, Errors from class initialisation included, is wrapped in a
			// RuntimeException that keeps the original as its cause, so callers see a single
			// unchecked type.
			throw new RuntimeException(loadErrorMessage(reloadMsgIndex, reloadMsgKeyA ^ reloadMsgKeyB), e);
		}
	}

	@Override
	public void save() {
		ChatPlugin chatPlugin = plugin;
		chatPlugin.preEnable();
	}

	@Override
	public void clearChat() {
		ChatPlugin chatPlugin = this.plugin;
		chatPlugin.preLoad();
	}

	@Override
	public PluginDataStore getMessage() {
		// Passes this console so the adapter can call back into it.
		return new YamlConfigAdapter2(this);
	}

	@Override
	public boolean isAllowed(String resourceName) {
		// Each failing check below overwrites flags rather than OR-ing into it, so only the last
		// failing check decides the final value.
		int flags = PluginIntegrityChecker.defaultFlags;
		PluginDescriptionFile description = this.plugin.getPlugin().getDescription();
		String pluginName = description.getName();
		// The comparison is exact and case-sensitive. A null resourceName fails equals and so
		// counts as a name mismatch.
		if (!pluginName.equals(resourceName)) {
			// The log line names the plugin through plugin.getPlugin().getName(), not through the
			// description's name.
			Logs.logInfo(nameMismatchPrefix(nameMsgPrefixIndex, nameMsgPrefixKeyA ^ nameMsgPrefixKeyB) + plugin.getPlugin().getName() +
					nameMismatchSuffix(nameMsgSuffixIndex, nameMsgSuffixKey));
			flags = nameFlag;
		}

		// Passes only if the expected author appears anywhere in the description's author list.
		if (!description.getAuthors().contains(
				expectedAuthor(authorIndex & authorMask, authorKey))) {
			Logs.logInfo(authorMismatchMessage(authorMsgIndex, authorMsgKeyA ^ authorMsgKeyB));
			flags = authorFlag;
		}

		// A description with no website skips this check entirely, so a missing website never sets
		// websiteFlag.
		if (description.getWebsite() != null && !description.getWebsite().equals(
				expectedWebsite(websiteIndex & websiteMask, websiteKey))) {
			Logs.logInfo(websiteMismatchPrefix(websiteMsgPrefixIndex, websiteMsgPrefixKeyA ^ websiteMsgPrefixKeyB) + 
					description.getWebsite() + websiteMismatchSuffix(websiteMsgSuffixIndex, websiteMsgSuffixKeyA ^ websiteMsgSuffixKeyB));
			flags = websiteFlag;
		}

		// nameFlag, authorFlag and websiteFlag each evaluate to 1 and defaultFlags to 0. The
		// result is therefore true when at least one of the three checks failed, and false when
		// all passed.
		return (flags & 1) != 0;
	}

	static {
		// Integer.reverse(Integer.MIN_VALUE) moves the top bit down to bit 0, giving 1.
		versionIndex = Integer.reverse(Integer.MIN_VALUE);
		versionKey = Long.reverse(1363415159475054396L);
		reloadMsgIndex = Integer.reverse(1073741824);
		reloadMsgKeyA = Long.reverse(-798312661662783684L);
		reloadMsgKeyB = Long.reverse(-1873497444986126336L);
		// Integer.reverse(0) is 0, so isAllowed starts with bit 0 clear.
		defaultFlags = Integer.reverse(0);
		nameMsgPrefixIndex = 768 >>> 136 | 768 << ~136 + 1;
		nameMsgPrefixKeyA = Long.reverse(-798312661662783684L);
		nameMsgPrefixKeyB = Long.reverse(-1873497444986126336L);
		nameMsgSuffixIndex = Integer.reverse(536870912);
		nameMsgSuffixKey = Long.reverse(1363415159475054396L);
		// Worked rotation: a distance of 137 wraps to 9 and a distance of -137 wraps to 23. So 512
		// >>> 9 is 1, and 512 << 23 overflows to 0, giving nameFlag 1.
		nameFlag = (512 >>> 137 | 512 << ~137 + 1) & ~0;
		authorIndex = 41943040 >>> 151 | 41943040 << ~151 + 1;
		// Integer.reverse(-1) is -1, so authorIndex & authorMask equals authorIndex.
		authorMask = Integer.reverse(-1);
		authorKey = Long.reverse(1363415159475054396L);
		authorMsgIndex = (768 >>> 71 | 768 << -71) & ~0;
		authorMsgKeyA = Long.reverse(-798312661662783684L);
		authorMsgKeyB = Long.reverse(-1873497444986126336L);
		authorFlag = (512 >>> 73 | 512 << ~73 + 1) & ~0;
		websiteIndex = Integer.reverse(-536870912);
		// Rotating -1 by any distance leaves -1, so websiteMask keeps every bit of websiteIndex.
		websiteMask = (-1 >>> 66 | -1 << -66) & ~0;
		websiteKey = Long.reverse(1363415159475054396L);
		websiteMsgPrefixIndex = 131072 >>> 142 | 131072 << ~142 + 1;
		websiteMsgPrefixKeyA = Long.reverse(-798312661662783684L);
		websiteMsgPrefixKeyB = Long.reverse(-1873497444986126336L);
		websiteMsgSuffixIndex = (2304 >>> 168 | 2304 << ~168 + 1) & ~0;
		websiteMsgSuffixKeyA = Long.reverse(-798312661662783684L);
		websiteMsgSuffixKeyB = Long.reverse(-1873497444986126336L);
		websiteFlag = Integer.reverse(Integer.MIN_VALUE);
		decryptedLength = 2621440 >>> 178 | 2621440 << ~178 + 1;
		encryptedLength = Integer.reverse(1342177280);
		// The arrays are allocated only after their lengths are set, and initStrings is called
		// last because it writes into encryptedStrings.
		decryptedStrings = new String[decryptedLength];
		encryptedStrings = new String[encryptedLength];
		initStrings();
	}

	/**
	 * Any failure here, checked or unchecked, escapes through rethrow, so the class fails to
	 * initialise instead of running with empty tables.
	 */
	private static void initStrings() {
		try {
			stringSeed = 4387957000412845871L;
			long decryptionKey = stringSeed ^ 0x768d2f6a91472f05L;
			Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
			byte[] keyBytes = new byte[8];
			// Byte 0 is the top byte of the long. For i from 1 to 7, shifting left by 8*i and then
			// unsigned right by 56 isolates byte i counting from the top. For 0x0102030405060708L
			// the bytes come out as 01 through 08, the big-endian encoding.
			keyBytes[0] = (byte) (decryptionKey >>> 8 * 7);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (decryptionKey << i * 8 >>> 8 * 7);
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret (new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			int chunks = 1;
			for (int chunk = 0; chunk < chunks; chunk++) {
				switch (chunk) {
				case 0:
					encryptedStrings[0] = TextCodec.decode("",
							(byte) 22, 68);
					encryptedStrings[1] = CharCodec.unmask("",
							(byte) 22, 66);
					encryptedStrings[2] = LiteralCodec.decrypt("",
							(byte) 22, 69);
					encryptedStrings[3] = LiteralCodec.restore("",
							(byte) 22, 70);
					encryptedStrings[4] = StringMask.restore("",
							(byte) 22, 70);
					encryptedStrings[5] = TextMask.unscramble("",
							(byte) 22, 65);
					encryptedStrings[6] = CharMask.unscramble("",
							(byte) 22, 65);
					encryptedStrings[7] = LiteralMask.decode("",
							(byte) 22, 68);
					encryptedStrings[8] = StringScrambler.unscramble("",
							(byte) 22, 65);
					encryptedStrings[9] = TextScrambler.decrypt("",
							(byte) 22, 69);
					break;
				case 1:
					encryptedStrings[0] = CharScrambler.decrypt("",
							(byte) 22, 69);
					encryptedStrings[1] = LiteralScrambler.decode("",
							(byte) 22, 68);
					encryptedStrings[2] = StringDecoderD.unmask("",
							(byte) 22, 66);
					encryptedStrings[3] = LiteralMask.decode("",
							(byte) 22, 68);
					encryptedStrings[4] = LiteralCodec.unmask("",
							(byte) 22, 66);
					encryptedStrings[5] = StringShuffler.unscramble("",
							(byte) 22, 65);
					encryptedStrings[6] = TextShuffler.unscramble("",
							(byte) 22, 65);
					encryptedStrings[7] = CharCodec.unmask("",
							(byte) 22, 66);
					encryptedStrings[8] = LiteralMask.restore("",
							(byte) 22, 70);
					encryptedStrings[9] = CharShuffler.decode("",
							(byte) 22, 68);
					break;
				case 2:
					encryptedStrings[0] = StringDecoderD.decrypt("",
							(byte) 22, 69);
					break;
				case 4:
					encryptedStrings[0] = LiteralShuffler.unmask("",
							(byte) 22, 66);
					break;
				default:
					break;
				}
			}
		} catch (Throwable thrown) {
			// Written as a throw so the compiler sees that the method ends here. rethrow itself
			// never returns.
			throw rethrow(thrown);
		}
	}

	/**
	 * The cast to T is erased at run time, so the original Throwable is thrown unchanged even when
	 * it is a checked exception that no throws clause declares.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	// Looked up by name "a" from the call-site bootstrap.
	private static String a(int i, long arg1) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
		// The incoming key is unmasked with two XOR constants. The DES key bytes are then derived
		// the same way as in initStrings.
		long decryptionKey = arg1 ^ 0x67L;
		decryptionKey ^= 0x768d2f6a91472f05L;
		// Decryption runs only on the first request for slot i. Once cached, the slot is returned
		// whatever key later calls pass. Two threads racing here may both decrypt and both write
		// the slot.
		if (decryptedStrings[i] == null) {
			Cipher cipher;
			SecretKeyFactory keyFactory;
			try {
				cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
				keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new RuntimeException(
						StringDecoderF2.decrypt("", (byte) 65, 69));
			}
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (decryptionKey >>> 8 * 7);
			for (int j = 1; j < 8; j++) {
				keyBytes[j] = (byte) (decryptionKey << 8 * j >>> 8 * 7);
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret (new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			// The slot is Base64-decoded, decrypted and read as UTF-8. An index outside the array
			// throws ArrayIndexOutOfBoundsException, and a wrong key surfaces from doFinal as a
			// padding or block-size exception.
			decryptedStrings[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[i])), StandardCharsets.UTF_8);
		}
		return decryptedStrings[i];
	}

	/**
	 * Has the standard bootstrap shape (Lookup, String, MethodType). It finds a static method of
	 * this class, adapts it with asType to the requested type and wraps it in a MutableCallSite.
	 */
	private static Object bootstrapStatic(MethodHandles.Lookup lookup, String name, MethodType type) {
		try {
			MutableCallSite callSite = new MutableCallSite(
					lookup.findStatic(PluginIntegrityChecker.class, 
							new String(new byte[] {97}, StandardCharsets.UTF_8),
							MethodType.fromMethodDescriptorString(BirchStrings.restore("", (byte) 118, 70), 
									PluginIntegrityChecker.class.getClassLoader())).asType(type));
			return callSite;
		} catch (Exception e) {
			// Any lookup or adaptation failure becomes a RuntimeException whose message includes
			// the requested name and type.
			throw new RuntimeException(StringDecoderD.decode(
					"",
					(byte) 118,
					68) +
					name + StringDecoderB.decrypt("", (byte) 118, 69) +
					type.toString(),
					e);
		}
	}

	/**
	 * Link-once pattern shared by all ten string helpers, each bound to its own cell. If the cell
	 * is empty, createCallSite runs the bootstrap with this class's lookup, an empty name and the
	 * bridgeTypes type, and the cell records either the call site or the LinkageError.
	 */
	private static String nameMismatchPrefix(int index, long key) {
		CallSiteLinkCell linked = CallSiteLinkCell.cells.get(0);
		if (linked == null) {
			try {
				// keep uses compareAndSet, so concurrent first callers may each build a call site,
				// but only the first stored cell is kept and every caller gets that one.
				linked = CallSiteLinkCell.keep(0, CallSiteLinkCell.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", bridgeTypes()), null);
			} catch (LinkageError error) {
				// A linkage failure is cached as well, so every later call rethrows the same error
				// without retrying.
				linked = CallSiteLinkCell.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the call shape to match exactly. The (String) cast and the (int,
			// long) arguments give (int, long)String, the type createCallSite already verified.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			// Whatever the target throws, checked or not, is rethrown unchanged.
			throw CallSiteLinkCell.passThrough(thrown);
		}
	}

	/**
	 * Cell 1 holds the bootstrap method handle shared by all helpers. Reflective failures pass
	 * through failure so they can be cached as a LinkageError like the others.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinkCell linked = CallSiteLinkCell.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteLinkCell.keep(1, MethodHandles.lookup().findStatic(PluginIntegrityChecker.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkCell.keep(1, null, CallSiteLinkCell.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkCell.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * (Lookup, String, MethodType) returning Object, the same parameter list as bootstrapStatic.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] parameters = new Class<?>[3];
		parameters[0] = MethodHandles.Lookup.class;
		parameters[1] = String.class;
		parameters[2] = MethodType.class;
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * (int, long) returning String, the type every helper's call site must expose.
	 */
	private static MethodType bridgeTypes() {
		Class<?>[] parameters = new Class<?>[2];
		parameters[0] = Integer.TYPE;
		parameters[1] = Long.TYPE;
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same link-once pattern as nameMismatchPrefix, on cell 2.
	 */
	private static String nameMismatchSuffix(int index, long key) {
		CallSiteLinkCell linked = CallSiteLinkCell.cells.get(2);
		if (linked == null) {
			try {
				linked = CallSiteLinkCell.keep(2, CallSiteLinkCell.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", bridgeTypes()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkCell.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinkCell.passThrough(thrown);
		}
	}

	/**
	 * Same pattern on cell 3. Its result is the author isAllowed looks for.
	 */
	private static String expectedAuthor(int index, long key) {
		CallSiteLinkCell linked = CallSiteLinkCell.cells.get(3);
		if (linked == null) {
			try {
				linked = CallSiteLinkCell.keep(3, CallSiteLinkCell.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", bridgeTypes()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkCell.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinkCell.passThrough(thrown);
		}
	}

	/**
	 * Same pattern on cell 4.
	 */
	private static String authorMismatchMessage(int index, long key) {
		CallSiteLinkCell linked = CallSiteLinkCell.cells.get(4);
		if (linked == null) {
			try {
				linked = CallSiteLinkCell.keep(4, CallSiteLinkCell.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", bridgeTypes()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkCell.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinkCell.passThrough(thrown);
		}
	}

	/**
	 * Same pattern on cell 5. Its result is the website isAllowed compares against.
	 */
	private static String expectedWebsite(int index, long key) {
		CallSiteLinkCell linked = CallSiteLinkCell.cells.get(5);
		if (linked == null) {
			try {
				linked = CallSiteLinkCell.keep(5, CallSiteLinkCell.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", bridgeTypes()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkCell.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinkCell.passThrough(thrown);
		}
	}

	/**
	 * Same pattern on cell 6.
	 */
	private static String websiteMismatchPrefix(int index, long key) {
		CallSiteLinkCell linked = CallSiteLinkCell.cells.get(6);
		if (linked == null) {
			try {
				linked = CallSiteLinkCell.keep(6, CallSiteLinkCell.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", bridgeTypes()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkCell.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinkCell.passThrough(thrown);
		}
	}

	/**
	 * Same pattern on cell 7.
	 */
	private static String websiteMismatchSuffix(int index, long key) {
		CallSiteLinkCell linked = CallSiteLinkCell.cells.get(7);
		if (linked == null) {
			try {
				linked = CallSiteLinkCell.keep(7, CallSiteLinkCell.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", bridgeTypes()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkCell.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinkCell.passThrough(thrown);
		}
	}

	/**
	 * Same pattern on cell 8. It supplies reload's error message, so a linking failure here
	 * replaces the original reload failure.
	 */
	private static String loadErrorMessage(int index, long key) {
		CallSiteLinkCell linked = CallSiteLinkCell.cells.get(8);
		if (linked == null) {
			try {
				linked = CallSiteLinkCell.keep(8, CallSiteLinkCell.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", bridgeTypes()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkCell.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinkCell.passThrough(thrown);
		}
	}

	/**
	 * Same pattern on cell 9, used by getHistory.
	 */
	private static String versionPrefix(int index, long key) {
		CallSiteLinkCell linked = CallSiteLinkCell.cells.get(9);
		if (linked == null) {
			try {
				linked = CallSiteLinkCell.keep(9, CallSiteLinkCell.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", bridgeTypes()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkCell.keep(9, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinkCell.passThrough(thrown);
		}
	}

	/**
	 * Same pattern on cell 10, the last cell in the table.
	 */
	private static String versionSeparator(int index, long key) {
		CallSiteLinkCell linked = CallSiteLinkCell.cells.get(10);
		if (linked == null) {
			try {
				linked = CallSiteLinkCell.keep(10, CallSiteLinkCell.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", bridgeTypes()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkCell.keep(10, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinkCell.passThrough(thrown);
		}
	}

	private static final class CallSiteLinkCell {
		/**
		 * Eleven slots: cell 1 caches the bootstrap handle, and cells 0 and 2 to 10 each cache one
		 * call site. A null slot means not yet linked.
		 */
		static final AtomicReferenceArray<CallSiteLinkCell> cells = new AtomicReferenceArray<CallSiteLinkCell>(11);
		/**
		 * keep is called either with a value and a null error or with a null value and an error,
		 * so exactly one of the two is meaningful.
		 */
		final Object value;
		final LinkageError error;

		CallSiteLinkCell(Object value, LinkageError error) {
			super();
			this.value = value;
			this.error = error;
		}

		/**
		 * The return reads the slot back, so a thread that lost the race gets the winner's cell,
		 * not its own.
		 */
		static CallSiteLinkCell keep(int cell, Object value, LinkageError error) {
			CallSiteLinkCell.cells.compareAndSet(cell, null, new CallSiteLinkCell(value, error));
			return CallSiteLinkCell.cells.get(cell);
		}

		/**
		 * Rethrows the cached LinkageError on every call, so a failed link keeps failing the same
		 * way.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			}

			return this.value;
		}

		/**
		 * The bootstrap's result must be a CallSite whose target type equals arguments[2], the
		 * requested MethodType. Errors pass through as they are, and any other Throwable is
		 * wrapped in BootstrapMethodError.
		 */
		static Object createCallSite(MethodHandle bootstrap, Object... arguments) {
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

		static Object createConstant(MethodHandle bootstrap, Object... arguments) {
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
		 * A LinkageError cause is returned as it is. Otherwise IllegalAccessException,
		 * NoSuchMethodException and NoSuchFieldException get their matching Error, and anything
		 * else gets IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if ((thrown.getCause() instanceof LinkageError)) {
				return (LinkageError) thrown.getCause();
			}

			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if ((thrown instanceof IllegalAccessException)) {
				error = new IllegalAccessError(thrown.getMessage());
			}

			if ((thrown instanceof NoSuchMethodException)) {
				error = new NoSuchMethodError(thrown.getMessage());
			}

			if ((thrown instanceof NoSuchFieldException)) {
				error = new NoSuchFieldError(thrown.getMessage());
			}

			// The cause is the original exception's own cause when present, else the exception
			// itself, so the trace of the real failure is kept.
			error.initCause((thrown.getCause() == null ? thrown : thrown.getCause()));
			return error;
		}

		/**
		 * Same erased-cast rethrow as the outer rethrow: the Throwable leaves unchanged and the
		 * method never returns.
		 */
		static <T extends Throwable> RuntimeException passThrough(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}

}
