package com.prisarel.chat;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ReflectiveConnectionFactory extends AbstractConnectionProvider {

	private final Constructor<?> driverConstructor;

	private final Properties driverProperties;

	private final DriverVariant driverType;

	private final String filePath;

	private ReflectiveConnectionFactory(PluginFacade<?> host, DriverVariant driverType, Properties properties, File file) {

		DriverLoaderFactory holder = host.getCache();
		PluginDescriptor[] descriptors = new PluginDescriptor[DESCRIPTOR_COUNT];
		descriptors[DESCRIPTOR_INDEX] = driverType.descriptor;
		IsolatedClassLoader loader = holder.create(descriptors);


		try {
			Class<?> driverClass = loader.loadClass(
					decodeSite1(DRIVER_CLASS_KEY, DRIVER_CLASS_SEED ^ DRIVER_CLASS_MASK));
			// the driver's constructor signature depends on the variant
			if (driverType == DriverVariant.BASIC) {
				Class[] parameters = new Class[BASIC_PARAM_COUNT];
				parameters[BASIC_URL_INDEX] = String.class;
				parameters[BASIC_PROPERTIES_INDEX] = Properties.class;

				driverConstructor = driverClass.getConstructor(parameters);
			} else {
				Class[] parameters = new Class[FULL_PARAM_COUNT];
				parameters[FULL_URL_INDEX] = String.class;
				parameters[FULL_PROPERTIES_INDEX] = Properties.class;
				parameters[FULL_STRING_INDEX] = String.class;
				parameters[FULL_OBJECT_INDEX] = Object.class;
				parameters[FULL_FLAG_INDEX] = boolean.class;

				driverConstructor = driverClass.getConstructor(parameters);
			}
		} catch (ReflectiveOperationException ex) {
			throw new RuntimeException(ex);
		}

		File parentFile = file.getAbsoluteFile().getParentFile();

		if (!parentFile.exists() && !parentFile.mkdirs()) {
			throw new RuntimeException(decodeSite2(DIRECTORY_ERROR_PREFIX_KEY, DIRECTORY_ERROR_PREFIX_SEED ^ DIRECTORY_ERROR_PREFIX_MASK) + parentFile + decodeSite3(DIRECTORY_ERROR_SUFFIX_KEY, DIRECTORY_ERROR_SUFFIX_SEED ^ DIRECTORY_ERROR_SUFFIX_MASK));
		}

		this.driverType = driverType;
		this.filePath = file.getAbsolutePath();
		this.driverProperties = properties;
	}

	@Override
	protected Connection openConnection() throws SQLException {
		try {
			String url = decodeSite0(URL_PREFIX_KEY & URL_PREFIX_MASK, URL_PREFIX_SEED) + filePath;
			Object driver;

			if (driverType == DriverVariant.BASIC) {
				driver = driverConstructor.newInstance(new Object[]{
						url,
						driverProperties
				});
			} else {
				driver = driverConstructor.newInstance(new Object[]{
						url,
						driverProperties,
						null,
						null,
						CONNECTION_FLAG != 0
				});
			}

			return (Connection) driver;

		} catch (ReflectiveOperationException iae) {
			if (iae.getCause() instanceof SQLException) {
				throw (SQLException) iae.getCause();
			} else {
				throw new RuntimeException(iae);
			}
		}
	}

	@Override
	public BaseConfigKind getPool() {
		return BaseConfigKind.EMBEDDED;
	}

	private static int DESCRIPTOR_COUNT = Integer.reverse(Integer.MIN_VALUE);
	private static int DESCRIPTOR_INDEX = (0 >>> 163 | 0 << ~163 + 1) & ~0;

	private static int DRIVER_CLASS_KEY = Integer.reverse(0);
	private static long DRIVER_CLASS_SEED = Long.reverse(6802958700029459507L);
	private static long DRIVER_CLASS_MASK = Long.reverse(-4035225266123964416L);

	private static int BASIC_PARAM_COUNT = (1024 >>> 105 | 1024 << ~105 + 1) & ~0;
	private static int BASIC_URL_INDEX = (0 >>> 45 | 0 << -45) & ~0;
	private static int BASIC_PROPERTIES_INDEX = 64 >>> 166 | 64 << ~166 + 1;

	private static int FULL_PARAM_COUNT = Integer.reverse(-1610612736);
	private static int FULL_URL_INDEX = 0 >>> 203 | 0 << -203;
	private static int FULL_PROPERTIES_INDEX = Integer.reverse(Integer.MIN_VALUE);
	private static int FULL_STRING_INDEX = 16384 >>> 141 | 16384 << ~141 + 1;
	private static int FULL_OBJECT_INDEX = Integer.reverse(-1073741824);
	private static int FULL_FLAG_INDEX = 128 >>> 101 | 128 << -101;

	private static int DIRECTORY_ERROR_PREFIX_KEY = 262144 >>> 210 | 262144 << ~210 + 1;
	private static long DIRECTORY_ERROR_PREFIX_SEED = Long.reverse(6802958700029459507L);
	private static long DIRECTORY_ERROR_PREFIX_MASK = Long.reverse(-4035225266123964416L);

	private static int DIRECTORY_ERROR_SUFFIX_KEY = 131072 >>> 80 | 131072 << -80;
	private static long DIRECTORY_ERROR_SUFFIX_SEED = Long.reverse(6802958700029459507L);
	private static long DIRECTORY_ERROR_SUFFIX_MASK = Long.reverse(-4035225266123964416L);

	private static int URL_PREFIX_KEY = Integer.reverse(-1073741824);
	private static int URL_PREFIX_MASK = -1 >>> 114 | -1 << -114;
	private static long URL_PREFIX_SEED = Long.reverse(-7608560107556127693L);

	private static int CONNECTION_FLAG = (0 >>> 96 | 0 << -96) & ~0;

	private static int CACHE_SIZE = Integer.reverse(536870912);
	private static int ENCRYPTED_COUNT = (536870912 >>> 123 | 536870912 << -123) & ~0;

	private static long KEY_SEED;

	private static String[] decryptedStrings = new String[CACHE_SIZE];

	private static String[] encryptedStrings = new String[ENCRYPTED_COUNT];

	public static ReflectiveConnectionFactory create(PluginFacade<?> host, DriverVariant variant, File file, Properties properties) {
		return new ReflectiveConnectionFactory(host, variant, properties, file);
	}

	static {
		try {
			KEY_SEED = -3729799596899101062L;
			long scrambled = KEY_SEED ^ 0x79879f89564a8cfal;
			Cipher c = Cipher.getInstance(
					new String(
							new byte[]{

							},
							StandardCharsets.UTF_8
					)
			);
			SecretKeyFactory desFactory = SecretKeyFactory.getInstance(
					new String(
							new byte[]{

							},
							StandardCharsets.UTF_8
					)
			);

			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (scrambled >>> 56);
			int i = 1;
			while (i < 8) {
				keyBytes[i] = (byte) (scrambled << i * 8 >>> 56);
				++i;
			}
			c.init(Cipher.DECRYPT_MODE, desFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			int method = 1;

			for (i = 0; i < method; i++) {
				switch (i) {
					case 4: {
						encryptedStrings[0] = StringCipherM.decode("", (byte) (0b00000100 ^ 0), (0b01000011 ^ 0));

						break;
					}
					case 2: {
						encryptedStrings[0] = BootstrapErrorText.decode("", (byte) (0b00000100 ^ 0), (0b00000001000010 ^ 0));

						break;
					}
					case 1: {
						encryptedStrings[0] = StringDecryptorZ.decode("", (byte) (0b00000100 ^ 0), (0b00000001000100 ^ 0));

						encryptedStrings[0b0000000000000000000000000000001] = StringDecoderC.decode("", (byte) (0b00000100 ^ 0), (0b00000001000100 ^ 0));

						encryptedStrings[0b000000000000000000000000000000010] = StringDecoderSix.decodeSecondary("", (byte) (0b00000100 ^ 0), (0b00000001000101 ^ 0));

						encryptedStrings[0b000000000000000000000000000000011] = DescriptorDecoder.decode("", (byte) (0b00000100 ^ 0), (0b00000001000100 ^ 0));

						break;
					}
					case 0: {
						encryptedStrings[0b0000000000000000000000000000000] = StringDecoderSix.decode("", (byte) (0b00000100 ^ 0), (0b00000001000100 ^ 0));

						encryptedStrings[0b0000000000000000000000000000001] = StringCipherF.decode("", (byte) ((byte) 4), (0b00000001000101 ^ 0));

						encryptedStrings[0b000000000000000000000000000000010] = StringCipherI.decode("", (byte) (0b00000100 ^ 0), (0b00000001000110 ^ 0));

						encryptedStrings[0b000000000000000000000000000000011] = StringCipherB.decode("", (byte) (0b00000100 ^ 0), (0b00000001000001 ^ 0));

						break;
					}
				}
			}
		} catch (Throwable ex) {
			throw rethrow(ex);
		}

	}

	// Links a call site to the static string decryptor looked up by name.
	private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		try {
			return new MutableCallSite(lookup.findStatic(ReflectiveConnectionFactory.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.
					fromMethodDescriptorString(StringDecoderC.decode("", (byte) ((byte) (0b00000001 ^ 48)), (0b00000001000100 ^ 0)), ReflectiveConnectionFactory.class.getClassLoader()))
					.asType(type));
		} catch (Exception e) {
			throw new RuntimeException(
					ErrorMessageDecoderOne.decode("", (byte) ((byte) (0b00000001 ^ 48)), (0b00000001000001 ^ 0)) + name
							+ ChunkStringDecoder.decode("", (byte) ((byte) (0b00000001 ^ 48)), (0b00000001000010 ^ 0)) + type.
							toString(), e);
		}
	}

	// Decrypts the string at the given index once and caches the result.
	private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
		key ^= 0x0013L;
		key ^= 0x79879f89564a8cfal;
		if (decryptedStrings[index] != null) {
			return decryptedStrings[index];
		} else {
			Cipher c;
			SecretKeyFactory desFactory;
			try {
				c = Cipher.getInstance(
						new String(
								new byte[]{

								},
								StandardCharsets.UTF_8
						)
				);
				desFactory = SecretKeyFactory.getInstance(
						new String(
								new byte[]{

								},
								StandardCharsets.UTF_8
						)
				);
			} catch (Exception e) {
				throw new RuntimeException(
						ByteStringDecoder.decode("", (byte) 118, 70));
			}

			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			int i = 1;

			while (i < 8) {
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
				++i;
			}

			c.init(Cipher.DECRYPT_MODE, desFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			decryptedStrings[index] = new String(c.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
			return decryptedStrings[index];
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
		throw (T) e;
	}

	private static String decodeSite0(int index, long key) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(0, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static MethodHandle bootstrapHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ReflectiveConnectionFactory.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(1, null, error);
			}
		}

		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(Object.class, parameters);
	}

	private static MethodType stringSiteType() {
		Class<?>[] parameters = new Class<?>[]{Integer.TYPE, Long.TYPE};
		return MethodType.methodType(String.class, parameters);
	}

	private static String decodeSite1(int index, long key) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(2, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String decodeSite2(int index, long key) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(3, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static String decodeSite3(int index, long key) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(4, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static final class CallSiteLinkage {
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
		final Object value;
		final LinkageError error;

		CallSiteLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			if (this.error != null) {
				throw this.error;
			} else {
				return this.value;
			}
		}

		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				} else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				} else {
					return made;
				}
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
					return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
				} else {
					throw new BootstrapMethodError();
				}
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
