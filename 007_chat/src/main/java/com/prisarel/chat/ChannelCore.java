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
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChannelCore
        extends AbstractChatHandler<ChatPlayer> {
    private static int typeSuffixIndex;
    private static String[] decodedStrings;
    private static int unregisterBadChannelIndex;
    private static int decodedCount;
    private static int fullMask;
    private static long desKeySeed;
    private static long badChannelKey;
    private static int registerArrayLength;
    private static int namespaceSlot;
    private static int namespacedParts;
    private static long typeSuffixKey;
    private static int unregisterArrayLength;
    private static int unregisterSeparatorIndex;
    private static long badChannelMask;
    private static long unregisterTypeSuffixKey;
    private static String[] encryptedStrings7;
    private static int registerSlot;
    private static long separatorKey;
    private static long listenerErrorKey;
    private static long typeSuffixMask;
    private static int unregisterSlot;
    private static int unregisterNamespaceSlot;
    private static int emptyHandlesLength;
    private static int badChannelIndex;
    private static long unregisterBadChannelKey;
    private static long unregisterBadChannelMask;
    private static long unregisterSeparatorMask;
    private static int nameSlot;
    private static int unregisterNamespacedParts;
    private static int unregisterNameSlot;
    private static int unregisterTypeSuffixIndex;
    private static long unregisterSeparatorKey;
    private static int listenerErrorIndex = (0 >>> 103 | 0 << -103) & ~0;
    private static int encryptedCount;
    private static int separatorIndex;

    static {
        fullMask = (-1 >>> 97 | -1 << ~97 + 1) & ~0;
        listenerErrorKey = Long.reverse(2430133794483860532L);
        separatorIndex = Integer.reverse(Integer.MIN_VALUE);
        separatorKey = Long.reverse(2430133794483860532L);
        namespacedParts = 1 >>> 63 | 1 << -63;
        namespaceSlot = Integer.reverse(0);
        nameSlot = Integer.reverse(Integer.MIN_VALUE);
        badChannelIndex = 1048576 >>> 115 | 1048576 << -115;
        badChannelKey = Long.reverse(-2758012976246950860L);
        badChannelMask = Long.reverse(-576460752303423488L);
        typeSuffixIndex = 49152 >>> 174 | 49152 << ~174 + 1;
        typeSuffixKey = Long.reverse(-2758012976246950860L);
        typeSuffixMask = Long.reverse(-576460752303423488L);
        registerArrayLength = Integer.reverse(Integer.MIN_VALUE);
        registerSlot = (0 >>> 40 | 0 << -40) & ~0;
        emptyHandlesLength = Integer.reverse(0);
        unregisterSeparatorIndex = Integer.reverse(536870912);
        unregisterSeparatorKey = Long.reverse(-2758012976246950860L);
        unregisterSeparatorMask = Long.reverse(-576460752303423488L);
        unregisterNamespacedParts = Integer.reverse(1073741824);
        unregisterNamespaceSlot = 0 >>> 156 | 0 << -156;
        unregisterNameSlot = Integer.reverse(Integer.MIN_VALUE);
        unregisterBadChannelIndex = Integer.reverse(-1610612736);
        unregisterBadChannelKey = Long.reverse(-2758012976246950860L);
        unregisterBadChannelMask = Long.reverse(-576460752303423488L);
        unregisterTypeSuffixIndex = 786432 >>> 209 | 786432 << ~209 + 1;
        unregisterTypeSuffixKey = Long.reverse(2430133794483860532L);
        unregisterArrayLength = Integer.reverse(Integer.MIN_VALUE);
        unregisterSlot = Integer.reverse(0);
        decodedCount = Integer.reverse(-536870912);
        encryptedCount = Integer.reverse(-536870912);
        decodedStrings = new String[decodedCount];
        encryptedStrings7 = new String[encryptedCount];
        initEncryptedStrings();
    }

    public ChannelCore(ChatPlayer player) {
        super(player);
    }

    @Override
    public void receive(Object object) {
        sendTo(object, null);
    }

    @Override
    public void sendTo(Object obj, Object callback) {
        if (callback != null && !(callback instanceof CommandFilterListener2)) {
            throw new IllegalArgumentException(decryptSite0(listenerErrorIndex & fullMask, listenerErrorKey) + callback.getClass().getCanonicalName());
        }
        ChannelIdentifier channel;
        if (obj instanceof String) {
            final String channelId = (String) obj;
            final String[] parts = channelId.split(decryptSite1(separatorIndex, separatorKey));
            // "namespace<sep>name" becomes a modern identifier, anything else a legacy one
            if (parts.length == namespacedParts) channel = MinecraftChannelIdentifier.create(parts[namespaceSlot], parts[nameSlot]);
            else channel = new LegacyChannelIdentifier(channelId);
        } else if (obj instanceof ChannelIdentifier) channel = (ChannelIdentifier) obj;
        else {
            throw new IllegalArgumentException(decryptSite2(badChannelIndex, badChannelKey ^ badChannelMask) + obj + decryptSite3(typeSuffixIndex, typeSuffixKey ^ typeSuffixMask) + obj.getClass().getCanonicalName());
        }
        ChannelRegistrar channelRegistrar = ChatHandler.getProxy().getChannelRegistrar();
        ChannelIdentifier[] channels = new ChannelIdentifier[registerArrayLength];
        channels[registerSlot] = channel;
        channelRegistrar.register(channels);
        if (callback != null) ChatHandler.registerListener((MessageHandler2) callback, new MessageHandler2[emptyHandlesLength]);
    }

    @Override
    public void send(Object obj) {
        ChannelIdentifier channel;
        if (obj instanceof String) {
            final String channelId = (String) obj;
            final String[] parts = channelId.split(decryptSite4(unregisterSeparatorIndex, unregisterSeparatorKey ^ unregisterSeparatorMask));
            if (parts.length == unregisterNamespacedParts) channel = MinecraftChannelIdentifier.create(parts[unregisterNamespaceSlot], parts[unregisterNameSlot]);
            else channel = new LegacyChannelIdentifier(channelId);
        } else if (obj instanceof ChannelIdentifier) channel = (ChannelIdentifier) obj;
        else {
            throw new IllegalArgumentException(decryptSite5(unregisterBadChannelIndex, unregisterBadChannelKey ^ unregisterBadChannelMask) + obj + decryptSite6(unregisterTypeSuffixIndex, unregisterTypeSuffixKey) + obj.getClass().getCanonicalName());
        }
        ChannelRegistrar channelRegistrar = ChatHandler.getProxy().getChannelRegistrar();
        ChannelIdentifier[] channels = new ChannelIdentifier[unregisterArrayLength];
        channels[unregisterSlot] = channel;
        channelRegistrar.unregister(channels);
    }

    // Bootstrap that binds the call sites to the string decryption method "a"
    private static Object createCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            MethodHandle mh = lookup.findStatic(ChannelCore.class, new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoderM.decode("", (byte) 31, 67), ChannelCore.class.getClassLoader()));
            return new MutableCallSite(mh.asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecodeException.unscramble("", (byte) 31, 69) + name + StringDecoder29.decrypt("", (byte) 31, 68) + type.toString(), e);
        }
    }

    private static void initEncryptedStrings() {
        try {
            desKeySeed = 3183911972744306075L;
            long desKey = desKeySeed ^ 0x940e4d877ca604f1L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (desKey >>> 56);
            for (int i2 = 1; i2 < 8; i2++) {
                keyBytes[i2] = (byte) (desKey << (i2 * 8) >>> 56);
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int rounds = 1;
            for (int i = 0; i < rounds; i++) {
                switch (i) {
                    case 0:
                        encryptedStrings7[0] = ClickStringDecryptor.decrypt("", (byte) 116, 68);
                        encryptedStrings7[1] = CipherInitErrors.unscramble("", (byte) 116, 69);
                        encryptedStrings7[2] = StringDecoder06.decrypt("", (byte) 116, 68);
                        encryptedStrings7[3] = StringDecoder19.restore("", (byte) 116, 70);
                        encryptedStrings7[4] = StringDecoder19.unmask("", (byte) 116, 66);
                        encryptedStrings7[5] = StringDecoder19.decode("", (byte) 116, 67);
                        encryptedStrings7[6] = CipherInitErrors.restore("", (byte) 116, 70);
                        break;
                    case 1:
                        encryptedStrings7[0] = DefaultKeys.decrypt("", (byte) 116, 68);
                        encryptedStrings7[1] = StringDecodeException.decode("", (byte) 116, 67);
                        encryptedStrings7[2] = StringDecoder26.decode("", (byte) 116, 67);
                        encryptedStrings7[3] = StringDecoder19.unscramble("", (byte) 116, 69);
                        encryptedStrings7[4] = StringDecoder19.decrypt("", (byte) 116, 68);
                        encryptedStrings7[5] = StringDecoder07.unmask("", (byte) 116, 66);
                        encryptedStrings7[6] = StringDecoder18.reveal("", (byte) 116, 65);
                        break;
                    case 2:
                        encryptedStrings7[0] = StringDecoderA.decrypt("", (byte) 116, 68);
                        break;
                    case 4:
                        encryptedStrings7[0] = StringDecoder23.unmask("", (byte) 116, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Decrypts and caches the string at the given index
    private static String a(int keyA, long keyB) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long desKey = keyB ^ 0x1fL ^ 0x940e4d877ca604f1L;
        if (decodedStrings[keyA] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(FormatStringDecryptor.decode("", (byte) 23, 67));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (desKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (desKey << (i * 8) >>> 56);
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decodedStrings[keyA] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings7[keyA])), StandardCharsets.UTF_8);
        }
        return decodedStrings[keyA];
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static String decryptSite0(int keyA, long keyB) {
        CallSiteCell cell = CallSiteCell.cells.get(0);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError throwable) {
                cell = CallSiteCell.keep(0, null, throwable);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyA, keyB);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCell cell = CallSiteCell.cells.get(1);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(1, MethodHandles.lookup()
                        .findStatic(ChannelCore.class,
                                "",
                                lookupType()), null);
            } catch (ReflectiveOperationException throwable) {
                cell = CallSiteCell.keep(1, null, CallSiteCell.failure(throwable));
            } catch (LinkageError throwable) {
                cell = CallSiteCell.keep(1, null, throwable);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType lookupType() {
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        Class<?>[] parameters = new Class[]{int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decryptSite1(int keyA, long keyB) {
        CallSiteCell cell = CallSiteCell.cells.get(2);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError throwable) {
                cell = CallSiteCell.keep(2, null, throwable);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyA, keyB);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptSite2(int keyA, long keyB) {
        CallSiteCell cell = CallSiteCell.cells.get(3);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError throwable) {
                cell = CallSiteCell.keep(3, null, throwable);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyA, keyB);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptSite3(int keyA, long keyB) {
        CallSiteCell cell = CallSiteCell.cells.get(4);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError throwable) {
                cell = CallSiteCell.keep(4, null, throwable);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyA, keyB);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptSite4(int keyA, long keyB) {
        CallSiteCell cell = CallSiteCell.cells.get(5);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError throwable) {
                cell = CallSiteCell.keep(5, null, throwable);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyA, keyB);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptSite5(int keyA, long keyB) {
        CallSiteCell cell = CallSiteCell.cells.get(6);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError throwable) {
                cell = CallSiteCell.keep(6, null, throwable);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyA, keyB);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String decryptSite6(int keyA, long keyB) {
        CallSiteCell cell = CallSiteCell.cells.get(7);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(7, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError throwable) {
                cell = CallSiteCell.keep(7, null, throwable);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(keyA, keyB);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    // Lazily linked call site or bootstrap handle, remembering a linkage failure once it happened
    private static final class CallSiteCell {
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCell keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCell(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) throw this.error;
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) return (LinkageError) exception.getCause();
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) error = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException) error = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException) error = new NoSuchFieldError(exception.getMessage());
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

}
