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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

final class PluginGuard implements ChatApi2 {

    private static int flagBitsX = Integer.reverse(Integer.MIN_VALUE);
    private static String[] encryptedStrings;

    private static long seedM = Long.reverse(-7513662714257846518L);
    private static long seedG = Long.reverse(6465510529100173066L);
    private static int flagL = (96 >>> 69 | 96 << -69) & ~0;
    private static long seedJ = Long.reverse(6465510529100173066L);
    private static int flagK = Integer.reverse(0);
    private static int flagBitsA = Integer.reverse(0);
    private static long cipherKeyA = Long.reverse(-7513662714257846518L);
    private static int flagU = Integer.reverse(1610612736);
    private static int flagV = -1 >>> 216 | -1 << -216;
    private static long seedW = Long.reverse(6465510529100173066L);
    private static int flagY = Integer.reverse(-536870912);
    private static long seedZ = Long.reverse(6465510529100173066L);
    private static long cipherKeyB;
    private static int flagE  = 32768 >>> 15 | 32768 << -15;
    private static String[] decryptedStrings;
    private static int flagF  = -1 >>> 236 | -1 << ~236 + 1;
    private static long seedD = Long.reverse(-3602879701896396800L);
    private static long seedN = Long.reverse(-3602879701896396800L);
    private static int flagH = Integer.reverse(1073741824);
    private static int flagI = (-1 >>> 253 | -1 << -253) & ~0;
    private static int flagO = Integer.reverse(536870912);
    private static int flagR = 1048576 >>> 20 | 1048576 << -20;
    private static long seedP = Long.reverse(-7513662714257846518L);
    private static long seedQ = Long.reverse(-3602879701896396800L);
    private static int flagAd = Integer.reverse(-1879048192);
    private static int flagAe = (-1 >>> 120 | -1 << -120) & ~0;
    private static long seedAf = Long.reverse(6465510529100173066L);
    private static int flagS = Integer.reverse(-1610612736);
    private static long seedT = Long.reverse(6465510529100173066L);
    private static int flagAg = 134217728 >>> 27 | 134217728 << ~27 + 1;
    private static int flagAa = (33554432 >>> 246 | 33554432 << -246) & ~0;
    private static int flagAb = Integer.reverse(-1);
    private static long seedAc = Long.reverse(6465510529100173066L);

    private static int decryptedCount = (41943040 >>> 86 | 41943040 << ~86 + 1) & ~0;
    private static int encryptedCount = 40960 >>> 140 | 40960 << -140;

    static {
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        initEncryptedStrings();
    }

