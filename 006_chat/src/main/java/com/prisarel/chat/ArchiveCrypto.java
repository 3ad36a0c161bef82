/*
 * Provides in-memory zlib compression and decompression, plus zip archive creation and extraction
 * through zip4j, and wraps checked I/O failures in RuntimeException. Error messages are not
 * literals: each failure path calls a site method. That method resolves a CallSite once per slot,
 * and the call site's target decrypts a Base64 DES ciphertext from encryptedStrings and caches the
 * plaintext in strings. The static initializer sizes both arrays and fills encryptedStrings before
 * any public method can run. Resolved handles and call sites, or the LinkageError from resolving
 * them, are kept in the shared CallSiteLinkage cells, so concurrent first calls end up with a
 * single outcome per slot.
 */
package com.prisarel.chat;

import net.lingala.zip4j.ZipFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ArchiveCrypto {

    /**
     * Set in initStrings and XORed with a constant there to form that method's DES key.
     */
    private static long keyDb;

    /**
     * Plaintext cache indexed like encryptedStrings; a null slot means that index has not been
     * decrypted yet.
     */
    private static String[] strings;
    private static int stringCount;
    private static String[] encryptedStrings;
    private static int encryptedCount;

    private static int baseIndex;
    /**
     * Arguments passed to the site methods: the int fields pick the string index and the long
     * fields feed the key derivation in a.
     */
    private static long seedD = Long.reverse(-9120862686901870855L);
    private static int indexE = Integer.reverse(-2147483648);
    private static int maskF = -1 >>> 74 | -1 << -74;
    private static long seedG = Long.reverse(-9120862686901870855L);
    private static int flagA = -1 >>> 141 | -1 << -141;
    private static int offsetH = 512 >>> 168 | 512 << -168;
    private static long seedI = Long.reverse(-9120862686901870855L);

    static {
        // Static initializers run in textual order, so the field initializers above have already
        // run when this block starts.
        ArchiveCrypto.baseIndex = (0 >>> 46 | 0 << -46) & ~0;
        ArchiveCrypto.stringCount = Integer.reverse(-1073741824);
        ArchiveCrypto.encryptedCount = Integer.reverse(-1073741824);
        // Both arrays must exist before initStrings, which writes into encryptedStrings.
        ArchiveCrypto.strings = new String[ArchiveCrypto.stringCount];
        ArchiveCrypto.encryptedStrings = new String[ArchiveCrypto.encryptedCount];
        initStrings();
    }

    /**
     * Closing the DeflaterOutputStream at the end of the try block finishes the deflater and
     * writes the zlib trailer, so toByteArray is read only after that block. An empty input still
     * yields a non-empty stream holding the header and trailer.
     */
    public static byte[] deflate(byte[] uncompressedBytes) {
        try {
            ByteArrayOutputStream extractedBytes = new ByteArrayOutputStream();

            try (DeflaterOutputStream deflaterMS = new DeflaterOutputStream(extractedBytes)) {
                deflaterMS.write(uncompressedBytes);
            }

            return extractedBytes.toByteArray();
        } catch (IOException exception) {
            // The message text comes from siteDeflate, called with indexE & maskF and seedG.
            throw new RuntimeException(siteDeflate(indexE & maskF, seedG), exception);
        }
    }

    /**
     * Reverses deflate by pushing the bytes through an InflaterOutputStream; closing it inflates
     * any remaining input. Malformed data raises a ZipException, which is an IOException and is
     * wrapped below.
     */
    public static byte[] inflate(byte[] compressedBytes) {
        try {
            ByteArrayOutputStream extractedBytes = new ByteArrayOutputStream();
            try (InflaterOutputStream inflaterMS = new InflaterOutputStream(extractedBytes)) {
                inflaterMS.write(compressedBytes);
                inflaterMS.flush();
            }

            return extractedBytes.toByteArray();
        } catch (IOException exception) {
            throw new RuntimeException(siteInflate(offsetH, seedI), exception);
        }
    }

    /**
     * zip4j opens outputFile as an archive; a directory is added as a folder with its contents,
     * and anything else is added as a single entry.
     */
    public static void addToZip(File file, File outputFile) {
        try (ZipFile zipFile = new ZipFile(outputFile)) {
            if (file.isDirectory()) {
                zipFile.addFolder(file);
            } else {
                zipFile.addFile(file);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void zipFiles(List<File> files, File outputFile) {
        // The empty check runs before any ZipFile is constructed, so rejected input leaves
        // outputFile untouched.
        if (files.isEmpty())
            throw new IllegalArgumentException(siteZip(baseIndex & flagA, seedD));

        try (ZipFile zipFile = new ZipFile(outputFile)) {
            zipFile.addFiles(files);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Extracts every entry of the archive under the destination path.
     */
    public static void unzip(File file, File destination) {
        try (ZipFile zipFile = new ZipFile(file)) {
            zipFile.extractAll(destination.toString());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Derives an 8-byte DES key from keyDb, sets up a decrypting cipher, then fills
     * encryptedStrings, whose values a later decrypts on demand.
     */
    private static void initStrings() {
        try {
            keyDb = -6955079034733316369L;
            long maskedKey = keyDb ^ 0xf9da3f53701c3b3aL;
            Cipher enc = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (maskedKey >>> 56);

            for (int i = 1; i < 8; ++i) {
                // Byte i is bits 63-8i down to 56-8i, so the key is split most significant byte
                // first; for 0x0102030405060708 the bytes are 01, 02, …, 08.
                keyBytes[i] = (byte) (maskedKey << (i * 8) >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            enc.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int size = 1;

            // With size set to 1, the loop body runs once, for i = 0.
            for (int i = 0; i < size; ++i) {
                switch (i) {
                    case 0:
                        ArchiveCrypto.encryptedStrings[0] = StringDecoderH.unscramble("", (byte) 121, 65);
                        ArchiveCrypto.encryptedStrings[1] = ByteStringDecoder.decode("", (byte) 121, 68);
                        ArchiveCrypto.encryptedStrings[2] = ChatTextDecoderEight.unmask("", (byte) 121, 67);
                        break;
                    case 1:
                        ArchiveCrypto.encryptedStrings[0] = ChatTextDecoderEight.unscramble("", (byte) 121, 65);
                        ArchiveCrypto.encryptedStrings[1] = ModeStrings.decode("", (byte) 121, 68);
                        ArchiveCrypto.encryptedStrings[2] = StringDecoderH2.decipher("", (byte) 121, 69);
                        break;
                    case 2:
                        ArchiveCrypto.encryptedStrings[0] = StringDecoder19Helper6.unpack("", (byte) 121, 70);
                        break;
                    case 4:
                        ArchiveCrypto.encryptedStrings[0] = ByteStringDecoder.decipher("", (byte) 121, 69);
                        break;
                    default:
                        break;
                }

            }
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions leave without being declared; raised during class
            // initialization, they reach callers as ExceptionInInitializerError.
            throw rethrow(thrown);
        }

    }

    /**
     * T is inferred as RuntimeException at the call site, so the compiler accepts the call, but
     * the unchecked cast throws the original throwable unchanged. The return type exists so
     * callers can write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Looked up reflectively by the name "a" in bootstrap; the name must stay.
    private static String a(int index, long signatureVal) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key comes from signatureVal mixed with two constants; its bytes are then split out
        // most significant first, as in initStrings.
        long maskedKey = signatureVal ^ 0x6eL ^ 0xf9da3f53701c3b3aL;
        // Decryption runs only on the first request for an index; later calls return the cached
        // plaintext.
        if (ArchiveCrypto.strings[index] == null) {
            Cipher enc;
            SecretKeyFactory keyFactory;
            try {
                enc = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // Failure to obtain the cipher or key factory is reported with its own decoded
                // message, and the original exception is not attached.
                throw new RuntimeException(ModeStrings.decipher("", (byte) 22, 69));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (maskedKey >>> 56);

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (maskedKey << (i * 8) >>> 56);
            }

            enc.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored string is Base64-decoded, decrypted, and read back as UTF-8 before it is
            // cached.
            String decrypted = new String(enc.doFinal(Base64.getDecoder().decode(ArchiveCrypto.encryptedStrings[index])), StandardCharsets.UTF_8);
            ArchiveCrypto.strings[index] = decrypted;
        }

        return ArchiveCrypto.strings[index];
    }

    /**
     * Uses cell 0. On the first call it builds a CallSite through the bootstrap handle, or records
     * the LinkageError so every later call throws that same error. invokeExact needs the (int,
     * long)String shape to match both the cast and the argument types exactly.
     */
    private static String siteInflate(int index, long key) {
        CallSiteLinkage linkage = ArchiveCrypto.CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = ArchiveCrypto.CallSiteLinkage.resolve(0, ArchiveCrypto.CallSiteLinkage.site(decryptHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = ArchiveCrypto.CallSiteLinkage.resolve(0, null, error);
            }
        }

        Object callSite = linkage.get();

        try {
            return (String) ((CallSite) callSite).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw ArchiveCrypto.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same resolution pattern as siteInflate, using cell 3.
     */
    private static String siteDeflate(int index, long key) {
        CallSiteLinkage linkage = ArchiveCrypto.CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = ArchiveCrypto.CallSiteLinkage.resolve(3, ArchiveCrypto.CallSiteLinkage.site(decryptHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = ArchiveCrypto.CallSiteLinkage.resolve(3, null, error);
            }
        }

        Object callSite = linkage.get();

        try {
            return (String) ((CallSite) callSite).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw ArchiveCrypto.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same resolution pattern as siteInflate, using cell 2.
     */
    private static String siteZip(int index, long key) {
        CallSiteLinkage linkage = ArchiveCrypto.CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = ArchiveCrypto.CallSiteLinkage.resolve(2, ArchiveCrypto.CallSiteLinkage.site(decryptHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = ArchiveCrypto.CallSiteLinkage.resolve(2, null, error);
            }
        }

        Object callSite = linkage.get();

        try {
            return (String) ((CallSite) callSite).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw ArchiveCrypto.CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle decryptHandle() {
        // Cell 1 caches the bootstrap MethodHandle that the three site methods share.
        CallSiteLinkage linkage = ArchiveCrypto.CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                MethodHandle handle;
                handle = MethodHandles.lookup().findStatic(ArchiveCrypto.class, "", bootstrapType());
                linkage = ArchiveCrypto.CallSiteLinkage.resolve(1, handle, null);
            } catch (ReflectiveOperationException exception) {
                // Reflective failures are converted by failure into LinkageErrors, so they can be
                // cached and rethrown like linkage errors.
                linkage = ArchiveCrypto.CallSiteLinkage.resolve(1, null, ArchiveCrypto.CallSiteLinkage.failure(exception));
            } catch (LinkageError error) {
                linkage = ArchiveCrypto.CallSiteLinkage.resolve(1, null, error);
            }
        }

        return (MethodHandle) linkage.get();
    }

    /**
     * Builds (Lookup, String, MethodType)Object, the signature of bootstrap.
     */
    private static MethodType bootstrapType() {
        Object type = MethodType.methodType(Object.class, MethodHandles.Lookup.class);
        type = ((MethodType) type).appendParameterTypes(String.class);
        type = ((MethodType) type).appendParameterTypes(MethodType.class);
        return (MethodType) type;
    }

    /**
     * Builds (int, long)String, the signature of a and of the invokeExact calls.
     */
    private static MethodType decryptType() {
        Object type = MethodType.methodType(String.class, Integer.TYPE);
        type = ((MethodType) type).appendParameterTypes(Long.TYPE);
        return (MethodType) type;
    }

    /**
     * Looks up a static method of this class whose descriptor comes from ByteStringCodecSix,
     * adapts it with asType to the requested type, and wraps it in a MutableCallSite. Any lookup
     * or adaptation failure is rethrown with the requested name and type in the message.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            MethodHandle handle = lookup.findStatic(ArchiveCrypto.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ByteStringCodecSix.decode("", (byte) 111, 68), ArchiveCrypto.class.getClassLoader()));
            CallSite callSite = new MutableCallSite(handle.asType(type));
            return callSite;
        } catch (Exception e) {
            throw new RuntimeException(UtilStrings.decode("", (byte) 111, 68) + name + ChunkStringDecoder.decode("", (byte) 111, 68) + type.toString(), e);
        }
    }

    /**
     * Holds either a resolved value or the LinkageError produced while resolving it; the four
     * cells are used by siteInflate, decryptHandle, siteZip and siteDeflate at indices 0 to 3.
     */
    private static final class CallSiteLinkage {
        private static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);

        private final Object value;
        private final LinkageError error;

        private CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        private static CallSiteLinkage resolve(int index, Object value, LinkageError error) {
            // compareAndSet keeps only the first stored result; a losing thread drops its own
            // result and returns the winner's, so all callers see one outcome.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        /**
         * A cached error is thrown again on every call instead of retrying resolution.
         */
        private Object get() {
            if (error != null) {
                throw error;
            }

            return value;
        }

        /**
         * Applies the checks the JVM makes when linking a dynamic call site: the result must be a
         * CallSite whose target type equals args[2], the requested MethodType. Errors pass
         * through, and any other throwable is wrapped in BootstrapMethodError.
         */
        private static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap handle whose first of at least two parameters is Lookup. Invoking
         * an identity handle for class args[2] casts the bootstrap result to that class; a
         * mismatch raises ClassCastException, which is wrapped in BootstrapMethodError.
         */
        private static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError, reusing its cause when that is
         * already a LinkageError. For example, a NoSuchMethodException with no cause becomes a
         * NoSuchMethodError whose cause is that exception.
         */
        private static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }

            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrow, used so the site methods propagate the target's
         * exceptions unchanged.
         */
        private static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
