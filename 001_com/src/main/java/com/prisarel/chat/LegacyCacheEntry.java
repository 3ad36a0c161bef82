package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;

/**
 * Each entry holds a value with its kind, a timeout with its unit, and creation and last-access
 * times in epoch milliseconds.
 */
public class LegacyCacheEntry<T> {

  static String[] encodedStrings;

  static int[] constants;

  static String[] strings;

  static {
    // The order matters. Both decrypt methods and the string loader index into constants, and
    // initStrings reads encodedStrings, so each step needs the one before it to have run.
    initConstants();
    loadEncodedStrings();
    initStrings();
  }

  /**
   * The key depends on the caller's class name. Calling this from a different class derives a
   * different key, and the result is null or different text. Any failure prints the stack trace
   * and returns null instead of throwing.
   */
  public static String decryptWithCallerKey(
          String ciphertext, String encodedMeta, long hashCorrection) {

    try {
      StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
      // Index 2 skips getStackTrace itself and this method, so the element picked is the method
      // that called this one.
      int stackIndex = constants[2];
      StackTraceElement caller = stackTrace[stackIndex];
      caller.getLineNumber();
      String className = caller.getClassName();
      int dynamicHash = className != null ? className.hashCode() : 0;
      long seed = hashCorrection;
      long fixedHash = hashCorrection;
      // ciphertext.length() % 5 is mixed with the caller hash, so the first-stage mask also
      // depends on the input length.
      int extra = dynamicHash + (ciphertext.length() % constants[5]);
      fixedHash = fixedHash ^ extra;
      int ivOffset = constants[32];
      // keyIndex starts at -1 and is incremented before use, so the first character is masked with
      // 0.
      int keyIndex = ivOffset;
      StringBuilder decryptedKey = new StringBuilder();
      for (char c : ciphertext.toCharArray()) {
        keyIndex = keyIndex + (1);
        // Each character is XORed with its position and the low bits of fixedHash before the
        // Base64 decode below.
        char decrypted = (char) (c ^ keyIndex ^ fixedHash);
        decryptedKey.append(decrypted);
      }
      ciphertext = decryptedKey.toString();

      byte[] algorithmDecodeBytes = new byte[3];
      algorithmDecodeBytes[constants[1]] = (byte) constants[21];
      algorithmDecodeBytes[constants[2]] = (byte) constants[22];
      new String(algorithmDecodeBytes, StandardCharsets.UTF_8);
      String decodedKey = ciphertext;
      algorithmDecodeBytes[constants[0]] = (byte) constants[25];
      String algorithmB =
          new String(algorithmDecodeBytes, StandardCharsets.UTF_8);
      algorithmDecodeBytes = new byte[3];
      algorithmDecodeBytes[constants[2]] = (byte) constants[34];
      algorithmDecodeBytes[constants[0]] = (byte) constants[21];
      algorithmDecodeBytes[constants[1]] = (byte) constants[35];
      String algorithmC =
          new String(algorithmDecodeBytes, StandardCharsets.UTF_8);

      MessageDigest digest = MessageDigest.getInstance(algorithmB);
      // The key material is the decimal seed concatenated with encodedMeta. For example, seed 12
      // and meta "ab" give the text "12ab".
      byte[] combinedBytes = String.valueOf(seed + encodedMeta).getBytes(StandardCharsets.UTF_8);
      byte[] hashBytes = digest.digest(combinedBytes);
      // The digest is cut or padded to 8 bytes to match the key size this cipher expects.
      byte[] key = Arrays.copyOf(hashBytes, constants[8]);
      SecretKeySpec secretKey = new SecretKeySpec(key, algorithmC);
      Cipher cipher = Cipher.getInstance(algorithmC);
      // Mode constant 2 is Cipher.DECRYPT_MODE.
      cipher.init(constants[2], secretKey);
      byte[] raw = Base64.getDecoder()
          .decode(decodedKey.getBytes(StandardCharsets.UTF_8));
      byte[] plaintext = cipher.doFinal(raw);

      return new String(plaintext, StandardCharsets.UTF_8);

    } catch (Exception e) {
      e.printStackTrace();

      return null;
    }
  }

