/*
 * Builds a small table of encrypted strings when the class loads, decrypts entries on demand, and
 * uses the results to set static capability flags for Bukkit types. The static initializer fills
 * encodedStrings first, because every later lookup reads that pool. It then resolves class and
 * method names through eight accessors. Each accessor lazily builds a call site through a
 * bootstrap handle and caches the site, or the linkage error it raised, in one atomic cell. The
 * site target takes an index and a seed and returns plaintext that is cached per index. The found
 * classes are probed by reflection, and each check ends as one final boolean.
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
import java.security.Key;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Every member is static and all state is set up by the class initializer, so nothing here needs
 * an instance.
 */
public class ChatStringTable {

    /**
     * Each flag is assigned once in the static initializer, in the order written there; true means
     * the probed class or method was found and passed that flag's check.
     */
    static final boolean playerSupported;
    static final boolean itemStackSupported;
    static final boolean hasTargetMethod;
    static final boolean targetSupported;
    static final boolean decodedFlagSupported;
    static final boolean inventorySupported;
    /**
     * Plaintext cache indexed like encodedStrings; a slot stays null until the decrypting target
     * is first asked for that index.
     */
    private static String[] decodedStrings = new String[(8 >>> 0 | 8 << -0)];
    /**
     * Base64 ciphertexts for each index, filled by initEncodedStrings before any site lookup runs.
     */
    private static String[] encodedStrings = new String[((134217728 >>> 56 | 134217728 << -56) & ~0)];
    /**
     * Null when the lookup found nothing; the flag computations below test each of these for null
     * before using it.
     */
    private static final Class<?> probeClass;
    private static final Class<?> playerClass;
    private static final Class<?> itemStackClass;
    private static final Class<?> inventoryClass;
    private static final Class<?> targetClass;
    /**
     * The true/false pairs feed (flag & 1) != 0; here 165 & 31 = 5 gives 32 >>> 5 = 1, while -165
     * & 31 = 27 makes 32 << 27 overflow to 0, so the result is 1 and the true branch yields true.
     */
    private static int targetFlagTrue = (32 >>> 165 | 32 << -165);
    private static int targetFlagFalse = (0 >>> 249 | 0 << ~249 + 1) & ~0;
    private static int siteSevenFlagTrue = (4194304 >>> 150 | 4194304 << ~150 + 1) & ~0;
    private static int siteSevenFlagFalse = (0 >>> 7 | 0 << ~7 + 1);
    /**
     * Each site's index and seed are passed unchanged as the (int, long) arguments of that site's
     * target; the index picks the pool slot and the seed enters the key derivation.
     */
    private static int siteSixIndex = Integer.reverse(1610612736);
    private static long siteSixSeed = Long.reverse(-3657513235703256915L);
    private static int siteSixArrayLen = (0 >>> 228 | 0 << ~228 + 1);
    private static int siteSevenIndex = Integer.reverse(-536870912);
    private static long siteSevenSeedA = Long.reverse(1098287970799986861L);
    private static long siteSevenSeedB = Long.reverse(-4467570830351532032L);
    private static int inventoryParamCount = (0 >>> 161 | 0 << ~161 + 1);
    /**
     * Integer.reverse moves the sign bit of -2147483648 to bit 0, giving 1, so this pair also maps
     * to true and false.
     */
    private static int inventoryFlagTrue = Integer.reverse(-2147483648);
    private static int inventoryFlagFalse = Integer.reverse(0);
    private static int playerFlagTrue = (16384 >>> 78 | 16384 << -78) & ~0;
    private static int playerFlagFalse = (0 >>> 238 | 0 << ~238 + 1) & ~0;
    private static int itemFlagTrue = Integer.reverse(-2147483648);
    private static int itemFlagFalse = Integer.reverse(0);
    /**
     * Assigned in initEncodedStrings rather than here, so its value exists only once that method
     * has started.
     */
    private static long desKeySeed;
    /**
     * These repeat the expressions used for the two array lengths above.
     */
    private static int decodedPoolSize = (8 >>> 0 | 8 << -0);
    private static int encodedPoolSize = (134217728 >>> 56 | 134217728 << -56) & ~0;
    private static int siteZeroIndex = (0 >>> 30 | 0 << -30) & ~0;
    private static long siteZeroSeedA = Long.reverse(1098287970799986861L);
    private static long siteZeroSeedB = Long.reverse(-4467570830351532032L);
    private static int siteZeroArrayLen = Integer.reverse(0);
    private static int siteOneIndex = Integer.reverse(-2147483648);
    private static long siteOneSeed = Long.reverse(-3657513235703256915L);
    private static int siteOneArrayLen = Integer.reverse(0);
    /**
     * Integer.reverse(-1) is still -1, so siteTwoMask & siteTwoMaskBits leaves siteTwoMask
     * unchanged as the index.
     */
    private static int siteTwoMask = (262144 >>> 241 | 262144 << ~241 + 1) & ~0;
    private static int siteTwoMaskBits = Integer.reverse(-1);
    private static long siteTwoSeed = Long.reverse(-3657513235703256915L);
    private static int siteTwoArrayLen = ((0 >>> 49 | 0 << ~49 + 1) & ~0);
    private static int siteThreeIndex = (3 >>> 96 | 3 << -96);
    private static long siteThreeSeedA = Long.reverse(1098287970799986861L);
    private static long siteThreeSeedB = Long.reverse(-4467570830351532032L);
    private static int siteThreeArrayLen = (0 >>> 174 | 0 << ~174 + 1);
    private static int siteFourIndex = (8 >>> 1 | 8 << -1);
    private static long siteFourSeed = Long.reverse(-3657513235703256915L);
    private static int siteFourArrayLen = (0 >>> 18 | 0 << ~18 + 1) & ~0;
    private static int siteFiveIndex = (40 >>> 227 | 40 << -227) & ~0;
    private static long siteFiveSeed = Long.reverse(-3657513235703256915L);
    private static int siteFiveArrayLen = (0 >>> 46 | 0 << -46);

