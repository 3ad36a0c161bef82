package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds no state of its own; every table it reads and writes lives as static fields on
 * AesStringCipher, so this class only works after that class's tables are filled.
 */
public class LegacyStringDecryptor2 {

  private static String[] stringPool;

  private static int[] intPool;

  private static String[] textPool;

  static {
    // The order matters: the constant table must exist before the string table is loaded, because
    // every index and length used afterwards is read from it.
    AesStringCipher.initConstants();
    AesStringCipher.loadStringTable();
    AesStringCipher.initStrings();
  }

  /**
   * Takes the file name from the first stack frame and splits the text between two marker
   * characters into AesStringCipher.encryptedStrings. Renaming the source file changes the table
   * and breaks every later lookup.
   */
  private static void initFileTokens() {
    // getFileName can return null when frames carry no file information, and the substring call
    // below would then throw.
    String fileName =
      new Exception()
        .getStackTrace()[AesStringCipher.constantTable[0]]
        .getFileName();

    // The encrypted string table is stored in the source file name
    AesStringCipher.encryptedStrings = fileName
      .substring(
        fileName.indexOf(StringDecoder16.decodeShift1212("\u05a0", (byte) 19, 71))
          + AesStringCipher.constantTable[1],
        fileName.lastIndexOf(LegacyStringDecoder.decodeHigh("\u05b8", (byte) 19, 70))
      )
      .split(DelimiterProbe.decode127("\u0175", (byte) 19, 65));
  }

  /**
   * Fills all 29 slots before anything else reads them. The other methods use these slots both as
   * array indices and as byte values, so changing any entry shifts every lookup that depends on
   * it.
   */
  private static void initIntConstants() {
    AesStringCipher.constantTable = new int[29];
    AesStringCipher.constantTable[0] = (0x48 ^ 0x4e) & (~(0x66 ^ 0x60));
    AesStringCipher.constantTable[1] =
      StringDecoder13.decodeShift949("\u03d5", (byte) 89, 68).length();
    AesStringCipher.constantTable[2] =
      StringDecoder12.decodeByOffset949("\u03d5\u03d6", (byte) 89, 68).length();
    AesStringCipher.constantTable[3] =
      StringDecoder17.decodeShift1212("\u04dc\u04dd\u04de", (byte) 89, 70).length();
    AesStringCipher.constantTable[4] = 0x6c ^ 0x37 ^ (0x4a ^ 0x15);
    AesStringCipher.constantTable[5] = 0xf2 ^ 0x92 ^ (0x45 ^ 0x20);
    AesStringCipher.constantTable[6] =
      StringDecoder20.decodeOffset1212Alt("\u04dc\u04dd\u04de", (byte) 89, 70).length() ^
      (0x15 ^ 0x10);
    AesStringCipher.constantTable[7] = 0xa6 ^ 0xa1;
    AesStringCipher.constantTable[8] =
      -ByteCountProbe.decode127("\u009f", (byte) 89, 65).length();
    AesStringCipher.constantTable[9] = 0x27 ^ 0x63;
    AesStringCipher.constantTable[10] =
      ((7 + 6) - -82 + 56) ^ (139 + 151 - 259 + 131);
    AesStringCipher.constantTable[11] = 0xd4 ^ 0x99;
    AesStringCipher.constantTable[12] = 0x4a ^ 0x63 ^ (0x54 ^ 0x2e);
    AesStringCipher.constantTable[13] = 0xcf ^ 0x83 ^ (0xac ^ 0xa5);
    AesStringCipher.constantTable[14] = 0x61 ^ 0x5f ^ (0x86 ^ 0xb0);
    AesStringCipher.constantTable[15] = 7 ^ 0x6e;
    AesStringCipher.constantTable[16] = 0xf9 ^ 0x8e;
    AesStringCipher.constantTable[17] = 0x14 ^ 0x72;
    AesStringCipher.constantTable[18] = 0x34 ^ 0x47;
    AesStringCipher.constantTable[19] = 0xd1 ^ 0x85 ^ (0x26 ^ 0x1a);
    AesStringCipher.constantTable[20] = 0xd ^ 0x61;
    AesStringCipher.constantTable[21] = 0x23 ^ 0x61;
    AesStringCipher.constantTable[22] = 0x70 ^ 0x18 ^ (0xba ^ 0xbd);
    AesStringCipher.constantTable[23] = 4 ^ 0x12 ^ (0x38 ^ 0x1c);
    AesStringCipher.constantTable[24] = 0x52 ^ 0x73 ^ (0x33 ^ 0x2b);
    AesStringCipher.constantTable[25] =
      (116 + 123 - 129 + 80) ^ 78 + 30 - 83 + 112;
    AesStringCipher.constantTable[26] = 0x6a ^ 0x56;
    AesStringCipher.constantTable[27] = 0x32 ^ 0x5 ^ (0x28 ^ 0x15);
    AesStringCipher.constantTable[28] =
      0xa7 ^
      0xad ^
      LegacyStringDecoder3
        .decodeShift949Alt("\u03d5\u03d6\u03d7", (byte) 89, 69)
        .length();
  }

