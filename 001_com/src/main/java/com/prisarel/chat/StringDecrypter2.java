package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StringDecrypter2 extends AesStringCipher {
   private static int[] constants;
   private static final String text;
   private static String[] fileParts;
   private static String[] strings;

   static {
      init27();
      initFileParts();
      initStrings();
      text = strings[constants[4]];
   }

   // Decrypts a Base64 payload whose key is the digest of the seed followed by the secret
   public static String decrypt(String encoded, String secret, long seed) {
      try {
         byte[] algBytes = new byte[constants[8]];
         Charset charset = StandardCharsets.UTF_8;
         algBytes[constants[5]] = (byte)constants[16];

         algBytes[constants[3]] = (byte)constants[17];
         byte[] digestBytes = new byte[constants[3]];
         algBytes[constants[4]] = (byte)constants[18];
         digestBytes[constants[1]] = (byte)constants[11];
         digestBytes[constants[2]] = (byte)constants[12];

         algBytes[constants[6]] = (byte)constants[19];
         algBytes[constants[7]] = (byte)constants[20];
         new String(digestBytes, charset);
         digestBytes[constants[0]] = (byte)constants[13];

         String digestAlgorithm = new String(digestBytes, charset);
         algBytes[constants[1]] = (byte)constants[21];
         algBytes[constants[0]] = (byte)constants[22];

         algBytes[constants[2]] = (byte)constants[23];
         String algorithm = new String(algBytes, charset);
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance(digestAlgorithm)
            .digest(String.valueOf(new StringBuilder().append(seed).append(secret)).getBytes(charset)), algorithm);
         Cipher cipher = Cipher.getInstance(algorithm);
         cipher.init(constants[2], keySpec);
         String payload = encoded;

         int encodedLength = encoded.length();
         char[] digits = new char[constants[2]];
         digits[constants[0]] = (char)constants[24];
         digits[constants[1]] = (char)constants[25];
         String lengthText = new String(digits);
         int expected = constants[26];
         int flag;
         if (payload
               .charAt(
                  encodedLength
                     + encodedLength * constants[10]
               )
            == (char)(
                        constants[27]
                           / (Integer.parseInt(lengthText) + constants[1])
                           * constants[28]
                        + constants[9]
                     )
                  + expected) {
            flag = constants[1];
            "".length();
            if (-(0xa5 ^ 0xae ^ (8 ^ 7)) >= 0) {
               return null;
            }
         } else {
            flag = constants[0];
         }

         int flagCopy = flag;
         int suffixLength = constants[2];
         int lengthOffset = suffixLength - constants[1];

         String copy = payload;
         int length = payload.length();
         int suffixCount;
         if (flagCopy != 0) {
            suffixCount = suffixLength;
            "".length();
            if (-(0x31 ^ 0x34) >= 0) {
               return null;
            }
         } else {
            suffixCount = lengthOffset;
         }

         String suffix = copy.substring(length - suffixCount);
         int offset = Integer.parseInt(suffix);
         double ratio = 25.6737373474;
         payload = payload.substring(offset);
         encoded.length();
         String body = payload;
         int start = constants[1];
         int bodyLength = payload.length();
         int endTrim;
         if (flagCopy != 0) {
            endTrim = suffixLength;
            "".length();
            if (((0xb0 ^ 0x81 ^ (0x3d ^ 0x38)) & (17 + 92 - 18 + 46 ^ 23 + 74 - 74 + 166 ^ -PaddingHelperF.decodeString("", (byte) 87, 71).length()))
               >= LengthProbeB.decodeString("", (byte) 87, 68).length()) {
               return null;
            }
         } else {
            endTrim = lengthOffset;
         }

         byte[] bodyBytes = body.substring(start, bodyLength - endTrim).getBytes(charset);
         return new String(cipher.doFinal(Base64.getDecoder().decode(bodyBytes)), charset);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   private static void initStrings() {
      strings = new String[constants[5]];
      strings[constants[0]] = decrypt(
         fileParts[constants[0]], fileParts[constants[1]], 3635835828900203743L
      );
      strings[constants[1]] = decryptWithCallerClass(
         fileParts[constants[2]], fileParts[constants[3]], 1068623591514199227L
      );
      strings[constants[2]] = decryptWithCallerClass(
         fileParts[constants[4]], fileParts[constants[5]], -256557322041802411L
      );
      strings[constants[3]] = decryptWithCallerClass(
         fileParts[constants[6]], fileParts[constants[7]], -4886167991311951804L
      );
      strings[constants[4]] = decrypt(
         fileParts[constants[8]], fileParts[constants[9]], 3619051421731556732L
      );
      fileParts = null;
   }

   // The encrypted data is stored in the source file name recorded in the stack trace
   private static void initFileParts() {
      String fileName = new Exception().getStackTrace()[constants[0]].getFileName();
      fileParts = fileName
         .substring(
            fileName.indexOf(StringDecoderB.decodeAlt("", (byte)47, 69)) + constants[1],
            fileName.lastIndexOf(AltLowShiftDecoder.decodeLow("", (byte)47, 67))
         )
         .split(LengthProbeG.decodeShiftMinus949("", (byte)47, 68));
   }

   public static String decryptByCaller(String input) {
      return buildMessage(input, decode3(input));
   }

   // The characters are first unmasked with a seed mixed with the calling class name
   public static String decryptWithCallerClass(String data, String key, long seed) {
      try {
         StackTraceElement caller = Thread.currentThread().getStackTrace()[constants[2]];
         caller.getLineNumber();
         String callerClass = caller.getClassName();
         long seedValue = seed;
         long baseSeed = seed;
         int offset = data.length() % constants[5];
         String classText;
         if (callerClass != null) {
            classText = callerClass;
            "".length();
            if (null != null) {
               return null;
            }
         } else {
            classText = "";
         }

         seed = baseSeed ^ offset + classText.hashCode();
         char[] out = new char[data.length()];
         int outIndex = constants[10];
         char[] chars = data.toCharArray();
         int length = chars.length;
         int index = constants[0];

         while (index < length) {
            char c = chars[index];
            outIndex++;
            out[outIndex] = (char)(c ^ outIndex ^ seed);
            index++;
            "".length();
            if (-StringCodecR.decodeWide("", (byte)79, 71).length() >= ((52 + 2 - 24 + 115 ^ 61 + 4 - 28 + 130) & (109 + 150 - 138 + 39 ^ 10 + 29 - 11 + 122 ^ -ByteStringDecoder.decodeShift949("", (byte)79, 68)
                  .length()))) {
               return null;
            }
         }

         Charset charset = StandardCharsets.UTF_8;
         byte[] algBytes = new byte[constants[3]];
         algBytes[constants[1]] = (byte)constants[11];

         algBytes[constants[2]] = (byte)constants[12];
         new String(algBytes, charset);
         String encodedText = new String(out);
         algBytes[constants[0]] = (byte)constants[13];

         String algorithm = new String(algBytes, charset);
         byte[] transBytes = new byte[constants[3]];
         transBytes[constants[2]] = (byte)constants[14];

         transBytes[constants[0]] = (byte)constants[11];
         transBytes[constants[1]] = (byte)constants[15];

         String transformation = new String(transBytes, charset);
         SecretKeySpec keySpec = new SecretKeySpec(
            Arrays.copyOf(
               MessageDigest.getInstance(algorithm)
                  .digest(String.valueOf(new StringBuilder().append(seedValue).append(key)).getBytes(charset)),
               constants[8]
            ),
            transformation
         );
         Cipher cipher = Cipher.getInstance(transformation);
         cipher.init(constants[2], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encodedText.getBytes(charset))), charset);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }
}
