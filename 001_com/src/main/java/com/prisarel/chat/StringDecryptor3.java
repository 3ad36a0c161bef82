package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StringDecryptor3 {

	private static String[] stringTable;
	private static int[] numberTable;
	private static String[] partTable;

	private static void initFileParts() {
		String fileName = new Exception().getStackTrace()[StringDecryptorCore.intConstants[0]].getFileName();
		StringDecryptorCore.nameParts = fileName.substring(fileName.indexOf(ByteTextHelper.decode("", (byte)31, 65)) + StringDecryptorCore.intConstants[1], fileName.lastIndexOf(PaddingHelperA.decodeShiftCjk1212("", (byte)31, 71))).split(LengthProbeJ.decodeDelimiter("", (byte)31, 70));
	}

	public static String decryptString(String string, String sel, long caller) {
		try {
		    StackTraceElement element = Thread.currentThread().getStackTrace()[StringDecryptorCore.intConstants[2]];
		    element.getLineNumber();
		    String className = element.getClassName();
		    long caller2 = caller;
	        int length = string.length() % StringDecryptorCore.intConstants[8];
	        String classKey;
	        if (className != null) {
	            classKey = className;
	            "".length();
	            if (GuardTextSource.decode("", (byte)85, 71).length() <= GuardLengthSource.decode("", (byte)85, 68).length()) {
	                return null;
	            }
	        } else {
	            classKey = "";
	        }
	        // the character key depends on the calling class
	        caller ^= length + classKey.hashCode();
	        char[] array = new char[string.length()];
	        int n = StringDecryptorCore.intConstants[3];
	        char[] chars = string.toCharArray();
	        for (int index = StringDecryptorCore.intConstants[0]; index < chars.length; index++) {
	            array[++n] = (char)(chars[index] ^ n ^ caller);
	            "".length();
	            if (LengthProbeJ.decodeCheck("", (byte)85, 67).length() < 0) {
	                return null;
	            }
	        }
	        Charset charset = StandardCharsets.UTF_8;
	        byte[] digestBytes = new byte[StringDecryptorCore.intConstants[6]];
	        digestBytes[StringDecryptorCore.intConstants[1]] = (byte)StringDecryptorCore.intConstants[9];
	        digestBytes[StringDecryptorCore.intConstants[2]] = (byte)StringDecryptorCore.intConstants[10];
	        new String(digestBytes, charset);
	        String fromBase64 = new String(array);
	        digestBytes[StringDecryptorCore.intConstants[0]] = (byte)StringDecryptorCore.intConstants[11];
	        String digestAlgorithm = new String(digestBytes, charset);
	        byte[] algorithmBytes = new byte[StringDecryptorCore.intConstants[6]];
	        algorithmBytes[StringDecryptorCore.intConstants[2]] = (byte)StringDecryptorCore.intConstants[12];
	        algorithmBytes[StringDecryptorCore.intConstants[0]] = (byte)StringDecryptorCore.intConstants[9];
	        algorithmBytes[StringDecryptorCore.intConstants[1]] = (byte)StringDecryptorCore.intConstants[13];
	        String algorithm = new String(algorithmBytes, charset);
	        SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestAlgorithm).digest((caller2 + sel).getBytes(charset)), StringDecryptorCore.intConstants[14]), algorithm);
	        Cipher instance = Cipher.getInstance(algorithm);
	        instance.init(StringDecryptorCore.intConstants[2], key);
	        return new String(instance.doFinal(Base64.getDecoder().decode(fromBase64.getBytes(charset))), charset);
	    }
	    catch (Exception ex) {
	        ex.printStackTrace();
	        return null;
	    }
	}

	private static void initStrings() {
		StringDecryptorCore.decryptedStrings = new String[StringDecryptorCore.intConstants[6]];
		StringDecryptorCore.decryptedStrings[StringDecryptorCore.intConstants[0]] = StringDecryptorCore.decryptWithCallerKey(StringDecryptorCore.nameParts[StringDecryptorCore.intConstants[0]], StringDecryptorCore.nameParts[StringDecryptorCore.intConstants[1]], 5202801500221426721L);
		StringDecryptorCore.decryptedStrings[StringDecryptorCore.intConstants[1]] = StringDecryptorCore.decryptWithCallerKey(StringDecryptorCore.nameParts[StringDecryptorCore.intConstants[2]], StringDecryptorCore.nameParts[StringDecryptorCore.intConstants[6]], 2971572165379415087L);
		StringDecryptorCore.decryptedStrings[StringDecryptorCore.intConstants[2]] = StringDecryptorCore.decryptAes(StringDecryptorCore.nameParts[StringDecryptorCore.intConstants[7]], StringDecryptorCore.nameParts[StringDecryptorCore.intConstants[8]], 2882191990818338918L);
		StringDecryptorCore.nameParts = null;
	}

	public static String decryptBlock(String string, String sel, long caller) {
	    try {
	        byte[] transformationBytes = new byte[StringDecryptorCore.intConstants[14]];
	        Charset charset = StandardCharsets.UTF_8;
	        transformationBytes[StringDecryptorCore.intConstants[8]] = (byte)StringDecryptorCore.intConstants[15];
	        transformationBytes[StringDecryptorCore.intConstants[6]] = (byte)StringDecryptorCore.intConstants[16];
	        byte[] bytes = new byte[StringDecryptorCore.intConstants[6]];
	        transformationBytes[StringDecryptorCore.intConstants[7]] = (byte)StringDecryptorCore.intConstants[17];
	        bytes[StringDecryptorCore.intConstants[1]] = (byte)StringDecryptorCore.intConstants[9];
	        bytes[StringDecryptorCore.intConstants[2]] = (byte)StringDecryptorCore.intConstants[10];
	        transformationBytes[StringDecryptorCore.intConstants[18]] = (byte)StringDecryptorCore.intConstants[19];
	        transformationBytes[StringDecryptorCore.intConstants[20]] = (byte)StringDecryptorCore.intConstants[21];
	        new String(bytes, charset);
	        bytes[StringDecryptorCore.intConstants[0]] = (byte)StringDecryptorCore.intConstants[11];
			String digestAlgorithm = new String(bytes, charset);
	        transformationBytes[StringDecryptorCore.intConstants[1]] = (byte)StringDecryptorCore.intConstants[22];
	        transformationBytes[StringDecryptorCore.intConstants[0]] = (byte)StringDecryptorCore.intConstants[23];
	        transformationBytes[StringDecryptorCore.intConstants[2]] = (byte)StringDecryptorCore.intConstants[24];
	        String transformation = new String(transformationBytes, charset);
	        SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance(digestAlgorithm).digest((caller + sel).getBytes(charset)), transformation);
	        Cipher cipher = Cipher.getInstance(transformation);
	        cipher.init(StringDecryptorCore.intConstants[2], secretKeySpec);
	        String payload = string;
			int length = string.length();
	        char[] digitChars = new char[StringDecryptorCore.intConstants[2]];
	        digitChars[StringDecryptorCore.intConstants[0]] = (char)StringDecryptorCore.intConstants[25];
	        digitChars[StringDecryptorCore.intConstants[1]] = (char)StringDecryptorCore.intConstants[26];
	        String digits = new String(digitChars);
	        int marker = StringDecryptorCore.intConstants[27];
	        // the marker character decides how many trailing digits hold the offset
	        int checkSum;
	        if (payload.charAt(length + (length * StringDecryptorCore.intConstants[3])) == (char)(StringDecryptorCore.intConstants[28] / (Integer.parseInt(digits) + StringDecryptorCore.intConstants[1]) * StringDecryptorCore.intConstants[29] + StringDecryptorCore.intConstants[30]) + marker) {
	            checkSum = StringDecryptorCore.intConstants[1];
	            "".length();
	            if (-LengthProbeC.decodeOffset127("", (byte)32, 67).length() != -LengthProbeK.decodeFlag("", (byte)32, 70).length()) {
	                return null;
	            }
	        } else {
	            checkSum = StringDecryptorCore.intConstants[0];
	        }
	        int longTail = StringDecryptorCore.intConstants[2];
	        int shortTail = longTail - StringDecryptorCore.intConstants[1];
	        int fullLength = payload.length();
			int tail;
			if (checkSum != 0) {
			    tail = longTail;
			    "".length();
			    if (-ByteTextHelper.decodeShifted("", (byte)32, 68).length() >= 0) {
			        return null;
			    }
			} else {
			    tail = shortTail;
			}
	        String signature = payload.substring(fullLength - tail);
	        int payloadLength = Integer.parseInt(signature);
	        double filler = 25.6737373474;
	        payload = payload.substring(payloadLength);
	        string.length();
	        int offset = StringDecryptorCore.intConstants[1];
	        int trimmedLength = payload.length();
	        int trimmedTail;
	        if (checkSum != 0) {
	            trimmedTail = longTail;
	            "".length();
	            if ((0x85 ^ 0x81) <= 0) {
	                return null;
	            }
	        } else {
	            trimmedTail = shortTail;
	        }
	        String payloadB64 = payload.substring(offset, trimmedLength - trimmedTail);
	        byte[] payloadBytes = payloadB64.getBytes(charset);
			return new String(cipher.doFinal(Base64.getDecoder().decode(payloadBytes)), charset);
	    } catch (Exception exception) {
	        exception.printStackTrace();
	        return null;
	    }
	}

	private static void initConstants() {
		StringDecryptorCore.intConstants = new int[31];
		StringDecryptorCore.intConstants[0] = ((0x73 ^ 0x25 ^ (0x70 ^ 6)) & (8 + 26 - -36 + 95 ^ 111 + 18 - 13 + 17 ^ - PaddingHelperD.decodeCount("", (byte)64, 65).length()));
		StringDecryptorCore.intConstants[1] = DelimiterProbeB.decodeAsciiAlt("", (byte)64, 65).length();
		StringDecryptorCore.intConstants[2] = PaddingHelperD.decodeCountAlt("", (byte)64, 67).length();
		StringDecryptorCore.intConstants[3] = - StringCodecR.decodeLow("", (byte)64, 65).length();
		StringDecryptorCore.intConstants[4] = 0x8c ^ 0xaa;
		StringDecryptorCore.intConstants[5] = 115 + 14 - 28 + 39 + (94 + 117 - 76 + 4) - (117 + 8 - -32 + 84) + (127 + 120 - 225 + 107);
		StringDecryptorCore.intConstants[6] = LengthProbeK.decodeSize("", (byte)64, 68).length();
		StringDecryptorCore.intConstants[7] = 0xbf ^ 0x88 ^ (0x80 ^ 0xb3);
		StringDecryptorCore.intConstants[8] = 0x44 ^ 0x41;
		StringDecryptorCore.intConstants[9] = 66 + 167 - 36 + 28 ^ 21 + 149 - 128 + 123;
		StringDecryptorCore.intConstants[10] = 77 + 176 - 218 + 151 ^ 107 + 60 - 157 + 133;
		StringDecryptorCore.intConstants[11] = 0x49 ^ 4;
		StringDecryptorCore.intConstants[12] = 0xdf ^ 0x85 ^ (0xf ^ 6);
		StringDecryptorCore.intConstants[13] = 0xd7 ^ 0x92;
		StringDecryptorCore.intConstants[14] = 0x9c ^ 0x94;
		StringDecryptorCore.intConstants[15] = 0x2e ^ 0x47;
		StringDecryptorCore.intConstants[16] = LengthProbeC.decodeOffset127("", (byte)64, 67).length() ^ (0xfd ^ 0x89);
		StringDecryptorCore.intConstants[17] = 0xe0 ^ 0x86;
		StringDecryptorCore.intConstants[18] = 0x29 ^ 0x2f;
		StringDecryptorCore.intConstants[19] = 0x6d ^ 0x1e;
		StringDecryptorCore.intConstants[20] = 0xbe ^ 0xb9;
		StringDecryptorCore.intConstants[21] = 0xd1 ^ 0xb9;
		StringDecryptorCore.intConstants[22] = 0xd6 ^ 0xa4 ^ (0x19 ^ 7);
		StringDecryptorCore.intConstants[23] = 0x76 ^ 0x34;
		StringDecryptorCore.intConstants[24] = 0xae ^ 0xc1;
		StringDecryptorCore.intConstants[25] = 0x92 ^ 0xa0;
		StringDecryptorCore.intConstants[26] = 0x48 ^ 0 ^ (2 ^ 0x73);
		StringDecryptorCore.intConstants[27] = 0x39 ^ 0xe;
		StringDecryptorCore.intConstants[28] = 0x72 ^ 0x45 ^ (0x32 ^ 0x39);
		StringDecryptorCore.intConstants[29] = 0x60 ^ 0x6a;
		StringDecryptorCore.intConstants[30] = 0xce ^ 0xc7;
	}

}
