/*
 * Fills a HikariCP HikariConfig for a remote database: the driver class name, a JDBC URL built
 * from the endpoint's name, port and host with fixed text between them, a username from the token
 * and a password from the format. The driver name and URL text are not kept as literals. Each
 * comes from a helper that links a MutableCallSite once, through bootstrap, to the static method
 * a, which Base64-decodes and decrypts one entry of encodedStrings and caches the result in
 * decodedStrings. The static initializer must size both arrays and fill encodedStrings before any
 * of this runs. Links are cached in CallSiteLink.cells, and a failed link is cached as an error
 * and rethrown on every later call.
 */
package com.prisarel.chat;

import com.zaxxer.hikari.HikariConfig;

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
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class HikariSettingsFactory extends AbstractConnectionPool {

    /**
     * Length of the decodedStrings cache, set in the static initializer.
     */
    private static int decodedCount;
    private static int separatorIndex;
    /**
     * Written in loadEncodedStrings and XORed with a constant there to form the 64-bit key whose
     * bytes build the DESKeySpec.
     */
    private static long driverKey;
    private static int schemeIndex;
    private static long driverSalt;
    private static long hostKey;
    private static int suffixIndex;
    /**
     * Base64 cipher text indexed by string index; a reads its entry only when decodedStrings has
     * no cached value for that index.
     */
    private static String[] encodedStrings;
    /**
     * Length of encodedStrings, set in the static initializer.
     */
    private static int stringCount;
    private static long separatorKey;
    private static int separatorMask;
    private static long driverKeyHigh;
    private static long suffixKeyLow;
    private static int driverIndex = Integer.reverse(0);
    private static long schemeKeyLow;
    private static long suffixKey;
    /**
     * Cache of decrypted text, parallel to encodedStrings by index; a null entry means the index
     * has not been decrypted yet.
     */
    private static String[] decodedStrings;

    static {
        // Indices and XOR key halves are computed at class load with Integer.reverse and
        // Long.reverse, so every decrypt call below depends on this block having run.
        HikariSettingsFactory.driverKeyHigh = Long.reverse(-1959688672092334766L);
        HikariSettingsFactory.driverSalt = Long.reverse(864691128455135232L);
        HikariSettingsFactory.schemeIndex = Integer.reverse(Integer.MIN_VALUE);
        HikariSettingsFactory.hostKey = Long.reverse(-1959688672092334766L);
        HikariSettingsFactory.schemeKeyLow = Long.reverse(864691128455135232L);
        HikariSettingsFactory.separatorIndex = Integer.reverse(1073741824);
        // This is a right rotation by 124; int shifts use only the low five bits, so it is a
        // rotation by 28. Rotating -1 leaves all bits set, so the mask keeps separatorIndex
        // unchanged in buildJdbcUrl.
        HikariSettingsFactory.separatorMask = -1 >>> 124 | -1 << ~124 + 1;
        HikariSettingsFactory.separatorKey = Long.reverse(-1671458295940623022L);
        HikariSettingsFactory.suffixIndex = Integer.reverse(-1073741824);
        HikariSettingsFactory.suffixKey = Long.reverse(-1959688672092334766L);
        HikariSettingsFactory.suffixKeyLow = Long.reverse(864691128455135232L);
        // The same rotation pattern, by 28 bits, applied to a different constant.
        HikariSettingsFactory.decodedCount = 67108864 >>> 152 | 67108864 << ~152 + 1;
        HikariSettingsFactory.stringCount = Integer.reverse(536870912);
        // Both arrays must exist before loadEncodedStrings runs, because it stores directly into
        // encodedStrings.
        HikariSettingsFactory.decodedStrings = new String[HikariSettingsFactory.decodedCount];
        HikariSettingsFactory.encodedStrings = new String[HikariSettingsFactory.stringCount];
        loadEncodedStrings();
    }
    
    /**
     * Private; instances come only from the factory methods, and every one is tagged
     * DatabaseType.REMOTE.
     */
    private HikariSettingsFactory(final PluginWrapper<?> plugin, final ChatEndpoint endpoint, final Consumer<HikariConfig> configExtensions, final ChatMode mode) {
        super(DatabaseType.REMOTE, plugin, endpoint, configExtensions, mode);
    }
    
    /**
     * SIMPLE mode with no HikariConfig extensions.
     */
    public static HikariSettingsFactory createSimple(final PluginWrapper<?> plugin, final ChatEndpoint config) {
        return new HikariSettingsFactory(plugin, config, null, ChatMode.SIMPLE);
    }
    
    /**
     * STANDARD mode; configExtensions is handed to the superclass, which may be null as
     * createPlain shows.
     */
    public static HikariSettingsFactory create(final PluginWrapper<?> plugin, final ChatEndpoint config, final Consumer<HikariConfig> configExtensions) {
        return new HikariSettingsFactory(plugin, config, configExtensions, ChatMode.STANDARD);
    }
    
    /**
     * STANDARD mode with no extensions, through create.
     */
    public static HikariSettingsFactory createPlain(final PluginWrapper<?> plugin, final ChatEndpoint config) {
        return create(plugin, config, null);
    }
    
    @Override
    protected void configure(final HikariConfig config, final ChatEndpoint endpoint) {
        config.setDriverClassName(getDriverClassName());
        config.setJdbcUrl(this.buildJdbcUrl(endpoint));
        // The endpoint's token becomes the pool username and its format becomes the password.
        config.setUsername(endpoint.getToken());
        config.setPassword(endpoint.getFormat());
    }

    @Override
    protected String getDriverClassName() {
        // Decrypted through call site 0 each time, but a caches the text, so only the first call
        // per index decrypts.
        return decryptDriverName(HikariSettingsFactory.driverIndex, HikariSettingsFactory.driverKeyHigh ^ HikariSettingsFactory.driverSalt);
    }
    
    @Override
    protected String buildJdbcUrl(final ChatEndpoint endpoint) {
        // Pieces are joined in this order: decrypted scheme, endpoint name, decrypted separator,
        // port, decrypted suffix, host. Each decrypted piece uses its own call site and an index
        // with a key formed by XOR of two static fields.
        return decryptScheme(HikariSettingsFactory.schemeIndex, HikariSettingsFactory.hostKey ^ HikariSettingsFactory.schemeKeyLow) + endpoint.getName() + decryptSeparator(HikariSettingsFactory.separatorIndex & HikariSettingsFactory.separatorMask, HikariSettingsFactory.separatorKey) + endpoint.getPort() + decryptSuffix(HikariSettingsFactory.suffixIndex, HikariSettingsFactory.suffixKey ^ HikariSettingsFactory.suffixKeyLow) + endpoint.getHost();
    }
    
    // Fills the table of encoded strings that a(int, long) later decrypts on demand.
    private static void loadEncodedStrings() {
        try {
            HikariSettingsFactory.driverKey = 5380158577540576039L;
            // The stored key is XORed with a fixed constant before its bytes are taken; a applies
            // the same constant to its own input.
            final long key = HikariSettingsFactory.driverKey ^ 0x3ded1f620167b3a9L;
            final Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            final SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            final byte[] array = new byte[8];
            // The long is split big-endian into 8 bytes, most significant first. For example,
            // 0x0102030405060708 gives bytes 01, 02, 03, 04, 05, 06, 07, 08.
            array[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                array[i] = (byte)(key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, with an 8-byte all-zero IV.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
            final int rounds = 1;
            for (int j = 0; j < rounds; ++j) {
                switch (j) {
                    case 0: {
                        // Case 0 fills entries 0 to 3; these are the indices later passed to a for
                        // the driver name and the three URL pieces.
                        HikariSettingsFactory.encodedStrings[0] = StringDecoder13Helper.decode("", (byte)6, 65);
                        HikariSettingsFactory.encodedStrings[1] = ByteStringDecoderF.unscramble("", (byte)6, 68);
                        HikariSettingsFactory.encodedStrings[2] = StringDecoderE2.reveal("", (byte)6, 70);
                        HikariSettingsFactory.encodedStrings[3] = StringDecoder4Helper.unscramble("", (byte)6, 68);
                        continue;
                    }
                    case 1: {
                        HikariSettingsFactory.encodedStrings[0] = StringDecoderE2.unscramble("", (byte)6, 68);
                        HikariSettingsFactory.encodedStrings[1] = XorStringDecoder.unscramble("", (byte)6, 68);
                        HikariSettingsFactory.encodedStrings[2] = StringDecoderE2.decode("", (byte)6, 65);
                        HikariSettingsFactory.encodedStrings[3] = StringDecoderA.reveal("", (byte)6, 70);
                        continue;
                    }
                    case 2: {
                        HikariSettingsFactory.encodedStrings[0] = StringDecoderA.decode("", (byte)6, 65);
                        continue;
                    }
                    case 4: {
                        HikariSettingsFactory.encodedStrings[0] = StringDecoder22.decode("", (byte)6, 65);
                        continue;
                    }
                }
            }
        }
        catch (Throwable thrown) {
            // Any failure, including checked crypto exceptions, is rethrown unwrapped; thrown from
            // the static initializer, the JVM surfaces it as ExceptionInInitializerError and the
            // class becomes unusable.
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * The cast to T is erased, so t is thrown as-is without wrapping; the RuntimeException return
     * type only lets callers write throw sneakyThrow(x), and the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
        throw (T)t;
    }
    
    // Looked up by its name "a" in bootstrap; decrypts one string and caches it.
    private static String a(final int stringIndex, final long sessionKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Before its bytes are taken, the caller's key is XORed with 0x30 and with the constant
        // used in loadEncodedStrings.
        final long key = sessionKey ^ 0x30L ^ 0x3ded1f620167b3a9L;
        if (HikariSettingsFactory.decodedStrings[stringIndex] == null) {
            Cipher instance;
            SecretKeyFactory keyFactory;
            try {
                instance = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            }
            catch (Exception ex) {
                // If the Cipher or key factory cannot be obtained, the error is replaced with a
                // RuntimeException whose message comes from ErrorMessages, without the original
                // cause.
                throw new RuntimeException(ErrorMessages.resolve("", (byte)109, 67));
            }
            final byte[] array = new byte[8];
            array[0] = (byte)(key >>> 56);
            for (int j = 1; j < 8; ++j) {
                array[j] = (byte)(key << j * 8 >>> 56);
            }
            instance.init(2, keyFactory.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
            // Base64 text is decoded, decrypted in one doFinal call, read as UTF-8 and stored, so
            // later calls with this index skip the crypto work.
            HikariSettingsFactory.decodedStrings[stringIndex] = new String(instance.doFinal(Base64.getDecoder().decode(HikariSettingsFactory.encodedStrings[stringIndex])), StandardCharsets.UTF_8);
        }
        return HikariSettingsFactory.decodedStrings[stringIndex];
    }
    
    /**
     * Builds a MutableCallSite for a static method of this class. The method's name comes from a
     * one-byte array and its descriptor from a decoder helper; asType adapts it to the type the
     * caller requested.
     */
    private static Object bootstrap(final MethodHandles.Lookup caller, final String name, final MethodType type) {
        try {
            return new MutableCallSite(caller.findStatic(HikariSettingsFactory.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder4Helper.unscramble("", (byte)102, 68), HikariSettingsFactory.class.getClassLoader())).asType(type));
        }
        catch (Exception ex) {
            // Lookup failures are wrapped with a message that includes the requested name and
            // type, and the original exception is kept as the cause.
            throw new RuntimeException(StringDecoder10Helper3.reveal("", (byte)102, 70) + name + StringDecoder4Helper.reveal("", (byte)102, 70) + type.toString(), ex);
        }
    }

    // Lazily linked call sites, one cell per site plus one for the bootstrap handle.
    private static final class CallSiteLink {
        static final AtomicReferenceArray<CallSiteLink> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        CallSiteLink(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty cell and the current cell is then returned, so
         * threads racing to link the same site all use whichever link was stored first.
         */
        static CallSiteLink keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLink(value, error));
            return (CallSiteLink) cells.get(index);
        }

        /**
         * A cached error is rethrown on every call, so a site that failed to link is never
         * retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals args[2]. Errors pass through unchanged, and any other throwable is wrapped
         * in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object created = bootstrap.invokeWithArguments(args);
                if (!(created instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) created).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return created;
                }
            } catch (Error err) {
                throw err;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Accepts only bootstraps with at least two parameters whose first is a Lookup;
                // the result is passed through an identity handle of the class in args[2].
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error err) {
                throw err;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        static LinkageError failure(ReflectiveOperationException cause) {
            // A LinkageError already present as the cause is returned as-is.
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            } else {
                // Otherwise the error type follows the exception: IllegalAccessException becomes
                // IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
                // NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
                // IncompatibleClassChangeError.
                LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
                if (cause instanceof IllegalAccessException) {
                    error = new IllegalAccessError(cause.getMessage());
                }

                if (cause instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(cause.getMessage());
                }

                if (cause instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(cause.getMessage());
                }

                // The new error's cause is the underlying cause if there is one, and otherwise the
                // reflective exception itself.
                error.initCause(cause.getCause() == null ? cause : cause.getCause());
                return (LinkageError) error;
            }
        }

        /**
         * Rethrows cause unchanged, checked or not, with the same erased-cast trick as
         * sneakyThrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable cause) throws T {
            throw (T) cause;
        }
    }

    /**
     * Uses cell 0. On first use it links through bootstrapHandle with decryptType; a LinkageError
     * is cached instead. invokeExact needs the call to match (int,long)String exactly, hence the
     * String cast and the primitive arguments.
     */
    private static String decryptDriverName(int callSiteIndex, long sessionKey) { CallSiteLink local = (CallSiteLink) CallSiteLink.cells.get(0); if (local == null) { try { local = CallSiteLink.keep(0, CallSiteLink.site(HikariSettingsFactory.bootstrapHandle(), MethodHandles.lookup(), "", HikariSettingsFactory.decryptType()), (LinkageError)null); } catch (LinkageError error) { local = CallSiteLink.keep(0, (Object)null, error); } } try { return (String)((CallSite)local.get()).getTarget().invokeExact(callSiteIndex, sessionKey); } catch (Throwable thrown) { throw CallSiteLink.pass(thrown); } }
    /**
     * Cell 1 holds the bootstrap MethodHandle shared by all four decrypt sites; a reflective
     * lookup failure is turned into a LinkageError by failure and cached.
     */
    private static MethodHandle bootstrapHandle() { CallSiteLink local = (CallSiteLink) CallSiteLink.cells.get(1); if (local == null) { try { local = CallSiteLink.keep(1, MethodHandles.lookup().findStatic(HikariSettingsFactory.class, "", HikariSettingsFactory.bootstrapType()), (LinkageError)null); } catch (ReflectiveOperationException reflectiveError) { local = CallSiteLink.keep(1, (Object)null, CallSiteLink.failure(reflectiveError)); } catch (LinkageError error) { local = CallSiteLink.keep(1, (Object)null, error); } } return (MethodHandle)local.get(); }
    /**
     * (Lookup, String, MethodType) returning Object, matching the parameters of bootstrap.
     */
    private static MethodType bootstrapType() { Class<?>[] part = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class}; return MethodType.methodType(Object.class, part); }
    /**
     * (int, long) returning String, matching a and the invokeExact calls.
     */
    private static MethodType decryptType() { Class<?>[] part = new Class<?>[]{Integer.TYPE, Long.TYPE}; return MethodType.methodType(String.class, part); }
    /**
     * The same pattern as decryptDriverName, on cell 2.
     */
    private static String decryptScheme(int callSiteIndex, long sessionKey) { CallSiteLink local = (CallSiteLink) CallSiteLink.cells.get(2); if (local == null) { try { local = CallSiteLink.keep(2, CallSiteLink.site(HikariSettingsFactory.bootstrapHandle(), MethodHandles.lookup(), "", HikariSettingsFactory.decryptType()), (LinkageError)null); } catch (LinkageError error) { local = CallSiteLink.keep(2, (Object)null, error); } } try { return (String)((CallSite)local.get()).getTarget().invokeExact(callSiteIndex, sessionKey); } catch (Throwable thrown) { throw CallSiteLink.pass(thrown); } }
    /**
     * The same pattern on cell 3.
     */
    private static String decryptSeparator(int callSiteIndex, long sessionKey) { CallSiteLink local = (CallSiteLink) CallSiteLink.cells.get(3); if (local == null) { try { local = CallSiteLink.keep(3, CallSiteLink.site(HikariSettingsFactory.bootstrapHandle(), MethodHandles.lookup(), "", HikariSettingsFactory.decryptType()), (LinkageError)null); } catch (LinkageError error) { local = CallSiteLink.keep(3, (Object)null, error); } } try { return (String)((CallSite)local.get()).getTarget().invokeExact(callSiteIndex, sessionKey); } catch (Throwable thrown) { throw CallSiteLink.pass(thrown); } }
    /**
     * The same pattern on cell 4, the last of the five cells.
     */
    private static String decryptSuffix(int callSiteIndex, long sessionKey) { CallSiteLink local = (CallSiteLink) CallSiteLink.cells.get(4); if (local == null) { try { local = CallSiteLink.keep(4, CallSiteLink.site(HikariSettingsFactory.bootstrapHandle(), MethodHandles.lookup(), "", HikariSettingsFactory.decryptType()), (LinkageError)null); } catch (LinkageError error) { local = CallSiteLink.keep(4, (Object)null, error); } } try { return (String)((CallSite)local.get()).getTarget().invokeExact(callSiteIndex, sessionKey); } catch (Throwable thrown) { throw CallSiteLink.pass(thrown); } }

}
