package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class ServerTasks {

    private static ChatPlugin scheduler;

    private static final Method onlinePlayersMethod;

    private static final Method getServerMethod;

    private static final Method configMethod;

    private static final Field flagField;

    private static int noParamTypes = 0 >>> 28 | 0 << ~28 + 1;

    private static int emptyArgsLength = (0 >>> 208 | 0 << ~208 + 1) & ~0;

    private static int flagA = 0 >>> 176 | 0 << ~176 + 1;

    private static int flagB = (0 >>> 70 | 0 << -70) & ~0;

    private static int flagC = (65536 >>> 144 | 65536 << ~144 + 1) & ~0;

    private static int flagD = Integer.reverse(Integer.MIN_VALUE);

    private static int noArgs = Integer.reverse(0);

    private static int zeroLength = (0 >>> 178 | 0 << ~178 + 1) & ~0;

    private static int maskR2 = (393216 >>> 177 | 393216 << ~177 + 1) & ~0;

    private static long seedS = Long.reverse(-6096157373427226417L);

    private static long seedT = Long.reverse(6341068275337658368L);

    private static int flagU = (4096 >>> 106 | 4096 << ~106 + 1) & ~0;

    private static long seedV = Long.reverse(-6096157373427226417L);

    private static long seedW = Long.reverse(6341068275337658368L);

    private static int flagX = Integer.reverse(Integer.MIN_VALUE);

    private static int flagY = Integer.reverse(0);

    private static int flagZ = Integer.reverse(0);

    private static int maskAa = (335544320 >>> 26 | 335544320 << -26) & ~0;

    private static long seedAb = Long.reverse(-6096157373427226417L);

    private static long seedAc = Long.reverse(6341068275337658368L);

    private static int flagAd = Integer.reverse(0);

    private static int nameIndex = Integer.reverse(1610612736);

    private static long seedAh = Long.reverse(-6096157373427226417L);

    private static long seedAi = Long.reverse(6341068275337658368L);

    private static int maskAk = 58720256 >>> 215 | 58720256 << ~215 + 1;

    private static int maskAl = Integer.reverse(-1);

    private static long seedAm = Long.reverse(-908010602696415025L);

    private static int maskAn = Integer.reverse(268435456);

    private static int maskAo = Integer.reverse(-1);

    private static long seedAp = Long.reverse(-908010602696415025L);

    private static int maskAq = Integer.reverse(-1879048192);

    private static long seedAr = Long.reverse(-6096157373427226417L);

    private static long seedAs = Long.reverse(6341068275337658368L);

    private static int noParams = 0 >>> 48 | 0 << -48;

    private static int maskAu = 640 >>> 38 | 640 << ~38 + 1;

    private static long seedAv = Long.reverse(-6096157373427226417L);

    private static long seedAw = Long.reverse(6341068275337658368L);

    private static int noParamsAlt = (0 >>> 156 | 0 << -156) & ~0;

    private static int maskAy = 720896 >>> 80 | 720896 << -80;

    private static long seedAz = Long.reverse(-908010602696415025L);

    private static int maskBa = 12 >>> 128 | 12 << -128;

    private static long seedBb = Long.reverse(-6096157373427226417L);

    private static long seedBc = Long.reverse(6341068275337658368L);

    private static int flagK = Integer.reverse(Integer.MIN_VALUE);

    private static int maskF = Integer.reverse(0);

    private static int maskG = (-1 >>> 56 | -1 << -56) & ~0;

    private static long seedH = Long.reverse(-908010602696415025L);

    private static int maskI = 33554432 >>> 153 | 33554432 << -153;

    private static long seedJ = Long.reverse(-908010602696415025L);

    private static int maskL = Integer.reverse(0);

    private static int maskM = Integer.reverse(1073741824);

    private static int maskN = Integer.reverse(-1);

    private static long seedO = Long.reverse(-908010602696415025L);

    private static int decodedCount = Integer.reverse(-1342177280);

    private static int encodedCount = (109051904 >>> 119 | 109051904 << ~119 + 1) & ~0;

    private static String[] encodedStrings;

    private static String[] decryptedStrings;

    private static long desKey;

    public static void setScheduler(ChatPlugin scheduler) {
        ServerTasks.scheduler = scheduler;
    }

    public static void runSync(Runnable runnable) {
        scheduler.getChatPluginInstance().execute(ServerTasks.flagB != 0, runnable);
    }

    static {
        decryptedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        initEncodedStrings();

        Method onlinePlayersGetter = null;
        try {
            Bukkit.getServer().getOnlinePlayers();
        } catch (Throwable throwable) {
            try {
                onlinePlayersGetter = Server.class.getMethod(
                        resolveString0(ServerTasks.nameIndex, ServerTasks.seedAh ^ ServerTasks.seedAi),
                        new Class[ServerTasks.noParamTypes]
                );
            } catch (Throwable throwable1) {
                throw new UnsupportedOperationException(
                        resolveString1(ServerTasks.maskAk & ServerTasks.maskAl, ServerTasks.seedAm),
                        throwable1
                );
            }
        }
        Method serverGetter = null;
        Method configGetter = null;
        try {
            Class<?> spigotClass = Class.forName(
                    resolveString2(ServerTasks.maskAn & ServerTasks.maskAo, ServerTasks.seedAp)
            );
            serverGetter = Server.class.getMethod(
                    resolveString3(ServerTasks.maskAq, ServerTasks.seedAr ^ ServerTasks.seedAs),
                    new Class[ServerTasks.noParams]
            );
            configGetter = spigotClass.getMethod(
                    resolveString4(ServerTasks.maskAu, ServerTasks.seedAv ^ ServerTasks.seedAw),
                    new Class[ServerTasks.noParamsAlt]
            );
        } catch (ReflectiveOperationException reflectiveOperationException) {
            // not available on this server; the methods stay null
        }

        Field field;
        try {
            Class<?> paperClass = Class.forName(
                    resolveString6(ServerTasks.maskAy, ServerTasks.seedAz)
            );
            field = paperClass.getField(
                    resolveString5(ServerTasks.maskBa, ServerTasks.seedBb ^ ServerTasks.seedBc)
            );
        } catch (ReflectiveOperationException reflectiveOperationException) {
            field = null;
        }

        onlinePlayersMethod = onlinePlayersGetter;
        getServerMethod = serverGetter;
        configMethod = configGetter;
        flagField = field;
    }

    public static boolean checkConfigFlag() {
        if (ServerTasks.getServerMethod == null || ServerTasks.configMethod == null) {
            return ServerTasks.flagAd != 0;
        }
        try {
            YamlConfiguration config = (YamlConfiguration) ServerTasks.configMethod.invoke(ServerTasks.getServerMethod.invoke(Bukkit.getServer(), new Object[ServerTasks.noArgs]), new Object[ServerTasks.zeroLength]);
            return !config.getBoolean(
                    resolveString9(ServerTasks.maskR2, ServerTasks.seedS ^ ServerTasks.seedT)
            ) && !config.getBoolean(
                    resolveString10(ServerTasks.flagU, ServerTasks.seedV ^ ServerTasks.seedW)
            ) ? (ServerTasks.flagY & 1) != 0 : (ServerTasks.flagX & 1) != 0;
        } catch (ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof UnsupportedOperationException) {
                return ServerTasks.flagZ != 0;
            }
            throw new RuntimeException(
                    resolveString11(ServerTasks.maskAa, ServerTasks.seedAb ^ ServerTasks.seedAc),
                    reflectiveOperationException
            );
        }
    }

    public static CompletableFuture<Void> kickPlayer(Player player, String message) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        if (player.isOnline()) {
            if (Bukkit.getServer().isPrimaryThread()) {
                player.kickPlayer(message);
                future.complete(null);
            } else {
                ServerTasks.runSync(() -> {
                    player.kickPlayer(message);
                    future.complete(null);
                });
            }
        } else {
            future.complete(null);
        }
        return future;
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ServerTasks.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(
                    StringDecoderA2.decodeC("", (byte)17, 67),
                    ServerTasks.class.getClassLoader()
            ))
                    .asType(type));
        } catch (Exception exception) {
            throw new RuntimeException(
                    StringDecoderA2.decodeC("", (byte)17, 67) +
                            name +
                            StringDecoderG.decodeC("", (byte)17, 67) +
                            type.toString(),
                    exception
            );
        }
    }

    public static boolean isFlagSet() {
        try {
            return ServerTasks.flagField == null || !ServerTasks.flagField.getBoolean(null)
                    ? (ServerTasks.maskL & 1) != 0
                    : (ServerTasks.flagK & 1) != 0;
        } catch (ReflectiveOperationException reflectiveOperationException) {
            throw new RuntimeException(
                    resolveString7(ServerTasks.maskM & ServerTasks.maskN, ServerTasks.seedO),
                    reflectiveOperationException
            );
        }
    }

    // Decrypts and caches an encoded string; looked up by its name "a" from the call-site bootstrap.
    private static String a(int n, long l) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long l2 = l ^ 0x1AL ^ 0x3B6304589D976634L;
        if (ServerTasks.decryptedStrings[n] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(
                        StringDecoderG2.decodeA("", (byte)64, 65)
                );
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(l2 >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(l2 << i * 8 >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            ServerTasks.decryptedStrings[n] = new String(cipher.doFinal(Base64.getDecoder().decode(ServerTasks.encodedStrings[n])), StandardCharsets.UTF_8);
        }
        return ServerTasks.decryptedStrings[n];
    }

    private static void initEncodedStrings() {
        try {
            desKey = -930064003909523755L;
            long l2 = desKey ^ 0x3B6304589D976634L;
            Cipher cipher2 = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(l2 >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(l2 << i * 8 >>> 56);
            }
            cipher2.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int n = 1;
            for (int i = 0; i < n; ++i) {
                switch (i) {
                    case 0: {
                        ServerTasks.encodedStrings[0] = StringDecoderF.decodeF("", (byte)52, 70);
                        ServerTasks.encodedStrings[1] = StringDecoderE2.decodeA("", (byte)52, 65);
                        ServerTasks.encodedStrings[2] = StringDecoderF.decodeC("", (byte)52, 67);
                        ServerTasks.encodedStrings[3] = StringDecoderF.decodeD("", (byte)52, 68);
                        ServerTasks.encodedStrings[4] = StringDecoderF.decodeC("", (byte)52, 67);
                        ServerTasks.encodedStrings[5] = StringDecoderB2.decodeB("", (byte)52, 66);
                        ServerTasks.encodedStrings[6] = StringDecoder14.decodeA("", (byte)52, 65);
                        ServerTasks.encodedStrings[7] = DescriptorStrings.decodeD("", (byte)52, 68);
                        ServerTasks.encodedStrings[8] = DescriptorStrings.decodeB("", (byte)52, 66);
                        ServerTasks.encodedStrings[9] = StringDecoderA2.decodeD("", (byte)52, 68);
                        ServerTasks.encodedStrings[10] = StringDecoderF.decodeB("", (byte)52, 66);
                        ServerTasks.encodedStrings[11] = StringDecoderA2.decodeC("", (byte)52, 67);
                        ServerTasks.encodedStrings[12] = DescriptorStringDecoder.decodeA("", (byte)52, 65);
                        break;
                    }
                    case 1: {
                        ServerTasks.encodedStrings[0] = StringDecoderD3.decodeD("", (byte)52, 68);
                        ServerTasks.encodedStrings[1] = DescriptorStrings.decodeD("", (byte)52, 68);
                        ServerTasks.encodedStrings[2] = StringDecoderC3.decodeF("", (byte)52, 70);
                        ServerTasks.encodedStrings[3] = StringDecoderA2.decodeC("", (byte)52, 67);
                        ServerTasks.encodedStrings[4] = ChannelStrings.decodeC("", (byte)52, 67);
                        ServerTasks.encodedStrings[5] = StringDecoderG.decodeB("", (byte)52, 66);
                        ServerTasks.encodedStrings[6] = StringDecoderD3.decodeB("", (byte)52, 66);
                        ServerTasks.encodedStrings[7] = StringDecoderG.decodeA("", (byte)52, 65);
                        ServerTasks.encodedStrings[8] = StringDecoderD3.decodeB("", (byte)52, 66);
                        ServerTasks.encodedStrings[9] = StringDecoderG.decodeC("", (byte)52, 67);
                        ServerTasks.encodedStrings[10] = StringDecoderC.decodeE("", (byte)52, 69);
                        ServerTasks.encodedStrings[11] = StringDecoderD.decodeB("", (byte)52, 66);
                        ServerTasks.encodedStrings[12] = FormatStringDecoderA.decodeE("", (byte)52, 69);
                        break;
                    }
                    case 4: {
                        ServerTasks.encodedStrings[0] = StringDecoderA2.decodeA("", (byte)52, 65);
                        break;
                    }
                    case 2: {
                        ServerTasks.encodedStrings[0] = StringDecoderA2.decodeC("", (byte)52, 67);
                    }
                }
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        try {
            return ServerTasks.onlinePlayersMethod == null
                    ? Bukkit.getServer().getOnlinePlayers()
                    : WrappedSet.of((Player[]) ServerTasks.onlinePlayersMethod.invoke(Bukkit.getServer(), new Object[ServerTasks.emptyArgsLength]));
        } catch (ReflectiveOperationException reflectiveOperationException) {
            throw new RuntimeException(
                    resolveString8(ServerTasks.maskF & ServerTasks.maskG, ServerTasks.seedH),
                    reflectiveOperationException
            );
        }
    }

    public static UUID nameToUuid(String string) {
        return UUID.nameUUIDFromBytes(
                (resolveString12(ServerTasks.maskI, ServerTasks.seedJ) +
                        string).getBytes(StandardCharsets.UTF_8)
        );
    }

    public static void runSync(Consumer<ChatHandler> consumer) {
        scheduler.getChatPluginInstance().execute(ServerTasks.flagC != 0, consumer);
    }

    public static void runAsync(Runnable runnable) {
        scheduler.getChatPluginInstance().execute(ServerTasks.flagD != 0, runnable);
    }

    public static void runAsync(Consumer<ChatHandler> consumer) {
        scheduler.getChatPluginInstance().execute(ServerTasks.flagA != 0, consumer);
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String resolveString0(int p0, long p1) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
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
                        .findStatic(ServerTasks.class, "", bootstrapType()),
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

    private static MethodType resolverType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String resolveString1(int p0, long p1) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveString2(int p0, long p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveString3(int p0, long p1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveString4(int p0, long p1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveString5(int p0, long p1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveString6(int p0, long p1) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveString7(int p0, long p1) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveString8(int p0, long p1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveString9(int p0, long p1) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveString10(int p0, long p1) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveString11(int p0, long p1) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveString12(int p0, long p1) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, each cached once together with any linkage failure.
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);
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
