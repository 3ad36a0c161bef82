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
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.server.TabCompleteEvent;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class TabCompleteListener implements PluginRegistrar {

	private static int splitIndex = Integer.reverse(0);
	private static long keyA, keyB;
	private static int wordIndex, emptyResult;

    private static long seed;
    private static int cacheSize;
    private static String[] decryptedCache;
    private static String[] stringCache;
    private static int stringCount;

    // Key parts for the split separator and the encrypted string table.
    static {
        keyA = Long.reverse(-3794299149363487394L);
        keyB = Long.reverse(-3891110078048108544L);
		wordIndex = 0;
		emptyResult = 0;
		cacheSize = 1;
		stringCount = 1;
		decryptedCache = new String[cacheSize];
		stringCache = new String[stringCount];
		TabCompleteListener.initStrings();
	}

	private final Set<String> blockedWords;

    @EventHandler(priority = EventPriority.LOW,
                  ignoreCancelled = true)
    public void onTabComplete(TabCompleteEvent event) {
		List<String> list = new ArrayList<>(event.getCompletions());
		list.removeIf((String origin) -> {
			String[] words = origin.split(callDecrypt(splitIndex, keyA ^ keyB));
			if (words.length <= 0) {
				return emptyResult != 0;
			}
			String word = words[wordIndex].toLowerCase(Locale.ENGLISH);
			return blockedWords.contains(word);
		});
		event.setCompletions(list);
    }

	// Looked up by name from bootstrap(); decrypts and caches the string at the given index.
	private static String a(int index, final long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
		final long derivedKey = key ^ 0x53L ^ 0xc31125c1358889a3L;
		if (TabCompleteListener.decryptedCache[index] == null) {
			final Cipher cipher;
			final SecretKeyFactory keyFactory;
			try {
				cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
				keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
			}
			catch (Exception ex) {
				throw new RuntimeException(AltEncodedFirstEntry.decode("", (byte)111, 66));
			}
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (derivedKey >>> 56);
			for (int i = 1; i < 8; ++i) {
				keyBytes[i] = (byte) (derivedKey << i * 8 >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			TabCompleteListener.decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(TabCompleteListener.stringCache[index])), StandardCharsets.UTF_8);
		}
		return TabCompleteListener.decryptedCache[index];
	}

	@SneakyThrows
	private static void initStrings() {
		TabCompleteListener.seed = 8843655057872251603L;
		final long derivedKey = TabCompleteListener.seed ^ 0xc31125c1358889a3L;
		Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
		byte[] keyBytes = new byte[8];
		keyBytes[0] = (byte) (derivedKey >>> 56);
		for (int i = 1; i < 8; ++i) {
			keyBytes[i] = (byte) (derivedKey << i * 8 >>> 56);
		}
		cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
		final int count = 1;
		for (int j = 0; j < count; ++j) {
			switch (j) {
				case 0: {
					TabCompleteListener.stringCache[0] = StringDecryptorM.decode("", (byte)107, 69);
					break;
				}
				case 1: {
					TabCompleteListener.stringCache[0] = FormatStringDecoderF.decode("", (byte)107, 67);
					break;
				}
				case 2: {
					TabCompleteListener.stringCache[0] = StringPoolH.decode("", (byte)107, 68);
					break;
				}
				case 4: {
					TabCompleteListener.stringCache[0] = AltEncodedFirstEntry.decode("", (byte)107, 70);
					break;
				}
			}
		}
	}

    private static Object bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType type) {
		try {
			return new MutableCallSite(lookup.findStatic(TabCompleteListener.class, new String(new byte[] { (byte)97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringCipherF.decode("", (byte)73, 70), TabCompleteListener.class.getClassLoader())).asType(type));
		}
		catch (Exception ex) {
			throw new RuntimeException(StringDecoder20.decode("", (byte)73, 66) + s + StringDecryptorI.decode("", (byte)73, 68) + type.toString(), ex);
		}
	}

	private static final AtomicReferenceArray<TabCompleteListener.CallSiteLinkage> cells = new AtomicReferenceArray<TabCompleteListener.CallSiteLinkage>(2);

	// Links the decryption call site on first use, then invokes it.
	private static String callDecrypt(int index, long key) {
		TabCompleteListener.CallSiteLinkage callSiteLinkage = TabCompleteListener.cells.get(0);
		if (callSiteLinkage == null) {
			try {
				callSiteLinkage = TabCompleteListener.CallSiteLinkage.keep(0, TabCompleteListener.CallSiteLinkage.site(decryptHandle(),  MethodHandles.lookup(), "", decryptType()), null);
			}
			catch (LinkageError linkageError) {
				callSiteLinkage = TabCompleteListener.CallSiteLinkage.keep(0, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(index, key);
		}
		catch (Throwable t) {
			throw TabCompleteListener.CallSiteLinkage.pass(t);
		}
	}

	private static MethodHandle decryptHandle() {
		TabCompleteListener.CallSiteLinkage callSiteLinkage = TabCompleteListener.cells.get(1);
		if (callSiteLinkage == null) {
			try {
				callSiteLinkage = TabCompleteListener.CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(TabCompleteListener.class, "", bootstrapType()), null);
			}
			catch (ReflectiveOperationException ex) {
				callSiteLinkage = TabCompleteListener.CallSiteLinkage.keep(1, null, TabCompleteListener.CallSiteLinkage.failure(ex));
			}
			catch (LinkageError linkageError) {
				callSiteLinkage = TabCompleteListener.CallSiteLinkage.keep(1, null, linkageError);
			}
		}
		return (MethodHandle)callSiteLinkage.get();
	}

	private static MethodType bootstrapType() {
		return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
	}

    private static MethodType decryptType() {
		return MethodType.methodType(String.class, new Class[] { Integer.TYPE, Long.TYPE });
	}

	private static final class CallSiteLinkage {

		final Object value;
		final LinkageError error;

        CallSiteLinkage(Object obj, LinkageError linkageError) {
            this.value = obj;
            this.error = linkageError;
        }

        static TabCompleteListener.CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle mh, Object... arguments) {
			try {
				Object callSite = mh.invokeWithArguments(arguments);
				if (!(callSite instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) callSite).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return callSite;
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable ex) {
				throw new BootstrapMethodError(ex);
			}
		}

        static Object constant(MethodHandle mh, Object... arguments) {
			try {
				if (mh.type().parameterCount() < 2 || mh.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class)arguments[2]).invoke(mh.invokeWithArguments(arguments));
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable ex) {
				throw new BootstrapMethodError(ex);
			}
		}

        static LinkageError failure(ReflectiveOperationException ex) {
			if (ex.getCause() instanceof LinkageError) {
				return (LinkageError)ex.getCause();
			}
			IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException) {
				incompatibleClassChangeError = new IllegalAccessError(ex.getMessage());
			}
			if (ex instanceof NoSuchMethodException) {
				incompatibleClassChangeError = new NoSuchMethodError(ex.getMessage());
			}
			if (ex instanceof NoSuchFieldException) {
				incompatibleClassChangeError = new NoSuchFieldError(ex.getMessage());
			}
			incompatibleClassChangeError.initCause((ex.getCause() == null) ? ex : ex.getCause());
			return incompatibleClassChangeError;
		}

        static <T extends Throwable> RuntimeException pass(Throwable t) 
		throws T {
			throw (T)t;
		}

	}

}
