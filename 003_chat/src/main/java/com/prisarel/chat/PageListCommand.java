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
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PageListCommand extends ChatCommandBase<nChat> {

    @Override
    protected void execute(Player2 sender, String label, String[] args) {
        if (!(sender instanceof ChatTarget)) {
            sender.sendMessage(ChatMessages.NOT_CHAT_TARGET.format(new Object[emptyArgCount]));
            return;
        }

        ChatTarget chatTarget = (ChatTarget) sender;
        CachedAt cachedAt = CooldownRule.get(chatTarget);
        CacheAnchor cacheAnchor = cachedAt.getAnchor();
        Map<?, CachedPage> pageMap = cacheAnchor.getPages();
        sender.sendMessage(decodeString0(pageLabelKey & pageLabelMaskTail, pageLabelKeyTail));
        sender.sendMessage(decodeString1(countLabelMask, countLabelKey) + pageMap.size() + decodeString2(separatorMask, replaceKeyHead ^ countKeyHigh));

        for (CachedPage cachedPage : pageMap.values()) {
            String name = cachedPage.getName();
            if (name == null) {
                name = decodeString3(unnamedMask, unnamedKeyHigh ^ unnamedKeyTail);
            }
            sender.sendMessage(decodeString4(entryPrefixKey, entryNameMask ^ footerMask) + name + decodeString5(entryPrefixMask & entrySeparatorMaskTail, entrySeparatorKey) + cachedPage.getUuid().toString().replace(decodeString6(replaceTargetMask, replaceMask ^ replaceKeyTail), decodeString7(replacementMask, replacementKey)) + decodeString8(entrySuffixMask, entrySuffixKey));
        }
        sender.sendMessage(decodeString9(entrySeparatorMask & pageLabelMask, footerKey));
    }

    public PageListCommand() {
        super(decodeString10(constructorKeyA, constructorSeed));

        enableAsync();
        setUsage(decodeString11(constructorMask, constructorKeySeed));
    }

    private static long constructorSeed = Long.reverse(-7620158123891217658L);
    private static int constructorKeyA = Integer.reverse(0);

    private static int pageLabelKey = 2097152 >>> 244 | 2097152 << -244;
    private static int pageLabelMaskTail = Integer.reverse(-1);
    private static long pageLabelKeyTail = Long.reverse(-7620158123891217658L);

    private static int countLabelMask = (12288 >>> 76 | 12288 << -76) & ~0;
    private static long countLabelKey = Long.reverse(-7620158123891217658L);

    private static int separatorMask = 8388608 >>> 213 | 8388608 << -213;
    private static long replaceKeyHead = Long.reverse(8088397376377072390L);
    private static long countKeyHigh = Long.reverse(-1873497444986126336L);

    private static int unnamedMask = (10240 >>> 235 | 10240 << -235) & ~0;
    private static long unnamedKeyHigh = Long.reverse(8088397376377072390L);
    private static long unnamedKeyTail = Long.reverse(-1873497444986126336L);

    private static int entryPrefixKey = Integer.reverse(1610612736);
    private static long entryNameMask = Long.reverse(8088397376377072390L);
    private static long footerMask = Long.reverse(-1873497444986126336L);

    private static int entryPrefixMask = (29360128 >>> 22 | 29360128 << -22) & ~0;
    private static int entrySeparatorMaskTail = -1 >>> 23 | -1 << ~23 + 1;
    private static long entrySeparatorKey = Long.reverse(-7620158123891217658L);

    private static int replaceTargetMask = 256 >>> 37 | 256 << ~37 + 1;
    private static long replaceMask = Long.reverse(8088397376377072390L);
    private static long replaceKeyTail = Long.reverse(-1873497444986126336L);

    private static int replacementMask = Integer.reverse(-1879048192);
    private static long replacementKey = Long.reverse(-7620158123891217658L);

    private static int entrySuffixMask = 167772160 >>> 120 | 167772160 << ~120 + 1;
    private static long entrySuffixKey = Long.reverse(-7620158123891217658L);

    private static int entrySeparatorMask = (180224 >>> 78 | 180224 << ~78 + 1) & ~0;
    private static int pageLabelMask = (-1 >>> 220 | -1 << ~220 + 1) & ~0;
    private static long footerKey = Long.reverse(-7620158123891217658L);

    private static int decodedLength = 6291456 >>> 243 | 6291456 << -243;
    private static int encodedLength = (1536 >>> 39 | 1536 << ~39 + 1) & ~0;
    private static String[] decodedStrings = new String[decodedLength];
    private static String[] encodedStrings = new String[encodedLength];
    private static int constructorMask = Integer.reverse(Integer.MIN_VALUE);
    private static long constructorKeySeed = Long.reverse(-7620158123891217658L);
    private static int emptyArgCount = Integer.reverse(0);
    private static long cipherKeySeed;

    static {
        initStrings();
    }

    // Looked up by the name "a" from the bootstrap method; decrypts and caches one string.
    private static String a(int index, long seed)
            throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException,
                   IllegalBlockSizeException {
        long keyBytes = seed ^ 0x67L ^ 0x1561b51b553423b9L;
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoder05.C("", (byte) 89, 67));
            }
            byte[] key = new byte[8];
            key[0] = (byte) (keyBytes >>> 56);
            for (int i = 1; i < 8; ++i) {
                key[i] = (byte) (keyBytes << i * 8 >>> 56);
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    private static void initStrings() {
        cipherKeySeed = 6977224412768762894L;
        long keyBytes = cipherKeySeed ^ 0x1561b51b553423b9L;
        try {
            Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[] key = new byte[8];
            key[0] = (byte) (keyBytes >>> 56);
            for (int i = 1; i < 8; ++i) {
                key[i] = (byte) (keyBytes << i * 8 >>> 56);
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            int stringCount = 1;
            for (int i = 0; i < stringCount; ++i) {
                switch (i) {
                    case 0: {
                        encodedStrings[0] = StringDecoder25.B("", (byte) 43, 66);
                        encodedStrings[1] = StringDecoder15.E("", (byte) 43, 69);
                        encodedStrings[2] = MessageDecoderHelper3.D("", (byte) 43, 68);
                        encodedStrings[3] = StringDecoder03.F("", (byte) 43, 70);
                        encodedStrings[4] = ErrorMessageDecoder.A("", (byte) 43, 65);
                        encodedStrings[5] = StringDecoder14.C("", (byte) 43, 67);
                        encodedStrings[6] = StringDecoder14.B("", (byte) 43, 66);
                        encodedStrings[7] = StringDecoder20.C("", (byte) 43, 67);
                        encodedStrings[8] = StringDecoder26.F("", (byte) 43, 70);
                        encodedStrings[9] = StringDecoder13Helper.E("", (byte) 43, 69);
                        encodedStrings[10] = StringDecoder27.A("", (byte) 43, 65);
                        encodedStrings[11] = StringDecoder17Helper3.D("", (byte) 43, 68);
                        break;
                    }
                    case 1: {
                        encodedStrings[0] = StringDecoder09.E("", (byte) 43, 69);
                        encodedStrings[1] = StringDecoder02.D("", (byte) 43, 68);
                        encodedStrings[2] = StringDecoder15.C("", (byte) 43, 67);
                        encodedStrings[3] = AliasStringDecoder.D("", (byte) 43, 68);
                        encodedStrings[4] = StringDecoder11.E("", (byte) 43, 69);
                        encodedStrings[5] = StringDecoder13Helper.D("", (byte) 43, 68);
                        encodedStrings[6] = MessageDecoderHelper3.F("", (byte) 43, 70);
                        encodedStrings[7] = StringDecoder16Helper.E("", (byte) 43, 69);
                        encodedStrings[8] = StringDecoder13Helper.B("", (byte) 43, 66);
                        encodedStrings[9] = StringDecoder07.C("", (byte) 43, 67);
                        encodedStrings[10] = StringDecoder13Helper.C("", (byte) 43, 67);
                        encodedStrings[11] = StringDecoder14.C("", (byte) 43, 67);
                        break;
                    }
                    case 2: {
                        encodedStrings[0] = CommandStringDecoder.D("", (byte) 43, 68);
                        break;
                    }
                    case 4: {
                        encodedStrings[0] = StringDecoder10Helper3.A("", (byte) 43, 65);
                        break;
                    }
                }
            }
        } catch (Throwable throwable) {
            RuntimeException runtimeException = PageListCommand.rethrow(throwable);
            throw runtimeException;
        }
    }

    // Bootstrap for the string call sites: binds them to the static decrypt method "a".
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            MethodHandle methodHandle = lookup.findStatic(PageListCommand.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(MethodTypeCodec.C("", (byte) 76, 67), PageListCommand.class.getClassLoader()));
            MutableCallSite mutableCallSite = new MutableCallSite(methodHandle.asType(type));
            return mutableCallSite;
        } catch (Exception e) {
            throw new RuntimeException(StringDecoder20.A("", (byte) 76, 65) + name + StringDecoder09.C("", (byte) 76, 67) + type.toString(), e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

    private static String decodeString0(final int index, final long key) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError caught) {
                cache = CallSiteCache.keep(0, null, caught);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(
                        1,
                        MethodHandles.lookup().findStatic(PageListCommand.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException failure) {
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(failure));
            } catch (LinkageError caught) {
                cache = CallSiteCache.keep(1, null, caught);
            }
        }
        return (MethodHandle) cache.get();
    }

    private static MethodType bootstrapType() {
        Class[] args = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, args);
    }

    private static MethodType callSiteType() {
        Class[] args = new Class[]{int.class, long.class};
        return MethodType.methodType(String.class, args);
    }

    private static String decodeString1(final int index, final long key) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError caught) {
                cache = CallSiteCache.keep(2, null, caught);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decodeString2(final int index, final long key) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError caught) {
                cache = CallSiteCache.keep(3, null, caught);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decodeString3(final int index, final long key) {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError caught) {
                cache = CallSiteCache.keep(4, null, caught);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decodeString4(final int index, final long key) {
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError caught) {
                cache = CallSiteCache.keep(5, null, caught);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decodeString5(final int index, final long key) {
        CallSiteCache cache = CallSiteCache.cells.get(6);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError caught) {
                cache = CallSiteCache.keep(6, null, caught);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decodeString6(final int index, final long key) {
        CallSiteCache cache = CallSiteCache.cells.get(7);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError caught) {
                cache = CallSiteCache.keep(7, null, caught);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decodeString7(final int index, final long key) {
        CallSiteCache cache = CallSiteCache.cells.get(8);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError caught) {
                cache = CallSiteCache.keep(8, null, caught);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decodeString8(final int index, final long key) {
        CallSiteCache cache = CallSiteCache.cells.get(9);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError caught) {
                cache = CallSiteCache.keep(9, null, caught);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decodeString9(final int index, final long key) {
        CallSiteCache cache = CallSiteCache.cells.get(10);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError caught) {
                cache = CallSiteCache.keep(10, null, caught);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decodeString10(final int index, final long key) {
        CallSiteCache cache = CallSiteCache.cells.get(11);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError caught) {
                cache = CallSiteCache.keep(11, null, caught);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decodeString11(final int index, final long key) {
        CallSiteCache cache = CallSiteCache.cells.get(12);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError caught) {
                cache = CallSiteCache.keep(12, null, caught);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // One cell per linked call site (or linkage error), filled once.
    private static final class CallSiteCache {

        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(13);

        final Object value;

        final LinkageError error;

        CallSiteCache(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(final int site, final Object value, final LinkageError error) {
            cells.compareAndSet(site, null, new CallSiteCache(value, error));
            return cells.get(site);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        static LinkageError failure(final ReflectiveOperationException failure) {
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            }
            LinkageError linked = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) {
                linked = new IllegalAccessError(failure.getMessage());
            }
            if (failure instanceof NoSuchMethodException) {
                linked = new NoSuchMethodError(failure.getMessage());
            }
            if (failure instanceof NoSuchFieldException) {
                linked = new NoSuchFieldError(failure.getMessage());
            }
            linked.initCause(failure.getCause() == null ? failure : failure.getCause());
            return linked;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
