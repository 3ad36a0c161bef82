/*
 * Stores configuration as an insertion-ordered tree of named values. Map values become child
 * ConfigSection instances, and a key containing the path separator is routed into the child named
 * by its prefix, which is created on demand. A section may have a parent: get falls back to the
 * parent's value for the same key, and section builds a matching chain of parent sections so that
 * fallbacks line up level by level. A static initializer fills constant fields and a table of
 * encoded strings, which a decrypts with DES and caches by index. Null map keys are replaced by a
 * string fetched through a lazily linked call site, whose linkage result or error is cached in
 * CallLinkage.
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
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class ConfigSection {

    /**
     * Own entries in insertion order, holding plain objects or child sections; put removes a key
     * rather than storing null, but the map constructor copies null values as given.
     */
    final Map<String, Object> values = new LinkedHashMap<>();
    private static int defaultFlagOne;
    private static int keyOffset;
    private static int notFoundIndex;
    private static long cipherSeed;
    private static int charCode;
    private static String[] decodedCache;
    private static int defaultFlagTwo;
    private static final char separator;
    private static long mixKey;
    private static int encodedCount;
    private static int firstIndex = Integer.reverse( 0 );
    private static long hashSeed;
    private static int cacheSize;
    private static int setFlag;
    private static int noMatch;
    private static int unsetFlag;
    /**
     * Section consulted for fallback values and for the parents of new children; when it is null,
     * getRaw yields null and children are created without a parent.
     */
    private final ConfigSection parent;
    private static int pathSeparator;
    private static String[] encodedStrings;
    private static int zeroIndex;
    private static int separatorCode;

    static {
        mixKey = Long.reverse( 785089789165064331L );
        hashSeed = Long.reverse( 7638104968020361216L );
        pathSeparator = ((-2147483637 >>> 62 | -2147483637 << ~62 + 1) & ~0);
        notFoundIndex = ((-1 >>> 82 | -1 << ~82 + 1) & ~0);
        zeroIndex = Integer.reverse( 0 );
        separatorCode = Integer.reverse( 1946157056 );
        noMatch = Integer.reverse( -1 );
        keyOffset = (32768 >>> 175 | 32768 << ~175 + 1);
        setFlag = Integer.reverse( Integer.MIN_VALUE );
        unsetFlag = Integer.reverse( 0 );
        defaultFlagTwo = Integer.reverse( Integer.MIN_VALUE );
        defaultFlagOne = Integer.reverse( 0 );
        cacheSize = (268435456 >>> 28 | 268435456 << ~28 + 1);
        encodedCount = ((524288 >>> 147 | 524288 << ~147 + 1) & ~0);
        charCode = ((1472 >>> 197 | 1472 << -197) & ~0);
        // Both arrays must exist before initStrings writes into encodedStrings, so these
        // allocations stay ahead of that call.
        decodedCache = new String[cacheSize];
        encodedStrings = new String[encodedCount];
        initStrings();
        // separator is final, so it is assigned exactly once here, after charCode has been set
        // above.
        separator = (char) charCode;
    }

    // Looked up by name from the bootstrap method, so the name must stay "a".
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Mixes the caller's seed with fixed constants, so the seed passed in selects the DES key;
        // the key is only turned into bytes when the cache slot is empty.
        final long key = seed ^ 0x56L ^ 0xc7fc369da9c3a051L;
        // Each slot is decrypted at most once per filled entry; later calls return the cached
        // string without touching the cipher.
        if (decodedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance( new String( new byte[]{}, StandardCharsets.UTF_8 ) );
                keyFactory = SecretKeyFactory.getInstance( new String( new byte[]{}, StandardCharsets.UTF_8 ) );
            } catch (Exception e) {
                // A failure to obtain either crypto service becomes an unchecked RuntimeException
                // with a message from ServerStrings.
                throw new RuntimeException( ServerStrings.decipher( "", (byte) 17, 68 ) );
            }
            final byte[] keyBytes = new byte[8];
            // Splits the long into eight bytes, most significant first: for key 0x0102030405060708
            // the bytes are 01 through 08, since each loop step shifts byte pos to the top and
            // then down to the low eight bits.
            keyBytes[0] = (byte) (key >>> 8 * 7);
            for (int pos = 1; pos < 8; ++pos) {
                keyBytes[pos] = (byte) (key << pos * 8 >>> 8 * 7);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes, one DES block.
            cipher.init( 2, keyFactory.generateSecret( new DESKeySpec( keyBytes ) ), new IvParameterSpec( new byte[8] ) );
            // Base64-decodes the stored text, decrypts it and reads the plaintext as UTF-8 before
            // caching it under the same index.
            decodedCache[index] = new String( cipher.doFinal( Base64.getDecoder().decode( encodedStrings[index] ) ), StandardCharsets.UTF_8 );
        }
        return decodedCache[index];
    }

    public Collection<String> keys() {
        // Returns a copy, so callers can modify the returned set without changing this section,
        // and the section's key order is kept.
        return new LinkedHashSet<>( this.values.keySet() );
    }

    private String relativeKey(final String key) {
        // Returns the text after the first occurrence of separatorCode, skipping keyOffset
        // characters from that position; a key without it comes back unchanged.
        final int indexOf = key.indexOf( separatorCode );
        return (indexOf == noMatch) ? key : key.substring( indexOf + keyOffset );
    }

    private ConfigSection(final ConfigSection configSection) {
        // Creates an empty section whose fallback is the given section.
        this( new LinkedHashMap(), configSection );
    }

    public void put(final String s, Object value) {
        // A raw map is wrapped as a child section whose parent is the parent's section for the
        // same key, keeping the fallback chain aligned.
        if (value instanceof Map) {
            value = new ConfigSection( (Map) value, (this.parent == null) ? null : this.parent.section( s ) );
        }
        final ConfigSection section = this.resolveSection( s );
        // A key with no path separator belongs here; otherwise the call recurses into the child
        // with the rest of the key.
        if (section == this) {
            if (value == null) {
                // Putting null deletes the entry instead of storing it.
                this.values.remove( s );
            } else {
                this.values.put( s, value );
            }
        } else {
            section.put( this.relativeKey( s ), value );
        }
    }

    public Object getRaw(final String s) {
        // Fallback lookup: delegates to the parent's get, which in turn consults its own parent,
        // so the search walks up the whole chain.
        return (this.parent == null) ? null : this.parent.get( s );
    }

    public ConfigSection section(final String s) {
        final Object raw = this.getRaw( s );
        // The default is the parent's existing child section, or a new empty section chained to
        // the parent's section for s; getOrDefault then stores it here, so repeated calls return
        // the same object.
        return this.getOrDefault( s, (raw instanceof ConfigSection) ? ((ConfigSection) raw) : new ConfigSection( (this.parent == null) ? null : this.parent.section( s ) ) );
    }

    private ConfigSection resolveSection(final String s) {
        // Without a separator the key is local; with one, the text before it names the child
        // section that receives the rest.
        final int indexOf = s.indexOf( pathSeparator );
        if (indexOf == notFoundIndex) {
            return this;
        }
        final String substring = s.substring( zeroIndex, indexOf );
        Object value = this.values.get( substring );
        if (value == null) {
            // A missing child is created and stored immediately, so reads through a path also add
            // empty sections. A non-section value under that name makes the cast below throw
            // ClassCastException.
            value = new ConfigSection( (this.parent == null) ? null : this.parent.section( substring ) );
            this.values.put( substring, value );
        }
        return (ConfigSection) value;
    }

    /**
     * Only index 0 runs because limit is 1, so encodedStrings[0] is filled from
     * ExceptionMessages2.decode; any failure is rethrown unchanged.
     */
    private static void initStrings() {
        try {
            cipherSeed = -3383857024284711088L;
            long key = cipherSeed ^ 0xc7fc369da9c3a051L;
            Cipher cipher = Cipher.getInstance( new String( new byte[]{}, StandardCharsets.UTF_8 ) );
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance( new String( new byte[]{}, StandardCharsets.UTF_8 ) );
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 8 * 7);
            for (int pos = 1; pos < 8; ++pos) {
                keyBytes[pos] = (byte) (key << pos * 8 >>> 8 * 7);
            }
            cipher.init( 2, keyFactory.generateSecret( new DESKeySpec( keyBytes ) ), new IvParameterSpec( new byte[8] ) );
            int limit = 1;

            for (int idx = 0; idx < limit; ++idx)
                switch (idx) {
                    case 0:
                        encodedStrings[0] = ExceptionMessages2.decode( "", (byte) 89, 65 );
                        break;
                    case 1:
                        encodedStrings[0] = ExceptionMessages2.decrypt( "", (byte) 89, 70 );
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoder16Helper.decrypt( "", (byte) 89, 70 );
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoder16Helper.unscramble( "", (byte) 89, 66 );
                        break;
                }
        } catch (Throwable t) {
            throw rethrow( t );
        }
    }

    private static Object bootstrap(java.lang.invoke.MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            // Builds a MutableCallSite around a static method of this class, found by a fixed name
            // and a descriptor from MessageFormatterHelper, adapted to the requested type.
            return new MutableCallSite( caller.findStatic( ConfigSection.class, new String( new byte[]{ 97 }, StandardCharsets.UTF_8 ), MethodType.fromMethodDescriptorString( MessageFormatterHelper.decode( "", (byte) 100, 65 ), ConfigSection.class.getClassLoader() ) ).asType( type ) );
        } catch (Exception e) {
            // Lookup failures are wrapped with the requested name and type in the message, keeping
            // the original exception as the cause.
            throw new RuntimeException( CommandStrings.decrypt( "", (byte) 100, 70 ) + name + FriendStrings.unmask( "", (byte) 100, 69 ) + type.toString(), e );
        }
    }

    ConfigSection(final Map<?, ?> map, final ConfigSection parent) {
        this.parent = parent;
        for (final Map.Entry<?, ?> entry : map.entrySet()) {
            // A null key is replaced by the string decodeKey returns; any other key is converted
            // with toString, so distinct keys with equal text overwrite each other.
            final String key = (entry.getKey() == null) ? decodeKey( firstIndex, mixKey ^ hashSeed ) : entry.getKey().toString();
            if (entry.getValue() instanceof Map) {
                // Nested maps become child sections, each chained to the parent's section for the
                // same key.
                this.values.put( key, new ConfigSection( (Map) entry.getValue(), (parent == null) ? null : parent.section( key ) ) );
            } else {
                this.values.put( key, entry.getValue() );
            }
        }
    }

    public Object get(final String s) {
        return this.getOrDefault( s, this.getRaw( s ) );
    }

    public <T> T getOrDefault(final String s, final T t) {
        // For a path key the child resolves the rest, receiving the same default.
        final ConfigSection section = this.resolveSection( s );
        Object o;
        if (section == this) {
            o = this.values.get( s );
        } else {
            o = section.getOrDefault( this.relativeKey( s ), t );
        }
        // A section default that is absent is stored under the full key s, so later lookups and
        // edits reach that same object.
        if (o == null && t instanceof ConfigSection) {
            this.values.put( s, t );
        }
        if (o != null) {
            // Unchecked cast: a stored value of another type passes through here and fails only
            // where the caller uses it as T.
            return (T) o;
        }
        return t;
    }

    public boolean isDefaultValue(final String s) {
        final Object raw = this.getRaw( s );
        // Chooses between two static flags by whether the own-or-parent value or the parent's
        // value is a section, returning the low bit of the chosen flag.
        return (!(this.get( s ) instanceof ConfigSection) && !(raw instanceof ConfigSection)) ? ((defaultFlagOne & 1) != 0) : ((defaultFlagTwo & 1) != 0);
    }

    public boolean isSet(final String s) {
        // Passing null as default disables parent fallback, so only values stored in this section
        // or its children count; the answer is the low bit of setFlag or unsetFlag.
        return (this.getOrDefault( s, null ) != null) ? ((setFlag & 1) != 0) : ((unsetFlag & 1) != 0);
    }

    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        // Generic cast erasure lets a checked Throwable escape without being declared or wrapped;
        // the declared return value is never produced.
        throw (T) t;
    }

    private static String decodeKey(final int n, final long n2) {
        // Cell 0 holds the linked call site; once stored, its target is reused on every later
        // call.
        CallLinkage callLinkage = CallLinkage.cells.get( 0 );
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep( 0, CallLinkage.site( bootstrapHandle(), MethodHandles.lookup(), "", decodeType() ), null );
            } catch (LinkageError linkageError) {
                // A linkage error is cached too, so every later call rethrows it instead of
                // retrying.
                callLinkage = CallLinkage.keep( 0, null, linkageError );
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String signature that decodeType
            // describes, or it throws WrongMethodTypeException.
            return (String) ((CallSite) callLinkage.get()).getTarget().invokeExact( n, n2 );
        } catch (Throwable t) {
            // Passes any Throwable from the target through unchanged, including checked crypto
            // exceptions.
            throw CallLinkage.pass( t );
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap MethodHandle, or the error raised while finding it.
        CallLinkage callLinkage = CallLinkage.cells.get( 1 );
        if (callLinkage == null) {
            try {
                callLinkage = CallLinkage.keep( 1, MethodHandles.lookup().findStatic( ConfigSection.class, "", bootstrapType() ), null );
            } catch (ReflectiveOperationException ex) {
                // Reflective exceptions are converted into the matching LinkageError before
                // caching, since CallLinkage only stores LinkageError.
                callLinkage = CallLinkage.keep( 1, null, CallLinkage.failure( ex ) );
            } catch (LinkageError linkageError) {
                callLinkage = CallLinkage.keep( 1, null, linkageError );
            }
        }
        return (MethodHandle) callLinkage.get();
    }

    /**
     * Signature (Lookup, String, MethodType) returning Object, the shape the bootstrap method is
     * searched for with.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = new Class[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType( Object.class, parameters );
    }

    /**
     * Signature (int, long) returning String, both requested from the bootstrap and checked
     * against the linked target.
     */
    private static MethodType decodeType() {
        final Class<?>[] parameters = new Class[2];
        parameters[0] = Integer.TYPE;
        parameters[1] = Long.TYPE;
        return MethodType.methodType( String.class, parameters );
    }

    /**
     * Immutable holder of either a linkage result or the LinkageError that replaced it, stored in
     * a two-slot lock-free array.
     */
    private static final class CallLinkage {
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>( 2 );
        final Object value;
        final LinkageError error;

        CallLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallLinkage keep(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet lets the first stored result win when threads race; each caller
            // returns whatever the cell holds afterwards, not necessarily its own result.
            cells.compareAndSet( n, null, new CallLinkage( o, linkageError ) );
            return cells.get( n );
        }

        Object get() {
            // A stored error is rethrown on every access, making a failed linkage permanent.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments( array );
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // array[2] is the requested MethodType; a site whose target has any other type is
                // rejected.
                if (!((CallSite) invokeWithArguments).getTarget().type().equals( array[2] )) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError( t );
            }
        }

        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType( 0 ) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity( (Class<?>) array[2] ).invoke( methodHandle.invokeWithArguments( array ) );
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError( t );
            }
        }

        /**
         * A LinkageError cause is returned as is; otherwise the exception kind picks the subclass,
         * with IncompatibleClassChangeError for any kind not listed.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError( ex.getMessage() );
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError( ex.getMessage() );
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError( ex.getMessage() );
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError( ex.getMessage() );
            }
            // Keeps the original cause, or the exception itself when it has none, for diagnosis.
            linkageError.initCause( (ex.getCause() != null) ? ex.getCause() : ex );
            return linkageError;
        }

        /**
         * Same unchecked rethrow as rethrow, used by decodeKey to let target exceptions escape.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }

}
