/*
 * Pairs a UUID with a name as an immutable value and converts it to and from an org.json object.
 * Every JSON key is fetched at run time through a stringSiteN method. That method links a
 * MutableCallSite once through bootstrap, keeps it in CallSiteCache, and invokes its target with
 * an (index, seed) pair. The target is a(), which DES-decrypts the Base64 text in encoded at that
 * index and caches the result in decoded. The static initializer must fill encoded before any key
 * is read.
 */
package com.prisarel.chat;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Lombok generates a constructor taking uuid then name, in field order; static fields are left
 * out.
 */
@AllArgsConstructor
public class ChatLogEntry {

    /**
     * Integer.reverse moves bit 28 to bit 3, so the capacity is 8, one slot per string site.
     */
    private static int decodedCapacity = Integer.reverse(268435456);

    /**
     * Also evaluates to 8; encoded and decoded are indexed in parallel, so the two sizes must stay
     * equal.
     */
    private static int encodedCapacity = Integer.reverse(268435456);

    // decrypted strings, filled on first use
    private static String[] decoded = new String[decodedCapacity];

    // Base64 ciphertexts of the strings
    private static String[] encoded = new String[encodedCapacity];

    /**
     * Evaluates to 0, the slot index stringSite0 passes on in toJson.
     */
    private static int zeroInts = Integer.reverse(0);

    /**
     * Seeds like this one are bit-reversed at class load and reach a() as its seed argument, where
     * they become the DES key.
     */
    private static long uuidKeySeed = Long.reverse(2775978327902774570L);

    /**
     * Reversing the sign bit gives 1, the slot read by stringSite1.
     */
    private static int minIntBits = Integer.reverse(-2147483648);

    private static long nameKeySeed = Long.reverse(2775978327902774570L);

    /**
     * Shift distances are taken mod 32: 164 becomes 4 and -164 becomes 28, so 32 >>> 4 is 2 and 32
     * << 28 overflows to 0, giving slot 2.
     */
    private static int oneByteShifted = (32 >>> 164 | 32 << -164) & ~0;

    private static long uuidCheckSeed = Long.reverse(2775978327902774570L);

    /**
     * 0xC0000000 reversed sets bits 0 and 1, giving slot 3, read when the first check in fromJson
     * succeeds.
     */
    private static int uuidPrimaryIndex = Integer.reverse(-1073741824);

    private static long uuidPrimarySeed = Long.reverse(2775978327902774570L);

    /**
     * 151 mod 32 is 23 and -151 mod 32 is 9, so 2^25 >>> 23 is 4 and the left shift overflows to
     * 0, giving slot 4.
     */
    private static int uuidFallbackIndex = 33554432 >>> 151 | 33554432 << -151;

    /**
     * Reverses to -1, so masking uuidFallbackIndex with it leaves 4 unchanged.
     */
    private static int allOnesInt = Integer.reverse(-1);

    private static long uuidFallbackSeed = Long.reverse(2775978327902774570L);

    /**
     * 0xA0000000 reversed sets bits 0 and 2, giving slot 5.
     */
    private static int nameCheckIndex = Integer.reverse(-1610612736);

    /**
     * Unlike most seeds, this one is XORed with nameCheckMask before it is passed on.
     */
    private static long nameCheckSeed = Long.reverse(326020130613224746L);

    private static long nameCheckMask = Long.reverse(2449958197289549824L);

    /**
     * 0x60000000 reversed sets bits 1 and 2, giving slot 6.
     */
    private static int cooldownBase = Integer.reverse(1610612736);

    private static long namePrimarySeed = Long.reverse(2775978327902774570L);

    /**
     * Both shift distances are multiples of 32 and so shift by zero; 7 | 7 gives slot 7.
     */
    private static int nameFallbackIndex = 7 >>> 64 | 7 << ~64 + 1;

    private static long nameFallbackSeed = Long.reverse(326020130613224746L);

    private static long nameFallbackMask = Long.reverse(2449958197289549824L);

    /**
     * Set inside initEncodedStrings just before it derives its key.
     */
    private static long masterSeed;

    @Getter
    private final UUID uuid;

    @Getter
    private final String name;

    static {
        // Runs after the field initializers above, so both arrays already exist when they are
        // filled.
        initEncodedStrings();
    }

