package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Enum with no constants, used only as a holder for static data.
 */
public enum LegacyStringTable {
    ;

    private static int[] indexes;
    private static String[] keyParts;
    private static String[] enumStrings;
    private static LegacyStringTable[] enumValues;
    
    /**
     * indexes and keyParts must be set first. keyParts is cleared at the end, so a second call
     * throws NullPointerException.
     */
    private static void decodeStrings() {
        LegacyStringTable.enumStrings = new String[LegacyStringTable.indexes[2]];
        LegacyStringTable.enumStrings[LegacyStringTable.indexes[0]] = decryptWithKey(LegacyStringTable.keyParts[LegacyStringTable.indexes[0]], LegacyStringTable.keyParts[LegacyStringTable.indexes[1]], 1208168369385995297L);
        LegacyStringTable.enumStrings[LegacyStringTable.indexes[1]] = decryptWithKey(LegacyStringTable.keyParts[LegacyStringTable.indexes[2]], LegacyStringTable.keyParts[LegacyStringTable.indexes[3]], 263535109580332722L);
        // Drops the key parts once both strings are built, so they are not kept in memory.
        LegacyStringTable.keyParts = null;
    }
    
    // key parts are cut out of this class's source file name
    private static void deriveKeys() {
        // Depends on the stack trace carrying a source file name. Without debug info getFileName()
        // returns null and the next line throws.
        final String fileName = new Exception().getStackTrace()[LegacyStringTable.indexes[0]].getFileName();
        // The cut runs from just past the first marker to the last marker. If a marker is missing,
        // indexOf gives -1 and substring can throw.
        LegacyStringTable.keyParts = fileName.substring(fileName.indexOf(LengthProbeH.decodeAscii("\u0163", (byte)120, 67)) + LegacyStringTable.indexes[1], fileName.lastIndexOf(StringCodecR.decodeNarrowAlt("\u04b1", (byte)120, 69))).split(ByteStringDecoder.decodeShift127("\u0175", (byte)120, 67));
    }
    
    /**
     * Fills all 27 slots before any other step reads indexes.
     */
    private static void initIndexes() {
        (LegacyStringTable.indexes = new int[27])[0] = (0xF2 ^ 0xAB ^ (0x57 ^ 0x18)) & (42 + 60 - 98 + 185 ^ 103 + 81 - 40 + 27 ^ -StringCodecG.decodeByOffset127("\u009f", (byte)22, 65).length());
        LegacyStringTable.indexes[1] = LengthProbeG.decodeShiftMinus127Alt("\u009f", (byte)22, 67).length();
        LegacyStringTable.indexes[2] = LengthProbeE2.decodeAsciiAlt("\u009f\u00a0", (byte)22, 65).length();
        LegacyStringTable.indexes[3] = StringCodecG.decodeOffset1212A("\u04dc\u04dd\u04de", (byte)22, 71).length();
        LegacyStringTable.indexes[4] = 0xa ^ 2;
        LegacyStringTable.indexes[5] = 0x48 ^ 0x4d;
        LegacyStringTable.indexes[6] = 0x72 ^ 0x1b;
        LegacyStringTable.indexes[7] = 0xb8 ^ 0x89 ^ (0x39 ^ 0x7f);
        LegacyStringTable.indexes[8] = 26 + 42 - 39 + 112 ^ 104 + 63 - 156 + 126;
        LegacyStringTable.indexes[9] = 0xf ^ 0x62 ^ (0x33 ^ 0x38);
        LegacyStringTable.indexes[10] = 0x82 ^ 0xc6;
        LegacyStringTable.indexes[11] = 0x49 ^ 0x55 ^ (0x54 ^ 0x7d);
        LegacyStringTable.indexes[12] = 0xdd ^ 0x8d ^ (0xc ^ 0x5a);
        LegacyStringTable.indexes[13] = 0xc ^ 0x7f;
        LegacyStringTable.indexes[14] = 70 + 45 - -7 + 5 ^ (0x3d ^ 0x45);
        LegacyStringTable.indexes[15] = 0x3b ^ 0x53;
        LegacyStringTable.indexes[16] = 0xc2 ^ 0xa5 ^ (0x2f ^ 5);
        LegacyStringTable.indexes[17] = 0x55 ^ 0x39;
        LegacyStringTable.indexes[18] = 251 + 14 - 197 + 186 ^ 140 + 141 - 227 + 134;
        LegacyStringTable.indexes[19] = 0xed ^ 0x82;
        LegacyStringTable.indexes[20] = 0xf ^ 0x15 ^ (0x1c ^ 0x34);
        LegacyStringTable.indexes[21] = 4 ^ 0x3d;
        LegacyStringTable.indexes[22] = 0x37 ^ 0x67 ^ (0x7f ^ 0x18);
        LegacyStringTable.indexes[23] = -LengthProbeG2.decodeOffset949("\u03d5", (byte)22, 69).length();
        LegacyStringTable.indexes[24] = 0x7e ^ 0x1b ^ (9 ^ 0x50);
        LegacyStringTable.indexes[25] = 79 + 66 - 124 + 162 ^ 7 + 22 - -144 + 16;
        LegacyStringTable.indexes[26] = 127 + 106 - 183 + 90 ^ 36 + 80 - 99 + 116;
    }

