/*
 * Keeps one Redis pub/sub channel subscribed and hands each message on that channel to a consumer.
 * run() loops on a blocking subscribe and retries after a pause when it fails, until close() marks
 * the object closed, the thread is interrupted, or the Redis client is no longer usable. Log and
 * error texts are stored as encrypted Base64 strings. The decode* helpers link a call site once
 * per slot to get them: a bootstrap method resolves a static decrypting method, and the result is
 * cached in CallSiteLinkage.cells. The static initializer fills the index and key fields and the
 * string tables before any instance method can run.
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

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
class ChannelSubscription extends JedisPubSub implements Closeable, Runnable {

    /**
     * Length of the decrypted-string cache; it is set in the static initializer, before the arrays
     * are allocated.
     */
    private static int decodedCount;
    private static int encodedCount;
    private static String[] decodedStrings;
    private static String[] encodedStrings;
    private static long keyLongA;
    private static long clearLongA;

    /**
     * Its nonzero test is what close() writes into closed.
     */
    private static int closeFlag;

    private static int errIndex;

    private static int closeIndex;
    private static int closeMask;
    private static long closeKey;

    private static int nextIndex;

    private static long keyLongC;

    private static int closeTagIndex;
    private static long closeTagKeyB;
    private static long closeTagKeyC;

    private static int pooledOpenFlag;
    private static int pooledClosedFlag;
    private static int clusterOpenFlag;
    private static int clusterEmptyFlag;

    /**
     * Read once per run() call into a local, so each run starts with its own first-attempt state.
     */
    private static int quietFirstAttempt = Integer.reverse(Integer.MIN_VALUE);

    private static int subscribeIndex;
    private static long subscribeKey;
    private static int subscribeTagIndex;
    private static long subscribeTagKey;

    private static int errorIndex;
    private static int errorMask;
    private static long errorKey;
    private static int errorTagIndex;
    private static int errorTagMask;
    private static long errorTagKey;

    /**
     * Milliseconds passed to Thread.sleep between a failed subscribe and the next attempt.
     */
    private static long reconnectDelay;

    private final ChatRedisClient client;
    private final String channel;
    private final Consumer<String> listener;
    /**
     * Volatile because close() is normally called from a different thread than the one looping in
     * run(), and that loop must see the change.
     */
    private volatile boolean closed;

    static {
        nextIndex = (0 >>> 181 | 0 << ~181 + 1) & ~0;
        subscribeIndex = Integer.reverse(0);
        subscribeKey = Long.reverse(-5117652692425942213L);
        subscribeTagIndex = Integer.reverse(Integer.MIN_VALUE);
        subscribeTagKey = Long.reverse(-5117652692425942213L);
        errorIndex = 8192 >>> 12 | 8192 << ~12 + 1;
        errorMask = -1 >>> 183 | -1 << ~183 + 1;
        errorKey = Long.reverse(-5117652692425942213L);
        errorTagIndex = (768 >>> 168 | 768 << ~168 + 1) & ~0;
        errorTagMask = Integer.reverse(-1);
        errorTagKey = Long.reverse(-5117652692425942213L);
        reconnectDelay = Long.reverse(1281274093986906112L);
        pooledOpenFlag = Integer.reverse(Integer.MIN_VALUE);
        pooledClosedFlag = (0 >>> 173 | 0 << ~173 + 1) & ~0;
        clusterOpenFlag = 16384 >>> 206 | 16384 << -206;
        clusterEmptyFlag = (0 >>> 3 | 0 << -3) & ~0;
        errIndex = 1073741824 >>> 252 | 1073741824 << ~252 + 1;
        keyLongA = Long.reverse(8717405362856221499L);
        clearLongA = Long.reverse(-4611686018427387904L);
        closeFlag = Integer.reverse(Integer.MIN_VALUE);
        closeIndex = (320 >>> 166 | 320 << ~166 + 1) & ~0;
        closeMask = Integer.reverse(-1);
        closeKey = Long.reverse(-5117652692425942213L);
        closeTagIndex = 196608 >>> 47 | 196608 << -47;
        closeTagKeyB = Long.reverse(8717405362856221499L);
        closeTagKeyC = Long.reverse(-4611686018427387904L);
        decodedCount = Integer.reverse(-536870912);
        encodedCount = Integer.reverse(-536870912);
        // Both arrays are allocated here, before initEncodedStrings() writes into encodedStrings,
        // so this order must be kept.
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        initEncodedStrings();
    }

    @Override
    public void onMessage(String channel, String message) {
        // Skips messages for any channel other than the one this object was created for, even if
        // the listener receives them.
        if (!channel.equals(this.channel))
            return;

        listener.accept(message);
    }

    // Forwards untyped message callbacks to onMessage
    public void b(Object channel, Object message) {
        // Throws ClassCastException if either argument is not a String.
        onMessage((String) channel, (String) message);
    }

    @Override
    public void close() {
        // Set before unsubscribe() so that when the blocking subscribe in run() returns or throws,
        // the loop and its catch block already see the closed state and stop instead of
        // reconnecting.
        this.closed = closeFlag != 0;
        try {
            this.unsubscribe();
        } catch (Exception e) {
            // A failed unsubscribe is only logged, so close() itself never throws from here.
            DebugLog.error(decodeClosePrefix(closeIndex & closeMask, closeKey) + this.channel + decodeCloseSuffix(closeTagIndex, closeTagKeyB ^ closeTagKeyC), e);
        }
    }

    /**
     * Returns false when the underlying connection source can no longer serve a subscribe, which
     * ends run(); any client type other than the two checked throws instead.
     */
    private boolean isUsable() {
        UnifiedJedis jedis = client.jedis;
        if (jedis instanceof JedisPooled) {
            // A pooled client is usable while its pool is open; the answer comes from the low bit
            // of one of two flag fields.
            return !((JedisPooled) jedis).getPool().isClosed() ? (pooledOpenFlag & 1) != 0 : (pooledClosedFlag & 1) != 0;
        }
        if (jedis instanceof JedisCluster) {
            // A cluster client is usable while it still knows at least one node.
            return !((JedisCluster) jedis).getClusterNodes().isEmpty() ? (clusterOpenFlag & 1) != 0 : (clusterEmptyFlag & 1) != 0;
        }
        throw new RuntimeException(decodeUnsupportedPrefix(errIndex, keyLongA ^ clearLongA) + jedis.getClass().getName());
    }

    @Override
    public void run() {
        // The first attempt subscribes without logging; later attempts log each reconnect
        int quiet = ChannelSubscription.quietFirstAttempt;
        // Thread.interrupted() clears the interrupt flag as it tests it. This is why the sleep
        // handler below sets the flag again: that way the next pass through this check still sees
        // it and the loop ends.
        while (!this.closed && !Thread.interrupted() && isUsable()) {
            try {
                if (quiet != 0) {
                    quiet = nextIndex;
                } else {
                    DebugLog.log(decodeSubscribePrefix(subscribeIndex, subscribeKey) + this.channel + decodeSubscribeSuffix(subscribeTagIndex, subscribeTagKey));
                }
                // Blocks until this subscriber is unsubscribed or the connection fails; a normal
                // return goes back to the loop condition, which decides whether to subscribe
                // again.
                this.client.jedis.subscribe(this, this.channel);
            } catch (Exception e) {
                // An exception caused by close() tearing down the subscription ends the thread
                // without logging or sleeping.
                if (this.closed)
                    return;

                DebugLog.error(decodeErrorPrefix(errorIndex & errorMask, errorKey) + this.channel + decodeErrorSuffix(errorTagIndex & errorTagMask, errorTagKey), e);
                try {
                    // Best-effort reset of the subscriber state before the retry; any failure here
                    // is ignored because a new subscribe follows.
                    this.unsubscribe();
                } catch (Exception ignored) {
                }
                try {
                    Thread.sleep(reconnectDelay);
                } catch (InterruptedException interruptedException) {
                    // Restores the interrupt status so the loop condition ends the thread instead
                    // of retrying at once.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    // Decrypts and caches the string at the given index; looked up by name from bootstrap
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long k = key ^ 3L ^ 0x2d2556a305375042L;
        // Two threads may both see null and both decrypt. Both store the same text for the same
        // index and key, so the race only costs extra work.
        if (decodedStrings[index] == null) {
            Cipher d;
            SecretKeyFactory c;
            try {
                d = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                c = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(MethodDescriptorDecoder.decipher("", (byte) 45, 67));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; ++i) {
                // Shifting left by 8*i and then unsigned-right by 56 isolates byte i. For i = 2
                // and the example above, this gives 0x03.
                keyBytes[i] = (byte) (k << 8 * i >>> 56);
            }
            d.init(Cipher.DECRYPT_MODE, c.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decodedStrings[index] = new String(d.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * Wraps the resolved static method in a MutableCallSite whose target is adapted to the
     * requested type, here (int,long)String for every decode* caller. Lookup failures become a
     * RuntimeException that names the requested method and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType methodType) {
        try {
            return new MutableCallSite(lookup.findStatic(ChannelSubscription.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("", (byte) 83, 68), ChannelSubscription.class.getClassLoader())).asType(methodType));
        } catch (Exception e) {
            throw new RuntimeException(StringCipherF.decode("", (byte) 83, 68) + methodName + StringDecoderSeven.decipher("", (byte) 83, 67) + methodType.toString(), e);
        }
    }

    /**
     * Runs once from the static initializer: it prepares a cipher from keyLongC and fills
     * encodedStrings from the helper decoders. Only loop index 0 is reached because the loop bound
     * is 1.
     */
    private static void initEncodedStrings() {
        try {
            keyLongC = -2532566680219001058L;
            long k = keyLongC ^ 0x2d2556a305375042L;
            Cipher d = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory c = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (k << 8 * i >>> 56);
            }
            d.init(Cipher.DECRYPT_MODE, c.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int l = 1;
            for (int i = 0; i < l; i++) {
                switch (i) {
                    case 0:
                        encodedStrings[0] = StringDecryptorZ.unmask("", (byte) 36, 65);
                        encodedStrings[1] = StringCipherF.reveal("", (byte) 36, 70);
                        encodedStrings[2] = BootstrapErrorText.decode("", (byte) 36, 68);
                        encodedStrings[3] = StringDecryptorZ.unmask("", (byte) 36, 65);
                        encodedStrings[4] = StringDecoderF.decode("", (byte) 36, 68);
                        encodedStrings[5] = StringDecryptorZ.unscramble("", (byte) 36, 66);
                        encodedStrings[6] = StringDecoderFive.unwrap("", (byte) 36, 69);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoderM.decipher("", (byte) 36, 67);
                        encodedStrings[1] = DesStringDecoder.decode("", (byte) 36, 68);
                        encodedStrings[2] = MethodDescriptorDecoder.unmask("", (byte) 36, 65);
                        encodedStrings[3] = StringDecoderG.unscramble("", (byte) 36, 66);
                        encodedStrings[4] = StringDecoderFive.decode("", (byte) 36, 68);
                        encodedStrings[5] = HexStringDecoder.unscramble("", (byte) 36, 66);
                        encodedStrings[6] = StringDecoderHelper6.decode("", (byte) 36, 68);
                        break;
                    case 2:
                        encodedStrings[0] = StringCipherE.reveal("", (byte) 36, 70);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoderN.decipher("", (byte) 36, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            // Rethrows the original throwable unchanged, checked or not, so the class initializer
            // fails with the real cause.
            throw rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Slot 0 of cells holds this helper's call site. A linking failure is cached as well, so later
     * calls rethrow the same LinkageError instead of linking again.
     */
    private static String decodeClosePrefix(int index, long keySeed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int,long)String shape. The String cast and the
            // primitive argument types must stay as written, or a WrongMethodTypeException is
            // thrown.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, keySeed);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Slot 1 caches the bootstrap method handle shared by all the decode* helpers; reflective
     * failures are turned into the matching LinkageError before being cached.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChannelSubscription.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Matches the (Lookup, String, MethodType)Object signature of bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameterTypes);
    }

    /**
     * The call-site type every decode* helper links against and invokes with.
     */
    private static MethodType decodeType() {
        Class<?>[] parameterTypes = {int.class, long.class};
        return MethodType.methodType(String.class, parameterTypes);
    }

    /**
     * Same lazy linking as decodeClosePrefix, using slot 2.
     */
    private static String decodeCloseSuffix(int index, long keySeed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, keySeed);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Slot 3; its text starts the error isUsable() throws for an unknown client type.
     */
    private static String decodeUnsupportedPrefix(int index, long keySeed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, keySeed);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Slot 4; used in run() when logging a re-subscribe attempt.
     */
    private static String decodeSubscribePrefix(int index, long keySeed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, keySeed);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Slot 5; text appended after the channel name in the re-subscribe log line.
     */
    private static String decodeSubscribeSuffix(int index, long keySeed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, keySeed);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Slot 6; starts the message logged when subscribe throws.
     */
    private static String decodeErrorPrefix(int index, long keySeed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, keySeed);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Slot 7; ends the message logged when subscribe throws.
     */
    private static String decodeErrorSuffix(int index, long keySeed) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, keySeed);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Caches, per slot, either a linked value or the LinkageError that linking produced. The
     * cached result is final once stored, so each slot is linked successfully at most once.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer win. A thread that loses the race gets back the
         * winner's entry, so all callers of a slot share one result.
         */
        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        /**
         * Rethrows the cached error on every access, so a slot that failed to link keeps failing
         * the same way.
         */
        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type). The result must be a CallSite whose
         * target type equals args[2], the requested MethodType. Errors pass through unchanged, and
         * any other throwable becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters with a Lookup first, and converts
         * its result to the class given in args[2].
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to the LinkageError the JVM would raise. A LinkageError
         * cause is returned as it is. Otherwise the error type follows the exception type,
         * defaulting to IncompatibleClassChangeError, and the original exception or its cause is
         * attached as the cause.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError)
                return (LinkageError) thrown.getCause();
            LinkageError failure = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException)
                failure = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException)
                failure = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException)
                failure = new NoSuchFieldError(thrown.getMessage());
            failure.initCause(thrown.getCause() == null ? (Throwable) thrown : thrown.getCause());
            return failure;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
