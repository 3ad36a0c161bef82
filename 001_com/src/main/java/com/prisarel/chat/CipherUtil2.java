/*
 * Decrypts a small table of strings at class load and uses them as the messages and format pieces
 * of digestHex. The static initializer's order matters: initConstants fills indexValues, which
 * every other method uses for sizes, positions and byte values. initFileNameParts then splits
 * encrypted fragments out of the class's source file name into stringPool, and initStringTable
 * decrypts them and clears the pool. Both decrypt methods hash a numeric seed joined with a
 * passphrase to get key bytes, Base64-decode the payload, run it through a Cipher and return null
 * after printing the stack trace on any failure.
 */
package com.prisarel.chat;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

public class CipherUtil2 {

  /**
   * Encrypted fragments taken from the file name; initStringTable reads eight entries and then
   * sets it to null, so it holds data only during class initialization.
   */
  private static String[] stringPool;
  /**
   * Decrypted strings read by digestHex; an entry is null when its decryption failed, because both
   * decrypt methods return null on error.
   */
  private static String[] lookupStrings;
  /**
   * Every array size, array index and byte value in this class is read from here, so changing one
   * entry changes behaviour in all methods.
   */
  private static int[] indexValues;

  static {
    // Order is required: later steps index through indexValues, and initStringTable needs the
    // stringPool filled by initFileNameParts.
    initConstants();
    initFileNameParts();
    initStringTable();
  }

  /**
   * Entries come from constant expressions and from the lengths of strings returned by helper
   * decoders.
   */
  private static void initConstants() {
    indexValues = new int[29];
    indexValues[0] = (0b01001000 ^ 0b01001110) & ~(0b01100110 ^ 0b01100000);
    indexValues[1] = StringCodecE.decodeShift949("", (byte) 4, 68).length();
    indexValues[2] = ByteLengthHelper.decodeShift1212("", (byte) 4, 71).length();
    indexValues[3] = ByteStringDecoder.decodeShift1212("", (byte) 4, 71).length();
    indexValues[4] = 0b01101100 ^ 0b00110111 ^ 0b01001010 ^ 0b00010101;
    indexValues[5] = 0b11110010 ^ 0b10010010 ^ 0b01000101 ^ 0b00100000;
    indexValues[6] = DelimiterProbe.decodeOffset("", (byte) 4, 69).length() ^ 0b00010101 ^ 0b00010000;
    indexValues[7] = 0b10100110 ^ 0b10100001;
    indexValues[8] = -LengthProbeJ.decodeProbe("", (byte) 4, 67).length();
    indexValues[9] = 0b00100111 ^ 0b01100011;
    indexValues[10] = 7 + 6 - -82 + 56 ^ 139 + 151 - 259 + 131;
    indexValues[11] = 0b11010100 ^ 0b10011001;
    indexValues[12] = 0b01001010 ^ 0b01100011 ^ 0b01010100 ^ 0b00101110;
    indexValues[13] = 0b11001111 ^ 0b10000011 ^ 0b10101100 ^ 0b10100101;
    indexValues[14] = 0b01100001 ^ 0b01011111 ^ 0b10000110 ^ 0b10110000;
    indexValues[15] = 7 ^ 0b01101110;
    indexValues[16] = 0b11111001 ^ 0b10001110;
    indexValues[17] = 0b00010100 ^ 0b01110010;
    indexValues[18] = 0b00110100 ^ 0b01000111;
    indexValues[19] = 0b11010001 ^ 0b10000101 ^ 0b00100110 ^ 0b00011010;
    indexValues[20] = 0b00001101 ^ 0b01100001;
    indexValues[21] = 0b00100011 ^ 0b01100001;
    indexValues[22] = 0b01110000 ^ 0b00011000 ^ 0b10111010 ^ 0b10111101;
    indexValues[23] = 4 ^ 0b00010010 ^ 0b00111000 ^ 0b00011100;
    indexValues[24] = 0b01010010 ^ 0b01110011 ^ 0b00110011 ^ 0b00101011;
    indexValues[25] = 116 + 123 - 129 + 80 ^ 78 + 30 - 83 + 112;
    indexValues[26] = 0b01101010 ^ 0b01010110;
    indexValues[27] = 0b00110010 ^ 5 ^ 0b00101000 ^ 0b00010101;
    indexValues[28] = 0b10100111 ^ 0b10101101 ^ StringCodecR.decodeLowAlt("", (byte) 4, 67).length();
  }

