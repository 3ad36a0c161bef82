/*
 * Hands out reflective methods, constructors and fields with access checks already switched off.
 * The plain getters throw the reflective exception, while the find and quiet variants return null.
 * The index lookup walks getDeclaredFields in the order the runtime gives and counts only the
 * fields that pass its type filter. Argument errors raise IllegalArgumentException with text
 * produced at run time: a lazily linked call site, held in a Linkage cell, routes to a method that
 * decrypts an entry of the string table filled in the static initializer and caches it.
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

@SuppressWarnings({"unchecked", "JavaLangInvokeHandleSignature"})
public class ReflectionHelper {
    // Searches only methods declared on clazz itself, not inherited ones, and needs the exact
    // parameter list.
    public static Method getDeclaredMethodAccessible(Class<?> clazz, String name, Class<?>... args) throws NoSuchMethodException {
        Method method = clazz.getDeclaredMethod(name, args);
        method.setAccessible(true);
        return method;
    }

    // Turns only NoSuchMethodException into null; runtime failures from setAccessible still
    // propagate.
    @Nullable
    public static Method findMethod(Class<?> clazz, String name, Class<?>... args) {
        try {
            return ReflectionHelper.getDeclaredMethodAccessible(clazz, name, args);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    // Null name or returnType act as wildcards, but params must equal the parameter list exactly
    // and in order, so an empty params matches only no-argument methods. The first match in
    // getDeclaredMethods order is returned, and that order is not specified by the platform. For
    // example, findMethod(c, null, int.class, String.class) returns some method that takes one
    // String and returns int.
    @Nullable
    public static Method findMethod(Class<?> clazz, @Nullable String name, @Nullable Class<?> returnType, Class<?>... params) {
        for (Method method : clazz.getDeclaredMethods()) {
            if ((name == null || method.getName().equals(name)) &&
                (returnType == null || method.getReturnType().equals(returnType)) &&
                Arrays.equals(method.getParameterTypes(), params)) {
                // Only the method actually returned is made accessible.
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    // The cast is unchecked: T is not compared with clazz, so a mismatch shows up at the caller's
    // use.
    public static <T> Constructor<T> getDeclaredConstructorAccessible(Class<?> clazz, Class<?>... args) throws NoSuchMethodException {
        Constructor<T> constructor = (Constructor<T>) clazz.getDeclaredConstructor(args);
        constructor.setAccessible(true);
        return constructor;
    }

    @Nullable
    public static <T> Constructor<T> findConstructor(Class<?> clazz, Class<?>... args) {
        try {
            return ReflectionHelper.getDeclaredConstructorAccessible(clazz, args);
        } catch (NoSuchMethodException | ClassCastException e) {
            return null;
        }
    }

    // Looks only at fields declared on clazz; superclass fields are not searched.
    public static Field getDeclaredFieldAccessible(Class<?> clazz, String name) throws NoSuchFieldException {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public static <T> T invokeMethod(Method method, Object... args) throws IllegalAccessException, InvocationTargetException {
        // A null receiver is what Method.invoke expects for a static method.
        return ReflectionHelper.invokeMethod(method, null, args);
    }

    // The cast to T is erased, so a wrong T fails at the caller's assignment, not here; exceptions
    // thrown by the target arrive wrapped in InvocationTargetException.
    public static <T> T invokeMethod(Method method, Object object, Object... args) throws IllegalAccessException, InvocationTargetException {
        return (T) method.invoke(object, args);
    }

    // Returns null for a null method, for a listed failure, or when the target itself returns
    // null, and callers cannot tell these apart. IllegalArgumentException and NullPointerException
    // from Method.invoke are not caught and still propagate.
    public static <T> T invokeQuietly(Method method, Object... args) {
        if (method != null) {
            try {
                return ReflectionHelper.invokeMethod(method, args);
            } catch (InvocationTargetException | IllegalAccessException | ClassCastException e) {
                // ignore
            }
        }
        return null;
    }

    // For a static method the receiver is ignored by Method.invoke.
    @Nullable
    public static <T> T invokeQuietly(Method method, Object object, Object... args) {
        if (method != null) {
            try {
                return ReflectionHelper.invokeMethod(method, object, args);
            } catch (InvocationTargetException | IllegalAccessException | ClassCastException e) {
                // ignore
            }
        }
        return null;
    }

    @Nullable
    public static Field findField(Class<?> clazz, String... names) {
        if (names.length == 0) {
            throw new IllegalArgumentException(namesMessage(nameMessageCode, nameSeedA ^ nameSeedB));
        }

        for (String name : names) {
            try {
                return ReflectionHelper.getDeclaredFieldAccessible(clazz, name);
            } catch (NoSuchFieldException ignored) {}
        }
        return null;
    }

    // Without a type filter, index counts every declared field.
    @Nullable
    public static Field findFieldByIndex(Class<?> clazz, int index) {
        return findFieldByIndex(clazz, null, index);
    }

    // With type Object.class only fields declared exactly as Object count. Any other type counts
    // fields whose type it is assignable from, but never Object-typed fields. With fields String
    // s, Object o and Integer i, CharSequence.class with index 0 gives s, Object.class with index
    // 0 gives o, and Number.class with index 0 gives i.
    @Nullable
    public static Field findFieldByIndex(Class<?> clazz, @Nullable Class<?> type, int index) {
        if (index < 0) {
            // The message is decrypted at run time by indexMessage, and the bad index is appended
            // to it.
            throw new IllegalArgumentException(indexMessage(fieldMessageCode, fieldSeedA ^ fieldSeedB) + index);
        }

        Field[] fields = clazz.getDeclaredFields();
        if (fields.length > 0) {
            int found = 0;
            for (Field field : fields) {
                if (type != null) {
                    Class<?> fieldType = field.getType();
                    if (type == Object.class) {
                        if (fieldType != Object.class) {
                            continue;
                        }
                    } else if (fieldType == Object.class || !type.isAssignableFrom(fieldType)) {
                        continue;
                    }
                }

                // found counts only fields that passed the filter, so index is a zero-based
                // position among the matches.
                if (found == index) {
                    field.setAccessible(true);
                    return field;
                }
                found++;
            }
        }
        // Also reached when the class has no fields or fewer matches than index + 1.
        return null;
    }

    //#region cipher
    private static int fieldMessageCode = 0 >>> 231 | 0 << -231;
    // The code passed to indexMessage selects a table entry; the two seeds are XORed at the call
    // site to form the message key.
    private static long fieldSeedA = Long.reverse(-7220470716602931371L);
    private static long fieldSeedB = Long.reverse(4179340454199820288L);
    // The name seeds reverse the same literals as the field seeds, so both messages get the same
    // key and differ only by code.
    private static int nameMessageCode = Integer.reverse(Integer.MIN_VALUE);
    private static long nameSeedA = Long.reverse(-7220470716602931371L);
    private static long nameSeedB = Long.reverse(4179340454199820288L);
    // decodedCount sizes the cache and stringCount sizes the encoded table; a() uses one index
    // into both, so an index must be valid in each.
    private static int decodedCount = (64 >>> 229 | 64 << ~229 + 1) & ~0;
    private static int stringCount = Integer.reverse(1073741824);
    private static long stringKeySeed;
    // Each slot stays null until a() decrypts that entry on first use.
    private static String[] decodedStrings = new String[decodedCount];
    private static String[] encodedStrings = new String[stringCount];
    static {
        initEncodedStrings();
    }

    // Bootstrap for the message call sites: links them to the string decoder "a"
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            MethodHandle mh =
                lookup.findStatic(
                    ReflectionHelper.class,
                    new String(new byte[] {97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("", (byte) 82, 69),
                        ReflectionHelper.class.getClassLoader()));
            return new MutableCallSite(mh.asType(type));
        } catch (Exception e) {
            throw new RuntimeException(LinkMessageDecoder.decode("", (byte) 82, 69) + name
                + LinkDetailDecoder.decode("", (byte) 82, 66) + type.toString(), e);
        }
    }

    private static void initEncodedStrings() {
        try {
            stringKeySeed = -6132315505496828967L;
            // The key bytes come from res in big-endian order: shifting left by i*8 and keeping
            // the top byte yields byte i. For example, 0x0102030405060708 gives {1, 2, 3, 4, 5, 6,
            // 7, 8}.
            final long res = stringKeySeed ^ 0x1b55434ceee3fcb9L;

            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));

            byte[] keyData = new byte[8];
            keyData[0] = (byte) (res >>> 56);
            for (int i = 1; i < 8; i++) {
                keyData[i] = (byte) ((res << (i * 8)) >>> 56);
            }

            cipher.init(
                Cipher.DECRYPT_MODE,
                factory.generateSecret(new DESKeySpec(keyData)),
                new IvParameterSpec(new byte[8]));

            // With encodedKey set to 1 the loop runs once, for index 0, and fills table entries 0
            // and 1.
            int encodedKey = 1;
            for (int index = 0; index < encodedKey; index++) {
                switch (index) {
                    case 0:
                        encodedStrings[0] = PayloadDecoder.decode("", (byte) 47, 67);
                        encodedStrings[1] = PayloadTailDecoder.decode("", (byte) 47, 68);
                        break;
                    case 1:
                        encodedStrings[0] = PayloadDecoder.decodeAlternate("", (byte) 47, 68);
                        encodedStrings[1] = AlternateTailDecoder.decode("", (byte) 47, 65);
                        break;
                    case 2:
                        encodedStrings[0] = SparePayloadDecoder.decode("", (byte) 47, 70);
                        break;
                    case 4:
                        encodedStrings[0] = ExtraPayloadDecoder.decode("", (byte) 47, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, checked ones included, without wrapping
            // it.
            throw sneakyThrow(thrown);
        }
    }

    // Looked up by name from the bootstrap method
    private static String a(int index, long messageKey)
        throws InvalidAlgorithmParameterException, InvalidKeyException,
               InvalidKeySpecException, BadPaddingException,
               IllegalBlockSizeException {
        // The caller's key is XORed with two constants, so each call site's key yields its own DES
        // key through the same big-endian byte split used in initEncodedStrings.
        final long messageKeyCopy = messageKey;
        messageKey = messageKeyCopy ^ 0x5cL ^ 0x1b55434ceee3fcb9L;

        // Decrypts only on the first request for an index; later calls return the cached string.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;

            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CipherMessageDecoder.decode("", (byte) 19, 66));
            }

            byte[] keyData = new byte[8];
            keyData[0] = (byte) (messageKey >>> 56);

            for (int i = 1; i < 8; i++) {
                keyData[i] = (byte) ((messageKey << (i * 8)) >>> 56);
            }

            cipher.init(
                Cipher.DECRYPT_MODE,
                factory.generateSecret(new DESKeySpec(keyData)),
                new IvParameterSpec(new byte[8]));
            // Entries are Base64 text; the decrypted bytes are read as UTF-8.
            decodedStrings[index] =
                new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    // T is inferred as an unchecked type at the call site and the cast is erased, so any Throwable
    // escapes without being declared.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String namesMessage(int code, long key) {
        // Cell 0 holds this method's call site. The first call links it through the shared
        // bootstrap handle, and a LinkageError is stored so that every later call rethrows that
        // same error. invokeExact requires the exact (int, long)String type, which Linkage.site
        // has already checked.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the one bootstrap handle shared by both message sites. A reflective failure
        // is converted into a LinkageError by failure before it is stored.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ReflectionHelper.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Mirrors the invokedynamic bootstrap shape: lookup, name and requested type, returning
        // the call site.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType messageType() {
        // Matches the decoder a(int, long) and the invokeExact calls in both message methods.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String indexMessage(int code, long key) {
        // Same scheme as namesMessage, but with its own call site in cell 2.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, one cell each; a link failure is kept and rethrown on use
    private static final class Linkage {
        /**
         * Cell 0 holds the names call site, cell 1 the bootstrap handle and cell 2 the index call
         * site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty cell, so when threads race the first result
         * wins and every caller receives the stored one.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Links a call site the way invokedynamic would. The result must be a CallSite whose
         * target type equals the requested type in arguments[2]. Errors pass through; anything
         * else is wrapped in BootstrapMethodError.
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
         * Requires at least two parameters with a Lookup first, then converts the bootstrap result
         * to the class in arguments[2] through an identity handle, which applies asType
         * conversions such as unboxing.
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
         * A LinkageError cause is returned as is. Otherwise the exception maps to the matching
         * error, for example NoSuchMethodException to NoSuchMethodError with the same message,
         * falling back to IncompatibleClassChangeError. The cause is set to the inner cause, or to
         * the exception itself when there is none.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Lets the message methods rethrow whatever the call-site target threw, checked exceptions
         * included, without declaring it.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
    //#endregion
}
