/*
 * Decodes a table of text constants when the class loads, then uses them to pull three tag values
 * out of a chat message and store them on a LegacyPublicMessageEvent. The static block runs
 * initNumbers, then initEncodedParts, then initStrings, and every other member reads the numbers
 * and strings arrays those methods fill, so that order cannot change. initStrings turns pairs of
 * encoded text and key into plain strings through decryptBlowfish or decryptDes. Each of those
 * hashes a per-entry seed with the key into a cipher key and Base64-decodes the payload. parse
 * finds the tag fields using separator strings from that table, and applyTags writes its result
 * onto the event.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPublicMessageEvent;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PublicMessageTagDecoder {
   /**
    * Integer constants filled by initNumbers and used as array indices, byte values for names and
    * characters, and lengths throughout, so it must be set before any other static member is used.
    */
   static int[] numbers;
   /**
    * Decoded strings from initStrings, always indexed through numbers; parse reads its markers,
    * defaults and replacements here, and applyTags reads its tag keys here.
    */
   static String[] strings;
   /**
    * Copies of six strings entries taken once the table is complete; they are only assigned in the
    * static block.
    */
   static final String decoded29;
   static final String decoded30;
   static final String decoded31;
   static final String decoded32;
   static final String decoded33;
   static final String decoded34;
   /**
    * Pieces cut from the source file name by initEncodedParts, read in payload and key pairs by
    * initStrings and then set to null.
    */
   static String[] encodedParts;

   // Extracts three tag values from a raw message, falling back to defaults where parts are missing
   @Nullable
   static String[] parse(String message) {
      // The defaults are set before any scan, so a message lacking either required marker, or
      // whose backward scan finds nothing, still yields three values.
      String first = strings[numbers[3]];
      String second = strings[numbers[4]];
      String third = strings[numbers[5]];
      found: {
         if (message.contains(strings[numbers[6]]) && message.contains(strings[numbers[7]])) {
            String separator;
            // The separator depends on which of two further markers the message holds; if it holds
            // neither, parse returns null and applyTags leaves the event untouched.
            if (message.contains(strings[numbers[8]])) {
               separator = strings[numbers[9]];
               if ("".length() != 0) {
                  return null;
               }
            } else {
               if (!message.contains(strings[numbers[10]])) {
                  return null;
               }

               separator = strings[numbers[11]];
               if (-LegacyStringDecoder6.decodeThird("", (byte)41, 67).length() == LegacyStringDecoder6.decodeThird("", (byte)41, 67).length()) {
                  return null;
               }
            }

            // The scan starts at the first occurrence of the separator and walks backwards one
            // character at a time until it meets the character numbers[12] or passes the start of
            // the message.
            int index = message.indexOf(separator);

            do {
               // Reaching index -1 means no such character lies at or before the separator, so the
               // defaults are kept.
               if (index < 0) {
                  break found;
               }

               if (message.charAt(index) == numbers[12]) {
                  // Everything before the found character becomes the first value; the text after
                  // it is cut at the first strings[numbers[13]] match, and the part before that
                  // cut is split by the separator.
                  first = message.substring(numbers[0], index);
                  // String.split treats both strings[numbers[13]] and the separator as regular
                  // expressions, so any metacharacters in them act as pattern syntax rather than
                  // literal text.
                  String[] parts = message.substring(index + numbers[1]).split(strings[numbers[13]])[numbers[0]].split(separator);
                  // split can return an empty array when the text consists only of separators,
                  // which is why the length is checked before reading; the third value is only
                  // replaced when more than numbers[1] parts exist.
                  if (parts.length > 0) {
                     second = parts[numbers[0]].replace(separator, strings[numbers[14]]).replace(strings[numbers[15]], strings[numbers[16]]);
                     if (parts.length > numbers[1]) {
                        third = parts[numbers[1]];
                        if ("".length() != 0) {
                           return null;
                        }
                     }
                  }

                  break found;
               }

               --index;
               "".length();
            } while (AltLowShiftDecoder.decodeFirst("", (byte)41, 65).length() < (0x69 ^ 0x6d));

            return null;
         }
      }

      // Each value is swapped for a fixed replacement when it equals its sentinel string, and
      // otherwise gets one substring substitution; the results land at indices numbers[0],
      // numbers[1] and numbers[2].
      String[] result = new String[numbers[3]];
      int firstIndex = numbers[0];
      String value;
      if (first.equals(strings[numbers[17]])) {
         value = strings[numbers[18]];
         "".length();
         if (-PredicateStringDecoder.decodeFirst("", (byte)41, 65).length() >= StringDecoder5.decodeThird("", (byte)41, 67).length()) {
            return null;
         }
      } else {
         value = first.replace(strings[numbers[19]], strings[numbers[20]]);
      }

      result[firstIndex] = value;
      int secondIndex = numbers[1];
      if (second.equals(strings[numbers[21]])) {
         value = strings[numbers[22]];
         "".length();
         if (ConditionStringDecoder.decodeThird("", (byte)41, 67).length() < 0) {
            return null;
         }
      } else {
         value = second.replace(strings[numbers[23]], strings[numbers[24]]);
      }

      result[secondIndex] = value;
      int thirdIndex = numbers[2];
      if (third.equals(strings[numbers[25]])) {
         value = strings[numbers[26]];
         if ("".length() != 0) {
            return null;
         }
      } else {
         value = third.replace(strings[numbers[27]], strings[numbers[28]]);
      }

      result[thirdIndex] = value;
      return result;
   }

   /**
    * Stores the three parsed values under the keys strings[numbers[0]], strings[numbers[1]] and
    * strings[numbers[2]] and returns the same event it was given; a null message throws
    * NullPointerException in parse at its first contains call.
    */
   public static LegacyPublicMessageEvent applyTags(LegacyPublicMessageEvent event, String message) {
      String[] tags = parse(message);
      if (tags != null) {
         event.setTag(strings[numbers[0]], tags[numbers[0]]);
         if ("".length() != 0) {
            return null;
         }

         event.setTag(strings[numbers[1]], tags[numbers[1]]);
         if ("".length() != 0) {
            return null;
         }

         event.setTag(strings[numbers[2]], tags[numbers[2]]);
      }

      return event;
   }

   // The trailing digits of the encoded text give how many leading characters to skip before the Base64 payload
   public static String decryptBlowfish(String encoded, String key, long seed) {
      try {
         // The names of the digest and the cipher algorithm are assembled byte by byte from
         // numbers and read as UTF-8.
         byte[] algorithmBytes = new byte[numbers[8]];
         Charset charset = StandardCharsets.UTF_8;
         algorithmBytes[numbers[5]] = (byte)numbers[41];
         algorithmBytes[numbers[3]] = (byte)numbers[42];
         byte[] digestBytes = new byte[numbers[3]];
         algorithmBytes[numbers[4]] = (byte)numbers[43];
         digestBytes[numbers[1]] = (byte)numbers[44];
         digestBytes[numbers[2]] = (byte)numbers[45];
         algorithmBytes[numbers[6]] = (byte)numbers[46];
         algorithmBytes[numbers[7]] = (byte)numbers[47];
         new String(digestBytes, charset);
         digestBytes[numbers[0]] = (byte)numbers[48];
         String digestName = new String(digestBytes, charset);
         algorithmBytes[numbers[1]] = (byte)numbers[49];
         algorithmBytes[numbers[0]] = (byte)numbers[50];
         algorithmBytes[numbers[2]] = (byte)numbers[51];
         String algorithm = new String(algorithmBytes, charset);
         // The key is the digest of the seed's decimal text followed by key, in UTF-8, so the same
         // key text with a different seed gives a different cipher key; the full digest is used
         // here, unlike decryptDes.
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance(digestName).digest(String.valueOf(new StringBuilder().append(seed).append(key)).getBytes(charset)), algorithm);
         Cipher cipher = Cipher.getInstance(algorithm);
         // numbers[2] is passed as the Cipher operation mode.
         cipher.init(numbers[2], keySpec);
         String payload = encoded;
         int encodedLength = encoded.length();
         char[] digits = new char[numbers[2]];
         digits[numbers[0]] = (char)(numbers[52]);
         digits[numbers[1]] = (char)(numbers[53]);
         String digitText = new String(digits);
         int offset = numbers[54];
         int wideSuffix;
         // The character at encodedLength + encodedLength * numbers[55] is compared with a value
         // computed from numbers; a match selects the suffix length longSuffix, and otherwise
         // shortSuffix, one character shorter.
         if (payload.charAt(encodedLength + encodedLength * numbers[55]) == (char)(numbers[12] / (Integer.parseInt(digitText) + numbers[1]) * numbers[10] + numbers[9]) + offset) {
            wideSuffix = numbers[1];
            "".length();
            if (-StringDecoder15.decodeFifth("", (byte)21, 69).length() >= 0) {
               return null;
            }
         } else {
            wideSuffix = numbers[0];
         }

         int longSuffix = numbers[2];
         int shortSuffix = longSuffix - numbers[1];
         String source = payload;
         int payloadLength = payload.length();
         int suffixLength;
         if (wideSuffix != 0) {
            suffixLength = longSuffix;
            "".length();
            if (StringCipher9.decodeFirst("", (byte)21, 65).length() < 0) {
               return null;
            }
         } else {
            suffixLength = shortSuffix;
         }

         // The trailing suffixLength characters must parse as an integer, else the
         // NumberFormatException is caught below and null is returned; a suffix reading 7, for
         // example, drops the first 7 characters next.
         String prefixDigits = source.substring(payloadLength - suffixLength);
         int prefixLength = Integer.parseInt(prefixDigits);
         double unusedFactor = 25.6737373474;
         payload = payload.substring(prefixLength);
         encoded.length();
         String trimmed = payload;
         // Once that prefix is dropped, the text from offset numbers[1] up to the last endTrim
         // characters is taken as Base64, so the suffix digits never reach the decoder.
         int start = numbers[1];
         int trimmedLength = payload.length();
         int endTrim;
         if (wideSuffix != 0) {
            endTrim = longSuffix;
            "".length();
            if ((0x8b ^ 0xa2 ^ (0x29 ^ 5)) <= 0) {
               return null;
            }
         } else {
            endTrim = shortSuffix;
         }

         byte[] cipherText = trimmed.substring(start, trimmedLength - endTrim).getBytes(charset);
         // A malformed Base64 body, a wrong key or a padding failure throws inside this try; every
         // Exception is printed and becomes null, so initStrings stores null rather than failing
         // the class load.
         return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), charset);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   // Characters are unmasked with a seed mixed with the calling class name; the key uses the original seed
   public static String decryptDes(String encoded, String key, long seed) {
      try {
         // getStackTrace()[numbers[2]] picks a frame counted from the top of the current thread's
         // stack, and its class name feeds the mask, so calling this method through another class
         // or an extra wrapper method changes the output.
         StackTraceElement caller = Thread.currentThread().getStackTrace()[numbers[2]];
         caller.getLineNumber();
         String callerClass = caller.getClassName();
         long originalSeed = seed;
         long baseSeed = seed;
         int lengthRemainder = encoded.length() % numbers[5];
         String owner;
         if (callerClass != null) {
            owner = callerClass;
            "".length();
            if (ByteCountProbe.decodeSixth("", (byte)28, 70).length() < CheckStringDecoder.decodeThird("", (byte)28, 67).length()) {
               return null;
            }
         } else {
            owner = "";
         }

         // Because + binds tighter than ^, the seed becomes baseSeed XOR (lengthRemainder +
         // owner.hashCode()), where lengthRemainder is the text length modulo numbers[5].
         seed = baseSeed ^ lengthRemainder + owner.hashCode();
         char[] unmasked = new char[encoded.length()];
         int position = numbers[55];
         char[] characters = encoded.toCharArray();
         int length = characters.length;
         int index = numbers[0];

         while(index < length) {
            char character = characters[index];
            // position is incremented before use, so the first character goes to slot numbers[55]
            // + 1; each character is XORed with its position and the seed, and the cast keeps only
            // the low 16 bits.
            ++position;
            unmasked[position] = (char)((int)(character ^ position ^ seed));
            ++index;
            "".length();
            if (((2 ^ 0x37) & ~(0x5c ^ 0x69)) >= StringDecoder18.decodeFirst("", (byte)28, 65).length()) {
               return null;
            }
         }

         Charset charset = StandardCharsets.UTF_8;
         byte[] digestBytes = new byte[numbers[3]];
         digestBytes[numbers[1]] = (byte)numbers[44];
         digestBytes[numbers[2]] = (byte)numbers[45];
         new String(digestBytes, charset);
         String unmaskedText = new String(unmasked);
         digestBytes[numbers[0]] = (byte)numbers[48];
         String digestName = new String(digestBytes, charset);
         byte[] algorithmBytes = new byte[numbers[3]];
         algorithmBytes[numbers[2]] = (byte)numbers[56];
         algorithmBytes[numbers[0]] = (byte)numbers[44];
         algorithmBytes[numbers[1]] = (byte)numbers[57];
         String algorithm = new String(algorithmBytes, charset);
         // The digest of the unmodified seed and key is truncated or zero-padded by Arrays.copyOf
         // to numbers[8] bytes before it becomes the key.
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestName).digest(String.valueOf(new StringBuilder().append(originalSeed).append(key)).getBytes(charset)), numbers[8]), algorithm);
         Cipher cipher = Cipher.getInstance(algorithm);
         cipher.init(numbers[2], keySpec);
         // The unmasked characters are read as Base64 and deciphered; any failure is printed and
         // null is returned, as in decryptBlowfish.
         return new String(cipher.doFinal(Base64.getDecoder().decode(unmaskedText.getBytes(charset))), charset);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   // The encoded parts are carried in this class's source file name
   static void initEncodedParts() {
      // getStackTrace()[numbers[0]] on a freshly created Exception gives this class's source file
      // name. The text starting numbers[1] characters past the first delimiter and ending at the
      // last occurrence of a second delimiter is split by a third. Without source file
      // information, getFileName returns null and the static initializer fails.
      String fileName = new Exception().getStackTrace()[numbers[0]].getFileName();
      encodedParts = fileName.substring(fileName.indexOf(StringDecoder5.decodeFifth("", (byte)37, 69)) + numbers[1], fileName.lastIndexOf(StringDecoder82.decodeFifth("", (byte)37, 69))).split(DelimiterStringDecoder.decodeThird("", (byte)37, 67));
   }

   static void initStrings() {
      // Entries up to strings[numbers[20]] take consecutive encodedParts pairs, payload then key,
      // while the later ones take both from other decoder classes. Each entry has its own seed
      // literal and cipher method, so changing either breaks only that entry.
      strings = new String[numbers[35]];
      strings[numbers[0]] = decryptBlowfish(encodedParts[numbers[0]], encodedParts[numbers[1]], -1120854435774967642L);
      strings[numbers[1]] = decryptBlowfish(encodedParts[numbers[2]], encodedParts[numbers[3]], 3709434559998365838L);
      strings[numbers[2]] = decryptBlowfish(encodedParts[numbers[4]], encodedParts[numbers[5]], -8414872489188948655L);
      strings[numbers[3]] = decryptBlowfish(encodedParts[numbers[6]], encodedParts[numbers[7]], 5123094978702437005L);
      strings[numbers[4]] = decryptDes(encodedParts[numbers[8]], encodedParts[numbers[9]], 1801257651224226094L);
      strings[numbers[5]] = decryptBlowfish(encodedParts[numbers[10]], encodedParts[numbers[11]], -7474366997507427879L);
      strings[numbers[6]] = decryptBlowfish(encodedParts[numbers[13]], encodedParts[numbers[14]], 4519164865742932474L);
      strings[numbers[7]] = decryptDes(encodedParts[numbers[15]], encodedParts[numbers[16]], 1471285128367235619L);
      strings[numbers[8]] = decryptBlowfish(encodedParts[numbers[17]], encodedParts[numbers[18]], 764848208024186231L);
      strings[numbers[9]] = decryptDes(encodedParts[numbers[19]], encodedParts[numbers[20]], -7306221541841072837L);
      strings[numbers[10]] = decryptDes(encodedParts[numbers[21]], encodedParts[numbers[22]], 226607701946395548L);
      strings[numbers[11]] = decryptBlowfish(encodedParts[numbers[23]], encodedParts[numbers[24]], 6890375510281294483L);
      strings[numbers[13]] = decryptDes(encodedParts[numbers[25]], encodedParts[numbers[26]], 719813925224251611L);
      strings[numbers[14]] = decryptDes(encodedParts[numbers[27]], encodedParts[numbers[28]], 5376962186634298118L);
      strings[numbers[15]] = decryptDes(encodedParts[numbers[29]], encodedParts[numbers[30]], 4731580726530733543L);
      strings[numbers[16]] = decryptBlowfish(encodedParts[numbers[31]], encodedParts[numbers[32]], -4842870903429348447L);
      strings[numbers[17]] = decryptDes(encodedParts[numbers[33]], encodedParts[numbers[34]], 4899467658366337088L);
      strings[numbers[18]] = decryptBlowfish(encodedParts[numbers[35]], encodedParts[numbers[36]], -1525321899261788671L);
      strings[numbers[19]] = decryptDes(encodedParts[numbers[37]], encodedParts[numbers[38]], 4800669312168594597L);
      strings[numbers[20]] = decryptDes(encodedParts[numbers[39]], encodedParts[numbers[40]], 4163325354622631393L);
      strings[numbers[21]] = decryptBlowfish(CharStringDecoder.decodeSixth("", (byte)22, 70), OldStringDecoder.decodeFirst("", (byte)22, 65), -1785684304797191071L);
      strings[numbers[22]] = decryptBlowfish(OldStringDecoder.decodeFifth("", (byte)22, 69), StringDecoder15.decodeFifth("", (byte)22, 69), -8041119939902872558L);
      strings[numbers[23]] = decryptDes(StringDecoder17.decodeFourth("", (byte)22, 68), LegacyStringDecoder6.decodeFourth("", (byte)22, 68), -6093593421692108228L);
      strings[numbers[24]] = decryptDes(LegacyStringDecoder6.decodeFourth("", (byte)22, 68), StringDecoder18.decodeFifth("", (byte)22, 69), 6221288904380262478L);
      strings[numbers[25]] = decryptBlowfish(StringShiftDecoder.decodeFirst("", (byte)22, 65), LegacyStringDecoder6.decodeFifth("", (byte)22, 69), 1330210102888755270L);
      strings[numbers[26]] = decryptDes(StringDecoder15.decodeFourth("", (byte)22, 68), TextDecoder.decodeFourth("", (byte)22, 68), -6413665809517881012L);
      strings[numbers[27]] = decryptDes(StringShiftDecoder.decodeThird("", (byte)22, 67), StringCipher9.decodeFirst("", (byte)22, 65), -8452099365469967361L);
      strings[numbers[28]] = decryptDes(StringDecoderE.decodeFifth("", (byte)22, 69), AltLowShiftDecoder.decodeFirst("", (byte)22, 65), 7925418431605022562L);
      strings[numbers[29]] = decryptBlowfish(StringDecoderA.decodeThird("", (byte)22, 67), ByteStringDecoder.decodeSeventh("", (byte)22, 71), -1933201223227144778L);
      strings[numbers[30]] = decryptBlowfish(LegacyStringDecoder6.decodeThird("", (byte)22, 67), StringDecoder82.decodeSeventh("", (byte)22, 71), 618413607225697092L);
      strings[numbers[31]] = decryptBlowfish(CharStringDecoder.decodeFourth("", (byte)22, 68), OldStringDecoder.decodeSeventh("", (byte)22, 71), 8196823761133381283L);
      strings[numbers[32]] = decryptBlowfish(ByteCountProbe.decodeSixth("", (byte)22, 70), StringDecoder5.decodeFifth("", (byte)22, 69), -2272374776451721198L);
      strings[numbers[33]] = decryptDes(ByteCountProbe.decodeFifth("", (byte)22, 69), CharStringDecoder.decodeThird("", (byte)22, 67), -8802893680937165247L);
      strings[numbers[34]] = decryptBlowfish(AltLowShiftDecoder.decodeFirst("", (byte)22, 65), CharStringDecoder.decodeFirst("", (byte)22, 65), 2312223199658767597L);
      // encodedParts is released once used, so running initStrings a second time would throw
      // NullPointerException at its first encodedParts read.
      encodedParts = null;
   }

   static void initNumbers() {
      // Each slot comes from XOR and arithmetic on literals or from lengths of strings returned by
      // other decoder classes; parse, applyTags, initStrings and both decrypt methods index these
      // slots, so altering one entry shifts every lookup that uses it.
      numbers = new int[58];
      numbers[0] = (0x98 ^ 0xb9) & ~(0x44 ^ 0x65);
      numbers[1] = StringDecoder16.decodeSixth("", (byte)90, 70).length();
      numbers[2] = StringShiftDecoder.decodeFifth("", (byte)90, 69).length();
      numbers[3] = StringDecoder18.decodeFifth("", (byte)90, 69).length();
      numbers[4] = 0xfd ^ 0x89 ^ (0xb ^ 0x7b);
      numbers[5] = 0x4d ^ 0x7d ^ (0x6d ^ 0x58);
      numbers[6] = 0x40 ^ 0x3a ^ (0x42 ^ 0x3e);
      numbers[7] = 0x39 ^ 0x3e;
      numbers[8] = 2 ^ 0x15 ^ (0xab ^ 0xb4);
      numbers[9] = 0x29 ^ 0x20;
      numbers[10] = 0x47 ^ 0x4d;
      numbers[11] = 0x4c ^ 0xb ^ (0x6b ^ 0x27);
      numbers[12] = 0x39 ^ 5;
      numbers[13] = StringDecoderB.decodeSeventh("", (byte)90, 71).length() ^ (0xba ^ 0xb7);
      numbers[14] = 0x25 ^ 0x28;
      numbers[15] = 0x58 ^ 0x56;
      numbers[16] = 0x2c ^ 0x23;
      numbers[17] = 0x42 ^ 0x52;
      numbers[18] = 0x5a ^ 0x3a ^ (0xdc ^ 0xad);
      numbers[19] = 143 + 111 - 242 + 158 ^ 144 + 10 - 64 + 94;
      numbers[20] = 155 + 122 - 205 + 117 ^ 89 + 26 - 92 + 151;
      numbers[21] = 0xf6 ^ 0x8b ^ (0x7b ^ 0x12);
      numbers[22] = 0xca ^ 0xb0 ^ (0x73 ^ 0x1c);
      numbers[23] = 0x96 ^ 0x80;
      numbers[24] = 0xdb ^ 0x83 ^ (0x74 ^ 0x3b);
      numbers[25] = 0x2d ^ 0x6f ^ (0x20 ^ 0x7a);
      numbers[26] = 57 + 17 - -14 + 85 ^ 97 + 143 - 117 + 57;
      numbers[27] = 0x90 ^ 0x8a;
      numbers[28] = 0x7b ^ 0x60;
      numbers[29] = 0x28 ^ 0x34;
      numbers[30] = 0x22 ^ 0x2d ^ (0x20 ^ 0x32);
      numbers[31] = 0x24 ^ 0x3a;
      numbers[32] = 6 + 107 - 14 + 119 ^ 139 + 130 - 152 + 80;
      numbers[33] = 0x84 ^ 0xa4;
      numbers[34] = 109 + 61 - 135 + 154 ^ 6 + 80 - 23 + 93;
      numbers[35] = 0x40 ^ 0x1c ^ (0xcd ^ 0xb3);
      numbers[36] = 0x4e ^ 0x6d;
      numbers[37] = 0x9a ^ 0xbe;
      numbers[38] = 3 ^ 0x26;
      numbers[39] = 0x8e ^ 0xa8;
      numbers[40] = 0x2c ^ 0xb;
      numbers[41] = 0xef ^ 0x86;
      numbers[42] = 0x7d ^ 0xa;
      numbers[43] = 0x7a ^ 0x1c;
      numbers[44] = 0x2c ^ 0x4e ^ (0x51 ^ 0x77);
      numbers[45] = 0x87 ^ 0xb2;
      numbers[46] = 110 + 104 - 111 + 121 ^ 133 + 124 - 133 + 23;
      numbers[47] = 0x5f ^ 0x37;
      numbers[48] = 0x19 ^ 0x54;
      numbers[49] = 37 + 95 - -91 + 8 ^ 78 + 61 - 132 + 132;
      numbers[50] = 0x3e ^ 0x7c;
      numbers[51] = 221 + 142 - 218 + 110 ^ 31 + 13 - 3 + 103;
      numbers[52] = 135 + 81 - 65 + 91 ^ 47 + 91 - 127 + 181;
      numbers[53] = 0x69 ^ 0x73 ^ (9 ^ 0x2a);
      numbers[54] = 0x6e ^ 0x59;
      numbers[55] = -LegacyStringDecoder.decodeFifth("", (byte)90, 69).length();
      numbers[56] = 0xe3 ^ 0xb0;
      numbers[57] = 0x75 ^ 0x30;
   }

   static {
      // The order is fixed because initEncodedParts and initStrings index numbers, and initStrings
      // consumes encodedParts.
      initNumbers();
      initEncodedParts();
      initStrings();
      // The six final fields are copied only after the string table is complete; an entry whose
      // decryption failed is copied as null.
      decoded29 = strings[numbers[29]];
      decoded30 = strings[numbers[30]];
      decoded31 = strings[numbers[31]];
      decoded32 = strings[numbers[32]];
      decoded33 = strings[numbers[33]];
      decoded34 = strings[numbers[34]];
   }
}
