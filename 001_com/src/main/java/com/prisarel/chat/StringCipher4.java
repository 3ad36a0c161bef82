package com.prisarel.chat;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StringCipher4 {

  private static String[] cachedNamesA;
  private static String[] cachedNamesB;

  public static String encodeBase64(byte[] arg) {
    if (arg != null) try {
      return new String(Base64.getEncoder().encode(arg));
    } catch (Exception ex) {
      ChatMessenger.logException(CryptoUtil.strings[CryptoUtil.intConstants[3]], ex);
    } else return null;
    return null;
  }

  public static byte[] decodeBase64(byte[] arg) {
    if (arg != null) try {
      return Base64.getDecoder().decode(arg);
    } catch (Exception ex) {
      ChatMessenger.logException(CryptoUtil.strings[CryptoUtil.intConstants[1]], ex);
    } else return null;
    return null;
  }

  public static String encodeString(String arg) {
    if (arg != null) try {
      return new String(CryptoUtil.decodeBase64(arg.getBytes()));
    } catch (Exception ex) {
      ChatMessenger.logException(CryptoUtil.strings[CryptoUtil.intConstants[0]], ex);
    } else return null;
    return null;
  }

  public static String decodeString(String arg) {
    if (arg != null) try {
      return CryptoUtil.encodeBase64(arg.getBytes());
    } catch (Exception ex) {
      ChatMessenger.logException(CryptoUtil.strings[CryptoUtil.intConstants[2]], ex);
    } else return null;
    return null;
  }

  private static void initFileName() {
    String fileName = new Exception().getStackTrace()[CryptoUtil.intConstants[0]].getFileName();
    CryptoUtil.fileParts = fileName
        .substring(fileName.indexOf(StringShiftDecoder2.decodeOffset127Alt("", (byte) 85, 67))
            + CryptoUtil.intConstants[1],
            fileName.lastIndexOf(StringDecoder6.decodeShiftCjk1212("", (byte) 85, 71)))
        .split(LegacyStringDecoder.decodeAscii("", (byte) 85, 67));
  }

  private static void initConstants() {
    CryptoUtil.intConstants = new int[29];
    CryptoUtil.intConstants[0] = (0x13 ^ 0x43) & ~(0xda ^ 0x8a);
    CryptoUtil.intConstants[1] = StringDecoderE.decodeShift1212("", (byte) 11, 70).length();
    CryptoUtil.intConstants[2] = LengthProbeD.decodeShift1212("", (byte) 11, 70)
        .length();
    CryptoUtil.intConstants[3] = StringDecoder20.decodeOffset1212("", (byte) 11, 71).length();
    CryptoUtil.intConstants[4] = 0x3e ^ 0x3a;
    CryptoUtil.intConstants[5] = 0xc6 ^ 0xc3;
    CryptoUtil.intConstants[6] = 0xcf ^ 0x9b ^ (0xc9 ^ 0x9b);
    CryptoUtil.intConstants[7] = 0x9f ^ 0x98;
    CryptoUtil.intConstants[8] = -(StringDecoder3
        .decodeShift949("", (byte) 11, 68).length());
    CryptoUtil.intConstants[9] = 0x3b ^ 0x7f;
    CryptoUtil.intConstants[10] = 0xa3 ^ 0x96;
    CryptoUtil.intConstants[11] = 0x4d ^ 0x2e ^ (0x92 ^ 0xbc);
    CryptoUtil.intConstants[12] = 0x33 ^ 0x60;
    CryptoUtil.intConstants[13] = 0 ^ 0x6c ^ (0xeb ^ 0xc2);
    CryptoUtil.intConstants[14] = 0x33 ^ 0x4f ^ (0xe7 ^ 0x93);
    CryptoUtil.intConstants[15] = 62 + 39 - -97 + 57 ^ 0 + 56 - -10 + 84;
    CryptoUtil.intConstants[16] = 0x1e ^ 0x4f ^ (0x43 ^ 0x65);
    CryptoUtil.intConstants[17] = 0x46 ^ 0x20;
    CryptoUtil.intConstants[18] = 0xb2 ^ 0x95 ^ (0x42 ^ 0x16);
    CryptoUtil.intConstants[19] = 0x38 ^ 0x50;
    CryptoUtil.intConstants[20] = 0x2d ^ 0x42 ^ PaddingHelperC
        .decodeShift127("", (byte) 11, 67).length();
    CryptoUtil.intConstants[21] = 179 + 62 - 64 + 68 ^ 147 + 162 - 258 + 132;
    CryptoUtil.intConstants[22] = 0x74 ^ 0x1b;
    CryptoUtil.intConstants[23] = 0x70 ^ 0x42;
    CryptoUtil.intConstants[24] = 0x77 ^ 0x25 ^ (0xde ^ 0xb5);
    CryptoUtil.intConstants[25] = 0x98 ^ 0xaf;
    CryptoUtil.intConstants[26] = 36 + 23 - 19 + 96 ^ 57 + 47 - 0 + 76;
    CryptoUtil.intConstants[27] = 0xa5 ^ 0xaf;
    CryptoUtil.intConstants[28] = 0x6b ^ 0x3f ^ (7 ^ 0x5a);
  }

  public static String decryptWithClassName(String encrypted, String key, long seed) {
    try {
      StackTraceElement caller = Thread.currentThread().getStackTrace()[CryptoUtil.intConstants[2]];
      int lineNumber = caller.getLineNumber();
      String className = caller.getClassName();
      long tempSeed = seed;
      long baseSeed = seed;
      int moduloValue = encrypted.length() % CryptoUtil.intConstants[5];
      String safeClassName;
      if (className != null) {
        safeClassName = className;
        if (LengthProbeG.decodeShift127Alt("", (byte) 44, 67).length() < ((148 + 148 - 204
            + 69 ^ 6 + 72 - 71 + 177) & (0xaf ^ 0x98 ^ (0xbf ^ 0x91)
            ^ -PaddingHelperC.decodeShift1212("", (byte) 44, 70).length())))
          return null;
      } else {
        safeClassName = "";
      }
      // the seed that unscrambles the characters also depends on the caller's class name
      tempSeed = baseSeed ^ (moduloValue + safeClassName.hashCode());
      char[] encryptedChars = new char[encrypted.length()];
      int index = CryptoUtil.intConstants[8];
      for (char ch : encrypted.toCharArray()) {
        encryptedChars[++index] = (char) (ch ^ index ^ tempSeed);
        if (ShiftStringDecoder.decode("", (byte) 44, 70).length() != AltLowShiftDecoder
            .decodeShiftAlt1212("", (byte) 44, 71)
            .length())
          return null;
      }
      String encryptedText = new String(encryptedChars);
      byte[] b1 = new byte[CryptoUtil.intConstants[3]];
      b1[CryptoUtil.intConstants[1]] = (byte) CryptoUtil.intConstants[9];
      b1[CryptoUtil.intConstants[2]] = (byte) CryptoUtil.intConstants[10];
      new String(b1, StandardCharsets.UTF_8);
      b1[CryptoUtil.intConstants[0]] = (byte) CryptoUtil.intConstants[11];
      String messageDigestAlgorithm = new String(b1, StandardCharsets.UTF_8);
      byte[] b2 = new byte[CryptoUtil.intConstants[3]];
      b2[CryptoUtil.intConstants[2]] = (byte) CryptoUtil.intConstants[12];
      b2[CryptoUtil.intConstants[0]] = (byte) CryptoUtil.intConstants[9];
      b2[CryptoUtil.intConstants[1]] = (byte) CryptoUtil.intConstants[13];
      String algorithm = new String(b2, StandardCharsets.UTF_8);
      MessageDigest digest = MessageDigest.getInstance(messageDigestAlgorithm);
      // the key comes from the original seed, not the one mixed with the class name
      byte[] keyBytes = digest.digest((baseSeed + key).getBytes(StandardCharsets.UTF_8));
      SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(keyBytes, CryptoUtil.intConstants[14]),
          algorithm);
      Cipher cipher = Cipher.getInstance(algorithm);
      cipher.init(CryptoUtil.intConstants[2], secretKey);
      return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))),
          StandardCharsets.UTF_8);
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  public static String decryptEmbedded(String encrypted, String key, long embeddedSeed) {
    try {
      byte[] b1 = new byte[CryptoUtil.intConstants[14]];
      b1[CryptoUtil.intConstants[5]] = (byte) CryptoUtil.intConstants[15];
      b1[CryptoUtil.intConstants[3]] = (byte) CryptoUtil.intConstants[16];
      byte[] b2 = new byte[CryptoUtil.intConstants[3]];
      b1[CryptoUtil.intConstants[4]] = (byte) CryptoUtil.intConstants[17];
      b2[CryptoUtil.intConstants[1]] = (byte) CryptoUtil.intConstants[9];
      b2[CryptoUtil.intConstants[2]] = (byte) CryptoUtil.intConstants[10];
      b1[CryptoUtil.intConstants[6]] = (byte) CryptoUtil.intConstants[18];
      b1[CryptoUtil.intConstants[7]] = (byte) CryptoUtil.intConstants[19];
      new String(b2, StandardCharsets.UTF_8);
      b2[CryptoUtil.intConstants[0]] = (byte) CryptoUtil.intConstants[11];
      String messageDigestAlgorithm = new String(b2, StandardCharsets.UTF_8);
      b1[CryptoUtil.intConstants[1]] = (byte) CryptoUtil.intConstants[20];
      b1[CryptoUtil.intConstants[0]] = (byte) CryptoUtil.intConstants[21];
      b1[CryptoUtil.intConstants[2]] = (byte) CryptoUtil.intConstants[22];
      String algorithm = new String(b1, StandardCharsets.UTF_8);
      MessageDigest digest = MessageDigest.getInstance(messageDigestAlgorithm);
      byte[] keyBytes = digest.digest((embeddedSeed + key).getBytes(StandardCharsets.UTF_8));
      SecretKeySpec secretKey = new SecretKeySpec(keyBytes, algorithm);
      Cipher cipher = Cipher.getInstance(algorithm);
      cipher.init(CryptoUtil.intConstants[2], secretKey);
      int length = encrypted.length();
      char[] digits = new char[CryptoUtil.intConstants[2]];
      digits[CryptoUtil.intConstants[0]] = (char) CryptoUtil.intConstants[23];
      digits[CryptoUtil.intConstants[1]] = (char) CryptoUtil.intConstants[24];
      String digitSequence = new String(digits);
      int codeBias = CryptoUtil.intConstants[25];
      // the last character tells how many trailing digits hold the prefix length
      char lengthIndicatorChar = encrypted.charAt(length + length * CryptoUtil.intConstants[8]);
      int operationFlag;
      if (lengthIndicatorChar
          == (char) (CryptoUtil.intConstants[26] / (Integer.parseInt(digitSequence) + CryptoUtil.intConstants[1])
          * CryptoUtil.intConstants[27] + CryptoUtil.intConstants[28]) + codeBias) {
        operationFlag = CryptoUtil.intConstants[1];
        if (-OffsetStringDecoder.decode("", (byte) 112, 69).length() >= 0)
          return null;
      } else {
        operationFlag = CryptoUtil.intConstants[0];
      }
      String numericSuffix = encrypted
          .substring(encrypted.length() - (operationFlag != 0 ? CryptoUtil.intConstants[2]
              : CryptoUtil.intConstants[2] - CryptoUtil.intConstants[1]));
      int numericValue = Integer.parseInt(numericSuffix);
      encrypted = encrypted.substring(numericValue);
      String dataPart = encrypted.substring(CryptoUtil.intConstants[1],
          encrypted.length() - (operationFlag != 0 ? CryptoUtil.intConstants[2] : CryptoUtil.intConstants[2]
              - CryptoUtil.intConstants[1]));
      byte[] encryptedData = dataPart.getBytes(StandardCharsets.UTF_8);
      return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedData)), StandardCharsets.UTF_8);
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }
}
