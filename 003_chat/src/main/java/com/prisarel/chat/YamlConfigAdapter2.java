/*
 * Wraps Bukkit YAML configurations behind the DataStorage interface: each storage method casts the
 * opaque object to a FileConfiguration through getRoot and forwards the call. load builds a
 * YamlConfiguration through a UTF-8 reader and, on NoSuchMethodError, switches for good to loading
 * the File directly. Static initialization sets integer and long settings, allocates two string
 * arrays and runs initStrings. A cached method-handle chain (invokeCallSite, getBootstrap0,
 * bootstrapCallSite) reaches the static method a, which decrypts and caches a string by index.
 * CallSiteCache keeps each resolved handle, or its linkage error, in a two-slot atomic array.
 */
package com.prisarel.chat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.nio.file.OpenOption;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

class YamlConfigAdapter2 implements DataStorage {
	
	/**
	 * Only its inner plugin is read, to supply the data folder.
	 */
	final PluginGuard plugin;
	// set once loading through a reader failed, after which files are loaded directly
	private boolean loadDirectly;

	YamlConfigAdapter2(PluginGuard plugin) {
		this.plugin = plugin;
	}

	@Override
	public FileConfiguration getRoot(Object object) {
		return (FileConfiguration) object;
	}

	@Override
	public void removeSet(Object object, String s) {
		// Sets s as the header option of the configuration, which Bukkit writes at the top of the
		// file on save.
		getRoot(object).options().header(s);
	}

	@Override
	public File getDataFolder() {
		return plugin.plugin.getDataFolder();
	}

	@Override
	public boolean isSet(Object object, String s) {
		return getRoot(object).isSet(s);
	}

	@Override
	public Object get(Object object, String s) {
		return getRoot(object).get(s);
	}

	@Override
	public void set(Object object, String s, Object value) {
		getRoot(object).set(s, value);
	}

