/*
 * Provides zip4j archive helpers and zlib inflate/deflate for byte arrays, plus a table of three
 * encrypted error messages that these helpers use when they fail. The static initializer sizes
 * both string arrays, derives the message ids and key values, and fills encryptedStrings. On first
 * use, each failure path links a MutableCallSite through bootstrap to the decryptor a, then caches
 * that site, or the linkage error, in a CallSiteLinkage slot. The decryptor Base64-decodes the
 * entry, decrypts it with a DES key derived from the passed long, and keeps the UTF-8 result by
 * id.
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
import java.security.Key;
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

public class StringDecryptor {

    private static long decryptKey;
    private static long zipErrorKey;
    /**
     * Message ids index both string arrays; the static block sets the zip id to 0, the deflate id
     * to 1 and the inflate id to 2.
     */
    private static int zipErrorId;
    private static long keyPartC;
    private static int deflateErrorId;
    /**
     * keyPartA and keyPartB are reversed from the same literal, as are keyPartC and keyPartD, so
     * A^C passed by deflate equals B^D passed by inflate.
     */
    private static long keyPartA;
    private static long keyPartD;
    private static int inflateErrorId;
    private static long keyPartB;
    /**
     * Both counts come from Integer.reverse(0xC0000000), which is 3, so each array holds exactly
     * three entries, one per message id.
     */
    private static int encryptedCount;
    private static int decryptedCacheSize;
    private static String[] decryptedStrings;
    private static String[] encryptedStrings;

    /**
     * Extracts every entry into outputDir, passed as a path string; try-with-resources closes the
     * ZipFile even if extraction throws.
     */
    public static void unzip(File zipFile, File outputDir) {
        try (ZipFile zip = new ZipFile(zipFile)) {
            zip.extractAll(outputDir.toString());
        }
    }

    public static void zipFiles(List<File> files, File outputFile) {
        // An empty list is rejected before the archive is opened, so the output file is not
        // touched; the message is decrypted from id 0 through zipMessage.
        if (files.isEmpty()) {
            throw new IllegalArgumentException(zipMessage(zipErrorId, zipErrorKey));
        } else {
            try (ZipFile zip = new ZipFile(outputFile)) {
                zip.addFiles(files);
            }
        }
    }

    public static void addToZip(File file, File outputFile) {
        try (ZipFile zip = new ZipFile(outputFile)) {
            // Directories go through addFolder so their contents are added; anything else becomes
            // a single file entry.
            if (file.isDirectory()) {
                zip.addFolder(file);
            } else {
                zip.addFile(file);
            }
        }
    }

    private static void initStrings() {
        try {
            decryptKey = 3756713666645923419L;
            long decryptVarKey = decryptKey ^ 0x731f7bac24ba7e2fL;

            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (decryptVarKey >>> 56);
            keyBytes[1] = (byte) (decryptVarKey << 8 >>> 56);
            keyBytes[2] = (byte) (decryptVarKey << 16 >>> 56);
            keyBytes[3] = (byte) (decryptVarKey << 24 >>> 56);
            keyBytes[4] = (byte) (decryptVarKey << 32 >>> 56);
            keyBytes[5] = (byte) (decryptVarKey << 40 >>> 56);
            keyBytes[6] = (byte) (decryptVarKey << 48 >>> 56);
            keyBytes[7] = (byte) (decryptVarKey << 56 >>> 56);

            Key secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
            cipher.init(2, secretKey, new IvParameterSpec(new byte[8]));

            // Only the first block of encrypted strings is loaded
            int blockCount = 1;
            // Writing to encryptedStrings here works only because the static block allocates the
            // array before calling initStrings; slots 0 to 2 line up with the three message ids.
            for (int block = 0; block < blockCount; block++) {
                switch (block) {
                    case 0:
                        encryptedStrings[0] = StringDecoderF.B("", (byte) 116, 66);
                        encryptedStrings[1] = StringDecoderE2.D("", (byte) 116, 68);
                        encryptedStrings[2] = StringDecoder14.E("", (byte) 116, 69);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoder.E("", (byte) 116, 69);
                        encryptedStrings[1] = StringDecoderA2.D("", (byte) 116, 68);
                        encryptedStrings[2] = StringDecoderD3.C("", (byte) 116, 67);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoderE3.F("", (byte) 116, 70);
                        break;
                    case 4:
                        encryptedStrings[0] = FormatStringDecoderH.C("", (byte) 116, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves through rethrow unchanged, so it surfaces as a
            // failure to initialize this class.
            throw rethrow(thrown);
        }
    }

    /**
     * The cast to T is erased, so any Throwable, checked ones included, is thrown as is without a
     * throws clause; the RuntimeException return type only lets callers write throw rethrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Looked up by name from the bootstrap method
    private static String a(int stringId, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key material depends only on the key argument, so the same id and key always rebuild
        // the same DES key.
        long keyPart = getKeyPart(key);

        // Each id is decrypted once; later calls return the cached string without touching the
        // cipher, even if they pass a different key.
        if (decryptedStrings[stringId] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
               cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
               keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failure to obtain either cipher object becomes an unchecked exception, so
                // callers never see NoSuchAlgorithmException directly.
                throw new RuntimeException(StringDecoderG.E("", (byte) 23, 69));
            }

            byte[] keyBytes = new byte[8];
            // Splits the long into eight bytes, most significant first: shifting left by 8*i drops
            // the higher bytes and >>>56 keeps the next one, so 0x0102030405060708 gives bytes 01
            // through 08.
            keyBytes[0] = (byte) (keyPart >>> 56);
            keyBytes[1] = (byte) (keyPart << 8 >>> 56);
            keyBytes[2] = (byte) (keyPart << 16 >>> 56);
            keyBytes[3] = (byte) (keyPart << 24 >>> 56);
            keyBytes[4] = (byte) (keyPart << 32 >>> 56);
            keyBytes[5] = (byte) (keyPart << 40 >>> 56);
            keyBytes[6] = (byte) (keyPart << 48 >>> 56);
            keyBytes[7] = (byte) (keyPart << 56 >>> 56);
            Key secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes, the size of one DES
            // block.
            cipher.init(2, secretKey, new IvParameterSpec(new byte[8]));

            Base64.Decoder decoder = Base64.getDecoder();
            // The stored text is Base64; an id outside 0 to 2 fails here with
            // ArrayIndexOutOfBoundsException because both arrays have length 3.
            byte[] encryptedBytes = decoder.decode(encryptedStrings[stringId]);
            String finalDecrypted = new String(cipher.doFinal(encryptedBytes), StandardCharsets.UTF_8);
            decryptedStrings[stringId] = finalDecrypted;
        }

        return decryptedStrings[stringId];
    }

    static {
        // Order matters: counts and arrays must exist before initStrings writes into
        // encryptedStrings, and ids and keys are set before any helper can reach a message method.
        encryptedCount = Integer.reverse(-1073741824);
        decryptedCacheSize = Integer.reverse(-1073741824);
        keyPartD = makePrivateKeyVarD();
        zipErrorId = makeZipErrorId();
        keyPartB = makePrivateKeyVarB();
        zipErrorKey = makeZipErrorKeyVar();
        inflateErrorId = makeInflateErrorId();
        keyPartA = makePrivateKeyVarA();
        keyPartC = makePrivateKeyVarC();
        decryptedStrings = new String[StringDecryptor.decryptedCacheSize];
        encryptedStrings = new String[StringDecryptor.encryptedCount];
        deflateErrorId = makeDeflateErrorId();
        initStrings();
    }

    private static long makePrivateKeyVarD() {
        return Long.reverse(2017612633061982208L);
    }

    private static int makeZipErrorId() {
        return Integer.reverse(0);
    }

    private static long makePrivateKeyVarB() {
        return Long.reverse(-2708753682058361812L);
    }

    private static long makeZipErrorKeyVar() {
        return Long.reverse(-4149905562816920532L);
    }

    private static int makeInflateErrorId() {
        // Rotates 1024 right by 41: int shifts use only the low five bits, so >>>41 shifts by 9,
        // giving 2, and << -41 shifts by 23, giving 2^33, which overflows to 0; the id is 2.
        return 1024 >>> 41 | 1024 << ~41 + 1;
    }

    private static long makePrivateKeyVarA() {
        return Long.reverse(-2708753682058361812L);
    }

    private static long makePrivateKeyVarC() {
        return Long.reverse(2017612633061982208L);
    }

    /**
     * XOR is its own inverse, so applying the same two constants again recovers the caller's key;
     * a uses the result as its 64-bit DES key source.
     */
    private static long getKeyPart(long key) {
        return key ^ 0x38L ^ 0x731f7bac24ba7e2fL;
    }

    public static byte[] inflate(byte[] bytesToInflate) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            // Closing the stream after the flush writes any remaining inflated bytes into baos, so
            // reading baos after the try block returns the full output; malformed zlib data
            // surfaces as an IOException.
            try (InflaterOutputStream ios = new InflaterOutputStream(baos)) {
                ios.write(bytesToInflate);
                ios.flush();
            }
        } catch (IOException e) {
            throw new RuntimeException(inflateMessage(inflateErrorId, StringDecryptor.keyPartB ^ StringDecryptor.keyPartD), e);
        }

        return baos.toByteArray();
    }

    private static int makeDeflateErrorId() {
        // Same rotate: 68 & 31 is 4, so 16 >>> 4 is 1, and -68 & 31 is 28, so 16 << 28 is 2^32,
        // which wraps to 0; the id is 1.
        return 16 >>> 68 | 16 << ~68 + 1;
    }

    public static byte[] deflate(byte[] bytesToDeflate) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            // Closing calls finish, which writes the last compressed block and the zlib trailer;
            // without it baos would hold incomplete data.
            try (DeflaterOutputStream ios = new DeflaterOutputStream(baos)) {
                ios.write(bytesToDeflate);
            }
        } catch (IOException e) {
            throw new RuntimeException(deflateMessage(deflateErrorId, StringDecryptor.keyPartA ^ StringDecryptor.keyPartC), e);
        }

        return baos.toByteArray();
    }

    /**
     * Resolves the bootstrap handle once and caches it in slot 1; a failed lookup is stored as a
     * LinkageError, so every later call rethrows that error instead of retrying.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage value;
        if ((value = CallSiteLinkage.cells.get(1)) == null) {
            MethodHandle handle;
            try {
                handle = MethodHandles.lookup().findStatic(StringDecryptor.class, "", bootstrapType());
                value = CallSiteLinkage.keep(1, handle, null);
            } catch (ReflectiveOperationException error) {
                value = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError linkage) {
                value = CallSiteLinkage.keep(1, null, linkage);
            }
        }
        return (MethodHandle) value.get();
    }

    /**
     * (Lookup, String, MethodType) returning Object is the standard bootstrap shape; site passes
     * exactly these three arguments.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Finds a static method of this class whose descriptor is parsed from the string
     * MethodDescriptorDecoder.F returns, adapts it with asType to the requested type, and wraps it
     * in a MutableCallSite; any failure is rethrown with the name and type in its message.
     */
    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            MethodHandle target = caller.findStatic(StringDecryptor.class, new String(new byte[] {97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(MethodDescriptorDecoder.F("", (byte) 108, 70), StringDecryptor.class.getClassLoader()));
            target = target.asType(type);
            return new MutableCallSite(target);
        } catch (Exception ex) {
            throw new RuntimeException(DescriptorStrings.A("", (byte) 108, 65) + name + StringDecoderE3.B("", (byte) 108, 66) + type.toString(), ex);
        }
    }

    /**
     * Each slot of cells holds one resolved value or one LinkageError: 0 for inflate, 1 for the
     * bootstrap handle, 2 for zip, 3 for deflate.
     */
    private static final class CallSiteLinkage {
        final Object value;
        final LinkageError error;

        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first cell stored in a slot win; a thread that loses the
         * race gets the winner's cell back, so all callers share one result.
         */
        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            CallSiteLinkage cell = new CallSiteLinkage(value, error);
            cells.compareAndSet(index, null, cell);
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and requires a CallSite whose target type
         * equals args[2], which is what makes the later invokeExact legal; Errors pass through,
         * and any other failure becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle factory, Object... args) {
            try {
                Object value = factory.invokeWithArguments(args);
                if (!(value instanceof CallSite site)) {
                    throw new ClassCastException();
                }
                if (!site.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        /**
         * Requires a factory with at least two parameters whose first is a Lookup, then routes its
         * result through an identity handle for the class in args[2]; a type mismatch throws
         * ClassCastException, which ends up wrapped in BootstrapMethodError.
         */
        static Object constant(MethodHandle factory, Object... args) {
            try {
                if (factory.type().parameterCount() < 2) {
                    throw new BootstrapMethodError();
                }
                if (factory.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object value = factory.invokeWithArguments(args);
                return MethodHandles.identity((Class<?>) args[2]).invoke(value);
            } catch (Error error) {
                throw error;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        /**
         * Maps reflective exceptions to the matching LinkageError (IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError), falling back to IncompatibleClassChangeError; a
         * cause that is already a LinkageError is returned directly.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError linkage = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                linkage = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                linkage = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                linkage = new NoSuchFieldError(error.getMessage());
            }
            linkage.initCause(error.getCause() == null ? error : error.getCause());
            return linkage;
        }

        /**
         * Same unchecked rethrow as rethrow, needed because invokeExact declares Throwable.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
            throw (T) failure;
        }
    }

    /**
     * Links a call site on first use and caches it in slot 0, then invokes its target with the id
     * and key; a linkage failure is cached too and rethrown on every call.
     */
    private static String inflateMessage(int stringId, long key) {
        CallSiteLinkage value;
        if ((value = CallSiteLinkage.cells.get(0)) == null) {
            try {
                value = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                value = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call shape to be exactly (int, long) returning String, which
            // site already checked against decryptType.
            return (String) ((CallSite) value.get()).getTarget().invokeExact(stringId, key);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Shared type for the three message sites; bootstrap adapts the decryptor to it with asType.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern as inflateMessage but cached in slot 2, so the zip path links its own site.
     */
    private static String zipMessage(int stringId, long key) {
        CallSiteLinkage value;
        if ((value = CallSiteLinkage.cells.get(2)) == null) {
            try {
                value = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                value = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) value.get()).getTarget().invokeExact(stringId, key);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Slot 3 copy of the same linking pattern, used by deflate.
     */
    private static String deflateMessage(int stringId, long key) {
        CallSiteLinkage value;
        if ((value = CallSiteLinkage.cells.get(3)) == null) {
            try {
                value = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                value = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) value.get()).getTarget().invokeExact(stringId, key);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }
}
