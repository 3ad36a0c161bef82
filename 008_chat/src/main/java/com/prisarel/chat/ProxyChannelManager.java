package com.prisarel.chat;

import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.ChannelRegistrar;
import com.velocitypowered.api.proxy.messages.LegacyChannelIdentifier;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;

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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ProxyChannelManager extends AbstractPacketHandler<VelocityBootstrap> {

    private static int decryptedCount;

    private static String[] encryptedStrings;

    private static int channelArraySize;

    private static int channelArrayIndex;

    private static long keySeed;

    private static String[] decryptedCache;

    private static int encryptedCount;

    private static int channelArrayLength;

    private static int unregisterArrayIndex;

    private static int listenerTypeIndex = Integer.reverse(0);

    private static long listenerTypeKey;

    private static int registerSeparatorIndex;

    private static long registerSeparatorKey;

    private static long registerSeparatorMask;

    private static int namespacedPartCount;

    private static int namespaceIndex;

    private static int pathIndex;

    private static int registerTypePrefixIndex;

    private static long registerTypePrefixKey;

    private static int registerTypeInfixIndex;

    private static long registerTypeInfixKey;

    private static int emptyArraySize;

    private static int unregisterSeparatorIndex;

    private static long unregisterSeparatorKey;

    private static long unregisterSeparatorMask;

    private static int unregisterPartCount;

    private static int unregisterNamespaceIndex;

    private static int unregisterPathIndex;

    private static int unregisterTypePrefixIndex;

    private static long unregisterTypePrefixKey;

    private static long unregisterTypePrefixMask;

    private static int unregisterTypeInfixIndex;

    private static long unregisterTypeInfixKey;

    private static long unregisterTypeInfixMask;

    // Decrypts the string at the given index once and caches it.
    private static String a(int index, long key)
            throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException,
                    BadPaddingException, IllegalBlockSizeException {
        int cacheIndex = index;
        long mixedKey = key ^ 0xfL ^ 0x1c6e01135aa71257L;
        if (decryptedCache[cacheIndex] == null) {
            Cipher d;
            SecretKeyFactory kf;
            try {
                d = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                kf = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderA.unmask("", (byte) 112, 67));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (mixedKey >>> 56);
            for (int i2 = 1; i2 < 8; i2++) {
                keyBytes[i2] = (byte) (mixedKey << (i2 * 8) >>> 56);
            }
            SecretKey key0 = kf.generateSecret(new DESKeySpec(keyBytes));
            IvParameterSpec iv0 = new IvParameterSpec(new byte[8]);
            d.init(Cipher.DECRYPT_MODE, key0, iv0);
            decryptedCache[cacheIndex] = new String(
                    d.doFinal(Base64.getDecoder().decode(encryptedStrings[cacheIndex])),
                    StandardCharsets.UTF_8);
        }
        return decryptedCache[cacheIndex];
    }

    public ProxyChannelManager(VelocityBootstrap plugin) {
        super(plugin);
    }

    @Override
    public void handleEvent(Object channel, Object listener) {
        if (listener != null && !(listener instanceof VelocityListener)) {
            throw new IllegalArgumentException(listenerTypeText(listenerTypeIndex, listenerTypeKey)
                    + listener.getClass().getCanonicalName());
        }

        ChannelIdentifier channelIdentifier;
        if (channel instanceof String) {
            String stringValue = (String) channel;
            String[] values = stringValue.split(
                    registerSeparator(registerSeparatorIndex, registerSeparatorKey ^ registerSeparatorMask));
            channelIdentifier = (values.length == namespacedPartCount) ? MinecraftChannelIdentifier
                    .create(values[namespaceIndex], values[pathIndex]) : new LegacyChannelIdentifier(stringValue);
        } else if (channel instanceof ChannelIdentifier) {
            channelIdentifier = (ChannelIdentifier) channel;
        } else {
            throw new IllegalArgumentException(registerTypePrefix(registerTypePrefixIndex,
                    registerTypePrefixKey) + channel
                    + registerTypeInfix(registerTypeInfixIndex, registerTypeInfixKey)
                    + channel.getClass().getCanonicalName());
        }
        ChannelRegistrar registrar = PluginAccess.getProxy().getChannelRegistrar();
        ChannelIdentifier[] identifiers = new ChannelIdentifier[channelArraySize];
        identifiers[channelArrayIndex] = channelIdentifier;
        registrar.register(identifiers);
        if (listener != null) {
            Argument handle = (Argument) listener;
            PluginAccess.registerListeners(handle, new Argument[emptyArraySize]);
        }
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ProxyChannelManager.class,
                    new String(new byte[] {97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoderB.unscramble("", (byte) 124, 68),
                            ProxyChannelManager.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderC4.resolve("", (byte) 124, 70) + name
                    + StringDecoderH.unmask("", (byte) 124, 67) + type.toString(), e);
        }
    }

    private static void initTables() {
        try {
            keySeed = -4371236504415121915L;
            long mixedKeySeed = keySeed ^ 0x1c6e01135aa71257L;
            Cipher d = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory kf = SecretKeyFactory.getInstance(new String(new byte[] {},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (mixedKeySeed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (mixedKeySeed << (i * 8) >>> 56);
            }
            SecretKey key = kf.generateSecret(new DESKeySpec(keyBytes));
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            d.init(Cipher.DECRYPT_MODE, key, iv);
            int blockCount = 1;
            for (int block = 0; block < blockCount; block++) {
                switch (block) {
                    case 0:
                        encryptedStrings[0] = StringDecoderG3.decode("", (byte) 64, 65);
                        encryptedStrings[1] = StringDecoderB2.unscramble("", (byte) 64, 68);
                        encryptedStrings[2] = StringDecoder02.decrypt("", (byte) 64, 66);
                        encryptedStrings[3] = AlderStrings.reveal("", (byte) 64, 69);
                        encryptedStrings[4] = BlockSource.unscramble("", (byte) 64, 68);
                        encryptedStrings[5] = StringDecoderB.resolve("", (byte) 64, 70);
                        encryptedStrings[6] = StringDecoderB.reveal("", (byte) 64, 69);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoderE2.decrypt("", (byte) 64, 66);
                        encryptedStrings[1] = StringDecoder14.decrypt("", (byte) 64, 66);
                        encryptedStrings[2] = StringDecoder14.unscramble("", (byte) 64, 68);
                        encryptedStrings[3] = StringDecoderF.resolve("", (byte) 64, 70);
                        encryptedStrings[4] = StringDecoderA2.decode("", (byte) 64, 65);
                        encryptedStrings[5] = StringDecoder02.unmask("", (byte) 64, 67);
                        encryptedStrings[6] = DescriptorStrings.resolve("", (byte) 64, 70);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoderH.reveal("", (byte) 64, 69);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoderB.unmask("", (byte) 64, 67);
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void process(Object e) {
        handleEvent(e, null);
    }

    @Override
    public void dispatch(Object e) {
        ChannelIdentifier channelIdentifier;
        if (e instanceof String) {
            String stringValue = (String) e;
            String[] values = stringValue.split(
                    unregisterSeparator(unregisterSeparatorIndex, unregisterSeparatorKey ^ unregisterSeparatorMask));
            channelIdentifier = (values.length == unregisterPartCount) ? MinecraftChannelIdentifier
                    .create(values[unregisterNamespaceIndex], values[unregisterPathIndex])
                    : new LegacyChannelIdentifier(stringValue);
        } else if (e instanceof ChannelIdentifier) {
            channelIdentifier = (ChannelIdentifier) e;
        } else {
            throw new IllegalArgumentException(unregisterTypePrefix(unregisterTypePrefixIndex,
                    unregisterTypePrefixKey ^ unregisterTypePrefixMask) + e
                    + unregisterTypeInfix(unregisterTypeInfixIndex, unregisterTypeInfixKey ^ unregisterTypeInfixMask)
                    + e.getClass().getCanonicalName());
        }
        ChannelRegistrar registrar = PluginAccess.getProxy().getChannelRegistrar();
        ChannelIdentifier[] identifiers = new ChannelIdentifier[channelArrayLength];
        identifiers[unregisterArrayIndex] = channelIdentifier;
        registrar.unregister(identifiers);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Each of the following resolves its string through a lazily linked call site.
    private static String listenerTypeText(int index, long key) {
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

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(ProxyChannelManager.class, "", bootstrapType()), null);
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

    private static String registerSeparator(int index, long key) {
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

    private static String registerTypePrefix(int index, long key) {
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

    private static String registerTypeInfix(int index, long key) {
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

    private static String unregisterSeparator(int index, long key) {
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

    private static String unregisterTypePrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    private static String unregisterTypeInfix(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

    // Holds a linked call site or handle, or the error raised while linking it.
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

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    static {
        listenerTypeKey = Long.reverse(5797180249829305027L);
        registerSeparatorIndex = Integer.reverse(Integer.MIN_VALUE);
        registerSeparatorKey = Long.reverse(-6884956300846011709L);
        registerSeparatorMask = Long.reverse(-1152921504606846976L);
        namespacedPartCount = Integer.reverse(1073741824);
        namespaceIndex = Integer.reverse(0);
        pathIndex = 4194304 >>> 246 | 4194304 << ~246 + 1;
        registerTypePrefixIndex = 4194304 >>> 245 | 4194304 << -245;
        registerTypePrefixKey = Long.reverse(5797180249829305027L);
        registerTypeInfixIndex = Integer.reverse(-1073741824);
        registerTypeInfixKey = Long.reverse(5797180249829305027L);
        channelArraySize = 131072 >>> 209 | 131072 << -209;
        channelArrayIndex = (0 >>> 84 | 0 << ~84 + 1) & ~0;
        emptyArraySize = Integer.reverse(0);
        unregisterSeparatorIndex = Integer.reverse(536870912);
        unregisterSeparatorKey = Long.reverse(-6884956300846011709L);
        unregisterSeparatorMask = Long.reverse(-1152921504606846976L);
        unregisterPartCount = Integer.reverse(1073741824);
        unregisterNamespaceIndex = 0 >>> 179 | 0 << ~179 + 1;
        unregisterPathIndex = Integer.reverse(Integer.MIN_VALUE);
        unregisterTypePrefixIndex = Integer.reverse(-1610612736);
        unregisterTypePrefixKey = Long.reverse(-6884956300846011709L);
        unregisterTypePrefixMask = Long.reverse(-1152921504606846976L);
        unregisterTypeInfixIndex = (3 >>> 191 | 3 << -191) & ~0;
        unregisterTypeInfixKey = Long.reverse(-6884956300846011709L);
        unregisterTypeInfixMask = Long.reverse(-1152921504606846976L);
        channelArrayLength = 262144 >>> 178 | 262144 << -178;
        unregisterArrayIndex = (0 >>> 199 | 0 << -199) & ~0;
        decryptedCount = Integer.reverse(-536870912);
        encryptedCount = Integer.reverse(-536870912);
        decryptedCache = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        initTables();
    }
}
