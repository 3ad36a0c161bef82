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
public class ChatConnectionConfig {

    private static int mask;

    private static long separatorKey;

    private static int badIndex;

    private static String[] decryptedStrings;

    private static int hostMask;

    private static long flagLong;

    private static int stringCount;

    private static long nameKey;

    private static long secretKeyA;

    private static int encryptedCount;

    private static int maxIndex;

    private static long secretKeyB;
    private final String address;

    private static int separatorMask;

    private static int zeroIndex;
    private final String secret;
    private static String[] encryptedStrings;
    private static int nameMask = Integer.reverse(0);
    private static int indexMask;

    private static long hostKeyA;

    private static long hostKeyB;

    private static int portMask;

    private static long indexKey;

    private static int secretMask;

    private final String user;

    private static int userMask;

    private static long hostKey;
    private final String database;

    private static long secretKey;

    private static int portKey;
    private final int port;

    private static int countLimit;

    private static int nameIndex;
    private final Properties settings;

    private static int secretShift;

    private static long indexKeyHigh;

    private static long keySeed;

    static {
          mask = Integer.reverse(-1);
          nameKey = Long.reverse(978874485061521289L);
          maxIndex = Integer.reverse(-65536);
          indexMask = (67108864 >>> 154 | 67108864 << ~154 + 1) & ~0;
          indexKey = Long.reverse(6311136443868188553L);
          indexKeyHigh = Long.reverse(6485183463413514240L);
          secretMask = Integer.reverse(1073741824);
          secretShift = -1 >>> 80 | -1 << -80;
          secretKey = Long.reverse(978874485061521289L);
          hostMask = (-2147483647 >>> 63 | -2147483647 << -63) & ~0;
          hostKeyA = Long.reverse(6311136443868188553L);
          hostKey = Long.reverse(6485183463413514240L);
          userMask = Integer.reverse(536870912);
          secretKeyA = Long.reverse(6311136443868188553L);
          secretKeyB = Long.reverse(6485183463413514240L);
          separatorMask = Integer.reverse(-1610612736);
          separatorKey = Long.reverse(6311136443868188553L);
          hostKeyB = Long.reverse(6485183463413514240L);
          countLimit = 4096 >>> 236 | 4096 << ~236 + 1;
          zeroIndex = Integer.reverse(Integer.MIN_VALUE);
          portMask = Integer.reverse(1610612736);
          portKey = (-1 >>> 207 | -1 << -207) & ~0;
          flagLong = Long.reverse(978874485061521289L);
          badIndex = Integer.reverse(Integer.MIN_VALUE);
          nameIndex = Integer.reverse(0);
          stringCount = 14680064 >>> 149 | 14680064 << ~149 + 1;
          encryptedCount = 117440512 >>> 56 | 117440512 << -56;
          decryptedStrings = new String[stringCount];
          encryptedStrings = new String[encryptedCount];
          initEncryptedStrings();
    }

    private ChatConnectionConfig(String address, int port, String database, String user, String secret, Properties settings) {
        if (address == null || address.isEmpty()) {
            throw new IllegalArgumentException(linkCall4(nameMask & mask, nameKey));
        }
        if (port <= 0 || port > maxIndex) {
            throw new IllegalArgumentException(linkCall3(indexMask, indexKey ^ indexKeyHigh) + port);
        }
        if (database == null || database.isEmpty()) {
            throw new IllegalArgumentException(linkCall2(secretMask & secretShift, secretKey));
        }
        if (user == null) {
            throw new IllegalArgumentException(linkCall0(hostMask, hostKeyA ^ hostKey));
        }
        if (secret == null) {
            throw new IllegalArgumentException(linkCall1(userMask, secretKeyA ^ secretKeyB));
        }
        this.address = address;
        this.port = port;
        this.database = database;
        this.user = user;
        this.secret = secret;
        this.settings = settings;
    }

