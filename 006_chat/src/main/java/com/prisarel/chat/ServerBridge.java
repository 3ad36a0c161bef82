/*
 * Gives the chat code a static facade over the Bukkit server. It schedules tasks through the
 * runtime of the registered BukkitChatBootstrap, builds name-derived UUIDs, kicks players from any
 * thread, reads a boolean flag and two configuration options by reflection, and lists online
 * players whether the server returns a collection or a Player[]. Text these features need is
 * fetched through linkedStringN calls, each of which links a per-slot call site via a bootstrap
 * method and invokes its (int, long) → String target. Method a decrypts entries of
 * encryptedStrings and caches them in decryptedStrings. The static initializer must complete
 * first, because it sizes both arrays, fills the table and resolves the reflective members later
 * methods test for null.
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
 * All members are static, so the class holds process-wide state: one scheduler reference, one
 * string cache and the reflective handles found at class load.
 */
public class ServerBridge {

    // Encoded string indices, decryption keys and constant results used below.
    private static long uuidPrefixKeyB;
    private static long configProviderKey;
    private static int asyncConsumerFlag;
    private static int configGetterMask;
    /**
     * Stays null when the direct getOnlinePlayers call works at class load; otherwise holds the
     * reflected method that getOnlinePlayers2 invokes instead.
     */
    private static final Method onlinePlayersMethod;
    private static long legacyFlagErrorKey;
    private static int configClassIndex;
    private static int flagClassIndex;
    private static int flagFieldIndex;
    /**
     * Null when the class or public field named by the decrypted strings cannot be found, in which
     * case isLegacyFlagSet reports false without touching reflection.
     */
    private static final Field legacyFlagField;
    private static int encryptedStringCount;
    private static int uuidPrefixIndex;
    private static int configProviderParamCount;
    private static int onlinePlayersErrorIndex;
    private static int optionsDisabledResult;
    private static long playersLookupErrorKeyA;
    /**
     * Lazily filled cache of decoded text, one slot per entry of encryptedStrings; a slot stays
     * null until method a first decodes it.
     */
    private static String[] decryptedStrings;
    private static long configClassKeyB;
    private static int decryptedStringCount;
    private static int noConfigResult;
    /**
     * Set in the same try block as configGetterMethod; if any lookup there fails, at least one of
     * the two stays null and isConfigEnabled returns its no-config result.
     */
    private static final Method configProviderMethod;
    private static int firstOptionIndex;
    private static long secondOptionKeyA;
    private static long secondOptionKeyB;
    private static int configGetterArgCount;
    private static int unsupportedResult;
    private static long playersMethodKey;
    private static long configErrorKeyB;
    private static int onlinePlayersErrorMask;
    private static int legacyFlagSetResult;
    private static int configProviderIndex;
    private static long configErrorKeyA;
    /**
     * Integer.reverse(0) is 0, so the sync scheduling methods pass false to schedule. The async
     * flags are Integer.reverse(Integer.MIN_VALUE), which is 1, so those methods pass true.
     */
    private static int syncConsumerFlag = Integer.reverse(0);
    private static int configProviderArgCount;
    private static long uuidPrefixKeyA;
    private static long onlinePlayersErrorKey;
    private static long firstOptionKeyA;
    private static int configGetterIndex;
    private static long playersLookupErrorKeyB;
    private static int playersMethodIndex;
    /**
     * Null until setScheduler runs; every run* method dereferences it, so calling one earlier
     * throws NullPointerException.
     */
    private static BukkitChatBootstrap scheduler;
    private static int configErrorIndex;
    private static int playersMethodParamCount;
    private static long firstOptionKeyB;
    private static long configGetterKey;
    private static long stringSeed;
    private static long flagFieldKey;
    private static int onlinePlayersArgCount;
    private static int playersLookupErrorIndex;
    private static int asyncRunnableFlag;
    private static int legacyFlagErrorIndex;
    private static long configClassKeyA;
    /**
     * Base64 text for each entry, written by initStrings; method a decodes from here, so it must
     * be filled before the first linkedStringN call.
     */
    private static String[] encryptedStrings;
    private static long flagClassKey;
    private static int legacyFlagUnsetResult;
    private static int configGetterParamCount;
    private static int syncRunnableFlag = Integer.reverse(0);
    private static int optionEnabledResult;
    private static final Method configGetterMethod;
    private static int legacyFlagErrorMask;
    private static int secondOptionIndex;

