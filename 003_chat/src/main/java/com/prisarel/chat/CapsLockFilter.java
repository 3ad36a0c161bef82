/*
 * Lowers capital letters in chat messages when the share of capitals in a message reaches a
 * configured percentage. The three message handlers first check whether the sender is exempt and
 * whether the channel prevents caps, then hand the text to filterCaps. filterCaps builds sets of
 * words to skip, counts upper-case characters in the remaining words, and rebuilds the message
 * with the counted words lower-cased. Text constants such as the handler name, the permission, the
 * split pattern and the separator come from decode helpers. Each helper links a call site once,
 * caches it in a Linkage cell and calls a static method of this class. That method decrypts Base64
 * entries of encodedStrings and caches the results, so the static initializer must fill
 * encodedStrings before any decode helper runs.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;

public class CapsLockFilter implements MessageHandler {

   private static int plusChar;
   private static int digitOneChar;
   private static int exclamationChar;
   private static int splitDelimiterIndex;
   private static int minWordLength;
   private static int openBracketIndex;
   private static int digitThreeIndex;
   private static int lowerCaseMode;
   private static int modeCharIndex;
   private static int digitNineIndex;
   private static long nameKey;
   private static int loopStartWords;
   private static int digitZeroChar;
   private static int digitEightIndex;
   private static int closeBracketChar;
   private static int hyphenChar;
   private static int closeParenIndex;
   private static int spaceChar;
   private static int closeParenChar;
   private static int lessThanIndex;
   private static int hashIndex;
   private static int digitSevenIndex;
   private static int digitFiveChar;
   private static int closeBracketIndex;
   /**
    * Base64 ciphertexts filled by initStrings and read by a at the same index; the array is sized
    * from encodedCount during class initialization.
    */
   private static String[] encodedStrings;
   private static int digitThreeChar;
   private static int ampersandIndex;
   private static int periodChar;
   /**
    * Read only by isExempt when the caps feature is switched off in config; any nonzero value
    * makes every player exempt in that case.
    */
   private static int exemptByDefault = (16777216 >>> 120 | 16777216 << ~120 + 1) & ~0;
   private static int digitSixChar;
   private static int markerCharIndexB;
   private static int nameMask;
   /**
    * Built once at the end of the static initializer and only read afterwards; filterCaps looks up
    * each character of each counted word here.
    */
   private static final Set<Character> ignoredSymbols;
   private static int loopStartOut;
   private static int markerCharValue;
   private static int asteriskIndex;
   private static int digitZeroIndex;
   private static int ampersandChar;
   private static int sharpSChar;
   private static long separatorKey;
   private static int lowerCaseFlag;
   private static int digitEightChar;
   private static int closingChar;
   private static int greaterThanChar;
   private static int serverVersionId;
   private static int commaIndex;
   private static int caretIndex;
   private static int spaceIndex;
   private static long permissionKey;
   private static final String spareText;
   private static long spareKey;
   private static int digitNineChar;
   private static int digitOneIndex;
   private static int prefixLength;
   private static int digitTwoChar;
   private static int encodedCount;
   private static int hashChar;
   private static int emptyArgCount;
   private static int nameIndex;
   private static int decodedCount;
   private static int digitSevenChar;
   private static int loopStartChars;
   private static int openParenIndex;
   private static int warmupIndex;
   private static int digitTwoIndex;
   private static int openBracketChar;
   private static int warmupMask;
   private static int questionChar;
   /**
    * Passed unmasked to decodePermission, unlike the name, warmup and spare indexes, which are
    * ANDed with a mask first.
    */
   private static int permissionIndex = Integer.reverse(0);
   private static int symbolCount;
   private static int questionIndex;
   private static final String warmupText;
   private static int trimStart;
   private static long warmupKey;
   private static int caretChar;
   private static int percentChar;
   private static int percentIndex;
   private static long splitDelimiterKey;
   private static int digitFiveIndex;
   private static int markerFirstChar;
   /**
    * Cache of decrypted text, one slot per index; a null slot means that index has not been
    * decrypted yet. An index must be below the lengths of both this array and encodedStrings.
    */
   private static String[] decodedStrings;
   private static int openParenChar;
   private static int dollarIndex;
   private static int closingCharIndex;
   private static int hyphenIndex;
   private static int dollarChar;
   private static int lessThanChar;
   private static int digitFourChar;
   private static int plusIndex;
   private static int commaChar;
   private static int spareMask;
   private static int digitSixIndex;
   /**
    * Multiplies the ratio of upper-case to counted characters in filterCaps before rounding, so it
    * sets the scale that CAPSLOCK_PERCENTAGE is compared against.
    */
   private static double percentScale;
   private static int firstCharIndex;
   private static int equalsChar;
   private static int equalsIndex;
   private static int asteriskChar;
   private static int caseSensitiveChar;
   private static int digitFourIndex;
   private static long decodeKey;
   private static int trimEnd;
   private static int periodIndex;
   private static int sharpSIndex;
   private static int separatorIndex;
   private static int spareIndex;
   private static int apostropheIndex;
   private static int exclamationIndex;
   private static int apostropheChar;
   private static int greaterThanIndex;
   private static int keepCaseFlag;
   private static int noneMode;

   static {
      // Each constant is fixed at class load by an Integer or Long reverse or by a rotate written
      // as x >>> n | x << -n; Java uses only the low five bits of an int shift distance, so
      // distances above 31 wrap, and the trailing & ~0 changes nothing.
      permissionKey = Long.reverse(-2192852409449410039L);
      serverVersionId = Integer.reverse(-1879048192);
      emptyArgCount = 0 >>> 135 | 0 << -135;
      minWordLength = 5242880 >>> 20 | 5242880 << -20;
      firstCharIndex = Integer.reverse(0);
      markerFirstChar = (728 >>> 99 | 728 << ~99 + 1) & ~0;
      markerCharIndexB = Integer.reverse(Integer.MIN_VALUE);
      markerCharValue = 1124073472 >>> 248 | 1124073472 << ~248 + 1;
      closingCharIndex = Integer.reverse(-1073741824);
      closingChar = 1073741847 >>> 190 | 1073741847 << ~190 + 1;
      modeCharIndex = Integer.reverse(1073741824);
      caseSensitiveChar = (1610612746 >>> 93 | 1610612746 << ~93 + 1) & ~0;
      keepCaseFlag = Integer.reverse(Integer.MIN_VALUE);
      lowerCaseFlag = Integer.reverse(0);
      prefixLength = Integer.reverse(536870912);
      lowerCaseMode = Integer.reverse(Integer.MIN_VALUE);
      noneMode = Integer.reverse(0);
      splitDelimiterIndex = Integer.reverse(Integer.MIN_VALUE);
      splitDelimiterKey = Long.reverse(-2192852409449410039L);
      loopStartWords = Integer.reverse(0);
      loopStartChars = Integer.reverse(0);
      percentScale = Double.longBitsToDouble(Long.reverse(39426L));
      loopStartOut = Integer.reverse(0);
      separatorIndex = Integer.reverse(1073741824);
      separatorKey = Long.reverse(-2192852409449410039L);
      trimStart = Integer.reverse(0);
      trimEnd = 1 >>> 160 | 1 << -160;
      nameIndex = Integer.reverse(-1073741824);
      nameMask = -1 >>> 173 | -1 << ~173 + 1;
      nameKey = Long.reverse(-2192852409449410039L);
      decodedCount = Integer.reverse(1610612736);
      encodedCount = 201326592 >>> 185 | 201326592 << ~185 + 1;
      warmupIndex = (256 >>> 198 | 256 << ~198 + 1) & ~0;
      warmupMask = Integer.reverse(-1);
      warmupKey = Long.reverse(-2192852409449410039L);
      spareIndex = Integer.reverse(-1610612736);
      spareMask = Integer.reverse(-1);
      spareKey = Long.reverse(-2192852409449410039L);
      symbolCount = Integer.reverse(67108864);
      spaceIndex = 0 >>> 39 | 0 << -39;
      spaceChar = (64 >>> 1 | 64 << ~1 + 1) & ~0;
      exclamationIndex = Integer.reverse(Integer.MIN_VALUE);
      exclamationChar = Integer.reverse(-2080374784);
      questionIndex = (16777216 >>> 55 | 16777216 << ~55 + 1) & ~0;
      questionChar = (252 >>> 162 | 252 << ~162 + 1) & ~0;
      ampersandIndex = 25165824 >>> 151 | 25165824 << ~151 + 1;
      ampersandChar = Integer.reverse(1677721600);
      asteriskIndex = 131072 >>> 239 | 131072 << ~239 + 1;
      asteriskChar = Integer.reverse(1409286144);
      periodIndex = 5120 >>> 234 | 5120 << ~234 + 1;
      periodChar = Integer.reverse(1946157056);
      commaIndex = (12582912 >>> 53 | 12582912 << -53) & ~0;
      commaChar = 88 >>> 65 | 88 << ~65 + 1;
      hyphenIndex = (14 >>> 1 | 14 << -1) & ~0;
      hyphenChar = Integer.reverse(-1275068416);
      openParenIndex = Integer.reverse(268435456);
      openParenChar = (5242880 >>> 241 | 5242880 << ~241 + 1) & ~0;
      closeParenIndex = Integer.reverse(-1879048192);
      closeParenChar = (164 >>> 2 | 164 << -2) & ~0;
      openBracketIndex = Integer.reverse(1342177280);
      openBracketChar = Integer.reverse(-637534208);
      closeBracketIndex = -1342177280 >>> 220 | -1342177280 << ~220 + 1;
      closeBracketChar = Integer.reverse(-1174405120);
      percentIndex = (6144 >>> 201 | 6144 << ~201 + 1) & ~0;
      percentChar = Integer.reverse(-1543503872);
      digitOneIndex = 13312 >>> 106 | 13312 << ~106 + 1;
      digitOneChar = Integer.reverse(-1946157056);
      digitTwoIndex = (3584 >>> 72 | 3584 << -72) & ~0;
      digitTwoChar = Integer.reverse(1275068416);
      digitThreeIndex = Integer.reverse(-268435456);
      digitThreeChar = 52224 >>> 42 | 52224 << ~42 + 1;
      digitFourIndex = Integer.reverse(134217728);
      digitFourChar = Integer.reverse(738197504);
      digitFiveIndex = Integer.reverse(-2013265920);
      digitFiveChar = Integer.reverse(-1409286144);
      digitSixIndex = 18874368 >>> 148 | 18874368 << ~148 + 1;
      digitSixChar = (442368 >>> 109 | 442368 << -109) & ~0;
      digitSevenIndex = (19 >>> 128 | 19 << ~128 + 1) & ~0;
      digitSevenChar = Integer.reverse(-335544320);
      digitEightIndex = (20971520 >>> 180 | 20971520 << -180) & ~0;
      digitEightChar = 469762048 >>> 183 | 469762048 << ~183 + 1;
      digitNineIndex = Integer.reverse(-1476395008);
      digitNineChar = Integer.reverse(-1677721600);
      digitZeroIndex = (352 >>> 132 | 352 << -132) & ~0;
      digitZeroChar = 402653184 >>> 183 | 402653184 << ~183 + 1;
      sharpSIndex = Integer.reverse(-402653184);
      sharpSChar = Integer.reverse(-83886080);
      equalsIndex = Integer.reverse(402653184);
      equalsChar = (244 >>> 98 | 244 << -98) & ~0;
      dollarIndex = Integer.reverse(-1744830464);
      dollarChar = Integer.reverse(603979776);
      apostropheIndex = Integer.reverse(1476395008);
      apostropheChar = -1073741815 >>> 30 | -1073741815 << -30;
      hashIndex = 6912 >>> 168 | 6912 << -168;
      hashChar = (402653185 >>> 219 | 402653185 << -219) & ~0;
      plusIndex = Integer.reverse(939524096);
      plusChar = -1342177278 >>> 156 | -1342177278 << ~156 + 1;
      caretIndex = (58 >>> 225 | 58 << ~225 + 1) & ~0;
      caretChar = 49283072 >>> 19 | 49283072 << ~19 + 1;
      lessThanIndex = Integer.reverse(2013265920);
      lessThanChar = Integer.reverse(1006632960);
      greaterThanIndex = (1015808 >>> 15 | 1015808 << -15) & ~0;
      greaterThanChar = (260046848 >>> 214 | 260046848 << ~214 + 1) & ~0;
      // Both arrays must exist before initStrings writes encodedStrings and before any decode call
      // reaches a, which indexes both.
      decodedStrings = new String[decodedCount];
      encodedStrings = new String[encodedCount];
      // Runs before decodeWarmup and decodeSpare because those calls end in a, which reads
      // encodedStrings.
      initStrings();
      // The first decode through cell 0 triggers linking of the bootstrap handle in cell 1 and the
      // call site in cell 0; a linking failure here aborts class initialization.
      warmupText = decodeWarmup(warmupIndex & warmupMask, warmupKey);
      spareText = decodeSpare(spareIndex & spareMask, spareKey);
      // Characters that are not counted when measuring the share of capital letters
      Character[] symbols = new Character[symbolCount];
      // Each line narrows an int to a char, which keeps its low 16 bits, and stores it at its own
      // index; a slot assigned twice keeps only the last char, and a slot never assigned stays
      // null and enters the set as a null element.
      symbols[spaceIndex] = (char) spaceChar;
      symbols[exclamationIndex] = (char) exclamationChar;
      symbols[questionIndex] = (char) questionChar;
      symbols[ampersandIndex] = (char) ampersandChar;
      symbols[asteriskIndex] = (char) asteriskChar;
      symbols[periodIndex] = (char) periodChar;
      symbols[commaIndex] = (char) commaChar;
      symbols[hyphenIndex] = (char) hyphenChar;
      symbols[openParenIndex] = (char) openParenChar;
      symbols[closeParenIndex] = (char) closeParenChar;
      symbols[openBracketIndex] = (char) openBracketChar;
      symbols[closeBracketIndex] = (char) closeBracketChar;
      symbols[percentIndex] = (char) percentChar;
      symbols[digitOneIndex] = (char) digitOneChar;
      symbols[digitTwoIndex] = (char) digitTwoChar;
      symbols[digitThreeIndex] = (char) digitThreeChar;
      symbols[digitFourIndex] = (char) digitFourChar;
      symbols[digitFiveIndex] = (char) digitFiveChar;
      symbols[digitSixIndex] = (char) digitSixChar;
      symbols[digitSevenIndex] = (char) digitSevenChar;
      symbols[digitEightIndex] = (char) digitEightChar;
      symbols[digitNineIndex] = (char) digitNineChar;
      symbols[digitZeroIndex] = (char) digitZeroChar;
      symbols[sharpSIndex] = (char) sharpSChar;
      symbols[equalsIndex] = (char) equalsChar;
      symbols[dollarIndex] = (char) dollarChar;
      symbols[apostropheIndex] = (char) apostropheChar;
      symbols[hashIndex] = (char) hashChar;
      symbols[plusIndex] = (char) plusChar;
      symbols[caretIndex] = (char) caretChar;
      symbols[lessThanIndex] = (char) lessThanChar;
      symbols[greaterThanIndex] = (char) greaterThanChar;
      // The HashSet collapses duplicate characters and gives constant-time lookups for the
      // per-character check in filterCaps.
      ignoredSymbols = new HashSet<>(Arrays.asList(symbols));
   }

   /**
    * Leaves the message untouched for exempt senders or when the sender's own channel has caps
    * prevention off; otherwise it replaces the text with the result of filterCaps. The exemption
    * check runs first, so the channel is consulted only for senders who are not exempt.
    */
   @Override
   public void handlePrivateMessage(PrivateMessageEvent msg, nChat plugin) {
      if (this.isExempt(msg.getSender())) {
         return;
      }

      if (!msg.getSenderChannel().isPreventCapslock()) {
         return;
      }

      msg.setMessage(this.filterCaps(plugin, msg.getMessage()));
   }

   /**
    * The name is decoded through call-site cell 5, after nameIndex is masked with nameMask.
    */
   @Override
   public String getName() {
      return decodeName(nameIndex & nameMask, nameKey);
   }

   /**
    * Returns the message unchanged when it is shorter than the configured minimum or when the
    * rounded capital share stays below the configured percentage. Otherwise every word that took
    * part in the count comes back lower-cased, and words in the skip sets keep their case.
    */
   private String filterCaps(nChat plugin, String message) {
      // Short messages return here before any player list or config list is read; with a positive
      // minimum, an empty message also returns here.
      if (message.length() < ChatConfig.CAPSLOCK_MIN_LENGTH.asInt()) {
         return message;
      }

      // Online player names are matched exactly and with case, so a name typed in a different case
      // is still counted and can be lower-cased.
      Set<String> names = OnlinePlayers.create().stream()
         .map(HumanEntity::getName)
         .collect(Collectors.toSet());
      // Channel names join the exact-match set only in multi-server mode and only when the
      // reported server version equals serverVersionId.
      if (ChatConfig.isMultiServer() && ((PluginWrapper) plugin).enableAsync().getServerVersion() == serverVersionId) {
         names.addAll(
            plugin.enableAsync().getChannels().values().stream()
               .map(ChannelWrapper::getName)
               .collect(Collectors.toSet())
         );
      }

      // Configured entries carry a four character prefix "[C?]"; a mode character 'S' keeps the case
      Set<String> customAllowed = new HashSet<>();
      // Config entries are skipped when they are no longer than minWordLength or when any of the
      // three marker positions holds a different char than expected.
      for (String value : ChatConfig.CAPSLOCK_IGNORED_WORDS.asStringList(new Object[emptyArgCount])) {
         if (value.length() <= minWordLength
            || value.charAt(firstCharIndex) != markerFirstChar
            || value.charAt(markerCharIndexB) != markerCharValue
            || value.charAt(closingCharIndex) != closingChar) {
            continue;
         }

         // keepCaseFlag and lowerCaseFlag are fixed at class load, so the mode char only chooses
         // which of the two fixed flags decides. A nonzero flag sends the entry to the
         // case-sensitive names set; a zero flag sends it to customAllowed.
         boolean allowed = value.charAt(modeCharIndex) == caseSensitiveChar
            ? keepCaseFlag != 0
            : lowerCaseFlag != 0;
         // Everything after the first prefixLength chars is the word itself.
         String content = value.substring(prefixLength);
         if (allowed) {
            names.add(content);
         } else {
            // Stored lower-cased because the loop lower-cases each word before this lookup, so
            // matching here ignores case.
            customAllowed.add(content.toLowerCase());
         }
      }

      // With an empty customAllowed set, noneMode is chosen; the case-insensitive lookup in the
      // loop runs only when the chosen mode is nonzero.
      int ignoreMode = customAllowed.isEmpty() ? noneMode : lowerCaseMode;
      // Holds every counted word once; because it is a set, a word that occurs several times is
      // lower-cased at each occurrence in the output.
      Set<String> toFix = new HashSet<>();
      // String.split treats the decoded delimiter as a regular expression and drops trailing empty
      // strings, so those pieces do not appear in the rebuilt message.
      String[] words = message.split(decodeDelimiter(splitDelimiterIndex, splitDelimiterKey));
      // Doubles keep the division below fractional; with ints, any share under one would become
      // zero.
      double total = 0.0D;
      double upper = 0.0D;
      String[] scanned = words;
      int scanCount = scanned.length;

      for (int wordIndex = loopStartWords; wordIndex < scanCount; wordIndex++) {
         String word = scanned[wordIndex];
         // A skipped word adds nothing to total or upper and never enters toFix, so it is written
         // back exactly as typed.
         if (names.contains(word) || ignoreMode != 0 && customAllowed.contains(word.toLowerCase())) {
            continue;
         }

         char[] chars = word.toCharArray();
         int charCount = chars.length;

         for (int charIndex = loopStartChars; charIndex < charCount; charIndex++) {
            char c = chars[charIndex];
            // Characters in ignoredSymbols count toward neither total nor upper. Any other
            // non-letter counts toward total only, so it lowers the share: if a word has 3
            // capitals and 2 such characters, the word contributes 3 of 5.
            if (!ignoredSymbols.contains(c)) {
               total++;
               if (Character.isUpperCase(c)) {
                  upper++;
               }
            }
         }

         // Added even when all of its characters were ignored symbols; lower-casing such a word
         // leaves its symbols as they are.
         toFix.add(word);
      }

      // Example: if the words HELLO and there are counted, upper is 5 and total is 10, giving 0.5
      // times percentScale, rounded. If every character was skipped, 0.0/0.0 is NaN and Math.round
      // returns 0, so the message is kept unless the configured percentage is 0 or less.
      int result = (int) Math.round(upper / total * percentScale);
      // A result equal to the configured percentage does not return here, so that message is
      // lowered.
      if (result < ChatConfig.CAPSLOCK_PERCENTAGE.asInt()) {
         return message;
      }

      StringBuilder builder = new StringBuilder();
      String[] output = words;
      int outputCount = output.length;

      for (int wordIndex = loopStartOut; wordIndex < outputCount; wordIndex++) {
         String word = output[wordIndex];
         // The decoded separator from cell 4 follows every word, including the last one, so the
         // original delimiters are replaced by this separator throughout.
         builder.append(toFix.contains(word) ? word.toLowerCase() : word)
            .append(decodeSeparator(separatorIndex, separatorKey));
      }

      // Drops trimStart chars from the front and trimEnd chars from the tail, which is where the
      // separator after the last word sits.
      return builder.substring(trimStart, builder.length() - trimEnd);
   }

   /**
    * Same flow as the private handler, but the caps setting is read from the message's channel
    * rather than from the sender's channel.
    */
   @Override
   public void handlePublicMessage(PublicMessageEvent msg, nChat plugin) {
      if (this.isExempt(msg.getSender())) {
         return;
      }

      if (!msg.getChannel().isPreventCapslock()) {
         return;
      }

      msg.setMessage(this.filterCaps(plugin, msg.getMessage()));
   }

   /**
    * Only stage 0 is filtered. The sender name must resolve through getPlayerExact to a player on
    * this server; if it does not, the message passes unchanged, because isExempt needs a Player.
    */
   @Override
   public void handleProxyPrivateMessage(ProxyPrivateMessageEvent msg, nChat plugin) {
      if (msg.getStage() != 0) {
         return;
      }

      Player player = ((BukkitChatBootstrap) plugin).enableAsync()
         .getPlayerExact(msg.getSender());
      if (player == null) {
         return;
      }

      if (this.isExempt(player)) {
         return;
      }

      if (!msg.getChannel().isPreventCapslock()) {
         return;
      }

      msg.setMessage(this.filterCaps(plugin, msg.getMessage()));
   }

   /**
    * When CAPSLOCK_ENABLED is false, the answer is exemptByDefault for everyone and no permission
    * is checked. Otherwise a player holding the permission decoded through cell 6 is exempt.
    */
   private boolean isExempt(Player player) {
      if (!ChatConfig.CAPSLOCK_ENABLED.asBoolean()) {
         return exemptByDefault != 0;
      }

      return player.hasPermission(decodePermission(permissionIndex, permissionKey));
   }

   // Found by name through the bootstrap method c
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The seed mixes the key argument with a fixed constant, so each key argument gives its own
      // DES key. The plain text is cached per index, and a later call with the same index returns
      // the cached string without decrypting again.
      long seed = key ^ 7L ^ 0x659eae692a4d672bL;
      // There is no locking here, so two threads that reach this point together both decrypt and
      // store the same text.
      if (decodedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(FailureMessages.reveal("", (byte) 98, 68));
         }

         // The seed is split big-endian: byte i takes bits 63-8i down to 56-8i. For example, seed
         // 0x0102030405060708 gives the bytes 01 through 08.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (seed >>> 56);

         for (int byteIndex = 1; byteIndex < 8; ++byteIndex) {
            keyBytes[byteIndex] = (byte) (int) (seed << byteIndex * 8 >>> 56);
         }

         // Opmode 2 is Cipher.DECRYPT_MODE; the cipher is initialized anew on each cache miss.
         cipher.init(
            2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8])
         );
         // The entry is decoded from Base64 first, then decrypted, then read as UTF-8; a wrong key
         // or corrupt entry throws BadPaddingException or IllegalBlockSizeException to the caller.
         decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
      }

      return decodedStrings[index];
   }

   private static void initStrings() {
      try {
         // The seed is built with the same constant as in a, and the key bytes are split from it
         // the same big-endian way.
         decodeKey = -8049876984551536256L;
         long seed = decodeKey ^ 0x659eae692a4d672bL;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (seed >>> 56);

         for (int byteIndex = 1; byteIndex < 8; ++byteIndex) {
            keyBytes[byteIndex] = (byte) (int) (seed << byteIndex * 8 >>> 56);
         }

         cipher.init(
            2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8])
         );
         int passes = 1;

         for (int pass = 0; pass < passes; ++pass) {
            switch (pass) {
               case 0:
                  // Pass 0 writes six slots from helper decoders, so encodedCount must be at least
                  // six or this throws ArrayIndexOutOfBoundsException.
                  encodedStrings[0] = StringDecoder26.decode("", (byte) 32, 67);
                  encodedStrings[1] = StringDecoder15.unmask("", (byte) 32, 65);
                  encodedStrings[2] = ConfigStringDecoder.restore("", (byte) 32, 69);
                  encodedStrings[3] = StringDecoder12Helper3.unwrap("", (byte) 32, 70);
                  encodedStrings[4] = StringDecoder12Helper3.decode("", (byte) 32, 67);
                  encodedStrings[5] = ConfigStringDecoder.unwrap("", (byte) 32, 70);
                  break;
               case 1:
                  encodedStrings[0] = StringDecoder09.restore("", (byte) 32, 69);
                  encodedStrings[1] = MethodTypeCodec.unscramble("", (byte) 32, 66);
                  encodedStrings[2] = MessageDecoderHelper3.unscramble("", (byte) 32, 66);
                  encodedStrings[3] = StringDecoder06.unmask("", (byte) 32, 65);
                  encodedStrings[4] = ErrorMessageDecoder.decode("", (byte) 32, 67);
                  encodedStrings[5] = ErrorMessageDecoder.unwrap("", (byte) 32, 70);
                  break;
               case 2:
                  encodedStrings[0] = ObfuscatedStringsHelper.reveal("", (byte) 32, 68);
                  break;
               case 4:
                  encodedStrings[0] = StringDecoder15.restore("", (byte) 32, 69);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable thrown) {
         // rethrow lets any Throwable escape without being declared; raised from the static
         // initializer, a non-Error exception reaches callers as ExceptionInInitializerError.
         throw rethrow(thrown);
      }
   }

   /**
    * Result of linking one cell: either a value or a LinkageError. Because the outcome is stored,
    * each cell links at most once, and a failure is thrown again on every later use.
    */
   private static final class Linkage {
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet installs an entry only into an empty cell and the cell is then read back, so
       * racing threads all end up with the first stored entry.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
         return Linkage.cells.get(cell);
      }

      /**
       * The stored error object itself is thrown, so repeated uses see the same instance.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls the bootstrap and accepts only a CallSite whose target type equals arguments[2], the
       * requested MethodType; the decode helpers pass decoderType() there. Errors propagate
       * unchanged, and any other Throwable is wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a bootstrap with at least two parameters whose first is a Lookup, then runs the
       * result through an identity handle for the Class in arguments[2], so a value of the wrong
       * class fails the cast.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Turns a reflective exception into the matching LinkageError subtype; if the cause is
       * already a LinkageError, that cause is returned as is. The checks run in sequence, so a
       * later matching subtype replaces an earlier one, and the cause is set to the original cause
       * or to the exception itself.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * The cast to T is erased at runtime, so a checked Throwable leaves unchanged without a
       * throws clause; the method never returns, so callers write throw in front of it.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }

      /**
       * Seven cells: 0 holds warmup, 1 the bootstrap handle, 2 spare, 3 the split delimiter, 4 the
       * separator, 5 the name and 6 the permission.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
   }

   /**
    * Bootstrap with the (Lookup, String, MethodType) shape: it finds a static method of this class
    * by name and descriptor, adapts it to the requested type with asType, and wraps it in a
    * MutableCallSite. Any failure becomes a RuntimeException whose text includes the requested
    * name and type.
    */
   private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         return new MutableCallSite(
               lookup.findStatic(
                     CapsLockFilter.class,
                     new String(new byte[]{97}, StandardCharsets.UTF_8),
                     MethodType.fromMethodDescriptorString(DescriptorStrings.unmask("", (byte) 69, 65), CapsLockFilter.class.getClassLoader())
                  )
                  .asType(type)
            );
      } catch (Exception e) {
         throw new RuntimeException(FailureMessages.unwrap("", (byte) 69, 70) + name + DetailStrings.decode("", (byte) 69, 67) + type.toString(), e);
      }
   }

   /**
    * Same unchecked rethrow as Linkage.pass, used by initStrings.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Matches the parameter list of c and returns Object, the shape that bootstrapHandle looks up.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * The handle is cached in cell 1 and shared by every decode helper. Reflective failures are
    * converted through Linkage.failure and stored, so every later call throws the same error.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CapsLockFilter.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   /**
    * invokeExact in the decode helpers needs the target type to be exactly (int, long) to String;
    * Linkage.site checks this when linking, and a mismatch would throw WrongMethodTypeException.
    */
   private static MethodType decoderType() {
      Class<?>[] parameters = new Class<?>[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Links cell 0 on first use; a LinkageError during linking is stored, so later calls throw it
    * too. Errors from the target itself pass through Linkage.pass unchanged.
    */
   private static String decodeWarmup(int index, long key) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same pattern as decodeWarmup, but with its own call site in cell 2; it is called only from
    * the static initializer.
    */
   private static String decodeSpare(int index, long key) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Its own call site in cell 3; filterCaps hands the returned text to String.split as a regular
    * expression.
    */
   private static String decodeDelimiter(int index, long key) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Its own call site in cell 4; filterCaps appends the returned text after every word and trims
    * one copy's worth from the end.
    */
   private static String decodeSeparator(int index, long key) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Its own call site in cell 5; getName is its only caller here.
    */
   private static String decodeName(int index, long key) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Its own call site in cell 6; isExempt passes the result to hasPermission, so a decoding
    * failure there escapes from the message handlers.
    */
   private static String decodePermission(int index, long key) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

}
