/*
 * Sends titles to Bukkit players through ChatBridge and resolves some method names and default
 * texts from stored ciphertext at run time. sendTitle forwards the title, subtitle and timings to
 * Player.sendTitle. If exactly one of the two texts is empty, it fills that one with a resolved
 * default. If both are empty, it resets the title instead. Each text lookup goes through a
 * resolver that links a call site once via bootstrapHandle and bootstrap; the call site's target
 * is method a, which decrypts an entry of encryptedStrings by slot and caches it in
 * decryptedCache. The static initializer must fill encryptedStrings before any lookup; class
 * initialization ensures this, because every lookup runs inside this class.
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

public class PrimaryChatImpl implements ChatBridge {
    private static long keyMaskA;
    private static int getMethodNameSlot;
    /**
     * Shifting zero by any distance gives zero, so this slot is 0. Shift distances on an int are
     * taken mod 32, so the large shift amounts used here and in the static block are really small
     * rotations.
     */
    private static int methodNameSlot = (0 >>> 128 | 0 << ~128 + 1) & ~0;
    private static int encryptedStringCount;
    private static int defaultTitleSlot;
    private static int paramSlot4;
    private static int noArgCount;
    private static int decryptCacheSize;
    private static long defaultTitleKey;
    private static int subtitleMask;
    private static String[] encryptedStrings;
    private static String[] decryptedCache;
    private static int paramSlot3;
    private static long keyMaskB;
    private static int paramSlot1;
    private static int subtitleSlotMask;
    private static long defaultSubtitleKey;
    private static int paramSlot0;
    private static long keyMaskD;
    private static int sendTitleArity;
    private static long cipherKeyBits;
    private static int paramSlot2;
    private static long keyMaskC;

    static {
        // Each value below is a fixed constant formed by bit reversal or by a rotate (x >>> n | x
        // << -n). The slots index parameterTypes and decryptedCache, and each key pair is XORed
        // together before it reaches a.
        keyMaskA = Long.reverse(-3198821400120460433L);
        keyMaskB = Long.reverse(-576460752303423488L);
        sendTitleArity = Integer.reverse(-1610612736);
        paramSlot0 = Integer.reverse(0);
        paramSlot1 = Integer.reverse(Integer.MIN_VALUE);
        paramSlot2 = 8388608 >>> 182 | 8388608 << -182;
        paramSlot3 = (96 >>> 229 | 96 << -229) & ~0;
        paramSlot4 = Integer.reverse(536870912);
        getMethodNameSlot = Integer.reverse(Integer.MIN_VALUE);
        keyMaskC = Long.reverse(-3198821400120460433L);
        keyMaskD = Long.reverse(-576460752303423488L);
        noArgCount = Integer.reverse(0);
        defaultTitleSlot = 1048576 >>> 19 | 1048576 << -19;
        defaultTitleKey = Long.reverse(3142246875217197935L);
        subtitleSlotMask = (393216 >>> 17 | 393216 << -17) & ~0;
        subtitleMask = Integer.reverse(-1);
        defaultSubtitleKey = Long.reverse(3142246875217197935L);
        decryptCacheSize = 67108864 >>> 152 | 67108864 << -152;
        encryptedStringCount = 4 >>> 192 | 4 << ~192 + 1;
        // Both arrays are indexed by the same slot in a, so every slot passed to a resolver must
        // be below both decryptCacheSize and encryptedStringCount.
        decryptedCache = new String[decryptCacheSize];
        encryptedStrings = new String[encryptedStringCount];
        // This must run after the array allocations above, because it writes into
        // encryptedStrings.
        initEncryptedStrings();
    }

    private static void initEncryptedStrings() {
        try {
            cipherKeyBits = -657693091079005749L;
            // The working key is the stored bits XORed with a fixed mask, so changing either
            // constant changes the derived DES key.
            long key = cipherKeyBits ^ 0xd5ac1802d03e777fL;
            byte[] cipherAlgorithm = new byte[]{
            };
            byte[] keyAlgorithm = new byte[]{
            };
            byte[] keyBytes = new byte[8];
            Cipher cipher = Cipher.getInstance(new String(cipherAlgorithm, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(keyAlgorithm, StandardCharsets.UTF_8));
            // The long is split big-endian into eight bytes: byte i is bits 63-8i down to 56-8i.
            // For example, 0x0102030405060708L gives bytes 01 through 08 in that order.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((key << (i * 8)) >>> 56);
            }
            SecretKey secretKey = factory.generateSecret(new DESKeySpec(keyBytes));
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            // maxIterations is 1, so only case 0 runs and fills the four entries of
            // encryptedStrings from the listed decoder calls.
            for (int iteration = 0, maxIterations = 1; iteration < maxIterations; iteration++) {
                switch (iteration) {
                    case 0:
                        encryptedStrings[0] = MessageDecoderHelper3.decode(
                                "",
                                (byte) 72,
                                65);

                        encryptedStrings[1] = StringDecoder22.decode(
                                "",
                                (byte) 72,
                                66);

                        encryptedStrings[2] = MuteStringDecoder.decode(
                                "",
                                (byte) 72,
                                68);

                        encryptedStrings[3] = StringDecoder11.decode(
                                "",
                                (byte) 72,
                                69);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoder20.decode(
                                "",
                                (byte) 72,
                                68);

                        encryptedStrings[1] = ChatStringDecoderHelper.decode(
                                "",
                                (byte) 72,
                                67);

                        encryptedStrings[2] = StringDecoder03.decode(
                                "",
                                (byte) 72,
                                70);

                        encryptedStrings[3] = MethodTypeCodec.decode(
                                "",
                                (byte) 72,
                                65);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoder12Helper3.decode(
                                "",
                                (byte) 72,
                                66);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoder15.decode(
                                "",
                                (byte) 72,
                                67);
                        break;
                }
            }
        } catch (Throwable throwable) {
            // rethrow throws the original throwable unchanged. Because this runs during class
            // initialization, a non-Error surfaces as ExceptionInInitializerError, and the class
            // is then unusable.
            throw rethrow(throwable);
        }
    }

    /**
     * The two getMethod calls only verify that Player has the expected methods; their results are
     * discarded, and a missing method makes construction fail with NoSuchMethodException.
     */
    public PrimaryChatImpl() throws NoSuchMethodException {
        String titleMethodName = resolveTitleMethodName(methodNameSlot, keyMaskA ^ keyMaskB);
        // The array length comes from sendTitleArity and the slot fields; the filled types are two
        // Strings followed by three ints, matching Player.sendTitle's shape.
        Class<?>[] parameterTypes = new Class[sendTitleArity];
        parameterTypes[paramSlot0] = String.class;
        parameterTypes[paramSlot1] = String.class;
        parameterTypes[paramSlot2] = int.class;
        parameterTypes[paramSlot3] = int.class;
        parameterTypes[paramSlot4] = int.class;
        Player.class.getMethod(titleMethodName, parameterTypes);
        // noArgCount is Integer.reverse(0), which is 0, so an empty parameter array is passed and
        // a no-argument method is looked up.
        Player.class.getMethod(resolveNoArgMethodName(getMethodNameSlot, keyMaskC ^ keyMaskD), new Class[noArgCount]);
    }

    /**
     * Clears the player's displayed title with resetTitle; sendTitle also uses this when both
     * texts are empty.
     */
    @Override
    public void clearChat(Player player) {
        player.resetTitle();
    }

    @Override
    public void sendTitle(Player player, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // A null title or subtitle throws NullPointerException here, since isEmpty is called
        // directly.
        boolean titleEmpty = title.isEmpty();
        boolean subtitleEmpty = subtitle.isEmpty();
        if (titleEmpty && subtitleEmpty) {
            clearChat(player);
        } else {
            if (titleEmpty) {
                title = resolveDefaultTitle(defaultTitleSlot, defaultTitleKey);
            }
            if (subtitleEmpty) {
                // subtitleMask is Integer.reverse(-1), which is still all ones, so the AND leaves
                // subtitleSlotMask unchanged.
                subtitle = resolveDefaultSubtitle(subtitleSlotMask & subtitleMask, defaultSubtitleKey);
            }
            player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
        }
    }

    /**
     * Holds one linked result per cell, either a value or the LinkageError raised while producing
     * it. The error is kept so that each later use rethrows the same failure instead of retrying.
     */
    private static final class CallSiteCache {
        /**
         * There are five cells: index 1 holds the bootstrap handle, and indices 0, 2, 3 and 4 hold
         * the call sites of the four resolvers.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the new cell only if the slot is still empty. When threads race,
         * each one reads back and uses whichever cell was stored first, value or error.
         */
        static CallSiteCache keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments is (lookup, name, type), so arguments[2] is the MethodType the call site's
         * target must match exactly. Errors pass through unchanged, and any other throwable is
         * wrapped in BootstrapMethodError.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constantValue(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * An existing LinkageError cause is returned as is. Otherwise the exception type is mapped
         * to the matching linkage error, with IncompatibleClassChangeError as the default. The
         * original cause is attached.
         */
        static LinkageError toLinkageError(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * T is inferred as an unchecked type at the call site, so checked exceptions propagate
         * without being declared. The RuntimeException return type only lets callers write throw
         * so the compiler treats the path as ending; the method never returns.
         */
        static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
            throw (T) t;
        }
    }

    // Each resolver links its call site once through the shared bootstrap handle and caches it.
    private static String resolveTitleMethodName(int slot, long key) {
        // Cell 0 is filled on first use. A link failure is cached as an error, so after one
        // failure every later call throws it again.
        CallSiteCache cell = CallSiteCache.cells.get(0);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(0, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the static call type to equal decryptType exactly, meaning int and
            // long in and String out. Changing the cast or the argument types would throw
            // WrongMethodTypeException.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable t) {
            throw CallSiteCache.rethrowUnchecked(t);
        }
    }

    /**
     * Looks up the bootstrap method on this class with bootstrapType and caches the handle in cell
     * 1 for all four resolvers. A reflective failure is converted to a LinkageError and cached the
     * same way.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cell = CallSiteCache.cells.get(1);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(1, MethodHandles.lookup()
                        .findStatic(PrimaryChatImpl.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                cell = CallSiteCache.keep(1, null, CallSiteCache.toLinkageError(e));
            } catch (LinkageError e) {
                cell = CallSiteCache.keep(1, null, e);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * This must match bootstrap's signature, or findStatic fails, and that failure is cached
     * permanently in cell 1.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    /**
     * This is the call type every resolver passes to link. It must match both a's parameters after
     * asType and the invokeExact calls.
     */
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    /**
     * This resolver is the same as resolveTitleMethodName but uses cell 2; the constructor uses
     * its result as a method name to look up.
     */
    private static String resolveNoArgMethodName(int slot, long key) {
        CallSiteCache cell = CallSiteCache.cells.get(2);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(2, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = CallSiteCache.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable t) {
            throw CallSiteCache.rethrowUnchecked(t);
        }
    }

    /**
     * This resolver uses cell 3; sendTitle uses its result when the title is empty.
     */
    private static String resolveDefaultTitle(int slot, long key) {
        CallSiteCache cell = CallSiteCache.cells.get(3);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(3, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = CallSiteCache.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable t) {
            throw CallSiteCache.rethrowUnchecked(t);
        }
    }

    /**
     * This resolver uses cell 4; sendTitle uses its result when the subtitle is empty.
     */
    private static String resolveDefaultSubtitle(int slot, long key) {
        CallSiteCache cell = CallSiteCache.cells.get(4);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(4, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = CallSiteCache.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable t) {
            throw CallSiteCache.rethrowUnchecked(t);
        }
    }

    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            // Finds a static method on this class by a name built from bytes, with a descriptor
            // from StringDecoder05. It adapts the method to the requested type with asType and
            // wraps it in a MutableCallSite.
            return new MutableCallSite(caller.findStatic(PrimaryChatImpl.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder05.decode("", (byte) 11, 70), PrimaryChatImpl.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or adaptation failure is wrapped together with the requested name and
            // type. link then sees a non-Error and rethrows it as BootstrapMethodError.
            throw new RuntimeException(StringDecoder25.decode("", (byte) 11, 68) + name + MethodTypeCodec.decodeMessage("", (byte) 11, 69) + type.toString(), e);
        }
    }

    // Looked up by name from bootstrap, so the name must stay "a".
    private static String a(int slot, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with 0x1f and the same mask used in initEncryptedStrings to
        // produce the DES key bits.
        long keyBits = key ^ 0x1fL ^ 0xd5ac1802d03e777fL;
        // Decryption runs only on the first request for a slot; after that, the cached string is
        // returned without touching the cipher.
        if (decryptedCache[slot] == null) {
            byte[] cipherAlgorithm = new byte[]{
            };
            byte[] keyAlgorithm = new byte[]{
            };
            byte[] keyBytes = new byte[8];
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(cipherAlgorithm, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(keyAlgorithm, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failure to create the cipher or key factory is replaced by a RuntimeException,
                // and the original exception is not attached.
                throw new RuntimeException(StringDecoder02.decode("", (byte) 36, 69));
            }
            keyBytes[0] = (byte) (keyBits >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((keyBits << (i * 8)) >>> 56);
            }
            SecretKey secretKey = factory.generateSecret(new DESKeySpec(keyBytes));
            // The IV is a fixed eight bytes of zeros, so a given slot and key always decrypt to
            // the same text.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            // The stored entry is Base64-decoded before decryption, and the plaintext is read as
            // UTF-8. A bad key or bad data throws BadPaddingException or IllegalBlockSizeException
            // to the caller.
            decryptedCache[slot] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[slot])), StandardCharsets.UTF_8);
        }
        return decryptedCache[slot];
    }

    /**
     * Used only by the static initializer so it can throw any failure without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        //noinspection unchecked
        throw (T) throwable;
    }
}
