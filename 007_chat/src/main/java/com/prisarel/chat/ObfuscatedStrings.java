/*
 * Holds three Base64 strings, decrypts them on demand with a DES cipher keyed from a long, and
 * passes the results to ReflectProbe.findClass at class load. The static initializer sizes the
 * arrays, fills the encoded slots, then calls decryptSite0, decryptSite1 and decryptSite2. Each of
 * these links a MutableCallSite through bootstrap to the static method a and caches it in
 * CallSiteLinkage.cells. a decrypts one slot and memoizes it in decryptedStrings. The two boolean
 * flags record whether the probed classes were found, and for playerFlag also whether the second
 * is a supertype of Player.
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

import org.bukkit.entity.Player;

public class ObfuscatedStrings {

    // Looked up by the name "a" from bootstrap, so the name must stay.
    private static String a(int i, long l2) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher;
        SecretKeyFactory secretKeyFactory;
        // The caller's long is mixed with two fixed constants to form the 64-bit key material; the
        // decryptSite callers pass the XOR of two seed fields, so the key depends on both.
        long l3 = l2 ^ 0x11;
        long l4 = l3 ^ 0x3825C2AD36CF4A2CL;
        // Only the first call per index decrypts, and later calls return the cached string; an
        // index past the three slots throws ArrayIndexOutOfBoundsException.
        if (decryptedStrings[i] == null) {
            try {
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // A failure to obtain the cipher or key factory becomes a RuntimeException, which
                // aborts the static initializer that led here, so the class does not load.
                throw new RuntimeException(LinkTexts.decodeCipherError("", (byte)3, 70));
            }
            // Key bytes taken from the long, most significant byte first
            byte[] byArray2 = new byte[8];
            byArray2[0] = (byte)(l4 >>> 56);
            int n2 = 1;
            while (n2 < 8) {
                // Shifting left by n2*8 drops the higher bytes and >>> 56 brings the wanted byte
                // down; for n2 = 1 this takes bits 55 to 48.
                byArray2[n2] = (byte)(l4 << n2 * 8 >>> 56);
                ++n2;
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes, one DES block.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(byArray2)), new IvParameterSpec(new byte[8]));
            // The slot is Base64-decoded before decryption and the plaintext is read as UTF-8.
            decryptedStrings[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[i])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[i];
    }

    private static void initEncodedStrings() {
        try {
            keySeed = -8475990290339485370L;
            long l2 = keySeed ^ 0x3825C2AD36CF4A2CL;
            Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[] byArray = new byte[8];
            byArray[0] = (byte)(l2 >>> 56);
            int n2 = 1;
            while (n2 < 8) {
                byArray[n2] = (byte)(l2 << n2 * 8 >>> 56);
                ++n2;
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
            int n3 = 0;
            // With n3 starting at 0 and the bound 1 the loop runs once, taking case 0, which fills
            // all three slots that encodedCount allows.
            while (n3 < 1) {
                switch (n3) {
                    case 0: {
                        encodedStrings[0] = EncodedSlotZero.decodeSlotZero("", (byte)36, 66);
                        encodedStrings[1] = EncodedSlotOne.decodeSlotOne("", (byte)36, 65);
                        encodedStrings[2] = EncodedSlotTwo.decodeSlotTwo("", (byte)36, 68);
                        break;
                    }
                    case 1: {
                        encodedStrings[0] = AlternateSlotZero.decodeAlternateZero("", (byte)36, 67);
                        encodedStrings[1] = AlternateSlotOne.decodeAlternateOne("", (byte)36, 66);
                        encodedStrings[2] = AlternateSlotTwo.decodeAlternateTwo("", (byte)36, 66);
                        break;
                    }
                    case 2: {
                        encodedStrings[0] = SpareSlotZero.decodeSpareZero("", (byte)36, 68);
                        break;
                    }
                    case 4: {
                        encodedStrings[0] = ReserveSlotZero.decodeReserveZero("", (byte)36, 66);
                        break;
                    }
                }
                ++n3;
            }
        } catch (Throwable t2) {
            // rethrow lets a checked exception leave this method unwrapped, so the static
            // initializer sees the original throwable.
            throw rethrow(t2);
        }
    }

    /**
     * Reached through bootstrapHandle with a lookup, a name and siteType(); it wraps the static
     * method a, adapted by asType to the requested type, in a MutableCallSite. The name is used
     * only in the error message.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        try {
            MutableCallSite mutableCallSite = new MutableCallSite(lookup.findStatic(ObfuscatedStrings.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(LinkTexts.decodeDescriptor("", (byte)45, 66), ObfuscatedStrings.class.getClassLoader())).asType(methodType));
            return mutableCallSite;
        } catch (Exception exception) {
            // CallSiteLinkage.site catches this RuntimeException and rethrows it as a
            // BootstrapMethodError, with the requested name and type in the message.
            throw new RuntimeException(BootstrapErrorHead.decodeHead("", (byte)45, 68) + string + BootstrapErrorTail.decodeTail("", (byte)45, 66) + methodType.toString(), exception);
        }
    }

    /**
     * The unchecked cast lets any throwable pass as unchecked; the method never returns normally,
     * so callers write throw rethrow(t) to satisfy flow analysis.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Set once in the static block from the probe results.
     */
    static final boolean playerFlag;
    static final boolean hasBukkitExtra;

    /**
     * Both arrays are sized in the static block before initEncodedStrings and a touch them;
     * indices 0 to 2 are valid.
     */
    private static String encodedStrings[];
    private static String decryptedStrings[];
    private static final Class<?> primaryClass;
    private static final Class<?> playerInterface;
    private static long keySeed;
    private static long typeKeyA;
    private static long playerKeyLow;
    private static long siteKeyHigh;
    private static long tailKeyB;

    private static long keySeedHigh;
    private static long keySeedLow;
    private static int siteSeedC;

    private static int typeSeed;
    private static int siteSeedInt;
    private static int playerFlagK;

    private static int qFlag;

    private static int encodedCount;
    /**
     * Integer.reverse of 0xC0000000 is 3, so decryptedStrings has the same three slots as
     * encodedStrings.
     */
    private static int decryptedCount = Integer.reverse(-1073741824);
    private static int primaryNameCount;
    private static int playerTypeNameCount;
    private static int siteCount;
    private static int pFallback;
    private static int fallbackFlagQ;
    /**
     * Links cell 0 lazily: the first call runs the bootstrap handle through CallSiteLinkage.site
     * and stores the site or its LinkageError. Later calls reuse what the cell holds, so a failed
     * link fails again the same way without retrying.
     */
    private static String decryptSite0(int n2, long l2){
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the call's static type (int, long)String to match siteType()
            // exactly, which the String cast and the argument types supply.
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n2, l2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }
    /**
     * Cell 1 caches the handle that the three decryptSite methods pass to CallSiteLinkage.site as
     * the bootstrap. failure maps reflective exceptions to LinkageErrors so they can be cached
     * like other link errors.
     */
    private static MethodHandle bootstrapHandle(){
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(ObfuscatedStrings.class, "",
                                bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteLinkage = CallSiteLinkage.keep(1, null,
                        CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinkage.get();
    }
    private static MethodType bootstrapType(){
        Class<?>[] clsArr = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, clsArr);
    }
    private static MethodType siteType(){
        Class<?>[] clsArr = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, clsArr);
    }

    /**
     * Same steps as decryptSite0 but cached in cell 2, so each site is linked and fails
     * independently.
     */
    private static String decryptSite1(int n2, long l2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(2);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(2,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n2, l2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same steps again, cached in cell 3.
     */
    private static String decryptSite2(int n2, long l2) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(3);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(3,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(n2, l2);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }
    /**
     * One cell per linked item: cells 0, 2 and 3 hold call sites and cell 1 holds the bootstrap
     * handle, which is why the array has four slots.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells =
                new AtomicReferenceArray<>(4);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty cell, and the cell is read back, so when two threads
         * race both use whichever result was stored first.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null,
                    new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is rethrown on every access, so a link failure stays permanent.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Checks that the bootstrap returned a CallSite whose target type equals args[2], the
         * requested MethodType; Errors pass through unchanged and anything else becomes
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
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters with a Lookup first, then passes its
         * result through an identity handle for the class given in args[2], which checks or
         * converts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Returns a LinkageError cause as it is; otherwise picks the Error matching the exception
         * type, defaulting to IncompatibleClassChangeError, and chains the cause or the exception
         * itself.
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
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Same unchecked-rethrow trick as rethrow, used so a call-site failure leaves unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
    static {
        // Counts, seeds and flags are computed at class load time
        encodedCount = (3 >>> 128 | 3 << ~128 + 1) & ~0;
        siteSeedInt = Integer.reverse(0);
        keySeedHigh = Long.reverse(7103835881674177105L);
        keySeedLow = Long.reverse(-8646911284551352320L);
        primaryNameCount = (0 >>> 106 | 0 << -106) & ~0;
        // Integer.reverse(Integer.MIN_VALUE) is 1, so decryptSite1 asks for index 1; with
        // siteSeedInt 0 and siteSeedC 2 the three sites read indices 0, 1 and 2.
        typeSeed = Integer.reverse(Integer.MIN_VALUE);
        typeKeyA = Long.reverse(7103835881674177105L);
        playerKeyLow = Long.reverse(-8646911284551352320L);
        playerTypeNameCount = 0 >>> 34 | 0 << -34;
        playerFlagK = Integer.reverse(Integer.MIN_VALUE);
        pFallback = 0 >>> 252 | 0 << -252;
        // 536870912 is 2^29: >>> 28 gives 2 and << -28, a shift of 4, overflows to 0, so siteSeedC
        // is 2.
        siteSeedC = 536870912 >>> 28 | 536870912 << -28;
        siteKeyHigh = Long.reverse(7103835881674177105L);
        tailKeyB = Long.reverse(-8646911284551352320L);
        siteCount = Integer.reverse(0);
        // 163 mod 32 is 3, so 8 >>> 3 is 1, while << -163, a shift of 29, pushes the bit out;
        // qFlag is 1.
        qFlag = 8 >>> 163 | 8 << -163;
        fallbackFlagQ = (0 >>> 237 | 0 << -237) & ~0;
        // The arrays must exist before initEncodedStrings fills them and before the decryptSite
        // calls cache into decryptedStrings.
        decryptedStrings = new String[decryptedCount];
        encodedStrings = new String[encodedCount];
        initEncodedStrings();
        // All three sites get the same key argument, because each pair of seed fields holds the
        // same two values; the name arrays are empty since their counts are 0.
        primaryClass = ReflectProbe.findClass(decryptSite0(siteSeedInt, keySeedHigh ^ keySeedLow),
                new String[primaryNameCount]);
        playerInterface = ReflectProbe.findClass(decryptSite1(typeSeed, typeKeyA ^ playerKeyLow),
                new String[playerTypeNameCount]);
        // playerFlagK is 1 and pFallback 0, so playerFlag is true only when both classes were
        // found and the second is Player or a supertype of it.
        playerFlag = primaryClass != null && playerInterface != null && playerInterface.isAssignableFrom(Player.class) ? (playerFlagK & 1) != 0 : (pFallback & 1) != 0;
        // With qFlag 1 and fallbackFlagQ 0, hasBukkitExtra is true exactly when the third probed
        // class was found.
        hasBukkitExtra = ReflectProbe.findClass(ObfuscatedStrings.decryptSite2(siteSeedC, siteKeyHigh ^ tailKeyB), new String[siteCount]) != null ? (qFlag & 1) != 0 : (fallbackFlagQ & 1) != 0;
    }
}
