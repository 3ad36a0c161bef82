/*
 * Exports chat data by loading an exporter class through the data directory's class loader, then
 * calling its constructor and no-argument method reflectively. The static block fills an
 * eight-entry table of Base64 ciphertexts before it derives the text constants and the mode list.
 * Each string the class needs goes through a decode helper. That helper links a MutableCallSite to
 * the static method a and invokes it with a table index and a key. Plaintexts are cached per index
 * in decodedStrings, and each helper's linked call site, or its LinkageError, is cached per slot
 * in CallSiteCache.
 */
package com.prisarel.chat;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ReflectiveChatExporter {

    /**
     * Prepared with the supported modes in the constructor; it supplies the class loader for the
     * exporter class and the prefix used in every formatted channel command.
     */
    private final DataDirectoryAlt data;
    /**
     * The exporter's (File, File, Map) constructor, resolved once and made accessible so it can be
     * called even when it is not public.
     */
    private final Constructor<?> exporterConstructor;
    /**
     * No-argument method run on each newly built exporter instance; its return value is ignored.
     */
    private final Method exportMethod;

    /**
     * Assigned once at the start of loadEncodedStrings, before the encoded table is filled.
     */
    private static long keySeed;
    /**
     * Plaintext cache indexed like encodedStrings; a null entry means that index has not been
     * decrypted yet, and a is its only writer.
     */
    private static String[] decodedStrings;
    /**
     * Base64 ciphertexts read by a; they must be in place before any decode call, which the static
     * block ensures by calling loadEncodedStrings first.
     */
    private static String[] encodedStrings;

    private static final String FIRST_TEXT;
    public static final String SECOND_TEXT;
    private static final String THIRD_TEXT;

    /**
     * The three ChatMode2 constants, handed to both prepare and getClassLoader in the constructor.
     */
    public static final PluginInfo3[] modes;

    static {
        // Both arrays must exist before loadEncodedStrings writes into one and a reads the other;
        // size 8 covers indexes 0 to 7, the only ones the decode helpers pass.
        decodedStrings = new String[8];
        encodedStrings = new String[8];
        loadEncodedStrings();
        // The first argument picks encoded entry 5; the key argument is a bit-reversed constant
        // that a XORs again with two fixed masks before building the DES key.
        FIRST_TEXT = decodeFirstText(5, Long.reverse(-845979586733662419L));
        SECOND_TEXT = decodeSecondText(6,
                Long.reverse(-7619393426298888403L) ^ Long.reverse(7061644215716937728L));
        THIRD_TEXT = decodeThirdText(7, Long.reverse(-845979586733662419L));
        // Mode order here is the order passed to the data directory.
        PluginInfo3[] supportedModes = new PluginInfo3[3];
        supportedModes[0] = ChatMode2.PRIMARY;
        supportedModes[1] = ChatMode2.SECONDARY;
        supportedModes[2] = ChatMode2.TERTIARY;
        modes = supportedModes;
    }

    /**
     * Any failure while preparing, loading or looking up members, checked or not, is wrapped in a
     * RuntimeException, so a missing class or member makes construction fail.
     */
    public ReflectiveChatExporter(DataDirectoryAlt data) {
        try {
            this.data = data;
            // prepare runs before the class loader is requested for the same modes.
            data.prepare(modes);
            // The class name comes from encoded entry 0 and is loaded through the directory's
            // loader rather than this class's own loader.
            Class<?> exporterClass = (data.getClassLoader(modes).loadClass(decodeExporterClassName(0,
                    Long.reverse(-7619393426298888403L) ^ Long.reverse(7061644215716937728L))));
            // The exporter must declare exactly this constructor shape; otherwise
            // getDeclaredConstructor throws NoSuchMethodException, which ends up in the
            // RuntimeException below.
            this.exporterConstructor = (exporterClass.getDeclaredConstructor(new Class[] {
                    File.class, File.class, Map.class }));
            this.exporterConstructor.setAccessible(true);
            // Method name comes from encoded entry 1; the empty parameter array means only a
            // no-argument method matches.
            this.exportMethod = (exporterClass.getDeclaredMethod(decodeExportMethodName(1,
                    Long.reverse(-845979586733662419L)), new Class[] {}));
            this.exportMethod.setAccessible(true);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Builds a fresh channel map from the mode's channels and creates a new exporter per call, so
     * no exporter state carries over between exports; exceptions thrown inside the exporter arrive
     * as InvocationTargetException.
     */
    public void export(File source, File destinyDir, PluginInfo3 mode) throws IllegalAccessException,
            InstantiationException, InvocationTargetException {
        // Keys are each channel key plus a decoded suffix, and values are formatted command
        // strings; two channels yielding the same key leave only the later one, since put
        // overwrites.
        Map<String, String> channels = (new HashMap());
        for (ChatPart part : (mode.getChannels())) {
            String name = part.getName();
            String channelChatKey = part.getKey()
                    + decodeKeySuffix(2, Long.reverse(-845979586733662419L));
            // Entry 3 is a format string that receives two arguments, the directory prefix first
            // and the channel name second.
            String channelCommandFormat = decodeCommandFormat(3,
                    Long.reverse(-7619393426298888403L) ^ Long.reverse(7061644215716937728L));
            String chatKey = String.format(channelCommandFormat, new Object[] { data.getPrefix(), name });
            // A channel with an empty name keeps the bare formatted command; any other name gets
            // entry 4 appended. For example, a name "x" gives format(prefix, "x") followed by that
            // suffix.
            if (!name.isEmpty())
                chatKey += decodeNameSuffix(4, Long.reverse(-845979586733662419L));
            channels.put(channelChatKey, chatKey);
        }
        // Arguments follow the constructor order resolved earlier: source file, destination
        // directory, then the channel map.
        Object exporter = exporterConstructor.newInstance(new Object[] { source, destinyDir, channels });
        exportMethod.invoke(exporter, new Object[] {});
    }

    // Decrypts the encoded string at the given index once and caches the result.
    private static String a(int stringIndex, long key) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with two fixed constants, and the eight bytes of the result,
        // most significant first, become the DES key.
        long keyValue = key ^ 0x46L ^ 0xFFA60F9F48566C9BL;
        // Only the first call for an index decrypts; later calls return the cached string without
        // touching the cipher.
        if (decodedStrings[stringIndex] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // Failure to obtain the cipher or key factory is reported as a RuntimeException
                // whose message comes from CipherParts.
                throw new RuntimeException(CipherParts.unfold("", (byte) 117, 70));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyValue >>> 56);
            // Byte i is (keyValue << 8i) >>> 56. For i = 1, the left shift drops bits 63 to 56,
            // and the unsigned right shift leaves bits 55 to 48, so the bytes come out in
            // big-endian order.
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (keyValue << i * 8 >>> 56);
            }
            // The IV is eight zero bytes; the ciphertext is Base64-decoded, decrypted, and read as
            // UTF-8.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            decodedStrings[stringIndex] = (new String(cipher
                    .doFinal(Base64.getDecoder().decode(encodedStrings[stringIndex])), StandardCharsets.UTF_8));
        }
        return decodedStrings[stringIndex];
    }

    // Bootstrap that links each decoding call site to the static method a(int, long).
    private static Object bootstrapSite(MethodHandles.Lookup caller, String name, MethodType type) {
        // The static method is found by a name built from a byte array and a type parsed from a
        // descriptor; asType then adapts the handle to the call site's type before it is wrapped.
        try {
            return (new MutableCallSite(
                    caller.findStatic(ReflectiveChatExporter.class,
                            new String(new byte[] { 97 }, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(
                                    DescriptorParts.unmask("", (byte) 71, 66),
                                    ReflectiveChatExporter.class.getClassLoader()))
                            .asType(type)));
        } catch (Exception exception) {
            // Lookup or adaptation failures name the requested site and type in the message and
            // keep the original exception as the cause.
            throw new RuntimeException(LookupErrorParts.unmask("", (byte) 71, 66)
                    + name
                    + LookupTypeParts.unmask("", (byte) 71, 66)
                    + type.toString(), exception);
        }
    }

    // Fills the encoded string table; only the first round of the loop runs.
    private static void loadEncodedStrings() {
        try {
            // Fixed seed stored for the class; XORing it with the same mask a uses gives this
            // method's key.
            keySeed = -5406499119086812567L;
            long key = keySeed ^ 0xFFA60F9F48566C9BL;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory
                    .getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        // Each entry comes from a separate parts class given the same byte and a
                        // varying int; the indexes match the decode helpers: 0 class name, 1
                        // method name, 2 key suffix, 3 format, 4 name suffix, and 5 to 7 the text
                        // constants.
                        encodedStrings[0] = ExporterNameParts.unwrap("", (byte) 39, 69);
                        encodedStrings[1] = MethodNameParts.unfold("", (byte) 39, 70);
                        encodedStrings[2] = CipherParts.unpack("", (byte) 39, 68);
                        encodedStrings[3] = FormatParts.unpack("", (byte) 39, 68);
                        encodedStrings[4] = FormatParts.unfold("", (byte) 39, 70);
                        encodedStrings[5] = FirstTextParts.unscramble("", (byte) 39, 67);
                        encodedStrings[6] = SecondTextParts.unwrap("", (byte) 39, 69);
                        encodedStrings[7] = ThirdTextParts.unpack("", (byte) 39, 68);
                        break;
                    case 1:
                        encodedStrings[0] = FirstTextParts.unscramble("", (byte) 39, 67);
                        encodedStrings[1] = SpareMethodNameParts.unfold("", (byte) 39, 70);
                        encodedStrings[2] = SecondTextParts.unwrap("", (byte) 39, 69);
                        encodedStrings[3] = SpareFormatParts.unmask("", (byte) 39, 66);
                        encodedStrings[4] = SpareSuffixParts.unwrap("", (byte) 39, 69);
                        encodedStrings[5] = SpareFirstTextParts.unmask("", (byte) 39, 66);
                        encodedStrings[6] = SpareSecondTextParts.unwrap("", (byte) 39, 69);
                        encodedStrings[7] = LookupErrorParts.unwrap("", (byte) 39, 69);
                        break;
                    case 2:
                        encodedStrings[0] = SpareExporterNameParts.unwrap("", (byte) 39, 69);
                        break;
                    case 4:
                        encodedStrings[0] = FallbackExporterNameParts.unpack("", (byte) 39, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any Throwable, checked ones included, is rethrown unchanged, so static
            // initialization fails with the original exception type.
            throw rethrow(thrown);
        }
    }

    /**
     * The cast to the erased type parameter lets a checked exception escape without being
     * declared; the RuntimeException return type lets callers write throw rethrow(x) to satisfy
     * flow analysis.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable cause) throws T {
        throw (T) (cause);
    }

    /**
     * Uses cell 0 of CallSiteCache. The first call links a site through bootstrapHandle and caches
     * either the site or the LinkageError, so a failed link throws the same error on every later
     * call. invokeExact needs exactly (int, long) returning String, which site checks against
     * callSiteType.
     */
    private static String decodeFirstText(int stringIndex, long key) {
        CallSiteCache existing = CallSiteCache.cells.get(0);
        if (existing == null) {
            try {
                existing = CallSiteCache.keep(0,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                existing = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) existing.get()).getTarget().invokeExact(stringIndex, key);
        } catch (Throwable thrown) {
            // Exceptions from a, including checked crypto exceptions, propagate unchanged through
            // pass.
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 1 is shared by all decode helpers. A ReflectiveOperationException is turned into a
     * LinkageError by failure, so it is cached and rethrown like any other link error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache existing = CallSiteCache.cells.get(1);
        if (existing == null) {
            try {
                existing = CallSiteCache.keep(1,
                        MethodHandles.lookup().findStatic(ReflectiveChatExporter.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                existing = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                existing = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) existing.get();
    }

    /**
     * Matches bootstrapSite's signature: Lookup, String and MethodType, returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {
                MethodHandles.Lookup.class,
                String.class, MethodType.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Matches a's signature and the invokeExact calls, (int, long) returning String.
     */
    private static MethodType callSiteType() {
        Class<?>[] parameters = {
                int.class,
                long.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking pattern using cell 2; called from the static block for SECOND_TEXT.
     */
    private static String decodeSecondText(int stringIndex, long key) {
        CallSiteCache existing = CallSiteCache.cells.get(2);
        if (existing == null) {
            try {
                existing = CallSiteCache.keep(2,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                existing = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) existing.get()).getTarget().invokeExact(stringIndex, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same linking pattern using cell 3; called from the static block for THIRD_TEXT.
     */
    private static String decodeThirdText(int stringIndex, long key) {
        CallSiteCache existing = CallSiteCache.cells.get(3);
        if (existing == null) {
            try {
                existing = CallSiteCache.keep(3,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                existing = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) existing.get()).getTarget().invokeExact(stringIndex, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern using cell 4; called once per channel in export.
     */
    private static String decodeKeySuffix(int stringIndex, long key) {
        CallSiteCache existing = CallSiteCache.cells.get(4);
        if (existing == null) {
            try {
                existing = CallSiteCache.keep(4,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                existing = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) existing.get()).getTarget().invokeExact(stringIndex, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern using cell 5; supplies the two-argument format used in export.
     */
    private static String decodeCommandFormat(int stringIndex, long key) {
        CallSiteCache existing = CallSiteCache.cells.get(5);
        if (existing == null) {
            try {
                existing = CallSiteCache.keep(5,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                existing = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) existing.get()).getTarget().invokeExact(stringIndex, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern using cell 6; called only for channels whose name is not empty.
     */
    private static String decodeNameSuffix(int stringIndex, long key) {
        CallSiteCache existing = CallSiteCache.cells.get(6);
        if (existing == null) {
            try {
                existing = CallSiteCache.keep(6,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                existing = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) existing.get()).getTarget().invokeExact(stringIndex, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern using cell 7; called once, in the constructor.
     */
    private static String decodeExporterClassName(int stringIndex, long key) {
        CallSiteCache existing = CallSiteCache.cells.get(7);
        if (existing == null) {
            try {
                existing = CallSiteCache.keep(7,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                existing = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) existing.get()).getTarget().invokeExact(stringIndex, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same pattern using cell 8; called once, in the constructor.
     */
    private static String decodeExportMethodName(int stringIndex, long key) {
        CallSiteCache existing = CallSiteCache.cells.get(8);
        if (existing == null) {
            try {
                existing = CallSiteCache.keep(8,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
            } catch (LinkageError error) {
                existing = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) existing.get()).getTarget().invokeExact(stringIndex, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // Holds a lazily linked call site or handle, or the error that linking produced.
    private static final class CallSiteCache {

        /**
         * Nine slots: 1 holds the bootstrap handle, and 0 and 2 to 8 hold one call site each for
         * the decode helpers.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(9);

        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs an entry only into an empty slot, then whatever the slot holds is
         * returned. When threads race, all of them use the first stored entry, and a later value
         * or error never replaces it.
         */
        static CallSiteCache keep(int site, Object value, LinkageError error) {
            cells.compareAndSet(site, null, new CallSiteCache(value, error));
            return cells.get(site);
        }

        /**
         * A cached linking error is rethrown on every access instead of returning a null value.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Checks that the bootstrap result is a CallSite whose target type equals args[2], the
         * requested type; Errors pass through as they are, and any other Throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters with Lookup first, then passes its
         * result through an identity handle of type args[2], which casts it to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as it is; otherwise the reflective exception maps to
         * the matching error. For example, NoSuchMethodException becomes NoSuchMethodError with
         * the same message, and its cause is set to the original exception when that exception had
         * no cause.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError linkage = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) linkage = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) linkage = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) linkage = new NoSuchFieldError(e.getMessage());
            linkage.initCause(e.getCause() == null ? e : e.getCause());
            return linkage;
        }

        /**
         * Same erased-cast rethrow as the outer class's, so checked exceptions leave the decode
         * helpers unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
