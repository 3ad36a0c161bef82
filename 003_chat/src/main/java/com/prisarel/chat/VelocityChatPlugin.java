package com.prisarel.chat;

import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;
import com.velocitypowered.api.util.ProxyVersion;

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
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class VelocityChatPlugin implements ChatApi2 {

    private static int baseIndex = (0 >>> 64 | 0 << -64) & ~0;

    private static long cipherSeedA = Long.reverse(2051978034468354740L);

    private static long cipherSeedB = Long.reverse(-6196953087261802496L);

    private static int offsetA = Integer.reverse(Integer.MIN_VALUE);

    private static long offsetB = Long.reverse(-5297896557400294732L);

    private static int debugEnabled = Integer.reverse(0);

    private static int sendTypeArg = (1 >>> 127 | 1 << -127) & ~0;

    private static long seedOne = Long.reverse(2051978034468354740L);

    private static long seedTwo = Long.reverse(-6196953087261802496L);

    private static int sizeOffset = Integer.reverse(-1073741824);

    private static long keyTwo = Long.reverse(-5297896557400294732L);

    private static int mutedFlag = Integer.reverse(0);

    private static int keyThree = Integer.reverse(536870912);

    private static long seedThree = Long.reverse(-5297896557400294732L);

    private static final int decryptedStringCount = 335544320 >>> 218 | 335544320 << ~218 + 1;

    private static final int encryptedStringCount = 20971520 >>> 54 | 20971520 << ~54 + 1;

    private static final String[] decryptedStrings = new String[decryptedStringCount];

    private static final String[] encryptedStrings = new String[encryptedStringCount];

    private static long cipherSeed;

    static {
        initEncryptedStrings();
    }

    private static void initEncryptedStrings() {
        cipherSeed = 3269550525857160760L;
        final long cipherShift = cipherSeed ^ 0xab02e9cd166218eeL;
        int count = 1;
        try {
            Cipher cipher = Cipher.getInstance(new String(
                    new byte[]{}
                    , StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(
                    new byte[]{}
                    , StandardCharsets.UTF_8));
            final byte[] key = new byte[8];
            key[0] = (byte) (cipherShift >>> 56);
            for (int index = 1; index < 8; ++index) {
                key[index] = (byte) (cipherShift << (index * 8) >>> 56);
            }
            final DESKeySpec desKeySpec = new DESKeySpec(key);
            SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);
            cipher.init(2, secretKey, new IvParameterSpec(new byte[8]));
            for (int level = 0; level < count; ++level) {
                switch (level) {
                    case 0:
                        encryptedStrings[0] = StringTableJ.decode(
                        ""
                        , (byte) 70, 65);
                        encryptedStrings[1] = ByteStringDecoderA.decrypt(
                        ""
                        , (byte) 70, 66);
                        encryptedStrings[2] = StringDecoderE2.reveal(
                        ""
                        , (byte) 70, 69);
                        encryptedStrings[3] = ByteStringDecoder.restore(
                        ""
                        , (byte) 70, 70);
                        encryptedStrings[4] = ChatMotd.reveal(
                        ""
                        , (byte) 70, 69);
                        break;
                    case 1:
                        encryptedStrings[0] = StringTableJ.decrypt(
                        ""
                        , (byte) 70, 66);
                        encryptedStrings[1] = StringDecoderC.decode(
                        ""
                        , (byte) 70, 65);
                        encryptedStrings[2] = StringDecoder03.unscramble(
                        ""
                        , (byte) 70, 68);
                        encryptedStrings[3] = StringDecoderE2.restore(
                        ""
                        , (byte) 70, 70);
                        encryptedStrings[4] = ByteStringDecoder3.decode(
                        ""
                        , (byte) 70, 65);
                        break;
                    case 2:
                        encryptedStrings[0] = StringTableH.restore(
                        ""
                        , (byte) 70, 70);
                        break;
                    case 4:
                        encryptedStrings[0] = MessageProcessor.supplyUnchecked(
                        ""
                        , (byte) 70, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (final Throwable undeclared$) {
            throw rethrow(undeclared$);
        }
    }

    final ChatPlugin plugin;

    public VelocityChatPlugin(ChatPlugin api) {
        plugin = api;
    }

    @Override
    public void close() {
        plugin.onPostEnable();
    }

    @Override
    public ObjectCallback getCallback() {
        return new ServerRegistryAdapter(plugin.enableAsync());
    }

    @Override
    public ObjectCallback getCallbackAlt() {
        return new CommandFilter2(plugin);
    }

    @Override
    public ChatComponent2 getTarget2() {
        ProxyVersion version = plugin.enableAsync().getVersion();
        return new ChatComponent2(version.getName(), version.getVersion(), version.getVersion()
            + decryptSite0(baseIndex, cipherSeedA ^ cipherSeedB) +
            version.getVendor() + decryptSite1(offsetA, offsetB), BuildConstants.platform, debugEnabled != 0);
    }

    @Override
    public DataStorage getSender() {
        return new PluginDataBridge(this);
    }

    @Override
    public PlayerManager getListener() {
        ProxyServer proxy = plugin.enableAsync();
        return new VelocityPlatform(proxy, ProxyConsoleSender.create(proxy, proxy.getConsoleCommandSource()));
    }

    @Override
    public PluginWrapper getRegistry2() {
        return new TaskScheduler2(plugin.getScheduler());
    }

    @Override
    public PacketCodec getMessage() {
        return new ChannelRegistrarBridge(plugin);
    }

    @Override
    public PluginInfo[] getEntries() {
        return plugin.newEntryArray();
    }

    @Override
    public void start() {
        plugin.onPostLoad();
    }

    @Override
    public void reset() {
        plugin.onPreLoad();
    }

    @Override
    public void stop() {
        plugin.onPreEnable();
    }

    @Override
    public void refresh() {
        try {
            Collection<RegisteredServer> servers = plugin.enableAsync().getAllServers();
            if (servers == null || servers.isEmpty())
                return;

            List<String> serverList = servers.stream().map(server -> {
                ServerInfo serverInfo = server.getServerInfo();
                return serverInfo.getName() + decryptSite2(keyThree, seedThree) + serverInfo.getAddress();
            }).collect(Collectors.toList());
            plugin.core.getVersion().getVersion().put(decryptSite3(sendTypeArg, seedOne ^ seedTwo),
                    String.join(decryptSite4(sizeOffset, keyTwo), serverList));
        } catch (NoSuchMethodError ignored) {
        }
    }

    @Override
    public boolean hasTarget(String uuid) {
        return mutedFlag != 0;
    }

    // Looked up by its name "a" in bootstrap; decrypts and caches the string at the given index.
    private static String a(int index, long delta) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long cipherShift = delta ^ 0x55 ^ 0xab02e9cd166218eeL;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(
                        new byte[]{}
                        , StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(
                        new byte[]{}
                        , StandardCharsets.UTF_8));
            } catch (final Exception e) {
                throw new RuntimeException(MaskStringDecoder.reveal(
                    ""
                    ,
                    (byte) 13,
                    69));
            }
            final byte[] key = new byte[8];
            key[0] = (byte) (cipherShift >>> 56);
            for (int index1 = 1; index1 < 8; ++index1) {
                key[index1] = (byte) (cipherShift << (index1 * 8) >>> 56);
            }
            final DESKeySpec desKeySpec = new DESKeySpec(key);
            SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);
            cipher.init(2, secretKey, new IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    // Links a call site to the static decrypt method "a".
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(VelocityChatPlugin.class, new String(
                            new byte[]{'a'}
                            , StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoder20.reveal(
                        ""
                        ,
                        (byte) 111,
                        69), VelocityChatPlugin.class.getClassLoader()))
                    .asType(type));
        } catch (Exception ex) {
            throw new RuntimeException(ByteStringDecoderE.decrypt(
                "",
                (byte) 111, 66
            ) + name + StringDecoderE3.restore(
                "",
                (byte) 111, 70
            ) + type.toString(), ex);
        }
    }

    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(6);

        static CallSiteCache keep(int site, Object value, LinkageError error) {
            cells.compareAndSet(site, null, new CallSiteCache(value, error));
            return cells.get(site);
        }

        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError)
                return (LinkageError) e.getCause();
            LinkageError linkage = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) linkage = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) linkage = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) linkage = new NoSuchFieldError(e.getMessage());
            linkage.initCause(e.getCause() == null ? e : e.getCause());
            return linkage;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(VelocityChatPlugin.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(1, null, e);
            }
        }
        return (MethodHandle) cache.get();
    }

    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    private static String decryptSite0(int arg0, long arg1) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static String decryptSite1(int arg0, long arg1) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decryptSite2(int arg0, long arg1) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decryptSite3(int arg0, long arg1) {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decryptSite4(int arg0, long arg1) {
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
}