    // Looked up by name from the call site bootstrap; decrypts and caches the string at the index.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The index only picks the slot; the key comes from the seed alone, XORed with two
        // constants, so each index must be paired with the seed its text was encrypted under.
        long key = seed ^ 0x44L ^ 0x2839a7cf98766216L;
        // Decryption happens once per slot; later calls return the cached text, and if decryption
        // throws, the slot stays null and the next call tries again.
        if (decoded[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // Provider lookup failures become an unchecked exception, leaving only the crypto
                // exceptions declared.
                throw new RuntimeException(DescriptorDecoder.A("", (byte) 22, 65));
            }
            byte[] keyBytes = new byte[8];
            // Unpacks the 64-bit key big-endian: for 0x0102030405060708, byte 0 is 0x01, and
            // shifting left by 8*i then right by 56 puts 0x02 through 0x08 in slots 1 to 7.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << 8 * i >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes, so a given key and
            // ciphertext always give the same text.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The ciphertext is Base64-decoded first and the plaintext is read as UTF-8.
            decoded[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encoded[index])), StandardCharsets.UTF_8);
        }
        return decoded[index];
    }

    /**
     * Runs during class initialization; through rethrow, any failure leaves unwrapped, checked or
     * not, and so fails the static initializer.
     */
    private static void initEncodedStrings() {
        try {
            masterSeed = 6100067812695499040L;
            long key = masterSeed ^ 0x2839a7cf98766216L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << 8 * i >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int sections = 1;
            for (int section = 0; section < sections; ++section) {
                switch (section) {
                    case 0:
                        // Section 0 fills slots 0 to 7, one Base64 ciphertext per string site.
                        encoded[0] = StringDecoderThree.D("", (byte) 105, 68);
                        encoded[1] = ErrorCodec.D("", (byte) 105, 68);
                        encoded[2] = StringDecoder4.A("", (byte) 105, 65);
                        encoded[3] = StringDecoderM.A("", (byte) 105, 65);
                        encoded[4] = StringDecoderM.C("", (byte) 105, 67);
                        encoded[5] = ByteStringDecoder.E("", (byte) 105, 69);
                        encoded[6] = StringDecoder4.B("", (byte) 105, 66);
                        encoded[7] = MessageStringDecrypter.F("", (byte) 105, 70);
                        break;
                    case 1:
                        encoded[0] = DescriptorCodec.E("", (byte) 105, 69);
                        encoded[1] = StringDecoder16.A("", (byte) 105, 65);
                        encoded[2] = StringDecoder2.D("", (byte) 105, 68);
                        encoded[3] = StringDecoder13.C("", (byte) 105, 67);
                        encoded[4] = MessageCodec.E("", (byte) 105, 69);
                        encoded[5] = DescriptorCodec.A("", (byte) 105, 65);
                        encoded[6] = MessageStringDecrypter.C("", (byte) 105, 67);
                        encoded[7] = LabelCodec.D("", (byte) 105, 68);
                        break;
                    case 2:
                        encoded[0] = DescriptorDecoder.E("", (byte) 105, 69);
                        break;
                    case 4:
                        encoded[0] = StringDecoder1.B("", (byte) 105, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Links a string call site to the decoder method.
    private static Object bootstrap(MethodHandles.Lookup lookup, String siteName, MethodType type) {
        // The linked target is a static method of this class, adapted by asType to the site's
        // (int, long) String type; on a lookup failure, the exception message includes the site
        // name and type.
        try {
            return new MutableCallSite(lookup.findStatic(ChatLogEntry.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorDecoder.A("", (byte) 24, 65),
                            ChatLogEntry.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderO.F("", (byte) 24, 70) + siteName
                    + DescriptorCodec.D("", (byte) 24, 68) + type.toString(), e);
        }
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        // org.json's put removes the key when the value is null, so a null uuid leaves the key out
        // instead of writing JSON null.
        object.put(stringSite0(zeroInts, uuidKeySeed), uuid != null ? uuid.toString() : null);
        // The same null rule applies to name.
        object.put(stringSite1(minIntBits, nameKeySeed), name);
        return object;
    }

    public static ChatLogEntry fromJson(JSONObject object) {
        // Reads the key from slot 3 when the object has the key from slot 2, otherwise from slot
        // 4. getString throws JSONException when the chosen key is absent, and UUID.fromString
        // throws IllegalArgumentException on malformed text.
        UUID uuid = UUID.fromString(object.getString(object.has(stringSite2(oneByteShifted, uuidCheckSeed)) ? stringSite3(uuidPrimaryIndex, uuidPrimarySeed) : stringSite4(uuidFallbackIndex & allOnesInt, uuidFallbackSeed)));
        // For the name, the key from slot 5 decides between slots 6 and 7, with those seeds XORed
        // with their masks first.
        String name = object.getString((object.has(stringSite5(nameCheckIndex, nameCheckSeed ^ nameCheckMask))) ? stringSite6(cooldownBase, namePrimarySeed) : stringSite7(nameFallbackIndex, nameFallbackSeed ^ nameFallbackMask));
        return new ChatLogEntry(uuid, name);
    }

    /**
     * T is erased, so the cast is unchecked and the throwable propagates unchanged; the
     * RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Per-cell memo of a linkage result, holding either the linked object or the LinkageError that
     * linking raised.
     */
    private static final class CallSiteCache {
        /**
         * Cell 1 holds the bootstrap handle; cells 0 and 2 to 8 hold the call sites for
         * stringSite0 to stringSite7.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<CallSiteCache>(9);
        final Object value;
        final LinkageError error;

        CallSiteCache(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(final int cell, final Object value, final LinkageError error) {
            // Only the first entry stored in a cell wins; a thread that loses the race gets the
            // winner's entry back, so all callers share one result per cell.
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A remembered failure is rethrown on every later use rather than retrying the link.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                // args are (lookup, name, type), matching bootstrap's parameters, so args[2] is
                // the requested MethodType.
                Object callSite = bootstrap.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Callers use invokeExact, which needs the target type to equal the requested type
                // exactly, so a mismatch is rejected here at link time.
                if (!((CallSite) callSite).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                // A bootstrap must take at least a Lookup and a name, or it is rejected before
                // being invoked.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Class<?> type = (Class<?>) args[2];
                // Passing the result through identity of the requested class casts it to that
                // type, failing when the types are incompatible.
                return MethodHandles.identity(type).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException e) {
            // A LinkageError already present as the cause is returned as is.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            // Starts from IncompatibleClassChangeError and replaces it with the matching error
            // type; the cause becomes the exception's own cause when there is one, otherwise the
            // exception itself.
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            error.initCause((e.getCause() == null) ? e : e.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable failure) throws T {
            // The same erased-cast rethrow as rethrow, letting a Throwable from invokeExact leave
            // methods that declare none.
            throw (T) failure;
        }
    }

    /**
     * Links cell 0 on first use, then invokes its target; the int argument is the slot in encoded
     * and the long is the decryption seed.
     */
    private static String stringSite0(final int p0, final long p1) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                // stringBootstrapHandle resolves cell 1 first; bootstrap uses the site name only
                // in its error message.
                cache = CallSiteCache.keep(0, CallSiteCache.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types int, long and String exactly, which is why the
            // String cast sits directly on the call.
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable error2) {
            throw CallSiteCache.pass(error2);
        }
    }

    /**
     * Resolved once and shared by all eight sites; a reflective failure is turned into a
     * LinkageError and cached, so every site then fails with that same error.
     */
    private static MethodHandle stringBootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChatLogEntry.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error2) {
                cache = CallSiteCache.keep(1, null, error2);
            }
        }
        return (MethodHandle) cache.get();
    }

    private static MethodType bootstrapType() {
        // Lookup, String and MethodType returning Object, the signature bootstrap has.
        Class<?>[] parameters = {MethodHandles.Lookup.class, (Class<?>) String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType stringSiteType() {
        // (int, long) returning String, the shape of a() and of every stringSiteN call.
        Class<?>[] parameters = {Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same steps as stringSite0, using cell 2.
     */
    private static String stringSite1(final int p0, final long p1) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable error2) {
            throw CallSiteCache.pass(error2);
        }
    }

    /**
     * Same steps, using cell 3; fromJson calls it only to test for a key.
     */
    private static String stringSite2(final int p0, final long p1) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable error2) {
            throw CallSiteCache.pass(error2);
        }
    }

    /**
     * Same steps, using cell 4.
     */
    private static String stringSite3(final int p0, final long p1) {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable error2) {
            throw CallSiteCache.pass(error2);
        }
    }

    /**
     * Same steps, using cell 5.
     */
    private static String stringSite4(final int p0, final long p1) {
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(5, CallSiteCache.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable error2) {
            throw CallSiteCache.pass(error2);
        }
    }

    /**
     * Same steps, using cell 6; fromJson calls it only to test for a key.
     */
    private static String stringSite5(final int p0, final long p1) {
        CallSiteCache cache = CallSiteCache.cells.get(6);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(6, CallSiteCache.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable error2) {
            throw CallSiteCache.pass(error2);
        }
    }

    /**
     * Same steps, using cell 7.
     */
    private static String stringSite6(final int p0, final long p1) {
        CallSiteCache cache = CallSiteCache.cells.get(7);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(7, CallSiteCache.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable error2) {
            throw CallSiteCache.pass(error2);
        }
    }

    /**
     * Same steps, using cell 8, the last slot of the nine-cell array.
     */
    private static String stringSite7(final int p0, final long p1) {
        CallSiteCache cache = CallSiteCache.cells.get(8);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(8, CallSiteCache.site(stringBootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable error2) {
            throw CallSiteCache.pass(error2);
        }
    }
}
