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
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;

public class BlockedCommandsListener implements PluginRegistrar {
    private final Set<String> blockedCommands;
    private final Set<String> blockedAliases;

    private boolean isBlockedCommand(String fullMessage) {
        if (!fullMessage.isEmpty()) {
            if (fullMessage.charAt(0) != '/') {
                fullMessage = '/' + fullMessage;
            }

            String[] cmdArgs = fullMessage.split(decryptCall0(2, 0x0E625EA99DC08EE5L));

            if (cmdArgs.length > 0) {
                String command = cmdArgs[0].toLowerCase(Locale.ENGLISH);
                return blockedAliases.contains(command);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public BlockedCommandsListener(BukkitChatBootstrap chatPlugin) {
        String pluginId = chatPlugin.getName2().toLowerCase(Locale.ENGLISH);
        String locale = chatPlugin.getChatRefresher().getName2().getMode().getName().toLowerCase(Locale.ENGLISH);
        String command = pluginId + 'c';
        String localizedCommand = pluginId + locale + 'c';
        String prefixedCommand = pluginId + ':' + pluginId + 'c';
        String prefixedLocalizedCommand = pluginId + ':' + pluginId + locale + 'c';

        blockedCommands = SetView.of(new String[] { command, localizedCommand, prefixedCommand, prefixedLocalizedCommand });
        blockedAliases = SetView.of(new String[] {
                '/' + command, '/' + localizedCommand, '/' + prefixedCommand, '/' + prefixedLocalizedCommand
        });
    }

    // Resolved by name through the bootstrap method, hence the short name.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long keyValue = key ^ 0x46L ^ 0x27444ce86103d209L;
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(FormatStringDecoderA.decrypt("", (byte) 92, 69));
            }
            byte[] bytes = new byte[8];
            bytes[0] = (byte) (keyValue >>> 56);
            for (int i = 1; i < 8; i++) {
                bytes[i] = (byte) (keyValue << (8 * i) >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    @Override
    public void handle(Object plugin) {
        PluginRegistrar.super.handle(plugin);
        BukkitChatBootstrap chatPlugin = (BukkitChatBootstrap) plugin;

        if (ClassLoaderHelper.classExists(decryptCall1(0, 0x0E625EA99DC08EE5L), new String[0])) {
            chatPlugin.registerHandlers(new CommandFilterListener(blockedCommands), new MessageHandler2[0]);
        }

        if (ClassLoaderHelper.classExists(decryptCall2(1, 0x0E625EA99DC08EE5L), new String[0])) {
            chatPlugin.registerHandlers(new TabCompleteFilter(blockedCommands), new MessageHandler2[0]);
        }
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String callSite, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(BlockedCommandsListener.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorText.decode("", (byte) 42, 68), BlockedCommandsListener.class.getClassLoader())).asType(type));
        } catch (Exception exception) {
            throw new RuntimeException(ErrorText.expand("", (byte) 42, 70) + callSite + ErrorDetailText.unshuffle("", (byte) 42, 66) + type.toString(), exception);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onServerCommand(ServerCommandEvent event) {
        if (event instanceof Cancellable && isBlockedCommand(event.getCommand())) {
            event.setCancelled(false);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        if (isBlockedCommand(event.getMessage())) {
            event.setCancelled(false);
        }
    }

    private static void initStrings() {
        try {
            long keyValue = 1036494946837761699L ^ 0x27444ce86103d209L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];

            keyBytes[0] = (byte) (keyValue >>> 56);
            int i = 1;
            while (true) {
                if (i >= 8) {
                    break;
                }
                keyBytes[i] = (byte) (keyValue << (8 * i) >>> 56);
                i++;
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int step = 0; step < count; step++) {
                switch (step) {
                    case 0:
                        encodedStrings[0] = FormatStringDecoderF.unmask("", (byte) 6, 65);
                        encodedStrings[1] = CipherStringDecoder.decrypt("", (byte) 6, 69);
                        encodedStrings[2] = AltEncodedFirstEntry.decode("", (byte) 6, 68);
                        break;
                    case 1:
                        encodedStrings[0] = EncodedTextSource.decode("", (byte) 6, 68);
                        encodedStrings[1] = ResourceTextDecoder.unshuffle("", (byte) 6, 66);
                        encodedStrings[2] = StringTableReader.decrypt("", (byte) 6, 69);
                        break;
                    case 2:
                        encodedStrings[0] = FormatStringDecoderF.unshuffle("", (byte) 6, 66);
                        break;
                    case 4:
                        encodedStrings[0] = PackedStringDecoder.decrypt("", (byte) 6, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Each call site is linked lazily on first use and cached in its own cell.
    private static String decryptCall0(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1,
                        MethodHandles.lookup().findStatic(BlockedCommandsListener.class, "", bootstrapType()),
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
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    private static String decryptCall1(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptCall2(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<CallSiteCache>(4);

        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) { this.value = value; this.error = error; }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T { throw (T) thrown; }
    }

    private static String[] decodedStrings = new String[3];

    private static String[] encodedStrings = new String[3];

    static {
        initStrings();
    }
}
