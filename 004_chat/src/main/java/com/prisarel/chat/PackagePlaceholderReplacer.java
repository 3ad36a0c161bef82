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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

import org.bukkit.Bukkit;

public final class PackagePlaceholderReplacer {
    private static int doubleFirstReplacementIndex;
    private static int packageReplacementIndex;
    private static long alternateSearchKeyMask;
    private static int mappedNameIndex;
    private static int suffixIndex;
    private static long packageSearchKey;
    private static int alternateVariant;
    private static final String mappedPackage;
    private static long packageSearchKeyMask;
    private static long patternKey;
    private static int encryptedCount;
    private static int doubleMappedVariant;
    private static long mappedNameKey;
    private static long suffixKey;
    private static int serverNameIndexMask;
    private static String[] decryptedStrings;
    private static int alternateNameIndex;
    private static long doubleSecondReplacementKeyMask;
    private static int packageSearchIndex;
    private static int serverVariant;
    private static long alternateReplacementKey;
    private static int doubleSecondReplacementIndex;
    private static long mappedNameKeyMask;
    private static long doubleFirstSearchKey;
    private static int doubleSecondSearchIndex;
    private static long alternateSearchKey;
    private static int doubleMappedNameIndex;
    private static int noVariant;
    private static final String doubleMappedPackage;
    private static long packageReplacementKey;
    private static final String alternatePackage;
    private static int mappedVariant;
    private static String[] encryptedStrings;
    private static int decryptedCount;
    private static long serverNameKey;
    private static long doubleSecondReplacementKey;
    private static int doubleFirstSearchIndex;
    private static int invalidNameMessageIndex;
    private static long doubleSecondSearchKey;
    private static long invalidNameMessageKey;
    private static long ignoredKey;
    private static int ignoredIndex;
    private static long alternateNameKey;
    private static long doubleFirstReplacementKey;
    private static int placeholderGroup = Integer.reverse(Integer.MIN_VALUE);
    private static int alternateReplacementIndex;
    private static int separatorChar;
    private static long ignoredKeyMask;
    private static long doubleMappedNameKey;
    private static long doubleFirstSearchKeyMask;
    private static int alternateSearchIndex;
    private static int patternIndexMask;
    private static final Pattern placeholderPattern;
    private static int serverNameIndex;
    private static int patternIndex;
    private static final String serverPackage;
    private static long stringSeed;
    private static long alternateReplacementKeyMask;
    private static long packageReplacementKeyMask;
    private static int doubleSecondSearchIndexMask;

