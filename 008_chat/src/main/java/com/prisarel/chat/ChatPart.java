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

import lombok.AllArgsConstructor;
import lombok.Generated;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ChatPart {
    private final String target;
    private final String source;

    private static int separatorIndex;
    private static long keySeed;
    private static String[] decodedStrings;
    private static int replacementMask;
    private static int prefixIndex;
    private static long searchMask;
    private static long prefixKey;
    private static int suffixIndex;
    private static long separatorMask;
    private static long suffixKey;
    private static int searchIndex = (0 >>> 119 | 0 << ~119 + 1) & ~0;
    private static long prefixMask;
    private static long searchKey = Long.reverse(-2930545555706519473L);
    private static int decodedCount;
    private static int replacementIndex;
    private static String[] encodedStrings;
    private static long replacementKey;
    private static int suffixMask;
    private static int encodedCount;
    private static long separatorKey;

    static {
        searchMask = Long.reverse(3891110078048108544L);
        replacementIndex = Integer.reverse(Integer.MIN_VALUE);
        replacementMask = (-1 >>> 128 | -1 << ~128 + 1) & ~0;
        replacementKey = Long.reverse(-2209969615327240113L);
        prefixIndex = Integer.reverse(1073741824);
        prefixKey = Long.reverse(-2930545555706519473L);
        prefixMask = Long.reverse(3891110078048108544L);
        separatorIndex = (201326592 >>> 154 | 201326592 << ~154 + 1) & ~0;
        separatorKey = Long.reverse(-2930545555706519473L);
        separatorMask = Long.reverse(3891110078048108544L);
        suffixIndex = (32768 >>> 141 | 32768 << -141) & ~0;
        suffixMask = Integer.reverse(-1);
        suffixKey = Long.reverse(-2209969615327240113L);
        decodedCount = (335544320 >>> 90 | 335544320 << -90) & ~0;
        encodedCount = Integer.reverse(-1610612736);
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        initTables();
    }

    public static ChatPart create(String nickname, String prefixSuffix) {
        // both replace arguments are decoded at runtime through the call sites below
        return new ChatPart(prefixSuffix.replace(decodeSite0(searchIndex, searchKey ^ searchMask), decodeSite1(replacementIndex & replacementMask, replacementKey)), nickname);
    }

    @Override
    @Generated
    public String toString() {
        return decodeSite2(prefixIndex, prefixKey ^ prefixMask) + getTarget() + decodeSite3(separatorIndex, separatorKey ^ separatorMask) + getSource() + decodeSite4(suffixIndex & suffixMask, suffixKey);
    }

    // Decrypts and caches the string at the given index; the bootstrap looks this method up by its name "a".
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long derivedKey = key ^ 0x6cL ^ 0x11c816a75148be44L;
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringCipherF.decrypt("", (byte) 116, 70));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (derivedKey >>> 56);
            for (int i = 1; i < 8; i++)
                keyBytes[i] = (byte) (int) (derivedKey << i * 8 >>> 56);

            cipher.init(Cipher.DECRYPT_MODE,
                    keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }

        return decodedStrings[index];
    }

    // Bootstrap for the string call sites.
    private static Object c(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            return new MutableCallSite(caller.findStatic(
                    ChatPart.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecryptorB.decode("", (byte) 96, 67), ChatPart.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(AltEncodedFirstEntry.decode("", (byte) 96, 66) + name + FormatStringDecoderF.decode("", (byte) 96, 65) + type.toString(), e);
        }
    }

    private static String decodeSite0(int index, long key) {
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

    private static String decodeSite1(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    private static String decodeSite2(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    private static String decodeSite3(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    private static String decodeSite4(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ChatPart.class, "", bootstrapType()),
                        null);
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

    private static void initTables() {
        try {
            keySeed = -1006906085120333077L;
            long key = keySeed ^ 0x11c816a75148be44L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++)
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);

            cipher.init(Cipher.DECRYPT_MODE,
                    keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            for (int count = 1, part = 0; part < count; part++) {
                switch (part) {
                    case 0:
                        encodedStrings[0] = StringCipherF.decode("", (byte) 86, 69);
                        encodedStrings[1] = FormatStringDecoderA.decode("", (byte) 86, 67);
                        encodedStrings[2] = FormatStringDecoderF.decrypt("", (byte) 86, 68);
                        encodedStrings[3] = AltEncodedFirstEntry.decode("", (byte) 86, 70);
                        encodedStrings[4] = StringDecoder88.decode("", (byte) 86, 70);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoder20.decode("", (byte) 86, 70);
                        encodedStrings[1] = StringPoolH.decode("", (byte) 86, 66);
                        encodedStrings[2] = StringDecoderA.decode("", (byte) 86, 66);
                        encodedStrings[3] = StringPoolH.decrypt("", (byte) 86, 65);
                        encodedStrings[4] = StringDecoderA.decrypt("", (byte) 86, 67);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecryptorA.decode("", (byte) 86, 68);
                        break;
                    case 4:
                        encodedStrings[0] = FormatStringDecoderA.decrypt("", (byte) 86, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Lazily linked cell holding a call site, a handle or the error that linking raised.
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);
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
