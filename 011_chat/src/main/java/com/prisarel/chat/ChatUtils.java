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

import javax.annotation.Nullable;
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

public class ChatUtils {

    private static ChatPluginHost dispatcher;
    private static final Method onlinePlayersGetter;
    private static final Method configHolderGetter;
    private static final Method yamlConfigGetter;
    private static final boolean hasNewApi;
    private static final Field flagField;

    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    private static long stringKey;

    // Keys handed to the string table for each lookup site
    private static final long playersErrorSeed = Long.reverse(-7419209552737154701L);
    private static final long uuidPrefixSeed = Long.reverse(-7419209552737154701L);
    private static final long configErrorSeed = Long.reverse(-357565337020216973L);
    private static final long configErrorMask = Long.reverse(7061644215716937728L);
    private static final long flagErrorSeed = Long.reverse(-357565337020216973L);
    private static final long flagErrorMask = Long.reverse(7061644215716937728L);
    private static final long firstConfigKeySeed = Long.reverse(-357565337020216973L);
    private static final long firstConfigKeyMask = Long.reverse(7061644215716937728L);
    private static final long secondConfigKeySeed = Long.reverse(-357565337020216973L);
    private static final long secondConfigKeyMask = Long.reverse(7061644215716937728L);
    private static final long probeNameSeed = Long.reverse(-357565337020216973L);
    private static final long probeNameMask = Long.reverse(7061644215716937728L);
    private static final long legacyPlayersNameSeed = Long.reverse(-357565337020216973L);
    private static final long legacyPlayersNameMask = Long.reverse(7061644215716937728L);
    private static final long legacyPlayersErrorSeed = Long.reverse(-7419209552737154701L);
    private static final long configHolderClassSeed = Long.reverse(-7419209552737154701L);
    private static final long configHolderGetterSeed = Long.reverse(-357565337020216973L);
    private static final long configHolderGetterMask = Long.reverse(7061644215716937728L);
    private static final long yamlConfigGetterSeed = Long.reverse(-357565337020216973L);
    private static final long yamlConfigGetterMask = Long.reverse(7061644215716937728L);
    private static final long flagClassSeed = Long.reverse(-7419209552737154701L);
    private static final long flagFieldSeed = Long.reverse(-357565337020216973L);
    private static final long flagFieldMask = Long.reverse(7061644215716937728L);

    static {
        decodedStrings = new String[14];
        encodedStrings = new String[14];
        initEncodedStrings();
        hasNewApi = FieldResolver.resolve(Bukkit.class, probeMethodName(6, probeNameSeed ^ probeNameMask),
                new Class[0]) != null;
        Method method = null;
        try {
            Bukkit.getServer().getOnlinePlayers();
        } catch (Throwable e) {
            // older servers return an array here, so the getter is resolved reflectively
            try {
                method = Server.class.getMethod(legacyPlayersMethodName(7,
                        legacyPlayersNameSeed ^ legacyPlayersNameMask), new Class[0]);
            } catch (Throwable inner) {
                throw new UnsupportedOperationException(legacyPlayersErrorMessage(8, legacyPlayersErrorSeed), inner);
            }
        }
        onlinePlayersGetter = method;
        Method yamlGetter = null;
        Method holderGetter = null;
        try {
            Class<?> holderClass = Class.forName(configHolderClassName(9, configHolderClassSeed));
            holderGetter = Server.class.getMethod(configHolderGetterName(10,
                    configHolderGetterSeed ^ configHolderGetterMask), new Class[0]);
            yamlGetter = holderClass.getMethod(yamlConfigGetterName(11,
                    yamlConfigGetterSeed ^ yamlConfigGetterMask), new Class[0]);
        } catch (ReflectiveOperationException e) {
            // configuration access is unavailable on this server
        }
        configHolderGetter = holderGetter;
        yamlConfigGetter = yamlGetter;
        Field field;
        try {
            field = Class.forName(flagClassName(12, flagClassSeed))
                    .getField(flagFieldName(13, flagFieldSeed ^ flagFieldMask));
        } catch (ReflectiveOperationException e) {
            field = null;
        }
        flagField = field;
    }