  /**
   * This variant does not depend on the caller. The ciphertext carries a start offset in its last
   * one or two characters, and a marker at index 0 says which length applies. Any failure returns
   * null.
   */
  public static String decryptWithKey(String ciphertext, String encodedMeta,
                                      long hashCorrection) {
    try {
      byte[] algorithmDecodeBytes = new byte[8];
      Charset charset = StandardCharsets.UTF_8;
      algorithmDecodeBytes[constants[5]] = (byte) constants[18];
      algorithmDecodeBytes[constants[3]] = (byte) constants[19];
      algorithmDecodeBytes[constants[4]] = (byte) constants[20];
      algorithmDecodeBytes[constants[6]] = (byte) constants[23];
      algorithmDecodeBytes[constants[7]] = (byte) constants[24];
      String algorithmB;
      String algorithmC;
      byte[] digestNameBytes = new byte[3];
      digestNameBytes[constants[1]] = (byte) constants[21];
      digestNameBytes[constants[2]] = (byte) constants[22];
      new String(digestNameBytes, StandardCharsets.UTF_8);
      digestNameBytes[constants[0]] = (byte) constants[25];
      algorithmB = new String(digestNameBytes, StandardCharsets.UTF_8);
      algorithmDecodeBytes[constants[1]] = (byte) constants[26];
      algorithmDecodeBytes[constants[0]] = (byte) constants[27];
      algorithmDecodeBytes[constants[2]] = (byte) constants[28];
      algorithmC = new String(algorithmDecodeBytes, StandardCharsets.UTF_8);

      MessageDigest messageDigest = MessageDigest.getInstance(algorithmB);
      byte[] bytes = String.valueOf(hashCorrection + encodedMeta).getBytes(charset);
      byte[] digest = messageDigest.digest(bytes);
      // The full digest is used as the key, with no truncation as in decryptWithCallerKey.
      SecretKeySpec secretKeySpec = new SecretKeySpec(digest, algorithmC);
      Cipher cipher = Cipher.getInstance(algorithmC);
      cipher.init(constants[2], secretKeySpec);
      byte[] decoded;
      int length = ciphertext.length();
      char[] charArray = new char[constants[2]];
      charArray[constants[0]] = (char) constants[29];
      charArray[constants[1]] = (char) constants[30];
      int parsedInt = Integer.parseInt(new String(charArray));
      int sum = constants[31];
      int value = constants[33] / (parsedInt + constants[1]) * constants[10] + constants[9];
      // The first character decides whether the trailing offset has one or two digits
      boolean flag = ciphertext.charAt(length + length * constants[32]) == (char) (value + sum);
      boolean marked = flag;
      int longSuffix = constants[2]; // 2
      int shortSuffix = longSuffix - constants[1]; // 1
      int suffixLength = marked ? longSuffix : shortSuffix;
      // The trailing digits give how many leading characters to drop. For example, with a
      // one-digit suffix "3", the first three characters are skipped.
      int start = Integer.parseInt(ciphertext.substring(length - suffixLength));
      ciphertext = ciphertext.substring(start);
      int offset = constants[1];
      // After the cut, one leading character and the suffix are excluded from the Base64 payload.
      int end = ciphertext.length() - (marked ? longSuffix : shortSuffix);
      decoded = Base64.getDecoder()
          .decode(ciphertext.substring(offset, end)
              .getBytes(StandardCharsets.UTF_8));
      return new String(cipher.doFinal(decoded), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * The encoded pairs come from the source file name recorded in this class's own stack frame.
   * Renaming or stripping file-name debug info breaks class initialization.
   */
  static void loadEncodedStrings() {
    String fileName = new Exception()
        .getStackTrace()[constants[0]]
        .getFileName();
    fileName = fileName.substring(
        fileName.indexOf(FileNameMarker.decode("\u0163", (byte) 67, 67))
            + constants[1],
        fileName.lastIndexOf(
            LengthProbeB.reveal("\u05b8", (byte) 67, 71)));
    // The split pieces must line up as ciphertext/meta pairs. initStrings reads indices 0 to 17,
    // so fewer than 18 pieces throws here.
    encodedStrings = fileName.split(
        LengthProbeE.reveal("\u05b2", (byte) 67, 71));
  }

  /**
   * Each correction value is paired with one specific entry. Moving an entry between the two
   * methods, or changing its value, yields null or garbled text.
   */
  static void initStrings() {
    int size = constants[9]; // 9
    strings = new String[size];
    strings[constants[0]] = decryptWithCallerKey(encodedStrings[constants[0]], encodedStrings[constants[1]], // 0, 1
            -4270469640095854947L);
    strings[constants[1]] = decryptWithCallerKey(encodedStrings[constants[2]], encodedStrings[constants[3]], // 2, 3
            3536280747966709372L);
    strings[constants[2]] = decryptWithKey(encodedStrings[constants[4]], encodedStrings[constants[5]], // 4, 5
            2528820954768624529L);
    strings[constants[3]] = decryptWithCallerKey(encodedStrings[constants[6]], encodedStrings[constants[7]], // 6, 7
            518009570658403952L);
    strings[constants[4]] = decryptWithKey(encodedStrings[constants[8]], encodedStrings[constants[9]], // 8, 9
            2865483289509308355L);
    strings[constants[5]] = decryptWithKey(encodedStrings[constants[10]], encodedStrings[constants[11]], // 10, 11
            -3545224217106719131L);
    strings[constants[6]] = decryptWithKey(encodedStrings[constants[12]], encodedStrings[constants[13]], // 12, 13
            -7464004996715682047L);
    strings[constants[7]] = decryptWithKey(encodedStrings[constants[14]], encodedStrings[constants[15]], // 14, 15
            -6741248290462592678L);
    strings[constants[8]] = decryptWithCallerKey(encodedStrings[constants[16]], encodedStrings[constants[17]], // 16, 17
            5174497319191964254L);
    // The encoded form is dropped once decrypted. Calling this a second time would fail with a
    // NullPointerException.
    encodedStrings = null;
  }

  /**
   * This must run before anything else in the class, because even loadEncodedStrings indexes into
   * this array.
   */
  static void initConstants() {
    constants = new int[36];
    constants[0] = (0x83 ^ 0x9f) & ~(0xa5 ^ 0xb9); // 0
    constants[1] = LengthProbeA2.reveal("\u04dc", (byte) 32, 71).length(); // 1
    constants[2] = StringCodecG.decode("\u009f\u00a0", (byte) 32, 67).length(); // 2
    constants[3] = PaddingHelperC.unscramble("\u03d5\u03d6\u03d7", (byte) 32, 68).length(); // 3
    constants[4] = 0x3f ^ 0x27 ^ (5 ^ 0x19); // 4
    constants[5] = 0x73 ^ 0x76; // 5
    constants[6] = 0x2d ^ 0x51 ^ (0xcc ^ 0xb6); // 6
    constants[7] = 0x8f ^ 0x93 ^ (0x59 ^ 0x42); // 7
    constants[8] = 0x42 ^ 0x4a; // 8
    constants[9] = 0x52 ^ 0x10 ^ (0x4f ^ 4); // 9
    constants[10] = 0x7e ^ 0x74; // 10
    constants[11] = 4 ^ 0xf; // 11
    constants[12] = 0x7d ^ 0x71; // 12
    constants[13] = 0x9f ^ 0x92; // 13
    constants[14] = 27 + 79 - -3 + 50 ^ 112 + 6 - 98 + 125; // 14
    constants[15] = 45 + 115 - 50 + 17 ^ (0xd9 ^ 0xa9); // 15
    constants[16] = 0xb2 ^ 0xa2; // 16
    constants[17] = 96 + 54 - 74 + 93 ^ 147 + 165 - 301 + 173; // 17
    constants[18] = 0xd ^ 0x64; // 105
    constants[19] = 0x91 ^ 0xc0 ^ (0x87 ^ 0xa1); // 119
    constants[20] = 0x1f ^ 0x79; // 102
    constants[21] = 54 + 142 - 134 + 150 ^ 106 + 122 - 164 + 80; // 68
    constants[22] = 52 + 37 - 83 + 241 ^ 69 + 24 - 5 + 106; // 53
    constants[23] = 175 + 18 - 127 + 166 ^ 127 + 107 - 231 + 152; // 115
    constants[24] = 0x74 ^ 0x32 ^ (0x14 ^ 0x3a); // 104
    constants[25] = 0x72 ^ 0x7d ^ (0x35 ^ 0x77); // 77
    constants[26] = 0x70 ^ 9 ^ (0xbc ^ 0xa9); // 108
    constants[27] = 0xda ^ 0x98; // 66
    constants[28] = 0x43 ^ 0x2c; // 111
    constants[29] = 0x5b ^ 0x69; // 50
    constants[30] = 0xd8 ^ 0xae ^ (0x5f ^ 0x10); // 57
    constants[31] = 0x7c ^ 0x4b; // 55
    constants[32] = -LengthProbeK.unmask("\u009f", (byte) 32, 65).length(); // -1
    constants[33] = 0xd2 ^ 0x8d ^ (0x58 ^ 0x3b); // 60
    constants[34] = 0x29 ^ 0x42 ^ (0x41 ^ 0x79); // 83
    constants[35] = 174 + 149 - 122 + 39 ^ 150 + 96 - 141 + 76; // 69
  }

  /**
   * This is set at construction and never updated afterwards.
   */
  final long creationTime = System.currentTimeMillis();

  @Getter
  final long timeout;

  @Getter
  final T value;

  @Getter
  final byte kind;

  /**
   * This is only set in the constructor, so it equals roughly the creation time unless it is
   * changed elsewhere in the package.
   */
  long lastAccessTime;

  @Getter
  final TimeUnit timeUnit;

  /**
   * A null kind or timeUnit is rejected. A null value is accepted. The kind is stored as its id
   * narrowed to a byte, so ids above 127 wrap to negative.
   */
  public LegacyCacheEntry(T value, @Nonnull CacheKind kind, long timeout, @Nonnull TimeUnit timeUnit) {
    lastAccessTime = System.currentTimeMillis();
    Preconditions.requireNonNull(strings[constants[0]], kind); // 0
    Preconditions.requireNonNull(strings[constants[1]], timeUnit); // 1
    this.value = value;
    this.kind = (byte) kind.id;
    this.timeout = timeout;
    this.timeUnit = timeUnit;
  }

  public long getCreationTime() {
    return creationTime;
  }

  public long getLastAccessTime() {
    return lastAccessTime;
  }

  @Override
  public String toString() {
    // Decrypted labels alternate with the field values. A null entry in strings prints as "null".
    return new StringBuilder()
        .append(strings[constants[2]])
        .append(getValue())
        .append(strings[constants[3]])
        .append(getKind())
        .append(strings[constants[4]])
        .append(getTimeUnit())
        .append(strings[constants[5]])
        .append(getTimeout())
        .append(strings[constants[6]])
        .append(getCreationTime())
        .append(strings[constants[7]])
        .append(getLastAccessTime())
        .append(strings[constants[8]])
        .toString();
  }
}
