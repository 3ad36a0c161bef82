/*
 * Configures a HikariCP pool for a remote database: configurePool copies user and password from
 * ConnectionSettings and sets the driver class and a JDBC URL whose fixed text is held as
 * encrypted Base64 strings. Each fixed string is fetched through one of four stringSite methods,
 * which link a MutableCallSite once via a bootstrap method handle and then call its target with an
 * array index and a long key. The static initializer must run first: it sets those indices and
 * keys, sizes the encrypted and decrypted arrays and calls logit to fill encrypted. Linked handles
 * and linkage errors are kept per slot in CallSiteCache.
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

/**
 * Extends AbstractPoolConfig with the remote database kind; instances come only from the static
 * create and createSecondary factories because the constructor is private.
 */
public class HikariPoolConfig extends AbstractPoolConfig {

    /**
     * Each fixed string has an index into the encrypted and decrypted arrays plus a long key, and
     * all but one also have a mask XORed with the key at the call; the static initializer sets
     * them all once.
     */
    private static long thirdUrlPartMask;
    private static long thirdUrlPartKey;
    private static int secondUrlPartIndex;
    private static long driverNameMask;
    private static long secondUrlPartKey;
    private static int encryptedCount;
    private static long firstUrlPartKey;
    private static int firstUrlPartIndex;
    private static long cipherSeed;
    private static long firstUrlPartMask;
    private static long driverNameKey;
    private static int thirdUrlPartIndex;
    private static int decryptedCount;
    private static int driverNameIndex = 0 >>> 32 | 0 << -32;
    // encrypted strings, filled by logit()
    private static String[] encrypted;
    // decrypted strings, filled lazily by a(int, long)
    private static String[] decrypted;

    static {
        // Order matters here: every index and key must be set and both arrays allocated before
        // logit writes into encrypted and before any instance method reaches a stringSite method.
        driverNameKey = Long.reverse(2021191781204629465L);
        driverNameMask = Long.reverse(6485183463413514240L);
        // Reversing the sign bit gives 1; the rotate expressions below give 2 for
        // secondUrlPartIndex and 3 for thirdUrlPartIndex, and driverNameIndex is 0, so the four
        // strings use slots 0 to 3.
        firstUrlPartIndex = Integer.reverse(-2147483648);
        firstUrlPartKey = Long.reverse(2021191781204629465L);
        firstUrlPartMask = Long.reverse(6485183463413514240L);
        secondUrlPartIndex = 4 >>> 225 | 4 << ~225 + 1;
        // The second URL fragment's key is passed on without a mask, unlike the other three.
        secondUrlPartKey = Long.reverse(5047610730797602777L);
        thirdUrlPartIndex = 3145728 >>> 84 | 3145728 << ~84 + 1;
        thirdUrlPartKey = Long.reverse(2021191781204629465L);
        thirdUrlPartMask = Long.reverse(6485183463413514240L);
        // Both arrays get four slots: rotating 2^29 right by 27 yields 4, as does reversing the
        // bits of 2^29, and the trailing & -1 leaves the size unchanged.
        decrypted = new String[(decryptedCount = 536870912 >>> 155 | 536870912 << ~155 + 1) & -1];
        encrypted = new String[(encryptedCount = Integer.reverse(536870912))];
        // logit runs last because it writes into the encrypted array allocated just above.
        logit();
    }

    @Override
    protected String getDriverClassName() {
        // The XOR of key and mask is the key the linked target receives; the first call here links
        // call-site slot 0 and may throw if linking or decryption fails.
        return HikariPoolConfig.stringSite0(driverNameIndex, driverNameKey ^ driverNameMask);
    }

