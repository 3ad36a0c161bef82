/*
 * Decrypts a fixed set of strings once, when the class loads, and serves them from decodedStrings.
 * The static block has to run in a set order. initConstants fills constantTable first, because
 * every later index and byte comes from it. loadStringTable then cuts encryptedStrings out of the
 * source file name recorded in a stack frame. Last, initStrings turns pairs of those entries into
 * decodedStrings. digestFormatted reads decodedStrings for its error messages and its format text,
 * so it needs the whole chain to have finished.
 */
package com.prisarel.chat;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

/**
 * Only static state and static methods; nothing here depends on an instance.
 */
public class AesStringCipher {

  /**
   * Entries come out of loadStringTable in pairs of (payload, password). The field is set to null
   * once initStrings is done, so nothing can read it after class initialisation.
   */
  static String[] encryptedStrings;
  /**
   * Holds 29 ints that act as array indexes, sizes, byte values and mode flags for every method in
   * the class; it must be filled before any of them runs.
   */
  static int[] constantTable;
  /**
   * Sized by constantTable[4]; four slots are filled by initStrings.
   */
  static String[] decodedStrings;

  static {
    // Reordering these calls breaks loading: the two later calls index constantTable, and
    // initStrings reads the array that loadStringTable builds.
    initConstants();
    loadStringTable();
    initStrings();
  }

  /**
   * Returns the plain text, or null on any failure. The stack frame at depth constantTable[2]
   * supplies a class name, which changes how the payload is unmasked but plays no part in the key.
   */
  public static String decryptWithCaller(String salt, String password, long seed) {
    try {
      StackTraceElement caller = Thread.currentThread().getStackTrace()[constantTable[2]];
      String className = caller.getClassName();
      long originalSeed = seed;
      int lengthMod = salt.length() % constantTable[5];
      String classKey;
      if (className != null) {
        classKey = className;
        if (((0x5b ^ 0x18 ^ 56 + 85 - 124 + 110) & (0x56 ^ 0x7f ^ (6 ^ 0x13)
            ^ -ShiftDecoder.decodeValue("", (byte) 56, 69).length())) != ((62 + 7
            - -62 + 1 ^ 113 + 41 - 32 + 41) & (107 + 28 - 63 + 117 ^ 42 + 144 - 37 + 5
            ^ -OffsetDecoder.decodeString("", (byte) 56, 68).length()))) {
          return null;
        }
      } else {
        classKey = "";
      }
      // Addition binds tighter than XOR, so this is originalSeed ^ (lengthMod + hashCode); for
      // example, lengthMod 3 and hashCode 10 XOR the seed with 13.
      seed = originalSeed ^ lengthMod + classKey.hashCode();
      char[] transformedSalt = new char[salt.length()];
      // The index is pre-incremented before each write, so the first character lands at
      // constantTable[8] + 1; that value must be 0 for every salt character to fit the array.
      int charIndex = constantTable[8];
      for (char c : salt.toCharArray()) {
        // The long seed is truncated by the char cast, so only its low 16 bits affect each
        // character.
        transformedSalt[++charIndex] = (char) (c ^ charIndex ^ seed);
        if (CharShiftDecoder.decodeData("", (byte) 56, 70).length() <= 0) {
          return null;
        }
      }
      // Builds the digest algorithm name byte by byte from table entries; the three writes have to
      // cover the whole constantTable[3]-long array, or zero bytes stay in the name.
      byte[] hashName = new byte[constantTable[3]];
      hashName[constantTable[1]] = (byte) constantTable[9];
      hashName[constantTable[2]] = (byte) constantTable[10];
      // From here on salt holds the unmasked Base64 text, not the argument that was passed in.
      salt = new String(transformedSalt);
      hashName[constantTable[0]] = (byte) constantTable[11];
      String hashAlgorithm = new String(hashName, StandardCharsets.UTF_8);
      byte[] keyName = new byte[constantTable[3]];
      keyName[constantTable[2]] = (byte) constantTable[12];
      keyName[constantTable[0]] = (byte) constantTable[9];
      keyName[constantTable[1]] = (byte) constantTable[13];
      String keyAlgorithm = new String(keyName, StandardCharsets.UTF_8);
      MessageDigest digest = MessageDigest.getInstance(hashAlgorithm);
      // The key input is the unmixed seed as decimal text followed by the password; seed 42 with
      // password "ab" hashes "42ab".
      byte[] hashBytes = digest.digest((originalSeed + password).getBytes(StandardCharsets.UTF_8));
      // Arrays.copyOf truncates the digest to constantTable[14] bytes, or pads it with zeros if
      // the digest is shorter.
      byte[] keyBytes = Arrays.copyOf(hashBytes, constantTable[14]);
      SecretKeySpec keySpec = new SecretKeySpec(keyBytes, keyAlgorithm);
      // A bare algorithm name with no mode or padding lets the provider's defaults apply.
      Cipher cipher = Cipher.getInstance(keyAlgorithm);
      cipher.init(constantTable[2], keySpec);
      byte[] decodedBytes = Base64.getDecoder().decode(salt.getBytes(StandardCharsets.UTF_8));
      byte[] decryptedBytes = cipher.doFinal(decodedBytes);
      return new String(decryptedBytes, StandardCharsets.UTF_8);
    } catch (Exception exception) {
      exception.printStackTrace();
      return null;
    }
  }

