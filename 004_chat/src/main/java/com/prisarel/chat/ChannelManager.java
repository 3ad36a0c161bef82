/*
 * Keeps one ChannelManager per ChatUser in a static concurrent map, and gives each one an atomic
 * state that loadManager, releaseManager and the repeating sweep in scheduleCleanup move between
 * new (0), loaded (1), released (-1) and marked (-2). Instance methods read the user's
 * ChatPlayerData to answer cooldown, exclusion and mention checks. Text for exceptions, the
 * permission check and toString comes from decodeSite0 to decodeSite9. Each of these resolves a
 * call site once and caches it, or its linkage failure, in CallSiteCache. The call site's target
 * decrypts one entry of encodedStrings and stores the result in decodedStrings, so initStrings
 * must fill encodedStrings before any decode runs.
 */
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
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Getter;
import lombok.Setter;

public class ChannelManager {

    /**
     * secondsDivisor turns milliseconds into seconds in remainingCooldown, and cooldownFactor
     * turns seconds into milliseconds in applyCooldown.
     */
    private static double secondsDivisor;
    private static double cooldownFactor;
    /**
     * Flags like these are read as (flag & 1) != 0, so a value of 1 yields true and 0 yields
     * false.
     */
    private static int cooldownAppliedFlag;
    private static int cooldownActiveFlag;
    private static int activeStateValue;
    /**
     * Each message comes as an index into the string tables plus a key, and the call site combines
     * the key with its mask by XOR before decoding.
     */
    private static int alreadyLoadedMessageIndex;
    private static long alreadyLoadedMessageKey;
    private static long alreadyLoadedMessageKeyMask;
    private static int releasedMessageIndex;
    private static long releasedMessageKey;
    private static long releasedMessageKeyMask;
    private static int pendingRemovalMessageIndex;
    private static long pendingRemovalMessageKey;
    private static long pendingRemovalMessageKeyMask;
    private static int permissionIndex;
    private static long permissionKey;
    private static long permissionKeyMask;
    private static int missingMessageIndex;
    private static int missingIndexMask;
    private static long missingMessageKey;
    private static int missingSuffixIndex;
    private static long missingSuffixKey;
    private static long missingSuffixKeyMask;
    private static int releasedStateValue;
    private static int cleanupEnabledFlag;
    private static long cleanupPeriod;
    private static int initialState;
    private static int headerIndex;
    private static int headerIndexMask;
    private static long headerKey;
    private static int dataLabelIndex;
    private static long dataLabelKey;
    private static long dataLabelKeyMask;
    private static int counterLabelIndex;
    private static long counterLabelKey;
    private static int footerIndex;
    private static long footerKey;
    private static long footerKeyMask;
    private static int cleanupActiveState;
    private static int keepActiveFlag;
    private static int expiringStateValue;
    private static int restoredActiveState;
    private static int keepRestoredFlag;
    private static int removeExpiredFlag;
    private static int keepOtherFlag;
    private static int decodedStringCount;
    private static int encodedStringCount;
    private static int expiringStateInit;
    private static int idleStateInit;
    private static int activeStateInit;
    private static int releasedStateInit;
    /**
     * These give isMentionable its two outcomes through the same & 1 test.
     */
    private static int mentionableFlag = 1;
    private static int notMentionableFlag = 0;
    private static long stringKeySeed;
    /**
     * decodedStrings holds plaintext per index and is filled lazily on first decode;
     * encodedStrings holds the Base64 input for the same indexes.
     */
    private static String[] decodedStrings;
    private static String[] encodedStrings;

    // State values: 0 new, 1 loaded, -1 released, -2 marked for removal.
    private static final int expiringState;
    private static final int idleState;
    private static final int activeState;
    private static final int releasedState;

    /**
     * Keyed by ChatUser, so lookups depend on that type's equals and hashCode; a concurrent map
     * lets loads, releases and the scheduled sweep touch it from different threads.
     */
    private static final Map<ChatUser, ChannelManager> cacheByKey;

