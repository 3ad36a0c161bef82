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

import org.bukkit.entity.Player;

public class EncryptedStrings {
    private static int cacheSize = 98304 >>> 207 | 98304 << ~207 + 1;

    private static long thirdKey;

    private static long secondKeyPart;

    private static int tableSize = Integer.reverse(-1073741824);

    private static int thirdIndex;

    private static int thirdLookupLength;

    private static int firstLookupLength;

    private static int presentFlag;

    private static final Class<?> playerBaseClass;

    private static long firstKeyPart;

    static final boolean classPresent;

    private static long secondKeyMask;

    private static int firstIndex = Integer.reverse(0);

    private static int thirdIndexMask;

    private static int absentFlag;

    private static int incompatibleFlag;

    private static long keySeed;

    private static int secondIndex;

    private static final Class<?> requiredClass;

    private static int compatibleFlag;

    private static int secondLookupLength;

    private static long firstKeyMask;

    private static String[] cache;

    private static String[] encrypted;

    static final boolean playerCompatible;

    static {
        firstKeyPart = Long.reverse(-7525142057053808668L);
        firstKeyMask = Long.reverse(-5476377146882523136L);
        firstLookupLength = Integer.reverse(0);
        secondIndex = (Integer.MIN_VALUE >>> 31 | Integer.MIN_VALUE << ~31 + 1) & ~0;
        secondKeyPart = Long.reverse(-7525142057053808668L);
        secondKeyMask = Long.reverse(-5476377146882523136L);
        secondLookupLength = Integer.reverse(0);
        compatibleFlag = (4194304 >>> 118 | 4194304 << ~118 + 1) & ~0;
        incompatibleFlag = Integer.reverse(0);
        thirdIndex = Integer.reverse(1073741824);
        thirdIndexMask = Integer.reverse(-1);
        thirdKey = Long.reverse(2562921108256102372L);
        thirdLookupLength = 0 >>> 32 | 0 << ~32+1;
        presentFlag = 2 >>> 97 | 2 << ~97+1;
        absentFlag = 0 >>> 225 | 0 << ~225+1;
        cache = new String[cacheSize];
        encrypted = new String[tableSize];
        initEncryptedMap();
        requiredClass = ChatMatchers.findClass(requiredClassName(firstIndex,
                firstKeyPart ^ firstKeyMask), new String[firstLookupLength]);
        playerBaseClass = ChatMatchers.findClass(playerBaseClassName(secondIndex,
                secondKeyPart ^ secondKeyMask), new String[secondLookupLength]);
        playerCompatible = (requiredClass != null && playerBaseClass != null
                && playerBaseClass.isAssignableFrom(Player.class))
                ? ((compatibleFlag & 0x1) != 0) : ((incompatibleFlag & 0x1) != 0);
        classPresent = ChatMatchers.findClass(optionalClassName(thirdIndex & thirdIndexMask,
                thirdKey), new String[thirdLookupLength]) != null
                ? ((presentFlag & 0x1) != 0) : ((absentFlag & 0x1) != 0);
    }

