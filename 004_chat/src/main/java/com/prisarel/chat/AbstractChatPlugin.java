/*
 * Connects a Velocity proxy loader to the plugin's core. The constructor wires the loader, a chat
 * listener, a PluginCore that receives this object as its bridge, and a logger adapter. Lifecycle
 * calls delegate to the core while setting a shared enabled flag, and the forward methods reach
 * the core's handler only once the core reports ready. getArgument reports either the backend
 * servers' addresses with ports, masking local or unresolvable hosts, or the proxy's bound port.
 * Text pieces for that list come from a static table decrypted lazily through method-handle call
 * sites cached in a lock-free cell array.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class AbstractChatPlugin implements LoaderBootstrap, PluginBridge, MessageSenderDelegate {

    /**
     * The flags are set once by bit reversal and only ever compared against zero:
     * Integer.reverse(Integer.MIN_VALUE) is 1 and Integer.reverse(0) is 0, so loadFlag acts as
     * true and disableFlag as false.
     */
    private static int loadFlag = Integer.reverse(Integer.MIN_VALUE);
    private static int disableFlag = Integer.reverse(0);
    private static int reloadFlag;
    private static int localFlag;
    private static int publicFlag;
    private static int unresolvedFlag;
    private static int missingHostFlag;
    private static int unknownHostFlag;
    private static int separatorIndex;
    private static long separatorKey;
    private static int hiddenHostIndex;
    private static long hiddenHostKey;
    private static int portSeparatorIndex;
    private static int portSeparatorMask;
    private static long portSeparatorKey;
    /**
     * cacheSize sizes decryptedStrings and encryptedCount sizes encryptedStrings, so any index
     * passed to the decryption method must be below both.
     */
    private static int cacheSize;
    private static int encryptedCount;
    private static long stringKeySeed;
    private static String[] decryptedStrings;
    private static String[] encryptedStrings;

    static {
        // Order matters here: both arrays are allocated from the computed sizes before
        // initStringTable runs, because that method writes into encryptedStrings.
        reloadFlag = Integer.reverse(0);
        // Java takes shift counts modulo 32, so this is MIN_VALUE >>> 31 | MIN_VALUE << 1, which
        // is 1 | 0 = 1; local servers therefore get a nonzero flag and are masked.
        localFlag = (Integer.MIN_VALUE >>> 63 | Integer.MIN_VALUE << -63) & ~0;
        publicFlag = Integer.reverse(0);
        unresolvedFlag = Integer.reverse(0);
        missingHostFlag = Integer.reverse(Integer.MIN_VALUE);
        unknownHostFlag = Integer.reverse(Integer.MIN_VALUE);
        separatorIndex = Integer.reverse(0);
        separatorKey = Long.reverse(-5146249342776715013L);
        hiddenHostIndex = Integer.reverse(Integer.MIN_VALUE);
        hiddenHostKey = Long.reverse(-5146249342776715013L);
        portSeparatorIndex = Integer.reverse(1073741824);
        portSeparatorMask = (-1 >>> 57 | -1 << ~57 + 1) & ~0;
        portSeparatorKey = Long.reverse(-5146249342776715013L);
        cacheSize = (201326592 >>> 186 | 201326592 << ~186 + 1) & ~0;
        encryptedCount = Integer.reverse(-1073741824);
        decryptedStrings = new String[cacheSize];
        encryptedStrings = new String[encryptedCount];
        initStringTable();
    }

    /**
     * The core owns the lifecycle. The listener is what getCommandRegistry hands out.
     */
    private final PluginCore core;
    private final VelocityChatBridge listener;
    private final VelocityLoader loader;
    private final PluginLogger pluginLogger;
    private boolean enabled;

    /**
     * The core is given this object as its bridge, so it can call back into these getters. The
     * loader must be non-null, since its version and logger are read immediately.
     */
    public AbstractChatPlugin(VelocityLoader loader, String pluginName, ChatManager manager) {
        this.loader = loader;
        this.listener = new VelocityChatBridge(this);
        this.core = new PluginCore(pluginName, loader.getVersion(), manager, this);
        this.pluginLogger = new LoggerAdapter(loader.getLogger());
    }

    public ProxyServer getConfig() {
        return loader.getServer();
    }

    public VelocityLoader getLoader() {
        return loader;
    }

    /**
     * The core's scheduler is cast to LoaderScheduler, so a different implementation from the core
     * would throw ClassCastException here; canReload is passed through unchanged.
     */
    public LoaderScheduler getApi(boolean canReload) {
        return (LoaderScheduler) core.getScheduler(canReload);
    }

    public ChannelBridge2 getServerBridge() {
        return (ChannelBridge2) core.getServerBridge();
    }

    @Override
    public PluginCore getCore() {
        return core;
    }

    @Override
    public String getVersion() {
        return loader.getVersion();
    }

    @Override
    public PluginLogger getLogger() {
        return pluginLogger;
    }

    @Override
    public void reload() {
        // reloadFlag is 0, so reload marks the plugin disabled and makes no core call; only load
        // sets the flag back to true.
        enabled = reloadFlag != 0;
    }

    public void load() {
        // loadFlag is 1, so isEnabled already reports true while core.onLoad runs.
        enabled = loadFlag != 0;
        core.onLoad();
    }

    public void enable() {
        // enable leaves the flag alone and relies on load having set it.
        core.onEnable();
    }

    public void disable() {
        // The core shuts down first and the flag is cleared afterwards (disableFlag is 0), so
        // isEnabled still reports true during onDisable.
        core.onDisable();
        enabled = disableFlag != 0;
    }

    protected void forwardStop() {
        // The ready check keeps these calls from reaching a handler the core has not set up yet;
        // calls made earlier are dropped silently.
        if (core.isReady()) {
            core.getHandler().stop();
        }
    }

    protected void forwardDisable() {
        if (core.isReady()) {
            core.getHandler().disable();
        }
    }

    protected void forwardReload() {
        if (core.isReady()) {
            core.getHandler().reload();
        }
    }

    protected void forwardUpdate() {
        if (core.isReady()) {
            core.getHandler().update();
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getName() {
        return core.name;
    }

    @Override
    public Object getPlugin() {
        // Returns the loader itself, not this wrapper.
        return getLoader();
    }

    protected abstract ChatPlugin[] configure();

    @Override
    public ChatSession getCommandRegistry() {
        return listener;
    }

    @Override
    public File getDataFolder() {
        return loader.getDataDirectory();
    }

    @Override
    public TaskScheduler getSettings(boolean canReload) {
        // Delegates to getApi, so both methods return the same scheduler for the same flag.
        return getApi(canReload);
    }

    @Override
    public ChannelBridge getConfigInternal() {
        return getServerBridge();
    }

    /**
     * Type 0 yields the address list as a String and type 1 the bound port as a boxed Integer. Any
     * other type, or an empty or null server collection, yields null.
     */
    @Override
    public Object getArgument(int type) {
        switch (type) {
            case 0: {
                Collection<RegisteredServer> servers = getConfig().getAllServers();
                if (servers != null && !servers.isEmpty()) {
                    StringBuilder finalAddress = new StringBuilder();
                    for (RegisteredServer server : servers) {
                        InetSocketAddress address = server.getServerInfo().getAddress();

                        int lan;
                        String value;
                        // Resolved addresses are classified by their InetAddress. Unresolved ones
                        // get one name lookup instead.
                        if (!address.isUnresolved()) {
                            InetAddress inetAddress = address.getAddress();

                            // loopback, wildcard and the matcher's ranges count as local
                            lan = inetAddress.isLoopbackAddress()
                                    || inetAddress.isAnyLocalAddress()
                                    || IpAddressMatcher.rangeOne.matches(inetAddress)
                                    || IpAddressMatcher.rangeTwo.matches(inetAddress)
                                    || IpAddressMatcher.rangeThree.matches(inetAddress)
                                    ? localFlag : publicFlag;

                            value = inetAddress.getHostAddress();
                        } else {
                            // unresolvedFlag is 0, so an unresolved host whose lookup succeeds is
                            // shown with the looked-up IP and is not checked against the local
                            // ranges. A null host name or a failed lookup sets a nonzero flag and
                            // the host is masked.
                            lan = unresolvedFlag;
                            value = address.getHostName();
                            if (value == null) {
                                lan = missingHostFlag;
                            } else try {
                                // This is a blocking DNS lookup, made once per unresolved server
                                // on every call.
                                value = InetAddress.getByName(value).getHostAddress();
                            } catch (UnknownHostException e) {
                                lan = unknownHostFlag;
                            }
                        }

                        // The separator goes only between entries, so two servers give value, port
                        // separator, port, separator, value, port separator, port.
                        if (finalAddress.length() > 0) {
                            finalAddress.append(serverSeparator(separatorIndex, separatorKey));
                        }
                        // Example: a server on a loopback address has lan = localFlag = 1, so the
                        // placeholder replaces its IP but its port is still appended below.
                        finalAddress.append(lan != 0
                                ? hiddenHost(hiddenHostIndex, hiddenHostKey)
                                : value);
                        // The port separator's index is masked before the lookup. The port is
                        // appended even for masked hosts.
                        finalAddress.append(portSeparator(portSeparatorIndex & portSeparatorMask, portSeparatorKey));
                        finalAddress.append(address.getPort());
                    }
                    return finalAddress.toString();
                }
                break;
            }

            case 1:
                return getConfig().getBoundAddress().getPort();

            default:
                break;
        }
        return null;
    }

    @Override
    public String toString() {
        return core.toString();
    }

    /**
     * Derives an 8-byte DES key from a seed XORed with a constant, starts a decrypt cipher with an
     * all-zero IV, then fills encryptedStrings through decoder helpers. Any Throwable is rethrown
     * unchanged, so a failure here fails class initialization.
     */
    private static void initStringTable() {
        try {
            stringKeySeed = -2370251881774896857L;
            long stringKey = stringKeySeed ^ 0x8f89844464883176L;
            Cipher cipher = Cipher
                    .getInstance(
                            new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(
                    new String(new byte[]{}, StandardCharsets.UTF_8));
            // Bytes are taken most significant first. Byte i is the key shifted left by i*8 and
            // then right by 56, so 0x0102030405060708 gives bytes 1 through 8 in order.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (stringKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (stringKey << (i * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE,
                    keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // Each pass picks a switch case by idx. With decoderSeed at 1, only idx 0 is visited,
            // and it fills slots 0 to 2.
            for (int decoderSeed = 1, idx = 0; idx < decoderSeed; idx++) {
                switch (idx) {
                    case 0:
                        encryptedStrings[0] = StringDecoderNine.unscramble(
                                "", (byte) 28, 67);
                        encryptedStrings[1] = StringDecoder13.unscramble(
                                "", (byte) 28, 67);
                        encryptedStrings[2] = StringDecoderC.decode(
                                "", (byte) 28, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoder9.decode(
                                "", (byte) 28, 65);
                        encryptedStrings[1] = StringDecoderF.decode(
                                "", (byte) 28, 65);
                        encryptedStrings[2] = MessageCodec.decrypt(
                                "", (byte) 28, 66);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoder13.reveal(
                                "", (byte) 28, 69);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoderC.reveal(
                                "", (byte) 28, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclaredexc) {
            // rethrowUnchecked lets checked exceptions leave the static initializer without being
            // wrapped.
            throw rethrowUnchecked(undeclaredexc);
        }
    }

    // Decrypts and caches the string at the given index; linked by name from linkSite.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with two constants to give the DES key bits. The first result
        // for an index is cached whatever key later callers pass, so each index must always be
        // used with the same key.
        long stringKey = key ^ 0x3aL ^ 0x8f89844464883176L;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failing to get the cipher or the key factory becomes an unchecked
                // RuntimeException. Errors from init and doFinal propagate as the declared checked
                // exceptions.
                throw new RuntimeException(MessageCodec.restore("",
                        (byte) 123, 70));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (stringKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (stringKey << (i * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // The slot must already hold Base64 text; it is decoded, decrypted and read as UTF-8,
            // and only then stored in the cache.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    // Bootstrap that binds a call site to the string decryption method.
    private static Object linkSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Finds a static method of this class by name and descriptor, adapts it to the requested
        // type with asType, and wraps it in a MutableCallSite. Any lookup or type-conversion
        // failure is rethrown with the site's name and type in the message.
        try {
            return new MutableCallSite(lookup.findStatic(AbstractChatPlugin.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(MessageCodec.decode("",
                            (byte) 106, 65),
                            AbstractChatPlugin.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ErrorTextDecoder.unscramble("",
                    (byte) 106, 67) + name + MessageCodec.unmask("", (byte) 106, 68)
                    + type.toString(), e);
        }
    }

    /**
     * T is inferred as RuntimeException at call sites and the cast is erased, so t is thrown
     * unchanged, checked or not. The declared return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Cell 0 holds this site's linkage. The first call links it through the bootstrap handle, and
     * later calls reuse it. A LinkageError is cached too, so every later call rethrows the same
     * error.
     */
    private static String serverSeparator(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the (int, long) arguments and the String cast to match siteType
            // exactly. Anything the target throws passes through unchanged.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle itself. Reflective failures are turned into a LinkageError
     * by failure so they can be cached like the others.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                                .findStatic(AbstractChatPlugin.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the standard bootstrap signature of lookup, name and type, returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * This is the type every string site must have; Linkage.site checks the bound target against
     * it.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern as serverSeparator, using cell 2. Cell indices must stay distinct per site.
     */
    private static String hiddenHost(int index, long key) {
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

    /**
     * Same pattern again, using cell 3, the highest index the cell array must hold.
     */
    private static String portSeparator(int index, long key) {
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

    // Lazily linked call sites, one cell per site.
    private static final class Linkage {
        /**
         * Cells 0, 2 and 3 hold call sites and cell 1 holds the bootstrap handle. The array size
         * of 4 covers the highest index.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // The value is installed only into an empty cell. When threads race, the loser's
            // result is discarded and both return the winner's, so every caller sees one linkage
            // per cell.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is rethrown on every access instead of linking again.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with lookup, name and type. The result must be a CallSite whose
         * target type equals arguments[2]. Errors pass through unchanged, and any other Throwable
         * is wrapped in BootstrapMethodError.
         */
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

        /**
         * Requires a bootstrap taking at least two parameters with a Lookup first. Its result is
         * passed through an identity handle for the class in arguments[2], which casts it to that
         * type.
         */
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

        /**
         * Maps a reflective exception to the matching LinkageError, preferring an existing
         * LinkageError cause. For example, NoSuchMethodException becomes NoSuchMethodError with
         * the same message and the exception as its cause.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // Reflective exceptions of any other kind default to IncompatibleClassChangeError.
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

        /**
         * Works like rethrowUnchecked: it throws the given Throwable unchanged, and the return
         * type exists only so callers can write throw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