    static {
        secondsDivisor = 1000.0;
        cooldownFactor = 1000.0;
        cooldownAppliedFlag = 1;
        cooldownActiveFlag = 0;
        activeStateValue = 1;
        alreadyLoadedMessageIndex = 0;
        alreadyLoadedMessageKey = Long.reverse(8361735945999661099L);
        alreadyLoadedMessageKeyMask = Long.reverse(-1873497444986126336L);
        releasedMessageIndex = 1;
        releasedMessageKey = Long.reverse(8361735945999661099L);
        releasedMessageKeyMask = Long.reverse(-1873497444986126336L);
        pendingRemovalMessageIndex = 2;
        pendingRemovalMessageKey = Long.reverse(8361735945999661099L);
        pendingRemovalMessageKeyMask = Long.reverse(-1873497444986126336L);
        permissionIndex = 3;
        permissionKey = Long.reverse(8361735945999661099L);
        permissionKeyMask = Long.reverse(-1873497444986126336L);
        missingMessageIndex = 4;
        missingIndexMask = -1;
        missingMessageKey = Long.reverse(-7923280306572052437L);
        missingSuffixIndex = 5;
        missingSuffixKey = Long.reverse(8361735945999661099L);
        missingSuffixKeyMask = Long.reverse(-1873497444986126336L);
        releasedStateValue = -1;
        cleanupEnabledFlag = 1;
        cleanupPeriod = 15L;
        initialState = 0;
        headerIndex = 6;
        headerIndexMask = -1;
        headerKey = Long.reverse(-7923280306572052437L);
        dataLabelIndex = 7;
        dataLabelKey = Long.reverse(8361735945999661099L);
        dataLabelKeyMask = Long.reverse(-1873497444986126336L);
        counterLabelIndex = 8;
        counterLabelKey = Long.reverse(-7923280306572052437L);
        footerIndex = 9;
        footerKey = Long.reverse(8361735945999661099L);
        footerKeyMask = Long.reverse(-1873497444986126336L);
        cleanupActiveState = 1;
        keepActiveFlag = 0;
        expiringStateValue = -2;
        restoredActiveState = 1;
        keepRestoredFlag = 0;
        removeExpiredFlag = 1;
        keepOtherFlag = 0;
        decodedStringCount = 10;
        encodedStringCount = 10;
        expiringStateInit = -2;
        idleStateInit = 0;
        activeStateInit = 1;
        releasedStateInit = -1;
        // Both arrays must exist before initStrings runs, because it writes into encodedStrings.
        decodedStrings = new String[decodedStringCount];
        encodedStrings = new String[encodedStringCount];
        initStrings();
        // Assigned after initStrings, giving -2, 0, 1 and -1.
        expiringState = expiringStateInit;
        idleState = idleStateInit;
        activeState = activeStateInit;
        releasedState = releasedStateInit;
        cacheByKey = new ConcurrentHashMap<>();
    }

    @Getter
    private final ChatPlayerData data;
    @Getter
    private final AtomicInteger state = new AtomicInteger(initialState);
    @Getter
    @Setter
    private Integer counter;

    private ChannelManager(ChatPlayerData data) {
        this.data = data;
    }

    /**
     * Returns true when a new expiry was stored and false when an unexpired one was kept. For
     * example, with now = 10000 and duration = 2.5, expiry is 12500; a stored 11000 is still in
     * the future, so it stays and the method returns false; a stored 9000 or no entry becomes
     * 12500 and the method returns true. The cast truncates fractional milliseconds.
     */
    public boolean applyCooldown(String channel, double duration) {
        long now = System.currentTimeMillis();
        long expiry = (long) (now + duration * cooldownFactor);
        // compute makes the read-compare-write a single map operation, so two concurrent calls
        // cannot both replace a live entry.
        long actual = data.muteExpirations.compute(channel, (ch, current) -> current != null && current > now ? current : expiry);
        return actual == expiry
                ? (cooldownAppliedFlag & 1) != 0
                : (cooldownActiveFlag & 1) != 0;
    }

    /**
     * Gives 0.0 when there is no entry. Otherwise it returns seconds left and clamps past expiries
     * to zero, e.g. (12500 - 11000) / 1000 = 1.5.
     */
    public double remainingCooldown(String channel) {
        Long expiry = data.muteExpirations.get(channel);
        if (expiry == null) {
            return 0.0;
        }
        return Math.max((expiry - System.currentTimeMillis()) / secondsDivisor, 0.0);
    }

    /**
     * Returns null for users with no entry, and ignores state, so released or marked managers are
     * still returned until a sweep removes them.
     */
    public static ChannelManager getManager(ChatUser user) {
        return cacheByKey.get(user);
    }

    /**
     * On a miss it throws IllegalStateException with the user's name between two decoded message
     * parts; & -1 leaves index 4 unchanged.
     */
    public static ChannelManager requireManager(ChatUser user) {
        ChannelManager manager = getManager(user);
        if (manager == null) {
            throw new IllegalStateException(decodeSite0(missingMessageIndex & missingIndexMask, missingMessageKey) + user.getName()
                    + decodeSite1(missingSuffixIndex, missingSuffixKey ^ missingSuffixKeyMask));
        }
        return manager;
    }

