package com.prisarel.chat;

import com.prisarel.chat.api.util.Component;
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
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Function;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

public class ChatText implements ChatComponent2, Cloneable {

	private String text;

	@Generated
	public ChatText(String text) {
		this.text = text;
	}

	public ChatText applyFunction(Function<String, String> filter) {
		text = filter.apply(text);
		return this;
	}

	public ChatText applyChainColor2(String color) {
		if (color == null) {
			throw new IllegalArgumentException(linkedString1(chainColorIndex, chainColorKey ^ chainColorMask));
		}

		if (color.isEmpty()) return this;
		return setText(color + text);
	}

	public ChatText setText(String text) {
		if (text == null) {
			throw new IllegalArgumentException(linkedString5(nullMessageKey, nullMessageId));
		}

		this.text = ColorUtils.format(text);
		return this;
	}

	public ChatText appendText(String text) {
		this.text = this.text + ColorUtils.format(text);
		return this;
	}

	public ChatText appendComponent(ChatComponent2 component) {
		return this;
	}

	public ChatText appendAll(List<ChatComponent2> componentList) {
		componentList.forEach(component -> text = text + component.text());
		return this;
	}

	public ChatText setItem(ItemStack value) {
		return this;
	}

	@Override
	public ChatText showItem(String itemType, int amount, @Nullable String itemData) {
		return this;
	}

	public ChatText setShowItemData(String itemType, int amount, @Nullable String itemData, Map<String, String> data) {
		return this;
	}

	public ChatText setEntity(Entity entity) {
		return this;
	}

	public ChatText setShowEntity(String entityType, UUID entityId, @Nullable String entityName) {
		return this;
	}

	public ChatText showText3(String text) {
		return this;
	}

	public ChatText openFile(String path) {
		return this;
	}

	public ChatText openUrl2(String path) {
		return this;
	}

	public ChatText applyFile(String value) {
		return this;
	}

	public ChatText suggestCommand3(String value) {
		return this;
	}

	public ChatText applyReplacementHelper(String value) {
		return this;
	}

	public ChatText setPage(int value) {
		return this;
	}

