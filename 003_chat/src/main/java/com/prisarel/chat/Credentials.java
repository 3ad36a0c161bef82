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
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/*
 * Holds a prefix and a suffix and checks a hash built from them against a
 * value taken from a JSON object.
 */
public class Credentials {

    // variables
    private static int separatorSrcPos;
    private static long stringKey;
    private static int separatorChar;
    private final String suffix;
    private static int encryptedCacheSize;
    private static int suffixSrcPos;
    private static int decryptedCacheSize;
    private static int prefixSrcPos;
    private static int siteIndex = Integer.reverse(0);
    private static String[] encryptedStrings;
    private static long cipherSeed;
    private static int payloadSrcPos;
    private static long stringKeyMask;
    private static int substringStart;
    private final String prefix;
    private static String[] decryptedCache;
    private static int prefixDestPos;

    static {
        stringKey = Long.reverse(-7956856017958362702L);
        stringKeyMask = Long.reverse(-7782220156096217088L);
        separatorChar = Integer.reverse(-570425344);
        substringStart = 5242880 >>> 144 | 5242880 << -144;
        prefixSrcPos = Integer.reverse(0);
        prefixDestPos = Integer.reverse(0);
        payloadSrcPos = Integer.reverse(0);
        separatorSrcPos = Integer.reverse(0);
        suffixSrcPos = (0 >>> 98 | 0 << ~98 + 1) & ~0;
        decryptedCacheSize = Integer.reverse(Integer.MIN_VALUE);
        encryptedCacheSize = Integer.reverse(Integer.MIN_VALUE);
        decryptedCache = new String[decryptedCacheSize];
        encryptedStrings = new String[encryptedCacheSize];
        initStrings();
    }

    public Credentials(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }

    public boolean verify(JSONObject callback, String context, byte[] digest) {
        String string = callback.getString(decryptedString(siteIndex, stringKey ^ stringKeyMask));
        byte[] separator = ((char) separatorChar + context.substring(substringStart)).getBytes(StandardCharsets.UTF_8);
        byte[] prefixBytes = prefix.getBytes(StandardCharsets.UTF_8);
        byte[] suffixBytes = suffix.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[prefixBytes.length + digest.length + separator.length + suffixBytes.length];
        System.arraycopy(prefixBytes, prefixSrcPos, data, prefixDestPos, prefixBytes.length);
        System.arraycopy(digest, payloadSrcPos, data, prefixBytes.length, digest.length);
        System.arraycopy(separator, separatorSrcPos, data, prefixBytes.length + digest.length, separator.length);
        System.arraycopy(suffixBytes, suffixSrcPos, data, prefixBytes.length + digest.length + separator.length,
                suffixBytes.length);
        return HashUtil.digest.hash(data).equals(string);
    }

    private static void initStrings() {
        try {
            cipherSeed = 5586034773769963913L;
            long key = cipherSeed ^ 0xc7e6943113cd1d66L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int shift = 1; shift < 8; shift++) {
                keyBytes[shift] = (byte) (int) (key << shift * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        encryptedStrings[0] = StringDecoderHelper3.decode("",
                                (byte) 107, 68);
                        break;
                    case 1:
                        encryptedStrings[0] = AlternateStringDecoder.decode("",
                                (byte) 107, 65);
                        break;
                    case 2:
                        encryptedStrings[0] = FallbackStringDecoder.decode("",
                                (byte) 107, 69);
                        break;
                    case 4:
                        encryptedStrings[0] = ReserveStringDecoder.decode("",
                                (byte) 107, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Decrypts and caches the string at the given index; looked up by the name "a" in bootstrap
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long mixedKey = key ^ 0x29L ^ 0xc7e6943113cd1d66L;
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ErrorTexts.decode("",
                        (byte) 111, 66));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (mixedKey >>> 56);
            for (int shift = 1; shift < 8; shift++) {
                keyBytes[shift] = (byte) (int) (mixedKey << shift * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decryptedCache[index];
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(Credentials.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorTexts.decode("",
                    (byte) 6, 65), Credentials.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderHelper3.decodeMessage("",
                    (byte) 6, 69) + name
                    + MessageTexts.decode("", (byte) 6, 65)
                    + type.toString(), e);
        }
    }

    public String getPrefix() {
        return prefix;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String decryptedString(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(Credentials.class, "", bootstrapType()), null);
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

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    // Lazily linked call sites and method handles, remembering a link failure once it happened
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(2);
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
