package com.prisarel.chat;

import com.prisarel.chat.api.util.map.MessagePieceMap;
import com.prisarel.chat.api.util.Component;
import com.prisarel.chat.api.util.MessagePiece;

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
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

public class TagEntry implements MessagePiece {
    private static long logStartKey;
    private static int emptyMode;
    private static int keySuffixIndex;
    public static final String secondaryToken;
    private static int firstReplacementMask;
    private static String[] cache;
    private static long logStartKeyMask;
    private static long nullComponentKey;
    private static int tagLengthExtra;
    private static long literalTextSuffixKey;
    private static long logEndFirstKey;
    private static long typeSuffixKey;
    private final boolean literal;
    private static int secondReplaceTargetIndex;
    private static long invalidTagPrefixKeyMask;
    private static long colorOnlyContentKey;
    private static int cipherTextCount;
    private static int mixedTypesEndIndex;
    private static int contentKeySuffixIndex;
    private final String key;
    private static int debugRealSizeIndex;
    private static long emptyTextKey;
    private static long mixedTypesPreviousKeyMask;
    private static long firstReplacementKey;
    private static int invalidTagPrefixIndex;
    private static long blankContentKey;
    private static long literalComponentPrefixKeyMask;
    private static long trailingPieceKey;
    private static long debugTypeKey;
    private static int emptyValueIndex;
    private static long firstReplaceTargetKey;
    private static int invalidTagSuffixIndex;
    private static long literalComponentSuffixKey;
    private static int literalComponentPrefixIndex;
    private static int literalComponentSuffixIndex;
    private static int extraSlots;
    private static int debugBuilderIndex;
    private static long literalSuffixKeyMask;
    private static long logEndSecondKeyMask;
    private static int toStringValueIndex;
    private ChatComponent2 component;
    private static int forbiddenSuffixIndex;
    private static int mixedTypesPieceMask;
    private static int initialFormatMask;
    private static long emptyValueKey;
    private static int secondReplacementIndex;
    private static int literalMutableFlag;
    private static int literalTextSuffixIndex;
    private static int typeSuffixIndex;
    private static long secondReplacementKey;
    private static int toStringEndChar;
    private static int debugTypeIndex;
    public static final String primaryToken;
    private static long mixedTypesExpectedKey;
    private static int typePrefixIndex;
    private static int emptyTextIndex;
    private static int primaryTokenMask;
    private static int logStartIndex;
    private static long debugBuilderKey;
    private static long literalSuffixKey;
    private static int slotsPerPiece;
    private static int emptyValueMask;
    private static int literalTextPrefixMask;
    private static int clearedTextMask;
    private static int tagStartChar;
    private static long debugTypeKeyMask;
    private static int tagNameStart;
    private static int mixedTypesIndex;
    private static int trimmedColorFlag;
    private static int secondaryTokenIndex;
    private static int literalSuffixIndex = (0 >>> 28 | 0 << -28) & ~0;
    private static long literalComponentSuffixKeyMask;
    private static long seed;
    private static int cacheSize;
    private static int tagNameOffset;
    private static int nullTextMask;
    private static long keyPrefixKey;
    private static long firstReplaceTargetKeyMask;
    private static long mixedTypesPieceKey;
    private static int toStringSeparatorChar;
    private static int debugBuilderMask;
    private static long contentKeySuffixKey;
    private static long logEndFirstKeyMask;
    private static long nullTextKey;
    private static long contentKeySuffixKeyMask;
    private static int trailingPieceIndex;
    private static long mixedTypesPreviousKey;
    private static long mixedTypesEndKey;
    private static int replacedChar;
    private static int valueStartChar;
    private static int typeSuffixMask;
    private static long literalComponentPrefixKey;
    private static long debugSizeKey;
    private static long secondaryTokenKeyMask;
    private static long mixedTypesKey;
    private static int clearedTextIndex;
    private static long secondReplaceTargetKey;
    private static int firstReplacementIndex;
    private static long emptyTextKeyMask;
    private static int clearStart;
    private static long literalTextPrefixKey;
    private static int primaryTokenIndex;
    private static long componentTypeKey;
    private static long debugSizeKeyMask;
    private static int toStringPrefixMask;
    private static int debugSizeIndex;
    private static int literalTextPrefixIndex;
    private static long logEndSecondKey;
    private static int plainColorFlag;
    private static int blankContentIndex;
    private static long toStringValueKey;
    private static int logEndFirstIndex;
    private static long keySuffixKey;
    private static int filledMode;
    private static int nullComponentMask;
    private static int nullComponentIndex;
    private static int scanStart;
    private static int componentTypeMask;
    private static int mixedTypesPreviousIndex;
    private static int keyPrefixIndex;
    private static int mutableFlag;
    private static long typePrefixKey;
    private static int componentTypeIndex;
    private static long forbiddenSuffixKey;
    private static int debugRealSizeMask;
    private static int replacementChar;
    private static int colorOnlyContentIndex;
    private static int toStringPrefixIndex;
    private static long primaryTokenKey;
    private static int firstReplaceTargetIndex;
    private static long debugRealSizeKey;
    private static int logEndSecondIndex;
    private static long initialFormatKey;
    private static int mixedTypesPieceIndex;
    private static int mixedTypesExpectedIndex;
    private static long invalidTagSuffixKey;
    private static long toStringPrefixKey;
    private static int debugArgCount;
    private static String[] cipherTexts;
    private static int nullTextIndex;
    private static long invalidTagPrefixKey;
    private static int colorOnlyContentMask;
    private static long clearedTextKey;
    private static long secondReplaceTargetKeyMask;
    private static long keyPrefixKeyMask;
    private static int initialFormatIndex;
    private static int valueEndChar;
    private static long secondaryTokenKey;
    private static int tagEndChar;

