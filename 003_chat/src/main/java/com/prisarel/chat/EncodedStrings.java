/*
 * Supplies six public string constants by decrypting Base64 text with DES when the class loads.
 * The static block sets the key parts, sizes the two tables and fills the encoded table through
 * initTables. It then resolves each constant through its own decodeStringN method. That method
 * links a call site through bootstrap and invokes the decrypt-and-cache method a with an int index
 * and a long key. Linked call sites and the shared bootstrap handle are kept in CallSiteCache
 * slots, together with any linkage error. Decrypted text is cached per index in decodedCache, so
 * later requests for an index reuse the stored result.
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

public class EncodedStrings {

    /**
     * Seed for the table key: initTables assigns it and derives the DES key from it with the same
     * 64-bit XOR that a applies.
     */
    private static long desKeyBits;
    /**
     * Base64 ciphertext per index, filled by initTables; a reads the entry named by the entryId it
     * is given.
     */
    private static String[] encodedTable;
    /**
     * Decrypted text per index, null until a first decrypts that entry.
     */
    private static String[] decodedCache;
    private static int encodedCount;
    private static int decodedCount;
    /**
     * Key parts for the six constants. For each one the int becomes the table index. For keys 0,
     * 2, 3 and 4 the two longs are XORed into the long key. For keys 1 and 5 the int is ANDed with
     * a mask and the long is passed as it is.
     */
    private static int key0Int;
    private static long key0Hi;
    private static long key0Lo;
    private static int key1Int;
    private static int key1Mask;
    private static long key1Long;
    private static int key2Int;
    private static long key2Hi;
    private static long key2Lo;
    private static int key3Int;
    private static long key3Hi;
    private static long key3Lo;
    private static int key4Int;
    private static long key4Hi;
    private static long key4Lo;
    private static int key5Int;
    private static int key5Mask;
    private static long key5Long;
    public static final String string1;
    public static final String string2;
    public static final String string3;
    public static final String string4;
    public static final String string5;
    public static final String string6;

    static {
        // Integer.reverse and Long.reverse flip bit order, so each literal here is stored
        // bit-reversed.
        key0Int = Integer.reverse(0);
        key0Hi = Long.reverse(3940202186259443040L);
        key0Lo = Long.reverse(1441151880758558720L);
        key1Int = Integer.reverse(Integer.MIN_VALUE);
        // The pattern x >>> n | x << -n rotates right by n, and int shifts use only n & 31, so 235
        // acts as 11. Rotating all-one bits gives all ones again, so the later AND with key1Int
        // changes nothing.
        key1Mask = -1 >>> 235 | -1 << ~235 + 1;
        key1Long = Long.reverse(2499050305500884320L);
        key2Int = Integer.reverse(1073741824);
        key2Hi = Long.reverse(3940202186259443040L);
        key2Lo = Long.reverse(1441151880758558720L);
        // Same rotate pattern, by 141 & 31, which is 13.
        key3Int = 24576 >>> 141 | 24576 << -141;
        key3Hi = Long.reverse(3940202186259443040L);
        key3Lo = Long.reverse(1441151880758558720L);
        key4Int = Integer.reverse(536870912);
        key4Hi = Long.reverse(3940202186259443040L);
        key4Lo = Long.reverse(1441151880758558720L);
        key5Int = 1310720 >>> 50 | 1310720 << ~50 + 1;
        // Reversing all-one bits gives all ones, so masking key5Int with this leaves it unchanged.
        key5Mask = Integer.reverse(-1);
        key5Long = Long.reverse(2499050305500884320L);
        // Both counts come from the same expression, so the two tables always have equal length
        // and share indexes.
        encodedCount = Integer.reverse(1610612736);
        decodedCount = Integer.reverse(1610612736);
        // The arrays must exist before initTables writes encodedTable and before any decodeStringN
        // reaches a, which indexes both.
        decodedCache = new String[decodedCount];
        encodedTable = new String[encodedCount];
        // Must run before the constants below, because a reads its Base64 input from encodedTable.
        initTables();
        // Each constant goes through its own decodeStringN, and so through its own call-site slot,
        // passing an int index and a long key.
        string1 = EncodedStrings.decodeString0(key0Int, key0Hi ^ key0Lo);
        string2 = EncodedStrings.decodeString1(key1Int & key1Mask, key1Long);
        string3 = EncodedStrings.decodeString2(key2Int, key2Hi ^ key2Lo);
        string4 = EncodedStrings.decodeString3(key3Int, key3Hi ^ key3Lo);
        string5 = EncodedStrings.decodeString4(key4Int, key4Hi ^ key4Lo);
        string6 = EncodedStrings.decodeString5(key5Int & key5Mask, key5Long);
    }

    // Bootstrap for the string call sites: binds each site to the decoder method "a".
    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            // The descriptor fixes the target's method type; the handle found next is adapted with
            // asType to the site type the caller asked for.
            MethodType methodType = MethodType.fromMethodDescriptorString(MessageDecoderHelper3.decode("", (byte)91, 69), EncodedStrings.class.getClassLoader());
            MethodHandle mh = caller.findStatic(EncodedStrings.class, new String(new byte[]{97}, StandardCharsets.UTF_8), methodType);
            return new MutableCallSite(mh.asType(type));
        }
        catch (Exception e) {
            // A lookup failure is wrapped with the site name and type in the message, and the
            // original exception is kept as the cause.
            throw new RuntimeException(StringDecoder07.decrypt("", (byte)91, 68) + name + StringDecoder05.decode("", (byte)91, 69) + type.toString(), e);
        }
    }

    // Looked up by name from the bootstrap; decrypts and caches one table entry.
    private static String a(int entryId, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The incoming key is XORed with 0x28 and then with the same 64-bit constant initTables
        // uses, giving the value whose bytes form the DES key.
        key ^= 0x28L;
        byte[] keyData = new byte[8];
        long effectiveKey = (key ^= 0x9FBA9957E66BDF50L);
        // Decrypts only on the first request for an index. Two threads arriving together may both
        // decrypt, and both write the same result to the slot.
        if (decodedCache[entryId] == null) {
            Cipher cipher = null;
            SecretKeyFactory factory = null;
            try {
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            }
            catch (Exception e) {
                // A cipher or key-factory lookup failure is reported as a RuntimeException without
                // the original exception attached.
                throw new RuntimeException(StringDecoder14.decode("", (byte)78, 69));
            }
            for (int i = 0; i < 8; ++i) {
                // Takes the bytes from most to least significant: shifting left by i*8 moves byte
                // i to the top and >>> 56 keeps it, so 0x0102030405060708L gives 01, 02, up to 08.
                keyData[i] = (byte)(effectiveKey << i * 8 >>> 56);
            }
            DESKeySpec desKey = new DESKeySpec(keyData);
            SecretKey secretKey = factory.generateSecret(desKey);
            // The IV is eight zero bytes, the same as in initTables.
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, secretKey, iv);
            // The entry is Base64-decoded, decrypted and read as UTF-8. If doFinal throws on a bad
            // key or padding, the slot stays null and a later call tries again.
            decodedCache[entryId] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedTable[entryId])), StandardCharsets.UTF_8);
        }
        return decodedCache[entryId];
    }

    private static void initTables() {
        try {
            // The key is derived as in a, but from desKeyBits directly, with no 0x28 step.
            desKeyBits = 483130789774914924L;
            long key = desKeyBits;
            byte[] keyData = new byte[8];
            long effectiveKey = key ^ 0x9FBA9957E66BDF50L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            for (int i = 0; i < 8; ++i) {
                keyData[i] = (byte)(effectiveKey << i * 8 >>> 56);
            }
            DESKeySpec desKey = new DESKeySpec(keyData);
            SecretKey secretKey = factory.generateSecret(desKey);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(2, secretKey, iv);
            for (int i = 0; i < 1; ++i) {
                switch (i) {
                    case 0: {
                        // Each slot gets its Base64 text from a helper call that takes the same
                        // key byte.
                        encodedTable[0] = StringDecoderEHelper.unscramble("", (byte)42, 70);
                        encodedTable[1] = StringDecoder25.decode("", (byte)42, 69);
                        encodedTable[2] = StringDecoder25.decrypt("", (byte)42, 68);
                        encodedTable[3] = StringDecoder12Helper3.unscramble("", (byte)42, 70);
                        encodedTable[4] = ConfigStringDecoder.reveal("", (byte)42, 67);
                        encodedTable[5] = StringDecoder27.reveal("", (byte)42, 67);
                        break;
                    }
                    case 1: {
                        encodedTable[0] = StringDecoder12Helper3.reveal("", (byte)42, 67);
                        encodedTable[1] = StringDecoder27.reveal("", (byte)42, 67);
                        encodedTable[2] = MessageDecoderHelper3.unmask("", (byte)42, 65);
                        encodedTable[3] = ErrorMessageDecoder.decode("", (byte)42, 69);
                        encodedTable[4] = StringDecoder12Helper3.unmask("", (byte)42, 65);
                        encodedTable[5] = StringDecoder26.decrypt("", (byte)42, 68);
                        break;
                    }
                    case 2: {
                        encodedTable[0] = ErrorMessageDecoder.unscramble("", (byte)42, 70);
                        break;
                    }
                    case 4: {
                        encodedTable[0] = ConfigStringDecoder.decode("", (byte)42, 69);
                        break;
                    }
                }
            }
        }
        catch (Throwable t) {
            // Any failure, checked or not, is rethrown unchanged in type, so it leaves the static
            // initializer and class initialization fails.
            throw EncodedStrings.rethrow(t);
        }
    }

    /**
     * The cast to T is unchecked, so any Throwable is thrown without a throws clause. The
     * RuntimeException return type lets callers write throw rethrow(t), so the compiler sees the
     * path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

    /**
     * Slot 0 holds this method's call site. It is linked on the first call and reused after that,
     * and a linkage error is stored so every later call rethrows it.
     */
    private static String decodeString0(int k0, long k1) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(0, CallSiteCache.site(EncodedStrings.bootstrapHandle(), MethodHandles.lookup(), "", EncodedStrings.stringSiteType()), null);
            }
            catch (LinkageError e) {
                cache = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the target type to be exactly (int, long)String, which site
            // checked against stringSiteType when linking.
            return (String)((CallSite)cache.get()).getTarget().invokeExact(k0, k1);
        }
        catch (Throwable e) {
            // Exceptions from the target, including the checked ones a declares, are rethrown as
            // they are.
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Slot 1 caches the bootstrap handle that all six string methods share, so it is looked up
     * only once.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(EncodedStrings.class, "", EncodedStrings.bootstrapType()), null);
            }
            catch (ReflectiveOperationException e) {
                // Reflective lookup errors become a matching LinkageError before caching, so get
                // throws an Error on every later call.
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            }
            catch (LinkageError e) {
                cache = CallSiteCache.keep(1, null, e);
            }
        }
        return (MethodHandle)cache.get();
    }

    private static MethodType bootstrapType() {
        // Type of bootstrap: lookup, name and site type in, call site out as Object.
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType stringSiteType() {
        // The type every string call site must have: int index and long key in, String out.
        return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
    }

    /**
     * Same linking and calling as decodeString0, using slot 2.
     */
    private static String decodeString1(int k0, long k1) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.site(EncodedStrings.bootstrapHandle(), MethodHandles.lookup(), "", EncodedStrings.stringSiteType()), null);
            }
            catch (LinkageError e) {
                cache = CallSiteCache.keep(2, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(k0, k1);
        }
        catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Same as decodeString0, using slot 3.
     */
    private static String decodeString2(int k0, long k1) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.site(EncodedStrings.bootstrapHandle(), MethodHandles.lookup(), "", EncodedStrings.stringSiteType()), null);
            }
            catch (LinkageError e) {
                cache = CallSiteCache.keep(3, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(k0, k1);
        }
        catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Same as decodeString0, using slot 4.
     */
    private static String decodeString3(int k0, long k1) {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.site(EncodedStrings.bootstrapHandle(), MethodHandles.lookup(), "", EncodedStrings.stringSiteType()), null);
            }
            catch (LinkageError e) {
                cache = CallSiteCache.keep(4, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(k0, k1);
        }
        catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Same as decodeString0, using slot 5.
     */
    private static String decodeString4(int k0, long k1) {
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(5, CallSiteCache.site(EncodedStrings.bootstrapHandle(), MethodHandles.lookup(), "", EncodedStrings.stringSiteType()), null);
            }
            catch (LinkageError e) {
                cache = CallSiteCache.keep(5, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(k0, k1);
        }
        catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Same as decodeString0, using slot 6.
     */
    private static String decodeString5(int k0, long k1) {
        CallSiteCache cache = CallSiteCache.cells.get(6);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(6, CallSiteCache.site(EncodedStrings.bootstrapHandle(), MethodHandles.lookup(), "", EncodedStrings.stringSiteType()), null);
            }
            catch (LinkageError e) {
                cache = CallSiteCache.keep(6, null, e);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(k0, k1);
        }
        catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    // Holds a linked value or the linkage error per call site; the first stored result wins.
    private static final class CallSiteCache {
        /**
         * Seven slots: slot 1 for the bootstrap handle, and slots 0 and 2 to 6 for the six string
         * call sites.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            // Only a null slot is set, so a thread that loses the race gets back the winner's
            // entry from the read that follows.
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            // A stored error is thrown on each call, so a site that failed to link is never
            // retried.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with lookup, name and type. The result is accepted only if it is a
         * CallSite whose target type equals the requested type in args[2].
         */
        static Object site(MethodHandle bootstrap, Object ... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (((CallSite)result).getTarget().type().equals(args[2])) {
                    return result;
                }
                throw new WrongMethodTypeException();
            }
            catch (Error e) {
                // Errors pass through unchanged. Anything else, including the two type checks
                // above, is wrapped in BootstrapMethodError, a LinkageError that the callers
                // cache.
                throw e;
            }
            catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bootstrap, Object ... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * An existing LinkageError cause is returned as it is. Otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException get their matching Error, and any other
         * exception gets IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                result = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(e.getMessage());
            }
            // The cause is the original exception's cause when there is one, else the exception
            // itself.
            result.initCause(e.getCause() == null ? e : e.getCause());
            return result;
        }

        /**
         * Same unchecked throw as rethrow, letting call failures out unchanged in type.
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String resolve(String text, byte key, int hash) {
        // The key and hash arguments are ignored.
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String restore(String text, byte key, int hash) {
        return text;
    }
}
