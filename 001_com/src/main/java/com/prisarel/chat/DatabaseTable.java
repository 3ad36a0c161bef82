/*
 * Runs one SQL query as soon as it is constructed and holds the Statement and ResultSet open for
 * the caller, who reads resultSet and then calls close. Closing releases both and, when asked, the
 * connection through SqlHelper. The error-message prefix is a string decrypted during class
 * loading. It uses a table of computed constants, two parts of the source file name and the
 * decrypt method, all filled in a fixed order by the static block.
 */
package com.prisarel.chat;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

public class DatabaseTable implements Closeable {

  final boolean closeConnection;
  final Connection connection;
  public final Statement statement;
  public final ResultSet resultSet;

  /**
   * SneakyThrows lets the rethrown checked SQLException leave the constructor without a throws
   * clause.
   */
  @SneakyThrows
  DatabaseTable(Connection connection, String sql, boolean closeConnection) {
    this.closeConnection = closeConnection;
    this.connection = connection;
    try {
      statement = connection.createStatement();
      resultSet = statement.executeQuery(sql);
    } catch (SQLException e) {
      // Closing here releases a statement created before executeQuery failed, and the connection
      // too if closeConnection is set. Fields not yet assigned are still null, and close skips
      // them.
      close();
      // The message prefix is strings[constants[0]], which is null if decryption failed at class
      // load.
      throw new SQLException(strings[constants[0]] + e.getLocalizedMessage(), e);
    }
  }

  @Override
  public void close() {
    // Each close sits in its own try, so a failure closing the result set still lets the statement
    // and connection be released. Errors are swallowed.
    try {
      if (resultSet != null) {
        resultSet.close();
      }
    } catch (SQLException ignored) {
    }
    try {
      if (statement != null) {
        statement.close();
      }
    } catch (SQLException ignored) {
    }
    if (closeConnection) SqlHelper.closeConnection(connection);
  }
  static String[] strings;
  static {
    initConstants();
    initFileParts();
    initStrings();
  }

  static void initStrings() {
    // The first two file-name parts act as ciphertext and key seed. fileParts is cleared
    // afterwards, so initStrings works only once.
    String[] enc = fileParts;
    strings = new String[constants[1]];
    strings[constants[0]] = decrypt(enc[constants[0]], enc[constants[1]], -4789756535753529441L);
    fileParts = null;
  }