    // Decrypts and caches the string at the given index; looked up by the name "a" in bootstrapCallSite.
    private static String a(int index, long key)
    throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException,
    BadPaddingException, IllegalBlockSizeException {
        key ^= 115;
        key ^= 0x8F95DD5B3C51E435L;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(LookupMessages.unscramble("", (byte) 21, 67));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);

            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings[index] =
                new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }

        return decryptedStrings[index];
    }

    @Override
    public boolean hasTarget(String target) {
        int flags = flagK;
        PluginDescriptionFile pluginDescription = plugin.getLoader().getDescription();
        if (!pluginDescription.getName().equals(target)) {
            DebugLog.warn(
            decryptSite0(flagL, seedM ^ seedN) + plugin.getLoader().getName()
                    + decryptSite1(flagO, seedP ^ seedQ)
            );

            flags = flagR;
        }

        if (!pluginDescription.getAuthors().contains(decryptSite2(flagS, seedT))) {
            DebugLog.warn(decryptSite3(flagU & flagV, seedW));
            flags = flagBitsX;
        }

        if (pluginDescription.getWebsite() != null && !pluginDescription.getWebsite().equals(decryptSite4(flagY, seedZ))) {
            DebugLog.warn(
            decryptSite5(flagAa & flagAb, seedAc)
                    + pluginDescription.getWebsite()
                    + decryptSite6(flagAd & flagAe, seedAf)
            );

            flags = flagAg;
        }

        boolean pluginMatched = (flags & 1) != 0;
        return pluginMatched;
    }

    final BukkitChatBootstrap plugin;

    public PluginGuard(BukkitChatBootstrap plugin) {
        this.plugin = plugin;
    }

    @Override
    public void close() {
        plugin.onTick();
    }

    @Override
    public ObjectCallback getCallbackAlt() {
        return new ChatCommandFilter(plugin);
    }

    @Override
    public ObjectCallback getCallback() {
        return new PlayerCacheListener(plugin.enableAsync());
    }

    private static void initEncryptedStrings() {
        try {
            cipherKeyB = 5832734707839163881L;
            long key = cipherKeyB ^ 0x8f95dd5b3c51e435L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int rows = 1;
            for (int row = 0; row < rows; row++) {
                switch (row) {
                    case 0:
                        encryptedStrings[0] = ErrorMessages.decode("", (byte) 26, 65);
                        encryptedStrings[1] = StringDecoderG.resolve("", (byte) 26, 69);
                        encryptedStrings[2] = ChatStringDecoderH.decode("", (byte) 26, 65);
                        encryptedStrings[3] = BaseComponentDecoder.unmask("", (byte) 26, 68);
                        encryptedStrings[4] = MaskStringDecoder.decrypt("", (byte) 26, 66);
                        encryptedStrings[5] = StringDecoderE3.translate("", (byte) 26, 70);
                        encryptedStrings[6] = ByteStringDecoderB.resolve("", (byte) 26, 69);
                        encryptedStrings[7] = ByteStringDecoderE.decrypt("", (byte) 26, 66);
                        encryptedStrings[8] = ByteStringDecoderF.unmask("", (byte) 26, 68);
                        encryptedStrings[9] = XorStringDecoder.decrypt("", (byte) 26, 66);
                        break;

                    case 1:
                        encryptedStrings[0] = ByteStringDecoderE.decode("", (byte) 26, 65);
                        encryptedStrings[1] = StringDecoder4Helper.unscramble("", (byte) 26, 67);
                        encryptedStrings[2] = StringDecoderThirteen.unscramble("", (byte) 26, 67);
                        encryptedStrings[3] = ChatCommands.translate("", (byte) 26, 70);
                        encryptedStrings[4] = ByteStringDecoderE.decrypt("", (byte) 26, 66);
                        encryptedStrings[5] = StringDecoderE3.resolve("", (byte) 26, 69);
                        encryptedStrings[6] = ChatStringDecoderH.translate("", (byte) 26, 70);
                        encryptedStrings[7] = BaseComponentDecoder.decrypt("", (byte) 26, 66);
                        encryptedStrings[8] = ChatStringDecoderH.unmask("", (byte) 26, 68);
                        encryptedStrings[9] = BaseComponentDecoder.translate("", (byte) 26, 70);
                        break;

                    case 2:
                        encryptedStrings[0] = StringDecoderE2.resolve("", (byte) 26, 69);
                        break;

                    case 4:
                        encryptedStrings[0] = StringDecoderE3.decode("", (byte) 26, 65);
                        break;

                    default:
                        break;
                }
            }

        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public CallSiteCache getListener() {
        return new PluginListener(plugin.getLoader());
    }

    @Override
    public void reset() {
        plugin.onReload();
    }

    @Override
    public ApiHandle createHandle() {
        return new GuardApiHandle(this);
    }

    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String methodName, MethodType methodType) {
        try {
            return new MutableCallSite(
                    lookup.findStatic(
                            PluginGuard.class,
                            new String(new byte[]{97}, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(
                                            StringDecoderH.resolve("", (byte) 73, 69),
                                            PluginGuard.class.getClassLoader()))
                            .asType(methodType));
        } catch (Exception e) {
            throw new RuntimeException(
                    ChatStringDecoderB.decrypt("", (byte) 73, 66)
                            + methodName
                            + MuteStringDecoder.decode("", (byte) 73, 65)
                            + methodType.toString(),
                    e);
        }
    }

    @Override
    public ConsoleAccess getConsole() {
        Server server = plugin.enableAsync();
        return new BukkitConsoleAccess(server, ConsoleSenders.wrap(server, server.getConsoleSender()));
    }

    @Override
    public void prepare() {
        plugin.prepare();
    }

    @Override
    public PluginService getService() {
        return new BukkitPluginService(plugin);
    }

    @Override
    public void release() {
        plugin.release();
    }

    @Override
    public ChatModule[] getModules() {
        return plugin.getModules();
    }

    @Override
    public void initialize() {
        try {
            // Touches the version-dependent helper classes so they load up front.
            if (PlatformVersion.current().matches(PlatformVersion.REQUIRED)) {
                PlatformVersion.current();
                ComponentSupport.load();
                ReflectionSupport.load();
                ServerEnvironment.get();
                ColorCode.values();
                TextFormatter.setup();
            }
            ListenerRegistrar.register(plugin);
            return;
        } catch (Throwable e) {
            throw new RuntimeException(decryptSite7(flagH & flagI, seedJ), e);
        }
    }

    @Override
    public ServerInfo getServerInfo() {
        Server server = plugin.enableAsync();
        return new ServerInfo(server.getName(), server.getVersion(),
                decryptSite8(flagBitsA, cipherKeyA ^ seedD) + server.getBukkitVersion() + decryptSite9(flagE & flagF, seedG)
                        + server.getVersion(),
                Platform.CURRENT,
                ServerEnvironment.get().getDetails());
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Each decryptSite links lazily to the bootstrap call site and forwards to it.
    private static String decryptSite0(int index, long key) {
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
                        .findStatic(PluginGuard.class, "", bootstrapType()),
                        null);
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

    private static String decryptSite1(int index, long key) {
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

    private static String decryptSite2(int index, long key) {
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

    private static String decryptSite3(int index, long key) {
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

    private static String decryptSite4(int index, long key) {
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

    private static String decryptSite5(int index, long key) {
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

    private static String decryptSite6(int index, long key) {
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

    private static String decryptSite7(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite8(int index, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite9(int index, long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Holds each lazily linked value, or the linkage error to rethrow on use.
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);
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
}