    /**
     * Bootstrap for the decrypt sites: finds a static method of this class from a name and a
     * descriptor, then wraps it in a call site of the requested type.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String methodName,
            MethodType methodType) {
        try {
            MethodHandle mh = lookup.findStatic(ChatStringTable.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(ByteStringDecoder.unmask("", (byte) 59, 68),
                            ChatStringTable.class.getClassLoader()));
            // asType adapts the found handle to methodType, so CallSiteCache.site's exact type
            // check passes; MutableCallSite allows the target to be swapped later.
            return new MutableCallSite(mh.asType(methodType));
        } catch (Exception e) {
            // Any lookup or adaptation failure becomes an unchecked exception whose message
            // carries the requested name and type.
            throw new RuntimeException(
                    StringDecoderC.unscramble("", (byte) 59, 67) + methodName
                            + StringDecoder18.decode("", (byte) 59, 65)
                            + methodType.toString(),
                    e);
        }
    }

    static {
        // Must run first: every decryptSite call below ends up reading encodedStrings, so an empty
        // pool would fail the Base64 decode.
        initEncodedStrings();
        // The trailing array is sized by a per-site length field and passed along with the
        // decrypted name.
        probeClass = ReflectionUtils.findClass(decryptSite0(siteZeroIndex, siteZeroSeedA ^ siteZeroSeedB), new String[siteZeroArrayLen]);
        playerClass = ReflectionUtils.findClass(decryptSite1(siteOneIndex, siteOneSeed), new String[siteOneArrayLen]);
        itemStackClass = ReflectionUtils.findClass(decryptSite2(siteTwoMask & siteTwoMaskBits, siteTwoSeed), new String[siteTwoArrayLen]);
        inventoryClass = ReflectionUtils.findClass(decryptSite3(siteThreeIndex, siteThreeSeedA ^ siteThreeSeedB), new String[siteThreeArrayLen]);
        targetClass = ReflectionUtils.findClass(decryptSite4(siteFourIndex, siteFourSeed), new String[siteFourArrayLen]);
        // The ternary binds looser than &&, so the whole null-and-method check is its condition; a
        // missing class short-circuits before hasMethod is called.
        hasTargetMethod =
                targetClass != null && ReflectionHelper.hasMethod(targetClass, decryptSite5(siteFiveIndex, siteFiveSeed), new Class[siteFiveArrayLen]) != null
                        ? (targetFlagTrue & 1) != 0 : (targetFlagFalse & 1) != 0;
        // Depends only on whether targetClass resolved, with no method check.
        targetSupported = targetClass != null ? (siteSevenFlagTrue & 1) != 0 : (siteSevenFlagFalse & 1) != 0;
        // Unlike the others this asks only whether a class is present, with no Class object kept.
        decodedFlagSupported = ReflectionUtils.isClassPresent(decryptSite6(siteSixIndex, siteSixSeed), new String[siteSixArrayLen]);
        // Same shape as hasTargetMethod: a null class short-circuits before hasMethod, and the
        // parameter-type array is sized by inventoryParamCount.
        inventorySupported = inventoryClass != null && ReflectionHelper.hasMethod(inventoryClass, decryptSite7(siteSevenIndex, siteSevenSeedA ^ siteSevenSeedB), new Class[inventoryParamCount]) != null
                ? (inventoryFlagTrue & 1) != 0 : (inventoryFlagFalse & 1) != 0;
        // Needs probeClass as well as playerClass; isAssignableFrom holds when the found class is
        // Player itself or one of its supertypes.
        playerSupported = probeClass != null && playerClass != null && playerClass.isAssignableFrom(Player.class)
                ? (playerFlagTrue & 1) != 0 : (playerFlagFalse & 1) != 0;
        // Holds when the found class is ItemStack or one of its supertypes.
        itemStackSupported = itemStackClass != null && itemStackClass.isAssignableFrom(ItemStack.class)
                ? (itemFlagTrue & 1) != 0 : (itemFlagFalse & 1) != 0;
    }

    /**
     * Fills the ciphertext pool; each loop pass advances poolIndex and runs the matching case, and
     * with totalStrings at 1 the only pass has poolIndex 0.
     */
    private static void initEncodedStrings() {
        try {
            desKeySeed = -5398556922596573968L;
            // The key is derived by XOR, the same way a derives one from its argument.
            long randomKey = desKeySeed ^ 0x6ac8d74397054933L;
            Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(randomKey >>> 56);
            // Splits the long big-endian: shifting left by i*8 and then right by 56 keeps byte i,
            // so i = 1 yields bits 55 to 48.
            for(int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(randomKey << i * 8 >>> 56);
            }
            Key key = keyFactory.generateSecret(new DESKeySpec(keyBytes));
            // An all-zero IV is used, matching the setup in a.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[8]));
            int poolIndex = -1;
            int totalStrings = 1;
            for(int i = 0; i < totalStrings; i++) {
                poolIndex++;
                switch(poolIndex) {
                    case 0:
                        encodedStrings[0] = MessageCodec.unscramble("", (byte) 68, 67);
                        encodedStrings[1] = DescriptorDecoder.decrypt("", (byte) 68, 66);
                        encodedStrings[2] = DescriptorDecoder.unmask("", (byte) 68, 68);
                        encodedStrings[3] = MessageCodec.decode("", (byte) 68, 65);
                        encodedStrings[4] = StringDecoderThree.unmask("", (byte) 68, 68);
                        encodedStrings[5] = ErrorCodec.unmask("", (byte) 68, 68);
                        encodedStrings[6] = DescriptorCodec.restore("", (byte) 68, 70);
                        encodedStrings[7] = DescriptorDecoder.decrypt("", (byte) 68, 66);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoderE.decrypt("", (byte) 68, 66);
                        encodedStrings[1] = StringDecoder5.decode("", (byte) 68, 65);
                        encodedStrings[2] = MessageFormatter.unmask("", (byte) 68, 68);
                        encodedStrings[3] = TextCodec.restore("", (byte) 68, 70);
                        encodedStrings[4] = StringDecoder1.decode("", (byte) 68, 65);
                        encodedStrings[5] = StringDecoder5.decode("", (byte) 68, 65);
                        encodedStrings[6] = StringDecoder12.expand("", (byte) 68, 69);
                        encodedStrings[7] = MessageFormatter.decode("", (byte) 68, 65);
                        break;
                    case 2:
                        encodedStrings[0] = PhraseCodec.restore("", (byte) 68, 70);
                        break;
                    case 4:
                        encodedStrings[0] = MessageStringDecrypter.decrypt("", (byte) 68, 66);
                        break;
                }
            }
        } catch (Throwable e) {
            // rethrow lets any failure, checked or not, leave the static initializer unwrapped
            // here; the JVM then fails class initialization.
            throw rethrow(e);
        }
    }

