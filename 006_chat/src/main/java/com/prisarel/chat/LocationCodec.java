/*
 * Writes and reads a Bukkit Location as a fixed sequence: world name, three coordinates and two
 * rotation angles. Reading resolves the world by name on the running server, while writing rejects
 * a location without a world, with a message produced by decryptSite. decryptSite links a
 * MutableCallSite once through the bootstrap method, whose target is the static method a; a
 * Base64-decodes and decrypts a string from encryptedStrings and caches the result in
 * decryptedCache. The static initializer must fill encryptedStrings before a can work, and Linkage
 * stores each linked handle, or the error from linking it, so every later call reuses it.
 */
package com.prisarel.chat;

import java.io.DataInputStream;
import java.io.DataOutputStream;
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

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class LocationCodec {
    /**
     * Set inside initStrings and XORed with a constant there to form the cipher key.
     */
    private static long keySeed;
    /**
     * Integer.reverse(0) is 0, so writeLocation asks for slot 0 of the string caches.
     */
    private static int stringIndex = Integer.reverse(0);
    /**
     * Passed as the salt to a, which XORs it with two constants to build the key for this string.
     */
    private static long stringSalt = Long.reverse(687481872837809409L);
    /**
     * Length of decryptedCache; every index passed to a must be below it.
     */
    private static int cacheCount = 16 >>> 132 | 16 << -132;
    private static int encryptedCount = (536870912 >>> 93 | 536870912 << -93) & ~0;
    /**
     * Slot i stays null until a first decrypts encryptedStrings[i].
     */
    private static String[] decryptedCache = new String[cacheCount];
    private static String[] encryptedStrings = new String[encryptedCount];

    // Bootstrap that links the call site to the static string decryption method
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            MethodHandle target =
                    lookup.findStatic(LocationCodec.class,
                            new String(new byte[]{97}, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(HexStringDecoder.decode("", (byte)26, 68),
                                    LocationCodec.class.getClassLoader()));
            // asType adapts the found method to the exact type requested at the call, so the
            // invokeExact in decryptSite matches it.
            return new MutableCallSite(target.asType(type));
        } catch (Exception e) {
            // Any lookup failure becomes a RuntimeException whose message includes the requested
            // name and method type.
            throw new RuntimeException(ChunkStringDecoder.decodeMessage("", (byte)26, 68) + name + DesStringDecoder.decode("", (byte)26, 70) + type.toString(), e);
        }
    }

    private static void initStrings() {
        try {
            keySeed = -9175767377529908785L;
            // Key bytes are taken big-endian from this long: rawKey[0] is the top byte and
            // rawKey[i] is byte i from the top, so 0x0102030405060708 would give bytes 01 through
            // 08.
            long key = keySeed ^ 0xe2b09e37331295f4L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] rawKey = new byte[8];
            rawKey[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; i++)
                rawKey[i] = (byte)(key << i * 8 >>> 56);
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(rawKey)), new IvParameterSpec(new byte[8]));
            int size = 1;
            // With size set to 1 the loop runs once with i = 0, and the matching case stores the
            // encoded text for slot 0.
            for (int i = 0; i < size; i++) {
                switch (i) {
                    case 0:
                        encryptedStrings[0] = StringDecoderP.decode("", (byte)65, 68);
                        break;
                    case 1:
                        encryptedStrings[0] = StringCipherI.decode("", (byte)65, 69);
                        break;
                    case 2:
                        encryptedStrings[0] = ChunkStringDecoder.decodeEntry("", (byte)65, 65);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoderG.decode("", (byte)65, 66);
                        break;
                }
            }
        } catch (Throwable t) {
            // Rethrows the original exception unwrapped; escaping a static initializer, it makes
            // class loading fail with ExceptionInInitializerError.
            throw sneakyThrow(t);
        }
    }

    @CheckReturnValue
    @Nullable
    public Location readLocation(DataInputStream input) {
        try {
            String worldName = input.readUTF();
            double x = input.readDouble();
            double y = input.readDouble();
            double z = input.readDouble();
            float yaw = input.readFloat();
            float pitch = input.readFloat();
            World world = Bukkit.getServer().getWorld(worldName);
            return (world != null) ? new Location(world, x, y, z, yaw, pitch) : null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Output size for a world named "world": writeUTF takes a 2-byte length plus 5 bytes, then 3
     * doubles (24) and 2 floats (8), giving 39 bytes.
     */
    public void writeLocation(Location location, DataOutputStream output) {
        try {
            World world = location.getWorld();
            if (world == null)
                throw new IllegalArgumentException(decryptSite(stringIndex, stringSalt));
            output.writeUTF(world.getName());
            output.writeDouble(location.getX());
            output.writeDouble(location.getY());
            output.writeDouble(location.getZ());
            output.writeFloat(location.getYaw());
            output.writeFloat(location.getPitch());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    static {
        // Runs before any method of the class, so encryptedStrings is filled before a can be
        // reached through decryptSite.
        initStrings();
    }

    // Looked up by name from the bootstrap method
    private static String a(int stringIndex, long salt) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Each string slot gets its own key from its salt, so a salt that does not match the
        // slot's encrypted text makes doFinal fail.
        long key = salt ^ 0x5fL ^ 0xe2b09e37331295f4L;
        // Decryption happens only on the first request for an index; later calls return the cached
        // text.
        if (decryptedCache[stringIndex] == null) {

            int size = 8;

            Cipher cipher;
            int i;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] { }, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[] { }, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failure to create the cipher or key factory is turned into an unchecked
                // RuntimeException.
                throw new RuntimeException(DescriptorDecoder.decode("", (byte) 51, 70));
            }
            byte[] keyBytes = new byte[size];
            keyBytes[0] = (byte) (key >>> 56);
            for (i = 1; i < size; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // Decrypts with an all-zero eight-byte IV and the key laid out big-endian, the same
            // way initStrings builds rawKey.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[size]));

            // The stored text is Base64-decoded, decrypted, and the plaintext read as UTF-8.
            decryptedCache[stringIndex] = new String(
                    cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[stringIndex])),
                    StandardCharsets.UTF_8);
        }
        return decryptedCache[stringIndex];
    }

    /**
     * Type erasure makes the cast unchecked, so checked exceptions leave methods that do not
     * declare them; the RuntimeException return type lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Links the decryption call site once and invokes it
    private static String decryptSite(int index, long salt) {
        // Cell 0 holds the CallSite; the first thread to link it wins, and a linking failure is
        // stored too, so later calls rethrow the same error.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact type (int, long) String, which the String cast and the
            // int and long arguments supply, and which decryptType and asType in bootstrap both
            // produce.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
        } catch (Throwable thrown) {
            // Errors thrown by the decryption target, including cached linkage errors, reach the
            // caller unchanged.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches a handle to the bootstrap method; reflective lookup failures are converted to
     * LinkageError before being stored, so get rethrows them on every call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(LocationCodec.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Must match bootstrap's signature (Lookup, String, MethodType) returning Object, or
        // findStatic fails.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        // Must match the signature of a: int and long in, String out.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    // Caches a linked value or the error raised while linking it
    private static final class Linkage {
        /**
         * Index 0 holds the decryption call site and index 1 holds the bootstrap method handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet stores only into an empty cell, and the cell is re-read, so racing
            // threads all return the first stored Linkage.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is thrown again rather than returning a null value.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and checks that it returned a CallSite
         * whose target type equals arguments[2], the requested type; Errors pass through and
         * anything else is wrapped in BootstrapMethodError.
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
         * Requires a bootstrap whose first parameter is a Lookup and that has at least two
         * parameters, then casts its result to the class in arguments[2] through an identity
         * handle.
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
         * Maps a reflective exception to the matching LinkageError, for example
         * NoSuchMethodException becomes NoSuchMethodError; the default is
         * IncompatibleClassChangeError, and a cause that is already a LinkageError is returned as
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
            // The new error's cause is the original cause if one exists, otherwise the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
