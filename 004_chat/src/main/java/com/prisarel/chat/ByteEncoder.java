/*
 * Provides static helpers that copy and fully read streams, hash a stream into a hex string,
 * Base64-decode text into an in-memory stream, and open resources through the MemClassLoader that
 * must have loaded this class. A few message strings are held as Base64 ciphertext. The static
 * initializer fills encryptedStrings, and a() decrypts an entry with a DES key on its first
 * request and caches the plaintext in decodedCache. a() is reached through a MutableCallSite that
 * decryptViaCallSite builds once from a bootstrap method handle. CallSiteCache keeps that call
 * site and handle in a two-slot atomic array, and any linkage failure stored there is rethrown on
 * every later call.
 */
package com.prisarel.chat;

import com.prisarel.chat.loader.MemClassLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Utility helpers related to byte encoding, hashing, stream transport and
 * character-encoded value conversion.
 */
public class ByteEncoder {
    /**
     * The one-argument readAllBytes passes this to copyStream as the chunk size; it does not cap
     * how much is read.
     */
    private static final int defaultReadLimit = 4096;
    private static final int zeroIndex = 0;
    private static final int defaultBufferSize = 4096;
    private static final int copyReadOffset = 0;
    private static final int endOfStreamMarker = -1;
    private static final int copyWriteOffset = 0;

    /**
     * Chunk size for the reads in hexDigestOfStream.
     */
    private static final int digestBufferSize = 8192;
    private static final int digestOffset = 0;
    /**
     * Together these turn each digest byte into two lowercase hex digits; see hexDigestOfStream.
     */
    private static final int digestByteMask = 0xFF;
    private static final int digestAddend = 0x100;
    private static final int digestRadix = 16;
    private static final int digestSubstringOffset = 1;

    /**
     * This is zero, so openResourceOrNull passes inherit = false and reads from the in-jar
     * resources rather than the parent loader.
     */
    private static final int useCacheFlag = 0;
    private static final int errorCodeSeed = 0;
    /**
     * Both prefixes are the slash prepended on the second lookup attempt in openResource.
     */
    private static final int resourcePrefixChar = '/';
    private static final int inJarPrefixChar = '/';

    /**
     * XORed with a fixed constant to form the DES key that initEncryptedStrings prepares.
     */
    private static final long keySeed = 0x3C932AB5C97D0A42L;
    private static final int decryptedCount = 1;
    private static final int encryptedCount = 1;
    /**
     * Each array has one slot per encrypted string. Both must be declared before the static block,
     * because static initializers run in textual order and initEncryptedStrings needs the arrays
     * to exist.
     */
    private static final String[] decodedCache = new String[decryptedCount];
    private static final String[] encryptedStrings = new String[encryptedCount];
    private static final int emptyIndex = 4096;
    private static final int finalZeroIndex = emptyIndex;

    /**
     * Runs once from the static initializer. It prepares a DES decryptor and fills
     * encryptedStrings[0] with the Base64 text that a() later decrypts. Any failure is rethrown
     * unchanged through rethrow, so loading ByteEncoder fails.
     */
    private static void initEncryptedStrings() {
        try {
            long key = keySeed ^ -0x8B2A4E502DEB1315L;

            Cipher desCipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));

