/*
 * Provides file helpers for copying, extracting resources, hashing, Base64 reading, free-name
 * lookup, base names, recursive deletion and creating files with their parent directories. The
 * stream methods open through newBufferedInput and newBufferedOutput with empty option arrays, so
 * the default open modes apply, and they close their streams on both the normal and the
 * exceptional path. Most numbers and flags are folded into static fields when the class loads. The
 * strings these methods need come from linkedString0 to linkedString3, which lazily build
 * method-handle call sites through bootstrap and keep each site, or its linkage error, in the
 * five-slot CallSiteCache array. a() decrypts one entry of encodedStrings, which loadStrings fills
 * during class initialization, and caches the text in decodedStrings.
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
import java.nio.file.attribute.BasicFileAttributes;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.CheckReturnValue;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FileUtil {
    /**
     * Base64 ciphertext per string index, written by loadStrings and sized by encodedCount (4) in
     * the static block.
     */
    private static String[] encodedStrings;
    private static int forceFlag;
    private static int joinIndex;
    private static int missingResourceIndex;
    private static int formatArgIndex;
    private static int splitIndex;
    private static int hashCloseOnError;
    private static int copyInCloseOnError;
    private static int base64Close;
    private static int hashClose;
    private static int encodedCount;
    private static int splitIndexMask;
    private static long charsetKeyMask;
    private static int copyResult;
    private static int createFailResult;
    private static int extractCloseOnError;
    private static int copyInClose;
    private static long missingResourceKeyMask;
    private static long splitKey;
    private static long keyCached;
    private static int hashReadOptionCount;
    /**
     * This initializer comes before the static block in the source, so it has already run when the
     * block runs; shifting 0 by any count gives 0.
     */
    private static int charsetIndex = (0 >>> 178 | 0 << -178) & ~0;
    private static int extractFailResult;
    private static int oldFileResult;
    private static long missingResourceKey;
    private static int copyWriteOptionCount;
    /**
     * Plaintext cache parallel to encodedStrings; a null slot means a() has not yet decrypted that
     * index.
     */
    private static String[] decodedStrings;
    private static int singlePartLength;
    private static int copyOutClose;
    private static int copyOutCloseOnError;
    private static int writeOptionCount;
    private static int copyReadOptionCount;
    private static int base64ReadOptionCount;
    private static int writeClose;
    private static int formatArgCount;
    /**
     * getCodeLocation XORs this with charsetKeyMask to form the key argument it passes to
     * linkedString1.
     */
    private static long charsetKey = Long.reverse(8397214036394409993L);
    private static int newFileResult;
    private static int writeCloseOnError;
    private static int firstFileNumber;
    private static int extractClose;
    private static int existingFileResult;
    private static int linkOptionCount;
    private static long joinKey;
    private static int copyFailResult;
    private static int decodedCount;
    private static int baseNameStart;
    private static int extensionParts;
    private static int extractResult;
    private static int base64CloseOnError;
    private static int firstChildIndex;
    private static int extractSkipClose;
    private static long joinKeyMask;

    static {
        charsetKeyMask = Long.reverse(-6196953087261802496L);
        // Every int here folds to a small constant because Java reduces int shift counts mod 32:
        // 32768 >>> 239 becomes 32768 >>> 15 = 1, and 32768 << -239 becomes 32768 << 17 = 2^32,
        // which overflows to 0, so splitIndex is 1.
        splitIndex = 32768 >>> 239 | 32768 << -239;
        // -1 >>> 1 is 0x7FFFFFFF and -1 << 31 is 0x80000000; their OR is -1, so masking splitIndex
        // with it in getBaseName leaves 1.
        splitIndexMask = (-1 >>> 161 | -1 << ~161 + 1) & ~0;
        splitKey = Long.reverse(-2411425069294780407L);
        // Integer.reverse moves the sign bit of MIN_VALUE to bit 0, so this is 1;
        // Integer.reverse(0) below stays 0.
        singlePartLength = Integer.reverse(Integer.MIN_VALUE);
        // 4 >>> 1 = 2 and 4 << 31 overflows to 0, so joinIndex is 2.
        joinIndex = (4 >>> 161 | 4 << ~161 + 1) & ~0;
        joinKey = Long.reverse(8397214036394409993L);
        joinKeyMask = Long.reverse(-6196953087261802496L);
        baseNameStart = Integer.reverse(0);
        extensionParts = Integer.reverse(Integer.MIN_VALUE);
        firstFileNumber = Integer.reverse(0);
        formatArgCount = Integer.reverse(Integer.MIN_VALUE);
        formatArgIndex = Integer.reverse(0);
        firstChildIndex = (0 >>> 14 | 0 << ~14 + 1) & ~0;
        base64ReadOptionCount = (0 >>> 150 | 0 << -150) & ~0;
        base64Close = (0 >>> 101 | 0 << ~101 + 1) & ~0;
        base64CloseOnError = Integer.reverse(0);
        hashReadOptionCount = (0 >>> 102 | 0 << -102) & ~0;
        hashClose = (0 >>> 137 | 0 << ~137 + 1) & ~0;
        hashCloseOnError = 0 >>> 3 | 0 << ~3 + 1;
        copyReadOptionCount = (0 >>> 191 | 0 << -191) & ~0;
        copyWriteOptionCount = (0 >>> 144 | 0 << -144) & ~0;
        // 131072 is 2^17: 2^17 >>> 17 = 1 and 2^17 << 15 overflows to 0, so copyResult is 1, which
        // copyFile turns into true; extractResult below folds the same way.
        copyResult = 131072 >>> 49 | 131072 << ~49 + 1;
        copyOutClose = Integer.reverse(0);
        copyInClose = 0 >>> 158 | 0 << ~158 + 1;
        copyOutCloseOnError = (0 >>> 153 | 0 << -153) & ~0;
        copyInCloseOnError = 0 >>> 177 | 0 << -177;
        copyFailResult = (0 >>> 208 | 0 << ~208 + 1) & ~0;
        // 1536 >>> 9 = 3 and 1536 << 23 overflows to 0, so the text for a missing resource is read
        // from index 3.
        missingResourceIndex = (1536 >>> 73 | 1536 << -73) & ~0;
        missingResourceKey = Long.reverse(8397214036394409993L);
        missingResourceKeyMask = Long.reverse(-6196953087261802496L);
        extractFailResult = (0 >>> 4 | 0 << -4) & ~0;
        extractSkipClose = Integer.reverse(0);
        extractResult = (131072 >>> 49 | 131072 << -49) & ~0;
        extractClose = 0 >>> 168 | 0 << -168;
        extractCloseOnError = Integer.reverse(0);
        writeOptionCount = 0 >>> 147 | 0 << -147;
        writeClose = (0 >>> 58 | 0 << -58) & ~0;
        writeCloseOnError = (0 >>> 246 | 0 << -246) & ~0;
        // With forceFlag 0, createFile never forces creation over a file that already exists.
        forceFlag = 0 >>> 245 | 0 << ~245 + 1;
        // existingFileResult is 1 and createFailResult is 0, so createFileWithParents reports true
        // for a file that is already there and false when parent directories cannot be made.
        existingFileResult = Integer.reverse(Integer.MIN_VALUE);
        createFailResult = Integer.reverse(0);
        linkOptionCount = (0 >>> 203 | 0 << -203) & ~0;
        // 2^26 >>> 26 = 1 and 2^26 << 6 overflows to 0, so oldFileResult is 1; with newFileResult
        // at 0, isOlderThan returns true only for old files.
        oldFileResult = 67108864 >>> 218 | 67108864 << ~218 + 1;
        newFileResult = 0 >>> 81 | 0 << ~81 + 1;
        // 64 >>> 4 = 4 and 32 >>> 3 = 4, so both string arrays get four slots, matching indices 0
        // to 3 used by charsetIndex, splitIndex, joinIndex and missingResourceIndex.
        decodedCount = 64 >>> 68 | 64 << ~68 + 1;
        encodedCount = (32 >>> 131 | 32 << ~131 + 1) & ~0;
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        // Must run after both arrays are allocated, since it writes encodedStrings[0] to [3]; any
        // failure escapes through rethrow and makes class initialization fail.
        loadStrings();
    }

    /**
     * Copies source into target after createFile has made sure that target and its parents exist.
     * Because createFile returns true for an existing target, that file is overwritten: the empty
     * option array makes Files.newOutputStream use its default create, truncate and write modes.
     * Returns false only when createFile fails, and in that case source is never opened.
     */
    public static boolean copyFile(File source, File target) throws IOException {
        if (createFile(target)) {
            InputStream ins = newBufferedInput(source, new OpenOption[copyReadOptionCount]);
            int result;
            try {
                // Opened inside the outer try, so a failure here still closes ins.
                OutputStream outs = newBufferedOutput(target, new OpenOption[copyWriteOptionCount]);
                try {
                    ByteEncoder.copy(ins, outs);
                    result = copyResult;
                } catch (Throwable e) {
                    // The list holds one element and the index is 0, so this is a null check on
                    // the stream before it is closed.
                    if (Collections.singletonList(outs).get(copyOutCloseOnError) != null) {
                        outs.close();
                    }
                    throw e;
                }
                // Closing flushes the buffer; the close stays inside the outer try, so if it
                // throws, ins is still closed.
                if (Collections.singletonList(outs).get(copyOutClose) != null) {
                    outs.close();
                }
            } catch (Throwable e) {
                if (Collections.singletonList(ins).get(copyInCloseOnError) != null) {
                    ins.close();
                }
                throw e;
            }
            if (Collections.singletonList(ins).get(copyInClose) != null) {
                ins.close();
            }
            // result is copyResult, 1, so the low bit yields true.
            return (result & 1) != 0;
        }
        return copyFailResult != 0;
    }

    @CheckReturnValue
    public static BufferedInputStream openInputStream(File file, int length, OpenOption... options) throws IOException {
        return new BufferedInputStream(Files.newInputStream(file.toPath(), options), length);
    }

    @CheckReturnValue
    public static BufferedOutputStream openOutputStream(File file, int length, OpenOption... options) throws IOException {
        return new BufferedOutputStream(Files.newOutputStream(file.toPath(), options), length);
    }

    /**
     * Compares the file's creation time, read with symbolic links followed because the LinkOption
     * array is empty, against the current clock. For time = 60000 and a file created 90 seconds
     * ago, 90000 >= 60000 gives true; a file created 30 seconds ago gives false.
     */
    public static boolean isOlderThan(File file, long time) throws IOException {
        long creation = Files.readAttributes(file.toPath(), BasicFileAttributes.class, new LinkOption[linkOptionCount]).creationTime().toMillis();
        return System.currentTimeMillis() - creation >= time ? (oldFileResult & 1) != 0 : (newFileResult & 1) != 0;
    }

    /**
     * Searches beside file, in its parent directory, for the first name that does not exist yet.
     * name is a format pattern that gets the counter as its single argument, starting at 0, so a
     * pattern with %d tries 0, then 1, and so on. The pattern must change with the counter,
     * because a fixed name that exists repeats on every pass. A null parent makes each candidate
     * relative to the working directory.
     */
    public static File nextFreeFile(File file, String name) {
        int i = firstFileNumber;
        File basePath = file.getParentFile();
        File newFile;
        do {
            Object[] args = new Object[formatArgCount];
            // args has one slot (formatArgCount 1); the counter goes into slot 0 and is then
            // incremented for the next pass.
            args[formatArgIndex] = i++;
            newFile = new File(basePath, String.format(name, args));
        } while (newFile.exists());
        return newFile;
    }

    @CheckReturnValue
    public static BufferedOutputStream newBufferedOutput(File file, OpenOption... options) throws IOException {
        return new BufferedOutputStream(Files.newOutputStream(file.toPath(), options));
    }

    /**
     * forceFlag is 0, so an existing file is kept and reported as true; only a missing file is
     * created.
     */
    public static boolean createFile(File file) throws IOException {
        return createFileWithParents(file, forceFlag != 0);
    }

    // Bootstrap that links call sites to the string decryption method
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        try {
            // asType adapts the handle it finds to the type the call site asks for, so a signature
            // mismatch shows up here and is wrapped in a RuntimeException whose message carries
            // the name and type.
            return new MutableCallSite(lookup.findStatic(FileUtil.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderNine.decode("", (byte) 71, 70), FileUtil.class.getClassLoader())).asType(methodType));
        } catch (Exception e) {
            throw new RuntimeException(TextDecoder19.decipher("", (byte) 71, 69) + name + StringTableJ.unscramble("", (byte) 71, 66) + methodType.toString(), e);
        }
    }

    /**
     * Copies a resource opened by ByteEncoder.openResource into the file to. A null stream raises
     * IOException naming the path. If createFile fails, the labeled break skips the copy, the
     * stream is closed after the block and false is returned; otherwise the bytes are written and
     * true is returned. An existing target is overwritten, as in copyFile.
     */
    public static boolean extractResource(String path, File to) throws IOException {
        InputStream inputStream = ByteEncoder.openResource(path);
        int skipped;
        notCreated: {
            int extracted;
            try {
                if (inputStream == null) {
                    // Thrown inside the try, so the catch below sees a null stream, and its null
                    // check skips calling close on null.
                    throw new IOException(linkedString0(missingResourceIndex, missingResourceKey ^ missingResourceKeyMask) + path);
                }
                if (!createFile(to)) {
                    skipped = extractFailResult;
                    // Leaves the labeled block past the try and its close, so the stream is closed
                    // at the end of the method instead.
                    break notCreated;
                }
                // writeStream closes only its output; this method owns inputStream and closes it
                // on each path.
                writeStream(inputStream, to);
                extracted = extractResult;
            } catch (Throwable e) {
                if (Collections.singletonList(inputStream).get(extractCloseOnError) != null) {
                    inputStream.close();
                }
                throw e;
            }
            if (Collections.singletonList(inputStream).get(extractClose) != null) {
                inputStream.close();
            }
            return (extracted & 1) != 0;
        }
        if (Collections.singletonList(inputStream).get(extractSkipClose) != null) {
            inputStream.close();
        }
        return (skipped & 1) != 0;
    }

    /**
     * Loads the whole file into memory and encodes it with the standard Base64 alphabet and
     * padding; the bytes of abc give YWJj. Turning the encoder's ASCII bytes into a String relies
     * on the platform charset mapping ASCII unchanged.
     */
    public static String readAsBase64(File file) throws IOException {
        InputStream input = newBufferedInput(file, new OpenOption[base64ReadOptionCount]);
        String encoded;
        try {
            byte[] data = ByteEncoder.readBytes(input);
            encoded = new String(Base64.getEncoder().encode(data));
        } catch (Throwable e) {
            if (Collections.singletonList(input).get(base64CloseOnError) != null) {
                input.close();
            }
            throw e;
        }
        if (Collections.singletonList(input).get(base64Close) != null) {
            input.close();
        }
        return encoded;
    }

    /**
     * Returns the file or directory the class was loaded from, taken from its protection domain's
     * code source. The URL path is percent-decoded with the charset named by linkedString1, so
     * /opt/my%20app/chat.jar becomes /opt/my app/chat.jar; URLDecoder also turns a plus sign into
     * a space.
     */
    public static File getCodeLocation(Class<?> clazz) {
        try {
            String path = URLDecoder.decode(clazz.getProtectionDomain().getCodeSource().getLocation().getPath(), linkedString1(charsetIndex, charsetKey ^ charsetKeyMask));
            return new File(path);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    // Decrypts the string at the given index once and caches it
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with two constants to get the 64 bits of DES key material.
        long xorKey = key ^ 0x55L ^ 0x1986fc2412afb707L;

        // Decrypts only on the first request for an index; later calls return the cached text, and
        // their key argument has no effect.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(StringDecoderH.decrypt("", (byte) 90, 68));
            }

            // Splits xorKey into eight big-endian bytes: keyBytes[0] is the top byte, and for i =
            // 1 shifting left by 8 drops the top byte so >>> 56 picks the next one, down to the
            // lowest byte at i = 7.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (xorKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (xorKey << (i * 8) >>> 56);
            }

            // Decrypts with an IV of eight zero bytes; the plaintext of the Base64-decoded slot is
            // read as UTF-8.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String string = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
            decodedStrings[index] = string;
        }
        return decodedStrings[index];
    }

    // Fills the table of encrypted strings
    private static void loadStrings() {
        try {
            // keyCached keeps the seed; XORing it with the same constant used in a() gives key
            // material, which is split into bytes the same way.
            keyCached = -8070049763654430418L;
            long xorKey = keyCached ^ 0x1986fc2412afb707L;

            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (xorKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (xorKey << (i * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // The loop runs once, for i = 0, which writes all four slots.
            int count = 1;
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0:
                        encodedStrings[0] = StringVault.decode("", (byte) 11, 70);
                        encodedStrings[1] = StringDecoderH.decode("", (byte) 11, 70);
                        encodedStrings[2] = StringPool.unmask("", (byte) 11, 65);
                        encodedStrings[3] = StringStore.decipher("", (byte) 11, 69);
                        break;
                    case 1:
                        encodedStrings[0] = StringBank.decipher("", (byte) 11, 69);
                        encodedStrings[1] = StringArchive.unshift("", (byte) 11, 67);
                        encodedStrings[2] = StringLedger.unscramble("", (byte) 11, 66);
                        encodedStrings[3] = StringDecoderH.unmask("", (byte) 11, 65);
                        break;
                    case 2:
                        encodedStrings[0] = StringRegistry.decipher("", (byte) 11, 69);
                        break;
                    case 4:
                        encodedStrings[0] = StringCatalog.unscramble("", (byte) 11, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            // rethrow throws t unchanged; a throwable that is not an Error is then wrapped by the
            // JVM in ExceptionInInitializerError because this runs during static initialization.
            throw rethrow(t);
        }
    }

    @CheckReturnValue
    public static BufferedInputStream newBufferedInput(File file, OpenOption... options) throws IOException {
        return new BufferedInputStream(Files.newInputStream(file.toPath(), options));
    }

    /**
     * Copies ins into the file outs, which the default open options create or truncate, and closes
     * only the output. Closing flushes the buffered tail, so without it the last bytes could stay
     * unwritten. The caller keeps ownership of ins.
     */
    public static void writeStream(InputStream ins, File outs) throws IOException {
        BufferedOutputStream out = newBufferedOutput(outs, new OpenOption[writeOptionCount]);
        try {
            ByteEncoder.copy(ins, out);
        } catch (Throwable e) {
            if (Collections.singletonList(out).get(writeCloseOnError) != null) {
                out.close();
            }
            throw e;
        }
        if (Collections.singletonList(out).get(writeClose) != null) {
            out.close();
        }
    }

    /**
     * Feeds the file through ByteEncoder.hash with the caller's digest and returns its string
     * form, closing the input on both paths.
     */
    public static String hashFile(File file, MessageDigest digest) throws IOException {
        BufferedInputStream in = newBufferedInput(file, new OpenOption[hashReadOptionCount]);
        String hash;
        try {
            hash = ByteEncoder.hash(in, digest);
        } catch (Throwable e) {
            if (Collections.singletonList(in).get(hashCloseOnError) != null) {
                in.close();
            }
            throw e;
        }
        if (Collections.singletonList(in).get(hashClose) != null) {
            in.close();
        }
        return hash;
    }

    /**
     * Drops the last part of the file name: it splits with the pattern from linkedString2 at index
     * 1 and rejoins the rest with the separator from linkedString3 at index 2. A name that splits
     * into one part comes back whole; if it splits into p0, p1 and p2, the result is p0 and p1
     * joined, without p2. String.split discards trailing empty parts, which affects names that end
     * in the separator.
     */
    public static String getBaseName(File file) {
        String name = file.getName();
        String[] split = name.split(linkedString2(splitIndex & splitIndexMask, splitKey));
        if (split.length == singlePartLength) {
            return name;
        }
        // Copies indices from baseNameStart, 0, up to but not including length minus
        // extensionParts, 1.
        return String.join(linkedString3(joinIndex, joinKey ^ joinKeyMask), Arrays.copyOfRange(split, baseNameStart, split.length - extensionParts));
    }

    /**
     * Deletes depth first, children before their directory, since File.delete removes only empty
     * directories. listFiles returns null when the directory cannot be read, and then no children
     * are removed. The child results are ignored, so the return value is that of the final delete,
     * which is false if anything was left inside.
     */
    public static boolean deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (int index = firstChildIndex; index < children.length; index++) {
                    deleteRecursively(children[index]);
                }
            }
        }
        return dir.delete();
    }

    /**
     * With force false, an existing file is left alone and true is returned. Otherwise missing
     * parent directories are made first, and createNewFile decides the result; it returns false
     * when the file already exists, so force on an existing file gives false.
     */
    public static boolean createFileWithParents(File file, boolean force) throws IOException {
        if (force || !file.exists()) {
            File parentFile = file.getParentFile();
            // A null parent, as for a bare name, skips directory creation; a parent that cannot be
            // made gives false without trying the file.
            if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                return createFailResult != 0;
            }
            return file.createNewFile();
        }
        return existingFileResult != 0;
    }

    /**
     * The cast to the type parameter is unchecked and erased, so any throwable, checked or not,
     * leaves unchanged while the signature declares none; the return type lets callers write throw
     * rethrow(t).
     */
    private static <U extends Throwable> RuntimeException rethrow(Throwable u) throws U {
        throw (U) u;
    }

    /**
     * Looks up the static bootstrap method of this class once and stores it in cell 1. A failed
     * lookup is stored as a LinkageError, converted by failure for reflective exceptions, and
     * get() throws it again on every later call instead of retrying.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(1);
        if (callSiteCache == null) {
            try {
                callSiteCache =  CallSiteCache.keep(1, MethodHandles.lookup().findStatic(FileUtil.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException re) {
                callSiteCache = CallSiteCache.keep(1, null, CallSiteCache.failure(re));
            } catch (LinkageError le) {
                callSiteCache =  CallSiteCache.keep(1, null, le);
            }
        }
        return (MethodHandle) callSiteCache.get();
    }

    private static MethodType bootstrapType() {
        // Lookup, String and MethodType to Object, the signature of bootstrap.
        Class<?>[] parameterTypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameterTypes);
    }

    private static MethodType siteType() {
        // int and long to String, the shape of a() and of each linkedString method, and the type
        // that site checks the new call site against.
        Class<?>[] classArray = {int.class, long.class};
        return MethodType.methodType(String.class, classArray);
    }

    /**
     * Builds the call site once, by calling the bootstrap handle with a lookup, a name and
     * siteType, and stores it in cell 0. linkedString1 to linkedString3 do the same with cells 2,
     * 3 and 4, leaving cell 1 to bootstrapHandle. A BootstrapMethodError from site is a
     * LinkageError, so it too is cached and thrown again by get().
     */
    private static String linkedString0(int i, long j) {
        CallSiteCache callSite = CallSiteCache.cells.get(0);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                callSite = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            // The String cast fixes the return type of the exact invocation, which must match the
            // target's int and long to String type or a WrongMethodTypeException follows; pass
            // hands any thrown error on unchanged.
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Same pattern as linkedString0 with cell 2; getCodeLocation calls it for the charset name.
     */
    private static String linkedString1(int i, long j) {
        CallSiteCache callSite = CallSiteCache.cells.get(2);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                callSite = CallSiteCache.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Same pattern with cell 3; getBaseName calls it for the split pattern.
     */
    private static String linkedString2(int i, long j) {
        CallSiteCache callSite = CallSiteCache.cells.get(3);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                callSite = CallSiteCache.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Same pattern with cell 4; getBaseName calls it for the join separator.
     */
    private static String linkedString3(int i, long j) {
        CallSiteCache callSite = CallSiteCache.cells.get(4);
        if (callSite == null) {
            try {
                callSite = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                callSite = CallSiteCache.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(i, j);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Holds either a linked object or the LinkageError that linking produced, so a cell records
     * success or failure once.
     */
    private static final class CallSiteCache {
        final Object object;
        final LinkageError error;
        /**
         * Five cells: 0, 2, 3 and 4 for the string call sites, and 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(5);

        CallSiteCache(Object object, LinkageError linkageError) {
            this.object = object;
            this.error = linkageError;
        }

        static CallSiteCache keep(int n, Object object, LinkageError linkageError) {
            // Only the first entry stored in a cell is kept; a thread that loses the race gets the
            // winner's entry back, so all callers share one call site or one error.
            cells.compareAndSet(n, null, new CallSiteCache(object, linkageError));
            return cells.get(n);
        }

        Object get() {
            // A stored error is thrown again on every access, so a failed link is not retried.
            if (this.error != null) {
                throw this.error;
            }
            return this.object;
        }

        /**
         * Invokes the bootstrap handle and accepts the result only if it is a CallSite whose
         * target type equals the requested type at objectArray[2]. Errors pass unchanged, while
         * other throwables, including the ClassCastException and WrongMethodTypeException raised
         * here, are wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object o = methodHandle.invokeWithArguments(objectArray);
                if (!(o instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)o).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return o;
            }
            catch (Error runtime) {
                throw runtime;
            }
            catch (Throwable runtime) {
                throw new BootstrapMethodError(runtime);
            }
        }

        /**
         * Refuses handles with fewer than two parameters or without a Lookup first parameter. It
         * invokes the handle and passes the result through an identity handle for the class at
         * objectArray[2], so a result of another type fails instead of being returned.
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError: a LinkageError cause is
         * returned as it is; IllegalAccessException, NoSuchMethodException and
         * NoSuchFieldException become IllegalAccessError, NoSuchMethodError and NoSuchFieldError;
         * anything else becomes IncompatibleClassChangeError. The new error's cause is the
         * original cause, or the exception itself when it has none.
         */
        static LinkageError failure(ReflectiveOperationException reflective) {
            if (reflective.getCause() instanceof LinkageError) {
                return (LinkageError) reflective.getCause();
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

        /**
         * Same unchecked rethrow as rethrow, letting the throwable from invokeExact escape without
         * being wrapped.
         */
        static <U extends Throwable> RuntimeException pass(Throwable error) throws U {
            throw (U)error;
        }
    }
}
