/*
 * Builds a HikariCP pool configuration that names a data source class and fills its properties
 * from a ConnectionSettings endpoint, and keeps every fixed string it needs as Base64 ciphertext
 * that is decrypted on first use. The static initializer computes the index and key fields, sizes
 * the ciphertext and plaintext arrays, and fills the ciphertexts, so it must finish before any
 * lookup runs. Each decrypt helper links a MutableCallSite once, through bootstrap and a slot in
 * LinkageCell.cells, and then calls the cached decryption routine a with an int index and a long
 * key. The overridden hooks applyTimeout, getDriverClassName, configure and describe all get their
 * strings this way.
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
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Subclass of AbstractConnectionPool that only supplies the hook overrides below plus the private
 * linking machinery; instances come from the static create methods.
 */
public class HikariDataSourceFactory extends AbstractConnectionPool {
    private static int dataSourceClassIndex;
    private static long nameKeyA;
    private static long portKeyA;
    private static long dataSourceClassKeyA;
    private static int removedKeyIndex;
    private static long prefixKeyB;
    private static int prefixIndex;
    private static long removedKey2Value;
    private static long removedKeyValue;
    /**
     * Base64 ciphertexts written by initCipherTexts; an index passed to a must be within this
     * array and within decryptedCache.
     */
    private static String[] encryptedStrings;
    private static int nameKeyIndex;
    private static long hostKeyB;
    /**
     * Plaintext cache parallel to encryptedStrings: a null entry means not yet decrypted, and once
     * an entry is set, a returns it whatever key a later call passes.
     */
    private static String[] decryptedCache;
    private static long hostKeyA;
    private static long prefixKeyA;
    private static long tokenKeyA;
    /**
     * Written in initCipherTexts and XORed there with the same 64-bit constant that a uses on its
     * key argument.
     */
    private static long seed;
    private static long separatorKeyB;
    private static int portIndex;
    private static int driverNameMask;
    private static long portKeyB;
    /**
     * Length of decryptedCache; encryptedCount below sizes encryptedStrings, and both are set in
     * the static block before the arrays are created.
     */
    private static int cacheSize;
    private static long formatKey;
    private static int separatorIndex;
    private static long driverNameKey;
    /**
     * Initialized at its declaration rather than in the static block; field initializers and
     * static blocks run in textual order, so it is set before the block runs.
     */
    private static int driverNameIndex = Integer.reverse(0);
    private static int encryptedCount;
    private static long separatorKeyA;
    private static long suffixKey;
    private static long dataSourceClassKeyB;
    private static int removedKey2Index;
    private static int formatKeyIndex;
    private static long tokenKeyB;
    private static int tokenKeyIndex;
    private static int suffixIndex;
    private static int removedKeyMask;
    private static long nameKeyB;
    private static int hostIndex;
    private static int formatKeyMask;