	public ChatText copy() {
		try {
			return (ChatText) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public String getText() {
		return text;
	}

	@Override
	@Generated
	public String toString() {
		return linkedString2(prefixIndex, prefixSeed) + text + linkedString3(suffixIndex, suffixKey ^ suffixMask);
	}

	@Override public Object component() {
		return getText();
	}

	@Override public List<ChatComponent2> children() {
		return Collections.emptyList();
	}

	@Override public ChatComponent2 append(String text) {
		return appendText(text);
	}

	@Override public ChatComponent2 append(ChatComponent2 component) {
		return appendComponent(component);
	}

	@Override public ChatComponent2 editText(String text) {
		return setText(text);
	}

	@Override public ChatComponent2 editChildren(List<ChatComponent2> children) {
		return appendAll(children);
	}

	@Override public ChatComponent2 editShowItem(ItemStack value) {
		return setItem(value);
	}

	@Override public ChatComponent2 editShowItem(String itemType, int amount, @Nullable String itemData, Map<String, String> data) {
		return setShowItemData(itemType, amount, itemData, data);
	}

	@Override public ChatComponent2 editShowEntity(Entity entity) {
		return setEntity(entity);
	}

	@Override public ChatComponent2 editShowEntity(String entityType, UUID entityId, @Nullable String entityName) {
		return setShowEntity(entityType, entityId, entityName);
	}

	@Override public ChatComponent2 editRunCommand(String value) {
		return applyFile(value);
	}

	@Override public ChatComponent2 editSuggestCommand(String value) {
		return suggestCommand3(value);
	}

	@Override public ChatComponent2 editCopyToClipboard(String value) {
		return applyReplacementHelper(value);
	}

	@Override public ChatComponent2 editChangePage(int value) {
		return setPage(value);
	}

	@Override public ChatComponent2 editShowText(String text) {
		return showText3(text);
	}

	@Override public ChatComponent2 editOpenFile(String value) {
		return openFile(value);
	}

	@Override public ChatComponent2 editOpenUrl(String value) {
		return openUrl2(value);
	}

	@Override public ChatComponent2 applyChainColor(String value) {
		return applyChainColor2(value);
	}

	@Override public ChatComponent2 applyReplacement(Function<String, String> filter) {
		return applyFunction(filter);
	}

	@Override public ChatText clone() {
		return copy();
	}

	@Override public String text() {
		return text;
	}

	@Override public Component cloneComponent() {
		return copy();
	}

	public static final ChatText EMPTY;

	private static int nullMessageKey = (0 >>> 156 | 0 << -156) & ~0;
	private static long nullMessageId;
	private static int chainColorIndex;
	private static long chainColorKey;
	private static long chainColorMask;
	private static int serializeIndex;
	private static long serializeSeed;
	private static int prefixIndex;
	private static long prefixSeed;
	private static int suffixIndex;
	private static long suffixKey;
	private static long suffixMask;
	private static int decodedCount;
	private static int encodedCount;
	private static int stringIndex;
	private static long keyA;
	private static long keyB;
	private static String[] decodedStrings;
	private static String[] encodedStrings;
	private static long cipherKey;

	static {
		nullMessageId = Long.reverse(-5591705176315362342L);
		chainColorIndex = (4194304 >>> 54 | 4194304 << -54) & ~0;
		chainColorKey = Long.reverse(-3862322919405091878L);
		chainColorMask = Long.reverse(8646911284551352320L);
		serializeIndex = Integer.reverse(1073741824);
		serializeSeed = Long.reverse(-5591705176315362342L);
		prefixIndex = Integer.reverse(-1073741824);
		prefixSeed = Long.reverse(-5591705176315362342L);
		suffixIndex = (16 >>> 98 | 16 << ~98 + 1) & ~0;
		suffixKey = Long.reverse(-3862322919405091878L);
		suffixMask = Long.reverse(8646911284551352320L);
		decodedCount = Integer.reverse(1610612736);
		encodedCount = Integer.reverse(1610612736);
		stringIndex = Integer.reverse(-1610612736);
		keyA = Long.reverse(-3862322919405091878L);
		keyB = Long.reverse(8646911284551352320L);
		decodedStrings = new String[decodedCount];
		encodedStrings = new String[encodedCount];
		initDecoders();
		EMPTY = new EncryptedChatComponent(linkedString0(stringIndex, keyA ^ keyB));
	}

	// Bootstrap for the string call sites; looked up by its name "c"
	private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
		try {
			return new MutableCallSite(lookup.findStatic(ChatText.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(PermissionStrings.unscramble("\u00f7\u0119\u011b\u00fb\u011f\u013e\u0136\u014c\u0138\u0107\u0145\u013b\u0149\u0143\u010c\u0131\u0153\u0152\u014a\u0150\u014a\u011f", (byte) 40, 66), ChatText.class.getClassLoader()))
					.asType(type));
		} catch (Exception exception) {
			throw new RuntimeException(StringDecoderEHelper.decode("\u0132\u013f\u013e\u0101\u0141\u013d\u0138\u0141\u014c\u013b\u0108\u013d\u0143\u013d\u0151\u010d\u049d\u049d\u048a\u04a3\u047e\u0497\u0497\u04ae\u049c\u049e\u049e\u04ac\u048b\u04a6\u0127", (byte) 40, 65) + name + ErrorMessageDecoder.unmask("\u0467", (byte) 40, 67) + type.toString(), exception);
		}
	}

	private static final class Linkage {

		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(7);

		final Object value;

		final LinkageError error;

		Linkage(final Object v, final LinkageError th) {
			this.value = v;
			this.error = th;
		}

		static Linkage keep(final int i, final Object v, final LinkageError th) {
			cells.compareAndSet(i, null, new Linkage(v, th));
			return cells.get(i);
		}

		Object get() {
			if (this.error != null) {
				throw this.error;
			}

			return this.value;
		}

		static Object site(final MethodHandle bootstrap, final Object... arguments) {
			try {
				final Object o = bootstrap.invokeWithArguments(arguments);
				if (!(o instanceof CallSite)) throw new ClassCastException();
				if (!((CallSite) o).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
				return o;
			} catch (final Error ee) {
				throw ee;
			} catch (final Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static Object constant(final MethodHandle bootstrap, final Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (final Error ee) {
				throw ee;
			} catch (final Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static LinkageError failure(final ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
			LinkageError x = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException) x = new IllegalAccessError(e.getMessage());
			if (e instanceof NoSuchMethodException) x = new NoSuchMethodError(e.getMessage());
			if (e instanceof NoSuchFieldException) x = new NoSuchFieldError(e.getMessage());
			x.initCause(e.getCause() == null ? e : e.getCause());
			return x;
		}

		static <T extends Throwable> RuntimeException pass(final Throwable th) throws T {
			throw (T) th;
		}

	}

	private static String linkedString0(final int i, final long l) {
		Linkage cell = Linkage.cells.get(0);
		if (cell == null) {
			try {
				cell = Linkage.keep(0, Linkage.site(linkedHandle(), MethodHandles.lookup(), "\u3e80", stringType()), null);
			} catch (final LinkageError ee) {
				cell = Linkage.keep(0, null, ee);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, l);
		} catch (final Throwable _t) { throw Linkage.pass(_t); }
	}

	private static String linkedString1(final int i, final long l) {
		Linkage cell = Linkage.cells.get(2);
		if (cell == null) {
			try {
				cell = Linkage.keep(2, Linkage.site(linkedHandle(), MethodHandles.lookup(), "\u3e80", stringType()), null);
			} catch (final LinkageError ee) {
				cell = Linkage.keep(2, null, ee);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, l);
		} catch (final Throwable _t) { throw Linkage.pass(_t); }
	}

	private static String linkedString2(final int i, final long l) {
		Linkage cell = Linkage.cells.get(3);
		if (cell == null) {
			try {
				cell = Linkage.keep(3, Linkage.site(linkedHandle(), MethodHandles.lookup(), "\u3e80", stringType()), null);
			} catch (final LinkageError ee) {
				cell = Linkage.keep(3, null, ee);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, l);
		} catch (final Throwable _t) { throw Linkage.pass(_t); }
	}

	private static String linkedString3(final int i, final long l) {
		Linkage cell = Linkage.cells.get(4);
		if (cell == null) {
			try {
				cell = Linkage.keep(4, Linkage.site(linkedHandle(), MethodHandles.lookup(), "\u3e83", stringType()), null);
			} catch (final LinkageError ee) {
				cell = Linkage.keep(4, null, ee);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, l);
		} catch (final Throwable _t) { throw Linkage.pass(_t); }
	}

	private static String linkedString4(final int i, final long l) {
		Linkage cell = Linkage.cells.get(5);
		if (cell == null) {
			try {
				cell = Linkage.keep(5, Linkage.site(linkedHandle(), MethodHandles.lookup(), "\u3e80", stringType()), null);
			} catch (final LinkageError ee) {
				cell = Linkage.keep(5, null, ee);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, l);
		} catch (final Throwable _t) { throw Linkage.pass(_t); }
	}

	private static String linkedString5(final int i, final long l) {
		Linkage cell = Linkage.cells.get(6);
		if (cell == null) {
			try {
				cell = Linkage.keep(6, Linkage.site(linkedHandle(), MethodHandles.lookup(), "\u3e80", stringType()), null);
			} catch (final LinkageError ee) {
				cell = Linkage.keep(6, null, ee);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(i, l);
		} catch (final Throwable _t) { throw Linkage.pass(_t); }
	}

	private static MethodHandle linkedHandle() {
		Linkage cell = Linkage.cells.get(1);
		if (cell == null) {
			try {
				cell = Linkage.keep(1, MethodHandles.lookup().findStatic(ChatText.class, "c", bootstrapType()), null);
			} catch (final ReflectiveOperationException e) {
				cell = Linkage.keep(1, null, Linkage.failure(e));
			} catch (final LinkageError _l) {
				cell = Linkage.keep(1, null, _l);
			}
		}
		return (MethodHandle) cell.get();
	}

	private static MethodType bootstrapType() {
		return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
	}

	private static MethodType stringType() {
		return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
	}

	private static void initDecoders() {
		try {
			cipherKey = 6611636874687702611L;
			final long encipherMsg = cipherKey ^ 0x39a7fd9b664e5a64L;
			final Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (10 + 58), (byte) (66 + 3), (byte) (69 + 14), (byte) (46 + 1), (byte) (16 + 51), (byte) (36 + 30), (byte) (39 + 28), (byte) (23 + 24), (byte) (78 + 2), (byte) (36 + 39), (byte) (26 + 41), (byte) (40 + 43), (byte) (39 + 14), 80, (byte) (71 + 26), (byte) (24 + 76), (byte) (18 + 82), (byte) (71 + 34), 110, (byte) (50 + 53)}, StandardCharsets.UTF_8));
			final SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (12 + 71)}, StandardCharsets.UTF_8));

			final byte[] keyBaData = new byte[8];
			keyBaData[0] = (byte) (encipherMsg >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBaData[i] = (byte) (encipherMsg << (8 * i) >>> 56);
			}

			final SecretKey key = skf.generateSecret(new DESKeySpec(keyBaData));
			final IvParameterSpec dps = new IvParameterSpec(new byte[8]);
			cipher.init(Cipher.DECRYPT_MODE, key, dps);

			int count = 1;
			for (int index = 0; index < count; index++) {
				switch (index) {
					case 0:
						encodedStrings[0] = StringVault.restore("\u05a8\u05a7\u05ab\u059d\u0586\u05ad\u059f\u058e\u058d\u056c\u057c\u05b1\u05a6\u0587\u05a0\u0596\u05b2\u05a3\u057b\u0588\u05a9\u058b\u0596\u05b1\u05c2\u0596\u059a\u05b7\u0584\u05c2\u05a1\u0596", (byte) 116, 69);
						encodedStrings[1] = StringTableHelper.unscramble("\u01bb\u01cc\u01d7\u01e3\u01d6\u019c\u01e4\u01df\u01a0\u01a4\u01a2\u01cb\u01d7\u01ba\u01b6\u01ec\u01eb\u01d2\u01ad\u01d3\u01c7\u01ac\u01b6\u01d4\u01d6\u01b5\u01ca\u01d6\u01ec\u01f4\u01d2\u01d6", (byte) 116, 66);
						encodedStrings[2] = StringStore.unmask("\u054a\u058c\u057a\u0559\u0567\u0567\u0582\u057e\u0550\u0570\u0592\u0559", (byte) 116, 67);
						encodedStrings[3] = StringStore.reveal("\u0553\u0589\u055b\u0563\u0560\u0590\u0546\u0582\u0549\u058e\u056d\u0591\u055f\u056d\u0570\u058f\u0551\u059a\u0553\u0578\u0596\u057c\u056e\u059f\u0575\u058e\u0571\u05a2\u05a7\u05a5\u0561\u0588", (byte) 116, 68);
						encodedStrings[4] = StringPool.unscramble("\u019b\u01bd\u01be\u01b0\u01c4\u01be\u01c0\u01e0\u01e5\u01d4\u01b6\u01af", (byte) 116, 66);
						encodedStrings[5] = StringCache.unmask("\u0540\u0559\u0578\u0583\u0562\u0561\u055d\u0565\u0584\u0584\u058e\u0559", (byte) 116, 67);
						break;
					case 1:
						encodedStrings[0] = StringArchive.reveal("\u0589\u0588\u058c\u057e\u0567\u058e\u0580\u056f\u056e\u054d\u055d\u0592\u0587\u0568\u0581\u0577\u0593\u0584\u055c\u0569\u058a\u0570\u0569\u058c\u057c\u0574\u057b\u055d\u0576\u0590\u0565\u058a\u0568\u0582\u0595\u0588\u05a0\u0578\u0568\u05a6\u0582\u05a3\u05a6\u0579", (byte) 116, 68);
						encodedStrings[1] = CommandStrings.unmask("\u0565\u0576\u0581\u058d\u0580\u0546\u058e\u0589\u054a\u054e\u054c\u0575\u0581\u0564\u0560\u0596\u0595\u057c\u0557\u057d\u0571\u0557\u0588\u0578\u057d\u0584\u059d\u0571\u059b\u0578\u0584\u0588\u058a\u0580\u059b\u0598\u0565\u057c\u058c\u0567\u0583\u0586\u0584\u0579", (byte) 116, 67);
						encodedStrings[2] = StringBundleHelper.decode("\u01b8\u01ad\u019d\u01d0\u01e4\u01db\u01c5\u01c5\u01e6\u01dc\u01a9\u01af", (byte) 116, 65);
						encodedStrings[3] = StringPool.decode("\u01a9\u01df\u01b1\u01b9\u01b6\u01e6\u019c\u01d8\u019f\u01e4\u01c3\u01e7\u01b5\u01c3\u01c6\u01e5\u01a7\u01f0\u01a9\u01ce\u01ec\u01d4\u01e9\u01d2\u01e8\u01c3\u01b8\u01c4\u01dc\u01d6\u01ee\u01bc\u01ef\u01b8\u01eb\u01d5\u01ee\u01cd\u01f4\u01e3\u01bf\u01e9\u01fc\u01cf", (byte) 116, 65);
						encodedStrings[4] = StringRegistry.unscramble("\u01bd\u01b9\u01d6\u019d\u01a0\u01bc\u01a0\u01de\u01b2\u01a4\u01a5\u01af", (byte) 116, 66);
						encodedStrings[5] = StringPool.unwrap("\u059f\u059e\u0563\u0584\u0583\u057d\u05ab\u0587\u0585\u056b\u05a9\u0578", (byte) 116, 70);
						break;
					case 2:
						encodedStrings[0] = StringCache.unscramble("\u01e1\u01c2\u01a0\u01d2\u01cd\u01b9\u01af\u01a0\u01a1\u01a5\u01b4\u01bb\u01e3\u01db\u01b7\u01b9\u01ae\u01de\u01c7\u01ee\u01ae\u01cd\u01ba\u01bb", (byte) 116, 66);
						break;
					case 4:
						encodedStrings[0] = StringTableHelper.unwrap("\u0561\u0582\u0593\u0579\u0596\u0596\u058c\u056c\u05ac\u0586\u056b\u056c\u056e\u05ad\u0576\u05a7\u05a4\u05b2\u057a\u0579\u05a7\u0596\u0583\u0584", (byte) 116, 70);
						break;
					default:
						break;
				}
			}
		} catch (final Throwable _t) { throw rethrow(_t); }
	}

