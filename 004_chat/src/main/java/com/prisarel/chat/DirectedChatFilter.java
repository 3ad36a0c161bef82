/*
 * Reports whether a player is a key in TownyChat's directedChat map. On any failure it logs the
 * message and the player's name, then turns the check off for that instance. Log text is kept as
 * Base64 ciphertext in encodedStrings, decrypted with a DES key built from a long argument, and
 * cached by index in decodedCache. The static initializer sizes both arrays and fills
 * encodedStrings before any lookup. Lookups go through hand-built call sites: callSiteString0 and
 * callSiteString1 lazily bootstrap through c, and CallSiteLinkage keeps each linked site or its
 * linkage error in a shared atomic array.
 */
package com.prisarel.chat;

import com.palmergames.bukkit.TownyChat.Chat;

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

public class DirectedChatFilter {
    /**
     * Evaluates to 1: ~128 + 1 is -128, and shifts by 128 or -128 both mask to a count of 0, so
     * flagOn & 1 makes the true branch of isDirectedChat return true.
     */
    private static int flagOn = (1 >>> 128 | 1 << ~128 + 1) & ~0;
    /**
     * Integer.reverse(0) is 0, so the false branch of isDirectedChat returns false.
     */
    private static int flagOff = Integer.reverse(0);
    /**
     * Index 0 for the first call site, because 0 shifted either way stays 0.
     */
    private static int offsetZero = 0 >>> 15 | 0 << ~15 + 1;
    /**
     * keyMask ^ keyXor forms the long argument passed to callSiteString0.
     */
    private static long keyMask = Long.reverse(3968357993888968156L);
    private static long keyXor = Long.reverse(3026418949592973312L);
    /**
     * Evaluates to 1 and is the index for the second call site: 113 masks to 17, so 2^17 >>> 17 is
     * 1, while -113 masks to 15 and 2^17 << 15 overflows to 0.
     */
    private static int offsetOne = 131072 >>> 113 | 131072 << ~113 + 1;
    private static long keyLong = Long.reverse(2094860548902841820L);
    /**
     * Instance initializers run after static initialization, so ivCount is already 1 and each new
     * filter starts enabled. isDirectedChat clears the flag after a failure.
     */
    private boolean directedEnabled = DirectedChatFilter.ivCount != 0;
    /**
     * Reversing MIN_VALUE moves its top bit to bit 0, giving 1.
     */
    private static int ivCount = Integer.reverse(Integer.MIN_VALUE);

    // looked up by name "a" from the bootstrap method c
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Combines the key with two fixed XOR constants. The eight bytes of the result, highest
        // first, become the DES key material.
        key = key ^ 0x54L ^ 0x5d062b84fbbc1240L;
        // After the first successful decrypt for an index, later calls return the cached String.
        // Concurrent first calls may both decrypt, and the last write wins. An index of 2 or more
        // throws ArrayIndexOutOfBoundsException.
        if (decodedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{((byte) 68), ((byte) 69), ((byte) 83), ((byte) 47), ((byte) 67), 66, ((byte) 67), ((byte) 47), ((byte) 80), 75, ((byte) 67), ((byte) 83), ((byte) 53), ((byte) 80), ((byte) 97), ((byte) 100), ((byte) 100), ((byte) 105), ((byte) 110), ((byte) 103)}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{((byte) 68), 69, 83}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                // A failure to get the cipher or key factory becomes a RuntimeException with a
                // decoded message and no cause.
                throw new RuntimeException(TextDecoder5.decode("\u0445\u0452\u0451\u0414\u0454\u0450\u044b\u0454\u045f\u044e\u041b\u0450\u0456\u0450\u0464\u0420\u07a9\u07ac\u07bb\u07bc\u079f\u07c0\u07b6\u07ac\u07c2\u07b4\u07b0\u07b3\u07af", ((byte) 15), 68));
            }

            // Unpacks the key big-endian: for i = 1, key << 8 >>> 56 isolates the second-highest
            // byte, and so on down to the lowest byte at i = 7.
            byte[] keyData = new byte[8];
            keyData[0] = ((byte) (key >>> 56));
            for (int i = 1; i < 8; ++i)
                keyData[i] = ((byte) (key << i * 8 >>> 56));

