package com.prisarel.chat;

import java.io.File;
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

@RequiredArgsConstructor
public abstract class ChannelMessage implements ValueSupplier, PluginFacade<Object> {

    private static int suffixIndex;
    private static int separatorIndex = Integer.reverse(0);
    private static long separatorKey = Long.reverse(3824916972528899594L);
    private static long prefixKey;
    private static String[] decryptedCache;
    private static int cacheSize;
    private static long cipherKey;

    protected PluginFacade<?> delegate;

    private static long absentKey;
    private static long prefixMask;
    private static long suffixMask;
    private static long separatorMask = Long.reverse(-6196953087261802496L);
    private static String[] encryptedStrings;
    private static int encryptedCount;
    private static int absentIndex = Integer.reverse(Integer.MIN_VALUE);
    private static int prefixIndex;
    private static long suffixKey;

    static {
        absentKey = Long.reverse(-6983722133160290806L);
        prefixIndex = 32768 >>> 110 | 32768 << -110;
        prefixKey = Long.reverse(3824916972528899594L);
        prefixMask = Long.reverse(-6196953087261802496L);
        suffixIndex = 96 >>> 197 | 96 << ~197 + 1;
        suffixKey = Long.reverse(3824916972528899594L);
        suffixMask = Long.reverse(-6196953087261802496L);
        cacheSize = 134217728 >>> 25 | 134217728 << -25;
        encryptedCount = Integer.reverse(536870912);
        decryptedCache = new String[cacheSize];
        encryptedStrings = new String[encryptedCount];
        initStrings();
    }

