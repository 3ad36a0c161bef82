package com.prisarel.chat;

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
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

public abstract class EntryStore {
	private static boolean strict;
	private static boolean debug;

	static ChatBundle[][] slots;

	private static long key0A, key0B;
	private static int code0 = (0 >>> 88 | 0 << -88) & ~0;
	private static long key1A, key1B;
	private static int code1;
	private static long key2;
	private static int mask2A, mask2B;
	private static long key3;
	private static int mask3A, mask3B;
	private static long key4;
	private static int mask4A, mask4B;
	private static long key5A, key5B;
	private static int code5;
	private static long key6;
	private static int mask6A, mask6B;
	private static int startIndex;
	private static long key7A, key7B;
	private static int code7;
	private static int defaultFormat = -1 >>> 99 | -1 << -99;
	private static long key8;
	private static int mask8A, mask8B;
	private static int batchFlag;
	private static long key9;
	private static int code9;
	private static int emptyIndex;
	private static long key10A, key10B;
	private static int code10;
	private static int passThroughFlag;
	private static long key11A, key11B;
	private static int code11;
	private static long key12;
	private static int mask12A, mask12B;
	private static long key13A, key13B;
	private static int code13;
	private static int convertFlag;
	private static int sourceIndex;
	private static int tailCount;
	private static int lastIndexOffset;
	private static int growBy;
	private static int copyFrom;
	private static int copyTo;
	private static int lastSlotOffset;
	private static int initialIndex;
	private static int rowCount;
	private static int rowIndex;
	private static String[] encryptedStrings;
	private static String[] decodedStrings;
	private static int decodedSize;
	private static int encodedSize;
	private static long stringSeed;

	static {
		key0A = Long.reverse(-276917270322118018L);
		key0B = Long.reverse(2017612633061982208L);
		code1 = 4194304 >>> 118 | 4194304 << -118;
		key1A = Long.reverse(-276917270322118018L);
		key1B = Long.reverse(2017612633061982208L);
		mask2A = (134217728 >>> 186 | 134217728 << -186) & ~0;
		mask2B = -1 >>> 117 | -1 << ~117 + 1;
		key2 = Long.reverse(-2294529903384100226L);
		emptyIndex = Integer.reverse(-1);
		code9 = 1536 >>> 201 | 1536 << -201;
		key9 = Long.reverse(-2294529903384100226L);
		code10 = 524288 >>> 49 | 524288 << ~49 + 1;
		key10A = Long.reverse(-276917270322118018L);
		key10B = Long.reverse(2017612633061982208L);
		code11 = (40 >>> 67 | 40 << -67) & ~0;
		key11A = Long.reverse(-276917270322118018L);
		key11B = Long.reverse(2017612633061982208L);
		mask12A = 50331648 >>> 119 | 50331648 << -119;
		mask12B = (-1 >>> 157 | -1 << ~157 + 1) & ~0;
		key12 = Long.reverse(-2294529903384100226L);
		code13 = 896 >>> 71 | 896 << -71;
		key13A = Long.reverse(-276917270322118018L);
		key13B = Long.reverse(2017612633061982208L);
		convertFlag = Integer.reverse(Integer.MIN_VALUE);
		passThroughFlag = (2097152 >>> 181 | 2097152 << ~181 + 1) & ~0;
		mask3A = (1048576 >>> 241 | 1048576 << -241) & ~0;
		mask3B = Integer.reverse(-1);
		key3 = Long.reverse(-2294529903384100226L);
		mask4A = (576 >>> 166 | 576 << ~166 + 1) & ~0;
		mask4B = -1 >>> 100 | -1 << -100;
		key4 = Long.reverse(-2294529903384100226L);
		code5 = Integer.reverse(1342177280);
		key5A = Long.reverse(-276917270322118018L);
		key5B = Long.reverse(2017612633061982208L);
		startIndex = Integer.reverse(0);
		code7 = (22 >>> 129 | 22 << -129) & ~0;
		key7A = Long.reverse(-276917270322118018L);
		key7B = Long.reverse(2017612633061982208L);
		mask8A = (24576 >>> 11 | 24576 << ~11 + 1) & ~0;
		mask8B = Integer.reverse(-1);
		key8 = Long.reverse(-2294529903384100226L);
		batchFlag = Integer.reverse(Integer.MIN_VALUE);
		growBy = Integer.reverse(Integer.MIN_VALUE);
		copyFrom = 0 >>> 150 | 0 << -150;
		copyTo = (0 >>> 17 | 0 << -17) & ~0;
		lastSlotOffset = Integer.reverse(Integer.MIN_VALUE);
		initialIndex = Integer.reverse(0);
		rowCount = (1 >>> 160 | 1 << -160) & ~0;
		rowIndex = (0 >>> 2 | 0 << -2) & ~0;
		sourceIndex = (0 >>> 21 | 0 << -21) & ~0;
		mask6A = Integer.reverse(-1342177280);
		mask6B = -1 >>> 67 | -1 << ~67 + 1;
		key6 = Long.reverse(-2294529903384100226L);
		tailCount = (65536 >>> 16 | 65536 << ~16 + 1) & ~0;
		lastIndexOffset = (131072 >>> 17 | 131072 << -17) & ~0;
		decodedSize = Integer.reverse(1879048192);
		encodedSize = Integer.reverse(1879048192);
		decodedStrings = new String[decodedSize];
		encryptedStrings = new String[encodedSize];
		initEncryptedStrings();
	}

