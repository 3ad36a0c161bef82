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
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

@SuppressWarnings({"unchecked", "rawtypes"})
public class VelocityChatPlugin implements ChatModule {

    private static int vendorMask = 0 >>> 143 | 0 << -143;

    private static int keyE;

    private static int keyH;

    private static int lengthQ;

    private static int flagG;

    private static int lengthP;

    private static long keyF;

    private static long keyL;

    private static long keyO;

    private static int maskB;

    private static int keyJ;

    private static long keyK;

    private static String[] encryptedStrings;

    private static long keyD;

    private static int flagM;

    private static long keyI;

    private static long keyC;

    private static String[] bridge;

    private static int keyN;

    static {
        maskB = ((-1 >>> 225) | (-1 << -225)) & ~0;
        keyD = (Long.reverse(-4073122616204480994L));
        keyE = ((8388608 >>> 87) | (8388608 << -87)) & ~0;
        keyF = (Long.reverse(-4073122616204480994L));
        flagG = 0 >>> 244 | 0 << -244;
        keyH = ((4194304 >>> 21) | (4194304 << -21));
        keyI = (Long.reverse(-4073122616204480994L));
        keyJ = (Integer.reverse(-1073741824));
        keyK = (Long.reverse(2267945659133177374L));
        keyL = (Long.reverse(-2882303761517117440L));
        flagM = 0 >>> 239 | 0 << -239;
        keyN = (((1 >>> 30) | (1 << -30)) & ~0);
        keyO = (Long.reverse(-4073122616204480994L));
        lengthP = (Integer.reverse(-1610612736));
        lengthQ = 81920 >>> 78 | 81920 << -78;
        bridge = new String[lengthP];
        encryptedStrings = new String[lengthQ];
        initEncryptedStrings();
    }

    final ProxyChatBootstrap proxy;

    @Generated
    public VelocityChatPlugin(ProxyChatBootstrap proxy) {
        this.proxy = proxy;
    }

    @Override
    public MessageHandler2 getOutputHandler() {
        return new PlayerSessionListener2(proxy.getProxyServer());
    }

