/*
 * Wraps a Jedis UnifiedJedis client, either a JedisCluster or a JedisPooled, so that callers can
 * publish to channels and keep at most one Subscription per channel, each registered on the
 * plugin's event bus. The factories parse addresses by splitting on a delimiter string fetched at
 * run time and share one client config. Runtime strings (the delimiter and the closed-state
 * messages) come from an encrypted table. The static initializer fills that table, a(int, long)
 * decrypts and caches each entry, and linkedString0–2 reach a through MutableCallSites built by
 * the bootstrap c and cached in CallSiteLinker cells. The subscriptions map is guarded by its own
 * monitor, and close() marks the instance closed, closes every subscription, then closes the
 * client.
 */
package com.prisarel.chat;

import redis.clients.jedis.DefaultJedisClientConfig;
import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisClientConfig;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPooled;
import redis.clients.jedis.UnifiedJedis;

import java.io.Closeable;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Implements Closeable so it can be used in try-with-resources; close() tears down subscriptions
 * before the connection.
 */
public class RedisPubSub implements Closeable {

    /**
     * Package-private, so other classes in this package can reach the same client that publish and
     * close use.
     */
    final UnifiedJedis client;

    // Decrypts and caches the string at the given index; linked by name from c.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with two fixed constants to produce the 64-bit value that
        // becomes the DES key bytes below; callers pass per-use keys held in the static fields.
        key ^= 0x3bL ^ 0x231d5d0137e9eb3aL;
        // Each index is decrypted once; later calls with the same index return the cached text and
        // ignore the key they pass.
        if (RedisPubSub.decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                // The cipher and key factory names are built from byte arrays at run time; any
                // lookup failure is turned into an unchecked RuntimeException.
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (33 + 35), (byte) (12 + 57), 83,
                        (byte) (19 + 28), (byte) (63 + 4), (byte) (13 + 53), (byte) (51 + 16), (byte) (13 + 34),
                        (byte) (7 + 73), (byte) (13 + 62), (byte) (15 + 52), (byte) (64 + 19), (byte) (25 + 28), 80,
                        (byte) (68 + 29), (byte) (75 + 25), (byte) (54 + 46), (byte) (75 + 30), (byte) (77 + 33),
                        (byte) (33 + 70)}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[] { 68, 69, 83 }, StandardCharsets.UTF_8));
            }
            catch (Exception ex) {
                throw new RuntimeException(StringDecoderHelper3.decryptVigenere("\u010e\u011b\u011a\u00dd\u011d\u0119\u0114\u011d\u0128\u0117\u00e4\u0119\u011f\u0119\u012d\u00e9\u046e\u0470\u0482\u047c\u045f\u0480\u0482\u0478\u0483\u0483\u0478\u048a\u048e", (byte) 22, 66));
            }
            // Spreads the 64-bit key into eight bytes, most significant first, as DESKeySpec
            // expects.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            int i = 1;
            int size = 8;
            while (i < size) {
                // Shifting left by 8*i and then unsigned-right by 56 isolates byte i; for key
                // 0x0102030405060708 and i = 3, the left shift gives 0x0405060708000000 and >>> 56
                // gives 0x04. Resetting size keeps the bound at 8.
                keyBytes[i] = (byte)(key << size * i >>> 56);
                ++i;
                size = 8;
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The table entry is Base64-decoded, decrypted and read as UTF-8; a wrong key surfaces
            // as BadPaddingException, which is declared and propagates to the caller.
            RedisPubSub.decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(RedisPubSub.encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return RedisPubSub.decryptedStrings[index];
    }

    /**
     * The host comes from part hostIndex; the port is parsed only when the split yields more than
     * portCountThreshold parts, otherwise defaultPort is used. A non-numeric port makes
     * Integer.parseInt throw NumberFormatException.
     */
    private static HostAndPort parseHostAndPort(final String address) {
        final String[] split = address.split(linkedString1(RedisPubSub.delimiterIndex, RedisPubSub.delimiterKey));
        return new HostAndPort(split[RedisPubSub.hostIndex], (split.length > RedisPubSub.portCountThreshold) ? Integer.parseInt(split[RedisPubSub.portIndex]) : RedisPubSub.defaultPort);
    }

    /**
     * Cluster and pooled clients get an identical config, with a connect/read timeout taken from
     * the static timeoutMillis.
     */
    private static JedisClientConfig buildConfig(final String user, final String password, final boolean ssl) {
        return DefaultJedisClientConfig
                .builder()
                .user(user)
                .password(password)
                .ssl(ssl)
                .timeoutMillis(RedisPubSub.timeoutMillis)
                .build();
    }

    public static RedisPubSub createCluster(final PluginWrapper<?> pluginWrapper, final List<String> nodes, final String user, final String password, final boolean ssl) {
        // Collecting into a Set means duplicate node addresses collapse to one HostAndPort.
        return new RedisPubSub(pluginWrapper, new JedisCluster(nodes.stream().map(RedisPubSub::parseHostAndPort).collect(Collectors.toSet()), buildConfig(user, password, ssl)));
    }

    public static RedisPubSub createPooled(final PluginWrapper<?> pluginWrapper, final String address, final String user, final String password, final boolean ssl) {
        return new RedisPubSub(pluginWrapper, new JedisPooled(parseHostAndPort(address), buildConfig(user, password, ssl)));
    }

    private final PluginWrapper<?> plugin;
    /**
     * At most one Subscription per channel name; every access synchronizes on this map.
     */
    private final Map<String, Subscription> subscriptions = new HashMap<String, Subscription>();
    /**
     * Set by close() and checked by subscribe and unsubscribe; never reset.
     */
    private boolean closed;

    private static String[] decryptedStrings;

    private static String[] encryptedStrings;

    private static long cipherSeed;

    /**
     * Private, so instances come only from createCluster and createPooled.
     */
    private RedisPubSub(final PluginWrapper<?> plugin, final UnifiedJedis unifiedJedis) {
        this.plugin = plugin;
        this.client = unifiedJedis;
    }

    /**
     * Sends straight through the client; there is no closed check here.
     */
    public void publish(final String channel, final String message) {
        this.client.publish(channel, message);
    }

    public void subscribe(final String channel, final Consumer<String> consumer) {
        synchronized (this.subscriptions) {
            // closed is checked under the lock, so a concurrent close() either is seen here or
            // closes the subscription registered below.
            if (this.closed) {
                throw new IllegalStateException(linkedString0(RedisPubSub.closedIndex, RedisPubSub.closedKey));
            }
            final Subscription value = new Subscription(this, channel, consumer);
            // A second subscribe on the same channel replaces the map entry, and the earlier
            // Subscription is closed so only the newest one stays registered.
            final Subscription previous = this.subscriptions.put(channel, value);
            if (previous != null) {
                previous.close();
            }
            // Registration happens while the map lock is held, so it follows the map update for
            // the same channel; the boolean argument is fixed at class initialisation from
            // subscribeFlag.
            this.plugin.getEventBus().register(RedisPubSub.subscribeFlag != 0, value);
        }
    }

    /**
     * Removing an unknown channel does nothing; a removed subscription is closed before the lock
     * is released.
     */
    public void unsubscribe(final String channel) {
        if (this.closed) {
            throw new IllegalStateException(linkedString2(RedisPubSub.stateIndex, RedisPubSub.stateKeyA ^ RedisPubSub.stateKeyB));
        }
        synchronized (this.subscriptions) {
            final Subscription subscription = this.subscriptions.remove(channel);
            if (subscription != null) {
                subscription.close();
            }
        }
    }

    @Override
    public void close() {
        // The flag value comes from closeFlag, set in the static initializer. Subscriptions are
        // closed but left in the map.
        this.closed = (RedisPubSub.closeFlag != 0);
        synchronized (this.subscriptions) {
            this.subscriptions.values().forEach(Subscription::close);
        }
        // The client is closed last, after every subscription has been closed under the lock.
        this.client.close();
    }

    /**
     * On first use this links a call site through bootstrapHandle() and stores it in cell 0. A
     * LinkageError is stored in the cell too, so every later call rethrows the same error instead
     * of retrying.
     */
    private static String linkedString0(final int index, final long key) {
        CallSiteLinker linked = RedisPubSub.CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(0, RedisPubSub.CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact requires the call to match stringType() exactly, (int, long)String,
            // which site() has already checked against the target's type.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            // pass rethrows the Throwable unchanged, checked or not.
            throw CallSiteLinker.pass(t);
        }
    }
    
    /**
     * Resolves the bootstrap c(Lookup, String, MethodType) once and caches it in cell 1; the name
     * is built from a byte array and the signature comes from bootstrapType().
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linked = RedisPubSub.CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(RedisPubSub.class, new String(new byte[] { 99 }, StandardCharsets.UTF_8), bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                // Reflective failures are converted to the matching LinkageError so they can be
                // stored in a cell.
                linked = CallSiteLinker.keep(1, null, RedisPubSub.CallSiteLinker.failure(ex));
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    /**
     * Same linking as linkedString0, cached in cell 2.
     */
    private static String linkedString1(final int index, final long key) {
        CallSiteLinker linked = RedisPubSub.CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, RedisPubSub.CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }
    
    /**
     * The bootstrap signature: lookup, call-site name and requested type in, a CallSite returned
     * as Object.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }
    
    /**
     * The type every string call site must have, matching the a(int, long) method it is bound to.
     */
    private static MethodType stringType() {
        return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);
    }
    
    /**
     * Same linking as linkedString0, cached in cell 3.
     */
    private static String linkedString2(final int index, final long key) {
        CallSiteLinker linked = RedisPubSub.CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, RedisPubSub.CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }
    
    /**
     * Holds one lazily linked value or its failure per cell; cells 0, 2 and 3 hold call sites and
     * cell 1 holds the bootstrap handle.
     */
    private static final class CallSiteLinker
    {
        static final AtomicReferenceArray<CallSiteLinker> cells;
        
        static CallSiteLinker keep(final int cell, final Object value, final LinkageError linkageError) {
            // compareAndSet lets the first writer win; keep then returns whatever is in the cell,
            // so racing threads all end up using one instance.
            CallSiteLinker.cells.compareAndSet(cell, null, new CallSiteLinker(value, linkageError));
            return CallSiteLinker.cells.get(cell);
        }
        
        /**
         * A stored linkage failure is rethrown on each access.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * The handle must take a Lookup first and at least two parameters. Its result is passed
         * through an identity handle for the class in arguments[2]. Errors pass through unchanged,
         * and other throwables are wrapped in BootstrapMethodError.
         */
        static Object constant(final MethodHandle methodHandle, final Object... arguments) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * arguments are (lookup, name, type). The bootstrap must return a CallSite whose target
         * type equals the requested type exactly, or linking fails with ClassCastException or
         * WrongMethodTypeException wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... arguments) {
            try {
                final Object result = methodHandle.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * A LinkageError cause is returned as is; otherwise the error type follows the exception
         * type, defaulting to IncompatibleClassChangeError, with the original cause (or the
         * exception itself) attached.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        /**
         * The unchecked cast to T is erased, so any Throwable escapes without being declared; the
         * RuntimeException return type lets callers write throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
        
        final Object value;
        final LinkageError error;
        
        CallSiteLinker(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        static {
            // Four cells, indices 0 to 3, one for each lazily linked item.
            cells = new AtomicReferenceArray<CallSiteLinker>(4);
        }
    }
    
    static {
        // Java allows assigning later-declared static fields by simple name here. In the int
        // shifts below, only the low five bits of the distance count, so 36 acts as 4 and ~36 + 1,
        // which is -36, acts as 28.
        delimiterIndex = Integer.reverse(0);
        delimiterKey = Long.reverse(-417517150380504622L);
        hostIndex = (0 >>> 117 | 0 << ~117 + 1) & ~0;
        portCountThreshold = Integer.reverse(Integer.MIN_VALUE);
        portIndex = Integer.reverse(Integer.MIN_VALUE);
        defaultPort = 102064 >>> 36 | 102064 << ~36 + 1;
        RedisPubSub.timeoutMillis = Integer.reverse(199229440);
        RedisPubSub.closedIndex = Integer.reverse(Integer.MIN_VALUE);
        RedisPubSub.closedKey = Long.reverse(-417517150380504622L);
        RedisPubSub.subscribeFlag = (32768 >>> 239 | 32768 << -239);
        RedisPubSub.stateIndex = (67108864 >>> 185 | 67108864 << ~185 + 1);
        RedisPubSub.stateKeyA = Long.reverse(2753016987288324562L);
        RedisPubSub.stateKeyB = Long.reverse(-2594073385365405696L);
        RedisPubSub.closeFlag = (33554432 >>> 89 | 33554432 << -89) & ~0;
        decryptedCount = (96 >>> 5 | 96 << ~5 + 1);
        encryptedCount = Integer.reverse(-1073741824);
        // Both arrays must exist before initStrings() writes entries and a(int, long) reads and
        // caches them.
        RedisPubSub.decryptedStrings = new String[RedisPubSub.decryptedCount];
        RedisPubSub.encryptedStrings = new String[RedisPubSub.encryptedCount];
        // Any exception from initStrings() escapes the static initializer, so class initialisation
        // fails with ExceptionInInitializerError.
        initStrings();
    }
    
    private static int delimiterIndex;
    private static long delimiterKey;
    private static int hostIndex;
    private static int portCountThreshold;
    private static int portIndex;
    private static int defaultPort;
    private static int timeoutMillis;
    private static int closedIndex;
    private static long closedKey;
    private static int subscribeFlag;
    private static int stateIndex;
    private static long stateKeyA;
    private static long stateKeyB;
    private static int closeFlag;
    private static int decryptedCount;
    private static int encryptedCount;
    
    // Fills the encrypted string table read by a(int, long).
    private static void initStrings() {
        try {
            RedisPubSub.cipherSeed = 5445968798734953572L;
            final long key = RedisPubSub.cipherSeed ^ 0x231d5d0137e9eb3aL;
            final Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (37 + 31), (byte) (43 + 26),
                    (byte) (42 + 41), (byte) (37 + 10), (byte) (24 + 43), (byte) (18 + 48), (byte) (21 + 46),
                    (byte) (15 + 32), (byte) (67 + 13), (byte) (17 + 58), 67, (byte) (8 + 75), (byte) (25 + 28),
                    (byte) (28 + 52), (byte) (33 + 64), (byte) (3 + 97), (byte) (97 + 3), (byte) (69 + 36),
                    (byte) (6 + 104), (byte) (17 + 86)}, StandardCharsets.UTF_8));
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] { 68, 69, 83 }, StandardCharsets.UTF_8));
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                // Same big-endian byte split as in a(int, long).
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            for (int currentCase = 0, length = 1; currentCase < length; ++currentCase) {
                switch (currentCase) {
                    case 4: {
                        RedisPubSub.encryptedStrings[0] = ConstantDecoder.decryptXOR("\u0152\u016d\u0140\u0160\u016d\u0151\u013a\u0161\u0177\u0170\u0178\u017f\u014a\u0168\u015c\u0175\u0181\u015b\u0189\u018c\u0183\u0191\u0158\u0159", (byte) 67, 65);
                        break;
                    }
                    
                    case 2: {
                        RedisPubSub.encryptedStrings[0] = MessageDecoderHelper3.decryptFibonacci("\u0557\u0542\u0542\u0545\u054c\u053c\u0557\u0550\u0536\u055f\u0557\u0577\u0571\u0578\u0538\u0561\u0555\u0548\u058b\u057c\u0542\u056c\u0581\u0566\u0571\u0562\u056a\u0583\u0593\u0589\u054e\u056c", (byte) 67, 70);
                        break;
                    }
                    
                    case 1: {
                        RedisPubSub.encryptedStrings[0] = SymbolDecoder.decryptXOR("\u016b\u013e\u0178\u016c\u0177\u014b\u0178\u0180\u0138\u0187\u0164\u014d", (byte) 67, 65);
                        RedisPubSub.encryptedStrings[1] = LiteralDecoder.decryptFibonacci("\u0546\u0537\u0574\u0577\u054b\u0536\u0555\u0580\u0579\u056e\u053c\u055f\u055b\u0574\u055a\u055a\u0585\u0575\u0577\u056c\u0585\u058d\u055e\u058d\u0568\u0583\u0570\u055d\u054f\u0563\u054c\u058e\u0579\u0577\u0592\u0558\u058f\u0572\u059e\u0567\u0572\u0580\u0574\u0572\u0599\u059b\u0562\u05a7\u059b\u05a0\u0596\u0577\u0589\u0575\u0572\u0573", (byte) 67, 70);
                        RedisPubSub.encryptedStrings[2] = ConstantDecoder.decryptFibonacci("\u0546\u0537\u0574\u0577\u054b\u0536\u0555\u0580\u0579\u056e\u053c\u055f\u055b\u0574\u055a\u055a\u0585\u0575\u0577\u056c\u0585\u058d\u055e\u058d\u0568\u0583\u0570\u055d\u054f\u0563\u054c\u058e\u0574\u056b\u0573\u0584\u0570\u056e\u0568\u0567\u0578\u056f\u05a2\u0562\u0593\u0597\u055e\u0590\u0598\u0580\u05a7\u0561\u05a6\u05ab\u0572\u0573", (byte) 67, 70);
                        break;
                    }
                    
                    case 0: {
                        // Entries 0 to 2 are the Base64 texts that a(int, long) decodes and
                        // decrypts on demand.
                        RedisPubSub.encryptedStrings[0] = StringDecoderHelper3.decryptXOR("\u0178\u0151\u013c\u017a\u0139\u014f\u0180\u0141\u0175\u0185\u0164\u014d", (byte) 67, 65);
                        RedisPubSub.encryptedStrings[1] = TextDecoderHelper3.decryptVigenere("\u014c\u013d\u017a\u017d\u0151\u013c\u015b\u0186\u017f\u0174\u0142\u0165\u0161\u017a\u0160\u0160\u018b\u017b\u017d\u0172\u018b\u0193\u0164\u0193\u016e\u0189\u0176\u0163\u0155\u0169\u0152\u0194\u015a\u019d\u0198\u0198\u0196\u019d\u0194\u019b\u017c\u017c\u0196\u016d", (byte) 67, 66);
                        RedisPubSub.encryptedStrings[2] = CharDecoder.decryptBase64("\u04c5\u04b6\u04f3\u04f6\u04ca\u04b5\u04d4\u04ff\u04f8\u04ed\u04bb\u04de\u04da\u04f3\u04d9\u04d9\u0504\u04f4\u04f6\u04eb\u0504\u050c\u04dd\u050c\u04e7\u0502\u04ef\u04dc\u04ce\u04e2\u04cb\u050d\u04d3\u0516\u0511\u0511\u050f\u0516\u050d\u0514\u04f5\u04f5\u050f\u04e6", (byte) 67, 68);
                        break;
                    }
                }
            }
        }
        catch (Throwable t) {
            // Checked crypto exceptions are rethrown unchanged rather than wrapped.
            throw rethrow(t);
        }
    }
    
    /**
     * Same erased-cast rethrow as CallSiteLinker.pass.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }
    
    // Bootstrap for the string call sites; binds them to a(int, long).
    private static Object c(final MethodHandles.Lookup lookup, final String name, final MethodType methodType) {
        try {
            // Looks up the static method named by the byte array with a descriptor resolved at run
            // time, then asType adapts it to the type the call site asks for. A MutableCallSite
            // allows its target to be replaced later.
            return new MutableCallSite(lookup.findStatic(RedisPubSub.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ConstantDecoder.decryptBase64("\u0443\u0465\u0467\u0447\u046b\u048a\u0482\u0498\u0484\u0453\u0491\u0487\u0495\u048f\u0458\u047d\u049f\u049e\u0496\u049c\u0496\u046b", (byte) 34, 68), RedisPubSub.class.getClassLoader())).asType(methodType));
        }
        catch (Exception ex) {
            // A lookup failure is rethrown with the requested name and type appended to the
            // message and the original exception as cause.
            throw new RuntimeException(ValueDecoderHelper.decrypt("\u047e\u048b\u048a\u044d\u048d\u0489\u0484\u048d\u0498\u0487\u0454\u0489\u048f\u0489\u049d\u0459\u07de\u07e0\u07f2\u07ec\u07cf\u07f0\u07f2\u07e8\u07f3\u07f3\u07e8\u07fa\u07fe\u0472", (byte) 34, 67) + name + StringDecoderHelper3.decryptFibonacci("\u0518", (byte) 34, 70) + methodType.toString(), ex);
        }
    }
}
