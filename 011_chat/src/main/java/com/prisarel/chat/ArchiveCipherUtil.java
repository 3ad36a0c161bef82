/*
 * Packs and unpacks data: it compresses and inflates byte arrays with java.util.zip streams, and
 * builds, extends and extracts zip archives through zip4j's ZipFile. The three failure messages
 * (failed deflate, empty file list, failed inflate) are not literals. Each comes from its own
 * helper, which links a MutableCallSite once, caches it in the shared Linkage cells and calls
 * through it with a string-table index and a key. The static initializer must run first: it sizes
 * decryptedStrings and encryptedStrings and fills the latter. Method a then decrypts an entry on
 * first use and caches the plain text by index.
 */
package com.prisarel.chat;

import net.lingala.zip4j.ZipFile;
import lombok.SneakyThrows;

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

public class ArchiveCipherUtil {
    /**
     * Set in loadEncryptedStrings and XORed with a fixed constant to form the table key there.
     */
    private static long keySeed;
    private static long deflateKey;
    private static int indexMask;
    /**
     * Plain-text cache by index; a slot stays null until method a decrypts that entry.
     */
    private static String[] decryptedStrings;
    /**
     * Integer.reverse(0) is 0, so the empty-list message uses table index 0.
     */
    private static int emptyListIndex = Integer.reverse(0);
    /**
     * Base64 ciphertexts, one per index, written by loadEncryptedStrings.
     */
    private static String[] encryptedStrings;
    private static int encryptedCount;
    private static int cacheSize;
    private static long inflateKeyPart;
    private static long emptyListKeyMask;
    private static int deflateIndex;
    private static int inflateIndex;
    private static long inflateKeyMask;
    private static long emptyListKeyPart = Long.reverse(561243123923285764L);

    // The rotated constants resolve to string table indexes and decryption keys.
    static {
        emptyListKeyMask = Long.reverse(-8070450532247928832L);
        // 181 mod 32 is 21 and 2097152 is 2^21, so >>>21 gives 1. The left shift of 11 pushes the
        // bit out, leaving 1, and & ~0 keeps it.
        deflateIndex = (2097152 >>> 181 | 2097152 << -181) & ~0;
        // Reversing -1 keeps every bit set, so deflateIndex & indexMask in deflate stays 1.
        indexMask = Integer.reverse(-1);
        deflateKey = Long.reverse(-7509207408324643068L);
        // 58 mod 32 is 26, so 2^27 >>> 26 is 2. The left shift by 6 (-58 mod 32) overflows to 0,
        // giving index 2.
        inflateIndex = (134217728 >>> 58 | 134217728 << -58) & ~0;
        inflateKeyPart = Long.reverse(561243123923285764L);
        inflateKeyMask = Long.reverse(-8070450532247928832L);
        // 0xC0000000 reversed is 3, giving three cache slots for indexes 0 to 2.
        cacheSize = Integer.reverse(-1073741824);
        // 402653184 is 3·2^27, so >>>27 gives 3. ~123+1 is -123, a left shift of 5 that overflows
        // to 0, so the count is 3.
        encryptedCount = 402653184 >>> 123 | 402653184 << ~123 + 1;
        // Both arrays must exist before loadEncryptedStrings writes into encryptedStrings.
        decryptedStrings = new String[cacheSize];
        encryptedStrings = new String[encryptedCount];
        loadEncryptedStrings();
    }

    @SneakyThrows
    public static void extractZip(File archive, File destination) {
        try (ZipFile zipFile = new ZipFile(archive)) {
            zipFile.extractAll(destination.toString());
        }
    }

