/*
 * Gives the plugin one static entry point for server operations that differ between server builds:
 * kicking players, listing online players, reading an optional server YAML configuration, checking
 * a debug field and a pair of config options, and handing tasks to a scheduler. The static
 * initializer first sets its numeric fields and loads Base64 text into encodedStrings. It then
 * probes the server API by reflection and stores the Method and Field objects it finds in final
 * fields, so the public methods only branch on null. Reflected names and most error messages come
 * from the resolveString methods, which lazily link one MutableCallSite per Linkage cell to the
 * decrypting method a, and a caches each plaintext in decodedStrings. setScheduler must be called
 * before any run method.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * All members are static and the class holds no instance state, so every caller shares the
 * reflected handles, the string caches and the scheduler.
 */
public class ServerBridge {

    /** Reads the static boolean field looked up when the class is loaded. */
    public static boolean isDebugFlagSet() {
        try {
            // debugTrueResult is Integer.reverse(Integer.MIN_VALUE), which is 1, and
            // debugFalseResult is 0. So this returns true only when the field was found at load
            // and currently reads true. A null debugField short-circuits to false without any
            // reflection, and getBoolean(null) works because the field is static.
            if (debugField != null && debugField.getBoolean(null)) return (debugTrueResult & 1) != 0;
            return (debugFalseResult & 1) != 0;
        } catch (ReflectiveOperationException e) {
            // Reflective failures such as IllegalAccessException are wrapped with a message that
            // resolveString8 decrypts from debugErrorKey XOR debugErrorMask.
            throw new RuntimeException(resolveString8(debugErrorIndex, debugErrorKey ^ debugErrorMask), e);
        }
    }
    /**
     * Kicks the specified player and completes a future when done.
     *
     * <p>If the player is already offline, the future is immediately completed.
     * If the current thread is the primary thread, the player is kicked directly.
     * Otherwise, the kick operation is scheduled to be executed on the main thread.</p>
     *
     * @param player the player to kick
     * @param reason the kick reason message
     * @return a future that completes when the kick operation is finished
     */
    public static CompletableFuture<Void> kickPlayer(Player player, String reason) {
        // The future is created before branching so that every path returns the same object; in
        // the scheduled branch it completes later, on whatever thread the scheduler runs the task.
        CompletableFuture<Void> future = new CompletableFuture<>();
        // The offline check comes first, so kicking an offline player never touches the scheduler
        // or the server thread check.
        if (!player.isOnline()) {
            future.complete(null);
        } else if (Bukkit.getServer().isPrimaryThread()) {
            player.kickPlayer(reason);
            future.complete(null);
        } else {
            // The future completes only inside this runnable, so a scheduler that never runs the
            // task leaves callers waiting forever.
            runOnMainThread(() -> {
                player.kickPlayer(reason);
                future.complete(null);
            });
        }
        return future;
    }
    /**
     * Fixed at class load from a reflective probe of Bukkit and never changes afterwards.
     */
    private static final boolean modernServer;
    /**
     * Non-null only when calling getOnlinePlayers directly failed at load; getOnlinePlayers then
     * invokes this Server method and casts its result to a Player array.
     */
    private static final Method onlinePlayersMethod;
    /**
     * Server-side method whose result is passed to configGetter; getConfig needs both fields
     * non-null.
     */
    private static final Method serverConfigMethod;
    /**
     * Method of the configuration class that returns the YamlConfiguration, or null when that
     * class or method is absent.
     */
    private static final Method configGetter;
    /**
     * Public field read statically by isDebugFlagSet; null when its class or field could not be
     * found at load.
     */
    private static final Field debugField;
    /**
     * Not final and set only by setScheduler; the four run methods dereference it without a null
     * check, so calling them first throws NullPointerException.
     */
    private static AbstractBukkitBootstrap scheduler;
    /**
     * Checks whether the method looked up on {@link Bukkit} at class load was found.
     *
     * @return {@code true} if the method exists, {@code false} otherwise
     */
    public static boolean isModernServer() {
        return modernServer;
    }
    /** Sets the bootstrap scheduler used for dispatching tasks. */
    public static void setScheduler(AbstractBukkitBootstrap scheduler) {
        ServerBridge.scheduler = scheduler;
    }
    /**
     * Schedules a runnable to execute on the server main thread.
     *
     * @param runnable the task to execute on the main thread
     */
    public static void runOnMainThread(Runnable runnable) {
        // mainThreadFlag is Integer.reverse(0), which is 0, so configure receives false here, the
        // same value runOnMainConsumer passes; run on the returned object performs the dispatch.
        scheduler.configure(mainThreadFlag != 0).run(runnable);
    }
    /**
     * Passes a consumer to the scheduler configured with {@code false}.
     *
     * @param consumer the task that accepts a {@link MessageTarget}
     */
    public static void runOnMainConsumer(Consumer<MessageTarget> consumer) {
        scheduler.configure(mainConsumerFlag != 0).accept(consumer);
    }
    /**
     * Passes a consumer to the scheduler configured with {@code true}.
     *
     * @param consumer the task that accepts a {@link MessageTarget}
     */
    public static void runAsyncConsumer(Consumer<MessageTarget> consumer) {
        scheduler.configure(asyncConsumerFlag != 0).accept(consumer);
    }
    /** Passes a runnable to the scheduler configured with {@code true}. */
    public static void runLater(Runnable runnable) {
        scheduler.configure(runLaterFlag != 0).run(runnable);
    }
    @Nullable
    public static YamlConfiguration getConfig() {
        // Both handles must exist; if the configuration class was found but its getter was not,
        // this still returns null.
        if (serverConfigMethod != null && configGetter != null) {
            try {
                // configArgCount and configGetterArgCount are 0, so both calls pass an empty
                // argument array to no-argument methods.
                Object config = serverConfigMethod.invoke(Bukkit.getServer(), new Object[configArgCount]);
                return (YamlConfiguration) configGetter.invoke(config, new Object[configGetterArgCount]);
            } catch (ReflectiveOperationException e) {
                // Method.invoke wraps anything the target throws in InvocationTargetException,
                // whose getCause is that exception, so a server that refuses with
                // UnsupportedOperationException is reported as no configuration. Every other
                // reflective failure becomes a RuntimeException.
                if (e.getCause() instanceof UnsupportedOperationException) return null;
                throw new RuntimeException(resolveString11(configErrorIndex & configErrorMask, configErrorKey), e);
            }
        }
        return null;
    }

