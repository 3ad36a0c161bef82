/*
 * Deletes files older than a fixed age, walking directories recursively, and removes other jar
 * files in a folder whose embedded YAML entry reports the same version as the running plugin. Log
 * text, the entry name, the YAML key and the file suffix all come from the lazyStringN helpers.
 * Each helper links a cached call site whose target is method a, which DES-decrypts a Base64 slot
 * of encodedStrings and memoizes the result in decodedStrings. The static initializer allocates
 * both arrays and fills encodedStrings, so it must finish before any helper resolves a string.
 * Failures are either rethrown unchecked or logged.
 */
package com.prisarel.chat;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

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

public class PluginJarCleaner {

    /**
     * Thirty days in milliseconds: 30 * 24 * 60 * 60 * 1000 = 2,592,000,000, which is above
     * Integer.MAX_VALUE (2,147,483,647), so the leading 30L keeps the product in long arithmetic
     * and stops it from wrapping negative.
     */
    private static final long MAX_AGE_MILLIS = 30L * 24 * 60 * 60 * 1000;
    /**
     * Assigned only inside loadEncodedStrings; after XOR with the same constant used in a, it
     * yields the 64 key bits.
     */
    private static long desKeySeed;
    /**
     * Cache parallel to encodedStrings; a null slot means that index has not been decrypted yet.
     */
    private static String[] decodedStrings;
    private static String[] encodedStrings;
    /**
     * One shared parser for every readYamlEntry call, built with default loader options.
     */
    private static final Yaml yaml = new Yaml(new Constructor(new LoaderOptions()));

    /**
     * Directories are not deleted themselves: their contents are handled one level at a time
     * through deleteFilesIn. A regular file is removed only when FileChecksum.isOlderThan reports
     * it older than MAX_AGE_MILLIS.
     */
    public static void deleteFile(PluginFacade<?> plugin, File file) throws IOException {
        if (file.isDirectory()) {
            deleteFilesIn(plugin, file);
            return;
        }

        if (!FileChecksum.isOlderThan(file, MAX_AGE_MILLIS)) {
            return;
        }

        // The debug line is built only when the registry reports enabled, so the helpers are not
        // called otherwise.
        if (EncryptedStringRegistry.isEnabled()) {
            ErrorLogger.debug(lazyString0(siteIndex0, siteSeed0a ^ siteSeed0b) + file + lazyString1(siteIndex1, siteSeed1a ^ siteSeed1b));
        }

        // When an immediate delete fails, for example because the file is still open, the file is
        // queued for removal at JVM shutdown instead of raising an error.
        if (!file.delete()) {
            file.deleteOnExit();
        }
    }

    private static void deleteFilesIn(PluginFacade<?> plugin, File parent) throws IOException {
        // listFiles returns null when parent is not a directory or cannot be read; that case is
        // treated as empty.
        File[] files = parent.listFiles();
        if (files == null) return;
        // Recursing through deleteFile walks nested directories depth-first, with the same age
        // test applied to every regular file.
        for (File file : files) {
            deleteFile(plugin, file);
        }
    }

    /**
     * Returns the parsed root of the named jar entry, or null when name is null or the jar has no
     * such entry.
     */
    @Nullable
    public static Map<String, Object> readYamlEntry(File file, String name) {
        try {
            if (name == null) return null;
            // The try-with-resources blocks close the entry stream first and then the jar,
            // including when parsing throws.
            try (JarFile jarFile = new JarFile(file)) {
                JarEntry entry = jarFile.getJarEntry(name);
                if (entry == null) return null;
                try (InputStream stream = jarFile.getInputStream(entry)) {
                    //noinspection unchecked
                    return yaml.load(stream);
                }
            }
        } catch (Throwable e) {
            // Any failure, checked IOException included, escapes unchecked through rethrow, so
            // callers see it without a throws clause.
            throw rethrow(e);
        }
    }