	@Override
	public Object load(File file) {
		// Any Throwable, including checked IOException or InvalidConfigurationException, leaves
		// unchanged through rethrow, so callers see the original exception without a wrapper.
		try {
			YamlConfiguration yamlConfiguration = new YamlConfiguration();
			if (loadDirectly) {
				yamlConfiguration.load(file);
				return yamlConfiguration;
			}
			// openOptionCount evaluates to 0, so an empty OpenOption array is passed;
			// try-with-resources closes the reader and then the stream.
			try (BufferedInputStream inputStream = FileUtils.newBufferedInputStream(file, new OpenOption[openOptionCount]);
						InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
				yamlConfiguration.load(reader);
			} catch (NoSuchMethodError e) {
				// loading from a reader is not available, fall back to loading the file directly
				loadDirectly = yamlLoadFlag != 0;
				// siteIndex is 0, so the string cached at index 0 is decrypted with the XOR of the
				// two reversed seeds and logged.
				ConsoleLogger.log(invokeCallSite(siteIndex, siteSeedA ^ siteSeedB));
				return load(file);
			}
			return yamlConfiguration;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	@Override
	public void save(Object object, File file) throws IOException {
		getRoot(object).save(file);
	}

	@Override
	public Set<String> getKeys(Object object, String s) {
		ConfigurationSection configurationSection = getRoot(object).getConfigurationSection(s);
		// deepKeys is 0, so only the section's direct child keys are returned; a missing section
		// yields a new, empty HashSet.
		return configurationSection != null ? configurationSection
				.getKeys(deepKeys != 0) : new HashSet<>();
	}

	@Override
	public List<?> getOrDefaultList(Object object, String s, List<?> list) {
		// When the key is not set, the given list is returned without consulting the
		// configuration.
		return isSet(object, s) ? getRoot(object).getList(s, list) : list;
	}

	@Override
	public List<String> getOrDefaultStringList(Object object, String s,
			List<String> list) {
		// Only an unset key returns the given list; a set key always goes to getStringList, whose
		// result is returned even if the value is not a list.
		return isSet(object, s) ? getRoot(object).getStringList(s) : list;
	}

	/**
	 * Evaluates to 0: every shifted term is 0 and masking with ~0 keeps all bits.
	 */
	private static int openOptionCount = (0 >>> 85 | 0 << -85) & ~0;
	private static int yamlLoadFlag;
	private static int siteIndex;
	private static long siteSeedA;
	private static long siteSeedB;
	private static int deepKeys;
	private static int cacheSize;
	private static int encryptedSize;
	/**
	 * Filled lazily by a, one plaintext per index; cacheSize makes it one slot long.
	 */
	private static String[] decryptedCache;
	/**
	 * Holds Base64 text of DES ciphertext, indexed like decryptedCache.
	 */
	private static String[] encryptedStrings;
	private static long desKeySeed;
	
	private static void initStrings() {
		try {
			desKeySeed = 1820671274304446580L;
			long newKey = desKeySeed ^ 0xd87ca47c22c915d7L;
			Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
			SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
			byte[] newKeyBytes = new byte[8];
			// Key bytes are newKey in big-endian order: byte i is (newKey << 8i) >>> 56, so the
			// top byte lands in index 0.
			newKeyBytes[0] = (byte) (newKey >>> 56);
			for (int i = 1; i < 8; i++) {
				newKeyBytes[i] = (byte) (newKey << i * 8 >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(newKeyBytes)), new IvParameterSpec(new byte[8]));
			int count = 1;
			// count is 1, so only case 0 runs and encryptedStrings[0] is the only slot filled.
			for (int i = 0; i < count; i++) {
				switch (i) {
					case 0:
						encryptedStrings[0] = StringDecoder13Helper.decode("", (byte) 38, 65);
						break;
					case 1:
						encryptedStrings[0] = StringDecoderK.decode("", (byte) 38, 66);
						break;
					case 2:
						encryptedStrings[0] = StringDecoder09.decode("", (byte) 38, 70);
						break;
					case 4:
						encryptedStrings[0] = MuteStringDecoder.decode("", (byte) 38, 66);
						break;
					default:
						break;
				}
			}
		} catch (Throwable __javaguard_err) {
			throw rethrow(__javaguard_err);
		}
	}

	// resolved by name ("a") from the bootstrap method
	private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
		// The key is XORed with two constants before use; the cache check means decryption runs
		// once per index and later calls return the stored string.
		long newKey = key ^ 0x70L ^ 0xd87ca47c22c915d7L;
		if (decryptedCache[index] == null) {
			Cipher cipher;
			SecretKeyFactory factory;
			try {
				cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
				factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new RuntimeException(StringDecoder25.decode("", (byte) 59, 69));
			}
			byte[] newKeyBytes = new byte[8];
			newKeyBytes[0] = (byte) (newKey >>> 56);
			for (int i = 1; i < 8; i++) {
				newKeyBytes[i] = (byte) (newKey << i * 8 >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(newKeyBytes)), new IvParameterSpec(new byte[8]));
			// Base64-decodes the stored text, decrypts it with DES under a zero IV, and reads the
			// plaintext as UTF-8.
			decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
		}
		return decryptedCache[index];
	}

	static {
		yamlLoadFlag = (1 >>> 192 | 1 << -192) & ~0;
		siteIndex = 0 >>> 9 | 0 << -9;
		siteSeedA = Long.reverse(3316115752255890072L);
		siteSeedB = Long.reverse(1008806316530991104L);
		deepKeys = (0 >>> 95 | 0 << -95) & ~0;
		// 33554432 is 2^25; 217 mod 32 is 25, giving 1, while -217 mod 32 is 7 and 2^25 << 7
		// overflows to 0, so cacheSize is 1.
		cacheSize = (33554432 >>> 217 | 33554432 << -217) & ~0;
		// Reversing the bits of Integer.MIN_VALUE moves bit 31 to bit 0, giving 1.
		encryptedSize = Integer.reverse(Integer.MIN_VALUE);
		decryptedCache = new String[cacheSize];
		encryptedStrings = new String[encryptedSize];
		// Must run after both arrays exist, since initStrings writes into encryptedStrings.
		initStrings();
	}

	/**
	 * Finds the static method with the descriptor from DescriptorDecoder, adapts it to the
	 * requested type with asType and wraps it in a MutableCallSite; any lookup failure becomes a
	 * RuntimeException carrying the invoked name and type.
	 */
	private static Object bootstrapCallSite(MethodHandles.Lookup caller, String invokedName, MethodType invokedType) {
		try {
			MutableCallSite cs = new MutableCallSite(caller.findStatic(YamlConfigAdapter2.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("", (byte) 27, 65), YamlConfigAdapter2.class.getClassLoader())).asType(invokedType));
			return cs;
		} catch (Exception e) {
			throw new RuntimeException(CallSiteErrorDecoder.decode("", (byte) 27, 68) + invokedName + CallSiteTypeDecoder.decode("", (byte) 27, 68) + invokedType.toString(), e);
		}
	}