    static {
        // These values are written before initStrings and the reflective lookups below because
        // those steps read them as indices, keys and argument counts.
        asyncConsumerFlag = Integer.reverse(Integer.MIN_VALUE);
        asyncRunnableFlag = Integer.reverse(Integer.MIN_VALUE);
        onlinePlayersArgCount = Integer.reverse(0);
        onlinePlayersErrorIndex = Integer.reverse(0);
        // The pattern x >>> n | x << -n rotates right by n mod 32. For -1 every rotation is still
        // -1, so ANDing an index with this mask leaves it unchanged. The same holds for
        // configGetterMask and legacyFlagErrorMask.
        onlinePlayersErrorMask = -1 >>> 235 | -1 << -235;
        onlinePlayersErrorKey = Long.reverse(-4621740803462352544L);
        uuidPrefixIndex = Integer.reverse(Integer.MIN_VALUE);
        uuidPrefixKeyA = Long.reverse(8925086875668099424L);
        uuidPrefixKeyB = Long.reverse(-4323455642275676160L);
        // Rotating 4096 right by 12 gives 1: 4096 >>> 12 is 1, and 4096 << 20 overflows to 0. So
        // the set result has its low bit on. The unset result below rotates 0 and stays 0.
        legacyFlagSetResult = (4096 >>> 12 | 4096 << -12) & ~0;
        legacyFlagUnsetResult = 0 >>> 52 | 0 << -52;
        legacyFlagErrorIndex = 8 >>> 194 | 8 << -194;
        legacyFlagErrorMask = Integer.reverse(-1);
        legacyFlagErrorKey = Long.reverse(-4621740803462352544L);
        configProviderArgCount = Integer.reverse(0);
        configGetterArgCount = 0 >>> 61 | 0 << ~61 + 1;
        firstOptionIndex = 12288 >>> 140 | 12288 << ~140 + 1;
        firstOptionKeyA = Long.reverse(8925086875668099424L);
        firstOptionKeyB = Long.reverse(-4323455642275676160L);
        secondOptionIndex = Integer.reverse(536870912);
        secondOptionKeyA = Long.reverse(8925086875668099424L);
        secondOptionKeyB = Long.reverse(-4323455642275676160L);
        optionEnabledResult = Integer.reverse(Integer.MIN_VALUE);
        optionsDisabledResult = 0 >>> 76 | 0 << ~76 + 1;
        unsupportedResult = (0 >>> 181 | 0 << ~181 + 1) & ~0;
        configErrorIndex = (671088640 >>> 187 | 671088640 << -187) & ~0;
        configErrorKeyA = Long.reverse(8925086875668099424L);
        configErrorKeyB = Long.reverse(-4323455642275676160L);
        noConfigResult = Integer.reverse(0);
        // Rotating 851968 right by 16 gives 13, and Integer.reverse(-1342177280) below also gives
        // 13. Both string arrays therefore hold thirteen slots, matching indices 0 to 12.
        decryptedStringCount = (851968 >>> 48 | 851968 << ~48 + 1) & ~0;
        encryptedStringCount = Integer.reverse(-1342177280);
        playersMethodIndex = Integer.reverse(1610612736);
        playersMethodKey = Long.reverse(-4621740803462352544L);
        playersMethodParamCount = (0 >>> 102 | 0 << ~102 + 1) & ~0;
        playersLookupErrorIndex = 224 >>> 5 | 224 << -5;
        playersLookupErrorKeyA = Long.reverse(8925086875668099424L);
        playersLookupErrorKeyB = Long.reverse(-4323455642275676160L);
        configClassIndex = Integer.reverse(268435456);
        configClassKeyA = Long.reverse(8925086875668099424L);
        configClassKeyB = Long.reverse(-4323455642275676160L);
        configProviderIndex = Integer.reverse(-1879048192);
        configProviderKey = Long.reverse(-4621740803462352544L);
        configProviderParamCount = 0 >>> 225 | 0 << ~225 + 1;
        configGetterIndex = 327680 >>> 143 | 327680 << ~143 + 1;
        configGetterMask = -1 >>> 34 | -1 << ~34 + 1;
        configGetterKey = Long.reverse(-4621740803462352544L);
        configGetterParamCount = Integer.reverse(0);
        flagClassIndex = 2816 >>> 72 | 2816 << -72;
        flagClassKey = Long.reverse(-4621740803462352544L);
        flagFieldIndex = Integer.reverse(805306368);
        flagFieldKey = Long.reverse(-4621740803462352544L);
        // Both arrays must exist before initStrings, which writes into encryptedStrings, and
        // before the lookups below, whose names pass through decryptedStrings.
        decryptedStrings = new String[decryptedStringCount];
        encryptedStrings = new String[encryptedStringCount];
        // Any failure inside initStrings is rethrown unwrapped, which aborts class initialization
        // so no method of this class can be used afterwards.
        initStrings();
        Method tempOnlinePlayersMethod = null;
        try {
            // Probes the direct API. Any Throwable, not only a missing method, sends control to
            // the reflective fallback; a normal return leaves onlinePlayersMethod null.
            Bukkit.getServer().getOnlinePlayers();
        } catch (Throwable notAvailable) {
            // Falls back to a reflected method whose result is a Player[]
            try {
                // playersMethodParamCount is 0, so this asks for a public no-argument method on
                // Server.
                tempOnlinePlayersMethod = Server.class.getMethod(linkedString0(playersMethodIndex, playersMethodKey),
                        new Class[playersMethodParamCount]);
            } catch (Throwable lookupError) {
                // This exception propagates out of the static initializer, so the class fails to
                // load rather than running without a way to list players.
                throw new UnsupportedOperationException(linkedString1(playersLookupErrorIndex,
                        playersLookupErrorKeyA ^ playersLookupErrorKeyB), lookupError);
            }
        }
        onlinePlayersMethod = tempOnlinePlayersMethod;
        Method tempConfigGetterMethod = null;
        Method tempConfigProviderMethod = null;
        try {
            // The class, the provider method on Server and the getter are resolved in sequence. A
            // failure at any step leaves the later references null and is swallowed below.
            Class<?> registryClass = Class.forName(linkedString2(configClassIndex, configClassKeyA ^ configClassKeyB));
            tempConfigProviderMethod = Server.class.getMethod(linkedString3(configProviderIndex, configProviderKey),
                    new Class[configProviderParamCount]);
            tempConfigGetterMethod = registryClass.getMethod(linkedString4(configGetterIndex & configGetterMask,
                    configGetterKey), new Class[configGetterParamCount]);
        } catch (ReflectiveOperationException ignored) {
        }
        configProviderMethod = tempConfigProviderMethod;
        configGetterMethod = tempConfigGetterMethod;
        Field tempLegacyFlagField;
        try {
            // The field is read later with getBoolean(null), so it must be a static boolean; only
            // its lookup is guarded here.
            tempLegacyFlagField = Class.forName(linkedString6(flagClassIndex, flagClassKey))
                    .getField(linkedString5(flagFieldIndex, flagFieldKey));
        } catch (ReflectiveOperationException ignored) {
            tempLegacyFlagField = null;
        }
        legacyFlagField = tempLegacyFlagField;
    }

