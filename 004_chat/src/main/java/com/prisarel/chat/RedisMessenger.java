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

import lombok.Generated;

public class RedisMessenger implements Closeable {

    private static String[] encryptedStrings;
    private static String[] decryptedStrings;
    private static int encryptedCount;
    private static int decryptedCount;
    private static long keySeed;
    private static int subscribeErrorIndex;
    private static long subscribeErrorKey;
    private static long subscribeErrorMask;
    private static int unsubscribeErrorIndex;
    private static long unsubscribeErrorKey;
    private static long unsubscribeErrorMask;
    private static int separatorIndex = 0;
    private static long separatorKey = Long.reverse(7172890675530986575L);
    private static long separatorMask;
    private static int hostPartIndex;
    private static int portPartThreshold;
    private static int portPartIndex;
    private static int defaultPort;
    private static int bridgeFlag;
    private static int closedFlag;
    private final PluginBridge<?> provider;
    private final Map<String, Subscription> subscriptions = new HashMap<>();
    final UnifiedJedis jedis;
    private static int timeoutMillis = (int)(8192000L >>> 12 | 8192000L << 64L - 12);
    private boolean closed;

    @Generated
    private RedisMessenger(PluginBridge<?> provider, UnifiedJedis jedis) {
        this.provider = provider;
        this.jedis = jedis;
    }

    public static RedisMessenger createCluster(PluginBridge<?> provider, List<String> nodes, String username, String password, boolean ssl) {
        Set<HostAndPort> parsed = nodes.stream().map(RedisMessenger::parseHostAndPort).collect(Collectors.toSet());
        JedisCluster cluster = new JedisCluster(parsed, buildClientConfig(username, password, ssl));
        return new RedisMessenger(provider, cluster);
    }

    public static RedisMessenger createPooled(PluginBridge<?> provider, String address, String username, String password, boolean ssl) {
        JedisPooled pooled = new JedisPooled(parseHostAndPort(address), buildClientConfig(username, password, ssl));
        return new RedisMessenger(provider, pooled);
    }

    public void subscribe(String channel, Consumer<String> consumer) {
        Map<String, Subscription> lock = this.subscriptions;
        synchronized (lock) {
            if (this.closed) {
                throw new IllegalStateException(subscribeError(subscribeErrorIndex, subscribeErrorKey ^ subscribeErrorMask));
            }
            Subscription subscription = new Subscription(this, channel, consumer);
            Subscription previous = this.subscriptions.put(channel, subscription);
            if (previous != null) {
                previous.close();
            }
            this.provider.configure(bridgeFlag != 0).register(subscription);
        }
    }

    public void publish(String channel, String message) {
        this.jedis.publish(channel, message);
    }

    public void unsubscribe(String channel) {
        if (this.closed) {
            throw new IllegalStateException(unsubscribeError(unsubscribeErrorIndex, unsubscribeErrorKey ^ unsubscribeErrorMask));
        }
        Map<String, Subscription> lock = this.subscriptions;
        synchronized (lock) {
            Subscription subscription = this.subscriptions.remove(channel);
            if (subscription != null) {
                subscription.close();
            }
        }
    }

    @Override
    public void close() {
        this.closed = closedFlag != 0;
        Map<String, Subscription> lock = this.subscriptions;
        synchronized (lock) {
            this.subscriptions.values().forEach(Subscription::close);
        }
        this.jedis.close();
    }

    private static JedisClientConfig buildClientConfig(String username, String password, boolean ssl) {
        return DefaultJedisClientConfig.builder().user(username).password(password).ssl(ssl).timeoutMillis(timeoutMillis).build();
    }

    private static HostAndPort parseHostAndPort(String address) {
        String[] parts = address.split(addressSeparator(separatorIndex, separatorKey ^ separatorMask));
        String host = parts[hostPartIndex];
        int port = parts.length > portPartThreshold ? Integer.parseInt(parts[portPartIndex]) : defaultPort;
        return new HostAndPort(host, port);
    }