    static {
        ignoredIndex = 0 >>> 228 | 0 << ~228 + 1;
        ignoredKey = Long.reverse(-7816962005859384466L);
        ignoredKeyMask = Long.reverse(1873497444986126336L);
        noVariant = Integer.reverse(-1);
        mappedNameIndex = 32 >>> 229 | 32 << ~229 + 1;
        mappedNameKey = Long.reverse(-7816962005859384466L);
        mappedNameKeyMask = Long.reverse(1873497444986126336L);
        mappedVariant = Integer.reverse(0);
        alternateNameIndex = 2048 >>> 74 | 2048 << ~74 + 1;
        alternateNameKey = Long.reverse(-8537537946238663826L);
        alternateVariant = Integer.reverse(Integer.MIN_VALUE);
        serverNameIndex = (49152 >>> 78 | 49152 << -78) & ~0;
        serverNameIndexMask = -1 >>> 51 | -1 << ~51 + 1;
        serverNameKey = Long.reverse(-8537537946238663826L);
        serverVariant = Integer.reverse(1073741824);
        doubleMappedNameIndex = (32768 >>> 109 | 32768 << ~109 + 1) & ~0;
        doubleMappedNameKey = Long.reverse(-8537537946238663826L);
        doubleMappedVariant = 96 >>> 165 | 96 << ~165 + 1;
        invalidNameMessageIndex = (10 >>> 33 | 10 << ~33 + 1) & ~0;
        invalidNameMessageKey = Long.reverse(-8537537946238663826L);
        separatorChar = Integer.reverse(1946157056);
        suffixIndex = 768 >>> 39 | 768 << -39;
        suffixKey = Long.reverse(-8537537946238663826L);
        decryptedCount = (268435456 >>> 216 | 268435456 << ~216 + 1) & ~0;
        encryptedCount = (4096 >>> 168 | 4096 << ~168 + 1) & ~0;
        patternIndex = Integer.reverse(-536870912);
        patternIndexMask = Integer.reverse(-1);
        patternKey = Long.reverse(-8537537946238663826L);
        packageSearchIndex = 1 >>> 157 | 1 << -157;
        packageSearchKey = Long.reverse(-7816962005859384466L);
        packageSearchKeyMask = Long.reverse(1873497444986126336L);
        packageReplacementIndex = Integer.reverse(-1879048192);
        packageReplacementKey = Long.reverse(-7816962005859384466L);
        packageReplacementKeyMask = Long.reverse(1873497444986126336L);
        alternateSearchIndex = (671088640 >>> 26 | 671088640 << -26) & ~0;
        alternateSearchKey = Long.reverse(-7816962005859384466L);
        alternateSearchKeyMask = Long.reverse(1873497444986126336L);
        alternateReplacementIndex = Integer.reverse(-805306368);
        alternateReplacementKey = Long.reverse(-7816962005859384466L);
        alternateReplacementKeyMask = Long.reverse(1873497444986126336L);
        doubleFirstSearchIndex = Integer.reverse(805306368);
        doubleFirstSearchKey = Long.reverse(-7816962005859384466L);
        doubleFirstSearchKeyMask = Long.reverse(1873497444986126336L);
        doubleFirstReplacementIndex = Integer.reverse(-1342177280);
        doubleFirstReplacementKey = Long.reverse(-8537537946238663826L);
        doubleSecondSearchIndex = (939524096 >>> 186 | 939524096 << ~186 + 1) & ~0;
        doubleSecondSearchIndexMask = -1 >>> 25 | -1 << -25;
        doubleSecondSearchKey = Long.reverse(-8537537946238663826L);
        doubleSecondReplacementIndex = Integer.reverse(-268435456);
        doubleSecondReplacementKey = Long.reverse(-7816962005859384466L);
        doubleSecondReplacementKeyMask = Long.reverse(1873497444986126336L);
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        initEncryptedStrings();
        placeholderPattern = Pattern.compile(decryptPattern(patternIndex & patternIndexMask, patternKey));
        serverPackage = Bukkit.getServer().getClass().getPackage().getName();
        mappedPackage = serverPackage.replace(decryptPackageSearch(packageSearchIndex, packageSearchKey ^ packageSearchKeyMask),
                decryptPackageReplacement(packageReplacementIndex, packageReplacementKey ^ packageReplacementKeyMask));
        alternatePackage = serverPackage.replace(decryptAlternateSearch(alternateSearchIndex, alternateSearchKey ^ alternateSearchKeyMask),
                decryptAlternateReplacement(alternateReplacementIndex, alternateReplacementKey ^ alternateReplacementKeyMask));
        doubleMappedPackage = serverPackage
                .replace(decryptDoubleFirstSearch(doubleFirstSearchIndex, doubleFirstSearchKey ^ doubleFirstSearchKeyMask),
                        decryptDoubleFirstReplacement(doubleFirstReplacementIndex, doubleFirstReplacementKey))
                .replace(decryptDoubleSecondSearch(doubleSecondSearchIndex & doubleSecondSearchIndexMask, doubleSecondSearchKey),
                        decryptDoubleSecondReplacement(doubleSecondReplacementIndex,
                                doubleSecondReplacementKey ^ doubleSecondReplacementKeyMask));
    }