    static {
        literalSuffixKey = Long.reverse(-3512444489334238152L);
        literalSuffixKeyMask = Long.reverse(7061644215716937728L);
        nullComponentIndex = Integer.reverse(Integer.MIN_VALUE);
        nullComponentMask = Integer.reverse(-1);
        nullComponentKey = Long.reverse(-5962402686623787976L);
        componentTypeIndex = (Integer.MIN_VALUE >>> 94 | Integer.MIN_VALUE << -94) & ~0;
        componentTypeMask = Integer.reverse(-1);
        componentTypeKey = Long.reverse(-5962402686623787976L);
        literalComponentPrefixIndex = Integer.reverse(-1073741824);
        literalComponentPrefixKey = Long.reverse(-3512444489334238152L);
        literalComponentPrefixKeyMask = Long.reverse(7061644215716937728L);
        literalComponentSuffixIndex = Integer.reverse(536870912);
        literalComponentSuffixKey = Long.reverse(-3512444489334238152L);
        literalComponentSuffixKeyMask = Long.reverse(7061644215716937728L);
        nullTextIndex = (20480 >>> 140 | 20480 << ~140 + 1) & ~0;
        nullTextMask = Integer.reverse(-1);
        nullTextKey = Long.reverse(-5962402686623787976L);
        literalTextPrefixIndex = Integer.reverse(1610612736);
        literalTextPrefixMask = (-1 >>> 132 | -1 << ~132 + 1) & ~0;
        literalTextPrefixKey = Long.reverse(-5962402686623787976L);
        literalTextSuffixIndex = Integer.reverse(-536870912);
        literalTextSuffixKey = Long.reverse(-5962402686623787976L);
        mutableFlag = Integer.reverse(Integer.MIN_VALUE);
        literalMutableFlag = Integer.reverse(0);
        emptyTextIndex = Integer.reverse(268435456);
        emptyTextKey = Long.reverse(-3512444489334238152L);
        emptyTextKeyMask = Long.reverse(7061644215716937728L);
        firstReplaceTargetIndex = 9 >>> 128 | 9 << -128;
        firstReplaceTargetKey = Long.reverse(-3512444489334238152L);
        firstReplaceTargetKeyMask = Long.reverse(7061644215716937728L);
        firstReplacementIndex = (1310720 >>> 113 | 1310720 << -113) & ~0;
        firstReplacementMask = Integer.reverse(-1);
        firstReplacementKey = Long.reverse(-5962402686623787976L);
        secondReplaceTargetIndex = Integer.reverse(-805306368);
        secondReplaceTargetKey = Long.reverse(-3512444489334238152L);
        secondReplaceTargetKeyMask = Long.reverse(7061644215716937728L);
        secondReplacementIndex = (48 >>> 130 | 48 << -130) & ~0;
        secondReplacementKey = Long.reverse(-5962402686623787976L);
        mixedTypesIndex = (3407872 >>> 114 | 3407872 << -114) & ~0;
        mixedTypesKey = Long.reverse(-5962402686623787976L);
        mixedTypesPieceIndex = 14 >>> 64 | 14 << ~64 + 1;
        mixedTypesPieceMask = Integer.reverse(-1);
        mixedTypesPieceKey = Long.reverse(-5962402686623787976L);
        mixedTypesExpectedIndex = Integer.reverse(-268435456);
        mixedTypesExpectedKey = Long.reverse(-5962402686623787976L);
        mixedTypesPreviousIndex = Integer.reverse(134217728);
        mixedTypesPreviousKey = Long.reverse(-3512444489334238152L);
        mixedTypesPreviousKeyMask = Long.reverse(7061644215716937728L);
        mixedTypesEndIndex = (2228224 >>> 177 | 2228224 << ~177 + 1) & ~0;
        mixedTypesEndKey = Long.reverse(-5962402686623787976L);
        logStartIndex = (2359296 >>> 209 | 2359296 << ~209 + 1) & ~0;
        logStartKey = Long.reverse(-3512444489334238152L);
        logStartKeyMask = Long.reverse(7061644215716937728L);
        slotsPerPiece = Integer.reverse(1073741824);
        extraSlots = (2 >>> 129 | 2 << ~129 + 1) & ~0;
        initialFormatIndex = (608 >>> 197 | 608 << ~197 + 1) & ~0;
        initialFormatMask = Integer.reverse(-1);
        initialFormatKey = Long.reverse(-5962402686623787976L);
        scanStart = Integer.reverse(0);
        tagStartChar = Integer.reverse(-570425344);
        tagNameOffset = Integer.reverse(Integer.MIN_VALUE);
        tagEndChar = Integer.reverse(-1107296256);
        tagNameStart = (0 >>> 49 | 0 << ~49 + 1) & ~0;
        forbiddenSuffixIndex = Integer.reverse(671088640);
        forbiddenSuffixKey = Long.reverse(-5962402686623787976L);
        invalidTagPrefixIndex = 11010048 >>> 19 | 11010048 << -19;
        invalidTagPrefixKey = Long.reverse(-3512444489334238152L);
        invalidTagPrefixKeyMask = Long.reverse(7061644215716937728L);
        invalidTagSuffixIndex = (2883584 >>> 113 | 2883584 << ~113 + 1) & ~0;
        invalidTagSuffixKey = Long.reverse(-5962402686623787976L);
        emptyMode = (16 >>> 36 | 16 << -36) & ~0;
        filledMode = (0 >>> 57 | 0 << -57) & ~0;
        trimmedColorFlag = Integer.reverse(0);
        blankContentIndex = 2944 >>> 71 | 2944 << ~71 + 1;
        blankContentKey = Long.reverse(-5962402686623787976L);
        clearedTextIndex = Integer.reverse(402653184);
        clearedTextMask = -1 >>> 13 | -1 << ~13 + 1;
        clearedTextKey = Long.reverse(-5962402686623787976L);
        plainColorFlag = Integer.reverse(0);
        colorOnlyContentIndex = 409600 >>> 238 | 409600 << ~238 + 1;
        colorOnlyContentMask = Integer.reverse(-1);
        colorOnlyContentKey = Long.reverse(-5962402686623787976L);
        contentKeySuffixIndex = Integer.reverse(1476395008);
        contentKeySuffixKey = Long.reverse(-3512444489334238152L);
        contentKeySuffixKeyMask = Long.reverse(7061644215716937728L);
        clearStart = Integer.reverse(0);
        tagLengthExtra = Integer.reverse(Integer.MIN_VALUE);
        trailingPieceIndex = 442368 >>> 46 | 442368 << -46;
        trailingPieceKey = Long.reverse(-5962402686623787976L);
        logEndFirstIndex = Integer.reverse(939524096);
        logEndFirstKey = Long.reverse(-3512444489334238152L);
        logEndFirstKeyMask = Long.reverse(7061644215716937728L);
        logEndSecondIndex = 464 >>> 68 | 464 << ~68 + 1;
        logEndSecondKey = Long.reverse(-3512444489334238152L);
        logEndSecondKeyMask = Long.reverse(7061644215716937728L);
        typePrefixIndex = Integer.reverse(2013265920);
        typePrefixKey = Long.reverse(-5962402686623787976L);
        typeSuffixIndex = Integer.reverse(-134217728);
        typeSuffixMask = -1 >>> 225 | -1 << -225;
        typeSuffixKey = Long.reverse(-5962402686623787976L);
        debugSizeIndex = Integer.reverse(67108864);
        debugSizeKey = Long.reverse(-3512444489334238152L);
        debugSizeKeyMask = Long.reverse(7061644215716937728L);
        debugRealSizeIndex = Integer.reverse(-2080374784);
        debugRealSizeMask = Integer.reverse(-1);
        debugRealSizeKey = Long.reverse(-5962402686623787976L);
        debugTypeIndex = 17825792 >>> 243 | 17825792 << ~243 + 1;
        debugTypeKey = Long.reverse(-3512444489334238152L);
        debugTypeKeyMask = Long.reverse(7061644215716937728L);
        debugBuilderIndex = (1120 >>> 69 | 1120 << -69) & ~0;
        debugBuilderMask = -1 >>> 9 | -1 << -9;
        debugBuilderKey = Long.reverse(-5962402686623787976L);
        debugArgCount = Integer.reverse(0);
        keyPrefixIndex = Integer.reverse(603979776);
        keyPrefixKey = Long.reverse(-3512444489334238152L);
        keyPrefixKeyMask = Long.reverse(7061644215716937728L);
        keySuffixIndex = (37888 >>> 234 | 37888 << ~234 + 1) & ~0;
        keySuffixKey = Long.reverse(-5962402686623787976L);
        emptyValueIndex = (19456 >>> 201 | 19456 << ~201 + 1) & ~0;
        emptyValueMask = Integer.reverse(-1);
        emptyValueKey = Long.reverse(-5962402686623787976L);
        valueStartChar = 278528 >>> 237 | 278528 << ~237 + 1;
        replacedChar = 10944512 >>> 208 | 10944512 << ~208 + 1;
        replacementChar = (1216 >>> 229 | 1216 << -229) & ~0;
        valueEndChar = 4352 >>> 167 | 4352 << -167;
        toStringPrefixIndex = -536870908 >>> 125 | -536870908 << -125;
        toStringPrefixMask = (-1 >>> 104 | -1 << ~104 + 1) & ~0;
        toStringPrefixKey = Long.reverse(-5962402686623787976L);
        toStringSeparatorChar = (39 >>> 160 | 39 << ~160 + 1) & ~0;
        toStringValueIndex = Integer.reverse(335544320);
        toStringValueKey = Long.reverse(-5962402686623787976L);
        toStringEndChar = Integer.reverse(-1107296256);
        cacheSize = 2752 >>> 198 | 2752 << -198;
        cipherTextCount = (88064 >>> 235 | 88064 << ~235 + 1) & ~0;
        primaryTokenIndex = (41984 >>> 42 | 41984 << -42) & ~0;
        primaryTokenMask = (-1 >>> 40 | -1 << ~40 + 1) & ~0;
        primaryTokenKey = Long.reverse(-5962402686623787976L);
        secondaryTokenIndex = (704643072 >>> 120 | 704643072 << -120) & ~0;
        secondaryTokenKey = Long.reverse(-3512444489334238152L);
        secondaryTokenKeyMask = Long.reverse(7061644215716937728L);
        cache = new String[cacheSize];
        cipherTexts = new String[cipherTextCount];
        initCipherTexts();
        primaryToken = decodeSite0(primaryTokenIndex & primaryTokenMask, primaryTokenKey);
        secondaryToken = decodeSite1(secondaryTokenIndex, secondaryTokenKey ^ secondaryTokenKeyMask);
    }

