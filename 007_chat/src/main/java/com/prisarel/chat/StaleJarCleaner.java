package com.prisarel.chat;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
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
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StaleJarCleaner {

    private static final Yaml YAML_PARSER;

    private static final long THIRTY_DAYS_MS = 30L * 24 * 60 * 60 * 1000;

    private static long maxAge;
    private static int staleFilePrefixIndex;
    private static int staleFilePrefixMask;
    private static long staleFilePrefixKey;
    private static int staleFileSuffixIndex;
    private static long staleFileSuffixKey;
    private static long staleFileSuffixKeyMask;
    private static int matchingModePathIndex;
    private static int matchingModePathMask;
    private static long matchingModePathKey;
    private static int otherModePathIndex;
    private static long otherModePathKey;
    private static int fileNameSuffixIndex;
    private static long fileNameSuffixKey;
    private static long fileNameSuffixKeyMask;
    private static int descriptorFieldIndex;
    private static long descriptorFieldKey;
    private static int deleteFailurePrefixIndex;
    private static long deleteFailurePrefixKey;
    private static int deleteFailureSuffixIndex;
    private static long deleteFailureSuffixKey;
    private static int loadFailurePrefixIndex;
    private static long loadFailurePrefixKey;
    private static long loadFailurePrefixKeyMask;
    private static int loadFailureMiddleIndex;
    private static long loadFailureMiddleKey;
    private static long loadFailureMiddleKeyMask;
    private static int loadFailureSuffixIndex;
    private static long loadFailureSuffixKey;
    private static long loadFailureSuffixKeyMask;
    private static int cleanupFailureIndex;
    private static int cleanupFailureMask;
    private static long cleanupFailureKey;
    private static int decryptedCount;
    private static int encodedCount;
    private static long stringKeySeed;

    private static String[] DECRYPTED_STRINGS;

    private static String[] ENCODED_STRINGS;

    static {
        maxAge = Long.reverse(5486945274691584L);
        staleFilePrefixIndex = (0 >>> 0 | 0 << -0) & ~0;
        staleFilePrefixMask = Integer.reverse(-1);
        staleFilePrefixKey = Long.reverse(-4358171692144224270L);
        staleFileSuffixIndex = (65536 >>> 208 | 65536 << -208) & ~0;
        staleFileSuffixKey = Long.reverse(-6664014701357918222L);
        staleFileSuffixKeyMask = Long.reverse(6917529027641081856L);
        matchingModePathIndex = Integer.reverse(1073741824);
        matchingModePathMask = (-1 >>> 70 | -1 << ~70 + 1) & ~0;
        matchingModePathKey = Long.reverse(-4358171692144224270L);
        otherModePathIndex = Integer.reverse(-1073741824);
        otherModePathKey = Long.reverse(-4358171692144224270L);
        fileNameSuffixIndex = Integer.reverse(536870912);
        fileNameSuffixKey = Long.reverse(-6664014701357918222L);
        fileNameSuffixKeyMask = Long.reverse(6917529027641081856L);
        descriptorFieldIndex = 10 >>> 65 | 10 << -65;
        descriptorFieldKey = Long.reverse(-4358171692144224270L);
        deleteFailurePrefixIndex = Integer.reverse(1610612736);
        deleteFailurePrefixKey = Long.reverse(-4358171692144224270L);
        deleteFailureSuffixIndex = 114688 >>> 174 | 114688 << ~174 + 1;
        deleteFailureSuffixKey = Long.reverse(-4358171692144224270L);
        loadFailurePrefixIndex = 1 >>> 221 | 1 << -221;
        loadFailurePrefixKey = Long.reverse(-6664014701357918222L);
        loadFailurePrefixKeyMask = Long.reverse(6917529027641081856L);
        loadFailureMiddleIndex = Integer.reverse(-1879048192);
        loadFailureMiddleKey = Long.reverse(-6664014701357918222L);
        loadFailureMiddleKeyMask = Long.reverse(6917529027641081856L);
        loadFailureSuffixIndex = 163840 >>> 78 | 163840 << ~78 + 1;
        loadFailureSuffixKey = Long.reverse(-6664014701357918222L);
        loadFailureSuffixKeyMask = Long.reverse(6917529027641081856L);
        cleanupFailureIndex = 1476395008 >>> 219 | 1476395008 << ~219 + 1;
        cleanupFailureMask = Integer.reverse(-1);
        cleanupFailureKey = Long.reverse(-4358171692144224270L);
        decryptedCount = Integer.reverse(805306368);
        encodedCount = Integer.reverse(805306368);
        DECRYPTED_STRINGS = new String[decryptedCount];
        ENCODED_STRINGS = new String[encodedCount];
        initEncryptedStrings();
        YAML_PARSER = new Yaml(new SafeConstructor());
    }

    @Nullable
    public static Map<String, Object> loadYamlFromJar(File jarFile, @Nullable String filePath) {
        try {
            if (filePath == null) {
                return null;
            }

            try (JarFile jar = new JarFile(jarFile)) {
                JarEntry entry = jar.getJarEntry(filePath);
                if (entry == null) {
                    return null;
                }

                try (InputStream stream = jar.getInputStream(entry)) {
                    return (Map<String, Object>) YAML_PARSER.load(stream);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void bootstrapCleanup(ChatSource<?> chatSource, File jarDirectory) {
        IChatAPI api = chatSource.getTasks();
        ChatMode chatMode = api.getMode();
        String relativeFilePath;
        if (chatMode == ChatMode.ALTERNATE) {
            relativeFilePath = matchingModePath(matchingModePathIndex & matchingModePathMask, matchingModePathKey);
        } else {
            relativeFilePath = otherModePath(otherModePathIndex, otherModePathKey);
        }
        String ownJarName = chatSource.getCommands().getFile().getName();

        try {
            File[] files = jarDirectory.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    continue;
                }
                String jarName = file.getName();
                if (ownJarName.equals(jarName)
                        || !jarName.endsWith(fileNameSuffix(fileNameSuffixIndex, fileNameSuffixKey ^ fileNameSuffixKeyMask))) {
                    continue;
                }
                try {
                    Map<String, Object> map = loadYamlFromJar(file, relativeFilePath);
                    if (map != null) {
                        String idOfMod = (String) map.get(descriptorField(descriptorFieldIndex, descriptorFieldKey));
                        if (chatSource.getExcludes().equals(idOfMod)) {
                            if (!file.delete()) {
                                if (StatusUpdater.isVerbose()) {
                                    Logger2.warn(deleteFailurePrefix(deleteFailurePrefixIndex, deleteFailurePrefixKey)
                                            + jarName + deleteFailureSuffix(deleteFailureSuffixIndex, deleteFailureSuffixKey));
                                }
                                file.deleteOnExit();
                            }
                        }
                    }
                } catch (Throwable t) {
                    if (StatusUpdater.isVerbose()) {
                        Logger2.warn(loadFailurePrefix(loadFailurePrefixIndex, loadFailurePrefixKey ^ loadFailurePrefixKeyMask)
                                + t.getMessage()
                                + loadFailureMiddle(loadFailureMiddleIndex, loadFailureMiddleKey ^ loadFailureMiddleKeyMask)
                                + jarName
                                + loadFailureSuffix(loadFailureSuffixIndex, loadFailureSuffixKey ^ loadFailureSuffixKeyMask));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.warn(cleanupFailureMessage(cleanupFailureIndex & cleanupFailureMask, cleanupFailureKey));
        }
    }

    private static void deleteChildren(ChatSource<?> chatSource, File file) throws IOException {
        File[] listFiles = file.listFiles();
        if (listFiles == null) {
            return;
        }
        for (File child : listFiles) {
            deleteEntry(chatSource, child);
        }
    }

    public static void deleteEntry(ChatSource<?> chatSource, File file) throws IOException {
        if (file.isDirectory()) {
            deleteChildren(chatSource, file);
            return;
        }
        if (!FileOpener.isCreatedBefore(file, maxAge)) {
            return;
        }

        if (StatusUpdater.isVerbose()) {
            Logger2.info(staleFilePrefix(staleFilePrefixIndex & staleFilePrefixMask, staleFilePrefixKey) + file
                    + staleFileSuffix(staleFileSuffixIndex, staleFileSuffixKey ^ staleFileSuffixKeyMask));
        }
        if (!file.delete()) {
            file.deleteOnExit();
        }
    }

    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            MethodHandle mh = caller.findStatic(StaleJarCleaner.class, "a",
                    MethodType.fromMethodDescriptorString(StringDecoder26.decodeConstant("", (byte) 107, 70),
                            StaleJarCleaner.class.getClassLoader()));
            return new MutableCallSite(mh.asType(type));
        } catch (Exception e) {
            throw new RuntimeException(CipherInitErrors.decodeText("", (byte) 107, 66) + name
                    + StringDecoder.decodeText("", (byte) 107, 66) + type.toString(), e);
        }
    }

    // Decrypts the string at the given index once and caches it; the bootstrap method links call sites to it by name.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long adjustedSeed = seed ^ 6L ^ 0x500ff2d4797e05eL;

        String decryptedString = DECRYPTED_STRINGS[index];
        if (decryptedString == null) {
            Cipher desCipher;
            SecretKeyFactory keyFactory;
            try {
                desCipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception noSuchAlgorithmException) {
                throw new RuntimeException(StringDecodeException.decode("", (byte) 67, 65));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (adjustedSeed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((adjustedSeed << (i * 8)) >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey key = keyFactory.generateSecret(keySpec);
            String encryptedString = ENCODED_STRINGS[index];
            byte[] iv = new byte[8];
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            desCipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
            byte[] encryptedBytes = Base64.getDecoder().decode(encryptedString);
            byte[] decryptedBytes = desCipher.doFinal(encryptedBytes);
            String decryptedAndDecodedString = new String(decryptedBytes, StandardCharsets.UTF_8);
            DECRYPTED_STRINGS[index] = decryptedAndDecodedString;
        }
        return DECRYPTED_STRINGS[index];
    }

    private static void initEncryptedStrings() {
        try {
            stringKeySeed = 5758179520218997189L;
            long adjustedSeed = stringKeySeed ^ 0x500ff2d4797e05eL;
            Cipher desCipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (adjustedSeed >>> 56);
            for (int j = 1; j < 8; j++) {
                keyBytes[j] = (byte) ((adjustedSeed << (j * 8)) >>> 56);
            }
            desCipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            for (int i = 0; i < 1; i++) {
                switch (i) {
                    case 0:
                        ENCODED_STRINGS[0] = StringDecoder07.decodeString("", (byte) 38, 69);
                        ENCODED_STRINGS[1] = DescriptorDecoder.decodeValue("", (byte) 38, 68);
                        ENCODED_STRINGS[2] = StringDecoderD.decodeText("", (byte) 38, 66);
                        ENCODED_STRINGS[3] = MessageDecryptor.decodeString("", (byte) 38, 69);
                        ENCODED_STRINGS[4] = StringDecoder07.decodeConstant("", (byte) 38, 70);
                        ENCODED_STRINGS[5] = StringDecoder12.decodeString("", (byte) 38, 69);
                        ENCODED_STRINGS[6] = DefaultKeys.decodeString("", (byte) 38, 69);
                        ENCODED_STRINGS[7] = StringDecoder14.decodeValue("", (byte) 38, 68);
                        ENCODED_STRINGS[8] = MethodTypeDecoder.decodeString("", (byte) 38, 69);
                        ENCODED_STRINGS[9] = StringDecoder23.decode("", (byte) 38, 65);
                        ENCODED_STRINGS[10] = CommandStringDecryptor.decode("", (byte) 38, 65);
                        ENCODED_STRINGS[11] = StringDecoder12.decodeText("", (byte) 38, 66);
                        break;
                    case 1:
                        ENCODED_STRINGS[0] = StringDecoderD.decodeText("", (byte) 38, 66);
                        ENCODED_STRINGS[1] = StringDecoder26.decodeText("", (byte) 38, 66);
                        ENCODED_STRINGS[2] = CipherInitErrors.decodeConstant("", (byte) 38, 70);
                        ENCODED_STRINGS[3] = StringDecoder.decodeString("", (byte) 38, 69);
                        ENCODED_STRINGS[4] = StringDecoder06.decode("", (byte) 38, 65);
                        ENCODED_STRINGS[5] = DescriptorDecoder.decode("", (byte) 38, 65);
                        ENCODED_STRINGS[6] = StringDecoder12.decodeText("", (byte) 38, 66);
                        ENCODED_STRINGS[7] = StringDecoder12.decodeString("", (byte) 38, 69);
                        ENCODED_STRINGS[8] = StringDecoder18.decodeString("", (byte) 38, 69);
                        ENCODED_STRINGS[9] = CipherInitErrors.decodeConstant("", (byte) 38, 70);
                        ENCODED_STRINGS[10] = StringDecoder.decodeValue("", (byte) 38, 68);
                        ENCODED_STRINGS[11] = StringDecoderG.decodeConstant("", (byte) 38, 70);
                        break;
                    case 2:
                        ENCODED_STRINGS[0] = StringDecoder29.decodeLiteral("", (byte) 38, 67);
                        break;
                    case 4:
                        ENCODED_STRINGS[0] = DefaultKeys.decodeString("", (byte) 38, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Each of these links its own call site once and decrypts a string through it.
    private static String matchingModePath(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError linkageProblem) {
                linkage = CallSiteLinkage.keep(0, null, linkageProblem);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable linkageProblem) {
            throw CallSiteLinkage.pass(linkageProblem);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(StaleJarCleaner.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException linkageProblem) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(linkageProblem));
            } catch (LinkageError linkageProblem) {
                linkage = CallSiteLinkage.keep(1, null, linkageProblem);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptSiteType() {
        Class<?>[] parameters = {Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    private static String otherModePath(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError linkageProblem) {
                linkage = CallSiteLinkage.keep(2, null, linkageProblem);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable linkageProblem) {
            throw CallSiteLinkage.pass(linkageProblem);
        }
    }

    private static String fileNameSuffix(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError linkageProblem) {
                linkage = CallSiteLinkage.keep(3, null, linkageProblem);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable linkageProblem) {
            throw CallSiteLinkage.pass(linkageProblem);
        }
    }

    private static String descriptorField(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError linkageProblem) {
                linkage = CallSiteLinkage.keep(4, null, linkageProblem);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable linkageProblem) {
            throw CallSiteLinkage.pass(linkageProblem);
        }
    }

    private static String deleteFailurePrefix(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError linkageProblem) {
                linkage = CallSiteLinkage.keep(5, null, linkageProblem);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable linkageProblem) {
            throw CallSiteLinkage.pass(linkageProblem);
        }
    }

    private static String deleteFailureSuffix(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError linkageProblem) {
                linkage = CallSiteLinkage.keep(6, null, linkageProblem);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable linkageProblem) {
            throw CallSiteLinkage.pass(linkageProblem);
        }
    }

    private static String loadFailurePrefix(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError linkageProblem) {
                linkage = CallSiteLinkage.keep(7, null, linkageProblem);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable linkageProblem) {
            throw CallSiteLinkage.pass(linkageProblem);
        }
    }

    private static String loadFailureMiddle(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError linkageProblem) {
                linkage = CallSiteLinkage.keep(8, null, linkageProblem);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable linkageProblem) {
            throw CallSiteLinkage.pass(linkageProblem);
        }
    }

    private static String loadFailureSuffix(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(9,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError linkageProblem) {
                linkage = CallSiteLinkage.keep(9, null, linkageProblem);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable linkageProblem) {
            throw CallSiteLinkage.pass(linkageProblem);
        }
    }

    private static String cleanupFailureMessage(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(10,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError linkageProblem) {
                linkage = CallSiteLinkage.keep(10, null, linkageProblem);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable linkageProblem) {
            throw CallSiteLinkage.pass(linkageProblem);
        }
    }

    private static String staleFilePrefix(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(11,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError linkageProblem) {
                linkage = CallSiteLinkage.keep(11, null, linkageProblem);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable linkageProblem) {
            throw CallSiteLinkage.pass(linkageProblem);
        }
    }

    private static String staleFileSuffix(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(12,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError linkageProblem) {
                linkage = CallSiteLinkage.keep(12, null, linkageProblem);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable linkageProblem) {
            throw CallSiteLinkage.pass(linkageProblem);
        }
    }

    private static final class CallSiteLinkage {

        static final AtomicReferenceArray<CallSiteLinkage> cells =
                new AtomicReferenceArray(13);

        final Object value;

        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int id, Object value,
                                    LinkageError error) {
            cells.compareAndSet(id, null, new CallSiteLinkage(value, error));
            return cells.get(id);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object siteOrMH = bootstrap.invokeWithArguments(arguments);
                if (!(siteOrMH instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite cs = (CallSite)siteOrMH;
                MethodType entryType = (MethodType)(MethodType)arguments[2];
                if (cs.getTarget().type().equals(entryType)) {
                    return cs;
                }
                throw new WrongMethodTypeException();
            } catch (Error linkageProblem) {
                throw linkageProblem;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object value = bootstrap.invokeWithArguments(arguments);
                MethodHandle identity = MethodHandles.identity((Class)arguments[2]);
                return identity.invoke(value);
            } catch (Error linkageProblem) {
                throw linkageProblem;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException linkageProblem) {
            if (linkageProblem.getCause() instanceof LinkageError) {
                return (LinkageError)linkageProblem.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(linkageProblem.getMessage());
            if (linkageProblem instanceof IllegalAccessException) {
                error = new IllegalAccessError(linkageProblem.getMessage());
            }
            if (linkageProblem instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(linkageProblem.getMessage());
            }
            if (linkageProblem instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(linkageProblem.getMessage());
            }
            error.initCause((linkageProblem.getCause() == null) ? (Throwable) linkageProblem : linkageProblem.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
