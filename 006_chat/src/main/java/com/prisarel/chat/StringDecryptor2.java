/*
 * Decrypts one string during class initialisation and exposes it as label, along with a few
 * derived constants. The static block allocates the arrays, fills the encrypted slot through
 * initStrings, then calls site. site resolves a call site through handle and the bootstrap method
 * c, and that call site targets a. a builds a DES/CBC/PKCS5Padding cipher from a 64-bit key,
 * decrypts the Base64 text and caches the result. CallSiteCache holds the resolved call site and
 * the bootstrap handle, or the LinkageError from resolving them, in two atomic slots so every
 * later call reuses the first stored outcome.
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

public class StringDecryptor2 {

    /**
     * Rotating 0x80000000 right by 0xDF (223, taken mod 32 as 31) moves the top bit to bit 0, so
     * seed is 1 and flags becomes 1.
     */
    private static int seed = Integer.rotateRight(0x80000000, 0xDF);
    public static final long startTime;
    private static int selector = Integer.reverse(0x00000000);
    private static long keyPartA = Long.reverse(-803757123485756726L);
    /**
     * The top six bits reverse to the low six, giving 0x3F; a() XORs the same constant out again.
     */
    private static long keyPartB = Long.reverse(0xFC00000000000000L);
    /**
     * Bits 30 and 29 reverse to bits 1 and 2, so flagsBase and flagValue are 6.
     */
    private static int flagsBase = Integer.reverse(0x60000000);
    private static String[] decryptedCache;
    private static String[] encryptedStrings;
    /**
     * Reversing 0x80000000 moves the top bit to bit 0, giving 1, so both arrays get a single slot
     * and only index 0 is valid.
     */
    private static int cacheSize = Integer.reverse(0x80000000);
    private static int encryptedCount = Integer.reverse(0x80000000);
    private static long desKeyBits;
    public static final int flagValue;
    public static final int flags;

    public static final String label;

    static {
        // Field initialisers above run first in textual order, so both sizes are already 1 here.
        // The arrays must exist before initStrings writes slot 0 and before a() reads it.
        decryptedCache = new String[cacheSize];
        encryptedStrings = new String[encryptedCount];
        initStrings();
        flags = seed;
        // selector is 0, so label is the decryption of slot 0, which needs initStrings to have run
        // first.
        label = site(selector, keyPartA ^ keyPartB);
        flagValue = flagsBase;
        startTime = System.currentTimeMillis();
    }

    /**
     * With count set to 1 the loop body runs once, taking case 0 to fill encryptedStrings[0]. Any
     * exception here aborts class initialisation.
     */
    private static void initStrings() {
        try {
            desKeyBits = 6001203844847901487L;
            long key = desKeyBits ^ 0xCA761604533BA9D7L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{'D', 'E', 'S', '/', 'C', 'B', 'C', '/', 'P', 'K', 'C', 'S', '5', 'P', 'a', 'd', 'd', 'i', 'n', 'g'}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{'D', 'E', 'S'}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            for (int shift = 0; shift < 8; shift++) {
                // Reads the key big-endian: shift 0 keeps bits 63–56 as keyBytes[0], and shift 7
                // keeps the lowest byte as keyBytes[7].
                keyBytes[shift] = (byte) (key << (shift * 8) >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            Key desKey = keyFactory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, desKey, iv);
            int count = 1;
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        encryptedStrings[0] = StringCipherM.decode("\u019E\u0188\u018C\u01B7\u016C\u01B0\u01B9\u0199\u01B2\u01B8\u0194\u0185", (byte) 0x5F, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = PackedStringDecoder.decode("\u0543\u054B\u0536\u0525\u0519\u0507\u0542\u050C\u0551\u0532\u0533\u052A\u054B\u0548\u0546\u0522\u0528\u055C\u051D\u053C\u0527\u054E\u0525\u0526", (byte) 0x5F, 68);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoderSeven.decode("\u0569\u058C\u055E\u0570\u058B\u054F\u0572\u058B\u058F\u0571\u056E\u05A0\u0599\u0553\u0558\u057F\u058E\u05A0\u0598\u0592\u0599\u0597\u056E\u056F", (byte) 0x5F, 69);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoderF.decode("\u0505\u0546\u0528\u0518\u050C\u0523\u0510\u0509\u0553\u052F\u0550\u054F\u0544\u0544\u0547\u0546\u0527\u053A\u053B\u0528\u054A\u0528\u0525\u0526", (byte) 0x5F, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Bootstrap method; resolved by name through handle()
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Called by CallSiteCache.site with a lookup, the name chosen in site() and the type
        // (int,long)String.
        try {
            String targetName = new String(new byte[]{'a'}, StandardCharsets.UTF_8);
            // The descriptor is parsed against this class's loader, and findStatic needs an exact
            // match with a static method named a.
            MethodType bootType = MethodType.fromMethodDescriptorString(MethodDescriptorDecoder.decode("\u04ca\u04ec\u04ee\u04ce\u04f2\u0511\u0509\u051f\u050b\u04da\u0518\u050e\u051c\u0516\u04df\u0504\u0526\u0525\u051d\u0523\u051d\u04f2", (byte) 0x4F, 67), StringDecryptor2.class.getClassLoader());
            MethodHandle target = lookup.findStatic(StringDecryptor2.class, targetName, bootType);
            // asType adapts the target to the requested type; CallSiteCache.site rejects the call
            // site unless its target type equals that type.
            return new MutableCallSite(target.asType(type));
        } catch (Exception e) {
            // The failure message appends the requested name and type to decoded text.
            throw new RuntimeException(StringDecoderG.decode("\u0505\u0512\u0511\u04d4\u0514\u0510\u050b\u0514\u051f\u050e\u04db\u0510\u0516\u0510\u0524\u04e0\u0867\u086d\u0847\u0868\u0859\u084b\u087e\u087e\u086f\u0856\u0865\u087e\u04f8", (byte) 0x4F, 67) + name + DesStringDecoder.decode("\u04dc", (byte) 0x4F, 67) + type.toString(), e);
        }
    }

    // Decrypts and caches a string; resolved by name from c()
    private static String a(int index, long key)
            throws InvalidAlgorithmParameterException,
            InvalidKeyException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException {
        // With the key passed from the static block, XOR with 0x3F cancels keyPartB, and the
        // second XOR applies the same mask initStrings uses.
        key = ((key ^ 0x3FL) ^ 0xCA761604533BA9D7L);
        // Decrypts only on the first request for an index. Later calls return the cached String
        // and ignore the key.
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{'D', 'E', 'S', '/', 'C', 'B', 'C', '/', 'P', 'K', 'C', 'S', '5', 'P', 'a', 'd', 'd', 'i', 'n', 'g'}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{'D', 'E', 'S'}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A missing cipher or key factory is reported as an unchecked exception with a
                // decoded message.
                throw new RuntimeException(StringDecoderFive.decode("\u0475\u0482\u0481\u0444\u0484\u0480\u047b\u0484\u048f\u047e\u044b\u0480\u0486\u0480\u0494\u0450\u07d7\u07dd\u07b7\u07d8\u07c9\u07bb\u07ee\u07ee\u07df\u07c6\u07d5\u07ee", (byte) 0x1F, 67));
            }
            byte[] keyBytes = new byte[8];
            for (int shift = 0; shift < 8; shift++) {
                keyBytes[shift] = (byte) (key << (shift * 8) >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            Key desKey = keyFactory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(2, desKey, iv);
            // A wrong key or corrupt data throws before the assignment, leaving the slot null so a
            // later call tries again.
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedCache[index];
    }

    /**
     * Throws t unchanged even when it is a checked exception, because the cast to T is erased at
     * runtime. The RuntimeException return type lets callers write throw rethrow(t) so the branch
     * ends there.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Resolves the call site at most once into slot 0, then calls its target with (a, b) to get
     * the decrypted string.
     */
    private static String site(int a, long b) {
        CallSiteCache cached = CallSiteCache.cells.get(0);
        if (cached == null) {
            try {
                MethodType type = decryptType();
                MethodHandle bootstrap = handle();
                // c() uses the name only in its failure message.
                String name = "\u3E80";
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                // If another thread filled slot 0 first, keep returns that entry and this call
                // site is dropped.
                cached = CallSiteCache.keep(0, CallSiteCache.site(bootstrap, lookup, name, type), null);
            } catch (LinkageError error) {
                // Storing the error means every later call rethrows the same LinkageError from
                // get().
                cached = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            MethodHandle target = ((CallSite) cached.get()).getTarget();
            // invokeExact needs the call type to be exactly (int,long)String; the String cast and
            // the int and long arguments supply it.
            return (String) target.invokeExact(a, b);
        } catch (Throwable t) {
            // Any throwable, checked ones from a() included, leaves unchanged.
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Returns the cached handle for c, found with the (Lookup,String,MethodType)Object type. A
     * lookup failure is stored in slot 1 and thrown now and on each later call.
     */
    private static MethodHandle handle() {
        final CallSiteCache cached = CallSiteCache.cells.get(1);
        if (cached != null) {
            return (MethodHandle) cached.get();
        }
        try {
            CallSiteCache cache = CallSiteCache.keep(
                    1,
                    MethodHandles.lookup()
                            .findStatic(StringDecryptor2.class, "c", bootstrapType()),
                    null);
            return (MethodHandle) cache.get();
        } catch (ReflectiveOperationException error) {
            // failure turns the reflective exception into the matching LinkageError subtype.
            CallSiteCache cache = CallSiteCache.keep(
                    1,
                    null,
                    CallSiteCache.failure(error));
            return (MethodHandle) cache.get();
        } catch (LinkageError error) {
            CallSiteCache cache = CallSiteCache.keep(1, null, error);
            return (MethodHandle) cache.get();
        }
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class,
                String.class,
                MethodType.class});

    }

    private static MethodType decryptType() {
        return MethodType.methodType(String.class,
                new Class[]{int.class, long.class});
    }

    /**
     * Each slot holds either a value or a LinkageError: slot 0 the call site from site(), slot 1
     * the bootstrap handle from handle().
     */
    private static final class CallSiteCache {

        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray(2);

        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            CallSiteCache cached = (CallSiteCache) cells.get(index);
            if (cached != null) {
                return cached;
            }
            cached = new CallSiteCache(value, error);
            // Only the first compareAndSet succeeds, and re-reading the slot makes all racing
            // callers return that winning entry.
            cells.compareAndSet(index, null, cached);
            cached = cells.get(index);
            return cached;
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Accepts the bootstrap result only if it is a CallSite whose target type equals args[2].
         * Errors pass through, and any other throwable becomes BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object resolved = bootstrap.invokeWithArguments(args);
                if (!(resolved instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite callSite = (CallSite) resolved;
                if (!callSite.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return resolved;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters, the first a Lookup. Its result is
         * passed through identity on the class in args[2], so a mismatch ends as
         * BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                Object value = bootstrap.invokeWithArguments(args);
                return MethodHandles.identity((Class) args[2]).invoke(value);
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException error) {
            LinkageError mapped;
            // A LinkageError cause is returned as is. Otherwise the exception type picks
            // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, falling back to
            // IncompatibleClassChangeError.
            if (error.getCause() instanceof LinkageError) {
                mapped = (LinkageError) error.getCause();
            } else {
                mapped = new IncompatibleClassChangeError(error.getMessage());
                if (error instanceof IllegalAccessException) {
                    mapped = new IllegalAccessError(error.getMessage());
                }
                if (error instanceof NoSuchMethodException) {
                    mapped = new NoSuchMethodError(error.getMessage());
                }
                if (error instanceof NoSuchFieldException) {
                    mapped = new NoSuchFieldError(error.getMessage());
                }
                // The new error's cause is the original cause, or the exception itself when it has
                // none.
                mapped.initCause(error.getCause() == null ? error : error.getCause());
            }
            return mapped;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, so site() passes any throwable out
         * unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
