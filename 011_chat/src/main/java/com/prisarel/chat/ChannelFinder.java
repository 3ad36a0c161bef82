package com.prisarel.chat;

import com.velocitypowered.api.proxy.InboundConnection;

import io.netty.channel.Channel;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChannelFinder {

    // Caches a bootstrapped call site or handle, or the linkage error it failed with.
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(18);

        final Object value;

        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int i, Object value, LinkageError linkageError) {
            cells.compareAndSet(i, null, new CallSiteCache(value, linkageError));
            return cells.get(i);
        }

        Object get() {
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        static Object site(MethodHandle method, Object... arguments) {
            Object object;
            try {
                if ((object = method.invokeWithArguments(arguments)) instanceof CallSite) {
                    if (!((CallSite) object).getTarget().type().equals(arguments[2]))
                        throw new WrongMethodTypeException();
                    return object;
                }
                throw new ClassCastException();
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle method, Object... arguments) {
            try {
                if (method.type().parameterCount() < 2 || method.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(method.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError)
                return (LinkageError) exception.getCause();
            LinkageError linkageError = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException)
                linkageError = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException)
                linkageError = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException)
                linkageError = new NoSuchFieldError(exception.getMessage());
            linkageError.initCause((exception.getCause() == null) ? exception : exception.getCause());
            return linkageError;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    private static String[] decryptedStrings;

    private static String[] encryptedStrings;

    private static long cipherSeed;

    private static int logPrefixIndex = 0 >>> 154 | 0 << -154;
    private static long logPrefixKey;
    private static long logPrefixKeyMask;
    private static int logSuffixIndex;
    private static long logSuffixKey;
    private static long logSuffixKeyMask;
    private static int logArgumentCount;
    private static int decryptedStringCount;
    private static int encryptedStringCount;
    private static int firstPreloadIndex;
    private static int firstPreloadMask;
    private static long firstPreloadKey;
    private static int secondPreloadIndex;
    private static int secondPreloadMask;
    private static long secondPreloadKey;
    private static int inboundClassNameIndex;
    private static long inboundClassNameKey;
    private static int inboundClassAliasCount;
    private static int inboundClassErrorIndex;
    private static int inboundClassErrorMask;
    private static long inboundClassErrorKey;
    private static int connectionClassNameIndex;
    private static long connectionClassNameKey;
    private static int connectionClassAliasCount;
    private static int connectionClassErrorIndex;
    private static int connectionClassErrorMask;
    private static long connectionClassErrorKey;
    private static int sessionClassNameIndex;
    private static long sessionClassNameKey;
    private static long sessionClassNameKeyMask;
    private static int sessionClassAliasCount;
    private static int sessionClassErrorIndex;
    private static int sessionClassErrorMask;
    private static long sessionClassErrorKey;
    private static int connectionHandleFieldIndex;
    private static int connectionHandleErrorIndex;
    private static long connectionHandleErrorKey;
    private static long connectionHandleErrorKeyMask;
    private static int connectionHandleSeparatorIndex;
    private static long connectionHandleSeparatorKey;
    private static long connectionHandleSeparatorKeyMask;
    private static int sessionHandleFieldIndex;
    private static int sessionHandleErrorIndex;
    private static int sessionHandleErrorMask;
    private static long sessionHandleErrorKey;
    private static int sessionHandleSeparatorIndex;
    private static int sessionHandleSeparatorMask;
    private static long sessionHandleSeparatorKey;
    private static int delegateOwnerNameIndex;
    private static long delegateOwnerNameKey;
    private static long delegateOwnerNameKeyMask;
    private static int delegateOwnerAliasCount;
    private static int delegateFieldNameCount;
    private static int delegateFieldNameSlot;
    private static int delegateFieldNameIndex;
    private static long delegateFieldNameKey;
    private static long delegateFieldNameKeyMask;
    private static int delegateErrorIndex;
    private static long delegateErrorKey;
    private static int nettyChannelFieldIndex;

    private static final Class<?> connectionImplClass;

    private static final Class<?> sessionImplClass;

    private static final Field connectionHandleField;

    private static final Field sessionHandleField;

    private static Field delegateField;

    private static final Field nettyChannelField;

    static {
        logPrefixKey = Long.reverse(434750629910166248L);
        logPrefixKeyMask = Long.reverse(3026418949592973312L);
        logSuffixIndex = 1048576 >>> 244 | 1048576 << ~244 + 1;
        logSuffixKey = Long.reverse(434750629910166248L);
        logSuffixKeyMask = Long.reverse(3026418949592973312L);
        logArgumentCount = (0 >>> 180 | 0 << ~180 + 1) & ~0;
        decryptedStringCount = 536870914 >>> 221 | 536870914 << -221;
        encryptedStringCount = Integer.reverse(-2013265920);
        firstPreloadIndex = 512 >>> 72 | 512 << ~72 + 1;
        firstPreloadMask = Integer.reverse(-1);
        firstPreloadKey = Long.reverse(3172939203351427816L);
        secondPreloadIndex = (192 >>> 134 | 192 << ~134 + 1) & ~0;
        secondPreloadMask = Integer.reverse(-1);
        secondPreloadKey = Long.reverse(3172939203351427816L);
        inboundClassNameIndex = (33554432 >>> 247 | 33554432 << ~247 + 1) & ~0;
        inboundClassNameKey = Long.reverse(3172939203351427816L);
        inboundClassAliasCount = (0 >>> 123 | 0 << ~123 + 1) & ~0;
        inboundClassErrorIndex = Integer.reverse(-1610612736);
        inboundClassErrorMask = Integer.reverse(-1);
        inboundClassErrorKey = Long.reverse(3172939203351427816L);
        connectionClassNameIndex = (6 >>> 160 | 6 << -160) & ~0;
        connectionClassNameKey = Long.reverse(3172939203351427816L);
        connectionClassAliasCount = (0 >>> 103 | 0 << ~103 + 1) & ~0;
        connectionClassErrorIndex = Integer.reverse(-536870912);
        connectionClassErrorMask = (-1 >>> 99 | -1 << ~99 + 1) & ~0;
        connectionClassErrorKey = Long.reverse(3172939203351427816L);
        sessionClassNameIndex = 64 >>> 35 | 64 << ~35 + 1;
        sessionClassNameKey = Long.reverse(434750629910166248L);
        sessionClassNameKeyMask = Long.reverse(3026418949592973312L);
        sessionClassAliasCount = Integer.reverse(0);
        sessionClassErrorIndex = Integer.reverse(-1879048192);
        sessionClassErrorMask = Integer.reverse(-1);
        sessionClassErrorKey = Long.reverse(3172939203351427816L);
        connectionHandleFieldIndex = 0 >>> 223 | 0 << ~223 + 1;
        connectionHandleErrorIndex = 5 >>> 95 | 5 << -95;
        connectionHandleErrorKey = Long.reverse(434750629910166248L);
        connectionHandleErrorKeyMask = Long.reverse(3026418949592973312L);
        connectionHandleSeparatorIndex = (2883584 >>> 242 | 2883584 << -242) & ~0;
        connectionHandleSeparatorKey = Long.reverse(434750629910166248L);
        connectionHandleSeparatorKeyMask = Long.reverse(3026418949592973312L);
        sessionHandleFieldIndex = Integer.reverse(0);
        sessionHandleErrorIndex = 768 >>> 198 | 768 << ~198 + 1;
        sessionHandleErrorMask = Integer.reverse(-1);
        sessionHandleErrorKey = Long.reverse(3172939203351427816L);
        sessionHandleSeparatorIndex = 52 >>> 2 | 52 << ~2 + 1;
        sessionHandleSeparatorMask = Integer.reverse(-1);
        sessionHandleSeparatorKey = Long.reverse(3172939203351427816L);
        delegateOwnerNameIndex = (939524096 >>> 186 | 939524096 << ~186 + 1) & ~0;
        delegateOwnerNameKey = Long.reverse(434750629910166248L);
        delegateOwnerNameKeyMask = Long.reverse(3026418949592973312L);
        delegateOwnerAliasCount = Integer.reverse(0);
        delegateFieldNameCount = 4194304 >>> 182 | 4194304 << ~182 + 1;
        delegateFieldNameSlot = (0 >>> 57 | 0 << -57) & ~0;
        delegateFieldNameIndex = (2013265920 >>> 155 | 2013265920 << -155) & ~0;
        delegateFieldNameKey = Long.reverse(434750629910166248L);
        delegateFieldNameKeyMask = Long.reverse(3026418949592973312L);
        delegateErrorIndex = (8388608 >>> 211 | 8388608 << ~211 + 1) & ~0;
        delegateErrorKey = Long.reverse(3172939203351427816L);
        nettyChannelFieldIndex = (0 >>> 96 | 0 << ~96 + 1) & ~0;
        decryptedStrings = new String[decryptedStringCount];
        encryptedStrings = new String[encryptedStringCount];
        initStrings();
        decryptSite0(firstPreloadIndex & firstPreloadMask, firstPreloadKey);
        decryptSite1(secondPreloadIndex & secondPreloadMask, secondPreloadKey);
        Class<?> inboundClass;
        if ((inboundClass = ClassLoaderHelper.classForName(decryptSite2(inboundClassNameIndex, inboundClassNameKey),
                new String[inboundClassAliasCount])) == null)
            throw new IllegalArgumentException(decryptSite3(inboundClassErrorIndex & inboundClassErrorMask, inboundClassErrorKey));
        if ((connectionImplClass = ClassLoaderHelper.classForName(decryptSite4(connectionClassNameIndex, connectionClassNameKey),
                new String[connectionClassAliasCount])) == null)
            throw new IllegalArgumentException(decryptSite5(connectionClassErrorIndex & connectionClassErrorMask, connectionClassErrorKey));
        if ((sessionImplClass = ClassLoaderHelper.classForName(decryptSite6(sessionClassNameIndex, sessionClassNameKey ^ sessionClassNameKeyMask),
                new String[sessionClassAliasCount])) == null)
            throw new IllegalArgumentException(decryptSite7(sessionClassErrorIndex & sessionClassErrorMask, sessionClassErrorKey));
        if ((connectionHandleField = ReflectionHelper.findFieldByTypeIndex(inboundClass, connectionImplClass, connectionHandleFieldIndex)) == null)
            throw new IllegalArgumentException(decryptSite8(connectionHandleErrorIndex, connectionHandleErrorKey ^ connectionHandleErrorKeyMask)
                    + connectionImplClass + decryptSite9(connectionHandleSeparatorIndex, connectionHandleSeparatorKey ^ connectionHandleSeparatorKeyMask)
                    + inboundClass);
        if ((sessionHandleField = ReflectionHelper.findFieldByTypeIndex(sessionImplClass, connectionImplClass, sessionHandleFieldIndex)) == null)
            throw new IllegalArgumentException(decryptSite10(sessionHandleErrorIndex & sessionHandleErrorMask, sessionHandleErrorKey)
                    + connectionImplClass + decryptSite11(sessionHandleSeparatorIndex & sessionHandleSeparatorMask, sessionHandleSeparatorKey)
                    + sessionImplClass);
        Class<?> clazz = ClassLoaderHelper.classForName(decryptSite12(delegateOwnerNameIndex, delegateOwnerNameKey ^ delegateOwnerNameKeyMask),
                new String[delegateOwnerAliasCount]);
        if (clazz != null) {
            String[] fieldNames = new String[delegateFieldNameCount];
            fieldNames[delegateFieldNameSlot] = decryptSite13(delegateFieldNameIndex, delegateFieldNameKey ^ delegateFieldNameKeyMask);
            delegateField = ReflectionHelper.findFieldByNames(clazz, fieldNames);
            if (delegateField == null)
                throw new NullPointerException(decryptSite14(delegateErrorIndex, delegateErrorKey));
        } else {
            delegateField = null;
        }
        nettyChannelField = ReflectionHelper.findFieldByTypeIndex(connectionImplClass, Channel.class, nettyChannelFieldIndex);
    }

    // Bootstrap method that links a call site to a static method of this class.
    private static Object createCallSite(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        try {
            return new MutableCallSite(lookup.findStatic(ChannelFinder.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder.reveal("", (byte) 29, 68), ChannelFinder.class.getClassLoader())).asType(methodType));
        } catch (Exception exception) {
            throw new RuntimeException(CallSiteStringsHelper.decode("", (byte) 29, 66) + name + ChatStringsHelper.decrypt("", (byte) 29, 67) + methodType.toString(), exception);
        }
    }

    @Nullable
    public static Channel findChannel(Object object, InboundConnection inboundConnection) {
        try {
            Object handler;
            if (inboundConnection.getClass().isAssignableFrom(sessionImplClass)) {
                handler = sessionHandleField.get(inboundConnection);
            } else if (delegateField != null) {
                inboundConnection = (InboundConnection) delegateField.get(inboundConnection);
                handler = connectionHandleField.get(inboundConnection);
            } else {
                handler = connectionHandleField.get(inboundConnection);
            }
            Channel channel = (Channel) nettyChannelField.get(handler);
            return channel;
        } catch (Exception exception) {
            DebugLog.log(decryptSite15(logPrefixIndex, logPrefixKey ^ logPrefixKeyMask) + object.getClass().getCanonicalName()
                    + decryptSite16(logSuffixIndex, logSuffixKey ^ logSuffixKeyMask), exception);
            return null;
        }
    }

    private static void initStrings() {
        try {
            cipherSeed = 1683279455835983968L;
            long key = cipherSeed ^ 0xc4e7b9bf299709b3L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int position = 1; position < 8; position++)
                keyBytes[position] = (byte) (int) (key << position * 8 >>> 56);
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        encryptedStrings[0] = Base64Util.restore("", (byte) 27, 69);
                        encryptedStrings[1] = StringCipherHelper.reveal("", (byte) 27, 68);
                        encryptedStrings[2] = Base64Util.decode("", (byte) 27, 66);
                        encryptedStrings[3] = DescriptorDecoder.unscramble("", (byte) 27, 65);
                        encryptedStrings[4] = StringDecoderM.unmask("", (byte) 27, 70);
                        encryptedStrings[5] = SoundStrings.decrypt("", (byte) 27, 67);
                        encryptedStrings[6] = HelpStrings.decrypt("", (byte) 27, 67);
                        encryptedStrings[7] = HelpStrings.decode("", (byte) 27, 66);
                        encryptedStrings[8] = StringDecoderEHelper.decode("", (byte) 27, 66);
                        encryptedStrings[9] = StringDecoder16Helper.unmask("", (byte) 27, 70);
                        encryptedStrings[10] = ChatStringsHelper.unscramble("", (byte) 27, 65);
                        encryptedStrings[11] = ChatStringsHelper.unmask("", (byte) 27, 70);
                        encryptedStrings[12] = NoticeStrings.decrypt("", (byte) 27, 67);
                        encryptedStrings[13] = ErrorStrings.decode("", (byte) 27, 66);
                        encryptedStrings[14] = Base64Util.decrypt("", (byte) 27, 67);
                        encryptedStrings[15] = StringDecoder3Helper.decrypt("", (byte) 27, 67);
                        encryptedStrings[16] = ChatStringsHelper.decrypt("", (byte) 27, 67);
                        break;
                    case 1:
                        encryptedStrings[0] = PermissionStrings.decrypt("", (byte) 27, 67);
                        encryptedStrings[1] = StringDecoderM.decrypt("", (byte) 27, 67);
                        encryptedStrings[2] = ConfigStrings.decrypt("", (byte) 27, 67);
                        encryptedStrings[3] = ConfigStrings.decode("", (byte) 27, 66);
                        encryptedStrings[4] = DescriptorDecoder.unscramble("", (byte) 27, 65);
                        encryptedStrings[5] = StringDecoderM.decode("", (byte) 27, 66);
                        encryptedStrings[6] = ChannelStrings.decrypt("", (byte) 27, 67);
                        encryptedStrings[7] = StringDecoderEHelper.decrypt("", (byte) 27, 67);
                        encryptedStrings[8] = ExceptionMessages2.decode("", (byte) 27, 66);
                        encryptedStrings[9] = StringDecoderEHelper.decrypt("", (byte) 27, 67);
                        encryptedStrings[10] = StringDecoder3Helper.unmask("", (byte) 27, 70);
                        encryptedStrings[11] = ActionStrings.unmask("", (byte) 27, 70);
                        encryptedStrings[12] = StringDecoder3Helper.unscramble("", (byte) 27, 65);
                        encryptedStrings[13] = StringDecoderHelper.decrypt("", (byte) 27, 67);
                        encryptedStrings[14] = MessageFormatterHelper.unmask("", (byte) 27, 70);
                        encryptedStrings[15] = ConfigStrings.unmask("", (byte) 27, 70);
                        encryptedStrings[16] = DescriptorDecoder.decrypt("", (byte) 27, 67);
                        break;
                    case 2:
                        encryptedStrings[0] = ChatStringsHelper.unscramble("", (byte) 27, 65);
                        break;
                    case 4:
                        encryptedStrings[0] = MessageFormatterHelper.unscramble("", (byte) 27, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Looked up by name from the call site bootstrap.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        SecretKeyFactory secretKeyFactory;
        IvParameterSpec ivParameterSpec;
        long l = key;
        l ^= 0x54L;
        l ^= 0xC4E7B9BF299709B3L;
        Cipher cipher = null;
        if (decryptedStrings[index] == null) {
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(ExceptionMessages2.decode("", (byte) 6, 66));
            }
            ivParameterSpec = new IvParameterSpec(new byte[8]);
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(int)(l >>> 56L);
            byte position;
            for (position = 1; position < 8; position++)
                keyBytes[position] = (byte)(int)(l << position * 8 >>> 56L);
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), ivParameterSpec);
            byte[] cipherText = Base64.getDecoder().decode(encryptedStrings[index]);
            decryptedStrings[index] = new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static String decryptSite0(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(0);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(0, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(1);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChannelFinder.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteCache = CallSiteCache.keep(1, null, CallSiteCache.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) callSiteCache.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, parameterTypes);
    }

    private static MethodType decryptType() {
        Class<?>[] parameterTypes = { int.class, long.class };
        return MethodType.methodType(String.class, parameterTypes);
    }

    private static String decryptSite1(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(2);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite2(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(3);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite3(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(4);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite4(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(5);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite5(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(6);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(6, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite6(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(7);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(7, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite7(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(8);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(8, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite8(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(9);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(9, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite9(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(10);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(10, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite10(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(11);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(11, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite11(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(12);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(12, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite12(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(13);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(13, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite13(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(14);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(14, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite14(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(15);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(15, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite15(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(16);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(16, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decryptSite16(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(17);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(17, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
}