  /**
   * Decodes four strings, each from a consecutive pair of encrypted entries and a fixed key
   * number. The pairs and numbers must stay aligned with the entries produced by initFileTokens.
   */
  private static void initStringTable() {
    AesStringCipher.decodedStrings = new String[AesStringCipher.constantTable[
        4
      ]];
    // Each slot's key number is tied to the ciphertext it decrypts, so the three arguments in a
    // call cannot be swapped independently.
    AesStringCipher.decodedStrings[AesStringCipher.constantTable[0]] =
      AesStringCipher.decryptText(
        AesStringCipher.encryptedStrings[AesStringCipher.constantTable[0]],
        AesStringCipher.encryptedStrings[AesStringCipher.constantTable[1]],
        -8794375217908491728L
      );
    AesStringCipher.decodedStrings[AesStringCipher.constantTable[1]] =
      AesStringCipher.decryptText(
        AesStringCipher.encryptedStrings[AesStringCipher.constantTable[2]],
        AesStringCipher.encryptedStrings[AesStringCipher.constantTable[3]],
        -6605282773735346054L
      );
    AesStringCipher.decodedStrings[AesStringCipher.constantTable[2]] =
      AesStringCipher.decryptText(
        AesStringCipher.encryptedStrings[AesStringCipher.constantTable[4]],
        AesStringCipher.encryptedStrings[AesStringCipher.constantTable[5]],
        -3498609418257283818L
      );
    AesStringCipher.decodedStrings[AesStringCipher.constantTable[3]] =
      AesStringCipher.decryptWithCaller(
        AesStringCipher.encryptedStrings[AesStringCipher.constantTable[6]],
        AesStringCipher.encryptedStrings[AesStringCipher.constantTable[7]],
        5989095179339326277L
      );
    // Drops the encrypted entries once decoded, so this method cannot be run a second time without
    // rereading them.
    AesStringCipher.encryptedStrings = null;
  }

