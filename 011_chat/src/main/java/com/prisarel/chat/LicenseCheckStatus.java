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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class LicenseCheckStatus {

    private static int encryptedCount;
    private static int partIndex0 = Integer.reverse(0);
    private static String[] encryptedStrings;
    private static int partIndexMask2;
    private static long partKey3;
    private static long partKey2;
    private static int partIndex3;
    private static long keyLong;
    private static String[] decryptedCache;
    private static int partIndex4;
    private static int cacheSize;
    private static long partKeyMask0;
    private static long partKey0 = Long.reverse(6806127073541558862L);
    private static int partIndexMask4;
    private static int partIndex1;
    private static int partIndex2;
    private static long partKey4;
    private static long partKey1;

    static {
        // Indexes and keys of the string parts used by toString()
        partKeyMask0 = Long.reverse(-1873497444986126336L);
        partIndex1 = 2097152 >>> 213 | 2097152 << -213;
        partKey1 = Long.reverse(-5155433536754478514L);
        partIndex2 = 134217728 >>> 218 | 134217728 << -218;
        partIndexMask2 = -1 >>> 32 | -1 << ~32 + 1;
        partKey2 = Long.reverse(-5155433536754478514L);
        partIndex3 = Integer.reverse(-1073741824);
        partKey3 = Long.reverse(-5155433536754478514L);
        partIndex4 = Integer.reverse(536870912);
        partIndexMask4 = (-1 >>> 231 | -1 << -231) & ~0;
        partKey4 = Long.reverse(-5155433536754478514L);

        // Defining the sizes of the decrypted cache and the encrypted strings array
        cacheSize = (167772160 >>> 89 | 167772160 << ~89 + 1) & ~0;
        encryptedCount = Integer.reverse(-1610612736);

        // Initializing decrypted cache and encrypted strings array
        decryptedCache = new String[cacheSize];
        encryptedStrings = new String[encryptedCount];

        // Loading the encrypted strings at class load time
        decryptAll();
    }

    private final boolean enabled;
    private final int code;
    private final long timestamp;
    private final Throwable cause;

    public boolean isEnabled() {
        return enabled;
    }

    public LicenseCheckStatus(boolean enabled, int code, long timestamp) {
        this(enabled, code, timestamp, null);
    }

    @Override
    public String toString() {
        return linkedString0(partIndex0, partKey0 ^ partKeyMask0) + isEnabled() + linkedString1(partIndex1, partKey1) + getCode() + linkedString2(partIndex2 & partIndexMask2, partKey2) + getTimestamp() + linkedString3(partIndex3, partKey3) + getCause() + linkedString4(partIndex4 & partIndexMask4, partKey4);
    }

    /**
     * Fills the encrypted strings array at class load time.
     */
    private static void decryptAll() {
        try {
            keyLong = 8235035649365519994L;
            long decryptionKey = keyLong ^ 0x5248071FBECF961CL;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] key = new byte[8];
            key[0] = (byte) (decryptionKey >>> 0x38);
            for (int i = 1; i < 8; i++) {
                key[i] = (byte) (decryptionKey << i * 8 >>> 0x38);
            }

            DESKeySpec keySpec = new DESKeySpec(key);
            SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
            cipher.init(2, secretKey, new IvParameterSpec(new byte[8]));

            int length = 1;
            for (int _i = 0; _i < length; _i++) {
                switch (_i) {
                    case 0:
                        encryptedStrings[0] = DescriptorDecoder2.D("", (byte) 5, 68);
                        encryptedStrings[1] = StringDecoder3Helper.E("", (byte) 5, 69);
                        encryptedStrings[2] = StringDecoderM.B("", (byte) 5, 66);
                        encryptedStrings[3] = CommandStrings.F("", (byte) 5, 70);
                        encryptedStrings[4] = StringDecoderEHelper.F("", (byte) 5, 70);
                        break;
                    case 1:
                        encryptedStrings[0] = SoundStrings.F("", (byte) 5, 70);
                        encryptedStrings[1] = StringDecoder3Helper.B("", (byte) 5, 66);
                        encryptedStrings[2] = PermissionStrings.A("", (byte) 5, 65);
                        encryptedStrings[3] = DescriptorDecoder2.D("", (byte) 5, 68);
                        encryptedStrings[4] = ConfigStrings.C("", (byte) 5, 67);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoderHelper.F("", (byte) 5, 70);
                        break;
                    case 4:
                        encryptedStrings[0] = ErrorStrings.C("", (byte) 5, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Bootstrap method for the bootstrap call site.
     *
     * @param lookup The method lookup.
     * @param methodName The name of the method.
     * @param methodType The type of the method.
     * @return The bootstrap call site.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType methodType) {
        try {
            MethodHandle handle = lookup.findStatic(LicenseCheckStatus.class, new String(new byte[] {97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ConfigStrings.B("", (byte) 114, 66), LicenseCheckStatus.class.getClassLoader()));
            return new MutableCallSite(handle.asType(methodType));
        } catch (Exception e) {
            throw new RuntimeException(BootstrapStrings.D("", (byte) 114, 68) + methodName + PermissionStrings.D("", (byte) 114, 68) + methodType.toString(), e);
        }
    }

    private static final class CallLinkage {
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object link(MethodHandle original, Object... args) {
            try {
                Object result = original.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle original, Object... args) {
            try {
                if (original.type().parameterCount() >= 2 && original.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) args[2]).invoke(original.invokeWithArguments(args));
                }
                throw new BootstrapMethodError();
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(e.getMessage());
            }
            linkageError.initCause(e.getCause() == null ? e : e.getCause());
            return linkageError;
        }

        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    // Decrypts and caches the string at the given index; found by name from bootstrap()
    private static String a(int index, long timestamp) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long decryptionKey = timestamp ^ 0x67L ^ 0x5248071FBECF961CL;
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(DescriptorDecoder2.C("", (byte) 7, 67));
            }

            byte[] key = new byte[8];
            key[0] = (byte) (decryptionKey >>> 0x38);
            for (int i = 1; i < 8; i++) {
                key[i] = (byte) (decryptionKey << i * 8 >>> 0x38);
            }

            DESKeySpec keySpec = new DESKeySpec(key);
            SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
            cipher.init(2, secretKey, new IvParameterSpec(new byte[8]));
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedCache[index];
    }    private static String linkedString0(int nicknamePattern, long headerMarker) {
        CallLinkage wrapper = CallLinkage.cells.get(0);
        if (wrapper == null) {
            try {
                wrapper = CallLinkage.keep(0, CallLinkage.link(bootstrapHandle(),MethodHandles.lookup(),"",stringType()),null);
            } catch (LinkageError e) {
                wrapper = CallLinkage.keep(0, null, e);
            }
        }
        try {
            return (java.lang.String) ((CallSite) wrapper.get()).getTarget().invokeExact(nicknamePattern, headerMarker);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }

    }

    private static MethodHandle bootstrapHandle() {
        CallLinkage wrapper = CallLinkage.cells.get(1);
        if (wrapper == null) {
            try {
                wrapper = CallLinkage.keep(1, MethodHandles.lookup().findStatic(LicenseCheckStatus.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                wrapper = CallLinkage.keep(1, null, CallLinkage.failure(e));
            } catch (LinkageError e) {
                wrapper = CallLinkage.keep(1, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) wrapper.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes = new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameterTypes);
    }

    private static MethodType stringType() {
        Class<?>[] parameterTypes = new Class<?>[] {int.class, long.class};
        return MethodType.methodType(String.class, parameterTypes);
    }    private static String linkedString1(int nicknamePattern, long headerMarker) {
        CallLinkage wrapper = CallLinkage.cells.get(2);
        if (wrapper == null) {
            try {
                wrapper = CallLinkage.keep(2, CallLinkage.link(bootstrapHandle(),MethodHandles.lookup(),"",stringType()),null);
            } catch (LinkageError e) {
                wrapper = CallLinkage.keep(2, null, e);
            }
        }
        try {
            return (java.lang.String) ((CallSite) wrapper.get()).getTarget().invokeExact(nicknamePattern, headerMarker);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }

    }    private static String linkedString2(int nicknamePattern, long headerMarker) {
        CallLinkage wrapper = CallLinkage.cells.get(3);
        if (wrapper == null) {
            try {
                wrapper = CallLinkage.keep(3, CallLinkage.link(bootstrapHandle(),MethodHandles.lookup(),"",stringType()),null);
            } catch (LinkageError e) {
                wrapper = CallLinkage.keep(3, null, e);
            }
        }
        try {
            return (java.lang.String) ((CallSite) wrapper.get()).getTarget().invokeExact(nicknamePattern, headerMarker);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }

    }    private static String linkedString3(int nicknamePattern, long headerMarker) {
        CallLinkage wrapper = CallLinkage.cells.get(4);
        if (wrapper == null) {
            try {
                wrapper = CallLinkage.keep(4, CallLinkage.link(bootstrapHandle(),MethodHandles.lookup(),"",stringType()),null);
            } catch (LinkageError e) {
                wrapper = CallLinkage.keep(4, null, e);
            }
        }
        try {
            return (java.lang.String) ((CallSite) wrapper.get()).getTarget().invokeExact(nicknamePattern, headerMarker);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }

    }    private static String linkedString4(int nicknamePattern, long headerMarker) {
        CallLinkage wrapper = CallLinkage.cells.get(5);
        if (wrapper == null) {
            try {
                wrapper = CallLinkage.keep(5, CallLinkage.link(bootstrapHandle(),MethodHandles.lookup(),"",stringType()),null);
            } catch (LinkageError e) {
                wrapper = CallLinkage.keep(5, null, e);
            }
        }
        try {
            return (java.lang.String) ((CallSite) wrapper.get()).getTarget().invokeExact(nicknamePattern, headerMarker);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }

    }

}
