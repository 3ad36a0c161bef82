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

public class EncryptedStringChat implements ChatLogger {

    private static long seed;
    public static final EncryptedStringChat INSTANCE;
    private static long key;
    private static String[] encryptedStrings;
    private static int enabled;
    private static String[] decodedStrings;
    private static int decodedStringsCount;
    private static int encryptedStringsCount;
    private static int prefixEnabled;
    private static int zero = 0 >>> 135 | 0 << -135;
    private static int mask = -1 >>> 36 | -1 << -36;

    static {
        seed = Long.reverse(6805567056966356087L);
        enabled = (16777216 >>> 184 | 16777216 << ~184 + 1) & ~0;
        prefixEnabled = (32 >>> 5 | 32 << ~5 + 1) & ~0;
        decodedStringsCount = Integer.reverse(Integer.MIN_VALUE);
        encryptedStringsCount = Integer.reverse(Integer.MIN_VALUE);
        decodedStrings = new String[decodedStringsCount];
        encryptedStrings = new String[encryptedStringsCount];
        initEncryptedStrings();
        INSTANCE = new EncryptedStringChat();
    }

    // Decrypts the string table entry at the given index once and caches the result.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = seed ^ 0x46L ^ 0xaaa063d1bac52881L;
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory skf;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderG3.decode("", (byte) 15, 68));
            }
            // The 64-bit key is split into 8 bytes, most significant first.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(2, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    @Override
    public String getName() {
        return decryptSite(zero & mask, seed);
    }

    @Override
    public void sendMessage(String message) {
        System.out.println(ChatFormatter.format(message, prefixEnabled != 0));
    }

    private static void initEncryptedStrings() {
        try {
            key = -1283198572382368196L;
            long key = EncryptedStringChat.key ^ 0xaaa063d1bac52881L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(2, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int i = 1;
            for (int j = 0; j < i; j++) {
                switch (j) {
                    case 0:
                        encryptedStrings[0] = StringDecoderC4.decode("", (byte) 93, 66);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoderM.decode("", (byte) 93, 70);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoderB.decode("", (byte) 93, 68);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoderG.decrypt("", (byte) 93, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable $ex) {
            throw rethrow($ex);
        }
    }

    @Override
    public boolean hasPermission(String permission) {
        return enabled != 0;
    }

    @Generated
    private EncryptedStringChat() {}

    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            return new MutableCallSite(caller.findStatic(EncryptedStringChat.class, new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoderF.decode("", (byte) 119, 65),
                            EncryptedStringChat.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoder14.decode("", (byte) 119, 66) + name
                    + StringDecoderG.decode("", (byte) 119, 68) + type.toString(), e);
        }
    }

    @Override
    public <T> T unsupportedGeneric() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void logMessage(String message) {
        throw new UnsupportedOperationException();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable $ex) throws T {
        throw (T) $ex;
    }

    // Links the call site once and invokes the string decryption through it.
    private static String decryptSite(int x, long y) {
        CallSiteCache $ = CallSiteCache.cells.get(0);
        if ($ == null) {
            try {
                $ = CallSiteCache.keep(0, CallSiteCache.site(decryptHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                $ = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) $.get()).getTarget().invokeExact(x, y);
        } catch (Throwable throwable) {
            throw CallSiteCache.<RuntimeException>pass(throwable);
        }
    }

    private static MethodHandle decryptHandle() {
        CallSiteCache $ = CallSiteCache.cells.get(1);
        if ($ == null) {
            try {
                $ = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(EncryptedStringChat.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                $ = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError e) {
                $ = CallSiteCache.keep(1, null, e);
            }
        }
        return (MethodHandle) $.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        Class<?>[] parameters = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    // Holds a linked value or the error raised while linking it.
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(2);

        final Object value;

        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new CallSiteCache(value, error));
            return cells.get(slot);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle boot, Object... r) {
            try {
                Object $ = boot.invokeWithArguments(r);
                if (!($ instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) $).getTarget().type().equals(r[2])) {
                    throw new WrongMethodTypeException();
                }
                return $;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle boot, Object... r) {
            try {
                if (boot.type().parameterCount() < 2
                        || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) r[2]).invoke(boot.invokeWithArguments(r));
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
            LinkageError $ = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                $ = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                $ = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                $ = new NoSuchFieldError(e.getMessage());
            }
            $.initCause(e.getCause() == null ? e : e.getCause());
            return $;
        }

        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }
    }
}
