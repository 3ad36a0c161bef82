/*
 * Wraps Java reflection so callers get declared methods, constructors and fields with
 * setAccessible already applied, plus OrNull variants that turn lookup or invocation failures into
 * null. The argument-error messages of findField and getFieldByIndex are built lazily through
 * method-handle call sites. linkMessage and linkIndexed link a call site from a bootstrap handle
 * and invoke its target with an int index and a long key. The private method a DES-decrypts and
 * caches one entry of a Base64 string table. The static initializer must allocate both string
 * arrays and fill the encrypted table before any such message is requested.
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

public class FieldAccessor {

    private static int zeroStart = (0 >>> 30 | 0 << ~30 + 1);

    /**
     * Each access flag is only compared with zero, and the result becomes the setAccessible
     * argument for its kind of member.
     */
    private static int methodAccessFlag = (64 >>> 166 | 64 << -166);
    private static int constructorAccessFlag = (65536 >>> 16 | 65536 << -16) & ~0;
    private static int fieldIndexAccessFlag = Integer.reverse(Integer.MIN_VALUE);
    private static int fieldAccessFlag = (32 >>> 37 | 32 << -37) & ~0;
    private static int findMethodAccessFlag = Integer.reverse(Integer.MIN_VALUE);
    private static int indexCounter = (0 >>> 12 | 0 << ~12 + 1);
    private static int zeroOffset = (0 >>> 13 | 0 << ~13 + 1) & ~0;
    /**
     * Sizes decryptedStrings, while stringCacheSize sizes encryptedStrings; every index passed to
     * a must fit both, or the array access throws ArrayIndexOutOfBoundsException.
     */
    private static int stringArraySize = Integer.reverse(1073741824);
    private static int stringCacheSize = (33554432 >>> 120 | 33554432 << ~120 + 1);
    /**
     * Base64 ciphertext entries written by initStrings and read by a.
     */
    private static String[] encryptedStrings;
    private static int errorFlagA = Integer.reverse(Integer.MIN_VALUE);
    private static int emptyIndex = Integer.reverse(0);
    private static int startIndex = (0 >>> 185 | 0 << -185);
    /**
     * Set inside initStrings, then XORed with a constant to form the DES key used there.
     */
    private static long cipherKeyBits;
    /**
     * Passed as the long argument to linkMessage, while seedLow ^ seedHigh is the long argument
     * given to linkIndexed.
     */
    private static long keyHigh = Long.reverse(8615901804944568905L);
    private static long seedLow = Long.reverse(7318865112261866057L);
    private static long seedHigh = Long.reverse(1297036692682702848L);
    /**
     * Caches plaintext per index; a null slot means that entry has not been decrypted yet.
     */
    private static String[] decryptedStrings;

    static {
        // Both arrays are allocated before initStrings runs because it writes into
        // encryptedStrings.
        decryptedStrings = new String[stringArraySize];
        encryptedStrings = new String[stringCacheSize];
        initStrings();
    }

    /**
     * Only NoSuchMethodException is turned into null; any other exception from the lookup
     * propagates.
     */
    @Nullable
    public static Method getMethodOrNull(Class<?> clazz, String methodName, Class<?>... types) {
        Method method;
        try {
            method = FieldAccessor.getAccessibleMethod(clazz, methodName, types);
        } catch (NoSuchMethodException noSuchMethodException) {
            return null;
        }
        return method;
    }

    /**
     * Scans only methods declared by clazz itself, not inherited ones, and treats a null name or
     * return type as a wildcard. Parameter types must match exactly and in order. The first match
     * wins, but getDeclaredMethods returns methods in no guaranteed order, so several matches make
     * the result unpredictable.
     */
    @Nullable
    public static Method findMethod(Class<?> clazz, @Nullable String methodName, @Nullable Class<?> returnType, Class<?>... types) {
        Method[] methodArray = clazz.getDeclaredMethods();
        int n = methodArray.length;
        int n2 = zeroStart;
        while (n2 < n) {
            Method method = methodArray[n2];
            if ((methodName == null || method.getName().equals(methodName)) && (returnType == null || method.getReturnType().equals(returnType)) && Arrays.equals(method.getParameterTypes(), types)) {
                method.setAccessible(findMethodAccessFlag != 0);
                return method;
            }
            ++n2;
        }
        return null;
    }

    /**
     * Builds a DES decryption cipher from cipherKeyBits and then fills encryptedStrings; any
     * failure escapes unchanged through rethrow and aborts class initialization.
     */
    private static void initStrings() {
        try {
            cipherKeyBits = -7904808112032609882L;
            long l = cipherKeyBits ^ 0x8C592E6B962D9917L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] byArray = new byte[8];
            // Key bytes are big-endian: byte 0 is the top 8 bits of l, and byte n comes from
            // shifting l left by n*8 and then right by 56, so n = 1 yields bits 55..48.
            byArray[0] = (byte)(l >>> 56);
            int n = 1;
            while (n < 8) {
                byArray[n] = (byte)(l << n * 8 >>> 56);
                ++n;
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
            // n2 bounds the passes through the switch; with n2 = 1 the loop makes a single pass,
            // case 0, which fills entries 0 and 1.
            int n2 = 1;
            n = 0;
            while (n < n2) {
                switch (n) {
                    case 0: {
                        encryptedStrings[0] = StringDecoder25.decode("", (byte) 110, 68);
                        encryptedStrings[1] = ChatStringsC.decode("", (byte) 110, 68);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = ChatMotd.decode("", (byte) 110, 66);
                        encryptedStrings[1] = Base64Decoder.decode("", (byte) 110, 70);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = StringDecoderC.decode("", (byte) 110, 66);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = StringDecoderThirteen.decode("", (byte) 110, 70);
                    }
                }
                ++n;
            }
        } catch (Throwable throwable) {
            // The generic rethrow lets a checked exception leave the static initializer as is; the
            // JVM then wraps any non-Error in ExceptionInInitializerError.
            throw FieldAccessor.rethrow(throwable);
        }
    }

    /**
     * A null method, an access failure, or an exception thrown by the target, which arrives
     * wrapped in InvocationTargetException, all yield null. An IllegalArgumentException caused by
     * wrong argument types still propagates.
     */
    @Nullable
    public static <T> T invokeOrNull(Method method, Object object, Object ... objectArray) {
        if (method != null) {
            try {
                return FieldAccessor.invokeMethod(method, object, objectArray);
            } catch (InvocationTargetException | IllegalAccessException | ClassCastException throwable) {
                return null;
            }
        }
        return null;
    }

    /**
     * Looks up only a constructor declared by clazz, with exactly the given parameter types, and
     * returns it as Constructor<T> through an unchecked conversion.
     */
    public static <T> Constructor<T> getAccessibleConstructor(Class<?> clazz, Class<?> ... clsArray) throws NoSuchMethodException {
        Constructor constructor = clazz.getDeclaredConstructor(clsArray);
        constructor.setAccessible(constructorAccessFlag != 0);
        return constructor;
    }

    /**
     * Returns the n-th declared field of any type, counting from 0, or null when n is past the
     * end.
     */
    @Nullable
    public static Field getFieldAt(Class<?> clazz, int n) {
        return FieldAccessor.getFieldByIndex(clazz, null, n);
    }

    /**
     * Searches only fields declared by clazz itself; superclass fields raise NoSuchFieldException.
     */
    public static Field getAccessibleField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(fieldAccessFlag != 0);
        return field;
    }

    /**
     * A missing constructor gives null; a SecurityException from the lookup still propagates.
     */
    @Nullable
    public static <T> Constructor<T> getConstructorOrNull(Class<?> clazz, Class<?> ... clsArray) {
        try {
            return FieldAccessor.getAccessibleConstructor(clazz, clsArray);
        } catch (ClassCastException | NoSuchMethodException throwable) {
            return null;
        }
    }

    /**
     * Passes a null receiver, which Method.invoke ignores for static methods; an instance method
     * throws NullPointerException instead.
     */
    public static <T> T invokeStatic(Method method, Object ... objectArray) throws IllegalAccessException, InvocationTargetException {
        return FieldAccessor.invokeMethod(method, null, objectArray);
    }

    // Bootstrap that binds a call site to the static method named "a" of this class.
    private static Object bootstrapMethod(MethodHandles.Lookup lookup, String s, MethodType methodType) {
        Object object;
        try {
            // The resolved static handle is adapted with asType to the call site's requested type
            // and wrapped in a MutableCallSite.
            object = new MutableCallSite(lookup.findStatic(FieldAccessor.class, new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(MaskStringDecoder.decode("", (byte) 26, 68), FieldAccessor.class.getClassLoader())).asType(methodType));
        } catch (Exception exception) {
            // Any lookup or adaptation failure is rethrown with the call name and method type
            // appended to the message.
            throw new RuntimeException(ErrorMessages.decode("", (byte) 26, 66) + s + ChatCommands.decode("", (byte) 26, 66) + methodType.toString(), exception);
        }
        return object;
    }

    /**
     * Same null-on-failure contract as invokeOrNull, but without a receiver.
     */
    public static <T> T invokeStaticOrNull(Method method, Object ... objectArray) {
        if (method != null) {
            try {
                return FieldAccessor.invokeStatic(method, objectArray);
            } catch (InvocationTargetException | IllegalAccessException | ClassCastException throwable) {
                return null;
            }
        }
        return null;
    }

    /**
     * Exact-signature lookup among declared methods only; inherited methods throw
     * NoSuchMethodException.
     */
    public static Method getAccessibleMethod(Class<?> clazz, String methodName, Class<?> ... clsArray) throws NoSuchMethodException {
        Method method = clazz.getDeclaredMethod(methodName, clsArray);
        method.setAccessible(methodAccessFlag != 0);
        return method;
    }

    // Looked up by the name "a" from bootstrapMethod.
    private static String a(int index, long keyHigh) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The decryption key depends on the caller's long, XORed with two constants, so each index
        // must be requested with its matching key.
        long keyLow = keyHigh ^ 0x48L ^ 0x8C592E6B962D9917L;
        // Decryption happens on the first request for an index; later calls return the cached
        // string without touching the cipher.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(BaseComponentDecoder.decode("", (byte) 110, 69));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyLow >>> 56);
            int n = 1;
            while (n < 8) {
                keyBytes[n] = (byte) (keyLow << n * 8 >>> 56);
                ++n;
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded, decrypted, then read as UTF-8.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * The cast to T is unchecked, so a type mismatch appears as ClassCastException at the caller's
     * assignment, not here.
     */
    public static <T> T invokeMethod(Method method, Object object, Object... objectArray) throws IllegalAccessException, InvocationTargetException {
        return (T) method.invoke(object, objectArray);
    }

    /**
     * Tries the names in order and returns the first one that clazz declares, with accessibility
     * set. If none match it returns null. An empty name list is rejected with a message produced
     * through linkMessage.
     */
    @Nullable
    public static Field findField(Class<?> clazz, String ... fieldNames) {
        if (fieldNames.length == 0) {
            throw new IllegalArgumentException(FieldAccessor.linkMessage(errorFlagA, keyHigh));
        }
        String[] stringArray = fieldNames;
        int n = stringArray.length;
        int n2 = startIndex;
        while (n2 < n) {
            String stringLiteral = stringArray[n2];
            try {
                return FieldAccessor.getAccessibleField(clazz, stringLiteral);
            } catch (NoSuchFieldException noSuchFieldException) {
                ++n2;
                continue;
            }
        }
        return null;
    }

    /**
     * n counts only fields that pass the type filter. A null filter counts every field. An
     * Object.class filter keeps only fields declared exactly as Object. Any other filter skips
     * fields typed Object and keeps those assignable to it. For example, with fields Object a,
     * Integer b, String c and Long d and a filter of Number.class, b is index 0 and d is index 1,
     * so n = 1 returns d. A negative n throws.
     */
    @Nullable
    public static Field getFieldByIndex(Class<?> clazz, @Nullable Class<?> clazz2, int n) {
        if (n < 0) {
            throw new IllegalArgumentException(FieldAccessor.linkIndexed(emptyIndex, seedLow ^ seedHigh) + n);
        }
        Field[] fieldArray = clazz.getDeclaredFields();
        if (fieldArray.length > 0) {
            int n2 = indexCounter;
            Field[] fieldArray2 = fieldArray;
            int n3 = fieldArray2.length;
            for (int n4 = zeroOffset; n4 < n3; n4++) {
                Field field = fieldArray2[n4];
                if (clazz2 != null) {
                    Class<?> type = field.getType();
                    if (clazz2 == Object.class ? type != Object.class : type == Object.class || !clazz2.isAssignableFrom(type)) {
                        continue;
                    }
                }
                if (n2 == n) {
                    field.setAccessible(fieldIndexAccessFlag != 0);
                    return field;
                }
                ++n2;
            }
        }
        return null;
    }

    /**
     * Generic throw that the compiler treats as unchecked, so any throwable leaves unchanged; the
     * return type only allows the call to be written as throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Cell 0 caches the linked call site. A LinkageError during linking is cached as well, so
     * later calls rethrow it without retrying. The target is then called with invokeExact, which
     * needs the exact (int, long)String type from stringLinkType. Anything it throws passes
     * through unwrapped.
     */
    private static String linkMessage(int n, long l) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(FieldAccessor.bootstrapHandle(), MethodHandles.lookup(), "", FieldAccessor.stringLinkType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 1 caches the bootstrap handle shared by both linkers. Reflective lookup failures are
     * converted to LinkageError by failure and cached, so the lookup runs at most once unless a
     * race installs another result first.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(FieldAccessor.class, "", FieldAccessor.bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)callSiteLinkage.get();
    }

    /**
     * (Lookup, String, MethodType)Object, the same shape as bootstrapMethod.
     */
    private static MethodType bootstrapType() {
        Class<?>[] classArray = new Class[3];
        classArray[0] = MethodHandles.Lookup.class;
        classArray[1] = String.class;
        classArray[2] = MethodType.class;
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * (int, long)String, matching both a and the invokeExact calls; site rejects a call site whose
     * target type differs.
     */
    private static MethodType stringLinkType() {
        Class<?>[] classArray = new Class[2];
        classArray[0] = Integer.TYPE;
        classArray[1] = Long.TYPE;
        return MethodType.methodType(String.class, classArray);
    }

    /**
     * Identical to linkMessage but cached in cell 2, so its call site is linked and cached
     * separately.
     */
    private static String linkIndexed(int n, long l) {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(2);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(FieldAccessor.bootstrapHandle(), MethodHandles.lookup(), "", FieldAccessor.stringLinkType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteLinkage.get()).getTarget().invokeExact(n, l);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Holds either a linked value or the LinkageError that prevented it; get rethrows the error on
     * every access.
     */
    private static final class CallSiteLinkage {

        /**
         * Slots 0 and 2 hold call sites and slot 1 the bootstrap handle; a null slot means not yet
         * linked.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * compareAndSet installs only into an empty slot, so threads racing to link all end up
         * with the first stored entry.
         */
        static CallSiteLinkage keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new CallSiteLinkage(object, linkageError));
            return cells.get(n);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and requires a CallSite whose target
         * type equals objectArray[2]. Errors pass through as is, and other throwables become
         * BootstrapMethodError.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)object).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a handle with at least two parameters whose first is Lookup; its result is
         * passed through an identity handle of the class given in objectArray[2], which casts it
         * to that type.
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError, and an existing LinkageError
         * cause is returned as is. For example, a NoSuchMethodException with no cause becomes a
         * NoSuchMethodError with the same message, whose cause is that exception. Types with no
         * specific mapping become IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * Same unchecked-throw helper as rethrow, used to pass call-site failures through
         * unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