    /**
     * Its lowest bit is returned by isConfigOptionEnabled when either option is true; the static
     * block sets it to 1.
     */
    private static int optionEnabledResult;

    /**
     * Paired with unsupportedKey XOR unsupportedMask to build the message of the
     * UnsupportedOperationException thrown when no online-players method exists.
     */
    private static int unsupportedIndex;

    /**
     * Set to 0, so isConfigOptionEnabled returns false when getConfig yields null.
     */
    private static int configMissingResult;

    private static int configErrorMask;

    private static long debugClassKey;

    private static int modernTrueResult;

    /**
     * Set to 0 in the static block, so runOnMainThread passes false to configure.
     */
    private static int mainThreadFlag;

    /**
     * Length of encodedStrings; it must cover every slot initStrings writes, which is 0 through
     * 13.
     */
    private static int encodedCount;

    private static int debugErrorIndex;

    private static int uuidPrefixIndex;

    private static int firstOptionIndex;

    private static long onlinePlayersErrorKey;

    private static long debugErrorKey;

    private static int debugClassIndex;

    /**
     * Length of the decodedStrings cache; every index passed to a must be below it.
     */
    private static int decodedCount;

    private static long modernMethodKey;

    private static int debugFieldIndex;

    private static long configGetterKey;

    private static long serverConfigKey;

    /**
     * Set to -1, and -1 rotated by any amount stays -1, so ANDing it with uuidPrefixIndex leaves
     * the index unchanged.
     */
    private static int uuidPrefixMask;

    private static int debugTrueResult;

    private static long modernMethodMask;

    /**
     * Assigned inside initStrings and XORed with a constant to build the key for the cipher
     * created there.
     */
    private static long keySeed;

    private static int asyncConsumerFlag;

    private static int secondOptionIndex;

    private static long debugFieldKey;

    private static int configClassMask;

    private static int configClassIndex;

    /**
     * 0, so the Bukkit method probe uses an empty parameter array and looks for a no-argument
     * method.
     */
    private static int modernMethodParamCount;

    /**
     * Plaintext cache indexed like encodedStrings; a null entry means that index has not been
     * decrypted yet.
     */
    private static String[] decodedStrings;

    private static long secondOptionMask;

    private static int runLaterFlag;

    private static long unsupportedMask;

    private static long uuidPrefixKey;

    private static long configClassKey;

    private static int debugFieldMask;

    private static long serverConfigMask;

    private static int optionDisabledResult;

    private static long unsupportedKey;

    private static int serverConfigIndex;

    /**
     * 0, giving the empty parameter array used to find the no-argument online-players method on
     * Server.
     */
    private static int onlinePlayersParamCount;

    private static int debugFalseResult;

    private static int onlinePlayersErrorMask;

    private static int configErrorIndex;

    private static long firstOptionMask;

    /**
     * Size of the argument array passed to the reflective online-players call; 0 for a no-argument
     * method.
     */
    private static int onlinePlayersArgCount;

    private static int onlinePlayersErrorIndex;

    private static int onlinePlayersMethodIndex;

    private static long firstOptionKey;

    private static int configGetterArgCount;

    private static int configArgCount;

    private static int configGetterIndex;

    private static int modernMethodIndex;

    /**
     * Base64 ciphertext per index, written by initStrings and read only by a.
     */
    private static String[] encodedStrings;

    private static long onlinePlayersMethodKey;

    private static int modernFalseResult;

    private static long secondOptionKey;

    private static int configGetterParamCount;

    private static long configErrorKey;

    /**
     * Initialised here to Integer.reverse(0), which is 0, so runOnMainConsumer passes false to
     * configure.
     */
    private static int mainConsumerFlag = Integer.reverse(0);

    private static int serverConfigParamCount;

    private static long debugErrorMask;

