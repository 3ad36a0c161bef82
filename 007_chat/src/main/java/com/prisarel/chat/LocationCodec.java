/*
 * Writes a Bukkit Location to a data stream as its world name, x, y and z as doubles, then yaw and
 * pitch as floats, and reads them back in the same order, finding the world by name on the running
 * server. Checked exceptions from the streams leave as unchecked throws through a generic cast. A
 * static block fills a one-entry table of Base64 ciphertext, and a DES/CBC decryptor with a zero
 * IV, keyed from a 64-bit value, turns an entry into text on first use and caches it. That text is
 * reached through a call site linked once through a bootstrap method, with each linkage result or
 * error kept in a two-slot atomic array.
 */
package com.prisarel.chat;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class LocationCodec {
    /**
     * Fields must be read in exactly the order writeLocation writes them; a world name not loaded
     * on this server gives null, while a short stream throws EOFException unchecked.
     */
    @CheckReturnValue
    @Nullable
    public Location readLocation(DataInputStream input) {
        try {
            String rawWorld = input.readUTF();
            double x = input.readDouble();
            double y = input.readDouble();
            double z = input.readDouble();
            float yaw = input.readFloat();
            float pitch = input.readFloat();
            World world = Bukkit.getServer().getWorld(rawWorld);
            if (world != null) {
                return new Location(world, x, y, z, yaw, pitch);
            }
            return null;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }
    /**
     * Set in initStrings; inside that method a local SecretKey of the same name hides it.
     */
    private static long key;
    /**
     * Holds Base64 ciphertexts by entry index, while temp_ano caches the decrypted text at the
     * same index and stays null until first use.
     */
    private static String[] temp;
    private static String[] temp_ano;
    // both evaluate to 0 and -1, so their conjunction selects entry 0
    private static int indexBase = (0 >>> 15 | 0 << -15) & ~0;
    private static int indexMask = Integer.reverse(-1);
    /**
     * Passed as the seed to a() through site(); a() turns it into key bits as seed ^ 0x42 ^ the
     * fixed constant.
     */
    private static long stringSeed;
    private static int counter_3;
    private static int counter_ano;
    static {
        // Long.reverse mirrors the bit order, so bit 0 of the literal becomes bit 63.
        stringSeed = Long.reverse(3333225632923878701L);
        // both sizes evaluate to 1
        counter_3 = (128 >>> 7 | 128 << ~7 + 1) & ~0;
        counter_ano = 262144 >>> 114 | 262144 << ~114 + 1;
        // With both arrays of length 1, index 0 is the only valid entry, and any other index makes
        // a() throw ArrayIndexOutOfBoundsException.
        temp_ano = new String[counter_3];
        temp = new String[counter_ano];
        // Must run after both arrays exist, since it stores into temp[0].
        initStrings();
    }

    // resolved by name from bootstrap(), so the name must stay "a"
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long keyBits = seed ^ 0x42L ^ 0x3882c6ae11402538L;
        // Each index is decrypted once and cached; two threads arriving together may both decrypt,
        // but they store the same text.
        if (temp_ano[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception noSuchAlgorithmException) {
                throw new RuntimeException(StringCodec.unscramble("", (byte)108, 67));
            }
            // The key bytes are keyBits in big-endian order: byte i is (keyBits << 8i) >>> 56, so
            // keyBits 0x0102030405060708 gives bytes 01 through 08.
            byte[] desKeyData = new byte[(byte) 8];
            desKeyData[0] = (byte) (keyBits >>> 56);
            for (int i = 1; i < (byte) 8; i++) {
                desKeyData[i] = (byte) (keyBits << i * 8 >>> 56);
            }
            // DES takes the first 8 bytes and ignores the low parity bit of each.
            SecretKey key = keyFactory.generateSecret(new DESKeySpec(desKeyData));
            // Decryption must use the same zero IV that the ciphertext was made with, or the first
            // block comes out wrong.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[] {0, 0, 0, 0, 0, 0, 0, 0}));
            // A wrong key usually surfaces here as BadPaddingException, which a() declares and
            // passes to its caller.
            byte[] plainText = cipher.doFinal(Base64.getDecoder().decode(temp[index]));

            temp_ano[index] = new String(plainText, StandardCharsets.UTF_8);
        }
        return temp_ano[index];
    }

    /**
     * Builds the key the same way as a(), but from key ^ constant with no 0x42 term; with n at 1
     * the loop visits entry 0 once and stores into temp[0], the slot that a() later decrypts.
     */
    private static void initStrings() {
        try {
            key = -5430807399168507338L;
            long keyBits = key ^ 0x3882c6ae11402538L;

            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));

            byte[] desKeyData = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
            desKeyData[0] = (byte)(keyBits >>> 56);

            int i = 1;
            // Fills bytes 1 to 7 as the for loop in a() does, then runs the body below once and
            // returns.
            while(true) {
                if (i < (byte)8){
                    desKeyData[i] = (byte)(keyBits<<i*8>>>56);
                    ++i;
                    continue;
                }

                SecretKey key = keyFactory.generateSecret(new DESKeySpec(desKeyData));
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[] {0, 0, 0, 0, 0, 0, 0, 0}));

                int n = 1;
                for (int entry = 0; entry < n; entry++) {
                    switch (entry) {
                        case 0: {
                            temp[0] = StringCodec.decode("", (byte)75, 65);
                            break;
                        }

                        case 1: {
                            temp[0] = TextDecoder.reveal("", (byte)75, 69);
                            break;
                        }

                        case 2: {
                            temp[0] = MessageDecoder.decode("", (byte)75, 65);
                            break;
                        }

                        case 4: {
                            temp[0] = LiteralDecoder.unscramble("", (byte)75, 67);
                            break;
                        }

                        default: {
                            break;
                        }
                    }
                }

                return;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // links a call site to the static method named "a"
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // asType adapts the handle to the type the call site asks for, so a()'s descriptor
            // must convert to (int, long)String; any lookup failure becomes a RuntimeException
            // carrying the requested name and type.
            return new MutableCallSite(lookup.findStatic(LocationCodec.class,
                    new String(new byte[] {97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorDecoder.restore("", (byte)102, 70),
                            LocationCodec.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ErrorDecoder.decrypt("", (byte)102, 66) + name
                    + PhraseDecoder.unmask("", (byte)102, 68) + type.toString(), e);
        }
    }
    /**
     * A world-less location fails before any byte is written, so the stream never holds a partial
     * record for that case; I/O errors are rethrown unchecked.
     */
    public void writeLocation (Location location, DataOutputStream dOut) {
        try {
            World world = location.getWorld();
            if (world == null) {
                // Gives 0 & -1 = 0, the only filled entry.
                int index = indexBase & indexMask;
                long seed = LocationCodec.stringSeed;
                throw new IllegalArgumentException(site(index, seed));
            }

            String worldName = world.getName();
            // writeUTF uses modified UTF-8 with a two-byte length, so a name longer than 65535
            // encoded bytes throws UTFDataFormatException.
            dOut.writeUTF(worldName);
            dOut.writeDouble(location.getX());
            dOut.writeDouble(location.getY());
            dOut.writeDouble(location.getZ());
            dOut.writeFloat(location.getYaw());
            dOut.writeFloat(location.getPitch());
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }
    /**
     * T is inferred as RuntimeException, so the compiler asks for no throws clause, yet at runtime
     * the original checked exception leaves unchanged; callers write "throw rethrow(...)" so the
     * compiler sees the method end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T) t; }


    /**
     * Links lazily through slot 0: the first caller builds the call site, and a LinkageError from
     * that step is stored so that get() rethrows it on every later call.
     */
    private static String site(int i, long l) {
        final int ARG = 0;
        final AtomicReferenceArray<CallSiteLinkage> cells = CallSiteLinkage.cells;
        CallSiteLinkage slot = cells.get(ARG);
        if (slot == null) {
            try {
                MethodHandle handle = linkHandle();
                // Calls the bootstrap handle with a lookup, an empty name and the (int,
                // long)String type; CallSiteLinkage.site checks that the result is a CallSite of
                // exactly that type.
                Object site = CallSiteLinkage.site(handle, MethodHandles.lookup(), "", siteType());
                // keep uses compareAndSet, so when threads race the first stored result wins and
                // all of them use it.
                slot = CallSiteLinkage.keep(ARG, site, null);
            } catch (LinkageError error) {
                slot = CallSiteLinkage.keep(ARG, null, error);
            }
        }

        CallSite site = (CallSite) slot.get();
        try {
            MethodHandle method = site.getTarget();
            // invokeExact needs an exact type match, which the String cast and the int and long
            // arguments give against siteType().
            return (String) method.invokeExact(i, l);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }


    /**
     * Caches the bootstrap handle in slot 1; a reflective failure is turned into a LinkageError
     * and cached like a success.
     */
    private static MethodHandle linkHandle() {
        final int ARG = 1;
        final AtomicReferenceArray<CallSiteLinkage> cells = CallSiteLinkage.cells;
        CallSiteLinkage slot = cells.get(ARG);
        if (slot == null) {
            try {
                MethodType type = bootstrapType();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodHandle handle = lookup.findStatic(LocationCodec.class, "", type);
                slot = CallSiteLinkage.keep(ARG, handle, null);
            } catch (ReflectiveOperationException reflective) {
                LinkageError link = CallSiteLinkage.failure(reflective);
                slot = CallSiteLinkage.keep(ARG, null, link);
            } catch (LinkageError error) {
                slot = CallSiteLinkage.keep(ARG, null, error);
            }
        }

        MethodHandle handle = (MethodHandle) slot.get();
        return handle;
    }


    /**
     * Matches bootstrap's signature, (Lookup, String, MethodType)Object.
     */
    private static MethodType bootstrapType() {Class[] p = (Class<?>[]) new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class}; return MethodType.methodType(Object.class, p);
    }

    private static MethodType siteType() {Class[] p = (Class<?>[]) new Class[]{int.class, long.class}; return MethodType.methodType(String.class, p);
    }


    /**
     * Holds either a linked value or the LinkageError that linking raised; get() gives back the
     * value or throws the error.
     */
    private static final class CallSiteLinkage {
        static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int i, Object value, LinkageError error) {
            cells.compareAndSet(i, null, new CallSiteLinkage(value, error));
            return cells.get(i);
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Errors pass through unchanged, while other throwables are wrapped in
         * BootstrapMethodError, as the JVM does when it links invokedynamic.
         */
        static Object site(java.lang.invoke.MethodHandle handle, Object... args) {
            try {
                Object made = handle.invokeWithArguments(args);
                if (!(made instanceof java.lang.invoke.CallSite)) throw new ClassCastException();
                if (!((java.lang.invoke.CallSite) made).getTarget().type().equals(args[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return made;
            } catch (Error err) {
                throw err;
            } catch (Throwable broken) {
                throw new BootstrapMethodError(broken);
            }
        }

        /**
         * Requires a handle with at least two parameters whose first is Lookup, treats args[2] as
         * a Class, and passes the handle's result through identity for that class so a result of
         * another type fails the conversion.
         */
        static Object constant(java.lang.invoke.MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
            } catch (Error err) {
                throw err;
            } catch (Throwable broken) {
                throw new BootstrapMethodError(broken);
            }
        }

        /**
         * Uses the cause when it already is a LinkageError; otherwise, for example,
         * NoSuchMethodException becomes NoSuchMethodError, whose cause is the exception itself
         * when it has none.
         */
        static LinkageError failure(ReflectiveOperationException reflective) {
            if (reflective.getCause() instanceof LinkageError) return (LinkageError) reflective.getCause();
            LinkageError error = new IncompatibleClassChangeError(reflective.getMessage());
            if (reflective instanceof IllegalAccessException) error = new IllegalAccessError(reflective.getMessage());
            if (reflective instanceof NoSuchMethodException) error = new NoSuchMethodError(reflective.getMessage());
            if (reflective instanceof NoSuchFieldException) error = new NoSuchFieldError(reflective.getMessage());
            error.initCause(reflective.getCause() == null ? reflective : reflective.getCause());
            return error;
        }

        /**
         * The same generic-cast rethrow as the outer rethrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

}