    // Decrypts and caches the string at the given index; resolved by name from the call site bootstrap
    private static String a(int enumValue, long code) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long k = code ^ 0x55L ^ 0xad33a74207e4c9e4L;
        if (decryptedCache[enumValue] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringTable1.B("", (byte) 90, 66));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; i++) keyBytes[i] = (byte) (k << i * 8 >>> 56);
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            decryptedCache[enumValue] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[enumValue])),
                    StandardCharsets.UTF_8);
        }
        return decryptedCache[enumValue];
    }

    @Override
    public JsonDecoder getSettings() {
        return delegate.getSettings();
    }

    @Override
    public PluginLogHandler getLogHandler() {
        return delegate.getLogHandler();
    }

    public HookedPluginInfo[] getSiblings() {
        return getHelper().getSiblings();
    }

    @Override
    public <T> T supply() {
        return (T) delegate;
    }

    @Override
    public ChatFormatter3 getCommands() {
        return delegate.getCommands();
    }

    @Override
    public ChannelHandler getCore() {
        return delegate.getCore();
    }

    @Override
    public <T extends ChannelMessage> T getCore2() {
        return (T) this;
    }

    @Override
    public ListenerRegistry getHelper() {
        return delegate.getHelper();
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public File getDataFolder() {
        return delegate.getDataFolder();
    }

    void setDelegate(PluginFacade<?> delegate) {
        this.delegate = delegate;
    }

    public void onInit() {
    }

    public void onLoad() {
    }

    public void onTick() {
    }

    public void onUnload() {
    }

    @Override
    public void disablePlugin2() {
        delegate.disablePlugin2();
    }

    @Override
    public void registerListener(AbstractChatCommand<?> listener, AbstractChatCommand<?>... listeners) {
        delegate.registerListener(listener, listeners);
    }

    @Override
    public PlatformScheduler setDebugMode(boolean enabled) {
        return delegate.setDebugMode(enabled);
    }

    @Override
    public Object getPropertyValue(int id) {
        return delegate.getPropertyValue(id);
    }

    @Override
    public boolean isEnabled() {
        return delegate.isEnabled();
    }

    @Override
    public String getVersion() {
        return delegate.getVersion();
    }

    @Override
    public Object getPlugin() {
        return delegate.getPlugin();
    }

    @Override
    public void sendMessage(ChannelTargetArray target, ChannelTargetArray... targets) {
        delegate.sendMessage(target, targets);
    }

    @Override
    public String toString() {
        return delegate.getVersion() + site0(separatorIndex, separatorKey ^ separatorMask) + delegate.getName()
                + (
                delegate.getPermissions() == null
                        ? site1(absentIndex, absentKey)
                        : site2(prefixIndex, prefixKey ^ prefixMask) + delegate.getPermissions().describe()
                                + site3(suffixIndex, suffixKey ^ suffixMask)
        );
    }

    // Bootstrap for the string call sites; links them to the decryption method
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChannelMessage.class,
                    new String(new byte[] {97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(ErrorMessageDecoder.F("", (byte) 3, 70),
                            ChannelMessage.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ErrorStrings.F("", (byte) 3, 70) + name + SiteStrings.E("", (byte) 3, 69)
                    + type.toString(), e);
        }
    }

    private static MethodType type1() {
        return MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
    }

    private static MethodType type0() {
        return MethodType.methodType(Object.class, new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodHandle handle0() {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(1);
        if (entry == null)
            try {
                entry = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(ChannelMessage.class, "", type0()), null);
            } catch (ReflectiveOperationException e) {
                entry = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                entry = CallSiteLinkage.keep(1, null, e);
            }
        return (MethodHandle) entry.get();
    }

    private static String site0(final int a, final long b) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(0);
        if (entry == null)
            try {
                entry = CallSiteLinkage.keep(0,
                        CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError e) {
                entry = CallSiteLinkage.keep(0, null, e);
            }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(a, b);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site1(final int a, final long b) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(2);
        if (entry == null)
            try {
                entry = CallSiteLinkage.keep(2,
                        CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError e) {
                entry = CallSiteLinkage.keep(2, null, e);
            }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(a, b);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site2(final int a, final long b) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(3);
        if (entry == null)
            try {
                entry = CallSiteLinkage.keep(3,
                        CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError e) {
                entry = CallSiteLinkage.keep(3, null, e);
            }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(a, b);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String site3(final int a, final long b) {
        CallSiteLinkage entry = CallSiteLinkage.cells.get(4);
        if (entry == null)
            try {
                entry = CallSiteLinkage.keep(4,
                        CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError e) {
                entry = CallSiteLinkage.keep(4, null, e);
            }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(a, b);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    @SneakyThrows
    private static void initStrings() {
        cipherKey = 5794249553857947820L;
        long key = cipherKey ^ 0xad33a74207e4c9e4L;
        Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
        SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) (key >>> 56);
        for (int i = 1; i < 8; i++) keyBytes[i] = (byte) (key << i * 8 >>> 56);
        cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(new byte[8]));
        for (int i = 0; i < 1; i++) {
            switch (i) {
                case 0:
                    encryptedStrings[0] = ItemStrings.F("", (byte) 56, 70);
                    encryptedStrings[1] = PlayerStrings.D("", (byte) 56, 68);
                    encryptedStrings[2] = CommandStrings.E("", (byte) 56, 69);
                    encryptedStrings[3] = ServerStrings.C("", (byte) 56, 67);
                    break;
                case 1:
                    encryptedStrings[0] = ConfigStrings.C("", (byte) 56, 67);
                    encryptedStrings[1] = MessageDecoderHelper.B("", (byte) 56, 66);
                    encryptedStrings[2] = StringTable1.A("", (byte) 56, 65);
                    encryptedStrings[3] = StringTable15.B("", (byte) 56, 66);
                    break;
                case 4:
                    encryptedStrings[0] = CommandStrings.F("", (byte) 56, 70);
                    break;
                case 2:
                    encryptedStrings[0] = ExceptionMessages.B("", (byte) 56, 66);
                    break;
                default:
                    break;
            }
        }
    }

    private static final class CallSiteLinkage {

        static final AtomicReferenceArray<ChannelMessage.CallSiteLinkage> cells = new AtomicReferenceArray<>(5);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static ChannelMessage.CallSiteLinkage keep(final int slot, final Object value, final LinkageError error) {
            cells.compareAndSet(slot, null, new ChannelMessage.CallSiteLinkage(value, error));
            return cells.get(slot);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... parameters) {
            try {
                final Object object = bootstrap.invokeWithArguments(parameters);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) object).getTarget().type().equals(parameters[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... parameters) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) parameters[2])
                        .invoke(bootstrap.invokeWithArguments(parameters));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            LinkageError o = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {o = new IllegalAccessError(cause.getMessage());}
            if (cause instanceof NoSuchMethodException) {o = new NoSuchMethodError(cause.getMessage());}
            if (cause instanceof NoSuchFieldException) {o = new NoSuchFieldError(cause.getMessage());}
            o.initCause(cause.getCause() == null ? cause : cause.getCause());
            return o;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
