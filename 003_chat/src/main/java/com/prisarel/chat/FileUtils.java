package com.prisarel.chat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.CheckReturnValue;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FileUtils {

    private static long charsetKeyA = Long.reverse(6537882691655167809L);
    private static long charsetKeyB = Long.reverse(2738188573441261568L);
    private static int splitSeed = 0x00000001;
    private static long splitKey = Long.reverse(8987840888944717633L);
    private static int singlePartCount = 0x00000001;
    private static int joinFlag = 0x00000002;
    private static int joinMaskAll = 0xffffffff;
    private static long joinKey = Long.reverse(8987840888944717633L);
    private static int COLOR_PATTERN = 0x00000000;
    private static int key = 1024 >>> 170 | 1024 << -170; // 1
    private static int nextIndex = 0x00000000;
    private static int argCount = 0x00000001;
    private static int argIndex = 0 >>> 229 | 0 << -229; // 0
    private static int copySucceeded = (16384 >>> 206 | 16384 << -206) & ~0; // 1
    private static int copyFailedResult = (0 >>> 209 | 0 << -209) & ~0; // 0
    private static int errorPrefixId = 1572864 >>> 83 | 1572864 << ~83 + 1; // 3
    private static long errorKey = Long.reverse(8987840888944717633L);
    private static int notWrittenResult = (0 >>> 174 | 0 << ~174 + 1) & ~0; // 0
    private static int copiedResult = (268435456 >>> 28 | 268435456 << -28) & ~0; // 1
    private static int overwriteDefault = 0x00000000;
    private static int createFileExistsResult = (536870912 >>> 189 | 536870912 << ~189 + 1) & ~0; // 1
    private static int mkdirFailedResult = 0x00000000;
    private static int linkOptionCount = 0x00000000;
    private static int olderResultTrue = (4096 >>> 76 | 4096 << ~76 + 1) & ~0; // 1
    private static int olderResultFalse = 0x00000000;
    private static int decodedCacheSize = 0x00000004;
    private static int encodedTableSize = 64 >>> 228 | 64 << -228; // 4
    private static String[] decodedCache = new String[decodedCacheSize];
    private static String[] encodedTable = new String[encodedTableSize];
    private static int connectionState = Integer.reverse(0); // 0
    static {
        initEncodedTable();
    }

    public static File getClassLocation(Class<?> cls) {
        try {
            return new File(URLDecoder.decode(cls.getProtectionDomain().getCodeSource().getLocation()
                    .getPath(), resolveEncoding(connectionState, charsetKeyA ^ charsetKeyB)));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String readBase64(File file) throws IOException {
        try (InputStream in = newBufferedInputStream(file)) {
            byte[] b = IoStreams.readBytes(in);
            return new String(Base64.getEncoder().encode(b));
        }
    }

    public static void copyStreamToFile(InputStream in, File file) throws IOException {
        try (OutputStream out = newBufferedOutputStream(file)) {
            IoStreams.copy(in, out);
        }
    }

    public static String computeDigest(File file, MessageDigest messageDigest) throws IOException {
        try (BufferedInputStream in = newBufferedInputStream(file)) {
            return IoStreams.digest(in, messageDigest);
        }
    }

    public static boolean createFile(File file, boolean replace) throws IOException {
        if (!replace && file.exists()) {
            return createFileExistsResult != 0;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return mkdirFailedResult != 0;
        }
        return file.createNewFile();
    }

    public static String getBaseName(File file) {
        String name = file.getName();
        String[] parts = name.split(resolveSplitRegex(splitSeed, splitKey));
        if (parts.length == singlePartCount) {
            return name;
        }
        return String.join(resolveJoinDelimiter(joinFlag & joinMaskAll, joinKey), Arrays.copyOfRange(parts, COLOR_PATTERN, parts.length - key));
    }

    public static boolean copyResourceToFile(String resource, File file) throws IOException {
        try (InputStream resourceIn = IoStreams.openResource(resource)) {
            if (resourceIn == null) {
                throw new IOException(resolveErrorPrefix(errorPrefixId, errorKey) + resource);
            }

            if (!createFile(file)) {
                return notWrittenResult != 0;
            }

            copyStreamToFile(resourceIn, file);
            return copiedResult != 0;
        }
    }

    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean copyFile(File originFile, File targetFile) throws IOException {
        if (createFile(targetFile)) {
            try (InputStream in = newBufferedInputStream(originFile)) {
                try (OutputStream out = newBufferedOutputStream(targetFile)) {
                    IoStreams.copy(in, out);
                    return copySucceeded != 0;
                }
            }
        }
        return copyFailedResult != 0;
    }

    public static File nextAvailableFile(File file, String pattern) {
        File parent = file.getParentFile();
        int index = nextIndex;
        File next;
        do {
            Object[] objArr = new Object[argCount];
            objArr[argIndex] = index++;
            next = new File(parent, String.format(pattern, objArr));
        } while (next.exists());
        return next;
    }

    public static boolean isOlderThan(File file, long duration) throws IOException {
        BasicFileAttributes attrs = Files.readAttributes(file.toPath(), BasicFileAttributes.class, new LinkOption[linkOptionCount]);
        long creationTime = attrs.creationTime().toMillis();
        return System.currentTimeMillis() - creationTime >= duration ? olderResultTrue != 0 : olderResultFalse != 0;
    }

    public static List<Path> listFilesRecursively(File file) {
        List<Path> files = new ArrayList<>();
        if (file.exists() && file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        files.addAll(listFilesRecursively(child));
                    } else {
                        files.add(child.toPath());
                    }
                }
            }
        }
        return files;
    }

    public static boolean createFile(File file) throws IOException {
        return createFile(file, overwriteDefault != 0);
    }

    @CheckReturnValue
    public static BufferedInputStream newBufferedInputStream(File file, OpenOption... options) throws IOException {
        return new BufferedInputStream(Files.newInputStream(file.toPath(), options));
    }

    @CheckReturnValue
    public static BufferedOutputStream newBufferedOutputStream(File file, OpenOption... options) throws IOException {
        return new BufferedOutputStream(Files.newOutputStream(file.toPath(), options));
    }

    @CheckReturnValue
    public static BufferedInputStream newBufferedInputStream(File file, int size, OpenOption... options) throws IOException {
        return new BufferedInputStream(Files.newInputStream(file.toPath(), options), size);
    }

    @CheckReturnValue
    public static BufferedOutputStream newBufferedOutputStream(File file, int size, OpenOption... options) throws IOException {
        return new BufferedOutputStream(Files.newOutputStream(file.toPath(), options), size);
    }

    @SuppressWarnings("unused")
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            Class<?> owner = FileUtils.class;
            String helper = new String(new byte[]{97}, StandardCharsets.UTF_8);
            MethodType returnType = MethodType.fromMethodDescriptorString(
                    StringDecoder09.decode("", (byte) 113, 65),
                    owner.getClassLoader()
            );
            MethodHandle delegate = lookup.findStatic(owner, helper, returnType);
            return new MutableCallSite(delegate.asType(type));
        } catch (Exception e) {
            throw new RuntimeException(CommandStringDecoder.decode("", (byte) 113, 66) + name + StringDecoder05.decode("", (byte) 113, 70) + type.toString(), e);
        }
    }

    @SuppressWarnings("unused")
    private static String a(int codeIndex, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long preKey = seed ^ 0x64L ^ 0xa0db4fd57ae5a565L;
        if (decodedCache[codeIndex] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(StringDecoder12Helper3.decode("", (byte) 25, 70));
            }
            int decryptMode = 0x00000002;
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (preKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (preKey << (i * 8) >>> 56);
            }
            SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(keyBytes));
            cipher.init(decryptMode, secretKey, new IvParameterSpec(new byte[8]));
            byte[] encryptedBytes = Base64.getDecoder().decode(encodedTable[codeIndex]);
            decodedCache[codeIndex] = new String(cipher.doFinal(encryptedBytes), StandardCharsets.UTF_8);
        }
        return decodedCache[codeIndex];
    }

    private static String resolveEncoding(int codeIndex, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(codeIndex, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1,
                        MethodHandles.lookup().findStatic(FileUtils.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String resolveSplitRegex(int codeIndex, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(codeIndex, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String resolveJoinDelimiter(int codeIndex, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(codeIndex, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String resolveErrorPrefix(int codeIndex, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(codeIndex, seed);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    // Lazily linked call sites used to resolve the encoded strings.
    private static final class CallSiteCache {
        private static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(5);

        private final Object value;
        private final LinkageError error;

        private CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object out = bootstrap.invokeWithArguments(args);
                if (!(out instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) out).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return out;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object out = bootstrap.invokeWithArguments(args);
                return MethodHandles.identity((Class<?>) args[2]).invoke(out);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    @SuppressWarnings("unused")
    private static void initEncodedTable() {
        try {
            long preKey = -9009483091426878118L;
            long preKey2 = preKey ^ 0xa0db4fd57ae5a565L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            int decryptMode = 0x00000002;
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (preKey2 >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (preKey2 << (i * 8) >>> 56);
            }
            SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(keyBytes));
            cipher.init(decryptMode, secretKey, new IvParameterSpec(new byte[8]));
            for (int stage = 0; stage < 1; stage++) {
                switch (stage) {
                    case 0: {
                        encodedTable[0] = ChatStringDecoderHelper.decode("", (byte) 22, 66);
                        encodedTable[1] = StringDecoder26.decode("", (byte) 22, 70);
                        encodedTable[2] = StringDecoder14.decode("", (byte) 22, 66);
                        encodedTable[3] = ObfuscatedStringsHelper.decode("", (byte) 22, 66);
                        break;
                    }
                    case 1: {
                        encodedTable[0] = StringDecoder06.decode("", (byte) 22, 69);
                        encodedTable[1] = MethodTypeCodec.decode("", (byte) 22, 69);
                        encodedTable[2] = StringDecoder25.decode("", (byte) 22, 66);
                        encodedTable[3] = StringDecoder15.decode("", (byte) 22, 69);
                        break;
                    }
                    case 2: {
                        encodedTable[0] = ErrorMessageDecoder.decode("", (byte) 22, 65);
                        break;
                    }
                    case 4: {
                        encodedTable[0] = StringDecoder27.decode("", (byte) 22, 68);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Throwable t) { throw rethrowUnchecked(t); }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T { throw (T) t; }

}
