/*
 * Removes aged files from a directory tree and deletes other plugin jars in a folder that report
 * the same name as the running platform, with every log string and lookup key held as ciphertext.
 * cleanPath walks the tree depth-first through cleanDirectory and deletes each regular file that
 * FileUtil reports as older than thirty days, falling back to deleteOnExit when deletion fails.
 * cleanOldVersions scans one folder, reads a YAML resource from each candidate jar through
 * readYamlFromJar, and deletes jars whose value under a decrypted key equals platform.getName().
 * Each decrypted string comes from a decryptSite method, which links a call site once, caches it
 * or its linkage error in a Linkage cell, and invokes its target with an index and a key. a()
 * decrypts entries of encodedStrings with a DES key spec and memoizes them, so the static
 * initializer must size both arrays before loadEncryptedStrings fills them.
 */
package com.prisarel.chat;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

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
import java.security.spec.KeySpec;
import java.util.Base64;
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
 * All members are static; the shared state is the two string arrays, the key fields and the
 * Linkage cells.
 */
public class JarCleaner {

    /**
     * Stored as a long because 2,592,000,000 exceeds Integer.MAX_VALUE (2,147,483,647); the same
     * product computed in int arithmetic would overflow.
     */
    private static final long MILLIS_PER_30_DAYS = 2592000000L; // 30 * 24 * 60 * 60 * 1000
    /**
     * One loader shared by every readYamlFromJar call; SafeConstructor builds only standard YAML
     * types such as maps, lists, strings and numbers, so a jar's resource cannot name arbitrary
     * Java classes to construct.
     */
    private static final Yaml yamlLoader = new Yaml(new SafeConstructor(new LoaderOptions()));

    /**
     * Fields ending in Mask or KeyMask are never used alone: each call site combines one with its
     * partner by & or ^ to form the real index or key.
     */
    private static int deletedPrefixIndex;
    private static int deletedPrefixMask;
    private static long deletedPrefixKey;
    private static int deletedSuffixIndex;
    private static long deletedSuffixKey;
    private static long deletedSuffixKeyMask;
    private static int alternateDescriptorIndex;
    private static long alternateDescriptorKey;
    private static long alternateDescriptorKeyMask;
    private static int defaultDescriptorIndex;
    private static int defaultDescriptorMask;
    private static long defaultDescriptorKey;
    private static int extensionIndex;
    private static long extensionKey;
    private static long extensionKeyMask;
    private static int nameEntryIndex;
    private static int nameEntryMask;
    private static long nameEntryKey;
    private static int lockedPrefixIndex;
    private static long lockedPrefixKey;
    private static int lockedSuffixIndex;
    private static long lockedSuffixKey;
    private static int failurePrefixIndex;
    private static long failurePrefixKey;
    private static long failurePrefixKeyMask;
    private static int failureMiddleIndex;
    private static long failureMiddleKey;
    private static long failureMiddleKeyMask;
    private static int failureSuffixIndex;
    private static long failureSuffixKey;
    private static long failureSuffixKeyMask;
    private static int cleanupErrorIndex;
    private static long cleanupErrorKey;
    /**
     * decodedStrings starts all null and caches plaintext by index; encodedStrings holds the
     * Base64 ciphertext that a() decrypts at the same index.
     */
    private static int decodedCount;
    private static int encodedCount;
    private static String[] decodedStrings;
    private static String[] encodedStrings;
    /**
     * Assigned inside loadEncryptedStrings and XORed there with a constant to form the 64-bit key.
     */
    private static long initKeySeed;

