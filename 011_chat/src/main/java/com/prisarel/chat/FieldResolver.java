/*
 * Finds declared methods, constructors and fields by name, parameter types, return type or
 * position, marks them accessible, and invokes methods either with failures propagated or with
 * failures turned into null. A type-filtered field search counts only the matching fields, so its
 * index picks the n-th match rather than the n-th declared field. Argument-error messages come
 * through a lazily linked MutableCallSite whose target decrypts one stringTable entry with a DES
 * cipher and caches the result. Linkage results are published once per slot in an atomic array, so
 * concurrent first callers share one call site or one stored error. The static initializer fills
 * stringTable when the class is initialized, before any lookup can need a message.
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
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FieldResolver {

    public static Method findDeclaredMethod(Class<?> clazz, String methodName, Class<?> ... types) throws NoSuchMethodException {
        // getDeclaredMethod sees only methods declared on clazz itself, not inherited ones, and
        // throws NoSuchMethodException rather than returning null when nothing matches.
        Method method = clazz.getDeclaredMethod(methodName, types);
        // The flag passed is true exactly when accessible is nonzero;
        // Integer.reverse(Integer.MIN_VALUE) moves the sign bit to bit 0, giving 1, so private
        // methods become callable.
        method.setAccessible(accessible != 0);
        return method;
    }

    public static <T> T invokeMethod(Method method, Object ... args) throws IllegalAccessException, InvocationTargetException {
        // A null target only works for static methods; for an instance method, Method.invoke
        // throws NullPointerException.
        return invokeMethodOn(method, null, args);
    }

    public static <T> T invokeMethodOn(Method method, Object target, Object ... args) throws IllegalAccessException, InvocationTargetException {
        // The cast to T is unchecked because of erasure, so a wrong result type surfaces as
        // ClassCastException at the caller's assignment, not here.
        return (T) method.invoke(target, args);
    }

    public static <T> T invokeQuietly(Method method, Object ... args) {
        // A null method, for example a failed findMethodByName result, yields null instead of an
        // exception, so lookups and calls can be chained.
        if (method == null) {
            return null;
        }
        try {
            return invokeMethod(method, args);
        } catch (InvocationTargetException | IllegalAccessException | ClassCastException e) {
            // Only these checked failures and ClassCastException become null;
            // IllegalArgumentException for bad arguments and NullPointerException for an instance
            // method still propagate.
            return null;
        }
    }

    @Nullable
    public static <T> T invokeQuietlyOn(Method method, Object target, Object ... args) {
        if (method == null) {
            return null;
        }
        try {
            return invokeMethodOn(method, target, args);
        } catch (InvocationTargetException | IllegalAccessException | ClassCastException e) {
            return null;
        }
    }

    public static <T> Constructor<T> getAccessibleConstructor(Class<?> clazz, Class<?> ... parameterTypes) throws NoSuchMethodException {
        Constructor<T> constructor = (Constructor<T>) clazz.getDeclaredConstructor(parameterTypes);
        // Reflection throws NoSuchMethodException when no constructor has exactly these parameter
        // types; the returned Constructor is then made accessible so private constructors can be
        // used.
        constructor.setAccessible(constructorAccessible != 0);
        return constructor;
    }

    public static Field getAccessibleField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        // Only fields declared directly on clazz are found; inherited fields raise
        // NoSuchFieldException.
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(namedFieldAccessible != 0);
        return field;
    }

    @Nullable
    public static Method findMethodByName(Class<?> clazz, String name, Class<?>... args) {
        try {
            return findDeclaredMethod(clazz, name, args);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    @Nullable
    public static Method findMethodByReturnType(Class<?> clazz, @Nullable String methodNameHint, @Nullable Class<?> hint, Class<?>... types) {
        // Methods are scanned in the order getDeclaredMethods returns, which the platform does not
        // guarantee, so when several methods pass every filter, which one wins is unspecified.
        Method[] methodArray = clazz.getDeclaredMethods();
        int length = methodArray.length;
        // methodScanStart evaluates to 0 (shifting 0 either way stays 0), so every declared method
        // is checked.
        for (int i = methodScanStart; i < length; i++) {
            Method method = methodArray[i];
            // A null name hint disables name filtering; otherwise names must match exactly.
            if (methodNameHint != null && !method.getName().equals(methodNameHint)) {
                continue;
            }
            // Return types are compared with equals, so a method returning a subtype of hint does
            // not match.
            if (hint != null && !method.getReturnType().equals(hint)) {
                continue;
            }
            // Parameter types must match exactly and in order; an empty types array matches only
            // no-argument methods.
            if (Arrays.equals(method.getParameterTypes(), types)) {
                // methodAccessible is 1: 536870912 >>> 29 gives 1, and 536870912 << 3 overflows to
                // 0.
                method.setAccessible(methodAccessible != 0);
                return method;
            }
        }
        return null;
    }

    @Nullable
    public static <T> Constructor<T> findConstructor(Class<?> clazz, Class<?>... paramTypes) {
        try {
            return getAccessibleConstructor(clazz, paramTypes);
        } catch (NoSuchMethodException | ClassCastException e) {
            return null;
        }
    }

    @Nullable
    public static Field findFieldByIndex(Class<?> clazz, int index) {
        // With a null type hint every declared field counts, so index 2 means the third field in
        // declaration-array order.
        return findFieldByTypeAndIndex(clazz, null, index);
    }

    @Nullable
    public static Field findFieldByTypeAndIndex(Class<?> clazz, @Nullable Class<?> classHint, int classIdx) {
        // Negative indexes are rejected up front; the message is a decrypted prefix followed by
        // the bad index.
        if (classIdx < 0) {
            throw new IllegalArgumentException(decryptLinkedAlt(indexOffset, seedLong) + classIdx);
        }
        Field[] fieldArray = clazz.getDeclaredFields();
        if (fieldArray.length > 0) {
            // idx counts matching fields seen so far; fieldIndex evaluates to 0, so classIdx is
            // zero-based among matches.
            int idx = fieldIndex;
            Field[] fields = fieldArray;
            int length = fields.length;
            // Example: fields String a, Object b, String c with hint CharSequence and classIdx 1:
            // a matches at idx 0 and idx becomes 1, b is skipped as Object, and c matches at idx
            // 1, so c is returned.
            for (int i = fieldScanStart; i < length; i++) {
                Field field = fields[i];
                if (classHint != null) {
                    Class<?> fieldType = field.getType();
                    if (classHint == Object.class) {
                        // Only fields declared exactly as Object match an Object hint
                        if (fieldType != Object.class) {
                            continue;
                        }
                    } else {
                        // For any non-Object hint, fields declared as Object are excluded even
                        // though Object could hold a matching value.
                        if (fieldType == Object.class) {
                            continue;
                        }
                        // Subtypes match: with hint CharSequence, String fields count.
                        if (!classHint.isAssignableFrom(fieldType)) {
                            continue;
                        }
                    }
                }

                if (idx == classIdx) {
                    field.setAccessible(fieldAccessible != 0);
                    return field;
                }
                // idx advances only for fields that passed the type filter, so non-matching fields
                // never shift the count.
                idx++;
            }
        }
        // Also reached when the class declares no fields or classIdx is at least the number of
        // matching fields.
        return null;
    }

    @Nullable
    public static Field findFieldByNames(Class<?> clazz, String... fieldNames) {
        if (fieldNames.length == 0) {
            // At least one candidate name is required; the message text comes from the decryption
            // path.
            throw new IllegalArgumentException(decryptLinked(messageIndex, keyA ^ keyB));
        }
        String[] names = fieldNames;
        int length = names.length;
        // searchStart evaluates to 0, so names are tried from the first.
        int index = searchStart;
        while (index < length) {
            String fieldName = names[index];
            try {
                // The first name that exists wins. With names "x", "y" and only y declared, x
                // throws, index advances, and y is returned.
                return getAccessibleField(clazz, fieldName);
            } catch (NoSuchFieldException e) {
                index += 1;
            }
        }
        // Reached only when no candidate name exists on clazz.
        return null;
    }

    private static String decryptLinked(int index, long nonce) {
        try {
            // Slot 0 caches this method's call site; slot 2 serves decryptLinkedAlt, so the two
            // link independently.
            CallSiteLinkage cell = CallSiteLinkage.cells.get(0);
            if (cell == null) {
                try {
                    // The bootstrap handle is invoked with a lookup, a name and the (int,
                    // long)String type; keep stores the site only if no other thread stored one
                    // first.
                    cell = CallSiteLinkage.keep(0, CallSiteLinkage.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            decryptType()
                    ), null);
                } catch (LinkageError e) {
                    // A linkage failure is stored as well, so every later call rethrows the same
                    // error instead of retrying.
                    cell = CallSiteLinkage.keep(0, null, e);
                }
            }
            // invokeExact requires the call to match (int, long)String exactly, which the cast to
            // String and primitive arguments provide.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, nonce);
        } catch (Throwable throwable) {
            // pass rethrows any Throwable, checked ones included, without wrapping.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptLinkedAlt(int index, long nonce) {
        try {
            CallSiteLinkage cell = CallSiteLinkage.cells.get(2);
            if (cell == null) {
                try {
                    cell = CallSiteLinkage.keep(2, CallSiteLinkage.site(
                            linkedHandle(),
                            MethodHandles.lookup(),
                            "",
                            decryptType()
                    ), null);
                } catch (LinkageError e) {
                    cell = CallSiteLinkage.keep(2, null, e);
                }
            }
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, nonce);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Bootstrap method: it resolves a static method of this class and wraps it in a
     * MutableCallSite adapted to the requested type; any lookup failure becomes a RuntimeException
     * that includes the name and type.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            MethodHandle target = lookup.findStatic(
                    FieldResolver.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoderS.decode("", (byte) 18, 67), FieldResolver.class.getClassLoader())
            );
            // asType adapts the found handle to the caller's type so site's type check and
            // invokeExact succeed.
            return new MutableCallSite(target.asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderEHelper.decode("", (byte) 18, 69)
                    + name + ErrorMessageDecoder.decode("", (byte) 18, 65)
                    + type.toString(), e);
        }
    }

    private static MethodHandle linkedHandle() {
        // Slot 1 caches the handle to the bootstrap method, shared by both decryption call sites.
        CallSiteLinkage cell = CallSiteLinkage.cells.get(1);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(
                        FieldResolver.class,
                        "",
                        bootstrapType()
                ), null);
            } catch (ReflectiveOperationException e) {
                // Reflective exceptions are converted to the matching LinkageError, so get() can
                // rethrow them unchecked.
                cell = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(1, null, e);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType bootstrapType() {
        // Matches the shape a call-site bootstrap receives: lookup, name, requested type.
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    // Named "a" because the call site bootstrap looks it up by that name
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeySpecException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // The seed is mixed with two constants to form the 64-bit DES key material.
        long passphrase = seed ^ 0x72L ^ 0x10D52A42666CAA10L;
        // Each index is decrypted once; later calls return the cached String, and concurrent first
        // calls may decrypt twice but store equal results.
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoder14.decode("", (byte) 103, 65));
            }
            byte[] keyBytes = new byte[8];
            // Key bytes are the long's bytes in big-endian order: byte 0 is the top 8 bits and
            // byte k is bits shifted left by 8k, then down by 56.
            keyBytes[0] = (byte) ((int) (passphrase >>> 56));
            for (int byteIndex = 1; byteIndex < 8; ++byteIndex) {
                keyBytes[byteIndex] = (byte) ((int) (passphrase << byteIndex * 8 >>> 56));
            }
            KeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = factory.generateSecret(keySpec);
            // A zero initialization vector is used for both this method and initStringTable.
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, secretKey, iv);
            // The table entry is Base64-decoded, decrypted, and read as UTF-8.
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(stringTable[index])), StandardCharsets.UTF_8);
        }
        return decryptedCache[index];
    }


    private static int methodScanStart = 0 >>> 34 | 0 << -34;
    private static long seedLong = Long.reverse(-1734720101990869211L);
    private static long keyA = Long.reverse(-6202290932342401243L);
    private static long keyB = Long.reverse(5620492334958379008L);
    private static int accessible = Integer.reverse(Integer.MIN_VALUE);
    private static int methodAccessible = 536870912 >>> 29 | 536870912 << -29;
    private static int indexOffset = Integer.reverse(0);
    private static int fieldIndex = 0 >>> 114 | 0 << -114;
    private static int fieldScanStart = 0 >>> 36 | 0 << -36;
    private static int fieldAccessible = Integer.reverse(Integer.MIN_VALUE);
    private static int namedFieldAccessible = Integer.reverse(Integer.MIN_VALUE);
    private static int constructorAccessible = Integer.reverse(Integer.MIN_VALUE);
    private static int searchStart = 0 >>> 34 | 0 << -34;
    private static int messageIndex = 4096 >>> 12 | 4096 << -12;
    private static int stringCount = Integer.reverse(1073741824);
    private static int cacheSize = Integer.reverse(1073741824);
    private static long decryptKey;
    /**
     * Sized by stringCount, which is 2 because Integer.reverse moves bit 30 to bit 1.
     */
    private static String[] stringTable = new String[stringCount];
    /**
     * Has the same length as stringTable, so each table index has one cache cell.
     */
    private static String[] decryptedCache = new String[cacheSize];

    static {
        initStringTable();
    }

    private static void initStringTable() {
        try {
            decryptKey = -6563055170743126123L;
            // Key derivation matches a(): XOR with the same constant, then big-endian bytes.
            long keyMaterial = decryptKey ^ 0x10D52A42666CAA10L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] passphrase = new byte[8];
            passphrase[0] = (byte) ((int) (keyMaterial >>> 56));
            for (int byteIndex = 1; byteIndex < 8; ++byteIndex) {
                passphrase[byteIndex] = (byte) ((int) (keyMaterial << byteIndex * 8 >>> 56));
            }
            DESKeySpec keySpec = new DESKeySpec(passphrase);
            SecretKey key = factory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(2, key, iv);
            int cursor = 0;
            int limit = 1;
            // cursor starts at 0 and limit is 1.
            while (cursor < limit) {
                switch (cursor) {
                    case 0:
                        stringTable[0] = StringDecoder16Helper.decode("", (byte) 23, 65);
                        stringTable[1] = StringDecoder2Helper.decode("", (byte) 23, 65);
                        break;
                    case 1:
                        stringTable[0] = StringDecoder22.decode("", (byte) 23, 69);
                        stringTable[1] = StringDecoderA.decode("", (byte) 23, 70);
                        break;
                    case 2:
                        stringTable[0] = StringCipherHelper.decode("", (byte) 23, 65);
                        break;
                    case 4:
                        stringTable[0] = StringDecoder07.decode("", (byte) 23, 70);
                        break;
                    default:
                        break;
                }
                cursor++;
            }
        } catch (Throwable throwable) {
            // Any failure escapes the static initializer unwrapped, so class initialization fails
            // with it.
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Erasure makes the cast to T unchecked, letting checked exceptions be thrown without a throws
     * clause; the RuntimeException return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static final class CallSiteLinkage {
        /**
         * Three slots: 0 and 2 hold decryption call sites and 1 holds the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(3);

        /**
         * Exactly one of value and error is meaningful: a stored error makes get() throw.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int slot, Object value, LinkageError error) {
            // compareAndSet from null means the first stored cell wins; returning cells.get gives
            // every caller that winner, even if its own cell was discarded.
            cells.compareAndSet(slot, null, new CallSiteLinkage(value, error));
            return cells.get(slot);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle handle, Object... arguments) {
            try {
                Object action = handle.invokeWithArguments(arguments);
                // The bootstrap result must be a CallSite whose target type equals the requested
                // type in arguments[2]; otherwise linking fails.
                if (!(action instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) action).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return action;
            } catch (Error error) {
                // Errors pass through unchanged, while other throwables are wrapped in
                // BootstrapMethodError.
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle handle, Object... arguments) {
            try {
                MethodType type = handle.type();
                // The handle must take a Lookup first and at least two parameters; the result is
                // passed through identity for the type in arguments[2], so its value is cast to
                // that class.
                if (type.parameterCount() < 2 || type.parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                MethodHandle target = MethodHandles.identity((Class<?>) arguments[2]);
                return target.invoke(handle.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            Throwable cause = exception.getCause();
            if (cause instanceof LinkageError) {
                return (LinkageError) cause;
            }
            // The default is IncompatibleClassChangeError; the checks below replace it with a
            // narrower error for access, method or field failures.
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
            // The cause chain keeps the original exception, or its own cause when it has one.
            error.initCause(cause == null ? exception : cause);
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // Same unchecked rethrow as rethrowUnchecked, used by the decryption methods.
            throw (T) throwable;
        }
    }
}