    @Generated
    public boolean literal() {
        return literal;
    }

    private TagEntry(String key, ChatComponent2 component) {
        this(key, key.endsWith(decodeSite2(literalSuffixIndex, literalSuffixKey ^ literalSuffixKeyMask)), component);
    }

    private static void appendTag(final StringBuilder output, final TagEntry entry, final PieceList<Object> components) {
        final String s = entry.component.text();
        output.append(decodeSite4(keyPrefixIndex, keyPrefixKey ^ keyPrefixKeyMask)).append(entry.key)
                .append(decodeSite3(keySuffixIndex, keySuffixKey));
        if (s.isEmpty()) {
            output.append(decodeSite5(emptyValueIndex & emptyValueMask, emptyValueKey));
        } else {
            output.append((char) valueStartChar).append(s.replace((char) replacedChar, (char) replacementChar)).append((char) valueEndChar);
            components.add(ComponentType.unwrapComponent(entry.component));
        }
    }

    public static TagEntry create(final String k, final String v) {
        return new TagEntry(k,
                ComponentType.createTextComponent(v));
    }

    public static TagEntry createEmpty(final String k) {
        return new TagEntry(k,
                ComponentType.createTextComponent(decodeSite6(emptyTextIndex, emptyTextKey ^ emptyTextKeyMask)));
    }