  /**
   * Fills decodedStrings[0..3]. Each slot pairs two consecutive encryptedStrings entries as
   * (payload, password) with its own fixed seed. A failed decryption leaves that slot null,
   * without an exception.
   */
  static void initStrings() {
    decodedStrings = new String[constantTable[4]];
    long key1 = -8794375217908491728L;
    decodedStrings[constantTable[0]] = decryptText(encryptedStrings[constantTable[0]], encryptedStrings[constantTable[1]], key1);
    long key2 = -6605282773735346054L;
    decodedStrings[constantTable[1]] = decryptText(encryptedStrings[constantTable[2]], encryptedStrings[constantTable[3]], key2);
    long key3 = -3498609418257283818L;
    decodedStrings[constantTable[2]] = decryptText(encryptedStrings[constantTable[4]], encryptedStrings[constantTable[5]], key3);
    long key4 = 5989095179339326277L;
    decodedStrings[constantTable[3]] = decryptWithCaller(encryptedStrings[constantTable[6]], encryptedStrings[constantTable[7]], key4);
    // A second call would fail with a NullPointerException, because the table is gone from this
    // point on.
    encryptedStrings = null;
  }

  /**
   * Hashes value and returns the digest as text built from a format that decodedStrings supplies.
   * The explicit null checks throw with messages taken from decodedStrings.
   */
  protected static String digestFormatted(@NonNull String algorithm, @NonNull String value) {
    if (algorithm == null) {
      throw new NullPointerException(decodedStrings[constantTable[0]]);
    } else if (value == null) {
      throw new NullPointerException(decodedStrings[constantTable[1]]);
    } else {
      try {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        digest.reset();
        // getBytes() without a charset uses the platform default, so non-ASCII input can hash
        // differently on different JVMs.
        digest.update(value.getBytes());
        byte[] digestBytes = digest.digest();
        // The width part is the digest length shifted by constantTable[1]; for example, a shift of
        // 1 on a 20-byte digest gives 40.
        String formatString = decodedStrings[constantTable[2]] + (digestBytes.length << constantTable[1]) + decodedStrings[constantTable[3]];
        // BigInteger takes constantTable[1] as the signum and the digest bytes as the magnitude.
        return String.format(formatString, new BigInteger(constantTable[1], digestBytes));
      } catch (NoSuchAlgorithmException exception) {
        // An unknown algorithm name surfaces as an unchecked exception that wraps the original.
        throw new RuntimeException(exception);
      }
    }
  }

