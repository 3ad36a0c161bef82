/*
 * Validates arguments, then registers a plugin messaging channel in both directions on the owner
 * plugin's server messenger, or removes it in both directions; handle is not supported. Error
 * messages come from a table of Base64 ciphertext that the static block fills, and a(int, long)
 * turns each entry into text and caches it. Each message is reached through its own callSiteN
 * helper. On first use, that helper links a MutableCallSite through bootstrap and stores it, or
 * the linkage failure, in a CallSiteLinker slot, so later calls reuse the stored result. The
 * static block must allocate both arrays before it calls initEncodedStrings.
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

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;

/**
 * Registers and unregisters plugin messaging channels on the owning plugin's messenger.
 */
public class ChannelRegistrar2 extends EncryptedStringHandler<ChatPluginHost> {

	/**
	 * Integer and long operands for the callSiteN helpers; each call combines a pair with XOR or
	 * AND into the index and key passed to a(int, long). The static block sets them and nothing
	 * else writes them.
	 */
	private static int maskC;
	private static int maskB;
	private static long maskE;
	private static int maskF;
	private static long maskA;
	private static long maskG;
	private static long maskI;
	private static long maskD;
	/**
	 * Base64 text per index, read by a(int, long); its length comes from tableSize and
	 * initEncodedStrings fills it.
	 */
	private static String[] encodedTable;
	/**
	 * Decoded text per index; a null slot means that index has not been computed yet.
	 */
	private static String[] decryptCache;
	/**
	 * Seed for the DES key that initEncodedStrings derives.
	 */
	private static long cipherKey;
	private static int cacheSize;
	private static int tableSize;
	private static int zeroIntTmp0;
	private static int intAllOnesTmp;
	private static long zeroLongTmp0;
	private static long zeroLongTmp1;

	/**
	 * Arguments are checked in this order: null listener, then non-listener (message plus class
	 * name), then non-String channel.
	 */
	@Override
	public void register(Object obj0, Object obj1) {
		if (obj1 == null) {
			throw new IllegalArgumentException(callSite0(zeroIntTmp0, zeroLongTmp0 ^ maskA));
		} else if (!(obj1 instanceof PluginMessageListener)) {
			// getCanonicalName returns null for anonymous and local classes; string concatenation
			// then appends "null".
			throw new IllegalArgumentException((callSite1(maskB, maskE ^ maskG))
					+ ((Object) obj1.getClass().getCanonicalName()));
		} else if (!(obj0 instanceof String)) {
			throw new IllegalArgumentException(callSite2(maskC & intAllOnesTmp, zeroLongTmp1));
		} else {
			String channel = (String) obj0;
			Plugin plugin = (owner).getPlugin();
			Messenger messenger = plugin.getServer().getMessenger();
			// Each direction is checked on its own. A channel that is already registered in one
			// direction only gets the missing one added, and a second call keeps the first
			// listener.
			if (!messenger.isOutgoingChannelRegistered(plugin, channel)) {
				messenger.registerOutgoingPluginChannel(plugin, channel);
			}

			if (!messenger.isIncomingChannelRegistered(plugin, channel)) {
				messenger.registerIncomingPluginChannel(plugin, channel, (PluginMessageListener) obj1);
			}

		}
	}

	/**
	 * Always throws; this handler takes no direct values.
	 */
	@Override
	public void handle(Object arg0) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void unregister(Object obj0) {
		// Only the channel type is checked; incoming is removed before outgoing, the reverse of
		// register's order.
		if (!(obj0 instanceof String)) {
			throw new IllegalArgumentException(callSite3(maskF, maskD ^ maskI));
		} else {
			String channel = (String) obj0;
			Plugin plugin = (owner).getPlugin();
			Messenger messenger = plugin.getServer().getMessenger();
			messenger.unregisterIncomingPluginChannel(plugin, channel);
			messenger.unregisterOutgoingPluginChannel(plugin, channel);
		}
	}

