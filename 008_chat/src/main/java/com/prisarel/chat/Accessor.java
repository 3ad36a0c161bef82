package com.prisarel.chat;

import java.io.File;
import java.io.IOException;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

public class Accessor
        implements ObjectStore,
        ConfigValueReader {
    private static int flagAo;
    private static int flagP;
    private static int flagAl;
    private static int flagF;
    private static int flagAb;
    private static int flagI;
    private static int defaultLoad;
    private static long flagAa;
    private static int flagAs;
    private static PluginDataStore storageBackend;
    private static int flagAf;
    private static int flagY;
    private static long flagG;
    private static int flagAr;
    private static int flagAi;
    private static int flagH;
    private static int defaultFlagS;
    private static long timestampK;
    private static int defaultLoadOnCreate = 4096 >>> 172 | 4096 << ~172 + 1;
    private static int flagJ;
    private static int flagAd;
    private static long flagO;
    private static long lastLoadTime;
    private static String[] decryptedStrings;
    private static int flagV;
    private static long flagAq;
    private static long flagW;
    private static int defaultSaveFlag;
    private static long flagAh;
    private static int flagAc;
    private static long flagAg;
    private static int flagAj;
    private final File file;
    private static int flagN;
    private static int flagAw;
    private static long flagAt;
    private Object loadedData;
    private static int flagT;
    private static int defaultCreate = 268435456 >>> 60 | 268435456 << ~60 + 1;
    private static int flagM;
    private static long flagE;
    private static int flagQ;
    private static int flagAu;
    private static String[] encryptedStrings;
    private static int flagD2;
    private static long flagX;
    private static int flagAm;
    private static int flagAk;
    private static int flagU;
    private static int flagAp;
    private static long flagL;
    private static long flagZ;
    private static long flagAe;
    private static int flagAn;
    private static int flagAv;

    public synchronized boolean exists() {
        return this.file.exists();
    }

    public boolean contains(@Nonnull String key) {
        return this.isEnabled(key);
    }

    public Accessor(String name, File dataFolder, boolean loadOnCreate) {
        this(new File(dataFolder, name), loadOnCreate);
    }

    @Nullable
    public List<?> getListOrDefault(String key, @Nullable List<?> defaultValue) {
        if (this.isLoaded()) {
            List<?> list = storageBackend.setList(this.loadedData, key, defaultValue);
            return list == null ? defaultValue : list;
        }
        return defaultValue;
    }

    public Set<String> getKeys(String key) {
        return this.isLoaded() ? storageBackend.getKeys2(this.loadedData, key) : new HashSet<>();
    }

    public synchronized boolean importFile(String resourcePath) {
        return this.loadFile(resourcePath, defaultLoad != 0);
    }

    private static Object bootstrap(MethodHandles.Lookup caller, String invokedName, MethodType invokedType) {
        try {
            return new MutableCallSite(caller.findStatic(Accessor.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(FormatStringDecoderE.C("",
                            (byte) 74, 67), Accessor.class.getClassLoader())).asType(invokedType));
        } catch (Exception e) {
            throw new RuntimeException(FormatStringDecoderB.F("",
                    (byte) 74, 70) + invokedName + StringDecryptor.E("", (byte) 74, 69) +
                    invokedType.toString(), e);
        }
    }

    public synchronized boolean importFileOrDefault(String resourcePath) {
        return this.loadFile(resourcePath, flagQ != 0);
    }

    @Nonnull
    public List<String> getStringList(String key) {
        return this.getStringListOrDefault(key, WrappedList.stringList);
    }

    public Accessor(File file) {
        this(file, defaultSaveFlag != 0);
    }

    public Object getValue(@Nonnull String key) {
        return this.isLoaded() ? storageBackend.get2(this.loadedData, key) : null;
    }

    public boolean isEnabled(String path) {
        return this.isLoaded() && storageBackend.contains(this.loadedData, path)
                ? (flagAm & 1) != 0 : (flagAn & 1) != 0;
    }

    @Override
    @Nonnull
    public List getStringListFor(Object key) {
        return this.getListForKey((String) key);
    }

    public Accessor(String fileName) {
        this(fileName, defaultLoadOnCreate != 0);
    }

    public void setValue(String key, Object value) {
        if (!this.isLoaded()) {
            this.loadIfAbsent();
        }
        if (this.isLoaded()) {
            storageBackend.set2(this.loadedData, key, value);
        }
    }

    // Resolved by name from the bootstrap method, so the name must stay "a".
    private static String a(int mask, long seed) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException {
        long key = seed ^ 0x3eL ^ 0x52265ed473041c2L;
        if (decryptedStrings[mask] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecryptorB.E("",
                        (byte) 3, 69));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings[mask] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[mask])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[mask];
    }

    public void removeValue(String key) {
        if (!this.isLoaded()) {
            this.loadIfAbsent();
        }
        if (this.isLoaded()) {
            storageBackend.remove(this.loadedData, key);
        }
    }

    private synchronized boolean loadFile(String resourcePath, boolean forceReload) {
        boolean existed = this.file.exists();
        if (!existed) {
            this.delete();
            try {
                FileUtils.extractResource(resourcePath, this.file);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        if (forceReload) {
            this.readFile();
        }
        return !existed ? (defaultFlagS & 1) != 0 : (flagT & 1) != 0;
    }

    public synchronized boolean delete() {
        if (!this.file.exists()) {
            return flagAc != 0;
        }
        if (!this.file.delete()) {
            ChatLog.i(linkedString0(flagAd, flagAe) + this.file + linkedString1(flagAf, flagAg ^ flagAh));
            return flagAi != 0;
        }
        this.loadedData = null;
        return flagAj != 0;
    }

    public synchronized boolean readFile() {
        if (this.file.exists()) {
            try {
                this.loadedData = storageBackend.load2(this.file);
                return flagU != 0;
            } catch (Exception e) {
                ChatLog.b(linkedString2(flagV, flagW ^ flagX) +
                        this.file + linkedString3(flagY, flagZ ^ flagAa), e);
            }
        }
        return flagAb != 0;
    }

    @Override
    @Nullable
    public List getListForObject(Object key, @Nullable List defaultValue) {
        return this.getStringListOrDefault((String) key, defaultValue);
    }

    @Override
    public boolean containsFor(@Nonnull Object path) {
        return this.contains((String) path);
    }

    @Generated
    public File getFile() {
        return this.file;
    }

    public Accessor(String fileName, boolean loadOnCreate) {
        this(new File(storageBackend.getDataFolder(), fileName), loadOnCreate);
    }

    public static void setStorageBackend(PluginDataStore backend) {
        storageBackend = backend;
    }

    @Override
    public <T> T getData() {
        return this.isLoaded() ? (T) this.loadedData : null;
    }

    public Accessor(File file, boolean loadOnCreate) {
        this.file = file;
        if (loadOnCreate) {
            this.readFile();
        }
    }

    @Override
    public String toString() {
        return linkedString4(flagAo & flagAp, flagAq) + this.file + linkedString5(flagAr & flagAs, flagAt)
                + storageBackend + (char) flagAu;
    }

    @Override
    public Object getValueFor(@Nonnull Object path) {
        return this.getValue((String) path);
    }

    @Nonnull
    public List<?> getListForKey(String key) {
        return this.getListOrDefault(key, WrappedList.anyList);
    }

    public Accessor(String fileName, File dataFolder) {
        this(fileName, dataFolder, defaultCreate != 0);
    }

    @Nullable
    public List<String> getStringListOrDefault(String key, @Nullable List<String> defaultValue) {
        if (this.isLoaded()) {
            List<String> list = storageBackend.getStringList2(this.loadedData, key, defaultValue);
            return list == null ? defaultValue : list;
        }
        return defaultValue;
    }

    public boolean isLoaded() {
        return this.loadedData != null ? (flagAk & 1) != 0 : (flagAl & 1) != 0;
    }

    private static void initStrings() {
        try {
            lastLoadTime = 650584922129919589L;
            long key = lastLoadTime ^ 0x52265ed473041c2L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int stage = 1;
            for (int idx = 0; idx < stage; idx++) {
                switch (idx) {
                    case 0: {
                        encryptedStrings[0] = StringCipherD.F("",
                                (byte) 3, 70);
                        encryptedStrings[1] = StringCipherG.C("",
                                (byte) 3, 67);
                        encryptedStrings[2] = StringDecoder7.F("",
                                (byte) 3, 70);
                        encryptedStrings[3] = StringDecoder2.B("",
                                (byte) 3, 66);
                        encryptedStrings[4] = FormatStringDecoderH.C("",
                                (byte) 3, 67);
                        encryptedStrings[5] = StringDecoder20.E("",
                                (byte) 3, 69);
                        encryptedStrings[6] = StringDecoder15.A("",
                                (byte) 3, 65);
                        encryptedStrings[7] = FormatStringDecoderG.B("",
                                (byte) 3, 66);
                        encryptedStrings[8] = FormatStringDecoderA.E("",
                                (byte) 3, 69);
                        encryptedStrings[9] = StringDecoder14.F("",
                                (byte) 3, 70);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = StringCipherF.E("",
                                (byte) 3, 69);
                        encryptedStrings[1] = StringCipherF.B("",
                                (byte) 3, 66);
                        encryptedStrings[2] = FormatStringDecoderB.A("",
                                (byte) 3, 65);
                        encryptedStrings[3] = StringDecoder14.F("",
                                (byte) 3, 70);
                        encryptedStrings[4] = StringDecoder14.D("",
                                (byte) 3, 68);
                        encryptedStrings[5] = StringDecoder2.F("",
                                (byte) 3, 70);
                        encryptedStrings[6] = StringCipherD.E("",
                                (byte) 3, 69);
                        encryptedStrings[7] = StringDecoder14.C("",
                                (byte) 3, 67);
                        encryptedStrings[8] = FormatStringDecoderD.D("",
                                (byte) 3, 68);
                        encryptedStrings[9] = StringDecoder.D("",
                                (byte) 3, 68);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = FormatStringDecoderA.C("",
                                (byte) 3, 67);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = StringDecoder14.D("",
                                (byte) 3, 68);
                        break;
                    }
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    @Nullable
    public List getListFor(Object key, @Nullable List defaultValue) {
        return this.getListOrDefault((String) key, defaultValue);
    }

    @Override
    @Nonnull
    public List getStringsFor(Object key) {
        return this.getStringList((String) key);
    }

    public synchronized boolean loadIfAbsent() {
        try {
            if (this.loadedData == null) {
                if (!FileUtils.createNewFile(this.file)) {
                    throw new IOException(linkedString6(flagD2, flagE) + this.file + linkedString7(flagF, flagG));
                }
                this.readFile();
                return flagH != 0;
            }
            storageBackend.save2(this.loadedData, this.file);
            return flagI != 0;
        } catch (IOException e) {
            ChatLog.b(linkedString8(flagJ, timestampK ^ flagL) + this.file +
                    linkedString9(flagM & flagN, flagO), e);
            return flagP != 0;
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String linkedString0(int mask, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1,
                        MethodHandles.lookup().findStatic(Accessor.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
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

    private static String linkedString1(int mask, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String linkedString2(int mask, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String linkedString3(int mask, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String linkedString4(int mask, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String linkedString5(int mask, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String linkedString6(int mask, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String linkedString7(int mask, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String linkedString8(int mask, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String linkedString9(int mask, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    static {
        defaultSaveFlag = (2 >>> 161 | 2 << -161) & ~0;
        flagD2 = Integer.reverse(0);
        flagE = Long.reverse(-2704724025142484848L);
        flagF = (524288 >>> 179 | 524288 << -179) & ~0;
        flagG = Long.reverse(-2704724025142484848L);
        flagH = Integer.reverse(Integer.MIN_VALUE);
        flagI = 1024 >>> 10 | 1024 << -10;
        flagJ = (4 >>> 1 | 4 << ~1 + 1) & ~0;
        timestampK = Long.reverse(-6451718915114737520L);
        flagL = Long.reverse(8935141660703064064L);
        flagM = Integer.reverse(-1073741824);
        flagN = -1 >>> 73 | -1 << -73;
        flagO = Long.reverse(-2704724025142484848L);
        flagP = Integer.reverse(0);
        flagQ = (0 >>> 96 | 0 << ~96 + 1) & ~0;
        defaultLoad = 134217728 >>> 155 | 134217728 << -155;
        defaultFlagS = Integer.reverse(Integer.MIN_VALUE);
        flagT = Integer.reverse(0);
        flagU = 33554432 >>> 89 | 33554432 << -89;
        flagV = (2 >>> 127 | 2 << -127) & ~0;
        flagW = Long.reverse(-6451718915114737520L);
        flagX = Long.reverse(8935141660703064064L);
        flagY = 2560 >>> 169 | 2560 << ~169 + 1;
        flagZ = Long.reverse(-6451718915114737520L);
        flagAa = Long.reverse(8935141660703064064L);
        flagAb = (0 >>> 203 | 0 << -203) & ~0;
        flagAc = Integer.reverse(0);
        flagAd = Integer.reverse(1610612736);
        flagAe = Long.reverse(-2704724025142484848L);
        flagAf = Integer.reverse(-536870912);
        flagAg = Long.reverse(-6451718915114737520L);
        flagAh = Long.reverse(8935141660703064064L);
        flagAi = 0 >>> 250 | 0 << -250;
        flagAj = 67108864 >>> 26 | 67108864 << ~26 + 1;
        flagAk = 256 >>> 8 | 256 << ~8 + 1;
        flagAl = Integer.reverse(0);
        flagAm = (131072 >>> 49 | 131072 << ~49 + 1) & ~0;
        flagAn = Integer.reverse(0);
        flagAo = Integer.reverse(268435456);
        flagAp = Integer.reverse(-1);
        flagAq = Long.reverse(-2704724025142484848L);
        flagAr = (1207959552 >>> 27 | 1207959552 << -27) & ~0;
        flagAs = Integer.reverse(-1);
        flagAt = Long.reverse(-2704724025142484848L);
        flagAu = Integer.reverse(-1107296256);
        flagAv = Integer.reverse(1342177280);
        flagAw = Integer.reverse(1342177280);
        decryptedStrings = new String[flagAv];
        encryptedStrings = new String[flagAw];
        Accessor.initStrings();
    }

    private static final class CallSiteCache {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray(11);

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int ordinal, Object value, LinkageError error) {
            cells.compareAndSet(ordinal, null, new CallSiteCache(value, error));
            return cells.get(ordinal);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object ... args) {
            Object result;
            try {
                result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite callSite = (CallSite)result;
                if (!callSite.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
            return result;
        }

        static Object constant(MethodHandle bootstrap, Object ... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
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

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