    static {
        // Integer.reverse(0) is 0 and Integer.reverse(Integer.MIN_VALUE) is 1; the block uses
        // these and bit rotations to set each field before initStrings and the reflective probes
        // run.
        mainThreadFlag = Integer.reverse(0);
        // x >>> n | x << -n rotates x right by n mod 32, because Java masks int shift counts to
        // five bits. For 128 and n = 135, n mod 32 = 7 and 128 >>> 7 = 1, while 128 << 25
        // overflows to 0. So asyncConsumerFlag is 1, and the trailing & ~0 changes nothing.
        asyncConsumerFlag = (128 >>> 135 | 128 << -135) & ~0;
        // 4096 is 2^12 and 108 mod 32 is 12, so the rotation yields 1 and runLater passes true to
        // configure.
        runLaterFlag = 4096 >>> 108 | 4096 << -108;
        onlinePlayersArgCount = Integer.reverse(0);
        onlinePlayersErrorIndex = Integer.reverse(0);
        onlinePlayersErrorMask = -1 >>> 139 | -1 << -139;
        onlinePlayersErrorKey = Long.reverse(-6468686741008602465L);
        // ~146 + 1 equals -146, so this is the same right-rotation pattern written differently.
        uuidPrefixIndex = 262144 >>> 146 | 262144 << ~146 + 1;
        uuidPrefixMask = (-1 >>> 110 | -1 << ~110 + 1) & ~0;
        uuidPrefixKey = Long.reverse(-6468686741008602465L);
        configArgCount = Integer.reverse(0);
        configGetterArgCount = 0 >>> 164 | 0 << -164;
        configErrorIndex = (64 >>> 69 | 64 << -69) & ~0;
        configErrorMask = -1 >>> 223 | -1 << -223;
        configErrorKey = Long.reverse(-6468686741008602465L);
        // Integer.reverse(Integer.MIN_VALUE) moves the sign bit to bit 0, giving 1, so
        // isDebugFlagSet returns true when the field reads true.
        debugTrueResult = Integer.reverse(Integer.MIN_VALUE);
        debugFalseResult = Integer.reverse(0);
        debugErrorIndex = Integer.reverse(-1073741824);
        debugErrorKey = Long.reverse(-2577576662960493921L);
        debugErrorMask = Long.reverse(8791026472627208192L);
        configMissingResult = Integer.reverse(0);
        firstOptionIndex = 536870912 >>> 59 | 536870912 << ~59 + 1;
        firstOptionKey = Long.reverse(-2577576662960493921L);
        firstOptionMask = Long.reverse(8791026472627208192L);
        secondOptionIndex = Integer.reverse(-1610612736);
        secondOptionKey = Long.reverse(-2577576662960493921L);
        secondOptionMask = Long.reverse(8791026472627208192L);
        optionEnabledResult = Integer.reverse(Integer.MIN_VALUE);
        optionDisabledResult = Integer.reverse(0);
        // 1879048192 is 0x70000000; reversing its bits gives 0xE, so decodedCount is 14.
        decodedCount = Integer.reverse(1879048192);
        // -2147483645 is 0x80000003, and 222 mod 32 is 30; rotating right by 30 equals rotating
        // left by 2, giving 0xE. So encodedCount is also 14 and both arrays have matching slots.
        encodedCount = (-2147483645 >>> 222 | -2147483645 << ~222 + 1) & ~0;
        modernMethodIndex = Integer.reverse(1610612736);
        modernMethodKey = Long.reverse(-2577576662960493921L);
        modernMethodMask = Long.reverse(8791026472627208192L);
        modernMethodParamCount = Integer.reverse(0);
        modernTrueResult = Integer.reverse(Integer.MIN_VALUE);
        modernFalseResult = Integer.reverse(0);
        onlinePlayersMethodIndex = (7168 >>> 170 | 7168 << -170) & ~0;
        onlinePlayersMethodKey = Long.reverse(-6468686741008602465L);
        onlinePlayersParamCount = Integer.reverse(0);
        unsupportedIndex = (128 >>> 228 | 128 << -228) & ~0;
        unsupportedKey = Long.reverse(-2577576662960493921L);
        unsupportedMask = Long.reverse(8791026472627208192L);
        configClassIndex = (1152 >>> 199 | 1152 << -199) & ~0;
        // Integer.reverse(-1) is -1, so ANDing it with configClassIndex keeps every bit of the
        // index.
        configClassMask = Integer.reverse(-1);
        configClassKey = Long.reverse(-6468686741008602465L);
        serverConfigIndex = (1310720 >>> 145 | 1310720 << -145) & ~0;
        serverConfigKey = Long.reverse(-2577576662960493921L);
        serverConfigMask = Long.reverse(8791026472627208192L);
        serverConfigParamCount = Integer.reverse(0);
        configGetterIndex = Integer.reverse(-805306368);
        configGetterKey = Long.reverse(-6468686741008602465L);
        configGetterParamCount = 0 >>> 233 | 0 << ~233 + 1;
        debugClassIndex = 98304 >>> 141 | 98304 << -141;
        debugClassKey = Long.reverse(-6468686741008602465L);
        debugFieldIndex = 832 >>> 230 | 832 << -230;
        debugFieldMask = Integer.reverse(-1);
        debugFieldKey = Long.reverse(-6468686741008602465L);
        // Both arrays must exist before initStrings runs, and before any resolveString call,
        // because a reads encodedStrings and writes decodedStrings.
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        // Must precede the first resolveString call on the next statement, since decryption reads
        // the slots this fills.
        initStrings();
        // A non-null result from Reflections.findMethod counts as found. modernTrueResult is 1 and
        // modernFalseResult is 0, so modernServer is simply whether the lookup succeeded.
        modernServer = Reflections.findMethod(Bukkit.class, resolveString0(modernMethodIndex, modernMethodKey ^ modernMethodMask),
                new Class[modernMethodParamCount]) != null ? (modernTrueResult & 1) != 0 : (modernFalseResult & 1) != 0;
        Method playersMethod = null;
        try {
            // The direct call is only a probe and its result is discarded. Any Throwable switches
            // to the reflective lookup, including a NoSuchMethodError raised when the compiled
            // signature does not exist on the running server.
            Bukkit.getServer().getOnlinePlayers();
        } catch (Throwable e) {
            try {
                playersMethod = Server.class.getMethod(resolveString1(onlinePlayersMethodIndex, onlinePlayersMethodKey),
                        new Class[onlinePlayersParamCount]);
            } catch (Throwable e1) {
                // Thrown from the static initializer, this fails class initialization with
                // ExceptionInInitializerError, and the JVM then reports later uses of the class as
                // NoClassDefFoundError.
                throw new UnsupportedOperationException(resolveString2(unsupportedIndex, unsupportedKey ^ unsupportedMask), e1);
            }
        }
        onlinePlayersMethod = playersMethod;
        Method getterMethod = null;
        Method configMethod = null;
        try {
            // The class is loaded before either method lookup, so a missing class leaves both
            // handles null. If only the getter lookup fails, configMethod is set but getterMethod
            // is not, and getConfig then returns null.
            Class c = Class.forName(resolveString3(configClassIndex & configClassMask, configClassKey));
            configMethod = Server.class.getMethod(resolveString4(serverConfigIndex, serverConfigKey ^ serverConfigMask),
                    new Class[serverConfigParamCount]);
            getterMethod = c.getMethod(resolveString5(configGetterIndex, configGetterKey), new Class[configGetterParamCount]);
        } catch (ReflectiveOperationException e) {}
        // Locals are copied into the blank finals after the try, because a final field cannot be
        // assigned inside a try whose catch path might leave it unassigned or assign it twice.
        serverConfigMethod = configMethod;
        configGetter = getterMethod;
        Field field;
        try {
            // The class name comes from resolveString7 and the field name from resolveString6;
            // getField finds only public fields, including inherited ones.
            field = Class.forName(resolveString7(debugClassIndex, debugClassKey))
                    .getField(resolveString6(debugFieldIndex & debugFieldMask, debugFieldKey));
        } catch (ReflectiveOperationException e) {
            // A missing class or field is tolerated; isDebugFlagSet then takes its false path.
            field = null;
        }
        debugField = field;
    }