            // Spreads the 64-bit key big-endian over eight bytes, where byte i is (key << 8i) >>>
            // 56. For example, 0x0102030405060708 becomes 01 02 03 04 05 06 07 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            desCipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // len is 1, so only case 0 runs and fills the single slot.
            for (int i = 0, len = 1; i < len; i++) {
                switch (i) {
                    case 0:
                        encryptedStrings[0] = TextDecoder7.decode("",
                                (byte) 0x0F, 70);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoder9.decode("",
                                (byte) 0x0F, 66);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoderC.decode("",
                                (byte) 0x0F, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = DescriptorCodec.decode("",
                                (byte) 0x0F, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable $ex) {
            throw rethrow($ex);
        }
    }

    /**
     * Hands the consumer a DataOutputWriter over a DataOutputStream backed by an in-memory buffer,
     * then returns every byte the consumer wrote through it.
     */
    public static byte[] collectBytes(Consumer<DataOutputWriter> consumer) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        consumer.accept(new DataOutputWriter(new DataOutputStream(baos)));
        return baos.toByteArray();
    }

    /**
     * Encodes the text as UTF-8 and Base64-decodes the result, so "QUJD" yields a stream over the
     * bytes of "ABC". Malformed Base64 raises IllegalArgumentException from the JDK decoder.
     */
    @CheckReturnValue
    public static ByteArrayInputStream decodeStringStream(String encodedString) {
        return encodeStringStream(encodedString, StandardCharsets.UTF_8);
    }

    /**
     * Delegates with the 4096-byte buffer; neither stream is closed.
     */
    public static void copyStream(InputStream from, OutputStream to) throws IOException {
        copyStream(from, to, defaultBufferSize);
    }

    /**
     * Whatever the name suggests, this Base64-decodes: the string becomes bytes in the given
     * charset, and those bytes are decoded.
     */
    @CheckReturnValue
    public static ByteArrayInputStream encodeStringStream(String encodedString, Charset charset) {
        return decodeBase64Stream(encodedString.getBytes(charset));
    }

    /**
     * Looks only in the in-jar resources, because useCacheFlag is zero. It returns null when
     * neither the bare nor the slash-prefixed name is found, and it throws like openResource when
     * this class was not loaded by a MemClassLoader.
     */
    @CheckReturnValue
    @Nullable
    public static InputStream openResourceOrNull(String resourceName) {
        return openResource(resourceName, useCacheFlag != 0);
    }

    // Resolved by name ("a") from bootstrapCallSite, so the name must stay.
    private static String a(int encryptedIndex, long decodedBaseCharBytes) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The DES key is the caller's long XORed with 0x3C and a fixed constant.
        // encryptedStrings[encryptedIndex] is decrypted only on the first request, and the cached
        // plaintext is returned afterwards. An index outside 0..decryptedCount-1 throws
        // ArrayIndexOutOfBoundsException.
        long key = decodedBaseCharBytes ^ 0x3C ^ -0x8B2A4E502DEB1315L;
        if (decodedCache[encryptedIndex] == null) {
            Cipher desCipher;
            SecretKeyFactory secretKeyFactory;
            try {
                desCipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // If the cipher or key factory cannot be obtained, an unchecked exception is
                // thrown without the original cause attached.
                throw new RuntimeException(StringDecoderNine.decode("",
                        (byte) 0x6D, 69));
            }
            // Same big-endian byte split as in initEncryptedStrings.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            desCipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // The stored text is Base64; the decrypted bytes are read as UTF-8.
            byte[] b = Base64.getDecoder().decode(encryptedStrings[encryptedIndex]);
            decodedCache[encryptedIndex] = new String(desCipher.doFinal(b), StandardCharsets.UTF_8);
        }
        return decodedCache[encryptedIndex];
    }

