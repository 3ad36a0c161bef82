package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StringCipher10 {
    static int[] values;

   public static String text;
   private static int[] intTable;
   public static String label;
   public static Pattern pattern;
   private static String[] stringTable;

   private static void initLookupTable() {
      StringCipher10.values = new int[29];
      StringCipher10.values[0]
         = (35 + 115 - 22 + 19 ^ 38 + 30 - -68 + 18) & (27 ^ 96 ^ (30 ^ 108) ^ -TextDecoder.shiftBackSmall("", (byte)70, 65).length());
      StringCipher10.values[1] = TextDecoder.shiftBackLargeAlt("", (byte)70, 71).length();
      StringCipher10.values[2] = LengthProbeD2.decodeShift1212("", (byte)70, 70).length();
      StringCipher10.values[3] = StringShiftDecoder.decodeShiftMinus1212("", (byte)70, 71).length();
      StringCipher10.values[4] = 80 + 5 - -19 + 35 ^ 22 + 69 - 26 + 78;
      StringCipher10.values[5] = 74 ^ 59 ^ 195 ^ 183;
      StringCipher10.values[6] = 110 ^ 101 ^ StringDecoder82.decodeValue("", (byte)70, 67).length();
      StringCipher10.values[7] = 242 ^ 155;
      StringCipher10.values[8] = 192 ^ 183;
      StringCipher10.values[9] = 175 + 62 - 84 + 62 ^ 164 + 49 - 78 + 42;
      StringCipher10.values[10] = 37 ^ 97;
      StringCipher10.values[11] = 146 ^ 151 ^ 20 ^ 36;
      StringCipher10.values[12] = 71 + 88 - 2 + 5 ^ 57 + 38 - 9 + 78;
      StringCipher10.values[13] = 180 + 95 - 188 + 112 ^ 48 + 120 - 154 + 166;
      StringCipher10.values[14] = 56 ^ 95 ^ 11 ^ 107;
      StringCipher10.values[15] = 97 ^ 52 ^ 187 ^ 134;
      StringCipher10.values[16] = 115 + 186 - 289 + 228 ^ 134 + 85 - 54 + 24;
      StringCipher10.values[17] = 21 ^ 40 ^ 80 ^ 1;
      StringCipher10.values[18] = 135 ^ 197;
      StringCipher10.values[19] = 212 ^ 187;
      StringCipher10.values[20] = 27 + 124 - 83 + 74 ^ 62 + 185 - 101 + 42;
      StringCipher10.values[21] = 15 ^ 63 ^ 82 ^ 91;
      StringCipher10.values[22] = 77 ^ 122;
      StringCipher10.values[23] = -StringDecoder11.decodeShift949("", (byte)70, 68).length();
      StringCipher10.values[24] = 189 ^ 129;
      StringCipher10.values[25] = 203 ^ 193;
      StringCipher10.values[26] = 165 ^ 172;
      StringCipher10.values[27] = 219 + 94 - 266 + 183 ^ 57 + 148 - 43 + 19;
      StringCipher10.values[28] = 113 ^ 70 ^ 60 ^ 78;
   }

   public static String decryptWithKey(String encrypted, String password, long seed) {
      try {
         byte[] cipherName = new byte[StringCipher10.values[6]];
         Charset charset = StandardCharsets.UTF_8;
         cipherName[StringCipher10.values[5]] = (byte)StringCipher10.values[7];
         cipherName[StringCipher10.values[3]] = (byte)StringCipher10.values[8];
         byte[] digestName = new byte[StringCipher10.values[3]];
         cipherName[StringCipher10.values[4]] = (byte)StringCipher10.values[9];
         digestName[StringCipher10.values[1]] = (byte)StringCipher10.values[10];
         digestName[StringCipher10.values[2]] = (byte)StringCipher10.values[11];
         cipherName[StringCipher10.values[12]] = (byte)StringCipher10.values[13];
         cipherName[StringCipher10.values[14]] = (byte)StringCipher10.values[15];
         new String(digestName, charset);
         digestName[StringCipher10.values[0]] = (byte)StringCipher10.values[16];
         String digestAlgorithm = new String(digestName, charset);
         cipherName[StringCipher10.values[1]] = (byte)StringCipher10.values[17];
         cipherName[StringCipher10.values[0]] = (byte)StringCipher10.values[18];
         cipherName[StringCipher10.values[2]] = (byte)StringCipher10.values[19];
         String cipherAlgorithm = new String(cipherName, charset);
         // Key is the digest of the seed followed by the password
         SecretKeySpec key = new SecretKeySpec(
            MessageDigest.getInstance(digestAlgorithm).digest(String.valueOf(new StringBuilder().append(seed).append(password)).getBytes(charset)), cipherAlgorithm
         );
         Cipher cipher = Cipher.getInstance(cipherAlgorithm);
         cipher.init(StringCipher10.values[2], key);
         String input = encrypted;
         int inputLength = encrypted.length();
         char[] digits = new char[StringCipher10.values[2]];
         digits[StringCipher10.values[0]] = (char)StringCipher10.values[20];
         digits[StringCipher10.values[1]] = (char)StringCipher10.values[21];
         String number = new String(digits);
         int charOffset = StringCipher10.values[22];
         int markerFlag;
         // The character at the computed position selects the length of the trailing number
         if (input.charAt(inputLength + inputLength * StringCipher10.values[23])
            == (char)(StringCipher10.values[24] / (Integer.parseInt(number) + StringCipher10.values[1]) * StringCipher10.values[25]
               + StringCipher10.values[26])
               + charOffset) {
            markerFlag = StringCipher10.values[1];
            "".length();
            if ((186 ^ 190) == StringDecoder11.decode("", (byte)27, 65).length()) {
               return null;
            }
         } else {
            markerFlag = StringCipher10.values[0];
         }

         int hasMarker = markerFlag;
         int longSuffix = StringCipher10.values[2];
         int shortSuffix = longSuffix - StringCipher10.values[1];
         String source = input;
         int sourceLength = input.length();
         int suffixLength;
         if (hasMarker != 0) {
            suffixLength = longSuffix;
            "".length();
            if (((148 ^ 183 ^ (128 ^ 188)) & (11 + 8 - -29 + 98 ^ 0 + 119 - -9 + 13
               ^ -LengthProbeD2.decode("", (byte)27, 68).length())) != 0) {
               return null;
            }
         } else {
            suffixLength = shortSuffix;
         }

         String prefixDigits = source.substring(sourceLength - suffixLength);
         int prefixLength = Integer.parseInt(prefixDigits);
         double padding = 25.6737373474;
         input = input.substring(prefixLength);
         encrypted.length();
         String body = input;
         int bodyStart = StringCipher10.values[1];
         int bodyLength = input.length();
         int trailLength;
         if (hasMarker != 0) {
            trailLength = longSuffix;
            "".length();
            if (-CharShiftDecoder.decode("", (byte)27, 69).length() >= (119 ^ 31 ^ (113 ^ 29))) {
               return null;
            }
         } else {
            trailLength = shortSuffix;
         }

         byte[] payload = body.substring(bodyStart, bodyLength - trailLength).getBytes(charset);
         return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   public static String decryptWithCallerKey(String encrypted, String password, long seed) {
      try {
         StackTraceElement caller = Thread.currentThread().getStackTrace()[StringCipher10.values[2]];
         caller.getLineNumber();
         String callerClass = caller.getClassName();
         long originalSeed = seed;
         long baseSeed = seed;
         int lengthMod = encrypted.length() % StringCipher10.values[5];
         String className;
         if (callerClass != null) {
            className = callerClass;
            "".length();
            if (StringShiftDecoder.decode("", (byte)100, 65).length()
               == StringDecoder82.decode("", (byte)100, 68).length()) {
               return null;
            }
         } else {
            className = "";
         }

         // The XOR mask depends on the calling class
         seed = baseSeed ^ lengthMod + className.hashCode();
         char[] decodedChars = new char[encrypted.length()];
         int position = StringCipher10.values[23];
         char[] sourceChars = encrypted.toCharArray();
         int sourceLength = sourceChars.length;
         int index = StringCipher10.values[0];
         while (index < sourceLength) {
            char current = sourceChars[index];
            position++;
            decodedChars[position] = (char)(int)(current ^ position ^ seed);
            index++;
            "".length();
            if (-LengthProbeD2.decodeAlt("", (byte)100, 67).length() > 0) {
               return null;
            }
         }

         Charset charset = StandardCharsets.UTF_8;
         byte[] digestName = new byte[StringCipher10.values[3]];
         digestName[StringCipher10.values[1]] = (byte)StringCipher10.values[10];
         digestName[StringCipher10.values[2]] = (byte)StringCipher10.values[11];
         new String(digestName, charset);
         String decoded = new String(decodedChars);
         digestName[StringCipher10.values[0]] = (byte)StringCipher10.values[16];
         String digestAlgorithm = new String(digestName, charset);
         byte[] cipherName = new byte[StringCipher10.values[3]];
         cipherName[StringCipher10.values[2]] = (byte)StringCipher10.values[27];
         cipherName[StringCipher10.values[0]] = (byte)StringCipher10.values[10];
         cipherName[StringCipher10.values[1]] = (byte)StringCipher10.values[28];
         String cipherAlgorithm = new String(cipherName, charset);
         SecretKeySpec key = new SecretKeySpec(
            Arrays.copyOf(
               MessageDigest.getInstance(digestAlgorithm).digest(String.valueOf(new StringBuilder().append(originalSeed).append(password)).getBytes(charset)),
               StringCipher10.values[6]
            ),
            cipherAlgorithm
         );
         Cipher cipher = Cipher.getInstance(cipherAlgorithm);
         cipher.init(StringCipher10.values[2], key);
         return new String(cipher.doFinal(Base64.getDecoder().decode(decoded.getBytes(charset))), charset);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }
}
