/*
 * Wraps zip4j archive work (extracting, adding a file or folder, adding a list of files) and
 * in-memory compression with DeflaterOutputStream and InflaterOutputStream. The messages these
 * methods throw are not literals. Each comes from stringSite0, stringSite1 or stringSite2, which
 * lazily link a MutableCallSite through a bootstrap handle and invoke its target, method a, with
 * an index and a long key. Method a turns the key into a DES key, decrypts the Base64 entry of
 * encodedStrings at that index and caches the text in decodedStrings. The static initializer must
 * size both arrays and fill encodedStrings before any of this runs.
 */
package com.prisarel.chat;

import net.lingala.zip4j.ZipFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.SneakyThrows;

public class ZipStringUtils {

    /**
     * indexA, indexB and zeroValue serve as array indexes passed to a, while keyOne through keyC
     * are the key parts that callers combine.
     */
    private static int indexA;
    private static int indexB;

    /**
     * keyThree and keyFour are reversed from the same literals as keyOne and keyTwo, so keyThree ^
     * keyFour always equals keyOne ^ keyTwo.
     */
    private static long keyOne;
    private static long keyTwo;

    private static long keyThree;
    private static long keyFour;

    private static int maskB;
    private static long keyC;

    private static int zeroValue;
    /**
     * Set only inside initStrings, just before the key bytes there are derived from it.
     */
    private static long cipherKey;

    private static int encodedCount;

    private static int decodedCount;

    private static String[] encodedStrings;

    /**
     * Plaintext cache indexed like encodedStrings; a null slot means that index has not been
     * decrypted yet.
     */
    private static String[] decodedStrings;

    static {
        // The two opposite shifts of one constant form a bit rotation; decodedCount below is built
        // the same way.
        ZipStringUtils.indexB = 2048 >>> 106 | 2048 << ~106 + 1;
        // Integer.reverse and Long.reverse flip bit order, so each field holds the bit-reversed
        // form of its literal.
        ZipStringUtils.zeroValue = Integer.reverse(0);
        ZipStringUtils.indexA = Integer.reverse(Integer.MIN_VALUE);
        ZipStringUtils.maskB = Integer.reverse(-1);
        ZipStringUtils.keyOne = Long.reverse(1195215993926803211L);
        ZipStringUtils.keyTwo = Long.reverse(1873497444986126336L);
        ZipStringUtils.keyThree = Long.reverse(1195215993926803211L);
        ZipStringUtils.keyFour = Long.reverse(1873497444986126336L);
        ZipStringUtils.keyC = Long.reverse(762870429699235595L);
        decodedCount = -1073741824 >>> 62 | -1073741824 << ~62 + 1;
        encodedCount = Integer.reverse(-1073741824);
        // Both arrays must exist before initStrings writes encodedStrings and before any call to a
        // reads decodedStrings.
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        // Runs last so every count and key above is already set; a non-Error exception escaping
        // here surfaces as ExceptionInInitializerError and the class fails to initialize.
        initStrings();
    }