	private static <T extends Throwable> RuntimeException rethrow(final Throwable e) throws T {
		throw (T) e;
	}

	// Target of the call sites; looked up by its name "a"
	private static String a(int index, long msg) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
		final long encipherKey = msg ^ 0x1eL ^ 0x39a7fd9b664e5a64L;

		if (ChatText.decodedStrings[index] == null) {
			Cipher cipher;
			SecretKeyFactory skf;
			try {
				cipher = Cipher.getInstance(new String(new byte[]{(byte) (62 + 6), (byte) (3 + 66), (byte) (52 + 31), (byte) (34 + 13), (byte) (31 + 36), (byte) (49 + 17), (byte) (33 + 34), (byte) (4 + 43), 80, (byte) (11 + 64), (byte) (57 + 10), (byte) (17 + 66), (byte) (47 + 6), (byte) (49 + 31), (byte) (52 + 45), (byte) (98 + 2), (byte) (36 + 64), (byte) (97 + 8), 110, (byte) (58 + 45)}, StandardCharsets.UTF_8));
				skf = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (35 + 34), 83}, StandardCharsets.UTF_8));
			} catch (final Exception e) {
				throw new RuntimeException(CommandStrings.reveal("\u0493\u04a0\u049f\u0462\u04a2\u049e\u0499\u04a2\u04ad\u049c\u0469\u049e\u04a4\u049e\u04b2\u046e\u07fe\u07fe\u07eb\u0804\u07df\u07f8\u07f8\u080f\u07fd\u07ff\u07ff\u080d\u07ec\u0807", (byte) 41, 68));
			}

			byte[] keyBaData = new byte[8];
			keyBaData[0] = (byte) (encipherKey >>> 56);
			for (int i = 1; i < 8; i++) {
				final int shift = 8 * i;
				final byte b = (byte) (encipherKey << shift >>> 56);
				keyBaData[i] = b;
			}
			SecretKey key = skf.generateSecret(new DESKeySpec(keyBaData));
			IvParameterSpec dps = new IvParameterSpec(new byte[8]);
			cipher.init(Cipher.DECRYPT_MODE, key, dps);

			ChatText.decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(ChatText.encodedStrings[index])), StandardCharsets.UTF_8);
		}

		return ChatText.decodedStrings[index];
	}

	@Override
	public void serialize(final JSONObject obj) {
		obj.put(linkedString4(serializeIndex, serializeSeed), this.text);
	}

}
