package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collection;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;

public final class LegacyChatTextFormatter {
  private static int[] intTable;
  public static final String closeMarker;
  private static String[] sourceFileParts;
  private static String[] stringTable;
  public static final String openMarker;

  static {
    // initIntConstants must run first, because the other loaders and the marker fields below all
    // index into intTable.
    initIntConstants();
    loadEncodedStrings();
    initStringTable();
    openMarker = stringTable[intTable[33]];
    // Both markers read stringTable, so they must be assigned after initStringTable has filled it.
    closeMarker = stringTable[intTable[34]];
  }

  public static String capitalize(String text) {
    return text.substring(intTable[0],
        intTable[1]).toUpperCase() + text.substring(intTable[1]);
  }

  // Reads the encoded string parts embedded in this class's source file name
  private static void loadEncodedStrings() {
    // The file name comes from the first stack frame of a fresh exception, which is this method's
    // own frame, so it names the file declaring this class.
    String fileName = new Exception().getStackTrace()[intTable[0]]
        .getFileName();
    sourceFileParts = fileName.substring(fileName.indexOf(SourceNameStartDecoder.decode("\u05a0",
        (byte) 101, 70)) + intTable[1],
        fileName.lastIndexOf(SourceNameEndDecoder.decode("\u05b8",
            (byte) 101, 70)))
        .split(SourceNameSeparatorDecoder.decode("\u0175", (byte) 101, 67));
  }

  public static String progressBarDefault(double value, double total) {
    return progressBar(value, total, intTable[9]);
  }

  public static String formatDecimal(double value, int decimals) {
    return String.format(stringTable[intTable[2]] + decimals
        + stringTable[intTable[3]],
        new Object[]{ Double.valueOf(value) });
  }

  public static String progressBar(double value, double total, int length) {
    // The cast truncates toward zero, e.g. value 3, total 10, length 20 gives 6 filled cells. When
    // value exceeds total, length - filled is negative and StringUtils.repeat yields an empty
    // string for the unfilled part.
    int filled = (int) (value * length / total);
    return stringTable[intTable[10]]
        + StringUtils.repeat(stringTable[intTable[11]], filled)
        + stringTable[intTable[12]]
        + StringUtils.repeat(stringTable[intTable[13]], length - filled);
  }

  public static String joinLines(Collection<String> lines, String delimiter) {
    return joinWith(lines,
        intTable[0] != 0, delimiter);
  }

  public static String toHexLabel(int value) {
    return stringTable[intTable[0]]
        + Integer.toHexString(value).toUpperCase();
  }

  public static String selectText(boolean useFirst, boolean prefixed, String textA, String textB) {
    String selected;
    if (prefixed) {
      if (useFirst) {
        selected = stringTable[intTable[31]] + textA;
      } else {
        selected = stringTable[intTable[32]] + textB;
      }
    } else if (useFirst) {
      selected = textA;
    } else {
      selected = textB;
    }
    return selected;
  }

  public static String progressBarWithPercent(double value,
      double total,
      int length,
      boolean includePercent) {
    int filled = (int) (value * length / total);
    // The percentage is also truncated, e.g. 3 of 10 gives 30. It only picks the label, while
    // filled still sets the bar length.
    int percentage = (int) (value * 100.0 / total);
    String label;
    if (percentage <= intTable[9]) {
      label = stringTable[intTable[14]];
    } else if (percentage <= intTable[15]) {
      label = stringTable[intTable[16]];
    } else if (percentage <= intTable[17]) {
      label = stringTable[intTable[18]];
    } else if (percentage <= intTable[19]) {
      label = stringTable[intTable[20]];
    } else {
      label = stringTable[intTable[21]];
    }
    return stringTable[intTable[22]]
        + label
        + StringUtils.repeat(stringTable[intTable[23]], filled)
        + stringTable[intTable[9]]
        + StringUtils.repeat(stringTable[intTable[24]], length - filled);
  }

  public static String selectDefaultText(boolean useFirst, boolean prefixed) {
    return selectText(useFirst, prefixed,
        stringTable[intTable[29]],
        stringTable[intTable[30]]);
  }