    // Bootstrap for the string call sites; links them to the static decrypting method.
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The target is found by name and descriptor among this class's static methods and
            // adapted with asType to the requested type, so the MutableCallSite accepts the (int,
            // long) calls made by the stringSite methods.
            return new MutableCallSite(lookup.findStatic(HikariPoolConfig.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("", (byte)65, 70), HikariPoolConfig.class.getClassLoader())).asType(type));
        }
        catch (Exception exception) {
            // Any lookup or adaptation failure becomes a RuntimeException whose message carries
            // the requested name and type, keeping the original as cause.
            throw new RuntimeException(StringDecoderF2.decodeText("", (byte)65, 69) + name + ErrorTextDecoder.decode("", (byte)65, 66) + type.toString(), exception);
        }
    }

    /**
     * Builds a decrypting cipher from cipherSeed, then fills the encrypted array with the texts
     * that a(int, long) later Base64-decodes and decrypts.
     */
    private static void logit() {
        try {
            cipherSeed = -7212473318464737224L;
            long l = cipherSeed ^ 0xf603db7ca5f2f2bbL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] byArray = new byte[8];
            // The eight key bytes are l in big-endian order: element 0 takes the top byte by a
            // shift of 56, and each later element shifts its byte to the top and then down to the
            // low eight bits.
            byArray[0] = (byte)(l >>> 64 - 2 * 4);
            for (int loop = 1; loop < 8; ++loop) {
                byArray[loop] = (byte)(l << loop * 8 >>> 64 - 1 * 8);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
            // With job 1 and step 1 the loop body runs once, with index 0, so the case 0 branch
            // supplies all four entries.
            int job = 1;
            int step = 2 - 1;
            int index = 0;
            while (index < job) {
                switch (index) {
                    case 1: {
                        HikariPoolConfig.encrypted[0] = StringDecoderF.decode("", (byte)59, 70);
                        HikariPoolConfig.encrypted[1] = StringDecoderD2.decode("", (byte)59, 66);
                        HikariPoolConfig.encrypted[2] = StringDecoderD.decode("", (byte)59, 69);
                        HikariPoolConfig.encrypted[3] = StringDecoder14.decode("", (byte)59, 70);
                        break;
                    }
                    case 0: {
                        HikariPoolConfig.encrypted[0] = StringDecoderB.decode("", (byte)59, 66);
                        HikariPoolConfig.encrypted[1] = StringDecoderA.decode("", (byte)59, 70);
                        HikariPoolConfig.encrypted[2] = StringDecoderF2.decode("", (byte)59, 67);
                        HikariPoolConfig.encrypted[3] = ChannelStrings.decode("", (byte)59, 66);
                        break;
                    }
                    case 2: {
                        HikariPoolConfig.encrypted[0] = AltEncodedFirstEntry.decode("", (byte)59, 70);
                        break;
                    }
                    case 4: {
                        HikariPoolConfig.encrypted[0] = StringDecoderC2.decode("", (byte)59, 66);
                    }
                }
                index += step;
            }
        }
        catch (Throwable throwable) {
            // Any failure, checked or not, is rethrown unwrapped through staticInvoke, which makes
            // initialization of this class fail.
            throw staticInvoke(throwable);
        }
    }

    private HikariPoolConfig(PluginBridge2<?> pluginBridge2, ConnectionSettings connectionSettings, Consumer<HikariConfig> consumer, ChannelKind channelKind) {
        // Fixes the database kind to DatabaseConfig.REMOTE and forwards everything else to
        // AbstractPoolConfig.
        super(DatabaseConfig.REMOTE, pluginBridge2, connectionSettings, consumer, channelKind);
    }

    public static HikariPoolConfig createSecondary(PluginBridge2<?> pluginBridge2, ConnectionSettings connectionSettings) {
        // Secondary pools get no HikariConfig customizer (a null consumer) and
        // ChannelKind.SECONDARY.
        return new HikariPoolConfig(pluginBridge2, connectionSettings, null, ChannelKind.SECONDARY);
    }

    public static HikariPoolConfig create(PluginBridge2<?> pluginBridge2, ConnectionSettings connectionSettings, Consumer<HikariConfig> consumer) {
        // Primary pool with a caller-supplied HikariConfig consumer, forwarded unchanged to the
        // superclass.
        return new HikariPoolConfig(pluginBridge2, connectionSettings, consumer, ChannelKind.PRIMARY);
    }

    @Override
    protected String buildJdbcUrl(ConnectionSettings connectionSettings) {
        // The URL is fragment 1, getKey(), fragment 2, getPort(), fragment 3, getHost(), in that
        // order, each fragment coming from its own call site; settings values are concatenated as
        // given, so a null becomes the text "null".
        return HikariPoolConfig.stringSite1(firstUrlPartIndex, firstUrlPartKey ^ firstUrlPartMask) + connectionSettings.getKey() + HikariPoolConfig.stringSite2(secondUrlPartIndex, secondUrlPartKey) + connectionSettings.getPort() + HikariPoolConfig.stringSite3(thirdUrlPartIndex, thirdUrlPartKey ^ thirdUrlPartMask) + connectionSettings.getHost();
    }

    // Decrypts the string at the given index once and caches it.
    private static String a(int index, long l) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The incoming key is XORed with 90 and with the same constant logit uses before it
        // becomes the eight key bytes.
        l = l ^ (long)90 ^ 0xf603db7ca5f2f2bbL;
        // The decrypted array acts as the cache: a slot is filled on first request and returned
        // directly afterwards.
        if (HikariPoolConfig.decrypted[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            }
            catch (Exception exception) {
                // Failure to get the cipher or key factory is reported without the original cause;
                // key or padding failures later propagate as the declared checked exceptions.
                throw new RuntimeException(FailureTextDecoder.decode("", (byte)0, 65));
            }
            // Key bytes come from l in big-endian order, exactly as in logit.
            byte[] byArray = new byte[8];
            byArray[0] = (byte)(l >>> 64 - (1 + 1) * 4);
            for (int loop = 1; loop < 8; ++loop) {
                byArray[loop] = (byte)(l << loop * 8 >>> 64 - (1 + 0) * 8);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64-decoded, decrypted with a zero IV and read as UTF-8
            // before caching.
            HikariPoolConfig.decrypted[index] = new String(cipher.doFinal(Base64.getDecoder().decode(HikariPoolConfig.encrypted[index])), StandardCharsets.UTF_8);
        }
        return HikariPoolConfig.decrypted[index];
    }

    /**
     * The driver class and URL go through the string call sites, so the first configuration in the
     * process triggers linking and decryption and can fail there.
     */
    @Override
    protected void configurePool(HikariConfig hikariConfig, ConnectionSettings connectionSettings) {
        hikariConfig.setDriverClassName(this.getDriverClassName());
        hikariConfig.setJdbcUrl(this.buildJdbcUrl(connectionSettings));
        hikariConfig.setUsername(connectionSettings.getUser());
        hikariConfig.setPassword(connectionSettings.getPassword());
    }

    public static HikariPoolConfig create(PluginBridge2<?> pluginBridge2, ConnectionSettings connectionSettings) {
        // Shorthand for a primary pool with a null consumer.
        return HikariPoolConfig.create(pluginBridge2, connectionSettings, null);
    }

    /**
     * Throws any Throwable without wrapping: the cast to T is erased, so checked exceptions pass
     * undeclared, and the RuntimeException return type only lets callers write throw
     * staticInvoke(...).
     */
    private static <T extends Throwable> RuntimeException staticInvoke(Throwable object) throws T {
        throw (T) object;
    }

    /**
     * Resolves call-site slot 0 once, then calls its current target; the casts on n and l are
     * needed because invokeExact must match the (int, long)String type from stringSiteType
     * exactly.
     */
    private static String stringSite0(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(0);
        if (callSiteCache == null) {
            try {
                // The bootstrap handle is invoked with this class's lookup, an empty name and the
                // string-site type; a LinkageError while linking is cached in the slot so later
                // calls rethrow it through get().
                callSiteCache = CallSiteCache.keep(0, CallSiteCache.site(HikariPoolConfig.bootstrapHandle(), MethodHandles.lookup(), "", HikariPoolConfig.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(0, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact((int)n, (long)l);
        }
        catch (Throwable throwable) {
            // Any throwable from the target, including checked exceptions from decryption, is
            // rethrown unwrapped.
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Caches in slot 1 a handle to a static method of this class with the bootstrap signature;
     * reflective failures are mapped to a LinkageError by failure and cached, so get rethrows them
     * on each call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(1);
        if (callSiteCache == null) {
            try {
                MethodHandle methodHandle = MethodHandles.lookup().findStatic(HikariPoolConfig.class, "", HikariPoolConfig.bootstrapType());
                callSiteCache = CallSiteCache.keep(1, methodHandle, null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteCache = CallSiteCache.keep(1, null, CallSiteCache.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)callSiteCache.get();
    }

    private static MethodType bootstrapType() {
        // (Lookup, String, MethodType) returning Object, the signature bootstrap has.
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType stringSiteType() {
        // (int, long) returning String, the shape every stringSite method invokes with.
        return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
    }

    /**
     * Same steps as stringSite0, using slot 2, for the first URL fragment.
     */
    private static String stringSite1(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(2);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(2, CallSiteCache.site(HikariPoolConfig.bootstrapHandle(), MethodHandles.lookup(), "", HikariPoolConfig.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact((int)n, (long)l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same steps as stringSite0, using slot 3, for the second URL fragment.
     */
    private static String stringSite2(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(3);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(3, CallSiteCache.site(HikariPoolConfig.bootstrapHandle(), MethodHandles.lookup(), "", HikariPoolConfig.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact((int)n, (long)l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same steps as stringSite0, using slot 4, for the third URL fragment.
     */
    private static String stringSite3(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(4);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(4, CallSiteCache.site(HikariPoolConfig.bootstrapHandle(), MethodHandles.lookup(), "", HikariPoolConfig.stringSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact((int)n, (long)l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Holds one lazily set result per linkage slot: slots 0 and 2 to 4 are the four string call
     * sites, slot 1 the bootstrap handle; each holds either a value or the LinkageError raised
     * computing it.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        static CallSiteCache keep(int n, Object object, LinkageError linkageError) {
            // compareAndSet writes only into an empty slot, so when threads race the first stored
            // result wins and every caller gets that one back.
            cells.compareAndSet(n, null, new CallSiteCache(object, linkageError));
            return cells.get(n);
        }

        /**
         * Runs the bootstrap with the given arguments and accepts the result only if it is a
         * CallSite whose target type equals arguments[2], the requested MethodType; Errors pass
         * through and anything else is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle methodHandle, Object ... arguments) {
            try {
                Object object = methodHandle.invokeWithArguments(arguments);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)object).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        Object get() {
            if (this.error != null) {
                // A cached error is rethrown on every access, so a slot that failed to link is
                // never retried.
                throw this.error;
            }
            return this.value;
        }

        /**
         * Uses the cause if it is already a LinkageError; otherwise maps IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException to their Error counterparts, falling back
         * to IncompatibleClassChangeError, with the cause or the exception itself attached.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            incompatibleClassChangeError.initCause(reflectiveOperationException.getCause() != null ? reflectiveOperationException.getCause() : reflectiveOperationException);
            return incompatibleClassChangeError;
        }

        /**
         * Requires a handle with at least two parameters whose first is Lookup, invokes it, and
         * passes the result through MethodHandles.identity of the Class in arguments[2],
         * converting it to that type.
         */
        static Object constant(MethodHandle methodHandle, Object ... arguments) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Same unwrapped rethrow as staticInvoke, used by the stringSite methods.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
