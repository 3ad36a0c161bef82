/*
 * Deletes jar files in a folder that carry the same version as the running plugin, and recursively
 * deletes files older than thirty days. Every literal text these two jobs need comes from a table
 * of Base64 strings that are decrypted with DES on demand. Each stringSiteN method links a
 * MutableCallSite once, with the static method a as its target. Linked sites and linkage failures
 * are cached in CallSiteLinker.cells, and decrypted texts in decodedStrings. The static
 * initializer fills encodedStrings during class initialization, so the table is ready before any
 * lookup can run.
 */
package com.prisarel.chat;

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
 * All members are static. Callers use deleteStaleJars, cleanFile and loadYamlEntry, and the
 * remaining methods exist to supply their text.
 */
public class PluginJarCleaner {

    private static final Yaml yaml = new Yaml(new SafeConstructor());
    /**
     * 30 days × 24 h × 3,600 s × 1,000 ms gives 2,592,000,000 ms; the L suffix is required because
     * this exceeds the int range.
     */
    private static final long thirtyDaysMillis = 2592000000L;

    /**
     * Scans only the top level of folder. For each other jar, it reads a YAML entry and deletes
     * the file when that entry's version field equals self.getVersion().
     */
    public static void deleteStaleJars(PluginWrapper<?> self, File folder) {
        // The entry name depends on the platform: stringSite0 supplies it for PRIMARY and
        // stringSite1 otherwise. These lookups sit outside the try, so a failure to decrypt them
        // reaches the caller.
        String yml = self.initStrings().getPlatformType() == PlatformType.PRIMARY
                ? stringSite0(2, Long.reverse(-7022285760565107747L))
                : stringSite1(3, Long.reverse(-7022285760565107747L));

        // Holds the name of the jar the plugin runs from, so the scan below always skips that
        // file.
        String name = self.enableAsync().getFile().getName();

        try {
            // listFiles returns null when folder is not a directory or cannot be read, and then
            // the method does nothing.
            File[] files = folder.listFiles();
            if (files == null) return;
            for (File file : files) {
                if (file.isDirectory()) continue;
                String fileName = file.getName();
                // Skips the running jar and any file whose name lacks the suffix from stringSite2.
                // The comparison is by file name only, within this one folder.
                if (name.equals(fileName) || !fileName.endsWith(stringSite2(4, Long.reverse(-7022285760565107747L)))) continue;
                try {
                    // A null result means the jar has no such entry or the entry is empty, and the
                    // file is then left alone.
                    Map<String, Object> ymlData = loadYamlEntry(file, yml);
                    if (ymlData != null) {
                        // If the key is missing, version is null and equals returns false, so the
                        // jar is kept. A non-string value makes the cast throw, and the catch
                        // below handles it.
                        String version = (String) ymlData.get(stringSite3(5, Long.reverse(-7022285760565107747L)));
                        // Short-circuit order matters here: delete is attempted only when the
                        // versions match, and the body runs only when delete returned false. For
                        // example, own version "1.2" with field "1.2" and a locked file leads to a
                        // warning plus deleteOnExit. A field of "1.3" is never touched.
                        if (self.getVersion().equals(version) && !file.delete()) {
                            if (ChatDataStore.isDebug()) {
                                DebugLog.warn(stringSite4(6, Long.reverse(-7022285760565107747L)) + fileName + stringSite5(7, Long.reverse(-7022285760565107747L)));
                            }
                            // Falls back to asking the JVM to remove the file when it terminates
                            // normally.
                            file.deleteOnExit();
                        }
                    }
                } catch (Throwable throwable) {
                    // Each per-file failure is swallowed, so one unreadable jar does not stop the
                    // loop. The message is logged only in debug mode.
                    if (ChatDataStore.isDebug()) {
                        DebugLog.warn(stringSite6(8, Long.reverse(-7022285760565107747L)) + throwable.getMessage() + stringSite7(9, Long.reverse(-7022285760565107747L)) + fileName + stringSite8(10, Long.reverse(-7022285760565107747L)));
                    }
                }
            }
        } catch (Exception exception) {
            // Reached only by failures outside the per-file try, such as listFiles throwing or the
            // stringSite2 lookup failing. These abort the rest of the scan, and both the stack
            // trace and the warning are emitted whether or not debug mode is on.
            exception.printStackTrace();
            DebugLog.warn(stringSite9(11, Long.reverse(-8895783205551234083L) ^ Long.reverse(1873497444986126336L)));
        }
    }