    // Index and key arguments handed to the string decryption call sites.
    static {
        // Every value here comes from Integer.reverse, Long.reverse or a shift pair, so the real
        // numbers appear only once the class is initialized. Fields named KeyA and KeyB are XORed
        // together at their call sites, and fields named Mask are ANDed with their index first.
        driverNameMask = Integer.reverse(-1);
        driverNameKey = Long.reverse(5434300553012713384L);
        prefixIndex = Integer.reverse(Integer.MIN_VALUE);
        prefixKeyA = Long.reverse(-3068495543462783064L);
        prefixKeyB = Long.reverse(-7061644215716937728L);
        separatorIndex = Integer.reverse(1073741824);
        separatorKeyA = Long.reverse(-3068495543462783064L);
        separatorKeyB = Long.reverse(-7061644215716937728L);
        // Java keeps only the low five bits of an int shift count, so x >>> 119 | x << -119 is a
        // right rotation by 119 mod 32 = 23, the same as Integer.rotateRight(x, 23); the trailing
        // & ~0 leaves the value unchanged.
        suffixIndex = (25165824 >>> 119 | 25165824 << -119) & ~0;
        suffixKey = Long.reverse(5434300553012713384L);
        dataSourceClassIndex = Integer.reverse(536870912);
        dataSourceClassKeyA = Long.reverse(-3068495543462783064L);
        dataSourceClassKeyB = Long.reverse(-7061644215716937728L);
        // ~70 + 1 is -70, so this is the same rotate form, a right rotation by 70 mod 32 = 6.
        nameKeyIndex = 320 >>> 70 | 320 << ~70 + 1;
        nameKeyA = Long.reverse(-3068495543462783064L);
        nameKeyB = Long.reverse(-7061644215716937728L);
        portIndex = 12582912 >>> 85 | 12582912 << ~85 + 1;
        portKeyA = Long.reverse(-3068495543462783064L);
        portKeyB = Long.reverse(-7061644215716937728L);
        hostIndex = 14 >>> 129 | 14 << -129;
        hostKeyA = Long.reverse(-3068495543462783064L);
        hostKeyB = Long.reverse(-7061644215716937728L);
        tokenKeyIndex = Integer.reverse(268435456);
        tokenKeyA = Long.reverse(-3068495543462783064L);
        tokenKeyB = Long.reverse(-7061644215716937728L);
        formatKeyIndex = 2359296 >>> 242 | 2359296 << ~242 + 1;
        formatKeyMask = Integer.reverse(-1);
        formatKey = Long.reverse(5434300553012713384L);
        removedKeyIndex = (2560 >>> 168 | 2560 << ~168 + 1) & ~0;
        removedKeyMask = Integer.reverse(-1);
        removedKeyValue = Long.reverse(5434300553012713384L);
        removedKey2Index = Integer.reverse(-805306368);
        removedKey2Value = Long.reverse(5434300553012713384L);
        cacheSize = Integer.reverse(805306368);
        encryptedCount = 50331648 >>> 182 | 50331648 << -182;
        // The arrays must exist before initCipherTexts runs, because it writes straight into
        // encryptedStrings; calling it earlier would throw a NullPointerException.
        decryptedCache = new String[cacheSize];
        encryptedStrings = new String[encryptedCount];
        initCipherTexts();
    }

    @Override
    protected void applyTimeout(Properties baseProperties, boolean alternate) {
        // The superclass runs first, so the two removals below drop their keys from whatever the
        // properties hold after it, whatever put them there.
        super.applyTimeout(baseProperties, alternate);
        // The index is ANDed with removedKeyMask before the call, following the Mask convention of
        // the static block.
        baseProperties.remove(decryptRemovedKey(removedKeyIndex & removedKeyMask, removedKeyValue));
        baseProperties.remove(decryptRemovedKey2(removedKey2Index, removedKey2Value));
    }

    /**
     * Private, so callers go through the factories; the pool type is always
     * DatabaseType.DATA_SOURCE, and only the consumer and ChatMode vary.
     */
    private HikariDataSourceFactory(PluginWrapper<?> plugin, ConnectionSettings settings, Consumer<HikariConfig> optionsConsumer, ChatMode mode) {
        super(DatabaseType.DATA_SOURCE, plugin, settings, optionsConsumer, mode);
    }

    /**
     * Default-mode factory; optionsConsumer is passed through as given and may be null, as the
     * two-argument overload shows.
     */
    public static HikariDataSourceFactory create(PluginWrapper<?> plugin, ConnectionSettings settings, Consumer<HikariConfig> optionsConsumer) {
        return new HikariDataSourceFactory(plugin, settings, optionsConsumer, ChatMode.DEFAULT);
    }

    /**
     * Alternate mode never takes an options consumer and always passes null.
     */
    public static HikariDataSourceFactory createAlternate(PluginWrapper<?> plugin, ConnectionSettings settings) {
        return new HikariDataSourceFactory(plugin, settings, null, ChatMode.ALTERNATE);
    }

    /**
     * Delegates to the three-argument factory with no consumer, so the result is DEFAULT mode.
     */
    public static HikariDataSourceFactory create(PluginWrapper<?> plugin, ConnectionSettings settings) {
        return create(plugin, settings, null);
    }

    @Override
    protected String getDriverClassName() {
        // Decrypts on every call, but after the first call the decryptedCache entry makes later
        // calls a lookup.
        return decryptDriverName(driverNameIndex & driverNameMask, driverNameKey);
    }