    private static void initEncryptedStrings() {
        try {
             keySeed = -7930676670999713302L;
             long key = keySeed ^ 0x69269082b7212d55L;
             Cipher cipher = Cipher.getInstance(
                     new String(new byte[] {}, StandardCharsets.UTF_8));
             SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(
                     new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int idx = 1; idx < 8; idx++) {
                keyBytes[idx] = (byte) (key << idx * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int caseIdx = 0; caseIdx < count; caseIdx++) {
                switch (caseIdx) {
                    case 0:
                        encryptedStrings[0] = StringDecoder19Helper6.decrypt(
                                "", (byte) 106, 66);
                        encryptedStrings[1] = ChannelTextDecoder.unmask(
                                "", (byte) 106, 68);
                        encryptedStrings[2] = StringDecoderH3.unscramble(
                                "", (byte) 106, 67);
                        encryptedStrings[3] = ChannelTextDecoder.decrypt(
                                "", (byte) 106, 66);
                        encryptedStrings[4] = ByteStringCodecSix.unscramble(
                                "", (byte) 106, 67);
                        encryptedStrings[5] = ByteStringCodecNine.decrypt(
                                "", (byte) 106, 66);
                        encryptedStrings[6] = StringDecryptorZ.restore(
                                "", (byte) 106, 69);
                        break;
                    case 1:
                        encryptedStrings[0] = BootstrapErrorText.reveal(
                                "", (byte) 106, 70);
                        encryptedStrings[1] = StringDecoder10Helper6.decode(
                                "", (byte) 106, 65);
                        encryptedStrings[2] = StringDecoderH2.reveal(
                                "", (byte) 106, 70);
                        encryptedStrings[3] = StringDecryptorZ.decrypt(
                                "", (byte) 106, 66);
                        encryptedStrings[4] = StringDecoderSix.reveal(
                                "", (byte) 106, 70);
                        encryptedStrings[5] = StringDecoderH2.reveal(
                                "", (byte) 106, 70);
                        encryptedStrings[6] = BootstrapErrorText.decrypt(
                                "", (byte) 106, 66);
                        break;
                    case 2:
                        encryptedStrings[0] = ChatTextDecoderEight.unmask(
                                "", (byte) 106, 68);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoderI.unscramble(
                                "", (byte) 106, 67);
                        break;
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Looked up by its name "a" from the bootstrap method; do not rename.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = seed ^ 0x5aL ^ 0x69269082b7212d55L;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(
                        new String(new byte[] {}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(
                        new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(StringDecoderA2.decode("", (byte) 68, 65));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int idx = 1; idx < 8; idx++) {
                keyBytes[idx] = (byte) (key << idx * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(
                    lookup.findStatic(
                            ChatConnectionConfig.class, new String(new byte[] {97}, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(
                                    UtilStrings.unscramble("", (byte) 69, 67),
                                    ChatConnectionConfig.class.getClassLoader()))
                            .asType(type));
        } catch (Exception ex) {
            throw new RuntimeException(StringDecoderF.restore("", (byte) 69, 69) + name +
                    ChatTextDecoderTen.restore("", (byte) 69, 69) + type.toString(), ex);
        }
    }

    public static ChatConnectionConfig parse(String string, String database, String user, String secret, Properties settings, int defaultPort) {
        String[] s = string.split(linkCall5(separatorMask, separatorKey ^ hostKeyB));
        int port;
        try {
          port = s.length > countLimit ? Integer.parseInt(s[zeroIndex]) : defaultPort;
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException(linkCall6(portMask & portKey, flagLong) + s[badIndex]);
        }
        return create(s.length > 0 ? s[nameIndex] : string, port, database, user, secret, settings);
    }

    public static ChatConnectionConfig create(String address, int port, String database, String user, String secret, Properties settings) {
        return new ChatConnectionConfig(address, port, database, user, secret, settings);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String linkCall0(int index, long seed) {
        var linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.linkSite(linkHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                linked = CallSiteCache.keep(0, null, e);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.rethrowUnchecked(t);
        }
    }

    private static MethodHandle linkHandle() {
            var linked = CallSiteCache.cells.get(1);
            if (linked == null) {
                try {
                    linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChatConnectionConfig.class, "", bootstrapType()), null);
                } catch (ReflectiveOperationException e) {
                    linked = CallSiteCache.keep(1, null, CallSiteCache.toLinkageError(e));
                } catch (LinkageError e) {
                    linked = CallSiteCache.keep(1, null, e);
                }
            }
            return (MethodHandle) linked.get();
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

    private static String linkCall1(int index, long seed) {
        var linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.linkSite(linkHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                linked = CallSiteCache.keep(2, null, e);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.rethrowUnchecked(t);
        }
    }

    private static String linkCall2(int index, long seed) {
            var linked = CallSiteCache.cells.get(3);
            if (linked == null) {
                try {
                    linked = CallSiteCache.keep(3, CallSiteCache.linkSite(linkHandle(), MethodHandles.lookup(), "", decryptType()), null);
                } catch (LinkageError e) {
                    linked = CallSiteCache.keep(3, null, e);
                }
            }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.rethrowUnchecked(t);
        }
        }

    private static String linkCall3(int index, long seed) {
        var linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.linkSite(linkHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                linked = CallSiteCache.keep(4, null, e);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.rethrowUnchecked(t);
        }
    }

    private static String linkCall4(int index, long seed) {
        var linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.linkSite(linkHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                linked = CallSiteCache.keep(5, null, e);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.rethrowUnchecked(t);
        }
    }

    private static String linkCall5(int index, long seed) {
        var linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.linkSite(linkHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                linked = CallSiteCache.keep(6, null, e);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.rethrowUnchecked(t);
        }
    }

    private static String linkCall6(int index, long seed) {
        var linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.linkSite(linkHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                linked = CallSiteCache.keep(7, null, e);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable t) {
            throw CallSiteCache.rethrowUnchecked(t);
        }
    }

    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray(8);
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

        static Object linkSite(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                } else {
                    if (!((CallSite)result).getTarget().type().equals(args[2])) {
                        throw new WrongMethodTypeException();
                    } else {
                        return result;
                    }
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object linkConstant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError toLinkageError(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError)error.getCause();
            } else {
                Object result = new IncompatibleClassChangeError(error.getMessage());
                if (error instanceof IllegalAccessException) {
                    result = new IllegalAccessError(error.getMessage());
                }

                if (error instanceof NoSuchMethodException) {
                    result = new NoSuchMethodError(error.getMessage());
                }

                if (error instanceof NoSuchFieldException) {
                    result = new NoSuchFieldError(error.getMessage());
                }

                ((LinkageError)result).initCause(error.getCause() == null ? error : error.getCause());
                return (LinkageError)result;
            }
        }

        static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
