/*
 * Wraps a Jedis client, either one pooled node or a cluster, to publish messages and to keep one
 * Subscriber per channel in a map. The factory methods parse host strings and build a shared
 * client config. subscribe, unsubscribe and close share the subscribers map under its own lock,
 * and subscribe and unsubscribe both check a closed flag before acting. Message and separator
 * strings are produced at run time: a static initializer fills a table of Base64 text, and each
 * entry is decrypted once, on first request, through a lazily linked call site, then cached.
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
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RedisPubSub implements Closeable {

    /**
     * Read only by createConfig, so every client built here gets the same timeout.
     */
    private static int timeoutMillis = Integer.reverse(199229440);

    /**
     * The single host string goes through parseHostAndPort; the client config comes from
     * createConfig.
     */
    public static RedisPubSub pooled(ChatSource<?> context, String host, String user, String pass, boolean ssl) {
        return new RedisPubSub(context, new JedisPooled(parseHostAndPort(host), createConfig(user, pass, ssl)));
    }

    /**
     * Each host string is parsed on its own, and all cluster nodes share one config.
     */
    public static RedisPubSub cluster(ChatSource<?> context, List<String> hosts, String user, String pass, boolean ssl) {
        Set<HostAndPort> set = hosts.stream().map(RedisPubSub::parseHostAndPort).collect(Collectors.toSet());
        return new RedisPubSub(context, new JedisCluster(set, createConfig(user, pass, ssl)));
    }

    /**
     * user, pass and ssl pass straight to the builder; only the timeout comes from this class.
     */
    private static JedisClientConfig createConfig(String user, String pass, boolean ssl) {
        return DefaultJedisClientConfig.builder()
                .user(user)
                .password(pass)
                .ssl(ssl)
                .timeoutMillis(timeoutMillis)
                .build();
    }

    private static HostAndPort parseHostAndPort(String indicator) {
        // The separator is decoded string slot 0, because separatorKey is the bit reverse of zero,
        // which is zero.
        String[] p = indicator.split(separatorText(separatorKey, delimiterKeyA ^ delimiterKeyB));
        String host = p[hostIndex];
        // hostIndex is 0, and hostPartCount and portIndex are both 1. A string that splits into
        // two or more parts takes part 1 as the port, and a single part falls back to defaultPort.
        // A non-numeric port throws NumberFormatException.
        int port = p.length > hostPartCount ? Integer.parseInt(p[portIndex]) : defaultPort;
        return new HostAndPort(host, port);
    }

    private static long delimiterKeyA = Long.reverse(-2985715470873317150L);
    private static long delimiterKeyB = Long.reverse(3891110078048108544L);
    private static int separatorKey = Integer.reverse(0);
    /**
     * (x >>> n | x << -n) rotates x right by n mod 32; zero rotates to zero, so this is 0.
     */
    private static int hostIndex = (0 >>> 142 | 0 << -142) & ~0;
    /**
     * 4096 rotated right by 76 mod 32 = 12 gives 1.
     */
    private static int hostPartCount = (4096 >>> 76 | 4096 << -76) & ~0;
    /**
     * ~163 + 1 equals -163, so this is the same right rotation; 8 rotated right by 3 gives 1.
     */
    private static int portIndex = (8 >>> 163 | 8 << ~163 + 1) & ~0;
    private static int defaultPort = Integer.reverse(-686292992);

    /**
     * Package-visible, unlike the other fields, and closed last in close().
     */
    final UnifiedJedis jedis;
    private final ChatSource<?> context;
    /**
     * Guarded by synchronizing on the map itself; it holds at most one Subscriber per channel.
     */
    private final Map<String, Subscriber> subscribers = new HashMap<>();
    /**
     * Written by close() and read by subscribe and unsubscribe, which refuse work once it is set.
     */
    private boolean closed;

    private RedisPubSub(ChatSource<?> context, UnifiedJedis jedis) {
        this.context = context;
        this.jedis = jedis;
    }

    /**
     * The lock is held through the closed check, the replacement and the scheduling, so close()
     * cannot sweep the map partway through.
     */
    public void subscribe(String channel, Consumer<String> handler) {
        synchronized (subscribers) {
            // The message comes from decoded string slot 1.
            if (closed) throw new IllegalStateException(closedMessage(closedMessageIndex, closedMessageSeed));
            Subscriber subscriber = new Subscriber(this, channel, handler);
            Subscriber previous = subscribers.put(channel, subscriber);
            // The displaced subscriber for the same channel is closed here, because the map no
            // longer holds it and close() could not reach it later.
            if (previous != null) previous.close();
            // The first runTask argument is true exactly when subscribeFlag is nonzero.
            context.getScheduler().runTask(subscribeFlag != 0, subscriber);
        }
    }

    private static int subscribeFlag = Integer.reverse(Integer.MIN_VALUE);

    public void unsubscribe(String channel) {
        // errorKeyA is 2 and errorKeyB is -1, so the slot is 2 & -1 = 2. Unlike subscribe, this
        // checks the flag before taking the lock.
        if (closed) throw new IllegalStateException(errorMessage(errorKeyA & errorKeyB, closedMessageKey));
        synchronized (subscribers) {
            Subscriber subscriber = subscribers.remove(channel);
            // A channel with no subscriber is ignored rather than reported.
            if (subscriber != null) {
                subscriber.close();
            }
        }
    }

    /**
     * 2048 rotated right by 10 gives 2.
     */
    private static int errorKeyA = (2048 >>> 10 | 2048 << ~10 + 1) & ~0;
    /**
     * Rotating -1 leaves every bit set, so this is -1.
     */
    private static int errorKeyB = (-1 >>> 10 | -1 << ~10 + 1) & ~0;

    /**
     * Goes straight to the client, without the subscribers lock or the closed flag.
     */
    public void publish(String channel, String message) {
        jedis.publish(channel, message);
    }

    @Override
    public void close() {
        // closed takes the value closeFlag != 0. It is set before the sweep, so a subscribe that
        // takes the lock after the sweep sees it.
        closed = closeFlag != 0 ? true : false;
        synchronized (subscribers) {
            // Each subscriber is closed but left in the map.
            subscribers.values().forEach(Subscriber::close);
        }
        // The client is closed after the subscribers, outside the lock.
        jedis.close();
    }

    /**
     * closedMessageSeed below uses the same expression, so the two keys hold the same value.
     */
    private static long closedMessageKey = Long.reverse(-2265139530494037790L);
    private static int closeFlag = 2048 >>> 139 | 2048 << ~139 + 1;

    private static long closedMessageSeed = Long.reverse(-2265139530494037790L);
    /**
     * 3145728 is 3 * 2^20; rotated right by 84 mod 32 = 20, it gives 3.
     */
    private static int decodedCount = 3145728 >>> 84 | 3145728 << -84;
    /**
     * 48 rotated right by 68 mod 32 = 4 gives 3, matching decodedCount, so both tables have slots
     * 0 to 2.
     */
    private static int encodedCount = 48 >>> 68 | 48 << ~68 + 1;

    /**
     * Cache of decrypted text, filled lazily by a(); a null slot means it is not decoded yet.
     */
    private static String[] decodedStrings = new String[decodedCount];

    /**
     * Base64 ciphertext for each slot, filled by initStrings.
     */
    private static String[] encodedStrings = new String[encodedCount];

    static {
        // This must follow the two array initializers above, because initStrings writes into
        // encodedStrings and static initializers run in textual order.
        initStrings();
    }

    /**
     * Declared after the static block with no initializer, so the value initStrings assigns
     * survives. An initializer here would overwrite it.
     */
    private static long cipherSeed;

    // the name is fixed: the bootstrap method looks this method up as "a"
    private static String a(int index, long key0)
            throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException {
        // The key is key0 xored with two constants; initStrings applies the same second constant
        // to cipherSeed.
        long l2 = key0 ^ 0x6cL ^ 0xa1fcc2c242b0222aL;
        // A slot is decrypted only while it is still null; later calls return the cached string.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(MessageDecryptor.failureMessage("", (byte) 107, 70));
            }
            // Packs l2 into eight bytes, most significant first: byte i is (l2 << 8i) >>> 56, so
            // byte 1 holds bits 55 to 48.
            byte[] b1 = new byte[8];
            b1[0] = (byte) (l2 >>> 56);
            for (int i = 1; i < 8; i++) {
                b1[i] = (byte) (l2 << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, with a DES key built from the eight bytes above.
            cipher.init(2, factory.generateSecret(new DESKeySpec(b1)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded before decryption, and the plaintext is read as
            // UTF-8.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * Uses the same key derivation as a(), with cipherSeed in place of key0.
     */
    private static void initStrings() {
        try {
            cipherSeed = 5119656424491256171L;
            long l2 = cipherSeed ^ 0xa1fcc2c242b0222aL;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] b = new byte[8];
            b[0] = (byte) (l2 >>> 56);
            for (int i = 1; i < 8; i++)
                b[i] = (byte) (l2 << i * 8 >>> 56);
            cipher.init(2, factory.generateSecret(new DESKeySpec(b)), new IvParameterSpec(new byte[8]));
            int count = 1;
            // count is 1, so only case 0 runs, and it fills all three slots.
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        encodedStrings[0] = TextPool.encodedText("", (byte) 116, 68);
                        encodedStrings[1] = StringDecodeException.encodedText("", (byte) 116, 68);
                        encodedStrings[2] = StringPool.encodedText("", (byte) 116, 68);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecodeException.message("", (byte) 116, 65);
                        encodedStrings[1] = TextStore.encodedText("", (byte) 116, 66);
                        encodedStrings[2] = StringStore.encodedText("", (byte) 116, 69);
                        break;
                    case 2:
                        encodedStrings[0] = TextVault.encodedText("", (byte) 116, 67);
                        break;
                    case 4:
                        encodedStrings[0] = StringStore.encodedText("", (byte) 116, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrown unwrapped; any throwable escaping here fails initialization of the class.
            throw rethrow(thrown);
        }
    }

    // rethrows any throwable, checked or not, without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * 2^28 rotated right by 124 mod 32 = 28 gives 1.
     */
    private static int closedMessageIndex = (268435456 >>> 124 | 268435456 << -124) & ~0;

    /**
     * Links once and caches in cell 0 a call site built by the bootstrap handle, then calls its
     * target with (index, key). A LinkageError met while linking is cached too and rethrown by
     * every later call.
     */
    private static String closedMessage(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        0,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                decryptType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            CallSite site = (CallSite) linked.get();
            // invokeExact needs the exact (int, long) to String type, which site() has already
            // checked against decryptType().
            return (String) site.getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            // Rethrows whatever the target threw, checked or not, without wrapping it.
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 1 caches the handle to a static method of this class with bootstrapType's signature, so
     * the three string sites share one lookup. A reflective failure is turned into the matching
     * LinkageError and cached.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        1,
                        MethodHandles.lookup().findStatic(
                                RedisPubSub.class,
                                "",
                                bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType) returning Object: the shape of bootstrap below.
     */
    private static MethodType bootstrapType() {
        Class<?>[] p = {
                MethodHandles.Lookup.class, String.class, MethodType.class
        };
        return MethodType.methodType(Object.class, p);
    }

    /**
     * Looks up the method named as the comment on a() says, adapts it with asType to the requested
     * type and wraps it in a MutableCallSite. Any failure becomes a RuntimeException whose message
     * includes the name and type that were asked for.
     */
    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            return new MutableCallSite(
                    caller.findStatic(
                            RedisPubSub.class,
                            new String(new byte[] {97}, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(
                                    MessageDecryptor.methodDescriptor("", (byte) 68, 69),
                                    RedisPubSub.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecodeException.message("", (byte) 68, 65) + name
                    + CipherInitErrors.message("", (byte) 68, 65) + type.toString(), e);
        }
    }

    /**
     * (int, long) returning String, matching a(int, long).
     */
    private static MethodType decryptType() {
        Class<?>[] p = {
                int.class, long.class
        };
        return MethodType.methodType(String.class, p);
    }

    /**
     * Same linking as closedMessage, cached in cell 2.
     */
    private static String separatorText(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        2,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                decryptType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            CallSite site = (CallSite) linked.get();
            return (String) site.getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same linking as closedMessage, cached in cell 3.
     */
    private static String errorMessage(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        3,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                decryptType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            CallSite site = (CallSite) linked.get();
            return (String) site.getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Holds either a linked value or the LinkageError met while linking, so a failure is
     * remembered rather than retried.
     */
    private static final class CallSiteLinkage {

        /**
         * Cells 0, 2 and 3 hold the three string call sites, and cell 1 holds the bootstrap
         * handle.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinkage> cells =
                new java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinkage>(4);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * First writer wins: compareAndSet fills only an empty slot, and the slot is reread so
         * that racing threads all return the same entry, even when their own was discarded.
         */
        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * args are (lookup, name, type). The result must be a CallSite whose target type equals
         * args[2]. Errors pass through, and any other throwable becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires at least two parameters with Lookup first. The result is passed through the
         * identity handle of class args[2], so a mismatched type throws ClassCastException, which
         * is then wrapped in a BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                MethodHandle identity = MethodHandles.identity((Class<?>) args[2]);
                Object not = bootstrap.invokeWithArguments(args);
                return identity.invoke(not);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Returns a LinkageError cause as it is. Otherwise it maps IllegalAccess, NoSuchMethod and
         * NoSuchField exceptions to their Error counterparts and anything else to
         * IncompatibleClassChangeError, keeping the original as the cause.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError le = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                le = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                le = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                le = new NoSuchFieldError(e.getMessage());
            le.initCause(e.getCause() == null ? e : e.getCause());
            return le;
        }

        /**
         * Same unchecked rethrow as rethrow() above.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
