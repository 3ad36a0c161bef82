/*
 * Deletes files for a chat plugin context: removeDuplicates scans a directory for other jar files
 * whose YAML resource holds the same identifier as ctx and deletes them, and deleteExpired walks a
 * file tree deleting files that FileAgeChecker.isOlderThan reports older than fileAgeLimit. The
 * jar entry path, file suffix, YAML key and log texts are fetched at run time through
 * decodeString0 to decodeString11, each passing a slot index and a 64-bit key. Each of those
 * methods links its own MutableCallSite once, through bootstrapCallSite, whose target is the
 * private static a. That method decrypts the Base64 text in decodedStrings[slot] and caches the
 * result in decodedCache. The static initializer must finish first: it computes the slot indices
 * and keys, allocates decodedCache and fills decodedStrings.
 */
package com.prisarel.chat;

import org.yaml.snakeyaml.Yaml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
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
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Every field and method is static, so slot indices, caches and linked call sites are shared by
 * all callers in the class loader.
 */
public class FileCleaner {

    private static final long cacheTtlMillis = 2592000000L;
    /**
     * Shared parser used by readYamlFromJar; being final, it gets its single assignment at the end
     * of the static block.
     */
    private static final Yaml yamlReader;

    /**
     * Index handed to Collections.singletonList(...).get in readYamlFromJar; it evaluates to 0,
     * the only index a one-element list accepts, so any other value would make the close check
     * throw IndexOutOfBoundsException.
     */
    private static int streamCloseIndex = Integer.reverse(0);
    /**
     * (x >>> n | x << ~n + 1) rotates x right by n, since ~n + 1 equals -n; & ~0 changes nothing,
     * and rotating 0 gives 0.
     */
    private static int jarCloseIndex = (0 >>> 183 | 0 << ~183 + 1) & ~0;
    private static int streamErrorCloseIndex = Integer.reverse(0);
    private static int missingEntryCloseIndex;
    private static int jarErrorCloseIndex;
    /**
     * Age threshold passed to FileAgeChecker.isOlderThan in deleteExpired; its value is set in the
     * static block.
     */
    private static long fileAgeLimit;
    /**
     * Each Index field selects a slot 0 to 11 of decodedStrings and decodedCache, and the paired
     * Key field, XORed with its Mask where one exists, is the long handed to a() for that slot.
     */
    private static int deletePrefixIndex;
    private static long deletePrefixKey;
    private static long deletePrefixMask;
    private static int deleteSuffixIndex;
    private static long deleteSuffixKey;
    private static long deleteSuffixMask;
    private static int primaryPathIndex;
    private static long primaryPathKey;
    private static long primaryPathMask;
    private static int secondaryPathIndex;
    private static long secondaryPathKey;
    private static long secondaryPathMask;
    private static int suffixIndex;
    private static int suffixIndexMask;
    private static long suffixKey;
    private static int nameEntryIndex;
    private static long nameEntryKey;
    private static int deleteFailPrefixIndex;
    private static int deleteFailPrefixIndexMask;
    private static long deleteFailPrefixKey;
    private static int deleteFailSuffixIndex;
    private static long deleteFailSuffixKey;
    private static long deleteFailSuffixMask;
    private static int readErrorPrefixIndex;
    private static long readErrorPrefixKey;
    private static long readErrorPrefixMask;
    private static int readErrorInfixIndex;
    private static long readErrorInfixKey;
    private static int readErrorSuffixIndex;
    private static long readErrorSuffixKey;
    private static int scanErrorIndex;
    private static long scanErrorKey;
    /**
     * Set at the start of initDecodedStrings and XORed there with the same constant that a() mixes
     * into its keys.
     */
    private static long keySeed;

    // ================================= [DECODER] =================================

    private static String[] decodedStrings = new String[12];

