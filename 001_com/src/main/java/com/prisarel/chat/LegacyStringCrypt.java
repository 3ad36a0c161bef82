package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class LegacyStringCrypt extends AesStringCipher {
    static int[] constants;
    static Object decodedTag;
    static String[] decryptedStrings;
    static String[] encodedParts;

   private static String[] stringArrays;
   private static int[] intArray;
   private static String key;

   static {
      LegacyStringCrypt.initConstants();
      LegacyStringCrypt.loadEncodedParts();
      LegacyStringCrypt.initFileParts();
      LegacyStringCrypt.decodedTag = LegacyStringCrypt.decryptedStrings[LegacyStringCrypt.constants[1]];
   }

   private static void initFileParts() {
      String fileName = new Exception().getStackTrace()[LegacyStringCrypt.constants[0]].getFileName();
      LegacyStringCrypt.encodedParts = fileName.substring(
            fileName.indexOf(StringDecoder82.decodeHigh("", (byte)113, 71)) + LegacyStringCrypt.constants[1],
            fileName.lastIndexOf(StringDecoder12.decodeByOffset949Alt("", (byte)113, 69))
         )
         .split(LegacyStringDecoder6.decodeShift1212("", (byte)113, 70));
   }

   public static String decode4(String input) {
      return digestFormatted(LegacyStringCrypt.decryptedStrings[LegacyStringCrypt.constants[0]], input);
   }

   public static String decrypt(String encoded, String salt, long seed) {
      try {
         StackTraceElement caller = Thread.currentThread().getStackTrace()[LegacyStringCrypt.constants[2]];
         caller.getLineNumber();
         String callerClass = caller.getClassName();
         long originalSeed = seed;
         long seedCopy = seed;
         int lengthMod = encoded.length() % LegacyStringCrypt.constants[4];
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
         int index = LegacyStringCrypt.constants[5];

         for (char c : encoded.toCharArray()) {
            chars[++index] = (char)(c ^ index ^ seed);
            if (null != null) {
               return null;
            }
         }

         Charset charset = StandardCharsets.UTF_8;
         byte[] digestNameBytes = new byte[LegacyStringCrypt.constants[3]];
         digestNameBytes[LegacyStringCrypt.constants[1]] = (byte)LegacyStringCrypt.constants[6];
         digestNameBytes[LegacyStringCrypt.constants[2]] = (byte)LegacyStringCrypt.constants[7];
         new String(digestNameBytes, charset);
         String payload = new String(chars);
         digestNameBytes[LegacyStringCrypt.constants[0]] = (byte)LegacyStringCrypt.constants[8];
         String digestName = new String(digestNameBytes, charset);
         byte[] cipherNameBytes = new byte[LegacyStringCrypt.constants[3]];
         cipherNameBytes[LegacyStringCrypt.constants[2]] = (byte)LegacyStringCrypt.constants[9];
         cipherNameBytes[LegacyStringCrypt.constants[0]] = (byte)LegacyStringCrypt.constants[6];
         cipherNameBytes[LegacyStringCrypt.constants[1]] = (byte)LegacyStringCrypt.constants[10];
         String cipherName = new String(cipherNameBytes, charset);
         // The key is a truncated digest of the original seed followed by the salt
         SecretKeySpec keySpec = new SecretKeySpec(
            Arrays.copyOf(MessageDigest.getInstance(digestName).digest((originalSeed + salt).getBytes(charset)), LegacyStringCrypt.constants[11]), cipherName
         );
         Cipher cipher = Cipher.getInstance(cipherName);
         cipher.init(LegacyStringCrypt.constants[2], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(payload.getBytes(charset))), charset);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

    // the piece holding this table's values is not held: declared empty (zeros), as its neighbours are
    static void initConstants() {
        LegacyStringCrypt.constants = new int[12];
    }

    // the piece that decrypts this class's strings is not held: the table stays empty
    static void loadEncodedParts() {
        LegacyStringCrypt.decryptedStrings = new String[2];
    }
}