  /**
   * The table comes from the file name attribute of a stack frame, not from any resource. The
   * segment between two marker strings is split on a separator, and all three delimiters come from
   * decoder helpers. A missing marker or a null file name throws here, which fails class
   * initialisation with ExceptionInInitializerError.
   */
  static void loadStringTable() {
    String fileName = (new java.lang.Exception()).getStackTrace()[constantTable[0]].getFileName();
    encryptedStrings = fileName.substring(fileName.indexOf(ByteCountProbe.decodeData("", (byte) 13, 70)) + constantTable[1], fileName.lastIndexOf(ByteCountProbe.decodeText("", (byte) 13, 67))).split(StringDecoderE.decodeString("", (byte) 13, 68));
  }

  /**
   * Each entry is either a constant XOR expression or the length of a string returned by a decoder
   * helper, so the table depends on those helpers producing fixed-length results. Addition binds
   * tighter than XOR in the mixed expressions.
   */
  static void initConstants() {
    constantTable = new int[29];
    constantTable[0] = (0x48 ^ 0x4e) & ~(0x66 ^ 0x60);
    constantTable[1] = AltLowShiftDecoder.decodeText("", (byte) 14, 67).length();
    constantTable[2] = StringDecoder15.decodeEntry("", (byte) 14, 71).length();
    constantTable[3] = StringDecoder18.decodeText("", (byte) 14, 67).length();
    constantTable[4] = 0x6c ^ 0x37 ^ (0x4a ^ 0x15);
    constantTable[5] = 0xf2 ^ 0x92 ^ (0x45 ^ 0x20);
    constantTable[6] = StringDecoder18.decodeString("", (byte) 14, 68).length() ^ (0x15 ^ 0x10);
    constantTable[7] = 0xa6 ^ 0xa1;
    constantTable[8] = -ByteCountProbe.decodeEntry("", (byte) 14, 71).length();
    constantTable[9] = 0x27 ^ 0x63;
    constantTable[10] = 7 + 6 - -82 + 56 ^ 139 + 151 - 259 + 131;
    constantTable[11] = 0xd4 ^ 0x99;
    constantTable[12] = 0x4a ^ 0x63 ^ (0x54 ^ 0x2e);
    constantTable[13] = 0xcf ^ 0x83 ^ (0xac ^ 0xa5);
    constantTable[14] = 0x61 ^ 0x5f ^ (0x86 ^ 0xb0);
    constantTable[15] = 7 ^ 0x6e;
    constantTable[16] = 0xf9 ^ 0x8e;
    constantTable[17] = 0x14 ^ 0x72;
    constantTable[18] = 0x34 ^ 0x47;
    constantTable[19] = 0xd1 ^ 0x85 ^ (0x26 ^ 0x1a);
    constantTable[20] = 0xd ^ 0x61;
    constantTable[21] = 0x23 ^ 0x61;
    constantTable[22] = 0x70 ^ 0x18 ^ (0xba ^ 0xbd);
    constantTable[23] = 4 ^ 0x12 ^ (0x38 ^ 0x1c);
    constantTable[24] = 0x52 ^ 0x73 ^ (0x33 ^ 0x2b);
    constantTable[25] = 116 + 123 - 129 + 80 ^ 78 + 30 - 83 + 112;
    constantTable[26] = 0x6a ^ 0x56;
    constantTable[27] = 0x32 ^ 5 ^ (0x28 ^ 0x15);
    constantTable[28] = 0xa7 ^ 0xad ^ ShiftDecoder.decodeEntry("", (byte) 14, 71).length();
  }

