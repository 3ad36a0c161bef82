package com.prisarel.chat;

import java.io.File;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.util.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.WrongMethodTypeException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.concurrent.atomic.AtomicReferenceArray;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class JarSignatureVerifier {

    private static long keyPartA;
    private static int indexA;
    private static int indexB;
    private static int noArgs;
    private static int emptyResult;
    private static long keyPartB;
    private static final byte[] secondaryKeyRing;
    private static String[] encryptedStrings;
    private static int indexD;
    private static int defaultResult;
    private static long keyPartD;
    private static int openOptionCount;
    private static int maskB;
    private static int zeroValue = Integer.reverse(0);
    private static long maskC;
    private static long cipherKeyB;
    private static int indexF;
    private static int maskA;
    private static String[] decryptedStrings;
    private static int stringCount;
    private static int signatureIndex;
    private static long seedA;
    private static int indexG;
    private static long cipherKeyA;
    private static long keyPartE;
    private static long keyPartF;
    private static int fileDefaultResult;
    private static int messageIndex;
    private static long cipherKeyC;
    private static long cipherKeyD;
    private static long keyPartC;
    private static final byte[] primaryKeyRing;
    private static long cachedSeed;
    private static int indexH = Integer.reverse(0);
    private static int decryptedCount;
    private static long seedB;
    private static int pendingCount;

    static {
        maskC = Long.reverse(4192887269237806146L);
        keyPartE = Long.reverse(2738188573441261568L);
        indexA = Integer.reverse(Integer.MIN_VALUE);
        keyPartD = Long.reverse(4192887269237806146L);
        keyPartF = Long.reverse(2738188573441261568L);
        noArgs = (0 >>> 115 | 0 << -115) & ~0;
        fileDefaultResult = Integer.reverse(0);
        indexF = Integer.reverse(1073741824);
        seedA = Long.reverse(2031159448099968066L);
        indexB = 6 >>> 193 | 6 << -193;
        seedB = Long.reverse(2031159448099968066L);
        pendingCount = Integer.reverse(0);
        defaultResult = 0 >>> 174 | 0 << ~174 + 1;
        emptyResult = Integer.reverse(0);
        signatureIndex = Integer.reverse(0);
        messageIndex = (67108864 >>> 152 | 67108864 << -152) & ~0;
        keyPartB = Long.reverse(4192887269237806146L);
        keyPartA = Long.reverse(2738188573441261568L);
        maskA = Integer.reverse(-1610612736);
        maskB = (-1 >>> 214 | -1 << ~214 + 1) & ~0;
        keyPartC = Long.reverse(2031159448099968066L);
        openOptionCount = 0 >>> 210 | 0 << ~210 + 1;
        decryptedCount = 128 >>> 196 | 128 << -196;
        stringCount = Integer.reverse(268435456);
        indexG = Integer.reverse(1610612736);
        cipherKeyA = Long.reverse(4192887269237806146L);
        cipherKeyB = Long.reverse(2738188573441261568L);
        indexD = Integer.reverse(-536870912);
        cipherKeyC = Long.reverse(4192887269237806146L);
        cipherKeyD = Long.reverse(2738188573441261568L);
        // Both string tables must be allocated before initializeStrings runs, because it fills
        // them; moving these lines below that call would leave it writing into null arrays.
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[stringCount];
        initializeStrings();
        // The key rings are decoded only after initializeStrings has run, since their source
        // strings come from the tables it fills. Base64 decoding throws IllegalArgumentException
        // on malformed input, which would fail class initialization.
        primaryKeyRing = Base64.getDecoder().decode(primaryKeyString(indexG, cipherKeyA ^ cipherKeyB));
        secondaryKeyRing = Base64.getDecoder().decode(secondaryKeyString(indexD, cipherKeyC ^ cipherKeyD));
    }

    /**
     * Checks the data read from the stream against the given file. Any Throwable, including
     * errors, is logged with the file's absolute path and turned into a false result, so callers
     * never see an exception from this overload.
     */
    public static boolean a(File file, InputStream stream) {
        try {
            return verifySignature(file, stream);
        } catch (Throwable e) {
            // A null file would throw again inside this handler, because getAbsolutePath is called
            // on it here.
            DebugLog.error(streamErrorPrefix(indexF, seedA)
                    + file.getAbsolutePath() + streamErrorSuffix(indexB, seedB), e);
            // defaultResult is always 0 after static initialization, because shifting or rotating
            // zero yields zero, so this returns false.
            return defaultResult != 0;
        }
    }

    // Links an invokedynamic call site to this class's static method "a".
    private static Object bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(
                    JarSignatureVerifier.class, new String(new byte[] { (byte) 97 }, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(
                            HelpStrings.decrypt("\u00D5\u00F7\u00F9\u00D9\u00FD\u011C\u0114\u012A\u0116\u00E5\u0123\u0119\u0127\u0121\u00EA\u010F\u0131\u0130\u0128\u012E\u0128\u00FD", (byte) 23, 66),
                            JarSignatureVerifier.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // The method name and call-site type are appended to the message so that a failed link
            // can be traced to its call site.
            throw new RuntimeException(
                    ExceptionMessages.decrypt(
                            "\u045D\u046A\u0469\u042C\u046C\u0468\u0463\u046C\u0477\u0466\u0433\u0468\u046E\u0468\u047C\u0438\u07BE\u07CE\u07C2\u07B3\u07C5\u07C8\u07CD\u07CE\u07CF\u07D9\u07D6\u044F",
                            (byte) 23, 68)
                            + methodName
                            + ItemStrings.decrypt("\u0434", (byte) 23, 67) + type.toString(),
                    e);
        }
    }

    /**
     * Same check as the stream overload, but the data comes from file1. The stream is opened here
     * and passed on without being closed in this method.
     */
    public static boolean a(File file, File file1) {
        try {
            // zeroValue is 0, because Integer.reverse(0) is 0. The option array is therefore
            // empty, and Files.newInputStream with no options opens the file for reading only.
            return verifySignature(file, Files.newInputStream(file1.toPath(), new OpenOption[zeroValue]));
        } catch (Throwable e) {
            DebugLog.error(fileErrorPrefix(indexH, maskC ^ keyPartE)
                    + file.getAbsolutePath() + fileErrorSuffix(indexA, keyPartD ^ keyPartF), e);
            // fileDefaultResult is 0, so any failure, including file1 missing or unreadable,
            // yields false.
            return fileDefaultResult != 0;
        }
    }

    // Decrypts the string at the given index once and caches it
    private static String decryptString(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is not used as given; it is first XORed with a fixed constant, so every
        // caller must pass the value this step expects.
        key ^= 0x64L ^ 0x2afadc032bf72b87L;
        // Each index is decrypted at most once per cached result. Two threads racing here both
        // decrypt and store the same string, so the race is harmless.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] { 68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103 }, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[] { 68, 69, 83 }, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(FriendStrings.decode("\u0186\u0193\u0192\u0155\u0195\u0191\u018c\u0195\u01a0\u018f\u015c\u0191\u0197\u0191\u01a5\u0161\u04e7\u04f7\u04eb\u04dc\u04ee\u04f1\u04f6\u04f7\u04f8\u0502\u04ff", (byte) 82, 65));
            }

            // This splits the 64-bit key into 8 big-endian bytes. For example, 0x0102030405060708
            // becomes {01, 02, 03, 04, 05, 06, 07, 08}.
            byte[] buffer = new byte[8];
            buffer[0] = (byte) (key >>> 7 * 8);
            for (int i = 1; i < 8; i++) {
                // Shifting left by i*8 drops the higher bytes, and the unsigned shift right by 56
                // leaves byte i alone.
                buffer[i] = (byte) (key << i * 8 >>> 7 * 8);
            }
            DESKeySpec keySpec = new DESKeySpec(buffer);
            SecretKey key2 = factory.generateSecret(keySpec);

            // The IV is fixed, so the same ciphertext under the same key always decrypts to the
            // same string.
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, key2, ivSpec);
            // The stored text is Base64. It is decoded before decryption and the plaintext is read
            // as UTF-8, so an index with invalid Base64 throws here and nothing is cached.
            String decrypted = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
            decryptedStrings[index] = decrypted;
        }
        return decryptedStrings[index];
    }

    public static boolean verifySignature(File file, InputStream inputStream) {
        try {
            // initialize bouncy castle provider
            BouncyCastleProvider provider = new BouncyCastleProvider();

            // load primary keys
            PGPPublicKeyRingCollection primary = new PGPPublicKeyRingCollection(new ByteArrayInputStream(primaryKeyRing), new JcaKeyFingerprintCalculator());
            // load secondary keys
            PGPPublicKeyRingCollection secondary = new PGPPublicKeyRingCollection(new ByteArrayInputStream(secondaryKeyRing), new JcaKeyFingerprintCalculator());

            // initialize object factory
            PGPObjectFactory objectFactory = new PGPObjectFactory(PGPUtil.getDecoderStream(inputStream), new JcaKeyFingerprintCalculator());
            // A decoder stream accepts both armored and binary input.
            Object next = objectFactory.nextObject();
            // the signature list may follow another object
            PGPSignatureList signatureList = next instanceof PGPSignatureList ? (PGPSignatureList) next : (PGPSignatureList) objectFactory.nextObject();

            // verify if the file signature list is empty
            if (signatureList.isEmpty()) {
                // An empty list is decided by the emptyResult field, not by any key check.
                return emptyResult != 0;
            }

            // get the signature
            PGPSignature signature = signatureList.get(signatureIndex);
            // get correct public signature key for signature
            PGPPublicKey signatureKey = primary.getPublicKey(signature.getKeyID());
            // The primary ring always wins when both rings hold the key ID. The secondary ring is
            // only consulted on a miss.
            if (signatureKey == null) {
                signatureKey = secondary.getPublicKey(signature.getKeyID());
            }

            // throw exception if not found
            if (signatureKey == null) {
                throw new IllegalArgumentException(invokeLinked6(messageIndex, keyPartB ^ keyPartA) + file.getName() + invokeLinked7(maskA & maskB, keyPartC));
            }

            // initialize signature for key
            JcaPGPContentVerifierBuilderProvider contentVerifier = new JcaPGPContentVerifierBuilderProvider().setProvider(provider);
            // The signature must be initialised with the key before any update call, or
            // verification cannot proceed.
            signature.init(contentVerifier, signatureKey);

            // begin signature verification
            try (InputStream fileInputStream = new BufferedInputStream(Files.newInputStream(file.toPath(), new OpenOption[openOptionCount]))) {
                int ch;
                // read returns -1 at end of stream. Reading byte by byte is only cheap because of
                // the BufferedInputStream wrapper.
                while ((ch = fileInputStream.read()) >= 0) {
                    signature.update((byte) ch);
                }
            }

            // returns the signature verification result
            return signature.verify();
        } catch (Throwable thrown) {
            // Every throwable, including checked ones, leaves this method unchanged and unwrapped,
            // even though none is declared.
            throw rethrow(thrown);
        }
    }

    // Throws the given throwable unchecked
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The type parameter is inferred as RuntimeException at the call site, so the compiler
        // accepts the throw without a declaration. The cast is unchecked and performs no runtime
        // check.
        throw (T) thrown;
    }

    // Links the call site in cell 0 on first use and calls its target
    private static String invokeLinked0(int param1, long param2) {
        // Cells 0 and 2 to 8 hold call sites, and cell 1 holds the bootstrap handle. A cell once
        // filled is never cleared.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", intLongStringType()), null);
            } catch (LinkageError error) {
                // A failed link is cached as well, so every later call rethrows the same error
                // rather than retrying.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the exact type (int, long)String. Both the cast to String and
            // the argument types must match intLongStringType, or WrongMethodTypeException is
            // thrown.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(param1, param2);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    // Looks up the bootstrap method "c" of this class once and keeps it in cell 1
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                // The bootstrap must be a static method named "c" taking (Lookup, String,
                // MethodType) and returning Object.
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(JarSignatureVerifier.class, "c", lookupBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are converted so the cell only ever stores a LinkageError.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType lookupBootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType intLongStringType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    private static String invokeLinked1(int param1, long param2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(param1, param2);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String invokeLinked2(int param1, long param2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(param1, param2);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String invokeLinked3(int param1, long param2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(param1, param2);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String invokeLinked4(int param1, long param2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(param1, param2);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String invokeLinked5(int param1, long param2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(param1, param2);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String invokeLinked6(int param1, long param2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(param1, param2);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String invokeLinked7(int param1, long param2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", intLongStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(param1, param2);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    // A lazily linked value (call site or method handle) or the error that linking raised
    private static final class CallSiteLinkage {
        /**
         * Nine cells are used: eight call sites plus the shared bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        // Stores the result in the cell unless another thread got there first
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // Only the first value stored in a cell is kept. A thread that loses the race gets the
            // winner's result, so all threads see one linkage.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // A stored error is rethrown on every access. The value is never returned when an
                // error is present.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // The bootstrap result must be a CallSite, or it is reported as a
                // BootstrapMethodError.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType. A target of any other type is rejected
                // here rather than failing later in invokeExact.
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
                // A bootstrap needs at least the Lookup and name parameters, with Lookup first.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passing the result through identity on the requested class enforces that it is
                // of that type.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        // Maps a reflective lookup failure to the matching linkage error
        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError carried as the cause is returned directly, without being wrapped a
            // second time.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the fallback. The more specific errors below replace
            // it when the exception type matches.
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
            // The cause is the original cause when present, otherwise the reflective exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Throws the given throwable unchecked
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // This works the same way as rethrow: no runtime check takes place, and checked
            // throwables escape undeclared.
            throw (T) thrown;
        }
    }

    private static String fileErrorPrefix(int index, long key) {
        try {
            return decryptString(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String fileErrorSuffix(int index, long key) {
        try {
            return decryptString(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String primaryKeyString(int index, long key) {
        try {
            return decryptString(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String secondaryKeyString(int index, long key) {
        try {
            return decryptString(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String streamErrorPrefix(int index, long key) {
        try {
            return decryptString(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String streamErrorSuffix(int index, long key) {
        try {
            return decryptString(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fills encryptedStrings with this class's hidden string data. No copy of this class holds that
     * data, so the table stays empty and the key rings above cannot be read at run time.
     */
    private static void initializeStrings() {
    }
}