    public static void runSync(Runnable runnable) {
        dispatcher.setDebugMode(false).execute(runnable);
    }

    // Looked up by name from the call-site bootstrap; decodes and caches string table entries
    private static String a(final int index, final long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        final long obfuscatedKey = key ^ 70L ^ 0xE87D7C2747D76ED4L;
        if (decodedStrings[index] == null) {
            final Cipher cipher;
            final SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(LoggerStrings.decrypt("", (byte) 38, 66));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (obfuscatedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((obfuscatedKey << (i * 8)) >>> 56);
            }
            cipher.init(
                    Cipher.DECRYPT_MODE,
                    keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8])
            );
            decodedStrings[index] = new String(
                    cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    private static void initEncodedStrings() {
        try {
            stringKey = -3561406715528900385L;
            final long obfuscatedKey = stringKey ^ 0xE87D7C2747D76ED4L;
            final Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (obfuscatedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((obfuscatedKey << (i * 8)) >>> 56);
            }
            cipher.init(
                    Cipher.DECRYPT_MODE,
                    keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8])
            );
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        encodedStrings[0] = MessageStrings.restore("", (byte) 73, 70);
                        encodedStrings[1] = FormatStrings.reveal("", (byte) 73, 69);
                        encodedStrings[2] = CommandStrings.unmask("", (byte) 73, 68);
                        encodedStrings[3] = ConfigStrings.decode("", (byte) 73, 65);
                        encodedStrings[4] = PlayerStrings.decode("", (byte) 73, 65);
                        encodedStrings[5] = ListenerStrings.unmask("", (byte) 73, 68);
                        encodedStrings[6] = FilterStrings.unmask("", (byte) 73, 68);
                        encodedStrings[7] = MessageStrings.decrypt("", (byte) 73, 66);
                        encodedStrings[8] = ListenerStrings.restore("", (byte) 73, 70);
                        encodedStrings[9] = TaskStrings.unmask("", (byte) 73, 68);
                        encodedStrings[10] = HookStrings.reveal("", (byte) 73, 69);
                        encodedStrings[11] = LoggerStrings.reveal("", (byte) 73, 69);
                        encodedStrings[12] = ColorStringsHelper.unscramble("", (byte) 73, 67);
                        encodedStrings[13] = PermissionStrings.reveal("", (byte) 73, 69);
                        break;
                    case 1:
                        encodedStrings[0] = ListenerStrings.unmask("", (byte) 73, 68);
                        encodedStrings[1] = UpdateStrings.unmask("", (byte) 73, 68);
                        encodedStrings[2] = MetricsStrings.unscramble("", (byte) 73, 67);
                        encodedStrings[3] = FilterStrings.unmask("", (byte) 73, 68);
                        encodedStrings[4] = ChannelStrings.restore("", (byte) 73, 70);
                        encodedStrings[5] = ColorStringsHelper.decrypt("", (byte) 73, 66);
                        encodedStrings[6] = StorageStrings.unmask("", (byte) 73, 68);
                        encodedStrings[7] = HookStrings.reveal("", (byte) 73, 69);
                        encodedStrings[8] = TaskStrings.decrypt("", (byte) 73, 66);
                        encodedStrings[9] = PluginStrings.unscramble("", (byte) 73, 67);
                        encodedStrings[10] = TaskStrings.reveal("", (byte) 73, 69);
                        encodedStrings[11] = LoggerStrings.decode("", (byte) 73, 65);
                        encodedStrings[12] = ConfigStrings.decode("", (byte) 73, 65);
                        encodedStrings[13] = ConfigStrings.reveal("", (byte) 73, 69);
                        break;
                    case 2:
                        encodedStrings[0] = FormatStrings.decrypt("", (byte) 73, 66);
                        break;
                    case 4:
                        encodedStrings[0] = MenuStrings.restore("", (byte) 73, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared$) {
            throw sneakyThrow(undeclared$);
        }
    }

