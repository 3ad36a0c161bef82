package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ItemTooltipSerializer implements ChatCommandRegistry {

	protected static Method asNmsCopyMethod;
	private static Class<?> componentClass;
	private static Method toComponentMethod;
	private static long keySeed;

	@Getter
	public static final ItemTooltipSerializer instance;
	static {
		decryptedCache = new String[18];
		encryptedStrings = new String[18];
		initStrings();
		instance = new ItemTooltipSerializer();
		try {
			Class<?> stackClass = ClassResolver.findClass(new String[] {stringSite0(5, 0x4ca76d4c5e81dedfL)});
			if (stackClass == null) {
				throw new RuntimeException(
						stringSite1(6, 0x4ca76d4c5e81dedfL));
			}

			Class<?> instanceClass = ClassResolver.findClass(new String[] {stringSite2(7, 0x4ca76d4c5e81dedfL),
					stringSite3(8, 0x4ca76d4c5e81dedfL),
					stringSite4(9, 0x4ca76d4c5e81dedfL)});
			if (instanceClass == null) {
				throw new RuntimeException(
						stringSite5(10, 0x4ca76d4c5e81dedfL));
			}

			asNmsCopyMethod = ReflectionHelper.findMethod(stackClass,
					stringSite6(11, 0x4ca76d4c5e81dedfL), new Class<?>[] {ItemStack.class});
			if (asNmsCopyMethod == null) {
				throw new RuntimeException(
						stringSite7(12, 0x4ca76d4c5e81dedfL) + stackClass.getCanonicalName()
								+ stringSite8(13, 0x4ca76d4c5e81dedfL));
			}

			componentClass = ClassResolver.findClass(new String[] {stringSite9(14, 0x4ca76d4c5e81dedfL),
					stringSite10(15, 0x4ca76d4c5e81dedfL)});
			if (componentClass == null) {
				throw new RuntimeException(stringSite11(16, 0x4ca76d4c5e81dedfL));
			}

			Method toComponentTemp = null;

			for (Method method : instanceClass.getDeclaredMethods()) {
				if (!Modifier.isStatic(method.getModifiers())
						&& method.getReturnType() == componentClass) {
					Class<?>[] args = method.getParameterTypes();
					if (args.length == 1 && args[0] == componentClass) {
						toComponentTemp = method;
						break;
					}
				}
			}

			toComponentMethod = toComponentTemp;
		} catch (Exception ex) {
			CacheLogger.error(stringSite12(17, 0x4ca76d4c5e81dedfL)
					+ Bukkit.getServer().getVersion(), ex, new Object[0]);
		}
	}

	@Override
	@Nullable
	public ChatComponent transform(ChatComponent component, ItemStack actionValue) {
		if (toComponentMethod == null) {
			if (!warned) {
				CacheLogger.log(stringSite13(0, 0x4ca76d4c5e81dedfL), new Object[0]);
				CacheLogger.log(stringSite14(1, 0x4ca76d4c5e81dedfL), new Object[0]);
				CacheLogger.log(stringSite15(2, 0x4ca76d4c5e81dedfL)
						+ Bukkit.getServer().getVersion(), new Object[0]);
				CacheLogger.log(stringSite16(3, 0x4ca76d4c5e81dedfL), new Object[0]);
				warned = true;
			}
			return null;
		}

		try {
			Object rootComponent = componentClass.newInstance();
			Object nmsStack = asNmsCopyMethod.invoke(null, actionValue);
			Object root = toComponentMethod.invoke(nmsStack, rootComponent);

			if (root == null) {
				return null;
			}

			LangEntry lang = ChatTextUtil.parseMention(root.toString());
			if (lang == null) {
				return null;
			}

			return component.apply(lang.name, lang.priority, lang.description);
		} catch (ReflectiveOperationException ex) {
			CacheLogger.error(stringSite17(4, 0x4ca76d4c5e81dedfL), ex, new Object[0]);
			return null;
		}
	}

	protected static boolean warned;

	private static String[] decryptedCache;
	private static String[] encryptedStrings;

	private static void initStrings() {
		try {
			keySeed = 5523503642763714176L;
			long cipherKey = keySeed ^ 0x72bdb337b3ee9720L;
			Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
			SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
			DESKeySpec keySpec =
					new DESKeySpec(new byte[] {(byte) (cipherKey >>> 56), (byte) (cipherKey << 8 >>> 56),
							(byte)(cipherKey << 16 >>> 56), (byte)(cipherKey << 24 >>> 56),
							(byte)(cipherKey << 32 >>> 56), (byte)(cipherKey << 40 >>> 56),
							(byte)(cipherKey << 48 >>> 56), (byte)(cipherKey << 56 >>> 56)});
			SecretKey key = factory.generateSecret(keySpec);
			IvParameterSpec ivSpec = new IvParameterSpec(new byte[] {0, 0, 0, 0, 0, 0, 0, 0});
			cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
			int iterations = 1;
			for (int i = 0; i < iterations; i++) {
				switch (i) {
				case 0:
					encryptedStrings[0] = StringDecoder16.decodeE("", (byte)15, 69);
					encryptedStrings[1] = StringDecoderD.decodeD("", (byte)15, 68);
					encryptedStrings[2] = StringDecoderC.decodeF("", (byte)15, 70);
					encryptedStrings[3] = StringDecoder2.decodeF("", (byte)15, 70);
					encryptedStrings[4] = StringDecoderThree.decodeB("", (byte)15, 66);
					encryptedStrings[5] = StringDecoder5.decodeC("", (byte)15, 67);
					encryptedStrings[6] = MessageCodec.decodeD("", (byte)15, 68);
					encryptedStrings[7] = StringDecoderO.decodeB("", (byte)15, 66);
					encryptedStrings[8] = PhraseCodec.decodeB("", (byte)15, 66);
					encryptedStrings[9] = PhraseCodec.decodeC("", (byte)15, 67);
					encryptedStrings[10] = ByteStringDecoder.decodeC("", (byte)15, 67);
					encryptedStrings[11] = StringDecoderF.decodeF("", (byte)15, 70);
					encryptedStrings[12] = DescriptorCodec.decodeD("", (byte)15, 68);
					encryptedStrings[13] = StringDecoder8.decodeA("", (byte)15, 65);
					encryptedStrings[14] = LabelCodec.decodeB("", (byte)15, 66);
					encryptedStrings[15] = StringDecoderM.decodeC("", (byte)15, 67);
					encryptedStrings[16] = StringDecoder15.decodeD("", (byte)15, 68);
					encryptedStrings[17] = ErrorCodec.decodeA("", (byte)15, 65);
					break;
				case 1:
					encryptedStrings[0] = MessageStringDecrypter.decodeB("", (byte)15, 66);
					encryptedStrings[1] = StringDecoderM.decodeE("", (byte)15, 69);
					encryptedStrings[2] = StringDecoderM.decodeC("", (byte)15, 67);
					encryptedStrings[3] = DescriptorDecoder.decodeF("", (byte)15, 70);
					encryptedStrings[4] = StringDecoder15.decodeD("", (byte)15, 68);
					encryptedStrings[5] = StringDecoderC.decodeC("", (byte)15, 67);
					encryptedStrings[6] = ErrorCodec.decodeF("", (byte)15, 70);
					encryptedStrings[7] = ByteStringDecoder.decodeD("", (byte)15, 68);
					encryptedStrings[8] = StringDecoder9.decodeE("", (byte)15, 69);
					encryptedStrings[9] = StringDecoder1.decodeA("", (byte)15, 65);
					encryptedStrings[10] = StringDecoder9.decodeC("", (byte)15, 67);
					encryptedStrings[11] = StringDecoder18.decodeF("", (byte)15, 70);
					encryptedStrings[12] = StringDecoder5.decodeF("", (byte)15, 70);
					encryptedStrings[13] = StringDecoder2.decodeA("", (byte)15, 65);
					encryptedStrings[14] = LabelCodec.decodeA("", (byte)15, 65);
					encryptedStrings[15] = MessageStringDecrypter.decodeD("", (byte)15, 68);
					encryptedStrings[16] = StringDecoder17.decodeA("", (byte)15, 65);
					encryptedStrings[17] = StringDecoderO.decodeD("", (byte)15, 68);
					break;
				case 2:
					encryptedStrings[0] = MessageStringDecrypter.decodeB("", (byte)15, 66);
					break;
				case 4:
					encryptedStrings[0] = StringDecoderB.decodeB("", (byte)15, 66);
				}
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// Decrypts and caches one string; resolved by name through bootstrapSite.
	private static String a(final int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
		key = (key) ^ 0x5fL ^ 0x72bdb337b3ee9720L;
		if (decryptedCache[index] == null) {
			Cipher c = null;
			SecretKeyFactory factory = null;
			try {
				c = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
				factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
			}
			catch (Exception e) {
				throw new RuntimeException(MessageFormatter.decodeD("",
						(byte)17, 68));
			}
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte)(key >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte)(key << i * 8 >>> 56);
			}
			SecretKey deKey = factory.generateSecret(new DESKeySpec(keyBytes));
			IvParameterSpec iv = new IvParameterSpec(new byte[] {0, 0, 0, 0, 0, 0, 0, 0});
			c.init(Cipher.DECRYPT_MODE, deKey, iv);
			byte[] toDecrypt = Base64.getDecoder().decode(encryptedStrings[index]);
			decryptedCache[index] = new String(c.doFinal(toDecrypt), StandardCharsets.UTF_8);
		}
		return decryptedCache[index];
	}


	private static final class CallSiteCache {
		static final AtomicReferenceArray<CallSiteCache> cells =
				new AtomicReferenceArray<CallSiteCache>(19);
		final Object v; final LinkageError e;
		CallSiteCache(Object value, LinkageError error) {
			this.v = value;
			this.e = error;
		}
		static CallSiteCache keep(int index, Object value,
      LinkageError error) {
			cells.compareAndSet(index, null, new CallSiteCache(value, error));
			return cells.get(index);
		}
		Object get() {
			if (this.e != null) {
				throw this.e;
			}
      return this.v;
		}
    @SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T)t;
		}
		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				Object result = bootstrap.invokeWithArguments(args);
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite)result).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return result;
			}
			catch (Error t) { throw t; }
			catch (Throwable t) { throw new BootstrapMethodError(t); }
		}
		static Object constant(MethodHandle bootstrap,
        Object... args) {
			try {
				if (bootstrap.type().parameterCount() < 2 ||
            bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)
				{
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>)args[2])
        .invoke(bootstrap.invokeWithArguments(args));
			}
			catch (Error t) { throw t; }
			catch (Throwable t) { throw new BootstrapMethodError(t); }
		}
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError)thrown.getCause();
			}
			LinkageError le = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof java.lang.IllegalAccessException) {
				le = new IllegalAccessError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchMethodException) {
				le = new NoSuchMethodError(thrown.getMessage());
			}
			if (thrown instanceof java.lang.NoSuchFieldException) {
				le = new NoSuchFieldError(thrown.getMessage());
			}
			le.initCause((thrown.getCause() == null) ? (Throwable)thrown : thrown.getCause());
			return le;
		}
	}

	// Links each string site to the decryptor method.
	private static Object bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
		try {
			MethodHandle result = lookup.findStatic(ItemTooltipSerializer.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder5.decodeF("", (byte)97, 70), ItemTooltipSerializer.class.getClassLoader()));
			result = result.asType(type);
			CallSite cs = new MutableCallSite(result);
			return cs;
		} catch (Exception e){
			throw new RuntimeException(ErrorCodec.decodeB("", (byte)97, 66) + name + StringDecoder10.decodeF("", (byte)97, 70) + type.toString(), e);
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T)t;
	}

	private static String stringSite0(int index, long key) {
		String huh = null;
		CallSiteCache cell = CallSiteCache.cells.get(0);
		if (cell == null) {try {cell = CallSiteCache.keep(0, CallSiteCache.site(
bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);}
		catch (LinkageError le) {cell = CallSiteCache.keep(0, null, le);} }
		try {huh = (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);} catch (Throwable t) {throw CallSiteCache.pass(t);}
		return huh;
	}

  private static MethodHandle bootstrapHandle() {
		CallSiteCache cell = CallSiteCache.cells.get(1);
		if (cell == null) {
			try {
				cell = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(
ItemTooltipSerializer.class, "", bootstrapType()), null);
			}
			catch (ReflectiveOperationException e) {
				cell = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
			}
			catch (LinkageError e) {cell = CallSiteCache.keep(1, null, e); }
		}
		return (MethodHandle)cell.get();
	}

  private static MethodType bootstrapType() {
		return MethodType.methodType(Object.class,
    new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class});
	}

  private static MethodType siteType() {
		return MethodType.methodType(String.class,
    new Class<?>[] {int.class, long.class});
	}

	private static String stringSite1(int index, long key) {
		String huh = null;
		CallSiteCache cell = CallSiteCache.cells.get(2);
		if (cell == null) {try {cell = CallSiteCache.keep(2, CallSiteCache.site(
bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);}
		catch (LinkageError le) {cell = CallSiteCache.keep(2, null, le);} }
		try {huh = (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);} catch (Throwable t) {throw CallSiteCache.pass(t);}
		return huh;
	}

	private static String stringSite2(int index, long key) {
		String huh = null;
		CallSiteCache cell = CallSiteCache.cells.get(3);
		if (cell == null) {try {cell = CallSiteCache.keep(3, CallSiteCache.site(
bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);}
		catch (LinkageError le) {cell = CallSiteCache.keep(3, null, le);} }
		try {huh = (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);} catch (Throwable t) {throw CallSiteCache.pass(t);}
		return huh;
	}

	private static String stringSite3(int index, long key) {
		String huh = null;
		CallSiteCache cell = CallSiteCache.cells.get(4);
		if (cell == null) {try {cell = CallSiteCache.keep(4, CallSiteCache.site(
bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);}
		catch (LinkageError le) {cell = CallSiteCache.keep(4, null, le);} }
		try {huh = (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);} catch (Throwable t) {throw CallSiteCache.pass(t);}
		return huh;
	}

	private static String stringSite4(int index, long key) {
		String huh = null;
		CallSiteCache cell = CallSiteCache.cells.get(5);
		if (cell == null) {try {cell = CallSiteCache.keep(5, CallSiteCache.site(
bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);}
		catch (LinkageError le) {cell = CallSiteCache.keep(5, null, le);} }
		try {huh = (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);} catch (Throwable t) {throw CallSiteCache.pass(t);}
		return huh;
	}

	private static String stringSite5(int index, long key) {
		String huh = null;
		CallSiteCache cell = CallSiteCache.cells.get(6);
		if (cell == null) {try {cell = CallSiteCache.keep(6, CallSiteCache.site(
bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);}
		catch (LinkageError le) {cell = CallSiteCache.keep(6, null, le);} }
		try {huh = (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);} catch (Throwable t) {throw CallSiteCache.pass(t);}
		return huh;
	}

	private static String stringSite6(int index, long key) {
		String huh = null;
		CallSiteCache cell = CallSiteCache.cells.get(7);
		if (cell == null) {try {cell = CallSiteCache.keep(7, CallSiteCache.site(
bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);}
		catch (LinkageError le) {cell = CallSiteCache.keep(7, null, le);} }
		try {huh = (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);} catch (Throwable t) {throw CallSiteCache.pass(t);}
		return huh;
	}

	private static String stringSite7(int index, long key) {
		String huh = null;
		CallSiteCache cell = CallSiteCache.cells.get(8);
		if (cell == null) {try {cell = CallSiteCache.keep(8, CallSiteCache.site(
bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);}
		catch (LinkageError le) {cell = CallSiteCache.keep(8, null, le);} }
		try {huh = (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);} catch (Throwable t) {throw CallSiteCache.pass(t);}
		return huh;
	}

	private static String stringSite8(int index, long key) {
		String huh = null;
		CallSiteCache cell = CallSiteCache.cells.get(9);
		if (cell == null) {try {cell = CallSiteCache.keep(9, CallSiteCache.site(
bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);}
		catch (LinkageError le) {cell = CallSiteCache.keep(9, null, le);} }
		try {huh = (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);} catch (Throwable t) {throw CallSiteCache.pass(t);}
		return huh;
	}

	private static String stringSite9(int index, long key) {
		String huh = null;
		CallSiteCache cell = CallSiteCache.cells.get(10);
		if (cell == null) {try {cell = CallSiteCache.keep(10, CallSiteCache.site(
bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);}
		catch (LinkageError le) {cell = CallSiteCache.keep(10, null, le);} }
		try {huh = (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);} catch (Throwable t) {throw CallSiteCache.pass(t);}
		return huh;
	}

	private static String stringSite10(int index, long key) {
		String huh = null;
		CallSiteCache cell = CallSiteCache.cells.get(11);
		if (cell == null) {try {cell = CallSiteCache.keep(11, CallSiteCache.site(
bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);}
		catch (LinkageError le) {cell = CallSiteCache.keep(11, null, le);} }
		try {huh = (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);} catch (Throwable t) {throw CallSiteCache.pass(t);}
		return huh;
	}

	private static String stringSite11(int index, long key) {
		String huh = null;
		CallSiteCache cell = CallSiteCache.cells.get(12);
		if (cell == null) {try {cell = CallSiteCache.keep(12, CallSiteCache.site(
bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);}
		catch (LinkageError le) {cell = CallSiteCache.keep(12, null, le);} }
		try {huh = (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);} catch (Throwable t) {throw CallSiteCache.pass(t);}
		return huh;
	}

	private static String stringSite12(int index, long key) {
		String huh = null;
		CallSiteCache cell = CallSiteCache.cells.get(13);
		if (cell == null) {try {cell = CallSiteCache.keep(13, CallSiteCache.site(
bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);}
		catch (LinkageError le) {cell = CallSiteCache.keep(13, null, le);} }
		try {huh = (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);} catch (Throwable t) {throw CallSiteCache.pass(t);}
		return huh;
	}

	private static String stringSite13(int index, long key) {
		String huh = null;
		CallSiteCache cell = CallSiteCache.cells.get(14);
		if (cell == null) {try {cell = CallSiteCache.keep(14, CallSiteCache.site(
bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);}
		catch (LinkageError le) {cell = CallSiteCache.keep(14, null, le);} }
		try {huh = (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);} catch (Throwable t) {throw CallSiteCache.pass(t);}
		return huh;
	}

	private static String stringSite14(int index, long key) {
		String huh = null;
		CallSiteCache cell = CallSiteCache.cells.get(15);
		if (cell == null) {try {cell = CallSiteCache.keep(15, CallSiteCache.site(
bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);}
		catch (LinkageError le) {cell = CallSiteCache.keep(15, null, le);} }
		try {huh = (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);} catch (Throwable t) {throw CallSiteCache.pass(t);}
		return huh;
	}

	private static String stringSite15(int index, long key) {
		String huh = null;
		CallSiteCache cell = CallSiteCache.cells.get(16);
		if (cell == null) {try {cell = CallSiteCache.keep(16, CallSiteCache.site(
bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);}
		catch (LinkageError le) {cell = CallSiteCache.keep(16, null, le);} }
		try {huh = (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);} catch (Throwable t) {throw CallSiteCache.pass(t);}
		return huh;
	}

	private static String stringSite16(int index, long key) {
		String huh = null;
		CallSiteCache cell = CallSiteCache.cells.get(17);
		if (cell == null) {try {cell = CallSiteCache.keep(17, CallSiteCache.site(
bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);}
		catch (LinkageError le) {cell = CallSiteCache.keep(17, null, le);} }
		try {huh = (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);} catch (Throwable t) {throw CallSiteCache.pass(t);}
		return huh;
	}

	private static String stringSite17(int index, long key) {
		String huh = null;
		CallSiteCache cell = CallSiteCache.cells.get(18);
		if (cell == null) {try {cell = CallSiteCache.keep(18, CallSiteCache.site(
bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);}
		catch (LinkageError le) {cell = CallSiteCache.keep(18, null, le);} }
		try {huh = (String)((CallSite)cell.get()).getTarget().invokeExact(index, key);} catch (Throwable t) {throw CallSiteCache.pass(t);}
		return huh;
	}

}
