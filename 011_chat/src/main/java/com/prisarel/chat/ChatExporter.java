package com.prisarel.chat;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatExporter {
    private static int encodedCount;
    private static int secondaryTextIndex;
    private static long primaryTextMask;
    private static int targetArg;
    private static long secondaryTextSeed;
    private static long primaryTextSeed;
    private static int methodNameIndex;
    private static int sourceArg;
    public static final PluginDescriptor[] REQUIRED_PLUGINS;
    private static long keySuffixSeed;
    private static long valueSuffixSeed;
    private static long methodNameSeed;
    private final Constructor<?> exporterConstructor;
    private static long valueFormatSeed;
    private static int methodAccessible;
    private static int classNameIndex = Integer.reverse(0);
    private static int invokeArgCount;
    private static int keySuffixIndex;
    private final Method exportMethod;
    private static int firstPlugin;
    private final DriverLoaderFactory loader;
    private static int pluginCount;
    private static long classNameMask;
    private static int secondPlugin;
    private static int valuesArg;
    private static String[] encodedStrings;
    private static int valueSuffixIndex;
    private static int nameArg;
    private static int firstFileParam;
    private static long valueSuffixMask;
    private static int constructorAccessible;
    private static int valueFormatIndex;
    private static int thirdPlugin;
    private static int formatArgCount;
    private static int exporterArgCount;
    private static String[] decodedStrings;
    private static int methodNameMask;
    private static int labelMask;
    public static final String LABEL;
    private static long cipherSeed;
    private static int decodedCount;
    private static int labelIndex;
    private static int suffixArg;
    private static long classNameSeed = Long.reverse(2505364174083019075L);
    private static int primaryTextIndex;
    private static long labelSeed;
    private static int constructorParamCount;
    private static final String PRIMARY_TEXT;
    private static int secondFileParam;
    private static final String SECONDARY_TEXT;
    private static int methodParamCount;
    private static long keySuffixMask;
    private static long valueFormatMask;
    private static int mapParam;

    static {
        classNameMask = Long.reverse(-3891110078048108544L);
        constructorParamCount = Integer.reverse(-1073741824);
        firstFileParam = 0 >>> 115 | 0 << -115;
        secondFileParam = Integer.reverse(Integer.MIN_VALUE);
        mapParam = Integer.reverse(1073741824);
        constructorAccessible = (4194304 >>> 150 | 4194304 << ~150 + 1) & ~0;
        methodNameIndex = 536870912 >>> 189 | 536870912 << ~189 + 1;
        methodNameMask = (-1 >>> 98 | -1 << -98) & ~0;
        methodNameSeed = Long.reverse(-1673976280116801213L);
        methodParamCount = 0 >>> 159 | 0 << -159;
        methodAccessible = Integer.reverse(Integer.MIN_VALUE);
        keySuffixIndex = Integer.reverse(1073741824);
        keySuffixSeed = Long.reverse(2505364174083019075L);
        keySuffixMask = Long.reverse(-3891110078048108544L);
        valueFormatIndex = (48 >>> 228 | 48 << ~228 + 1) & ~0;
        valueFormatSeed = Long.reverse(2505364174083019075L);
        valueFormatMask = Long.reverse(-3891110078048108544L);
        formatArgCount = (128 >>> 166 | 128 << -166) & ~0;
        nameArg = (0 >>> 253 | 0 << ~253 + 1) & ~0;
        suffixArg = 128 >>> 167 | 128 << ~167 + 1;
        valueSuffixIndex = (262144 >>> 80 | 262144 << -80) & ~0;
        valueSuffixSeed = Long.reverse(2505364174083019075L);
        valueSuffixMask = Long.reverse(-3891110078048108544L);
        exporterArgCount = -2147483647 >>> 63 | -2147483647 << ~63 + 1;
        sourceArg = (0 >>> 58 | 0 << -58) & ~0;
        targetArg = Integer.reverse(Integer.MIN_VALUE);
        valuesArg = 536870912 >>> 60 | 536870912 << ~60 + 1;
        invokeArgCount = Integer.reverse(0);
        decodedCount = Integer.reverse(268435456);
        encodedCount = Integer.reverse(268435456);
        primaryTextIndex = (41943040 >>> 119 | 41943040 << -119) & ~0;
        primaryTextSeed = Long.reverse(2505364174083019075L);
        primaryTextMask = Long.reverse(-3891110078048108544L);
        secondaryTextIndex = Integer.reverse(1610612736);
        secondaryTextSeed = Long.reverse(-1673976280116801213L);
        labelIndex = (3670016 >>> 115 | 3670016 << -115) & ~0;
        labelMask = Integer.reverse(-1);
        labelSeed = Long.reverse(-1673976280116801213L);
        pluginCount = Integer.reverse(-1073741824);
        firstPlugin = 0 >>> 91 | 0 << ~91 + 1;
        secondPlugin = 4 >>> 2 | 4 << -2;
        thirdPlugin = 256 >>> 167 | 256 << -167;
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        initStrings();
        PRIMARY_TEXT = decodePrimaryText(primaryTextIndex, primaryTextSeed ^ primaryTextMask);
        SECONDARY_TEXT = decodeSecondaryText(secondaryTextIndex, secondaryTextSeed);
        LABEL = decodeLabel(labelIndex & labelMask, labelSeed);
        PluginDescriptor[] plugins = new PluginDescriptor[pluginCount];
        plugins[firstPlugin] = PrimitiveTypes.primary;
        plugins[secondPlugin] = PrimitiveTypes.secondary;
        plugins[thirdPlugin] = PrimitiveTypes.tertiary;
        REQUIRED_PLUGINS = plugins;
    }

    // Derives the DES key and fills the table of encoded strings.
    private static void initStrings() {
        try {
            cipherSeed = -4428537357713857724L;
            long key = cipherSeed ^ 0x4df896efc331b85cL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        encodedStrings[0] = TextVault.reveal("",
                                (byte) 47, 68);
                        encodedStrings[1] = TextStore.unmask("",
                                (byte) 47, 67);
                        encodedStrings[2] = TextArchive.unscramble("",
                                (byte) 47, 69);
                        encodedStrings[3] = TextLedger.reveal("",
                                (byte) 47, 68);
                        encodedStrings[4] = TextRegistry.restore("",
                                (byte) 47, 70);
                        encodedStrings[5] = TextStore.reveal("",
                                (byte) 47, 68);
                        encodedStrings[6] = TextCatalog.restore("",
                                (byte) 47, 70);
                        encodedStrings[7] = TextTable.decrypt("",
                                (byte) 47, 66);
                        break;
                    case 1:
                        encodedStrings[0] = TextArchive.unscramble("",
                                (byte) 47, 69);
                        encodedStrings[1] = TextIndex.unscramble("",
                                (byte) 47, 69);
                        encodedStrings[2] = TextBank.unmask("",
                                (byte) 47, 67);
                        encodedStrings[3] = TextRepository.unmask("",
                                (byte) 47, 67);
                        encodedStrings[4] = TextBank.unscramble("",
                                (byte) 47, 69);
                        encodedStrings[5] = TextStore.decode("",
                                (byte) 47, 65);
                        encodedStrings[6] = TextPool.unmask("",
                                (byte) 47, 67);
                        encodedStrings[7] = TextDirectory.restore("",
                                (byte) 47, 70);
                        break;
                    case 2:
                        encodedStrings[0] = TextStore.decode("",
                                (byte) 47, 65);
                        break;
                    case 4:
                        encodedStrings[0] = TextPool.unmask("",
                                (byte) 47, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public ChatExporter(DriverLoaderFactory loader) {
        try {
            this.loader = loader;
            loader.load(REQUIRED_PLUGINS);
            Class<?> exporterClass = loader.create(REQUIRED_PLUGINS)
                    .loadClass(decodeClassName(classNameIndex, classNameSeed ^ classNameMask));
            Class<?>[] parameterTypes = new Class[constructorParamCount];
            parameterTypes[firstFileParam] = File.class;
            parameterTypes[secondFileParam] = File.class;
            parameterTypes[mapParam] = Map.class;
            exporterConstructor = exporterClass.getDeclaredConstructor(parameterTypes);
            exporterConstructor.setAccessible(constructorAccessible != 0);
            exportMethod = exporterClass.getDeclaredMethod(decodeMethodName(methodNameIndex & methodNameMask,
                    methodNameSeed), new Class[methodParamCount]);
            exportMethod.setAccessible(methodAccessible != 0);
            return;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Resolved by name from the bootstrap; decrypts and caches the string at the given index.
    private static String a(int i, long l) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = l ^ 0x53L ^ 0x4df896efc331b85cL;
        if (decodedStrings[i] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ChatStringsHelper.reveal("",
                        (byte) 73, 68));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int n = 1; n < 8; n++) {
                keyBytes[n] = (byte) (key << n * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decodedStrings[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[i])),
                    StandardCharsets.UTF_8);
        }
        return decodedStrings[i];
    }

    public void export(File file, File file2, PluginDescriptor pluginInfo)
            throws IllegalAccessException, InstantiationException, InvocationTargetException {
        HashMap<String, String> hashMap = new HashMap<>();
        for (EncryptedLabel encryptedLabel : pluginInfo.getDependencies()) {
            String suffix = encryptedLabel.getSuffix();
            String key = encryptedLabel.getPrefix() + decodeKeySuffix(keySuffixIndex, keySuffixSeed ^ keySuffixMask);
            String format = decodeValueFormat(valueFormatIndex, valueFormatSeed ^ valueFormatMask);
            Object[] formatArgs = new Object[formatArgCount];
            formatArgs[nameArg] = this.loader.getName();
            formatArgs[suffixArg] = suffix;
            String value = String.format(format, formatArgs);
            if (!suffix.isEmpty()) {
                value = value + decodeValueSuffix(valueSuffixIndex, valueSuffixSeed ^ valueSuffixMask);
            }
            hashMap.put(key, value);
        }
        Constructor<?> constructor = this.exporterConstructor;
        Object[] exporterArgs = new Object[exporterArgCount];
        exporterArgs[sourceArg] = file;
        exporterArgs[targetArg] = file2;
        exporterArgs[valuesArg] = hashMap;
        Object exporter = constructor.newInstance(exporterArgs);
        exportMethod.invoke(exporter, new Object[invokeArgCount]);
    }

    // Bootstrap that links each string site to a(int, long).
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatExporter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(MessageFormatterHelper.decrypt("",
                    (byte) 15, 66), ChatExporter.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoder3Helper.unmask("",
                    (byte) 15, 67) + name + TextRepository.reveal("", (byte) 15, 68)
                    + type.toString(), e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String decodePrimaryText(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.rslts.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.rslts.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(ChatExporter.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decoderType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decodeSecondaryText(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.rslts.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeLabel(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.rslts.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeClassName(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.rslts.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeMethodName(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.rslts.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeKeySuffix(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.rslts.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeValueFormat(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.rslts.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeValueSuffix(int index, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.rslts.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> rslts = new AtomicReferenceArray<CallSiteLinkage>(9);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            rslts.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return rslts.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object createCallSite(final MethodHandle bootstrap, final Object ... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite callSite = (CallSite) result;
                if (!callSite.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object ... args) {
            try {
                if  (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
