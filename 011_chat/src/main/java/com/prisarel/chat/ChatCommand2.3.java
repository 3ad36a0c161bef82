package com.prisarel.chat;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatCommand2 extends AbstractChatCommand<nChat> {

    private static int pendingIndex;
    private static String[] decodedStrings;
    private static long keySeed;
    private static int keyMask;
    private static String[] encodedStrings;
    private static long keyValue;

    // Decrypts the encoded string at the given index once and caches the result.
    private static String decrypt(int index, long seed)
            throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException {
        seed ^= 87L;
        seed ^= 0x3bb18f4f0217b269L;
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ErrorStrings.A("", (byte) 47, 65));
            }

            // Key bytes are the big-endian bytes of the seed.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (seed >>> 56);

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (int) (seed << i * 8 >>> 56);
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])),
                    StandardCharsets.UTF_8);
        }

        return decodedStrings[index];
    }

    private static void initEncryptedStrings() {
        try {
            keyValue = 8418961098635463333L;
            long key = keyValue ^ 0x3bb18f4f0217b269L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int stages = 1;
            for (int stage = 0; stage < stages; stage++) {
                switch (stage) {
                    case 0:
                        encodedStrings[0] = DescriptorDecoder.F("", (byte) 'e', 70);
                        encodedStrings[1] = StringDecoderI.B("", (byte) 'e', 66);
                        encodedStrings[2] = ExceptionMessages.F("", (byte) 'e', 70);
                        encodedStrings[3] = StringCipher.C("", (byte) 'e', 67);
                        encodedStrings[4] = StringCipher.C("", (byte) 'e', 67);
                        encodedStrings[5] = StringDecoderE.D("", (byte) 'e', 68);
                        encodedStrings[6] = StringDecoderI.D("", (byte) 'e', 68);
                        encodedStrings[7] = ChatStrings.F("", (byte) 'e', 70);
                        encodedStrings[8] = ChatStrings.C("", (byte) 'e', 67);
                        encodedStrings[9] = ExceptionMessages.C("", (byte) 101, 67);
                        encodedStrings[10] = StringDecoder16.A("", (byte) 101, 65);
                        encodedStrings[11] = ExceptionMessages.B("", (byte) 101, 66);
                        encodedStrings[12] = StringDecoderE.A("", (byte) 101, 65);
                        encodedStrings[13] = ServerStrings.F("", (byte) 101, 70);
                        encodedStrings[14] = StringDecoderC.D("", (byte) 101, 68);
                        encodedStrings[15] = StringCipher.F("", (byte) 101, 70);
                        encodedStrings[16] = ChannelStrings.D("", (byte) 101, 68);
                        encodedStrings[17] = SoundStrings.E("", (byte) 101, 69);
                        encodedStrings[18] = ConfigStrings.A("", (byte) 101, 65);
                        encodedStrings[19] = PlayerStrings.A("", (byte) 101, 65);
                        encodedStrings[20] = ActionStrings.F("", (byte) 101, 70);
                        encodedStrings[21] = Base64Util.E("", (byte) 101, 69);
                        encodedStrings[22] = MessageDecoder.F("", (byte) 101, 70);
                        encodedStrings[23] = ChatStrings.C("", (byte) 101, 67);
                        encodedStrings[24] = DescriptorDecoder2.E("", (byte) 101, 69);
                        encodedStrings[25] = ChannelStrings.D("", (byte) 101, 68);
                        encodedStrings[26] = ErrorMessageDecoder.B("", (byte) 101, 66);
                        encodedStrings[27] = ChatChannelStrings.D("", (byte) 101, 68);
                        encodedStrings[28] = StringDecoder16.A("", (byte) 101, 65);
                        encodedStrings[29] = SoundStrings.B("", (byte) 101, 66);
                        encodedStrings[30] = PermissionStrings.B("", (byte) 101, 66);
                        encodedStrings[31] = StringDecoderI.A("", (byte) 101, 65);
                        encodedStrings[32] = DescriptorDecoder.F("", (byte) 101, 70);
                        encodedStrings[33] = ErrorStrings.F("", (byte) 101, 70);
                        encodedStrings[34] = StringDecoderM.B("", (byte) 101, 66);
                        encodedStrings[35] = FriendStrings.A("", (byte) 101, 65);
                        encodedStrings[36] = CommandStrings.C("", (byte) 101, 67);
                        encodedStrings[37] = StringDecoderE.E("", (byte) 101, 69);
                        encodedStrings[38] = CommandStrings.E("", (byte) 101, 69);
                        encodedStrings[39] = ItemStrings.E("", (byte) 101, 69);
                        encodedStrings[40] = StringDecoderC.C("", (byte) 101, 67);
                        encodedStrings[41] = StringDecoderI.C("", (byte) 101, 67);
                        encodedStrings[42] = CommandStrings.F("", (byte) 101, 70);
                        encodedStrings[43] = CommandStrings.D("", (byte) 101, 68);
                        encodedStrings[44] = ItemStrings.F("", (byte) 101, 70);
                        encodedStrings[45] = StringDecoderI.F("", (byte) 101, 70);
                        encodedStrings[46] = StringDecoder16.E("", (byte) 101, 69);
                        encodedStrings[47] = NoticeStrings.D("", (byte) 101, 68);
                        encodedStrings[48] = FriendStrings.E("", (byte) 101, 69);
                        encodedStrings[49] = ItemStrings.E("", (byte) 101, 69);
                        encodedStrings[50] = HelpStrings.A("", (byte) 101, 65);
                        encodedStrings[51] = MessageDecoder.E("", (byte) 101, 69);
                        encodedStrings[52] = PermissionStrings.B("", (byte) 101, 66);
                        encodedStrings[53] = ExceptionMessages.E("", (byte) 101, 69);
                        encodedStrings[54] = StringDecoderC.B("", (byte) 101, 66);
                        encodedStrings[55] = StringDecoderI.C("", (byte) 101, 67);
                        encodedStrings[56] = ChannelStrings.A("", (byte) 101, 65);
                        encodedStrings[57] = StringDecoder3.D("", (byte) 101, 68);
                        encodedStrings[58] = StringDecoder3.A("", (byte) 101, 65);
                        encodedStrings[59] = ErrorMessageDecoder.A("", (byte) 101, 65);
                        encodedStrings[60] = StringDecoder3.D("", (byte) 101, 68);
                        encodedStrings[61] = SoundStrings.A("", (byte) 101, 65);
                        encodedStrings[62] = StringDecoderE.A("", (byte) 101, 65);
                        encodedStrings[63] = ItemStrings.F("", (byte) 101, 70);
                        break;
                    case 1:
                        encodedStrings[0] = ErrorMessageDecoder.D("", (byte) 101, 68);
                        encodedStrings[1] = ServerStrings.E("", (byte) 101, 69);
                        encodedStrings[2] = ExceptionMessages.D("", (byte) 101, 68);
                        encodedStrings[3] = StringDecoderI.C("", (byte) 101, 67);
                        encodedStrings[4] = CommandStrings.E("", (byte) 101, 69);
                        encodedStrings[5] = PlayerStrings.B("", (byte) 101, 66);
                        encodedStrings[6] = ErrorStrings.F("", (byte) 101, 70);
                        encodedStrings[7] = DescriptorDecoder2.D("", (byte) 101, 68);
                        encodedStrings[8] = StringDecoder16.A("", (byte) 101, 65);
                        encodedStrings[9] = StringDecoderI.E("", (byte) 101, 69);
                        encodedStrings[10] = StringDecoder16.F("", (byte) 101, 70);
                        encodedStrings[11] = MessageDecoder.D("", (byte) 101, 68);
                        encodedStrings[12] = StringDecoder16.C("", (byte) 101, 67);
                        encodedStrings[13] = StringDecoderI.C("", (byte) 101, 67);
                        encodedStrings[14] = StringDecoderI.F("", (byte) 101, 70);
                        encodedStrings[15] = StringCipher.B("", (byte) 101, 66);
                        encodedStrings[16] = StringDecoderI.E("", (byte) 101, 69);
                        encodedStrings[17] = ChannelStrings.A("", (byte) 101, 65);
                        encodedStrings[18] = StringDecoder3.B("", (byte) 101, 66);
                        encodedStrings[19] = ServerStrings.B("", (byte) 101, 66);
                        encodedStrings[20] = DescriptorDecoder2.D("", (byte) 101, 68);
                        encodedStrings[21] = PermissionStrings.F("", (byte) 101, 70);
                        encodedStrings[22] = StringDecoderI.C("", (byte) 101, 67);
                        encodedStrings[23] = HelpStrings.A("", (byte) 101, 65);
                        encodedStrings[24] = Base64Util.B("", (byte) 101, 66);
                        encodedStrings[25] = ErrorStrings.E("", (byte) 101, 69);
                        encodedStrings[26] = SoundStrings.D("", (byte) 101, 68);
                        encodedStrings[27] = PermissionStrings.A("", (byte) 101, 65);
                        encodedStrings[28] = ServerStrings.A("", (byte) 101, 65);
                        encodedStrings[29] = StringDecoderC.D("", (byte) 101, 68);
                        encodedStrings[30] = StringDecoder16.F("", (byte) 101, 70);
                        encodedStrings[31] = ServerStrings.F("", (byte) 101, 70);
                        encodedStrings[32] = StringCipher.F("", (byte) 101, 70);
                        encodedStrings[33] = PermissionStrings.E("", (byte) 101, 69);
                        encodedStrings[34] = DescriptorDecoder.A("", (byte) 101, 65);
                        encodedStrings[35] = StringDecoder3.D("", (byte) 101, 68);
                        encodedStrings[36] = ItemStrings.C("", (byte) 101, 67);
                        encodedStrings[37] = CommandStrings.D("", (byte) 101, 68);
                        encodedStrings[38] = StringDecoderC.C("", (byte) 101, 67);
                        encodedStrings[39] = DescriptorDecoder.A("", (byte) 101, 65);
                        encodedStrings[40] = PlayerStrings.B("", (byte) 101, 66);
                        encodedStrings[41] = ConfigStrings.A("", (byte) 101, 65);
                        encodedStrings[42] = PermissionStrings.F("", (byte) 101, 70);
                        encodedStrings[43] = ExceptionMessages.B("", (byte) 101, 66);
                        encodedStrings[44] = PermissionStrings.B("", (byte) 101, 66);
                        encodedStrings[45] = StringDecoder3.E("", (byte) 101, 69);
                        encodedStrings[46] = StringDecoderI.C("", (byte) 101, 67);
                        encodedStrings[47] = HelpStrings.C("", (byte) 101, 67);
                        encodedStrings[48] = StringDecoderE.B("", (byte) 101, 66);
                        encodedStrings[49] = StringDecoderM.C("", (byte) 101, 67);
                        encodedStrings[50] = DescriptorDecoder.A("", (byte) 101, 65);
                        encodedStrings[51] = Base64Util.D("", (byte) 101, 68);
                        encodedStrings[52] = StringDecoder16.D("", (byte) 101, 68);
                        encodedStrings[53] = ActionStrings.A("", (byte) 101, 65);
                        encodedStrings[54] = StringDecoderM.E("", (byte) 101, 69);
                        encodedStrings[55] = ErrorMessageDecoder.A("", (byte) 101, 65);
                        encodedStrings[56] = SoundStrings.B("", (byte) 101, 66);
                        encodedStrings[57] = SoundStrings.C("", (byte) 101, 67);
                        encodedStrings[58] = ChannelStrings.B("", (byte) 101, 66);
                        encodedStrings[59] = PermissionStrings.D("", (byte) 101, 68);
                        encodedStrings[60] = MessageStrings.A("", (byte) 101, 65);
                        encodedStrings[61] = MessageStrings.B("", (byte) 101, 66);
                        encodedStrings[62] = StringDecoderI.C("", (byte) 101, 67);
                        encodedStrings[63] = FriendStrings.B("", (byte) 101, 66);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoderE.B("", (byte) 101, 66);
                        break;
                    case 4:
                        encodedStrings[0] = PlayerStrings.C("", (byte) 101, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }
}