	// Links a call site to the string decryption method a(int, long)
	private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		// Finds a static method whose type is parsed from a descriptor string and adapts it with
		// asType to the requested call-site type. Any failure is wrapped with the call name and
		// type in the message.
		try {
			return new MutableCallSite(lookup.findStatic(ChannelRegistrar2.class,
					new String(new byte[] { 97 }, StandardCharsets.UTF_8),
					MethodType.fromMethodDescriptorString(DescriptorStrings.decode("", (byte) 84, 67),
							ChannelRegistrar2.class.getClassLoader()))
					.asType(type));
		} catch (Exception e) {
			throw new RuntimeException(ErrorStrings.decipher("", (byte) 84, 68) + name
					+ NoticeStrings.unmask("", (byte) 84, 69) + type.toString(), e);
		}
	}

	/**
	 * The owner stored by the superclass is the one register and unregister read via
	 * owner.getPlugin().
	 */
	public ChannelRegistrar2(ChatPluginHost owner) {
		super(owner);
	}

	/**
	 * Derives a DES key from cipherKey and prepares a cipher in mode 2 (decrypt), then fills
	 * encodedTable through the switch for each i below count.
	 */
	private static void initEncodedStrings() {
		try {
			cipherKey = 4399117699640353266L;
			long tmpKey = cipherKey;
			long plainKey = (tmpKey ^ 0x8a31589ec9af957fL);
			Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
			SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
			// Packs the 64-bit key big-endian: shifting left by i*8 brings byte i to the top, and
			// >>>56 extracts it. For example, i=1 places bits 55..48 in keyBuffer[1].
			byte[] keyBuffer = new byte[8];
			keyBuffer[0] = (byte) (plainKey >>> 56);
			for (int i = 1; i < 8; ++i) {
				keyBuffer[i] = (byte) (((plainKey) << (i * 8)) >>> 56);
			}
			cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBuffer)), new IvParameterSpec(new byte[8]));

			int count = 1;
			for (int i = 0; i < count; ++i) {
				switch (i) {
					case 0: {
						encodedTable[0] = NoticeStrings.reveal("", (byte) 109, 70);
						encodedTable[1] = NoticeStrings.unmask("", (byte) 109, 69);
						encodedTable[2] = StringDecoderA.decode("", (byte) 109, 67);
						encodedTable[3] = HelpStrings.decode("", (byte) 109, 67);
						break;
					}
					case 1: {
						encodedTable[0] = CommandStrings.unscramble("", (byte) 109, 65);
						encodedTable[1] = SoundStrings.reveal("", (byte) 109, 70);
						encodedTable[2] = NoticeStrings.decipher("", (byte) 109, 68);
						encodedTable[3] = StringDecoderM.unscramble("", (byte) 109, 65);
						break;
					}
					case 2: {
						encodedTable[0] = PlayerStrings.reveal("", (byte) 109, 70);
						break;
					}
					case 4: {
						encodedTable[0] = HelpStrings.unmask("", (byte) 109, 69);
						break;
					}
				}
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// Decrypts the table entry at the given index once and caches the result
	private static String a(int idx, long key)
			throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException {
		// The key argument is XORed with 25 and then with the same constant initEncodedStrings
		// uses; the result supplies the eight DES key bytes below.
		long tmpKey = key;
		tmpKey = (tmpKey ^ 25);
		key = tmpKey ^ 0x8a31589ec9af957fL;
		// The cipher is built only on the first call for an index; later calls return the cached
		// string.
		if (decryptCache[idx] == null) {
			Cipher cipher;
			SecretKeyFactory secretKeyFactory;
			try {
				cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
				secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
			} catch (Exception ex) {
				throw new RuntimeException(StringDecoderM.decode("", (byte) 62, 67));
			}
			byte[] keyBuffer = new byte[8];
			keyBuffer[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; ++i) {
				keyBuffer[i] = (byte) (((key) << (i * 8)) >>> 56);
			}
			cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBuffer)), new IvParameterSpec(new byte[8]));
			// Base64-decodes the entry, runs it through the cipher and reads the output bytes as
			// UTF-8.
			decryptCache[idx] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedTable[idx])), StandardCharsets.UTF_8);
		}
		return decryptCache[idx];
	}

	static {
		// Every constant passes through reverse or rotateRight once at class initialisation, so
		// each index/key pair is the same on every run.
		zeroIntTmp0 = Integer.reverse(0);
		zeroLongTmp0 = Long.reverse(5730351283654832316L);
		maskA = Long.reverse(-7493989779944505344L);
		maskB = Integer.rotateRight(134217728, 91);
		maskE = Long.reverse(5730351283654832316L);
		maskG = Long.reverse(-7493989779944505344L);
		maskC = (Integer.rotateRight(512, 104)) & ~0;
		intAllOnesTmp = Integer.reverse(-1);
		zeroLongTmp1 = Long.reverse(-2916560000896520004L);
		maskF = Integer.reverse(-1073741824);
		maskD = Long.reverse(5730351283654832316L);
		maskI = Long.reverse(-7493989779944505344L);
		cacheSize = Integer.reverse(536870912);
		tableSize = Integer.reverse(536870912);
		// Both arrays must exist before initEncodedStrings writes to encodedTable.
		decryptCache = new String[cacheSize];
		encodedTable = new String[tableSize];
		initEncodedStrings();
	}

	/**
	 * The generic cast lets a checked Throwable escape without a throws clause. The
	 * RuntimeException return type lets callers write throw rethrow(e); the method never returns.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
		throw (T) e;
	}

	/**
	 * Holds one linked result per slot, either a value or the LinkageError raised while linking,
	 * so a failure is reported again on each later call instead of being retried.
	 */
	private static final class CallSiteLinker {

		/**
		 * Slots 0, 2, 3 and 4 belong to callSite0 through callSite3; slot 1 holds the bootstrap
		 * handle.
		 */
		private static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<CallSiteLinker>(5);
		private final Object value;
		private final LinkageError error;

		private CallSiteLinker(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		private static CallSiteLinker keep(int i, Object value, LinkageError error) {
			// compareAndSet installs an entry only into an empty slot, so if threads race, the
			// first entry wins and every caller gets that same stored entry back.
			cells.compareAndSet(i, null, new CallSiteLinker(value, error));
			return cells.get(i);
		}

		/**
		 * Rethrows the stored error on every call rather than returning null.
		 */
		protected Object get() {
			if (this.error != null) {
				throw error;
			} else {
				return value;
			}
		}

		/**
		 * Requires the bootstrap to take a Lookup first and at least two parameters. It invokes
		 * the bootstrap with args and passes the result through identity on the class in args[2],
		 * which checks its type.
		 */
		private static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}

				return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * The bootstrap must return a CallSite whose target type equals args[2]. Errors pass
		 * through; any other throwable is wrapped in BootstrapMethodError.
		 */
		private static Object site(MethodHandle bootstrap, Object... args) {
			try {
				Object cs = bootstrap.invokeWithArguments(args);

				if (!(cs instanceof CallSite)) {
					throw new ClassCastException();
				}

				if (!((CallSite) cs).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}

				return cs;
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * A LinkageError cause is returned as is. Otherwise IllegalAccess, NoSuchMethod and
		 * NoSuchField map to their Error forms and anything else maps to
		 * IncompatibleClassChangeError, with the cause set to e's cause or to e itself.
		 */
		private static LinkageError failure(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError) {
				return (LinkageError) e.getCause();
			} else {
				LinkageError error = new IncompatibleClassChangeError(e.getMessage());

				if (e instanceof IllegalAccessException)
					error = new IllegalAccessError(e.getMessage());
				if (e instanceof NoSuchMethodException)
					error = new NoSuchMethodError(e.getMessage());
				if (e instanceof NoSuchFieldException)
					error = new NoSuchFieldError(e.getMessage());

				error.initCause(e.getCause() == null ? e : e.getCause());

				return error;
			}
		}

		/**
		 * Same unchecked-throw cast as rethrow, so whatever invokeExact throws leaves the
		 * callSiteN helpers unchanged.
		 */
		private static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T) t;
		}
	}

	/**
	 * Links slot 0 on first use, then calls the target with invokeExact. The String cast and the
	 * (int, long) arguments must match decryptSignature exactly, or invokeExact throws
	 * WrongMethodTypeException.
	 */
	private static String callSite0(int si, long j) {
		CallSiteLinker cell = CallSiteLinker.cells.get(0);

		if (cell == null) {
			try {
				CallSite callSite = (CallSite) CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSignature());
				cell = CallSiteLinker.keep(0, callSite, null);
			} catch (LinkageError e) {
				cell = CallSiteLinker.keep(0, null, e);
			}
		}

		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(si, j);
		} catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}

	/**
	 * Caches in slot 1 the static handle found with bootstrapType. failure converts reflective
	 * errors, so every later call throws the same LinkageError.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinker cell = CallSiteLinker.cells.get(1);

		if (cell == null) {
			try {
				MethodHandle mh = MethodHandles.lookup().findStatic(ChannelRegistrar2.class, "", bootstrapType());
				cell = CallSiteLinker.keep(1, mh, null);
			} catch (ReflectiveOperationException e) {
				cell = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
			} catch (LinkageError e) {
				cell = CallSiteLinker.keep(1, null, e);
			}
		}

		return (MethodHandle) cell.get();
	}

	/**
	 * (Lookup, String, MethodType)Object, matching bootstrap's parameters.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] args = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class };

		return MethodType.methodType(Object.class, args);
	}

	/**
	 * (int, long)String, the exact type each callSiteN uses with invokeExact.
	 */
	private static MethodType decryptSignature() {
		Class<?>[] args = new Class<?>[] { int.class, long.class };

		return MethodType.methodType(String.class, args);
	}

	/**
	 * Same linking and call as callSite0, cached in slot 2.
	 */
	private static String callSite1(int si, long j) {
		CallSiteLinker cell = CallSiteLinker.cells.get(2);
		if (cell == null) {
			try {
				CallSite callSite = (CallSite) CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSignature());
				cell = CallSiteLinker.keep(2, callSite, null);
			} catch (LinkageError e) {
				cell = CallSiteLinker.keep(2, null, e);
			}
		}

		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(si, j);
		} catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}

	/**
	 * Same as callSite0, cached in slot 3.
	 */
	private static String callSite2(int si, long j) {
		CallSiteLinker cell = CallSiteLinker.cells.get(3);
		if (cell == null) {
			try {
				CallSite callSite = (CallSite) CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSignature());
				cell = CallSiteLinker.keep(3, callSite, null);
			} catch (LinkageError e) {
				cell = CallSiteLinker.keep(3, null, e);
			}
		}

		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(si, j);
		} catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}

	/**
	 * Same as callSite0, cached in slot 4.
	 */
	private static String callSite3(int si, long j) {
		CallSiteLinker cell = CallSiteLinker.cells.get(4);
		if (cell == null) {
			try {
				CallSite callSite = (CallSite) CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSignature());
				cell = CallSiteLinker.keep(4, callSite, null);
			} catch (LinkageError e) {
				cell = CallSiteLinker.keep(4, null, e);
			}
		}

		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(si, j);
		} catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}

}
