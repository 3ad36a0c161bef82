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

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.bukkit.Bukkit;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class PlaceholderResolver {

    private static int placeholderGroup = 64 >>> 38 | 64 << -38;
    private static int preloadIndex = 0 >>> 155 | 0 << ~155 + 1;
    private static long preloadKey;
    private static long preloadMask;
    private static int noMatch;
    private static int packageATokenIndex;
    private static long packageATokenKey;
    private static int packageAChoice;
    private static int packageBTokenIndex;
    private static int packageBTokenIndexMask;
    private static long packageBTokenKey;
    private static int packageBChoice;
    private static int serverTokenIndex;
    private static long serverTokenKey;
    private static long serverTokenMask;
    private static int serverChoice;
    private static int packageCTokenIndex;
    private static long packageCTokenKey;
    private static int packageCChoice;
    private static int errorIndex;
    private static long errorKey;
    private static long errorMask;
    private static int separator;
    private static int suffixIndex;
    private static long suffixKey;
    private static long suffixMask;
    private static int cacheSize;
    private static int encryptedSize;
    private static int patternIndex;
    private static long patternKey;
    private static int packageASearchIndex;
    private static long packageASearchKey;
    private static long packageASearchMask;
    private static int packageAReplacementIndex;
    private static int packageAReplacementIndexMask;
    private static long packageAReplacementKey;
    private static int packageBSearchIndex;
    private static long packageBSearchKey;
    private static long packageBSearchMask;
    private static int packageBReplacementIndex;
    private static long packageBReplacementKey;
    private static long packageBReplacementMask;
    private static int packageCFirstSearchIndex;
    private static long packageCFirstSearchKey;
    private static int packageCFirstReplacementIndex;
    private static long packageCFirstReplacementKey;
    private static int packageCSecondSearchIndex;
    private static long packageCSecondSearchKey;
    private static long packageCSecondSearchMask;
    private static int packageCSecondReplacementIndex;
    private static long packageCSecondReplacementKey;
    private static long packageCSecondReplacementMask;

    // Index and key arguments for the encrypted string lookups
    static {
        preloadKey = Long.reverse(-3123205299495210949L);
        preloadMask = Long.reverse(-3314649325744685056L);
        noMatch = Integer.reverse(-1);
        packageATokenIndex = (1073741824 >>> 158 | 1073741824 << -158) & ~0;
        packageATokenKey = Long.reverse(479674402401185851L);
        packageAChoice = Integer.reverse(0);
        packageBTokenIndex = Integer.reverse(1073741824);
        packageBTokenIndexMask = (-1 >>> 124 | -1 << ~124 + 1) & ~0;
        packageBTokenKey = Long.reverse(479674402401185851L);
        packageBChoice = 2 >>> 65 | 2 << -65;
        serverTokenIndex = 24 >>> 35 | 24 << -35;
        serverTokenKey = Long.reverse(-3123205299495210949L);
        serverTokenMask = Long.reverse(-3314649325744685056L);
        serverChoice = (4096 >>> 11 | 4096 << -11) & ~0;
        packageCTokenIndex = Integer.reverse(536870912);
        packageCTokenKey = Long.reverse(479674402401185851L);
        packageCChoice = 6144 >>> 75 | 6144 << ~75 + 1;
        errorIndex = (640 >>> 199 | 640 << ~199 + 1) & ~0;
        errorKey = Long.reverse(-3123205299495210949L);
        errorMask = Long.reverse(-3314649325744685056L);
        separator = Integer.reverse(1946157056);
        suffixIndex = 6291456 >>> 20 | 6291456 << -20;
        suffixKey = Long.reverse(-3123205299495210949L);
        suffixMask = Long.reverse(-3314649325744685056L);
        cacheSize = Integer.reverse(134217728);
        encryptedSize = Integer.reverse(134217728);
        patternIndex = 57344 >>> 173 | 57344 << ~173 + 1;
        patternKey = Long.reverse(479674402401185851L);
        packageASearchIndex = 67108864 >>> 215 | 67108864 << ~215 + 1;
        packageASearchKey = Long.reverse(-3123205299495210949L);
        packageASearchMask = Long.reverse(-3314649325744685056L);
        packageAReplacementIndex = (9 >>> 32 | 9 << -32) & ~0;
        packageAReplacementIndexMask = (-1 >>> 238 | -1 << ~238 + 1) & ~0;
        packageAReplacementKey = Long.reverse(479674402401185851L);
        packageBSearchIndex = 83886080 >>> 183 | 83886080 << ~183 + 1;
        packageBSearchKey = Long.reverse(-3123205299495210949L);
        packageBSearchMask = Long.reverse(-3314649325744685056L);
        packageBReplacementIndex = Integer.reverse(-805306368);
        packageBReplacementKey = Long.reverse(-3123205299495210949L);
        packageBReplacementMask = Long.reverse(-3314649325744685056L);
        packageCFirstSearchIndex = Integer.reverse(805306368);
        packageCFirstSearchKey = Long.reverse(479674402401185851L);
        packageCFirstReplacementIndex = Integer.reverse(-1342177280);
        packageCFirstReplacementKey = Long.reverse(479674402401185851L);
        packageCSecondSearchIndex = Integer.reverse(1879048192);
        packageCSecondSearchKey = Long.reverse(-3123205299495210949L);
        packageCSecondSearchMask = Long.reverse(-3314649325744685056L);
        packageCSecondReplacementIndex = Integer.reverse(-268435456);
        packageCSecondReplacementKey = Long.reverse(-3123205299495210949L);
        packageCSecondReplacementMask = Long.reverse(-3314649325744685056L);
    }

    private static final String[] cache = new String[cacheSize];

    private static final String[] encrypted = new String[encryptedSize];
    private static long keyHalfA;

    static {
        try {
            Cipher desCipher;
            SecretKeyFactory secretKeyFactory;
            keyHalfA = -2590098256589220565L;
            long key = keyHalfA ^ 0x1d9fc45e5d11ff19L;
            desCipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            desCipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int rounds = 1;
            for (int round = 0; round < rounds; ++round) {
                switch (round) {
                    case 0: {
                        encrypted[0] = PayloadDecoder.unwrap("", (byte) 38, 68);
                        encrypted[1] = FragmentDecoder.unscramble("", (byte) 38, 66);
                        encrypted[2] = SegmentDecoder.unmask("", (byte) 38, 67);
                        encrypted[3] = ChunkDecoder.expand("", (byte) 38, 69);
                        encrypted[4] = BlockDecoder.unscramble("", (byte) 38, 66);
                        encrypted[5] = SegmentDecoder.unwrap("", (byte) 38, 68);
                        encrypted[6] = RecordDecoder.unscramble("", (byte) 38, 66);
                        encrypted[7] = EntryDecoder.expand("", (byte) 38, 69);
                        encrypted[8] = TokenDecoder.expand("", (byte) 38, 69);
                        encrypted[9] = BetaFragments.unwrap("", (byte) 38, 68);
                        encrypted[10] = BlockDecoder.unscramble("", (byte) 38, 66);
                        encrypted[11] = SliceDecoder.restore("", (byte) 38, 70);
                        encrypted[12] = BlockDecoder.unwrap("", (byte) 38, 68);
                        encrypted[13] = PieceDecoder.unpack("", (byte) 38, 65);
                        encrypted[14] = BlockSource.unscramble("", (byte) 38, 66);
                        encrypted[15] = BlockSource.unscramble("", (byte) 38, 66);
                        break;
                    }
                    case 1: {
                        encrypted[0] = PayloadDecoder.restore("", (byte) 38, 70);
                        encrypted[1] = LineDecoder.unmask("", (byte) 38, 67);
                        encrypted[2] = SegmentDecoder.unscramble("", (byte) 38, 66);
                        encrypted[3] = WordDecoder.expand("", (byte) 38, 69);
                        encrypted[4] = SegmentDecoder.unpack("", (byte) 38, 65);
                        encrypted[5] = WordDecoder.unpack("", (byte) 38, 65);
                        encrypted[6] = PieceDecoder.unpack("", (byte) 38, 65);
                        encrypted[7] = PartDecoder.unscramble("", (byte) 38, 66);
                        encrypted[8] = SectionDecoder.unmask("", (byte) 38, 67);
                        encrypted[9] = LabelDecoder.restore("", (byte) 38, 70);
                        encrypted[10] = RecordDecoder.expand("", (byte) 38, 69);
                        encrypted[11] = CharlieStrings.unpack("", (byte) 38, 65);
                        encrypted[12] = CharlieStrings.unpack("", (byte) 38, 65);
                        encrypted[13] = TokenDecoder.unpack("", (byte) 38, 65);
                        encrypted[14] = SectionDecoder.unpack("", (byte) 38, 65);
                        encrypted[15] = GlyphDecoder.unpack("", (byte) 38, 65);
                        break;
                    }
                    case 2: {
                        encrypted[0] = SectionDecoder.unscramble("", (byte) 38, 66);
                        break;
                    }
                    case 4: {
                        encrypted[0] = PayloadDecoder.unscramble("", (byte) 38, 66);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static final Pattern placeholderPattern = Pattern.compile(decrypt0(patternIndex, patternKey));

    private static final String serverPackageName = Bukkit.getServer().getClass().getPackage().getName();

    private static final String relocatedPackageA = serverPackageName.replace(decrypt1(packageASearchIndex, packageASearchKey ^ packageASearchMask), decrypt2(packageAReplacementIndex & packageAReplacementIndexMask, packageAReplacementKey));
    private static final String relocatedPackageB = serverPackageName.replace(decrypt3(packageBSearchIndex, packageBSearchKey ^ packageBSearchMask), decrypt4(packageBReplacementIndex, packageBReplacementKey ^ packageBReplacementMask));
    private static final String relocatedPackageC = serverPackageName
            .replace(decrypt7(packageCFirstSearchIndex, packageCFirstSearchKey), decrypt8(packageCFirstReplacementIndex, packageCFirstReplacementKey))
            .replace(decrypt5(packageCSecondSearchIndex, packageCSecondSearchKey ^ packageCSecondSearchMask), decrypt6(packageCSecondReplacementIndex, packageCSecondReplacementKey ^ packageCSecondReplacementMask));

    public static String resolve(String input) {
        StringBuffer result = new StringBuffer();
        Matcher matcher = placeholderPattern.matcher(input);

        while (matcher.find()) {
            String type = matcher.group(placeholderGroup);
            decrypt9(preloadIndex, preloadKey ^ preloadMask);
            int choice = noMatch;

            switch (type.hashCode()) {
                case 3519 -> {
                    if (type.equals(decrypt10(packageBTokenIndex & packageBTokenIndexMask, packageBTokenKey))) {
                        choice = packageBChoice;
                    }
                }
                case 109204 -> {
                    if (type.equals(decrypt11(packageATokenIndex, packageATokenKey))) {
                        choice = packageAChoice;
                    }
                }
                case 109808 -> {
                    if (type.equals(decrypt12(serverTokenIndex, serverTokenKey ^ serverTokenMask))) {
                        choice = serverChoice;
                    }
                }
                case 351608024 -> {
                    if (type.equals(decrypt13(packageCTokenIndex, packageCTokenKey))) {
                        choice = packageCChoice;
                    }
                }
            }

            String replacement;

            switch (choice) {
                case 0 -> replacement = relocatedPackageA;
                case 1 -> replacement = relocatedPackageB;
                case 2 -> replacement = serverPackageName;
                case 3 -> replacement = relocatedPackageC;
                default -> throw new IllegalArgumentException(decrypt14(errorIndex, errorKey ^ errorMask) + type);
            }

            int end = matcher.end();
            if (!replacement.isEmpty() && end < input.length() && input.charAt(end) != separator) {
                replacement += decrypt15(suffixIndex, suffixKey ^ suffixMask);
            }

            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }

        matcher.appendTail(result);
        return result.toString();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            MethodHandle impl = lookup.findStatic(
                    PlaceholderResolver.class,
                    new String(new byte[]{0x61}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorDecoder.expand("", (byte) 71, 69), PlaceholderResolver.class.getClassLoader())
            );
            MethodHandle withType = impl.asType(type);
            return new MutableCallSite(withType);
        } catch (Exception e) {
            throw new RuntimeException(BlockSource.unscramble("", (byte) 71, 66) + name + LabelDecoder.unpack("", (byte) 71, 65) + type.toString(), e);
        }
    }

    // Found by name through the bootstrap method, so the name has to stay "a"
    private static String a(int index, long partialKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = partialKey ^ 0x4bL ^ 0x1d9fc45e5d11ff19L;
        if(cache[index] == null) {
            Cipher desCipher;
            SecretKeyFactory secretKeyFactory;
            try {
                desCipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(BetaFragments.unwrap("", (byte) 4, 68));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            desCipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            cache[index] = new String(desCipher.doFinal(Base64.getDecoder().decode(encrypted[index])), StandardCharsets.UTF_8);
        }
        return cache[index];
    }

    private static String decrypt0(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                MethodHandle boot = bootstrapHandle();
                String callName = "";
                MethodType siteType = decryptType();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(boot, lookup, callName, siteType), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(PlaceholderResolver.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        Class[] parameters = { Integer.TYPE, Long.TYPE };
        return MethodType.methodType(String.class, parameters);
    }

    private static String decrypt1(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                MethodHandle boot = bootstrapHandle();
                String callName = "";
                MethodType siteType = decryptType();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(boot, lookup, callName, siteType), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decrypt2(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                MethodHandle boot = bootstrapHandle();
                String callName = "";
                MethodType siteType = decryptType();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(boot, lookup, callName, siteType), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decrypt3(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                MethodHandle boot = bootstrapHandle();
                String callName = "";
                MethodType siteType = decryptType();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(boot, lookup, callName, siteType), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decrypt4(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                MethodHandle boot = bootstrapHandle();
                String callName = "";
                MethodType siteType = decryptType();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(boot, lookup, callName, siteType), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decrypt5(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                MethodHandle boot = bootstrapHandle();
                String callName = "";
                MethodType siteType = decryptType();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(boot, lookup, callName, siteType), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decrypt6(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                MethodHandle boot = bootstrapHandle();
                String callName = "";
                MethodType siteType = decryptType();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(boot, lookup, callName, siteType), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decrypt7(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                MethodHandle boot = bootstrapHandle();
                String callName = "";
                MethodType siteType = decryptType();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(boot, lookup, callName, siteType), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decrypt8(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                MethodHandle boot = bootstrapHandle();
                String callName = "";
                MethodType siteType = decryptType();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(boot, lookup, callName, siteType), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decrypt9(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                MethodHandle boot = bootstrapHandle();
                String callName = "";
                MethodType siteType = decryptType();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(boot, lookup, callName, siteType), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decrypt10(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                MethodHandle boot = bootstrapHandle();
                String callName = "";
                MethodType siteType = decryptType();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(boot, lookup, callName, siteType), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decrypt11(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                MethodHandle boot = bootstrapHandle();
                String callName = "";
                MethodType siteType = decryptType();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(boot, lookup, callName, siteType), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decrypt12(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                MethodHandle boot = bootstrapHandle();
                String callName = "";
                MethodType siteType = decryptType();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(boot, lookup, callName, siteType), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decrypt13(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                MethodHandle boot = bootstrapHandle();
                String callName = "";
                MethodType siteType = decryptType();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(boot, lookup, callName, siteType), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decrypt14(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                MethodHandle boot = bootstrapHandle();
                String callName = "";
                MethodType siteType = decryptType();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(boot, lookup, callName, siteType), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decrypt15(int i, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                MethodHandle boot = bootstrapHandle();
                String callName = "";
                MethodType siteType = decryptType();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(boot, lookup, callName, siteType), null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(17);
        final Object target;
        final LinkageError failure;

        CallSiteLinkage(Object target, LinkageError failure) {
            this.target = target;
            this.failure = failure;
        }

        static CallSiteLinkage keep(int i, Object target, LinkageError failure) {
            cells.compareAndSet(i, null, new CallSiteLinkage(target, failure));
            return (CallSiteLinkage) cells.get(i);
        }

        Object get() {
            if(this.failure != null) {
                throw this.failure;
            }
            return this.target;
        }

        static Object site(MethodHandle boot, Object... args) {
            try {
                Object result = boot.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                if(!((CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return result;
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle boot, Object... args) {
            try {
                if(boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)args[2]).invoke(boot.invokeWithArguments(args));
            }
            catch(Error e) {
                throw e;
            }
            catch(Throwable th) {
                throw new BootstrapMethodError(th);
            }
        }

        static LinkageError failure(ReflectiveOperationException err) {
            if (err.getCause() instanceof LinkageError) return (LinkageError)err.getCause();
            LinkageError e = new IncompatibleClassChangeError(err.getMessage());
            if (err instanceof IllegalAccessException) e = new IllegalAccessError(err.getMessage());
            if (err instanceof NoSuchMethodException) e = new NoSuchMethodError(err.getMessage());
            if (err instanceof NoSuchFieldException) e = new NoSuchFieldError(err.getMessage());
            e.initCause(err.getCause() == null ? err : err.getCause());
            return e;
        }

        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T)e;
        }
    }
}