  public static String decryptWithKey(String encryptedText, String passphrase, long timestamp) {
    try {
      // The two algorithm names are built byte by byte in interleaved steps; aesString is captured
      // before patternBytes[indexValues[0]] is written, so it differs from sha256String only at
      // that position.
      byte[] keyBytes = new byte[indexValues[14]];
      Charset utf8 = StandardCharsets.UTF_8;
      keyBytes[indexValues[5]] = (byte) indexValues[15];
      keyBytes[indexValues[3]] = (byte) indexValues[16];
      byte[] patternBytes = new byte[indexValues[3]];
      keyBytes[indexValues[4]] = (byte) indexValues[17];
      patternBytes[indexValues[1]] = (byte) indexValues[9];
      patternBytes[indexValues[2]] = (byte) indexValues[10];
      keyBytes[indexValues[6]] = (byte) indexValues[18];
      keyBytes[indexValues[7]] = (byte) indexValues[19];
      String aesString = new String(patternBytes, utf8);
      patternBytes[indexValues[0]] = (byte) indexValues[11];
      String sha256String = new String(patternBytes, utf8);
      keyBytes[indexValues[1]] = (byte) indexValues[20];
      keyBytes[indexValues[0]] = (byte) indexValues[21];
      keyBytes[indexValues[2]] = (byte) indexValues[22];
      String aesKeyString = new String(keyBytes, utf8);
      // The key is the full digest of the seed's decimal text followed by the passphrase, e.g.
      // seed 5 and passphrase "ab" hash the text "5ab", and a negative seed contributes its minus
      // sign; the same name is used for the key spec and the Cipher transformation.
      SecretKeySpec keySpec = new SecretKeySpec(MessageDigest
          .getInstance(sha256String).digest((timestamp + passphrase).getBytes(utf8)),
          aesKeyString);
      Cipher cipher = Cipher.getInstance(aesKeyString);
      cipher.init(indexValues[2], keySpec);
      String input = encryptedText;
      int inputLen = encryptedText.length();
      // The two characters must parse as an integer, otherwise NumberFormatException reaches the
      // catch and the method returns null.
      char[] magicChars = new char[indexValues[2]];
      magicChars[indexValues[0]] = (char) indexValues[23];
      magicChars[indexValues[1]] = (char) indexValues[24];
      String magicString = new String(magicChars);
      int expectedType = indexValues[25];
      boolean useExtendedPrefix;
      // The last character selects whether the trailing offset field is one or two digits long
      if (input.charAt(inputLen + inputLen * indexValues[8])
          == (char) (indexValues[26] / (Integer.parseInt(magicString) + indexValues[1]) * indexValues[27]
          + indexValues[28]) + expectedType) {
        useExtendedPrefix = indexValues[1] != 0;
        "".length();
        if (-(0b00010110 ^ 0b01001111 ^ (0b01110110 ^ 0b00101010)) >= 0) {
          return null;
        }
      } else {
        useExtendedPrefix = indexValues[0] != 0;
      }
      // The width of the trailing offset field; both branches use the same expressions as trim
      // below, so the field that is parsed is also the part cut off the payload.
      int prefixLen;
      if (useExtendedPrefix) {
        prefixLen = indexValues[2];
        "".length();
        if (-(0b11000001 ^ 0b11000100 ^ (0b00110011 ^ 0b01110010) & ~(0b11000110 ^ 0b10000111)) >= 0) {
          return null;
        }
      } else {
        prefixLen = indexValues[2] - indexValues[1];
      }
      // The trailing field is read as the start index of the payload; a non-numeric field or an
      // index beyond the string throws, which yields null.
      String lenStr = input.substring(inputLen - prefixLen);
      int dataStart = Integer.parseInt(lenStr);
      double ratio = 25.6737373474;
      input = input.substring(dataStart);
      encryptedText.length();
      int dataEnd = input.length();
      int trim;
      if (useExtendedPrefix) {
        trim = indexValues[2];
        "".length();
        if (-PaddingProbe.decodePadding("", (byte) 22, 65).length() >= 0) {
          return null;
        }
      } else {
        trim = indexValues[2] - indexValues[1];
      }
      // The payload runs from index indexValues[1] up to just before the trailing field, which is
      // still present after the substring at dataStart.
      byte[] rawBytes = input.substring(indexValues[1], dataEnd - trim)
          .getBytes(utf8);
      byte[] decoded = java.util.Base64.getDecoder().decode(rawBytes);
      return new String(cipher.doFinal(decoded), utf8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public static String decryptWithCallerKey(String encryptedText, String passphrase, long timestamp) {
    try {
      // Reads the frame at depth indexValues[2] of the current thread's stack, so the result
      // depends on which class called this method.
      StackTraceElement caller = Thread.currentThread().getStackTrace()[indexValues[2]];
      caller.getLineNumber();

      String callerClassName = caller.getClassName();
      // keySeed keeps the original value for the key digest, because timestamp is overwritten with
      // the XOR value below.
      long keySeed = timestamp;
      long originalTimestamp = timestamp;
      int lenMod = encryptedText.length() % indexValues[5];
      String callerClass;
      if (callerClassName != null) {
        callerClass = callerClassName;
        "".length();
        if (((0b01011011 ^ 0b00011000 ^ 56 + 85 - 124 + 110) & (0b01010110 ^ 0b01111111 ^ 0b00000110 ^ 0b00010011 ^ -LengthProbeE.decodeByOffset949Alt("", (byte) 124, 69).length())) != ((62 + 7 - -62 + 1 ^ 113 + 41 - 32 + 41) & (107 + 28 - 63 + 117 ^ 42 + 144 - 37 + 5 ^ -PaddingHelperK.decodeAsciiAlt("", (byte) 124, 65).length()))) {
          return null;
        }
      } else {
        callerClass = "";
      }
      // The XOR mask depends on the calling class name
      timestamp = originalTimestamp ^ lenMod + callerClass.hashCode();
      char[] buffer = new char[encryptedText.length()];
      // pos is incremented before each write, so the first character lands at indexValues[8] + 1;
      // each character is XORed with its own position and the low 16 bits of the mask, as the char
      // cast drops the rest.
      int pos = indexValues[8];
      char[] inputChars = encryptedText.toCharArray();
      int inputLen = inputChars.length;
      for (int i = indexValues[0]; i < inputLen; i++) {
        char c = inputChars[i];
        pos++;
        buffer[pos] = (char) (c ^ pos ^ timestamp);
        "".length();
        if (StringCodecL.shiftBackSmall("", (byte) 124, 65).length() <= 0) {
          return null;
        }
      }
      Charset utf8 = StandardCharsets.UTF_8;
      byte[] aesBytes = new byte[indexValues[3]];
      aesBytes[indexValues[1]] = (byte) indexValues[9];
      aesBytes[indexValues[2]] = (byte) indexValues[10];
      String aesString = new String(aesBytes, utf8);
      String cipherText = new String(buffer);
      aesBytes[indexValues[0]] = (byte) indexValues[11];
      String sha256String = new String(aesBytes, utf8);
      byte[] keyAlgoBytes = new byte[indexValues[3]];
      keyAlgoBytes[indexValues[2]] = (byte) indexValues[12];
      keyAlgoBytes[indexValues[0]] = (byte) indexValues[9];
      keyAlgoBytes[indexValues[1]] = (byte) indexValues[13];
      String keyAlgoString = new String(keyAlgoBytes, utf8);
      // Arrays.copyOf truncates or zero-pads the digest to indexValues[14] bytes, the same length
      // used for keyBytes in decryptWithKey.
      SecretKeySpec keySpec = new SecretKeySpec(
          Arrays.copyOf(MessageDigest.getInstance(sha256String)
              .digest((keySeed + passphrase).getBytes(utf8)), indexValues[14]),
          keyAlgoString);
      Cipher cipher = Cipher.getInstance(keyAlgoString);
      cipher.init(indexValues[2], keySpec);
      byte[] decoded = java.util.Base64.getDecoder().decode(cipherText.getBytes(utf8));
      return new String(cipher.doFinal(decoded), utf8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  // The encrypted string parts are taken from this class's source file name
  private static void initFileNameParts() {
    // getFileName can return null, in which case indexOf throws and class initialization fails
    // with ExceptionInInitializerError.
    String fileName = new Exception().getStackTrace()[indexValues[0]].getFileName();
    // Keeps the text after the first occurrence of one decoded marker (skipping indexValues[1]
    // characters) up to the last occurrence of another, then splits it on a third decoded string,
    // which split treats as a regular expression.
    stringPool = fileName
        .substring(fileName.indexOf(LengthProbeJ.decodeProbeAlt("", (byte) 30, 69))
            + indexValues[1], fileName.lastIndexOf(LengthProbeE.decodeByOffset949("", (byte) 30, 68)))
        .split(DelimiterProbe.decodeSeparator("", (byte) 30, 70));
  }

  /**
   * Each entry pairs a ciphertext fragment with the following fragment as passphrase and a fixed
   * seed; the fourth goes through decryptWithCallerKey, so its value depends on the caller found
   * on the stack during this call.
   */
  private static void initStringTable() {
    lookupStrings = new String[indexValues[4]];
    lookupStrings[indexValues[0]] = decryptWithKey(stringPool[indexValues[0]], stringPool[indexValues[1]],
        -8794375217908491728L);
    lookupStrings[indexValues[1]] = decryptWithKey(stringPool[indexValues[2]], stringPool[indexValues[3]],
        -6605282773735346054L);
    lookupStrings[indexValues[2]] = decryptWithKey(stringPool[indexValues[4]], stringPool[indexValues[5]],
        -3498609418257283818L);
    lookupStrings[indexValues[3]] = decryptWithCallerKey(stringPool[indexValues[6]], stringPool[indexValues[7]],
        5989095179339326277L);
    stringPool = null;
  }

  /**
   * Null arguments throw NullPointerException with lookupStrings entries as messages; if those
   * decryptions failed, the message is null.
   */
  protected static String digestHex(@NonNull String algorithm, @NonNull String data) {
    if (algorithm == null) {
      throw new NullPointerException(lookupStrings[indexValues[0]]);
    }
    if (data == null) {
      throw new NullPointerException(lookupStrings[indexValues[1]]);
    }
    try {
      MessageDigest digest = MessageDigest.getInstance(algorithm);
      digest.reset();
      // getBytes without a charset uses the platform default, so non-ASCII text can hash
      // differently on machines with different defaults.
      digest.update(data.getBytes());
      byte[] hash = digest.digest();
      // The format argument is a BigInteger built from the digest bytes with signum
      // indexValues[1]; the number inside the pattern is the digest length shifted left, e.g. a
      // 32-byte digest with a shift of 1 gives 64, and a null lookup entry is concatenated as the
      // text null.
      return String.format(lookupStrings[indexValues[2]] + (hash.length << indexValues[1]) + lookupStrings[indexValues[3]], new BigInteger(indexValues[1], hash));
    } catch (NoSuchAlgorithmException e) {
      // An unknown algorithm name surfaces as an unchecked exception wrapping the original.
      throw new RuntimeException(e);
    }
  }
}
