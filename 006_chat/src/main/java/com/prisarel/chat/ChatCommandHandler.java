package com.prisarel.chat;
import java.nio.charset.StandardCharsets;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatCommandHandler extends ChatBaseHelper<nChat> {

  // @formatter:off
  private static long unusedSeed;
  private static long keySeed;
  private static String[] decodedSites;

  private static int cursor;
  private static long keyBytes;

  private static void getMessages() {
    try {
      keySeed = 5658098373034923737L;
      long decodeKey = keySeed ^ 0x171ae6dca1a210c7L;
      Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      // the 8 key bytes are taken from the derived key, most significant byte first
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (decodeKey >>> 56);
      for (int i = 1; i < keyBytes.length; ++i) {
        keyBytes[i] = (byte) (decodeKey << i * 8 >>> 56);
      }
      cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new javax.crypto.spec.DESKeySpec(keyBytes)), new javax.crypto.spec.IvParameterSpec(new byte[8]));
      for (int i = 0, length = 1; i < length; ++i) {
        switch (i) {
        case 0:
          // @formatter:off
          decodedSites[0] = StringDecoderFive.decodeBlock("", (byte) 95, 66);
          decodedSites[1] = DesStringDecoder.decodeEntry("", (byte) 95, 69);
          decodedSites[2] = StringCipherI.decode("", (byte) 95, 65);
          decodedSites[3] = ChunkStringDecoder.decodeBlock("", (byte) 95, 66);
          decodedSites[4] = ErrorMessageDecoderTwo.decodeChars("", (byte) 95, 67);
          decodedSites[5] = StringDecoderP.decodeEntry("", (byte) 95, 69);
          decodedSites[6] = StringDecoderSeven.decode("", (byte) 95, 65);
          decodedSites[7] = StringCipherC.decodeField("", (byte) 95, 70);
          decodedSites[8] = StringCipherF.decode("", (byte) 95, 65);
          decodedSites[9] = StringDecoder.decodeField("", (byte) 95, 70);
          decodedSites[10] = StringCipherE.decodeData("", (byte) 95, 68);
          decodedSites[11] = StringCipherI.decodeData("", (byte) 95, 68);
          decodedSites[12] = StringCipherF.decodeField("", (byte) 95, 70);
          decodedSites[13] = StringCipherN.decodeChars("", (byte) 95, 67);
          decodedSites[14] = StringDecryptorZ.decodeBlock("", (byte) 95, 66);
          decodedSites[15] = StringCipherI.decodeField("", (byte) 95, 70);
          decodedSites[16] = PackedStringDecoder.decodeData("", (byte) 95, 68);
          decodedSites[17] = MethodDescriptorDecoder.decodeEntry("", (byte) 95, 69);
          decodedSites[18] = StringDecoderSeven.decode("", (byte) 95, 65);
          decodedSites[19] = MethodDescriptorDecoder.decodeData("", (byte) 95, 68);
          decodedSites[20] = StringCipherC.decodeEntry("", (byte) 95, 69);
          decodedSites[21] = StringDecoderC.decodeChars("", (byte) 95, 67);
          decodedSites[22] = MethodDescriptorDecoder.decodeChars("", (byte) 95, 67);
          decodedSites[23] = StringDecoderFive.decodeData("", (byte) 95, 68);
          decodedSites[24] = HexStringDecoder.decodeData("", (byte) 95, 68);
          decodedSites[25] = DescriptorDecoder.decode("", (byte) 95, 65);
          decodedSites[26] = SuffixDecoder.decodeEntry("", (byte) 95, 69);
          decodedSites[27] = StringCipherE.decodeData("", (byte) 95, 68);
          decodedSites[28] = StringCipherF.decodeChars("", (byte) 95, 67);
          decodedSites[29] = StringDecoderP.decodeBlock("", (byte) 95, 66);
          decodedSites[30] = StringDecoderF.decode("", (byte) 95, 65);
          decodedSites[31] = BootstrapErrorText.decodeChars("", (byte) 95, 67);
          decodedSites[32] = StringDecoderM.decode("", (byte) 95, 65);
          decodedSites[33] = DescriptorDecoder.decode("", (byte) 95, 65);
          decodedSites[34] = ErrorMessageDecoderTwo.decodeField("", (byte) 95, 70);
          decodedSites[35] = StringCipherM.decodeField("", (byte) 95, 70);
          decodedSites[36] = StringCipherB.decodeData("", (byte) 95, 68);
          decodedSites[37] = StringDecoderC.decodeBlock("", (byte) 95, 66);
          decodedSites[38] = StringDecryptorZ.decodeField("", (byte) 95, 70);
          decodedSites[39] = StringCipherN.decode("", (byte) 95, 65);
          decodedSites[40] = ChunkStringDecoder.decodeEntry("", (byte) 95, 69);
          decodedSites[41] = StringDecoderP.decodeEntry("", (byte) 95, 69);
          decodedSites[42] = StringCipherC.decodeChars("", (byte) 95, 67);
          decodedSites[43] = StringDecoderM.decodeData("", (byte) 95, 68);
          decodedSites[44] = StringCipherB.decode("", (byte) 95, 65);
          decodedSites[45] = StringCipherM.decodeChars("", (byte) 95, 67);
          decodedSites[46] = StringDecoderSix.decode("", (byte) 95, 65);
          decodedSites[47] = StringDecoderF.decode("", (byte) 95, 65);
          decodedSites[48] = DesStringDecoder.decodeChars("", (byte) 95, 67);
          decodedSites[49] = MethodDescriptorDecoder.decodeData("", (byte) 95, 68);
          decodedSites[50] = StringDecoderC.decodeField("", (byte) 95, 70);
          decodedSites[51] = StringDecoderSix.decode("", (byte) 95, 65);
          decodedSites[52] = StringDecoderN.decodeEntry("", (byte) 95, 69);
          decodedSites[53] = StringDecoderB.decodeBlock("", (byte) 95, 66);
          decodedSites[54] = StringDecoderSix.decodeBlock("", (byte) 95, 66);
          decodedSites[55] = StringDecoderF.decodeBlock("", (byte) 95, 66);
          decodedSites[56] = StringDecoderSix.decodeBlock("", (byte) 95, 66);
          decodedSites[57] = DesStringDecoder.decodeEntry("", (byte) 95, 69);
          decodedSites[58] = StringDecoderSix.decodeChars("", (byte) 95, 67);
          decodedSites[59] = StringDecoderC.decodeChars("", (byte) 95, 67);
          decodedSites[60] = StringDecoderB.decode("", (byte) 95, 65);
          decodedSites[61] = StringDecoderM.decodeData("", (byte) 95, 68);
          decodedSites[62] = StringCipherB.decodeData("", (byte) 95, 68);
          // @formatter:on
          break;
        case 1:
          // @formatter:off
          decodedSites[0] = StringCipherN.decodeChars("", (byte) 95, 67);
          decodedSites[1] = StringDecoderP.decodeBlock("", (byte) 95, 66);
          decodedSites[2] = StringDecoderF.decodeField("", (byte) 95, 70);
          decodedSites[3] = MethodDescriptorDecoder.decodeChars("", (byte) 95, 67);
          decodedSites[4] = StringDecoderC.decodeEntry("", (byte) 95, 69);
          decodedSites[5] = StringDecoderF.decode("", (byte) 95, 65);
          decodedSites[6] = StringDecoderC.decodeEntry("", (byte) 95, 69);
          decodedSites[7] = ChunkStringDecoder.decodeField("", (byte) 95, 70);
          decodedSites[8] = StringCipherB.decodeChars("", (byte) 95, 67);
          decodedSites[9] = StringCipherM.decodeChars("", (byte) 95, 67);
          decodedSites[10] = ErrorMessageDecoderOne.decodeEntry("", (byte) 95, 69);
          decodedSites[11] = StringDecoderB.decodeData("", (byte) 95, 68);
          decodedSites[12] = StringDecoderFive.decodeChars("", (byte) 95, 67);
          decodedSites[13] = StringDecryptorZ.decode("", (byte) 95, 65);
          decodedSites[14] = StringDecoderB.decodeField("", (byte) 95, 70);
          decodedSites[15] = StringDecoderB.decodeEntry("", (byte) 95, 69);
          decodedSites[16] = StringDecoderN.decodeBlock("", (byte) 95, 66);
          decodedSites[17] = StringDecryptorZ.decodeChars("", (byte) 95, 67);
          decodedSites[18] = StringDecoderB.decode("", (byte) 95, 65);
          decodedSites[19] = DesStringDecoder.decodeEntry("", (byte) 95, 69);
          decodedSites[20] = StringDecoderB.decodeBlock("", (byte) 95, 66);
          decodedSites[21] = StringCipherM.decodeEntry("", (byte) 95, 69);
          decodedSites[22] = MethodDescriptorDecoder.decodeEntry("", (byte) 95, 69);
          decodedSites[23] = ErrorMessageDecoderOne.decodeData("", (byte) 95, 68);
          decodedSites[24] = StringCipherE.decodeData("", (byte) 95, 68);
          decodedSites[25] = BootstrapErrorText.decodeField("", (byte) 95, 70);
          decodedSites[26] = HexStringDecoder.decodeField("", (byte) 95, 70);
          decodedSites[27] = BootstrapErrorText.decodeBlock("", (byte) 95, 66);
          decodedSites[28] = StringCipherB.decodeField("", (byte) 95, 70);
          decodedSites[29] = DescriptorDecoder.decode("", (byte) 95, 65);
          decodedSites[30] = StringDecoderG.decode("", (byte) 95, 65);
          decodedSites[31] = StringCipherN.decodeData("", (byte) 95, 68);
          decodedSites[32] = StringCipherE.decodeField("", (byte) 95, 70);
          decodedSites[33] = StringDecoderSeven.decodeBlock("", (byte) 95, 66);
          decodedSites[34] = PackedStringDecoder.decodeData("", (byte) 95, 68);
          decodedSites[35] = DesStringDecoder.decodeField("", (byte) 95, 70);
          decodedSites[36] = MethodDescriptorDecoder.decodeBlock("", (byte) 95, 66);
          decodedSites[37] = StringDecoderG.decodeChars("", (byte) 95, 67);
          decodedSites[38] = StringDecryptorZ.decodeField("", (byte) 95, 70);
          decodedSites[39] = StringDecoderM.decode("", (byte) 95, 65);
          decodedSites[40] = BootstrapErrorText.decodeChars("", (byte) 95, 67);
          decodedSites[41] = MethodDescriptorDecoder.decodeData("", (byte) 95, 68);
          decodedSites[42] = StringDecoderSix.decodeBlock("", (byte) 95, 66);
          decodedSites[43] = PackedStringDecoder.decodeBlock("", (byte) 95, 66);
          decodedSites[44] = DesStringDecoder.decodeBlock("", (byte) 95, 66);
          decodedSites[45] = PackedStringDecoder.decodeEntry("", (byte) 95, 69);
          decodedSites[46] = SuffixDecoder.decodeChars("", (byte) 95, 67);
          decodedSites[47] = StringDecoderB.decodeChars("", (byte) 95, 67);
          decodedSites[48] = HexStringDecoder.decodeField("", (byte) 95, 70);
          decodedSites[49] = StringDecoder.decodeData("", (byte) 95, 68);
          decodedSites[50] = PackedStringDecoder.decodeEntry("", (byte) 95, 69);
          decodedSites[51] = BootstrapErrorText.decodeBlock("", (byte) 95, 66);
          decodedSites[52] = HexStringDecoder.decodeData("", (byte) 95, 68);
          decodedSites[53] = DescriptorDecoder.decodeBlock("", (byte) 95, 66);
          decodedSites[54] = StringDecoderSix.decode("", (byte) 95, 65);
          decodedSites[55] = StringCipherE.decodeField("", (byte) 95, 70);
          decodedSites[56] = StringDecoderM.decode("", (byte) 95, 65);
          decodedSites[57] = StringDecoderC.decodeChars("", (byte) 95, 67);
          decodedSites[58] = StringDecoderN.decodeChars("", (byte) 95, 67);
          decodedSites[59] = ErrorMessageDecoderTwo.decodeBlock("", (byte) 95, 66);
          decodedSites[60] = StringCipherN.decodeData("", (byte) 95, 68);
          decodedSites[61] = ErrorMessageDecoderOne.decodeField("", (byte) 95, 70);
          decodedSites[62] = StringCipherF.decodeData("", (byte) 95, 68);
          // @formatter:on
          break;
        case 2:
          // @formatter:off
          decodedSites[0] = StringCipherM.decodeChars("", (byte) 95, 67);
          // @formatter:on
          break;
        case 4:
          // @formatter:off
          decodedSites[0] = StringDecoderSix.decodeEntry("", (byte) 95, 69);
          // @formatter:on
        }
      }
    } catch (Throwable throwable) {
      throw ChatCommandHandler.rethrow(throwable);
    }
  }
  // @formatter:on
}
