/*
 * Decrypts framed, Base64-encoded strings and offers two helpers that pick entries from shared
 * integer and string tables. decrypt hashes the seed followed by the key, and uses the hash as the
 * secret key for a cipher. The cipher name and the digest name are built byte by byte from the
 * constant table. It then strips the offset prefix and the numeric suffix from the input and
 * decrypts the Base64 body into UTF-8 text. decodeString and wrap choose table strings by
 * constant-table index and pass them to the inherited decodeWith. The static initializer fills the
 * constant table before anything else reads it.
 */
package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Decryptor extends AesStringCipher {
   private static String[] primaryTable;
   private static String[] secondaryTable;
   private static final String label;

   /**
    * Returns null instead of throwing. Any failure, such as a short input, a non-numeric suffix,
    * bad Base64 or a wrong key, is printed and swallowed by the catch at the end.
    */
   public static String decrypt(String encoded, String key, long seed) {
      try {
         // algorithm names are assembled byte by byte from the constant table
         byte[] cipherNameBytes = new byte[Decryptor.constants[8]];
         Charset charset = StandardCharsets.UTF_8;
         cipherNameBytes[Decryptor.constants[5]] = (byte) Decryptor.constants[16];
         cipherNameBytes[Decryptor.constants[3]] = (byte) Decryptor.constants[17];
         byte[] digestNameBytes = new byte[Decryptor.constants[3]];
         cipherNameBytes[Decryptor.constants[4]] = (byte) Decryptor.constants[18];
         digestNameBytes[Decryptor.constants[1]] = (byte) Decryptor.constants[11];
         digestNameBytes[Decryptor.constants[2]] = (byte) Decryptor.constants[12];
         cipherNameBytes[Decryptor.constants[6]] = (byte) Decryptor.constants[19];
         cipherNameBytes[Decryptor.constants[7]] = (byte) Decryptor.constants[20];
         new String(digestNameBytes, charset);
         digestNameBytes[Decryptor.constants[0]] = (byte) Decryptor.constants[13];
         String digestName = new String(digestNameBytes, charset);
         cipherNameBytes[Decryptor.constants[1]] = (byte) Decryptor.constants[21];
         cipherNameBytes[Decryptor.constants[0]] = (byte) Decryptor.constants[22];
         cipherNameBytes[Decryptor.constants[2]] = (byte) Decryptor.constants[23];
         String cipherName = new String(cipherNameBytes, charset);
         // The key bytes are the digest of the decimal seed followed directly by key, so seed 42
         // and key "ab" hash the string "42ab". Only the same seed and key give the same key
         // bytes.
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance(digestName)
               .digest(String.valueOf(new StringBuilder().append(seed).append(key)).getBytes(charset)), cipherName);
         Cipher cipher = Cipher.getInstance(cipherName);
         // The cipher mode comes from constants[2], the same entry that later gives the long
         // suffix length.
         cipher.init(Decryptor.constants[2], keySpec);
         String text = encoded;
         int encodedLength = encoded.length();
         char[] markerDigits = new char[Decryptor.constants[2]];
         markerDigits[Decryptor.constants[0]] = (char) Decryptor.constants[24];
         markerDigits[Decryptor.constants[1]] = (char) Decryptor.constants[25];
         // markerText is a two-character numeric string parsed in the test below. Together with
         // markerOffset and constants 27, 28 and 9, it forms the character that the input is
         // compared with.
         String markerText = new String(markerDigits);
         int markerOffset = Decryptor.constants[26];
         int markerFlag;
         // the first character decides whether the offset suffix has one or two digits
         if (text.charAt(encodedLength + encodedLength * Decryptor.constants[10])
               == (char) (Decryptor.constants[27]
               / (Integer.parseInt(markerText) + Decryptor.constants[1])
               * Decryptor.constants[28]
               + Decryptor.constants[9]) + markerOffset) {
            markerFlag = Decryptor.constants[1];
            "".length();
            if (LegacyStringDecoder6.decodeCjk101("\u04dc", (byte) 115, 71).length()
                  != LegacyStringDecoder3.decodeRange101("\u04dc", (byte) 115, 71).length()) {
               return null;
            }
         } else {
            markerFlag = Decryptor.constants[0];
         }

         int hasMarker = markerFlag;
         int longSuffix = Decryptor.constants[2];
         // The chosen suffix length is used twice: once to read the offset digits and again to
         // trim the end of the body. This keeps the digits out of the payload.
         int shortSuffix = longSuffix - Decryptor.constants[1];
         String source = text;
         int sourceLength = text.length();
         int suffixLength;
         if (hasMarker != 0) {
            suffixLength = longSuffix;
            "".length();
            if (StringDecoderD.decode82("\u04dc\u04dd\u04de", (byte) 115, 71).length() <= 0) {
               return null;
            }
         } else {
            suffixLength = shortSuffix;
         }

         // the trailing digits give the offset at which the encoded body starts
         String offsetText = source.substring(sourceLength - suffixLength);
         // A non-numeric suffix, or a string shorter than the suffix, makes parseInt or substring
         // throw, which ends in the null return. For example, with a two-digit suffix and an input
         // ending in "07", offset is 7 and the first 7 characters are dropped.
         int offset = Integer.parseInt(offsetText);
         double factor = 25.6737373474;
         text = text.substring(offset);
         encoded.length();
         String body = text;
         int start = Decryptor.constants[1];
         int bodyLength = text.length();
         int trimLength;
         if (hasMarker != 0) {
            trimLength = longSuffix;
            "".length();
            if ((0x54 ^ 0xf ^ (0x3a ^ 0x65)) <= 0) {
               return null;
            }
         } else {
            trimLength = shortSuffix;
         }

         // The payload skips the first constants[1] characters of the remaining text and drops
         // trimLength characters from its end. Because trimLength equals the suffix length, the
         // offset digits never reach the Base64 decoder.
         byte[] payload = body.substring(start, bodyLength - trimLength).getBytes(charset);
         // Both Base64 decoding and doFinal throw on malformed or wrongly keyed input. The
         // plaintext bytes are read back as UTF-8.
         return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   // fills the shared constant table used by the lookups in this class
   private static void initConstants() {
      // Every other member and the static block index this array, so it must be filled first. All
      // 29 entries are written below, several of them from the length of a decoder result.
      Decryptor.constants = new int[29];
      Decryptor.constants[0] = (0x74 ^ 0x19 ^ (0x7c ^ 0x32)) & (132 + 34
            - 100 + 102 ^ 42 + 133 - 116 + 80
            ^ -StringDecoder1.decode("\u04dc", (byte) 52, 71).length());
      Decryptor.constants[1] = LegacyStringDecoder2.decode("\u009f",
            (byte) 52, 65).length();
      Decryptor.constants[2] = StringDecoder4.decode("\u03d5\u03d6",
            (byte) 52, 69).length();
      Decryptor.constants[3] = StringDecoder5.decode("\u009f\u00a0\u00a1",
            (byte) 52, 65).length();
      Decryptor.constants[4] = 0x2c ^ 0x28;
      Decryptor.constants[5] = 0x19 ^ 0x1c;
      Decryptor.constants[6] = 13 + 24 - 11 + 162 ^ 138 + 112 - 194 + 130;
      Decryptor.constants[7] = 0x1f ^ 0x3f ^ (0x75 ^ 0x52);
      Decryptor.constants[8] = 0 + 84 - 33 + 78 ^ 9 + 10 - 16 + 134;
      Decryptor.constants[9] = 0x89 ^ 0x80;
      Decryptor.constants[10] = -StringDecoder7.decode("\u009f",
            (byte) 52, 67).length();
      Decryptor.constants[11] = 0xc1 ^ 0x85;
      Decryptor.constants[12] = 23 + 151 - 6 + 14 ^ 20 + 61 - -21 + 29;
      Decryptor.constants[13] = 62 + 22 - -115 + 15 ^ 45 + 120 - 104 + 94;
      Decryptor.constants[14] = 0x46 ^ 0x15;
      Decryptor.constants[15] = 0 ^ 0x64 ^ (0x23 ^ 2);
      Decryptor.constants[16] = 161 + 134 - 249 + 146
            ^ 84 + 98 - 106 + 93;
      Decryptor.constants[17] = 0xdf ^ 0xa8;
      Decryptor.constants[18] = 0x22 ^ 6 ^ (0x2f ^ 0x6d);
      Decryptor.constants[19] = 0x3f ^ 0x4c;
      Decryptor.constants[20] = 0xf1 ^ 0x99;
      Decryptor.constants[21] = 0xde ^ 0xb2;
      Decryptor.constants[22] = 0xfd ^ 0xbf;
      Decryptor.constants[23] = 0x3b ^ 0x2c ^ (0x27 ^ 0x5f);
      Decryptor.constants[24] = 0x1c ^ 0x2e;
      Decryptor.constants[25] = 0xc3 ^ 0x8c ^ (0xf1 ^ 0x87);
      Decryptor.constants[26] = 9 + 40 - -21 + 67 ^ 147 + 150 - 286 + 179;
      Decryptor.constants[27] = 112 + 49 - 156 + 166 ^ 44 + 44 - 0 + 63;
      Decryptor.constants[28] = 0x49 ^ 0x5a ^ (0xa6 ^ 0xbf);
   }

   public static String decodeString(String value) {
      // Uses the table string at index constants[3] as the first argument of decodeWith and value
      // as the second.
      return Decryptor.decodeWith(Decryptor.strings[Decryptor.constants[3]], value);
   }

   public static String wrap(String value, String prefix) {
      // For prefix p and value v, the result is p, then strings[constants[0]], then
      // decodeWith(strings[constants[1]], decodeWith(strings[constants[2]], v) + p). The prefix
      // therefore appears twice, once in the clear and once inside the outer decode.
      return String.valueOf(new StringBuilder().append(prefix).append(Decryptor.strings[Decryptor.constants[0]]).append(Decryptor.decodeWith(Decryptor.strings[Decryptor.constants[1]], String.valueOf(new StringBuilder().append(Decryptor.decodeWith(Decryptor.strings[Decryptor.constants[2]], value)).append(prefix)))));
   }

   static {
      // initConstants runs first because the label assignment, and every lookup in this class,
      // takes its index from the constant table. label is assigned last.
      Decryptor.initConstants();
      Decryptor.initTokens();
      Decryptor.initStrings();
      label = Decryptor.strings[Decryptor.constants[4]];
   }
}
