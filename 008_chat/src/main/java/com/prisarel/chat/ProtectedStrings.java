/*
 * Keeps seven encrypted, Base64-encoded strings and decrypts each one on first use, then uses them
 * to read a system property, parse a leading integer from it, and reflectively call a static
 * int-taking method on System. The static initializer fills encodedStrings through initStrings
 * before any public method runs. Each linkStringN lazily links a MutableCallSite through bootstrap
 * to a, caches it in one CallSiteCache slot, and calls it with a table index and seed. a decrypts
 * that entry and keeps the result in decodedStrings, so the three arrays are the shared state.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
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

public class ProtectedStrings {
    /**
     * Assigned only in initStrings, where it is XORed with the same constant that a applies to
     * each seed.
     */
    private static long cipherKey;
    /**
     * Seeds are passed to the linkStringN calls, some XORed together first, and become the
     * decryption key inside a.
     */
    private static long seedA = Long.reverse(4999872852147124692L);
    private static long seedB = Long.reverse(7449831049436674516L);
    private static long seedC = Long.reverse(7449831049436674516L);
    private static long seedD = Long.reverse(7449831049436674516L);
    private static long seedE = Long.reverse(4999872852147124692L);
    private static long seedF = Long.reverse(2449958197289549824L);
    private static long seedG = Long.reverse(7449831049436674516L);
    private static long seedH = Long.reverse(2449958197289549824L);
    /**
     * Integer.reverse mirrors the bits, so this is 4: the table index of the first method-name
     * part.
     */
    private static int seedI = Integer.reverse(536870912);
    /**
     * Reverses to 0, the table index of the prefix tested in parseJavaMajorVersion.
     */
    private static int prefixSeed = Integer.reverse(0);
    /**
     * Reverses to -1, matching what String.indexOf returns when the delimiter is absent.
     */
    private static int notFoundIndex = Integer.reverse(-1);
    /**
     * Reverses to 2, the table index of the error-message text.
     */
    private static int errorIndex = Integer.reverse(1073741824);
    /**
     * Reverses to 3; masked with mask2 (-1), it stays 3, the table index of the property key.
     */
    private static int propertyMask = Integer.reverse(-1073741824);
    /**
     * Reverses to 5, the index of the middle method-name part.
     */
    private static int propertyOffset = Integer.reverse(-1610612736);
    /**
     * Reverses to 1, so paramTypes and args each hold exactly one element.
     */
    private static int paramCount = Integer.reverse(Integer.MIN_VALUE);
    private static int typeIndex = Integer.reverse(0);
    private static int argCount = Integer.reverse(Integer.MIN_VALUE);
    private static int zeroIndex = Integer.reverse(0);
    /**
     * Reverses the 0xE0000000 pattern to 7, matching the seven entries filled in initStrings.
     */
    private static int stringCount = Integer.reverse(-536870912);
    /**
     * A rotate right by 215 & 31 = 23: 2^24 becomes 2, and the left-shift half overflows to 0,
     * giving 2.
     */
    private static int beginIndex = (16777216 >>> 215 | 16777216 << ~215 + 1) & ~0;
    /**
     * 6144 is 3 * 2^11; rotating right by 235 & 31 = 11 gives 3, so substring(2, 3) keeps a single
     * character.
     */
    private static int endIndex = (6144 >>> 235 | 6144 << ~235 + 1) & ~0;
    private static int substringStart = Integer.reverse(0);
    private static int mask2 = (-1 >>> 43 | -1 << -43) & ~0;
    private static int loopStart = 0 >>> 111 | 0 << -111;
    /**
     * 1024 rotated right by 10 is 1, the table index of the delimiter.
     */
    private static int delimiterA = 1024 >>> 10 | 1024 << ~10 + 1;
    private static int mask = -1 >>> 8 | -1 << ~8 + 1;
    /**
     * 12 rotated right by 1 is 6; ANDed with mask (-1) it selects table index 6, the last
     * method-name part.
     */
    private static int prefixLength = 12 >>> 225 | 12 << ~225 + 1;
    private static long propertySeed = Long.reverse(7449831049436674516L);
    /**
     * 7 * 2^17 rotated right by 17 is 7, so the decrypted cache matches the encrypted table in
     * length.
     */
    private static int cacheSize = (917504 >>> 17 | 917504 << ~17 + 1) & ~0;
    private static String[] decodedStrings = new String[cacheSize];
    private static String[] encodedStrings = new String[stringCount];

    static {
        // Must run before any linkStringN call, because a reads encodedStrings[index] and would
        // decode null otherwise.
        initStrings();
    }

    public static int parseJavaMajorVersion() {
        // If the property is absent, getSystemProperty returns null and the startsWith call below
        // throws NullPointerException.
        String version = getSystemProperty();
        if (version.startsWith(linkString0(prefixSeed, seedA ^ seedF))) {
            // With the prefix from entry 0, only the character at index 2 is kept; a value shorter
            // than three characters makes substring throw StringIndexOutOfBoundsException.
            version = version.substring(beginIndex, endIndex);
        } else {
            // Otherwise the value is cut at the first occurrence of entry 1, and left whole if
            // that text is absent.
            int index = version.indexOf(linkString1(delimiterA, seedB));
            if (index != notFoundIndex) {
                version = version.substring(substringStart, index);
            }
        }
        StringBuilder builder = new StringBuilder();
        for (int k = ProtectedStrings.loopStart; k < version.length(); k++) {
            char ch = version.charAt(k);
            // Only the leading run of accepted characters is collected; for example, with digits
            // accepted, "17.0" trimmed to "17" yields 17.
            if (!NumberParser.containsChar(ch)) {
                break;
            }
            builder.append(ch);
        }
        if (builder.length() == 0) {
            // No accepted leading character: the message is entry 2 followed by the raw property
            // value, which is read again.
            throw new RuntimeException(linkString2(errorIndex, seedC) + getSystemProperty());
        }
        // Integer.parseInt throws NumberFormatException if the collected run is not a valid int,
        // such as a run too long to fit.
        return Integer.parseInt(builder.toString());
    }

    public static void invokeSystemMethod(int value) {
        try {
            Class systemClass = System.class;
            // The method name joins entries 4, 5 and 6 in that order; index 6 comes from
            // prefixLength & mask.
            String methodName = linkString5(seedI, seedG).concat(linkString4(ProtectedStrings.propertyOffset, seedE ^ seedH)).concat(linkString3(prefixLength & mask, seedD));
            Class[] paramTypes = new Class[paramCount];
            paramTypes[typeIndex] = int.class;
            // The lookup asks for a method on System taking exactly one int parameter.
            Method method = FieldResolver.findMethod(systemClass, methodName, paramTypes);
            Object[] args = new Object[argCount];
            args[zeroIndex] = value;
            // The null receiver only works for a static method; anything the target throws arrives
            // wrapped in InvocationTargetException.
            method.invoke(null, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Both reflective failures are rethrown unchecked, with the original as cause.
            throw new RuntimeException(e);
        }
    }

    // Bootstrap for the string call sites: links each one to the static method "a".
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // asType adapts a to the requested call-site type so that later invokeExact calls with
            // (int, long)String match exactly.
            return new MutableCallSite(lookup.findStatic(ProtectedStrings.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderA2.decode("", (byte) 126, 68), ProtectedStrings.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or type error is reported with the call-site name and type in the
            // message.
            throw new RuntimeException(AltEncodedFirstEntry.decode("", (byte) 126, 68) + name + StringDecoderG3.decode("", (byte) 126, 66) + type.toString(), e);
        }
    }

    public static OperatingSystemMXBean getOsBean() {
        return ManagementFactory.getOperatingSystemMXBean();
    }

    // Decrypts the string table entry at the given index once and caches it; looked up by name from the bootstrap.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key derives only from the seed, so each index must be paired with the seed that
        // encrypted its entry.
        long key = seed ^ 0x44L ^ 0x8031db76c9b335abL;
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A missing cipher or key factory becomes a RuntimeException, dropping the
                // original exception.
                throw new RuntimeException(StringDecoderA2.decodeMessage("", (byte) 109, 67));
            }
            byte[] bs = new byte[8];
            // The eight key bytes are the long in big-endian order; for example,
            // 0x0102030405060708 gives bytes 01 through 08.
            bs[0] = (byte) (int)(key >>> 56);
            for (int j = 1; j < 8; ++j) {
                // Shifting left by 8*j and then unsigned-right by 56 isolates byte j counted from
                // the most significant end.
                bs[j] = (byte) (int)(key << j * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, with an all-zero eight-byte IV.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(bs)), new IvParameterSpec(new byte[8]));
            // Base64 text is turned into bytes, decrypted, and read as UTF-8; the result is cached
            // so later calls skip the cipher.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    public static String getSystemProperty() {
        // The key is table entry 3; System.getProperty returns null when that property is not set.
        return System.getProperty(linkString6(propertyMask & mask2, propertySeed));
    }

    // Fills the encrypted string table; only the first case runs.
    private static void initStrings() {
        try {
            // Gives cipherKey its value; the key bytes below are derived from it the same way a
            // derives them from a seed.
            cipherKey = 3142556353411204770L;
            long key = cipherKey ^ 0x8031db76c9b335abL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] bs = new byte[8];
            bs[0] = (byte) (int)(key >>> 56);
            for (int j = 1; j < 8; j++) {
                bs[j] = (byte) (int)(key << j * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(bs)), new IvParameterSpec(new byte[8]));
            int caseCount = 1;
            for (int step = 0; step < caseCount; step++) {
                switch (step) {
                    case 0:
                        // Entries 0 to 6 line up with the indices used by the linkStringN calls: 0
                        // and 1 for version trimming, 2 for the error text, 3 for the property
                        // key, 4 to 6 for the method name.
                        encodedStrings[0] = VersionPrefixSource.decode("", (byte) 46, 65);
                        encodedStrings[1] = VersionDelimiterSource.decode("", (byte) 46, 66);
                        encodedStrings[2] = VersionErrorSource.decode("", (byte) 46, 66);
                        encodedStrings[3] = PropertyKeySource.decode("", (byte) 46, 65);
                        encodedStrings[4] = MethodNameHeadSource.decode("", (byte) 46, 70);
                        encodedStrings[5] = AltEncodedFirstEntry.decode("", (byte) 46, 68);
                        encodedStrings[6] = MethodNameTailSource.decode("", (byte) 46, 69);
                        break;
                    case 1:
                        encodedStrings[0] = SparePrefixSource.decode("", (byte) 46, 70);
                        encodedStrings[1] = SpareDelimiterSource.decode("", (byte) 46, 68);
                        encodedStrings[2] = StringDecoderG3.decodeSegment("", (byte) 46, 69);
                        encodedStrings[3] = SparePropertySource.decode("", (byte) 46, 69);
                        encodedStrings[4] = VersionDelimiterSource.decodeAlternate("", (byte) 46, 67);
                        encodedStrings[5] = SpareMethodPartSource.decode("", (byte) 46, 70);
                        encodedStrings[6] = SpareMethodTailSource.decode("", (byte) 46, 70);
                        break;
                    case 2:
                        encodedStrings[0] = SparePropertySource.decodeAlternate("", (byte) 46, 65);
                        break;
                    case 4:
                        encodedStrings[0] = FallbackPrefixSource.decode("", (byte) 46, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Passes any failure on unchanged, checked exceptions included, rather than wrapping
            // it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The cast to T is erased, so the Throwable is thrown as is; the RuntimeException return type
     * only lets callers write throw, and the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Uses cell 0: the first call links a CallSite through bootstrap and caches it, or caches the
     * LinkageError so every later call rethrows it.
     */
    private static String linkString0(int index, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(0, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(0, null, error);
            }
        }

        try {
            // invokeExact requires the exact (int, long)String type, which link has already
            // checked against callSiteType.
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.rethrowUnchecked(throwable);
        }
    }

    /**
     * Cell 1 holds the handle to the bootstrap method, shared by all seven linkStringN methods.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ProtectedStrings.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are converted to the matching LinkageError before
                // caching.
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) cache.get();
    }

    private static MethodType bootstrapType() {
        // Parameters mirror bootstrap's signature: lookup, call-site name and requested type.
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType callSiteType() {
        // The type every string call site is linked with; it matches a's (int, long) parameters
        // and String result.
        Class<?>[] parameters = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking pattern as linkString0, cached in cell 2; serves table index 1.
     */
    private static String linkString1(int index, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.rethrowUnchecked(throwable);
        }
    }

    /**
     * Same pattern, cell 3; serves index 2 for the error text.
     */
    private static String linkString2(int index, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.rethrowUnchecked(throwable);
        }
    }

    /**
     * Same pattern, cell 4; serves index 6.
     */
    private static String linkString3(int index, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.rethrowUnchecked(throwable);
        }
    }

    /**
     * Same pattern, cell 5; serves index 5.
     */
    private static String linkString4(int index, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(5, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(5, null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.rethrowUnchecked(throwable);
        }
    }

    /**
     * Same pattern, cell 6; serves index 4.
     */
    private static String linkString5(int index, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(6);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(6, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(6, null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.rethrowUnchecked(throwable);
        }
    }

    /**
     * Same pattern, cell 7; serves index 3, the property key.
     */
    private static String linkString6(int index, long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(7);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(7, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(7, null, error);
            }
        }

        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.rethrowUnchecked(throwable);
        }
    }

    /**
     * Holds one linked value or linkage failure per slot, shared across threads through an atomic
     * array.
     */
    private static final class CallSiteCache {
        /**
         * Eight slots: 0 and 2 to 7 for the string call sites, 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            // compareAndSet stores only into an empty slot, so when threads race, the first result
            // wins and every caller returns that same stored entry.
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // A cached failure is thrown again on each access instead of retrying the link.
                throw this.error;
            }
            return this.value;
        }

        /**
         * arguments are lookup, name and type, so arguments[2] is the type the returned CallSite's
         * target must have.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object link = bootstrap.invokeWithArguments(arguments);
                if (!(link instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) link).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return link;
            } catch (Error error) {
                // Errors pass through untouched; any other throwable from the bootstrap is wrapped
                // as BootstrapMethodError.
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first, invokes it, then
         * converts the result through an identity handle for the class in arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError already present as the cause is returned directly.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // The most specific subtype is picked by the checks below;
            // IncompatibleClassChangeError covers any other reflective exception.
            LinkageError linkageError = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the original exception's cause when it has one, otherwise the exception
            // itself.
            linkageError.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return linkageError;
        }

        /**
         * Same erased-cast rethrow as sneakyThrow, so callers can throw checked exceptions from
         * invokeExact without declaring them.
         */
        static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