    public static String format(String text, byte key, int hash) {
        return text;
    }

    // Members of the second piece (StringTable.2.java), merged here.


  static int[] intConstants;

  static String[] strings;

  static String[] fileParts;

  static {
    initIntConstants();
    initFileParts();
    initStrings();
  }

  static void initStrings() {

    strings = new String[intConstants[4]];
    strings[intConstants[0]] =
        decryptWithKey(
            fileParts[intConstants[0]], fileParts[intConstants[1]], 3799333454553185899L);
    strings[intConstants[1]] =
        decryptWithClassKey(
            fileParts[intConstants[2]], fileParts[intConstants[3]], 4575756003444764216L);
    strings[intConstants[2]] =
        decryptWithClassKey(
            fileParts[intConstants[4]], fileParts[intConstants[5]], 1117294134626819579L);
    strings[intConstants[3]] =
        decryptWithClassKey(
            fileParts[intConstants[6]], fileParts[intConstants[7]], -9076657532742868602L);
    fileParts = null;
  }

  static void initFileParts() {

    // The encrypted parts are carried in this class's source file name.
    String path = new Exception().getStackTrace()[intConstants[0]].getFileName();
    fileParts =
        path.substring(
                path.indexOf(LengthProbeE2.decodeMid("", (byte) 70, 69)) + intConstants[1],
                path.lastIndexOf(LengthProbeK.decodeHighAlt("", (byte) 70, 71)))
            .split(LengthProbeJ.decodeMidAlt("", (byte) 70, 68));
  }

  public static String encodeString(String string) {

    if (string != null)
      try {
        return encodeBase64(string.getBytes());
      } catch (Exception ex) {
        LegacyChatMessenger.logException(strings[intConstants[2]], ex);
      }
    return null;
  }

  public static String decodeString(String string) {

    if (string != null)
      try {
        return new String(decodeBase64(string.getBytes()));
      } catch (Exception ex) {
        LegacyChatMessenger.logException(strings[intConstants[0]], ex);
      }
    return null;
  }

  public static String encodeBase64(byte[] bytes) {

    if (bytes != null)
      try {
        return new String(Base64.getEncoder().encode(bytes));
      } catch (Exception ex) {
        LegacyChatMessenger.logException(strings[intConstants[3]], ex);
      }
    return null;
  }

  public static byte[] decodeBase64(byte[] bytes) {

    if (bytes != null)
      try {
        return Base64.getDecoder().decode(bytes);
      } catch (Exception ex) {
        LegacyChatMessenger.logException(strings[intConstants[1]], ex);
      }
    return null;
  }

