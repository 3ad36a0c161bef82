/*
 * Base64 helpers for byte arrays and UTF-8 text, whose argument-error messages come from lazily
 * linked method-handle call sites rather than literals. Class initialization sets the numeric
 * fields, allocates stringTable and decryptedCache, then fills the table. The method a builds a
 * DES key from its long argument, decrypts one table entry and caches the plaintext. Each link
 * method stores its CallSite, or the LinkageError met while building it, in one CallSiteCache
 * slot, and every later call reuses that stored result.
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class StringCodec {
    private static int encodeNullIndex;
    private static long keySeed;
    private static String[] stringTable;
    private static long decodeMessageKey;
    private static long decodeMessageKey3;
    private static int nullCheckIndex;
    /**
     * Int shifts use only the low five bits of the distance, so both shifts here are by 0, and
     * zero shifted or masked stays 0, making this field 0.
     */
    private static int decodeNullIndex = (0 >>> 224 | 0 << -224) & ~0;
    private static long encodeMessageKey;
    private static int decodeErrorFlag;
    private static long decodeMessageKey2 = Long.reverse(970184315147632749L);
    private static int decodeErrorMask;
    private static long decodeErrorMessage;
    private static long encodeMessageKey2;
    private static long encodeMessageKey3;
    private static int cacheSize;
    /**
     * Plaintext per index, filled by a; indexed like stringTable, where a null slot means that
     * entry has not been decrypted yet.
     */
    private static String[] decryptedCache;
    private static int tableSize;

    static {
        // Every value passes through Integer.reverse or Long.reverse, which mirror the bit order;
        // the results are later passed as the int index and long operands of the message lookups.
        decodeMessageKey = Long.reverse(7926335344172072960L);
        decodeErrorFlag = Integer.reverse(Integer.MIN_VALUE);
        decodeErrorMask = Integer.reverse(-1);
        decodeErrorMessage = Long.reverse(7167137402409435245L);
        encodeNullIndex = Integer.reverse(1073741824);
        encodeMessageKey = Long.reverse(970184315147632749L);
        decodeMessageKey3 = Long.reverse(7926335344172072960L);
        nullCheckIndex = Integer.reverse(-1073741824);
        encodeMessageKey2 = Long.reverse(970184315147632749L);
        encodeMessageKey3 = Long.reverse(7926335344172072960L);
        cacheSize = Integer.reverse(536870912);
        tableSize = Integer.reverse(536870912);

        // cacheSize and tableSize must be assigned before these arrays are allocated, and
        // stringTable must exist before initStringTable writes into it.
        decryptedCache = new String[cacheSize];
        // initStringTable writes slots 0 to 3, so tableSize must be at least 4; otherwise the
        // out-of-bounds error would surface from class initialization as
        // ExceptionInInitializerError.
        stringTable = new String[tableSize];
        initStringTable();
    }

    public static byte[] base64Decode(byte[] b) {
        try {
            // Malformed Base64 raises IllegalArgumentException, which is wrapped with the original
            // as cause.
            return Base64.getDecoder().decode(b);
        } catch (Exception e) {
            // The message is built by linkDecodeError, so if linking fails there, that
            // LinkageError escapes instead of this RuntimeException.
            throw new RuntimeException(
                    StringCodec.linkDecodeError(
                            decodeErrorFlag & decodeErrorMask,
                            decodeErrorMessage
                    ),
                    e
            );
        }
    }

    public static String base64Encode(byte[] b) {
        // A null array is rejected before encoding, with a message from the call site in slot 2.
        if (b == null) throw new IllegalArgumentException(
                linkEncodeNullError(
                        nullCheckIndex, encodeMessageKey2 ^ encodeMessageKey3
                )
        );
        // Encoder output is ASCII, so for example bytes 0x68 0x69 give aGk=.
        return new String(Base64.getEncoder().encode(b));
    }

    private static void initStringTable() {
        try {
            keySeed = -5331170206061203792L;
            // The working key is the seed XORed with a fixed mask, and DESKeySpec reads the first
            // eight bytes of arr.
            long key = keySeed ^ 0x7149ddb6a80729faL;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));

            byte[] arr = new byte[8];
            // Bytes are taken most significant first: << 8*i lifts the wanted byte to the top and
            // >>> 56 brings it down, so for i = 1 bits 48 to 55 land in arr[1]. The unsigned shift
            // keeps high bytes from sign-extending.
            arr[0] = (byte) (key >>> 0x38);
            for (int i = 1; i < arr.length; i++) {
                arr[i] = (byte) (key << (i * 8) >>> 0x38);
            }
            // Generate the secret key and init the cipher with it
            SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(arr));
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            int count = 1;
            // With count at 1 only case 0 runs, which fills stringTable slots 0 to 3 from the
            // helper calls.
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0:
                        stringTable[0] = SealedStrings.decode("", (byte) 43, 69);
                        stringTable[1] = MessageFragments.reveal("", (byte) 43, 66);
                        stringTable[2] = PackedStrings.reveal("", (byte) 43, 66);
                        stringTable[3] = StringVault.unpack("", (byte) 43, 65);
                        break;
                    case 1:
                        stringTable[0] = TextStore.resolve("", (byte) 43, 70);
                        stringTable[1] = DescriptorStrings.reveal("", (byte) 43, 66);
                        stringTable[2] = ObscuredText.resolve("", (byte) 43, 70);
                        stringTable[3] = ErrorStrings.unpack("", (byte) 0x2B, 0x41);
                        break;
                    case 2:
                        stringTable[0] = HiddenStrings.reveal("", (byte) 43, 66);
                        break;
                    case 4:
                        stringTable[0] = ScrambledStrings.unpack("", (byte) 43, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            // t is rethrown unchanged, checked crypto exceptions included. Because this runs
            // during class initialization, callers see ExceptionInInitializerError unless t is
            // already an Error.
            throw rethrow(t);
        }
    }

    public static String encodeUtf8(String s) {
        if (s == null) throw new IllegalArgumentException(linkEncodeUtf8Error(
                encodeNullIndex,
                encodeMessageKey ^ decodeMessageKey3
        ));
        // The string's UTF-8 bytes go through base64Encode, so encodeUtf8("hi") returns aGk=.
        return base64Encode(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String decodeUtf8(String s) {
        if (s == null) throw new IllegalArgumentException(linkDecodeUtf8Error(
                decodeNullIndex,
                decodeMessageKey2 ^ decodeMessageKey
        ));
        // Inverse of encodeUtf8, so aGk= gives hi. Invalid Base64 fails in base64Decode, while
        // decoded bytes that are not valid UTF-8 become replacement characters rather than an
        // error.
        byte[] result = base64Decode(s.getBytes(StandardCharsets.UTF_8));
        return new String(result, StandardCharsets.UTF_8);
    }

    /**
     * Bootstrap-shaped factory that resolves a static method of this class by name, using a
     * descriptor from DescriptorStrings.unpack. It adapts the method to the requested type with
     * asType and returns it inside a MutableCallSite. asType throws WrongMethodTypeException when
     * the types cannot be converted, and any Exception becomes a RuntimeException that names the
     * call-site name and type.
     */
    private static Object bootstrapLink(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(
                    lookup.findStatic(
                            StringCodec.class,
                            new String(new byte[] {0x61}, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(
                                    DescriptorStrings.unpack("", (byte) 101, 65),
                                    StringCodec.class.getClassLoader()
                            )
                    ).asType(type)
            );
        } catch (Exception e) {
            throw new RuntimeException(
                    DescriptorStrings.decode("", (byte) 101, 69)
                            + name + MessageFragments.resolve("", (byte) 101, 70) + type.toString(),
                    e
            );
        }
    }

    // Looked up by name from bootstrapLink, so the name must stay "a"
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The incoming key is folded with 0x76 and the same mask used in initStringTable before it
        // is split into DES key bytes.
        long key2 = key ^ 0x76 ^ 0x7149ddb6a80729faL;
        // Only the first successful call for an index decrypts; later calls return the cached
        // plaintext and ignore key. An index outside the arrays throws
        // ArrayIndexOutOfBoundsException.
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A missing cipher or key factory is reported without the original cause attached.
                throw new RuntimeException(ErrorStrings.unmask("", (byte) 42, 67));
            }

            byte[] arr = new byte[8];
            arr[0] = (byte) (key2 >>> 0x38);
            for (int i = 1; i < arr.length; i++) {
                arr[i] = (byte) (key2 << (i * 8) >>> 0x38);
            }
            // Generate the secret key and init the cipher with it
            SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(arr));
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            // stringTable[index] must hold Base64 text of DES ciphertext; a wrong key or bad
            // padding surfaces as BadPaddingException through the throws clause.
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(stringTable[index])), StandardCharsets.UTF_8);
        }
        return decryptedCache[index];
    }

    /**
     * The cast to T is erased, so t leaves unchanged whatever its type. T is inferred as
     * RuntimeException at call sites, so callers can write throw rethrow(t) without declaring
     * checked exceptions. The method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    // region cache primitives

    private static String linkDecodeError(int i, long j) {
        // Slot 0 holds this message's call site. On first use it is built by invoking
        // bootstrapHandle with this class's lookup and the (int, long) -> String type. A
        // LinkageError from that linking is stored as well, so every later call rethrows the same
        // error.
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's symbolic type to match the target exactly. The (String)
            // cast plus the int and long arguments give (int, long) -> String, which is the type
            // callSite already checked. Anything thrown, checked or not, leaves through pass
            // unchanged.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, j);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the one handle shared by all four link methods, found by findStatic with
        // the (Lookup, String, MethodType) -> Object signature. failure turns reflective
        // exceptions into the matching LinkageError before it is cached.
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(StringCodec.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        // get throws the cached error instead of returning when resolution failed.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] args = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, args);
    }

    private static MethodType stringIntLongType() {
        Class<?>[] args = new Class<?>[] { int.class, long.class };
        return MethodType.methodType(String.class, args);
    }

    private static String linkEncodeNullError(int i, long j) {
        // Same scheme as linkDecodeError, on slot 2, used by the null check in base64Encode.
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, j);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String linkEncodeUtf8Error(int i, long j) {
        // Same scheme as linkDecodeError, on slot 3, used by the null check in encodeUtf8.
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, j);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String linkDecodeUtf8Error(int i, long j) {
        // Same scheme as linkDecodeError, on slot 4, used by the null check in decodeUtf8.
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.callSite(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, j);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * One immutable cache entry holding a linked value or the LinkageError met while linking;
     * nothing here replaces an entry once it is stored.
     */
    private static final class CallSiteCache {

        /**
         * Five slots: one per link method plus one for the bootstrap handle, with indices 0 to 4
         * fixed by the callers.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<CallSiteCache>(5);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int i, Object value, LinkageError error) {
            // compareAndSet only fills an empty slot. If two threads link at once, the first
            // stored entry wins and both return it, and the other freshly built call site is
            // dropped.
            cells.compareAndSet(i, null, new CallSiteCache(value, error));
            return cells.get(i);
        }

        Object get() {
            // A stored failure is rethrown on every access, just as with a call site whose linkage
            // failed.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object callSite(MethodHandle methodHandle, Object... args) {
            try {
                // args are lookup, name and type. The result must be a CallSite whose target type
                // equals args[2]; otherwise ClassCastException or WrongMethodTypeException is
                // raised and then wrapped.
                Object ret = methodHandle.invokeWithArguments(args);
                if (!(ret instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) ret).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return ret;
            } catch (Error generated) {
                throw generated;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle methodHandle, Object... args) {
            try {
                // Accepts only handles taking at least two parameters with a Lookup first. The
                // result is passed through identity of the Class in args[2], which casts it to
                // that class, so args[2] must be a Class.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(methodHandle.invokeWithArguments(args));
            } catch (Error generated) {
                throw generated;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError already present as the cause is returned itself. Otherwise the
            // exception type picks IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
            // IncompatibleClassChangeError for any other kind.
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
            // The cause is the original cause if there is one, else the reflective exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Same erased-cast approach as rethrow, so checked throwables from invokeExact escape
            // without wrapping.
            throw (T) thrown;
        }
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decode(String text, byte key, int hash) {
        // key and hash are ignored, so the result is exactly text, null included.
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String unpack(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String unscramble(String text, byte key, int hash) {
        return text;
    }
}
