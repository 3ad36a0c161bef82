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
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;

final class BungeePluginBridge implements ChatModule {

    final PluginHost plugin;

    @Override
    public void start() {
        try {
            Map<String, ServerInfo> servers = plugin.getServers();
            if (servers == null || servers.isEmpty()) {
                return;
            }
            List<String> formatted = servers.entrySet().stream()
                    .map(entry -> entry.getKey() + decryptString0(keyIntA, keyLongF) + entry.getValue().getSocketAddress())
                    .collect(Collectors.toList());

            plugin.getChatRefresher().getPluginFile()
                    .log(decryptString1(keyIntD, keyLongB), String.join(decryptString2(keyIntB, keyLongC), formatted));
        } catch (NoSuchMethodError ignored) {}
    }

    @Override
    public ChatSettings4 getSettings() {
        ProxyServer server = plugin.getProxy();
        ConfigMode part = ConfigMode.SECONDARY;
        return new ChatSettings4(server.getName(), server.getVersion(), server.getVersion(), part, flagBits != 0);
    }

    @Override
    public MessageHandler2 getOutputHandler() {
        return new PlayerSessionListener(plugin.getProxy());
    }

    @Override
    public void flush() {
        plugin.runReload();
    }

    @Override
    public PacketCodec getEventBus() {
        return new ChannelRegistrar2(plugin);
    }


    @Override
    public PluginDescriptor[] getPluginDescriptors() {
        return plugin.getDescriptors();
    }

    @Override
    public DataStorage getDataStorage() {
        return new YamlConfigAdapter(this);
    }

    @Override
    public TaskScheduler getResourceTracker() {
        return new BungeeTaskScheduler(plugin.getOwner());
    }

    @Override
    public PlayerRegistry getTaskQueue() {
        ProxyServer server = plugin.getProxy();
        CommandSender consoleSender = server.getConsole();
        return new BungeePlatform(server, BungeeSender.wrap(server, consoleSender));
    }

    @Override
    public MessageHandler2 getMessageHandler() {
        return new ChatFilter(plugin);
    }

    @Override
    public void enable() {
        plugin.runStartup();
    }

    @Override
    public void disable() {
        plugin.runCleanup();
    }

    // Returns true when the plugin name or the author differs from the expected values
    @Override
    public boolean matches(String pluginName) {
        int flags = resultFlags;
        Plugin bungeePlugin = plugin.getOwner();
        PluginDescription description = bungeePlugin.getDescription();
        if (!description.getName().equals(pluginName)) {
            DebugLog.log(decryptString3(keyIntC, keyLongG ^ keyLongH) + description.getName() + decryptString4(keyIntE, keyLongI ^ keyLongJ));
            flags = maskBitC;
        }
        if (!description.getAuthor().equals(decryptString5(keyIntF, keyLongD))) {
            DebugLog.log(decryptString6(maskD, keyLongE));
            flags = maskE;
        }
        return (flags & 1) != 0;
    }

    @Override
    public void reset() {
        plugin.runShutdown();
    }

