package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduledTask implements TaskHandle {
    private static int runSyncTimerPluginSlot;
    private static int enabledAfterClose;
    private static int runAsyncLaterTaskSlot;
    private static int runAsyncLaterNameIdMask;
    private static int runAsyncTimerPeriodSlot;
    private static int runAsyncTimerTaskParam;
    private static int runSyncTimerTaskParam;
    private Object handle;
    private static int runSyncLaterDelayParam;
    private static int runAsyncTaskParam;
    private static int runSyncTimerPeriodSlot;
    private static int runAsyncPluginSlot;
    private static int runSyncLaterNameId;
    private static int cancelSyncArgCount;
    private static int asyncGetterParamCount;
    private static int syncActiveFlag;
    private static int runSyncPluginSlot;
    private static int cancelSyncNameId;
    private static int runAsyncLaterPluginSlot;
    private static int handleCancelArgCount;
    private static long runAsyncNameKey;
    private static int handleCancelParamCount;
    private static final Method runSyncTimer;
    private static int runAsyncParamCount;
    private static int runScheduledId;
    private static final Method runSyncLater;
    private static int runSyncTimerPeriodParam;
    private static int cancelSyncPluginSlot;
    private static int runSyncTimerTaskSlot;
    private static int runSyncLaterArgCount;
    private static final Method runAsyncLater;
    private static int runAsyncTimerPeriodParam;
    private static int runAsyncLaterParamCount;
    private static int cancelAsyncPluginParam;
    private static int runSyncTimerDelaySlot;
    private static int decryptedCacheSize;
    private static int runAsyncTimerNameId;
    private static long keySeed;
    private static int runSyncLaterTaskSlot;
    private static int runSyncLaterPluginSlot;
    private static String[] encodedStrings;
    private static long runSyncTimerNameKey;
    private static long runAsyncTimerNameKey;
    private final Consumer<?> formats;
    private static int syncGetterArgCount;
    private boolean enabled;
    private static long handleCancelNameKey;
    private static int asyncGetterArgCount;
    private static int syncGetterNameId;
    private static int runSyncTaskParam;
    private static int runAsyncLaterArgCount;
    private static int runAsyncTimerParamCount;
    private static int runAsyncLaterNameId;
    private static int runSyncTimerNameId;
    private static int runAsyncPluginParam;
    private static long lookupFailedKey;
    private static int runAsyncTimerPluginParam;
    private static long timerPeriodMillisPerTick;
    private static long runSyncNameKey;
    private static long delayedScheduledKey;
    private static int cancelAsyncArgCount;
    private static long delayedScheduledMask;
    private static long asyncGetterNameKey;
    private static long runScheduledKey;
    private static int runSyncTimerPluginParam;
    private static long timerScheduledMask;
    private static long cancelSyncNameKey;
    private static int cancelAsyncParamCount;
    private static int runAsyncTaskSlot;
    private static int syncGetterParamCount;
    private static int timerScheduledId;
    private static int asyncGetterNameId;
    private static int runSyncNameId;
    private static int runAsyncTimerUnitParam;
    private static int cancelSyncParamCount;
    private static long handleCancelNameMask;
    private static long runSyncLaterNameKey;
    private static int runSyncLaterPluginParam;
    private static final Object defaultHolder;
    private static int runSyncParamCount;
    private static int runSyncPluginParam;
    private static int cancelFailedId;
    private static int runAsyncTimerUnitSlot;
    private static String[] decryptedCache;
    private static long delayMillisPerTick;
    private static int runSyncTimerArgCount;
    private static int handleCancelNameId;
    private static final Method runSync;
    private static final Method runAsync;
    private static int runSyncTimerDelayParam;
    private static int runSyncTaskSlot;
    private static int consumerStackDepth;
    private static int runSyncLaterParamCount;
    private static int encodedStringsSize;
    private static int runSyncNameIdMask;
    private static int runAsyncLaterUnitParam;
    private static int runSyncArgCount;
    private static long timerScheduledKey;
    private static int runAsyncTimerTaskSlot;
    private static final Method runAsyncTimer;
    private static int runAsyncLaterTaskParam;
    private static int runAsyncNameId;
    private static int runSyncLaterTaskParam;
    private static int cancelSyncPluginParam;
    private static int asyncGetterNameIdMask;
    private static int runSyncTimerParamCount;
    private final String creationSite;
    private static int runAsyncLaterDelayParam;
    private static int cancelAsyncPluginSlot;
    private static int runAsyncLaterDelaySlot;
    private static int lookupFailedId;
    private static int delayedScheduledId;
    private static int runAsyncArgCount;
    private static final Object defaultFormat;
    private static long cancelFailedMask;
    private static final Method cancelSync;
    private final boolean async;
    private static int runAsyncTimerDelayParam;
    private static int runAsyncTimerPluginSlot;
    private static int runAsyncTimerDelaySlot;
    private static int runSyncLaterDelaySlot;
    private static long cancelAsyncNameMask;
    private static int runnableStackDepth = 256 >>> 199 | 256 << ~199 + 1;
    private static long runAsyncLaterNameKey;
    private static int runAsyncTimerArgCount;
    private static long cancelAsyncNameKey;
    private static long cancelFailedKey;
    private static long timerDelayMillisPerTick;
    private static long runSyncTimerNameMask;
    private static int cancelAsyncNameId;
    private static int runAsyncLaterPluginParam;
    private static int runAsyncLaterUnitSlot;
    private static final Method cancelAsync;
    private static long runScheduledMask;
    private static long syncGetterNameKey;
    private static int asyncActiveFlag;

    static {
        // Array sizes, slot indices and string keys used below
        consumerStackDepth = Integer.reverse(1073741824);
        cancelAsyncArgCount = 512 >>> 105 | 512 << ~105 + 1;
        cancelAsyncPluginSlot = 0 >>> 188 | 0 << ~188 + 1;
        cancelSyncArgCount = Integer.reverse(Integer.MIN_VALUE);
        cancelSyncPluginSlot = Integer.reverse(0);
        runScheduledId = (0 >>> 4 | 0 << ~4 + 1) & ~0;
        runScheduledKey = Long.reverse(-357969256696972728L);
        runScheduledMask = Long.reverse(-4323455642275676160L);
        runAsyncArgCount = Integer.reverse(1073741824);
        runAsyncPluginSlot = 0 >>> 100 | 0 << ~100 + 1;
        runAsyncTaskSlot = (2048 >>> 11 | 2048 << ~11 + 1) & ~0;
        runSyncArgCount = (262144 >>> 49 | 262144 << ~49 + 1) & ~0;
        runSyncPluginSlot = Integer.reverse(0);
        runSyncTaskSlot = Integer.reverse(Integer.MIN_VALUE);
        delayedScheduledId = 1073741824 >>> 158 | 1073741824 << -158;
        delayedScheduledKey = Long.reverse(-357969256696972728L);
        delayedScheduledMask = Long.reverse(-4323455642275676160L);
        runAsyncLaterArgCount = Integer.reverse(536870912);
        runAsyncLaterPluginSlot = 0 >>> 184 | 0 << -184;
        runAsyncLaterTaskSlot = (33554432 >>> 249 | 33554432 << ~249 + 1) & ~0;
        runAsyncLaterDelaySlot = Integer.reverse(1073741824);
        runAsyncLaterUnitSlot = (3072 >>> 234 | 3072 << ~234 + 1) & ~0;
        runSyncLaterArgCount = (12288 >>> 76 | 12288 << ~76 + 1) & ~0;
        runSyncLaterPluginSlot = Integer.reverse(0);
        runSyncLaterTaskSlot = Integer.reverse(Integer.MIN_VALUE);
        runSyncLaterDelaySlot = (4096 >>> 203 | 4096 << ~203 + 1) & ~0;
        delayMillisPerTick = Long.reverse(5476377146882523136L);
        timerScheduledId = 8 >>> 34 | 8 << -34;
        timerScheduledKey = Long.reverse(-357969256696972728L);
        timerScheduledMask = Long.reverse(-4323455642275676160L);
        runAsyncTimerArgCount = Integer.reverse(-1610612736);
        runAsyncTimerPluginSlot = (0 >>> 35 | 0 << ~35 + 1) & ~0;
        runAsyncTimerTaskSlot = 1073741824 >>> 222 | 1073741824 << ~222 + 1;
        runAsyncTimerDelaySlot = Integer.reverse(1073741824);
        runAsyncTimerPeriodSlot = (6291456 >>> 85 | 6291456 << -85) & ~0;
        runAsyncTimerUnitSlot = Integer.reverse(536870912);
        runSyncTimerArgCount = Integer.reverse(536870912);
        runSyncTimerPluginSlot = (0 >>> 180 | 0 << ~180 + 1) & ~0;
        runSyncTimerTaskSlot = 1048576 >>> 52 | 1048576 << ~52 + 1;
        runSyncTimerDelaySlot = Integer.reverse(1073741824);
        timerDelayMillisPerTick = Long.reverse(5476377146882523136L);
        runSyncTimerPeriodSlot = Integer.reverse(-1073741824);
        timerPeriodMillisPerTick = Long.reverse(5476377146882523136L);
        syncActiveFlag = Integer.MIN_VALUE >>> 127 | Integer.MIN_VALUE << -127;
        asyncActiveFlag = (0 >>> 75 | 0 << -75) & ~0;
        handleCancelNameId = (48 >>> 100 | 48 << ~100 + 1) & ~0;
        handleCancelNameKey = Long.reverse(-357969256696972728L);
        handleCancelNameMask = Long.reverse(-4323455642275676160L);
        handleCancelParamCount = Integer.reverse(0);
        handleCancelArgCount = 0 >>> 180 | 0 << -180;
        cancelFailedId = (1048576 >>> 114 | 1048576 << ~114 + 1) & ~0;
        cancelFailedKey = Long.reverse(-357969256696972728L);
        cancelFailedMask = Long.reverse(-4323455642275676160L);
        enabledAfterClose = Integer.reverse(Integer.MIN_VALUE);
        decryptedCacheSize = 1024 >>> 102 | 1024 << -102;
        encodedStringsSize = Integer.reverse(134217728);
        syncGetterNameId = Integer.reverse(-1610612736);
        syncGetterNameKey = Long.reverse(4541947137882126920L);
        syncGetterParamCount = Integer.reverse(0);
        syncGetterArgCount = 0 >>> 11 | 0 << ~11 + 1;
        asyncGetterNameId = 12288 >>> 139 | 12288 << ~139 + 1;
        asyncGetterNameIdMask = -1 >>> 227 | -1 << ~227 + 1;
        asyncGetterNameKey = Long.reverse(4541947137882126920L);
        asyncGetterParamCount = 0 >>> 170 | 0 << ~170 + 1;
        asyncGetterArgCount = Integer.reverse(0);
        cancelAsyncNameId = Integer.reverse(-536870912);
        cancelAsyncNameKey = Long.reverse(-357969256696972728L);
        cancelAsyncNameMask = Long.reverse(-4323455642275676160L);
        cancelAsyncParamCount = Integer.reverse(Integer.MIN_VALUE);
        cancelAsyncPluginParam = Integer.reverse(0);
        cancelSyncNameId = Integer.reverse(268435456);
        cancelSyncNameKey = Long.reverse(4541947137882126920L);
        cancelSyncParamCount = Integer.reverse(Integer.MIN_VALUE);
        cancelSyncPluginParam = (0 >>> 167 | 0 << -167) & ~0;
        runAsyncNameId = 73728 >>> 173 | 73728 << -173;
        runAsyncNameKey = Long.reverse(4541947137882126920L);
        runAsyncParamCount = 32 >>> 100 | 32 << -100;
        runAsyncPluginParam = Integer.reverse(0);
        runAsyncTaskParam = Integer.reverse(Integer.MIN_VALUE);
        runSyncNameId = Integer.reverse(1342177280);
        runSyncNameIdMask = -1 >>> 49 | -1 << ~49 + 1;
        runSyncNameKey = Long.reverse(4541947137882126920L);
        runSyncParamCount = (536870912 >>> 156 | 536870912 << ~156 + 1) & ~0;
        runSyncPluginParam = (0 >>> 221 | 0 << ~221 + 1) & ~0;
        runSyncTaskParam = (4 >>> 2 | 4 << ~2 + 1) & ~0;
        runAsyncLaterNameId = (738197504 >>> 154 | 738197504 << ~154 + 1) & ~0;
        runAsyncLaterNameIdMask = Integer.reverse(-1);
        runAsyncLaterNameKey = Long.reverse(4541947137882126920L);
        runAsyncLaterParamCount = (1 >>> 222 | 1 << -222) & ~0;
        runAsyncLaterPluginParam = 0 >>> 15 | 0 << ~15 + 1;
        runAsyncLaterTaskParam = Integer.reverse(Integer.MIN_VALUE);
        runAsyncLaterDelayParam = Integer.reverse(1073741824);
        runAsyncLaterUnitParam = Integer.reverse(-1073741824);
        runSyncLaterNameId = (3072 >>> 232 | 3072 << ~232 + 1) & ~0;
        runSyncLaterNameKey = Long.reverse(4541947137882126920L);
        runSyncLaterParamCount = Integer.reverse(-1073741824);
        runSyncLaterPluginParam = Integer.reverse(0);
        runSyncLaterTaskParam = (1024 >>> 42 | 1024 << -42) & ~0;
        runSyncLaterDelayParam = (524288 >>> 82 | 524288 << ~82 + 1) & ~0;
        runAsyncTimerNameId = Integer.reverse(-1342177280);
        runAsyncTimerNameKey = Long.reverse(4541947137882126920L);
        runAsyncTimerParamCount = Integer.reverse(-1610612736);
        runAsyncTimerPluginParam = Integer.reverse(0);
        runAsyncTimerTaskParam = Integer.reverse(Integer.MIN_VALUE);
        runAsyncTimerDelayParam = Integer.reverse(1073741824);
        runAsyncTimerPeriodParam = 1610612736 >>> 93 | 1610612736 << ~93 + 1;
        runAsyncTimerUnitParam = Integer.reverse(536870912);
        runSyncTimerNameId = 57344 >>> 108 | 57344 << ~108 + 1;
        runSyncTimerNameKey = Long.reverse(-357969256696972728L);
        runSyncTimerNameMask = Long.reverse(-4323455642275676160L);
        runSyncTimerParamCount = Integer.reverse(536870912);
        runSyncTimerPluginParam = Integer.reverse(0);
        runSyncTimerTaskParam = (1073741824 >>> 158 | 1073741824 << -158) & ~0;
        runSyncTimerDelayParam = (65536 >>> 47 | 65536 << ~47 + 1) & ~0;
        runSyncTimerPeriodParam = Integer.reverse(-1073741824);
        lookupFailedId = Integer.reverse(-268435456);
        lookupFailedKey = Long.reverse(4541947137882126920L);
        decryptedCache = new String[decryptedCacheSize];
        encodedStrings = new String[encodedStringsSize];
        initEncodedStrings();
        try {
            defaultFormat = ReflectionHelper.invokeStatic(ReflectionHelper.getMethod(Bukkit.class,
                    syncGetterName(syncGetterNameId, syncGetterNameKey), new Class[syncGetterParamCount]),
                    new Object[syncGetterArgCount]);
            defaultHolder = ReflectionHelper.invokeStatic(ReflectionHelper.getMethod(Bukkit.class,
                    asyncGetterName(asyncGetterNameId & asyncGetterNameIdMask, asyncGetterNameKey),
                    new Class[asyncGetterParamCount]), new Object[asyncGetterArgCount]);
            Class cancelAsyncOwner = defaultHolderGet().getClass();
            String cancelAsyncMethodName = cancelAsyncName(cancelAsyncNameId, cancelAsyncNameKey ^ cancelAsyncNameMask);
            Class[] cancelAsyncTypes = new Class[cancelAsyncParamCount];
            cancelAsyncTypes[cancelAsyncPluginParam] = Plugin.class;
            cancelAsync = ReflectionHelper.getMethod(cancelAsyncOwner, cancelAsyncMethodName, cancelAsyncTypes);
            Class cancelSyncOwner = defaultGet().getClass();
            String cancelSyncMethodName = cancelSyncName(cancelSyncNameId, cancelSyncNameKey);
            Class[] cancelSyncTypes = new Class[cancelSyncParamCount];
            cancelSyncTypes[cancelSyncPluginParam] = Plugin.class;
            cancelSync = ReflectionHelper.getMethod(cancelSyncOwner, cancelSyncMethodName, cancelSyncTypes);
            Class runAsyncOwner = defaultHolderGet().getClass();
            String runAsyncMethodName = runAsyncName(runAsyncNameId, runAsyncNameKey);
            Class[] runAsyncTypes = new Class[runAsyncParamCount];
            runAsyncTypes[runAsyncPluginParam] = Plugin.class;
            runAsyncTypes[runAsyncTaskParam] = Consumer.class;
            runAsync = ReflectionHelper.getMethod(runAsyncOwner, runAsyncMethodName, runAsyncTypes);
            Class runSyncOwner = defaultGet().getClass();
            String runSyncMethodName = runSyncName(runSyncNameId & runSyncNameIdMask, runSyncNameKey);
            Class[] runSyncTypes = new Class[runSyncParamCount];
            runSyncTypes[runSyncPluginParam] = Plugin.class;
            runSyncTypes[runSyncTaskParam] = Consumer.class;
            runSync = ReflectionHelper.getMethod(runSyncOwner, runSyncMethodName, runSyncTypes);
            Class runAsyncLaterOwner = defaultHolderGet().getClass();
            String runAsyncLaterMethodName = runAsyncLaterName(runAsyncLaterNameId & runAsyncLaterNameIdMask,
                    runAsyncLaterNameKey);
            Class[] runAsyncLaterTypes = new Class[runAsyncLaterParamCount];
            runAsyncLaterTypes[runAsyncLaterPluginParam] = Plugin.class;
            runAsyncLaterTypes[runAsyncLaterTaskParam] = Consumer.class;
            runAsyncLaterTypes[runAsyncLaterDelayParam] = long.class;
            runAsyncLaterTypes[runAsyncLaterUnitParam] = TimeUnit.class;
            runAsyncLater = ReflectionHelper.getMethod(runAsyncLaterOwner, runAsyncLaterMethodName, runAsyncLaterTypes);
            Class runSyncLaterOwner = defaultGet().getClass();
            String runSyncLaterMethodName = runSyncLaterName(runSyncLaterNameId, runSyncLaterNameKey);
            Class[] runSyncLaterTypes = new Class[runSyncLaterParamCount];
            runSyncLaterTypes[runSyncLaterPluginParam] = Plugin.class;
            runSyncLaterTypes[runSyncLaterTaskParam] = Consumer.class;
            runSyncLaterTypes[runSyncLaterDelayParam] = long.class;
            runSyncLater = ReflectionHelper.getMethod(runSyncLaterOwner, runSyncLaterMethodName, runSyncLaterTypes);
            Class runAsyncTimerOwner = defaultHolderGet().getClass();
            String runAsyncTimerMethodName = runAsyncTimerName(runAsyncTimerNameId, runAsyncTimerNameKey);
            Class[] runAsyncTimerTypes = new Class[runAsyncTimerParamCount];
            runAsyncTimerTypes[runAsyncTimerPluginParam] = Plugin.class;
            runAsyncTimerTypes[runAsyncTimerTaskParam] = Consumer.class;
            runAsyncTimerTypes[runAsyncTimerDelayParam] = long.class;
            runAsyncTimerTypes[runAsyncTimerPeriodParam] = long.class;
            runAsyncTimerTypes[runAsyncTimerUnitParam] = TimeUnit.class;
            runAsyncTimer = ReflectionHelper.getMethod(runAsyncTimerOwner, runAsyncTimerMethodName, runAsyncTimerTypes);
            Class runSyncTimerOwner = defaultGet().getClass();
            String runSyncTimerMethodName = runSyncTimerName(runSyncTimerNameId, runSyncTimerNameKey ^ runSyncTimerNameMask);
            Class[] runSyncTimerTypes = new Class[runSyncTimerParamCount];
            runSyncTimerTypes[runSyncTimerPluginParam] = Plugin.class;
            runSyncTimerTypes[runSyncTimerTaskParam] = Consumer.class;
            runSyncTimerTypes[runSyncTimerDelayParam] = long.class;
            runSyncTimerTypes[runSyncTimerPeriodParam] = long.class;
            runSyncTimer = ReflectionHelper.getMethod(runSyncTimerOwner, runSyncTimerMethodName, runSyncTimerTypes);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(lookupFailedMessage(lookupFailedId, lookupFailedKey), e);
        }
    }

    private static Object defaultGet() {
        return defaultFormat;
    }

    @Override
    public void close() {
        if (handle != null) {
            try {
                ReflectionHelper.invoke(ReflectionHelper.getMethod(handle.getClass(),
                        handleCancelName(handleCancelNameId, handleCancelNameKey ^ handleCancelNameMask),
                        new Class[handleCancelParamCount]), handle, new Object[handleCancelArgCount]);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(cancelFailedMessage(cancelFailedId, cancelFailedKey ^ cancelFailedMask), e);
            }
        }
        enabled = enabledAfterClose != 0;
    }

    private static void initEncodedStrings() {
        try {
            keySeed = 1323786100572688607L;
            long key = keySeed ^ 0x1b0c183c9b5cd24bL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(keyBytes));
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            int counter = 1;
            for (int currentStep = 0; currentStep < counter; currentStep++) {
                switch (currentStep) {
                    case 0:
                        encodedStrings[0] = StringVault.unlock("", (byte) 81, 70);
                        encodedStrings[1] = StringPool.unlock("", (byte) 81, 70);
                        encodedStrings[2] = StringStore.unmask("", (byte) 81, 67);
                        encodedStrings[3] = CharlieStrings.unpack("", (byte) 81, 65);
                        encodedStrings[4] = StringBank.unpack("", (byte) 81, 65);
                        encodedStrings[5] = StringDepot.unmask("", (byte) 81, 67);
                        encodedStrings[6] = StringArchive.unlock("", (byte) 81, 70);
                        encodedStrings[7] = StringLedger.unwrap("", (byte) 81, 66);
                        encodedStrings[8] = StringCatalog.unseal("", (byte) 81, 69);
                        encodedStrings[9] = StringArchive.unlock("", (byte) 81, 70);
                        encodedStrings[10] = StringIndex.unlock("", (byte) 81, 70);
                        encodedStrings[11] = StringLibrary.unpack("", (byte) 81, 65);
                        encodedStrings[12] = StringRegistry.unseal("", (byte) 81, 69);
                        encodedStrings[13] = StringReserve.unmask("", (byte) 81, 67);
                        encodedStrings[14] = StringLibrary.unlock("", (byte) 81, 70);
                        encodedStrings[15] = StringLedger.unfold("", (byte) 81, 68);
                        break;
                    case 1:
                        encodedStrings[0] = StringLibrary.unmask("", (byte) 81, 67);
                        encodedStrings[1] = StringVault.unpack("", (byte) 81, 65);
                        encodedStrings[2] = StringRegistry.unpack("", (byte) 81, 65);
                        encodedStrings[3] = StringArchive.unlock("", (byte) 81, 70);
                        encodedStrings[4] = StringPool.unseal("", (byte) 81, 69);
                        encodedStrings[5] = StringStock.unlock("", (byte) 81, 70);
                        encodedStrings[6] = StringChest.unseal("", (byte) 81, 69);
                        encodedStrings[7] = StringLocker.unmask("", (byte) 81, 67);
                        encodedStrings[8] = StringChest.unpack("", (byte) 81, 65);
                        encodedStrings[9] = StringCatalog.unmask("", (byte) 81, 67);
                        encodedStrings[10] = StringCellar.unseal("", (byte) 81, 69);
                        encodedStrings[11] = StringRegistry.unseal("", (byte) 81, 69);
                        encodedStrings[12] = StringLibrary.unwrap("", (byte) 81, 66);
                        encodedStrings[13] = StringCellar.unlock("", (byte) 81, 70);
                        encodedStrings[14] = StringVault.unfold("", (byte) 81, 68);
                        encodedStrings[15] = StringChest.unlock("", (byte) 81, 70);
                        break;
                    case 2:
                        encodedStrings[0] = StringSafe.unseal("", (byte) 81, 69);
                        break;
                    case 4:
                        encodedStrings[0] = StringIndex.unpack("", (byte) 81, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public <T> T getHandle() {
        return (T) handle;
    }

    // Bootstrap that links each string call site to the decryptor a(int, long)
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(BukkitScheduledTask.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringCrate.unwrap("", (byte) 118, 66),
                            BukkitScheduledTask.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringArchive.unwrap("", (byte) 118, 66) + name
                    + StringBank.unmask("", (byte) 118, 67)
                    + type.toString(), e);
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    BukkitScheduledTask(TaskScope scope, boolean async, Runnable runnable) {
        this.creationSite = new Exception().getStackTrace()[runnableStackDepth].toString();
        this.async = async;
        this.formats = (unused) -> {
            try {
                scope.enter(this);
                runnable.run();
            } finally {
                scope.exit(this);
            }
        };
    }

    @Override
    public String getCreationSite() {
        return creationSite;
    }

    public BukkitScheduledTask attach(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            if (this.handle != null) {
                throw new IllegalStateException(alreadyScheduledMessage(runScheduledId, runScheduledKey ^ runScheduledMask));
            }
            if (this.async) {
                Method method = runAsync;
                Object scheduler = defaultHolderGet();
                Object[] arguments = new Object[runAsyncArgCount];
                arguments[runAsyncPluginSlot] = plugin;
                arguments[runAsyncTaskSlot] = this.formats;
                this.handle = ReflectionHelper.invokeQuietly(method, scheduler, arguments);
            } else {
                Method method = runSync;
                Object scheduler = defaultGet();
                Object[] arguments = new Object[runSyncArgCount];
                arguments[runSyncPluginSlot] = plugin;
                arguments[runSyncTaskSlot] = this.formats;
                this.handle = ReflectionHelper.invokeQuietly(method, scheduler, arguments);
            }
        }
        return this;
    }

    @Override
    public boolean isActive() {
        return !this.async ? (syncActiveFlag & 1) != 0 : (asyncActiveFlag & 1) != 0;
    }

    public BukkitScheduledTask attach(JavaPlugin plugin, long delay, TimeUnit unit) {
        if (plugin.isEnabled()) {
            if (this.handle != null) {
                throw new IllegalStateException(delayedScheduledMessage(delayedScheduledId,
                        delayedScheduledKey ^ delayedScheduledMask));
            }
            if (this.async) {
                Method method = runAsyncLater;
                Object scheduler = defaultHolderGet();
                Object[] arguments = new Object[runAsyncLaterArgCount];
                arguments[runAsyncLaterPluginSlot] = plugin;
                arguments[runAsyncLaterTaskSlot] = this.formats;
                arguments[runAsyncLaterDelaySlot] = delay;
                arguments[runAsyncLaterUnitSlot] = unit;
                this.handle = ReflectionHelper.invokeQuietly(method, scheduler, arguments);
            } else {
                Method method = runSyncLater;
                Object scheduler = defaultGet();
                Object[] arguments = new Object[runSyncLaterArgCount];
                arguments[runSyncLaterPluginSlot] = plugin;
                arguments[runSyncLaterTaskSlot] = this.formats;
                arguments[runSyncLaterDelaySlot] = Math.max(1L, unit.toMillis(delay) / delayMillisPerTick);
                this.handle = ReflectionHelper.invokeQuietly(method, scheduler, arguments);
            }
        }
        return this;
    }

    BukkitScheduledTask(TaskScope scope, boolean async, Consumer<TaskHandle> consumer) {
        this.creationSite = new Exception().getStackTrace()[consumerStackDepth].toString();
        this.async = async;
        this.formats = (unused) -> {
            try {
                scope.enter(this);
                consumer.accept(this);
            } finally {
                scope.exit(this);
            }
        };
    }

    public BukkitScheduledTask attach(JavaPlugin plugin, long delay, long period, TimeUnit unit) {
        if (plugin.isEnabled()) {
            if (this.handle != null) {
                throw new IllegalStateException(timerScheduledMessage(timerScheduledId, timerScheduledKey ^ timerScheduledMask));
            }
            if (this.async) {
                Method method = runAsyncTimer;
                Object scheduler = defaultHolderGet();
                Object[] arguments = new Object[runAsyncTimerArgCount];
                arguments[runAsyncTimerPluginSlot] = plugin;
                arguments[runAsyncTimerTaskSlot] = this.formats;
                arguments[runAsyncTimerDelaySlot] = delay;
                arguments[runAsyncTimerPeriodSlot] = period;
                arguments[runAsyncTimerUnitSlot] = unit;
                this.handle = ReflectionHelper.invokeQuietly(method, scheduler, arguments);
            } else {
                Method method = runSyncTimer;
                Object scheduler = defaultGet();
                Object[] arguments = new Object[runSyncTimerArgCount];
                arguments[runSyncTimerPluginSlot] = plugin;
                arguments[runSyncTimerTaskSlot] = this.formats;
                arguments[runSyncTimerDelaySlot] = Math.max(1L, unit.toMillis(delay) / timerDelayMillisPerTick);
                arguments[runSyncTimerPeriodSlot] = Math.max(1L, unit.toMillis(period) / timerPeriodMillisPerTick);
                this.handle = ReflectionHelper.invokeQuietly(method, scheduler, arguments);
            }
        }
        return this;
    }

    // Decrypts and caches an encoded string; looked up by its name from bootstrap
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long derivedKey = key ^ 0x23L ^ 0x1b0c183c9b5cd24bL;
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringCabinet.unpack("", (byte) 72, 65));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (derivedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (derivedKey << i * 8 >>> 56);
            }
            SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(keyBytes));
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedCache[index];
    }

    static void cancelAll(JavaPlugin plugin) {
        Method asyncMethod = cancelAsync;
        Object asyncScheduler = defaultHolderGet();
        Object[] asyncArguments = new Object[cancelAsyncArgCount];
        asyncArguments[cancelAsyncPluginSlot] = plugin;
        ReflectionHelper.invokeQuietly(asyncMethod, asyncScheduler, asyncArguments);
        Method syncMethod = cancelSync;
        Object syncScheduler = defaultGet();
        Object[] syncArguments = new Object[cancelSyncArgCount];
        syncArguments[cancelSyncPluginSlot] = plugin;
        ReflectionHelper.invokeQuietly(syncMethod, syncScheduler, syncArguments);
    }

    private static Object defaultHolderGet() {
        return defaultHolder;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static String syncGetterName(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(BukkitScheduledTask.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String asyncGetterName(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String cancelAsyncName(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String cancelSyncName(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String runAsyncName(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String runSyncName(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String runAsyncLaterName(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String runSyncLaterName(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String runAsyncTimerName(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String runSyncTimerName(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String lookupFailedMessage(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String handleCancelName(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String cancelFailedMessage(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String alreadyScheduledMessage(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String delayedScheduledMessage(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String timerScheduledMessage(int id, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static final class CallSiteLinkage {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(17);

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object ... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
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

        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            LinkageError failure;

            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError)exception.getCause();
            }

            failure = new IncompatibleClassChangeError(exception.getMessage());

            if (exception instanceof IllegalAccessException) {
                failure = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                failure = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                failure = new NoSuchFieldError(exception.getMessage());
            }

            failure.initCause(exception.getCause() == null ? exception : exception.getCause());
            return failure;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
