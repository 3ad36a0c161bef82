package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StringDecoder10 {
   private static String[] nameTable;
   public static boolean loaded;
   public static boolean ready;
   public static boolean active;
   public static long seed;
   public static String prefix;
   public static final String alphabet;
   public static final int codeLength;
   public static String suffix;
   private static String[] aliasNames;

   static {
      // The order matters. The constants must exist before the file name is parsed (it indexes
      // them), and the parsed table must exist before initStrings decrypts from it. suffix, infix
      // and prefix read stringConstants, so they must come after initStrings.
      initConstants();
      parseSourceName();
      initStrings();
      codeLength = LicenseChecker.intConstants[4];
      char[] chars = new char[LicenseChecker.intConstants[11]];
      chars[LicenseChecker.intConstants[0]] = (char)LicenseChecker.intConstants[12];
      chars[LicenseChecker.intConstants[1]] = (char)LicenseChecker.intConstants[13];
      chars[LicenseChecker.intConstants[2]] = (char)LicenseChecker.intConstants[14];
      chars[LicenseChecker.intConstants[4]] = (char)LicenseChecker.intConstants[15];
      chars[LicenseChecker.intConstants[5]] = (char)LicenseChecker.intConstants[16];
      chars[LicenseChecker.intConstants[6]] = (char)LicenseChecker.intConstants[17];
      chars[LicenseChecker.intConstants[7]] = (char)LicenseChecker.intConstants[12];
      chars[LicenseChecker.intConstants[8]] = (char)LicenseChecker.intConstants[18];
      chars[LicenseChecker.intConstants[19]] = (char)LicenseChecker.intConstants[20];
      chars[LicenseChecker.intConstants[21]] = (char)LicenseChecker.intConstants[12];
      chars[LicenseChecker.intConstants[9]] = (char)LicenseChecker.intConstants[15];
      chars[LicenseChecker.intConstants[22]] = (char)LicenseChecker.intConstants[16];
      chars[LicenseChecker.intConstants[23]] = (char)LicenseChecker.intConstants[12];
      chars[LicenseChecker.intConstants[24]] = (char)LicenseChecker.intConstants[13];
      chars[LicenseChecker.intConstants[25]] = (char)LicenseChecker.intConstants[26];
      chars[LicenseChecker.intConstants[27]] = (char)LicenseChecker.intConstants[28];
      chars[LicenseChecker.intConstants[29]] = (char)LicenseChecker.intConstants[15];
      chars[LicenseChecker.intConstants[30]] = (char)LicenseChecker.intConstants[31];
      chars[LicenseChecker.intConstants[32]] = (char)LicenseChecker.intConstants[13];
      chars[LicenseChecker.intConstants[33]] = (char)LicenseChecker.intConstants[26];
      chars[LicenseChecker.intConstants[34]] = (char)LicenseChecker.intConstants[28];
      chars[LicenseChecker.intConstants[35]] = (char)LicenseChecker.intConstants[36];
      chars[LicenseChecker.intConstants[37]] = (char)LicenseChecker.intConstants[17];
      chars[LicenseChecker.intConstants[38]] = (char)LicenseChecker.intConstants[39];
      chars[LicenseChecker.intConstants[40]] = (char)LicenseChecker.intConstants[41];
      alphabet = new String(chars);
      suffix = LicenseChecker.stringConstants[LicenseChecker.intConstants[19]];
      LicenseChecker.infix = LicenseChecker.stringConstants[LicenseChecker.intConstants[21]];
      prefix = LicenseChecker.stringConstants[LicenseChecker.intConstants[9]];
   }

   // Decrypts a constant; the key is derived from the nonce and salt, and the text carries its own offset digits.
   public static String decrypt(String encoded, String salt, long nonce) {
      try {
         byte[] cipherNameBytes = new byte[LicenseChecker.intConstants[19]];
         Charset charset = StandardCharsets.UTF_8;
         cipherNameBytes[LicenseChecker.intConstants[6]] = (byte)LicenseChecker.intConstants[17];
         cipherNameBytes[LicenseChecker.intConstants[4]] = (byte)LicenseChecker.intConstants[42];
         byte[] digestNameBytes = new byte[LicenseChecker.intConstants[4]];
         cipherNameBytes[LicenseChecker.intConstants[5]] = (byte)LicenseChecker.intConstants[43];
         digestNameBytes[LicenseChecker.intConstants[1]] = (byte)LicenseChecker.intConstants[44];
         digestNameBytes[LicenseChecker.intConstants[2]] = (byte)LicenseChecker.intConstants[45];
         cipherNameBytes[LicenseChecker.intConstants[7]] = (byte)LicenseChecker.intConstants[41];
         cipherNameBytes[LicenseChecker.intConstants[8]] = (byte)LicenseChecker.intConstants[46];
         new String(digestNameBytes, charset);
         digestNameBytes[LicenseChecker.intConstants[0]] = (byte)LicenseChecker.intConstants[47];
         String digestName = new String(digestNameBytes, charset);
         cipherNameBytes[LicenseChecker.intConstants[1]] = (byte)LicenseChecker.intConstants[48];
         cipherNameBytes[LicenseChecker.intConstants[0]] = (byte)LicenseChecker.intConstants[49];
         cipherNameBytes[LicenseChecker.intConstants[2]] = (byte)LicenseChecker.intConstants[13];
         String cipherName = new String(cipherNameBytes, charset);
         MessageDigest digest = MessageDigest.getInstance(digestName);
         SecretKeySpec key = new SecretKeySpec(
            digest.digest(String.valueOf(new StringBuilder().append(nonce).append(salt)).getBytes(charset)), cipherName
         );
         Cipher cipher = Cipher.getInstance(cipherName);
         // The mode constant passed to init must agree with the encrypting side. Any other value
         // fails in doFinal and returns null.
         cipher.init(LicenseChecker.intConstants[2], key);
         String text = encoded;
         int encodedLength = encoded.length();
         char[] digitChars = new char[LicenseChecker.intConstants[2]];
         digitChars[LicenseChecker.intConstants[0]] = (char)LicenseChecker.intConstants[50];
         digitChars[LicenseChecker.intConstants[1]] = (char)LicenseChecker.intConstants[51];
         String digits = new String(digitChars);
         int charOffset = LicenseChecker.intConstants[52];
         int marker;
         if (text.charAt(encodedLength + encodedLength * LicenseChecker.intConstants[53])
            == (char)(LicenseChecker.intConstants[54] / (Integer.parseInt(digits) + LicenseChecker.intConstants[1]) * LicenseChecker.intConstants[9]
                  + LicenseChecker.intConstants[21]) + charOffset) {
            marker = LicenseChecker.intConstants[1];
            "".length();
            if ((0x18 ^ 0x1C) < 0) {
               return null;
            }
         } else {
            marker = LicenseChecker.intConstants[0];
         }

         int hasMarker = marker;
         int wideSuffix = LicenseChecker.intConstants[2];
         int narrowSuffix = wideSuffix - LicenseChecker.intConstants[1];
         String source = text;
         int textLength = text.length();
         int suffixLength;
         // A single marker character decides whether the offset field is wideSuffix or one
         // shorter. Reading the offset and trimming the tail further down must use the same width.
         if (hasMarker != 0) {
            suffixLength = wideSuffix;
            "".length();
            if (StringDecoder16.decodeShift1212Alt("\u04dc", (byte)121, 70).length()
               == ByteCountProbe.decodeShift127("\u009f\u00a0\u00a1", (byte)121, 67).length()) {
               return null;
            }
         } else {
            suffixLength = narrowSuffix;
         }

         // The trailing digits give how many leading characters to skip.
         String offsetDigits = source.substring(textLength - suffixLength);
         int offset = Integer.parseInt(offsetDigits);
         double ratio = 25.6737373474;
         // The parsed number gives how many leading characters are dropped. It must not exceed the
         // text length, or substring throws.
         text = text.substring(offset);
         encoded.length();
         String trimmed = text;
         int start = LicenseChecker.intConstants[1];
         int trimmedLength = text.length();
         int endTrim;
         if (hasMarker != 0) {
            endTrim = wideSuffix;
            "".length();
            if (CharShiftDecoder.decodeShift127("\u009f", (byte)121, 67).length() <= 0) {
               return null;
            }
         } else {
            endTrim = narrowSuffix;
         }

         // After that cut, one more leading character is dropped and endTrim trailing characters
         // are removed. Those trailing characters are the same offset digits read above, so what
         // remains is just the Base64 body.
         byte[] payload = trimmed.substring(start, trimmedLength - endTrim).getBytes(charset);
         return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   // Splits this class's source file name into the encrypted string table.
   private static void parseSourceName() {
      // Frame 0 of a fresh exception is this method, so the name comes from this class's recorded
      // source file. Stripping debug attributes leaves it null, and the class then fails to
      // initialise.
      String fileName = new Exception().getStackTrace()[LicenseChecker.intConstants[0]].getFileName();
      // The encoded table is the text between the first and last delimiter of the file name, split
      // on a third delimiter. The order of its entries is fixed by the index pairs used in
      // initStrings.
      LicenseChecker.encodedArgs = fileName.substring(
            fileName.indexOf(AltStringDecoder.decodeMidAlt("\u0499", (byte)5, 68)) + LicenseChecker.intConstants[1],
            fileName.lastIndexOf(LegacyStringDecoder6.decodeShift949("\u04b1", (byte)5, 68))
         )
         .split(StringDecoder15.decodeMid("\u04ab", (byte)5, 69));
   }

   public static boolean isWithinLimit() {
      // Delegates directly to the version check, using the version reported by LicenseChecker.
      return LicenseChecker.isAtLeastMinVersion(LicenseChecker.getVersion());
   }

   public static boolean isLoaded() {
      int flag;
      // This returns true whenever the reported version compares as different from the -1.0 value.
      // Only an exact match counts as not loaded.
      if (LicenseChecker.compareDoubleValues(LicenseChecker.getVersion(), -1.0) != 0) {
         flag = LicenseChecker.intConstants[1];
         "".length();
         if (StringDecoder11.decodeShift949("\u03d5\u03d6", (byte)43, 68).length() > (0x1E ^ 0x1A)) {
            return ((0x2E ^ 0x6A) & ~(0xCE ^ 0x8A) & 1) != 0;
         }
      } else {
         flag = LicenseChecker.intConstants[0];
      }

      return (flag & 1) != 0;
   }

   public static boolean meetsThreshold(double currentValue) {
      int flag;
      // This returns true for values at or above 1.7 under compareDoubles, so 1.7 itself passes.
      if (LicenseChecker.compareDoubles(currentValue, 1.7) >= 0) {
         flag = LicenseChecker.intConstants[1];
         "".length();
         if ((0x34 ^ 0x30) <= 0) {
            return ((0x86 ^ 0xBE) & ~(0x2E ^ 0x16) & 1) != 0;
         }
      } else {
         flag = LicenseChecker.intConstants[0];
      }

      return (flag & 1) != 0;
   }

   private static void initConstants() {
      // The array holds 57 slots, and every later index used in this class must stay below that.
      // The values are fixed when the class loads and are shared with other classes through
      // LicenseChecker.
      LicenseChecker.intConstants = new int[57];
      LicenseChecker.intConstants[0] = (0x7B ^ 0x32) & ~(0xE4 ^ 0xAD);
      LicenseChecker.intConstants[1] = StringShiftDecoder2.decodeOffset949("\u03d5", (byte)20, 69).length();
      LicenseChecker.intConstants[2] = StringShiftDecoder2.decodeOffset127("\u009f\u00a0", (byte)20, 65).length();
      LicenseChecker.intConstants[3] = 0x1D ^ 0x60 ^ 0xFE ^ 0xC3;
      LicenseChecker.intConstants[4] = StringDecoder14.unshiftChars949("\u03d5\u03d6\u03d7", (byte)20, 69).length();
      LicenseChecker.intConstants[5] = 0x4B ^ 0x77 ^ 0x3F ^ 7;
      LicenseChecker.intConstants[6] = 0x8B ^ 0x8E;
      LicenseChecker.intConstants[7] = 0x11 ^ 0x17;
      LicenseChecker.intConstants[8] = 0xB ^ 0xC;
      LicenseChecker.intConstants[9] = 0xA4 ^ 0xAE;
      LicenseChecker.intConstants[10] = 16 + 128 - 17 + 43 ^ 90 + 98 - 162 + 118;
      LicenseChecker.intConstants[11] = 0x1E ^ 7;
      LicenseChecker.intConstants[12] = 0x57 ^ 0x34;
      LicenseChecker.intConstants[13] = 77 + 176 - 208 + 151 ^ 169 + 123 - 191 + 70;
      LicenseChecker.intConstants[14] = 229 + 182 - 323 + 164 ^ 121 + 51 - 42 + 15;
      LicenseChecker.intConstants[15] = 0xFE ^ 0x96 ^ 0xDF ^ 0x99;
      LicenseChecker.intConstants[16] = 0xAC ^ 0xC2;
      LicenseChecker.intConstants[17] = 0x35 ^ 0x43 ^ 0xA4 ^ 0xBB;
      LicenseChecker.intConstants[18] = 0x39 ^ 0x75 ^ 0x67 ^ 0x40;
      LicenseChecker.intConstants[19] = 0x50 ^ 4 ^ 0xFA ^ 0xA6;
      LicenseChecker.intConstants[20] = 0x36 ^ 0x43;
      LicenseChecker.intConstants[21] = 0xE ^ 0x63 ^ 0xA ^ 0x6E;
      LicenseChecker.intConstants[22] = 0x7F ^ 0x56 ^ 0xE1 ^ 0xC3;
      LicenseChecker.intConstants[23] = 105 + 11 - 9 + 41 ^ 107 + 120 - 199 + 124;
      LicenseChecker.intConstants[24] = 0xAF ^ 0xA2;
      LicenseChecker.intConstants[25] = 4 ^ 0xA;
      LicenseChecker.intConstants[26] = 0x24 ^ 0x69 ^ 0x8D ^ 0xB2;
      LicenseChecker.intConstants[27] = 0xF ^ 0;
      LicenseChecker.intConstants[28] = 174 + 61 - 146 + 151 ^ 109 + 35 - 42 + 47;
      LicenseChecker.intConstants[29] = 17 + 64 - 10 + 64 ^ 25 + 44 - -41 + 41;
      LicenseChecker.intConstants[30] = 0xD3 ^ 0xC2;
      LicenseChecker.intConstants[31] = 0x1D ^ 0x5E;
      LicenseChecker.intConstants[32] = 0xA2 ^ 0xBA ^ 0x1F ^ 0x15;
      LicenseChecker.intConstants[33] = 0x99 ^ 0xBB ^ 0x88 ^ 0xB9;
      LicenseChecker.intConstants[34] = 0x21 ^ 0x3D ^ 0x2C ^ 0x24;
      LicenseChecker.intConstants[35] = 80 + 103 - 63 + 46 ^ 120 + 28 - 8 + 39;
      LicenseChecker.intConstants[36] = 198 + 185 - 303 + 154 ^ 92 + 154 - 107 + 27;
      LicenseChecker.intConstants[37] = 0x1A ^ 0xC;
      LicenseChecker.intConstants[38] = 0xD3 ^ 0x97 ^ 0x3B ^ 0x68;
      LicenseChecker.intConstants[39] = 160 + 185 - 203 + 54 ^ 110 + 101 - 147 + 102;
      LicenseChecker.intConstants[40] = 0x15 ^ 0x6D ^ 0xE2 ^ 0x82;
      LicenseChecker.intConstants[41] = 0xA8 ^ 0xC3 ^ 0x77 ^ 0x6F;
      LicenseChecker.intConstants[42] = 0x7E ^ 9;
      LicenseChecker.intConstants[43] = 0xD4 ^ 0xB4 ^ 0xC0 ^ 0xC6;
      LicenseChecker.intConstants[44] = 0x23 ^ 0x67;
      LicenseChecker.intConstants[45] = 54 + 26 - 39 + 94 ^ 152 + 39 - 70 + 57;
      LicenseChecker.intConstants[46] = 0x13 ^ 0x7B;
      LicenseChecker.intConstants[47] = 120 + 99 - 65 + 87 ^ 23 + 92 - 51 + 124;
      LicenseChecker.intConstants[48] = 0xAA ^ 0xC6;
      LicenseChecker.intConstants[49] = 0x86 ^ 0xC4;
      LicenseChecker.intConstants[50] = 0xDE ^ 0xA8 ^ 8 ^ 0x4C;
      LicenseChecker.intConstants[51] = 0xC ^ 0x35;
      LicenseChecker.intConstants[52] = 72 + 28 - 25 + 63 ^ 30 + 134 - 44 + 69;
      // This entry is the negative length of a decoded string. decrypt uses it to index from the
      // end of the text, and decryptByCaller uses it as the starting mask index.
      LicenseChecker.intConstants[53] = -StringDecoder82.decodeText("\u03d5", (byte)20, 68).length();
      LicenseChecker.intConstants[54] = 0x8E ^ 0x9A ^ 0x7E ^ 0x56;
      LicenseChecker.intConstants[55] = 221 + 104 - 135 + 44 ^ 123 + 177 - 231 + 116;
      LicenseChecker.intConstants[56] = LegacyStringDecoder3.decodeShift127Alt("\u009f\u00a0", (byte)20, 65).length() ^ 0xD5 ^ 0x92;
   }

   private static void initStrings() {
      // Each entry pairs one encoded text with the next table entry as its salt and a fixed 64-bit
      // nonce. Changing the order or the nonces without re-encoding gives null or garbage.
      LicenseChecker.stringConstants = new String[LicenseChecker.intConstants[22]];
      LicenseChecker.stringConstants[LicenseChecker.intConstants[0]] = decrypt(
         LicenseChecker.encodedArgs[LicenseChecker.intConstants[0]],
         LicenseChecker.encodedArgs[LicenseChecker.intConstants[1]],
         8950227951970897883L
      );
      LicenseChecker.stringConstants[LicenseChecker.intConstants[1]] = decrypt(
         LicenseChecker.encodedArgs[LicenseChecker.intConstants[2]],
         LicenseChecker.encodedArgs[LicenseChecker.intConstants[4]],
         -1818236599876403735L
      );
      LicenseChecker.stringConstants[LicenseChecker.intConstants[2]] = decryptByCaller(
         LicenseChecker.encodedArgs[LicenseChecker.intConstants[5]],
         LicenseChecker.encodedArgs[LicenseChecker.intConstants[6]],
         -8333014647817440403L
      );
      LicenseChecker.stringConstants[LicenseChecker.intConstants[4]] = decryptByCaller(
         LicenseChecker.encodedArgs[LicenseChecker.intConstants[7]],
         LicenseChecker.encodedArgs[LicenseChecker.intConstants[8]],
         1337529121966801081L
      );
      LicenseChecker.stringConstants[LicenseChecker.intConstants[5]] = decrypt(
         LicenseChecker.encodedArgs[LicenseChecker.intConstants[19]],
         LicenseChecker.encodedArgs[LicenseChecker.intConstants[21]],
         -5764241748624215206L
      );
      LicenseChecker.stringConstants[LicenseChecker.intConstants[6]] = decryptByCaller(
         LicenseChecker.encodedArgs[LicenseChecker.intConstants[9]],
         LicenseChecker.encodedArgs[LicenseChecker.intConstants[22]],
         -5386084442729669434L
      );
      LicenseChecker.stringConstants[LicenseChecker.intConstants[7]] = decryptByCaller(
         LicenseChecker.encodedArgs[LicenseChecker.intConstants[23]],
         LicenseChecker.encodedArgs[LicenseChecker.intConstants[24]],
         5916237366175746821L
      );
      LicenseChecker.stringConstants[LicenseChecker.intConstants[8]] = decryptByCaller(
         LicenseChecker.encodedArgs[LicenseChecker.intConstants[25]],
         LicenseChecker.encodedArgs[LicenseChecker.intConstants[27]],
         -2531971749278708289L
      );
      LicenseChecker.stringConstants[LicenseChecker.intConstants[19]] = decryptByCaller(
         LicenseChecker.encodedArgs[LicenseChecker.intConstants[29]],
         LicenseChecker.encodedArgs[LicenseChecker.intConstants[30]],
         -553395105751630663L
      );
      LicenseChecker.stringConstants[LicenseChecker.intConstants[21]] = decrypt(
         LicenseChecker.encodedArgs[LicenseChecker.intConstants[32]],
         LicenseChecker.encodedArgs[LicenseChecker.intConstants[33]],
         -1349883348543887088L
      );
      LicenseChecker.stringConstants[LicenseChecker.intConstants[9]] = decrypt(
         LicenseChecker.encodedArgs[LicenseChecker.intConstants[34]],
         LicenseChecker.encodedArgs[LicenseChecker.intConstants[35]],
         166330104778926735L
      );
      // The encoded table is released once every constant has been decrypted. Any decryption added
      // after this line would see a null table.
      LicenseChecker.encodedArgs = null;
   }

   // Decrypts a constant whose characters are first unmasked with a key mixed with the calling class name.
   public static String decryptByCaller(String encoded, String salt, long key) {
      try {
         // The frame index counts from getStackTrace and this method, so it has to stay a direct
         // call from the class whose name was mixed into the key. An extra wrapper frame selects
         // the wrong caller.
         StackTraceElement caller = Thread.currentThread().getStackTrace()[LicenseChecker.intConstants[2]];
         caller.getLineNumber();
         String callerClass = caller.getClassName();
         long originalKey = key;
         long baseKey = key;
         // The encoded length, reduced modulo intConstants[6], is part of the mask. Padding or
         // trimming the encoded text changes the key, not just the payload.
         int lengthMod = encoded.length() % LicenseChecker.intConstants[6];
         String className;
         if (callerClass != null) {
            className = callerClass;
            "".length();
            if (((0xEA ^ 0xB3) & ~(0xD1 ^ 0x88)) != 0) {
               return null;
            }
         } else {
            className = "";
         }

         // Java precedence makes this baseKey ^ (lengthMod + className.hashCode()), so the
         // caller's class name changes the mask. Moving the call into another class, or wrapping
         // it in a helper, changes the hash and garbles every character.
         key = baseKey ^ lengthMod + className.hashCode();
         char[] unmasked = new char[encoded.length()];
         int index = LicenseChecker.intConstants[53];
         char[] chars = encoded.toCharArray();
         int length = chars.length;
         int position = LicenseChecker.intConstants[0];

         while (position < length) {
            char current = chars[position];
            // index is pre-incremented, so the first character is unmasked with intConstants[53] +
            // 1 and each later character with one more.
            index++;
            unmasked[index] = (char)(int)(current ^ index ^ key);
            position++;
            "".length();
            if (null != null) {
               return null;
            }
         }

         Charset charset = StandardCharsets.UTF_8;
         byte[] digestNameBytes = new byte[LicenseChecker.intConstants[4]];
         digestNameBytes[LicenseChecker.intConstants[1]] = (byte)LicenseChecker.intConstants[44];
         digestNameBytes[LicenseChecker.intConstants[2]] = (byte)LicenseChecker.intConstants[45];
         new String(digestNameBytes, charset);
         String unmaskedText = new String(unmasked);
         digestNameBytes[LicenseChecker.intConstants[0]] = (byte)LicenseChecker.intConstants[47];
         String digestName = new String(digestNameBytes, charset);
         byte[] cipherNameBytes = new byte[LicenseChecker.intConstants[4]];
         cipherNameBytes[LicenseChecker.intConstants[2]] = (byte)LicenseChecker.intConstants[55];
         cipherNameBytes[LicenseChecker.intConstants[0]] = (byte)LicenseChecker.intConstants[44];
         cipherNameBytes[LicenseChecker.intConstants[1]] = (byte)LicenseChecker.intConstants[56];
         String cipherName = new String(cipherNameBytes, charset);
         MessageDigest digest = MessageDigest.getInstance(digestName);
         // The AES-style key is derived from the unmixed originalKey plus salt, not from the
         // masked key above. Only the character unmasking depends on the caller.
         String keySource = String.valueOf(new StringBuilder().append(originalKey).append(salt));
         SecretKeySpec secretKey = new SecretKeySpec(
            Arrays.copyOf(digest.digest(keySource.getBytes(charset)), LicenseChecker.intConstants[19]), cipherName
         );
         Cipher cipher = Cipher.getInstance(cipherName);
         cipher.init(LicenseChecker.intConstants[2], secretKey);
         // The unmasked characters must form valid Base64. Any decoding or padding error is caught
         // below and turns into a null result.
         byte[] payload = Base64.getDecoder().decode(unmaskedText.getBytes(charset));
         return new String(cipher.doFinal(payload), charset);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

    public static String decodeWide(String text, byte key, int hash) {
        return text;
    }
}
