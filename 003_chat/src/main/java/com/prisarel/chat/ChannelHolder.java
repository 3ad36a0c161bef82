package com.prisarel.chat;

import com.prisarel.chat.channel.Channel;
import com.prisarel.chat.channel.PrivateChannel;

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
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChannelHolder {
    private static int latchLabelIndex;
    private static int toStringPrefixMask;
    private static int initialState;
    private static long toStringSuffixKey;
    private static int keepOtherFlag;
    private static int registeredState;
    private static int initialStateSource;
    private static int userLabelIndex;
    private static long userLabelKey;
    private static int asyncFlag;
    private static long alreadyRegisteredKeyMask;
    private static int removeExpiringFlag;
    private static int toStringSuffixIndex;
    private static final int STATE_INITIAL;
    private static long keySeed;
    private final ChatUser user;
    private final AtomicInteger state = new AtomicInteger(ChannelHolder.initialState);
    private static final int STATE_ACTIVE;
    private static int keepReactivatedFlag;
    private static int decryptedCount;
    private static int mentionableFlag = Integer.reverse(Integer.MIN_VALUE);
    private static int permissionIndex;
    private static int keepActiveFlag;
    private static final int STATE_EXPIRING;
    private static final Map<ChatConnection, ChannelHolder> HOLDERS;
    private static int notMentionableFlag = Integer.reverse(0);
    private static int reactivatedState;
    private static long cleanupPeriod;
    private static long permissionKey;
    private static int expiringState;
    private static int toStringPrefixIndex;
    private static String[] encryptedStrings;
    private static int activeState;
    private static long expiringKey;
    private static long alreadyRegisteredKey;
    private static int activeStateSource;
    private static String[] decryptedStrings;
    private static int missingPrefixIndex;
    private static long toStringPrefixKey;
    private static int acquiredFlag;
    private static int releasedStateSource;
    private static int missingSuffixMask;
    private static int alreadyRegisteredIndex;
    private static int releasedIndex;
    private static long missingPrefixKey;
    private static int encryptedCount;
    private static double secondsToMillis;
    private static int missingSuffixIndex;
    private static final int STATE_RELEASED;
    private static long latchLabelKey;
    private static int missingPrefixMask;
    private static int expiringStateSource;
    private static long userLabelKeyMask;
    private static int notAcquiredFlag;
    private static long toStringSuffixKeyMask;
    private static long releasedKey;
    private Integer readyLatch;
    private static double millisPerSecond = Double.longBitsToDouble(Long.reverse(192770L));
    private static int expiringIndex;
    private static int releasedState;
    private static long missingSuffixKey;

    static {
        secondsToMillis = Double.longBitsToDouble(Long.reverse(192770L));
        acquiredFlag = 65536 >>> 48 | 65536 << -48;
        notAcquiredFlag = (0 >>> 235 | 0 << ~235 + 1) & ~0;
        registeredState = Integer.reverse(Integer.MIN_VALUE);
        alreadyRegisteredIndex = (0 >>> 86 | 0 << -86) & ~0;
        alreadyRegisteredKey = Long.reverse(4391533017752274257L);
        alreadyRegisteredKeyMask = Long.reverse(8502796096475496448L);
        releasedIndex = Integer.reverse(Integer.MIN_VALUE);
        releasedKey = Long.reverse(5400339334283265361L);
        expiringIndex = (2 >>> 192 | 2 << -192) & ~0;
        expiringKey = Long.reverse(5400339334283265361L);
        permissionIndex = Integer.reverse(-1073741824);
        permissionKey = Long.reverse(5400339334283265361L);
        missingPrefixIndex = (Integer.MIN_VALUE >>> 221 | Integer.MIN_VALUE << ~221 + 1) & ~0;
        missingPrefixMask = Integer.reverse(-1);
        missingPrefixKey = Long.reverse(5400339334283265361L);
        missingSuffixIndex = Integer.reverse(-1610612736);
        missingSuffixMask = Integer.reverse(-1);
        missingSuffixKey = Long.reverse(5400339334283265361L);
        releasedState = (-1 >>> 197 | -1 << -197) & ~0;
        asyncFlag = Integer.reverse(Integer.MIN_VALUE);
        cleanupPeriod = Long.reverse(-1152921504606846976L);
        initialState = Integer.reverse(0);
        toStringPrefixIndex = (12288 >>> 171 | 12288 << ~171 + 1) & ~0;
        toStringPrefixMask = Integer.reverse(-1);
        toStringPrefixKey = Long.reverse(5400339334283265361L);
        userLabelIndex = Integer.reverse(-536870912);
        userLabelKey = Long.reverse(4391533017752274257L);
        userLabelKeyMask = Long.reverse(8502796096475496448L);
        latchLabelIndex = 33554432 >>> 182 | 33554432 << -182;
        latchLabelKey = Long.reverse(5400339334283265361L);
        toStringSuffixIndex = Integer.reverse(-1879048192);
        toStringSuffixKey = Long.reverse(4391533017752274257L);
        toStringSuffixKeyMask = Long.reverse(8502796096475496448L);
        activeState = (16777216 >>> 216 | 16777216 << ~216 + 1) & ~0;
        keepActiveFlag = Integer.reverse(0);
        expiringState = Integer.reverse(Integer.MAX_VALUE);
        reactivatedState = (4096 >>> 76 | 4096 << -76) & ~0;
        keepReactivatedFlag = (0 >>> 236 | 0 << ~236 + 1) & ~0;
        removeExpiringFlag = (268435456 >>> 188 | 268435456 << -188) & ~0;
        keepOtherFlag = (0 >>> 105 | 0 << ~105 + 1) & ~0;
        decryptedCount = 20 >>> 225 | 20 << -225;
        encryptedCount = Integer.reverse(1342177280);
        activeStateSource = 8192 >>> 205 | 8192 << -205;
        expiringStateSource = -32769 >>> 207 | -32769 << ~207 + 1;
        releasedStateSource = -1 >>> 217 | -1 << -217;
        initialStateSource = (0 >>> 129 | 0 << ~129 + 1) & ~0;
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        loadStrings();
        STATE_ACTIVE = activeStateSource;
        STATE_EXPIRING = expiringStateSource;
        STATE_RELEASED = releasedStateSource;
        STATE_INITIAL = initialStateSource;
        HOLDERS = new ConcurrentHashMap<>();
    }

    public boolean isChannelHidden(Channel channel) {
        return user.hiddenChannels.contains(channel.getName());
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChannelHolder.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(MaskStringDecoder.decode("",
                    (byte) 109, 68), ChannelHolder.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(MaskHintProcessor.read("",
                    (byte) 109, 70) + name + StringCatalog.lookup("", (byte) 109, 65) + type.toString(),
                    e);
        }
    }

    public void setReadyLatch(Integer readyLatch) {
        this.readyLatch = readyLatch;
    }

    public double getCooldownRemaining(String key) {
        Long expiry = user.cooldowns.get(key);
        if (expiry == null) {
            return 0.0;
        }
        return Math.max((expiry - System.currentTimeMillis()) / millisPerSecond, 0.0);
    }

    // Decrypts and caches an encrypted string; resolved by name from the bootstrap method.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long derivedKey = key ^ 0x6eL ^ 0x25954b2fabf4696L;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderE3.expand("",
                        (byte) 74, 69));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (derivedKey >>> 56);
            for (int position = 1; position < 8; position++) {
                keyBytes[position] = (byte) (derivedKey << position * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    @Nullable
    public static ChannelHolder release(ChatConnection connection) {
        ChannelHolder holder = HOLDERS.get(connection);
        if (holder != null) {
            holder.state.set(releasedState);
        }
        return holder;
    }

    public AtomicInteger getConnectionState() {
        return state;
    }

    public static void register(ChatUsers users, ChatConnection connection) {
        ChannelHolder holder = HOLDERS.computeIfAbsent(connection,
                key -> new ChannelHolder(users.getOrCreate(connection.getUniqueId(), ChatUser::new)));
        int previous = holder.state.getAndSet(registeredState);
        switch (previous) {
            case -2:
                holder.state.set(previous);
                throw new IllegalStateException(expiringStateMessage(expiringIndex, expiringKey));
            case -1:
                holder.state.set(previous);
                throw new IllegalStateException(releasedStateMessage(releasedIndex, releasedKey));
            case 1:
                throw new IllegalStateException(alreadyRegisteredMessage(alreadyRegisteredIndex,
                        alreadyRegisteredKey ^ alreadyRegisteredKeyMask));
            default:
                if (connection.hasPermission(permissionNode(permissionIndex, permissionKey))) {
                    ChatSubscriptions.subscribe(connection);
                }
                return;
        }
    }

    private static void loadStrings() {
        try {
            keySeed = -8457653014852038852L;
            long key = keySeed ^ 0x25954b2fabf4696L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int position = 1; position < 8; position++) {
                keyBytes[position] = (byte) (key << position * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int chunks = 1;
            for (int chunk = 0; chunk < chunks; chunk++) {
                switch (chunk) {
                    case 0:
                        encryptedStrings[0] = StringVault.lookup("",
                                (byte) 2, 65);
                        encryptedStrings[1] = StringStore.read("",
                                (byte) 2, 70);
                        encryptedStrings[2] = StringIndex.expand("",
                                (byte) 2, 69);
                        encryptedStrings[3] = StringBank.read("",
                                (byte) 2, 70);
                        encryptedStrings[4] = StringArchive.read("",
                                (byte) 2, 70);
                        encryptedStrings[5] = StringArchive.lookup("",
                                (byte) 2, 65);
                        encryptedStrings[6] = StringLedger.expand("",
                                (byte) 2, 69);
                        encryptedStrings[7] = StringTableHelper3.fetch("",
                                (byte) 2, 67);
                        encryptedStrings[8] = StringDepot.read("",
                                (byte) 2, 70);
                        encryptedStrings[9] = StringRegistry.read("",
                                (byte) 2, 70);
                        break;
                    case 1:
                        encryptedStrings[0] = StringIndex.expand("",
                                (byte) 2, 69);
                        encryptedStrings[1] = StringRegistry.fetch("",
                                (byte) 2, 67);
                        encryptedStrings[2] = StringArchive.expand("",
                                (byte) 2, 69);
                        encryptedStrings[3] = StringShelf.resolve("",
                                (byte) 2, 66);
                        encryptedStrings[4] = StringReserve.resolve("",
                                (byte) 2, 66);
                        encryptedStrings[5] = StringSupply.read("",
                                (byte) 2, 70);
                        encryptedStrings[6] = StringSourceHelper3.read("",
                                (byte) 2, 70);
                        encryptedStrings[7] = StringCache.fetch("",
                                (byte) 2, 67);
                        encryptedStrings[8] = StringRepository.read("",
                                (byte) 2, 70);
                        encryptedStrings[9] = StringDecoderE3.resolve("",
                                (byte) 2, 66);
                        break;
                    case 2:
                        encryptedStrings[0] = StringBank.expand("",
                                (byte) 2, 69);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDirectory.expand("",
                                (byte) 2, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public String toString() {
        return toStringPrefix(toStringPrefixIndex & toStringPrefixMask, toStringPrefixKey) + getConnectionState()
                + userLabel(userLabelIndex, userLabelKey ^ userLabelKeyMask) + getChatUser()
                + latchLabel(latchLabelIndex, latchLabelKey) + getReadyLatch()
                + toStringSuffix(toStringSuffixIndex, toStringSuffixKey ^ toStringSuffixKeyMask);
    }

    public Integer getReadyLatch() {
        return readyLatch;
    }

    public boolean tryAcquire(String key, double seconds) {
        long currentTimeMillis = System.currentTimeMillis();
        long expiry = (long) (currentTimeMillis + seconds * ChannelHolder.secondsToMillis);
        return user.cooldowns.compute(key,
                (name, current) -> current != null && current > currentTimeMillis ? current : expiry) == expiry
                ? (acquiredFlag & 1) != 0 : (notAcquiredFlag & 1) != 0;
    }

    public boolean isMentionable(UUID uuid, Channel channel) {
        return (channel instanceof PrivateChannel ? user.allowsPrivateMentions() : user.allowsMentions())
                && !user.ignoredPlayers.containsKey(uuid) ? (mentionableFlag & 1) != 0
                : (notMentionableFlag & 1) != 0;
    }

    public static void registerAll(nChat chat) {
        chat.getPlatform().getConnections().forEach(connection -> register(chat.getUsers(), connection));
        // Holders not re-registered are first marked as expiring, then removed on the next run.
        chat.getScheduler().runTimer(asyncFlag != 0, () -> {
            if (HOLDERS.isEmpty()) {
                return;
            }
            HOLDERS.values().removeIf(holder -> {
                if (holder.state.get() == activeState) {
                    return keepActiveFlag != 0;
                }
                switch (holder.state.getAndSet(expiringState)) {
                    case -2:
                        return removeExpiringFlag != 0;
                    case 1:
                        holder.state.set(reactivatedState);
                        return keepReactivatedFlag != 0;
                    default:
                        return keepOtherFlag != 0;
                }
            });
        }, 0L, cleanupPeriod, TimeUnit.SECONDS);
    }

    private ChannelHolder(ChatUser user) {
        this.user = user;
    }

    public ChatUser getChatUser() {
        return user;
    }

    public static ChannelHolder get(ChatConnection connection) {
        ChannelHolder holder = HOLDERS.get(connection);
        if (holder == null) {
            throw new IllegalStateException(missingHolderPrefix(missingPrefixIndex & missingPrefixMask, missingPrefixKey)
                    + connection.getName()
                    + missingHolderSuffix(missingSuffixIndex & missingSuffixMask, missingSuffixKey));
        }
        return holder;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String expiringStateMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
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
                        MethodHandles.lookup().findStatic(ChannelHolder.class, "", bootstrapType()), null);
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

    private static String releasedStateMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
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

    private static String alreadyRegisteredMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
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

    private static String permissionNode(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String toStringPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String userLabel(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String latchLabel(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String toStringSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String missingHolderPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String missingHolderSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);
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
}
