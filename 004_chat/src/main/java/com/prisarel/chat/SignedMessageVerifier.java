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

import lombok.Generated;

public class SignedMessageVerifier {
    private static int keyIndex = Integer.reverse(0);
    private static int markerChar;
    private static int cacheSize;
    private static int substringStart;
    private static int bsSrcOffset;
    private static String[] encodedStrings;
    private final String prefix;
    private static int prefixSrcOffset;
    private final String suffix;
    private static long obfuscationKey;
    private static int prefixDestOffset;
    private static int bytes2SrcOffset;
    private static int indexMask = (-1 >>> 250 | -1 << -250) & ~0;
    private static int bytesSrcOffset;
    private static int encodedSize;
    private static String[] decryptedCache;
    private static long hashKey = Long.reverse(-8723203032967710720L);

    static {
        markerChar = (8060928 >>> 144 | 8060928 << -144) & ~0;
        substringStart = Integer.reverse(167772160);
        prefixSrcOffset = Integer.reverse(0);
        prefixDestOffset = Integer.reverse(0);
        bsSrcOffset = (0 >>> 97 | 0 << -97) & ~0;
        bytesSrcOffset = (0 >>> 34 | 0 << ~34 + 1) & ~0;
        bytes2SrcOffset = Integer.reverse(0);
        cacheSize = Integer.reverse(Integer.MIN_VALUE);
        encodedSize = Integer.reverse(Integer.MIN_VALUE);
        decryptedCache = new String[cacheSize];
        encodedStrings = new String[encodedSize];
        initTables();
    }

    @Generated
    public SignedMessageVerifier(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    @Generated
    public String getSuffix() {
        return suffix;
    }

    public boolean verify(JSONObject body, String message, byte[] blockSignature) {
        String expected = body.getString(invokeDecrypt(keyIndex & indexMask, hashKey));
        byte[] messageBytes = ((char) markerChar + message.substring(substringStart)).getBytes(StandardCharsets.UTF_8);
        byte[] prefixBytes = this.prefix.getBytes(StandardCharsets.UTF_8);
        byte[] suffixBytes = this.suffix.getBytes(StandardCharsets.UTF_8);
        // prefix + signature + message + suffix, hashed and compared with the stored value
        byte[] payload = new byte[prefixBytes.length + blockSignature.length + messageBytes.length + suffixBytes.length];
        System.arraycopy(prefixBytes, prefixSrcOffset, payload, prefixDestOffset, prefixBytes.length);
        System.arraycopy(blockSignature, bsSrcOffset, payload, prefixBytes.length, blockSignature.length);
        System.arraycopy(messageBytes, bytesSrcOffset, payload, prefixBytes.length + blockSignature.length, messageBytes.length);
        System.arraycopy(suffixBytes, bytes2SrcOffset, payload,
                prefixBytes.length + blockSignature.length + messageBytes.length, suffixBytes.length);
        return MessageHasher.DEFAULT.hash(payload).equals(expected);
    }

    @Generated
    public String getPrefix() {
        return prefix;
    }


private static MethodHandle bootstrapHandle() {
    CallSiteCache cached = CallSiteCache.cells.get(1);
    if (cached == null) {
        try {
            cached = CallSiteCache.keep(1,
                    MethodHandles.lookup().findStatic(SignedMessageVerifier.class, "", bootstrapType()),
                    null);
        } catch (ReflectiveOperationException e) {
            cached = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
        } catch (LinkageError e) {
            cached = CallSiteCache.keep(1, null, e);
        }
    }
    return (MethodHandle) cached.get();
}
// Links the call site to the string decryption method a(int, long)
private static Object bootstrap(final MethodHandles.Lookup caller, final String name, final MethodType type) {
try {
    return new MutableCallSite(caller.findStatic(SignedMessageVerifier.class,
            new String(new byte[]{97}, StandardCharsets.UTF_8),
            MethodType.fromMethodDescriptorString(BootstrapStrings.decode("", (byte) 10, 70),
                    SignedMessageVerifier.class.getClassLoader())).asType(type));
}
catch (final Exception e) {
    throw new RuntimeException(BootstrapStrings.decodeMessage("", (byte) 10, 68) + name
            + TextDecoder.decode("", (byte) 10, 70) + type.toString(), e);
}
}



    private static String invokeDecrypt(int index, long key) {
        var cs = CallSiteCache.cells.get(0);
        if (cs == null) {
            try {
                cs = CallSiteCache.keep(
                        0,
                        CallSiteCache.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError e) {
                cs = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            CallSite site = (CallSite) cs.get();
            MethodHandle target = site.getTarget();
            return (String) target.invokeExact(index, key);
        } catch (Throwable t) {
            throw (CallSiteCache.pass(t));
        }
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(
                Object.class,
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class
        );
    }

    private static MethodType decryptType() {
        return MethodType.methodType(String.class, int.class, long.class);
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
            CallSiteCache cached = new CallSiteCache(value, error);
            cells.compareAndSet(index, null, cached);
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }

            LinkageError linkage = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                linkage = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                linkage = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                linkage = new NoSuchFieldError(error.getMessage());
            }

            linkage.initCause(error.getCause() == null ? error : error.getCause());
            return linkage;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }

    // Looked up by name from the bootstrap method, so it keeps the name "a"
    private static String a(int idx, long salt) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        salt = salt ^ 0x50L ^ 0xd9d303c29ecd7bedL;
        if (decryptedCache[idx] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoder15.decode("", (byte) 108, 65));
            }
            byte[] key = new byte[8];
            key[0] = (byte) (salt >>> 56);
            for (int i = 1; i < 8; i++) {
                key[i] = (byte) (salt << i * 8 >>> 56);
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            decryptedCache[idx] = new String(
                    cipher.doFinal(Base64.getDecoder().decode(encodedStrings[idx])),
                    StandardCharsets.UTF_8);
        }
        return decryptedCache[idx];
    }

    private static void initTables() {
        try {
            obfuscationKey = 8613818648170289L;
            long salt = obfuscationKey ^ 0xd9d303c29ecd7bedL;
            Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[] key = new byte[8];
            key[0] = (byte) (salt >>> 56);
            for (int i = 1; i < 8; i++) {
                key[i] = (byte) (salt << i * 8 >>> 56);
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            for (int s = 0, t = 1; s < t; s++) {
                switch (s) {
                    case 0:
                        encodedStrings[0] = StringDecoderH2.decode("", (byte) 9, 69);
                        break;
                    case 1:
                        encodedStrings[0] = CipherTextDecoder.decode("", (byte) 9, 69);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoder9.decode("", (byte) 9, 70);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoderNine.decode("", (byte) 9, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }
}