	@Nullable
	public static Object find(ChatOptions options, ChatKey key) {
		int index = key.index;
		if (index != defaultFormat) {
			ChatBundle[] slot = slots[index];
			int count = options.getCount();
			if (count >= slot.length) {
				throw new ArrayIndexOutOfBoundsException(decodeString0(code0, key0A ^ key0B) + options
						+ decodeString1(code1, key1A ^ key1B) + count + decodeString2(mask2A & mask2B, key2)
						+ slot.length);
			}
			ChatBundle bundle = slot[count];
			if (bundle != null) {
				return bundle.payload;
			}
		}
		return null;
	}

	/**
	 * Stores a value looked up from the chat options source.
	 */
	public static void storeFromSource(ChatOptions options, ChatKey key, Accessor accessor, boolean convert) {
		// find path
		String[] path = options.getSource().getShortValue();
		if (path == null)
			throw new IllegalArgumentException(decodeString3(mask3A & mask3B, key3));
		if (path.length == 0)
			throw new IllegalArgumentException(decodeString4(mask4A & mask4B, key4));

		// find subject
		Object subject = options.loadValue();
		if (subject == null)
			throw new IllegalArgumentException(
					decodeString5(code5, key5A ^ key5B) + options);

		// find value
		Object value = lookup(path, subject, accessor, startIndex);

		store(options, key, value, convert);
	}

	/**
	 * Creates a json representation of the cache.
	 */
	public static JSONObject toJson(boolean skipMessenger) {
		JSONObject optionsT = new JSONObject();
		if (slots != null) {
			// list
			Map<String, JSONObject> cache = new HashMap<>();

			// definitions
			for (ChatBundle[] chatAdapters : slots) {
				for (ChatBundle adapter : chatAdapters) {
					if (adapter == null) {
						continue;
					}
					ChatOptions options = adapter.settings;
					if (skipMessenger && options instanceof Messenger2) {
						continue;
					}
					String group = adapter.filter.text;
					JSONObject cursor = cache.computeIfAbsent(group, k -> {
						JSONObject node = new JSONObject();
						optionsT.put(group, node);
						return node;
					});

					String path = options.getSource().getShortValue()[sourceIndex];
					String[] parts = path.split(decodeString6(mask6A & mask6B, key6));
					for (int index = 0; index < parts.length - tailCount; index++) {
						int partIndex = index;
						JSONObject parent = cursor;
						cursor = cache.computeIfAbsent(index + parts[index], k -> {
							JSONObject node = new JSONObject();
							parent.put(parts[partIndex], node);
							return node;
						});
					}

					cursor.put(parts[parts.length - lastIndexOffset], adapter.payload != null ? adapter.payload : JSONObject.NULL);
				}
			}
		}
		return optionsT;
	}

