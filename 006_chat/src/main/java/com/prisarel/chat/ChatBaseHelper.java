package com.prisarel.chat;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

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
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Getter;

public abstract class ChatBaseHelper<T extends PluginFacade<?>> {

    @Getter
    private String prefix;
    @Getter
    private List<String> filters;
    @Getter
    private String label;
    @Getter
    private boolean enabled;
    @Getter
    private List<String> aliases;
    @Getter
    private double cooldown = defaultCooldown;
    @Getter
    private double delay = defaultDelay;

    @Getter
    private boolean silent;

    @Getter
    protected T scheduler;

    @Getter
    private PlayerRegistry settings;

    public Lifecycle create(PluginFacade<?> plugin) {
        scheduler = (T) plugin;
        settings = scheduler.getEventBus();

        Lifecycle lifecycle = settings.getLifecycle(this);
        lifecycle.start();
        onReady();
        return lifecycle;
    }

    public void onReady() {}

    public ChatBaseHelper(String label) {
        enabled = true;
        this.label = label;
        this.aliases = new ArrayList<>();
        this.filters = new ArrayList<>();
    }

    public ChatBaseHelper<T> silent() {
        this.silent = true;
        return this;
    }

    public void addAliases(String... aliases) {
        for (String alias : aliases) {
            this.aliases.add(alias.toLowerCase(Locale.ENGLISH));
        }
    }

    public void addFilter(String permission) {
        filters.add(permission.toLowerCase(Locale.ENGLISH));
    }

    public final void sendWithFallback(CommandSender2 sender, String message, String[] args) {
        Runnable runnable = () -> {
            if (!(sender instanceof ChatUser) || ((ChatUser) sender).isConnected()) {
                try {
                    execute(sender, message, args);
                } catch (Exception e) {
                    sender.sendMessage(executeErrorMessage(executeErrorIndex & executeErrorIndexMask, executeErrorKey));
                    DebugLog.log(executeLogPrefix(executeLogIndex, executeLogSeed ^ executeLogMask)
                        + message.toLowerCase(Locale.ENGLISH)
                        + senderLogPart(senderLogIndex & senderLogIndexMask, senderLogKey) + sender.getName()
                        + silentLogPart(silentLogIndex, silentLogKey) + silent, e);
                }
            }
        };

        if (silent) {
            scheduler.getSettings().schedule(true, runnable);
        } else {
            runnable.run();
        }
    }

    public final void dispatchMessage(Object commandSender, String message, boolean send, String source, String[] args) {
        String key = commandKeyPrefix(commandKeyIndex, commandKeySeed ^ commandKeyMask) + message.toLowerCase(Locale.ENGLISH);
        if (send) {
            Long userLastUsed = (Long) recentKeys.getIfPresent(key);
            long now = System.currentTimeMillis();
            if (userLastUsed != null && now - userLastUsed <= cooldown) {
                return;
            }
            recentKeys.put(key, now);
        }

        boolean newInFlight = true;
        if (enabled) {
            newInFlight = inFlight.add(key);
        }

        if (newInFlight) {
            try {
                sendWithFallback(send ? settings.getPlayerByObject(commandSender) : settings.getTextSetter(), source, args);
            } finally {
                inFlight.remove(key);
            }
        }
    }

    @Nullable
    public final List<String> collectMessages(Object commandSender, String command, boolean send, String source, String[] args) {
        String key = tabKeyPrefix(tabKeyIndex, tabKeySeed ^ tabKeyMask) + command.toLowerCase(Locale.ENGLISH);
        if (send) {
            Long userLastUsed = (Long) recentKeys.getIfPresent(key);
            long now = System.currentTimeMillis();
            if (userLastUsed != null && now - userLastUsed <= cooldown) {
                return null;
            }
            recentKeys.put(key, now);
        }

        boolean newInFlight = true;
        if (enabled) {
            newInFlight = inFlight.add(key);
        }

        if (newInFlight) {
            try {
                return collectResults(send ? settings.getPlayerByObject(commandSender) : settings.getTextSetter(), source, args);
            } finally {
                inFlight.remove(key);
            }
        }

        return null;
    }