  /**
   * Strips a framed payload down to Base64, then decrypts it with a key equal to the full digest
   * of seed plus password. Unlike decryptWithCaller, the digest is not truncated, so its length
   * must be a key length the cipher accepts. Any exception prints a trace and returns null.
   */
  public static String decryptText(String salt, String password, long seed) {
    try {
      // Both algorithm names are assembled from table bytes; the writes are interleaved, but each
      // array's slots must all be set before its String is built.
      byte[] cipherNameBytes = new byte[constantTable[14]];
      cipherNameBytes[constantTable[5]] = (byte) constantTable[15];
      cipherNameBytes[constantTable[3]] = (byte) constantTable[16];
      byte[] hashName = new byte[constantTable[3]];
      cipherNameBytes[constantTable[4]] = (byte) constantTable[17];
      hashName[constantTable[1]] = (byte) constantTable[9];
      hashName[constantTable[2]] = (byte) constantTable[10];
      cipherNameBytes[constantTable[6]] = (byte) constantTable[18];
      cipherNameBytes[constantTable[7]] = (byte) constantTable[19];
      hashName[constantTable[0]] = (byte) constantTable[11];
      String hashAlgorithm = new String(hashName, StandardCharsets.UTF_8);
      cipherNameBytes[constantTable[1]] = (byte) constantTable[20];
      cipherNameBytes[constantTable[0]] = (byte) constantTable[21];
      cipherNameBytes[constantTable[2]] = (byte) constantTable[22];
      String cipherName = new String(cipherNameBytes, StandardCharsets.UTF_8);
      MessageDigest digest = MessageDigest.getInstance(hashAlgorithm);
      byte[] hashBytes = digest.digest((seed + password).getBytes(StandardCharsets.UTF_8));
      SecretKeySpec keySpec = new SecretKeySpec(hashBytes, cipherName);
      Cipher cipher = Cipher.getInstance(cipherName);
      cipher.init(constantTable[2], keySpec);
      int length = salt.length();
      char[] indexChars = new char[constantTable[2]];
      indexChars[constantTable[0]] = (char) constantTable[23];
      indexChars[constantTable[1]] = (char) constantTable[24];
      // Integer.parseInt on this text throws NumberFormatException unless it is all digits, and
      // that ends in the null return.
      String indexStr = new String(indexChars);
      int charOffset = constantTable[25];
      // A marker character decides whether the trailing offset has one or two digits
      int bomOffset;
      // The character index is length * (1 + constantTable[8]), so it is in range only when that
      // factor places it inside the string.
      if (salt.charAt(length + length * constantTable[8])
          == (char) (constantTable[26] / (Integer.parseInt(indexStr) + constantTable[1]) * constantTable[27] + constantTable[28]) + charOffset) {
        bomOffset = constantTable[1];
        if (-(0x16 ^ 0x4f ^ (0x76 ^ 0x2a)) >= 0) {
          return null;
        }
      } else {
        bomOffset = constantTable[0];
      }
      int fullLength = constantTable[2];
      int shortLength = fullLength - constantTable[1];
      int paddingLength;
      if (bomOffset != 0) {
        paddingLength = fullLength;
        if (-(0xc1 ^ 0xc4 ^ (0x33 ^ 0x72) & ~(0xc6 ^ 0x87)) >= 0) {
          return null;
        }
      } else {
        paddingLength = shortLength;
      }
      // The trailing digits give the index at which the payload starts
      String encodedData = salt.substring(salt.length() - paddingLength);
      int dataLength = Integer.parseInt(encodedData);
      // A start index beyond the string length throws StringIndexOutOfBoundsException and yields
      // null.
      salt = salt.substring(dataLength);
      int stringLength = salt.length();
      // endOffset always equals paddingLength, because both follow the same bomOffset choice, so
      // the digit suffix read above is cut off again here.
      int endOffset;
      if (bomOffset != 0) {
        endOffset = fullLength;
        if (-IndexDecoder.decodeValue("", (byte) 117, 69).length() >= 0) {
          return null;
        }
      } else {
        endOffset = shortLength;
      }
      // If fewer than constantTable[1] + endOffset characters remain, substring throws and the
      // method returns null.
      salt = salt.substring(constantTable[1], stringLength - endOffset);
      byte[] saltBytes = salt.getBytes(StandardCharsets.UTF_8);
      byte[] decodedBytes = Base64.getDecoder().decode(saltBytes);
      byte[] decryptedBytes = cipher.doFinal(decodedBytes);
      return new String(decryptedBytes, StandardCharsets.UTF_8);
    } catch (Exception exception) {
      exception.printStackTrace();
      return null;
    }
  }
}