    // Bootstrap for the call sites below; binds them to the decryptor "a".
    private static Object bootstrap(final MethodHandles.Lookup lookup, final String item,
            final MethodType obj) {
        try {
            return new MutableCallSite(
                    lookup.findStatic(EncryptedStrings.class,
                            new String(new byte[]{97}, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(
                                    DescriptorStrings.decode("", (byte) 56,
                                            65),
                                    EncryptedStrings.class.getClassLoader()))
                            .asType(obj));

        } catch (Exception ex) {
            throw new RuntimeException(LinkMessageStrings.decode("",
                    (byte) 56, 68) + item
                    + SeparatorStrings.decode("",
                            (byte) 56, 69)
                    + obj.toString(), ex);

        }
    }

    // Decrypts the table entry at the given index once and caches it; looked up by name.
    private static String a(final int index,
            final long key) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException {
        final long derivedKey = key ^ 0x2DL ^ 0x2798E810CFE88D61L;
        if ((EncryptedStrings.cache[index] == null)) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[0x0],
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(
                        new byte[0x0], StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(
                        CipherErrorStrings.decode("", (byte) 117, 67));
            }
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (derivedKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (derivedKey << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(
                    new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            EncryptedStrings.cache[index] = new String(cipher.doFinal(
                    Base64.getDecoder().decode(EncryptedStrings.encrypted[index])),
                    StandardCharsets.UTF_8);
        }
        return EncryptedStrings.cache[index];
    }

    private static void initEncryptedMap() {
        try {
            EncryptedStrings.keySeed = 2875881663698209257L;
            final long key = EncryptedStrings.keySeed ^ 0x2798E810CFE88D61L;
            final Cipher cipher = Cipher.getInstance(new String(new byte[0x0], StandardCharsets.UTF_8));
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0x0], StandardCharsets.UTF_8));
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final int count = 1;
            for (int j = 0; j < count; ++j) {
                switch (j) {
                    case 0: {
                        EncryptedStrings.encrypted[0] = CipherTextSource.decode("", (byte) 95, 65);
                        EncryptedStrings.encrypted[1] = LinkMessageStrings.decodeEntry("", (byte) 95, 67);
                        EncryptedStrings.encrypted[2] = CipherTextStore.decode("", (byte) 95, 66);
                        continue;
                    }
                    case 1: {
                        EncryptedStrings.encrypted[0] = CipherTextBank.decode("", (byte) 95, 67);
                        EncryptedStrings.encrypted[1] = CipherTextVault.decode("", (byte) 95, 70);
                        EncryptedStrings.encrypted[2] = CipherTextVault.decodeEntry("", (byte) 95, 68);
                        continue;
                    }
                    case 2: {
                        EncryptedStrings.encrypted[0] = CipherTextArchive.decode("", (byte) 95, 65);
                        continue;
                    }
                    case 4: {
                        EncryptedStrings.encrypted[0] = CipherTextReserve.decode("", (byte) 95, 66);
                        continue;
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException
            sneakyThrow(Throwable t) throws T {
        throw (T)t;
    }

    private static String requiredClassName(int index, long key) {
        CallSiteLinkerCache linked = CallSiteLinkerCache.cache.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkerCache.store(0, CallSiteLinkerCache.createCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkerCache.store(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.getValue()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkerCache.rethrow(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkerCache linked = CallSiteLinkerCache.cache.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkerCache.store(1,
                        MethodHandles.lookup()
                        .findStatic(EncryptedStrings.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkerCache.store(1, null, CallSiteLinkerCache.mapMethodHandleFailure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkerCache.store(1, null, error);
            }
        }
        return (MethodHandle) linked.getValue();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String playerBaseClassName(int index, long key) {
        CallSiteLinkerCache linked = CallSiteLinkerCache.cache.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkerCache.store(2, CallSiteLinkerCache.createCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkerCache.store(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.getValue()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkerCache.rethrow(thrown);
        }
    }

    private static String optionalClassName(int index, long key) {
        CallSiteLinkerCache linked = CallSiteLinkerCache.cache.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkerCache.store(3, CallSiteLinkerCache.createCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkerCache.store(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.getValue()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkerCache.rethrow(thrown);
        }
    }

    private static final class CallSiteLinkerCache {
        static final AtomicReferenceArray<CallSiteLinkerCache> cache =
                new AtomicReferenceArray<>(4);

        final Object value;
        
        final LinkageError error;
        
        CallSiteLinkerCache(final Object value,
                final LinkageError error) {
            
                this.value = value;
                this.error = error;
            
        }

        static CallSiteLinkerCache store(final int n, final Object o, final LinkageError error) {
            final CallSiteLinkerCache o2 = new CallSiteLinkerCache(o, error);
            CallSiteLinkerCache.cache.compareAndSet(n, null, o2);
            return CallSiteLinkerCache.cache.get(n);
        }

        Object getValue() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object createCallSite(final MethodHandle methodHandle,
                final Object... args) {
            try {
                final Object invokeWithArguments = methodHandle
                        .invokeWithArguments(args);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) invokeWithArguments).getTarget().type()
                        .equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            } catch (Error error) {
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        static Object resolveConstant(final MethodHandle methodHandle,
                final Object... args) {
            try {
                if (methodHandle.type().parameterCount() < 2
                        || methodHandle.type()
                                .parameterType(
                                        0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(methodHandle.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        static LinkageError mapMethodHandleFailure(
                final ReflectiveOperationException
                        ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(
                    ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            linkageError
                    .initCause((ex.getCause() == null) ? ((Throwable) ex)
                            : ex.getCause());
            return linkageError;
        }

        static <T extends Throwable> RuntimeException rethrow(
                Throwable t) throws T {
            throw (T) t;
        }
    }
}
