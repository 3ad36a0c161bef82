/*
 * Recovers hidden text at run time through static helpers that share two tables on
 * StringDecryptor8. initIntTable fills the integer table that most of the other methods index, and
 * initStringTable then uses that table to decrypt five key strings from fileParts. decryptWithKey
 * and decryptIndexed combine those key strings with StringDecryptor8.transform, so they rely on
 * both init methods having run. decryptAes and decryptWithCallerKey each build a digest name and a
 * cipher name from byte values in the integer table, hash the seed followed by keyPart into a key,
 * then Base64-decode and decrypt a payload. Both catch any exception, print its stack trace and
 * return null.
 */
package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StringDecryptor7 extends AesStringCipher {
   private static int[] intTable;
   private static String[] stringTable;
   private static String cacheValue;
   private static String[] encodedStrings;

   /**
    * Passes the input both as given and as decoded by decode3 to buildMessage, so both helpers see
    * the same text.
    */
   public static String decrypt(String text) {
      return StringDecryptor8.buildMessage(text, StringDecryptor8.decode3(text));
   }

   /**
    * For text t and key k the result is k + s0 + transform(s1, transform(s2, t) + k), where s0, s1
    * and s2 are strings entries 0, 1 and 2, so the strings table must be filled first.
    */
   public static String decryptWithKey(String text, String key) {
      return String.valueOf((new StringBuilder()).append(key).append(StringDecryptor8.strings[StringDecryptor8.constants[0]]).append(StringDecryptor8.transform(StringDecryptor8.strings[StringDecryptor8.constants[1]], String.valueOf((new StringBuilder()).append(StringDecryptor8.transform(StringDecryptor8.strings[StringDecryptor8.constants[2]], text)).append(key)))));
   }

   /**
    * Expects encoded to end in one or two decimal digits that give a start offset. The text after
    * that offset, minus a leading slice and those trailing digits, is Base64-decoded and
    * decrypted, and a bad digit, offset or padding ends in the catch with null.
    */
   public static String decryptAes(String encoded, String keyPart, long seed) {
      try {
         // Cipher name bytes are filled in scattered order, interleaved with the digest name
         // bytes, and each name becomes a String only after its last slot is written.
         byte[] cipherNameBytes = new byte[StringDecryptor8.constants[8]];
         Charset charset = StandardCharsets.UTF_8;
         cipherNameBytes[StringDecryptor8.constants[5]] = (byte)StringDecryptor8.constants[16];
         cipherNameBytes[StringDecryptor8.constants[3]] = (byte)StringDecryptor8.constants[17];
         byte[] digestNameBytes = new byte[StringDecryptor8.constants[3]];
         cipherNameBytes[StringDecryptor8.constants[4]] = (byte)StringDecryptor8.constants[18];
         digestNameBytes[StringDecryptor8.constants[1]] = (byte)StringDecryptor8.constants[11];
         digestNameBytes[StringDecryptor8.constants[2]] = (byte)StringDecryptor8.constants[12];
         cipherNameBytes[StringDecryptor8.constants[6]] = (byte)StringDecryptor8.constants[19];
         cipherNameBytes[StringDecryptor8.constants[7]] = (byte)StringDecryptor8.constants[20];
         new String(digestNameBytes, charset);
         digestNameBytes[StringDecryptor8.constants[0]] = (byte)StringDecryptor8.constants[13];
         String digestName = new String(digestNameBytes, charset);
         cipherNameBytes[StringDecryptor8.constants[1]] = (byte)StringDecryptor8.constants[21];
         cipherNameBytes[StringDecryptor8.constants[0]] = (byte)StringDecryptor8.constants[22];
         cipherNameBytes[StringDecryptor8.constants[2]] = (byte)StringDecryptor8.constants[23];
         String cipherName = new String(cipherNameBytes, charset);
         // The key is the digest of seed's decimal digits followed by keyPart; seed 42 and keyPart
         // "ab" hash the UTF-8 bytes of "42ab", and the whole digest is used as key material.
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance(digestName).digest(String.valueOf((new StringBuilder()).append(seed).append(keyPart)).getBytes(charset)), cipherName);
         Cipher cipher = Cipher.getInstance(cipherName);
         // The cipher mode comes from the integer table rather than a Cipher constant, so that
         // entry decides the operation.
         cipher.init(StringDecryptor8.constants[2], keySpec);
         String payload = encoded;
         int encodedLength = encoded.length();
         char[] markerChars = new char[StringDecryptor8.constants[2]];
         markerChars[StringDecryptor8.constants[0]] = (char)StringDecryptor8.constants[24];
         markerChars[StringDecryptor8.constants[1]] = (char)StringDecryptor8.constants[25];
         String markerDigits = new String(markerChars);
         int markerOffset = StringDecryptor8.constants[26];
         int marked;
         // the first character tells whether the start offset at the end has one or two digits
         if (payload.charAt(encodedLength + encodedLength * StringDecryptor8.constants[10]) == (char)(StringDecryptor8.constants[27] / (Integer.parseInt(markerDigits) + StringDecryptor8.constants[1]) * StringDecryptor8.constants[28] + StringDecryptor8.constants[9]) + markerOffset) {
            // marked stores constants[1] for the two-digit case and constants[0] otherwise; only
            // its comparison with zero is used below.
            marked = StringDecryptor8.constants[1];
            "".length();
            if (-(0xa5 ^ 0xae ^ (8 ^ 7)) >= 0) {
               return null;
            }
         } else {
            marked = StringDecryptor8.constants[0];
         }

         int twoDigits = marked;
         int wideDigits = StringDecryptor8.constants[2];
         // narrowDigits is one less than wideDigits; the same flag picks between them both for
         // reading the offset and for stripping the trailing digits.
         int narrowDigits = wideDigits - StringDecryptor8.constants[1];
         String source = payload;
         int length = payload.length();
         int digitCount;
         if (twoDigits != 0) {
            digitCount = wideDigits;
            "".length();
            if (-(0x31 ^ 0x34) >= 0) {
               return null;
            }
         } else {
            digitCount = narrowDigits;
         }

         // Reads the offset from the last digitCount characters; a non-digit there makes parseInt
         // throw, which the catch turns into null.
         String offsetDigits = source.substring(length - digitCount);
         int offset = Integer.parseInt(offsetDigits);
         double filler = 25.6737373474;
         // For a 40-character payload ending in "12" with the two-digit flag set, the offset is
         // 12, so 28 characters remain here and the body below also drops their last two.
         payload = payload.substring(offset);
         encoded.length();
         String trimmed = payload;
         int start = StringDecryptor8.constants[1];
         int trimmedLength = payload.length();
         int tailDigits;
         if (twoDigits != 0) {
            tailDigits = wideDigits;
            "".length();
            if (((0xb0 ^ 0x81 ^ (0x3d ^ 0x38)) & (17 + 92 - 18 + 46 ^ 23 + 74 - 74 + 166 ^ -GuardStringDecoder.decodeGuard("", (byte)46, 69).length())) >= BoundStringDecoder.decodeBound("", (byte)46, 69).length()) {
               return null;
            }
         } else {
            tailDigits = narrowDigits;
         }

         // The body runs from index constants[1] of the trimmed text up to, but not including, the
         // trailing offset digits; if those bounds cross, substring throws and null is returned.
         byte[] body = trimmed.substring(start, trimmedLength - tailDigits).getBytes(charset);
         // Plaintext bytes are read back as UTF-8, the same charset used for the key input and the
         // body bytes.
         return new String(cipher.doFinal(Base64.getDecoder().decode(body)), charset);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   public static String decryptIndexed(String text) {
      return StringDecryptor8.transform(StringDecryptor8.strings[StringDecryptor8.constants[3]], text);
   }

   /**
    * Must run before anything that indexes StringDecryptor8.constants, initStringTable included,
    * since it allocates that array; calling it again replaces the array with freshly computed
    * values.
    */
   private static void initIntTable() {
      StringDecryptor8.constants = new int[29];
      // Several entries are lengths of strings returned by other decoders, so this method also
      // depends on those classes loading without error.
      StringDecryptor8.constants[0] = (0x4a ^ 0x55 ^ (0x31 ^ 0x1d)) & (47 + 93 - -13 + 7 ^ 15 + 113 - -18 + 1 ^ -StringCipher9.decodeOffset1212Alt("", (byte)90, 70).length());
      StringDecryptor8.constants[1] = StringDecoder18.unshiftChars1212("", (byte)90, 70).length();
      StringDecryptor8.constants[2] = PackedStringDecoder.decodeMidAlt("", (byte)90, 68).length();
      StringDecryptor8.constants[3] = AltLowShiftDecoder.decodeLowShift("", (byte)90, 70).length();
      StringDecryptor8.constants[4] = 0x49 ^ 0x4d;
      StringDecryptor8.constants[5] = 0xc1 ^ 0x98 ^ (0xc6 ^ 0x9a);
      StringDecryptor8.constants[6] = 0xce ^ 0x94 ^ (0x13 ^ 0x4f);
      StringDecryptor8.constants[7] = 118 + 58 - 82 + 44 ^ 138 + 8 - 98 + 93;
      StringDecryptor8.constants[8] = 0x4b ^ 0x43;
      StringDecryptor8.constants[9] = 0x1b ^ 0x12;
      StringDecryptor8.constants[10] = -StringDecoderB.decodeShifted("", (byte)90, 71).length();
      StringDecryptor8.constants[11] = 0x27 ^ 0x63;
      StringDecryptor8.constants[12] = 2 + 202 - 132 + 175 ^ 40 + 97 - -27 + 30;
      StringDecryptor8.constants[13] = 0xe2 ^ 0xaf;
      StringDecryptor8.constants[14] = (8 ^ 0x4c) & ~(0x35 ^ 0x71) ^ (0xd4 ^ 0x87);
      StringDecryptor8.constants[15] = 0x3b ^ 0x7e;
      StringDecryptor8.constants[16] = 0xfc ^ 0x95;
      StringDecryptor8.constants[17] = 0x11 ^ 0x66;
      StringDecryptor8.constants[18] = 0x38 ^ 0x5e;
      StringDecryptor8.constants[19] = 0x7a ^ 9;
      StringDecryptor8.constants[20] = 100 + 227 - 153 + 67 ^ 97 + 121 - 203 + 138;
      StringDecryptor8.constants[21] = 0xfe ^ 0x92;
      StringDecryptor8.constants[22] = 0x1b ^ 0x41 ^ (0xb ^ 0x13);
      StringDecryptor8.constants[23] = 0xfe ^ 0x91;
      StringDecryptor8.constants[24] = 0xb ^ 0x58 ^ (0xf ^ 0x6e);
      StringDecryptor8.constants[25] = 0x59 ^ 0x6e ^ (0x2f ^ 0x21);
      StringDecryptor8.constants[26] = 0x42 ^ 0xe ^ (0x31 ^ 0x4a);
      StringDecryptor8.constants[27] = 0x88 ^ 0xb4;
      StringDecryptor8.constants[28] = 0x72 ^ 0x78;
   }

   /**
    * Unlike decryptAes, the payload is not Base64 as given: each character is first XORed with a
    * running index and with a seed mixed with the calling class name, so the result depends on
    * which class makes the call.
    */
   public static String decryptWithCallerKey(String encoded, String keyPart, long seed) {
      try {
         // The frame index comes from the integer table and that frame's class feeds the XOR seed,
         // so putting a wrapper method between the caller and this one changes which class is
         // read.
         StackTraceElement caller = Thread.currentThread().getStackTrace()[StringDecryptor8.constants[2]];
         caller.getLineNumber();
         String callerClass = caller.getClassName();
         // originalSeed keeps the untouched seed for the key digest further down, while seed
         // itself is overwritten by the class-dependent mix.
         long originalSeed = seed;
         long baseSeed = seed;
         int lengthRemainder = encoded.length() % StringDecryptor8.constants[5];
         String className;
         if (callerClass != null) {
            className = callerClass;
            "".length();
            if (null != null) {
               return null;
            }
         } else {
            className = "";
         }

         // the XOR key depends on the calling class
         seed = baseSeed ^ lengthRemainder + className.hashCode();
         char[] decoded = new char[encoded.length()];
         // index starts at constants[10] and is incremented before each use, so the first
         // character is XORed with constants[10] + 1 and each later one with the next integer.
         int index = StringDecryptor8.constants[10];
         char[] chars = encoded.toCharArray();
         int count = chars.length;
         int position = StringDecryptor8.constants[0];

         while (position < count) {
            char current = chars[position];
            index++;
            // The cast to char keeps only the low 16 bits of the long result; 'A' (65) at index 3
            // with seed 6 becomes 65 ^ 3 ^ 6 = 68, which is 'D'.
            decoded[index] = (char)(int)(current ^ index ^ seed);
            position++;
            "".length();
            if (-LoopStringDecoder.decodeLoop("", (byte)94, 71).length() >= ((52 + 2 - 24 + 115 ^ 61 + 4 - 28 + 130) & (109 + 150 - 138 + 39 ^ 10 + 29 - 11 + 122 ^ -MaskStringDecoder.decodeMask("", (byte)94, 71).length()))) {
               return null;
            }
         }

         Charset charset = StandardCharsets.UTF_8;
         byte[] digestNameBytes = new byte[StringDecryptor8.constants[3]];
         digestNameBytes[StringDecryptor8.constants[1]] = (byte)StringDecryptor8.constants[11];
         digestNameBytes[StringDecryptor8.constants[2]] = (byte)StringDecryptor8.constants[12];
         new String(digestNameBytes, charset);
         String payload = new String(decoded);
         digestNameBytes[StringDecryptor8.constants[0]] = (byte)StringDecryptor8.constants[13];
         String digestName = new String(digestNameBytes, charset);
         // This cipher name has its own three-slot byte layout, separate from the one in
         // decryptAes, though its slot 0 reuses the same table entry as the digest name's slot 1.
         byte[] cipherNameBytes = new byte[StringDecryptor8.constants[3]];
         cipherNameBytes[StringDecryptor8.constants[2]] = (byte)StringDecryptor8.constants[14];
         cipherNameBytes[StringDecryptor8.constants[0]] = (byte)StringDecryptor8.constants[11];
         cipherNameBytes[StringDecryptor8.constants[1]] = (byte)StringDecryptor8.constants[15];
         String cipherName = new String(cipherNameBytes, charset);
         // The digest is cut to its first constants[8] bytes with Arrays.copyOf before becoming
         // the key, and the hashed text is built from originalSeed, not the mixed seed.
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestName).digest(String.valueOf((new StringBuilder()).append(originalSeed).append(keyPart)).getBytes(charset)), StringDecryptor8.constants[8]), cipherName);
         Cipher cipher = Cipher.getInstance(cipherName);
         cipher.init(StringDecryptor8.constants[2], keySpec);
         // The XOR-decoded characters are turned back into UTF-8 bytes for the Base64 decoder; a
         // character outside the Base64 alphabet makes decode throw and the method returns null.
         return new String(cipher.doFinal(Base64.getDecoder().decode(payload.getBytes(charset))), charset);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   private static void initStringTable() {
      // The table size comes from constants[5]; the five assignments below use indices
      // constants[0] through constants[4], which must all be below that size.
      StringDecryptor8.strings = new String[StringDecryptor8.constants[5]];
      // Each entry decrypts a consecutive pair of fileParts entries, passed as the first two
      // arguments, with a fixed seed per entry; entries 0 and 4 go through decryptWithSeed and the
      // other three through decryptWithClassKey.
      StringDecryptor8.strings[StringDecryptor8.constants[0]] = StringDecryptor8.decryptWithSeed(StringDecryptor8.fileParts[StringDecryptor8.constants[0]], StringDecryptor8.fileParts[StringDecryptor8.constants[1]], 3635835828900203743L);
      StringDecryptor8.strings[StringDecryptor8.constants[1]] = StringDecryptor8.decryptWithClassKey(StringDecryptor8.fileParts[StringDecryptor8.constants[2]], StringDecryptor8.fileParts[StringDecryptor8.constants[3]], 1068623591514199227L);
      StringDecryptor8.strings[StringDecryptor8.constants[2]] = StringDecryptor8.decryptWithClassKey(StringDecryptor8.fileParts[StringDecryptor8.constants[4]], StringDecryptor8.fileParts[StringDecryptor8.constants[5]], -256557322041802411L);
      StringDecryptor8.strings[StringDecryptor8.constants[3]] = StringDecryptor8.decryptWithClassKey(StringDecryptor8.fileParts[StringDecryptor8.constants[6]], StringDecryptor8.fileParts[StringDecryptor8.constants[7]], -4886167991311951804L);
      StringDecryptor8.strings[StringDecryptor8.constants[4]] = StringDecryptor8.decryptWithSeed(StringDecryptor8.fileParts[StringDecryptor8.constants[8]], StringDecryptor8.fileParts[StringDecryptor8.constants[9]], 3619051421731556732L);
      // Clearing fileParts drops the encrypted parts once they are used, so a second call to this
      // method would fail on the null array.
      StringDecryptor8.fileParts = null;
   }
}