    // Fills the encrypted string table; the cipher set up here is not used afterwards.
    private static void loadStrings() {
        try {
            keySeed = -995790387935391290L;
            long keyBits = keySeed ^ 0xd25a67794037be0aL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (8 + 60), (byte) (24 + 45),
                    (byte) (48 + 35), (byte) (29 + 18), (byte) (4 + 63), (byte) (4 + 62), (byte) (5 + 62),
                    (byte) (38 + 9), (byte) (61 + 19), 75, (byte) (49 + 18), (byte) (75 + 8), (byte) (48 + 5),
                    (byte) (36 + 44), (byte) (45 + 52), (byte) (64 + 36), (byte) (30 + 70), (byte) (35 + 70),
                    (byte) (90 + 20), (byte) (55 + 48)}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (42 + 41)}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(keyBits >>> 56);
            int position = 1;
            while (position < 8) {
                keyBytes[position] = (byte)(keyBits << position * 8 >>> 56);
                ++position;
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            int step = 0;
            while (step < count) {
                switch (step) {
                    case 0: {
                        encryptedStrings[0] = StringDecoderB.decode("\u0411\u0436\u0416\u0444\u0436\u0402\u0411\u0403\u041e\u0423\u0438\u040f", (byte) 6, 67);
                        encryptedStrings[1] = StringDecoder.decode("\u00f6\u00f1\u00d6\u00f0\u00f2\u00c5\u0101\u0105\u00d5\u00ed\u00c0\u00dc\u00cb\u00cc\u0104\u00cb\u00e9\u0103\u010d\u00f4\u0118\u00e3\u00d9\u010a\u010e\u00e9\u010f\u00f1\u00f1\u0100\u0102\u00f5\u00de\u0122\u0118\u00f0\u0108\u0128\u0118\u00dd\u00f7\u00eb\u0102\u00f3", (byte) 6, 65);
                        encryptedStrings[2] = StringDecoder2.decode("\u00f6\u00f1\u00d6\u00f0\u00f2\u00c5\u0101\u0105\u00d5\u00ed\u00c0\u00dc\u00cb\u00cc\u0104\u00cb\u00e9\u0103\u010d\u00f4\u0118\u00e3\u00d9\u010a\u010e\u00e9\u010f\u00f1\u00f1\u0100\u0102\u00f5\u00de\u0122\u0118\u00f0\u0108\u0128\u0118\u00dd\u00f7\u00eb\u0102\u00f3", (byte) 6, 66);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = StringDecoder9.decode("\u0436\u0434\u0434\u0420\u03fe\u0443\u0435\u0433\u0408\u043d\u0440\u040f", (byte) 6, 68);
                        encryptedStrings[1] = StringDecoderE.decode("\u052d\u0528\u050d\u0527\u0529\u04fc\u0538\u053c\u050c\u0524\u04f7\u0513\u0502\u0503\u053b\u0502\u0520\u053a\u0544\u052b\u054f\u051a\u0510\u0541\u0545\u0520\u0546\u0528\u0528\u0537\u0539\u052c\u0545\u052f\u0516\u0553\u053d\u0533\u0562\u055c\u051a\u0520\u053e\u0531\u053f\u0540\u0543\u0563\u054a\u053d\u056e\u055b\u053e\u0538\u0535\u0536", (byte) 6, 69);
                        encryptedStrings[2] = StringDecoderC.decode("\u00f6\u00f1\u00d6\u00f0\u00f2\u00c5\u0101\u0105\u00d5\u00ed\u00c0\u00dc\u00cb\u00cc\u0104\u00cb\u00e9\u0103\u010d\u00f4\u0118\u00e3\u00d9\u010a\u010e\u00e9\u010f\u00f1\u00f1\u0100\u0102\u00f5\u010d\u00dd\u00e0\u0127\u00e1\u00f6\u00e5\u012c\u0126\u010a\u011a\u00fd\u0105\u0126\u0108\u011b\u0103\u0108\u0109\u0108\u0135\u0111\u00fe\u00ff", (byte) 6, 66);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = StringDecoderF.decode("\u041b\u03fe\u0440\u03fc\u043b\u041a\u041b\u0421\u0401\u0427\u040a\u043b\u0415\u042c\u040c\u040a\u0438\u040f\u044c\u041c\u0429\u0447\u0455\u0435\u0437\u0427\u042c\u045b\u041b\u0457\u0435\u0431", (byte) 6, 67);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = MessageCodec.decode("\u00e0\u00ef\u00e2\u0105\u00be\u00dc\u00d9\u00d9\u00c4\u00db\u010f\u00c6\u0101\u00fc\u010b\u00db\u0106\u010a\u0104\u0104\u0104\u0107\u00de\u00df", (byte) 6, 66);
                        break;
                    }
                    default:
                        break;
                }
                ++step;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decrypts the table entry at the given index once and caches the result; linked by name from the bootstrap.
    private static String a(int id, long keyBits) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long derivedKey = keyBits ^ 0x53L ^ 0xd25a67794037be0aL;
        if (decryptedStrings[id] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (20 + 48), (byte) (5 + 64), (byte) (20 + 63),
                        (byte) (15 + 32), (byte) (51 + 16), (byte) (45 + 21), (byte) (64 + 3), (byte) (14 + 33),
                        (byte) (7 + 73), (byte) (31 + 44), (byte) (55 + 12), (byte) (34 + 49), 53, (byte) (60 + 20), 97,
                        (byte) (78 + 22), (byte) (45 + 55), (byte) (54 + 51), (byte) (95 + 15), (byte) (31 + 72)},
                        StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (44 + 25), 83}, StandardCharsets.UTF_8));
            }
            catch (Exception exception) {
                throw new RuntimeException(StringDecoder2.decodeMessage("\u04a8\u04b5\u04b4\u0477\u04b7\u04b3\u04ae\u04b7\u04c2\u04b1\u047e\u04b3\u04b9\u04b3\u04c7\u0483\u07f8\u07fc\u07fd\u0815\u0812\u080d\u081d\u0822", (byte) 48, 67));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(derivedKey >>> 56);
            int position = 1;
            while (position < 8) {
                keyBytes[position] = (byte)(derivedKey << position * 8 >>> 56);
                ++position;
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings[id] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[id])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[id];
    }

    // Bootstrap that binds the string call sites to the decryption method.
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(RedisMessenger.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("\u0161\u0183\u0185\u0165\u0189\u01a8\u01a0\u01b6\u01a2\u0171\u01af\u01a5\u01b3\u01ad\u0176\u019b\u01bd\u01bc\u01b4\u01ba\u01b4\u0189",
                    (byte) 93, 65), RedisMessenger.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(BootstrapErrorDecoder.decode("\u019c\u01a9\u01a8\u016b\u01ab\u01a7\u01a2\u01ab\u01b6\u01a5\u0172\u01a7\u01ad\u01a7\u01bb\u0177\u04ec\u04f0\u04f1\u0509\u0506\u0501\u0511\u0516\u018b",
                    (byte) 93, 65) + name + TypeSeparatorDecoder.decode("\u0506", (byte) 93, 68) + type.toString(),
                    e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String subscribeError(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(RedisMessenger.class, "c", bootstrapType()), null);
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

    private static MethodType stringType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String unsubscribeError(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringType()), null);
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

    private static String addressSeparator(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringType()), null);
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

    // Caches each linked call site, or the error raised while linking it.
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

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

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    static {
        separatorMask = Long.reverse(-3891110078048108544L);
        hostPartIndex = 0;
        portPartThreshold = 1;
        portPartIndex = 1;
        defaultPort = 6379;
        subscribeErrorIndex = 1;
        subscribeErrorKey = Long.reverse(7172890675530986575L);
        subscribeErrorMask = Long.reverse(-3891110078048108544L);
        bridgeFlag = 1;
        unsubscribeErrorIndex = 2;
        unsubscribeErrorKey = Long.reverse(7172890675530986575L);
        unsubscribeErrorMask = Long.reverse(-3891110078048108544L);
        closedFlag = 1;
        decryptedCount = 3;
        encryptedCount = 3;
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        loadStrings();
    }
}