    /**
     * The folder is scanned once. Each other jar with a matching entry and an equal version string
     * is deleted. Errors on a single file are logged and the scan moves on to the next file.
     */
    public static void removeOutdatedPlugins(PluginFacade<?> plugin, File folder) {
        // The entry name to read depends on the command type: PLAYER selects one resolved string
        // and every other type selects another.
        String name = plugin.getCommands().getType() == CommandType.PLAYER ? lazyString2(siteMask2a & siteMask2b, siteSeed2) : lazyString3(siteIndex3, siteSeed3a ^ siteSeed3b);
        // The running plugin's own jar name, compared below so the scan never deletes itself.
        String self = plugin.getCommandRegistry().getFile().getName();
        try {
            File[] files = folder.listFiles();
            if (files == null) return;

            for (File other : files) {
                if (other.isDirectory()) continue;
                String fileName = other.getName();
                // Files are skipped when their name equals self or lacks the resolved suffix.
                if (self.equals(fileName) || !fileName.endsWith(lazyString4(siteIndex4, siteSeed4a ^ siteSeed4b))) continue;
                try {
                    // A null result means the jar lacks the entry, so it is not treated as a copy
                    // of this plugin.
                    Map<String, Object> yaml = readYamlEntry(other, name);
                    if (yaml == null) continue;
                    // A non-String value makes this cast throw ClassCastException, which the
                    // per-file catch logs. A missing key gives null, and equals then returns
                    // false.
                    String version = (String) yaml.get(lazyString5(siteIndex5, siteSeed5a ^ siteSeed5b));
                    // Only an exact string match on the version triggers removal. Jars with any
                    // other version are left in place.
                    if (plugin.getVersion().equals(version)) {
                        // A failed delete is warned about, when the registry is enabled, and then
                        // scheduled with deleteOnExit.
                        if (!other.delete()) {
                            if (EncryptedStringRegistry.isEnabled()) {
                                ErrorLogger.warn(lazyString6(siteIndex6, siteSeed6a ^ siteSeed6b) + fileName + lazyString7(siteIndex7, siteSeed7a ^ siteSeed7b));
                            }
                            other.deleteOnExit();
                        }
                    }
                } catch (Throwable e) {
                    if (EncryptedStringRegistry.isEnabled()) {
                        ErrorLogger.error(lazyString8(siteIndex8, siteSeed8a ^ siteSeed8b) + e.getMessage() + lazyString9(siteIndex9, siteSeed9) + fileName + lazyString10(siteIndex10, siteSeed10), e);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            ErrorLogger.warn(lazyString11(siteIndex11, siteSeed11a ^ siteSeed11b));
        }
    }

    /**
     * Decrypts slot index once and caches it. The incoming value is XORed with a constant, then
     * split big-endian into eight key bytes: for 0x0102030405060708, key[0] is 0x01 and key[7] is
     * 0x08. DES is used with an all-zero 8-byte IV.
     */
    private static String a(int index, long rand) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException { rand ^= 94 ^ 0xf295253676c34750L;
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ChannelStrings.C("", (byte) 112, 67));
            }
            byte[] key = new byte[8];
            key[0] = (byte) (rand >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by i*8 and then unsigned-right by 56 isolates byte i counted from
                // the most significant end.
                key[i] = (byte) (rand << i * 8 >>> 56);
            }
            SecretKey secret = factory.generateSecret(new DESKeySpec(key));
            cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(new byte[8]));
            // Base64 is decoded first, then decrypted, then read as UTF-8, and the result is
            // cached so later calls skip the cipher.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * Returns a MutableCallSite whose target is a static method of this class, looked up by name
     * and by a descriptor from MessageStrings and adapted with asType to the requested type.
     * Lookup errors become a RuntimeException naming the site and its type.
     */
    private static Object bootstrap_0(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(
                    lookup.findStatic(PluginJarCleaner.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(MessageStrings.C("", (byte) 62, 67), PluginJarCleaner.class.getClassLoader()))
                            .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ActionStrings.D("", (byte) 62, 68) + name + PlayerStrings.E("", (byte) 62, 69) + type.toString(), e);
        }
    }