  // Decrypts an embedded string with a key derived from the salt and a part of the source file name.
  public static String decrypt(String pidCiphertext, String nonceSeed, long salt) {
    try {
      // The transformation and digest names are assembled byte by byte from the constants table,
      // then read as UTF-8 strings.
      byte[] transformation = new byte[constants[2]];
      transformation[constants[3]] = (byte) constants[4];
      transformation[constants[5]] = (byte) constants[6];
      transformation[constants[7]] = (byte) constants[8];
      transformation[constants[12]] = (byte) constants[13];
      transformation[constants[14]] = (byte) constants[15];
      transformation[constants[1]] = (byte) constants[17];
      transformation[constants[0]] = (byte) constants[18];
      transformation[constants[10]] = (byte) constants[19];
      byte[] digest = new byte[constants[5]];
      digest[constants[1]] = (byte) constants[9];
      digest[constants[10]] = (byte) constants[11];
      digest[constants[0]] = (byte) constants[16];
      
      String digestName = new String(digest, StandardCharsets.UTF_8);
      String transformationName = new String(transformation, StandardCharsets.UTF_8);
      
      // The key bytes are the digest of the salt's decimal text followed by nonceSeed. For
      // example, salt -4789756535753529441 with seed "ab" hashes "-4789756535753529441ab".
      SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance(digestName).digest((salt + nonceSeed).getBytes(StandardCharsets.UTF_8)), transformationName);
      Cipher cipher = Cipher.getInstance(transformationName);
      cipher.init(Cipher.DECRYPT_MODE, key);

      int length = pidCiphertext.length();
      char[] digits = new char[constants[10]];
      digits[constants[0]] = (char) constants[20];
      digits[constants[1]] = (char) constants[21];
      int markerOffset = constants[22];
      // The first character tells whether the trailing offset has two digits or one
      int delimiterPosition = ((pidCiphertext.charAt(length + length * constants[23]) == (char) (constants[24] / (Integer.parseInt(new String(digits)) + constants[1]) * constants[25] + constants[26]) + markerOffset) ? constants[1] : constants[0]);
      int suffixLength = constants[10];
      int shortSuffixLength = suffixLength - constants[1];
      // The trailing one or two digits, as chosen above, parse to an offset where the payload
      // starts in the input.
      int nonce = Integer.parseInt(pidCiphertext.substring(pidCiphertext.length() - (delimiterPosition != 0 ? suffixLength : shortSuffixLength)));
      String payload = pidCiphertext.substring(nonce);

      // The payload's first character and its trailing digits are dropped. The rest is
      // Base64-decoded, decrypted and read as UTF-8.
      return new String(cipher.doFinal(Base64.getDecoder().decode(payload.substring(constants[1], payload.length() - (delimiterPosition != 0 ? suffixLength : shortSuffixLength)).getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception e) {
      // Any failure prints the stack trace and yields null, so entries in strings can be null.
      e.printStackTrace();
      return null;
    }
  }
  /**
   * Holds the split file-name parts only between initFileParts and initStrings.
   */
  static String[] fileParts;
  /**
   * Twenty-seven computed ints used as array sizes, indices and byte values. They must be filled
   * before the other init methods run.
   */
  static int[] constants;

  static void initFileParts() {
    // The file name comes from a frame of a freshly created exception's stack trace. The part
    // between two marker strings is then split into pieces.
    StackTraceElement[] stackTrace = new Exception().getStackTrace();
    String fileName = stackTrace[constants[0]].getFileName();
    fileParts = fileName.substring(fileName.indexOf(LengthProbeE2.decodeMid("\u0499",(byte)0x74,0x45)) + constants[1], fileName.lastIndexOf(MarkerCodec.decodeShift1212Alt("\u05b8",(byte)0x74,0x46))).split(LengthProbeH.decodeMidAlt("\u04ab",(byte)0x74,0x44));
  }
  static void initConstants() {
    constants = new int[27];
    constants[0] = (0x86 ^ 0x8e ^ (0x78 ^ 0x6a)) & (141 + 66 - 171 + 143 ^ 117 + 135 - 193 + 110 ^ -LegacyOffsetCodec.decodeShift1212Alt("\u04dc",(byte)0x5d,0x46).length());
    constants[1] =  CharLengthHelper.unshiftChars127("\u009f",(byte)0x5d,0x43).length();
    constants[2] = 0xcf ^ 0x96 ^ (0xff ^ 0xae);
    constants[3] = 53 + 87 - 13 + 49 ^ 179 + 58 - 142 + 86;
    constants[4] = 0x61 ^ 0xd ^ (0x17 ^ 0x12);
    constants[5] =  ByteCountProbe.decodeShift949Alt("\u03d5\u03d6\u03d7",(byte)0x5d,0x45).length(); 
    constants[6] = 0xb3 ^ 0xab ^ (0x72 ^ 0x1d);
    constants[7] = 0x5a ^ 0x5e;
    constants[8] = 0xe2 ^ 0xc2 ^ (0xdb ^ 0x9d);
    constants[9] = 0x41 ^ 0x5;
    constants[10] = PaddingHelperF.decodeShiftIndexed127("\u009f\u00a0",(byte)0x5d,0x43).length();
    constants[11] = 0x75 ^ 0xc ^ (0xf9 ^ 0xb5);
    constants[12] = 130 + 95 - 113 + 69 ^ 117 + 160 - 111 + 13;
    constants[13] = 114 + 73 - 83 + 73 ^ 62 + 182 - 64 + 14;
    constants[14] = 0x64 ^ 0x3a ^ (0x2d ^ 0x74);
    constants[15] = 47 + 250 - 243 + 201 ^ 16 + 138 - 55 + 52;
    constants[16] = 0x1b ^ 0x76 ^ (0x8c ^ 0xac);
    constants[17] = 18 + 166 - 138 + 180 ^ 40 + 126 - 157 + 133;
    constants[18] = 0x60 ^ 0x22;
    constants[19] = 0x68 ^ 0x7;
    constants[20] = 0x3c ^ 0x39 ^ (0x46 ^ 0x71);
    constants[21] = 0x5f ^ 0x66;
    constants[22] = 8 + 91 - 62 + 114 ^ 53 + 108 - 109 + 108;
    constants[23] = - ByteLengthHelper.decodeShift949Alt("\u03d5",(byte)0x5d,0x44).length();
    constants[24] = 0x90 ^ 0xac;
    constants[25] = 120 + 80 - 141 + 75 ^ 69 + 68 - 83 + 86;
    constants[26] = 0x48 ^ 0x41;
  }

}