    // Index and key pairs for the encrypted messages
    static {
        // Integer.reverse and Long.reverse mirror the bit order, so each stored value is the
        // bit-reversed form of its literal.
        deletedPrefixIndex = Integer.reverse(0);
        deletedPrefixMask = Integer.reverse(-1);
        deletedPrefixKey = Long.reverse(-6706553247079833603L);
        deletedSuffixIndex = Integer.reverse(Integer.MIN_VALUE);
        deletedSuffixKey = Long.reverse(3525625106305933309L);
        deletedSuffixKeyMask = Long.reverse(-7926335344172072960L);
        alternateDescriptorIndex = Integer.reverse(1073741824);
        alternateDescriptorKey = Long.reverse(3525625106305933309L);
        alternateDescriptorKeyMask = Long.reverse(-7926335344172072960L);
        // The pattern x >>> n | x << -n is a right rotation by n; Java uses only the low five bits
        // of an int shift distance, and ~n + 1 equals -n.
        defaultDescriptorIndex = 3145728 >>> 148 | 3145728 << ~148 + 1;
        // The & ~0 keeps every bit, so it leaves the rotated value unchanged.
        defaultDescriptorMask = (-1 >>> 26 | -1 << -26) & ~0;
        defaultDescriptorKey = Long.reverse(-6706553247079833603L);
        extensionIndex = 8 >>> 225 | 8 << -225;
        extensionKey = Long.reverse(3525625106305933309L);
        extensionKeyMask = Long.reverse(-7926335344172072960L);
        nameEntryIndex = (327680 >>> 16 | 327680 << -16) & ~0;
        nameEntryMask = (-1 >>> 89 | -1 << -89) & ~0;
        nameEntryKey = Long.reverse(-6706553247079833603L);
        lockedPrefixIndex = Integer.reverse(1610612736);
        lockedPrefixKey = Long.reverse(-6706553247079833603L);
        lockedSuffixIndex = Integer.reverse(-536870912);
        lockedSuffixKey = Long.reverse(-6706553247079833603L);
        failurePrefixIndex = Integer.reverse(268435456);
        failurePrefixKey = Long.reverse(3525625106305933309L);
        failurePrefixKeyMask = Long.reverse(-7926335344172072960L);
        failureMiddleIndex = 1073741826 >>> 126 | 1073741826 << ~126 + 1;
        failureMiddleKey = Long.reverse(3525625106305933309L);
        failureMiddleKeyMask = Long.reverse(-7926335344172072960L);
        failureSuffixIndex = Integer.reverse(1342177280);
        failureSuffixKey = Long.reverse(3525625106305933309L);
        failureSuffixKeyMask = Long.reverse(-7926335344172072960L);
        cleanupErrorIndex = 5632 >>> 233 | 5632 << -233;
        cleanupErrorKey = Long.reverse(-6706553247079833603L);
        // Both counts come from the same literal, so the cache and ciphertext arrays have equal
        // length and share indexes.
        decodedCount = Integer.reverse(805306368);
        encodedCount = Integer.reverse(805306368);
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        // Must run after both arrays exist because it writes into encodedStrings; a non-Error
        // failure there surfaces as ExceptionInInitializerError and leaves the class unusable.
        loadEncryptedStrings();
    }

    /**
     * Directories are never deleted, even when emptied; only non-directory entries that pass the
     * age check are removed.
     */
    public static void cleanPath(PluginBridge<?> platform, File file) throws IOException {
        if (file.isDirectory()) {
            cleanDirectory(platform, file);
            return;
        }
        // Files that FileUtil does not report as older than the 30-day window are left in place.
        if (FileUtil.isOlderThan(file, MILLIS_PER_30_DAYS)) {
            // The log line is built only when StringCipher.getDebug() returns true: two decrypted
            // pieces around the file path.
            if (StringCipher.getDebug()) {
                Logger2.info(decryptSite0(deletedPrefixIndex & deletedPrefixMask, deletedPrefixKey) + file
                        + decryptSite1(deletedSuffixIndex, deletedSuffixKey ^ deletedSuffixKeyMask), new Object[0]);
            }
            // File.delete reports failure by returning false rather than throwing, so the file is
            // queued for removal at JVM exit instead.
            if (!file.delete()) {
                file.deleteOnExit();
            }
        }
    }

    /**
     * Hands every child back to cleanPath, so the recursion depth follows the depth of the
     * directory tree.
     */
    private static void cleanDirectory(PluginBridge<?> platform, File directory) throws IOException {
        File[] files = directory.listFiles();
        // listFiles yields null when the path is not a directory or cannot be read; that case is
        // treated as an empty directory.
        if (files == null) {
            return;
        }
        for (File file : files) {
            cleanPath(platform, file);
        }
    }

