/*
 * Provides the shared Velocity-side shell for the chat plugin: the constructor wires a
 * VelocityLoader to a ChannelHandler core, a ServerListener and a logger adapter, and the
 * lifecycle methods forward to that core. The start, stop, reload and post-load hooks reach the
 * core's lifecycle only while the core reports ready. getProperty reports proxy facts by index,
 * building a list of backend addresses whose separator and placeholder text come from encrypted
 * strings. Those strings sit in static tables filled during class initialisation, are decrypted
 * lazily by a, and are reached through cached call sites that the bootstrap h links.
 */
package com.prisarel.chat;

import com.prisarel.chat.loader.LoaderBootstrap;
import com.prisarel.chat.loader.platform.VelocityLoader;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Collection;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Subclasses supply createCommands; everything else about the platform is resolved through the
 * loader and the core built in the constructor.
 */
public abstract class ChatPluginBase implements LoaderBootstrap, PluginFacade<VelocityLoader>, ChatEventDelegate {
    private final VelocityLoader loader;
    private final ServerListener listeners;
    final ChannelHandler core;
    private final PluginLogHandler logger;
    /**
     * Written only by load, disable and markUnloaded, each from a static flag compared against
     * zero.
     */
    private boolean loaded;
    /**
     * Base64 ciphertext per index; a decrypts the entry at the same index on first request.
     */
    private static String[] CRYPT;
    /**
     * Decrypted text per index, null until a first decrypts that slot, then reused on every later
     * call.
     */
    private static String[] CACHE;
    /**
     * Set when the table is loaded and XORed with a fixed constant to form that step's key.
     */
    private static long cryptSeed;
    /**
     * The flags, ids and key parts below are fixed during class initialisation and only feed
     * booleans or arguments to the string lookups.
     */
    private static int loadFlag = (8192 >>> 205 | 8192 << -205) & ~0;
    private static int disableFlag = Integer.reverse(0);
    private static int unloadFlag;
    private static int publicLabelId;
    private static int localLabelId;
    private static int unresolvedId;
    private static int nullHostId;
    private static int unknownHostId;
    private static int flagMask;
    private static int maskLow;
    private static long keyMid;
    private static int keyLow;
    private static long keyAlt;
    private static int keyFour;
    private static long keyHigh;
    private static long keyPart;
    private static int cacheSize;
    private static int cryptSize;

    @Override
    public File getDataFolder() {
        return loader.getDataDirectory();
    }

    @Override
    public String toString() {
        return core.toString();
    }

    @Override
    public ChannelHandler getCore() {
        return core;
    }

    @Override
    public PlatformScheduler getTaskScheduler(boolean z) {
        return getSession(z);
    }

    /**
     * The core is disabled first, so the loaded flag changes only if core.disable returns
     * normally.
     */
    public void disable() {
        core.disable();
        loaded = disableFlag != 0;
    }

    /**
     * Before the core is ready, this hook does nothing rather than touching a lifecycle that may
     * not exist yet.
     */
    protected void onReload() {
        if (this.core.isReady()) {
            core.getLifecycle().onReload();
        }
    }

    protected abstract HookedPluginInfo[] createCommands();

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    protected void onPostLoad() {
        if (this.core.isReady()) {
            core.getLifecycle().onPostLoad();
        }

    }

    @Override
    public ChatApi getSettings() {
        return getManager();
    }

    @Override
    public void markUnloaded() {
        loaded = unloadFlag != 0;
    }

    protected void onStop() {
        if (this.core.isReady()) {
            core.getLifecycle().onStop();
        }

    }

    protected void onStart() {
        if (this.core.isReady()) {
            core.getLifecycle().onStart();
        }

    }

    @Override
    public PluginLogHandler getLogger() {
        return logger;
    }

    @Override
    public String getPlatformName() {
        return core.platformName;
    }

    public ProxyServer getPermissions() {
        return loader.getServer();
    }

