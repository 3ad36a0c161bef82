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

public abstract class ChatCommand3<T extends PluginWrapper<?>> {

    // Keys handed to the string call sites
    private static final long SITE_KEY = Long.reverse(-8756111008029447691L);
    private static final long SITE_KEY_MASKED = Long.reverse(5078947047252716021L);
    private static double defaultCooldown = 0.5;
    private static double defaultDelay = 0.2;
    private static boolean exclusiveDefault = true;
    private static long desKeyMaterial;
    private static final String[] decryptedStrings;
    private static final String[] encryptedStrings;
    private static final Set<String> activeSenders;
    private static final Cache<String, Long> cache;

    static {
        decryptedStrings = new String[8];
        encryptedStrings = new String[8];
        initStrings();
        activeSenders = ConcurrentHashMap.newKeySet();
        cache = Caffeine.newBuilder().expireAfterWrite(5L, TimeUnit.SECONDS).build();
    }

    private List<String> aliases;
    private List<String> permissions;
    private PlayerManager registry;
    protected T plugin;
    private String label;
    private String usage;
    private double cooldown = defaultCooldown;
    private double delay = defaultDelay;
    private boolean async;
    private boolean exclusive = exclusiveDefault;

    public ChatCommand3(String label) {
        this.label = label;
        this.aliases = new ArrayList<>();
        this.permissions = new ArrayList<>();
    }

    public PluginLifecycle register(PluginWrapper<?> plugin) {
        this.plugin = (T) plugin;
        this.registry = this.plugin.getAliases();
        PluginLifecycle ps = registry.registerCommand(this);
        ps.enable();
        onRegister();
        return ps;
    }

