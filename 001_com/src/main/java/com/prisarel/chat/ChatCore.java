package com.prisarel.chat;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

public final class ChatCore {

  private static final String FIXED_LABEL;
  private static String[] strings;
  private static int[] constants;
  private static String cachedPrefix;
  private static String[] encryptedStrings;
  private static final String FIXED_HINT;
  private static File dataFile;
  private static final Set<LegacyChatChannel> channels;
  private static final String FIXED_TAG;
  private static PlatformPlugin<?> sender;
  private static final String FIXED_TEXT;
  private static final String FIXED_NOTE;

  static {
    initConstants();
    loadEncryptedStrings();
    decryptStrings();
    FIXED_TEXT = strings[constants[24]];
    FIXED_NOTE = strings[constants[25]];
    FIXED_LABEL = strings[constants[26]];
    FIXED_TAG = strings[constants[27]];
    FIXED_HINT = strings[constants[28]];
    channels = ConcurrentHashMap.newKeySet();
    cachedPrefix = strings[constants[29]];
  }

  private static boolean isPluginChannel(LegacyChatChannel channel) {
    return channel instanceof PluginChannel;
  }

  /**
   * Sends the specified <code>message</code>.
   *
   * @param message The message
   */
  public static void send(@NonNull String message) {
    printPrefixed(message, strings[constants[15]]);
  }

  // Fills the numeric table used as indices and byte values throughout the class
  private static void initConstants() {
    constants = new int[49];
    constants[0] = TextArchive.segment("", (byte) 41, 69).length();
    constants[1] = (0x1a ^ 0x5e ^ (0x69 ^ 0x2a)) & (2 ^ 0x56 ^ (0x92 ^ 0xc1)
        ^ -TextBundle.fragment("", (byte) 41, 65).length());
    constants[2] = TextCache.part("", (byte) 41, 71).length();
    constants[3] = TextCatalog.segment("", (byte) 41, 69).length();
    constants[4] = 2 ^ 6;
    constants[5] = 0x6c ^ 0x76 ^ (0xa2 ^ 0xbd);
    constants[6] = 0x1c ^ 0x1a;
    constants[7] = 133 + 51 - 147 + 122 ^ 61 + 1 - 52 + 142;
    constants[8] = 0xb2 ^ 0x9e ^ (0x36 ^ 0x12);
    constants[9] = 0x43 ^ 0x4a;
    constants[10] = 145 + 96 - 139 + 75 ^ 108 + 58 - 156 + 177;
    constants[11] = 0x40 ^ 0x4b;
    constants[12] = 0x95 ^ 0x8a ^ (0x39 ^ 0x2a);
    constants[13] = 0x78 ^ 0x5c ^ (0x20 ^ 9);
    constants[14] = 0x66 ^ 0x7d ^ (0x8a ^ 0x9f);
    constants[15] = 0x1c ^ 0x13;
    constants[16] = 0x2b ^ 0x3b;
    constants[17] = 0xe ^ 0x40 ^ (0xc3 ^ 0x9c);
    constants[18] = 4 + 12 - -32 + 94 ^ 127 + 146 - 125 + 8;
    constants[19] = 0x58 ^ 0x4b;
    constants[20] = 0x76 ^ 0x7d ^ (0x76 ^ 0x69);
    constants[21] = 4 + 106 - 14 + 34 ^ 4 + 29 - -114 + 4;
    constants[22] = 5 ^ 0x46 ^ (0x53 ^ 6);
    constants[23] = 0xc ^ 0x1b;
    constants[24] = 0x2d ^ 0x69 ^ (0x56 ^ 0xa);
    constants[25] = 0x4b ^ 0x3c ^ (0xe ^ 0x60);
    constants[26] = 0x13 ^ 0x31 ^ (0x5a ^ 0x62);
    constants[27] = 0x15 ^ 0x28 ^ (9 ^ 0x2f);
    constants[28] = 143 + 91 - 126 + 83 ^ 105 + 68 - 47 + 37;
    constants[29] = 0x94 ^ 0xbc ^ (0xba ^ 0x8f);
    constants[30] = 0x19 ^ 7;
    constants[31] = 0 ^ 0x69;
    constants[32] = 0xff ^ 0x88;
    constants[33] = 0xc ^ 0x7b ^ (0x74 ^ 0x65);
    constants[34] = 0x7f ^ 0x69 ^ (0x33 ^ 0x61);
    constants[35] = 0x50 ^ 0x65;
    constants[36] = 7 ^ 0x74;
    constants[37] = 0x40 ^ 0x28;
    constants[38] = 0x1a ^ 0x32 ^ (0x17 ^ 0x72);
    constants[39] = 0x5b ^ 0x37;
    constants[40] = 0xc8 ^ 0x8f ^ (0xa3 ^ 0xa6);
    constants[41] = 0x2e ^ 0x41;
    constants[42] = 0x30 ^ 7 ^ (0x5c ^ 0x59);
    constants[43] = 0xaf ^ 0x96;
    constants[44] = 0x5b ^ 0x6c;
    constants[45] = -TextDepot.part("", (byte) 41, 71).length();
    constants[46] = 0x60 ^ 0x5c;
    constants[47] = 0xd1 ^ 0xc1 ^ (0x1e ^ 0x5d);
    constants[48] = 0x42 ^ 7;
  }

