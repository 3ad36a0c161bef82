package com.prisarel.chat;
import java.nio.charset.StandardCharsets;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChannelCommand extends ChatService<nChat> {

	private static long key;

	private static String[] decodedStrings;

	private static int stringCount;

	private static long desKeyBits;

	// Builds a DES key from the key field and fills the decoded string table.
	private static void initStrings() {
		try {
			key = -6878554433115092033L;
			long keyBits = key ^ 0x2c397ae775fcbd3eL;
			Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (int) (keyBits >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (int) (keyBits << i * 8 >>> 56);
			}
			cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			int passCount = 1;
			for (int pass = 0; pass < passCount; pass++) {
				switch (pass) {
					case 0:
						decodedStrings[0] = GammaPhiStrings.decode("", (byte) 18, 65);
						decodedStrings[1] = LambdaOmicronStrings.decode("", (byte) 18, 65);
						decodedStrings[2] = LambdaEpsilonNuStrings.decrypt("", (byte) 18, 66);
						decodedStrings[3] = DeltaLambdaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[4] = AlphaSigmaStrings.restore("", (byte) 18, 70);
						decodedStrings[5] = PsiEtaStrings.unmask("", (byte) 18, 67);
						decodedStrings[6] = PiBetaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[7] = PhiPsiStrings.restore("", (byte) 18, 70);
						decodedStrings[8] = AlphaSigmaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[9] = XiSigmaStrings.unpack("", (byte) 18, 69);
						decodedStrings[10] = XiSigmaStrings.restore("", (byte) 18, 70);
						decodedStrings[11] = PhiLambdaStrings.unmask("", (byte) 18, 67);
						decodedStrings[12] = GammaLambdaStrings.unscramble("", (byte) 18, 68);
						decodedStrings[13] = OmicronSigmaStrings.unscramble("", (byte) 18, 68);
						decodedStrings[14] = DeltaLambdaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[15] = PhiLambdaStrings.unpack("", (byte) 18, 69);
						decodedStrings[16] = XiLambdaGammaStrings.unmask("", (byte) 18, 67);
						decodedStrings[17] = MuXiStrings.unscramble("", (byte) 18, 68);
						decodedStrings[18] = PhiPsiStrings.decode("", (byte) 18, 65);
						decodedStrings[19] = GammaLambdaStrings.unmask("", (byte) 18, 67);
						decodedStrings[20] = OmicronGammaStrings.restore("", (byte) 18, 70);
						decodedStrings[21] = IotaSigmaStrings.unscramble("", (byte) 18, 68);
						decodedStrings[22] = GammaGammaStrings.unmask("", (byte) 18, 67);
						decodedStrings[23] = GammaGammaStrings.restore("", (byte) 18, 70);
						decodedStrings[24] = PsiEtaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[25] = PhiPsiStrings.decrypt("", (byte) 18, 66);
						decodedStrings[26] = LambdaOmicronStrings.decrypt("", (byte) 18, 66);
						decodedStrings[27] = RhoPsiStrings.unmask("", (byte) 18, 67);
						decodedStrings[28] = RhoPsiStrings.restore("", (byte) 18, 70);
						decodedStrings[29] = OmicronSigmaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[30] = XiLambdaXiStrings.restore("", (byte) 18, 70);
						decodedStrings[31] = GammaPhiStrings.unscramble("", (byte) 18, 68);
						decodedStrings[32] = XiLambdaXiStrings.unscramble("", (byte) 18, 68);
						decodedStrings[33] = PhiLambdaStrings.decode("", (byte) 18, 65);
						decodedStrings[34] = DeltaEpsilonStrings.unscramble("", (byte) 18, 68);
						decodedStrings[35] = UpsilonPhiStrings.unscramble("", (byte) 18, 68);
						decodedStrings[36] = SigmaGammaStrings.decode("", (byte) 18, 65);
						decodedStrings[37] = UpsilonChiStrings.decrypt("", (byte) 18, 66);
						decodedStrings[38] = XiDeltaStrings.unscramble("", (byte) 18, 68);
						decodedStrings[39] = PhiPsiStrings.unpack("", (byte) 18, 69);
						decodedStrings[40] = XiLambdaGammaStrings.unpack("", (byte) 18, 69);
						decodedStrings[41] = MuXiStrings.restore("", (byte) 18, 70);
						decodedStrings[42] = DeltaOmegaStrings.unscramble("", (byte) 18, 68);
						decodedStrings[43] = PhiPsiStrings.unmask("", (byte) 18, 67);
						decodedStrings[44] = LambdaEpsilonNuStrings.restore("", (byte) 18, 70);
						decodedStrings[45] = LambdaEpsilonGammaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[46] = GammaGammaStrings.unpack("", (byte) 18, 69);
						decodedStrings[47] = RhoPsiStrings.restore("", (byte) 18, 70);
						decodedStrings[48] = XiDeltaStrings.restore("", (byte) 18, 70);
						decodedStrings[49] = OmicronSigmaStrings.restore("", (byte) 18, 70);
						decodedStrings[50] = LambdaOmicronStrings.unscramble("", (byte) 18, 68);
						decodedStrings[51] = LambdaOmicronStrings.unmask("", (byte) 18, 67);
						decodedStrings[52] = OmicronGammaStrings.unscramble("", (byte) 18, 68);
						decodedStrings[53] = SigmaGammaStrings.unscramble("", (byte) 18, 68);
						decodedStrings[54] = MuXiStrings.unscramble("", (byte) 18, 68);
						decodedStrings[55] = DeltaEpsilonStrings.unpack("", (byte) 18, 69);
						decodedStrings[56] = PhiLambdaStrings.unmask("", (byte) 18, 67);
						decodedStrings[57] = XiLambdaXiStrings.unpack("", (byte) 18, 69);
						decodedStrings[58] = PhiLambdaStrings.decode("", (byte) 18, 65);
						decodedStrings[59] = ChiDeltaStrings.decode("", (byte) 18, 65);
						decodedStrings[60] = IotaSigmaStrings.unmask("", (byte) 18, 67);
						decodedStrings[61] = PsiEtaStrings.decode("", (byte) 18, 65);
						decodedStrings[62] = OmicronSigmaStrings.restore("", (byte) 18, 70);
						decodedStrings[63] = PhiPsiStrings.decrypt("", (byte) 18, 66);
						break;
					case 1:
						decodedStrings[0] = GammaPhiStrings.unmask("", (byte) 18, 67);
						decodedStrings[1] = MuXiStrings.decrypt("", (byte) 18, 66);
						decodedStrings[2] = GammaGammaStrings.decode("", (byte) 18, 65);
						decodedStrings[3] = PiBetaStrings.unpack("", (byte) 18, 69);
						decodedStrings[4] = PiBetaStrings.unmask("", (byte) 18, 67);
						decodedStrings[5] = ChiDeltaStrings.decode("", (byte) 18, 65);
						decodedStrings[6] = LambdaEpsilonGammaStrings.restore("", (byte) 18, 70);
						decodedStrings[7] = GammaZetaStrings.decode("", (byte) 18, 65);
						decodedStrings[8] = OmicronGammaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[9] = LambdaPiStrings.unpack("", (byte) 18, 69);
						decodedStrings[10] = LambdaEpsilonNuStrings.decode("", (byte) 18, 65);
						decodedStrings[11] = UpsilonPhiStrings.decode("", (byte) 18, 65);
						decodedStrings[12] = MuXiStrings.unmask("", (byte) 18, 67);
						decodedStrings[13] = OmicronSigmaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[14] = GammaGammaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[15] = GammaGammaStrings.restore("", (byte) 18, 70);
						decodedStrings[16] = XiSigmaStrings.restore("", (byte) 18, 70);
						decodedStrings[17] = LambdaEpsilonGammaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[18] = XiDeltaStrings.unmask("", (byte) 18, 67);
						decodedStrings[19] = XiLambdaXiStrings.unscramble("", (byte) 18, 68);
						decodedStrings[20] = ChiDeltaStrings.unpack("", (byte) 18, 69);
						decodedStrings[21] = GammaPhiStrings.decode("", (byte) 18, 65);
						decodedStrings[22] = OmicronSigmaStrings.decode("", (byte) 18, 65);
						decodedStrings[23] = XiDeltaStrings.unscramble("", (byte) 18, 68);
						decodedStrings[24] = GammaLambdaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[25] = LambdaEpsilonGammaStrings.decode("", (byte) 18, 65);
						decodedStrings[26] = UpsilonPhiStrings.unpack("", (byte) 18, 69);
						decodedStrings[27] = IotaThetaStrings.unpack("", (byte) 18, 69);
						decodedStrings[28] = LambdaEpsilonGammaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[29] = UpsilonChiStrings.restore("", (byte) 18, 70);
						decodedStrings[30] = GammaGammaStrings.decode("", (byte) 18, 65);
						decodedStrings[31] = XiLambdaXiStrings.decrypt("", (byte) 18, 66);
						decodedStrings[32] = PsiEtaStrings.decode("", (byte) 18, 65);
						decodedStrings[33] = PhiLambdaStrings.unmask("", (byte) 18, 67);
						decodedStrings[34] = OmicronSigmaStrings.decode("", (byte) 18, 65);
						decodedStrings[35] = OmicronSigmaStrings.restore("", (byte) 18, 70);
						decodedStrings[36] = PiBetaStrings.unpack("", (byte) 18, 69);
						decodedStrings[37] = UpsilonChiStrings.decrypt("", (byte) 18, 66);
						decodedStrings[38] = PhiLambdaStrings.unpack("", (byte) 18, 69);
						decodedStrings[39] = LambdaOmicronStrings.restore("", (byte) 18, 70);
						decodedStrings[40] = XiLambdaGammaStrings.unmask("", (byte) 18, 67);
						decodedStrings[41] = XiLambdaGammaStrings.unscramble("", (byte) 18, 68);
						decodedStrings[42] = ChiDeltaStrings.unmask("", (byte) 18, 67);
						decodedStrings[43] = SigmaGammaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[44] = DeltaLambdaStrings.decode("", (byte) 18, 65);
						decodedStrings[45] = PhiLambdaStrings.unscramble("", (byte) 18, 68);
						decodedStrings[46] = SigmaGammaStrings.decode("", (byte) 18, 65);
						decodedStrings[47] = GammaLambdaStrings.unpack("", (byte) 18, 69);
						decodedStrings[48] = GammaPhiStrings.unpack("", (byte) 18, 69);
						decodedStrings[49] = GammaPhiStrings.restore("", (byte) 18, 70);
						decodedStrings[50] = SigmaGammaStrings.unpack("", (byte) 18, 69);
						decodedStrings[51] = AlphaSigmaStrings.unpack("", (byte) 18, 69);
						decodedStrings[52] = LambdaEpsilonGammaStrings.unmask("", (byte) 18, 67);
						decodedStrings[53] = PsiEtaStrings.unscramble("", (byte) 18, 68);
						decodedStrings[54] = ChiDeltaStrings.unpack("", (byte) 18, 69);
						decodedStrings[55] = OmicronSigmaStrings.decode("", (byte) 18, 65);
						decodedStrings[56] = PhiLambdaStrings.unpack("", (byte) 18, 69);
						decodedStrings[57] = DeltaOmegaStrings.decode("", (byte) 18, 65);
						decodedStrings[58] = XiLambdaXiStrings.unpack("", (byte) 18, 69);
						decodedStrings[59] = PhiLambdaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[60] = GammaPhiStrings.unmask("", (byte) 18, 67);
						decodedStrings[61] = UpsilonChiStrings.unpack("", (byte) 18, 69);
						decodedStrings[62] = DeltaLambdaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[63] = DeltaEpsilonStrings.decode("", (byte) 18, 65);
						break;
					case 2:
						decodedStrings[0] = RhoPsiStrings.unscramble("", (byte) 18, 68);
						break;
					case 4:
						decodedStrings[0] = UpsilonPhiStrings.decrypt("", (byte) 18, 66);
						break;
					default:
						break;
				}
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

}