    /**
     * Precondition: setScheduler has been called. The sync and async variants differ only in the
     * boolean handed to schedule, false here as traced at syncRunnableFlag.
     */
    public static void runSyncRunnable(Runnable runnable) {
        scheduler.getRuntime().schedule(syncRunnableFlag != 0, runnable);
    }

    /**
     * Same as runSyncRunnable, but the task is a Consumer of TaskHandle, passed to the matching
     * schedule overload.
     */
    public static void runSyncConsumer(Consumer<TaskHandle> consumer) {
        scheduler.getRuntime().schedule(syncConsumerFlag != 0, consumer);
    }

    /**
     * Passes true, since asyncRunnableFlag is Integer.reverse(Integer.MIN_VALUE), which is 1.
     */
    public static void runAsyncRunnable(Runnable runnable) {
        scheduler.getRuntime().schedule(asyncRunnableFlag != 0, runnable);
    }

    /**
     * Consumer counterpart of runAsyncRunnable, also passing true.
     */
    public static void runAsyncConsumer(Consumer<TaskHandle> consumer) {
        scheduler.getRuntime().schedule(asyncConsumerFlag != 0, consumer);
    }

    /**
     * Stores the bootstrap whose getRuntime the run* methods call on each use, so a later call
     * replaces it for all subsequent scheduling. It is a plain static field with no
     * synchronization.
     */
    public static void setScheduler(BukkitChatBootstrap sc) {
        scheduler = sc;
    }

