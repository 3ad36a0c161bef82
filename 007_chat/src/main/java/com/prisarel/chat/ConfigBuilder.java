/*
 * Holds a mutable set of name, group, time unit and retry values with chainable setters, and
 * builds one shared DEFAULT instance whose name and group strings come from decrypting stored
 * Base64 text when the class loads. The static initializer sizes the string arrays and fills the
 * encrypted entries. It then calls linkSiteA and linkSiteB, which lazily build MutableCallSites
 * through bootstrap and invoke their targets with an index and a seed. Each built link, or the
 * linkage error from building it, is kept in a CallSiteLinkage cell, so later calls reuse it or
 * rethrow the error. copyDefault hands out copies of DEFAULT.
 */
package com.prisarel.chat;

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
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ConfigBuilder implements Cloneable {

    String name;
    TimeUnit unit;
    String group;
    int retries;
    /**
     * The seeds are combined in pairs by XOR in the static initializer, A with B and C with D;
     * Long.reverse(Long.MIN_VALUE) is 1, so B and D each flip only the lowest bit, which a() flips
     * back with its own ^ 1L.
     */
    private static long siteSeedA = Long.reverse(-6612214714558692524L);
    private static long siteSeedB = Long.reverse(Long.MIN_VALUE);
    /**
     * Rotates 65536 (2^16) right by 144 mod 32 = 16 bits, giving 1, the index used for the group
     * string; ~144 + 1 is -144, and & ~0 leaves the value unchanged.
     */
    private static int siteIndexB = (65536 >>> (int) 144 | 65536 << ~(int) 144 + (int) 1) & ~(int) 0;
    private static long siteSeedC = Long.reverse(-6612214714558692524L);
    private static long siteSeedD = Long.reverse(Long.MIN_VALUE);
    /**
     * Reversing 0 gives 0, so the name string comes from index 0.
     */
    private static int siteIndexA = Integer.reverse(0);
    /**
     * XORed with a fixed mask before its bytes become the key in initEncryptedStrings.
     */
    private static long cipherKey = 3081157105249238053L;
    /**
     * 524288 is 2^19; rotating right by 178 mod 32 = 18 leaves 2, one cache slot per site index.
     */
    private static int cacheSize =
        524288 >>> (int) 178 | 524288 << (int) -178;

    /**
     * 128 rotated right by 230 mod 32 = 6 gives 2, matching the two slots that case 0 fills.
     */
    private static int encryptedCount =
        (128 >>> (int) 230 | 128 << (int) -230) & ~(int) 0;
    /**
     * 393216 is 3 * 2^17; rotating right by 113 mod 32 = 17 gives 3, the retry count of DEFAULT.
     */
    private static int defaultRetries =
        (393216 >>> (int) 113 | 393216 << ~(int) 113 + (int) 1)
            & ~(int) 0;

    /**
     * A null slot means the string at that index has not been decrypted yet.
     */
    private static String[] decryptedCache;
    /**
     * Base64 cipher text, which a() reads at the same index it caches under.
     */
    private static String[] encryptedStrings;
    static ConfigBuilder DEFAULT;

    static {
        // Both arrays must exist before initEncryptedStrings writes into encryptedStrings and
        // before the site calls below reach a(), which reads both; the field initializers above
        // run first, so the sizes are already set.
        decryptedCache = new String[cacheSize];
        encryptedStrings = new String[encryptedCount];
        initEncryptedStrings();
        // The name comes from site A with index 0 and the group from site B with index 1.
        DEFAULT = new ConfigBuilder(linkSiteA(siteIndexA, siteSeedA ^ siteSeedB),
            linkSiteB(siteIndexB, siteSeedC ^ siteSeedD),
            TimeUnit.MILLISECONDS, defaultRetries);
    }

    public ConfigBuilder(String name, String group, TimeUnit unit, int retries) {
        this.name = name;
        this.group = group;
        this.unit = unit;
        this.retries = retries;
    }

    /**
     * Each setter mutates this instance and returns it so calls can chain; on a copy from
     * copyDefault, DEFAULT is left untouched.
     */
    public ConfigBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public ConfigBuilder setGroup(String group) {
        this.group = group;
        return this;
    }

    public ConfigBuilder setUnit(TimeUnit unit) {
        this.unit = unit;
        return this;
    }

    public ConfigBuilder setRetries(int retries) {
        this.retries = retries;
        return this;
    }

    /**
     * Object.clone makes a shallow field copy; the fields are Strings, an enum constant and an
     * int, so setters on the copy replace values without affecting DEFAULT. Because the class
     * implements Cloneable, the catch only wraps the checked exception.
     */
    public static ConfigBuilder copyDefault() {
        try {
            return (ConfigBuilder) DEFAULT.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    private static void initEncryptedStrings() {
        try {
            // The same mask is XORed in a(), so both derive their keys the same way.
            long key = cipherKey ^ 0x1208a7f56ab72490L;
            Cipher cipher = Cipher.getInstance(
                new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(
                new String(new byte[] {}, StandardCharsets.UTF_8));
            // Packs the long big-endian into the 8 bytes DESKeySpec reads: byte 0 takes bits
            // 63..56, and for i = 1 the shift left by 8 and then right by 56 takes bits 55..48,
            // and so on.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> (int) 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << (i * 8) >>> (int) 56);
            }
            cipher.init(Cipher.DECRYPT_MODE,
                factory.generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(new byte[8]));

            // Only the first case is reached
            int count = 1;
            for (int index = 0; index < count; index++) {
                switch (index) {
                case 0:
                    // Case 0 stores both slots, so indexes 0 and 1, which the sites read, are
                    // filled before DEFAULT is built.
                    encryptedStrings[0] =
                        AnsiDecoder.C("", (byte) 125, 67);
                    encryptedStrings[1] =
                        StringDecoderD.C("", (byte) 125, 67);
                    break;
                case 1:
                    encryptedStrings[0] =
                        StringDecoderM.C("", (byte) 125, 67);
                    encryptedStrings[1] =
                        StringDecoderC.E("", (byte) 125, 69);
                    break;
                case 2:
                    encryptedStrings[0] =
                        StringDecoderA.A("", (byte) 125, 65);
                    break;
                case 4:
                    encryptedStrings[0] =
                        ChatStringDecoder7.F("", (byte) 125, 70);
                    break;
                default:
                    break;
                }
            }
        } catch (Throwable e) {
            // Any failure, including checked crypto exceptions, leaves unchanged through rethrow;
            // since this runs during static initialization, the class then fails to initialize.
            throw rethrow(e);
        }
    }

    // Decrypts and caches the string at the given index; found by name from bootstrap
    private static String a(int index, long key)
        throws InvalidAlgorithmParameterException, InvalidKeyException,
        InvalidKeySpecException, BadPaddingException,
        IllegalBlockSizeException {
        // The XOR with 1 cancels the low bit the seed pairs added, so a seed of reverse(X) ^ 1
        // yields reverse(X) XOR the mask.
        long derivedKey = key ^ 1L ^ 0x1208a7f56ab72490L;
        // Decrypts only on the first request for an index; later calls return the cached string.
        // The index must be below cacheSize (2), or the array access throws.
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(
                    new String(new byte[] {}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(
                    new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A provider lookup failure becomes an unchecked exception whose message comes
                // from a helper.
                throw new RuntimeException(
                    AliasStrings.D("", (byte) 84, 68));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (derivedKey >>> (int) 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (derivedKey << (i * 8) >>> (int) 56);
            }
            cipher.init(Cipher.DECRYPT_MODE,
                factory.generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(new byte[8]));
            // The text is Base64-decoded, decrypted in one doFinal call and read as UTF-8; a bad
            // key or padding throws out of this method before anything is cached.
            decryptedCache[index] =
                new String(
                    cipher.doFinal(
                        Base64.getDecoder().decode(encryptedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decryptedCache[index];
    }

    /**
     * Takes the (Lookup, String, MethodType) shape that bootstrapType describes. It builds a
     * MutableCallSite whose target is a static method of this class, found by a name built from
     * bytes and a descriptor from a helper, then adapted with asType to the requested type, which
     * is (int, long) String from decodeType.
     */
    private static Object bootstrap(MethodHandles.Lookup caller, String name,
        MethodType type) {
        try {
            return new MutableCallSite(caller.findStatic(ConfigBuilder.class,
                new String(new byte[] {97}, StandardCharsets.UTF_8),
                MethodType.fromMethodDescriptorString(
                    StringDecoderF.D("", (byte) 124, 68),
                    ConfigBuilder.class.getClassLoader()))
                        .asType(type));
        } catch (Exception e) {
            // The message joins helper text, the requested name and the type, and the original
            // exception is kept as the cause.
            throw new RuntimeException(BootstrapErrorStrings
                .A("", (byte) 124, 65)
                + name
                + StringDecoder20.D("", (byte) 124, 68) + type.toString(), e);
        }
    }

    /**
     * The unchecked cast to T lets a checked Throwable escape without a throws clause. It never
     * returns; the RuntimeException return type lets callers write throw rethrow(e) so the
     * compiler sees that path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(
        Throwable ego) throws T {
        throw (T) ego;
    }

    /**
     * Resolves cell 0 once, with site running the bootstrap using this class's lookup and
     * decodeType. A LinkageError is stored instead of a call site, so every later call rethrows
     * that error from get rather than retrying. invokeExact needs the exact (int, long) String
     * type, which site has already checked.
     */
    private static String linkSiteA(int siteIndex, long siteSeed) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(0);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(0,
                    CallSiteLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()),
                    null);
            } catch (LinkageError le) {
                link = CallSiteLinkage.keep(0, null, le);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget()
                .invokeExact(siteIndex, siteSeed);
        } catch (Throwable oops) {
            throw CallSiteLinkage.pass(oops);
        }
    }

    /**
     * Cell 1 caches the bootstrap handle that both sites share; failure converts a reflective
     * exception into a matching LinkageError before it is stored.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage link = CallSiteLinkage.cells.get(1);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(1,
                    MethodHandles.lookup()
                        .findStatic(ConfigBuilder.class, "",
                            bootstrapType()),
                    null);
            } catch (ReflectiveOperationException roe) {
            	link = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(roe));
        	} catch (LinkageError le) {
            	link = CallSiteLinkage.keep(1, null, le);
        	}
        }
        return (MethodHandle) link.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] paramTypes =
            new Class<?>[] {MethodHandles.Lookup.class, String.class,
                MethodType.class};
        return MethodType.methodType(Object.class, paramTypes);
    }

    private static MethodType decodeType() {
        Class<?>[] paramTypes = new Class<?>[] {int.class, long.class};
        return MethodType.methodType(String.class, paramTypes);
    }

    /**
     * Works like linkSiteA but uses its own cell 2, so each site links and fails independently.
     */
    private static String linkSiteB(int siteIndex, long siteSeed) {
        CallSiteLinkage link = CallSiteLinkage.cells.get(2);
        if (link == null) {
            try {
                link = CallSiteLinkage.keep(2,
                    CallSiteLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()),
                    null);
            } catch (LinkageError le) {
                link = CallSiteLinkage.keep(2, null, le);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget()
                .invokeExact(siteIndex, siteSeed);
        } catch (Throwable oops) {
            throw CallSiteLinkage.pass(oops);
        }
    }

    /**
     * Each record holds either a linked value or the error from linking. cells has three slots: 0
     * for site A, 1 for the bootstrap handle and 2 for site B.
     */
    private static final class CallSiteLinkage {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<CallSiteLinkage> cells =
            new AtomicReferenceArray<>(3);

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // If two threads race, compareAndSet keeps the first record, and reading it back
            // returns the winner, so every caller sees the same value or error.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Invokes the bootstrap with lookup, name and type, then requires a CallSite whose target
         * type equals staticArgs[2]; Errors pass through as they are, and any other throwable
         * becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... staticArgs) {
            try {
                Object result = bootstrap.invokeWithArguments(staticArgs);
                if (!(result instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) result).getTarget().type()
                    .equals(staticArgs[2]))
                    throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Requires at least two parameters with a Lookup first, then passes the bootstrap result
         * through an identity handle for the class in staticArgs[2], which casts or converts it to
         * that type.
         */
        static Object constant(MethodHandle bootstrap, Object... staticArgs) {
            try {
                if (bootstrap.type().parameterCount() < 2
                    || bootstrap.type()
                        .parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return (MethodHandles.identity((Class<?>) staticArgs[2])
                    .invoke(bootstrap.invokeWithArguments(staticArgs)));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static LinkageError failure(ReflectiveOperationException roe) {
            // A cause that is already a LinkageError is returned as it is. Otherwise the later
            // checks replace the default error with the type that matches, and its cause is roe's
            // cause, or roe itself when there is none.
            if (roe.getCause() instanceof LinkageError)
                return (LinkageError) roe.getCause();
            LinkageError error = new IncompatibleClassChangeError(roe.getMessage());
            if (roe instanceof IllegalAccessException)
                error = new IllegalAccessError(roe.getMessage());
            if (roe instanceof NoSuchMethodException)
                error = new NoSuchMethodError(roe.getMessage());
            if (roe instanceof NoSuchFieldException)
                error = new NoSuchFieldError(roe.getMessage());
            error.initCause(roe.getCause() == null ? roe : roe.getCause());
            return error;
        }

        /**
         * This is the same unchecked throw as rethrow; it passes throwables from invokeExact out
         * of the site methods unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable oops) throws T {
            throw (T) oops;
        }
    }
}