	/**
	 * The unchecked cast lets checked exceptions escape undeclared; it never returns, and the
	 * return type only lets callers write throw rethrow(e).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
		throw (T) e;
	}

	/**
	 * (int, long) returning String, matching a and the invokeExact call below.
	 */
	private static MethodType siteType() {
		Class<?>[] params = new Class[]{Integer.TYPE, Long.TYPE};
		MethodType e = MethodType.methodType(
				// return type
				String.class,
				params
		);
		return e;
	}

	/**
	 * Slot 0 holds the call site; the first call builds it through the bootstrap handle, and a
	 * LinkageError is stored so later calls throw it again instead of retrying.
	 */
	private static String invokeCallSite(int index, long key) {
		CallSiteCache jgCache = CallSiteCache.cells.get(0);
		if (jgCache == null) {
			try {
				jgCache = CallSiteCache.keep(0, CallSiteCache.site(getBootstrap0(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError jgErr) {
				jgCache = CallSiteCache.keep(0, null, jgErr);
			}
		}
		try {
			// invokeExact needs the exact (int, long)String type, so the arguments and the String
			// cast must match siteType.
			return (String) ((CallSite) jgCache.get()).getTarget().invokeExact(index, key);
		} catch (Throwable jgThrown) {
			throw CallSiteCache.pass(jgThrown);
		}
	}

	private static MethodHandle getBootstrap0() {
		CallSiteCache jgCache = CallSiteCache.cells.get(1);
		if (jgCache == null) {
			try {
				// Slot 1 holds the bootstrap handle; reflective failures are turned into
				// LinkageErrors by failure and cached like any other error.
				jgCache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(YamlConfigAdapter2.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException jgReflect) {
				jgCache = CallSiteCache.keep(1, null, CallSiteCache.failure(jgReflect));
			} catch (LinkageError jgErr) {
				jgCache = CallSiteCache.keep(1, null, jgErr);
			}
		}
		return (MethodHandle) jgCache.get();
	}

	/**
	 * (Lookup, String, MethodType) returning Object, the signature of bootstrapCallSite.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] params = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
		MethodType e = MethodType.methodType(
				// return type
				Object.class,
				params
		);
		return e;
	}

	private static final class CallSiteCache {
		static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(2);
		final Object value;
		final LinkageError error;

		CallSiteCache(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallSiteCache keep(int index, Object value, LinkageError error) {
			CallSiteCache jgCache = new CallSiteCache(value, error);
			// compareAndSet lets only the first writer store its entry; a racing thread's entry is
			// dropped and the stored one returned, so all callers share one result.
			cells.compareAndSet(index, null, jgCache);
			return cells.get(index);
		}

		Object get() {
			// A cached failure is rethrown on every get.
			if (error != null) throw error;
			return value;
		}

		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				Object result = bootstrap.invokeWithArguments(args);
				if (!(result instanceof CallSite)) throw new ClassCastException();
				// args[2] is the requested MethodType; a target of any other type is rejected, and
				// non-Error failures are wrapped in BootstrapMethodError.
				if (!((CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
				return result;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				// The bootstrap must take at least two parameters with a Lookup first.
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				// The result goes through an identity handle of class args[2], so a value of the
				// wrong class fails and is wrapped in BootstrapMethodError.
				return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * A cause that already is a LinkageError is returned as is; otherwise, for example, a
		 * NoSuchMethodException becomes a NoSuchMethodError whose cause is the exception itself
		 * when it has none.
		 */
		static LinkageError failure(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
			LinkageError error = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
			if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
			if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
			error.initCause(e.getCause() == null ? e : e.getCause());
			return error;
		}

		/**
		 * Same unchecked rethrow as the outer rethrow, for use inside this class.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T) t;
		}
	}
}
