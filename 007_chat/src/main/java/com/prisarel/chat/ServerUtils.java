/*
 * Static helpers for a Bukkit chat plugin: they hand tasks to the dispatcher of an injected
 * BukkitPluginHost, read a static boolean found by reflection, build name-based UUIDs, kick
 * players from any thread, list online players whether the server returns a collection or an
 * array, and read two booleans from a server YAML configuration. The static initializer derives
 * its numeric constants, fills encryptedStrings, and then resolves reflective handles whose member
 * names come from resolveStringN calls. Each resolveStringN links a MutableCallSite once through
 * bootstrapCallSite, then calls method a, which DES-decrypts a Base64 entry by index and caches
 * it. CallSiteLinker keeps each linked site or linkage error in an atomic array, so linking is
 * attempted only once per cell. setScheduler must run before any run* method or kickPlayerAsync
 * off the primary thread.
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

public class ServerUtils {
    private static int mainThreadMask;
    private static int runSyncFlag;
    /**
     * Set only through setScheduler; each run* method dereferences it, so it throws
     * NullPointerException while it is still null.
     */
    private static BukkitPluginHost scheduler;
    /**
     * Static boolean field read by isFolia; null when the class or field lookup in the static
     * initializer fails.
     */
    private static final Field foliaFieldHandle;
    private static int consumerSyncFlag;
    private static long seedLongA;
    private static int configIntA;
    private static long seedLongB;
    private static long seedLongC;
    private static int intFlagA;
    private static int intMask;
    private static int intFlagB;
    private static int disabledFlag;
    private static int unsupportedFlag;
    private static int intMaskB;
    private static long seedLongD;
    private static int intMaskC;
    private static long keyLongA;
    private static int zeroArgCount;
    /**
     * Getter invoked on the object returned by serverGetterMethod and expected to return a
     * YamlConfiguration; null if any of the three lookups at or before it fails.
     */
    private static final Method configGetterMethod;
    private static int encryptedStringCount;
    private static int intFlagC;
    private static long keyLongB;
    private static long seedLongE;
    private static long keyLongC;
    private static int falseFlag;
    private static int errorCodeF;
    private static int intFlagD;
    private static int intMaskD;
    private static int intFlagE;
    private static int runAsyncFlag;
    private static long keyLongD;
    /**
     * Reversing 0 gives 0, so runWithPlayers always passes false to dispatch.
     */
    private static int consumerAsyncFlag = Integer.reverse(0);
    private static int boolFlagN;
    private static long seedLongF;
    private static int flagY;
    private static int zeroArgCountB;
    /**
     * Cache of plain strings indexed like encryptedStrings; a null entry means method a has not
     * decrypted that index yet.
     */
    private static String[] decryptedStrings;
    private static int trueFlag;
    private static long keyLongE;
    private static int emptyArgCountC;
    private static long keyLongF;
    private static int prefixIntMask;
    private static int zeroArgCountD;
    private static long keyLongG;
    private static int intFlagF;
    private static int intMaskE;
    private static int intFlagG;
    private static int zeroArgCountE;
    private static int noFlagAd;
    private static long decryptionKeyLong;
    private static long seedLongG;
    /**
     * No-arg Server method; its result is the receiver for configGetterMethod.
     */
    private static final Method serverGetterMethod;
    /**
     * Non-null only when the direct getOnlinePlayers call failed during class initialization;
     * getOnlinePlayers2 then calls this array-returning method instead.
     */
    private static final Method onlinePlayersMethod;
    private static long keyLongH;
    private static int stringCount;
    /**
     * Base64 ciphertexts filled by initStrings and read by method a at the same index.
     */
    private static String[] encryptedStrings;
    private static int intFlagH;
    private static long seedLongH;
    private static long keyLongI;
    private static long keyLongJ;
    private static int intFlagI;

    static {
        // Each x >>> n | x << -n pair rotates x right by n mod 32, and ~n + 1 equals -n. Rotating
        // or reversing 0 always gives 0, so runAsyncFlag, every zeroArgCount field,
        // emptyArgCountC, errorCodeF, falseFlag, flagY, unsupportedFlag, noFlagAd and configIntA
        // are all 0.
        runAsyncFlag = 0 >>> (int)Long.parseLong("00110000", 2) | 0 << -(int)Long.parseLong("00110000", 2);
        // Parsing 2^31 as a long and casting it to int gives Integer.MIN_VALUE. Negating that
        // leaves it unchanged, and Integer.reverse moves its single top bit to bit 0, so
        // consumerSyncFlag (and trueFlag below) is 1.
        consumerSyncFlag = Integer.reverse(-(int)Long.parseLong("10000000000000000000000000000000", 2));
        // 203 mod 32 is 11, so 2048 >>> 11 is 1. The left shift by -203, which is 21 mod 32,
        // pushes 2^11 to 2^32 and overflows to 0. runSyncFlag is therefore 1.
        runSyncFlag = 2048 >>> 203 | 2048 << ~203 + 1;
        zeroArgCount = 0 >>> (int)Long.parseLong("00101111", 2) | 0 << ~(int)Long.parseLong("00101111", 2) + (int)Long.parseLong("1", 2);
        errorCodeF = Integer.reverse(0);
        keyLongA = Long.reverse(7231818426545168653L);
        keyLongJ = Long.reverse(8791026472627208192L);
        prefixIntMask = (131072 >>> 209 | 131072 << ~209 + 1) & ~0;
        intMask = Integer.reverse(-(int)Long.parseLong("1", 2));
        keyLongD = Long.reverse(2187786843890213133L);
        trueFlag = Integer.reverse(-(int)Long.parseLong("10000000000000000000000000000000", 2));
        falseFlag = Integer.reverse(0);
        boolFlagN = (256 >>> 135 | 256 << -135) & ~0;
        keyLongH = Long.reverse(2187786843890213133L);
        zeroArgCountE = 0 >>> (int)Long.parseLong("10000100", 2) | 0 << -(int)Long.parseLong("10000100", 2);
        emptyArgCountC = 0 >>> ~(int)Long.parseLong("1000111", 2) + (int)Long.parseLong("1", 2) | 0 << ~(int)Long.parseLong("1000111", 2) + (int)Long.parseLong("1", 2);
        intFlagD = (384 >>> 167 | 384 << ~167 + 1) & ~0;
        keyLongE = Long.reverse(7231818426545168653L);
        keyLongB = Long.reverse(8791026472627208192L);
        intMaskE = Integer.reverse((int)Long.parseLong("00100000000000000000000000000000", 2));
        intMaskB = (-1 >>> 100 | -1 << -100) & ~0;
        seedLongH = Long.reverse(2187786843890213133L);
        disabledFlag = (16 >>> 228 | 16 << -228) & ~0;
        flagY = Integer.reverse(0);
        unsupportedFlag = (0 >>> 247 | 0 << ~247 + 1) & ~0;
        intFlagF = Integer.reverse(-1610612736);
        seedLongC = Long.reverse(7231818426545168653L);
        keyLongF = Long.reverse(8791026472627208192L);
        noFlagAd = (0 >>> 44 | 0 << -44) & ~0;
        stringCount = 6815744 >>> ~(int)Long.parseLong("10101101", 2) + (int)Long.parseLong("1", 2) | 6815744 << -(int)Long.parseLong("10101101", 2);
        encryptedStringCount = Integer.reverse(-1342177280);
        intFlagH = Integer.reverse(1610612736);
        intFlagI = Integer.reverse(-(int)Long.parseLong("1", 2));
        seedLongE = Long.reverse(2187786843890213133L);
        zeroArgCountB = 0 >>> ~(int)Long.parseLong("10111000", 2) + (int)Long.parseLong("1", 2) | 0 << -(int)Long.parseLong("10111000", 2);
        mainThreadMask = Integer.reverse(-536870912);
        keyLongG = Long.reverse(7231818426545168653L);
        seedLongB = Long.reverse(8791026472627208192L);
        intMaskD = (2097152 >>> 146 | 2097152 << -146) & ~0;
        keyLongC = Long.reverse(7231818426545168653L);
        keyLongI = Long.reverse(8791026472627208192L);
        intFlagC = Integer.reverse(-1879048192);
        seedLongD = Long.reverse(2187786843890213133L);
        zeroArgCountD = Integer.reverse(0);
        intFlagB = Integer.reverse(1342177280);
        intMaskC = Integer.reverse(-(int)Long.parseLong("1", 2));
        seedLongA = Long.reverse(2187786843890213133L);
        configIntA = 0 >>> (int)Long.parseLong("10001001", 2) | 0 << -(int)Long.parseLong("10001001", 2);
        intFlagA = Integer.reverse(-805306368);
        intFlagE = Integer.reverse(-(int)Long.parseLong("1", 2));
        seedLongF = Long.reverse(2187786843890213133L);
        intFlagG = (24 >>> 97 | 24 << -97) & ~0;
        seedLongG = Long.reverse(2187786843890213133L);
        // Both arrays must exist before initStrings writes encryptedStrings and before method a
        // checks decryptedStrings for null.
        decryptedStrings = new String[stringCount];
        encryptedStrings = new String[encryptedStringCount];
        // Must precede every resolveStringN call below, since method a decrypts from
        // encryptedStrings.
        initStrings();
        Method method = null;
        try {
            // Probe call: if it returns normally, onlinePlayersMethod stays null and
            // getOnlinePlayers2 keeps using the direct call. Any Throwable here switches to the
            // reflective lookup.
            Bukkit.getServer().getOnlinePlayers();
        } catch (Throwable e1) {
            try {
                // The method name comes from the string table; zeroArgCountB is 0, so the
                // parameter list is empty.
                method = Server.class.getMethod(resolveString0(intFlagH & intFlagI, seedLongE), new Class[zeroArgCountB]);
            } catch (Throwable e2) {
                // An exception escaping a static initializer fails class initialization: the first
                // use gets ExceptionInInitializerError and later uses get NoClassDefFoundError.
                throw new UnsupportedOperationException(resolveString1(mainThreadMask, keyLongG ^ seedLongB), e2);
            }
        }
        onlinePlayersMethod = method;
        Method method1 = null;
        Method objectMethod = null;
        try {
            // All three lookups share one try, so a failure leaves only the handles looked up
            // after it null. isConfigFlagSet needs both handles and otherwise returns false.
            Class lookedUp = Class.forName(resolveString2(intMaskD, keyLongC ^ keyLongI));
            objectMethod = Server.class.getMethod(resolveString3(intFlagC, seedLongD), new Class[zeroArgCountD]);
            method1 = lookedUp.getMethod(resolveString4(intFlagB & intMaskC, seedLongA), new Class[configIntA]);
        } catch (ReflectiveOperationException e1) {
        }
        serverGetterMethod = objectMethod;
        configGetterMethod = method1;
        Field field;
        try {
            // getField finds only public fields; any reflective failure leaves the handle null,
            // which isFolia reads as false.
            field = Class.forName(resolveString6(intFlagA & intFlagE, seedLongF)).getField(resolveString5(intFlagG, seedLongG));
        } catch (ReflectiveOperationException e1) {
            field = null;
        }
        foliaFieldHandle = field;
    }

    /**
     * runSyncFlag is 1, so the dispatcher receives true.
     */
    public static void runTask(Runnable task) {
        scheduler.getDispatcher().dispatch(runSyncFlag != 0, task);
    }

    public static boolean isFolia() {
        try {
            // getBoolean(null) reads a static field. trueFlag & 1 is 1, which yields true, and
            // falseFlag & 1 is 0, which yields false. IllegalAccessException is a
            // ReflectiveOperationException, so it is wrapped here.
            return foliaFieldHandle != null && foliaFieldHandle.getBoolean(null) ? (trueFlag & 1) != 0 : (falseFlag & 1) != 0;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(resolveString7(boolFlagN, keyLongH), e);
        }
    }

    public static UUID offlineUuid(String name) {
        // nameUUIDFromBytes builds a version 3 (MD5) UUID from the prefix plus the name in UTF-8,
        // so the same name always maps to the same UUID. Names that differ only in case give
        // different bytes and therefore different UUIDs.
        return UUID.nameUUIDFromBytes((resolveString8(prefixIntMask & intMask, keyLongD) + name).getBytes(StandardCharsets.UTF_8));
    }

    private static void initStrings() {
        try {
            decryptionKeyLong = -5726720204257805786L;
            // Mixes the fixed long with a constant; the result supplies the eight DES key bytes
            // below.
            long key = decryptionKeyLong ^ 0x9d5470d49f59dbeaL;

            Cipher cipher = Cipher.getInstance(new String(new byte[]{ }, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{ }, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Big-endian split: shifting left by 8 * i and then right by 56 isolates byte i. For
            // example, 0x0102030405060708L yields bytes 01 through 08.
            keyBytes[0] = (byte)(key >>> 56);
            for (int byteIndex = 1; byteIndex < 8; byteIndex++) {
                keyBytes[byteIndex] = (byte)(key << byteIndex * 8 >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            int count = 1;
            // Writes table entries by index before any lookup runs; each entry is later
            // Base64-decoded and decrypted by method a.
            for (int step = 0; step < count; step++) {
                switch (step) {
                    case 0:
                        encryptedStrings[0] = StringDecoder12.unscramble("", (byte)113, 67);
                        encryptedStrings[1] = StringDecoderA.reveal("", (byte)113, 69);
                        encryptedStrings[2] = MethodTypeDecoder.restore("", (byte)113, 70);
                        encryptedStrings[3] = StringDecoder12.reveal("", (byte)113, 69);
                        encryptedStrings[4] = DefaultKeys.decode("", (byte)113, 65);
                        encryptedStrings[5] = ClickStringDecryptor.decode("", (byte)113, 65);
                        encryptedStrings[6] = StringDecoderA.decrypt("", (byte)113, 66);
                        encryptedStrings[7] = ErrorTextDecoder.unscramble("", (byte)113, 67);
                        encryptedStrings[8] = StringDecoderQ.unmask("", (byte)113, 68);
                        encryptedStrings[9] = StringDecoder14.decrypt("", (byte)113, 66);
                        encryptedStrings[10] = StringDecoder.restore("", (byte)113, 70);
                        encryptedStrings[11] = DefaultKeys.decode("", (byte)113, 65);
                        encryptedStrings[12] = DefaultKeys.unscramble("", (byte)113, 67);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoder26.unscramble("", (byte)113, 67);
                        encryptedStrings[1] = ClickStringDecryptor.reveal("", (byte)113, 69);
                        encryptedStrings[2] = BootstrapTextDecoder.reveal("", (byte)113, 69);
                        encryptedStrings[3] = KeyDecoder.restore("", (byte)113, 70);
                        encryptedStrings[4] = StringDecoder.decrypt("", (byte)113, 66);
                        encryptedStrings[5] = StringDecoderM.unscramble("", (byte)113, 67);
                        encryptedStrings[6] = StringDecoder07.reveal("", (byte)113, 69);
                        encryptedStrings[7] = StringDecoder19.unscramble("", (byte)113, 67);
                        encryptedStrings[8] = CipherInitErrors.decode("", (byte)113, 65);
                        encryptedStrings[9] = StringDecoderD.decrypt("", (byte)113, 66);
                        encryptedStrings[10] = ClickStringDecryptor.unmask("", (byte)113, 68);
                        encryptedStrings[11] = StringDecodeException.restore("", (byte)113, 70);
                        encryptedStrings[12] = HoverStringDecryptor.unscramble("", (byte)113, 67);
                        break;
                    case 2:
                        encryptedStrings[0] = LabelStringDecryptor.unmask("", (byte)113, 68);
                        break;
                    case 4:
                        encryptedStrings[0] = MethodTypeDecoder.decrypt("", (byte)113, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            // Rethrows the original throwable unchanged, checked or not, which fails class
            // initialization.
            throw rethrow(t);
        }
    }

    public static void runTaskAsync(Runnable task) {
        // runAsyncFlag is 0, so the dispatcher receives false; kickPlayerAsync uses this path off
        // the primary thread.
        scheduler.getDispatcher().dispatch(runAsyncFlag != 0, task);
    }

    public static void runWithPlayers(Consumer<SqlOptions> task) {
        // consumerAsyncFlag is 0, so this consumer is dispatched with false.
        scheduler.getDispatcher().dispatch(consumerAsyncFlag != 0, task);
    }

    /**
     * Returns the live collection when the direct call worked at class load. Otherwise it wraps
     * the array from the reflected method.
     */
    public static Collection<? extends Player> getOnlinePlayers2() {
        if (onlinePlayersMethod == null) {
            return Bukkit.getServer().getOnlinePlayers();
        }
        try {
            // zeroArgCount is 0, giving the empty argument array the no-arg method needs.
            // IllegalAccessException and InvocationTargetException are both caught below.
            return RecipientList.of((Player[])onlinePlayersMethod.invoke(Bukkit.getServer(), new Object[zeroArgCount]));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(resolveString9(errorCodeF, keyLongA ^ keyLongJ), e);
        }
    }

    public static void runWithEntities(Consumer<SqlOptions> task) {
        // consumerSyncFlag is 1, so this consumer is dispatched with true.
        scheduler.getDispatcher().dispatch(consumerSyncFlag != 0, task);
    }

    /**
     * Bootstrap method with the (Lookup, String, MethodType)Object shape that bootstrapMethodType
     * describes. asType adapts the found handle to the requested (int, long)String type, and
     * CallSiteLinker.site then checks that the target type matches exactly.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ServerUtils.class, new String(new byte[]{97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderD.decode("", (byte)16, 65), ServerUtils.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // The message includes the requested name and type so a failed link can be traced.
            throw new RuntimeException(BootstrapTextDecoder.unscramble("", (byte)16, 67) + name + HoverStringDecryptor.decrypt("", (byte)16, 66) + type.toString(), e);
        }
    }

    /**
     * The returned future completes with null once the player is offline or has been kicked.
     */
    public static CompletableFuture<Void> kickPlayerAsync(Player player, String reason) {
        CompletableFuture future = new CompletableFuture();
        // An offline player needs no kick, so the future completes at once.
        if (!player.isOnline()) {
            future.complete((Object)null);
        } else if (Bukkit.getServer().isPrimaryThread()) {
            player.kickPlayer(reason);
            future.complete((Object)null);
        } else {
            // Off the primary thread the kick goes through runTaskAsync, so scheduler must be set;
            // the future completes only after the dispatched task runs.
            runTaskAsync(() -> {
                player.kickPlayer(reason);
                future.complete((Object)null);
            });
        }
        return future;
    }

    /**
     * Reads two configuration booleans through the reflected getters and returns false when either
     * handle is missing.
     */
    public static boolean isConfigFlagSet() {
        if (serverGetterMethod != null && configGetterMethod != null) {
            try {
                Object server = serverGetterMethod.invoke(Bukkit.getServer(), new Object[zeroArgCountE]);
                YamlConfiguration configuration = (YamlConfiguration)configGetterMethod.invoke(server, new Object[emptyArgCountC]);
                // Returns flagY & 1, which is 0 and so false, only when both keys are false.
                // Otherwise it returns disabledFlag & 1: 228 mod 32 is 4, so 16 >>> 4 is 1 and 16
                // << 28 overflows to 0, making it 1 and the result true.
                return !configuration.getBoolean(resolveString10(intFlagD, keyLongE ^ keyLongB)) && !configuration.getBoolean(resolveString11(intMaskE & intMaskB, seedLongH)) ? (flagY & 1) != 0 : (disabledFlag & 1) != 0;
            } catch (ReflectiveOperationException e) {
                // Method.invoke wraps anything the target throws in InvocationTargetException,
                // whose getCause is the original exception. An UnsupportedOperationException from
                // either getter gives unsupportedFlag != 0, which is false.
                if (e.getCause() instanceof UnsupportedOperationException) {
                    return unsupportedFlag != 0;
                } else {
                    throw new RuntimeException(resolveString12(intFlagF, seedLongC ^ keyLongF), e);
                }
            }
        } else {
            // noFlagAd is 0, so missing handles yield false.
            return noFlagAd != 0;
        }
    }

    // Found by the name "a" in bootstrapCallSite.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Only this mixed key feeds the DES key; the same key argument always produces the same
        // eight key bytes.
        long mixedKey = key ^ 94L ^ 0x9d5470d49f59dbeaL;
        // Decrypts an index on first request only; later calls with that index return the cached
        // string without touching the cipher.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{ }, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{ }, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(DefaultKeys.restore("", (byte)24, 70));
            }
            // Same big-endian byte split as in initStrings, applied to mixedKey.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(mixedKey >>> 56);
            for (int byteIndex = 1; byteIndex < 8; byteIndex++) {
                keyBytes[byteIndex] = (byte)(mixedKey << byteIndex * 8 >>> 56);
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the table entry, decrypts it, and reads the plain bytes as UTF-8. An
            // index with no table entry fails here.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }

        return decryptedStrings[index];
    }

    public static void setScheduler(BukkitPluginHost scheduler) {
        // Replaces any earlier host; later dispatches go to the new one.
        ServerUtils.scheduler = scheduler;
    }

    /**
     * T is erased, so the cast is unchecked and any throwable, checked ones included, leaves
     * without a throws clause. The RuntimeException return type lets callers write throw
     * rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T)thrown;
    }

    /**
     * Cell 0. On first use it links a call site whose target is method a. Both a successful link
     * and a LinkageError are stored, so later calls never relink, and a stored error is rethrown
     * on each call.
     */
    private static String resolveString0(int index, long key) {
        CallSiteLinker linked = (CallSiteLinker)CallSiteLinker.cells.get(0 );
        if (linked == null) {
            try {
                // A LinkageError thrown by bootstrapHandle() itself, via its stored error, is also
                // caught below and recorded in this cell.
                linked = CallSiteLinker.keep(0 , CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "" , stringDecryptType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0 , (Object)null, error);
            }  
        }
        try {
            // invokeExact needs the exact (int, long)String type, which the int and long
            // parameters and the String cast supply. get() throws any stored LinkageError inside
            // this try.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // pass rethrows unchanged, so checked exceptions from method a reach the caller as-is.
            throw CallSiteLinker.pass(thrown);
        }  
    }

    /**
     * Cell 1 caches the handle to the static bootstrap method with bootstrapMethodType, shared by
     * every resolveStringN.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linked = (CallSiteLinker)CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(ServerUtils.class, "", bootstrapMethodType()), (LinkageError) null);
            } catch (ReflectiveOperationException error) {
                // Converts the reflective exception to a LinkageError so that get() can rethrow it
                // like a failed link.
                linked = CallSiteLinker.keep(1, (Object) null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(1, (Object) null, error);
            }  
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapMethodType() {
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        // (Lookup, String, MethodType)Object, the shape that CallSiteLinker.site invokes with
        // three arguments.
        return MethodType.methodType(Object.class, (Class[]) parameters);
    }

    private static MethodType stringDecryptType() {
        Class<?>[] parameters = new Class[]{int.class, long.class};
        // (int, long)String, matching method a and the invokeExact calls.
        return MethodType.methodType(String.class, (Class[])parameters);
    }

    /**
     * Cell 2; supplies the message for the UnsupportedOperationException thrown during class
     * initialization.
     */
    private static String resolveString1(int index, long key) {
        CallSiteLinker linked = (CallSiteLinker)CallSiteLinker.cells.get (2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "" , stringDecryptType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(2, (Object)null, error);
            }    
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }  
    }

    /**
     * Cell 3; supplies the class name whose config getter is looked up.
     */
    private static String resolveString2(int index, long key) {
        CallSiteLinker linked = (CallSiteLinker)CallSiteLinker.cells.get (3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "" , stringDecryptType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(3, (Object)null, error);
            }  
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }  
    }

    /**
     * Cell 4; supplies the name of the no-arg Server method stored in serverGetterMethod.
     */
    private static String resolveString3(int index, long key) {
        CallSiteLinker linked = (CallSiteLinker)CallSiteLinker.cells.get (4);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "" , stringDecryptType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(4, (Object)null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 5; supplies the config getter name.
     */
    private static String resolveString4(int index, long key) {
        CallSiteLinker linked = (CallSiteLinker)CallSiteLinker.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "" , stringDecryptType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(5, (Object)null, error);
            }   
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }    
    }

    /**
     * Cell 6; supplies the field name read by isFolia.
     */
    private static String resolveString5(int index, long key) {
        CallSiteLinker linked = (CallSiteLinker)CallSiteLinker.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "" , stringDecryptType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(6, (Object)null, error);
            }   
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }    
    }

    /**
     * Cell 7; supplies the class name that owns that field.
     */
    private static String resolveString6(int index, long key) {
        CallSiteLinker linked = (CallSiteLinker)CallSiteLinker.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "" , stringDecryptType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(7, (Object)null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 8; supplies the error message for isFolia.
     */
    private static String resolveString7(int index, long key) {
        CallSiteLinker linked = (CallSiteLinker)CallSiteLinker.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "" , stringDecryptType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(8, (Object)null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 9; supplies the prefix that offlineUuid prepends to every name.
     */
    private static String resolveString8(int index, long key) {
        CallSiteLinker linked = (CallSiteLinker)CallSiteLinker.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "" , stringDecryptType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(9, (Object)null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 10; supplies the error message for getOnlinePlayers2.
     */
    private static String resolveString9(int index, long key) {
        CallSiteLinker linked = (CallSiteLinker)CallSiteLinker.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "" , stringDecryptType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(10, (Object)null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 11; supplies the first configuration key tested by isConfigFlagSet.
     */
    private static String resolveString10(int index, long key) {
        CallSiteLinker linked = (CallSiteLinker)CallSiteLinker.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "" , stringDecryptType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(11, (Object)null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 12; supplies the second configuration key.
     */
    private static String resolveString11(int index, long key) {
        CallSiteLinker linked = (CallSiteLinker)CallSiteLinker.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(12, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "" , stringDecryptType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(12, (Object)null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Cell 13; supplies the error message for unexpected reflective failures in isConfigFlagSet.
     */
    private static String resolveString12(int index, long key) {
        CallSiteLinker linked = (CallSiteLinker)CallSiteLinker.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(13, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "" , stringDecryptType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(13, (Object)null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.pass(thrown);
        }
    }

    /**
     * Holds either a linked value or the LinkageError from linking it, never replaced once stored.
     */
    private static final class CallSiteLinker {
        /**
         * 14 cells: 0 and 2 through 13 belong to resolveString0 through resolveString12, and 1
         * holds the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray(14);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first stored result when threads race. Returning get(cell)
            // hands every racer that same winner, even if their own attempt differed.
            cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A failed link rethrows the same error object on every use instead of retrying.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments are (Lookup, name, MethodType). Errors pass through untouched, and any
                // other throwable, including the ClassCastException and WrongMethodTypeException
                // thrown here, becomes a BootstrapMethodError.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the MethodType the caller asked for; a target of any other type
                // would make the later invokeExact fail.
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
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
                // Accepts only bootstraps whose first parameter is a Lookup and that take at least
                // two parameters.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Here arguments[2] is a Class. The identity handle's invoke casts the bootstrap
                // result to it, and a mismatch ends up as BootstrapMethodError.
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as-is rather than wrapped again.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
            // IncompatibleClassChangeError is the default; the checks below replace it for the
            // three specific exception types, which are distinct classes, so at most one applies.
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
            // Chains the original cause when there is one, otherwise the reflective exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked-cast rethrow as ServerUtils.rethrow, so checked throwables escape
         * resolveStringN unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T)thrown;
        }  
    }

}