    // Decrypts and caches the string at the given index; the DES key is derived from the given key.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The DES key material is the argument XORed with 0x79 and a fixed constant, and that
        // constant is also the one initCipherTexts uses with seed.
        long xorKey = key ^ 0x79L ^ 0xc126dc9cea8b3c31L;
        // Only a missing entry triggers decryption, so the key matters solely on the first call
        // for each index.
        if (decryptedCache[index] == null) {
            Cipher cipher;
            byte[] decodedData;
            SecretKeyFactory secretKeyFactory;
            byte[] desKey = new byte[8];

            try {
                // The algorithm names are built at runtime from byte arrays, and any lookup
                // failure becomes a RuntimeException whose message is also built at runtime.
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(StringDecoder4Helper.reveal("", (byte) 108, 69));
            }

            // Splits xorKey into eight bytes, most significant first; shifting left by 8*i drops
            // the higher bytes and >>> 56 keeps the next one, so 0x0102030405060708L gives {1, 2,
            // 3, 4, 5, 6, 7, 8}.
            desKey[0] = (byte) (xorKey >>> 56);
            for (int i = 1; i < 8; i++) {
                desKey[i] = (byte) (xorKey << (i * 8) >>> 56);
            }

            DESKeySpec desKeySpec = new DESKeySpec(desKey);
            SecretKey key2 = secretKeyFactory.generateSecret(desKeySpec);

            // An eight-byte IV of zeros, the same on every call, so equal ciphertext and key
            // always give equal plaintext.
            IvParameterSpec IV = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, key2, IV);
            // An invalid Base64 entry makes the decoder throw IllegalArgumentException; a wrong
            // key usually ends in BadPaddingException from doFinal, one of the declared
            // exceptions.
            decodedData = Base64.getDecoder().decode(encryptedStrings[index]);
            // The decrypted bytes are read as UTF-8 and stored, so later calls for this index skip
            // the cipher entirely.
            decryptedCache[index] = new String(cipher.doFinal(decodedData), StandardCharsets.UTF_8);
        }
        return decryptedCache[index];
    }

    @Override
    protected void configure(HikariConfig hikariConfig, ConnectionSettings endpoint) {
        // The data source class name is set before the properties; each property name is decrypted
        // with an index and, for most, the XOR of its KeyA and KeyB pair.
        hikariConfig.setDataSourceClassName(decryptDataSourceClass(dataSourceClassIndex, dataSourceClassKeyA ^ dataSourceClassKeyB));
        hikariConfig.addDataSourceProperty(decryptNameKey(nameKeyIndex, nameKeyA ^ nameKeyB), endpoint.getName());
        // Data source properties are added as strings here, so the int port is converted with
        // Integer.toString first.
        hikariConfig.addDataSourceProperty(decryptPortKey(portIndex, portKeyA ^ portKeyB), Integer.toString(endpoint.getPort()));
        hikariConfig.addDataSourceProperty(decryptHostKey(hostIndex, hostKeyA ^ hostKeyB), endpoint.getHost());
        hikariConfig.addDataSourceProperty(decryptTokenKey(tokenKeyIndex, tokenKeyA ^ tokenKeyB), endpoint.getToken());
        hikariConfig.addDataSourceProperty(decryptFormatKey(formatKeyIndex & formatKeyMask, formatKey), endpoint.getFormat());
    }

    @Override
    protected String describe(ConnectionSettings endpoint) {
        // Builds a readable label as prefix, name, separator, port, suffix, host; the three fixed
        // pieces are decrypted, and the port is appended through string concatenation.
        return decryptPrefix(prefixIndex, prefixKeyA ^ prefixKeyB) + endpoint.getName() + decryptSeparator(separatorIndex, separatorKeyA ^ separatorKeyB) + endpoint.getPort() + decryptSuffix(suffixIndex, suffixKey) + endpoint.getHost();
    }

    /**
     * Runs from the static initializer after the arrays exist; it prepares a cipher from seed the
     * same way a does and fills encryptedStrings from helper decoders.
     */
    private static void initCipherTexts() {
        try {
            seed = 1578529854045902507L;
            long xorKey = seed ^ 0xc126dc9cea8b3c31L;
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            byte[] desKey = new byte[8];

            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            // Same big-endian byte split as in a, applied to seed XOR the shared constant.
            desKey[0] = (byte) (xorKey >>> 56);
            for (int i = 1; i < 8; i++) {
                desKey[i] = (byte) (xorKey << (i * 8) >>> 56);
            }

            DESKeySpec desKeySpec = new DESKeySpec(desKey);
            SecretKey key2 = secretKeyFactory.generateSecret(desKeySpec);

            IvParameterSpec IV = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, key2, IV);
            // With the bound at 1 the loop runs just round 0, which writes entries 0 through 11.
            int i = 1;
            for (int round = 0; round < i; ++round) {
                switch (round) {
                    case 0: {
                        encryptedStrings[0] = AliasStringDecoder.decrypt("", (byte) 109, 66);
                        encryptedStrings[1] = StringDecoder15.unmask("", (byte) 109, 68);
                        encryptedStrings[2] = StringDecoder24.decrypt("", (byte) 109, 66);
                        encryptedStrings[3] = StringDecoder11.restore("", (byte) 109, 70);
                        encryptedStrings[4] = StringDecoderK.restore("", (byte) 109, 70);
                        encryptedStrings[5] = StringDecoder07.restore("", (byte) 109, 70);
                        encryptedStrings[6] = ErrorMessageDecoder.reveal("", (byte) 109, 69);
                        encryptedStrings[7] = StringDecoder13Helper.reveal("", (byte) 109, 69);
                        encryptedStrings[8] = StringDecoder17Helper3.decrypt("", (byte) 109, 66);
                        encryptedStrings[9] = StringDecoder14.decrypt("", (byte) 109, 66);
                        encryptedStrings[10] = StringDecoder06.unmask("", (byte) 109, 68);
                        encryptedStrings[11] = StringDecoder05.decode("", (byte) 109, 65);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = StringDecoder15.decrypt("", (byte) 109, 66);
                        encryptedStrings[1] = StringDecoder4Helper.reveal("", (byte) 109, 69);
                        encryptedStrings[2] = StringDecoder03.restore("", (byte) 109, 70);
                        encryptedStrings[3] = AliasStringDecoder.unmask("", (byte) 109, 68);
                        encryptedStrings[4] = StringDecoder13Helper.unscramble("", (byte) 109, 67);
                        encryptedStrings[5] = StringDecoder02.unscramble("", (byte) 109, 67);
                        encryptedStrings[6] = CommandStringDecoder.unmask("", (byte) 109, 68);
                        encryptedStrings[7] = StringDecoder15.reveal("", (byte) 109, 69);
                        encryptedStrings[8] = ConfigStringDecoder.decode("", (byte) 109, 65);
                        encryptedStrings[9] = StringDecoder25.restore("", (byte) 109, 70);
                        encryptedStrings[10] = StringDecoder13Helper.reveal("", (byte) 109, 69);
                        encryptedStrings[11] = ConfigStringDecoder.restore("", (byte) 109, 70);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = MessageDecoderHelper3.decrypt("", (byte) 109, 66);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = MessageDecoderHelper3.unmask("", (byte) 109, 68);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            // Any Throwable, including the checked crypto exceptions, leaves unchanged through
            // rethrow; thrown from a static initializer, a non-Error becomes
            // ExceptionInInitializerError.
            throw rethrow(undeclared);
        }
    }

    /**
     * Generic sneaky throw: the cast to T is erased, so checked exceptions escape without a throws
     * clause, and the RuntimeException return type lets callers write throw rethrow(x) for flow
     * analysis even though it never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    // Links a call site to the string decryption method.
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // A MutableCallSite is built around the decryption handle; the request type passes through
        // asType, which throws WrongMethodTypeException if the handle cannot be adapted.
        MutableCallSite callSite;

        try {
            String methodDescriptor = StringDecoder07.decrypt("", (byte) 93, 66);
            // The method name comes from a byte array and the descriptor from a runtime-built
            // string parsed against this class's loader; findStatic fails if no static method of
            // this class matches both.
            MethodHandle methodHandle = lookup.findStatic(HikariDataSourceFactory.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(methodDescriptor, HikariDataSourceFactory.class.getClassLoader()));
            callSite = new MutableCallSite(methodHandle.asType(type));
        } catch (Exception e) {
            // Any lookup or adaptation failure becomes a RuntimeException whose message carries
            // the requested name and type, with the original as cause.
            throw new RuntimeException(StringDecoder03.unmask("", (byte) 93, 68) + name + StringDecoder17Helper3.unmask("", (byte) 93, 68) + type.toString(), e);
        }

        return callSite;
    }

    private static String decryptRemovedKey(int removedKeyIndex, long removedKeyValue) {
        // Slot 0 holds this helper's call site; a null slot means it is not linked yet.
        LinkageCell linked = LinkageCell.cells.get(0);
        if (linked == null) {
            try {
                // Links through the shared bootstrap handle in slot 1 and expects type (int, long)
                // String; a LinkageError is stored in the slot too, so later calls rethrow it
                // rather than retry.
                linked = LinkageCell.keep(0, LinkageCell.site(HikariDataSourceFactory.bootstrapHandle(), MethodHandles.lookup(), "", HikariDataSourceFactory.decryptType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static types to match decryptType exactly, which is why
            // the result is cast to String and the arguments stay int and long.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(removedKeyIndex, removedKeyValue);
        } catch (Throwable thrown) {
            // Whatever the target throws, checked exceptions included, passes through unchanged.
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Caches in slot 1 the handle for bootstrap, the method whose signature bootstrapType
     * describes, and every decrypt helper shares it.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell linked = LinkageCell.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(1, MethodHandles.lookup().findStatic(HikariDataSourceFactory.class, "", HikariDataSourceFactory.bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // ReflectiveOperationException is not a LinkageError, so failure maps it to one
                // before it is stored.
                linked = LinkageCell.keep(1, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        // Matches bootstrap: (Lookup, String, MethodType) returning Object.
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        // Matches a: (int, long) returning String; site checks each linked target against this
        // type.
        return MethodType.methodType(String.class, parameters);
    }

    private static String decryptRemovedKey2(int removedKey2Index, long removedKey2Value) {
        // Slot 2; each decrypt helper below repeats the slot-0 pattern with its own slot number.
        LinkageCell linked = LinkageCell.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(2, LinkageCell.site(HikariDataSourceFactory.bootstrapHandle(), MethodHandles.lookup(), "", HikariDataSourceFactory.decryptType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(removedKey2Index, removedKey2Value);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static String decryptDriverName(int driverNameIndex, long driverNameKey) {
        LinkageCell linked = LinkageCell.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(3, LinkageCell.site(HikariDataSourceFactory.bootstrapHandle(), MethodHandles.lookup(), "", HikariDataSourceFactory.decryptType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(driverNameIndex, driverNameKey);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static String decryptDataSourceClass(int dataSourceClassIndex, long dataSourceClassKey) {
        LinkageCell linked = LinkageCell.cells.get(4);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(4, LinkageCell.site(HikariDataSourceFactory.bootstrapHandle(), MethodHandles.lookup(), "", HikariDataSourceFactory.decryptType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(dataSourceClassIndex, dataSourceClassKey);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static String decryptNameKey(int nameKeyIndex, long nameKey) {
        LinkageCell linked = LinkageCell.cells.get(5);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(5, LinkageCell.site(HikariDataSourceFactory.bootstrapHandle(), MethodHandles.lookup(), "", HikariDataSourceFactory.decryptType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(nameKeyIndex, nameKey);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static String decryptPortKey(int portIndex, long portKey) {
        LinkageCell linked = LinkageCell.cells.get(6);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(6, LinkageCell.site(HikariDataSourceFactory.bootstrapHandle(), MethodHandles.lookup(), "", HikariDataSourceFactory.decryptType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(portIndex, portKey);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static String decryptHostKey(int hostIndex, long hostKey) {
        LinkageCell linked = LinkageCell.cells.get(7);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(7, LinkageCell.site(HikariDataSourceFactory.bootstrapHandle(), MethodHandles.lookup(), "", HikariDataSourceFactory.decryptType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(hostIndex, hostKey);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static String decryptTokenKey(int tokenKeyIndex, long tokenKey) {
        LinkageCell linked = LinkageCell.cells.get(8);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(8, LinkageCell.site(HikariDataSourceFactory.bootstrapHandle(), MethodHandles.lookup(), "", HikariDataSourceFactory.decryptType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(tokenKeyIndex, tokenKey);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static String decryptFormatKey(int formatKeyIndex, long formatKey) {
        LinkageCell linked = LinkageCell.cells.get(9);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(9, LinkageCell.site(HikariDataSourceFactory.bootstrapHandle(), MethodHandles.lookup(), "", HikariDataSourceFactory.decryptType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(formatKeyIndex, formatKey);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static String decryptPrefix(int prefixIndex, long prefixKey) {
        LinkageCell linked = LinkageCell.cells.get(10);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(10, LinkageCell.site(HikariDataSourceFactory.bootstrapHandle(), MethodHandles.lookup(), "", HikariDataSourceFactory.decryptType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(prefixIndex, prefixKey);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static String decryptSeparator(int separatorIndex, long separatorKey) {
        LinkageCell linked = LinkageCell.cells.get(11);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(11, LinkageCell.site(HikariDataSourceFactory.bootstrapHandle(), MethodHandles.lookup(), "", HikariDataSourceFactory.decryptType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(separatorIndex, separatorKey);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static String decryptSuffix(int suffixIndex, long suffixKey) {
        LinkageCell linked = LinkageCell.cells.get(12);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(12, LinkageCell.site(HikariDataSourceFactory.bootstrapHandle(), MethodHandles.lookup(), "", HikariDataSourceFactory.decryptType()), null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(suffixIndex, suffixKey);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static final class LinkageCell {
        /**
         * Thirteen slots: 0 and 2 through 12 hold one call site per decrypt helper, and 1 holds
         * the bootstrap handle; a new helper needs its own unused slot and a larger array.
         */
        private static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(13);

        /**
         * Exactly one of value and error is set by each keep call made in this class.
         */
        private final Object value;
        private final LinkageError error;

        private LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        private static LinkageCell keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null means the first cell stored wins; a thread that loses the
            // race drops its cell and gets the winner's, so every caller sees one result per slot.
            cells.compareAndSet(cell, null, new LinkageCell(value, error));
            return cells.get(cell);
        }

        private Object get() {
            if (this.error != null) {
                // A stored linkage failure is rethrown on every get, so a slot that failed once
                // keeps failing.
                throw this.error;
            }
            return this.value;
        }

        private static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result;
                // A bootstrap method needs a Lookup as its first parameter and at least two
                // parameters; anything else is rejected before it is invoked.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Class<?> type = (Class<?>) arguments[2];
                result = bootstrap.invokeWithArguments(arguments);
                // arguments[2] must be a Class, and identity(type).invoke casts the bootstrap
                // result to it, throwing if the result is not of that type.
                return MethodHandles.identity(type).invoke(result);
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective failure to a LinkageError: a LinkageError cause is returned as is;
         * otherwise the subtype follows the exception, so a NoSuchMethodException without a cause
         * becomes a NoSuchMethodError whose cause is that exception.
         */
        private static LinkageError failure(ReflectiveOperationException thrown) {
            // IncompatibleClassChangeError is the fallback for reflective failures that none of
            // the checks below match.
            LinkageError result = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            if (thrown instanceof IllegalAccessException) {
                result = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(thrown.getMessage());
            }
            // The new error has no cause yet, so initCause succeeds; it links the underlying cause
            // when there is one, otherwise the exception itself.
            result.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return result;
        }

        /**
         * Same sneaky-throw trick as rethrow, used to pass target exceptions through unchanged.
         */
        private static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }

        private static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments are lookup, name and type in that order, as each decrypt helper passes
                // them, so arguments[2] below is the requested MethodType.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The linked target must have exactly the requested type, or invokeExact in the
                // helpers would fail later with a less direct error.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
    }
}
