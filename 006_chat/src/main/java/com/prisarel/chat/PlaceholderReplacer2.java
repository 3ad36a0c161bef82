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

public final class PlaceholderReplacer2 {

    // Arguments handed to the string call sites, computed during class initialization.
    private static long ignoredKey;
    private static int ignoredId = Integer.reverse(0);
    private static int groupIndex = (65536 >>> 48 | 65536 << ~48 + 1) & ~0;
    private static int unmatchedCase;
    private static int pathPlaceholderId;
    private static long pathPlaceholderKey;
    private static int pathCase;
    private static int chatPlaceholderId;
    private static long chatPlaceholderKey;
    private static long chatPlaceholderMask;
    private static int chatCase;
    private static int serverPlaceholderId;
    private static long serverPlaceholderKey;
    private static long serverPlaceholderMask;
    private static int serverCase;
    private static int shortPlaceholderId;
    private static int shortPlaceholderIdMask;
    private static long shortPlaceholderKey;
    private static int shortCase;
    private static int errorMessageId;
    private static long errorMessageKey;
    private static long errorMessageMask;
    private static int separatorChar;
    private static int suffixId;
    private static long suffixKey;
    private static long suffixMask;
    private static int decryptedCount;
    private static int encryptedCount;
    private static int patternId;
    private static long patternKey;
    private static long patternMask;
    private static int pathSearchId;
    private static long pathSearchKey;
    private static long pathSearchMask;
    private static int pathReplacementId;
    private static long pathReplacementKey;
    private static long pathReplacementMask;
    private static int chatSearchId;
    private static long chatSearchKey;
    private static long chatSearchMask;
    private static int chatReplacementId;
    private static long chatReplacementKey;
    private static long chatReplacementMask;
    private static int shortSearchId;
    private static long shortSearchKey;
    private static long shortSearchMask;
    private static int shortReplacementId;
    private static long shortReplacementKey;
    private static long shortReplacementMask;
    private static int shortSecondSearchId;
    private static long shortSecondSearchKey;
    private static long shortSecondSearchMask;
    private static int shortSecondReplacementId;
    private static long shortSecondReplacementKey;

    private static long desKeySeed;
    private static String[] decryptedStrings;
    private static String[] encryptedStrings;

    private static final Pattern placeholderPattern;
    private static final String serverPackageName;
    private static final String serverPackagePath;
    private static final String chatPackageName;
    private static final String serverPackageShort;