    private static int keyIntA;
    private static long keyLongB;
    private static long keyLongC;
    private static long keyLongD;
    private static long keyLongE;
    private static long keyLongF;
    private static long keyLongG;
    private static int keyIntB;
    private static int keyIntC;
    private static int keyIntD;
    private static int keyIntE;
    private static int keyIntF;
    private static long keyLongH;
    private static long keyLongI;
    private static long keyLongJ;
    private static int maskBitC;
    private static int maskD;
    private static int maskE;
    private static int resultFlags;
    private static String[] decryptCache;
    private static String[] decryptTable;
    private static long cipherSeed;
    private static int flagBits;

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable error) throws T {
        throw (T) error;
    }

    private static int arraySizeA;
    private static int arraySizeB;

    private static void initDecryptTable() {
        try {
            cipherSeed = 4248046702022473919L;
            long cipherKey = cipherSeed ^ 0xb55609eed69c7485L;

            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(cipherKey >>> 56);
            for(int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(cipherKey << (i * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int index = 1;
            for (int i = 0; i < index; i++) {
                switch (i) {
                    case 0:
                        decryptTable[0] = StringDecoder12Helper6.decrypt("", (byte)115, 66);
                        decryptTable[1] = StringDecoderSix.unmask("", (byte)115, 67);
                        decryptTable[2] = StringDecoderB.reveal("", (byte)115, 70);
                        decryptTable[3] = StringDecoderF.unscramble("", (byte)115, 68);
                        decryptTable[4] = StringDecoderHelper6.unmask("", (byte)115, 67);
                        decryptTable[5] = StringDecoderSix.unmask("", (byte)115, 67);
                        decryptTable[6] = ChunkStringDecoder.unmask("", (byte)115, 67);
                        break;
                    case 1:
                        decryptTable[0] = StringDecoderH3.unscramble("", (byte)115, 68);
                        decryptTable[1] = ChunkStringDecoder.decrypt("", (byte)115, 66);
                        decryptTable[2] = ChatLiterals.unmask("", (byte)115, 67);
                        decryptTable[3] = StringDecoderC.restore("", (byte)115, 69);
                        decryptTable[4] = StringDecoderF.reveal("", (byte)115, 70);
                        decryptTable[5] = StringDecoderH3.unmask("", (byte)115, 67);
                        decryptTable[6] = ChunkStringDecoder.unmask("", (byte)115, 67);
                        break;
                    case 2:
                        decryptTable[0] = StringDecoderK.unmask("", (byte)115, 67);
                        break;
                    case 4:
                        decryptTable[0] = ByteStringCodecNine.decode("", (byte)115, 65);
                        break;
                }
            }
        } catch(Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Looked up by the name "a" in bootstrapCallSite
    private static String a(int cacheIdx, long keyLong) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = keyLong ^ 0x63L ^ 0xb55609eed69c7485L;
        if (decryptCache[cacheIdx] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderA.decrypt("", (byte)78, 66));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for(int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(key << (i * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            byte[] encrypted = Base64.getDecoder().decode(decryptTable[cacheIdx]);
            decryptCache[cacheIdx] = new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
        }
        return decryptCache[cacheIdx];
    }

    static {
        keyIntA = Integer.reverse(1073741823 + 536870913);
        keyIntB = Integer.reverse(Integer.MIN_VALUE);
        keyLongB = Long.reverse(4259713551329406812L);
        keyLongC = Long.reverse(4259713551329406812L);
        keyLongD = Long.reverse(4259713551329406812L);
        keyLongE = Long.reverse(4259713551329406812L);
        keyLongF = Long.reverse(4259713551329406812L);
        keyLongG = Long.reverse(-207857279022125220L);
        keyLongH = Long.reverse(-4179340454199820288L);
        keyLongI = Long.reverse(-207857279022125220L);
        keyLongJ = Long.reverse(-4179340454199820288L);
        keyIntC = Integer.reverse(1073741824);
        keyIntD = (0 >>> 241 | 0 << -241) & ~(~0);
        keyIntE = Integer.reverse(-1073741824);
        keyIntF = Integer.reverse(536870912);
        flagBits = Integer.reverse(0);
        maskBitC = ((32768 >>> 15) | (32768 << -15));
        maskD = (((655360 >>> 177) | ((655360) << -177)) & ~(~0));
        maskE = (((2 >>> 65) | (2 << -65)) & (~(~(~(~(~(~(~0))))))));
        resultFlags = ((0 >>> 14) | (0 << -14));

        arraySizeA = Integer.reverse(-536870912);
        arraySizeB = Integer.reverse(-536870912);
        decryptCache = new String[arraySizeA];
        decryptTable = new String[arraySizeB];
        initDecryptTable();
    }

    // Links the call sites to the static method "a" with the decoded descriptor
    private static Object bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            MethodType realType = MethodType.fromMethodDescriptorString(StringDecoder19Helper6.reveal("", (byte)39, 70), BungeePluginBridge.class.getClassLoader());
            MethodHandle method = caller.findStatic(BungeePluginBridge.class, new String(new byte[]{ 'a' }, StandardCharsets.UTF_8), realType);
            MutableCallSite callSite = new MutableCallSite(method.asType(type));
            return callSite;
        } catch(Exception e) {
            throw new RuntimeException(StringDecoderH2.reveal("", (byte)39, 70) + name + ByteStringCodecTwelve.unmask("", (byte)39, 67) + type.toString(), e);
        }
    }

    private static MethodType callSiteType() {
        Class<?>[] types = { Integer.TYPE, Long.TYPE };
        return MethodType.methodType(String.class, types);
    }
    private static MethodType bootstrapType() {
        Class<?>[] types = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, types);
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage resolved = CallSiteLinkage.cells.get(1);
        if (resolved == null) {
            try {
                resolved = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(BungeePluginBridge.class, "", bootstrapType()), null);
            } catch(ReflectiveOperationException e) {
                resolved = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch(LinkageError e) {
                resolved = CallSiteLinkage.keep(1, null, e);
            }
        }
        return (MethodHandle)resolved.get();
    }

    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;
        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        static CallSiteLinkage keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new CallSiteLinkage(value, error));
            return cells.get(slot);
        }
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
        static Object link(MethodHandle bootstrap, Object... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch(Error e) {
                throw e;
            } catch(Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch(Error e) {
                throw e;
            } catch(Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError)error.getCause();
            }
            LinkageError erasure = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                erasure = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                erasure = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                erasure = new NoSuchFieldError(error.getMessage());
            }
            erasure.initCause(error.getCause() != null ? error.getCause() : error);
            return erasure;
        }
        static <T extends Throwable> RuntimeException passThrough(Throwable error) throws T {
            throw (T)error;
        }
    }

    private static String decryptString0(int encId, long keyLong) {
        CallSiteLinkage resolved = CallSiteLinkage.cells.get(0);
        if(resolved == null) {
            try {
                resolved = CallSiteLinkage.keep(0, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch(LinkageError e) {
                resolved = CallSiteLinkage.keep(0, null, e);
            }
        }
        try {
            return (String)((CallSite)resolved.get()).getTarget().invokeExact(encId, keyLong);
        } catch(Throwable t) {
            throw CallSiteLinkage.passThrough(t);
        }
    }

    private static String decryptString1(int encId, long keyLong) {
        CallSiteLinkage resolved = CallSiteLinkage.cells.get(2);
        if(resolved == null) {
            try {
                resolved = CallSiteLinkage.keep(2, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch(LinkageError e) {
                resolved = CallSiteLinkage.keep(2, null, e);
            }
        }
        try {
            return (String)((CallSite)resolved.get()).getTarget().invokeExact(encId, keyLong);
        } catch(Throwable t) {
            throw CallSiteLinkage.passThrough(t);
        }
    }

    private static String decryptString2(int encId, long keyLong) {
        CallSiteLinkage resolved = CallSiteLinkage.cells.get(3);
        if(resolved == null) {
            try {
                resolved = CallSiteLinkage.keep(3, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch(LinkageError e) {
                resolved = CallSiteLinkage.keep(3, null, e);
            }
        }
        try {
            return (String)((CallSite)resolved.get()).getTarget().invokeExact(encId, keyLong);
        } catch(Throwable t) {
            throw CallSiteLinkage.passThrough(t);
        }
    }

    private static String decryptString3(int encId, long keyLong) {
        CallSiteLinkage resolved = CallSiteLinkage.cells.get(4);
        if(resolved == null) {
            try {
                resolved = CallSiteLinkage.keep(4, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch(LinkageError e) {
                resolved = CallSiteLinkage.keep(4, null, e);
            }
        }
        try {
            return (String)((CallSite)resolved.get()).getTarget().invokeExact(encId, keyLong);
        } catch(Throwable t) {
            throw CallSiteLinkage.passThrough(t);
        }
    }

    private static String decryptString4(int encId, long keyLong) {
        CallSiteLinkage resolved = CallSiteLinkage.cells.get(5);
        if(resolved == null) {
            try {
                resolved = CallSiteLinkage.keep(5, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch(LinkageError e) {
                resolved = CallSiteLinkage.keep(5, null, e);
            }
        }
        try {
            return (String)((CallSite)resolved.get()).getTarget().invokeExact(encId, keyLong);
        } catch(Throwable t) {
            throw CallSiteLinkage.passThrough(t);
        }
    }

    private static String decryptString5(int encId, long keyLong) {
        CallSiteLinkage resolved = CallSiteLinkage.cells.get(6);
        if(resolved == null) {
            try {
                resolved = CallSiteLinkage.keep(6, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch(LinkageError e) {
                resolved = CallSiteLinkage.keep(6, null, e);
            }
        }
        try {
            return (String)((CallSite)resolved.get()).getTarget().invokeExact(encId, keyLong);
        } catch(Throwable t) {
            throw CallSiteLinkage.passThrough(t);
        }
    }

    private static String decryptString6(int encId, long keyLong) {
        CallSiteLinkage resolved = CallSiteLinkage.cells.get(7);
        if(resolved == null) {
            try {
                resolved = CallSiteLinkage.keep(7, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch(LinkageError e) {
                resolved = CallSiteLinkage.keep(7, null, e);
            }
        }
        try {
            return (String)((CallSite)resolved.get()).getTarget().invokeExact(encId, keyLong);
        } catch(Throwable t) {
            throw CallSiteLinkage.passThrough(t);
        }
    }

    public BungeePluginBridge(PluginHost plugin) {
        this.plugin = plugin;
    }
}
