package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

public abstract class EncryptedStringHandler<V extends PluginFacade<?>> implements JsonDecoder {

    protected final V owner;

    @Override
    public boolean send(RemoteChatPeer context, ChatMode type, Object data, byte[] metadata) {
        if (null == data) throw new IllegalArgumentException(linkString0(nullIndex, seedA ^ seedB));
        if (data instanceof String && ((String) data).isEmpty()) throw new IllegalArgumentException(linkString1(emptyIndex, seedC ^ seedD));
        if (null == metadata) throw new IllegalArgumentException(linkString2(bytesIndex, seedE ^ seedF));
        if (null != context) {
            context.deliver(owner, type, data, metadata);
            return handledResult != 0;
        } else {
            for (RemoteChatPeer ctx : owner.getLanguage().getContexts()) {
                if (ctx.isOnline()) {
                    ctx.deliver(owner, type, data, metadata);
                    return keyMixer != 0;
                }
            }
            return fallbackResult != 0;
        }
    }

    private static long seedA = Long.reverse(5125367684455971588L), seedB = Long.reverse(-3891110078048108544L);
    private static int handledResult = Integer.reverse(Integer.MIN_VALUE);


    private static long seedC = Long.reverse(5125367684455971588L), seedD = Long.reverse(-3891110078048108544L);
    private static int emptyIndex = (0x80000 >>> 19 | 0x80000 << ~19 + 1);
    private static long seedE = Long.reverse(5125367684455971588L), seedF = Long.reverse(-3891110078048108544L);
    private static int nullIndex = ((0x0 >>> 153 | 0x0 << ~153 + 1) & ~0);

    private static long keySeed;
    private static int decodedCount = Integer.reverse(-1073741824);
    private static int bytesIndex = (0x80000 >>> 50 | 0x80000 << -50) & ~0;
    private static int encodedCount = (0x60000000 >>> 93 | 0x60000000 << -93);
    private static int keyMixer = (0x1000 >>> 236 | 0x1000 << -236);
    private static int fallbackResult = Integer.reverse(0);

    private static String[] encodedStrings = new String[encodedCount];
    static {
        init();
    }

    private static String[] decryptedStrings = new String[decodedCount];

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(EncryptedStringHandler
                    .class, new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(NoticeStrings.decode("", (byte) 9, 68),
                            EncryptedStringHandler.class.getClassLoader()
                    )).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(MessageFormatterHelper.decode("",
                    (byte) 9, 68) + name + SiteStrings.expand("", (byte) 9, 65) + type.toString(),
                    e);
        }
    }

    // Resolved reflectively by the call site bootstrap; decrypts an entry once and caches it.
    private static String a(int index, long rnd)
            throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException {
        long key = rnd ^ 0x53L ^ 0xda7602a23f0f6ae4L;
        if (null == decryptedStrings[index]) {
            SecretKeyFactory factory;
            Cipher cipher;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ChatStringsHelper.decode("",
                        (byte) 121, 68));
            }
            // 8-byte key taken from the seed, most significant byte first
            byte[] rawKey = new byte[8];
            rawKey[0] = (byte) (key >>> 56);
            int i = 1 & (-1);

            while (i < 8) {
                rawKey[i] = (byte) (key << i * 8 >>> 56);
                i++;
            }
            SecretKey secretKey = factory.generateSecret(new DESKeySpec(rawKey));
            IvParameterSpec avSpec = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, avSpec);
            String decoded = encodedStrings[index];
            decryptedStrings[index] = new String(
                    cipher.doFinal(Base64.getDecoder().decode(decoded)),
                    StandardCharsets.UTF_8
            );
        }
        return decryptedStrings[index];
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T) ex;
    }

    private static void init() {
        try {
            keySeed = 2368263345237066978L;
            long key = keySeed ^ 0xda7602a23f0f6ae4L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] rawKey = new byte[8];
            rawKey[0] = (byte) (key >>> 56);
            for (int i = 1 & (-1); i < 8; i++) {
                rawKey[i] = (byte) (key << i * 8 >>> 56);
            }
            SecretKey secretKey = factory.generateSecret(new DESKeySpec(rawKey));
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            for (int i = 0; i < 1; i++) {
                switch (i) {
                    case 0:
                        encodedStrings[0] = ActionStrings.decode("",
                                (byte) 0x79, 0x44);
                        encodedStrings[1] = ChannelStrings.decipher("",
                                (byte) 0x79, 0x45);
                        encodedStrings[2] = MessageFormatterHelper.decipher("",
                                (byte) 0x79, 0x45);
                        break;
                    case 1 ^ 0:
                        encodedStrings[0] = NoticeStrings.expand("",
                                (byte) 0x79, 65);
                        encodedStrings[1] = ChatStringsHelper.expand("",
                                (byte) 0x79, 65);

                        encodedStrings[2] = ItemStrings.decode("",
                                (byte) 0x79, 68);
                        break;
                    case 8 >>> 2:
                        encodedStrings[0] =
                                ErrorMessageDecoder.unwrap("",
                                        (byte) 121, 66);
                        break;
                    case 4:
                        encodedStrings[0] =
                                ServerStrings.unscramble("",
                                        (byte) 121,
                                        70);
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Generated
    public EncryptedStringHandler(V owner) {
        this.owner = owner;
    }
    private static final class Linkage {

        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                Object site = (java.lang.Object) (bootstrap.invokeWithArguments(args));
                if (!(site instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                if (!((java.lang.invoke.CallSite) site).getTarget().type().equals(args[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return site;
            } catch (java.lang.Error error) {
                throw error;
            } catch (java.lang.Throwable throwable) {
                throw new java.lang.BootstrapMethodError(throwable);
            }
        }

        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new java.lang.BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity((java.lang.Class<?>) (args[2])).invoke((java.lang.Object) (bootstrap.invokeWithArguments(args)));
            } catch (java.lang.Error error) {
                throw error;
            } catch (java.lang.Throwable throwable) {
                throw new java.lang.BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflective) {
            if (reflective.getCause() instanceof LinkageError) {
                return (LinkageError) reflective.getCause();
            }
            LinkageError fallback = new IncompatibleClassChangeError(reflective.getMessage());
            if (reflective instanceof IllegalAccessException) {
                fallback = new IllegalAccessError(reflective.getMessage());
            }
            if (reflective instanceof NoSuchMethodException) {
                fallback = new NoSuchMethodError(reflective.getMessage());
            }
            if (reflective instanceof NoSuchFieldException) {
                fallback = new NoSuchFieldError(reflective.getMessage());
            }
            fallback.initCause(reflective.getCause() == null ? reflective : reflective.getCause());
            return fallback;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    private static String linkString0(int key, long seed) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(0, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(EncryptedStringHandler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException failure) {
                linked = Linkage.keep(1, null, Linkage.failure(failure));
            } catch (LinkageError failure) {
                linked = Linkage.keep(1, null, failure);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType stringSiteType() {
        Class<?>[] parameters = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String linkString1(int key, long seed) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(2, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String linkString2(int key, long seed) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(3, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

}