    /** Bootstrap that links the string lookups to {@code a(int, long)}. */
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Receives the lookup, name and type that Linkage.site forwards, and uses the name only in
        // the failure message. findStatic resolves a static ServerBridge method from a name and a
        // descriptor built at run time, asType adapts it to the requested type, and a
        // MutableCallSite wraps it. Any Exception becomes a RuntimeException, which Linkage.site
        // turns into a BootstrapMethodError.
        try {
            return new MutableCallSite(lookup.findStatic(ServerBridge.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorDecoder.unscramble("\u0529\u054b\u054d\u052d\u0551\u0570\u0568\u057e\u056a\u0539\u0577\u056d\u057b\u0575\u053e\u0563\u0585\u0584\u057c\u0582\u057c\u0551",
                    (byte) 69, 69), ServerBridge.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ErrorTextDecoder.unscramble("\u0564\u0571\u0570\u0533\u0573\u056f\u056a\u0573\u057e\u056d\u053a\u056f\u0575\u056f\u0583\u053f\u08b4\u08db\u08b9\u08d4\u08dd\u08d0\u08df\u08ac\u08bf\u08c0\u0555",
                    (byte) 69, 69) + name + SeparatorDecoder.unmask("\u0143", (byte) 69, 65)
                    + type.toString(), e);
        }
    }

