/*
 * Holds a validated, immutable set of chat connection parameters: a name, a capacity, a prefix, a
 * format, a suffix and a Properties object. parse splits a combined name-and-capacity string,
 * reads the capacity or falls back to a default, and hands off to create, which calls the
 * validating constructor. The split delimiter and every error message come from decode helpers
 * rather than literals. Each helper links a MutableCallSite on first use through bootstrap, caches
 * it in a Linkage cell, then invokes it. The call-site target decrypts an entry of encodedStrings
 * with DES and caches the text in decodedStrings. The static initializer must size both tables
 * before initTables fills encodedStrings.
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
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Getter;

public class ConnectionSettings {

    /**
     * Length of the decodedStrings cache; it must be assigned before the array is allocated in the
     * static block.
     */
    private static int stringTableSize;
    /**
     * Length of encodedStrings; initTables writes slots 0 to 6, so the table needs at least seven
     * entries.
     */
    private static int encodedTableSize;
    /**
     * Per-index cache of decrypted text, indexed like encodedStrings; a null slot means that entry
     * has not been decrypted yet.
     */
    private static String[] decodedStrings;
    private static String[] encodedStrings;
    /**
     * Assigned in initTables and XORed with a fixed constant there to derive the 64-bit DES key.
     */
    private static long cipherKey;
    /**
     * Each message has an index into the string tables and a key; at most call sites the key
     * passed is the XOR of an A and a B field.
     */
    private static int nameMessageIndex = Integer.reverse(0);
    private static long nameMessageKeyA;
    private static long nameMessageKeyB;
    /**
     * Inclusive upper bound on capacity, checked in the constructor; the lower bound is 1.
     */
    private static int maxCapacity;
    private static int capacityMessageIndexA;
    private static int capacityMessageIndexB;
    private static long capacityMessageKey;
    private static int prefixMessageIndex;
    private static long prefixMessageKeyA;
    private static long prefixMessageKeyB;
    private static int formatMessageIndex;
    private static long formatMessageKeyA;
    private static long formatMessageKeyB;
    private static int suffixMessageIndex;
    private static long suffixMessageKey;
    private static int delimiterIndex;
    private static long delimiterKey;
    /**
     * parse reads a capacity only when the split produces more parts than this value.
     */
    private static int capacityPartThreshold;
    private static int capacityPartIndex;
    private static int invalidCapacityMessageIndex;
    private static long invalidCapacityMessageKeyA;
    private static long invalidCapacityMessageKeyB;
    private static int invalidCapacityPartIndex;
    private static int namePartIndex;
    static {
        // Each value is produced by Long.reverse, Integer.reverse or the pattern x >>> n | x <<
        // -n, which for an int is a right rotation by n mod 32. The & ~0 masks keep every bit, so
        // they do not change the result.
        nameMessageKeyA = Long.reverse(1538796968939110790L);
        nameMessageKeyB = Long.reverse(2017612633061982208L);
        // Here ~123 + 1 equals -123, so the expression rotates right by 123 mod 32, which is 27
        // bits.
        maxCapacity = -134215681 >>> 123 | -134215681 << ~123 + 1;
        capacityMessageIndexA = Integer.reverse(Integer.MIN_VALUE);
        capacityMessageIndexB = Integer.reverse(-1);
        capacityMessageKey = Long.reverse(674105840483975558L);
        prefixMessageIndex = Integer.reverse(1073741824);
        prefixMessageKeyA = Long.reverse(1538796968939110790L);
        prefixMessageKeyB = Long.reverse(2017612633061982208L);
        formatMessageIndex = (24 >>> 195 | 24 << -195) & ~0;
        formatMessageKeyA = Long.reverse(1538796968939110790L);
        formatMessageKeyB = Long.reverse(2017612633061982208L);
        suffixMessageIndex = (256 >>> 198 | 256 << ~198 + 1) & ~0;
        suffixMessageKey = Long.reverse(674105840483975558L);
        delimiterIndex = (1280 >>> 232 | 1280 << ~232 + 1) & ~0;
        delimiterKey = Long.reverse(674105840483975558L);
        capacityPartThreshold = (128 >>> 135 | 128 << -135) & ~0;
        capacityPartIndex = 16384 >>> 46 | 16384 << -46;
        invalidCapacityMessageIndex = (24576 >>> 140 | 24576 << ~140 + 1) & ~0;
        invalidCapacityMessageKeyA = Long.reverse(1538796968939110790L);
        invalidCapacityMessageKeyB = Long.reverse(2017612633061982208L);
        invalidCapacityPartIndex = Integer.reverse(Integer.MIN_VALUE);
        namePartIndex = 0 >>> 55 | 0 << ~55 + 1;
        stringTableSize = 14 >>> 129 | 14 << -129;
        encodedTableSize = Integer.reverse(-536870912);
        // Both arrays are allocated only after their sizes are assigned above; allocating them
        // earlier would use a size of 0.
        decodedStrings = new String[stringTableSize];
        encodedStrings = new String[encodedTableSize];
        // Runs last because it writes into encodedStrings, which must already exist.
        initTables();
    }
    private final String name;
    private final int capacity;
    private final String prefix;
    @Getter
    private final String format;
    @Getter
    private final String suffix;
    /**
     * Stored and returned by reference; unlike the other fields, the constructor applies no null
     * check to it.
     */
    private final Properties settings;

    /**
     * Splits nameWithCapacity by the decoded delimiter. When there are enough parts, the capacity
     * is parsed from parts[capacityPartIndex]; otherwise defaultCapacity is used. A null
     * nameWithCapacity throws NullPointerException from split. The range of the capacity is
     * checked only later, in the constructor.
     */
    public static ConnectionSettings parse(
            String nameWithCapacity, String prefix, String format, String suffix, Properties settings, int defaultCapacity) {
        int capacity2;
        // String.split treats the delimiter as a regular expression and drops trailing empty
        // strings, so an input made only of delimiters gives zero parts.
        String[] parts = nameWithCapacity.split(decodeSplitDelimiter(delimiterIndex, ConnectionSettings.delimiterKey));
        if (parts.length > capacityPartThreshold) {
            try {
                capacity2 = Integer.parseInt(parts[capacityPartIndex]);
            } catch (NumberFormatException e) {
                // Converts the parse failure into an IllegalArgumentException whose message ends
                // with the offending part, so callers see one exception type for bad input.
                throw new IllegalArgumentException(decodeInvalidCode(invalidCapacityMessageIndex, invalidCapacityMessageKeyA ^ invalidCapacityMessageKeyB) + parts[invalidCapacityPartIndex]);
            }
        } else {
            // A default capacity still passes through constructor validation, so an out-of-range
            // default is rejected as well.
            capacity2 = defaultCapacity;
        }
        // When the split produced zero parts, the whole input string becomes the name, and the
        // constructor then judges it.
        return ConnectionSettings.create(parts.length > 0 ? parts[namePartIndex] : nameWithCapacity, capacity2, prefix, format, suffix, settings);
    }

    /**
     * Checks run in a fixed order (name, capacity, prefix, format, suffix), and the first failure
     * throws. The name and prefix must be non-empty, while format and suffix are rejected only
     * when null, so an empty format or suffix is accepted.
     */
    private ConnectionSettings(String name, int capacity, String prefix, String format, String suffix, Properties settings) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException(decodeNameMessage(nameMessageIndex, nameMessageKeyA ^ nameMessageKeyB));
        } else if (capacity <= 0 || capacity > maxCapacity) {
            // Accepts a capacity from 1 to maxCapacity inclusive; for example, 0 or any negative
            // value fails, and the rejected number is appended to the message. The table index
            // here is the bitwise AND of the two index fields.
            throw new IllegalArgumentException(decodeCapacityMessage(capacityMessageIndexA & capacityMessageIndexB, capacityMessageKey) + capacity);
        } else if (prefix == null || prefix.isEmpty()) {
            throw new IllegalArgumentException(decodePrefixEmptyMessage(prefixMessageIndex, prefixMessageKeyA ^ prefixMessageKeyB));
        } else if (format == null) {
            throw new IllegalArgumentException(decodeFormatNullMessage(formatMessageIndex, formatMessageKeyA ^ formatMessageKeyB));
        } else if (suffix == null) {
            throw new IllegalArgumentException(decodeSuffixNullMessage(suffixMessageIndex, suffixMessageKey));
        } else {
            this.name = name;
            this.capacity = capacity;
            this.prefix = prefix;
            this.format = format;
            this.suffix = suffix;
            this.settings = settings;
        }
    }

    /**
     * The only way to build an instance from outside the class, so every instance has passed the
     * constructor checks.
     */
    public static ConnectionSettings create(String name, int capacity, String prefix, String format, String suffix, Properties settings) {
        return new ConnectionSettings(name, capacity, prefix, format, suffix, settings);
    }

    public String getName() {
        return this.name;
    }

    public int getCapacity() {
        return this.capacity;
    }

    public String getPrefix() {
        return this.prefix;
    }

    /**
     * Returns the stored Properties object itself, so changes made through it are seen by every
     * holder of this instance.
     */
    public Properties getSettings() {
        return this.settings;
    }

    /**
     * Builds a MutableCallSite bound to a static method of this class. The method name comes from
     * a byte array and its type from a descriptor string returned by a helper. asType adapts the
     * handle to the requested type. Any failure is rethrown as a RuntimeException whose message
     * carries the requested name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            MethodType decoderType = MethodType.fromMethodDescriptorString(StringDecoderA2.decodeAlpha("", (byte) 85, 65), ConnectionSettings.class.getClassLoader());
            return new MutableCallSite(caller.findStatic(ConnectionSettings.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), decoderType).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(BootstrapErrorDecoder.decodeCharlie("", (byte) 85, 67) + name + StringDecoderH.decodeAlpha("", (byte) 85, 65) + type.toString(), e);
        }
    }

    // Fills the encoded string table; the cipher set up here is not used further
    private static void initTables() {
        try {
            // The working key is cipherKey XOR a fixed 64-bit constant; method a applies the same
            // constant, plus 0x38, to its own key argument.
            cipherKey = 7026188114165455528L;
            long key = cipherKey ^ 0xeefdf39a7b028895L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Splits the long into eight big-endian bytes. For example, the long
            // 0x0102030405060708 gives the bytes 01 02 03 04 05 06 07 08: byte i is the long
            // shifted left by i*8 bits, keeping the top 8 bits through >>> 56.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; DESKeySpec reads the first eight bytes of keyBytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With passes set to 1, the loop runs once, so case 0 fills slots 0 to 6.
            int passes = 1;
            for (int currentPosition = 0; currentPosition < passes; currentPosition++) {
                switch (currentPosition) {
                    case 0:
                        encodedStrings[0] = StringDecoderH.decodeDelta("", (byte) 71, 68);
                        encodedStrings[1] = CipherTextDecoder.decodeCharlie("", (byte) 71, 67);
                        encodedStrings[2] = StringDecoderNine.decodeEcho("", (byte) 71, 69);
                        encodedStrings[3] = TextDecoder5.decodeDelta("", (byte) 71, 68);
                        encodedStrings[4] = StringDecoderNine.decodeBravo("", (byte) 71, 66);
                        encodedStrings[5] = StringDecoderL.decodeBravo("", (byte) 71, 66);
                        encodedStrings[6] = StringDecoderH2.decodeEcho("", (byte) 71, 69);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoderC.decodeFoxtrot("", (byte) 71, 70);
                        encodedStrings[1] = TextDecoder25.decodeEcho("", (byte) 71, 69);
                        encodedStrings[2] = StringDecoder7.decodeDelta("", (byte) 71, 68);
                        encodedStrings[3] = StringDecoderE.decodeDelta("", (byte) 71, 68);
                        encodedStrings[4] = StringDecoderA2.decodeCharlie("", (byte) 71, 67);
                        encodedStrings[5] = TextDecoder23.decodeBravo("", (byte) 71, 66);
                        encodedStrings[6] = StringDecoderA.decodeDelta("", (byte) 71, 68);
                        break;
                    case 2:
                    case 4:
                        encodedStrings[0] = StringDecoder16.decodeAlpha("", (byte) 71, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            // Rethrows any failure unchanged, including checked exceptions. Because this runs
            // during static initialization, the class fails to initialize.
            throw sneakyThrow(e);
        }
    }

    // Target of the call-site bootstrap: decrypts the encoded string at the given index once and caches it
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Derives the DES key for this entry from the caller's key, XORed with 0x38 and the same
        // constant used in initTables.
        long keyValue = key ^ 0x38L ^ 0xeefdf39a7b028895L;
        // Only the first call for an index decrypts; later calls return the cached text.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CipherErrorDecoder.decodeCharlie("", (byte) 31, 67));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyValue >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (keyValue << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts the bytes and reads the result as UTF-8
            // text.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * The unchecked cast to the type variable is erased at run time, so any Throwable, checked or
     * not, is thrown without being declared. The RuntimeException return type lets callers write
     * throw sneakyThrow(e).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * On first use, links a call site through bootstrapHandle and caches it in cell 0; later calls
     * reuse that call site. A LinkageError is cached as well, so every later call rethrows the
     * same error.
     */
    private static String decodeSplitDelimiter(int code, long j) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String shape, so both the argument types and
            // the (String) cast must stay as written, or a WrongMethodTypeException follows.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, j);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Looks up the static method of this class that has the bootstrap signature and caches the
     * handle in cell 1, which all the decode helpers share.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ConnectionSettings.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are turned into the matching LinkageError by
                // Linkage.failure before they are cached.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Must match the (int, long) to String shape that every decode helper uses with invokeExact
     * and that Linkage.site checks.
     */
    private static MethodType decoderType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking pattern as decodeSplitDelimiter, using cell 2; it supplies the invalid-capacity
     * message.
     */
    private static String decodeInvalidCode(int code, long j) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, j);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Same linking pattern, using cell 3; it supplies the message for a null format.
     */
    private static String decodeFormatNullMessage(int code, long j) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, j);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Same linking pattern, using cell 4; it supplies the message for a null suffix.
     */
    private static String decodeSuffixNullMessage(int code, long j) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, j);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Same linking pattern, using cell 5; it supplies the message for a missing prefix.
     */
    private static String decodePrefixEmptyMessage(int code, long j) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, j);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Same linking pattern, using cell 6; it supplies the message for an out-of-range capacity.
     */
    private static String decodeCapacityMessage(int code, long j) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, j);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Same linking pattern, using cell 7; it supplies the message for a missing name.
     */
    private static String decodeNameMessage(int code, long j) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, j);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Holds either a linked value or the LinkageError raised while linking it. The eight cells are
     * used as follows: cell 0 for the delimiter, cell 1 for the bootstrap handle, and cells 2 to 7
     * for the messages.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs the entry only into an empty cell, so when two threads race,
            // both return whichever entry was stored first.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached linking failure is rethrown on every access instead of linking again.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with its arguments. The result must be a CallSite whose target type
         * equals arguments[2], the requested type, or linking fails. Errors pass through
         * unchanged, and any other Throwable is wrapped in BootstrapMethodError.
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
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters whose first is a Lookup. It then
         * passes the bootstrap's result through an identity handle for the class in arguments[2],
         * which converts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError, with the same message. For
         * example, NoSuchMethodException becomes NoSuchMethodError, and any other type becomes
         * IncompatibleClassChangeError. A cause that is already a LinkageError is returned as it
         * is.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Uses the same erased-cast rethrow as sneakyThrow, so the call-site target's own
         * exceptions reach callers unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
