/*
 * Converts a Bukkit Location to and from Base64 text by running one shared LocationCodec over
 * in-memory data streams. The static initializer sets the index and key fields and fills a
 * two-slot table of Base64 ciphertext before it creates that codec. When stream I/O fails, the
 * error message is fetched through a call site that is linked on first use. That call site routes
 * to a(), which decrypts the table entry once and caches it. Linked call sites, the bootstrap
 * handle, and any linkage error are kept in CallSiteLinkage.cells, so each is resolved at most
 * once.
 */
package com.prisarel.chat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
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
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Location;

public class LocationCodec2 {

    /**
     * XORed with decodeErrorKey to form the seed that decodeLocation passes to decodeSite.
     */
    private static long decodeErrorMask;

    /**
     * Created last in the static initializer, after the string table exists. Shared by
     * encodeLocation and decodeLocation, and returned by getLocationIo.
     */
    private static final LocationCodec locationCodec;

    private static int bytesInErrorIndex;

    /**
     * Cache of plaintext table entries; a null slot means that index has not been decrypted yet by
     * a().
     */
    private static String[] decodedCharsets;

    private static int dataOutErrorIndex;

    /**
     * XORed with encodeErrorKey to form the seed that encodeLocation passes to encodeSite.
     */
    private static long encodeErrorMask;

    private static int dataInErrorIndex;

    private static int encodeErrorIndex;

    private static int encodedCharsetCount;

    private static long encodeErrorKey;

    private static int bytesOutIndex;

    private static int decodedCharsetCount;

    private static int decodeErrorIndex;

    private static int bytesInIndex;

    private static int bytesOutErrorIndex;

    private static int dataInIndex;

    /**
     * Base64 ciphertext, one entry per table index, filled by initCharsets and read by a().
     */
    private static String[] encodedCharsets;

    /**
     * Every singletonList index field must be 0, the only valid index of a one-element list; any
     * other value would throw IndexOutOfBoundsException instead of closing the stream.
     */
    private static int dataOutIndex = Integer.reverse(0);

    private static long keySeed;

    private static long decodeErrorKey;

    static {
        // Shifting 0 gives 0 for any shift distance, so this is 0.
        bytesOutIndex = (0 >>> 201 | 0 << ~201 + 1) & ~0;
        dataOutErrorIndex = Integer.reverse(0);
        bytesOutErrorIndex = Integer.reverse(0);
        encodeErrorIndex = 0 >>> 248 | 0 << -248;
        encodeErrorKey = Long.reverse(7499234956877410736L);
        encodeErrorMask = Long.reverse(-6196953087261802496L);
        dataInIndex = (0 >>> 72 | 0 << -72) & ~0;
        bytesInIndex = Integer.reverse(0);
        dataInErrorIndex = Integer.reverse(0);
        bytesInErrorIndex = 0 >>> 140 | 0 << ~140 + 1;
        // Int shift distances use only their low five bits, and both 64 and -64 reduce to 0, so
        // this is 1 >>> 0 | 1 << 0 = 1, the second table slot.
        decodeErrorIndex = 1 >>> 64 | 1 << ~64 + 1;
        decodeErrorKey = Long.reverse(7499234956877410736L);
        decodeErrorMask = Long.reverse(-6196953087261802496L);
        // 232 & 31 = 8 gives 512 >>> 8 = 2, and -232 & 31 = 24 gives 512 << 24 = 2^33, which
        // overflows to 0, so the count is 2.
        decodedCharsetCount = (512 >>> 232 | 512 << -232) & ~0;
        // 206 & 31 = 14 gives 32768 >>> 14 = 2, and -206 & 31 = 18 gives 32768 << 18 = 2^33, which
        // wraps to 0, so the count is again 2.
        encodedCharsetCount = (32768 >>> 206 | 32768 << -206) & ~0;
        decodedCharsets = new String[decodedCharsetCount];
        encodedCharsets = new String[encodedCharsetCount];
        // Must run before anything calls a(), because a() reads encodedCharsets.
        initCharsets();
        locationCodec = new LocationCodec();
    }

