/*
 * Holds a small table of Base64-encoded, DES-encrypted strings and decrypts each one on first use
 * through a(int, long), caching the plain text by index. Callers reach a() through lazily built
 * CallSite objects: callSite0/1/2 each invoke a bootstrap handle that returns a MutableCallSite
 * targeting a(). Each resulting site, or the LinkageError raised while building it, is kept in
 * CallSiteCache's shared atomic array. The static initializer must size both string arrays and run
 * loadStringTable before any call site fires. It then resolves three decrypted strings through
 * ClassLookup and reduces the results to the playerMatch and serviceAvailable flags.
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

public class CipherStrings {
    private static int typeArgCount;
    private static long classSeedI;
    private static int i2SiteMask;
    /**
     * Base64 cipher text indexed by the same int that a() receives, filled by loadStringTable.
     */
    private static String[] encryptedStrings;
    private static int classArgCount;
    private static long keyPartA;
    private static final Class<?> baseClass;
    private static int siteKeyInt;
    private static int encryptedCount;
    private static long tableSeed;
    /**
     * True only when the third ClassLookup probe in the static initializer returns a non-null
     * class.
     */
    static final boolean serviceAvailable;
    private static int i2SiteInt;
    private static long keyPartB;
    private static final Class<?> playerClass;
    private static int lSiteInt;
    private static int fallbackLFlag;
    private static int playerFlagK;
    private static int lFallbackBit;
    /**
     * Lazily filled cache of decrypted text; a null slot means that index has not been decrypted
     * yet.
     */
    private static String[] decryptedStrings;
    private static int lArgCount;
    private static long lSeed;
    /**
     * True only when both class probes succeed and the second class is assignable from Player.
     */
    static final boolean playerMatch;
    private static int fallbackKFlag;
    private static int cacheSize;
    
    // Bootstrap method: binds each call site to the string decryptor a(int, long).
    private static Object createCallSite(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
        try {
            // asType adapts the handle to the caller's requested type so that later invokeExact
            // calls with that exact type succeed.
            return new MutableCallSite(lookup.findStatic(CipherStrings.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(SignatureText.decode("",
                    (byte) 83, 68), CipherStrings.class.getClassLoader()))
                    .asType(methodType));
        } catch (Exception e) {
            // The message carries the requested name and method type, and the original exception
            // is chained as the cause.
            throw new RuntimeException(LinkErrorText.decode("",
                    (byte) 83, 68) + s + LinkErrorSuffixText.unmask("", (byte) 83, 66)
                    + methodType.toString(), e);
        }
    }
    
    /**
     * Fills encryptedStrings in place, so the static initializer must allocate that array first;
     * any failure is rethrown unchecked through rethrow.
     */
    private static void loadStringTable() {
        try {
            CipherStrings.tableSeed = 1515061733586492805L;
            long key = CipherStrings.tableSeed ^ 0xf64c6b015be60fd9L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Spreads the 64-bit key over the 8 DES key bytes, most significant byte first.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (int) (key << index * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the cipher runs in decrypt mode with an eight-byte
            // IV.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int round = 0; round < count; round++) {
                switch (round) {
                    case 0:
                        CipherStrings.encryptedStrings[0] = EntryText.unmask("",
                                (byte) 5, 66);
                        CipherStrings.encryptedStrings[1] = SegmentText.decode("",
                                (byte) 5, 68);
                        CipherStrings.encryptedStrings[2] = FragmentText.reveal("",
                                (byte) 5, 70);
                        break;
                    case 1:
                        CipherStrings.encryptedStrings[0] = FragmentText.unmask("",
                                (byte) 5, 66);
                        CipherStrings.encryptedStrings[1] = ChunkText.unscramble("",
                                (byte) 5, 67);
                        CipherStrings.encryptedStrings[2] = EntryText.unwrap("",
                                (byte) 5, 69);
                        break;
                    case 2:
                        CipherStrings.encryptedStrings[0] = PieceText.decode("",
                                (byte) 5, 68);
                        break;
                    case 4:
                        CipherStrings.encryptedStrings[0] = LinkErrorText.unmask("",
                                (byte) 5, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }
    
    // Looked up by name from createCallSite.
    private static String a(final int n, final long n2) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's long is mixed with two constants to form the 64-bit DES key, so each call
        // site's second argument selects the key.
        long key = n2 ^ 0x72L ^ 0xf64c6b015be60fd9L;
        // Decryption runs only on the first request for an index; later calls return the cached
        // string from the same slot.
        if (CipherStrings.decryptedStrings[n] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A missing algorithm or key factory surfaces as an unchecked RuntimeException
                // rather than the checked lookup exceptions.
                throw new RuntimeException(CipherErrorText.reveal("",
                        (byte) 26, 70));
            }
            // Splits the key into bytes, most significant first; a key of 0x0102030405060708
            // yields the bytes 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (int) (key << index * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded, decrypted, and read as UTF-8; a malformed entry
            // or wrong key throws here and leaves the slot null.
            CipherStrings.decryptedStrings[n] = new String(cipher.doFinal(Base64.getDecoder().decode(CipherStrings.encryptedStrings[n])), StandardCharsets.UTF_8);
        }
        return CipherStrings.decryptedStrings[n];
    }
    
    /**
     * Casting to the unchecked type parameter lets a checked Throwable leave a method without
     * being declared; the return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    /**
     * Cell 0 of CallSiteCache holds this method's site, so bootstrapping happens once and later
     * calls reuse it.
     */
    private static String callSite0(final int n, final long n2) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                // A LinkageError during bootstrap is stored in the cell, so every later call
                // rethrows the same error instead of retrying.
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static call type (int, long) to String to match the target
            // exactly, which site() has already verified against siteType().
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    
    /**
     * Cell 1 caches the bootstrap handle shared by all three call-site methods, or the
     * LinkageError raised while finding it.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1,
                        MethodHandles.lookup()
                        .findStatic(CipherStrings.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are converted to the matching LinkageError subtype so
                // they can be cached and rethrown like the others.
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    
    /**
     * Matches createCallSite's signature: Lookup, name, and type in, Object out.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }
    
    /**
     * The shape of a(): an int index and a long key returning the decrypted String.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }
    
    /**
     * Same pattern as callSite0, but with cell 2.
     */
    private static String callSite1(final int n, final long n2) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    
    /**
     * Same pattern as callSite0, but with cell 3.
     */
    private static String callSite2(final int n, final long n2) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(n, n2);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    
    static {
        // Shift counts use only their low five bits, so 131 acts as 3 and -131 as 29: 24 >>> 3 is
        // 3, and 24 << 29 drops both set bits, giving 3 slots.
        CipherStrings.encryptedCount = 24 >>> 131 | 24 << -131;
        CipherStrings.siteKeyInt = Integer.reverse(0);
        CipherStrings.keyPartA = Long.reverse(-6792645562917625688L);
        CipherStrings.keyPartB = Long.reverse(5620492334958379008L);
        CipherStrings.classArgCount = 0 >>> 171 | 0 << -171;
        // Reversing Integer.MIN_VALUE gives 1 and reversing -1 gives -1, so the second probe uses
        // index 1 & -1 = 1.
        CipherStrings.i2SiteInt = Integer.reverse(Integer.MIN_VALUE);
        CipherStrings.i2SiteMask = Integer.reverse(-1);
        CipherStrings.classSeedI = Long.reverse(-1172153227959246680L);
        CipherStrings.typeArgCount = Integer.reverse(0);
        // 2^29 >>> 29 is 1, and 2^29 << 3 overflows to 0, so the flag is 1 and its low bit is set.
        CipherStrings.playerFlagK = (536870912 >>> 189 | 536870912 << ~189 + 1) & ~0;
        CipherStrings.fallbackKFlag = 0 >>> 81 | 0 << -81;
        // 2^30 >>> 29 is 2, and the left shift by 3 overflows to 0, so the third probe uses index
        // 2.
        CipherStrings.lSiteInt = 1073741824 >>> 253 | 1073741824 << -253;
        CipherStrings.lSeed = Long.reverse(-1172153227959246680L);
        CipherStrings.lArgCount = (0 >>> 244 | 0 << ~244 + 1) & ~0;
        // 2^20 >>> 20 is 1, and the left shift by 12 overflows to 0, so the flag's low bit is set.
        CipherStrings.fallbackLFlag = (1048576 >>> 52 | 1048576 << -52) & ~0;
        CipherStrings.lFallbackBit = 0 >>> 170 | 0 << -170;
        // 0x60000000 >>> 29 is 3, and << 3 overflows to 0, so the cache has 3 slots, matching the
        // three table entries.
        CipherStrings.cacheSize = 1610612736 >>> 29 | 1610612736 << ~29 + 1;
        CipherStrings.decryptedStrings = new String[CipherStrings.cacheSize];
        CipherStrings.encryptedStrings = new String[CipherStrings.encryptedCount];
        // Must follow both allocations, and must precede the call-site calls below, which read
        // encryptedStrings.
        loadStringTable();
        baseClass = ClassLookup.findFirstClass(callSite0(CipherStrings.siteKeyInt, CipherStrings.keyPartA ^ CipherStrings.keyPartB), new String[CipherStrings.classArgCount]);
        playerClass = ClassLookup.findFirstClass(callSite1(CipherStrings.i2SiteInt & CipherStrings.i2SiteMask, CipherStrings.classSeedI), new String[CipherStrings.typeArgCount]);
        // With playerFlagK at 1 and fallbackKFlag at 0, this is true when both probes succeed and
        // the assignability check passes, and false otherwise.
        playerMatch = ((CipherStrings.baseClass != null && CipherStrings.playerClass != null && CipherStrings.playerClass.isAssignableFrom(Player.class)) ? ((CipherStrings.playerFlagK & 0x1) != 0x0) : ((CipherStrings.fallbackKFlag & 0x1) != 0x0));
        // With fallbackLFlag at 1 and lFallbackBit at 0, the flag equals whether the third lookup
        // returned a non-null class.
        serviceAvailable = ((ClassLookup.findFirstClass(callSite2(CipherStrings.lSiteInt, CipherStrings.lSeed), new String[CipherStrings.lArgCount]) != null) ? ((CipherStrings.fallbackLFlag & 0x1) != 0x0) : ((CipherStrings.lFallbackBit & 0x1) != 0x0));
    }
    
    /**
     * One immutable cell holding either a linked value or the LinkageError that linking raised;
     * get() turns a stored error back into a throw.
     */
    private static final class CallSiteCache
    {
        /**
         * Four slots: 0, 2 and 3 hold the three call sites, and 1 holds the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells;
        final Object value;
        final LinkageError error;
        
        CallSiteCache(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet keeps the first stored cell when threads race, and re-reading the slot
         * returns whichever cell won.
         */
        static CallSiteCache keep(final int n, final Object o, final LinkageError linkageError) {
            CallSiteCache.cells.compareAndSet(n, null, (CallSiteCache)new CallSiteCache(o, linkageError));
            return CallSiteCache.cells.get(n);
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Invokes the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals that requested type, which is array[2].
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                // Errors pass through unchanged, while any other Throwable is wrapped as
                // BootstrapMethodError, matching how the JVM reports bootstrap failures.
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Requires a bootstrap that takes at least two parameters, the first being Lookup, and
         * converts its result to the type in array[2] through an identity handle.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * A cause that is already a LinkageError is returned as is; otherwise the exception type
         * picks the error subtype, defaulting to IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // Chains the underlying cause when one exists, and otherwise the reflective exception
            // itself.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        /**
         * Same unchecked-rethrow technique as rethrow, so invokeExact's Throwable reaches the
         * caller unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
        
        static {
            cells = new AtomicReferenceArray<CallSiteCache>(4);
        }
    }
}
