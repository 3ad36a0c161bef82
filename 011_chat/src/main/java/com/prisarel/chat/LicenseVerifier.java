/*
 * Checks a signature from a JSON object against a hash of the prefix, the given data bytes, a
 * trimmed payload and the suffix. The JSON key holding the signature is not stored in plain form.
 * It is obtained at run time through linkedDecrypt, which links a call site via bootstrapHandle
 * and bootstrap to the decrypting method a and caches the results in CallSiteLinkage cells and in
 * the cache array. The static initializer sets the seed, allocates the single-slot arrays and
 * loads the encrypted string before any verify call.
 */
package com.prisarel.chat;

import org.json.JSONObject;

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

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The Lombok constructor takes prefix, then suffix.
 */
@RequiredArgsConstructor
public class LicenseVerifier {

    /**
     * Both string arrays have length 1, so 0 is the only valid index.
     */
    private static int signatureKeyIndex = 0;
    private static long signatureKeySeed;
    private static long stringTableKey;
    /**
     * cache[i] holds the decrypted form of encryptedStrings[i] and is filled lazily by a().
     */
    private static String[] cache;
    private static String[] encryptedStrings;

    @Getter
    private final String prefix;
    @Getter
    private final String suffix;

    static {
        signatureKeySeed = Long.reverse(2654635280451498315L);
        cache = new String[1];
        encryptedStrings = new String[1];
        // The arrays must be allocated first, because loading writes into encryptedStrings[0].
        loadEncryptedStrings();
    }

    // Hashes prefix, data, '{' + the payload tail and suffix, then compares with the stored signature.
    public boolean verify(JSONObject object, String floString, byte[] jarFile) {
        // org.json's getString throws JSONException if the decrypted key is absent.
        String sig = object.getString(linkedDecrypt(signatureKeyIndex, signatureKeySeed));
        // floString must have at least 80 characters, or substring throws
        // StringIndexOutOfBoundsException; for a 100-character string this yields '{' followed by
        // the last 20 characters, 21 characters in all.
        byte[] flo = ('{' + floString.substring(80)).getBytes(StandardCharsets.UTF_8);
        byte[] s1 = this.prefix.getBytes(StandardCharsets.UTF_8);
        byte[] s2 = this.suffix.getBytes(StandardCharsets.UTF_8);

        // Example layout: a 3-byte prefix, 10-byte data, 21-byte flo and 2-byte suffix give 36
        // bytes, with the data at offset 3, flo at 13 and the suffix at 34.
        byte[] clone = new byte[s1.length + jarFile.length + flo.length + s2.length];
        System.arraycopy(s1, 0, clone, 0, s1.length);
        System.arraycopy(jarFile, 0, clone, s1.length, jarFile.length);
        System.arraycopy(flo, 0, clone, s1.length + jarFile.length, flo.length);
        System.arraycopy(s2, 0, clone, s1.length + jarFile.length + flo.length, s2.length);

        // The hash string must match exactly; String.equals is case-sensitive.
        return FileHasher.SIGNATURE.hash(clone).equals(sig);
    }

    // Resolved by name through bootstrap().
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long derivedKey = key ^ 0x4cL ^ 0x1f410e841456c5e1L;
        // Once an index is cached, later calls skip the cipher setup entirely.
        if (cache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CipherErrorText.decode("", (byte) 72, 66));
            }
            // Splits the 64-bit key big-endian: byte i takes bits 63-8i down to 56-8i, so
            // 0x0102030405060708 becomes bytes 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (derivedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (derivedKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded, decrypted, then read as UTF-8.
            cache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return cache[index];
    }

    /**
     * Finds a static method of this class by the given name and descriptor and adapts it with
     * asType to the call site's requested type. Any lookup or adaptation failure becomes a
     * RuntimeException carrying the name and type, with the original as cause.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(LicenseVerifier.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorText.decode("", (byte) 26, 69),
                            LicenseVerifier.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(BootstrapErrorText.decode("", (byte) 26, 69) + name
                    + BootstrapErrorSeparator.decode("", (byte) 26, 65) + type.toString(), e);
        }
    }

    private static void loadEncryptedStrings() {
        try {
            stringTableKey = -3274150186689696920L;
            long key = stringTableKey ^ 0x1f410e841456c5e1L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With count fixed at 1, the loop body runs once with index 0, so only case 0 assigns.
            int count = 1;
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        encryptedStrings[0] = EncryptedKeyText.decode("", (byte) 123, 66);
                        break;
                    case 1:
                        encryptedStrings[0] = AlternateKeyText.decode("", (byte) 123, 68);
                        break;
                    case 2:
                        encryptedStrings[0] = AlternateKeyText.decodeAlternate("", (byte) 123, 65);
                        break;
                    case 4:
                        encryptedStrings[0] = FallbackKeyText.decode("", (byte) 123, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unwrapped; since it escapes a static initializer,
            // the JVM reports any non-Error as ExceptionInInitializerError and the class then
            // cannot be used.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The cast to T is erased, so a checked throwable propagates without being declared; the
     * return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Calls a(int, long) through a call site linked by bootstrap().
    private static String linkedDecrypt(int index, long key) {
        // Cell 0 caches the linked call site, or the error from linking it, for every later call.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                // Storing the failure makes each later call rethrow the same error through get().
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs exactly (int,long)String; site() has already checked that the
            // target's type equals decryptType().
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Any throwable from the target is rethrown unchanged.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap method handle in the same way.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(LicenseVerifier.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into a matching LinkageError so that they can be
                // stored and rethrown.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        // Throws the stored error instead if the lookup failed.
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the bootstrap(Lookup, String, MethodType) signature with an Object return.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Each cell holds either a linked value or the LinkageError from producing it: slot 0 the call
     * site, slot 1 the bootstrap handle.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null keeps the first stored result; returning cells.get makes
            // callers that lose a race use the winner's value.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are lookup, name and type; the result must be a CallSite whose target type
         * equals that requested type.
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
         * Requires a bootstrap whose first parameter is Lookup and which has at least two
         * parameters; its result goes through identity on the class in arguments[2], which casts
         * it to that class.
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
         * A LinkageError cause is returned directly; otherwise IncompatibleClassChangeError is the
         * default, and each later matching check replaces it with the more specific error for that
         * exception type.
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
            // The cause is the exception's own cause when present, otherwise the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Uses the same erasure rethrow as sneakyThrow, so callers can write throw pass(...).
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