    // Looked up by the name "a" from bootstrapCallSite; decrypts and caches one string table entry.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // a() folds in an extra 0x55 that initCharsets does not, so the final key depends on both
        // the caller's seed and this step.
        long key = seed ^ 0x55L ^ 0x7cc5a2595ea4e747L;
        // Only the first request for an index pays for the decryption; later requests return the
        // cached string.
        if (decodedCharsets[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(StringDecoder.decode("",
                        (byte) 26, 66));
            }
            // Splits the 64-bit key into eight bytes, most significant first; a key of
            // 0x0102030405060708 gives {1, 2, 3, 4, 5, 6, 7, 8}.
            byte[] desKey = new byte[8];
            desKey[0] = (byte) (key >>> 56);
            int i = 1;
            while (i < 8) {
                // Shifting left by i * 8 moves byte i to the top, and the unsigned shift by 56
                // then isolates it.
                desKey[i] = (byte) (key << i * 8 >>> 56);
                i++;
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(desKey)),
                    new IvParameterSpec(new byte[8]));
            decodedCharsets[index] = new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encodedCharsets[index])), StandardCharsets.UTF_8);
        }
        return decodedCharsets[index];
    }

    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite handle;
        try {
            // Looks up the static method a, adapts it to the caller's type with asType, and wraps
            // it in a MutableCallSite. The descriptor comes from a decoder call.
            handle = new MutableCallSite(lookup.findStatic(LocationCodec2.class,
                    new String("a".getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderG.decode("",
                    (byte) 120, 67), LocationCodec2.class.getClassLoader()))
                    .asType(type));
        } catch (Exception exception) {
            // Any lookup or adaptation failure becomes a RuntimeException whose message includes
            // the requested name and type, with the original exception kept as the cause.
            throw new RuntimeException(MethodTypeDecoder.decode("",
                    (byte) 120, 70) + name
                    + StringDecoder23.decode("", (byte) 120, 70)
                    + type.toString(), exception);
        }
        return handle;
    }

    public static String encodeLocation(Location location) {
        try {
            // DataOutputStream writes straight through to this byte buffer, so toByteArray already
            // holds the full record before either stream is closed.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            String string;
            try {
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                try {
                    locationCodec.writeLocation(location, dataOutputStream);
                    string = new String(Base64.getEncoder().encode(byteArrayOutputStream.toByteArray()), StandardCharsets.UTF_8);
                } catch (Throwable throwable) {
                    // Mirrors try-with-resources: on failure the inner stream is closed first, and
                    // the original throwable is then rethrown unchanged.
                    if (Collections.singletonList(dataOutputStream).get(dataOutErrorIndex) != null) {
                        dataOutputStream.close();
                    }
                    throw throwable;
                }
                if (Collections.singletonList(dataOutputStream).get(dataOutIndex) != null) {
                    dataOutputStream.close();
                }
            } catch (Throwable throwable) {
                if (Collections.singletonList(byteArrayOutputStream).get(bytesOutErrorIndex) != null) {
                    byteArrayOutputStream.close();
                }
                throw throwable;
            }
            // The outer stream is closed only after the inner one, on both the success and failure
            // paths.
            if (Collections.singletonList(byteArrayOutputStream).get(bytesOutIndex) != null) {
                byteArrayOutputStream.close();
            }
            return string;
        } catch (IOException exception) {
            // Only IOException is wrapped here; its message comes from table index 0 through
            // encodeSite.
            throw new RuntimeException(encodeSite(encodeErrorIndex, encodeErrorKey ^ encodeErrorMask), exception);
        }
    }

    // Sets up the encrypted string table.
    private static void initCharsets() {
        try {
            keySeed = 976572860481226774L;
            // The same key-derivation steps as a(), but without the extra 0x55.
            long key = keySeed ^ 0x7cc5a2595ea4e747L;
            Cipher c = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] desKey = new byte[8];
            desKey[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                desKey[i] = (byte) (key << i * 8 >>> 56);
            }
            c.init(2, skf.generateSecret(new DESKeySpec(desKey)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0: {
                        // Fills both table slots with Base64 text that a() later decrypts on
                        // demand.
                        encodedCharsets[0] = LabelStringDecryptor.decrypt("", (byte) 22,
                                65);
                        encodedCharsets[1] = FormatStringDecryptor.decrypt("", (byte) 22, 68);
                        break;
                    }
                    case 1: {
                        encodedCharsets[0] = StringDecoder07.decode("", (byte) 22,
                                69);
                        encodedCharsets[1] = CipherInitErrors.decode("", (byte) 22, 70);
                        break;
                    }
                    case 2: {
                        encodedCharsets[0] = StringDecoder23.decodeEntry("", (byte) 22,
                                66);
                        break;
                    }
                    case 4: {
                        encodedCharsets[0] = StringDecoder28.decode("", (byte) 22,
                                67);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // Rethrows checked exceptions without wrapping them; because this runs from the static
            // initializer, the JVM reports the failure as ExceptionInInitializerError.
            throw rethrowUnchecked(throwable);
        }
    }

    public static LocationCodec getLocationIo() {
        return locationCodec;
    }

    public static Location decodeLocation(String data) {
        try {
            // A null input yields null rather than an exception.
            if (data == null) return null;
            // Malformed Base64 throws IllegalArgumentException, which the IOException handler
            // below does not catch, so it reaches the caller unwrapped.
            byte[] decodedData = Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8));
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decodedData);
            Location location;
            try {
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                try {
                    location = locationCodec.readLocation(dataInputStream);
                } catch (Throwable throwable) {
                    if (Collections.singletonList(dataInputStream).get(dataInErrorIndex) != null) {
                        dataInputStream.close();
                    }
                    throw throwable;
                }
                if (Collections.singletonList(dataInputStream).get(dataInIndex) != null) {
                    dataInputStream.close();
                }
            } catch (Throwable throwable) {
                if (Collections.singletonList(byteArrayInputStream).get(bytesInErrorIndex) != null) {
                    byteArrayInputStream.close();
                }
                throw throwable;
            }
            if (Collections.singletonList(byteArrayInputStream).get(bytesInIndex) != null) {
                byteArrayInputStream.close();
            }
            return location;
        } catch (IOException exception) {
            // Wraps an IOException from readLocation; its message comes from table index 1 through
            // decodeSite.
            throw new RuntimeException(decodeSite(decodeErrorIndex, decodeErrorKey ^ decodeErrorMask), exception);
        }
    }

    /**
     * Generic-cast rethrow: the erased cast lets any Throwable leave a method that declares no
     * checked exceptions.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String encodeSite(int index, long key) {
        // Cell 0 caches the linked call site for encoding errors, so linking happens on the first
        // use only.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // Invokes the shared bootstrap handle with (lookup, name, siteType);
                // CallSiteLinkage.site checks that the result matches (int, long) -> String.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                // A failed link is stored as well, so every later call rethrows the same
                // LinkageError instead of retrying.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String shape, which siteType guarantees.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap handle that both encodeSite and decodeSite use.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                // The handle must have the shape (Lookup, String, MethodType) -> Object, which
                // matches bootstrapCallSite's signature.
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(LocationCodec2.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are converted into the matching LinkageError before
                // being cached.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decodeSite(int index, long key) {
        // Identical to encodeSite except that it uses cell 2, so the decoding call site is linked
        // and cached separately.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Holds the outcome of a single lazy link: either a value or the LinkageError raised while
     * producing it.
     */
    private static final class CallSiteLinkage {

        final Object value;

        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Rethrows the stored error on every call, so a failed link fails the same way each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            Object site;
            try {
                site = bootstrap.invokeWithArguments(args);
                // A non-CallSite result or a target type other than args[2] is rejected; these
                // checked failures are wrapped in BootstrapMethodError, while Errors pass through
                // untouched.
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite callSite = (CallSite) site;
                Object expected = args[2];
                if (!callSite.getTarget().type().equals(expected)) {
                    throw new WrongMethodTypeException();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
            return site;
        }

        /**
         * Maps a reflective exception to the LinkageError of the same kind; for example,
         * NoSuchMethodException becomes NoSuchMethodError with the same message, and any other
         * kind becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            // If the reflective exception already wraps a LinkageError, that error is reused
            // directly.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // The cause is the exception's own cause when present, otherwise the exception itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError failure) {
            // compareAndSet stores only into an empty slot, so when threads race, the first result
            // wins and every thread returns that same stored entry.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, failure));
            return cells.get(index);
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Three slots: 0 holds the encode call site, 1 the bootstrap handle, and 2 the decode call
         * site.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(3);
    }

}
