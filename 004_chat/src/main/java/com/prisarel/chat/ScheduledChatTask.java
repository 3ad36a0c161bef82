/*
 * Wraps one chat-related callback so it can be scheduled on a player's entity scheduler, the async
 * scheduler or the global region scheduler, choosing by whether an owner player is set and by the
 * isAsync flag. Each instance is scheduled at most once: the scheduleX methods store the returned
 * ScheduledTask and throw if one is already stored. The wrapped action always runs between
 * TaskHooks.enter and TaskHooks.exit. Exception messages come from an encrypted string table built
 * in the static initializer, decrypted on demand, and reached through lazily linked call sites
 * cached in CallSiteCache.
 */
package com.prisarel.chat;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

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
import java.util.concurrent.TimeUnit;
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
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ScheduledChatTask implements MessageTarget {
    /**
     * Set once inside decryptStrings while the class initializes.
     */
    private static long cipherKey;

    private static final long delayKey;
    private static final long nameKey;
    private static final long unitKey;

    /**
     * Every constant below is computed in the static block rather than written as a literal, so
     * its value is only known once class initialization has run.
     */
    private static final int allBits;
    private static final int asyncFlag;
    private static final int delayOffset;
    private static final long delayDivisor;
    private static final long entityDelayDivisor;
    private static final long globalDelayDivisor;
    private static final long entityPeriodDivisor;
    private static final long entityPeriodDivisor2;
    private static final long globalPeriodDivisor;
    private static final long globalPeriodDivisor2;
    private static final int errorCode;
    private static final int startFlag;
    private static final int cancelFlag;
    private static final int stringCacheSize;
    private static final int encryptedStringCount;

    static {
        // Java uses only the low five bits of an int shift distance, so x >>> n | x << -n rotates
        // x right by n mod 32; the same form with ~n + 1 (which equals -n) appears below, and & ~0
        // leaves a value unchanged.
        asyncFlag = 131072 >>> 16 | 131072 << -16;
        startFlag = Integer.reverse(0);
        delayDivisor = Long.reverse(6617115352585880135L);
        delayOffset = (33554432 >>> 249 | 33554432 << ~249 + 1) & ~0;
        // Integer.reverse(-1) is still -1, so allBits has every bit set and masking with it later
        // changes nothing.
        allBits = Integer.reverse(-1);
        delayKey = Long.reverse(6617115352585880135L);
        entityDelayDivisor = Long.reverse(5476377146882523136L);
        globalDelayDivisor = Long.reverse(5476377146882523136L);
        errorCode = Integer.reverse(1073741824);

        nameKey = Long.reverse(8058267233344438855L);
        unitKey = Long.reverse(3746994889972252672L);

        entityPeriodDivisor = Long.reverse(5476377146882523136L);
        entityPeriodDivisor2 = Long.reverse(5476377146882523136L);
        globalPeriodDivisor = Long.reverse(5476377146882523136L);
        globalPeriodDivisor2 = Long.reverse(5476377146882523136L);

        cancelFlag = (16 >>> 100 | 16 << -100) & ~0;
        stringCacheSize = (6144 >>> 203 | 6144 << -203) & ~0;
        encryptedStringCount = Integer.reverse(-1073741824);

        // Both arrays must be allocated before decryptStrings runs, because it writes into
        // encryptedStrings and a() reads and fills stringCache; their sizes come from the
        // constants computed just above.
        stringCache = new String[stringCacheSize];
        encryptedStrings = new String[encryptedStringCount];
        // Runs during class initialization, so an exception here makes the class unusable and
        // every later use fails with a class initialization error.
        decryptStrings();
    }

    /**
     * Cancels, in one call each, every task this plugin has on the async scheduler and on the
     * global region scheduler, whether or not a ScheduledChatTask created it.
     */
    static void cancelAll(JavaPlugin plugin) {
        Bukkit.getAsyncScheduler().cancelTasks(plugin);
        Bukkit.getGlobalRegionScheduler().cancelTasks(plugin);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getTask() {
        // Unchecked cast: the caller picks T, and a wrong choice fails only where the result is
        // used. It returns null until one of the schedule methods has stored a task.
        return (T) task;
    }

    /**
     * Same rotate pattern as in the static block; this frame index is used by the Runnable
     * constructor, while the Consumer constructor uses asyncFlag.
     */
    private static final int stackIndex = 67108864 >>> 185 | 67108864 << ~185 + 1;

    /**
     * Base64 ciphertexts indexed by the same number that a() uses to look them up.
     */
    private static final String[] encryptedStrings;
    /**
     * Memo of decrypted plaintexts; a null slot means that index has not been decrypted yet.
     */
    private static final String[] stringCache;

    /**
     * Built by a constructor; it ignores its ScheduledTask argument, which lets the same lambda
     * serve as the entity scheduler's retired callback with null.
     */
    private final Consumer<ScheduledTask> action;
    @Nullable
    private final Player owner;
    private final boolean isAsync;
    private boolean cancelled = false;
    /**
     * Null until a schedule method succeeds; non-null makes any further schedule call throw
     * IllegalStateException.
     */
    private ScheduledTask task;

    /**
     * Captured when the object is constructed and returned unchanged by getLabel.
     */
    private final String origin;

    // Decrypts the string at the given index once and caches it.
    private static String a(int index, long keySeed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The seed is mixed with two fixed values to form the 64-bit key; only its eight bytes
        // feed the key spec below.
        long key = keySeed ^ 44L ^ 0xb8a41fabcc7e6f5eL;
        // Decryption happens only on the first request for an index; later calls return the cached
        // String. Two threads racing on an empty slot may each decrypt it and store equal results.
        if (stringCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{
                        (byte) 68, (byte) 69, (byte) 83,
                        (byte) 47, (byte) 67, (byte) 66, (byte) 67,
                        (byte) 47, (byte) 80, (byte) 75, (byte) 67,
                        (byte) 83, (byte) 53, (byte) 80, (byte) 97,
                        (byte) 100, (byte) 100, (byte) 105, (byte) 110,
                        (byte) 103
                }, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{
                        (byte) 68, (byte) 69, (byte) 83
                }, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderM.decodeMessage("\u0162\u016f\u016e\u0131\u0171\u016d\u0168\u0171\u017c\u016b\u0138\u016d\u0173\u016d\u0181\u013d\u04c7\u04c5\u04ba\u04d6\u04cf\u04c8\u04be\u04df\u04ca\u04b8\u04d2\u04cf\u04af\u04de\u04da", (byte) 64, 66));
            }
            // Splits the key big-endian into eight bytes: byte i is taken by shifting the key left
            // by 8*i bits and then right by 56. For example, key 0x0102030405060708 gives bytes
            // 01, 02, … 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // A fresh Cipher and key are set up for every cache miss, so nothing cipher-related is
            // shared between calls.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Ciphertext is Base64-decoded, decrypted, and read as UTF-8; a bad key or corrupted
            // text surfaces as BadPaddingException or IllegalBlockSizeException, which the
            // signature declares.
            stringCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return stringCache[index];
    }

    // Fills the table of encrypted strings that a(int, long) decrypts on demand.
    private static void decryptStrings() {
        try {
            // The key is derived with the same big-endian byte split that a() uses, but from
            // cipherKey rather than from a per-call seed.
            cipherKey = -2143056785027814410L;
            long key = cipherKey ^ 0xb8a41fabcc7e6f5eL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{
                    (byte) 68, (byte) 69, (byte) 83,
                    (byte) 47, (byte) 67, (byte) 66, (byte) 67,
                    (byte) 47, (byte) 80, (byte) 75, (byte) 67,
                    (byte) 83, (byte) 53, (byte) 80, (byte) 97,
                    (byte) 100, (byte) 100, (byte) 105, (byte) 110,
                    (byte) 103
            }, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{
                    (byte) 68, (byte) 69, (byte) 83
            }, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With the bound fixed at 1, the loop body runs once with stringCounter 0, so only the
            // case-0 branch executes and fills slots 0 to 2.
            int recordStringIndex = 1;
            for (int stringCounter = 0; stringCounter < recordStringIndex; stringCounter++) {
                switch (stringCounter) {

                    case 0 -> {
                        encryptedStrings[0] = CipherTextDecoder.decode(
                                "\u010d\u0113\u00f3\u0106\u0133\u011a\u010f\u0132\u00fa\u0113\u013c\u011c\u0122\u0121\u0103\u0137\u0102\u0145\u013c\u0113\u013d\u0108\u013d\u0149\u0122\u0126\u0118\u012e\u013e\u012b\u0113\u0114",
                                (byte) 31, 66
                        );
                        encryptedStrings[1] = StringDecoder4.decode(
                                "\u0462\u0468\u0448\u045b\u0488\u046f\u0464\u0487\u044f\u0468\u0491\u0471\u0477\u0476\u0458\u048c\u0457\u049a\u0491\u0468\u0492\u045d\u0492\u049e\u0477\u047b\u046d\u0483\u0493\u0480\u0468\u0469",
                                (byte) 31, 68
                        );
                        encryptedStrings[2] = StringDecoderB.decode(
                                "\u052b\u0531\u0511\u0524\u0551\u0538\u052d\u0550\u0518\u0531\u055a\u053a\u0540\u053f\u0521\u0555\u0520\u0563\u055a\u0531\u055b\u0526\u055b\u0567\u0540\u0544\u0536\u054c\u055c\u0549\u0531\u0532",
                                (byte) 31, 70
                        );
                    }

                    case 1 -> {
                        encryptedStrings[0] = StringDecoderThree.decode(
                                "\u0462\u0468\u0448\u045b\u0488\u046f\u0464\u0487\u044f\u0468\u0491\u0471\u0477\u0476\u0458\u048c\u0457\u049a\u0491\u0468\u0492\u045c\u0461\u047c\u045d\u0462\u0462\u0481\u0471\u049f\u047d\u04aa\u04a3\u047d\u048d\u0468\u0498\u048a\u0471\u047f\u0493\u04a7\u04a7\u047a",
                                (byte) 31, 68
                        );
                        encryptedStrings[1] = StringDecoderF.decode(
                                "\u052b\u0531\u0511\u0524\u0551\u0538\u052d\u0550\u0518\u0531\u055a\u053a\u0540\u053f\u0521\u0555\u0520\u0563\u055a\u0531\u055b\u051f\u0523\u0568\u0548\u0568\u054e\u0549\u055c\u052b\u0560\u056c",
                                (byte) 31, 69
                        );
                        encryptedStrings[2] = StringDecoderF.decodeExtended(
                                "\u052b\u0531\u0511\u0524\u0551\u0538\u052d\u0550\u0518\u0531\u055a\u053a\u0540\u053f\u0521\u0555\u0520\u0563\u055a\u0531\u055b\u056a\u0532\u0556\u056b\u052a\u0536\u052d\u055c\u053f\u0572\u0574\u0565\u0576\u0577\u054f\u0576\u0578\u0551\u0556\u0555\u0545\u0539\u0543",
                                (byte) 31, 70
                        );
                    }

                    case 2 -> encryptedStrings[0] = StringDecoderM.decode(
                            "\u0523\u0547\u0508\u0537\u0534\u0525\u0528\u0534\u0557\u053e\u0536\u0534\u0558\u0529\u0560\u0550\u054c\u054f\u0555\u0562\u051f\u0541\u052e\u052f",
                            (byte) 31, 70
                    );

                    case 4 -> encryptedStrings[0] = ErrorCodec.decode(
                            "\u0121\u0123\u0136\u0107\u0114\u0115\u011b\u011b\u0115\u010a\u0140\u0140\u0114\u011d\u012f\u0123\u0132\u0106\u011c\u0117\u0117\u0139\u0110\u0111",
                            (byte) 31, 65
                    );

                }
            }
        } catch (Throwable throwable) {
            // Any failure, checked or not, is passed on unchanged through rethrow, and then
            // becomes the class initialization failure.
            throw rethrow(throwable);
        }
    }

    ScheduledChatTask(@Nullable Player owner, boolean isAsync, TaskHooks taskHooks, Consumer<MessageTarget> runner) {
        // Records the text of one stack frame of the constructing thread, chosen by the asyncFlag
        // index, as this task's label. If the stack is shallower than that index, construction
        // throws ArrayIndexOutOfBoundsException.
        origin = new Exception().getStackTrace()[asyncFlag].toString();

        this.isAsync = isAsync;
        this.owner = owner;
        // exit sits in a finally block, so it runs even when the runner throws; the exception
        // still propagates to the scheduler after exit.
        this.action = scheduledTask -> {
            try {
                taskHooks.enter(this);
                runner.accept(this);
            } finally {
                taskHooks.exit(this);
            }
        };
    }

    /**
     * Same wrapping as the Consumer constructor, but the runnable receives no reference to this
     * task, and the label frame index comes from stackIndex.
     */
    ScheduledChatTask(@Nullable Player owner, boolean isAsync, TaskHooks taskHooks, Runnable runnable) {
        origin = new Exception().getStackTrace()[stackIndex].toString();
        this.isAsync = isAsync;
        this.owner = owner;
        this.action = scheduledTask -> {
            try {
                taskHooks.enter(this);
                runnable.run();
            } finally {
                taskHooks.exit(this);
            }
        };
    }

    /**
     * If the plugin is disabled, nothing is scheduled, task stays null, and this is still
     * returned, so callers cannot tell a skipped call from a scheduled one by the return value.
     */
    public ScheduledChatTask scheduleNow(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            // The check runs only while the plugin is enabled. A second schedule call on an
            // instance that already holds a task fails here with a message fetched through
            // invokeSite2.
            if (task != null) {
                throw new IllegalStateException(invokeSite2(startFlag, delayDivisor));
            }
            // With an owner, Paper's entity scheduler is used, and its retired callback also runs
            // the action, passing null. Without an owner, isAsync selects between the async and
            // global region schedulers.
            task = owner != null ? owner.getScheduler().run(plugin, action, () -> action.accept(null)) : (isAsync ? Bukkit.getAsyncScheduler().runNow(plugin, action) : Bukkit.getGlobalRegionScheduler().run(plugin, action));
        }
        return this;
    }

    /**
     * The async scheduler receives delay and timeUnit unchanged, while the entity and global
     * schedulers take ticks computed as milliseconds divided by a divisor, floored at 1. A delay
     * of 0, for example, gives 0 / divisor = 0 and is raised to 1.
     */
    public ScheduledChatTask scheduleDelayed(JavaPlugin plugin, long delay, TimeUnit timeUnit) {
        if (plugin.isEnabled()) {
            if (task != null) {
                throw new IllegalStateException(invokeSite1(delayOffset & allBits, delayKey));
            }
            // Integer division truncates, so any delay shorter than the divisor is raised to 1 tick.
            task = owner != null ? owner.getScheduler().runDelayed(plugin, action, () -> action.accept(null), Math.max(1L, timeUnit.toMillis(delay) / entityDelayDivisor)) : (isAsync ? Bukkit.getAsyncScheduler().runDelayed(plugin, action, delay, timeUnit) : Bukkit.getGlobalRegionScheduler().runDelayed(plugin, action, Math.max(1L, timeUnit.toMillis(delay) / globalDelayDivisor)));
        }
        return this;
    }

    /**
     * Delay and period are each converted separately with the same millis-divided-and-floored-at-1
     * rule for the tick-based schedulers. A zero period therefore still repeats every tick, while
     * the async branch receives the raw values.
     */
    public ScheduledChatTask scheduleAtFixedRate(JavaPlugin plugin, long delay, long period, TimeUnit timeUnit) {
        if (plugin.isEnabled()) {
            if (task != null) {
                throw new IllegalStateException(invokeSite0(errorCode, nameKey ^ unitKey));
            }
            task = owner != null ? owner.getScheduler().runAtFixedRate(plugin, action, () -> action.accept(null), Math.max(1L, timeUnit.toMillis(delay) / entityPeriodDivisor), Math.max(1L, timeUnit.toMillis(period) / entityPeriodDivisor2)) : (isAsync ? Bukkit.getAsyncScheduler().runAtFixedRate(plugin, action, delay, period, timeUnit) : Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, action, Math.max(1L, timeUnit.toMillis(delay) / globalPeriodDivisor), Math.max(1L, timeUnit.toMillis(period) / globalPeriodDivisor2)));
        }
        return this;
    }

    @Override
    public void refresh() {
        // A task that was never scheduled has nothing to cancel, yet the flag below is still set.
        if (task != null) {
            task.cancel();
        }
        // The stored flag is derived from cancelFlag at call time, so it does not depend on
        // whether a task existed.
        cancelled = cancelFlag != 0;
    }

    @Override
    public String getLabel() {
        return origin;
    }

    @Override
    public boolean isActive() {
        // Reports the flag that refresh sets; it starts false and changes only in refresh.
        return cancelled;
    }

    /**
     * Because generic casts are erased, this throws any Throwable, including checked ones, without
     * declaring it. The RuntimeException return type lets callers write throw rethrow(x) so the
     * compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String invokeSite0(int code, long key) {
        // Slot 0 of the shared cache holds this site. The first call links it, and later calls
        // reuse the stored CallSite or rethrow the stored linkage error.
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                // Links by calling the bootstrap handle with a lookup, a name and the (int, long)
                // -> String site type. If another thread stored a result first, keep returns that
                // one instead.
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the exact static type (int, long)String, which the cast to
            // String and the primitive arguments supply. site() has already checked that the
            // target type matches.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String invokeSite1(int code, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String invokeSite2(int code, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 1 caches the handle to bootstrap method c, which all three invokeSite methods share. A
     * failed lookup is stored as a LinkageError so each later call fails the same way.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(
                        1,
                        MethodHandles.lookup().findStatic(ScheduledChatTask.class, "c", bootstrapType()),
                        null
                );
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are converted to the matching LinkageError subtype before
                // being cached, because the cache stores only LinkageError.
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches c's signature exactly: (Lookup, String, MethodType) returning Object; findStatic
     * fails if they differ.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Bootstrap that links each call site to the string decryption method.
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Returns a MutableCallSite whose target is a static method of this class, adapted by
            // asType to the requested type. asType throws if the found method cannot be converted
            // to that type.
            return new MutableCallSite(
                    lookup.findStatic(
                            ScheduledChatTask.class,
                            new String(new byte[]{(byte) 97}, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(
                                    DescriptorDecoder.decode(
                                            "\u04fe\u0520\u0522\u0502\u0526\u0545\u053d\u0553\u053f\u050e\u054c\u0542\u0550\u054a\u0513\u0538\u055a\u0559\u0551\u0557\u0551\u0526",
                                            (byte) 26, 69
                                    ),
                                    ScheduledChatTask.class.getClassLoader()
                            )
                    ).asType(type)
            );
        } catch (Exception e) {
            throw new RuntimeException(
                    StringDecoder13.decode(
                            "\u0116\u0123\u0122\u00e5\u0125\u0121\u011c\u0125\u0130\u011f\u00ec\u0121\u0127\u0121\u0135\u00f1\u047b\u0479\u046e\u048a\u0483\u047c\u0472\u0493\u047e\u046c\u0486\u0483\u0463\u0492\u048e\u010c",
                            (byte) 26, 66
                    )
                            + name
                            + SeparatorDecoder.decode("\u00ed", (byte) 26, 65)
                            + type.toString(),
                    e
            );
        }
    }

    /**
     * The (int, long) -> String type that every invokeSite call relies on; site() compares the
     * linked target against this value.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Holds, once per slot, either a linked value or the LinkageError from linking it. Slots 0, 2
     * and 3 hold call sites and slot 1 holds the bootstrap handle.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<ScheduledChatTask.CallSiteCache> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static ScheduledChatTask.CallSiteCache keep(int slot, Object value, LinkageError error) {
            // compareAndSet from null makes the first stored result permanent, even when several
            // threads link the same slot concurrently. Reading the slot back returns the winner,
            // which may differ from the value passed in.
            cells.compareAndSet(slot, null, new ScheduledChatTask.CallSiteCache(value, error));
            return cells.get(slot);
        }

        /**
         * Stored failures are thrown again on every access, never retried, so one failed link
         * makes that slot fail permanently.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * args[2] is the requested MethodType; the bootstrap result must be a CallSite whose
         * target type equals it exactly, otherwise a ClassCastException or
         * WrongMethodTypeException is thrown.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return value;
                }
            } catch (Error error) {
                // Errors, including the BootstrapMethodError built below, pass through unchanged;
                // any other throwable, including the two exceptions thrown above, is wrapped in
                // BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Checks the bootstrap shape first (at least two parameters, the first being Lookup), then
         * passes the bootstrap result through an identity handle typed by args[2], which fails if
         * the value does not fit that class.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned unchanged. Otherwise the error type is chosen by checks
         * in order, each replacing the last, starting from IncompatibleClassChangeError; for
         * example, a NoSuchMethodException becomes NoSuchMethodError.
         */
        static LinkageError failure(ReflectiveOperationException failure) {
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            } else {
                IncompatibleClassChangeError error = new IncompatibleClassChangeError(failure.getMessage());
                if (failure instanceof IllegalAccessException) {
                    error = new IllegalAccessError(failure.getMessage());
                }

                if (failure instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(failure.getMessage());
                }

                if (failure instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(failure.getMessage());
                }

                ((LinkageError) error).initCause(failure.getCause() == null ? failure : failure.getCause());
                // The new error's cause is the original cause if there is one, else the reflective
                // exception itself, so its stack trace is kept.
                return (LinkageError) error;
            }
        }

        /**
         * Same erased-cast rethrow as the outer rethrow, so any Throwable from an invoked target
         * escapes the invokeSite methods unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
