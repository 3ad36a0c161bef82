package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ChatStringDecoder2 {
   static int[] constants;
   static final String label;
   static String[] encryptedParts;
   static String[] strings;
   static {
      initConstants();
      loadEncryptedParts();
      decodeStrings();
      label = strings[constants[17]];
   }

   public static LegacyChatEntry resolve(String label, String from, FormatHolder format, ProductInfo packet, MessageValue message, String text) {
      ArgJoiner first = new ArgJoiner(strings[constants[0]]);
      Object[] args = new Object[constants[1]];
      args[constants[0]] = strings[constants[2]];
      args[constants[2]] = strings[constants[3]];
      args[constants[3]] = strings[constants[4]];
      args[constants[4]] = text;
      args[constants[5]] = strings[constants[5]];
      args[constants[6]] = format.format;
      args[constants[7]] = strings[constants[6]];
      args[constants[8]] = packet.id;
      args[constants[9]] = strings[constants[7]];
      args[constants[10]] = label;
      args[constants[11]] = strings[constants[8]];
      args[constants[12]] = from;
      args[constants[13]] = strings[constants[9]];
      args[constants[14]] = message.value;
      String raw = first.join(args).getText();
      ResultCode code = ResultCode.parse(raw);
      if (code != ResultCode.NONE && (code == ResultCode.DENIED || code == ResultCode.ERROR)) {
         // Retry once with the fallback product
         ArgJoiner second = new ArgJoiner(strings[constants[10]]);
         Object[] backupArgs = new Object[constants[14]];
         backupArgs[constants[0]] = strings[constants[11]];
         backupArgs[constants[2]] = strings[constants[12]];
         backupArgs[constants[3]] = text;
         backupArgs[constants[4]] = strings[constants[13]];
         backupArgs[constants[5]] = format.format;
         backupArgs[constants[6]] = strings[constants[14]];
         backupArgs[constants[7]] = ProductInfo.DEFAULT.id;
         backupArgs[constants[8]] = strings[constants[1]];
         backupArgs[constants[9]] = label;
         backupArgs[constants[10]] = strings[constants[15]];
         backupArgs[constants[11]] = from;
         backupArgs[constants[12]] = strings[constants[16]];
         backupArgs[constants[13]] = message.value;
         raw = second.join(backupArgs).getText();
         code = ResultCode.parse(raw);
      }
      return new LegacyChatEntry(code, raw);
   }

   // The encrypted string parts are taken from this class's source file name
   static void loadEncryptedParts() {
      Exception ex = new Exception();
      StackTraceElement trace = ex.getStackTrace()[constants[0]];
      String file = trace.getFileName();
      encryptedParts = file.substring(file.indexOf(StringDecoder13.decodeShift949("", (byte)113, 68)) + constants[2], file.lastIndexOf(LegacyStringDecoder3.decodeShift1212("", (byte)113, 71))).split(PackedStringDecoder.decodeHigh("", (byte)113, 70));
   }

   public static String decryptWithOffset(String s, String iv, long key) {
      try {
         byte[] algBytes = new byte[constants[9]];
         Charset charSet = StandardCharsets.UTF_8;
         algBytes[constants[6]] = (byte) constants[28];
         algBytes[constants[4]] = (byte) constants[29];
         byte[] digBytes = new byte[constants[4]];
         algBytes[constants[5]] = (byte) constants[30];
         digBytes[constants[2]] = (byte) constants[23];
         digBytes[constants[3]] = (byte) constants[24];
         algBytes[constants[7]] = (byte) constants[31];
         algBytes[constants[8]] = (byte) constants[32];
         new String(digBytes, charSet);
         digBytes[constants[0]] = (byte) constants[25];
         String digestAlgorithm = new String(digBytes, charSet);
         algBytes[constants[2]] = (byte) constants[33];
         algBytes[constants[0]] = (byte) constants[34];
         algBytes[constants[3]] = (byte) constants[35];
         String algorithm = new String(algBytes, charSet);
         MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);
         String keyStr = String.valueOf(new StringBuilder().append(key).append(iv));
         byte[] digestBytes = digest.digest(keyStr.getBytes(charSet));
         SecretKeySpec keySpec = new SecretKeySpec(digestBytes, algorithm);
         Cipher cipher = Cipher.getInstance(algorithm);
         cipher.init(constants[3], keySpec);
         String lengthPart = s;
         int length = s.length();
         char[] marker = new char[constants[3]];
         marker[constants[0]] = (char) constants[36];
         marker[constants[2]] = (char) constants[37];
         String markerStr = new String(marker);
         int firstCondition = constants[38];
         int flag;
         // The first character decides how many trailing digits hold the data offset
         if (lengthPart.charAt(length + length * constants[22])
            == (char) (constants[39] / (Integer.parseInt(markerStr) + constants[2]) * constants[11] + constants[10]) + firstCondition) {
            flag = constants[2];
            "".length();
            if (((0x6d ^ 0x16 ^ (0xae ^ 0xc7)) & (74 + 94 - 139 + 124 ^ 42 + 17 - -25 + 55 ^ -StringDecoder82.decodeLow("", (byte)115, 65).length()) & ((0xa6 ^ 0xb1 ^ (0xa8 ^ 0x9d)) & (1 + 32 - -84 + 26 ^ 5 + 89 - -16 + 63 ^ -StringDecoder17.decodeShift1212("", (byte)115, 70).length()) ^ -StringShiftDecoder.decodeShiftMinus949("", (byte)115, 68).length()))
               != 0) {
               return null;
            }
         } else {
            flag = constants[0];
         }

         int resultFlag = flag;
         int longSuffix = constants[3];
         int shortSuffix = longSuffix - constants[2];
         String suffix = lengthPart;
         int suffixEnd = lengthPart.length();
         int suffixLength;
         if (resultFlag != 0) {
            suffixLength = longSuffix;
            "".length();
            if (GuardStringDecoder.decodeGuard("", (byte)115, 71).length() == LegacyStringDecoder3.decodeShift1212Pair("", (byte)115, 70).length()) {
               return null;
            }
         } else {
            suffixLength = shortSuffix;
         }

         String numPart = suffix.substring(suffixEnd - suffixLength);
         int dataLength = Integer.parseInt(numPart);
         double padding = 25.6737373474;
         lengthPart = lengthPart.substring(dataLength);
         s.length();
         String sliceStart = lengthPart;
         int substringStart = constants[2];
         int sliceLength = lengthPart.length();
         int trailLength;
         if (resultFlag != 0) {
            trailLength = longSuffix;
            "".length();
            if (-StringCodecBridge.decodeTrail("", (byte)115, 69).length() > 0) {
               return null;
            }
         } else {
            trailLength = shortSuffix;
         }

         byte[] payloadBytes = sliceStart.substring(substringStart, sliceLength - trailLength).getBytes(charSet);
         return new String(cipher.doFinal(Base64.getDecoder().decode(payloadBytes)), charSet);
      } catch (Exception error) {
         error.printStackTrace();
         return null;
      }
   }

   public static String decryptXorBase64(String s, String iv, long key) {
      try {
         StackTraceElement[] stack = Thread.currentThread().getStackTrace();
         StackTraceElement caller = stack[constants[3]];
         caller.getLineNumber();
         String className = caller.getClassName();
         long baseKey = key;
         int offset = s.length() % constants[6];
         String maskSource;
         if (className != null) {
            maskSource = className;
            "".length();
            if (null != null) {
               return null;
            }
         } else {
            maskSource = "";
         }

         // The XOR mask depends on the calling class name
         key = baseKey ^ offset + maskSource.hashCode();
         char[] data = new char[s.length()];
         int index = constants[22];

         for (char ch : s.toCharArray()) {
            index++;
            data[index] = (char) (int) (ch ^ index ^ key);
            "".length();
            if (StringDecoder17.decodeShift1212Alt("", (byte)20, 71).length() < 0) {
               return null;
            }
         }

         Charset charSet = StandardCharsets.UTF_8;
         byte[] digestNameBytes = new byte[constants[4]];
         digestNameBytes[constants[2]] = (byte) constants[23];
         digestNameBytes[constants[3]] = (byte) constants[24];
         new String(digestNameBytes, charSet);
         String encryptedValue = new String(data);
         digestNameBytes[constants[0]] = (byte) constants[25];
         String digestAlgorithm = new String(digestNameBytes, charSet);
         byte[] algBytes = new byte[constants[4]];
         algBytes[constants[3]] = (byte) constants[26];
         algBytes[constants[0]] = (byte) constants[23];
         algBytes[constants[2]] = (byte) constants[27];
         String cipherAlgorithm = new String(algBytes, charSet);
         MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);
         String keyStr = String.valueOf(new StringBuilder().append(baseKey).append(iv));
         byte[] digestBytes = digest.digest(keyStr.getBytes(charSet));
         byte[] resizedKey = Arrays.copyOf(digestBytes, constants[9]);
         SecretKeySpec keySpec = new SecretKeySpec(resizedKey, cipherAlgorithm);
         Cipher cipher = Cipher.getInstance(cipherAlgorithm);
         cipher.init(constants[3], keySpec);
         byte[] encryptedBytes = Base64.getDecoder().decode(encryptedValue.getBytes(charSet));
         byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
         return new String(decryptedBytes, charSet);
      } catch (Exception error) {
         error.printStackTrace();
         return null;
      }
   }

   static void decodeStrings() {
      strings = new String[constants[18]];
      strings[constants[0]] = decryptXorBase64(encryptedParts[constants[0]], encryptedParts[constants[2]], -4661249370847831140L);
      strings[constants[2]] = decryptWithOffset(encryptedParts[constants[3]], encryptedParts[constants[4]], 2363201731250089114L);
      strings[constants[3]] = decryptXorBase64(encryptedParts[constants[5]], encryptedParts[constants[6]], 3757379770354069204L);
      strings[constants[4]] = decryptWithOffset(encryptedParts[constants[7]], encryptedParts[constants[8]], 7343875498084897163L);
      strings[constants[5]] = decryptXorBase64(encryptedParts[constants[9]], encryptedParts[constants[10]], -5863390414290642691L);
      strings[constants[6]] = decryptXorBase64(encryptedParts[constants[11]], encryptedParts[constants[12]], -2663334713721996711L);
      strings[constants[7]] = decryptWithOffset(encryptedParts[constants[13]], encryptedParts[constants[14]], -4393451819965516815L);
      strings[constants[8]] = decryptWithOffset(encryptedParts[constants[1]], encryptedParts[constants[15]], 9040147506854493722L);
      strings[constants[9]] = decryptWithOffset(encryptedParts[constants[16]], encryptedParts[constants[17]], 7874457123826066414L);
      strings[constants[10]] = decryptXorBase64(encryptedParts[constants[18]], encryptedParts[constants[19]], 8373442285971026567L);
      strings[constants[11]] = decryptWithOffset(encryptedParts[constants[20]], encryptedParts[constants[21]], -3231843471321461212L);
      strings[constants[12]] = decryptXorBase64(
         LegacyChatStringDecoder.decodeShift127Alt("", (byte)87, 65),
         StringShiftDecoder2.decodeOffset1212("", (byte)87, 70),
         2209990141053882472L
      );
      strings[constants[13]] = decryptWithOffset(
         StringCipher9.decodeOffset949("", (byte)87, 69),
         PaddingHelperD.decodeTailHigh("", (byte)87, 70),
         -2763528289196505717L
      );
      strings[constants[14]] = decryptXorBase64(
         StringShiftDecoder2.decodeOffset1212Alt("", (byte)87, 71),
         ByteStringDecoder.decodeBytes127("", (byte)87, 65),
         -3498158306102517440L
      );
      strings[constants[1]] = decryptWithOffset(
         PaddingHelperD.decodeTail("", (byte)87, 69),
         OldStringDecoder.decodeOffset949A("", (byte)87, 68),
         1308192308508419976L
      );
      strings[constants[15]] = decryptWithOffset(
         StringDecoder82.decodeHighPair("", (byte)87, 70),
         CharStringDecoder.decodeChars1212("", (byte)87, 71),
         1127539199692941082L
      );
      strings[constants[16]] = decryptXorBase64(
         LegacyStringDecoder6.decodeShiftAscii127("", (byte)87, 65),
         AltLowShiftDecoder.decodeAltLow1212("", (byte)87, 70),
         -3463875599219646621L
      );
      strings[constants[17]] = decryptWithOffset(
         LegacyStringDecoder6.decodeShiftCjk1212("", (byte)87, 71),
         StringDecoderA.decodeA949("", (byte)87, 68),
         8965905823163459832L
      );
      encryptedParts = null;
   }

   static void initConstants() {
      constants = new int[40];
      constants[0] = (42 + 9 - -139 + 0 ^ 142 + 90 - 128 + 81) & (LegacyStringDecoder.decodeAsciiAlt("", (byte)29, 65).length() ^ (0x66 ^ 0x63) ^ -StringDecoder17.decodeShift127Alt("", (byte)29, 65).length());
      constants[1] = 0xa6 ^ 0xa8;
      constants[2] = CharStringDecoder.decodeChars949("", (byte)29, 68).length();
      constants[3] = OldStringDecoder.decodeOffset1212B("", (byte)29, 70).length();
      constants[4] = ByteCountProbe.decodeCount949("", (byte)29, 68).length();
      constants[5] = 0x93 ^ 0x99 ^ (0x5d ^ 0x53);
      constants[6] = 163 + 103 - 188 + 110 ^ 108 + 126 - 74 + 25;
      constants[7] = 0xb1 ^ 0xb7;
      constants[8] = 68 + 67 - 60 + 60 ^ 27 + 80 - 72 + 93;
      constants[9] = 0x68 ^ 0x45 ^ (0x8a ^ 0xaf);
      constants[10] = 0x5c ^ 0x1c ^ (0x38 ^ 0x71);
      constants[11] = 0x4c ^ 0x46;
      constants[12] = 0xa5 ^ 0xae;
      constants[13] = 0x14 ^ 0x18;
      constants[14] = 0xb3 ^ 0xa9 ^ (0x7d ^ 0x6a);
      constants[15] = 0xcc ^ 0xc3;
      constants[16] = 0x5d ^ 0x16 ^ (0x7c ^ 0x27);
      constants[17] = 0x4d ^ 0x5c;
      constants[18] = 38 + 192 - 87 + 71 ^ 109 + 105 - 111 + 93;
      constants[19] = 0x1c ^ 0xf;
      constants[20] = 0xbd ^ 0x99 ^ (0x6c ^ 0x5c);
      constants[21] = 0x64 ^ 0x59 ^ (0x5e ^ 0x76);
      constants[22] = -StringDecoder13.decodeShiftLow("", (byte)29, 67).length();
      constants[23] = 0x52 ^ 0x39 ^ (0x28 ^ 7);
      constants[24] = 224 + 58 - 257 + 218 ^ 143 + 182 - 192 + 65;
      constants[25] = StringShiftDecoder.decodeShiftMinus127("", (byte)29, 65).length() ^ (0x38 ^ 0x76);
      constants[26] = 75 + 104 - 1 + 62 ^ 98 + 129 - 90 + 26;
      constants[27] = 0xf6 ^ 0xb3;
      constants[28] = 7 ^ 0x49 ^ (0x70 ^ 0x57);
      constants[29] = 128 + 180 - 283 + 202 ^ 13 + 88 - 41 + 88;
      constants[30] = 0xd ^ 0x6b;
      constants[31] = 0xd8 ^ 0xab;
      constants[32] = 0x2a ^ 0x6d ^ (0x1b ^ 0x34);
      constants[33] = 0x3b ^ 0x57;
      constants[34] = 0x4a ^ 0x38 ^ (0xa ^ 0x3a);
      constants[35] = 0x4a ^ 0x5e ^ (0x2c ^ 0x57);
      constants[36] = 2 ^ 0x30;
      constants[37] = 0xbf ^ 0x86;
      constants[38] = 0xc2 ^ 0x95 ^ (0x1a ^ 0x7a);
      constants[39] = 0x85 ^ 0xb9;
   }
}