    static {
        ignoredKey = Long.reverse(8961616595848737070L);
        unmatchedCase = -1 >>> 41 | -1 << ~41 + 1;
        pathPlaceholderId = (32 >>> 37 | 32 << -37) & ~0;
        pathPlaceholderKey = Long.reverse(8961616595848737070L);
        pathCase = (0 >>> 102 | 0 << -102) & ~0;
        chatPlaceholderId = 1 >>> 31 | 1 << ~31 + 1;
        chatPlaceholderKey = Long.reverse(5935197646255763758L);
        chatPlaceholderMask = Long.reverse(3314649325744685056L);
        chatCase = Integer.reverse(Integer.MIN_VALUE);
        serverPlaceholderId = Integer.reverse(-1073741824);
        serverPlaceholderKey = Long.reverse(5935197646255763758L);
        serverPlaceholderMask = Long.reverse(3314649325744685056L);
        serverCase = Integer.reverse(1073741824);
        shortPlaceholderId = 4 >>> 128 | 4 << ~128 + 1;
        shortPlaceholderIdMask = (-1 >>> 199 | -1 << -199) & ~0;
        shortPlaceholderKey = Long.reverse(8961616595848737070L);
        shortCase = 6 >>> 225 | 6 << -225;
        errorMessageId = (20971520 >>> 54 | 20971520 << ~54 + 1) & ~0;
        errorMessageKey = Long.reverse(5935197646255763758L);
        errorMessageMask = Long.reverse(3314649325744685056L);
        separatorChar = Integer.reverse(1946157056);
        suffixId = -2147483647 >>> 222 | -2147483647 << ~222 + 1;
        suffixKey = Long.reverse(5935197646255763758L);
        suffixMask = Long.reverse(3314649325744685056L);
        decryptedCount = Integer.reverse(134217728);
        encryptedCount = (1073741824 >>> 154 | 1073741824 << ~154 + 1) & ~0;
        patternId = (-1073741823 >>> 30 | -1073741823 << -30) & ~0;
        patternKey = Long.reverse(5935197646255763758L);
        patternMask = Long.reverse(3314649325744685056L);
        pathSearchId = Integer.reverse(268435456);
        pathSearchKey = Long.reverse(5935197646255763758L);
        pathSearchMask = Long.reverse(3314649325744685056L);
        pathReplacementId = Integer.reverse(-1879048192);
        pathReplacementKey = Long.reverse(5935197646255763758L);
        pathReplacementMask = Long.reverse(3314649325744685056L);
        chatSearchId = 41943040 >>> 86 | 41943040 << ~86 + 1;
        chatSearchKey = Long.reverse(5935197646255763758L);
        chatSearchMask = Long.reverse(3314649325744685056L);
        chatReplacementId = Integer.reverse(-805306368);
        chatReplacementKey = Long.reverse(5935197646255763758L);
        chatReplacementMask = Long.reverse(3314649325744685056L);
        shortSearchId = (24 >>> 161 | 24 << ~161 + 1) & ~0;
        shortSearchKey = Long.reverse(5935197646255763758L);
        shortSearchMask = Long.reverse(3314649325744685056L);
        shortReplacementId = (13312 >>> 234 | 13312 << -234) & ~0;
        shortReplacementKey = Long.reverse(5935197646255763758L);
        shortReplacementMask = Long.reverse(3314649325744685056L);
        shortSecondSearchId = (3584 >>> 232 | 3584 << ~232 + 1) & ~0;
        shortSecondSearchKey = Long.reverse(5935197646255763758L);
        shortSecondSearchMask = Long.reverse(3314649325744685056L);
        shortSecondReplacementId = (30720 >>> 203 | 30720 << -203) & ~0;
        shortSecondReplacementKey = Long.reverse(8961616595848737070L);
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        init();
        placeholderPattern = Pattern.compile(decodeString0(patternId, patternKey ^ patternMask));
        serverPackageName = Bukkit.getServer().getClass().getPackage().getName();
        serverPackagePath = serverPackageName.replace(decodeString1(pathSearchId, pathSearchKey ^ pathSearchMask),
                decodeString2(pathReplacementId, pathReplacementKey ^ pathReplacementMask));
        chatPackageName = serverPackageName.replace(decodeString3(chatSearchId, chatSearchKey ^ chatSearchMask),
                decodeString4(chatReplacementId, chatReplacementKey ^ chatReplacementMask));
        serverPackageShort = serverPackageName
                .replace(decodeString7(shortSearchId, shortSearchKey ^ shortSearchMask),
                        decodeString8(shortReplacementId, shortReplacementKey ^ shortReplacementMask))
                .replace(decodeString5(shortSecondSearchId, shortSecondSearchKey ^ shortSecondSearchMask),
                        decodeString6(shortSecondReplacementId, shortSecondReplacementKey));
    }

    @Generated
    private PlaceholderReplacer2() {}

