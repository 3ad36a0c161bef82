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

public class ChatSender implements TextSetter {

    private static long keyHigh = Long.reverse(869512535778839795L);
    private static int nameIndex = Integer.reverse(0);
    private static long keyMask = Long.reverse(-3458764513820540928L);
    private static int stringCount;
    private static long keyLow;
    private static int enabled = 33554432 >>> 25 | 33554432 << -25;
    private static int verbose = Integer.reverse(Integer.MIN_VALUE);
    private static int cacheSize;
    private static String[] encryptedStrings;

    private static String[] decryptedCache;

    public static final ChatSender INSTANCE;

    static {
        stringCount = Integer.reverse(Integer.MIN_VALUE);
        cacheSize = 256 >>> 8 | 256 << -8;
        decryptedCache = new String[cacheSize];
        encryptedStrings = new String[stringCount];
        initStrings();
        INSTANCE = new ChatSender();
    }

    @Generated
    private ChatSender() {}

    @Override
    public <T> T provide() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendMessage(String message) {
        System.out.println(ChatTextFormatter.replaceAllCodes(message, verbose != 0));
    }

    @Override
    public String getName() {
        return invokeSite(nameIndex, keyHigh ^ keyMask);
    }

    @Override
    public void setText(String text) {
        throw new UnsupportedOperationException();
    }

    // Links the call site to the static method "a" of this class.
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        Object callSite = null;
        try {
            MethodHandle target = lookup.findStatic(ChatSender.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderHelper6.decode("", (byte) 54, 66), ChatSender.class.getClassLoader()));
            callSite = new MutableCallSite(target.asType(methodType));
        } catch (Exception cause) {
            throw new RuntimeException(ByteStringDecoder.decode("", (byte) 54, 67) + name + BootstrapErrorText.decode("", (byte) 54, 70) + methodType.toString(), cause);
        }
        return callSite;
    }

    @Override
    public boolean hasPermission(String permission) {
        return enabled != 0;
    }

    private static void initStrings() {
        int count;
        byte[] keyBytes;
        try {
            keyLow = -3516436669747918800L;
            long key = keyLow ^ 0xc9b663eac75b3631L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (key >>> 56));

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((int) (key << i * 8 >>> 56));
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            count = 1;
        } catch (Throwable cause) {
            throw rethrow(cause);
        }

        for (int i = 0; i < count; ++i) {
            switch (i) {
                case 0:
                    encryptedStrings[0] = DesStringDecoder.decode("", (byte) 6, 68);
                    break;
                case 1:
                    encryptedStrings[0] = StringDecoderM.decode("", (byte) 6, 65);
                    break;
                case 2:
                    encryptedStrings[0] = StringCipherI.decode("", (byte) 6, 66);
                    break;
                case 3:
                case 5:
                case 6:
                default:
                    break;
                case 4:
                    encryptedStrings[0] = AltStringDecoder.decode("", (byte) 6, 68);
            }
        }

    }

    // Resolved by name through the bootstrap method.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long derivedKey = key ^ 0xbL ^ 0xc9b663eac75b3631L;
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ChunkStringDecoder.decode("", (byte) 63, 69));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (derivedKey >>> 56));

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((int) (derivedKey << i * 8 >>> 56));
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }

        return decryptedCache[index];
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String invokeSite(int param0, long param1) {
        CallSiteLinkage linkage = CallSiteLinkage.linkages.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(param0, param1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.linkages.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatSender.class, "", bootstrapType()), null);
            } catch (NoSuchMethodException | IllegalAccessException error) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        Class[] parameters = new Class[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        Class[] parameters = new Class[2];
        parameters[0] = Integer.TYPE;
        parameters[1] = Long.TYPE;
        return MethodType.methodType(String.class, parameters);
    }

    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> linkages = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            linkages.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return linkages.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(error.getMessage());
            }
            linkageError.initCause(error.getCause() == null ? error : error.getCause());
            return linkageError;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