    public static byte[] deflate(byte[] data) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The inner try closes the stream before toByteArray, and closing finishes the deflate
            // stream. Reading baos earlier would yield truncated data. An empty input still gives
            // a short, valid stream.
            try (DeflaterOutputStream dos = new DeflaterOutputStream(baos)) {
                dos.write(data);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            // Wraps the IOException with the message at table index 1.
            throw new RuntimeException(deflateErrorMessage(deflateIndex & indexMask, deflateKey), e);
        }
    }

    @SneakyThrows
    public static void zipFiles(List<File> files, File output) {
        // A null list fails here with NullPointerException; an empty one gets the index-0 message.
        if (files.isEmpty()) {
            throw new IllegalArgumentException(emptyListMessage(emptyListIndex, emptyListKeyPart ^ emptyListKeyMask));
        }

        try (ZipFile zipFile = new ZipFile(output)) {
            for (File file : files) {
                // Directories go in through addFolder with their contents, and anything else goes
                // in through addFile.
                if (file.isDirectory()) {
                    zipFile.addFolder(file);
                } else {
                    zipFile.addFile(file);
                }
            }
        }
    }

    public static byte[] inflate(byte[] compressed) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Malformed input makes the stream throw ZipException, an IOException, which becomes a
            // RuntimeException with the index-2 message. Closing it finishes the output before
            // baos is read.
            try (InflaterOutputStream ios = new InflaterOutputStream(baos)) {
                ios.write(compressed);
                ios.flush();
            }
            return baos.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(inflateErrorMessage(inflateIndex, inflateKeyPart ^ inflateKeyMask), e);
        }
    }

    /**
     * Returns table entry index, decrypting it on first request and caching it. Two threads racing
     * on an empty slot may both decrypt, and the last write stays.
     */
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key mixes the caller's seed with 9 and the same constant loadEncryptedStrings uses.
        long key = seed ^ 9L ^ 0x751a8ae1dfb28e4eL;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (21 + 47), 69, (byte) (13 + 70),
                        (byte) (7 + 40), (byte) (21 + 46), (byte) (26 + 40), (byte) (34 + 33), (byte) (18 + 29),
                        (byte) (25 + 55), (byte) (26 + 49), (byte) (8 + 59), 83, (byte) (45 + 8), (byte) (21 + 59),
                        (byte) (54 + 43), (byte) (50 + 50), (byte) (7 + 93), (byte) (56 + 49), (byte) (88 + 22),
                        (byte) (15 + 88)}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (48 + 21), 83},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringShield.reveal("\u04f3\u0500\u04ff\u04c2\u0502\u04fe\u04f9\u0502\u050d\u04fc\u04c9\u04fe\u0504\u04fe\u0512\u04ce\u0863\u085d\u0866\u0857\u0859\u085e\u083a\u086c\u0859\u0860",
                        (byte) 73, 68));
            }
            // Splits key big-endian into eight bytes. For byteIndex 2 it shifts left 16, then
            // >>>56 takes bits 47..40.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int byteIndex = 1; byteIndex < 8; byteIndex++) {
                keyBytes[byteIndex] = (byte) (int) (key << byteIndex * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the key bytes go through DESKeySpec and the key
            // factory.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it and reads the result as UTF-8.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * Bootstrap with the (Lookup, String, MethodType) shape that bootstrapType describes. It finds
     * a static method of this class, adapts it with asType to the requested type and wraps it in a
     * MutableCallSite. On failure it throws a RuntimeException that adds name and type.
     */
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ArchiveCipherUtil.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(TextVeil.reveal("\u0534\u0556\u0558\u0538\u055c\u057b\u0573\u0589\u0575\u0544\u0582\u0578\u0586\u0580\u0549\u056e\u0590\u058f\u0587\u058d\u0587\u055c",
                    (byte) 80, 70), ArchiveCipherUtil.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringShield.unmask("\u056f\u057c\u057b\u053e\u057e\u057a\u0575\u057e\u0589\u0578\u0545\u057a\u0580\u057a\u058e\u054a\u08df\u08d9\u08e2\u08d3\u08d5\u08da\u08b6\u08e8\u08d5\u08dc\u0560",
                    (byte) 80, 69) + name + GlyphShift.reveal("\u04df", (byte) 80, 67)
                    + type.toString(), e);
        }
    }

    /**
     * Same directory/file dispatch as zipFiles for one source, with no empty check.
     */
    @SneakyThrows
    public static void addToZip(File source, File zip) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            if (source.isDirectory()) {
                zipFile.addFolder(source);
            } else {
                zipFile.addFile(source);
            }
        }
    }

    /**
     * Fills encryptedStrings during class initialization. Any Throwable is rethrown unchanged
     * through rethrow, so class initialization fails.
     */
    private static void loadEncryptedStrings() {
        try {
            keySeed = 2373335790239847392L;
            // XORs keySeed with the constant that method a also uses, but without the extra 9.
            long key = keySeed ^ 0x751a8ae1dfb28e4eL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (24 + 44), (byte) (17 + 52),
                    (byte) (48 + 35), (byte) (25 + 22), (byte) (41 + 26), (byte) (29 + 37), (byte) (5 + 62), 47,
                    (byte) (64 + 16), (byte) (8 + 67), (byte) (13 + 54), (byte) (79 + 4), (byte) (10 + 43), 80,
                    (byte) (38 + 59), (byte) (20 + 80), (byte) (30 + 70), (byte) (45 + 60), (byte) (100 + 10),
                    (byte) (12 + 91)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (62 + 7),
                    (byte) (60 + 23)}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int byteIndex = 1; byteIndex < 8; byteIndex++) {
                keyBytes[byteIndex] = (byte) (int) (key << byteIndex * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With count 1 the loop visits only index 0, so case 0 fills slots 0 to 2.
            int count = 1;
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        encryptedStrings[0] = CharMask.reveal("\u0542\u055f\u055f\u0550\u056b\u0568\u0556\u0564\u0562\u0578\u0566\u0593\u056a\u057d\u058f\u0575\u056c\u0569\u059a\u05a3\u0583\u0565\u0560\u05a6\u0594\u0587\u057f\u0587\u0597\u059f\u0597\u0582\u0580\u0581\u058b\u0590\u059e\u05b4\u0580\u058f\u05aa\u0573\u0587\u059b\u057c\u058c\u0577\u059a\u05b6\u05bc\u05b5\u057c\u05b4\u058d\u058a\u058b",
                                (byte) 118, 68);
                        encryptedStrings[1] = LetterShift.reveal("\u058b\u057c\u0586\u059b\u05ad\u0567\u059b\u056a\u05a1\u059e\u05a7\u0572\u0598\u0598\u05b8\u0596\u056d\u0586\u057d\u0594\u0588\u0591\u059b\u059f\u0583\u05a1\u0577\u05c3\u05a1\u05ba\u05bd\u0581\u059a\u05c5\u059f\u05ba\u05c4\u05a7\u0590\u05aa\u05bb\u05b3\u05b1\u059a",
                                (byte) 118, 70);
                        encryptedStrings[2] = CodeVeil.reveal("\u0570\u0561\u056b\u0580\u0592\u054c\u0580\u054f\u0586\u0583\u058e\u0564\u059d\u0553\u059c\u055c\u0576\u057a\u058e\u0597\u059f\u0597\u0590\u0579\u0581\u05a5\u0584\u05a6\u05a7\u056a\u0588\u056d\u0581\u0584\u05b1\u058b\u05b0\u0582\u056e\u0589\u0582\u058d\u059a\u057f",
                                (byte) 118, 68);
                        break;
                    case 1:
                        encryptedStrings[0] = SymbolMask.reveal("\u0542\u055f\u055f\u0550\u056b\u0568\u0556\u0564\u0562\u0578\u0566\u0593\u056a\u057d\u058f\u0575\u056c\u0569\u059a\u05a3\u0583\u0565\u0560\u05a6\u0594\u0587\u057f\u0587\u0597\u059f\u0597\u0582\u0580\u0581\u058b\u0590\u059e\u05b4\u0580\u058f\u05aa\u0573\u0586\u05aa\u0588\u059c\u05b5\u05ac\u05a1\u058e\u0574\u05c0\u057e\u059d\u058a\u058b",
                                (byte) 118, 68);
                        encryptedStrings[1] = TextVeil.unwrap("\u01c4\u01b5\u01bf\u01d4\u01e6\u01a0\u01d4\u01a3\u01da\u01d7\u01e0\u01ab\u01d1\u01d1\u01f1\u01cf\u01a6\u01bf\u01b6\u01cd\u01c1\u01ca\u01d4\u01d8\u01bc\u01da\u01b0\u01fc\u01da\u01f3\u01f6\u01ba\u01d5\u01be\u01ee\u0205\u0200\u01e8\u01db\u020c\u01cb\u01eb\u01ff\u0201\u01c8\u01dc\u01ff\u01cf\u020d\u01cc\u020f\u020a\u020d\u01f1\u01de\u01df",
                                (byte) 118, 66);
                        encryptedStrings[2] = CharVeil.reveal("\u058b\u057c\u0586\u059b\u05ad\u0567\u059b\u056a\u05a1\u059e\u05a9\u057f\u05b8\u056e\u05b7\u0577\u0591\u0595\u05a9\u05b2\u05ba\u05b2\u05ab\u0594\u059c\u05c0\u059f\u05c1\u05c2\u0585\u05a3\u0588\u0588\u05c5\u05b5\u05a5\u05ad\u0582\u0588\u05d3\u058c\u05ab\u0594\u05a6\u05ab\u05c7\u05b8\u05d8\u05ab\u059b\u05d9\u05b8\u05b9\u05de\u05a5\u05a6",
                                (byte) 118, 70);
                        break;
                    case 2:
                        encryptedStrings[0] = TextMask.reveal("\u058a\u0588\u0581\u0561\u0554\u055f\u0551\u0563\u056a\u0591\u0554\u059b\u0588\u0572\u0572\u05a0\u056b\u057d\u0576\u056d\u0598\u056d\u056a\u056b",
                                (byte) 118, 67);
                        break;
                    case 4:
                        encryptedStrings[0] = GlyphMask.reveal("\u05ac\u055e\u05a6\u05a6\u05a9\u05a8\u05b2\u0570\u0592\u0580\u05ab\u057a",
                                (byte) 118, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Throws any Throwable without declaring it. T is inferred as unchecked at the call site and
     * the cast is erased. The return type lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Links the call site once, then decrypts the string through it.
    private static String deflateErrorMessage(int p0, long p1) {
        // Cell 0 caches this message's call site. bootstrapHandle supplies the handle and
        // Linkage.site invokes it with a lookup, a name and messageType. A LinkageError is cached
        // too, so later calls rethrow the same error.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", messageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs an exact (int, long)String match, which Linkage.site already
            // checked against the target.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // Whatever the target throws passes on unchanged.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle to method c. A reflective failure is turned into a LinkageError by
     * failure and cached in its place.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ArchiveCipherUtil.class, "c", bootstrapType()),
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
     * Matches c's signature, so findStatic can resolve it.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Shared by all three message helpers: an int index and a long key, returning String.
     */
    private static MethodType messageType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking steps as deflateErrorMessage, but cached in cell 2.
     */
    private static String emptyListMessage(int p0, long p1) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", messageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same linking steps as deflateErrorMessage, but cached in cell 3.
     */
    private static String inflateErrorMessage(int p0, long p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", messageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Each cell holds either a linked value or the error from linking. Cells 0, 2 and 3 hold call
     * sites, and cell 1 holds the bootstrap handle.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs only into an empty cell, so racing threads all return the
            // first stored entry, even when their own result was discarded.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is thrown again on each access instead of retrying the link.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // The arguments are (lookup, name, type), so arguments[2] is the requested
                // MethodType. A wrong result class or target type ends up inside a
                // BootstrapMethodError, while any Error passes through unchanged.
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

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires a bootstrap of two or more parameters with Lookup first. The result is
                // passed through identity for class arguments[2], so a value of another class
                // fails with ClassCastException, which is wrapped in BootstrapMethodError.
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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is. Otherwise later checks override earlier
            // ones: for example, NoSuchMethodException becomes NoSuchMethodError, and anything
            // unmatched becomes IncompatibleClassChangeError. The cause is set to the original
            // cause, or to the exception itself if it has none.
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
         * Same unchecked rethrow as the outer rethrow, used after invokeExact.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
