/*
 * Turns alternating key and value arguments into a URL-encoded byte payload, and gzip-compresses
 * byte arrays after tagging a request context. Every literal it needs (separators, charset names,
 * error messages, the context property) comes from a stringSiteN method rather than being written
 * inline. Each stringSiteN links a MutableCallSite through createCallSite once and invokes it with
 * an index and a key. Linked sites and the bootstrap handle are shared through the
 * CallSiteCache.cells array, where only the first stored result is kept. The static initializer
 * allocates decryptedCache and encryptedStrings and fills the latter, and method a decrypts one
 * slot on first request and caches the plain text.
 */
package com.prisarel.chat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FormPayloadCodec {
    /**
     * Most lookups below use a triple of fields: an int index and a long key that a call site
     * combines as key ^ mask. Two lookups use index & indexMask with the key alone instead.
     */
    private static long compressErrorMask;
    private static int propertyValueIndex;
    private static long propertyValueMask;
    private static long keyValueSeparatorKey;
    private static long keyCharsetMask;
    private static long propertyNameKey;
    private static int encryptedCount;
    private static int propertyNameIndex;
    private static int startIndex;
    private static int keyValueSeparatorIndex;
    private static int oddLengthIndex;
    private static long propertyNameMask;
    private static long pairSeparatorMask;
    private static int compressErrorIndex;
    private static long oddLengthKey;
    private static long valueCharsetMask;
    private static long keyCharsetKey;
    private static int nullKeyIndex;
    private static long oddLengthMask;
    /**
     * Both shift distances reduce to zero modulo 32 (224 and -224 are multiples of 32), so this
     * evaluates to 2. encodeForm uses it to demand that the argument count is a multiple of 2.
     */
    private static int pairSize = (2 >>> 224 | 2 << -224) & ~0;
    private static int keyValueSeparatorIndexMask;
    private static long valueCharsetKey;
    /**
     * One slot per encrypted string holds its decrypted text once method a has produced it. A null
     * slot means not yet decrypted.
     */
    private static String[] decryptedCache;
    private static long compressErrorKey;
    private static long propertyValueKey;
    private static int cacheSize;
    private static long nullKeyKey;
    private static int nullValueIndexMask;
    private static int pairSeparatorIndex;
    /**
     * Holds the Base64 text that method a decodes and decrypts. It is filled by
     * loadEncryptedStrings during class initialization.
     */
    private static String[] encryptedStrings;
    private static int nullValueIndex;
    /**
     * Seed for the key built in loadEncryptedStrings, which XORs it with the same constant that
     * method a applies.
     */
    private static long decryptKey;
    private static int valueCharsetIndex;
    private static int keyCharsetIndex;
    private static long pairSeparatorKey;
    private static long nullValueKey;
    private static long nullKeyMask;

    // Index and key pairs that select the encrypted strings used below.
    static {
        // The pattern x >>> n | x << -n rotates x right by n bits. A zero x stays zero, so this
        // index is 0.
        oddLengthIndex = (0 >>> 103 | 0 << -103) & ~0;
        oddLengthKey = Long.reverse(6034013830328686967L);
        oddLengthMask = Long.reverse(-7349874591868649472L);
        // Zero for the same reason, so encodeForm starts reading arguments at position 0.
        startIndex = 0 >>> 155 | 0 << -155;
        pairSeparatorIndex = 33554432 >>> 217 | 33554432 << -217;
        pairSeparatorKey = Long.reverse(6034013830328686967L);
        pairSeparatorMask = Long.reverse(-7349874591868649472L);
        nullKeyIndex = Integer.reverse(1073741824);
        nullKeyKey = Long.reverse(6034013830328686967L);
        nullKeyMask = Long.reverse(-7349874591868649472L);
        keyCharsetIndex = 3 >>> 224 | 3 << ~224 + 1;
        keyCharsetKey = Long.reverse(6034013830328686967L);
        keyCharsetMask = Long.reverse(-7349874591868649472L);
        keyValueSeparatorIndex = Integer.reverse(536870912);
        // Here 134 reduces to a shift of 6 and -134 to a shift of 26. That gives 0x03FFFFFF |
        // 0xFC000000 = -1, so the mask ANDed with keyValueSeparatorIndex leaves it unchanged.
        keyValueSeparatorIndexMask = (-1 >>> 134 | -1 << ~134 + 1) & ~0;
        keyValueSeparatorKey = Long.reverse(-3909934146905368201L);
        nullValueIndex = Integer.reverse(-1610612736);
        // Reversing the bits of -1 gives -1 again, so this mask also leaves nullValueIndex
        // unchanged.
        nullValueIndexMask = Integer.reverse(-1);
        nullValueKey = Long.reverse(-3909934146905368201L);
        valueCharsetIndex = Integer.reverse(1610612736);
        valueCharsetKey = Long.reverse(6034013830328686967L);
        valueCharsetMask = Long.reverse(-7349874591868649472L);
        propertyNameIndex = (58720256 >>> 215 | 58720256 << -215) & ~0;
        propertyNameKey = Long.reverse(6034013830328686967L);
        propertyNameMask = Long.reverse(-7349874591868649472L);
        propertyValueIndex = Integer.reverse(268435456);
        propertyValueKey = Long.reverse(6034013830328686967L);
        propertyValueMask = Long.reverse(-7349874591868649472L);
        compressErrorIndex = Integer.reverse(-1879048192);
        compressErrorKey = Long.reverse(6034013830328686967L);
        compressErrorMask = Long.reverse(-7349874591868649472L);
        cacheSize = Integer.reverse(1342177280);
        encryptedCount = 1280 >>> 231 | 1280 << -231;
        // Both arrays must exist before loadEncryptedStrings writes into encryptedStrings and
        // before any lookup reads decryptedCache.
        decryptedCache = new String[cacheSize];
        encryptedStrings = new String[encryptedCount];
        // Runs last in the initializer because it depends on the arrays allocated just above.
        loadEncryptedStrings();
    }

    /**
     * Sets one property on the context before compressing. That property is applied even if
     * compression then fails.
     */
    public static byte[] gzipCompress(RequestContext context, byte[] data) {
        // The property name and value are both fetched through call sites. Each call site links on
        // its first use and then reuses the cached CallSite.
        context.setProperty(stringSite0(propertyNameIndex, propertyNameKey ^ propertyNameMask), stringSite1(propertyValueIndex, propertyValueKey ^ propertyValueMask));
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The try-with-resources closes the GZIP stream before toByteArray is read. Closing
            // writes the GZIP trailer, so reading the buffer inside the block would return a
            // truncated stream.
            try (GZIPOutputStream gzipStream = new GZIPOutputStream(baos)) {
                gzipStream.write(data);
            }
            return baos.toByteArray();
        } catch (IOException ioException) {
            // The checked IOException is wrapped in an unchecked RuntimeException that keeps the
            // original as its cause. Callers therefore need no throws clause.
            throw new RuntimeException(stringSite2(compressErrorIndex, compressErrorKey ^ compressErrorMask), ioException);
        }
    }

    /**
     * This has the bootstrap shape (Lookup, name, type). It wraps a static method of this class in
     * a MutableCallSite, and asType adapts that method to the type the caller requests. For the
     * string sites that type is (int, long) String.
     */
    private static Object createCallSite(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        try {
            MethodType implementationType = MethodType.fromMethodDescriptorString(StringDecoder16.decodeLiteral("", (byte) 17, 69), FormPayloadCodec.class.getClassLoader());
            MutableCallSite callSite = new MutableCallSite(lookup.findStatic(FormPayloadCodec.class, new String(new byte[]{97}, StandardCharsets.UTF_8), implementationType).asType(methodType));
            return callSite;
        } catch (Exception exception) {
            // Any lookup or adaptation failure becomes a RuntimeException whose message includes
            // the requested name and method type.
            throw new RuntimeException(ErrorCodec.decodeValue("", (byte) 17, 67) + name + StringDecoderC.decodeString("", (byte) 17, 65) + methodType.toString(), exception);
        }
    }

    /**
     * For example, encodeForm("a", 1, "b", null) consumes the arguments two at a time. It
     * URL-encodes the key, adds the key-value separator, then URL-encodes the value, and writes
     * the pair separator before every pair except the first.
     */
    public static byte[] encodeForm(Object... parameters) {
        // With pairSize at 2, a call with 3 arguments fails here before any encoding takes place.
        if (parameters.length % pairSize != 0) {
            throw new IllegalArgumentException(stringSite3(oddLengthIndex, oddLengthKey ^ oddLengthMask));
        }
        StringBuilder encoded = new StringBuilder();
        int index = startIndex;
        // The key read advances index by one, and a successful append advances it again. The loop
        // therefore moves by exactly one pair per pass and never reads past a valid value.
        while (index < parameters.length) {
            if (encoded.length() > 0) {
                encoded.append(stringSite4(pairSeparatorIndex, pairSeparatorKey ^ pairSeparatorMask));
            }
            Object key = parameters[index++];
            // A null key is rejected, but a null value is allowed and replaced by a fallback
            // literal below.
            if (key == null) {
                throw new IllegalArgumentException(stringSite5(nullKeyIndex, nullKeyKey ^ nullKeyMask));
            }
            Object value = parameters[index];
            try {
                // Keys and values are converted with toString() and encoded with charset names
                // fetched at run time. URLEncoder throws UnsupportedEncodingException if a fetched
                // name is not a supported charset.
                encoded.append(URLEncoder.encode(key.toString(), stringSite9(keyCharsetIndex, keyCharsetKey ^ keyCharsetMask))).append(stringSite8(keyValueSeparatorIndex & keyValueSeparatorIndexMask, keyValueSeparatorKey)).append(URLEncoder.encode(value == null ? stringSite6(nullValueIndex & nullValueIndexMask, nullValueKey) : value.toString(), stringSite7(valueCharsetIndex, valueCharsetKey ^ valueCharsetMask)));
                index++;
            } catch (UnsupportedEncodingException unsupportedEncodingException) {
                // That checked exception is rethrown unchecked, which abandons the partly built
                // payload.
                throw new RuntimeException(unsupportedEncodingException);
            }
        }
        // With no arguments the loop never runs, and this returns a zero-length array.
        return encoded.toString().getBytes(StandardCharsets.UTF_8);
    }

    // Decrypts the string at the given index once and caches the result.
    private static String a(int token, long xorKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Callers pass key ^ mask, and two more constants are XORed in here. The final key
        // therefore depends on all four values.
        long effectiveKey = xorKey ^ 0x59L ^ 0xd3a9913fa54055aaL;
        if (decryptedCache[token] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(LabelCodec.decodeLiteral("", (byte) 114, 69));
            }
            // Unpacks the long into 8 bytes, most significant first. For example
            // 0x0102030405060708 yields bytes 01 through 08: the left shift drops the higher bytes
            // and >>> 56 keeps the next one.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (effectiveKey >>> 0 * 8 + 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (effectiveKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The key bytes go through DESKeySpec, and the IV is
            // eight zero bytes.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The slot is Base64-decoded, decrypted, and read as UTF-8. The result is stored
            // before returning, which makes the next call a cache hit.
            decryptedCache[token] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[token])), StandardCharsets.UTF_8);
        }
        return decryptedCache[token];
    }

    // Fills the table of encrypted strings.
    private static void loadEncryptedStrings() {
        decryptKey = -1254092552278590006L;
        // Builds the same kind of eight-byte key as method a, but from decryptKey and one constant
        // only.
        long effectiveKey = decryptKey ^ 0xd3a9913fa54055aaL;
        try {
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (effectiveKey >>> 0 * 8 + 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (effectiveKey << i * 8 >>> 56);
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With iterations fixed at 1, the loop runs once and the switch takes only case 0,
            // which fills slots 0 through 9.
            int iterations = 1;
            int i = 0;
            while (i < iterations) {
                switch (i) {
                    case 0: {
                        encryptedStrings[0] = StringDecoderE.decodeText("", (byte) 57, 66);
                        encryptedStrings[1] = StringDecoder10.decodeValue("", (byte) 57, 67);
                        encryptedStrings[2] = StringDecoder12.decodeLiteral("", (byte) 57, 69);
                        encryptedStrings[3] = StringDecoder17.decodeLiteral("", (byte) 57, 69);
                        encryptedStrings[4] = StringDecoder17.decodeString("", (byte) 57, 65);
                        encryptedStrings[5] = StringDecoder16.decodeLiteral("", (byte) 57, 69);
                        encryptedStrings[6] = StringDecoder15.decodeValue("", (byte) 57, 67);
                        encryptedStrings[7] = MessageStringDecrypter.decodeValue("", (byte) 57, 67);
                        encryptedStrings[8] = MessageFormatter.decodeEntry("", (byte) 57, 68);
                        encryptedStrings[9] = MessageStringDecrypter.decodeConstant("", (byte) 57, 70);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = StringDecoder17.decodeValue("", (byte) 57, 67);
                        encryptedStrings[1] = StringDecoder16.decodeString("", (byte) 57, 65);
                        encryptedStrings[2] = PhraseCodec.decodeConstant("", (byte) 57, 70);
                        encryptedStrings[3] = StringDecoder1.decodeEntry("", (byte) 57, 68);
                        encryptedStrings[4] = StringDecoderM.decodeValue("", (byte) 57, 67);
                        encryptedStrings[5] = DescriptorDecoder.decodeString("", (byte) 57, 65);
                        encryptedStrings[6] = StringDecoderO.decodeString("", (byte) 57, 65);
                        encryptedStrings[7] = StringDecoder10.decodeConstant("", (byte) 57, 70);
                        encryptedStrings[8] = StringDecoder18.decodeValue("", (byte) 57, 67);
                        encryptedStrings[9] = ByteStringDecoder.decodeConstant("", (byte) 57, 70);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = StringDecoder18.decodeValue("", (byte) 57, 67);
                        break;
                    }
                    case 3: {
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = StringDecoder8.decodeString("", (byte) 57, 65);
                        break;
                    }
                }
                i++;
            }
        } catch (Throwable throwable) {
            // Any failure, checked or not, leaves the static initializer unchanged in type. The
            // JVM then reports it as an initialization error of this class.
            throw FormPayloadCodec.<RuntimeException>rethrowUnchecked(throwable);
        }
    }

    /**
     * Relies on erasure: the cast to T is unchecked, so a checked Throwable escapes without being
     * declared or wrapped.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * This and the other stringSiteN methods differ only in their cache cell. Each links a call
     * site on first use through bootstrapHandle and CallSiteCache.site. A LinkageError is stored
     * in the cell, so later calls rethrow the same error instead of retrying.
     */
    private static String stringSite0(int index, long key) {
        String s;
        CallSiteCache cached = CallSiteCache.cells.get(0);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", FormPayloadCodec.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact requires the target type to be exactly (int, long) String.
            // CallSiteCache.site has already checked this against stringSiteType.
            s = (String)((CallSite)cached.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            // Whatever the target throws is passed on unchanged through the unchecked rethrow in
            // CallSiteCache.pass.
            throw CallSiteCache.pass(throwable);
        }
        return s;
    }

    /**
     * Resolves the bootstrap method handle once and caches it in cell 1, which is shared by every
     * string site. Reflective failures are first mapped to LinkageErrors by CallSiteCache.failure.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cached = CallSiteCache.cells.get(1);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(FormPayloadCodec.class, "", FormPayloadCodec.bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                cached = CallSiteCache.keep(1, null, CallSiteCache.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)cached.get();
    }

    /**
     * This is the (Lookup, String, MethodType) Object signature that CallSiteCache.site invokes.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * This is both the exact type every string site invokes and the type that CallSiteCache.site
     * checks against the linked target.
     */
    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
    }

    private static String stringSite1(int index, long key) {
        String s;
        CallSiteCache cached = CallSiteCache.cells.get(2);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", FormPayloadCodec.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.keep(2, null, linkageError);
            }
        }
        try {
            s = (String)((CallSite)cached.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
        return s;
    }

    private static String stringSite2(int index, long key) {
        String s;
        CallSiteCache cached = CallSiteCache.cells.get(3);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", FormPayloadCodec.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.keep(3, null, linkageError);
            }
        }
        try {
            s = (String)((CallSite)cached.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
        return s;
    }

    private static String stringSite3(int index, long key) {
        String s;
        CallSiteCache cached = CallSiteCache.cells.get(4);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", FormPayloadCodec.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.keep(4, null, linkageError);
            }
        }
        try {
            s = (String)((CallSite)cached.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
        return s;
    }

    private static String stringSite4(int index, long key) {
        String s;
        CallSiteCache cached = CallSiteCache.cells.get(5);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", FormPayloadCodec.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.keep(5, null, linkageError);
            }
        }
        try {
            s = (String)((CallSite)cached.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
        return s;
    }

    private static String stringSite5(int index, long key) {
        String s;
        CallSiteCache cached = CallSiteCache.cells.get(6);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", FormPayloadCodec.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.keep(6, null, linkageError);
            }
        }
        try {
            s = (String)((CallSite)cached.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
        return s;
    }

    private static String stringSite6(int index, long key) {
        String s;
        CallSiteCache cached = CallSiteCache.cells.get(7);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", FormPayloadCodec.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.keep(7, null, linkageError);
            }
        }
        try {
            s = (String)((CallSite)cached.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
        return s;
    }

    private static String stringSite7(int index, long key) {
        String s;
        CallSiteCache cached = CallSiteCache.cells.get(8);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", FormPayloadCodec.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.keep(8, null, linkageError);
            }
        }
        try {
            s = (String)((CallSite)cached.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
        return s;
    }

    private static String stringSite8(int index, long key) {
        String s;
        CallSiteCache cached = CallSiteCache.cells.get(9);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", FormPayloadCodec.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.keep(9, null, linkageError);
            }
        }
        try {
            s = (String)((CallSite)cached.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
        return s;
    }

    private static String stringSite9(int index, long key) {
        String s;
        CallSiteCache cached = CallSiteCache.cells.get(10);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", FormPayloadCodec.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.keep(10, null, linkageError);
            }
        }
        try {
            s = (String)((CallSite)cached.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
        return s;
    }

    /**
     * One immutable cell holds either a linked value or the LinkageError raised while linking it.
     * cells has 11 slots: slot 0 and slots 2–10 belong to the string sites, and slot 1 holds the
     * bootstrap handle.
     */
    private static final class CallSiteCache {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<CallSiteCache> cells;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty slot. If two threads race, both return whichever cell
         * was stored first, so all callers see one result.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows a stored linking error on every access, so a failed link never turns into a
         * null value.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * arguments[2] is the requested MethodType. The result must be a CallSite whose target has
         * exactly that type, otherwise a ClassCastException or WrongMethodTypeException is raised.
         * Non-Error throwables are wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object callSite = bootstrap.invokeWithArguments(arguments);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)callSite).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Checks that the bootstrap handle takes at least two parameters with a Lookup first, then
         * invokes it. The result passes through an identity handle for the class in arguments[2],
         * which converts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Keeps a LinkageError cause when one exists. Otherwise it maps the reflective exception
         * to the matching error: IllegalAccessException to IllegalAccessError,
         * NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to NoSuchFieldError,
         * and anything else to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError)exception.getCause();
            }
            IncompatibleClassChangeError linkageError = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(exception.getMessage());
            }
            linkageError.initCause(exception.getCause() == null ? exception : exception.getCause());
            return linkageError;
        }

        /**
         * Same erasure-based rethrow as rethrowUnchecked. It is declared to return a
         * RuntimeException so callers can write throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }

        static {
            // Eleven slots match the highest cell index used, 10.
            cells = new AtomicReferenceArray(11);
        }
    }
}