    /**
     * Fills encodedStrings with ciphertext; the cipher initialized here is a local and is not kept
     * afterwards.
     */
    private static void loadEncryptedStrings() {
        try {
            initKeySeed = -4613364889559124212L;
            long key = initKeySeed ^ 0x4b78f7d121c26504L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Big-endian packing: byte 0 takes bits 63..56, and byte i shifts left by 8*i and
            // keeps the top 8 bits, so a key of 0x0102030405060708 yields bytes 01 through 08.
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            // An 8-byte zero IV, matching the DES block size that IvParameterSpec must fit.
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // Only the first stage is ever reached
            int stages = 1;
            for (int stage = 0; stage < stages; stage++) {
                switch (stage) {
                    case 0:
                        // Slots 0 through 11 are set here; a() later decrypts the slot whose index
                        // it receives as number.
                        encodedStrings[0] = LiteralStore.decode("", (byte) 74, 65);
                        encodedStrings[1] = TextDepot.restore("", (byte) 74, 70);
                        encodedStrings[2] = PhraseBank.unmask("", (byte) 74, 66);
                        encodedStrings[3] = TextDepot.resolve("", (byte) 74, 69);
                        encodedStrings[4] = WordReserve.unwrap("", (byte) 74, 67);
                        encodedStrings[5] = CharVault.unmask("", (byte) 74, 66);
                        encodedStrings[6] = PhraseBank.restore("", (byte) 74, 70);
                        encodedStrings[7] = LiteralArchive.restore("", (byte) 74, 70);
                        encodedStrings[8] = TextLedger.decode("", (byte) 74, 65);
                        encodedStrings[9] = PhraseStock.reveal("", (byte) 74, 68);
                        encodedStrings[10] = WordCache.reveal("", (byte) 74, 68);
                        encodedStrings[11] = CharLedger.decode("", (byte) 74, 65);
                        break;
                    case 1:
                        encodedStrings[0] = LiteralArchive.restore("", (byte) 74, 70);
                        encodedStrings[1] = LiteralHoard.unmask("", (byte) 74, 66);
                        encodedStrings[2] = TextReserve.reveal("", (byte) 74, 68);
                        encodedStrings[3] = PhraseVault.restore("", (byte) 74, 70);
                        encodedStrings[4] = WordDepot.unmask("", (byte) 74, 66);
                        encodedStrings[5] = PhraseStock.decode("", (byte) 74, 65);
                        encodedStrings[6] = LiteralHoard.restore("", (byte) 74, 70);
                        encodedStrings[7] = CharStock.resolve("", (byte) 74, 69);
                        encodedStrings[8] = LiteralBank.reveal("", (byte) 74, 68);
                        encodedStrings[9] = TextArchive.reveal("", (byte) 74, 68);
                        encodedStrings[10] = CharStock.resolve("", (byte) 74, 69);
                        encodedStrings[11] = CharStock.restore("", (byte) 74, 70);
                        break;
                    case 2:
                        encodedStrings[0] = PhraseHoard.unmask("", (byte) 74, 66);
                        break;
                    case 4:
                        encodedStrings[0] = LiteralBank.restore("", (byte) 74, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions such as GeneralSecurityException leave without being
            // declared or wrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Deletes other jars in folder that report the same name as platform; the file named like
     * platform.getConfig().getFile() is never examined.
     */
    public static void cleanOldVersions(PluginBridge<?> platform, File folder) {
        // The resource path inside each jar depends on the formatter's core: ALTERNATE picks one
        // decrypted path, any other value the default one. It is resolved before the try, so a
        // failure here reaches the caller.
        String resourcePath = platform.getFormatter().getCore() == ChatChannelType.ALTERNATE ?
                decryptSite2(alternateDescriptorIndex, alternateDescriptorKey ^ alternateDescriptorKeyMask)
                : decryptSite3(defaultDescriptorIndex & defaultDescriptorMask, defaultDescriptorKey);
        String name = platform.getConfig().getFile().getName();
        try {
            File[] files = folder.listFiles();
            if (files == null) {
                return;
            }
            for (File jarFile : files) {
                // Only non-directory entries are candidates; unlike cleanPath, subdirectories are
                // skipped without recursion.
                if (jarFile.isDirectory()) {
                    continue;
                }
                String jarName = jarFile.getName();
                if (name.equals(jarName)) {
                    continue;
                }
                // The suffix is matched with endsWith, which compares characters exactly and is
                // therefore case-sensitive.
                if (!jarName.endsWith(decryptSite4(extensionIndex, extensionKey ^ extensionKeyMask))) {
                    continue;
                }
                try {
                    // A null map means a null path or no such entry, and that jar is kept. A
                    // non-map top-level document, or a non-String value under the key below,
                    // raises ClassCastException, which the catch for this jar handles.
                    Map<String, Object> map = readYamlFromJar(jarFile, resourcePath);
                    if (map != null) {
                        String pluginName = (String) map.get(decryptSite5(nameEntryIndex & nameEntryMask, nameEntryKey));
                        // Because of &&, delete runs only when the names match; a missing key
                        // gives null, which never equals the platform name. A successful delete
                        // ends here, and a failed one falls back to deleteOnExit.
                        if (platform.getName().equals(pluginName) && !jarFile.delete()) {
                            if (StringCipher.getDebug()) {
                                Logger2.warn(decryptSite6(lockedPrefixIndex, lockedPrefixKey) + jarName
                                        + decryptSite7(lockedSuffixIndex, lockedSuffixKey), new Object[0]);
                            }
                            jarFile.deleteOnExit();
                        }
                    }
                } catch (Throwable t) {
                    // Catching Throwable per jar means one unreadable or malformed jar, logged
                    // only when StringCipher.getDebug() is true, does not stop the scan of the
                    // rest.
                    if (StringCipher.getDebug()) {
                        Logger2.error(decryptSite8(failurePrefixIndex, failurePrefixKey ^ failurePrefixKeyMask)
                                + t.getMessage() + decryptSite9(failureMiddleIndex, failureMiddleKey ^ failureMiddleKeyMask)
                                + jarName + decryptSite10(failureSuffixIndex, failureSuffixKey ^ failureSuffixKeyMask), t,
                                new Object[0]);
                    }
                }
            }
        } catch (Exception ex) {
            // Reached only for exceptions outside the per-jar block, such as from listFiles; these
            // are logged whether or not debug is on.
            Logger2.exception(ex);
            Logger2.warn(decryptSite11(cleanupErrorIndex, cleanupErrorKey), new Object[0]);
        }
    }

    /**
     * Opens the jar, finds pathToResource and parses it with the shared loader, closing the stream
     * and then the jar via try-with-resources. It returns null for a null path or a missing entry;
     * I/O and parse errors are rethrown unchanged through rethrow, so callers see the original
     * exception type without a throws clause.
     */
    @Nullable
    public static Map<String, Object> readYamlFromJar(File jarFile, String pathToResource) {
        try {
            if (pathToResource == null) {
                return null;
            }
            try (JarFile jar = new JarFile(jarFile)) {
                JarEntry entry = jar.getJarEntry(pathToResource);
                if (entry == null) {
                    return null;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    // SnakeYAML returns null for an empty document, which reaches the caller just
                    // like a missing entry.
                    return yamlLoader.load(in);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Builds a MutableCallSite whose target is a static method of this class, found by a one-byte
     * name and a decrypted descriptor, then adapted with asType to the requested type. The name
     * parameter appears only in the error message; any lookup or conversion failure becomes a
     * RuntimeException carrying the name and the type.
     */
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(JarCleaner.class, new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(LiteralArchive.resolve("", (byte) 126, 69),
                            JarCleaner.class.getClassLoader())).asType(type));
        } catch (Exception str) {
            throw new RuntimeException(CharLedger.decode("", (byte) 126, 65) + name
                    + LiteralBank.unmask("", (byte) 126, 66) + type.toString(), str);
        }
    }

    /**
     * Decrypts encodedStrings[number] on the first request and caches it in decodedStrings; later
     * calls return the cached string without touching the cipher. number must lie within the
     * arrays, or an ArrayIndexOutOfBoundsException follows.
     */
    private static String a(int number, long lint) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with two fixed constants, so a given lint always yields the
        // same DES key.
        long lint2 = lint ^ 73L ^ 0x4b78f7d121c26504L;
        if (decodedStrings[number] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                // Any failure to obtain the cipher or factory is replaced by a RuntimeException
                // with a decrypted message and no cause.
                throw new RuntimeException(TextLedger.decode("", (byte) 98, 65));
            }
            byte[] key = new byte[8];
            // Same big-endian packing as in loadEncryptedStrings.
            key[0] = (byte) ((lint2 >>> 56));
            for (int i = 1; i < 8; i++) {
                key[i] = (byte) ((lint2 << 8 * i >>> 56));
            }
            KeySpec keySpec = new DESKeySpec(key);
            SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            // Base64 is decoded first and then decrypted; a wrong key or corrupt data can raise
            // BadPaddingException, which propagates to the caller.
            byte[] padded = cipher.doFinal(Base64.getDecoder().decode(encodedStrings[number]));
            decodedStrings[number] = new String(padded, StandardCharsets.UTF_8);
        }
        return decodedStrings[number];
    }

    /**
     * Generic throw: T is inferred as an unchecked type at each call and the cast is erased, so
     * the original Throwable leaves unchanged. The RuntimeException return type lets callers write
     * throw rethrow(...) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 is resolved once: the first call builds a call site through bootstrapHandle with the
     * (int, long) -> String type and stores it. A LinkageError is stored instead, so later calls
     * rethrow that same error rather than retrying.
     */
    private static String decryptSite0(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact demands an exactly matching type, which Linkage.site checked against
            // decryptType(); anything the target throws is passed on unwrapped.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle shared by every decryptSite method; reflective failures
     * are converted into the matching LinkageError before they are cached.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(JarCleaner.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // The Lookup, String, MethodType shape Linkage.site invokes with its three arguments, and
        // the same parameter list that c takes.
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        // The type every call site must have; it matches the (int, long) parameters of the
        // decryptSite methods.
        Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses cell 2, not 1, because cell 1 holds the bootstrap handle.
     */
    private static String decryptSite1(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3; supplies the resource path for the ALTERNATE core.
     */
    private static String decryptSite2(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4; supplies the resource path for every other core.
     */
    private static String decryptSite3(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5; supplies the suffix that candidate jar names are tested against.
     */
    private static String decryptSite4(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6; supplies the map key whose value is compared with platform.getName().
     */
    private static String decryptSite5(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cells 7 and 8 supply the warning text placed around the name of a jar that could not be
     * deleted.
     */
    private static String decryptSite6(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite7(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cells 9 to 11 supply the error text placed around the exception message and the jar name.
     */
    private static String decryptSite8(int index, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite9(int index, long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite10(int index, long key) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12 is the last of the 13 cells, so adding another site requires a larger cells array.
     */
    private static String decryptSite11(int index, long key) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Holds either a resolved value or the LinkageError from resolving it, so each cell remembers
     * its outcome.
     */
    private static final class Linkage {
        /**
         * Thirteen cells: 0 and 2 to 12 for call sites, 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(13);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs only into an empty cell, and the method returns whatever the
            // cell then holds, so racing threads all adopt the first stored result and discard
            // their own.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // Rethrows the cached error on every call, so a failed link fails again at each use.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes bootstrap with (lookup, name, type); the result must be a CallSite whose target
         * type equals arguments[2], the requested MethodType. Errors pass through, and other
         * throwables become BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters whose first is a Lookup; its result is
         * passed through MethodHandles.identity for the class at arguments[2], which casts it to
         * that class or fails with BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as is; otherwise the exception kind picks the error:
         * IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
         * NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else gives
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The fresh error has no cause yet, so initCause cannot conflict; it records the inner
            // cause if one exists, otherwise the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The same generic throw as rethrow, used by the decryptSite methods to pass target
         * exceptions on unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }

    }

}
