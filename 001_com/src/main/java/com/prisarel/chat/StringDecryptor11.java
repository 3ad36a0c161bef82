/*
 * Fills the shared `ChatTextCipher` tables and offers two text-decoding routines plus a
 * char-rewriting helper. The static block runs the setup in a fixed order.
 * `ChatTextCipher.initIntConstants` comes first because every index and byte below reads
 * `intConstants`. `loadCipherParts` then takes `cipherParts` from a stack frame's source file
 * name, and `initStringTable` turns pairs of those parts into five `strings` entries. The fields
 * are read from `strings` last. `decryptAesBase64` and `decryptWithHash` both hash a numeric seed
 * joined with key material to build a key, Base64-decode a prepared payload and run it through a
 * `Cipher`; any exception yields null.
 */
package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

public class StringDecryptor11 {
   private static final String baseText;
   private static int[] prefixTable;
   private static final Pattern pattern;
   private static final char delimiterChar;
   private static String[] buffers;
   private static final char markerChar;
   private static String[] indexes;

   private static void loadCipherParts() {
      // The frame index comes from `intConstants[1]`; a frame with no file name makes `substring`
      // throw inside the static block, which fails class initialisation.
      String fileName = new Exception().getStackTrace()[ChatTextCipher.intConstants[1]].getFileName();
      // Keeps the text between the first decoded start marker (skipping `intConstants[2]` chars
      // past it) and the last decoded end marker, then splits it on a third decoded delimiter.
      String partsStr = fileName.substring(fileName.indexOf(ByteStringDecoder.decode("", (byte)115, 67)) + 
         ChatTextCipher.intConstants[2], 
         fileName.lastIndexOf(KeyedStringDecoder.decode("", (byte)115, 65)));
      ChatTextCipher.cipherParts = partsStr.split(IntegerStringDecoder.decode("", (byte)115, 69));
   }

