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
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;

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

public class ChatCommandFilter implements Listener {

    private static long keyA = Long.reverse(-6511167953265350593L);
    private static long keyB = Long.reverse(7205759403792793600L);
    private static final int sendCheckIndex = 0;
    private static final int zeroArgCountA = 0;
    private static final int targetIndexA = 0;
    private static final int firstIndex = 1;
    private static final int allBitsMask = -1;
    private static long encryptedKey = Long.reverse(-4493555320203368385L);
    private static final int zeroArgCountB = 0;
    private static final int targetIndexB = 0;
    private static final int playerCancel = 0;
    private static final int serverCancel = 0;
    private static final int emptyCommandResult = 0;

    private static final int prefixIndex = 0;
    private static final int expectedPrefix = 47;
    private static final int defaultPrefixChar = 47;
    private static final int regexIndex = 2;
    private static long regexKey = Long.reverse(-4493555320203368385L);

    private static final int commandIndex = 0;
    private static final int allowFlag = 1;
    private static final int defaultResult = 0;
    private static final int blockedPrefixChar = 47;

    private static final int decryptedCount = 3;
    private static final int encryptedCount = 3;
    private static final int prefixCharA = 99;

    private static final int prefixCharB = 58;

    private static final int prefixCharC = 99;

    private static final int suffixCharA = 99;

    private static final int prefixCharD = 58;

    private static final int suffixCharB = 99;

    private static String[] decryptedStrings;

    private static String[] encryptedStrings;

    private static long stringKey;

    static {
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        initStrings();
    }

    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long cipherKey = key ^ 0x26L ^ 0xfecf30aadba896a1L;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CipherErrorText.message("", (byte) 84, 69));
            }

            byte[] keyBytes = new byte[8];

            keyBytes[0] = (byte) (cipherKey >>> 56);

            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (cipherKey << i * 8 >>> 56);
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onServerCommand(ServerCommandEvent event) {
        if (event instanceof Cancellable && isBlocked(event.getCommand())) {
            event.setCancelled(serverCancel != 0);
        }
    }

    @Override
    public void register(Object bootstrap) {
        Listener.super.register(bootstrap);

        BukkitPluginBootstrap bukkit = (BukkitPluginBootstrap) bootstrap;
        if (ReflectUtil
                .isClassAvailable(decryptCallA(sendCheckIndex, keyA ^ keyB), new String[zeroArgCountA])) {
            bukkit.registerListener(new CommandSendFilter(senderName, commandVariants), new ListenerOption[targetIndexA]);
        }

        if (ReflectUtil.isClassAvailable(decryptCallB((firstIndex & allBitsMask), encryptedKey),
                new String[zeroArgCountB])) {
            bukkit.registerListener(new TabCompleteFilter(senderName, blockedCommands), new ListenerOption[targetIndexB]);
        }
    }

    private final String senderName;
    private final Set<String> commandVariants;
    private final Set<String> blockedCommands;

    public ChatCommandFilter(BukkitPluginBootstrap plugin) {
        senderName = plugin.getVersion().toLowerCase(Locale.ENGLISH);

        Set<String> set = new HashSet<>();
        set.add(senderName + ((char) prefixCharA));
        set.add(senderName + ((char) prefixCharB) + senderName + ((char) prefixCharC));

        for (CommandType type : CommandType.values()) {
            String cmd = type.getName().toLowerCase(Locale.ENGLISH);
            set.add(senderName + cmd + (char) suffixCharA);
            set.add(senderName + ((char) prefixCharD) + senderName + cmd + ((char) suffixCharB));
        }

        commandVariants = CollectionUtil.toImmutableSet(set);
        blockedCommands = CollectionUtil.toImmutableSet(
                set.stream().map(c -> ((char) blockedPrefixChar) + c).collect(Collectors.toSet()));
    }

    private boolean isBlocked(String command) {
        if (command.isEmpty()) {
            return emptyCommandResult != 0;
        }

        if (command.charAt(prefixIndex) != (char) expectedPrefix) {
            command = ((char) defaultPrefixChar) + command;
        }

        String[] parts = command.split(decryptCallC(regexIndex, regexKey));
        return parts.length <= 0 || !blockedCommands.contains(parts[commandIndex].toLowerCase(Locale.ENGLISH))
                ? (defaultResult & 0x1) != 0
                : (allowFlag & 0x1) != 0;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        if (isBlocked(event.getMessage())) {
            event.setCancelled(playerCancel != 0);
        }
    }

    // Links a call site to the static string accessor a(int, long).
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatCommandFilter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorText.descriptor("", (byte) 66, 66),
                            ChatCommandFilter.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(LinkErrorText.message("", (byte) 66, 65) + name
                    + SharedText.linkSeparator("", (byte) 66, 67) + type.toString(), e);
        }
    }

    private static void initStrings() {
        try {
            stringKey = -282481023458622043L;
            long key = stringKey ^ 0xfecf30aadba896a1L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        encryptedStrings[0] = SendCheckText.encoded("", (byte) 66, 68);
                        encryptedStrings[1] = TabCheckText.encoded("", (byte) 66, 66);
                        encryptedStrings[2] = SharedText.encodedPattern("", (byte) 66, 69);
                        break;
                    case 1:
                        encryptedStrings[0] = AlternateSendCheckText.encoded("", (byte) 66, 65);
                        encryptedStrings[1] = AlternateTabCheckText.encoded("", (byte) 66, 67);
                        encryptedStrings[2] = AlternatePatternText.encoded("", (byte) 66, 65);
                        break;
                    case 2:
                        encryptedStrings[0] = BackupSendCheckText.encoded("", (byte) 66, 65);
                        break;
                    case 4:
                        encryptedStrings[0] = ReserveSendCheckText.encoded("", (byte) 66, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Resolves the call site once and invokes the string lookup through it.
    private static String decryptCallA(int index, long key) {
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
                        MethodHandles.lookup().findStatic(ChatCommandFilter.class, "", bootstrapType()), null);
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

    private static String decryptCallB(int index, long key) {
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

    private static String decryptCallC(int index, long key) {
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

    // Caches each linked call site, or the error that linking raised.
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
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
