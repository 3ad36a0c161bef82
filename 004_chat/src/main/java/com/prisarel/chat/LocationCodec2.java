/*
 * Serializes a Bukkit Location to a DataOutputStream and reads it back as a world name, then x, y
 * and z as doubles, then yaw and pitch as floats. The static setup builds two parallel tables
 * keyed with a DES key spec: cipherStrings holds Base64 text, and plainStrings caches the
 * decrypted result, which a fills lazily. The message for a missing world in writeLocation comes
 * from decryptSite. decryptSite links a MutableCallSite through the bootstrap method c to a, and
 * keeps both the handle and the site in CallSiteCache. Checked exceptions from stream and crypto
 * calls leave unchanged through rethrow.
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class LocationCodec2 {
    /**
     * Length of cipherStrings; the static block sets it to 1.
     */
    private static int cipherCapacity;
    private static String[] plainStrings;
    private static String[] cipherStrings;
    private static int mirrorZero;
    /**
     * Length of plainStrings, kept parallel to cipherStrings so one index names the same entry in
     * both.
     */
    private static int plainCapacity;
    /**
     * Set in initCiphers; XORed with a fixed mask, it gives the 64-bit value whose eight bytes
     * form the DES key.
     */
    private static long cipherKey;
    private static long mirrorSeed;

    static {
        // Reversing the bits of 0 gives 0, so mirrorZero is 0; writeLocation passes it as the
        // index argument to decryptSite.
        mirrorZero = Integer.reverse(0);
        mirrorSeed = Long.reverse(1947642332805781711L);
        // Shift counts are masked to 5 bits, so 207 becomes 15 and -207 becomes 17. 32768 >>> 15
        // is 1 and 32768 << 17 overflows to 0, giving a capacity of 1.
        plainCapacity = (32768 >>> 207 | 32768 << -207);
        // Likewise 45 masks to 13 and -45 to 19, so 8192 >>> 13 is 1 and 8192 << 19 overflows to
        // 0, giving 1.
        cipherCapacity = (8192 >>> 45 | 8192 << -45);
        plainStrings = new String[plainCapacity];
        cipherStrings = new String[cipherCapacity];
        // Has to run after both arrays exist, since initCiphers writes cipherStrings[0].
        initCiphers();
    }

    /**
     * Initializes a cipher in decrypt mode and fills slot 0 of cipherStrings. Any failure escapes
     * the static initializer, so the class fails to load.
     */
    private static void initCiphers() {
        cipherKey = -929036543818538757L;
        long key = cipherKey ^ 0x82cbd7d89320b7fdL;
        try {
            Cipher cipher = Cipher.getInstance(new String(new byte[] { 68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103 }, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] { 68, 69, 83 }, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Splits the key into eight bytes, most significant first. Byte i drops the higher
            // bytes by shifting left 8*i bits, then keeps the top byte with >>> 56; for example, i
            // = 1 yields bits 55 to 48.
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(key << i * 8 >>> 56);
            }
            SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is one DES block long.
            cipher.init(2, secretKey, new IvParameterSpec(new byte[8]));
            for (int index = 0, count = 1; index < count; ++index) {
                switch (index) {
                    case 0:
                        // Slot 0 gets text decoded by StringDecoderC, which a later Base64-decodes
                        // and decrypts.
                        cipherStrings[0] = StringDecoderC.decode("\u048b\u0471\u044e\u0498\u0451\u0466\u0485\u0464\u0497\u045b\u048c\u0491\u04a0\u0497\u046d\u046d\u047e\u0491\u0476\u04a3\u0497\u0481\u046e\u046f", (byte) 34, 67);
                        continue;
                    case 1:
                        cipherStrings[0] = StringDecoderC.unscramble("\u0133\u0119\u00f6\u0140\u00f9\u010e\u012d\u010c\u013f\u0103\u0137\u0122\u0122\u0129\u0143\u0109\u010b\u012b\u010a\u012b\u0143\u0103\u010f\u012b\u0124\u014c\u0144\u0144\u014a\u0155\u0159\u013b", (byte) 34, 66);
                        continue;
                    case 2:
                        cipherStrings[0] = PhraseCodec.decode("\u046d\u045d\u044c\u0483\u0480\u044b\u047b\u0485\u0464\u0458\u047e\u048c\u0457\u0457\u049b\u04a1\u0494\u0482\u0462\u047e\u04a9\u0497\u046e\u046f", (byte) 34, 68);
                        continue;
                    case 4:
                        cipherStrings[0] = LabelCodec.decode("\u0111\u0115\u011d\u0111\u0120\u00fa\u0142\u010b\u0132\u0143\u013f\u013f\u0110\u012a\u0129\u012b\u0149\u0118\u010d\u0138\u0127\u0129\u0116\u0117", (byte) 34, 66);
                }
            }
        } catch (Throwable t) {
            // The throwable is thrown as is, not wrapped.
            throw rethrow(t);
        }
    }

    @CheckReturnValue
    @Nullable
    public Location readLocation(DataInputStream dis) {
        try {
            // Field order must match writeLocation exactly; readUTF expects the two-byte length
            // prefix that writeUTF produces.
            String world = dis.readUTF();
            double x = dis.readDouble();
            double y = dis.readDouble();
            double z = dis.readDouble();
            float yaw = dis.readFloat();
            float pitch = dis.readFloat();
            // Returns null instead of failing when no loaded world has the stored name, so callers
            // must check the result.
            World bukkitWorld = Bukkit.getServer().getWorld(world);
            return bukkitWorld != null ? new Location(bukkitWorld, x, y, z, yaw, pitch) : null;
        } catch (Throwable t) {
            // An IOException, including EOFException on a truncated stream, is thrown unchanged
            // even though the method declares none.
            throw rethrow(t);
        }
    }

    // Decrypts the string at the given index once and caches it; looked up by name from c
    private static String a(int index, long keyParam) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key matches the one built in initCiphers when keyParam ^ 35 equals cipherKey.
        long ciphKey = keyParam ^ 35L ^ 0x82cbd7d89320b7fdL;
        // Check then set, with no lock: concurrent first calls may both decrypt, and each stores
        // the same string.
        if (plainStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] { 68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103 }, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[] { 68, 69, 83 }, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // A missing cipher or key-factory provider becomes an unchecked RuntimeException.
                throw new RuntimeException(MessageCodec.decode("\u010c\u0119\u0118\u00db\u011b\u0117\u0112\u011b\u0126\u0115\u00e2\u0117\u011d\u0117\u012b\u00e7\u045c\u047e\u0464\u0471\u0463\u0467\u0479\u0487\u0464\u0486",(byte) 21, 65));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (ciphKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (ciphKey << i * 8 >>> 56);
            }
            SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
            cipher.init(2, secretKey, new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored text and decrypts it, then caches the UTF-8 result so
            // later calls skip the cipher work.
            plainStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(cipherStrings[index])), StandardCharsets.UTF_8);
        }
        return plainStrings[index];
    }

    /**
     * Writes the six fields in the order readLocation reads them. A null world is rejected before
     * any byte is written, so the stream is left untouched.
     */
    public void writeLocation(Location location, DataOutputStream dos) {
        try {
            World world = location.getWorld();
            if (world == null) {
                // The message text comes from decryptSite with index mirrorZero and key
                // mirrorSeed.
                throw new IllegalArgumentException(decryptSite(mirrorZero, mirrorSeed));
            }
            // writeUTF throws UTFDataFormatException when the modified UTF-8 form of the name
            // exceeds 65535 bytes.
            dos.writeUTF(world.getName());
            dos.writeDouble(location.getX());
            dos.writeDouble(location.getY());
            dos.writeDouble(location.getZ());
            dos.writeFloat(location.getYaw());
            dos.writeFloat(location.getPitch());
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Bootstrap method for the dynamic call site; looked up by name from bootstrapHandle
    private static Object c(MethodHandles.Lookup callerClass, String dynMethod, MethodType dynMethodType) {
        try {
            // Finds a static method of this class from decoded name and descriptor text, wraps it
            // in a MutableCallSite and adapts it with asType to the requested type. asType throws
            // if the types cannot be converted.
            return new MutableCallSite(callerClass.findStatic(LocationCodec2.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorCodec.decode("\u0509\u052b\u052d\u050d\u0531\u0550\u0548\u055e\u054a\u0519\u0557\u054d\u055b\u0555\u051e\u0543\u0565\u0564\u055c\u0562\u055c\u0531", (byte) 100, 68),
                    LocationCodec2.class.getClassLoader())).asType(dynMethodType));
        } catch (Exception exception) {
            // The failure message joins decoded text with the requested name and type, and keeps
            // the original exception as its cause.
            throw new RuntimeException(ErrorCodec.decode("\u01aa\u01b7\u01b6\u0179\u01b9\u01b5\u01b0\u01b9\u01c4\u01b3\u0180\u01b5\u01bb\u01b5\u01c9\u0185\u04fa\u051c\u0502\u050f\u0501\u0505\u0517\u0525\u0502\u0524\u019b",(byte) 100, 65)
                    + dynMethod + LabelCodec.unscramble("\u055a",(byte) 100, 69)
                    + dynMethodType.toString(), exception);
        }
    }

    /**
     * The cast to T is erased, so any throwable, checked or not, is thrown as is; the
     * RuntimeException return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    // Links the call site on first use and invokes it
    private static String decryptSite(int par0, long par1) {
        // Slot 0 of CallSiteCache.cells holds either the linked site or the error from linking it.
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                // Links with the bootstrap handle, this class's lookup, a fixed site name and the
                // (int,long)String type; site checks the result before keep stores it.
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80",
                        decryptType()), null);
            } catch (LinkageError error) {
                // The error is cached, so later calls rethrow it from get instead of linking
                // again.
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to be exactly (int,long)String, which the
            // String cast and the int and long parameters supply.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(par0, par1);
        } catch (Throwable thrown) {
            // Throwables from the target pass out unchanged through pass.
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the handle to c, the bootstrap method.
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(LocationCodec2.class, "c",
                        bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveError) {
                // failure turns the reflective exception into a LinkageError, so it can be cached
                // like other link errors.
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(reflectiveError));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Must match c's signature, or findStatic throws NoSuchMethodException.
        Class[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        // Matches a's parameter and return types and the invokeExact call in decryptSite.
        Class[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }

    private static final class CallSiteCache {
        /**
         * Slot 0 holds the call site and slot 1 the bootstrap handle; each is set at most once.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray(2);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int arrayIndex, Object obj, LinkageError error) {
            // Only the first writer for a slot succeeds; a losing thread reads back the winner's
            // entry, so all callers share one result.
            cells.compareAndSet(arrayIndex, null, new CallSiteCache(obj, error));
            return cells.get(arrayIndex);
        }

        Object get() {
            // A stored error is thrown on every call, so a failed link is never retried.
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // args are the lookup, name and type; the result must be a CallSite whose target
                // type equals args[2], or linking fails.
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                // Errors pass through unchanged; any other throwable is wrapped in a
                // BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Accepts only bootstraps with at least two parameters and a Lookup first; the
                // identity handle on args[2] casts the bootstrap result to that class.
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException cause) {
            // If the reflective failure wraps a LinkageError, that error itself is returned.
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            } else {
                // The default is IncompatibleClassChangeError, and the instanceof checks below
                // replace it; for example, a NoSuchMethodException yields NoSuchMethodError.
                LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
                if (cause instanceof IllegalAccessException) {
                    error = new IllegalAccessError(cause.getMessage());
                }

                if (cause instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(cause.getMessage());
                }

                if (cause instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(cause.getMessage());
                }

                // The cause is the underlying cause when there is one, else the reflective
                // exception itself.
                error.initCause(cause.getCause() == null ? cause : cause.getCause());
                return error;
            }
        }

        /**
         * Same erasure trick as rethrow: the throwable is rethrown untouched.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
