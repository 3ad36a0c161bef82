/*
 * Writes a Bukkit Location to a DataOutputStream as world name, x, y, z, yaw and pitch, and reads
 * the fields back in the same order. readLocation resolves the world by name on the server and
 * returns null when no such world is loaded. Error messages come from a string table: the static
 * initializer sizes the tables and fills the encrypted slot. errorMessage then links a call site
 * through bootstrap to a, which DES-decrypts a Base64 entry and caches the result. CallSiteCache
 * keeps each linked value or LinkageError in an atomic cell, so later calls reuse the first stored
 * outcome.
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

public class LocationSerializer {

    private static long cipherKey;
    /**
     * Indexed in parallel with decryptedStrings; a null slot in decryptedStrings means that entry
     * has not been decrypted yet.
     */
    private static String[] encryptedStrings;
    
    private static String[] decryptedStrings;
    private static int cacheSize;
    /**
     * XORed with errorSeedB to form the key that writeLocation passes to errorMessage.
     */
    private static long errorSeedA;
    private static long errorSeedB;
    private static int encryptedSize;
    private static int errorCode;
    /**
     * Decrypts the string at the given index and caches it.
     * Looked up by the name "a" from the bootstrap method.
     */
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        
        // Mixes the caller's key with the same constant that initStrings XORs into cipherKey
        // before it becomes DES key material.
        long derivedKey = key ^ 0x11L ^ 0x48a33c52273cbcc5L;        
        // Decryption runs only on the first request for an index; later calls return the cached
        // string.
        if (decryptedStrings[index] == null) {
            
            Cipher cipher;
            SecretKeyFactory factory;
            
            try {
                cipher = Cipher.getInstance(new String(new byte[] { }, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[] { }, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CharScrambler.decrypt("", (byte) 32, 69));
            }
            
            // Splits derivedKey into bytes, most significant first; for 0x0102030405060708 this
            // gives 01, 02, 03, 04, 05, 06, 07, 08, because each shift left by i*8 moves byte i to
            // the top before >>> 56 extracts it.
            byte[] bytes = new byte[8];
            bytes[0] = (byte)((int)(derivedKey >>> 56));
            for (int i = 1; i < 8; ++i ) {
                bytes[i] = (byte)((int)(derivedKey << i * 8 >>> 56));
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the 8-byte zero IV matches the DES block size.
            cipher.init(2, factory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        
        return decryptedStrings[index];
    }    
    
    /**
     * The field order written here is the order readLocation reads, so the two methods must change
     * together.
     */
    public void writeLocation(Location location, DataOutputStream output) {
        try {
            World world = location.getWorld();

            if (world == null) {
                // A location with no world cannot be serialized, because the world name is the
                // first field.
                throw new IllegalArgumentException(errorMessage(errorCode, errorSeedA ^ errorSeedB));
            }

            // writeUTF prefixes a two-byte length, so a name longer than 65535 encoded bytes
            // throws UTFDataFormatException, which escapes through rethrow.
            output.writeUTF(world.getName());
            output.writeDouble(location.getX());
            output.writeDouble(location.getY());
            output.writeDouble(location.getZ());
            output.writeFloat(location.getYaw());
            output.writeFloat(location.getPitch());
        } catch (Throwable t) {
            // The original throwable is rethrown unwrapped, so an IOException reaches the caller
            // even though none is declared.
            throw rethrow(t);
        }
    }

    /**
     * Returns null rather than throwing when the named world is not loaded; I/O failures still
     * propagate unwrapped.
     */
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

            // The world is looked up only after all six fields are consumed, so the stream stays
            // aligned for the next record even when null is returned.
            World world = Bukkit.getServer().getWorld(worldName);
            return world != null ? new Location(world, x, y, z, yaw, pitch) : null;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    /**
     * Builds the DES decryptor from cipherKey the same way a does, then fills the encrypted table
     * that a later decodes.
     */
    private static void initStrings() {
        try {
            cipherKey = 7478773510306786278L;
            long key = cipherKey ^ 0x48a33c52273cbcc5L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] { }, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] { }, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            for (int i = 0; i < 1; i ++) {
                
                switch (i) {
                    
                    case 0: {
                        // Slot 0 is the entry that a decrypts for errorMessage's index.
                        encryptedStrings[0] = StringDecoderB3.decrypt("", (byte) 51, 69); break;
                    }
                    case 1: {
                        encryptedStrings[0] = CharScrambler.decrypt("", (byte) 51, 66); break;
                    }
                    case 2: {
                        encryptedStrings[0] = StringDecoderA2.decrypt("", (byte) 51, 65); break;
                    }
                    case 4: {
                        encryptedStrings[0] = StringDecoderG2.decrypt("", (byte) 51, 65); break;
                    }
                    default: {
                        break;
                    }
                }

            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Links a call site to the string decryption method.
     */
    private static Object bootstrap(MethodHandles.Lookup caller, String method, MethodType type) {
        try {
            // Finds a static method of this class by name, with a type parsed from a descriptor
            // string, and adapts it with asType to the call-site type before wrapping it in a
            // MutableCallSite.
            return new MutableCallSite(caller.findStatic(LocationSerializer.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderB.decrypt("", (byte) 79, 67), LocationSerializer.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // The failure message carries the requested method name and type, and the original
            // exception is kept as the cause.
            throw new RuntimeException(StringDecoderD4.decrypt("", (byte) 79, 68) + method + CharScrambler.decrypt("", (byte) 79, 65) + type.toString(), e);
        }
    }
    
    static {
        // Sizes and seeds are set before the arrays are allocated, and the arrays before
        // initStrings runs, because initStrings writes into encryptedStrings.
        errorSeedA = Long.reverse(7482720491326641126L);
        errorSeedB = Long.reverse(-8646911284551352320L);
        errorCode = Integer.reverse(0);
        cacheSize = Integer.reverse(Integer.MIN_VALUE);
        encryptedSize = Integer.reverse(Integer.MIN_VALUE);
        decryptedStrings = new String[cacheSize];
        encryptedStrings = new String[encryptedSize];
        initStrings();
    }
    
    /**
     * The cast to T is unchecked under erasure, so a checked throwable propagates without a throws
     * clause; the RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }
    
    // Resolves the error message through a lazily linked call site.
    private static String errorMessage(int index, long key) {
        
        // Cell 0 holds the linked call site, which is created on the first call only.
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                // site checks that the call site's target type equals errorMessageType before the
                // result is kept.
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", errorMessageType()), null);
            } catch (LinkageError error) {
                // The error is stored so that every later call rethrows it instead of retrying the
                // link.
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        
        try {
            // invokeExact needs the exact (int, long)String shape, which is why the result is cast
            // to String.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    
    private static MethodHandle bootstrapHandle() {
        MethodHandle handle;
        // Cell 1 caches the bootstrap method handle that errorMessage needs in order to link cell
        // 0.
        CallSiteCache linked = CallSiteCache.cells.get(1);
        
        if (linked == null) {
            try {
                handle = MethodHandles.lookup().findStatic(LocationSerializer.class, "", bootstrapType());
                linked = CallSiteCache.keep(1, handle, null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are converted to the matching LinkageError before they are
                // cached.
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        
        return (MethodHandle) linked.get();
    }
    
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, parameters);
    }
    
    private static MethodType errorMessageType() {
        Class<?>[] parameters = new Class<?>[] { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }

    // Holds a linked value or the linkage error for each call-site cell.
    private static final class CallSiteCache {
        /**
         * Two cells: index 0 for the error-message call site, index 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty cell, and the cell is then read again, so
         * threads that race to link all use the first stored result.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * Replays a cached linkage failure on every access instead of returning a value.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The bootstrap result must be a CallSite whose target type equals arguments[2]; Errors
         * pass through, and any other throwable is wrapped in BootstrapMethodError.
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
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires at least two bootstrap parameters with a Lookup first, then passes the result
         * through an identity handle for the class in arguments[2], which converts it to that
         * type.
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
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Uses the cause if it is already a LinkageError. Otherwise it maps
         * IllegalAccessException, NoSuchMethodException and NoSuchFieldException to their Error
         * counterparts, with IncompatibleClassChangeError as the default.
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
            // The cause is the underlying cause when there is one, otherwise the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Rethrows t unchanged under an unchecked cast, in the same way as rethrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
    
}
