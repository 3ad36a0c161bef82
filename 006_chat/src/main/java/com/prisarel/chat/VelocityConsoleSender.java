/*
 * Adapts a Velocity console command source to TextSetter: set text runs as a console command,
 * messages are parsed from legacy section-sign text with hex colors, and permission checks and
 * provide() forward to the source. The name is held encrypted: the static block sizes the tables
 * and fills the ciphertext slot, and getName reaches the decrypting method a through a lazily
 * linked MutableCallSite. CallSiteLinkage caches linked handles and linkage failures, and a caches
 * each plaintext by index.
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

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class VelocityConsoleSender implements TextSetter {

	private static int DecryptedCount;
	private static long NameKey;
	private static int PrefixLength;
	private static String[] Encrypted;
	private static final LegacyComponentSerializer Serializer;
	private static int FirstIndex;
	private static int EncryptedCount;
	private static int NameMask;
	private static int SlashChar;
	private static int Name;
	/**
	 * Each x >>> n | x << -n pair rotates x right by n mod 32 bits, so these values are rotations
	 * of the literals; the ~151 + 1 form below equals -151.
	 */
	private static int MinCommandLength = 16777216 >>> 151 | 16777216 << -151;
	private static String[] Decrypted;
	private static long KeySeed;

	static {
		// Counts and indices must be set before the arrays are made and loadEncrypted fills them;
		// reordering would leave Encrypted null or zero-length.
		FirstIndex = Integer.reverse(0);
		SlashChar = (192512 >>> 236 | 192512 << -236) & ~0;
		PrefixLength = 1073741824 >>> 30 | 1073741824 << -30;
		NameMask = (0 >>> 237 | 0 << -237) & ~0;
		Name = Integer.reverse(-1);
		NameKey = Long.reverse(7723521585627169750L);
		DecryptedCount = 8192 >>> 77 | 8192 << -77;
		EncryptedCount = 8388608 >>> 151 | 8388608 << ~151 + 1;
		Decrypted = new String[DecryptedCount];
		Encrypted = new String[EncryptedCount];
		loadEncrypted();
		Serializer = LegacyComponentSerializer.legacySection().toBuilder().hexColors().build();
	}

	private final ProxyServer server;
	private final ConsoleCommandSource source;

	/**
	 * Fills Encrypted before any name lookup; any throwable is rethrown unchanged, so a failure
	 * here fails class initialization.
	 */
	private static void loadEncrypted() {
		try {
			KeySeed = 7764621855892108451L;
			long key = KeySeed ^ 0x45a62f2fd842d969L;
			Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
					StandardCharsets.UTF_8));
			byte[] keyBytes = new byte[8];
			// Splits the long into eight bytes, most significant first: shifting left by 8k then
			// unsigned right by 56 keeps bits 63-8k through 56-8k.
			keyBytes[0] = (byte) (key >>> 56);
			for (int k = 1; k < 8; k++) {
				keyBytes[k] = (byte) (key << k * 8 >>> 56);
			}
			cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			int count = 1;
			for (int index = 0; index < count; index++) {
				switch (index) {
				case 0:
					Encrypted[0] = ConsoleNameStrings.decode("", (byte) 63, 65);
					break;
				case 1:
					Encrypted[0] = LinkStrings.decodeName("", (byte) 63, 70);
					break;
				case 2:
					Encrypted[0] = SpareNameStrings.decode("", (byte) 63, 69);
					break;
				case 4:
					Encrypted[0] = ExtraNameStrings.decode("", (byte) 63, 67);
					break;
				default:
					break;
				}
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	public String getName() {
		// The masked index and NameKey go through siteCall to a; the first call links and
		// decrypts, later ones return the cached string.
		return siteCall(NameMask & Name, NameKey);
	}

	@Override
	public void setText(String msg) {
		// strips a leading '/' before dispatching the command
		if (msg.length() >= MinCommandLength && msg.charAt(FirstIndex) == SlashChar) {
			msg = msg.substring(PrefixLength);
		}

		// The future from executeImmediatelyAsync is not kept, so setText returns before the
		// command runs and its outcome is not observed.
		server.getCommandManager().executeImmediatelyAsync(source, msg);
	}

	// Decrypts and caches a string; the bootstrap looks this method up by its name
	private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
		// Derives the key by XORing the seed with two constants; its bytes are then split exactly
		// as in loadEncrypted.
		long key = seed ^ 0x75L ^ 0x45a62f2fd842d969L;
		if (Decrypted[index] == null) {
			Cipher decryptionCipher;
			SecretKeyFactory keyFactory;
			try {
				decryptionCipher = Cipher.getInstance(new String(new byte[]{},
						StandardCharsets.UTF_8));
				keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
						StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new RuntimeException(CipherErrorStrings.decode("", (byte) 87, 65));
			}
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			for (int k = 1; k < 8; k++) {
				keyBytes[k] = (byte) (key << k * 8 >>> 56);
			}
			decryptionCipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			// Base64-decodes the stored text, decrypts it and reads the bytes as UTF-8 into the
			// cache slot.
			Decrypted[index] = new String(decryptionCipher.doFinal(Base64.getDecoder().decode(Encrypted[index])),
					StandardCharsets.UTF_8);
		}
		return Decrypted[index];
	}

	/**
	 * Only public way to build an instance; the Lombok constructor is private and takes server
	 * then source, the order of the final fields.
	 */
	public static VelocityConsoleSender create(ProxyServer server, ConsoleCommandSource source) {
		return new VelocityConsoleSender(server, source);
	}

	/**
	 * Bootstrap-shaped (Lookup, name, MethodType): finds a static method here by name and
	 * descriptor, adapts it with asType to the requested type and wraps it in a MutableCallSite;
	 * failures become a RuntimeException naming method and type.
	 */
	private static Object bootstrap(MethodHandles.Lookup caller, String dynMethod, MethodType type) {
		try {
			return new MutableCallSite(caller.findStatic(VelocityConsoleSender.class,
					new String(new byte[]{97}, StandardCharsets.UTF_8),
					MethodType.fromMethodDescriptorString(LinkStrings.decodeDescriptor("", (byte) 26, 66),
							VelocityConsoleSender.class.getClassLoader())).asType(type));
		} catch (Exception e) {
			throw new RuntimeException(BootstrapErrorStrings.decode("", (byte) 26, 70) + dynMethod
					+ ErrorStrings.decodeForBootstrap("", (byte) 26, 68) + type.toString(), e);
		}
	}

	/**
	 * Deserializes section-sign legacy text, with hex colors, into a component before sending it
	 * to the console.
	 */
	@Override
	public void sendMessage(String text) {
		source.sendMessage(Serializer.deserialize(text));
	}

	@Override
	public boolean hasPermission(String permission) {
		return source.hasPermission(permission);
	}

	/**
	 * Unchecked cast of the console source; asking for another type fails with ClassCastException
	 * at the caller.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> T provide() {
		return (T) source;
	}

	/**
	 * Erasure makes the cast a no-op, so a checked throwable escapes undeclared; the return type
	 * only lets callers write throw rethrow(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Links slot 0 on first use and caches either the call site or the LinkageError, so a failed
	 * link rethrows the same error on every later call.
	 */
	private static String siteCall(int index, long key) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.store(0,
						CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
			} catch (LinkageError e2) {
				linked = CallSiteLinkage.store(0, null, e2);
			}
		}
		try {
			// invokeExact demands the exact (int, long)String type, which the cast and argument
			// types supply and asType in bootstrap guarantees on the target.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable e) {
			throw CallSiteLinkage.rethrowUnchecked(e);
		}
	}

	/**
	 * Slot 1 caches the bootstrap method handle, resolved against bootstrapType; reflective
	 * failures are mapped to LinkageErrors and cached like successes.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.store(1,
						MethodHandles.lookup().findStatic(VelocityConsoleSender.class, "", bootstrapType()),
						null);
			} catch (ReflectiveOperationException e) {
				linked = CallSiteLinkage.store(1, null, CallSiteLinkage.toLinkageError(e));
			} catch (LinkageError e) {
				linked = CallSiteLinkage.store(1, null, e);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] callSiteBootstrap = {
				MethodHandles.Lookup.class,
				String.class,
				MethodType.class
		};
		return MethodType.methodType(Object.class, callSiteBootstrap);
	}

	private static MethodType callSiteType() {
		Class<?>[] siteClasses = {
				int.class, long.class
		};
		return MethodType.methodType(String.class, siteClasses);
	}

	/**
	 * One immutable result per slot, holding either a linked value or the error that linking
	 * raised.
	 */
	private static final class CallSiteLinkage {
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(2);
		final Object value;
		final LinkageError error;

		CallSiteLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet installs only into an empty slot, so under a race the first result wins
		 * and every caller gets that stored result.
		 */
		static CallSiteLinkage store(int dex, Object now, LinkageError error) {
			cells.compareAndSet(dex, null, new CallSiteLinkage(now, error));
			return cells.get(dex);
		}

		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Calls the bootstrap with (lookup, name, type), then checks for a CallSite whose target
		 * type equals objGroup[2]; Errors pass through, other throwables become
		 * BootstrapMethodError.
		 */
		static Object link(MethodHandle bootstrapMethod, Object... objGroup) {
			try {
				Object output = bootstrapMethod.invokeWithArguments(objGroup);
				if (!(output instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) output).getTarget().type().equals(objGroup[2])) {
					throw new WrongMethodTypeException();
				}
				return output;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static Object linkConstant(MethodHandle bootstrapMethod, Object... objGroup) {
			try {
				if (bootstrapMethod.type().parameterCount() < 2
						|| bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) objGroup[2])
						.invoke(bootstrapMethod.invokeWithArguments(objGroup));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Maps a reflective exception to its matching LinkageError, defaulting to
		 * IncompatibleClassChangeError, and keeps the original cause, or the exception itself if
		 * it has none.
		 */
		static LinkageError toLinkageError(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError) {
				return (LinkageError) e.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException) {
				error = new IllegalAccessError(e.getMessage());
			}
			if (e instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(e.getMessage());
			}
			if (e instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(e.getMessage());
			}
			error.initCause(e.getCause() == null ? e : e.getCause());
			return error;
		}

		static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
			throw (T) e;
		}
	}

}