    private List<String> collectResults(CommandSender2 sender, String command, String[] args) {
        if (!filters.isEmpty()) {
            boolean matched = true;

            for (String filter : filters) {
                if (sender.hasPermission(filter)) {
                    matched = false;
                    break;
                }
            }

            if (matched) {
                return null;
            }
        }

        try {
            return resolveTargets(sender, command, args);
        } catch (Exception e) {
            sender.sendMessage(tabErrorMessage(tabErrorIndex, tabErrorKey));
            DebugLog.log(tabLogPrefix(tabLogIndex, tabLogKey) + command.toLowerCase(Locale.ENGLISH), e);
            return null;
        }
    }

    protected abstract void execute(CommandSender2 sender, String command, String[] args);

    protected List<String> resolveTargets(CommandSender2 sender, String command, String[] args) {
        return null;
    }

    public ChatBaseHelper<T> setLabel(String label) {
        this.label = label;
        return this;
    }

    public ChatBaseHelper<T> setAliases(List<String> aliases) {
        this.aliases = aliases;
        return this;
    }

    public ChatBaseHelper<T> setFilters(List<String> filters) {
        this.filters = filters;
        return this;
    }

    public ChatBaseHelper<T> setPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public ChatBaseHelper<T> setCooldown(double cooldown) {
        this.cooldown = cooldown;
        return this;
    }

    public ChatBaseHelper<T> setDelay(double delay) {
        this.delay = delay;
        return this;
    }

    public ChatBaseHelper<T> setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    private static double defaultCooldown = 0.5;
    private static double defaultDelay = 0.2;

    private static int commandKeyIndex = Integer.reverse(0);
    private static long commandKeySeed = Long.reverse(2156597136638116514L);
    private static long commandKeyMask = Long.reverse(1297036692682702848L);
    private static int tabKeyIndex = (8192 >>> 109 | 8192 << ~109 + 1) & ~0;
    private static long tabKeySeed = Long.reverse(2156597136638116514L);
    private static long tabKeyMask = Long.reverse(1297036692682702848L);
    private static int tabErrorIndex = Integer.reverse(1073741824);
    private static long tabErrorKey = Long.reverse(1147790820107125410L);
    private static int tabLogIndex = 786432 >>> 82 | 786432 << -82;
    private static long tabLogKey = Long.reverse(1147790820107125410L);
    private static int executeErrorIndex = Integer.reverse(536870912);
    private static int executeErrorIndexMask = Integer.reverse(-1);
    private static long executeErrorKey = Long.reverse(1147790820107125410L);
    private static int executeLogIndex = 5120 >>> 202 | 5120 << -202;
    private static long executeLogSeed = Long.reverse(2156597136638116514L);
    private static long executeLogMask = Long.reverse(1297036692682702848L);
    private static int senderLogIndex = Integer.reverse(1610612736);
    private static int senderLogIndexMask = (-1 >>> 38 | -1 << ~38 + 1) & ~0;
    private static long senderLogKey = Long.reverse(1147790820107125410L);
    private static int silentLogIndex = Integer.reverse(-536870912);
    private static long silentLogKey = Long.reverse(1147790820107125410L);
    private static int decryptedCount = 2097152 >>> 210 | 2097152 << -210;
    private static int encodedCount = Integer.reverse(268435456);
    private static long recentKeyExpirySeconds = Long.reverse(-6917529027641081856L);

    private static long cipherKey;
    private static String[] decryptedStrings;
    private static String[] encodedStrings;

    private static final Set<String> inFlight;
    private static final Cache<String, Long> recentKeys;

