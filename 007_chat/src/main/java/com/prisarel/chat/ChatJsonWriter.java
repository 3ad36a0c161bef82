/*
 * Builds small JSON records for a chat payload. Each public add method creates a JSONObject
 * holding a name entry and a value entry, then appends it to the caller's JSONArray. The two key
 * strings are not literals: each comes from one of eight decryptSite methods, which lazily link a
 * MutableCallSite through the bootstrap method c and invoke its target with an index and a long
 * key. That target, a, DES-decrypts a Base64 entry of encodedStrings and caches the text in
 * decodedStrings. The static initializer must first size both arrays and fill encodedStrings, and
 * Linkage.cells keeps each linked site or linking error once stored.
 */
package com.prisarel.chat;

import org.json.JSONArray;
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

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatJsonWriter {
    /**
     * The int index fields choose slots in decodedStrings and the long key fields feed the
     * decryption key. The mask fields are combined with them at call sites, ints by AND and longs
     * by XOR, before the values reach a decryptSite method.
     */
    private static int stringValueIndex;
    private static long stringNameMask;
    private static int stringArrayValueMask;
    private static long booleanValueKey;
    private static long stringArrayValueKey;
    private static int booleanNameIndex;
    private static int booleanValueIndex;
    private static int stringArrayNameIndex;
    private static int decodedCount;
    private static long stringArrayNameMask;
    private static int doubleNameIndex;
    private static long booleanNameKey;
    private static long stringSeed;
    private static long doubleValueKey;
    private static long stringValueKey;
    private static int stringNameIndex = 0 >>> 142 | 0 << -142;
    private static int stringArrayValueIndex;
    private static int booleanValueMask;
    private static long doubleNameKey;
    private static long stringArrayNameKey;
    private static int encodedCount;
    private static int doubleValueIndex;
    private static String[] encodedStrings;
    private static int doubleValueMask;
    private static long stringNameKey = Long.reverse(5041484324890182975L);
    private static long booleanNameMask;
    private static String[] decodedStrings;

    static {
        // Every index, key and mask is set here before the arrays are allocated, so the add
        // methods work only once class initialization has finished.
        stringNameMask = Long.reverse(-7638104968020361216L);
        stringValueIndex = Integer.reverse(Integer.MIN_VALUE);
        stringValueKey = Long.reverse(-3173081395433601729L);
        booleanNameIndex = 16 >>> 35 | 16 << ~35 + 1;
        booleanNameKey = Long.reverse(5041484324890182975L);
        booleanNameMask = Long.reverse(-7638104968020361216L);
        booleanValueIndex = Integer.reverse(-1073741824);
        booleanValueMask = (-1 >>> 103 | -1 << ~103 + 1) & ~0;
        booleanValueKey = Long.reverse(-3173081395433601729L);
        doubleNameIndex = (256 >>> 134 | 256 << -134) & ~0;
        doubleNameKey = Long.reverse(-3173081395433601729L);
        doubleValueIndex = 40960 >>> 13 | 40960 << ~13 + 1;
        doubleValueMask = Integer.reverse(-1);
        doubleValueKey = Long.reverse(-3173081395433601729L);
        stringArrayNameIndex = (3145728 >>> 51 | 3145728 << -51) & ~0;
        stringArrayNameKey = Long.reverse(5041484324890182975L);
        stringArrayNameMask = Long.reverse(-7638104968020361216L);
        stringArrayValueIndex = 458752 >>> 48 | 458752 << -48;
        stringArrayValueMask = Integer.reverse(-1);
        stringArrayValueKey = Long.reverse(-3173081395433601729L);
        decodedCount = (2048 >>> 72 | 2048 << -72) & ~0;
        encodedCount = Integer.reverse(268435456);
        // Both arrays must exist before loadEncryptedStrings runs, since it writes straight into
        // encodedStrings. A null slot in decodedStrings means that entry has not yet been
        // decrypted.
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        loadEncryptedStrings();
    }

    // Decrypts the string at the given index once and caches it; looked up by name from the bootstrap method.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The effective key mixes the caller's seed with two constants by XOR, so the seed passed
        // from a call site, not the index, decides which DES key is used.
        long key = seed ^ 0x69L ^ 0x69e7f70f07569a31L;
        // Decryption runs only on the first request for an index, and later calls return the
        // cached string. The index must lie within both arrays or an
        // ArrayIndexOutOfBoundsException follows.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failure to obtain the cipher or key factory becomes an unchecked
                // RuntimeException, so the checked exceptions in the throws clause arise only from
                // key building and decryption below.
                throw new RuntimeException(ErrorTextDecoder.F("",
                        (byte) 59, 70));
            }
            // The 64-bit key is split big-endian into eight bytes: byte i is (key << 8*i) >>> 56,
            // keeping bits 63-8i down to 56-8i. For example, key 0x0102030405060708 gives bytes
            // 01, 02, up to 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The IV is eight zero bytes, so each entry decrypts on
            // its own, independent of the others.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64 text; it is decoded to bytes, decrypted, and read as
            // UTF-8 before being cached.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * Appends an object whose value entry holds the given array. The name and value keys are
     * produced by decryptSite0 and decryptSite1 from the string-array fields.
     */
    public static void addStringArray(JSONArray array, String name, String[] values) {
        JSONObject object = new JSONObject();
        // The long passed on is stringArrayNameKey XOR stringArrayNameMask, which a then mixes
        // again with its own constants; altering either field changes which key decrypts the
        // entry.
        object.put(decryptSite0(stringArrayNameIndex, stringArrayNameKey ^ stringArrayNameMask), name);
        object.put(decryptSite1(stringArrayValueIndex & stringArrayValueMask, stringArrayValueKey), values);
        array.put(object);
    }

    /**
     * Fills encodedStrings with ciphertext entries obtained from helper decoders; it runs from the
     * static initializer.
     */
    private static void loadEncryptedStrings() {
        try {
            stringSeed = -242662585301766238L;
            long key = stringSeed ^ 0x69e7f70f07569a31L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Same big-endian split of the 64-bit key into eight DES key bytes as in a.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            // The loop runs while index is below count. With count set to 1, only case 0 executes,
            // writing slots 0 through 7, which must fit within encodedCount.
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        encodedStrings[0] = FormatStringDecryptor.F("",
                                (byte) 116, 70);
                        encodedStrings[1] = CommandStringDecryptor.E("",
                                (byte) 116, 69);
                        encodedStrings[2] = StringDecoder29.E("",
                                (byte) 116, 69);
                        encodedStrings[3] = HoverStringDecryptor.D("",
                                (byte) 116, 68);
                        encodedStrings[4] = HoverStringDecryptor.D("",
                                (byte) 116, 68);
                        encodedStrings[5] = CommandStringDecryptor.E("",
                                (byte) 116, 69);
                        encodedStrings[6] = LabelStringDecryptor.D("",
                                (byte) 116, 68);
                        encodedStrings[7] = StringDecoderM.C("",
                                (byte) 116, 67);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoderG.A("",
                                (byte) 116, 65);
                        encodedStrings[1] = StringDecoderQ.D("",
                                (byte) 116, 68);
                        encodedStrings[2] = KeyDecoder.B("",
                                (byte) 116, 66);
                        encodedStrings[3] = StringDecoder28.B("",
                                (byte) 116, 66);
                        encodedStrings[4] = ErrorTextDecoder.D("",
                                (byte) 116, 68);
                        encodedStrings[5] = LabelStringDecryptor.D("",
                                (byte) 116, 68);
                        encodedStrings[6] = StringDecoder12.D("",
                                (byte) 116, 68);
                        encodedStrings[7] = MethodTypeDecoder.A("",
                                (byte) 116, 65);
                        break;
                    case 2:
                        encodedStrings[0] = FormatStringDecryptor.A("",
                                (byte) 116, 65);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoder.D("",
                                (byte) 116, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, is rethrown unchanged through rethrow. Because this
            // runs from the static initializer, a non-Error throwable surfaces as
            // ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    // Bootstrap method for the string call sites; looked up by name.
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The found static method is adapted with asType to the requested call-site type, so a
            // caller asking for (int, long)String gets a target that invokeExact can call with
            // exactly that signature.
            return new MutableCallSite(lookup.findStatic(ChatJsonWriter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoderQ.B("",
                    (byte) 7, 66), ChatJsonWriter.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Lookup failures are wrapped with a message built from the requested name and type,
            // keeping the original exception as the cause.
            throw new RuntimeException(StringDecoder.A("",
                    (byte) 7, 65) + name + ErrorDetailDecoder.B("", (byte) 7, 66)
                    + type.toString(), e);
        }
    }

    /**
     * Appends an object with a numeric value entry. Its keys come from decryptSite2 and
     * decryptSite3, with the value index masked by doubleValueMask.
     */
    public static void addDouble(JSONArray array, String name, double value) {
        JSONObject object = new JSONObject();
        object.put(decryptSite2(doubleNameIndex, doubleNameKey), name);
        object.put(decryptSite3(doubleValueIndex & doubleValueMask, doubleValueKey), value);
        array.put(object);
    }

    /**
     * Same shape as addDouble but for a boolean value; the name key is booleanNameKey XOR
     * booleanNameMask.
     */
    public static void addBoolean(JSONArray array, String name, boolean value) {
        JSONObject object = new JSONObject();
        object.put(decryptSite4(booleanNameIndex, booleanNameKey ^ booleanNameMask), name);
        object.put(decryptSite5(booleanValueIndex & booleanValueMask, booleanValueKey), value);
        array.put(object);
    }

    /**
     * Appends an object whose value entry is the given string or JSON null.
     */
    public static void addNullableString(JSONArray array, String name, @Nullable String value) {
        JSONObject object = new JSONObject();
        object.put(decryptSite6(stringNameIndex, stringNameKey ^ stringNameMask), name);
        // Mapping null to JSONObject.NULL keeps the value key in the output, because org.json's
        // put removes a key when given a Java null.
        object.put(decryptSite7(stringValueIndex, stringValueKey), value != null ? value : JSONObject.NULL);
        array.put(object);
    }

    /**
     * Unchecked rethrow: T is inferred as RuntimeException at the call, so checked throwables
     * escape without being declared. The RuntimeException return type only lets callers write
     * throw rethrow(...); the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each decryptSite method owns one cell of Linkage.cells (here cell 0) and calls its own call
     * site, so the eight sites link and cache independently.
     */
    private static String decryptSite0(int staticIndex, long decryptionKey) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap is called with a lookup, a name and siteType, as an invokedynamic
                // bootstrap would be. A LinkageError is stored rather than rethrown here, so every
                // later call fails the same way.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the String cast and the int and long arguments to match the target
            // type exactly. siteType and the check in Linkage.site keep them equal; otherwise
            // WrongMethodTypeException is thrown.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(staticIndex, decryptionKey);
        } catch (Throwable thrown) {
            // Whatever the target throws, including the checked exceptions declared by a, passes
            // out unchanged.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves the bootstrap method handle once and keeps it in cell 1, shared by all decryptSite
     * methods. A lookup failure is turned into a LinkageError and cached, so it is thrown again on
     * every call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ChatJsonWriter.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the standard invokedynamic bootstrap shape: Lookup, String and MethodType in, Object
     * out.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The (int, long)String type that every decryptSite call site must have.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decryptSite1(int staticIndex, long decryptionKey) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(staticIndex, decryptionKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite2(int staticIndex, long decryptionKey) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(staticIndex, decryptionKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite3(int staticIndex, long decryptionKey) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(staticIndex, decryptionKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite4(int staticIndex, long decryptionKey) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(staticIndex, decryptionKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite5(int staticIndex, long decryptionKey) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(staticIndex, decryptionKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite6(int staticIndex, long decryptionKey) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(staticIndex, decryptionKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptSite7(int staticIndex, long decryptionKey) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(staticIndex, decryptionKey);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Holds a linked call site or handle, or the error raised while linking it.
    private static final class Linkage {
        /**
         * Nine cells: cell 1 holds the bootstrap handle, and cells 0 and 2 to 8 hold the eight
         * call sites.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only when the cell is still empty. If threads race, the first
         * Linkage wins and every caller gets back that stored instance, even if its own attempt
         * produced a different site or error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored error on each call instead of retrying the link.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a bootstrap and checks its result the way invokedynamic linkage does. arguments[2]
         * is the requested MethodType, and the returned site's target must have exactly that type.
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
         * Counterpart for constant-style bootstraps. The handle must take a Lookup first and at
         * least two parameters, and its result is passed through an identity handle for the class
         * in arguments[2], which casts it to that type.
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
         * Maps a reflective exception to the matching LinkageError. A LinkageError cause is
         * returned as is; otherwise IllegalAccessException, NoSuchMethodException and
         * NoSuchFieldException become their Error counterparts, and anything else becomes
         * IncompatibleClassChangeError.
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
            // The cause is the original exception's cause when present, otherwise the exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, used so failures of an invoked target keep
         * their original type.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