    @Override
    public TagEntry editText(final String newText) {
        if (newText == null) {
            throw new IllegalArgumentException(decodeSite7(nullTextIndex & nullTextMask, nullTextKey));
        } else if (literal) {
            throw new IllegalArgumentException(decodeSite8(literalTextPrefixIndex & literalTextPrefixMask, literalTextPrefixKey)
                    + key + decodeSite9(literalTextSuffixIndex, literalTextSuffixKey));
        }
        component.editText(newText);
        return this;
    }

    @Override
    @Generated
    public ChatComponent2 component() {
        return component;
    }

    public boolean mutable() {
        return !literal ? (mutableFlag & 1) != 0 : (literalMutableFlag & 1) != 0;
    }

    @Override
    public String toString() {
        return decodeSite10(toStringPrefixIndex & toStringPrefixMask, toStringPrefixKey) + key + (char) toStringSeparatorChar
                + decodeSite11(toStringValueIndex, toStringValueKey) + component.text() + (char) toStringEndChar;
    }

    @Override
    @Generated
    public String key() {
        return key;
    }

    // Bootstrap for the string call sites: links them to the decryption method
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(TagEntry.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(Base64Util.fragment("", (byte) 69, 69),
                            TagEntry.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoder3Helper.slice("", (byte) 69, 70) + name
                    + SoundStrings.fragment("", (byte) 69, 69) + type.toString(), e);
        }
    }

    @Override
    public TagEntry editComponent(final Component newComponent) {
        if (newComponent == null) {
            throw new IllegalArgumentException(decodeSite12(nullComponentIndex & nullComponentMask, nullComponentKey));
        } else if (!(newComponent instanceof ChatComponent2)) {
            throw new IllegalArgumentException(decodeSite13(componentTypeIndex & componentTypeMask, componentTypeKey)
                    + newComponent.getClass().getCanonicalName());
        } else if (literal) {
            throw new IllegalArgumentException(decodeSite14(literalComponentPrefixIndex, literalComponentPrefixKey ^ literalComponentPrefixKeyMask)
                    + key + decodeSite15(literalComponentSuffixIndex, literalComponentSuffixKey ^ literalComponentSuffixKeyMask));
        }
        this.component = ComponentConverter.fromObject((ChatComponent2) newComponent);
        return this;
    }

    // Decrypts the cipher text at the given index once and caches the result
    private static String a(int index, long longParam) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long effectiveKey = longParam ^ 0x46L ^ 0xb21d38a8d7e83194L;
        if (cache[index] == null) {
            Cipher crypto;
            SecretKeyFactory factory;
            try {
                crypto = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(MessageStrings.slice("", (byte) 43, 70));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (effectiveKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (effectiveKey << i * 8 >>> 56);
            }
            crypto.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String encrypted = cipherTexts[index];
            byte[] decoded = Base64.getDecoder().decode(encrypted);
            byte[] result = crypto.doFinal(decoded);
            cache[index] = new String(result, StandardCharsets.UTF_8);
        }
        return cache[index];
    }

    // Fills the cipher text table used by the decryption method
    private static void initCipherTexts() {
        try {
            seed = 2029487346198676211L;
            long key = seed ^ 0xb21d38a8d7e83194L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] byteKey = new byte[8];
            byteKey[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                byteKey[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(byteKey)), new IvParameterSpec(new byte[8]));
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        cipherTexts[0] = DescriptorDecoder.slice("", (byte) 11, 70);
                        cipherTexts[1] = HelpStrings.piece("", (byte) 11, 66);
                        cipherTexts[2] = ExceptionMessages2.segment("", (byte) 11, 68);
                        cipherTexts[3] = ChatChannelStrings.segment("", (byte) 11, 68);
                        cipherTexts[4] = MessageFormatterHelper.piece("", (byte) 11, 66);
                        cipherTexts[5] = StringCipherHelper.fragment("", (byte) 11, 69);
                        cipherTexts[6] = StringDecoderM.chunk("", (byte) 11, 67);
                        cipherTexts[7] = CommandStrings.part("", (byte) 11, 65);
                        cipherTexts[8] = MessageDecoderHelper.part("", (byte) 11, 65);
                        cipherTexts[9] = Base64Util.piece("", (byte) 11, 66);
                        cipherTexts[10] = PlayerStrings.piece("", (byte) 11, 66);
                        cipherTexts[11] = ChatStringsHelper.piece("", (byte) 11, 66);
                        cipherTexts[12] = StringDecoder3Helper.chunk("", (byte) 11, 67);
                        cipherTexts[13] = Base64Util.part("", (byte) 11, 65);
                        cipherTexts[14] = DescriptorDecoder.fragment("", (byte) 11, 69);
                        cipherTexts[15] = StringCipherHelper.part("", (byte) 11, 65);
                        cipherTexts[16] = CommandStrings.fragment("", (byte) 11, 69);
                        cipherTexts[17] = HelpStrings.chunk("", (byte) 11, 67);
                        cipherTexts[18] = StringDecoderM.piece("", (byte) 11, 66);
                        cipherTexts[19] = ChatChannelStrings.chunk("", (byte) 11, 67);
                        cipherTexts[20] = ExceptionMessages.chunk("", (byte) 11, 67);
                        cipherTexts[21] = StringCipherHelper.segment("", (byte) 11, 68);
                        cipherTexts[22] = ExceptionMessages.part("", (byte) 11, 65);
                        cipherTexts[23] = ErrorMessageDecoder.part("", (byte) 11, 65);
                        cipherTexts[24] = ItemStrings.segment("", (byte) 11, 68);
                        cipherTexts[25] = ChatChannelStrings.segment("", (byte) 11, 68);
                        cipherTexts[26] = ChatStringsHelper.slice("", (byte) 11, 70);
                        cipherTexts[27] = ExceptionMessages.chunk("", (byte) 11, 67);
                        cipherTexts[28] = PermissionStrings.piece("", (byte) 11, 66);
                        cipherTexts[29] = SoundStrings.slice("", (byte) 11, 70);
                        cipherTexts[30] = MessageFormatterHelper.segment("", (byte) 11, 68);
                        cipherTexts[31] = PermissionStrings.slice("", (byte) 11, 70);
                        cipherTexts[32] = StringDecoderHelper.segment("", (byte) 11, 68);
                        cipherTexts[33] = StringDecoderHelper.slice("", (byte) 11, 70);
                        cipherTexts[34] = ExceptionMessages.part("", (byte) 11, 65);
                        cipherTexts[35] = MessageDecoderHelper.piece("", (byte) 11, 66);
                        cipherTexts[36] = NoticeStrings.fragment("", (byte) 11, 69);
                        cipherTexts[37] = HelpStrings.segment("", (byte) 11, 68);
                        cipherTexts[38] = ExceptionMessages2.chunk("", (byte) 11, 67);
                        cipherTexts[39] = ChannelStrings.part("", (byte) 11, 65);
                        cipherTexts[40] = MessageDecoderHelper.part("", (byte) 11, 65);
                        cipherTexts[41] = SoundStrings.slice("", (byte) 11, 70);
                        cipherTexts[42] = ErrorStrings.segment("", (byte) 11, 68);
                        break;
                    case 1:
                        cipherTexts[0] = PermissionStrings.piece("", (byte) 11, 66);
                        cipherTexts[1] = FriendStrings.fragment("", (byte) 11, 69);
                        cipherTexts[2] = MessageDecoderHelper.piece("", (byte) 11, 66);
                        cipherTexts[3] = StringDecoderM.part("", (byte) 11, 65);
                        cipherTexts[4] = StringDecoderHelper.fragment("", (byte) 11, 69);
                        cipherTexts[5] = ErrorMessageDecoder.segment("", (byte) 11, 68);
                        cipherTexts[6] = MessageDecoderHelper.part("", (byte) 11, 65);
                        cipherTexts[7] = PermissionStrings.slice("", (byte) 11, 70);
                        cipherTexts[8] = ServerStrings.segment("", (byte) 11, 68);
                        cipherTexts[9] = MessageDecoderHelper.piece("", (byte) 11, 66);
                        cipherTexts[10] = HelpStrings.part("", (byte) 11, 65);
                        cipherTexts[11] = StringDecoder3Helper.fragment("", (byte) 11, 69);
                        cipherTexts[12] = StringDecoderEHelper.slice("", (byte) 11, 70);
                        cipherTexts[13] = StringDecoderM.segment("", (byte) 11, 68);
                        cipherTexts[14] = StringDecoderEHelper.piece("", (byte) 11, 66);
                        cipherTexts[15] = ErrorStrings.chunk("", (byte) 11, 67);
                        cipherTexts[16] = StringDecoderEHelper.fragment("", (byte) 11, 69);
                        cipherTexts[17] = ExceptionMessages.chunk("", (byte) 11, 67);
                        cipherTexts[18] = MessageStrings.chunk("", (byte) 11, 67);
                        cipherTexts[19] = DescriptorDecoder2.fragment("", (byte) 11, 69);
                        cipherTexts[20] = ItemStrings.piece("", (byte) 11, 66);
                        cipherTexts[21] = DescriptorDecoder.part("", (byte) 11, 65);
                        cipherTexts[22] = StringCipherHelper.segment("", (byte) 11, 68);
                        cipherTexts[23] = PlayerStrings.part("", (byte) 11, 65);
                        cipherTexts[24] = ErrorStrings.slice("", (byte) 11, 70);
                        cipherTexts[25] = ChatStringsHelper.piece("", (byte) 11, 66);
                        cipherTexts[26] = HelpStrings.part("", (byte) 11, 65);
                        cipherTexts[27] = PermissionStrings.slice("", (byte) 11, 70);
                        cipherTexts[28] = DescriptorDecoder2.chunk("", (byte) 11, 67);
                        cipherTexts[29] = ChannelStrings.part("", (byte) 11, 65);
                        cipherTexts[30] = ServerStrings.chunk("", (byte) 11, 67);
                        cipherTexts[31] = FriendStrings.segment("", (byte) 11, 68);
                        cipherTexts[32] = ChatChannelStrings.slice("", (byte) 11, 70);
                        cipherTexts[33] = FriendStrings.piece("", (byte) 11, 66);
                        cipherTexts[34] = ItemStrings.slice("", (byte) 11, 70);
                        cipherTexts[35] = ServerStrings.slice("", (byte) 11, 70);
                        cipherTexts[36] = ErrorMessageDecoder.slice("", (byte) 11, 70);
                        cipherTexts[37] = PlayerStrings.piece("", (byte) 11, 66);
                        cipherTexts[38] = ActionStrings.segment("", (byte) 11, 68);
                        cipherTexts[39] = ErrorMessageDecoder.fragment("", (byte) 11, 69);
                        cipherTexts[40] = ChatStringsHelper.part("", (byte) 11, 65);
                        cipherTexts[41] = DescriptorDecoder.chunk("", (byte) 11, 67);
                        cipherTexts[42] = ChatChannelStrings.slice("", (byte) 11, 70);
                        break;
                    case 2:
                        cipherTexts[0] = ErrorStrings.part("", (byte) 11, 65);
                        break;
                    case 4:
                        cipherTexts[0] = StringDecoderEHelper.part("", (byte) 11, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static TagEntry create(final String k, final ChatComponent2 v) {
        return new TagEntry(k, v);
    }

    public static Object[] toNativeComponents(final MessagePieceMap pieceMap) {
        String string = ColorUtils.normalize(pieceMap.getFormat());
        string = string.replace(decodeSite18(firstReplaceTargetIndex, firstReplaceTargetKey ^ firstReplaceTargetKeyMask),
                decodeSite19(firstReplacementIndex & firstReplacementMask, firstReplacementKey))
                .replace(decodeSite16(secondReplaceTargetIndex, secondReplaceTargetKey ^ secondReplaceTargetKeyMask),
                        decodeSite17(secondReplacementIndex, secondReplacementKey));
        Class<?> lastComponent = null;
        String lastKey = null;
        for (MessagePiece p : pieceMap.values()) {
            final Class<?> component = p.component().component().getClass();
            if (lastComponent == null) {
                lastComponent = component;
            }
            if (component != lastComponent) {
                throw new IllegalArgumentException(decodeSite20(mixedTypesIndex, mixedTypesKey) + component
                        + decodeSite21(mixedTypesPieceIndex & mixedTypesPieceMask, mixedTypesPieceKey) + p.key()
                        + decodeSite22(mixedTypesExpectedIndex, mixedTypesExpectedKey) + lastComponent
                        + decodeSite23(mixedTypesPreviousIndex, mixedTypesPreviousKey ^ mixedTypesPreviousKeyMask) + lastKey
                        + decodeSite24(mixedTypesEndIndex, mixedTypesEndKey));
            }
            lastKey = p.key();
        }
        final StringBuilder log = new StringBuilder(decodeSite25(logStartIndex, logStartKey ^ logStartKeyMask));
        final PieceList<Object> out = new PieceList<>(new Object[pieceMap.size() * slotsPerPiece + extraSlots]);
        final StringBuilder temp = new StringBuilder();
        char c;
        String currentFormatDialog = decodeSite26(initialFormatIndex & initialFormatMask, initialFormatKey);
        for (int i = scanStart; i < string.length(); ++i) {
            c = string.charAt(i);
            if (c == tagStartChar) {
                final String next = string.substring(i + tagNameOffset);
                int endIndex = next.indexOf(tagEndChar);
                if (endIndex > 0) {
                    final String tag = next.substring(tagNameStart, endIndex).toLowerCase(Locale.ROOT);
                    if (tag.endsWith(decodeSite27(forbiddenSuffixIndex, forbiddenSuffixKey))) {
                        throw new IllegalArgumentException(decodeSite28(invalidTagPrefixIndex, invalidTagPrefixKey ^ invalidTagPrefixKeyMask)
                                + tag + decodeSite29(invalidTagSuffixIndex, invalidTagSuffixKey));
                    }
                    final String tempString = temp.toString();
                    final TagEntry t = (TagEntry) pieceMap.get(tag);
                    if (t == null) {
                        if (temp.length() == 0) {
                            temp.append(currentFormatDialog);
                        }
                        temp.append(c);
                        continue;
                    }
                    currentFormatDialog = ColorUtils.lastFormat(tempString, currentFormatDialog);
                    final int mode = t.component.children().isEmpty()
                            && ColorUtils.strip(t.component.text()).trim().isEmpty() ? emptyMode : filledMode;
                    final boolean blank = tempString.trim().isEmpty();
                    final boolean strippedEmpty = ColorUtils.strip(tempString).isEmpty();
                    final String content;
                    if (mode != 0) {
                        content = !strippedEmpty
                                ? ColorUtils.colorize(ColorUtils.trim(tempString, TrimMode.TRAILING), trimmedColorFlag != 0)
                                : decodeSite30(blankContentIndex, blankContentKey);
                        t.component.editText(decodeSite31(clearedTextIndex & clearedTextMask, clearedTextKey));
                    } else {
                        content = !blank && strippedEmpty
                                ? decodeSite32(colorOnlyContentIndex & colorOnlyContentMask, colorOnlyContentKey)
                                : ColorUtils.colorize(tempString, plainColorFlag != 0);
                        t.component.applyChainColor(currentFormatDialog);
                        currentFormatDialog = ColorUtils.lastFormat(t.component.text(), currentFormatDialog);
                    }
                    final TagEntry empty = create(tag + decodeSite33(contentKeySuffixIndex, contentKeySuffixKey ^ contentKeySuffixKeyMask), content);
                    appendTag(log, empty, out);
                    appendTag(log, t, out);
                    temp.delete(clearStart, temp.length());
                    i += tag.length() + tagLengthExtra;
                    continue;
                }
            }
            if (temp.length() == 0) {
                temp.append(currentFormatDialog);
            }
            temp.append(c);
        }
        final TagEntry last = create(decodeSite34(trailingPieceIndex, trailingPieceKey), temp.toString());
        appendTag(log, last, out);
        log.append(decodeSite36(logEndFirstIndex, logEndFirstKey ^ logEndFirstKeyMask))
                .append(decodeSite35(logEndSecondIndex, logEndSecondKey ^ logEndSecondKeyMask));
        final int realSize = out.count();
        final String type = decodeSite37(typePrefixIndex, typePrefixKey) + ComponentType.getName()
                + decodeSite38(typeSuffixIndex & typeSuffixMask, typeSuffixKey);
        ErrorLogger.log(decodeSite39(debugSizeIndex, debugSizeKey ^ debugSizeKeyMask) +
                out.size() +
                decodeSite40(debugRealSizeIndex & debugRealSizeMask, debugRealSizeKey) +
                realSize +
                decodeSite41(debugTypeIndex, debugTypeKey ^ debugTypeKeyMask) + type
                + decodeSite42(debugBuilderIndex & debugBuilderMask, debugBuilderKey) + log, new Object[debugArgCount]);
        return out.toArray(new Object[realSize]);
    }

    @Generated
    private TagEntry(String key, boolean literal, ChatComponent2 component) {
        this.key = key;
        this.literal = literal;
        this.component = component;
    }

    @Override
    public MessagePiece clone() {
        try {
            TagEntry copy = (TagEntry) super.clone();
            copy.component = (ChatComponent2) component.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String decodeSite0(int index, long key) {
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
                        MethodHandles.lookup()
                        .findStatic(TagEntry.class, "", bootstrapType()),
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

    private static String decodeSite1(int index, long key) {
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

    private static String decodeSite2(int index, long key) {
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

    private static String decodeSite3(int index, long key) {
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

    private static String decodeSite4(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite5(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite6(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite7(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite8(int index, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite9(int index, long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite10(int index, long key) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite11(int index, long key) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite12(int index, long key) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite13(int index, long key) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite14(int index, long key) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite15(int index, long key) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite16(int index, long key) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite17(int index, long key) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite18(int index, long key) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite19(int index, long key) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite20(int index, long key) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite21(int index, long key) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite22(int index, long key) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite23(int index, long key) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite24(int index, long key) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite25(int index, long key) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite26(int index, long key) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite27(int index, long key) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite28(int index, long key) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite29(int index, long key) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite30(int index, long key) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite31(int index, long key) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite32(int index, long key) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite33(int index, long key) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite34(int index, long key) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite35(int index, long key) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite36(int index, long key) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite37(int index, long key) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite38(int index, long key) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite39(int index, long key) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite40(int index, long key) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite41(int index, long key) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeSite42(int index, long key) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, one cell each; a linkage failure is kept and rethrown on use
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(44);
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
