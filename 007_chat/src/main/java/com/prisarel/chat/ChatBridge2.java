/*
 * A singleton PendingConnection whose name comes from a DES-encrypted, Base64 string table,
 * reached through a call site that is linked lazily. The static initializer builds the one-slot
 * tables and fills the encrypted entry before INSTANCE exists. getName calls dispatch, which
 * bootstraps a CallSite once through dispatchHandle and CallSiteLinkage, caches either the success
 * or the failure in an atomic array, and then invokes the target with a slot and a key. a decrypts
 * a slot and caches the result. isActive and sendMessage use fixed flags, and setChannel and
 * getValue reject every call.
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

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatBridge2 implements PendingConnection {
    public static final ChatBridge2 INSTANCE;
    /**
     * The XOR of two bit-reversed constants, passed as the long argument of dispatch by getName.
     */
    private static final long  nameKey = (Long.reverse(2309345937837783908L) ^ Long.reverse(2738188573441261568L));
    /**
     * Both shifts of 0 give 0, and & ~0 keeps every bit, so this is 0, the only slot in the string
     * tables.
     */
    private static final int  nameIndex = (0 >>> 193 | 0 << ~193 + 1) &  ~0;
    /**
     * Integer.reverse moves the single top bit of MIN_VALUE to bit 0, which gives 1, so isActive
     * returns true.
     */
    private static final int  activeFlag = (Integer.reverse(Integer.MIN_VALUE));
    /**
     * The same reversal gives 1, so sendMessage always passes true to replaceTokens.
     */
    private static final int  formatFlag = (Integer.reverse(Integer.MIN_VALUE));
    private static long  seed;
    private static String[] decryptedStrings;
    private static String[] encryptedStrings;
    static {
        // 4194304 is 2^22, so >>> 22 gives 1. ~22 + 1 is -22, which an int shift treats as 10, and
        // that pushes 2^22 past bit 31 to 0. 1 | 0 leaves a one-entry cache.
        decryptedStrings = (new String[4194304 >>> 22 | 4194304 << ~22 + 1]);
        encryptedStrings = (new String[1]);
        try {
            Cipher cipher = null;
            SecretKeyFactory keyFactory = null;
            seed = 2801223595052642308L ^ 0L;
            long key = seed ^ 0xc5778c8cc51332d8L;
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // big-endian bytes of the key
            byte[] rawKey = new byte[8];
            rawKey[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by 8*i drops the higher bytes and >>> 56 keeps the next one. For i
                // = 1, bits 55..48 land in rawKey[1].
                rawKey[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(rawKey)), new IvParameterSpec(new byte[8]));
            // count is 1, so the loop runs only for index 0 and fills the single encrypted entry
            // through StringDecoder26.decode.
            int count = 1 >= 0 ? 1 : 1;

            for(int index = 0; index < count; ++index) {
                switch (index) {
                    case 2:
                        encryptedStrings[0] = StringDecoderQ.decode("", (byte) 26, 68);
                        break;
                    case 0:
                        encryptedStrings[0] = StringDecoder26.decode("", (byte) 26, 68);
                        break;
                    case 4:
                        encryptedStrings[0] = DescriptorDecoder.decrypt("", (byte) 26, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoder26.decrypt("", (byte) 26, 65);
                }
            }

        } catch (Throwable thrown) {
            // sneakyThrow lets checked exceptions escape the initializer unchanged, so any failure
            // here aborts class initialisation.
            throw sneakyThrow(thrown);
        }
        // Created last, so the instance exists only after the string tables have been set up.
        INSTANCE = new ChatBridge2();
    }


    /**
     * Returns the plaintext for a slot and decrypts it only on the first request. The caller's key
     * is XORed with 100 and then with the same constant the initializer uses, and its eight
     * big-endian bytes become the DES key. index must be below the table length of 1.
     */
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        key ^= 100L;
        key ^= 0xc5778c8cc51332d8L;
        if (decryptedStrings[index] == null) {
            SecretKeyFactory keyFactory;
            Cipher cipher;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ClickStringDecryptor.decrypt("", (byte) 49, 65));
            }

            byte[] rawKey = new byte[8];
            rawKey[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                rawKey[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(rawKey)), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64-decoded, decrypted, and read as UTF-8. The result is
            // cached, so later calls with this index skip the cipher entirely.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }

        return decryptedStrings[index];
    }

    private static Object linkCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Looks up a static method of this class whose name comes from a one-byte array and
            // whose descriptor is decoded at run time. asType adapts the handle to the requested
            // type, and the result is wrapped in a MutableCallSite.
            return new MutableCallSite(lookup.findStatic(ChatBridge2.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder.deobfuscate("", (byte) 27, 69), ChatBridge2.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoder12.deobfuscate("", (byte) 27, 69) + name + StringDecoder23.unscramble("", (byte) 27, 66) + type.toString(), e);
        }
    }

    /**
     * Erasure turns the cast to T into a no-op, so checked throwables pass out undeclared. The
     * RuntimeException return type lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }


    private ChatBridge2() {
    }

    @Override
    public boolean isActive(String value) {
        return activeFlag != 0;
    }

    @Override
    public String getName() {
        return dispatch(nameIndex, nameKey);
    }

    @Override
    public void setChannel(String value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendMessage(String message) {
        System.out.println(MessageFormatter.replaceTokens(message, formatFlag != 0));
    }

    @Override
    public <T> T getValue() {
        throw new UnsupportedOperationException();
    }

    /**
     * Each cell of the two-slot array holds one lazily computed result, either a value or the
     * LinkageError raised while computing it. Cell 0 holds the dispatch call site and cell 1 holds
     * the bootstrap handle.
     */
    private static final class CallSiteLinkage {
        private static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinkage>(2);

        private final Object value;
        private final LinkageError error;

        private CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        private static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // compareAndSet installs only into an empty cell, so racing threads all read back the
            // first stored result. That includes a cached error, which get rethrows on every later
            // call.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        private Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Reuses a LinkageError cause directly. Otherwise it maps access, method and field lookup
         * failures to their LinkageError counterparts, falls back to IncompatibleClassChangeError,
         * and attaches the cause, or the exception itself if there is none.
         */
        private static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) return (LinkageError) exception.getCause();
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) error = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException) error = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException) error = new NoSuchFieldError(exception.getMessage());
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        private static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                // arguments[2] is the requested MethodType, so the linked target must match it
                // exactly, as invokeExact in dispatch needs.
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        private static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires a bootstrap whose first parameter is a Lookup. It then passes the
                // bootstrap result through identity for the class in arguments[2], which checks
                // the result's type.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        private static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    private static String dispatch(int variant, long code) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                // The bootstrap receives a fresh Lookup, an empty name and the type (int, long) ->
                // String. A LinkageError is cached, so later calls fail the same way without
                // retrying.
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(dispatchHandle(), MethodHandles.lookup(), "", dispatchType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the static types int, long and the String cast to match
            // dispatchType exactly.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(variant, code);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodHandle dispatchHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                // bootstrapType has the same parameters and return type as linkCallSite.
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatBridge2.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(exception));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType dispatchType() {
        Class<?>[] parameters = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }
}
