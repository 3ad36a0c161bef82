package com.prisarel.chat;

import org.yaml.snakeyaml.Yaml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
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
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PluginJarCleaner {
    private static long keyMaskW;
    private static int decryptedCacheSize;
    private static final Yaml yamlParser;
    private static int keyMaskAa;
    private static int keyMaskD;
    private static int keyMaskAn;
    private static int keyMaskAh;
    private static int loopStartT;
    private static int keyMaskB;
    private static int keyMaskX;
    private static long keyMaskAg;
    private static String[] decryptedStrings;
    private static int keyMaskAl;
    private static int loopStartF;
    private static long keyMaskAj;
    private static int keyMaskN;
    private static long keyMaskS;
    private static long keyMaskP;
    private static int keyMaskAd;
    private static int zeroIndexA;
    private static long keyMaskI;
    private static long keyMaskV;
    private static long keyMaskZ;
    private static long cutoffTime;
    private static long keyMaskM;
    private static int keyMaskO;
    private static int keyMaskK;
    private static long keyMaskY;
    private static long keyMaskJ;
    private static final long THIRTY_DAYS_MILLIS = 30L * 24 * 60 * 60 * 1000;
    private static String[] encryptedStrings;
    private static long keyMaskAc;
    private static long keyMaskL;
    private static int zeroIndexC;
    private static int encryptedCacheSize;
    private static long keyMaskAb;
    private static long keyMaskAi;
    private static int keyMaskAf;
    private static long keyMaskAe;
    private static int keyMaskQ;
    private static long decryptionKey;
    private static int keyMaskU;
    private static int keyMaskAk;
    private static long keyMaskR;
    private static long keyMaskAo;
    private static long keyMaskAm;
    private static int zeroIndexE;
    private static int keyMaskH;

    private static Object bootstrap(
            MethodHandles.Lookup forwardedLookup,
            String forwardedMethodName,
            MethodType forwardedMethodType) {
        try {

            MethodHandle delegate = forwardedLookup.findStatic(PluginJarCleaner.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder14.A("", (byte) 6, 65), PluginJarCleaner.class.getClassLoader()));
            MethodHandle adapted = delegate.asType(forwardedMethodType);

            return new MutableCallSite(adapted);
        } catch (Exception e) {
            throw new RuntimeException(ModeStrings.C("", (byte) 6, 67) + forwardedMethodName + ChatTextDecoderEight.C("", (byte) 6, 67) + forwardedMethodType.toString(), e);
        }
    }

    @Nullable
    public static Map<String, Object> readYamlFromJar(File jarFile, String entryPath) {
        if (entryPath == null)
            return null;

        try (JarFile jar = new JarFile(jarFile)) {
            JarEntry entry = jar.getJarEntry(entryPath);
            if (entry == null)
                return null;

            try (InputStream is = jar.getInputStream(entry)) {
                return (Map<String, Object>) yamlParser.load(is);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Looked up by name from the bootstrap method
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        Cipher deCipher;
        SecretKeyFactory factory;

        key ^= (long) 90;
        final long masterKey = key ^ 0x3bce532d6b74b2adL;
        if (decryptedStrings[index] == null) {
            try {
                deCipher = Cipher.getInstance("");
                factory = SecretKeyFactory.getInstance("");
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderA.A("", (byte) 56, 65));
            }

            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (masterKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (masterKey << i * 8 >>> 56);
            }

            deCipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final byte[] decryptedBytes = deCipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index]));
            decryptedStrings[index] = new String(decryptedBytes, StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    private static void initEncryptedStrings() {
        try {
            Cipher deCipher;

            SecretKeyFactory factory;
            decryptionKey = 859670266948742829L;
            final long masterKey = decryptionKey ^ 0x3bce532d6b74b2adL;
            deCipher = Cipher.getInstance("");
            factory = SecretKeyFactory.getInstance("");

            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (masterKey >>> 56);
            for (int into = 1; into < 8; into++) {
                keyBytes[into] = (byte) (masterKey << into * 8 >>> 56);
            }

            deCipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            int counterBurn = 1;

            for (int index = 0; index < counterBurn; index++) {
                switch (index) {
                    case 0: {
                        encryptedStrings[0] = StringDecoderI.B("", (byte) 41, 66);
                        encryptedStrings[1] = StringDecoderH2.D("", (byte) 41, 68);
                        encryptedStrings[2] = StringDecoderF.E("", (byte) 41, 69);
                        encryptedStrings[3] = ByteStringCodecSix.E("", (byte) 41, 69);
                        encryptedStrings[4] = ByteStringCodecNine.C("", (byte) 41, 67);
                        encryptedStrings[5] = StringDecoderH.F("", (byte) 41, 70);
                        encryptedStrings[6] = ChatTextDecoderEight.A("", (byte) 41, 65);
                        encryptedStrings[7] = ChatLiterals.A("", (byte) 41, 65);
                        encryptedStrings[8] = StringDecoder10Helper6.D("", (byte) 41, 68);
                        encryptedStrings[9] = StringDecoder17Helper6.D("", (byte) 41, 68);
                        encryptedStrings[10] = BroadcastLiterals.E("", (byte) 41, 69);
                        encryptedStrings[11] = StringDecoder12Helper6.F("", (byte) 41, 70);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = StringDecoder12Helper6.E("", (byte) 41, 69);
                        encryptedStrings[1] = UtilStrings.D("", (byte) 41, 68);
                        encryptedStrings[2] = ByteStringCodecNine.D("", (byte) 41, 68);
                        encryptedStrings[3] = StringDecoder14.D("", (byte) 41, 68);
                        encryptedStrings[4] = StringDecoderA.A("", (byte) 41, 65);
                        encryptedStrings[5] = StringDecoderH2.F("", (byte) 41, 70);
                        encryptedStrings[6] = ChannelTextDecoder.B("", (byte) 41, 66);
                        encryptedStrings[7] = ChatTextDecoderOne.A("", (byte) 41, 65);
                        encryptedStrings[8] = StringDecoderH2.A("", (byte) 41, 65);
                        encryptedStrings[9] = StringDecoderF.A("", (byte) 41, 65);
                        encryptedStrings[10] = StringDecoderA.D("", (byte) 41, 68);
                        encryptedStrings[11] = StringDecoderG.C("", (byte) 41, 67);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = ChannelTextDecoder.E("", (byte) 41, 69);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = StringDecryptorE.C("", (byte) 41, 67);
                        break;
                    }
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static void cleanFile(PluginFacade<?> plugin, File file) throws IOException {
        if (file.isDirectory()) {
            processDirectory(plugin, file);
            return;
        }

        if (!FileUtils.isOlderThan(file, cutoffTime))
            return;

        if (DebugSettings.isDebugEnabled())
            DebugLog.info(stringSite10(PluginJarCleaner.keyMaskH, PluginJarCleaner.keyMaskI ^ PluginJarCleaner.keyMaskJ) + file + stringSite11(PluginJarCleaner.keyMaskK, PluginJarCleaner.keyMaskL ^ PluginJarCleaner.keyMaskM));

        if (!file.delete()) {
            file.deleteOnExit();
        }
    }

    private static void processDirectory(PluginFacade<?> plugin, File path) throws IOException {
        File[] files = path.listFiles();
        if (files == null)
            return;

        for (File f : files) {
            cleanFile(plugin, f);
        }
    }

    public static void removeStaleJars(PluginFacade<?> plugin, File pluginsFolder) {
        String configFile;

        if (plugin.getChatRefresher().getName2().getMode() == ConfigMode.SECONDARY) {
            configFile = stringSite0(PluginJarCleaner.keyMaskN & PluginJarCleaner.keyMaskO, PluginJarCleaner.keyMaskP);
        } else {
            configFile = stringSite1(PluginJarCleaner.keyMaskQ, PluginJarCleaner.keyMaskR ^ PluginJarCleaner.keyMaskS);
        }
        String currentJarName = plugin.getTimer().getLoaderLocation().getName();

        try {
            File[] files = pluginsFolder.listFiles();
            if (files == null) {
                return;
            }

            for (File file : files) {
                if (file.isDirectory()) {
                    continue;
                }
                String fileName = file.getName();
                if (currentJarName.equals(fileName) || !fileName.endsWith(stringSite2(PluginJarCleaner.keyMaskU, PluginJarCleaner.keyMaskV ^ PluginJarCleaner.keyMaskW))) {
                    continue;
                }
                try {
                    Map<String, Object> map = readYamlFromJar(file, configFile);
                    if (map == null) {
                        continue;
                    }
                    String foundName = (String) map.get(stringSite3(PluginJarCleaner.keyMaskX, PluginJarCleaner.keyMaskY ^ PluginJarCleaner.keyMaskZ));
                    if (!plugin.getName2().equals(foundName) || file.delete()) {
                        continue;
                    }
                    if (DebugSettings.isDebugEnabled()) {
                        DebugLog.warn(stringSite4(PluginJarCleaner.keyMaskAa, PluginJarCleaner.keyMaskAb ^ PluginJarCleaner.keyMaskAc) + fileName + stringSite5(PluginJarCleaner.keyMaskAd, PluginJarCleaner.keyMaskAe));
                    }
                    file.deleteOnExit();
                } catch (Throwable t) {
                    if (DebugSettings.isDebugEnabled()) {
                        DebugLog.warn(stringSite6(PluginJarCleaner.keyMaskAf, PluginJarCleaner.keyMaskAg) + t.getMessage() + stringSite7(PluginJarCleaner.keyMaskAh, PluginJarCleaner.keyMaskAi ^ PluginJarCleaner.keyMaskAj) + fileName + stringSite8(PluginJarCleaner.keyMaskAk & PluginJarCleaner.keyMaskAl, PluginJarCleaner.keyMaskAm));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.warn(stringSite9(PluginJarCleaner.keyMaskAn, PluginJarCleaner.keyMaskAo));
        }
    }

    static {
        PluginJarCleaner.keyMaskB = 0 >>> 67 | 0 << -67;
        PluginJarCleaner.keyMaskD = Integer.reverse(0);
        PluginJarCleaner.zeroIndexC = 0 >>> 81 | 0 << -81;
        PluginJarCleaner.zeroIndexE = Integer.reverse(0);
        PluginJarCleaner.loopStartF = 0 >>> 124 | 0 << -124;
        // thirty days in milliseconds
        PluginJarCleaner.cutoffTime = Long.reverse(5486945274691584L);
        PluginJarCleaner.keyMaskH = 0 >>> 1 | 0 << -1;
        PluginJarCleaner.keyMaskI = Long.reverse((long) -5370667171136112688L);
        PluginJarCleaner.keyMaskJ = Long.reverse((long) 6485183463413514240L);
        PluginJarCleaner.keyMaskK = Integer.reverse(Integer.MIN_VALUE);
        PluginJarCleaner.keyMaskL = Long.reverse((long) -5370667171136112688L);
        PluginJarCleaner.keyMaskM = Long.reverse((long) 6485183463413514240L);
        PluginJarCleaner.keyMaskN = Integer.reverse(1073741824);
        PluginJarCleaner.keyMaskO = Integer.reverse(-1);
        PluginJarCleaner.keyMaskP = Long.reverse((long) -1191326716936292400L);
        PluginJarCleaner.keyMaskQ = (24576 >>> 45 | 24576 << -45) & ~0;
        PluginJarCleaner.keyMaskR = Long.reverse((long) -5370667171136112688L);
        PluginJarCleaner.keyMaskS = Long.reverse((long) 6485183463413514240L);
        PluginJarCleaner.loopStartT = Integer.reverse(0);
        PluginJarCleaner.keyMaskU = Integer.reverse(536870912);
        PluginJarCleaner.keyMaskV = Long.reverse((long) -5370667171136112688L);
        PluginJarCleaner.keyMaskW = Long.reverse((long) 6485183463413514240L);
        PluginJarCleaner.keyMaskX = (320 >>> 134 | 320 << ~134 + 1) & ~0;
        PluginJarCleaner.keyMaskY = Long.reverse((long) -5370667171136112688L);
        PluginJarCleaner.keyMaskZ = Long.reverse((long) 6485183463413514240L);
        PluginJarCleaner.keyMaskAa = Integer.reverse(1610612736);
        PluginJarCleaner.keyMaskAb = Long.reverse((long) -5370667171136112688L);
        PluginJarCleaner.keyMaskAc = Long.reverse((long) 6485183463413514240L);
        PluginJarCleaner.keyMaskAd = Integer.reverse(-536870912);
        PluginJarCleaner.keyMaskAe = Long.reverse((long) -1191326716936292400L);
        PluginJarCleaner.keyMaskAf = 1048576 >>> 209 | 1048576 << ~209 + 1;
        PluginJarCleaner.keyMaskAg = Long.reverse((long) -1191326716936292400L);
        PluginJarCleaner.keyMaskAh = 288 >>> 101 | 288 << ~101 + 1;
        PluginJarCleaner.keyMaskAi = Long.reverse((long) -5370667171136112688L);
        PluginJarCleaner.keyMaskAj = Long.reverse((long) 6485183463413514240L);
        PluginJarCleaner.keyMaskAk = Integer.reverse(1342177280);
        PluginJarCleaner.keyMaskAl = -1 >>> 94 | -1 << -94;
        PluginJarCleaner.keyMaskAm = Long.reverse((long) -1191326716936292400L);
        PluginJarCleaner.keyMaskAn = (-2147483643 >>> 255 | -2147483643 << ~255 + 1) & ~0;
        PluginJarCleaner.keyMaskAo = Long.reverse((long) -1191326716936292400L);
        PluginJarCleaner.decryptedCacheSize = Integer.reverse(805306368);
        PluginJarCleaner.encryptedCacheSize = Integer.reverse(805306368);
        PluginJarCleaner.decryptedStrings = new String[PluginJarCleaner.decryptedCacheSize];
        PluginJarCleaner.encryptedStrings = new String[PluginJarCleaner.encryptedCacheSize];
        initEncryptedStrings();
        yamlParser = new Yaml();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final class CallSiteLinker {

        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(13);

        final Object value;

        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinker(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {

                Object r = bootstrap.invokeWithArguments(args);
                if (!(r instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite) r).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return r;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {

                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError r = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                r = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                r = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                r = new NoSuchFieldError(e.getMessage());
            }
            r.initCause(e.getCause() == null ? e : e.getCause());
            return r;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    private static String stringSite0(int keyInt, long arg) {
        CallSiteLinker res = CallSiteLinker.cells.get(0);
        if (res == null) {
            try {
                res = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                res = CallSiteLinker.keep(0, null, e);
            }
        }

        try {
            return (String) ((CallSite) res.get()).getTarget().invokeExact(keyInt, arg);
        } catch (Throwable e) {
            throw CallSiteLinker.pass(e);
        }

    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinker res = CallSiteLinker.cells.get(1);
        if (res == null) {
            try {
                res = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(PluginJarCleaner.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                res = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
            } catch (LinkageError e) {
                res = CallSiteLinker.keep(1, null, e);
            }
        }

        return (MethodHandle) res.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] classes = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, classes);
    }

    private static MethodType stringSiteType() {
        Class<?>[] classes = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, classes);
    }

    private static String stringSite1(int keyInt, long arg) {
        CallSiteLinker res = CallSiteLinker.cells.get(2);
        if (res == null) {
            try {
                res = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                res = CallSiteLinker.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) res.get()).getTarget().invokeExact(keyInt, arg);
        } catch (Throwable e) {
            throw CallSiteLinker.pass(e);
        }
    }

    private static String stringSite2(int keyInt, long arg) {
        CallSiteLinker res = CallSiteLinker.cells.get(3);
        if (res == null) {
            try {
                res = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                res = CallSiteLinker.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) res.get()).getTarget().invokeExact(keyInt, arg);
        } catch (Throwable e) {
            throw CallSiteLinker.pass(e);
        }
    }

    private static String stringSite3(int keyInt, long arg) {
        CallSiteLinker res = CallSiteLinker.cells.get(4);
        if (res == null) {
            try {
                res = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                res = CallSiteLinker.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) res.get()).getTarget().invokeExact(keyInt, arg);
        } catch (Throwable e) {
            throw CallSiteLinker.pass(e);
        }
    }

    private static String stringSite4(int keyInt, long arg) {
        CallSiteLinker res = CallSiteLinker.cells.get(5);
        if (res == null) {
            try {
                res = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                res = CallSiteLinker.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) res.get()).getTarget().invokeExact(keyInt, arg);
        } catch (Throwable e) {
            throw CallSiteLinker.pass(e);
        }
    }

    private static String stringSite5(int keyInt, long arg) {
        CallSiteLinker res = CallSiteLinker.cells.get(6);
        if (res == null) {
            try {
                res = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                res = CallSiteLinker.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) res.get()).getTarget().invokeExact(keyInt, arg);
        } catch (Throwable e) {
            throw CallSiteLinker.pass(e);
        }
    }

    private static String stringSite6(int keyInt, long arg) {
        CallSiteLinker res = CallSiteLinker.cells.get(7);
        if (res == null) {
            try {
                res = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                res = CallSiteLinker.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) res.get()).getTarget().invokeExact(keyInt, arg);
        } catch (Throwable e) {
            throw CallSiteLinker.pass(e);
        }
    }

    private static String stringSite7(int keyInt, long arg) {
        CallSiteLinker res = CallSiteLinker.cells.get(8);
        if (res == null) {
            try {
                res = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                res = CallSiteLinker.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) res.get()).getTarget().invokeExact(keyInt, arg);
        } catch (Throwable e) {
            throw CallSiteLinker.pass(e);
        }
    }

    private static String stringSite8(int keyInt, long arg) {
        CallSiteLinker res = CallSiteLinker.cells.get(9);
        if (res == null) {
            try {
                res = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                res = CallSiteLinker.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) res.get()).getTarget().invokeExact(keyInt, arg);
        } catch (Throwable e) {
            throw CallSiteLinker.pass(e);
        }
    }

    private static String stringSite9(int keyInt, long arg) {
        CallSiteLinker res = CallSiteLinker.cells.get(10);
        if (res == null) {
            try {
                res = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                res = CallSiteLinker.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) res.get()).getTarget().invokeExact(keyInt, arg);
        } catch (Throwable e) {
            throw CallSiteLinker.pass(e);
        }
    }

    private static String stringSite10(int keyInt, long arg) {
        CallSiteLinker res = CallSiteLinker.cells.get(11);
        if (res == null) {
            try {
                res = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                res = CallSiteLinker.keep(11, null, e);
            }
        }
        try {
            return (String) ((CallSite) res.get()).getTarget().invokeExact(keyInt, arg);
        } catch (Throwable e) {
            throw CallSiteLinker.pass(e);
        }
    }

    private static String stringSite11(int keyInt, long arg) {
        CallSiteLinker res = CallSiteLinker.cells.get(12);
        if (res == null) {
            try {
                res = CallSiteLinker.keep(12, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                res = CallSiteLinker.keep(12, null, e);
            }
        }
        try {
            return (String) ((CallSite) res.get()).getTarget().invokeExact(keyInt, arg);
        } catch (Throwable e) {
            throw CallSiteLinker.pass(e);
        }
    }
}
