package com.prisarel.chat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ResourceStrings {

    private static String[] decryptedStrings;
    private static String[] encryptedStrings;
    private static int linkIndex = Integer.reverse(0);
    private static long keyBase = Long.reverse(-6400840925787833743L);
    private static long keyMask = Long.reverse(144115188075855872L);

    private static long cipherKey = -8188593834433325851L;

    private static int oneSlot;
    private static int streamSlot;
    private static int readerSlot;
    private static int zeroSlot;
    private static int zeroSlotAlt;
    private static int cacheSize;
    private static int encryptedCount;

    static {
        oneSlot = 0 >>> 236 | 0 << ~236 + 1;
        streamSlot = 0 >>> 246 | 0 << ~246 + 1;
        readerSlot = 0 >>> 149 | 0 << -149;
        zeroSlot = Integer.reverse(0);
        zeroSlotAlt = (0 >>> 112 | 0 << -112) & ~0;
        cacheSize = 2 >>> 129 | 2 << ~129 + 1;
        encryptedCount = Integer.reverse(Integer.MIN_VALUE);
        decryptedStrings = new String[cacheSize];
        encryptedStrings = new String[encryptedCount];
        initStrings();
    }

    private static void initStrings() {
        try {
            long key = cipherKey ^ 0x362d60c5b342b530L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            int entryCount = 1;
            for (int i = 0; i < entryCount; i++) {
                switch (i) {
                    case 0:
                        encryptedStrings[0x0] = StringTableDecoder.decode("", (byte) 15, 65);
                        break;

                    case 0x1:
                        encryptedStrings[0x0] = StringTableFallbackDecoder.decode("", (byte) 15, 70);
                        break;

                    case 0x2:
                        encryptedStrings[0x0] = StringTableSpareDecoder.decode("", (byte) 15, 66);
                        break;

                    case 0x4:
                        encryptedStrings[0x0] = StringTableReserveDecoder.decode("", (byte) 15, 70);
                        break;
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static @Nullable ResourceEntry loadResourceLine() {
        try {
            InputStream stream = ResourceStrings.class
                    .getClassLoader()
                    .getParent()
                    .getResourceAsStream(invokeDecrypt(linkIndex, keyBase ^ keyMask));

            if (stream == null) {
                if (Collections.singletonList(stream).get(zeroSlot) != null) {
                    stream.close();
                }
                return null;
            }
            ResourceEntry entry;
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
                try {
                    entry = ResourceEntry.parse(reader.readLine());
                } catch (Throwable e) {
                    if (Collections.singletonList(reader).get(readerSlot) != null) {
                        reader.close();
                    }
                    throw e;
                }
                if (Collections.singletonList(reader).get(oneSlot) != null) {
                    reader.close();
                }
            } catch (Throwable e) {
                if (Collections.singletonList(stream).get(zeroSlotAlt) != null) {
                    stream.close();
                }
                throw e;
            }
            if (Collections.singletonList(stream).get(streamSlot) != null) {
                stream.close();
            }
            return entry;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            MethodHandle target = lookup.findStatic(
                    ResourceStrings.class,
                    new String(new byte[] {97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("", (byte) 83, 67), ResourceStrings.class.getClassLoader()));
            return new MutableCallSite(target.asType(type));
        } catch (Exception e) {
            throw new RuntimeException(LinkErrorPrefixDecoder.decode("", (byte) 83, 67) + name + LinkErrorSeparatorDecoder.decode("", (byte) 83, 68) + type.toString(), e);
        }
    }

    // Looked up by its name "a" in bootstrap, so the name must stay
    private static String a(int accessor, long checksum) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = checksum ^ 0x40 ^ 0x362d60c5b342b530L;
        if (decryptedStrings[accessor] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CipherErrorDecoder.decode("", (byte) 53, 70));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings[accessor] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[accessor])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[accessor];
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Links the call site on first use and caches it, failures included
    private static String invokeDecrypt(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ResourceStrings.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray(2);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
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
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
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
