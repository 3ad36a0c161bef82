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
    private static int registerFieldIndex;
    private static long registerFieldKey;
    private static long registerFieldMask;
    private static int registerErrorIndex;
    private static long registerErrorKey;
    private static int unregisterFieldIndex;
    private static long unregisterFieldKey;
    private static long unregisterFieldMask;
    private static int mapFieldIndex;
    private static long mapFieldKey;
    private static int separatorIndex;
    private static long separatorKey;
    private static int aliasSeparatorIndex;
    private static int aliasSeparatorMask;
    private static long aliasSeparatorKey;
    private static int unregisterErrorIndex;
    private static long unregisterErrorKey;
    private static long unregisterErrorMask;
    private static int constructorParamCount;
    private static int nameParamIndex;
    private static int pluginParamIndex;
    private static int constructorArgCount;
    private static int nameArgIndex;
    private static int pluginArgIndex;
    private static int descriptionIndex;
    private static long descriptionKey;
    private static int createErrorIndex;
    private static long createErrorKey;
    private static long createErrorMask;
    private static int decryptedCount;
    private static int encryptedCount;
    private static String[] decryptedNames;
    private static String[] encryptedNames;
    private static long cipherSeed;

    private final Server server;
    private final ChatCommand3<?> bridge;
    private PluginCommand command;

    static {
        registerFieldIndex = 0 >>> 4 | 0 << -4;
        registerFieldKey = Long.reverse(-4071149455316663393L);
        registerFieldMask = Long.reverse(-1729382256910270464L);
        registerErrorIndex = Integer.reverse(Integer.MIN_VALUE);
        registerErrorKey = Long.reverse(3422840324627841951L);
        unregisterFieldIndex = (2097152 >>> 180 | 2097152 << ~180 + 1) & ~0;
        unregisterFieldKey = Long.reverse(-4071149455316663393L);
        unregisterFieldMask = Long.reverse(-1729382256910270464L);
        mapFieldIndex = Integer.reverse(-1073741824);
        mapFieldKey = Long.reverse(3422840324627841951L);
        separatorIndex = Integer.reverse(536870912);
        separatorKey = Long.reverse(3422840324627841951L);
        aliasSeparatorIndex = Integer.reverse(-1610612736);
        aliasSeparatorMask = (-1 >>> 246 | -1 << ~246 + 1) & ~0;
        aliasSeparatorKey = Long.reverse(3422840324627841951L);
        unregisterErrorIndex = Integer.reverse(1610612736);
        unregisterErrorKey = Long.reverse(-4071149455316663393L);
        unregisterErrorMask = Long.reverse(-1729382256910270464L);
        constructorParamCount = Integer.reverse(1073741824);
        nameParamIndex = (0 >>> 67 | 0 << ~67 + 1) & ~0;
        pluginParamIndex = (32 >>> 101 | 32 << -101) & ~0;
        constructorArgCount = 131072 >>> 48 | 131072 << -48;
        nameArgIndex = Integer.reverse(0);
        pluginArgIndex = (1073741824 >>> 62 | 1073741824 << ~62 + 1) & ~0;
        descriptionIndex = Integer.reverse(-536870912);
        descriptionKey = Long.reverse(3422840324627841951L);
        createErrorIndex = Integer.reverse(268435456);
        createErrorKey = Long.reverse(-4071149455316663393L);
        createErrorMask = Long.reverse(-1729382256910270464L);
        decryptedCount = (9437184 >>> 52 | 9437184 << ~52 + 1) & ~0;
        encryptedCount = 150994944 >>> 216 | 150994944 << -216;
        decryptedNames = new String[decryptedCount];
        encryptedNames = new String[encryptedCount];
        initEncryptedNames();
    }

    public CommandRegistrar(Server server, ChatCommand3<?> bridge) {
        this.server = server;
        this.bridge = bridge;
    }

    @Override
    public void register2() {
        command = createCommand();
        if (command == null) {
            return;
        }

        try {
            PluginManager pluginManager = server.getPluginManager();
            Object commandMap = FieldAccessor.getField(pluginManager.getClass(),
                    commandMapFieldName(registerFieldIndex, registerFieldKey ^ registerFieldMask)).get(pluginManager);
            if (commandMap instanceof CommandMap) {
                CommandMap map = (CommandMap) commandMap;
                map.register(bridge.getPlugin().getName().toLowerCase(Locale.ENGLISH), command);
            }
        } catch (Exception e) {
            DebugLog.error(registerFailureMessage(registerErrorIndex, registerErrorKey) + e.getLocalizedMessage(), e);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        bridge.execute(sender, sender.getName(), sender instanceof Player, label, args);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = bridge.complete(sender, sender.getName(), sender instanceof Player, alias, args);
        return completions;
    }

    @Override
    public synchronized void unregister() {
        if (command == null) {
            return;
        }

        try {
            PluginManager pluginManager = server.getPluginManager();
            Object commandMap = FieldAccessor.getField(pluginManager.getClass(),
                    unregisterMapFieldName(unregisterFieldIndex, unregisterFieldKey ^ unregisterFieldMask)).get(pluginManager);
            if (commandMap instanceof CommandMap) {
                CommandMap map = (CommandMap) commandMap;
                List<String> aliases = command.getAliases();

                command.setAliases(Collections.emptyList());
                command.unregister(map);

                if (map instanceof SimpleCommandMap) {
                    Map<String, Command> knownCommands = (Map<String, Command>) FieldAccessor.getField(SimpleCommandMap.class,
                            commandTableFieldName(mapFieldIndex, mapFieldKey)).get(map);

                    String prefix = bridge.getPlugin().getName().toLowerCase(Locale.ENGLISH);
                    String name = command.getName();
                    knownCommands.remove(prefix + prefixSeparator(separatorIndex, separatorKey) + name);
                    knownCommands.remove(name);

                    for (String alias : aliases) {
                        knownCommands.remove(prefix + aliasPrefixSeparator(aliasSeparatorIndex & aliasSeparatorMask,
                                aliasSeparatorKey) + alias);
                        knownCommands.remove(alias);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.error(unregisterFailureMessage(unregisterErrorIndex, unregisterErrorKey ^ unregisterErrorMask)
                    + e.getLocalizedMessage(), e);
        }
    }

    private PluginCommand createCommand() {
        try {
            Class<PluginCommand> commandClass = PluginCommand.class;
            Class<?>[] parameterTypes = new Class<?>[constructorParamCount];
            parameterTypes[nameParamIndex] = String.class;
            parameterTypes[pluginParamIndex] = Plugin.class;
            Constructor<?> constructor = FieldAccessor.getConstructor(commandClass, parameterTypes);
            Object[] arguments = new Object[constructorArgCount];
            arguments[nameArgIndex] = bridge.getName();
            arguments[pluginArgIndex] = bridge.getPlugin().getBukkitPlugin();
            PluginCommand created = (PluginCommand) constructor.newInstance(arguments);
            created.setAliases(bridge.getAliases());
            String description = bridge.getDescription();
            created.setDescription(description == null ? defaultDescription(descriptionIndex, descriptionKey) : description);
            created.setExecutor(this);
            created.setTabCompleter(this);
            return created;
        } catch (Exception e) {
            DebugLog.error(createFailureMessage(createErrorIndex, createErrorKey ^ createErrorMask) + e.getLocalizedMessage(),
                    e);
            return null;
        }
    }

    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(CommandRegistrar.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorDecoder.unpack("", (byte) 86, 68),
                            CommandRegistrar.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(Base64Decoder.untangle("", (byte) 86, 70) + name
                    + StringDecoder10Helper3.unscramble("", (byte) 86, 66) + type.toString(), e);
        }
    }

    private static void initEncryptedNames() {
        try {
            cipherSeed = -449574809345850909L;
            long key = cipherSeed ^ 0xe27b24e6e8ba2dffL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBuf = new byte[8];
            keyBuf[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBuf[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBuf)), new IvParameterSpec(new byte[8]));
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        encryptedNames[0] = KeyDecoder.unshift("", (byte) 90, 67);
                        encryptedNames[1] = TextDecoderHelper3.unpack("", (byte) 90, 68);
                        encryptedNames[2] = LabelDecoder.untangle("", (byte) 90, 70);
                        encryptedNames[3] = MessageDecoderHelper3.unscramble("", (byte) 90, 66);
                        encryptedNames[4] = NameDecoder.untangle("", (byte) 90, 70);
                        encryptedNames[5] = SymbolDecoder.unshift("", (byte) 90, 67);
                        encryptedNames[6] = TokenDecoder.untangle("", (byte) 90, 70);
                        encryptedNames[7] = MessageDecoderHelper3.unmask("", (byte) 90, 65);
                        encryptedNames[8] = PhraseDecoder.unshift("", (byte) 90, 67);
                        break;
                    case 1:
                        encryptedNames[0] = Base64Decoder.unshift("", (byte) 90, 67);
                        encryptedNames[1] = WordDecoder.unshift("", (byte) 90, 67);
                        encryptedNames[2] = ValueDecoderHelper.unpack("", (byte) 90, 68);
                        encryptedNames[3] = EntryDecoder.unscramble("", (byte) 90, 66);
                        encryptedNames[4] = SegmentDecoder.unpack("", (byte) 90, 68);
                        encryptedNames[5] = TextDecoderHelper3.unmask("", (byte) 90, 65);
                        encryptedNames[6] = LiteralDecoder.unshift("", (byte) 90, 67);
                        encryptedNames[7] = CharDecoder.unwrap("", (byte) 90, 69);
                        encryptedNames[8] = TextDecoderHelper3.unpack("", (byte) 90, 68);
                        break;
                    case 2:
                        encryptedNames[0] = TextDecoderHelper3.unpack("", (byte) 90, 68);
                        break;
                    case 4:
                        encryptedNames[0] = LiteralDecoder.unshift("", (byte) 90, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decrypts the string at the given index once and caches it; resolved by name from bootstrapCallSite.
    private static String a(int index, long scrambled) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = scrambled ^ 0x17L ^ 0xe27b24e6e8ba2dffL;
        if (decryptedNames[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ErrorTextDecoder.unpack("", (byte) 78, 68));
            }
            byte[] keyBuf = new byte[8];
            keyBuf[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBuf[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBuf)), new IvParameterSpec(new byte[8]));
            decryptedNames[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedNames[index])),
                    StandardCharsets.UTF_8);
        }
        return decryptedNames[index];
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Lazily linked call sites that resolve encrypted strings through bootstrapCallSite.
    private static String commandMapFieldName(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        decryptStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(CommandRegistrar.class, "",
                        bootstrapLookupType()), null);
            } catch (ReflectiveOperationException e) {
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(1, null, e);
            }
        }
        return (MethodHandle) cache.get();
    }

    private static MethodType bootstrapLookupType() {
        return MethodType.methodType(Object.class, new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType decryptStringType() {
        return MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
    }

    private static String registerFailureMessage(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        decryptStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String unregisterMapFieldName(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        decryptStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String commandTableFieldName(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        decryptStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String prefixSeparator(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        decryptStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String aliasPrefixSeparator(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(6);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        decryptStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String unregisterFailureMessage(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(7);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        decryptStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String defaultDescription(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(8);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        decryptStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String createFailureMessage(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(9);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        decryptStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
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
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
            LinkageError result = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                result = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(e.getMessage());
            }
            result.initCause(e.getCause() == null ? e : e.getCause());
            return result;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
