package com.prisarel.chat;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class UpdateInstaller {

    private static long downloadErrorPrefixKeyXor;
    private static int deleteErrorIndex;
    private static long keySeed;
    private static int shutdownMessageIndex;
    private static long downloadSuffixKeyXor;
    private static int suffixIndex;
    private static long scheduledSuffixKey;
    private static int commandArgumentIndex;
    private static int newNameSeparatorIndex;
    private static int deleteFailedResult;
    private static int scheduledDetailsIndexMask;
    private static long hashErrorKey;
    private static int daemonFlag;
    private static int scheduledServerIndex;
    private static int installErrorResult;
    private static long mismatchSuffixKey;
    private static long commandProgramKey;
    private static long suffixKeyXor;
    private static int downloadFailedReset;
    private static int hashErrorIndex;
    private static long threadNameKeyXor;
    private static int renameErrorPrefixIndex;
    private static long suffixKey;
    private static long parentNameKey;
    private static long installErrorKey;
    private static long renameErrorMiddleKeyXor;
    private static int mismatchPrefixIndex;
    private static int downloadFailedResult;
    private static int scheduledPrefixIndex;
    private static int threadNameIndex;
    private static int asyncFlag;
    private static int osFragmentIndex;
    private static int commandProgramSlot;
    private static int downloadedNoHashPrefixIndex;
    private static int installErrorNameIndex;
    private static int osPropertyIndex;
    private static int newNameExtensionIndex;
    private static int hashErrorIndexMask;
    private static long scheduledSuffixKeyXor;
    private static int commandLength;
    private static long installErrorNameKeyXor;
    private static long renameErrorMiddleKey;
    private static int downloadFolderIndexMask;
    private final AtomicBoolean started = new AtomicBoolean();
    private static int parentNameIndex;
    private static int commandProgramIndex;
    private boolean enabled = UpdateInstaller.enabledDefault != 0;
    private static long commandArgumentKey;
    private static long altNameSeparatorKeyXor;
    private static long shutdownMessageKey;
    private static long skippedKey;
    private static long commandArgumentKeyXor;
    private static long downloadedPrefixKey;
    private static int scheduledPrefixIndexMask;
    private static long deleteErrorKey;
    private static int folderIndex;
    private static long execErrorKey;
    private static long downloadErrorSuffixKey;
    private static long scheduledPrefixKey;
    private static int downloadErrorSuffixIndex;
    private static long threadNameKey;
    private static long mismatchSuffixKeyXor;
    private static long downloadErrorMiddleKey;
    private static int downloadFolderIndex;
    private static int scheduledSuffixIndex;
    private static int decryptedCount;
    private static long downloadedSuffixKey;
    private static String[] encryptedStrings;
    private static long downloadedNoHashPrefixKey;
    private static int altNameExtensionIndex;
    private static long downloadedNoHashSuffixKey;
    private static long scheduledVersionKey;
    private static int mismatchMiddleIndex;
    private static int downloadedNoHashSuffixIndexMask;
    private static long downloadedHashKey;
    private static int encryptedCount;
    private static long downloadFolderKey;
    private static int downloadedNoHashSuffixIndex;
    private static int runningIndexMask;
    private static long mismatchMiddleKeyXor;
    private static long folderKeyXor;
    private static int downloadedSuffixIndex;
    private static int skippedIndex;
    private static int startedValue = 4096 >>> 108 | 4096 << -108;
    private static int downloadedPrefixIndex;
    private static long osFragmentKey;
    private static long altNameExtensionKey;
    private static int enabledDefault;
    private static int installErrorIndex;
    private static int execErrorIndex;
    private static int renameErrorMiddleIndex;
    private static int mismatchSuffixIndex;
    private static long mismatchMiddleKey;
    private static long runningKey;
    private static long renameErrorPrefixKey;
    private static int installErrorReset;
    private static long newNameSeparatorKey;
    private static long scheduledServerKey;
    private static long scheduledDetailsKey;
    private static int connectTimeout;
    private static long folderKey;
    private static String[] decryptedStrings;
    private static int altNameSeparatorIndex;
    private static int downloadedHashIndex;
    private static int renameErrorPrefixIndexMask;
    private static int downloadErrorPrefixIndex;
    private static long mismatchPrefixKey;
    private static int commandArgumentSlot;
    private static long installErrorKeyXor;
    private static long mismatchPrefixKeyXor;
    private static long scheduledVersionKeyXor;
    private static long osFragmentKeyXor;
    private static int newNameExtensionIndexMask;
    private static long parentNameKeyXor;
    private static long commandProgramKeyXor;
    private static int downloadSuffixIndex;
    private static int downloadedResult;
    private static long installErrorNameKey;
    private static int deleteFailedReset;
    private static int scheduledVersionIndex;
    private static int downloadErrorSuffixIndexMask;
    private static int readTimeout;
    private static long skippedKeyXor;
    private static long downloadedSuffixKeyXor;
    private static int thrownReset;
    private static long newNameSeparatorKeyXor;
    private static int runningIndex;
    private static long downloadErrorPrefixKey;
    private final PluginWrapper<?> host;
    private static int alreadyStartedResult = Integer.reverse(Integer.MIN_VALUE);
    private static long altNameExtensionKeyXor;
    private static long newNameExtensionKey;
    private static int downloadErrorMiddleIndex;
    private static int downloadedReset;
    private static long scheduledServerKeyXor;
    private static long downloadedPrefixKeyXor;
    private static int downloadErrorMiddleIndexMask;
    private static long downloadSuffixKey;
    private static long osPropertyKey;
    private static int scheduledDetailsIndex;
    private static int downloadOption;
    private static long altNameSeparatorKey;

    static {
        asyncFlag = (Integer.MIN_VALUE >>> 191 | Integer.MIN_VALUE << -191) & ~0;
        runningIndex = (0 >>> 67 | 0 << ~67 + 1) & ~0;
        runningIndexMask = (-1 >>> 137 | -1 << -137) & ~0;
        runningKey = Long.reverse(-2000694775852954485L);
        folderIndex = 256 >>> 136 | 256 << -136;
        folderKey = Long.reverse(-1568349211625386869L);
        folderKeyXor = Long.reverse(1008806316530991104L);
        suffixIndex = Integer.reverse(1073741824);
        suffixKey = Long.reverse(-1568349211625386869L);
        suffixKeyXor = Long.reverse(1008806316530991104L);
        skippedIndex = 6291456 >>> 21 | 6291456 << ~21 + 1;
        skippedKey = Long.reverse(-1568349211625386869L);
        skippedKeyXor = Long.reverse(1008806316530991104L);
        hashErrorIndex = (536870912 >>> 123 | 536870912 << -123) & ~0;
        hashErrorIndexMask = (-1 >>> 227 | -1 << ~227 + 1) & ~0;
        hashErrorKey = Long.reverse(-2000694775852954485L);
        mismatchPrefixIndex = Integer.reverse(-1610612736);
        mismatchPrefixKey = Long.reverse(-1568349211625386869L);
        mismatchPrefixKeyXor = Long.reverse(1008806316530991104L);
        mismatchMiddleIndex = Integer.reverse(1610612736);
        mismatchMiddleKey = Long.reverse(-1568349211625386869L);
        mismatchMiddleKeyXor = Long.reverse(1008806316530991104L);
        mismatchSuffixIndex = (224 >>> 133 | 224 << -133) & ~0;
        mismatchSuffixKey = Long.reverse(-1568349211625386869L);
        mismatchSuffixKeyXor = Long.reverse(1008806316530991104L);
        parentNameIndex = 16777216 >>> 85 | 16777216 << -85;
        parentNameKey = Long.reverse(-1568349211625386869L);
        parentNameKeyXor = Long.reverse(1008806316530991104L);
        newNameSeparatorIndex = Integer.reverse(-1879048192);
        newNameSeparatorKey = Long.reverse(-1568349211625386869L);
        newNameSeparatorKeyXor = Long.reverse(1008806316530991104L);
        newNameExtensionIndex = Integer.reverse(1342177280);
        newNameExtensionIndexMask = Integer.reverse(-1);
        newNameExtensionKey = Long.reverse(-2000694775852954485L);
        altNameSeparatorIndex = -1073741822 >>> 126 | -1073741822 << -126;
        altNameSeparatorKey = Long.reverse(-1568349211625386869L);
        altNameSeparatorKeyXor = Long.reverse(1008806316530991104L);
        altNameExtensionIndex = Integer.reverse(805306368);
        altNameExtensionKey = Long.reverse(-1568349211625386869L);
        altNameExtensionKeyXor = Long.reverse(1008806316530991104L);
        osPropertyIndex = Integer.reverse(-1342177280);
        osPropertyKey = Long.reverse(-2000694775852954485L);
        osFragmentIndex = (234881024 >>> 120 | 234881024 << -120) & ~0;
        osFragmentKey = Long.reverse(-1568349211625386869L);
        osFragmentKeyXor = Long.reverse(1008806316530991104L);
        threadNameIndex = 491520 >>> 79 | 491520 << ~79 + 1;
        threadNameKey = Long.reverse(-1568349211625386869L);
        threadNameKeyXor = Long.reverse(1008806316530991104L);
        daemonFlag = Integer.reverse(Integer.MIN_VALUE);
        shutdownMessageIndex = 268435456 >>> 88 | 268435456 << ~88 + 1;
        shutdownMessageKey = Long.reverse(-2000694775852954485L);
        scheduledPrefixIndex = Integer.reverse(-2013265920);
        scheduledPrefixIndexMask = (-1 >>> 109 | -1 << -109) & ~0;
        scheduledPrefixKey = Long.reverse(-2000694775852954485L);
        scheduledServerIndex = (4608 >>> 8 | 4608 << -8) & ~0;
        scheduledServerKey = Long.reverse(-1568349211625386869L);
        scheduledServerKeyXor = Long.reverse(1008806316530991104L);
        scheduledVersionIndex = 2490368 >>> 81 | 2490368 << -81;
        scheduledVersionKey = Long.reverse(-1568349211625386869L);
        scheduledVersionKeyXor = Long.reverse(1008806316530991104L);
        scheduledDetailsIndex = Integer.reverse(671088640);
        scheduledDetailsIndexMask = Integer.reverse(-1);
        scheduledDetailsKey = Long.reverse(-2000694775852954485L);
        scheduledSuffixIndex = (704643072 >>> 57 | 704643072 << ~57 + 1) & ~0;
        scheduledSuffixKey = Long.reverse(-1568349211625386869L);
        scheduledSuffixKeyXor = Long.reverse(1008806316530991104L);
        enabledDefault = Integer.reverse(Integer.MIN_VALUE);
        renameErrorPrefixIndex = Integer.reverse(1744830464);
        renameErrorPrefixIndexMask = Integer.reverse(-1);
        renameErrorPrefixKey = Long.reverse(-2000694775852954485L);
        renameErrorMiddleIndex = (1879048193 >>> 92 | 1879048193 << ~92 + 1) & ~0;
        renameErrorMiddleKey = Long.reverse(-1568349211625386869L);
        renameErrorMiddleKeyXor = Long.reverse(1008806316530991104L);
        commandLength = 131072 >>> 176 | 131072 << ~176 + 1;
        commandProgramSlot = 0 >>> 126 | 0 << -126;
        commandProgramIndex = (6 >>> 190 | 6 << -190) & ~0;
        commandProgramKey = Long.reverse(-1568349211625386869L);
        commandProgramKeyXor = Long.reverse(1008806316530991104L);
        commandArgumentSlot = Integer.reverse(Integer.MIN_VALUE);
        commandArgumentIndex = (-939524096 >>> 91 | -939524096 << -91) & ~0;
        commandArgumentKey = Long.reverse(-1568349211625386869L);
        commandArgumentKeyXor = Long.reverse(1008806316530991104L);
        execErrorIndex = Integer.reverse(1476395008);
        execErrorKey = Long.reverse(-2000694775852954485L);
        connectTimeout = (-1451229181 >>> 53 | -1451229181 << -53) & ~0;
        readTimeout = Integer.reverse(212729856);
        downloadFolderIndex = Integer.reverse(-671088640);
        downloadFolderIndexMask = Integer.reverse(-1);
        downloadFolderKey = Long.reverse(-2000694775852954485L);
        downloadSuffixIndex = Integer.reverse(939524096);
        downloadSuffixKey = Long.reverse(-1568349211625386869L);
        downloadSuffixKeyXor = Long.reverse(1008806316530991104L);
        deleteErrorIndex = Integer.reverse(-1207959552);
        deleteErrorKey = Long.reverse(-2000694775852954485L);
        deleteFailedResult = 0 >>> 39 | 0 << ~39 + 1;
        deleteFailedReset = Integer.reverse(0);
        downloadOption = Integer.reverse(1048576);
        downloadErrorPrefixIndex = Integer.reverse(2013265920);
        downloadErrorPrefixKey = Long.reverse(-1568349211625386869L);
        downloadErrorPrefixKeyXor = Long.reverse(1008806316530991104L);
        downloadErrorMiddleIndex = (253952 >>> 109 | 253952 << ~109 + 1) & ~0;
        downloadErrorMiddleIndexMask = -1 >>> 186 | -1 << -186;
        downloadErrorMiddleKey = Long.reverse(-2000694775852954485L);
        downloadErrorSuffixIndex = Integer.reverse(67108864);
        downloadErrorSuffixIndexMask = Integer.reverse(-1);
        downloadErrorSuffixKey = Long.reverse(-2000694775852954485L);
        downloadFailedResult = 0 >>> 128 | 0 << ~128 + 1;
        downloadFailedReset = (0 >>> 131 | 0 << ~131 + 1) & ~0;
        downloadedPrefixIndex = 270336 >>> 237 | 270336 << -237;
        downloadedPrefixKey = Long.reverse(-1568349211625386869L);
        downloadedPrefixKeyXor = Long.reverse(1008806316530991104L);
        downloadedHashIndex = (-2147483640 >>> 190 | -2147483640 << ~190 + 1) & ~0;
        downloadedHashKey = Long.reverse(-2000694775852954485L);
        downloadedSuffixIndex = Integer.reverse(-1006632960);
        downloadedSuffixKey = Long.reverse(-1568349211625386869L);
        downloadedSuffixKeyXor = Long.reverse(1008806316530991104L);
        downloadedNoHashPrefixIndex = (294912 >>> 45 | 294912 << -45) & ~0;
        downloadedNoHashPrefixKey = Long.reverse(-2000694775852954485L);
        downloadedNoHashSuffixIndex = (9472 >>> 232 | 9472 << -232) & ~0;
        downloadedNoHashSuffixIndexMask = -1 >>> 176 | -1 << ~176 + 1;
        downloadedNoHashSuffixKey = Long.reverse(-2000694775852954485L);
        downloadedResult = Integer.reverse(Integer.MIN_VALUE);
        downloadedReset = Integer.reverse(0);
        installErrorIndex = (2432 >>> 198 | 2432 << -198) & ~0;
        installErrorKey = Long.reverse(-1568349211625386869L);
        installErrorKeyXor = Long.reverse(1008806316530991104L);
        installErrorNameIndex = Integer.reverse(-469762048);
        installErrorNameKey = Long.reverse(-1568349211625386869L);
        installErrorNameKeyXor = Long.reverse(1008806316530991104L);
        installErrorResult = 0 >>> 229 | 0 << -229;
        installErrorReset = (0 >>> 166 | 0 << -166) & ~0;
        thrownReset = (0 >>> 191 | 0 << -191) & ~0;
        decryptedCount = Integer.reverse(335544320);
        encryptedCount = Integer.reverse(335544320);
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        loadStrings();
    }

    public UpdateInstaller(PluginWrapper<?> host) {
        this.host = host;
    }

    // Fills the table of encrypted strings that a(int, long) decrypts on demand
    private static void loadStrings() {
        try {
            keySeed = -3373070047280350121L;
            long key = keySeed ^ 0xb8cbff8cf599cd43L;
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
            for (int step = 0; step < count; step++) {
                switch (step) {
                    case 0:
                        encryptedStrings[0] = ByteStringDecoder.A("", (byte) 61, 65);
                        encryptedStrings[1] = ByteStringDecoderA.D("", (byte) 61, 68);
                        encryptedStrings[2] = ByteStringDecoderB.D("", (byte) 61, 68);
                        encryptedStrings[3] = MaskStringDecoder.C("", (byte) 61, 67);
                        encryptedStrings[4] = ByteStringDecoderE.D("", (byte) 61, 68);
                        encryptedStrings[5] = StringDecoderA.C("", (byte) 61, 67);
                        encryptedStrings[6] = StringDecoder13Helper.B("", (byte) 61, 66);
                        encryptedStrings[7] = ByteStringDecoderA.A("", (byte) 61, 65);
                        encryptedStrings[8] = StringDecoderB.E("", (byte) 61, 69);
                        encryptedStrings[9] = StringDecoderC.C("", (byte) 61, 67);
                        encryptedStrings[10] = StringDecoderEHelper.D("", (byte) 61, 68);
                        encryptedStrings[11] = MaskStringDecoder.D("", (byte) 61, 68);
                        encryptedStrings[12] = StringDecoder13Helper.E("", (byte) 61, 69);
                        encryptedStrings[13] = ByteStringDecoderB.F("", (byte) 61, 70);
                        encryptedStrings[14] = StringDecoderE2.B("", (byte) 61, 66);
                        encryptedStrings[15] = StringDecoderE3.D("", (byte) 61, 68);
                        encryptedStrings[16] = StringDecoderA.A("", (byte) 61, 65);
                        encryptedStrings[17] = StringDecoderH.D("", (byte) 61, 68);
                        encryptedStrings[18] = StringDecoderA.F("", (byte) 61, 70);
                        encryptedStrings[19] = StringDecoderM.D("", (byte) 61, 68);
                        encryptedStrings[20] = StringDecoder10Helper3.B("", (byte) 61, 66);
                        encryptedStrings[21] = StringDecoder22.D("", (byte) 61, 68);
                        encryptedStrings[22] = StringDecoder22.B("", (byte) 61, 66);
                        encryptedStrings[23] = StringDecoder4Helper.D("", (byte) 61, 68);
                        encryptedStrings[24] = StringDecoderThirteen.E("", (byte) 61, 69);
                        encryptedStrings[25] = StringDecoderA.D("", (byte) 61, 68);
                        encryptedStrings[26] = ByteStringDecoderE.A("", (byte) 61, 65);
                        encryptedStrings[27] = StringDecoderTwenty.F("", (byte) 61, 70);
                        encryptedStrings[28] = StringDecoderE2.D("", (byte) 61, 68);
                        encryptedStrings[29] = StringDecoderTwenty.E("", (byte) 61, 69);
                        encryptedStrings[30] = StringDecoderE2.D("", (byte) 61, 68);
                        encryptedStrings[31] = StringDecoder4Helper.C("", (byte) 61, 67);
                        encryptedStrings[32] = XorStringDecoder.F("", (byte) 61, 70);
                        encryptedStrings[33] = StringDecoderA.A("", (byte) 61, 65);
                        encryptedStrings[34] = StringDecoderThirteen.D("", (byte) 61, 68);
                        encryptedStrings[35] = StringDecoderEHelper.F("", (byte) 61, 70);
                        encryptedStrings[36] = StringDecoder22.A("", (byte) 61, 65);
                        encryptedStrings[37] = StringDecoderH.B("", (byte) 61, 66);
                        encryptedStrings[38] = StringDecoderA.A("", (byte) 61, 65);
                        encryptedStrings[39] = StringDecoderC.C("", (byte) 61, 67);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoderE3.B("", (byte) 61, 66);
                        encryptedStrings[1] = StringDecoderE3.C("", (byte) 61, 67);
                        encryptedStrings[2] = StringDecoder13Helper.D("", (byte) 61, 68);
                        encryptedStrings[3] = StringDecoderH.A("", (byte) 61, 65);
                        encryptedStrings[4] = StringDecoderE2.C("", (byte) 61, 67);
                        encryptedStrings[5] = AliasStringDecoder.B("", (byte) 61, 66);
                        encryptedStrings[6] = StringDecoder13Helper.F("", (byte) 61, 70);
                        encryptedStrings[7] = AliasStringDecoder.C("", (byte) 61, 67);
                        encryptedStrings[8] = ByteStringDecoderE.D("", (byte) 61, 68);
                        encryptedStrings[9] = StringDecoderH.B("", (byte) 61, 66);
                        encryptedStrings[10] = StringDecoder4Helper.F("", (byte) 61, 70);
                        encryptedStrings[11] = StringDecoderTwenty.B("", (byte) 61, 66);
                        encryptedStrings[12] = ByteStringDecoderE.F("", (byte) 61, 70);
                        encryptedStrings[13] = ConfigStringDecoder.F("", (byte) 61, 70);
                        encryptedStrings[14] = StringDecoderEHelper.E("", (byte) 61, 69);
                        encryptedStrings[15] = StringDecoder4Helper.F("", (byte) 61, 70);
                        encryptedStrings[16] = XorStringDecoder.E("", (byte) 61, 69);
                        encryptedStrings[17] = ByteStringDecoder.A("", (byte) 61, 65);
                        encryptedStrings[18] = StringDecoderEHelper.B("", (byte) 61, 66);
                        encryptedStrings[19] = MessageDecoderHelper3.F("", (byte) 61, 70);
                        encryptedStrings[20] = StringDecoderM.D("", (byte) 61, 68);
                        encryptedStrings[21] = BaseComponentDecoder.A("", (byte) 61, 65);
                        encryptedStrings[22] = StringDecoderEHelper.C("", (byte) 61, 67);
                        encryptedStrings[23] = DecoderSeven.E("", (byte) 61, 69);
                        encryptedStrings[24] = StringDecoderB.A("", (byte) 61, 65);
                        encryptedStrings[25] = StringDecoderM.D("", (byte) 61, 68);
                        encryptedStrings[26] = LookupMessages.B("", (byte) 61, 66);
                        encryptedStrings[27] = StringDecoderH.C("", (byte) 61, 67);
                        encryptedStrings[28] = ConfigStringDecoder.F("", (byte) 61, 70);
                        encryptedStrings[29] = StringDecoderB.F("", (byte) 61, 70);
                        encryptedStrings[30] = LookupGroups.E("", (byte) 61, 69);
                        encryptedStrings[31] = StringDecoderB.B("", (byte) 61, 66);
                        encryptedStrings[32] = MaskStringDecoder.A("", (byte) 61, 65);
                        encryptedStrings[33] = StringDecoder10Helper3.A("", (byte) 61, 65);
                        encryptedStrings[34] = StringDecoder10Helper3.D("", (byte) 61, 68);
                        encryptedStrings[35] = MaskStringDecoder.F("", (byte) 61, 70);
                        encryptedStrings[36] = XorStringDecoder.F("", (byte) 61, 70);
                        encryptedStrings[37] = MessageDecoderHelper3.F("", (byte) 61, 70);
                        encryptedStrings[38] = ByteStringDecoderE.A("", (byte) 61, 65);
                        encryptedStrings[39] = BaseComponentDecoder.D("", (byte) 61, 68);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoderC.D("", (byte) 61, 68);
                        break;
                    case 4:
                        encryptedStrings[0] = ByteStringDecoderB.E("", (byte) 61, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable i) {
            throw rethrow(i);
        }
    }

    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long derivedKey = key ^ 0x70L ^ 0xb8cbff8cf599cd43L;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(MessageDecoderHelper3.F("",
                        (byte) 112, 70));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (derivedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (derivedKey << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    // Calls a(int, long) the way the linked call sites do, passing its exceptions through unchanged
    private static String decryptString(int index, long key) {
        try {
            return a(index, key);
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    public void applyPendingUpdate() {
        if (this.started.get()) {
            PluginLogger.info(decryptString(runningIndex & UpdateInstaller.runningIndexMask, runningKey));
            return;
        }
        String version = this.host.getPluginName();
        File best = new File(this.host.getDataFolder() + File.separator + decryptString(folderIndex,
                folderKey ^ folderKeyXor), version + decryptString(suffixIndex, suffixKey ^ suffixKeyXor));
        if (!best.exists()) {
            return;
        }
        UnspecificActivationClient unspecificActivationClient = this.host.getClient();
        ChatSession2 session = unspecificActivationClient.getSession();
        String identity = session.getChecksum();
        if (identity == null) {
            return;
        }
        if (!this.enabled && !session.isRequired()) {
            PluginLogger.info(decryptString(skippedIndex, skippedKey ^ skippedKeyXor));
            return;
        }
        String hash;
        try {
            hash = FileWriter.DEFAULT.hash(best);
        } catch (Exception ex) {
            PluginLogger.error(decryptString(hashErrorIndex & hashErrorIndexMask, hashErrorKey), ex);
            return;
        }
        if (!hash.equals(identity)) {
            PluginLogger.info(decryptString(UpdateInstaller.mismatchPrefixIndex,
                    mismatchPrefixKey ^ mismatchPrefixKeyXor) + hash
                    + decryptString(mismatchMiddleIndex, mismatchMiddleKey ^ mismatchMiddleKeyXor) + identity
                    + decryptString(mismatchSuffixIndex, mismatchSuffixKey ^ mismatchSuffixKeyXor));
            return;
        }
        File parent = this.host.getFile().getParentFile();
        File plc = unspecificActivationClient.getPluginFile();
        if (decryptString(parentNameIndex, parentNameKey ^ parentNameKeyXor).equals(plc.getParentFile().getName())) {
            File candidate = new File(parent, plc.getName());
            if (candidate.exists()) {
                plc = candidate;
            }
        }
        PluginJarCleaner.clean(this.host, parent);
        String version2 = session.getVersion();
        String naming = version + decryptString(newNameSeparatorIndex,
                newNameSeparatorKey ^ newNameSeparatorKeyXor) + version2
                + decryptString(newNameExtensionIndex & newNameExtensionIndexMask, newNameExtensionKey);
        if (plc.getName().equals(naming)) {
            naming = version + decryptString(altNameSeparatorIndex, altNameSeparatorKey ^ altNameSeparatorKeyXor)
                    + version2 + decryptString(altNameExtensionIndex, altNameExtensionKey ^ altNameExtensionKeyXor);
        }
        File chom = plc;
        File destin = new File(parent, naming);
        boolean osb = System.getProperty(decryptString(osPropertyIndex, osPropertyKey)).toLowerCase(Locale.ENGLISH)
                .contains(decryptString(osFragmentIndex, osFragmentKey ^ osFragmentKeyXor));
        // On shutdown, move the downloaded file in place of the old one and remove the old jar
        Thread cleaner = new Thread(() -> {
            if (!best.exists()) {
                return;
            }
            if (destin.exists()) {
                destin.delete();
            }
            if (!best.renameTo(destin)) {
                throw new RuntimeException(decryptString(renameErrorPrefixIndex & renameErrorPrefixIndexMask,
                        renameErrorPrefixKey) + best
                        + decryptString(renameErrorMiddleIndex, renameErrorMiddleKey ^ renameErrorMiddleKeyXor)
                        + destin);
            }
            chom.delete();
            if (osb) {
                String path = chom.getAbsolutePath();
                try {
                    Runtime runtime = Runtime.getRuntime();
                    String[] command = new String[commandLength];
                    command[commandProgramSlot] = decryptString(commandProgramIndex,
                            commandProgramKey ^ commandProgramKeyXor);
                    command[commandArgumentSlot] = decryptString(commandArgumentIndex,
                            commandArgumentKey ^ commandArgumentKeyXor) + path;
                    runtime.exec(command);
                } catch (IOException ex) {
                    throw new RuntimeException(decryptString(execErrorIndex, execErrorKey) + path, ex);
                }
            }
        }, version + decryptString(threadNameIndex, threadNameKey ^ threadNameKeyXor));
        cleaner.setDaemon(daemonFlag != 0);
        try {
            Runtime.getRuntime().addShutdownHook(cleaner);
        } catch (IllegalStateException ex) {
            if (decryptString(shutdownMessageIndex, shutdownMessageKey).equals(ex.getMessage())) {
                return;
            }
            throw ex;
        }
        String servername = unspecificActivationClient.getServerName();
        PluginLogger.info(decryptString(scheduledPrefixIndex & scheduledPrefixIndexMask, scheduledPrefixKey)
                + this.host.getVersion()
                + decryptString(scheduledServerIndex, scheduledServerKey ^ scheduledServerKeyXor) + servername
                + decryptString(scheduledVersionIndex, scheduledVersionKey ^ scheduledVersionKeyXor) + version2
                + decryptString(scheduledDetailsIndex & scheduledDetailsIndexMask, scheduledDetailsKey)
                + session.getDescription()
                + decryptString(scheduledSuffixIndex, scheduledSuffixKey ^ scheduledSuffixKeyXor));
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(UpdateInstaller.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoder13Helper.E("",
                            (byte) 67, 69), UpdateInstaller.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(MaskStringDecoder.E("",
                    (byte) 67, 69) + name + StringDecoder4Helper.D("", (byte) 67, 68)
                    + type.toString(), e);
        }
    }

    public void installAsync(@Nullable Consumer<Boolean> consumer) {
        if (this.started.getAndSet(startedValue != 0)) {
            if (consumer != null) {
                consumer.accept(alreadyStartedResult != 0);
            }
            return;
        }
        this.host.getEventBus().execute(asyncFlag != 0, () -> {
            try {
                try {
                    Stopwatch timer = new Stopwatch();
                    FileSource source = FileSource.create();
                    source.setConnectTimeout(connectTimeout);
                    source.setReadTimeout(readTimeout);
                    File dl = new File(this.host.getDataFolder() + File.separator
                            + decryptString(downloadFolderIndex & downloadFolderIndexMask, downloadFolderKey),
                            this.host.getPluginName() + decryptString(downloadSuffixIndex,
                                    downloadSuffixKey ^ downloadSuffixKeyXor));
                    if (dl.exists() && !dl.delete()) {
                        PluginLogger.warn(decryptString(deleteErrorIndex, deleteErrorKey));
                        if (consumer != null) {
                            consumer.accept(deleteFailedResult != 0);
                        }
                        this.started.set(deleteFailedReset != 0);
                        return;
                    }
                    ChatStringDecoder decoder = source.download(this.host.getClient()
                            .getSession().getDownloadUrl(), dl, downloadOption);
                    if (!decoder.isSuccess()) {
                        PluginLogger.severe(decryptString(downloadErrorPrefixIndex,
                                downloadErrorPrefixKey ^ downloadErrorPrefixKeyXor)
                                + decoder.getResponseCode()
                                + decryptString(downloadErrorMiddleIndex & downloadErrorMiddleIndexMask,
                                downloadErrorMiddleKey)
                                + decoder.getResponseMessage()
                                + decryptString(downloadErrorSuffixIndex & downloadErrorSuffixIndexMask,
                                downloadErrorSuffixKey));
                        if (consumer != null) {
                            consumer.accept(downloadFailedResult != 0);
                        }
                        this.started.set(downloadFailedReset != 0);
                        return;
                    }
                    long time = timer.elapsed();
                    try {
                        PluginLogger.info(decryptString(downloadedPrefixIndex,
                                downloadedPrefixKey ^ downloadedPrefixKeyXor)
                                + time + decryptString(downloadedHashIndex, downloadedHashKey)
                                + FileWriter.DEFAULT.hash(dl)
                                + decryptString(downloadedSuffixIndex, downloadedSuffixKey ^ downloadedSuffixKeyXor));
                    } catch (Exception e) {
                        PluginLogger.info(decryptString(downloadedNoHashPrefixIndex, downloadedNoHashPrefixKey)
                                + time + decryptString(downloadedNoHashSuffixIndex & downloadedNoHashSuffixIndexMask,
                                downloadedNoHashSuffixKey));
                    }
                    if (consumer != null) {
                        consumer.accept(downloadedResult != 0);
                    }
                } catch (Exception ex) {
                    PluginLogger.severe(decryptString(installErrorIndex, installErrorKey ^ installErrorKeyXor));
                    PluginLogger.severe(decryptString(installErrorNameIndex,
                            installErrorNameKey ^ installErrorNameKeyXor) + this.host.getPluginName());
                    if (consumer != null) {
                        consumer.accept(installErrorResult != 0);
                    }
                    this.started.set(installErrorReset != 0);
                    return;
                }
            } catch (Throwable e) {
                this.started.set(thrownReset != 0);
                throw e;
            }
            this.started.set(downloadedReset != 0);
        });
    }

    public void installAsync() {
        this.installAsync(null);
    }

    public boolean isEnabled() {
        return enabled;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
