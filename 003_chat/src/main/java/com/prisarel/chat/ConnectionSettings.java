/*
 * Holds one validated, immutable set of chat connection settings: name, port, host, token, format
 * and properties. Instances come from `create`, or from `parse`, which splits a "name, delimiter,
 * port" string. Every message text (the parse delimiter and each validation error) is stored
 * encrypted and decrypted on first use. Each text is fetched through a per-slot cached
 * `MutableCallSite` that `bootstrap` links to the decrypting method `a`. The static initializer
 * must size the string arrays before `initStrings` fills them.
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

public class ConnectionSettings {

    /**
     * Base64 ciphertexts, one per string index, filled by `initStrings`; `a` decrypts from this
     * array.
     */
    private static String[] encryptedStrings;
    /**
     * Lazy cache of plaintexts, parallel to `encryptedStrings`; a null slot means "not yet
     * decrypted".
     */
    private static String[] decryptedStrings;
    private static int encryptedCount;
    private static int stringCount;
    /**
     * Seed stored by `initStrings`.
     */
    private static long seedC;
    private final String name;
    private final int port;
    private final String host;
    private final String token;
    private final String format;
    /**
     * Kept as the caller's reference; the constructor never checks it, so it may be null.
     */
    private final Properties properties;

    static {
        // A 32-bit rotate right by 30 (222 mod 32): `>>> 30` leaves 1 and `<< 2` leaves 4 after
        // overflow, so the seed is 5. With an all-ones mask, `parse` asks for string index 5.
        delimiterSeed = (1073741825 >>> 222 | 1073741825 << -222) & ~0;
        delimiterMask = (Integer.rotateLeft(-1, 12) & -1) | (Integer.rotateRight(-1, -12) & -1);
        seedU = Long.reverse(-8364515754866970297L);
        // Rotating 16384 (2^14) right by 14 gives 1. `parse` therefore needs at least two parts
        // before it reads a port. The shift by 131072 on the next line also gives 1, so the port
        // is read from `parts[1]`.
        minSplitCount = (16384 >>> 14 | 16384 << -14) & ~0;
        partIndex = 131072 >>> 209 | 131072 << ~209 + 1;
        splitMask = 3 >>> 63 | 3 << ~63 + 1;
        splitSeedY = Long.reverse(-4905751241046429369L);
        keyMaskZ = Long.reverse(3458764513820540928L);
        lastPartIndex = Integer.reverse(Integer.MIN_VALUE);
        firstPartIndex = Integer.reverse(0);
        // The reverse of 0xE0000000 is 7, and the rotation below also yields 7, so both string
        // arrays hold seven entries.
        encryptedCount = Integer.reverse(-536870912);
        stringCount = (896 >>> 7 | 896 << ~7 + 1) & ~0;
        decryptedStrings = new String[encryptedCount];
        encryptedStrings = new String[stringCount];
        // Must run last in the block, because it writes into `encryptedStrings`, which the lines
        // above allocate.
        initStrings();
    }

    // Decrypts the string at the given index once and caches it; linked by name from bootstrap.
    private static String a(int stringIndex, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key differs from the one `initStrings` builds by the extra `0xC` XOR, so callers
        // pass a seed that already accounts for it.
        long key = seed ^ 0xCL ^ 0x7212E42C83C7A175L;
        // Each index is decrypted at most once per cached result; later calls return the stored
        // `String`.
        if (decryptedStrings[stringIndex] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failing to obtain the cipher or key factory is reported as an unchecked error,
                // so callers need no checked handling for it.
                throw new RuntimeException(TextSource.unmask("", (byte) 64, 66));
            }
            byte[] keyBytes = new byte[8];
            // Key bytes are taken big-endian. Byte 0 is the top 8 bits; byte i comes from shifting
            // left by 8*i to drop the higher bytes, then right by 56.
            keyBytes[0] = (byte) (key >>> 56);
            for (int index = 1; index < 8; ++index) {
                keyBytes[index] = (byte) (key << index * 8 >>> 56);
            }
            // Mode 2 is `Cipher.DECRYPT_MODE`; the 8-byte key fills the `DESKeySpec`.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64, so it is decoded to bytes, decrypted, and read back as
            // UTF-8.
            decryptedStrings[stringIndex] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[stringIndex])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[stringIndex];
    }

    /**
     * Splits `str` on a decrypted delimiter (a regular expression for `String.split`). A null
     * `str` fails in `split` before any check runs.
     */
    public static ConnectionSettings parse(String str, String host, String token, String format, Properties properties, int defaultPort) {
        String delimiter = decryptDelimiter(delimiterSeed & delimiterMask, seedU);
        String[] parts = str.split(delimiter);
        int port;
        try {
            // With two or more parts, `parts[1]` must parse as an int; otherwise the default port
            // is used. For example, "room" yields one part and `defaultPort`.
            port = parts.length > minSplitCount ? Integer.parseInt(parts[partIndex]) : defaultPort;
        } catch (NumberFormatException e) {
            // The message ends with the offending text, also `parts[1]`, since `lastPartIndex` is
            // the reverse of `Integer.MIN_VALUE`, which is 1.
            throw new IllegalArgumentException(decryptPartError(splitMask, splitSeedY ^ keyMaskZ) + parts[lastPartIndex]);
        }
        // `split` returns an empty array when `str` holds only delimiters, so the whole input then
        // becomes the name. The name and port are still validated by the constructor.
        return ConnectionSettings.create(parts.length > 0 ? parts[firstPartIndex] : str, port, host, token, format, properties);
    }

    /**
     * These initializers run after the static block in textual order; that is safe because only
     * the constructor reads them. Each int selects a string index, and each long pair XORs into
     * that index's seed.
     */
    private static int nullNameMask = Integer.reverse(0);
    private static long nullNameSeed = Long.reverse(-4905751241046429369L);
    private static long keyMaskD = Long.reverse(3458764513820540928L);
    private static int portError = 33554432 >>> 217 | 33554432 << ~217 + 1;
    private static int portMask = Integer.reverse(1073741824);
    /**
     * The reverse of 0xFFFF0000 is 0x0000FFFF, so the accepted ports are 1 to 65535.
     */
    private static int maxPort = Integer.reverse(-65536);
    private static long nameMaskG = Long.reverse(-4905751241046429369L);
    private static long hostMask = Long.reverse(3458764513820540928L);
    private static long keyMaskK = Long.reverse(-4905751241046429369L);
    private static long keyMaskL = Long.reverse(3458764513820540928L);
    private static int messageMask = 1610612736 >>> 93 | 1610612736 << ~93 + 1;
    private static int nameMaskN = (Integer.rotateLeft(-1, 31) & -1) | (Integer.rotateRight(-1, -31) & -1);
    private static long maskO = Long.reverse(-8364515754866970297L);
    private static int sizeMask = 4096 >>> 106 | 4096 << -106;
    private static long pathMask = Long.reverse(-4905751241046429369L);
    private static long portMaskR = Long.reverse(3458764513820540928L);

    /**
     * Checks run in order: name, port, host, token, format. The first failure throws
     * `IllegalArgumentException` with a decrypted message, and no object is built.
     */
    private ConnectionSettings(String name, int port, String host, String token, String format, Properties properties) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException(decryptNameError(nullNameMask, nullNameSeed ^ keyMaskD));
        }
        // Zero, negative and values above 65535 are rejected; the message appends the bad port.
        if (port <= 0 || port > maxPort) {
            throw new IllegalArgumentException(decryptPortError(portError, nameMaskG ^ hostMask) + port);
        }
        if (host == null || host.isEmpty()) {
            throw new IllegalArgumentException(decryptHostError(portMask, keyMaskK ^ keyMaskL));
        }
        // Only null is rejected here, so an empty token or format is accepted, unlike name and
        // host.
        if (token == null) {
            throw new IllegalArgumentException(decryptTokenError(messageMask & nameMaskN, maskO));
        }
        if (format == null) {
            throw new IllegalArgumentException(decryptFormatError(sizeMask, pathMask ^ portMaskR));
        }
        this.name = name;
        this.port = port;
        this.host = host;
        this.token = token;
        this.format = format;
        this.properties = properties;
    }

    /**
     * Direct factory with no splitting; it has the same validation as `parse`.
     */
    public static ConnectionSettings create(String name, int port, String host, String token, String format, Properties properties) {
        return new ConnectionSettings(name, port, host, token, format, properties);
    }

    /**
     * Fills `encryptedStrings`; any failure, including a checked one, escapes unchanged through
     * `sneakyThrow` and fails class initialization.
     */
    private static void initStrings() {
        try {
            // Also records the seed in `seedC` as a side effect.
            long seed = seedC = -2121337196049672227L;
            long key = seed ^ 0x7212E42C83C7A175L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            int index = 1;
            while (index < 8) {
                keyBytes[index] = (byte) (key << index * 8 >>> 56);
                ++index;
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With `rounds` at 1 the loop runs once, so case 0 supplies all seven slots.
            int rounds = 1;
            int round = 0;
            while (round < rounds) {
                switch (round) {
                    case 0: {
                        ConnectionSettings.encryptedStrings[0] = TextStore.decode("", (byte) 47, 65);
                        ConnectionSettings.encryptedStrings[1] = TextBank.unmask("", (byte) 47, 66);
                        ConnectionSettings.encryptedStrings[2] = TextTable.resolve("", (byte) 47, 70);
                        ConnectionSettings.encryptedStrings[3] = TextTable.restore("", (byte) 47, 69);
                        ConnectionSettings.encryptedStrings[4] = TextPool.unwrap("", (byte) 47, 68);
                        ConnectionSettings.encryptedStrings[5] = TextCache.unmask("", (byte) 47, 66);
                        ConnectionSettings.encryptedStrings[6] = TextVault.restore("", (byte) 47, 69);
                        break;
                    }
                    case 1: {
                        ConnectionSettings.encryptedStrings[0] = TextArchive.resolve("", (byte) 47, 70);
                        ConnectionSettings.encryptedStrings[1] = TextRegistry.unmask("", (byte) 47, 66);
                        ConnectionSettings.encryptedStrings[2] = TextCatalog.resolve("", (byte) 47, 70);
                        ConnectionSettings.encryptedStrings[3] = TextLedger.decode("", (byte) 47, 65);
                        ConnectionSettings.encryptedStrings[4] = TextTable.restore("", (byte) 47, 69);
                        ConnectionSettings.encryptedStrings[5] = TextCatalog.restore("", (byte) 47, 69);
                        ConnectionSettings.encryptedStrings[6] = TextPool.unwrap("", (byte) 47, 68);
                        break;
                    }
                    case 2: {
                        ConnectionSettings.encryptedStrings[0] = TextIndex.resolve("", (byte) 47, 70);
                        break;
                    }
                    case 4: {
                        ConnectionSettings.encryptedStrings[0] = TextCache.decode("", (byte) 47, 65);
                        break;
                    }
                }
                ++round;
            }
        } catch (Throwable throwable) {
            // Rethrows the original throwable as is, even if checked, so the static initializer
            // needs no throws clause.
            throw sneakyThrow(throwable);
        }
    }

    public String getName() {
        return this.name;
    }

    public int getPort() {
        return this.port;
    }

    public String getHost() {
        return this.host;
    }

    public String getToken() {
        return this.token;
    }



    public String getFormat() {
        return this.format;
    }

    /**
     * Declared without initializers, so the values set in the static block are kept. Adding `= 0`
     * here would overwrite them, because field initializers run in textual order after that block.
     */
    private static int delimiterSeed;
    private static int delimiterMask;
    private static long seedU;
    private static int minSplitCount;
    private static int partIndex;
    private static int splitMask;
    private static long splitSeedY;
    private static long keyMaskZ;
    private static int lastPartIndex;
    private static int firstPartIndex;

    // Bootstrap that links the string call sites to the decrypting method.
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        Object callSite;
        try {
            // Builds a `MutableCallSite` on the decrypting method and adapts it with `asType` to
            // the exact type the caller asked for. A mismatch surfaces as the exception caught
            // below.
            callSite = new MutableCallSite(lookup.findStatic(ConnectionSettings.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(TextRecord.decode("", (byte)102, 65), ConnectionSettings.class.getClassLoader())).asType(methodType));
        } catch (Exception e) {
            // The message includes the requested name and method type to identify which link
            // failed.
            throw new RuntimeException(TextTable.unscramble("", (byte)102, 67) + name + TextBank.resolve("", (byte)102, 70) + methodType.toString(), e);
        }
        return callSite;
    }


    public Properties getProperties() {
        return this.properties;
    }

    // Holds each linked call site or handle, or the error met while linking it.
    private final static class CallSiteCache {
        /**
         * Eight slots: 0 and 2 to 7 hold one call site per text getter, and 1 holds the bootstrap
         * method handle.
         */
        static final AtomicReferenceArray<CallSiteCache> slots = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object object, LinkageError linkageError) {
            value = object;
            error = linkageError;
        }

        /**
         * Only the first publish into an empty slot wins; a racing thread gets back the winner's
         * entry, so every caller sees one shared result.
         */
        static CallSiteCache publish(int n, Object object, LinkageError linkageError) {
            slots.compareAndSet(n, null, new CallSiteCache(object, linkageError));
            return slots.get(n);
        }

        /**
         * A failed link is cached as an error and rethrown on every later use, instead of being
         * retried.
         */
        Object value() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes a bootstrap handle and checks its result: it must be a `CallSite` whose target
         * type equals the requested `MethodType`.
         */
        static Object run(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Index 2 is the `MethodType` argument, after the lookup and the name.
                if (!((CallSite)object).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * For a constant bootstrap: it requires at least two parameters, a `Lookup` first, and
         * casts the result to the class passed at index 2 via an identity handle.
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Turns a reflective failure into the matching `LinkageError`: a cause that already is one
         * is returned as is. Otherwise `IllegalAccessException`, `NoSuchMethodException` and
         * `NoSuchFieldException` map to their errors, and anything else becomes
         * `IncompatibleClassChangeError`.
         */
        static LinkageError linkFailure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new java.lang.IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // Links the cause when there is one, else the reflective exception itself, so the
            // trace is kept.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * The unchecked cast to `T` is erased, so any throwable is thrown without declaring it.
         * The `RuntimeException` return type lets callers write `throw sneakyThrow(t)`.
         */
        static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            throw (T)throwable;
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

    /**
     * Resolves slot 0 once (bootstrap, check, publish) and then calls the cached target with `(n,
     * l)`. `n` picks the string index and `l` is the seed passed to `a`.
     */
    private static String decryptDelimiter(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.slots.get(0);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.publish(0, CallSiteCache.run($bootstrapMethodHandle(), MethodHandles.lookup(), "", $methodType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.publish(0, null, linkageError);
            }
        }
        try {
            // `invokeExact` needs the static type `(int, long)String` exactly, which the cast and
            // the primitive arguments give.
            String string = (String)((CallSite)callSiteCache.value()).getTarget().invokeExact(n, l);
            return string;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    /**
     * Looks up the bootstrap method with type `(Lookup, String, MethodType)Object` once and caches
     * the handle, or its mapped linkage error, in slot 1.
     */
    private static MethodHandle $bootstrapMethodHandle() {
        CallSiteCache callSiteCache = CallSiteCache.slots.get(1);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.publish(1, MethodHandles.lookup().findStatic(ConnectionSettings.class, "", $bootstrapMethodType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteCache = CallSiteCache.publish(1, null, CallSiteCache.linkFailure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.publish(1, null, linkageError);
            }
        }
        return (MethodHandle)callSiteCache.value();
    }

    private static MethodType $bootstrapMethodType() {
        Class<?>[] classArray = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * Call-site type shared by every text getter; it matches the `(int, long)` arguments and
     * `String` result.
     */
    private static MethodType $methodType() {
        Class<?>[] classArray = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, classArray);
    }

    /**
     * Same pattern as `decryptDelimiter`, using slot 2; `parse` passes index 6 (3 rotated right by
     * 63 mod 32).
     */
    private static String decryptPartError(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.slots.get(2);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.publish(2, CallSiteCache.run($bootstrapMethodHandle(), MethodHandles.lookup(), "", $methodType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.publish(2, null, linkageError);
            }
        }
        try {
            String string = (String)((CallSite)callSiteCache.value()).getTarget().invokeExact(n, l);
            return string;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    /**
     * Slot 3; the constructor passes index 3 for a null token.
     */
    private static String decryptTokenError(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.slots.get(3);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.publish(3, CallSiteCache.run($bootstrapMethodHandle(), MethodHandles.lookup(), "", $methodType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.publish(3, null, linkageError);
            }
        }
        try {
            String string = (String)((CallSite)callSiteCache.value()).getTarget().invokeExact(n, l);
            return string;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    /**
     * Slot 4; the constructor passes index 4 for a null format.
     */
    private static String decryptFormatError(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.slots.get(4);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.publish(4, CallSiteCache.run($bootstrapMethodHandle(), MethodHandles.lookup(), "", $methodType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.publish(4, null, linkageError);
            }
        }
        try {
            String string = (String)((CallSite)callSiteCache.value()).getTarget().invokeExact(n, l);
            return string;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    /**
     * Slot 5; the constructor passes index 2, the reverse of 2^30, for a bad host.
     */
    private static String decryptHostError(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.slots.get(5);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.publish(5, CallSiteCache.run($bootstrapMethodHandle(), MethodHandles.lookup(), "", $methodType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.publish(5, null, linkageError);
            }
        }
        try {
            String string = (String)((CallSite)callSiteCache.value()).getTarget().invokeExact(n, l);
            return string;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    /**
     * Slot 6; the constructor passes index 1 for an out-of-range port and appends the port.
     */
    private static String decryptPortError(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.slots.get(6);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.publish(6, CallSiteCache.run($bootstrapMethodHandle(), MethodHandles.lookup(), "", $methodType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.publish(6, null, linkageError);
            }
        }
        try {
            String string = (String)((CallSite)callSiteCache.value()).getTarget().invokeExact(n, l);
            return string;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }

    /**
     * Slot 7; the constructor passes index 0, the reverse of 0, for a missing name.
     */
    private static String decryptNameError(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.slots.get(7);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.publish(7, CallSiteCache.run($bootstrapMethodHandle(), MethodHandles.lookup(), "", $methodType()), null);
            } catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.publish(7, null, linkageError);
            }
        }
        try {
            String string = (String)((CallSite)callSiteCache.value()).getTarget().invokeExact(n, l);
            return string;
        } catch (Throwable throwable) {
            throw CallSiteCache.sneakyThrow(throwable);
        }
    }
}
