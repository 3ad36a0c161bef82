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
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Getter;

@Getter
public class HikariFactory {

    private static long keySeed;
    private static String[] cache;
    private static String[] encryptedStrings;
    private static int len0, len1;

    private static int identifierErrorIndex = Integer.reverse(0);
    private static long identifierErrorKey, identifierErrorMask;
    private static int priorityErrorIndex;
    private static long priorityErrorKey, priorityErrorMask;
    private static int nameErrorIndex;
    private static long nameErrorKey, nameErrorMask;
    private static int hostErrorIndex;
    private static long hostErrorKey, hostErrorMask;
    private static int secretErrorIndex;
    private static long secretErrorKey, secretErrorMask;
    private static int separatorIndex, separatorIndexMask;
    private static long separatorKey;
    private static int parseErrorIndex;
    private static long parseErrorKey, parseErrorMask;

    static {
        identifierErrorKey = Long.reverse(-7929394228821204612L);
        identifierErrorMask = Long.reverse(-7638104968020361216L);
        priorityErrorIndex = (2048 >>> 11 | 2048 << ~11 + 1) & ~0;
        priorityErrorKey = Long.reverse(-7929394228821204612L);
        priorityErrorMask = Long.reverse(-7638104968020361216L);
        nameErrorIndex = (1 >>> 31 | 1 << -31) & ~0;
        nameErrorKey = Long.reverse(-7929394228821204612L);
        nameErrorMask = Long.reverse(-7638104968020361216L);
        hostErrorIndex = (768 >>> 8 | 768 << ~8 + 1) & ~0;
        hostErrorKey = Long.reverse(-7929394228821204612L);
        hostErrorMask = Long.reverse(-7638104968020361216L);
        secretErrorIndex = 512 >>> 167 | 512 << ~167 + 1;
        secretErrorKey = Long.reverse(-7929394228821204612L);
        secretErrorMask = Long.reverse(-7638104968020361216L);
        separatorIndex = Integer.reverse(-1610612736);
        separatorIndexMask = -1 >>> 137 | -1 << -137;
        separatorKey = Long.reverse(573401867654291836L);
        parseErrorIndex = (-2147483647 >>> 126 | -2147483647 << ~126 + 1) & ~0;
        parseErrorKey = Long.reverse(-7929394228821204612L);
        parseErrorMask = Long.reverse(-7638104968020361216L);
        len0 = 56 >>> 195 | 56 << ~195 + 1;
        len1 = 14 >>> 161 | 14 << -161;
        cache = new String[len0];
        encryptedStrings = new String[len1];
        try {
            keySeed = 4505333384058548105L;
            long decodeKey = keySeed ^ 0xf1fc8dbb810db335L;
            Cipher ecipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] key = new byte[8];
            for (int i = key.length; i-->0; decodeKey >>>= 8) key[i]=(byte)decodeKey;
            ecipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            int rounds = 1;
            for (int i = 0; i < rounds; i++) {
                switch (i) {
                    case 0 -> {
                        encryptedStrings[0] = ErrorStrings.unmask("",(byte)94,67);
                        encryptedStrings[1] = StringCipherHelper.decode("",(byte)94,65);
                        encryptedStrings[2] = ActionStrings.restore("",(byte)94,70);
                        encryptedStrings[3] = MessageStrings.reveal("",(byte)94,68);
                        encryptedStrings[4] = DescriptorDecoder2.reveal("",(byte)94,68);
                        encryptedStrings[5] = DescriptorDecoder2.unmask("",(byte)94,67);
                        encryptedStrings[6] = StringTable15.decode("",(byte)94,65);
                    }
                    case 1 -> {
                        encryptedStrings[0] = ExceptionMessages.restore("",(byte)94,70);
                        encryptedStrings[1] = ExceptionMessages.decrypt("",(byte)94,66);
                        encryptedStrings[2] = NoticeStrings.unmask("",(byte)94,67);
                        encryptedStrings[3] = ErrorMessageDecoder.decode("",(byte)94,65);
                        encryptedStrings[4] = DescriptorDecoder.decrypt("",(byte)94,66);
                        encryptedStrings[5] = ErrorMessageDecoder.restore("",(byte)94,70);
                        encryptedStrings[6] = SoundStrings.reveal("",(byte)94,68);
                    }
                    case 2 -> {
                        encryptedStrings[0] = CommandStrings.resolve("",(byte)94,69);
                    }
                    case 4 -> {
                        encryptedStrings[0] = Base64Util.unmask("",(byte)94,67);
                    }
                    default -> {}
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private final String identifier;

    private final int priority;
    private final String name;
    private final String host;
    private final String secret;

    private final Properties settings;

    private HikariFactory(String name, int priority, String databaseName, String host, String secret, Properties settings) {
        if (name == null || name.isEmpty()) throw new IllegalArgumentException(identifierError(identifierErrorIndex, identifierErrorKey ^ identifierErrorMask));
        if (priority <= 0 || priority > 65535) throw new IllegalArgumentException(priorityError(priorityErrorIndex, priorityErrorKey ^ priorityErrorMask) + priority);
        if (databaseName == null || databaseName.isEmpty()) throw new IllegalArgumentException(nameError(nameErrorIndex, nameErrorKey ^ nameErrorMask));
        if (host == null) throw new IllegalArgumentException(hostError(hostErrorIndex, hostErrorKey ^ hostErrorMask));
        if (secret == null) throw new IllegalArgumentException(secretError(secretErrorIndex, secretErrorKey ^ secretErrorMask));

        this.identifier = name;
        this.priority = priority;
        this.name = databaseName;
        this.host = host;
        this.secret = secret;
        this.settings = settings;
    }

    public static HikariFactory parse(String string, String host, String databaseName, String secret, Properties settings, int defaultPriority) {
        String[] strSplit = string.split(separator(separatorIndex & separatorIndexMask, separatorKey));
        int priority;
        if (strSplit.length > 1) {
            try {
                priority = Integer.parseInt(strSplit[1]);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(priorityParseError(parseErrorIndex, parseErrorKey ^ parseErrorMask) + strSplit[1]);
            }
        } else {
            priority = defaultPriority;
        }
        String identifier = strSplit.length > 0 ? strSplit[0] : string;
        return HikariFactory.create(identifier, priority, host, databaseName, secret, settings);
    }

    public static HikariFactory create(String name, int priority, String databaseName, String host, String secret, Properties settings) {
        return new HikariFactory(name, priority, databaseName, host, secret, settings);
    }

    // Bootstrap for the string call sites: links them to the static method "a"
    private static Object bootstrapInit(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(HikariFactory.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(ErrorMessageDecoder.reveal("",
                    (byte) 4, 68), HikariFactory.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(BootstrapStrings.resolve("",
                    (byte) 4, 69) + name
                    + DescriptorDecoder2.decode("", (byte) 4, 65)
                    + type.toString(), e);
        }
    }

    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long decodeKey = key ^ 0x69L ^ 0xf1fc8dbb810db335L;
        if (cache[index] == null) {
            Cipher ecipher;
            SecretKeyFactory secretKeyFactory;
            try {
                ecipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(NoticeStrings.reveal("", (byte) 81, 68));
            }
            byte[] keyBytes = new byte[8];
            for (int i = keyBytes.length; i-->0; decodeKey >>>= 8) keyBytes[i]=(byte)decodeKey;
            ecipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            cache[index] = new String(ecipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return cache[index];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static String hostError(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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
                        MethodHandles.lookup().findStatic(HikariFactory.class, "", bootstrapType()), null);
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

    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String secretError(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String nameError(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String priorityError(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String identifierError(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String separator(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String priorityParseError(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, one cell each
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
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

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
