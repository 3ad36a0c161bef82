/*
 * Writes a Bukkit Location to a DataOutputStream as world name, x, y, z, yaw and pitch, and reads
 * those fields back in the same order, resolving the world by name. The message for a location
 * without a world comes from callSite, which links once through bootstrapHandle and bootstrap to
 * method a and caches each step, or its LinkageError, in Linkage.cells. Method a decrypts an entry
 * of encodedStrings with a DES key derived from its long argument and caches the result. The
 * static initializer must size the arrays before initStrings fills encodedStrings, and checked
 * exceptions escape unwrapped through rethrow.
 */
package com.prisarel.chat;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class LocationSerializer {
    /**
     * Integer.reverse(-1) is -1, so ANDing with mask leaves a value unchanged.
     */
    private static int mask = Integer.reverse(-1);
    /**
     * Integer.reverse(Integer.MIN_VALUE) is 1, so the cache, like encodedStrings, has a single
     * slot and only id 0 is valid.
     */
    private static int cacheSize = Integer.reverse(Integer.MIN_VALUE);

    /**
     * Bit-reversed long passed with the flag to callSite when building the missing-world message.
     */
    private static long key = Long.reverse(-2047346746036529794L);
    /**
     * Zero, so securityFlag & mask yields id 0, the only slot in the string arrays.
     */
    private static int securityFlag = Integer.reverse(0);
    private static String[] decodedCache;
    private static String[] encodedStrings;
    private static int stringCount = Integer.reverse(Integer.MIN_VALUE);
    private static long seed;

    /**
     * Builds a cipher the same way a does, then fills encodedStrings; the loop bound of 1 means
     * only case 0 runs.
     */
    private static void initStrings() {
        try {
            seed = 9127404921970911731L;
            long k = seed ^ 0x51F5F73F73F2FFB4L;
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));
            javax.crypto.SecretKeyFactory keyFactory = javax.crypto.SecretKeyFactory.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));
            // Spreads k into eight bytes, most significant first: byte i is (k << 8i) >>> 56, i.e.
            // the i-th byte from the top.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (k << i * 8 >>> 56);
            }
            // Decrypt mode with a DESKeySpec key and a zero-filled eight-byte IV, matching the
            // setup in a.
            c.init(javax.crypto.Cipher.DECRYPT_MODE,
                    keyFactory.generateSecret(new javax.crypto.spec.DESKeySpec(keyBytes)),
                    new javax.crypto.spec.IvParameterSpec(new byte[8]));

            for (int i = 0; i < 1; i++) {
                String encodedString = "";
                switch (i) {
                    case 0:
                        encodedString = "";
                        encodedStrings[0] = EncodedStrings.decode(encodedString, (byte) 0x69, 0x45);
                        break;
                    case 1:
                        encodedString = "";
                        encodedStrings[0] = StringTable.decode(encodedString, (byte) 0x69, 0x43);
                        break;
                    case 4:
                        encodedString = "";
                        encodedStrings[0] = FriendStrings.decode(encodedString, (byte) 0x69, 0x46);
                        break;
                    case 2:
                        encodedString = "";
                        encodedStrings[0] = PermissionStrings.decode(encodedString, (byte) 0x69, 0x44);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            // Any failure here aborts class initialization, so the class cannot be used
            // afterwards.
            throw rethrow(t);
        }
    }

    static {
        // Both arrays must exist before initStrings runs, since it writes encodedStrings[0]
        // directly.
        decodedCache = new String[cacheSize];
        encodedStrings = new String[stringCount];
        initStrings();
    }

    // Looked up by the name "a" from the bootstrap method.
    private static String a(int id, long key) throws java.security.InvalidAlgorithmParameterException, java.security.InvalidKeyException, java.security.spec.InvalidKeySpecException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException {
        // The caller's key is mixed with 0x34 and a fixed constant before the bytes are split out
        // below.
        long k = key ^ 0x34 ^ 0x51F5F73F73F2FFB4L;
        // Decryption happens once per id; later calls return the cached string no matter which key
        // is passed.
        if (decodedCache[id] == null) {
            javax.crypto.Cipher c;
            javax.crypto.SecretKeyFactory keyFactory;
            try {
                c = javax.crypto.Cipher.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));
                keyFactory = javax.crypto.SecretKeyFactory.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ActionStrings.decode("", (byte) 5, 0x45));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (k << i * 8 >>> 56);
            }
            c.init(javax.crypto.Cipher.DECRYPT_MODE,
                    keyFactory.generateSecret(new javax.crypto.spec.DESKeySpec(keyBytes)),
                    new javax.crypto.spec.IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it and reads the plaintext as UTF-8.
            decodedCache[id] = new String(c.doFinal(java.util.Base64.getDecoder().decode(encodedStrings[id])), java.nio.charset.StandardCharsets.UTF_8);
        }

        return decodedCache[id];
    }

    /**
     * Field order here must match read exactly, since the stream carries no tags.
     */
    public void write(Location location, DataOutputStream dataOutputStream) {
        try {
            World world = location.getWorld();
            if (world == null) {
                // A location without a world cannot be written because the world name is the first
                // field.
                throw new IllegalArgumentException(callSite(securityFlag & mask, key));
            }

            // writeUTF stores a two-byte length before the modified UTF-8 bytes, which readUTF
            // expects.
            dataOutputStream.writeUTF(world.getName());
            dataOutputStream.writeDouble(location.getX());
            dataOutputStream.writeDouble(location.getY());
            dataOutputStream.writeDouble(location.getZ());
            dataOutputStream.writeFloat(location.getYaw());
            dataOutputStream.writeFloat(location.getPitch());
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Consumes all six fields even when the world is missing, so the stream stays aligned for the
     * next record.
     */
    public @Nullable @CheckReturnValue Location read(DataInputStream dataInputStream) {
        try {
            String worldName = dataInputStream.readUTF();
            double x = dataInputStream.readDouble();
            double y = dataInputStream.readDouble();
            double z = dataInputStream.readDouble();
            float yaw = dataInputStream.readFloat();
            float pitch = dataInputStream.readFloat();
            World world = Bukkit.getServer().getWorld(worldName);
            // Returns null when no world of that name is loaded on the server.
            return world != null ? new Location(world, x, y, z, yaw, pitch) : null;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Finds the static method a in this class, adapts it with asType to the requested type and
     * wraps it in a MutableCallSite; lookup failures become a RuntimeException naming the method
     * and type.
     */
    private static Object bootstrap(java.lang.invoke.MethodHandles.Lookup callerClass, String dynMethodName, java.lang.invoke.MethodType dynMethodType) {
        try {
            return new java.lang.invoke.MutableCallSite(callerClass.findStatic(LocationSerializer.class, new String(new byte[]{97}, java.nio.charset.StandardCharsets.UTF_8), java.lang.invoke.MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("", (byte) 0x74, 0x42), LocationSerializer.class.getClassLoader())).asType(dynMethodType));
        } catch (Exception e) {
            throw new RuntimeException(StringCipher.decode("", (byte) 0x74, 0x46) + dynMethodName + ErrorMessageDecoder.decode("", (byte) 0x74, 0x46) + dynMethodType.toString(), e);
        }
    }

    /**
     * Throws the given throwable as is, letting checked IOException and cipher exceptions escape
     * without being wrapped; the return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Links lazily: the first call stores the call site or the LinkageError in cell 0, and every
     * later call reuses it or rethrows that same error.
     */
    private static String callSite(int flag, long key) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Passes a lookup of this class, a name and the String(int, long) type to the
                // bootstrap handle; site checks the result matches that type.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static type (int, long) returning String, which the cast and
            // argument types here supply.
            return (String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(flag, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cached in cell 1 like the call site; a reflective failure is turned into a LinkageError so
     * it can be stored and rethrown.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(LocationSerializer.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linkage.get();
    }
    /**
     * Object(Lookup, String, MethodType), the shape of the bootstrap method.
     */
    private static java.lang.invoke.MethodType bootstrapType() {
        final Class<?>[] types = new Class<?>[]{java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class};
        return java.lang.invoke.MethodType.methodType(Object.class, types);
    }
    private static java.lang.invoke.MethodType decryptType() {
        final Class<?>[] types = new Class<?>[]{int.class, long.class};
        return java.lang.invoke.MethodType.methodType(String.class, types);
    }
    /**
     * One-shot holder for either a linked value or the error that linking raised.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        static Linkage keep(int index, Object value, LinkageError error) {
            // compareAndSet only fills an empty cell, so when threads race the first stored result
            // wins and every caller gets that one back.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }
        Object get() {
            // A failed link is replayed on every access instead of being retried.
            if (error != null) {
                throw error;
            }
            return value;
        }
        /**
         * arguments[2] is the requested MethodType; the returned site must be a CallSite whose
         * target has exactly that type.
         */
        static Object site(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                Object site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                if (!((java.lang.invoke.CallSite) site).getTarget().type().equals(arguments[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }
        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }
        static LinkageError failure(ReflectiveOperationException cause) {
            // A LinkageError already underneath is returned as is instead of being wrapped again.
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            // Defaults to IncompatibleClassChangeError, replaced by the error type that matches
            // the reflective exception.
            LinkageError error = new java.lang.IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            // Chains the deepest available cause, or the exception itself when it has none.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }
        /**
         * Same unchecked rethrow as rethrow, used for failures from the linked call.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