    public static Optional<ChannelManager> findManager(ChatUser user) {
        return Optional.ofNullable(getManager(user));
    }

    /**
     * computeIfAbsent reads the user's data from the database only when no manager exists, passing
     * a supplier that builds a ChatPlayerData from the channel registry. Then getAndSet claims
     * state 1 atomically. A prior 0 continues, a prior -2 or -1 is put back before throwing, and a
     * prior 1 throws at once. Of two concurrent loads, the second therefore always sees 1 and
     * fails.
     */
    public static void loadManager(ChatDatabaseStorage database, ChannelRegistry channels, ChatUser user) {
        ChannelManager manager = cacheByKey.computeIfAbsent(user, chatUser -> new ChannelManager(database.loadUser(user.getId(), () -> new ChatPlayerData(channels))));
        int state = manager.state.getAndSet(activeStateValue);
        switch (state) {
            case -2:
                // getAndSet has already written 1, so the old value is put back; otherwise a
                // marked or released manager would look loaded and the sweep would skip it.
                manager.state.set(state);
                throw new IllegalStateException(decodeSite2(pendingRemovalMessageIndex, pendingRemovalMessageKey ^ pendingRemovalMessageKeyMask));
            case -1:
                manager.state.set(state);
                throw new IllegalStateException(decodeSite3(releasedMessageIndex, releasedMessageKey ^ releasedMessageKeyMask));
            // No restore here, since the value just written equals the one read.
            case 0b1:
                throw new IllegalStateException(decodeSite4(alreadyLoadedMessageIndex, alreadyLoadedMessageKey ^ alreadyLoadedMessageKeyMask));
        }

        // Reached only after a successful 0 to 1 transition, so tracking starts once per load.
        if (user.hasPermission(decodeSite5(permissionIndex, permissionKey ^ permissionKeyMask))) {
            ChannelRules.startTracking(user);
        }
    }

    /**
     * Only marks the manager as -1 and leaves it in the map, returning null when there was none.
     * The sweep then needs two runs to drop it, and until then loadManager for this user throws.
     * After removal, computeIfAbsent builds a fresh manager.
     */
    @Nullable
    public static ChannelManager releaseManager(ChatUser user) {
        ChannelManager manager = cacheByKey.get(user);
        if (manager != null) {
            manager.state.set(releasedStateValue);
        }
        return manager;
    }

    /**
     * Loads managers for every registered user first; loadManager throws for a user who is already
     * loaded, which aborts the forEach, so this has to run before those users are loaded. It then
     * sweeps every cleanupPeriod seconds (15) with no initial delay.
     */
    public static void scheduleCleanup(nChat plugin) {
        plugin.getUserRegistry().getUsers().forEach(user -> loadManager(plugin.getDatabaseStorage(), plugin.getChannelRegistry(), user));
        plugin.getTaskScheduler(cleanupEnabledFlag != 0).runRepeating(task -> {
            // Cancels itself once the plugin stops, so the task ends on its own.
            if (!plugin.isRunning()) {
                task.cancel();
                return;
            }

            if (cacheByKey.isEmpty()) {
                return;
            }
            // A manager that is not loaded is marked first and removed on the next sweep.
            cacheByKey.values().removeIf(manager -> {
                // Loaded managers are kept, and their state is left untouched.
                if (manager.state.get() == cleanupActiveState) {
                    return keepActiveFlag != 0;
                }
                // Marks every other manager -2 and branches on the old value. A prior 1 means a
                // loadManager got in between the get and this call, so 1 is restored and the entry
                // is kept. A prior -2 was marked on an earlier sweep and is removed. A prior -1 or
                // 0 is kept for one more sweep, e.g. a release sets -1, sweep one makes it -2, and
                // sweep two removes it.
                switch (manager.state.getAndSet(expiringStateValue)) {
                    case 0b1:
                        manager.state.set(restoredActiveState);
                        return keepRestoredFlag != 0;
                    case -2:
                        return removeExpiredFlag != 0;
                }
                return keepOtherFlag != 0;
            });
        }, 0L, cleanupPeriod, TimeUnit.SECONDS);
    }

    /**
     * True when the channel's name appears in the user's ignoredPlayers set.
     */
    public boolean isExcluded(Channel channel) {
        return data.ignoredPlayers.contains(channel.getName());
    }