  public static String decryptWithKey(String source, String inputKey, long x) {

    try {
      byte[] bytes = new byte[intConstants[14]];

      Charset utf8 = StandardCharsets.UTF_8;
      bytes[intConstants[5]] = (byte) intConstants[15];
      bytes[intConstants[3]] = (byte) intConstants[16];

      byte[] keyBytes = new byte[intConstants[3]];
      bytes[intConstants[4]] = (byte) intConstants[17];
      keyBytes[intConstants[1]] = (byte) intConstants[9];
      keyBytes[intConstants[2]] = (byte) intConstants[10];
      bytes[intConstants[6]] = (byte) intConstants[18];
      bytes[intConstants[7]] = (byte) intConstants[19];
      new String(keyBytes, utf8);
      keyBytes[intConstants[0]] = (byte) intConstants[11];
      String digestAlgorithm = new String(keyBytes, utf8);
      bytes[intConstants[1]] = (byte) intConstants[20];
      bytes[intConstants[0]] = (byte) intConstants[21];
      bytes[intConstants[2]] = (byte) intConstants[22];
      String algorithm = new String(bytes, utf8);

      SecretKeySpec keySpec =
          new SecretKeySpec(
              MessageDigest.getInstance(digestAlgorithm)
                  .digest("".valueOf(x + inputKey).getBytes(utf8)),
              algorithm);
      Cipher cipher = Cipher.getInstance(algorithm);
      cipher.init(intConstants[2], keySpec);

      String str = "";
      str = source;
      String str2 = str;
      int sourceLength = source.length();
      char[] digits = new char[intConstants[2]];
      digits[intConstants[0]] = (char) intConstants[23];
      digits[intConstants[1]] = (char) intConstants[24];
      String digitText = new String(digits);
      int charOffset = intConstants[25];
      // The checked character selects the length of the offset suffix.
      int wideSuffix;
      if (str.charAt(sourceLength + sourceLength * intConstants[8])
          == (char)
                  (intConstants[26] / (Integer.parseInt(digitText) + intConstants[1]) * intConstants[27]
                      + intConstants[28])
              + charOffset) {
        wideSuffix = intConstants[1];
        if (-FillerCodec.decodeHigh("", (byte) 114, 70).length() >= 0) {
          return null;
        }
      } else {
        wideSuffix = intConstants[0];
      }
      int len =
          source.length()
              - (wideSuffix != 0
                  ? intConstants[2]
                  : intConstants[2] - intConstants[1]);

      String keySuffix = str2.substring(len);
      int lastIndex = Integer.parseInt(keySuffix);
      double d = 25.6737373474;

      str2 = str2.substring(lastIndex);
      str = str2;
      int v =
          str.length()
              - (wideSuffix != 0
                  ? intConstants[2]
                  : intConstants[2] - intConstants[1]);
      str2 = str.substring(intConstants[1], v);

      byte[] base64Bytes = str2.getBytes(utf8);
      byte[] parsedKey = Base64.getDecoder().decode(base64Bytes);

      byte[] decryptedBytes = cipher.doFinal(parsedKey);

      return new String(decryptedBytes, utf8);

    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public static String decryptWithClassKey(String source, String salt, long baseKey) {

    try {
      StackTraceElement stackTraceElem =
          Thread.currentThread().getStackTrace()[intConstants[2]], ste = stackTraceElem;
      ste.getLineNumber();
      String className = ste.getClassName();
      long originalKey = baseKey;
      long key = baseKey;
      int offset = source.length() % intConstants[5];
      if (!(className == null)) {
        className = className;
        if (LengthProbeJ.decodeMidAlt("", (byte) 111, 68).length()
            < ((148 + 148 - 204 + 69 ^ 6 + 72 - 71 + 177)
                & (0xaf ^ 0x98 ^ (0xbf ^ 0x91)
                    ^ -ShiftCodec.decodeLow("", (byte) 111, 65).length()))) {
          return null;
        }
      } else className = "";
      // The key also depends on the calling class.
      key ^= offset + className.hashCode();
      char[] chars = new char[source.length()];
      int cycle = intConstants[8];
      char c;
      char[] sourceChars = source.toCharArray();
      int count = sourceChars.length;
      for (int i = intConstants[0]; i < count; i++) {
        c = sourceChars[i];
        chars[(++cycle)] = (char) (c ^ cycle ^ key);
        if (LengthProbeH.decodeLow("", (byte) 111, 65).length()
            != RotateCodec.decodeLow("", (byte) 111, 65).length()) {
          return null;
        }
      }

      Charset utf = StandardCharsets.UTF_8;
      byte[] decrypAlgProto = new byte[intConstants[3]];
      decrypAlgProto[intConstants[1]] = (byte) intConstants[9];
      decrypAlgProto[intConstants[2]] = (byte) intConstants[10];
      new String(decrypAlgProto, utf);

      String text = new String(chars);
      decrypAlgProto[intConstants[0]] = (byte) intConstants[11];
      String digestAlgorithm = new String(decrypAlgProto, utf);
      byte[] sKeyAlgProto = new byte[intConstants[3]];
      sKeyAlgProto[intConstants[2]] = (byte) intConstants[12];
      sKeyAlgProto[intConstants[0]] = (byte) intConstants[9];
      sKeyAlgProto[intConstants[1]] = (byte) intConstants[13];
      String keyAlgorithm = new String(sKeyAlgProto, utf);

      SecretKeySpec sKeySpec =
          new SecretKeySpec(
              Arrays.copyOf(
                  MessageDigest.getInstance(digestAlgorithm)
                      .digest("".valueOf(originalKey + salt).getBytes(utf)),
                  intConstants[14]),
              keyAlgorithm);

      Cipher cipher = Cipher.getInstance(keyAlgorithm);
      cipher.init(intConstants[2], sKeySpec);

      text =
          new String(
              cipher.doFinal(
                  Base64.getDecoder().decode(text.getBytes(utf))),
              utf);

      return text;

    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  static void initIntConstants() {

    intConstants = new int[29];

    intConstants[0] = (0x13 ^ 0x43) & ~(0xda ^ 0x8a);

    int length1 = LengthProbeH.decodeLow("", (byte) 118, 65).length();
    intConstants[1] = length1;

    int length2 = FillerCodec.decodeMid("", (byte) 118, 69).length();
    intConstants[2] = length2;

    int length3 =
        PaddingCodec.decodeLow("", (byte) 118, 65).length();
    intConstants[3] = length3;

    intConstants[4] = 0x3e ^ 0x3a;
    intConstants[5] = 0xc6 ^ 0xc3;

    int val6 = 0xcf ^ 0x9b ^ (0xc9 ^ 0x9b);
    intConstants[6] = val6;

    intConstants[7] = 0x9f ^ 0x98;

    int constantR =
        -LegacyOffsetCodec.decodeMidAlt("", (byte) 118, 68).length();
    intConstants[8] = constantR;

    intConstants[9] = 0x3b ^ 0x7f;
    intConstants[10] = 0xa3 ^ 0x96;
    intConstants[11] = 0x4d ^ 0x2e ^ (0x92 ^ 0xbc);
    intConstants[12] = 0x33 ^ 0x60;
    intConstants[13] = 0x0 ^ 0x6c ^ (0xeb ^ 0xc2);
    intConstants[14] = 0x33 ^ 0x4f ^ (0xe7 ^ 0x93);
    intConstants[15] = 62 + 39 - -97 + 57 ^ 0 + 56 - -10 + 84;
    intConstants[16] = 0x1e ^ 0x4f ^ (0x43 ^ 0x65);
    intConstants[17] = 0x46 ^ 0x20;
    intConstants[18] = 0xb2 ^ 0x95 ^ (0x42 ^ 0x16);
    intConstants[19] = 0x38 ^ 0x50;
    int val20 =
        0x2d ^ 0x42 ^ MaskCodec.decodeHighAlt("", (byte) 118, 71).length();
    intConstants[20] = val20;

    int val21 = 179 + 62 - 64 + 68 ^ 147 + 162 - 258 + 132;
    intConstants[21] = val21;

    intConstants[22] = 0x74 ^ 0x1b;
    intConstants[23] = 0x70 ^ 0x42;
    intConstants[24] = 0x77 ^ 0x25 ^ (0xde ^ 0xb5);
    intConstants[25] = 0x98 ^ 0xaf;
    intConstants[26] = 36 + 23 - 19 + 96 ^ 57 + 47 - 0 + 76;
    intConstants[27] = 0xa5 ^ 0xaf;
    intConstants[28] = 0x6b ^ 0x3f ^ (0x7 ^ 0x5a);
  }
}
