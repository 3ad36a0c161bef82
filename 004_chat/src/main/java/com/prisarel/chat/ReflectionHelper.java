/*
 * Wraps Java reflection lookups of constructors, methods and fields, making each found member
 * accessible, and the find variants return null instead of throwing when nothing matches. The
 * accessibility flags and scan start indexes are static fields set in the static initializer,
 * which runs before any lookup and also sizes two string tables and fills the encrypted one. Two
 * error messages come from call sites that are built lazily and cached in a three-slot atomic
 * array of LinkageCell, each slot holding either a value or a LinkageError. The invoke helpers
 * delegate to Method.invoke, and the invokeSafely variants turn invocation failures into null.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ReflectionHelper {

    /**
     * Per-index cache of decrypted text filled by a; its length is stringCacheSize, so valid
     * indexes are 0 and 1.
     */
    private static String[] stringCache;

    /**
     * Set to 1 in the static block, so findFieldOfType passes true to setAccessible.
     */
    private static int  fieldIndexAccessible;

    private static long messageSeed;

    private static int  fieldNameStart;

    private static int  constructorAccessible;

    private static int  methodScanStart;

    private static int  methodAccessible;

    private static int  fieldScanStart;

    private static int  stringCacheSize;
    private static long cipherKeySeed;

    private static int  encryptedCacheSize;

    private static int  emptyNamesKey;

    private static String[] encryptedStrings;

    /**
     * Integer.reverse moves bit 31 to bit 0, giving 1, so getAccessibleMethod passes true to
     * setAccessible.
     */
    private static int  declaredMethodAccessible = Integer.reverse(Integer.MIN_VALUE);

    private static long emptyNamesSeed;

    private static int  negativeIndexKey;

    private static int  declaredFieldAccessible;

    static {
        // Int shifts use only the low five bits of the distance, and 0 shifted either way stays 0,
        // so findMethod starts scanning at index 0.
        methodScanStart = (0 >>> 183 | 0 << ~183 + 1) & ~0;
        // 119 & 31 is 23, so 2^23 >>> 23 is 1, while ~119+1 is -119, whose low bits give a left
        // shift of 9 that pushes the bit past bit 31 to 0; the OR is 1.
        methodAccessible = 8388608 >>> 119 | 8388608 << ~119 + 1;
        negativeIndexKey = 0 >>> 215 | 0 << -215;
        messageSeed = Long.reverse(4684582015010618878L);
        fieldScanStart = (0 >>> 121 | 0 << ~121 + 1) & ~0;
        // 178 & 31 is 18, so 2^18 >>> 18 is 1, and -178 & 31 is 14, so the left shift moves the
        // bit out to 0; the result is 1.
        fieldIndexAccessible = (262144 >>> 178 | 262144 << -178) & ~0;
        emptyNamesKey = Integer.reverse(Integer.MIN_VALUE);
        emptyNamesSeed = Long.reverse(4684582015010618878L);
        fieldNameStart = 0 >>> 127 | 0 << -127;
        declaredFieldAccessible = Integer.reverse(Integer.MIN_VALUE);
        // MIN_VALUE >>> 31 is 1, and ~127+1 is -127, a left shift of 1 that drops the sign bit to
        // 0; the result is 1.
        constructorAccessible = Integer.MIN_VALUE >>> 127 | Integer.MIN_VALUE << ~127 + 1;
        // Reversing 2^30 gives 2^1, so both string tables hold two entries.
        stringCacheSize = Integer.reverse(1073741824);
        encryptedCacheSize = Integer.reverse(1073741824);
        stringCache = new String[stringCacheSize];
        encryptedStrings = new String[encryptedCacheSize];
        // Must come after both arrays are allocated because it writes into encryptedStrings.
        initEncryptedStrings();
    }

    @Nullable
    public static <T> Constructor<T> findConstructor(Class<?> clazz, Class<?>... parameterTypes) {
        try {
            return getAccessibleConstructor(clazz, parameterTypes);
        } catch (NoSuchMethodException | ClassCastException ignored) {
            // ignored
        }
        return null;
    }

    /**
     * Passes a null receiver, which Method.invoke ignores for static methods; the result is cast
     * unchecked to whatever T the caller expects.
     */
    public static <T> T invokeStatic(Method staticMethods, Object... args) throws IllegalAccessException, InvocationTargetException {
        return invokeMethod(staticMethods, null, args);
    }

    @Nullable
    public static Field findFieldOfType(Class<?> clazz, @Nullable Class<?> type, int index) {
        if (index < 0) {
            // A negative index is rejected before scanning, with the message text supplied by
            // offsetMessage.
            throw new IllegalArgumentException(offsetMessage(negativeIndexKey, messageSeed) + index);
        }

        Field[] fields = clazz.getDeclaredFields();
        if (fields.length > 0) {
            int found = fieldScanStart;
            for (Field field : fields) {
                if (type != null) {
                    Class<?> fieldType = field.getType();
                    // For Object.class only fields declared exactly as Object match; for any other
                    // type a field matches if it is assignable to type and not itself Object. For
                    // example, type Number matches Integer and Number fields but skips an Object
                    // field.
                    if (type == Object.class ? fieldType != Object.class : !(fieldType != Object.class && type.isAssignableFrom(fieldType))) {
                        continue;
                    }
                }
                if (found == index) {
                    field.setAccessible(fieldIndexAccessible != 0);
                    return field;
                }
                found++;
            }
        }
        return null;
    }

    /**
     * Only methods declared directly on clazz are found, not inherited ones, and
     * NoSuchMethodException reaches the caller.
     */
    public static Method getAccessibleMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {
        Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(declaredMethodAccessible != 0);
        return method;
    }

    // Decrypts and caches an encrypted string; resolved reflectively by its name "a"
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Derives a 64-bit key from seed; the decrypted text is computed once per index and
        // reused, so later calls with another seed get the cached value.
        long key = seed ^ 0x47L ^ 0xAB78E22FA2BC4777L;
        if (stringCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(StringDecoder2.decode("", (byte) 19, 70));
            }
            // The key is split big-endian: byte 0 takes the top eight bits and byte i the top
            // eight bits left after shifting out i bytes, so 0x0102030405060708 yields bytes 01
            // through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            int byteIndex = 1;
            while (byteIndex < 8) {
                keyBytes[byteIndex] = (byte) (key << byteIndex * 8 >>> 56);
                ++byteIndex;
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the 8-byte IV matches the DES block size.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64-decoded, decrypted, read as UTF-8 and cached for this
            // index.
            stringCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return stringCache[index];
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> Constructor<T> getAccessibleConstructor(Class<?> clazz, Class<?>... parameterTypes) throws NoSuchMethodException {
        // The raw Constructor is returned as Constructor<T> without a check, so a wrong T shows up
        // only when the caller uses the result.
        Constructor constructor = clazz.getDeclaredConstructor(parameterTypes);
        constructor.setAccessible(constructorAccessible != 0);
        return constructor;
    }

    @Nullable
    public static Field findField(Class<?> clazz, int index) {
        return findFieldOfType(clazz, null, index);
    }

    /**
     * Checked exceptions from Method.invoke propagate, and an unchecked cast to T means a wrong
     * type fails at the caller's assignment.
     */
    public static <T> T invokeMethod(Method method, Object obj, Object... args) throws IllegalAccessException, InvocationTargetException {
        return (T) method.invoke(obj, args);
    }

    /**
     * Any failure, including checked crypto exceptions, is rethrown unchecked through sneakyThrow,
     * which makes the static initializer and therefore the class load fail.
     */
    private static void initEncryptedStrings() {
        try {
            cipherKeySeed = 9204275390898454725L;
            long key = cipherKeySeed ^ 0xAB78E22FA2BC4777L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            int byteIndex = 1;
            while (byteIndex < 8) {
                keyBytes[byteIndex] = (byte) (key << byteIndex * 8 >>> 56);
                ++byteIndex;
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With count set to 1 the loop runs once, for i equal to 0, and that case fills both
            // slots of the two-entry table.
            int count = 1;
            for (int i = 0; i < count; ++i) {
                switch (i) {
                    case 0: {
                        encryptedStrings[0] = LabelCodec.decode("", (byte) 32, 65);
                        encryptedStrings[1] = MessageCodec.decode("", (byte) 32, 68);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = StringDecoder16.decodeEntry("", (byte) 32, 69);
                        encryptedStrings[1] = StringDecoderO.decode("", (byte) 32, 65);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = StringDecoder17.decode("", (byte) 32, 65);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = StringDecoderD.decode("", (byte) 32, 65);
                        break;
                    }
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static Field getAccessibleField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(declaredFieldAccessible != 0);
        return field;
    }

    /**
     * Returns null for a null method or when the call fails with one of the three caught
     * exceptions; other runtime exceptions still propagate.
     */
    public static <T> T invokeSafely(Method method, Object... args) {
        if (method != null) {
            try {
                return invokeStatic(method, args);
            } catch (InvocationTargetException | IllegalAccessException | ClassCastException ignored) {
                // ignored
            }
        }
        return null;
    }

    /**
     * Finds a static method of this class by a name built from a one-byte array and a descriptor
     * decoded at run time, adapts it to the requested call-site type and wraps it in a
     * MutableCallSite; any failure becomes a RuntimeException naming the call-site name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ReflectionHelper.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder13.decode("", (byte) 24, 66), ReflectionHelper.class.getClassLoader())).asType(type));
        } catch (Exception ex) {
            throw new RuntimeException(StringDecoder16.decodeMessage("", (byte) 24, 68) + name + DescriptorDecoder.decode("", (byte) 24, 67) + type.toString(), ex);
        }
    }

    @Nullable
    public static <T> T invokeSafelyOn(Method method, Object obj, Object... args) {
        if (method != null) {
            try {
                return invokeMethod(method, obj, args);
            } catch (InvocationTargetException | IllegalAccessException | ClassCastException ignored) {
                // ignored
            }
        }
        return null;
    }

    @Nullable
    public static Method findMethod(Class<?> clazz, @Nullable String methodName, @Nullable Class<?> returnType, Class<?>... parameterTypes) {
        Method[] methods = clazz.getDeclaredMethods();
        int count = methods.length;
        int index = methodScanStart;
        while (index < count) {
            Method method = methods[index];
            if ((methodName == null || method.getName().equals(methodName)) &&
                    (returnType == null || method.getReturnType().equals(returnType)) &&
                    Arrays.equals(method.getParameterTypes(), parameterTypes)) {
                method.setAccessible(methodAccessible != 0);
                return method;
            }
            ++index;
        }
        return null;
    }

    @Nullable
    public static Field findFirstField(Class<?> clazz, String... possibleFieldNames) {
        if (possibleFieldNames.length == 0) {
            throw new IllegalArgumentException(codeMessage(emptyNamesKey, emptyNamesSeed));
        }

        String[] fieldNameArray = possibleFieldNames;
        int count = fieldNameArray.length;
        int index = fieldNameStart;
        while (index < count) {
            String possibleFieldName = fieldNameArray[index];
            try {
                return getAccessibleField(clazz, possibleFieldName);
            } catch (NoSuchFieldException noSuchFieldException) {
                ++index;
            }
        }

        return null;
    }

    @Nullable
    public static Method findDeclaredMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        try {
            return getAccessibleMethod(clazz, methodName, parameterTypes);
        } catch (NoSuchMethodException ignored) {
            // ignored
        }
        return null;
    }

    /**
     * The cast to T is erased, so a checked throwable leaves without being declared; the
     * RuntimeException return type only lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Builds the call site for slot 0 on first use through bootstrapHandle, caches either it or
     * the LinkageError, then invokes its target with the two arguments; once a failure is cached,
     * every later call rethrows that same error.
     */
    private static String offsetMessage(int offset, long cacheKey) {
        LinkageCell linkageCell = LinkageCell.cells.get(0);
        if (linkageCell == null) {
            try {
                Object object = LinkageCell.bootstrap(ReflectionHelper.bootstrapHandle(), MethodHandles.lookup(), "", ReflectionHelper.messageType());
                linkageCell = LinkageCell.keep(0, object, null);
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the exact static signature (int, long) returning String, which the
            // cast and argument types give to match messageType.
            return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(offset, cacheKey);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * Slot 1 caches the bootstrap handle; reflective lookup failures are converted to a
     * LinkageError by failure before being stored.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell linkageCell = LinkageCell.cells.get(1);
        if (linkageCell == null) {
            try {
                MethodHandle methodHandle = MethodHandles.lookup().findStatic(ReflectionHelper.class, "", ReflectionHelper.bootstrapType());
                linkageCell = LinkageCell.keep(1, methodHandle, null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linkageCell = LinkageCell.keep(1, null, LinkageCell.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linkageCell.get();
    }

    /**
     * Signature (Lookup, String, MethodType) returning Object, the shape of an invokedynamic
     * bootstrap method.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Signature (int, long) returning String, used both as the call-site type and for invokeExact.
     */
    private static MethodType messageType() {
        Class<?>[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same lazy build-and-cache pattern as offsetMessage, using slot 2.
     */
    private static String codeMessage(int code, long hash) {
        LinkageCell linkageCell = LinkageCell.cells.get(2);
        if (linkageCell == null) {
            try {
                Object object = LinkageCell.bootstrap(ReflectionHelper.bootstrapHandle(), MethodHandles.lookup(), "", ReflectionHelper.messageType());
                linkageCell = LinkageCell.keep(2, object, null);
            }
            catch (LinkageError linkageError) {
                linkageCell = LinkageCell.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(code, hash);
        }
        catch (Throwable throwable) {
            throw LinkageCell.pass(throwable);
        }
    }

    /**
     * One-shot holder for either a value or a LinkageError; slot 0 serves offsetMessage, slot 1
     * the bootstrap handle and slot 2 codeMessage.
     */
    private static final class LinkageCell {

        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(3);

        final Object value;

        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int index, Object value, LinkageError error) {
            // compareAndSet keeps whichever cell was stored first; a racing thread's cell is
            // dropped and both return the winner, so all callers see one result.
            cells.compareAndSet(index, null, new LinkageCell(value, error));
            return cells.get(index);
        }

        Object get() {
            // A stored error is rethrown on every read rather than retrying the lookup.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the handle with lookup, name and type; the result must be a CallSite whose
         * target type equals arguments[2]. Errors pass through unchanged, and any other throwable
         * is wrapped in BootstrapMethodError.
         */
        static Object bootstrap(MethodHandle handle, Object... arguments) {
            try {
                Object result = handle.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            }
            catch (Error throwable) {
                throw throwable;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle handle, Object... arguments) {
            try {
                // The handle must take at least two parameters with a Lookup first, the shape of a
                // bootstrap method.
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passing the result through identity for the class in arguments[2] converts it to
                // that type, failing if it does not fit.
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(handle.invokeWithArguments(arguments));
            }
            catch (Error throwable) {
                throw throwable;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError subtype, defaulting to
         * IncompatibleClassChangeError; a cause that is already a LinkageError is returned as is,
         * otherwise the new error's cause is the original cause or the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            LinkageError linkageError;
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError)exception.getCause();
            }
            linkageError = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(exception.getMessage());
            }
            linkageError.initCause(exception.getCause() == null ? exception : exception.getCause());
            return linkageError;
        }

        /**
         * Same unchecked rethrow as sneakyThrow, used by the message methods so their call-site
         * failures escape unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T)throwable;
        }
    }

}
