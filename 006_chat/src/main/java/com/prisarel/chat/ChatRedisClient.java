/*
 * Wraps a Jedis client, either a pooled single-node connection or a cluster, to publish chat
 * messages and keep at most one live subscription per channel. Both create methods parse each node
 * string into a hostname and optional port, and share one client config. subscribe, unsubscribe
 * and close work on the subscriptions map under its lock; subscribing to a channel that is already
 * subscribed closes the old subscription, and close shuts every subscription before the Jedis
 * client. Exception messages and the host split pattern come from lazily linked call sites that
 * read a string table filled in the static initializer.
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
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ChatRedisClient implements Closeable {

    /**
     * Passed as the client timeout for every config built by createClientConfig.
     */
    private static final int TIMEOUT_MILLIS = Integer.reverse(199229440);
    private static final int DEFAULT_PORT = 6379;
    /**
     * Cache of decrypted strings, one slot per index of encodedStrings; a fills a slot on first
     * use.
     */
    private static String[] decodedStrings;
    private static String[] encodedStrings;
    private final PluginFacade<?> connectionSource;
    /**
     * At most one subscription per channel; every read and write synchronizes on this map itself.
     */
    private final Map<String, ChannelSubscription> subscriptions = new HashMap<>();
    /**
     * Set only by close; after that subscribe throws.
     */
    private boolean closed;
    /**
     * Package-private; publish and close call it directly.
     */
    final UnifiedJedis jedis;

    /**
     * The mTLS flag only switches SSL on; user and password go straight to the builder.
     */
    private static JedisClientConfig createClientConfig(String user, String password, boolean mTLS) {
        return DefaultJedisClientConfig.builder().user(user).password(password).ssl(mTLS).timeoutMillis(TIMEOUT_MILLIS).build();
    }

    /**
     * Single-node variant: one JedisPooled built from the one parsed address.
     */
    public static ChatRedisClient create(PluginFacade<?> connectionSource, String connectionString, String user, String password, boolean mTLS) {
        return new ChatRedisClient(connectionSource, new JedisPooled(parseHostAndPort(connectionString), createClientConfig(user, password, mTLS)));
    }

    public static ChatRedisClient create(PluginFacade<?> connectionSource, List<String> cluster, String user, String password, boolean mTLS) {
        // Collecting into a set means duplicate node strings yield one node.
        Set<HostAndPort> nodes = cluster.stream().map(ChatRedisClient::parseHostAndPort).collect(Collectors.toSet());
        return new ChatRedisClient(connectionSource, new JedisCluster(nodes, createClientConfig(user, password, mTLS)));
    }

    private static HostAndPort parseHostAndPort(String host) {
        // The pattern comes from splitRegex. Only the first two pieces are used, so extra pieces
        // are ignored, and a non-numeric second piece throws NumberFormatException. A string that
        // does not split gives one piece and port 6379.
        String[] args = host.split(splitRegex(0, Long.reverse(2375462353778142009L) ^ Long.reverse(6341068275337658368L)));
        String hostname = args[0];
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        return new HostAndPort(hostname, port);
    }

    public void subscribe(String channel, Consumer<String> messageHandler) {
        synchronized (this.subscriptions) {
            if (this.closed) {
                throw new IllegalStateException(subscribeClosedMessage(1, Long.reverse(8716530629115800377L)));
            }
            // The new subscription is put in the map before it is scheduled, so a later
            // unsubscribe or close can always find and close it.
            ChannelSubscription subscription = new ChannelSubscription(this, channel, messageHandler);
            ChannelSubscription previous = this.subscriptions.put(channel, subscription);
            if (previous != null) {
                previous.close();
            }
            // The first argument is true: Integer.MIN_VALUE reversed is 1, which is not 0.
            this.connectionSource.getSettings().schedule((Integer.reverse(Integer.MIN_VALUE) != 0), subscription);
        }
    }

    public void unsubscribe(String channel) {
        if (this.closed) {
            throw new IllegalStateException(closedMessage(2, Long.reverse(2375462353778142009L) ^ Long.reverse(6341068275337658368L)));
        }
        synchronized (this.subscriptions) {
            // Removing a channel with no subscription does nothing.
            ChannelSubscription sub = this.subscriptions.remove(channel);
            if (sub != null) {
                sub.close();
            }
        }
    }

    public void publish(String channel, String message) {
        // No closed check here; the call goes straight to Jedis.
        this.jedis.publish(channel, message);
    }

    @Override
    public void close() {
        // The flag is set first, so a subscribe that takes the lock after this point throws
        // instead of adding to a map that is being closed. The expression is true, as in
        // subscribe. The map is not cleared afterwards.
        this.closed = (Integer.reverse(Integer.MIN_VALUE) != 0);
        synchronized (this.subscriptions) {
            this.subscriptions.values().forEach(ChannelSubscription::close);
        }
        this.jedis.close();
    }

    /**
     * Builds a MutableCallSite whose target is a static method of this class, adapted with asType
     * to the requested type. Any lookup failure is wrapped in a RuntimeException whose message
     * includes the requested name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup l, String n, MethodType t) {
        try {
            return new MutableCallSite(l.findStatic(ChatRedisClient.class, new String(new byte[] {97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(HexStringDecoder.decode("", (byte) 114, 68), ChatRedisClient.class.getClassLoader())).asType(t));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderP.decode("", (byte) 114, 68) + n + StringCipherL.decode("", (byte) 114, 70) + t.toString(), e);
        }
    }

    /**
     * The cast to T is unchecked and erased at run time, so the given Throwable is thrown
     * unchanged, even a checked one, and callers can write "throw rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Slot 0 caches the linked call site. The first call links it through bootstrapHandle and
     * CallSiteLinkage.site. A LinkageError is stored instead, so every later call rethrows it.
     * invokeExact needs the site's type to be exactly (int, long)String, which stringSiteType
     * guarantees. Exceptions from the target pass through unchanged.
     */
    private static String closedMessage(int depth, long identity) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(depth, identity);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Slot 1 caches the handle for the bootstrap method. A ReflectiveOperationException is turned
     * into the matching LinkageError by failure and stored like any other linkage error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage l = CallSiteLinkage.cells.get(1);
        if (l == null) {
            try {
                l = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatRedisClient.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException re) {
                l = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(re));
            } catch (LinkageError e) {
                l = CallSiteLinkage.keep(1, null, e);
            }
        }
        return (MethodHandle) l.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's own signature: (Lookup, String, MethodType) returning Object.
        return MethodType.methodType(Object.class, new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType stringSiteType() {
        // Matches a, which takes (int, long) and returns String, so the asType call in bootstrap
        // succeeds.
        return MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
    }

    /**
     * Same linking scheme as closedMessage, cached in slot 2.
     */
    private static String subscribeClosedMessage(int depth, long identity) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(depth, identity);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Same linking scheme as closedMessage, cached in slot 3.
     */
    private static String splitRegex(int depth, long identity) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(depth, identity);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Holds either a linked value or the error from linking it. There are four slots: 0
     * closedMessage, 1 the bootstrap handle, 2 subscribeClosedMessage and 3 splitRegex.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int slot, Object value, LinkageError error) {
            // compareAndSet lets the first writer win. A thread that loses the race gets the
            // stored cell, so all callers share one result per slot.
            cells.compareAndSet(slot, null, new CallSiteLinkage(value, error));
            return cells.get(slot);
        }

        Object get() {
            // A failed link keeps failing with the same error object on every use.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * args are (lookup, name, type). The result must be a CallSite whose target type equals
         * args[2]. Errors propagate as they are; any other throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Requires a bootstrap whose first parameter is a Lookup and that takes at least
                // two parameters. The result is then passed through an identity handle for the
                // class in args[2], which converts it to that type.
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

        static LinkageError failure(ReflectiveOperationException reflectiveError) {
            // An existing LinkageError cause is returned as is. Otherwise IllegalAccessException
            // maps to IllegalAccessError, NoSuchMethodException to NoSuchMethodError,
            // NoSuchFieldException to NoSuchFieldError, and anything else to
            // IncompatibleClassChangeError.
            if (reflectiveError.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveError.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(reflectiveError.getMessage());
            if (reflectiveError instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflectiveError.getMessage());
            }
            if (reflectiveError instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflectiveError.getMessage());
            }
            if (reflectiveError instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflectiveError.getMessage());
            }
            // The cause is the original cause when there is one, otherwise the reflective
            // exception itself.
            error.initCause(reflectiveError.getCause() == null ? reflectiveError : reflectiveError.getCause());
            return error;
        }

        /**
         * Same unchecked-cast rethrow as the outer rethrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    // Resolved by name from the call-site bootstrap; decrypts and caches the string at the given index.
    private static String a(int cacheIndex, long decodeKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The 64-bit DES seed comes from decodeKey XOR two fixed constants.
        long seed = decodeKey ^ 0x1aL ^ 0xdbac9ecac4b7ee4dL;
        // Decryption runs only while the slot is empty; later calls return the cached string.
        if (ChatRedisClient.decodedStrings[cacheIndex] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(StringCipherF.decode("", (byte) 126, 70));
            }
            byte[] keyBytes = new byte[8];
            // Splits the seed big-endian, one byte per step. Seed 0x0102030405060708 gives i=0 →
            // 0x01 (shift by 0, then >>> 56) and i=7 → 0x08.
            for (int i = 0; i < 8; i++) {
                keyBytes[i] = (byte) (seed << 8 * i >>> 64 - 8);
            }
            // DES decryption with an all-zero IV.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded, decrypted, then read as UTF-8.
            ChatRedisClient.decodedStrings[cacheIndex] = new String(cipher.doFinal(Base64.getDecoder().decode(ChatRedisClient.encodedStrings[cacheIndex])), StandardCharsets.UTF_8);
        }
        return ChatRedisClient.decodedStrings[cacheIndex];
    }

    private static void initStrings() {
        try {
            long decodeKey = -7145450696175063292L;
            long seed = decodeKey ^ 0xdbac9ecac4b7ee4dL;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            for (int i = 0; i < 8; i++) {
                keyBytes[i] = (byte) (seed << 8 * i >>> 64 - 8);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The loop runs only for caseId 0, so only the case 0 assignments run. They fill
            // encodedStrings slots 0 to 2.
            for (int caseId = 0; caseId < 1; caseId++) {
                switch (caseId) {
                    case 0:
                        ChatRedisClient.encodedStrings[0] = ErrorMessageDecoderOne.decode("", (byte) 78, 70);
                        ChatRedisClient.encodedStrings[1] = StringCipherB.decode("", (byte) 78, 69);
                        ChatRedisClient.encodedStrings[2] = SuffixDecoder.decode("", (byte) 78, 68);
                        break;
                    case 1:
                        ChatRedisClient.encodedStrings[0] = StringDecoderF.decode("", (byte) 78, 70);
                        ChatRedisClient.encodedStrings[1] = StringCipherC.decode("", (byte) 78, 69);
                        ChatRedisClient.encodedStrings[2] = SuffixDecoder.unmask("", (byte) 78, 65);
                        break;
                    case 2:
                        ChatRedisClient.encodedStrings[0] = PackedStringDecoder.decode("", (byte) 78, 67);
                        break;
                    case 4:
                        ChatRedisClient.encodedStrings[0] = PackedStringDecoder.unmask("", (byte) 78, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            // Rethrown without wrapping; since this runs from the static initializer, a failure
            // stops the class from initializing.
            throw rethrow(t);
        }
    }

    static {
        // Three slots match indexes 0 to 2. The arrays must exist before initStrings writes to
        // them.
        decodedStrings = new String[3];
        encodedStrings = new String[3];
        initStrings();
    }
}
