/*
 * File-system helpers for choosing an unused file name from a format template, creating files with
 * their parent directories, opening buffered streams, copying and extracting classpath resources,
 * listing or deleting directory trees, and checking a file's age or digest. A few string values
 * are not written as literals: the static initializer fills encryptedStrings with Base64
 * ciphertext, and a() DES-decrypts an entry on first request and caches it in decryptedStrings, so
 * the initializer must run before any lookup. Other strings come from the link* methods, which
 * build a CallSite once per slot of CallSiteLinkage.cells, store it, and invoke its target with an
 * int and a long.
 */
package com.prisarel.chat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.CheckReturnValue;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FileUtils {
    /**
     * Cache of plaintexts, one per index of encryptedStrings; a null entry means that index has
     * not been decrypted yet.
     */
    private static String[] decryptedStrings;
    /**
     * Base64 ciphertext inputs for a(), indexed in step with decryptedStrings; both arrays hold
     * four entries.
     */
    private static String[] encryptedStrings;
    private static long keySeed;

    static {
        decryptedStrings = new String[4];
        encryptedStrings = new String[4];
        loadEncryptedStrings();
    }

    private static void loadEncryptedStrings() {
        try {
            // The seed is stored in a static field before the key is derived, so the value is in
            // place once the initializer has run.
            keySeed = 6449495718046780012L;
            long key = keySeed ^ 0x3ec759c66bc292bdL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            // Splits the long into eight bytes, most significant first: i * 8 binds before the
            // shifts, so for i = 1 the left shift by 8 drops the top byte and the unsigned shift
            // by 56 leaves the second-highest byte in the low eight bits.
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With count fixed at 1 the loop body runs once, for index 0, so only the case 0
            // assignments take effect.
            int count = 1;
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        encryptedStrings[0] = AlderStrings.reveal("", (byte) 120, 70);
                        encryptedStrings[1] = LiteralDecoder.decrypt("", (byte) 120, 65);
                        encryptedStrings[2] = StringUnmasker.decrypt("", (byte) 120, 65);
                        encryptedStrings[3] = ConstantDecoder.decrypt("", (byte) 120, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = BlockSource.unscramble("", (byte) 120, 68);
                        encryptedStrings[1] = SymbolDecoder.decipher("", (byte) 120, 66);
                        encryptedStrings[2] = LiteralDecoder.decode("", (byte) 120, 67);
                        encryptedStrings[3] = KeyedStringDecoder.reveal("", (byte) 120, 70);
                        break;
                    case 2:
                        encryptedStrings[0] = ScrambledText.decode("", (byte) 120, 67);
                        break;
                    case 4:
                        encryptedStrings[0] = ObfuscatedText.decipher("", (byte) 120, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            // rethrow lets any Throwable, checked or not, leave a static initializer unchanged;
            // the throw keyword here only satisfies the compiler, because rethrow never returns.
            throw rethrow(undeclared);
        }
    }

    /**
     * Tries names from String.format(filenameTemplate, 0), then 1, 2 and so on, and returns the
     * first that does not exist; for "log%d.txt" with log0.txt and log1.txt present the result is
     * log2.txt. Candidates go in the parent of inputDirectory, as siblings of it; when that parent
     * is null, File(null, name) resolves the name like new File(name). Nothing is created, so
     * another process can take the name before the caller uses it.
     */
    public static File nextAvailableFile(File inputDirectory, String filenameTemplate) {
        int counter = 0;
        File parent = inputDirectory.getParentFile();
        while (true) {
            String name = String.format(filenameTemplate, counter++);
            File target = new File(parent, name);
            if (!target.exists()) return target;
        }
    }

    /**
     * Returns true when the file already exists as well as when it was just created, so callers
     * that then open it for writing overwrite an existing file.
     */
    public static boolean createNewFile(File file) throws IOException {
        return createFile(file, false);
    }

    public static String readFileBase64(File file) throws IOException {
        try (InputStream inputStream = openInput(file)) {
            // The bytes are read fully into memory before encoding; Base64 output is ASCII, so the
            // platform default charset of new String gives the same text.
            return new String(Base64.getEncoder().encode(EditorAdapter.readAllBytes(inputStream)));
        }
    }

    @CheckReturnValue
    public static BufferedInputStream openBufferedInput(File file, int bufferSize, OpenOption... options) throws IOException {
        return new BufferedInputStream(Files.newInputStream(file.toPath(), options), bufferSize);
    }

    // Resolved by name from the bootstrap method; decrypts and caches the string at the given index.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The same 0x3ec759c66bc292bdL mask used on keySeed in the initializer is applied here
        // together with 0x1e, so the key depends on the long each caller passes.
        long desKey = key ^ 0x1eL ^ 0x3ec759c66bc292bdL;
        // The check and the store are not synchronized; two threads may each decrypt the same
        // index, and both store the result of the same deterministic decryption.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(CipherTextDecoder.reveal("", (byte) 29, 70));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (desKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (desKey << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    public static String getBaseName(File file) {
        String filename = file.getName();
        // String.split treats its argument as a regular expression and drops trailing empty parts,
        // so the part count seen below counts only up to the last non-empty piece.
        String[] parts = filename.split(linkSplitPattern(1, Long.reverse(5643900263009649050L)));
        // A name with no separator match comes back whole.
        if (parts.length == 1) return filename;
        // Drops only the final part and rejoins the rest; for parts [a, b, c] the result is a,
        // then the join delimiter, then b.
        return String.join(linkJoinDelimiter(2, Long.reverse(3914518006099378586L) ^ 0x1eL), Arrays.copyOfRange(parts, 0, parts.length - 1));
    }

    @CheckReturnValue
    public static BufferedOutputStream openBufferedOutput(File file, int bufferSize, OpenOption... options) throws IOException {
        return new BufferedOutputStream(Files.newOutputStream(file.toPath(), options), bufferSize);
    }

    @CheckReturnValue
    public static BufferedOutputStream openOutput(File file, OpenOption... options) throws IOException {
        return new BufferedOutputStream(Files.newOutputStream(file.toPath(), options));
    }

    /**
     * Returns only non-directory entries, descending depth first; empty directories add nothing,
     * and a path that is missing, is not a directory, or whose listing fails (listFiles returns
     * null) gives an empty list. Order follows listFiles, which has no guaranteed order.
     */
    public static List<Path> listFilesRecursively(File file) {
        List<Path> arrayList = new ArrayList<>();
        if (!file.exists() || !file.isDirectory()) return arrayList;
        File[] listFiles = file.listFiles();
        if (listFiles == null) return arrayList;
        for (File f : listFiles) {
            if (f.isDirectory()) arrayList.addAll(listFilesRecursively(f));
            else arrayList.add(f.toPath());
        }
        return arrayList;
    }

    public static boolean extractResource(String resourceName, File destinationFile) throws IOException {
        try (InputStream inputStream = EditorAdapter.getResource(resourceName)) {
            // A missing resource is reported with the resource name appended to the message, and
            // nothing is created at the destination.
            if (inputStream == null) throw new IOException(linkMissingMessage(3, Long.reverse(5643900263009649050L)) + resourceName);
            // Because createNewFile also returns true for an existing file, an existing
            // destination is overwritten and true is returned; false means the file or its parent
            // directories could not be created.
            if (createNewFile(destinationFile)) {
                copyStreamToFile(inputStream, destinationFile);
                return true;
            }
            return false;
        }
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Wraps the found static method in a MutableCallSite, adapted with asType to the
            // call-site type requested by the caller; lookup failures are rethrown with the name
            // and type in the message.
            return new MutableCallSite(lookup.findStatic(FileUtils.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecryptorI.unmask("", (byte) 65, 69), FileUtils.class.getClassLoader())).asType(type));
        } catch (Exception ex) {
            throw new RuntimeException(FormatStringDecoderC.decode("", (byte) 65, 67) + name + FormatStringDecoder14.unscramble("", (byte) 65, 68) + type.toString(), ex);
        }
    }

    @CheckReturnValue
    public static BufferedInputStream openInput(File file, OpenOption... options) throws IOException {
        return new BufferedInputStream(Files.newInputStream(file.toPath(), options));
    }

    /**
     * When override is false an existing file counts as success and is left untouched. When
     * override is true and the file exists, File.createNewFile returns false, so the result is
     * false. A failed mkdirs for a missing parent also gives false.
     */
    public static boolean createFile(File file, boolean override) throws IOException {
        if (override || !file.exists()) {
            File parentFile = file.getParentFile();
            if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) return false;
            return file.createNewFile();
        }
        return true;
    }

    /**
     * The destination is truncated by openOutput before copying, so an existing destination is
     * replaced; both streams close even when the copy throws.
     */
    public static boolean copyFile(File source, File destination) throws IOException {
        if (!createNewFile(destination)) return false;
        try (InputStream inputStream = openInput(source); OutputStream outputStream = openOutput(destination)) {
            EditorAdapter.copy(inputStream, outputStream);
        }
        return true;
    }

    /**
     * Children are deleted first because File.delete removes a directory only when it is empty;
     * failures of individual children are ignored here and surface as a false result for a
     * non-empty parent.
     */
    public static boolean deleteRecursively(File path) {
        if (path.isDirectory()) {
            File[] children = path.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return path.delete();
    }

    public static File getCodeLocation(Class<?> clazz) {
        try {
            // The location path is URL-encoded, for example spaces appear as %20, so it is decoded
            // before building the File.
            String decode = URLDecoder.decode(clazz.getProtectionDomain().getCodeSource().getLocation().getPath(), linkEncoding(0, Long.reverse(5643900263009649050L)));
            return new File(decode);
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static boolean isOlderThan(File file, long timeMillis) throws IOException {
        // An empty LinkOption array means symbolic links are followed. Where the file system
        // records no creation time, readAttributes returns an implementation-specific default such
        // as the last-modified time.
        long creationTime = Files.readAttributes(file.toPath(), BasicFileAttributes.class, new LinkOption[0b00000000000000]).creationTime().toMillis();
        // True when the file's age is at least timeMillis: a file created 5000 ms ago with
        // timeMillis 3000 gives 5000 >= 3000, so true.
        return System.currentTimeMillis() - creationTime >= timeMillis ? true : false;
    }

    public static String computeDigest(File file, MessageDigest digest) throws IOException {
        BufferedInputStream bufferedInputStream = openInput(file);
        try {
            return EditorAdapter.digest(bufferedInputStream, digest);
        } finally {
            // Closing in finally releases the file handle whether or not the digest call throws.
            bufferedInputStream.close();
        }
    }

    /**
     * The output file is created or truncated; the input stream is not closed here and stays owned
     * by the caller.
     */
    public static void copyStreamToFile(InputStream inputStream, File outputPath) throws IOException {
        try (OutputStream outputStream = openOutput(outputPath)) {
            EditorAdapter.copy(inputStream, outputStream);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Slot 0 of cells caches the linked call site, or the LinkageError from linking, so later
     * calls reuse the site or rethrow the same error. invokeExact requires the call to match the
     * target type exactly, which is why the result is cast to String and the arguments stay int
     * and long, matching linkSiteType.
     */
    private static String linkSplitPattern(int key, long nonce) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", linkSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, nonce);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 1 caches a handle to a static method of this class with the (Lookup, String,
     * MethodType) Object signature that every link* method passes to CallSiteLinkage.site;
     * reflective failures are stored as the matching LinkageError.
     */
    private static MethodHandle linkHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(FileUtils.class, "", linkBootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ex));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType linkBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType linkSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern as linkSplitPattern, using slot 2.
     */
    private static String linkJoinDelimiter(int key, long nonce) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", linkSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, nonce);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern as linkSplitPattern, using slot 3.
     */
    private static String linkMissingMessage(int key, long nonce) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", linkSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, nonce);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern as linkSplitPattern, using slot 4.
     */
    private static String linkEncoding(int key, long nonce) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", linkSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, nonce);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * One slot of cells holds either a value or the LinkageError from producing it, never replaced
     * once set, so a failed link keeps failing the same way.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            CallSiteLinkage curVal = new CallSiteLinkage(value, error);
            // Only the first value stored for an index wins; a thread that loses the race returns
            // the stored one, so all callers share one call site per slot.
            cells.compareAndSet(index, null, curVal);
            return cells.get(index);
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * args are expected in the order lookup, name, type, so args[2] is the MethodType the
         * returned site's target must have. Errors pass through as they are and other throwables
         * are wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * args[2] is treated as a Class; passing the bootstrap result through identity(type) casts
         * it to that type, so a result of the wrong type ends in BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                Class<?> type = (Class<?>) args[2];
                return MethodHandles.identity(type).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to the LinkageError of the same kind, defaulting to
         * IncompatibleClassChangeError; a cause that is already a LinkageError is returned
         * directly instead.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) return (LinkageError) ex.getCause();
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) error = new IllegalAccessError(ex.getMessage());
            if (ex instanceof NoSuchMethodException) error = new NoSuchMethodError(ex.getMessage());
            if (ex instanceof NoSuchFieldException) error = new NoSuchFieldError(ex.getMessage());
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }

        static {
            // Five slots: 0, 2, 3 and 4 hold call sites for the link* methods and 1 holds the
            // shared bootstrap handle.
            cells = new AtomicReferenceArray<>(0b0000000000000101);
        }
    }



}
