/*
 * Reflection helpers that find constructors, methods and fields on a class, call setAccessible on
 * them using flags held in static ints, and invoke methods. Each lookup has a throwing form and a
 * "find" or "try" form that returns null instead. The messages for the two argument checks are not
 * literals: they come from decryptSiteOne and decryptSiteTwo, which link once through a cached
 * MutableCallSite to the private method a. That method decrypts entries of encodedStrings and
 * caches the results. The static initializer must therefore run first, filling the keys and flags
 * and the encoded table.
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class MethodLookup {
    private static long cipherKey;
    private static long keyA;
    private static long keyB;
    private static int lookupIndex;
    private static int errorOffset;
    private static int loopStart;
    private static int fieldLoopStart;
    private static int fieldCounter;
    private static String[] encodedStrings;
    private static int fieldAccessibleFlag;
    private static int constructorAccessFlag;
    private static int encodedCount;
    private static int fieldAccessFlag;
    private static int methodAccessibleFlag;
    private static int accessibleFlag;
    private static int searchStart;
    private static int mask;
    private static String[] decodedStrings;
    /**
     * Initialised in its declaration, which comes before the static block, so the array sized from
     * it below already has its length.
     */
    private static int decodedCount = ((0x100 >>> 0x47) | (0x100 << -0x47));

    static {
        keyA = Long.reverse(-1858748322838363880L);
        keyB = Long.reverse(-1858748322838363880L);
        lookupIndex = 0x20000000 >>> 0x9d | 0x20000000 << -0x9d;
        errorOffset = 0;
        loopStart = 0 >>> 0xff | 0 << -0xff;
        fieldLoopStart = (((0 << -105) >>> 152) | (0 << -105)) & 0;
        fieldCounter = Integer.reverse(0);
        fieldAccessibleFlag = Integer.reverse(Integer.MIN_VALUE);
        constructorAccessFlag = Integer.reverse(Integer.MIN_VALUE);
        encodedCount = Integer.reverse(1073741824);
        fieldAccessFlag = 0x400000 >>> 0x76 | 0x400000 << -0x76;
        accessibleFlag = (16777216 >>> 152 | 16777216 << -152) & ~0;
        methodAccessibleFlag = (8192 >>> 173 | 8192 << ~173 + 1) & ~0;
        searchStart = ((0 << 37) | (0 >>> -37)) & 0;
        mask = Integer.reverse(-1);

        // Both arrays are allocated before initEncodedStrings because that method writes into
        // encodedStrings and a later reads and fills decodedStrings.
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[(encodedCount)];
        initEncodedStrings();
    }

    public static <T> Constructor<T> declaredConstructor(Class<?> clazz, Class<?>... parameterTypes) throws NoSuchMethodException {
        Constructor<T> constructor = (Constructor<T>) clazz.getDeclaredConstructor(parameterTypes);
        constructor.setAccessible(constructorAccessFlag != 0);
        return constructor;
    }

    public static <T> T invokeMethod(Method method, Object instance, Object... args) throws IllegalAccessException, InvocationTargetException {
        return (T) method.invoke(instance, args);
    }

    @Nullable
    public static Field fieldAt(Class<?> clazz, int fieldIndex) {
        // Passing null as the type makes every declared field count toward the index.
        return fieldByTypeAndIndex(clazz, null, fieldIndex);
    }

    @Nullable
    public static Field findField(Class<?> clazz, String... fieldNames) {
        // An empty name list is rejected outright, rather than returning null as for names that do
        // not match.
        if (fieldNames.length == 0) {
            throw new IllegalArgumentException(decryptSiteOne(lookupIndex & mask, keyB));
        }
        for (int index = searchStart; index < fieldNames.length; index++) {
            String fieldName = fieldNames[index];
            try {
                // Returns on the first name that exists, so earlier names in the argument list
                // take priority; setAccessible errors are not caught here.
                return declaredField(clazz, fieldName);
            } catch (NoSuchFieldException e) {
                // try the next name
            }
        }
        return null;
    }

    public static Method declaredMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {
        Method declaredMethod = clazz.getDeclaredMethod(methodName, parameterTypes);
        // Unlike findDeclaredMethod, a missing method is thrown to the caller as
        // NoSuchMethodException.
        declaredMethod.setAccessible(accessibleFlag != 0);
        return declaredMethod;
    }

    @Nullable
    public static <T> Constructor<T> findConstructor(Class<?> clazz, Class<?>... paramTypes) {
        try {
            return declaredConstructor(clazz, paramTypes);
        } catch (NoSuchMethodException | ClassCastException e) {
            return null;
        }
    }

    public static <T> T invokeStatic(Method method, Object... args) throws IllegalAccessException, InvocationTargetException {
        return invokeMethod(method, null, args);
    }

    /**
     * A null method or a failed call both yield null, which callers cannot tell apart from a
     * method that returned null; an IllegalArgumentException from a bad argument list is not
     * caught.
     */
    public static <T> T tryInvokeStatic(Method method, Object... args) {
        if (method != null) {
            try {
                return invokeStatic(method, args);
            } catch (InvocationTargetException | IllegalAccessException | ClassCastException e) {
                return null;
            }
        }
        return null;
    }

    @Nullable
    public static Method findMethodByReturnType(Class<?> clazz, @Nullable String methodName, @Nullable Class<?> returnType, Class<?>... parameterTypes) {
        // Null name or return type act as wildcards, but the parameter types must match exactly
        // and in order; for example a search for return type int with no parameters matches the
        // first such method in the array, whatever its name.
        Method[] declaredMethods = clazz.getDeclaredMethods();
        Method[] methodsArray = declaredMethods;
        int methodCount = methodsArray.length;
        for (int i = loopStart; i < methodCount; ++i) {
            Method method = methodsArray[i];
            if ((methodName == null || method.getName().equals(methodName)) 
                && (returnType == null || method.getReturnType().equals(returnType)) 
                && Arrays.equals(method.getParameterTypes(), parameterTypes)) {
                method.setAccessible(methodAccessibleFlag != 0);
                return method;
            }
        }
        return null;
    }

    @Nullable
    public static Field fieldByTypeAndIndex(Class<?> clazz, @Nullable Class<?> fieldType, int fieldIndex) {
        // The index counts only fields that pass the type filter, so it cannot be negative.
        if (fieldIndex < 0) {
            throw new IllegalArgumentException(decryptSiteTwo(errorOffset, keyA) + fieldIndex);
        }
        Field fields[] = clazz.getDeclaredFields();
        if (fields.length > 0) {
            // For example, with fields String a, Object b, String c and a CharSequence filter, a
            // is index 0, b is skipped because it is typed Object, and c is index 1. The result
            // depends on getDeclaredFields order, which the platform does not guarantee.
            int currentFieldIndex = fieldCounter;
            Field[] fieldsArray = fields;
            int fieldsLength = fieldsArray.length;
            for (int fieldsIndex = fieldLoopStart; fieldsIndex < fieldsLength; ++fieldsIndex) {
                Field field = fieldsArray[fieldsIndex];
                if (fieldType != null) {
                    Class<?> fieldClass = field.getType();
                    // An Object filter keeps only fields declared exactly as Object; any other
                    // filter drops Object fields and fields not assignable to it.
                    if (fieldType == Object.class ? fieldClass != Object.class : (fieldClass == Object.class || !fieldType.isAssignableFrom(fieldClass))) {
                        continue;
                    }
                }
                if (currentFieldIndex == fieldIndex) {
                    field.setAccessible(fieldAccessibleFlag != 0);
                    return field;
                }
                ++currentFieldIndex;
            }
        }
        return null;
    }

    private static Object bootstrapSite(MethodHandles.Lookup lookup, String methodName, MethodType methodType) {
        try {
            MethodHandles.Lookup lookupObj = lookup;
            Class<?> lookupClass = MethodLookup.class;
            // Builds the single-character method name from its byte so that findStatic below
            // resolves the method a.
            String methodNameStr = new String(new byte[]{97}, StandardCharsets.UTF_8);
            MethodType methodTypeObj = MethodType.fromMethodDescriptorString(StringDecoder23.decode("", (byte) 86, 65), MethodLookup.class.getClassLoader());
            MethodType convertedType = methodType;
            // asType adapts the found handle to the type the caller asked for, so the site's
            // target has exactly that type; a mismatch surfaces as an exception caught below.
            MutableCallSite callSite = new MutableCallSite(lookupObj.findStatic(lookupClass, methodNameStr, methodTypeObj).asType(convertedType));
            return callSite;
        } catch (Exception e) {
            // Any lookup or adaptation failure is wrapped with the requested name and type to show
            // which link failed.
            throw new RuntimeException(StringDecoder28.decode("", (byte) 86, 67) + methodName + StringDecoder06.decode("", (byte) 86, 69) + methodType.toString(), e);
        }
    }

    // Looked up by the name "a" from the bootstrap above, so the name must stay.
    private static String a(int stringIndex, long keyVal) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The index selects both the encoded input and the cache slot, so it must be below the
        // lengths of both arrays. Each string is decrypted at most once per slot; later calls
        // return the cached text.
        long combinedKey = keyVal ^ 0x7bL ^ 0x97804f4d96a9587bL;
        if (decodedStrings[stringIndex] == null) {
            Cipher cipherInstance;
            SecretKeyFactory desKeyFactory;
            try {
                cipherInstance = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                desKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderG.decode("", (byte) 28, 67));
            }
            byte[] keyBytes = new byte[8];
            // Splits the 64-bit key into 8 bytes, most significant first: for i = 1, the left
            // shift by 8 drops the top byte and the shift right by 56 keeps the next one, so
            // 0x0102030405060708 yields bytes 1 through 8.
            keyBytes[0] = (byte) (combinedKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((combinedKey) << (i * 8) >>> 56);
            }
            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            SecretKey secretDesKey = desKeyFactory.generateSecret(desKeySpec);
            // The IV is eight zero bytes, so the same key and input always give the same output.
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
            cipherInstance.init(Cipher.DECRYPT_MODE, secretDesKey, ivSpec);
            // Input is Base64 text; the decrypted bytes are read as UTF-8.
            decodedStrings[stringIndex] = new String(cipherInstance.doFinal(Base64.getDecoder().decode(encodedStrings[stringIndex])), StandardCharsets.UTF_8);
        }
        return decodedStrings[stringIndex];
    }

    @Nullable
    public static <T> T tryInvoke(Method method, Object instance, Object... args) {
        if (method != null) {
            try {
                return invokeMethod(method, instance, args);
            } catch (InvocationTargetException | IllegalAccessException | ClassCastException e) {
                return null;
            }
        }
        return null;
    }

    private static void initEncodedStrings() {
        try {
            cipherKey = 1766460374508776476L;
            long combined = cipherKey ^ 0x97804f4d96a9587bL;
            Cipher cipherInstance = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (combined >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((combined) << (i * 8) >>> 56);
            }
            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            SecretKey desSecretKey = keyFactory.generateSecret(desKeySpec);
            IvParameterSpec ivParam = new IvParameterSpec(new byte[8]);
            cipherInstance.init(Cipher.DECRYPT_MODE, desSecretKey, ivParam);
            int strIndex = 0;
            // The loop body runs once, with index 0, which fills entries 0 and 1.
            for (int temp = 1; strIndex < temp; ++strIndex) {
                switch (strIndex) {
                    case 0:
                        encodedStrings[0] = EncodedStringSource.decode("", (byte) 0x78, 66);
                        encodedStrings[1] = ChatStringDecoder2.decode("", (byte) 0x78, 66);
                        break;
                    case 1:
                        encodedStrings[0] = LabelStringDecryptor.decode("", (byte) 0x78, 68);
                        encodedStrings[1] = ClickStringDecryptor.decode("", (byte) 0x78, 67);
                        break;
                    case 2:
                        encodedStrings[0] = FormatStringDecryptor.decode("", (byte) 0x78, 65);
                        break;
                    case 4:
                        encodedStrings[0] = KeyDecoder.decode("", (byte) 0x78, 67);
                        break;
                }
            }
        } catch (Throwable e) {
            // Rethrown as is, so checked exceptions from the cipher setup escape the static
            // initializer unwrapped.
            throw sneakyThrow(e);
        }
    }

    @Nullable
    public static Method findDeclaredMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        try {
            return declaredMethod(clazz, methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public static Field declaredField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        Field f = clazz.getDeclaredField(fieldName);
        // Throws NoSuchFieldException when the name is absent; findField relies on that to try its
        // next name.
        f.setAccessible(fieldAccessFlag != 0);
        return f;
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Decrypted string lookups, linked lazily through a bootstrapped call site.
    private static String decryptSiteOne(int index, long signature) {
        // Cell 0 is linked on first use; later calls reuse it, or rethrow the LinkageError
        // recorded when linking failed.
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap handle is called with a lookup, a name and the (int, long) to
                // String type, and must return a CallSite whose target has exactly that type.
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError handled) {
                linked = CallSiteCache.keep(0, null, handled);
            }
        }
        try {
            // invokeExact needs the exact int, long to String signature, which is why the result
            // is cast to String right at the call.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, signature);
        } catch (Throwable thrown) {
            // pass rethrows the throwable unchanged, including checked ones, instead of wrapping
            // it.
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the handle to the bootstrap method, shared by both decrypt sites.
        CallSiteCache cached = CallSiteCache.cells.get(1);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(MethodLookup.class, "", bootstrapType()), null);
            } catch (LinkageError handled) {
                cached = CallSiteCache.keep(1, null, handled);
            } catch (ReflectiveOperationException reflective) {
                // A reflective failure is turned into a LinkageError so it can be cached and
                // rethrown like one on every later call.
                cached = CallSiteCache.keep(1, null, CallSiteCache.failure(reflective));
            }
        }
        return (java.lang.invoke.MethodHandle) cached.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrapSite's parameters: a lookup, a name and a requested type, returning the
        // call site as Object.
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class[]{int.class, long.class});
    }

    private static String decryptSiteTwo(int index, long signature) {
        // Uses its own cell, 2, so each of the two sites links and fails independently.
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError handled) {
                linked = CallSiteCache.keep(2, null, handled);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, signature);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // Holds each linked value, or the linkage error raised while linking it.
    private static final class CallSiteCache {
        /**
         * Three cells: 0 and 2 for the two decrypt sites, 1 for the bootstrap handle.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteCache> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            // compareAndSet from null lets only the first thread store a value; the return reads
            // the cell back, so racing callers all get that winner's entry.
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            // A stored error is thrown on every call, so a failed link stays failed rather than
            // being retried.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                // The bootstrap must take a Lookup first and at least two parameters; its result
                // is passed through an identity handle for the class in args[2], which casts it to
                // that class.
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
                }
                throw new BootstrapMethodError();
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object site(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                // The bootstrap's result is accepted only if it is a CallSite whose target type
                // equals the requested type in args[2].
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflective) {
            Throwable cause = reflective.getCause();
            // A LinkageError already present as the cause is returned as is; otherwise the
            // exception type picks the error subclass, with IncompatibleClassChangeError when none
            // of the three types match.
            if (cause instanceof LinkageError) {
                return (LinkageError) cause;
            }
            LinkageError result = new IncompatibleClassChangeError(reflective.getMessage());
            if (reflective instanceof IllegalAccessException) {
                result = new IllegalAccessError(reflective.getMessage());
            }
            if (reflective instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(reflective.getMessage());
            }
            if (reflective instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(reflective.getMessage());
            }
            // The new error's cause is the original cause when there is one, and the reflective
            // exception itself otherwise.
            result.initCause(reflective.getCause() == null ? reflective : reflective.getCause());
            return result;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
