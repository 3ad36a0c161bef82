/*
 * Implements the console side of MessageConsumer as one shared instance: messages go to standard
 * output after ChatFormatter.replacePatterns, and permission checks return one fixed answer. The
 * name is not stored as text; getName passes a fixed index and key to linkSite, which builds and
 * caches a CallSite through linkHandle and bootstrap. The site's target, method a, DES-decrypts
 * the Base64 entry prepared by the static initializer and caches the plain text. The static
 * initializer has to have filled encodedStrings before a reads it.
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

public class ConsoleSender implements MessageConsumer {

    /**
     * The private constructor keeps this the only instance.
     */
    public static final ConsoleSender INSTANCE = new ConsoleSender();

    private ConsoleSender() {
    }

    @Override
    public void sendMessage(String msg) {
        // colorEnabled evaluates to 1: 1048576 >>> 52 shifts by 20 and gives 1, the left shift by
        // -52 (that is, 12) overflows to 0, and & binds before |. So replacePatterns receives
        // true.
        System.out.println(ChatFormatter.replacePatterns(msg, colorEnabled != 0));
    }

    @Override
    public <T> T unwrap() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void accept(String msg) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getName() {
        // nameKeyInt evaluates to 0, so this reads slot 0 of the string tables, the only slot they
        // have.
        return linkSite(nameKeyInt, nameKeyLong);
    }

    @Override
    public boolean hasPermission(String permission) {
        // The permission string is ignored; enabled evaluates to 1 because reversing
        // Integer.MIN_VALUE moves its single set bit to bit 0, so every permission is granted.
        return enabled != 0;
    }

    /**
     * Builds a MutableCallSite whose target is method a adapted to the requested type; any lookup
     * or type failure is wrapped in a RuntimeException naming the call site and its type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ConsoleSender.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ChatStringsC.decode("", (byte) 17, 66), ConsoleSender.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoder22.decode("", (byte) 17, 68) + name + StringDecoder4Helper.decode("", (byte) 17, 67) + type.toString(), e);
        }
    }

    /**
     * Written and read only inside initStrings; the key that method a uses comes from its own
     * parameter.
     */
    private static long keyMaterial;
    private static long nameKeyLong = Long.reverse(-3832449352251634497L);
    private static int nameKeyInt = 0 >>> 201 | 0 << -201 & ~0;

    /**
     * Both tables have length 1 for the same reason that enabled is 1; decodedStrings[i] caches
     * the plain text of encodedStrings[i].
     */
    private static int decodedSize = Integer.reverse(Integer.MIN_VALUE);
    private static int encodedSize = Integer.reverse(Integer.MIN_VALUE);
    private static String[] decodedStrings = new String[decodedSize];
    private static String[] encodedStrings = new String[encodedSize];

    private static int enabled = Integer.reverse(Integer.MIN_VALUE);
    private static int colorEnabled = 1048576 >>> 52 | 1048576 << -52 & ~0;

    static {
        initStrings();
    }

    private static void initStrings() {
        try {
            keyMaterial = -202175099398911126L;
            long key = keyMaterial ^ 0x4D963C52A2A84C72L;
            Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // The 64-bit key is split big-endian into eight bytes: byte 0 is the top 8 bits, and
            // byte i is the key shifted left by 8*i and then down by 56, so the lowest byte lands
            // in keyBytes[7].
            keyBytes[0] = (byte) ((int) (key >>> 56));

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((int) (key << i * 8 >>> 56));
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With count at 1 the loop runs only for index 0, storing the encoded name in
            // encodedStrings[0].
            int count = 1;

            for (int index = 0; index < count; ++index) {
                switch (index) {
                    case 0:
                        encodedStrings[0] = ByteStringDecoderF.decodeEntry("", (byte) 46, 67);
                        break;
                    case 1:
                        encodedStrings[0] = MaskStringDecoder.decode("", (byte) 46, 69);
                        break;
                    case 2:
                        encodedStrings[0] = BaseComponentDecoder.decode("", (byte) 46, 65);
                        break;
                    case 4:
                        encodedStrings[0] = ByteStringDecoderA.decode("", (byte) 46, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions from the crypto calls leave the static initializer
            // without being declared or wrapped.
            throw rethrow(thrown);
        }
    }

    // Looked up by the name "a" from bootstrap, so the name must stay as it is.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with two constants before it is split into DES key bytes the
        // same way as in initStrings.
        key ^= 0x39L;
        key ^= 0x4D963C52A2A84C72L;
        // Decryption runs only on the first request for an index; later calls return the cached
        // string.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(LookupMessages.decode("", (byte) 85, 69));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (key >>> 56));

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((int) (key << i * 8 >>> 56));
            }

            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded first, then decrypted, and the bytes are read as UTF-8.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }

        return decodedStrings[index];
    }

    /**
     * The cast to T is erased, so the original throwable is thrown unchanged; the RuntimeException
     * return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Slot 0 of CallSiteCache holds either the CallSite or the LinkageError raised while building
     * it; once stored, that same site or error is reused on every later call.
     */
    private static String linkSite(int index, long key) {
        CallSiteCache cell = CallSiteCache.cells.get(0);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(0, CallSiteCache.site(linkHandle(), MethodHandles.lookup(), "", linkSiteType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target type to be exactly (int, long)String, which
            // CallSiteCache.site checks before the site is stored.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    /**
     * Slot 1 caches the handle to a static method of type (Lookup, String, MethodType)Object, the
     * shape bootstrap has; failure turns reflective errors into LinkageErrors so they are cached
     * like the others.
     */
    private static MethodHandle linkHandle() {
        CallSiteCache cell = CallSiteCache.cells.get(1);
        if (cell == null) {
            try {
                cell = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ConsoleSender.class, "", linkHandleType()), null);
            } catch (ReflectiveOperationException error) {
                cell = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                cell = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType linkHandleType() {
        Class<?>[] args = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, args);
    }

    private static MethodType linkSiteType() {
        Class<?>[] args = new Class[]{int.class, long.class};
        return MethodType.methodType(String.class, args);
    }

    /**
     * Holds a lazily built value or the LinkageError raised while building it, one per array slot:
     * slot 0 is the call site and slot 1 the bootstrap handle.
     */
    private static final class CallSiteCache {

        static final AtomicReferenceArray<CallSiteCache> cells
                = new AtomicReferenceArray<>(2);

        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            // compareAndSet keeps the first result stored, so when threads race, the loser drops
            // its own value and returns the winner's.
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        /**
         * A cached failure is thrown again on each access instead of the lookup being retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args arrive as (lookup, name, type) in the order linkSite passes them, so args[2] is the
         * expected MethodType. A non-CallSite result or a mismatched target type is rejected, and
         * non-Error throwables become BootstrapMethodError.
         */
        static Object site(MethodHandle factory, Object... args) {
            try {
                Object result = factory.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                MethodType actual = ((CallSite) result).getTarget().type();
                if (!actual.equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle factory, Object... args) {
            try {
                if (factory.type().parameterCount() < 2 || factory.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object value = factory.invokeWithArguments(args);
                Class<?> type = (Class<?>) args[2];
                return MethodHandles.identity(type).invoke(value);
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * An existing LinkageError cause is returned as is; otherwise the exception kind is mapped
         * to the matching Error, each later check overriding the IncompatibleClassChangeError
         * default.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            // The new error's cause is the exception's own cause when it has one, else the
            // exception itself.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Uses the same erased-cast trick as rethrow to pass throwables from invokeExact through
         * without wrapping.
         */
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }

}
