/*
 * Appends small JSON objects to an org.json JSONArray, one helper per value type (string, double,
 * string array, boolean); each object has two fields whose names are computed at run time rather
 * than written as literals. Each name comes from a decryptSiteN method, which lazily links a
 * MutableCallSite, through bootstrap, to a static method of this class and invokes it with an
 * index and a seed. Method a DES-decrypts the Base64 entry of encryptedStrings at that index and
 * caches the text in decryptedCache. CallSiteCache keeps each linked site, or its LinkageError, in
 * a nine-slot atomic array so each slot is linked once. Class initialization fills
 * encryptedStrings before any put method can run.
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
import java.security.spec.KeySpec;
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

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

@SuppressWarnings("unused")
public class AbstractConverter {
    /**
     * seedA, seedH, seedD and boolSeedLong all reverse the same constant, so the string and
     * boolean helpers pass the same seed to their decrypt sites.
     */
    private static long seedA = Long.reverse(3350710077753237756L);
    /**
     * Adds one object holding the key k and the value v under two run-time field names, then
     * appends it to the end of array.
     */
    public static void putString(JSONArray array, String k, @Nullable String v) {
        JSONObject message = new JSONObject();
        // fullMask is -1 rotated, which is still all ones, so the AND leaves zeroMask unchanged as
        // the index.
        message.put(decryptSite0(zeroMask & fullMask, seedA), k);
        // A null v is swapped for JSONObject.NULL because org.json's put with a Java null removes
        // the key; this way the value field is always present.
        message.put(decryptSite1(maskB & fullMaskB, seedH), v != null ? v : JSONObject.NULL);
        array.put(message);
    }

    /**
     * seedC/seedK here, seedE/seedJ, seedF/seedG and seedI/seedCAlt are each built from the same
     * two reversed constants, so all four XOR pairs give the same seed.
     */
    private static long seedC = Long.reverse(-5007970830646402820L);
    private static long seedK = Long.reverse(-7782220156096217088L);
    public static void putDouble(JSONArray array, String k, double v) {
        JSONObject message = new JSONObject();
        // The name of the key field uses cell 3 and the name of the value field uses cell 4; the
        // double is stored as a JSON number.
        message.put(decryptSite2(maskC, seedC ^ seedK), k);
        message.put(decryptSite3(maskF, seedI ^ seedCAlt), v);
        array.put(message);
    }

    private static long seedE = Long.reverse(-5007970830646402820L);
    private static long seedJ = Long.reverse(-7782220156096217088L);
    public static void putStringArray(JSONArray array, String k, String[] v) {
        JSONObject message = new JSONObject();
        // The array v is handed to JSONObject.put as it is; org.json turns a Java array into a
        // JSONArray when it stores it.
        message.put(decryptSite4(maskD, AbstractConverter.seedE ^ seedJ), k);
        message.put(decryptSite5(Integer.reverse(-536870912), seedF ^ seedG), v);
        array.put(message);
    }

    /**
     * Each mask has the form x >>> n | x << -n, which rotates x right by n (an int shift uses only
     * the low five bits of n); ~n + 1 is just -n, and & ~0 changes nothing.
     */
    private static int fullMask = -1 >>> 143 | -1 << -143;
    private static int zeroMask = (0 >>> 27 | 0 << ~27 + 1) & ~0;
    private static long seedH = Long.reverse(3350710077753237756L);
    private static int maskB = 134217728 >>> 91 | 134217728 << ~91 + 1;
    private static int fullMaskB = (-1 >>> 97 | -1 << -97) & ~0;
    private static long seedD = Long.reverse(3350710077753237756L);
    private static int boolMask = (524288 >>> 114 | 524288 << ~114 + 1) & ~0;
    private static long boolSeedLong = Long.reverse(3350710077753237756L);
    /**
     * Same pattern as the other helpers, using cells 7 and 8 for the two field names; v becomes a
     * JSON boolean.
     */
    public static void putBoolean(JSONArray array, String k, boolean v) {
        JSONObject message = new JSONObject();
        message.put(decryptSite6(boolMask, boolSeedLong), k);
        message.put(decryptSite7(Integer.reverse(-1073741824), seedD), v);
        array.put(message);
    }
    /**
     * Static fields and the static block run in textual order, so cacheSize and encryptedCount
     * must be set above the lines that allocate decryptedCache and encryptedStrings.
     */
    private static int cacheSize = (8388608 >>> 244 | 8388608 << ~244 + 1) & ~0;
    private static int encryptedCount = 256 >>> 229 | 256 << ~229 + 1;

    /**
     * Set during static initialization; its XOR with the fixed constant gives the 64-bit DES key
     * material used there.
     */
    private static long cipherSeed;
    private static String[] encryptedStrings;
    /**
     * Holds the decrypted text per index; a null slot means that index has not been decrypted yet.
     */
    private static String[] decryptedCache = new String[cacheSize];

    static {
        encryptedStrings = new String[encryptedCount];
        initEncryptedStrings();
    }

    // 암호화된 문자열 테이블을 초기화하는 메소드
    private static void initEncryptedStrings() {
        // Any failure here, including the checked crypto exceptions, leaves through rethrow
        // unwrapped and so fails class initialization.
        try {
            cipherSeed = 4541233264835690845L;
            long key = cipherSeed ^ 0x8c1e0526adbf3ab1L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {  }, StandardCharsets.UTF_8));
            SecretKeyFactory enc = SecretKeyFactory.getInstance(new String(new byte[] {  }, StandardCharsets.UTF_8));
            // The key is split big-endian into eight bytes; for example key 0x0102030405060708
            // gives {1, 2, 3, 4, 5, 6, 7, 8}.
            byte[] keysMod = new byte[8];
            keysMod[0] = (byte) (key >>> 56);
            for (int i0 = 1; i0 < 8; i0++) {
                keysMod[i0] = (byte) ((key << (i0 * 8)) >>> 56);
            }
            KeySpec des = new DESKeySpec(keysMod);
            SecretKey desKey = enc.generateSecret(des);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, desKey, iv);
            int case2 = 1;
            // With case2 set to 1 the loop runs only for i = 0, so case 0 fills table slots 0 to
            // 7.
            for (int i = 0; i < case2; i++) {
                switch (i) {
                    case 0:
                        encryptedStrings[0] = ByteStringDecoder.unmask("", (byte) 67, 69);
                        encryptedStrings[1] = MessageCodec.reveal("", (byte) 67, 70);
                        encryptedStrings[2] = StringDecoder2.decode("", (byte) 67, 65);
                        encryptedStrings[3] =
                                StringDecoder10.reveal("", (byte) 67, 70);
                        encryptedStrings[4] = StringDecoder5.reveal("", (byte) 67, 70);
                        encryptedStrings[5] = MessageCodec.decrypt("", (byte) 67, 66);
                        encryptedStrings[6] = StringDecoderB.reveal("", (byte) 67, 70);
                        encryptedStrings[7] = ErrorCodec.reveal("", (byte) 67, 70);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoder12.decrypt("", (byte) 67, 66);
                        encryptedStrings[1] = StringDecoder13.unmask("", (byte) 67, 69);
                        encryptedStrings[2] = StringDecoderB.decrypt("", (byte) 67, 66);
                        encryptedStrings[3] = DescriptorDecoder.decrypt("", (byte) 67, 66);
                        encryptedStrings[4] = ByteStringDecoder.decode("", (byte) 67, 65);
                        encryptedStrings[5] = StringDecoder2.unscramble("", (byte) 67, 68);
                        encryptedStrings[6] = StringDecoder1.decipher("", (byte) 67, 67);
                        encryptedStrings[7] = MessageStringDecrypter
                                .unmask("", (byte) 67, 69);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoder13.unmask("", (byte) 67, 69);
                        break;
                    case 4:
                        encryptedStrings[0] = MessageStringDecrypter
                                .decode("", (byte) 67, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // rethrow never returns; writing throw lets the compiler treat this path as ending.
            throw rethrow(throwable);
        }
    }

    // 암호화된 문자열을 복호화해 캐시한다. 부트스트랩 메소드가 이름 "a"로 조회한다.
    private static String a(int index, long encryptedSeed) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException {
        // The key mixes the caller's seed with two fixed constants, so each call site's seed
        // decides which key is used for decryption.
        long key = encryptedSeed ^ 0x29L ^ 0x8c1e0526adbf3ab1L;
        // The cache is keyed by index only, so once an index is filled, later calls return that
        // text whatever seed they pass; two threads racing on an empty slot may each decrypt and
        // store.
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory enc;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {  }, StandardCharsets.UTF_8));
                enc = SecretKeyFactory.getInstance(new String(new byte[] {  }, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // The cause of the lookup failure is dropped; only a decoded message is kept.
                throw new RuntimeException(StringDecoderC.reveal("", (byte) 95, 70));
            }
            byte[] keys = new byte[8];
            keys[0] = (byte) (key >>> 56);
            // Same big-endian byte split as in initEncryptedStrings.
            for (int i0 = 1; i0 < 8; ++i0) {
                keys[i0] = (byte) ((key << (i0 * 8)) >>> 56);
            }
            KeySpec des = new DESKeySpec(keys);
            SecretKey desKey = enc.generateSecret(des);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(2, desKey, iv);
            // The table entry is Base64-decoded, decrypted in a single doFinal call and read as
            // UTF-8; bad padding or a wrong block size surfaces as the declared checked
            // exceptions.
            decryptedCache[index] =
                    new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedCache[index];
    }

    private static int maskC = Integer.reverse(536870912);

    private static int maskD = (96 >>> 4 | 96 << ~4 + 1) & ~0;

    private static long seedF = Long.reverse(-5007970830646402820L);

    private static long seedG = Long.reverse(-7782220156096217088L);

    private static int maskF = (5242880 >>> 52 | 5242880 << ~52 + 1) & ~0;

    private static long seedI = Long.reverse(-5007970830646402820L);

    private static long seedCAlt = Long.reverse(-7782220156096217088L);

    /**
     * On the first call, slot 0 is linked with bootstrapHandle and siteType; a LinkageError is
     * stored instead, so every later call rethrows that same error rather than trying to link
     * again.
     */
    private static String decryptSite0(int index, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static types to match the target exactly, (int, long)
            // to String, which is why the result is cast to String right here.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw, checked exceptions included, without
            // wrapping.
            throw CallSiteCache.pass(thrown);
        }
    }

    // 부트스트랩 메소드 핸들을 한 번만 조회해 보관한다
    private static MethodHandle bootstrapHandle() {
        // Slot 1 is reserved for the bootstrap handle, shared by every decrypt site, so it is
        // looked up once.
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1,
                        MethodHandles.lookup().findStatic(AbstractConverter.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // A failed reflective lookup is turned into a matching LinkageError so that it can
                // be cached and rethrown like any other linkage failure.
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        // get throws the stored error if the lookup failed.
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the standard bootstrap shape (Lookup, String, MethodType) to Object, which is the
     * signature bootstrap has.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The type every decrypt site is linked to: (int index, long seed) to String, the same as
     * method a.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses slot 2; otherwise identical to decryptSite0.
     */
    private static String decryptSite1(int index, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses slot 3.
     */
    private static String decryptSite2(int index, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses slot 4.
     */
    private static String decryptSite3(int index, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses slot 5.
     */
    private static String decryptSite4(int index, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses slot 6.
     */
    private static String decryptSite5(int index, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses slot 7.
     */
    private static String decryptSite6(int index, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses slot 8, the last of the nine cells.
     */
    private static String decryptSite7(int index, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    private static final class CallSiteCache {
        /**
         * Slot 1 holds the bootstrap handle; slots 0 and 2 to 8 hold the call sites for
         * decryptSite0 to decryptSite7.
         */
        static final AtomicReferenceArray<CallSiteCache> cells =
                new AtomicReferenceArray<>(9);

        final Object value;

        final LinkageError error;

        /**
         * compareAndSet from null means the first writer wins; a thread that loses the race gets
         * the stored entry back, and its own site or error is discarded.
         */
        static CallSiteCache keep(int cell, Object callSite, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(callSite, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on every access, so a failed link stays failed for the
         * life of the class.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        @SuppressWarnings("unused")
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Errors pass through unchanged; any other throwable is wrapped in
                // BootstrapMethodError.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        @SuppressWarnings("unused")
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object cs = bootstrap.invokeWithArguments(arguments);
                if (!(cs instanceof CallSite)) {
                    throw new ClassCastException();
                }

                // MethodType.equals compares return and parameter types, so a site adapted to any
                // other signature is rejected here rather than failing later in invokeExact.
                if (!((CallSite)cs).getTarget().type().equals(arguments[2]))
                {
                    throw new WrongMethodTypeException();
                }

                return cs;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Keeps an existing LinkageError cause as it is; otherwise maps IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException to their Error counterparts, falling back
         * to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException roe) {
            LinkageError e;
            if (roe.getCause() instanceof LinkageError) {
                e = (LinkageError) roe.getCause();
            } else {
                e = new IncompatibleClassChangeError(roe.getMessage());
                if (roe instanceof IllegalAccessException) {
                    e = new IllegalAccessError(roe.getMessage());
                }
                if (roe instanceof NoSuchMethodException) {
                    e = new NoSuchMethodError(roe.getMessage());
                }
                if (roe instanceof NoSuchFieldException) {
                    e = new NoSuchFieldError(roe.getMessage());
                }
                // The cause is the original exception's cause when it has one, else the exception
                // itself.
                e.initCause((roe.getCause()) != null ? roe.getCause() : roe);
            }
            return e;
        }

        @SuppressWarnings("any")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    @SuppressWarnings("any")
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }

    /**
     * Finds a static method of this class by a name built from bytes and a descriptor decoded from
     * StringDecoder1, adapts it to the site type m with asType, and wraps it in a MutableCallSite;
     * p is used only in the error message.
     */
    private static Object bootstrap(MethodHandles.Lookup l, String p, MethodType m) {
        try {
            return new MutableCallSite(l.findStatic(AbstractConverter.class,
                    new String(new byte[] { 97 }, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoder1.unscramble(
                                    "",
                                    (byte) 17,
                                    68),
                            AbstractConverter.class.getClassLoader()
                            ))
                    .asType(m));
        } catch (Exception e) {
            // The failure message combines two decoded fragments with the requested name p and
            // type m, and keeps the lookup exception as its cause.
            throw new RuntimeException(StringDecoder18.unscramble("",
                    (byte) 17,
                    68) + p +
                    StringDecoder9.decrypt("", (byte) 17, 66) +
                    m.toString(), e);
        }
    }
}