   /**
    * Builds the digest and cipher names from constant bytes, keys the cipher with a digest of
    * `osType` and `keyMaterial`, strips a numeric offset and tail from `ciphertext`, then
    * Base64-decodes the rest and runs `doFinal`. A null or malformed input lands in the catch and
    * returns null.
    */
   public static String decryptAesBase64(String ciphertext, String keyMaterial, long osType) {
      try {
         byte[] lengthBytes = new byte[ChatTextCipher.intConstants[11]];
         Charset utf8Charset = StandardCharsets.UTF_8;
         lengthBytes[ChatTextCipher.intConstants[8]] = (byte)ChatTextCipher.intConstants[18];
         lengthBytes[ChatTextCipher.intConstants[6]] = (byte)ChatTextCipher.intConstants[19];
         byte[] algorithmBytes = new byte[ChatTextCipher.intConstants[6]];
         lengthBytes[ChatTextCipher.intConstants[7]] = (byte)ChatTextCipher.intConstants[20];
         algorithmBytes[ChatTextCipher.intConstants[2]] = (byte)ChatTextCipher.intConstants[13];
         algorithmBytes[ChatTextCipher.intConstants[5]] = (byte)ChatTextCipher.intConstants[14];
         lengthBytes[ChatTextCipher.intConstants[9]] = (byte)ChatTextCipher.intConstants[21];
         lengthBytes[ChatTextCipher.intConstants[10]] = (byte)ChatTextCipher.intConstants[22];
         new String(algorithmBytes, utf8Charset);
         algorithmBytes[ChatTextCipher.intConstants[1]] = (byte)ChatTextCipher.intConstants[15];
         String algorithm = new String(algorithmBytes, utf8Charset);
         lengthBytes[ChatTextCipher.intConstants[2]] = (byte)ChatTextCipher.intConstants[23];
         lengthBytes[ChatTextCipher.intConstants[1]] = (byte)ChatTextCipher.intConstants[24];
         lengthBytes[ChatTextCipher.intConstants[5]] = (byte)ChatTextCipher.intConstants[25];
         String cipherAlgorithm = new String(lengthBytes, utf8Charset);
         // The hashed text is the decimal `osType` followed by `keyMaterial`; for example `osType`
         // 5 and `keyMaterial` "ab" digest the UTF-8 bytes of "5ab". The full digest length
         // becomes the key here, unlike `decryptWithHash`, which trims it.
         byte[] key = MessageDigest.getInstance(algorithm).digest((String.valueOf(new StringBuilder().append(osType).append(keyMaterial))).getBytes(utf8Charset));
         SecretKeySpec secretKeySpec = new SecretKeySpec(key, cipherAlgorithm);
         Cipher instance = Cipher.getInstance(cipherAlgorithm);
         instance.init(ChatTextCipher.intConstants[5], secretKeySpec);
         String data = ciphertext;
         int length = ciphertext.length();
         char[] prefixChars = new char[ChatTextCipher.intConstants[5]];
         prefixChars[ChatTextCipher.intConstants[1]] = (char)ChatTextCipher.intConstants[26];
         prefixChars[ChatTextCipher.intConstants[2]] = (char)ChatTextCipher.intConstants[27];
         // `prefixText` is parsed as an int in the comparison below, so its two chars must form a
         // number or the catch returns null.
         String prefixText = new String(prefixChars);
         int charOffset = ChatTextCipher.intConstants[28];
         int markerFlag;
         // The char at an index derived from the input length is compared with a char computed
         // from constants. The result picks whether the longer or shorter digit tail is used for
         // both the offset and the trim below.
         if (data.charAt(length + length * ChatTextCipher.intConstants[3])
               == (char)(ChatTextCipher.intConstants[29]
               / (Integer.parseInt(prefixText) + ChatTextCipher.intConstants[2])
               * ChatTextCipher.intConstants[30]
               + ChatTextCipher.intConstants[12]) + charOffset) {
            markerFlag = ChatTextCipher.intConstants[2];
            "".length();
            if (LengthGuardDecoder.decode("", (byte)30, 67)
                  .length() < ((56 + 130 - 155 + 100 ^ 72 + 123 - 139 + 85) & (0x1d ^ 0x51 ^ (0xf5 ^ 0xb7)
                  ^ -MaskGuardDecoder.decode("", (byte)30, 70).length()))) {
               return null;
            }
         } else {
            markerFlag = ChatTextCipher.intConstants[1];
         }
         int hasMarker = markerFlag;
         int suffixLength = ChatTextCipher.intConstants[5];
         // The short form is `intConstants[2]` chars shorter than `suffixLength`.
         int shortSuffixLength = suffixLength - ChatTextCipher.intConstants[2];
         String source = data;
         int sourceLength = data.length();
         int offsetDigits;
         if (hasMarker != 0) {
            offsetDigits = suffixLength;
            "".length();
            if (BranchGuardDecoder.decode("", (byte)30, 65).length()
                  != CompareGuardDecoder.decode("", (byte)30, 68).length()) {
               return null;
            }
         } else {
            offsetDigits = shortSuffixLength;
         }
         // The last `offsetDigits` chars give the start offset. For example, with two digits and a
         // tail "07", the payload is cut from index 7 onward.
         String offsetText = source.substring(sourceLength - offsetDigits);
         int startOffset = Integer.parseInt(offsetText);
         double unusedFactor = 25.6737373474;
         // `startOffset` must not exceed the length, or `substring` throws and the method returns
         // null.
         data = data.substring(startOffset);
         ciphertext.length();
         String payload = data;
         int beginIndex = ChatTextCipher.intConstants[2];
         int payloadLength = data.length();
         int trimLength;
         if (hasMarker != 0) {
            trimLength = suffixLength;
            "".length();
            if (((0xba ^ 0xa6) & ~(0xb4 ^ 0xa8))
                  == CompareGuardDecoder.decodeVariant("", (byte)30, 71)
                  .length()) {
               return null;
            }
         } else {
            trimLength = shortSuffixLength;
         }
         // Drops `beginIndex` leading chars and the same number of trailing digits that held the
         // offset, leaving only the Base64 text.
         byte[] decodedBytes = payload.substring(beginIndex, payloadLength - trimLength).getBytes(utf8Charset);
         byte[] decodedByteArray = Base64.getDecoder().decode(decodedBytes);
         // `doFinal` throws on a wrong key or malformed block, and the catch prints the trace and
         // returns null.
         return new String(instance.doFinal(decodedByteArray), utf8Charset);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   static {
      // The order matters. Each later step reads arrays filled by the earlier ones, and
      // `initStringTable` also clears `cipherParts`, so it must run after `loadCipherParts` and
      // only once.
      ChatTextCipher.initIntConstants();
      StringDecryptor11.loadCipherParts();
      StringDecryptor11.initStringTable();
      // `delimiterChar` holds the same value that `unpack` passes, and `markerChar` the value
      // written by `lowercaseAfterChar`.
      delimiterChar = (char)ChatTextCipher.intConstants[0];
      markerChar = (char)ChatTextCipher.intConstants[4];
      // Both fields read `strings` entries filled by `initStringTable`, so they must stay after
      // that call.
      baseText = ChatTextCipher.strings[ChatTextCipher.intConstants[6]];
      pattern = Pattern.compile(ChatTextCipher.strings[ChatTextCipher.intConstants[7]]);
   }

   /**
    * Null throws a `NullPointerException` whose message is `strings[1]`; an empty string is
    * returned unchanged. Otherwise a copy of the chars is rewritten and the input itself is not
    * modified.
    */
   public static String lowercaseAfterChar(char specialChar, @NonNull String ciphertext) {
      if (ciphertext == null) {
         throw new NullPointerException(ChatTextCipher.strings[ChatTextCipher.intConstants[1]]);
      } else if (ciphertext.isEmpty()) {
         return ciphertext;
      } else {
         char[] chars = ciphertext.toCharArray();
         int i = ChatTextCipher.intConstants[1];

         // Replaces the special char with the marker and lowercases the following char when it is a known code
         while (i < chars.length - ChatTextCipher.intConstants[2]) {
            // The loop bound stops one char before the end, so reading `i + intConstants[2]` stays
            // in range. A match needs the next char's position in `strings[2]` to exceed
            // `intConstants[3]`.
            if (chars[i] == specialChar
                  && ChatTextCipher.strings[ChatTextCipher.intConstants[2]]
                  .indexOf(chars[i + ChatTextCipher.intConstants[2]]) > ChatTextCipher.intConstants[3]) {
               chars[i] = (char)ChatTextCipher.intConstants[4];
               // Moving `i` onto the lowercased char and then incrementing again at the loop end
               // means that char is never checked as a special char itself.
               i++;
               chars[i] = Character.toLowerCase(chars[i]);
            }

            i++;
            "".length();
            if (((0x6d ^ 0x51 ^ (0x32 ^ 9)) & (64 + 21 - -26 + 43 ^ 100 + 79 - 64 + 42
                  ^ -LoopGuardDecoder.decode("", (byte)31, 65)
                  .length())) == EqualityGuardDecoder.decode("", (byte)31, 65).length()) {
               return null;
            }
         }

         return new String(chars);
      }
   }

   /**
    * The seed used to mix chars depends on the caller's class name, taken from the stack frame at
    * `intConstants[5]`, so the same input decodes differently from different callers.
    */
   public static String decryptWithHash(String ciphertext, String keyMaterial, long osType) {
      try {
         StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
         StackTraceElement caller = stackTrace[ChatTextCipher.intConstants[5]];
         caller.getLineNumber();
         String className = caller.getClassName();
         // `seed` keeps the original `osType` for the key digest, while `osType` itself is
         // overwritten with the mixed value.
         long seed = osType;
         long offset = osType;
         int lenMod = ciphertext.length() % ChatTextCipher.intConstants[8];
         String classNameText;
         if (className != null) {
            classNameText = className;
            "".length();
            if (StackGuardDecoder.decode("", (byte)47, 71).length()
                  >= (33 + 99 - 83 + 94 ^ 11 + 68 - -53 + 7)) {
               return null;
            }
         } else {
            classNameText = "";
         }
         // `+` binds tighter than `^`, so this is `offset ^ (lenMod + hash)`. For example,
         // `offset` 10, `lenMod` 1 and `hash` 4 give 10 ^ 5 = 15.
         osType = offset ^ lenMod + classNameText.hashCode();
         char[] buffer = new char[ciphertext.length()];
         // `position` is pre-incremented before each write, so the first char lands at
         // `intConstants[3] + 1`. `buffer` has exactly one slot per input char.
         int position = ChatTextCipher.intConstants[3];
         char[] chars = ciphertext.toCharArray();
         int charCount = chars.length;
         int index = ChatTextCipher.intConstants[1];

         // Each char is XORed with its position and the seed mixed with the caller's class name
         while (index < charCount) {
            char ch = chars[index];
            position++;
            // The long result is cast to `char`, so only its low 16 bits survive.
            buffer[position] = (char)(int)(ch ^ position ^ osType);
            index++;
            "".length();
            if (((0xfa ^ 0xab ^ (0x31 ^ 0x42)) & (15 + 108 - 70 + 75 ^ 76 + 121 - 97 + 62
                  ^ -StackGuardDecoder.decodeVariant("", (byte)47, 69).length()))
                  < 0) {
               return null;
            }
         }

         Charset utf8Charset = StandardCharsets.UTF_8;
         byte[] algorithmBytes = new byte[ChatTextCipher.intConstants[6]];
         algorithmBytes[ChatTextCipher.intConstants[2]] = (byte)ChatTextCipher.intConstants[13];
         algorithmBytes[ChatTextCipher.intConstants[5]] = (byte)ChatTextCipher.intConstants[14];
         new String(algorithmBytes, utf8Charset);
         String string = new String(buffer);
         algorithmBytes[ChatTextCipher.intConstants[1]] = (byte)ChatTextCipher.intConstants[15];
         String algorithm = new String(algorithmBytes, utf8Charset);
         byte[] cipherBytes = new byte[ChatTextCipher.intConstants[6]];
         cipherBytes[ChatTextCipher.intConstants[5]] = (byte)ChatTextCipher.intConstants[16];
         cipherBytes[ChatTextCipher.intConstants[1]] = (byte)ChatTextCipher.intConstants[13];
         cipherBytes[ChatTextCipher.intConstants[2]] = (byte)ChatTextCipher.intConstants[17];
         String algorithm_ = new String(cipherBytes, utf8Charset);
         byte[] key = MessageDigest.getInstance(algorithm)
            .digest(String.valueOf(new StringBuilder().append(seed).append(keyMaterial)).getBytes(utf8Charset));
         // `Arrays.copyOf` truncates or zero-pads the digest to `intConstants[11]` bytes for the
         // key.
         SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(key, ChatTextCipher.intConstants[11]), algorithm_);
         Cipher instance = Cipher.getInstance(algorithm_);
         instance.init(ChatTextCipher.intConstants[5], secretKeySpec);
         // The XOR-decoded text is treated as Base64, so a wrong caller class or seed usually
         // makes this decode or `doFinal` throw, and the method returns null.
         byte[] decodedKey = Base64.getDecoder().decode(string.getBytes(utf8Charset));
         return new String(instance.doFinal(decodedKey), utf8Charset);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Each `strings` slot is decoded from two consecutive `cipherParts` entries, used as ciphertext
    * and key material, with a fixed seed. The slots alternate between the two `ChatTextCipher`
    * routines.
    */
   private static void initStringTable() {
      ChatTextCipher.strings = new String[ChatTextCipher.intConstants[8]];
      ChatTextCipher.strings[ChatTextCipher.intConstants[1]] = ChatTextCipher.decryptWithHash(
         ChatTextCipher.cipherParts[ChatTextCipher.intConstants[1]],
         ChatTextCipher.cipherParts[ChatTextCipher.intConstants[2]],
         6003226384487979600L
      );
      ChatTextCipher.strings[ChatTextCipher.intConstants[2]] = ChatTextCipher.decryptWithHash(
         ChatTextCipher.cipherParts[ChatTextCipher.intConstants[5]],
         ChatTextCipher.cipherParts[ChatTextCipher.intConstants[6]],
         8212040944688595694L
      );
      ChatTextCipher.strings[ChatTextCipher.intConstants[5]] = ChatTextCipher.decryptAesBase64(
         ChatTextCipher.cipherParts[ChatTextCipher.intConstants[7]],
         ChatTextCipher.cipherParts[ChatTextCipher.intConstants[8]],
         -5160961146874934208L
      );
      ChatTextCipher.strings[ChatTextCipher.intConstants[6]] = ChatTextCipher.decryptAesBase64(
         ChatTextCipher.cipherParts[ChatTextCipher.intConstants[9]],
         ChatTextCipher.cipherParts[ChatTextCipher.intConstants[10]],
         -2782307167921049360L
      );
      ChatTextCipher.strings[ChatTextCipher.intConstants[7]] = ChatTextCipher.decryptWithHash(
         ChatTextCipher.cipherParts[ChatTextCipher.intConstants[11]],
         ChatTextCipher.cipherParts[ChatTextCipher.intConstants[12]],
         -7133257321751266205L
      );
      // Clearing the parts means a second call would fail on the null array.
      ChatTextCipher.cipherParts = null;
   }

   /**
    * Runs `lowercaseAfterChar` with the same char stored in `delimiterChar` as the special char.
    */
   public static String unpack(String packed) {
      return StringDecryptor11.lowercaseAfterChar((char)ChatTextCipher.intConstants[0], packed);
   }
}
