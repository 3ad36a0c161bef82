/*
 * Provides static helpers that Base64-encode and -decode bytes and strings, plus two routines that
 * turn a scrambled string back into plain text. The helpers log failures through
 * LegacyChatMessenger and return null instead of throwing. Both decrypt routines hash a seed and a
 * key string with a MessageDigest to get a key for a JCE Cipher. They print the stack trace and
 * return null on any failure. Every method reads sizes, positions and byte values from
 * intConstants, so initConstants must run before any of them, or the first table access throws
 * NullPointerException.
 */
package com.prisarel.chat;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StringCipher4 {
    /**
     * Set by initFileName to the pieces of a stack frame's source file name, taken between two
     * markers.
     */
    static String[] fileParts;
    /**
     * Index table shared by all methods, null until initConstants fills it.
     */
    static int[] intConstants;
    /**
     * Log messages for the Base64 helpers, picked by intConstants indices.
     */
    static String[] strings;


  private static String[] cachedNamesA;
  private static String[] cachedNamesB;

  /**
   * Returns the Base64 text of the bytes, built as a String in the default charset. Null input
   * gives null, and an encoder failure is logged and also gives null.
   */
  public static String encodeBase64(byte[] arg) {
    if (arg != null) try {
      return new String(Base64.getEncoder().encode(arg));
    } catch (Exception ex) {
      LegacyChatMessenger.logException(StringCipher4.strings[StringCipher4.intConstants[3]], ex);
    } else return null;
    return null;
  }

  /**
   * Malformed Base64 makes the decoder throw IllegalArgumentException, which is logged and turned
   * into a null result.
   */
  public static byte[] decodeBase64(byte[] arg) {
    if (arg != null) try {
      return Base64.getDecoder().decode(arg);
    } catch (Exception ex) {
      LegacyChatMessenger.logException(StringCipher4.strings[StringCipher4.intConstants[1]], ex);
    } else return null;
    return null;
  }

  /**
   * Treats the argument as Base64 text and returns the decoded bytes as a default-charset string,
   * so "aGk=" yields "hi". If decodeBase64 returns null, building the String throws, and that is
   * logged here and returned as null.
   */
  public static String encodeString(String arg) {
    if (arg != null) try {
      return new String(StringCipher4.decodeBase64(arg.getBytes()));
    } catch (Exception ex) {
      LegacyChatMessenger.logException(StringCipher4.strings[StringCipher4.intConstants[0]], ex);
    } else return null;
    return null;
  }

  /**
   * Base64-encodes the string's default-charset bytes, so "hi" yields "aGk=".
   */
  public static String decodeString(String arg) {
    if (arg != null) try {
      return StringCipher4.encodeBase64(arg.getBytes());
    } catch (Exception ex) {
      LegacyChatMessenger.logException(StringCipher4.strings[StringCipher4.intConstants[2]], ex);
    } else return null;
    return null;
  }

  /**
   * Takes the file name of the stack frame at table index 0 of a fresh exception. It keeps the
   * text after the first marker, shifted by intConstants[1], up to the last marker, then splits
   * it. The markers come from decoder helper calls.
   */
  private static void initFileName() {
    String fileName = new Exception().getStackTrace()[StringCipher4.intConstants[0]].getFileName();
    StringCipher4.fileParts = fileName
        .substring(fileName.indexOf(StringShiftDecoder2.decodeOffset127Alt("", (byte) 85, 67))
            + StringCipher4.intConstants[1],
            fileName.lastIndexOf(LegacyStringDecoder6.decodeShiftCjk1212("", (byte) 85, 71)))
        .split(LegacyStringDecoder.decodeAscii("", (byte) 85, 67));
  }

  /**
   * Fills all 29 slots. Several slots are lengths of strings returned by decoder helpers, so those
   * values depend on what the helpers return.
   */
  private static void initConstants() {
    StringCipher4.intConstants = new int[29];
    StringCipher4.intConstants[0] = (0x13 ^ 0x43) & ~(0xda ^ 0x8a);
    StringCipher4.intConstants[1] = StringDecoderE.decodeShift1212("", (byte) 11, 70).length();
    StringCipher4.intConstants[2] = LengthProbeD.decodeShift1212("", (byte) 11, 70)
        .length();
    StringCipher4.intConstants[3] = StringDecoder20.decodeOffset1212("", (byte) 11, 71).length();
    StringCipher4.intConstants[4] = 0x3e ^ 0x3a;
    StringCipher4.intConstants[5] = 0xc6 ^ 0xc3;
    StringCipher4.intConstants[6] = 0xcf ^ 0x9b ^ (0xc9 ^ 0x9b);
    StringCipher4.intConstants[7] = 0x9f ^ 0x98;
    StringCipher4.intConstants[8] = -(LegacyStringDecoder3
        .decodeShift949("", (byte) 11, 68).length());
    StringCipher4.intConstants[9] = 0x3b ^ 0x7f;
    StringCipher4.intConstants[10] = 0xa3 ^ 0x96;
    StringCipher4.intConstants[11] = 0x4d ^ 0x2e ^ (0x92 ^ 0xbc);
    StringCipher4.intConstants[12] = 0x33 ^ 0x60;
    StringCipher4.intConstants[13] = 0 ^ 0x6c ^ (0xeb ^ 0xc2);
    StringCipher4.intConstants[14] = 0x33 ^ 0x4f ^ (0xe7 ^ 0x93);
    StringCipher4.intConstants[15] = 62 + 39 - -97 + 57 ^ 0 + 56 - -10 + 84;
    StringCipher4.intConstants[16] = 0x1e ^ 0x4f ^ (0x43 ^ 0x65);
    StringCipher4.intConstants[17] = 0x46 ^ 0x20;
    StringCipher4.intConstants[18] = 0xb2 ^ 0x95 ^ (0x42 ^ 0x16);
    StringCipher4.intConstants[19] = 0x38 ^ 0x50;
    StringCipher4.intConstants[20] = 0x2d ^ 0x42 ^ PaddingHelperC
        .decodeShift127("", (byte) 11, 67).length();
    StringCipher4.intConstants[21] = 179 + 62 - 64 + 68 ^ 147 + 162 - 258 + 132;
    StringCipher4.intConstants[22] = 0x74 ^ 0x1b;
    StringCipher4.intConstants[23] = 0x70 ^ 0x42;
    StringCipher4.intConstants[24] = 0x77 ^ 0x25 ^ (0xde ^ 0xb5);
    StringCipher4.intConstants[25] = 0x98 ^ 0xaf;
    StringCipher4.intConstants[26] = 36 + 23 - 19 + 96 ^ 57 + 47 - 0 + 76;
    StringCipher4.intConstants[27] = 0xa5 ^ 0xaf;
    StringCipher4.intConstants[28] = 0x6b ^ 0x3f ^ (7 ^ 0x5a);
  }

  /**
   * Rebuilds Base64 text by XORing each character with its position and a seed mixed with the
   * calling class's name, then decrypts it. The caller is read from the current thread's stack
   * trace, so the same input gives the right text only when called from the same class. Returns
   * null on any exception or when a helper length check fails.
   */
  public static String decryptWithClassName(String encrypted, String key, long seed) {
    try {
      StackTraceElement caller = Thread.currentThread().getStackTrace()[StringCipher4.intConstants[2]];
      int lineNumber = caller.getLineNumber();
      String className = caller.getClassName();
      long tempSeed = seed;
      long baseSeed = seed;
      int moduloValue = encrypted.length() % StringCipher4.intConstants[5];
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
      // The index is pre-incremented before each store, so its start value from the table sits one
      // below the first character's slot. The same index is also XORed into that character.
      int index = StringCipher4.intConstants[8];
      for (char ch : encrypted.toCharArray()) {
        // The int index and long seed are XORed and then cast to char, so only the low 16 bits of
        // the seed affect each character.
        encryptedChars[++index] = (char) (ch ^ index ^ tempSeed);
        if (ShiftStringDecoder.decode("", (byte) 44, 70).length() != AltLowShiftDecoder
            .decodeShiftAlt1212("", (byte) 44, 71)
            .length())
          return null;
      }
      String encryptedText = new String(encryptedChars);
      // The digest and cipher algorithm names are assembled byte by byte from table values and
      // decoded as UTF-8.
      byte[] b1 = new byte[StringCipher4.intConstants[3]];
      b1[StringCipher4.intConstants[1]] = (byte) StringCipher4.intConstants[9];
      b1[StringCipher4.intConstants[2]] = (byte) StringCipher4.intConstants[10];
      new String(b1, StandardCharsets.UTF_8);
      b1[StringCipher4.intConstants[0]] = (byte) StringCipher4.intConstants[11];
      String messageDigestAlgorithm = new String(b1, StandardCharsets.UTF_8);
      byte[] b2 = new byte[StringCipher4.intConstants[3]];
      b2[StringCipher4.intConstants[2]] = (byte) StringCipher4.intConstants[12];
      b2[StringCipher4.intConstants[0]] = (byte) StringCipher4.intConstants[9];
      b2[StringCipher4.intConstants[1]] = (byte) StringCipher4.intConstants[13];
      String algorithm = new String(b2, StandardCharsets.UTF_8);
      MessageDigest digest = MessageDigest.getInstance(messageDigestAlgorithm);
      // the key comes from the original seed, not the one mixed with the class name
      byte[] keyBytes = digest.digest((baseSeed + key).getBytes(StandardCharsets.UTF_8));
      // The digest output is cut to a length from the table before it becomes the key.
      SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(keyBytes, StringCipher4.intConstants[14]),
          algorithm);
      Cipher cipher = Cipher.getInstance(algorithm);
      // The cipher mode passed to init is taken from the table.
      cipher.init(StringCipher4.intConstants[2], secretKey);
      // A wrong key or corrupt data makes doFinal throw, which ends in the catch below and a null
      // result.
      return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))),
          StandardCharsets.UTF_8);
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * Expects a layout of leading filler, then the Base64 ciphertext, then trailing digits that give
   * the filler length. The last character decides how many trailing digits there are. The key is
   * the full digest of the seed and key, with no truncation.
   */
  public static String decryptEmbedded(String encrypted, String key, long embeddedSeed) {
    try {
      byte[] b1 = new byte[StringCipher4.intConstants[14]];
      b1[StringCipher4.intConstants[5]] = (byte) StringCipher4.intConstants[15];
      b1[StringCipher4.intConstants[3]] = (byte) StringCipher4.intConstants[16];
      byte[] b2 = new byte[StringCipher4.intConstants[3]];
      b1[StringCipher4.intConstants[4]] = (byte) StringCipher4.intConstants[17];
      b2[StringCipher4.intConstants[1]] = (byte) StringCipher4.intConstants[9];
      b2[StringCipher4.intConstants[2]] = (byte) StringCipher4.intConstants[10];
      b1[StringCipher4.intConstants[6]] = (byte) StringCipher4.intConstants[18];
      b1[StringCipher4.intConstants[7]] = (byte) StringCipher4.intConstants[19];
      new String(b2, StandardCharsets.UTF_8);
      b2[StringCipher4.intConstants[0]] = (byte) StringCipher4.intConstants[11];
      String messageDigestAlgorithm = new String(b2, StandardCharsets.UTF_8);
      b1[StringCipher4.intConstants[1]] = (byte) StringCipher4.intConstants[20];
      b1[StringCipher4.intConstants[0]] = (byte) StringCipher4.intConstants[21];
      b1[StringCipher4.intConstants[2]] = (byte) StringCipher4.intConstants[22];
      String algorithm = new String(b1, StandardCharsets.UTF_8);
      MessageDigest digest = MessageDigest.getInstance(messageDigestAlgorithm);
      // The long turns into decimal text before the key is appended, so seed 42 and key "k" hash
      // the string "42k".
      byte[] keyBytes = digest.digest((embeddedSeed + key).getBytes(StandardCharsets.UTF_8));
      SecretKeySpec secretKey = new SecretKeySpec(keyBytes, algorithm);
      Cipher cipher = Cipher.getInstance(algorithm);
      cipher.init(StringCipher4.intConstants[2], secretKey);
      int length = encrypted.length();
      // Two table characters form a digit string that is parsed as an int in the indicator test
      // below.
      char[] digits = new char[StringCipher4.intConstants[2]];
      digits[StringCipher4.intConstants[0]] = (char) StringCipher4.intConstants[23];
      digits[StringCipher4.intConstants[1]] = (char) StringCipher4.intConstants[24];
      String digitSequence = new String(digits);
      int codeBias = StringCipher4.intConstants[25];
      // the last character tells how many trailing digits hold the prefix length
      char lengthIndicatorChar = encrypted.charAt(length + length * StringCipher4.intConstants[8]);
      int operationFlag;
      // If the last character equals a value computed from table entries plus codeBias, the longer
      // suffix width is used. Otherwise the width is shorter by intConstants[1].
      if (lengthIndicatorChar
          == (char) (StringCipher4.intConstants[26] / (Integer.parseInt(digitSequence) + StringCipher4.intConstants[1])
          * StringCipher4.intConstants[27] + StringCipher4.intConstants[28]) + codeBias) {
        operationFlag = StringCipher4.intConstants[1];
        if (-OffsetStringDecoder.decode("", (byte) 112, 69).length() >= 0)
          return null;
      } else {
        operationFlag = StringCipher4.intConstants[0];
      }
      String numericSuffix = encrypted
          .substring(encrypted.length() - (operationFlag != 0 ? StringCipher4.intConstants[2]
              : StringCipher4.intConstants[2] - StringCipher4.intConstants[1]));
      // Non-digit suffix text makes parseInt throw NumberFormatException, so the method returns
      // null.
      int numericValue = Integer.parseInt(numericSuffix);
      // Drops as many leading characters as the suffix number says. The trailing digits stay, so
      // the next line strips them again along with a leading character.
      encrypted = encrypted.substring(numericValue);
      String dataPart = encrypted.substring(StringCipher4.intConstants[1],
          encrypted.length() - (operationFlag != 0 ? StringCipher4.intConstants[2] : StringCipher4.intConstants[2]
              - StringCipher4.intConstants[1]));
      byte[] encryptedData = dataPart.getBytes(StandardCharsets.UTF_8);
      // The ciphertext is Base64-decoded, decrypted and read as UTF-8.
      return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedData)), StandardCharsets.UTF_8);
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }
}