    static {
        decryptedStrings = new String[decryptedCount];
        encodedStrings = new String[encodedCount];
        getMessages();
        inFlight = ConcurrentHashMap.newKeySet();
        recentKeys = Caffeine.newBuilder()
            .expireAfterWrite(recentKeyExpirySeconds, TimeUnit.SECONDS)
            .build();
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // binds the call site to the string decryption method a(int, long)
            return new MutableCallSite(lookup.findStatic(ChatBaseHelper.class, new String(new byte[] { (byte) 'a' }, StandardCharsets.UTF_8),
                MethodType.fromMethodDescriptorString(MethodDescriptorDecoder.F("", (byte) 0x4a, 70), ChatBaseHelper.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ErrorMessageDecoder.F("", (byte) 0x4a, 70) + name + LinkMessageDecoder.B("", (byte) 0x4a, 66) + type.toString(), e);
        }
    }

    // Decrypts the encoded string at the given index once and caches it.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        key ^= 72L ^ 0xead14c8cf0082aa7L;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception unKey) {
                throw new RuntimeException(CipherErrorDecoder.A("", (byte) 0x3b, 65));
            }
            byte[] arr = new byte[8];
            arr[0] = (byte) (key >>> (0 ^ 56));
            for (int i = 1; i < 8; i++) arr[i] = (byte) (key << (i << 3) >>> 56);
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(arr)), new IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    private static void getMessages() {
        try {
            cipherKey = 4990286590290147256L;
            long key = cipherKey ^ 0xead14c8cf0082aa7L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] arr = new byte[8];
            arr[0] = (byte) (key >>> (0 ^ 56));
            for (int i = 1; i < 8; i++) arr[i] = (byte) (key << (i << 3) >>> 56);
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(arr)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int i = 0; i < count; i++) {
                int select = i;
                switch (select) {
                    case 0:
                        encodedStrings[0] = CipherTextDecoder.A("", (byte) 0xa, 65);
                        encodedStrings[1] = HexStringDecoder.A("", (byte) 0xa, 65);
                        encodedStrings[2] = DescriptorDecoder.A("", (byte) 0xa, 65);
                        encodedStrings[3] = DescriptorDecoder.E("", (byte) 0xa, 69);
                        encodedStrings[4] = CipherErrorDecoder.B("", (byte) 0xa, 66);
                        encodedStrings[5] = BootstrapErrorText.C("", (byte) 0xa, 67);
                        encodedStrings[6] = CipherErrorDecoder.C("", (byte) 0xa, 67);
                        encodedStrings[7] = CipherTextDecoder.A("", (byte) 0xa, 65);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoderHelper6.C("", (byte) 0xa, 67);
                        encodedStrings[1] = DescriptorDecoder.C("", (byte) 0xa, 67);
                        encodedStrings[2] = StringDecoderHelper6.A("", (byte) 0xa, 65);
                        encodedStrings[3] = StringDecoderHelper6.C("", (byte) 0xa, 67);
                        encodedStrings[4] = StringDecoderHelper6.F("", (byte) 0xa, 70);
                        encodedStrings[5] = LinkMessageDecoder.E("", (byte) 0xa, 69);
                        encodedStrings[6] = EncodedTextDecoder.A("", (byte) 0xa, 65);
                        encodedStrings[7] = CipherTextDecoder.B("", (byte) 0xa, 66);
                        break;
                    case 2:
                        encodedStrings[0] = PackedStringDecoder.D("", (byte) 0xa, 68);
                        break;
                    case 4:
                        encodedStrings[0] = FallbackTextDecoder.B("", (byte) 0xa, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable unKey) {
            throw rethrow(unKey);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String commandKeyPrefix(int index, long key) {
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
                        MethodHandles.lookup().findStatic(ChatBaseHelper.class, "", bootstrapType()), null);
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

    private static String executeErrorMessage(int index, long key) {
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

    private static String executeLogPrefix(int index, long key) {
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

    private static String senderLogPart(int index, long key) {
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

    private static String silentLogPart(int index, long key) {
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

    private static String tabKeyPrefix(int index, long key) {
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

    private static String tabErrorMessage(int index, long key) {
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

    private static String tabLogPrefix(int index, long key) {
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

    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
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
