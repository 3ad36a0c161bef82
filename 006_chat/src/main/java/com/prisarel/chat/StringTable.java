/*
 * Writes typed key/value entries into an org.json JSONArray, each as a JSONObject with two members
 * whose names come from a table of encrypted strings rather than from literals. The static
 * initializer sets the table indices and seeds, allocates eight-slot encrypted and decrypted
 * arrays, and fills the encrypted one through loadTable, so it completes before any put method can
 * run. Each put method asks two field accessors for its member names. An accessor links a
 * MutableCallSite once, caches it in CallSiteLinker.cells, and invokes its target, a static
 * decrypting method of this class. Decryption derives an eight-byte key from the seed passed
 * along, decrypts the Base64 slot once and caches the text, so later lookups of the same index
 * skip the cipher.
 */
package com.prisarel.chat;

import org.json.JSONArray;
import org.json.JSONObject;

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

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringTable {
	private static int arrayValueIndex;
	/**
	 * Integer.reverse(0) is 0, the string key's table slot; each key and value kind below gets its
	 * own slot from 0 to 7.
	 */
	private static int stringKeyIndex = (Integer.reverse(0));
	private static long arrayValueSeed;
	private static long stringValueSeed;
	private static long doubleKeySeed;
	private static String[] encrypted;
	private static long stringKeyMask;
	private static long stringValueMask;
	private static int doubleValueIndex;
	private static long doubleValueSeed;
	private static int stringValueIndex;
	private static long arrayValueMask;
	private static long arrayKeySeed;
	private static int booleanValueIndex;
	private static int doubleKeyMask;
	private static int booleanKeyIndex;
	private static long booleanKeySeed;
	private static long booleanValueSeed;
	private static int arrayKeyIndex;
	private static int decryptedSize;
	private static long stringKeySeed = (Long.reverse(3972094406130485371L));
	private static long keySeed;
	private static String[] decrypted;
	private static int encryptedSize;
	private static int doubleKeyBits;

	static {
		stringKeyMask = (Long.reverse(3891110078048108544L));
		// Integer.reverse(Integer.MIN_VALUE) moves bit 31 to bit 0, giving slot 1.
		stringValueIndex = (Integer.reverse(Integer.MIN_VALUE));
		stringValueSeed = (Long.reverse(3972094406130485371L));
		stringValueMask = (Long.reverse(3891110078048108544L));
		// Worked value: 57 & 31 = 25, so 2^26 >>> 25 = 2, and -57 & 31 = 7, so 2^26 << 7 overflows
		// to 0; the rotation yields slot 2.
		booleanKeyIndex = (67108864 >>> 57 | 67108864 << ~57 + 1);
		booleanKeySeed = (Long.reverse(80984328082376827L));
		// 0xC0000000 has bits 31 and 30 set; reversed they become bits 0 and 1, giving slot 3.
		booleanValueIndex = (Integer.reverse(-1073741824));
		booleanValueSeed = (Long.reverse(80984328082376827L));
		// ~0 + 1 is 0, so both shifts leave 4 unchanged and the mask ~0 keeps every bit: slot 4,
		// later ANDed with doubleKeyMask, which reverses to -1 and keeps it at 4.
		doubleKeyBits = ((4 >>> 0 | 4 << ~0 + 1) & ~0);
		doubleKeyMask = (Integer.reverse(-1));
		doubleKeySeed = (Long.reverse(80984328082376827L));
		// 205 & 31 = 13 and 40960 = 5 * 2^13, so the right shift gives 5; the left shift by -205 &
		// 31 = 19 overflows to 0, leaving slot 5.
		doubleValueIndex = (40960 >>> 205 | 40960 << ~205 + 1);
		doubleValueSeed = (Long.reverse(80984328082376827L));
		// 0x60000000 reversed sets bits 1 and 2, giving slot 6; -536870912 on the next pair of
		// lines is 0xE0000000 and reverses to 7.
		arrayKeyIndex = (Integer.reverse(1610612736));
		arrayKeySeed = (Long.reverse(80984328082376827L));
		arrayValueIndex = (Integer.reverse(-536870912));
		arrayValueSeed = (Long.reverse(3972094406130485371L));
		arrayValueMask = (Long.reverse(3891110078048108544L));
		// 2^28 reversed is 2^3, so both arrays hold 8 slots, exactly covering indices 0 to 7 used
		// above.
		decryptedSize = (Integer.reverse(268435456));
		encryptedSize = (Integer.reverse(268435456));
		decrypted = new String[decryptedSize];
		encrypted = new String[encryptedSize];
		// Must come after the arrays are allocated, because loadTable writes straight into
		// encrypted.
		loadTable();
	}

	// Decrypts the table entry at the given index once and caches it.
	private static String a(int n, long l) throws InvalidAlgorithmParameterException, InvalidKeyException,
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
		// The key depends on the caller's long, so each accessor's seed argument selects the key
		// used for its slot.
		long l2 = l ^ 0x6cL ^ 0x6baa83d896e8232fL;
		// Decrypts only on the first request for slot n; later calls return the cached text. An
		// index outside 0 to 7 throws ArrayIndexOutOfBoundsException.
		if (decrypted[n] == null) {
			Cipher cipher;
			SecretKeyFactory sk;
			try {
				cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
				sk = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
			} catch (java.lang.Exception e) {
				// Failure to obtain either cryptographic service becomes an unchecked
				// RuntimeException, so this path never surfaces as a checked exception.
				throw new RuntimeException(StringDecoderFive.decodeSixth("", (byte) 92, 70));
			}
			// Takes l2 big-endian: key[0] is the top byte, and key[i] shifts byte i to the top,
			// then down to the bottom. For example, l2 = 0x0102030405060708 gives key {1, 2, 3, 4,
			// 5, 6, 7, 8}.
			byte key[] = new byte[8];
			key[0] = (byte) (l2 >>> (8 * 7));
			for (int i = 1; i < 8; i++) {
				key[i] = (byte) (l2 << (i * 8) >>> (8 * 7));
			}
			// DESKeySpec uses these eight bytes as the key material; the IV is eight zero bytes.
			cipher.init(Cipher.DECRYPT_MODE, sk.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
			// Base64-decodes the slot, decrypts it and reads the plaintext as UTF-8. A wrong key
			// typically fails here with BadPaddingException, which the method declares.
			decrypted[n] = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted[n])), StandardCharsets.UTF_8);
		}
		return decrypted[n];
	}

	private static void loadTable() {
		try {
			keySeed = -2444718077151151892L;
			long l = keySeed ^ 0x6baa83d896e8232fL;
			Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
			SecretKeyFactory sk = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
			byte key[] = new byte[8];
			key[0] = (byte) (l >>> (8 * 7));
			for (int i = 1; i < 8; i++) {
				key[i] = (byte) (l << (i * 8) >>> (8 * 7));
			}
			cipher.init(Cipher.DECRYPT_MODE, sk.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
			// With i fixed at 1, the loop runs once, for j = 0.
			for (int j = 0, i = 1; j < i; j++) {
				switch (j) {
				case 0:
					// Each slot receives the Base64 ciphertext that a() later decodes for that
					// index.
					encrypted[0] = ErrorMessageDecoderTwo.decodeThird("", (byte) 41, 67);
					encrypted[1] = DescriptorDecoder.decodeSixth("", (byte) 41, 70);
					encrypted[2] = StringCipherM.decodeSecond("", (byte) 41, 66);
					encrypted[3] = ErrorMessageDecoderOne.decodeThird("", (byte) 41, 67);
					encrypted[4] = ChunkStringDecoder.decodeSecond("", (byte) 41, 66);
					encrypted[5] = StringDecoderN.decodeSixth("", (byte) 41, 70);
					encrypted[6] = SuffixDecoder.decodeFifth("", (byte) 41, 69);
					encrypted[7] = StringCipherN.decodeFirst("", (byte) 41, 65);
					break;
				case 1:
					encrypted[0] = MethodDescriptorDecoder.decodeFifth("", (byte) 41, 69);
					encrypted[1] = StringDecoderSix.decodeFourth("", (byte) 41, 68);
					encrypted[2] = StringDecoderHelper6.decodeFirst("", (byte) 41, 65);
					encrypted[3] = StringCipherE.decodeSixth("", (byte) 41, 70);
					encrypted[4] = StringDecoderHelper6.decodeFifth("", (byte) 41, 69);
					encrypted[5] = StringCipherL.decodeFifth("", (byte) 41, 69);
					encrypted[6] = StringDecoderC.decodeThird("", (byte) 41, 67);
					encrypted[7] = BootstrapErrorText.decodeSixth("", (byte) 41, 70);
					break;
				case 2:
					encrypted[0] = MethodDescriptorDecoder.decodeFirst("", (byte) 41, 65);
					break;
				case 4:
					encrypted[0] = StringCipherM.decodeFirst("", (byte) 41, 65);
					break;
				default:
					break;
				}
			}
		} catch (Throwable throwable) {
			// Passes the original throwable on without wrapping; a non-Error exception leaving the
			// static initializer is reported by the JVM as ExceptionInInitializerError.
			throw rethrow(throwable);
		}
	}

	/**
	 * The value member holds the String[] as given, under the name read from slot 7.
	 */
	public static void putStringArray(JSONArray array, String key, String[] value) {
		JSONObject obj = new JSONObject();
		obj.put(arrayKeyField(arrayKeyIndex, arrayKeySeed), key);
		obj.put(arrayValueField(arrayValueIndex, arrayValueSeed ^ arrayValueMask), value);
		array.put(obj);
	}

	public static void putBoolean(JSONArray array, String key, boolean value) {
		JSONObject obj = new JSONObject();
		// Booleans use slots 2 and 3 with unmasked seeds, unlike the string and array-value
		// lookups, which XOR in a mask first.
		obj.put(booleanKeyField(booleanKeyIndex, booleanKeySeed), key);
		obj.put(booleanValueField(booleanValueIndex, booleanValueSeed), value);
		array.put(obj);
	}

	// Bootstrap for the string call sites: links them to the decrypting method.
	private static Object bootstrap(MethodHandles.Lookup root, String method, MethodType type) {
		try {
			// Looks up a static method of this class by a name given as bytes and a descriptor
			// decoded at run time, then adapts it with asType to the requested type; a mismatch
			// throws and is wrapped below.
			return new MutableCallSite(root.findStatic(com.prisarel.chat.StringTable.class,
					new String(new byte[] {97}, StandardCharsets.UTF_8),
					MethodType.fromMethodDescriptorString(StringDecryptorZ.decodeSixth("", (byte) 81, 70),
							com.prisarel.chat.StringTable.class.getClassLoader()))
					.asType(type));
		} catch (java.lang.Exception e) {
			// The message includes the requested method name and type, so a failed link shows
			// which call site failed.
			throw new RuntimeException(StringDecoderG.decodeFirst("", (byte) 81, 65) + method
					+ StringDecoderF.decodeSixth("", (byte) 81, 70) + type.toString(), e);
		}
	}

	/**
	 * org.json rejects NaN and infinite doubles with a JSONException, so such values never reach
	 * the array.
	 */
	public static void putDouble(JSONArray array, String key, double value) {
		JSONObject obj = new JSONObject();
		obj.put(doubleKeyField(doubleKeyBits & doubleKeyMask, doubleKeySeed), key);
		obj.put(doubleValueField(doubleValueIndex, doubleValueSeed), value);
		array.put(obj);
	}

	public static void putString(JSONArray array, String key, @Nullable String value) {
		JSONObject obj = new JSONObject();
		obj.put(stringKeyField(stringKeyIndex, stringKeySeed ^ stringKeyMask), key);
		// org.json's put with a null value removes the key, so JSONObject.NULL is substituted to
		// keep the value member present as JSON null.
		obj.put(stringValueField(stringValueIndex, stringValueSeed ^ stringValueMask), value != null ? value : JSONObject.NULL);
		array.put(obj);
	}

	/**
	 * Unchecked-cast rethrow: the compiler infers T as an unchecked type, so any throwable,
	 * checked or not, propagates unchanged without a throws clause.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		throw (T) throwable;
	}

	/**
	 * Cell 0 of CallSiteLinker.cells caches this accessor's call site. Cells are numbered per
	 * accessor, not per table slot: cell 1 holds the bootstrap handle, and cells 2 to 8 belong to
	 * the accessors below, in order.
	 */
	private static String arrayKeyField(int index, long seed) {
		CallSiteLinker cs;
		if ((cs = CallSiteLinker.cells.get(0)) == null) {
			try {
				cs = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				// A link failure is stored too, so every later call rethrows the same error
				// instead of retrying the link.
				cs = CallSiteLinker.keep(0, null, error);
			}
		}
		try {
			// invokeExact requires the static types to match stringType exactly: an int, a long
			// and a String cast result. Changing the argument types here throws
			// WrongMethodTypeException.
			return (String) ((CallSite) cs.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			// Rethrows checked decryption exceptions from the target, such as BadPaddingException,
			// as they are.
			throw CallSiteLinker.pass(thrown);
		}
	}

	/**
	 * Finds the bootstrap method once, by bootstrapType, and caches the handle in cell 1, shared
	 * by every accessor.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinker cs;
		if ((cs = CallSiteLinker.cells.get(1)) == null) {
			try {
				cs = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(com.prisarel.chat.StringTable.class, "",
						bootstrapType()), null);
			} catch (ReflectiveOperationException thrown) {
				// A reflective failure is first converted to the matching LinkageError, so
				// CallSiteLinker.get can rethrow it unchecked.
				cs = CallSiteLinker.keep(1, null, CallSiteLinker.failure(thrown));
			} catch (LinkageError error) {
				cs = CallSiteLinker.keep(1, null, error);
			}
		}
		return (MethodHandle) cs.get();
	}

	private static MethodType bootstrapType() {
		return MethodType.methodType(Object.class, new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class});
	}

	private static MethodType stringType() {
		return MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
	}

	private static String arrayValueField(int index, long seed) {
		CallSiteLinker cs;
		if ((cs = CallSiteLinker.cells.get(2)) == null) {
			try {
				cs = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				cs = CallSiteLinker.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) cs.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	private static String booleanKeyField(int index, long seed) {
		CallSiteLinker cs;
		if ((cs = CallSiteLinker.cells.get(3)) == null) {
			try {
				cs = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				cs = CallSiteLinker.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) cs.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	private static String booleanValueField(int index, long seed) {
		CallSiteLinker cs;
		if ((cs = CallSiteLinker.cells.get(4)) == null) {
			try {
				cs = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				cs = CallSiteLinker.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) cs.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	private static String doubleKeyField(int index, long seed) {
		CallSiteLinker cs;
		if ((cs = CallSiteLinker.cells.get(5)) == null) {
			try {
				cs = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				cs = CallSiteLinker.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) cs.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	private static String doubleValueField(int index, long seed) {
		CallSiteLinker cs;
		if ((cs = CallSiteLinker.cells.get(6)) == null) {
			try {
				cs = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				cs = CallSiteLinker.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) cs.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	private static String stringKeyField(int index, long seed) {
		CallSiteLinker cs;
		if ((cs = CallSiteLinker.cells.get(7)) == null) {
			try {
				cs = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				cs = CallSiteLinker.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) cs.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	private static String stringValueField(int index, long seed) {
		CallSiteLinker cs;
		if ((cs = CallSiteLinker.cells.get(8)) == null) {
			try {
				cs = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				cs = CallSiteLinker.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) cs.get()).getTarget().invokeExact(index, seed);
		} catch (Throwable thrown) {
			throw CallSiteLinker.pass(thrown);
		}
	}

	private static final class CallSiteLinker {
		final Object value;
		final LinkageError error;

		CallSiteLinker(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * One slot per cached handle or call site: nine in all, matching cells 0 to 8 used by the
		 * accessors.
		 */
		static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(9);

		static CallSiteLinker keep(int index, Object value, LinkageError error) {
			// compareAndSet keeps the first stored entry; a thread that loses a race reads and
			// returns the winner's entry, so every caller shares one call site per cell.
			cells.compareAndSet(index, null, new CallSiteLinker(value, error));
			return cells.get(index);
		}

		/**
		 * Rethrows a stored LinkageError on every call, so a failed link stays failed.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Invokes the bootstrap with lookup, name and type, and accepts only a CallSite whose
		 * target type equals the requested type, arguments[2].
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object sup = bootstrap.invokeWithArguments(arguments);
				if (!(sup instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) sup).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return sup;
			} catch (Error x) {
				throw x;
			} catch (Throwable x) {
				throw new BootstrapMethodError(x);
			}
		}

		/**
		 * Requires a bootstrap taking a Lookup first and at least two parameters, then casts its
		 * result through an identity handle for the class in arguments[2]. A result of the wrong
		 * class throws ClassCastException, which is wrapped as BootstrapMethodError.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error x) {
				throw x;
			} catch (Throwable x) {
				throw new BootstrapMethodError(x);
			}
		}

		/**
		 * A cause that is already a LinkageError is returned as is. Otherwise the exception type
		 * picks the error, with IncompatibleClassChangeError as the fallback; for example, a
		 * cause-less NoSuchMethodException becomes a NoSuchMethodError whose cause is that
		 * exception.
		 */
		static LinkageError failure(ReflectiveOperationException x) {
			if (x.getCause() instanceof LinkageError) {
				return (LinkageError) x.getCause();
			}
			LinkageError e = new IncompatibleClassChangeError(x.getMessage());
			if (x instanceof IllegalAccessException) {
				e = new IllegalAccessError(x.getMessage());
			}
			if (x instanceof NoSuchMethodException) {
				e = new NoSuchMethodError(x.getMessage());
			}
			if (x instanceof NoSuchFieldException) {
				e = new NoSuchFieldError(x.getMessage());
			}
			// Uses the underlying cause when there is one, otherwise the reflective exception
			// itself.
			e.initCause(x.getCause() == null ? x : x.getCause());
			return e;
		}

		/**
		 * Same unchecked-cast rethrow as the outer rethrow, used by the accessors to pass target
		 * failures through.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
			throw (T) x;
		}
	}
}
