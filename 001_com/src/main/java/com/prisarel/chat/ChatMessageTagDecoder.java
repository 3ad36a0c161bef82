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

public class ChatMessageTagDecoder {   
   
   private static String[] tagValues;
   private static String tagSeparator;
   private static String[] tagNames;
   private static String tagPrefix;
   private static int[] charOffsets;
   private static String keyPart;
   private static String valueMarker;
   private static String nameMarker;

    static {
       PublicMessageTagDecoder.initConstants();
       PublicMessageTagDecoder.initFileNameParts();
       ChatMessageTagDecoder.initDecodedStrings();
       PublicMessageTagDecoder.tagKeyOne = PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[29]];
       PublicMessageTagDecoder.tagKeyTwo = PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[30]];
       PublicMessageTagDecoder.tagKeyThree = PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[31]];
       PublicMessageTagDecoder.tagKeyFour = PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[32]];
       PublicMessageTagDecoder.tagKeyFive = PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[33]];
       PublicMessageTagDecoder.tagKeySix = PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[34]];
    }

   // Unscrambles the input with a seed mixed with the caller's class name, then decrypts it
   // with a key hashed from the original seed and the secret.
   public static String decryptWithCallerKey(String input, String secret, long seed) {
      try {
         StackTraceElement caller = Thread.currentThread().getStackTrace()[PublicMessageTagDecoder.constants[2]];
         caller.getLineNumber();
         String className = caller.getClassName();
         long seedValue = seed;
         long seedCopy = seed;
         int lengthMod = input.length() % PublicMessageTagDecoder.constants[5];
         String classPart;
         if(className != null) {
            classPart = className;
            (new String()).length();
            if(ByteStringDecoder.decodeBytesD("", (byte)13, 68).length() < TextDecoder.shiftBackLarge("", (byte)13, 70).length()) {
               return null;
            }
         } else {
            classPart = "";
         }

         seed =  seedCopy ^ lengthMod + classPart.hashCode();
          char[] decodedChars = new char[input.length()];
          int index = PublicMessageTagDecoder.constants[55];

          char[] inputChars = input.toCharArray();
          int inputLength = inputChars.length;
          int position = PublicMessageTagDecoder.constants[0];

         while(position < inputLength) {
            char ch = inputChars[position];
            ++index;
            decodedChars[index] = (char)(ch ^ index ^ (int)seed);
            ++position;
            (new String()).length();
            if(((2 ^ 55) & ~(92 ^ 105)) >= StringDecoder20.decodeOffset949Alt("", (byte)13, 69).length()) {
               return null;
            }
         }

         Charset utf8 = StandardCharsets.UTF_8;
          byte[] algBytes = new byte[PublicMessageTagDecoder.constants[3]];
         algBytes[PublicMessageTagDecoder.constants[1]] = (byte)PublicMessageTagDecoder.constants[44];
         algBytes[PublicMessageTagDecoder.constants[2]] = (byte)PublicMessageTagDecoder.constants[45];
         (new String(algBytes, utf8)).toString();
         String encodedText = new String(decodedChars);
         algBytes[PublicMessageTagDecoder.constants[0]] = (byte)PublicMessageTagDecoder.constants[48];
         String algorithm = new String(algBytes, utf8);
          byte[] transformBytes = new byte[PublicMessageTagDecoder.constants[3]];
         transformBytes[PublicMessageTagDecoder.constants[2]] = (byte)PublicMessageTagDecoder.constants[56];
         transformBytes[PublicMessageTagDecoder.constants[0]] = (byte)PublicMessageTagDecoder.constants[44];
         transformBytes[PublicMessageTagDecoder.constants[1]] = (byte)PublicMessageTagDecoder.constants[57];
          String transformation = new String(transformBytes, utf8);
          SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(algorithm).digest(String.valueOf((new StringBuilder()).append(seedValue).append(secret)).getBytes(utf8)), PublicMessageTagDecoder.constants[8]), transformation);
          Cipher cipher = Cipher.getInstance(transformation);
         cipher.init(PublicMessageTagDecoder.constants[2], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encodedText.getBytes(utf8))), utf8);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   public static LegacyPublicMessageEvent applyTags(LegacyPublicMessageEvent event, String text) {
      String[] ss = PublicMessageTagDecoder.parseTagValues(text);
      if (ss != null) {
         event.setTag(PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[0]], ss[PublicMessageTagDecoder.constants[0]]);
         "".length();
         event.setTag(PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[1]], ss[PublicMessageTagDecoder.constants[1]]);
         "".length();
         event.setTag(PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[2]], ss[PublicMessageTagDecoder.constants[2]]);
         "".length();
      }

      return event;
   }

   // Splits the text into three tag fields, falling back to defaults for any field not found.
   @Nullable
   private static String[] splitTagFields(String text) {
      String nameText = PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[3]];
      String valueText = PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[4]];
      String extraText = PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[5]];
      label62: {
         if(text.contains(PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[6]]) && text.contains(PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[7]])) {
             String delimiter;
            if(text.contains(PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[8]])) {
               delimiter = PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[9]];
               (new String()).length();
               if(null != null) {
                  return null;
               }
            } else {
               if(!text.contains(PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[10]])) {
                  return null;
               }

               delimiter = PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[11]];
               (new String()).length();
               if(-StringDecoder13.decodeShiftMid("", (byte)109, 69).length() == StringCipher9.decodeOffset949("", (byte)109, 69).length()) {
                  return null;
               }
            }

             int indexOf = text.indexOf(delimiter);

            do {
               if(indexOf < 0) {
                  break label62;
               }

               if(text.charAt(indexOf) == PublicMessageTagDecoder.constants[12]) {
                  nameText = text.substring(PublicMessageTagDecoder.constants[0], indexOf);
                   String[] ss = text.substring(indexOf + PublicMessageTagDecoder.constants[1]).split(PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[13]])[PublicMessageTagDecoder.constants[0]].split(delimiter);
                  if(ss.length > 0) {
                     valueText = ss[PublicMessageTagDecoder.constants[0]].replace(delimiter, PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[14]]).replace(PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[15]], PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[16]]);
                     if(ss.length > PublicMessageTagDecoder.constants[1]) {
                        extraText = ss[PublicMessageTagDecoder.constants[1]];
                        (new String()).length();
                        if(null != null) {
                           return null;
                        }
                     }
                  }
                  break label62;
               }

               --indexOf;
               (new String()).length();
            } while(StringDecoder20.decodeOffset1212Alt("", (byte)109, 70).length() < (105 ^ 109));

            return null;
         }
      }

      String[] ss = new String[PublicMessageTagDecoder.constants[3]];
      int nameIndex = PublicMessageTagDecoder.constants[0];
      String nameResult;
      if(nameText.equals(PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[17]])) {
         nameResult = PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[18]];
         (new String()).length();
         if(-StringDecoder7.decodeLow("", (byte)109, 65).length() >= OldStringDecoder.decodeOffset127A("", (byte)109, 65).length()) {
            return null;
         }
      } else {
         nameResult = nameText.replace(PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[19]], PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[20]]);
      }

      ss[nameIndex] = nameResult;
      int valueIndex = PublicMessageTagDecoder.constants[1];
      String valueResult;
      if(valueText.equals(PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[21]])) {
         valueResult = PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[22]];
         (new String()).length();
         if(LegacyChatStringDecoder.decodeShift127Alt("", (byte)109, 65).length() < 0) {
            return null;
         }
      } else {
         valueResult = valueText.replace(PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[23]], PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[24]]);
      }

      ss[valueIndex] = valueResult;
      int extraIndex = PublicMessageTagDecoder.constants[2];
      String extraResult;
      if(extraText.equals(PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[25]])) {
         extraResult = PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[26]];
         (new String()).length();
         if(null != null) {
            return null;
         }
      } else {
         extraResult = extraText.replace(PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[27]], PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[28]]);
      }

      ss[extraIndex] = extraResult;
      return ss;
   }

   private static void initDecodedStrings() {
      PublicMessageTagDecoder.decodedStrings = new String[PublicMessageTagDecoder.constants[35]];
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[0]] = PublicMessageTagDecoder.decryptAes(PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[0]], PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[1]], -1120854435774967642L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[1]] = PublicMessageTagDecoder.decryptAes(PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[2]], PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[3]], 3709434559998365838L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[2]] = PublicMessageTagDecoder.decryptAes(PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[4]], PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[5]], -8414872489188948655L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[3]] = PublicMessageTagDecoder.decryptAes(PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[6]], PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[7]], 5123094978702437005L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[4]] = ChatMessageTagDecoder.decryptWithCallerKey(PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[8]], PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[9]], 1801257651224226094L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[5]] = PublicMessageTagDecoder.decryptAes(PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[10]], PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[11]], -7474366997507427879L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[6]] = PublicMessageTagDecoder.decryptAes(PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[13]], PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[14]], 4519164865742932474L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[7]] = ChatMessageTagDecoder.decryptWithCallerKey(PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[15]], PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[16]], 1471285128367235619L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[8]] = PublicMessageTagDecoder.decryptAes(PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[17]], PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[18]], 764848208024186231L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[9]] = ChatMessageTagDecoder.decryptWithCallerKey(PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[19]], PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[20]], -7306221541841072837L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[10]] = ChatMessageTagDecoder.decryptWithCallerKey(PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[21]], PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[22]], 226607701946395548L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[11]] = PublicMessageTagDecoder.decryptAes(PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[23]], PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[24]], 6890375510281294483L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[13]] = ChatMessageTagDecoder.decryptWithCallerKey(PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[25]], PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[26]], 719813925224251611L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[14]] = ChatMessageTagDecoder.decryptWithCallerKey(PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[27]], PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[28]], 5376962186634298118L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[15]] = ChatMessageTagDecoder.decryptWithCallerKey(PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[29]], PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[30]], 4731580726530733543L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[16]] = PublicMessageTagDecoder.decryptAes(PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[31]], PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[32]], -4842870903429348447L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[17]] = ChatMessageTagDecoder.decryptWithCallerKey(PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[33]], PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[34]], 4899467658366337088L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[18]] = PublicMessageTagDecoder.decryptAes(PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[35]], PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[36]], -1525321899261788671L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[19]] = ChatMessageTagDecoder.decryptWithCallerKey(PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[37]], PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[38]], 4800669312168594597L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[20]] = ChatMessageTagDecoder.decryptWithCallerKey(PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[39]], PublicMessageTagDecoder.fileNameParts[PublicMessageTagDecoder.constants[40]], 4163325354622631393L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[21]] = PublicMessageTagDecoder.decryptAes(AltStringDecoder.decodeAscii("", (byte)40, 67), StringDecoder16.decodeShift949("", (byte)40, 69), -1785684304797191071L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[22]] = PublicMessageTagDecoder.decryptAes(ByteStringDecoder.decodeBytesE("", (byte)40, 69), LegacyStringDecoder6.decodeShift949("", (byte)40, 68), -8041119939902872558L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[23]] = ChatMessageTagDecoder.decryptWithCallerKey(StringDecoder14.decodeShiftHigh("", (byte)40, 71), CharStringDecoder.decodeCharE("", (byte)40, 69), -6093593421692108228L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[24]] = ChatMessageTagDecoder.decryptWithCallerKey(StringDecoder17.decodeShift1212("", (byte)40, 70), StringDecoder7.decodeLow("", (byte)40, 65), 6221288904380262478L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[25]] = PublicMessageTagDecoder.decryptAes(StringDecoderB.decodeCharsF("", (byte)40, 70), StringDecoder5.decodeShift949Alt("", (byte)40, 69), 1330210102888755270L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[26]] = ChatMessageTagDecoder.decryptWithCallerKey(LegacyChatStringDecoder.decodeShift127Alt("", (byte)40, 65), TextDecoder.shiftBackLargeAlt("", (byte)40, 71), -6413665809517881012L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[27]] = ChatMessageTagDecoder.decryptWithCallerKey(StringDecoder17.decodeShift949("", (byte)40, 69), LegacyChatStringDecoder.decodeShift127("", (byte)40, 67), -8452099365469967361L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[28]] = ChatMessageTagDecoder.decryptWithCallerKey(StringDecoder18.decodeShiftHigh("", (byte)40, 71), PackedStringDecoder.decodeHighAlt("", (byte)40, 71), 7925418431605022562L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[29]] = PublicMessageTagDecoder.decryptAes(StringDecoder14.unshiftChars127("", (byte)40, 67), ByteCountProbe.decodeCountG("", (byte)40, 71), -1933201223227144778L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[30]] = PublicMessageTagDecoder.decryptAes(StringDecoder82.decodeTextA("", (byte)40, 65), StringDecoder82.decodeTextE("", (byte)40, 69), 618413607225697092L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[31]] = PublicMessageTagDecoder.decryptAes(LegacyStringDecoder6.decodeShift949("", (byte)40, 68), StringDecoderA.decodeSpanF("", (byte)40, 70), 8196823761133381283L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[32]] = PublicMessageTagDecoder.decryptAes(StringShiftDecoder.decodeShiftMinus127Alt("", (byte)40, 67), OldStringDecoder.decodeOffset949B("", (byte)40, 69), -2272374776451721198L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[33]] = ChatMessageTagDecoder.decryptWithCallerKey(StringCipher9.decodeOffset127Alt("", (byte)40, 65), ByteCountProbe.decodeCountA("", (byte)40, 65), -8802893680937165247L);
      PublicMessageTagDecoder.decodedStrings[PublicMessageTagDecoder.constants[34]] = PublicMessageTagDecoder.decryptAes(StringDecoder13.decodeShift127("", (byte)40, 67), LegacyStringDecoder3.decodeShift949Alt("", (byte)40, 69), 2312223199658767597L);
      PublicMessageTagDecoder.fileNameParts = null;
   }

    // Strips a length-prefixed header and trailing digits from the input, then decrypts the Base64 payload.
    public static String decryptWithKey(String input, String secret, long seed) {
      try {
          byte[] keyBytes = new byte[PublicMessageTagDecoder.constants[8]];
          Charset utf8 = StandardCharsets.UTF_8;
         keyBytes[PublicMessageTagDecoder.constants[5]] = (byte)PublicMessageTagDecoder.constants[41];
         keyBytes[PublicMessageTagDecoder.constants[3]] = (byte)PublicMessageTagDecoder.constants[42];
          byte[] algBytes = new byte[PublicMessageTagDecoder.constants[3]];
         keyBytes[PublicMessageTagDecoder.constants[4]] = (byte)PublicMessageTagDecoder.constants[43];
         algBytes[PublicMessageTagDecoder.constants[1]] = (byte)PublicMessageTagDecoder.constants[44];
         algBytes[PublicMessageTagDecoder.constants[2]] = (byte)PublicMessageTagDecoder.constants[45];
         keyBytes[PublicMessageTagDecoder.constants[6]] = (byte)PublicMessageTagDecoder.constants[46];
         keyBytes[PublicMessageTagDecoder.constants[7]] = (byte)PublicMessageTagDecoder.constants[47];
         (new String(algBytes, utf8)).toString();
         algBytes[PublicMessageTagDecoder.constants[0]] = (byte)PublicMessageTagDecoder.constants[48];
         String algorithm = new String(algBytes, utf8);
         keyBytes[PublicMessageTagDecoder.constants[1]] = (byte)PublicMessageTagDecoder.constants[49];
         keyBytes[PublicMessageTagDecoder.constants[0]] = (byte)PublicMessageTagDecoder.constants[50];
         keyBytes[PublicMessageTagDecoder.constants[2]] = (byte)PublicMessageTagDecoder.constants[51];
          String transformation = new String(keyBytes, utf8);
          SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance(algorithm).digest(String.valueOf((new StringBuilder()).append(seed).append(secret)).getBytes(utf8)), transformation);
          Cipher cipher = Cipher.getInstance(transformation);
         cipher.init(PublicMessageTagDecoder.constants[2], keySpec);
          String work = input;
          int textLength = input.length();
          char[] markerChars = new char[PublicMessageTagDecoder.constants[2]];
         markerChars[PublicMessageTagDecoder.constants[0]] = (char)PublicMessageTagDecoder.constants[52];
         markerChars[PublicMessageTagDecoder.constants[1]] = (char)PublicMessageTagDecoder.constants[53];
          String markerText = new String(markerChars);
          int markerValue = PublicMessageTagDecoder.constants[54];
          int offset;
         if(work.charAt(textLength + textLength * PublicMessageTagDecoder.constants[55]) == (char)(PublicMessageTagDecoder.constants[12] / (Integer.parseInt(markerText) + PublicMessageTagDecoder.constants[1]) * PublicMessageTagDecoder.constants[10] + PublicMessageTagDecoder.constants[9]) + markerValue) {
            offset = PublicMessageTagDecoder.constants[1];
            (new String()).length();
            if(-StringDecoder82.decodeTextG("", (byte)42, 71).length() >= 0) {
               return null;
            }
         } else {
            offset = PublicMessageTagDecoder.constants[0];
         }

          int start = offset;
          int longSkip = PublicMessageTagDecoder.constants[2];
          int shortSkip = longSkip - PublicMessageTagDecoder.constants[1];
          int tailCut;
          String source = work;
          int sourceLength = work.length();
         if(start != 0) {
            tailCut = longSkip;
            (new String()).length();
            if(ByteStringDecoder.decodeBytesD("", (byte)42, 68).length() < 0) {
               return null;
            }
         } else {
            tailCut = shortSkip;
         }

          String lengthText = source.substring(sourceLength - tailCut);
          int lengthValue = Integer.parseInt(lengthText);
          double ratio = 25.6737373474D;
         work = work.substring(lengthValue);
         input.length();
          String rest = work;
          int begin = PublicMessageTagDecoder.constants[1];
          int restLength = work.length();
          int endCut;
         if(start != 0) {
            endCut = longSkip;
            (new String()).length();
            if((139 ^ 162 ^ 41 ^ 5) <= 0) {
               return null;
            }
         } else {
            endCut = shortSkip;
         }

          byte[] cipherBytes = rest.substring(begin, restLength - endCut).getBytes(utf8);
         return new String(cipher.doFinal(Base64.getDecoder().decode(cipherBytes)), utf8);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }
}
