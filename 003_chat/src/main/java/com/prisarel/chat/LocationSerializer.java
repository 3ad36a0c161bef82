/*
 * Writes a Bukkit Location to a DataOutputStream as world name, x, y, z, yaw and pitch, and reads
 * that sequence back into a Location resolved against the server's loaded worlds. The error text
 * for a location without a world is stored as Base64 ciphertext and decrypted on first use. The
 * static initializer fills the ciphertext table. decryptCallSite then links a MutableCallSite
 * through the bootstrap method c to the static method a, which decrypts and caches the plain text
 * by index. CallSiteCache keeps the linked handles, or the LinkageError from linking, so later
 * calls reuse the first stored result.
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

    private static int encryptedSize;
    private static long keySeed;
    /**
     * Both shifts operate on zero, so this evaluates to 0, the only slot in the string tables.
     */
    private static int messageIndex = 0 >>> 121 | 0 << ~121 + 1;
    private static String[] decryptedStrings;
    private static long messageKey;
    private static int decryptedSize;
    private static String[] encryptedStrings;
    /**
     * Reversing the bits of -1 gives -1 (all bits set), so messageIndex & indexMask stays 0.
     */
    private static int indexMask = Integer.reverse(-1);

    static {
        messageKey = Long.reverse(-22505596225627009L);
        // Integer.reverse moves the single sign bit of MIN_VALUE to bit 0, giving 1, so both
        // tables hold one entry.
        decryptedSize = Integer.reverse(Integer.MIN_VALUE);
        encryptedSize = Integer.reverse(Integer.MIN_VALUE);
        // The arrays must exist before initEncryptedStrings runs, because it writes
        // encryptedStrings[0].
        decryptedStrings = new String[decryptedSize];
        encryptedStrings = new String[encryptedSize];
        initEncryptedStrings();
    }

    // Bootstrap method, looked up by its name "c"; links the call site to the static method "a".
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // asType adapts the found handle to the type requested by the caller, here (int, long)
            // returning String, so the exact invocation in decryptCallSite matches.
            return new MutableCallSite(lookup.findStatic(LocationSerializer.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(SignatureStrings.decodeSignature("\u0545\u0567\u0569\u0549\u056d\u058c\u0584\u059a\u0586\u0555\u0593\u0589\u0597\u0591\u055a\u057f\u05a1\u05a0\u0598\u059e\u0598\u056d",
                    (byte) 97, 69), LocationSerializer.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or descriptor failure is wrapped with the requested name and type
            // appended, so a linkage problem reports which call site failed.
            throw new RuntimeException(LinkErrorStrings.decode("\u01a4\u01b1\u01b0\u0173\u01b3\u01af\u01aa\u01b3\u01be\u01ad\u017a\u01af\u01b5\u01af\u01c3\u017f\u04ec\u04f2\u0512\u0510\u051c\u04e9\u0515\u051b\u0502\u04ee\u0195",
                    (byte) 97, 65) + name + LinkSeparatorStrings.decode("\u0557", (byte) 97, 70)
                    + type.toString(), e);
        }
    }

    public void writeLocation(Location location, DataOutputStream outputStream) {
        try {
            World world = location.getWorld();
            if (world == null) {
                // A location with no world cannot be written because the world name is the first
                // field; the message comes from the decrypted string at index 0.
                throw new IllegalArgumentException(decryptCallSite(messageIndex & indexMask, messageKey));
            }
            // The field order here is the wire format, and readLocation must read the same types
            // in the same order. writeUTF fails for names whose modified-UTF-8 form exceeds 65535
            // bytes.
            outputStream.writeUTF(world.getName());
            outputStream.writeDouble(location.getX());
            outputStream.writeDouble(location.getY());
            outputStream.writeDouble(location.getZ());
            outputStream.writeFloat(location.getYaw());
            outputStream.writeFloat(location.getPitch());
        } catch (Throwable thrown) {
            // rethrow passes any checked exception, such as an IOException from the stream,
            // through unchanged without declaring it on this method.
            throw rethrow(thrown);
        }
    }

    @CheckReturnValue
    public @Nullable Location readLocation(DataInputStream inputStream) {
        try {
            String world = inputStream.readUTF();
            double x = inputStream.readDouble();
            double y = inputStream.readDouble();
            double z = inputStream.readDouble();
            float yaw = inputStream.readFloat();
            float pitch = inputStream.readFloat();
            // A world that is not loaded under the stored name yields null rather than an
            // exception, so callers must handle a null result.
            World bukkitWorld = Bukkit.getServer().getWorld(world);
            return bukkitWorld != null ? new Location(bukkitWorld, x, y, z, yaw, pitch) : null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static void initEncryptedStrings() {
        try {
            keySeed = -127576532229026339L;
            // The DES key is the XOR of the stored seed with a fixed mask.
            long seedKey = keySeed ^ 0xc8c4519cdbf71494L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (36 + 32), 69, 83, (byte) (37 + 10),
                    (byte) (64 + 3), (byte) (34 + 32), (byte) (64 + 3), (byte) (19 + 28), (byte) (44 + 36),
                    (byte) (10 + 65), (byte) (30 + 37), (byte) (29 + 54), (byte) (4 + 49), (byte) (33 + 47),
                    (byte) (69 + 28), (byte) (20 + 80), (byte) (21 + 79), (byte) (11 + 94), (byte) (43 + 67),
                    (byte) (18 + 85)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (47 + 21), 69, 83},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Key bytes are taken most significant first: byte i is bits 63-8i down to 56-8i of
            // the 64-bit value, so byte 0 comes from the top 8 bits.
            keyBytes[0] = (byte)((int)(seedKey >>> 56));

            for(int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)((int)(seedKey << i * 8 >>> 56));
            }

            // Mode 2 is Cipher.DECRYPT_MODE, with an all-zero 8-byte IV.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // With count 1 the loop visits only slot 0 and fills encryptedStrings[0].
            int count = 1;
            for(int slot = 0; slot < count; ++slot) {
                switch (slot) {
                    case 0:
                        encryptedStrings[0] = PrimaryCipherText.decode("\u0101\u0126\u012c\u00f3\u0139\u011d\u011d\u0115\u013b\u0119\u010c\u0116\u00fa\u0126\u0123\u0115\u011c\u012a\u0119\u014a\u0122\u0125\u0112\u0113",
                                (byte) 32, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = SecondaryCipherText.decode("\u0101\u0126\u012c\u00f3\u0139\u011d\u011d\u0115\u013b\u0119\u010b\u010f\u011e\u013b\u0101\u0138\u013c\u0104\u0127\u0118\u0140\u012b\u0104\u0126\u0147\u010d\u0124\u0154\u0113\u011d\u012a\u0111",
                                (byte) 32, 65);
                        break;
                    case 2:
                        encryptedStrings[0] = TertiaryCipherText.decode("\u0136\u00f1\u010d\u0119\u00f9\u00f4\u0126\u0119\u013d\u010f\u013e\u013a\u0143\u011d\u0103\u0145\u0143\u011e\u0132\u011e\u0138\u0125\u0112\u0113",
                                (byte) 32, 65);
                        break;
                    case 4:
                        encryptedStrings[0] = SignatureStrings.decode("\u010a\u0130\u0114\u013c\u0130\u013e\u012a\u00fb\u011f\u00fd\u012e\u010c\u0104\u013f\u013f\u0116\u0128\u011d\u0128\u0115\u0106\u011c\u014f\u0121\u0121\u012c\u0133\u0149\u0134\u0114\u014c\u010d",
                                (byte) 32, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Looked up by its name "a" from the bootstrap method c.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The DES key is derived from the caller's key by XOR with 34 and then the same mask used
        // in initEncryptedStrings.
        long desKey = key ^ 34L;
        desKey ^= 0xc8c4519cdbf71494L;
        // Each index is decrypted once and the plain text is kept in decryptedStrings, so later
        // calls skip the cipher entirely.
        if (decryptedStrings[index] == null) {
            Cipher cipher = null;
            SecretKeyFactory keyFactory = null;

            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (42 + 26), (byte) (29 + 40), 83,
                        (byte) (7 + 40), (byte) (50 + 17), (byte) (64 + 2), (byte) (43 + 24), 47, (byte) (59 + 21),
                        (byte) (71 + 4), (byte) (14 + 53), (byte) (38 + 45), (byte) (52 + 1), (byte) (20 + 60),
                        (byte) (46 + 51), (byte) (77 + 23), (byte) (92 + 8), (byte) (89 + 16), (byte) (66 + 44),
                        (byte) (76 + 27)}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (42 + 26), 69, 83},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failing to obtain the cipher or key factory is reported as a RuntimeException;
                // the key and decryption steps below declare their checked exceptions instead.
                throw new RuntimeException(CipherErrorStrings.decode("\u00ee\u00fb\u00fa\u00bd\u00fd\u00f9\u00f4\u00fd\u0108\u00f7\u00c4\u00f9\u00ff\u00f9\u010d\u00c9\u0436\u043c\u045c\u045a\u0466\u0433\u045f\u0465\u044c\u0438",
                        (byte) 6, 66));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(desKey >>> 56));

            for(int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)((int)(desKey << i * 8 >>> 56));
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded before decryption, and the result is read as
            // UTF-8. A bad key or corrupt text surfaces as BadPaddingException or
            // IllegalBlockSizeException.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }

        return decryptedStrings[index];
    }

    /**
     * The unchecked cast to T is erased at run time, so the original throwable is thrown as is.
     * The RuntimeException return type lets callers write throw rethrow(...) to end a path.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static String decryptCallSite(int index, long key) {
        // Cell 0 holds the linked call site. It is created only when empty, and a failed link is
        // cached too, so every later call rethrows the same LinkageError.
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                // The bootstrap is invoked with a lookup, a name, and the (int, long) to String
                // type. site checks that the result is a CallSite with exactly that type.
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrap, lookup, "\u3e80", decryptType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, (Object)null, error);
            }
        }

        try {
            // invokeExact requires the static types int, long and a String cast to match
            // decryptType exactly; any mismatch throws WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the handle to c. Reflective failures are converted into the LinkageError
        // that failure selects before they are stored.
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                Class<LocationSerializer> c = LocationSerializer.class;
                MethodHandle handle = lookup.findStatic(c, "c", bootstrapType());
                linked = CallSiteCache.keep(1, handle, (LinkageError)null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(1, (Object)null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, (Object)null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        Class<?>[] parameters = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static final class CallSiteCache {

        /**
         * Slot 0 holds the call site and slot 1 the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            // compareAndSet only fills an empty slot, so when threads race the first stored entry
            // wins. Returning cells.get gives every caller that same entry.
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                // A cached link failure is rethrown on every access instead of retrying the link.
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle init, Object... args) {
            try {
                Object site = init.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                } else {
                    // args[2] is the requested MethodType, and the linked target must equal it
                    // exactly.
                    if (!((CallSite)site).getTarget().type().equals(args[2])) {
                        throw new WrongMethodTypeException();
                    } else {
                        return site;
                    }
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle init, Object... args) {
            try {
                // The bootstrap must take a Lookup first and at least two parameters. args[2] is
                // then treated as the expected Class, and identity(type) casts the produced value
                // to it.
                if (init.type().parameterCount() < 2 || init.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    Class<?> type = (Class<?>)args[2];
                    MethodHandle id = MethodHandles.identity(type);
                    Object obj = init.invokeWithArguments(args);
                    return id.invoke(obj);
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            LinkageError error;
            // A LinkageError cause is reused directly. Otherwise the exception type picks the
            // error, defaulting to IncompatibleClassChangeError. For example, a
            // NoSuchMethodException becomes a NoSuchMethodError.
            if (exception.getCause() instanceof LinkageError) {
                error = (LinkageError)exception.getCause();
            } else {
                error = new IncompatibleClassChangeError(exception.getMessage());
                if (exception instanceof IllegalAccessException) {
                    error = new IllegalAccessError(exception.getMessage());
                }

                if (exception instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(exception.getMessage());
                }

                if (exception instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(exception.getMessage());
                }

                // The new error's cause is the exception's own cause when present, otherwise the
                // exception itself.
                error.initCause(exception.getCause() == null ? exception : exception.getCause());
            }

            return error;
        }

        /**
         * Like rethrow, this throws the given throwable unchanged, letting checked exceptions from
         * invokeExact escape decryptCallSite undeclared.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
