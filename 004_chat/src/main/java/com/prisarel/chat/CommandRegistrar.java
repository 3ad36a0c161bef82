package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public final class CommandRegistrar implements PluginLifecycle, CommandExecutor, TabCompleter {
    private static long registerErrorMask;
    private static int decodedCache = Integer.reverse(Integer.MIN_VALUE);
    private static long createErrorMask;
    private static long mapFieldKey;
    private static int constructorParamCount;
    private static int cacheKeyBase;
    private static int managerFieldIndex;
    private static int defaultMarker;
    private final ChatService<?> service;
    private static int registerErrorIndex;
    private static int mapFieldIndex;
    private static int labelJoinIndex;
    private static long defaultDescriptionKey;
    private static long cipherKey;
    private final Server server;
    private static int expiryBase;
    private static long cooldownFactor;
    private static long createErrorKey;
    private static int registerErrorArgCount;
    private static int createErrorIndex;
    private static int encodedCount;
    private static int decodedStringCount;
    private static int expiryOffset;
    private static int createErrorArgCount;
    private static int cleanupEnabledFlag;
    private PluginCommand pluginCommand;
    private static long fullStateMask;
    private static long labelJoinMask;
    private static long managerFieldKey;
    private static int encodedStrings = Integer.reverse(0);
    private static String[] encryptedStrings;
    private static long managerFieldMask;
    private static long labelJoinKey;
    private static int keyBase;
    private static int unregisterErrorIndex;
    private static int cleanupPeriod;
    private static long aliasJoinKey;
    private static long registerErrorKey;
    private static int constructorArgCount;
    private static String[] decodedStrings;
    private static int initialState;

    // Scrambled constants that select and unlock the encrypted strings
    static {
        cooldownFactor = Long.reverse(7256931783899858672L);
        registerErrorIndex = 131072 >>> 81 | 131072 << -81;
        registerErrorKey = Long.reverse(1059978696638056176L);
        registerErrorMask = Long.reverse(7638104968020361216L);
        registerErrorArgCount = Integer.reverse(0);
        managerFieldIndex = Integer.reverse(1073741824);
        managerFieldKey = Long.reverse(1059978696638056176L);
        managerFieldMask = Long.reverse(7638104968020361216L);
        mapFieldIndex = 48 >>> 196 | 48 << -196;
        encodedCount = Integer.reverse(-1);
        mapFieldKey = Long.reverse(7256931783899858672L);
        labelJoinIndex = Integer.reverse(536870912);
        labelJoinKey = Long.reverse(1059978696638056176L);
        labelJoinMask = Long.reverse(7638104968020361216L);
        cacheKeyBase = (2560 >>> 169 | 2560 << ~169 + 1) & ~0;
        aliasJoinKey = Long.reverse(7256931783899858672L);
        unregisterErrorIndex = Integer.reverse(1610612736);
        fullStateMask = Long.reverse(7256931783899858672L);
        keyBase = 0 >>> 42 | 0 << ~42 + 1;
        constructorParamCount = 64 >>> 133 | 64 << -133;
        expiryBase = (0 >>> 161 | 0 << -161) & ~0;
        expiryOffset = Integer.reverse(Integer.MIN_VALUE);
        constructorArgCount = 4096 >>> 107 | 4096 << -107;
        cleanupEnabledFlag = Integer.reverse(0);
        cleanupPeriod = Integer.reverse(Integer.MIN_VALUE);
        initialState = Integer.reverse(-536870912);
        defaultDescriptionKey = Long.reverse(7256931783899858672L);
        createErrorIndex = (16 >>> 33 | 16 << -33) & ~0;
        createErrorKey = Long.reverse(1059978696638056176L);
        createErrorMask = Long.reverse(7638104968020361216L);
        createErrorArgCount = Integer.reverse(0);
        decodedStringCount = Integer.reverse(-1879048192);
        defaultMarker = Integer.reverse(-1879048192);
        decodedStrings = new String[decodedStringCount];
        encryptedStrings = new String[defaultMarker];
        initStrings();
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        this.service.executeFor(sender, sender.getName(), sender instanceof Player, label, args);
        return decodedCache != 0;
    }

    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return this.service.tabComplete(sender, sender.getName(), sender instanceof Player, label, args);
    }

    // Looked up by name from the call site bootstrap; decrypts and caches the string at the given index
    private static String a(int i, long j) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long decryptionKey = j ^ 0x56L ^ 0xe10305d66b1fd873L;
        if (decodedStrings[i] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception unused) {
                throw new RuntimeException(WordCodec.unscramble("", (byte) 82, 67));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (decryptionKey >>> 56));
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) ((int) ((decryptionKey << (index * 8)) >>> 56));
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decodedStrings[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[i])), StandardCharsets.UTF_8);
        }
        return decodedStrings[i];
    }

    @Generated
    public CommandRegistrar(Server server, ChatService<?> service) {
        this.server = server;
        this.service = service;
    }

    private PluginCommand createCommand() {
        try {
            Class[] parameterTypes = new Class[constructorParamCount];
            parameterTypes[expiryBase] = String.class;
            parameterTypes[expiryOffset] = Plugin.class;
            Constructor constructor = ReflectionHelper.findConstructor(PluginCommand.class, parameterTypes);
            Object[] arguments = new Object[constructorArgCount];
            arguments[cleanupEnabledFlag] = this.service.getCommandName();
            arguments[cleanupPeriod] = this.service.getPlugin().getPluginInstance();
            PluginCommand command = (PluginCommand) constructor.newInstance(arguments);
            command.setAliases(this.service.getAliases());
            String description = this.service.getDescription();
            if (description == null) {
                description = decodeSite0(initialState, defaultDescriptionKey);
            }
            command.setDescription(description);
            command.setExecutor(this);
            command.setTabCompleter(this);
            return command;
        } catch (Exception e) {
            CacheLogger.log(decodeSite1(createErrorIndex, createErrorKey ^ createErrorMask) + e.getLocalizedMessage(), e, new Object[createErrorArgCount]);
            return null;
        }
    }

    @Override // com.prisarel.chat.PluginLifecycle
    public void connect() {
        this.pluginCommand = createCommand();
        if (this.pluginCommand != null) {
            try {
                PluginManager pluginManager = this.server.getPluginManager();
                Object commandMapObject = ReflectionHelper.findField(pluginManager.getClass(), decodeSite7(encodedStrings, cooldownFactor)).get(pluginManager);
                if (commandMapObject instanceof CommandMap) {
                    ((CommandMap) commandMapObject).register(this.service.getPlugin().getName().toLowerCase(Locale.ENGLISH), this.pluginCommand);
                }
            } catch (Exception e) {
                CacheLogger.log(decodeSite8(registerErrorIndex, registerErrorKey ^ registerErrorMask) + e.getLocalizedMessage(), e, new Object[registerErrorArgCount]);
            }
        }
    }

    @Override // com.prisarel.chat.PluginLifecycle
    public synchronized void disconnect() {
        if (this.pluginCommand != null) {
            try {
                PluginManager pluginManager = this.server.getPluginManager();
                Object commandMapObject = ReflectionHelper.findField(pluginManager.getClass(), decodeSite2(managerFieldIndex, managerFieldKey ^ managerFieldMask)).get(pluginManager);
                if (commandMapObject instanceof CommandMap) {
                    CommandMap commandMap = (CommandMap) commandMapObject;
                    List<String> aliases = this.pluginCommand.getAliases();
                    this.pluginCommand.setAliases(Collections.emptyList());
                    this.pluginCommand.unregister(commandMap);
                    if (commandMap instanceof SimpleCommandMap) {
                        Map map = (Map) ReflectionHelper.findField(SimpleCommandMap.class, decodeSite3(mapFieldIndex & encodedCount, mapFieldKey)).get(commandMap);
                        String prefix = this.service.getPlugin().getName().toLowerCase(Locale.ENGLISH);
                        String name = this.pluginCommand.getName();
                        map.remove(prefix + decodeSite4(labelJoinIndex, labelJoinKey ^ labelJoinMask) + name);
                        map.remove(name);
                        for (String alias : aliases) {
                            map.remove(prefix + decodeSite5(cacheKeyBase, aliasJoinKey) + alias);
                            map.remove(alias);
                        }
                    }
                }
            } catch (Exception e) {
                CacheLogger.log(decodeSite6(unregisterErrorIndex, fullStateMask) + e.getLocalizedMessage(), e, new Object[keyBase]);
            }
        }
    }

    // Fills the table of encrypted strings read by a(int, long)
    private static void initStrings() {
        try {
            cipherKey = 1108986446975577456L;
            long keyProduct = cipherKey ^ 0xe10305d66b1fd873L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (keyProduct >>> 56));
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((int) ((keyProduct << (i * 8)) >>> 56));
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int stageCount = 1;
            for (int stage = 0; stage < stageCount; stage++) {
                switch (stage) {
                    case 0:
                        encryptedStrings[0] = TokenCodec.restore("", (byte) 18, 69);
                        encryptedStrings[1] = EntryCodec.decode("", (byte) 18, 66);
                        encryptedStrings[2] = LabelCodec.unmask("", (byte) 18, 65);
                        encryptedStrings[3] = PhraseCodec.decode("", (byte) 18, 66);
                        encryptedStrings[4] = ValueCodec.restore("", (byte) 18, 69);
                        encryptedStrings[5] = FieldCodec.decode("", (byte) 18, 66);
                        encryptedStrings[6] = RecordCodec.unwrap("", (byte) 18, 70);
                        encryptedStrings[7] = MessageCodec.unwrap("", (byte) 18, 70);
                        encryptedStrings[8] = LineCodec.unwrap("", (byte) 18, 70);
                        break;
                    case 1:
                        encryptedStrings[0] = MessageCodec.unmask("", (byte) 18, 65);
                        encryptedStrings[1] = LineCodec.restore("", (byte) 18, 69);
                        encryptedStrings[2] = RecordCodec.unwrap("", (byte) 18, 70);
                        encryptedStrings[3] = TextCodec.unshift("", (byte) 18, 68);
                        encryptedStrings[4] = MessageCodec.unwrap("", (byte) 18, 70);
                        encryptedStrings[5] = ChunkCodec.decode("", (byte) 18, 66);
                        encryptedStrings[6] = BlockCodec.unscramble("", (byte) 18, 67);
                        encryptedStrings[7] = MessageCodec.unmask("", (byte) 18, 65);
                        encryptedStrings[8] = ErrorCodec.restore("", (byte) 18, 69);
                        break;
                    case 2:
                        encryptedStrings[0] = SegmentCodec.decode("", (byte) 18, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = FragmentCodec.restore("", (byte) 18, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    private static String decodeSite0(int i, long j) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, j);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(CommandRegistrar.class, "", bootstrapType()), null);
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

    private static String decodeSite1(int i, long j) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, j);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decodeSite2(int i, long j) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, j);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decodeSite3(int i, long j) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, j);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decodeSite4(int i, long j) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, j);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decodeSite5(int i, long j) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, j);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decodeSite6(int i, long j) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, j);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decodeSite7(int i, long j) {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, j);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decodeSite8(int i, long j) {
        CallSiteCache linked = CallSiteCache.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, j);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // Call site bootstrap that binds a string lookup to a(int, long)
    private static Object bootstrap(MethodHandles.Lookup lookup, String str, MethodType methodType) {
        try {
            return new MutableCallSite(lookup.findStatic(CommandRegistrar.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("", (byte) 15, 66), CommandRegistrar.class.getClassLoader())).asType(methodType));
        } catch (Exception e) {
            throw new RuntimeException(TextCodec.unwrap("", (byte) 15, 70) + str + SymbolCodec.unwrap("", (byte) 15, 70) + methodType.toString(), e);
        }
    }

    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle methodHandle, Object... arguments) {
            try {
                Object made = methodHandle.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (((CallSite) made).getTarget().type().equals(arguments[2])) {
                    return made;
                } else {
                    throw new WrongMethodTypeException();
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable th) {
                throw new BootstrapMethodError(th);
            }
        }

        static Object constant(MethodHandle methodHandle, Object... arguments) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable th) {
                throw new BootstrapMethodError(th);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            IncompatibleClassChangeError incompatibleClassChangeError2 = incompatibleClassChangeError;
            incompatibleClassChangeError2.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return incompatibleClassChangeError2;
        }

        static <T extends Throwable> RuntimeException pass(Throwable th) throws T {
            throw (T) th;
        }
    }
}