    /**
     * Reads the whole stream in 4096-byte chunks and leaves the input stream open.
     */
    @CheckReturnValue
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        return readAllBytes(inputStream, defaultReadLimit);
    }

    /**
     * Requires this class to have been loaded by a MemClassLoader; otherwise it throws
     * IllegalArgumentException with a decrypted prefix followed by the loader's class name. With
     * inherit true the parent loader is asked, otherwise the in-jar resources. A null result is
     * retried with a leading slash, so "config.txt" is also tried as "/config.txt". Null means
     * both attempts failed.
     */
    @CheckReturnValue
    @Nullable
    public static InputStream openResource(String resourceName, boolean inherit) {
        ClassLoader classLoader = ByteEncoder.class.getClassLoader();

        if (!(classLoader instanceof MemClassLoader)) {
            // Index 0 with this long makes a() compute keySeed ^ constant, because 0x7E ^ 0x3C is
            // 0x42. That is the same DES key initEncryptedStrings set up.
            throw new IllegalArgumentException(decryptViaCallSite(errorCodeSeed,
                    0x3C932AB5C97D0A7EL) + classLoader.getClass().getCanonicalName());
        }

        MemClassLoader memoryClassLoader = (MemClassLoader) classLoader;
        InputStream stream = inherit ? memoryClassLoader.getParentLoader().getResourceAsStream(resourceName) :
                memoryClassLoader.getInJarResourceAsStream(resourceName);
        if (stream == null) {
            stream = inherit ? memoryClassLoader.getParentLoader()
                    .getResourceAsStream((char) resourcePrefixChar
                            + resourceName) :
                    memoryClassLoader.getInJarResourceAsStream((char) inJarPrefixChar
                            + resourceName);
        }
        return stream;
    }

    /**
     * The whole input is decoded eagerly into memory, and the returned stream only wraps the
     * decoded array.
     */
    @CheckReturnValue
    public static ByteArrayInputStream decodeBase64Stream(byte[] encodedBytes) {
        return new ByteArrayInputStream(Base64.getDecoder().decode(encodedBytes));
    }

    /**
     * readLimit is only the chunk size passed to copyStream. The stream is read to its end however
     * long it is, and the input is not closed.
     */
    @CheckReturnValue
    public static byte[] readAllBytes(InputStream inputStream, int readLimit) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            copyStream(inputStream, baos, readLimit);
            return baos.toByteArray();
        } finally {
            // Closes the in-memory buffer on every exit, including failure. Closing a
            // ByteArrayOutputStream does not affect the array already returned.
            ByteArrayOutputStream autoCloseable = Collections.singletonList(baos).get(zeroIndex);
            if (autoCloseable != null) {
                autoCloseable.close();
            }
        }
    }

    /**
     * Feeds the stream into the caller's digest in 8192-byte chunks, then completes it with
     * digest(), which also resets the digest for reuse. The stream is not closed.
     */
    public static String hexDigestOfStream(InputStream inputStream, MessageDigest digest) throws IOException {
        byte[] buf = new byte[digestBufferSize];
        int len;
        // The loop ends on the first read that returns 0 or less.
        while ((len = inputStream.read(buf)) > 0) {
            digest.update(buf, digestOffset, len);
        }
        byte[] data = digest.digest();
        StringBuilder sb = new StringBuilder();
        for (byte datum : data) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, giving a
            // zero-padded lowercase pair. For example, byte 0x0A becomes 0x10A, then "10a", then
            // "0a".
            sb.append(Integer.toString((datum & digestByteMask) + digestAddend,
                    digestRadix).substring(digestSubstringOffset));
        }
        return sb.toString();
    }

    /**
     * Copies until read returns -1, so a zero-byte read just loops again. bufferSize must
     * therefore be positive. Both streams stay open.
     */
    public static void copyStream(InputStream from, OutputStream to, int bufferSize) throws IOException {
        byte[] buf = new byte[bufferSize];
        int len;
        while ((len = from.read(buf, copyReadOffset, bufferSize)) != endOfStreamMarker) {
            to.write(buf, copyWriteOffset, len);
        }
        // Flushing ensures buffered output streams hold all copied bytes when the method returns.
        to.flush();
    }

    /**
     * The unchecked cast to T is erased, so the original Throwable, checked or not, is thrown
     * unwrapped. The RuntimeException return type only lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    static {
        // Runs at class load, after the arrays above are created.
        initEncryptedStrings();
    }

    /**
     * Holds either a linked value or the LinkageError from linking it. A failed lookup is
     * therefore not retried and fails the same way each time.
     */
    private static final class CallSiteCache {
        /**
         * Slot 0 holds the decrypting call site, and slot 1 holds the bootstrap method handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells =
                new AtomicReferenceArray<CallSiteCache>(2);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int i, Object value, LinkageError error) {
            // Only the first writer into an empty slot wins, and every caller then gets the stored
            // entry, so racing threads share one result.
            cells.compareAndSet(i, null, new CallSiteCache(value, error));
            return cells.get(i);
        }

        /**
         * Rethrows the same stored error object on every call.
         */
        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * Invokes the bootstrap handle with args laid out as lookup, name, type. It checks that
         * the result is a CallSite whose target type equals args[2]. Errors pass through
         * unchanged; anything else is wrapped in BootstrapMethodError.
         */
        static Object site(
                MethodHandle bsm, Object... args) {
            Object b;
            try {
                b = bsm.invokeWithArguments(args);
                if (!(b instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) b).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
            return b;
        }

        /**
         * Requires a bootstrap with at least two parameters, the first being Lookup. It calls the
         * bootstrap with args and passes the result through an identity handle of class args[2],
         * which casts it to that class.
         */
        static Object constant(
                MethodHandle bsm, Object... args) {
            Object b;
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                b = MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
            return b;
        }

        /**
         * Maps a reflective failure to the matching LinkageError. A LinkageError cause is returned
         * as is, and IllegalAccessException, NoSuchMethodException and NoSuchFieldException become
         * the matching Error types. Anything else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveError) {
            if (reflectiveError.getCause() instanceof LinkageError)
                return (LinkageError) reflectiveError.getCause();
            LinkageError ex = new IncompatibleClassChangeError(reflectiveError.getMessage());
            if (reflectiveError instanceof IllegalAccessException)
                ex = new IllegalAccessError(reflectiveError.getMessage());
            if (reflectiveError instanceof NoSuchMethodException)
                ex = new NoSuchMethodError(reflectiveError.getMessage());
            if (reflectiveError instanceof NoSuchFieldException)
                ex = new NoSuchFieldError(reflectiveError.getMessage());
            // The new error's cause is the original cause when one exists, otherwise the
            // reflective exception itself.
            ex.initCause(reflectiveError.getCause() == null ? reflectiveError : reflectiveError.getCause());
            return ex;
        }

        /**
         * Same unchecked-cast rethrow as ByteEncoder.rethrow, used so any Throwable from
         * invokeExact leaves unchanged.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable)
                throws T {
            throw (T) throwable;
        }
    }

    /**
     * Finds the static method a, whose descriptor comes from StringDecoderH, adapts it to the
     * requested type with asType and wraps it in a MutableCallSite. Any lookup or adaptation
     * failure becomes a RuntimeException naming the requested name and type.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ByteEncoder.class,
                    new String(new byte[]{0x61}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoderH.decode("",
                            (byte) 0x3C, 67), ByteEncoder.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(TextDecoder16.decode("",
                    (byte) 0x3C, 65) + name + TextDecoder4.decode("",
                    (byte) 0x3C, 65) + type.toString(), e);
        }
    }

    /**
     * Builds the call site once, caches it in slot 0 and calls its target. invokeExact needs the
     * exact (int, long) String type. CallSiteCache.site has already checked that the target has
     * decryptType, and the String cast fixes the return type at the call.
     */
    private static String decryptViaCallSite(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null)
            try {
                cache = CallSiteCache.keep(
                        0,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                decryptType()), null);
            } catch (LinkageError ex) {
                // A linkage failure is cached, so later calls rethrow it without retrying.
                cache = CallSiteCache.keep(0, null, ex);
            }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Looks up, once, a static method of this class with the (Lookup, String, MethodType) Object
     * shape of bootstrapCallSite and caches it in slot 1. A reflective failure is converted by
     * CallSiteCache.failure and cached like a linkage error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null)
            try {
                cache = CallSiteCache.keep(1,
                        MethodHandles.lookup()
                                .findStatic(ByteEncoder.class, "",
                                        bootstrapType()),
                        null);
            } catch (ReflectiveOperationException reflectiveError) {
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(reflectiveError));
            } catch (LinkageError ex) {
                cache = CallSiteCache.keep(1, null, ex);
            }
        return (MethodHandle) cache.get();
    }

    /**
     * Type (Lookup, String, MethodType) returning Object, matching bootstrapCallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] bootstrapTypes = new Class<?>[3];
        bootstrapTypes[0] = MethodHandles.Lookup.class;
        bootstrapTypes[1] = String.class;
        bootstrapTypes[2] = MethodType.class;
        return MethodType.methodType(Object.class, bootstrapTypes);
    }

    /**
     * Type (int, long) returning String, the signature of a().
     */
    private static MethodType decryptType() {
        Class<?>[] decryptParams = new Class<?>[2];
        decryptParams[0] = int.class;
        decryptParams[1] = long.class;
        return MethodType.methodType(String.class, decryptParams);
    }
}