    public static String replacePlaceholders(String input) {
        StringBuffer result = new StringBuffer();
        Matcher matcher = placeholderPattern.matcher(input);
        while (matcher.find()) {
            String placeholder = matcher.group(groupIndex);
            decodeString9(ignoredId, ignoredKey);
            String key = placeholder;
            int caseIndex = unmatchedCase;
            // The names are decoded at runtime, so the lookup is spelled out by hash code.
            switch (key.hashCode()) {
                case 3519:
                    if (key.equals(decodeString10(chatPlaceholderId, chatPlaceholderKey ^ chatPlaceholderMask))) {
                        caseIndex = chatCase;
                    }
                    break;
                case 109204:
                    if (key.equals(decodeString11(pathPlaceholderId, pathPlaceholderKey))) {
                        caseIndex = pathCase;
                    }
                    break;
                case 109808:
                    if (key.equals(decodeString12(serverPlaceholderId, serverPlaceholderKey ^ serverPlaceholderMask))) {
                        caseIndex = serverCase;
                    }
                    break;
                case 351608024:
                    if (key.equals(decodeString13(shortPlaceholderId & shortPlaceholderIdMask, shortPlaceholderKey))) {
                        caseIndex = shortCase;
                    }
                    break;
                default:
                    break;
            }
            String replacement;
            switch (caseIndex) {
                case 0:
                    replacement = serverPackagePath;
                    break;
                case 1:
                    replacement = chatPackageName;
                    break;
                case 2:
                    replacement = serverPackageName;
                    break;
                case 3:
                    replacement = serverPackageShort;
                    break;
                default:
                    throw new IllegalArgumentException(
                            decodeString14(errorMessageId, errorMessageKey ^ errorMessageMask) + placeholder);
            }
            if (!replacement.isEmpty() && matcher.end() < input.length()
                    && input.charAt(matcher.end()) != separatorChar) {
                replacement = replacement + decodeString15(suffixId, suffixKey ^ suffixMask);
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(PlaceholderReplacer2.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoderSeven.decodeText("", (byte) 124, 66), PlaceholderReplacer2.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(SuffixDecoder.decode("", (byte) 124, 65) + name + DescriptorDecoder.decodeString("", (byte) 124, 69) + type.toString(), e);
        }
    }

    // Decrypts and caches an entry of encryptedStrings; looked up by its name "a".
    private static String a(int index, long encryptedString) throws InvalidAlgorithmParameterException,
            InvalidKeyException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException {
        long keySeed = encryptedString ^ 0x74L ^ 0xa1df85ee2c31b501L;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(DescriptorDecoder.decodeChars("", (byte) 118, 70));
            }

            byte[] keyData = new byte[8];
            keyData[0] = (byte) (keySeed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyData[i] = (byte) (keySeed << i * 8 >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }

        return decryptedStrings[index];
    }

    private static void init() {
        try {
            desKeySeed = 8398354638196210250L;
            long keySeed = desKeySeed ^ 0xa1df85ee2c31b501L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            byte[] keyData = new byte[8];
            keyData[0] = (byte) (keySeed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyData[i] = (byte) (keySeed << i * 8 >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        encryptedStrings[0] = StringDecoderC.decodeValue("", (byte) 70, 67);
                        encryptedStrings[1] = StringDecoderHelper6.decodeString("", (byte) 70, 69);
                        encryptedStrings[2] = StringCipherF.decodeString("", (byte) 70, 69);
                        encryptedStrings[3] = StringDecoderSix.decodeEntry("", (byte) 70, 68);
                        encryptedStrings[4] = StringDecryptorZ.decodeValue("", (byte) 70, 67);
                        encryptedStrings[5] = ErrorMessageDecoderTwo.decodeChars("", (byte) 70, 70);
                        encryptedStrings[6] = ErrorMessageDecoderTwo.decodeString("", (byte) 70, 69);
                        encryptedStrings[7] = StringCipherN.decodeValue("", (byte) 70, 67);
                        encryptedStrings[8] = StringDecoderC.decodeText("", (byte) 70, 66);
                        encryptedStrings[9] = StringDecoderFive.decode("", (byte) 70, 65);
                        encryptedStrings[10] = StringDecoderM.decode("", (byte) 70, 65);
                        encryptedStrings[11] = ByteStringDecoder.decodeText("", (byte) 70, 66);
                        encryptedStrings[12] = StringCipherM.decodeString("", (byte) 70, 69);
                        encryptedStrings[13] = StringDecoderFive.decodeText("", (byte) 70, 66);
                        encryptedStrings[14] = StringDecoderM.decodeEntry("", (byte) 70, 68);
                        encryptedStrings[15] = StringDecoderC.decodeText("", (byte) 70, 66);
                        break;
                    case 1:
                        encryptedStrings[0] = SplitStringDecoder.decode("", (byte) 70, 65);
                        encryptedStrings[1] = ByteStringDecoder.decodeValue("", (byte) 70, 67);
                        encryptedStrings[2] = StringCipherL.decodeString("", (byte) 70, 69);
                        encryptedStrings[3] = StringCipherF.decode("", (byte) 70, 65);
                        encryptedStrings[4] = StringDecoderN.decodeEntry("", (byte) 70, 68);
                        encryptedStrings[5] = StringCipherM.decodeText("", (byte) 70, 66);
                        encryptedStrings[6] = DesStringDecoder.decode("", (byte) 70, 65);
                        encryptedStrings[7] = HexStringDecoder.decodeString("", (byte) 70, 69);
                        encryptedStrings[8] = DesStringDecoder.decodeEntry("", (byte) 70, 68);
                        encryptedStrings[9] = ErrorMessageDecoderOne.decodeEntry("", (byte) 70, 68);
                        encryptedStrings[10] = StringDecoderFive.decode("", (byte) 70, 65);
                        encryptedStrings[11] = DescriptorDecoder.decodeEntry("", (byte) 70, 68);
                        encryptedStrings[12] = PackedStringDecoder.decodeValue("", (byte) 70, 67);
                        encryptedStrings[13] = ErrorMessageDecoderOne.decodeString("", (byte) 70, 69);
                        encryptedStrings[14] = PackedStringDecoder.decodeEntry("", (byte) 70, 68);
                        encryptedStrings[15] = SuffixDecoder.decode("", (byte) 70, 65);
                        break;
                    case 2:
                        encryptedStrings[0] = StringCipherL.decodeString("", (byte) 70, 69);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoderC.decodeValue("", (byte) 70, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static String decodeString0(int id, long token) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                ), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, token);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(PlaceholderReplacer2.class,
                                "",
                                bootstrapType()),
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
        Class<?>[] args = new Class[]{
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class
        };
        return MethodType.methodType(Object.class, args);
    }

    private static MethodType stringSiteType() {
        Class<?>[] args = new Class[]{
                int.class,
                long.class
        };
        return MethodType.methodType(String.class, args);
    }

    private static String decodeString1(int id, long token) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                ), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, token);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeString2(int id, long token) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                ), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, token);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeString3(int id, long token) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                ), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, token);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeString4(int id, long token) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                ), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, token);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeString5(int id, long token) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                ), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, token);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeString6(int id, long token) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                ), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, token);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeString7(int id, long token) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                ), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, token);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeString8(int id, long token) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                ), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, token);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeString9(int id, long token) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                ), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, token);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeString10(int id, long token) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                ), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, token);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeString11(int id, long token) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                ), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, token);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeString12(int id, long token) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                ), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, token);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeString13(int id, long token) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                ), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, token);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeString14(int id, long token) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                ), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, token);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decodeString15(int id, long token) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(
                        bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                ), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(id, token);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    // Lazily linked call sites and bootstrap handle, one cell each; a linkage failure is cached and rethrown.
    private static final class CallSiteLinkage {

        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(17);

        final Object value;

        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int site, Object value, LinkageError error) {
            cells.compareAndSet(site, null, new CallSiteLinkage(value, error));
            return cells.get(site);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle handle, Object... values) {
            try {
                Object value = handle.invokeWithArguments(values);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) value).getTarget().type().equals(values[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle handle, Object... values) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) values[2]).invoke(handle.invokeWithArguments(values));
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
