/*
 * Adapts a Velocity console command source into a MessageConsumer. Commands are dispatched through
 * the proxy's command manager, after a leading prefix is stripped. Messages are parsed from legacy
 * section-colour text with hex colours. Permission checks and unwrap delegate to the source. The
 * console name is stored encrypted: the static initializer loads it, getName decrypts it on first
 * use through a method handle that is linked once and kept in CallSiteCache, and the decrypted
 * text is cached in decodedStrings.
 */
package com.prisarel.chat;

import com.velocitypowered.api.proxy.ConsoleCommandSource;
import com.velocitypowered.api.proxy.ProxyServer;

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

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public class ProxyConsoleSender implements MessageConsumer {

	private final ProxyServer proxy;
	private final ConsoleCommandSource source;

	/**
	 * These three values drive the prefix check in accept: the index inspected, the character
	 * expected there, and how many leading characters are cut.
	 */
	private static final int PREFIX_INDEX = Integer.reverse(0);
	private static final int PREFIX_LENGTH = (4096 >>> 12 | 4096 << -12) & ~0;
	private static final int PREFIX_CHAR = (197132288 >>> 54 | 197132288 << -54) & ~0;
	/**
	 * Shortest command that accept will inspect for a prefix; shorter input is dispatched
	 * unchanged, which also keeps charAt in range.
	 */
	private static final int MIN_LENGTH = ((8 >>> 66 | 8 << -66) & ~0);

	private static int nameIndex;
	private static long nameKey;
	private static long keySeed;
	private static int decodedCount;
	private static int encryptedCount;
	/**
	 * Cache of decrypted strings, filled slot by slot by a; a null slot means not decrypted yet.
	 */
	private static String[] decodedStrings;
	/**
	 * Base64 ciphertexts, indexed the same way as decodedStrings.
	 */
	private static String[] encryptedStrings;

	static {
		nameIndex = 0 >>> 65 | 0 << -65;
		nameKey = Long.reverse(-7427354934786849482L);
		decodedCount = Integer.reverse(Integer.MIN_VALUE);
		encryptedCount = Integer.reverse(Integer.MIN_VALUE);
		// Both arrays must be sized before loadEncryptedStrings runs, because it writes into
		// encryptedStrings.
		decodedStrings = new String[decodedCount];
		encryptedStrings = new String[encryptedCount];
		loadEncryptedStrings();
	}

	private static final LegacyComponentSerializer serializer = LegacyComponentSerializer.legacySection().toBuilder()
			.hexColors().build();

	public static ProxyConsoleSender create(ProxyServer proxy, ConsoleCommandSource source) {
		return new ProxyConsoleSender(proxy, source);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T unwrap() {
		// Unchecked cast: a caller asking for a type the source is not gets a ClassCastException
		// at its own assignment, not here.
		return (T) source;
	}

	@Override
	public boolean hasPermission(String permission) {
		return source.hasPermission(permission);
	}

	private static void loadEncryptedStrings() {
		try {
			keySeed = 7827417538186000204L;
			// The key is packed big-endian into eight bytes below; for example, when i is 1,
			// shifting left 8 and then unsigned right 56 leaves the key's second-highest byte.
			long key = keySeed ^ 0x63d198f1aef74590L;
			Cipher cipher = Cipher.getInstance(new String(new byte[] { (byte) (63 + 5), (byte) (34 + 35),
					(byte) (17 + 66), (byte) (43 + 4), (byte) (10 + 57), (byte) (22 + 44), 67, (byte) (25 + 22),
					(byte) (69 + 11), (byte) (37 + 38), (byte) (16 + 51), (byte) (46 + 37), (byte) (40 + 13),
					(byte) (75 + 5), (byte) (37 + 60), (byte) (80 + 20), (byte) (78 + 22), (byte) (44 + 61),
					(byte) (41 + 69), (byte) (83 + 20) }, StandardCharsets.UTF_8));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] { 68, 69, (byte) (58 + 25) },
					StandardCharsets.UTF_8));
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; ++i) {
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));

			{
				final int stop = 1;
				// Since stop is 1, only i = 0 runs, so case 0 fills slot 0.
				for (int i = 0; i < stop; ++i) {
					switch (i) {
					case 0:
						encryptedStrings[0] = ConstantDecoder.decode("\u0163\u0155\u0144\u014d\u018c\u0149\u0171\u0183\u015c\u0169\u0164\u0159",
								(byte) 73, 66);
						break;
					case 1:
						encryptedStrings[0] = ShiftDecoder.decode("\u0157\u0165\u0147\u0168\u017a\u0180\u015c\u0164\u0152\u0190\u014f\u0181\u0176\u0175\u0173\u0195\u0163\u0194\u0199\u016d\u0169\u018d\u0164\u0165",
								(byte) 73, 66);
						break;
					case 2:
						encryptedStrings[0] = CodeDecoder.decode("\u0163\u0176\u0142\u0176\u0147\u0149\u0186\u0161\u018d\u014a\u0160\u0188\u016d\u0165\u0160\u0154\u0173\u0190\u017c\u017b\u0196\u018d\u0164\u0165",
								(byte) 73, 65);
						break;
					case 4:
						encryptedStrings[0] = TokenDecoder.decode("\u04c8\u0509\u0504\u04fc\u04ca\u04ff\u04c7\u04e6\u0503\u04fd\u04de\u04f2\u04e8\u04d5\u04c9\u04f5\u04f1\u0505\u0509\u050b\u051c\u051c\u04e3\u04e4",
								(byte) 73, 67);
						break;
					default:
						break;
					}
				}
			}

		} catch (Throwable t) {
			// Any failure escapes unchecked, so initialization of this class fails.
			throw rethrowUnchecked(t);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
		throw (T) throwable;
	}

	private ProxyConsoleSender(ProxyServer proxy, ConsoleCommandSource source) {
		this.proxy = proxy;
		this.source = source;
	}

	@Override
	public void accept(String command) {
		// strip a leading command prefix before dispatching
		if (command.length() >= MIN_LENGTH && command.charAt(PREFIX_INDEX) == PREFIX_CHAR) {
			command = command.substring(PREFIX_LENGTH);
		}

		proxy.getCommandManager().executeImmediatelyAsync(source, command);
	}

	@Override
	public void sendMessage(String message) {
		// The legacy serializer turns section-sign colour codes, including hex colours, into an
		// adventure Component.
		source.sendMessage(serializer.deserialize(message));
	}

	@Override
	public String getName() {
		// Goes through the linked call site to a; the first call decrypts, and later calls return
		// the cached string.
		return invokeDecoder(nameIndex, nameKey);
	}

	// Decrypts the encrypted string at the given index on first use and caches it.
	private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
		// The per-call key is mixed with two constants before use, so the same index gives a
		// different cipher key than the raw argument.
		long derivedKey = key ^ 0x55L ^ 0x63d198f1aef74590L;
		// Decrypt only on a cache miss; racing threads may both decrypt, but they write the same
		// result.
		if (decodedStrings[index] == null) {
			Cipher cipher;
			SecretKeyFactory keyFactory;
			try {
				cipher = Cipher.getInstance(new String(new byte[] { (byte) (50 + 18), (byte) (51 + 18),
						(byte) (72 + 11), (byte) (2 + 45), (byte) (66 + 1), (byte) (27 + 39), (byte) (18 + 49),
						(byte) (10 + 37), (byte) (68 + 12), (byte) (7 + 68), (byte) (66 + 1), 83, (byte) (27 + 26),
						(byte) (47 + 33), (byte) (5 + 92), (byte) (57 + 43), (byte) (8 + 92), (byte) (15 + 90),
						(byte) (4 + 106), (byte) (85 + 18) }, StandardCharsets.UTF_8));
				keyFactory = SecretKeyFactory.getInstance(new String(new byte[] { 68, (byte) (65 + 4), 83 },
						StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new RuntimeException(TextDecoderHelper3.decode("\u0493\u04a0\u049f\u0462\u04a2\u049e\u0499\u04a2\u04ad\u049c\u0469\u049e\u04a4\u049e\u04b2\u046e\u07f3\u07f6\u0808\u0806\u07fb\u07f9\u080e\u07fe\u0807\u080c",
						(byte) 41, 68));
			}
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (derivedKey >>> 56);
			for (int i = 1; i < 8; ++i) {
				keyBytes[i] = (byte) (derivedKey << i * 8 >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			// Base64 text is decoded to bytes, decrypted, and read back as UTF-8; bad ciphertext
			// or padding surfaces as the declared checked exceptions.
			decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
					StandardCharsets.UTF_8);
		}
		return decodedStrings[index];
	}

	// Bootstrap that links call sites to the string decoder.
	private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
		try {
			// Looks up a static method of this class by name and descriptor, adapts it to the
			// requested call-site type, and wraps it in a MutableCallSite.
			return new MutableCallSite(lookup.findStatic(ProxyConsoleSender.class,
					new String(new byte[] { 97 }, StandardCharsets.UTF_8),
					MethodType.fromMethodDescriptorString(SymbolDecoder.decode("\u00d9\u00fb\u00fd\u00dd\u0101\u0120\u0118\u012e\u011a\u00e9\u0127\u011d\u012b\u0125\u00ee\u0113\u0135\u0134\u012c\u0132\u012c\u0101",
							(byte) 25, 65), ProxyConsoleSender.class.getClassLoader())).asType(type));
		} catch (Exception e) {
			// Lookup failures are wrapped with the requested name and type appended to the
			// message, plus the original cause.
			throw new RuntimeException(LiteralDecoder.decode("\u0463\u0470\u046f\u0432\u0472\u046e\u0469\u0472\u047d\u046c\u0439\u046e\u0474\u046e\u0482\u043e\u07c3\u07c6\u07d8\u07d6\u07cb\u07c9\u07de\u07ce\u07d7\u07dc\u0454",
					(byte) 25, 68) + name + CharDecoder.decode("\u00eb", (byte) 25, 65)
					+ type.toString(), e);
		}
	}

	private static String invokeDecoder(int index, long key) {
		// Cell 0 holds the linked call site. A LinkageError during linking is cached too, so every
		// later call rethrows that same error instead of retrying.
		CallSiteCache linked = CallSiteCache.cells.get(0);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(0,
						CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decoderType()), null);
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the exact (int, long)String shape, which is why the result is cast
			// to String right at the call.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			// Rethrows whatever the target threw unchanged, including checked exceptions.
			throw CallSiteCache.pass(thrown);
		}
	}

	private static MethodHandle bootstrapHandle() {
		// Cell 1 caches the handle to the bootstrap c. Reflective lookup errors are turned into
		// LinkageErrors first, so they can be cached like linkage failures.
		CallSiteCache linked = CallSiteCache.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteCache.keep(1,
						MethodHandles.lookup().findStatic(ProxyConsoleSender.class, "c", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteCache.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(Object.class, parameters);
	}

	private static MethodType decoderType() {
		Class<?>[] parameters = { int.class, long.class };
		return MethodType.methodType(String.class, parameters);
	}

	private static final class CallSiteCache {
		/**
		 * Two slots: 0 for the decoder call site, 1 for the bootstrap handle.
		 */
		static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(2);

		final Object value;
		final LinkageError error;

		CallSiteCache(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallSiteCache keep(int cell, Object value, LinkageError error) {
			// compareAndSet lets only the first writer store an entry; racing threads all return
			// that stored entry rather than their own.
			cells.compareAndSet(cell, null, new CallSiteCache(value, error));
			return cells.get(cell);
		}

		Object get() {
			if (error != null) {
				// A cached failure is thrown again on every access.
				throw error;
			}
			return value;
		}

		static Object site(MethodHandle handle, Object... args) {
			try {
				Object o = handle.invokeWithArguments(args);
				if (!(o instanceof CallSite))
					throw new ClassCastException();

				// args[2] is the requested MethodType. The site is accepted only if its target
				// already has exactly that type, so invokeExact later cannot mismatch.
				if (((CallSite) o).getTarget().type().equals(args[2]))
					return o;
				throw new WrongMethodTypeException();
			} catch (Error e) {
				// Errors pass through as they are; any other throwable becomes a
				// BootstrapMethodError.
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static Object constant(MethodHandle handle, Object... args) {
			try {
				// The handle must look like a bootstrap method, with a Lookup first and at least
				// two parameters. Its result is converted to the class given as args[2].
				if ((handle.type().parameterCount() < 2
						|| handle.type().parameterType(0) != MethodHandles.Lookup.class))
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static LinkageError failure(ReflectiveOperationException e) {
			// A LinkageError cause is returned as it is. Otherwise the exception is mapped to the
			// matching LinkageError subtype, with IncompatibleClassChangeError as the default for
			// other types.
			if (e.getCause() instanceof LinkageError)
				return (LinkageError) e.getCause();

			LinkageError linkageError = new IncompatibleClassChangeError(e.getMessage());
			
			if (e instanceof IllegalAccessException) {
				linkageError = new IllegalAccessError(e.getMessage());
			}
			if (e instanceof NoSuchMethodException) {
				linkageError = new NoSuchMethodError(e.getMessage());
			}
			if (e instanceof NoSuchFieldException) {
				linkageError = new NoSuchFieldError(e.getMessage());
			}
			// The cause is the wrapped exception's own cause when there is one, else the exception
			// itself.
			linkageError.initCause(e.getCause() == null ? e : e.getCause());
			return linkageError;
		}

		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T) t;
		}
	}

}
