/*
 * Compresses byte arrays with the JDK deflate streams and builds, extends or unpacks ZIP archives
 * through zip4j's ZipFile. Each error message is fetched at run time. deflate, inflate and
 * addFilesToZip each call their own stringSite method, which lazily links a call site through
 * bootstrap to a(int, long) and caches it in CallSiteCache. a DES-decrypts a Base64 entry of
 * encodedStrings and memoizes the result in decodedStrings. The static initializer must run first,
 * because it sizes both arrays and fills encodedStrings through initStrings.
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ZipUtils {
    private static long longMask;
    private static int intSeed;
    private static int intMaskB;
    private static long desSeed;
    /**
     * Holds Base64 ciphertexts filled by initStrings; slot i pairs with decodedStrings[i].
     */
    private static String[] encodedStrings;
    private static int emptyListSeed = Integer.reverse(0);
    private static int decodedStringsSize;
    private static long keyLow;
    private static long emptyListKey = Long.reverse(4513987589670572836L);
    private static int encodedStringsSize;
    /**
     * Integer.reverse mirrors the bit order, so MIN_VALUE, with only bit 31 set, becomes 1;
     * emptyListSeed above is reverse(0), which is 0.
     */
    private static int errorCode = Integer.reverse(Integer.MIN_VALUE);
    /**
     * Memo of decrypted strings; a null slot means that index has not been decrypted yet.
     */
    private static String[] decodedStrings;
    private static long keyMid;

    static {
        // reverse(-1) keeps every bit set, so intMaskB is -1 and errorCode & intMaskB stays 1;
        // intSeed is bit 30 mirrored, which is 2.
        intMaskB = Integer.reverse(-1);
        keyLow = Long.reverse(4513987589670572836L);
        intSeed = Integer.reverse(1073741824);
        keyMid = Long.reverse(-4132923694880779484L);
        longMask = Long.reverse(-576460752303423488L);
        // Shift counts use only their low five bits. 139 & 31 = 11 gives 6144 >>> 11 = 3, and -139
        // & 31 = 21 gives 6144 << 21 = 3 * 2^32, which overflows to 0. The size is therefore 3,
        // matching encodedStringsSize, since reverse(0xC0000000) is also 3.
        decodedStringsSize = (6144 >>> 139 | 6144 << -139) & ~0;
        encodedStringsSize = Integer.reverse(-1073741824);
        decodedStrings = new String[decodedStringsSize];
        encodedStrings = new String[encodedStringsSize];
        // Must follow both allocations, since initStrings writes into encodedStrings.
        initStrings();
    }

    public static byte[] deflate(byte[] data) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try (DeflaterOutputStream dos = new DeflaterOutputStream(baos)) {
                // The inner try closes the stream before toByteArray. Closing finishes deflation
                // and writes the last block and trailer, so reading baos inside that block would
                // return truncated output.
                dos.write(data);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            // The seed evaluates to 1, so the message is slot 1, read through the call site cached
            // in cell 0.
            throw new RuntimeException(stringSite0(errorCode & intMaskB, keyLow), e);
        }
    }

    public static byte[] inflate(byte[] data) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try (InflaterOutputStream ios = new InflaterOutputStream(baos)) {
                ios.write(data);
                // flush pushes pending inflated bytes into baos, and the close that follows
                // finishes the stream before the buffer is read. Malformed input raises a
                // ZipException, an IOException, which is wrapped below.
                ios.flush();
            }
            return baos.toByteArray();
        } catch (IOException e) {
            // intSeed is 2, so this reads slot 2 through cell 2.
            throw new RuntimeException(stringSite1(intSeed, keyMid ^ longMask), e);
        }
    }

    /**
     * The long argument is XORed with two constants to form a 64-bit DES key. Decryption runs only
     * while decodedStrings[i] is null, so once an index is cached, later key arguments are
     * ignored. An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    private static String a(int i, long j) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = j ^ 0x1fL ^ 0x4436b0d56b7cafc7L;
        if (decodedStrings[i] == null) {
            // Create cipher instance.
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(ErrorMessageDecoder.resolve("", (byte) 109, 65));
            }

            // Generate key instance of DES.
            byte[] key2 = new byte[8];
            // The key is split big-endian. Byte 0 is the top eight bits. For byte n, the left
            // shift by n*8 moves that byte to the top and >>> 56 isolates it, so for n = 1 bits 55
            // to 48 land in key2[1].
            key2[0] = (byte) (key >>> 56);
            for (int i2 = 1; i2 < 8; i2++) {
                key2[i2] = (byte) (key << (i2 << 3) >>> 56);
            }
            SecretKey levelKey = secretKeyFactory.generateSecret(new DESKeySpec(key2));

            // Decrypt the string with a generated key.
            cipher.init(Cipher.DECRYPT_MODE, levelKey, new IvParameterSpec(new byte[8]));
            // The IV is eight zero bytes; the entry is Base64-decoded, decrypted and read as UTF-8
            // before it is cached.
            decodedStrings[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[i])), StandardCharsets.UTF_8);
        }
        return decodedStrings[i];
    }

    public static void addFilesToZip(List<File> files, File zipFile) {
        // An empty list is rejected before any archive is opened; the message is slot 0, because
        // emptyListSeed is 0.
        if (files.isEmpty()) {
            throw new IllegalArgumentException(stringSite2(emptyListSeed, emptyListKey));
        }

        try (ZipFile zipFileObj = new ZipFile(zipFile)) {
            zipFileObj.addFiles(files);
        }
    }

    // Links a call site to the string decryption method a(int, long).
    private static Object bootstrap(MethodHandles.Lookup lookup, String fieldName,  MethodType type) {
        try {
            // The found handle is adapted with asType to the requested type, so a shape mismatch
            // fails here and is reported with fieldName and type.
            return new MutableCallSite(lookup.findStatic(ZipUtils.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorStringDecoder.expand("", (byte) 84, 70), ZipUtils.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(DescriptorStringDecoder.decrypt("", (byte) 84, 68) + fieldName + LinkageStringDecoder.decrypt("", (byte) 84, 68) + type.toString(), e);
        }
    }

    public static void addToArchive(File source, File archive) {
        try (ZipFile zipFileObj = new ZipFile(archive)) {
            // Add the source folder or file to the ZIP file
            if (source.isDirectory()) {
                // A directory is added through addFolder; any other path, including one that does
                // not exist, goes to addFile.
                zipFileObj.addFolder(source);
            } else {
                zipFileObj.addFile(source);
            }
        }
    }

    private static void initStrings() {
        try {
            // Create cipher instance.
            desSeed = 2650486371309266275L;
            long key = desSeed ^ 0x4436b0d56b7cafc7L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            // Generate key instance of DES.
            byte[] key2 = new byte[8];
            key2[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                key2[i] = (byte) (key << (i << 3) >>> 56);
            }
            SecretKey levelKey = secretKeyFactory.generateSecret(new DESKeySpec(key2));
            cipher.init(Cipher.DECRYPT_MODE, levelKey, new IvParameterSpec(new byte[8]));
            // count is 1, so only i = 0 runs and only case 0 executes, filling slots 0 to 2.
            int count = 1;
            for (int i = 0; i < count; ++i) {
                switch (i) {
                    case 0: {
                        encodedStrings[0] = StringDecoderK.decode("", (byte) 57, 67);
                        encodedStrings[1] = StringDecoder09.decrypt("", (byte) 57, 68);
                        encodedStrings[2] = ConfigStringDecoder.decode("", (byte) 57, 67);
                        break;
                    }
                    case 1: {
                        encodedStrings[0] = StringDecoder09.resolve("", (byte) 57, 65);
                        encodedStrings[1] = StringDecoder11.decrypt("", (byte) 57, 68);
                        encodedStrings[2] = ChatStringDecoderHelper.decrypt("", (byte) 57, 68);
                        break;
                    }
                    case 2: {
                        encodedStrings[0] = StringDecoder11.decode("", (byte) 57, 67);
                        break;
                    }
                    case 4: {
                        encodedStrings[0] = StringDecoder05.expand("", (byte) 57, 70);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure, checked or not, escapes the static initializer unchanged. The JVM wraps
            // a non-Error throwable in ExceptionInInitializerError, and either way ZipUtils fails
            // to initialize.
            throw rethrow(t);
        }
    }

    public static void extractArchive(File archive, File destination) {
        try (ZipFile zipFileObj = new ZipFile(archive)) {
            // extractAll takes a path string, so destination is passed in its toString form.
            zipFileObj.extractAll(destination.toString());
        }
    }

    /**
     * Because T is erased, the cast is unchecked and t is thrown as is, which lets checked
     * exceptions pass without a throws clause. The RuntimeException return type only lets callers
     * write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static String stringSite0(int seed, long key) {
        // The first caller builds the site through bootstrapHandle and CallSiteCache.site. A
        // LinkageError is cached as well, so each later call rethrows that same error instead of
        // retrying.
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(0,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String shape, which site has already
            // checked; anything the target throws is rethrown unchanged by pass.
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the one bootstrap handle shared by the three string sites. failure turns a
        // ReflectiveOperationException into a matching LinkageError so it can be cached like the
        // others.
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1,
                        MethodHandles.lookup().findStatic(ZipUtils.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(1, null, e);
            }
        }
        return (MethodHandle) cache.get();
    }

    private static MethodType bootstrapType() {
        // Mirrors bootstrap's parameter list, which findStatic must match exactly.
        MethodType methodType = MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
        return methodType;
    }

    private static MethodType stringSiteType() {
        MethodType methodType = MethodType.methodType(String.class, new Class[]{int.class, long.class});
        return methodType;
    }

    private static String stringSite1(int seed, long key) {
        // Same as stringSite0, but cached in cell 2 and used by inflate.
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String stringSite2(int seed, long key) {
        // Same as stringSite0, but cached in cell 3 and used by addFilesToZip.
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static final class CallSiteCache {
        /**
         * Cells 0, 2 and 3 hold the call sites of stringSite0, stringSite1 and stringSite2, and
         * cell 1 holds the bootstrap handle. Each cell is set once and never replaced.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<CallSiteCache>(4);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first write to a cell succeeds. Returning cells.get instead of the new entry
         * means a thread that loses the race gets the winner's entry.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * An entry holds either a value or an error, and a stored error is thrown on every read.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * argv is lookup, name and type, so argv[2] is the expected MethodType, and a non-CallSite
         * result or a target of another type is rejected. Errors pass through, and any other
         * throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object ... argv) {
            try {
                Object candidate = bootstrap.invokeWithArguments(argv);
                if (!(candidate instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite callSite = (CallSite)candidate;
                if (!callSite.getTarget().type().equals(argv[2])) {
                    throw new WrongMethodTypeException();
                }
                return candidate;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object ... argv) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)argv[2]).invoke(bootstrap.invokeWithArguments(argv));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflective) {
            // A LinkageError cause is returned as is. Otherwise the later checks override the
            // IncompatibleClassChangeError default. The cause is the original cause, or the
            // exception itself when there is none.
            if (reflective.getCause() instanceof LinkageError) {
                return (LinkageError)reflective.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(reflective.getMessage());
            if (reflective instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflective.getMessage());
            }
            if (reflective instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflective.getMessage());
            }
            if (reflective instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflective.getMessage());
            }
            error.initCause(reflective.getCause() == null ? reflective : reflective.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Same unchecked rethrow as rethrow; it never returns normally.
            throw (T) thrown;
        }
    }
}
