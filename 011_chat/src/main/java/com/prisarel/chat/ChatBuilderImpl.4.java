package com.prisarel.chat;
import java.nio.charset.StandardCharsets;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatBuilderImpl implements ChatComponent, Cloneable {
	private static int flags;
	private static long desKey;
	private static String[] strings;
	private static int counter;
	private static int toggle;
	private static int seed;

	// Sets up the DES cipher from the packed key and fills the string table
	private static void initStrings() {
		try {
			desKey = 8284185125642463759L;
			long key = desKey ^ 0x10ab8060d33db615L;
			Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
					StandardCharsets.UTF_8));
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			for(int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) ((key << i * 8) >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			int steps = 1;
			for(int step = 0; step < steps; step++) {
				switch(step) {
				case 0:
					strings[0] = AlphaStrings.unscramble("", (byte) 0x5d, 67);
					strings[1] = BetaStrings.decrypt("", (byte) 0x5d, 66);
					strings[2] = GammaStrings.decrypt("", (byte) 0x5d, 66);
					strings[3] = DeltaStrings.decrypt("", (byte) 0x5d, 66);
					strings[4] = EpsilonStrings.decrypt("", (byte) 0x5d, 66);
					strings[5] = ZetaStrings.decode("", (byte) 0x5d, 65);
					strings[6] = EpsilonStrings.reveal("", (byte) 0x5d, 69);
					strings[7] = EtaStrings.decrypt("", (byte) 0x5d, 66);
					strings[8] = ThetaStrings.unscramble("", (byte) 0x5d, 67);
					strings[9] = IotaStrings.restore("", (byte) 0x5d, 70);
					strings[10] = KappaStrings.reveal("", (byte) 0x5d, 69);
					strings[11] = AlphaStrings.decrypt("", (byte) 0x5d, 66);
					strings[12] = LambdaStrings.reveal("", (byte) 0x5d, 69);
					strings[13] = MuStrings.decode("", (byte) 0x5d, 65);
					strings[14] = EpsilonStrings.decode("", (byte) 0x5d, 65);
					strings[15] = GammaStrings.unscramble("", (byte) 0x5d, 67);
					strings[16] = NuStrings.decrypt("", (byte) 0x5d, 66);
					strings[17] = ZetaStrings.restore("", (byte) 0x5d, 70);
					strings[18] = ThetaStrings.decode("", (byte) 0x5d, 65);
					strings[19] = XiStrings.restore("", (byte) 0x5d, 70);
					strings[20] = OmicronStrings.restore("", (byte) 0x5d, 70);
					strings[21] = ZetaStrings.restore("", (byte) 0x5d, 70);
					strings[22] = EtaStrings.restore("", (byte) 0x5d, 70);
					strings[23] = IotaStrings.restore("", (byte) 0x5d, 70);
					strings[24] = PiStrings.decode("", (byte) 0x5d, 65);
					strings[25] = ZetaStrings.reveal("", (byte) 0x5d, 69);
					strings[26] = NuStrings.decode("", (byte) 0x5d, 65);
					strings[27] = RhoStrings.restore("", (byte) 0x5d, 70);
					strings[28] = MuStrings.decrypt("", (byte) 0x5d, 66);
					strings[29] = EtaStrings.unscramble("", (byte) 0x5d, 67);
					strings[30] = SigmaStrings.unscramble("", (byte) 0x5d, 67);
					strings[31] = XiStrings.decode("", (byte) 0x5d, 65);
					strings[32] = IotaStrings.restore("", (byte) 0x5d, 70);
					strings[33] = OmicronStrings.decrypt("", (byte) 0x5d, 66);
					strings[34] = TauStrings.reveal("", (byte) 0x5d, 69);
					strings[35] = UpsilonStrings.reveal("", (byte) 0x5d, 69);
					strings[36] = TauStrings.decode("", (byte) 0x5d, 65);
					strings[37] = UpsilonStrings.unmask("", (byte) 0x5d, 68);
					strings[38] = RhoStrings.decode("", (byte) 0x5d, 65);
					strings[39] = UpsilonStrings.decode("", (byte) 0x5d, 65);
					strings[40] = BetaStrings.unscramble("", (byte) 0x5d, 67);
					strings[41] = PiStrings.decrypt("", (byte) 0x5d, 66);
					strings[42] = PhiStrings.restore("", (byte) 0x5d, 70);
					strings[43] = MuStrings.unscramble("", (byte) 0x5d, 67);
					strings[44] = GammaStrings.reveal("", (byte) 0x5d, 69);
					strings[45] = ChiStrings.unscramble("", (byte) 0x5d, 67);
					strings[46] = PsiStrings.decrypt("", (byte) 0x5d, 66);
					strings[47] = PsiStrings.reveal("", (byte) 0x5d, 69);
					strings[48] = EpsilonStrings.unmask("", (byte) 0x5d, 68);
					strings[49] = ChiStrings.decode("", (byte) 0x5d, 65);
					strings[50] = ChiStrings.decode("", (byte) 0x5d, 65);
					strings[51] = PhiStrings.decode("", (byte) 0x5d, 65);
					strings[52] = UpsilonStrings.unscramble("", (byte) 0x5d, 67);
					strings[53] = OmegaStrings.decrypt("", (byte) 0x5d, 66);
					strings[54] = IotaStrings.decode("", (byte) 0x5d, 65);
					strings[55] = IotaStrings.reveal("", (byte) 0x5d, 69);
					strings[56] = PhiStrings.unscramble("", (byte) 0x5d, 67);
					strings[57] = DeltaStrings.restore("", (byte) 0x5d, 70);
					strings[58] = EtaStrings.reveal("", (byte) 0x5d, 69);
					strings[59] = DigammaStrings.decode("", (byte) 0x5d, 65);
					strings[60] = SigmaStrings.unscramble("", (byte) 0x5d, 67);
					strings[61] = StigmaStrings.reveal("", (byte) 0x5d, 69);
					strings[62] = DigammaStrings.reveal("", (byte) 0x5d, 69);
					strings[63] = SigmaStrings.decode("", (byte) 0x5d, 65);
					strings[64] = GammaStrings.reveal("", (byte) 0x5d, 69);
					strings[65] = IotaStrings.unmask("", (byte) 0x5d, 68);
					strings[66] = HetaStrings.unscramble("", (byte) 0x5d, 67);
					strings[67] = EpsilonStrings.unmask("", (byte) 0x5d, 68);
					strings[68] = BetaStrings.unmask("", (byte) 0x5d, 68);
					strings[69] = SampiStrings.unscramble("", (byte) 0x5d, 67);
					strings[70] = RhoStrings.unscramble("", (byte) 0x5d, 67);
					strings[71] = PiStrings.unscramble("", (byte) 0x5d, 67);
					strings[72] = OmicronStrings.unmask("", (byte) 0x5d, 68);
					strings[73] = EpsilonStrings.decode("", (byte) 0x5d, 65);
					strings[74] = KoppaStrings.unmask("", (byte) 0x5d, 68);
					strings[75] = ThetaStrings.reveal("", (byte) 0x5d, 69);
					strings[76] = ZetaStrings.unmask("", (byte) 0x5d, 68);
					break;
				case 1:
					strings[0] = OmegaStrings.decrypt("", (byte) 0x5d, 66);
					strings[1] = EtaStrings.unmask("", (byte) 0x5d, 68);
					strings[2] = RhoStrings.unscramble("", (byte) 0x5d, 67);
					strings[3] = SanStrings.unmask("", (byte) 0x5d, 68);
					strings[4] = PhiStrings.restore("", (byte) 0x5d, 70);
					strings[5] = NuStrings.unscramble("", (byte) 0x5d, 67);
					strings[6] = KoppaStrings.unscramble("", (byte) 0x5d, 67);
					strings[7] = GammaStrings.restore("", (byte) 0x5d, 70);
					strings[8] = StigmaStrings.unmask("", (byte) 0x5d, 68);
					strings[9] = LambdaStrings.decode("", (byte) 0x5d, 65);
					strings[10] = StigmaStrings.decode("", (byte) 0x5d, 65);
					strings[11] = XiStrings.restore("", (byte) 0x5d, 70);
					strings[12] = SigmaStrings.decode("", (byte) 0x5d, 65);
					strings[13] = NuStrings.unscramble("", (byte) 0x5d, 67);
					strings[14] = OmicronStrings.unscramble("", (byte) 0x5d, 67);
					strings[15] = IotaStrings.unmask("", (byte) 0x5d, 68);
					strings[16] = SampiStrings.decrypt("", (byte) 0x5d, 66);
					strings[17] = TauStrings.unscramble("", (byte) 0x5d, 67);
					strings[18] = AlphaStrings.unscramble("", (byte) 0x5d, 67);
					strings[19] = DeltaStrings.unscramble("", (byte) 0x5d, 67);
					strings[20] = ZetaStrings.decrypt("", (byte) 0x5d, 66);
					strings[21] = SigmaStrings.unmask("", (byte) 0x5d, 68);
					strings[22] = ZetaStrings.decode("", (byte) 0x5d, 65);
					strings[23] = DeltaStrings.decrypt("", (byte) 0x5d, 66);
					strings[24] = SanStrings.decode("", (byte) 0x5d, 65);
					strings[25] = EpsilonStrings.reveal("", (byte) 0x5d, 69);
					strings[26] = PsiStrings.reveal("", (byte) 0x5d, 69);
					strings[27] = ChiStrings.unscramble("", (byte) 0x5d, 67);
					strings[28] = RhoStrings.reveal("", (byte) 0x5d, 69);
					strings[29] = RhoStrings.unmask("", (byte) 0x5d, 68);
					strings[30] = IotaStrings.restore("", (byte) 0x5d, 70);
					strings[31] = StigmaStrings.restore("", (byte) 0x5d, 70);
					strings[32] = XiStrings.restore("", (byte) 0x5d, 70);
					strings[33] = HetaStrings.restore("", (byte) 0x5d, 70);
					strings[34] = AlphaStrings.decode("", (byte) 0x5d, 65);
					strings[35] = EpsilonStrings.decrypt("", (byte) 0x5d, 66);
					strings[36] = PiStrings.unscramble("", (byte) 0x5d, 67);
					strings[37] = KappaStrings.unscramble("", (byte) 0x5d, 67);
					strings[38] = UpsilonStrings.restore("", (byte) 0x5d, 70);
					strings[39] = SigmaStrings.decode("", (byte) 0x5d, 65);
					strings[40] = UpsilonStrings.reveal("", (byte) 0x5d, 69);
					strings[41] = SanStrings.unscramble("", (byte) 0x5d, 67);
					strings[42] = RhoStrings.reveal("", (byte) 0x5d, 69);
					strings[43] = AlphaStrings.reveal("", (byte) 0x5d, 69);
					strings[44] = BetaStrings.unscramble("", (byte) 0x5d, 67);
					strings[45] = SigmaStrings.unmask("", (byte) 0x5d, 68);
					strings[46] = SanStrings.decode("", (byte) 0x5d, 65);
					strings[47] = TauStrings.decrypt("", (byte) 0x5d, 66);
					strings[48] = TauStrings.reveal("", (byte) 0x5d, 69);
					strings[49] = LambdaStrings.decrypt("", (byte) 0x5d, 66);
					strings[50] = SampiStrings.unmask("", (byte) 0x5d, 68);
					strings[51] = IotaStrings.unmask("", (byte) 0x5d, 68);
					strings[52] = TauStrings.decrypt("", (byte) 0x5d, 66);
					strings[53] = ChiStrings.restore("", (byte) 0x5d, 70);
					strings[54] = UpsilonStrings.restore("", (byte) 0x5d, 70);
					strings[55] = AlphaStrings.decode("", (byte) 0x5d, 65);
					strings[56] = StigmaStrings.decode("", (byte) 0x5d, 65);
					strings[57] = ChiStrings.restore("", (byte) 0x5d, 70);
					strings[58] = OmicronStrings.decrypt("", (byte) 0x5d, 66);
					strings[59] = EtaStrings.decode("", (byte) 0x5d, 65);
					strings[60] = TauStrings.decrypt("", (byte) 0x5d, 66);
					strings[61] = KoppaStrings.reveal("", (byte) 0x5d, 69);
					strings[62] = SanStrings.unscramble("", (byte) 0x5d, 67);
					strings[63] = KoppaStrings.decrypt("", (byte) 0x5d, 66);
					strings[64] = ChiStrings.reveal("", (byte) 0x5d, 69);
					strings[65] = DeltaStrings.decrypt("", (byte) 0x5d, 66);
					strings[66] = OmicronStrings.decrypt("", (byte) 0x5d, 66);
					strings[67] = SanStrings.unscramble("", (byte) 0x5d, 67);
					strings[68] = OmegaStrings.restore("", (byte) 0x5d, 70);
					strings[69] = NuStrings.decrypt("", (byte) 0x5d, 66);
					strings[70] = ZetaStrings.decode("", (byte) 0x5d, 65);
					strings[71] = AlphaStrings.unmask("", (byte) 0x5d, 68);
					strings[72] = XiStrings.unscramble("", (byte) 0x5d, 67);
					strings[73] = ZetaStrings.decode("", (byte) 0x5d, 65);
					strings[74] = BetaStrings.decode("", (byte) 0x5d, 65);
					strings[75] = OmegaStrings.reveal("", (byte) 0x5d, 69);
					strings[76] = SigmaStrings.decode("", (byte) 0x5d, 65);
					break;
				case 2:
					strings[0] = UpsilonStrings.reveal("", (byte) 0x5d, 69);
					break;
				case 4:
					strings[0] = EtaStrings.reveal("", (byte) 0x5d, 69);
					break;
				default:
					break;
				}
			}
		} catch(Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
}
