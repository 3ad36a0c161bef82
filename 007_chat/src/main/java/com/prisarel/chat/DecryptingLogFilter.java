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

public final class DecryptingLogFilter implements Filter {

    // Resolved by name ("a") from the bootstrap method; decrypts and caches the string at the given index.
    private static String a(int stringIndex, long keyBytes) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        keyBytes ^= 0x11L;
        keyBytes ^= 0xefb94fbc0322e524L;
        if (decryptedCache[stringIndex] == null) {
            Cipher crypt;
            SecretKeyFactory skf;
            try {
                crypt = Cipher.getInstance(
                        new String(new byte[]{}, StandardCharsets.UTF_8)
                );
                skf = SecretKeyFactory.getInstance(
                        new String(new byte[]{}, StandardCharsets.UTF_8)
                );
            } catch (Exception e) {
                throw new RuntimeException(StringDecoder12.decode("", (byte) 116, 66));
            }
            byte[] keyArr = new byte[8];
            keyArr[0] = (byte) (keyBytes >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyArr[i] = (byte) (keyBytes << i * 8 >>> 56);
            }
            crypt.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyArr)),
                    new IvParameterSpec(new byte[8]));
            decryptedCache[stringIndex] = new String(
                    crypt.doFinal(Base64.getDecoder().decode(encryptedStrings[stringIndex])), StandardCharsets.UTF_8);
        }
        return decryptedCache[stringIndex];
    }

    private static int loggableWithoutDelegate = 1;

    private static int loggableWithDelegate = 0;

    private static int messageKey = 0;

    private static long cipherKeyA = Long.reverse(-7209645177938240339L);

    private static long cipherKeyB = 0x11L;

    private static int messageRecordResult = 0;

    private static int siteIndex = 1;

    private static long siteKey = Long.reverse(1437266106613111981L);

    private static int errorFlagValue = 1;

    private static int lambdaResultFlag = 0;

    private static int fallbackAllowed = 1;

    private static int fallbackDenied = 0;

    private static long cipherSeed;

    private static int cacheSize = 2;

    private static int stringCount = 2;

    private static int emptyArgsSize = 0;

    private static String[] decryptedCache;
    private static String[] encryptedStrings;

    private static void initStrings() {
        try {
            cipherSeed = -5388479794666254375L;
            long keyBytes = cipherSeed ^ 0xefb94fbc0322e524L;
            Cipher crypt = Cipher.getInstance(
                    new String(new byte[]{}, StandardCharsets.UTF_8)
            );
            SecretKeyFactory skf = SecretKeyFactory.getInstance(
                    new String(new byte[]{}, StandardCharsets.UTF_8)
            );
            byte[] keyArr = new byte[8];
            keyArr[0] = (byte) (keyBytes >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyArr[i] = (byte) (keyBytes << i * 8 >>> 56);
            }
            crypt.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyArr)),
                    new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int i = 0; i < count; ++i) {
                switch (i) {
                    case 0:
                        encryptedStrings[0] = StringDecoder19.decode("", (byte) 34, 65);
                        encryptedStrings[1] = StringDecoder28.decode("", (byte) 34, 65);
                        continue;
                    case 1:
                        encryptedStrings[0] = StringDecoderD.decode("", (byte) 34, 66);
                        encryptedStrings[1] = StringDecoder26.decode("", (byte) 34, 68);
                        continue;
                    case 2:
                        encryptedStrings[0] = StringDecoder29.decode("", (byte) 34, 66);
                        continue;
                    case 4:
                        encryptedStrings[0] = ConfigCipher.decode("", (byte) 34, 70);
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final Object[] emptyArgs = new Object[emptyArgsSize];

    static {
        decryptedCache = new String[cacheSize];
        encryptedStrings = new String[stringCount];
        initStrings();
    }

    private final Filter delegate;
    private boolean failed;

    public DecryptingLogFilter(Filter delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isLoggable(LogRecord record) {
        if (record == null || record.getMessage() == null || this.failed) {
            return delegate != null && !delegate.isLoggable(record) ? (fallbackDenied & 1) != 0 : (fallbackAllowed & 1) != 0;
        }
        Object[] parameters = record.getParameters();
        if (Logger2.encodedStrings2().stream().noneMatch(logMessageFilter -> {
            try {
                return logMessageFilter.filter(record.getLoggerName(), record.getMessage(), parameters == null ? emptyArgs : parameters);
            } catch (Throwable t) {
                Logger2.log(decryptStringSite(siteIndex, siteKey), t);
                this.failed = errorFlagValue != 0;
                return lambdaResultFlag != 0;
            }
        })) {
            return delegate != null && !delegate.isLoggable(record) ? (loggableWithDelegate & 1) != 0 : (loggableWithoutDelegate & 1) != 0;
        }
        record.setMessage(decryptMessageSite(messageKey, cipherKeyA ^ cipherKeyB));
        return messageRecordResult != 0;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Links lazily to the string decryption method, in place of an invokedynamic call.
    private static String decryptStringSite(int arg1, long arg2) {
        CallSiteLinkage current = CallSiteLinkage.cells.get(0);
        if (current == null) {
            try {
                current = CallSiteLinkage.keep(0, CallSiteLinkage.site(DecryptingLogFilter.bootstrapHandle(), MethodHandles.lookup(), "", DecryptingLogFilter.decryptType()), null);
            } catch (LinkageError fatal) {
                current = CallSiteLinkage.keep(0, null, fatal);
            }
        }
        try {
            return (String) ((CallSite) current.get()).getTarget().invokeExact(arg1, arg2);
        } catch (Throwable targetError) {
            throw CallSiteLinkage.pass(targetError);
        }
    }

    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            return new MutableCallSite(caller.findStatic(
                    DecryptingLogFilter.class, new String(new byte[]{(byte) 97,}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoder18.decode("", (byte) 10, 70),
                            DecryptingLogFilter.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoder23.decode("", (byte) 10, 66) + name + ClickStringDecryptor.decode("", (byte) 10,
                    70) + type.toString(), e);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage current = CallSiteLinkage.cells.get(1);
        if (current == null) {
            try {
                current = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(DecryptingLogFilter.class, "", DecryptingLogFilter.bootstrapType()),
                        null);
            } catch (ReflectiveOperationException resolutionError) {
                current = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(resolutionError));
            } catch (LinkageError fatal) {
                current = CallSiteLinkage.keep(1, null, fatal);
            }
        }
        return (MethodHandle) current.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] arrclass = new Class<?>[3];
        arrclass[0] = MethodHandles.Lookup.class;
        arrclass[1] = String.class;
        arrclass[2] = MethodType.class;
        return MethodType.methodType(Object.class, arrclass);
    }

    private static MethodType decryptType() {
        Class<?>[] arrclass = new Class<?>[2];
        arrclass[0] = Integer.TYPE;
        arrclass[1] = Long.TYPE;
        return MethodType.methodType(String.class, arrclass);
    }

    private static String decryptMessageSite(int arg1, long arg2) {
        CallSiteLinkage current = CallSiteLinkage.cells.get(2);
        if (current == null) {
            try {
                current = CallSiteLinkage.keep(2, CallSiteLinkage.site(DecryptingLogFilter.bootstrapHandle(), MethodHandles.lookup(), "", DecryptingLogFilter.decryptType()), null);
            } catch (LinkageError fatal) {
                current = CallSiteLinkage.keep(2, null, fatal);
            }
        }
        try {
            return (String) ((CallSite) current.get()).getTarget().invokeExact(arg1, arg2);
        } catch (Throwable targetError) {
            throw CallSiteLinkage.pass(targetError);
        }
    }

    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object ... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException resolutionError) {
            LinkageError result;
            if (resolutionError.getCause() instanceof LinkageError) {
                return (LinkageError) resolutionError.getCause();
            }
            LinkageError compatibility = new IncompatibleClassChangeError(resolutionError.getMessage());
            result = compatibility;
            if (resolutionError instanceof IllegalAccessException) {
                result = new IllegalAccessError(resolutionError.getMessage());
            }
            if (resolutionError instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(resolutionError.getMessage());
            }
            if (resolutionError instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(resolutionError.getMessage());
            }
            Throwable cause = resolutionError.getCause();
            result.initCause(cause != null ? cause : resolutionError);
            return result;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
