/*
 * Holds a table of Base64 ciphertext strings and turns an entry into plain text on demand,
 * exposing the first result as prefix along with two fixed codes and the class load time. The
 * static initializer allocates the tables, fills the ciphertext slot through initStrings, then
 * calls linkDecrypt, which lazily builds a MutableCallSite via bootstrap and invokes its target,
 * the method a. Method a derives an eight-byte key from a long, decrypts the slot and caches the
 * text. CallSiteLinkage keeps the bootstrap handle and the call site in two atomic cells and
 * records any linkage failure so later calls rethrow it.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringCipher {

    /**
     * Integer.reverse moves the lone sign bit of MIN_VALUE to bit 0, so the plaintext cache has
     * one slot, indexed the same way as encodedStrings.
     */
    private static int cacheSize = Integer.reverse(Integer.MIN_VALUE);
    private static String[] cache;

    /**
     * Shift distances are taken mod 32: >>> 223 is >>> 31, giving 1, and << -223 is << 1, giving
     * 0, so one ciphertext slot.
     */
    private static int stringCount = (Integer.MIN_VALUE >>> 223 | Integer.MIN_VALUE << ~223 + 1)& ~0;
    private static String[] encodedStrings;

    private static int keyOffset = 0 >>> 137 | 0 << ~137 + 1;
    private static long keyMask = Long.reverse(442460777222102482L);

    private static long cipherKeyA;
    private static long cipherKeyB = Long.reverse(-6629298651489370112L);

    public static final String prefix;
    public static final int stateFlag;
    public static final int stateCode;
    public static final long startTime;

    // internal flags and codes
    private static int flagValue = (268435456 >>> 60 | 268435456 << -60)& ~0;
    private static int stateCodeBase = Integer.reverse(1610612736);

    static {
        // Both arrays must exist before initStrings writes slot 0 and before a reads it.
        cache = new String[cacheSize];
        encodedStrings = new String[stringCount];

        initStrings();

        // Must follow initStrings, since the decrypt target reads encodedStrings[keyOffset];
        // keyOffset evaluates to 0 because both shifted terms start from zero.
        prefix = linkDecrypt(keyOffset, keyMask ^ cipherKeyB);

        stateFlag = flagValue;
        stateCode = stateCodeBase;
        startTime = System.currentTimeMillis();
    }

    private static void initStrings() {
        try {
            cipherKeyA = 5457160646585468000L;
            long k = cipherKeyA ^ 0x6999e94f7b49815fL;
            Cipher c = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory f = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyArr = new byte[8];
            // Splits k into its eight bytes, most significant first: k = 0x0102030405060708 gives
            // {1,2,3,4,5,6,7,8}, since shifting left by i*8 then right by 56 isolates byte i.
            keyArr[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; i++) {
                keyArr[i] = (byte) (k << i * 8 >>> 56);
            }
            c.init(Cipher.DECRYPT_MODE, f.generateSecret(new DESKeySpec(keyArr)), new IvParameterSpec(new byte[8]));
            int limit = 1;
            for (int m = 0; m < limit; m++) {
                switch (m) {
                    case 0:
                        encodedStrings[0] = StringDecoderG3.decode("", (byte) 78, 67);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoderC.decode("", (byte) 78, 68);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoderG.decode("", (byte) 78, 69);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoderD4.decodeFirst("", (byte) 78, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable decodeError) {
            // Rethrows the original throwable unwrapped, so a checked crypto exception escapes the
            // static initializer without a declaration.
            throw sneakyThrow(decodeError);
        }
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String callName, MethodType callType) {
        try {
            // The call site's target is the static method a; asType adapts it to the requested
            // callType, and a mismatch surfaces as an exception wrapped below.
            return new MutableCallSite(lookup.findStatic(
                    StringCipher.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoderD.decode("", (byte) 9, 65), StringCipher.class.getClassLoader())
            ).asType(callType));
        } catch (Exception e) {
            // The message appends the requested call name and type to fixed text so a failed
            // lookup shows which call could not be linked.
            throw new RuntimeException(FormatStringDecoderB.decode("", (byte) 9, 68) + callName + StringDecryptorB.decode("", (byte) 9, 66) + callType.toString(), e);
        }
    }

    // Looked up by the name "a" from bootstrap, so the name must stay.
    private static String a(int idx, long k) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's long is mixed with two fixed constants before its bytes become the key, so
        // linkDecrypt's keyMask ^ cipherKeyB is not used as a key directly.
        k = k ^ 0x25L ^ 0x6999e94f7b49815fL;
        // Decryption runs at most once per index while the slot stays filled; later calls return
        // the cached text.
        if (cache[idx] == null) {
            Cipher c;
            SecretKeyFactory f;
            try {
                c = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                f = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(MethodDescriptorDecoder.decode("", (byte) 83, 67));
            }
            byte[] keyArr = new byte[8];
            keyArr[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; i++) {
                keyArr[i] = (byte) (k << i * 8 >>> 56);
            }
            c.init(Cipher.DECRYPT_MODE, f.generateSecret(new DESKeySpec(keyArr)), new IvParameterSpec(new byte[8]));
            // The ciphertext is Base64-decoded, decrypted with a zero IV and read back as UTF-8.
            cache[idx] = new String(c.doFinal(Base64.getDecoder().decode(encodedStrings[idx])), StandardCharsets.UTF_8);
        }
        return cache[idx];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable cause) throws T {
        throw (T) cause;
    }

    private static String linkDecrypt(int idx, long k) {
        // Cell 0 holds the call site; building it once means later calls reuse the same
        // MutableCallSite.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0,
                    CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                    null);
            } catch (LinkageError linkageFailure) {
                // A linkage error is stored instead of thrown, so every later call rethrows the
                // same error through get.
                linkage = CallSiteLinkage.keep(0, null, linkageFailure);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String shape, which decryptType supplies
            // and the String cast and primitive arguments match.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(idx, k);
        } catch (Throwable cause) {
            throw CallSiteLinkage.pass(cause);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap method handle, resolved once and shared with linkDecrypt.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1,
                    MethodHandles.lookup().findStatic(StringCipher.class, "", bootstrapType()),
                    null);
            } catch (ReflectiveOperationException reflectionFailure) {
                // Reflective failures are converted into a LinkageError so both failure kinds are
                // stored and rethrown the same way.
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectionFailure));
            } catch (LinkageError linkageFailure) {
                linkage = CallSiteLinkage.keep(1, null, linkageFailure);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's signature: lookup, call name and call type, returning Object.
        Class<?>[] ptypes = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, ptypes);
    }

    private static MethodType decryptType() {
        Class<?>[] ptypes = new Class[]{int.class, long.class};
        return MethodType.methodType(String.class, ptypes);
    }

    private static final class CallSiteLinkage {

        /**
         * Two cells: index 0 for the call site, index 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(2);

        final Object value;

        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first writer win; a racing thread gets the stored entry
            // back, so all callers see the same value or error.
            CallSiteLinkage.cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return CallSiteLinkage.cells.get(cell);
        }

        Object get() {
            // A recorded error takes precedence and is thrown again on every access.
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // Rejects a result that is not a CallSite or whose target type differs from
                // arguments[2], the requested MethodType.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                // Errors pass through unchanged, while any other throwable is wrapped in
                // BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as is; otherwise the exception type picks
            // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, defaulting to
            // IncompatibleClassChangeError.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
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

                // Keeps the deepest known cause: the reflective exception's own cause, or the
                // exception itself when it has none.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