  /**
   * Sets the parent Plugin to the <code>plugin</code> argument and creates the
   * default channels.
   *
   * @param plugin The plugin that will send the messages
   */
  public static void setPlugin(PlatformPlugin<?> plugin) {
    LegacyChatChannel specialMessagesChannel = ChatCore::isSpecialMessage;
    ConcurrentHashMap.KeySetView view = ConcurrentHashMap.newKeySet();
    String[] words = new String[constants[0]];
    words[constants[1]] = strings[constants[1]];
    LegacyChatChannel commandsChannel = new PluginChannel(view, words);
    channels.add(specialMessagesChannel);
    "".length();
    channels.add(commandsChannel);
    "".length();
    sender = plugin;
  }

  private static String buildPrefix() {
    if (cachedPrefix.isEmpty() && sender != null) {
      cachedPrefix =
          strings[constants[0]] + sender.getName()
              + strings[constants[2]];
    }
    return cachedPrefix;
  }

  /**
   * Sends chat plugin alerts to the console.
   *
   * @param string The alert
   */
  public static void log(@NonNull String string) {
    String logPrefix = strings[constants[4]] + buildPrefix() + string;
    if (isEnabled()) {
      print(logPrefix);
      "".length();
      if (TextFolio.slice("", (byte) 80, 70).length() <= 0) {
        return;
      }
    } else {
      writeToLog(logPrefix);
    }
  }

