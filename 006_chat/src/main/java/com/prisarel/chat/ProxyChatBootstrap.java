/*
 * Connects a Velocity proxy loader to the chat core. The constructor wires the loader, a
 * VelocityChatPlugin, the CallSiteStrings2 core and a logger adapter, and the lifecycle methods
 * forward to the core. getService reports either the backend server addresses or the proxy's bound
 * port. The few string constants it needs are stored encrypted and decrypted lazily through call
 * sites, each linked once into a shared CallSiteLinkage cell and reused after that.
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

public class ProxyChatBootstrap implements LoaderBootstrap, MessageTarget, PluginFacade<Object> {

    /**
     * Source of the plugin version, the ProxyServer, the data directory and the underlying logger;
     * every getter that needs these reads through it.
     */
    private final VelocityLoader loader;
    private final VelocityChatPlugin ipFilterB;
    private final ChatLogger chatLogger;
    /**
     * Set true by load; cleared by reloadConfig and disable, because enabledValue and
     * disabledValue are both set to 0 in the static block.
     */
    private boolean enabledFlag;
    /**
     * Holds the plugin's name, handlers and loaded resource; most lifecycle and adapter methods
     * delegate here.
     */
    final CallSiteStrings2 core;
    private static int ipFilterC;
    /**
     * Parallel to encryptedStrings, by index. A slot stays null until the first request for that
     * index decrypts it.
     */
    private static String[] decryptedCache;
    private static String[] encryptedStrings;
    private static int localAddressCode;
    private static int publicAddressCode;
    private static int unresolvedCode;
    private static int nullHostCode;
    private static int ipErrorFlag;
    private static int separatorCode;
    private static int separatorMask;
    private static long separatorKey;
    private static int internalTextCode;
    private static long internalTextKey;
    private static int portSeparatorCode;
    private static long portSeparatorKey;
    private static long portSeparatorMask;
    private static int keyArraySize;
    private static int stringArraySize;
    private static int disabledValue;
    private static int enabledValue;
    /**
     * Rotates right by 24, since Java masks int shift counts to 5 bits: 216 & 31 = 24 and -216 &
     * 31 = 8. 2^24 >>> 24 = 1, and 2^24 << 8 overflows to 0, so the value is 1.
     */
    private static int defaultEnabled = (16777216 >>> 216 | 16777216 << ~216 + 1) & ~0;
    private static long cipherKey;

    @Override
    public String getVersion() {
        return loader.getVersion();
    }

    @Override
    public ChatModule getLogger() {
        return ipFilterB;
    }

    public VelocityLoader getVelocityLoader() {
        return loader;
    }

    /**
     * Like the other onShutdown hooks, this does nothing until the core reports its resource
     * loaded, so early calls cannot reach a missing resource.
     */
    protected void onShutdownF() {
        CallSiteStrings2 adapter = core;
        if (adapter.isLoaded()) {
            adapter.getResource().onPause();
        }
    }

    protected void onShutdownF2() {
        CallSiteStrings2 adapter = core;
        if (adapter.isLoaded()) {
            adapter.getResource().onStart();
        }
    }

    protected void onShutdownD() {
        CallSiteStrings2 adapter = core;
        if (adapter.isLoaded()) {
            adapter.getResource().onUnload();
        }
    }

    /**
     * ipFilterC is 0 after static initialisation, so this returns an empty array.
     */
    protected PluginDescriptor[] createServerArray() {
        return new LibraryDescriptor[ipFilterC];
    }

    public ChannelRegistrationHandler getCoreAdapter() {
        // requireActive's result is cast, so a handler of another type fails with
        // ClassCastException here.
        return (ChannelRegistrationHandler)this.core.requireActive();
    }

    @Override
    public PacketCodec getStore() {
        return this.getCoreAdapter();
    }

    @Override
    public TaskScheduler getSettings() {
        return this.getConfigAdapter();
    }

    public ChatShutdownScheduler getConfigAdapter() {
        return (ChatShutdownScheduler)this.core.getHandler();
    }

    @Override
    public String getName2() {
        return this.core.label;
    }

    @Override
    public String toString() {
        return this.core.toString();
    }

    public void enable() {
        this.core.initialize();
    }

    @Override
    public boolean isEnabled() {
        return this.enabledFlag;
    }

    @Override
    public void reloadConfig() {
        // enabledValue is Integer.reverse(0) = 0, so this always leaves the flag false.
        this.enabledFlag = enabledValue != 0;
    }

    public void load() {
        // defaultEnabled is 1, so the flag is true before startPlugin runs.
        this.enabledFlag = defaultEnabled != 0;
        this.core.startPlugin();
    }

    protected void onShutdownC() {
        CallSiteStrings2 adapter = core;
        if (adapter.isLoaded()) {
            adapter.getResource().getFilters();
        }
    }

    public void disable() {
        this.core.shutdown();
        // The flag is cleared only after the core's shutdown returns; if shutdown throws, the flag
        // stays true.
        this.enabledFlag = disabledValue != 0;
    }

    @Override
    public Object getService(int id) {
        // Id 0 returns a String of backend addresses, id 1 returns the bound port as a boxed
        // Integer, and any other id returns null.
        switch (id) {
            case 0: {
                Collection<RegisteredServer> servers = this.getProxyServer().getAllServers();
                // With no registered servers, the switch exits and the method returns null rather
                // than an empty string.
                if (servers == null || servers.isEmpty()) break;
                StringBuilder sb = new StringBuilder();
                for (RegisteredServer server : servers) {
                    String host;
                    InetSocketAddress address = server.getServerInfo().getAddress();
                    // non-zero when the host must not be reported as its address
                    int hostState;
                    if (!address.isUnresolved()) {
                        InetAddress inetAddress = address.getAddress();
                        hostState = !inetAddress.isLoopbackAddress() && !inetAddress.isAnyLocalAddress()
                                && !IpRange.IPV4_ANY.contains(inetAddress)
                                && !IpRange.IPV4_LOOPBACK.contains(inetAddress)
                                && !IpRange.IPV6_ANY.contains(inetAddress)
                                ? publicAddressCode : localAddressCode;
                        host = inetAddress.getHostAddress();
                    } else {
                        // unresolvedCode is 0, so an unresolved name still prints once a lookup
                        // succeeds.
                        hostState = unresolvedCode;
                        host = address.getHostName();
                        if (host == null) {
                            // nullHostCode is 1, which hides an entry whose hostname is null.
                            hostState = nullHostCode;
                        } else {
                            try {
                                // On success, the name is replaced with its literal address. The
                                // state stays 0 even if the result is loopback, because the range
                                // checks above run only for resolved addresses.
                                host = InetAddress.getByName(host).getHostAddress();
                            }
                            catch (UnknownHostException e) {
                                // ipErrorFlag is 1. host keeps the unresolved name, but the
                                // non-zero state keeps it from being appended.
                                hostState = ipErrorFlag;
                            }
                        }
                    }
                    // The separator goes only between entries, so no leading separator is
                    // produced.
                    if (sb.length() > 0) {
                        // separatorCode & separatorMask is 0 & -1 = 0, so the separator text comes
                        // from encrypted slot 0.
                        sb.append(generateUnlockSequence(separatorCode & separatorMask, separatorKey));
                    }
                    // internalTextCode is 1, so hidden hosts print the text from slot 1.
                    if (hostState != 0) {
                        sb.append(decodeUnresolved(internalTextCode, internalTextKey));
                    } else {
                        sb.append(host);
                    }
                    // portSeparatorCode is 2, so the text between host and port comes from slot 2.
                    sb.append(decodePortSeparator(portSeparatorCode, portSeparatorKey ^ portSeparatorMask));
                    sb.append(address.getPort());
                }
                // Each entry is host or replacement text, then the port separator, then the port.
                // For two servers this gives entry, separator, entry.
                return sb.toString();
            }
            case 1: {
                // The bound port is boxed to an Integer through the Object return type.
                InetSocketAddress address = this.getProxyServer().getBoundAddress();
                return address.getPort();
            }
            default:
                break;
        }
        return null;
    }

    /**
     * Fills encryptedStrings. The static block must size that array first, or the writes below
     * fail.
     */
    private static void initKeys() {
        try {
            cipherKey = 3266965557270253704L;
            long keyVal = cipherKey ^ 0xb7d2bcbe8fcfca0eL;
            Cipher cipher1 = Cipher.getInstance(new String(new byte[]{(byte)68, (byte)69, (byte)83, (byte)47, (byte)67, (byte)66, (byte)67, (byte)47, (byte)80, (byte)75, (byte)67, (byte)83, (byte)53, (byte)80, (byte)97, (byte)100, (byte)100, (byte)105, (byte)110, (byte)103}, StandardCharsets.UTF_8));
            SecretKeyFactory factory12 = SecretKeyFactory.getInstance(new String(new byte[]{(byte)68, (byte)69, (byte)83}, StandardCharsets.UTF_8));
            byte[] keyBytes1 = new byte[8];
            // The 64-bit value is split into 8 big-endian bytes; i = 1 keeps bits 55..48, and so
            // on.
            keyBytes1[0] = (byte)(keyVal >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes1[i] = (byte)(keyVal << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, with an all-zero 8-byte IV.
            cipher1.init(2, factory12.generateSecret(new DESKeySpec(keyBytes1)), new IvParameterSpec(new byte[8]));

            // count is 1, so only case 0 runs, and it fills all three slots.
            int count = 1;
            for (int i = 0; i < count; ++i) {
                switch (i) {
                    case 0: {
                        ProxyChatBootstrap.encryptedStrings[0] = StringUnmasker.decode("\u0537\u0533\u0551\u052e\u053a\u051d\u0512\u051e\u053f\u051e\u053c\u0529", (byte)37, 70);
                        ProxyChatBootstrap.encryptedStrings[1] = TextUnscrambler.decode("\u0131\u0136\u010d\u0117\u0126\u011b\u0119\u0148\u0122\u013b\u012c\u0111", (byte)37, 65);
                        ProxyChatBootstrap.encryptedStrings[2] = MessageDecoderHelper6.decode("\u0119\u0140\u0102\u011b\u0134\u011c\u0113\u0121\u0143\u011b\u0124\u0111", (byte)37, 65);
                        break;
                    }
                    case 1: {
                        ProxyChatBootstrap.encryptedStrings[0] = LiteralDecoder.decode("\u00ff\u0124\u0133\u013b\u0113\u0106\u0126\u0101\u0108\u0144\u013e\u0111", (byte)37, 65);
                        ProxyChatBootstrap.encryptedStrings[1] = ConstantDecoder.decode("\u045a\u0471\u048b\u045b\u047d\u0496\u0475\u048f\u0490\u046f\u0463\u045f\u0482\u0495\u048a\u047a\u0482\u047c\u0486\u047f\u0483\u04b0\u0477\u0478", (byte)37, 67);
                        ProxyChatBootstrap.encryptedStrings[2] = SymbolDecoder.decode("\u048d\u049c\u0469\u047f\u0474\u0472\u046b\u0477\u0498\u0491\u0491\u046c", (byte)37, 67);
                        break;
                    }
                    case 2: {
                        ProxyChatBootstrap.encryptedStrings[0] = TokenDecoder.decode("\u044f\u048c\u049d\u0492\u0489\u048a\u048c\u04a1\u047f\u049c\u0477\u046c", (byte)37, 67);
                        break;
                    }
                    case 4: {
                        ProxyChatBootstrap.encryptedStrings[0] = PayloadDecoder.decode("\u0547\u0558\u0547\u0531\u054e\u055c\u055c\u0549\u0520\u055e\u0531\u0550\u0518\u0537\u0566\u055e\u053b\u0568\u0525\u0560\u0539\u056d\u0534\u0535", (byte)37, 70);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Anything thrown, including checked exceptions, leaves class initialisation unwrapped
            // through rethrow.
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked generic cast lets a checked Throwable be thrown without a throws clause. The
     * declared return exists only so callers can write "throw rethrow(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Caches a handle to h in cell 1. A failed lookup is cached as well, so every later call
     * rethrows the same LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ProxyChatBootstrap.class, "h", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is turned into the matching LinkageError subtype before it
                // is stored.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    // Call-site bootstrap; resolved by name in bootstrapHandle.
    private static Object h(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Looks up a static method of this class by a name built from bytes, with a descriptor
            // decoded at run time and resolved against this class's loader.
            MethodHandle e = lookup.findStatic(ProxyChatBootstrap.class, new String(new byte[]{(byte)97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderSeven.decode("\u00e7\u0109\u010b\u00eb\u010f\u012e\u0126\u013c\u0128\u00f7\u0135\u012b\u0139\u0133\u00fc\u0121\u0143\u0142\u013a\u0140\u013a\u010f", (byte)32, 66), ProxyChatBootstrap.class.getClassLoader()));
            // asType adapts the target to the requested type; CallSiteLinkage.site then checks
            // that the type matches exactly.
            return new MutableCallSite(e.asType(type));
        } catch (Exception ex) {
            // Any lookup failure is wrapped with the requested name and type appended to the
            // message.
            throw new RuntimeException(MessageDecoderHelper6.decode("\u0122\u012f\u012e\u00f1\u0131\u012d\u0128\u0131\u013c\u012b\u00f8\u012d\u0133\u012d\u0141\u00fd\u046f\u048d\u0492\u048e\u0496\u0468\u0492\u048e\u0493\u0478\u046d\u04a3\u04a4\u04a1\u0490\u0118", (byte)32, 65) + name + CharShiftDecoder.decode("\u044f", (byte)32, 68) + type.toString(), ex);
        }
    }

    private static MethodType decodeType() {
        // Matches the (int, long) to String shape that all three decoders invoke with invokeExact.
        Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Links once into cell 0, then calls the site's target with the given code and key.
     */
    private static String generateUnlockSequence(int code, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types to match exactly: an int and a long passed in, a
            // String cast out. Any mismatch throws WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            // Failures from the target are rethrown as they are, without wrapping.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType bootstrapType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * ipFilterB is built before core, so this may be passed on while core is still null. The
     * core's version comes from the loader at construction time.
     */
    public ProxyChatBootstrap(VelocityLoader loader, String name, ConfigStore configStore) {
        this.loader = loader;
        this.ipFilterB = new VelocityChatPlugin(this);
        this.core = new CallSiteStrings2(name, this.loader.getVersion(), configStore, this);
        this.chatLogger = new LoggerAdapter(loader.getLogger());
    }

    // Resolved by name from the call-site bootstrap h.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is unmasked before it becomes the DES key, so the same index with a
        // different key decrypts differently.
        key ^= 0x75L ^ 0xb7d2bcbe8fcfca0eL;
        String value = decryptedCache[index];
        // Decryption runs only on a cache miss. Two threads missing together both decrypt the same
        // input and store the same result.
        if (value == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte)68, (byte)69, (byte)83, (byte)47, (byte)67, (byte)66, (byte)67, (byte)47, (byte)80, (byte)75, (byte)67, (byte)83, (byte)53, (byte)80, (byte)97, (byte)100, (byte)100, (byte)105, (byte)110, (byte)103}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{(byte)68, (byte)69, (byte)83}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failure to get the cipher or factory is reported as an unchecked
                // RuntimeException without the cause.
                throw new RuntimeException(StringCipherN.decode("\u0114\u0121\u0120\u00e3\u0123\u011f\u011a\u0123\u012e\u011d\u00ea\u011f\u0125\u011f\u0133\u00ef\u0461\u047f\u0484\u0480\u0488\u045a\u0484\u0480\u0485\u046a\u045f\u0495\u0496\u0493\u0482", (byte)25, 65));
            }

            byte[] keyBytes = new byte[8];
            // Same big-endian split as in initKeys: key >>> 56 is the first byte.
            keyBytes[0] = (byte)((int)(key >>> 56));

            for(int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
            }

            // DESKeySpec uses the first 8 bytes; mode 2 decrypts, with a zero IV.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // Base64-decodes the stored text, decrypts it and reads the result as UTF-8. A padding
            // or key mismatch throws here, and the slot stays null.
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedCache[index];
    }

    private static String decodeUnresolved(int code, long key) {
        // Same linking pattern as generateUnlockSequence, using cell 2.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodePortSeparator(int code, long key) {
        // Same linking pattern again, using cell 3.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    public ProxyServer getProxyServer() {
        return this.loader.getServer();
    }

    @Override
    public File getPluginFile() {
        return this.loader.getDataDirectory();
    }

    @Override
    public ChatLogger getResources() {
        return this.chatLogger;
    }

    @Override
    public Object getOwner() {
        return this.getVelocityLoader();
    }

    @Override
    public CallSiteStrings2 getDelegate() {
        return this.core;
    }

    static {
        // Order matters: the two array sizes must be set before the arrays are built, and the
        // arrays must exist before initKeys writes into them.
        disabledValue = Integer.reverse(0);
        ipFilterC = (0 >>> 58 | 0 << ~58 + 1) & ~0;
        enabledValue = Integer.reverse(0);
        localAddressCode = 32768 >>> 79 | 32768 << -79;
        publicAddressCode = Integer.reverse(0);
        unresolvedCode = (0 >>> 115 | 0 << -115) & ~0;
        nullHostCode = Integer.reverse(Integer.MIN_VALUE);
        ipErrorFlag = Integer.reverse(Integer.MIN_VALUE);
        separatorCode = (0 >>> 225 | 0 << ~225 + 1) & ~0;
        separatorMask = (-1 >>> 167 | -1 << ~167 + 1) & ~0;
        separatorKey = Long.reverse(-4680962403240154444L);
        internalTextCode = Integer.reverse(Integer.MIN_VALUE);
        internalTextKey = Long.reverse(-4680962403240154444L);
        portSeparatorCode = (512 >>> 200 | 512 << -200) & ~0;
        portSeparatorKey = Long.reverse(1227760307869936308L);
        portSeparatorMask = Long.reverse(-5908722711110090752L);
        // Rotates right by 21: 6291456 is 3·2^21, so >>> 21 gives 3, and << 11 overflows to 0. The
        // result is 3.
        keyArraySize = (6291456 >>> 117 | 6291456 << ~117 + 1) & ~0;
        // Reversing the bits of 0xC0000000 gives 3, matching the three slots filled in initKeys.
        stringArraySize = Integer.reverse(-1073741824);
        ProxyChatBootstrap.decryptedCache = new String[keyArraySize];
        ProxyChatBootstrap.encryptedStrings = new String[stringArraySize];
        initKeys();
    }

    /**
     * Holds the result of one link attempt: either a value, or the LinkageError it failed with.
     */
    private static final class CallSiteLinkage {
        /**
         * Cells 0, 2 and 3 hold the three string call sites; cell 1 holds the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null means the first stored result wins. Racing callers all read
            // back that same entry, even when their own attempt differed.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error is rethrown on every call, so a failed link is never retried.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type). The result is rejected unless it is a
         * CallSite whose target type equals arguments[2].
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
         * Requires a bootstrap whose first of at least two parameters is a Lookup. The result is
         * converted to the class given in arguments[2] through an identity handle.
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
         * A LinkageError cause is returned as is. Otherwise the checks run in order and the last
         * match wins, falling back to IncompatibleClassChangeError.
         */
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
            // The cause is the original cause when there is one, or else the reflective exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as ProxyChatBootstrap.rethrow: the throwable leaves unwrapped
         * even if it is checked.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