    private static void initDecodedStrings() {
        try {
            keySeed = 7088445877582186722L;
            // The long is split big-endian into the eight key bytes below, byte k being (l << 8k)
            // >>> 56; k = 0 takes the top byte.
            long l = keySeed ^ 0x974f7c83934eb100L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            DESKeySpec desKeySpec = new DESKeySpec(new byte[] {
                    (byte) (l >>> 56),
                    (byte) (l << 8 >>> 56),
                    (byte) (l << 16 >>> 56),
                    (byte) (l << 24 >>> 56),
                    (byte) (l << 32 >>> 56),
                    (byte) (l << 40 >>> 56),
                    (byte) (l << 48 >>> 56),
                    (byte) (l << 56 >>> 56)
            });
            SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);
            // All-zero 8-byte IV, as in a().
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            // With size 1 the loop runs once with i = 0, so case 0 supplies all twelve slots.
            int size = 1;
            // the last argument of each decoder call is the character of that decoder method's name
            for (int i = 0; i < size; i++) {
                switch (i) {
                    case 0:
                        decodedStrings[0] = StringDecoder10.C("", (byte) 89, 67);
                        decodedStrings[1] = FormatStringDecoderD.A("", (byte) 89, 65);
                        decodedStrings[2] = FormatStringDecoderB.E("", (byte) 89, 69);
                        decodedStrings[3] = FormatStringDecoderD.D("", (byte) 89, 68);
                        decodedStrings[4] = StringDecoder.A("", (byte) 89, 65);
                        decodedStrings[5] = StringCipherC.D("", (byte) 89, 68);
                        decodedStrings[6] = StringDecryptorI.D("", (byte) 89, 68);
                        decodedStrings[7] = StringDecoder19.D("", (byte) 89, 68);
                        decodedStrings[8] = StringDecoder14.E("", (byte) 89, 69);
                        decodedStrings[9] = FormatStringDecoderB.D("", (byte) 89, 68);
                        decodedStrings[10] = StringCipherF.B("", (byte) 89, 66);
                        decodedStrings[11] = FormatStringDecoderA.A("", (byte) 89, 65);
                        break;
                    case 1:
                        decodedStrings[0] = StringDecoder15.F("", (byte) 89, 70);
                        decodedStrings[1] = StringCipherD.A("", (byte) 89, 65);
                        decodedStrings[2] = StringDecoder18.E("", (byte) 89, 69);
                        decodedStrings[3] = StringPoolD.F("", (byte) 89, 70);
                        decodedStrings[4] = StringDecryptorB.A("", (byte) 89, 65);
                        decodedStrings[5] = FormatStringDecoderB.C("", (byte) 89, 67);
                        decodedStrings[6] = StringDecoder20.A("", (byte) 89, 65);
                        decodedStrings[7] = StringDecryptorB.C("", (byte) 89, 67);
                        decodedStrings[8] = StringDecoder10.E("", (byte) 89, 69);
                        decodedStrings[9] = StringPoolD.D("", (byte) 89, 68);
                        decodedStrings[10] = StringPoolH.A("", (byte) 89, 65);
                        decodedStrings[11] = FormatStringDecoderF.C("", (byte) 89, 67);
                        break;
                    case 2:
                        decodedStrings[0] = MethodDescriptorDecoder.F("", (byte) 89, 70);
                        break;
                    case 4:
                        decodedStrings[0] = StringDecoder18.A("", (byte) 89, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // rethrow lets a checked failure leave undeclared; thrown from the static initializer,
            // a non-Error exception surfaces as ExceptionInInitializerError and the class cannot
            // be used afterwards.
            throw rethrow(throwable);
        }
    }

    /**
     * Decrypted texts indexed like decodedStrings; a null entry marks a slot not yet decoded.
     */
    private static String[] decodedCache;

    static {
        // Rotating 0 gives 0, so this index and the next are 0 like the other close indices.
        missingEntryCloseIndex = (0 >>> 158 | 0 << ~158 + 1) & ~0;
        jarErrorCloseIndex = 0 >>> 28 | 0 << ~28 + 1;
        fileAgeLimit = Long.reverse(5486945274691584L);
        // Integer.reverse(0) is 0, so the delete log prefix uses slot 0; on the next index line
        // reverse(Integer.MIN_VALUE) moves bit 31 to bit 0 and gives slot 1.
        deletePrefixIndex = Integer.reverse(0);
        deletePrefixKey = Long.reverse(5121291464955722310L);
        deletePrefixMask = Long.reverse(-6773413839565225984L);
        deleteSuffixIndex = Integer.reverse(Integer.MIN_VALUE);
        deleteSuffixKey = Long.reverse(5121291464955722310L);
        deleteSuffixMask = Long.reverse(-6773413839565225984L);
        // Rotate right by 115 mod 32 = 19: 1048576 is 2^20, so 2^20 >>> 19 is 2, and the left
        // shift by 13 overflows to 0; the primary path uses slot 2.
        primaryPathIndex = (1048576 >>> 115 | 1048576 << -115) & ~0;
        primaryPathKey = Long.reverse(5121291464955722310L);
        primaryPathMask = Long.reverse(-6773413839565225984L);
        // reverse(0xC0000000) sets bits 0 and 1, giving slot 3.
        secondaryPathIndex = Integer.reverse(-1073741824);
        secondaryPathKey = Long.reverse(5121291464955722310L);
        secondaryPathMask = Long.reverse(-6773413839565225984L);
        // reverse(0x20000000) gives 4; the mask on the next line rotates -1 and stays -1, so
        // suffixIndex & suffixIndexMask is still 4.
        suffixIndex = Integer.reverse(536870912);
        suffixIndexMask = -1 >>> 155 | -1 << ~155 + 1;
        suffixKey = Long.reverse(-1940352750761215418L);
        // reverse(0xA0000000) sets bits 0 and 2, giving 5; the later index fields continue with 6,
        // 7, 8, 9, 10 and 11 for scanErrorIndex, so each decodeStringN call reads its own slot.
        nameEntryIndex = Integer.reverse(-1610612736);
        nameEntryKey = Long.reverse(-1940352750761215418L);
        deleteFailPrefixIndex = Integer.reverse(1610612736);
        deleteFailPrefixIndexMask = (-1 >>> 244 | -1 << ~244 + 1) & ~0;
        deleteFailPrefixKey = Long.reverse(-1940352750761215418L);
        // 56 rotated right by 67 mod 32 = 3 is 7; the left part 56 << 29 overflows to 0.
        deleteFailSuffixIndex = 56 >>> 67 | 56 << ~67 + 1;
        deleteFailSuffixKey = Long.reverse(5121291464955722310L);
        deleteFailSuffixMask = Long.reverse(-6773413839565225984L);
        readErrorPrefixIndex = (33554432 >>> 118 | 33554432 << -118) & ~0;
        readErrorPrefixKey = Long.reverse(5121291464955722310L);
        readErrorPrefixMask = Long.reverse(-6773413839565225984L);
        readErrorInfixIndex = Integer.reverse(-1879048192);
        readErrorInfixKey = Long.reverse(-1940352750761215418L);
        // ~8 + 1 is -8, so this rotates 2560 right by 8: 2560 >>> 8 is 10 and 2560 << 24 loses
        // every set bit, giving slot 10.
        readErrorSuffixIndex = 2560 >>> 8 | 2560 << ~8 + 1;
        readErrorSuffixKey = Long.reverse(-1940352750761215418L);
        scanErrorIndex = Integer.reverse(-805306368);
        scanErrorKey = Long.reverse(-1940352750761215418L);
        // Must exist before initDecodedStrings runs and before any decodeStringN call reaches a(),
        // which indexes it.
        decodedCache = new String[12];
        initDecodedStrings();
        yamlReader = new Yaml();
    }

    // looked up by its name "a" from bootstrapCallSite
    private static String a(int id, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key, such as primaryPathKey ^ primaryPathMask, is XORed with 0x45 and the
        // constant also used in initDecodedStrings, so slots that share a key and mask get the
        // same key bytes.
        long derivedKey = key ^ 0x45L ^ 0x974f7c83934eb100L;
        // Only a slot whose cache entry is still null is decrypted; later calls return the stored
        // String without touching the cipher.
        if (decodedCache[id] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failure to obtain the cipher or key factory becomes an unchecked
                // RuntimeException that does not carry the original exception.
                throw new RuntimeException(StringDecoder19.A("", (byte) 29, 65));
            }
            // Key bytes are taken big-endian from derivedKey, as in initDecodedStrings.
            DESKeySpec desKeySpec = new DESKeySpec(new byte[] {
                    (byte) (derivedKey >>> 56),
                    (byte) (derivedKey << 8 >>> 56),
                    (byte) (derivedKey << 16 >>> 56),
                    (byte) (derivedKey << 24 >>> 56),
                    (byte) (derivedKey << 32 >>> 56),
                    (byte) (derivedKey << 40 >>> 56),
                    (byte) (derivedKey << 48 >>> 56),
                    (byte) (derivedKey << 56 >>> 56)
            });
            SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored text, decrypts it and reads the result as UTF-8; padding
            // or block-size errors leave a() and reach the caller of the decode method.
            decodedCache[id] = new String(cipher.doFinal(Base64.getDecoder().decode(decodedStrings[id])),
                    StandardCharsets.UTF_8);
        }
        return decodedCache[id];
    }

    public static void removeDuplicates(ChatContext<?> ctx, File chatDir) {
        String databaseLink;
        // The YAML resource path read from each jar depends on the database kind: slot 2 for
        // PRIMARY, slot 3 for any other value.
        if (ctx.getSettings().getDatabaseKind() == DatabaseKind.PRIMARY) {
            databaseLink = decodeString0(primaryPathIndex, primaryPathKey ^ primaryPathMask);
        } else {
            databaseLink = decodeString1(secondaryPathIndex, secondaryPathKey ^ secondaryPathMask);
        }
        // Files whose name equals this plugin's own file name are skipped, so a file of that name
        // in chatDir is never read or deleted.
        String owner = ctx.getPlugin().getFile().getName();
        try {
            File[] files = chatDir.listFiles();
            // listFiles returns null when chatDir is not a directory or cannot be read; nothing is
            // done then.
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (!file.isDirectory()) {
                    String fileName = file.getName();
                    // Only regular files ending in the slot 4 suffix are read. This decode runs
                    // outside the inner try, so a failure here lands in the outer catch and ends
                    // the whole scan.
                    if (owner.equals(fileName) || !fileName.endsWith(decodeString2(suffixIndex & suffixIndexMask, suffixKey))) {
                        continue;
                    }
                    try {
                        Map<String, Object> map = readYamlFromJar(file, databaseLink);
                        // null means the entry is missing or the YAML document was empty.
                        if (map == null) {
                            continue;
                        }
                        // The value under the slot 5 key must be a String; any other type throws
                        // ClassCastException, which the inner catch handles, and the file is kept.
                        String link = (String) map.get(decodeString3(nameEntryIndex, nameEntryKey));
                        // Calling equals on the context identifier makes a missing key (null link)
                        // compare false. A successful delete is silent; only a failed one is
                        // logged and deferred.
                        if (ctx.getIdentifier().equals(link) && !file.delete()) {
                            if (EntryStore.isDebug()) {
                                Logger2.warn(decodeString4(deleteFailPrefixIndex & deleteFailPrefixIndexMask, deleteFailPrefixKey)
                                        + fileName + decodeString5(deleteFailSuffixIndex, deleteFailSuffixKey ^ deleteFailSuffixMask));
                            }
                            // Falls back to removal at normal JVM shutdown.
                            file.deleteOnExit();
                        }
                    } catch (Throwable throwable) {
                        // Per-file failures are swallowed so one unreadable jar does not stop the
                        // scan; the message is logged only in debug mode.
                        if (EntryStore.isDebug()) {
                            Logger2.warn(decodeString6(readErrorPrefixIndex, readErrorPrefixKey ^ readErrorPrefixMask)
                                    + throwable.getMessage() + decodeString7(readErrorInfixIndex, readErrorInfixKey)
                                    + fileName + decodeString8(readErrorSuffixIndex, readErrorSuffixKey));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Reached by failures outside the per-file try, such as the suffix decode or a
            // SecurityException from listing; logged with a stack trace whether or not debug is
            // on.
            e.printStackTrace();
            Logger2.warn(decodeString9(scanErrorIndex, scanErrorKey));
        }
    }

    /**
     * Returns the top-level YAML mapping stored at path inside jarFile, or null when path is null,
     * the entry is absent or the document is empty. Stream and jar are closed on every exit,
     * stream first, in the same order try-with-resources would use.
     */
    @Nullable
    public static Map<String, Object> readYamlFromJar(File jarFile, String path) {
        try {
            if (path != null) {
                // A file that is not a valid zip makes this throw, and rethrow passes that
                // IOException to the caller undeclared.
                JarFile jar = new JarFile(jarFile);
                // Breaking out of this labeled block skips the success return and lands on the jar
                // close below, after which null is returned.
                missingEntry: {
                    Map<String, Object> map;
                    try {
                        JarEntry entry = jar.getJarEntry(path);
                        if (entry == null) {
                            break missingEntry;
                        }
                        InputStream stream = jar.getInputStream(entry);
                        try {
                            // The cast checks only Map at run time: a list or scalar document
                            // throws ClassCastException here, which closes stream and jar and
                            // propagates; keys are never checked to be Strings.
                            map = (Map<String, Object>) yamlReader.load(stream);
                        } catch (Throwable e) {
                            // closes only when the stream is not null
                            if (Collections.singletonList(stream).get(streamErrorCloseIndex) != null) {
                                stream.close();
                            }
                            throw e;
                        }
                        // Collections.singletonList(x).get(0) != null is just x != null, given the
                        // close indices are 0.
                        if (Collections.singletonList(stream).get(streamCloseIndex) != null) {
                            stream.close();
                        }
                    } catch (Throwable e) {
                        // On any failure inside, including an error while closing the stream, the
                        // jar is closed before the throwable is rethrown.
                        if (Collections.singletonList(jar).get(jarErrorCloseIndex) != null) {
                            jar.close();
                        }
                        throw e;
                    }
                    if (Collections.singletonList(jar).get(jarCloseIndex) != null) {
                        jar.close();
                    }
                    return map;
                }
                if (Collections.singletonList(jar).get(missingEntryCloseIndex) != null) {
                    jar.close();
                }
            }
            return null;
        } catch (Throwable throwable) {
            // Checked exceptions such as IOException reach the caller unchanged although none are
            // declared; removeDuplicates catches them per file.
            throw rethrow(throwable);
        }
    }

    /**
     * Recursively deletes files that FileAgeChecker.isOlderThan reports older than fileAgeLimit;
     * directories are descended into through cleanDirectory but never deleted themselves, even
     * when left empty.
     */
    public static void deleteExpired(ChatContext<?> ctx, File file) throws IOException {
        if (file.isDirectory()) {
            cleanDirectory(ctx, file);
            return;
        }
        if (!FileAgeChecker.isOlderThan(file, fileAgeLimit)) {
            return;
        }
        // The log line is written before the delete attempt, so it appears even when the delete
        // fails.
        if (EntryStore.isDebug()) {
            Logger2.info(decodeString10(deletePrefixIndex, deletePrefixKey ^ deletePrefixMask) + file
                    + decodeString11(deleteSuffixIndex, deleteSuffixKey ^ deleteSuffixMask));
        }
        // A failed delete is deferred to normal JVM shutdown rather than reported.
        if (!file.delete()) {
            file.deleteOnExit();
        }
    }

    /**
     * Visits each child once, in listFiles order, through mutual recursion with deleteExpired; a
     * null listing for an unreadable or vanished directory ends this branch quietly.
     */
    private static void cleanDirectory(ChatContext<?> ctx, File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteExpired(ctx, file);
        }
    }

    /**
     * At call sites T is inferred as RuntimeException, so any Throwable can be thrown without a
     * throws clause. It never returns; callers write throw rethrow(x) only so the compiler sees
     * the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Bootstrap for the decode call sites: finds the static target with a type parsed from a
     * descriptor string, adapts it to the requested type with asType and wraps it in a
     * MutableCallSite.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup caller, String dynamicMethodName, MethodType type) {
        try {
            return new MutableCallSite(caller.findStatic(FileCleaner.class, new String(new byte[]{(byte) 97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(FormatStringDecoderA.B("", (byte) 83, 66), FileCleaner.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Lookup or type failures become a RuntimeException naming the site and type, which
            // Linker.site then wraps in BootstrapMethodError.
            throw new RuntimeException(StringDecoder12.D("", (byte) 83, 68) + dynamicMethodName + StringCipherD.F("", (byte) 83, 70) + type.toString(), e);
        }
    }

    /**
     * Links cell 0 of Linker.cells once and invokes its target with (index, key). The first stored
     * result wins, and a link failure is stored too, so later calls rethrow the same LinkageError
     * instead of relinking.
     */
    private static String decodeString0(int index, long key) {
        Linker linked = Linker.cells.get(0);
        if (linked == null) {
            try {
                // Calls the bootstrap handle with this class's lookup, an empty site name and the
                // (int, long) -> String type, then stores the checked call site.
                linked = Linker.keep(0, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteMethodType()), null);
            } catch (LinkageError error) {
                linked = Linker.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to match the target exactly: the (String)
            // cast and the int and long arguments make it (int, long) -> String, which Linker.site
            // already checked.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Linker.pass rethrows decryption errors such as BadPaddingException unchanged and
            // undeclared.
            throw Linker.pass(thrown);
        }
    }

    /**
     * Caches in cell 1, shared by all twelve decode methods, a handle to a static method of this
     * class of type bootstrapMethodType(); a ReflectiveOperationException is converted by
     * Linker.failure so it can be stored as a LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        Linker linked = Linker.cells.get(1);
        if (linked == null) {
            try {
                linked = Linker.keep(1,
                        MethodHandles.lookup().findStatic(FileCleaner.class, "", bootstrapMethodType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linker.keep(1, null, Linker.failure(error));
            } catch (LinkageError error) {
                linked = Linker.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Same shape as bootstrapCallSite: (Lookup, String, MethodType) -> Object.
     */
    private static MethodType bootstrapMethodType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The type every decode call site must have; Linker.site compares the linked target against
     * it, and it matches the (int, long) -> String signature of a().
     */
    private static MethodType siteMethodType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking and invocation as decodeString0, using cell 2; decodeString2 to decodeString11
     * follow with cells 3 to 12.
     */
    private static String decodeString1(int index, long key) {
        Linker linked = Linker.cells.get(2);
        if (linked == null) {
            try {
                linked = Linker.keep(2, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteMethodType()), null);
            } catch (LinkageError error) {
                linked = Linker.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }

    /**
     * Called once per candidate file with the suffix slot; after the first call only the stored
     * call site in cell 3 is used.
     */
    private static String decodeString2(int index, long key) {
        Linker linked = Linker.cells.get(3);
        if (linked == null) {
            try {
                linked = Linker.keep(3, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteMethodType()), null);
            } catch (LinkageError error) {
                linked = Linker.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }

    private static String decodeString3(int index, long key) {
        Linker linked = Linker.cells.get(4);
        if (linked == null) {
            try {
                linked = Linker.keep(4, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteMethodType()), null);
            } catch (LinkageError error) {
                linked = Linker.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }

    private static String decodeString4(int index, long key) {
        Linker linked = Linker.cells.get(5);
        if (linked == null) {
            try {
                linked = Linker.keep(5, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteMethodType()), null);
            } catch (LinkageError error) {
                linked = Linker.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }

    private static String decodeString5(int index, long key) {
        Linker linked = Linker.cells.get(6);
        if (linked == null) {
            try {
                linked = Linker.keep(6, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteMethodType()), null);
            } catch (LinkageError error) {
                linked = Linker.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }

    private static String decodeString6(int index, long key) {
        Linker linked = Linker.cells.get(7);
        if (linked == null) {
            try {
                linked = Linker.keep(7, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteMethodType()), null);
            } catch (LinkageError error) {
                linked = Linker.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }

    private static String decodeString7(int index, long key) {
        Linker linked = Linker.cells.get(8);
        if (linked == null) {
            try {
                linked = Linker.keep(8, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteMethodType()), null);
            } catch (LinkageError error) {
                linked = Linker.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }

    private static String decodeString8(int index, long key) {
        Linker linked = Linker.cells.get(9);
        if (linked == null) {
            try {
                linked = Linker.keep(9, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteMethodType()), null);
            } catch (LinkageError error) {
                linked = Linker.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }

    private static String decodeString9(int index, long key) {
        Linker linked = Linker.cells.get(10);
        if (linked == null) {
            try {
                linked = Linker.keep(10, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteMethodType()), null);
            } catch (LinkageError error) {
                linked = Linker.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }

    private static String decodeString10(int index, long key) {
        Linker linked = Linker.cells.get(11);
        if (linked == null) {
            try {
                linked = Linker.keep(11, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteMethodType()), null);
            } catch (LinkageError error) {
                linked = Linker.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }

    /**
     * Uses cell 12, the last of the 13 cells Linker allocates.
     */
    private static String decodeString11(int index, long key) {
        Linker linked = Linker.cells.get(12);
        if (linked == null) {
            try {
                linked = Linker.keep(12, Linker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteMethodType()), null);
            } catch (LinkageError error) {
                linked = Linker.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }

    /**
     * Write-once store for linking results: each cell holds either a linked value or the
     * LinkageError from linking it. Cell 1 holds the bootstrap handle; cells 0 and 2 to 12 hold
     * the call sites of decodeString0 to decodeString11.
     */
    private static final class Linker {
        static final AtomicReferenceArray<Linker> cells;
        final Object value;
        final LinkageError error;

        Linker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linker keep(int index, Object value, LinkageError error) {
            // compareAndSet installs only into an empty cell; a losing thread's new Linker is
            // dropped and it reads back the winner, so all threads share one value per cell.
            cells.compareAndSet(index, null, new Linker(value, error));
            return cells.get(index);
        }

        /**
         * Replays a stored failure by throwing the same error object each time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a bootstrap handle with (lookup, name, type) and checks that it returned a CallSite
         * whose target type equals args[2]; any non-Error failure, including those two checks,
         * becomes BootstrapMethodError.
         */
        static Object site(MethodHandle m, Object... args) {
            try {
                Object site = m.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a handle with at least two parameters and a Lookup first, invokes it with args,
         * and passes the result through an identity handle for the class in args[2], which casts
         * it to that class.
         */
        static Object constant(MethodHandle m, Object... args) {
            try {
                if (m.type().parameterCount() < 2 || m.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(m.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A LinkageError cause is returned as is; otherwise IllegalAccessException gives
         * IllegalAccessError, NoSuchMethodException NoSuchMethodError, NoSuchFieldException
         * NoSuchFieldError, and any other kind IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException failure) {
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) {
                error = new IllegalAccessError(failure.getMessage());
            }
            if (failure instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(failure.getMessage());
            }
            if (failure instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(failure.getMessage());
            }
            // The cause points at the original cause when there is one, else at the reflective
            // exception itself.
            error.initCause(failure.getCause() == null ? failure : failure.getCause());
            return error;
        }

        /**
         * Same undeclared rethrow as FileCleaner.rethrow, used by the decode methods.
         */
        static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
            throw (T) failure;
        }

        static {
            // 13 cells: one for the bootstrap handle plus one per decode method.
            cells = new AtomicReferenceArray<>(13);
        }
    }

}