            // Mode 2 is Cipher.DECRYPT_MODE, with an IV of eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored text, decrypts it and reads the plaintext as UTF-8.
            // Malformed Base64 throws IllegalArgumentException before any decryption.
            decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedCache[index];
    }

    /**
     * Consults the map only while directedEnabled is set. chatMessage is used only to build the
     * failure log line.
     */
    public boolean isDirectedChat(Player player, String chatMessage) {
        try {
            // flagOn & 1 is 1 and flagOff & 1 is 0, so this returns true only when the filter is
            // enabled and the player is a key in the listener's directedChat map.
            return this.directedEnabled && Chat.getTownyChat().getTownyPlayerListener().directedChat.containsKey(player) ? (flagOn & 1) != 0 : (flagOff & 1) != 0;
        } catch (Throwable ex) {
            // Places the message and the player name after two call-site strings, then passes the
            // throwable and an empty argument array, since zeroArgs is 0.
            StringDecoderO.log(callSiteString0(offsetZero, keyMask ^ keyXor) + chatMessage + callSiteString1(offsetOne, keyLong) + player.getName(), ex, new Object[zeroArgs]);
            // trueValue and falseValue are both 0, so this turns the check off and the method
            // returns false. Later calls on the same instance return false without touching
            // TownyChat.
            directedEnabled = trueValue != 0;
            return falseValue != 0;
        }
    }

    // looked up by name "c" as the bootstrap method of the call sites
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType callSiteType) {
        // Binds a static method of this class whose name and descriptor come from encoded data,
        // resolving the descriptor with this class's loader. It adapts the method with asType to
        // the requested call-site type and wraps it in a MutableCallSite. Any lookup failure
        // becomes a RuntimeException that names the call site and its type.
        try {
            MethodHandle target = lookup.findStatic(DirectedChatFilter.class, new String(new byte[]{((byte) 97)}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(TextDecoder25.decode("\u04b2\u04d4\u04d6\u04b6\u04da\u04f9\u04f1\u0507\u04f3\u04c2\u0500\u04f6\u0504\u04fe\u04c7\u04ec\u050e\u050d\u0505\u050b\u0505\u04da", ((byte) 71), 68), DirectedChatFilter.class.getClassLoader()));
            return new MutableCallSite(target.asType(callSiteType));
        } catch (Exception ex) {
            throw new RuntimeException(CipherTextDecoder.decode("\u0566\u0573\u0572\u0535\u0575\u0571\u056c\u0575\u0580\u056f\u053c\u0571\u0577\u0571\u0585\u0541\u08ca\u08cd\u08dc\u08dd\u08c0\u08e1\u08d7\u08cd\u08e3\u08d5\u08d1\u08d4\u08d0\u055a", ((byte) 71), 69) + name + StringDecoder.decode("\u053d", ((byte) 71), 70) + callSiteType.toString(), ex);
        }
    }

    private static void initEncodedStrings() {
        // Runs from the static initializer and needs both arrays allocated first, or the stores
        // throw NullPointerException.
        try {
            cipherKey = 4302814439772408044L;
            // Derives the key bytes the same way a does: one XOR, then eight bytes taken highest
            // first.
            long keyBits = cipherKey;
            keyBits ^= 0x5d062b84fbbc1240L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{((byte) 68), ((byte) 69), ((byte) 83), 47, ((byte) 67), 66, ((byte) 67), ((byte) 47), ((byte) 80), ((byte) 75), ((byte) 67), ((byte) 83), ((byte) 53), ((byte) 80), ((byte) 97), ((byte) 100), ((byte) 100), ((byte) 105), ((byte) 110), ((byte) 103)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{((byte) 68), 69, 83}, StandardCharsets.UTF_8));
            byte[] keyData = new byte[8];
            keyData[0] = ((byte) (keyBits >>> 56));
            int i = 1;
            while (i < 8) {
                keyData[i] = ((byte) (keyBits << i * 8 >>> 56));
                ++i;
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
            // With count 1, the loop body runs once, for index 0, whose case fills slots 0 and 1
            // of encodedStrings.
            int count = 1;
            int index = 0;
            while (index < count) {
                switch (index) {
                    case 0: {
                        encodedStrings[0] = StringDecoderB.decode("\u00f2\u0118\u00f1\u0120\u00ed\u010b\u00ef\u00f1\u0110\u0124\u0102\u00f9\u00ea\u0123\u00eb\u0128\u00ff\u011d\u011f\u00ea\u0111\u0100\u00ec\u0111\u012f\u00f1\u012d\u0116\u011a\u0124\u0111\u011a\u013a\u010e\u013b\u0101\u0120\u013d\u0136\u0136\u012f\u011d\u011b\u0133\u0128\u0126\u00fe\u010b\u012b\u014e\u0146\u013b\u013f\u0126\u010b\u012d\u012f\u0125\u0116\u0146\u010c\u0158\u0134\u014b\u015e\u014e\u015e\u0149\u0163\u0121\u0155\u0135\u0136\u013b\u0168\u0137\u0135\u013f\u0140\u013e\u016c\u0161\u016f\u014d\u0143\u0172\u0169\u0152\u0143\u014b\u0140\u016e\u0130\u0135\u0148\u0167\u0169\u017b\u016d\u015f\u016f\u0164\u017e\u0159\u017e\u015b\u017e\u014d", ((byte) 19), 66);
                        encodedStrings[1] = TextDecoder17.decode("\u00d6\u00f0\u00f2\u00d7\u00e0\u00ed\u00f2\u00ff\u011f\u00f9\u0122\u00ed", ((byte) 19), 65);
                        break;
                    }
                    case 1: {
                        encodedStrings[0] = StringTableJ.decode("\u00f2\u0118\u00f1\u0120\u00ed\u010b\u00ef\u00f1\u0110\u0124\u0102\u00f9\u00ea\u0123\u00eb\u0128\u00ff\u011d\u011f\u00ea\u0111\u0100\u00ec\u0111\u012f\u00f1\u012d\u0116\u011a\u0124\u0111\u011a\u013a\u010e\u013b\u0101\u0120\u013d\u0136\u0136\u012f\u011d\u011b\u0133\u0128\u0126\u00fe\u010b\u012b\u014e\u0146\u013b\u013f\u0126\u010b\u012d\u012f\u0125\u0116\u0146\u010c\u0158\u0134\u014b\u015e\u014e\u015e\u0149\u0163\u0121\u0155\u0135\u0136\u013b\u0168\u0137\u0135\u013f\u0140\u013e\u016c\u0161\u016f\u014d\u0143\u0172\u0169\u0152\u0143\u014b\u0140\u016e\u0130\u0135\u0148\u0167\u0138\u0175\u0136\u0149\u0140\u014b\u015f\u017f\u014f\u014f\u0156\u0183\u0188\u0186\u0180\u015e\u0160\u0185\u0187\u0187\u015c\u016b\u0158\u0159", ((byte) 19), 66);
                        encodedStrings[1] = StringDecoderB.unscramble("\u0543\u0542\u0505\u0519\u0535\u0503\u0505\u0546\u0525\u050c\u0551\u050f\u0543\u0527\u0532\u0511\u0526\u0527\u0527\u0552\u0551\u055b\u0522\u0523", ((byte) 19), 69);
                        break;
                    }
                    case 2: {
                        encodedStrings[0] = StringDecoderD2.decode("\u0525\u0537\u0545\u0506\u0543\u0520\u053e\u054b\u0542\u053c\u051e\u0517", ((byte) 19), 70);
                        break;
                    }
                    case 4: {
                        encodedStrings[0] = StringTableJ.unscramble("\u045a\u045e\u0435\u0456\u0429\u0466\u042b\u0448\u043d\u0440\u0440\u046c\u045e\u044f\u0475\u043e\u0448\u0445\u0442\u047a\u046a\u046a\u0441\u0442", ((byte) 19), 68);
                    }
                }
                ++index;
            }
        } catch (Throwable thrown) {
            // Any failure leaves static initialization as the same throwable. The JVM reports a
            // non-Error throwable as ExceptionInInitializerError.
            throw rethrowUnchecked(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable ex) throws T {
        // Throws ex unchanged even when it is checked, because the cast to T is erased. The
        // RuntimeException return type lets callers write throw rethrowUnchecked(...).
        throw (T) ex;
    }

    /**
     * Plaintext cache filled by a, with one slot per index, sized by cacheSize in the static
     * initializer.
     */
    private static String[] decodedCache;

    private static int encodedSize;
    private static int cacheSize;
    /**
     * trueValue and falseValue are both 0 after static init, so isDirectedChat's comparisons with
     * them yield false.
     */
    private static int trueValue;
    private static int falseValue;

    private static String callSiteString0(int arg0, long arg1) {
        // Slot 0 of cells holds this call site once it is linked. The first caller bootstraps it,
        // and a LinkageError is cached so later calls rethrow the same error instead of retrying.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                // Passes the (Lookup, name, type) arguments an invokedynamic bootstrap receives. c
                // uses the name only in its error message.
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringCallType()), null);
            } catch (LinkageError linkageFailure) {
                linkage = CallSiteLinkage.keep(0, null, linkageFailure);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type, which site has already checked
            // against the target.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            // Rethrows the target's throwable unchanged through pass.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the handle for c, which both call sites share. Reflective failures become
        // matching LinkageErrors so they can be cached and rethrown.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(DirectedChatFilter.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveFailure) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectiveFailure));
            } catch (LinkageError linkageFailure) {
                linkage = CallSiteLinkage.keep(1, null, linkageFailure);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes = {
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class,
        };
        // Matches the signature of c, (Lookup, String, MethodType)Object. findStatic throws
        // NoSuchMethodException on any mismatch.
        return MethodType.methodType(Object.class, parameterTypes);
    }

    private static MethodType stringCallType() {
        Class<?>[] parameterTypes = {
                int.class,
                long.class,
        };
        return MethodType.methodType(String.class, parameterTypes);
    }

    private static String callSiteString1(int arg0, long arg1) {
        // Same pattern as callSiteString0, but slot 2 gives an independent call site and cache
        // entry.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringCallType()), null);
            } catch (LinkageError linkageFailure) {
                linkage = CallSiteLinkage.keep(2, null, linkageFailure);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    // Lazily links call sites and caches either the result or the linkage error
    private static final class CallSiteLinkage {
        /**
         * Three slots: 0 and 2 hold the two call sites, 1 holds the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(3);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // Only the first entry stored for a slot wins. A thread that loses the race gets the
            // winner's entry, so all callers share one linked value or one error.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                // A cached linkage failure is rethrown on every access and never retried.
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments is (Lookup, name, MethodType), so arguments[2] is the type the target
                // of the site must match exactly.
                Object result = bootstrap.invokeWithArguments(arguments);
                if (result instanceof CallSite) {
                    if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                        // WrongMethodTypeException and ClassCastException are not Errors, so the
                        // catch below wraps them in BootstrapMethodError. Errors such as
                        // LinkageError pass through unchanged.
                        throw new WrongMethodTypeException();
                    }
                    return result;
                }
                throw new ClassCastException();
            } catch (final Error linkageFailure) {
                throw linkageFailure;
            } catch (final Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Accepts only bootstraps that take at least two parameters with a Lookup first.
                // arguments[2] must be a Class, and identity over that class checks or converts
                // the bootstrap's result to it.
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
                throw new BootstrapMethodError();
            } catch (final Error linkageFailure) {
                throw linkageFailure;
            } catch (final Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveFailure) {
            // A LinkageError cause is returned as is. Otherwise the exception type picks the
            // error: IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
            // NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else
            // gives IncompatibleClassChangeError.
            if (reflectiveFailure.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveFailure.getCause();
            }
            LinkageError linkageFailure = new IncompatibleClassChangeError(reflectiveFailure.getMessage());
            if (reflectiveFailure instanceof IllegalAccessException) {
                linkageFailure = new IllegalAccessError(reflectiveFailure.getMessage());
            }
            if (reflectiveFailure instanceof NoSuchMethodException) {
                linkageFailure = new NoSuchMethodError(reflectiveFailure.getMessage());
            }
            if (reflectiveFailure instanceof NoSuchFieldException) {
                linkageFailure = new NoSuchFieldError(reflectiveFailure.getMessage());
            }
            // The new error's cause is the original cause when there is one, otherwise the
            // reflective exception itself.
            linkageFailure.initCause(reflectiveFailure.getCause() == null ? reflectiveFailure : reflectiveFailure.getCause());
            return linkageFailure;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // Same erased-cast rethrow as rethrowUnchecked.
            throw (T) throwable;
        }
    }

    private static long cipherKey;
    /**
     * Evaluates to 0, the size of the empty argument array passed to the log call.
     */
    private static int zeroArgs = 0 >>> 121 | 0 << ~121 + 1;
    private static String[] encodedStrings;

    static {
        // Both expressions shift 0, so trueValue and falseValue are 0.
        trueValue = (0 >>> 214 | 0 << -214) & ~0;
        falseValue = (0 >>> 146 | 0 << -146) & ~0;
        // Evaluates to 2: 124 masks to 28, so 2^29 >>> 28 is 2, and -124 masks to 4, where 2^29 <<
        // 4 overflows to 0.
        cacheSize = 536870912 >>> 124 | 536870912 << -124;
        // Reversing 2^30 moves bit 30 to bit 1, giving 2, so both arrays have two slots.
        encodedSize = Integer.reverse(1073741824);
        decodedCache = new String[cacheSize];
        encodedStrings = new String[encodedSize];
        // Must run after both arrays are created, since it writes encodedStrings directly.
        DirectedChatFilter.initEncodedStrings();
    }
}