  /**
   * Builds the algorithm and digest names byte by byte from the constant table, hashes keyNumber
   * followed by keySuffix into the key, and decrypts the Base64 body that remains once the header
   * and trailer are removed. Any exception is printed and turns into a null return, so callers
   * must handle null.
   */
  public static String decrypt(
    String text,
    String keySuffix,
    long keyNumber
  ) {
    try {
      byte[] algorithmBytes = new byte[AesStringCipher.constantTable[14]];
      Charset utf8 = StandardCharsets.UTF_8;
      algorithmBytes[AesStringCipher.constantTable[5]] = (byte) AesStringCipher
        .constantTable[15];
      algorithmBytes[AesStringCipher.constantTable[3]] = (byte) AesStringCipher
        .constantTable[16];
      byte[] digestNameBytes = new byte[AesStringCipher.constantTable[3]];
      algorithmBytes[AesStringCipher.constantTable[4]] = (byte) AesStringCipher
        .constantTable[17];
      digestNameBytes[AesStringCipher.constantTable[1]] = (byte) AesStringCipher
        .constantTable[9];
      digestNameBytes[AesStringCipher.constantTable[2]] = (byte) AesStringCipher
        .constantTable[10];
      algorithmBytes[AesStringCipher.constantTable[6]] = (byte) AesStringCipher
        .constantTable[18];
      algorithmBytes[AesStringCipher.constantTable[7]] = (byte) AesStringCipher
        .constantTable[19];
      new String(digestNameBytes, utf8);
      digestNameBytes[AesStringCipher.constantTable[0]] = (byte) AesStringCipher
        .constantTable[11];
      String digestName = new String(digestNameBytes, utf8);
      algorithmBytes[AesStringCipher.constantTable[1]] = (byte) AesStringCipher
        .constantTable[20];
      algorithmBytes[AesStringCipher.constantTable[0]] = (byte) AesStringCipher
        .constantTable[21];
      algorithmBytes[AesStringCipher.constantTable[2]] = (byte) AesStringCipher
        .constantTable[22];
      String algorithm = new String(algorithmBytes, utf8);
      // The digest output length becomes the key length and must be one the cipher accepts, or
      // init throws and the method returns null.
      MessageDigest digest = MessageDigest.getInstance(digestName);
      // The key is the digest of the key number followed by the key suffix
      SecretKeySpec keySpec = new SecretKeySpec(
        digest.digest(
          String
            .valueOf(new StringBuilder().append(keyNumber).append(keySuffix))
            .getBytes(utf8)
        ),
        algorithm
      );
      Cipher cipher = Cipher.getInstance(algorithm);
      cipher.init(AesStringCipher.constantTable[2], keySpec);
      String work = text;
      int textLength = text.length();
      char[] cs = new char[AesStringCipher.constantTable[2]];
      String lengthStr;
      String original;
      cs[AesStringCipher.constantTable[0]] = (char) AesStringCipher
        .constantTable[23];
      cs[AesStringCipher.constantTable[1]] = (char) AesStringCipher
        .constantTable[24];
      lengthStr = new String(cs);
      int checkIdx;
      int offset = AesStringCipher.constantTable[25];
      // This character test chooses between the two trailer widths lenA and lenB used below. It
      // requires text to be long enough for the computed index, otherwise charAt throws.
      if (
        work.charAt(
          textLength + textLength * AesStringCipher.constantTable[8]
        ) ==
        (char) (
          AesStringCipher.constantTable[26] /
          (Integer.parseInt(lengthStr) + AesStringCipher.constantTable[1]) *
          AesStringCipher.constantTable[27] +
          AesStringCipher.constantTable[28]
        ) +
        offset
      ) {
        checkIdx = AesStringCipher.constantTable[1];
        "".length();
        if (-(0x16 ^ 0x4f ^ (0x76 ^ 0x2a)) >= 0) {
          return null;
        }
      } else {
        checkIdx = AesStringCipher.constantTable[0];
      }
      int cond = checkIdx;
      int lenA = AesStringCipher.constantTable[2];
      int lenB = lenA - AesStringCipher.constantTable[1];
      original = work;
      int originalLength = work.length();
      int tailLength;
      if (cond != 0) {
        tailLength = lenA;
        "".length();
        if (-(0xc1 ^ 0xc4 ^ (0x33 ^ 0x72) & (~(0xc6 ^ 0x87))) >= 0) {
          return null;
        }
      } else {
        tailLength = lenB;
      }
      // The trailing digits give the length of the header to skip
      String tailDigits = original.substring(originalLength - tailLength);
      int headerLength = Integer.parseInt(tailDigits);
      double ratio = 25.6737373474;
      // Drops the header whose length was given by the trailing digits. A trailer that is not
      // numeric, or a header longer than the text, ends in the null return.
      work = work.substring(headerLength);
      text.length();
      String payload = work;
      int start = AesStringCipher.constantTable[1];
      int payloadLength = work.length();
      int endOffset;
      if (cond != 0) {
        endOffset = lenA;
        "".length();
        if (-DelimiterProbe.decode127("\u009f", (byte) 67, 65).length() >= 0) {
          return null;
        }
      } else {
        endOffset = lenB;
      }
      // Skips the first character of the payload and cuts off the trailer, using the same width
      // chosen for the header digits, so only the Base64 body reaches the decoder.
      byte[] payloadBytes = payload
        .substring(start, payloadLength - endOffset)
        .getBytes(utf8);
      // The decrypted bytes are read as UTF-8, matching how the key material was encoded.
      return new String(
        cipher.doFinal(Base64.getDecoder().decode(payloadBytes)),
        utf8
      );
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
}