    // Bootstrap for the decrypting call sites; links them to a(int, long).
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(PackagePlaceholderReplacer.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringVault.reveal("",
                    (byte) 65, 69), PackagePlaceholderReplacer.class.getClassLoader())).asType(type));
        } catch (Exception exception) {
            throw new RuntimeException(StringPool.reveal("",
                    (byte) 65, 69) + name + StringStore.unscramble("", (byte) 65, 68)
                    + type.toString(), exception);
        }
    }

    @Generated
    private PackagePlaceholderReplacer() {
    }

    public static String replacePlaceholders(String input) {
        StringBuffer result = new StringBuffer();
        Matcher matcher = placeholderPattern.matcher(input);
        while (matcher.find()) {
            String match = matcher.group(placeholderGroup);
            decryptIgnored(ignoredIndex, ignoredKey ^ ignoredKeyMask);
            int variant = noVariant;
            switch (match.hashCode()) {
                case 3519:
                    if (match.equals(decryptAlternateName(alternateNameIndex, alternateNameKey))) {
                        variant = alternateVariant;
                    }
                    break;
                case 109204:
                    if (match.equals(decryptMappedName(mappedNameIndex, mappedNameKey ^ mappedNameKeyMask))) {
                        variant = mappedVariant;
                    }
                    break;
                case 109808:
                    if (match.equals(decryptServerName(serverNameIndex & serverNameIndexMask, serverNameKey))) {
                        variant = serverVariant;
                    }
                    break;
                case 351608024:
                    if (match.equals(decryptDoubleMappedName(doubleMappedNameIndex, doubleMappedNameKey))) {
                        variant = doubleMappedVariant;
                    }
                    break;
                default:
                    break;
            }
            String pkg;
            switch (variant) {
                case 0:
                    pkg = mappedPackage;
                    break;
                case 1:
                    pkg = alternatePackage;
                    break;
                case 2:
                    pkg = serverPackage;
                    break;
                case 3:
                    pkg = doubleMappedPackage;
                    break;
                default:
                    throw new IllegalArgumentException(decryptInvalidNameMessage(invalidNameMessageIndex, invalidNameMessageKey) + match);
            }
            if (!pkg.isEmpty() && matcher.end() < input.length() && input.charAt(matcher.end()) != separatorChar) {
                pkg = pkg + decryptSuffix(suffixIndex, suffixKey);
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(pkg));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static void initEncryptedStrings() {
        try {
            stringSeed = 8557789558321258953L;
            long key = stringSeed ^ 0x8b04ec9a39ba926eL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            // 8-byte DES key from the long, most significant byte first
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        encryptedStrings[0] = TextVault.decode("",
                                (byte) 10, 66);
                        encryptedStrings[1] = TextPool.unwrap("",
                                (byte) 10, 70);
                        encryptedStrings[2] = TextStore.unwrap("",
                                (byte) 10, 70);
                        encryptedStrings[3] = StringCodec.unwrap("",
                                (byte) 10, 70);
                        encryptedStrings[4] = TextCodec.decipher("",
                                (byte) 10, 67);
                        encryptedStrings[5] = StringSource.unwrap("",
                                (byte) 10, 70);
                        encryptedStrings[6] = StringSource.unmask("",
                                (byte) 10, 65);
                        encryptedStrings[7] = TextCodec.unscramble("",
                                (byte) 10, 68);
                        encryptedStrings[8] = TextSource.reveal("",
                                (byte) 10, 69);
                        encryptedStrings[9] = StringCodec.decipher("",
                                (byte) 10, 67);
                        encryptedStrings[10] = StringMask.unscramble("",
                                (byte) 10, 68);
                        encryptedStrings[11] = TextMask.unwrap("",
                                (byte) 10, 70);
                        encryptedStrings[12] = TextCodec.decode("",
                                (byte) 10, 66);
                        encryptedStrings[13] = StringShield.unwrap("",
                                (byte) 10, 70);
                        encryptedStrings[14] = TextVault.decode("",
                                (byte) 10, 66);
                        encryptedStrings[15] = StringShield.reveal("",
                                (byte) 10, 69);
                        break;
                    case 1:
                        encryptedStrings[0] = TextVault.unscramble("",
                                (byte) 10, 68);
                        encryptedStrings[1] = TextShield.decipher("",
                                (byte) 10, 67);
                        encryptedStrings[2] = StringShield.decipher("",
                                (byte) 10, 67);
                        encryptedStrings[3] = StringStore.unwrap("",
                                (byte) 10, 70);
                        encryptedStrings[4] = StringCodec.unscramble("",
                                (byte) 10, 68);
                        encryptedStrings[5] = StringCipher.unmask("",
                                (byte) 10, 65);
                        encryptedStrings[6] = StringPool.decode("",
                                (byte) 10, 66);
                        encryptedStrings[7] = TextCodec.decode("",
                                (byte) 10, 66);
                        encryptedStrings[8] = StringMask.unmask("",
                                (byte) 10, 65);
                        encryptedStrings[9] = TextMask.unwrap("",
                                (byte) 10, 70);
                        encryptedStrings[10] = TextCipher.decipher("",
                                (byte) 10, 67);
                        encryptedStrings[11] = TextCipher.reveal("",
                                (byte) 10, 69);
                        encryptedStrings[12] = TextVault.unscramble("",
                                (byte) 10, 68);
                        encryptedStrings[13] = TextStore.unscramble("",
                                (byte) 10, 68);
                        encryptedStrings[14] = StringStore.decode("",
                                (byte) 10, 66);
                        encryptedStrings[15] = TextCipher.unmask("",
                                (byte) 10, 65);
                        break;
                    case 2:
                        encryptedStrings[0] = TextMask.reveal("",
                                (byte) 10, 69);
                        break;
                    case 4:
                        encryptedStrings[0] = StringLock.decipher("",
                                (byte) 10, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Decrypts and caches the string at the given index; looked up by name from c.
    private static String a(int index, long keyRef) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = keyRef ^ 0x58L ^ 0x8b04ec9a39ba926eL;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(StringCodec.unwrap("",
                        (byte) 101, 70));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String decryptPattern(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(PackagePlaceholderReplacer.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decryptPackageSearch(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptPackageReplacement(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptAlternateSearch(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptAlternateReplacement(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptDoubleSecondSearch(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptDoubleSecondReplacement(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptDoubleFirstSearch(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptDoubleFirstReplacement(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptIgnored(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptAlternateName(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptMappedName(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptServerName(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptDoubleMappedName(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptInvalidNameMessage(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decryptSuffix(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(17);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                result = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(error.getMessage());
            }
            result.initCause(error.getCause() == null ? error : error.getCause());
            return result;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
