/*
 * Wraps a Jedis client, either a pooled single-node client or a cluster client, to publish strings
 * to Redis channels and to run one subscriber task per channel on an executor supplied by the
 * plugin facade. The factories parse each address into host and port, build one shared client
 * config and hand both to the private constructor. Subscribers live in a map guarded by its own
 * monitor; close marks the messenger closed, closes every subscriber and then the client, after
 * which subscribe and unsubscribe throw. Numeric constants are decoded from bit-reversed or
 * rotated forms at class load, and error texts and the address delimiter are decrypted on first
 * use through lazily linked call sites that resolve to the cached decryptor.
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

/**
 * Lombok generates a private constructor taking facade and jedis, the only final fields without
 * initializers, so instances come only from createPooled or createCluster.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class RedisMessenger implements Closeable {

    /**
     * Applied by buildClientConfig to every client this class builds, covering both connection and
     * socket timeouts.
     */
    private static final int timeoutMillis = Integer.reverse(199229440);

    /**
     * The delimiter key handed to delimiterString is the XOR of keys A and B, so neither field
     * alone is the key.
     */
    private static final int delimiterIndex;
    private static final long delimiterKeyA;
    private static final long delimiterKeyB;

    /**
     * A port is parsed only when the split address has more than minPartsForPort parts; otherwise
     * defaultPort is used.
     */
    private static final int hostIndex;
    private static final int portIndex;
    private static final int minPartsForPort;
    private static final int defaultPort;

    /**
     * Each flag is compared against zero to get a boolean: subscribeFlag selects the facade
     * executor, and closeFlag gives the value close stores in closedFlag.
     */
    private static final int subscribeFlag;
    private static final int closeFlag;

    /**
     * Before lookup, the subscribe index is ANDed with its mask and the unsubscribe key is built
     * as the XOR of its two halves.
     */
    private static final int subscribeMessageIndex;
    private static final int subscribeMessageMask;
    private static final long subscribeMessageKey;
    private static final int unsubscribeMessageIndex;
    private static final long unsubscribeKeyA;
    private static final long unsubscribeKeyB;

    private final PluginFacade<?> facade;
    /**
     * Package-private, unlike the other fields, so code in the same package can reach the client;
     * close shuts it only after the subscribers.
     */
    final UnifiedJedis jedis;
    /**
     * Written by close, read by subscribe while holding the subscribers lock and by unsubscribe
     * before taking it.
     */
    private boolean closedFlag;

    /**
     * Holds at most one subscriber per channel; every read and write happens inside synchronized
     * blocks on this map.
     */
    private final Map<String, RedisSubscriber> subscribers = new HashMap<>();

    /**
     * A port part that is not numeric makes Integer.parseInt throw NumberFormatException before
     * any client is created.
     */
    public static RedisMessenger createPooled(PluginFacade<?> facade, String address, String username, String password, boolean ssl) {
        return new RedisMessenger(
                facade,
                new JedisPooled(
                        parseHostAndPort(address),
                        buildClientConfig(
                                username, password, ssl
                        )
                )
        );
    }

    /**
     * Collecting into a Set merges addresses that parse to the same host and port, because
     * HostAndPort compares by both.
     */
    public static RedisMessenger createCluster(PluginFacade<?> facade, List<String> addresses, String username, String password, boolean ssl) {
        Set<HostAndPort> nodes = addresses.stream()
                .map(RedisMessenger::parseHostAndPort)
                .collect(Collectors.toSet());
        return new RedisMessenger(
                facade,
                new JedisCluster(
                        nodes,
                        buildClientConfig(
                                username, password, ssl
                        )
                )
        );
    }

    /**
     * Both factories share this config; username, password and ssl are passed through unchanged.
     */
    private static JedisClientConfig buildClientConfig(String username, String password, boolean ssl) {
        return DefaultJedisClientConfig.builder()
                .user(username)
                .password(password)
                .ssl(ssl)
                .timeoutMillis(timeoutMillis)
                .build();
    }

    @Override
    public void close() {
        // The flag is set before the lock is taken, so a subscribe that acquires the lock later
        // throws instead of starting a subscriber after the others are closed.
        this.closedFlag = RedisMessenger.closeFlag != 0;

        synchronized (subscribers) {
            subscribers.values().forEach(RedisSubscriber::close);
        }
        jedis.close();
    }

    /**
     * Goes straight to the client, with no closed check and no lock.
     */
    public void publish(String channel, String message) {
        jedis.publish(channel, message);
    }

    /**
     * The new subscriber is stored first, the one it replaces is closed, and the new one is then
     * submitted to the executor; all three steps happen under the lock, so two concurrent calls
     * for one channel cannot both leave a live subscriber in the map.
     */
    public void subscribe(String channel, Consumer<String> consumer) {
        synchronized (subscribers) {
            if (closedFlag) throw new IllegalStateException(subscribeClosedMessage(subscribeMessageIndex & subscribeMessageMask, subscribeMessageKey));
            RedisSubscriber subscriber = new RedisSubscriber(this, channel, consumer);
            RedisSubscriber previous = subscribers.put(channel, subscriber);
            if (previous != null) previous.close();
            // Passing the subscriber to execute means it runs as a task on the executor the facade
            // returns for the boolean taken from subscribeFlag.
            facade.executor(RedisMessenger.subscribeFlag != 0).execute(subscriber);
        }
    }

    /**
     * Removing a channel that has no subscriber is a no-op.
     */
    public void unsubscribe(String channel) {
        if (closedFlag) throw new IllegalStateException(unsubscribeClosedMessage(unsubscribeMessageIndex, unsubscribeKeyA ^ unsubscribeKeyB));
        synchronized (subscribers) {
            RedisSubscriber subscriber = subscribers.remove(channel);
            if (subscriber != null) {
                subscriber.close();
            }
        }
    }

    private static HostAndPort parseHostAndPort(String s) {
        // String.split treats the decrypted delimiter as a regular expression.
        String[] parts = s.split(delimiterString(delimiterIndex, delimiterKeyA ^ delimiterKeyB));
        String host = parts[hostIndex];
        int port = parts.length > minPartsForPort ? Integer.parseInt(parts[portIndex]) : defaultPort;

        return new HostAndPort(host, port);
    }

    /**
     * Set inside initStrings and XORed with a fixed constant to form the key the string table is
     * built with.
     */
    private static long seedKey;
    /**
     * encryptedStrings holds Base64 ciphertext filled by initStrings; decryptedStrings caches the
     * output of a() per index and stays null until that index is first requested.
     */
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;

    /**
     * Both sizes are assigned in the static block before the arrays are allocated.
     */
    private static final int decryptedCount;
    private static final int encryptedCount;

    /**
     * Builds a DES cipher from the seed key the same way a() does, then fills the encrypted table;
     * any throwable is rethrown unchanged, so a failure here ends class initialization with
     * ExceptionInInitializerError.
     */
    private static void initStrings() {
        try {
            seedKey = -7842848648530574614L;
            long key = seedKey ^ 0x184f865ed1fb755fL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyArray = new byte[8];
            for (int i = 0; i < keyArray.length; i++) {
                // Takes byte i of the long, counting from the most significant: the left shift by
                // 8*i moves that byte to the top, and the unsigned shift right by 56 brings it
                // down. For i = 0, keyArray[0] gets the top byte; for i = 7, it gets the lowest.
                keyArray[i] = (byte) ((key << (i * Byte.SIZE)) >>> Long.SIZE - Byte.SIZE);
            }
            DESKeySpec dks = new DESKeySpec(keyArray);
            SecretKey key2 = skf.generateSecret(dks);
            // The IV is eight zero bytes, matching the one a() uses.
            cipher.init(Cipher.DECRYPT_MODE, key2, new IvParameterSpec(new byte[8]));
            int rounds = 1;
            // Each round index selects a switch case that writes table slots; with rounds at 1 the
            // body runs once with i equal to 0.
            for (int i = 0; i < rounds; i++) {
                switch (i) {
                    case 0: {
                        encryptedStrings[0] = HeadEntryText.unpack("", (byte) 14, 68);
                        encryptedStrings[1] = MiddleEntryText.restore("", (byte) 14, 69);
                        encryptedStrings[2] = CipherErrorText.reveal("", (byte) 14, 70);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = BackupEntryText.unmask("", (byte) 14, 66);
                        encryptedStrings[1] = BackupEntryText.unpack("", (byte) 14, 68);
                        encryptedStrings[2] = FallbackEntryText.unmask("", (byte) 14, 66);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = BackupEntryText.unscramble("", (byte) 14, 67);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = ReserveEntryText.unscramble("", (byte) 14, 67);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (final Throwable thrown) {
            // sneakyThrow lets a checked exception escape a method that declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Decrypts and caches the string at the given index; the string call sites bind to this method by the name "a".
    private static String a(final int index, final long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is mixed with 0x69 and the same constant that initStrings XORs into
        // seedKey.
        final long k = key ^ 0x69L ^ 0x184f865ed1fb755fL;
        // The cipher is built only on the first request for an index; later calls return the
        // cached string.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory skf;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failure to create the cipher or key factory becomes an unchecked exception
                // whose message is itself decoded text.
                throw new RuntimeException(CipherErrorText.reveal("", (byte) 65, 70));
            }
            byte[] keyArray = new byte[8];
            for (int i = 0; i < keyArray.length; i++) {
                keyArray[i] = (byte) (k << (i * Byte.SIZE) >>> Long.SIZE - Byte.SIZE);
            }
            DESKeySpec dks = new DESKeySpec(keyArray);
            SecretKey key2 = skf.generateSecret(dks);
            cipher.init(Cipher.DECRYPT_MODE, key2, new IvParameterSpec(new byte[8]));
            // Base64-decodes the table entry, decrypts it and reads the plaintext as UTF-8.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    // Constants are stored bit-reversed or rotated and decoded at class load.
    static {
        // Java takes int shift counts mod 32, so each pair of opposite shifts, such as by 215 and
        // by -215, is a rotation of the first operand.
        delimiterIndex = 0 >>> 215 | 0 << -215;
        delimiterKeyA = Long.reverse(6287997772550968521L);
        delimiterKeyB = Long.reverse(-7638104968020361216L);
        hostIndex = Integer.reverse(0);
        minPartsForPort = 8388608 >>> 183 | 8388608 << ~183 + 1;
        portIndex = Integer.reverse(Integer.MIN_VALUE);
        defaultPort = Integer.reverse(-686292992);
        subscribeMessageIndex = Integer.reverse(Integer.MIN_VALUE);
        subscribeMessageMask = (-1 >>> 175 | -1 << ~175 + 1) & ~0;
        subscribeMessageKey = Long.reverse(-4520641333138221879L);
        subscribeFlag = (4 >>> 194 | 4 << -194) & ~0;
        unsubscribeMessageIndex = Integer.reverse(1073741824);
        unsubscribeKeyA = Long.reverse(6287997772550968521L);
        unsubscribeKeyB = Long.reverse(-7638104968020361216L);
        closeFlag = Integer.reverse(Integer.MIN_VALUE);
        decryptedCount = Integer.reverse(-1073741824);
        encryptedCount = (1536 >>> 41 | 1536 << ~41 + 1) & ~0;
        // The arrays must exist before initStrings runs, because it writes into encryptedStrings.
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        initStrings();
    }

    // Bootstrap for the string call sites.
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // asType adapts the found handle to the requested type, so the invokeExact calls in
            // the lookup methods match (int, long)String exactly.
            return new MutableCallSite(lookup.findStatic(RedisMessenger.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorText.decode("",
                    (byte) 1, 65), RedisMessenger.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // A failed lookup is reported with the requested name and type appended to the decoded
            // message.
            throw new RuntimeException(LinkErrorText.restore("",
                    (byte) 1, 69) + name + LinkDetailText.unscramble("", (byte) 1, 67) + type.toString(), e);
        }
    }

    /**
     * The unchecked cast is erased, so the original throwable propagates as-is; the
     * RuntimeException return type lets callers write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Uses cell 0: the first call links a call site through bootstrapHandle and caches either the
     * site or the LinkageError, so a failed link rethrows the same error on every later call.
     */
    private static String delimiterString(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // If two threads race, keep stores only the first result and both continue with
                // it.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Exceptions from the target pass through unwrapped.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the bootstrap handle; a reflective lookup failure is converted by failure into
     * the matching LinkageError and cached.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(RedisMessenger.class, "", bootstrapType()), null);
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

    /**
     * Must match the signature the lookup methods invoke, since Linkage.site compares the call
     * site's target type with it.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String subscribeClosedMessage(int index, long key) {
        // Same pattern as delimiterString, using cell 2.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    private static String unsubscribeClosedMessage(int index, long key) {
        // Same pattern as delimiterString, using cell 3.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    // Lazily linked call sites and handles, one cell each.
    private static final class Linkage {
        /**
         * Four cells, one per lazily linked item; a cell stays null until its first link attempt
         * and never changes afterwards.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null means the first writer wins; returning the cell's content
            // rather than the new object keeps every caller on the same result.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is thrown again on every call, so one failed link fails every later use
         * of that cell.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] is the requested MethodType, and a site whose target type differs is
         * rejected; Errors pass through, and any other throwable is wrapped in
         * BootstrapMethodError.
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
         * Requires a bootstrap whose first parameter is a Lookup and which takes at least two
         * parameters; its result is passed through an identity handle for the class in
         * arguments[2], which converts it to that type or throws.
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
         * A cause that is already a LinkageError is returned as-is; otherwise the later checks
         * override the default, so a NoSuchMethodException becomes NoSuchMethodError, with the
         * exception's own cause attached, or the exception itself when there is none.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The same erased-cast rethrow as sneakyThrow, so call-site exceptions leave the lookup
         * methods unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
