/*
 * Adapts a channel object from another chat library to the Channel interface, forwarding name,
 * format, cost, delay, distance and message sending to the wrapped delegate. Flags with no
 * delegate counterpart (crossworlds, focus, shortcut) are read from a shared static integer table,
 * and their setters do nothing. Colors are derived lazily from the delegate's format string and
 * cached per instance. The static initializer must finish first: it builds the integer table,
 * reads string parts from a stack frame's source file name, and decrypts them into the static
 * string table that the accessors index.
 */
package br.com.valnono.legendchat.channels;

import br.com.valnono.legendchat.channels.types.Channel;

import com.prisarel.chat.LegacyChat;
import com.prisarel.chat.OldStringDecoder;
import com.prisarel.chat.LegacyChatStringDecoder;
import com.prisarel.chat.StringDecoderB;
import com.prisarel.chat.SharedServerAccess;
import com.prisarel.chat.ByteCountProbe;
import com.prisarel.chat.LegacyStringDecoder6;
import com.prisarel.chat.StringDecoder12;
import com.prisarel.chat.StringShiftDecoder;
import com.prisarel.chat.StringDecoderE;
import com.prisarel.chat.StringDecoder82;
import com.prisarel.chat.CharStringDecoder;
import com.prisarel.chat.ByteStringDecoder;
import com.prisarel.chat.PackedStringDecoder;
import com.prisarel.chat.StringDecoderA;
import com.prisarel.chat.LegacyChatPlayer;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class nChatChannel implements Channel {
   /**
    * The wrapped channel; every accessor except the table-backed flags reads or writes through it,
    * so changes are seen by the other library at once.
    */
   public final com.prisarel.chat.channel.LegacyChannel delegate;
   /**
    * Filled by getColor on first use and never reset, so a later setFormat does not change the
    * color this returns.
    */
   public String cachedColor;
   /**
    * Filled by getStringColor on first use and never reset, like cachedColor.
    */
   public String cachedStringColor;
   /**
    * Filled once by decodeStrings and only ever indexed through intConstants entries, so the two
    * tables must stay in step.
    */
   public static String[] decodedStrings;
   /**
    * Built first by initIntConstants; every other static step and most lookups in this class index
    * with these values.
    */
   public static int[] intConstants;
   /**
    * Holds parts only during class setup; loadEncryptedParts fills it and decodeStrings sets it to
    * null when finished.
    */
   public static String[] encryptedParts;

   /**
    * Each call wraps the delegate in a new adapter; two calls give two distinct adapters over the
    * same channel.
    */
   public static Channel createNewInstance(com.prisarel.chat.channel.LegacyChannel delegate) {
      return new nChatChannel(delegate);
   }

   @Override
   public void sendMessage(Player player, String message) {
      // Formatting, cost and delivery are all handled by the library's API for this delegate, not
      // here.
      LegacyChat.getApi().handleMessage(player, message, this.delegate);
   }

   @Override
   public void sendMessage(String message) {
      // A message with no sending player goes through the API's virtual-message path.
      LegacyChat.getApi().handleVirtualMessage(message, this.delegate);
   }

   @Override
   public void sendMessage(Player player, String message, String format, boolean isJSON) {
      // The format and JSON flag are ignored; the call falls back to the two-argument overload.
      this.sendMessage(player, message);
   }

   @Override
   public String getName() {
      return this.delegate.getName();
   }

   @Override
   public double getCostPerMessage() {
      // Both cost getter names funnel into getMessageCost, so there is a single delegate read.
      return this.getMessageCost();
   }

   @Override
   public double getMessageCost() {
      return this.delegate.getCostMessage();
   }

   @Override
   public void setCostPerMessage(double cost) {
      // Both cost setter names funnel into setMessageCost.
      this.setMessageCost(cost);
   }

   @Override
   public void setMessageCost(double cost) {
      this.delegate.setCostMessage(cost);
   }

   @Override
   public boolean showCostMessage() {
      return this.delegate.isShowCostMessage();
   }

   @Override
   public void setShowCostMessage(boolean show) {
      this.delegate.setShowCostMessage(show);
   }

   @Override
   public int getDelayPerMessage() {
      // The cast narrows the delegate's value, so a fractional delay is truncated toward zero.
      return (int)this.delegate.getDelayMessage();
   }

   @Override
   public void setDelayPerMessage(int delay) {
      this.delegate.setDelayMessage(delay);
   }

   @Override
   public double getMaxDistance() {
      return this.delegate.getDistance();
   }

   @Override
   public void setMaxDistance(double distance) {
      this.delegate.setDistance(distance);
   }

   @Override
   public boolean isCrossworlds() {
      // The result comes from the shared table, not from the delegate, and the setter below leaves
      // it unchanged.
      return intConstants[0] != 0;
   }

   @Override
   public void setCrossworlds(boolean crossWorlds) {
   }

   @Override
   public boolean isFocusNeeded() {
      // Reads the same table entry as isCrossworlds, so the two flags always report the same
      // value.
      return intConstants[0] != 0;
   }

   @Override
   public void setFocusNeeded(boolean neededFocus) {
   }

   @Override
   public String getFormat() {
      return this.delegate.getFormat();
   }

   @Override
   public void setFormat(String format) {
      this.delegate.setFormat(format);
   }

   @Override
   public String getNickname() {
      // The nickname maps to the delegate's command name.
      return this.delegate.getCommand();
   }

   @Override
   public void setNickname(String nickname) {
      this.delegate.setCommand(nickname);
   }

   @Override
   public boolean isShortcutAllowed() {
      // Another table-backed flag whose setter below is empty.
      return intConstants[1] != 0;
   }

   @Override
   public void setShortcutAllowed(boolean shortcutAllowed) {
   }

   @Override
   public String getColor() {
      // The scan runs only while the cache is empty.
      if (this.cachedColor == null) {
         String format = this.getFormat();
         char[] chars = format.toCharArray();

         // Only the first color marker in the format is considered
         for(int i = intConstants[0]; i < chars.length - intConstants[1]; ++i) {
            char c = chars[i];
            // The loop bound subtracts the same step used for this lookahead, so the index stays
            // inside the array.
            char c2 = chars[i + intConstants[1]];
            // Only characters equal to one of the two marker constants can start a color code.
            if (c != intConstants[2] && c != intConstants[3]) {
               continue;
            }

            // The next character counts only if it occurs in the allowed-code string; otherwise
            // the loop still breaks and the cache stays null, so the default below applies.
            if (decodedStrings[intConstants[0]].indexOf(c2) != intConstants[4]) {
               this.cachedColor = String.valueOf((new StringBuilder()).append(Character.toString(c)).append(c2));
            }
            break;
         }

         if (this.cachedColor == null) {
            // Fallback when no valid marker was found, including when the format is empty.
            this.cachedColor = decodedStrings[intConstants[1]];
         }
      }

      return this.cachedColor;
   }

   @Override
   public String getStringColor() {
      if (this.cachedStringColor == null) {
         String format = this.getFormat();
         // Finds a placeholder string in the format; the color is then searched backwards from
         // just before it.
         int idx = format.indexOf(decodedStrings[intConstants[5]]);
         // The backward search runs only when the placeholder sits at or past a minimum index and
         // the format meets a minimum length.
         if (idx >= intConstants[5] && format.length() >= intConstants[6]) {
            // Walking backwards makes the code nearest the placeholder win; with two valid codes
            // before it, the later one is chosen.
            for(int i = idx - intConstants[1]; i >= 0; --i) {
               char c = format.charAt(i);
               if (c == intConstants[2] || c == intConstants[3]) {
                  char c2 = format.charAt(i + 1);
                  if (decodedStrings[intConstants[8]].indexOf(c2) != intConstants[4]) {
                     this.cachedStringColor = String.valueOf((new StringBuilder()).append(Character.toString(c)).append(c2));
                     break;
                  }
               }
            }
         } else {
            // Placeholder missing or format too short: a fixed string from the table is cached
            // instead.
            this.cachedStringColor = decodedStrings[intConstants[7]];
            if (-CharStringDecoder.decode("", (byte)101, 70).length() > 0) {
               return null;
            }
         }

         if (this.cachedStringColor == null) {
            // Fallback when the backward scan found no valid code.
            this.cachedStringColor = decodedStrings[intConstants[9]];
         }
      }

      return this.cachedStringColor;
   }

   @Override
   public void setColor(ChatColor color) {
   }

   @Override
   public List<Player> getPlayersWhoCanSeeChannel() {
      // Keeps online players holding the delegate's permission joined with either of two suffixes;
      // holding either one is enough.
      return (List)Bukkit.getOnlinePlayers().stream().filter((player) -> {
         // The permission is read from the delegate for each player, inside the filter.
         String perm = this.delegate.getPermission();
         if (player.hasPermission(String.valueOf((new StringBuilder()).append(perm).append(decodedStrings[intConstants[12]]))) || player.hasPermission(String.valueOf((new StringBuilder()).append(perm).append(decodedStrings[intConstants[13]])))) {
            if (((79 + 70 - -82 + 13 ^ 12 + 50 - 46 + 134) & (15 + 154 - 13 + 91 ^ 125 + 51 - 147 + 120 ^ -StringDecoderE.decode("", (byte)97, 71).length())) > ByteCountProbe.decode("", (byte)97, 71).length()) {
               return ((137 + 20 - 50 + 49 ^ 61 + 79 - -16 + 20) & (25 + 35 - -28 + 56 ^ 49 + 44 - -56 + 39 ^ -ByteStringDecoder.decode("", (byte)97, 71).length()) & 1) != 0;
            }
            return true;
         }
         return false;
      }).collect(Collectors.toList());
   }

   @Override
   public List<Player> getPlayersFocusedInChannel() {
      // Keeps connected players whose profile stores a channel under a fixed key with the same
      // name as this delegate, then unwraps each to its Bukkit Player.
      return SharedServerAccess.getSharedServer().getConnectedPlayers().stream().filter((LegacyChatPlayer user) -> {
         // A profile with no stored channel gives null, which the next check excludes.
         com.prisarel.chat.channel.LegacyChannel channel = user.getProfile().getTyped(decodedStrings[intConstants[14]], com.prisarel.chat.channel.LegacyChannel.class, null);
         // Matching by name rather than identity means a different channel object with the same
         // name also counts.
         if (channel != null && channel.getName().equals(this.delegate.getName())) {
            if (-StringDecoder12.decode("", (byte)30, 67).length() >= 0) {
               return ((0x84 ^ 0xa9 ^ (0x5a ^ 0x6a)) & (0x51 ^ 0x5b ^ (0xb4 ^ 0xa3) ^ -ByteStringDecoder.decode("", (byte)30, 71).length()) & 1) != 0;
            }
            return true;
         }
         return false;
      }).map((LegacyChatPlayer user) -> {
         // The cast expects original() to be a Bukkit Player; any other type throws
         // ClassCastException while the list is collected.
         return (Player) user.original();
      }).collect(Collectors.toList());
   }

   @Override
   public String toString() {
      // Wraps the delegate's own text between a prefix string and a closing character taken from
      // the tables.
      return String.valueOf(((new StringBuilder()).append(decodedStrings[intConstants[10]]).append(this.delegate).append((char)intConstants[11])));
   }

   public nChatChannel(com.prisarel.chat.channel.LegacyChannel delegate) {
      // The delegate is not checked for null; a null delegate fails on the first forwarded call.
      this.delegate = delegate;
   }

   static {
      // The order matters: the next two steps index intConstants, and decodeStrings reads
      // encryptedParts, which loadEncryptedParts fills.
      initIntConstants();
      loadEncryptedParts();
      decodeStrings();
   }

   // The encrypted string parts are stored in this class's source file name
   public static void loadEncryptedParts() {
      // A fresh exception's stack trace gives the frame whose source file name carries the data.
      StackTraceElement[] stackTrace = (new Exception()).getStackTrace();
      String fileName = stackTrace[intConstants[0]].getFileName();
      // Takes the file name between a start marker (plus an offset) and the last end marker, then
      // splits it; a missing file name or missing markers make this throw, so the class cannot
      // initialize.
      encryptedParts = fileName.substring(fileName.indexOf(LegacyStringDecoder6.decode("", (byte)103, 67)) + intConstants[1], fileName.lastIndexOf(StringDecoder82.decode("", (byte)103, 65))).split(StringDecoderA.decodeAlternate("", (byte)103, 65));
   }

   public static void decodeStrings() {
      // Each slot pairs two parts with its own seed under one of two schemes; a failed decryption
      // leaves null in that slot.
      decodedStrings = new String[intConstants[15]];
      decodedStrings[intConstants[0]] = decryptXorAes(encryptedParts[intConstants[0]], encryptedParts[intConstants[1]], 1840870366899099271L);
      decodedStrings[intConstants[1]] = decryptXorAes(encryptedParts[intConstants[5]], encryptedParts[intConstants[7]], -9064855301963970164L);
      decodedStrings[intConstants[5]] = decryptEmbeddedAes(encryptedParts[intConstants[8]], encryptedParts[intConstants[9]], -3121166037598506783L);
      decodedStrings[intConstants[7]] = decryptXorAes(encryptedParts[intConstants[10]], encryptedParts[intConstants[12]], 8867616228009555619L);
      decodedStrings[intConstants[8]] = decryptEmbeddedAes(encryptedParts[intConstants[13]], encryptedParts[intConstants[14]], -861015500472721059L);
      decodedStrings[intConstants[9]] = decryptEmbeddedAes(encryptedParts[intConstants[15]], encryptedParts[intConstants[6]], 4366200122385981964L);
      decodedStrings[intConstants[10]] = decryptXorAes(encryptedParts[intConstants[16]], encryptedParts[intConstants[17]], 3711555931927005900L);
      decodedStrings[intConstants[12]] = decryptXorAes(encryptedParts[intConstants[18]], encryptedParts[intConstants[19]], -4218570705147047331L);
      decodedStrings[intConstants[13]] = decryptXorAes(encryptedParts[intConstants[20]], encryptedParts[intConstants[21]], -1149146838984245652L);
      decodedStrings[intConstants[14]] = decryptXorAes(encryptedParts[intConstants[22]], encryptedParts[intConstants[23]], -8878054134801939373L);
      // After this, a second decodeStrings call would fail on the null array.
      encryptedParts = null;
   }

   // XORs the input with a seed mixed with the caller's class name, then decrypts the result
   public static String decryptXorAes(String encoded, String keyPart, long seed) {
      try {
         // A caller frame from the current thread's stack is chosen; its class name feeds the
         // seed, so the same input decrypts differently when reached through another class or an
         // extra frame.
         StackTraceElement caller = Thread.currentThread().getStackTrace()[intConstants[5]];
         caller.getLineNumber();
         String callerClass = caller.getClassName();
         long originalSeed = seed;
         long seedCopy = seed;
         // The input's length modulo a table value also feeds the seed.
         int lengthMod = encoded.length() % intConstants[9];
         String className;
         if (callerClass != null) {
            className = callerClass;
            if (StringDecoderB.decode("", (byte)126, 69).length() > StringShiftDecoder.decode("", (byte)126, 70).length()) {
               return null;
            }
         } else {
            className = "";
         }

         // Because + binds tighter than ^, the seed is XORed with the sum of the length remainder
         // and the class-name hash.
         seed = seedCopy ^ lengthMod + className.hashCode();
         char[] decodedChars = new char[encoded.length()];
         int index = intConstants[4];
         char[] chars = encoded.toCharArray();
         int length = chars.length;

         for(int i = intConstants[0]; i < length; ++i) {
            char c = chars[i];
            ++index;
            // Each character is XORed with its running position and the seed; the char cast keeps
            // only the low 16 bits of the result.
            decodedChars[index] = (char)((int)(c ^ index ^ seed));
         }

         Charset charset = StandardCharsets.UTF_8;
         byte[] digestNameBytes = new byte[intConstants[7]];
         digestNameBytes[intConstants[1]] = (byte)intConstants[24];
         digestNameBytes[intConstants[5]] = (byte)intConstants[25];
         new String(digestNameBytes, charset);
         // Only the digest name built after its last byte is set is used; the String built just
         // before it is discarded.
         String decodedText = new String(decodedChars);
         digestNameBytes[intConstants[0]] = (byte)intConstants[26];
         String digestAlgorithm = new String(digestNameBytes, charset);
         byte[] cipherNameBytes = new byte[intConstants[7]];
         cipherNameBytes[intConstants[5]] = (byte)intConstants[27];
         cipherNameBytes[intConstants[0]] = (byte)intConstants[24];
         cipherNameBytes[intConstants[1]] = (byte)intConstants[28];
         String cipherAlgorithm = new String(cipherNameBytes, charset);
         // The key is a digest of the unmixed seed's decimal text followed by keyPart, cut to a
         // table-given length, so only the XOR step depends on the caller.
         SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestAlgorithm).digest(String.valueOf((new StringBuilder()).append(originalSeed).append(keyPart)).getBytes(charset)), intConstants[13]), cipherAlgorithm);
         Cipher cipher = Cipher.getInstance(cipherAlgorithm);
         cipher.init(intConstants[5], key);
         // The XOR-decoded text is Base64-decoded, run through the cipher, and read as UTF-8.
         return new String(cipher.doFinal(Base64.getDecoder().decode(decodedText.getBytes(charset))), charset);
      } catch (Exception e) {
         // Bad Base64, padding or algorithm names are printed and turned into null instead of
         // propagating.
         e.printStackTrace();
         return null;
      }
   }

   // Decrypts a payload whose start offset is encoded as digits at the end of the input
   public static String decryptEmbeddedAes(String encoded, String keyPart, long seed) {
      try {
         byte[] cipherNameBytes = new byte[intConstants[13]];
         Charset charset = StandardCharsets.UTF_8;
         cipherNameBytes[intConstants[9]] = (byte)intConstants[29];
         cipherNameBytes[intConstants[7]] = (byte)intConstants[30];
         byte[] digestNameBytes = new byte[intConstants[7]];
         cipherNameBytes[intConstants[8]] = (byte)intConstants[31];
         digestNameBytes[intConstants[1]] = (byte)intConstants[24];
         digestNameBytes[intConstants[5]] = (byte)intConstants[25];
         cipherNameBytes[intConstants[10]] = (byte)intConstants[32];
         cipherNameBytes[intConstants[12]] = (byte)intConstants[33];
         new String(digestNameBytes, charset);
         digestNameBytes[intConstants[0]] = (byte)intConstants[26];
         String digestAlgorithm = new String(digestNameBytes, charset);
         cipherNameBytes[intConstants[1]] = (byte)intConstants[34];
         cipherNameBytes[intConstants[0]] = (byte)intConstants[35];
         cipherNameBytes[intConstants[5]] = (byte)intConstants[36];
         String cipherAlgorithm = new String(cipherNameBytes, charset);
         // Unlike decryptXorAes, the full digest of the seed's text plus keyPart becomes the key,
         // with no truncation.
         SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance(digestAlgorithm).digest(String.valueOf((new StringBuilder()).append(seed).append(keyPart)).getBytes(charset)), cipherAlgorithm);
         Cipher cipher = Cipher.getInstance(cipherAlgorithm);
         cipher.init(intConstants[5], key);
         String text = encoded;
         int encodedLength = encoded.length();
         char[] digitChars = new char[intConstants[5]];
         digitChars[intConstants[0]] = (char)intConstants[37];
         digitChars[intConstants[1]] = (char)intConstants[38];
         String digits = new String(digitChars);
         int markerOffset = intConstants[39];
         int marker;
         // One character of the input is compared with a value computed from the table and a digit
         // string built from table characters; a match selects the longer digit suffix.
         if (text.charAt(encodedLength + encodedLength * intConstants[4]) == (char)(intConstants[40] / (Integer.parseInt(digits) + intConstants[1]) * intConstants[15] + intConstants[14]) + markerOffset) {
            marker = intConstants[1];
            if (-LegacyChatStringDecoder.decode("", (byte)89, 71).length() != -PackedStringDecoder.decode("", (byte)89, 69).length()) {
               return null;
            }
         } else {
            marker = intConstants[0];
         }

         int hasLongSuffix = marker;
         int longSuffix = intConstants[5];
         int shortSuffix = longSuffix - intConstants[1];
         String source = text;
         int length = text.length();
         int suffixLength;
         // The suffix length says how many trailing characters hold the start offset of the
         // payload.
         if (hasLongSuffix != 0) {
            suffixLength = longSuffix;
            if (((95 + 13 - 17 + 112 ^ 123 + 83 - 110 + 75) & (129 + 141 - 142 + 36 ^ 148 + 116 - 259 + 191 ^ -CharStringDecoder.decodeAlternate("", (byte)89, 71).length())) < 0) {
               return null;
            }
         } else {
            suffixLength = shortSuffix;
         }

         String offsetText = source.substring(length - suffixLength);
         // With a two-character suffix reading "07", the offset is 7 and the text is cut from
         // index 7; non-digit characters throw NumberFormatException, which the catch turns into
         // null.
         int offset = Integer.parseInt(offsetText);
         double filler = 25.6737373474;
         text = text.substring(offset);
         encoded.length();
         String trimmed = text;
         int start = intConstants[1];
         int trimmedLength = text.length();
         int endTrim;
         if (hasLongSuffix != 0) {
            endTrim = longSuffix;
         } else {
            endTrim = shortSuffix;
         }

         // Leading characters are skipped and as many trailing characters as the suffix length are
         // dropped, so the offset digits never reach the Base64 decoder.
         byte[] payload = trimmed.substring(start, trimmedLength - endTrim).getBytes(charset);
         return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
      } catch (Exception e) {
         // Any failure is printed and gives null, leaving that string slot empty.
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Fills all 41 table entries from arithmetic and string-length calls; it must run before
    * anything else reads intConstants.
    */
   public static void initIntConstants() {
      intConstants = new int[41];
      intConstants[0] = (18 ^ 47) & ~(145 ^ 172);
      intConstants[1] = OldStringDecoder.decodeOffset949B("", (byte)82, 69).length();
      intConstants[2] = 131 + 116 - 157 + 42 ^ 134 + 134 - 191 + 85;
      intConstants[3] = (222 ^ 131) + (217 ^ 134) - (18 ^ 14) + (20 ^ 19);
      intConstants[4] = -StringDecoderA.decode("", (byte)82, 71).length();
      intConstants[5] = StringShiftDecoder.decodeShiftMinus949("", (byte)82, 68).length();
      intConstants[6] = 137 + 57 - 181 + 176 ^ 111 + 24 - 69 + 116;
      intConstants[7] = StringDecoder12.decodeByOffset949Alt("", (byte)82, 69).length();
      intConstants[8] = 109 + 116 - 208 + 112 ^ 1 + 82 - 7 + 57;
      intConstants[9] = 200 ^ 172 ^ 161 ^ 192;
      intConstants[10] = 62 ^ 96 ^ 111 ^ 55;
      intConstants[11] = 18 ^ 97 ^ 54 ^ 56;
      intConstants[12] = 121 ^ 95 ^ 145 ^ 176;
      intConstants[13] = 49 + 86 - -27 + 19 ^ 154 + 107 - 222 + 150;
      intConstants[14] = 28 + 70 - 92 + 183 ^ 109 + 61 - 55 + 65;
      intConstants[15] = 2 ^ 8;
      intConstants[16] = 52 ^ 56;
      intConstants[17] = 33 ^ 44;
      intConstants[18] = 149 ^ 155;
      intConstants[19] = 46 ^ 33;
      intConstants[20] = 153 + 107 - 203 + 102 ^ 39 + 138 - 135 + 101;
      intConstants[21] = 126 ^ 111;
      intConstants[22] = 141 + 1 - 100 + 145 ^ 164 + 153 - 177 + 29;
      intConstants[23] = 108 ^ 127;
      intConstants[24] = 218 ^ 158;
      intConstants[25] = 88 + 136 - 64 + 31 ^ 2 + 136 - 17 + 17;
      intConstants[26] = 183 + 80 - 87 + 29 ^ 69 + 96 - 96 + 59;
      intConstants[27] = 249 ^ 170;
      intConstants[28] = 8 ^ 77;
      intConstants[29] = 59 ^ 82;
      intConstants[30] = 30 ^ 105;
      intConstants[31] = 237 ^ 151 ^ 15 ^ 19;
      intConstants[32] = 56 ^ 75;
      intConstants[33] = 127 ^ 23;
      intConstants[34] = 247 ^ 155;
      intConstants[35] = 152 + 67 - 45 + 55 ^ 73 + 50 - 65 + 109;
      intConstants[36] = 138 + 113 - 138 + 96 ^ 23 + 114 - 6 + 59;
      intConstants[37] = 33 ^ 19;
      intConstants[38] = 21 ^ 100 ^ 203 ^ 131;
      intConstants[39] = 191 ^ 133 ^ 19 ^ 30;
      intConstants[40] = 41 ^ 83 ^ 110 ^ 40;
   }
}
