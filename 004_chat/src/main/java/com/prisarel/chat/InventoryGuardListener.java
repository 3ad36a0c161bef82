/*
 * A Bukkit listener that cancels every drag and click on an inventory whose holder is a
 * PlayerInventoryHolder; if that check throws, it still cancels the event and logs the error with
 * a prefix. The prefix comes from a call site that is linked on first use: bootstrapHandle finds
 * c, c binds a MutableCallSite to a static method of this class, and CallSiteCache keeps each
 * linked site, or the LinkageError it raised, in one of three shared slots. The static block sets
 * the flags and sizes, allocates both string arrays, and only then calls initStrings, which fills
 * encodedStrings. Method a later decrypts those entries on demand into decryptedCache.
 */
package com.prisarel.chat;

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

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.event.EventHandler;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

public class InventoryGuardListener implements ListenerRegistrar {

    /**
     * Each int flag below is tested with "!= 0", and each is set only in the static block.
     */
    private static int dragCancelled;
    private static int clickCancelled;
    /**
     * Base64 ciphertexts, indexed the same way as decryptedCache.
     */
    private static String[] encodedStrings;
    private static long key;
    private static int stringCount;
    private static int dragErrorCancel;
    private static int cacheSize;
    private static int dragSiteId;
    private static int clickArgCount;
    /**
     * Plaintexts from a, filled lazily. A null slot means the entry has not been decrypted yet.
     */
    private static String[] decryptedCache;
    private static long dragSiteSeed;
    private static int dragArgCount;
    private static int clickSiteId;
    private static int clickErrorCancel;
    private static long clickSiteSeed;

