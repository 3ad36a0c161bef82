/*
 * Resolves strings lazily. Each slot of encodedStrings holds Base64 ciphertext that a decrypts
 * once with DES and then caches in decodedStrings. Callers reach it only through decryptedString,
 * which links a MutableCallSite on first use through a bootstrap method handle and then invokes
 * the site with an index and a long. DecryptionStore keeps the linked site and the bootstrap
 * handle, or the LinkageError raised while linking them, in a two-cell atomic array. Linking is
 * therefore attempted once, and a failure is rethrown on every later call. The static initializer
 * must size both arrays and fill encodedStrings before any lookup, and readResource uses one such
 * lookup to name the resource it reads a line from.
 */
package com.prisarel.chat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringDecoder {

    private static final long XOR_CONSTANT = 0x2b23a5dc5d9b3920L;

    /**
     * Decrypted values by index; a null slot means the index has not been decrypted yet.
     */
    private static String[] decodedStrings;
    /**
     * All the shift expressions over 0 here evaluate to 0, so this index and the CLOSE_* and ZERO
     * indexes below are 0.
     */
    private static int HELPER_PUBLIC_METHOD_ID = (0 >>> 71 | 0 << -71) & ~0;
    private static int ZERO;
    private static String[] encodedStrings;
    private static int CLOSE_READER_EXCP;
    private static int CLOSE_READER;
    private static int ENCODED_ARRAY_SIZE;
    private static int CLOSE_STREAM;
    private static int CLOSE_STREAM_EXCP;
    private static long PRIME_E = Long.reverse(4963431365366550609L);
    private static long KEY_SEED;
    private static int DECODED_ARRAY_SIZE;

    static {
        CLOSE_READER = (0 >>> 174 | 0 << -174) & ~0;
        CLOSE_STREAM = Integer.reverse(0);
        CLOSE_READER_EXCP = Integer.reverse(0);
        ZERO = 0 >>> 103 | 0 << -103;
        CLOSE_STREAM_EXCP = Integer.reverse(0);
        // 32 >>> 101 shifts by 101 & 31 = 5, giving 1, and 32 << -101 shifts by 27, overflowing to
        // 0, so the size is 1; Integer.reverse(MIN_VALUE) below is also 1.
        DECODED_ARRAY_SIZE = (32 >>> 101 | 32 << -101) & ~0;
        ENCODED_ARRAY_SIZE = Integer.reverse(Integer.MIN_VALUE);
        decodedStrings = new String[DECODED_ARRAY_SIZE];
        encodedStrings = new String[ENCODED_ARRAY_SIZE];
        // Must run after both arrays exist, because it writes into encodedStrings.
        initStrings();
    }

    private static void initStrings() {
        try {
            KEY_SEED = -8500212373512681691L;
            long iv = KEY_SEED ^ XOR_CONSTANT;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] key = new byte[8];
            // Splits the long into 8 bytes, most significant first: for 0x0102030405060708 the key
            // becomes {1,2,3,4,5,6,7,8}, since shifting left by 8*j and then right by 56 isolates
            // byte j.
            key[0] = (byte) (iv >>> 56);
            for (int j = 1; j < 8; j++) {
                key[j] = (byte) (iv << (8 * j) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            // With l fixed at 1 the loop body runs once, with index 0, so only the first case
            // assigns encodedStrings[0].
            for (int switchCaseIndex = 0, l = 1; switchCaseIndex < l; switchCaseIndex++) {
                switch (switchCaseIndex) {
                    case 0:
                        encodedStrings[0] = EntryDecoder.decode("", (byte) 76, 67);
                        break;
                    case 1:
                        encodedStrings[0] = AlternateEntryDecoder.decode("", (byte) 76, 68);
                        break;
                    case 2:
                        encodedStrings[0] = BackupEntryDecoder.decode("", (byte) 76, 66);
                        break;
                    case 4:
                        encodedStrings[0] = BootstrapTextDecoder.decode("", (byte) 76, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Lets any failure, checked or not, escape the static initializer unchanged.
            throw rethrow(thrown);
        }
    }

    // Bootstrap that links a call site to a(int, long)
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The found method is adapted with asType to the type the caller asked for, so the
            // returned site's target type matches the one DecryptionStore.site checks.
            return new MutableCallSite(lookup.findStatic(StringDecoder.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("", (byte) 46, 70), StringDecoder.class.getClassLoader())).asType(type));
        } catch (Exception ex) {
            // The failure message includes the requested name and type, and the original exception
            // is kept as the cause.
            throw new RuntimeException(BootstrapTextDecoder.decodeMessage("", (byte) 46, 68) + name + SeparatorDecoder.decode("", (byte) 46, 70) + type.toString(), ex);
        }
    }

    private static String a(int index, long checksum) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Key material comes from the caller's long mixed with 7 and XOR_CONSTANT, so the same
        // index decrypts correctly only with the matching long.
        long iv = checksum ^ 7L ^ XOR_CONSTANT;
        // Decrypting happens only on the first request for an index; later calls return the cached
        // string.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(CipherErrorDecoder.decode("", (byte) 4, 68));
            }
            byte[] key = new byte[8];
            key[0] = (byte) (iv >>> 56);
            for (int j = 1; j < 8; j++) {
                key[j] = (byte) (iv << (8 * j) >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            // The slot text is Base64-decoded first, and the plaintext bytes are read as UTF-8.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    @Nullable
    public static ResourceLine readResource() {
        try {
            // The resource is looked up through the parent of this class's loader, not through the
            // loader itself.
            InputStream stream = StringDecoder.class.getClassLoader().getParent().getResourceAsStream(decryptedString(HELPER_PUBLIC_METHOD_ID, PRIME_E));
            // Collections.singletonList(x).get(0) != null acts as a null check on x
            read: {
                ResourceLine result;
                try {
                    // A missing resource leaves the labelled block, so the method closes nothing
                    // real and returns null.
                    if (stream == null) {
                        break read;
                    }
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
                    try {
                        // Only the first line is read and handed to ResourceLine.parse.
                        result = ResourceLine.parse(bufferedReader.readLine());
                    } catch (Throwable e) {
                        // On failure the reader is closed before the error is rethrown; closing
                        // the reader also closes the stream beneath it, and the outer handler then
                        // closes the stream again.
                        if (Collections.singletonList(bufferedReader).get(CLOSE_READER_EXCP) != null) {
                            bufferedReader.close();
                        }
                        throw e;
                    }
                    if (Collections.singletonList(bufferedReader).get(CLOSE_READER) != null) {
                        bufferedReader.close();
                    }
                } catch (Throwable e) {
                    if (Collections.singletonList(stream).get(CLOSE_STREAM_EXCP) != null) {
                        stream.close();
                    }
                    throw e;
                }
                if (Collections.singletonList(stream).get(CLOSE_STREAM) != null) {
                    stream.close();
                }
                return result;
            }
            if (Collections.singletonList(stream).get(ZERO) != null) {
                stream.close();
            }
            return null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The unchecked cast to T lets a checked throwable escape without a throws clause, and the
     * RuntimeException return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Links call site 0 on first use, then invokes it
    private static String decryptedString(int index, long key) {
        // Cell 0 holds either the linked call site or the LinkageError from linking it.
        DecryptionStore linked = DecryptionStore.array.get(0);
        if (linked == null) {
            try {
                // The bootstrap receives a lookup, an empty name and the (int, long) to String
                // type, and DecryptionStore.site checks that the returned site's target has that
                // exact type.
                linked = DecryptionStore.keep(0, DecryptionStore.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                // The linkage failure is cached, so later calls rethrow it through get() instead
                // of retrying.
                linked = DecryptionStore.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String type, which the String cast and
            // the int and long arguments supply.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw DecryptionStore.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        DecryptionStore linked = DecryptionStore.array.get(1);
        if (linked == null) {
            try {
                // Cell 1 caches the handle to a static method of this class with the bootstrap
                // signature.
                linked = DecryptionStore.keep(1, MethodHandles.lookup().findStatic(StringDecoder.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are converted to the matching LinkageError so they can be
                // cached like other linkage errors.
                linked = DecryptionStore.keep(1, null, DecryptionStore.failure(error));
            } catch (LinkageError error) {
                linked = DecryptionStore.keep(1, null, error);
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

    private static final class DecryptionStore {

        /**
         * Cell 0 is the linked call site and cell 1 is the bootstrap method handle.
         */
        final static AtomicReferenceArray<DecryptionStore> array = new AtomicReferenceArray<>(2);

        final Object callSite;
        final LinkageError error;

        DecryptionStore(Object callSite, LinkageError error) {
            this.callSite = callSite;
            this.error = error;
        }

        static DecryptionStore keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first stored entry if two threads race, and reading the cell
            // back makes every caller use that same winner.
            array.compareAndSet(cell, null, new DecryptionStore(value, error));
            return array.get(cell);
        }

        /**
         * Returns the stored object, or rethrows the stored error each time it is asked.
         */
        Object get() {
            if (error != null) {
                throw error;
            } else {
                return callSite;
            }
        }

        /**
         * args are the lookup, name and expected type, and index 2 is the type the site's target
         * must equal.
         */
        static Object site(MethodHandle target, Object... args) {
            try {
                Object callSite = target.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) callSite).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return callSite;
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle target, Object... args) {
            try {
                // Accepts only a bootstrap that takes at least two parameters and has a Lookup
                // first.
                if (target.type().parameterCount() < 2 || target.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    // Routing the result through identity on the class in args[2] casts it to that
                    // class, so a value of the wrong type fails with an exception.
                    return MethodHandles.identity((Class<?>) args[2]).invoke(target.invokeWithArguments(args));
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError e = new IncompatibleClassChangeError(ex.getMessage());
            // These checks run in order, so the last matching subtype decides the error; other
            // reflective exceptions stay IncompatibleClassChangeError.
            if (ex instanceof IllegalAccessException) e = new IllegalAccessError(ex.getMessage());
            if (ex instanceof NoSuchMethodException) e = new NoSuchMethodError(ex.getMessage());
            if (ex instanceof NoSuchFieldException) e = new NoSuchFieldError(ex.getMessage());
            // The cause becomes the exception's own cause if it has one, otherwise the exception
            // itself.
            e.initCause(ex.getCause() == null ? ex : ex.getCause());
            return e;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
