/*
 * Static helpers that decrypt three text pieces when the class loads, then use them to tidy chat
 * text. The static block fills intConstants first, since every array index and algorithm byte
 * elsewhere comes from it. It then splits nameParts out of the source file name and decrypts three
 * strings from those parts with decryptWithCallerKey and decryptTagged. cleanText trims text and,
 * when it holds one of the first two decrypted strings, removes spaces among leading and trailing
 * '&' or '§' code pairs. The five decode methods return their text unchanged.
 */
package com.prisarel.chat;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StringDecoder4 {

   static int[] intConstants;
   static String[] nameParts;
   static String[] decryptedStrings;

   public static String cleanText(String text) {
      text = text.trim();
      // Text holding neither marker string comes back only trimmed; otherwise both ends are
      // rebuilt.
      if (!text.contains(decryptedStrings[intConstants[0]]) && !text.contains(decryptedStrings[intConstants[1]])) {
         return text;
      } else {
         StringBuilder sb = new StringBuilder();

         // Forward pass: spaces before the first ordinary character are dropped, each '&' or '§'
         // is kept with the character after it, and the first other character ends the pass with
         // the rest copied as is.
         scan:
         for (int i = intConstants[0]; i < text.toCharArray().length; i++) {
            char c = text.charAt(i);
            switch (c) {
               case ' ':
                  continue;
               case '&':
               case 167:
                  sb.append(c);
                  // The guard keeps charAt(i + intConstants[1]) inside the text when a code
                  // character sits at the end; the i++ below then moves past it.
                  if (i != text.toCharArray().length - intConstants[1]) {
                     sb.append(text.charAt(i + intConstants[1]));
                  }
                  i++;
                  break;
               default:
                  for (int j = i; j < text.toCharArray().length; j++) {
                     sb.append(text.charAt(j));
                  }
                  break scan;
            }
         }

         text = sb.toString();
         // The builder is cleared and reused for the backward pass, so the forward result now
         // lives only in text.
         sb.delete(intConstants[0], sb.length());

         // The backward pass mirrors the forward one from the last character, appending in reverse
         // order; the final reverse() restores reading order.
         for (int pos = text.toCharArray().length - intConstants[1]; pos >= 0; pos--) {
            char current = text.charAt(pos);
            switch (current) {
               case ' ':
                  continue;
               case '&':
               case 167:
                  sb.append(current);
                  if (pos != 0) {
                     sb.append(text.charAt(pos - intConstants[1]));
                  }
                  pos--;
                  break;
               default:
                  // An ordinary character listed in the third decrypted string that follows the
                  // char in intConstants[4] or intConstants[5] is kept with it as a pair and the
                  // pass goes on; any other character copies all that is left and returns.
                  if (pos != 0 && decryptedStrings[intConstants[2]].indexOf(current) != intConstants[3]) {
                     char previous = text.charAt(pos - intConstants[1]);
                     if (previous == intConstants[4] || previous == intConstants[5]) {
                        sb.append(current).append(previous);
                        pos--;
                        break;
                     }
                  }

                  for (int j = pos; j >= 0; j--) {
                     sb.append(text.charAt(j));
                  }

                  return sb.reverse().toString();
            }
         }

         // Reached when the backward pass meets no ordinary character before the start of the
         // text.
         return sb.reverse().toString();
      }
   }

   public static String decryptTagged(String encryptedData, String decryptTag, long key) {
      // The key is the digest, under the algorithm spelled by digestName, of the decimal key
      // joined with decryptTag; the payload is then decrypted with the cipher spelled by
      // cipherName.
      try {
         byte[] cipherName = new byte[intConstants[14]];
         cipherName[intConstants[8]] = (byte) intConstants[15];
         cipherName[intConstants[6]] = (byte) intConstants[16];
         byte[] digestName = new byte[intConstants[6]];
         cipherName[intConstants[7]] = (byte) intConstants[17];
         digestName[intConstants[1]] = (byte) intConstants[9];
         digestName[intConstants[2]] = (byte) intConstants[10];
         cipherName[intConstants[18]] = (byte) intConstants[19];
         cipherName[intConstants[20]] = (byte) intConstants[21];
         digestName[intConstants[0]] = (byte) intConstants[11];
         cipherName[intConstants[1]] = (byte) intConstants[22];
         cipherName[intConstants[0]] = (byte) intConstants[23];
         cipherName[intConstants[2]] = (byte) intConstants[24];
         String cipherAlgorithm = new String(cipherName, StandardCharsets.UTF_8);
         SecretKeySpec theKey = new SecretKeySpec(MessageDigest.getInstance(new String(digestName, StandardCharsets.UTF_8))
                 .digest(String.valueOf(key + decryptTag).getBytes(StandardCharsets.UTF_8)), cipherAlgorithm);
         Cipher cipher = Cipher.getInstance(cipherAlgorithm);
         cipher.init(intConstants[2], theKey);

         char[] digits = new char[intConstants[2]];
         digits[intConstants[0]] = (char) intConstants[25];
         digits[intConstants[1]] = (char) intConstants[26];

         int insertedChars;
         // the first character tells whether the trailing tag has one or two digits
         if (encryptedData.charAt(encryptedData.length() + encryptedData.length() * intConstants[3]) == (char) (intConstants[28] / (Integer.parseInt(new String(digits)) + intConstants[1]) * intConstants[29] + intConstants[30]) + intConstants[27]) {
            insertedChars = intConstants[1];
         } else {
            insertedChars = intConstants[0];
         }

         // the trailing tag gives the offset where the payload starts
         int tag = Integer.parseInt(encryptedData.substring(encryptedData.length() - (insertedChars != 0 ? intConstants[2] : intConstants[2] - intConstants[1])));
         // The parsed tag is a start index, so everything before it is discarded; a tag past the
         // text length makes substring throw, and the method returns null.
         encryptedData = encryptedData.substring(tag);
         // The next step cuts intConstants[1] leading characters and the trailing tag digits,
         // leaving only the Base64 text for doFinal.
         encryptedData = encryptedData.substring(intConstants[1], encryptedData.length() - (insertedChars != 0 ? intConstants[2] : intConstants[2] - intConstants[1]));
         byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8)));
         return new String(decrypted, StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public static String decryptWithCallerKey(String encryptedData, String pluginName, long checksum) {
      try {
         // The frame at index intConstants[2] is taken as the caller, so the calling class changes
         // the mask, and a different caller gets wrong characters and usually null.
         StackTraceElement caller = Thread.currentThread().getStackTrace()[intConstants[2]];
         caller.getLineNumber();
         String className = caller.getClassName();
         // seed keeps the unchanged checksum for the key digest, because checksum itself becomes
         // the character mask below.
         long seed = checksum;
         // the character mask depends on the calling class name
         checksum ^= encryptedData.length() % intConstants[8] + (className != null ? className : "").hashCode();

         char[] decryptedChars = new char[encryptedData.length()];
         int i = intConstants[3];

         // Each character is XORed with its running index and checksum, and the cast keeps the low
         // 16 bits; i is pre-incremented, so the first write lands at intConstants[3] + 1.
         for (char c : encryptedData.toCharArray()) {
            decryptedChars[++i] = (char) (c ^ i ^ checksum);
         }

         byte[] digestName = new byte[intConstants[6]];
         digestName[intConstants[1]] = (byte) intConstants[9];
         digestName[intConstants[2]] = (byte) intConstants[10];
         digestName[intConstants[0]] = (byte) intConstants[11];
         byte[] cipherName = new byte[intConstants[6]];
         cipherName[intConstants[2]] = (byte) intConstants[12];
         cipherName[intConstants[0]] = (byte) intConstants[9];
         cipherName[intConstants[1]] = (byte) intConstants[13];
         String cipherAlgorithm = new String(cipherName, StandardCharsets.UTF_8);
         // Arrays.copyOf cuts or zero-pads the digest to intConstants[14] bytes, the same length
         // decryptTagged gives cipherName.
         SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(new String(digestName, StandardCharsets.UTF_8))
                 .digest(String.valueOf(seed + pluginName).getBytes(StandardCharsets.UTF_8)), intConstants[14]), cipherAlgorithm);
         Cipher cipher = Cipher.getInstance(cipherAlgorithm);
         cipher.init(intConstants[2], secretKey);
         byte[] decipheredBytes = cipher.doFinal(Base64.getDecoder().decode(new String(decryptedChars).getBytes(StandardCharsets.UTF_8)));
         return new String(decipheredBytes, StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   static void loadNameParts() {
      // the encrypted parts are taken from this class's source file name
      StackTraceElement caller = new Exception().getStackTrace()[intConstants[0]];
      // Keeps the part between the first of one decoded delimiter and the last of another; a class
      // built without source file information gives a null name, the StringBuffer constructor
      // throws, and class initialization fails.
      String fileName = new StringBuffer(caller.getFileName()).substring(caller.getFileName().indexOf(StringDecoder13.decodeMidf("", (byte) 99, 70)) + intConstants[1], caller.getFileName().lastIndexOf(StringDecoder9.decodeZero("", (byte) 99, 70))).toString();
      // initDecryptedStrings reads these parts by fixed indexes, so the file name must split into
      // enough pieces.
      nameParts = fileName.split(StringDecoder7.decodeBlockOne("", (byte) 99, 69));
   }

   static void initIntConstants() {
      // Sized for indexes 0 to 30; nameParts, decryptedStrings and both decrypt methods all index
      // through these values.
      intConstants = new int[31];

      // some values are the lengths of strings returned by other decoders
      intConstants[0] = (0x73 ^ 0x25 ^ (0x70 ^ 6)) & (8 + 26 - -36 + 95 ^ 111 + 18 - 13 + 17
              ^ -MaskLengthDecoder.decodeMask("", (byte) 55, 71).length());
      intConstants[1] = UnitLengthDecoder.decodeUnit("", (byte) 55, 71).length();
      intConstants[2] = ModeLengthDecoder.decodeMode("", (byte) 55, 68).length();
      intConstants[3] = -SignLengthDecoder.decodeSign("", (byte) 55, 71).length();
      intConstants[4] = 0x8c ^ 0xaa;
      intConstants[5] = 115 + 14 - 28 + 39 + (94 + 117 - 76 + 4) - (117 + 8 - -32 + 84) + (127 + 120 - 225 + 107);
      intConstants[6] = SizeLengthDecoder.decodeSize("", (byte) 55, 69).length();
      intConstants[7] = 0xbf ^ 0x88 ^ (0x80 ^ 0xb3);
      intConstants[8] = 0x44 ^ 0x41;
      intConstants[9] = 66 + 167 - 36 + 28 ^ 21 + 149 - 128 + 123;
      intConstants[10] = 77 + 176 - 218 + 151 ^ 107 + 60 - 157 + 133;
      intConstants[11] = 0x49 ^ 4;
      intConstants[12] = 0xdf ^ 0x85 ^ (0xf ^ 6);
      intConstants[13] = 0xd7 ^ 0x92;
      intConstants[14] = 0x9c ^ 0x94;
      intConstants[15] = 0x2e ^ 0x47;
      intConstants[16] = ByteLengthDecoder.decodeByte("", (byte) 55, 71).length() ^ (0xfd ^ 0x89);
      intConstants[17] = 0xe0 ^ 0x86;
      intConstants[18] = 0x29 ^ 0x2f;
      intConstants[19] = 0x6d ^ 0x1e;
      intConstants[20] = 0xbe ^ 0xb9;
      intConstants[21] = 0xd1 ^ 0xb9;
      intConstants[22] = 0xd6 ^ 0xa4 ^ (0x19 ^ 7);
      intConstants[23] = 0x76 ^ 0x34;
      intConstants[24] = 0xae ^ 0xc1;
      intConstants[25] = 0x92 ^ 0xa0;
      intConstants[26] = 0x48 ^ 0 ^ (2 ^ 0x73);
      intConstants[27] = 0x39 ^ 0xe;
      intConstants[28] = 0x72 ^ 0x45 ^ (0x32 ^ 0x39);
      intConstants[29] = 0x60 ^ 0x6a;
      intConstants[30] = 0xce ^ 0xc7;
   }

   static void initDecryptedStrings() {
      decryptedStrings = new String[intConstants[6]];
      // The first two entries pair one part as ciphertext with another part mixed into the key;
      // the third uses the tagged format with its own constant key.
      decryptedStrings[intConstants[0]] = decryptWithCallerKey(nameParts[intConstants[0]], nameParts[intConstants[1]], 5202801500221426721L);
      decryptedStrings[intConstants[1]] = decryptWithCallerKey(nameParts[intConstants[2]], nameParts[intConstants[6]], 2971572165379415087L);
      decryptedStrings[intConstants[2]] = decryptTagged(nameParts[intConstants[7]], nameParts[intConstants[8]], 2882191990818338918L);
      // Parts are dropped once used, so this can run only once after loadNameParts; a second call
      // would throw NullPointerException.
      nameParts = null;
   }

   static {
      // Order matters: the constants supply the indexes for loadNameParts, whose parts are the
      // inputs to initDecryptedStrings.
      initIntConstants();
      loadNameParts();
      initDecryptedStrings();
   }

    public static String decode(String text, byte key, int hash) {
        // Returns text as given; key and hash are not read.
        return text;
    }

    public static String decodeSplit(String text, byte key, int hash) {
        // Returns text unchanged, ignoring key and hash.
        return text;
    }

    public static String decodeWide(String text, byte key, int hash) {
        // Returns text unchanged, ignoring key and hash.
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeText(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeValue(String text, byte key, int hash) {
        return text;
    }
}
