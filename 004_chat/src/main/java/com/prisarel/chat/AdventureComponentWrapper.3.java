package com.prisarel.chat;
import java.nio.charset.StandardCharsets;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class AdventureComponentWrapper
implements ChatComponent,
Cloneable {
    private static int mode;
    private static long hashSeed;
    private static long keySeed;
    private static long mixSeed;
    private static String[] strings;
    private static long xorSeed;

    private static void decryptStrings() {
        try {
            keySeed = -3954436017999442099L;
            long l = keySeed ^ 0x3F746A4712DD0FD3L;
            Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            // Split the derived long into the 8 bytes of the DES key, most significant first
            byte[] byArray = new byte[8];
            byArray[0] = (byte)(l >>> 56);
            for (int i = 1; i < 8; ++i) {
                byArray[i] = (byte)(l << i * 8 >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
            int n = 1;
            for (int i = 0; i < n; ++i) {
                switch (i) {
                    case 0: {
                        strings[0] = StringDecoderA.decodeFifth("", (byte)35, 69);
                        strings[1] = StringDecoderA2.decodeFirst("", (byte)35, 65);
                        strings[2] = StringDecoderO.decodeThird("", (byte)35, 67);
                        strings[3] = StringDecoder13.decodeFirst("", (byte)35, 65);
                        strings[4] = ByteStringDecoder.decodeThird("", (byte)35, 67);
                        strings[5] = StringDecoderO.decodeSecond("", (byte)35, 66);
                        strings[6] = StringDecoder13.decodeSecond("", (byte)35, 66);
                        strings[7] = StringDecoderM.decodeFirst("", (byte)35, 65);
                        strings[8] = StringDecoder2.decodeFourth("", (byte)35, 68);
                        strings[9] = StringDecoder15.decodeFifth("", (byte)35, 69);
                        strings[10] = StringDecoderThree.decodeFifth("", (byte)35, 69);
                        strings[11] = MessageFormatter.decodeFourth("", (byte)35, 68);
                        strings[12] = StringDecoderD.decodeFourth("", (byte)35, 68);
                        strings[13] = StringDecoder5.decodeSecond("", (byte)35, 66);
                        strings[14] = StringDecoder9.decodeFifth("", (byte)35, 69);
                        strings[15] = DescriptorDecoder.decodeFifth("", (byte)35, 69);
                        strings[16] = StringDecoderA2.decodeSecond("", (byte)35, 66);
                        strings[17] = MessageFormatter.decodeSecond("", (byte)35, 66);
                        strings[18] = DescriptorCodec.decodeSecond("", (byte)35, 66);
                        strings[19] = StringDecoder12.decodeFifth("", (byte)35, 69);
                        strings[20] = StringDecoderM.decodeSecond("", (byte)35, 66);
                        strings[21] = ByteStringDecoder.decodeFourth("", (byte)35, 68);
                        strings[22] = ByteStringDecoder.decodeFifth("", (byte)35, 69);
                        strings[23] = ErrorCodec.decodeFifth("", (byte)35, 69);
                        strings[24] = PhraseCodec.decodeFourth("", (byte)35, 68);
                        strings[25] = StringDecoderA.decodeSecond("", (byte)35, 66);
                        strings[26] = StringDecoderM.decodeFifth("", (byte)35, 69);
                        strings[27] = MessageStringDecrypter.decodeSecond("", (byte)35, 66);
                        strings[28] = StringDecoderD.decodeThird("", (byte)35, 67);
                        strings[29] = StringDecoderA.decodeFifth("", (byte)35, 69);
                        strings[30] = ByteStringDecoder.decodeFourth("", (byte)35, 68);
                        strings[31] = MessageStringDecrypter.decodeFirst("", (byte)35, 65);
                        strings[32] = PhraseCodec.decodeFirst("", (byte)35, 65);
                        strings[33] = MessageFormatter.decodeSecond("", (byte)35, 66);
                        strings[34] = MessageStringDecrypter.decodeThird("", (byte)35, 67);
                        strings[35] = DescriptorCodec.decodeFifth("", (byte)35, 69);
                        strings[36] = ByteStringDecoder.decodeFifth("", (byte)35, 69);
                        strings[37] = StringDecoder18.decodeThird("", (byte)35, 67);
                        strings[38] = StringDecoderB.decodeSecond("", (byte)35, 66);
                        strings[39] = StringDecoderM.decodeThird("", (byte)35, 67);
                        strings[40] = StringDecoder10.decodeSixth("", (byte)35, 70);
                        strings[41] = StringDecoder13.decodeFirst("", (byte)35, 65);
                        strings[42] = DescriptorDecoder.decodeSecond("", (byte)35, 66);
                        strings[43] = StringDecoderA2.decodeSixth("", (byte)35, 70);
                        strings[44] = StringDecoderB.decodeSixth("", (byte)35, 70);
                        strings[45] = StringDecoder1.decodeFifth("", (byte)35, 69);
                        strings[46] = StringDecoder9.decodeFourth("", (byte)35, 68);
                        strings[47] = StringDecoderThree.decodeFourth("", (byte)35, 68);
                        strings[48] = StringDecoder5.decodeSecond("", (byte)35, 66);
                        strings[49] = StringDecoder5.decodeThird("", (byte)35, 67);
                        strings[50] = ErrorCodec.decodeFirst("", (byte)35, 65);
                        strings[51] = ByteStringDecoder.decodeFifth("", (byte)35, 69);
                        strings[52] = StringDecoderA2.decodeFirst("", (byte)35, 65);
                        strings[53] = StringDecoder16.decodeFirst("", (byte)35, 65);
                        strings[54] = DescriptorDecoder.decodeSixth("", (byte)35, 70);
                        strings[55] = StringDecoder18.decodeFirst("", (byte)35, 65);
                        strings[56] = StringDecoder13.decodeFirst("", (byte)35, 65);
                        strings[57] = ErrorCodec.decodeThird("", (byte)35, 67);
                        strings[58] = StringDecoder9.decodeFifth("", (byte)35, 69);
                        strings[59] = ErrorCodec.decodeFourth("", (byte)35, 68);
                        strings[60] = ByteStringDecoder.decodeSecond("", (byte)35, 66);
                        strings[61] = StringDecoderA2.decodeSixth("", (byte)35, 70);
                        strings[62] = StringDecoder2.decodeFirst("", (byte)35, 65);
                        strings[63] = StringDecoder16.decodeSixth("", (byte)35, 70);
                        strings[64] = StringDecoderC.decodeFourth("", (byte)35, 68);
                        strings[65] = MessageFormatter.decodeFifth("", (byte)35, 69);
                        strings[66] = StringDecoder12.decodeFifth("", (byte)35, 69);
                        strings[67] = MessageCodec.decodeSixth("", (byte)35, 70);
                        strings[68] = StringDecoder18.decodeFifth("", (byte)35, 69);
                        strings[69] = ByteStringDecoder.decodeFifth("", (byte)35, 69);
                        strings[70] = StringDecoder18.decodeSecond("", (byte)35, 66);
                        strings[71] = StringDecoder9.decodeSixth("", (byte)35, 70);
                        strings[72] = StringDecoder10.decodeThird("", (byte)35, 67);
                        strings[73] = StringDecoderE.decodeSixth("", (byte)35, 70);
                        strings[74] = MessageStringDecrypter.decodeSixth("", (byte)35, 70);
                        strings[75] = DescriptorDecoder.decodeFourth("", (byte)35, 68);
                        break;
                    }
                    case 4: {
                        strings[0] = StringDecoderA.decodeThird("", (byte)35, 67);
                        break;
                    }
                    case 2: {
                        strings[0] = StringDecoder9.decodeSixth("", (byte)35, 70);
                        break;
                    }
                    case 1: {
                        strings[0] = StringDecoder15.decodeFirst("", (byte)35, 65);
                        strings[1] = StringDecoder12.decodeFifth("", (byte)35, 69);
                        strings[2] = PhraseCodec.decodeFirst("", (byte)35, 65);
                        strings[3] = StringDecoder9.decodeSixth("", (byte)35, 70);
                        strings[4] = StringDecoderThree.decodeSecond("", (byte)35, 66);
                        strings[5] = StringDecoder1.decodeFifth("", (byte)35, 69);
                        strings[6] = StringDecoder1.decodeFifth("", (byte)35, 69);
                        strings[7] = StringDecoderB.decodeFirst("", (byte)35, 65);
                        strings[8] = StringDecoderO.decodeFirst("", (byte)35, 65);
                        strings[9] = StringDecoder10.decodeFourth("", (byte)35, 68);
                        strings[10] = StringDecoder15.decodeThird("", (byte)35, 67);
                        strings[11] = StringDecoderF.decodeFourth("", (byte)35, 68);
                        strings[12] = StringDecoderE.decodeSecond("", (byte)35, 66);
                        strings[13] = PhraseCodec.decodeSecond("", (byte)35, 66);
                        strings[14] = StringDecoderD.decodeSixth("", (byte)35, 70);
                        strings[15] = StringDecoder9.decodeSixth("", (byte)35, 70);
                        strings[16] = StringDecoder4.decodeSecond("", (byte)35, 66);
                        strings[17] = ByteStringDecoder.decodeThird("", (byte)35, 67);
                        strings[18] = StringDecoderO.decodeSixth("", (byte)35, 70);
                        strings[19] = DescriptorDecoder.decodeSixth("", (byte)35, 70);
                        strings[20] = StringDecoderM.decodeSecond("", (byte)35, 66);
                        strings[21] = StringDecoderD.decodeSixth("", (byte)35, 70);
                        strings[22] = StringDecoder18.decodeThird("", (byte)35, 67);
                        strings[23] = MessageStringDecrypter.decodeSecond("", (byte)35, 66);
                        strings[24] = StringDecoder16.decodeFourth("", (byte)35, 68);
                        strings[25] = StringDecoder18.decodeFourth("", (byte)35, 68);
                        strings[26] = StringDecoder16.decodeFirst("", (byte)35, 65);
                        strings[27] = StringDecoder13.decodeFourth("", (byte)35, 68);
                        strings[28] = StringDecoder9.decodeFirst("", (byte)35, 65);
                        strings[29] = StringDecoderF.decodeSecond("", (byte)35, 66);
                        strings[30] = StringDecoder16.decodeSecond("", (byte)35, 66);
                        strings[31] = StringDecoderM.decodeFirst("", (byte)35, 65);
                        strings[32] = StringDecoderB.decodeThird("", (byte)35, 67);
                        strings[33] = DescriptorCodec.decodeSecond("", (byte)35, 66);
                        strings[34] = StringDecoderC.decodeFirst("", (byte)35, 65);
                        strings[35] = StringDecoder12.decodeSecond("", (byte)35, 66);
                        strings[36] = MessageFormatter.decodeSecond("", (byte)35, 66);
                        strings[37] = DescriptorDecoder.decodeSecond("", (byte)35, 66);
                        strings[38] = StringDecoderC.decodeSecond("", (byte)35, 66);
                        strings[39] = StringDecoderF.decodeSixth("", (byte)35, 70);
                        strings[40] = StringDecoderE.decodeThird("", (byte)35, 67);
                        strings[41] = StringDecoder12.decodeFifth("", (byte)35, 69);
                        strings[42] = StringDecoderB.decodeFirst("", (byte)35, 65);
                        strings[43] = StringDecoder16.decodeFifth("", (byte)35, 69);
                        strings[44] = MessageFormatter.decodeThird("", (byte)35, 67);
                        strings[45] = StringDecoder9.decodeFirst("", (byte)35, 65);
                        strings[46] = DescriptorDecoder.decodeSecond("", (byte)35, 66);
                        strings[47] = StringDecoderF.decodeSecond("", (byte)35, 66);
                        strings[48] = MessageFormatter.decodeSixth("", (byte)35, 70);
                        strings[49] = StringDecoderE.decodeSecond("", (byte)35, 66);
                        strings[50] = StringDecoder9.decodeFifth("", (byte)35, 69);
                        strings[51] = StringDecoder9.decodeThird("", (byte)35, 67);
                        strings[52] = StringDecoder1.decodeFourth("", (byte)35, 68);
                        strings[53] = StringDecoderF.decodeSecond("", (byte)35, 66);
                        strings[54] = StringDecoderC.decodeFirst("", (byte)35, 65);
                        strings[55] = StringDecoder2.decodeSecond("", (byte)35, 66);
                        strings[56] = StringDecoder13.decodeThird("", (byte)35, 67);
                        strings[57] = StringDecoder13.decodeSixth("", (byte)35, 70);
                        strings[58] = DescriptorCodec.decodeFourth("", (byte)35, 68);
                        strings[59] = StringDecoder9.decodeSecond("", (byte)35, 66);
                        strings[60] = StringDecoder13.decodeFirst("", (byte)35, 65);
                        strings[61] = StringDecoderB.decodeFourth("", (byte)35, 68);
                        strings[62] = MessageStringDecrypter.decodeFourth("", (byte)35, 68);
                        strings[63] = StringDecoder9.decodeThird("", (byte)35, 67);
                        strings[64] = DescriptorCodec.decodeFifth("", (byte)35, 69);
                        strings[65] = StringDecoderA2.decodeThird("", (byte)35, 67);
                        strings[66] = MessageCodec.decodeFirst("", (byte)35, 65);
                        strings[67] = LabelCodec.decodeThird("", (byte)35, 67);
                        strings[68] = StringDecoder12.decodeThird("", (byte)35, 67);
                        strings[69] = DescriptorCodec.decodeSecond("", (byte)35, 66);
                        strings[70] = StringDecoder10.decodeFourth("", (byte)35, 68);
                        strings[71] = MessageFormatter.decodeFifth("", (byte)35, 69);
                        strings[72] = StringDecoderC.decodeSixth("", (byte)35, 70);
                        strings[73] = StringDecoder12.decodeFourth("", (byte)35, 68);
                        strings[74] = StringDecoderThree.decodeThird("", (byte)35, 67);
                        strings[75] = MessageFormatter.decodeThird("", (byte)35, 67);
                    }
                }
            }
        }
        catch (Throwable throwable) {
            throw AdventureComponentWrapper.rethrow$(throwable);
        }
    }
}
