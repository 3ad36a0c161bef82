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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Getter;

@Getter
public class ChatCredentials {

    private static int encryptedCount = Integer.reverse(-2147483648);
    private static String[] encryptedStrings = new String[encryptedCount];
    private static int decryptedCount = (1 << 22 >>> 214 | 1 << 22 << -214) & ~0;
    private static String[] decryptedStrings = new String[decryptedCount];
    private static long cipherKey = 1562911922415911556L;

    private static int headChar = (62976 >>> 105 | 62976 << ~105 + 1) & ~0;
    private static int prefixOffset = Integer.reverse(0);
    private static int payloadOffset = Integer.reverse(0);
    private static int substringStart = (40 << 20 >>> 115 | 40 << 20 << ~115 + 1) & ~0;
    private static int suffixStart = 0 >>> 221 | 0 << ~221+1;
    private static int destOffset = 0 >>> 70 | 0 << ~70+1;
    private static int separatorOffset = (0 >>> 19 | 0 << ~19+1) & ~0;
    private static int fieldIndex = Integer.reverse(0);
    private static long keyBase = Long.reverse(2396842419286511016L);
    private static long keyMask = Long.reverse(-7493989779944505344L);

    private final String prefix;
    private final String suffix;

    // Prepares the DES cipher and loads the encrypted constant table.
    static {
        try {
            long keyBits = cipherKey;
            keyBits ^= 0x2a0b304393c42246L;

            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            byte[] keyBytes = new byte[8];

            keyBytes[0] = (byte) (int) (keyBits >>> 56);
            for (int byteIndex = 1; byteIndex < 8; byteIndex++) {
                keyBytes[byteIndex] = (byte) (int) (keyBits << byteIndex * 8 >>> 56);
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

            for (int index = 0; index < 1; ++index) {
                switch (index) {
                    case 0:
                        encryptedStrings[0] = FormatStringDecoderA.decode("", (byte) 35, 66);
                        break;
                    case 1:
                        encryptedStrings[0] = StringCipherC.decode("", (byte) 35, 70);
                        break;
                    case 2:
                        encryptedStrings[0] = AltEncodedFirstEntry.decode("", (byte) 35, 70);
                        break;
                    default:
                        break;
                    case 4:
                        encryptedStrings[0] = AltEncodedFirstEntry.decode("", (byte) 35, 70);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public ChatCredentials(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    private static Object createCallSite(MethodHandles.Lookup lookup, String methodName, MethodType methodHandler) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatCredentials.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringPoolH.decode("", (byte) 35, 70), ChatCredentials.class.getClassLoader())).asType(methodHandler));
        } catch (Exception e) {
            throw new RuntimeException(StringCipherC.decode("", (byte) 35, 70) + methodName + StringDecryptorI.decode("", (byte) 35, 67) + methodHandler.toString(), e);
        }
    }

    // Looked up by name from the call site bootstrap; decrypts and caches one constant.
    private static String a(int index, long salt) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long saltedKey = salt ^ 25L;
        long keyBits = saltedKey ^ 0x2a0b304393c42246L;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(AltEncodedFirstEntry.decode("", (byte) 67, 67));
            }

            byte[] keyBytes = new byte[8];

            keyBytes[0] = (byte) (int) (keyBits >>> 56);
            for (int byteIndex = 1; byteIndex < 8; byteIndex++) {
                keyBytes[byteIndex] = (byte) (int) (keyBits << byteIndex * 8 >>> 56);
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }

        return decryptedStrings[index];
    }

    // Rebuilds prefix + password + name + suffix and compares its hash with the token's value.
    public boolean verify(JSONObject token, String playerName, byte[] hashedPassword) {
        String signature = token.getString(decryptViaCallSite(fieldIndex, keyBase ^ keyMask));
        byte[] characterMap = ((char) headChar + playerName.substring(substringStart)).getBytes(StandardCharsets.UTF_8);
        byte[] prefixBytes = prefix.getBytes(StandardCharsets.UTF_8);
        byte[] suffixBytes = suffix.getBytes(StandardCharsets.UTF_8);
        byte[] encodedPassword = new byte[prefixBytes.length + hashedPassword.length + characterMap.length + suffixBytes.length];
        System.arraycopy(prefixBytes, prefixOffset, encodedPassword, destOffset, prefixBytes.length);
        System.arraycopy(hashedPassword, payloadOffset, encodedPassword, prefixBytes.length, hashedPassword.length);
        System.arraycopy(characterMap, separatorOffset, encodedPassword, prefixBytes.length + hashedPassword.length, characterMap.length);
        System.arraycopy(suffixBytes, suffixStart, encodedPassword, prefixBytes.length + hashedPassword.length + characterMap.length, suffixBytes.length);
        String hash = IoUtil.hasher.hash(encodedPassword);
        return hash.equals(signature);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String decryptViaCallSite(int index, long salt) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.site(decryptHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodHandle decryptHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChatCredentials.class, "", lookupType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType lookupType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        Class<?>[] parameters = new Class<?>[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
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
            } else {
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
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