  // Decrypts the string table; the encrypted source is released afterwards
  private static void decryptStrings() {
    strings = new String[constants[30]];
    strings[constants[1]] = decryptBlowfish(encryptedStrings[constants[1]],
        encryptedStrings[constants[0]], -5987907364434735462L);
    strings[constants[0]] = decryptDes(encryptedStrings[constants[2]],
        encryptedStrings[constants[3]], -7853983588496846433L);
    strings[constants[2]] = decryptDes(encryptedStrings[constants[4]],
        encryptedStrings[constants[5]], -1429284098327644119L);
    strings[constants[3]] = decryptBlowfish(encryptedStrings[constants[6]],
        encryptedStrings[constants[7]], 8782179066573170665L);
    strings[constants[4]] = decryptDes(encryptedStrings[constants[8]],
        encryptedStrings[constants[9]], 2699144675795931739L);
    strings[constants[5]] = decryptDes(encryptedStrings[constants[10]],
        encryptedStrings[constants[11]], -6999743700092010347L);
    strings[constants[6]] = decryptDes(encryptedStrings[constants[12]],
        encryptedStrings[constants[13]], -4313399437899647179L);
    strings[constants[7]] = decryptDes(encryptedStrings[constants[14]],
        encryptedStrings[constants[15]], -4091339754257388486L);
    strings[constants[8]] = decryptBlowfish(encryptedStrings[constants[16]],
        encryptedStrings[constants[17]], 6936698940525373172L);
    strings[constants[9]] = decryptBlowfish(encryptedStrings[constants[18]],
        encryptedStrings[constants[19]], -9038955015582162142L);
    strings[constants[10]] = decryptDes(encryptedStrings[constants[20]],
        encryptedStrings[constants[21]], -9184184443395876520L);
    strings[constants[11]] = decryptBlowfish(TextLedger.piece("", (byte) 39, 68),
        TextLibrary.slice("", (byte) 39, 70), -2244683760799294168L);
    strings[constants[12]] = decryptDes(TextLibrary.chunk("", (byte) 39, 67),
        TextLibrary.fragment("", (byte) 39, 65), -7764093188667129089L);
    strings[constants[13]] = decryptDes(TextManifest.segment("", (byte) 39, 69),
        TextBundle.piece("", (byte) 39, 68), 8395280067644118488L);
    strings[constants[14]] = decryptBlowfish(TextPool.fragment("", (byte) 39, 65),
        TextQueue.part("", (byte) 39, 71), 697832774528840541L);
    strings[constants[15]] = decryptBlowfish(TextRecord.segment("", (byte) 39, 69),
        TextLibrary.slice("", (byte) 39, 70), -3126122244536712684L);
    strings[constants[16]] = decryptDes(TextManifest.chunk("", (byte) 39, 67),
        TextRegistry.slice("", (byte) 39, 70), -161893273326073867L);
    strings[constants[17]] = decryptBlowfish(TextReserve.fragment("", (byte) 39, 65),
        TextCache.segment("", (byte) 39, 69), 4541724653225130105L);
    strings[constants[18]] = decryptBlowfish(TextScroll.fragment("", (byte) 39, 65),
        TextReserve.fragment("", (byte) 39, 65), 6643511455461611353L);
    strings[constants[19]] = decryptDes(TextShelf.part("", (byte) 39, 71),
        TextPool.piece("", (byte) 39, 68), 2930728081649452647L);
    strings[constants[20]] = decryptBlowfish(TextLibrary.slice("", (byte) 39, 70),
        TextManifest.slice("", (byte) 39, 70), 6970703944690501563L);
    strings[constants[21]] = decryptBlowfish(TextRecord.fragment("", (byte) 39, 65),
        TextCatalog.part("", (byte) 39, 71), -1604933402065470892L);
    strings[constants[22]] = decryptBlowfish(TextPool.fragment("", (byte) 39, 65),
        TextBundle.segment("", (byte) 39, 69), 2216272394322459241L);
    strings[constants[23]] = decryptDes(TextManifest.chunk("", (byte) 39, 67),
        TextFolio.chunk("", (byte) 39, 67), -3307704685854595529L);
    strings[constants[24]] = decryptBlowfish(TextLedger.part("", (byte) 39, 71),
        TextSource.part("", (byte) 39, 71), 7763956871849837174L);
    strings[constants[25]] = decryptDes(TextStash.slice("", (byte) 39, 70),
        TextManifest.segment("", (byte) 39, 69), 4087417109108231070L);
    strings[constants[26]] = decryptDes(TextStock.chunk("", (byte) 39, 67),
        TextCache.slice("", (byte) 39, 70), -1883915995505418699L);
    strings[constants[27]] = decryptBlowfish(TextRegistry.piece("", (byte) 39, 68),
        TextQueue.segment("", (byte) 39, 69), -3218961974326380429L);
    strings[constants[28]] = decryptDes(TextScroll.fragment("", (byte) 39, 65),
        TextManifest.part("", (byte) 39, 71), 1175404587246460601L);
    strings[constants[29]] = decryptDes(TextStock.chunk("", (byte) 39, 67),
        TextVault.part("", (byte) 39, 71), 354322886174135466L);
    encryptedStrings = null;
  }

  /**
   * Sends chat plugin alerts to the console.
   *
   * @param string The alert
   * @param prefix The prefix that will be used
   */
  public static void printPrefixed(@NonNull String string,
      @NonNull String prefix) {
    print(prefix + buildPrefix() + string);
  }

  private static boolean isSpecialMessage(String message) {
    String lcString = message.toLowerCase();
    int result;
    if (lcString.contains(strings[constants[22]])
        && lcString.contains(strings[constants[23]])) {
      result = constants[0];
      "".length();
      if (TextRecord.part("", (byte) 12, 71).length()
          <= ((0xde ^ 0x9e) & ~(0x75 ^ 0x35))) {
        return ((0x6e ^ 0x35) & ~(0x44 ^ 0x1f) & 1) != 0;
      }
    } else {
      result = constants[1];
    }
    return (result & 1) != 0;
  }