    public static UUID uuidFromName(String name) {
        // UUID.nameUUIDFromBytes hashes the bytes with MD5 into a version 3 UUID. Prefixing a
        // fixed decrypted string means one name always maps to the same UUID, but not to the UUID
        // of the bare name. A null name concatenates as "null" rather than failing.
        return UUID.nameUUIDFromBytes((resolveString9(uuidPrefixIndex & uuidPrefixMask, uuidPrefixKey) + name)
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Decrypts and caches the string stored at the given index. */
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key, which some callers have already XORed with a mask, is XORed with two
        // fixed constants to give the 64 bits of key material.
        long mixedKey = key ^ 0x5eL ^ 0x20dbdb45835cdaf2L;
        // Each index is decrypted at most once on this path; later calls return the cached
        // plaintext without touching the cipher.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                // The transformation and key-factory names are built from byte values, and fresh
                // instances are made on each cache miss; failure to obtain either becomes a
                // RuntimeException.
                cipher = Cipher.getInstance(new String(new byte[]{68, (byte) (18 + 51), (byte) (59 + 24),
                        (byte) (8 + 39), (byte) (41 + 26), (byte) (59 + 7), (byte) (47 + 20), (byte) (4 + 43),
                        (byte) (27 + 53), (byte) (63 + 12), (byte) (14 + 53), (byte) (72 + 11), 53, (byte) (9 + 71),
                        (byte) (50 + 47), (byte) (76 + 24), (byte) (73 + 27), (byte) (39 + 66), (byte) (8 + 102),
                        (byte) (71 + 32)}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (48 + 21), (byte) (62 + 21)},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ErrorTextDecoder.decode("\u01a2\u01af\u01ae\u0171\u01b1\u01ad\u01a8\u01b1\u01bc\u01ab\u0178\u01ad\u01b3\u01ad\u01c1\u017d\u04f2\u0519\u04f7\u0512\u051b\u050e\u051d\u04ea\u04fd\u04fe",
                        (byte) 96, 66));
            }
            // The key is laid out big-endian: shifting left by i * 8 drops the higher bytes, and
            // >>> 56 keeps the next one. For example, 0x0102030405060708 gives {1, 2, 3, 4, 5, 6,
            // 7, 8}.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (mixedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (mixedKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; DESKeySpec uses the eight key bytes, and the IV is
            // eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded first, then decrypted, and the result is read as
            // UTF-8. Failures from doFinal, such as BadPaddingException, reach the caller through
            // the declared throws.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * Called once from the static initializer to fill encodedStrings from text literals through
     * helper decoder classes. Any Throwable leaves through rethrow unchanged and so fails class
     * initialization.
     */
    private static void initStrings() {
        try {
            // keySeed is assigned here rather than in the static block, and is XORed with the same
            // constant that a applies in its second XOR.
            keySeed = -480504729892725701L;
            long key = keySeed ^ 0x20dbdb45835cdaf2L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (3 + 65), (byte) (8 + 61),
                    (byte) (82 + 1), (byte) (25 + 22), (byte) (49 + 18), (byte) (44 + 22), (byte) (18 + 49),
                    (byte) (27 + 20), (byte) (79 + 1), (byte) (3 + 72), (byte) (12 + 55), (byte) (49 + 34),
                    (byte) (38 + 15), (byte) (68 + 12), 97, (byte) (61 + 39), (byte) (9 + 91), (byte) (42 + 63),
                    (byte) (7 + 103), (byte) (50 + 53)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (49 + 19), 69, 83},
                    StandardCharsets.UTF_8));
            // Same big-endian expansion as in a, turning the 64-bit key into eight DESKeySpec
            // bytes.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            // The cipher is initialised for decryption with this key and a zero IV before the
            // slots are filled.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // count is 1, so the loop runs once with step 0 and executes the case 0 block. That
            // block fills slots 0 through 13, exactly the 14 entries both arrays hold.
            int count = 1;
            for (int step = 0; step < count; step++) {
                switch (step) {
                    case 0:
                        // Each slot is produced by a helper class from a literal, a byte and an
                        // int argument; a later reads the result as Base64.
                        encodedStrings[0] = KeyTextDecoder.reveal("\u042c\u044b\u0426\u0449\u0456\u0438\u0458\u043a\u043f\u0461\u042c\u042e\u0424\u0425\u0430\u0419\u045c\u0423\u0438\u0434\u0459\u045d\u0425\u046f\u0461\u0443\u045b\u0474\u044b\u042c\u0456\u0430\u0478\u0465\u0451\u044c\u0457\u047d\u045c\u0469\u045a\u0469\u0457\u0441\u0452\u0481\u0477\u0478\u0458\u0446\u045c\u0467\u047d\u047b\u0452\u0453",
                                (byte) 14, 68);
                        encodedStrings[1] = PayloadDecoder.restore("\u04fc\u0532\u052e\u0530\u0534\u04ff\u051a\u054b\u0529\u051a\u0506\u050c\u0520\u054a\u050f\u0523\u0523\u0540\u0551\u0543\u0535\u0556\u051d\u051e",
                                (byte) 14, 70);
                        encodedStrings[2] = BlockDecoder.restore("\u050c\u053b\u0533\u04fd\u053b\u0514\u04fb\u0515\u0523\u054d\u0546\u051a\u0507\u0543\u051b\u0511\u050a\u0551\u054d\u051e\u0551\u0532\u0536\u0511\u053b\u054e\u0514\u0555\u0538\u0553\u0530\u0555\u0533\u0536\u051e\u054f\u0545\u053c\u0560\u0526\u055f\u0568\u052b\u055b\u052c\u052b\u0544\u0543\u0553\u0547\u056c\u053e\u054e\u0540\u053d\u053e",
                                (byte) 14, 70);
                        encodedStrings[3] = SegmentDecoder.unscramble("\u050c\u053b\u0533\u04fd\u053b\u0514\u04fb\u0515\u0523\u054d\u0543\u054d\u0520\u0509\u0548\u053b\u052a\u0529\u054f\u050c\u0538\u0545\u0511\u0545\u0535\u0532\u0519\u053a\u053c\u054a\u0513\u0558\u052e\u054d\u0551\u053c\u055e\u0546\u0527\u0542\u0562\u0561\u0563\u0532",
                                (byte) 14, 69);
                        encodedStrings[4] = FragmentDecoder.restore("\u0520\u052d\u0515\u053e\u051c\u0533\u051f\u0517\u0547\u054a\u04ff\u054e\u0520\u054e\u052c\u0542\u0530\u054d\u0554\u0521\u0540\u0522\u0552\u0542\u0553\u0546\u055c\u054f\u054f\u053c\u051e\u0518\u0564\u0523\u054d\u055c\u0560\u0569\u055e\u0526\u0566\u0563\u0560\u0568\u054c\u0549\u055f\u0570\u056d\u056a\u056f\u0574\u056f\u0540\u053d\u053e",
                                (byte) 14, 70);
                        encodedStrings[5] = ChunkDecoder.reveal("\u044b\u044b\u043a\u0443\u0437\u044e\u0430\u0416\u042b\u0420\u0443\u042d\u0444\u0438\u0432\u0448\u0424\u0431\u043a\u0443\u0445\u0444\u0466\u044f\u0468\u046e\u0447\u0466\u0445\u0453\u0462\u0443\u0460\u0456\u0445\u0448\u046f\u0445\u046f\u0471\u046e\u045c\u0462\u0447",
                                (byte) 14, 68);
                        encodedStrings[6] = DescriptorDecoder.unscramble("\u051b\u052f\u0530\u053e\u0506\u0503\u0549\u0548\u0518\u0524\u052e\u0545\u0545\u0509\u0510\u0544\u0553\u0554\u0515\u0521\u0546\u0540\u0516\u0523\u0512\u0530\u0538\u0549\u0552\u0534\u053d\u0530\u055d\u0536\u051f\u0523\u0520\u0569\u0542\u053a\u0544\u0537\u0524\u0532",
                                (byte) 14, 69);
                        encodedStrings[7] = SeparatorDecoder.restore("\u050e\u0531\u051d\u0535\u0539\u0532\u0507\u0542\u0518\u0547\u0536\u051d\u0541\u0542\u0519\u0553\u051f\u0552\u054a\u0522\u0517\u054f\u0538\u052f\u055b\u0524\u052a\u055a\u054e\u0557\u052f\u0562",
                                (byte) 14, 70);
                        encodedStrings[8] = SegmentDecoder.reveal("\u0423\u0446\u0432\u044a\u044e\u0447\u041c\u0457\u042d\u045c\u044b\u0432\u0456\u0457\u042e\u0468\u0434\u0467\u045f\u0437\u042c\u0462\u0467\u044e\u0439\u042d\u0463\u0450\u046b\u0450\u0476\u0467\u0450\u0441\u0432\u0437\u046d\u0472\u0434\u047b\u043b\u044a\u045a\u0447",
                                (byte) 14, 68);
                        encodedStrings[9] = PieceDecoder.decrypt("\u0411\u0428\u0432\u0447\u0446\u043a\u045f\u0460\u043c\u0451\u0457\u0442\u0439\u0450\u0459\u0465\u0423\u0427\u043b\u0445\u045a\u042d\u0464\u0425\u0446\u0442\u044a\u046e\u0432\u044e\u0477\u0449\u0451\u0477\u0447\u0454\u0475\u0433\u0447\u0450\u045e\u0480\u0462\u0447",
                                (byte) 14, 67);
                        encodedStrings[10] = TokenDecoder.decrypt("\u0454\u0438\u0423\u042d\u0437\u0433\u0455\u0455\u0412\u0435\u043e\u0427",
                                (byte) 14, 67);
                        encodedStrings[11] = BlockDecoder.decode("\u010d\u00c7\u0109\u00f6\u010e\u011a\u00ee\u00d5\u0110\u00d9\u00f5\u0109\u0121\u00fe\u00f4\u00f7\u00ee\u00f5\u0124\u00e4\u0124\u00f1\u00ee\u00ef",
                                (byte) 14, 66);
                        encodedStrings[12] = SliceDecoder.reveal("\u0425\u044b\u0433\u0433\u044b\u0458\u0437\u0457\u0461\u0458\u0414\u043d\u0420\u0460\u0462\u0419\u0455\u044a\u0424\u0424\u0454\u044b\u0436\u0425\u0439\u045f\u0473\u043e\u042b\u0462\u042e\u0464\u0466\u044d\u046f\u0479\u043a\u0455\u0437\u0457\u043c\u0476\u043d\u0447",
                                (byte) 14, 68);
                        encodedStrings[13] = ErrorTextDecoder.decode("\u0101\u00cd\u00e4\u00f4\u0101\u00fa\u00cc\u0110\u00f2\u00d5\u00e6\u00e3",
                                (byte) 14, 66);
                        break;
                    case 1:
                        encodedStrings[0] = PieceDecoder.decode("\u00e8\u0107\u00e2\u0105\u0112\u00f4\u0114\u00f6\u00fb\u011d\u00e8\u00ea\u00e0\u00e1\u00ec\u00d5\u0118\u00df\u00f4\u00f0\u0115\u0119\u00e1\u012b\u011d\u00ff\u0117\u0130\u0107\u00e8\u0112\u00ec\u0134\u0121\u010d\u0108\u0113\u0139\u0118\u0125\u0116\u0125\u0115\u010e\u012a\u0135\u011d\u013a\u0139\u0125\u0127\u0123\u0145\u0147\u010e\u010f",
                                (byte) 14, 66);
                        encodedStrings[1] = SeparatorDecoder.restore("\u04fc\u0532\u052e\u0530\u0534\u04ff\u051a\u054b\u0529\u051a\u0506\u054c\u050a\u054a\u0539\u0549\u0525\u050c\u0531\u0535\u0534\u0520\u0549\u0543\u0525\u053d\u0539\u053f\u052f\u0548\u0519\u0540",
                                (byte) 14, 70);
                        encodedStrings[2] = SeparatorDecoder.unmask("\u00dd\u010c\u0104\u00ce\u010c\u00e5\u00cc\u00e6\u00f4\u011e\u0117\u00eb\u00d8\u0114\u00ec\u00e2\u00db\u0122\u011e\u00ef\u0122\u0103\u0107\u00e2\u010c\u011f\u00e5\u0126\u0109\u0124\u0101\u0126\u0104\u0107\u00ef\u0120\u0116\u010d\u0131\u00f7\u0130\u0139\u00f9\u00fe\u0116\u0129\u011c\u0136\u010c\u00f7\u0124\u0136\u0104\u0111\u010e\u010f",
                                (byte) 14, 65);
                        encodedStrings[3] = ChunkDecoder.decrypt("\u0421\u0450\u0448\u0412\u0450\u0429\u0410\u042a\u0438\u0462\u0458\u0462\u0435\u041e\u045d\u0450\u043f\u043e\u0464\u0421\u044d\u045a\u0426\u045a\u044a\u0447\u042e\u044f\u0451\u045f\u0428\u046d\u0440\u0456\u0456\u045b\u0455\u042f\u0458\u0476\u0480\u0475\u0481\u045c\u0482\u043d\u044f\u0479\u047e\u0474\u0480\u045f\u0449\u0455\u0452\u0453",
                                (byte) 14, 67);
                        encodedStrings[4] = PartDecoder.reveal("\u0435\u0442\u042a\u0453\u0431\u0448\u0434\u042c\u045c\u045f\u0414\u0463\u0435\u0463\u0441\u0457\u0445\u0462\u0469\u0436\u0455\u0437\u0467\u0457\u0468\u045b\u0471\u0464\u0464\u0451\u0433\u042d\u0479\u0438\u0462\u0471\u0475\u047e\u0473\u043b\u047b\u0478\u0476\u045d\u046e\u0459\u0479\u0454\u0481\u0463\u043c\u0485\u048d\u048b\u0452\u0453",
                                (byte) 14, 68);
                        encodedStrings[5] = EntryDecoder.decrypt("\u044b\u044b\u043a\u0443\u0437\u044e\u0430\u0416\u042b\u0420\u0443\u042d\u0444\u0438\u0432\u0448\u0424\u0431\u043a\u0443\u0445\u0444\u0466\u044f\u0468\u046e\u0447\u0466\u0445\u0453\u0462\u0443\u0467\u046e\u046b\u0444\u044b\u044a\u0459\u044d\u043c\u0440\u0470\u0447",
                                (byte) 14, 67);
                        encodedStrings[6] = RecordDecoder.restore("\u051b\u052f\u0530\u053e\u0506\u0503\u0549\u0548\u0518\u0524\u052e\u0545\u0545\u0509\u0510\u0544\u0553\u0554\u0515\u0521\u0546\u0540\u0516\u0523\u0512\u0530\u0538\u0549\u0552\u0534\u053d\u0530\u0556\u0542\u0524\u0566\u0554\u0540\u0563\u053f\u053a\u0557\u0541\u0532",
                                (byte) 14, 70);
                        encodedStrings[7] = TokenDecoder.decode("\u00df\u0102\u00ee\u0106\u010a\u0103\u00d8\u0113\u00e9\u0118\u0107\u00ee\u0112\u0113\u00ea\u0124\u00f0\u0123\u011b\u00f3\u00e8\u011c\u0120\u0102\u00e4\u0103\u00fd\u00ec\u0111\u0101\u011f\u0125",
                                (byte) 14, 66);
                        encodedStrings[8] = SliceDecoder.restore("\u050e\u0531\u051d\u0535\u0539\u0532\u0507\u0542\u0518\u0547\u0536\u051d\u0541\u0542\u0519\u0553\u051f\u0552\u054a\u0522\u0517\u054d\u0552\u0539\u0524\u0518\u054e\u053b\u0556\u053b\u0561\u0552\u0560\u055a\u053a\u0563\u055d\u0539\u0524\u0522\u0569\u055e\u055e\u056c\u053f\u053b\u0572\u0540\u0552\u055c\u056d\u0557\u0536\u0576\u053d\u053e",
                                (byte) 14, 70);
                        encodedStrings[9] = ValueDecoder.decrypt("\u0411\u0428\u0432\u0447\u0446\u043a\u045f\u0460\u043c\u0451\u0457\u0442\u0439\u0450\u0459\u0465\u0423\u0427\u043b\u0445\u045a\u042d\u0464\u0425\u0446\u0442\u044a\u046e\u0432\u044e\u0477\u0449\u0473\u0459\u0456\u044f\u0454\u0453\u0437\u046c\u043b\u0477\u0480\u0447",
                                (byte) 14, 67);
                        encodedStrings[10] = PartDecoder.unscramble("\u0523\u0516\u04fd\u0500\u0530\u0508\u0539\u0527\u0541\u053f\u0509\u054f\u0549\u0543\u054a\u0525\u0505\u053c\u054d\u0557\u050e\u0546\u051d\u051e",
                                (byte) 14, 69);
                        encodedStrings[11] = ChunkDecoder.decrypt("\u0451\u040b\u044d\u043a\u0452\u045e\u0432\u0419\u0454\u041d\u0438\u0452\u045f\u0421\u045d\u0454\u0445\u043b\u0423\u0438\u046b\u0468\u0456\u045a\u042c\u045b\u046f\u0449\u042e\u044c\u0477\u0433",
                                (byte) 14, 67);
                        encodedStrings[12] = CipherTextDecoder.reveal("\u0425\u044b\u0433\u0433\u044b\u0458\u0437\u0457\u0461\u0458\u0414\u043d\u0420\u0460\u0462\u0419\u0455\u044a\u0424\u0424\u0454\u044b\u0436\u0425\u0439\u045f\u0473\u043e\u042b\u0462\u042e\u0464\u0443\u0441\u0464\u0453\u0455\u0448\u0453\u0455\u045b\u0440\u0470\u0447",
                                (byte) 14, 68);
                        encodedStrings[13] = LineDecoder.unscramble("\u0521\u052e\u0542\u0512\u0503\u0525\u0502\u053a\u0524\u0543\u0539\u053f\u050d\u050f\u052f\u050f\u052c\u0549\u0520\u0512\u054f\u0546\u051d\u051e",
                                (byte) 14, 69);
                        break;
                    case 2:
                        encodedStrings[0] = KeyTextDecoder.unscramble("\u053b\u0532\u0534\u0518\u04ff\u0502\u04fb\u0547\u0504\u052c\u0538\u054c\u0501\u054d\u0548\u054a\u0526\u050b\u052a\u051e\u0558\u0542\u0515\u0537\u050d\u0514\u0536\u0535\u0557\u0535\u051c\u0514",
                                (byte) 14, 69);
                        break;
                    case 4:
                        encodedStrings[0] = BlockDecoder.reveal("\u0421\u0430\u0413\u0438\u045c\u0438\u042d\u0448\u0420\u043e\u0422\u045c\u0444\u0451\u0420\u0437\u045d\u0457\u0444\u045a\u043d\u045b\u0432\u0433",
                                (byte) 14, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            // rethrow passes checked exceptions up without wrapping, which a static-initializer
            // call chain could not otherwise declare.
            throw rethrow(undeclared);
        }
    }

    /**
     * A null onlinePlayersMethod means the direct call worked at load, so the Bukkit API is used
     * as is; otherwise the reflective Player array is turned into a collection by
     * PlayerCollections.fromArray.
     */
    public static Collection<? extends Player> getOnlinePlayers() {
        if (onlinePlayersMethod == null) {
            return Bukkit.getServer().getOnlinePlayers();
        }
        try {
            // A result that is not a Player array throws ClassCastException, which the
            // ReflectiveOperationException catch below does not handle.
            return PlayerCollections.fromArray((Player[]) onlinePlayersMethod.invoke(Bukkit.getServer(),
                    new Object[onlinePlayersArgCount]));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(resolveString10(onlinePlayersErrorIndex & onlinePlayersErrorMask, onlinePlayersErrorKey), e);
        }
    }

    /**
     * Returns false when no configuration is available, because configMissingResult is 0.
     */
    public static boolean isConfigOptionEnabled() {
        YamlConfiguration configuration = getConfig();
        if (configuration == null) {
            return configMissingResult != 0;
        }
        // Returns true when either option is true. With first false and second true, !false &&
        // !true is false, so optionEnabledResult, which is 1, gives true. With both false,
        // optionDisabledResult, which is 0, gives false. Bukkit's getBoolean returns false for a
        // missing path.
        return !configuration.getBoolean(resolveString12(firstOptionIndex, firstOptionKey ^ firstOptionMask))
                && !configuration.getBoolean(resolveString13(secondOptionIndex, secondOptionKey ^ secondOptionMask))
                ? (optionDisabledResult & 1) != 0 : (optionEnabledResult & 1) != 0;
    }

    /**
     * T is inferred as RuntimeException at the call site and the cast is erased, so any Throwable,
     * checked or not, is thrown unchanged. The RuntimeException return type lets callers write
     * throw rethrow(x) to satisfy flow analysis.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 caches this method's call site: the first call links it through the bootstrap method,
     * and later calls reuse it.
     */
    private static String resolveString0(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linkage.site passes the lookup, a name and decoderType to c and stores the
                // returned MutableCallSite. A LinkageError, including the BootstrapMethodError
                // that site produces, is stored instead, so later calls rethrow that error without
                // retrying.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // The (String) cast is part of the invokeExact type, so the call type is exactly (int,
            // long) String. Linkage.site has already checked that the target has this type;
            // changing the cast or the argument types would throw WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Checked exceptions declared by a, such as BadPaddingException, reach the caller
            // unchanged through Linkage.pass.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the handle for c, which every resolveString method shares when it first links
     * its own cell.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ServerBridge.class, "c", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // A reflective lookup failure is converted to the matching LinkageError so it can
                // be cached and rethrown like any other link failure.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get rethrows a cached error, and that error propagates into the caller's LinkageError
        // catch, where it is cached in the caller's own cell too.
        return (MethodHandle) linked.get();
    }

    /**
     * The (Lookup, String, MethodType) Object shape must match c's declaration exactly for
     * findStatic to resolve it.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The (int, long) String type is both the requested call-site type and the type that
     * Linkage.site compares against the linked target.
     */
    private static MethodType decoderType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern as resolveString0 with cell 2; each resolveString method owns one cell, so
     * cells 0 and 2 through 14 hold call sites.
     */
    private static String resolveString1(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decoderType()), null);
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

