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

public class CallSiteStringTable {

    private static int decodedStrings = 1 >>> 160 | 1 << ~160 + 1;

    private static int encodedStrings2 = Integer.reverse(Integer.MIN_VALUE);

    private static int keyIndex = (~0 ^ 0) & Integer.reverse(Integer.MIN_VALUE);

    private static int dataIndex = Integer.reverse(0);

    private static long dataKey = ((0L | Long.reverse(770305011900796403L))
            ^ (Long.reverse(770305011900796403L) & 0L));

    private static long keyMask = Long.reverse(5188146770730811392L) | 0L;

    private static int padding = 402653184 >>> 58 | 402653184 << -58;

    private static String[] decodedValues = new String[decodedStrings];

    private static String[] encodedStrings = new String[encodedStrings2];

    private static long desKey;

    static {
        init();
    }

    public static final int slot = keyIndex;

    public static final String label = siteCall(dataIndex, dataKey ^ keyMask);

    public static final int mask = padding;

    public static final long startTime = System.currentTimeMillis();

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(
                    lookup.findStatic(CallSiteStringTable.class,
                                    new String(new byte[] {0x61}, StandardCharsets.UTF_8),
                                    MethodType.fromMethodDescriptorString(
                                            StringDecoder06.decodeDescriptor("", (byte) 61, 68),
                                            CallSiteStringTable.class.getClassLoader()))
                            .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ClickStringDecryptor
                    .decodeMessage("", (byte) 61, 65) + name
                    + StringDecoder28.decodeMessage("", (byte) 61, 66) + type.toString(), e);
        }
    }

    private static void init() {

        try {
            desKey = -3480384357888881328L;
            long key = desKey ^ 0x72ED445713D5BB94L;

            Cipher cipher = Cipher
                    .getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(
                    new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyData = new byte[8];
            keyData[0] = (byte) ((int) (key >>> 56));
            for (int i = 1; i < 8; ++i) {
                keyData[i] = (byte) ((int) (key << i * 8 >>> 56));
            }
            cipher.init(Cipher.DECRYPT_MODE,
                    secretKeyFactory.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int index = 0; index < count; ++index) {
                switch (index) {
                case 0: {
                    encodedStrings[0] = StringDecoder29.decodeString("",
                            (byte) 93, 70);
                    break;
                }
                case 1: {
                    encodedStrings[0] = StringDecoder07.decodeString("",
                            (byte) 93, 67);
                    break;
                }
                case 2: {
                    encodedStrings[0] = StringDecoder06.decodeString("",
                            (byte) 93, 70);
                    break;
                }
                case 4: {
                    encodedStrings[0] = ConfigCipher.decodeString("",
                            (byte) 93, 69);
                    break;
                }
                default:
                    break;
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Named "a" because the bootstrap method looks it up by that name.
    private static String a(int idx, long k)
            throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException {

        long key = (k ^ 0x12) ^ 0x72ED445713D5BB94L;
        String decodedStr;

        if ((decodedStr = decodedValues[idx]) == null) {
            SecretKeyFactory secretKeyFactory;
            Cipher cipher;
            try {
                cipher = Cipher
                        .getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(
                        new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception nsa) {
                throw new RuntimeException(StringDecoder29.decodeErrorMessage("", (byte) 5, 69));
            }

            byte[] keyData = new byte[8];
            keyData[0] = (byte) ((int) (key >>> 56));
            for (int i = 1; i < 8; ++i) {
                keyData[i] = (byte) ((int) (key << i * 8 >>> 56));
            }

            cipher.init(Cipher.DECRYPT_MODE,
                    secretKeyFactory.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
            decodedStr = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[idx])),
                    StandardCharsets.UTF_8);
            decodedValues[idx] = decodedStr;
        }

        return decodedStr;

    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable cause) throws T {
        throw (T) cause;
    }

    private static String siteCall(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError $error) {
                linked = CallSiteLinkage.keep(0, null, $error);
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
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(CallSiteStringTable.class, "",
                        bootstrapType()), null);
            } catch (ReflectiveOperationException reflective) {
                linked = CallSiteLinkage.keep(1, null,
                        CallSiteLinkage.failure(reflective));
            } catch (LinkageError $error) {
                linked = CallSiteLinkage.keep(1, null, $error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class,
                new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType stringType() {
        return MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
    }

    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells =
                new AtomicReferenceArray<CallSiteLinkage>(2);

        final Object value;

        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int $cell, Object $value, LinkageError $error) {
            cells.compareAndSet($cell, null, new CallSiteLinkage($value, $error));
            return cells.get($cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle $bootstrap, Object... $args) {
            try {
                Object made = $bootstrap.invokeWithArguments($args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals($args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error bootstrapError) {
                throw bootstrapError;
            } catch (Throwable bootstrapFailure) {
                throw new BootstrapMethodError(bootstrapFailure);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... constantArgs) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) constantArgs[2])
                        .invoke(bootstrap.invokeWithArguments(constantArgs));
            } catch (Error bootstrapError) {
                throw bootstrapError;
            } catch (Throwable bootstrapFailure) {
                throw new BootstrapMethodError(bootstrapFailure);
            }
        }

        static LinkageError failure(ReflectiveOperationException problem) {
            if (problem.getCause() instanceof LinkageError) {
                return (LinkageError) problem.getCause();
            }
            LinkageError wrapped = new IncompatibleClassChangeError(problem.getMessage());
            if (problem instanceof IllegalAccessException) {
                wrapped = new IllegalAccessError(problem.getMessage());
            }
            if (problem instanceof NoSuchMethodException) {
                wrapped = new NoSuchMethodError(problem.getMessage());
            }
            if (problem instanceof NoSuchFieldException) {
                wrapped = new NoSuchFieldError(problem.getMessage());
            }
            wrapped.initCause(problem.getCause() == null ? problem : problem.getCause());
            return wrapped;
        }

        static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
            throw (T) failure;
        }
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decode(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String restore(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String reveal(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String unmask(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String unpack(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String unscramble(String text, byte key, int hash) {
        return text;
    }
}
