package br.com.valnono.legendchat.api.events;

import com.prisarel.chat.ncore.bukkit.events.CancellableEvent;
import com.prisarel.chat.StringDecoder5;
import com.prisarel.chat.StringDecoder12;
import com.prisarel.chat.StringDecoder13;
import com.prisarel.chat.StringDecoder14;
import com.prisarel.chat.AltLowShiftDecoder;
import com.prisarel.chat.TextDecoder;
import com.prisarel.chat.StringDecoder15;
import com.prisarel.chat.PackedStringDecoder;
import com.prisarel.chat.StringCipher9;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.command.CommandSender;

public class PrivateMessageEvent extends CancellableEvent {

   public final CommandSender sender;
   public String message;
   public final CommandSender receiver;
   
   public static String[] fileNameParts;
   public static int[] constants3;
   public static String[] decodedStrings;

   public PrivateMessageEvent(CommandSender sender, CommandSender receiver, String message) {
      super(constants3[0] != 0);
      this.sender = sender;
      this.receiver = receiver;
      this.message = message;
   }

   // Only cancels the event when given null; the sender itself cannot be changed.
   @Deprecated
   public void setSender(CommandSender sender) {
      if (sender == null) {
         this.cancelled = constants3[0] != 0;
      }
   }

   // Only cancels the event when given null; the receiver itself cannot be changed.
   @Deprecated
   public void setReceiver(CommandSender receiver) {
      if (receiver == null) {
         this.cancelled = constants3[0] != 0;
      }
   }

   public CommandSender getSender() {
      return this.sender;
   }

   public CommandSender getReceiver() {
      return this.receiver;
   }

   public String getMessage() {
      return this.message;
   }

   public void setMessage(String message) {
      if (message == null) {
         message = decodedStrings[constants3[1]];
         "".length();
         if (StringCipher9.decodeOffset1212Alt("", (byte)28, 70).length() < StringDecoder5.decodeShift949("", (byte)28, 68).length()) {
            return;
         }
      }

      this.message = message;
   }

   public static void initConstants3() {
      constants3 = new int[12];
      constants3[0] = StringDecoder14.unshiftCharsAlt949("", (byte)36, 68).length();
      constants3[1] = (83 + 76 - -4 + 31 ^ 114 + 33 - 134 + 127)
            & (1 ^ 0x31 ^ (0x78 ^ 6) ^ -StringDecoder12.decodeByOffset127("", (byte)36, 67).length());
      constants3[2] = PackedStringDecoder.decodeMid("", (byte)36, 69).length();
      constants3[3] = 0x52 ^ 0x57;
      constants3[4] = -StringDecoder14.unshiftChars127("", (byte)36, 67).length();
      constants3[5] = StringDecoder13.decodeShift1212("", (byte)36, 70).length();
      constants3[6] = 0x42 ^ 6;
      constants3[7] = 0xec ^ 0x8e ^ (0xa ^ 0x5d);
      constants3[8] = 0x3b ^ 0x56 ^ (0xe ^ 0x2e);
      constants3[9] = 0xe9 ^ 0xba;
      constants3[10] = 51 + 85 - 131 + 128 ^ 52 + 36 - 20 + 124;
      constants3[11] = 4 ^ 0xc;
   }

   public static void initFileNameParts() {
      String fileName = (new Exception()).getStackTrace()[constants3[1]].getFileName();
      fileNameParts = fileName.substring(fileName.indexOf(StringDecoder15.decodeMid("", (byte)9, 69)) + constants3[0], fileName.lastIndexOf(StringDecoder13.decodeShift127("", (byte)9, 65))).split(PackedStringDecoder.decodeHighAlt("", (byte)9, 71));
   }

   public static void initDecodedStrings() {
      decodedStrings = new String[constants3[0]];
      decodedStrings[constants3[1]] = decrypt2(fileNameParts[constants3[1]], fileNameParts[constants3[0]], -1909478477233948607L);
      fileNameParts = null;
   }

   // Decodes a string using the calling class name, the given key and seed.
   public static String decrypt2(String encrypted, String key, long seed) {
      try {
         StackTraceElement caller = Thread.currentThread().getStackTrace()[constants3[2]];
         caller.getLineNumber();
         String className = caller.getClassName();
         long keySeed = seed;
         long hashSeed = seed;
         int lengthRemainder = encrypted.length() % constants3[3];
         String classNameOrEmpty;
         if (className != null) {
            classNameOrEmpty = className;
            "".length();
            if (-StringDecoder12.decodeByOffset949Alt("", (byte)12, 69).length() >= TextDecoder.shiftBackLarge("", (byte)12, 70).length()) {
               return null;
            }
         } else {
            classNameOrEmpty = "";
         }

         seed = hashSeed ^ lengthRemainder + classNameOrEmpty.hashCode();
         char[] decoded = new char[encrypted.length()];
         int index = constants3[4];
         char[] chars = encrypted.toCharArray();
         int length = chars.length;
         int position = constants3[1];

         while (position < length) {
            char current = chars[position];
            index++;
            decoded[index] = (char) (int) (current ^ index ^ seed);
            position++;
            "".length();
            if (((0xaf ^ 0xb7 ^ (0x12 ^ 0x33)) & (148 + 10 - 61 + 152 ^ 92 + 122 - 191 + 169
                  ^ -AltLowShiftDecoder.decodeLowShift("", (byte)12, 65).length())) != 0) {
               return null;
            }
         }

         Charset charset = StandardCharsets.UTF_8;
         byte[] digestNameBytes = new byte[constants3[5]];
         digestNameBytes[constants3[0]] = (byte) constants3[6];
         digestNameBytes[constants3[2]] = (byte) constants3[7];
         new String(digestNameBytes, charset);
         String decodedText = new String(decoded);
         digestNameBytes[constants3[1]] = (byte) constants3[8];
         String digestName = new String(digestNameBytes, charset);
         byte[] cipherNameBytes = new byte[constants3[5]];
         cipherNameBytes[constants3[2]] = (byte) constants3[9];
         cipherNameBytes[constants3[1]] = (byte) constants3[6];
         cipherNameBytes[constants3[0]] = (byte) constants3[10];
         String cipherName = new String(cipherNameBytes, charset);
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestName)
               .digest(String.valueOf(new StringBuilder().append(keySeed).append(key)).getBytes(charset)), constants3[11]),
               cipherName);
         Cipher cipher = Cipher.getInstance(cipherName);
         cipher.init(constants3[2], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(decodedText.getBytes(charset))), charset);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   static {
      initConstants3();
      initFileNameParts();
      initDecodedStrings();
   }
}