    // Bound by name from bootstrapCallSite, so the name must stay; decrypts and caches the pooled string.
    private static String a(int index, long key)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The per-call key comes from the argument, but on a cache hit it is never used, so later
        // calls for the same index return the first result whatever key they pass.
        long randomKey = key ^ 0x43L ^ 0x6ac8d74397054933L;
        // Decrypts only on the first request for an index; an index outside the array bounds
        // throws before any crypto work.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                // Cipher and factory are created fresh for each miss; failing to obtain either
                // becomes an unchecked exception.
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(
                        MessageFormatter.decode("", (byte) 74, 65));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(randomKey >>> 56);
            // Same big-endian split as in initEncodedStrings: byte 0 is the top eight bits, and
            // byte 7 the lowest.
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(randomKey << i * 8 >>> 56);
            }
            Key key1 = keyFactory.generateSecret(new DESKeySpec(keyBytes));
            cipher.init(Cipher.DECRYPT_MODE, key1, new IvParameterSpec(new byte[8]));
            // Base64-decodes the pooled ciphertext, decrypts it and reads the bytes as UTF-8; a
            // wrong key surfaces as BadPaddingException.
            decodedStrings[index] = new String(cipher.doFinal(
                    Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * The unchecked cast to T lets a checked Throwable escape without being declared; the declared
     * RuntimeException return lets callers write throw rethrow(e), which is never actually
     * returned.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * One cached outcome per cell: either a resolved value or the LinkageError hit while resolving
     * it.
     */
    private static final class CallSiteCache {
        final Object value;
        final LinkageError error;
        /**
         * Nine cells: 0 and 2 to 8 serve the eight decryptSite methods, and 1 holds the bootstrap
         * handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells =
                new AtomicReferenceArray<CallSiteCache>(9);

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty cell, so the first writer wins and racing callers all
         * read back that stored outcome.
         */
        static CallSiteCache keep(int op, Object value, LinkageError error) {
            cells.compareAndSet(op, null, new CallSiteCache(value, error));
            return cells.get(op);
        }

        /**
         * A stored error is rethrown on every call, so a failed link stays failed and is not
         * retried.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        static Object constant(MethodHandle bsm, Object... args) {
            try {
                if (bsm.type().parameterCount() < 2
                        || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(bsm.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Runs the bootstrap, then insists it returned a CallSite whose target type equals the
         * requested type in args[2].
         */
        static Object site(MethodHandle bsm, Object... args) {
            try {
                Object site = bsm.invokeWithArguments(args);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                // This check is what lets the decryptSite methods use invokeExact without a
                // WrongMethodTypeException.
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to the LinkageError a linker would raise: for example,
         * NoSuchMethodException becomes NoSuchMethodError, and a LinkageError cause is returned
         * directly.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError err = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) err = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) err = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) err = new NoSuchFieldError(e.getMessage());
            // The underlying cause is kept when there is one; otherwise the reflective exception
            // itself becomes the cause.
            err.initCause(e.getCause() == null ? e : e.getCause());
            return err;
        }

        /**
         * Same unchecked rethrow trick as rethrow, so a checked exception from invokeExact reaches
         * the caller unchanged.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Uses cell 0: links its call site once through bootstrapHandle, caching either the site or
     * the linkage error, then invokes the site's target.
     */
    private static String decryptSite0(int siteIdx, long dynamicSeed) {
        CallSiteCache current = CallSiteCache.cells.get(0);
        if (current == null) {
            try {
                current = CallSiteCache.keep(0,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "",
                                decryptType()),
                        null);
            } catch (LinkageError error) {
                // The error is cached so later calls rethrow it at once from get.
                current = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // Types must match exactly: (int, long) in and String out, which the (String) cast and
            // the primitive arguments provide.
            return (String) ((CallSite) current.get()).getTarget().invokeExact(siteIdx,
                    dynamicSeed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Resolves the bootstrap method handle once and shares it through cell 1 among all eight
     * sites.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache current = CallSiteCache.cells.get(1);
        if (current == null) {
            try {
                current = CallSiteCache.keep(1,
                        MethodHandles.lookup()
                                .findStatic(ChatStringTable.class,
                                        "",
                                        bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are turned into the matching LinkageError before
                // caching, so get can throw them unchecked.
                current = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                current = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) current.get();
    }

    /**
     * Signature of the bootstrap: (Lookup, String, MethodType) returning Object, as
     * bootstrapCallSite declares.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class,
                new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Target type of every decrypt site, matching the (int, long) to String signature of a.
     */
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    /**
     * Same as decryptSite0, but cached in cell 2.
     */
    private static String decryptSite1(int siteIdx, long dynamicSeed) {
        CallSiteCache current = CallSiteCache.cells.get(2);
        if (current == null) {
            try {
                current = CallSiteCache.keep(2,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "",
                                decryptType()),
                        null);
            } catch (LinkageError error) {
                current = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) current.get()).getTarget().invokeExact(siteIdx,
                    dynamicSeed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 3.
     */
    private static String decryptSite2(int siteIdx, long dynamicSeed) {
        CallSiteCache current = CallSiteCache.cells.get(3);
        if (current == null) {
            try {
                current = CallSiteCache.keep(3,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "",
                                decryptType()),
                        null);
            } catch (LinkageError error) {
                current = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) current.get()).getTarget().invokeExact(siteIdx,
                    dynamicSeed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 4.
     */
    private static String decryptSite3(int siteIdx, long dynamicSeed) {
        CallSiteCache current = CallSiteCache.cells.get(4);
        if (current == null) {
            try {
                current = CallSiteCache.keep(4,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "",
                                decryptType()),
                        null);
            } catch (LinkageError error) {
                current = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) current.get()).getTarget().invokeExact(siteIdx,
                    dynamicSeed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 5.
     */
    private static String decryptSite4(int siteIdx, long dynamicSeed) {
        CallSiteCache current = CallSiteCache.cells.get(5);
        if (current == null) {
            try {
                current = CallSiteCache.keep(5,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "",
                                decryptType()),
                        null);
            } catch (LinkageError error) {
                current = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) current.get()).getTarget().invokeExact(siteIdx,
                    dynamicSeed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 6.
     */
    private static String decryptSite5(int siteIdx, long dynamicSeed) {
        CallSiteCache current = CallSiteCache.cells.get(6);
        if (current == null) {
            try {
                current = CallSiteCache.keep(6,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "",
                                decryptType()),
                        null);
            } catch (LinkageError error) {
                current = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) current.get()).getTarget().invokeExact(siteIdx,
                    dynamicSeed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 7.
     */
    private static String decryptSite6(int siteIdx, long dynamicSeed) {
        CallSiteCache current = CallSiteCache.cells.get(7);
        if (current == null) {
            try {
                current = CallSiteCache.keep(7,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "",
                                decryptType()),
                        null);
            } catch (LinkageError error) {
                current = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) current.get()).getTarget().invokeExact(siteIdx,
                    dynamicSeed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern, cell 8, the last of the nine cells.
     */
    private static String decryptSite7(int siteIdx, long dynamicSeed) {
        CallSiteCache current = CallSiteCache.cells.get(8);
        if (current == null) {
            try {
                current = CallSiteCache.keep(8,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(),
                                "",
                                decryptType()),
                        null);
            } catch (LinkageError error) {
                current = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) current.get()).getTarget().invokeExact(siteIdx,
                    dynamicSeed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
}