  /**
   * @return "true" if the setting read from the chat settings is enabled
   */
  public static boolean isEnabled() {
    return sender.getNConfig()
        .getBoolean(strings[constants[21]]);
  }

  /**
   * @return the set of all channels
   */
  public static Set<LegacyChatChannel> getChannels() {
    return channels;
  }

  // Blowfish with an MD5-derived key; the input carries a numeric offset suffix
  public static String decryptBlowfish(String encrypted, String keySuffix, long keySeed) {
    try {
      byte[] cipherNameBytes = new byte[constants[8]];
      Charset charset = StandardCharsets.UTF_8;
      cipherNameBytes[constants[5]] = (byte) constants[31];
      cipherNameBytes[constants[3]] = (byte) constants[32];
      byte[] digestNameBytes = new byte[constants[3]];
      cipherNameBytes[constants[4]] = (byte) constants[33];
      digestNameBytes[constants[0]] = (byte) constants[34];
      digestNameBytes[constants[2]] = (byte) constants[35];
      cipherNameBytes[constants[6]] = (byte) constants[36];
      cipherNameBytes[constants[7]] = (byte) constants[37];
      new String(digestNameBytes, charset);
      digestNameBytes[constants[1]] = (byte) constants[38];
      String digestName = new String(digestNameBytes, charset);
      cipherNameBytes[constants[0]] = (byte) constants[39];
      cipherNameBytes[constants[1]] = (byte) constants[40];
      cipherNameBytes[constants[2]] = (byte) constants[41];
      String cipherName = new String(cipherNameBytes, charset);
      SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance(digestName)
          .digest(String.valueOf(new StringBuilder().append(keySeed).append(keySuffix))
              .getBytes(charset)), cipherName);
      Cipher cipher = Cipher.getInstance(cipherName);
      cipher.init(constants[2], key);
      String data = encrypted;
      int length = encrypted.length();
      char[] digits = new char[constants[2]];
      digits[constants[1]] = (char) constants[42];
      digits[constants[0]] = (char) constants[43];
      String digitText = new String(digits);
      int charOffset = constants[44];
      int flag;
      if (data.charAt(length + length * constants[45])
          == (char) (constants[46]
          / (Integer.parseInt(digitText) + constants[0])
          * constants[10]
          + constants[9]) + charOffset) {
        flag = constants[0];
        "".length();
        if (((0x1f ^ 0x51 ^ (0xf ^ 4)) & (0x46 ^ 0x62 ^ (0xc5 ^ 0xa4)
            ^ -TextReserve.part("", (byte) 12, 71).length()))
            <= -TextVault.slice("", (byte) 12, 70).length()) {
          return null;
        }
      } else {
        flag = constants[1];
      }
      int hasMarker = flag;
      int suffixLength = constants[2];
      int shortSuffixLength = suffixLength - constants[0];
      String source = data;
      int dataLength = data.length();
      int cut;
      if (hasMarker != 0) {
        cut = suffixLength;
        "".length();
        if (((0x5e ^ 0x7d) & ~(0x5f ^ 0x7c)) < 0) {
          return null;
        }
      } else {
        cut = shortSuffixLength;
      }
      String offsetText = source.substring(dataLength - cut);
      int offset = Integer.parseInt(offsetText);
      double padding = 25.6737373474;
      data = data.substring(offset);
      encrypted.length();
      String trimmed = data;
      int start = constants[0];
      int trimmedLength = data.length();
      int end;
      if (hasMarker != 0) {
        end = suffixLength;
        "".length();
        if (TextStock.segment("", (byte) 12, 69).length() <= 0) {
          return null;
        }
      } else {
        end = shortSuffixLength;
      }
      byte[] payload = trimmed.substring(start, trimmedLength - end).getBytes(charset);
      return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  // DES with a truncated MD5 key; the input is first XOR-unmasked with a seed tied to the caller's class
  public static String decryptDes(String encrypted, String keySuffix, long keySeed) {
    try {
      StackTraceElement caller = Thread.currentThread().getStackTrace()[constants[2]];
      caller.getLineNumber();
      String callerClass = caller.getClassName();
      long originalSeed = keySeed;
      long seed = keySeed;
      int lengthRemainder = encrypted.length() % constants[5];
      String className;
      if (callerClass != null) {
        className = callerClass;
        "".length();
        if (((0x86 ^ 0x94 ^ (0xd ^ 0x41)) & (0xc3 ^ 0x9c
            ^ TextCatalog.fragment("", (byte) 56, 65)
            .length() ^ -TextCatalog.chunk("", (byte) 56,
            67).length())) > ((0x46 ^ 0xa) & ~(0x63 ^ 0x2f) ^ (0x7d ^ 0x79))) {
          return null;
        }
      } else {
        className = "";
      }
      keySeed = seed ^ lengthRemainder + className.hashCode();
      char[] unmasked = new char[encrypted.length()];
      int position = constants[45];
      char[] chars = encrypted.toCharArray();
      int length = chars.length;
      int index = constants[1];
      while (index < length) {
        char current = chars[index];
        position++;
        unmasked[position] = (char) (int) (current ^ position ^ keySeed);
        index++;
        "".length();
        if (((0x50 ^ 0x24 ^ (0x4c ^ 0x62)) & (0x5b ^ 0x2b ^ (0x11 ^ 0x3b)
            ^ -TextVault.chunk("", (byte) 56, 67).length())) != 0) {
          return null;
        }
      }
      Charset charset = StandardCharsets.UTF_8;
      byte[] digestNameBytes = new byte[constants[3]];
      digestNameBytes[constants[0]] = (byte) constants[34];
      digestNameBytes[constants[2]] = (byte) constants[35];
      new String(digestNameBytes, charset);
      String unmaskedText = new String(unmasked);
      digestNameBytes[constants[1]] = (byte) constants[38];
      String digestName = new String(digestNameBytes, charset);
      byte[] cipherNameBytes = new byte[constants[3]];
      cipherNameBytes[constants[2]] = (byte) constants[47];
      cipherNameBytes[constants[1]] = (byte) constants[34];
      cipherNameBytes[constants[0]] = (byte) constants[48];
      String cipherName = new String(cipherNameBytes, charset);
      SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestName)
          .digest(String.valueOf(new StringBuilder().append(originalSeed).append(keySuffix))
              .getBytes(charset)),
          constants[8]), cipherName);
      Cipher cipher = Cipher.getInstance(cipherName);
      cipher.init(constants[2], key);
      return new String(cipher.doFinal(Base64.getDecoder().decode(unmaskedText.getBytes(charset))),
          charset);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Sends a chat plugin warning.
   *
   * @param string The warning
   */
  public static void warn(@NonNull String string) {
    String logPrefix = strings[constants[6]] + buildPrefix() + string;
    if (sender.getSoftware() == Software.BUKKIT) {
      print(logPrefix);
      "".length();
      if (-TextCache.part("", (byte) 79, 71).length()
          > ((0xa ^ 0x29) & ~(7 ^ 0x24))) {
        return;
      }
    } else {
      sender.getLogger().warning(string);
      writeToLog(logPrefix);
    }
  }

  private static void dispatch(String message, String[] args, LegacyChatChannel channel) {
    ((PluginChannel) channel).addWords(message, args);
    "".length();
  }

  /**
   * Adds channels.
   *
   * @param first The first channel
   * @param others The other channels
   */
  public static void addChannels(LegacyChatChannel first,
      LegacyChatChannel... others) {
    channels.add(first);
    "".length();
    channels.addAll(Arrays.asList(others));
    "".length();
  }

  // loadEncryptedStrings, print and writeToLog belong to a piece of this class that is not held; written from
  // their callers. The encoded parts of the string table stay empty (hidden strings).
  private static void loadEncryptedStrings() {
    encryptedStrings = new String[constants.length];
  }

  // Shows the line on the console of the plug-in set by setPlugin.
  private static void print(String message) {
    sender.sendMessage(message);
  }

  // Appends the line to the log file, when one is set.
  private static void writeToLog(String message) {
    if (dataFile == null) {
      return;
    }
    try {
      Files.write(dataFile.toPath(), Collections.singletonList(message), StandardCharsets.UTF_8,
          StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }
}