    /**
     * Stores the raw Base64 text for each slot and leaves decryption to a, one slot at a time, on
     * demand.
     */
    private static void loadEncodedStrings() {
        try {
            desKeySeed = 1209255621094485737L;
            long seed = desKeySeed;
            // Uses the same XOR constant as a, so both derive key bits the same way from their
            // seed.
            long keyBits = seed ^ 0xf295253676c34750L;

            Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));

            byte[] key = new byte[8];
            key[0] = (byte)((int)(keyBits >>> 56));

            for (int i = 1; i < 8; i++) {
                key[i] = (byte)((int)(keyBits << i * 8 >>> 56));
            }

            SecretKey secret = factory.generateSecret(new DESKeySpec(key));
            cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(new byte[8]));

            for (int part = 0; part < 1; part++) {
                switch (part) {
                    case 0:
                        // Case 0 fills slots 0 through 11, one per lazyString helper.
                        encodedStrings[0] = ExceptionMessages.D("", (byte)60, 68);
                        encodedStrings[1] = StringDecoderE.D("", (byte)60, 68);
                        encodedStrings[2] = ItemStrings.C("", (byte)60, 67);
                        encodedStrings[3] = SoundStrings.D("", (byte)60, 68);
                        encodedStrings[4] = HelpStrings.C("", (byte)60, 67);
                        encodedStrings[5] = StringDecoderE.E("", (byte)60, 69);
                        encodedStrings[6] = DescriptorDecoder2.A("", (byte)60, 65);
                        encodedStrings[7] = ActionStrings.E("", (byte)60, 69);
                        encodedStrings[8] = ExceptionMessages.A("", (byte)60, 65);
                        encodedStrings[9] = ErrorMessageDecoder.F("", (byte)60, 70);
                        encodedStrings[10] = ItemStrings.A("", (byte)60, 65);
                        encodedStrings[11] = StringDecoder16.F("", (byte)60, 70);
                        break;
                    case 1:
                        encodedStrings[0] = ChannelStrings.B("", (byte)60, 66);
                        encodedStrings[1] = ActionStrings.C("", (byte)60, 67);
                        encodedStrings[2] = PlayerStrings.C("", (byte)60, 67);
                        encodedStrings[3] = StringDecoderE.C("", (byte)60, 67);
                        encodedStrings[4] = DescriptorDecoder.C("", (byte)60, 67);
                        encodedStrings[5] = ServerStrings.B("", (byte)60, 66);
                        encodedStrings[6] = ChannelStrings.D("", (byte)60, 68);
                        encodedStrings[7] = MessageDecoder.E("", (byte)60, 69);
                        encodedStrings[8] = CommandStrings.D("", (byte)60, 68);
                        encodedStrings[9] = StringDecoder16.E("", (byte)60, 69);
                        encodedStrings[10] = StringCipher.F("", (byte)60, 70);
                        encodedStrings[11] = Base64Util.C("", (byte)60, 67);
                        break;
                    case 2:
                        encodedStrings[0] = ChatChannelStrings.B("", (byte)60, 66);
                        break;
                    case 4:
                        encodedStrings[0] = ErrorMessageDecoder.D("", (byte)60, 68);
                }
            }
        } catch (Throwable e) {
            // Any failure while loading becomes an unchecked throw, so it surfaces from the static
            // initializer.
            throw rethrow(e);
        }
    }

    /**
     * Throws its argument unchanged. T is inferred as RuntimeException at the call site, so
     * checked exceptions pass without being declared. The return type lets callers write throw
     * rethrow(e), so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each helper owns one cell: lazyString0 uses cell 0, the bootstrap handle uses cell 1, and
     * lazyString1 to lazyString11 use cells 2 to 12.
     */
    private static String lazyString0(int index, long key) {
        return (String)lineFor(0, stringSiteType(), index, key);
    }

    /**
     * Cached handle to the bootstrap method in cell 1, typed to match bootstrapType.
     */
    private static MethodHandle lineFor() {
        return (MethodHandle)lineFor(1, bootstrapType());
    }

    /**
     * Matches the signature of bootstrap_0: (Lookup, String, MethodType) returning Object.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static String lazyString1(int index, long key) {
        return (String)lineFor(2, stringSiteType(), index, key);
    }

    private static String lazyString2(int index, long key) {
        return (String)lineFor(3, stringSiteType(), index, key);
    }

    private static String lazyString3(int index, long key) {
        return (String)lineFor(4, stringSiteType(), index, key);
    }

    /**
     * Matches the signature of a, (int, long) returning String, which invokeExact below requires
     * exactly.
     */
    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    private static String lazyString4(int index, long key) {
        return (String)lineFor(5, stringSiteType(), index, key);
    }

    private static String lazyString5(int index, long key) {
        return (String)lineFor(6, stringSiteType(), index, key);
    }

    private static String lazyString6(int index, long key) {
        return (String)lineFor(7, stringSiteType(), index, key);
    }

    private static String lazyString7(int index, long key) {
        return (String)lineFor(8, stringSiteType(), index, key);
    }

    private static String lazyString8(int index, long key) {
        return (String)lineFor(9, stringSiteType(), index, key);
    }

    private static String lazyString9(int index, long key) {
        return (String)lineFor(10, stringSiteType(), index, key);
    }

    private static String lazyString10(int index, long key) {
        return (String)lineFor(11, stringSiteType(), index, key);
    }

    private static String lazyString11(int index, long key) {
        return (String)lineFor(12, stringSiteType(), index, key);
    }

    /**
     * Caches either a linked value or the LinkageError raised while linking it, so a failed link
     * fails the same way on every later use.
     */
    private static final class CallSiteLinkage {
        /**
         * Thirteen cells, one for each cell number used by the lineFor callers in this class (0 to
         * 12).
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(13);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null lets only the first writer win, and re-reading the cell gives
         * racing threads the same instance.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return (CallSiteLinkage)cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * arguments must be (lookup, name, type). The result must be a CallSite whose target type
         * equals type. Errors pass through and other throwables are wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters whose first is Lookup, then passes its
         * result through an identity handle for the class in arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Converts a reflective failure into the matching LinkageError. If the cause already is
         * one, it is reused. Otherwise IllegalAccessException, NoSuchMethodException and
         * NoSuchFieldException map to their Error twins, anything else to
         * IncompatibleClassChangeError, with the original cause attached.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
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

                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * Same unchecked rethrow trick as rethrow, kept inside the nested class.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    // Looks up the bootstrap method once and caches the handle (or the linkage failure) in the given cell.
    private static MethodHandle lineFor(int cell, MethodType type) {
        // A failed lookup is stored too, so later calls rethrow the cached error rather than
        // retrying.
        CallSiteLinkage state = (CallSiteLinkage)CallSiteLinkage.cells.get(cell);
        if (state == null) {
            try {
                state = CallSiteLinkage.keep(cell, MethodHandles.lookup().findStatic(PluginJarCleaner.class, "", type), null);
            } catch (ReflectiveOperationException e) {
                state = CallSiteLinkage.keep(cell, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                state = CallSiteLinkage.keep(cell, null, e);
            }
        }

        return (MethodHandle)state.get();
    }

    // Links the call site for the given cell on first use and invokes its target.
    private static Object lineFor(int cell, MethodType type, int index, long key) {
        // Linking goes through the bootstrap handle cached in cell 1; only LinkageError is cached
        // here, and site already turns other failures into one.
        CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(cell);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(cell, CallSiteLinkage.site(lineFor(), MethodHandles.lookup(), "", type), null);
            } catch (LinkageError e) {
                linked = CallSiteLinkage.keep(cell, null, e);
            }
        }

        try {
            CallSite site = (CallSite)linked.get();
            MethodHandle target = site.getTarget();
            // invokeExact needs the call's static types to match (int, long)String exactly, which
            // the String cast and site's type check ensure.
            return (String) target.invokeExact(index, key);
        } catch (Throwable thrown) {
            // Anything thrown by the target or by a cached link error reaches the caller
            // unchanged.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Each helper call combines a pair of these fields with XOR or AND into its index and key.
     * Declared above the static block, they are initialized before it runs.
     */
    private static int siteIndex0 = 0 >>> 182 | 0 << -182;
    private static long siteSeed0a = (Long.reverse(-7533150427760291064L));
    private static long siteSeed0b = (Long.reverse(8791026472627208192L));
    private static int siteIndex1 = (16384 >>> 238 | 16384 << -238) & ~0;
    private static long siteSeed1a = (Long.reverse(-7533150427760291064L));
    private static long siteSeed1b = (Long.reverse(8791026472627208192L));
    private static int siteMask2a = (33554432 >>> 216 | 33554432 << -216) & ~0;
    private static int siteMask2b = (Integer.reverse(-1));
    private static long siteSeed2 = (Long.reverse(-1336197340498488568L));
    private static int siteIndex3 = (Integer.reverse(-1073741824));
    private static long siteSeed3a = (Long.reverse(-7533150427760291064L));
    private static long siteSeed3b = (Long.reverse(8791026472627208192L));
    private static int siteIndex4 = (Integer.reverse(536870912));
    private static long siteSeed4a = (Long.reverse(-7533150427760291064L));
    private static long siteSeed4b = (Long.reverse(8791026472627208192L));
    private static int siteIndex5 = 1073741825 >>> 190 | 1073741825 << ~190 + 1;
    private static long siteSeed5a = (Long.reverse(-7533150427760291064L));
    private static long siteSeed5b = (Long.reverse(8791026472627208192L));
    private static int siteIndex6 = (12288 >>> 11 | 12288 << -11) & ~0;
    private static long siteSeed6a = (Long.reverse(-7533150427760291064L));
    private static long siteSeed6b = (Long.reverse(8791026472627208192L));
    private static int siteIndex7 = (Integer.reverse(-536870912));
    private static long siteSeed7a = (Long.reverse(-7533150427760291064L));
    private static long siteSeed7b = (Long.reverse(8791026472627208192L));
    private static int siteIndex8 = (Integer.reverse(268435456));
    private static long siteSeed8a = (Long.reverse(-7533150427760291064L));
    private static long siteSeed8b = (Long.reverse(8791026472627208192L));
    private static int siteIndex9 = (36 >>> 34 | 36 << -34) & ~0;
    private static long siteSeed9 = (Long.reverse(-1336197340498488568L));
    private static int siteIndex10 = 160 >>> 228 | 160 << -228;
    private static long siteSeed10 = (Long.reverse(-1336197340498488568L));
    private static int siteIndex11 = (Integer.reverse(-805306368));
    private static long siteSeed11a = (Long.reverse(-7533150427760291064L));
    private static long siteSeed11b = (Long.reverse(8791026472627208192L));
    /**
     * Sizes of the two arrays allocated in the static block; they must cover every index passed to
     * a.
     */
    private static int decodedStringCount = (Integer.reverse(805306368));
    private static int encodedStringCount = 3 >>> 254 | 3 << -254;

    static {
        decodedStrings = new String[decodedStringCount];
        encodedStrings = new String[encodedStringCount];
        // Must run after both arrays exist, because loadEncodedStrings writes straight into
        // encodedStrings.
        loadEncodedStrings();
    }

}
