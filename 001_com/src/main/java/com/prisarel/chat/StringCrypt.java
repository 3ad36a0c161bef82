package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StringCrypt extends AesStringCipher {
   private static String[] stringArrays;
   private static int[] intArray;
   private static String key;

   static {
      EncryptedStrings3.initConstants();
      EncryptedStrings3.loadEncodedParts();
      EncryptedStrings3.initDecryptedStrings();
      EncryptedStrings3.decodedTag = EncryptedStrings3.decryptedStrings[EncryptedStrings3.constants[1]];
   }

   private static void initFileParts() {
      String fileName = new Exception().getStackTrace()[EncryptedStrings3.constants[0]].getFileName();
      EncryptedStrings3.encodedParts = fileName.substring(
            fileName.indexOf(StringDecoder82.decodeHigh("", (byte)113, 71)) + EncryptedStrings3.constants[1],
            fileName.lastIndexOf(StringDecoder12.decodeByOffset949Alt("", (byte)113, 69))
         )
         .split(StringDecoder6.decodeShift1212("", (byte)113, 70));
   }

   public static String decode4(String input) {
      return EncryptedStrings3.decrypt(EncryptedStrings3.decryptedStrings[EncryptedStrings3.constants[0]], input);
   }

   public static String decrypt(String encoded, String salt, long seed) {
      try {
         StackTraceElement caller = Thread.currentThread().getStackTrace()[EncryptedStrings3.constants[2]];
         caller.getLineNumber();
         String callerClass = caller.getClassName();
         long originalSeed = seed;
         long seedCopy = seed;
         int lengthMod = encoded.length() % EncryptedStrings3.constants[4];
         String className;
         if (callerClass != null) {
            className = callerClass;
            if (PackedStringDecoder.decodeMid("", (byte)65, 69).length()
               < (
                  (108 + 41 - 9 + 20 ^ 72 + 38 - 16 + 36) & (202 ^ 191 ^ (192 ^ 151) ^ -StringDecoder15.decodeAscii("", (byte)65, 67).length())
               )) {
               return null;
            }
         } else {
            className = "";
         }

         // The seed is mixed with the input length and the calling class
         seed = seedCopy ^ (long)(lengthMod + className.hashCode());
         char[] chars = new char[encoded.length()];
         int index = EncryptedStrings3.constants[5];

         for (char c : encoded.toCharArray()) {
            chars[++index] = (char)(c ^ index ^ seed);
            if (null != null) {
               return null;
            }
         }

         Charset charset = StandardCharsets.UTF_8;
         byte[] digestNameBytes = new byte[EncryptedStrings3.constants[3]];
         digestNameBytes[EncryptedStrings3.constants[1]] = (byte)EncryptedStrings3.constants[6];
         digestNameBytes[EncryptedStrings3.constants[2]] = (byte)EncryptedStrings3.constants[7];
         new String(digestNameBytes, charset);
         String payload = new String(chars);
         digestNameBytes[EncryptedStrings3.constants[0]] = (byte)EncryptedStrings3.constants[8];
         String digestName = new String(digestNameBytes, charset);
         byte[] cipherNameBytes = new byte[EncryptedStrings3.constants[3]];
         cipherNameBytes[EncryptedStrings3.constants[2]] = (byte)EncryptedStrings3.constants[9];
         cipherNameBytes[EncryptedStrings3.constants[0]] = (byte)EncryptedStrings3.constants[6];
         cipherNameBytes[EncryptedStrings3.constants[1]] = (byte)EncryptedStrings3.constants[10];
         String cipherName = new String(cipherNameBytes, charset);
         // The key is a truncated digest of the original seed followed by the salt
         SecretKeySpec keySpec = new SecretKeySpec(
            Arrays.copyOf(MessageDigest.getInstance(digestName).digest((originalSeed + salt).getBytes(charset)), EncryptedStrings3.constants[11]), cipherName
         );
         Cipher cipher = Cipher.getInstance(cipherName);
         cipher.init(EncryptedStrings3.constants[2], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(payload.getBytes(charset))), charset);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }
}
