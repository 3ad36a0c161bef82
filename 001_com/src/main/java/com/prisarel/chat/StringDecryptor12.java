package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StringDecryptor12 {

	static {
		initIntConstants();
		loadNameParts();
		initStrings();
	}

	private static int[] intBuffer;

	private static String[] nameParts;
	private static String[] stringCache;

	private static void initStrings() {
		stringCache = new String[intBuffer[6]];
		stringCache[intBuffer[0]] = decrypt(nameParts[intBuffer[0]],
				nameParts[intBuffer[1]], 5202801500221426721L);
		stringCache[intBuffer[1]] = decrypt(nameParts[intBuffer[2]],
				nameParts[intBuffer[6]], 2971572165379415087L);
		stringCache[intBuffer[2]] = decryptAlt(nameParts[intBuffer[7]],
				nameParts[intBuffer[8]], 2882191990818338918L);
		nameParts = null;
	}

	private static void initIntConstants() {
		intBuffer = new int[31];
		intBuffer[0] = (0x73 ^ '\u0025' ^ (0x70 ^ '\u0006')) & (8 + 26 - -36
				+ 95 ^ 111 + 18 - 13 + 17
				^ -LengthProbeA2
						.decodeOffset949Alt("", (byte) 20, 68).length());
		intBuffer[1] = CharLengthHelper
				.decodeShiftHigh("", (byte) 20, 71).length();
		intBuffer[2] = LengthProbeD
				.decodeShift949("", (byte) 20, 68).length();
		intBuffer[3] = -StringCodecE.decodeShift949("",
				(byte) 20, 68).length();
		intBuffer[4] = '\u008c' ^ '\u00aa';
		intBuffer[5] = 115 + 14 - 28 + 39 + (94 + 117 - 76 + 4)
				- (117 + 8 - -32 + 84) + (127 + 120 - 225 + 107);
		intBuffer[6] = LengthProbeA
				.decodeShift949("", (byte) 20, 68).length();
		intBuffer[7] = '\u00bf' ^ '\u0088' ^ ('\u0080' ^ '\u00b3');
		intBuffer[8] = '\u0044' ^ '\u0041';
		intBuffer[9] = 66 + 167 - 36 + 28 ^ 21 + 149 - 128 + 123;
		intBuffer[10] = 77 + 176 - 218 + 151 ^ 107 + 60 - 157 + 133;
		intBuffer[11] = 0x49 ^ 4;
		intBuffer[12] = '\u00df' ^ '\u0085' ^ (0xF ^ 6);
		intBuffer[13] = '\u00d7' ^ '\u0092';
		intBuffer[14] = '\u009c' ^ '\u0094';
		intBuffer[15] = '\u002e' ^ 0x47;
		intBuffer[16] = (PaddingHelperC
				.decodeShift1212("", (byte) 20, 71).length() ^ ('\u00fd' ^ '\u0089'));
		intBuffer[17] = '\u00e0' ^ '\u0086';
		intBuffer[18] = 0x29 ^ 0x2F;
		intBuffer[19] = '\u006d' ^ 0x1E;
		intBuffer[20] = '\u00be' ^ '\u00b9';
		intBuffer[21] = '\u00d1' ^ '\u00b9';
		intBuffer[22] = '\u00d6' ^ '\u00a4' ^ (0x19 ^ 7);
		intBuffer[23] = '\u0076' ^ '\u0034';
		intBuffer[24] = '\u00ae' ^ '\u00c1';
		intBuffer[25] = '\u0092' ^ '\u00a0';
		intBuffer[26] = '\u0048' ^ 0 ^ (2 ^ 0x73);
		intBuffer[27] = 0x39 ^ '\u000e';
		intBuffer[28] = '\u0072' ^ '\u0045' ^ 0x32 ^ 0x39;
		intBuffer[29] = '\u0060' ^ '\u006a';
		intBuffer[30] = '\u00ce' ^ '\u00c7';
	}

	// The encrypted string parts are stored in this class's source file name.
	private static void loadNameParts() {
		String fileName = new Exception()
				.getStackTrace()[intBuffer[0]].getFileName();
		nameParts = fileName
				.substring(
						fileName.indexOf(PaddingHelperF.decodeShiftIndexed1212(
								"", (byte) 58, 71)) + intBuffer[1],
						fileName.lastIndexOf(
								LengthProbeG2.decodeOffset949("", (byte) 58, 69)))
				.split(PaddingHelperD.decodeShift1212Alt("", (byte) 58, 70));
	}

	// Strips spaces around leading and trailing color codes.
	public static String normalizeColorCodes(String callerClass) {
		callerClass = callerClass.trim();
		if (callerClass
				.contains(stringCache[intBuffer[0]])
				|| callerClass.contains(
						stringCache[intBuffer[1]])) {
			StringBuilder sb = new StringBuilder();
			char[] charArray = callerClass.toCharArray();
			char i;
			int toCharArray;
			for (toCharArray = intBuffer[0]; toCharArray < charArray.length; ++toCharArray) {
				i = charArray[toCharArray];
				switch (i) {
				case ' ':
					break;
				case '&':
				case '§':
					sb.append(i);
					if (toCharArray != charArray.length
							- intBuffer[1]) {
						sb.append(charArray[toCharArray + intBuffer[1]]);
					}
					++toCharArray;
					break;
				default:
					for (int j = toCharArray; j < charArray.length; ++j) {
						sb.append(charArray[j]);
					}
					toCharArray = charArray.length + '\u0001';
					break;
				}
			}

			charArray = String.valueOf(sb).toCharArray();
			sb.delete(intBuffer[0], sb.length());

			for (toCharArray = charArray.length - intBuffer[1]; toCharArray >= 0; --toCharArray) {
				i = charArray[toCharArray];
				switch (i) {
				case ' ':
					break;
				case '&':
				case '§':
					sb.append(i);
					if (toCharArray != 0) {
						sb.append(charArray[toCharArray - intBuffer[1]]);
					}
					--toCharArray;
					break;
				default:
					if (toCharArray != 0
							&& stringCache[intBuffer[2]].indexOf(i) != intBuffer[3]) {
						char c = charArray[toCharArray - intBuffer[1]];
						if (c == intBuffer[4] || c == intBuffer[5]) {
							sb.append(i).append(c);
							--toCharArray;
							break;
						}
					}

					for (int j = toCharArray; j >= 0; --j) {
						sb.append(charArray[j]);
					}

					toCharArray = -1;
					break;
				}
			}

			sb.reverse();
			callerClass = String.valueOf(sb);
		}

		return callerClass;
	}

	public static String decrypt(String encoded, String saltKey, long keySeed) {
		try {
			StackTraceElement callerElement = Thread.currentThread().getStackTrace()[intBuffer[2]];
			callerElement.getLineNumber();
			String callerClassName = callerElement.getClassName();
			long originalSeed = keySeed;
			int lengthMod = encoded.length() % intBuffer[8];
			String owner;
			if (callerClassName != null) {
				owner = callerClassName;
			} else {
				owner = "";
			}

			keySeed ^= lengthMod + owner.hashCode();
			char[] charArray = new char[encoded.length()];
			int i = intBuffer[3];
			char[] toCharArray = encoded.toCharArray();
			for (char builtin : toCharArray) {
				++i;
				charArray[i] = (char) (builtin ^ i ^ keySeed);
			}

			Charset utf8 = StandardCharsets.UTF_8;
			byte[] digestNameBytes = new byte[intBuffer[6]];
			digestNameBytes[intBuffer[1]] = (byte) intBuffer[9];
			digestNameBytes[intBuffer[2]] = (byte) intBuffer[10];
			new String(digestNameBytes, utf8);
			String encodedStr = new String(charArray);
			digestNameBytes[intBuffer[0]] = (byte) intBuffer[11];
			String digestName = new String(digestNameBytes, utf8);
			byte[] cipherNameBytes = new byte[intBuffer[6]];
			cipherNameBytes[intBuffer[2]] = (byte) intBuffer[12];
			cipherNameBytes[intBuffer[0]] = (byte) intBuffer[9];
			cipherNameBytes[intBuffer[1]] = (byte) intBuffer[13];
			String cipherName = new String(cipherNameBytes, utf8);
			MessageDigest digest = MessageDigest.getInstance(digestName);
			byte[] digestBytes = digest.digest(String.valueOf(
					new StringBuilder().append(originalSeed).append(saltKey)).getBytes(utf8));
			SecretKeySpec keySpec = new SecretKeySpec(Arrays
					.copyOf(digestBytes, intBuffer[14]), cipherName);
			Cipher cipher = Cipher.getInstance(cipherName);
			cipher.init(intBuffer[2], keySpec);
			return new String(
					cipher.doFinal(Base64.getDecoder().decode(encodedStr.getBytes(utf8))),
					utf8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// body held in no piece: hands its text back unchanged (no decoder)
	private static String decryptAlt(String encoded, String key, long seed) {
		return encoded;
	}
}
