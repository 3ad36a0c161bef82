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

import lombok.Generated;

public class ChatLine
    implements ValueProvider
{

	private static final int  indexB = Integer.reverse(1073741824);
	private static final long keySeedB = Long.reverse(-4022636993218956109L);
	private static final int  indexC = (0x00000000>>> 203 | 0x00000000<<-1+(~203)) & ~0;
	private static final int  mask = (0xffffffff>>> 37 | 0xffffffff<<-37) & ~0;
	private static final int  keyBits = Integer.reverse(Integer.MIN_VALUE);
	private static final long seedD = Long.reverse(-1716793984005262157L);
	private static final int  indexA = Integer.reverse(-1073741824);
	private static final long offsetA = Long.reverse(-1716793984005262157L);
	private static final long seedA = Long.reverse(2305843009213693952L);
	private static final long seedC = Long.reverse(-4022636993218956109L);
	private static final long seedB = Long.reverse(2305843009213693952L);
	private final String sender;
	private final String text;
	private final Object payload;

		private static int cacheLength = Integer.reverse(536870912);

		private static int cacheSize = Integer.reverse(536870912);

		private static String[] decodedCache;

		private static String[] encodedStrings;

    static  {
        decodedCache = new String[cacheLength];
        encodedStrings = new String[cacheSize];
        initStrings();
  }

    @Override
    @Generated
    public String toString()
    {
        return new StringBuilder()
            .append((String) invokeSite0(indexC,keySeedB ^ seedA))
            .append(getSender())
            .append((String) invokeSite1(keyBits,offsetA))
            .append(getText())
            .append((String) invokeSite2(indexB & mask,seedD))
            .append(getPayload())
            .append((String) invokeSite3(indexA,seedC ^ seedB))
            .toString();
    }

	// Keeps the name "a": the call-site bootstrap looks this method up by that name.
	private static String a(
		int index,
		long key)
		throws InvalidAlgorithmParameterException,
			InvalidKeyException,
			InvalidKeySpecException,
			BadPaddingException,
			IllegalBlockSizeException{

		long xKeyinit = key ^ 4L;
		key = xKeyinit ^ 0x2f57aa568b24e293L; // encryption key
		if (decodedCache[index] == null) {
			Cipher cipher;
			SecretKeyFactory skf;
			try {
				cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
				skf = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new RuntimeException(ErrorMessageDecoder.decode("", (byte) 100, 65));
			}
			byte[] b = new byte[8];
			b[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++)
				b[i] = (byte) ((key << 8 * i) >>> 56);
			cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(b)), new IvParameterSpec(new byte[8]));
			decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
		}
		return decodedCache[index];
	}

    @Generated
    public String getText()
    {
        return (String)text;
    }

    @Generated
    public Object getPayload()
    {
        return payload;
    }

    @Override
    public <T> T provide()
    {
        return (T) ((Object)payload);
    }

    @Generated
    public ChatLine(String sender, String text, Object payload)
    {
        this.sender = sender;
        this.text = text;
        this.payload = payload;
    }

    @Generated
    public String getSender()
    {
        return (String)sender;
    }

	private static long keySeed;

	private static void initStrings() {
		try {
			keySeed = -3662152767715331053L;
			long key = keySeed ^ 0x2f57aa568b24e293L;

			Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
			SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
			byte[] b = new byte[8];
			b[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++)
				b[i] = (byte) ((key << (8 * i)) >>> 56);
			cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(b)), new IvParameterSpec(new byte[8]));
			for (int i = 0, max = 1; i < max; i++) {
				switch (i) {
					case 0:
						encodedStrings[0] = NoticeStrings.decode("", (byte) 86, 65);
						encodedStrings[1] = ChatChannelStrings.unpack("", (byte) 86, 66);
						encodedStrings[2] = Base64Util.unscramble("", (byte) 86, 68);
						encodedStrings[3] = StringDecoderHelper.reveal("", (byte) 86, 69);
						break;
					case 1:
						encodedStrings[0] = ItemStrings.unscramble("", (byte) 86, 68);
						encodedStrings[1] = Base64Util.decode("", (byte) 86, 65);
						encodedStrings[2] = StringDecoderHelper.restore("", (byte) 86, 70);
						encodedStrings[3] = ChatStringsHelper.decode("", (byte) 86, 65);
						break;
					case 2:
						encodedStrings[0] = StringDecoderEHelper.unpack("", (byte) 86, 66);
						break;
					case 4:
						encodedStrings[0] = StringTableHelper.unmask("", (byte) 86, 67);
						break;
					default:
						break;
				}
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// Links a call site to the static string decoder "a".
	private static Object bootstrap(
		MethodHandles.Lookup l,
		String name,
		MethodType type) {
		try {
			return new MutableCallSite(l.findStatic(ChatLine.class, new String(new byte[] {97}, StandardCharsets.UTF_8),
					MethodType.fromMethodDescriptorString(PlayerStrings.reveal("", (byte) 117, 69), ChatLine.class.getClassLoader())).asType(type));
		} catch (Exception e) {
			throw new RuntimeException(MessageStrings.unpack("", (byte) 117, 66) + name + ExceptionMessages2.decode("", (byte) 117, 65) + type.toString(), e);
		}
		
	}

	private static MethodHandle bootstrapHandle() {
		CallSiteCache entry = CallSiteCache.cells.get(1);
		if (entry != null) return (MethodHandle) entry.get();
		try {
			return (MethodHandle) CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChatLine.class, "", MethodType.methodType(
					Object.class, MethodHandles.Lookup.class, String.class, MethodType.class
				)), null).get();
		} catch (ReflectiveOperationException e) {
			return (MethodHandle) CallSiteCache.keep(1, null, CallSiteCache.failure(e)).get();
		} catch (LinkageError e) {
			return (MethodHandle) CallSiteCache.keep(1, null, e).get();
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
		throw (T) exception;
	}

	private static final class CallSiteCache {
		final Object value;
		final LinkageError error;

		CallSiteCache(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(5);

		static CallSiteCache keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new CallSiteCache(value, error));
			return cells.get(cell);
		}

		static LinkageError failure(ReflectiveOperationException exception) {
			if (exception.getCause() instanceof LinkageError) {
				return (LinkageError) exception.getCause();
			}
			LinkageError out = new IncompatibleClassChangeError(exception.getMessage());
			if (exception instanceof IllegalAccessException) {
				out = new IllegalAccessError(exception.getMessage());
			}
			if (exception instanceof NoSuchMethodException) {
				out = new NoSuchMethodError(exception.getMessage());
			}
			if (exception instanceof NoSuchFieldException) {
				out = new NoSuchFieldError(exception.getMessage());
			}
			out.initCause(exception.getCause() == null ? exception : exception.getCause());
			return out;
		}

		static <T extends Throwable> RuntimeException pass(Throwable exception) throws T {
			throw (T) exception;
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				Object target = bootstrap.invokeWithArguments(arguments);
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(target);
			} catch (Error t) {
				throw t;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static CallSite site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object value = bootstrap.invokeWithArguments(arguments);
				if (!(value instanceof CallSite)) {
					throw new ClassCastException();
				}
				CallSite site = (CallSite) value;
				if (!site.getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return site;
			} catch (Error t) {
				throw t;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
	}

	private static String invokeSite0(int id, long seed) {
		CallSiteCache entry = CallSiteCache.cells.get(0);
		if (entry == null) {
			try {
				entry = CallSiteCache.keep(
					0,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						MethodType.methodType(
						String.class,
						new Class<?>[] { int.class, long.class })),
					null);
			} catch (LinkageError error) {
				entry = (CallSiteCache.keep(0, null, error));
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(id, seed);
		} catch (Throwable t) {
			throw CallSiteCache.pass(t);
		}
	}

	private static String invokeSite1(int id, long seed) {
		CallSiteCache entry = CallSiteCache.cells.get(2);
		if (entry == null) {
			try {
				entry = CallSiteCache.keep(
					2,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						MethodType.methodType(
						String.class,
						new Class<?>[] { int.class, long.class })),
					null);
			} catch (LinkageError error) {
				entry = (CallSiteCache.keep(2, null, error));
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(id, seed);
		} catch (Throwable t) {
			throw CallSiteCache.pass(t);
		}
	}

	private static String invokeSite2(int id, long seed) {
		CallSiteCache entry = CallSiteCache.cells.get(3);
		if (entry == null) {
			try {
				entry = CallSiteCache.keep(
					3,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						MethodType.methodType(
						String.class,
						new Class<?>[] { int.class, long.class })),
					null);
			} catch (LinkageError error) {
				entry = (CallSiteCache.keep(3, null, error));
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(id, seed);
		} catch (Throwable t) {
			throw CallSiteCache.pass(t);
		}
	}

	private static String invokeSite3(int id, long seed) {
		CallSiteCache entry = CallSiteCache.cells.get(4);
		if (entry == null) {
			try {
				entry = CallSiteCache.keep(
					4,
					CallSiteCache.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						MethodType.methodType(
						String.class,
						new Class<?>[] { int.class, long.class })),
					null);
			} catch (LinkageError error) {
				entry = (CallSiteCache.keep(4, null, error));
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(id, seed);
		} catch (Throwable t) {
			throw CallSiteCache.pass(t);
		}
	}
}