    @SneakyThrows
    public static void extractZip(File zip, File output) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            zipFile.extractAll(output.toString());
        }
    }

    @SneakyThrows
    public static void addToZip(File file, File zip) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            // A directory goes through addFolder and anything else through addFile, since the two
            // zip4j calls take different kinds of input.
            if (file.isDirectory()) {
                zipFile.addFolder(file);
            } else {
                zipFile.addFile(file);
            }
        }
    }

    public static byte[] deflate(byte[] bytes) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // The compressor is closed before out is read because closing finishes the deflater
            // and writes the trailing data; reading inside the block would give an incomplete
            // stream.
            try (DeflaterOutputStream compressor = new DeflaterOutputStream(out)) {
                compressor.write(bytes);
            }

            return out.toByteArray();
        } catch (IOException e) {
            // The message is fetched through the linked call site with index indexA and key
            // keyThree ^ keyFour.
            throw new RuntimeException(stringSite0(indexA, keyThree ^ keyFour), e);
        }
    }

    public static byte[] inflate(byte[] bytes) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // Malformed compressed input makes the write, flush or close throw an IOException,
            // which is wrapped in the RuntimeException below.
            try (InflaterOutputStream decompressor = new InflaterOutputStream(out)) {
                decompressor.write(bytes);
                decompressor.flush();
            }

            return out.toByteArray();
        } catch (IOException e) {
            // indexB & maskB is the array index here and keyC alone is the key.
            throw new RuntimeException(stringSite1(indexB & maskB, keyC), e);
        }
    }

    /**
     * Derives an 8-byte DES key from cipherKey and initializes a decrypting cipher, then stores
     * Base64 texts into encodedStrings by switching on the loop index.
     */
    private static void initStrings() {
        try {
            cipherKey = -3388118878583101176L;
            long k = cipherKey ^ 0x86d3f3e881a4ede0L;
            Cipher d1;
            SecretKeyFactory skf;

            d1 = Cipher.getInstance("");
            skf = SecretKeyFactory.getInstance("");

            // Bytes are laid out most significant first: shifting left by 8*b moves byte b to the
            // top and >>> 56 keeps just it, so k = 0x0102030405060708 gives {1, 2, 3, 4, 5, 6, 7,
            // 8}.
            byte[] kb = new byte[8];
            kb[0] = (byte) (k >>> 56);
            for (int b = 1; b < 8; b++) {
                kb[b] = (byte) (k << b * 8 >>> 56);
            }

            // DESKeySpec reads the first 8 bytes of kb, and the 8-byte IV matches the DES block
            // size.
            d1.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(kb)),
                    new IvParameterSpec(new byte[8]));

            int length = 1;
            for (int index = 0; index < length; index++) {
                switch (index) {
                    case 0:
                        encodedStrings[0] = TextDecoder
                                .decode("", (byte) 5, 66);
                        encodedStrings[1] = MessageDecoder
                                .reveal("", (byte) 5, 69);
                        encodedStrings[2] = PayloadDecoder
                                .restore("", (byte) 5, 70);
                        break;
                    case 1:
                        encodedStrings[0] = LabelDecoder
                                .unscramble("", (byte) 5, 68);
                        encodedStrings[1] = PayloadDecoder
                                .decode("", (byte) 5, 66);
                        encodedStrings[2] = ResourceDecoder
                                .restore("", (byte) 5, 70);
                        break;
                    case 2:
                        encodedStrings[0] = ConfigTextDecoder
                                .decode("", (byte) 5, 66);
                        break;
                    case 4:
                        encodedStrings[0] = KeyTextDecoder
                                .decipher("", (byte) 5, 67);
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow throws the original Throwable unchanged, so checked exceptions from the
            // crypto API are not wrapped here.
            throw rethrow(thrown);
        }
    }

    /**
     * Acts as the bootstrap for the string call sites: returns a MutableCallSite whose target is
     * the static method a, adapted with asType to the requested type, which throws
     * WrongMethodTypeException if the types cannot be converted.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String method, MethodType type) {
        try {
            // the target decryptor is resolved by its name "a"
            return new MutableCallSite(lookup.findStatic(ZipStringUtils.class,
                    "a",
                    MethodType.fromMethodDescriptorString(StringDecoderA2.decipher("",
                            (byte) 79, 67), ZipStringUtils.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Lookup, descriptor and asType failures are all wrapped with a message that includes
            // the requested name and type.
            throw new RuntimeException(StringDecoderA2.unscramble("",
                    (byte) 79, 68) + method + StringDecoder12.unmask("",
                    (byte) 79, 65) + type.toString(), e);
        }
    }

    // Looked up by name from bootstrap, so the name must stay "a".
    private static String a(int index, long k) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The effective key is the caller's key XORed with two fixed masks; callers pass a
        // combined value such as keyThree ^ keyFour, not one raw field.
        long kk = k ^ 0x58L ^ 0x86d3f3e881a4ede0L;
        // Decryption happens once per index, and later calls return the cached plaintext.
        if (decodedStrings[index] == null) {
            Cipher d1;
            SecretKeyFactory skf;
            try {
                d1 = Cipher.getInstance("");
                skf = SecretKeyFactory.getInstance("");
            } catch (Exception e) {
                // A failure to obtain the cipher or key factory is reported as a RuntimeException
                // without the original cause attached.
                throw new RuntimeException(ChatStringDecoder16.reveal("", (byte) 40, 69));
            }
            // Same most-significant-first byte layout as in initStrings.
            byte[] kb = new byte[8];
            kb[0] = (byte) (kk >>> 56);
            for (int b = 1; b < 8; b++) {
                kb[b] = (byte) (kk << b * 8 >>> 56);
            }
            d1.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(kb)), new IvParameterSpec(new byte[8]));
            // Base64 is decoded first, then decrypted and read as UTF-8; a wrong key or damaged
            // text fails in doFinal with BadPaddingException or IllegalBlockSizeException, both
            // declared on this method.
            decodedStrings[index] = new String(d1.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    @SneakyThrows
    public static void addFilesToZip(List<File> fileList, File zip) {
        // An empty list is rejected before the archive is opened, so the zip file is not touched.
        if (fileList.isEmpty()) {
            throw new IllegalArgumentException(stringSite2(zeroValue, keyOne ^ keyTwo));
        }

        try (ZipFile zipFile = new ZipFile(zip)) {
            zipFile.addFiles(fileList);
        }
    }

    /**
     * The unchecked cast to T is erased, so the original Throwable is thrown as is; the
     * RuntimeException return type lets callers write throw rethrow(x) so the compiler sees the
     * path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 1 of CallSiteLinkage.cells caches the bootstrap handle shared by all three stringSite
     * methods; a failed lookup is cached as a LinkageError and thrown again on every later call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                // This class's own Lookup can reach its private static methods; the handle must
                // have the (Lookup, String, MethodType) to Object shape from bootstrapType.
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ZipStringUtils.class,
                        "", bootstrapType()), null);
            } catch (ReflectiveOperationException thrown) {
                // failure converts reflective exceptions into the matching LinkageError so they
                // can be stored in the cell.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(thrown));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Matches a's (int, long) to String signature; site checks that the linked target has exactly
     * this type.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = new Class<?>[] { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 0 holds the call site for the deflate message. On first use, site runs the bootstrap
     * handle with a Lookup, a name and stringSiteType, and the result or its LinkageError is
     * cached for every later call.
     */
    private static String stringSite0(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types here to be exactly (int, long) to String, hence
            // the String cast; any exception from a reaches the caller unchanged through pass.
            return ((String) ((CallSite) linked.get()).getTarget().invokeExact(index, key));
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern as stringSite0, cached in cell 2 and used for the inflate message.
     */
    private static String stringSite1(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return ((String) ((CallSite) linked.get()).getTarget().invokeExact(index, key));
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern again on cell 3, used for the empty-list message in addFilesToZip.
     */
    private static String stringSite2(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return ((String) ((CallSite) linked.get()).getTarget().invokeExact(index, key));
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * One immutable outcome of a linking step, holding either a value or the LinkageError it
     * produced; cells 0, 2 and 3 hold call sites and cell 1 holds the bootstrap handle.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet writes only into an empty cell and the cell is then read back, so when
            // threads race every caller receives the first stored outcome.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on each call, so linking is never retried after a
         * failure.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap and checks that the result is a CallSite whose target type equals
         * arguments[2], the requested MethodType; Errors pass through and any other Throwable is
         * wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first, then runs it and
         * passes the result through an identity handle for the class in arguments[2], which
         * converts it to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
         * A LinkageError cause is returned as is. Otherwise IllegalAccessException maps to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and anything else to IncompatibleClassChangeError.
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
            // The new error keeps the underlying cause when there is one, otherwise the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same erasure technique as rethrow, letting exceptions from the invoked target reach
         * stringSite's caller unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
