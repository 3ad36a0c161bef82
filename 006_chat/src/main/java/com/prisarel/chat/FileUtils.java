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
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FileUtils {

    private static String[] decoded = new String[4];
    private static String[] encoded = new String[4];

    private static long keySeed;

    private static long encodingKeyPart = Long.reverse(1930539481921849668L);
    private static long encodingKeyMask = Long.reverse(-6485183463413514240L);
    private static long splitKeyPart = Long.reverse(1930539481921849668L);
    private static long splitKeyMask = Long.reverse(-6485183463413514240L);
    private static long joinKeyPart = Long.reverse(1930539481921849668L);
    private static long joinKeyMask = Long.reverse(-6485183463413514240L);
    private static long messageKeyPart = Long.reverse(1930539481921849668L);
    private static long messageKeyMask = Long.reverse(-6485183463413514240L);

    static {
        loadEncodedStrings();
    }

    public static boolean copyFile(File fileIn, File fileOut) throws IOException {
        if (createFileIfMissing(fileOut)) {
            try (InputStream in = openInput(fileIn)) {
                try (OutputStream out = openOutput(fileOut)) {
                    ByteEncoder.copyStream(in, out);
                    return true;
                }
            }
        }
        return false;
    }

    // Fills the table of encrypted strings
    private static void loadEncodedStrings() {
        try {
            keySeed = 2490925126361895768L;
            long key = keySeed ^ 0xae1d1b9f9f0ae1c0L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int part = 0; part < count; part++) {
                switch (part) {
                    case 0:
                        encoded[0] = StringCodecHelper6.decode("", (byte) 38, 67);
                        encoded[1] = TextDecoderHelper6.decode("", (byte) 38, 67);
                        encoded[2] = StringUnmasker.decode("", (byte) 38, 67);
                        encoded[3] = StringDescrambler.decode("", (byte) 38, 67);
                        break;
                    case 1:
                        encoded[0] = LiteralDecoder.decode("", (byte) 38, 67);
                        encoded[1] = TextUnscrambler.decode("", (byte) 38, 67);
                        encoded[2] = StringUnmasker.unscramble("", (byte) 38, 70);
                        encoded[3] = StringRestorer.expand("", (byte) 38, 68);
                        break;
                    case 2:
                        encoded[0] = TokenDecoder.unpack("", (byte) 38, 66);
                        break;
                    case 4:
                        encoded[0] = StringCodecHelper6.unscramble("", (byte) 38, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static boolean isOlderThan(File file, long maxAge) throws IOException {
        BasicFileAttributes attrs = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
        long createdAt = attrs.creationTime().toMillis();
        long diff = System.currentTimeMillis() - createdAt;
        return diff >= maxAge;
    }

    @CheckReturnValue
    public static BufferedInputStream openInput(File fileIn, OpenOption... options) throws IOException {
        return new BufferedInputStream(Files.newInputStream(fileIn.toPath(), options));
    }

    // Decrypts and caches the string at the given index; looked up by name from bootstrap
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long mixedKey = key ^ 0x65L ^ 0xae1d1b9f9f0ae1c0L;
        if (decoded[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringUnpacker.expand("", (byte) 80, 68));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (mixedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (mixedKey << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decoded[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encoded[index])),
                    StandardCharsets.UTF_8);
        }
        return decoded[index];
    }

    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] list = file.listFiles();
            if (list != null) {
                for (File subFile : list) {
                    deleteRecursively(subFile);
                }
            }
        }
        return file.delete();
    }

    public static String getBaseName(File file) {
        String name = file.getName();
        String[] parts = name.split(splitPattern(1, splitKeyPart ^ splitKeyMask));
        if (parts.length == 1) {
            return name;
        } else {
            return String.join(joinDelimiter(2, joinKeyPart ^ joinKeyMask), Arrays.copyOfRange(parts, 0, parts.length - 1));
        }
    }

    public static List<Path> listFilesRecursively(File srcFolder) {
        List<Path> list = new ArrayList<>();
        if (srcFolder.exists() && srcFolder.isDirectory()) {
            File[] sub = srcFolder.listFiles();
            if (sub != null) {
                for (File subFile : sub) {
                    if (subFile.isDirectory()) {
                        list.addAll(listFilesRecursively(subFile));
                    } else {
                        Path subPath = subFile.toPath();
                        list.add(subPath);
                    }
                }
            }
        }
        return list;
    }

    public static void writeStream(InputStream in, File fileOut) throws IOException {
        try (OutputStream out = openOutput(fileOut)) {
            ByteEncoder.copyStream(in, out);
        }
    }

    @CheckReturnValue
    public static BufferedOutputStream openOutput(File fileOut, OpenOption... options) throws IOException {
        return new BufferedOutputStream(Files.newOutputStream(fileOut.toPath(), options));
    }

    public static boolean createFileIfMissing(File file) throws IOException {
        return createFile(file, false);
    }

    public static String hashFile(File in, MessageDigest digest) throws IOException {
        try (InputStream inputStream = openInput(in)) {
            return ByteEncoder.hexDigestOfStream(inputStream, digest);
        }
    }

    public static File getClassLocation(Class<?> clazz) {
        try {
            String path = clazz.getProtectionDomain().getCodeSource().getLocation().getPath();
            path = URLDecoder.decode(path, pathEncoding(0, encodingKeyPart ^ encodingKeyMask));
            return new File(path);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static File uniqueFile(File parent, String namePattern) {
        int i = 0;
        parent = parent.getParentFile();
        while (true) {
            File file = new File(parent, String.format(namePattern, i++));
            if (!file.exists()) {
                return file;
            }
        }
    }

    public static String readBase64(File fileIn) throws IOException {
        try (InputStream in = openInput(fileIn)) {
            byte[] bytes = ByteEncoder.readAllBytes(in);
            return new String(Base64.getEncoder().encode(bytes));
        }
    }

    @CheckReturnValue
    public static BufferedInputStream openInput(File fileIn, int bufSize, OpenOption... options) throws IOException {
        return new BufferedInputStream(Files.newInputStream(fileIn.toPath(), options), bufSize);
    }

    public static boolean createFile(File file, boolean overwrite) throws IOException {
        if (!overwrite && file.exists()) {
            return true;
        }
        File root = file.getParentFile();
        if (root != null && !root.exists() && !root.mkdirs()) {
            return false;
        }
        return file.createNewFile();
    }

    public static boolean copyResource(String resource, File file) throws IOException {
        try (InputStream in = ByteEncoder.openResourceOrNull(resource)) {
            if (in == null) {
                throw new IOException(missingResourceMessage(3, messageKeyPart ^ messageKeyMask) + resource);
            } else if (!createFileIfMissing(file)) {
                return false;
            } else {
                writeStream(in, file);
                return true;
            }
        }
    }

    @CheckReturnValue
    public static BufferedOutputStream openOutput(File fileOut, int bufSize, OpenOption... options) throws IOException {
        return new BufferedOutputStream(Files.newOutputStream(fileOut.toPath(), options), bufSize);
    }

    // Links call sites to the string decryption method
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(FileUtils.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringRestorer.unpack("", (byte) 113, 66),
                            FileUtils.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(TokenDecoder.unmask("", (byte) 113, 65) + name
                    + TextDecoderHelper6.restore("", (byte) 113, 69) + type.toString(), e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String splitPattern(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(FileUtils.class, "", bootstrapType()),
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
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String joinDelimiter(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String pathEncoding(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String missingResourceMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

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

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