    static {
        // Both tables must be sized before loadEncryptedStrings runs, since it writes into CRYPT
        // by index.
        unloadFlag = (0 >>> 114 | 0 << ~114 + 1) & ~0;
        publicLabelId = Integer.reverse(Integer.MIN_VALUE);
        localLabelId = (0 >>> 107 | 0 << ~107 + 1) & ~0;
        unresolvedId = Integer.reverse(0);
        nullHostId = 1 >>> 128 | 1 << -128;
        unknownHostId = Integer.reverse(Integer.MIN_VALUE);
        flagMask = Integer.reverse(0);
        maskLow = (-1 >>> 51 | -1 << -51) & ~0;
        keyMid = Long.reverse(3065227449511626522L);
        keyLow = Integer.reverse(Integer.MIN_VALUE);
        keyAlt = Long.reverse(3065227449511626522L);
        keyFour = Integer.reverse(1073741824);
        keyHigh = Long.reverse(471154064146220826L);
        keyPart = Long.reverse(3170534137668829184L);
        cacheSize = Integer.reverse(-1073741824);
        cryptSize = (12288 >>> 172 | 12288 << -172) & ~0;
        CACHE = new String[cacheSize];
        CRYPT = new String[cryptSize];
        loadEncryptedStrings();
    }

    // Fills the table of encrypted strings that a(int, long) decrypts on demand
    private static void loadEncryptedStrings() {
        try {
            cryptSeed = 6405059577263919456L;
            // The DES key is this XOR result split into eight bytes, highest byte first.
            long key = cryptSeed ^ 0x6071E8F16139CB3DL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{65+3, 8+61, 49+34, 16+31, 5+62, 21+45, 57+10, 35+12, 80, 54+21, 11+56, 77+6, 51+2, 28+52, 10+87, 46+54, 99+1, 104+1, 110, 27+76}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, 42+41}, StandardCharsets.UTF_8));
            byte[] bytes = new byte[8];
            bytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; i++)
                bytes[i] = (byte)(key << i * 8 >>> 56);
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes.
            cipher.init(2, factory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
            // With count set to 1, the loop runs once, so only the index-0 branch fills CRYPT.
            int count = 1;
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0 -> {
                        CRYPT[0] = TextCodec.decode("\u0120\u010a\u012a\u0150\u0147\u014e\u0149\u0114\u014a\u010d\u0130\u011d", (byte)43, 66);
                        CRYPT[1] = StringCipherHelper.decode("\u011f\u0101\u0146\u0130\u0109\u010e\u0147\u0147\u014a\u0152\u0117\u011d", (byte)43, 65);
                        CRYPT[2] = CharShuffler.decode("\u0128\u0108\u0122\u010e\u010f\u0128\u0143\u010f\u0148\u010e\u0138\u011d", (byte)43, 65);
                    }
                    case 1 -> {
                        CRYPT[0] = TextUnmasker.decode("\u0142\u0109\u010d\u0107\u011f\u012b\u012e\u0127\u013e\u012b\u0146\u011d", (byte)43, 66);
                        CRYPT[1] = DescriptorCodec.decode("\u0126\u0101\u0149\u0145\u0151\u010c\u0126\u0147\u0110\u0125\u012c\u0132\u0148\u0139\u0158\u0137\u011d\u0131\u015b\u011f\u0120\u0151\u0128\u0129", (byte)43, 66);
                        CRYPT[2] = CharShuffler.decode("\u0116\u013f\u0151\u010a\u0151\u012a\u0150\u0145\u012d\u012f\u0156\u011d", (byte)43, 65);
                    }
                    case 2 -> CRYPT[0] = CharMixer.decode("\u0558\u051d\u053a\u0530\u055b\u0564\u0518\u053b\u055b\u053a\u0527\u0539\u0534\u0568\u055c\u055e\u053f\u052a\u0549\u0542\u0555\u0542\u0548\u056d\u0551\u0554\u054c\u0564\u0537\u0538\u0566\u053d", (byte)43, 69);
                    case 4 -> CRYPT[0] = CharMixer.decode("\u0556\u053c\u0520\u0539\u055f\u0566\u0521\u053b\u053d\u0535\u053d\u0526\u0529\u051f\u0545\u053d\u0529\u0523\u0563\u055d\u056c\u054d\u053a\u053b", (byte)43, 69);
                    default -> {
                    }
                }
            }
        } catch (Throwable throwable) {
            // Rethrows any failure unchanged, so a checked crypto exception still aborts class
            // initialisation.
            throw rethrow(throwable);
        }
    }

    public VelocityScheduler getSession(boolean z) {
        // The cast throws ClassCastException if the core hands back a scheduler of another type.
        return (VelocityScheduler)core.getScheduler(z);
    }

    @Override
    public String getVersion() {
        return loader.getVersion();
    }

    public void enable() {
        core.enable();
    }

    public ProxyChannelManager getManager() {
        return (ProxyChannelManager)core.getChannelManager();
    }

    /**
     * The listener and core receive this before the constructor finishes, so they must not call
     * back into subclass state during construction.
     */
    public ChatPluginBase(VelocityLoader loader, String platformType, PluginDescriptor descriptor) {
        this.loader = loader;
        this.listeners = new ServerListener(this);
        this.core = new ChannelHandler(platformType, loader.getVersion(), descriptor, this);
        this.logger = new Slf4jLoggerAdapter(loader.getLogger());
    }

    public void load() {
        // The flag is set before core.load, so isLoaded reflects the flag even if core.load
        // throws.
        loaded = loadFlag != 0;
        core.load();
    }

    @Override
    public VelocityLoader getLoader() {
        return loader;
    }

    @Override
    public ListenerRegistry getListeners() {
        return listeners;
    }

    /**
     * Returns null for any index other than 0 or 1, and for index 0 when the proxy has no servers
     * or getAllServers returns null.
     */
    @Override
    public Object getProperty(int i) {
        Object returnValue = null;
        switch (i) {
            case 0 -> {
                Collection<RegisteredServer> backendServers = getPermissions().getAllServers();
                if (backendServers == null || backendServers.isEmpty()) return returnValue;
                StringBuilder sb = new StringBuilder();
                for (RegisteredServer backendServer : backendServers) {
                    InetSocketAddress address = backendServer.getServerInfo().getAddress();
                    String string;
                    int token;
                    // A resolved address counts as local-style when it is loopback, the wildcard
                    // address, or in any of the three IpAddressMatcher ranges; any other resolved
                    // address takes localLabelId.
                    if (!address.isUnresolved()) {
                        InetAddress backendAddress = address.getAddress();
                        token = backendAddress.isLoopbackAddress() || backendAddress.isAnyLocalAddress() || IpAddressMatcher.firstRange.matches(backendAddress) || IpAddressMatcher.secondRange.matches(backendAddress) || IpAddressMatcher.thirdRange.matches(backendAddress) ? publicLabelId : localLabelId;
                        string = backendAddress.getHostAddress();
                    } else {
                        // Unresolved entries get a DNS lookup; a lookup failure switches the id to
                        // unknownHostId, and a null host name to nullHostId.
                        token = unresolvedId;
                        string = address.getHostName();
                        if (string != null) try {
                            string = InetAddress.getByName(string).getHostAddress();
                        } catch (UnknownHostException ignored) {
                            token = unknownHostId;
                        }
                        else token = nullHostId;
                    }
                    // The separator goes only between entries, never before the first.
                    if (sb.length() > 0) sb.append(separatorText(flagMask & maskLow, keyMid));
                    // Any nonzero id replaces the host text with the unresolvedText placeholder;
                    // only id 0 writes the address itself.
                    if (token != 0) sb.append(unresolvedText(keyLow, keyAlt));
                    else sb.append(string);
                    // For two servers A:25565 and B:25566 with id 0, the result is A, port
                    // separator, 25565, separator, B, port separator, 25566.
                    sb.append(portSeparator(keyFour, keyHigh ^ keyPart));
                    sb.append(address.getPort());

                }
                returnValue = sb.toString();
            }
            // Returns the proxy's own bound port as an Integer, not a string.
            case 1 -> returnValue = getPermissions().getBoundAddress().getPort();
        }
        return returnValue;
    }

    // Looked up by name from the call site bootstrap h
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {

        // The low byte of seed is XORed with 0x34 before the table constant, so call sites must
        // pass a seed already adjusted for that.
        long key = seed ^ 0x34L ^ 0x6071E8F16139CB3DL;
        // Two threads can both find the slot empty and decrypt concurrently; each stores the same
        // text, so the last write wins harmlessly.
        if (CACHE[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{35+33, 44+25, 53+30, 40+7, 9+58, 5+61, 3+64, 12+35, 54+26, 29+46, 28+39, 58+25, 4+49, 52+28, 97, 100, 94+6, 97+8, 72+38, 14+89}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, 72+11}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ChannelStrings.unmask("\u056B\u0578\u0577\u053A\u057A\u0576\u0571\u057A\u0585\u0574\u0541\u0576\u057C\u0576\u058A\u0546\u08D5\u08D5\u08D1\u08CC\u08BF\u08D2\u08E4\u08D6", (byte)113, 67));
            }
            byte[] bytes = new byte[8];
            bytes[0] = (byte)(key >>> 56);
            // Byte i is the i-th byte from the top: shifting left by 8*i then right by 56 isolates
            // it, so key 0x0102030405060708 yields bytes 01 to 08.
            for (int i = 1; i < 8; i++)
                bytes[i] = (byte)(key << i * 8 >>> 56);
            cipher.init(2, factory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it and reads the plaintext as UTF-8 before
            // caching it.
            CACHE[index] = new String(cipher.doFinal(Base64.getDecoder().decode(CRYPT[index])), StandardCharsets.UTF_8);
        }
        return CACHE[index];
    }

    // Bootstrap for the string call sites, linking them to a(int, long)
    private static Object h(MethodHandles.Lookup lookup, String str, MethodType type) {
        try {
            // Looks up a static method on this class from a descriptor, adapts it with asType to
            // the call site's requested type, and wraps it in a MutableCallSite; any failure
            // becomes a RuntimeException naming the site and type.
            return new MutableCallSite(lookup.findStatic(ChatPluginBase.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorCodec.unmask("\u0497\u04B9\u04BB\u049B\u04BF\u04DE\u04D6\u04EC\u04D8\u04A7\u04E5\u04DB\u04E9\u04E3\u04AC\u04D1\u04F3\u04F2\u04EA\u04F0\u04EA\u04BF", (byte)62, 67), ChatPluginBase.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ChannelStrings.decode("\u015E\u016B\u016A\u012D\u016D\u0169\u0164\u016D\u0178\u0167\u0134\u0169\u016F\u0169\u017D\u0139\u04C8\u04C8\u04C4\u04BF\u04B2\u04C5\u04D7\u04C9\u014D", (byte)62, 66) + str + SoundStrings.decode("\u0135", (byte)62, 65) + type.toString(), e);
        }
    }

    /**
     * The erased cast to T lets a checked throwable escape without a throws clause; the
     * RuntimeException return type lets callers write throw rethrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Slot 0 holds this call site; it is built once through bootstrapHandle, and a LinkageError is
     * cached so every later call rethrows the same error.
     */
    private static String separatorText(int index, long seed) {
        CallSiteCache cell = CallSiteCache.cells.get(0);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String shape from stringSiteType; the
            // arguments and the String cast must match it or a WrongMethodTypeException is thrown.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 1 caches the handle to h; reflective failures are stored as LinkageErrors so every
     * caller sees the same failure.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cell = CallSiteCache.cells.get(1);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChatPluginBase.class, "h", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cell = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                cell = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    /**
     * Same lazy call-site pattern as separatorText, using slot 2.
     */
    private static String unresolvedText(int index, long seed) {
        CallSiteCache cell = CallSiteCache.cells.get(2);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same lazy call-site pattern as separatorText, using slot 3.
     */
    private static String portSeparator(int index, long seed) {
        CallSiteCache cell = CallSiteCache.cells.get(3);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", stringSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Four slots: 0, 2 and 3 hold call sites and 1 holds the bootstrap handle; each holds either a
     * value or a stored LinkageError.
     */
    private static final class CallSiteCache {
        static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteCache> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            // compareAndSet lets only the first writer fill a slot; racing threads all return
            // whichever cell won.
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
                Object resolved = bootstrap.invokeWithArguments(args);
                if (!(resolved instanceof CallSite)) throw new ClassCastException();
                // args[2] is the requested MethodType, so the linked target must match it exactly.
                if (!((CallSite) resolved).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return resolved;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Rejects a bootstrap whose first parameter is not a Lookup or that takes fewer
                // than two parameters.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // Passes the bootstrap result through an identity handle of type args[2], which
                // casts or converts it to that class.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            // An existing LinkageError cause is returned as is; otherwise the later checks
            // override earlier ones, so NoSuchMethodException becomes NoSuchMethodError with the
            // exception itself as cause when it has none.
            if (exception.getCause() instanceof LinkageError) return (LinkageError) exception.getCause();
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) error = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException) error = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException) error = new NoSuchFieldError(exception.getMessage());
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
