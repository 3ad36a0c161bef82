/*
 * Holds a plugin's descriptive data (author, name, version, optional description, enabled flag and
 * a dependency list) and gives value-style equals and hashCode over those fields. The full
 * constructor rewrites the author and name strings by replacing one substring with another. Those
 * substrings come from four static helpers that each build and cache a call site on first use; the
 * call site leads to the private method a, which turns a Base64 ciphertext from encryptedStrings
 * into plain text once and caches it in decryptedStrings. The static block must finish first,
 * since it sizes both tables and fills the ciphertext slots.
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
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatModule implements PluginInfo {

    /**
     * Like the other equal* ints, this is read only as "!= 0" to give an equals outcome.
     */
    private static int equalVersionFalse;
    /**
     * The key pairs A to D are XORed per pair in the constructor to form the seed passed with each
     * string index.
     */
    private static long keyB1;
    private static long keyA1;
    private static long keyA2;
    private static int nullHashDescription;
    private static long keyD2;
    private final String version;
    private static int equalSelf;
    private static int stringIndexA;
    private static long keyB2;
    private static int equalCanEqualFalse;
    private static int equalAuthorFalse;
    private static int equalNameFalse;
    private static long keyD1;
    /**
     * Length of decryptedStrings; any index passed to a must be below this and below
     * encryptedTableSize.
     */
    private static int decryptedCacheSize;
    private static int stringIndexB;
    private static int equalResult;
    private final String name;
    private static int hashPrime6;
    private static int equalNotInstance;
    /**
     * Start value for the key used in initDecryptTables; it is XORed with a fixed long before use.
     */
    private static long cipherKey;
    private final boolean enabled;
    private static int nullHashVersion;
    /**
     * Built with Arrays.asList, so it is a fixed-size list backed by the constructor's varargs
     * array.
     */
    private final List<ExportEntry> items;

    private static int encryptedTableSize;
    private static int nullHashItems;
    private static int hashPrime5;
    private static int stringIndexC;
    private static long keyC1;
    /**
     * Lazily filled plain-text cache, one slot per index; a null slot means "not yet decrypted".
     */
    private static String[] decryptedStrings;
    private static int hashPrime2;
    private static int hashPrime4;
    private static long keyC2;
    private static int hashPrime3;
    private static int nullHashAuthor;
    /**
     * Base64 ciphertexts filled by initDecryptTables; a decrypts the slot with the same index.
     */
    private static String[] encryptedStrings;
    private static int hashPrime1;
    private final String title;
    private static int enabledHashFalse;
    private static int hashPrime0;
    private final @Nullable String suffix;
    private static int enabledHashTrue;
    /**
     * Read only by the short constructor, which passes "decodedCache != 0" as the enabled flag.
     */
    private static int decodedCache = 2097152 >>> 213 | 2097152 << ~213 + 1;
    private static int equalDescriptionFalse;
    private static int hashSeed;
    private static int equalItemsFalse;
    private static int equalEnabledFalse;
    private static int stringIndexD;
    private static int nullHashName;

    static {
        // Each "x >>> n | x << -n" or "x << ~n + 1" form is a right rotation of x by n mod 32, the
        // same as Integer.rotateRight, and Integer.reverse or Long.reverse flips bit order. The
        // two tables are allocated before initDecryptTables writes into encryptedStrings, so that
        // call must stay last.
        stringIndexA = 0 >>> 68 | 0 << ~68 + 1;
        keyA1 = Long.reverse(1979593049475515743L);
        keyA2 = Long.reverse(-2882303761517117440L);
        stringIndexB = Integer.reverse(Integer.MIN_VALUE);
        keyB1 = Long.reverse(1979593049475515743L);
        keyB2 = Long.reverse(-2882303761517117440L);
        stringIndexC = 512 >>> 200 | 512 << -200;
        keyC1 = Long.reverse(1979593049475515743L);
        keyC2 = Long.reverse(-2882303761517117440L);
        stringIndexD = (384 >>> 231 | 384 << ~231 + 1) & ~0;
        keyD1 = Long.reverse(1979593049475515743L);
        keyD2 = Long.reverse(-2882303761517117440L);
        equalSelf = Integer.reverse(Integer.MIN_VALUE);
        equalNotInstance = 0 >>> 67 | 0 << ~67 + 1;
        equalCanEqualFalse = Integer.reverse(0);
        equalEnabledFalse = 0 >>> 27 | 0 << -27;
        equalAuthorFalse = 0 >>> 219 | 0 << ~219 + 1;
        equalNameFalse = Integer.reverse(0);
        equalVersionFalse = Integer.reverse(0);
        equalDescriptionFalse = (0 >>> 10 | 0 << -10) & ~0;
        equalItemsFalse = Integer.reverse(0);
        equalResult = Integer.reverse(Integer.MIN_VALUE);
        hashSeed = Integer.reverse(-603979776);
        hashPrime0 = (536870912 >>> 221 | 536870912 << -221) & ~0;
        hashPrime1 = (1888 >>> 37 | 1888 << -37) & ~0;
        enabledHashTrue = Integer.reverse(-234881024);
        enabledHashFalse = Integer.reverse(-2046820352);
        hashPrime2 = (1610612743 >>> 93 | 1610612743 << ~93 + 1) & ~0;
        nullHashAuthor = Integer.reverse(-738197504);
        hashPrime3 = Integer.reverse(-603979776);
        nullHashName = Integer.reverse(-738197504);
        hashPrime4 = 494927872 >>> 119 | 494927872 << -119;
        nullHashVersion = Integer.reverse(-738197504);
        hashPrime5 = 15466496 >>> 146 | 15466496 << -146;
        nullHashDescription = (45088768 >>> 148 | 45088768 << ~148 + 1) & ~0;
        hashPrime6 = (989855744 >>> 152 | 989855744 << -152) & ~0;
        nullHashItems = Integer.reverse(-738197504);
        decryptedCacheSize = 2097152 >>> 19 | 2097152 << -19;
        encryptedTableSize = Integer.reverse(536870912);
        decryptedStrings = new String[decryptedCacheSize];
        encryptedStrings = new String[encryptedTableSize];
        initDecryptTables();
    }

    /**
     * Checked from the other side in equals so a subclass that narrows canEqual keeps equality
     * symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ChatModule;
    }

    @Override
    public String getAuthor() {
        // The author comes from the name field, which the constructor has already rewritten.
        return this.name;
    }

    @Override
    public String getName() {
        // The name comes from the title field, after the constructor's substring replacement.
        return this.title;
    }

    @Override
    public String getVersion() {
        return this.version;
    }

    @Override
    public @Nullable String getDescription() {
        return this.suffix;
    }

    /**
     * Builds a MutableCallSite whose target is a static method of this class found by a name made
     * from a byte array, with a descriptor from a helper call, then adapted with asType to the
     * requested type. Any lookup or adaptation failure becomes a RuntimeException whose message
     * holds helper strings, the requested name and the type.
     */
    private static Object bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        try {
            final MutableCallSite callSite = new MutableCallSite(lookup.findStatic(ChatModule.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorStringDecoder.F("", (byte)12, 70), ChatModule.class.getClassLoader())).asType(type));
            return callSite;
        } catch (final Exception e) {
            final StringBuilder builder = new StringBuilder();
            final String prefix = ChatStringDecoderHelper.B("", (byte)12, 66);
            builder.append(prefix).append(name).append(StringDecoder20.D("", (byte)12, 68)).append(type.toString());
            final String message = builder.toString();
            throw new RuntimeException(message, e);
        }
    }

    /**
     * Same as the full constructor, with the enabled flag taken from whether decodedCache is
     * nonzero.
     */
    public ChatModule(final String name, final String title, final String version, final @Nullable String suffix, final ExportEntry... entries) {
        this(name, title, version, suffix, decodedCache != 0, entries);
    }

    /**
     * Compares in a fixed order: identity, type, reverse canEqual, enabled flag, then author,
     * name, version, description and dependencies. Each object field is null-safe (two nulls
     * match) and the first mismatch returns at once. Every outcome is a static int tested against
     * zero, so the true/false result per branch is set by the static block.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return equalSelf != 0;
        } else if (!(other instanceof ChatModule)) {
            return equalNotInstance != 0;
        } else {
            final ChatModule that = (ChatModule)other;
            // Asks the other object, not this one, so a subclass overriding canEqual can refuse
            // equality with a plain ChatModule.
            if (!that.canEqual(this)) {
                return equalCanEqualFalse != 0;
            } else if (this.isEnabled() != that.isEnabled()) {
                return equalEnabledFalse != 0;
            } else {
                // A labeled block lets a match skip past the return below; falling through means
                // the authors differ.
                label106: {
                    Object mine = this.getAuthor();
                    Object theirs = that.getAuthor();
                    if (mine == null) {
                        if (theirs == null) {
                            break label106;
                        }
                    } else if (mine.equals(theirs)) {
                        break label106;
                    }

                    return equalAuthorFalse != 0;
                }

                Object mine = this.getName();
                Object theirs = that.getName();
                if (mine == null) {
                    if (theirs != null) {
                        return equalNameFalse != 0;
                    }
                } else if (!mine.equals(theirs)) {
                    return equalNameFalse != 0;
                }

                label92: {
                    mine = this.getVersion();
                    theirs = that.getVersion();
                    if (mine == null) {
                        if (theirs == null) {
                            break label92;
                        }
                    } else if (mine.equals(theirs)) {
                        break label92;
                    }

                    return equalVersionFalse != 0;
                }

                label85: {
                    mine = this.getDescription();
                    theirs = that.getDescription();
                    if (mine == null) {
                        if (theirs == null) {
                            break label85;
                        }
                    } else if (mine.equals(theirs)) {
                        break label85;
                    }

                    return equalDescriptionFalse != 0;
                }

                // The lists compare by List.equals, so dependencies must match element by element
                // in the same order.
                mine = this.getDependencies();
                theirs = that.getDependencies();
                if (mine == null) {
                    if (theirs != null) {
                        return equalItemsFalse != 0;
                    }
                } else if (!mine.equals(theirs)) {
                    return equalItemsFalse != 0;
                }
                return equalResult != 0;
                }
            }
    }

    /**
     * Derives an eight-byte key, initialises a cipher in decrypt mode with an all-zero eight-byte
     * IV, then runs a switch loop that stores ciphertext strings from helper calls into
     * encryptedStrings. Any failure, checked or not, escapes unchanged through sneakyThrow, so a
     * problem here fails class initialisation.
     */
    private static void initDecryptTables() {
        try {
            cipherKey = -387226521427304744L;
            final long keyBits = cipherKey ^ 0xce8cfc6393d79325L;
            final Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            final byte[] keyBytes = new byte[8];
            // Byte 0 is the top eight bits of keyBits; the loop takes the rest in big-endian
            // order.
            keyBytes[0] = (byte)((int)(keyBits >>> 56));

            for(int i = 1; i < 8; ++i) {
                // Shifting left by i*8 moves byte i to the top and ">>> 56" brings it down; for
                // keyBits 0x0102030405060708 the array becomes 01, 02 through 08.
                keyBytes[i] = (byte)((int)(keyBits << i * 8 >>> 56));
            }

            final DESKeySpec keySpec = new DESKeySpec(keyBytes);
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));
            // With count 1 only index 0 runs, so only the case 0 block executes and slots 0 to 3
            // are filled.
            byte count = 1;
            byte index = 0;

            while(true) {
                if (index >= count) {
                    return;
                }

                switch (index) {
                    case 0:
                        encryptedStrings[0] = StringDecoder27.A("", (byte)56, 65);
                        encryptedStrings[1] = StringDecoder05.F("", (byte)56, 70);
                        encryptedStrings[2] = StringDecoder17Helper3.A("", (byte)56, 65);
                        encryptedStrings[3] = StringDecoder26.D("", (byte)56, 68);
                    // Case 0 has no break, so it falls into here and ends the switch.
                    case 3:
                    default:
                        break;
                    case 1:
                        encryptedStrings[0] = ConfigStringDecoder.A("", (byte)56, 65);
                        encryptedStrings[1] = StringDecoder20.D("", (byte)56, 68);
                        encryptedStrings[2] = StringDecoder26.D("", (byte)56, 68);
                        encryptedStrings[3] = StringDecoder15.D("", (byte)56, 68);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoder13Helper.C("", (byte)56, 67);
                        break;
                    case 4:
                        encryptedStrings[0] = MuteStringDecoder.F("", (byte)56, 70);
                }

                ++index;
            }
        } catch (final Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public List<ExportEntry> getDependencies() {
        return this.items;
    }

    /**
     * Replaces every occurrence of one helper-supplied substring in name and in title before
     * storing them, so a null name or title throws NullPointerException. Version, description and
     * flag are stored unchanged. The call sites are linked on first construction, so the first
     * instance pays for linking and decryption.
     */
    public ChatModule(final String name, final String title, final String version, final @Nullable String suffix, final boolean enabled, final ExportEntry... entries) {
        final StringBuilder nameBuilder = new StringBuilder();
        final String nameTarget = decryptSiteA(stringIndexA, keyA1 ^ keyA2);
        final String nameReplacement = decryptSiteB(stringIndexB, keyB1 ^ keyB2);
        nameBuilder.append(name.replace(nameTarget, nameReplacement));
        this.name = nameBuilder.toString();
        final StringBuilder titleBuilder = new StringBuilder();
        final String titleTarget = decryptSiteC(stringIndexC, keyC1 ^ keyC2);
        final String titleReplacement = decryptSiteD(stringIndexD, keyD1 ^ keyD2);
        titleBuilder.append(title.replace(titleTarget, titleReplacement));
        this.title = titleBuilder.toString();
        this.version = version;
        this.suffix = suffix;
        this.enabled = enabled;
        // The list is fixed-size and backed by the entries array, so writes to the caller's array
        // show through getDependencies.
        this.items = Arrays.asList(entries);
    }

    // looked up by name from bootstrap
    private static String a(final int index, final long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Mixes the seed with two fixed values to get the key; the seed is the XOR of one of the
        // constructor's key pairs.
        final long key = seed ^ 27L ^ 0xce8cfc6393d79325L;
        // Decrypts at most once per index on this path; later calls return the cached string.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            } catch (final Exception e) {
                // Lookup failures of the algorithm lose their cause and surface as a
                // RuntimeException with a helper-built message.
                throw new RuntimeException(StringDecoder20.D("", (byte)123, 68));
            }

            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(key >>> 56));

            // Same big-endian split as initDecryptTables: byte i is bits 63-8i down to 56-8i of
            // key.
            for(int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
            }

            final DESKeySpec keySpec = new DESKeySpec(keyBytes);
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored ciphertext, decrypts it with the zero IV and reads the
            // bytes as UTF-8.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }

        return decryptedStrings[index];
    }

    @Override
    public int hashCode() {
        // Starts from the product of two static primes plus a flag-dependent constant, then folds
        // in each field as result * prime + field hash. Null fields add a fixed constant instead
        // of calling hashCode, matching the null-safe checks in equals so equal objects hash
        // alike.
        int seed = hashSeed;
        int result = hashPrime0 * hashPrime1 + (this.isEnabled() ? enabledHashTrue : enabledHashFalse);
        final Object author = this.getAuthor();
        result = result * hashPrime2 + (author == null ? nullHashAuthor : author.hashCode());
        final Object name = this.getName();
        result = result * hashPrime3 + (name == null ? nullHashName : name.hashCode());
        final Object version = this.getVersion();
        result = result * hashPrime4 + (version == null ? nullHashVersion : version.hashCode());
        final Object description = this.getDescription();
        result = result * hashPrime5 + (description == null ? nullHashDescription : description.hashCode());
        final List dependencies = this.getDependencies();
        return result * hashPrime6 + (dependencies == null ? nullHashItems : dependencies.hashCode());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Slot 0 of CallSiteCache.cells caches the call site for this helper. The first call runs the
     * bootstrap method with an empty name and the (int,long)String type; a LinkageError is cached
     * too and rethrown on every later call. invokeExact needs the argument and return types to
     * match decryptType exactly.
     */
    private static String decryptSiteA(final int index, final long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(0, CallSiteCache.site((MethodHandle)bootstrapHandle(), MethodHandles.lookup(), (String)"", (MethodType)decryptType()), (LinkageError)null);
            }
            catch (final LinkageError error) {
                cache = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(index, seed);
        }
        catch (final Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 1 caches the bootstrap handle shared by all four decrypt helpers. Reflective lookup
     * failures are turned into the matching LinkageError by failure and cached, so the lookup is
     * never retried.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChatModule.class, (String)"", (MethodType)bootstrapType()), (LinkageError)null);
            }
            catch (final ReflectiveOperationException exception) {
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(exception));
            }
            catch (final LinkageError error) {
                cache = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle)cache.get();
    }

    /**
     * Signature (Lookup, String, MethodType)Object, matching the bootstrap method above.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] callSiteClass = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, (Class<?>[])callSiteClass);
    }

    /**
     * Signature (int, long)String shared by a and the call sites; site checks each target against
     * it.
     */
    private static MethodType decryptType() {
        final Class<?>[] parameterTypes = { Integer.TYPE, Long.TYPE };
        return MethodType.methodType(String.class, (Class<?>[])parameterTypes);
    }

    /**
     * Same pattern as decryptSiteA, cached in slot 2; the constructor uses it for the author's
     * replacement text.
     */
    private static String decryptSiteB(final int index, final long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.site((MethodHandle)bootstrapHandle(), MethodHandles.lookup(), (String)"", (MethodType)decryptType()), (LinkageError)null);
            }
            catch (final LinkageError error) {
                cache = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(index, seed);
        }
        catch (final Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same pattern, cached in slot 3; supplies the substring searched for in the title.
     */
    private static String decryptSiteC(final int index, final long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.site((MethodHandle)bootstrapHandle(), MethodHandles.lookup(), (String)"", (MethodType)decryptType()), (LinkageError)null);
            }
            catch (final LinkageError error) {
                cache = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(index, seed);
        }
        catch (final Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same pattern, cached in slot 4; supplies the title's replacement text.
     */
    private static String decryptSiteD(final int index, final long seed) {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.site((MethodHandle)bootstrapHandle(), MethodHandles.lookup(), (String)"", (MethodType)decryptType()), (LinkageError)null);
            }
            catch (final LinkageError error) {
                cache = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(index, seed);
        }
        catch (final Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * One immutable cell per call-site slot, holding either the linked value or the LinkageError
     * from linking.
     */
    private static final class CallSiteCache
    {
        static final AtomicReferenceArray<CallSiteCache> cells;
        final Object value;
        final LinkageError error;

        CallSiteCache(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(final int index, final Object value, final LinkageError error) {
            // compareAndSet only installs into an empty slot, and the read-back returns whatever
            // won, so racing threads all end up using the same cell.
            CallSiteCache.cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return CallSiteCache.cells.get(index);
        }

        /**
         * Rethrows a cached link failure on every use instead of relinking.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap handle with (lookup, name, type) and accepts only a CallSite whose
         * target type equals args[2]. Errors pass through as they are; any other throwable becomes
         * a BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                final Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (((CallSite)result).getTarget().type().equals(args[2])) {
                    return result;
                }
                throw new WrongMethodTypeException();
            }
            catch (final Error error) {
                throw error;
            }
            catch (final Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Needs a bootstrap taking at least two parameters with Lookup first; the result goes
         * through an identity handle of type args[2], which casts it to that class.
         */
        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (final Error error) {
                throw error;
            }
            catch (final Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A LinkageError cause is returned as it is. Otherwise IncompatibleClassChangeError is the
         * default, replaced by the Error matching IllegalAccessException, NoSuchMethodException or
         * NoSuchFieldException, and its cause is set to the inner cause or to the exception
         * itself.
         */
        static LinkageError failure(final ReflectiveOperationException cause) {
            LinkageError error = null;
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError)cause.getCause();
            }
            error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            error.initCause((cause.getCause() == null) ? cause : cause.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable>  RuntimeException pass(final Throwable cause) throws T {
            throw (T) cause;
        }

        static {
            // Five slots: 0 and 2 to 4 for the decrypt helpers, 1 for the bootstrap handle.
            cells = new AtomicReferenceArray<CallSiteCache>(5);
        }
    }
}
