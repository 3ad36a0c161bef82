/*
 * Subscribes to one Redis pub/sub channel on its own thread and hands each message from that
 * channel to a callback. run() calls the blocking subscribe in a loop while the subscriber is
 * open, the thread is not interrupted and the pooled or cluster connection still looks usable;
 * after a failure it logs, unsubscribes, sleeps and tries again. close() sets the volatile closed
 * flag before unsubscribing, so the loop ends instead of retrying. Log texts are decrypted on
 * first use through call sites linked lazily and cached in a static array, which needs the encoded
 * table filled by the static initializer.
 */
package com.prisarel.chat;

import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPooled;
import redis.clients.jedis.JedisPubSub;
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
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class Subscriber extends JedisPubSub implements Closeable, Runnable {
    /**
     * Integer.reverse(Integer.MIN_VALUE) is 1, so run() starts with retry true and skips the
     * "subscribing" log on its first pass only.
     */
    private static int initialAttempt = Integer.reverse(Integer.MIN_VALUE);
    /**
     * Every term shifts 0, so this is 0; it turns retry off after the first pass, so each later
     * re-subscribe is logged.
     */
    private static int idleAttempt = (0 >>> 14 | 0 << ~14 + 1) & ~0;
    private static int subscribeIndex = 0 >>> 223 | 0 << -223;
    private static long subscribeSeed = Long.reverse(3227210221497256587L);
    private static int subscribeTextIndex = Integer.reverse(Integer.MIN_VALUE);
    private static long subscribeTextSeedA = Long.reverse(2506634281117977227L);
    private static long subscribeTextSeedB = Long.reverse(1008806316530991104L);
    /**
     * Shift distances are taken mod 32: 2 >>> 1 is 1 and 2 << 31 drops the bit, so the channel
     * array in run() has length 1.
     */
    private static int subscribeSize = (2 >>> 33 | 2 << -33) & ~0;
    private static int subscribeSlot = Integer.reverse(0);
    private static int errorIndex = Integer.reverse(1073741824);
    private static long errorSeedA = Long.reverse(2506634281117977227L);
    private static long errorSeedB = Long.reverse(1008806316530991104L);
    private static int errorSuffixIndex = Integer.reverse(-1073741824);
    private static long errorSuffixSeed = Long.reverse(3227210221497256587L);
    private static long retryDelayMillis = Long.reverse(1281274093986906112L);
    /**
     * 128 >>> 7 is 1 and 128 << 25 overflows to 0, so an open pool counts as active;
     * pooledClosedFlag is 0, so a closed pool does not.
     */
    private static int pooledOpenFlag = (128 >>> 231 | 128 << ~231 + 1) & ~0;
    private static int pooledClosedFlag = Integer.reverse(0);
    private static int clusterNodesFlag = Integer.reverse(Integer.MIN_VALUE);
    private static int clusterEmptyFlag = Integer.reverse(0);
    private static int typeIndex = Integer.reverse(536870912);
    private static long typeSeedA = Long.reverse(2506634281117977227L);
    private static long typeSeedB = Long.reverse(1008806316530991104L);
    /**
     * Reverses MIN_VALUE to 1, so close() always stores true into closed.
     */
    private static int closeFlag = Integer.reverse(Integer.MIN_VALUE);
    private static int closeIndex = 40 >>> 99 | 40 << -99;
    private static long closeSeedA = Long.reverse(2506634281117977227L);
    private static long closeSeedB = Long.reverse(1008806316530991104L);
    private static int channelIndex = Integer.reverse(1610612736);
    private static long channelSeedA = Long.reverse(2506634281117977227L);
    private static long channelSeedB = Long.reverse(1008806316530991104L);
    private static int decodedCount = (-1073741823 >>> 158 | -1073741823 << -158) & ~0;
    /**
     * Reverses 0xE0000000 to 7; initStrings writes slots 0 through 6, so this count must stay at
     * least 7.
     */
    private static int encodedCount = Integer.reverse(-536870912);
    /**
     * Holds plaintext by index after a() decrypts it once; null means not yet decoded.
     */
    private static String[] decodedStrings = new String[decodedCount];
    private static String[] encodedStrings = new String[encodedCount];
    private final RedisPubSub pubSub;

    static {
        initStrings();
    }

    private final String channelName;

    private final Consumer<String> callback;

    /**
     * Written by initStrings with the seed it builds its key from.
     */
    private static long initSeed;

    // Decrypts and caches an encoded string; linked by name from the bootstrap method.
    private static String a(int index, long seed)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's seed (usually seedA ^ seedB) is mixed with two fixed constants to form the
        // 64-bit DES key material.
        long mask = seed ^ 0x00000070L ^ 0xbc0e21a5819c6cfcL;
        String cached = decodedStrings[index];
        // Only the first call per index decrypts; later calls return the cached text whatever seed
        // they pass.
        if (cached == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(
                        new String(new byte[] {}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(
                        new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A missing cipher or key factory is turned into an unchecked exception, so
                // callers see no checked NoSuchAlgorithmException.
                throw new RuntimeException(
                        StringDecoderD2.unmask("", (byte) 0x24, 67));
            }
            // Splits the mask into eight bytes, most significant first: a mask of
            // 0x0102030405060708 gives key bytes 01, 02, ..., 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (mask >>> 56);
            for (int idx = 1; idx < 8; idx++) {
                keyBytes[idx] = (byte) ((mask << (idx * 8)) >>> 56);
            }
            // Decrypts with an all-zero eight-byte IV; the same key and IV must have been used to
            // encrypt the table entry.
            cipher.init(Cipher.DECRYPT_MODE,
                    factory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // encodedStrings[index] must hold valid Base64, or decode throws
            // IllegalArgumentException.
            byte[] data = Base64.getDecoder()
                    .decode(encodedStrings[index]);
            cached = new String(cipher.doFinal(data), StandardCharsets.UTF_8);
            decodedStrings[index] = cached;
        }
        return cached;
    }

    /**
     * Only JedisPooled and JedisCluster are handled. A closed pool or an empty cluster node map
     * makes this false, which stops run(). Since run() calls it outside its try, the exception for
     * any other client type ends run() at once.
     */
    private boolean hasActiveConnection() {
        UnifiedJedis jedis = pubSub.jedis;
        boolean active;
        if (jedis instanceof JedisPooled) {
            boolean closed = ((JedisPooled) jedis).getPool().isClosed();
            active = closed ? (pooledClosedFlag & 1) != 0
                    : (pooledOpenFlag & 1) != 0;
        } else if (jedis instanceof JedisCluster) {
            boolean empty = ((JedisCluster) jedis).getClusterNodes().isEmpty();
            active = empty ? (clusterEmptyFlag & 1) != 0
                    : (clusterNodesFlag & 1) != 0;
        } else {
            String type = decodeType(typeIndex, typeSeedA ^ typeSeedB);
            throw new RuntimeException(type + jedis.getClass().getName());
        }
        return active;
    }

    @Override
    public void onMessage(String channel, String message) {
        // Messages from any other channel are dropped; channel must not be null, because equals is
        // called on it.
        if (!channel.equals(channelName))
            return;
        callback.accept(message);
    }

    @Override
    public void close() {
        // Setting closed before unsubscribe matters: unsubscribe ends the blocking subscribe in
        // run(), and run() then sees closed and exits instead of subscribing again.
        boolean current = !(closeFlag == 0);
        this.closed = current;
        try {
            unsubscribe();
        } catch (Exception ex) {
            // A failed unsubscribe is only logged, with the channel name between two decoded
            // texts; close() itself never throws.
            String message = decodeClose(closeIndex, closeSeedA ^ closeSeedB);
            String suffix = decodeChannel(channelIndex, channelSeedA ^ channelSeedB);
            ChatLogger.error(message + this.channelName + suffix, ex);
        }
    }

    /**
     * Volatile because close() writes it from one thread while run() reads it on the subscriber
     * thread.
     */
    private volatile boolean closed;

    // Links the string call sites to the decrypting method a(int, long).
    private final static Object bootstrap(MethodHandles.Lookup lookup, String name,
            MethodType type) {
        try {
            // Finds the static method a with the descriptor decoded here, then adapts it to the
            // type asked for, which for the shown call sites is (int, long) returning String.
            MethodHandle target = lookup.findStatic(Subscriber.class,
                    new String(new byte[] {97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoder20.decode("", (byte) 0x6d, 65),
                            Subscriber.class.getClassLoader()));
            // A MutableCallSite lets the target be swapped later; the callers here only read it
            // through getTarget().
            return new MutableCallSite(target.asType(type));
        } catch (Exception e) {
            // Any lookup or adaptation failure becomes an unchecked exception whose message
            // includes the requested name and type.
            throw new RuntimeException(MessageDecryptor.decrypt("", (byte) 0x6d, 66) + name
                    + StringDecoderD2.restore("", (byte) 0x6d, 70) + type.toString(), e);
        }
    }

    @Override
    public void run() {
        boolean retry = !(initialAttempt == 0);
        // Checked before every subscribe attempt, so a close(), an interrupt or a lost connection
        // stops the loop once the current subscribe returns.
        while (!closed && !Thread.interrupted() && hasActiveConnection()) {
            try {
                // With the initial flags, the first pass takes this branch and turns retry off;
                // every later pass logs before subscribing.
                if (retry) {
                    retry = !(idleAttempt == 0);
                } else {
                    String subscribe = decodeSubscribe(subscribeIndex, subscribeSeed);
                    String channel = decodeSubscribeText(subscribeTextIndex,
                            subscribeTextSeedA ^ subscribeTextSeedB);
                    ChatLogger.info(subscribe + this.channelName + channel);
                }
                UnifiedJedis j = pubSub.jedis;
                String[] channels = new String[subscribeSize];
                channels[subscribeSlot] = this.channelName;
                // Blocks this thread until all channels are unsubscribed or the connection fails;
                // this object receives the messages through onMessage.
                j.subscribe(this, channels);
            } catch (Exception ex) {
                // An exception raised because close() tore down the subscription is expected, so
                // the method returns without logging or sleeping.
                if (closed)
                    return;
                String error = decodeError(errorIndex, errorSeedA ^ errorSeedB);
                String suffix = decodeErrorSuffix(errorSuffixIndex, errorSuffixSeed);
                ChatLogger.error(error + this.channelName + suffix, ex);
                try {
                    // Clears any partial subscription before the next attempt; a failure here is
                    // ignored because the loop subscribes again anyway.
                    unsubscribe();
                } catch (Exception ignored) {
                }
                try {
                    Thread.sleep(retryDelayMillis);
                } catch (InterruptedException interruptedException) {
                    // Restores the interrupt flag so the loop condition's Thread.interrupted()
                    // check sees it and stops.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    Subscriber(RedisPubSub pubSub, String channelName, Consumer<String> callback) {
        this.pubSub = pubSub;
        this.channelName = channelName;
        this.callback = callback;
    }

    /**
     * Runs once at class load, before any decode call can read encodedStrings. It stores the seed,
     * derives a DES key the same way a() does and fills the encoded table. With loop set to 1 only
     * case 0 runs, writing slots 0 to 6.
     */
    private static void initStrings() {
        long seed = -3363806529544613052L;
        String value = null;
        try {
            initSeed = seed;
            long key = seed ^ 0xbc0e21a5819c6cfcL;
            Cipher cipher = Cipher.getInstance(
                    new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(
                    new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int idx = 1; idx < 8; idx++) {
                keyBytes[idx] = (byte) ((key << (idx * 8)) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE,
                    factory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            int loop = 1;
            for (int switchKey = 0; switchKey < loop; switchKey++) {
                switch (switchKey) {
                    case 0:
                        value = StringDecoderF2.unscramble("", (byte) 0x5a, 68);
                        encodedStrings[0] = value;
                        value = BootstrapMessages.unscramble("", (byte) 0x5a, 68);
                        encodedStrings[1] = value;
                        value = ErrorMessages.unmask("", (byte) 0x5a, 67);
                        encodedStrings[2] = value;
                        value = ErrorMessages.decrypt("", (byte) 0x5a, 66);
                        encodedStrings[3] = value;
                        value = ChatStringDecoder7.decrypt("", (byte) 0x5a, 66);
                        encodedStrings[4] = value;
                        value = StringDecoderC.reveal("", (byte) 0x5a, 69);
                        encodedStrings[5] = value;
                        value = BootstrapMessages.unmask("", (byte) 0x5a, 67);
                        encodedStrings[6] = value;
                        break;
                    case 1:
                        value = AliasStrings.unscramble("", (byte) 0x5a, 68);
                        encodedStrings[0] = value;
                        value = ChannelTextsJ.restore("", (byte) 0x5a, 70);
                        encodedStrings[1] = value;
                        value = ErrorMessages.unscramble("", (byte) 0x5a, 68);
                        encodedStrings[2] = value;
                        value = AsciiStrings.decode("", (byte) 0x5a, 65);
                        encodedStrings[3] = value;
                        value = ChatStringDecoder21.unmask("", (byte) 0x5a, 67);
                        encodedStrings[4] = value;
                        value = ConfigStrings.decrypt("", (byte) 0x5a, 66);
                        encodedStrings[5] = value;
                        value = ChatStringDecoder16.unscramble("", (byte) 0x5a, 68);
                        encodedStrings[6] = value;
                        break;
                    case 2:
                        value = StringDecoderA2.restore("", (byte) 0x5a, 70);
                        encodedStrings[0] = value;
                        break;
                    case 4:
                        value = BootstrapMessages.decode("", (byte) 0x5a, 65);
                        encodedStrings[0] = value;
                        break;
                    default:
                        continue;
                }
            }
        } catch (Throwable throwable) {
            // Passes any failure on unchanged; a non-Error thrown here reaches the class loader as
            // ExceptionInInitializerError.
            throw rethrow(throwable);
        }
    }

    /**
     * T is erased, so the cast lets a checked exception escape without being declared; the
     * RuntimeException return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable)
            throws T {
        throw (T) throwable;
    }

    /**
     * Each decode method owns one cell (0 here; 2 to 7 for the others) and links its call site on
     * first use. A stored LinkageError is rethrown on every later call, so a failed link is never
     * retried.
     */
    private static String decodeType(int index, long seed) {
        CallSiteLinkage existing = CallSiteLinkage.cells.get(0);
        if (existing == null) {
            try {
                // Links through the bootstrap handle with this class's lookup and the (int, long)
                // to String type; site() checks that the result has exactly that type.
                Object site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
                existing = CallSiteLinkage.keep(0, site, null);
            } catch (LinkageError failure) {
                existing = CallSiteLinkage.keep(0, null, failure);
            }
        }
        try {
            // invokeExact needs an int, a long and a String result cast exactly as here; any other
            // static types throw WrongMethodTypeException.
            return (String) ((CallSite) existing.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 1 caches the bootstrap method handle that every decode method shares, so the lookup
     * runs at most once unless threads race on the first call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage existing = CallSiteLinkage.cells.get(1);
        if (existing == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(
                        Subscriber.class, "", bootstrapType());
                existing = CallSiteLinkage.keep(1, handle, null);
            } catch (ReflectiveOperationException failure) {
                // A reflective failure is turned into a matching LinkageError so that it can be
                // cached and thrown like other link errors.
                existing = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(failure));
            } catch (LinkageError failure) {
                existing = CallSiteLinkage.keep(1, null, failure);
            }
        }
        return (MethodHandle) existing.get();
    }

    /**
     * Matches the bootstrap(Lookup, String, MethodType) signature; changing either one breaks the
     * lookup.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class,
                new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Every decode call site has this type, which matches a(int, long).
     */
    private static MethodType siteType() {
        return MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
    }

    private static String decodeClose(int index, long seed) {
        CallSiteLinkage existing = CallSiteLinkage.cells.get(2);
        if (existing == null) {
            try {
                Object site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
                existing = CallSiteLinkage.keep(2, site, null);
            } catch (LinkageError failure) {
                existing = CallSiteLinkage.keep(2, null, failure);
            }
        }
        try {
            return (String) ((CallSite) existing.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decodeChannel(int index, long seed) {
        CallSiteLinkage existing = CallSiteLinkage.cells.get(3);
        if (existing == null) {
            try {
                Object site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
                existing = CallSiteLinkage.keep(3, site, null);
            } catch (LinkageError failure) {
                existing = CallSiteLinkage.keep(3, null, failure);
            }
        }
        try {
            return (String) ((CallSite) existing.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decodeSubscribe(int index, long seed) {
        CallSiteLinkage existing = CallSiteLinkage.cells.get(4);
        if (existing == null) {
            try {
                Object site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
                existing = CallSiteLinkage.keep(4, site, null);
            } catch (LinkageError failure) {
                existing = CallSiteLinkage.keep(4, null, failure);
            }
        }
        try {
            return (String) ((CallSite) existing.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decodeSubscribeText(int index, long seed) {
        CallSiteLinkage existing = CallSiteLinkage.cells.get(5);
        if (existing == null) {
            try {
                Object site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
                existing = CallSiteLinkage.keep(5, site, null);
            } catch (LinkageError failure) {
                existing = CallSiteLinkage.keep(5, null, failure);
            }
        }
        try {
            return (String) ((CallSite) existing.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decodeError(int index, long seed) {
        CallSiteLinkage existing = CallSiteLinkage.cells.get(6);
        if (existing == null) {
            try {
                Object site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
                existing = CallSiteLinkage.keep(6, site, null);
            } catch (LinkageError failure) {
                existing = CallSiteLinkage.keep(6, null, failure);
            }
        }
        try {
            return (String) ((CallSite) existing.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decodeErrorSuffix(int index, long seed) {
        CallSiteLinkage existing = CallSiteLinkage.cells.get(7);
        if (existing == null) {
            try {
                Object site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
                existing = CallSiteLinkage.keep(7, site, null);
            } catch (LinkageError failure) {
                existing = CallSiteLinkage.keep(7, null, failure);
            }
        }
        try {
            return (String) ((CallSite) existing.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * A cache entry that holds either a linked value or the LinkageError from linking it; the
     * eight cells cover the seven decode methods and the shared bootstrap handle.
     */
    private static final class CallSiteLinkage {
        private final Object value;
        private final LinkageError error;
        private static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(8);

        private CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The compare-and-set from null means the first stored entry wins; a thread that loses the
         * race gets the winner's entry back, so all threads use one call site per cell.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the cached error, so every caller after a failed link sees the same LinkageError.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with the arguments given. The result must be a CallSite whose target
         * type equals arguments[2], the requested MethodType. Errors pass through as they are;
         * other throwables are wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object value = bootstrap.invokeWithArguments(arguments);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) value).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Needs a bootstrap with at least two parameters, the first a Lookup. It calls the
         * bootstrap and converts the result through an identity handle for the class in
         * arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Reuses a LinkageError cause if there is one; otherwise picks the Error that matches the
         * exception type, with IncompatibleClassChangeError as the fallback, and keeps the
         * original cause chain.
         */
        static LinkageError failure(ReflectiveOperationException failure) {
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) {
                error = new IllegalAccessError(failure.getMessage());
            }
            if (failure instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(failure.getMessage());
            }
            if (failure instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(failure.getMessage());
            }
            error.initCause(failure.getCause() == null ? failure : failure.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrow(), used so that a failure in a linked call site
         * reaches callers unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

}