    /**
     * Builds a name-based version 3 (MD5) UUID from the UTF-8 bytes of a decrypted prefix followed
     * by the name. The same name always maps to the same UUID, and names differing only in case
     * map to different ones.
     */
    public static UUID offlineUuid(String playerName) {
        return UUID.nameUUIDFromBytes((linkedString7(uuidPrefixIndex, uuidPrefixKeyA ^ uuidPrefixKeyB) + playerName)
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns a future that completes with null once the kick has run or when the player is
     * already offline. It is never completed exceptionally, so if kickPlayer throws inside the
     * scheduled task, the future stays incomplete.
     */
    public static CompletableFuture<Void> kickPlayer(Player player, String reason) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        // An offline player needs no kick, so the future is returned already complete.
        if (!player.isOnline()) {
            future.complete(null);
            return future;
        }
        // On the primary thread the kick runs at once and the future is complete on return.
        // Elsewhere the work goes to runSyncRunnable, and the caller gets a future that completes
        // when that task runs.
        if (Bukkit.getServer().isPrimaryThread()) {
            player.kickPlayer(reason);
            future.complete(null);
        } else {
            runSyncRunnable(() -> {
                player.kickPlayer(reason);
                future.complete(null);
            });
        }
        return future;
    }

    /**
     * Because && binds tighter than ?:, the set result applies only when the field exists and
     * holds true. With the constants traced above, this returns true in that case and false
     * otherwise, including when the field was not found.
     */
    public static boolean isLegacyFlagSet() {
        try {
            return legacyFlagField != null
                    && legacyFlagField.getBoolean(null) ? 1 == (legacyFlagSetResult & 1) :
                    1 == (legacyFlagUnsetResult & 1);
        } catch (ReflectiveOperationException e) {
            // Only the checked IllegalAccessException is caught here. Unchecked exceptions from
            // getBoolean, such as IllegalArgumentException for a non-boolean field, pass through
            // unwrapped.
            throw new RuntimeException(linkedString12(legacyFlagErrorIndex & legacyFlagErrorMask, legacyFlagErrorKey), e);
        }
    }

    /**
     * Returns true when either of two boolean options in the YAML configuration, obtained
     * reflectively from the server, reads true, and false when both read false.
     */
    public static boolean isConfigEnabled() {
        if (configProviderMethod == null || configGetterMethod == null) {
            // noConfigResult is Integer.reverse(0), which is 0, so a missing provider or getter
            // yields false.
            return noConfigResult != 0;
        }

        try {
            Server server = Bukkit.getServer();
            // Both calls pass zero-length argument arrays because the arg counts are 0. The
            // getter's result is cast to YamlConfiguration, and any other type throws
            // ClassCastException, which is not caught here.
            Object configInstance = configProviderMethod.invoke(server, new Object[configProviderArgCount]);
            YamlConfiguration yamlConfiguration = (YamlConfiguration) configGetterMethod
                    .invoke(configInstance, new Object[configGetterArgCount]);
            // The second option is read only when the first reads false, because &&
            // short-circuits.
            if (!yamlConfiguration.getBoolean(linkedString8(firstOptionIndex, firstOptionKeyA ^ firstOptionKeyB)) &&
                    !yamlConfiguration.getBoolean(linkedString9(secondOptionIndex, secondOptionKeyA ^ secondOptionKeyB))) {
                // optionsDisabledResult rotates 0 and stays 0, giving false. optionEnabledResult
                // below is Integer.reverse(Integer.MIN_VALUE), which is 1, giving true.
                return 1 == (optionsDisabledResult & 1);
            } else {
                return 1 == (optionEnabledResult & 1);
            }
        } catch (ReflectiveOperationException e) {
            // Method.invoke wraps what the target throws in InvocationTargetException. An
            // UnsupportedOperationException from the provider or getter is therefore found as the
            // cause and mapped to false, since unsupportedResult is 0.
            if (e.getCause() instanceof UnsupportedOperationException) {
                return unsupportedResult != 0;
            }
            // Any other reflective failure, including IllegalAccessException, is wrapped in a
            // RuntimeException whose message is a decrypted string.
            throw new RuntimeException(linkedString10(configErrorIndex, configErrorKeyA ^ configErrorKeyB), e);
        }
    }

    /**
     * Uses the server's own collection when the direct API worked at class load; otherwise
     * converts the Player[] from the reflected method through SetView.of.
     */
    public static Collection<? extends Player> getOnlinePlayers2() {
        if (onlinePlayersMethod == null) {
            return Bukkit.getServer().getOnlinePlayers();
        }
        try {
            // A result that is not a Player[] throws ClassCastException, which is unchecked and
            // not caught below.
            return SetView.of((Player[]) onlinePlayersMethod.invoke(Bukkit.getServer(),
                    new Object[onlinePlayersArgCount]));
        } catch (ReflectiveOperationException e) {
            // onlinePlayersErrorMask is -1, so the index passed is onlinePlayersErrorIndex
            // unchanged.
            throw new RuntimeException(linkedString11(onlinePlayersErrorIndex & onlinePlayersErrorMask,
                    onlinePlayersErrorKey), e);
        }
    }

    /**
     * The (int, long) → String type every linkedStringN call site must have; invokeExact in those
     * methods relies on this exact shape.
     */
    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    /**
     * Slot 1 of cells caches the bootstrap handle, and only the first stored result is kept. A
     * failed lookup is converted and cached too, so later calls rethrow the same LinkageError
     * without retrying.
     */
    private static MethodHandle bootstrapHandle() {
        int slot = 1;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(slot);
        if (linkage == null) {
            try {
                // findStatic needs both the name and bootstrapType's exact shape to match; a
                // mismatch lands in the catch below as NoSuchMethodException.
                linkage = CallSiteLinkage.keep(slot,
                        MethodHandles.lookup().findStatic(ServerBridge.class,
                                "",
                                bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // failure turns the reflective exception into the matching LinkageError subclass
                // so it can be stored and rethrown by get.
                linkage = CallSiteLinkage.keep(slot,
                        null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                // LinkageErrors such as NoClassDefFoundError are stored as they are.
                linkage = CallSiteLinkage.keep(slot,
                        null, e);
            }
        }
        // get throws the stored error if there is one, so each caller after a failed lookup sees
        // the same LinkageError.
        return (MethodHandle) linkage.get();
    }

    /**
     * Resolves a static target by name and descriptor, adapts it with asType to the requested type
     * and wraps it in a MutableCallSite. CallSiteLinkage.site then checks that the target type
     * equals the requested one.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // asType inserts any conversions needed between the found method's type and the
            // call-site type. If no conversion exists it throws WrongMethodTypeException, which
            // the catch below wraps.
            MethodHandle target = lookup.findStatic(ServerBridge.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringRecord.decode("", (byte) 88, 65),
                            ServerBridge.class.getClassLoader()))
                    .asType(type);
            return new MutableCallSite(target);
        } catch (Exception e) {
            // The message joins decrypted text with the requested name and type. Because this is a
            // RuntimeException and not an Error, CallSiteLinkage.site wraps it in a
            // BootstrapMethodError.
            throw new RuntimeException(StringArchive.recover("", (byte) 88, 70) + name
                    + StringTableHelper6.decode("", (byte) 88, 65) + type.toString(), e);
        }
    }

    /**
     * Derives an 8-byte key from stringSeed, initializes a decrypting cipher with a zero IV, and
     * fills encryptedStrings with Base64 entries. It must run before any linkedStringN call,
     * because method a reads those entries.
     */
    private static void initStrings() {
        try {
            stringSeed = 472118986950196190L;
            // Key bytes are taken most significant first. Byte 0 is key >>> 56, and byte i is key
            // shifted left by 8·i and then right by 56; for i = 1, the top byte is dropped and the
            // next one kept.
            long key = stringSeed ^ 0x8f946e63ba8688c9L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // The IV is eight zero bytes, the same value method a uses.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int stringPartCount = 1;
            // Case 0 writes slots 0 to 12 of encryptedStrings, filling all thirteen slots sized
            // from encryptedStringCount.
            for (int k = 0; k < stringPartCount; k++) {
                switch (k) {
                    case 0:
                        encryptedStrings[0] = StringSourceHelper6.restore("", (byte) 98, 68);
                        encryptedStrings[1] = StringStore.decode("", (byte) 98, 65);
                        encryptedStrings[2] = StringArchive.reveal("", (byte) 98, 67);
                        encryptedStrings[3] = StringBundleHelper6.decode("", (byte) 98, 65);
                        encryptedStrings[4] = StringCatalog.unpack("", (byte) 98, 66);
                        encryptedStrings[5] = StringDepot.reveal("", (byte) 98, 67);
                        encryptedStrings[6] = StringLedger.restore("", (byte) 98, 68);
                        encryptedStrings[7] = StringRegistry.unmask("", (byte) 98, 69);
                        encryptedStrings[8] = StringArchive.restore("", (byte) 98, 68);
                        encryptedStrings[9] = StringArchive.unmask("", (byte) 98, 69);
                        encryptedStrings[10] = StringRegistry.restore("", (byte) 98, 68);
                        encryptedStrings[11] = StringTableHelper6.decode("", (byte) 98, 65);
                        encryptedStrings[12] = StringVault.recover("", (byte) 98, 70);
                        break;
                    case 1:
                        encryptedStrings[0] = StringCache.unmask("", (byte) 98, 69);
                        encryptedStrings[1] = StringSourceHelper6.recover("", (byte) 98, 70);
                        encryptedStrings[2] = StringBundleHelper6.recover("", (byte) 98, 70);
                        encryptedStrings[3] = StringRegistry.restore("", (byte) 98, 68);
                        encryptedStrings[4] = StringReserve.decode("", (byte) 98, 65);
                        encryptedStrings[5] = StringShelf.unpack("", (byte) 98, 66);
                        encryptedStrings[6] = StringDepot.reveal("", (byte) 98, 67);
                        encryptedStrings[7] = StringStock.unpack("", (byte) 98, 66);
                        encryptedStrings[8] = StringCatalog.unmask("", (byte) 98, 69);
                        encryptedStrings[9] = StringPool.unpack("", (byte) 98, 66);
                        encryptedStrings[10] = StringRepository.restore("", (byte) 98, 68);
                        encryptedStrings[11] = StringCollection.unmask("", (byte) 98, 69);
                        encryptedStrings[12] = StringDirectory.decode("", (byte) 98, 65);
                        break;
                    case 2:
                        encryptedStrings[0] = StringIndex.recover("", (byte) 98, 70);
                        break;
                    case 4:
                        encryptedStrings[0] = StringList.recover("", (byte) 98, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e3) {
            // rethrow throws the original Throwable unwrapped, even a checked one. From the static
            // initializer it surfaces as ExceptionInInitializerError unless it is already an
            // Error.
            throw rethrow(e3);
        }
    }

    /**
     * Returns a string through the call site cached in cells slot 0. The first call links it
     * through bootstrapHandle and site, storing either the CallSite or the LinkageError, and later
     * calls reuse that entry. invokeExact demands the (int, long) → String type exactly, so the
     * String cast and the argument types must stay as written, or a WrongMethodTypeException
     * follows.
     */
    private static String linkedString0(int value, long key) {
        int index = 0;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(index);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(index,
                        CallSiteLinkage.site(bootstrapHandle(),
                                MethodHandles.lookup(), "",
                                stringSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(index,
                        null, e);
            }
        }
        try {
            // Exceptions from the target, including checked ones, leave through pass unchanged
            // rather than wrapped.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Same linkage and invocation as linkedString0, on cells slot 2. Slot 1 belongs to
     * bootstrapHandle, so each of these methods owns a distinct slot from 0 to 13.
     */
    private static String linkedString1(int value, long key) {
        int index = 2;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(index);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(index,
                        CallSiteLinkage.site(bootstrapHandle(),
                                MethodHandles.lookup(), "",
                                stringSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(index,
                        null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Same pattern on slot 3; the static initializer uses it to name the class passed to
     * Class.forName.
     */
    private static String linkedString2(int value, long key) {
        int index = 3;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(index);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(index,
                        CallSiteLinkage.site(bootstrapHandle(),
                                MethodHandles.lookup(), "",
                                stringSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(index,
                        null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Slot 4; supplies the provider method name looked up on Server.
     */
    private static String linkedString3(int value, long key) {
        int index = 4;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(index);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(index,
                        CallSiteLinkage.site(bootstrapHandle(),
                                MethodHandles.lookup(), "",
                                stringSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(index,
                        null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Slot 5; supplies the getter name looked up on the class from slot 3.
     */
    private static String linkedString4(int value, long key) {
        int index = 5;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(index);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(index,
                        CallSiteLinkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                stringSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(index,
                        null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Slot 6; supplies the public field name read by isLegacyFlagSet.
     */
    private static String linkedString5(int value, long key) {
        int index = 6;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(index);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(index,
                        CallSiteLinkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                stringSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(index,
                        null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Slot 7; supplies the class that declares that field.
     */
    private static String linkedString6(int value, long key) {
        int index = 7;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(index);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(index,
                        CallSiteLinkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                stringSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(index,
                        null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Slot 8; supplies the prefix that offlineUuid hashes ahead of the player name.
     */
    private static String linkedString7(int value, long key) {
        int index = 8;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(index);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(index,
                        CallSiteLinkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                stringSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(index,
                        null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Slot 9; the first option key read in isConfigEnabled.
     */
    private static String linkedString8(int value, long key) {
        int index = 9;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(index);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(index,
                        CallSiteLinkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                stringSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(index,
                        null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Slot 10; the second option key read in isConfigEnabled.
     */
    private static String linkedString9(int value, long key) {
        int index = 10;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(index);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(index,
                        CallSiteLinkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                stringSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(index,
                        null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Slot 11; the message for reflective failures in isConfigEnabled.
     */
    private static String linkedString10(int value, long key) {
        int index = 11;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(index);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(index,
                        CallSiteLinkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                stringSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(index,
                        null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Slot 12; the message for reflective failures in getOnlinePlayers2.
     */
    private static String linkedString11(int value, long key) {
        int index = 12;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(index);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(index,
                        CallSiteLinkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                stringSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(index,
                        null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * Slot 13, the last of the fourteen cells; the message for reflective failures in
     * isLegacyFlagSet.
     */
    private static String linkedString12(int value, long key) {
        int index = 13;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(index);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(index,
                        CallSiteLinkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                stringSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(index,
                        null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value, key);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * The (Lookup, name, type) → Object shape used to find the bootstrap method; site passes its
     * arguments in that order.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameterTypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameterTypes);
    }

    /**
     * Holds either a linked value or the LinkageError met while linking it, so one stored outcome
     * decides every later call for its slot.
     */
    private static final class CallSiteLinkage {

        /**
         * Fourteen slots: 0 and 2 to 13 for the linkedStringN methods, and 1 for the bootstrap
         * handle. The atomic array lets racing threads agree on one entry per slot.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(14);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only while the slot is still null, and the re-read returns whatever
         * is there. A thread that loses a race gets the winner's entry, and its own is dropped.
         */
        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        /**
         * Rethrows the stored error on every call instead of retrying the link.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and accepts the result only if it is a
         * CallSite whose target type equals args[2]. Errors pass through; anything else becomes a
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object callSite = bootstrap.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType, so a target of any other type fails here,
                // before invokeExact could fail.
                if (!((CallSite) callSite).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Checks that the bootstrap takes at least two parameters with a Lookup first, calls it,
         * and passes the result through an identity handle for the Class in args[2], which
         * converts or rejects it as that type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. A LinkageError cause is returned as is.
         * Otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException map to
         * their Error counterparts, and anything else maps to IncompatibleClassChangeError. For
         * example, a NoSuchMethodException without a cause becomes a NoSuchMethodError whose cause
         * is that exception.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            // initCause can be called here because each error was just constructed with a message
            // only and has no cause yet.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * The unchecked cast to T erases to Throwable, so any Throwable, checked or not, is thrown
         * as is. The RuntimeException return type lets callers write throw pass(e), so the
         * compiler sees the branch end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    // Resolved by name from bootstrapCallSite; decrypts and caches one string.
    private static String a(int index, long seed)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Each call rebuilds the key from its seed, but the seed matters only on the first call
        // for an index, since later calls return the cached text.
        long key = seed ^ 0x23L ^ 0x8f946e63ba8688c9L;
        // Decryption happens only on the first request for an index; afterwards the cached text is
        // returned.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failure to obtain the cipher or key factory is reported without the original
                // exception attached as cause.
                throw new RuntimeException(StringCollection.recover("", (byte) 42, 70));
            }
            // Bytes are packed most significant first, as in initStrings.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int j = 1; j < 8; j++) {
                keyBytes[j] = (byte) (key << j * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded before decryption, and the plaintext is read as UTF-8. A
            // null entry throws NullPointerException from decode.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * Same unchecked-throw technique as CallSiteLinkage.pass, used by initStrings.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

}
