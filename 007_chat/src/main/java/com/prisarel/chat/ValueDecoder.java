/*
 * Converts text to and from Base64 of its UTF-8 bytes, and keeps a small runtime that builds
 * exception messages through lazily linked call sites. Each link* method links its own call site
 * on first use through bootstrapHandle and bootstrap. It stores the site, or the LinkageError from
 * linking, in one slot of CallSiteLinkage.cells, then invokes the site's target with an (int,
 * long) pair taken from the static fields. The target type matches a, which derives a DES key from
 * the long and decrypts entry index of encryptedStrings, caching the text in decryptedCache. The
 * static initializer fills encryptedStrings before any public method can run.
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class ValueDecoder {
	/**
	 * These values are computed once at class load and only serve as the int and long arguments of
	 * the link* calls; keySeed is the only field that is assigned again later, in
	 * initEncryptedStrings.
	 */
	private static int indexMask = (-1 >>> 21 | -1 << -21) & ~0;
	private static int sizeMask = (3072 >>> 42 | 3072 << -42) & ~0;
	private static int sizeHint = (4096 >>> 12 | 4096 << -12) & ~0;
	private static long lengthKey = Long.reverse(3063574711121625204L);
	private static long lengthSeed = Long.reverse(3063574711121625204L);
	private static long keySeed;
	private static long keyHighBits = Long.reverse(-8646911284551352320L);
	private static long keyMix = Long.reverse(-6736258078036574092L);
	private static int plainIndexMask = (-1 >>> 163 | -1 << -163) & ~0;
	private static int cacheIndexMask = (0 >>> 37 | 0 << -37) & ~0;
	private static int reverseFlagBit = Integer.reverse(1073741824);
	private static int encryptedCount = Integer.reverse(536870912);
	private static int encryptedCountMax = Integer.reverse(536870912);
	private static long plainKeySeed = Long.reverse(3063574711121625204L);
	/**
	 * Any index passed to a must be below both array sizes, or the lookup throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String[] decryptedCache = new String[encryptedCount];
	private static String[] encryptedStrings = new String[encryptedCountMax];

	static {
		// Static fields are initialized in textual order before this block runs, so both arrays
		// already exist when it writes into them.
		initEncryptedStrings();
	}

	/**
	 * The result is Base64 of the UTF-8 bytes, so "hi" (0x68 0x69) becomes "aGk=".
	 */
	public static String encodeString(String string) {
		if (string == null) {
			// The message is built through call-site slot 0 from the bitwise AND of two fields.
			throw new IllegalArgumentException(linkDecode(reverseFlagBit & indexMask, lengthSeed));
		}
		byte[] input = string.getBytes(StandardCharsets.UTF_8);
		return base64Encode(input);
	}

	/**
	 * Reverses encodeString, so "aGk=" becomes "hi". Malformed Base64 fails inside base64Decode,
	 * and byte sequences that are not valid UTF-8 turn into U+FFFD.
	 */
	public static String decodeString(String string) {
		if (string == null) {
			throw new IllegalArgumentException(linkDecodeString(cacheIndexMask & plainIndexMask, plainKeySeed));
		}
		byte[] encoded = string.getBytes(StandardCharsets.UTF_8);
		byte[] decoded = base64Decode(encoded);
		return new String(decoded, StandardCharsets.UTF_8);
	}

	// Looked up by name from the call site bootstrap, so it has to stay "a".
	private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
		// XOR with 0x11 flips only bits 0 and 4 of the seed before the second constant is mixed
		// in; initEncryptedStrings applies just the second constant.
		long key = seed ^ 0x11L ^ 0xCB5FD363D605940L;
		// The cache check is not synchronized, so concurrent first calls may each decrypt and
		// store. They compute from the same inputs.
		if (decryptedCache[index] == null) {
			Cipher cipher;
			SecretKeyFactory factory;
			try {
				cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
				factory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
			} catch (Exception cause) {
				// The failure from getInstance is not attached as the cause of the new exception.
				throw new RuntimeException(FormatStringDecryptor.decipher("", (byte) 94, 67));
			}
			// DES key made of the key's bytes, highest byte first
			byte[] desKeyBytes = new byte[8];
			{
				// Byte i takes bits 63-8i down to 56-8i of the key, highest byte first, so key
				// 0x0102030405060708 yields bytes 01 through 08.
				desKeyBytes[0] = (byte) (key >>> 64 - 8);
				int ii = 1;
				while (ii < 8) {
					int shift = ii * 8;
					desKeyBytes[ii] = (byte) (key << shift >>> 64 - 8);
					ii++;
				}
			}
			SecretKey sk = factory.generateSecret(new DESKeySpec(desKeyBytes));
			// Mode 2 is Cipher.DECRYPT_MODE, and the IV is a fresh eight-byte array.
			cipher.init(2, sk, new IvParameterSpec(new byte[8]));
			// The stored entry is Base64-decoded, decrypted and read as UTF-8, and the result is
			// cached under the same index.
			decryptedCache[index] = new String(
					cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
					StandardCharsets.UTF_8);
		}
		return decryptedCache[index];
	}

	private static void initEncryptedStrings() {
		try {
			// The key is built exactly as in a, but from keySeed XOR one constant only.
			keySeed = 3315321109884182853L;
			long n2 = keySeed ^ 0xCB5FD363D605940L;
			Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
			SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
			byte[] desKeyBytes = new byte[8];
			{
				desKeyBytes[0] = (byte) (n2 >>> 64 - 8);
				int i = 1;
				while (i < 8) {
					int shift = i * 8;
					desKeyBytes[i] = (byte) (n2 << shift >>> 64 - 8);
					i++;
				}
			}
			SecretKey sk = factory.generateSecret(new DESKeySpec(desKeyBytes));
			cipher.init(2, sk, new IvParameterSpec(new byte[8]));
			for (int i = 0, _end = (int) 1; i < _end; i++) {
				switch (i) {
					case 0: {
						// With a loop bound of one, this case fills slots 0 to 3.
						encryptedStrings[0] = ErrorTextDecoder.unscramble("", (byte) 44, 68);
						encryptedStrings[1] = StringDecoderQ.reveal("", (byte) 44, 70);
						encryptedStrings[2] = LabelStringDecryptor.unscramble("", (byte) 44, 68);
						encryptedStrings[3] = StringDecoder06.reveal("", (byte) 44, 70);
						break;
					}
					case 1: {
						encryptedStrings[0] = LabelStringDecryptor.decrypt("", (byte) 44, 66);
						encryptedStrings[1] = StringDecoderD.decode("", (byte) 44, 65);
						encryptedStrings[2] = FormatStringDecryptor.unmask("", (byte) 44, 69);
						encryptedStrings[3] = DefaultKeys.decipher("", (byte) 44, 67);
						break;
					}
					case 2: {
						encryptedStrings[0] = ConfigCipher.decode("", (byte) 44, 65);
						break;
					}
					case 4: {
						encryptedStrings[0] = StringDecoder18.decode("", (byte) 44, 65);
						break;
					}
				}
			}
		} catch (Throwable __) {
			// rethrow lets any Throwable leave unchanged. Because this runs from the static
			// initializer, a non-Error surfaces as ExceptionInInitializerError and the class then
			// fails to load.
			throw rethrow(__);
		}
	}

	/**
	 * The standard alphabet with padding produces only ASCII bytes, so the platform charset used
	 * by new String reads them back unchanged.
	 */
	public static String base64Encode(byte[] input) {
		if (input == null) {
			throw new IllegalArgumentException(linkEncode(sizeMask, lengthKey));
		}
		byte[] encoded = Base64.getEncoder().encode(input);
		return new String(encoded);
	}

	public static byte[] base64Decode(byte[] encoded) {
		try {
			// A null array or an illegal Base64 character makes decode throw, and either failure
			// is wrapped below with the message from slot 3.
			return Base64.getDecoder().decode(encoded);
		} catch (Exception cause) {
			throw new RuntimeException(linkDecodeBytes(sizeHint, keyMix ^ keyHighBits), cause);
		}
	}

	/**
	 * Matches bootstrapType. It resolves a static method of this class by a name and a descriptor,
	 * adapts it to the requested type with asType, and wraps it in a MutableCallSite. A failure
	 * reports the requested name and type.
	 */
	private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		try {
			return new MutableCallSite(lookup.findStatic(ValueDecoder.class,
					new String(new byte[]{(byte) (113 ^ 16)}, StandardCharsets.UTF_8),
					MethodType.fromMethodDescriptorString(StringDecoderA.unscramble("", (byte) 50, 68),
							ValueDecoder.class.getClassLoader())).asType(type));
		} catch (Exception cause) {
			throw new RuntimeException(StringDecoderQ.decode("", (byte) 50, 65) + name
					+ CommandStringDecryptor.unmask("", (byte) 50, 69)
					+ type.toString(), cause);
		}
	}

	/**
	 * T is erased, so the cast checks nothing and a checked throwable passes without a throws
	 * clause. The return type lets callers write "throw rethrow(x)" so the compiler sees the path
	 * end.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}

	/**
	 * The first call links slot 0. A LinkageError is stored as well, so later calls rethrow that
	 * same error without retrying. invokeExact needs exactly (int, long) String, so the cast and
	 * the argument types must keep matching stringSiteType, or WrongMethodTypeException is thrown.
	 */
	private static String linkDecode(int a, long b) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
		if (linkage == null) {
			Object callsite;
			try {
				callsite = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
				linkage = CallSiteLinkage.keep(0, callsite, null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(0, null, error);
			}
		}

		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(a, b);
		} catch (Throwable __) {
			throw CallSiteLinkage.pass(__);
		}
	}

	/**
	 * Slot 1 caches the bootstrap handle, or the error from looking it up. Reflective failures are
	 * first turned into LinkageErrors by failure.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
		if (linkage == null) {
			try {
				Object constant =
						(MethodHandle) MethodHandles.lookup().findStatic(ValueDecoder.class, "", bootstrapType());
				linkage = CallSiteLinkage.keep(1, constant, null);
			} catch (ReflectiveOperationException cause) {
				linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(cause));
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linkage.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] parameters = new Class<?>[3];
		parameters[0] = MethodHandles.Lookup.class;
		parameters[1] = String.class;
		parameters[2] = MethodType.class;
		return MethodType.methodType(Object.class, parameters);
	}

	private static MethodType stringSiteType() {
		Class<?>[] parameters = new Class<?>[2];
		parameters[0] = int.class;
		parameters[1] = long.class;
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same pattern as linkDecode on slot 2. Each link* method owns one of the five slots 0 to 4,
	 * so the sites link independently.
	 */
	private static String linkDecodeString(int a, long b) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
		if (linkage == null) {
			Object callsite;
			try {
				callsite = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
				linkage = CallSiteLinkage.keep(2, callsite, null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(2, null, error);
			}
		}

		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(a, b);
		} catch (Throwable __) {
			throw CallSiteLinkage.pass(__);
		}
	}

	/**
	 * Slot 3, used for the message when base64Decode fails.
	 */
	private static String linkDecodeBytes(int a, long b) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
		if (linkage == null) {
			Object callsite;
			try {
				callsite = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
				linkage = CallSiteLinkage.keep(3, callsite, null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(3, null, error);
			}
		}

		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(a, b);
		} catch (Throwable __) {
			throw CallSiteLinkage.pass(__);
		}
	}

	/**
	 * Slot 4, used for the null-input message of base64Encode.
	 */
	private static String linkEncode(int a, long b) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
		if (linkage == null) {
			Object callsite;
			try {
				callsite = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
				linkage = CallSiteLinkage.keep(4, callsite, null);
			} catch (LinkageError error) {
				linkage = CallSiteLinkage.keep(4, null, error);
			}
		}

		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(a, b);
		} catch (Throwable __) {
			throw CallSiteLinkage.pass(__);
		}
	}

	/**
	 * Holds either a linked value or the error from linking it. get throws the error whenever one
	 * is present.
	 */
	private static final class CallSiteLinkage {
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
		final Object value;
		final LinkageError error;

		CallSiteLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallSiteLinkage keep(int index, Object value, LinkageError error) {
			// Under a race only the first entry is stored. Reading the slot back returns that
			// winner, so every caller sees the same result.
			cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
			return cells.get(index);
		}

		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Calls the provider with (lookup, name, type). It checks that the result is a CallSite
		 * whose target type equals args[2]. Errors pass through unchanged, and any other throwable
		 * becomes a BootstrapMethodError.
		 */
		static Object site(MethodHandle provider, Object... args) {
			try {
				Object value = provider.invokeWithArguments(args);
				if (!(value instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) value).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return value;
			} catch (Error error) {
				throw error;
			} catch (Throwable cause) {
				throw new BootstrapMethodError(cause);
			}
		}

		static Object constant(MethodHandle provider, Object... args) {
			try {
				// The provider must take at least two parameters, the first a Lookup. Its result
				// is passed through identity for the class in args[2], which casts it to that
				// class.
				if (provider.type().parameterCount() < 2 || provider.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) args[2]).invoke(provider.invokeWithArguments(args));
			} catch (Error error) {
				throw error;
			} catch (Throwable cause) {
				throw new BootstrapMethodError(cause);
			}
		}

		static LinkageError failure(ReflectiveOperationException cause) {
			// A reflective exception that already wraps a LinkageError yields that error.
			// Otherwise the kind is mapped, for example NoSuchMethodException to NoSuchMethodError
			// with the same message, and IncompatibleClassChangeError covers every other kind.
			if (cause.getCause() instanceof LinkageError) {
				return (LinkageError) cause.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
			if (cause instanceof IllegalAccessException) {
				error = new IllegalAccessError(cause.getMessage());
			}
			if (cause instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(cause.getMessage());
			}
			if (cause instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(cause.getMessage());
			}
			// The cause is the nested cause when one exists, or else the reflective exception
			// itself.
			error.initCause(cause.getCause() == null ? cause : cause.getCause());
			return error;
		}

		/**
		 * Same erased-cast rethrow as rethrow above, used when invoking a linked target fails.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decipher(String text, byte key, int hash) {
        // key and hash are ignored by all seven of these helpers.
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decode(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeFirst(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decrypt(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String restore(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String unmask(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String unscramble(String text, byte key, int hash) {
        return text;
    }
}
