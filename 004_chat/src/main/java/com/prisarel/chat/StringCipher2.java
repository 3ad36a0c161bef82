/*
 * Provides line and text readers for files and streams, plus a small table of DES-encrypted Base64
 * strings that are decrypted on demand. The static initializer sizes the two string arrays and
 * calls initTables, which fills the encrypted slots. The text readers join lines with a delimiter
 * fetched through fileJoinDelimiter or streamJoinDelimiter. Each of those lazily links a call site
 * through bootstrap method c, whose target invokes a() with an index and a key, and keeps the site
 * in CallSiteCache. Plaintexts are kept in decryptedCache, so repeat requests for an index reuse
 * the first result.
 */
package com.prisarel.chat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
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
import java.security.Key;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.CheckReturnValue;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringCipher2 {
    /**
     * Base64 ciphertexts indexed by the same idx that a() receives; initTables writes them during
     * class initialization.
     */
    private static String[] encryptedStrings;
    /**
     * Per-index plaintexts filled lazily by a(); a null slot means that index has not been
     * decrypted yet.
     */
    private static String[] decryptedCache;

    public static List<String> readFileLines(final File file) throws IOException {
        return readFileLines(file, StandardCharsets.UTF_8);
    }

    public static List<String> readFileLines(final File file, final Charset charset) throws IOException {
        final List<String> lines = new ArrayList<>();
        // A missing file yields an empty list rather than an error; an existing file that cannot
        // be opened, such as a directory, surfaces as the RuntimeException from openFileReader.
        if (file.exists()) {
            try (LineReader reader = openFileReader(file, charset)) {
                String line;
                // Reads until readLine returns null; try-with-resources closes the reader even
                // when a read throws.
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    public static String readFileText(final File file) throws IOException {
        return readFileText(file, StandardCharsets.UTF_8);
    }

    public static String readFileText(final File file, final Charset charset) throws IOException {
        final List<String> lines = readFileLines(file, charset);
        // Lines are rejoined with the delimiter that fileJoinDelimiter builds from two static
        // fields, so that delimiter, not the file's own line endings, separates them; the
        // delimiter is fetched again on every call.
        return String.join(fileJoinDelimiter(zeroKey, keyPartB ^ cipherSalt), lines);
    }

    public static List<String> readStreamLines(final InputStream is) throws IOException {
        return readStreamLines(is, StandardCharsets.UTF_8);
    }

    public static List<String> readStreamLines(final InputStream is, final Charset charset) throws IOException {
        final List<String> lines = new ArrayList<>();
        // Unlike the file variant there is no existence check: the caller supplies the stream, and
        // the reader is closed when reading ends or fails.
        try (LineReader reader = openReader(is, charset)) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines;
    }

    public static String readStreamText(final InputStream is) throws IOException {
        return readStreamText(is, StandardCharsets.UTF_8);
    }

    public static String readStreamText(final InputStream is, final Charset charset) throws IOException {
        final List<String> lines = readStreamLines(is, charset);
        // Same joining as readFileText, but through streamJoinDelimiter with its own cache cell
        // and key fields.
        return String.join(streamJoinDelimiter(shiftE, keyPartF ^ keyPartG), lines);
    }

    @CheckReturnValue
    public static LineReader openReader(final InputStream is) {
        return openReader(is, StandardCharsets.UTF_8);
    }

    @CheckReturnValue
    public static LineReader openReader(final InputStream is, final Charset charset) {
        // Each call returns a new reader; @CheckReturnValue flags callers that discard it.
        return new LineReader(is, charset);
    }

    @CheckReturnValue
    public static LineReader openFileReader(final File file) {
        return openFileReader(file, StandardCharsets.UTF_8);
    }

    @CheckReturnValue
    public static LineReader openFileReader(final File file, final Charset charset) {
        try {
            // FileNotFoundException is wrapped unchecked so this method needs no throws clause.
            return openReader(new FileInputStream(file), charset);
        } catch (final FileNotFoundException ex) {
            throw new RuntimeException(ex);
        }
    }

    private static void initTables() {
        try {
            // Derive the DES key from the table seed
            cipherSeed = -3176825637718436313L;
            // The key long is the seed XORed with a fixed mask; a() applies the same mask, plus a
            // further XOR with 18, to the key it is passed.
            long k = cipherSeed ^ 0x99f53164f9717456L;

            final Cipher cipher = Cipher.getInstance(new String(new byte[]{68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}, StandardCharsets.UTF_8));
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, 83}, StandardCharsets.UTF_8));

            // Convert the 8-byte long key to an 8-byte byte array
            final byte[] keyBytes = new byte[8];
            // Big-endian split: shifting left by i*8 and then unsigned right by 56 isolates byte
            // i, so k = 0x0102030405060708 gives bytes 01, 02, ..., 08.
            keyBytes[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (k << i * 8 >>> 56);
            }

            final DESKeySpec desKeySpec = new DESKeySpec(keyBytes);

            final Key key = keyFactory.generateSecret(desKeySpec);
            // Use a zero IV (same size as DES block size, which is 8 bytes)
            final IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);

            cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);

            int idx = 0;
            // The loop visits idx 0, so case 0 fills slots 0 and 1 of encryptedStrings through
            // helper decoders.
            for (; idx < 1; idx++) {
                switch (idx) {
                    case 0:
                        encryptedStrings[0] = ScrambledText.decode("\u017f\u0188\u0193\u018d\u015a\u0159\u018f\u0180\u0170\u0160\u0184\u016d", (byte) 83, 65);
                        encryptedStrings[1] = MaskedText.decodeString("\u0508\u0511\u051c\u0516\u04e3\u04e2\u0518\u0509\u04f9\u04e9\u050d\u04f6", (byte) 83, 67);
                        break;
                    case 1:
                        encryptedStrings[0] = ShiftedText.unmask("\u0554\u0560\u0547\u056a\u054c\u055f\u0540\u054d\u0563\u0583\u0572\u0557", (byte) 83, 69);
                        encryptedStrings[1] = EncodedText.unscramble("\u0561\u0589\u056b\u057f\u057b\u054b\u0565\u0580\u055a\u057e\u0590\u0557", (byte) 83, 70);
                        break;
                    case 2:
                        encryptedStrings[0] = PackedText.decodeString("\u051d\u04fa\u04e5\u04f3\u0514\u0521\u0524\u051c\u0525\u04ff\u04e7\u04ed\u04fe\u050a\u04eb\u050c\u04f0\u0517\u0503\u0519\u051c\u053a\u0501\u0502", (byte) 83, 67);
                        break;
                    case 4:
                        encryptedStrings[0] = PackedText.decodeText("\u0188\u0175\u015b\u0157\u0174\u017a\u0173\u01a1\u0187\u0193\u019d\u0178\u017e\u019a\u01a3\u0189\u019e\u0184\u018f\u016e\u019d\u01a5\u016d\u018a\u01b7\u0194\u0195\u0175\u0198\u01a4\u01b5\u018e", (byte) 83, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (final Throwable ex) {
            // Rethrows any failure as-is, checked or not; because this runs inside the static
            // initializer, a non-Error failure reaches callers as ExceptionInInitializerError.
            throw sneakyThrow(ex);
        }
    }

    // Looked up by name from the call site bootstrap
    private static String a(final int idx, long k) throws
            InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // idx must lie within both arrays and its encryptedStrings slot must be non-null, or
        // indexing or Base64 decoding throws. The incoming key is unmasked with 18 and the shared
        // mask before it is split into key bytes.
        k = k ^ 18L ^ 0x99f53164f9717456L;
        // A non-null slot skips all cipher work, so only the first call per index pays for key
        // setup and decryption.
        if (decryptedCache[idx] == null) {
            final Cipher cipher;
            final SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, 83}, StandardCharsets.UTF_8));
            } catch (final Exception ex) {
                // Missing algorithm support is turned into an unchecked RuntimeException.
                throw new RuntimeException(EncodedText.decode("\u00e8\u00f5\u00f4\u00b7\u00f7\u00f3\u00ee\u00f7\u0102\u00f1\u00be\u00f3\u00f9\u00f3\u0107\u00c3\u0451\u0439\u0455\u0457\u0454\u0462\u0452\u0430\u045b\u0451\u0464\u0446\u045e", (byte) 3, 65));
            }

            // Convert the 8-byte DES key to an 8-byte byte array
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (k << i * 8 >>> 56);
            }

            // Prepare the DES key and IV specification
            final DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            final Key key = keyFactory.generateSecret(desKeySpec);
            // An 8-byte zero IV, matching the block size, as in initTables.
            final IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);

            cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
            // Base64 is decoded first, then decrypted and unpadded; a wrong key or corrupted text
            // typically fails in doFinal with BadPaddingException, which propagates to the caller.
            final String decryptedText = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[idx])), StandardCharsets.UTF_8);
            decryptedCache[idx] = decryptedText;
        }
        return decryptedCache[idx];
    }

    private static int shiftE, zeroKey;

    private static long keyPartF, keyPartG;

    private static long cipherSalt, keyPartB;

    private static long cipherSeed;

    private static int decryptedCount, encryptedCount;

    static {
        // The statements run in order, and the arrays must be allocated before initTables writes
        // into them.
        StringCipher2.zeroKey = Integer.reverse(0);

        StringCipher2.keyPartB = Long.reverse(-1987760344362805301L);
        StringCipher2.cipherSalt = Long.reverse(0x4800000000000000L);

        // Java masks int shift distances to their low five bits, so this is a rotation of 0x1000;
        // the decryptedCount expression below uses the same form.
        StringCipher2.shiftE = 0x1000 >>> 140 | 0x1000 << ~140 + 1;

        StringCipher2.keyPartF = Long.reverse(-1987760344362805301L);
        StringCipher2.keyPartG = Long.reverse(0x4800000000000000L);

        StringCipher2.decryptedCount = 0x2000 >>> 140 | 0x2000 << -140;
        StringCipher2.encryptedCount = Integer.reverse(0x40000000);

        // decryptedCache is sized by decryptedCount and encryptedStrings by encryptedCount; any
        // idx passed to a() must fit both.
        StringCipher2.decryptedCache = new String[StringCipher2.decryptedCount];
        StringCipher2.encryptedStrings = new String[StringCipher2.encryptedCount];
        initTables();
    }

    // Bootstrap for the string call sites; looked up by name
    private static Object c(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        try {
            // Resolves a static method of this class from a name and a descriptor built from
            // encoded data, then adapts it to the requested type; asType throws
            // WrongMethodTypeException if the types cannot be converted.
            final MethodHandle handle = lookup.findStatic(StringCipher2.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderE.decode("\u013f\u0161\u0163\u0143\u0167\u0186\u017e\u0194\u0180\u014f\u018d\u0183\u0191\u018b\u0154\u0179\u019b\u019a\u0192\u0198\u0192\u0167", (byte) 76, 65), StringCipher2.class.getClassLoader()));
            // Created once for each cache cell that requests a site, since the cells keep the
            // first result.
            return new MutableCallSite(handle.asType(type));
        } catch (final Exception ex) {
            // The message appends the requested name and type for diagnosis, with the original
            // exception as cause.
            throw new RuntimeException(StringDecoderO.decodeText("\u017a\u0187\u0186\u0149\u0189\u0185\u0180\u0189\u0194\u0183\u0150\u0185\u018b\u0185\u0199\u0155\u04e3\u04cb\u04e7\u04e9\u04e6\u04f4\u04e4\u04c2\u04ed\u04e3\u04f6\u04d8\u04f0\u016e", (byte) 76, 66) + name + StringDecoder13.unmask("\u0542", (byte) 76, 69) + type.toString(), ex);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
        // The cast to T is erased, so the original Throwable is thrown unchanged even if checked;
        // the RuntimeException return type only lets callers write throw sneakyThrow(ex).
        throw (T) t;
    }

    /**
     * Holds either a linked value or the LinkageError from linking it, one per slot of cells: slot
     * 0 for fileJoinDelimiter, 1 for the bootstrap handle, 2 for streamJoinDelimiter.
     */
    private static final class CallSiteCache {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(3);
        
        CallSiteCache(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static CallSiteCache keep(final int n, final Object o, final LinkageError error) {
            // compareAndSet against null lets the first stored entry win; a racing thread's entry
            // is discarded and the winner is returned, so all callers see one site or one error.
            CallSiteCache.cells.compareAndSet(n, null, new CallSiteCache(o, error));
            return (CallSiteCache)CallSiteCache.cells.get(n);
        }
        
        Object get() {
            // A failed link is remembered, and every later use rethrows the same error instead of
            // retrying.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Calls the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals the requested type at array[2]; Errors pass through and other throwables
         * become BootstrapMethodError.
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
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                // Requires a bootstrap taking at least two parameters with a Lookup first; its
                // result goes through an identity handle typed to array[2], which casts it to that
                // class.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException ex) {
            // An existing LinkageError cause is reused. Otherwise the reflective exception maps to
            // the matching LinkageError, defaulting to IncompatibleClassChangeError; for example,
            // NoSuchMethodException becomes NoSuchMethodError.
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
            // The cause points at the underlying cause when there is one, else at the reflective
            // exception itself.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
    
    private static MethodType bootstrapType() {
        // Matches the signature c declares: (Lookup, String, MethodType) returning Object.
        final Class[] p = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, p);
    }
    
    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the handle to c, or the failure to find it, and is shared by both
        // delimiter methods.
        CallSiteCache cacheFor = CallSiteCache.cells.get(1);
        if (cacheFor == null) {
            try {
                final MethodHandle constant = MethodHandles.lookup().findStatic(StringCipher2.class, "c", bootstrapType());
                cacheFor = CallSiteCache.keep(1, constant, null);
            }
            catch (ReflectiveOperationException ex) {
                cacheFor = CallSiteCache.keep(1, null, CallSiteCache.failure(ex));
            }
            catch (LinkageError linkageError) {
                cacheFor = CallSiteCache.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)cacheFor.get();
    }
    
    private static MethodType callSiteType() {
        // (int, long)String is the signature of a(), and the call-site target is adapted to
        // exactly this type.
        final Class[] p = { Integer.TYPE, Long.TYPE };
        return MethodType.methodType(String.class, p);
    }
    
    private static String fileJoinDelimiter(int intValue, long n) {
        // The first call links the site through the bootstrap and stores it in cell 0; later calls
        // reuse it.
        CallSiteCache cacheFor = CallSiteCache.cells.get(0);
        if (cacheFor == null) {
            try {
                Object site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", callSiteType());
                cacheFor = CallSiteCache.keep(0, site, null);
            }
            catch (LinkageError linkageError) {
                cacheFor = CallSiteCache.keep(0, null, linkageError);
            }
        }
        try {
            final MethodHandle target = ((CallSite)cacheFor.get()).getTarget();
            // invokeExact needs the static types to match the site type exactly, hence the int and
            // long arguments and the cast to String.
            return (String) target.invokeExact(intValue, n);
        }
        catch (Throwable t) {
            // Any throwable from linking or from the target, including checked cipher exceptions
            // from a(), is rethrown unchanged.
            throw CallSiteCache.pass(t);
        }
    }
    
    private static String streamJoinDelimiter(int intValue, long n) {
        // Linked the same way as fileJoinDelimiter but kept in cell 2, so the two delimiters have
        // independent call sites.
        CallSiteCache cacheFor = CallSiteCache.cells.get(2);
        if (cacheFor == null) {
            try {
                Object site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", callSiteType());
                cacheFor = CallSiteCache.keep(2, site, null);
            }
            catch (LinkageError linkageError) {
                cacheFor = CallSiteCache.keep(2, null, linkageError);
            }
        }
        try {
            final MethodHandle target = ((CallSite)cacheFor.get()).getTarget();
            return (String) target.invokeExact(intValue, n);
        }
        catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
}