    /**
     * && binds tighter than ?:, so the test is (flag && uuid not in entriesByUuid). Private
     * channels use isVisible, and all other channels use isNotifications.
     */
    public boolean isMentionable(UUID uuid, Channel channel) {
        return (channel instanceof PrivateChannel ? data.isVisible() : data.isNotifications())
                && !data.entriesByUuid.containsKey(uuid) ? (mentionableFlag & 1) != 0 : (notMentionableFlag & 1) != 0;
    }

    @Override
    public String toString() {
        // Joins decoded labels with state, data and counter; a null counter prints as "null".
        return decodeSite6(headerIndex & headerIndexMask, headerKey) + getState()
                + decodeSite7(dataLabelIndex, dataLabelKey ^ dataLabelKeyMask) + getData()
                + decodeSite8(counterLabelIndex, counterLabelKey) + getCounter()
                + decodeSite9(footerIndex, footerKey ^ footerKeyMask);
    }

    /**
     * Builds an 8-byte DES key from a 64-bit value and puts the cipher in decrypt mode with a zero
     * IV. It then fills encodedStrings. With passes set to 1, the loop runs pass 0 only, and that
     * pass fills all ten slots.
     */
    private static void initStrings() {
        try {
            stringKeySeed = -3162310364853743570L;
            long keyBits = stringKeySeed ^ 0x4be6e3335f3ab2d7L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] byteKey = new byte[8];
            // Byte i is bits (56 - 8i) to (63 - 8i), high byte first: shifting left by i*8 moves
            // it to the top, and >>> 56 brings it down. For example, 0x0102030405060708 gives
            // bytes 01 through 08.
            byteKey[0] = (byte) (int) (keyBits >>> 56);
            for (int i = 1; i < 8; ++i) {
                byteKey[i] = (byte) (int) (keyBits << i * 8 >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(byteKey);
            SecretKey key = keyFactory.generateSecret(keySpec);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
            // 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, key, ivParameterSpec);
            for (int pass = 0, passes = 1; pass < passes; ++pass) {
                switch (pass) {
                    case 0:
                        encodedStrings[0] = ConstantPool.unpack("", (byte) 86, 67);
                        encodedStrings[1] = TextTable.decode("", (byte) 86, 65);
                        encodedStrings[2] = TextTable.resolve("", (byte) 86, 66);
                        encodedStrings[3] = StringVault.decode("", (byte) 86, 65);
                        encodedStrings[4] = CharMapper.expand("", (byte) 86, 69);
                        encodedStrings[5] = SymbolTable.restore("", (byte) 86, 68);
                        encodedStrings[6] = LiteralStore.resolve("", (byte) 86, 66);
                        encodedStrings[7] = TextDecoder.expand("", (byte) 86, 69);
                        encodedStrings[8] = StringTable.unpack("", (byte) 86, 67);
                        encodedStrings[9] = TextDecoder.decode("", (byte) 86, 65);
                        break;
                    case 1:
                        encodedStrings[0] = ByteCodec.decode("", (byte) 86, 65);
                        encodedStrings[1] = CharMapper.unpack("", (byte) 86, 67);
                        encodedStrings[2] = TextTable.expand("", (byte) 86, 69);
                        encodedStrings[3] = CharMapper.resolve("", (byte) 86, 66);
                        encodedStrings[4] = KeyTable.unpack("", (byte) 86, 67);
                        encodedStrings[5] = MessageStore.expand("", (byte) 86, 69);
                        encodedStrings[6] = StringTable.resolve("", (byte) 86, 66);
                        encodedStrings[7] = CipherTable.reveal("", (byte) 86, 70);
                        encodedStrings[8] = StringVault.unpack("", (byte) 86, 67);
                        encodedStrings[9] = TextTable.resolve("", (byte) 86, 66);
                        break;
                    case 2:
                        encodedStrings[0] = TokenTable.restore("", (byte) 86, 68);
                        break;
                    case 4:
                        encodedStrings[0] = TokenTable.restore("", (byte) 86, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // Rethrows the throwable unchanged and undeclared; raised from the static initializer,
            // it stops the class from initializing.
            throw sneakyThrow(throwable);
        }
    }

    // Bootstrap for the string call sites; looked up by name.
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Finds a static method of this class by a one-byte name and a descriptor string, adapts
        // it with asType to the requested type, and wraps it in a MutableCallSite. Any failure
        // becomes a RuntimeException whose message carries the requested name and type.
        try {
            return new MutableCallSite(lookup.findStatic(ChannelManager.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringTable.decode("", (byte) 42, 65),
                            ChannelManager.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(TextTable.restore("", (byte) 42, 68) + name
                    + LabelTable.reveal("", (byte) 42, 70) + type.toString(), e);
        }
    }

    // Decrypts and caches a string; looked up by name from the call site bootstrap.
    private static String a(int idx, long rcKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key comes from rcKey XOR two constants. The first call for an index Base64-decodes
        // encodedStrings[idx], DES-decrypts it and stores the UTF-8 text; later calls return the
        // stored string. idx must be 0 to 9, or the array access throws. Concurrent first calls
        // may each decrypt, but all of them store the same text.
        long keyBits = rcKey ^ 0x67L ^ 0x4be6e3335f3ab2d7L;
        if (null == decodedStrings[idx]) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // The underlying exception is dropped, and only a decoded message is kept.
                throw new RuntimeException(ErrorTexts.reveal("", (byte) 9, 70));
            }
            byte[] byteKey = new byte[8];
            byteKey[0] = (byte) (int) (keyBits >>> 56);
            for (int i = 1; i < 8; ++i) {
                byteKey[i] = (byte) (int) (keyBits << i * 8 >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(byteKey);
            SecretKey key = keyFactory.generateSecret(keySpec);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
            cipher.init(2, key, ivParameterSpec);
            decodedStrings[idx] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[idx])), StandardCharsets.UTF_8);
        }
        return decodedStrings[idx];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Slot 1 holds the bootstrap handle, and slots 0 and 2 to 10 hold one call site for each of
     * the ten decode methods; the array length of 11 has to grow with them.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(11);

        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The first writer wins through compareAndSet, and every caller reads back the stored
         * cell. Each slot therefore settles on one outcome, and a cached failure stays for good.
         */
        static CallSiteCache keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        /**
         * Throws the stored error on every call rather than retrying resolution.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
        /**
         * Calls the bootstrap with (lookup, name, type) and demands a CallSite whose target type
         * equals args[2]. Errors pass through as they are, and any other throwable becomes a
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Rejects bootstraps with fewer than two parameters or a first parameter that is not
         * Lookup. It then passes the bootstrap's result through an identity handle for the class
         * in args[2], which applies that type check.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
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
        /**
         * A LinkageError cause is returned as it is. Otherwise the default
         * IncompatibleClassChangeError is replaced by the matching access, method or field error.
         * The new error's cause is the original cause if there is one, or else the exception
         * itself.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError target = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                target = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                target = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                target = new NoSuchFieldError(error.getMessage());
            }
            target.initCause(error.getCause() == null ? error : error.getCause());
            return target;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Resolves slot 0 once through bootstrapHandle and site, caching either the call site or the
     * LinkageError. Every later call goes straight to invokeExact.
     */
    private static String decodeSite0(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(0);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String signature from decodeType, and the
            // String cast belongs to it; any mismatch throws WrongMethodTypeException.
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Both ReflectiveOperationException, converted through failure, and a direct LinkageError are
     * cached in slot 1, so a failed lookup is never retried.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(1);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChannelManager.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteCache = CallSiteCache.keep(1, null, CallSiteCache.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) callSiteCache.get();
    }

    /**
     * Matches the (Lookup, String, MethodType) Object signature that site passes to the bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The (int, long) String type that every decode call site must have.
     */
    private static MethodType decodeType() {
        Class<?>[] parameters = new Class[2];
        parameters[0] = int.class;
        parameters[1] = long.class;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern as decodeSite0; for sites 1 to 9, site k uses slot k + 1.
     */
    private static String decodeSite1(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(2);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 3, used for the marked-for-removal message.
     */
    private static String decodeSite2(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(3);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 4, used for the released message.
     */
    private static String decodeSite3(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(4);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 5, used for the already-loaded message.
     */
    private static String decodeSite4(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(5);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 6, used for the permission checked in loadManager.
     */
    private static String decodeSite5(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(6);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(6, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 7, used for the toString header.
     */
    private static String decodeSite6(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(7);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(7, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 8, the label placed before the data in toString.
     */
    private static String decodeSite7(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(8);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(8, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 9, the label placed before the counter in toString.
     */
    private static String decodeSite8(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(9);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(9, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 10 is the last index of the 11-element cells array.
     */
    private static String decodeSite9(int index, long key) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(10);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(10, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

}