  /**
   * The explicit check makes a null argument fail with the message from stringTable, not at the
   * first append.
   */
  public static String repeatString(@NonNull String _this, int n) {
    if (_this == null) {
      throw new NullPointerException(stringTable[intTable[1]]);
    } else {
      StringBuilder builder = new StringBuilder();

      // For n of zero or less, the loop never runs and an empty string is returned.
      for (int i = intTable[0]; i < n; ++i) {
        builder.append(_this);
      }

      return builder.toString();
    }
  }

  public static double percentage(int value, int total) {
    // Floating-point division means a zero total gives Infinity or NaN instead of throwing.
    return value * 100.0 / total;
  }

  public static String formatPercentage(double value, int decimals, boolean localized) {
    return localized
        ? formatDecimal(value, decimals).replace(
        stringTable[intTable[4]],
        stringTable[intTable[5]])
        : formatDecimal(value, decimals);
  }

  public static String decryptMessage(String encryptedText, String key, long salt) {
    try {
      byte[] chars = new byte[intTable[8]];
      Charset utf8 = StandardCharsets.UTF_8;
      chars[intTable[5]] = (byte) intTable[48];
      chars[intTable[3]] = (byte) intTable[49];
      byte[] tmp = new byte[intTable[3]];
      chars[intTable[4]] = (byte) intTable[50];
      tmp[intTable[1]] = (byte) intTable[43];
      tmp[intTable[2]] = (byte) intTable[44];
      chars[intTable[6]] = (byte) intTable[51];
      chars[intTable[7]] = (byte) intTable[52];
      new String(tmp, utf8);
      tmp[intTable[0]] = (byte) intTable[45];
      String hashAlgorithm = new String(tmp, utf8);
      chars[intTable[1]] = (byte) intTable[53];
      chars[intTable[0]] = (byte) intTable[54];
      chars[intTable[2]] = (byte) intTable[55];
      String cipherAlgorithm = new String(chars, utf8);
      // The key bytes are the digest of the salt's decimal text followed by the key, e.g. salt 42
      // and key "abc" hash "42abc". The same salt and key must have been used when encrypting.
      SecretKeySpec keySpec = new SecretKeySpec(
          MessageDigest.getInstance(hashAlgorithm)
              .digest(String.valueOf(new StringBuilder().append(salt).append(key))
                  .getBytes(utf8)),
          cipherAlgorithm);
      Cipher cipher = Cipher.getInstance(cipherAlgorithm);
      cipher.init(intTable[2], keySpec);
      String cleaned = encryptedText;
      int cleanedLength = encryptedText.length();
      char[] digitChars = new char[intTable[2]];
      digitChars[intTable[0]] = (char) intTable[56];
      digitChars[intTable[1]] = (char) intTable[57];
      String secondChars = new String(digitChars);
      int charShift = intTable[58];
      boolean hasOffset = cleaned.charAt(cleanedLength + cleanedLength * intTable[42])
          == (char) (intTable[17]
          / (Integer.parseInt(secondChars) + intTable[1])
          * intTable[11]
          + intTable[10]) + charShift;
      int offsetLength = hasOffset ? intTable[1] : intTable[0];
      int first = intTable[2];
      int second = first - intTable[1];
      String source = cleaned;
      int length = cleaned.length();
      int offset = offsetLength != 0 ? first : second;
      // The trailing one or two characters are parsed as a decimal count of leading characters to
      // drop. A non-numeric tail throws and ends in the null return.
      String suffix = source.substring(length - offset);
      int remaining = Integer.parseInt(suffix);
      cleaned = cleaned.substring(remaining);
      encryptedText.length();
      // After the prefix is dropped, one more leading character and the same trailing digits are
      // stripped, leaving only the Base64 payload.
      byte[] base64Data = cleaned.substring(intTable[1],
          cleaned.length() - (offsetLength != 0 ? first : second))
          .getBytes(utf8);
      // Any failure, whether a bad algorithm, key, padding, Base64 or index, is printed and turned
      // into a null return, so callers must handle null.
      return new String(cipher.doFinal(Base64.getDecoder().decode(base64Data)), utf8);
    } catch (Exception exception) {
      exception.printStackTrace();
      return null;
    }
  }
}