    private static String resolveString2(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decoderType()), null);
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

    private static String resolveString3(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decoderType()), null);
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

    private static String resolveString4(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decoderType()), null);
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

    private static String resolveString5(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", decoderType()), null);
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

    private static String resolveString6(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", decoderType()), null);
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

    private static String resolveString7(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", decoderType()), null);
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

    /**
     * resolveString8 through resolveString12 pass the same name string as resolveString0 but own
     * separate cells, so each links its own call site; the name only affects c's error message.
     */
    private static String resolveString8(int index, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decoderType()), null);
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

    private static String resolveString9(int index, long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decoderType()), null);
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

    private static String resolveString10(int index, long key) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveString11(int index, long key) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String resolveString12(int index, long key) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14 is the last of the 15 cells in Linkage.cells.
     */
    private static String resolveString13(int index, long key) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * One immutable record per cell, holding either a linked object or the LinkageError raised
     * while linking it.
     */
    private static final class Linkage {
        /**
         * Fifteen cells: 0 and 2 through 14 for the resolveString methods, 1 for the bootstrap
         * handle. The atomic array lets concurrent first callers publish results without locks.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(15);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs a record only into an empty cell, and the following read
            // returns whichever record won, so racing threads all use the first stored result.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error is thrown again on every call, so a failed link is never retried.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // invokeWithArguments spreads the array into the bootstrap's (Lookup, String,
                // MethodType) parameters.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType; a target of any other type is rejected
                // here rather than failing later at invokeExact.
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
         * Requires a bootstrap that takes at least two parameters with a Lookup first. It then
         * passes the bootstrap result through an identity handle for the class in arguments[2],
         * which casts it and throws ClassCastException on a mismatch; that exception is wrapped
         * like any other.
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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError already present as the cause is returned as is instead of being
            // wrapped again.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the default; the checks below replace it with the
            // error matching IllegalAccessException, NoSuchMethodException or
            // NoSuchFieldException.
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
            // The cause is the reflective exception's own cause when present, otherwise the
            // exception itself, so the original stack stays reachable.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Same erased-cast rethrow as ServerBridge.rethrow, letting Throwables from
            // invokeExact leave the resolveString methods unchanged.
            throw (T) thrown;
        }
    }
}
