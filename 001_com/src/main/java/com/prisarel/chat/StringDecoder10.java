/*
 * Builds this class's constant tables when the class loads and provides two routines that turn
 * encoded text back into strings. The static initializer must run its steps in order.
 * initConstants fills the integer table, parseSourceName cuts encoded pieces out of the source
 * file name given by a stack trace, and initStrings decrypts those pieces into stringConstants and
 * then drops them. Only after that are alphabet, suffix, infix and prefix read from the tables.
 * Both decrypt routines hash a key number joined with a salt into a cipher key and Base64-decode
 * the payload, and the remaining public checks forward to LicenseChecker.
 */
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
   /**
    * Assigned once in the static initializer from characters taken out of intConstants, so it can
    * only be built after initConstants has run.
    */
   public static final String alphabet;
   /**
    * Copies intConstants[4], the same slot used as the length of the digest name arrays in both
    * decrypt routines.
    */
   public static final int codeLength;
   public static String suffix;
   private static String[] aliasNames;
   // this class's own tables (its code had them qualified with LicenseChecker, of which it is a copy)
   private static int[] intConstants;
   /**
    * Filled by initStrings with decrypted values; its length comes from intConstants[22], and any
    * entry whose decryption fails holds null.
    */
   private static String[] stringConstants;
   /**
    * Holds the pieces cut from the source file name only from parseSourceName until the end of
    * initStrings, which sets it to null, so any later read fails.
    */
   private static String[] encodedArgs;
   public static String infix;

   static {
      // initConstants must come first because parseSourceName, initStrings and every later step
      // index their arrays through intConstants.
      initConstants();
      parseSourceName();
      // initStrings reads encodedArgs, so it has to follow parseSourceName.
      initStrings();
      codeLength = intConstants[4];
      // Every index written below must stay below intConstants[11], or the initializer throws and
      // the class fails to load with ExceptionInInitializerError.
      char[] chars = new char[intConstants[11]];
      chars[intConstants[0]] = (char)intConstants[12];
      chars[intConstants[1]] = (char)intConstants[13];
      chars[intConstants[2]] = (char)intConstants[14];
      chars[intConstants[4]] = (char)intConstants[15];
      chars[intConstants[5]] = (char)intConstants[16];
      chars[intConstants[6]] = (char)intConstants[17];
      chars[intConstants[7]] = (char)intConstants[12];
      chars[intConstants[8]] = (char)intConstants[18];
      chars[intConstants[19]] = (char)intConstants[20];
      chars[intConstants[21]] = (char)intConstants[12];
      chars[intConstants[9]] = (char)intConstants[15];
      chars[intConstants[22]] = (char)intConstants[16];
      chars[intConstants[23]] = (char)intConstants[12];
      chars[intConstants[24]] = (char)intConstants[13];
      chars[intConstants[25]] = (char)intConstants[26];
      chars[intConstants[27]] = (char)intConstants[28];
      chars[intConstants[29]] = (char)intConstants[15];
      chars[intConstants[30]] = (char)intConstants[31];
      chars[intConstants[32]] = (char)intConstants[13];
      chars[intConstants[33]] = (char)intConstants[26];
      chars[intConstants[34]] = (char)intConstants[28];
      chars[intConstants[35]] = (char)intConstants[36];
      chars[intConstants[37]] = (char)intConstants[17];
      chars[intConstants[38]] = (char)intConstants[39];
      chars[intConstants[40]] = (char)intConstants[41];
      alphabet = new String(chars);
      // These three read stringConstants, so they can only be set after initStrings; a slot whose
      // decryption failed makes the field null.
      suffix = stringConstants[intConstants[19]];
      infix = stringConstants[intConstants[21]];
      prefix = stringConstants[intConstants[9]];
   }

   // Decrypts a constant; the key is derived from the nonce and salt, and the text carries its own offset digits.
   public static String decrypt(String encoded, String salt, long nonce) {
      try {
         // The cipher and digest names are written byte by byte in a scattered order; the order of
         // writes doesn't matter, only the bytes present when each String is finally built.
         byte[] cipherNameBytes = new byte[intConstants[19]];
         Charset charset = StandardCharsets.UTF_8;
         cipherNameBytes[intConstants[6]] = (byte)intConstants[17];
         cipherNameBytes[intConstants[4]] = (byte)intConstants[42];
         byte[] digestNameBytes = new byte[intConstants[4]];
         cipherNameBytes[intConstants[5]] = (byte)intConstants[43];
         digestNameBytes[intConstants[1]] = (byte)intConstants[44];
         digestNameBytes[intConstants[2]] = (byte)intConstants[45];
         cipherNameBytes[intConstants[7]] = (byte)intConstants[41];
         cipherNameBytes[intConstants[8]] = (byte)intConstants[46];
         new String(digestNameBytes, charset);
         digestNameBytes[intConstants[0]] = (byte)intConstants[47];
         String digestName = new String(digestNameBytes, charset);
         cipherNameBytes[intConstants[1]] = (byte)intConstants[48];
         cipherNameBytes[intConstants[0]] = (byte)intConstants[49];
         cipherNameBytes[intConstants[2]] = (byte)intConstants[13];
         String cipherName = new String(cipherNameBytes, charset);
         MessageDigest digest = MessageDigest.getInstance(digestName);
         // The key bytes are the digest of the nonce's decimal text followed by the salt. For
         // example, nonce 42 and salt "ab" hash the string "42ab". Unlike decryptByCaller, nothing
         // is truncated here, so the full digest length must be one the cipher accepts.
         SecretKeySpec key = new SecretKeySpec(
            digest.digest(String.valueOf(new StringBuilder().append(nonce).append(salt)).getBytes(charset)), cipherName
         );
         Cipher cipher = Cipher.getInstance(cipherName);
         // The mode comes from the constant table; decryptByCaller passes the same slot when it
         // initializes its cipher.
         cipher.init(intConstants[2], key);
         String text = encoded;
         int encodedLength = encoded.length();
         char[] digitChars = new char[intConstants[2]];
         digitChars[intConstants[0]] = (char)intConstants[50];
         digitChars[intConstants[1]] = (char)intConstants[51];
         String digits = new String(digitChars);
         int charOffset = intConstants[52];
         int marker;
         // The character at an index computed from the text length and intConstants[53] is
         // compared with a character computed from table values; a match selects the wider
         // trailing offset field, and no match selects the narrower one.
         if (text.charAt(encodedLength + encodedLength * intConstants[53])
            == (char)(intConstants[54] / (Integer.parseInt(digits) + intConstants[1]) * intConstants[9]
                  + intConstants[21]) + charOffset) {
            marker = intConstants[1];
            "".length();
            if ((0x18 ^ 0x1C) < 0) {
               return null;
            }
         } else {
            marker = intConstants[0];
         }

         // hasMarker chooses the field width twice: once to read the offset digits and once to
         // trim them off the end.
         int hasMarker = marker;
         int wideSuffix = intConstants[2];
         // The narrow width is the wide width minus intConstants[1].
         int narrowSuffix = wideSuffix - intConstants[1];
         String source = text;
         int textLength = text.length();
         int suffixLength;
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
         // A suffix that is not all digits makes parseInt throw NumberFormatException, which the
         // catch turns into a null result.
         int offset = Integer.parseInt(offsetDigits);
         double ratio = 25.6737373474;
         // For example, a two-digit field "05" drops the first five characters before the payload
         // is cut.
         text = text.substring(offset);
         encoded.length();
         String trimmed = text;
         int start = intConstants[1];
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

         // After the offset skip, intConstants[1] more leading characters are skipped and the
         // field width is removed from the end. For example, a 20-character remainder with start s
         // and a 2-wide field gives substring(s, 18). This excludes the offset digits from the
         // Base64 payload.
         byte[] payload = trimmed.substring(start, trimmedLength - endTrim).getBytes(charset);
         // Invalid Base64, a wrong key or bad padding all throw here and end in the catch.
         return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
      } catch (Exception exception) {
         // Every failure, including an unavailable digest or cipher algorithm, prints the trace
         // and returns null, and initStrings stores that null.
         exception.printStackTrace();
         return null;
      }
   }

   // Splits this class's source file name into the encrypted string table.
   private static void parseSourceName() {
      // Reads the file name from the stack frame at index intConstants[0]. If the class has no
      // source file attribute, getFileName returns null and the call below throws, which fails
      // class loading.
      String fileName = new Exception().getStackTrace()[intConstants[0]].getFileName();
      // The text between the first occurrence of one decoded marker, plus intConstants[1], and the
      // last occurrence of another is split on a third decoded separator; if the markers are out
      // of order, substring throws.
      encodedArgs = fileName.substring(
            fileName.indexOf(AltStringDecoder.decodeMidAlt("\u0499", (byte)5, 68)) + intConstants[1],
            fileName.lastIndexOf(LegacyStringDecoder6.decodeShift949("\u04b1", (byte)5, 68))
         )
         .split(StringDecoder15.decodeMid("\u04ab", (byte)5, 69));
   }

   /**
    * Passes LicenseChecker.getVersion() straight into LicenseChecker.isAtLeastMinVersion and
    * returns its answer.
    */
   public static boolean isWithinLimit() {
      return LicenseChecker.isAtLeastMinVersion(LicenseChecker.getVersion());
   }

   /**
    * Returns the low bit of intConstants[1] when LicenseChecker's version compares unequal to
    * -1.0, and the low bit of intConstants[0] otherwise.
    */
   public static boolean isLoaded() {
      int flag;
      if (LicenseChecker.compareDoubleValues(LicenseChecker.getVersion(), -1.0) != 0) {
         flag = intConstants[1];
         "".length();
         if (StringDecoder11.decodeShift949("\u03d5\u03d6", (byte)43, 68).length() > (0x1E ^ 0x1A)) {
            return ((0x2E ^ 0x6A) & ~(0xCE ^ 0x8A) & 1) != 0;
         }
      } else {
         flag = intConstants[0];
      }

      return (flag & 1) != 0;
   }

   /**
    * Returns the low bit of intConstants[1] when currentValue compares at or above 1.7 through
    * LicenseChecker.compareDoubles, and the low bit of intConstants[0] otherwise.
    */
   public static boolean meetsThreshold(double currentValue) {
      int flag;
      if (LicenseChecker.compareDoubles(currentValue, 1.7) >= 0) {
         flag = intConstants[1];
         "".length();
         if ((0x34 ^ 0x30) <= 0) {
            return ((0x86 ^ 0xBE) & ~(0x2E ^ 0x16) & 1) != 0;
         }
      } else {
         flag = intConstants[0];
      }

      return (flag & 1) != 0;
   }

   private static void initConstants() {
      // The array holds 57 slots, and every later index used in this class must stay below that.
      // The values are fixed when the class loads.
      intConstants = new int[57];
      intConstants[0] = (0x7B ^ 0x32) & ~(0xE4 ^ 0xAD);
      // Several entries are lengths of strings returned by other decoder classes, so those classes
      // are loaded and called whenever this one initializes.
      intConstants[1] = StringShiftDecoder2.decodeOffset949("\u03d5", (byte)20, 69).length();
      intConstants[2] = StringShiftDecoder2.decodeOffset127("\u009f\u00a0", (byte)20, 65).length();
      intConstants[3] = 0x1D ^ 0x60 ^ 0xFE ^ 0xC3;
      intConstants[4] = StringDecoder14.unshiftChars949("\u03d5\u03d6\u03d7", (byte)20, 69).length();
      intConstants[5] = 0x4B ^ 0x77 ^ 0x3F ^ 7;
      intConstants[6] = 0x8B ^ 0x8E;
      intConstants[7] = 0x11 ^ 0x17;
      intConstants[8] = 0xB ^ 0xC;
      intConstants[9] = 0xA4 ^ 0xAE;
      intConstants[10] = 16 + 128 - 17 + 43 ^ 90 + 98 - 162 + 118;
      intConstants[11] = 0x1E ^ 7;
      intConstants[12] = 0x57 ^ 0x34;
      intConstants[13] = 77 + 176 - 208 + 151 ^ 169 + 123 - 191 + 70;
      intConstants[14] = 229 + 182 - 323 + 164 ^ 121 + 51 - 42 + 15;
      intConstants[15] = 0xFE ^ 0x96 ^ 0xDF ^ 0x99;
      intConstants[16] = 0xAC ^ 0xC2;
      intConstants[17] = 0x35 ^ 0x43 ^ 0xA4 ^ 0xBB;
      intConstants[18] = 0x39 ^ 0x75 ^ 0x67 ^ 0x40;
      intConstants[19] = 0x50 ^ 4 ^ 0xFA ^ 0xA6;
      intConstants[20] = 0x36 ^ 0x43;
      intConstants[21] = 0xE ^ 0x63 ^ 0xA ^ 0x6E;
      intConstants[22] = 0x7F ^ 0x56 ^ 0xE1 ^ 0xC3;
      intConstants[23] = 105 + 11 - 9 + 41 ^ 107 + 120 - 199 + 124;
      intConstants[24] = 0xAF ^ 0xA2;
      intConstants[25] = 4 ^ 0xA;
      intConstants[26] = 0x24 ^ 0x69 ^ 0x8D ^ 0xB2;
      intConstants[27] = 0xF ^ 0;
      intConstants[28] = 174 + 61 - 146 + 151 ^ 109 + 35 - 42 + 47;
      intConstants[29] = 17 + 64 - 10 + 64 ^ 25 + 44 - -41 + 41;
      intConstants[30] = 0xD3 ^ 0xC2;
      intConstants[31] = 0x1D ^ 0x5E;
      intConstants[32] = 0xA2 ^ 0xBA ^ 0x1F ^ 0x15;
      intConstants[33] = 0x99 ^ 0xBB ^ 0x88 ^ 0xB9;
      intConstants[34] = 0x21 ^ 0x3D ^ 0x2C ^ 0x24;
      intConstants[35] = 80 + 103 - 63 + 46 ^ 120 + 28 - 8 + 39;
      intConstants[36] = 198 + 185 - 303 + 154 ^ 92 + 154 - 107 + 27;
      intConstants[37] = 0x1A ^ 0xC;
      intConstants[38] = 0xD3 ^ 0x97 ^ 0x3B ^ 0x68;
      intConstants[39] = 160 + 185 - 203 + 54 ^ 110 + 101 - 147 + 102;
      intConstants[40] = 0x15 ^ 0x6D ^ 0xE2 ^ 0x82;
      intConstants[41] = 0xA8 ^ 0xC3 ^ 0x77 ^ 0x6F;
      intConstants[42] = 0x7E ^ 9;
      intConstants[43] = 0xD4 ^ 0xB4 ^ 0xC0 ^ 0xC6;
      intConstants[44] = 0x23 ^ 0x67;
      intConstants[45] = 54 + 26 - 39 + 94 ^ 152 + 39 - 70 + 57;
      intConstants[46] = 0x13 ^ 0x7B;
      intConstants[47] = 120 + 99 - 65 + 87 ^ 23 + 92 - 51 + 124;
      intConstants[48] = 0xAA ^ 0xC6;
      intConstants[49] = 0x86 ^ 0xC4;
      intConstants[50] = 0xDE ^ 0xA8 ^ 8 ^ 0x4C;
      intConstants[51] = 0xC ^ 0x35;
      intConstants[52] = 72 + 28 - 25 + 63 ^ 30 + 134 - 44 + 69;
      // Entry 53 is the negated length of a decoded string. decryptByCaller starts its write index
      // from it and increments before each write, and decrypt uses it in its marker index.
      intConstants[53] = -StringDecoder82.decodeText("\u03d5", (byte)20, 68).length();
      intConstants[54] = 0x8E ^ 0x9A ^ 0x7E ^ 0x56;
      intConstants[55] = 221 + 104 - 135 + 44 ^ 123 + 177 - 231 + 116;
      intConstants[56] = LegacyStringDecoder3.decodeShift127Alt("\u009f\u00a0", (byte)20, 65).length() ^ 0xD5 ^ 0x92;
   }

   private static void initStrings() {
      // Decrypts eleven entries. Each takes encoded text and a salt from two encodedArgs slots
      // plus a fixed key number; five go through decrypt and six through decryptByCaller.
      stringConstants = new String[intConstants[22]];
      stringConstants[intConstants[0]] = decrypt(
         encodedArgs[intConstants[0]],
         encodedArgs[intConstants[1]],
         8950227951970897883L
      );
      stringConstants[intConstants[1]] = decrypt(
         encodedArgs[intConstants[2]],
         encodedArgs[intConstants[4]],
         -1818236599876403735L
      );
      // decryptByCaller mixes in the class name of the stack frame at index intConstants[2], so
      // calling it from a different class or call depth changes the mask key and the result.
      stringConstants[intConstants[2]] = decryptByCaller(
         encodedArgs[intConstants[5]],
         encodedArgs[intConstants[6]],
         -8333014647817440403L
      );
      stringConstants[intConstants[4]] = decryptByCaller(
         encodedArgs[intConstants[7]],
         encodedArgs[intConstants[8]],
         1337529121966801081L
      );
      stringConstants[intConstants[5]] = decrypt(
         encodedArgs[intConstants[19]],
         encodedArgs[intConstants[21]],
         -5764241748624215206L
      );
      stringConstants[intConstants[6]] = decryptByCaller(
         encodedArgs[intConstants[9]],
         encodedArgs[intConstants[22]],
         -5386084442729669434L
      );
      stringConstants[intConstants[7]] = decryptByCaller(
         encodedArgs[intConstants[23]],
         encodedArgs[intConstants[24]],
         5916237366175746821L
      );
      stringConstants[intConstants[8]] = decryptByCaller(
         encodedArgs[intConstants[25]],
         encodedArgs[intConstants[27]],
         -2531971749278708289L
      );
      stringConstants[intConstants[19]] = decryptByCaller(
         encodedArgs[intConstants[29]],
         encodedArgs[intConstants[30]],
         -553395105751630663L
      );
      stringConstants[intConstants[21]] = decrypt(
         encodedArgs[intConstants[32]],
         encodedArgs[intConstants[33]],
         -1349883348543887088L
      );
      stringConstants[intConstants[9]] = decrypt(
         encodedArgs[intConstants[34]],
         encodedArgs[intConstants[35]],
         166330104778926735L
      );
      // Releases the encoded pieces once every entry has been decrypted; nothing after
      // initialization may read them.
      encodedArgs = null;
   }

   // Decrypts a constant whose characters are first unmasked with a key mixed with the calling class name.
   public static String decryptByCaller(String encoded, String salt, long key) {
      try {
         StackTraceElement caller = Thread.currentThread().getStackTrace()[intConstants[2]];
         caller.getLineNumber();
         String callerClass = caller.getClassName();
         // originalKey keeps the argument before it is rewritten below, and the cipher key is
         // derived from this unmasked value, not from the mixed one.
         long originalKey = key;
         long baseKey = key;
         int lengthMod = encoded.length() % intConstants[6];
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

         // Addition binds tighter than XOR, so this computes baseKey ^ (lengthMod + hashCode). For
         // example, lengthMod 3 and hashCode 100 give baseKey ^ 103.
         key = baseKey ^ lengthMod + className.hashCode();
         char[] unmasked = new char[encoded.length()];
         // The index is incremented before each write, so the first character lands at
         // intConstants[53] + 1, and the last lands at intConstants[53] plus the text length.
         int index = intConstants[53];
         char[] chars = encoded.toCharArray();
         int length = chars.length;
         int position = intConstants[0];

         while (position < length) {
            char current = chars[position];
            index++;
            // Each character is XORed with its index and the key, and the cast keeps only the low
            // 16 bits. For example, 0x41 at index 0 with key low bits 0x0003 becomes 0x42.
            unmasked[index] = (char)(int)(current ^ index ^ key);
            position++;
            "".length();
            if (null != null) {
               return null;
            }
         }

         Charset charset = StandardCharsets.UTF_8;
         byte[] digestNameBytes = new byte[intConstants[4]];
         digestNameBytes[intConstants[1]] = (byte)intConstants[44];
         digestNameBytes[intConstants[2]] = (byte)intConstants[45];
         new String(digestNameBytes, charset);
         String unmaskedText = new String(unmasked);
         digestNameBytes[intConstants[0]] = (byte)intConstants[47];
         String digestName = new String(digestNameBytes, charset);
         byte[] cipherNameBytes = new byte[intConstants[4]];
         // This cipher name is built from different table slots than the one in decrypt, so the
         // two routines need not use the same algorithm.
         cipherNameBytes[intConstants[2]] = (byte)intConstants[55];
         cipherNameBytes[intConstants[0]] = (byte)intConstants[44];
         cipherNameBytes[intConstants[1]] = (byte)intConstants[56];
         String cipherName = new String(cipherNameBytes, charset);
         MessageDigest digest = MessageDigest.getInstance(digestName);
         String keySource = String.valueOf(new StringBuilder().append(originalKey).append(salt));
         // Arrays.copyOf cuts the digest to intConstants[19] bytes, or pads it with zero bytes if
         // that is longer than the digest.
         SecretKeySpec secretKey = new SecretKeySpec(
            Arrays.copyOf(digest.digest(keySource.getBytes(charset)), intConstants[19]), cipherName
         );
         Cipher cipher = Cipher.getInstance(cipherName);
         cipher.init(intConstants[2], secretKey);
         // The unmasked text is the Base64 payload; invalid Base64 or a wrong caller name throws
         // and falls into the catch.
         byte[] payload = Base64.getDecoder().decode(unmaskedText.getBytes(charset));
         return new String(cipher.doFinal(payload), charset);
      } catch (Exception exception) {
         // As in decrypt, any failure prints the trace and yields null.
         exception.printStackTrace();
         return null;
      }
   }

    /**
     * Returns text unchanged; key and hash are ignored.
     */
    public static String decodeWide(String text, byte key, int hash) {
        return text;
    }
}