	private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
		long key = seed ^ 0x38L ^ 0x4355affc90795300L;
		if (decodedStrings[index] == null) {
			Cipher cipher;
			SecretKeyFactory keyFactory;
			try {
				cipher = Cipher.getInstance(new String(new byte[]{},
						StandardCharsets.UTF_8));
				keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
						StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new RuntimeException(StringBox.unscramble("",
						(byte) 34, 68));
			}
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
			}
			cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
					StandardCharsets.UTF_8);
		}
		return decodedStrings[index];
	}

	private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		try {
			// links every call site to the string decoder a(int, long)
			return new MutableCallSite(lookup.findStatic(EntryStore.class,
					new String(new byte[]{97}, StandardCharsets.UTF_8),
					MethodType.fromMethodDescriptorString(AlderStrings.reveal("",
					(byte) 97, 69), EntryStore.class.getClassLoader())).asType(type));
		} catch (Exception e) {
			throw new RuntimeException(StringCodex.unmask("",
					(byte) 97, 67) + name
					+ StringDepot.decrypt("", (byte) 97, 66)
					+ type.toString(), e);
		}
	}

	public static void setFlags(boolean strict, boolean debug) {
		EntryStore.strict = strict;
		EntryStore.debug = debug;
	}

	@Generated
	public static boolean isDebug() {
		return debug;
	}

	private static synchronized void ensureCapacity(ChatKey key) {
		ChatBundle[][] copy;
		if (slots != null) {
			copy = new ChatBundle[slots.length + growBy][];
			System.arraycopy(slots, copyFrom, copy, copyTo, slots.length);
			int index = copy.length - lastSlotOffset;
			key.index = index;
			copy[index] = new ChatBundle[key.rowSize];
			slots = copy;
		} else {
			key.index = initialIndex;
			copy = new ChatBundle[rowCount][];
			copy[rowIndex] = new ChatBundle[key.rowSize];
			slots = copy;
		}
	}

	@Generated
	public static boolean isStrict() {
		return strict;
	}

	public static void store(ChatOptions options, ChatKey key, Object value) {
		store(options, key, value, convertFlag != 0);
	}

	private static Object lookup(String[] path, Object value, Accessor accessor, int stack) {
		if (stack < path.length) {
			String part = path[stack++];
			Object found = accessor.get(part);
			if (found != null && (value == null || (value instanceof Iterable) || value.getClass().isAssignableFrom(found.getClass()))) {
				return found;
			}
			return lookup(path, value, accessor, stack);
		}
		return value;
	}

	public static void storeAll(ChatOptions[] series, ChatKey key, Accessor accessor) {
		if (accessor.has(decodeString7(code7, key7A ^ key7B))) {
			strict = accessor.getBoolean(decodeString8(mask8A & mask8B, key8));
		}

		for (ChatOptions options : series) {
			storeFromSource(options, key, accessor, batchFlag != 0);
		}
	}

	public static void storeByKey(ChatOptions options, Object value) {
		store(options, options.getKey(), value, passThroughFlag != 0);
	}

	public static void store(ChatOptions options, ChatKey key, Object value, boolean convert) {
		if (key.index == emptyIndex) {
			ensureCapacity(key);
		}

		// check null value
		if (value == null) {
			throw new IllegalArgumentException(decodeString9(code9, key9));
		}
		Object payload = options.passThrough(options, value);
		if (payload == null) {
			throw new IllegalArgumentException(decodeString10(code10, key10A ^ key10B));
		}

		if (convert) {
			if (payload instanceof String) {
				payload = ChatComponents.convert((String) payload);
			} else if (payload instanceof List) {
				// ensure a copy
				List<Object> list = new ArrayList<>((List) payload);
				if (!list.isEmpty()) {
					// convert each string element
					list.replaceAll(e -> e instanceof String ? ChatComponents.convert((String) e) : e);
				}
				payload = WrappedList.copyOf(list);
			}
		}

		// store
		ChatBundle[] slot = slots[key.index];
		int count = options.getCount();
		if (count < slot.length) {
			slot[count] = new ChatBundle(options, key, payload);
		} else {
			throw new ArrayIndexOutOfBoundsException(decodeString11(code11, key11A ^ key11B) + options + decodeString12(mask12A & mask12B, key12) + count + decodeString13(code13, key13A ^ key13B) + slot.length);
		}
	}

	private static void initEncryptedStrings() {
		try {
			stringSeed = 9097801682939286591L;
			long key = stringSeed ^ 0x4355affc90795300L;
			Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
			}
			cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			int count = 1;
			for (int i = 0; i < count; i++) {
				switch (i) {
					case 0:
						encryptedStrings[0] = StringPool.restore("",
								(byte) 74, 70);
						encryptedStrings[1] = StringBank.restore("",
								(byte) 74, 70);
						encryptedStrings[2] = StringDepot.reveal("",
								(byte) 74, 69);
						encryptedStrings[3] = StringShelf.reveal("",
								(byte) 74, 69);
						encryptedStrings[4] = StringCrate.restore("",
								(byte) 74, 70);
						encryptedStrings[5] = StringChest.restore("",
								(byte) 74, 70);
						encryptedStrings[6] = StringChest.reveal("",
								(byte) 74, 69);
						encryptedStrings[7] = StringShelf.unmask("",
								(byte) 74, 67);
						encryptedStrings[8] = StringSafe.unscramble("",
								(byte) 74, 68);
						encryptedStrings[9] = StringVault.decode("",
								(byte) 74, 65);
						encryptedStrings[10] = StringLocker.reveal("",
								(byte) 74, 69);
						encryptedStrings[11] = StringRack.unscramble("",
								(byte) 74, 68);
						encryptedStrings[12] = StringVault.unmask("",
								(byte) 74, 67);
						encryptedStrings[13] = StringVault.decrypt("",
								(byte) 74, 66);
						break;
					case 1:
						encryptedStrings[0] = StringStock.decrypt("",
								(byte) 74, 66);
						encryptedStrings[1] = StringDepot.reveal("",
								(byte) 74, 69);
						encryptedStrings[2] = StringTrove.unscramble("",
								(byte) 74, 68);
						encryptedStrings[3] = StringReserve.restore("",
								(byte) 74, 70);
						encryptedStrings[4] = StringHoard.unscramble("",
								(byte) 74, 68);
						encryptedStrings[5] = StringLedger.decrypt("",
								(byte) 74, 66);
						encryptedStrings[6] = StringArchive.decode("",
								(byte) 74, 65);
						encryptedStrings[7] = StringCellar.decode("",
								(byte) 74, 65);
						encryptedStrings[8] = StringHoard.decode("",
								(byte) 74, 65);
						encryptedStrings[9] = StringBox.decode("",
								(byte) 74, 65);
						encryptedStrings[10] = StringStock.reveal("",
								(byte) 74, 69);
						encryptedStrings[11] = BlockSource.unscramble("",
								(byte) 74, 68);
						encryptedStrings[12] = StringStore.decrypt("",
								(byte) 74, 66);
						encryptedStrings[13] = StringRack.unmask("",
								(byte) 74, 67);
						break;
					case 2:
						encryptedStrings[0] = StringStock.restore("",
								(byte) 74, 70);
						break;
					case 4:
						encryptedStrings[0] = StringChest.decode("",
								(byte) 74, 65);
						break;
					default:
						break;
				}
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static String decodeString0(int code, long key) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1,
						MethodHandles.lookup().findStatic(EntryStore.class, "", bootstrapType()),
						null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(Object.class, parameters);
	}

	private static MethodType decodeType() {
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	private static String decodeString1(int code, long key) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decodeString2(int code, long key) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decodeString3(int code, long key) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decodeString4(int code, long key) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decodeString5(int code, long key) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decodeString6(int code, long key) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decodeString7(int code, long key) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decodeString8(int code, long key) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decodeString9(int code, long key) {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(10, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decodeString10(int code, long key) {
		Linkage linked = Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(11, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decodeString11(int code, long key) {
		Linkage linked = Linkage.cells.get(12);
		if (linked == null) {
			try {
				linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(12, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decodeString12(int code, long key) {
		Linkage linked = Linkage.cells.get(13);
		if (linked == null) {
			try {
				linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(13, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String decodeString13(int code, long key) {
		Linkage linked = Linkage.cells.get(14);
		if (linked == null) {
			try {
				linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(14, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static final class Linkage {
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(15);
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

		static Object constant(MethodHandle bootstrap, Object... arguments) {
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

		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