    // Called after the command has been registered.
    public void onRegister() {
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public ChatCommand3<T> setPermissions(List<String> permissions) {
        this.permissions = permissions;
        return this;
    }

    public PlayerManager getRegistry() {
        return registry;
    }

    public String getUsage() {
        return usage;
    }

    public ChatCommand3<T> setUsage(String usage) {
        this.usage = usage;
        return this;
    }

    public T getPlugin() {
        return plugin;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public ChatCommand3<T> setAliases(List<String> aliases) {
        this.aliases = aliases;
        return this;
    }

    public void addAliases(String... aliases) {
        for (String alias : aliases) {
            this.aliases.add(alias.toLowerCase(Locale.ENGLISH));
        }
    }

    public double getCooldown() {
        return cooldown;
    }

    public ChatCommand3<T> setCooldown(double cooldown) {
        this.cooldown = cooldown;
        return this;
    }

    public double getDelay() {
        return delay;
    }

    public ChatCommand3<T> setDelay(double delay) {
        this.delay = delay;
        return this;
    }

    public boolean isAsync() {
        return async;
    }

    public ChatCommand3<T> enableAsync() {
        this.async = true;
        return this;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public ChatCommand3<T> setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
        return this;
    }

    public void addPermission(String permission) {
        permissions.add(permission.toLowerCase(Locale.ENGLISH));
    }

    public String getLabel() {
        return label;
    }

    public ChatCommand3<T> setLabel(String label) {
        this.label = label;
        return this;
    }

    protected abstract void execute(CommandSender2 sender, String arg, String[] args);

    public final void dispatch(CommandSender2 sender, String arg, String[] args) {
        Runnable r = () -> {
            if (sender instanceof ChatTarget && !((ChatTarget) sender).isConnected()) {
                return;
            }
            try {
                execute(sender, arg, args);
            } catch (Exception e) {
                sender.sendMessage(stringSite0(4, SITE_KEY ^ 3L));
                DebugLog.error(stringSite1(5, SITE_KEY ^ 3L) + arg.toLowerCase(Locale.ENGLISH) + stringSite2(6, SITE_KEY ^ 3L) + sender.getName() + stringSite3(7, SITE_KEY_MASKED) + async, e);
            }
        };
        if (async) {
            plugin.getEventBus().schedule(true, r);
        } else {
            r.run();
        }
    }

    @Nullable
    public final List<String> complete(Object session, String senderName, boolean pre, String arg, String[] args) {
        String key = stringSite4(1, SITE_KEY ^ 3L) + senderName.toLowerCase(Locale.ENGLISH);
        if (pre) {
            Long last = cache.getIfPresent(key);
            long now = System.currentTimeMillis();
            if (last != null && now - last <= cooldown) {
                return null;
            }
            cache.put(key, now);
        }
        if (exclusive && !activeSenders.add(key)) {
            return null;
        }
        try {
            return completeSafely(pre ? registry.findPlayer(session) : registry.getSettings(), arg, args);
        } finally {
            activeSenders.remove(key);
        }
    }

    public final void handleCommand(Object session, String senderName, boolean pre, String arg, String[] args) {
        String key = stringSite5(0, SITE_KEY_MASKED) + senderName.toLowerCase(Locale.ENGLISH);
        if (pre) {
            Long last = cache.getIfPresent(key);
            long now = System.currentTimeMillis();
            if (last != null && now - last <= cooldown) {
                return;
            }
            cache.put(key, now);
        }
        if (exclusive && !activeSenders.add(key)) {
            return;
        }
        try {
            dispatch(pre ? registry.findPlayer(session) : registry.getSettings(), arg, args);
        } finally {
            activeSenders.remove(key);
        }
    }

    private List<String> completeSafely(CommandSender2 sender, String arg, String[] args) {
        if (!permissions.isEmpty()) {
            boolean hasPermission = false;
            for (String each : permissions) {
                if (sender.hasPermission(each)) {
                    hasPermission = true;
                    break;
                }
            }
            if (!hasPermission) {
                return null;
            }
        }
        try {
            return tabComplete(sender, arg, args);
        } catch (Exception e) {
            sender.sendMessage(stringSite6(2, SITE_KEY_MASKED));
            DebugLog.error(stringSite7(3, SITE_KEY ^ 3L) + arg.toLowerCase(Locale.ENGLISH), e);
        }
        return null;
    }

    protected List<String> tabComplete(CommandSender2 sender, String arg, String[] args) {
        return null;
    }

    private static void initStrings() {
        try {
            desKeyMaterial = -5794407481609273759L;
            long k = desKeyMaterial ^ 0xfb00bfcf6339a773L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(k >>> 56);
            for (int i = 1; i < 8; i++) keyBytes[i] = (byte)((k << (i * 8)) >>> 56);
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int c = 1;
            for (int m = 0; m < c; m++) {
                switch (m) {
                    case 0 -> {
                        encryptedStrings[0] = ConfigStringDecoder.unmask("", (byte)67, 67);
                        encryptedStrings[1] = ConfigStringDecoder.unscramble("", (byte)67, 68);
                        encryptedStrings[2] = ObfuscatedStringsHelper.decrypt("", (byte)67, 65);
                        encryptedStrings[3] = StringDecoder11.unscramble("", (byte)67, 68);
                        encryptedStrings[4] = StringDecoder09.deobfuscate("", (byte)67, 69);
                        encryptedStrings[5] = StringDecoder03.reveal("", (byte)67, 70);
                        encryptedStrings[6] = StringDecoder09.decode("", (byte)67, 66);
                        encryptedStrings[7] = StringDecoder09.unmask("", (byte)67, 67);
                    }
                    case 1 -> {
                        encryptedStrings[0] = ErrorMessageDecoder.reveal("", (byte)67, 70);
                        encryptedStrings[1] = StringDecoder11.reveal("", (byte)67, 70);
                        encryptedStrings[2] = ObfuscatedStringsHelper.decrypt("", (byte)67, 65);
                        encryptedStrings[3] = StringDecoder26.unmask("", (byte)67, 67);
                        encryptedStrings[4] = StringDecoder16Helper.reveal("", (byte)67, 70);
                        encryptedStrings[5] = AliasStringDecoder.deobfuscate("", (byte)67, 69);
                        encryptedStrings[6] = CommandStringDecoder.reveal("", (byte)67, 70);
                        encryptedStrings[7] = ChatStringDecoderHelper.unmask("", (byte)67, 67);
                    }
                    case 2 -> encryptedStrings[0] = StringDecoder14.decode("", (byte)67, 66);
                    case 4 -> encryptedStrings[0] = StringDecoder07.decrypt("", (byte)67, 65);
                    default -> {
                    }
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Resolved by name ("a") from bootstrap(); decrypts and caches the string at the given index.
    private static String a(int index, long mask) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long k = mask ^ 3L ^ 0xfb00bfcf6339a773L;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            }
            catch (Exception e) {throw new RuntimeException(StringDecoder16Helper.reveal("", (byte)29, 70));}
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(k >>> 56);
            for (int i = 1; i < 8; i++) keyBytes[i] = (byte)((k << (i * 8)) >>> 56);
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // ==================== INVOKEDYNAMIC SUPPORT ====================

    private static final class CallSiteCache {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<CallSiteCache>(9);

        CallSiteCache(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(final int n, final Object o, final LinkageError error) {
            cells.compareAndSet(n, null, new CallSiteCache(o, error));
            return cells.get(n);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bsm, Object... args) {
            try {
                Object result = bsm.invokeWithArguments(args);
                if (result instanceof CallSite) {
                    CallSite cs = (CallSite) result;
                    if (cs.getTarget().type().equals(args[2])) return result;
                    throw new WrongMethodTypeException();
                }
                throw new ClassCastException();
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle bsm, final Object... array) {
            try {
                if (bsm.type().parameterCount() < 2 || !bsm.type().parameterType(0).equals(MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(bsm.invokeWithArguments(array));
            }
            catch (Error error2) {
                throw error2;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError e = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                e = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                e = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                e = new NoSuchFieldError(ex.getMessage());
            }
            e.initCause((ex.getCause() != null) ? ex.getCause() : ex);
            return e;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String bsm, MethodType mt) {
        try {
            MethodType bsmt = MethodType.fromMethodDescriptorString(StringDecoderK.deobfuscate("", (byte)103, 69), ChatCommand3.class.getClassLoader());
            MethodHandle bsmm = lookup.findStatic(ChatCommand3.class, new String(new byte[]{97}, StandardCharsets.UTF_8), bsmt).asType(mt);
            return new MutableCallSite(bsmm);
        } catch(Exception e) {
            throw new RuntimeException(StringDecoder17Helper3.decode("", (byte)103, 66) + bsm + StringDecoderK.reveal("", (byte)103, 70) + mt.toString(), e);
        }
    }
    private static MethodHandle handle0() {
        CallSiteCache c = CallSiteCache.cells.get(1);
        if (c == null) {
            try {
                c = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChatCommand3.class, "", type0()), null);
            } catch (ReflectiveOperationException e) {
                c = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError er) {
                c = CallSiteCache.keep(1, null, er);
            }
        }
        return (MethodHandle) c.get();
    }
    private static MethodType type0() {
        Class<?>[] a0 = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, a0);
    }
    private static String stringSite0(int id, long mask) {
        CallSiteCache c0 = CallSiteCache.cells.get(0);
        if (c0 == null) {
            try {
                c0 = CallSiteCache.keep(0, CallSiteCache.site(handle0(), (Object) MethodHandles.lookup(), (Object) "", (Object) type1()), null);
            } catch (LinkageError e) {
                c0 = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) c0.get()).getTarget().invokeExact(id, mask);
        } catch (Throwable ex) {
            throw CallSiteCache.pass(ex);
        }
    }
    private static String stringSite1(int id, long mask) {
        CallSiteCache c0 = CallSiteCache.cells.get(2);
        if (c0 == null) {
            try {
                c0 = CallSiteCache.keep(2, CallSiteCache.site(handle0(), (Object) MethodHandles.lookup(), (Object) "", (Object) type1()), null);
            } catch (LinkageError e) {
                c0 = CallSiteCache.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) c0.get()).getTarget().invokeExact(id, mask);
        } catch (Throwable ex) {
            throw CallSiteCache.pass(ex);
        }
    }
    private static MethodType type1() {
        Class<?>[] a0 = new Class<?>[2];
        a0[0] = int.class;
        a0[1] = long.class;
        return MethodType.methodType(String.class, a0);
    }
    private static String stringSite2(int id, long mask) {
        CallSiteCache c0 = CallSiteCache.cells.get(3);
        if (c0 == null) {
            try {
                c0 = CallSiteCache.keep(3, CallSiteCache.site(handle0(), (Object) MethodHandles.lookup(), (Object) "", (Object) type1()), null);
            } catch (LinkageError e) {
                c0 = CallSiteCache.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) c0.get()).getTarget().invokeExact(id, mask);
        } catch (Throwable ex) {
            throw CallSiteCache.pass(ex);
        }
    }
    private static String stringSite3(int id, long mask) {
        CallSiteCache c0 = CallSiteCache.cells.get(4);
        if (c0 == null) {
            try {
                c0 = CallSiteCache.keep(4, CallSiteCache.site(handle0(), (Object) MethodHandles.lookup(), (Object) "", (Object) type1()), null);
            } catch (LinkageError e) {
                c0 = CallSiteCache.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) c0.get()).getTarget().invokeExact(id, mask);
        } catch (Throwable ex) {
            throw CallSiteCache.pass(ex);
        }
    }
    private static String stringSite4(int id, long mask) {
        CallSiteCache c0 = CallSiteCache.cells.get(5);
        if (c0 == null) {
            try {
                c0 = CallSiteCache.keep(5, CallSiteCache.site(handle0(), (Object) MethodHandles.lookup(), (Object) "", (Object) type1()), null);
            } catch (LinkageError e) {
                c0 = CallSiteCache.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) c0.get()).getTarget().invokeExact(id, mask);
        } catch (Throwable ex) {
            throw CallSiteCache.pass(ex);
        }
    }
    private static String stringSite5(int id, long mask) {
        CallSiteCache c0 = CallSiteCache.cells.get(6);
        if (c0 == null) {
            try {
                c0 = CallSiteCache.keep(6, CallSiteCache.site(handle0(), (Object) MethodHandles.lookup(), (Object) "", (Object) type1()), null);
            } catch (LinkageError e) {
                c0 = CallSiteCache.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) c0.get()).getTarget().invokeExact(id, mask);
        } catch (Throwable ex) {
            throw CallSiteCache.pass(ex);
        }
    }
    private static String stringSite6(int id, long mask) {
        CallSiteCache c0 = CallSiteCache.cells.get(7);
        if (c0 == null) {
            try {
                c0 = CallSiteCache.keep(7, CallSiteCache.site(handle0(), (Object) MethodHandles.lookup(), (Object) "", (Object) type1()), null);
            } catch (LinkageError e) {
                c0 = CallSiteCache.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) c0.get()).getTarget().invokeExact(id, mask);
        } catch (Throwable ex) {
            throw CallSiteCache.pass(ex);
        }
    }
    private static String stringSite7(int id, long mask) {
        CallSiteCache c0 = CallSiteCache.cells.get(8);
        if (c0 == null) {
            try {
                c0 = CallSiteCache.keep(8, CallSiteCache.site(handle0(), (Object) MethodHandles.lookup(), (Object) "", (Object) type1()), null);
            } catch (LinkageError e) {
                c0 = CallSiteCache.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) c0.get()).getTarget().invokeExact(id, mask);
        } catch (Throwable ex) {
            throw CallSiteCache.pass(ex);
        }
    }
}
