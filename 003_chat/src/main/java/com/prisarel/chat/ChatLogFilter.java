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
import java.util.logging.Filter;
import java.util.logging.LogRecord;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class ChatLogFilter implements Filter {
    private static int denyResult;
    private static int passResult = 2048 >>> 139 | 2048 << ~139 + 1;
    private static long replacementKey;
    private static final Object[] emptyParameters;
    private static int disableOnError;
    private static int rejectResult = 0 >>> 91 | 0 << -91;
    private static int replacementIndex;
    private static int indexMask;
    private static int encryptedCount;
    private static int emptyCount;
    private static String[] encrypted;
    private static int filteredResult;
    private static int acceptResult = Integer.reverse(Integer.MIN_VALUE);
    private static int decryptedCount;
    private static int errorMatch;
    private final Filter delegate;
    private static String[] decrypted;
    private static long seed;
    private static long errorKey;
    private static int errorIndex;
    private boolean disabled;

    static {
        denyResult = 0 >>> 232 | 0 << ~232 + 1;
        replacementIndex = Integer.reverse(0);
        indexMask = Integer.reverse(-1);
        replacementKey = Long.reverse(3519681897919529289L);
        filteredResult = (0 >>> 50 | 0 << -50) & ~0;
        errorIndex = Integer.reverse(Integer.MIN_VALUE);
        errorKey = Long.reverse(3519681897919529289L);
        disableOnError = (536870912 >>> 221 | 536870912 << -221) & ~0;
        errorMatch = Integer.reverse(0);
        decryptedCount = Integer.reverse(1073741824);
        encryptedCount = Integer.reverse(1073741824);
        emptyCount = (0 >>> 91 | 0 << -91) & ~0;
        decrypted = new String[decryptedCount];
        encrypted = new String[encryptedCount];
        loadStrings();
        emptyParameters = new Object[emptyCount];
    }

    // Bootstrap for the text call sites: binds them to the string decryptor a(int, long).
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatLogFilter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("",
                    (byte) 23, 69), ChatLogFilter.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(MessageDecoderHelper3.decode("",
                    (byte) 23, 66) + name + SharedDecoder.decode("", (byte) 23, 65)
                    + type.toString(), e);
        }
    }

    // Decrypts the stored string at the given index once and caches the result.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long mixed = key ^ 0x60L ^ 0xe1d0ac5ff199709dL;
        if (decrypted[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CipherErrorDecoder.decode("",
                        (byte) 7, 67));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (mixed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (mixed << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decrypted[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted[index])), StandardCharsets.UTF_8);
        }
        return decrypted[index];
    }

    @Override
    public boolean isLoggable(LogRecord record) {
        if (record != null && record.getMessage() != null && !disabled) {
            Object[] parameters = record.getParameters();
            if (FilterRegistry.getFilters().stream()
                    .noneMatch(chatFilter -> {
                try {
                    return chatFilter.filter(record.getLoggerName(),
                            record.getMessage(), parameters == null ? emptyParameters : parameters);
                } catch (Throwable e) {
                    FilterRegistry.logError(errorText(errorIndex, errorKey), e);
                    disabled = disableOnError != 0;
                    return errorMatch != 0;
                }
            })) {
                return delegate != null && !delegate.isLoggable(record) ? (denyResult & 1) != 0 : (acceptResult & 1) != 0;
            }
            record.setMessage(replacementText(replacementIndex & indexMask, replacementKey));
            return filteredResult != 0;
        }
        return delegate != null && !delegate.isLoggable(record) ? (rejectResult & 1) != 0 : (passResult & 1) != 0;
    }

    private static void loadStrings() {
        try {
            seed = -7889255424502391956L;
            long key = seed ^ 0xe1d0ac5ff199709dL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        encrypted[0] = PayloadDecoder.decode("",
                                (byte) 49, 65);
                        encrypted[1] = SharedDecoder.decode("",
                                (byte) 49, 65);
                        break;
                    case 1:
                        encrypted[0] = ByteStringDecoder.decode("",
                                (byte) 49, 65);
                        encrypted[1] = TextDecoderHelper3.decode("",
                                (byte) 49, 69);
                        break;
                    case 2:
                        encrypted[0] = StringDecoderHelper3.decode("",
                                (byte) 49, 65);
                        break;
                    case 4:
                        encrypted[0] = SharedDecoder.decodeAlternate("",
                                (byte) 49, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public ChatLogFilter(Filter delegate) {
        this.delegate = delegate;
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String errorText(int index, long key) {
        Linkage$ linked = Linkage$.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage$.keep(0, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage$.keep(1,
                        MethodHandles.lookup().findStatic(ChatLogFilter.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(1, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType textType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String replacementText(int index, long key) {
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage$.keep(2, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, each kept once per cell.
    private static final class Linkage$ {
        static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        Linkage$(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage$ keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage$(value, error));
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