    /**
     * Recursion step for cleanFile. A null listing, such as an unreadable directory, is skipped
     * silently.
     */
    private static void cleanDirectory(PluginWrapper<?> plugin, File folder) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) cleanFile(plugin, file);
    }

    /**
     * Walks a file or directory tree depth-first. Regular files that FileUtils.isOlderThan reports
     * as past thirtyDaysMillis are deleted, while directories themselves are never removed. An
     * IOException stops the walk and propagates to the caller.
     */
    public static void cleanFile(PluginWrapper<?> plugin, File file) throws IOException {
        if (file.isDirectory()) cleanDirectory(plugin, file);
        else if (FileUtils.isOlderThan(file, thirtyDaysMillis)) {
            // The message is built and logged only in debug mode, before the deletion is
            // attempted.
            if (ChatDataStore.isDebug()) DebugLog.info(stringSite10(0, Long.reverse(-8895783205551234083L) ^ Long.reverse(1873497444986126336L)) + file + stringSite11(1, Long.reverse(-7022285760565107747L)));
            // If immediate deletion fails, for instance because the file is still open, removal is
            // deferred to JVM exit.
            if (!file.delete()) file.deleteOnExit();
        }
    }

    /**
     * On first use, links the call site stored in cell 0, then forwards index and key through it
     * to a. The other eleven stringSite methods repeat this pattern, each with its own cell.
     */
    private static String stringSite0(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        // Two threads may both see null and both link. Because keep stores only the first result,
        // both threads still end up using the same cached entry.
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                // A linkage failure is cached as well, so every later call rethrows the same error
                // from get instead of retrying.
                linked = CallSiteLinker.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String type. CallSiteLinker.site has
            // already checked the target against stringSiteType, and the String cast supplies the
            // matching return type.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            // Rethrows the original throwable unchanged, including checked exceptions from a such
            // as BadPaddingException, without wrapping them.
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Resolves the bootstrap handle once into cell 1; all twelve string sites share it.
     */
    private static MethodHandle bootstrapHandle() {
        if (CallSiteLinker.cells.get(1) == null) {
            try {
                CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(PluginJarCleaner.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                // Reflective failures are turned into the matching LinkageError so they can be
                // cached in the same form as linkage errors.
                CallSiteLinker.keep(1, null, CallSiteLinker.failure(exception));
            } catch (LinkageError error) {
                CallSiteLinker.keep(1, null, error);
            }
        }
        // If resolution failed, get rethrows the cached error on this call and on every later one.
        return (MethodHandle) CallSiteLinker.cells.get(1).get();
    }

    /**
     * The (Lookup, String, MethodType) to Object signature expected of the bootstrap method.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Every string site has the type (int index, long key) to String, which a has to satisfy after
     * asType.
     */
    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, new Class[]{int.class, long.class});
    }

    /**
     * Same as stringSite0 but cached in cell 2; it supplies the entry name for non-PRIMARY
     * platforms.
     */
    private static String stringSite1(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Cell 3; it supplies the file-name suffix that candidate jars must end with.
     */
    private static String stringSite2(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Cell 4; it supplies the YAML key read as the version.
     */
    private static String stringSite3(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Cell 5; it supplies the text placed before the file name in the failed-delete warning.
     */
    private static String stringSite4(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Cell 6; it supplies the text placed after the file name in the failed-delete warning.
     */
    private static String stringSite5(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Cells 7 through 9 (this method and the next two) supply the three pieces surrounding the
     * error message and file name in the per-file failure warning.
     */
    private static String stringSite6(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String stringSite7(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String stringSite8(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Cell 10; it supplies the warning text used when the whole scan fails.
     */
    private static String stringSite9(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Cell 11; it is called with index 0 and supplies the text placed before the file in
     * cleanFile's debug message.
     */
    private static String stringSite10(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * Cell 12; it is called with index 1 and supplies the text placed after the file in the same
     * message.
     */
    private static String stringSite11(int index, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(12, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    /**
     * An immutable holder for either a linked value or the LinkageError raised while linking it,
     * stored in fixed slots of a shared atomic array.
     */
    private static final class CallSiteLinker {
        /**
         * Slot 1 holds the bootstrap handle, and slots 0 and 2 through 12 hold the twelve string
         * call sites.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells;

        static {
            cells = new AtomicReferenceArray(13);
        }

        /**
         * When error is non-null, value is ignored, because get throws before returning it.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only into an empty slot, so the first stored result wins. Returning
         * the slot's current content means a caller that lost a race gets the winner's entry.
         */
        static CallSiteLinker keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
            return (CallSiteLinker) cells.get(cell);
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and accepts the result only if it is a
         * CallSite whose target type equals that requested type.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                // arguments[2] is the requested MethodType. Checking it here ensures the later
                // invokeExact calls cannot fail on a type mismatch.
                if (!((CallSite) made).getTarget().type().equals((Object) arguments[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                // Errors pass through as they are, while any other throwable is wrapped in
                // BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                MethodHandle identity = MethodHandles.identity((Class) arguments[2]);
                return identity.invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the LinkageError of the matching kind. If the exception
         * already wraps a LinkageError, that cause is returned directly.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
            // IncompatibleClassChangeError is the default; the three checks below override it for
            // access, missing-method and missing-field failures.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
            // Keeps the most specific cause available for diagnosis.
            error.initCause(thrown.getCause() != null ? thrown.getCause() : thrown);
            return error;
        }

        /**
         * The cast to T is erased, so the original throwable is thrown as is, while the declared
         * RuntimeException return type lets callers write throw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }


    /**
     * Opens file as a jar and parses the named entry as YAML. It returns null when entryName is
     * null, when the entry is absent, or when the document is empty.
     */
    @Nullable
    public static Map<String, Object> loadYamlEntry(File file, String entryName) {
        try {
            // A null entryName returns null without opening the file. try-with-resources closes
            // both the jar and the entry stream on every path.
            if (entryName != null) { try (JarFile jarFile = new JarFile(file)) {
                JarEntry entry = jarFile.getJarEntry(entryName);
                // If the YAML root is not a mapping, the Map cast throws ClassCastException, which
                // is rethrown below.
                if (entry != null) { try (InputStream input = jarFile.getInputStream(entry)) { return (Map<String, Object>) yaml.load(input);
                } }
            } }
            return null;
        } catch (Throwable throwable) {
            // Failures such as a non-zip file or an I/O error are rethrown unchanged and
            // undeclared, so callers need a Throwable catch, as deleteStaleJars has.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Combined with a second constant in initEncodedStrings to produce the key material.
     */
    private static final long keyBits = -4916281188723994335L;
    /**
     * encodedStrings holds the Base64 ciphertexts, and decodedStrings caches each plaintext after
     * its first decryption.
     */
    private static String[] encodedStrings;
    private static String[] decodedStrings;
    private static int encodedCount;
    private static int decodedCount;

    static {
        // Twelve slots match indices 0 through 11, the range the stringSite methods pass to a.
        encodedCount = 12;
        decodedCount = 12;
        encodedStrings = new String[encodedCount];
        decodedStrings = new String[decodedCount];
        // Runs during class initialization, so the ciphertext table is filled before any static
        // method can read it.
        initEncodedStrings();
    }

    private static void initEncodedStrings() {
        long desKey;
        Cipher cipher;
        SecretKeyFactory secretKeyFactory;
        try {
            desKey = keyBits ^ 0x1db3c6671da890f6L;
            cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (desKey >>> 56);
            // Splits desKey into eight bytes, most significant first: shifting left by 8·i and
            // then right by 56 isolates byte i. For example, 0x0102030405060708L becomes 01 02 03
            // 04 05 06 07 08.
            for (int i = 1; i < 8; ++i) { keyBytes[i] = (byte) (desKey << i * 8 >>> 56); }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes, matching the DES
            // block size.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With passes set to 1, only pass 0 runs, and its case fills all twelve slots of
            // encodedStrings.
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 4:
                        encodedStrings[0] = MessageDecoderHelper3.unscramble("",
                                (byte) 116, 66);
                        break;
                    case 0:
                        encodedStrings[0] = StringDecoder14.unscramble("",
                                (byte) 116, 66);
                        encodedStrings[1] = StringDecoder15.unscramble("",
                                (byte) 116, 66);
                        encodedStrings[2] = StringDecoder22.unmask("",
                                (byte) 116, 65);
                        encodedStrings[3] = StringDecoder16Helper.unpack("",
                                (byte) 116, 69);
                        encodedStrings[4] = StringDecoder24.unwrap("",
                                (byte) 116, 68);
                        encodedStrings[5] = StringDecoder20.unmask("",
                                (byte) 116, 65);
                        encodedStrings[6] = StringDecoder20.unshuffle("",
                                (byte) 116, 67);
                        encodedStrings[7] = StringDecoder03.unmask("",
                                (byte) 116, 65);
                        encodedStrings[8] = StringDecoder22.unscramble("",
                                (byte) 116, 66);
                        encodedStrings[9] = StringDecoder07.unmask("",
                                (byte) 116, 65);
                        encodedStrings[10] = StringDecoder12Helper3.unwrap("",
                                (byte) 116, 68);
                        encodedStrings[11] = StringDecoder24.unmask("",
                                (byte) 116, 65);
                        break;
                    case 1:
                        encodedStrings[0] = ObfuscatedStringsHelper.unscramble("",
                                (byte) 116, 66);
                        encodedStrings[1] = AliasStringDecoder.unshuffle("",
                                (byte) 116, 67);
                        encodedStrings[2] = StringDecoder22.unmask("",
                                (byte) 116, 65);
                        encodedStrings[3] = StringDecoder06.unfold("",
                                (byte) 116, 70);
                        encodedStrings[4] = StringDecoder07.unfold("",
                                (byte) 116, 70);
                        encodedStrings[5] = AliasStringDecoder.unscramble("",
                                (byte) 116, 66);
                        encodedStrings[6] = MessageDecoderHelper3.unshuffle("",
                                (byte) 116, 67);
                        encodedStrings[7] = StringDecoder26.unwrap("",
                                (byte) 116, 68);
                        encodedStrings[8] = StringDecoder26.unmask("",
                                (byte) 116, 65);
                        encodedStrings[9] = StringDecoder03.unscramble("",
                                (byte) 116, 66);
                        encodedStrings[10] = AliasStringDecoder.unmask("",
                                (byte) 116, 65);
                        encodedStrings[11] = StringDecoder27.unwrap("",
                                (byte) 116, 68);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoder25.unwrap("",
                                (byte) 116, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) { throw sneakyThrow(throwable); }
    }

    // looked up by name ("a") from bootstrap
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The per-call key is the caller's key XORed with 0x58 and with the same constant used in
        // initEncodedStrings.
        long desKey = key ^ 0x58L ^ 0x1db3c6671da890f6L;
        // Decrypts a slot only on its first request; later calls for the same index return the
        // cached plaintext.
        if (decodedStrings[index] == null) { Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try { cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                // A failure to obtain the cipher or key factory becomes a RuntimeException with a
                // decoded message.
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8)); } catch (Exception exception) { throw new RuntimeException(StringDecoder07.unpack("", (byte) 95, 69)); }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (desKey >>> 56);
            // The key bytes are built with the same most-significant-first split as in
            // initEncodedStrings.
            for (int i = 1; i < 8; ++i) { keyBytes[i] = (byte) (desKey << i * 8 >>> 56); }
            KeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(2, secretKey, iv);
            // Decodes the Base64 ciphertext, decrypts it, and reads the result as UTF-8. Bad
            // padding from a wrong key throws out through the call site, and pass rethrows it
            // unchanged.
            byte[] encrypted = Base64.getDecoder().decode(encodedStrings[index]);
            byte[] decrypted = cipher.doFinal(encrypted);
            decodedStrings[index] = new String(decrypted, StandardCharsets.UTF_8); }
        return decodedStrings[index];
    }

    /**
     * Resolves the static decryptor and wraps it in a MutableCallSite for the requested type.
     * Failures become a RuntimeException that names the requested name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        CallSite callSite;
        try { MethodHandle target = lookup.findStatic(PluginJarCleaner.class,
                new String(new byte[]{97}, StandardCharsets.UTF_8),
                MethodType.fromMethodDescriptorString(StringDecoder06.unscramble("",
                        (byte) 35, 66), PluginJarCleaner.class.getClassLoader())); // a
            // asType adapts the found method to the site's type; CallSiteLinker.site then rejects
            // the result if the types differ.
            callSite = new MutableCallSite(target.asType(type)); } catch (Exception exception) { throw new RuntimeException(StringDecoder15.unshuffle("", (byte) 35, 67) + name + StringDecoder27.unscramble("", (byte) 35, 66) + type.toString(), exception); }
        return callSite;
    }

    /**
     * Throws any throwable unchecked by relying on generic erasure, in the same way as
     * CallSiteLinker.pass.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T { throw (T) throwable; }
}
