package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LegacyStringDecryptor3 {
    static String[] decryptedStrings;
    static int[] intConstants;
    static String[] nameParts;


	private static String[] stringTable;
	private static int[] numberTable;
	private static String[] partTable;

	private static void initFileParts() {
		String fileName = new Exception().getStackTrace()[LegacyStringDecryptor3.intConstants[0]].getFileName();
		LegacyStringDecryptor3.nameParts = fileName.substring(fileName.indexOf(ByteTextHelper.decode("", (byte)31, 65)) + LegacyStringDecryptor3.intConstants[1], fileName.lastIndexOf(PaddingHelperA.decodeShiftCjk1212("", (byte)31, 71))).split(LengthProbeJ.decodeDelimiter("", (byte)31, 70));
	}

	public static String decryptString(String string, String sel, long caller) {
		try {
		    StackTraceElement element = Thread.currentThread().getStackTrace()[LegacyStringDecryptor3.intConstants[2]];
		    element.getLineNumber();
		    String className = element.getClassName();
		    long caller2 = caller;
	        int length = string.length() % LegacyStringDecryptor3.intConstants[8];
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
	        int n = LegacyStringDecryptor3.intConstants[3];
	        char[] chars = string.toCharArray();
	        for (int index = LegacyStringDecryptor3.intConstants[0]; index < chars.length; index++) {
	            array[++n] = (char)(chars[index] ^ n ^ caller);
	            "".length();
	            if (LengthProbeJ.decodeCheck("", (byte)85, 67).length() < 0) {
	                return null;
	            }
	        }
	        Charset charset = StandardCharsets.UTF_8;
	        byte[] digestBytes = new byte[LegacyStringDecryptor3.intConstants[6]];
	        digestBytes[LegacyStringDecryptor3.intConstants[1]] = (byte)LegacyStringDecryptor3.intConstants[9];
	        digestBytes[LegacyStringDecryptor3.intConstants[2]] = (byte)LegacyStringDecryptor3.intConstants[10];
	        new String(digestBytes, charset);
	        String fromBase64 = new String(array);
	        digestBytes[LegacyStringDecryptor3.intConstants[0]] = (byte)LegacyStringDecryptor3.intConstants[11];
	        String digestAlgorithm = new String(digestBytes, charset);
	        byte[] algorithmBytes = new byte[LegacyStringDecryptor3.intConstants[6]];
	        algorithmBytes[LegacyStringDecryptor3.intConstants[2]] = (byte)LegacyStringDecryptor3.intConstants[12];
	        algorithmBytes[LegacyStringDecryptor3.intConstants[0]] = (byte)LegacyStringDecryptor3.intConstants[9];
	        algorithmBytes[LegacyStringDecryptor3.intConstants[1]] = (byte)LegacyStringDecryptor3.intConstants[13];
	        String algorithm = new String(algorithmBytes, charset);
	        SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestAlgorithm).digest((caller2 + sel).getBytes(charset)), LegacyStringDecryptor3.intConstants[14]), algorithm);
	        Cipher instance = Cipher.getInstance(algorithm);
	        instance.init(LegacyStringDecryptor3.intConstants[2], key);
	        return new String(instance.doFinal(Base64.getDecoder().decode(fromBase64.getBytes(charset))), charset);
	    }
	    catch (Exception ex) {
	        ex.printStackTrace();
	        return null;
	    }
	}

	private static void initStrings() {
		LegacyStringDecryptor3.decryptedStrings = new String[LegacyStringDecryptor3.intConstants[6]];
		LegacyStringDecryptor3.decryptedStrings[LegacyStringDecryptor3.intConstants[0]] = LegacyStringDecryptor3.decryptWithCallerKey(LegacyStringDecryptor3.nameParts[LegacyStringDecryptor3.intConstants[0]], LegacyStringDecryptor3.nameParts[LegacyStringDecryptor3.intConstants[1]], 5202801500221426721L);
		LegacyStringDecryptor3.decryptedStrings[LegacyStringDecryptor3.intConstants[1]] = LegacyStringDecryptor3.decryptWithCallerKey(LegacyStringDecryptor3.nameParts[LegacyStringDecryptor3.intConstants[2]], LegacyStringDecryptor3.nameParts[LegacyStringDecryptor3.intConstants[6]], 2971572165379415087L);
		LegacyStringDecryptor3.decryptedStrings[LegacyStringDecryptor3.intConstants[2]] = LegacyStringDecryptor3.decryptAes(LegacyStringDecryptor3.nameParts[LegacyStringDecryptor3.intConstants[7]], LegacyStringDecryptor3.nameParts[LegacyStringDecryptor3.intConstants[8]], 2882191990818338918L);
		LegacyStringDecryptor3.nameParts = null;
	}

	public static String decryptBlock(String string, String sel, long caller) {
	    try {
	        byte[] transformationBytes = new byte[LegacyStringDecryptor3.intConstants[14]];
	        Charset charset = StandardCharsets.UTF_8;
	        transformationBytes[LegacyStringDecryptor3.intConstants[8]] = (byte)LegacyStringDecryptor3.intConstants[15];
	        transformationBytes[LegacyStringDecryptor3.intConstants[6]] = (byte)LegacyStringDecryptor3.intConstants[16];
	        byte[] bytes = new byte[LegacyStringDecryptor3.intConstants[6]];
	        transformationBytes[LegacyStringDecryptor3.intConstants[7]] = (byte)LegacyStringDecryptor3.intConstants[17];
	        bytes[LegacyStringDecryptor3.intConstants[1]] = (byte)LegacyStringDecryptor3.intConstants[9];
	        bytes[LegacyStringDecryptor3.intConstants[2]] = (byte)LegacyStringDecryptor3.intConstants[10];
	        transformationBytes[LegacyStringDecryptor3.intConstants[18]] = (byte)LegacyStringDecryptor3.intConstants[19];
	        transformationBytes[LegacyStringDecryptor3.intConstants[20]] = (byte)LegacyStringDecryptor3.intConstants[21];
	        new String(bytes, charset);
	        bytes[LegacyStringDecryptor3.intConstants[0]] = (byte)LegacyStringDecryptor3.intConstants[11];
			String digestAlgorithm = new String(bytes, charset);
	        transformationBytes[LegacyStringDecryptor3.intConstants[1]] = (byte)LegacyStringDecryptor3.intConstants[22];
	        transformationBytes[LegacyStringDecryptor3.intConstants[0]] = (byte)LegacyStringDecryptor3.intConstants[23];
	        transformationBytes[LegacyStringDecryptor3.intConstants[2]] = (byte)LegacyStringDecryptor3.intConstants[24];
	        String transformation = new String(transformationBytes, charset);
	        SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance(digestAlgorithm).digest((caller + sel).getBytes(charset)), transformation);
	        Cipher cipher = Cipher.getInstance(transformation);
	        cipher.init(LegacyStringDecryptor3.intConstants[2], secretKeySpec);
	        String payload = string;
			int length = string.length();
	        char[] digitChars = new char[LegacyStringDecryptor3.intConstants[2]];
	        digitChars[LegacyStringDecryptor3.intConstants[0]] = (char)LegacyStringDecryptor3.intConstants[25];
	        digitChars[LegacyStringDecryptor3.intConstants[1]] = (char)LegacyStringDecryptor3.intConstants[26];
	        String digits = new String(digitChars);
	        int marker = LegacyStringDecryptor3.intConstants[27];
	        // the marker character decides how many trailing digits hold the offset
	        int checkSum;
	        if (payload.charAt(length + (length * LegacyStringDecryptor3.intConstants[3])) == (char)(LegacyStringDecryptor3.intConstants[28] / (Integer.parseInt(digits) + LegacyStringDecryptor3.intConstants[1]) * LegacyStringDecryptor3.intConstants[29] + LegacyStringDecryptor3.intConstants[30]) + marker) {
	            checkSum = LegacyStringDecryptor3.intConstants[1];
	            "".length();
	            if (-LengthProbeC.decodeOffset127("", (byte)32, 67).length() != -LengthProbeK.decodeFlag("", (byte)32, 70).length()) {
	                return null;
	            }
	        } else {
	            checkSum = LegacyStringDecryptor3.intConstants[0];
	        }
	        int longTail = LegacyStringDecryptor3.intConstants[2];
	        int shortTail = longTail - LegacyStringDecryptor3.intConstants[1];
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
	        int offset = LegacyStringDecryptor3.intConstants[1];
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
		LegacyStringDecryptor3.intConstants = new int[31];
		LegacyStringDecryptor3.intConstants[0] = ((0x73 ^ 0x25 ^ (0x70 ^ 6)) & (8 + 26 - -36 + 95 ^ 111 + 18 - 13 + 17 ^ - PaddingHelperD.decodeCount("", (byte)64, 65).length()));
		LegacyStringDecryptor3.intConstants[1] = DelimiterProbeB.decodeAsciiAlt("", (byte)64, 65).length();
		LegacyStringDecryptor3.intConstants[2] = PaddingHelperD.decodeCountAlt("", (byte)64, 67).length();
		LegacyStringDecryptor3.intConstants[3] = - StringCodecR.decodeLow("", (byte)64, 65).length();
		LegacyStringDecryptor3.intConstants[4] = 0x8c ^ 0xaa;
		LegacyStringDecryptor3.intConstants[5] = 115 + 14 - 28 + 39 + (94 + 117 - 76 + 4) - (117 + 8 - -32 + 84) + (127 + 120 - 225 + 107);
		LegacyStringDecryptor3.intConstants[6] = LengthProbeK.decodeSize("", (byte)64, 68).length();
		LegacyStringDecryptor3.intConstants[7] = 0xbf ^ 0x88 ^ (0x80 ^ 0xb3);
		LegacyStringDecryptor3.intConstants[8] = 0x44 ^ 0x41;
		LegacyStringDecryptor3.intConstants[9] = 66 + 167 - 36 + 28 ^ 21 + 149 - 128 + 123;
		LegacyStringDecryptor3.intConstants[10] = 77 + 176 - 218 + 151 ^ 107 + 60 - 157 + 133;
		LegacyStringDecryptor3.intConstants[11] = 0x49 ^ 4;
		LegacyStringDecryptor3.intConstants[12] = 0xdf ^ 0x85 ^ (0xf ^ 6);
		LegacyStringDecryptor3.intConstants[13] = 0xd7 ^ 0x92;
		LegacyStringDecryptor3.intConstants[14] = 0x9c ^ 0x94;
		LegacyStringDecryptor3.intConstants[15] = 0x2e ^ 0x47;
		LegacyStringDecryptor3.intConstants[16] = LengthProbeC.decodeOffset127("", (byte)64, 67).length() ^ (0xfd ^ 0x89);
		LegacyStringDecryptor3.intConstants[17] = 0xe0 ^ 0x86;
		LegacyStringDecryptor3.intConstants[18] = 0x29 ^ 0x2f;
		LegacyStringDecryptor3.intConstants[19] = 0x6d ^ 0x1e;
		LegacyStringDecryptor3.intConstants[20] = 0xbe ^ 0xb9;
		LegacyStringDecryptor3.intConstants[21] = 0xd1 ^ 0xb9;
		LegacyStringDecryptor3.intConstants[22] = 0xd6 ^ 0xa4 ^ (0x19 ^ 7);
		LegacyStringDecryptor3.intConstants[23] = 0x76 ^ 0x34;
		LegacyStringDecryptor3.intConstants[24] = 0xae ^ 0xc1;
		LegacyStringDecryptor3.intConstants[25] = 0x92 ^ 0xa0;
		LegacyStringDecryptor3.intConstants[26] = 0x48 ^ 0 ^ (2 ^ 0x73);
		LegacyStringDecryptor3.intConstants[27] = 0x39 ^ 0xe;
		LegacyStringDecryptor3.intConstants[28] = 0x72 ^ 0x45 ^ (0x32 ^ 0x39);
		LegacyStringDecryptor3.intConstants[29] = 0x60 ^ 0x6a;
		LegacyStringDecryptor3.intConstants[30] = 0xce ^ 0xc7;
	}

    // body held in no piece: hands its text back unchanged (no decoder)
    private static String decryptWithCallerKey(String encoded, String key, long seed) {
        return encoded;
    }

    // body held in no piece: hands its text back unchanged (no decoder)
    private static String decryptAes(String encoded, String key, long seed) {
        return encoded;
    }
}