    public static boolean isFlagSet() {
        try {
            return flagField != null && flagField.getBoolean(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(flagErrorMessage(3, flagErrorSeed ^ flagErrorMask), e);
        }
    }

    public static CompletableFuture<Void> kickPlayer(
            Player player, String reason) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        if (!player.isOnline()) {
            future.complete(null);
        } else if (Bukkit.getServer().isPrimaryThread()) {
            player.kickPlayer(reason);
            future.complete(null);
        } else {
            ChatUtils.runSync(() -> {
                player.kickPlayer(reason);
                future.complete(null);
            });
        }

        return future;
    }

    public static void runAsync(Runnable runnable) {
        dispatcher.setDebugMode(true).execute(runnable);
    }

    // Bootstrap for the string lookup call sites, looked up by name
    private static Object c(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            MethodHandle target = caller.findStatic(ChatUtils.class,
                    new String(new byte[]{'a'}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(
                            ChannelStrings.decrypt("", (byte) 124, 66),
                            ChatUtils.class.getClassLoader()));
            return new MutableCallSite(target.asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ChannelStrings.decrypt("", (byte) 124, 66)
                    + name + PluginStrings.unscramble("", (byte) 124, 67)
                    + type.toString(), e);
        }
    }

    public static void setDispatcher(ChatPluginHost host) {
        dispatcher = host;
    }

    public static void scheduleSync(Consumer<PluginTaskHandle> consumer) {
        dispatcher.setDebugMode(false).submit(consumer);
    }

    public static void scheduleAsync(Consumer<PluginTaskHandle> consumer) {
        dispatcher.setDebugMode(true).submit(consumer);
    }

    @Nullable
    public static YamlConfiguration getConfig() {
        if (configHolderGetter == null || yamlConfigGetter == null) {
            return null;
        }
        try {
            Object configHolder = configHolderGetter
                    .invoke(Bukkit.getServer(), new Object[0]);
            return (YamlConfiguration) yamlConfigGetter
                    .invoke(configHolder, new Object[0]);
        } catch (ReflectiveOperationException e) {
            if (e.getCause() instanceof UnsupportedOperationException) {
                return null;
            }
            throw new RuntimeException(configErrorMessage(2, configErrorSeed ^ configErrorMask), e);
        }
    }

    public static boolean isConfigEnabled() {
        YamlConfiguration configuration = getConfig();
        if (configuration == null) {
            return false;
        }
        return !configuration.getBoolean(firstConfigKey(4, firstConfigKeySeed ^ firstConfigKeyMask))
                && !configuration.getBoolean(secondConfigKey(5, secondConfigKeySeed ^ secondConfigKeyMask)) ? false
                : true;
    }

    public static boolean hasNewApi() {
        return hasNewApi;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        if (onlinePlayersGetter == null) {
            return Bukkit.getServer().getOnlinePlayers();
        } else {
            try {
                return WrappedSet.of(
                        (Player[]) onlinePlayersGetter.invoke(
                                Bukkit.getServer(), new Object[0]));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(
                playersErrorMessage(0, playersErrorSeed), e);
            }
        }
    }

    public static UUID offlineUuid(String prefixedName) {
        return UUID.nameUUIDFromBytes((
                offlineUuidPrefix(1, uuidPrefixSeed) +
                        prefixedName).getBytes(StandardCharsets.UTF_8));
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String probeMethodName(int index, long key) {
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
                        MethodHandles.lookup().findStatic(ChatUtils.class, "", bootstrapType()),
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

    private static String legacyPlayersMethodName(int index, long key) {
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

    private static String legacyPlayersErrorMessage(int index, long key) {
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

    private static String configHolderClassName(int index, long key) {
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

    private static String configHolderGetterName(int index, long key) {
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

    private static String yamlConfigGetterName(int index, long key) {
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

    private static String flagFieldName(int index, long key) {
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

    private static String flagClassName(int index, long key) {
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

    private static String firstConfigKey(int index, long key) {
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

    private static String secondConfigKey(int index, long key) {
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

    private static String flagErrorMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String configErrorMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String playersErrorMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String offlineUuidPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(15);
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