    private static void initStrings() {
        try {
            key = 4460431796427817883L;
            // The key for initStrings is this XOR of key with a constant. Method a XORs its own
            // argument with the same constant.
            long hp = key ^ 0x342CBD0067FDE8DAL;
            Cipher c = Cipher.getInstance(
                    new String(
                            (new byte[] {
                                    (byte) (23 + 45), (byte) (59 + 10), (byte) (25 + 58), (byte) (17 + 30), (byte) 67, (byte) (58 + 8), (byte) (64 + 3),
                                    (byte) (6 + 41), (byte) (43 + 37), (byte) (18 + 57), (byte) 67, (byte) (15 + 68), (byte) (22 + 31), (byte) (31 + 49),
                                    (byte) (70 + 27), (byte) (22 + 78), (byte) (59 + 41), (byte) (99 + 6), (byte) (38 + 72), (byte) (49 + 54)
                            }),
                            StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(
                    new String(
                            (new byte[] {
                                    (byte) 68, (byte) (8 + 61), (byte) (23 + 60)
                            }),
                            StandardCharsets.UTF_8));
            // Packs hp into 8 key bytes, most significant first. For idx 1, shifting left by 8
            // drops the top byte, and ">>> 56" then yields the second-highest byte.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (hp >>> 56);

            int idx;
            for (idx = 1; idx < 8; idx++) {
                keyBytes[idx] = (byte) (hp << idx * 8 >>> 56);
            }

            c.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With count at 1 the loop runs once and takes case 0, which fills both slots of the
            // two-element encodedStrings array.
            int count = 1;

            for (idx = 0; idx < count; idx++) {
                switch (idx) {
                    case 0:
                        encodedStrings[0] = StringDecoder17.decode("\u01b5\u01be\u01be\u01df\u01c6\u01b0\u01c3\u01a4\u01c4\u01a2\u01aa\u01ed\u01bb\u01b7\u01ed\u01f2\u01a4\u01e1\u01af\u01ed\u01e9\u01b5\u01f4\u01c5\u01f0\u01c8\u01d0\u01db\u01bb\u01da\u01fd\u01ca\u01bb\u0202\u01ee\u01c0\u0207\u01f9\u01c3\u0209\u01df\u01e0\u01fd\u0202\u01e9\u01e3\u01fe\u01fc\u01e2\u01ff\u01e5\u01e1\u01df\u0215\u01dc\u01dd", (byte) 117, 65);
                        encodedStrings[1] = StringDecoder16.decode("\u01b5\u01be\u01be\u01df\u01c6\u01b0\u01c3\u01a4\u01c4\u01a2\u01aa\u01ed\u01bb\u01b7\u01ed\u01f2\u01a4\u01e1\u01af\u01ed\u01e9\u01b5\u01f4\u01c5\u01f0\u01c8\u01d0\u01db\u01bb\u01da\u01fd\u01ca\u01ba\u01ef\u01f1\u01c5\u01e6\u0201\u0203\u01f5\u0208\u01ca\u01e5\u01c7\u01ca\u01df\u020f\u01c3\u01ff\u01e6\u01d0\u0202\u020b\u01ef\u01dc\u01dd", (byte) 117, 65);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoder5.decode("\u057d\u0586\u0586\u05a7\u058e\u0578\u058b\u056c\u058c\u056a\u0572\u05b5\u0583\u057f\u05b5\u05ba\u056c\u05a9\u0577\u05b5\u05b1\u057d\u05bc\u058d\u05b8\u0590\u0598\u05a3\u0583\u05a2\u05c5\u0592\u0583\u05ca\u05b6\u0588\u05cf\u05c1\u058b\u05d1\u05a7\u05a8\u05c2\u0592\u05c3\u05a9\u05c4\u05d6\u05af\u05c6\u05cc\u059a\u059d\u05a7\u05a4\u05a5", (byte) 117, 70);
                        encodedStrings[1] = StringDecoder5.unscramble("\u0560\u0569\u0569\u058a\u0571\u055b\u056e\u054f\u056f\u054d\u0555\u0598\u0566\u0562\u0598\u059d\u054f\u058c\u055a\u0598\u0594\u0560\u059f\u0570\u059b\u0573\u057b\u0586\u0566\u0585\u05a8\u0575\u0565\u059a\u059c\u0570\u0591\u05ac\u05ae\u05a0\u05b3\u0575\u058f\u05b1\u058d\u05ab\u059b\u05b3\u0573\u059a\u059e\u05be\u0598\u059a\u0587\u0588", (byte) 117, 67);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoder13.decode("\u057e\u0581\u055c\u0568\u0582\u0587\u055d\u0594\u0575\u057f\u054e\u058d\u0589\u056e\u0564\u0558\u0555\u0593\u0595\u059d\u056d\u057a\u0567\u0568", (byte) 117, 67);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoder2.decode("\u0576\u0546\u054e\u057e\u057a\u056b\u0562\u0566\u0587\u056c\u0591\u055c", (byte) 117, 68);
                }
            }

        } catch (Throwable thrown) {
            // Passes on any failure, including checked crypto exceptions, unwrapped. During class
            // initialisation this surfaces as an ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    static {
        // Shift counts are masked to 5 bits. So "0 >>> 230" is "0 >>> 6", which gives clickSiteId
        // 0, and clickArgCount is 0 the same way.
        clickSiteId = 0 >>> 230 | 0 << 26;
        clickSiteSeed = Long.reverse(-5494374758902044740L);
        clickArgCount = 0 >>> 230 ^ 0;
        // "1 >>> 32" and "1 << 32" both shift by 0, so the value is 1 | 1 = 1: a failing click
        // handler still cancels.
        clickErrorCancel = (1 >>> 32 | 1 << 32) & ~0;
        // Integer.reverse moves the sign bit to bit 0, giving 1, so clicks on matched inventories
        // are cancelled.
        clickCancelled = Integer.reverse(Integer.MIN_VALUE);
        // "64 >>> 230" is "64 >>> 6" = 1, while "64 << 26" is 2^32 and overflows to 0, so
        // dragCancelled is 1.
        dragCancelled = 64 >>> 230 | 64 << 26;
        // "16777216 >>> 56" shifts by 24 to give 1, and "<< 8" overflows to 0, so dragErrorCancel
        // is 1.
        dragErrorCancel = (16777216 >>> 56 | 16777216 << 8) & ~0;
        dragSiteId = Integer.reverse(Integer.MIN_VALUE);
        dragSiteSeed = Long.reverse(-5494374758902044740L);
        dragArgCount = Integer.reverse(0);
        // Reversing bit 30 sets bit 1, so cacheSize and stringCount are both 2. Valid indices for
        // a are therefore 0 and 1.
        cacheSize = Integer.reverse(1073741824);
        stringCount = Integer.reverse(1073741824);
        decryptedCache = new String[cacheSize];
        encodedStrings = new String[stringCount];
        // Must come after both arrays are allocated, because initStrings writes into
        // encodedStrings.
        initStrings();
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        try {
            if (event.getInventory().getHolder() instanceof PlayerInventoryHolder) {
                event.setCancelled(dragCancelled != 0);
            }
        } catch (Throwable e) {
            event.setCancelled(dragErrorCancel != 0);
            // The prefix lookup runs inside the catch. If linking it fails, that error escapes the
            // handler instead of being logged.
            Logger2.error(dragLogPrefix(dragSiteId, dragSiteSeed) + event.getClass().getSimpleName(), e, new Object[dragArgCount]);
        }

    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        try {
            if (event.getInventory().getHolder() instanceof PlayerInventoryHolder) {
                event.setCancelled(clickCancelled != 0);
            }
        } catch (Throwable e) {
            event.setCancelled(clickErrorCancel != 0);
            Logger2.error(clickLogPrefix(clickSiteId, clickSiteSeed) + event.getClass().getSimpleName(), e, new Object[clickArgCount]);
        }

    }

    /**
     * Bootstrap with the standard (Lookup, String, MethodType) shape. It finds a static method of
     * this class from a decoded name and descriptor, adapts it to the requested type with asType,
     * and wraps it in a MutableCallSite. The name argument appears only in the failure message.
     */
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            MutableCallSite cs = new MutableCallSite(
                    lookup.findStatic(
                            InventoryGuardListener.class, new String((new byte[] { (byte) 97}), StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(LabelCodec.decode("\u00c9\u00eb\u00ed\u00cd\u00f1\u0110\u0108\u011e\u010a\u00d9\u0117\u010d\u011b\u0115\u00de\u0103\u0125\u0124\u011c\u0122\u011c\u00f1", (byte) 17, 66), InventoryGuardListener.class.getClassLoader()))
                            .asType(type));
            return cs;
        } catch (Exception e) {
            throw new RuntimeException(StringTableJ.decode("\u0104\u0111\u0110\u00d3\u0113\u010f\u010a\u0113\u011e\u010d\u00da\u010f\u0115\u010f\u0123\u00df\u046b\u0468\u046d\u0468\u045b\u0475\u0480\u0477\u046f\u0478\u044f\u0484\u0479\u0451\u00f9", (byte) 17, 66) + name + StringDecoder15.decode("\u00db", (byte) 17, 66) + type.toString(), e);
        }
    }

    // Resolved by name from the bootstrap method c.
    private static String a(int idx, long tp) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Derives the key from the caller's value through two XORs. A different tp yields a
        // different key, and then a padding or garbage failure instead of the string.
        long tpx = tp ^ 0x56L;
        tpx ^= 0x342CBD0067FDE8DAL;
        if (decryptedCache[idx] == null) {
            Cipher c;
            SecretKeyFactory skf;
            try {
                c = Cipher.getInstance(
                        new String(
                                (new byte[] {
                                        (byte) (6 + 62), (byte) (11 + 58), (byte) (14 + 69), (byte) (30 + 17), (byte) (35 + 32), (byte) (8 + 58),
                                        (byte) 67, (byte) (14 + 33), (byte) (18 + 62), (byte) (15 + 60), (byte) (13 + 54), (byte) 83, (byte) (6 + 47),
                                        (byte) (77 + 3), (byte) (47 + 50), (byte) (55 + 45), (byte) (76 + 24), (byte) (50 + 55), (byte) (57 + 53),
                                        (byte) (84 + 19)
                                }),
                                StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(
                        new String(
                                (new byte[] {
                                        (byte) 68, (byte) (35 + 34), (byte) 83
                                }),
                                StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(MessageFormatter.format("\u0460\u046d\u046c\u042f\u046f\u046b\u0466\u046f\u047a\u0469\u0436\u046b\u0471\u046b\u047f\u043b\u07c7\u07c4\u07c9\u07c4\u07b7\u07d1\u07dc\u07d3\u07cb\u07d4\u07ab\u07e0\u07d5\u07ad", (byte) 24, 68));
            }

            // Same big-endian byte split as in initStrings.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (tpx >>> 56);

            int idx2;
            for (idx2 = 1; idx2 < 8; idx2++) {
                keyBytes[idx2] = (byte) (tpx << idx2 * 8 >>> 56);
            }

            c.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry and decrypts it with a zero IV. The result is kept
            // so later calls with the same idx skip the cipher work entirely.
            decryptedCache[idx] = new String(c.doFinal(Base64.getDecoder().decode(encodedStrings[idx])), StandardCharsets.UTF_8);
        }

        return decryptedCache[idx];
    }

    /**
     * Erasure makes the cast to T unchecked, so any Throwable, checked or not, is thrown as is.
     * The RuntimeException return type lets callers write "throw rethrow(x)" so the compiler sees
     * the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

    /**
     * Uses cache slot 0. The first call links the site through bootstrapHandle; later calls reuse
     * the stored site, or rethrow the stored LinkageError.
     */
    private static String dragLogPrefix(int siteId, long siteSeed) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        Object cached;
        if (cache != null) {
            cached = cache.get();
        } else {
            try {
                cache = CallSiteCache.keep(0, CallSiteCache.site( bootstrapHandle(), new Object[] {
                        MethodHandles.lookup(), "\u3e80",
                                logPrefixType()
                        }), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(0, null, error);
            }

            cached = cache.get();
        }

        try {
            // invokeExact needs the call shape to match logPrefixType exactly, which is an int and
            // a long returning String. The (String) cast and the argument types are part of that
            // shape, and changing either throws WrongMethodTypeException.
            return (String) ((CallSite) cached).getTarget().invokeExact(siteId, siteSeed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 1 holds the handle to c. A reflective failure is converted to its matching LinkageError
     * and stored, so every later call throws that same error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(InventoryGuardListener.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(1, null, error);
            }
        }

        return (MethodHandle) cache.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(
                Object.class,
                new Class[] {
                        MethodHandles.Lookup.class, String.class, MethodType.class
                });
    }

    private static MethodType logPrefixType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    /**
     * Same as dragLogPrefix, but with its own slot 2. The two prefixes therefore link and fail
     * independently.
     */
    private static String clickLogPrefix(int siteId, long siteSeed) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        Object cached;
        if (cache != null) {
            cached = cache.get();
        } else {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), new Object[] {
                        MethodHandles.lookup(), "\u3e80", logPrefixType()
                }), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(2, null, error);
            }

            cached = cache.get();
        }

        try {
            return (String) ((CallSite) cached).getTarget().invokeExact(siteId, siteSeed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * One immutable cell that holds either a linked value or the LinkageError from linking it.
     * Three shared slots are used: 0 for drag, 1 for the bootstrap handle, 2 for click.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            // Only the first writer fills an empty slot. Returning the stored cell means racing
            // threads all end up using the same entry.
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs the bootstrap and accepts the result only if it is a CallSite whose target type
         * equals args[2], the requested MethodType. Errors pass through unchanged, and any other
         * throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return result;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap that takes at least two parameters with a Lookup first. Its result
         * is passed through an identity handle of the class in args[2], which checks and converts
         * the value to that type.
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
         * Reuses a LinkageError cause if there is one. Otherwise it starts with
         * IncompatibleClassChangeError and narrows it for access, method or field lookups. The
         * cause is the inner cause when present, else the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            } else {
                LinkageError failure = new IncompatibleClassChangeError(error.getMessage());
                if (error instanceof IllegalAccessException) {
                    failure = new IllegalAccessError(error.getMessage());
                }

                if (error instanceof NoSuchMethodException) {
                    failure = new NoSuchMethodError(error.getMessage());
                }

                if (error instanceof NoSuchFieldException) {
                    failure = new NoSuchFieldError(error.getMessage());
                }

                failure.initCause(error.getCause() == null ? error : error.getCause());
                return failure;
            }
        }

        static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
            throw (T) x;
        }
    }
}
