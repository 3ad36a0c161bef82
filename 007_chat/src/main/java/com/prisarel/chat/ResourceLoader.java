/*
 * Reads the first line of a resource, found through the parent of this class's class loader, and
 * parses it into a ResourceLine. The resource name comes from a one-entry encrypted string table.
 * initStrings fills the table with Base64 ciphertext when the class loads, and a decrypts an entry
 * with a DES key derived from a long, caching the plaintext. readResource gets the name through
 * linkDecrypt, which builds a MutableCallSite with the bootstrap c, caches it, and invokes its
 * (int, long) to String target. CallSiteLinkage keeps the bootstrap handle and the call site, or
 * the error from creating them, in a two-slot atomic array.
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

public class ResourceLoader {

    private static long seed;
    /**
     * Plaintext cache, one slot per encrypted entry; null means the entry has not been decrypted
     * yet.
     */
    private static String[] decryptedStrings;
    private static int streamSlot;
    private static int decryptedCount;
    private static int readerSlot;
    /**
     * Evaluates to 0 and is the table index readResource passes to linkDecrypt, which selects the
     * only entry.
     */
    private static int stepOffset = 0 >>> 215 | 0 << -215;
    private static int readerGuard;
    private static int streamGuard;
    private static int streamIndex;
    private static String[] encryptedStrings;
    /**
     * readResource passes the XOR of keyMaskLow and keyMaskHigh as the key argument to
     * linkDecrypt.
     */
    private static long keyMaskLow = Long.reverse(-4145448589284949407L);
    private static long keyMaskHigh = Long.reverse(6052837899185946624L);
    private static int encryptedCount;

    static {
        // All the slot, guard and index fields come out as 0. In readResource they index
        // one-element lists, where get(0) simply returns the wrapped object.
        readerSlot = (0 >>> 128 | 0 << ~128 + 1) & ~0;
        streamSlot = Integer.reverse(0);
        readerGuard = Integer.reverse(0);
        streamGuard = Integer.reverse(0);
        streamIndex = (0 >>> 229 | 0 << ~229 + 1) & ~0;
        // Reversing the bits of Integer.MIN_VALUE gives 1, so both string tables hold a single
        // entry.
        decryptedCount = Integer.reverse(-2147483648);
        encryptedCount = Integer.reverse(-2147483648);
        // The arrays must exist before initStrings writes into them, which is why this order is
        // needed.
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        initStrings();
    }

    // Name is looked up reflectively by the call-site bootstrap.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Two fixed XORs turn the caller's key into the DES key material.
        key ^= 0x2aL;
        key ^= 0xecea0c0eea192b26L;
        // Decrypts each index at most once; later calls return the cached string.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;

            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (59 + 9), (byte) (43 + 26), 83, 47,
                        (byte) (24 + 43), (byte) (21 + 45), (byte) (18 + 49), (byte) (30 + 17), (byte) (14 + 66),
                        (byte) (7 + 68), (byte) (28 + 39), (byte) (11 + 72), (byte) (37 + 16), (byte) (26 + 54),
                        (byte) (3 + 94), (byte) (59 + 41), (byte) (10 + 90), (byte) (92 + 13), (byte) (96 + 14),
                        (byte) (73 + 30)}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (63 + 6), 83}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // Any failure to obtain the cipher or the key factory becomes an unchecked
                // RuntimeException.
                throw new RuntimeException(StringDecoder.decode("\u04bd\u04ca\u04c9\u048c\u04cc\u04c8\u04c3\u04cc\u04d7\u04c6\u0493\u04c8\u04ce\u04c8\u04dc\u0498\u082d\u082a\u081d\u0833\u0836\u082c\u0821\u0804\u080d\u0819\u082a\u081b\u0837\u0833", (byte)55, 67));
            }

            // Splits the 64-bit key into eight bytes, most significant first, so byte i holds bits
            // 63-8i down to 56-8i.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);

            for(int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE. The entry is Base64-decoded, decrypted and read as
            // UTF-8.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }

        return decryptedStrings[index];
    }

    @Nullable
    public static ResourceLine readResource() {
        try {
            // The name is looked up through the parent class loader, not this class's own loader,
            // so only resources visible there are found.
            InputStream inputStream = ResourceLoader.class.getClassLoader().getParent().getResourceAsStream(linkDecrypt(stepOffset, keyMaskLow ^ keyMaskHigh));
            if (inputStream != null) {
                ResourceLine line;
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                    try {
                        // Only the first line is parsed; the rest of the resource is ignored.
                        line = ResourceLine.parse(reader.readLine());
                    } catch (Throwable readError) {
                        // singletonList(reader).get(0) is the reader itself, so this closes the
                        // reader whenever reading or parsing fails and then rethrows the original
                        // error.
                        Object obj = Collections.singletonList(reader).get(readerGuard);
                        if (obj != null) {
                            reader.close();
                        }

                        throw readError;
                    }
                    if (Collections.singletonList(reader).get(readerSlot) != null) {
                        reader.close();
                    }
                } catch (Throwable streamError) {
                    // The same one-element trick closes the stream on any failure inside the
                    // reader block before rethrowing.
                    Object obj = Collections.singletonList(inputStream).get(streamIndex);
                    if (obj != null) {
                        inputStream.close();
                    }

                    throw streamError;
                }
                // On success the stream is closed before the parsed line is returned.
                if (Collections.singletonList(inputStream).get(streamSlot) != null) {
                    inputStream.close();
                }
                return line;
            }

            // inputStream is null here, so nothing is closed and a missing resource yields null.
            if (Collections.singletonList(inputStream).get(streamGuard) != null) {
                inputStream.close();
            }
            return null;
        } catch (IOException ioException) {
            // I/O failures while opening, reading or closing surface as an unchecked
            // RuntimeException.
            throw new RuntimeException(ioException);
        }
    }

    /**
     * Runs once, from the static initializer, after both tables are allocated.
     */
    private static void initStrings() {
        try {
            // Fixed seed; the XOR on the next line turns it into the key bytes.
            seed = -8772061421256696221L;
            long key = seed ^ 0xecea0c0eea192b26L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (44 + 24), 69, (byte) (38 + 45),
                    (byte) (36 + 11), (byte) (36 + 31), 66, (byte) (15 + 52), (byte) (10 + 37), (byte) (65 + 15),
                    (byte) (72 + 3), (byte) (41 + 26), (byte) (8 + 75), (byte) (41 + 12), (byte) (69 + 11),
                    (byte) (50 + 47), (byte) (31 + 69), (byte) (99 + 1), (byte) (6 + 99), (byte) (47 + 63),
                    (byte) (67 + 36)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (38 + 31), 83}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);

            for(int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // count is 1, so the loop runs once with i = 0, and only case 0 stores the ciphertext.
            int count = 1;
            int i = 0;

            while( i < count) {
                switch (i) {
                    case 0:
                        encryptedStrings[0] = StringDecoderQ.decode("\u04db\u051c\u0525\u051b\u04f2\u0515\u04e5\u04e3\u051d\u0505\u0518\u0529\u0529\u050c\u0500\u04fd\u0529\u0533\u0533\u0504\u0527\u04f6\u04f6\u051b\u04f5\u0528\u053d\u050b\u0536\u0520\u0534\u0513", (byte) 82, 68);
                        break;

                    case 1:
                        encryptedStrings[0] = StringDecoder28.decode("\u0153\u0194\u019d\u0193\u016a\u018d\u015d\u015b\u0195\u017d\u0190\u01a1\u01a1\u0184\u0178\u0175\u01a1\u01ab\u01ab\u017c\u019f\u016e\u017c\u016b\u018e\u01aa\u018c\u0180\u01a3\u01a9\u0193\u0174\u018d\u0173\u01b3\u01bd\u0195\u018d\u017f\u019d\u019f\u01b1\u019e\u018b", (byte) 82, 65);
                        break;
                    case 2:
                        encryptedStrings[0] = HoverStringDecryptor.decode("\u0559\u0583\u055e\u0585\u0547\u0562\u0563\u057e\u0590\u0565\u057e\u0549\u0588\u0561\u056f\u058b\u058d\u0593\u0550\u0570\u0592\u0574\u0561\u0562", (byte) 82, 69);
                        break;
                    default:
                    break;

                    case 4:
                        encryptedStrings[0] = MethodTypeDecoder.decode("\u0553\u053a\u0559\u0541\u0548\u0558\u0581\u058b\u054b\u0548\u0566\u055c\u0565\u0590\u0589\u056b\u0572\u054e\u0596\u058f\u0557\u0574\u0561\u0562", (byte)82, 70);
                    }
                    ++i;
                }
        } catch (Throwable throwable) {
            // Rethrows any failure unchanged through rethrow, so class initialization fails with
            // that same throwable.
            throw rethrow(throwable);
        }
    }

    // Name is looked up reflectively when the call site is linked.
    private static Object c(MethodHandles.Lookup callerClass, String tag, MethodType id) {
        try {
            return new MutableCallSite(callerClass.findStatic(ResourceLoader.class, new String(new byte[]{(byte)97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder07.decode("\u0131\u0153\u0155\u0135\u0159\u0178\u0170\u0186\u0172\u0141\u017f\u0175\u0183\u017d\u0146\u016b\u018d\u018c\u0184\u018a\u0184\u0159", (byte)69, 66), ResourceLoader.class.getClassLoader())).asType(id));
        } catch (Exception exception) {
            throw new RuntimeException(StringDecoder19.decode("\u0564\u0571\u0570\u0533\u0573\u056f\u056a\u0573\u057e\u056d\u053a\u056f\u0575\u056f\u0583\u053f\u08d4\u08d1\u08c4\u08da\u08dd\u08d3\u08c8\u08ab\u08b4\u08c0\u08d1\u08c2\u08de\u08da\u0559", (byte)69, 69) + tag + StringDecoder29.decode("\u04be", (byte)69, 67) + id.toString(), exception);
        }
    }

    /**
     * The cast to T is unchecked, so the throwable is thrown as is, without wrapping and without
     * declaring checked types. The RuntimeException return type lets callers write throw
     * rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Cell 0 caches the call site, or the LinkageError from creating it, so linking happens once
     * and a failure is rethrown on every later call. invokeExact requires the target type to be
     * exactly (int, long) to String, which CallSiteLinkage.site checks against decryptType.
     */
    private static String linkDecrypt(int index, long key) {
        CallSiteLinkage cached = CallSiteLinkage.cells.get(0);
        CallSiteLinkage linked = cached;
        if (cached == null) {
            try {
                // keep returns whatever entry won the cell, so concurrent first callers share one
                // call site.
                cached = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteLinkage.keep(0, null, error);
            }

            linked = cached;
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle to c, or the LinkageError from finding it. Reflective exceptions
     * are first mapped to a LinkageError by failure.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage cached = CallSiteLinkage.cells.get(1);
        CallSiteLinkage linked = cached;
        if (cached == null) {
            try {
                cached = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ResourceLoader.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException rfx) {
                cached = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(rfx));
            } catch (LinkageError le) {
                cached = CallSiteLinkage.keep(1, null, le);
            }

            linked = cached;
        }

        return (MethodHandle)linked.get();
    }

    /**
     * The (Lookup, String, MethodType) to Object signature that c is looked up with.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameterTypes);
    }

    /**
     * The (int, long) to String signature that site checks the call site's target against.
     */
    private static MethodType decryptType() {
        Class<?>[] parameterTypes = new Class<?>[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameterTypes);
    }

    /**
     * Pairs a linked value with its error, if any, and stores the pair in one of two atomic cells:
     * 0 for the call site, 1 for the bootstrap handle.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;


        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty cell, so the first writer wins and later results
         * are discarded. The cell is read again so that every caller sees the stored entry.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Returns the value unless an error was recorded, in which case the same error instance is
         * thrown each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs the bootstrap and checks that it produced a CallSite whose target type equals
         * arguments[2], the requested MethodType. Errors pass through, and other throwables are
         * wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Needs at least two bootstrap parameters with a Lookup first. It passes the bootstrap
         * result through an identity handle of the class in arguments[2], which casts the result
         * to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Returns a LinkageError cause as is. Otherwise it maps IllegalAccessException to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and anything else to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof java.lang.IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof java.lang.NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof java.lang.NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                // Uses the original cause when there is one, and otherwise the reflective
                // exception itself.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * The same unchecked-cast rethrow as rethrow, used to pass invokeExact's Throwable through
         * without wrapping.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
