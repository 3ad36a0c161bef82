/*
 * Appends small JSON objects to a JSONArray, each holding a caller-supplied key and a typed value
 * under two field names that are decrypted at run time rather than written as literals. Each
 * public add method asks two private accessors for its field names. An accessor lazily links a
 * MutableCallSite through the bootstrap method, caches it in a CallSiteCache slot and invokes its
 * target, the decrypting method a. The static initializer must run first: it derives the table
 * indices and seeds, sizes both string tables to 8 and fills the Base64 ciphertext table that a
 * reads. Decrypted names are cached per index, so later calls for the same index skip the cipher.
 */
package com.prisarel.chat;

import org.json.JSONArray;
import org.json.JSONObject;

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

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class JsonCodecBase {

    /**
     * Seeds passed as the second argument of the decrypting method, sometimes XORed with a mask
     * first; each add method uses one key seed and one value seed.
     */
    private static long keySeedBool;
    private static long valueSeedBool;
    private static long keySeedDouble;
    private static long valueSeedDouble;
    private static long keySeedArray;
    private static long valueSeedArray;
    private static long keySeedNullable;
    private static long valueSeedNullable;
    /**
     * The static initializer sets these to 2 and 3 (bool), 4 and 5 (double), 6 and 7 (array), 0
     * and 1 (nullable), so each must stay below stringTableSize.
     */
    private static int keyIndexBool;
    private static int valueIndexBool;
    private static int keyIndexDouble;
    private static int valueIndexDouble;
    private static int keyIndexArray;
    private static int valueIndexArray;
    private static int keyIndexNullable;
    private static int valueIndexNullable;
    /**
     * The int masks evaluate to -1, so ANDing an index with them leaves it unchanged; the long
     * masks are XORed into a seed before it reaches the decrypting method.
     */
    private static int keyMaskBool;
    private static int keyMaskDouble;
    private static long valueMaskDouble;
    private static long keyMaskArray;
    private static int valueMaskArray;
    private static long valueMaskBool;
    /**
     * Key seed for initEncryptedStrings; unlike the per-index seeds it is not XORed with 83.
     */
    private static long desKeySeed;
    /**
     * Both tables have 8 slots: decryptedStrings starts all null and caches plaintext per index,
     * encryptedStrings holds the Base64 ciphertext filled once at class load.
     */
    private static int stringTableSize;
    private static int encryptedTableSize;
    private static String[] encryptedStrings;
    private static String[] decryptedStrings;

    // Table indices and seeds are computed at runtime from scrambled constants.
    static {
        keyIndexNullable = 0;
        // 0 >>> 23 is still 0.
        keyIndexNullable >>>= 23;
        keySeedNullable = Long.reverse(-6344438158705882883L);
        valueIndexNullable = 67108864;
        // 67108864 is 2^26, so shifting right by 26 gives 1.
        valueIndexNullable >>>= 26;
        valueSeedNullable = Long.reverse(-6344438158705882883L);
        keyIndexBool = 1073741824;
        // Bit reversal moves bit 30 to bit 1, giving 2; the same reversal yields 3, 4 and 6 for
        // the other reversed indices below.
        keyIndexBool = Integer.reverse(keyIndexBool);
        // Rotating all-ones by any distance leaves -1, so this mask keeps every bit.
        keyMaskBool = (-1 >>> 214 | -1 << -214) & ~0;
        keySeedBool = Long.reverse(-6344438158705882883L);
        valueIndexBool = -1073741824;
        valueIndexBool = Integer.reverse(valueIndexBool);
        valueSeedBool = Long.reverse(7922965460803848445L);
        valueMaskBool = -3891110078048108544L;
        valueMaskBool = Long.reverse(valueMaskBool);
        keyIndexDouble = 536870912;
        keyIndexDouble = Integer.reverse(keyIndexDouble);
        keyMaskDouble = Integer.reverse(-1);
        keySeedDouble = Long.reverse(-6344438158705882883L);
        // Java uses only the low five bits of an int shift distance, so 92 acts as 28 and -92 as
        // 4: 0x50000000 rotated right by 28 is 5.
        valueIndexDouble = (1342177280 >>> 92 | 1342177280 << -92) & ~0;
        valueSeedDouble = Long.reverse(7922965460803848445L);
        valueMaskDouble = Long.reverse(-3891110078048108544L);
        keyIndexArray = 1610612736;
        keyIndexArray = Integer.reverse(keyIndexArray);
        keySeedArray = Long.reverse(7922965460803848445L);
        keyMaskArray = -3891110078048108544L;
        keyMaskArray = Long.reverse(keyMaskArray);
        valueIndexArray = 917504;
        // 917504 is 7 * 2^17, so this gives 7, the last slot of the table.
        valueIndexArray >>>= 17;
        valueMaskArray = (-1 >>> 61 | -1 << -61) & ~0;
        valueSeedArray = Long.reverse(-6344438158705882883L);
        stringTableSize = 256;
        // A shift distance of 165 is taken mod 32 as 5, so 256 >>> 5 = 8.
        stringTableSize >>>= 165;
        // ~17 + 1 is -17, which acts as 15: 2^20 >>> 17 is 8 and 2^20 << 15 overflows to 0, so the
        // size is 8.
        encryptedTableSize = (1048576 >>> 17 | 1048576 << ~17 + 1) & ~0;
        decryptedStrings = new String[stringTableSize];
        encryptedStrings = new String[encryptedTableSize];
        // Runs after both arrays exist because it writes into encryptedStrings.
        initEncryptedStrings();
    }

    // Resolved by name from the bootstrap method below, so the name must stay "a".
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Mixes the caller's seed with two fixed constants into the 64-bit key material for this
        // index.
        long key = seed ^ (long)83 ^ 0x184cabb3683d4081L;
        // Decrypts only on a cache miss; a cached plaintext is returned without building a cipher.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            }
            catch (Exception e) {
                // Failure to obtain the cipher or key factory becomes an unchecked exception whose
                // message is itself decoded.
                throw new RuntimeException(MuteStringDecoder.decodeText("", (byte) 94, 67));
            }
            // Splits the long into eight bytes, most significant first: byte i is the long shifted
            // left by 8i and then right by 56.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = keyFactory.generateSecret(spec);
            // An eight-byte all-zero IV, the same for every index.
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, secretKey, iv);
            // Table entries are Base64 text, so they are decoded to raw bytes before doFinal; a
            // key that does not match the ciphertext can surface as BadPaddingException, which
            // this method declares.
            byte[] encryptedValue = Base64.getDecoder().decode(encryptedStrings[index]);
            byte[] decryptedValue = cipher.doFinal(encryptedValue);
            decryptedStrings[index] = new String(decryptedValue, StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * Fills encryptedStrings with the Base64 ciphertext for each index; called once from the
     * static initializer.
     */
    private static void initEncryptedStrings() {
        try {
            desKeySeed = -4678985717070680138L;
            long key = desKeySeed ^ 0x184cabb3683d4081L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = keyFactory.generateSecret(spec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(2, secretKey, iv);
            // With batch at 1, only the case 0 branch runs, filling slots 0 to 7.
            int batch = 1;
            for (int batchId = 0; batchId < batch; ++batchId) {
                switch (batchId) {
                    case 0: {
                        encryptedStrings[0] = CommandStringDecoder.decodeString("", (byte) 111, 66);
                        encryptedStrings[1] = ObfuscatedStringsHelper.decodeValue("", (byte) 111, 68);
                        encryptedStrings[2] = MuteStringDecoder.decodeString("", (byte) 111, 66);
                        encryptedStrings[3] = StringDecoder02.decodeLiteral("", (byte) 111, 70);
                        encryptedStrings[4] = StringDecoder14.decode("", (byte) 111, 65);
                        encryptedStrings[5] = StringDecoder09.decodeValue("", (byte) 111, 68);
                        encryptedStrings[6] = AliasStringDecoder.decodeEntry("", (byte) 111, 69);
                        encryptedStrings[7] = StringDecoder13Helper.decode("", (byte) 111, 65);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = StringDecoder26.decodeLiteral("", (byte) 111, 70);
                        encryptedStrings[1] = StringDecoder17Helper3.decodeEntry("", (byte) 111, 69);
                        encryptedStrings[2] = StringDecoder17Helper3.decode("", (byte) 111, 65);
                        encryptedStrings[3] = StringDecoder16Helper.decodeString("", (byte) 111, 66);
                        encryptedStrings[4] = StringDecoder17Helper3.decodeValue("", (byte) 111, 68);
                        encryptedStrings[5] = StringDecoder27.decode("", (byte) 111, 65);
                        encryptedStrings[6] = StringDecoder09.decodeText("", (byte) 111, 67);
                        encryptedStrings[7] = StringDecoder25.decodeLiteral("", (byte) 111, 70);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = StringDecoder14.decodeLiteral("", (byte) 111, 70);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = StringDecoder24.decodeLiteral("", (byte) 111, 70);
                    }
                }
            }
        }
        catch (Throwable throwable) {
            // Any failure is rethrown unchanged; a non-Error escaping the static initializer is
            // wrapped by the JVM in ExceptionInInitializerError, and the class is then unusable.
            throw JsonCodecBase.rethrow(throwable);
        }
    }

    /**
     * Appends one object mapping the first decrypted field name to key and the second to value;
     * the index is ANDed with an all-ones mask and the value seed is XORed with valueMaskBool
     * before lookup.
     */
    public static void addBoolean(JSONArray array, String key, boolean value) {
        JSONObject object = new JSONObject();
        object.put(JsonCodecBase.boolKey(keyIndexBool & keyMaskBool, keySeedBool), key);
        object.put(JsonCodecBase.boolValue(valueIndexBool, valueSeedBool ^ valueMaskBool), value);
        array.put(object);
    }

    /**
     * Same shape as addBoolean, with indices 4 and 5; here the key index is masked with -1 and the
     * value seed is XORed with valueMaskDouble.
     */
    public static void addDouble(JSONArray array, String key, double value) {
        JSONObject object = new JSONObject();
        object.put(JsonCodecBase.doubleKey(keyIndexDouble & keyMaskDouble, keySeedDouble), key);
        object.put(JsonCodecBase.doubleValue(valueIndexDouble, valueSeedDouble ^ valueMaskDouble), value);
        array.put(object);
    }

    /**
     * Same shape with indices 6 and 7; here the key seed is XORed with keyMaskArray and the value
     * index is masked with -1.
     */
    public static void addStringArray(JSONArray array, String key, String[] value) {
        JSONObject object = new JSONObject();
        object.put(JsonCodecBase.arrayKey(keyIndexArray, keySeedArray ^ keyMaskArray), key);
        object.put(JsonCodecBase.arrayValue(valueIndexArray & valueMaskArray, valueSeedArray), value);
        array.put(object);
    }

    /**
     * Finds the decrypting method a with a type parsed from a decoded descriptor, and wraps it in
     * a MutableCallSite adapted by asType to the requested type. Any failure becomes a
     * RuntimeException whose message includes the requested name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup caller, String dynamicName, MethodType type) {
        try {
            return new MutableCallSite(caller.findStatic(JsonCodecBase.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder13Helper.decodeString("", (byte) 47, 66), JsonCodecBase.class.getClassLoader())).asType(type));
        }
        catch (Exception e) {
            throw new RuntimeException(StringDecoder03.decodeValue("", (byte) 47, 68) + dynamicName + StringDecoder24.decode("", (byte) 47, 65) + type.toString(), e);
        }
    }

    /**
     * Null becomes JSONObject.NULL because org.json's put removes the key when given null, which
     * would drop the value field from the object.
     */
    public static void addNullableString(JSONArray array, String key, @Nullable String value) {
        JSONObject object = new JSONObject();
        object.put(JsonCodecBase.nullableKey(keyIndexNullable, keySeedNullable), key);
        object.put(JsonCodecBase.nullableValue(valueIndexNullable, valueSeedNullable), value != null ? (Object)value : (Object)JSONObject.NULL);
        array.put(object);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Uses call-site cell 0: the first call links and stores the site, or the LinkageError, and
     * later calls reuse it. invokeExact needs the static argument types (int, long) and the String
     * cast to match the site's type exactly.
     */
    private static String boolKey(int index, long seed) {
        CallSiteCache cell = CallSiteCache.cells.get(0);
        if (cell == null) {
            try {
                Object built = CallSiteCache.site(JsonCodecBase.bootstrapHandle(), MethodHandles.lookup(), "", JsonCodecBase.decryptMethodType());
                cell = CallSiteCache.keep(0, built, null);
            }
            catch (LinkageError e) {
                cell = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable e) {
            // Linkage errors and decryption exceptions escape unchanged through pass.
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Caches the bootstrap method's handle in cell 1. A reflective failure is converted by failure
     * into the matching LinkageError and stored, so every later call rethrows it instead of
     * looking up again.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cell = CallSiteCache.cells.get(1);
        if (cell == null) {
            try {
                MethodHandle target = MethodHandles.lookup().findStatic(JsonCodecBase.class, "", JsonCodecBase.bootstrapMethodType());
                cell = CallSiteCache.keep(1, target, null);
            }
            catch (ReflectiveOperationException e) {
                cell = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            }
            catch (LinkageError e) {
                cell = CallSiteCache.keep(1, null, e);
            }
        }
        return (MethodHandle)cell.get();
    }

    private static MethodType bootstrapMethodType() {
        // Must match the bootstrap signature (Lookup, String, MethodType) returning Object, or
        // findStatic fails.
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType decryptMethodType() {
        // The (int, long) String type of a and of the accessors' invokeExact calls; site rejects a
        // linked target whose type differs.
        return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
    }

    /**
     * Same lazy linking as boolKey, using cell 2, for the boolean value field name.
     */
    private static String boolValue(int index, long seed) {
        CallSiteCache cell = CallSiteCache.cells.get(2);
        if (cell == null) {
            try {
                Object built = CallSiteCache.site(JsonCodecBase.bootstrapHandle(), MethodHandles.lookup(), "", JsonCodecBase.decryptMethodType());
                cell = CallSiteCache.keep(2, built, null);
            }
            catch (LinkageError e) {
                cell = CallSiteCache.keep(2, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Same pattern with cell 3, for the double key field name.
     */
    private static String doubleKey(int index, long seed) {
        CallSiteCache cell = CallSiteCache.cells.get(3);
        if (cell == null) {
            try {
                Object built = CallSiteCache.site(JsonCodecBase.bootstrapHandle(), MethodHandles.lookup(), "", JsonCodecBase.decryptMethodType());
                cell = CallSiteCache.keep(3, built, null);
            }
            catch (LinkageError e) {
                cell = CallSiteCache.keep(3, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Same pattern with cell 4, for the double value field name.
     */
    private static String doubleValue(int index, long seed) {
        CallSiteCache cell = CallSiteCache.cells.get(4);
        if (cell == null) {
            try {
                Object built = CallSiteCache.site(JsonCodecBase.bootstrapHandle(), MethodHandles.lookup(), "", JsonCodecBase.decryptMethodType());
                cell = CallSiteCache.keep(4, built, null);
            }
            catch (LinkageError e) {
                cell = CallSiteCache.keep(4, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Same pattern with cell 5, for the string-array key field name.
     */
    private static String arrayKey(int index, long seed) {
        CallSiteCache cell = CallSiteCache.cells.get(5);
        if (cell == null) {
            try {
                Object built = CallSiteCache.site(JsonCodecBase.bootstrapHandle(), MethodHandles.lookup(), "", JsonCodecBase.decryptMethodType());
                cell = CallSiteCache.keep(5, built, null);
            }
            catch (LinkageError e) {
                cell = CallSiteCache.keep(5, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Same pattern with cell 6, for the string-array value field name.
     */
    private static String arrayValue(int index, long seed) {
        CallSiteCache cell = CallSiteCache.cells.get(6);
        if (cell == null) {
            try {
                Object built = CallSiteCache.site(JsonCodecBase.bootstrapHandle(), MethodHandles.lookup(), "", JsonCodecBase.decryptMethodType());
                cell = CallSiteCache.keep(6, built, null);
            }
            catch (LinkageError e) {
                cell = CallSiteCache.keep(6, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Same pattern with cell 7, for the nullable-string key field name.
     */
    private static String nullableKey(int index, long seed) {
        CallSiteCache cell = CallSiteCache.cells.get(7);
        if (cell == null) {
            try {
                Object built = CallSiteCache.site(JsonCodecBase.bootstrapHandle(), MethodHandles.lookup(), "", JsonCodecBase.decryptMethodType());
                cell = CallSiteCache.keep(7, built, null);
            }
            catch (LinkageError e) {
                cell = CallSiteCache.keep(7, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Same pattern with cell 8, the last slot of cells, for the nullable-string value field name.
     */
    private static String nullableValue(int index, long seed) {
        CallSiteCache cell = CallSiteCache.cells.get(8);
        if (cell == null) {
            try {
                Object built = CallSiteCache.site(JsonCodecBase.bootstrapHandle(), MethodHandles.lookup(), "", JsonCodecBase.decryptMethodType());
                cell = CallSiteCache.keep(8, built, null);
            }
            catch (LinkageError e) {
                cell = CallSiteCache.keep(8, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    // Lazily linked call sites; the first result (or linkage error) per cell wins.
    private static final class CallSiteCache {
        /**
         * Nine slots: 0 and 2 to 8 hold one call site per accessor and 1 holds the bootstrap
         * handle; null means not yet linked.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(9);
        /**
         * Callers of keep pass either a result with a null error or a null value with an error.
         */
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the new cell only if the slot is still empty, so when threads
         * race, the first stored result wins and each caller re-reads the slot to get that same
         * cell.
         */
        static CallSiteCache keep(int key, Object value, LinkageError error) {
            cells.compareAndSet(key, null, new CallSiteCache(value, error));
            return cells.get(key);
        }

        /**
         * A cached failure is thrown again on every access rather than retrying the link.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and requires a CallSite whose target
         * type equals args[2], the requested type. Errors pass through unchanged and anything else
         * is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object ... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite site = (CallSite)value;
                if (!site.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters whose first is a Lookup, then casts
         * its result to the class in args[2] through an identity handle; failures follow the same
         * Error versus BootstrapMethodError split as site.
         */
        static Object constant(MethodHandle bootstrap, Object ... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError: a LinkageError cause is returned as is.
         * Otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException get
         * their Error counterparts and anything else gets IncompatibleClassChangeError, so
         * NoSuchMethodException "x" becomes NoSuchMethodError "x".
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError)error.getCause();
            }
            LinkageError mapped = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                mapped = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                mapped = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                mapped = new NoSuchFieldError(error.getMessage());
            }
            // The new error's cause is the original cause when there is one, else the reflective
            // exception itself.
            mapped.initCause(error.getCause() == null ? error : error.getCause());
            return mapped;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }

}