    private static Object bootstrapSite(MethodHandles.Lookup callerClass, String dynMethodName, MethodType dynMethodType) {
        try {
            return new MutableCallSite(
                    (callerClass.findStatic(
                            VelocityChatPlugin.class,
                            new String(new byte[] { 97 }, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(
                                    MethodDescriptorDecoder.decode("", (byte) 66, 68),
                                    VelocityChatPlugin.class.getClassLoader()))
                            .asType(dynMethodType)));
        } catch (Exception e) {
            throw new RuntimeException(
                    DesStringDecoder.decrypt("", (byte) 66, 67)
                            + dynMethodName
                            + PackedStringDecoder.decode("", (byte) 66, 68)
                            + dynMethodType.toString(),
                    e);
        }
    }

    @Override
    public PluginDescriptor[] getPluginDescriptors() {
        return proxy.createServerArray();
    }


    @Override
    public PlayerRegistry getTaskQueue() {
        ProxyServer server = proxy.getProxyServer();
        return new VelocityPlatform(server, VelocityConsoleSender.create(server, server.getConsoleCommandSource()));
    }


    @Override
    public void flush() {
        proxy.onShutdownF();
    }

    @Override
    public void disable() {
        proxy.onShutdownD();
    }

    @Override
    public DataStorage getDataStorage() {
        return new DataStorageAdapter(this);
    }


    @Override
    public void reset() {
        proxy.onShutdownC();
    }


    @Override
    public void enable() {
        proxy.onShutdownF2();
    }


    @Override
    public TaskScheduler getResourceTracker() {
        return new ChatShutdownScheduler(proxy.getVelocityLoader());
    }


    @Override
    public PacketCodec getEventBus() {
        return new ChannelRegistrationHandler(proxy);
    }


    @Override
    public ChatSettings4 getSettings() {
        ProxyVersion version = proxy.getProxyServer().getVersion();
        return new ChatSettings4(version.getName(), version.getVersion(),
                (version.getVersion()) + decryptSite0(vendorMask & maskB, keyD) + version.getVendor() + decryptSite1(keyE, keyF),
                ConfigMode.PRIMARY, flagG != 0);
    }


    @Override
    public void start() {
        try {
            Collection<RegisteredServer> serverCollection = proxy.getProxyServer().getAllServers();
            if (serverCollection != null && !serverCollection.isEmpty()) {
                List<String> serverList = serverCollection.stream().map(server -> {
                    ServerInfo info = server.getServerInfo();
                    return info.getName() + decryptSite2(keyN, keyO) + info.getAddress();
                }).collect(Collectors.toList());
                proxy.getChatRefresher().getPluginFile().log(decryptSite3(keyH, keyI), String.join(decryptSite4(keyJ, (keyK ^ keyL)), serverList));
            }
        } catch (NoSuchMethodError ignored) {
        }
    }

    // Keeps the name "a": bootstrapSite looks this method up by that name.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long rebinded = (key ^ 27L) ^ 0x62f753d75f145823L;
        if (bridge[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringCipherE.decryptMessage("", (byte) 121, 66));
            }

            byte[] eBytes = new byte[8];
            eBytes[0] = (byte) ((rebinded) >>> 56L);
            for (int i = 1; i < 8; ++i) {
                eBytes[i] = (byte) ((rebinded) << i * 8 >>> 56L);
            }

            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(eBytes)), new IvParameterSpec(new byte[8]));
            bridge[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return bridge[index];
    }

    @Override
    public MessageHandler2 getMessageHandler() {
        return new CommandFilter(proxy);
    }

    @Override
    public boolean matches(String s) {
        return flagM != 0;
    }


    private static void initEncryptedStrings() {
        try {
            keyC = 8680021333217287928L;

            long rebinded = (keyC ^ 0x62f753d75f145823L);
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] eBytes = new byte[8];

            eBytes[0] = (byte) ((rebinded) >>> 56L);
            int init = 1;
            while (init < 8) {
                eBytes[init] = (byte) ((rebinded) << init * 8 >>> 56L);
                init = init + 1;
            }

            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(eBytes)), new IvParameterSpec(new byte[8]));
            init = 1;
            int i = 0;
            while (i < init) {
                switch (i) {
                    case 0: {
                        encryptedStrings[0] = (StringDecoderFive.decode("", (byte) 58, 69));
                        encryptedStrings[1] = (MethodDescriptorDecoder.decode("", (byte) 58, 68));
                        encryptedStrings[2] = (PackedStringDecoder.unpack("", (byte) 58, 67));
                        encryptedStrings[3] = (StringCipherB.decrypt("", (byte) 58, 65));
                        encryptedStrings[4] = (PackedStringDecoder.decode("", (byte) 58, 68));
                        break;
                    } case 2: {
                        encryptedStrings[0] = (StringDecoderM.unpack("", (byte) 58, 66));
                        break;
                    } case 1: {
                        encryptedStrings[0] = (StringDecryptorZ.decrypt("", (byte) 58, 68));
                        encryptedStrings[1] = (ErrorMessageDecoderOne.decode("", (byte) 58, 69));
                        encryptedStrings[2] = (DesStringDecoder.decrypt("", (byte) 58, 67));
                        encryptedStrings[3] = (StringCipherE.decrypt("", (byte) 58, 67));
                        encryptedStrings[4] = (StringDecoderM.decode("", (byte) 58, 68));
                        break;
                    } case 4: {
                        (encryptedStrings)[0] = (StringDecoderHelper6.decode("", (byte) 58, 69));
                        break;
                    }
                }
                i = i + 1;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }




    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static
    String decryptSite0(int i0, long l1) {
        CallSiteCache g;
        if ((g = CallSiteCache.cells.get(0)) == null) {
            try {
                g =
                CallSiteCache.
                keep(0,CallSiteCache.createSite(bootstrapHandle(),MethodHandles.lookup(),"",decryptType()),null)
                ;
            } catch (LinkageError x) {
                g = CallSiteCache.keep(0,null,x);
            }
        }
        try {
            return
            /*invoke-custom*/
            /*decrypt*/(String)((CallSite)g.
            get()).getTarget().invokeExact(i0,l1)
            ;
        } catch (Throwable x) {
            throw CallSiteCache.pass(x);
        }
    }
    private static
    MethodHandle bootstrapHandle() {
        CallSiteCache g;
        if ((g = CallSiteCache.cells.get(1)) == null) {
            try {
                g =
                CallSiteCache.
                keep(1,MethodHandles.lookup().findStatic(VelocityChatPlugin.class,"",bootstrapMethodType()),null)
                ;
            } catch (ReflectiveOperationException x) {
                g = CallSiteCache.keep(1,null,CallSiteCache.failure(x));
            } catch (LinkageError x) {
                g = CallSiteCache.keep(1,null,x);
            }
        }
        return
        (MethodHandle)g.get()
        ;
    }
    private static
    MethodType bootstrapMethodType() {
        Class<?>[] p =
        {MethodHandles.Lookup.class,String.class,MethodType.class}
        ;
        return
        MethodType.methodType(Object.class,p)
        ;
    }
    private static
    MethodType decryptType() {
        Class<?>[] p =
        {int.class,long.class}
        ;
        return
        MethodType.methodType(String.class,p)
        ;
    }

    private static
    String decryptSite1(int i0, long l1) {
        CallSiteCache g;
        if ((g = CallSiteCache.cells.get(2)) == null) {
            try {
                g =
                CallSiteCache.
                keep(2,CallSiteCache.createSite(bootstrapHandle(),MethodHandles.lookup(),"",decryptType()),null)
                ;
            } catch (LinkageError x) {
                g = CallSiteCache.keep(2,null,x);
            }
        }
        try {
            return
            /*invoke-custom*/
            /*decrypt*/(String)((CallSite)g.
            get()).getTarget().invokeExact(i0,l1)
            ;
        } catch (Throwable x) {
            throw CallSiteCache.pass(x);
        }
    }

    private static
    String decryptSite2(int i0, long l1) {
        CallSiteCache g;
        if ((g = CallSiteCache.cells.get(3)) == null) {
            try {
                g =
                CallSiteCache.
                keep(3,CallSiteCache.createSite(bootstrapHandle(),MethodHandles.lookup(),"",decryptType()),null)
                ;
            } catch (LinkageError x) {
                g = CallSiteCache.keep(3,null,x);
            }
        }
        try {
            return
            /*invoke-custom*/
            /*decrypt*/(String)((CallSite)g.
            get()).getTarget().invokeExact(i0,l1)
            ;
        } catch (Throwable x) {
            throw CallSiteCache.pass(x);
        }
    }

    private static
    String decryptSite3(int i0, long l1) {
        CallSiteCache g;
        if ((g = CallSiteCache.cells.get(4)) == null) {
            try {
                g =
                CallSiteCache.
                keep(4,CallSiteCache.createSite(bootstrapHandle(),MethodHandles.lookup(),"",decryptType()),null)
                ;
            } catch (LinkageError x) {
                g = CallSiteCache.keep(4,null,x);
            }
        }
        try {
            return
            /*invoke-custom*/
            /*decrypt*/(String)((CallSite)g.
            get()).getTarget().invokeExact(i0,l1)
            ;
        } catch (Throwable x) {
            throw CallSiteCache.pass(x);
        }
    }

    private static
    String decryptSite4(int i0, long l1) {
        CallSiteCache g;
        if ((g = CallSiteCache.cells.get(5)) == null) {
            try {
                g =
                CallSiteCache.
                keep(5,CallSiteCache.createSite(bootstrapHandle(),MethodHandles.lookup(),"",decryptType()),null)
                ;
            } catch (LinkageError x) {
                g = CallSiteCache.keep(5,null,x);
            }
        }
        try {
            return
            /*invoke-custom*/
            /*decrypt*/(String)((CallSite)g.
            get()).getTarget().invokeExact(i0,l1)
            ;
        } catch (Throwable x) {
            throw CallSiteCache.pass(x);
        }
    }

    // Lazily linked call sites and handles, one slot per site, kept once linked or failed.
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(6);

        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static
        CallSiteCache keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new CallSiteCache(value, error));
            return cells.get(slot);
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        static
        Object createSite(MethodHandle bootstrap, Object... args) {
            try {
                Object callSite = bootstrap.invokeWithArguments(args);
                if (!(callSite instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) callSite).getTarget().type().equals((MethodType) args[2]))
                    throw new WrongMethodTypeException();
                return callSite;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static
        Object createConstant(MethodHandle bootstrap, Object... args) {
            try {
                MethodType type = bootstrap.type();
                if (type.parameterCount() < 2 || type.parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static
        LinkageError failure(ReflectiveOperationException x) {
            if (x.getCause() instanceof LinkageError)
                return (LinkageError) x.getCause();
            LinkageError e = new IncompatibleClassChangeError(x.getMessage());
            if (x instanceof IllegalAccessException)
                e = new IllegalAccessError(x.getMessage());
            if (x instanceof NoSuchMethodException)
                e = new NoSuchMethodError(x.getMessage());
            if (x instanceof NoSuchFieldException)
                e = new NoSuchFieldError(x.getMessage());
            e.initCause(x.getCause() == null ? x : x.getCause());
            return e;
        }

        static <T extends Throwable>
        RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
